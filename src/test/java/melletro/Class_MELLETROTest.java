/*
 * Tests Class_MELLETRO's public printer calls against the simulated fiscal printer for four brand
 * and model pairs, chosen by writing MELLETRO_MARCA and MELLETRO_MODELO before each call. Results
 * are checked against the static counters and flags of Class_Impressora_Fiscal, which persist
 * across tests. Before every test the printer is switched on, the first pair is selected and
 * EstadoCupom is called, so a coupon a previous test left open is cancelled first. The last test
 * checks, against rows it inserts into VENDAS, which sale UltimaVenda picks.
 */
package melletro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import impressora_fiscal.Class_Impressora_Fiscal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import apoio.Apoio;
import apoio.Dialogos;

import variaveis.Class_Variaveis_Vendas;

/** Chamadas públicas da impressora fiscal que nenhuma tela faz: contadores, cancelamentos, última venda. */
class Class_MELLETROTest {

    /**
     * Index 0 is the default set in ligar, indexes 0 and 1 are the two Bematech models, and index
     * 3 is the printer whose rate handling is tested.
     */
    static final String[][] IMPRESSORAS = {{"Bematech", "MP-4200 TH FI II"}, {"Bematech", "MP-2100 TH FI"}, {"Epson", "TM-T900F"}, {"Daruma", "FS700"}};

    @BeforeAll
    static void iniciar() {
        Apoio.Iniciar();
    }

    @BeforeEach
    void ligar() {
        Class_Impressora_Fiscal.LIGADA = true;
        Usar(IMPRESSORAS[0]);
        Class_MELLETRO.EstadoCupom();
        Dialogos.Responder();
    }

    static void Usar(String[] impressora) {
        Class_Variaveis_Vendas.MELLETRO_MARCA = impressora[0];
        Class_Variaveis_Vendas.MELLETRO_MODELO = impressora[1];
    }

    static boolean Vender(String codigo, String aliquota, double quantidade, double valor) {
        // The code also forms the description ("96001" gives "ITEM 96001"), and all other
        // arguments are fixed, so only code, rate, quantity and price vary; the result is
        // VendeItem's own.
        return Class_MELLETRO.VendeItem(codigo, "ITEM " + codigo, aliquota, quantidade, valor, 0.0, 0.0, "UN", 1, "", "", "", "", "", "");
    }

