/*
 * The current PRODUTO_ESTOQUE is read, quantidade is added, and the sum is written back with a
 * floor of zero. For example, a stock of 3 with quantidade -5 gives -2, and 0 is stored. The
 * result is false when the product row is missing or a step fails. Each method logs and shows its
 * own errors.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

/**
 * Adds quantidade to a product's stock through Class_VelnoTo.conn, which must already be
 * open. The value is added as given, so a reduction needs a negative amount.
 */
public class Class_Estoque_Reduz {
    
    /**
     * The inner method already catches every exception, so this catch only covers errors thrown
     * outside it.
     */
    public static boolean Produto_Local_Estoque(Integer produto_id, Double quantidade){
        
        boolean info = false;
        try {
            
            info = Produto_Estoque(produto_id, quantidade);
            
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ESTOQUE_REDUZ", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
    private static boolean Produto_Estoque(Integer produto_id, Double quantidade){
        
        boolean info = false;
        
        try {
            
            try (PreparedStatement Pstmt = Class_VelnoTo.conn.prepareStatement("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID='"+produto_id+"'")) {
                
                try(ResultSet rs = Pstmt.executeQuery()){
                    // If no product row is found, nothing is written and the result stays false.
                    if(rs.next()){
                        // The read and the write are two separate statements, and the new value is
                        // computed in Java from the value read.
                        info = Update_Produto_Estoque(produto_id, rs.getDouble(1)+quantidade);
                    }
                }
                
            }
            
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ESTOQUE_REDUZ", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
    private static boolean Update_Produto_Estoque(Integer produto_id, Double quantidade){
        
        boolean info = false;
        
        try {
            try (PreparedStatement Pstmt = Class_VelnoTo.conn.prepareStatement("update PRODUTOS set PRODUTO_ESTOQUE=? where PRODUTO_ID='"+produto_id+"'")) {
                // Negative results are stored as zero.
                if(quantidade < 0){
                    quantidade = 0.00;
                }
                Pstmt.setDouble(1, quantidade);
                Pstmt.executeUpdate();
                // Set after executeUpdate returns, whatever the number of rows changed.
                info = true;
            }
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ESTOQUE_REDUZ", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
}
