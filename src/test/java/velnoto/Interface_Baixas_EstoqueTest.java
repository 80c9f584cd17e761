/*
 * Drives the stock write-off screen, Interface_Baixas_Estoque, the way an operator would: keys are
 * sent straight to its static fields, and dialogs are answered in advance through Dialogos. Each
 * test rebuilds products 7701-7799 with stock 10 and resets the permission, discount and prompt
 * flags it depends on. Items are added with Buscar and saved with Baixar (F8), and the results are
 * then checked in BAIXAS, BAIXAS_PRODUTOS and PRODUTOS.PRODUTO_ESTOQUE. The screen's fields are
 * static, so only one test at a time can use it.
 */
package velnoto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import apoio.Apoio;
import apoio.Dialogos;
import modulos_externos.Class_Modulos_Externos;
import principal.Interface_Principal;
import variaveis.Class_Variaveis_Vendas;
import vendas.Interface_Vendas;

/** Tela de baixas de estoque: produtos 7701-7799. */
class Interface_Baixas_EstoqueTest {

    @BeforeEach
    void abrir() {
        Apoio.Iniciar();
        // Write-off items are deleted before products, so no item row is left behind for a product
        // that was removed and inserted again.
        Apoio.Executar("delete from BAIXAS_PRODUTOS where BAIXA_PRODUTO_ID between 7701 and 7799");
        Apoio.Executar("delete from PRODUTOS where PRODUTO_ID between 7701 and 7799");
        Produto(7701, "VT7701", "7890000007701", "CAFE BAIXA TESTE", 20.0);
        Produto(7702, "VT7702", null, "ACUCAR BAIXA TESTE", 8.5);
        Produto(7703, "VT7703", null, "SEM PRECO BAIXA TESTE", 0.0);
        // Product 7704 has the code "7705", which is also the ID of product 7705. The F2 search
        // test relies on this clash to show that the chosen product is the one added.
        Produto(7704, "7705", null, "LEITE BAIXA TESTE", 4.0);
        Produto(7705, "VT7705", null, "ARROZ BAIXA TESTE", 6.0);
        // These flags turn off the extra quantity, price and info prompts, so each Enter on the
        // search field adds the item at once. Otherwise the answers queued through Dialogos would
        // be used up by those prompts.
        Class_Variaveis_Vendas.ALTERA_QUANTIDADE = "N";
        Class_Variaveis_Vendas.ALTERA_VALOR_VENDA = "N";
        Class_Variaveis_Vendas.INFORMA_DADOS_ADC_PRODUTO_VENDA = "N";
        // A 100% limit lets every discount through. Only the tests that lower this limit expect a
        // refusal; restaurar puts it back after each test.
        Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO = 100.;
        Class_Variaveis_Vendas.CON_ACES_VELNOTO_CANCELAR = false;
        Class_Modulos_Externos.Criar_Botoes();
        Class_Modulos_Externos.PEDIDOS.clear();
        // Placing the screen in a desktop pane of its own gives it an ancestor pane. The F2 search
        // test looks that pane up to find the product search window. Because the pane is not
        // Interface_Vendas.desktop, the menu test does not count this screen.
        new JDesktopPane().add(new Interface_Baixas_Estoque());
        // Calling Responder with no answers leaves the recorded mensagens empty for this test.
        // Later assertions read messages by index from 0.
        Dialogos.Responder();
    }

    @AfterEach
    void restaurar() {
        Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO = 100.;
        Class_Variaveis_Vendas.CON_ACES_VELNOTO_CANCELAR = false;
    }

    /**
     * Every product starts with PRODUTO_ESTOQUE 10 and active 'S'. The stock checks later expect 9
     * after a write-off and 10 after a cancellation.
     */
    private static void Produto(int id, String codigo, String barras, String descricao, Double valor) {
        Apoio.Executar("insert into PRODUTOS (PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_ATIVO) values (?,?,?,?,10,?,'S')",
                id, codigo, barras, descricao, valor);
    }