    @Test
    void contadoresVemDaImpressoraDeCadaMarca() {
        // One X reading moves the counters first, so the comparisons are not made only against
        // starting values.
        Class_Impressora_Fiscal.Operacao("LEITURA X", -1, 0);
        for (String[] impressora : IMPRESSORAS) {
            Usar(impressora);
            // Six-digit counters are zero-padded, so COO 42 must come back as "000042"; CDC, CRZ
            // and CRO below use four digits.
            assertEquals(String.format("%06d", Class_Impressora_Fiscal.COO), Class_MELLETRO.COO(), impressora[1]);
            assertEquals(String.format("%06d", Class_Impressora_Fiscal.CCF), Class_MELLETRO.CCF());
            assertEquals(String.format("%06d", Class_Impressora_Fiscal.GNF), Class_MELLETRO.GNF());
            assertEquals(String.format("%06d", Class_Impressora_Fiscal.GRG), Class_MELLETRO.GRG());
            assertEquals(String.format("%04d", Class_Impressora_Fiscal.CDC), Class_MELLETRO.CDC());
            assertEquals(String.format("%04d", Class_Impressora_Fiscal.CRZ), Class_MELLETRO.CRZ());
            assertEquals(String.format("%04d", Class_Impressora_Fiscal.CRO), Class_MELLETRO.CRO());
            assertEquals(Class_Impressora_Fiscal.NUMERO_SERIE, Class_MELLETRO.SN());
            // GT comes back as whole cents with no separator, so a total of 1234.56 must read
            // "123456".
            assertEquals(Math.round(Class_Impressora_Fiscal.GT * 100), Long.parseLong(Class_MELLETRO.GT()));
            assertTrue(Class_MELLETRO.DataHoraImpressora().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        }
        // The brand match is case-sensitive: "BEMATECH" selects no printer and the counters come
        // back empty.
        Usar(new String[]{"BEMATECH", "MP-4200 TH FI II"});
        assertEquals("", Class_MELLETRO.COO());
        assertEquals("", Class_MELLETRO.CCF());
    }

    @Test
    void cancelaItemECupomAberto() {
        for (String[] impressora : IMPRESSORAS) {
            Usar(impressora);
            // CAN_T only grows across iterations and tests, so only the change from this baseline
            // is checked.
            double cancelado = Class_Impressora_Fiscal.CAN_T;
            assertTrue(Vender("96001", "18", 2, 10.0), impressora[1]);
            assertTrue(Vender("96002", "FF", 1, 3.0));
            // Item 1 is 2 × 10.00, so cancelling it adds 20 to CAN_T and leaves only the 3.00 item
            // in the coupon.
            assertTrue(Class_MELLETRO.CancelaItem("1"));
            assertEquals(cancelado + 20, Class_Impressora_Fiscal.CAN_T, 0.001);
            assertEquals(3.0, Class_Impressora_Fiscal.TotalCupom());

            // cupom deixado aberto: a venda seguinte começa por cancelá-lo
            Class_MELLETRO.EstadoCupom();
            assertFalse(Class_Impressora_Fiscal.CUPOM_ABERTO);
            // Cancelling the open coupon adds its remaining 3.00, so the total rise is 20 + 3 =
            // 23.
            assertEquals(cancelado + 23, Class_Impressora_Fiscal.CAN_T, 0.001);
            // With no coupon open, there is nothing left to cancel and the call reports false.
            assertFalse(Class_MELLETRO.CancelaCupon());
        }
        // sem item: a alíquota não programada é recusada e o cupom nem abre
        Usar(IMPRESSORAS[3]);
        // Rate "3" is not programmed on this printer, so the item fails before any coupon opens,
        // while the named rate "II" is accepted.
        assertFalse(Vender("96003", "3", 1, 1.0));
        assertFalse(Class_Impressora_Fiscal.CUPOM_ABERTO);
        assertTrue(Vender("96003", "II", 1, 1.0));
        assertTrue(Class_MELLETRO.CancelaCupon());
    }

    @Test
    void cancelaItemRecusadoNaoContaComoFeito() {
        for (String[] impressora : IMPRESSORAS) {
            Usar(impressora);
            assertTrue(Vender("96004", "18", 1, 10.0), impressora[1]);
            assertTrue(Class_MELLETRO.CancelaItem("1"));
            // o item já cancelado: a impressora recusa
            assertFalse(Class_MELLETRO.CancelaItem("1"), impressora[1]);
            assertTrue(Class_MELLETRO.CancelaCupon());
        }
        Usar(new String[]{"BEMATECH", "MP-4200 TH FI II"});
        assertFalse(Class_MELLETRO.CancelaItem("1"));
    }

    @Test
    void cupomDeixadoNoPagamentoECanceladoNaVendaSeguinte() {
        for (String[] impressora : new String[][]{IMPRESSORAS[0], IMPRESSORAS[1]}) {
            Usar(impressora);
            assertTrue(Vender("96005", "18", 1, 10.0));
            // o fechamento começou e parou no pagamento
            Class_Impressora_Fiscal.IniciaFechamento(0);
            Class_MELLETRO.EstadoCupom();
            assertFalse(Class_Impressora_Fiscal.CUPOM_ABERTO, impressora[1]);
        }
    }

    @Test
    void ultimaVendaEAUltimaFiscalAutorizadaDesteTerminal() {
        String terminal = Class_Variaveis_Vendas.SYSTEM_ID;
        Apoio.Executar("insert into VENDAS (VENDA_TERMINAL, VENDA_SITUACAO, VENDA_MELLETRO_COO) values (?, 'AUT', '009601')", terminal);
        // Read right after the first insert, so it is that row's id, the only one that is
        // authorized, has a COO and belongs to this terminal.
        int fiscal = (int) Apoio.Numero("select max(VENDA_ID) from VENDAS");
        // Each following row fails one condition: no COO, status CAN, or another terminal, so none
        // of them may be returned.
        Apoio.Executar("insert into VENDAS (VENDA_TERMINAL, VENDA_SITUACAO) values (?, 'AUT')", terminal);
        Apoio.Executar("insert into VENDAS (VENDA_TERMINAL, VENDA_SITUACAO, VENDA_MELLETRO_COO) values (?, 'CAN', '009602')", terminal);
        Apoio.Executar("insert into VENDAS (VENDA_TERMINAL, VENDA_SITUACAO, VENDA_MELLETRO_COO) values ('PDV-96', 'AUT', '009603')");

        assertEquals(fiscal, Class_Ultima_Venda_Realizada.UltimaVenda());
    }
}
