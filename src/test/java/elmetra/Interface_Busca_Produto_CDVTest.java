/*
 * Tests the scrap-parts product search screen against real database rows. Sucatas seeds two
 * vehicles, four parts and two categories, and Pesquisar fills the search fields and collects the
 * ids from the result table. The tests check filtering, short plates, vehicles with no brand or
 * model, and a full sale and cancellation through the sales screen. The search screen's fields and
 * table are static, so each test builds a new Interface_Busca_Produto_CDV and then reads whatever
 * the latest instance shows. The edit-sale tests reuse Sucatas and Pesquisar.
 */
package elmetra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import apoio.Apoio;
import apoio.Dialogos;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import modulos_externos.Class_Modulos_Externos;

import principal.Interface_Principal;

import variaveis.Class_Variaveis_Vendas;

import vendas.Interface_Confirmar_Venda;
import vendas.Interface_Vendas;

/** Busca de peças de sucata (MODO_CDV "S"), ids 8200-8299. */
class Interface_Busca_Produto_CDVTest {

    /**
     * Static and package-visible so the edit-sale tests can reseed the same rows; "update or
     * insert ... matching" and the delete-then-insert of categories leave one row per id however
     * often it runs.
     */
    @BeforeAll
    static void Sucatas() {
        Apoio.Iniciar();
        Sucata(8201, "ELM8201", "FIATX", "UNOX");
        Sucata(8202, "ELM8202", "VWX", "GOLX");
        // Parts 8201 and 8202 share vehicle 8201 and category MOTOR ELM, which makes them siblings
        // in the sale test. Part 8203 is on the same vehicle but in another category, and 8204 is
        // on the other vehicle.
        Peca(8201, "MOTOR ELM", 8201, "MOTOR ELM");
        Peca(8202, "BLOCO ELM", 8201, "MOTOR ELM");
        Peca(8203, "PORTA ELM", 8201, "LATARIA ELM");
        Peca(8204, "PARACHOQUE ELM", 8202, "LATARIA ELM");
        for (String categoria : new String[]{"MOTOR ELM", "LATARIA ELM"}) {
            Apoio.Executar("delete from PECAS_CATEGORIAS where PECA_CATEGORIA_DESCR=?", categoria);
            Apoio.Executar("insert into PECAS_CATEGORIAS values (?)", categoria);
        }
    }

    static void Sucata(int id, String placa, String marca, String modelo) {
        Apoio.Executar("update or insert into SUCATAS (SUCATA_ID, SUCATA_PLACA, SUCATA_CHASSI, SUCATA_MARCA, SUCATA_MODELO, SUCATA_ANO,"
                + " SUCATA_SUCATA_CERTIDAO_BAIXA) values (?,?,?,?,?,2001,?) matching (SUCATA_ID)", id, placa, "CH" + id, marca, modelo, "CERT" + id);
    }

    /** Peça de uma sucata, uma unidade em estoque; pai é a categoria (a peça pai tem a própria descrição). */
    static void Peca(int id, String descricao, int sucata, String pai) {
        // Deleting the location row first lets the plain insert below run again on later runs
        // without a duplicate row.
        Apoio.Executar("delete from PRODUTOS_LOCAL_ESTOQUE where PRODUTO_LOC_EST_PROD=?", id);
        Apoio.Executar("update or insert into PRODUTOS (PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_UND,"
                + " PRODUTO_ALIQ_ICMS, PRODUTO_SUCATA_ID, PRODUTO_SUCATA_PAI, PRODUTO_SUCATA_VENDA_PAI) values (?,?,?,1,100,2,1,?,?,null) matching (PRODUTO_ID)", id, "ELM" + id, descricao, sucata, pai);
        // Positional insert: product, Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE, and a quantity
        // of 1, which matches PRODUTO_ESTOQUE above.
        Apoio.Executar("insert into PRODUTOS_LOCAL_ESTOQUE values (?,?,1)", id, Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE);
    }

