/*
 * Loads a stored conditional record into the sale screen. The client linked to the id fills the
 * client fields, the sale table is emptied and refilled with that record's products, and the total
 * fields are rebuilt from the new rows. Client data and products are read over two separate
 * connections, one after the other. The column layout written here is what the totals loop reads
 * back, and Class_Adiciona_Produto_Devolucao_Troca reads the same columns 6 to 8 of the sale
 * table. SQL and parsing errors are logged and shown in a dialog.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Monetario_Document;

import variaveis.Class_Variaveis_Plugins;

public class Class_Busca_Dados_Condicional_Venda {
    
    public static void Busca_Condicional(Integer id){
        
        try{
            
            try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                
                // The record is joined to its client. With no match, the client fields keep what
                // they showed before, yet the table below is still cleared.
                try(PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO from CONDICIONAL inner join CLIENTES on CONDICIONAL.CONDI_CLIENTE_ID = CLIENTES.CLIENTE_ID where CONDI_ID='"+id+"'")){
                    
                    try(ResultSet rs = Pstmt.executeQuery()){
                        
                        if(rs.next()){
                            
                            Interface_Vendas.txt_cliente_id.setText(rs.getString(1));
                            Interface_Vendas.txt_cliente_nome.setText(rs.getString(2));
                            Interface_Vendas.txt_cliente_cpf.setText(rs.getString(3));
                            Interface_Vendas.txt_cliente_ie.setText(rs.getString(4));
                            // The address joins street, number and district; a NULL column shows
                            // up as the text null, because string concatenation turns null into
                            // "null".
                            Interface_Vendas.txt_cliente_endereco.setText(rs.getString(5)+", nº "+rs.getString(6)+" - "+rs.getString(7));
                            
                        }

                    }

                }
                
            }
            
            
            // Limpando a tabela para adicionar os produtos do condicional
            DefaultTableModel table = (DefaultTableModel) Interface_Vendas.Table_Venda.getModel();
            // The table is cleared before the product query runs, so a failure in that query
            // leaves the sale table empty.
            table.setNumRows(0);        
            

            try(Connection conn = Class_Conexao_Vendas.GetConnection()){

                // The inner joins to units and ICMS rates drop any product that lacks a matching
                // unit or rate row.
                try(PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_BARRAS, PRODUTO_DESCRICAO, CONDI_PROD_VAL_UNI, CONDI_PROD_QNT, CONDI_PROD_SUB_TOTAL, CONDI_PROD_ACRESCIMO, CONDI_PROD_DESCONTO, CONDI_PROD_SN, CONDI_PROD_INF_ADD, PRODUTO_NCM, PRODUTO_UN_SIGLA, PRODUTO_ALIQ_VALOR, PRODUTO_CEST, PRODUTO_VAL_VENDA from CONDICIONAL_PRODUTOS inner join PRODUTOS on CONDICIONAL_PRODUTOS.CONDI_PRODUTO_ID = PRODUTOS.PRODUTO_ID inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID inner join PRODUTOS_ALIQUOTAS on PRODUTOS.PRODUTO_ALIQ_ICMS = PRODUTOS_ALIQUOTAS.PRODUTO_ALIQ_ID where CONDI_ID='" + id + "'")){
                    
                    try(ResultSet rs = Pstmt.executeQuery()){
                        
                        // Row numbers restart at 1 on each load and do not depend on the counter
                        // used for return rows. A NULL numeric column reads as 0 through
                        // getDouble. Column 16 divides subtotal minus discount by quantity: 100.00
                        // − 10.00 over 3 units gives 30.00, and a zero quantity gives Infinity or
                        // NaN as text.
                        int i = 1;

                        // Table columns do not follow the select order. Column 4 is the quantity
                        // (field 5), 5 the unit price (field 4), 6 the discount (field 8), 7 the
                        // surcharge (field 7) and 8 the subtotal (field 6). Column 10 is always
                        // empty, 13 is the CEST, 14 the rate, 15 the unit and 16 the billed unit
                        // price (subtotal less discount, per unit). The total
                        // loop below reads columns 6 to 8, so this mapping must stay in step with
                        // it.
                        while (rs.next()) {

                            // value from 0 to 16
                            table.addRow(new Object[]{
                                
                                i++,
                                rs.getInt(1), 
                                rs.getString(2), 
                                rs.getString(3), 
                                String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", rs.getDouble(5)), 
                                String.format("%.02f", rs.getDouble(4)),
                                String.format("%.02f", rs.getDouble(8)), 
                                String.format("%.02f", rs.getDouble(7)), 
                                String.format("%.02f", rs.getDouble(6)), 
                                rs.getString(9),
                                "", 
                                rs.getString(10),
                                rs.getString(11),
                                rs.getString(14),                              // value 13 CEST
                                rs.getString(13),                                // value 14 alíquota
                                rs.getString(12),                                // value 15 Unidade de medida
                                String.format("%.02f", (rs.getDouble(6) - rs.getDouble(8)) / rs.getDouble(5)), // value 16 preço faturado
                                    
                            });

                            // Oculta as colunas auxiliares
                            // value = 9
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(9).setMaxWidth(0);
                            // Widths are set to zero on both the table's column model and the
                            // header's. This runs once per row, so with no products the columns
                            // keep their earlier widths.
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(9).setMinWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(9).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(9).setMinWidth(0);

                            // value = 10
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(10).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(10).setMinWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(10).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(10).setMinWidth(0);

                            // value = 12
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(12).setMaxWidth(0);
                            // Column 11, the additional information, is left out of the hidden set
                            // and stays visible; column 12 holds the NCM.
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(12).setMinWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(12).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(12).setMinWidth(0);

                            // value = 13
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(13).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(13).setMinWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(13).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(13).setMinWidth(0);

                            // value = 14
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(14).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(14).setMinWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(14).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(14).setMinWidth(0);

                            // value = 15
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(15).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(15).setMinWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(15).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(15).setMinWidth(0);

                            // value = 16
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(16).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(16).setMinWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(16).setMaxWidth(0);
                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(16).setMinWidth(0);

                        }


                    }


                }

            }


            // Recalcular os campos da interface
            Double total_venda = 0.0;
            // Discount and surcharge totals start at zero here, whereas the return path starts
            // them from the sale-wide values in Class_Acoes_Venda.
            Double total_desconto = 0.0;
            Double total_acrescimos = 0.0;

            for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {

                // Columns 8, 7 and 6 are read as subtotal, surcharge and discount. The locale's
                // comma is swapped for a dot, and an unparsable cell ends in the catch below.
                Double subtotal = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 8)).replace(",", "."));
                Double acrescimo = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", "."));
                Double desconto = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 6)).replace(",", "."));

                total_venda += subtotal;
                total_desconto += desconto;
                total_acrescimos += acrescimo;

            }


            // Each field gets a fresh document and a digit-only string, so 12,50 is passed as
            // 1250; only the sale total keeps a minus sign.
            Interface_Vendas.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
            Interface_Vendas.txt_total_descontos.setText(String.format("%.02f", total_desconto).replaceAll("[^0-9]", ""));
            Interface_Vendas.txt_total_acrescimos.setDocument(new Class_Dinheiro_Document());
            Interface_Vendas.txt_total_acrescimos.setText(String.format("%.02f", total_acrescimos).replaceAll("[^0-9]", ""));
            Interface_Vendas.txt_total_venda.setDocument(new Class_Monetario_Document());
            // The total shown is the subtotal sum alone, and the field's font size is not
            // recalculated in this method.
            Interface_Vendas.txt_total_venda.setText(String.format("%.02f", total_venda).replaceAll("[^0-9-]", ""));
            
            
            // Focus goes back to the product search field so the next item can be entered.
            Interface_Vendas.txt_produto_busca.grabFocus();
            
        }catch (SQLException | NumberFormatException e) {

            // Only SQLException and NumberFormatException are caught; the message is logged and
            // shown, and any other exception propagates to the caller.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_DADOS_CONDICIONAL_VENDA", e.getMessage());

            IbrOptionpane.Show(null, "Busca_Condicional error : " + e.getMessage());
            
        }
        
    }
    
}
