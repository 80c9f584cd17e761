/*
 * Lists up to five non-zero sale prices of the product in PRODUTO_ID. On a choice, it writes the
 * chosen price into the sales screen's price field and adds the item straight away. PRODUTO_ID
 * must be set before construction, since the constructor runs the query.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;

/**
 * Escolha entre os valores de venda do produto (PRODUTO_VAL_VENDA a PRODUTO_VAL_VENDA_5). O valor
 * escolhido vai para txt_produto_valor_venda e o item segue como num valor único, pois
 * Buscar_Produto nada faz depois que esta janela fecha.
 */
public class Interface_Seleciona_Valor_Venda extends javax.swing.JDialog {

    public static String PRODUTO_ID = null;

    private final JTable tabela_valores;

    public Interface_Seleciona_Valor_Venda(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Selecionar Valor de Venda");

        tabela_valores = Class_Tabela_Selecao.Montar(this, new Object[]{"Preço", "Valor"}, this::Selecionar);

        Buscar_Valores();
    }

    private void Buscar_Valores() {
        DefaultTableModel model = (DefaultTableModel) tabela_valores.getModel();
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_VAL_VENDA, PRODUTO_VAL_VENDA_2, PRODUTO_VAL_VENDA_3, PRODUTO_VAL_VENDA_4, PRODUTO_VAL_VENDA_5 from PRODUTOS where PRODUTO_ID=?")) {
            Pstmt.setString(1, PRODUTO_ID);
            try (ResultSet rs = Pstmt.executeQuery()) {
                if (rs.next()) {
                    for (int i = 1; i <= 5; i++) {
                        // Valores não cadastrados (nulos ou zero) não entram na lista
                        if (rs.getDouble(i) > 0) {
                            // Rows are labelled by column position, so Valor 3 is always
                            // PRODUTO_VAL_VENDA_3 even when Valor 2 is missing.
                            model.addRow(new Object[]{"Valor " + i, String.format("%.02f", rs.getDouble(i))});
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_SELECIONA_VALOR_VENDA", ex.getMessage());
            IbrOptionpane.Show(null, "Buscar_Valores error : " + ex.getMessage());
        }
        if (model.getRowCount() > 0) {
            tabela_valores.setRowSelectionInterval(0, 0);
        }
    }

    private void Selecionar() {
        if (tabela_valores.getSelectedRow() >= 0) {
            // A fresh money document replaces the field's content before the chosen price is
            // written.
            Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
            // Column 1 holds the price already formatted with two decimals. Keeping only the
            // digits turns 19,90 or 19.90 into 1990.
            Interface_Vendas.txt_produto_valor_venda.setText(String.valueOf(tabela_valores.getValueAt(tabela_valores.getSelectedRow(), 1)).replaceAll("[^0-9]", ""));
            // The dialog is disposed before the item is added, so it is already closed when the
            // add runs with the product search field as source.
            dispose();
            Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_busca);
        } else {
            // Without a selection the dialog closes and nothing is added.
            dispose();
        }
    }
}