    static Set<Object> Pesquisar(String placa, String marca, String modelo, String categoria) {
        Interface_Busca_Produto_CDV.txt_placa.setText(placa);
        Interface_Busca_Produto_CDV.txt_marca.setSelectedItem(marca);
        Interface_Busca_Produto_CDV.txt_modelo.setSelectedItem(modelo);
        Interface_Busca_Produto_CDV.txt_categoria.setSelectedItem(categoria);
        // postActionEvent fires the field's action listeners as if Enter were pressed; the table
        // is read right after, so the search must fill it within this call.
        Interface_Busca_Produto_CDV.txt_placa.postActionEvent();
        // A TreeSet lets the result compare equal to Set.of whatever the row order, and it drops
        // repeated ids.
        Set<Object> ids = new TreeSet<>();
        for (int i = 0; i < Interface_Busca_Produto_CDV.Table.getRowCount(); i++) {
            ids.add(Interface_Busca_Produto_CDV.Table.getValueAt(i, 0));
        }
        return ids;
    }

    @Test
    void Pesquisa_Por_Placa_Marca_Modelo_E_Categoria() {
        new Interface_Busca_Produto_CDV();
        // The plate is typed with a hyphen yet matches the stored "ELM8201", and the table shows
        // it hyphenated in column 3.
        assertEquals(Set.of(8201, 8202, 8203), Pesquisar("ELM-8201", "", "", ""));
        assertEquals("ELM-8201", Interface_Busca_Produto_CDV.Table.getValueAt(0, 3));
        assertEquals(Set.of(8204), Pesquisar("", "VWX", "", ""));
        // Filters combine: model UNOX alone would give 8201 to 8203, and category MOTOR ELM
        // narrows that to 8201 and 8202.
        assertEquals(Set.of(8201, 8202), Pesquisar("", "", "UNOX", "MOTOR ELM"));
        assertEquals(Set.of(8203, 8204), Pesquisar("", "", "", "LATARIA ELM"));
        // The plate of one vehicle with the other vehicle's brand matches nothing, so the result
        // is the empty set, not an error.
        assertEquals(Set.of(), Pesquisar("ELM-8201", "VWX", "", ""));
    }

    @Test
    void Pesquisa_Mostra_Peca_De_Sucata_Com_Placa_Curta() {
        // A four-character plate must show as typed, without the hyphen that "ELM8201" gets.
        Sucata(8203, "AB12", "RENAULTX", "CLIOX");
        Peca(8205, "CAPO ELM", 8203, "CAPO ELM");
        new Interface_Busca_Produto_CDV();
        Interface_Busca_Produto_CDV.txt_descricao.setText("CAPO ELM");
        Interface_Busca_Produto_CDV.txt_descricao.postActionEvent();
        assertEquals(1, Interface_Busca_Produto_CDV.Table.getRowCount());
        assertEquals("AB12", Interface_Busca_Produto_CDV.Table.getValueAt(0, 3));
    }

