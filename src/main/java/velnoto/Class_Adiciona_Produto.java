/*
 * Handles the Enter key on the product entry fields of the stock write-off screen and appends the
 * chosen product as a row of its item table. Adicinar_Produto_Tabela looks at which field was
 * confirmed and at the ALTERA_QUANTIDADE, ALTERA_VALOR_VENDA and INFORMA_DADOS_ADC_PRODUTO_VENDA
 * flags, and either moves focus to the next field or calls Adicionar_Produto. Adicionar_Produto
 * checks the inputs and reads the product from PRODUTOS. It applies the per-unit discount held in
 * the static fields, adds a row, and clears the inputs. It then recomputes the sale and discount
 * totals from table columns 5 and 6. The static fields are shared across calls and are reset only
 * after a row is added.
 */
package velnoto;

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

public class Class_Adiciona_Produto {

    /**
     * Item number written to column 0 of each new row; post-incremented, so the first row gets 1,
     * and it is never reset here.
     */
    protected static Integer NUMERO_ITEM = 1;
    /**
     * Per-unit discount in currency. It applies only when DESCONTO_UNI_PORCENTAGEM is zero; if
     * both are positive, neither is used.
     */
    protected static Double DESCONTO_UNI_REAIS = 0.0;
    /**
     * Per-unit discount as a percentage of the unit price. It applies only when DESCONTO_UNI_REAIS
     * is zero.
     */
    protected static Double DESCONTO_UNI_PORCENTAGEM = 0.0;
    /**
     * Only ever cleared to null here, after a row has been added.
     */
    protected static Integer PRODUTO_LOTE = null;

    /**
     * comp is the field where the user confirmed, and it must not be null. If it matches no
     * branch, or the flags hold values other than "S" or "N", nothing happens. For example, with
     * both flags "S" the flow is search, then quantity, then price, then the extra-info field or
     * the add.
     */
    public static void Adicinar_Produto_Tabela(Component comp) {

        // With neither quantity nor price editable, the search field goes straight to the
        // extra-info field or to the add.
        if (comp.equals(Interface_Baixas_Estoque.txt_produto_busca) && Class_Variaveis_Vendas.ALTERA_QUANTIDADE.equals("N") && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("N")) {

            if (Class_Variaveis_Vendas.INFORMA_DADOS_ADC_PRODUTO_VENDA.equals("S")) {
                Interface_Baixas_Estoque.txt_produto_inf_add.grabFocus();
            } else {
                Adicionar_Produto();
            }

        } else if (comp.equals(Interface_Baixas_Estoque.txt_produto_busca) && Class_Variaveis_Vendas.ALTERA_QUANTIDADE.equals("S") && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("N")) {
            Interface_Baixas_Estoque.txt_produto_quantidade.grabFocus();
        } else if (comp.equals(Interface_Baixas_Estoque.txt_produto_busca) && Class_Variaveis_Vendas.ALTERA_QUANTIDADE.equals("N") && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("S")) {
            Interface_Baixas_Estoque.txt_produto_valor_venda.grabFocus();
        } else if (comp.equals(Interface_Baixas_Estoque.txt_produto_busca) && Class_Variaveis_Vendas.ALTERA_QUANTIDADE.equals("S") && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("S")) {
            Interface_Baixas_Estoque.txt_produto_quantidade.grabFocus();
        } else if (comp.equals(Interface_Baixas_Estoque.txt_produto_quantidade) && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("N")) {

            if (Class_Variaveis_Vendas.INFORMA_DADOS_ADC_PRODUTO_VENDA.equals("S")) {
                Interface_Baixas_Estoque.txt_produto_inf_add.grabFocus();
            } else {
                Adicionar_Produto();
            }

        } else if (comp.equals(Interface_Baixas_Estoque.txt_produto_quantidade) && Class_Variaveis_Vendas.ALTERA_VALOR_VENDA.equals("S")) {
            Interface_Baixas_Estoque.txt_produto_valor_venda.grabFocus();
        } else if (comp.equals(Interface_Baixas_Estoque.txt_produto_valor_venda)) {

            if (Class_Variaveis_Vendas.INFORMA_DADOS_ADC_PRODUTO_VENDA.equals("S")) {
                Interface_Baixas_Estoque.txt_produto_inf_add.grabFocus();
            } else {
                Adicionar_Produto();
            }

        } else if (comp.equals(Interface_Baixas_Estoque.txt_produto_inf_add)) {
            Adicionar_Produto();
        }

    }

