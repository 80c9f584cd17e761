/*
 * Finishes a sale. Salvar_Venda reads the Interface_Vendas fields and item table and inserts the
 * VENDAS header. With the returned VENDA_ID it runs Salvar_Produtos, Salvar_Formas_Pagamento and
 * PC_Automatico in that order, and treats the sale as done only if all three succeed. The helpers
 * run their SQL on the static conn that Salvar_Venda opens and closes, so they only work inside
 * it. After a success it settles linked orders, budgets, vouchers and hotel consumption, updates
 * loyalty points through BelteVik and sets Class_Variaveis_Vendas flags that choose NFC-e, NF-e or
 * plain printing. Follow-up work is started by doClick on buttons kept in Class_Variaveis_Vendas,
 * with venda_id set beforehand.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;
import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_NFCE_XML;
import variaveis.Class_Variaveis_Vendas;

public class Class_Finaliza_Venda {

    /**
     * Sale connection, opened by Salvar_Venda and closed in its finally block. Salvar_Produtos,
     * Salvar_Formas_Pagamento and Vende_Item_Pai_Sucata depend on it being open, so calling them
     * outside Salvar_Venda would use a closed or null connection.
     */
    public static Connection conn;
    /**
     * Tax and product totals shared across calls. Salvar_Venda sets all four to zero both before
     * and after a sale, so no amount carries over to the next one.
     */
    private static Double tributos_federais = 0d;
    private static Double tributos_estaduais = 0d;
    private static Double tributos_municipais = 0d;
    private static Double valor_produtos = 0d;
    
    // Finaliza a venda inserindo-a no banco de dados
    public static boolean Salvar_Venda(boolean nfce, boolean nfe, Integer vendedor, Double comissao, boolean tef, String cdc ) {
                
        // True only when the header insert returned an id and products, payments and account
        // postings all saved. It is the return value and gates every follow-up step below.
        boolean info = false;
        // Stays 0 when the insert returns no row or fails, and that 0 is still written to
        // Class_Variaveis_Vendas.venda_id at the end.
        Integer ID = 0;
        
        try{
            
            tributos_federais = 0d;
            tributos_estaduais = 0d;
            tributos_municipais = 0d;
            valor_produtos = 0d;
            Double DESCONTO = 0d;
            Double ACRESCIMO = 0d;

            // Every cell in columns 6 and 7 must parse as a number once its comma becomes a dot. A
            // bad cell throws NumberFormatException before the connection is opened, so nothing is
            // written.
            for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                DESCONTO = DESCONTO + Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 6)).replace(",", "."));
                ACRESCIMO = ACRESCIMO + Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", "."));
            }

            // Opens the shared conn field that the helper methods below also use.
            conn = Class_Conexao_Vendas.GetConnection();
            // a conexão da venda é fechada também quando a venda falha
            try {
            // The RETURNING clause makes executeQuery yield the new VENDA_ID as a one-row result,
            // and that id is handed to every child insert.
            try (PreparedStatement Pstmt = conn.prepareStatement("insert into VENDAS (VENDA_VENDEDOR_ID,VENDA_CLIENTE_ID,VENDA_LOCAL_ESTOQUE,VENDA_VALOR,VENDA_ACRESCIMO,VENDA_DESCONTO,"
                    + "VENDA_COMISSAO,VENDA_TERMINAL,VENDA_USER_ID,VENDA_ORCAMENTO_ID,VENDA_NFCE_CLIENTE_NOME, VENDA_NFCE_CLIENTE_CPF, VENDA_NFCE_CLIENTE_IE, "
                    + "VENDA_PEDIDO_ELETRO_ID,VENDA_PEDIDO_MOBILE_ID,VENDA_MELLETRO_COO) "
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) returning VENDA_ID")) {
                // Each optional reference is bound as SQL NULL when absent, not as 0.
                if (vendedor != null) {
                    Pstmt.setInt(1, vendedor);
                } else {
                    Pstmt.setNull(1, Types.INTEGER);
                }
                // An empty client field leaves VENDA_CLIENTE_ID null. The same blank check later
                // decides whether points are awarded and whether an NF-e can be flagged.
                if (!Interface_Vendas.txt_cliente_id.getText().trim().isEmpty()) {
                    Pstmt.setInt(2, Integer.parseInt(Interface_Vendas.txt_cliente_id.getText()));
                } else {
                    Pstmt.setNull(2, Types.INTEGER);
                }
                Pstmt.setInt(3, Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE);
                // Screen totals use a dot as thousands separator and a comma as decimal, so both
                // replaces are needed: "1.234,56" becomes "1234.56" and parses as 1234.56.
                Pstmt.setDouble(4, Double.parseDouble(Interface_Vendas.txt_total_venda.getText().replace(".", "").replace(",", ".")));
                Pstmt.setDouble(5, Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".", "").replace(",", ".")));
                Pstmt.setDouble(6, Double.parseDouble(Interface_Vendas.txt_total_descontos.getText().replace(".", "").replace(",", ".")));
                Pstmt.setDouble(7, comissao);
                Pstmt.setString(8, Class_Variaveis_Vendas.SYSTEM_ID);
                Pstmt.setInt(9, Class_Variaveis_Vendas.USER_ID);
                if (Interface_Vendas.ORCAMENTO_ID != null) {
                    Pstmt.setInt(10, Interface_Vendas.ORCAMENTO_ID);
                } else {
                    Pstmt.setNull(10, Types.INTEGER);
                }
                if (!Interface_Vendas.txt_cliente_nome.getText().trim().isEmpty()) {
                    Pstmt.setString(11, Interface_Vendas.txt_cliente_nome.getText().trim());
                } else {
                    Pstmt.setNull(11, Types.VARCHAR);
                }
                if (!Interface_Vendas.txt_cliente_cpf.getText().trim().isEmpty()) {
                    // Only the digits of the CPF are kept, so "111.222.333-44" is stored as
                    // "11122233344".
                    Pstmt.setString(12, Interface_Vendas.txt_cliente_cpf.getText().replaceAll("[^0-9]", ""));
                } else {
                    Pstmt.setNull(12, Types.VARCHAR);
                }
                if (!Interface_Vendas.txt_cliente_ie.getText().trim().isEmpty()) {
                    Pstmt.setString(13, Interface_Vendas.txt_cliente_ie.getText().trim());
                } else {
                    Pstmt.setNull(13, Types.VARCHAR);
                }
                
                if (Interface_Vendas.PEDIDO_ELETRONICO_ID != null) {
                    Pstmt.setInt(14, Interface_Vendas.PEDIDO_ELETRONICO_ID);
                } else {
                    Pstmt.setNull(14, Types.INTEGER);
                }
                
                if (Interface_Vendas.PEDIDO_MOBILE_ID != null) {
                    Pstmt.setInt(15, Interface_Vendas.PEDIDO_MOBILE_ID);
                } else {
                    Pstmt.setNull(15, Types.INTEGER);
                }
                
                // VENDA_MELLETRO_COO is always written as NULL by this insert.
                Pstmt.setNull(16, Types.VARCHAR);
                
                ResultSet rs = Pstmt.executeQuery();
                if (rs.next()) {

                    ID = rs.getInt(1);
                    
                    // The && chain short-circuits. Payments are saved only if all products saved,
                    // and account postings only if payments saved. Any false result leaves info
                    // false.
                    if (Salvar_Produtos(ID)
                            && Salvar_Formas_Pagamento(ID)
                            && PC_Automatico(ID)){
                        
                        // Points are computed only for an identified client, and the returned
                        // running total goes to Class_Variaveis_NFCE_XML.NUM_PONTOS. Without a
                        // client, NUM_PONTOS keeps whatever it held before.
                        if (!Interface_Vendas.txt_cliente_id.getText().trim().isEmpty()){
                            Class_Variaveis_NFCE_XML.NUM_PONTOS = BelteVik(Integer.parseInt(Interface_Vendas.txt_cliente_id.getText().trim()), Double.parseDouble(Interface_Vendas.txt_total_venda.getText().replace(".", "").replace(",", ".")));
                        }
                            info = true;
                            
                            // The change dialog is shown only when a positive change amount was
                            // recorded.
                            if (Class_Msg_Troco.TROCO > 0) {
                                Class_Msg_Troco.main();
                            }
                            
                            // TEF receipt printing uses its own connection and only prints the
                            // stack trace on any error, so a printing failure never turns a saved
                            // sale into a failed one.
                            if(tef){
                                try (Connection connTef = Class_Conexao_Vendas.GetConnection()) {

                                    Map map = new HashMap();
                                    map.put("TEXT", cdc);

                                    // The report gets the receipt text cdc as its TEXT parameter.
                                    // It is printed from page 0 through the last page with no
                                    // print dialog, because the last argument of printPages is
                                    // false.
                                    String arquivoJasper = Class_Variaveis_Vendas.FB_RELATORIOS + "/Vendas/Imprime_Comprovante_TEF.jasper";
                                    JasperPrint rel = JasperFillManager.fillReport(arquivoJasper, map, connTef);
                                    int finalPag = rel.getPages().size() - 1;
                                    JasperPrintManager.printPages(rel, 0, finalPag, false);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                            
                            // With NFC-e enabled, nfce wins over nfe, and nfe is honoured only
                            // when a client id is filled in. If neither applies, the sale is just
                            // printed. IMPRIMIR is set false only on the two fiscal branches.
                            if (Class_Variaveis_Vendas.EMITE_NFCE.equals("S")) {

                                Interface_Vendas.txt_produto_busca.grabFocus();
                                
                                if (nfce) {

                                    Class_Variaveis_Vendas.NFCE = true;
                                    Class_Variaveis_Vendas.IMPRIMIR = false;
                                    Class_Variaveis_Vendas.venda_id = ID;
                                }else if (nfe && !Interface_Vendas.txt_cliente_id.getText().trim().isEmpty()) {
                                    
                                    Class_Variaveis_Vendas.NFE = true;
                                    Class_Variaveis_Vendas.IMPRIMIR = false;
                                    Class_Variaveis_Vendas.venda_id = ID;
                                }else{
                                
                                    Class_Variaveis_Vendas.IMPRIMIR = true;
                                }
                                
                            }else{
                                
                                // Without NFC-e the sale is always printed, and an NF-e can still
                                // be flagged on top of printing when a client is set.
                                Class_Variaveis_Vendas.IMPRIMIR = true;
                                
                                if (nfe && !Interface_Vendas.txt_cliente_id.getText().trim().isEmpty()) {
                                    
                                    Class_Variaveis_Vendas.NFE = true;
                                    Class_Variaveis_Vendas.venda_id = ID;
                                }
                            }
                    }
                }
            }

            // Origin documents are settled only after a fully successful sale. Each status change
            // is followed by a doClick on the matching button kept in Class_Variaveis_Vendas.
            if (info) {
                // caso a venda tenha vindo de um orçamento
                if (Interface_Vendas.ORCAMENTO_ID != null) {

                    // The budget is set to Finalizado on the same sale connection.
                    try (PreparedStatement Pstmt = conn.prepareStatement("update ORCAMENTOS set ORCAMENTO_STATUS=? where ORCAMENTO_ID='" + Interface_Vendas.ORCAMENTO_ID + "'")) {
                        Pstmt.setString(1, "Finalizado");
                        Pstmt.executeUpdate();
                        Class_Variaveis_Vendas.btn_finaliza_venda_orcamento.doClick();
                    }
                }

                // A pizza order linked to the sale is likewise marked Finalizado.
                if (Interface_Vendas.PEDIDO_PIZZ_ID != null) {

                    try (PreparedStatement Pstmt = conn.prepareStatement("update PEDIDOS_PIZZARIA set PED_PIZZ_STATUS=? where PED_PIZZ_ID='" + Interface_Vendas.PEDIDO_PIZZ_ID + "'")) {
                        Pstmt.setString(1, "Finalizado");
                        Pstmt.executeUpdate();
                        Class_Variaveis_Vendas.btn_finaliza_venda_pedido.doClick();
                    }
                }

                if (Interface_Vendas.PEDIDO_ELETRONICO_ID != null) {

                    // An electronic order first gets a Faturado log row with the user and terminal
                    // id, then its own status changes to Faturado. Because of this order, the log
                    // row is already written if the status update throws.
                    try (PreparedStatement Pstmt = conn.prepareStatement("insert into PEDIDOS_ELETRONICOS_LOG(PED_ELETRO_ID,PED_ELETRO_LOG_USER,PED_ELETRO_LOG_MAC,PED_ELETRO_LOG_STATUS,PED_ELETRO_LOG_OBS)"
                            + " values(?,?,?,?,?)")) {
                        Pstmt.setInt(1, Interface_Vendas.PEDIDO_ELETRONICO_ID);
                        Pstmt.setInt(2, Class_Variaveis_Vendas.USER_ID);
                        Pstmt.setString(3, Class_Variaveis_Vendas.SYSTEM_ID);
                        Pstmt.setString(4, "Faturado");
                        Pstmt.setString(5, "");
                        Pstmt.execute();
                    }

                    try (PreparedStatement Pstmt = conn.prepareStatement("update PEDIDOS_ELETRONICOS set PED_ELETRO_STATUS=? where PED_ELETRO_ID='" + Interface_Vendas.PEDIDO_ELETRONICO_ID + "'")) {
                        Pstmt.setString(1, "Faturado");
                        Pstmt.executeUpdate();
                        Class_Variaveis_Vendas.btn_finaliza_venda_pedido_eletronico.doClick();
                    }
                }

                // Mobile orders follow the same two steps as electronic orders: a Faturado row in
                // ALLENOR_LOG, then ALLENOR status Faturado and a click on
                // btn_finaliza_venda_pedido_mobile.
                if (info && Interface_Vendas.PEDIDO_MOBILE_ID != null) {

                    try (PreparedStatement Pstmt = conn.prepareStatement("insert into ALLENOR_LOG(PEDIDO_MOBILE_ID,PED_MOBILE_LOG_USER,PED_MOBILE_LOG_MAC,PED_MOBILE_LOG_STATUS,PED_MOBILE_LOG_OBS)"
                            + " values(?,?,?,?,?)")) {
                        Pstmt.setInt(1, Interface_Vendas.PEDIDO_MOBILE_ID);
                        Pstmt.setInt(2, Class_Variaveis_Vendas.USER_ID);
                        Pstmt.setString(3, Class_Variaveis_Vendas.SYSTEM_ID);
                        Pstmt.setString(4, "Faturado");
                        Pstmt.setString(5, "");
                        Pstmt.execute();
                    }

                    try (PreparedStatement Pstmt = conn.prepareStatement("update ALLENOR set PEDIDO_MOBILE_STATUS=? where PEDIDO_MOBILE_ID='" + Interface_Vendas.PEDIDO_MOBILE_ID + "'")) {
                        Pstmt.setString(1, "Faturado");
                        Pstmt.executeUpdate();
                        Class_Variaveis_Vendas.btn_finaliza_venda_pedido_mobile.doClick();
                    }
                }
            }

            if (info && Interface_Vendas.CONDICIONAL_ID != null) {
                
                // A failed conditional conversion only shows a message. The sale stays saved and
                // the method still returns true.
                if (!Class_Converte_Condicional_Venda.Converter_Condicional(Interface_Vendas.CONDICIONAL_ID)) {
                    IbrOptionpane.Show(null, "Falha ao atualizar as informações da Condicional!");
                }
            }

            // Only when REMOVER_COMANDA_BISTRO is "S", each voucher in VOUCHER_BISTRO has its
            // order, partial payment and discount rows deleted, one voucher at a time.
            if (info && Class_Variaveis_Vendas.REMOVER_COMANDA_BISTRO.equals("S")) {
                for (String id_comandas : Interface_Vendas.VOUCHER_BISTRO) {
                    try (PreparedStatement Pstmt1 = conn.prepareStatement("delete from PEDIDOS_BISTRO where PED_BIST_VOUCHER=?")) {
                        Pstmt1.setString(1, id_comandas);
                        Pstmt1.execute();
                    }
                    try (PreparedStatement Pstmt2 = conn.prepareStatement("delete from PEDIDOS_BISTRO_PAG_PARCIAL where PED_BIST_PAG_VOUCHER=?")) {
                        Pstmt2.setString(1, id_comandas);
                        Pstmt2.execute();
                    }
                    try (PreparedStatement Pstmt3 = conn.prepareStatement("delete from PEDIDOS_BISTRO_DESCONTO where PED_BIST_DESC_VOUCHER=?")) {
                        Pstmt3.setString(1, id_comandas);
                        Pstmt3.execute();
                    }
                }
            }

            // atualiza o status dos consumos da hospedagem
            if (info && Interface_Vendas.HOSPEDAGEM_ID != null) {
                
                // Each consumption id gets its own connection from Class_Conexao. The local conn
                // declared inside shadows the static sale connection, which stays open for the
                // steps after this loop.
                for (String id_consumo : Interface_Vendas.SELL_ID_PROD) {
                     
                    // Formatting the current time and parsing it back with the same pattern drops
                    // the milliseconds, so 10:15:30.789 is stored as 10:15:30. A ParseException
                    // from this is one of the errors the outer catch handles.
                    SimpleDateFormat datetime = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                    Date DateTimeNow = new Date();
                    String DateTime = datetime.format(DateTimeNow);
                    
                    try (Connection conn = Class_Conexao.GetConnection()) { // chamada da conexão

                        try (PreparedStatement Pstmt1 = conn.prepareStatement("update HOTEIS_CONSUMO set HOTEL_CONSUMO_STATUS=?, HOTEL_CONSUMO_DATA=? where HOTEL_CONSUMO_ID=?")) {
                            Pstmt1.setInt(1, 1);
                            Pstmt1.setTimestamp(2,  new java.sql.Timestamp(datetime.parse(DateTime).getTime()));
                            Pstmt1.setString(3, id_consumo);
                            Pstmt1.executeUpdate();
                        }
                    }
                }
            }

            // zerando as variaveis 
            tributos_federais = 0d;
            tributos_estaduais = 0d;
            tributos_municipais = 0d;
            valor_produtos = 0d;

            // Runs whenever no exception was thrown, even when info is false, so a failed sale
            // still resets the screen state. An exception skips it and leaves the screen as it
            // was.
            Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
            } finally {
            conn.close();
            }
            
            // Runs after the connection is closed. venda_id ends as the new sale id, or 0 when no
            // header was inserted. The financial posting button is clicked only for a successful
            // sale.
            Class_Variaveis_Vendas.venda_id = ID;
            if (info) {
                Class_Variaveis_Vendas.btn_lancar_financeiro.doClick();
            }
            
            Interface_Vendas.txt_produto_busca.grabFocus();
        } catch (SQLException | NumberFormatException | ParseException e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FINALIZA_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Salvar_Venda error :" + e.getMessage());
        }
        return info;
    }

    // insere os produtos gerando os registros no banco de dados
    private static boolean Salvar_Produtos(Integer venda_id) {
        // Writes every row of Table_Venda and every row of Table_Devolucao for the given sale id.
        // It returns false on the first SQL or number error, and the rows after that one are not
        // written.
        boolean info = true;

        try {

            // comando para redistribuir os acrescimos se caso houver
            if (Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".", "").replace(",", ".")) > 0) {

                // Column 7 holds the addition already spread across items, so only the remainder
                // of the screen total still has to be distributed.
                Double acrescimo_concedido = 0d;
                for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                    acrescimo_concedido = acrescimo_concedido + Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", "."));
                }

                // Works out as remainder / (sale total - remainder) * 100, the percentage to add
                // to each unit price. Example: screen addition 10, already on items 4, sale total
                // 106 gives (10-4)/(10-4-106)*100*-1 = 6, so a 50.00 unit price becomes 53.00.
                Double acrescimo_conceder = (Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".", "").replace(",", ".")) - acrescimo_concedido)
                        / (Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".", "").replace(",", ".")) - acrescimo_concedido - Double.parseDouble(Interface_Vendas.txt_total_venda.getText().replace(".", "").replace(",", "."))) * 100D * -1D;

                if (acrescimo_conceder > 0) {
                    // Each unit price in column 16 rises by that percentage, column 7 grows by the
                    // extra per unit times quantity, and column 8 is recomputed. In the example,
                    // quantity 2 adds 6.00 to column 7 and sets the subtotal to 106.00. Column 7
                    // is written with a dot decimal, while columns 16 and 8 keep the locale output
                    // of String.format.
                    for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {

                        Double valor = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 16)).replace(",", ".")) + ((Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 16)).replace(",", ".")) * acrescimo_conceder) / 100D);
                        Double quantidade = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 4)).replace(",", "."));
                        Double acrescimo = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", ".")) + ((Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 16)).replace(",", ".")) * acrescimo_conceder) / 100D) * quantidade;
                        Double sub_total = valor * quantidade;

                        Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f", valor), i, 16);
                        Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f", sub_total), i, 8);
                        Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f", acrescimo).replace(",", "."), i, 7);
                    }
                }
            }

            // Item rows are inserted on the sale connection conn, while stock updates run on a
            // second connection, connVendas, from the same factory.
            try (PreparedStatement Pstmt = conn.prepareStatement("insert into VENDAS_PRODUTOS (VENDA_ID,VENDA_PRODUTO_ID,VENDA_PRODUTO_LOTE,VENDA_PROD_SN,"
                    + "VENDA_PROD_QNT,VENDA_PROD_VAL_UNI,VENDA_PROD_SUB_TOTAL,VENDA_PROD_DESCONTO,VENDA_PROD_ACRESCIMO,"
                    + "VENDA_PROD_INF_ADD,VENDA_PROD_VAL_UNI_S_DESC) "
                    + "values(?,?,?,?,?,?,?,?,?,?,?)")) {
                try (Connection connVendas = Class_Conexao_Vendas.GetConnection()) {
                    try (Statement stmt = connVendas.createStatement()) {

                        // Trigger PRODUTOS_UPT is turned off through an execute block on
                        // connVendas, before any stock update runs on that same connection.
                        stmt.execute("EXECUTE BLOCK AS BEGIN BEGIN EXECUTE STATEMENT('ALTER TRIGGER PRODUTOS_UPT INACTIVE'); END END;");

                        // o trigger volta a ficar ativo mesmo se um item falhar
                        try {
                        for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {

                            // Columns read here: 1 product id, 3 description, 4 quantity, 5 unit
                            // price without discount, 6 discount, 7 addition, 8 subtotal, 9 serial
                            // number, 10 lot, 11 extra info, 16 unit price. Columns 16 and 8 lose
                            // their thousands dots before the comma becomes a decimal point; the
                            // others only swap the comma.
                            String produto_id = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 1));
                            String descricao = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 3)).trim().toUpperCase();
                            String valor_unitario = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 16)).replace(".", "").replace(",", ".");
                            String quantidade = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 4)).replace(",", ".");
                            String sub_total = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 8)).replace(".", "").replace(",", ".");
                            String acrescimo = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", ".");
                            String desconto = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 6)).replace(",", ".");
                            String numero_serie = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 9));
                            String lote = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 10));
                            String inf_add = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 11));
                            String valor_unit_s_desc = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 5)).replace(",", ".");

                            // A DIVERSOS item with no extra info gets its description as extra
                            // info, so its VENDA_PROD_INF_ADD is never blank.
                            if (descricao.equals("DIVERSOS") && inf_add.trim().isEmpty()) {
                                inf_add = descricao;
                            }

                            Pstmt.setInt(1, venda_id);
                            Pstmt.setInt(2, Integer.parseInt(produto_id));
                            // A lot is bound only when its text contains a digit. That text must
                            // then be a plain integer, because the whole string is parsed;
                            // anything else throws NumberFormatException and ends the method with
                            // false.
                            if (!lote.replaceAll("[^0-9]", "").trim().isEmpty()) {
                                Pstmt.setInt(3, Integer.parseInt(lote));
                            } else {
                                Pstmt.setNull(3, Types.INTEGER);
                            }
                            Pstmt.setString(4, numero_serie);
                            Pstmt.setDouble(5, Double.parseDouble(quantidade));
                            Pstmt.setDouble(6, Double.parseDouble(valor_unitario));
                            Pstmt.setDouble(7, Double.parseDouble(sub_total));
                            Pstmt.setDouble(8, Double.parseDouble(desconto));
                            // em pedidos mobile o acrescimo do item e gravado como zero
                            if (Interface_Vendas.PEDIDO_MOBILE_ID != null) {
                                Pstmt.setDouble(9, 0d);
                            } else {
                                Pstmt.setDouble(9, Double.parseDouble(acrescimo));
                            }
                            Pstmt.setString(10, inf_add.trim());
                            Pstmt.setDouble(11, Double.parseDouble(valor_unit_s_desc));
                            Pstmt.execute();

                            // With ESTOQUE_NEGATIVO "N", stock is clamped at zero: stock 3 selling
                            // 5 becomes 0, while any other setting stores -2.
                            if (Class_Variaveis_Vendas.ESTOQUE_NEGATIVO.equals("N")) {
                                stmt.execute("update produtos set produto_estoque = case when (produto_estoque - " + quantidade + ") < 0 then 0"
                                        + " when (produto_estoque - " + quantidade + ") >= 0 then (produto_estoque - " + quantidade + ") end"
                                        + " where produto_id='" + produto_id + "'");
                            } else {
                                stmt.execute("update produtos set produto_estoque = (produto_estoque - " + quantidade + ") where produto_id='" + produto_id + "'");
                            }

                            // Lot stock is reduced by passing the quantity as a negative number.
                            if (!lote.replaceAll("[^0-9]", "").trim().isEmpty()) {
                                Class_Estoque_Reduz_Lote.Produto_Lote(Integer.parseInt(produto_id), Integer.parseInt(lote), -Double.parseDouble(quantidade));
                            }

                            // In MODO_CDV "S", each sold item may also zero its scrap group
                            // through Vende_Item_Pai_Sucata. Its boolean result is not checked
                            // here.
                            if (Class_Variaveis_Vendas.MODO_CDV.equals("S")) {
                                Vende_Item_Pai_Sucata(Integer.parseInt(produto_id));
                            }
                        }
                        } finally {
                        stmt.execute("EXECUTE BLOCK AS BEGIN BEGIN EXECUTE STATEMENT('ALTER TRIGGER PRODUTOS_UPT ACTIVE'); END END;");
                        }
                    }
                }
            }

            // Each returned item gets a VENDAS_PRODUTOS_DEVOLVIDOS row. Its generated id, or 0 if
            // none came back, is passed to Class_Devolucao_Repoe_Estoque together with the column
            // 5 value and the typed NFC-e number.
            if (Interface_Vendas.Table_Devolucao.getRowCount() > 0) {

                for (int i = 0; i < Interface_Vendas.Table_Devolucao.getRowCount(); i++) {

                    Integer id = 0;

                    String produto_id = String.valueOf(Interface_Vendas.Table_Devolucao.getValueAt(i, 1));
                    // Column 6 only has its comma swapped, unlike the column 5 value below, which
                    // also loses its thousands dots.
                    String sub_total = String.valueOf(Interface_Vendas.Table_Devolucao.getValueAt(i, 6)).replace(",", ".");

                    try (PreparedStatement Pstmt1 = conn.prepareStatement("insert into VENDAS_PRODUTOS_DEVOLVIDOS "
                            + "(VENDA_ID,VENDA_PRODUTO_DEV_ID,VENDA_PROD_DEV_VALOR) values(?,?,?) returning VENDA_PROD_DEV_ID")) {
                        Pstmt1.setInt(1, venda_id);
                        Pstmt1.setInt(2, Integer.parseInt(produto_id));
                        Pstmt1.setDouble(3, Double.parseDouble(sub_total));
                        ResultSet rs = Pstmt1.executeQuery();
                        if (rs.next()) {
                            id = rs.getInt(1);
                        }
                    }

                    Class_Devolucao_Repoe_Estoque.Produto_Local_Estoque(Integer.parseInt(produto_id), Double.parseDouble(String.valueOf(Interface_Vendas.Table_Devolucao.getValueAt(i, 5)).replace(".", "").replace(",", ".")), Interface_Confirmar_Venda.txt_nfce_devolucao.getText(), id);
                }

                // When an NFC-e number was typed, the original sale with that VENDA_NFCE_NUMERO is
                // looked up, and btn_nfe_devolucao_venda is clicked with venda_id pointing to it.
                // Salvar_Venda later overwrites venda_id with the new sale id, so that value only
                // holds during the click.
                if (!Interface_Confirmar_Venda.txt_nfce_devolucao.getText().trim().isEmpty()) {

                    try (PreparedStatement Pstmt1 = conn.prepareStatement("select VENDA_ID from VENDAS where VENDA_NFCE_NUMERO=?")) {
                        Pstmt1.setString(1, Interface_Confirmar_Venda.txt_nfce_devolucao.getText());
                        try (ResultSet rs = Pstmt1.executeQuery()) {
                            if (rs.next()) {
                                Class_Variaveis_Vendas.venda_id = rs.getInt(1);
                                Class_Variaveis_Vendas.btn_nfe_devolucao_venda.doClick();
                            }
                        }
                    }
                }
            }

        } catch (SQLException | NumberFormatException e) {
            // Any failure returns false, which stops the chain in Salvar_Venda before payments are
            // saved.
            info = false;
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FINALIZA_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Salvar_Produto error : " + e.getMessage());
        }
        return info;
    }

    // Insere as formas de pagamento referente a venda
    private static boolean Salvar_Formas_Pagamento(Integer venda_id) {
        // Reads three parallel lists from Class_Armazena_Formas_Pagamento at the same index
        // (payment form, amount, card flag), so they must hold the same number of entries. One
        // VENDAS_FORMAS_PAG row is written per entry; an empty list writes none and returns true.
        boolean info = true;

        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("insert into VENDAS_FORMAS_PAG (VENDA_ID,VENDA_FORMA_PAG,VENDA_F_PAG_VALOR,VENDA_F_PAG_CARD_FLAG)"
                    + " values(?,?,?,?)")) {
                // percorre as formas de pagamento armazenadas para a venda
                for (int i = 0; i < Class_Armazena_Formas_Pagamento.getListaFormaPagamento().size(); i++) {

                    // Entries are read through String.valueOf, so each may be any object whose
                    // text parses as an integer or as a dot-decimal number.
                    Integer forma_pagamento = Integer.parseInt(String.valueOf(Class_Armazena_Formas_Pagamento.getListaFormaPagamento().get(i)));
                    Double valor_pagamento = Double.parseDouble(String.valueOf(Class_Armazena_Formas_Pagamento.getListaValorPagamento().get(i)));
                    System.out.println("aqui");
                            
                    String Card_Flag = String.valueOf(Class_Armazena_Formas_Pagamento.getListaCard_Flag().get(i));
                    System.out.println("Card_Flag " + Card_Flag);

                    Pstmt.setInt(1, venda_id);
                    Pstmt.setInt(2, forma_pagamento);
                    Pstmt.setDouble(3, valor_pagamento);
                    Pstmt.setString(4, Card_Flag);
                    Pstmt.execute();
                }
            }
        } catch (SQLException | NumberFormatException e) {
            e.printStackTrace();
            // A failure returns false, so PC_Automatico is skipped and the sale is not marked
            // successful.
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FINALIZA_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Salvar_Formas_Pagamento error :" + e.getMessage());
        }
        return info;
    }

    // metodo para vender o item pai - caso abaixe a quantidade em estoque
    private static boolean Vende_Item_Pai_Sucata(Integer produto_id) {
        // Handles scrap groups in MODO_CDV. A product counts as the group's parent when its
        // PRODUTO_DESCRICAO equals its own PRODUTO_SUCATA_PAI, and selling it zeroes the stock of
        // every product in that group.
        boolean info = true;
        Integer sucata_id = null;
        String sucata_pai = null;

        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_DESCRICAO, PRODUTO_SUCATA_ID, PRODUTO_SUCATA_PAI from PRODUTOS where PRODUTO_ID='" + produto_id + "'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        // sucata_pai and sucata_id are set only for the parent product. Any other
                        // product leaves sucata_id null, and the method returns true without
                        // updates.
                        if (rs.getString(1).equals(rs.getString(3))) {
                            sucata_pai = rs.getString(1);
                            sucata_id = rs.getInt(2);
                        }
                    }
                }
            }
            if (sucata_id != null) {
                // Every group member with positive stock gets its PRODUTOS_LOCAL_ESTOQUE quantity
                // set to 0 and PRODUTO_SUCATA_VENDA_PAI set to the id of the parent product just
                // sold.
                try (PreparedStatement Pstmt1 = conn.prepareStatement("select PRODUTO_ID, PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_SUCATA_ID='" + sucata_id + "' and PRODUTO_SUCATA_PAI=? and PRODUTO_ESTOQUE > 0.000", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                    Pstmt1.setString(1, sucata_pai);
                    try (ResultSet rs = Pstmt1.executeQuery()) {
                        while (rs.next()) {
                            try (PreparedStatement Pstm = conn.prepareStatement("update PRODUTOS_LOCAL_ESTOQUE set PRODUTO_LOC_EST_QNT=? where PRODUTO_LOC_EST_PROD='" + rs.getInt(1) + "'")) {
                                Pstm.setDouble(1, 0d);
                                Pstm.executeUpdate();
                            }
                            try (PreparedStatement Pstm1 = conn.prepareStatement("update PRODUTOS set PRODUTO_SUCATA_VENDA_PAI=? where PRODUTO_ID='" + rs.getInt(1) + "'")) {
                                Pstm1.setInt(1, produto_id);
                                Pstm1.executeUpdate();
                            }
                        }
                    }
                }
                // Sets PRODUTO_ESTOQUE of the whole group, parent included, to 0. It must run
                // after the loop, because zeroing first would leave the positive-stock filter
                // above with no rows to mark.
                try (PreparedStatement Pstmt2 = conn.prepareStatement("update PRODUTOS set PRODUTO_ESTOQUE=? where PRODUTO_SUCATA_ID='" + sucata_id + "' and PRODUTO_SUCATA_PAI=?")) {
                    Pstmt2.setDouble(1, 0d);
                    Pstmt2.setString(2, sucata_pai);
                    Pstmt2.executeUpdate();
                }
            }
        } catch (SQLException | NumberFormatException e) {
            info = false;
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FINALIZA_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Class_Finaliza_Venda error : " + e.getMessage());
        }
        return info;
    }

    /**
     * For each stored payment form, checks PC_LANC_VENDAS for a mapping. On a match it sets
     * venda_id and clicks btn_vendas_plano_contas, so a sale paid with two mapped forms, or with
     * one form listed twice, triggers the click twice.
     */
    private static boolean PC_Automatico(Integer venda_id) {
        
        boolean info = true;

        Integer forma_pagamento = 0;

        for (int i = 0; i < Class_Armazena_Formas_Pagamento.getListaFormaPagamento().size(); i++) {
            forma_pagamento = Integer.parseInt(String.valueOf(Class_Armazena_Formas_Pagamento.getListaFormaPagamento().get(i)));

            // Each payment form uses its own connection from Class_Conexao. An error on one form
            // is logged and sets the result to false, and the loop still goes on to the next form.
            try (Connection conn1 = Class_Conexao.GetConnection()) {
                try (PreparedStatement Pstmt = conn1.prepareStatement("select * from PC_LANC_VENDAS where LANC_VEND_FORM_PAY='" + forma_pagamento + "'")) {
                    try (ResultSet rs = Pstmt.executeQuery()) {

                        if (rs.next()) {

                            Class_Variaveis_Vendas.venda_id = venda_id;
                            Class_Variaveis_Vendas.btn_vendas_plano_contas.doClick();
                        }
                    }
                }
            } catch (Exception e) {
                info = false;
                e.printStackTrace();
                Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FINALIZA_VENDA", e.getMessage());
            }
        }
        return info;
    }

    /**
     * Reads the first CONFIG_BELTEVIK row and, only when CONFIG_PONTOS_USE is "S", adds floor(sale
     * total / CONFIG_PONTOS_VALOR) points to the client's BELTEVIK row, creating the row if it is
     * missing. It returns the client's new total, or 0 when points are off, no config row exists
     * or a step fails.
     */
    private static Integer BelteVik(Integer id_cliente, Double valor_venda) {

        Integer pontos;
        Integer info = 0;

        try {

            try (Connection conn = Class_Conexao.GetConnection()) {

                try (PreparedStatement Pstmt = conn.prepareStatement("select * from CONFIG_BELTEVIK")) {

                    try (ResultSet rs = Pstmt.executeQuery()) {
                        if (rs.next()) {
                            if (rs.getString("CONFIG_PONTOS_USE").equals("S")) {

                                // Example: a 95.50 sale with CONFIG_PONTOS_VALOR 10 gives
                                // floor(9.55) = 9 points. A value of 0 yields Infinity, whose
                                // formatted text fails parseInt, and the outer catch then leaves
                                // the result at 0.
                                pontos = Integer.parseInt(String.format("%.0f", Math.floor(valor_venda / rs.getDouble("CONFIG_PONTOS_VALOR"))));

                                // busca os pontos atuais do cliente
                                try (Connection connp = Class_Conexao.GetConnection()) {

                                    try (PreparedStatement Pstmtp = connp.prepareStatement("select * from BELTEVIK where PROG_ID_CLIENTE='" + id_cliente + "'")) {
                                        try (ResultSet rsp = Pstmtp.executeQuery()) {
                                            // se o cliente ja possui registro de pontos
                                            if (rsp.next()) {

                                                // For an existing client, 40 old points plus 9 new
                                                // are written as 49, and 49 is returned. The read
                                                // and the write use separate connections, so the
                                                // total builds on the value read just before.
                                                Integer pontos_antigos = rsp.getInt("PROG_PONTOS");

                                                //update do Programa de Pontos
                                                try (Connection conu = Class_Conexao.GetConnection()) {
                                                    // An update or insert error is shown and logged, and
                                                    // the method then returns 0 because info was never
                                                    // set.
                                                    try (PreparedStatement Pstmttu = conu.prepareStatement("update BELTEVIK set PROG_ID_CLIENTE=?,PROG_PONTOS=? where PROG_ID_CLIENTE='" + id_cliente + "'")) {
                                                        Pstmttu.setInt(1, id_cliente);
                                                        Pstmttu.setInt(2, pontos_antigos + pontos);

                                                        Pstmttu.execute();
                                                        info = pontos_antigos + pontos;
                                                    }
                                                } catch (SQLException | NumberFormatException e) {
                                                    e.printStackTrace();
                                                    IbrOptionpane.Show(null, "BelteVik error : " + e.getMessage());
                                                    Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FINALIZA_VENDAS", e.getMessage());
                                                }

                                            } else {

                                                //insere um novo registro
                                                try (Connection coni = Class_Conexao.GetConnection()) {
                                                    // First points for this client: the new row holds
                                                    // just this sale's points, which are also the return
                                                    // value.
                                                    try (PreparedStatement Pstmtti = coni.prepareStatement("insert into BELTEVIK (PROG_ID_CLIENTE,PROG_PONTOS) values(?,?)")) {
                                                        Pstmtti.setInt(1, id_cliente);
                                                        Pstmtti.setInt(2, pontos);
                                                        Pstmtti.execute();
                                                        info = pontos;
                                                    }
                                                } catch (SQLException | NumberFormatException e) {
                                                    e.printStackTrace();
                                                    IbrOptionpane.Show(null, "BelteVik error : " + e.getMessage());
                                                    Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FINALIZA_VENDAS", e.getMessage());
                                                }
                                            }
                                        }   
                                    }
                                }
                                
                            }
                        }                             
                    }
                }                
            }            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }
}
