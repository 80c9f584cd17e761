/*
 * Runs the sales screen, Interface_Vendas, through its shortcut keys: F1/F2 searches, credits,
 * debts, discounts, cancelling items, quantity and the check-out scale. Keys go straight to the
 * static search field, and dialog answers are queued through Dialogos. The main window and the
 * sales screen are opened once on the Swing thread. Each test then clears rows with IDs 4100-4199,
 * closes every other frame and resets the sale state, so tests can run in any order.
 * Class_Busca_Direta_Produto.vendas_2 is the sales frame kept open across all tests.
 */
package vendas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apoio.Apoio;
import apoio.Dialogos;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import elmetra.Interface_Busca_Produto_CDV;

import modulos_externos.Class_Modulos_Externos;

import principal.Interface_Principal;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

/** Buscas de produto e cliente, créditos, edições da venda e balança de check-out (ids 4100-4199). */
class Buscas_Edicoes_VendaTest {

    @BeforeAll
    static void Iniciar() throws Exception {
        Apoio.Iniciar();
        // invokeAndWait opens the window and the sales screen on the event thread. Each call
        // finishes before the next starts, so Abrir_Vendas finds the main window already built.
        SwingUtilities.invokeAndWait(() -> new Interface_Principal().setVisible(true));
        SwingUtilities.invokeAndWait(Interface_Principal::Abrir_Vendas);
        Class_Modulos_Externos.Criar_Botoes();
    }

    @BeforeEach
    void Limpar() {
        // Each entry is a table plus its ID column, completed by the joined "between 4100 and
        // 4199". Rows keyed by a client ID come before CLIENTES in this order.
        for (String tabela : new String[]{"CONTAS_RECEBER where CONTA_REC_CLIENTE_ID", "CREDITO_INF where CRED_INF_CLIENTE", "CLIENTES where CLIENTE_ID", "PRODUTOS where PRODUTO_ID"}) {
            Apoio.Executar("delete from " + tabela + " between 4100 and 4199");
        }
        for (JInternalFrame janela : Interface_Vendas.desktop.getAllFrames()) {
            // Search and other windows left by an earlier test are closed, so Janela finds only
            // the window the current test opened. The sales frame itself stays.
            if (janela != Class_Busca_Direta_Produto.vendas_2) {
                janela.dispose();
            }
        }
        Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
        // A 10% limit lets the discount test trigger the supervisor prompt with 20%.
        Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO = 10.0;
        Class_Variaveis_Vendas.MODO_CDV = "N";
        Dialogos.Responder();
    }

    static void Produto(int id, String descricao, double valor, int unidade) {
        // Codes are derived from the ID: 4101 gets code "ZQ-4101" and barcode "78900004101". Stock
        // is 100. unidade is passed as given: 1 for the weighed item, 2 elsewhere.
        Apoio.Executar("insert into PRODUTOS (PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_UND, PRODUTO_ALIQ_ICMS, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA) "
                + "values (?, ?, ?, ?, ?, 1, 100, ?)", id, "ZQ-" + id, "7890000" + id, descricao, unidade, valor);
    }

    static void Cliente(int id, String nome, String documento) {
        Apoio.Executar("insert into CLIENTES (CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO, CLIENTE_CIDADE) "
                + "values (?, ?, ?, 'RG" + id + "', 'RUA A', '10', 'CENTRO', 1)", id, nome, documento);
    }

    /** A tecla como o operador a aperta no componente (os ouvintes de tecla dele). */
    static void Tecla(Component componente, int codigo, int modificadores) {
        // The modifiers mask lets the same helper send shortcuts such as Ctrl+L or Ctrl+Shift+D.
        // Listeners are called directly, so the handlers run before this method returns.
        KeyEvent evento = new KeyEvent(componente, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modificadores, codigo, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener ouvinte : componente.getKeyListeners()) {
            ouvinte.keyPressed(evento);
        }
    }

    static void Tecla(int codigo, int modificadores) {
        Tecla(Interface_Vendas.txt_produto_busca, codigo, modificadores);
    }

    static <T extends JInternalFrame> T Janela(Class<T> classe) {
        // Only the first frame of the class is returned. If none is open, the test fails with the
        // class name and "não abriu".
        for (JInternalFrame janela : Interface_Vendas.desktop.getAllFrames()) {
            if (classe.isInstance(janela)) {
                return classe.cast(janela);
            }
        }
        throw new AssertionError(classe.getSimpleName() + " não abriu");
    }

