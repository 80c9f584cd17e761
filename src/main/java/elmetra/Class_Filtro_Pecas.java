/*
 * Fills the parts search table from the fields of the Interface_Busca_Produto_CDV screen.
 * Filtro_Pecas reads each text field and combo box, adds a condition for each one that is not
 * blank, and runs the joined PRODUTOS and SUCATAS query. It then replaces the table rows with the
 * results, reformatting the plate, stock and price for display. The description field is delegated
 * to Class_Filtro_Generico_Pecas, which may query the database several times before the main query
 * runs.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Plugins;

public class Class_Filtro_Pecas {


    /**
     * Must run with the screen's static components already created, since it reads them directly.
     * All conditions are combined with AND, so every filled field narrows the result.
     */
    protected static void Filtro_Pecas(){


        try {

            //Variáveis para filtro no banco de dados
            String sql= "select PRODUTO_ID, PRODUTO_DESCRICAO, PRODUTO_SUCATA_PAI, SUCATA_PLACA, SUCATA_MODELO, SUCATA_ANO, PRODUTO_ESTOQUE, PRODUTO_VAL_VENDA from PRODUTOS inner join SUCATAS on PRODUTOS.PRODUTO_SUCATA_ID = SUCATAS.SUCATA_ID";
            // Starts empty. The first filled field adds " where " and each later one adds " and ",
            // which is why every block checks whether where is still blank.
            String where = "";

            // cada campo preenchido é acrescentado ao filtro
            if (!Interface_Busca_Produto_CDV.txt_descricao.getText().trim().isEmpty()){
                // The description is upper-cased before being passed on, which affects the exact
                // barcode and code matches made by the generic filter.
                if (where.trim().isEmpty()){
                    where = " where " + Class_Filtro_Generico_Pecas.Filtro_Pecas(Interface_Busca_Produto_CDV.txt_descricao.getText().toUpperCase());
                } else {
                    where = where + " and " + Class_Filtro_Generico_Pecas.Filtro_Pecas(Interface_Busca_Produto_CDV.txt_descricao.getText().toUpperCase());
                }
            }

            // Trimmed before comparison, so leading or trailing spaces typed in the field do not
            // prevent a match.
            if (!Interface_Busca_Produto_CDV.txt_certidao_baixa.getText().trim().isEmpty()){
                if (where.trim().isEmpty()){
                    where = " where SUCATAS.SUCATA_SUCATA_CERTIDAO_BAIXA = '" + Interface_Busca_Produto_CDV.txt_certidao_baixa.getText().trim().replace("'", "''") + "'";
                } else {
                    where = where + " and SUCATAS.SUCATA_SUCATA_CERTIDAO_BAIXA = '" + Interface_Busca_Produto_CDV.txt_certidao_baixa.getText().trim().replace("'", "''") + "'";
                }
            }

            // Dashes are removed because plates are compared in their stored form; for example,
            // ABC-1234 is searched as ABC1234. The display code below puts the dash back.
            if (!Interface_Busca_Produto_CDV.txt_placa.getText().trim().isEmpty()){
                if (where.trim().isEmpty()){
                    where = " where SUCATAS.SUCATA_PLACA = '" + Interface_Busca_Produto_CDV.txt_placa.getText().replace("-", "").replace("'", "''") + "'";
                } else {
                    where = where + " and SUCATAS.SUCATA_PLACA = '" + Interface_Busca_Produto_CDV.txt_placa.getText().replace("-", "").replace("'", "''") + "'";
                }
            }

            if (!Interface_Busca_Produto_CDV.txt_chassi.getText().trim().isEmpty()){
                if (where.trim().isEmpty()){
                    where = " where SUCATAS.SUCATA_CHASSI = '" + Interface_Busca_Produto_CDV.txt_chassi.getText().trim().replace("'", "''") + "'";
                } else {
                    where = where + " and SUCATAS.SUCATA_CHASSI = '" + Interface_Busca_Produto_CDV.txt_chassi.getText().trim().replace("'", "''") + "'";
                }
            }

            // The brand and model combo values are upper-cased before comparison, while the
            // category below is compared exactly as selected.
            if (!(String.valueOf(Interface_Busca_Produto_CDV.txt_marca.getSelectedItem())).trim().isEmpty()){
                if (where.trim().isEmpty()){
                    where = " where SUCATAS.SUCATA_MARCA = '" + (String.valueOf(Interface_Busca_Produto_CDV.txt_marca.getSelectedItem())).toUpperCase().replace("'", "''") + "'";
                } else {
                    where = where + " and SUCATAS.SUCATA_MARCA = '" + (String.valueOf(Interface_Busca_Produto_CDV.txt_marca.getSelectedItem())).toUpperCase().replace("'", "''") + "'";
                }
            }

            if (!(String.valueOf(Interface_Busca_Produto_CDV.txt_modelo.getSelectedItem())).trim().isEmpty()){
                if (where.trim().isEmpty()){
                    where = " where SUCATAS.SUCATA_MODELO = '" + (String.valueOf(Interface_Busca_Produto_CDV.txt_modelo.getSelectedItem())).toUpperCase().replace("'", "''") + "'";
                } else {
                    where = where + " and SUCATAS.SUCATA_MODELO = '" + (String.valueOf(Interface_Busca_Produto_CDV.txt_modelo.getSelectedItem())).toUpperCase().replace("'", "''") + "'";
                }
            }

            // The year is compared as a quoted text literal and is not trimmed, unlike the
            // certificate and chassis fields.
            if (!Interface_Busca_Produto_CDV.txt_ano.getText().trim().isEmpty()){
                if (where.trim().isEmpty()){
                    where = " where SUCATAS.SUCATA_ANO = '" + Interface_Busca_Produto_CDV.txt_ano.getText().replace("'", "''") + "'";
                } else {
                    where = where + " and SUCATAS.SUCATA_ANO = '" + Interface_Busca_Produto_CDV.txt_ano.getText().replace("'", "''") + "'";
                }
            }

            if (!(String.valueOf(Interface_Busca_Produto_CDV.txt_categoria.getSelectedItem())).trim().isEmpty()){
                if (where.trim().isEmpty()){
                    where = " where PRODUTOS.PRODUTO_SUCATA_PAI = '" + (String.valueOf(Interface_Busca_Produto_CDV.txt_categoria.getSelectedItem())).replace("'", "''") + "'";
                } else {
                    where = where + " and PRODUTOS.PRODUTO_SUCATA_PAI = '" + (String.valueOf(Interface_Busca_Produto_CDV.txt_categoria.getSelectedItem())).replace("'", "''") + "'";
                }
            }


            //Limpo a tabela de informações
            DefaultTableModel table = (DefaultTableModel) Interface_Busca_Produto_CDV.Table.getModel();
            // Cleared before the query runs, so the table is left empty if the query fails or
            // returns no rows.
            table.setNumRows(0);

            //Trato as exceções ao conectar ao BD
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                 //Preparo a instrução SQL com o filtro montado
                 PreparedStatement pstmt = conn.prepareStatement(sql+where);
                 //Executo a instrução SQL
                 ResultSet rs = pstmt.executeQuery()) {

                //Laço para preencher a tabela com os produtos
                while (rs.next()) {
                    // Columns follow the select order: ID, description, category, plate, model,
                    // year, stock, price. For the plate, ABC1234 is shown as ABC-1234, and only
                    // its first seven characters are used. Stock uses CASAS_DECIMAIS_QNT decimals,
                    // so with 3, the value 12.5 becomes 12.500. The price always has two decimals.
                    // The comma replace forces a dot where the default locale writes a decimal
                    // comma.
                    table.addRow(new Object[]{
                            rs.getInt(1),
                            rs.getString(2),
                            rs.getString(3),
                            // a plate missing or shorter than seven characters is shown as stored
                            rs.getString(4) == null || rs.getString(4).length() < 7 ? rs.getString(4) : rs.getString(4).substring(0,3)+"-"+rs.getString(4).substring(3,7),
                            rs.getString(5),
                            rs.getInt(6),
                            String.format("%.0"+Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT+"f", rs.getDouble(7)).replace(",","."),
                            String.format("%.02f", rs.getDouble(8)).replace(",",".")

                    });
                }

            }

        }catch (SQLException ex){
            // A failure while building filters or querying is logged under the VENDAS module and
            // shown to the user as a part-not-found message, so connection errors and bad filters
            // look the same on screen.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_PECAS", ex.getMessage());
            IbrOptionpane.Show(null, "Peça não encontrada!");

        }

    }

}
