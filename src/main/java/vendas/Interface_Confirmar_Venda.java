/*
 * Modal payment dialog opened to close a sale. It reads the sale total once from the sales screen
 * and lets the user build a list of payments. On confirmation it copies them into
 * Class_Armazena_Formas_Pagamento and either prints a fiscal coupon or saves the sale through
 * Class_Finaliza_Venda. Its components are public static so other classes can reach them, and
 * every construction replaces them. Each payment row has a matching entry in comprovantes at the
 * same index, and Atualiza_Totais rebuilds the paid, missing and change figures and the TEF
 * receipt text after every add or remove.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import melletro.Class_Salva_Cupon;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;

import tef.Class_TEF;

import variaveis.Class_Variaveis_Vendas;

/**
 * Tela de pagamento (F8 da tela de vendas): formas de pagamento, vendedor, comissão e documento
 * fiscal; ao confirmar grava a venda por Class_Finaliza_Venda.Salvar_Venda.
 */
public class Interface_Confirmar_Venda extends javax.swing.JDialog {

    /**
     * Replaced by initComponents on each construction, so they refer to the most recently built
     * dialog.
     */
    public static JComboBox<String> txt_forma_pagamento;
    public static JTextField txt_valor_pagamento;
    public static JComboBox<String> txt_bandeira;
    public static JTable Table_Pagamentos;
    public static JLabel label_total, label_pago, label_falta, label_troco;
    public static JComboBox<String> txt_vendedor;
    public static JTextField txt_comissao;
    public static JRadioButton rb_nfce, rb_nfe;
    // número da NFC-e da venda de onde vêm as devoluções
    public static JTextField txt_nfce_devolucao;
    public static JButton btn_adicionar, btn_remover, btn_confirmar, btn_cancelar;
    // transação TEF aprovada nesta venda e o texto dos comprovantes
    public static boolean tef = false;
    public static String cdc = "";

    // formas de pagamento marcadas como TEF (itens do combo)
    private final List<String> formas_tef = new ArrayList<>();
    // comprovante TEF de cada linha de Table_Pagamentos, "" para as outras formas
    private final List<String> comprovantes = new ArrayList<>();
    /**
     * Read once from the sales total field at construction; later changes on that screen are not
     * seen.
     */
    private Double total = 0d;

    public Interface_Confirmar_Venda(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The combos are filled before the totals so that Cartao already knows the TEF forms, and
        // Atualiza_Totais runs last to prefill and focus the value field.
        Carregar_Combos();
        total = Valor(Interface_Vendas.txt_total_venda.getText());
        Atualiza_Totais();
        setLocationRelativeTo(null);
    }

