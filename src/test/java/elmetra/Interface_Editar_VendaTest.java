/*
 * Drives the completed-sales screen end to end against the database. One Interface_Editar_Venda is
 * opened inside a desktop pane before the tests run. Each test seeds its own products and a sale
 * in its own id range, opens the sale by number, and then edits, saves or cancels it through the
 * screen's static fields. It checks both what the screen shows and what the tables hold
 * afterwards. Dialog answers are queued with Responder just before the click that raises them, and
 * the dialog texts are compared in order. Outro_Terminal makes a step of saving or cancelling meet
 * a locked row and fail partway.
 */
package elmetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apoio.Apoio;
import apoio.Dialogos;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import principal.Interface_Principal;

import variaveis.Class_Variaveis_Vendas;

import vendas.Interface_Vendas;

/** Vendas realizadas: abrir, editar, salvar e cancelar pela tela (produtos, vendedores e clientes 8100-8199). */
class Interface_Editar_VendaTest {

    /**
     * The screen lives in a JDesktopPane, so it needs a visible JFrame; it is built once and its
     * static fields are shared by every test in this class.
     */
    @BeforeAll
    static void Abrir_Tela() {
        Apoio.Iniciar();
        // Fixed sellers and customers, upserted so reruns keep one row per id; the seller list
        // shows entries as id, " - ", name.
        Apoio.Executar("update or insert into VENDEDORES (VENDEDOR_ID, VENDEDOR_NOME) values (8101, 'JOAO ELM') matching (VENDEDOR_ID)");
        Apoio.Executar("update or insert into VENDEDORES (VENDEDOR_ID, VENDEDOR_NOME) values (8102, 'MARIA ELM') matching (VENDEDOR_ID)");
        Apoio.Executar("update or insert into CLIENTES (CLIENTE_ID, CLIENTE_NOME) values (8101, 'CLIENTE UM ELM') matching (CLIENTE_ID)");
        Apoio.Executar("update or insert into CLIENTES (CLIENTE_ID, CLIENTE_NOME) values (8102, 'CLIENTE DOIS ELM') matching (CLIENTE_ID)");
        JDesktopPane desktop = new JDesktopPane();
        JFrame janela = new JFrame();
        janela.add(desktop);
        janela.setSize(1200, 800);
        janela.setVisible(true);
        Interface_Editar_Venda tela = new Interface_Editar_Venda();
        desktop.add(tela);
        tela.setVisible(true);
    }

    /**
     * Tests switch these shared static flags off or on, and resetting them after each test keeps
     * one test's denial or mode from leaking into the next.
     */
    @AfterEach
    void Padroes() {
        Class_Variaveis_Vendas.SELECIONA_LOTE_VENDA = "N";
        Class_Variaveis_Vendas.MODO_CDV = "N";
        Class_Variaveis_Vendas.CON_ACES_VENDAS_EDITAR = true;
        Class_Variaveis_Vendas.CON_ACES_VENDAS_CANCELAR = true;
    }

    /** Produto ativo com estoque também no local de venda; valores: PRODUTO_VAL_VENDA e _2. */
    static void Produto(int id, String descricao, double estoque, double valor, Double valor_2) {
        // Lots and location rows are deleted and PRODUTOS is upserted with the scrap-part columns
        // cleared, so each run starts from exactly the stock given.
        Apoio.Executar("delete from PRODUTOS_LOTES where PRODUTO_LOTE_PROD=?", id);
        Apoio.Executar("delete from PRODUTOS_LOCAL_ESTOQUE where PRODUTO_LOC_EST_PROD=?", id);
        Apoio.Executar("update or insert into PRODUTOS (PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE,"
                + " PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_SUCATA_ID, PRODUTO_SUCATA_PAI, PRODUTO_SUCATA_VENDA_PAI)"
                + " values (?,?,?,?,?,?,?,null,null,null) matching (PRODUTO_ID)", id, "ELM" + id, "789" + id, descricao, estoque, valor, valor_2);
        // The same quantity goes to the location row, so the product and location totals start
        // equal.
        Apoio.Executar("insert into PRODUTOS_LOCAL_ESTOQUE values (?,?,?)", id, Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE, estoque);
    }

