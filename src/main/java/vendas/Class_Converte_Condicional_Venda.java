package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

public class Class_Converte_Condicional_Venda {
    
    
    /**
     * Ends a conditional: it restocks every product listed under the id, then sets the status to
     * "FIM". Returns true even when the conditional has no products, and false on any exception.
     */
    protected static boolean Converter_Condicional (Integer id)
    {
        PreparedStatement Pstmt = null;
        ResultSet rs = null;
        boolean info = true;
        
        try {
            
            // The restock helper gets its own connection for its calls, which is closed after the
            // status update, or after a failure.
            Class_Estoque_Repoe_Condicional.conn = Class_Conexao_Vendas.GetConnection(); 
            try {
            
            //PRIMEIRO REPOE O ESTOQUE DOS PRODUTOS DE CONDICIONAL_PRODUTOS
            
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) 
            {                
                // Each row puts its quantity back into stock. If a restock call fails, the status
                // update below is skipped and the status stays unchanged.
                Pstmt = conn.prepareStatement("select CONDI_PRODUTO_ID, CONDI_PROD_QNT from CONDICIONAL_PRODUTOS where CONDI_ID='" + id + "'");

                    try 
                    {
                        rs = Pstmt.executeQuery();

                        while (rs.next()) 
                        {                   
                           Class_Estoque_Repoe_Condicional.Produto_Local_Estoque(rs.getInt(1), rs.getDouble(2)); //repoe estoque somente para o local de estoque do produto                                                        
                        }                                              
                    }//END TRY INSIDE
                    finally {
                        if (rs != null) {
                               rs.close();
                               rs = null;
                           }
                        if (Pstmt != null) {
                               Pstmt.close();
                               Pstmt = null;                                           
                           }                                            
                           }     
            } //END FINALLY OUTLINE 1             
            
            
            //DEPOIS ATUALIZA A TABELA DE CONDICIONAL
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                
                // The status changes only after every restock call has returned.
                Pstmt = conn.prepareStatement("update CONDICIONAL set CONDI_SITUACAO=? where CONDI_ID='" + id + "'");
                
                    try {
                        
                        Pstmt.setString(1, "FIM");
                        Pstmt.executeUpdate();                        
                        
                    } finally {
                        if (Pstmt != null) {
                               Pstmt.close();
                               Pstmt = null;       }
                    }
                } //END FINALLY OUTLINE 2        
            } finally {
            Class_Estoque_Repoe_Condicional.conn.close();           
            }
            
        }//END TRY CATCH
        catch (Exception e) 
        {
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_CONVERTE_CONDICIONAL_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Converter_Condicional error : " + e.getMessage());
        }
        
        return info;
    }//END METHOD
    
}//END CLASS
