package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JScrollPane;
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

    private final JTable tabela_lotes = new JTable(new DefaultTableModel(new Object[]{"Lote", "Quantidade"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    });

    public Interface_Seleciona_Lote(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Selecionar Lote");

        JButton btn_selecionar = new JButton("Selecionar");
        btn_selecionar.addActionListener(evt -> Selecionar());
        tabela_lotes.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    evt.consume();
                    Selecionar();
                } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        });
        tabela_lotes.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    Selecionar();
                }
            }
        });

        getContentPane().add(new JScrollPane(tabela_lotes), BorderLayout.CENTER);
        getContentPane().add(btn_selecionar, BorderLayout.SOUTH);
        setSize(350, 250);
        setLocationRelativeTo(null);

        Buscar_Lotes();
    }

    private void Buscar_Lotes() {
        DefaultTableModel model = (DefaultTableModel) tabela_lotes.getModel();
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_LOTE_ID, PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_PROD=? order by PRODUTO_LOTE_ID")) {
            Pstmt.setString(1, PRODUTO_ID);
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    model.addRow(new Object[]{rs.getInt(1), String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", rs.getDouble(2))});
                }
            }
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_SELECIONA_LOTE", ex.getMessage());
            IbrOptionpane.Show(null, "Buscar_Lotes error : " + ex.getMessage());
        }
        if (model.getRowCount() > 0) {
            tabela_lotes.setRowSelectionInterval(0, 0);
        }
    }

    private void Selecionar() {
        if (tabela_lotes.getSelectedRow() >= 0) {
            Class_Adiciona_Produto_Venda.PRODUTO_LOTE = (Integer) tabela_lotes.getValueAt(tabela_lotes.getSelectedRow(), 0);
        }
        dispose();
    }
}
