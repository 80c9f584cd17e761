/*
 * Returns Interface_Baixas_Estoque to its starting state. Both total fields are set to 0 and the
 * item table is emptied. The static item state kept in Class_Adiciona_Produto is cleared, and
 * focus moves back to the product search field.
 */
package velnoto;

import javax.swing.table.DefaultTableModel;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Monetario_Document;

public class Class_Reseta_Variaveis {
    
    protected static void Resetar_Variaveis(){
        // A fresh document replaces the old one, discarding its contents, before the text 0 is
        // written into it.
        Interface_Baixas_Estoque.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
        Interface_Baixas_Estoque.txt_total_descontos.setText("0");
        Interface_Baixas_Estoque.txt_total_venda.setDocument(new Class_Monetario_Document());
        Interface_Baixas_Estoque.txt_total_venda.setText("0");
        DefaultTableModel Table = (DefaultTableModel) Interface_Baixas_Estoque.Table.getModel();
        // Removes every row. Item numbering restarts at 1 just below, so the next added item is
        // numbered 1.
        Table.setNumRows(0);
        Class_Adiciona_Produto.NUMERO_ITEM = 1;
        Class_Adiciona_Produto.DESCONTO_UNI_REAIS = 0.;
        Class_Adiciona_Produto.DESCONTO_UNI_PORCENTAGEM = 0.;
        Class_Adiciona_Produto.PRODUTO_LOTE = null;
        // Focus is requested last, after all state has been cleared.
        Interface_Baixas_Estoque.txt_produto_busca.grabFocus();
    }
}