    /** Venda de 10/01/2026 paga em dinheiro; cada item: produto, quantidade, valor unitário, lote. */
    static int Venda(Integer vendedor, Integer cliente, Object[]... itens) {
        // The RETURNING clause makes the insert yield one row, which Valor reads as the new
        // VENDA_ID; commission is 1.5, with no surcharge or discount.
        int id = ((Number) Apoio.Valor("insert into VENDAS (VENDA_DATA, VENDA_COMISSAO, VENDA_VENDEDOR_ID, VENDA_CLIENTE_ID, VENDA_ACRESCIMO, VENDA_DESCONTO)"
                + " values ('2026-01-10 10:00:00', 1.5, ?, ?, 0, 0) returning VENDA_ID", vendedor, cliente)).intValue();
        double total = 0;
        for (Object[] item : itens) {
            // Subtotal is quantity times unit price: {8101, 2, 10.0} gives 20.0, and with {8102,
            // 1, 5.5} the sale total is 25.5.
            double subtotal = ((Number) item[1]).doubleValue() * ((Number) item[2]).doubleValue();
            // An optional fourth element is the lot id, otherwise null; the unit price is stored
            // both with and without discount, since none applies.
            Apoio.Executar("insert into VENDAS_PRODUTOS (VENDA_ID, VENDA_PRODUTO_ID, VENDA_PRODUTO_LOTE, VENDA_PROD_QNT, VENDA_PROD_VAL_UNI,"
                    + " VENDA_PROD_VAL_UNI_S_DESC, VENDA_PROD_SUB_TOTAL, VENDA_PROD_DESCONTO, VENDA_PROD_ACRESCIMO) values (?,?,?,?,?,?,?,0,0)",
                    id, item[0], item.length > 3 ? item[3] : null, item[1], item[2], item[2], subtotal);
            total += subtotal;
        }
        // The header total is written after the items, and one payment of form 1 covers it all;
        // the screen shows that form as DINHEIRO.
        Apoio.Executar("update VENDAS set VENDA_VALOR=? where VENDA_ID=?", total, id);
        Apoio.Executar("insert into VENDAS_FORMAS_PAG (VENDA_ID, VENDA_FORMA_PAG, VENDA_F_PAG_VALOR) values (?, 1, ?)", id, total);
        return id;
    }

    /** O caixa digita o número da venda e tecla Enter. */
    static void Abrir(int id) {
        Interface_Editar_Venda.txt_venda_id.setText(String.valueOf(id));
        // The same as pressing Enter; the tests assert right after, so the screen must load the
        // sale within this call.
        Interface_Editar_Venda.txt_venda_id.postActionEvent();
    }

    /** Resposta a uma janela de escolha: seleciona a linha e clica Selecionar. */
    static Consumer<JDialog> Linha(int linha) {
        // Runs on the event thread once the dialog appears: selects row linha of the first table
        // found, then clicks "Selecionar".
        return dialogo -> {
            List<JTable> tabelas = new ArrayList<>();
            Dialogos.Procurar(dialogo, JTable.class, tabelas);
            tabelas.get(0).setRowSelectionInterval(linha, linha);
            Dialogos.Botao("Selecionar").accept(dialogo);
        };
    }