    /** Filtra a janela de busca aberta e escolhe a primeira linha com Enter. */
    static void Buscar_Escolher(Class<? extends Interface_Busca_Vendas> classe, String filtro) {
        Interface_Busca_Vendas busca = Janela(classe);
        busca.txt_filtro.setText(filtro);
        // The first Enter runs the filter in the search window, and the second, on its table,
        // passes the chosen row back to the sale.
        Tecla(busca.txt_filtro, KeyEvent.VK_ENTER, 0);
        Tecla(busca.tabela_info, KeyEvent.VK_ENTER, 0);
    }

    static void Vender(String codigo) {
        Interface_Vendas.txt_produto_busca.setText(codigo);
        Tecla(KeyEvent.VK_ENTER, 0);
    }

    static Object Celula(int linha, int coluna) {
        return Interface_Vendas.Table_Venda.getValueAt(linha, coluna);
    }

    @Test
    void busca_de_produto_por_descricao_e_por_codigo_adiciona_o_escolhido() {
        Produto(4101, "ARRUELA ZIRCONIO", 2.5, 2);
        Produto(4102, "PORCA ZIRCONIO", 3.0, 2);
        // outro produto tem por código o ID da porca: a escolhida é a porca
        Produto(4105, "CHAPA HAFNIO", 9.0, 2);
        // Product 4105's code now equals 4102's ID, so a match on code instead of the chosen ID
        // would add the wrong product.
        Apoio.Executar("update PRODUTOS set PRODUTO_CODIGO = '4102' where PRODUTO_ID = 4105");
        Tecla(KeyEvent.VK_F2, 0);
        Buscar_Escolher(Interface_Busca_Produto.class, "porca zirc");
        Tecla(KeyEvent.VK_F2, 0);
        Buscar_Escolher(Interface_Busca_Produto.class, "zq-4101");
        assertEquals("4102", Celula(0, 1));
        assertEquals("4101", Celula(1, 1));
        // The items are added in the order chosen, porca then arruela: 3,00 + 2,50 = 5,50.
        assertEquals("5,50", Interface_Vendas.txt_total_venda.getText());
        Class_Variaveis_Vendas.MODO_CDV = "S";
        Tecla(KeyEvent.VK_F2, 0);
        // With MODO_CDV "S", F2 opens the CDV product search instead; Janela fails the test if it
        // did not open.
        Janela(Interface_Busca_Produto_CDV.class);
    }

    @Test
    void texto_que_nada_acha_abre_a_busca_com_ele_como_filtro() {
        Produto(4103, "BUCHA NIOBIO", 1.0, 2);
        // "niobio" matches no code, barcode or ID, so the search window opens with the text
        // already in the filter, and nothing is sold.
        Vender("niobio");
        Interface_Busca_Produto busca = Janela(Interface_Busca_Produto.class);
        assertEquals("niobio", busca.txt_filtro.getText());
        assertEquals("4103", busca.tabela_info.getValueAt(0, 0));
        assertEquals(0, Interface_Vendas.Table_Venda.getRowCount());
    }

    @Test
    void busca_de_cliente_por_nome_e_por_documento_preenche_os_campos() {
        Cliente(4110, "JOANA TESTE QUATRO", "111.444.777-35");
        Cliente(4111, "MARIO TESTE QUATRO", "222.555.888-46");
        Tecla(KeyEvent.VK_F1, 0);
        Buscar_Escolher(Interface_Busca_Clientes.class, "joana teste");
        assertEquals("4110", Interface_Vendas.txt_cliente_id.getText());
        assertEquals("JOANA TESTE QUATRO", Interface_Vendas.txt_cliente_nome.getText());
        // The address is built as "logradouro, nº número - bairro".
        assertEquals("RUA A, nº 10 - CENTRO", Interface_Vendas.txt_cliente_endereco.getText());
        Tecla(KeyEvent.VK_F1, 0);
        Buscar_Escolher(Interface_Busca_Clientes.class, "222.555.888-46");
        assertEquals("4111", Interface_Vendas.txt_cliente_id.getText());
        assertEquals("222.555.888-46", Interface_Vendas.txt_cliente_cpf.getText());
        assertEquals("RG4111", Interface_Vendas.txt_cliente_ie.getText());
        assertTrue(Dialogos.mensagens.isEmpty(), "sem dívidas nem créditos, nada a avisar");
        // sem IE nem endereço no cadastro: campos vazios
        Apoio.Executar("insert into CLIENTES (CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_CIDADE) values (4112, 'PEDRO TESTE QUATRO', '4', 1)");
        Tecla(KeyEvent.VK_F1, 0);
        Buscar_Escolher(Interface_Busca_Clientes.class, "pedro teste");
        assertEquals("", Interface_Vendas.txt_cliente_ie.getText());
        assertEquals("", Interface_Vendas.txt_cliente_endereco.getText());
        // Ctrl+L clears the chosen client from the sale.
        Tecla(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK);
        assertEquals("", Interface_Vendas.txt_cliente_id.getText());
        assertEquals("", Interface_Vendas.txt_cliente_nome.getText());
    }

