/*
 * Adds one product line to the sales screen's grid and then recomputes the sale totals shown on
 * that screen. Adicinar_Produto_Tabela moves focus between the product search, quantity, price and
 * extra-info fields, or calls Adicionar_Produto, depending on the "S"/"N" flags for editing
 * quantity and price. Adicionar_Produto runs several steps in order. It validates the fields,
 * reads the client's price table and the product from the database, applies promotions, client
 * percentages and a per-item discount, and asks for authorization through modal dialogs when
 * limits are exceeded. It then appends a 17-column row and resets the input fields. State is
 * shared through static fields of this class, of Interface_Vendas and of the dialogs; each field
 * is set before a dialog opens and read after it closes.
 */
package vendas;

import acesso_restrito.Interface_Acesso_Restrito;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.Component;
import java.awt.Font;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Monetario_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

/**
 * All state and behaviour here is static, and every call works on the one sales screen reached
 * through Interface_Vendas's static fields.
 */
public class Class_Adiciona_Produto_Venda  {

    /**
     * Running item number written to grid column 0. It is post-incremented for each added row, so
     * the first row gets 1. Nothing in this class resets it.
     */
    protected static Integer NUMERO_ITEM = 1;
    /**
     * Per-item discount in currency, set outside this class. It takes effect only when the
     * percentage below is zero, and it is reset to 0.0 once the discount check passes.
     */
    protected static Double DESCONTO_UNI_REAIS = 0.0;
    /**
     * Per-item discount in percent of the price at that point. It takes effect only when the
     * currency discount is zero.
     */
    protected static Double DESCONTO_UNI_PORCENTAGEM = 0.0;
    
    /**
     * Lot written into grid column 10 of the new row. It is cleared together with the per-item
     * discounts after the discount check passes.
     */
    protected static Integer PRODUTO_LOTE = null;
    
    /**
     * When 1, the billed price is halved just before the row is built, after the catalog price and
     * adjustments are worked out. Columns 5 to 8 therefore keep full values and only column 16 is
     * halved.
     */
    public static Integer MEIA_NOTA = 0;
    
    
    /**
     * Chooses, from the component passed in and the ALTERA_QUANTIDADE / ALTERA_VALOR_VENDA flags,
     * whether to move focus to the next editable field or add the product. Components are matched
     * with equals against the screen's static fields. A component outside the four fields does
     * nothing, and flag values other than "S" or "N" leave the search field doing nothing.
     */
    public static void Adicinar_Produto_Tabela(Component comp){
        
        
        
        // With both edits disabled the product is added at once, but only if the price field
        // already holds a positive value. The text becomes a number by dropping "." grouping and
        // turning "," into the decimal point, so "1.234,56" parses as 1234.56.
        if(comp.equals(Interface_Vendas.txt_produto_busca) && Class_Variaveis_Vendas.ALTERA_QUANTIDADE.equals("N") && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("N")){
            
            if(Double.parseDouble(Interface_Vendas.txt_produto_valor_venda.getText().replace(".", "").replace(",", ".")) > 0){
                
                Adicionar_Produto();
                
            }else{
            
                // A zero price sends the user to type one, instead of letting Adicionar_Produto
                // show its error.
                Interface_Vendas.txt_produto_valor_venda.grabFocus();
            
            }
            
            
        }else if(comp.equals(Interface_Vendas.txt_produto_busca) && Class_Variaveis_Vendas.ALTERA_QUANTIDADE.equals("S") && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("N")){
            
            // Quantity is editable, so the cursor goes there first. When price is also editable,
            // it is reached from the quantity field.
            Interface_Vendas.txt_produto_quantidade.grabFocus();
            
        }else if(comp.equals(Interface_Vendas.txt_produto_busca) && Class_Variaveis_Vendas.ALTERA_QUANTIDADE.equals("N") && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("S")){
            
            Interface_Vendas.txt_produto_valor_venda.grabFocus();
            
        }else if(comp.equals(Interface_Vendas.txt_produto_busca) && Class_Variaveis_Vendas.ALTERA_QUANTIDADE.equals("S") && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("S")){
            
            // Both are editable: quantity first, then price from the quantity branch further down.
            Interface_Vendas.txt_produto_quantidade.grabFocus();
            
        }else if(comp.equals(Interface_Vendas.txt_produto_quantidade) && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("N")){
        
            // Price is locked, so confirming the quantity adds the product.
            Adicionar_Produto();
        
        }else if(comp.equals(Interface_Vendas.txt_produto_quantidade) && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("S")){
        
            // Price is editable, so quantity hands over to the price field instead of adding.
            Interface_Vendas.txt_produto_valor_venda.grabFocus();
        
        }else if(comp.equals(Interface_Vendas.txt_produto_valor_venda)){
            
            // The price and extra-info fields always add, whatever the flags are.
            Adicionar_Produto();
            
        } else if(comp.equals(Interface_Vendas.txt_produto_inf_add)){
            
            Adicionar_Produto();
            
        }
        
        
        
        
        
    } 
    
    
    
