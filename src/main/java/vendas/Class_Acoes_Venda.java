/*
 * Carries out the editing actions of the sales screen by reading and writing the static fields of
 * Interface_Vendas, most of them ending with focus back on the product search field. Value prompts
 * go through Pedir_Valor, which also records in OPCAO whether the user chose an amount or a
 * percentage, so callers must read OPCAO right after it. The sale-wide discount and surcharge
 * accumulate in two static fields. Every change to the items or to those fields ends in Totais,
 * which rebuilds the three total fields from the item table, the return table and those fields.
 * Abrir places internal windows on the sales desktop and is shared by the search windows.
 */
package vendas;

import acesso_restrito.Interface_Acesso_Restrito;

import analise_dados.Class_Save_Erros;

import elmetra.Interface_Busca_Produto_CDV;

import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Monetario_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

/**
 * Ações dos botões de edição da tela de vendas (as teclas de Class_Teclas_Atalho): cliente, item,
 * quantidade, desconto e acréscimo na venda toda, atalhos e balança de check-out.
 */
public class Class_Acoes_Venda {

    // Botão escolhido na última pergunta de valor (0: R$, 1: %)
    private static int OPCAO = 0;

    // Dados na venda toda (crédito do cliente e F7; F9): ficam nos totais até a venda ser gravada
    public static Double DESCONTO_VENDA = 0.0;
    public static Double ACRESCIMO_VENDA = 0.0;

    // F2: a busca de peças de sucata com MODO_CDV "S", senão a busca de produtos
    protected static void Procura_Produto() {
        if (Class_Variaveis_Vendas.MODO_CDV.equals("S")) {
            Abrir(new Interface_Busca_Produto_CDV());
        } else {
            Interface_Busca_Produto.Procurar(null);
        }
    }

    protected static void Limpar_Cliente() {
        Interface_Vendas.txt_cliente_id.setText("");
        Interface_Vendas.txt_cliente_nome.setText("");
        Interface_Vendas.txt_cliente_cpf.setText("");
        Interface_Vendas.txt_cliente_ie.setText("");
        Interface_Vendas.txt_cliente_endereco.setText("");
        Interface_Vendas.label_notificacao_cliente.setText("");
    }

    /**
     * Removing the selected row and then recomputing the totals keeps the total fields in step
     * with the table; with no selection only a message is shown.
     */
    protected static void Cancela_Item() {
        int linha = Interface_Vendas.Table_Venda.getSelectedRow();
        if (linha > -1) {
            ((DefaultTableModel) Interface_Vendas.Table_Venda.getModel()).removeRow(linha);
            Totais();
        } else {
            IbrOptionpane.Show(null, "Selecione um item para cancelar!");
        }
        Interface_Vendas.txt_produto_busca.grabFocus();
    }

    protected static void Quantidade_Produto() {
        Double quantidade = Pedir_Valor("Quantidade do próximo item:", new Class_Quantidade_Document(), "OK");
        if (quantidade != null) {
            Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
            // The quantity is formatted with CASAS_DECIMAIS_QNT decimals and only the digits are
            // kept: 2.5 with 3 decimals becomes "2,500" or "2.500" by locale, then "2500", which
            // is written into a freshly set quantity document.
            Interface_Vendas.txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", quantidade).replaceAll("[^0-9]", ""));
        }
        Interface_Vendas.txt_produto_busca.grabFocus();
    }

    protected static void Desconto_Total() {
        Double valor = Pedir_Valor("Desconto na venda:", new Class_Dinheiro_Document(), "R$", "%");
        if (valor != null) {
            Double total = Numero(Interface_Vendas.txt_total_venda);
            // OPCAO 1 is the "%" button. For example, 10 on a total of 200 is a discount of 20,
            // which is 10% of the total for the limit check below.
            Double desconto = OPCAO == 1 ? total * valor / 100 : valor;
            // O limite vale como no desconto unitário: acima dele só com a permissão de um supervisor
            boolean sucess = (desconto / total) * 100 <= Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO;
            if (!sucess) {
                // Above the limit a restricted-access window is shown. Its static permission flag
                // is read afterwards and reset to false, so the next check starts without
                // permission.
                Interface_Acesso_Restrito view = new Interface_Acesso_Restrito(null, true);
                view.setVisible(true);
                sucess = Interface_Acesso_Restrito.PERMISSION_SUCESS;
                Interface_Acesso_Restrito.PERMISSION_SUCESS = false;
            }
            if (sucess) {
                // This adds to any earlier sale-wide discount, so pressing F7 twice sums both.
                DESCONTO_VENDA += desconto;
                Totais();
            } else {
                IbrOptionpane.Show(null, "O limite máximo de desconto é de " + String.format("%.02f", Class_Variaveis_Vendas.CON_ACES_VENDAS_MAX_DESCONTO) + " %.");
            }
        }
        Interface_Vendas.txt_produto_busca.grabFocus();
    }

    protected static void Acrescimo_Total() {
        Double valor = Pedir_Valor("Acréscimo na venda:", new Class_Dinheiro_Document(), "R$", "%");
        if (valor != null) {
            // A percentage is taken of the current total, which already includes earlier discounts
            // and surcharges: 5% of 80 adds 4.
            ACRESCIMO_VENDA += OPCAO == 1 ? Numero(Interface_Vendas.txt_total_venda) * valor / 100 : valor;
            Totais();
        }
        Interface_Vendas.txt_produto_busca.grabFocus();
    }