    @Test
    void busca_de_cliente_pelo_id_com_letras_acha_o_cliente() {
        Cliente(4113, "CARLA TESTE QUATRO", "5");
        Tecla(KeyEvent.VK_F1, 0);
        // The filter "cód. 4113" mixes letters and digits, yet still finds the client with ID
        // 4113.
        Buscar_Escolher(Interface_Busca_Clientes.class, "cód. 4113");
        assertEquals("4113", Interface_Vendas.txt_cliente_id.getText());
        assertEquals("CARLA TESTE QUATRO", Interface_Vendas.txt_cliente_nome.getText());
    }

    @Test
    void marcas_e_modelos_de_sucata_deixam_de_fora_a_sucata_sem_eles() {
        // "update or insert ... matching" makes the setup repeatable even if an earlier run left
        // these rows. 4190 has no brand or model; 4191 has lower-case ones.
        Apoio.Executar("update or insert into SUCATAS (SUCATA_ID, SUCATA_MARCA, SUCATA_MODELO) values (4190, null, null) matching (SUCATA_ID)");
        Apoio.Executar("update or insert into SUCATAS (SUCATA_ID, SUCATA_MARCA, SUCATA_MODELO) values (4191, 'fordq', 'kaq') matching (SUCATA_ID)");
        JComboBox<String> marcas = new JComboBox<>();
        JComboBox<String> modelos = new JComboBox<>();
        Class_Busca_Info_Pecas.Marcas(marcas);
        Class_Busca_Info_Pecas.Modelos(modelos);
        // The rows are removed right after the combos are filled, so the assertions check the
        // loaded lists, not the table.
        Apoio.Executar("delete from SUCATAS where SUCATA_ID in (4190, 4191)");
        assertEquals("", marcas.getItemAt(0));
        // The brand and model show in upper case. An index above 0 places them after the blank
        // first entry.
        assertTrue(((DefaultComboBoxModel<String>) marcas.getModel()).getIndexOf("FORDQ") > 0);
        assertTrue(((DefaultComboBoxModel<String>) modelos.getModel()).getIndexOf("KAQ") > 0);
    }

    @Test
    void dividas_vencidas_sao_avisadas_e_as_por_vencer_nao() {
        Cliente(4120, "DEVEDOR QUATRO", "1");
        Cliente(4121, "EM DIA QUATRO", "2");
        // Only the 150,00 due three days ago counts as overdue. The 80,00 due in thirty days must
        // bring no warning for client 4121.
        Apoio.Executar("insert into CONTAS_RECEBER (CONTA_REC_CLIENTE_ID, CONTA_REC_VALOR, CONTA_REC_VENC) values (4120, 150, current_date - 3)");
        Apoio.Executar("insert into CONTAS_RECEBER (CONTA_REC_CLIENTE_ID, CONTA_REC_VALOR, CONTA_REC_VENC) values (4121, 80, current_date + 30)");
        Tecla(KeyEvent.VK_F1, 0);
        Buscar_Escolher(Interface_Busca_Clientes.class, "devedor quatro");
        assertEquals(1, Dialogos.mensagens.size());
        assertTrue(Dialogos.mensagens.get(0).contains("150,00 em dívidas pendentes"), Dialogos.mensagens.get(0));
        Dialogos.Responder();
        Tecla(KeyEvent.VK_F1, 0);
        Buscar_Escolher(Interface_Busca_Clientes.class, "em dia quatro");
        assertTrue(Dialogos.mensagens.isEmpty());
    }

