/*
 * Checks that the static sales settings in Class_Variaveis_Vendas are filled from the database:
 * INFO_EMPRESA loads the company fields, and CONFIG_ECF loads the configuration row whose
 * CONFIG_MAC equals SYSTEM_ID. Apoio.Iniciar runs once before any test so that the queries and
 * updates have a database to work on.
 */
package variaveis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import apoio.Apoio;

class Class_Variaveis_VendasTest {

    @BeforeAll
    static void iniciar() {
        Apoio.Iniciar();
    }

    @Test
    void infoEmpresaLeAEmpresaDoBancoSoComDigitos() {
        // Clearing CNPJ_SYS first means the assertion can only pass if INFO_EMPRESA wrote it. The
        // stored CNPJ is compared with every non-digit removed, so a stored "12.345/6" must load
        // as "123456".
        Class_Variaveis_Vendas.CNPJ_SYS = "";
        Class_Variaveis_Vendas.INFO_EMPRESA();
        String cnpj = (String) Apoio.Valor("select EMPRESA_CNPJ from INF_EMPRESA");
        assertEquals(cnpj.replaceAll("[^0-9]", ""), Class_Variaveis_Vendas.CNPJ_SYS);
        assertEquals(Apoio.Valor("select EMPRESA_RAZAO from INF_EMPRESA"), Class_Variaveis_Vendas.RAZAO_SYS);
        assertFalse(Class_Variaveis_Vendas.IE_SYS.isEmpty());
    }

    @Test
    void configEcfLeALinhaDesteTerminal() {
        // "?" is a marker value: the expected "N" can only appear if CONFIG_ECF overwrote it.
        Class_Variaveis_Vendas.MELLETRO = "?";
        Class_Variaveis_Vendas.CONFIG_ECF();
        assertEquals("N", Class_Variaveis_Vendas.MELLETRO);
        assertEquals(10, Class_Variaveis_Vendas.MELLETRO_DATA_LAUDO.length());
    }

    @Test
    void configEcfComVariosNumerosDeSerieLeCadaUmUmaVez() {
        String serie = "update CONFIGURACOES set CONFIG_MELLETRO_NUM_SERIE=? where CONFIG_MAC=?";
        Object antes = Apoio.Valor("select CONFIG_MELLETRO_NUM_SERIE from CONFIGURACOES where CONFIG_MAC=?", Class_Variaveis_Vendas.SYSTEM_ID);
        Apoio.Executar(serie, "BE001,BE002", Class_Variaveis_Vendas.SYSTEM_ID);
        Class_Variaveis_Vendas.CONFIG_ECF();
        // The old serial is written back before the assertion, so a failed assertion does not
        // leave the row changed; the final CONFIG_ECF reloads the restored value into the static
        // fields for later tests.
        Apoio.Executar(serie, antes, Class_Variaveis_Vendas.SYSTEM_ID);
        assertEquals("BE001,BE002", Class_Variaveis_Vendas.MELLETRO_NUM_SERIE);
        Class_Variaveis_Vendas.CONFIG_ECF();
    }
}