    /** Tira da venda um crédito do cliente, como desconto. */
    protected static void Desconto_Credito(Double credito) {
        // Unlike F7, there is no limit check here.
        DESCONTO_VENDA += credito;
        Totais();
    }

    protected static void Atalhos() {
        IbrOptionpane.Show(null, "F1 - Buscar cliente    Ctrl+F1 - Cadastrar cliente    Ctrl+L - Limpar cliente\n"
                + "F2 - Buscar produto    Ctrl+F2 - Cadastrar produto    Ctrl+P - Balança check-out\n"
                + "F3 - Cancelar item    F5 - Quantidade    F6 - Desconto no item\n"
                + "F7 - Desconto na venda    F9 - Acréscimo na venda    F8 - Finalizar venda\n"
                + "F11 - Devolução/troca    F12 - Vendas realizadas\n"
                + "Ctrl+M - Atalhos    Ctrl+Shift+D - Minimizar");
    }

    protected static void Minimizar() {
        try {
            // Iconifies the vendas_2 frame; a veto is only logged.
            Class_Busca_Direta_Produto.vendas_2.setIcon(true);
        } catch (PropertyVetoException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ACOES_VENDA", ex.getMessage());
        }
    }

    protected static void Checkout() {
        Abrir(new Interface_Busca_Produto_Balanca_CheckOut());
    }

    /** Abre uma janela na área de trabalho da tela de vendas, centrada sobre ela. */
    protected static void Abrir(JInternalFrame view) {
        try {
            // The window must be on the desktop before it is centred over vendas_2 and shown. A
            // vetoed selection is logged and leaves the window visible but unselected.
            Interface_Vendas.desktop.add(view);
            Class_Centralize_JInternalFrame_Vendas.CentralizaInternalFrame(Class_Busca_Direta_Produto.vendas_2, view);
            view.setVisible(true);
            view.setSelected(true);
        } catch (PropertyVetoException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ACOES_VENDA", ex.getMessage());
        }
    }

    /**
     * Pede um valor num campo com a máscara dada; devolve null se a janela for fechada ou o valor
     * não for maior que zero. O botão escolhido fica em OPCAO.
     */
    private static Double Pedir_Valor(String mensagem, Document mascara, String... opcoes) {
        JTextField campo = new JTextField(mascara, "", 10);
        IbrOptionpane.Foco_Inicial(campo);
        // OPCAO holds the index of the chosen button, or a negative value when the dialog is
        // closed, which Pedir_Valor turns into null.
        OPCAO = JOptionPane.showOptionDialog(null, new Object[]{mensagem, campo}, "Tela de Vendas", JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, opcoes, opcoes[0]);
        // An empty field counts as zero and so returns null; otherwise text such as "1.250,00"
        // becomes 1250.0.
        Double valor = campo.getText().isEmpty() ? 0.0 : Numero(campo);
        return OPCAO < 0 || valor <= 0 ? null : valor;
    }

    private static Double Numero(JTextField campo) {
        // Reads pt-BR text: thousands points are dropped and the comma becomes the decimal point,
        // so "1.234,56" gives 1234.56.
        return Double.parseDouble(campo.getText().replace(".", "").replace(",", "."));
    }

    /**
     * Refaz os três totais como Class_Adiciona_Produto_Venda, com o desconto e o acréscimo dados
     * na venda toda somados aos dos itens.
     */
    private static void Totais() {
        Double total_devolucao = 0.0;
        Double total_venda = 0.0;
        Double total_desconto = DESCONTO_VENDA;
        Double total_acrescimos = ACRESCIMO_VENDA;
        // Item columns read: 8 is the subtotal, 7 the surcharge and 6 the discount. The surcharge
        // sum is only displayed, since the subtotals already include it.
        for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
            total_venda += Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 8)).replace(",", "."));
            total_acrescimos += Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 7)).replace(",", "."));
            total_desconto += Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i, 6)).replace(",", "."));
        }
        for (int i = 0; i < Interface_Vendas.Table_Devolucao.getRowCount(); i++) {
            // Returned items are read from column 6 of the return table and subtracted from the
            // sale.
            total_devolucao += Double.parseDouble(String.valueOf(Interface_Vendas.Table_Devolucao.getValueAt(i, 6)).replace(",", "."));
        }
        // Os subtotais já têm os acréscimos dos itens; o acréscimo na venda toda é somado aqui
        total_venda = (total_venda - total_devolucao) - total_desconto + ACRESCIMO_VENDA;
        // Example: subtotals 100, returns 20, item discounts 5, sale discount 10 and sale
        // surcharge 3 give 100 - 20 - 15 + 3 = 68. The discount and surcharge fields get a fresh
        // money document and receive only digits.
        Interface_Vendas.txt_total_descontos.setDocument(new Class_Dinheiro_Document());
        Interface_Vendas.txt_total_descontos.setText(String.format("%.02f", total_desconto).replaceAll("[^0-9]", ""));
        Interface_Vendas.txt_total_acrescimos.setDocument(new Class_Dinheiro_Document());
        Interface_Vendas.txt_total_acrescimos.setText(String.format("%.02f", total_acrescimos).replaceAll("[^0-9]", ""));
        Interface_Vendas.txt_total_venda.setDocument(new Class_Monetario_Document());
        // The minus sign is kept here, so a total pushed below zero by returns stays negative.
        Interface_Vendas.txt_total_venda.setText(String.format("%.02f", total_venda).replaceAll("[^0-9-]", ""));
        // The computed total is also handed to Class_Adiciona_Produto_Venda.
        Class_Adiciona_Produto_Venda.Ajusta_Total_Venda(total_venda);
    }
}
