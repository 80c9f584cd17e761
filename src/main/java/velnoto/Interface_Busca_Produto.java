/*
 * Search window for Interface_Baixas_Estoque, built on the shared search base. It runs the product
 * SQL from Class_Filtro_Produto and shows identifiers, stock and five sale prices. It hands the
 * chosen product on by writing an identifier into that screen's search field and calling
 * Buscar_Produto. Unlike the sales product search, it takes its filter as a constructor argument
 * and gives focus back to the Interface_Baixas_Estoque field when it closes.
 */
package velnoto;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTextField;

import variaveis.Class_Variaveis_Plugins;
import vendas.Interface_Busca_Vendas;

/**
 * Busca de produtos da tela de baixas (F2), pelo SQL de Class_Filtro_Produto. O produto escolhido
 * segue pelo campo de busca da tela e Buscar_Produto.
 */
@SuppressWarnings("serial")
public class Interface_Busca_Produto extends Interface_Busca_Vendas {

    public Interface_Busca_Produto(String filtro) {
        super("Localizar Produto", filtro, "ID", "Código", "Barras", "Descrição", "Estoque", "Valor", "Valor 2", "Valor 3", "Valor 4", "Valor 5");
        // Column 3 is the description and is widened; the size set here replaces the base's 800 by
        // 450.
        tabela_info.getColumnModel().getColumn(3).setPreferredWidth(300);
        setSize(900, 450);
    }

    @Override
    protected String Filtro(String texto) {
        return Class_Filtro_Produto.Filtro_Produtos(texto);
    }

    @Override
    protected Object[] Linha(ResultSet rs) throws SQLException {
        // The ten result columns are read by position, so the SQL must return them in the table's
        // order. Stock is formatted with CASAS_DECIMAIS_QNT decimals (for example 3 gives "%.03f")
        // and the prices with two.
        Object[] linha = new Object[10];
        for (int i = 0; i < 10; i++) {
            // 1-4 ID, código, barras e descrição; 5 estoque; 6-10 os valores de venda
            linha[i] = i < 4 ? rs.getString(i + 1) : String.format(i == 4 ? "%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f" : "%.02f", rs.getDouble(i + 1));
        }
        return linha;
    }

    @Override
    protected JTextField Campo_Busca() {
        return Interface_Baixas_Estoque.txt_produto_busca;
    }

    @Override
    protected void Setar_Inf(int linha) {
        // Buscar_Produto procura barras, depois código, depois ID: leva o primeiro preenchido
        // nessa ordem, para não achar outro produto cujo código seja este ID
        String busca = "";
        // Columns 2, 1 and 0 hold barcode, code and ID. A null cell counts as blank, and if all
        // three are blank the field is set empty.
        for (int coluna = 2; coluna >= 0 && busca.isEmpty(); coluna--) {
            busca = tabela_info.getValueAt(linha, coluna) == null ? "" : String.valueOf(tabela_info.getValueAt(linha, coluna)).trim();
        }
        Interface_Baixas_Estoque.txt_produto_busca.setText(busca);
        Class_Busca_Direta_Produto.Buscar_Produto();
    }
}
