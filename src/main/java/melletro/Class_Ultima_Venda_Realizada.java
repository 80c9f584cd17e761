/*
 * Finds the id of the newest sale on this terminal that has status AUT and a non-null
 * VENDA_MELLETRO_COO.
 */
package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Ultima_Venda_Realizada {

    /**
     * Sorting by descending id puts the newest sale in the first row, and only that row is read.
     * The method returns 0 when no sale matches and also after an SQL error, so 0 means no sale
     * was found.
     */
    public static Integer UltimaVenda() {
        Integer id = 0;

        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select VENDA_ID from VENDAS where VENDA_TERMINAL='" + Class_Variaveis_Vendas.SYSTEM_ID + "' and VENDA_SITUACAO='AUT' and VENDA_MELLETRO_COO is not null order by VENDA_ID desc")) {
            try (ResultSet rs = Pstmt.executeQuery()) {
                if (rs.next()) {
                    id = rs.getInt(1);
                }
            }
        } catch (SQLException exception) {
            // Unlike the snapshot class, this handler prints no stack trace. It only logs the
            // error and shows the message.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ULTIMA_VENDA_REALIZADA", exception.getMessage());
            IbrOptionpane.Show(null, exception.getMessage());
        }
        return id;
    }
}
