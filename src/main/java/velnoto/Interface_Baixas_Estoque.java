/*
 * Builds the stock write-off screen and exposes its table, fields and buttons as public static
 * members that the helper classes of this package read and write. Class_Busca_Direta_Produto and
 * Class_Adiciona_Produto look up and add products, function keys go to Class_Teclas_Atalho, and F8
 * passes the user's NF-e answer to Class_VelnoTo. The discount actions here only set the next-item
 * discount of Class_Adiciona_Produto or rebuild the two total fields from table columns 5 and 6.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

/**
 * Tela de baixas de estoque (consumo, perda, brinde): os produtos entram pelo campo de busca como
 * nas vendas, cada linha recebe o motivo nas caixas de marcar, e F8 grava a baixa.
 */
@SuppressWarnings("serial")
public class Interface_Baixas_Estoque extends JInternalFrame {

    // Botão escolhido na última pergunta de valor (0: R$, 1: %)
    private static int OPCAO = 0;

    /**
     * Each new instance reassigns every static component, so the helpers always work on the most
     * recently built screen.
     */
    public Interface_Baixas_Estoque() {
        super("Baixas de Estoque", true, true, true, true);
        txt_produto_busca = new JTextField(20);
        txt_produto_id = new JTextField(5);
        txt_produto_id.setEditable(false);
        txt_produto_quantidade = new JTextField(new Class_Quantidade_Document(), "", 8);
        txt_produto_valor_venda = new JTextField(new Class_Dinheiro_Document(), "0", 8);
        txt_produto_inf_add = new JTextField(20);
        txt_total_venda = new JTextField(10);
        txt_total_venda.setEditable(false);
        txt_total_descontos = new JTextField(10);
        txt_total_descontos.setEditable(false);
        // With 3 places, "%.03f" of 1.00 gives "1,000", whose digits "1000" the quantity mask
        // shows as "1,000". Stripping non-digits makes the locale's separator irrelevant, but the
        // format and the mask must use the same place count.
        txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", 1.00).replaceAll("[^0-9]", ""));

        // 0 item, 1 ID, 2 descrição, 3 valor unitário, 4 quantidade, 5 subtotal, 6 desconto, 7 inf.
        // adicional (escritas por Class_Adiciona_Produto); 8-10 o motivo, marcado pelo usuário
        Table = new JTable(new DefaultTableModel(new String[]{"Item", "ID", "Descrição", "Valor", "Quantidade", "Subtotal", "Desconto", "Inf. Adicional", "Consumo", "Perda", "Brinde"}, 0) {
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                // Columns 8 to 10 are Boolean, so the table draws and edits them as check boxes.
                // All earlier columns are filled only by code.
                return columnIndex > 7 ? Boolean.class : Object.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return columnIndex > 7;
            }
        });
        Table.getTableHeader().setReorderingAllowed(false);
        Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Table.setRowHeight(21);
        Table.getColumnModel().getColumn(2).setPreferredWidth(250);

        btn_procura_produto = Botao("F2 - Procurar Produto", evt -> Procurar_Produto());
        btn_cancela_item = Botao("F3 - Cancelar Item", evt -> Cancela_Item());
        btn_desconto_unitario = Botao("F6 - Desconto no Item", evt -> Desconto_Unitario());
        btn_desconto_total = Botao("F7 - Desconto Total", evt -> Desconto_Total());
        // The NF-e question is asked on each click, and its answer goes straight to VelnoTo.
        btn_baixar_estoque = Botao("F8 - Baixar Estoque", evt -> Class_VelnoTo.VelnoTo(IbrOptionpane.YES_NO_OP(null, "Deseja emitir NF-e desta baixa de estoque?")));
        btn_baixas_realizadas = Botao("F12 - Cancelar Baixa", evt -> Cancelar_Baixa());

