/*
 * Reports whether a product has any extra sale price set, by reading its four additional price
 * columns and returning true when at least one is above zero; on failure the error is logged,
 * shown in a dialog, and the flag found so far is returned.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

public class Class_Verifica_Valores_Venda {

    protected static boolean Multiplos_Valores(String id) {
        boolean info = false;
        try {
            // connect database
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_ID=?")) {
                Pstmt.setString(1, id);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    // With no row for this id the flag stays false.
                    if (rs.next()) {
                        // getDouble yields 0 for SQL NULL, so empty columns count as unset, as do
                        // zero or negative prices.
                        if (rs.getDouble(1) > 0) {
                            info = true;
                        }
                        if (rs.getDouble(2) > 0) {
                            info = true;
                        }
                        if (rs.getDouble(3) > 0) {
                            info = true;
                        }
                        if (rs.getDouble(4) > 0) {
                            info = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_VERIFICA_VALORES_VENDA", ex.getMessage());
            IbrOptionpane.Show(null, "Multiplos_Valores error : " + ex.getMessage());
        }
        return info;
    }
}
