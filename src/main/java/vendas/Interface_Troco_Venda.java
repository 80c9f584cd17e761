/*
 * The display is built once from TROCO at construction time, so the caller must set TROCO before
 * creating the dialog. Later changes to TROCO do not update a dialog that is already open.
 */
package vendas;

import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Shows the change (TROCO) of a sale closed on the fiscal printer. OK, Enter or Esc close it and
 * set TROCO back to 0.0.
 */
public class Interface_Troco_Venda extends javax.swing.JDialog {

    public static Double TROCO = 0.0;

    public Interface_Troco_Venda(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Troco");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Uses the default locale's currency format, e.g. 5.5 shows as R$ 5,50 under a Brazilian
        // locale.
        JLabel label_troco = new JLabel(NumberFormat.getCurrencyInstance().format(TROCO));
        label_troco.setFont(new java.awt.Font("Verdana", java.awt.Font.BOLD, 36));
        JLabel label = new JLabel("Valor do Troco:");
        label.setFont(new java.awt.Font("Verdana", java.awt.Font.PLAIN, 24));
        JButton btn_ok = new JButton("OK");

        JPanel painel = new JPanel();
        painel.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
        painel.add(label);
        painel.add(label_troco);
        getContentPane().add(painel, java.awt.BorderLayout.CENTER);
        JPanel botoes = new JPanel();
        botoes.add(btn_ok);
        getContentPane().add(botoes, java.awt.BorderLayout.SOUTH);

        btn_ok.addActionListener(evt -> Fechar());
        // As the default button, OK receives Enter from anywhere in the dialog.
        getRootPane().setDefaultButton(btn_ok);
        getRootPane().registerKeyboardAction(evt -> Fechar(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack();
        setLocationRelativeTo(null);
    }

    private void Fechar() {
        // Resetting here keeps a later dialog, built without setting TROCO, from showing this
        // sale's change.
        TROCO = 0.0;
        dispose();
    }
}
