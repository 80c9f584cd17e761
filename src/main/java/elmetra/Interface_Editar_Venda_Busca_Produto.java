/*
 * Modal product search for sale editing. FILTRO seeds the filter field and the search runs in the
 * constructor, so results are ready when the caller shows the dialog. The choice is left in the
 * static PRODUTO_ID, which the caller reads after the blocking setVisible returns.
 */
package elmetra;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Busca de produtos da tela de edição de venda, com a consulta de
 * Class_Editar_Venda_Filtro_Produto.Filtro_Produtos: FILTRO é pesquisado ao abrir; o PRODUTO_ID
 * escolhido fica em PRODUTO_ID (null sem escolha).
 */
public class Interface_Editar_Venda_Busca_Produto extends JDialog {

    public static String FILTRO = "";
    public static String PRODUTO_ID = null;
    /**
     * The field initializer reads FILTRO at construction, so the caller must set it before calling
     * new.
     */
    private final JTextField txt_filtro = new JTextField(FILTRO, 40);
    private final JTable Table = Class_Componentes_Tela.Tabela("ID", "Código", "Barras", "Descrição", "Estoque", "Valor", "Valor 2", "Valor 3", "Valor 4", "Valor 5");

    public Interface_Editar_Venda_Busca_Produto(java.awt.Frame parent, boolean modal) {
        super(parent, "Buscar Produto", modal);
        txt_filtro.addActionListener(e -> Filtrar());
        Class_Componentes_Tela.Montar_Escolha(this, Table, this::Selecionar, Class_Componentes_Tela.Linha("Código, barras, ID ou descrição + Enter", txt_filtro));
        Filtrar();
    }

    private void Filtrar() {
        // When Filtro_Produtos returns null, the table stays empty because it is cleared just
        // below.
        String sql = Class_Editar_Venda_Filtro_Produto.Filtro_Produtos(txt_filtro.getText().trim());
        ((javax.swing.table.DefaultTableModel) Table.getModel()).setNumRows(0);
        if (sql != null) {
            Class_Componentes_Tela.Carregar(Table, sql);
            // Focus moves to the table so Enter picks the first result, which Carregar preselects.
            Table.grabFocus();
        }
    }

    private void Selecionar() {
        // Without a selection the dialog stays open. Closing it from the window leaves PRODUTO_ID
        // as the caller set it.
        if (Table.getSelectedRow() >= 0) {
            PRODUTO_ID = String.valueOf(Table.getValueAt(Table.getSelectedRow(), 0));
            dispose();
        }
    }
}
