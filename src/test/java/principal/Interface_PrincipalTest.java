/*
 * Starts the whole application through Interface_Principal.main after Apoio.Iniciar. It then
 * checks that a visible sales frame sits on the desktop, that the buttons other modules hook into
 * are set, and that a CNPJ has been loaded.
 */
package principal;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import apoio.Apoio;

import variaveis.Class_Variaveis_Vendas;

import vendas.Interface_Vendas;

class Interface_PrincipalTest {

    @Test
    void partidaAbreATelaDeVendasComOsGanchosDosOutrosModulos() throws Exception {
        Apoio.Iniciar();
        Interface_Principal.main(new String[0]);
        // An empty task run with invokeAndWait returns only after the Swing events already queued
        // by main have run, so the frames exist before they are checked.
        SwingUtilities.invokeAndWait(() -> { });

        assertTrue(Arrays.stream(Interface_Vendas.desktop.getAllFrames()).anyMatch(f -> f instanceof Interface_Vendas && f.isVisible()));
        assertNotNull(Class_Variaveis_Vendas.btn_lancar_financeiro);
        assertNotNull(Class_Variaveis_Vendas.btn_nfce_venda);
        assertTrue(Class_Variaveis_Vendas.CNPJ_SYS.length() > 0);
    }
}