    private static void Tecla(Component campo, int tecla) {
        // A KEY_PRESSED event is built and handed straight to each key listener. The handlers
        // therefore run right away on the test thread, without the event queue or keyboard focus.
        KeyEvent evt = new KeyEvent(campo, KeyEvent.KEY_PRESSED, 0, 0, tecla, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener ouvinte : campo.getKeyListeners()) {
            ouvinte.keyPressed(evt);
        }
    }

    private static void Buscar(String texto) {
        // Enter on the search field is the same path an operator takes with a scanned barcode, a
        // typed code or an ID. The field is expected to be empty afterwards.
        Interface_Baixas_Estoque.txt_produto_busca.setText(texto);
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_ENTER);
    }

    private static Object Celula(int linha, int coluna) {
        return Interface_Baixas_Estoque.Table.getValueAt(linha, coluna);
    }

    private static double Estoque(int produto) {
        return Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=?", produto);
    }

    private static double Item(String coluna, int baixa, int produto) {
        // The column name is joined into the SQL text, so callers pass only fixed BAIXAS_PRODUTOS
        // column names.
        return Apoio.Numero("select " + coluna + " from BAIXAS_PRODUTOS where BAIXA_ID=? and BAIXA_PRODUTO_ID=?", baixa, produto);
    }

    private static String Motivo(int baixa, int produto) {
        return String.valueOf(Apoio.Valor("select trim(BAIXA_PROD_MOTIVO) from BAIXAS_PRODUTOS where BAIXA_ID=? and BAIXA_PRODUTO_ID=?", baixa, produto));
    }

    /** Grava a baixa da tela (F8) respondendo à pergunta da NF-e; devolve o BAIXA_ID gravado. */
    private static int Baixar(String nfe) {
        // The queued button answers the NF-e question that saving asks. "Sim" leads to a request
        // in Class_Modulos_Externos.PEDIDOS; "Não" does not.
        Dialogos.Responder(Dialogos.Botao(nfe));
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F8);
        // The saved ID is taken as the largest BAIXA_ID. When saving fails, as in the failure
        // test, this is an older write-off, and that caller ignores the result.
        return (int) Apoio.Numero("select max(BAIXA_ID) from BAIXAS");
    }

    @Test
    void menuAbreUmaSoTelaNaAreaDeTrabalho() {
        JMenu menu = new Interface_Principal().getJMenuBar().getMenu(0);
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).getText().equals("Baixas de Estoque")) {
                // Clicking twice checks that a second click does not open a second write-off
                // window in Interface_Vendas.desktop.
                menu.getItem(i).doClick();
                menu.getItem(i).doClick();
            }
        }
        assertEquals(1, Arrays.stream(Interface_Vendas.desktop.getAllFrames()).filter(tela -> tela instanceof Interface_Baixas_Estoque).count());
    }

    @Test
    void adicionaPorBarrasCodigoEId() {
        Buscar("7890000007701");
        Buscar("VT7702");
        // "7701" matches no code or barcode, because 7701's code is "VT7701", so it is found by
        // ID. The item repeats product 7701 as a new third row, numbered 3 in column 0.
        Buscar("7701");
        assertEquals(3, Interface_Baixas_Estoque.Table.getRowCount());
        assertEquals("7702", Celula(1, 1));
        assertEquals("7701", Celula(2, 1));
        assertEquals(3, Celula(2, 0));
        // Columns 3, 4 and 5 hold the unit price, the quantity and the line subtotal, in Brazilian
        // format. The total is 20,00 + 8,50 + 20,00 = 48,50.
        assertEquals("8,50", Celula(1, 3));
        assertEquals("1,000", Celula(1, 4));
        assertEquals("8,50", Celula(1, 5));
        assertEquals("48,50", Interface_Baixas_Estoque.txt_total_venda.getText());
        assertEquals("", Interface_Baixas_Estoque.txt_produto_busca.getText());
    }

    @Test
    void buscaF2LevaOProdutoEscolhidoMesmoComIdIgualAoCodigoDeOutro() {
        Interface_Baixas_Estoque.txt_produto_busca.setText("ARROZ BAIXA");
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F2);
        List<JTable> tabelas = new ArrayList<>();
        // The search window opens in the same desktop pane as the write-off screen, so its JTable
        // is collected from the frames of that pane.
        Arrays.stream(((JDesktopPane) SwingUtilities.getAncestorOfClass(JDesktopPane.class, Interface_Baixas_Estoque.txt_produto_busca)).getAllFrames())
                .filter(tela -> tela instanceof Interface_Busca_Produto)
                .forEach(tela -> Dialogos.Procurar(tela.getContentPane(), JTable.class, tabelas));
        JTable tabela_info = tabelas.get(0);
        assertEquals(1, tabela_info.getRowCount());
        assertEquals("7705", tabela_info.getValueAt(0, 0));
        assertEquals("6,00", tabela_info.getValueAt(0, 5));
        // Enter on the result row must add 7705 by its ID. Product 7704, whose code is "7705",
        // must not be added instead.
        Tecla(tabela_info, KeyEvent.VK_ENTER);
        assertEquals(1, Interface_Baixas_Estoque.Table.getRowCount());
        assertEquals("7705", Celula(0, 1));
    }

    @Test
    void descontoUnitarioEmReaisEPorcentagemERecusaAcimaDoLimite() {
        // Typed digits count as cents, so "200" in R$ is 2,00 off each unit: 20,00 becomes 18,00.
        // The later "1000" in % is 10,00%: 8,50 becomes 7,65, a discount of 0,85. Totals: 18,00 +
        // 7,65 = 25,65 sold and 2,00 + 0,85 = 2,85 off.
        Dialogos.Responder(Dialogos.Digitar("200", "R$"));
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F6);
        Buscar("7701");
        Dialogos.Responder(Dialogos.Digitar("1000", "%"));
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F6);
        Buscar("7702");
        assertEquals("18,00", Celula(0, 3));
        assertEquals("2,00", Celula(0, 6));
        assertEquals("7,65", Celula(1, 3));
        assertEquals("0,85", Celula(1, 6));
        assertEquals("25,65", Interface_Baixas_Estoque.txt_total_venda.getText());
        assertEquals("2,85", Interface_Baixas_Estoque.txt_total_descontos.getText());

        Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO = 5.;
        // 10% is above the new 5% limit. The Botao(null) answer closes the dialog that follows,
        // and the item is not added, so the row count stays 2. mensagens index 1 holds the limit
        // warning shown after the discount prompt.
        Dialogos.Responder(Dialogos.Digitar("1000", "%"), Dialogos.Botao(null));
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F6);
        Buscar("7701");
        assertEquals(2, Interface_Baixas_Estoque.Table.getRowCount());
        assertTrue(Dialogos.mensagens.get(1).startsWith("O limite máximo de desconto é de 5,00"));
    }

    @Test
    void primeiroItemComDescontoAcimaDoLimiteERecusado() {
        Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO = 5.;
        Dialogos.Responder(Dialogos.Digitar("1000", "%"), Dialogos.Botao(null));
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F6);
        Buscar("7701");
        // The refusal also holds when the table is empty, so no row is added even for the first
        // item.
        assertEquals(0, Interface_Baixas_Estoque.Table.getRowCount());
        assertTrue(Dialogos.mensagens.get(1).startsWith("O limite máximo de desconto é de 5,00"), Dialogos.mensagens.toString());
    }

    @Test
    void cancelaItemRefazOsTotais() {
        Buscar("7701");
        Buscar("7702");
        // F3 acts on the selected row; selecting row 0 cancels 7701 and leaves 8,50 as the total.
        Interface_Baixas_Estoque.Table.setRowSelectionInterval(0, 0);
        Tecla(Interface_Baixas_Estoque.Table, KeyEvent.VK_F3);
        assertEquals(1, Interface_Baixas_Estoque.Table.getRowCount());
        assertEquals("7702", Celula(0, 1));
        assertEquals("8,50", Interface_Baixas_Estoque.txt_total_venda.getText());
    }

    @Test
    void gravaBaixaComMotivoPorLinhaEBaixaOEstoque() {
        Buscar("7701");
        Buscar("7702");
        Buscar("7704");
        Buscar("VT7705");
        // Columns 8, 9 and 10 are per-row flags saved as motive "C", "P" and "B". A row with none
        // set, here 7705, is saved with a blank motive.
        Interface_Baixas_Estoque.Table.setValueAt(true, 0, 8);
        Interface_Baixas_Estoque.Table.setValueAt(true, 1, 9);
        Interface_Baixas_Estoque.Table.setValueAt(true, 2, 10);
        int baixa = Baixar("Não");
        assertEquals("C", Motivo(baixa, 7701));
        assertEquals("P", Motivo(baixa, 7702));
        assertEquals("B", Motivo(baixa, 7704));
        assertEquals("", Motivo(baixa, 7705));
        // BAIXA_VALOR is 20,00 + 8,50 + 4,00 + 6,00 = 38,50. Every written-off product loses one
        // unit of stock, 10 down to 9, and "Não" leaves PEDIDOS empty.
        assertEquals(38.5, Apoio.Numero("select BAIXA_VALOR from BAIXAS where BAIXA_ID=?", baixa), 0.001);
        assertEquals(9.0, Estoque(7701), 0.001);
        assertEquals(9.0, Estoque(7705), 0.001);
        assertEquals(0, Interface_Baixas_Estoque.Table.getRowCount());
        assertTrue(Class_Modulos_Externos.PEDIDOS.isEmpty());
    }

    @Test
    void descontoTotalRepartidoDeixandoUmCentavoPorLinha() {
        Buscar("7702");
        Buscar("7701");
        Dialogos.Responder(Dialogos.Digitar("2500", "R$"));
        // 25,00 off a 28,50 sale leaves 3,50. It is shared so that each line keeps at least 0,01.
        // Traced: 7702 (8,50) keeps 0,01 with 8,49 off; 7701 (20,00) keeps 3,49 with 16,51 off.
        // 8,49 + 16,51 = 25,00, and the unit value becomes 3,49 at quantity 1.
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F7);
        assertEquals("25,00", Interface_Baixas_Estoque.txt_total_descontos.getText());
        assertEquals("3,50", Interface_Baixas_Estoque.txt_total_venda.getText());
        int baixa = Baixar("Não");
        assertEquals(0.01, Item("BAIXA_PROD_SUB_TOTAL", baixa, 7702), 0.001);
        assertEquals(8.49, Item("BAIXA_PROD_DESCONTO", baixa, 7702), 0.001);
        assertEquals(3.49, Item("BAIXA_PROD_SUB_TOTAL", baixa, 7701), 0.001);
        assertEquals(16.51, Item("BAIXA_PROD_DESCONTO", baixa, 7701), 0.001);
        assertEquals(3.49, Item("BAIXA_PROD_VAL_UNI", baixa, 7701), 0.001);
        assertEquals(1.0, Item("BAIXA_PROD_QNT", baixa, 7701), 0.001);
        assertEquals(25.0, Apoio.Numero("select BAIXA_DESCONTO from BAIXAS where BAIXA_ID=?", baixa), 0.001);
        assertEquals(9.0, Estoque(7702), 0.001);
    }

    @Test
    void gravacaoQueFalhaNumItemNaoGravaNadaEDeixaOsItensNaTela() {
        double baixas = Apoio.Numero("select count(*) from BAIXAS");
        Buscar("7701");
        // The 501-character extra info goes with item 7701 and makes saving fail. The test then
        // checks that nothing is kept: no new BAIXAS row, no 7701 item, stock still 10, and both
        // rows still on screen.
        Interface_Baixas_Estoque.txt_produto_inf_add.setText("X".repeat(501));
        Buscar("7702");
        Baixar("Não");
        assertEquals(2, Interface_Baixas_Estoque.Table.getRowCount());
        assertEquals(baixas, Apoio.Numero("select count(*) from BAIXAS"));
        assertEquals(0, Apoio.Numero("select count(*) from BAIXAS_PRODUTOS where BAIXA_PRODUTO_ID=7701"));
        assertEquals(10.0, Estoque(7701), 0.001);
    }

    @Test
    void gravaComNfeClicaOGanchoComABaixa() {
        Buscar("7701");
        int baixa = Baixar("Sim");
        assertEquals(1, Class_Modulos_Externos.PEDIDOS.size());
        assertTrue(Class_Modulos_Externos.PEDIDOS.get(0).startsWith("Emitir NF-e da baixa de estoque"));
        // The request text ends with " baixa_id=" followed by the saved ID, e.g. " baixa_id=42".
        assertTrue(Class_Modulos_Externos.PEDIDOS.get(0).endsWith(" baixa_id=" + baixa));
        assertEquals(1, Apoio.Numero("select count(*) from BAIXAS_PRODUTOS where BAIXA_ID=?", baixa));
    }

    @Test
    void cancelaBaixaSoComPermissaoEDevolveOEstoque() {
        Buscar("7701");
        Buscar("7702");
        int baixa = Baixar("Não");
        // Without CON_ACES_VELNOTO_CANCELAR, F12 shows only the permission message and asks for no
        // number, so no answer is queued and stock stays at 9.
        Dialogos.Responder();
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F12);
        assertEquals("Usuário sem permissão para cancelar baixas de estoque!", Dialogos.mensagens.get(0));
        assertEquals(9.0, Estoque(7701), 0.001);

        Class_Variaveis_Vendas.CON_ACES_VELNOTO_CANCELAR = true;
        // The typed number is the write-off to cancel. Cancelling sets BAIXA_SITUACAO to "CAN" and
        // puts back one unit for each item, returning both products to 10.
        Dialogos.Responder(Dialogos.Digitar(String.valueOf(baixa), null));
        Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F12);
        assertEquals("CAN", Apoio.Valor("select BAIXA_SITUACAO from BAIXAS where BAIXA_ID=?", baixa));
        assertEquals(10.0, Estoque(7701), 0.001);
        assertEquals(10.0, Estoque(7702), 0.001);

        // a mesma baixa de novo, e um número sem baixa: nada muda
        for (int numero : new int[]{baixa, 99999}) {
            Dialogos.Responder(Dialogos.Digitar(String.valueOf(numero), null));
            Tecla(Interface_Baixas_Estoque.txt_produto_busca, KeyEvent.VK_F12);
            // The exact list shows that each F12 only prompts and then reports not found. An
            // already cancelled write-off is treated like a missing one, and stock is not returned
            // twice.
            assertEquals(List.of("Número da baixa a cancelar:", "Baixa " + numero + " não encontrada ou já cancelada!"), Dialogos.mensagens);
        }
        assertEquals(10.0, Estoque(7701), 0.001);
    }

    @Test
    void recusaValorZeroQuantidadeZeroESemProduto() {
        Buscar("7703");
        // 7703 is loaded into the fields and not added, because its price is 0. Each later Enter
        // checks one field: price, then quantity, then product, giving messages 0, 1 and 2.
        assertEquals("7703", Interface_Baixas_Estoque.txt_produto_id.getText());
        Tecla(Interface_Baixas_Estoque.txt_produto_valor_venda, KeyEvent.VK_ENTER);
        Interface_Baixas_Estoque.txt_produto_valor_venda.setText("500");
        Interface_Baixas_Estoque.txt_produto_quantidade.setText("0");
        Tecla(Interface_Baixas_Estoque.txt_produto_quantidade, KeyEvent.VK_ENTER);
        Interface_Baixas_Estoque.txt_produto_id.setText("");
        Tecla(Interface_Baixas_Estoque.txt_produto_inf_add, KeyEvent.VK_ENTER);
        assertEquals(0, Interface_Baixas_Estoque.Table.getRowCount());
        assertEquals("O valor de venda do produto deve ser maior que zero (0,00)!", Dialogos.mensagens.get(0));
        assertEquals("A quantidade de venda do produto deve ser maior que zero (0,000)!", Dialogos.mensagens.get(1));
        assertEquals("Selecione um produto para prosseguir com a venda!", Dialogos.mensagens.get(2));
    }
}
