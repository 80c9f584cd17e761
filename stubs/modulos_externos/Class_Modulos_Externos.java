// Stand-in for the other modules of the larger system that the sales code reaches through the
// JButton hooks of variaveis.Class_Variaveis_Vendas: finance, chart of accounts, quotations and
// orders (pizzeria, electronic, mobile), NF-e / NF-e return / NF-e of a write-off / NFC-e issue,
// and customer and product registration. None of them exists here: each click records what it was
// asked to do, with the ids the code set beforehand. Two do, in their plainest form, the work that
// this code reads back: finance makes the receivables (CONTAS_RECEBER) of a credit sale, and the
// NFC-e issue gives the sale its NFC-e number. The others say on screen that they were asked.
package modulos_externos;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Modulos_Externos {

    /** Pedidos feitos aos módulos externos, na ordem: "<módulo> venda_id=<id> baixa_id=<id>". */
    public static final List<String> PEDIDOS = Collections.synchronizedList(new ArrayList<>());

    /** Dá um botão a cada gancho de Class_Variaveis_Vendas que o código clica. */
    public static void Criar_Botoes() {
        Class_Variaveis_Vendas.btn_lancar_financeiro = Botao("Lançar financeiro", Class_Modulos_Externos::Lancar_Financeiro);
        Class_Variaveis_Vendas.btn_vendas_plano_contas = Botao("Lançar venda no plano de contas", null);
        Class_Variaveis_Vendas.btn_finaliza_venda_orcamento = Botao("Finalizar orçamento", null);
        Class_Variaveis_Vendas.btn_finaliza_venda_pedido = Botao("Finalizar pedido", null);
        Class_Variaveis_Vendas.btn_finaliza_venda_pedido_eletronico = Botao("Finalizar pedido eletrônico", null);
        Class_Variaveis_Vendas.btn_finaliza_venda_pedido_mobile = Botao("Finalizar pedido mobile", null);
        Class_Variaveis_Vendas.btn_nfe_venda = Botao("Emitir NF-e da venda", null);
        Class_Variaveis_Vendas.btn_nfce_venda = Botao("Emitir NFC-e da venda", Class_Modulos_Externos::Emitir_NFCe);
        Class_Variaveis_Vendas.btn_nfe_devolucao_venda = Botao("Emitir NF-e de devolução", null);
        Class_Variaveis_Vendas.btn_nfe_velnoto = Botao("Emitir NF-e da baixa de estoque", null);
        Class_Variaveis_Vendas.btn_cadastrar_cliente_vendas = Botao("Cadastrar cliente", null);
        Class_Variaveis_Vendas.btn_cadastrar_produto_vendas = Botao("Cadastrar produto", null);
    }

    /** O botão registra o pedido e faz o trabalho dado; sem trabalho, avisa que foi pedido. */
    private static JButton Botao(String modulo, Runnable trabalho) {
        JButton botao = new JButton(modulo);
        botao.addActionListener(evt -> {
            String pedido = modulo + " venda_id=" + Class_Variaveis_Vendas.venda_id + " baixa_id=" + Class_Variaveis_Vendas.baixa_id;
            PEDIDOS.add(pedido);
            if (trabalho != null) {
                trabalho.run();
            } else {
                IbrOptionpane.Show(null, "Módulo externo não instalado neste PDV. Pedido registrado: " + pedido);
            }
        });
        return botao;
    }

    /** Financeiro: uma conta a receber por pagamento A PRAZO da venda, com vencimento 30 dias depois dela. */
    private static void Lancar_Financeiro() {
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("insert into CONTAS_RECEBER (CONTA_REC_VENDA_ID, CONTA_REC_CLIENTE_ID, CONTA_REC_VALOR, CONTA_REC_VENC) "
                        + "select V.VENDA_ID, V.VENDA_CLIENTE_ID, P.VENDA_F_PAG_VALOR, dateadd(30 day to cast(V.VENDA_DATA as date)) from VENDAS V "
                        + "inner join VENDAS_FORMAS_PAG P on P.VENDA_ID = V.VENDA_ID inner join FORMAS_PAGAMENTO F on F.FORMA_PAG_ID = P.VENDA_FORMA_PAG "
                        + "where V.VENDA_ID = ? and F.FORMA_PAG_DESC containing 'PRAZO'")) {
            Pstmt.setInt(1, Class_Variaveis_Vendas.venda_id);
            Pstmt.executeUpdate();
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MODULOS_EXTERNOS", e.getMessage());
            IbrOptionpane.Show(null, "Lancar_Financeiro error : " + e.getMessage());
        }
    }

    /** NFC-e: dá à venda o número seguinte ao maior já dado (VENDA_NFCE_NUMERO) e o mostra. */
    private static void Emitir_NFCe() {
        try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
            String numero;
            try (PreparedStatement Pstmt = conn.prepareStatement("select coalesce(max(cast(VENDA_NFCE_NUMERO as integer)), 0) + 1 from VENDAS where VENDA_NFCE_NUMERO similar to '[0-9]+'");
                    ResultSet rs = Pstmt.executeQuery()) {
                rs.next();
                numero = rs.getString(1);
            }
            try (PreparedStatement Pstmt = conn.prepareStatement("update VENDAS set VENDA_NFCE_NUMERO = ? where VENDA_ID = ?")) {
                Pstmt.setString(1, numero);
                Pstmt.setInt(2, Class_Variaveis_Vendas.venda_id);
                Pstmt.executeUpdate();
            }
            IbrOptionpane.Show(null, "NFC-e nº " + numero + " emitida para a venda nº " + Class_Variaveis_Vendas.venda_id + ".");
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MODULOS_EXTERNOS", e.getMessage());
            IbrOptionpane.Show(null, "Emitir_NFCe error : " + e.getMessage());
        }
    }
}