    @Test
    void Vende_Peca_Pela_Tela_De_Vendas() throws Exception {
        // Puts the seeded parts back to one unit and clears any sale link, since an earlier run
        // may have left them sold.
        Apoio.Executar("update PRODUTOS set PRODUTO_ESTOQUE=1, PRODUTO_SUCATA_VENDA_PAI=null where PRODUTO_ID between 8201 and 8204");
        Apoio.Executar("update PRODUTOS_LOCAL_ESTOQUE set PRODUTO_LOC_EST_QNT=1 where PRODUTO_LOC_EST_PROD between 8201 and 8204");
        // The printing flag is saved and switched off so no receipt step interrupts the sale; it
        // is restored at the end, while MODO_CDV is reset by Padroes.
        String imprime = Class_Variaveis_Vendas.IMPRIME_COMPROVANTE_VENDA;
        Class_Variaveis_Vendas.MODO_CDV = "S";
        Class_Variaveis_Vendas.IMPRIME_COMPROVANTE_VENDA = "N";
        Class_Modulos_Externos.Criar_Botoes();
        // invokeAndWait builds the main window and opens the sales screen on the event thread, and
        // blocks until each step finishes, so the static Interface_Vendas fields exist for the
        // next lines.
        SwingUtilities.invokeAndWait(() -> new Interface_Principal().setVisible(true));
        SwingUtilities.invokeAndWait(Interface_Principal::Abrir_Vendas);
        ((DefaultTableModel) Interface_Vendas.Table_Venda.getModel()).setNumRows(0);
        // The sale table is emptied first so the row count below counts only this part; with
        // MODO_CDV "S" the search button opens the scrap-part search.
        Interface_Vendas.btn_procura_produto.doClick();
        assertEquals(Set.of(8201, 8202), Pesquisar("ELM-8201", "", "", "MOTOR ELM"));
        for (int i = 0; i < Interface_Busca_Produto_CDV.Table.getRowCount(); i++) {
            // Row order isn't fixed, so the row whose Integer id equals 8201 is looked up instead
            // of assuming it comes first.
            if (Interface_Busca_Produto_CDV.Table.getValueAt(i, 0).equals(8201)) {
                Interface_Busca_Produto_CDV.Table.setRowSelectionInterval(i, i);
            }
        }
        Interface_Busca_Produto_CDV.btn_selecionar.doClick();
        assertEquals(1, Interface_Vendas.Table_Venda.getRowCount());
        assertEquals("MOTOR ELM", Interface_Vendas.Table_Venda.getValueAt(0, 3));
        // F8: paga em dinheiro e confirma
        Dialogos.Responder(dialogo -> {
            // The one queued answer fills the confirm-sale dialog that finalizing opens: first
            // payment form, amount, add, confirm.
            Interface_Confirmar_Venda.txt_forma_pagamento.setSelectedIndex(0);
            // Amounts are typed as digits with two implied decimals, so "10000" is 100,00, the
            // part's price.
            Interface_Confirmar_Venda.txt_valor_pagamento.setText("10000");
            Interface_Confirmar_Venda.btn_adicionar.doClick();
            Interface_Confirmar_Venda.btn_confirmar.doClick();
        });
        Interface_Vendas.btn_finalizar_venda.doClick();
        assertEquals(0, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=8201"));
        // a peça irmã do mesmo veículo sai do estoque; as de outra categoria ficam
        assertEquals(8201, Apoio.Numero("select PRODUTO_SUCATA_VENDA_PAI from PRODUTOS where PRODUTO_ID=8202"));
        // Selling 8201 links sibling 8202 to it through PRODUTO_SUCATA_VENDA_PAI and zeroes its
        // location stock, while 8203, in another category, keeps its unit.
        assertEquals(0, Apoio.Numero("select PRODUTO_LOC_EST_QNT from PRODUTOS_LOCAL_ESTOQUE where PRODUTO_LOC_EST_PROD=8202"));
        assertEquals(1, Apoio.Numero("select PRODUTO_LOC_EST_QNT from PRODUTOS_LOCAL_ESTOQUE where PRODUTO_LOC_EST_PROD=8203"));
        // cancelada em vendas realizadas, a peça e a irmã voltam
        Interface_Principal.Abrir_Vendas_Realizadas();
        // venda_id holds the number of the sale just finished, typed into the completed-sales
        // screen as a cashier would.
        Interface_Editar_Venda.txt_venda_id.setText(String.valueOf(Class_Variaveis_Vendas.venda_id));
        Interface_Editar_Venda.txt_venda_id.postActionEvent();
        Dialogos.Responder(Dialogos.Botao("Sim"));
        Interface_Editar_Venda.btn_cancelar_venda.doClick();
        assertEquals(1, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID=8201"));
        assertEquals(1, Apoio.Numero("select PRODUTO_LOC_EST_QNT from PRODUTOS_LOCAL_ESTOQUE where PRODUTO_LOC_EST_PROD=8202"));
        // Cancelling reverses both effects: the sold part gets its unit back and the sibling's
        // link is cleared to null.
        assertEquals(null, Apoio.Valor("select PRODUTO_SUCATA_VENDA_PAI from PRODUTOS where PRODUTO_ID=8202"));
        Class_Variaveis_Vendas.IMPRIME_COMPROVANTE_VENDA = imprime;
    }

    @Test
    void Sucata_Sem_Marca_Nem_Modelo_Nao_Impede_As_Listas() {
        // The vehicle with null brand and model exists only while the screen loads its lists, and
        // is deleted at once so other tests don't see it.
        Sucata(8209, "ELM8209", null, null);
        new Interface_Busca_Produto_CDV();
        Apoio.Executar("delete from SUCATAS where SUCATA_ID = 8209");
        // The lists must still hold the real brands and models, at an index above 0, despite the
        // null row.
        assertTrue(((DefaultComboBoxModel<String>) Interface_Busca_Produto_CDV.txt_marca.getModel()).getIndexOf("VWX") > 0);
        assertTrue(((DefaultComboBoxModel<String>) Interface_Busca_Produto_CDV.txt_modelo.getModel()).getIndexOf("UNOX") > 0);
    }

    /**
     * These settings are static and shared with other test classes, so scrap mode is switched off
     * after every test.
     */
    @AfterEach
    void Padroes() {
        Class_Variaveis_Vendas.MODO_CDV = "N";
    }
}
