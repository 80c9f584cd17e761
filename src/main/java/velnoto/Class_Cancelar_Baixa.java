/*
 * Cancelar_Baixa opens a connection into the shared static conn, and the helpers use it until that
 * method closes it. It checks the write-off's status, then puts each item back into stock, then
 * writes the new status, in that order. Each item goes back through Class_Estoque_Repoe, which
 * opens its own connection per item.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.HeadlessException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

/**
 * Cancels a stock write-off that exists and is not cancelled ("AUT"): returns each item's quantity
 * to stock, then marks the write-off as "CAN".
 */
public class Class_Cancelar_Baixa {
    
    /**
     * Holds the connection opened by Cancelar_Baixa. Repoe_Estoque and the private helpers read
     * it, so it must be set before they run.
     */
    protected static Connection conn;
    
    public static boolean Cancelar_Baixa(Integer baixa_id){
        boolean info = false;
        try {
            
            conn = Class_Conexao_Vendas.GetConnection();
            // Any other number changes nothing. The status changes only if the item query
            // completed without an SQLException.
            if(!Baixa_Autorizada(baixa_id)){
                IbrOptionpane.Show(null, "Baixa " + baixa_id + " não encontrada ou já cancelada!");
            }else if(Repoe_Estoque(baixa_id)){
                // If restocking reported failure, info stays false and the status is left
                // unchanged.
                info = Atualiza_Situacao_Baixa(baixa_id);
            }
            // Closed after the status update, so the helpers cannot use it after this point.
            conn.close();
            
        } catch (HeadlessException | SQLException e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_CANCELAR_BAIXA", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        return info;
    }
    
    /**
     * Returns true only when a row has this id and the status 'AUT'. An unknown id and an already
     * cancelled write-off both give false.
     */
    private static boolean Baixa_Autorizada(Integer baixa_id) throws SQLException {
        try (PreparedStatement Pstmt = conn.prepareStatement("select BAIXA_ID from BAIXAS where BAIXA_ID = ? and BAIXA_SITUACAO = 'AUT'")) {
            Pstmt.setInt(1, baixa_id);
            try (ResultSet rs = Pstmt.executeQuery()) {
                return rs.next();
            }
        }
    }

    /**
     * Each item row passes its product id and quantity to Class_Estoque_Repoe, which adds the
     * quantity to current stock. For example, an item of 2.0 for a product holding 5.0 leaves 7.0.
     * A false result from Class_Estoque_Repoe does not change info; only a SQLException here does.
     */
    protected static boolean Repoe_Estoque(Integer baixa_id){
        
        boolean info = true;
        
        try {
            
            // The result set is scroll-insensitive, read-only and held over commits, but it is
            // only read forward once.
            try (PreparedStatement Pstmt = conn.prepareStatement("select BAIXA_PRODUTO_ID, BAIXA_PROD_QNT from BAIXAS_PRODUTOS where BAIXA_ID='"+baixa_id+"'",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);){
                try (ResultSet rs = Pstmt.executeQuery();) {
                    while(rs.next()){
                        Class_Estoque_Repoe.Produto_Local_Estoque(rs.getInt(1), rs.getDouble(2));
                    }
                }
            }
            
        } catch (SQLException e) {
            e.printStackTrace();
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_CANCELAR_BAIXA", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
    /**
     * Returns true whenever no exception occurs, even if no row matched the id.
     */
    private static boolean Atualiza_Situacao_Baixa(Integer baixa_id){
        
        boolean info = true;
        
        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("update BAIXAS set BAIXA_SITUACAO=? where BAIXA_ID='"+baixa_id+"'")) {
                
                Pstmt.setString(1, "CAN");
                Pstmt.executeUpdate();
                
            }
        } catch (Exception e) {
            e.printStackTrace();
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_CANCELAR_BAIXA", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }
        
        return info;
    }
    
}
