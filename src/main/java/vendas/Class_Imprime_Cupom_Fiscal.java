/*
 * Prints the current sale on the fiscal printer. Every row of the sale table is sent as an item
 * through Class_MELLETRO, and only when all items are accepted is the coupon closed with the
 * overall discounts, surcharges, payment lists, comissao and vendedor. A successful close resets
 * the sale state, calls AbreGaveta, clicks the financial-posting button and returns true. A
 * refused item or a refused close returns false.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import melletro.Class_MELLETRO;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Imprime_Cupom_Fiscal {

    /**
     * Static values passed unchanged to FechaCupom on every call; nothing in this class changes
     * them.
     */
    public static Double comissao = 0.0;
    public static Integer vendedor = 0;

    public static boolean Imprime_Cupom() {

        boolean info = false;

        try {
            boolean ok = true;

            System.out.println("4");
            Class_MELLETRO.EstadoCupom();
            System.out.println("5");

            for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {

                String id = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 1));
                String descricao = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 3));
                String aliquota = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 14));
                // Quantity and money cells may hold comma decimals, so commas become dots before
                // parsing. A non-numeric cell raises NumberFormatException, which is caught below.
                double qnt = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 4)).replace(",", "."));
                Double vlrUni = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 16)).replace(",", "."));
                Double vlrDesconto = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 6)).replace(",", "."));
                Double vlrAcrescimo = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", "."));
                String un = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 15));

                String ncm = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 12));
                String cest = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 13));
                String barras = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 2));

                System.out.println("6");

                // Each amount is rounded to two decimals through String.format, which writes the
                // locale's separator. Replacing commas makes the result parseable either way, so
                // 3.456 becomes "3,46" or "3.46" and then 3.46. The first refused item stops the
                // loop, so no later items are sent and the coupon is not closed.
                if (!Class_MELLETRO.VendeItem(id, descricao, aliquota, qnt,
                        Double.parseDouble(String.format("%.02f", vlrUni).replace(",", ".")),
                        Double.parseDouble(String.format("%.02f", vlrDesconto).replace(",", ".")),
                        Double.parseDouble(String.format("%.02f", vlrAcrescimo).replace(",", ".")), un,
                        Interface_Vendas.Table_Venda.getRowCount(),
                        Interface_Vendas.txt_cliente_cpf.getText().replaceAll("[^0-9]", ""), 
                        Interface_Vendas.txt_cliente_nome.getText().trim(),
                        Interface_Vendas.txt_cliente_endereco.getText().trim(), 
                        ncm, cest, barras)) {

                    ok = false;

                    break;

                }

            }

            System.out.println("7");

            if (ok) {

                System.out.println("8");

                // The totals fields hold formatted text. Dots are dropped as thousands separators
                // and the comma becomes the decimal point, so "1.234,50" gives 1234.5.
                if (Class_MELLETRO.FechaCupom(Double.parseDouble(Interface_Vendas.txt_total_descontos.getText().replace(".", "").replace(",", ".")),
                        Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".", "").replace(",", ".")), Class_Armazena_Formas_Pagamento.getListaFormaPagamentoDescricao(),
                        Class_Armazena_Formas_Pagamento.getListaValorPagamento(), "", "", comissao, vendedor)) {

                    System.out.println("9");
                    info = true;
                    Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
                    Class_MELLETRO.AbreGaveta();
                    Class_Variaveis_Vendas.btn_lancar_financeiro.doClick();

                    System.out.println("10");

                    return info;

                }

            }

            return info;


        } catch (NumberFormatException e) {
            e.printStackTrace();

            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_IMPRIME_CUPOM_FISCAL", e.getMessage());

            IbrOptionpane.Show(null, "Imprime_Cupom error :" + e.getMessage());

            return info;

        }

    }

}
