/*
 * Rebuilds the stock-related register tables on a background thread, starting with a monthly stock
 * check. It records a base document row from the serial, type, brand and model held in the shared
 * static fields of Class_Variaveis_Vendas, and hands its generated id to the E3 register update.
 * It then clears the E2 and P2 tables and their hash rows and restarts their id generators. It
 * refills them with one row per active product, each paired with an MD5 hash row keyed by the new
 * id. Last, it rewrites the R01 hashes from the configuration rows; the shared static fields must
 * be filled before Thread() is called.
 */
package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import personalizados.IbrOptionpane;

import plugins.MD5;

import variaveis.Class_Variaveis_Vendas;

public class Class_Rotina_Atualiza_Estoque {

    /**
     * Starts the stock rebuild on a new thread and returns at once, so the caller does not wait
     * for the database work and does not see its errors; failures are reported from inside the
     * worker instead.
     */
    public static void Thread() {
        new Thread(() -> {
            AtualizaEstoque();
        }).start();
    }

    private static void AtualizaEstoque() {
        try {
            // Runs before this routine opens its own connection, so the monthly check works
            // independently of the transaction that follows.
            Class_Salva_Estoque_Mensal.VerificaEstoqueMensal();
            SimpleDateFormat frm = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            SimpleDateFormat frmd = new SimpleDateFormat("dd.MM.yyyy");
            MD5 md5 = new MD5();
            // The connection is closed by try-with-resources when the block ends, whether it ends
            // by the commit or by an exception.
            try (Connection con = Class_Conexao_Vendas.GetConnection()) {
                //INSERE OS DADOS DA TABELA MELLETRO_DOCUMENTO_BASE E PEGA O ID DE RETORNO
                int retorno = 0;
                // Runs before auto-commit is switched off, so this row is stored under the
                // connection's starting commit mode rather than inside the rebuild transaction.
                String sql = "insert into MELLETRO_DOCUMENTO_BASE("
                        + "MELLETRO_DOC_BASE_SN,"
                        + "MELLETRO_DOC_BASE_TIPO,"
                        + "MELLETRO_DOC_BASE_MARCA,"
                        + "MELLETRO_DOC_BASE_MODELO) values(?,?,?,?) returning MELLETRO_DOC_BASE_ID";
                try (PreparedStatement pst = con.prepareStatement(sql)) {
                    pst.setString(1, Class_Variaveis_Vendas.MELLETRO_NUM_SERIE);
                    pst.setString(2, Class_Variaveis_Vendas.MELLETRO_TIPO);
                    pst.setString(3, Class_Variaveis_Vendas.MELLETRO_MARCA);
                    pst.setString(4, Class_Variaveis_Vendas.MELLETRO_MODELO);
                    ResultSet rs = pst.executeQuery();
                    // If no id comes back, retorno stays 0 and that 0 is what the E3 update
                    // receives.
                    if(rs.next()) {
                        retorno = rs.getInt(1);
                    }
                }
                //EXECUTA ATUALIZAÇÃO DO REGISTRO E3
                Class_Atualiza_Registros_MELLETRO.UpdateRegisterE3(retorno);
                // E2, P2 and the E2, P2 and R01 hashes are cleared and rebuilt in one transaction,
                // committed at the end
                con.setAutoCommit(false);
                //LIMPANDO POSIÇÕES REFERENTE A DATA DE ESTOQUE
                try(PreparedStatement pstdell = con.prepareStatement("delete from MELLETRO_REGISTROS_E2")){
                    pstdell.executeUpdate();
                }
                // Hash rows for E2 are removed with their table so that no hash is left pointing
                // at an id that no longer exists.
                try(PreparedStatement pstdellhash = con.prepareStatement("delete from REGISTER_HASH where REGISTER_HASH_TABLE='E2'")){
                    pstdellhash.executeUpdate();
                }
                //RESETANDO O GENERATOR
                try(PreparedStatement pstres = con.prepareStatement("set generator GEN_MELLETRO_REGISTROS_E2 to 0;")){
                    pstres.executeUpdate();
                }
                
                //LIMPANDO POSIÇÕES REFERENTE A DATA DE ESTOQUE
                try(PreparedStatement pstdellp = con.prepareStatement("delete from MELLETRO_REGISTROS_P2")){
                    pstdellp.executeUpdate();
                }
                try(PreparedStatement pstdellhash = con.prepareStatement("delete from REGISTER_HASH where REGISTER_HASH_TABLE='P2'")){
                    pstdellhash.executeUpdate();
                }
                //RESETANDO O GENERATOR
                try(PreparedStatement pstres = con.prepareStatement("set generator GEN_MELLETRO_REGISTROS_P2 to 0;")){
                    pstres.executeUpdate();
                }
                
                //INSERE OS DADOS DA TABELA MELLETRO_REGISTROS_E2
                String sql_prod = "select "
                        + "PRODUTO_BARRAS,"
                        + "PRODUTO_ID,"
                        + "PRODUTO_ESTOQUE,"
                        + "PRODUTO_ALIQ_VALOR,"
                        + "PRODUTO_CEST,"
                        + "PRODUTO_NCM,"
                        + "PRODUTO_DESCRICAO,"
                        + "PRODUTO_UN_SIGLA,"
                        + "PRODUTO_TIPO_PRODUCAO,"
                        + "PRODUTO_VAL_VENDA "
                        + "from PRODUTOS "
                        + "inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID "
                        + "inner join PRODUTOS_ALIQUOTAS on PRODUTOS.PRODUTO_ALIQ_ICMS = PRODUTOS_ALIQUOTAS.PRODUTO_ALIQ_ID "
                        + "where PRODUTOS.PRODUTO_ATIVO_IMOBILIZADO='N' and PRODUTO_ATIVO='S' order by PRODUTO_ID";
                // The cursor is held open so the product loop can keep reading while the inserts
                // inside it run.
                try (PreparedStatement pstprod = con.prepareStatement(sql_prod, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                    // The inner joins keep only products that have a matching unit and aliquot
                    // row, so a product missing either is left out of both E2 and P2.
                    try (ResultSet rsprod = pstprod.executeQuery()) {
                        while (rsprod.next()) {
                            int idresp = 0;
                            String r2 = rsprod.getString("PRODUTO_BARRAS");
                            // A blank or all-space barcode falls back to the product id, e.g.
                            // barcode "   " with id 42 gives code "42"; the same code is used for
                            // E2, P2 and both hashes.
                            if (r2.trim().isEmpty()) {
                                r2 = rsprod.getString("PRODUTO_ID");
                            }
                            // JDBC getDouble returns 0 for a SQL NULL, so a product with no stock
                            // value is recorded as quantity 0 with sign "+".
                            Double qtd = rsprod.getDouble("PRODUTO_ESTOQUE");
                            String qtdS = "+";
                            //aqui eu pego a aliquota
                            String aliq = rsprod.getString("PRODUTO_ALIQ_VALOR");
                            // An ordinary rate gets two zeros appended, e.g. "18" becomes "1800"
                            // with situation "T".
                            String al_valor = aliq + "00";
                            String sit_t = "T";
                            // For the codes FF, II and NN the rate is forced to "0000" and the
                            // situation becomes the code's first letter, e.g. "FF" gives "0000"
                            // and "F".
                            if(aliq.trim().equals("FF") || aliq.trim().equals("II") || aliq.trim().equals("NN")) {
                                al_valor = "0000";
                                sit_t = aliq.substring(0, 1);
                            }
                            //-------------------------
                            if (qtd < 0) {
                                qtdS = "-";
                            }
                            //INSERE DADOS DO REGISTRO E2
                            String sqle2 = "insert into MELLETRO_REGISTROS_E2("
                                    + "MELLETRO_E2_CNPJ,"
                                    + "MELLETRO_E2_CODIGO,"
                                    + "MELLETRO_E2_CEST,"
                                    + "MELLETRO_E2_NCM,"
                                    + "MELLETRO_E2_DESCRICAO,"
                                    + "MELLETRO_E2_UNIDADE,"
                                    + "MELLETRO_E2_MENSURACAO,"
                                    + "MELLETRO_E2_QNT"
                                    + ") values(?,?,?,?,?,?,?,?) returning MELLETRO_E2_ID";
                            // The generated E2 id is read back so the hash row can be tied to this
                            // exact record.
                            try (PreparedStatement psr2 = con.prepareStatement(sqle2)) {
                                psr2.setString(1, Class_Variaveis_Vendas.CNPJ_SYS);
                                psr2.setString(2, r2);
                                psr2.setString(3, rsprod.getString("PRODUTO_CEST"));
                                psr2.setString(4, rsprod.getString("PRODUTO_NCM"));
                                psr2.setString(5, rsprod.getString("PRODUTO_DESCRICAO"));
                                psr2.setString(6, rsprod.getString("PRODUTO_UN_SIGLA"));
                                psr2.setString(7, qtdS);
                                psr2.setDouble(8, qtd);
                                ResultSet rsne = psr2.executeQuery();
                                if(rsne.next()) {
                                    idresp = rsne.getInt(1);
                                }
                            }
                            String sqle2h = "insert into REGISTER_HASH("
                                    + "REGISTER_HASH_TABLE,"
                                    + "REGISTER_HASH_COLS,"
                                    + "REGISTER_HASH_MD5,"
                                    + "REGISTER_HASH_DATE"
                                    + ") values(?,?,?,?)";
                            // The hash input joins the E2 fields in insert order, with the
                            // quantity formatted to two decimals, e.g. 3.456 becomes "3.46";
                            // String.format uses the default locale, which decides the decimal
                            // separator in that text.
                            try(PreparedStatement psr2h = con.prepareStatement(sqle2h)){
                                psr2h.setString(1, "E2");
                                // REGISTER_HASH_COLS holds the generated row id as text, which is
                                // how a hash row is matched to its E2 record.
                                psr2h.setString(2, String.valueOf(idresp));
                                psr2h.setString(3, md5.MD5(Class_Variaveis_Vendas.CNPJ_SYS
                                        + r2
                                        + rsprod.getString("PRODUTO_CEST")
                                        + rsprod.getString("PRODUTO_NCM")
                                        + rsprod.getString("PRODUTO_DESCRICAO")
                                        + rsprod.getString("PRODUTO_UN_SIGLA")
                                        + qtdS
                                        + String.format("%.02f", qtd)));
                                // Formatting today's date with the day-only pattern and parsing it
                                // back drops the time of day, so the stored date is midnight of
                                // the current day.
                                psr2h.setDate(4, new Date(frmd.parse(frmd.format(new java.util.Date())).getTime()));
                                psr2h.execute();
                            }
                            //INSERE DADOS DO REGISTRO P2
                            String sql_p2 = "insert into MELLETRO_REGISTROS_P2 ("
                                    + "MELLETRO_P2_CNPJ," //1
                                    + "MELLETRO_P2_CODIGO," //2
                                    + "MELLETRO_P2_CEST," //3
                                    + "MELLETRO_P2_NCM," //4
                                    + "MELLETRO_P2_DESCRICAO," //5
                                    + "MELLETRO_P2_UNIDADE,"//6
                                    + "MELLETRO_P2_IATT,"//7
                                    + "MELLETRO_P2_IPPT," //8
                                    + "MELLETRO_P2_SIT_TRIB," //9
                                    + "MELLETRO_P2_ALIQUOTA," //10
                                    + "MELLETRO_P2_VALOR_UNI"//11
                                    + ") values(?,?,?,?,?,?,?,?,?,?,?) returning MELLETRO_P2_ID";
                            // P2 repeats the product's code, CEST, NCM, description and unit from
                            // E2 and adds the fixed "T", the production type, the tax situation,
                            // the padded rate and the sale price.
                            try (PreparedStatement pst_p2 = con.prepareStatement(sql_p2)) {
                                pst_p2.setString(1, Class_Variaveis_Vendas.CNPJ_SYS); //#1
                                pst_p2.setString(2, r2);//pega o codigo de barras ou o id do produto //#2
                                pst_p2.setString(3, rsprod.getString("PRODUTO_CEST"));//pega o produto cest //#3
                                pst_p2.setString(4, rsprod.getString("PRODUTO_NCM"));//pega o produto ncm //#4
                                pst_p2.setString(5, rsprod.getString("PRODUTO_DESCRICAO"));//pega o produto descricao //#5
                                pst_p2.setString(6, rsprod.getString("PRODUTO_UN_SIGLA"));//pega a unidade do produto //#6
                                pst_p2.setString(7, "T"); //#7
                                pst_p2.setString(8, rsprod.getString("PRODUTO_TIPO_PRODUCAO"));//informa o TIPO DE PRODUCAO //#8
                                pst_p2.setString(9, sit_t); //#9
                                pst_p2.setString(10, al_valor);//informa a aliquota //#10
                                pst_p2.setDouble(11, rsprod.getDouble("PRODUTO_VAL_VENDA"));//informa o valor unitario //#11
                                ResultSet rsn = pst_p2.executeQuery();
                                if(rsn.next()) {
                                    // idresp is overwritten with the P2 id, so the P2 hash below
                                    // refers to the P2 row and not to the E2 row inserted earlier.
                                    idresp = rsn.getInt(1);
                                }
                            }
                            String sqle2hp2 = "insert into REGISTER_HASH("
                                    + "REGISTER_HASH_TABLE,"
                                    + "REGISTER_HASH_COLS,"
                                    + "REGISTER_HASH_MD5,"
                                    + "REGISTER_HASH_DATE"
                                    + ") values(?,?,?,?)";
                            try(PreparedStatement psr2h = con.prepareStatement(sqle2hp2)){
                                psr2h.setString(1, "P2");
                                psr2h.setString(2, String.valueOf(idresp));
                                // The hash input follows the P2 insert order exactly, ending with
                                // the sale price formatted to two decimals, e.g. 10.5 becomes
                                // "10.50".
                                psr2h.setString(3, md5.MD5(Class_Variaveis_Vendas.CNPJ_SYS
                                        + r2
                                        + rsprod.getString("PRODUTO_CEST")
                                        + rsprod.getString("PRODUTO_NCM")
                                        + rsprod.getString("PRODUTO_DESCRICAO")
                                        + rsprod.getString("PRODUTO_UN_SIGLA")
                                        + "T"
                                        + rsprod.getString("PRODUTO_TIPO_PRODUCAO")
                                        + sit_t
                                        + al_valor
                                        + String.format("%.02f", rsprod.getDouble("PRODUTO_VAL_VENDA"))));
                                // Same day-only truncation as the E2 hash, so every hash row
                                // written in one run carries the same date unless the run crosses
                                // midnight.
                                psr2h.setDate(4, new Date(frmd.parse(frmd.format(new java.util.Date())).getTime()));
                                psr2h.execute();
                            }
                        }
                    }
                }
                //INSERE OS DADOS DA TABELA R01
                String sql_r01 = "select * from CONFIGURACOES where CONFIG_MELLETRO='S'";
                // The configuration rows are read before the old R01 hashes are removed, and both
                // steps run inside the same open transaction.
                try(PreparedStatement pstr01 = con.prepareStatement(sql_r01, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)){
                    try(ResultSet rsr01 = pstr01.executeQuery()){
                        //LIMPAR HASH
                        try(PreparedStatement pstdellhash = con.prepareStatement("delete from REGISTER_HASH where REGISTER_HASH_TABLE='R01'")){
                            // R01 hashes are deleted as a group and rewritten below, so every run
                            // leaves only the hashes of the configuration rows selected now.
                            pstdellhash.executeUpdate();
                        }
                        
                        // One R01 hash is written per configuration row flagged 'S'; if none is
                        // flagged, the R01 hashes are simply left empty.
                        while(rsr01.next()){
                            String sqlr01h = "insert into REGISTER_HASH("
                                    + "REGISTER_HASH_TABLE,"
                                    + "REGISTER_HASH_COLS,"
                                    + "REGISTER_HASH_MD5,"
                                    + "REGISTER_HASH_DATE"
                                    + ") values(?,?,?,?)";
                            try(PreparedStatement psr01h = con.prepareStatement(sqlr01h)){
                                psr01h.setString(1, "R01");
                                // R01 hashes have no single row id, so the column reference is
                                // stored as an empty string.
                                psr01h.setString(2, "");
                                // The hash mixes configuration columns with the shared CNPJ and
                                // state registration fields, and the software timestamp is
                                // formatted with both date and time, so changing any of these
                                // values gives a different hash.
                                psr01h.setString(3, md5.MD5(rsr01.getString("CONFIG_MELLETRO_NUM_SERIE")
                                    + rsr01.getString("CONFIG_MELLETRO_TIPO")
                                    + rsr01.getString("CONFIG_MELLETRO_MARCA")
                                    + rsr01.getString("CONFIG_MELLETRO_MODELO")
                                    + rsr01.getString("CONFIG_MELLETRO_VER_SOFT")
                                    + frm.format(rsr01.getTimestamp("CONFIG_MELLETRO_DT_SOFT"))
                                    + rsr01.getString("CONFIG_MELLETRO_NUM_USER")
                                    + Class_Variaveis_Vendas.CNPJ_SYS
                                    + Class_Variaveis_Vendas.IE_SYS
                                    + rsr01.getString("CONFIG_MELLETRO_ID_CNPJ")
                                    + rsr01.getString("CONFIG_MELLETRO_ID_IE")
                                    + rsr01.getString("CONFIG_MELLETRO_ID_IM")
                                    + rsr01.getString("CONFIG_MELLETRO_ID_RAZAO")
                                    + rsr01.getString("CONFIG_MELLETRO_ID_NOME_SYS")
                                    + rsr01.getString("CONFIG_MELLETRO_ID_VERSAO")));
                                psr01h.setDate(4, new Date(frmd.parse(frmd.format(new java.util.Date())).getTime()));
                                psr01h.execute();
                            }
                        }
                    }
                }
                // Committing here makes every deletion, generator reset and insert done since
                // auto-commit was turned off visible together.
                con.commit();
            }
        } catch (SQLException | ParseException ex) {
            // Any failure stops the routine at the failing step. The connection closes without the
            // commit, which rolls back the clearing and rebuilding; the base document row stays.
            ex.printStackTrace();
            // The error is logged under module "VENDAS" and this class name, and its message is
            // passed to IbrOptionpane.Show as well.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ROTINA_ATUALIZA_ESTOQUE", ex.getMessage());
            IbrOptionpane.Show(null, ex.getMessage());
        }
    }
}
