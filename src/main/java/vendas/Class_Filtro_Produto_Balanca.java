/*
 * Chooses the SQL that lists products sold by weight (unit KG, active, not marked as immobilized)
 * for the text typed in the search. It probes the database in a fixed order: code, then ID, then
 * description. Each probe opens its own connection and runs the same query it would hand back, and
 * the first probe that finds a row decides the returned text. Blank input replaces whatever was
 * chosen with the unfiltered query, and non-blank input that no probe matches yields null.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Class_Filtro_Produto_Balanca {

    /**
     * Order decides ties: for input "12", if some KG product's code contains 12, the code query is
     * returned even when product ID 12 also exists. The probes still run for blank input before
     * the final check replaces their result.
     */
    protected static String Filtro_Produtos(String info) {

        // Stays null when every probe fails, including when a probe's query raises an error,
        // because that probe then reports false.
        String retorno = null;

        if (Filtro_Codigo(info)) {

            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID where upper(PRODUTO_CODIGO) containing('" + info.toUpperCase().replace("'", "''") + "') and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and upper(PRODUTO_UN_SIGLA) = 'KG'";

        } else if (Filtro_ID(info)) {

            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID where PRODUTO_ID='" + info + "' and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and upper(PRODUTO_UN_SIGLA) = 'KG'";

        } else if (Filtro_Descricao(info)) {

            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID where upper(PRODUTO_DESCRICAO) containing upper('" + info.replace("'", "''") + "') and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and upper(PRODUTO_UN_SIGLA) = 'KG'";

        }

        if (info.trim().isEmpty()) {

            retorno = "select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID where PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and upper(PRODUTO_UN_SIGLA) = 'KG'";

        }

        return retorno;

    }

    /**
     * True only when the text is all digits and an active KG product has that ID. The empty string
     * passes the digit check, since both lengths are 0, and still reaches the query.
     */
    private static boolean Filtro_ID(String info) {

        try {

            // only purely numeric input can be a product id
            if (info.length() != info.replaceAll("[^0-9]", "").length()) {

                // For example, "12a" has length 3 but "12" after stripping, so it is rejected
                // without touching the database.
                return false;

            }

            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID where PRODUTO_ID='" + info + "' and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and upper(PRODUTO_UN_SIGLA) = 'KG'"); ResultSet rs = Pstmt.executeQuery();) {

                return rs.next();

            }

        } catch (SQLException e) {

            // A failed query is logged and treated as no match, so the caller moves on to the
            // description probe.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_PRODUTO_BALANCA", e.getMessage());

            return false;

        }

    }

    /**
     * Matches a substring of the code without regard to case: the input is uppercased in Java and
     * compared with the uppercased column. Single quotes are doubled, so A'B becomes A''B inside
     * the literal.
     */
    private static boolean Filtro_Codigo(String info) {

        try {

            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID where upper(PRODUTO_CODIGO) containing('" + info.toUpperCase().replace("'", "''") + "') and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and upper(PRODUTO_UN_SIGLA) = 'KG'"); ResultSet rs = Pstmt.executeQuery();) {

                return rs.next();

            }

        } catch (SQLException e) {

            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_PRODUTO_BALANCA", e.getMessage());

            return false;

        }

    }

    /**
     * Same substring test against the description, with both sides uppercased in SQL. As the last
     * probe, an error here leaves the result null unless the input is blank.
     */
    private static boolean Filtro_Descricao(String info) {

        try {

            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID where upper(PRODUTO_DESCRICAO) containing upper('" + info.replace("'", "''") + "') and PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N' and upper(PRODUTO_UN_SIGLA) = 'KG'"); ResultSet rs = Pstmt.executeQuery();) {

                return rs.next();

            }

        } catch (SQLException e) {
            e.printStackTrace();

            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_PRODUTO_BALANCA", e.getMessage());

            return false;

        }

    }

}
