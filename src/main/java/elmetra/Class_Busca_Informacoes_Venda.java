/*
 * Loads one stored sale into the static fields of Interface_Editar_Venda. Busca_Dados_Gerais fills
 * the header fields from the sale, seller and client rows, then calls Buscar_Produtos and
 * Buscar_Formas_Pagamento to rebuild the item and payment tables. Each method opens its own
 * connection and catches every exception, logging it and showing a dialog. Money fields get a
 * fresh Class_Dinheiro_Document and are then set to a digits-only string, while table cells hold
 * two-decimal strings with any decimal comma replaced by a dot. The editing window's fields and
 * tables must exist before the entry point is called.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;

import variaveis.Class_Variaveis_Plugins;

public class Class_Busca_Informacoes_Venda {

    /**
     * Entry point for a sale id. If the header query finds no row, the header fields keep their
     * previous values, but products and payments are still reloaded; an exception in the header
     * step skips both later loads.
     */
    protected static void Busca_Dados_Gerais(Integer id){
        try {
            try (Connection conn = Class_Conexao_Vendas.GetConnection()){
                // The left joins keep the sale even when its seller or client row is missing;
                // columns 4, 5 and 6 are then null.
                try (PreparedStatement Pstmt = conn.prepareStatement("select VENDA_DATA, VENDA_VALOR, VENDA_COMISSAO, VENDEDOR_ID, CLIENTE_ID, CLIENTE_NOME, VENDA_USER_ID from VENDAS "+
                        "left join VENDEDORES on VENDAS.VENDA_VENDEDOR_ID = VENDEDORES.VENDEDOR_ID "+
                        "left join CLIENTES on VENDAS.VENDA_CLIENTE_ID = CLIENTES.CLIENTE_ID "+
                        "where VENDA_ID='"+id+"'")){
                    try (ResultSet rs = Pstmt.executeQuery()){
                        if(rs.next()){
                            Interface_Editar_Venda.txt_venda_id.setText(String.valueOf(id));
                            Interface_Editar_Venda.txt_data.setDate(rs.getDate(1));
                            // The document is replaced before setText, so the new text goes into
                            // it. A commission of 12.5 formats as '12.50' (or '12,50' in a comma
                            // locale), and stripping non-digits gives '1250'.
                            Interface_Editar_Venda.txt_comissao.setDocument(new Class_Dinheiro_Document());
                            //COLOCA O TEXTO E RETIRA OS SIMBOLOS
                            Interface_Editar_Venda.txt_comissao.setText(String.format("%.02f",rs.getDouble(3)).replaceAll("[^0-9]", ""));
                            // Selects the seller by comparing the text before ' -' in each item
                            // with VENDEDOR_ID as a string, so '7 - NAME' yields '7'. The first
                            // match wins, and no match leaves the selection unchanged. An item
                            // containing '-' with no space before it makes indexOf return -1,
                            // substring then throws, and the catch below skips the product and
                            // payment loads.
                            for (int i = 0; i < Interface_Editar_Venda.txt_vendedor.getItemCount(); ++i) {
                                //QUANDO CONTER O - NA STRING
                                if (String.valueOf(Interface_Editar_Venda.txt_vendedor.getItemAt(i)).contains("-")) {
                                    //BUSCA O INDICE DO NOME O ANTES DO -
                                    int index = String.valueOf(Interface_Editar_Venda.txt_vendedor.getItemAt(i)).indexOf(" -");
                                    //BUSCA COLOCA NA VARIAVEL E REMOVE OS ESPAÇOS EM BRANCOS
                                    if (String.valueOf(Interface_Editar_Venda.txt_vendedor.getItemAt(i)).substring(0, index).trim().equals(rs.getString(4))) {
                                        Interface_Editar_Venda.txt_vendedor.setSelectedIndex(i);
                                        break;
                                    }
                                }
                            }
                            // Client id and name are null when the left join found no client.
                            Interface_Editar_Venda.txt_cliente_id.setText(rs.getString(5));
                            Interface_Editar_Venda.txt_cliente_nome.setText(rs.getString(6));
                        }
                    } 
                }
            }
            // Runs only after the header connection is closed; each loader opens its own
            // connection.
            Buscar_Produtos(id);
            Buscar_Formas_Pagamento(id);
        }catch(Exception ex){
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_BUSCA_INFORMACOES_VENDA",ex.getMessage());
            IbrOptionpane.Show(null,"Busca_dados_Gerais error :"+ex.getMessage());
        }
    }
    
    /**
     * Rebuilds the product table from the sale's items with status AUT and sums their subtotal,
     * discount and addition columns into the three total fields.
     */
    private static void Buscar_Produtos(Integer id){
        try{
            Double total_produtos=(double) 0;
            Double total_acrescimo=(double) 0;
            Double total_descontos=(double) 0;
            String  informacoes_adicionais="";
            DefaultTableModel table = (DefaultTableModel) Interface_Editar_Venda.Table_Produtos.getModel();
            // Emptying the model first keeps rows from a previously loaded sale from remaining.
            table.setNumRows(0);
            try (Connection conn = Class_Conexao_Vendas.GetConnection()){
                // The inner join drops items whose product row is absent, while the left join to
                // lots keeps items that have no lot.
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, "+
                            "PRODUTO_DESCRICAO, "+
                            "VENDA_PRODUTO_LOTE, "+
                            "VENDA_PROD_SN, "+
                            "VENDA_PROD_QNT, "+
                            "VENDA_PROD_VAL_UNI, "+
                            "VENDA_PROD_SUB_TOTAL, "+
                            "VENDA_PROD_DESCONTO, "+
                            "VENDA_PROD_ACRESCIMO, "+
                            "VENDA_PROD_INF_ADD, "+
                            "VENDA_PROD_VAL_UNI_S_DESC "+
                        "from VENDAS_PRODUTOS "+
                            "inner join PRODUTOS on VENDAS_PRODUTOS.VENDA_PRODUTO_ID = PRODUTOS.PRODUTO_ID "+
                            "left join PRODUTOS_LOTES on VENDAS_PRODUTOS.VENDA_PRODUTO_LOTE = PRODUTOS_LOTES.PRODUTO_LOTE_ID "+
                        "where VENDAS_PRODUTOS.VENDA_ID='"+id+"' and VENDA_PROD_STATUS='AUT'"+
                        "order by VENDAS_PRODUTOS.VENDA_PRODUTO_ID")){
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            // Cell order differs from query order: id, description, column 11,
                            // quantity, subtotal (7), addition (9), discount (8), then columns 4,
                            // 3 and 10. Quantity uses CASAS_DECIMAIS_QNT decimals, so a value of 3
                            // builds '%.03f' and 2.5 shows as '2.500'.
                            table.addRow(new Object[]{rs.getInt(1), 
                                rs.getString(2),
                                String.format("%.02f",rs.getDouble(11)).replace(",","."),
                                String.format("%.0"+Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT+"f",rs.getDouble(5)).replace(",","."),
                                String.format("%.02f",rs.getDouble(7)).replace(",","."),
                                String.format("%.02f",rs.getDouble(9)).replace(",","."),
                                String.format("%.02f",rs.getDouble(8)).replace(",","."),
                                rs.getString(4),
                                rs.getString(3),
                                rs.getString(10)
                            });
                            // Totals add the unrounded column values rather than the formatted
                            // cells, so a total can differ by a cent from the sum of the displayed
                            // cells.
                            total_produtos=total_produtos+rs.getDouble(7);
                            total_descontos=total_descontos+rs.getDouble(8);
                            total_acrescimo=total_acrescimo+rs.getDouble(9);
                            informacoes_adicionais=rs.getString(10);
                        }
                        // Set after the loop, so a sale with no AUT items shows zero totals: 0.0
                        // formats to '0.00', which becomes '000'.
                        Interface_Editar_Venda.txt_total_venda.setDocument(new Class_Dinheiro_Document());
                        Interface_Editar_Venda.txt_total_venda.setText(String.format("%.02f",total_produtos).replaceAll("[^0-9]", ""));
                        Interface_Editar_Venda.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
                        Interface_Editar_Venda.txt_total_descontos.setText(String.format("%.02f",total_descontos).replaceAll("[^0-9]", ""));
                        Interface_Editar_Venda.txt_total_acrescimos.setDocument(new Class_Dinheiro_Document());
                        Interface_Editar_Venda.txt_total_acrescimos.setText(String.format("%.02f",total_acrescimo).replaceAll("[^0-9]", ""));
                    }
                }
            }
        }catch(Exception ex){
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_BUSCA_INFORMACOES_VENDA",ex.getMessage());
            IbrOptionpane.Show(null,"Buscar_Produtos error :"+ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * Rebuilds the payment table with one row per payment entry of the sale: method id,
     * description and amount. The inner join omits entries whose method is absent from
     * FORMAS_PAGAMENTO.
     */
    private static void Buscar_Formas_Pagamento(Integer id){
        try{
            DefaultTableModel table = (DefaultTableModel) Interface_Editar_Venda.Table_Formas_Pagamento.getModel();
            table.setNumRows(0);
            try (Connection conn = Class_Conexao_Vendas.GetConnection()){
               try (PreparedStatement Pstmt = conn.prepareStatement("select FORMA_PAG_ID, FORMA_PAG_DESC, VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG "+
                       "inner join FORMAS_PAGAMENTO on VENDAS_FORMAS_PAG.VENDA_FORMA_PAG = FORMAS_PAGAMENTO.FORMA_PAG_ID "+
                       "where VENDAS_FORMAS_PAG.VENDA_ID='"+id+"'")){
                    try (ResultSet rs = Pstmt.executeQuery()){
                        while(rs.next()){
                            // An amount of 150 becomes '150.00' whatever the locale's decimal
                            // separator, matching the product table's cell format.
                            table.addRow(new Object[]{rs.getInt(1),
                                    rs.getString(2),
                                    String.format("%.02f",rs.getDouble(3)).replace(",",".")
                            });
                        }
                    }
                }
            }
        }catch(Exception ex){
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_BUSCA_INFORMECOES_VENDA",ex.getMessage());
            IbrOptionpane.Show(null,"Buscar_Formas_Pagamento error :"+ex.getMessage());
        }
    }
    
}
