/*
 * Lists the product's sale prices above zero as rows "Valor 1" to "Valor 5" in column order and
 * sends the chosen one back to the sale editor. PRODUTO_ID is read only in the constructor, where
 * it is bound to all five placeholders, so it must be set before the dialog is created.
 */
package elmetra;

import javax.swing.JDialog;
import javax.swing.JTable;

/**
 * Escolha entre os preços PRODUTO_VAL_VENDA a PRODUTO_VAL_VENDA_5 de PRODUTO_ID (os maiores que
 * zero): o escolhido vai para Interface_Editar_Venda.txt_produto_valor e o foco para a quantidade.
 */
public class Interface_Editar_Venda_Seleciona_Valor_Venda extends JDialog {

    public static String PRODUTO_ID = null;
    private final JTable Table = Class_Componentes_Tela.Tabela("Preço", "Valor");

    public Interface_Editar_Venda_Seleciona_Valor_Venda(java.awt.Frame parent, boolean modal) {
        super(parent, "Selecione o Valor de Venda", modal);
        Class_Componentes_Tela.Carregar(Table, "select 'Valor ' || N, V from (select 1 N, PRODUTO_VAL_VENDA V from PRODUTOS where PRODUTO_ID=?"
                + " union all select 2, PRODUTO_VAL_VENDA_2 from PRODUTOS where PRODUTO_ID=?"
                + " union all select 3, PRODUTO_VAL_VENDA_3 from PRODUTOS where PRODUTO_ID=?"
                + " union all select 4, PRODUTO_VAL_VENDA_4 from PRODUTOS where PRODUTO_ID=?"
                + " union all select 5, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_ID=?) where V > 0 order by N",
                PRODUTO_ID, PRODUTO_ID, PRODUTO_ID, PRODUTO_ID, PRODUTO_ID);
        Class_Componentes_Tela.Montar_Escolha(this, Table, this::Selecionar, null);
    }

    private void Selecionar() {
        if (Table.getSelectedRow() >= 0) {
            // Only the digits of the price in column 1 are kept, so "12,50" is written as "1250".
            // The dialog is disposed before focus moves to the quantity field.
            Interface_Editar_Venda.txt_produto_valor.setText(String.valueOf(Table.getValueAt(Table.getSelectedRow(), 1)).replaceAll("[^0-9]", ""));
            dispose();
            Interface_Editar_Venda.txt_produto_qnt.grabFocus();
        }
    }
}
