/*
 * Records a fingerprint of every source row for each fiscal register type (R02 to R07, H2, A2,
 * E3). Each public method runs one query for its register and passes it to Registrar, which writes
 * one REGISTER_HASH row per result row. The first selected column is the row's key, and all the
 * columns together feed the MD5, so the column list and order of each query decide what the hash
 * covers. Methods that identify a coupon by CCF resolve it to a sale through VENDA_CUPOM with this
 * terminal's SYSTEM_ID.
 */
package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

import plugins.MD5;

import variaveis.Class_Variaveis_Vendas;

/**
 * Keeps the PAF-ECF registers of the fiscal records the way Class_Rotina_Atualiza_Estoque keeps E2,
 * P2 and R01: one REGISTER_HASH row per record, REGISTER_HASH_COLS = the record's key and
 * REGISTER_HASH_MD5 = the MD5 of its columns. A record registered again replaces its old row.
 */
public class Class_Atualiza_Registros_MELLETRO {

    // The sale of this terminal that has the coupon's CCF (the last one, the CCF restarts with the printer)
    private static final String VENDA_CUPOM = "(select max(VENDA_ID) from VENDAS where VENDA_MELLETRO_CCF=? and VENDA_TERMINAL=?)";

    //R02: REDUÇÃO Z
    public static void UpdateRegisterR02(Integer redZ) {
        Registrar("R02", "select MELLETRO_REDUCAOZ_ID,MELLETRO_REDUCAOZ_TERMINAL,MELLETRO_REDUCAOZ_CRZ,MELLETRO_REDUCAOZ_COO,MELLETRO_REDUCAOZ_CRO,"
                + "MELLETRO_REDUCAOZ_DATA_MOV,MELLETRO_REDUCAOZ_DATA,MELLETRO_REDUCAOZ_VENDA_BRUTA,MELLETRO_REDUCAOZ_GT from MELLETRO_REDUCAOZ where MELLETRO_REDUCAOZ_ID=?", redZ);
    }

    //R03: TOTALIZADORES DA REDUÇÃO Z
    public static void UpdateRegisterR03(Integer redZ) {
        Registrar("R03", "select MELLETRO_REDUCAOZ_ID||'.'||MELLETRO_REDUCAOZ_TOT_CODIGO,MELLETRO_REDUCAOZ_TOT_CRZ,MELLETRO_REDUCAOZ_TOT_CODIGO,"
                + "MELLETRO_REDUCAOZ_TOT_VALOR from MELLETRO_REDUCAOZ_TOT where MELLETRO_REDUCAOZ_ID=?", redZ);
    }

    //R04: CUPOM FISCAL
    public static void UpdateRegisterR04(String ccf) {
        // The CCF and the terminal fill the two placeholders inside VENDA_CUPOM. If no sale
        // matches, max yields null, the comparison matches nothing and no rows are registered.
        Registrar("R04", "select VENDA_ID,VENDA_TERMINAL,VENDA_MELLETRO_CCF,VENDA_MELLETRO_COO,VENDA_DATA,VENDA_VALOR,VENDA_DESCONTO,VENDA_ACRESCIMO,"
                + "VENDA_SITUACAO from VENDAS where VENDA_ID=" + VENDA_CUPOM, ccf, Class_Variaveis_Vendas.SYSTEM_ID);
    }

    //R05: ITENS DO CUPOM FISCAL
    public static void UpdateRegisterR05(String ccf) {
        Registrar("R05", "select VENDA_PROD_ID,VENDA_ID,VENDA_PRODUTO_ID,VENDA_PROD_QNT,VENDA_PROD_VAL_UNI,VENDA_PROD_DESCONTO,VENDA_PROD_ACRESCIMO,"
                + "VENDA_PROD_SUB_TOTAL,VENDA_PROD_MELLETRO_TOTALIZADOR from VENDAS_PRODUTOS where VENDA_ID=" + VENDA_CUPOM, ccf, Class_Variaveis_Vendas.SYSTEM_ID);
    }

    //R06: DEMAIS DOCUMENTOS (CN, RG, CC)
    public static boolean UpdateRegisterR06(String coo) {
        return Registrar("R06", "select MELLETRO_DOCUMENTOS_COO,MELLETRO_DOCUMENTOS_TERMINAL,MELLETRO_DOCUMENTOS_GNF,MELLETRO_DOCUMENTOS_GRG,"
                + "MELLETRO_DOCUMENTOS_CDC,MELLETRO_DOCUMENTOS_DENOMINACAO,MELLETRO_DOCUMENTOS_DT_EMISSAO,MELLETRO_DOCUMENTOS_MEIO_PGTO,MELLETRO_DOCUMENTOS_VALOR_PGTO "
                + "from MELLETRO_DOCUMENTOS where MELLETRO_DOCUMENTOS_COO=? and MELLETRO_DOCUMENTOS_TERMINAL=?", coo, Class_Variaveis_Vendas.SYSTEM_ID);
    }

