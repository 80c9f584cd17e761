/*
 * Cancels a sale inside one database transaction. Cancelar_Venda opens a connection, stores it in
 * the static conn and turns off auto-commit, then calls the receivable, stock and status helpers
 * in that order, and each of them reads conn. The receivable step refuses when any receivable of
 * the sale already has a boleto, and a false from it skips every later step. Stock is given back
 * item by item, and the sale ends marked CAN with its quote reopened. Errors are logged through
 * Class_Save_Erros and shown in a dialog.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.HeadlessException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Cancelar_Venda {
    
    /**
     * Shared by every helper below: it holds the connection opened by the latest Cancelar_Venda
     * call, so the helpers only work after that call has set it up.
     */
    protected static Connection conn;
    
    /**
     * Helpers read the shared static conn, so it must be assigned here before any of them runs.
     * Returns true only when receivables, stock and sale status all succeed; the steps run in one
     * transaction on conn, committed only then and rolled back otherwise.
     */
    public static boolean Cancelar_Venda(Integer venda_id) {
        boolean info = false;
        try {
            conn = Class_Conexao_Vendas.GetConnection();
            conn.setAutoCommit(false);
            // The && short-circuits. When receivables can't be removed, stock is never touched and
            // info stays false, which leads to the rollback below.
            if (Remove_Contas_Receber(venda_id) && Repoe_Estoque(venda_id)) {
                info = Atualiza_Situacao_Venda(venda_id);
            }
            if (info) {
                conn.commit();
            } else {
                conn.rollback();
            }
            conn.close();
        } catch (HeadlessException | SQLException e) {
          Class_Save_Erros.Save_Erros("VENDAS", "CLASS_CANCELAR_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Cancelar_Venda error :" + e.getMessage());
        }
        return info;
    }
    
    /**
     * Returns false and shows a message when any receivable of the sale has a non-null
     * CONTA_REC_BOLETO_ID. Otherwise it deletes all of the sale's receivables, and a sale with
     * none is still a success. A SQL error also yields false.
     */
    protected static boolean Remove_Contas_Receber(Integer venda_id){
        boolean info = true;
        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("select CONTA_REC_ID from CONTAS_RECEBER where CONTA_REC_VENDA_ID='"+venda_id+"' and CONTA_REC_BOLETO_ID is not null")){
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if(rs.next()){
                        info = false;
                    }
                }
            }
            if(info){
                try (PreparedStatement Pstmt1 = conn.prepareStatement("delete from CONTAS_RECEBER where CONTA_REC_VENDA_ID='"+venda_id+"'")){
                    Pstmt1.executeUpdate();
                }
            }else{
                IbrOptionpane.Show(null, "Não é possível remover esta venda pois foram gerados boletos decorrentes dela!");
            }
        } catch (SQLException | HeadlessException e) {
            e.printStackTrace();
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_CANCELAR_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Não é possível remover esta venda pois existem registros lançados nas contas a receber que já foram pagos!");
        }
        return info;
    }
    
    /**
     * Walks every item of the sale and passes its product id and quantity to Class_Estoque_Repoe,
     * and also to Class_Estoque_Repoe_Lote when the item has a lot. For example, an item of
     * product 7 with quantity 2.5 and lot 3 calls both with 2.5. Returns false only on a SQL error
     * from this query or its cursor.
     */
    protected static boolean Repoe_Estoque(Integer venda_id) {
        boolean info = true;
        try (PreparedStatement Pstmt = conn.prepareStatement("select VENDA_PRODUTO_ID, VENDA_PROD_QNT, VENDA_PRODUTO_LOTE from VENDAS_PRODUTOS where VENDA_ID='" + venda_id + "'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    Class_Estoque_Repoe.Produto_Local_Estoque(rs.getInt(1), rs.getDouble(2));
                    if(rs.getString(3)!=null){
                        Class_Estoque_Repoe_Lote.Produto_Lote(rs.getInt(1), rs.getInt(3), rs.getDouble(2));
                    }
                    // The result of Repoe_Pecas_Sucata is not read, so a failure there is only
                    // logged and the cancellation goes on.
                    if(Class_Variaveis_Vendas.MODO_CDV.equals("S")){
                        Repoe_Pecas_Sucata(rs.getInt(1));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_CANCELAR_VENDA", e.getMessage());
            IbrOptionpane.Show(null,"Repoe_Estoque error :"+e.getMessage());
        }
        return info;
    }
    
    /**
     * Every product whose PRODUTO_SUCATA_VENDA_PAI points at the given product gets stock 1.0 in
     * both PRODUTOS_LOCAL_ESTOQUE and PRODUTOS. Its link is then set to NULL, so a later search no
     * longer finds it.
     */
    private static boolean Repoe_Pecas_Sucata(Integer produto_id){
        boolean info = false;
        try {
            try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID from PRODUTOS where PRODUTO_SUCATA_VENDA_PAI='" + produto_id + "'", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    while (rs.next()) {
                        try (PreparedStatement Pstm = conn.prepareStatement("update PRODUTOS_LOCAL_ESTOQUE set PRODUTO_LOC_EST_QNT=? where PRODUTO_LOC_EST_PROD='" + rs.getInt(1) + "'")) {
                            Pstm.setDouble(1, 1.0);
                            Pstm.executeUpdate();
                        }
                        try (PreparedStatement Pstm = conn.prepareStatement("update PRODUTOS set PRODUTO_ESTOQUE=?, PRODUTO_SUCATA_VENDA_PAI=? where PRODUTO_ID='"+rs.getInt(1)+"'")) {
                            Pstm.setDouble(1, 1.0);
                            Pstm.setNull(2, Types.INTEGER);
                            Pstm.executeUpdate();
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_CANCELAR_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Repoe_Pecas_Sucata error :" + e.getMessage());
        }
        return info;
    }
    
    /**
     * Reopens the sale's quote, marks the sale CAN, drops its quote link and deletes its
     * PLANO_CONTAS_LANCAMENTOS entries. Any exception returns false, so the caller rolls back.
     */
    private static boolean Atualiza_Situacao_Venda(Integer venda_id){
        boolean info = true;
        try {
            Integer orcamento_id = null;
            try (PreparedStatement Pstmt = conn.prepareStatement("select VENDA_ORCAMENTO_ID from VENDAS where VENDA_ID='" + venda_id + "'")) {
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if(rs.next()){
                        // getInt maps SQL NULL to 0, so orcamento_id stays null only when no sale
                        // row is found.
                        orcamento_id= rs.getInt(1);
                    }
                }
            }
            if (orcamento_id != null) {
                try (PreparedStatement Pstmt1 = conn.prepareStatement("update ORCAMENTOS set ORCAMENTO_STATUS=? where ORCAMENTO_ID='" + orcamento_id + "'")) {
                    Pstmt1.setString(1, "Aberto");
                    Pstmt1.executeUpdate();
                }
            }
            // VENDA_ORCAMENTO_ID is read before this update clears it. Reversing the two steps
            // would lose the quote id.
            try (PreparedStatement Pstmt1 = conn.prepareStatement("update VENDAS set VENDA_SITUACAO=?, VENDA_ORCAMENTO_ID=? where VENDA_ID='"+venda_id+"'")) {
                Pstmt1.setString(1, "CAN");
                Pstmt1.setNull(2, Types.INTEGER);
                Pstmt1.executeUpdate();
            }
            try (PreparedStatement Pstmt2 = conn.prepareStatement("delete from PLANO_CONTAS_LANCAMENTOS where PLANO_C_LANC_ID_VENDA='"+venda_id+"'")) {
                Pstmt2.executeUpdate();
            }
        } catch (Exception e) {
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_CANCELAR_VENDA", e.getMessage());
            IbrOptionpane.Show(null, "Atualiza_Situacao_Venda error :"+e.getMessage());
        }
        return info;
    }
}
