/*
 * Modal choice dialog listing the open credits of one customer. A caller puts the customer ID in
 * FILTRO before constructing it, since the query runs in the constructor. Choosing a row first
 * marks that credit used in the database, and only then adds its value to the sale as a discount
 * through Class_Acoes_Venda.Desconto_Credito. A failed update therefore leaves the sale unchanged
 * and the dialog open.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

/**
 * Créditos em aberto do cliente (CREDITO_INF com CRED_INF_STATUS '0'). O crédito escolhido é
 * tirado da venda como desconto e marcado como usado.
 */
@SuppressWarnings("serial")
public class Interface_Busca_Creditos extends JDialog {

    // ID do cliente
    public static String FILTRO = null;

    private final JTable tabela_info;

    public Interface_Busca_Creditos(java.awt.Frame parent, boolean modal) {
        super(parent, "Créditos do Cliente", modal);
        // The selection action is a method reference that only touches tabela_info when it runs,
        // after the field is set. The size set here replaces the one set by Montar.
        tabela_info = Class_Tabela_Selecao.Montar(this, new Object[]{"ID", "Data", "Descrição", "Valor"}, this::Setar_Inf);
        setSize(600, 300);
        setLocationRelativeTo(null);
        Filtro_Creditos();
    }

    private void Filtro_Creditos() {
        DefaultTableModel table = (DefaultTableModel) tabela_info.getModel();
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select CRED_INF_ID, CRED_INF_DATA, CRED_INF_DESCRICAO, CRED_INF_VALOR from CREDITO_INF where CRED_INF_STATUS = '0' and CRED_INF_CLIENTE = ?")) {
            Pstmt.setString(1, FILTRO);
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    // Missing dates show as blank. The value is formatted with two decimals in the
                    // default locale, and Setar_Inf parses it back after turning a comma into a
                    // point, e.g. "25,50" becomes 25.5.
                    table.addRow(new Object[]{rs.getString(1), rs.getDate(2) == null ? "" : new java.text.SimpleDateFormat("dd/MM/yyyy").format(rs.getDate(2)), rs.getString(3), String.format("%.02f", rs.getDouble(4))});
                }
            }
            // Preselects the first credit so that Enter or the button can pick it at once.
            if (table.getRowCount() > 0) {
                tabela_info.setRowSelectionInterval(0, 0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_BUSCA_CREDITOS", e.getMessage());
            IbrOptionpane.Show(null, "Filtro_Creditos error : " + e.getMessage());
        }
    }

    private void Setar_Inf() {
        int linha = tabela_info.getSelectedRow();
        if (linha > -1) {
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("update CREDITO_INF set CRED_INF_STATUS = '1' where CRED_INF_ID = ?")) {
                Pstmt.setString(1, String.valueOf(tabela_info.getValueAt(linha, 0)));
                Pstmt.executeUpdate();
                Class_Acoes_Venda.Desconto_Credito(Double.parseDouble(String.valueOf(tabela_info.getValueAt(linha, 3)).replace(",", ".")));
                dispose();
            } catch (SQLException e) {
                e.printStackTrace();
                Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_BUSCA_CREDITOS", e.getMessage());
                IbrOptionpane.Show(null, "Setar_Inf error : " + e.getMessage());
            }
        } else {
            IbrOptionpane.Show(null, "Selecione um crédito!");
        }
    }
}
