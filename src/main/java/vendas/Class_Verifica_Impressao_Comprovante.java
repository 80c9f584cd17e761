/*
 * Decides whether to print the receipt for a finished sale. Printing requires
 * IMPRIME_COMPROVANTE_VENDA to be "S" and IMPRIMIR to be true. When both hold,
 * SOLICITA_COMPROVANTE "S" makes the method ask the operator first, while any other value prints
 * directly through Class_Imprime_Venda.
 */
package vendas;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Verifica_Impressao_Comprovante {
    
    
    public static void Verifica_Impressao_Comprovante(Integer venda_id) {
        

        // equals is called on the setting itself, so IMPRIME_COMPROVANTE_VENDA must be non-null
        // before this method runs.
        if (Class_Variaveis_Vendas.IMPRIME_COMPROVANTE_VENDA.equals("S")) {

            if (Class_Variaveis_Vendas.IMPRIMIR == true) {

                if (Class_Variaveis_Vendas.SOLICITA_COMPROVANTE.equals("S")) {

                    if (IbrOptionpane.YES_NO_OP(null, "Deseja imprimir o comprovante de venda?")) {

                        Class_Imprime_Venda.Imprime_Venda(venda_id);
                        venda_id = null;

                        Interface_Vendas.txt_produto_busca.grabFocus();

                    } else {

                        venda_id = null;
                        Interface_Vendas.txt_produto_busca.grabFocus();

                    }

                } else {

                    Class_Imprime_Venda.Imprime_Venda(venda_id);
                    Interface_Vendas.txt_produto_busca.grabFocus();

                }

                Interface_Vendas.txt_produto_busca.grabFocus();

            }

            Interface_Vendas.txt_produto_busca.grabFocus();

        }
        
    }
    
}