    /**
     * Returns true once the product row was read and the discount check, or its authorization,
     * passed. It does so even when stock or the quantity permission then kept the row out of the
     * grid. Any failed guard, a denied discount, a missing product or an exception leaves false.
     * Totals are recomputed whenever the inner block ends without SQLException or
     * NumberFormatException, so they refresh even when nothing was added.
     */
    public static boolean Adicionar_Produto(){
        
        boolean info = false;
        
        try {
        
        // Three guards run in order: a product ID is present, quantity > 0 and price > 0. Each
        // failure shows a message and focuses the field at fault. A parse failure in these guards
        // is outside the inner handler and reaches the outermost catch, which logs it without a
        // message.
        if(!Interface_Vendas.txt_produto_id.getText().trim().isEmpty()){
            
             if(Double.parseDouble(Interface_Vendas.txt_produto_quantidade.getText().replace(".", "").replace(",", ".")) > 0){

                 if(Double.parseDouble(Interface_Vendas.txt_produto_valor_venda.getText().replace(".", "").replace(",", ".")) > 0){
        
                    try {

                        // Percentages from the client's price table. Both stay 0.0 when no client
                        // is set or the query finds no row.
                        Double perc_desconto = 0.0;
                        Double perc_acrescimo = 0.0;

                        if(!Interface_Vendas.txt_cliente_id.getText().trim().isEmpty()){
                            // verificar direito a desconto ou acrescimo
                            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                                // Because of the inner join, a client without a price table yields
                                // no row. Type "A" fills the surcharge and "D" the discount, so at
                                // most one of the two is non-zero; any other type leaves both at
                                // zero.
                                try (PreparedStatement Pstmt = conn.prepareStatement("select TABELA_PRECO_TIPO, TABELA_PRECO_PERC from CLIENTES inner join TABELA_PRECOS on CLIENTES.CLIENTE_TABELA_PRECO = TABELA_PRECOS.TABELA_PRECO_ID where CLIENTE_ID=?")) {
                                    Pstmt.setString(1, Interface_Vendas.txt_cliente_id.getText());
                                    try (ResultSet rs = Pstmt.executeQuery()) {
                                        if(rs.next()){
                                            if(rs.getString(1).equals("A")){
                                            
                                                perc_acrescimo = rs.getDouble(2);
                                            
                                            }else if(rs.getString(1).equals("D")){
                                                
                                                perc_desconto = rs.getDouble(2);
                                                
                                            }
                                            
                                            
                                            
                                        }
                                    }
                                }
                            }
                    }
                        
                    
                    // Optional lot picker. The product ID is handed over through the dialog's
                    // static field before it opens, and execution continues only after the modal
                    // dialog closes.
                    if(Class_Variaveis_Vendas.SELECIONA_LOTE_VENDA.equals("S")){
                        
                        Interface_Seleciona_Lote.PRODUTO_ID = Interface_Vendas.txt_produto_id.getText();
                
                        Interface_Seleciona_Lote view = new Interface_Seleciona_Lote(null, true);
                        view.setVisible(true);
                        
                        
                    }
                    
                    
                     
                    try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                        // The product is joined with its ICMS rate and its unit. A product missing
                        // from either joined table yields no row: nothing is added, false is
                        // returned, and the totals are still recomputed.
                        try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA, PRODUTO_ALIQ_VALOR, PRODUTO_NCM, PRODUTO_UN_SIGLA, PRODUTO_ESTOQUE, PRODUTO_ESTOQUE_MIN, PRODUTO_QNT_PROMO, PRODUTO_VAL_PROMO, PRODUTO_CEST, PRODUTO_PROMO_INICIO, PRODUTO_PROMO_FIM, PRODUTO_TEM_ADICIONAIS, PRODUTO_INF_ADD from PRODUTOS inner join PRODUTOS_ALIQUOTAS on PRODUTOS.PRODUTO_ALIQ_ICMS = PRODUTOS_ALIQUOTAS.PRODUTO_ALIQ_ID inner join PRODUTOS_UNIDADES on PRODUTOS.PRODUTO_UND = PRODUTOS_UNIDADES.PRODUTO_UN_ID where PRODUTO_ID=?")) {
                            Pstmt.setString(1, Interface_Vendas.txt_produto_id.getText());
                            try (ResultSet rs = Pstmt.executeQuery()) {
                                if(rs.next()){

                                    // Quantity and price are parsed again with the same
                                    // grouping/decimal handling as the guards, because the lot
                                    // dialog ran in between.
                                    Double quantidade = Double.parseDouble(Interface_Vendas.txt_produto_quantidade.getText().replace(".", "").replace(",", "."));
                                    
                                    Double valor_venda = Double.parseDouble(Interface_Vendas.txt_produto_valor_venda.getText().replace(".", "").replace(",", "."));
                                    
                                    
                                    // verifica promoção qnt
                                    
                                    if(rs.getDouble("PRODUTO_QNT_PROMO") > 0){
                                        
                                        // Quantity promotion: with threshold 6 and promo price
                                        // 8.50, a quantity of 6 or more replaces whatever price
                                        // was typed with 8.50.
                                        if(quantidade >= rs.getDouble("PRODUTO_QNT_PROMO")){
                                            
                                            valor_venda = rs.getDouble("PRODUTO_VAL_PROMO");
                                            
                                        }
                                        
                                    }

                                    // verifica período da promoção
                            
                                    try {
                                            
                                        // The date-window promotion is checked separately from the
                                        // quantity promotion and can also set the promo price. Any
                                        // exception in this block is logged and the price computed
                                        // so far is kept.
                                        Calendar c = new GregorianCalendar();  // data de hoje
                                        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");

                                        // DATA INICIO PROMOÇÃO

                                        Date data_inicio = rs.getDate("PRODUTO_PROMO_INICIO");

                                        // DATA FIM PROMOÇÃO

                                        Date data_fim = rs.getDate("PRODUTO_PROMO_FIM");

                                        Date data1 = new java.sql.Date(df.parse(df.format(c.getTime())).getTime()+1);  // início de hoje mais um milissegundo
                                        Date data2 = new java.sql.Date(df.parse(df.format(c.getTime())).getTime()-1); // início de hoje menos um milissegundo

                                        // A null start date disables the date promotion.
                                        if(data_inicio != null){

                                            // The parse/format round trip truncates the current
                                            // time to midnight in the default time zone. With
                                            // stored dates at midnight, a start of today passes
                                            // because midnight + 1 ms is after it. An end of today
                                            // passes because midnight − 1 ms is before it, so both
                                            // edge days count as inside the window.
                                            if(data1.after(data_inicio) && data2.before(data_fim)){
                                                        
                                                valor_venda = rs.getDouble("PRODUTO_VAL_PROMO");
                                                

                                            }

                                        }
                                                    
                                    } catch (Exception ex) {
                                            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ADICIONA_PRODUTO_VENDA", ex.getMessage());
                                            ex.printStackTrace();
                                    }
                            
                                    
                                    // validar se essa para orçamento
                                    
                                    if(Interface_Vendas.ORCAMENTO_ID == null && Interface_Vendas.CONDICIONAL_ID == null){
                                        
                                        // Client percentages are skipped when the sale is a quote
                                        // or conditional sale, that is, when ORCAMENTO_ID or
                                        // CONDICIONAL_ID is set. Example: 100.00 with type "A" at
                                        // 10 becomes 110.00; with type "D" at 10 it becomes 90.00.
                                        if(perc_acrescimo > 0){
                                        
                                            valor_venda = valor_venda + (valor_venda * perc_acrescimo) / 100;

                                        }


                                        if(perc_desconto > 0){

                                            valor_venda = valor_venda - (valor_venda * perc_desconto / 100);
                                        }
                                    
                                    }
                                    
                                    
                                    
                                    
                                    // desconto $ e % no item unitario para ser descontado do valor da venda no preço faturado
                                    
                                    Double DESCONTO_UNITARIO = 0.0;
                                    
                                    // desconto $ e % no item unitario para exibir o valor monetário de desconto no campo de desconto (TABELA VENDAS)
                                    
                                    
                                    if(DESCONTO_UNI_REAIS > 0 && DESCONTO_UNI_PORCENTAGEM == 0){
                                        
                                        DESCONTO_UNITARIO = DESCONTO_UNI_REAIS;
                                        
                                        
                                    }else if (DESCONTO_UNI_REAIS == 0 && DESCONTO_UNI_PORCENTAGEM > 0){
                                        
                                        DESCONTO_UNITARIO = (valor_venda * DESCONTO_UNI_PORCENTAGEM) / 100;
                                
                                    }
                                    
                                    
                                    boolean sucess = false;
                                    
                                    // The unit discount as a percentage of the current price is
                                    // compared with the configured maximum. Example: 4.50 / 90.00
                                    // × 100 = 5.0 passes when the maximum is 5 or more; otherwise
                                    // authorization is required.
                                    if((DESCONTO_UNITARIO / valor_venda) * 100 <= Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO){
                                        
                                        sucess = true;
                                                                                
                                    }
                                    
                                    
                                    
                                    if(!sucess){
                                        
                                        // Modal restricted-access dialog. Its static
                                        // PERMISSION_SUCESS is read after it closes and set back
                                        // to false, so a later check asks again.
                                        Interface_Acesso_Restrito view = new Interface_Acesso_Restrito(null, true);
                                        view.setVisible(true);
                                        
                                       
                                        if(Interface_Acesso_Restrito.PERMISSION_SUCESS){
                                        
                                            Interface_Acesso_Restrito.PERMISSION_SUCESS = false;
                                            
                                            sucess = true;
                                            
                                        }else{
                                            
                                            sucess= false;
                                        }
                                        
                                        
                                    }
                                    
                                    if(sucess){
                                        
                                        
                                        // RETIRA DESCONTO UNITÁRIO $ E %
                                       
                                        valor_venda = valor_venda - DESCONTO_UNITARIO;
                                        
                                        
                                        //-------------------------------------------------------------------------------
                                        Double acrescimo = 0.0;
                                        Double desconto = 0.0;
                                        Double ajustes = 0.0;
                                        // The unit price shown in the grid starts as the catalog
                                        // price. A zero catalog price is replaced by the billed
                                        // price, which then makes the difference below zero.
                                        Double valor_real = rs.getDouble("PRODUTO_VAL_VENDA");
                                        
                                        
                                        if(rs.getDouble("PRODUTO_VAL_VENDA") == 0.0){
                                                valor_real = valor_venda;
                                        }
                                        
                                        // With ACRESCIMO_PRODUTO at zero, the difference between
                                        // billed and catalog price is recorded. Catalog 100.00 and
                                        // billed 85.50 give −14.50, so the discount is 14.50.
                                        // Billed 110.00 gives +10.00, so the surcharge is 10.00
                                        // and the unit price is raised to 110.00.
                                        if(Class_Variaveis_Vendas.ACRESCIMO_PRODUTO == 0.0){
                                            
                                            ajustes = valor_venda - valor_real;
                                            
                                        }else if(Class_Variaveis_Vendas.ACRESCIMO_PRODUTO > 0.0){
                                            
                                            // With a positive ACRESCIMO_PRODUTO this reduces to
                                            // −DESCONTO_UNITARIO, so only the unit discount is
                                            // recorded and promotion or client differences are
                                            // not. A negative ACRESCIMO_PRODUTO matches neither
                                            // branch and leaves the adjustment at 0.
                                            ajustes = valor_venda - (valor_venda + DESCONTO_UNITARIO);
                                        }
                                        
                                        if(ajustes < 0){
                                            
                                            desconto = ajustes * (-1);
                                            
                                        }else if(ajustes > 0){
                                            
                                            acrescimo = ajustes;
                                            valor_real = valor_real + ajustes;
                                            
                                        }
                                        //-------------------------------------------------------------------------------
                                        
                                        String inf_add = "";
                                        
                                        // A product described as "DIVERSOS" (trimmed and compared
                                        // case-insensitively) with no extra info typed asks for a
                                        // description in a modal. Its static DESCRICAO is read and
                                        // then emptied, so the next such item starts blank.
                                        if(rs.getString("PRODUTO_DESCRICAO").toUpperCase().trim().equals("DIVERSOS") && Interface_Vendas.txt_produto_inf_add.getText().trim().isEmpty()){
                                            
                                            Interface_Descricao_Produto_Diversos view = new Interface_Descricao_Produto_Diversos(null, true);
                                            view.setVisible(true);
                                            
                                            inf_add = Interface_Descricao_Produto_Diversos.DESCRICAO;
                                            
                                            Interface_Descricao_Produto_Diversos.DESCRICAO = "";
                                            
                                        }else{
                                            
                                            inf_add = Interface_Vendas.txt_produto_inf_add.getText().trim();
                                            
                                        }
                                        
                                        
                                        
                                        // The grid's model must be a DefaultTableModel for addRow.
                                        // Otherwise the cast fails and the outermost catch logs
                                        // it.
                                        DefaultTableModel table = (DefaultTableModel) Interface_Vendas.Table_Venda.getModel();
                                        
                                        
                                        // Starts true. The stock and quantity checks can clear it,
                                        // but the steps after the row is built still run either
                                        // way: selection, field reset, discount reset and the
                                        // return value.
                                        boolean add = true;
                                        
                                        if(MEIA_NOTA == 1){
                                            // Example: 85.50 becomes 42.75, written only to column
                                            // 16.
                                            valor_venda = valor_venda / 2;
                                        }
                                        
                                        
                                        // "N" forbids selling beyond stock. The new quantity is
                                        // added to column 4 of every grid row whose column-1 ID
                                        // matches this product. Example: stock 5, grid already
                                        // holding 3, new quantity 3 gives 5 − 6 = −1, so the row
                                        // is refused with a message.
                                        if(Class_Variaveis_Vendas.VENDA_ESTOQUE_ZERO.equals("N")){
                                            
                                            Double estoque = rs.getDouble("PRODUTO_ESTOQUE");
                                            Double quantidade_vendida = quantidade;
                                            
                                            
                                            // PERCORRE PRODUTOS DA MESMA TABELA PARA VERIFICAR QUANTIDADE QUE JÁ FORAM VENDIDAS
                                            
                                            for(int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++){
                                                
                                                String id = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 1));
                                                
                                                // Column 4 is written by String.format without
                                                // grouping, so only the decimal comma needs
                                                // swapping.
                                                Double qnt = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 4)).replace(",", "."));
                                                
                                                if(id.equals(rs.getString("PRODUTO_ID"))){
                                                    
                                                   quantidade_vendida += qnt;
                                                    
                                                }
                                            
                                            }
                                            
                                            
                                            Double estoque_venda = estoque - quantidade_vendida;
                                            
                                            // Diagnostic print to standard output.
                                            System.out.println("estoque_venda "+estoque_venda);
                                            
                                            if(estoque_venda < 0){
                                                
                                                add = false;
                                                
                                                IbrOptionpane.Show(null, "Produto indisponível no estoque!");
                                                
                                            }
                                           
                                        }
                                        
                                        
                                        
                                            // verifica estoque miníno do produto 
                                            
                                            if(rs.getDouble("PRODUTO_ESTOQUE_MIN") > 0){                                                
                                                
                                                // This minimum-stock check only warns and never
                                                // blocks the row. It runs whether or not
                                                // VENDA_ESTOQUE_ZERO is set, and it counts
                                                // quantities already in the grid the same way.
                                                Double estoque = rs.getDouble("PRODUTO_ESTOQUE");
                                                Double estoque_minimo = rs.getDouble("PRODUTO_ESTOQUE_MIN");
                                                Double quantidade_vendida = quantidade;
                                                
                                                
                                                // PERCORRE PRODUTOS DA MESMA TABELA PARA VERIFICAR QUANTIDADE QUE JÁ FORAM VENDIDAS
                                            
                                                for(int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++){

                                                    String id = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 1));

                                                    Double qnt = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 4)).replace(",", "."));

