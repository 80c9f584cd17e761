/*
 * Customer search for the sales screen, built on the shared search base. Each result becomes a row
 * of ID, name, documents and a composed address. The chosen row is copied into the sale's customer
 * fields, and then the overdue-debt and credit checks run for that ID.
 */
package vendas;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Busca de clientes da tela de vendas (F1), pelo SQL de Class_Filtro_Clientes. O cliente escolhido
 * vai para os campos de cliente da venda, e então se avisam as dívidas vencidas e os créditos.
 */
@SuppressWarnings("serial")
public class Interface_Busca_Clientes extends Interface_Busca_Vendas {

    // Filtro mostrado e pesquisado ao abrir a janela
    protected static String FILTRO = null;

    public Interface_Busca_Clientes() {
        super("Localizar Cliente", FILTRO, "ID", "Nome", "CPF/CNPJ", "RG/IE", "Endereço");
        // Cleared once read, so the next window opens empty unless a caller sets it again.
        FILTRO = null;
        tabela_info.getColumnModel().getColumn(0).setPreferredWidth(50);
        tabela_info.getColumnModel().getColumn(1).setPreferredWidth(250);
    }

    @Override
    protected String Filtro(String texto) {
        return Class_Filtro_Clientes.Filtro_Clientes(texto);
    }

    // Campos vazios no cadastro ficam vazios na tela e na venda
    @Override
    protected Object[] Linha(ResultSet rs) throws SQLException {
        // Address example: street "Rua A", number "10" and district "Centro" give "Rua A, nº 10 -
        // Centro"; a blank number or district drops its part.
        String numero = Texto(rs, "CLIENTE_NUMERO"), bairro = Texto(rs, "CLIENTE_BAIRRO");
        return new Object[]{Texto(rs, "CLIENTE_ID"), Texto(rs, "CLIENTE_NOME"), Texto(rs, "CLIENTE_DOCUMENTO"), Texto(rs, "CLIENTE_RG_IE"),
            Texto(rs, "CLIENTE_LOGRADOURO") + (numero.isEmpty() ? "" : ", nº " + numero) + (bairro.isEmpty() ? "" : " - " + bairro)};
    }

    private static String Texto(ResultSet rs, String coluna) throws SQLException {
        // Null becomes an empty string and other values are trimmed, so the emptiness tests above
        // work.
        return rs.getString(coluna) == null ? "" : rs.getString(coluna).trim();
    }

    @Override
    protected void Setar_Inf(int linha) {
        Interface_Vendas.txt_cliente_id.setText(String.valueOf(tabela_info.getValueAt(linha, 0)));
        Interface_Vendas.txt_cliente_nome.setText(String.valueOf(tabela_info.getValueAt(linha, 1)));
        Interface_Vendas.txt_cliente_cpf.setText(String.valueOf(tabela_info.getValueAt(linha, 2)));
        Interface_Vendas.txt_cliente_ie.setText(String.valueOf(tabela_info.getValueAt(linha, 3)));
        Interface_Vendas.txt_cliente_endereco.setText(String.valueOf(tabela_info.getValueAt(linha, 4)));
        // The ID just written is parsed back to an integer for both checks, debts first and then
        // credits.
        Class_Verifica_Pendencias_Cliente.Dividas_Vencidas(Integer.valueOf(Interface_Vendas.txt_cliente_id.getText()));
        Class_Verifica_Credito_Cliente.Creditos(Integer.valueOf(Interface_Vendas.txt_cliente_id.getText()));
    }
}
