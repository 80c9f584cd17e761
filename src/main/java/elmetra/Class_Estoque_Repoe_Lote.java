/*
 * Puts a quantity back into one lot of a product in PRODUTOS_LOTES. Produto_Lote reads the lot's
 * current quantity and hands the sum to Update_Produto_Lote, which writes it. Both work on the
 * connection held in the static field, so they must run in that order within one call.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

public class Class_Estoque_Repoe_Lote {
    
    /**
     * Class_Cancelar_Venda.conn, taken by Produto_Lote and used by Update_Produto_Lote, so the lot
     * is committed or rolled back with the cancellation. A second concurrent call replaces it.
     */
    private static Connection conn;
    
    /**
     * Returns true only when the lot row exists and the update ran. If there is no row for this
     * product and lot, it returns false and writes nothing. Example: a lot quantity of 10 with
     * quantidade 3 writes 13.
     */
    protected static boolean Produto_Lote(Integer produto_id, Integer lote_id, Double quantidade) {
        boolean info = false;
        
        try {
            conn = Class_Cancelar_Venda.conn;
            
            try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_PROD='"+produto_id+"' and PRODUTO_LOTE_ID='"+lote_id+"'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        Double estoque = rs.getDouble(1);
                        
                        info = Update_Produto_Lote(produto_id, lote_id, estoque + quantidade);
                    }
                }
            }
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE_LOTE", e.getMessage());
            IbrOptionpane.Show(null, "Produto_Lote error :"+e.getMessage());
        }
        
        return info;
    }
    
    private static boolean Update_Produto_Lote(Integer produto_id, Integer lote_id, Double quantidade) {
        boolean info = false;
        
        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("update PRODUTOS_LOTES set PRODUTO_LOTE_QNT=? where PRODUTO_LOTE_PROD='"+produto_id+"' and PRODUTO_LOTE_ID='"+lote_id+"'")) {
                // A result below zero is stored as zero: a lot quantity of 2 with quantidade -5
                // gives -3, which is written as 0.
                if (quantidade < 0) quantidade = 0.0;
                Pstmt.setDouble(1, quantidade);
                Pstmt.executeUpdate();
                
                info = true;
            }
        } catch (Exception e) {
            // Failures are logged and shown in a dialog, and false is returned.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE_LOTE", e.getMessage());
            IbrOptionpane.Show(null, "Update_Produto error :"+e.getMessage());
        }
        
        return info;
    }
    
}