    @Test
    void Abre_Venda_Pelo_Numero() throws Exception {
        Produto(8101, "ARRUELA ELM", 10, 10, null);
        Produto(8102, "BUCHA ELM", 10, 5.5, null);
        int venda = Venda(8101, 8101, new Object[]{8101, 2, 10.0}, new Object[]{8102, 1, 5.5});
        Abrir(venda);
        assertEquals(venda, Interface_Editar_Venda.VENDA_ID);
        // Loaded rows show dot decimals ("2.000", "25.50"), while text fields use the Brazilian
        // comma ("1,50", "25,50").
        assertEquals("10/01/2026", new SimpleDateFormat("dd/MM/yyyy").format(Interface_Editar_Venda.txt_data.getDate()));
        assertEquals("8101 - JOAO ELM", Interface_Editar_Venda.txt_vendedor.getSelectedItem());
        assertEquals("1,50", Interface_Editar_Venda.txt_comissao.getText());
        assertEquals("CLIENTE UM ELM", Interface_Editar_Venda.txt_cliente_nome.getText());
        assertEquals(2, Interface_Editar_Venda.Table_Produtos.getRowCount());
        assertEquals("ARRUELA ELM", Interface_Editar_Venda.Table_Produtos.getValueAt(0, 1));
        assertEquals("2.000", Interface_Editar_Venda.Table_Produtos.getValueAt(0, 3));
        assertEquals("DINHEIRO", Interface_Editar_Venda.Table_Formas_Pagamento.getValueAt(0, 1));
        assertEquals("25.50", Interface_Editar_Venda.Table_Formas_Pagamento.getValueAt(0, 2));
        assertEquals("25,50", Interface_Editar_Venda.txt_total_venda.getText());
    }

    @Test
    void Venda_Inexistente() {
        // With an empty queue every dialog closes with its first button, and mensagens starts
        // empty.
        Dialogos.Responder();
        Abrir(89999999);
        assertTrue(Dialogos.mensagens.contains("Venda nº 89999999 não encontrada!"), Dialogos.mensagens.toString());
        assertNull(Interface_Editar_Venda.VENDA_ID);
        assertEquals("", Interface_Editar_Venda.txt_cliente_nome.getText());
        assertEquals(0, Interface_Editar_Venda.Table_Produtos.getRowCount());
        // With no sale loaded, save and cancel only warn that no number was given, which gives
        // three messages in order.
        Interface_Editar_Venda.btn_salvar.doClick();
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        assertEquals(List.of("Venda nº 89999999 não encontrada!", "Informe o número da venda!", "Informe o número da venda!"), Dialogos.mensagens);
    }

    @Test
    void Adiciona_Item_Por_Codigo_E_Pela_Busca() {
        Produto(8111, "PARAFUSO ELM8111", 10, 4, null);
        Produto(8112, "PORCA ELM8112", 10, 3, 2.5);
        Apoio.Executar("insert into PRODUTOS_LOTES (PRODUTO_LOTE_PROD, PRODUTO_LOTE_QNT) values (8112, 5)");
        Object lote = Apoio.Valor("select max(PRODUTO_LOTE_ID) from PRODUTOS_LOTES where PRODUTO_LOTE_PROD=8112");
        int venda = Venda(null, null, new Object[]{8111, 1, 4.0});
        Abrir(venda);
        // pelo código, um só preço: o caixa informa a quantidade e segue com Enter até a inf. adicional
        Interface_Editar_Venda.txt_produto_descricao.setText("ELM8111");
        Interface_Editar_Venda.txt_produto_descricao.postActionEvent();
        assertEquals("8111", Interface_Editar_Venda.txt_produto_id.getText());
        assertEquals("4,00", Interface_Editar_Venda.txt_produto_valor.getText());
        // Quantities take digits with three implied decimals, so "2000" is 2; the new row is 2 ×
        // 4,00 = 8,00 and the total becomes 4,00 + 8,00 = 12,00.
        Interface_Editar_Venda.txt_produto_qnt.setText("2000");
        Interface_Editar_Venda.txt_produto_qnt.postActionEvent();
        Interface_Editar_Venda.txt_produto_valor.postActionEvent();
        Interface_Editar_Venda.txt_produto_inf_add.postActionEvent();
        assertEquals(2, Interface_Editar_Venda.Table_Produtos.getRowCount());
        assertEquals("8,00", Interface_Editar_Venda.Table_Produtos.getValueAt(1, 4));
        assertEquals("12,00", Interface_Editar_Venda.txt_total_venda.getText());
        // pela busca, com dois preços (escolhe o segundo) e o lote
        Class_Variaveis_Vendas.SELECIONA_LOTE_VENDA = "S";
        Interface_Editar_Venda.txt_produto_descricao.setText("PORCA ELM8112");
        // Three answers for three dialogs in order: Selecionar on the search, row 1 (the second
        // price, 2,50) on the price list, and Selecionar on the lot list.
        Dialogos.Responder(Dialogos.Botao("Selecionar"), Linha(1), Dialogos.Botao("Selecionar"));
        Interface_Editar_Venda.btn_procura_produto.doClick();
        assertEquals("2,50", Interface_Editar_Venda.txt_produto_valor.getText());
        Interface_Editar_Venda.txt_produto_inf_add.postActionEvent();
        assertEquals(List.of("Buscar Produto", "Selecione o Valor de Venda", "Selecione o Lote"), Dialogos.mensagens);
        assertEquals("8112", Interface_Editar_Venda.Table_Produtos.getValueAt(2, 0));
        assertEquals("2,50", Interface_Editar_Venda.Table_Produtos.getValueAt(2, 2));
        assertEquals(lote, Interface_Editar_Venda.Table_Produtos.getValueAt(2, 8));
        // Selling at 2,50 against the 3,00 price shows 0,50 as discount in column 6 and in the
        // discount total, and the total becomes 12,00 + 2,50 = 14,50.
        assertEquals("0,50", Interface_Editar_Venda.Table_Produtos.getValueAt(2, 6));
        assertEquals("14,50", Interface_Editar_Venda.txt_total_venda.getText());
        assertEquals("0,50", Interface_Editar_Venda.txt_total_descontos.getText());
    }

