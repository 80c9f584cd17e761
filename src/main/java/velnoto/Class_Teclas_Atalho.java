/*
 * Maps function keys pressed on Interface_Baixas_Estoque to its buttons. F2, F3, F6, F7, F8 and
 * F12 each call doClick on one button, so a shortcut runs the same action listeners as a mouse
 * click. Any other key falls through the switch with no effect.
 */
package velnoto;

import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;

public class Class_Teclas_Atalho {
    
    protected void Teclas_Atalho(KeyEvent evt, javax.swing.JInternalFrame BAIXAS){
       switch(evt.getKeyCode()){
           case KeyEvent.VK_F2:{
               // doClick fires the button's listeners just as a real click does, so the key and
               // the button share one code path.
               Interface_Baixas_Estoque.btn_procura_produto.doClick();
               break;
           }
           case KeyEvent.VK_F3:{
               Interface_Baixas_Estoque.btn_cancela_item.doClick();
               break;
           }
           case KeyEvent.VK_F6:{
               Interface_Baixas_Estoque.btn_desconto_unitario.doClick();
               break;
           }
           case KeyEvent.VK_F7:{
               Interface_Baixas_Estoque.btn_desconto_total.doClick();
               break;
           }
           case KeyEvent.VK_F8:{
               Interface_Baixas_Estoque.btn_baixar_estoque.doClick();
               break;
           }
           case KeyEvent.VK_F12:{
               Interface_Baixas_Estoque.btn_baixas_realizadas.doClick();
               break;
           }
       }
    }
}
