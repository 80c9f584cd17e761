package vendas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import apoio.Apoio;
import apoio.Dialogos;

import principal.Interface_Principal;

import variaveis.Class_Variaveis_Vendas;

/**
 * O caixa lança produtos na tela de vendas: digita no campo de busca e tecla Enter. Produtos
 * 93100-93199 são desta classe.
 */
class Interface_VendasTest {

    @BeforeAll
    static void iniciar() throws Exception {
        Apoio.Iniciar();
        SwingUtilities.invokeAndWait(() -> new Interface_Principal().setVisible(true));
        SwingUtilities.invokeAndWait(Interface_Principal::Abrir_Vendas);
    }

    @BeforeEach
    void limpar() {
        for (String sql : new String[]{"delete from PEDIDOS_BISTRO where PED_BIST_VOUCHER starting with 'V931'",
            "delete from PRODUTOS_COMPOSTOS_SUB where PROD_COMPOSTO_ID between 93100 and 93199", "delete from PRODUTOS_COMPOSTOS where PROD_COMPOSTO_ID between 93100 and 93199",
            "delete from PRODUTOS_AGREGADOS_SUB where PROD_AGREGADO_ID between 93100 and 93199", "delete from PRODUTOS_AGREGADOS where PROD_AGREGADO_ID between 93100 and 93199",
            "delete from PRODUTOS_LOTES where PRODUTO_LOTE_PROD between 93100 and 93199", "delete from PRODUTOS where PRODUTO_ID between 93100 and 93199"}) {
            Apoio.Executar(sql);
        }
        Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
        Interface_Vendas.txt_produto_quantidade.setText("1000");
        Interface_Vendas.txt_produto_inf_add.setText("");
        Class_Variaveis_Vendas.SELECIONA_LOTE_VENDA = "N";
        Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO = 100.0;
        Dialogos.Responder();
    }

    /** Produto de venda por unidade (PRODUTO_UND 2) ou por quilo (1), em estoque. */
    static void Produto(int id, String codigo, String barras, String descricao, double valor, int und) {
        Apoio.Executar("insert into PRODUTOS (PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA, PRODUTO_ESTOQUE, PRODUTO_UND, PRODUTO_ALIQ_ICMS, "
                + "PRODUTO_ATIVO, PRODUTO_ATIVO_IMOBILIZADO, PRODUTO_VENDA_UND, PRODUTO_TEM_ADICIONAIS) values (?, ?, ?, ?, ?, 100, ?, 1, 'S', 'N', 'N', 'N')", id, codigo, barras, descricao, valor, und);
    }

    static void Tecla(Component campo, int tecla) {
        KeyEvent evt = new KeyEvent(campo, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, tecla, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener l : campo.getKeyListeners()) {
            l.keyPressed(evt);
        }
    }

