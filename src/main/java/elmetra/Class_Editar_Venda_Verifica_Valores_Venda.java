/*
 * Checks whether a product has any sale price besides the main one by reading PRODUTO_VAL_VENDA_2
 * through PRODUTO_VAL_VENDA_5 for its ID.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

public class Class_Editar_Venda_Verifica_Valores_Venda {
    
    protected static boolean Multiplos_Valores(String id) {
        boolean info = false; //...se nao tem mais de um valor de venda retorna falso
        
        try {
            try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_ID=?")) {
                    Pstmt.setString(1, id);
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        // An unknown ID leaves the result false. getDouble returns 0 for SQL NULL,
                        // so a NULL price counts as absent; a product whose only extra price is
                        // price 3 at 4.50 returns true.
                        if (rs.next()) {
                            //...verifica se possui outro preco de venda alem do principal
                            if (rs.getDouble(1) > 0) info = true; //...2o. valor
                            if (rs.getDouble(2) > 0) info = true; //...3o. valor
                            if (rs.getDouble(3) > 0) info = true; //...4o. valor
                            if (rs.getDouble(4) > 0) info = true; //...5o. valor
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and shown to the user in a dialog, and the method returns
            // whatever was set before the failure.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_VERIFICA_VALORES_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Multiplos_Valores error :"+e.getMessage());
        }
        
        return info;
    }
    
}
