/*
 * Template for the search windows: subclasses supply the SQL for a filter text, the conversion of
 * one result row, where the chosen row goes and which field gets focus back. The constructor
 * builds the filter bar and a read-only, single-selection table, and searches at once when given a
 * filter. Filtrar rebuilds the table from the subclass SQL and selects the first row. Escolher
 * closes the window, which returns focus through the close listener, and then calls Setar_Inf with
 * the remembered row.
 */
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

/**
 * Base das janelas de busca das telas de vendas e de baixas: um campo de filtro, uma tabela só de
 * leitura; Enter ou duplo clique escolhe a linha, Escape na tabela volta ao filtro e Escape no
 * filtro volta ao campo de busca da tela que a abriu.
 */
@SuppressWarnings("serial")
public abstract class Interface_Busca_Vendas extends JInternalFrame {

    protected final JTextField txt_filtro = new JTextField();
    protected final JTable tabela_info;

    protected Interface_Busca_Vendas(String titulo, String filtro, String... colunas) {
        // Resizable and closable; sized 800 by 450 unless a subclass changes it.
        super(titulo, true, true);
        tabela_info = new JTable(new DefaultTableModel(colunas, 0) {
            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        tabela_info.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Column reordering is off, so the view column indexes that subclasses pass to getValueAt
        // match the constructor's column order.
        tabela_info.getTableHeader().setReorderingAllowed(false);
        tabela_info.setRowHeight(21);
        JButton btn_filtro = new JButton("Pesquisar");
        JPanel topo = new JPanel(new BorderLayout(5, 5));
        topo.add(new JLabel("Pesquisar:"), BorderLayout.WEST);
        topo.add(txt_filtro);
        topo.add(btn_filtro, BorderLayout.EAST);
        add(topo, BorderLayout.NORTH);
        add(new JScrollPane(tabela_info));
        setSize(800, 450);

        btn_filtro.addActionListener(evt -> Filtrar());
        txt_filtro.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    Filtrar();
                } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        });
        tabela_info.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Consumed so that JTable does not move the selection down a row before
                    // Escolher reads it.
                    evt.consume();
                    Escolher();
                } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    txt_filtro.grabFocus();
                }
            }
        });
        tabela_info.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    Escolher();
                }
            }
        });
        // This runs for every way of closing, including the dispose in Escolher, so the calling
        // screen's search field gets focus back.
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                Campo_Busca().grabFocus();
            }
        });

        // The search runs inside the constructor, before the window is on the desktop, and selects
        // the first row; Abrir then decides where focus goes from the row count.
        if (filtro != null) {
            txt_filtro.setText(filtro);
            Filtrar();
        }
    }

    /** O campo de busca da tela que abriu a janela, que recebe o foco quando ela fecha. */
    protected JTextField Campo_Busca() {
        return Interface_Vendas.txt_produto_busca;
    }

    /** O SQL da busca pelo texto do filtro (null: nada encontrado). */
    protected abstract String Filtro(String texto);

    /** A linha da tabela para um registro da busca. */
    protected abstract Object[] Linha(ResultSet rs) throws SQLException;

    /** Leva à tela de vendas a linha escolhida. */
    protected abstract void Setar_Inf(int linha);

    /** Abre a janela na área de trabalho da tela de vendas. */
    protected void Abrir() {
        // First adds, centres and selects the window on the sales desktop, then focuses the table
        // when the constructor's search found rows and the filter field otherwise.
        Class_Acoes_Venda.Abrir(this);
        (tabela_info.getRowCount() > 0 ? tabela_info : txt_filtro).grabFocus();
    }

    protected void Filtrar() {
        try {
            DefaultTableModel table = (DefaultTableModel) tabela_info.getModel();
            // Rows are cleared before the query, so an empty result, a null SQL or an error leaves
            // an empty table.
            table.setNumRows(0);
            String sql = Filtro(txt_filtro.getText().trim());
            if (sql != null) {
                // The subclass SQL is run as is, without parameters, and rows are added in result
                // order.
                try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        table.addRow(Linha(rs));
                    }
                }
            }
            if (table.getRowCount() > 0) {
                tabela_info.setRowSelectionInterval(0, 0);
                tabela_info.grabFocus();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Errors are logged under the subclass name, e.g. INTERFACE_BUSCA_CLIENTES.
            Class_Save_Erros.Save_Erros("VENDAS", getClass().getSimpleName().toUpperCase(), e.getMessage());
            IbrOptionpane.Show(null, "Filtro error : " + e.getMessage());
        }
    }

    private void Escolher() {
        if (tabela_info.getSelectedRow() > -1) {
            // The row is read before dispose. Dispose fires the close listener, so focus is
            // already back on the calling field when Setar_Inf fills the screen.
            int linha = tabela_info.getSelectedRow();
            dispose();
            Setar_Inf(linha);
        } else {
            IbrOptionpane.Show(null, "Selecione uma linha!");
        }
    }
}
