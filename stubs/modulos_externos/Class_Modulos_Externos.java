// Stand-in for the other modules of the larger system that the sales code reaches through the
// JButton hooks of variaveis.Class_Variaveis_Vendas: finance, chart of accounts, quotations and
// orders (pizzeria, electronic, mobile), NF-e / NF-e return / NF-e of a write-off / NFC-e issue,
// and customer and product registration. None of them exists here: each click records what it was
// asked to do, with the ids the code set beforehand, and says so on screen.
package modulos_externos;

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
        Class_Variaveis_Vendas.btn_lancar_financeiro = Botao("Lançar financeiro");
        Class_Variaveis_Vendas.btn_vendas_plano_contas = Botao("Lançar venda no plano de contas");
        Class_Variaveis_Vendas.btn_finaliza_venda_orcamento = Botao("Finalizar orçamento");
        Class_Variaveis_Vendas.btn_finaliza_venda_pedido = Botao("Finalizar pedido");
        Class_Variaveis_Vendas.btn_finaliza_venda_pedido_eletronico = Botao("Finalizar pedido eletrônico");
        Class_Variaveis_Vendas.btn_finaliza_venda_pedido_mobile = Botao("Finalizar pedido mobile");
        Class_Variaveis_Vendas.btn_nfe_venda = Botao("Emitir NF-e da venda");
        Class_Variaveis_Vendas.btn_nfce_venda = Botao("Emitir NFC-e da venda");
        Class_Variaveis_Vendas.btn_nfe_devolucao_venda = Botao("Emitir NF-e de devolução");
        Class_Variaveis_Vendas.btn_nfe_velnoto = Botao("Emitir NF-e da baixa de estoque");
        Class_Variaveis_Vendas.btn_cadastrar_cliente_vendas = Botao("Cadastrar cliente");
        Class_Variaveis_Vendas.btn_cadastrar_produto_vendas = Botao("Cadastrar produto");
    }

    private static JButton Botao(String modulo) {
        JButton botao = new JButton(modulo);
        botao.addActionListener(evt -> {
            String pedido = modulo + " venda_id=" + Class_Variaveis_Vendas.venda_id + " baixa_id=" + Class_Variaveis_Vendas.baixa_id;
            PEDIDOS.add(pedido);
            IbrOptionpane.Show(null, "Módulo externo não instalado neste PDV. Pedido registrado: " + pedido);
        });
        return botao;
    }
}