    //R07: MEIOS DE PAGAMENTO DO CUPOM
    public static void UpdateRegisterR07(String ccf) {
        // The key joins the sale id and the payment form: sale 40 paid with form 2 gives "40.2",
        // so each payment form of a sale gets its own hash row.
        Registrar("R07", "select VENDA_ID||'.'||VENDA_FORMA_PAG,VENDA_ID,VENDA_FORMA_PAG,VENDA_F_PAG_VALOR,VENDA_F_PAG_TROCO_CARD from VENDAS_FORMAS_PAG where VENDA_ID="
                + VENDA_CUPOM, ccf, Class_Variaveis_Vendas.SYSTEM_ID);
    }

    //H2: TROCO EM CARTÃO
    public static boolean UpdateRegisterH2(String ccf) {
        // Uses the same key as R07, but takes only payment forms flagged 'S' for card change and
        // leaves the change column out of the hash.
        return Registrar("H2", "select VENDA_ID||'.'||VENDA_FORMA_PAG,VENDA_ID,VENDA_FORMA_PAG,VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG where VENDA_F_PAG_TROCO_CARD='S' and VENDA_ID="
                + VENDA_CUPOM, ccf, Class_Variaveis_Vendas.SYSTEM_ID);
    }

    /**
     * A2: totals per payment form of the coupon's day, for the document type tipo (1 coupon
     * without an NF number, 3 with one). referencia is not used (the callers pass null).
     */
    public static boolean UpdateRegisterA2(String ccf, String referencia, int tipo) {
        // Parameters bind in placeholder order: tipo first for the case expression, then the CCF
        // and the terminal for VENDA_CUPOM. tipo is also written into the key, so a day's total
        // for form 2 and type 3 is keyed as the date, "2" and "3" joined by dots. Only authorised
        // sales that have a COO and fall on the coupon's date are summed.
        return Registrar("A2", "select cast(V.VENDA_DATA as date)||'.'||P.VENDA_FORMA_PAG||'.'||" + tipo + ",P.VENDA_FORMA_PAG,sum(P.VENDA_F_PAG_VALOR) "
                + "from VENDAS_FORMAS_PAG P inner join VENDAS V on V.VENDA_ID=P.VENDA_ID where V.VENDA_SITUACAO='AUT' and V.VENDA_MELLETRO_COO is not null "
                + "and (case when V.VENDA_MELLETRO_NUMERO_NF is null then 1 else 3 end)=? "
                + "and cast(V.VENDA_DATA as date)=(select cast(VENDA_DATA as date) from VENDAS where VENDA_ID=" + VENDA_CUPOM + ") "
                + "group by 1,2", tipo, ccf, Class_Variaveis_Vendas.SYSTEM_ID);
    }

    //E3: ECF QUE EMITIU O DOCUMENTO BASE DO ESTOQUE
    public static void UpdateRegisterE3(int id) {
        Registrar("E3", "select MELLETRO_DOC_BASE_ID,MELLETRO_DOC_BASE_SN,MELLETRO_DOC_BASE_TIPO,MELLETRO_DOC_BASE_MARCA,MELLETRO_DOC_BASE_MODELO,"
                + "MELLETRO_DOC_BASE_DATA from MELLETRO_DOCUMENTO_BASE where MELLETRO_DOC_BASE_ID=?", id);
    }

    /**
     * Writes the hash row of each record the query returns: its first column is the key, the MD5
     * is taken over all its columns. The cursor is held across the commits of the inserts.
     * Returns false on a database error.
     */
    private static boolean Registrar(String tabela, String sql, Object... parametros) {
        MD5 md5 = new MD5();
        try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
            for (int i = 0; i < parametros.length; i++) {
                // Values bind by position, so parametros must follow the order of the ? marks in
                // sql.
                Pstmt.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    String colunas = "";
                    // Columns are joined in query order with no separator. A SQL null is appended
                    // as the text "null" by string concatenation.
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        colunas += rs.getString(i);
                    }
                    // Removing any earlier row with the same register and key first leaves one
                    // hash per record, so registering a changed record replaces its digest.
                    try (PreparedStatement Pstmt1 = conn.prepareStatement("delete from REGISTER_HASH where REGISTER_HASH_TABLE=? and REGISTER_HASH_COLS=?")) {
                        Pstmt1.setString(1, tabela);
                        Pstmt1.setString(2, rs.getString(1));
                        Pstmt1.execute();
                    }
                    try (PreparedStatement Pstmt1 = conn.prepareStatement("insert into REGISTER_HASH(REGISTER_HASH_TABLE,REGISTER_HASH_COLS,REGISTER_HASH_MD5,REGISTER_HASH_DATE) values(?,?,?,?)")) {
                        Pstmt1.setString(1, tabela);
                        Pstmt1.setString(2, rs.getString(1));
                        // The digest also covers the key column, because colunas starts at column
                        // 1.
                        Pstmt1.setString(3, md5.MD5(colunas));
                        // REGISTER_HASH_DATE gets the current date from the system clock.
                        Pstmt1.setDate(4, new Date(System.currentTimeMillis()));
                        Pstmt1.execute();
                    }
                }
            }
            // A query that returns no rows writes nothing and still counts as success.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ATUALIZA_REGISTROS_MELLETRO", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
            return false;
        }
    }
}