    private void initComponents() {

        setTitle("Finalizar Venda");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        txt_forma_pagamento = new JComboBox<>();
        txt_valor_pagamento = new JTextField();
        txt_valor_pagamento.setDocument(new Class_Dinheiro_Document());
        // The blank first brand is what a card payment records when no brand is picked.
        txt_bandeira = new JComboBox<>(new String[]{"", "VISA", "MASTERCARD", "ELO", "HIPERCARD", "AMERICAN EXPRESS", "OUTRA"});
        btn_adicionar = new JButton("Adicionar");
        btn_remover = new JButton("Remover");
        // Column 0 holds the Integer from Id, which Confirmar casts back, and column 2 holds the
        // formatted value that Pago and Confirmar parse with Valor.
        Table_Pagamentos = new JTable(new DefaultTableModel(new Object[]{"Cód.", "Forma de Pagamento", "Valor", "Bandeira"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        Table_Pagamentos.getTableHeader().setReorderingAllowed(false);
        label_total = new JLabel();
        label_pago = new JLabel();
        label_falta = new JLabel();
        label_troco = new JLabel();
        txt_vendedor = new JComboBox<>();
        txt_comissao = new JTextField();
        txt_comissao.setDocument(new Class_Dinheiro_Document());
        txt_comissao.setText("0");
        rb_nfce = new JRadioButton("NFC-e", true);
        rb_nfe = new JRadioButton("NF-e");
        ButtonGroup grupo = new ButtonGroup();
        grupo.add(rb_nfce);
        grupo.add(rb_nfe);
        txt_nfce_devolucao = new JTextField();
        btn_confirmar = new JButton("Confirmar (F10)");
        btn_cancelar = new JButton("Cancelar (Esc)");

        JPanel pagamento = new JPanel(new GridLayout(0, 2, 6, 4));
        pagamento.setBorder(BorderFactory.createTitledBorder("Pagamento"));
        pagamento.add(new JLabel("Forma de pagamento:"));
        pagamento.add(txt_forma_pagamento);
        pagamento.add(new JLabel("Valor:"));
        pagamento.add(txt_valor_pagamento);
        pagamento.add(new JLabel("Bandeira do cartão:"));
        pagamento.add(txt_bandeira);
        pagamento.add(btn_remover);
        pagamento.add(btn_adicionar);

        JPanel totais = new JPanel(new GridLayout(0, 2, 6, 4));
        totais.setBorder(BorderFactory.createTitledBorder("Totais"));
        totais.add(new JLabel("Total da venda:"));
        totais.add(label_total);
        totais.add(new JLabel("Pago:"));
        totais.add(label_pago);
        totais.add(new JLabel("Falta:"));
        totais.add(label_falta);
        totais.add(new JLabel("Troco:"));
        totais.add(label_troco);
        // Only shown when the setting is "S"; Confirmar reads the combo under the same test.
        if (Class_Variaveis_Vendas.INFORMAR_VENDEDOR_VENDA.equals("S")) {
            totais.add(new JLabel("Vendedor:"));
            totais.add(txt_vendedor);
        }
        totais.add(new JLabel("Comissão:"));
        totais.add(txt_comissao);
        // Without NFC-e emission the radio buttons are hidden and Confirmar passes both documents
        // as false.
        if (Class_Variaveis_Vendas.EMITE_NFCE.equals("S")) {
            totais.add(rb_nfce);
            totais.add(rb_nfe);
        }
        // Shown only when the sale has returned items.
        if (Interface_Vendas.Table_Devolucao.getRowCount() > 0) {
            totais.add(new JLabel("NFC-e da devolução:"));
            totais.add(txt_nfce_devolucao);
        }

        JPanel botoes = new JPanel();
        botoes.add(btn_confirmar);
        botoes.add(btn_cancelar);

        JPanel topo = new JPanel(new GridLayout(1, 2, 6, 0));
        topo.add(pagamento);
        topo.add(totais);
        getContentPane().add(topo, java.awt.BorderLayout.NORTH);
        JScrollPane rolagem = new JScrollPane(Table_Pagamentos);
        rolagem.setPreferredSize(new java.awt.Dimension(640, 140));
        getContentPane().add(rolagem, java.awt.BorderLayout.CENTER);
        getContentPane().add(botoes, java.awt.BorderLayout.SOUTH);

        // The brand combo is enabled only for card payments.
        txt_forma_pagamento.addActionListener(evt -> txt_bandeira.setEnabled(Cartao()));
        // Enter no valor adiciona o pagamento
        txt_valor_pagamento.addActionListener(evt -> Adicionar_Pagamento());
        btn_adicionar.addActionListener(evt -> Adicionar_Pagamento());
        btn_remover.addActionListener(evt -> Remover_Pagamento());
        btn_confirmar.addActionListener(evt -> Confirmar());
        btn_cancelar.addActionListener(evt -> dispose());
        // Registered on the root pane for the focused window, so F10 and Esc work whichever
        // component has focus.
        getRootPane().registerKeyboardAction(evt -> Confirmar(), KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        getRootPane().registerKeyboardAction(evt -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack();
    }

    // Formas de pagamento e vendedores no formato "ID - DESCRIÇÃO"
    private void Carregar_Combos() {
        // One connection serves both queries. The TEF list stores the same "ID - DESCRIPTION" text
        // as the combo item, so a plain contains on the selected item finds it.
        try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
            try (PreparedStatement Pstmt = conn.prepareStatement("select FORMA_PAG_ID, FORMA_PAG_DESC, FORMA_PAG_TEF from FORMAS_PAGAMENTO order by FORMA_PAG_ID");
                    ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    String item = rs.getInt(1) + " - " + rs.getString(2);
                    txt_forma_pagamento.addItem(item);
                    if ("S".equals(rs.getString(3))) {
                        formas_tef.add(item);
                    }
                }
            }
            try (PreparedStatement Pstmt = conn.prepareStatement("select VENDEDOR_ID, VENDEDOR_NOME from VENDEDORES order by VENDEDOR_NOME");
                    ResultSet rs = Pstmt.executeQuery()) {
                // The blank first seller, at index 0, means no seller in Confirmar.
                txt_vendedor.addItem("");
                while (rs.next()) {
                    txt_vendedor.addItem(rs.getInt(1) + " - " + rs.getString(2));
                }
            }
        } catch (SQLException e) {
            // On a failure the combos keep whatever was loaded, and the error is logged and shown.
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_CONFIRMAR_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Carregar_Combos error : " + e.getMessage());
        }
        txt_bandeira.setEnabled(Cartao());
    }

    private boolean Cartao() {
        String forma = String.valueOf(txt_forma_pagamento.getSelectedItem()).toUpperCase();
        // A form counts as a card when its text contains "CART" in any case, e.g. "2 - CARTAO", or
        // when it is marked for TEF.
        return forma.contains("CART") || formas_tef.contains(String.valueOf(txt_forma_pagamento.getSelectedItem()));
    }

    // Texto em pt-BR ("1.234,56") para número
    private static Double Valor(String texto) {
        String valor = texto.replace(".", "").replace(",", ".").trim();
        // Blank text or a lone minus gives 0; any other text that is not a number makes
        // parseDouble throw.
        return valor.isEmpty() || valor.equals("-") ? 0d : Double.parseDouble(valor);
    }

    private static Integer Id(Object item) {
        // Takes the number before the first " -", so "3 - DINHEIRO" gives 3.
        return Integer.parseInt(String.valueOf(item).split(" -")[0].trim());
    }

    private Double Pago() {
        Double pago = 0d;
        for (int i = 0; i < Table_Pagamentos.getRowCount(); i++) {
            pago += Valor(String.valueOf(Table_Pagamentos.getValueAt(i, 2)));
        }
        return pago;
    }

    private void Atualiza_Totais() {
        // os comprovantes TEF são os das linhas que ficaram
        cdc = String.join("", comprovantes);
        // tef is true only when at least one kept row has a non-empty receipt.
        tef = !cdc.isEmpty();
        // Example: a total of 100 with 30 paid gives 70 missing and no change; with 120 paid,
        // nothing is missing and the change is 20.
        Double falta = Math.max(total - Pago(), 0d);
        label_total.setText(String.format("%.02f", total));
        label_pago.setText(String.format("%.02f", Pago()));
        label_falta.setText(String.format("%.02f", falta));
        label_troco.setText(String.format("%.02f", Math.max(Pago() - total, 0d)));
        // The missing amount is prefilled and selected, so pressing Enter adds a payment that
        // settles the sale.
        txt_valor_pagamento.setText(String.format("%.02f", falta));
        txt_valor_pagamento.selectAll();
        txt_valor_pagamento.grabFocus();
    }

    private void Adicionar_Pagamento() {

        Object forma = txt_forma_pagamento.getSelectedItem();
        Double valor = Valor(txt_valor_pagamento.getText());
        // Non-card payments record an empty brand.
        String bandeira = Cartao() ? String.valueOf(txt_bandeira.getSelectedItem()) : "";

        // A null form means the combo is empty.
        if (forma == null || valor <= 0) {
            IbrOptionpane.Show(null, "Informe a forma de pagamento e um valor maior que zero (0,00)!");
            return;
        }

        // venda a prazo: exige cliente dentro do limite de crédito
        if (String.valueOf(forma).toUpperCase().contains("PRAZO")) {
            if (Interface_Vendas.txt_cliente_id.getText().trim().isEmpty()) {
                IbrOptionpane.Show(null, "Selecione um cliente para a venda a prazo!");
                return;
            }
            // A true result is taken as over the limit and the payment is refused.
            if (Class_Verifica_Pendencias_Cliente.Limite_Credito(Integer.parseInt(Interface_Vendas.txt_cliente_id.getText().trim()), valor)) {
                IbrOptionpane.Show(null, "O limite de crédito do cliente foi ultrapassado!");
                return;
            }
        }

        // cartão pelo TEF: o valor só entra se a transação for aprovada
        String comprovante = "";
        if (formas_tef.contains(String.valueOf(forma))) {
            // The result is kept as the row's receipt; null is taken as a refusal.
            comprovante = Class_TEF.Transacao(valor, bandeira);
            if (comprovante == null) {
                IbrOptionpane.Show(null, "Transação TEF não aprovada!");
                return;
            }
        }

        ((DefaultTableModel) Table_Pagamentos.getModel()).addRow(new Object[]{Id(forma), String.valueOf(forma).split(" - ", 2)[1], String.format("%.02f", valor), bandeira});
        // The row just added takes its description from whatever follows the first " - ", with the
        // limit of 2 keeping any later hyphens, e.g. "4 - CARTAO - DEBITO" gives "CARTAO -
        // DEBITO". The receipt is added at the row's index, as "" for non-TEF forms.
        comprovantes.add(comprovante);
        Atualiza_Totais();
    }

    private void Remover_Pagamento() {
        if (Table_Pagamentos.getSelectedRow() >= 0) {
            // The receipt is removed first, while getSelectedRow still points at the row, which
            // keeps both lists aligned; with no selection nothing happens.
            comprovantes.remove(Table_Pagamentos.getSelectedRow());
            ((DefaultTableModel) Table_Pagamentos.getModel()).removeRow(Table_Pagamentos.getSelectedRow());
            Atualiza_Totais();
        }
    }

    private void Confirmar() {

        // A positive value is change; a negative value is money still missing.
        Double troco = Pago() - total;

        // A shortfall under half a cent is accepted to absorb rounding of the two-decimal values.
        if (troco < -0.005) {
            IbrOptionpane.Show(null, "O valor pago é menor que o total da venda!");
            return;
        }

        // as quatro listas andam juntas: forma, descrição, valor e bandeira; o troco sai do
        // último pagamento
        Class_Armazena_Formas_Pagamento.getListaFormaPagamento().clear();
        // Clearing first drops the payments of any earlier confirmation.
        Class_Armazena_Formas_Pagamento.getListaFormaPagamentoDescricao().clear();
        Class_Armazena_Formas_Pagamento.getListaValorPagamento().clear();
        Class_Armazena_Formas_Pagamento.getListaCard_Flag().clear();
        for (int i = 0; i < Table_Pagamentos.getRowCount(); i++) {
            Double valor = Valor(String.valueOf(Table_Pagamentos.getValueAt(i, 2)));
            // Example: a total of 120 paid with 30 and then 100 gives change of 10, so the last
            // payment is recorded as 90 and the stored values add up to the total.
            if (i == Table_Pagamentos.getRowCount() - 1 && troco > 0) {
                valor = valor - troco;
            }
            Class_Armazena_Formas_Pagamento.SetFormaPagamento((Integer) Table_Pagamentos.getValueAt(i, 0));
            Class_Armazena_Formas_Pagamento.SetFormaPagamentoDescricao(String.valueOf(Table_Pagamentos.getValueAt(i, 1)));
            Class_Armazena_Formas_Pagamento.SetValorPagamento(valor);
            Class_Armazena_Formas_Pagamento.SetCard_Flag(String.valueOf(Table_Pagamentos.getValueAt(i, 3)));
        }
        // Negative differences within the tolerance are stored as zero change.
        Class_Msg_Troco.TROCO = Math.max(troco, 0d);

        Integer vendedor = null;
        // Index 0 is the blank entry, so choosing no seller gives null.
        if (Class_Variaveis_Vendas.INFORMAR_VENDEDOR_VENDA.equals("S") && txt_vendedor.getSelectedIndex() > 0) {
            vendedor = Id(txt_vendedor.getSelectedItem());
        }
        Double comissao = Valor(txt_comissao.getText());
        boolean nfce = Class_Variaveis_Vendas.EMITE_NFCE.equals("S") && rb_nfce.isSelected();
        boolean nfe = Class_Variaveis_Vendas.EMITE_NFCE.equals("S") && rb_nfe.isSelected();

        // impressora fiscal (ECF): o cupom grava a venda e mostra o troco
        if (Class_Variaveis_Vendas.MELLETRO.equals("S")) {
            // These statics are set before Imprime_Cupom runs; TEF_CDC is null when no TEF receipt
            // was kept.
            Interface_Troco_Venda.TROCO = Class_Msg_Troco.TROCO;
            Class_Imprime_Cupom_Fiscal.comissao = comissao;
            Class_Imprime_Cupom_Fiscal.vendedor = vendedor;
            Class_Salva_Cupon.TEF_CDC = tef ? cdc : null;
            Class_Imprime_Cupom_Fiscal.Imprime_Cupom();
        // venda não fiscal
        } else if (Class_Finaliza_Venda.Salvar_Venda(nfce, nfe, vendedor, comissao, tef, cdc)) {
            Pos_Venda();
        }
        // The dialog closes whether or not the sale was saved or printed.
        dispose();
    }

    // Documento fiscal e comprovante da venda gravada
    private static void Pos_Venda() {

        // Each flag triggers its document button and is then reset, so the next sale does not emit
        // again; the receipt check uses the ID in venda_id.
        if (Class_Variaveis_Vendas.NFCE) {
            Class_Variaveis_Vendas.btn_nfce_venda.doClick();
            Class_Variaveis_Vendas.NFCE = false;
        }
        if (Class_Variaveis_Vendas.NFE) {
            Class_Variaveis_Vendas.btn_nfe_venda.doClick();
            Class_Variaveis_Vendas.NFE = false;
        }
        Class_Verifica_Impressao_Comprovante.Verifica_Impressao_Comprovante(Class_Variaveis_Vendas.venda_id);
    }
}