    @Test
    void Remove_Item() {
        Produto(8121, "PINO ELM", 10, 4, null);
        Produto(8122, "MOLA ELM", 10, 6, null);
        int venda = Venda(null, null, new Object[]{8121, 1, 4.0}, new Object[]{8122, 2, 6.0});
        Abrir(venda);
        Dialogos.Responder();
        // With no row selected, the remove button only warns and removes nothing.
        Interface_Editar_Venda.Table_Produtos.clearSelection();
        Interface_Editar_Venda.btn_remove_item.doClick();
        assertEquals(List.of("Selecione uma linha!"), Dialogos.mensagens);
        // Removing row 1 (2 × 6,00) leaves only the 4,00 item in the total.
        Interface_Editar_Venda.Table_Produtos.setRowSelectionInterval(1, 1);
        Interface_Editar_Venda.btn_remove_item.doClick();
        assertEquals(1, Interface_Editar_Venda.Table_Produtos.getRowCount());
        assertEquals("4,00", Interface_Editar_Venda.txt_total_venda.getText());
    }

    @Test
    void Salva_Venda_Editada() throws Exception {
        Produto(8131, "CORREIA ELM", 10, 10, null);
        Produto(8132, "POLIA ELM", 10, 5, null);
        int venda = Venda(8101, 8101, new Object[]{8131, 2, 10.0});
        Abrir(venda);
        Interface_Editar_Venda.txt_data.setDate(new SimpleDateFormat("dd/MM/yyyy").parse("01/02/2026"));
        Interface_Editar_Venda.txt_vendedor.setSelectedItem("8102 - MARIA ELM");
        // Commission takes two implied decimals: "250" is stored as 2.5.
        Interface_Editar_Venda.txt_comissao.setText("250");
        Interface_Editar_Venda.txt_cliente_id.setText("8102");
        Interface_Editar_Venda.txt_cliente_id.postActionEvent();
        assertEquals("CLIENTE DOIS ELM", Interface_Editar_Venda.txt_cliente_nome.getText());
        // a correia passa de 2 para 3 e entra uma polia
        Interface_Editar_Venda.Table_Produtos.setRowSelectionInterval(0, 0);
        Interface_Editar_Venda.btn_remove_item.doClick();
        for (String[] item : new String[][]{{"8131", "3000"}, {"8132", "1000"}}) {
            Interface_Editar_Venda.txt_produto_descricao.setText(item[0]);
            Interface_Editar_Venda.txt_produto_descricao.postActionEvent();
            Interface_Editar_Venda.txt_produto_qnt.setText(item[1]);
            Interface_Editar_Venda.txt_produto_inf_add.postActionEvent();
        }
        Interface_Editar_Venda.Table_Formas_Pagamento.setRowSelectionInterval(0, 0);
        Interface_Editar_Venda.btn_remove_pagamento.doClick();
        Interface_Editar_Venda.txt_forma_pagamento.setSelectedItem("2 - CARTAO CREDITO");
        // The cash payment is replaced by form 2 for "3500", which is 35,00 and equals 3 × 10 + 1
        // × 5.
        Interface_Editar_Venda.txt_valor_pagamento.setText("3500");
        Interface_Editar_Venda.btn_adiciona_pagamento.doClick();
        Dialogos.Responder();
        Interface_Editar_Venda.btn_salvar.doClick();
        // Exactly one message, the success notice, so no warning was raised on the way.
        assertEquals(List.of("Venda nº " + venda + " atualizada!"), Dialogos.mensagens);
        assertEquals("2026-02-01", String.valueOf(Apoio.Valor("select cast(VENDA_DATA as date) from VENDAS where VENDA_ID=?", venda)));
        assertEquals(8102, Apoio.Numero("select VENDA_VENDEDOR_ID from VENDAS where VENDA_ID=?", venda));
        assertEquals(8102, Apoio.Numero("select VENDA_CLIENTE_ID from VENDAS where VENDA_ID=?", venda));
        assertEquals(2.5, Apoio.Numero("select VENDA_COMISSAO from VENDAS where VENDA_ID=?", venda));
        assertEquals(35, Apoio.Numero("select VENDA_VALOR from VENDAS where VENDA_ID=?", venda));
        assertEquals(3, Apoio.Numero("select VENDA_PROD_QNT from VENDAS_PRODUTOS where VENDA_ID=? and VENDA_PRODUTO_ID=8131", venda));
        assertEquals(1, Apoio.Numero("select VENDA_PROD_QNT from VENDAS_PRODUTOS where VENDA_ID=? and VENDA_PRODUTO_ID=8132", venda));
        assertEquals(2, Apoio.Numero("select count(*) from VENDAS_PRODUTOS where VENDA_ID=?", venda));
        assertEquals(35, Apoio.Numero("select VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG where VENDA_ID=? and VENDA_FORMA_PAG=2", venda));
        assertEquals(1, Apoio.Numero("select count(*) from VENDAS_FORMAS_PAG where VENDA_ID=?", venda));
        // estoque: a venda antiga volta (10 + 2) e a nova sai (- 3); a polia só sai
        assertEquals(9, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=8131"));
        // The pulley starts at 10 and only loses the 1 sold, leaving 9.
        assertEquals(9, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=8132"));
        // aberta e gravada de novo, com os mesmos preços
        Abrir(venda);
        // The reopened row shows the saved unit price with a dot, and saving again unchanged must
        // keep the items summing to 35.
        assertEquals("10.00", Interface_Editar_Venda.Table_Produtos.getValueAt(0, 2));
        Interface_Editar_Venda.btn_salvar.doClick();
        assertEquals(35, Apoio.Numero("select sum(VENDA_PROD_VAL_UNI * VENDA_PROD_QNT) from VENDAS_PRODUTOS where VENDA_ID=?", venda));
    }

    /** Venda com um item aberta na tela, mais um item com inf. adicional longa demais para a coluna; salva. */
    static int Salvar_Com_Item_Que_Nao_Grava() {
        Produto(8191, "CABO ELM", 10, 10, null);
        int venda = Venda(null, null, new Object[]{8191, 1, 10.0});
        Abrir(venda);
        Interface_Editar_Venda.txt_produto_descricao.setText("8191");
        Interface_Editar_Venda.txt_produto_descricao.postActionEvent();
        // 501 characters of additional information, so writing this item fails during the save.
        Interface_Editar_Venda.txt_produto_inf_add.setText("X".repeat(501));
        Interface_Editar_Venda.txt_produto_inf_add.postActionEvent();
        // The error dialog closes with its first button and its text is recorded.
        Dialogos.Responder();
        Interface_Editar_Venda.btn_salvar.doClick();
        return venda;
    }

    @Test
    void Salvar_Com_Item_Que_Nao_Grava_Nao_Diz_Atualizada() {
        int venda = Salvar_Com_Item_Que_Nao_Grava();
        // The first dialog must be the item-save error, and no success notice may follow it.
        assertTrue(Dialogos.mensagens.get(0).startsWith("Salva_Produtos error"), Dialogos.mensagens.toString());
        assertFalse(Dialogos.mensagens.contains("Venda nº " + venda + " atualizada!"), Dialogos.mensagens.toString());
    }

    @Test
    void Salvar_Com_Item_Que_Nao_Grava_Religa_O_Gatilho() {
        Salvar_Com_Item_Que_Nao_Grava();
        // The PRODUTOS_UPT trigger must end up active (0 in the trigger catalogue) even though the
        // save failed.
        assertEquals(0, Apoio.Numero("select RDB$TRIGGER_INACTIVE from RDB$TRIGGERS where RDB$TRIGGER_NAME='PRODUTOS_UPT'"));
    }

    @Test
    void Salvar_Recusado() {
        Produto(8141, "FILTRO ELM", 10, 10, null);
        int venda = Venda(null, null, new Object[]{8141, 1, 10.0});
        // A receivable for the sale blocks editing, so the first save is refused and the
        // commission stays 1.5.
        Apoio.Executar("insert into CONTAS_RECEBER (CONTA_REC_VENDA_ID, CONTA_REC_VALOR) values (?, 10)", venda);
        Abrir(venda);
        Interface_Editar_Venda.txt_comissao.setText("999");
        Dialogos.Responder();
        Interface_Editar_Venda.btn_salvar.doClick();
        // With edit permission off, the second save is refused by the permission check.
        Class_Variaveis_Vendas.CON_ACES_VENDAS_EDITAR = false;
        Interface_Editar_Venda.btn_salvar.doClick();
        assertEquals(List.of("Não é possível editar esta venda pois já existem contas a receber lançadas dela!",
                "Usuário sem permissão para editar vendas!"), Dialogos.mensagens);
        assertEquals(1.5, Apoio.Numero("select VENDA_COMISSAO from VENDAS where VENDA_ID=?", venda));
    }

    @Test
    void Cancela_Venda() {
        Produto(8151, "BATERIA ELM", 5, 10, null);
        Apoio.Executar("insert into PRODUTOS_LOTES (PRODUTO_LOTE_PROD, PRODUTO_LOTE_QNT) values (8151, 1)");
        Object lote = Apoio.Valor("select max(PRODUTO_LOTE_ID) from PRODUTOS_LOTES where PRODUTO_LOTE_PROD=8151");
        int venda = Venda(null, null, new Object[]{8151, 2, 10.0, lote});
        // This receivable has no boleto, so cancelling is allowed and removes it.
        Apoio.Executar("insert into CONTAS_RECEBER (CONTA_REC_VENDA_ID, CONTA_REC_VALOR) values (?, 20)", venda);
        Abrir(venda);
        Dialogos.Responder(Dialogos.Botao("Sim"));
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        // cancelar de novo a mesma venda não repõe outra vez
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        assertEquals(List.of("Deseja cancelar a venda nº " + venda + "?", "Venda nº " + venda + " cancelada!", "A venda nº " + venda + " já está cancelada!"), Dialogos.mensagens);
        assertEquals("CAN", Apoio.Valor("select VENDA_SITUACAO from VENDAS where VENDA_ID=?", venda));
        // Stock 5 plus the 2 returned gives 7, and the lot's 1 plus 2 gives 3; the repeated cancel
        // adds nothing.
        assertEquals(7, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=8151"));
        assertEquals(3, Apoio.Numero("select PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_ID=?", lote));
        assertEquals(0, Apoio.Numero("select count(*) from CONTAS_RECEBER where CONTA_REC_VENDA_ID=?", venda));
    }

    @Test
    void Cancelar_Que_Falha_No_Fim_Nao_Deixa_Nada_Feito() throws Exception {
        Produto(8181, "RADIADOR ELM", 5, 10, null);
        Apoio.Executar("insert into PRODUTOS_LOTES (PRODUTO_LOTE_PROD, PRODUTO_LOTE_QNT) values (8181, 1)");
        Object lote = Apoio.Valor("select max(PRODUTO_LOTE_ID) from PRODUTOS_LOTES where PRODUTO_LOTE_PROD=8181");
        int venda = Venda(null, null, new Object[]{8181, 2, 10.0, lote});
        Apoio.Executar("insert into CONTAS_RECEBER (CONTA_REC_VENDA_ID, CONTA_REC_VALOR) values (?, 20)", venda);
        Abrir(venda);
        // outro terminal altera a venda e grava enquanto ela é cancelada: a troca da situação falha
        Apoio.Outro_Terminal("update VENDAS set VENDA_COMISSAO=2 where VENDA_ID=" + venda);
        Dialogos.Responder(Dialogos.Botao("Sim"));
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        // Message 0 is the confirmation and message 1 the error from the status update.
        assertTrue(Dialogos.mensagens.get(1).startsWith("Atualiza_Situacao_Venda error"), Dialogos.mensagens.toString());
        // Everything done before the failing step is undone: status still AUT, receivable kept,
        // stock and lot unchanged.
        assertEquals("AUT", Apoio.Valor("select VENDA_SITUACAO from VENDAS where VENDA_ID=?", venda));
        assertEquals(1, Apoio.Numero("select count(*) from CONTAS_RECEBER where CONTA_REC_VENDA_ID=?", venda));
        assertEquals(5, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=8181"));
        assertEquals(1, Apoio.Numero("select PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_ID=?", lote));
        // cancelada de novo, repõe uma vez só
        Dialogos.Responder(Dialogos.Botao("Sim"));
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        assertEquals("CAN", Apoio.Valor("select VENDA_SITUACAO from VENDAS where VENDA_ID=?", venda));
        // 5 + 2 = 7 and 1 + 2 = 3 just once, so the failed attempt left no partial return behind.
        assertEquals(7, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=8181"));
        assertEquals(3, Apoio.Numero("select PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_ID=?", lote));
    }

    @Test
    void Estoque_Que_Nao_Grava_No_Cancelamento_Religa_O_Gatilho() throws Exception {
        Produto(8182, "ALTERNADOR ELM", 5, 10, null);
        int venda = Venda(null, null, new Object[]{8182, 1, 10.0});
        Abrir(venda);
        // A no-op update from another connection holds the product row, so the stock update during
        // cancellation fails.
        Apoio.Outro_Terminal("update PRODUTOS set PRODUTO_ESTOQUE=PRODUTO_ESTOQUE where PRODUTO_ID=8182");
        Dialogos.Responder(Dialogos.Botao("Sim"));
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        assertTrue(Dialogos.mensagens.get(1).startsWith("Update_Produto_Estoque error"), Dialogos.mensagens.toString());
        // The trigger must still be active after that error.
        assertEquals(0, Apoio.Numero("select RDB$TRIGGER_INACTIVE from RDB$TRIGGERS where RDB$TRIGGER_NAME='PRODUTOS_UPT'"));
    }

    @Test
    void Cancelar_Recusado() {
        Produto(8161, "PNEU ELM", 5, 10, null);
        int venda = Venda(null, null, new Object[]{8161, 1, 10.0});
        // This receivable carries a boleto id, which forbids cancelling.
        Apoio.Executar("insert into CONTAS_RECEBER (CONTA_REC_VENDA_ID, CONTA_REC_BOLETO_ID, CONTA_REC_VALOR) values (?, 1, 10)", venda);
        Abrir(venda);
        // The first "Não" ends the cancel with no change, and the second "Sim" reaches the boleto
        // check. The third click, with permission off, is refused before any confirmation is
        // asked.
        Dialogos.Responder(Dialogos.Botao("Não"), Dialogos.Botao("Sim"));
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        Class_Variaveis_Vendas.CON_ACES_VENDAS_CANCELAR = false;
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        assertEquals(List.of("Deseja cancelar a venda nº " + venda + "?", "Deseja cancelar a venda nº " + venda + "?",
                "Não é possível remover esta venda pois foram gerados boletos decorrentes dela!",
                "Usuário sem permissão para cancelar vendas!"), Dialogos.mensagens);
        assertEquals("AUT", Apoio.Valor("select VENDA_SITUACAO from VENDAS where VENDA_ID=?", venda));
        assertEquals(5, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=8161"));
        assertEquals(1, Apoio.Numero("select count(*) from CONTAS_RECEBER where CONTA_REC_VENDA_ID=?", venda));
    }

    @Test
    void Busca_De_Pecas_Na_Tela_De_Edicao() {
        // Reseeds the scrap parts and turns on scrap mode, so the edit screen's search button
        // opens the scrap-part search in the same desktop pane.
        Interface_Busca_Produto_CDVTest.Sucatas();
        Class_Variaveis_Vendas.MODO_CDV = "S";
        Interface_Editar_Venda.btn_procura_produto.doClick();
        JDesktopPane desktop = (JDesktopPane) SwingUtilities.getAncestorOfClass(JDesktopPane.class, Interface_Editar_Venda.txt_venda_id);
        assertTrue(Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof Interface_Busca_Produto_CDV));
        // Plate ELM-8201 with category LATARIA ELM leaves only the door, 8203.
        assertEquals(Set.of(8203), Interface_Busca_Produto_CDVTest.Pesquisar("ELM-8201", "", "", "LATARIA ELM"));
        Interface_Busca_Produto_CDV.Table.setRowSelectionInterval(0, 0);
        Interface_Busca_Produto_CDV.btn_selecionar.doClick();
        assertEquals("8203", Interface_Editar_Venda.txt_produto_id.getText());
        assertEquals("PORTA ELM", Interface_Editar_Venda.txt_produto_descricao.getText());
        // Choosing a part fills the id and description fields and closes the search frame.
        assertFalse(Arrays.stream(desktop.getAllFrames()).anyMatch(f -> f instanceof Interface_Busca_Produto_CDV));
    }

    @Test
    void F12_Da_Tela_De_Vendas_Abre_Vendas_Realizadas() throws Exception {
        // Starts the whole program; the empty invokeAndWait lets pending event-thread work finish
        // before the sales screen's fields are used.
        Interface_Principal.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> { });
        // F12 is handed straight to the search field's key listeners, not sent through the focus
        // system, so no window needs focus.
        KeyEvent f12 = new KeyEvent(Interface_Vendas.txt_produto_busca, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F12, KeyEvent.CHAR_UNDEFINED);
        for (KeyListener tecla : Interface_Vendas.txt_produto_busca.getKeyListeners()) {
            tecla.keyPressed(f12);
        }
        assertTrue(Arrays.stream(Interface_Vendas.desktop.getAllFrames()).anyMatch(f -> f instanceof Interface_Editar_Venda && f.isVisible()));
        Produto(8171, "VELA ELM", 10, 10, null);
        int venda = Venda(null, null, new Object[]{8171, 1, 10.0});
        // The screen opened by F12 exposes the same static fields Abrir uses, so the same helper
        // loads the sale there.
        Abrir(venda);
        assertEquals("VELA ELM", Interface_Editar_Venda.Table_Produtos.getValueAt(0, 1));
    }
}
