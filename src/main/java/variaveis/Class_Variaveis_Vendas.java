/*
 * Holds the sales module's settings and session state as public static fields that any part of the
 * program can read and write, and fills some of them from the database. CONFIG_ECF loads the
 * MELLETRO settings for the configuration row matching SYSTEM_ID, so SYSTEM_ID must be assigned
 * before it runs. INFO_EMPRESA loads the company's registration numbers as digits only.
 * UPDATE_ESTOQUE reports, at most once, that today has no base document yet. Each method opens its
 * own connection through Class_Conexao_Vendas and closes it with try-with-resources, and many
 * settings are text flags holding "S" or "N" whose defaults below apply until overwritten.
 */
package variaveis;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * Has no instance state: every member is static, so each value is shared by all callers in the
 * JVM, and only UPDATE_ESTOQUE holds a lock while it works.
 */
public class Class_Variaveis_Vendas {
    
    /**
     * Starts at 1 rather than null, so code that reads it before anything assigns it gets id 1
     * instead of a null to unbox.
     */
    public static Integer USER_ID = 1;
    public static String USER_NAME = "";
    public static String VERSAO_SYS = "";
    public static String DATA_VERSAO = "";
    /**
     * CONFIG_ECF binds this value to CONFIG_MAC to pick its row. It stays null until assigned, and
     * that method prints it before querying.
     */
    public static String SYSTEM_ID = null;
    /**
     * These four are overwritten by INFO_EMPRESA when INF_EMPRESA has a row. The first three then
     * hold digits only, and IE_SYS and IM_SYS become "0" when nothing is left after stripping.
     */
    public static String CNPJ_SYS = "";
    public static String IE_SYS = "";
    public static String IM_SYS = "";
    public static String RAZAO_SYS = "";
    public static Integer VENDAS_LOCAL_ESTOQUE = 0;
    public static String ALTERA_QUANTIDADE = "N";
    public static String ALTERA_VALOR_VENDA = "N";
    public static String IMPRIME_DIRETO_VENDA = "N";
    public static String SELECIONA_LOTE_VENDA = "N";
    public static String LANCAR_FINANCEIRO = "S";
    public static Integer NUM_BAR_PRODUTO_PESADO = 6;
    public static String REMOVER_COMANDA_BISTRO = "N";
    public static String BUSCA_DIRETA_COMANDA_BISTRO = "N";
    public static Double ACRESCIMO_PRODUTO = 0.;
    public static String SOLICITA_COMPROVANTE = "S";
    public static String ESTOQUE_NEGATIVO = "N";
    public static String PADRAO_PDF = "N";
    
    public static String ECF_USAR = "N";
    public static String ECF_HOST = "";
    public static Integer ECF_PORT = 0;
    public static String ECF_DATABASE = "";
    public static boolean CONN_MELLETRO = false;
    public static String MODELO_CHECKOUT = "Não Possui";

    //Config Item Venda
    public static String QNT_PERMISSAO = "N";
    public static String CANC_VEND_TERMINAL = "N";
    public static String ALL_PROD_VENDA = "S";
    public static boolean CON_ACES_VENDAS_VIEW;

    //Config Venda Devolução
    public static boolean type_devolucao = false;

    //Forma de Pagmento Mobile
    public static Integer FORMA_PGTO_MOBILE = null;
    
    //Informações SMTP
    public static String MAIL_SERVER = null;
    public static Integer MAIL_PORT = null;
    public static String MAIL_USER = null;
    public static String MAIL_PASS = null;
    public static boolean MAIL_SSL = false;
    public static boolean MAIL_TLS = false;
    
    //Firebird
    public static String FB_HOST = null;
    public static String FB_LOCAL = null;
    public static Integer FB_PORTA = null;
    public static String FB_RELATORIOS = null;
    public static String CAMINHO_SERVIDOR = "";
    
    //Carrega configurações
    public static String EMITE_NFCE = "N";
    public static String SOLICITA_CPF_NFCE = "N";
    public static String LCTO_PLANO_CONTAS = "N";
    public static String IMPRIME_COMPROVANTE_VENDA = "S";
    public static String INFORMA_DADOS_ADC_PRODUTO_VENDA = "N";
    public static String INFORMAR_VENDEDOR_VENDA = "N";
    public static String VENDA_ESTOQUE_ZERO = "S";
    public static String FORMA_PAG_EXIGE_CLIENTE = null;
    public static boolean PERMITE_DESABILITAR = false;
    public static boolean DESABILITAR = false;
    public static boolean EXIBE_VENDAS_NAO_FISCAIS = true;
    public static String MODO_CDV = "N";
    
