package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

import vendas.Class_Acoes_Venda;
import vendas.Interface_Vendas;

//informaçoes sobre os itens da venda para o cupon na tabela do paf
public class Class_Salva_Cupon_Produtos {
    
    /**
     * Prorates the order-level discount and surcharge into the unit price, subtotal and adjustment
     * columns of Table_Venda, then saves every row with quantity above zero into VENDAS_PRODUTOS
     * on a background thread. Returns false when parsing fails. It returns before the thread
     * finishes, so failures inside the thread never reach the caller.
     */
    protected static boolean SalvaProdutos(Integer venda_id,String ccf) {
        
        boolean info = true;
        
        try{
        
                //SE TIVER ALGUM DESCONTOS DEVERA RATEAR O VALOR DOS DESCONTOS E VALORES EM CIMA DO POS         
                if(Double.parseDouble(Interface_Vendas.txt_total_descontos.getText().replace(".","").replace(",", ".")) > 0){
                    
                    // Rows with quantity zero or less are left out of this sum and are never
                    // rewritten below.
                    Double desconto_concedido = 0.00;
                    //SOMANDO OS DESCONTOS JA CONCEDIDOS NOS ITENS COM QUANTIDADE
                    for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                        if(Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,4)).replace(",", ".")) > 0){
                            desconto_concedido += Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,6)).replace(",", "."));
                        }
                    }

                    //EFETUANDO O CALCULO PARA DESCOBRIR O VALOR T O T A L DA VENDA SEM O DESCONTO E O VALOR DA VENDA COM O DESCONTO - DEPOIS TRANSFORMANDO EM %
                    Double desconto_conceder = (((Double.parseDouble(Interface_Vendas.txt_total_descontos.getText().replace(".","").replace(",",".")) - desconto_concedido) / ((Double.parseDouble(Interface_Vendas.txt_total_descontos.getText().replace(".","").replace(",",".")) - desconto_concedido) + Double.parseDouble(Interface_Vendas.txt_total_venda.getText().replace(".", "").replace(",", ".")) - Class_Acoes_Venda.ACRESCIMO_VENDA))*100);

                    // The percentage is the remaining order discount over the pre-discount total.
                    // For example, with a total discount of 10, 0 already on items and a sale
                    // total of 90, the rate is 10 / (10 + 90) * 100 = 10%. An order surcharge is
                    // left out of that total: with 5 more the sale total is 95 and the rate
                    // 10 / (10 + 95 - 5) * 100 = 10% still.
                    if(desconto_conceder > 0){
                        for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                            // At 10%, a unit price of 50 becomes 45.
                            Double valor = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,5)).replace(",", ".")) - (Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,5)).replace(",", ".")) * desconto_conceder / 100);
                            Double quantidade = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,4)).replace(",", "."));
                            // The discount amount is added to the item's existing discount and
                            // scaled by quantity. At 10% with a price of 50 and a quantity of 2,
                            // the item discount grows by 10.
                            Double desconto = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,6)).replace(",", ".")) + ((Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,5)).replace(",", ".")) * desconto_conceder / 100) * quantidade);
                            Double sub_total = valor * quantidade;
                            // Prorated values are written back as dot-decimal text, so the parse
                            // below reads them without the thousands-dot removal used on the total
                            // fields.
                            if(quantidade > 0){
                                Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f",valor).replace(",", "."), i, 5);
                                Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f",sub_total).replace(",", "."), i, 8);
                                Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f",desconto).replace(",", "."), i, 6);
                            }
                        }
                    }
                }

                //SE TIVER ALGUM ACRESCIMO DEVERA RATEAR O VALOR DOS ACRESCIMOS E VALORES EM CIMA DO POS    
                if(Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".","").replace(",", ".")) > 0){
                    
                    Double acrescimo_concedido = 0.00;
                    //SOMANDO OS ACRESCIMOS JA CONCEDIDOS NOS ITENS COM QUANTIDADE
                    for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                        if(Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,4)).replace(",", ".")) > 0){
                            acrescimo_concedido += Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,7)).replace(",", "."));
                        }
                    }

                    //EFETUANDO O CALCULO PARA DESCOBRIR O VALOR T O T A L DA VENDA SEM O ACRESCIMO E O VALOR DA VENDA COM O ACRESCIMO - DEPOIS TRANSFORMANDO EM %
                    Double acrescimo_conceder = (((Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".","").replace(",", ".")) - acrescimo_concedido) / (Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".","").replace(",", ".")) - acrescimo_concedido - Double.parseDouble(Interface_Vendas.txt_total_venda.getText().replace(".","").replace(",", "."))))*100)*-1;
                    
                    // The sign flip turns the negative denominator into a positive rate. For
                    // example, with a surcharge of 10, 0 already on items and a sale total of 110,
                    // the rate is 10 / (10 - 110) * 100 * -1 = 10%, so a unit price of 50 becomes
                    // 55.
                    if(acrescimo_conceder > 0){
                        for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                            Double valor = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,5)).replace(",", ".")) + (Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,5)).replace(",", ".")) * acrescimo_conceder / 100);
                            Double quantidade = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,4)).replace(",", "."));
                            Double acrescimo = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,7)).replace(",", ".")) + ((Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,5)).replace(",", ".")) * acrescimo_conceder / 100) * quantidade);
                            Double sub_total = valor * quantidade;
                            if(quantidade > 0){
                                Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f",valor).replace(",", "."), i, 5);
                                Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f",sub_total).replace(",", "."), i, 8);
                                Interface_Vendas.Table_Venda.setValueAt(String.format("%.02f",acrescimo).replace(",", "."), i, 7);
                            }
                        }
                    }
                }
                
                List<Integer> PROD_ID = new ArrayList<>();
                List<Double> PROD_VAL = new ArrayList<>();
                List<Double> PROD_QNT = new ArrayList<>();
                List<Double> PROD_TOTAL = new ArrayList<>();
                List<Double> PROD_ACRESCIMO = new ArrayList<>();
                List<Double> PROD_DESCONTO = new ArrayList<>();
                List<String> PROD_INF_ADD = new ArrayList<>();
                List<String> PROD_TOTALIZADOR = new ArrayList<>();
                List<String> PROD_SN = new ArrayList<>();
            
                // Rows are copied into lists on the calling thread, after proration, so the
                // background thread never reads the table.
                for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                    PROD_ID.add(Integer.parseInt(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,1))));
                    PROD_VAL.add(Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,5)).replace(",", ".")));
                    PROD_QNT.add(Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,4)).replace(",", ".")));
                    PROD_TOTAL.add(Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,8)).replace(",", ".")));
                    PROD_ACRESCIMO.add(Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,7)).replace(",", ".")));
                    PROD_DESCONTO.add(Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,6)).replace(",", ".")));
                    PROD_INF_ADD.add(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,11)));
                    PROD_TOTALIZADOR.add(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,14)));
                    PROD_SN.add(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,9)));
                }
                
                new Thread(() -> {
                    try {
                        try (Connection conn_ = Class_Conexao_Vendas.GetConnection(); Statement stmt = conn_.createStatement()) {
                            
                            // The PRODUTOS_UPT trigger stays inactive while stock is decremented
                            // below and is reactivated after the loop, also when a row fails.
                            stmt.execute("ALTER TRIGGER PRODUTOS_UPT INACTIVE");

                            try {
                            for (int j = 0; j < PROD_ID.size(); j++) {
                                
                                //SE QUANTIDADE DE ITENS FOR ACIMA DE ZERO SALVA O PRODUTO NA TABELA
                                if(PROD_QNT.get(j) > 0){ 
                                    // Each insert opens its own connection, separate from the one
                                    // used for the trigger and stock statements.
                                    try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt1 = conn.prepareStatement("insert into VENDAS_PRODUTOS (VENDA_ID,VENDA_PRODUTO_ID,VENDA_PROD_QNT,VENDA_PROD_VAL_UNI,VENDA_PROD_SUB_TOTAL,VENDA_PROD_DESCONTO,VENDA_PROD_ACRESCIMO,VENDA_PROD_INF_ADD,VENDA_PROD_MELLETRO_TOTALIZADOR,VENDA_PROD_SN) values(?,?,?,?,?,?,?,?,?,?)");) {
                                        Pstmt1.setInt(1, venda_id);
                                        Pstmt1.setInt(2, PROD_ID.get(j));
                                        Pstmt1.setDouble(3, PROD_QNT.get(j));
                                        Pstmt1.setDouble(4, PROD_VAL.get(j));
                                        Pstmt1.setDouble(5, PROD_TOTAL.get(j));
                                        Pstmt1.setDouble(6, PROD_DESCONTO.get(j));
                                        Pstmt1.setDouble(7, PROD_ACRESCIMO.get(j));
                                        Pstmt1.setString(8, PROD_INF_ADD.get(j));
                                        Pstmt1.setString(9, PROD_TOTALIZADOR.get(j));
                                        Pstmt1.setString(10, PROD_SN.get(j));
                                        Pstmt1.execute();
                                    }
                                    
                                    // With ESTOQUE_NEGATIVO "N", stock is clamped at zero. For
                                    // example, stock 3 minus quantity 5 gives 0 here, and -2 in
                                    // the other branch.
                                    if(Class_Variaveis_Vendas.ESTOQUE_NEGATIVO.equals("N")){
                                        stmt.execute("update produtos set produto_estoque = case when (produto_estoque - "+PROD_QNT.get(j)+") < 0 then 0 when (produto_estoque - "+PROD_QNT.get(j)+") >= 0 then (produto_estoque - "+PROD_QNT.get(j)+") end where produto_id='"+PROD_ID.get(j)+"'");                            
                                    }else{
                                        stmt.execute("update produtos set produto_estoque = (produto_estoque - "+PROD_QNT.get(j)+") where produto_id='"+PROD_ID.get(j)+"'");                            
                                    }

                                }
                                
                            }
                            } finally {
                            stmt.execute("ALTER TRIGGER PRODUTOS_UPT ACTIVE");
                            }
                        }
                        
                        // Runs only after all rows are inserted and the connection is closed.
                        Class_Atualiza_Registros_MELLETRO.UpdateRegisterR05(ccf);
                        
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Class_Save_Erros.Save_Erros("VENDAS","CLASS_SALVA_CUPON_PRODUTOS",e.getMessage());
                        IbrOptionpane.Show(null,e.getMessage());
                    }
                }).start();
                
        }catch(NumberFormatException e){
            info = false;
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_SALVA_CUPON_PRODUTOS",e.getMessage());
            IbrOptionpane.Show(null,e.getMessage());
        }
        
     return info;
     
    }
}
