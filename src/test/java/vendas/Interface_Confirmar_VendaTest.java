/*
 * Drives the payment dialog Interface_Confirmar_Venda from the sales screen. Each test seeds its
 * own rows, scans items through Interface_VendasTest, queues a Consumer that fills and confirms
 * the dialog, presses F8, and reads back the stored sale, stock, receivables, receipts and
 * requests sent to external modules. Pagamentos types the payment lines and keeps the change label
 * in troco; Pagar adds the confirm click. Consumers are chained with andThen when a test acts in
 * several steps. limpar deletes the 95000-95099 ids and resets the sale and its print, seller and
 * NFC-e switches before every test, fechar disposes report viewers, and F8 returns only once no
 * modal dialog is left showing.
 */
package vendas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import apoio.Apoio;
import apoio.Dialogos;

import modulos_externos.Class_Modulos_Externos;

import net.sf.jasperreports.view.JasperViewer;

import principal.Interface_Principal;

import variaveis.Class_Variaveis_NFCE_XML;
import variaveis.Class_Variaveis_Vendas;

/**
 * O caixa lança os itens, tecla F8 e, na tela de pagamento, lança os pagamentos e confirma.
 * Produtos, clientes e demais ids 95000-95099 são desta classe. Formas de pagamento dos dados de
 * referência: 1 DINHEIRO, 2 CARTAO CREDITO, 4 A PRAZO.
 */
class Interface_Confirmar_VendaTest {

    /**
     * Change label text after the last payment line was added and before confirm, set by
     * Pagamentos. The value from an earlier test stays until the next call.
     */
    static String troco;

    @BeforeAll
    static void iniciar() throws Exception {
        Apoio.Iniciar();
        Class_Modulos_Externos.Criar_Botoes();
        SwingUtilities.invokeAndWait(() -> new Interface_Principal().setVisible(true));
        SwingUtilities.invokeAndWait(Interface_Principal::Abrir_Vendas);
    }

    @BeforeEach
    void limpar() {
        // Each dependent table is emptied before the table its ids point to. Item rows go before
        // products, receivables before customers, conditional lines before conditionals, and log
        // rows before their orders.
        for (String sql : new String[]{"delete from VENDAS_PRODUTOS where VENDA_PRODUTO_ID between 95000 and 95099", "delete from PRODUTOS where PRODUTO_ID between 95000 and 95099",
            "delete from CONTAS_RECEBER where CONTA_REC_CLIENTE_ID between 95000 and 95099", "delete from CLIENTES where CLIENTE_ID between 95000 and 95099",
            "delete from BELTEVIK where PROG_ID_CLIENTE between 95000 and 95099", "delete from CONFIG_BELTEVIK", "delete from VENDEDORES where VENDEDOR_ID between 95000 and 95099",
            "delete from FORMAS_PAGAMENTO where FORMA_PAG_ID between 95000 and 95099", "delete from CONDICIONAL_PRODUTOS where CONDI_ID between 95000 and 95099",
            "delete from CONDICIONAL where CONDI_ID between 95000 and 95099", "delete from ORCAMENTOS where ORCAMENTO_ID between 95000 and 95099",
            "delete from PEDIDOS_PIZZARIA where PED_PIZZ_ID between 95000 and 95099", "delete from PEDIDOS_ELETRONICOS_LOG where PED_ELETRO_ID between 95000 and 95099",
            "delete from PEDIDOS_ELETRONICOS where PED_ELETRO_ID between 95000 and 95099", "delete from ALLENOR_LOG where PEDIDO_MOBILE_ID between 95000 and 95099",
            "delete from ALLENOR where PEDIDO_MOBILE_ID between 95000 and 95099", "delete from HOTEIS_CONSUMO where HOTEL_CONSUMO_ID between 95000 and 95099"}) {
            Apoio.Executar(sql);
        }
        Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
        // Print, seller and NFC-e switches return to "N" (SOLICITA_COMPROVANTE to "S"), so each
        // test turns on only the ones it checks.
        Class_Variaveis_Vendas.IMPRIME_COMPROVANTE_VENDA = "N";
        Class_Variaveis_Vendas.SOLICITA_COMPROVANTE = "S";
        Class_Variaveis_Vendas.IMPRIME_DIRETO_VENDA = "N";
        Class_Variaveis_Vendas.PADRAO_PDF = "N";
        Class_Variaveis_Vendas.INFORMAR_VENDEDOR_VENDA = "N";
        Class_Variaveis_Vendas.EMITE_NFCE = "N";
        Class_Modulos_Externos.Criar_Botoes();
        // PEDIDOS collects the requests sent to external modules. It is emptied so assertions only
        // see the current sale's requests.
        Class_Modulos_Externos.PEDIDOS.clear();
        Dialogos.Responder();
    }

