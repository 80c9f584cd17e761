/*
 * Adds one returned or exchanged product to the return table, then rebuilds the sale screen's
 * totals from both tables. Adicionar_Produto looks the product up by id and compares the typed
 * price with its stored sale price. It appends a row only when the deviation is within the
 * configured limit, and the totals step runs afterwards even when nothing was added. The state it
 * relies on is static: the tables and total fields of Interface_Vendas, the sale-wide discount and
 * surcharge in Class_Acoes_Venda, and the quantity in Interface_Devolucao_Troca.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.Font;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Monetario_Document;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

public class Class_Adiciona_Produto_Devolucao_Troca {
    
    /**
     * Contador do número do item deve ser estático para manter o valor entre as chamadas
     */
    protected static Integer NUMERO_ITEM=1; 
    
    /**
     * Adiciona o produto na tabela da interface devolucao/troca
     */    
    public static boolean Adicionar_Produto(Integer produto_id, Double valor_venda, Double quantidade) {

        // Becomes true once the row is appended and stays true even if the totals step throws
        // later; it is false when no product matches, the price is refused or the lookup fails.
        boolean info = false;
        
        try{
            
            try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                
                try(PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS where PRODUTO_ID='"+produto_id+"'")){
                    
                    try(ResultSet rs = Pstmt.executeQuery()){
                        
                        // Only the first matching row is read; with no match, nothing is added, no
                        // message is shown and the method still goes on to the totals.
                        if(rs.next()){
                            
                            // Calcula o percentual de diferença entre o valor digitado e o valor de venda do produto
                            Double DESCONTO = ((valor_venda/rs.getDouble("PRODUTO_VAL_VENDA"))-1) * 100;

                            // Garante o valor positivo
                            if(DESCONTO < 0){
                                // The check is two-sided: with a list price of 100, a typed 90
                                // gives (0.9 − 1) × 100 = −10, turned into 10, and a typed 110
                                // also gives 10. A list price of zero makes the division Infinity
                                // or NaN, and either fails the limit test.
                                DESCONTO = DESCONTO * -1;
                            }
                            
                            // Permite adicionar o produto na venda apenas se estiver dentro dos padrões de desconto
                            if(DESCONTO<=Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO){
                                
                                // Adiciona o Produto a tabela de produto do formulario de Devolucao/Troca
                                DefaultTableModel table = (DefaultTableModel) Interface_Vendas.Table_Devolucao.getModel();   
                                
                                // Array com valores a serem inseridos na tabela
                                Object[] linha = new Object[12];
                                // The item number comes from the static counter, so it keeps
                                // rising across calls; nothing in this class resets it.
                                linha[0] = NUMERO_ITEM++;
                                linha[1] = rs.getString("PRODUTO_ID");
                                linha[2] = rs.getString("PRODUTO_BARRAS");
                                linha[3] = rs.getString("PRODUTO_DESCRICAO");
                                linha[4] = String.format("%.02f", valor_venda);
                                // The pattern is built from the configured decimals, so 3 gives
                                // "%.03f" and a quantity of 2.5 becomes 2.500, with the locale's
                                // separator.
                                linha[5] = String.format("%.0"+Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT+"f", quantidade);
                                // Column 6 holds price times quantity and is the value the return
                                // loop below reads back: 12.50 × 2 gives 25.00.
                                linha[6] = String.format("%.02f", (valor_venda*quantidade));
                                linha[7] = "0.00";
                                linha[8] = "0.00";
                                linha[9] = "";
                                linha[10] = "";
                                linha[11] = "";

                                //Adiciona a linha a tabela
                                table.addRow(linha);   
                                info = true;
                                
                                // Reseta a quantidade para 1
                                Interface_Devolucao_Troca.qnt=1.0;
                                
                            }else{
                                
                                JOptionPane.showMessageDialog(null, "O limite máximo de desconto é de "+String.format("%.02f",Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO)+" %.");
                                
                            }
                            
                        }

                    }

                }
                
            }
            

            // Recalcula as totalizações
            Double total_devolucao = 0.0;
            Double total_venda = 0.0;
            // O desconto e o acréscimo dados na venda toda (Class_Acoes_Venda) entram junto
            Double total_desconto = Class_Acoes_Venda.DESCONTO_VENDA;
            // Totals start from the discount and surcharge applied to the whole sale, so these are
            // counted once on top of the per-row sums.
            Double total_acrescimos = Class_Acoes_Venda.ACRESCIMO_VENDA;

            for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                
                // Cells were formatted with the default locale, so a comma is swapped for a dot
                // before parsing; a blank or non-numeric cell throws NumberFormatException and
                // goes to the catch.
                Double subtotal = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 8)).replace(",", "."));
                Double acrescimo = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", "."));
                Double desconto = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 6)).replace(",", "."));
                
                total_venda += subtotal;
                total_desconto += desconto;
                total_acrescimos += acrescimo;
                
                Ajusta_Total_Venda(total_venda);

            }
            
            for (int i = 0; i < Interface_Vendas.Table_Devolucao.getRowCount(); i++) {               
                
                Double subtotal = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Devolucao.getValueAt(i, 6)).replace(",", "."));
                total_devolucao += subtotal;
                
                Ajusta_Total_Venda(total_venda);

            }
            
            // Returns are subtracted from the sale, so sales of 100.00 with returns of 30.00 leave
            // 70.00, and the result can go negative.
            total_venda = total_venda - total_devolucao;
            Ajusta_Total_Venda(total_venda);
            
            // Each field gets a fresh document before setText, and the text is cut down to digits,
            // so 5,00 is passed as 500; only the sale total keeps its minus sign.
            Interface_Vendas.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
            Interface_Vendas.txt_total_descontos.setText(String.format("%.02f", total_desconto).replaceAll("[^0-9]", ""));
            Interface_Vendas.txt_total_acrescimos.setDocument(new Class_Dinheiro_Document());
            Interface_Vendas.txt_total_acrescimos.setText(String.format("%.02f", total_acrescimos).replaceAll("[^0-9]", ""));
            Interface_Vendas.txt_total_venda.setDocument(new Class_Monetario_Document());
            // The shown total adds surcharges and removes discounts: 70.00 + 2.00 − 5.00 gives
            // 67.00, passed as 6700. The font was sized from 70.00, before this adjustment.
            Interface_Vendas.txt_total_venda.setText(String.format("%.02f", total_venda+total_acrescimos-total_desconto).replaceAll("[^0-9-]", ""));   
            

            // Retorna foco com a barra de busca ao finalizar
            Interface_Vendas.txt_produto_busca.grabFocus();
            
        }catch (SQLException | NumberFormatException e) {

            // Only SQL and parsing errors are caught; they are logged, shown and printed, and any
            // other exception leaves the method.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ADICIONA_PRODUTO_DEVOLUÇÃO_TROCA", e.getMessage());

            JOptionPane.showMessageDialog(null, e.getMessage());

            e.printStackTrace();
            
        }
        
        return info;
        
    }
    
    /**
     * Chooses the font from the length of the two-decimal text, counting the separator and any
     * minus sign: 123,45 (6 characters) gets 70, 1234,56 gets 60, and 1234567,89 (10 characters)
     * gets 40.
     */
    public static void Ajusta_Total_Venda(Double total_venda){
        
        String tv = String.format("%.02f", total_venda);
        
        if(tv.length()>9){
            Interface_Vendas.txt_total_venda.setFont(new Font("Verdana", Font.PLAIN, 40));
        }else if(tv.length()>8){
            Interface_Vendas.txt_total_venda.setFont(new Font("Verdana", Font.PLAIN, 45));
        }else if(tv.length()>7){
            Interface_Vendas.txt_total_venda.setFont(new Font("Verdana", Font.PLAIN, 50));
        }else if(tv.length()>6){
            Interface_Vendas.txt_total_venda.setFont(new Font("Verdana", Font.PLAIN, 60));
        }else{
            Interface_Vendas.txt_total_venda.setFont(new Font("Verdana", Font.PLAIN, 70));
        }   
        
    }
    
}
