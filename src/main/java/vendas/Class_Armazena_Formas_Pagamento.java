/*
 * Keeps the payment entries of a sale in four static lists that run in parallel: code,
 * description, amount and card flag. The setters only append, and the getters read by position.
 * Index i therefore describes one payment only when callers append to every list in the same
 * order.
 */
package vendas;

import java.util.ArrayList;
import java.util.List;

public class Class_Armazena_Formas_Pagamento {
    
    /**
     * The lists are shared by the whole program, and no method in this class removes entries from
     * them.
     */
    private static final List<Integer> Forma_Pagamento = new ArrayList<>();
    private static final List<String> Forma_Pagamento_Descricao = new ArrayList<>();
    private static final List<Double> Valor_Pagamento = new ArrayList<>();
    private static final List<String> Card_Flag = new ArrayList<>();

    public static void SetCard_Flag(String info){
        
        Class_Armazena_Formas_Pagamento.Card_Flag.add(info);
        
    }
    
    /**
     * An index past the end throws IndexOutOfBoundsException, for example when no card flag was
     * appended for that payment.
     */
    public static String GetCard_Flag(int indice){
        
        return Class_Armazena_Formas_Pagamento.Card_Flag.get(indice);
        
    }
    
    public static void SetFormaPagamento(Integer info){
        
        Class_Armazena_Formas_Pagamento.Forma_Pagamento.add(info);
        
    }    
    

    public static void SetFormaPagamentoDescricao(String info){
        
        Class_Armazena_Formas_Pagamento.Forma_Pagamento_Descricao.add(info);
        
    }       
    
    public static void SetValorPagamento(Double info){
        
        Class_Armazena_Formas_Pagamento.Valor_Pagamento.add(info);
        
    }  
    
    
    
    public static Integer GetFormaPagamento(int indice) {

        return Class_Armazena_Formas_Pagamento.Forma_Pagamento.get(indice);

    }      
    
    public static String GetFormaPagamentoDescricao(int indice) {

        return Class_Armazena_Formas_Pagamento.Forma_Pagamento_Descricao.get(indice);

    }    
    
    public static Double GetValorPagamento(int indice) {

        return Class_Armazena_Formas_Pagamento.Valor_Pagamento.get(indice);

    }  
    
    
    //=== Listas    
    
    public static List getListaFormaPagamento(){
        
        // The live list is returned rather than a copy, so a caller that clears or edits it
        // changes the stored data for every other user.
        return Class_Armazena_Formas_Pagamento.Forma_Pagamento;
        
    } 
    
    public static List getListaFormaPagamentoDescricao(){
        
        return Class_Armazena_Formas_Pagamento.Forma_Pagamento_Descricao;
        
    } 
    
    public static List getListaValorPagamento(){
        
        return Class_Armazena_Formas_Pagamento.Valor_Pagamento;
        
    }     
    
    public static List getListaCard_Flag(){
        
        return Class_Armazena_Formas_Pagamento.Card_Flag;
        
    }        

}
