/*
 * Dialog that loads the static info text for editing and, on OK, copies the trimmed result into
 * the sales screen's additional-information field.
 */
package vendas;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edita as informações adicionais do item, começando pelas do produto (info). O texto editado
 * volta para Interface_Vendas.txt_produto_inf_add.
 */
public class Interface_Inf_Adicional extends javax.swing.JDialog {

    public static String info = "";

    public Interface_Inf_Adicional(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Informações Adicionais");

        // A null info opens an empty text area.
        JTextArea txt_info = new JTextArea(info == null ? "" : info, 5, 40);
        txt_info.setLineWrap(true);
        JButton btn_ok = new JButton("OK");
        btn_ok.addActionListener(evt -> {
            // Only OK writes back. Closing the window leaves the sales field as it was, and info
            // itself is never updated.
            Interface_Vendas.txt_produto_inf_add.setText(txt_info.getText().trim());
            dispose();
        });

        getContentPane().add(new JScrollPane(txt_info), BorderLayout.CENTER);
        getContentPane().add(btn_ok, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }
}
