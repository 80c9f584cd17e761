/*
 * The quantity is read from PRODUTOS_LOTES, quantidade is added, and the sum is written back with
 * a floor of zero. For example, a lot holding 10 with quantidade -4 ends at 6. A missing lot
 * returns false and nothing is written.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

/**
 * Same as Class_Estoque_Reduz, but for one lot, matched by both product id and lot id over
 * Class_VelnoTo.conn.
 */
public class Class_Estoque_Reduz_Lote {
    
    public static boolean Produto_Lote(Integer produto_id, Integer lote_id, Double quantidade){
        boolean info = false;
        try {
            
            try (PreparedStatement Pstmt = Class_VelnoTo.conn.prepareStatement("select PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_PROD='"+produto_id+"' and PRODUTO_LOTE_ID='"+lote_id+"'")) {
                
                try(ResultSet rs = Pstmt.executeQuery();){
                    
                    if(rs.next()){
                        
                        Double estoque = rs.getDouble(1);
                        // The new amount is the stored quantity plus the signed quantidade passed
                        // in.
                        info = Update_Produto_Lote(produto_id, lote_id, estoque+quantidade);
                    }
                }
                
            }
            
        } catch (SQLException e) {
            // Only SQLException is caught here; errors in Update_Produto_Lote are caught and
            // reported inside that method.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REDUZ_LOTE", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        return info;
    }
    
    private static boolean Update_Produto_Lote(Integer produto_id, Integer lote_id, Double quantidade){
        
        boolean info = false;
        
        try {
            try (PreparedStatement Pstmt = Class_VelnoTo.conn.prepareStatement("update PRODUTOS_LOTES set PRODUTO_LOTE_QNT=? where PRODUTO_LOTE_PROD='"+produto_id+"' and PRODUTO_LOTE_ID='"+lote_id+"'")) {
                // A result below zero, such as 2 + (-5), is stored as 0.
                if(quantidade < 0){
                    quantidade = 0.00;
                }
                Pstmt.setDouble(1, quantidade);
                Pstmt.executeUpdate();
                // True once the update runs, even if no row matched.
                info = true;
            }
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ESTOQUE_REDUZ_LOTE", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
}
