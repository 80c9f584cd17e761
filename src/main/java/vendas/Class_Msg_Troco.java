/*
 * Shows a modal, undecorated dialog that displays the static TROCO value in currency format over a
 * background image, and sets TROCO back to zero whenever the dialog closes. The caller must assign
 * TROCO before constructing the dialog, because initComponents formats the label text only once.
 * The dialog closes through four paths: the cancel button, Enter on the amount label, Escape on
 * the amount label, or a double-click on it. Each path zeroes TROCO and then calls dispose. main
 * applies the Windows look and feel and then builds the dialog on the event dispatch thread.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

import personalizados.IbrOptionpane;

public class Class_Msg_Troco extends javax.swing.JDialog {

    /**
     * Callers and the dialog share this value. initComponents reads it once, and each closing
     * handler sets it back to 0.0. That way, a later dialog built without a new assignment shows
     * zero instead of the previous amount.
     */
    public static Double TROCO = 0.0;

    /**
     * If construction fails, the error is logged through Class_Save_Erros and shown in a message
     * box instead of being thrown, so the caller still gets a dialog object that may be only
     * partly built.
     */
    public Class_Msg_Troco() {

        try {
            setTitle("INFORMAÇÃO DO SISTEMA");
            // Swing only accepts setUndecorated before the window becomes displayable, which
            // happens at pack or setVisible; calling it later throws
            // IllegalComponentStateException.
            setUndecorated(true);
            // A background with alpha 0 on both the window and its content pane makes the areas
            // that components do not paint see-through, so only the image, the labels and the
            // button are visible.
            getContentPane().setBackground(new Color(1.0f, 1.0f, 1.0f, 0.0f));
            setBackground(new Color(1.0f, 1.0f, 1.0f, 0.0f));
            initComponents();
            setLocationRelativeTo(null);
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MSG_TROCO", e.getMessage());
            IbrOptionpane.Show(null, "Class_msg_Troco error : " + e.getMessage());
        }

    }

    private void initComponents() {

        setUndecorated(true);
        // Because the dialog is modal, setVisible(true) blocks the caller until one of the closing
        // handlers disposes it.
        setModal(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 700, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 370, Short.MAX_VALUE)
        );

        JLabel jLabel2 = new javax.swing.JLabel();
        JLabel jLabel3 = new javax.swing.JLabel();
        JLabel jLabel1 = new javax.swing.JLabel();
        JButton btn_cancelar = new javax.swing.JButton();
        JToolBar jToolBar1 = new javax.swing.JToolBar();

        setMaximumSize(new java.awt.Dimension(600, 389));
        setMinimumSize(new java.awt.Dimension(600, 389));
        setPreferredSize(new java.awt.Dimension(600, 389));
        setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel2.setFont(new java.awt.Font("Verdana", 0, 32)); // NOI18N
        jLabel2.setText("Valor do Troco: ");
        add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(115, 207, -1, -1));

        // Uses the default locale's currency format; for example, with a Brazilian locale a TROCO
        // of 12.5 is shown as R$ 12,50.
        NumberFormat formatoMoeda = NumberFormat.getCurrencyInstance();
        jLabel3.setFont(new java.awt.Font("Verdana", 1, 36)); // NOI18N
        // The label text is fixed at this point, so changing TROCO later does not update the
        // amount on screen.
        jLabel3.setText(formatoMoeda.format(TROCO));
        add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(380, 205, -1, -1));

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setOpaque(false);
        jToolBar1.setBackground(java.awt.Color.white);
        add(jToolBar1, new org.netbeans.lib.awtextra.AbsoluteConstraints(570, 157, 25, 33));

        btn_cancelar.setFont(new java.awt.Font("Verdana", 0, 12)); // NOI18N
        btn_cancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/cancelar_branco.png"))); // NOI18N
        btn_cancelar.setBorder(null);
        btn_cancelar.setBorderPainted(false);
        btn_cancelar.setOpaque(false);
        btn_cancelar.setBackground(java.awt.Color.white);
        btn_cancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_cancelarActionPerformed(evt);
            }
        });
        add(btn_cancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(570, 155, 20, 33));
        // A Swing component can have only one parent, so this call takes the button out of the
        // dialog and places it inside jToolBar1.
        jToolBar1.add(btn_cancelar);

        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/imagens/msg_informacao.png"))); // NOI18N
        // The image label covers the whole 700x370 area and is added last. Swing paints components
        // added earlier on top, so the image appears behind the labels and the button.
        add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 700, 370));
        pack();

        // The Enter and Escape shortcuts only work while jLabel3 has keyboard focus, which is why
        // focus is requested below.
        jLabel3.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jLabel3KeyPressed(evt);
            }
        });

        jLabel3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabel3mouseClicked(evt);
            }
        });

        jLabel3.grabFocus();


    }

    private void btn_cancelarActionPerformed(java.awt.event.ActionEvent evt) {

        TROCO = 0.0;
        dispose();

    }

    /**
     * Enter and Escape close the dialog in the same way; every other key is ignored.
     */
    private void jLabel3KeyPressed(java.awt.event.KeyEvent evt) {

        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            TROCO = 0.0;
            dispose();
        }

        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            TROCO = 0.0;
            dispose();
        }

    }

    private void jLabel3mouseClicked(java.awt.event.MouseEvent evt) {

        // A single click does nothing; only a click count of exactly 2 zeroes TROCO and closes the
        // dialog.
        if (evt.getClickCount() == 2) {
            TROCO = 0.0;
            dispose();
        }

    }


    /**
     * This method takes no String[] argument, so it is not a JVM entry point and must be called
     * explicitly. The look and feel is set before the dialog is created so that its components
     * pick it up.
     */
    public static void main() {

        /* Set the Windows look and feel */
        setLookAndFeel();
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Class_Msg_Troco().setVisible(true);
            }
        });

    }

    /**
     * Selects the installed look and feel whose name is exactly "Windows". If none matches, the
     * current look and feel stays. Failures are logged and shown, not thrown.
     */
    private static void setLookAndFeel() {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | javax.swing.UnsupportedLookAndFeelException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_IMPRIME_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "setLookAndFeel error : " + e.getMessage());
        }
    }

}
