// Stand-in (substituto) da biblioteca externa keeptoo (KGradientPanel), que o Maven Central não serve.
package keeptoo;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Painel que pinta um degradê de cima para baixo entre duas cores.
 */
public class KGradientPanel extends JPanel {

    private Color kStartColor = Color.WHITE;
    private Color kEndColor = Color.WHITE;

    public void setkStartColor(Color cor) {
        kStartColor = cor;
        repaint();
    }

    public void setkEndColor(Color cor) {
        kEndColor = cor;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        int largura = getWidth();
        int altura = getHeight();
        g2.setPaint(new GradientPaint(0, 0, kStartColor, 0, altura, kEndColor));
        g2.fillRect(0, 0, largura, altura);
        g2.dispose();
    }
}