    /**
     * Returns true only when a row was appended. Validation messages, a rejected discount, a
     * product id not found and a caught error all return false.
     */
    public static boolean Adicionar_Produto() {

        boolean info = false;

        // Checks run in order: product id, then quantity, then price. Each failure shows a message
        // and focuses the field at fault.
        if (!Interface_Baixas_Estoque.txt_produto_id.getText().trim().isEmpty()) {

            // Fields use "." for thousands and "," for decimals, so "1.234,50" becomes "1234.50".
            // This parse sits outside the try below, so a NumberFormatException here reaches the
            // caller.
            if (Double.parseDouble(Interface_Baixas_Estoque.txt_produto_quantidade.getText().replace(".", "").replace(",", ".")) > 0) {

                if (Double.parseDouble(Interface_Baixas_Estoque.txt_produto_valor_venda.getText().replace(".", "").replace(",", ".")) > 0) {

                    try {

                        Double perc_desconto = 0.00;
                        Double perc_acrescimo = 0.00;

                        // The connection, statement and result set are closed by
                        // try-with-resources before the totals are recomputed.
                        try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_ID, PRODUTO_BARRAS, PRODUTO_DESCRICAO, PRODUTO_VAL_VENDA from PRODUTOS where PRODUTO_ID=?")) {
                            Pstmt.setInt(1, Integer.parseInt(Interface_Baixas_Estoque.txt_produto_id.getText().trim()));
                            try (ResultSet rs = Pstmt.executeQuery()) {
                            // If no product has this id, no row is added and no message is shown,
                            // but the totals below are still recomputed.
                            if (rs.next()) {

                                Double quantidade = Double.parseDouble(Interface_Baixas_Estoque.txt_produto_quantidade.getText().replace(".", "").replace(",", "."));
                                Double valor_venda = Double.parseDouble(Interface_Baixas_Estoque.txt_produto_valor_venda.getText().replace(".", "").replace(",", "."));

                                if (perc_acrescimo > 0) {
                                    valor_venda = (valor_venda + ((valor_venda * perc_acrescimo) / 100));
                                }

                                if (perc_desconto > 0) {
                                    valor_venda = (valor_venda - ((valor_venda * perc_desconto) / 100));
                                }

                                // Example: a 10.00 price with a 5 percent discount gives 0.50; a
                                // 2.00 currency discount with a zero percentage gives 2.00.
                                Double DESCONTO_UNITARIO = 0.00;

                                if (Class_Adiciona_Produto.DESCONTO_UNI_REAIS > 0.00 && Class_Adiciona_Produto.DESCONTO_UNI_PORCENTAGEM == 0.00) {
                                    DESCONTO_UNITARIO = Class_Adiciona_Produto.DESCONTO_UNI_REAIS;
                                } else if (Class_Adiciona_Produto.DESCONTO_UNI_REAIS == 0.00 && Class_Adiciona_Produto.DESCONTO_UNI_PORCENTAGEM > 0.00) {
                                    DESCONTO_UNITARIO = (valor_venda * Class_Adiciona_Produto.DESCONTO_UNI_PORCENTAGEM) / 100;
                                }

                                // The limit is checked for every item, the first one too. For
                                // example, 5.00 off 50.00 is 10%, which is compared with
                                // CON_ACES_VENDAS_MAX_DESCONTO. On rejection, the inputs and the
                                // static discounts are left as they were.
                                if ((DESCONTO_UNITARIO / valor_venda) * 100 > Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO) {

                                    IbrOptionpane.Show(null, "O limite máximo de desconto é de " + String.format("%.02f", Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO) + " %.");

                                } else {

                                    // From here valor_venda is the unit price after the item
                                    // discount.
                                    valor_venda = (valor_venda - DESCONTO_UNITARIO);

                                    Double desconto = 0.00;
                                    // The final unit price is compared with the catalog price.
                                    // Only a lower price counts as a discount: typed 9.00 against
                                    // 10.00 gives 1.00 per unit, and a higher price gives 0.
                                    Double ajustes = (valor_venda - rs.getDouble("PRODUTO_VAL_VENDA"));
                                    if (ajustes < 0.00) {
                                        desconto = ajustes * -1;
                                    }

                                    String inf_add = Interface_Baixas_Estoque.txt_produto_inf_add.getText().trim();

                                    DefaultTableModel table = (DefaultTableModel) Interface_Baixas_Estoque.Table.getModel();

                                    // Columns: 0 item number, 1 id, 2 description, 3 unit price, 4
                                    // quantity with CASAS_DECIMAIS_QNT decimals, 5 subtotal, 6
                                    // total discount, 7 extra info. For example, 9.00 with
                                    // quantity 2 and a 10.00 catalog price gives subtotal 18.00
                                    // and discount 2.00. The numbers are stored as formatted text
                                    // and parsed back later.
                                    table.addRow(new Object[]{NUMERO_ITEM++, rs.getString("PRODUTO_ID"), rs.getString("PRODUTO_DESCRICAO"), String.format("%.02f", valor_venda), String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", quantidade), String.format("%.02f", (valor_venda * quantidade)), String.format("%.02f", (desconto * quantidade)), inf_add});

                                    // Selects column 0 of the new last row, and changeSelection
                                    // scrolls the table to it.
                                    int qntLine = Interface_Baixas_Estoque.Table.getRowCount() - 1;
                                    if (qntLine >= 0) {
                                        Interface_Baixas_Estoque.Table.setColumnSelectionInterval(0, 0);
                                        Interface_Baixas_Estoque.Table.setRowSelectionInterval(qntLine, qntLine);
                                        Interface_Baixas_Estoque.Table.changeSelection(Interface_Baixas_Estoque.Table.getRowCount() - 1, 0, false, false);
                                    }

                                    Interface_Baixas_Estoque.txt_produto_id.setText("");
                                    Interface_Baixas_Estoque.txt_produto_busca.setText("");
                                    // Fresh documents replace the field contents before the text
                                    // is set. Non-digits are stripped, so with 3 quantity decimals
                                    // the field receives "1000".
                                    Interface_Baixas_Estoque.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
                                    Interface_Baixas_Estoque.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", 1.00).replaceAll("[^0-9]", ""));
                                    Interface_Baixas_Estoque.txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
                                    Interface_Baixas_Estoque.txt_produto_valor_venda.setText("0");
                                    Interface_Baixas_Estoque.txt_produto_inf_add.setText("");
                                    Interface_Baixas_Estoque.txt_produto_busca.grabFocus();
                                    // The discounts and the lot are cleared only after a
                                    // successful add, so each applies to one item.
                                    Class_Adiciona_Produto.DESCONTO_UNI_REAIS = 0.00;
                                    Class_Adiciona_Produto.DESCONTO_UNI_PORCENTAGEM = 0.00;
                                    Class_Adiciona_Produto.PRODUTO_LOTE = null;
                                    info = true;

                                }

                            }
                            }
                        }

                        // Totals are rebuilt from every row, not just the new one, whenever the
                        // lookup ended without an exception. For example, rows of 18,00 and 5,50
                        // give 23.50.
                        Double total_venda = 0.00;
                        Double total_desconto = 0.00;
                        for (int i = 0; i < Interface_Baixas_Estoque.Table.getRowCount(); i++) {
                            Double subtotal = Double.parseDouble(String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 5)).replace(",", "."));
                            Double desconto = Double.parseDouble(String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 6)).replace(",", "."));
                            total_venda += subtotal;
                            total_desconto += desconto;
                        }

                        Interface_Baixas_Estoque.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
                        // Only digits are written, so a total of 23.50 is set as "2350".
                        Interface_Baixas_Estoque.txt_total_descontos.setText(String.format("%.02f", total_desconto).replaceAll("[^0-9]", ""));
                        Interface_Baixas_Estoque.txt_total_venda.setDocument(new Class_Dinheiro_Document());
                        Interface_Baixas_Estoque.txt_total_venda.setText(String.format("%.02f", total_venda).replaceAll("[^0-9]", ""));

                    } catch (SQLException | NumberFormatException e) {
                        // SQL and number errors from the lookup and the totals are logged under
                        // VENDAS and CLASS_ADICIONA_PRODUTO, and then shown to the user.
                        Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ADICIONA_PRODUTO", e.getMessage());
                        IbrOptionpane.Show(null, e.getMessage());
                    }

                } else {
                    IbrOptionpane.Show(null, "O valor de venda do produto deve ser maior que zero (0,00)!");
                    Interface_Baixas_Estoque.txt_produto_valor_venda.grabFocus();
                }

            } else {
                IbrOptionpane.Show(null, "A quantidade de venda do produto deve ser maior que zero (0,000)!");
                Interface_Baixas_Estoque.txt_produto_quantidade.grabFocus();
            }

        } else {
            IbrOptionpane.Show(null, "Selecione um produto para prosseguir com a venda!");
            Interface_Baixas_Estoque.txt_produto_busca.grabFocus();
        }
        return info;
    }

}
