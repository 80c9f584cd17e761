/*
 * Adds the typed product to the item table of the sale-edit screen and recomputes the screen
 * totals. Adicinar_Produto_Tabela moves focus from description to quantity, price and extra info,
 * and from the last field it calls Adicionar_Produto. That method validates the fields and looks
 * the product up. It turns the static unit discount and the gap to the catalog price into
 * surcharge and discount columns, then appends the row and resets the inputs and statics. Finally
 * it sums all rows into the total fields of Interface_Editar_Venda.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

import vendas.Interface_Descricao_Produto_Diversos;

public class Class_Editar_Venda_Adiciona_Produto_Venda {

    /**
     * Unit discount in currency. It is used only while DESCONTO_UNI_PORCENTAGEM is zero and is
     * reset to 0 after each added row.
     */
    protected static Double DESCONTO_UNI_REAIS = 0.00;
    /**
     * Unit discount as a percent of the typed price. It is used only while DESCONTO_UNI_REAIS is
     * zero and is reset after each added row.
     */
    protected static Double DESCONTO_UNI_PORCENTAGEM = 0.00;
    /**
     * Lot id written into column 8 of the next added row, then cleared back to null.
     */
    protected static Integer PRODUTO_LOTE = null;
    
    /**
     * Any component other than the four listed does nothing.
     */
    protected static void Adicinar_Produto_Tabela(Component comp){
        if (comp.equals(Interface_Editar_Venda.txt_produto_descricao)) {
            Interface_Editar_Venda.txt_produto_qnt.grabFocus();
        } else if (comp.equals(Interface_Editar_Venda.txt_produto_qnt)) {
            Interface_Editar_Venda.txt_produto_valor.grabFocus();
        } else if (comp.equals(Interface_Editar_Venda.txt_produto_valor)) {
            Interface_Editar_Venda.txt_produto_inf_add.grabFocus();
        } else if (comp.equals(Interface_Editar_Venda.txt_produto_inf_add)) {
            Adicionar_Produto();
        }
    }

    /**
     * Returns true only when the id exists in PRODUTOS and its row was added. A missing product
     * still refreshes the totals but returns false. Failed id, quantity or price checks show a
     * message and refocus that field.
     */
    public static boolean Adicionar_Produto() {
        boolean info = false;
        if (!Interface_Editar_Venda.txt_produto_id.getText().trim().isEmpty()) {
            // Dots are thousands separators and the comma is the decimal mark, so "1.234,50"
            // parses as 1234.50.
            if (Double.parseDouble(Interface_Editar_Venda.txt_produto_qnt.getText().replace(".", "").replace(",", ".")) > 0) {
                if (Double.parseDouble(Interface_Editar_Venda.txt_produto_valor.getText().replace(".", "").replace(",", ".")) > 0) {
                    try {
                        // With lot selection on, the product id is handed to the lot dialog
                        // through its static PRODUTO_ID before the dialog is shown.
                        if(Class_Variaveis_Vendas.SELECIONA_LOTE_VENDA.equals("S")){
                            Interface_Editar_Venda_Seleciona_Lote.PRODUTO_ID= Interface_Editar_Venda.txt_produto_id.getText();
                            Interface_Editar_Venda_Seleciona_Lote view = new Interface_Editar_Venda_Seleciona_Lote(null, true);
                            view.setVisible(true);
                        }
                        try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS where PRODUTO_ID=?")) {
                            Pstmt.setString(1, Interface_Editar_Venda.txt_produto_id.getText());
                            try (ResultSet rs = Pstmt.executeQuery()) {
                                if (rs.next()) {
                                    Double quantidade = Double.parseDouble(Interface_Editar_Venda.txt_produto_qnt.getText().replace(".", "").replace(",", "."));
                                    Double valor_venda = Double.parseDouble(Interface_Editar_Venda.txt_produto_valor.getText().replace(".", "").replace(",", "."));
                                    Double DESCONTO_UNITARIO=0.00;
                                    // A discount applies only when exactly one of the two kinds is
                                    // set. With both non-zero, or both zero, DESCONTO_UNITARIO
                                    // stays 0. For example, price 50.00 with 10 percent gives
                                    // 5.00, so the unit price becomes 45.00.
                                    if(DESCONTO_UNI_REAIS>0.00 && DESCONTO_UNI_PORCENTAGEM==0.00){
                                        DESCONTO_UNITARIO = DESCONTO_UNI_REAIS;
                                    }else if(DESCONTO_UNI_REAIS==0.00 && DESCONTO_UNI_PORCENTAGEM>0.00){
                                        DESCONTO_UNITARIO = (valor_venda * DESCONTO_UNI_PORCENTAGEM / 100);
                                    }
                                    valor_venda = valor_venda - DESCONTO_UNITARIO;
                                    Double acrescimo = 0.00;
                                    Double desconto = 0.00;
                                    // The difference to the catalog price becomes either a unit
                                    // discount or a unit surcharge. A catalog price of 50.00 sold
                                    // at 45.00 gives desconto 5.00, sold at 55.00 it gives
                                    // acrescimo 5.00, and equal prices leave both at 0.
                                    Double ajustes = valor_venda - rs.getDouble("PRODUTO_VAL_VENDA");
                                    if (ajustes < 0) {
                                        desconto = ajustes * -1;
                                    } else if (ajustes > 0) {
                                        acrescimo = ajustes;
                                    }
                                    String inf_add;
                                    // For a product described as DIVERSOS, in any letter case, the
                                    // extra text comes from the description dialog. Its static
                                    // DESCRICAO is reset so the next such product does not reuse
                                    // it.
                                    if (rs.getString("PRODUTO_DESCRICAO").toUpperCase().trim().equals("DIVERSOS")) {
                                        Interface_Descricao_Produto_Diversos view = new Interface_Descricao_Produto_Diversos(null, true);
                                        view.setVisible(true);
                                        inf_add = Interface_Descricao_Produto_Diversos.DESCRICAO;
                                        Interface_Descricao_Produto_Diversos.DESCRICAO = "";
                                    } else {
                                        inf_add = Interface_Editar_Venda.txt_produto_inf_add.getText().trim();
                                    }
                                    DefaultTableModel table = (DefaultTableModel) Interface_Editar_Venda.Table_Produtos.getModel();
                                    // Columns are 0 id, 1 description, 2 unit price, 3 quantity, 4
                                    // subtotal, 5 surcharge, 6 discount, 7 empty, 8 lot and 9
                                    // extra info, and columns 5 and 6 are already multiplied by
                                    // quantity. With quantity 2 and desconto 5.00, column 6 holds
                                    // 10,00 or 10.00 depending on the default locale. With
                                    // CASAS_DECIMAIS_QNT of 3, the quantity pattern is "%.03f".
                                    table.addRow(new Object[]{
                                        rs.getString("PRODUTO_ID"),
                                        rs.getString("PRODUTO_DESCRICAO"),
                                        String.format("%.02f", valor_venda),
                                        String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", quantidade),
                                        String.format("%.02f", valor_venda * quantidade),
                                        String.format("%.02f", acrescimo * quantidade),
                                        String.format("%.02f", desconto * quantidade),
                                        "",
                                        PRODUTO_LOTE,
                                        inf_add
                                    });
                                    int qntLine = Interface_Editar_Venda.Table_Produtos.getRowCount() - 1;
                                    if (qntLine >= 0) {
                                        Interface_Editar_Venda.Table_Produtos.setColumnSelectionInterval(0, 0);
                                        Interface_Editar_Venda.Table_Produtos.setRowSelectionInterval(qntLine, qntLine);
                                        Interface_Editar_Venda.Table_Produtos.changeSelection(Interface_Editar_Venda.Table_Produtos.getRowCount() - 1, 0, false, false);
                                    }
                                    Interface_Editar_Venda.txt_produto_id.setText("");
                                    Interface_Editar_Venda.txt_produto_descricao.setText("");
                                    Interface_Editar_Venda.txt_produto_qnt.setDocument(new Class_Quantidade_Document());
                                    // Quantity resets to 1 in the configured decimals with every
                                    // non-digit removed, so with three decimals "1,000" becomes
                                    // "1000".
                                    Interface_Editar_Venda.txt_produto_qnt.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", 1.00).replaceAll("[^0-9]", ""));
                                    Interface_Editar_Venda.txt_produto_valor.setDocument(new Class_Dinheiro_Document());
                                    Interface_Editar_Venda.txt_produto_valor.setText("0");
                                    Interface_Editar_Venda.txt_produto_inf_add.setText("");
                                    Interface_Editar_Venda.txt_produto_descricao.grabFocus();
                                    
                                    DESCONTO_UNI_REAIS = 0.00;
                                    DESCONTO_UNI_PORCENTAGEM = 0.00;
                                    PRODUTO_LOTE = null;
                                    
                                    info = true;
                                }
                            }
                        }

                        //VERIFICA VALORES TOTAIS
                        Double total_produtos = 0.00;
                        Double total_acrescimos = 0.00;
                        Double total_descontos = 0.00;
                        // Recomputes the totals from every row, including rows already present, by
                        // parsing columns 4, 5 and 6 back to numbers. The comma replace undoes a
                        // decimal comma written by String.format. This runs even when no product
                        // row was added.
                        for (int i = 0; i < Interface_Editar_Venda.Table_Produtos.getRowCount(); i++) {
                            Double subtotal = Double.parseDouble(String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 4)).replace(",", "."));
                            Double acrescimo = Double.parseDouble(String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 5)).replace(",", "."));
                            Double desconto = Double.parseDouble(String.valueOf(Interface_Editar_Venda.Table_Produtos.getValueAt(i, 6)).replace(",", "."));
                            total_produtos = total_produtos + subtotal;
                            total_descontos = total_descontos + desconto;
                            total_acrescimos = total_acrescimos + acrescimo;
                        }
                        Interface_Editar_Venda.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
                        // Totals are written as digits only, so 123.45 becomes "12345", into a new
                        // Class_Dinheiro_Document each time.
                        Interface_Editar_Venda.txt_total_descontos.setText(String.format("%.02f", total_descontos).replaceAll("[^0-9]", ""));
                        Interface_Editar_Venda.txt_total_venda.setDocument(new Class_Dinheiro_Document());
                        Interface_Editar_Venda.txt_total_venda.setText(String.format("%.02f", total_produtos).replaceAll("[^0-9]", ""));
                        Interface_Editar_Venda.txt_total_acrescimos.setDocument(new Class_Dinheiro_Document());
                        Interface_Editar_Venda.txt_total_acrescimos.setText(String.format("%.02f", total_acrescimos).replaceAll("[^0-9]", ""));
                    } catch (SQLException | NumberFormatException e) {
                        e.printStackTrace();
                        Class_Save_Erros.Save_Erros("VENDAS", "CLASS_EDITAR_VENDA_ADICIONA_PRODUTO_VENDA", e.getMessage());
                        IbrOptionpane.Show(null, "Adicionar_Produto error :" + e.getMessage());
                    }
                } else {
                    IbrOptionpane.Show(null, "O valor de venda do produto deve ser maior que zero (0,00)!");
                    Interface_Editar_Venda.txt_produto_valor.grabFocus();
                }
            } else {
                IbrOptionpane.Show(null, "A quantidade de venda do produto deve ser maior que zero (0,000)!");
                Interface_Editar_Venda.txt_produto_qnt.grabFocus();
            }
        } else {
            IbrOptionpane.Show(null, "Selecione um produto para prosseguir com a venda!");
            Interface_Editar_Venda.txt_produto_descricao.grabFocus();
        }
        return info;
    }

}
