/*
 * Stands in for the operator at modal dialogs. A daemon thread polls all windows every 40 ms and
 * handles each modal JDialog the first time it is seen showing. It records the dialog's message in
 * mensagens, then answers it on the Swing event thread with the next queued Consumer, or with its
 * first button when the queue is empty. Tests call Responder before the action that opens the
 * dialogs, so queued answers line up with the dialogs in the order they open. Botao, Digitar and
 * Teclar build those answers, and Procurar walks a component tree to find buttons, fields or
 * tables.
 */
package apoio;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Responde às janelas modais que o programa abre durante um teste, como o operador faria: cada
 * janela nova recebe a próxima resposta da fila; sem resposta na fila ela é fechada com o
 * primeiro botão (OK / Sim). As mensagens mostradas ficam em {@link #mensagens}.
 */
public class Dialogos {

    public static final List<String> mensagens = Collections.synchronizedList(new ArrayList<>());
    private static final LinkedBlockingDeque<Consumer<JDialog>> respostas = new LinkedBlockingDeque<>();
    /**
     * Weak keys let disposed dialogs be collected while still marking each live window as handled,
     * so a dialog gets one answer however many polls see it.
     */
    private static final Set<Window> vistas = Collections.newSetFromMap(new WeakHashMap<>());

    static void Iniciar() {
        Thread vigia = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(40);
                    for (Window janela : Window.getWindows()) {
                        // vistas.add comes last in the condition, so only a showing modal dialog
                        // is marked; it returns false for a window already answered, which skips
                        // it.
                        if (janela instanceof JDialog && janela.isShowing() && ((JDialog) janela).isModal() && vistas.add(janela)) {
                            // Short pause so the dialog's content is in place before its text is
                            // read and a button clicked.
                            Thread.sleep(60);
                            JDialog dialogo = (JDialog) janela;
                            mensagens.add(Texto(dialogo));
                            Consumer<JDialog> resposta = respostas.poll();
                            // The answer is taken off the queue on the watcher thread but applied
                            // through invokeLater, because Swing components must be touched on the
                            // event thread.
                            SwingUtilities.invokeLater(() -> (resposta == null ? Botao(null) : resposta).accept(dialogo));
                        }
                    }
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }, "Dialogos");
        // Windows that exist before the watcher starts are marked as seen, so only dialogs opened
        // afterwards are answered.
        vistas.addAll(List.of(Window.getWindows()));
        vigia.setDaemon(true);
        vigia.start();
    }

    /** Enfileira as respostas das próximas janelas, na ordem. */
    @SafeVarargs
    public static void Responder(Consumer<JDialog>... acoes) {
        // Clearing both lists stops a previous test's leftovers from answering this test's dialogs
        // or showing in its messages; Responder() with no arguments just resets.
        respostas.clear();
        mensagens.clear();
        respostas.addAll(List.of(acoes));
    }

    /** Clica o botão com este texto (null: o primeiro botão). */
    public static Consumer<JDialog> Botao(String texto) {
        return dialogo -> {
            List<AbstractButton> botoes = new ArrayList<>();
            Procurar(dialogo, AbstractButton.class, botoes);
            for (AbstractButton botao : botoes) {
                if (texto == null || texto.equalsIgnoreCase(botao.getText())) {
                    botao.doClick();
                    return;
                }
            }
            // No button matched the text, so the dialog is disposed without a click.
            dialogo.dispose();
        };
    }

    /** Escreve no primeiro campo de texto e clica o botão com este texto (null: o primeiro). */
    public static Consumer<JDialog> Digitar(String valor, String botao) {
        return dialogo -> {
            List<JTextComponent> campos = new ArrayList<>();
            Procurar(dialogo, JTextComponent.class, campos);
            // Throws IndexOutOfBoundsException if the dialog has no text component.
            campos.get(0).setText(valor);
            Botao(botao).accept(dialogo);
        };
    }

    /**
     * Digita no teclado de verdade (java.awt.Robot) o que a janela recebe onde estiver o foco: os
     * dígitos e então Enter, depois de ela ter aberto.
     */
    public static Consumer<JDialog> Teclar(String digitos) {
        return dialogo -> new Thread(() -> {
            try {
                Robot robo = new Robot();
                robo.setAutoDelay(40);
                // Runs in its own thread so the event thread can return and the dialog can take
                // focus before the keys arrive.
                Thread.sleep(600);
                for (char c : (digitos + "\n").toCharArray()) {
                    // Only digits and the added newline are mapped; for example '7' becomes VK_0 +
                    // 7, because VK_0 to VK_9 are consecutive key codes.
                    int tecla = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_0 + c - '0';
                    robo.keyPress(tecla);
                    robo.keyRelease(tecla);
                }
            } catch (AWTException | InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }).start();
    }

    /** Texto da mensagem de um JOptionPane, ou o título da janela. */
    private static String Texto(JDialog dialogo) {
        List<JOptionPane> paineis = new ArrayList<>();
        Procurar(dialogo, JOptionPane.class, paineis);
        return paineis.isEmpty() ? dialogo.getTitle() : String.valueOf(paineis.get(0).getMessage());
    }

    /**
     * Depth-first in component order, so achados.get(0) is the first match from the top; the root
     * itself is never added.
     */
    public static <T> void Procurar(Container raiz, Class<T> tipo, List<T> achados) {
        for (Component c : raiz.getComponents()) {
            if (tipo.isInstance(c)) {
                achados.add(tipo.cast(c));
            }
            if (c instanceof Container) {
                Procurar((Container) c, tipo, achados);
            }
        }
    }
}
