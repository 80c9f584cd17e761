/*
 * Tests the operations of the two Bematech classes, Class_Bematech_09_09 and Class_Bematech_85_01,
 * against the simulated printer: X reading and Z reduction, cash withdrawal and supply, and the
 * printer's refusals. Each test starts with the printer on, no coupon open, this terminal's rows
 * in MELLETRO_DOCUMENTOS deleted and dialogs answered. Messages shown are collected in
 * Dialogos.mensagens, which the tests search for warning texts. Database rows written by the
 * printer classes (MELLETRO_REDUCAOZ, its totals, MELLETRO_DOCUMENTOS and REGISTER_HASH) are read
 * back through Apoio and compared with the printer's static totals.
 */
package solnovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import impressora_fiscal.Class_Impressora_Fiscal;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import apoio.Apoio;
import apoio.Dialogos;

import variaveis.Class_Variaveis_Vendas;

/** Operações da impressora Bematech que nenhuma tela chama: leitura X, redução Z, sangria, suprimento. */
class Class_BematechTest {

    @BeforeAll
    static void iniciar() {
        Apoio.Iniciar();
    }

    @BeforeEach
    void ligar() {
        Class_Impressora_Fiscal.LIGADA = true;
        if (Class_Impressora_Fiscal.CUPOM_ABERTO) {
            Class_Impressora_Fiscal.CancelaCupom();
        }
        // o COO recomeça a cada impressora (e a cada execução dos testes)
        Apoio.Executar("delete from MELLETRO_DOCUMENTOS where MELLETRO_DOCUMENTOS_TERMINAL=?", Class_Variaveis_Vendas.SYSTEM_ID);
        Dialogos.Responder();
    }

    /** Cupom de 2 x 10,00 com 0,50 de desconto por unidade (18%) e 5,00 em substituição tributária. */
    static void Cupom() {
        // The coupon totals 2 × 9.50 + 5.00 = 24.00, which is exactly the cash paid in fechaCupom
        // below.
        assertTrue(Class_Bematech_85_01.vendeItem("1", "SUCO", "18", 2, 9.5, 0.5, 0.0, "UN", "", "", ""));
        assertTrue(Class_Bematech_85_01.vendeItem("2", "PAO", "FF", 1, 5.0, 0.0, 0.0, "UN", "", "", ""));
        assertTrue(Class_Bematech_85_01.fechaCupom(0.0, 0.0, "", List.of("DINHEIRO"), List.of(24.0), "", "", "", "", "", false, ""));
    }

    static String Documento(String coo, String coluna) {
        // String.valueOf turns a missing value into "null", and numbers are compared as text, such
        // as "150.00".
        return String.valueOf(Apoio.Valor("select " + coluna + " from MELLETRO_DOCUMENTOS where MELLETRO_DOCUMENTOS_COO=?", coo));
    }