                                                    if(id.equals(rs.getString("PRODUTO_ID"))){

                                                       quantidade_vendida += qnt;

                                                    }

                                                }
                                                
                                                
                                                Double estoque_venda = estoque - quantidade_vendida;
                                                
                                                // Warns when the remaining stock falls below the
                                                // minimum but is not negative. Example: stock 10,
                                                // minimum 4, grid 5, new 2 leaves 3, which is shown
                                                // with two decimals and the unit.
                                                if(estoque_venda < estoque_minimo && estoque_venda >= 0){
                                                    
                                                    IbrOptionpane.Show(null, "O produto encontra-se dentro do estoque mínimo com " + String.format("%.02f", estoque_venda)+" "+rs.getString("PRODUTO_UN_SIGLA") + "!");
                                                    
                                                }
                                                
                                            }
                                        
                                         
                                        // verifica se o produto tem informações adicionais e chama uma tela para editar as informações adicionais do produto
                                        
                                        if(rs.getString("PRODUTO_TEM_ADICIONAIS").equals("S") || Class_Variaveis_Vendas.INFORMA_DADOS_ADC_PRODUTO_VENDA.equals("S")){
                                             // Opens when the product is flagged or the setting
                                             // asks for it. The product's stored text is handed
                                             // over through the static info field before opening.
                                             // After the modal closes, inf_add is read again from
                                             // the sales screen's field, which replaces any
                                             // "DIVERSOS" description chosen above. Errors are
                                             // shown and swallowed, so adding continues.
                                             try {
                                                Interface_Inf_Adicional.info = rs.getString("PRODUTO_INF_ADD");
                                                
                                                Interface_Inf_Adicional view = new Interface_Inf_Adicional(null, true);
                                                view.setVisible(true);
                                                inf_add = Interface_Vendas.txt_produto_inf_add.getText().trim();
                                                view.setLocationRelativeTo(null);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                IbrOptionpane.Show(null, "ERRO ao abrir a interface add " + ex.toString());
                                            }
                                        }
                                        
                                        
                                        
                                        // VERIFICA SE TEM PERMISSAO PARA VENDER QNT MAIOR QUE MIL
                                        
                                        System.out.println("Class_Variaveis_Vendas.QNT_PERMISSAO " + Class_Variaveis_Vendas.QNT_PERMISSAO);
                                        
                                        // When "S", a quantity above 1000 needs authorization;
                                        // exactly 1000 passes. A false PERMISSION_SUCESS after the
                                        // dialog keeps the row out.
                                        if(Class_Variaveis_Vendas.QNT_PERMISSAO.equals("S")){
                                            
                                            if(quantidade > 1000){
                                                
                                                Interface_Acesso_Restrito view = new Interface_Acesso_Restrito(null, true);
                                            
                                                view.setVisible(true);


                                                if(Interface_Acesso_Restrito.PERMISSION_SUCESS == false){

                                                    add = false;

                                                }

                                            }
                                            
                                        }
                                        
                                        
                                        // validar add em tabela, se não validado o produto não é adiconado
                                        
                                       System.out.println("add "+add);
                                       
                                       // Row layout: 0 item, 1 ID, 2 barcode, 3 description, 4
                                       // quantity, 5 unit price, 6 discount total, 7 surcharge
                                       // total, 8 subtotal, 9 blank, 10 lot, 11 extra info, 12
                                       // NCM, 13 CEST, 14 rate, 15 unit, 16 billed price. The
                                       // stock loops and the totals below read columns by these
                                       // positions.
                                       if(add){
                                             
                                            // Example: quantity 2, unit price 100.00, discount
                                            // 14.50 and billed 85.50 give 29.00 in column 6,
                                            // 200.00 in column 8 and 85.50 in column 16. Quantity
                                            // uses CASAS_DECIMAIS_QNT decimals, so 3 builds
                                            // "%.03f".
                                            Object[] os = new Object[]{
                                                NUMERO_ITEM ++,
                                                rs.getString("PRODUTO_ID"),
                                                rs.getString("PRODUTO_BARRAS"),
                                                rs.getString("PRODUTO_DESCRICAO"),
                                                String.format("%.0"+Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT+"f", quantidade),
                                                String.format("%.02f", valor_real),  // VALOR TABELA PRODUTOS
                                                String.format("%.02f", (desconto * quantidade)),  // valor desconto total
                                                String.format("%.02f", (acrescimo * quantidade)),  // valor acrescimo total
                                                String.format("%.02f", (valor_real * quantidade)),  // subtotal
                                                "",
                                                PRODUTO_LOTE,
                                                inf_add,
                                                rs.getString("PRODUTO_NCM"),
                                                rs.getString("PRODUTO_CEST"),
                                                rs.getString("PRODUTO_ALIQ_VALOR"),
                                                rs.getString("PRODUTO_UN_SIGLA"),
                                                String.format("%.02f", valor_venda)  // preço faturado
                                            };

                                            table.addRow(os);


                                            Interface_Vendas.txt_exibe_nome.setText(rs.getString("PRODUTO_DESCRICAO"));
                                            // Hides columns 9, 10 and 12 to 16 by pinning their
                                            // widths to zero in the table and header column
                                            // models; column 11 stays visible. This is repeated on
                                            // every add.
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(9).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(9).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(9).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(9).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(10).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(10).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(10).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(10).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(12).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(12).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(12).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(12).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(13).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(13).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(13).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(13).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(14).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(14).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(14).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(14).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(15).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(15).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(15).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(15).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(16).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getColumnModel().getColumn(16).setMinWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(16).setMaxWidth(0);
                                            Interface_Vendas.Table_Venda.getTableHeader().getColumnModel().getColumn(16).setMinWidth(0); 

                                        }
										
										// Selects and focuses the last grid row, and
										// changeSelection also scrolls to it when the table
										// autoscrolls. This runs even when the row was refused, in
										// which case the existing last row is selected. An empty
										// grid is skipped.
										int qntLine = Interface_Vendas.Table_Venda.getRowCount() - 1;
										
										if(qntLine >= 0){ 
											Interface_Vendas.Table_Venda.setColumnSelectionInterval(0, 0);
											Interface_Vendas.Table_Venda.setRowSelectionInterval(qntLine, qntLine);
											Interface_Vendas.Table_Venda.changeSelection(Interface_Vendas.Table_Venda.getRowCount()-1, 0, false, false);
										}
                                        
                                        // Clears the product inputs and returns the cursor to the
                                        // search field for the next item.
                                        Interface_Vendas.txt_produto_id.setText("");
                                        Interface_Vendas.txt_produto_busca.setText("");
                                        // A fresh Document replaces the current one before the
                                        // default text is set.
                                        Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                                        // Non-digits are stripped, so with three decimals "1,000"
                                        // reaches the field as "1000".
                                        Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0"+Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT+"f", 1.0).replaceAll("[^0-9]", ""));
                                        Interface_Vendas.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                        // A reset price of "0" means that, with both edits off,
                                        // the next search goes to the price field instead of
                                        // adding.
                                        Interface_Vendas.txt_produto_valor_venda.setText("0");
                                        Interface_Vendas.txt_produto_inf_add.setText("");

                                        Interface_Vendas.txt_produto_busca.grabFocus();
                                        
                                        Interface_Vendas.txt_produto_foto.setIcon(null);
                                        Interface_Vendas.txt_produto_foto.setText("Foto/Imagem");
                                        
                                        
                                        // The per-item discount and lot apply to one item only.
                                        // They are reset only on this path, so after a denied
                                        // discount they stay set for the next attempt.
                                        DESCONTO_UNI_REAIS = 0.0;
                                        DESCONTO_UNI_PORCENTAGEM = 0.0;
                                        PRODUTO_LOTE = null;
                                        
                                        info = true;
                                        
                                    }else{
                                    
                                        IbrOptionpane.Show(null, "O limite máximo de desconto é de "+ String.format("%.02f", Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO) + " %.");
                                    
                                    }
                                    
                                    
                                }
                            }
                        }
                    }
                        
                        
                    // Totals are rebuilt from the whole grid, whether or not a row was just added.
                    Double total_devolucao = Double.parseDouble("0");
                    
                    Double total_venda = Double.parseDouble("0");
                    // O desconto e o acréscimo dados na venda toda (Class_Acoes_Venda) entram junto
                    Double total_desconto = Class_Acoes_Venda.DESCONTO_VENDA;
                    Double total_acrescimos = Class_Acoes_Venda.ACRESCIMO_VENDA;

                    // Sums columns 8, 6 and 7 of each row. Ajusta_Total_Venda is called on every
                    // pass with the running sum, so the final font follows the subtotal sum before
                    // returns and discounts. It is never called on an empty grid.
                    for(int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++){

                        Double subtotal = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 8)).replace(",", "."));
                        Double acrescimo = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", "."));
                        Double desconto = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 6)).replace(",", "."));
                        
                        total_venda += subtotal;
                        total_desconto += desconto;
                        total_acrescimos += acrescimo;
                        
                        Ajusta_Total_Venda(total_venda);
                    }
                    
                    
                    
                    
                    // retira valores das devoluções da tabela VENDAS

                    for(int i = 0; i < Interface_Vendas.Table_Devolucao.getRowCount(); i++){
                            
                            // The returns grid keeps its subtotal in column 6.
                            Double subtotal = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Devolucao.getValueAt(i, 6)).replace(",", "."));
                            
                            total_devolucao += subtotal;
                    }

                    // Subtotals already include the items' surcharges, because valor_real is raised
                    // by them, so only returns and discounts are subtracted and the whole-sale
                    // surcharge added. Example: subtotals 200.00, discounts 30.00, returns 20.00
                    // gives 150.00.
                    total_venda = (total_venda - total_devolucao) - total_desconto + Class_Acoes_Venda.ACRESCIMO_VENDA;
                    
                    // Each total field gets a new Document and receives digits only, so "30,00" is
                    // set as "3000".
                    Interface_Vendas.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
                    Interface_Vendas.txt_total_descontos.setText(String.format("%.02f", total_desconto).replaceAll("[^0-9]", ""));
                    
                    Interface_Vendas.txt_total_acrescimos.setDocument(new Class_Dinheiro_Document());
                    Interface_Vendas.txt_total_acrescimos.setText(String.format("%.02f", total_acrescimos).replaceAll("[^0-9]", ""));
                    
                    Interface_Vendas.txt_total_venda.setDocument(new Class_Monetario_Document());
                    // The minus sign is kept, so a negative total caused by large returns, such as
                    // "-12,50", is set as "-1250".
                    Interface_Vendas.txt_total_venda.setText(String.format("%.02f", total_venda).replaceAll("[^0-9-]", ""));

                    
                    
                    

                } catch (SQLException | NumberFormatException e) {
                    // Database or number errors are printed, logged and shown. The inputs are not
                    // reset, the totals are not refreshed and false is returned.
                    e.printStackTrace();
                    Class_Save_Erros.Save_Erros("VENDAS","CLASS_ADICIONA_PRODUTO_VENDA", e.getMessage());
                    IbrOptionpane.Show(null, "Adicionar_Produto error : " + e.getMessage());
                }
                                  
                
                 }else{
                   
                     IbrOptionpane.Show(null, "O valor de venda do produto deve ser maior que zero (0,00)!");
                     Interface_Vendas.txt_produto_valor_venda.grabFocus();
                     
                 }   
                
        }else{
        
                IbrOptionpane.Show(null, "A quantidade de venda do produto deve ser maior que zero (0,000)!");
                Interface_Vendas.txt_produto_quantidade.grabFocus();
                
            }

            
            
            
        }else{
        
            IbrOptionpane.Show(null, "Selecione um produto para prosseguir com a venda!");
            Interface_Vendas.txt_produto_busca.grabFocus();
            
        }
        
        
        } catch (Exception e) {
            // Catches everything else, including parse failures in the guards and a failed model
            // cast. It logs without a message and returns info as it stood at that point.
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_ADICIONA_PRODUTO_VENDA", e.getMessage());
        }
        
        
        
        return info;
        
        
    }
    
    
    /**
     * Only the font size changes, chosen by the length of the two-decimal text without grouping,
     * with a minus sign counted. Examples: "999,99" (6) gives 70, "1234,56" (7) gives 60,
     * "12345,67" (8) gives 50, "123456,78" (9) gives 45, and 10 or more characters give 40.
     */
    public static void Ajusta_Total_Venda(Double total_venda){
        
        String tv = String.format("%.02f", total_venda);

        if(tv.length() > 9){

            Interface_Vendas.txt_total_venda.setFont(new java.awt.Font("Verdana", Font.PLAIN, 40));

        }else if(tv.length() > 8){

           Interface_Vendas.txt_total_venda.setFont(new java.awt.Font("Verdana", Font.PLAIN, 45));

        }else if(tv.length() > 7){

           Interface_Vendas.txt_total_venda.setFont(new java.awt.Font("Verdana", Font.PLAIN, 50));

        }else if(tv.length() > 6){

           Interface_Vendas.txt_total_venda.setFont(new java.awt.Font("Verdana", Font.PLAIN, 60));

        }else{

           Interface_Vendas.txt_total_venda.setFont(new java.awt.Font("Verdana", Font.PLAIN, 70));

        }

        
        
    }
    
    
    
}
