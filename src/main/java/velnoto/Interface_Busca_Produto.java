package velnoto;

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
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Plugins;

/**
 * Busca de produtos da tela de baixas (F2), pelo SQL de Class_Filtro_Produto. Enter ou duplo clique
 * na tabela escolhe o produto, que segue pelo campo de busca da tela e Buscar_Produto; Escape na
 * tabela volta ao filtro e no filtro fecha a janela.
 */
@SuppressWarnings("serial")
public class Interface_Busca_Produto extends JInternalFrame {

    public Interface_Busca_Produto(String filtro) {
        super("Localizar Produto", true, true);
        txt_filtro = new JTextField(filtro);
        tabela_info = new JTable(new DefaultTableModel(new String[]{"ID", "Código", "Barras", "Descrição", "Estoque", "Valor", "Valor 2", "Valor 3", "Valor 4", "Valor 5"}, 0) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        tabela_info.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tabela_info.getTableHeader().setReorderingAllowed(false);
        tabela_info.setRowHeight(21);
        tabela_info.getColumnModel().getColumn(3).setPreferredWidth(300);
        JButton btn_filtro = new JButton("Pesquisar");
        btn_filtro.setFocusable(false);
        JPanel topo = new JPanel(new BorderLayout(5, 5));
        topo.add(new JLabel("Código, barras, ID ou descrição:"), BorderLayout.WEST);
        topo.add(txt_filtro);
        topo.add(btn_filtro, BorderLayout.EAST);
        add(topo, BorderLayout.NORTH);
        add(new JScrollPane(tabela_info));
        setSize(900, 450);

        btn_filtro.addActionListener(evt -> Filtro_Produtos());
        txt_filtro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    Filtro_Produtos();
                } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        });
        tabela_info.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    evt.consume();
                    Setar_Inf();
                } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    txt_filtro.grabFocus();
                }
            }
        });
        tabela_info.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    Setar_Inf();
                }
            }
        });
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                Interface_Baixas_Estoque.txt_produto_busca.grabFocus();
            }
        });
        Filtro_Produtos();
    }

    protected static void Filtro_Produtos() {
        try {
            DefaultTableModel table = (DefaultTableModel) tabela_info.getModel();
            table.setNumRows(0);
            String sql = Class_Filtro_Produto.Filtro_Produtos(txt_filtro.getText().trim());
            if (sql != null) {
                try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        Object[] linha = new Object[10];
                        for (int i = 0; i < 10; i++) {
                            // 1-4 ID, código, barras e descrição; 5 estoque; 6-10 os valores de venda
                            linha[i] = i < 4 ? rs.getString(i + 1) : String.format(i == 4 ? "%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f" : "%.02f", rs.getDouble(i + 1));
                        }
                        table.addRow(linha);
                    }
                }
            }
            if (table.getRowCount() > 0) {
                tabela_info.setRowSelectionInterval(0, 0);
                tabela_info.grabFocus();
            } else {
                txt_filtro.grabFocus();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_BUSCA_PRODUTO", e.getMessage());
            IbrOptionpane.Show(null, "Filtro_Produtos error : " + e.getMessage());
        }
    }

    private void Setar_Inf() {
        int linha = tabela_info.getSelectedRow();
        if (linha > -1) {
            // Buscar_Produto procura barras, depois código, depois ID: leva o primeiro preenchido
            // nessa ordem, para não achar outro produto cujo código seja este ID
            String busca = "";
            for (int coluna = 2; coluna >= 0 && busca.isEmpty(); coluna--) {
                busca = tabela_info.getValueAt(linha, coluna) == null ? "" : String.valueOf(tabela_info.getValueAt(linha, coluna)).trim();
            }
            dispose();
            Interface_Baixas_Estoque.txt_produto_busca.setText(busca);
            Class_Busca_Direta_Produto.Buscar_Produto();
        } else {
            IbrOptionpane.Show(null, "Selecione um produto!");
        }
    }

    protected static JTextField txt_filtro;
    protected static JTable tabela_info;
}
