// Stand-in (substituto) da biblioteca externa keeptoo (KGradientPanel), que o Maven Central não serve.
package keeptoo;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Painel que pinta um degradê entre duas cores, na vertical (padrão) ou na horizontal.
 */
public class KGradientPanel extends JPanel {

    private Color kStartColor = Color.WHITE;
    private Color kEndColor = Color.WHITE;
    private boolean horizontal = false;

    public void setkStartColor(Color cor) {
        kStartColor = cor;
        repaint();
    }

    public void setkEndColor(Color cor) {
        kEndColor = cor;
        repaint();
    }

    /** true: degradê da esquerda para a direita; false: de cima para baixo. */
    public void setkGradientHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        int largura = getWidth();
        int altura = getHeight();
        g2.setPaint(new GradientPaint(0, 0, kStartColor,
                horizontal ? largura : 0, horizontal ? 0 : altura, kEndColor));
        g2.fillRect(0, 0, largura, altura);
        g2.dispose();
    }
}
