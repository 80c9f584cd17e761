/*
 * Product stock is restored by the same read-add-write steps as Class_Estoque_Reduz, but on a
 * connection opened from Class_Conexao_Vendas on each call instead of Class_VelnoTo.conn.
 * Class_Cancelar_Baixa calls it once per write-off item. The sum is stored with a floor of zero; a
 * missing product returns false.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

public class Class_Estoque_Repoe {
    
    /**
     * Set by Produto_Local_Estoque on each call and read by the two private methods, so they only
     * work while that call holds it open.
     */
    private static Connection conn;
    
    protected static boolean Produto_Local_Estoque(Integer produto_id, Double quantidade){
        boolean info = false;
        try {
            
            // A new connection is opened for every product restored.
            conn = Class_Conexao_Vendas.GetConnection();
            info = Produto_Estoque(produto_id, quantidade);
            // Closed only after the read and the update have both finished with it.
            conn.close();
            
        } catch (Exception e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ESTOQUE_REPOE", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
    private static boolean Produto_Estoque(Integer produto_id, Double quantidade){
        
        boolean info = false;
        
        try {
            
            try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID='"+produto_id+"'")) {
                
                try(ResultSet rs = Pstmt.executeQuery()){
                    if(rs.next()){
                        // Adds the given quantity to the stock just read. For example, 4.0 stored
                        // plus 1.5 returned gives 5.5.
                        info = Update_Produto_Estoque(produto_id, rs.getDouble(1)+quantidade);
                    }
                }
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ESTOQUE_REPOE", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
    private static boolean Update_Produto_Estoque(Integer produto_id, Double quantidade){
        
        boolean info = false;
        
        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("update PRODUTOS set PRODUTO_ESTOQUE=? where PRODUTO_ID='"+produto_id+"'")) {
                // Keeps the stored stock at zero or above.
                if(quantidade < 0){
                    quantidade = 0.00;
                }
                Pstmt.setDouble(1, quantidade);
                Pstmt.executeUpdate();
                info = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ESTOQUE_REPOE", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
}
