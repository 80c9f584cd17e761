/*
 * Runs whole sales through the sales screen against a live database with fiscal printer mode
 * switched on, then checks what each sale left behind: the sale, item and payment rows, stock, the
 * coupon text in Class_Impressora_Fiscal, its COO and CCF counters, the drawer counter and the
 * REGISTER_HASH rows. Each test first calls Ecf to pick the printer mode, brand and model, then
 * calls Vender to scan three lines and pay through a queued answer to the payment dialog. limpar
 * rebuilds the two products and resets the sale before every test. restaurar switches printer mode
 * off afterwards, so the shared configuration row never stays in fiscal mode. Rows the sale may
 * still be writing when F8 returns are polled with Esperar instead of being read once.
 */
package vendas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import banco_de_dados.Class_Conexao_Vendas;

import impressora_fiscal.Class_Impressora_Fiscal;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import apoio.Apoio;
import apoio.Dialogos;

import principal.Interface_Principal;

import variaveis.Class_Variaveis_Vendas;

/**
 * Venda pela impressora fiscal: o caixa lança os produtos na tela de vendas e paga na tela de
 * pagamento; com CONFIG_MELLETRO 'S' o cupom sai na impressora. Produtos 96100-96199 são desta classe.
 */
class Class_Imprime_Cupom_FiscalTest {

    @BeforeAll
    static void iniciar() throws Exception {
        // The main window and the sales screen are built on the Swing event thread with
        // invokeAndWait, which blocks until each step is done, so both exist before the first test
        // scans anything.
        Apoio.Iniciar();
        SwingUtilities.invokeAndWait(() -> new Interface_Principal().setVisible(true));
        SwingUtilities.invokeAndWait(Interface_Principal::Abrir_Vendas);
        // gancho do financeiro, posto por outro módulo
        if (Class_Variaveis_Vendas.btn_lancar_financeiro == null) {
            Class_Variaveis_Vendas.btn_lancar_financeiro = new JButton();
        }
    }

    @BeforeEach
    void limpar() {
        // Clears the whole 96100-96199 range, including 96103, which one test adds, so every test
        // starts with just the two products below.
        Apoio.Executar("delete from PRODUTOS where PRODUTO_ID between 96100 and 96199");
        // The juice carries a barcode and is scanned by it. The bread has an empty barcode and is
        // found by its code C96102, which also decides the code its P2 row gets.
        Interface_VendasTest.Produto(96101, "C96101", "7890000961016", "SUCO UVA", 10.0, 2);
        Interface_VendasTest.Produto(96102, "C96102", "", "PAO DE QUEIJO", 5.5, 2);
        // SUCO: alíquota 18 (PRODUTO_ALIQ_ICMS 4); PAO: substituição tributária (FF)
        Apoio.Executar("update PRODUTOS set PRODUTO_ALIQ_ICMS=4, PRODUTO_NCM='22029000' where PRODUTO_ID=96101");
        Apoio.Executar("update PRODUTOS set PRODUTO_NCM='19059090' where PRODUTO_ID=96102");
        // Empties any sale a previous test left in progress on the shared sales screen.
        Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
        // The quantity field takes digits with three implied decimals, so "1000" makes each scan
        // add one unit.
        Interface_Vendas.txt_produto_quantidade.setText("1000");
        Class_Impressora_Fiscal.LIGADA = true;
        // Called with no answers before each test, ahead of any Responder call that queues dialog
        // answers.
        Dialogos.Responder();
    }

    @AfterEach
    void restaurar() {
        // Puts the terminal back in non-fiscal mode with a default model, so other test classes
        // that share the configuration row sell without the printer.
        Ecf("N", "Bematech", "MP-4200 TH FI II");
    }

