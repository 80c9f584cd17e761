/*
 * Lot quantities are restored by reading PRODUTOS_LOTES for the product and lot pair, adding
 * quantidade, and writing the sum back with a floor of zero. The method uses its own connection
 * from Class_Conexao_Vendas on each call, held in a static field shared with Update_Produto_Lote.
 * A missing lot returns false.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

public class Class_Estoque_Repoe_Lote {
    
    /**
     * Assigned by Produto_Lote and read by Update_Produto_Lote, which must run while it is open.
     */
    private static Connection conn;
    
    protected static boolean Produto_Lote(Integer produto_id, Integer lote_id, Double quantidade){
            
        boolean info = false;
        try {
            
            // The connection is opened per call, before the select.
            conn = Class_Conexao_Vendas.GetConnection();
            try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_PROD='"+produto_id+"' and PRODUTO_LOTE_ID='"+lote_id+"'")) {
                
                try(ResultSet rs = Pstmt.executeQuery();){
                    
                    if(rs.next()){
                        
                        Double estoque = rs.getDouble(1);
                        // Example: a lot holding 3 with 2 returned is written as 5.
                        info = Update_Produto_Lote(produto_id, lote_id, estoque+quantidade);
                    }
                }
                
            }
            // Closed after the update has used the same connection.
            conn.close();
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE_LOTE", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        return info;
    }

    private static boolean Update_Produto_Lote(Integer produto_id, Integer lote_id, Double quantidade){
        
        boolean info = false;
        
        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("update PRODUTOS_LOTES set PRODUTO_LOTE_QNT=? where PRODUTO_LOTE_PROD='"+produto_id+"' and PRODUTO_LOTE_ID='"+lote_id+"'")) {
                // A negative sum is stored as zero.
                if(quantidade < 0){
                    quantidade = 0.00;
                }
                Pstmt.setDouble(1, quantidade);
                Pstmt.executeUpdate();
                info = true;
            }
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ESTOQUE_REPOE_LOTE", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
}
