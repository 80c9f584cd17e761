/*
 * Turns a search text typed for a sale item into the SQL select string that lists matching
 * products, limited to rows with PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'.
 * Filtro_Produtos runs four private probes in a fixed order: barcode, code, ID, then description.
 * The first probe that finds at least one row picks the WHERE clause of the returned query. Each
 * probe opens its own connection from Class_Conexao_Vendas, runs a parameterized select and closes
 * everything before returning, so calls share no state.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Class_Editar_Venda_Filtro_Produto {

    /**
     * Returns null when the text is not blank and no probe finds a row, so callers get either a
     * query string or null. A null info throws NullPointerException at the replace call. Only the
     * text embedded in the returned string has its quotes doubled; the probes receive the raw text
     * as a bound parameter.
     */
    protected static String Filtro_Produtos(String info) {
        
        String retorno = null;
        
        //...duplica as aspas simples para o texto nao quebrar a consulta
        String texto = info.replace("'", "''");
        
        // The order decides ties. Text such as "789" that matches a barcode exactly gets the
        // barcode query even if it is also a product ID or part of a code, and the later probes
        // are not run.
        if (Filtro_Barras(info)) {
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_BARRAS='"+texto+"' and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        } else if (Filtro_Codigo(info)) {
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where upper(PRODUTO_CODIGO) containing('"+texto+"') and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        } else if (Filtro_ID(info)) {
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_ID='"+texto+"' and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        } else if (Filtro_Descricao(info)) {
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where upper(PRODUTO_DESCRICAO) containing upper('"+texto+"') and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }
        
        // Blank text overrides whatever the probes chose and lists every active, non-immobilized
        // product, but the probes still run for it first.
        if (info.trim().isEmpty()) {
            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'";
        }
        
        return retorno;
    }
    
    /**
     * True when an active, non-immobilized product has exactly this ID.
     */
    private static boolean Filtro_ID(String info) {
        boolean retorno = false;

        try {
            // Rejects text with any non-digit before touching the database. "12a" has length 3 but
            // only 2 digits, so it returns false. Empty text gives 0 and 0 and goes on to the
            // query.
            if (info.length() != info.replaceAll("[^0-9]", "").length()) {
                return retorno;
            }

            try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_ID=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                    Pstmt.setString(1, info);
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        retorno = rs.next();
                    }
                }
            }
        } catch (SQLException e) {
            // A database error is logged and the probe reports false, so Filtro_Produtos moves on
            // to the next probe as if nothing matched.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_FILTRO_PRODUTO", e.getMessage());
        }

        return retorno;
    }
    
    /**
     * True when the upper-cased code of any active, non-immobilized product contains the text as
     * given.
     */
    private static boolean Filtro_Codigo(String info) {
        boolean retorno = false;

        try {
            try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where upper(PRODUTO_CODIGO) containing ? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                    Pstmt.setString(1, info);
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        retorno = rs.next();
                    }
                }
            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_FILTRO_PRODUTO", e.getMessage());
        }

        return retorno;
    }
    
    /**
     * True only on an exact barcode match.
     */
    private static boolean Filtro_Barras(String info) {
        boolean retorno = false;

        try {
            try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_BARRAS=? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                    Pstmt.setString(1, info);
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        retorno = rs.next();
                    }
                }
            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_FILTRO_PRODUTO", e.getMessage());
        }

        return retorno;
    }
    
    private static boolean Filtro_Descricao(String info) {
        boolean retorno = false;

        try {
            try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where upper(PRODUTO_DESCRICAO) containing ? and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'")) {
                    // The text is upper-cased to match the upper(PRODUTO_DESCRICAO) side; the
                    // returned query does the same with upper() in SQL.
                    Pstmt.setString(1, info.toUpperCase());
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        retorno = rs.next();
                    }
                }
            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_FILTRO_PRODUTO", e.getMessage());
        }

        return retorno;
    }

}
