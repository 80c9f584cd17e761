/*
 * Lists the lots of the product in PRODUTO_ID with their quantities and stores the chosen lot's ID
 * in Class_Adiciona_Produto_Venda.PRODUTO_LOTE. PRODUTO_ID must be set before the dialog is
 * constructed, because the constructor runs the lot query immediately.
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

import variaveis.Class_Variaveis_Plugins;

/**
 * Escolha do lote do produto (SELECIONA_LOTE_VENDA "S"): o lote escolhido vai para
 * Class_Adiciona_Produto_Venda.PRODUTO_LOTE. Fechar sem escolher deixa a venda sem lote.
 */
public class Interface_Seleciona_Lote extends javax.swing.JDialog {

    public static String PRODUTO_ID = null;

    private final JTable tabela_lotes;

    public Interface_Seleciona_Lote(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Selecionar Lote");

        // The table is built by Class_Tabela_Selecao, which receives Selecionar as the action to
        // run when a row is chosen.
        tabela_lotes = Class_Tabela_Selecao.Montar(this, new Object[]{"Lote", "Quantidade"}, this::Selecionar);

        Buscar_Lotes();
    }

    private void Buscar_Lotes() {
        DefaultTableModel model = (DefaultTableModel) tabela_lotes.getModel();
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_LOTE_ID, PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_PROD=? order by PRODUTO_LOTE_ID")) {
            Pstmt.setString(1, PRODUTO_ID);
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    // The lot ID is stored as an Integer so Selecionar can cast column 0 back. The
                    // quantity is stored as text with CASAS_DECIMAIS_QNT decimals.
                    model.addRow(new Object[]{rs.getInt(1), String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", rs.getDouble(2))});
                }
            }
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_SELECIONA_LOTE", ex.getMessage());
            IbrOptionpane.Show(null, "Buscar_Lotes error : " + ex.getMessage());
        }
        if (model.getRowCount() > 0) {
            // Preselecting the first row lets an immediate confirmation pick it. With no lots,
            // nothing is selected.
            tabela_lotes.setRowSelectionInterval(0, 0);
        }
    }

    private void Selecionar() {
        if (tabela_lotes.getSelectedRow() >= 0) {
            // With no selection, PRODUTO_LOTE is left unchanged and the dialog just closes.
            Class_Adiciona_Produto_Venda.PRODUTO_LOTE = (Integer) tabela_lotes.getValueAt(tabela_lotes.getSelectedRow(), 0);
        }
        dispose();
    }
}
