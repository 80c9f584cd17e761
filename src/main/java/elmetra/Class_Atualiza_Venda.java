/*
 * Rewrites a saved sale from the edit screen's static fields and tables. The VENDAS header is
 * updated first. Then the old items' stock is handed back, the old item and payment rows are
 * deleted, and the current grids are inserted again with stock taken out once more. Every step
 * reads Interface_Editar_Venda directly, so that screen must be filled before any call. Each
 * method logs and shows its own error and returns false instead of throwing; two helpers check for
 * receivables linked to a sale and delete its chart-of-accounts postings.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao;
import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import personalizados.IbrOptionpane;

import vendas.Class_Estoque_Reduz_Lote;
import vendas.Class_Finaliza_Venda;

public class Class_Atualiza_Venda {
    
    /**
     * Returns true only when the header update, Repoe_Estoque, Salva_Produtos and
     * Salvar_Formas_Pagamento all succeed. Any of the caught exceptions ends the whole sequence at
     * the catch below.
     */
    protected static boolean Atualiza_Venda(Integer id){
        
        boolean info = false;
       
        
        try {
            
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
            Calendar c = new GregorianCalendar();
            
            try(Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("update VENDAS set VENDA_DATA=?, VENDA_COMISSAO=?, VENDA_VENDEDOR_ID=?,"
                        + " VENDA_CLIENTE_ID=?, VENDA_VALOR=?, VENDA_ACRESCIMO=?, VENDA_DESCONTO=?"
                        + " where VENDA_ID='"+id+"'")){
            
                // The stored moment joins the date picked on screen with the current time of day
                // from c. The date format gives the day part and the time format the clock part,
                // and df parses the joined "dd.MM.yyyy HH:mm:ss" text back into one instant.
                Pstmt.setTimestamp(1, new Timestamp(df.parse(date.format(Interface_Editar_Venda.txt_data.getDate())+" "
                        + time.format(c.getTime())).getTime()));
                // Money fields use comma decimals with dot thousands. For example, "1.234,56"
                // loses its dots to become "1234,56", then its comma to become "1234.56", before
                // parsing. An empty field throws NumberFormatException, which is caught below.
                Pstmt.setDouble(2, Double.parseDouble(Interface_Editar_Venda.txt_comissao.getText().replace(".", "").replace(",", ".")));

                // The seller combo shows "id - text", and the id is the part before " - ", so "12
                // - SELLER" stores 12. An empty selection stores NULL. If the text has no " - ",
                // indexOf gives -1 and substring throws StringIndexOutOfBoundsException, which the
                // catch below does not list.
                if(!String.valueOf(Interface_Editar_Venda.txt_vendedor.getSelectedItem()).isEmpty()){
                    int index = String.valueOf(Interface_Editar_Venda.txt_vendedor.getSelectedItem()).indexOf(" - ");
                    Pstmt.setInt(3, Integer.parseInt(String.valueOf(Interface_Editar_Venda.txt_vendedor.getSelectedItem())
                                                                            .substring(0, index)));
                }else{
                    Pstmt.setNull(3, java.sql.Types.INTEGER);
                }

                // A blank customer id is stored as NULL instead of reaching Integer.parseInt.
                if(!Interface_Editar_Venda.txt_cliente_id.getText().trim().isEmpty()){
                    Pstmt.setInt(4, Integer.parseInt(Interface_Editar_Venda.txt_cliente_id.getText().trim()));
                }else{
                    Pstmt.setNull(4, java.sql.Types.INTEGER);
                }

                Pstmt.setDouble(5, Double.parseDouble(Interface_Editar_Venda.txt_total_venda.getText().replace(".", "")
                                                                                                                                       .replace(",", ".")));
                Pstmt.setDouble(6, Double.parseDouble(Interface_Editar_Venda.txt_total_acrescimos.getText()
                                                                                                                                         .replace(".", "").replace(",", ".")));
                Pstmt.setDouble(7, Double.parseDouble(Interface_Editar_Venda.txt_total_descontos.getText()
                                                                                                                                        .replace(".", "").replace(",", ".")));
                Pstmt.executeUpdate();
                
                // info here only marks that the header update ran. The block below resets it and
                // sets it again from the later steps.
                info = true;
                                
            }
            
            
            if(info){
                
                // true again only when the items and the payments are saved below
                info = false;
                // The static connection field on Class_Cancelar_Venda is opened just before
                // Repoe_Estoque runs and closed after the branch, so its lifetime spans that call.
                Class_Cancelar_Venda.conn = Class_Conexao_Vendas.GetConnection();
                
                
                //RETORNA PRODUTOS PARA O ESTOQUE
                if(Class_Cancelar_Venda.Repoe_Estoque(id)){
                    
                    // Class_Finaliza_Venda.conn is opened here in the same way and closed only at
                    // the end of this branch, after both inserts.
                    Class_Finaliza_Venda.conn = Class_Conexao_Vendas.GetConnection();
                    
                    // Old item and payment rows are removed only after their stock was returned.
                    // This lets the grids be written back without leaving two sets of rows for
                    // this sale.
                    try(Connection conn = Class_Conexao_Vendas.GetConnection();
                        PreparedStatement Pstmt = conn.prepareStatement("delete from VENDAS_PRODUTOS where VENDA_ID='"+id+"'")){
                        
                        Pstmt.executeUpdate();
                        
                    }
                    
                    try(Connection conn = Class_Conexao_Vendas.GetConnection();
                        PreparedStatement Pstmt = conn.prepareStatement("delete from VENDAS_FORMAS_PAG where VENDA_ID='"+id+"'")){
                        
                        Pstmt.executeUpdate();
                        
                    }
                    
                    // Payments are written only when all items were saved; a false from either
                    // step leaves info false.
                    if(Salva_Produtos(id)){
                    
                        if(Salvar_Formas_Pagamento(id)){
                            info = true;
                        }
                    } 
                    
                    Class_Finaliza_Venda.conn.close();
                   
                }
                
                Class_Cancelar_Venda.conn.close();
                
            }
            
           
            
        }catch(SQLException | ParseException | NumberFormatException e) {
            // The error is written to the log and shown to the user, and the method then returns
            // info as it stands.
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ATUALIZA_VENDA",e.getMessage());
            IbrOptionpane.Show(null,"Atualiza_Venda error :"+e.getMessage());
        }
        
        return  info;
        
    }
    
    /**
     * Inserts one VENDAS_PRODUTOS row per row of Table_Produtos and subtracts each quantity from
     * stock. An empty table inserts nothing and returns true.
     */
    private static boolean Salva_Produtos(Integer id){  
      boolean info = true;    
        try(Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("insert into VENDAS_PRODUTOS (VENDA_ID,VENDA_PRODUTO_ID,VENDA_PRODUTO_LOTE,VENDA_PROD_SN,VENDA_PROD_QNT,VENDA_PROD_VAL_UNI,VENDA_PROD_SUB_TOTAL,VENDA_PROD_DESCONTO,VENDA_PROD_ACRESCIMO,VENDA_PROD_INF_ADD,VENDA_PROD_VAL_UNI_S_DESC) values(?,?,?,?,?,?,?,?,?,?,?)")){
            
            // Stock is changed on a separate Class_Conexao connection. The PRODUTOS_UPT trigger is
            // set inactive for the duration of the loop, so these direct stock updates run without
            // it.
            try(Connection conn_ = Class_Conexao.GetConnection();
                Statement stmt = conn_.createStatement()){
                
                stmt.execute("ALTER TRIGGER PRODUTOS_UPT INACTIVE");
                
                try {
                for(int i=0; i<Interface_Editar_Venda.Table_Produtos.getRowCount(); i++){
                    
                    String produto_id = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 0));
                    String descricao = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 1)).trim().toUpperCase();
                    // Grid cells only swap the decimal comma for a dot, unlike the header fields.
                    // So "10,5" becomes "10.5", while a value with thousands dots fails to parse.
                    String valor_unitario = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 2)).replace(",", ".");
                    String quantidade = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 3)).replace(",", ".");
                    String sub_total = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 4)).replace(",", ".");
                    String acrescimo = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 5)).replace(",", ".");
                    String desconto = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 6)).replace(",", ".");
                    String numero_serie = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 7));
                    String lote = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 8));
                    String inf_add = String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 9));
                    
                    // A "DIVERSOS" row without extra information stores the description itself as
                    // that information.
                    if(descricao.equals("DIVERSOS") && inf_add.trim().isEmpty()){
                        inf_add = descricao;
                    }

                    Pstmt.setInt(1, id);
                    Pstmt.setInt(2, Integer.parseInt(produto_id));
                    // The test only asks whether any digit is present, but the parse needs the
                    // whole value to be an integer. So "12" stores 12, while "L12" throws
                    // NumberFormatException and ends the method with false. A null cell becomes
                    // "null" through String.valueOf, has no digit and stores NULL.
                    if(!lote.replaceAll("[^0-9]","").trim().isEmpty()){ 
                        Pstmt.setInt(3, Integer.parseInt(lote));
                    }else{
                        Pstmt.setNull(3, java.sql.Types.INTEGER);
                    }
                    Pstmt.setString(4, numero_serie);
                    Pstmt.setDouble(5, Double.parseDouble(quantidade));
                    Pstmt.setDouble(6, Double.parseDouble(valor_unitario));
                    Pstmt.setDouble(7, Double.parseDouble(sub_total));
                    Pstmt.setDouble(8, Double.parseDouble(desconto));
                    Pstmt.setDouble(9, Double.parseDouble(acrescimo));
                    Pstmt.setString(10, inf_add.trim());
                    // the grid's unit price is the one before discount, which the next load reads
                    Pstmt.setDouble(11, Double.parseDouble(valor_unitario));

                    // After the insert, produto_estoque is lowered by the quantity text as it
                    // stands in the grid, so a quantity of 2.5 lowers stock by 2.5.
                    Pstmt.execute();   

                    //ATUALIZA ESTOQUE
                    stmt.execute("update produtos set produto_estoque = (produto_estoque - "+quantidade+") where produto_id='"+produto_id+"'");
                    
                    // Rows with a lot also lower that lot's balance. The quantity is passed
                    // negated, so 3 units become -3.
                    if(!lote.replaceAll("[^0-9]","").trim().isEmpty()){
                        Class_Estoque_Reduz_Lote.Produto_Lote(Integer.parseInt(produto_id),Integer.parseInt(lote),-Double.parseDouble(quantidade));
                    }
                }
                } finally {
                    // also after a row that fails, so the trigger never stays off
                    stmt.execute("ALTER TRIGGER PRODUTOS_UPT ACTIVE");
                }
            }
            
        }catch(SQLException | NumberFormatException e){
            // Rows inserted before the failing one stay in the table; only the false result
            // reports the failure.
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ATUALIZA_VENDA",e.getMessage());
            IbrOptionpane.Show(null,"Salva_Produtos error :"+e.getMessage());
        }
        
        return info;
    }
    
    /**
     * Inserts one VENDAS_FORMAS_PAG row per payment grid row, reading the method id from column 0
     * and the amount from column 2. Column 1 is not read, and an empty grid inserts nothing and
     * returns true.
     */
    private static boolean Salvar_Formas_Pagamento(Integer venda_id){
       
        boolean info = true;
        
        try(Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("insert into VENDAS_FORMAS_PAG (VENDA_ID,VENDA_FORMA_PAG,VENDA_F_PAG_VALOR) values(?,?,?)")){
           
            for(int i=0; i< Interface_Editar_Venda.Table_Formas_Pagamento.getRowCount();i++){
                        
                Integer forma_pagamento = Integer.parseInt(String.valueOf(Interface_Editar_Venda.Table_Formas_Pagamento.getValueAt(i,0)));
                // Only the comma is swapped, so "150,00" becomes 150.0.
                Double valor_pagamento = Double.parseDouble(String.valueOf(Interface_Editar_Venda.Table_Formas_Pagamento.getValueAt(i,2)).replace(",", "."));
                        
                Pstmt.setInt(1, venda_id);
                Pstmt.setInt(2, forma_pagamento);
                Pstmt.setDouble(3, valor_pagamento);
                Pstmt.execute();                            
                        
                    }
            
        }catch(SQLException | NumberFormatException e){
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ATUALIZA_VENDA",e.getMessage());
            IbrOptionpane.Show(null,"Salvar_Formas_Pagamento error :"+e.getMessage());
        }
        
        return  info;
    }
    
    /**
     * Returns true when at least one CONTAS_RECEBER row points to the sale, and the first row is
     * enough. Any exception is logged and shown and yields false, the same answer as no rows.
     */
    protected static boolean Verifica_Contas_Receber(Integer id){
        
        boolean info = false;

        try(Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select CONTA_REC_ID from CONTAS_RECEBER where CONTA_REC_VENDA_ID='"
                        + id + "'");
                ResultSet rs = Pstmt.executeQuery()){
            
                //SE RETORNAR TRUE, É PQ JÁ EXISTE CONTAS A RECEBER LANCADAS DA VENDA
                if(rs.next()){

                    info = true;

                }
            
        }catch(Exception e){
            
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ATUALIZA_VENDA",e.getMessage());
            IbrOptionpane.Show(null,"Verifica_Contas_Receber error :"+e.getMessage());
            
        }
        
        
        return info;
        
    }
    
    /**
     * Deletes every PLANO_CONTAS_LANCAMENTOS row of the sale and returns true even when none
     * existed. It returns false only after an exception.
     */
    protected static boolean Remove_Lcto_Plano_Contas(Integer id){
        
        boolean info = false;
        
        try(Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("delete from PLANO_CONTAS_LANCAMENTOS where PLANO_C_LANC_ID_VENDA='"
                        + id + "'")){
            
                Pstmt.executeUpdate();           
                info = true;

        }catch(Exception e){
            
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ATUALIZA_VENDA",e.getMessage());
            IbrOptionpane.Show(null,"Remove_Lcto_Plano_Contas error :"+e.getMessage());
            
        }
        
        return info;
        
    }
    
}
