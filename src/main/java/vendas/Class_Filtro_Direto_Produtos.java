/*
 * Turns text typed or scanned at a sale into a SQL select over active, non-immobilized products.
 * It tries, in order, an exact barcode, an exact product code, a numeric product ID and finally a
 * weighed-item barcode whose leading digits carry a product ID. Each probe opens its own
 * connection from Class_Conexao_Vendas and only checks whether a row exists. The first probe that
 * succeeds picks the query text and writes its kind into the shared static FILTRO. Get_Info reads
 * a setting through Class_Conexao that decides how weighed-item digits are matched.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;
import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Filtro_Direto_Produtos {
    
    /**
     * Kind of match from the last successful lookup: BARRAS, CODIGO, ID or BARRAS_PESADOS. It
     * starts empty and keeps its old value when no probe matches, so callers should read it right
     * after Filtro_Direto_Produtos returns.
     */
    protected static String FILTRO = "";
    
    /**
     * Returns the select for the first probe that finds a row, or null when none does. The order
     * decides overlaps: a numeric string that is both a barcode and an ID becomes a BARRAS query.
     * The input must not be null, since Filtro_ID calls length on it.
     */
    protected static String Filtro_Direto_Produtos(String info) {
        
        String retorno = null;
        if (Filtro_Barras(info)) {
            FILTRO = "BARRAS";
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                    + "PRODUTO_DESCRICAO, "
                    + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                    + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                    + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                    + "where PRODUTO_BARRAS='" + info + "' and PRODUTO_ATIVO='S' "
                    + "and PRODUTO_ATIVO_IMOBILIZADO='N'";
        } else if (Filtro_Codigo(info)) {
            FILTRO = "CODIGO";
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                    + "PRODUTO_DESCRICAO, "
                    + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                    + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                    + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                    + "where PRODUTO_CODIGO='" + info + "' and PRODUTO_ATIVO='S' "
                    + "and PRODUTO_ATIVO_IMOBILIZADO='N'";
        } else if (Filtro_ID(info)) {
            FILTRO = "ID";
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                    + "PRODUTO_DESCRICAO, "
                    + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                    + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                    + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                    + "where PRODUTO_ID='" + info + "' and PRODUTO_ATIVO='S' "
                    + "and PRODUTO_ATIVO_IMOBILIZADO='N'";
        } else if (Filtro_Barras_Pesado(info)) {
            FILTRO = "BARRAS_PESADOS";
            // the product id follows the first digit of a weighed-item barcode
            Integer id = Integer.parseInt( 
                    info.substring(1, Class_Variaveis_Vendas.NUM_BAR_PRODUTO_PESADO + 1) );
            // Get_Info is queried again here, separately from the probe. "I" and any other value,
            // including the empty string returned on error, match by PRODUTO_ID; only "C" switches
            // to a code search. With NUM_BAR_PRODUTO_PESADO = 4 and barcode 2001230004567,
            // substring(1,5) is "0012", which parses to 12, so the query asks for PRODUTO_ID='12'.
            if (Get_Info().equals("I")) {
                retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                        + "PRODUTO_DESCRICAO, "
                        + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                        + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                        + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                        + "where PRODUTO_ID='" + id + "' and PRODUTO_ATIVO='S' "
                        + "and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_UND='1'";
            } else if (Get_Info().equals("C")) {
                // CONTAINING matches the id digits anywhere inside PRODUTO_CODIGO, so id 12 also
                // finds codes such as 120 or A12. Because the id went through Integer, leading
                // zeros are already gone.
                retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                        + "PRODUTO_DESCRICAO, "
                        + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                        + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                        + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                        + "where PRODUTO_CODIGO containing upper('" + id + "') and PRODUTO_ATIVO='S' "
                        + "and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_UND='1'";
            } else {
                retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                        + "PRODUTO_DESCRICAO, "
                        + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                        + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                        + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                        + "where PRODUTO_ID='" + id + "' and PRODUTO_ATIVO='S' "
                        + "and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_UND='1'";
            }
            System.out.println("retorno " + retorno);                                
        }
        
        // Runs after the probes, so empty or all-space input replaces whatever they chose with a
        // query listing every active, non-immobilized product.
        if (info.trim().isEmpty()) {
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                    + "PRODUTO_DESCRICAO, "
                    + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                    + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                    + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                    + "where PRODUTO_ATIVO='S' "
                    + "and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }

        return retorno;
        
    }

    /**
     * Succeeds only when the input is all digits and an active, non-immobilized product has that
     * ID.
     */
    private static boolean Filtro_ID(String info) {
        
        try {
            // Compares the length before and after stripping non-digits: "12a" gives 3 against 2
            // and is rejected, while "123" passes. An empty string also passes this check and
            // reaches the query.
            if (info.length() != info.replaceAll("[^0-9]", "").length()) {
                return false;
            }
            // The value is written into the SQL text rather than bound, and only digit strings get
            // here because of the check above.
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); 
                    PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                    + "PRODUTO_DESCRICAO, "
                    + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                    + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                    + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                    + "where PRODUTO_ID='" + info + "' and PRODUTO_ATIVO='S' "
                    + "and PRODUTO_ATIVO_IMOBILIZADO='N'"); 
                    ResultSet rs = Pstmt.executeQuery() ){
                // Only the existence of a row matters; none of its columns are read.
                return rs.next();
            }
        } catch (SQLException sqlException) {
            // SQL errors are logged through Class_Save_Erros and count as no match, so
            // Filtro_Direto_Produtos goes on to the next probe.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_DIRETO_PRODUTOS", 
                    sqlException.getMessage());
        }
        return false;
        
    }

    /**
     * Exact match on PRODUTO_CODIGO, restricted to active, non-immobilized products.
     */
    private static boolean Filtro_Codigo(String info) {
        
        try {
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); 
                    PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                    + "PRODUTO_DESCRICAO, "
                    + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                    + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                    + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                    + "where PRODUTO_CODIGO=? and PRODUTO_ATIVO='S' "
                    + "and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                // Bound as a parameter, so the code is compared exactly as given, including spaces
                // and case.
                Pstmt.setString(1, info);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    return rs.next();
                }
            }
        } catch (SQLException sqlException) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_DIRETO_PRODUTOS", 
                    sqlException.getMessage());
        }
        return false;
        
    }

    /**
     * Exact match on PRODUTO_BARRAS. It runs first for every lookup, so any barcode stored
     * verbatim wins over the other interpretations.
     */
    private static boolean Filtro_Barras(String info) {
        
        try {
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); 
                    PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                    + "PRODUTO_DESCRICAO, "
                    + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                    + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                    + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                    + "where PRODUTO_BARRAS=? and PRODUTO_ATIVO='S' "
                    + "and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                Pstmt.setString(1, info);
                try (ResultSet rs = Pstmt.executeQuery()) {
                    return rs.next();
                }
            }
        } catch (SQLException sqlException) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_DIRETO_PRODUTOS", 
                    sqlException.getMessage());
        }
        return false;
        
    }        

    /**
     * Succeeds only for input with at least 13 digits whose encoded ID finds an active,
     * non-immobilized product with PRODUTO_UND='1'.
     */
    private static boolean Filtro_Barras_Pesado(String info) {
        
        try {
            // Separators are removed before counting, so "200-0123-000456-7" still yields 13
            // digits.
            info = info.replaceAll("[^0-9]", "");

            if (info.length() < 13) {
                return false;
            }
            System.out.println("NUM_BAR_PRODUTO_PESADO " + Class_Variaveis_Vendas.NUM_BAR_PRODUTO_PESADO);
            // Only SQLException is caught in this method. A NumberFormatException or an index
            // error from this parse, for example if NUM_BAR_PRODUTO_PESADO + 1 exceeds the digit
            // count, leaves both this method and Filtro_Direto_Produtos.
            Integer id = Integer.parseInt(info.substring(
                    1, Class_Variaveis_Vendas.NUM_BAR_PRODUTO_PESADO + 1));
            System.out.println("id " + id);
            String sql = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                    + "PRODUTO_DESCRICAO, "
                    + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                    + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                    + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                    + "where PRODUTO_ID='" + id + "' and PRODUTO_ATIVO='S' "
                    + "and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_UND='1'";
            // Makes the same "C" choice as Filtro_Direto_Produtos, so the probe and the final
            // query agree on how the id is matched.
            if (Get_Info().equals("C")) {
                sql = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, "
                        + "PRODUTO_DESCRICAO, "
                        + "PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                        + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, "
                        + "PRODUTO_VAL_VENDA_5, PRODUTO_VENDA_UND from PRODUTOS "
                        + "where PRODUTO_CODIGO containing upper('" + id + "') and PRODUTO_ATIVO='S' "
                        + "and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_UND='1'";
            }
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); 
                    PreparedStatement Pstmt = conn.prepareStatement(sql); 
                    ResultSet rs = Pstmt.executeQuery() ){
                return rs.next();
            }
        } catch (SQLException sqlException) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_DIRETO_PRODUTOS", 
                    sqlException.getMessage());
        }
        return false;
        
    }    
    
    /**
     * Reads TIPO_TXT from the first row of TIPO_TXT_ITENS that has a non-null value, using
     * Class_Conexao rather than the sales connection. It returns "" when there is no such row or
     * the read fails. Each call opens a new connection, and a weighed-barcode lookup calls it
     * twice.
     */
    private static String Get_Info() {
        
        String tipo = "";
        try {
            try (Connection conn = Class_Conexao.GetConnection(); 
                    PreparedStatement Pstmt = conn.prepareStatement("select TIPO_TXT from TIPO_TXT_ITENS where TIPO_TXT is not null"); 
                    ResultSet rs = Pstmt.executeQuery()){
                if (rs.next()) {
                    tipo = rs.getString(1);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", 
                    "CLASS_FILTRO_DIRETO_PRODUTOS", exception.getMessage());
            IbrOptionpane.Show(null, "Get_Info error : "
                    + exception.getMessage());
        }
        return tipo;
        
    }    
    
}