    @Test
    void credito_do_cliente_vira_desconto_e_fica_usado() {
        Produto(4130, "CORRENTE TANTALO", 50.0, 2);
        Cliente(4130, "CREDOR QUATRO", "3");
        // Only the status '0' credit of 12,50 is offered. The status '1' credit of 99 must be
        // ignored, or the discount would not be 12,50.
        Apoio.Executar("insert into CREDITO_INF (CRED_INF_CLIENTE, CRED_INF_VALOR, CRED_INF_STATUS) values (4130, 12.5, '0')");
        Apoio.Executar("insert into CREDITO_INF (CRED_INF_CLIENTE, CRED_INF_VALOR, CRED_INF_STATUS) values (4130, 99, '1')");
        Vender("ZQ-4130");
        // The two answers accept the credit and then pick it in the selection dialog that opens
        // after choosing the client.
        Dialogos.Responder(Dialogos.Botao("Sim"), Dialogos.Botao("Selecionar"));
        Tecla(KeyEvent.VK_F1, 0);
        Buscar_Escolher(Interface_Busca_Clientes.class, "credor quatro");
        assertEquals("12,50", Interface_Vendas.txt_total_descontos.getText());
        assertEquals("37,50", Interface_Vendas.txt_total_venda.getText());
        // Once used, no credit with status '0' is left for the client, which is why choosing the
        // client again later asks nothing.
        assertEquals(0.0, Apoio.Numero("select count(*) from CREDITO_INF where CRED_INF_CLIENTE = 4130 and CRED_INF_STATUS = '0'"));
        // um item lançado depois não tira o crédito da venda
        Produto(4131, "ELO TANTALO", 10.0, 2);
        Vender("ZQ-4131");
        assertEquals("12,50", Interface_Vendas.txt_total_descontos.getText());
        // The credit stays a fixed 12,50 discount: 50,00 + 10,00 - 12,50 = 47,50.
        assertEquals("47,50", Interface_Vendas.txt_total_venda.getText());
        // sem crédito em aberto, escolher o cliente de novo não pergunta nada
        Dialogos.Responder();
        Tecla(KeyEvent.VK_F1, 0);
        Buscar_Escolher(Interface_Busca_Clientes.class, "credor quatro");
        assertTrue(Dialogos.mensagens.isEmpty());
    }

    @Test
    void cancelar_item_refaz_os_totais_e_sem_item_escolhido_avisa() {
        Produto(4140, "PINO COBALTO", 4.0, 2);
        Produto(4141, "TRAVA COBALTO", 6.0, 2);
        Vender("ZQ-4140");
        Vender("ZQ-4141");
        Interface_Vendas.Table_Venda.setRowSelectionInterval(0, 0);
        Tecla(KeyEvent.VK_F3, 0);
        assertEquals(1, Interface_Vendas.Table_Venda.getRowCount());
        assertEquals("4141", Celula(0, 1));
        assertEquals("6,00", Interface_Vendas.txt_total_venda.getText());
        Interface_Vendas.Table_Venda.clearSelection();
        // With no row selected, F3 cancels nothing and only warns.
        Tecla(KeyEvent.VK_F3, 0);
        assertEquals(1, Interface_Vendas.Table_Venda.getRowCount());
        assertEquals("Selecione um item para cancelar!", Dialogos.mensagens.get(0));
    }

    @Test
    void quantidade_vale_para_o_proximo_item() {
        Produto(4150, "CABO IRIDIO", 2.0, 2);
        // F5, dígitos no teclado e Enter
        Dialogos.Responder(Dialogos.Teclar("2500"));
        Tecla(KeyEvent.VK_F5, 0);
        Vender("ZQ-4150");
        assertEquals("2,500", Celula(0, 4));
        assertEquals("5,00", Interface_Vendas.txt_total_venda.getText());
    }

