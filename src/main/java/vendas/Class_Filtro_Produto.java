/*
 * Turns a product search text into the SQL select the caller should run, returning it as a string.
 * Filtro_Produtos runs four private probes against PRODUTOS in a fixed order: barcode exact match,
 * code substring, numeric ID, then description substring. It builds the query for the first probe
 * that finds at least one row with PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'. Each probe
 * opens and closes its own connection, so one search can cost up to four database round trips.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Class_Filtro_Produto {

    /**
     * info must not be null, since replace and trim are called on it. The result is null when no
     * probe matches and the text is not blank. Probe order decides which column wins; for "123", a
     * barcode equal to "123" beats a code containing "123", which beats ID 123.
     */
    protected static String Filtro_Produtos(String info) {
        String retorno = null;
        // aspas simples duplicadas para manter o literal SQL válido
        String valor = info.replace("'", "''");
        if (Filtro_Barras(info)){
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where PRODUTO_BARRAS='"+valor+"' and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }else if (Filtro_Codigo(info)){
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where upper(PRODUTO_CODIGO) containing('"+valor.toUpperCase()+"') and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }else if (Filtro_ID(info)){
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where PRODUTO_ID='"+valor+"' and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }else if (Filtro_Descricao(info)){
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where upper(PRODUTO_DESCRICAO) containing upper('"+valor+"') and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }
        
        // This runs after the chain, so blank or whitespace-only input always gets the list of all
        // eligible rows. That holds even if a probe matched, for example a description containing
        // spaces for "  ".
        if (info.trim().isEmpty())
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        
        return retorno;
    }
    
    /**
     * Accepts only digit-only text before querying. The empty string passes the digit test because
     * both lengths are 0.
     */
    private static boolean Filtro_ID(String info) {
        try {
            // Example: for "12a", stripping non-digits gives "12", so the lengths are 3 and 2 and
            // the method returns false without touching the database.
            if (info.length()!=info.replaceAll("[^0-9]", "").length())
                return false;
            
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                 PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where PRODUTO_ID=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                Pstmt.setString(1, info);
                try (ResultSet rs = Pstmt.executeQuery()) {                    
                    // The loop body returns on the first row, so it acts as an existence check;
                    // with no rows, control falls through to return false.
                    while (rs.next()){
                        return true;
                    }
                }
            }
        } catch (SQLException ex) {
            // A SQL failure is logged and treated as no match, so Filtro_Produtos moves on to the
            // next probe.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_PRODUTO", ex.getMessage());
        }
        return false;
    }
    
    /**
     * Reports whether any eligible product code contains the text, ignoring case. An empty text
     * matches every eligible row.
     */
    private static boolean Filtro_Codigo(String info){
        try {
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                 PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where upper(PRODUTO_CODIGO) containing(?) and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                Pstmt.setString(1, info.toUpperCase());
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()){
                        return true;
                    }
                }
            }
            
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_DIRETO_PRODUTOS", ex.getMessage());
        }
        return false;
    }
    
    /**
     * Reports whether an eligible product has exactly this barcode, with no case folding or
     * trimming.
     */
    private static boolean Filtro_Barras(String info) {
        try {            
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                 PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where PRODUTO_BARRAS=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                Pstmt.setString(1, info);
                try (ResultSet rs = Pstmt.executeQuery()) {                    
                    while (rs.next()){
                        return true;
                    }
                }
            }
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_PRODUTOS", ex.getMessage());
        }
        return false;
    }

    /**
     * Reports whether any eligible description contains the text, ignoring case; it is the last
     * probe tried.
     */
    private static boolean Filtro_Descricao(String info) {
        try {
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                 PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_MARCA, "
                          + "PRODUTO_APLICACAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, "
                          + "PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS "
                          + "where upper(PRODUTO_DESCRICAO) containing upper(?) and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                Pstmt.setString(1, info);
                try (ResultSet rs = Pstmt.executeQuery()) {                    
                    while (rs.next()){
                        return true;
                    }
                }
            }
        } catch (SQLException ex) {
            // Unlike the other probes, this one also prints the stack trace before logging.
            ex.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_PRODUTOS", ex.getMessage());
        }
        return false;
    }
    
}
