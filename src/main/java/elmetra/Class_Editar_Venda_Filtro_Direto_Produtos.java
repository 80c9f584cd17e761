/*
 * Builds the SQL query used for a direct product lookup on the edit-sale screen. It checks, in
 * order, whether the text matches an active, non-immobilized product by ID, then by code, then by
 * barcode, limited to the current sales stock location. The first check that finds a row decides
 * which query is returned. Each check opens its own connection and binds the text as the single
 * parameter. The caller then re-runs the chosen query to read the row. A blank input is handled
 * separately.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import variaveis.Class_Variaveis_Vendas;

public class Class_Editar_Venda_Filtro_Direto_Produtos {
    
    /**
     * Returns the query for the first lookup that finds a row, or null when none matches.
     */
    protected static String Filtro_Direto_Produtos(String info){
        
        String retorno = null;
        
        // The searched value is bound by the caller as the single statement parameter
        if(Filtro_ID(info) == true){
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD where PRODUTO_ID=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_LOC_EST_LOCAL='" + Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE + "'";
        }else if(Filtro_Codigo(info) == true){
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD where PRODUTO_CODIGO=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_LOC_EST_LOCAL='" + Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE + "'";
        }else if(Filtro_Barras(info) == true){
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD where PRODUTO_BARRAS=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_LOC_EST_LOCAL='" + Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE + "'";
        }
        
        // Blank text replaces any chosen query with one that has no search parameter and no
        // stock-location filter.
        if(info.trim().isEmpty() == true){
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD where PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }
        
        return retorno;
        
    }
    
    /**
     * Reports whether an active product with this exact ID exists at the current stock location;
     * only digit-only text is tried.
     */
    private static boolean Filtro_ID(String info){
        
        boolean retorno;
        
        try{
            
            // Compares the length before and after removing non-digits: "123" keeps length 3 and
            // goes on, while "12A" drops to 2 and returns false without touching the database.
            if(info.length() != info.replaceAll("[^0-9]", "").length()){
             return false;
            }
            
            try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (final PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD where PRODUTO_ID=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_LOC_EST_LOCAL='" + Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE + "'")){
                        Pstmt.setString(1, info);
                        try (final ResultSet rs = Pstmt.executeQuery()) {
                            // Only the presence of a row matters here; no columns are read.
                            retorno = rs.next();
                        }
                }
            }
            
        }catch(SQLException e){
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_FILTRO_DIRETO_PRODUTOS", e.getMessage());
            // A database error is logged and counts as no match, so the next filter in the chain
            // is still tried.
            retorno = false;
        }
        
        return retorno;
        
    }
    
    /**
     * Reports whether an active product with this code exists at the current stock location;
     * unlike the ID check, any text is sent to the database.
     */
    private static boolean Filtro_Codigo(String info){
        
        boolean retorno;
        
        try{
            
            try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (final PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD where PRODUTO_CODIGO=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_LOC_EST_LOCAL='" + Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE + "'")){
                        Pstmt.setString(1, info);
                        try (final ResultSet rs = Pstmt.executeQuery()) {
                            // True when at least one product has this code.
                            retorno = rs.next();
                        }
                }
            }
            
        }catch(SQLException e){
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_FILTRO_DIRETO_PRODUTOS", e.getMessage());
            retorno = false;
        }
        
        return retorno;
        
    }
    
    /**
     * Last lookup in the chain: reports whether an active product with this barcode exists at the
     * current stock location.
     */
    private static boolean Filtro_Barras(String info){
        
        boolean retorno;
        
        try{
            
            try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (final PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD where PRODUTO_BARRAS=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_LOC_EST_LOCAL='" + Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE + "'")){
                        Pstmt.setString(1, info);
                        try (final ResultSet rs = Pstmt.executeQuery()) {
                            retorno = rs.next();
                        }
                }
            }
            
        }catch(SQLException e){
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_FILTRO_DIRETO_PRODUTOS", e.getMessage());
            // On failure this returns false, so the caller gets a null query when the ID and code
            // checks also failed.
            retorno = false;
        }
        
        return retorno;
        
    }
    
}