    @AfterEach
    void fechar() {
        // Receipt tests leave report viewers open. Disposing them keeps them out of the next
        // test's window scans.
        for (Window janela : Window.getWindows()) {
            if (janela instanceof JasperViewer) {
                janela.dispose();
            }
        }
    }

    static void Produto(int id, double valor, double estoque) {
        // Null barcode, code "C" + id and description "PRODUTO " + id. Stock is set afterwards, so
        // Produto(95001, 17.5, 10) gives C95001 with 10 in stock.
        Interface_VendasTest.Produto(id, "C" + id, null, "PRODUTO " + id, valor, 2);
        Apoio.Executar("update PRODUTOS set PRODUTO_ESTOQUE = ? where PRODUTO_ID = ?", estoque, id);
    }

    static void Cliente(int id, String nome, double limite) {
        // Marks the customer with credit-limit flag 'S' and the given limit value, and uses the
        // same document number for every customer.
        Apoio.Executar("insert into CLIENTES (CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_LIMITE_CRED, CLIENTE_VALOR_LIMITE) values (?, ?, '12345678909', 'S', ?)", id, nome, limite);
    }

    // O cliente escolhido na tela de vendas
    static void Escolher_Cliente(int id, String nome) {
        // Only fills the screen fields; nothing is looked up in the database.
        Interface_Vendas.txt_cliente_id.setText(String.valueOf(id));
        Interface_Vendas.txt_cliente_nome.setText(nome);
    }

    /** Na tela de pagamento: lança cada par (forma, valor em dígitos) com a bandeira dada. */
    static Consumer<JDialog> Pagamentos(String bandeira, Object... pares) {
        return dialogo -> {
            // pares alternates form id and value digits. For (1, "2000"), the item starting "1 - "
            // is selected and 20,00 is typed. If no item matches, the previous selection stays.
            for (int i = 0; i < pares.length; i += 2) {
                for (int j = 0; j < Interface_Confirmar_Venda.txt_forma_pagamento.getItemCount(); j++) {
                    if (Interface_Confirmar_Venda.txt_forma_pagamento.getItemAt(j).startsWith(pares[i] + " - ")) {
                        Interface_Confirmar_Venda.txt_forma_pagamento.setSelectedIndex(j);
                    }
                }
                // The brand is set on every line; Pagar passes "" for no brand.
                Interface_Confirmar_Venda.txt_bandeira.setSelectedItem(bandeira);
                Interface_Confirmar_Venda.txt_valor_pagamento.setText(String.valueOf(pares[i + 1]));
                Interface_Confirmar_Venda.btn_adicionar.doClick();
            }
            troco = Interface_Confirmar_Venda.label_troco.getText();
        };
    }

    static Consumer<JDialog> Pagar(Object... pares) {
        // Adds the confirm click after every line is in, with no card brand.
        return Pagamentos("", pares).andThen(dialogo -> Interface_Confirmar_Venda.btn_confirmar.doClick());
    }