    @Test
    void leituraXEReducaoZGravamOsTotaisDoDia() {
        int coo = Class_Impressora_Fiscal.COO;
        assertTrue(Class_Bematech_09_09.leituraX());
        // An X reading issues one document, so COO goes up by exactly one.
        assertEquals(coo + 1, Class_Impressora_Fiscal.COO);

        Cupom();
        // These totals are read before the reduction because it clears them, as the final check on
        // VENDA_BRUTA shows; TOTAL[0] is stored under code 01T1800 and TOTAL[18] under F1.
        double bruta = Class_Impressora_Fiscal.VENDA_BRUTA, aliquota18 = Class_Impressora_Fiscal.TOTAL[0], ff = Class_Impressora_Fiscal.TOTAL[18];
        double descontos = Class_Impressora_Fiscal.DT, gt = Class_Impressora_Fiscal.GT;
        int crz = Class_Impressora_Fiscal.CRZ;

        // The returned value is the id of the new MELLETRO_REDUCAOZ row: positive on success, 0
        // when the reduction fails.
        int id = Class_Bematech_85_01.reducaoZ();

        assertTrue(id > 0);
        // CRZ is stored as four padded digits and counts this reduction, so a CRZ of 7 before it
        // must be saved as "0008".
        assertEquals(String.format("%04d", crz + 1), Apoio.Valor("select MELLETRO_REDUCAOZ_CRZ from MELLETRO_REDUCAOZ where MELLETRO_REDUCAOZ_ID=?", id));
        assertEquals(String.format("%06d", Class_Impressora_Fiscal.COO), Apoio.Valor("select MELLETRO_REDUCAOZ_COO from MELLETRO_REDUCAOZ where MELLETRO_REDUCAOZ_ID=?", id));
        assertEquals(bruta, Apoio.Numero("select MELLETRO_REDUCAOZ_VENDA_BRUTA from MELLETRO_REDUCAOZ where MELLETRO_REDUCAOZ_ID=?", id), 0.001);
        assertEquals(gt, Apoio.Numero("select MELLETRO_REDUCAOZ_GT from MELLETRO_REDUCAOZ where MELLETRO_REDUCAOZ_ID=?", id), 0.001);
        String total = "select MELLETRO_REDUCAOZ_TOT_VALOR from MELLETRO_REDUCAOZ_TOT where MELLETRO_REDUCAOZ_ID=? and MELLETRO_REDUCAOZ_TOT_CODIGO=?";
        assertEquals(aliquota18, Apoio.Numero(total, id, "01T1800"), 0.001);
        assertEquals(ff, Apoio.Numero(total, id, "F1"), 0.001);
        assertEquals(descontos, Apoio.Numero(total, id, "DT"), 0.001);
        // 8 alíquotas programadas e 13 totalizadores fixos, cada linha com seu registro R03
        assertEquals(21, Apoio.Numero("select count(*) from MELLETRO_REDUCAOZ_TOT where MELLETRO_REDUCAOZ_ID=?", id));
        // R03 hash rows carry the reduction id followed by a dot, so for id 12 every row's columns
        // start with "12.".
        assertEquals(21, Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='R03' and REGISTER_HASH_COLS starting with ?", id + "."));
        assertEquals(1, Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='R02' and REGISTER_HASH_COLS=?", String.valueOf(id)));
        assertEquals(0.0, Class_Impressora_Fiscal.VENDA_BRUTA);
    }

    @Test
    void sangriaESuprimentoGravamDocumentosERecusamComCupomAberto() {
        // The amount is given with a decimal comma and stored with a point, so "150,00" is saved
        // as "150.00".
        assertTrue(Class_Bematech_09_09.Sangria("150,00"));
        String sangria = Class_Bematech_09_09.COO();
        assertTrue(Class_Bematech_85_01.Suprimento("80,50"));
        String suprimento = Class_Bematech_85_01.COO();

        assertEquals("CN", Documento(sangria, "MELLETRO_DOCUMENTOS_DENOMINACAO"));
        assertEquals("Dinheiro", Documento(sangria, "MELLETRO_DOCUMENTOS_MEIO_PGTO"));
        assertEquals("150.00", Documento(sangria, "MELLETRO_DOCUMENTOS_VALOR_PGTO"));
        assertEquals("80.50", Documento(suprimento, "MELLETRO_DOCUMENTOS_VALOR_PGTO"));
        assertEquals(Class_Bematech_85_01.GNF(), Documento(suprimento, "MELLETRO_DOCUMENTOS_GNF"));
        // Each document gets one R06 hash row keyed by its COO, so two documents give two rows.
        assertEquals(2, Apoio.Numero("select count(*) from REGISTER_HASH where REGISTER_HASH_TABLE='R06' and REGISTER_HASH_COLS in (?, ?)", sangria, suprimento));

        assertTrue(Class_Bematech_09_09.vendeItem("1", "SUCO", "18", 1, 10.0, 0.0, 0.0, "UN", "", "", ""));
        // With the coupon from the sale above still open, the withdrawal is refused and the "Cupom
        // Aberto" warning is shown.
        assertFalse(Class_Bematech_09_09.Sangria("10,00"));
        assertTrue(Dialogos.mensagens.contains("Cupom Aberto"));
        // The refused withdrawal writes no document, so only the two earlier ones remain.
        assertEquals(2, Apoio.Numero("select count(*) from MELLETRO_DOCUMENTOS where MELLETRO_DOCUMENTOS_TERMINAL=?", Class_Variaveis_Vendas.SYSTEM_ID));
    }

    @Test
    void cupomQueAImpressoraNaoFechaNaoContaComoFechado() {
        // 5,00 em dinheiro num cupom de 10,00: o pagamento passa, o fechamento é recusado
        assertTrue(Class_Bematech_09_09.vendeItem("1", "SUCO", "18", 1, 10.0, 0.0, 0.0, "UN", "", "", ""));
        // Paying 5.00 on 10.00 leaves the coupon unclosed, and fechaCupom must report false for
        // both classes.
        assertFalse(Class_Bematech_09_09.fechaCupom(0.0, 0.0, "", List.of("DINHEIRO"), List.of(5.0), "", "", "", "", "", false, ""));
        // The coupon is cancelled between the two classes, so the second sale does not add to the
        // first.
        Class_Impressora_Fiscal.CancelaCupom();
        assertTrue(Class_Bematech_85_01.vendeItem("1", "SUCO", "18", 1, 10.0, 0.0, 0.0, "UN", "", "", ""));
        assertFalse(Class_Bematech_85_01.fechaCupom(0.0, 0.0, "", List.of("DINHEIRO"), List.of(5.0), "", "", "", "", "", false, ""));
        assertTrue(Class_Impressora_Fiscal.CUPOM_ABERTO);
    }

    @Test
    void comPoucoPapelUmComandoRecusadoContinuaRecusado() {
        Class_Impressora_Fiscal.POUCO_PAPEL = true;
        assertTrue(Class_Bematech_09_09.vendeItem("1", "SUCO", "18", 1, 10.0, 0.0, 0.0, "UN", "", "", ""));
        // sangria com o cupom aberto: ST1 = 64 + 2
        assertFalse(Class_Bematech_09_09.Sangria("10,00"));
        assertFalse(Class_Bematech_85_01.Suprimento("10,00"));
        // ligar does not reset this flag, so it is cleared here before any other test runs.
        Class_Impressora_Fiscal.POUCO_PAPEL = false;
        // Each refusal gives its own "Cupom Aberto" warning, so low paper does not hide the reason
        // for the refusal.
        assertEquals(2, Dialogos.mensagens.stream().filter("Cupom Aberto"::equals).count());
    }

    @Test
    void impressoraDesligadaEAvisadaENaoLeContadores() {
        assertTrue(Class_Bematech_09_09.VerificaEstadoImpressora());
        Class_Impressora_Fiscal.LIGADA = false;
        assertFalse(Class_Bematech_85_01.VerificaEstadoImpressora());
        assertTrue(Dialogos.mensagens.contains("Impressora Desligada ou Desconectada!"));
        assertFalse(Class_Bematech_09_09.leituraX());
        // With the printer off, reading COO gives null instead of a padded number.
        assertNull(Class_Bematech_09_09.COO());
        // as leituras antes da redução Z falham: nenhuma redução, 0
        assertEquals(0, Class_Bematech_09_09.reducaoZ());
        // The same result is expected from the second Bematech class.
        assertEquals(0, Class_Bematech_85_01.reducaoZ());
    }
}
