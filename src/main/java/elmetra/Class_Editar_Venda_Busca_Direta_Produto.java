/*
 * Looks up the product typed into the edit-sale description field and loads it into the form. The
 * filter class chooses a query by whether the text matches a product ID, code or barcode, and this
 * method runs that query with the text bound as its parameter. The first row fills the ID and
 * description fields. A product with several sale prices opens a modal price-selection dialog,
 * while a product with one positive price is added to the sale table at once.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;

public class Class_Editar_Venda_Busca_Direta_Produto {
    
    /**
     * Returns true only when a row was found and the form was filled; it returns false on blank
     * text, when no filter matched (null query), when no row came back, or on an SQL error.
     */
    public static boolean Buscar_Produto(){
        
        boolean info = false;
        
        try{
            
            String busca = Interface_Editar_Venda.txt_produto_descricao.getText();
            
            String sql = Class_Editar_Venda_Filtro_Direto_Produtos.Filtro_Direto_Produtos(busca);
            
            // The query is chosen before this check, so blank text still runs the filter's
            // database lookups before the method returns false.
            if(busca.trim().isEmpty() == true){
                return false;
            }
            
            if(sql != null){
                try (final Connection conn = Class_Conexao_Vendas.GetConnection()) {
                    try (final PreparedStatement Pstmt = conn.prepareStatement(sql)) {
                            Pstmt.setString(1, busca);
                            try (final ResultSet rs = Pstmt.executeQuery()) {
                                // Only the first matching row is used; any further rows are
                                // ignored.
                                if(rs.next()){
                                    Interface_Editar_Venda.txt_produto_id.setText(rs.getString("PRODUTO_ID"));
                                    Interface_Editar_Venda.txt_produto_descricao.setText(rs.getString("PRODUTO_DESCRICAO"));
                                    if(Class_Editar_Venda_Verifica_Valores_Venda.Multiplos_Valores(rs.getString("PRODUTO_ID"))){
                                        Interface_Editar_Venda.txt_produto_valor.setDocument(new Class_Dinheiro_Document());
                                        Interface_Editar_Venda.txt_produto_valor.setText("0");
                                        // The product ID is stored in the dialog's static field
                                        // before the dialog is built, so the dialog knows whose
                                        // prices to list; the dialog is opened as modal (true).
                                        Interface_Editar_Venda_Seleciona_Valor_Venda.PRODUTO_ID = rs.getString("PRODUTO_ID");
                                        Interface_Editar_Venda_Seleciona_Valor_Venda view = new Interface_Editar_Venda_Seleciona_Valor_Venda(null, true);
                                        view.setVisible(true);
                                    } else {
                                        Interface_Editar_Venda.txt_produto_valor.setDocument(new Class_Dinheiro_Document());
                                        // Formats to two decimals and strips every non-digit, so
                                        // 12.5 becomes "12.50" (or "12,50") and then "1250" in the
                                        // field.
                                        Interface_Editar_Venda.txt_produto_valor.setText(String.format("%.02f",rs.getDouble("PRODUTO_VAL_VENDA")).replaceAll("[^0-9]", ""));
                                        // The test uses the raw price, so a zero or negative price
                                        // leaves focus in the price field for manual entry instead
                                        // of adding the item.
                                        if(rs.getDouble("PRODUTO_VAL_VENDA") <= 0){
                                            Interface_Editar_Venda.txt_produto_valor.grabFocus();
                                        }else{
                                            Class_Editar_Venda_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Editar_Venda.txt_produto_descricao);
                                        }
                                    }
                                    info = true;
                                }
                            }

                    }
                }
            }
            
        }catch(SQLException e){
            // The error is logged under the sales module and shown to the user; info stays false.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_BUSCA_DIRETA_PRODUTO",e.getMessage());
            IbrOptionpane.Show(null, "Editar_Venda_Busca_Direta_Produto error :" + e.getMessage());
        }
        
        return info;
        
    }
    
}
