package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Estoque_Repoe {
    /**
     * Opened by Produto_Local_Estoque and used by the private helpers for the trigger switch. They
     * only work between that open and close, and a second concurrent call replaces the field. The
     * stock itself is read and written on Class_Cancelar_Venda.conn, so it is committed or rolled
     * back with the cancellation.
     */
    private static Connection conn;

    /**
     * Adds quantidade to the current product stock, so a negative value lowers it. Returns true
     * only when the update statements ran.
     */
    protected static boolean Produto_Local_Estoque(Integer produto_id, Double quantidade) {
        boolean info = false;
        
        try {
            conn = Class_Conexao_Vendas.GetConnection();
            
            info = Produto_Estoque(produto_id, quantidade);
            
            conn.close();
            
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE", e.getMessage());
            IbrOptionpane.Show(null, "Produto_Local_Estoque error :"+e.getMessage());
        }
        
        return info;
    }
    
    private static boolean Produto_Estoque(Integer produto_id, Double quantidade) {
        boolean info = false;
        
        try {
            try (PreparedStatement Pstmt = Class_Cancelar_Venda.conn.prepareStatement("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID='"+produto_id+"'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        // Example: stock 5.0 plus 2.0 returned writes 7.0.
                        info = Update_Produto_Estoque(produto_id, rs.getDouble(1) + quantidade);
                    }
                }
            }
            
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE", e.getMessage());
            IbrOptionpane.Show(null, "Produto_Estoque error :"+e.getMessage());
        }
        
        return info;
    }
    
    private static boolean Update_Produto_Estoque(Integer produto_id, Double quantidade) {
        boolean info = false;
        
        try {
            //...desabilita as trigger's para atualizar o estoque...//
            String trigger_upt = "";
            
            // Takes the first trigger of type 4 on PRODUTOS. Any further rows are ignored.
            try (PreparedStatement Pstmt = conn.prepareStatement("select RDB$TRIGGER_NAME from RDB$TRIGGERS where RDB$RELATION_NAME='PRODUTOS' and RDB$TRIGGER_TYPE ='4'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        trigger_upt = rs.getString(1);
                    }
                }
            }
            
            // With ESTOQUE_NEGATIVO "N", a negative result is stored as zero. For example, 1.0
            // plus -3.0 saves 0.0.
            if (Class_Variaveis_Vendas.ESTOQUE_NEGATIVO.equals("N") && quantidade < 0) {
                quantidade = 0.0;
            }

            try (Statement stmt = conn.createStatement(); Statement stmt_venda = Class_Cancelar_Venda.conn.createStatement()) {
                // The trigger is turned off so this stock write does not fire it, then turned back
                // on after the update, also when the update fails.
                stmt.execute("ALTER TRIGGER "+trigger_upt+" INACTIVE");
                
                try {
                    stmt_venda.execute("update PRODUTOS set PRODUTO_ESTOQUE='"+quantidade+"' where PRODUTO_ID='"+produto_id+"'");
                } finally {
                    stmt.execute("ALTER TRIGGER "+trigger_upt+" ACTIVE");
                }
                
                // Reached only when all three statements succeeded.
                info = true;
            }
            
        } catch (Exception e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE", e.getMessage());
            IbrOptionpane.Show(null, "Update_Produto_Estoque error :"+e.getMessage());
        }
        
        return info;
    }
    
}
