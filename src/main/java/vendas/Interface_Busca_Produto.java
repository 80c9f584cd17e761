package vendas;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Busca de produtos da tela de vendas (F2), pelo SQL de Class_Filtro_Produto. O produto escolhido
 * segue por Class_Busca_Direta_Produto.Buscar_Produto, com as regras de um código digitado.
 */
@SuppressWarnings("serial")
public class Interface_Busca_Produto extends Interface_Busca_Vendas {

    // Filtro mostrado e pesquisado ao abrir a janela
    protected static String FILTRO = null;

    public Interface_Busca_Produto() {
        super("Localizar Produto", FILTRO, "ID", "Código", "Descrição", "Marca", "Aplicação", "Estoque", "Valor");
        FILTRO = null;
        tabela_info.getColumnModel().getColumn(0).setPreferredWidth(50);
        tabela_info.getColumnModel().getColumn(2).setPreferredWidth(300);
    }

    /** Abre a busca com este texto como filtro. */
    protected static void Procurar(String filtro) {
        FILTRO = filtro;
        new Interface_Busca_Produto().Abrir();
    }

    @Override
    protected String Filtro(String texto) {
        return Class_Filtro_Produto.Filtro_Produtos(texto);
    }

    @Override
    protected Object[] Linha(ResultSet rs) throws SQLException {
        return new Object[]{rs.getString("PRODUTO_ID"), rs.getString("PRODUTO_CODIGO"), rs.getString("PRODUTO_DESCRICAO"), rs.getString("PRODUTO_MARCA"),
            rs.getString("PRODUTO_APLICACAO"), rs.getString("PRODUTO_ESTOQUE"), String.format("%.02f", rs.getDouble("PRODUTO_VAL_VENDA"))};
    }

    @Override
    protected void Setar_Inf(int linha) {
        Interface_Vendas.txt_produto_busca.setText(String.valueOf(tabela_info.getValueAt(linha, 0)));
        Class_Busca_Direta_Produto.Buscar_Produto();
    }
}
