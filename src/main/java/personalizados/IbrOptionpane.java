/*
 * Wraps JOptionPane for the system's modal messages and yes/no questions, all titled "Atenção". It
 * also lets a field placed inside such a dialog take the initial focus.
 */
package personalizados;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Caixas de mensagem do sistema.
 */
public class IbrOptionpane {

    /**
     * Mostra uma mensagem informativa (modal).
     */
    public static void Show(Component parent, String mensagem) {
        JOptionPane.showMessageDialog(parent, mensagem, "Atenção", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Faz uma pergunta Sim/Não (modal). Retorna true só quando a resposta é Sim; fechar a janela
     * conta como Não.
     */
    public static boolean YES_NO_OP(Component parent, String mensagem) {
        return JOptionPane.showConfirmDialog(parent, mensagem, "Atenção", JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION;
    }

    /**
     * Dá o foco a este campo de uma caixa de mensagem quando ela abre: o JOptionPane põe o foco no
     * botão inicial ao ganhar o foco da janela, e este pedido vem depois do dele.
     */
    public static void Foco_Inicial(JComponent campo) {
        campo.addHierarchyListener(evt -> {
            // The flag check ignores other hierarchy changes, and a showing field always has a
            // window, so getWindowAncestor is not null here. A listener is added each time the
            // field becomes showing, and each one asks for focus whenever that window regains
            // focus.
            if ((evt.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && campo.isShowing()) {
                SwingUtilities.getWindowAncestor(campo).addWindowFocusListener(new WindowAdapter() {
                    @Override
                    public void windowGainedFocus(WindowEvent e) {
                        campo.requestFocusInWindow();
                    }
                });
            }
        });
    }
}