    /** F8 na tela de vendas; espera as janelas que a venda abre se fecharem. */
    static void F8() throws Exception {
        Interface_VendasTest.Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F8);
        // Up to 50 rounds: an empty invokeAndWait flushes the event queue, then a 150 ms sleep,
        // then a window scan. The method returns as soon as no modal JDialog is showing. After
        // about 7,5 s it returns anyway without failing.
        for (int i = 0; i < 50; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(150);
            boolean aberta = false;
            for (Window janela : Window.getWindows()) {
                aberta |= janela instanceof JDialog && janela.isShowing() && ((JDialog) janela).isModal();
            }
            if (!aberta) {
                return;
            }
        }
    }

    static double Numero(String sql) {
        // Binds the id of the sale just recorded, so every query passed here needs exactly one ?
        // for it.
        return Apoio.Numero(sql, Class_Variaveis_Vendas.venda_id);
    }

    // conexões abertas com o banco, fora a desta consulta
    static double Conexoes() {
        // MON$SYSTEM_FLAG = 0 leaves out the database's own attachments. Tests compare the count
        // before and after a sale to see that no connection stayed open.
        return Apoio.Numero("select count(*) from MON$ATTACHMENTS where MON$ATTACHMENT_ID <> current_connection and MON$SYSTEM_FLAG = 0");
    }

    static double Trigger_Inativo() {
        // 0 while the product trigger is active, 1 while it is switched off.
        return Apoio.Numero("select RDB$TRIGGER_INACTIVE from RDB$TRIGGERS where RDB$TRIGGER_NAME = 'PRODUTOS_UPT'");
    }

    /** O PDF gravado traz cada trecho. */
    static void Pdf_Contem(String arquivo, String... trechos) throws Exception {
        // Reads only page 1. The whole page text is the failure message when a piece is missing.
        String texto = new PdfTextExtractor(new PdfReader(arquivo)).getTextFromPage(1);
        for (String trecho : trechos) {
            assertTrue(texto.contains(trecho), texto);
        }
    }

    @Test
    void vendaEmDinheiroComTroco() throws Exception {
        Produto(95001, 17.5, 10);
        Interface_VendasTest.Buscar("95001");

        // 17,50 paid with 20,00 leaves 2,50 change.
        Dialogos.Responder(Pagar(1, "2000"));
        F8();

        Integer venda = Class_Variaveis_Vendas.venda_id;
        assertEquals("2,50", troco);
        assertTrue(Dialogos.mensagens.contains("INFORMAÇÃO DO SISTEMA"));
        assertEquals(17.5, Numero("select VENDA_VALOR from VENDAS where VENDA_ID = ?"));
        assertEquals("PDV-01", Apoio.Valor("select VENDA_TERMINAL from VENDAS where VENDA_ID = ?", venda));
        assertEquals(17.5, Numero("select VENDA_PROD_VAL_UNI * VENDA_PROD_QNT from VENDAS_PRODUTOS where VENDA_ID = ? and VENDA_PRODUTO_ID = 95001"));
        assertEquals(17.5, Numero("select sum(VENDA_F_PAG_VALOR) from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 1"));
        // 10 in stock minus the one unit sold.
        assertEquals(9.0, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID = 95001"));
        assertEquals(0, Interface_Vendas.Table_Venda.getRowCount());
        assertEquals("0,00", Interface_Vendas.txt_total_venda.getText());
        // The request to the financial module carries both the sale id and the payment id. A cash
        // sale creates no receivable.
        assertTrue(Class_Modulos_Externos.PEDIDOS.contains("Lançar financeiro venda_id=" + venda + " baixa_id=" + Class_Variaveis_Vendas.baixa_id));
        assertEquals(0.0, Numero("select count(*) from CONTAS_RECEBER where CONTA_REC_VENDA_ID = ?"));
    }

    @Test
    void duasFormasSoDepoisDePagarOTotal() throws Exception {
        Produto(95002, 30.0, 10);
        Interface_VendasTest.Buscar("95002");

        // 10,00 em dinheiro não paga os 30,00: a tela recusa e segue aberta; com 20,00 no cartão, grava
        Dialogos.Responder(Pagamentos("", 1, "1000").andThen(d -> Interface_Confirmar_Venda.btn_confirmar.doClick()).andThen(Pagamentos("VISA", 2, "2000"))
                .andThen(d -> Interface_Confirmar_Venda.btn_confirmar.doClick()));
        F8();

        // The first 10,00 line stays in the dialog after the refusal, so both lines are stored and
        // together pay the 30,00.
        assertTrue(Dialogos.mensagens.contains("O valor pago é menor que o total da venda!"));
        assertEquals(10.0, Numero("select VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 1"));
        assertEquals(20.0, Numero("select VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 2 and VENDA_F_PAG_CARD_FLAG = 'VISA'"));
        assertEquals("", Apoio.Valor("select VENDA_F_PAG_CARD_FLAG from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 1", Class_Variaveis_Vendas.venda_id));
        // The list of card brands kept by Class_Armazena_Formas_Pagamento is empty once the sale
        // is stored.
        assertEquals(0, Class_Armazena_Formas_Pagamento.getListaCard_Flag().size());
    }

    @Test
    void prazoSoComClienteDentroDoLimite() throws Exception {
        Produto(95003, 50.0, 10);
        Cliente(95003, "JOSE DA SILVA", 100.0);
        Apoio.Executar("insert into CONTAS_RECEBER (CONTA_REC_CLIENTE_ID, CONTA_REC_VALOR, CONTA_REC_VENC) values (95003, 60, current_date)");
        Interface_VendasTest.Buscar("95003");

        // sem cliente a prazo é recusado
        Dialogos.Responder(Pagamentos("", 4, "5000").andThen(d -> Interface_Confirmar_Venda.btn_cancelar.doClick()));
        F8();
        assertTrue(Dialogos.mensagens.contains("Selecione um cliente para a venda a prazo!"));

        // 60,00 devidos + 50,00 passa o limite de 100,00; 60,00 + 30,00 não
        Escolher_Cliente(95003, "JOSE DA SILVA");
        // The 50,00 credit line is refused, the 30,00 one accepted, and 20,00 in cash completes
        // the 50,00 total.
        Dialogos.Responder(Pagar(4, "5000", 4, "3000", 1, "2000"));
        F8();

        assertTrue(Dialogos.mensagens.contains("O limite de crédito do cliente foi ultrapassado!"));
        assertEquals(95003, Numero("select VENDA_CLIENTE_ID from VENDAS where VENDA_ID = ?"));
        assertEquals(30.0, Numero("select sum(VENDA_F_PAG_VALOR) from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 4"));
        assertEquals(20.0, Numero("select sum(VENDA_F_PAG_VALOR) from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 1"));
    }

    @Test
    void vendedorComissaoENfce() throws Exception {
        Produto(95004, 40.0, 10);
        Apoio.Executar("insert into VENDEDORES (VENDEDOR_ID, VENDEDOR_NOME) values (95004, 'MARIA')");
        Class_Variaveis_Vendas.INFORMAR_VENDEDOR_VENDA = "S";
        Class_Variaveis_Vendas.EMITE_NFCE = "S";
        Interface_VendasTest.Buscar("95004");
        // Highest numeric NFC-e number stored so far. similar to '[0-9]+' skips non-digit values,
        // so the integer cast does not fail.
        int numero = (int) Apoio.Numero("select max(cast(VENDA_NFCE_NUMERO as integer)) from VENDAS where VENDA_NFCE_NUMERO similar to '[0-9]+'");

        // The cast gives the lambda its Consumer type so andThen can be called on it. The seller
        // and commission fields are filled before the payment lines; "150" has two implied
        // decimals, giving 1,50.
        Dialogos.Responder(((Consumer<JDialog>) d -> {
            Interface_Confirmar_Venda.txt_vendedor.setSelectedItem("95004 - MARIA");
            Interface_Confirmar_Venda.txt_comissao.setText("150");
        }).andThen(Pagar(1, "4000")));
        F8();

        assertEquals(95004, Numero("select VENDA_VENDEDOR_ID from VENDAS where VENDA_ID = ?"));
        assertEquals(1.5, Numero("select VENDA_COMISSAO from VENDAS where VENDA_ID = ?"));
        // NFC-e, a escolha padrão: o módulo fiscal dá à venda o número seguinte e a marca volta a false
        assertEquals(numero + 1, Numero("select cast(VENDA_NFCE_NUMERO as integer) from VENDAS where VENDA_ID = ?"));
        assertTrue(Dialogos.mensagens.contains("NFC-e nº " + (numero + 1) + " emitida para a venda nº " + Class_Variaveis_Vendas.venda_id + "."), Dialogos.mensagens.toString());
        assertEquals(false, Class_Variaveis_Vendas.NFCE);
    }

    @Test
    void acrescimoTotalRepartidoNosItens() throws Exception {
        Produto(95005, 20.0, 10);
        Produto(95006, 30.0, 10);
        Interface_VendasTest.Buscar("95005");
        Interface_VendasTest.Buscar("95006");
        // F9: acréscimo de 10,00 sobre os 50,00 da venda
        Dialogos.Responder(Dialogos.Digitar("10,00", "R$"));
        // 50,00 of items plus the 10,00 surcharge.
        Interface_VendasTest.Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F9);
        assertEquals("60,00", Interface_Vendas.txt_total_venda.getText());

        Dialogos.Responder(Pagar(1, "6000"));
        F8();

        assertEquals(60.0, Numero("select VENDA_VALOR from VENDAS where VENDA_ID = ?"));
        assertEquals(10.0, Numero("select VENDA_ACRESCIMO from VENDAS where VENDA_ID = ?"));
        // The surcharge is shared by value: 10 × 20/50 = 4 makes 24,00, and 10 × 30/50 = 6 makes
        // 36,00.
        assertEquals(24.0, Numero("select VENDA_PROD_VAL_UNI from VENDAS_PRODUTOS where VENDA_ID = ? and VENDA_PRODUTO_ID = 95005"));
        assertEquals(36.0, Numero("select VENDA_PROD_SUB_TOTAL from VENDAS_PRODUTOS where VENDA_ID = ? and VENDA_PRODUTO_ID = 95006"));
        assertEquals(6.0, Numero("select VENDA_PROD_ACRESCIMO from VENDAS_PRODUTOS where VENDA_ID = ? and VENDA_PRODUTO_ID = 95006"));
    }

    @Test
    void comprovanteMostradoEGravadoEmPdf() throws Exception {
        Produto(95007, 12.0, 10);
        Class_Variaveis_Vendas.IMPRIME_COMPROVANTE_VENDA = "S";
        // The old PDF is deleted first, so only a file written by this sale can pass the check.
        new File("pdfs/Imprime_Venda.pdf").delete();
        Interface_VendasTest.Buscar("95007");

        // Handlers answer the dialogs in the order they open: payment first, then two button
        // answers, the last one "Sim".
        Dialogos.Responder(Pagar(1, "1200"), Dialogos.Botao(null), Dialogos.Botao("Sim"));
        F8();

        assertTrue(Dialogos.mensagens.contains("Deseja imprimir o comprovante de venda?"));
        boolean visor = false;
        for (Window janela : Window.getWindows()) {
            // At least one report viewer must be showing the receipt.
            visor |= janela instanceof JasperViewer && janela.isShowing();
        }
        assertTrue(visor);
        Pdf_Contem("pdfs/Imprime_Venda.pdf", "MERCADO BOA COMPRA LTDA", "PRODUTO 95007", "DINHEIRO: 12,00");
    }

    @Test
    void comprovanteDaVendaAPrazo() throws Exception {
        Produto(95008, 80.0, 10);
        Cliente(95008, "ANA PRAZO", 1000.0);
        Class_Variaveis_Vendas.IMPRIME_COMPROVANTE_VENDA = "S";
        // No question is asked: the receipt goes straight to print and to PDF.
        Class_Variaveis_Vendas.SOLICITA_COMPROVANTE = "N";
        Class_Variaveis_Vendas.IMPRIME_DIRETO_VENDA = "S";
        Class_Variaveis_Vendas.PADRAO_PDF = "S";
        new File("pdfs/Imprime_Venda_Prazo.pdf").delete();
        Escolher_Cliente(95008, "ANA PRAZO");
        Interface_VendasTest.Buscar("95008");
        // Attachments are counted before the sale, so receipts that leave a connection open raise
        // the count.
        double conexoes = Conexoes();

        Dialogos.Responder(Pagar(4, "8000"));
        F8();

        // os dois comprovantes fecham as conexões com que foram preenchidos
        assertTrue(Conexoes() <= conexoes, "conexões abertas: " + Conexoes() + " antes: " + conexoes);

        // o módulo financeiro lançou a conta a receber da venda, que o comprovante traz
        assertEquals(80.0, Numero("select CONTA_REC_VALOR from CONTAS_RECEBER where CONTA_REC_VENDA_ID = ? and CONTA_REC_CLIENTE_ID = 95008"));
        // The credit-sale receipt shows a due date 30 days from today and the 80,00.
        Pdf_Contem("pdfs/Imprime_Venda_Prazo.pdf", "ANA PRAZO", LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), "80,00");
    }

    @Test
    void pontosDeFidelidade() throws Exception {
        Produto(95009, 55.0, 10);
        Cliente(95009, "CLIENTE FIEL", 1000.0);
        // The loyalty table gives one point per 10,00.
        Apoio.Executar("insert into CONFIG_BELTEVIK (CONFIG_PONTOS_USE, CONFIG_PONTOS_VALOR) values ('S', 10)");
        Escolher_Cliente(95009, "CLIENTE FIEL");
        Interface_VendasTest.Buscar("95009");

        Dialogos.Responder(Pagar(1, "5500"));
        F8();

        // um ponto a cada 10,00: 5 pontos, que o próximo comprovante imprime
        assertEquals(5.0, Apoio.Numero("select PROG_PONTOS from BELTEVIK where PROG_ID_CLIENTE = 95009"));
        // NUM_PONTOS stays at 5 after the sale and is reset to 0 here, so later receipts do not
        // print these points.
        assertEquals(5, Class_Variaveis_NFCE_XML.NUM_PONTOS);
        Class_Variaveis_NFCE_XML.NUM_PONTOS = 0;
    }

    @Test
    void cartaoPeloTefComComprovante() throws Exception {
        Produto(95010, 25.0, 10);
        // FORMA_PAG_TEF 'S' marks this form as card-terminal payment.
        Apoio.Executar("insert into FORMAS_PAGAMENTO (FORMA_PAG_ID, FORMA_PAG_DESC, FORMA_PAG_TEF) values (95010, 'CARTAO TEF', 'S')");
        Interface_VendasTest.Buscar("95010");
        double conexoes = Conexoes();

        // um cartão de 10,00 lançado e tirado: seu comprovante sai com ele
        Dialogos.Responder(Pagamentos("MASTERCARD", 95010, "1000", 95010, "2500").andThen(d -> {
            // Row 0 is the 10,00 line. It is removed before confirm, so only 25,00 is paid.
            Interface_Confirmar_Venda.Table_Pagamentos.setRowSelectionInterval(0, 0);
            Interface_Confirmar_Venda.btn_remover.doClick();
            Interface_Confirmar_Venda.btn_confirmar.doClick();
        }));
        F8();

        // tef records that the card terminal was used. cdc holds the receipt text, which must show
        // 25,00 and not the removed 10,00.
        assertTrue(Interface_Confirmar_Venda.tef);
        assertTrue(Interface_Confirmar_Venda.cdc.contains("BANDEIRA: MASTERCARD"), Interface_Confirmar_Venda.cdc);
        assertTrue(Interface_Confirmar_Venda.cdc.contains("25,00") && !Interface_Confirmar_Venda.cdc.contains("10,00"), Interface_Confirmar_Venda.cdc);
        assertEquals(25.0, Numero("select VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 95010 and VENDA_F_PAG_CARD_FLAG = 'MASTERCARD'"));
        assertTrue(Conexoes() <= conexoes, "conexões abertas: " + Conexoes() + " antes: " + conexoes);
    }

    /** F11: o caixa dá o produto (Enter traz o valor de venda) e a quantidade devolvida. */
    static void Devolver(String produto, String quantidade) {
        // The return dialog's answer is queued before F11 opens it. The Enter action on the
        // product field loads the sale price before the quantity is added.
        Dialogos.Responder(d -> {
            Interface_Devolucao_Troca.txt_produto_id.setText(produto);
            Interface_Devolucao_Troca.txt_produto_id.postActionEvent();
            Interface_Devolucao_Troca.txt_quantidade.setText(quantidade);
            Interface_Devolucao_Troca.btn_adicionar.doClick();
            Interface_Devolucao_Troca.btn_fechar.doClick();
        });
        Interface_VendasTest.Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F11);
    }

    @Test
    void trocaAchaAVendaPelaNfceETiraDelaODevolvido() throws Exception {
        Produto(95011, 8.0, 10);
        Produto(95012, 20.0, 10);
        // venda anterior de 3 unidades do produto devolvido, com NFC-e
        Class_Variaveis_Vendas.EMITE_NFCE = "S";
        // "3000" is three units, so the earlier sale is 3 × 8,00 = 24,00.
        Interface_Vendas.txt_produto_quantidade.setText("3000");
        Interface_VendasTest.Buscar("95011");
        Dialogos.Responder(Pagar(1, "2400"));
        F8();
        Integer anterior = Class_Variaveis_Vendas.venda_id;
        Object nfce = Apoio.Valor("select VENDA_NFCE_NUMERO from VENDAS where VENDA_ID = ?", anterior);
        Class_Variaveis_Vendas.EMITE_NFCE = "N";

        // Two units returned at 8,00 give 16,00 credit, and the new 20,00 item leaves 4,00 to pay.
        Devolver("95011", "2000");
        Interface_VendasTest.Buscar("95012");
        assertEquals("4,00", Interface_Vendas.txt_total_venda.getText());

        // na tela de pagamento, o número da NFC-e da venda anterior
        Dialogos.Responder(((Consumer<JDialog>) d -> Interface_Confirmar_Venda.txt_nfce_devolucao.setText(String.valueOf(nfce))).andThen(Pagar(1, "400")));
        F8();

        assertEquals(16.0, Numero("select VENDA_PROD_DEV_VALOR from VENDAS_PRODUTOS_DEVOLVIDOS where VENDA_ID = ? and VENDA_PRODUTO_DEV_ID = 95011"));
        assertEquals(anterior.doubleValue(), Numero("select VENDA_PROD_DEV_VENDA_ANT from VENDAS_PRODUTOS_DEVOLVIDOS where VENDA_ID = ?"));
        // The earlier sale's item goes from 3 to 1 unit after the return of 2.
        assertEquals(1.0, Apoio.Numero("select VENDA_PROD_QNT from VENDAS_PRODUTOS where VENDA_ID = ?", anterior));
        assertEquals(0, Interface_Vendas.Table_Devolucao.getRowCount());
        // 10 − 3 sold + 2 returned = 9.
        assertEquals(9.0, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID = 95011"));
    }

    @Test
    void condicionalViraVenda() throws Exception {
        Produto(95013, 15.0, 8);
        Cliente(95013, "CLIENTE CONDICIONAL", 0);
        Apoio.Executar("insert into CONDICIONAL (CONDI_ID, CONDI_CLIENTE_ID, CONDI_SITUACAO) values (95013, 95013, 'ABE')");
        Apoio.Executar("insert into CONDICIONAL_PRODUTOS (CONDI_ID, CONDI_PRODUTO_ID, CONDI_PROD_QNT, CONDI_PROD_VAL_UNI, CONDI_PROD_SUB_TOTAL, CONDI_PROD_ACRESCIMO, CONDI_PROD_DESCONTO) "
                + "values (95013, 95013, 2, 15, 30, 0, 0)");

        // o módulo de condicionais carrega a condicional na venda
        Class_Busca_Dados_Condicional_Venda.Busca_Condicional(95013);
        Interface_Vendas.CONDICIONAL_ID = 95013;
        Dialogos.Responder(Pagar(1, "3000"));
        F8();

        assertEquals("FIM", Apoio.Valor("select CONDI_SITUACAO from CONDICIONAL where CONDI_ID = 95013"));
        assertEquals(95013, Numero("select VENDA_CLIENTE_ID from VENDAS where VENDA_ID = ?"));
        assertEquals(15.0, Numero("select VENDA_PROD_VAL_UNI from VENDAS_PRODUTOS where VENDA_ID = ?"));
        // saíram 2 na condicional: a venda baixa 2 e a conversão devolve os 2
        assertEquals(8.0, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID = 95013"));
        assertEquals(null, Interface_Vendas.CONDICIONAL_ID);
    }

    @Test
    void orcamentoEPedidosFinalizados() throws Exception {
        Produto(95014, 10.0, 10);
        Apoio.Executar("insert into ORCAMENTOS (ORCAMENTO_ID, ORCAMENTO_STATUS) values (95014, 'Aberto')");
        Apoio.Executar("insert into PEDIDOS_PIZZARIA (PED_PIZZ_ID, PED_PIZZ_STATUS) values (95014, 'Aberto')");
        Apoio.Executar("insert into PEDIDOS_ELETRONICOS (PED_ELETRO_ID, PED_ELETRO_STATUS) values (95014, 'Aberto')");
        Apoio.Executar("insert into ALLENOR (PEDIDO_MOBILE_ID, PEDIDO_MOBILE_STATUS) values (95014, 'Aberto')");
        Apoio.Executar("insert into HOTEIS_CONSUMO (HOTEL_CONSUMO_ID, HOTEL_CONSUMO_STATUS) values (95014, 0)");
        Interface_VendasTest.Buscar("95014");
        Interface_Vendas.ORCAMENTO_ID = 95014;
        Interface_Vendas.PEDIDO_PIZZ_ID = 95014;
        Interface_Vendas.PEDIDO_ELETRONICO_ID = 95014;
        Interface_Vendas.PEDIDO_MOBILE_ID = 95014;
        Interface_Vendas.HOSPEDAGEM_ID = 95014;
        // The product id is added to SELL_ID_PROD by hand; the list must be empty once the sale is
        // stored.
        Interface_Vendas.SELL_ID_PROD.add("95014");

        Dialogos.Responder(Pagar(1, "1000"));
        F8();

        assertEquals(95014, Numero("select VENDA_ORCAMENTO_ID from VENDAS where VENDA_ID = ?"));
        assertEquals("Finalizado", Apoio.Valor("select ORCAMENTO_STATUS from ORCAMENTOS where ORCAMENTO_ID = 95014"));
        assertEquals("Finalizado", Apoio.Valor("select PED_PIZZ_STATUS from PEDIDOS_PIZZARIA where PED_PIZZ_ID = 95014"));
        assertEquals("Faturado", Apoio.Valor("select PED_ELETRO_STATUS from PEDIDOS_ELETRONICOS where PED_ELETRO_ID = 95014"));
        assertEquals("Faturado", Apoio.Valor("select PED_ELETRO_LOG_STATUS from PEDIDOS_ELETRONICOS_LOG where PED_ELETRO_ID = 95014"));
        assertEquals("Faturado", Apoio.Valor("select PEDIDO_MOBILE_STATUS from ALLENOR where PEDIDO_MOBILE_ID = 95014"));
        assertEquals("Faturado", Apoio.Valor("select PED_MOBILE_LOG_STATUS from ALLENOR_LOG where PEDIDO_MOBILE_ID = 95014"));
        // The consumption status goes from 0 to 1, and HOSPEDAGEM_ID is cleared afterwards.
        assertEquals(1.0, Apoio.Numero("select HOTEL_CONSUMO_STATUS from HOTEIS_CONSUMO where HOTEL_CONSUMO_ID = 95014"));
        assertEquals(null, Interface_Vendas.HOSPEDAGEM_ID);
        assertTrue(Interface_Vendas.SELL_ID_PROD.isEmpty());
        // Each order type sends its own request, prefixed with the module's action and the sale
        // id.
        for (String modulo : new String[]{"Finalizar orçamento", "Finalizar pedido", "Finalizar pedido eletrônico", "Finalizar pedido mobile"}) {
            assertTrue(Class_Modulos_Externos.PEDIDOS.stream().anyMatch(p -> p.startsWith(modulo + " venda_id=")), modulo);
        }
    }

    @Test
    void itemQueNaoSeGravaNaoFechaAComandaNemLancaOFinanceiro() throws Exception {
        Produto(95015, 6.0, 10);
        Produto(95016, 3.0, 10);
        Apoio.Executar("delete from PEDIDOS_BISTRO where PED_BIST_VOUCHER = 'V95015'");
        Apoio.Executar("insert into PEDIDOS_BISTRO (PED_BIST_VOUCHER, PED_BIST_PRODUTO_ID, PED_BIST_PROD_QNT, PED_BIST_PROD_ACRESCIMO) values ('V95015', 95015, 1, 0)");
        // REMOVER_COMANDA_BISTRO is not reset by limpar, so it is set back to "N" right after F8,
        // before any assertion can fail.
        Class_Variaveis_Vendas.REMOVER_COMANDA_BISTRO = "S";
        Interface_VendasTest.Buscar("V95015");
        // informação adicional maior que a coluna do item: o item não se grava
        Interface_Vendas.txt_produto_inf_add.setText("X".repeat(501));
        Interface_VendasTest.Buscar("95016");

        Dialogos.Responder(Pagar(1, "900"));
        F8();
        Class_Variaveis_Vendas.REMOVER_COMANDA_BISTRO = "N";

        // The trigger is active again, the order row is still there, and no financial request was
        // sent.
        assertEquals(0.0, Trigger_Inativo());
        assertEquals(1.0, Apoio.Numero("select count(*) from PEDIDOS_BISTRO where PED_BIST_VOUCHER = 'V95015'"));
        assertTrue(Class_Modulos_Externos.PEDIDOS.stream().noneMatch(p -> p.startsWith("Lançar financeiro")), Class_Modulos_Externos.PEDIDOS.toString());
    }

    @Test
    void devolucaoQueNaoRepoeOEstoqueReativaOTrigger() throws Exception {
        Produto(95017, 8.0, 10);
        Produto(95018, 20.0, 10);
        Devolver("95017", "1000");
        Interface_VendasTest.Buscar("95018");

        // outro caixa mexe no produto devolvido e só confirma depois: a reposição dá conflito
        Apoio.Outro_Terminal("update PRODUTOS set PRODUTO_ESTOQUE = 11 where PRODUTO_ID = 95017");
        Dialogos.Responder(Pagar(1, "1200"));
        F8();

        // The stock update's error reaches the messages, and the product trigger must be active
        // again afterwards.
        assertTrue(Dialogos.mensagens.stream().anyMatch(m -> m.startsWith("Update_Produto_Estoque error")), Dialogos.mensagens.toString());
        assertEquals(0.0, Trigger_Inativo());
    }

    @Test
    void prazoComClienteSemMarcaDeLimite() throws Exception {
        Produto(95019, 30.0, 10);
        // CLIENTE_LIMITE_CRED is null instead of 'S' or 'N'.
        Apoio.Executar("insert into CLIENTES (CLIENTE_ID, CLIENTE_NOME, CLIENTE_LIMITE_CRED) values (95019, 'SEM MARCA', null)");
        Escolher_Cliente(95019, "SEM MARCA");
        Interface_VendasTest.Buscar("95019");

        // se o pagamento falhar, a tela de pagamento é fechada para o teste seguir
        Dialogos.Responder(d -> {
            try {
                Pagar(4, "3000").accept(d);
            } finally {
                if (d.isShowing()) {
                    Interface_Confirmar_Venda.btn_cancelar.doClick();
                }
            }
        });
        F8();

        // The credit sale is stored for this customer with its 30,00 line, even though the
        // customer has no limit flag.
        assertEquals(95019, Numero("select VENDA_CLIENTE_ID from VENDAS where VENDA_ID = ?"));
        assertEquals(30.0, Numero("select VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 4"));
    }
}
