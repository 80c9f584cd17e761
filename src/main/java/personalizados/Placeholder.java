package personalizados;

import javax.swing.JPanel;

/**
 * Painel que envolve o campo de filtro nas janelas de busca. As telas definem o layout, a cor e o
 * tamanho; aqui é um JPanel comum.
 */
public class Placeholder extends JPanel {
}
