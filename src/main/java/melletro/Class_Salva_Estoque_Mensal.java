/*
 * Takes a stock snapshot at most once per calendar month. VerificaEstoqueMensal builds a
 * month.year key for today and searches the monthly header table for a row whose date gives the
 * same key. Only when none is found does it call SaveEstoque. SaveEstoque inserts a header flagged
 * N, then writes one detail line per active product that is not a fixed asset, adding that
 * product's summed purchase data. SQL errors are logged under VENDAS and shown in a dialog.
 */
package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import personalizados.IbrOptionpane;

public class Class_Salva_Estoque_Mensal {

    /**
     * Entry point for the check. A snapshot is written only when no header exists for the current
     * month, so repeated calls within the same month do nothing.
     */
    public static void VerificaEstoqueMensal() {
        try {
            SimpleDateFormat df = new SimpleDateFormat("MM.yyyy");
            String referencia = df.format(new Date());

            // EXTRACT(MONTH ...) yields the month without a leading zero
            if (referencia.substring(0, 1).equals("0")) {
                // Only the first character is dropped, so a month formatted as 03 becomes 3 and
                // matches the extracted month. A month such as 10 starts with 1 and is left as it
                // is.
                referencia = referencia.substring(1, referencia.length());
            }

            // The query rebuilds month.year from the stored date as text and compares it with the
            // key. Any matching row means the month already has a snapshot.
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("select MELLETRO_ESTOQUE_MENSAL_ID from MELLETRO_ESTOQUE_MENSAL where CAST(EXTRACT(MONTH FROM MELLETRO_ESTOQUE_MENSAL_DATA) || '.' || EXTRACT(YEAR FROM MELLETRO_ESTOQUE_MENSAL_DATA) AS VARCHAR(20))='" + referencia + "'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (!rs.next()) {
                        SaveEstoque();
                    }
                }
            }
        } catch (SQLException exception) {
            // Reached only by failures of the lookup itself, because SaveEstoque catches its own
            // SQL and number errors.
            exception.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_SALVA_ESTOQUE_MENSAL", exception.getMessage());
            IbrOptionpane.Show(null, exception.getMessage());
        }
    }

    private static void SaveEstoque() {
        try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
            // Header and lines are committed together at the end; on a failure the connection
            // closes without the commit and nothing is kept, so the next check writes the month.
            conn.setAutoCommit(false);
            // Stays 0 if the insert returns no row. The lines are then skipped and only the commit
            // runs.
            Integer id = 0;
            // RETURNING hands back the generated header id as a result row, which is why the
            // insert is run with executeQuery.
            try (PreparedStatement Pstmt = conn.prepareStatement("insert into MELLETRO_ESTOQUE_MENSAL(MELLETRO_ESTOQUE_MENSAL_ENVIADO) values(?) returning MELLETRO_ESTOQUE_MENSAL_ID")) {

                // Every new header is marked N in its sent column.
                Pstmt.setString(1, "N");

                ResultSet rs = Pstmt.executeQuery();
                if (rs.next()) {
                    id = rs.getInt(1);
                }
            }

            if (id > 0) {
                // The inner joins leave out any product with no matching unit or rate row.
                // HOLD_CURSORS_OVER_COMMIT keeps this cursor open if the connection commits before
                // the loop ends.
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID,PRODUTO_DESCRICAO,PRODUTO_BARRAS,PRODUTO_CEST,PRODUTO_NCM,PRODUTO_ESTOQUE,PRODUTO_UN_SIGLA,PRODUTO_VAL_VENDA,PRODUTO_ALIQ_VALOR,PRODUTO_TIPO_PRODUCAO from PRODUTOS inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID inner join PRODUTOS_ALIQUOTAS on PRODUTOS.PRODUTO_ALIQ_ICMS = PRODUTOS_ALIQUOTAS.PRODUTO_ALIQ_ID where PRODUTO_ATIVO='S' and PRODUTO_ATIVO_IMOBILIZADO='N'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            // Column 5 is the NCM. It is trimmed so that an all-blank value counts
                            // as empty at the check further down.
                            String ncm = rs.getString(5).trim();
                            String situacao = "";
                            String aliquota = "";
                            String situacaoEstoque = "Positivo";
                            Double qntAq, valAq, icmsAq, bcstAq, valstAq;

                            // These default to zero. An aggregate query still returns one row when
                            // a product has no purchases, and getDouble turns a null sum into 0.
                            qntAq = 0.0;
                            valAq = 0.0;
                            icmsAq = 0.0;
                            bcstAq = 0.0;
                            valstAq = 0.0;

                            try (PreparedStatement Pstmt1 = conn.prepareStatement("select sum(COMPRA_PROD_QNT) as QNT, sum(COMPRA_PROD_V_UNI) as VALOR, sum(COMPRA_PROD_VAL_ICMS) as VAL_ICMS, sum(COMPRA_PROD_BC_ICMSST) as BC_ST, sum(COMPRA_PROD_VAL_ICMSST) as VAL_ST from COMPRAS_PRODUTOS where COMPRA_ID_PRODUTO='" + rs.getInt(1) + "'")) {
                                try (ResultSet rs1 = Pstmt1.executeQuery()) {
                                    if (rs1.next()) {
                                        qntAq = rs1.getDouble(1);
                                        // This is the sum of unit prices, not quantity times
                                        // price. Two purchases at 2.50 and 3.00 give 5.50 whatever
                                        // their quantities.
                                        valAq = rs1.getDouble(2);
                                        icmsAq = rs1.getDouble(3);
                                        bcstAq = rs1.getDouble(4);
                                        valstAq = rs1.getDouble(5);
                                    }
                                }
                            }

                            if (ncm.isEmpty()) {
                                // A product with no NCM gets an eight-digit zero code.
                                ncm = "00000000";
                            }

                            // FF, NN and II map to untaxed situations with a zero rate. Any other
                            // code is taken as the rate itself and parsed below.
                            switch (rs.getString(9)) {
                                case "FF":
                                    situacao = "Substituicao tributaria";
                                    aliquota = "0";
                                    break;
                                case "NN":
                                    situacao = "Nao tributado";
                                    aliquota = "0";
                                    break;
                                case "II":
                                    situacao = "Isento";
                                    aliquota = "0";
                                    break;
                                default:
                                    situacao = "Tributado pelo ICMS";
                                    // The rate code itself becomes the rate, so a code of 18 is
                                    // stored as 18.0 at the parse below. A non-numeric code throws
                                    // NumberFormatException, which aborts the whole snapshot
                                    // before the commit.
                                    aliquota = rs.getString(9);
                                    break;
                            }

                            // Only stock below zero is Negativo. Zero stock stays Positivo.
                            if (rs.getDouble(6) < 0) {
                                situacaoEstoque = "Negativo";
                            }

                            try (PreparedStatement Pstmt1 = conn.prepareStatement("insert into MELLETRO_ESTOQUE_P (MELLETRO_ESTOQUE_ID,MELLETRO_ESTOQUE_P_DESC,MELLETRO_ESTOQUE_P_GTIN,MELLETRO_ESTOQUE_P_CEST,MELLETRO_ESTOQUE_P_NCM,MELLETRO_ESTOQUE_P_COD,MELLETRO_ESTOQUE_P_QNT,MELLETRO_ESTOQUE_P_QNT_AQ,MELLETRO_ESTOQUE_P_UN,MELLETRO_ESTOQUE_P_VUNI,MELLETRO_ESTOQUE_P_VAQ,MELLETRO_ESTOQUE_P_ICMS_F,MELLETRO_ESTOQUE_P_BC_ST,MELLETRO_ESTOQUE_P_VAL_ST,MELLETRO_ESTOQUE_P_ST,MELLETRO_ESTOQUE_P_ALIQ,MELLETRO_ESTOQUE_P_ISARRED,MELLETRO_ESTOQUE_P_IPPT,MELLETRO_ESTOQUE_P_SIT_EST) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")) {
                                // Each line points to the header created above through its id.
                                Pstmt1.setInt(1, id);
                                Pstmt1.setString(2, rs.getString(2).trim());
                                Pstmt1.setString(3, rs.getString(3).trim());
                                Pstmt1.setString(4, rs.getString(4).trim());
                                Pstmt1.setString(5, ncm);
                                Pstmt1.setString(6, rs.getString(1).trim());
                                Pstmt1.setDouble(7, rs.getDouble(6));
                                Pstmt1.setDouble(8, qntAq);
                                Pstmt1.setString(9, rs.getString(7));
                                Pstmt1.setDouble(10, rs.getDouble(8));
                                Pstmt1.setDouble(11, valAq);
                                Pstmt1.setDouble(12, icmsAq);
                                Pstmt1.setDouble(13, bcstAq);
                                Pstmt1.setDouble(14, valstAq);
                                Pstmt1.setString(15, situacao);
                                Pstmt1.setDouble(16, Double.parseDouble(aliquota));
                                Pstmt1.setString(17, "false");
                                // P becomes Proprio and T becomes Terceiros. The first replacement
                                // inserts no T, so the second one cannot alter it.
                                Pstmt1.setString(18, rs.getString(10).replace("P", "Proprio").replace("T", "Terceiros"));
                                Pstmt1.setString(19, situacaoEstoque);
                                Pstmt1.execute();
                            }
                        }
                    }
                }
            }
            // The commit happens only after every product line has been inserted, so a month is
            // saved completely or not at all.
            conn.commit();
        } catch (NumberFormatException | SQLException exception) {
            exception.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_SALVA_ESTOQUE_MENSAL", exception.getMessage());
            IbrOptionpane.Show(null, exception.getMessage());
        }
    }
}
