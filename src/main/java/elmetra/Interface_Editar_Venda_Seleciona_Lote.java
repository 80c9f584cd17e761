/*
 * Modal list of one product's lots, loaded in the constructor from the static PRODUTO_ID. The
 * caller must set PRODUTO_ID before construction. The chosen lot ID is written straight into
 * Class_Editar_Venda_Adiciona_Produto_Venda.PRODUTO_LOTE.
 */
package elmetra;

import javax.swing.JDialog;
import javax.swing.JTable;

/**
 * Escolha do lote do produto (SELECIONA_LOTE_VENDA "S"): lista os PRODUTOS_LOTES de PRODUTO_ID e
 * põe o lote escolhido em Class_Editar_Venda_Adiciona_Produto_Venda.PRODUTO_LOTE. Fechada sem
 * escolha, o item fica sem lote.
 */
public class Interface_Editar_Venda_Seleciona_Lote extends JDialog {

    public static String PRODUTO_ID = null;
    private final JTable Table = Class_Componentes_Tela.Tabela("Lote", "Quantidade");

    public Interface_Editar_Venda_Seleciona_Lote(java.awt.Frame parent, boolean modal) {
        super(parent, "Selecione o Lote", modal);
        // PRODUTO_ID is bound as the only query parameter. It is read here, so a change after
        // construction has no effect on this dialog.
        Class_Componentes_Tela.Carregar(Table, "select PRODUTO_LOTE_ID, PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_PROD=? order by PRODUTO_LOTE_ID", PRODUTO_ID);
        Class_Componentes_Tela.Montar_Escolha(this, Table, this::Selecionar, null);
    }

    private void Selecionar() {
        if (Table.getSelectedRow() >= 0) {
            // The cast needs the driver to return the lot ID as an Integer. Carregar reformats
            // only BigDecimal and Double values and leaves other values untouched.
            Class_Editar_Venda_Adiciona_Produto_Venda.PRODUTO_LOTE = (Integer) Table.getValueAt(Table.getSelectedRow(), 0);
            dispose();
        }
    }
}
