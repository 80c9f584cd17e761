/*
 * Saves the items in the write-off table as one BAIXAS header row plus one BAIXAS_PRODUTOS row per
 * table row, and lowers stock for each item. VelnoTo opens the shared connection and inserts the
 * header with totals taken from the screen fields. It reads back the new BAIXA_ID and passes it to
 * Salvar_Produtos. Salvar_Produtos first spreads any gap between the discount total field and the
 * sum of the row discounts across the rows. It then inserts each row through the same connection.
 * After a commit, VelnoTo can hand the id to the NFe button and resets the sale state.
 */
package velnoto;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_VelnoTo {

    /**
     * Shared with Salvar_Produtos, which uses it without opening it. VelnoTo must set it
     * first.
     */
    public static Connection conn;

    /**
     * nfe chooses whether the NFe button is triggered after a successful commit. Returns true only
     * once the commit has run.
     */
    public static boolean VelnoTo(boolean nfe) {

        boolean info = false;
        Integer ID = 0;

        try {

            conn = Class_Conexao_Vendas.GetConnection();
            // Header, items and stock are one transaction, committed only when every item was saved.
            conn.setAutoCommit(false);

            try (PreparedStatement Pstmt = conn.prepareStatement("insert into BAIXAS(BAIXA_USER_ID,BAIXA_VALOR,BAIXA_DESCONTO,BAIXA_TERMINAL) values(?,?,?,?) returning BAIXA_ID")) {
                Pstmt.setInt(1, Class_Variaveis_Vendas.USER_ID);
                // Totals come from the screen fields, with "." as thousands and "," as decimals,
                // for example "1.234,50" gives 1234.50.
                Pstmt.setDouble(2, Double.parseDouble(Interface_Baixas_Estoque.txt_total_venda.getText().replace(".", "").replace(",", ".")));
                Pstmt.setDouble(3, Double.parseDouble(Interface_Baixas_Estoque.txt_total_descontos.getText().replace(".", "").replace(",", ".")));
                Pstmt.setString(4, Class_Variaveis_Vendas.SYSTEM_ID);

                ResultSet rs = Pstmt.executeQuery();
                // If the insert returns no id, info stays false and the transaction is rolled back
                // below.
                if (rs.next()) {
                    ID = rs.getInt(1);
                    if (Salvar_Produtos(ID)) {
                        conn.commit();
                        info = true;
                    }
                    // The new id is stored in baixa_id before the button click, and only after the
                    // commit.
                    if (info && nfe) {
                        Class_Variaveis_Vendas.baixa_id = ID;
                        Class_Variaveis_Vendas.btn_nfe_velnoto.doClick();
                    }
                }

            }

            // A failed save is rolled back and its items stay on the screen. After an exception,
            // neither the reset nor the close happens.
            if (info) {
                Class_Reseta_Variaveis.Resetar_Variaveis();
            } else {
                conn.rollback();
            }
            conn.close();

        } catch (SQLException | NumberFormatException e) {
            // The error is printed, logged under VENDAS and CLASS_VELNOTO, and shown to the user.
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_VELNOTO", e.getMessage());
            IbrOptionpane.Show(null, "VelnoTo error :" + e.getMessage());

        }

        return info;
    }

    /**
     * Returns false on an SQL or number error. Rows inserted before the error are rolled back by
     * VelnoTo.
     */
    private static boolean Salvar_Produtos(Integer baixa_id) {

        // Starts true and becomes false only in the catch.
        boolean info = true;

        try {

            // Redistribution runs only when the discount total field is above zero.
            if (Double.parseDouble(Interface_Baixas_Estoque.txt_total_descontos.getText().replace(".", "").replace(",", ".")) > 0) {

                Double total_descontos = 0.00;
                for (int i = 0; i < Interface_Baixas_Estoque.Table.getRowCount(); i++) {
                    total_descontos += Double.parseDouble(String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 6)).replace(",", "."));
                }

                // Example: a 10.00 field against row discounts summing to 6.00 leaves 4.00 to
                // spread. Only the size of the gap is kept, so it is always applied as extra
                // discount.
                if (total_descontos != Double.parseDouble(Interface_Baixas_Estoque.txt_total_descontos.getText().replace(".", "").replace(",", "."))) {

                    Double sobra_desconto = Double.parseDouble(Interface_Baixas_Estoque.txt_total_descontos.getText().replace(".", "").replace(",", ".")) - total_descontos;

                    if (sobra_desconto < 0) {
                        sobra_desconto = sobra_desconto * -1;
                    }

                    Double SUBTOTAL;
                    Double Valor_Desconto;

                    // Rows are handled top-down, and each absorbs as much of the remainder as its
                    // subtotal allows while keeping at least 0.01. Example: remainder 4.00 and a
                    // first row with subtotal 3.00 gives subtotal 0.01, extra discount 2.99 and
                    // 1.01 carried on. A next row of 10.00 with quantity 1 then becomes 8.99.
                    for (int i = 0; i < Interface_Baixas_Estoque.Table.getRowCount(); i++) {

                        if (sobra_desconto > 0) {
                            Double quantidade = Double.parseDouble(String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 4)).replace(",", "."));
                            Double sub_total = Double.parseDouble(String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 5)).replace(",", "."));
                            Double desconto = Double.parseDouble(String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 6)).replace(",", "."));

                            if ((sub_total - sobra_desconto) >= 0) {
                                SUBTOTAL = sub_total - sobra_desconto;
                                Valor_Desconto = sobra_desconto;
                            } else {
                                SUBTOTAL = 0.01;
                                Valor_Desconto = sub_total - 0.01;
                            }

                            // Columns 3, 5 and 6 are rewritten with "." as the decimal mark, and
                            // the unit price is recomputed from the new subtotal.
                            Interface_Baixas_Estoque.Table.setValueAt(String.format("%.02f", (SUBTOTAL / quantidade)).replace(",", "."), i, 3);
                            Interface_Baixas_Estoque.Table.setValueAt(String.format("%.02f", SUBTOTAL).replace(",", "."), i, 5);
                            Interface_Baixas_Estoque.Table.setValueAt(String.format("%.02f", (Valor_Desconto + desconto)).replace(",", "."), i, 6);
                            sobra_desconto = sobra_desconto - Valor_Desconto;
                        }
                    }
                }
            }

            // One statement is reused for every row on the shared conn, so the item inserts belong
            // to VelnoTo's uncommitted transaction.
            try (PreparedStatement Pstmt = conn.prepareStatement("insert into BAIXAS_PRODUTOS (BAIXA_ID,BAIXA_PRODUTO_ID,BAIXA_PROD_QNT,BAIXA_PROD_VAL_UNI,BAIXA_PROD_SUB_TOTAL,BAIXA_PROD_DESCONTO,BAIXA_PROD_INF_ADD,BAIXA_PROD_MOTIVO) values(?,?,?,?,?,?,?,?)")) {

                for (int i = 0; i < Interface_Baixas_Estoque.Table.getRowCount(); i++) {

                    String produto_id = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 1));
                    String descricao = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 2)).trim().toUpperCase();
                    String valor_unitario = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 3)).replace(",", ".");
                    String quantidade = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 4)).replace(",", ".");
                    String sub_total = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 5)).replace(",", ".");
                    String desconto = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 6)).replace(",", ".");
                    String inf_add = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 7));
                    // Columns 8 to 10 are read as the text "true" or otherwise.
                    String consumo = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 8));
                    String perda = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 9));
                    String brinde = String.valueOf(Interface_Baixas_Estoque.Table.getValueAt(i, 10));

                    // The reason code is C, P or B; the first true column wins in that order, and
                    // none gives an empty code.
                    String motivo = "";
                    if (consumo.equals("true")) {
                        motivo = "C";
                    } else if (perda.equals("true")) {
                        motivo = "P";
                    } else if (brinde.equals("true")) {
                        motivo = "B";
                    }

                    // A DIVERSOS item with no extra info stores its description as the info.
                    if (descricao.equals("DIVERSOS") && inf_add.trim().isEmpty()) {
                        inf_add = descricao;
                    }

                    Pstmt.setInt(1, baixa_id);
                    Pstmt.setInt(2, Integer.parseInt(produto_id));
                    Pstmt.setDouble(3, Double.parseDouble(quantidade));
                    Pstmt.setDouble(4, Double.parseDouble(valor_unitario));
                    Pstmt.setDouble(5, Double.parseDouble(sub_total));
                    Pstmt.setDouble(6, Double.parseDouble(desconto));
                    Pstmt.setString(7, inf_add.trim());
                    Pstmt.setString(8, motivo);
                    Pstmt.execute();

                    // Stock is called with the quantity negated, so 2.000 is passed as -2.0, after
                    // each row insert.
                    Class_Estoque_Reduz.Produto_Local_Estoque(Integer.parseInt(produto_id), -Double.parseDouble(quantidade));

                }

            }

        } catch (SQLException | NumberFormatException e) {
            // Any error stops the remaining rows, and the false result makes VelnoTo skip the
            // commit.
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_VELNOTO", e.getMessage());
            IbrOptionpane.Show(null, "Salvar_Produtos" + e.getMessage());
        }

        return info;
    }

}