    static void Buscar(String texto) {
        Interface_Vendas.txt_produto_busca.setText(texto);
        Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_ENTER);
    }

    static String Celula(int linha, int coluna) {
        return String.valueOf(Interface_Vendas.Table_Venda.getValueAt(linha, coluna));
    }

    static int Linhas() {
        return Interface_Vendas.Table_Venda.getRowCount();
    }

    /** Preenche os campos de texto da janela, na ordem, e clica o botão. */
    static java.util.function.Consumer<JDialog> Preencher(String botao, String... textos) {
        return dialogo -> {
            List<JTextComponent> campos = new ArrayList<>();
            Dialogos.Procurar(dialogo, JTextComponent.class, campos);
            for (int i = 0; i < textos.length; i++) {
                campos.get(i).setText(textos[i]);
            }
            Dialogos.Botao(botao).accept(dialogo);
        };
    }

    /** Escolhe a linha da tabela da janela e clica Selecionar. */
    static java.util.function.Consumer<JDialog> Escolher(int linha) {
        return dialogo -> {
            List<JTable> tabelas = new ArrayList<>();
            Dialogos.Procurar(dialogo, JTable.class, tabelas);
            tabelas.get(0).setRowSelectionInterval(linha, linha);
            Dialogos.Botao("Selecionar").accept(dialogo);
        };
    }

    @Test
    void lancaPorBarrasCodigoEIdESomaOTotal() {
        Produto(93101, "C93101", "7890000931019", "CANETA AZUL", 2.5, 2);
        Produto(93102, "C93102", null, "CADERNO", 12.0, 2);

        Buscar("7890000931019");
        Buscar("C93102");
        Interface_Vendas.txt_produto_quantidade.setText("2000");
        Buscar("93101");

        assertEquals(3, Linhas());
        assertEquals("93101", Celula(0, 1));
        assertEquals("93102", Celula(1, 1));
        assertEquals("2,000", Celula(2, 4));
        assertEquals("5,00", Celula(2, 8));
        assertEquals("CANETA AZUL", Interface_Vendas.txt_exibe_nome.getText());
        assertEquals("19,50", Interface_Vendas.txt_total_venda.getText());
        assertEquals("", Interface_Vendas.txt_produto_busca.getText());
        assertEquals("1,000", Interface_Vendas.txt_produto_quantidade.getText());
    }

    @Test
    void codigoQueNadaAchaNaoLancaNada() {
        Interface_Vendas.txt_produto_busca.setText("NAO-EXISTE-93199");
        assertFalse(Class_Busca_Direta_Produto.Buscar_Produto());
        assertEquals(0, Linhas());
    }

    @Test
    void precoZeroPedeOValorQueOCaixaDigita() {
        Produto(93103, "C93103", null, "SERVICO AVULSO", 0.0, 2);

        Buscar("C93103");
        assertEquals(0, Linhas());

        Interface_Vendas.txt_produto_valor_venda.setText("3550");
        Tecla(Interface_Vendas.txt_produto_valor_venda, KeyEvent.VK_ENTER);
        assertEquals(1, Linhas());
        assertEquals("35,50", Celula(0, 16));
    }

    @Test
    void etiquetaDaBalancaDaOPesoPeloValor() {
        Produto(93104, "C93104", null, "QUEIJO KG", 25.0, 1);

        // prefixo 2, id em NUM_BAR_PRODUTO_PESADO (6) dígitos, valor 12,500
        Buscar("2093104012500");

        assertEquals(1, Linhas());
        assertEquals("93104", Celula(0, 1));
        assertEquals("0,500", Celula(0, 4));
        assertEquals("12,50", Celula(0, 8));
    }

    @Test
    void etiquetaDaBalancaLancaOProdutoDoIdInteiro() {
        // o id 9313 está dentro do id de outro produto pesado
        Apoio.Executar("delete from PRODUTOS where PRODUTO_ID = 9313");
        Produto(93130, "C93130", null, "QUEIJO MINAS KG", 40.0, 1);
        Produto(9313, "C9313", null, "PRESUNTO KG", 25.0, 1);

        Buscar("2009313012500");

        assertEquals(1, Linhas());
        assertEquals("9313", Celula(0, 1));
        assertEquals("0,500", Celula(0, 4));
        Apoio.Executar("delete from PRODUTOS where PRODUTO_ID = 9313");
    }

    @Test
    void kitLancaCadaComponenteEParaNele() {
        Produto(93105, "C93105", null, "SHAMPOO", 20.0, 2);
        Produto(93106, "C93106", null, "CONDICIONADOR", 25.0, 2);
        Apoio.Executar("insert into PRODUTOS_COMPOSTOS (PROD_COMPOSTO_ID, PROD_REF_TOTAL) values (93105, 40)");
        Apoio.Executar("insert into PRODUTOS_COMPOSTOS_SUB (PROD_COMPOSTO_ID, PROD_COMP_ID, PROD_COMP_QNT, PROD_COMP_VALOR) values (93105, 93105, 1, 18)");
        Apoio.Executar("insert into PRODUTOS_COMPOSTOS_SUB (PROD_COMPOSTO_ID, PROD_COMP_ID, PROD_COMP_QNT, PROD_COMP_VALOR) values (93105, 93106, 2, 11)");

        Interface_Vendas.txt_produto_busca.setText("#comp93105");
        assertTrue(Class_Busca_Direta_Produto.Buscar_Produto());

        assertEquals(2, Linhas());
        assertEquals("2,000", Celula(1, 4));
        assertEquals("11,00", Celula(1, 16));
        assertEquals("40,00", Interface_Vendas.txt_total_venda.getText());
    }

    @Test
    void agregadoRepartePeloEstoqueContandoOQueJaEstaNaVenda() {
        Produto(93107, "93107", null, "PARAFUSO A", 5.0, 2);
        Produto(93108, "93108", null, "PARAFUSO B", 1.0, 2);
        Apoio.Executar("update PRODUTOS set PRODUTO_ESTOQUE = 2 where PRODUTO_ID = 93107");
        Apoio.Executar("insert into PRODUTOS_AGREGADOS (PROD_AGREGADO_ID, PROD_AGR_REF_TEXT, PROD_AGR_REF_TOTAL) values (93107, 'PARAFUSO', 0.5)");
        Apoio.Executar("insert into PRODUTOS_AGREGADOS_SUB (PROD_AGREGADO_ID, PROD_AGR_ID) values (93107, 93107)");
        Apoio.Executar("insert into PRODUTOS_AGREGADOS_SUB (PROD_AGREGADO_ID, PROD_AGR_ID) values (93107, 93108)");
        Buscar("93107");

        Interface_Vendas.txt_produto_quantidade.setText("3000");
        Buscar("#agr93107");

        // A tem 2 em estoque e 1 já na venda: leva mais 1, B leva os 2 que faltam
        assertEquals(3, Linhas());
        assertEquals("93107", Celula(1, 1));
        assertEquals("1,000", Celula(1, 4));
        assertEquals("93108", Celula(2, 1));
        assertEquals("2,000", Celula(2, 4));
        assertEquals("#agr", Celula(2, 11));
        assertEquals("", Interface_Vendas.txt_produto_busca.getText());
    }

    @Test
    void buscaDeAgregadoAbreFiltradaELancaOEscolhido() throws Exception {
        Produto(93109, "93109", null, "ARRUELA", 1.0, 2);
        Apoio.Executar("insert into PRODUTOS_AGREGADOS (PROD_AGREGADO_ID, PROD_AGR_REF_TEXT, PROD_AGR_REF_TOTAL) values (93109, 'ARRUELA ZINCADA 93109', 0.2)");
        Apoio.Executar("insert into PRODUTOS_AGREGADOS_SUB (PROD_AGREGADO_ID, PROD_AGR_ID) values (93109, 93109)");

        Buscar("$ZINCADA 93109");
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(1, Interface_Busca_Produto_Agregado.tabela_info.getRowCount());
        Interface_Busca_Produto_Agregado.tabela_info.setRowSelectionInterval(0, 0);
        Tecla(Interface_Busca_Produto_Agregado.tabela_info, KeyEvent.VK_ENTER);

        assertEquals(1, Linhas());
        assertEquals("93109", Celula(0, 1));
        assertEquals("0,20", Celula(0, 16));
    }

    @Test
    void voucherDoBistroLancaOsPedidos() {
        Produto(93110, "C93110", null, "SUCO", 6.0, 2);
        Produto(93111, "C93111", null, "PASTEL", 7.0, 2);
        Apoio.Executar("insert into PEDIDOS_BISTRO (PED_BIST_VOUCHER, PED_BIST_PRODUTO_ID, PED_BIST_PROD_QNT, PED_BIST_PROD_ACRESCIMO) values ('V93110', 93110, 2, 0)");
        Apoio.Executar("insert into PEDIDOS_BISTRO (PED_BIST_VOUCHER, PED_BIST_PRODUTO_ID, PED_BIST_PROD_QNT, PED_BIST_PROD_ACRESCIMO) values ('V93110', 93111, 1, 8)");

        Buscar("V93110");

        assertEquals(2, Linhas());
        assertEquals("12,00", Celula(0, 8));
        assertEquals("8,00", Celula(1, 16));
        assertEquals(List.of("V93110", "V93110"), Interface_Vendas.VOUCHER_BISTRO);
    }

    @Test
    void variosPrecosOCaixaEscolheUm() {
        Produto(93112, "C93112", null, "CIMENTO", 30.0, 2);
        Apoio.Executar("update PRODUTOS set PRODUTO_VAL_VENDA_2 = 27.5, PRODUTO_VAL_VENDA_4 = 25 where PRODUTO_ID = 93112");

        Dialogos.Responder(Escolher(1));
        Buscar("C93112");

        assertEquals(1, Linhas());
        assertEquals("27,50", Celula(0, 16));
    }

    @Test
    void loteEscolhidoVaiParaOItem() {
        Produto(93113, "C93113", null, "REMEDIO", 9.0, 2);
        Apoio.Executar("insert into PRODUTOS_LOTES (PRODUTO_LOTE_ID, PRODUTO_LOTE_PROD, PRODUTO_LOTE_QNT) values (93113, 93113, 5)");
        Apoio.Executar("insert into PRODUTOS_LOTES (PRODUTO_LOTE_ID, PRODUTO_LOTE_PROD, PRODUTO_LOTE_QNT) values (93114, 93113, 7)");
        Class_Variaveis_Vendas.SELECIONA_LOTE_VENDA = "S";

        Dialogos.Responder(Escolher(1));
        Buscar("C93113");

        assertEquals(1, Linhas());
        assertEquals("93114", Celula(0, 10));
        assertEquals(null, Class_Adiciona_Produto_Venda.PRODUTO_LOTE);
    }

    @Test
    void diversosLevaADescricaoDigitada() {
        Produto(93115, "C93115", null, "DIVERSOS", 4.0, 2);

        Dialogos.Responder(Dialogos.Digitar("FITA ISOLANTE", null));
        Buscar("C93115");

        assertEquals(1, Linhas());
        assertEquals("FITA ISOLANTE", Celula(0, 11));
    }

    @Test
    void descontoUnitarioAcimaDoLimiteSoComSupervisor() {
        Produto(93116, "C93116", null, "TINTA", 100.0, 2);
        Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO = 10.0;

        Apoio.Executar("delete from USUARIOS where USUARIO_LOGIN = 'caixa93'");
        Apoio.Executar("insert into USUARIOS (USUARIO_LOGIN, USUARIO_SENHA, USUARIO_SUPERVISOR) values ('caixa93', '81dc9bdb52d04dc20036dbd8313ed055', 'N')");

        // F6: 20% no próximo item; nem um caixa que não é supervisor nem uma senha errada liberam
        Dialogos.Responder(Preencher(null, "0", "2000"), Preencher("Confirmar", "caixa93", "1234").andThen(Preencher("Confirmar", "supervisor", "errada")).andThen(Dialogos.Botao("Cancelar")));
        Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F6);
        Buscar("C93116");
        assertEquals(0, Linhas());
        assertEquals(2, Dialogos.mensagens.stream().filter(m -> m.startsWith("Usuário ou senha inválidos")).count());
        assertTrue(Dialogos.mensagens.contains("O limite máximo de desconto é de 10,00 %."));

        // de novo, agora com o supervisor
        Dialogos.Responder(Preencher("Confirmar", "supervisor", "1234"));
        Buscar("C93116");
        assertEquals(1, Linhas());
        assertEquals("20,00", Celula(0, 6));
        assertEquals("80,00", Celula(0, 16));
        assertEquals("80,00", Interface_Vendas.txt_total_venda.getText());
        assertEquals("20,00", Interface_Vendas.txt_total_descontos.getText());
        assertEquals(0.0, Class_Adiciona_Produto_Venda.DESCONTO_UNI_PORCENTAGEM);
    }

    @Test
    void descontoUnitarioEmReaisDentroDoLimiteNaoPedeSupervisor() throws Exception {
        Produto(93117, "C93117", null, "PINCEL", 10.0, 2);
        Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO = 10.0;

        // F6, R$ 1,00 no teclado e Enter, como o caixa: a tecla tratada na thread da tela
        Dialogos.Responder(Dialogos.Teclar("100"));
        SwingUtilities.invokeAndWait(() -> Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F6));
        Buscar("C93117");

        assertEquals(1, Dialogos.mensagens.size());
        assertEquals("9,00", Celula(0, 16));
    }
}
