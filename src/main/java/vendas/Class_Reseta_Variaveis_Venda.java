/*
 * Returns the sales screen and the shared static sale state to an empty sale, ready for the next
 * one. It clears the import IDs and lists held on Interface_Vendas and blanks the customer and
 * product fields. It resets the three totals to "0" using fresh documents, empties the sale and
 * return tables, restarts item numbering in the item-adding classes and zeroes their discount and
 * surcharge values. It then clears the payment lists held by Class_Armazena_Formas_Pagamento.
 * Since it touches Swing components directly, it belongs on the event dispatch thread.
 */
package vendas;

import javax.swing.table.DefaultTableModel;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Monetario_Document;

import variaveis.Class_Variaveis_Vendas;

public class Class_Reseta_Variaveis_Venda {
    
    
    public static void Resetar_Variaveis() {
        
        Class_Variaveis_Vendas.FORMA_PGTO_MOBILE = null;

        //IMPORTAÇÃO ORÇAMENTO, PEDIDO, CONDICIONAL, HOSPEDAGEM
        Interface_Vendas.CONDICIONAL_ID = null;
        // Nulling every import ID keeps the next sale from being linked to a quote, order,
        // conditional or booking that was imported into the previous sale.
        Interface_Vendas.ORCAMENTO_ID = null;
        Interface_Vendas.PEDIDO_PIZZ_ID = null;
        Interface_Vendas.PEDIDO_ELETRONICO_ID = null;
        Interface_Vendas.PEDIDO_MOBILE_ID = null;
        Interface_Vendas.HOSPEDAGEM_ID = null;
        Interface_Vendas.SELL_ID_PROD.clear();
        Interface_Vendas.VOUCHER_BISTRO.clear();

        //LIMPAR CAMPOS DE CLIENTE SELECIONADO
        Interface_Vendas.txt_cliente_id.setText("");
        Interface_Vendas.txt_cliente_nome.setText("");
        Interface_Vendas.txt_cliente_cpf.setText("");
        Interface_Vendas.txt_cliente_ie.setText("");
        Interface_Vendas.txt_cliente_endereco.setText("");
        Interface_Vendas.txt_cliente_id.setText("");
        Interface_Vendas.label_notificacao_cliente.setText("");

        //LIMPAR CAMPO EXIBE NOME DO PRODUTO
        Interface_Vendas.txt_exibe_nome.setText("");

        //REMOVER IMAGEM DO LABEL
        Interface_Vendas.txt_produto_foto.setIcon(null);
        Interface_Vendas.txt_produto_foto.setText("Foto / Imagem");

        //LIMPAR TOTAIS E ZERAR DESCONTOS/ACRESCIMOS
        Interface_Vendas.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
        Interface_Vendas.txt_total_descontos.setText("0");
        Interface_Vendas.txt_total_acrescimos.setDocument(new Class_Dinheiro_Document());
        Interface_Vendas.txt_total_acrescimos.setText("0");
        Interface_Vendas.txt_total_venda.setDocument(new Class_Monetario_Document());
        Interface_Vendas.txt_total_venda.setText("0");

        // Table_Venda
        DefaultTableModel Table_Model = (DefaultTableModel) Interface_Vendas.Table_Venda.getModel();
        // Setting the row count to 0 removes every item of the previous sale from the table model.
        Table_Model.setNumRows(0);

        for (int i = 0; i < Table_Model.getRowCount(); i++) {
            Interface_Vendas.Table_Venda.setValueAt("", i, 11);
        }

        // Table_Devolucao
        DefaultTableModel Devolucao_Table_Model = (DefaultTableModel) Interface_Vendas.Table_Devolucao.getModel();
        Devolucao_Table_Model.setNumRows(0);

        // Numbering restarts at 1 so the first product of the next sale, and the first returned
        // item, are numbered 1 again.
        Class_Adiciona_Produto_Venda.NUMERO_ITEM = 1;
        Class_Adiciona_Produto_Venda.DESCONTO_UNI_REAIS = 0.00;
        Class_Adiciona_Produto_Venda.DESCONTO_UNI_PORCENTAGEM = 0.00;
        Class_Adiciona_Produto_Venda.PRODUTO_LOTE = null;
        Class_Adiciona_Produto_Devolucao_Troca.NUMERO_ITEM = 1;
        // Sale-level discount and surcharge go back to 0.0, matching the "0" just written into the
        // total fields.
        Class_Acoes_Venda.DESCONTO_VENDA = 0.0;
        Class_Acoes_Venda.ACRESCIMO_VENDA = 0.0;

        //limpar listas de formas de pagamento
        Class_Armazena_Formas_Pagamento.getListaFormaPagamento().clear();
        Class_Armazena_Formas_Pagamento.getListaFormaPagamentoDescricao().clear();
        Class_Armazena_Formas_Pagamento.getListaValorPagamento().clear();
        Class_Armazena_Formas_Pagamento.getListaCard_Flag().clear();

        // Focus is moved to product search as the last step, so the operator can start typing the
        // next item at once.
        Interface_Vendas.txt_produto_busca.grabFocus();
                                          
                                        
                                                            
    }
    
}
