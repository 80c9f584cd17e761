/*
 * Stores the payment breakdown of a sale already saved by Class_Salva_Cupon, then clears the
 * sale's state. Salvar_Formas_Pagamento writes one VENDAS_FORMAS_PAG row per stored payment under
 * the given VENDA_ID and updates the R07 register for the current CCF. It can also delete the
 * bistro orders paid by this sale. It then clears the TEF fields, resets the sale variables and
 * shows the change dialog when change is due. It must be called after SaveCupom, whose returned ID
 * links these rows to the sale.
 */
package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

import vendas.Class_Armazena_Formas_Pagamento;
import vendas.Class_Reseta_Variaveis_Venda;
import vendas.Interface_Troco_Venda;
import vendas.Interface_Vendas;

public class Class_Salva_Cupon_Pagamentos {
    
    /**
     * Returns false only on SQLException or NumberFormatException. The method does not undo
     * statements that already ran before a failure.
     */
    protected static boolean Salvar_Formas_Pagamento(Integer ID){
        
        boolean info = true;
        
        try {
            
            try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                
                try(PreparedStatement Pstmt = conn.prepareStatement("insert into VENDAS_FORMAS_PAG (VENDA_ID,VENDA_FORMA_PAG,"
                + "VENDA_F_PAG_VALOR,VENDA_F_PAG_TROCO_CARD) values(?,?,?,?)")){
                    // The form list and the value list are parallel: index i in each describes the
                    // same payment, so both lists need the same length. Each entry goes through
                    // String.valueOf, so it may be any object whose text parses as an int or a
                    // double.
                    for(int i=0;i<Class_Armazena_Formas_Pagamento.getListaFormaPagamento().size();i++){
                        Integer forma_pagamento = Integer.parseInt(String.valueOf(Class_Armazena_Formas_Pagamento.getListaFormaPagamento().get(i)));
                        Double valor_pagamento = Double.parseDouble(String.valueOf(Class_Armazena_Formas_Pagamento.getListaValorPagamento().get(i)));
                        // One statement is reused for every row. All four parameters are set on
                        // each pass, so no value carries over from the previous payment.
                        Pstmt.setInt(1, ID);
                        Pstmt.setInt(2, forma_pagamento);
                        Pstmt.setDouble(3, valor_pagamento);  
                        // With TEF_TROCO true, a form-0 payment gets "S" and every other form gets
                        // "N". With TEF_TROCO false, every row gets "N".
                        if(forma_pagamento==0 && Class_Salva_Cupon.TEF_TROCO){
                            Pstmt.setString(4,"S");
                        }else{
                            Pstmt.setString(4,"N");
                        }
                        Pstmt.execute();
                    }
                    Class_Atualiza_Registros_MELLETRO.UpdateRegisterR07(Class_MELLETRO.CCF()); 
                } 
            
                // When the flag is "S", each voucher on the sale has its bistro order, partial
                // payments and discounts deleted, using three separate statements.
                if(Class_Variaveis_Vendas.REMOVER_COMANDA_BISTRO.equals("S")){
                    for(String voucher : Interface_Vendas.VOUCHER_BISTRO){
                    try(PreparedStatement Pstmt = conn.prepareStatement("delete from PEDIDOS_BISTRO where PED_BIST_VOUCHER=?")){
                        Pstmt.setString(1, voucher);
                        Pstmt.execute();
                    }
                    try(PreparedStatement Pstmt = conn.prepareStatement("delete from PEDIDOS_BISTRO_PAG_PARCIAL where PED_BIST_PAG_VOUCHER=?")){
                        Pstmt.setString(1, voucher);
                        Pstmt.execute();
                    }
                    try(PreparedStatement Pstmt = conn.prepareStatement("delete from PEDIDOS_BISTRO_DESCONTO where PED_BIST_DESC_VOUCHER=?")){
                        Pstmt.setString(1, voucher);
                        Pstmt.execute();
                    }
                    }
                }
                
                // Clearing the per-sale statics here keeps TEF flags from carrying into the next
                // sale (the tax totals are summed anew by each FechaCupom).
                Class_Salva_Cupon.TEF_TROCO=false;
                Class_Salva_Cupon.TEF_CDC=null;
                
                // Reached only if every insert and delete above succeeded, and only after the TEF
                // fields have been cleared.
                Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
                
                if(Interface_Troco_Venda.TROCO>0){
                    Interface_Troco_Venda Troco= new Interface_Troco_Venda(null,true);
                    Troco.setVisible(true);
                }                
                
            }
            
        } catch (SQLException | NumberFormatException e) {
            info = false;
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_SALVA_CUPON_PAGAMENTOS", e.getMessage());
            IbrOptionpane.Show(null,e.getMessage());
        }  
        
        return info;
        
    }
    
}