    /**
     * Writes the same S/N value into both the printer and the drawer columns of this terminal's
     * row, matched by CONFIG_MAC = SYSTEM_ID, together with brand and model. CONFIG_ECF is then
     * called so the settings are read again, and it has to run after the update.
     */
    static void Ecf(String melletro, String marca, String modelo) {
        Apoio.Executar("update CONFIGURACOES set CONFIG_MELLETRO=?, CONFIG_MELLETRO_GAVETA=?, CONFIG_MELLETRO_MARCA=?, CONFIG_MELLETRO_MODELO=? where CONFIG_MAC=?",
                melletro, melletro, marca, modelo, Class_Variaveis_Vendas.SYSTEM_ID);
        Class_Variaveis_Vendas.CONFIG_ECF();
    }

    /**
     * Polls up to 150 times, 100 ms apart (about 15 s), and stops early once the condition holds.
     * It then asserts once more, so a timeout fails the test instead of returning quietly.
     */
    static void Esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 150 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condicao.getAsBoolean());
    }

    /** Lança 2 SUCO e 1 PAO (25,50), tecla F8 e paga 50,00 em dinheiro na tela de pagamento. */
    static void Vender() {
        Vender(() -> { });
    }

    /** Vender, com o que o caixa faz antes do F8. */
    static void Vender(Runnable antes) {
        Interface_VendasTest.Buscar("7890000961016");
        Interface_VendasTest.Buscar("7890000961016");
        Interface_VendasTest.Buscar("C96102");
        // antes runs once the three lines are on screen, so its keys act on the full 25,50 sale.
        // Any answers it queues come before the payment answer and are used up by its own dialogs
        // first.
        antes.run();
        // The answer is queued before F8 because F8 opens the payment dialog. The handler selects
        // the first payment form, types "5000" (two implied decimals, so 50,00 against 25,50),
        // adds that line and confirms.
        Dialogos.Responder(pagamento -> {
            Interface_Confirmar_Venda.txt_forma_pagamento.setSelectedIndex(0);
            Interface_Confirmar_Venda.txt_valor_pagamento.setText("5000");
            Interface_Confirmar_Venda.btn_adicionar.doClick();
            Interface_Confirmar_Venda.btn_confirmar.doClick();
        });
        Interface_VendasTest.Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F8);
    }

    static int UltimaVenda() {
        // Highest VENDA_ID for this terminal. Tests compare it before and after a sale to tell
        // whether a sale row was written.
        return (int) Apoio.Numero("select max(VENDA_ID) from VENDAS where VENDA_TERMINAL=?", Class_Variaveis_Vendas.SYSTEM_ID);
    }

    static String Cupom() {
        // Joins the printed lines with newlines, so one contains or regex call searches the whole
        // coupon.
        return String.join("\n", Class_Impressora_Fiscal.DOCUMENTO);
    }

    @ParameterizedTest
    @CsvSource({"Bematech, MP-4200 TH FI II", "Bematech, MP-2100 TH FI", "Epson, TM-T900F", "Daruma, FS700"})
    void vendaFiscalGravaCupomItensPagamentosEstoqueERegistros(String marca, String modelo) throws Exception {
        Ecf("S", marca, modelo);
        // Taken before selling, so the sale id and the drawer counter can be shown to move.
        int anterior = UltimaVenda(), gaveta = Class_Impressora_Fiscal.GAVETA;

        Vender();

        int venda = UltimaVenda();
        assertTrue(venda > anterior);
        // COO and CCF are stored as six-digit zero-padded text, so a COO of 42 must be stored as
        // "000042".
        assertEquals(String.format("%06d", Class_Impressora_Fiscal.COO), Apoio.Valor("select VENDA_MELLETRO_COO from VENDAS where VENDA_ID=?", venda));
        assertEquals(String.format("%06d", Class_Impressora_Fiscal.CCF), Apoio.Valor("select VENDA_MELLETRO_CCF from VENDAS where VENDA_ID=?", venda));
        assertEquals(25.5, Apoio.Numero("select VENDA_VALOR from VENDAS where VENDA_ID=?", venda));
        assertTrue(Cupom().contains("TOTAL 25,50"));
        // Paying 50,00 for 25,50 leaves change, so the change message must have been shown.
        assertTrue(Dialogos.mensagens.contains("Troco"));
        // The drawer counter rising shows the drawer was opened for the cash payment.
        assertTrue(Class_Impressora_Fiscal.GAVETA > gaveta);
        // One R05 hash per item row, matched through VENDA_PROD_ID. The juice was scanned twice
        // and gives two rows, the bread one more, so three in all.
        Esperar(() -> Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='R05' and REGISTER_HASH_COLS in (select VENDA_PROD_ID from VENDAS_PRODUTOS where VENDA_ID=?)", venda) == 3);
        // A sum because the juice sits in two one-unit rows: 2 units, and 2 × 10,00 = 20,00 in the
        // subtotal query below.
        assertEquals(2, Apoio.Numero("select sum(VENDA_PROD_QNT) from VENDAS_PRODUTOS where VENDA_ID=? and VENDA_PRODUTO_ID=96101", venda));
        assertEquals(20, Apoio.Numero("select sum(VENDA_PROD_SUB_TOTAL) from VENDAS_PRODUTOS where VENDA_ID=? and VENDA_PRODUTO_ID=96101", venda));
        assertEquals(5.5, Apoio.Numero("select VENDA_PROD_VAL_UNI from VENDAS_PRODUTOS where VENDA_ID=? and VENDA_PRODUTO_ID=96102", venda));
        // Stock falls by the units sold: two of the juice and one of the bread.
        assertEquals(98, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=96101"));
        assertEquals(99, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=96102"));
        // o troco (24,50) sai do pagamento
        assertEquals(25.5, Apoio.Numero("select sum(VENDA_F_PAG_VALOR) from VENDAS_FORMAS_PAG where VENDA_ID=? and VENDA_FORMA_PAG=1", venda));
        // R04 and R07 hashes start with the sale id. A2 starts with today's date as the database
        // casts it to text. The register name is the failure message.
        for (String registro : new String[]{"R04", "R07", "A2"}) {
            assertTrue(Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE=? and REGISTER_HASH_COLS starting with ?", registro,
                    registro.equals("A2") ? Apoio.Valor("select cast(current_date as varchar(10)) from RDB$DATABASE") : String.valueOf(venda)) > 0, registro);
        }
        // After a recorded sale the screen's item table is empty for the next customer.
        assertEquals(0, Interface_Vendas.Table_Venda.getRowCount());
    }

    @Test
    void itemQueNaoSeGravaNaoDeixaOGatilhoDoEstoqueDesligado() throws Exception {
        Ecf("S", "Bematech", "MP-2100 TH FI");
        // uma informação adicional maior que a coluna VENDA_PROD_INF_ADD (500)
        Interface_Vendas.txt_produto_inf_add.setText("OBS".repeat(180));
        // "OBS" repeated 180 times is 540 characters, so the item insert fails with the database's
        // truncation error, which reaches the dialog messages. The product trigger must still be
        // active afterwards (RDB$TRIGGER_INACTIVE = 0).
        Vender();
        Esperar(() -> Dialogos.mensagens.stream().anyMatch(m -> m.contains("string right truncation")));
        assertEquals(0, Apoio.Numero("select RDB$TRIGGER_INACTIVE from RDB$TRIGGERS where RDB$TRIGGER_NAME='PRODUTOS_UPT'"));
    }

    @Test
    void descontoEAcrescimoNaVendaRateadosNosItensSomamOTotal() throws Exception {
        Ecf("S", "Bematech", "MP-2100 TH FI");
        // 25,50 - 5,10 + 2,04 = 22,44
        Vender(() -> {
            // Each answer is queued before its key: F7 takes the 5,10 discount and F9 the 2,04
            // surcharge.
            Dialogos.Responder(Dialogos.Digitar("5,10", "R$"));
            Interface_VendasTest.Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F7);
            Dialogos.Responder(Dialogos.Digitar("2,04", "R$"));
            Interface_VendasTest.Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F9);
        });
        int venda = UltimaVenda();
        assertEquals(22.44, Apoio.Numero("select VENDA_VALOR from VENDAS where VENDA_ID=?", venda));
        // Waits for all three item rows before summing. The discount and surcharge spread over the
        // lines must add up to the sale's 22,44 within 0.001, so no rounding remainder is lost.
        Esperar(() -> Apoio.Numero("select count(*) from VENDAS_PRODUTOS where VENDA_ID=?", venda) == 3);
        assertEquals(22.44, Apoio.Numero("select sum(VENDA_PROD_SUB_TOTAL) from VENDAS_PRODUTOS where VENDA_ID=?", venda), 0.001);
    }

    @Test
    void cpfECnpjValidosVaoNoCupomEUmErradoERecusado() {
        Ecf("S", "Daruma", "FS700");
        Interface_Vendas.txt_cliente_cpf.setText("529.982.247-25");
        Vender();
        assertTrue(Cupom().contains("CPF/CNPJ: 529.982.247-25"));
        // A second sale, this time with a CNPJ in the same field, which must also reach the
        // coupon.
        Interface_Vendas.txt_cliente_cpf.setText("11.222.333/0001-81");
        Vender();
        assertTrue(Cupom().contains("CPF/CNPJ: 11.222.333/0001-81"));

        // Counters recorded before the three invalid documents: a wrong CPF check digit, a wrong
        // CNPJ check digit, and a value of neither length.
        int anterior = UltimaVenda(), coo = Class_Impressora_Fiscal.COO;
        for (String[] errado : new String[][]{{"529.982.247-26", "CPF Inválido!"}, {"11.222.333/0001-82", "CNPJ Inválido!"}, {"1234", "CPF/CNPJ inválido!"}}) {
            // Reset before each attempt. The expected three rows afterwards show that only the
            // lines of the refused attempt remain on screen.
            Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
            Interface_Vendas.txt_cliente_cpf.setText(errado[0]);
            Vender();
            assertTrue(Dialogos.mensagens.contains(errado[1]), errado[0]);
            assertEquals(3, Interface_Vendas.Table_Venda.getRowCount());
        }
        // No new sale row and an unchanged COO show that a refused document stops the sale before
        // anything is stored or printed.
        assertEquals(anterior, UltimaVenda());
        assertEquals(coo, Class_Impressora_Fiscal.COO);
    }

    @Test
    void primeiraVendaDoDiaGravaDocumentoBaseE2P2EEstoqueDoMes() throws Exception {
        Ecf("S", "Bematech", "MP-4200 TH FI II");
        for (String sql : new String[]{"delete from MELLETRO_DOCUMENTO_BASE where cast(MELLETRO_DOC_BASE_DATA as date)=current_date", "delete from MELLETRO_ESTOQUE_P",
            "delete from MELLETRO_ESTOQUE_MENSAL", "delete from REGISTER_HASH where REGISTER_HASH_TABLE='R01'",
            // a rotina lê o código de barras de todo produto ativo
            "update PRODUTOS set PRODUTO_BARRAS='' where PRODUTO_BARRAS is null"}) {
            // Today's base document, the P and monthly stock tables and the R01 hashes are
            // cleared, so the daily routine has to write them all again.
            Apoio.Executar(sql);
        }
        // o programa confere o documento base uma vez por dia: como se abrisse agora
        Field conferido = Class_Variaveis_Vendas.class.getDeclaredField("UPDATE_ESTOQUE");
        conferido.setAccessible(true);
        conferido.set(null, false);

        Vender();

        // The daily routine writes exactly one R01 hash.
        Esperar(() -> Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='R01'") == 1);
        // Today's base document for this brand. Its id is the key of the single E3 hash checked
        // next.
        Object base = Apoio.Valor("select MELLETRO_DOC_BASE_ID from MELLETRO_DOCUMENTO_BASE where cast(MELLETRO_DOC_BASE_DATA as date)=current_date and MELLETRO_DOC_BASE_MARCA='Bematech'");
        assertEquals(1, Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='E3' and REGISTER_HASH_COLS=?", String.valueOf(base)));
        // The juice's P2 row is keyed by its barcode and stores its 18 rate as "1800". The bread
        // has no barcode, so its row is keyed by the product id and carries situation F.
        assertEquals("1800", Apoio.Valor("select MELLETRO_P2_ALIQUOTA from MELLETRO_REGISTROS_P2 where MELLETRO_P2_CODIGO='7890000961016'"));
        assertEquals("F", Apoio.Valor("select MELLETRO_P2_SIT_TRIB from MELLETRO_REGISTROS_P2 where MELLETRO_P2_CODIGO='96102'"));
        // Each E2 and P2 row gets exactly one hash, so the row counts and hash counts must match.
        assertEquals(Apoio.Numero("select count(*) from MELLETRO_REGISTROS_E2"), Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='E2'"));
        assertEquals(Apoio.Numero("select count(*) from MELLETRO_REGISTROS_P2"), Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='P2'"));
        assertEquals("Tributado pelo ICMS", Apoio.Valor("select MELLETRO_ESTOQUE_P_ST from MELLETRO_ESTOQUE_P where MELLETRO_ESTOQUE_P_COD='96101'"));
        assertEquals(1, Apoio.Numero("select count(*) from MELLETRO_ESTOQUE_MENSAL"));
    }

    /** O documento base é conferido uma vez por dia: como se o programa abrisse agora, sem o de hoje. */
    static void PrimeiraVendaDoDia() throws Exception {
        Apoio.Executar("delete from MELLETRO_DOCUMENTO_BASE where cast(MELLETRO_DOC_BASE_DATA as date)=current_date");
        Field conferido = Class_Variaveis_Vendas.class.getDeclaredField("UPDATE_ESTOQUE");
        conferido.setAccessible(true);
        conferido.set(null, false);
    }

    @Test
    void registrosE2EP2QueNaoSeRefazemFicamComoEstavam() throws Exception {
        Ecf("S", "Bematech", "MP-4200 TH FI II");
        // Row 96100 is deleted and inserted again, with an extra E2 row. Both counts are taken
        // afterwards, before the routine runs.
        Apoio.Executar("delete from MELLETRO_REGISTROS_P2 where MELLETRO_P2_ID=96100");
        Apoio.Executar("insert into MELLETRO_REGISTROS_E2 (MELLETRO_E2_ID, MELLETRO_E2_CODIGO) values (gen_id(GEN_MELLETRO_REGISTROS_E2, 1), '96100')");
        Apoio.Executar("insert into MELLETRO_REGISTROS_P2 (MELLETRO_P2_ID, MELLETRO_P2_CODIGO) values (96100, '96100')");
        double e2 = Apoio.Numero("select count(*) from MELLETRO_REGISTROS_E2");
        double hashes = Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='E2'");
        PrimeiraVendaDoDia();
        // outra conexão segura uma linha do P2 até a rotina esperar por ela, e então a grava
        try (Connection outra = Class_Conexao_Vendas.GetConnection()) {
            outra.setAutoCommit(false);
            outra.createStatement().executeUpdate("update MELLETRO_REGISTROS_P2 set MELLETRO_P2_CODIGO='96101' where MELLETRO_P2_ID=96100");
            Vender();
            Esperar(() -> Apoio.Numero("select count(*) from MON$STATEMENTS where MON$STATE=1 and MON$SQL_TEXT starting with 'delete from MELLETRO_REGISTROS_P2'") == 1);
            outra.commit();
        }
        Esperar(() -> Dialogos.mensagens.stream().anyMatch(m -> m.contains("update conflicts with concurrent update")));
        // The E2 rows and their hashes match the counts taken before the sale, so the failed
        // rebuild leaves both tables as they were.
        assertEquals(e2, Apoio.Numero("select count(*) from MELLETRO_REGISTROS_E2"));
        assertEquals(hashes, Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='E2'"));
    }

    @Test
    void estoqueDoMesQueNaoSeGravaInteiroNaoFicaPelaMetade() throws Exception {
        Ecf("S", "Daruma", "FS700");
        Apoio.Executar("delete from MELLETRO_ESTOQUE_P");
        Apoio.Executar("delete from MELLETRO_ESTOQUE_MENSAL");
        // um produto com a alíquota cadastrada com vírgula
        Apoio.Executar("insert into PRODUTOS_ALIQUOTAS (PRODUTO_ALIQ_VALOR) values ('4,5')");
        Interface_VendasTest.Produto(96103, "C96103", "", "CAFE", 8.0, 2);
        Apoio.Executar("update PRODUTOS set PRODUTO_ALIQ_ICMS=(select max(PRODUTO_ALIQ_ID) from PRODUTOS_ALIQUOTAS) where PRODUTO_ID=96103");
        PrimeiraVendaDoDia();
        Vender();
        Esperar(() -> Dialogos.mensagens.contains("For input string: \"4,5\""));
        // The extra product and rate row are deleted before the assertions, so a failing assertion
        // cannot leave the comma rate behind for later tests.
        Apoio.Executar("delete from PRODUTOS where PRODUTO_ID=96103");
        Apoio.Executar("delete from PRODUTOS_ALIQUOTAS where PRODUTO_ALIQ_VALOR='4,5'");
        // Neither stock table holds rows: the monthly stock is written completely or not at all.
        assertEquals(0, Apoio.Numero("select count(*) from MELLETRO_ESTOQUE_MENSAL"));
        assertEquals(0, Apoio.Numero("select count(*) from MELLETRO_ESTOQUE_P"));
    }

    @Test
    void cupomTrazOsTributosAproximadosDaTabelaIbpt() {
        Ecf("S", "Epson", "TM-T900F");
        // Only the one TABELA_IBPT row exists, so the amounts come from its 10 and 18 rates for
        // NCM 22029000.
        Apoio.Executar("delete from TABELA_IBPT");
        Apoio.Executar("insert into TABELA_IBPT (IBPT_NCM, IBPT_UF, IBPT_ALIQ_FEDERAL, IBPT_ALIQ_ESTADUAL, IBPT_ALIQ_MUNICIPAL, IBPT_FONTE, IBPT_CHAVE) "
                + "values ('22029000', 'SP', 10, 18, 0, 'IBPT', 'A1B2C3')");

        // cada cupom, o segundo também, traz os tributos dos seus itens: 10 % e 18 % dos 20,00 de
        // suco sobre os 25,50 da venda
        for (int cupom = 1; cupom <= 2; cupom++) {
            Vender();
            // (?s) lets .* cross the coupon's newlines. 10 % of 20,00 is 2,00, and 2,00 / 25,50
            // gives 7,84 %; 18 % is 3,60, and 3,60 / 25,50 gives 14,12 %.
            assertTrue(Cupom().matches("(?s).*Trib Aprox R\\$: Federal R\\$.2,00 \\(7,84%\\) Estadual R\\$.3,60 \\(14,12%\\) Fonte: IBPT SP A1B2C3;.*"), Cupom());
        }
        // Called directly on the 20,00 of juice, the calculation class returns the same 2,00 and
        // 3,60.
        assertEquals(2.0, melletro.Class_MELLETRO_Calcula_Impostos.Tributos_Federais("22029000", 20.0));
        assertEquals(3.6, melletro.Class_MELLETRO_Calcula_Impostos.Tributos_Estaduais("22029000", 20.0), 0.001);
    }
}