    //Variaveis do Sistem de Véndas
    public static JButton btn_lcto_plano_contas = null;
    public static Double valor_lcto_plano_contas = null;
    public static JButton btn_vendas_plano_contas = null;
    public static JButton btn_nfe_venda;
    public static JButton btn_nfe_velnoto;
    public static JButton btn_nfe_devolucao_venda;    
    public static JButton btn_nfce_venda;
    public static JButton btn_cancelar_nfce_venda;
    public static JButton btn_lancar_financeiro = null;
    public static JButton btn_cadastrar_cliente_vendas = null;
    public static JButton btn_cadastrar_produto_vendas = null;
    public static JButton btn_finaliza_venda_orcamento = null;
    public static JButton btn_finaliza_venda_pedido = null;
    public static JButton btn_finaliza_venda_pedido_eletronico = null;
    public static JButton btn_finaliza_venda_pedido_mobile = null;
    public static JButton btn_vendas_realizadas = null;
    public static JButton btn_menu_fiscal;    
    public static JButton btn_close;
    public static Integer venda_id = null;
    public static Integer baixa_id = null;
    public static boolean IMPRIMIR = true;
    public static boolean NFCE = false;
    public static boolean NFE = false;
    public static boolean CON_ACES_VENDAS_CANCELAR = true;
    public static boolean CON_ACES_VENDAS_EDITAR = true;
    public static boolean CON_ACES_VENDAS_SOLICITA_PASS_PRAZO = true;
    public static boolean CON_ACES_VENDAS_CANCELAR_PROD = true;
    public static Double CON_ACES_VENDAS_MAX_DESCONTO = 100.;
    public static boolean CON_ACES_VELNOTO_CANCELAR = false;
    public static boolean CON_ACES_VENDAS_DEVOLUCAO = true;
    
    //Variaveis de configuração do PAF-ECF
    public static String MELLETRO_MD5_IMPRESSO_CUPOM = "";
    public static String MELLETRO_MD5_EXE = "";
    public static String MELLETRO_MD5_ARQUIVOS = "";
    public static String MELLETRO_LAUDO = "";
    public static String MELLETRO_DATA_LAUDO = "";
    public static String MELLETRO_CNPJ = "";
    public static String MELLETRO_IE = "";
    public static String MELLETRO_IM = "";
    public static String MELLETRO_RAZAO = "";
    public static String MELLETRO_ENDERECO = "";
    public static String MELLETRO_TELEFONE = "";
    public static String MELLETRO_CONTATO = "";
    public static String MELLETRO_NOME_COMERCIAL = "";
    public static String MELLETRO_VERSAO = "";
    public static String MELLETRO_PATCH = "";
    public static String MELLETRO_ARQUIVOS = "";
    public static String MELLETRO = "N";
    public static String MELLETRO_MARCA = "";
    public static String MELLETRO_MODELO = "";
    public static String MELLETRO_GAVETA = "N";
    public static String MELLETRO_PORTA = "";
    public static String MELLETRO_NUM_SERIE = "";
    public static String MELLETRO_CHAVE_PUBLICA = "";
    public static String MELLETRO_CHAVE_PRIVADA = "";
    public static String MELLETRO_EXPOENTE_PUBLICO = "";
    public static String MELLETRO_CODIGO_NACIONAL = "";
    public static String MELLETRO_TIPO = "";
    public static Timestamp MELLETRO_DT_SOFT = null;
    public static String MELLETRO_VERSAO_SOFT = "";
    public static String MELLETRO_NUMERO_USER = "";
    public static String PAF_NUM_CREDENCIAMENTO = "";
    // Set once no base document exists for the current day
    private static boolean UPDATE_ESTOQUE = false;
    
