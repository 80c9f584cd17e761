/*
 * Decides how a product search text should be matched and turns it into a SQL condition on the
 * PRODUTOS table for a caller to append to its own query. Filtro_Pecas tries the text against the
 * barcode, then the product code, then the ID, then the description. It stops at the first kind
 * that finds an active, non-immobilised product with a stock-location row, and returns the
 * matching condition fragment. Each probe opens its own connection, runs one query and only
 * reports whether a row exists. Database errors are logged and count as no match.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Class_Filtro_Generico_Pecas {



    /**
     * Returns a WHERE fragment with no leading keyword, so callers can prefix it with " where " or
     * " and ". Each probe builds its query with info.replace, so info must not be null or a
     * NullPointerException is thrown before any query runs. Every probe up to the first match hits
     * the database, so a description search costs up to four round trips.
     */
    protected static String Filtro_Pecas(String info){

        String retorno = null;

        // The order sets priority: a text that is both an existing barcode and an existing code is
        // treated as a barcode, and any text that matches one of the exact fields never becomes a
        // description search.
        if(Filtro_Barras(info)){
            retorno = "PRODUTOS.PRODUTO_BARRAS='" + info.replace("'", "''") + "' and PRODUTOS.PRODUTO_ATIVO='S' and " +
                    "PRODUTO_ATIVO_IMOBILIZADO='N'";
        }else if(Filtro_Codigo(info)){
            // Single quotes are doubled so the text stays inside the SQL string literal; for
            // example, O'RING becomes O''RING.
            retorno = "PRODUTOS.PRODUTO_CODIGO='" + info.replace("'", "''") + "' and PRODUTOS.PRODUTO_ATIVO='S' and" +
                    " PRODUTO_ATIVO_IMOBILIZADO='N'";
        }else if(Filtro_ID(info)){
            // This branch runs only when Filtro_ID accepted the text, and Filtro_ID accepts only
            // text made entirely of digits.
            retorno = "PRODUTOS.PRODUTO_ID='" + info + "' and PRODUTOS.PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }else if(Filtro_Descricao(info)){
            // Both sides are upper-cased, so the match ignores case, and containing matches the
            // text anywhere in the description; for example, FILTRO matches "Filtro de oleo".
            retorno = "upper(PRODUTOS.PRODUTO_DESCRICAO) containing upper('" + info.replace("'", "''") + "') and PRODUTOS.PRODUTO_ATIVO='S'" +
                    " and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }

        // This check runs after the probes and overrides their result, so blank or whitespace-only
        // input always yields only the active and non-immobilised condition, which lists every
        // such product.
        if(info.trim().isEmpty()){
            retorno = "PRODUTOS.PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }

        // Null when the text is not blank and no probe found a product.
        return retorno;

    }



    /*******************************************************************************************
     * Método para busca usando o ID
     * Verifica se há produto encontrado no banco de dados com o ID associado
     * informa quais colunas devem ser selecionadas
     * do banco de dados e retorna se encontrou ou
     * não um produto a partir do ID pesquisado
     */
    private static boolean Filtro_ID(String info) {

        //O ID só pode conter dígitos
        if (info.length() != info.replaceAll("[^0-9]", "").length()) {
            // Rejects any non-digit text without touching the database. For "123", stripping
            // non-digits leaves 3 characters, equal to the length, so it goes on to the query. For
            // "12A", 2 differs from 3, so it returns false.
            return false;
        }

        // The inner join means a product is found only if it also has a row in
        // PRODUTOS_LOCAL_ESTOQUE. The selected columns are never read, because only the existence
        // of a first row matters.
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
             PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, " +
                     "PRODUTO_BARRAS, PRODUTO_DESCRICAO, " +
                     "PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, " +
                     "PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, " +
                     "PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 " +
                     "from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE " +
                     "on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD " +
                     "where PRODUTO_ID='" + info +
                     "' and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'");
             ResultSet rs = pstmt.executeQuery()) {

            //Verifico se encontrou algum produto
            if (rs.next()) {

                return true;

            }

        } catch (SQLException ex) {
            // Errors are logged under the VENDAS module and the method falls through to false, so
            // a failed connection makes Filtro_Pecas move on to the next kind of match.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_GENERICO_PECAS", ex.getMessage());

        }
        return false;
    }

    /*******************************************************************************************
     * Método para Busca usando o Código
     */
    private static boolean Filtro_Codigo(String info) {

        // Same existence probe as the ID one, filtering on PRODUTO_CODIGO as an exact,
        // case-sensitive match with quotes doubled.
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
             PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, " +
                     "PRODUTO_BARRAS, PRODUTO_DESCRICAO, " +
                     "PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, " +
                     "PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, " +
                     "PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 " +
                     "from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE " +
                     "on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD " +
                     "where PRODUTO_CODIGO='" + info.replace("'", "''") + "' and PRODUTO_ATIVO='S' " +
                     "and PRODUTO_ATIVO_IMOBILIZADO='N'");
             ResultSet rs = pstmt.executeQuery()) {

            //Verifico se encontrou algum produto
            if (rs.next()) {

                return true;

            }

        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_GENERICO_PECAS", ex.getMessage());

        }
        return false;

    }

    /*******************************************************************************************
     * Método para busca de produto no Banco de Dados pelo código de barras
     */
    private static boolean Filtro_Barras(String info) {

        //Trato as exceções ao conectar ao BD
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
             PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, " +
                     "PRODUTO_BARRAS, PRODUTO_DESCRICAO, " +
                     "PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, " +
                     "PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, " +
                     "PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 " +
                     "from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE " +
                     "on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD " +
                     "where PRODUTO_BARRAS='" + info.replace("'", "''") + "' and PRODUTO_ATIVO='S' " +
                     "and PRODUTO_ATIVO_IMOBILIZADO='N'");
             ResultSet rs = pstmt.executeQuery()) {

            //Verifico se encontrou algum produto
            if (rs.next()) {

                return true;

            }

        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_GENERICO_PECAS", ex.getMessage());

        }
        return false;

    }

    /*******************************************************************************************
     * Método para busca usando a Descrição
     */
    private static boolean Filtro_Descricao(String info) {

        //Trato as exceções ao conectar ao BD
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
             //Preparo a instrução SQL que busca produtos cuja descrição contém o texto digitado
             PreparedStatement pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, " +
                     "PRODUTO_BARRAS, PRODUTO_DESCRICAO, " +
                     "PRODUTO_LOC_EST_QNT, PRODUTO_VAL_VENDA, " +
                     "PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, " +
                     "PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 " +
                     "from PRODUTOS inner join PRODUTOS_LOCAL_ESTOQUE " +
                     "on PRODUTOS.PRODUTO_ID = PRODUTOS_LOCAL_ESTOQUE.PRODUTO_LOC_EST_PROD " +
                     "where upper(PRODUTO_DESCRICAO) containing upper('" + info.replace("'", "''") + "') and PRODUTO_ATIVO='S' " +
                     "and PRODUTO_ATIVO_IMOBILIZADO='N'");
             //Executo a instrução SQL
             ResultSet rs = pstmt.executeQuery()) {

            //Verifico se encontrou algum produto
            if (rs.next()) {

                return true;

            }

        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_GENERICO_PECAS", ex.getMessage());

        }
        return false;

    }

}
