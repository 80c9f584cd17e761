package vendas;

import analise_dados.Class_Save_Erros;

import java.awt.Dimension;

import javax.swing.JInternalFrame;

import personalizados.IbrOptionpane;

public class Class_Centralize_JInternalFrame_Vendas 
{
    /**
     * Centres form horizontally inside frame and pins it to the top, so y is always 0. For a frame
     * 1000 wide and a form 600 wide, x = 200. A form wider than the frame gets a negative x.
     */
    public static void CentralizaInternalFrame(JInternalFrame frame, JInternalFrame form)
    {

            try {
                /*Centralizar horizontal*/
                //Pega o tamanho da tela onde está sendo colocado o JInternalFrame
                Dimension tamanho_frame = frame.getSize();
                //Pega o tamanho do JInternalFrame que se quer centralizar
                Dimension tamanho = form.getSize();

                System.out.println(" tamanho : " + tamanho_frame);
                //faz conta subtraindo o tamanho da tela com o tamanho do JInternalFrame e divide por dois
                System.out.println("tamanho da largura : " + ((tamanho_frame.width - tamanho.width) / 2));
                //define o local onde o JInternalFrame deve aparecer na tela
                form.setLocation((tamanho_frame.width - tamanho.width) / 2, 0);
            } catch (Exception e) {
                Class_Save_Erros.Save_Erros("VENDAS", "CLASS_CENTRALIZE_JINTERNALFRAME", e.getMessage());
                IbrOptionpane.Show(null, "CentralizaInternalFrame error : " + e.getMessage());
            }

              
    }
}
