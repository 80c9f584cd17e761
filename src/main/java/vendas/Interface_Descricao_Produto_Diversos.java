/*
 * Collects a one-line free-text description and hands it back through the static DESCRICAO field,
 * which the caller reads once the dialog has closed.
 */
package vendas;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Descrição livre do produto genérico "DIVERSOS", lida em DESCRICAO por quem abre a janela.
 */
public class Interface_Descricao_Produto_Diversos extends javax.swing.JDialog {

    public static String DESCRICAO = "";

    public Interface_Descricao_Produto_Diversos(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Descrição do Produto");

        JTextField txt_descricao = new JTextField(40);
        JButton btn_ok = new JButton("OK");
        btn_ok.addActionListener(evt -> {
            // Trimmed text is stored only here, on OK or Enter. Closing the window any other way
            // leaves DESCRICAO holding its previous value.
            DESCRICAO = txt_descricao.getText().trim();
            dispose();
        });
        // Enter no campo confirma, como o botão
        txt_descricao.addActionListener(evt -> btn_ok.doClick());

        getContentPane().add(new JLabel("Informe a descrição do produto:"), BorderLayout.NORTH);
        getContentPane().add(txt_descricao, BorderLayout.CENTER);
        getContentPane().add(btn_ok, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }
}
