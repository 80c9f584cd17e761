/*
 * Runs two customer checks against CONTAS_RECEBER for the sales screen. Dividas_Vencidas sums the
 * receivables due up to today and shows the total if it is positive; otherwise it clears the
 * customer notification label. Limite_Credito adds the customer's total receivables to the new
 * sale value and returns whether the result exceeds the limit set in CLIENTES. Each query opens
 * its own connection through Class_Conexao_Vendas, and SQL errors are logged and shown rather than
 * thrown.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import personalizados.IbrOptionpane;

public class Class_Verifica_Pendencias_Cliente {
    
    
    
    //Método verifica se o cliente possui dívidas vencidas
    
    protected static void Dividas_Vencidas(Integer cliente_id){

        try {
            
            //OBTEM A DATA DO SISTEMA
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
            String data = df.format(new Date());

            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("select SUM(CONTA_REC_VALOR) from CONTAS_RECEBER where CONTA_REC_VENC <= '" + data + "' and CONTA_REC_CLIENTE_ID='" + cliente_id + "'");
                    ResultSet rs = Pstmt.executeQuery()) {

                if (rs.next()) {

                    NumberFormat formatter = NumberFormat.getCurrencyInstance();

                    // A sum over no rows is NULL, which getDouble reads as 0, so a customer with
                    // nothing overdue reaches the else branch. When the sum is positive, the label
                    // is left as it was.
                    if (rs.getDouble(1) > 0.00) {

                        IbrOptionpane.Show(null, "Este cliente possui um total de " + formatter.format(rs.getDouble(1)) + " em dívidas pendentes...");                        
                        
                    }else{
                        
                        Interface_Vendas.label_notificacao_cliente.setText("");
                                                        
                    }
                    
                }else{
                    
                    Interface_Vendas.label_notificacao_cliente.setText("");
                    
                }
                
            }

        } catch (SQLException e) {
            
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_VERIFICA_PENDENCIAS_CLIENTES", e.getMessage());
            IbrOptionpane.Show(null,"CLASS_VERIFICA_PENDENCIAS_CLIENTE error : " + e.getMessage());
            
        }
        
    }
    
    /**
     * Returns true only when the customer's limit flag is "S" and the receivables plus the sale
     * exceed the limit. For example, 300 open plus a sale of 250 gives 550, which exceeds a limit
     * of 500, so the result is true. With any other flag the result is false.
     */
    protected static boolean Limite_Credito(Integer cliente_id, Double valor_venda){
        
        boolean info = false;
        
        try {
            
            // valor_venda is unboxed by the addition below, so it must not be null.
            Double valor = valor_venda;
            
            try (java.sql.Connection conn = Class_Conexao_Vendas.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("select SUM(CONTA_REC_VALOR) from CONTAS_RECEBER where CONTA_REC_CLIENTE_ID='" + cliente_id + "'");
                    ResultSet rs = Pstmt.executeQuery()) {

                if (rs.next()) {

                    // Unlike Dividas_Vencidas, this query has no due-date filter, so every
                    // receivable of the customer counts toward the limit.
                    valor = valor + rs.getDouble(1);

                }

            }

            try (java.sql.Connection conn = Class_Conexao_Vendas.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_LIMITE_CRED, CLIENTE_VALOR_LIMITE from CLIENTES where CLIENTE_ID='" + cliente_id + "'");
                    ResultSet rs = Pstmt.executeQuery()) {

                // If the customer is not found, has no limit flag, or an SQL error occurs, the
                // result stays false.
                if (rs.next()) {

                    if ("S".equals(rs.getString(1))) {

                        // The comparison is strict: a total exactly equal to the limit still
                        // returns false.
                        if (valor > rs.getDouble(2)) {

                            info = true;

                        }

                    }

                }

            }

        } catch (SQLException e) {

            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_IMPRIME_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Limite_Credito error : " + e.getMessage());

        }
        
        return info;
        
        
    }//Limite de crédito do cliente   
    
    
}