    @Test
    void desconto_total_acima_do_limite_e_recusado_e_acrescimo_soma() {
        Produto(4160, "MOLA RODIO", 100.0, 2);
        Produto(4161, "GANCHO RODIO", 20.0, 2);
        Vender("ZQ-4160");
        Vender("ZQ-4161");
        // 20 % com limite de 10 %: pede o supervisor; sem ele é recusado, com ele vale
        Dialogos.Responder(Dialogos.Digitar("20,00", "%"), Dialogos.Botao("Cancelar"));
        Tecla(KeyEvent.VK_F7, 0);
        assertTrue(Dialogos.mensagens.get(2).startsWith("O limite máximo de desconto é de 10,00"), Dialogos.mensagens.toString());
        assertEquals("120,00", Interface_Vendas.txt_total_venda.getText());
        // With the supervisor's login confirmed, 20% of 120,00 = 24,00 off. The 5% surcharge on
        // the discounted 96,00 is 4,80, giving 100,80.
        Dialogos.Responder(Dialogos.Digitar("20,00", "%"), Interface_VendasTest.Preencher("Confirmar", "supervisor", "1234"));
        Tecla(KeyEvent.VK_F7, 0);
        Dialogos.Responder(Dialogos.Digitar("5,00", "%"));
        Tecla(KeyEvent.VK_F9, 0);
        assertEquals("24,00", Interface_Vendas.txt_total_descontos.getText());
        assertEquals("4,80", Interface_Vendas.txt_total_acrescimos.getText());
        assertEquals("100,80", Interface_Vendas.txt_total_venda.getText());
        // cancelar um item ou lançar outro mantém o desconto e o acréscimo dados na venda
        Interface_Vendas.Table_Venda.setRowSelectionInterval(1, 1);
        Tecla(KeyEvent.VK_F3, 0);
        // The discount and surcharge stay fixed amounts: cancelling the 20,00 item gives 80,00 -
        // 24,00 + 4,80 = 80,80, and selling it again returns to 100,80.
        assertEquals("80,80", Interface_Vendas.txt_total_venda.getText());
        Vender("ZQ-4161");
        assertEquals("100,80", Interface_Vendas.txt_total_venda.getText());
        assertEquals("24,00", Interface_Vendas.txt_total_descontos.getText());
    }

    @Test
    void balanca_de_checkout_toledo_e_filizola_adicionam_o_peso() throws Exception {
        Produto(4170, "QUEIJO PRATO ESCANDIO", 40.0, 1);
        // The scale reading is a preset text, so each model's path adds 1,250 × 40,00 = 50,00; two
        // items make 100,00.
        Class_Variaveis_Plugins.PESO_BALANCA_CHECKOUT = "1,250";
        for (String modelo : new String[]{"Toledo", "Filizola"}) {
            Class_Variaveis_Vendas.MODELO_CHECKOUT = modelo;
            // Ctrl+P opens the check-out scale search for the model set in MODELO_CHECKOUT. The
            // window's filter field and Filtro_Produtos are static, so they are used without a
            // window reference.
            Tecla(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK);
            Janela(Interface_Busca_Produto_Balanca_CheckOut.class);
            Interface_Busca_Produto_Balanca_CheckOut.txt_filtro.setText("escandio");
            Interface_Busca_Produto_Balanca_CheckOut.Filtro_Produtos();
            Tecla(Interface_Busca_Produto_Balanca_CheckOut.tabela_info, KeyEvent.VK_ENTER, 0);
        }
        // The items are polled for up to 100 × 50 ms = 5 s until both rows appear, since the scale
        // items are not always in the table when the Enter returns.
        for (int i = 0; i < 100 && Interface_Vendas.Table_Venda.getRowCount() < 2; i++) {
            Thread.sleep(50);
        }
        assertEquals("1,250", Celula(0, 4));
        assertEquals("1,250", Celula(1, 4));
        assertEquals("100,00", Interface_Vendas.txt_total_venda.getText());
        // The model is reset so that later tests do not run with a check-out scale set.
        Class_Variaveis_Vendas.MODELO_CHECKOUT = "Não Possui";
    }

    @Test
    void atalhos_minimizar_e_cadastros_nos_modulos_externos() {
        Class_Modulos_Externos.PEDIDOS.clear();
        // Ctrl+F1 and Ctrl+F2 pass client and product registration to the external modules, which
        // record a request each in PEDIDOS, in key order.
        Tecla(KeyEvent.VK_F1, KeyEvent.CTRL_DOWN_MASK);
        Tecla(KeyEvent.VK_F2, KeyEvent.CTRL_DOWN_MASK);
        assertEquals(2, Class_Modulos_Externos.PEDIDOS.size());
        assertTrue(Class_Modulos_Externos.PEDIDOS.get(0).startsWith("Cadastrar cliente"));
        assertTrue(Class_Modulos_Externos.PEDIDOS.get(1).startsWith("Cadastrar produto"));
        Tecla(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK);
        // Ctrl+M shows the shortcut help; its text is mensagens entry 2, after the messages the
        // two requests produced.
        assertTrue(Dialogos.mensagens.get(2).contains("F7 - Desconto na venda"));
        Tecla(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK);
        assertFalse(Class_Busca_Direta_Produto.vendas_2.isIcon(), "Ctrl+D sem Shift não faz nada");
        // Only Ctrl together with Shift+D minimizes the sales frame. Abrir_Vendas afterwards
        // brings the screen back for later tests.
        Tecla(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);
        assertTrue(Class_Busca_Direta_Produto.vendas_2.isIcon());
        Interface_Principal.Abrir_Vendas();
    }
}