        JPanel produto = new JPanel(new FlowLayout(FlowLayout.LEFT));
        Campo(produto, "Produto (código, barras ou ID)", txt_produto_busca);
        Campo(produto, "ID", txt_produto_id);
        Campo(produto, "Quantidade", txt_produto_quantidade);
        Campo(produto, "Valor", txt_produto_valor_venda);
        Campo(produto, "Inf. Adicional", txt_produto_inf_add);
        JPanel botoes = new JPanel(new GridLayout(2, 3, 5, 5));
        for (JButton botao : new JButton[]{btn_procura_produto, btn_cancela_item, btn_desconto_unitario, btn_desconto_total, btn_baixar_estoque, btn_baixas_realizadas}) {
            botoes.add(botao);
        }
        JPanel totais = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        Campo(totais, "Descontos", txt_total_descontos);
        Campo(totais, "Total", txt_total_venda);
        JPanel rodape = new JPanel(new BorderLayout());
        rodape.add(botoes);
        rodape.add(totais, BorderLayout.EAST);
        add(produto, BorderLayout.NORTH);
        add(new JScrollPane(Table));
        add(rodape, BorderLayout.SOUTH);
        setSize(950, 550);

        // Enter na busca procura o produto; nos outros campos segue para o próximo ou adiciona o
        // item. As teclas de função valem em todos os campos e na tabela.
        KeyAdapter teclas = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                // The search field is tested first because it is also a JTextField. Enter in the
                // table and every other key fall through to the shortcut handler.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getSource() == txt_produto_busca) {
                    Class_Busca_Direta_Produto.Buscar_Produto();
                } else if (evt.getKeyCode() == KeyEvent.VK_ENTER && evt.getSource() instanceof JTextField) {
                    Class_Adiciona_Produto.Adicinar_Produto_Tabela((Component) evt.getSource());
                } else {
                    new Class_Teclas_Atalho().Teclas_Atalho(evt, Interface_Baixas_Estoque.this);
                }
            }
        };
        // txt_produto_id gets no listener, so keys pressed there are not handled.
        for (JComponent campo : new JComponent[]{txt_produto_busca, txt_produto_quantidade, txt_produto_valor_venda, txt_produto_inf_add, Table}) {
            campo.addKeyListener(teclas);
        }
        // Runs once every static field above points at this instance's components.
        Class_Reseta_Variaveis.Resetar_Variaveis();
    }

    private static JButton Botao(String texto, java.awt.event.ActionListener acao) {
        JButton botao = new JButton(texto);
        // Sem foco, para as teclas continuarem nos campos depois de um clique
        botao.setFocusable(false);
        botao.addActionListener(acao);
        return botao;
    }

    private static void Campo(JPanel painel, String rotulo, JComponent campo) {
        JPanel caixa = new JPanel(new BorderLayout());
        caixa.add(new JLabel(rotulo), BorderLayout.NORTH);
        caixa.add(campo);
        painel.add(caixa);
    }

    private void Procurar_Produto() {
        try {
            JInternalFrame view = new Interface_Busca_Produto(txt_produto_busca.getText().trim());
            getDesktopPane().add(view);
            // Centres the search window horizontally at the top of the desktop. This frame must
            // already be inside a desktop pane.
            view.setLocation((getDesktopPane().getWidth() - view.getWidth()) / 2, 0);
            view.setVisible(true);
            view.setSelected(true);
        } catch (PropertyVetoException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_BAIXAS_ESTOQUE", ex.getMessage());
        }
    }

    private static void Cancela_Item() {
        int linha = Table.getSelectedRow();
        if (linha > -1) {
            ((DefaultTableModel) Table.getModel()).removeRow(linha);
            // Totals are rebuilt with no extra discount, so a total discount given with F7 must be
            // given again after an item is removed.
            Totais(0.0);
        } else {
            IbrOptionpane.Show(null, "Selecione um item para cancelar!");
        }
        txt_produto_busca.grabFocus();
    }

    /** O desconto vale para o próximo item adicionado (Class_Adiciona_Produto o zera depois). */
    private static void Desconto_Unitario() {
        Double valor = Pedir_Valor("Desconto no próximo item:");
        if (valor != null) {
            // Only one of the two is non-zero: choosing % with 10 sets PORCENTAGEM to 10 and REAIS
            // to 0.
            Class_Adiciona_Produto.DESCONTO_UNI_REAIS = OPCAO == 0 ? valor : 0.0;
            Class_Adiciona_Produto.DESCONTO_UNI_PORCENTAGEM = OPCAO == 1 ? valor : 0.0;
        }
        txt_produto_busca.grabFocus();
    }

    /** Class_VelnoTo reparte entre as linhas o que txt_total_descontos tem além da coluna 6. */
    private static void Desconto_Total() {
        Double valor = Pedir_Valor("Desconto total da baixa:");
        if (valor != null) {
            // The percentage applies to the sum of the subtotals. Rows of 50 and 30 with 10% give
            // 8.0, so the total shows 72,00 and the discounts field shows column 6 plus 8,00.
            Totais(OPCAO == 1 ? Soma(5) * valor / 100 : valor);
        }
        txt_produto_busca.grabFocus();
    }

    private static void Cancelar_Baixa() {
        if (!Class_Variaveis_Vendas.CON_ACES_VELNOTO_CANCELAR) {
            IbrOptionpane.Show(null, "Usuário sem permissão para cancelar baixas de estoque!");
        } else {
            String baixa = JOptionPane.showInputDialog(null, "Número da baixa a cancelar:", "Baixas Realizadas", JOptionPane.QUESTION_MESSAGE);
            // Only the digits of the answer are used, so "nº 12" cancels baixa 12. An empty or
            // digit-free answer does nothing.
            if (baixa != null && !baixa.replaceAll("[^0-9]", "").isEmpty() && Class_Cancelar_Baixa.Cancelar_Baixa(Integer.parseInt(baixa.replaceAll("[^0-9]", "")))) {
                IbrOptionpane.Show(null, "Baixa " + baixa.replaceAll("[^0-9]", "") + " cancelada!");
            }
        }
        txt_produto_busca.grabFocus();
    }

    /**
     * Pede um valor em R$ ou %; devolve null se a janela for fechada ou o valor não for maior que
     * zero. O botão escolhido fica em OPCAO.
     */
    private static Double Pedir_Valor(String mensagem) {
        JTextField campo = new JTextField(new Class_Dinheiro_Document(), "", 10);
        // Without this, the dialog would start with the focus on the R$ button instead of the
        // field.
        IbrOptionpane.Foco_Inicial(campo);
        OPCAO = JOptionPane.showOptionDialog(null, new Object[]{mensagem, campo}, "Baixas de Estoque", JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, new String[]{"R$", "%"}, "R$");
        // The mask text "1.234,50" becomes "1234.50" before parsing. An empty field counts as 0
        // and so yields null.
        Double valor = campo.getText().isEmpty() ? 0.0 : Double.parseDouble(campo.getText().replace(".", "").replace(",", "."));
        // OPCAO is -1 when the dialog is closed without choosing a button.
        return OPCAO < 0 || valor <= 0 ? null : valor;
    }

    private static Double Soma(int coluna) {
        Double soma = 0.0;
        for (int i = 0; i < Table.getRowCount(); i++) {
            // Cells are read as text with the comma swapped for a dot, so they must hold plain
            // numbers such as "12,50" or "12.5", with no thousands separator.
            soma += Double.parseDouble(String.valueOf(Table.getValueAt(i, coluna)).replace(",", "."));
        }
        return soma;
    }

    /** Refaz os totais pelas colunas 5 e 6, como Class_Adiciona_Produto, com o desconto total dado. */
    private static void Totais(Double desconto_total) {
        txt_total_descontos.setDocument(new Class_Dinheiro_Document());
        // String.format of 12.5 gives "12,50" in pt-BR. Its digits "1250" are masked again by the
        // fresh document as "12,50".
        txt_total_descontos.setText(String.format("%.02f", Soma(6) + desconto_total).replaceAll("[^0-9]", ""));
        txt_total_venda.setDocument(new Class_Dinheiro_Document());
        txt_total_venda.setText(String.format("%.02f", Soma(5) - desconto_total).replaceAll("[^0-9]", ""));
    }

    /**
     * Shared state of the screen. Other classes in the package use these directly, and each new
     * instance replaces them.
     */
    public static JTable Table;
    public static JTextField txt_produto_busca;
    public static JTextField txt_produto_id;
    public static JTextField txt_produto_quantidade;
    public static JTextField txt_produto_valor_venda;
    public static JTextField txt_produto_inf_add;
    public static JTextField txt_total_venda;
    public static JTextField txt_total_descontos;
    public static JButton btn_procura_produto;
    public static JButton btn_cancela_item;
    public static JButton btn_desconto_unitario;
    public static JButton btn_desconto_total;
    public static JButton btn_baixar_estoque;
    public static JButton btn_baixas_realizadas;
}
