/*
 * Dialog for entering returned items. The user types a code or barcode, and Buscar_Produto looks
 * it up in PRODUTOS and fills in the description and unit value. Adicionar then parses the value
 * and quantity and passes them to Class_Adiciona_Produto_Devolucao_Troca. The form fields are
 * static and are reassigned each time a dialog is built. Limpar resets them after every successful
 * add so the next item can be typed. Enter moves from code to value to quantity, and Esc or Fechar
 * closes the dialog.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;

/**
 * Devolução / troca (F11 da tela de vendas): o produto devolvido, seu valor e a quantidade vão para
 * Table_Devolucao e são descontados do total da venda.
 */
public class Interface_Devolucao_Troca extends javax.swing.JDialog {

    // quantidade devolvida; volta a 1 depois de cada produto adicionado
    public static Double qnt = 1.0;

    /**
     * These are static so other code can reach the open dialog's fields. Each new dialog replaces
     * them with fresh components.
     */
    public static JTextField txt_produto_id, txt_valor, txt_quantidade;
    public static JLabel label_descricao;
    public static JButton btn_adicionar, btn_fechar;

    public Interface_Devolucao_Troca(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(null);
    }

    private void initComponents() {

        setTitle("Devolução / Troca");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        txt_produto_id = new JTextField();
        label_descricao = new JLabel(" ");
        txt_valor = new JTextField();
        txt_quantidade = new JTextField();
        btn_adicionar = new JButton("Adicionar");
        btn_fechar = new JButton("Fechar (Esc)");
        // Runs before the listeners are attached, so it only sets the initial text, the formatting
        // documents and the focus.
        Limpar();

        JPanel painel = new JPanel(new GridLayout(0, 2, 6, 4));
        painel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        painel.add(new JLabel("Código / código de barras:"));
        painel.add(txt_produto_id);
        painel.add(new JLabel("Produto:"));
        painel.add(label_descricao);
        painel.add(new JLabel("Valor unitário:"));
        painel.add(txt_valor);
        painel.add(new JLabel("Quantidade:"));
        painel.add(txt_quantidade);
        painel.add(btn_fechar);
        painel.add(btn_adicionar);
        getContentPane().add(painel);

        // Enter no código busca o produto e seu valor de venda; Enter na quantidade adiciona
        txt_produto_id.addActionListener(evt -> Buscar_Produto());
        txt_valor.addActionListener(evt -> txt_quantidade.grabFocus());
        txt_quantidade.addActionListener(evt -> Adicionar());
        btn_adicionar.addActionListener(evt -> Adicionar());
        btn_fechar.addActionListener(evt -> dispose());
        getRootPane().registerKeyboardAction(evt -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        setSize(460, 190);
    }

    private void Limpar() {
        txt_produto_id.setText("");
        label_descricao.setText(" ");
        // A new formatting document is installed on every reset, replacing the old content, before
        // the starting text is set.
        txt_valor.setDocument(new Class_Dinheiro_Document());
        txt_valor.setText("0");
        txt_quantidade.setDocument(new Class_Quantidade_Document());
        // Formats qnt with CASAS_DECIMAIS_QNT decimals and keeps only the digits. With 3 decimals,
        // 1.0 becomes 1.000 or 1,000 and then 1000, whatever separator the locale uses.
        txt_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", qnt).replaceAll("[^0-9]", ""));
        txt_produto_id.grabFocus();
    }

    private void Buscar_Produto() {
        // The typed text is bound twice, so one lookup matches either the barcode or the numeric
        // ID compared as text. Only the first matching row is used.
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS where PRODUTO_BARRAS=? or cast(PRODUTO_ID as varchar(20))=?")) {
            Pstmt.setString(1, txt_produto_id.getText().trim());
            Pstmt.setString(2, txt_produto_id.getText().trim());
            try (ResultSet rs = Pstmt.executeQuery()) {
                if (rs.next()) {
                    // Replacing the typed text with PRODUTO_ID lets the digits-only check in
                    // Adicionar pass even when a barcode was typed.
                    txt_produto_id.setText(rs.getString(1));
                    label_descricao.setText(rs.getString(2));
                    // A sale price of 12.5 becomes 12.50 or 12,50 and then the digits 1250 for the
                    // money field.
                    txt_valor.setText(String.format("%.02f", rs.getDouble(3)).replaceAll("[^0-9]", ""));
                    txt_valor.grabFocus();
                } else {
                    IbrOptionpane.Show(null, "Produto não encontrado!");
                }
            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_DEVOLUCAO_TROCA", e.getMessage());
            IbrOptionpane.Show(null, "Buscar_Produto error : " + e.getMessage());
        }
    }

    private void Adicionar() {
        // Only digits pass, so the parseInt below is not fed letters. An empty code stops here.
        if (!txt_produto_id.getText().trim().matches("[0-9]+")) {
            IbrOptionpane.Show(null, "Informe o produto devolvido!");
            return;
        }
        // Strips thousands dots and turns the decimal comma into a point, so 1.234,56 parses as
        // 1234.56. The parsed quantity is kept in the static qnt.
        qnt = Double.parseDouble(txt_quantidade.getText().replace(".", "").replace(",", "."));
        Double valor = Double.parseDouble(txt_valor.getText().replace(".", "").replace(",", "."));
        if (Class_Adiciona_Produto_Devolucao_Troca.Adicionar_Produto(Integer.parseInt(txt_produto_id.getText().trim()), valor, qnt)) {
            // The form is cleared only when the add succeeds, so a refused item keeps its values
            // on screen for correction.
            Limpar();
        }
    }
}
