package personalizados;

import java.awt.Component;

import javax.swing.JOptionPane;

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
}
