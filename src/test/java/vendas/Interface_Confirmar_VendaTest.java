package vendas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import apoio.Apoio;
import apoio.Dialogos;

import modulos_externos.Class_Modulos_Externos;

import net.sf.jasperreports.view.JasperViewer;

import principal.Interface_Principal;

import variaveis.Class_Variaveis_NFCE_XML;
import variaveis.Class_Variaveis_Vendas;

/**
 * O caixa lança os itens, tecla F8 e, na tela de pagamento, lança os pagamentos e confirma.
 * Produtos, clientes e demais ids 95000-95099 são desta classe. Formas de pagamento dos dados de
 * referência: 1 DINHEIRO, 2 CARTAO CREDITO, 4 A PRAZO.
 */
class Interface_Confirmar_VendaTest {

    static String troco;

    @BeforeAll
    static void iniciar() throws Exception {
        Apoio.Iniciar();
        Class_Modulos_Externos.Criar_Botoes();
        SwingUtilities.invokeAndWait(() -> new Interface_Principal().setVisible(true));
        SwingUtilities.invokeAndWait(Interface_Principal::Abrir_Vendas);
    }

    @BeforeEach
    void limpar() {
        for (String sql : new String[]{"delete from VENDAS_PRODUTOS where VENDA_PRODUTO_ID between 95000 and 95099", "delete from PRODUTOS where PRODUTO_ID between 95000 and 95099",
            "delete from CONTAS_RECEBER where CONTA_REC_CLIENTE_ID between 95000 and 95099", "delete from CLIENTES where CLIENTE_ID between 95000 and 95099",
            "delete from BELTEVIK where PROG_ID_CLIENTE between 95000 and 95099", "delete from CONFIG_BELTEVIK", "delete from VENDEDORES where VENDEDOR_ID between 95000 and 95099",
            "delete from FORMAS_PAGAMENTO where FORMA_PAG_ID between 95000 and 95099", "delete from CONDICIONAL_PRODUTOS where CONDI_ID between 95000 and 95099",
            "delete from CONDICIONAL where CONDI_ID between 95000 and 95099", "delete from ORCAMENTOS where ORCAMENTO_ID between 95000 and 95099",
            "delete from PEDIDOS_PIZZARIA where PED_PIZZ_ID between 95000 and 95099", "delete from PEDIDOS_ELETRONICOS_LOG where PED_ELETRO_ID between 95000 and 95099",
            "delete from PEDIDOS_ELETRONICOS where PED_ELETRO_ID between 95000 and 95099", "delete from ALLENOR_LOG where PEDIDO_MOBILE_ID between 95000 and 95099",
            "delete from ALLENOR where PEDIDO_MOBILE_ID between 95000 and 95099", "delete from HOTEIS_CONSUMO where HOTEL_CONSUMO_ID between 95000 and 95099"}) {
            Apoio.Executar(sql);
        }
        Class_Reseta_Variaveis_Venda.Resetar_Variaveis();
        Class_Variaveis_Vendas.IMPRIME_COMPROVANTE_VENDA = "N";
        Class_Variaveis_Vendas.SOLICITA_COMPROVANTE = "S";
        Class_Variaveis_Vendas.IMPRIME_DIRETO_VENDA = "N";
        Class_Variaveis_Vendas.PADRAO_PDF = "N";
        Class_Variaveis_Vendas.INFORMAR_VENDEDOR_VENDA = "N";
        Class_Variaveis_Vendas.EMITE_NFCE = "N";
        Class_Modulos_Externos.Criar_Botoes();
        Class_Modulos_Externos.PEDIDOS.clear();
        Dialogos.Responder();
    }

    @AfterEach
    void fechar() {
        Interface_Vendas.HOSPEDAGEM_ID = null;
        Interface_Vendas.SELL_ID_PROD.clear();
        for (Window janela : Window.getWindows()) {
            if (janela instanceof JasperViewer) {
                janela.dispose();
            }
        }
    }

    static void Produto(int id, double valor, double estoque) {
        Interface_VendasTest.Produto(id, "C" + id, null, "PRODUTO " + id, valor, 2);
        Apoio.Executar("update PRODUTOS set PRODUTO_ESTOQUE = ? where PRODUTO_ID = ?", estoque, id);
    }

    static void Cliente(int id, String nome, double limite) {
        Apoio.Executar("insert into CLIENTES (CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_LIMITE_CRED, CLIENTE_VALOR_LIMITE) values (?, ?, '12345678909', 'S', ?)", id, nome, limite);
    }

    // O cliente escolhido na tela de vendas
    static void Escolher_Cliente(int id, String nome) {
        Interface_Vendas.txt_cliente_id.setText(String.valueOf(id));
        Interface_Vendas.txt_cliente_nome.setText(nome);
    }

