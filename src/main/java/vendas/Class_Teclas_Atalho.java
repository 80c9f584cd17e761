/*
 * Turns key presses on the sales screen into doClick calls on the buttons of Interface_Vendas,
 * plus one button held in Class_Variaveis_Vendas. Each shortcut therefore runs the same action
 * listeners as a mouse click on that button. The letter shortcuts need Ctrl, and D also needs
 * Shift. Most function keys fire whatever modifiers are held, while F1 and F2 choose their button
 * by the Ctrl state. Keys without a case do nothing.
 */
package vendas;

import java.awt.event.KeyEvent;

import variaveis.Class_Variaveis_Vendas;

public class Class_Teclas_Atalho {

    // Trata as teclas de atalho da tela de vendas
    protected void Teclas_Atalho(java.awt.event.KeyEvent evt, javax.swing.JInternalFrame tela) {

        // doClick runs the button's listeners synchronously, as if the user had pressed it, so any
        // dialog the button opens starts inside this call.
        switch (evt.getKeyCode()) {

            case KeyEvent.VK_M:

                if (evt.isControlDown()) {
                    Interface_Vendas.menuAtalhos.doClick();
                }

                break;

            case KeyEvent.VK_D:

                if (evt.isControlDown()) {
                    // Ctrl alone with D does nothing; minimizing needs both Ctrl and Shift.
                    if (evt.isShiftDown()) {
                        Interface_Vendas.btn_minimizar.doClick();
                    }
                }

                break;

            case KeyEvent.VK_P:

                if (evt.isControlDown()) {
                    Interface_Vendas.btn_checkout.doClick();
                }

                break;

            case KeyEvent.VK_L:

                if (evt.isControlDown()) {
                    Interface_Vendas.btn_limpar_cliente.doClick();
                }

                break;

            // F3 and F5 to F9 do not check modifiers, so Ctrl+F3, for example, still cancels an
            // item.
            case KeyEvent.VK_F3:

                Interface_Vendas.btn_cancela_item.doClick();

                break;

            case KeyEvent.VK_F9:

                Interface_Vendas.btn_acrescimo_total.doClick();

                break;

            case KeyEvent.VK_F7:

                Interface_Vendas.btn_desconto_total.doClick();

                break;

            case KeyEvent.VK_F6:

                Interface_Vendas.btn_desconto_unitario.doClick();

                break;

            case KeyEvent.VK_F5:

                Interface_Vendas.btn_quantidade_produto.doClick();

                break;

            case KeyEvent.VK_F1:

                // With Ctrl held, F1 opens customer registration instead of the customer search,
                // and F2 below behaves the same way for products.
                if (evt.isControlDown()) {
                    Interface_Vendas.btn_cadastrar_cliente.doClick();
                } else {
                    // Método chama tela de busca clientes
                    Interface_Vendas.btn_procura_cliente.doClick();

                }

                break;

            case KeyEvent.VK_F2:

                if (evt.isControlDown()) {
                    Interface_Vendas.btn_cadastrar_produto.doClick();
                } else {
                    // Método chama tela de busca produtos
                    Interface_Vendas.btn_procura_produto.doClick();

                }

                break;

            case KeyEvent.VK_F8:

                Interface_Vendas.btn_finalizar_venda.doClick();

                break;

            case KeyEvent.VK_F11: //devolução
                Interface_Vendas.btn_devolucao.doClick();

                break;

            case KeyEvent.VK_F12:
                // Unlike the other shortcuts, F12 clicks a button held in Class_Variaveis_Vendas
                // rather than in Interface_Vendas.
                Class_Variaveis_Vendas.btn_vendas_realizadas.doClick();

                break;

        }

    }

}
