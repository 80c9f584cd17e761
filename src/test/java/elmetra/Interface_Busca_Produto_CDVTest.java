package elmetra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import apoio.Apoio;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import variaveis.Class_Variaveis_Vendas;

import vendas.Interface_Vendas;

/** Busca de peças de sucata (MODO_CDV "S"), ids 8200-8299. */
class Interface_Busca_Produto_CDVTest {

    @BeforeAll
    static void Sucatas() {
        Apoio.Iniciar();
        Sucata(8201, "ELM8201", "FIATX", "UNOX");
        Sucata(8202, "ELM8202", "VWX", "GOLX");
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
        Apoio.Executar("delete from PRODUTOS_LOCAL_ESTOQUE where PRODUTO_LOC_EST_PROD=?", id);
        Apoio.Executar("update or insert into PRODUTOS (PRODUTO_ID, PRODUTO_CODIGO, PRODUTO_DESCRICAO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA, PRODUTO_UND,"
                + " PRODUTO_ALIQ_ICMS, PRODUTO_SUCATA_ID, PRODUTO_SUCATA_PAI, PRODUTO_SUCATA_VENDA_PAI) values (?,?,?,1,100,2,1,?,?,null) matching (PRODUTO_ID)", id, "ELM" + id, descricao, sucata, pai);
        Apoio.Executar("insert into PRODUTOS_LOCAL_ESTOQUE values (?,?,1)", id, Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE);
    }

    static Set<Object> Pesquisar(String placa, String marca, String modelo, String categoria) {
        Interface_Busca_Produto_CDV.txt_placa.setText(placa);
        Interface_Busca_Produto_CDV.txt_marca.setSelectedItem(marca);
        Interface_Busca_Produto_CDV.txt_modelo.setSelectedItem(modelo);
        Interface_Busca_Produto_CDV.txt_categoria.setSelectedItem(categoria);
        Interface_Busca_Produto_CDV.txt_placa.postActionEvent();
        Set<Object> ids = new TreeSet<>();
        for (int i = 0; i < Interface_Busca_Produto_CDV.Table.getRowCount(); i++) {
            ids.add(Interface_Busca_Produto_CDV.Table.getValueAt(i, 0));
        }
        return ids;
    }

    @Test
    void Pesquisa_Por_Placa_Marca_Modelo_E_Categoria() {
        new Interface_Busca_Produto_CDV();
        assertEquals(Set.of(8201, 8202, 8203), Pesquisar("ELM-8201", "", "", ""));
        assertEquals("ELM-8201", Interface_Busca_Produto_CDV.Table.getValueAt(0, 3));
        assertEquals(Set.of(8204), Pesquisar("", "VWX", "", ""));
        assertEquals(Set.of(8201, 8202), Pesquisar("", "", "UNOX", "MOTOR ELM"));
        assertEquals(Set.of(8203, 8204), Pesquisar("", "", "", "LATARIA ELM"));
        assertEquals(Set.of(), Pesquisar("ELM-8201", "VWX", "", ""));
    }

    @Test
    void Escolha_Vai_Para_A_Tela_De_Vendas() {
        new Interface_Vendas();
        ((DefaultTableModel) Interface_Vendas.Table_Venda.getModel()).setNumRows(0);
        new Interface_Busca_Produto_CDV();
        assertEquals(Set.of(8201, 8202), Pesquisar("ELM-8201", "", "", "MOTOR ELM"));
        for (int i = 0; i < Interface_Busca_Produto_CDV.Table.getRowCount(); i++) {
            if (Interface_Busca_Produto_CDV.Table.getValueAt(i, 0).equals(8201)) {
                Interface_Busca_Produto_CDV.Table.setRowSelectionInterval(i, i);
            }
        }
        Interface_Busca_Produto_CDV.btn_selecionar.doClick();
        assertEquals(1, Interface_Vendas.Table_Venda.getRowCount());
        assertEquals("8201", String.valueOf(Interface_Vendas.Table_Venda.getValueAt(0, 1)));
        assertEquals("MOTOR ELM", Interface_Vendas.Table_Venda.getValueAt(0, 3));
    }
}
