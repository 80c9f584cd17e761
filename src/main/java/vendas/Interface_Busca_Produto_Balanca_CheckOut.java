/*
 * Lets the checkout operator search for products sold by weight and hand the chosen one to the
 * sales screen. Typing a filter and pressing Enter, or clicking the magnifier button, runs
 * Filtro_Produtos, which gets SQL from Class_Filtro_Produto_Balanca, runs it through
 * Class_Conexao_Vendas and fills a read-only four-column table. Double-clicking a row or pressing
 * Enter on it calls Setar_Inf, which writes the product id, price and, for one scale model, the
 * weight into static fields of Interface_Vendas, then closes the frame. The table, filter field,
 * button and FILTRO are static, so the static search method and other classes reach them without
 * an instance. Each new frame reassigns these statics, so they always point at the most recently
 * built frame.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import app.bolivia.swing.JCTextField;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import keeptoo.KGradientPanel;

import personalizados.IbrOptionpane;
import personalizados.Placeholder;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Leitura_Balanca_8217;
import plugins.Class_Tres_Casas_Document;

import variaveis.Class_Variaveis_Vendas;

@SuppressWarnings("serial")
public class Interface_Busca_Produto_Balanca_CheckOut extends JInternalFrame {

    // ========= Flags e variáveis globais =========
    protected static String FILTRO = null;   // Guarda valor do filtro como variável global
                                             
    protected static JButton btn_filtro;
 
    private JPanel jPanel1;
 
    private JScrollPane jScrollPane1;
    private KGradientPanel kGradientPanel1;
    private Placeholder placeholder1;
    protected static JTable tabela_info;
    
    public static JCTextField txt_filtro;

    /**
     * Only builds the components; no query runs until the frame is activated with FILTRO set or
     * the user searches.
     */
    public Interface_Busca_Produto_Balanca_CheckOut() {
        initComponents();
    }

    
    private void initComponents() {

        kGradientPanel1 = new KGradientPanel();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        // Each rendered cell gets its own value as a tooltip, so a long description cut off by the
        // column width can still be read by hovering.
        tabela_info = new JTable() {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                if (c instanceof JComponent) {
                    Object o = getValueAt(rowIndex, vColIndex);
                    JComponent jc = (JComponent) c;
                    jc.setToolTipText(o.toString());
                }
                return c;
            }
        };
        btn_filtro = new javax.swing.JButton();
        placeholder1 = new Placeholder();
        txt_filtro = new JCTextField();

        setClosable(true);
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameActivated(evt);
            }

            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }

            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }

            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });

        kGradientPanel1.setkEndColor(new java.awt.Color(49, 135, 152));
        kGradientPanel1.setkStartColor(new java.awt.Color(69, 80, 84));

        jPanel1.setBackground(new java.awt.Color(252, 252, 252));
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(new javax.swing.border.LineBorder(new java.awt.Color(255, 255, 255), 1, true), "Localizar Produto (Balança Check-out)", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Verdana", 0, 12), new java.awt.Color(255, 255, 255))); // NOI18N
        jPanel1.setOpaque(false);

        // With the automatic row sorter, view rows can differ from model rows, but getSelectedRow
        // and getValueAt both use view indexes, so Setar_Inf still reads the row the user sees as
        // selected.
        tabela_info.setAutoCreateRowSorter(true);
        tabela_info.setFont(new java.awt.Font("Verdana", 0, 12));
        tabela_info.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                },
                new String[]{
                    "ID", "Código", "Descrição", "Valor"
                }
        ) {
            // The index is the model column, 0 to 3, matching the four headers; every entry is
            // false, so no cell can be edited in place.
            boolean[] canEdit = new boolean[]{
                false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        tabela_info.setRowHeight(21);
        tabela_info.setSelectionBackground(new java.awt.Color(153, 153, 153));
        tabela_info.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        tabela_info.getTableHeader().setReorderingAllowed(false);
        tabela_info.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tabela_infoMouseClicked(evt);
            }
        });
        tabela_info.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                tabela_infoKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(tabela_info);
        // The count is 4 from the model just set, so the guard passes and the fixed widths
        // 50/160/400/100 apply to ID, code, description and price.
        if (tabela_info.getColumnModel().getColumnCount() > 0) {
            tabela_info.getColumnModel().getColumn(0).setResizable(false);
            tabela_info.getColumnModel().getColumn(0).setPreferredWidth(50);
            tabela_info.getColumnModel().getColumn(1).setResizable(false);
            tabela_info.getColumnModel().getColumn(1).setPreferredWidth(160);
            tabela_info.getColumnModel().getColumn(2).setResizable(false);
            tabela_info.getColumnModel().getColumn(2).setPreferredWidth(400);
            tabela_info.getColumnModel().getColumn(3).setResizable(false);
            tabela_info.getColumnModel().getColumn(3).setPreferredWidth(100);
        }

        btn_filtro.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/lupa_branco.png"))); // NOI18N
        btn_filtro.setToolTipText("Pesquisar");
        btn_filtro.setContentAreaFilled(false);
        btn_filtro.setFocusable(false);
        btn_filtro.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btn_filtro.setMargin(new java.awt.Insets(0, 0, 0, 0));
        btn_filtro.setMaximumSize(new java.awt.Dimension(90, 83));
        btn_filtro.setMinimumSize(new java.awt.Dimension(90, 83));
        btn_filtro.setPreferredSize(new java.awt.Dimension(90, 83));
        btn_filtro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_filtroActionPerformed(evt);
            }
        });

        placeholder1.setBackground(new java.awt.Color(255, 255, 255));
        placeholder1.setOpaque(false);
        placeholder1.setPreferredSize(new java.awt.Dimension(695, 40));

        txt_filtro.setBackground(new java.awt.Color(34, 102, 145));
        txt_filtro.setBorder(null);
        txt_filtro.setFont(new Font("Calibri Light", 0, 24));
        txt_filtro.setOpaque(false);
        txt_filtro.setPlaceholder("Pesquisar produto");
        txt_filtro.setSelectionColor(new Color(153, 153, 153));
        // Selecting all text on focus means the next keystrokes replace the previous filter
        // instead of appending to it.
        txt_filtro.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt){
                txt_filtroFocusGained(evt);
            }
        });
        txt_filtro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                txt_filtroActionPerformed(evt);
            }
        });
        // Key presses carry the Enter (search) and Escape (close) handling; the Enter action
        // listener added above has an empty handler, so the search runs only once per Enter.
        txt_filtro.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txt_filtroKeyPressed(evt);
            }

            public void keyReleased(java.awt.event.KeyEvent evt) {
                txt_filtroKeyReleased(evt);
            }
        });
        GroupLayout placeholder1Layout = new GroupLayout(placeholder1);
        placeholder1.setLayout(placeholder1Layout);
        placeholder1Layout.setHorizontalGroup(
                placeholder1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(placeholder1Layout.createSequentialGroup().addGap(20, 20, 20).addComponent(txt_filtro, GroupLayout.DEFAULT_SIZE, 680, Short.MAX_VALUE).addGap(20, 20, 20)));
        placeholder1Layout.setVerticalGroup(placeholder1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(txt_filtro, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 55, GroupLayout.PREFERRED_SIZE));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 774, Short.MAX_VALUE).addGroup(jPanel1Layout.createSequentialGroup().addGap(5, 5, 5).addComponent(placeholder1, GroupLayout.DEFAULT_SIZE, 720, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btn_filtro, GroupLayout.PREFERRED_SIZE, 43, GroupLayout.PREFERRED_SIZE)));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(placeholder1, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE).addComponent(btn_filtro, GroupLayout.PREFERRED_SIZE, 50, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)));

        GroupLayout kGradientPanel1Layout = new GroupLayout(kGradientPanel1);
        kGradientPanel1.setLayout(kGradientPanel1Layout);
        kGradientPanel1Layout.setHorizontalGroup(
                kGradientPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 784, Short.MAX_VALUE).addGroup(kGradientPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        kGradientPanel1Layout.setVerticalGroup(
                kGradientPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 464, Short.MAX_VALUE).addGroup(kGradientPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(0, 0, Short.MAX_VALUE).addComponent(kGradientPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(0, 2, Short.MAX_VALUE).addComponent(kGradientPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(0, 2, Short.MAX_VALUE)));

        pack();
    }

    /**
     * The event is never read, which is why the filter field can call this with null.
     */
    private void btn_filtroActionPerformed(java.awt.event.ActionEvent evt) {
        Filtro_Produtos();
    }

    /**
     * Enter confirms the highlighted product; Escape only returns focus to the filter field and
     * leaves the frame open, unlike Escape in the filter field.
     */
    private void tabela_infoKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            Setar_Inf();
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            txt_filtro.grabFocus();
        }
    }

    /**
     * A single click only selects the row; two clicks are needed to confirm the product.
     */
    private void tabela_infoMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            Setar_Inf();
        }
    }

    /**
     * When FILTRO was set before activation, the search runs with that text and focus goes to the
     * table, so one Enter confirms the first result. Clearing FILTRO afterwards stops the search
     * from repeating on the next activation.
     */
    private void formInternalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
        if (FILTRO == null) {
            txt_filtro.grabFocus();
        } else if (FILTRO != null) {
            txt_filtro.setText(FILTRO);
            Filtro_Produtos();
            tabela_info.grabFocus();
            FILTRO = null;
        }
    }

    /**
     * Closing with the frame's close button sends focus back to the product search field of the
     * sales screen, as Escape in the filter field does.
     */
    private void formInternalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
        Interface_Vendas.txt_produto_busca.grabFocus();
    }

    private void txt_filtroFocusGained(FocusEvent evt){
        txt_filtro.selectAll();
    }
    
    private void txt_filtroActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Focus is moved to the sales screen before dispose, so keyboard input goes on to that field
     * once this frame disappears.
     */
    private void txt_filtroKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            btn_filtroActionPerformed(null);
        } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            Interface_Vendas.txt_produto_busca.grabFocus();
            dispose();
        }
    }

    private void txt_filtroKeyReleased(java.awt.event.KeyEvent evt) {
    }

    /**
     * Returns a new borderless, opaque text field for each cell, showing the value as black plain
     * Verdana text with the value as its tooltip.
     */
    class RendererOfTable extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JTextField tf = new JTextField(value.toString());
     
            tf.setOpaque(true);
            tf.setForeground(Color.BLACK);
            tf.setFont(new Font("Verdana", Font.PLAIN, 12));
            tf.setBorder(null);

            tf.setToolTipText(value.toString());
            return tf;
        }
    }

    /**
     * Needs a selected row; otherwise only a message is shown and the frame stays open. Which
     * branch runs depends on MODELO_CHECKOUT; any value other than the two checked here does
     * nothing.
     */
    private void Setar_Inf() {
        if (tabela_info.getSelectedRow() > -1) {
            if (Class_Variaveis_Vendas.MODELO_CHECKOUT.equals("Toledo")){
                // The weight is read from the scale before any field is filled, and the read
                // finishes before the price and quantity are written; a null result leaves the
                // quantity field as it was.
                String peso = Class_Leitura_Balanca_8217.Balanca_CheckOut();
                Interface_Vendas.txt_produto_id.setText(String.valueOf(tabela_info.getValueAt(tabela_info.getSelectedRow(), 0)));
                Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                // The price cell holds text from Filtro_Produtos, so a comma is turned into a dot
                // for parseDouble, then reformatted and stripped to digits. Example: "12,50"
                // becomes 12.5, then "12.50" or "12,50" depending on the default locale, then
                // "1250"; stripping makes the locale's separator irrelevant. A new
                // Class_Dinheiro_Document is installed first, so this digit string is handled by
                // that document.
                Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", Double.parseDouble(String.valueOf(tabela_info.getValueAt(tabela_info.getSelectedRow(), 3)).replace(",", "."))).replaceAll("[^0-9]",""));
                if (peso != null){
                    Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Tres_Casas_Document());
                    // Same digit-only conversion with three decimals: a reading of "1,235" becomes
                    // 1.235, then "1.235" or "1,235", then "1235", passed to a fresh
                    // Class_Tres_Casas_Document.
                    Interface_Vendas.txt_produto_quantidade.setText(String.format("%.03f", Double.parseDouble(peso.replace(",", "."))).replaceAll("[^0-9]", ""));
                }
                dispose();
                // The frame is disposed first, then the product is added to the sale from the
                // fields just filled, so the id, price and quantity above must be set before this
                // call.
                Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);
            }else if (Class_Variaveis_Vendas.MODELO_CHECKOUT.equals("Filizola")){
                Interface_Vendas.txt_produto_id.setText(String.valueOf(tabela_info.getValueAt(tabela_info.getSelectedRow(), 0)));
                Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", Double.parseDouble(String.valueOf(tabela_info.getValueAt(tabela_info.getSelectedRow(), 3)).replace(",", "."))).replaceAll("[^0-9]",""));
                // For this model the weight is not read here; id and price are filled, then
                // Class_Leitura_Balanca_Filizola is created and the frame closes without adding
                // the product itself.
                new Class_Leitura_Balanca_Filizola();
                dispose();
            }
            
        } else {
            IbrOptionpane.Show(null, "Selecione um produto!");
        }
    }

    /**
     * Static so it can run from the activation handler or other classes in the package; it reads
     * the shared filter field and fills the shared table.
     */
    protected static void Filtro_Produtos() {
        try {
            DefaultTableModel table = (DefaultTableModel) tabela_info.getModel();
            // Rows are cleared before the query, so an empty result, a null SQL or an exception
            // leaves an empty table rather than stale results.
            table.setNumRows(0);
            String sql = Class_Filtro_Produto_Balanca.Filtro_Produtos(txt_filtro.getText().trim());
            // A null SQL from Class_Filtro_Produto_Balanca means no query runs; the table simply
            // stays empty.
            if (sql != null) {
                try ( // abre a connection para carrega os dados de acordo com os parametros do txt filtro
                        Connection conn = Class_Conexao_Vendas.GetConnection();  PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        // The price is stored as text with two decimals in the default locale,
                        // which is why Setar_Inf swaps a comma for a dot before parsing it.
                        table.addRow(new Object[]{rs.getString("PRODUTO_ID"), rs.getString("PRODUTO_CODIGO"), rs.getString("PRODUTO_DESCRICAO"), String.format("%.02f", rs.getDouble("PRODUTO_VAL_VENDA"))});
                        // This runs for every row but always selects row 0 and focuses the table,
                        // so with at least one result the first product is highlighted and Enter
                        // confirms it; with no rows, focus stays where it was.
                        tabela_info.setColumnSelectionInterval(0, 0);
                        tabela_info.setRowSelectionInterval(0, 0);
                        tabela_info.grabFocus();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, whether connection, SQL or column name, is printed, recorded through
            // Class_Save_Erros under the module and screen names, and shown to the operator; the
            // table stays cleared.
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_BUSCA_PRODUTO_BALANCA_CHECKOUT", e.getMessage());
            IbrOptionpane.Show(null, "Filtro Produtos error :" + e.getMessage());
        }
    }
}
