/*
 * Builds the SQL select text for a broader product search than the direct variant, adding partial
 * matches on code and description. Filtro_Produtos probes, in order, an exact barcode, a code
 * containing the input, an exact numeric ID and a description containing the input. The first
 * probe that finds an active row decides the WHERE clause of the returned query. Each probe runs a
 * parameterized query on its own connection from Class_Conexao_Vendas and only checks whether a
 * row exists. Any SQLException is logged through Class_Save_Erros and counts as no match.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Class_Filtro_Produto {
    
    // Builds the product query for barcode, code, ID or description; an empty search lists all active products
    protected static String Filtro_Produtos(String PASSA_INFO){
        // Left null when nothing matches a non-blank input, so the caller then receives null.
        String SQL_CODIGO = null;
        
        // Order matters here. Because the code probe matches substrings, input "12" that occurs
        // inside any active code, such as "A12B", takes the code branch before the ID probe is
        // reached.
        if(Filtro_Barras(PASSA_INFO) == true){
            SQL_CODIGO = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_BARRAS='"+PASSA_INFO.replace("'", "''")+"' and PRODUTO_ATIVO='S'";
            
        }else if(Filtro_Codigo(PASSA_INFO) == true){
            // Uses the same CONTAINING test as Filtro_Codigo, so the listed rows are every active
            // product whose code contains the text, not a single product.
            SQL_CODIGO = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where upper(PRODUTO_CODIGO) containing('"+PASSA_INFO.replace("'", "''")+"') and PRODUTO_ATIVO='S'";
            
        }else if(Filtro_ID(PASSA_INFO) == true){
            SQL_CODIGO = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_ID='"+PASSA_INFO.replace("'", "''")+"' and PRODUTO_ATIVO='S'";
           
        }else if(Filtro_Descricao(PASSA_INFO) == true){
            // Description is the last resort: text that matches no barcode, code or ID still lists
            // the products whose description contains it, with both sides upper-cased.
            SQL_CODIGO = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where upper(PRODUTO_DESCRICAO) containing upper('"+PASSA_INFO.replace("'", "''")+"') and PRODUTO_ATIVO='S'";
        }
        
        // Applied after the probes and overriding them, so blank or whitespace-only input lists
        // every active product.
        if(PASSA_INFO.trim().isEmpty()){
           SQL_CODIGO = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_ATIVO='S'";
       }
        
       return SQL_CODIGO;
    }

    private static boolean Filtro_ID(String PASSA_INFO){
        try{      
            // Only purely numeric input can be an ID
            if(PASSA_INFO.length() != PASSA_INFO.replaceAll("[^0-9]","").length() == true){
               // Any non-digit character, as in "7x", ends the probe here without a database call.
               // Empty input still reaches the query.
               return false;
            }
            try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                try (PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_ID=? and PRODUTO_ATIVO='S'")) {
                    pstmt.setString(1, PASSA_INFO);
                    try (ResultSet rs = pstmt.executeQuery()) {
                        // True as soon as one row exists; the rows themselves are never read.
                        return rs.next();
                    }
                }
            }      
        }catch(SQLException ex){
           Class_Save_Erros.Save_Erros("VENDAS","CLASS_FILTRO_PRODUTO", ex.getMessage());
           return false;
        }
    }
    
    /**
     * A substring test on the code, unlike the equality used for barcode and ID, so it matches far
     * more inputs than those probes.
     */
    private static boolean Filtro_Codigo(String PASSA_INFO){
        try{
            try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                try (PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where upper(PRODUTO_CODIGO) containing(?) and PRODUTO_ATIVO='S'")) {
                    pstmt.setString(1, PASSA_INFO);
                    try (ResultSet rs = pstmt.executeQuery()) {
                        return rs.next();
                    }
                }
            }      
        }catch(SQLException ex){
           Class_Save_Erros.Save_Erros("VENDAS","CLASS_FILTRO_PRODUTO", ex.getMessage());
           return false;
        }
    }
    
    /**
     * Exact barcode match, tried before every other probe.
     */
    private static boolean Filtro_Barras(String PASSA_INFO){
        try{
            try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                try (PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_BARRAS=? and PRODUTO_ATIVO='S'")) {
                    pstmt.setString(1, PASSA_INFO);
                    try (ResultSet rs = pstmt.executeQuery()) {
                        return rs.next();
                    }
                }
            }      
        }catch(SQLException ex){
           Class_Save_Erros.Save_Erros("VENDAS","CLASS_FILTRO_PRODUTO", ex.getMessage());
           return false;
        }        
    }
    
    /**
     * Case-insensitive substring test: both the column and the parameter pass through upper before
     * CONTAINING compares them.
     */
    private static boolean Filtro_Descricao(String PASSA_INFO){
        try{      
            try( Connection conn = Class_Conexao_Vendas.GetConnection()){
                try (PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where upper(PRODUTO_DESCRICAO) containing upper(?) and PRODUTO_ATIVO='S'")) {
                    pstmt.setString(1, PASSA_INFO);
                    try (ResultSet rs = pstmt.executeQuery()) {
                        return rs.next();
                    }
                }
            }      
        }catch(SQLException ex){
           // Logged under CLASS_FILTRO_PRODUTO. Returning false lets the caller fall through to
           // the empty-input check, after which it may return null.
           Class_Save_Erros.Save_Erros("VENDAS","CLASS_FILTRO_PRODUTO", ex.getMessage());
           return false;
        }
    }
}
