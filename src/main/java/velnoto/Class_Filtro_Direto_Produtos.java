/*
 * Turns a product search string into the SQL select text that lists matching active products, by
 * probing the PRODUTOS table in a fixed order. Filtro_Direto_Produtos asks Filtro_Barras, then
 * Filtro_Codigo, then Filtro_ID whether an active row matches the input exactly. The first probe
 * that answers yes decides the WHERE clause of the returned query. Each probe opens and closes its
 * own connection from Class_Conexao_Vendas, so one search can cost up to three round trips.
 * Database errors are logged through Class_Save_Erros and treated as no match, which lets the next
 * probe run.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Class_Filtro_Direto_Produtos {
    
    // Builds the product query for the given barcode, code or ID; an empty search lists all active products
    protected static String Filtro_Direto_Produtos(String PASSA_INFO){
        // Stays null when no probe matches a non-blank input, so the caller receives null rather
        // than a query that returns nothing.
        String SQL_CODIGO = null;
        
        // Barcode is checked first, so a value that is both the barcode of one product and the
        // code of another resolves to the barcode row.
        if(Filtro_Barras(PASSA_INFO) == true){
               // Single quotes are doubled so that a value such as O'X stays inside the SQL
               // literal as 'O''X'.
               SQL_CODIGO = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_BARRAS='"+PASSA_INFO.replace("'", "''")+"' and PRODUTO_ATIVO='S'";
           
        }else if(Filtro_Codigo(PASSA_INFO) == true){
               SQL_CODIGO = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_CODIGO='"+PASSA_INFO.replace("'", "''")+"' and PRODUTO_ATIVO='S'";
           
        }else if(Filtro_ID(PASSA_INFO) == true){
               SQL_CODIGO = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_ID='"+PASSA_INFO.replace("'", "''")+"' and PRODUTO_ATIVO='S'";
        }
        
        // Runs after the probes and overrides whatever they chose, so blank or whitespace-only
        // input such as "  " always yields every active product. The probes still hit the database
        // before this check.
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
               // Example: "12a" has length 3 but only 2 digits, so the method returns false
               // without opening a connection. An empty string passes this test, since both
               // lengths are 0.
               return false;
            }
            // Try-with-resources closes the connection, statement and result set on every exit,
            // including the return from inside.
            try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                try (PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                    + "from PRODUTOS where PRODUTO_ID=? and PRODUTO_ATIVO='S'")) {
                    pstmt.setString(1, PASSA_INFO);
                    try (ResultSet rs = pstmt.executeQuery()) {
                        // Only whether at least one row exists matters here. The row contents are
                        // discarded, and the caller rebuilds the query as text.
                        return rs.next();
                    }
                }
            }      
        }catch(SQLException ex){
           // A failure is recorded under the VENDAS and CLASS_FILTRO_DIRETO_PRODUTOS labels and
           // reported as no match.
           Class_Save_Erros.Save_Erros("VENDAS","CLASS_FILTRO_DIRETO_PRODUTOS", ex.getMessage());
           return false;
        }
    }
    
    /**
     * Exact, parameterized match on PRODUTO_CODIGO among active products, tried only after the
     * barcode probe fails.
     */
    private static boolean Filtro_Codigo(String PASSA_INFO){
       try{
           try(Connection conn = Class_Conexao_Vendas.GetConnection()){
               try (PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 "
                   + "from PRODUTOS where PRODUTO_CODIGO=? and PRODUTO_ATIVO='S'")) {
                   pstmt.setString(1, PASSA_INFO);
                   try (ResultSet rs = pstmt.executeQuery()) {
                       return rs.next();
                   }
               }
           }      
       }catch(SQLException ex){
           Class_Save_Erros.Save_Erros("VENDAS","CLASS_FILTRO_DIRETO_PRODUTOS", ex.getMessage());
           return false;
       }
    }
    
    /**
     * Exact match on PRODUTO_BARRAS, the first probe the caller runs for every search.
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
           Class_Save_Erros.Save_Erros("VENDAS","CLASS_FILTRO_DIRETO_PRODUTOS", ex.getMessage());
           return false;
        }        
    }
}
