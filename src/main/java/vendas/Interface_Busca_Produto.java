/*
 * Product search for the sales screen, built on the shared search base. Callers open it through
 * Procurar, which passes the filter through the static FILTRO because the base constructor needs
 * it before any instance field exists. The chosen row's ID is looked up again in PRODUTOS and
 * turned into the best identifier the product has. That identifier then goes through the same path
 * as a typed code.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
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
        // Reset after the base constructor has read it, so a later plain construction opens with
        // an empty filter.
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
        // Buscar_Produto procura barras, depois código, depois ID: leva o primeiro preenchido do
        // produto escolhido nessa ordem, para não achar outro produto cujo código seja este ID
        String busca = String.valueOf(tabela_info.getValueAt(linha, 0));
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_CODIGO, PRODUTO_BARRAS from PRODUTOS where PRODUTO_ID = ?")) {
            Pstmt.setString(1, busca);
            try (ResultSet rs = Pstmt.executeQuery()) {
                // o código vale sobre o ID, e as barras sobre os dois
                while (rs.next()) {
                    // Each non-blank value overwrites busca, code first and then barcode, so the
                    // barcode wins, then the code, and the ID is kept only when both are blank.
                    // For example, ID "15" with code "A20" and no barcode gives "A20".
                    for (String valor : new String[]{rs.getString(1), rs.getString(2)}) {
                        busca = valor == null || valor.trim().isEmpty() ? busca : valor.trim();
                    }
                }
            }
        } catch (SQLException e) {
            // On a database error busca stays the ID.
            Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_BUSCA_PRODUTO", e.getMessage());
        }
        Interface_Vendas.txt_produto_busca.setText(busca);
        Class_Busca_Direta_Produto.Buscar_Produto();
    }
}
