package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

public class Class_Busca_Direta_Produto {
    
    /**
     * Used only as the reference frame when centering the selection window.
     */
    public static JInternalFrame vendas_2;
    
    /**
     * Looks up the text in txt_produto_busca and fills the sale fields from it. Returns false only
     * for blank text or when nothing was matched; most handled branches return true whatever they
     * added.
     */
    public static boolean Buscar_Produto() {
        
        boolean info = false;
        try {

            //LIMPA FILTROS ANTERIORES
            Class_Filtro_Direto_Produtos.FILTRO = "";

            //FAZ FILTRO DE ACORDO COM CONFIGURAÇÕES
            String sql = Class_Filtro_Direto_Produtos.Filtro_Direto_Produtos(Interface_Vendas.txt_produto_busca.getText().trim());
            
            System.out.println("sql "+ sql);

            // The filter above has already run at this point, even when the text is blank.
            if(Interface_Vendas.txt_produto_busca.getText().trim().isEmpty()){

                return false;

            }else if(Interface_Vendas.txt_produto_busca.getText().contains("#comp")){

                try (Connection conn = Class_Conexao_Vendas.GetConnection();
                        PreparedStatement Pstmt = conn.prepareStatement("select "
                        + "PRODUTOS_COMPOSTOS.PROD_COMPOSTO_ID"    // 1
                        + ",PROD_REF_TOTAL"                        // 2
                        + ",PRODUTO_ID"                             // 3
                        + ",PROD_COMP_QNT"                           // 4
                        + ",PROD_COMP_VALOR "                         // 5
                        + "from PRODUTOS_COMPOSTOS "
                        + "inner join PRODUTOS_COMPOSTOS_SUB on PRODUTOS_COMPOSTOS.PROD_COMPOSTO_ID = PRODUTOS_COMPOSTOS_SUB.PROD_COMPOSTO_ID "
                        + "inner join PRODUTOS on PRODUTOS_COMPOSTOS_SUB.PROD_COMP_ID = PRODUTOS.PRODUTO_ID "
                        + "where PRODUTOS_COMPOSTOS.PROD_COMPOSTO_ID='" + Interface_Vendas.txt_produto_busca.getText().replaceAll("[^0-9]", "") + "'")) {

                    try (ResultSet rs = Pstmt.executeQuery()) {

                        // Each matching row adds one line to the sale. info is true if at least
                        // one row was found.
                        while (rs.next()) {

                            Interface_Vendas.txt_produto_id.setText(rs.getString(3));
                            Interface_Vendas.View_Imagem_Composto(rs.getString(1));

                            //QNT
                            Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                            // Builds "%.03f" when CASAS_DECIMAIS_QNT is 3, so 2.5 becomes "2.500",
                            // and after stripping non-digits the field gets "2500".
                            Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", rs.getDouble(4)).replaceAll("[^0-9]", ""));
                            //VALOR
                            Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                            // "%.02f" gives two decimals: 12.5 becomes "12.50", which is stored as
                            // the digits "1250".
                            Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", rs.getDouble(5)).replaceAll("[^0-9]", ""));
                            //FOCA CAMPO INF ADICIONAIS
                            Interface_Vendas.txt_produto_inf_add.grabFocus();
                            Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);
                            //RETORNA SUCESSO
                            info = true;
                        }
                    }

                }

            }else if(Interface_Vendas.txt_produto_busca.getText().contains("#agr")){

                try {

                    //RETORNA TODOS OS PRODS REFERENTES AO PROD AGR SELECIONADO
                    List<Integer> ID = new ArrayList<>();
                    // ID, VALOR and QNT are parallel lists. Index i in each comes from the same
                    // row, in the order of the query.
                    List<Double> VALOR = new ArrayList<>();
                    List<Double> QNT = new ArrayList<>();

                    try (Connection conn = Class_Conexao_Vendas.GetConnection();
                            PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID"                // 1
                            + ",PROD_AGR_REF_TOTAL"                                                  // 2
                            + ",PRODUTO_ESTOQUE "                                                    // 3
                            + "from PRODUTOS_AGREGADOS "
                            + "inner join PRODUTOS_AGREGADOS_SUB on PRODUTOS_AGREGADOS.PROD_AGREGADO_ID = PRODUTOS_AGREGADOS_SUB.PROD_AGREGADO_ID "
                            + "inner join PRODUTOS on cast(PRODUTOS_AGREGADOS_SUB.PROD_AGR_ID as VARCHAR(20)) = PRODUTOS.PRODUTO_CODIGO "
                            + "where PRODUTOS_AGREGADOS.PROD_AGREGADO_ID = '" + Interface_Vendas.txt_produto_busca.getText().replaceAll("[^0-9]", "") + "' "
                            + "order by PRODUTO_ESTOQUE, PRODUTO_ID asc")) {

                        try (ResultSet rs = Pstmt.executeQuery()) {
                            while (rs.next()) {
                                ID.add(rs.getInt(1));
                                VALOR.add(rs.getDouble(2));
                                QNT.add(rs.getDouble(3));
                            }
                        }

                    }
                    
                    //PROCESSA AS INF ENCONTRADAS PARA ADD PROD A TABELA
                    Double QNT_VENDIDA = Double.parseDouble(Interface_Vendas.txt_produto_quantidade.getText().replace(".","").replace(",","."));
                    
                    for(int i = 0; i < ID.size(); i++) {
                        
                        //SE TAMANHO FOR != E ESTOQUE > 0 PROCESSA
                         if((i+1) < ID.size() && QNT.get(i) > 0.00){

                             //VERIFICA SE POSSUI PRODUTOS DESTE MESMO ID N TABELA ANTERIORES !!!
                             Double TABELA = 0.00;
                             // parseInt gives an int, so == unboxes ID.get(i) and compares values.
                             // Column 1 holds the product ID and column 4 the quantity, which may
                             // use a comma as the decimal mark.
                             for (int x = 0; x < Interface_Vendas.Table_Venda.getRowCount(); x++) 
                                 if(Integer.parseInt(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(x, 1))) == ID.get(i))
                                     TABELA += Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(x, 4)).replace(",","."));

                             //COMPARA SE A QUANT DE ESTOQUE É MAIOR OU EXTAMENTE IGUAL A QNT VENDIDA JÁ END TABELAS, SE HOUVER !
                             if((QNT.get(i) - (QNT_VENDIDA + TABELA)) >= 0.00){ //PARA O LOOP E ADD A QNT VENDIDA QUE RESTA !
                                 
                                 Interface_Vendas.txt_produto_id.setText(String.valueOf(ID.get(i)));
                                 Interface_Vendas.View_Imagem_Agregado(Interface_Vendas.txt_produto_busca.getText().replaceAll("[^0-9]", ""));
                                 Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                                 Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", QNT_VENDIDA).replaceAll("[^0-9]", ""));
                                 Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                 Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", VALOR.get(i)).replaceAll("[^0-9]", ""));
                                 // Every line added from this branch carries "#agr" in the
                                 // additional-info field.
                                 Interface_Vendas.txt_produto_inf_add.setText("#agr");
                                 //FOCA CAMPO INF ADICIONAIS
                                 Interface_Vendas.txt_produto_inf_add.grabFocus();
                                 Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);
                                 break;
                                 
                             }else if((QNT.get(i) - TABELA) > 0.00){ //SE JÁ HOUVER TABELAS DE QNT... > 0 PROCESSA...
                                 
                                 //ADD QNT DISPNIVEL (ESTOQUE + TABELAS) E DESCONTA O TABELAS - ESTOQUE PARA CONTINUAR EM SEQ !
                                 Interface_Vendas.txt_produto_id.setText(String.valueOf(ID.get(i)));
                                 Interface_Vendas.View_Imagem_Agregado(Interface_Vendas.txt_produto_busca.getText().replaceAll("[^0-9]", ""));
                                 Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                                 Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", (QNT.get(i) - TABELA)).replaceAll("[^0-9]", ""));
                                 Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                 Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", VALOR.get(i)).replaceAll("[^0-9]", ""));
                                 Interface_Vendas.txt_produto_inf_add.setText("#agr");
                                 //FOCA CAMPO INF ADICIONAIS
                                 Interface_Vendas.txt_produto_inf_add.grabFocus();
                                 Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);
                                 //DESCONTA QNT VENDIDA - (QNT ESTOQUE + (QNT ADD TABELAS A SOMA - OS QUE SERA ADICIONADOS EM TABLE ))
                                 QNT_VENDIDA = (QNT_VENDIDA + TABELA) - QNT.get(i);
                                 
                             }
                             
                             
                         }
                         
                         //SE FOR FINAL DA LISTA AINDA SOBRAR COM ITENS SENDO > 0 OPU PODE É QUE SEJA ÚNICO ITEM TMB E IGUAL, > 0 !
                         if((i+1) == ID.size() && QNT_VENDIDA > 0.00) {
                             
                             //ADICINAR QNT QUE RESTOU ÚLTIMA LINHA - IGUAL 0 OU MENOR !
                             Interface_Vendas.txt_produto_id.setText(String.valueOf(ID.get(i)));
                             Interface_Vendas.View_Imagem_Agregado(Interface_Vendas.txt_produto_busca.getText().replaceAll("[^0-9]", ""));
                             Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                             Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", QNT_VENDIDA).replaceAll("[^0-9]", ""));
                             Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                             Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", VALOR.get(i)).replaceAll("[^0-9]", ""));
                             Interface_Vendas.txt_produto_inf_add.setText("#agr");
                             //FOCA CAMPO INF ADICIONAIS
                             Interface_Vendas.txt_produto_inf_add.grabFocus();
                             Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);
                             break;
                            
                         }
                        
                    }

                } catch (Exception e) {
                    
                    Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_DIRETA_PRODUTO", e.getMessage());
                    e.printStackTrace();
                    
                }

                //RETORNA SUCESSO
                info = true;
                
            }else if (Interface_Vendas.txt_produto_busca.getText().substring(0, 1).equals("$")) { //MENU DE SELEÇÃO !

                try {

                    //SE FOR VÁRIOS DE UMA VEZ RETORNA INTERFACE DE ESCOLHA OU VALORES !
                    Interface_Busca_Produto_Agregado.FILTRO = Interface_Vendas.txt_produto_busca.getText().trim().replace("$","");

                    final JInternalFrame view = new Interface_Busca_Produto_Agregado();

                    Interface_Vendas.desktop.add(view);
                    // vendas_2 is the reference frame for centering and has to be assigned before
                    // this branch runs.
                    Class_Centralize_JInternalFrame_Vendas.CentralizaInternalFrame(vendas_2, view);
                    view.setTitle("Localizar Produto(s)");
                    // setSelected can throw PropertyVetoException, which is the only error caught
                    // here. info is still set to true after a veto.
                    view.setSelected(true);
                    view.setVisible(true);

                } catch (PropertyVetoException ex) {

                    Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_DIRETA_PRODUTO", ex.getMessage());
                    IbrOptionpane.Show(null, "Buscar_Produto error : " + ex.getMessage());

                }

                //RETORNA SUCESSO
                info = true;
                    
            }else if(Class_Variaveis_Vendas.BUSCA_DIRETA_COMANDA_BISTRO.equals("S")){
                
                //RODA FUNÇÃO DE BUSCA DE VOUCHERS !
                if(!Class_Busca_Voucher_Comanda.Busca_Voucher(Interface_Vendas.txt_produto_busca.getText().trim())){
                   
                    if (sql != null) { //BUSCA PRODUTO !

                        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                                PreparedStatement Pstmt = conn.prepareStatement(sql)) {

                            try (ResultSet rs = Pstmt.executeQuery()) {

                                // Only the first row of the result is used.
                                if (rs.next()) {

                                    boolean request = true;

                                    if (rs.getString("PRODUTO_VENDA_UND").equals("S")){
                                        
                                        // Any answer other than Yes, including closing the
                                        // dialog, skips adding the product.
                                        int questão = JOptionPane.showConfirmDialog(
                                                null,
                                                "Atenção! Produto Vendido em UNIDADE, deseja prosseguir?",
                                                "PERGUNTA DO SISTEMA", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                                        
                                        if (questão == JOptionPane.YES_OPTION){
                                            
                                            request = true;
                                            
                                        }else request = false;
                                        
                                    }
                                    
                                    if (request) {
                                        
                                        Interface_Vendas.txt_produto_id.setText(rs.getString("PRODUTO_ID"));
                                        Interface_Vendas.View_Imagem(rs.getString("PRODUTO_ID"));

                                        //SE FILTRO FOR BARRAS PESADOS A QNT Ñ TEM VALOR, OU SEJA, DEVE SE CALCULADA BASEADO NO VALOR/VALOR_VENDA
                                        if (Class_Filtro_Direto_Produtos.FILTRO.equals("BARRAS_PESADOS")) {
                                            
                                            //RECUPERA DO CÓDIGO SOMENTE O VALOR !
                                            Double valor_venda = Double.parseDouble(Interface_Vendas.txt_produto_busca.getText().trim().substring(7, 10) + "." + Interface_Vendas.txt_produto_busca.getText().trim().substring(10, 13));
                                            //PASSA PARA O TXT EXBIIR QNT PARA ADD
                                            Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                                            // The quantity comes from amount divided by unit
                                            // price: 12.50 / 25.00 = 0.5. With three places this
                                            // is "0.500", stored as "0500".
                                            Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", valor_venda / rs.getDouble("PRODUTO_VAL_VENDA")).replaceAll("[^0-9]", ""));

                                            //LIMPA O TXT VALOR PARA N PREVALECER VALORES DE PROD ANT
                                            Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                            Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", rs.getDouble("PRODUTO_VAL_VENDA")).replaceAll("[^0-9]", ""));
                                            
                                            //FOCA CAMPO INF ADICIONAIS
                                            Interface_Vendas.txt_produto_inf_add.grabFocus();
                                            Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);
                                            
                                        } else { // BUSCA VALOR NORMAL POR CODIGO DE BARRAS, ADICIONAR VALOR ÚNICO !

                                            //TESTE PARA VER SE EXISTE + DE UM VALOR DE VENDA REGISTRADO, SE SIM, RETORNA UMA TELA PARA ESCOLHA DOS MEMSMOS !
                                            /*SE NÃO APENAS FAZ AS ADIÇÕES A TABELA !*/
                                            if (Class_Verifica_Valores_Venda.Multiplos_Valores(rs.getString("PRODUTO_ID"))) { //RETORNA TABELA PARA ESCOLHA DE VALORES DE VENDA !

                                                //VALOR
                                                Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                                // Cleared so the previous product's price does not
                                                // remain while a price is chosen.
                                                Interface_Vendas.txt_produto_valor_venda.setText("0");

                                                //ID PRODUTO PARA VERIFICAÇÃO DE VALORES
                                                Interface_Seleciona_Valor_Venda.PRODUTO_ID = rs.getString("PRODUTO_ID");

                                                //INTERFACE PARA ESCOLHA DO USUÁRIO !
                                                final Interface_Seleciona_Valor_Venda view = new Interface_Seleciona_Valor_Venda(null, true);
                                                view.setVisible(true);  

                                            }else{ //ADICIONA VALOR ÚNICO DE PRODUTO !

                                                //LIMPA O TXT VALOR PARA N PREVALECER VALORES DE PROD ANT
                                                Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                                Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", rs.getDouble("PRODUTO_VAL_VENDA")).replaceAll("[^0-9]", ""));

                                                //START ADD PRODUCT TO TABLE
                                                Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_busca);

                                            }

                                        }

                                    }

                                    //RETORNA SUCESSO
                                    info = true;

                                }
                            }
                        }
                    }
                    
                }else { //RETORNA SUCESSO
                
                    info = true;
                    
                }
                                
                
            }else if (sql != null) { //BUSCA PRODUTO !

                try (Connection conn = Class_Conexao_Vendas.GetConnection();
                        PreparedStatement Pstmt = conn.prepareStatement(sql)) {

                    try (ResultSet rs = Pstmt.executeQuery()) {

                        if (rs.next()) {

                            boolean request = true;

                            if (rs.getString("PRODUTO_VENDA_UND").equals("S")){
                                
                                request = IbrOptionpane.YES_NO_OP(
                                        null,
                                        "Atenção! Produto Vendido em UNIDADE, deseja prosseguir?");

                            }
                            
                            if (request) {
                                
                                Interface_Vendas.txt_produto_id.setText(rs.getString("PRODUTO_ID"));
                                Interface_Vendas.View_Imagem(rs.getString("PRODUTO_ID"));

                                //SE FILTRO FOR BARRAS PESADOS A QNT Ñ TEM VALOR, OU SEJA, DEVE SE CALCULADA BASEADO NO VALOR/VALOR_VENDA
                                if (Class_Filtro_Direto_Produtos.FILTRO.equals("BARRAS_PESADOS")) {
                                    
                                    //RECUPERA DO CÓDIGO SOMENTE O VALOR !
                                    Double valor_venda = Double.parseDouble(Interface_Vendas.txt_produto_busca.getText().trim().substring(7, 10) + "." + Interface_Vendas.txt_produto_busca.getText().trim().substring(10, 13));
                                    //PASSA PARA O TXT EXBIIR QNT PARA ADD
                                    Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                                    Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", valor_venda / rs.getDouble("PRODUTO_VAL_VENDA")).replaceAll("[^0-9]", ""));

                                    //LIMPA O TXT VALOR PARA N PREVALECER VALORES DE PROD ANT
                                    Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                    Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", rs.getDouble("PRODUTO_VAL_VENDA")).replaceAll("[^0-9]", ""));
                                    
                                    //FOCA CAMPO INF ADICIONAIS
                                    Interface_Vendas.txt_produto_inf_add.grabFocus();
                                    Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);
                                    
                                } else { // BUSCA VALOR NORMAL POR CODIGO DE BARRAS, ADICIONAR VALOR ÚNICO !

                                    //TESTE PARA VER SE EXISTE + DE UM VALOR DE VENDA REGISTRADO, SE SIM, RETORNA UMA TELA PARA ESCOLHA DOS MEMSMOS !
                                    /*SE NÃO APENAS FAZ AS ADIÇÕES A TABELA !*/
                                    if (Class_Verifica_Valores_Venda.Multiplos_Valores(rs.getString("PRODUTO_ID"))) { //RETORNA TABELA PARA ESCOLHA DE VALORES DE VENDA !

                                        //VALOR
                                        Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                        Interface_Vendas.txt_produto_valor_venda.setText("0");

                                        //ID PRODUTO PARA VERIFICAÇÃO DE VALORES
                                        Interface_Seleciona_Valor_Venda.PRODUTO_ID = rs.getString("PRODUTO_ID");

                                        //INTERFACE PARA ESCOLHA DO USUÁRIO !
                                        final Interface_Seleciona_Valor_Venda view = new Interface_Seleciona_Valor_Venda(null, true);

                                        view.setVisible(true);

                                    }else{ //ADICIONA VALOR ÚNICO DE PRODUTO !
                                        
                                        //VALOR DE VENDA !
                                        Double valor = rs.getDouble("PRODUTO_VAL_VENDA");

                                        //ADICINAR ACRÉSCIMOS SE HOUVER VALOR !
                                        if(Class_Variaveis_Vendas.ACRESCIMO_PRODUTO != 0.00) valor = (valor * Class_Variaveis_Vendas.ACRESCIMO_PRODUTO/100) + valor; 
                                        
                                        //LIMPA O TXT VALOR PARA N PREVALECER VALORES DE PROD ANT
                                        Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                        Interface_Vendas.txt_produto_valor_venda.setText(String.format("%.02f", valor).replaceAll("[^0-9]", ""));

                                        //START ADD PRODUCT TO TABLE
                                        Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_busca);
                                        
                                    }
                                    
                                }
                                
                            }

                            //RETORNA SUCESSO
                            info = true;

                        }
                    }
                }

            } else//RETORNA SE AO PROCURA O VOUCHER !
                info = Class_Busca_Voucher_Comanda.Busca_Voucher(Interface_Vendas.txt_produto_busca.getText().trim());

        } catch (SQLException | NumberFormatException e) {
            
            e.printStackTrace();
            
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_DIRETA_PRODUTO", e.getMessage());
            IbrOptionpane.Show(null, "Buscar_Produto error : " + e.getMessage());
            
        }
        
        return info;
    }

}