    /**
     * Copies the CONFIGURACOES row whose CONFIG_MAC equals SYSTEM_ID into the MELLETRO fields and
     * PAF_NUM_CREDENCIAMENTO. Call it again after SYSTEM_ID changes, since nothing here reloads on
     * its own.
     */
    public static void CONFIG_ECF() {
        try {
            // Clears the identification fields first, so that when no row matches they end up
            // empty instead of keeping values from an earlier call. MELLETRO, the drawer, port,
            // keys, brand, model and serial fields are not cleared here and keep their previous
            // values in that case.
            MELLETRO_MD5_EXE = "";
            MELLETRO_MD5_ARQUIVOS = "";
            MELLETRO_LAUDO = "";
            MELLETRO_DATA_LAUDO = "";
            MELLETRO_CNPJ = "";
            MELLETRO_IE = "";
            MELLETRO_IM = "";
            MELLETRO_RAZAO = "";
            MELLETRO_ENDERECO = "";
            MELLETRO_TELEFONE = "";
            MELLETRO_CONTATO = "";
            MELLETRO_NOME_COMERCIAL = "";
            MELLETRO_VERSAO = "";
            MELLETRO_PATCH = "";
            MELLETRO_ARQUIVOS = "";
            MELLETRO_DT_SOFT = null;
            MELLETRO_VERSAO_SOFT = "";
            MELLETRO_NUMERO_USER = "";
            
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            
            System.out.println("System id " + SYSTEM_ID);

            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select * from CONFIGURACOES where CONFIG_MAC=?")) {
                    Pstmt.setString(1, SYSTEM_ID);
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        // Only the first row returned is read. Any further rows with the same
                        // CONFIG_MAC are ignored, in whatever order the database returns them.
                        if(rs.next()) {
                            System.out.println("1");
                            MELLETRO = rs.getString("CONFIG_MELLETRO");
                            MELLETRO_GAVETA = rs.getString("CONFIG_MELLETRO_GAVETA");
                            MELLETRO_PORTA = rs.getString("CONFIG_MELLETRO_PORT");
                            MELLETRO_CHAVE_PUBLICA = rs.getString("CONFIG_MELLETRO_CHAVE_PUBLICA");
                            MELLETRO_CHAVE_PRIVADA = rs.getString("CONFIG_MELLETRO_CHAVE_PRIVADA");
                            MELLETRO_EXPOENTE_PUBLICO = rs.getString("CONFIG_MELLETRO_EXP_PUBLIC");
                            MELLETRO_CODIGO_NACIONAL = rs.getString("CONFIG_MELLETRO_COD_NACIONAL");
                            MELLETRO_TIPO = rs.getString("CONFIG_MELLETRO_TIPO");
                            PAF_NUM_CREDENCIAMENTO = rs.getString("CONFIG_PAF_NUM_CREDENCIAMENTO");
                            MELLETRO_LAUDO = rs.getString("CONFIG_MELLETRO_ID_LAUDO");
                            // Expects CONFIG_MELLETRO_DT_LAUDO to hold a date. It is stored as text
                            // in day/month/year form with slashes.
                            MELLETRO_DATA_LAUDO = df.format(rs.getDate("CONFIG_MELLETRO_DT_LAUDO"));
                            MELLETRO_CNPJ = rs.getString("CONFIG_MELLETRO_ID_CNPJ");
                            MELLETRO_IE = rs.getString("CONFIG_MELLETRO_ID_IE");
                            MELLETRO_IM = rs.getString("CONFIG_MELLETRO_ID_IM");
                            MELLETRO_RAZAO = rs.getString("CONFIG_MELLETRO_ID_RAZAO");
                            MELLETRO_ENDERECO = rs.getString("CONFIG_MELLETRO_ID_ENDERECO");
                            MELLETRO_TELEFONE = rs.getString("CONFIG_MELLETRO_ID_TELEFONE");
                            MELLETRO_CONTATO = rs.getString("CONFIG_MELLETRO_ID_CONTATO");
                            MELLETRO_NOME_COMERCIAL = rs.getString("CONFIG_MELLETRO_ID_NOME_SYS");
                            MELLETRO_VERSAO = rs.getString("CONFIG_MELLETRO_ID_VERSAO");
                            MELLETRO_PATCH = rs.getString("CONFIG_MELLETRO_ID_PATH");
                            // Gets a fixed value rather than one read from the row, and only when
                            // a row matches. Otherwise it stays empty from the reset above.
                            MELLETRO_MD5_EXE = "a1279728ee21d4517e8021100cdde24d";
                            // Takes the column's whole value here. If that value contains a comma,
                            // the block further down replaces it with a rebuilt list.
                            MELLETRO_NUM_SERIE = rs.getString("CONFIG_MELLETRO_NUM_SERIE");
                            MELLETRO_DT_SOFT = rs.getTimestamp("CONFIG_MELLETRO_DT_SOFT");
                            MELLETRO_VERSAO_SOFT = rs.getString("CONFIG_MELLETRO_VER_SOFT");
                            MELLETRO_NUMERO_USER = rs.getString("CONFIG_MELLETRO_NUM_USER");
                            
                            System.out.println("2");
                            // A null brand column keeps the brand from the previous load, because
                            // this field is not cleared at the start of the method.
                            if(rs.getString("CONFIG_MELLETRO_MARCA") != null) {
                                MELLETRO_MARCA = rs.getString("CONFIG_MELLETRO_MARCA");
                            }
                            
                            System.out.println("3");
                            // Same rule as the brand: a null model column leaves the earlier model
                            // in place.
                            if(rs.getString("CONFIG_MELLETRO_MODELO") != null) {
                                MELLETRO_MODELO = rs.getString("CONFIG_MELLETRO_MODELO");
                            }
                            
                            System.out.println("4");
                            // Only a non-null value with at least one comma is rebuilt, and the
                            // column is read again on each test instead of reusing the value
                            // stored above.
                            if(rs.getString("CONFIG_MELLETRO_NUM_SERIE") != null && rs.getString("CONFIG_MELLETRO_NUM_SERIE").contains(",")) {
                                System.out.println("5");
                                String[] sn = rs.getString("CONFIG_MELLETRO_NUM_SERIE").split(",");
                                System.out.println("sn " + sn);
                                // The list is built from the serials alone, not added to the
                                // column's whole value read above
                                MELLETRO_NUM_SERIE = "";

                                // Pieces are rejoined with commas, but blank pieces before the
                                // first non-blank one are dropped, and split already drops
                                // trailing empties. For example ",X,Y," splits to "", "X" and "Y"
                                // and becomes "X,Y". Pieces are not trimmed, so "X, Y" stays "X,
                                // Y", and an inner empty piece survives: "X,,Y" stays "X,,Y".
                                for(String value : sn) {
                                    System.out.println("MELLETRO_NUM_SERIE.trim() " + MELLETRO_NUM_SERIE.trim());
                                    if(MELLETRO_NUM_SERIE.trim().isEmpty()) {
                                        MELLETRO_NUM_SERIE = value;
                                    } else {
                                        MELLETRO_NUM_SERIE = MELLETRO_NUM_SERIE + "," + value;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // The exception is printed and shown. Fields assigned before the failure keep their
            // new values, and the rest stay as reset.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString());
        }
    }
    
    /**
     * Returns true at most once per JVM. The first call that finds no base document for today's
     * date sets the static flag, and every later call returns false without querying. While a
     * document exists, each call queries again and returns false. Synchronized: each sold item asks
     * from its own thread.
     */
    public static synchronized boolean UPDATE_ESTOQUE() {
        // Stays false when a base document exists, when the query fails and on every call after
        // the flag is set. Only the branch below turns it true.
        boolean info = false;
        try {
            if(!UPDATE_ESTOQUE) {
                // Day first, joined by dots, to form the text literal compared with the date cast
                // of MELLETRO_DOC_BASE_DATA. The JVM's clock and default time zone decide which
                // day that is.
                SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                String date = df.format(new Date());
                try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                    try (PreparedStatement Pstmt = conn.prepareStatement("select MELLETRO_DOC_BASE_ID from MELLETRO_DOCUMENTO_BASE where cast(MELLETRO_DOC_BASE_DATA as date)='" + date + "'")) {
                        try (ResultSet rs = Pstmt.executeQuery()) {
                            // Only an empty result counts. The returned id itself is never read,
                            // so any number of rows for today gives the same false.
                            if (!rs.next()) {
                                info = true;
                                // Setting the flag here makes every later call skip the query and
                                // return false, even if the day changes while the program runs.
                                UPDATE_ESTOQUE = true;
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // The flag stays unset and false is returned, so the next call queries again. The
            // dialog is shown while the class lock is still held.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString());
        }
        return info;
    }
    
    /**
     * Loads the company's registration numbers and name from INF_EMPRESA. Unlike the other two
     * methods, it shows no dialog on failure and only prints the error.
     */
    public static void INFO_EMPRESA() {
        try {
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select EMPRESA_CNPJ, EMPRESA_IE, EMPRESA_IM, EMPRESA_RAZAO from INF_EMPRESA")) {
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        // Only the first row of INF_EMPRESA is read. With no rows, the four fields
                        // keep their earlier values, such as the empty defaults.
                        if (rs.next()) {
                            // Removes every non-digit, so a punctuated value such as "12.345/6-7"
                            // is stored as "1234567".
                            CNPJ_SYS = rs.getString(1).replaceAll("[^0-9]", "");
                            IE_SYS = rs.getString(2).replaceAll("[^0-9]", "");
                            IM_SYS = rs.getString(3).replaceAll("[^0-9]", "");
                            // The name is kept exactly as read, without stripping.
                            RAZAO_SYS = rs.getString(4);
                            
                            // A value with no digits, such as "ISENTO", strips to "" and is stored
                            // as "0". Every value left after stripping holds digits only, so any
                            // non-empty value is kept as it is.
                            if(IE_SYS.trim().isEmpty()) {
                                IE_SYS = "0";
                            }
                            if(IM_SYS.trim().isEmpty()) {
                                IM_SYS = "0";
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // Fields assigned before the error keep their new values, and the rest keep their old
            // ones.
            ex.printStackTrace();
        }
    }
    
}
