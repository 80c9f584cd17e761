/*
 * Builds the SQL select for searching PRODUTOS_AGREGADOS by PROD_AGR_REF_TEXT. It first checks
 * through Filtro_Descricao that at least one case-insensitive substring match exists.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Class_Filtro_Produto_Agregado {
    
    /**
     * Returns null when no row matches and the text is not blank. Blank input is checked last and
     * always yields the select for every row. info must not be null.
     */
    protected static String Filtro_Produtos(String info) {
        String retorno = null;
        if (Filtro_Descricao(info)){
            // aspas simples duplicadas para manter o literal SQL válido
            retorno = "select PROD_AGREGADO_ID, PROD_AGR_REF_TEXT, PROD_AGR_REF_TOTAL from PRODUTOS_AGREGADOS "
                            + "where upper(PROD_AGR_REF_TEXT) containing upper('"+info.replace("'", "''")+"')";
        }
        
        if (info.trim().isEmpty())
                 retorno = "select PROD_AGREGADO_ID, PROD_AGR_REF_TEXT, PROD_AGR_REF_TOTAL from PRODUTOS_AGREGADOS";
        
        return retorno;
    }
    
    /**
     * Returns true at the first matching row. SQL errors are printed, logged and treated as no
     * match.
     */
    private static boolean Filtro_Descricao(String info) {
        try {
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                 PreparedStatement Pstmt = conn.prepareStatement("select PROD_AGREGADO_ID, PROD_AGR_REF_TEXT, PROD_AGR_REF_TOTAL from PRODUTOS_AGREGADOS "
                            + "where upper(PROD_AGR_REF_TEXT) containing upper(?)")) {
                Pstmt.setString(1, info);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()){
                        return true;
                    }
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_PRODUTO_AGREGADO", ex.getMessage());
        }
        return false;
    }
}
