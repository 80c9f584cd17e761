/*
 * Looks up a product from the text typed in Interface_Baixas_Estoque's search field and fills that
 * form with the result. Class_Filtro_Direto_Produtos builds the query text from the search text.
 * Only the first row is used: its PRODUTO_ID goes to the id field and its sale price to the price
 * field. A price of zero or less moves focus to the price field; any higher price hands the search
 * field to Class_Adiciona_Produto. Errors are logged and shown, and the method then returns false.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;

public class Class_Busca_Direta_Produto {
    
    public static boolean Buscar_Produto(){
        
        boolean info = false;
        try {
            
            // The filter is built before the blank check below, so it is called even for empty
            // input.
            String sql = Class_Filtro_Direto_Produtos.Filtro_Direto_Produtos(Interface_Baixas_Estoque.txt_produto_busca.getText().trim());
            // Blank input returns false before any connection is opened.
            if(Interface_Baixas_Estoque.txt_produto_busca.getText().trim().isEmpty()){
                return false;
            }
            // A null query skips the database entirely and the method returns false.
            if(sql != null){
                try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                    try(PreparedStatement Pstmt = conn.prepareStatement(sql)){
                        try(ResultSet rs = Pstmt.executeQuery();){
                            // Only the first matching row is read; any further rows are ignored.
                            if(rs.next()){
                                Interface_Baixas_Estoque.txt_produto_id.setText(rs.getString("PRODUTO_ID"));
                                // A fresh Class_Dinheiro_Document is installed before the text is
                                // set, so the new text goes into that document.
                                Interface_Baixas_Estoque.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                // Formatting with two decimals and then removing every non-digit
                                // turns 12.5 into "1250" whatever the locale's decimal separator
                                // is. The field therefore receives the amount in cents as a plain
                                // digit string.
                                Interface_Baixas_Estoque.txt_produto_valor_venda.setText(String.format("%.02f", rs.getDouble("PRODUTO_VAL_VENDA")).replaceAll("[^0-9]",""));
                                // With no usable price the product is not added, and the cursor is
                                // left in the price field for the user to type one.
                                if(rs.getDouble("PRODUTO_VAL_VENDA") <= 0.00){
                                    Interface_Baixas_Estoque.txt_produto_valor_venda.grabFocus();
                                }else{
                                    Class_Adiciona_Produto.Adicinar_Produto_Tabela(Interface_Baixas_Estoque.txt_produto_busca);
                                }
                                // True means a product was found, even when a zero price kept it
                                // from being added.
                                info = true;
                            }
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            // The message is logged under the module and class tags first and only then shown to
            // the user.
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_BUSCA_DIRETO_PRODUTO", e.getMessage());
            IbrOptionpane.Show(null,e.getMessage());
        }
        
        return info;
    }
    
}
