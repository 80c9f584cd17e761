/*
 * Loads a bistro order by its voucher and pushes each of its products into the open sale. The
 * bistro orders are joined with products, and each matching row is written into the static fields
 * of Interface_Vendas: product id, quantity and unit price. Class_Adiciona_Produto_Venda then adds
 * that line to the sale table. Because the same screen fields are overwritten for each row, the
 * add call must run inside the loop, before the next row is read.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;

public class Class_Busca_Voucher_Comanda {
    
    
    /**
     * Returns true only when at least one row was processed and no SQLException occurred. An
     * unknown voucher returns false without a message.
     */
    protected static boolean Busca_Voucher(String voucher)
    {
        PreparedStatement Pstmt = null;
        ResultSet rs = null;        
        boolean info = false;

        
        try {
            
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) 
            {                
                // The voucher is bound as a parameter rather than concatenated into the SQL.
                Pstmt = conn.prepareStatement("select * from PEDIDOS_BISTRO inner join PRODUTOS on PEDIDOS_BISTRO.PED_BIST_PRODUTO_ID = PRODUTOS.PRODUTO_ID where PED_BIST_VOUCHER=?");
                Pstmt.setString(1, voucher);

                    try 
                    {
                        rs = Pstmt.executeQuery();

                        while (rs.next()) 
                        {
                            
                           // One entry is added per matching product row, so a voucher with three
                           // products adds the same voucher three times.
                           Interface_Vendas.VOUCHER_BISTRO.add(rs.getString("PED_BIST_VOUCHER"));
                           Interface_Vendas.txt_produto_id.setText(rs.getString("PED_BIST_PRODUTO_ID"));
                           // A new document is installed before setText, replacing whatever text
                           // and document the field had.
                           Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                           // The pattern has N decimal places, where N is CASAS_DECIMAIS_QNT. With
                           // N=2, 3.5 formats as "3.50", and stripping non-digits leaves "350".
                           // Because of the stripping, the output is the same whether the locale
                           // uses a point or a comma.
                           Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", rs.getDouble("PED_BIST_PROD_QNT")).replaceAll("[^0-9]",""));
                           
                           // A positive surcharge replaces the product's sale price as the unit
                           // price; zero or negative falls back to PRODUTO_VAL_VENDA. For example,
                           // 12.5 becomes "12.50" and then "1250".
                           if(rs.getDouble("PED_BIST_PROD_ACRESCIMO") > 0)
                           {
                               Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                               Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", rs.getDouble("PED_BIST_PROD_ACRESCIMO")).replaceAll("[^0-9]",""));
                           }
                           else
                           {
                               Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                               Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", rs.getDouble("PRODUTO_VAL_VENDA")).replaceAll("[^0-9]",""));
                           }

                           // Adicinar_Produto_Tabela is given the info field and reads the id,
                           // quantity and price just set for this row.
                           Interface_Vendas.txt_produto_inf_add.grabFocus();                           
                           Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);
           
                           info = true;                                                                                             
                        }                                              
                    }//END TRY INSIDE
                    finally {
                        if (rs != null) {
                               rs.close();
                               rs = null;
                           }
                        if (Pstmt != null) {
                               Pstmt.close();
                               Pstmt = null;                                           
                           }                                            
                           }     
            } //END FINALLY OUTLINE 1  
        }//END TRY CATCH
        catch (SQLException e) 
        {
            // False is returned even if some rows were already added to the sale before the
            // failure.
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_VOUCHER_COMANDA", e.getMessage());
            IbrOptionpane.Show(null, "Busca_Voucher error : " + e.getMessage());
        }
        
        return info;
    }//END METHOD
    
}//END CLASS