    /** Na tela de pagamento: lança cada par (forma, valor em dígitos) com a bandeira dada. */
    static Consumer<JDialog> Pagamentos(String bandeira, Object... pares) {
        return dialogo -> {
            for (int i = 0; i < pares.length; i += 2) {
                for (int j = 0; j < Interface_Confirmar_Venda.txt_forma_pagamento.getItemCount(); j++) {
                    if (Interface_Confirmar_Venda.txt_forma_pagamento.getItemAt(j).startsWith(pares[i] + " - ")) {
                        Interface_Confirmar_Venda.txt_forma_pagamento.setSelectedIndex(j);
                    }
                }
                Interface_Confirmar_Venda.txt_bandeira.setSelectedItem(bandeira);
                Interface_Confirmar_Venda.txt_valor_pagamento.setText(String.valueOf(pares[i + 1]));
                Interface_Confirmar_Venda.btn_adicionar.doClick();
            }
            troco = Interface_Confirmar_Venda.label_troco.getText();
        };
    }

    static Consumer<JDialog> Pagar(Object... pares) {
        return Pagamentos("", pares).andThen(dialogo -> Interface_Confirmar_Venda.btn_confirmar.doClick());
    }

    /** F8 na tela de vendas; espera as janelas que a venda abre se fecharem. */
    static void F8() throws Exception {
        Interface_VendasTest.Tecla(Interface_Vendas.txt_produto_busca, KeyEvent.VK_F8);
        for (int i = 0; i < 50; i++) {
            SwingUtilities.invokeAndWait(() -> { });
            Thread.sleep(150);
            boolean aberta = false;
            for (Window janela : Window.getWindows()) {
                aberta |= janela instanceof JDialog && janela.isShowing() && ((JDialog) janela).isModal();
            }
            if (!aberta) {
                return;
            }
        }
    }

    static double Numero(String sql) {
        return Apoio.Numero(sql, Class_Variaveis_Vendas.venda_id);
    }

    static String Texto_Pdf(String arquivo) throws Exception {
        return new PdfTextExtractor(new PdfReader(arquivo)).getTextFromPage(1);
    }

    @Test
    void vendaEmDinheiroComTroco() throws Exception {
        Produto(95001, 17.5, 10);
        Interface_VendasTest.Buscar("95001");

        Dialogos.Responder(Pagar(1, "2000"));
        F8();

        Integer venda = Class_Variaveis_Vendas.venda_id;
        assertEquals("2,50", troco);
        assertTrue(Dialogos.mensagens.contains("INFORMAÇÃO DO SISTEMA"));
        assertEquals(17.5, Numero("select VENDA_VALOR from VENDAS where VENDA_ID = ?"));
        assertEquals("PDV-01", Apoio.Valor("select VENDA_TERMINAL from VENDAS where VENDA_ID = ?", venda));
        assertEquals(17.5, Numero("select VENDA_PROD_VAL_UNI * VENDA_PROD_QNT from VENDAS_PRODUTOS where VENDA_ID = ? and VENDA_PRODUTO_ID = 95001"));
        assertEquals(17.5, Numero("select sum(VENDA_F_PAG_VALOR) from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 1"));
        assertEquals(9.0, Apoio.Numero("select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID = 95001"));
        assertEquals(0, Interface_Vendas.Table_Venda.getRowCount());
        assertEquals("0,00", Interface_Vendas.txt_total_venda.getText());
        assertTrue(Class_Modulos_Externos.PEDIDOS.contains("Lançar financeiro venda_id=" + venda + " baixa_id=" + Class_Variaveis_Vendas.baixa_id));
    }

    @Test
    void duasFormasSoDepoisDePagarOTotal() throws Exception {
        Produto(95002, 30.0, 10);
        Interface_VendasTest.Buscar("95002");

        // 10,00 em dinheiro não paga os 30,00: a tela recusa e segue aberta; com 20,00 no cartão, grava
        Dialogos.Responder(Pagamentos("", 1, "1000").andThen(d -> Interface_Confirmar_Venda.btn_confirmar.doClick()).andThen(Pagamentos("VISA", 2, "2000"))
                .andThen(d -> Interface_Confirmar_Venda.btn_confirmar.doClick()));
        F8();

        assertTrue(Dialogos.mensagens.contains("O valor pago é menor que o total da venda!"));
        assertEquals(10.0, Numero("select VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 1"));
        assertEquals(20.0, Numero("select VENDA_F_PAG_VALOR from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 2 and VENDA_F_PAG_CARD_FLAG = 'VISA'"));
        assertEquals("", Apoio.Valor("select VENDA_F_PAG_CARD_FLAG from VENDAS_FORMAS_PAG where VENDA_ID = ? and VENDA_FORMA_PAG = 1", Class_Variaveis_Vendas.venda_id));
        assertEquals(0, Class_Armazena_Formas_Pagamento.getListaCard_Flag().size());
    }
}
