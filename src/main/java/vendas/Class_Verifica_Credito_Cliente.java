/*
 * Checks whether a customer has open credit. It sums CRED_INF_VALOR over the CREDITO_INF rows with
 * status '0' for that customer, and if the sum is positive it asks the operator whether to use
 * that credit in the current sale. If the operator agrees, it stores the customer id as the credit
 * search filter and opens Interface_Busca_Creditos. Errors are logged and shown in a message box,
 * not thrown to the caller.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

public class Class_Verifica_Credito_Cliente {
    
    protected static void Creditos(Integer cliente_id){
                                
        try {
            
            // try-with-resources closes the result set, statement and connection, in that order,
            // even when a step throws.
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("select SUM(CRED_INF_VALOR) from CREDITO_INF where CRED_INF_STATUS = '0' and CRED_INF_CLIENTE='" + cliente_id + "'");
                    ResultSet rs = Pstmt.executeQuery()) {

                if (rs.next()) {

                    // SUM yields one row. When no credit rows match, that row holds SQL NULL,
                    // which getDouble reads as 0, so no question is asked.
                    if (rs.getDouble(1) > 0.00) {

                        // Only a yes answer opens the search; on no, the method ends with nothing
                        // changed.
                        if (IbrOptionpane.YES_NO_OP(null, "Este cliente possui créditos para desconto! Deseja realizar a baixa dos créditos para esta venda?")) {
                            
                            try {
                                
                                //FILTRANDO BUSCA
                                Interface_Busca_Creditos.FILTRO = String.valueOf(cliente_id);
                                
                                //INSTANCIAR TELA DE BUSCA DE CREDITO
                                Interface_Busca_Creditos view = new Interface_Busca_Creditos(null, true);
                                view.setVisible(true);

                            } catch (Exception ex) {
                                
                                // Errors while opening the search dialog are caught here, so they
                                // never reach the outer handler, which only catches SQLException.
                                ex.printStackTrace();
                                Class_Save_Erros.Save_Erros("VENDAS", "CLASS_VERIFICA_CREDITO_CLIENTE", ex.getMessage());
                                IbrOptionpane.Show(null, "Creditos  error : " + ex.getMessage());
                                
                            }
                            
                        }// IF PERGUNTA
                        
                    }
                    
                }
                
            }

        } catch (SQLException e) {

            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_VERIFICA_CREDITO_CLIENTE", e.getMessage());
            IbrOptionpane.Show(null,"Creditos error : " + e.getMessage());
            
        }
                                                    
    }
    
}
