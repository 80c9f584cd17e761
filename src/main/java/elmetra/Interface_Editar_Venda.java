/*
 * Screen for changing a past sale. Enter on the sale number loads the header through
 * Class_Busca_Informacoes_Venda and records the number in VENDA_ID only when a sale was found.
 * Products are picked by typing, through a modal search, or through the non-modal parts search in
 * CDV mode. All of these end in the same direct search. Items and payments are edited in the two
 * tables, and totals are recomputed when an item is removed. Saving and cancelling act only on
 * VENDA_ID, after checks for permission and receivables or prior cancellation. Helper classes work
 * through the public static fields.
 */
package elmetra;

import banco_de_dados.Class_Conexao_Vendas;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

/**
 * Vendas realizadas: o número da venda e Enter carregam a venda (Class_Busca_Informacoes_Venda);
 * data, vendedor, comissão, cliente, itens e pagamentos podem ser trocados e a venda salva
 * (Class_Atualiza_Venda) ou cancelada (Class_Cancelar_Venda).
 */
public class Interface_Editar_Venda extends JInternalFrame {

    /**
     * Static and reassigned by each construction, so the helper classes always read the most
     * recently built screen.
     */
    public static JTextField txt_venda_id, txt_comissao, txt_cliente_id, txt_cliente_nome;
    public static JTextField txt_total_venda, txt_total_descontos, txt_total_acrescimos;
    public static JTextField txt_produto_id, txt_produto_descricao, txt_produto_qnt, txt_produto_valor, txt_produto_inf_add;
    public static JTextField txt_valor_pagamento;
    public static JDateChooser txt_data;
    public static JComboBox<String> txt_vendedor, txt_forma_pagamento;
    public static JTable Table_Produtos, Table_Formas_Pagamento;
    public static JButton btn_procura_produto, btn_remove_item, btn_adiciona_pagamento, btn_remove_pagamento, btn_salvar, btn_cancelar_venda;
    // venda carregada por último; salvar e cancelar agem sobre ela
    public static Integer VENDA_ID = null;

    public Interface_Editar_Venda() {
        super("Vendas Realizadas", true, true, true, true);
        txt_venda_id = new JTextField(8);
        txt_data = new JDateChooser();
        txt_data.setDateFormatString("dd/MM/yyyy");
        txt_data.setPreferredSize(new Dimension(130, 24));
        txt_vendedor = new JComboBox<>();
        txt_vendedor.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
        // The document is installed before the text is set, so the initial digits also pass
        // through it.
        txt_comissao = Campo(8, new Class_Dinheiro_Document(), "0");
        txt_cliente_id = new JTextField(6);
        txt_cliente_nome = new JTextField(30);
        txt_cliente_nome.setEditable(false);
        txt_produto_id = new JTextField(6);
        txt_produto_id.setEditable(false);
        txt_produto_descricao = new JTextField(30);
        // Starts as "1" followed by CASAS_DECIMAIS_QNT zeros. With 3 decimal places the initial
        // digits are "1000".
        txt_produto_qnt = Campo(7, new Class_Quantidade_Document(), "1" + "0".repeat(Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT));
        txt_produto_valor = Campo(9, new Class_Dinheiro_Document(), "0");
        txt_produto_inf_add = new JTextField(20);
        txt_total_venda = Campo(10, new Class_Dinheiro_Document(), "0");
        txt_total_descontos = Campo(10, new Class_Dinheiro_Document(), "0");
        txt_total_acrescimos = Campo(10, new Class_Dinheiro_Document(), "0");
        // The totals are computed by code, never typed.
        for (JTextField total : new JTextField[]{txt_total_venda, txt_total_descontos, txt_total_acrescimos}) {
            total.setEditable(false);
        }
        txt_forma_pagamento = new JComboBox<>();
        txt_valor_pagamento = Campo(9, new Class_Dinheiro_Document(), "0");
        Table_Produtos = Class_Componentes_Tela.Tabela("ID", "Descrição", "Valor Unit.", "Quantidade", "Subtotal", "Acréscimo", "Desconto", "Nº Série", "Lote", "Inf. Adicional");
        Table_Formas_Pagamento = Class_Componentes_Tela.Tabela("ID", "Forma de Pagamento", "Valor");
        btn_procura_produto = new JButton("Buscar Produto (F2)");
        btn_remove_item = new JButton("Remover Item");
        btn_adiciona_pagamento = new JButton("Adicionar Pagamento");
        btn_remove_pagamento = new JButton("Remover Pagamento");
        btn_salvar = new JButton("Salvar Venda");
        btn_cancelar_venda = new JButton("Cancelar Venda");

        // Index 0 is a blank item, which Carregar_Venda selects to clear the seller before
        // loading.
        txt_vendedor.addItem("");
        Preencher(txt_vendedor, "select VENDEDOR_ID, VENDEDOR_NOME from VENDEDORES order by VENDEDOR_NOME");
        Preencher(txt_forma_pagamento, "select FORMA_PAG_ID, FORMA_PAG_DESC from FORMAS_PAGAMENTO order by FORMA_PAG_ID");

        txt_venda_id.addActionListener(e -> Carregar_Venda());
        txt_cliente_id.addActionListener(e -> Busca_Cliente());
        txt_produto_descricao.addActionListener(e -> Class_Editar_Venda_Busca_Direta_Produto.Buscar_Produto());
        for (JTextField campo : new JTextField[]{txt_produto_qnt, txt_produto_valor, txt_produto_inf_add}) {
            // The field that had focus is passed along, so adding a product knows which field
            // pressed Enter.
            campo.addActionListener(e -> Class_Editar_Venda_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(campo));
        }
        btn_procura_produto.addActionListener(e -> Procurar_Produto());
        btn_remove_item.addActionListener(e -> Remover_Item());
        btn_adiciona_pagamento.addActionListener(e -> Adicionar_Pagamento());
        btn_remove_pagamento.addActionListener(e -> Remover_Linha(Table_Formas_Pagamento));
        btn_salvar.addActionListener(e -> Salvar_Venda());
        btn_cancelar_venda.addActionListener(e -> Cancelar_Venda());
        // Registered on the root pane, so F2 works wherever focus is inside this frame.
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "procurar");
        getRootPane().getActionMap().put("procurar", new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                btn_procura_produto.doClick();
            }
        });

        JPanel tela = new JPanel();
        tela.setLayout(new BoxLayout(tela, BoxLayout.Y_AXIS));
        tela.add(Class_Componentes_Tela.Linha("Venda nº", txt_venda_id, "Data", txt_data, "Vendedor", txt_vendedor, "Comissão", txt_comissao));
        tela.add(Class_Componentes_Tela.Linha("Cliente (ID + Enter)", txt_cliente_id, "Nome", txt_cliente_nome));
        tela.add(Class_Componentes_Tela.Linha("Produto (ID/código/barras + Enter)", txt_produto_descricao, null, btn_procura_produto, "ID", txt_produto_id));
        tela.add(Class_Componentes_Tela.Linha("Quantidade", txt_produto_qnt, "Valor", txt_produto_valor, "Inf. Adicional", txt_produto_inf_add, null, btn_remove_item));
        tela.add(Class_Componentes_Tela.Rolagem(Table_Produtos, 900, 220));
        tela.add(Class_Componentes_Tela.Linha("Forma", txt_forma_pagamento, "Valor", txt_valor_pagamento, null, btn_adiciona_pagamento, null, btn_remove_pagamento));
        tela.add(Class_Componentes_Tela.Rolagem(Table_Formas_Pagamento, 900, 100));
        tela.add(Class_Componentes_Tela.Linha("Total", txt_total_venda, "Descontos", txt_total_descontos, "Acréscimos", txt_total_acrescimos, null, btn_salvar, null, btn_cancelar_venda));
        getContentPane().add(tela, BorderLayout.CENTER);
        pack();
    }

    // ==================== ações da tela ====================

    private static void Carregar_Venda() {
        // Cleared first, so a failed or rejected load leaves no sale for Salvar_Venda or
        // Cancelar_Venda to act on.
        VENDA_ID = null;
        // o cabeçalho só é preenchido quando a venda existe: limpo antes, ele mostra se ela existe
        txt_data.setDate(null);
        txt_vendedor.setSelectedIndex(0);
        txt_comissao.setText("0");
        txt_cliente_id.setText("");
        txt_cliente_nome.setText("");
        String numero = txt_venda_id.getText().trim();
        // One to nine digits always fit in an int (at most 999999999), so parseInt cannot
        // overflow. Leading zeros pass, and "0042" loads sale 42.
        if (!numero.matches("[0-9]{1,9}")) {
            IbrOptionpane.Show(null, "Informe o número da venda!");
            return;
        }
        Class_Busca_Informacoes_Venda.Busca_Dados_Gerais(Integer.parseInt(numero));
        if (txt_data.getDate() == null) {
            IbrOptionpane.Show(null, "Venda nº " + numero + " não encontrada!");
        } else {
            VENDA_ID = Integer.parseInt(numero);
            // Focus moves to the product field only when the sale was found.
            txt_produto_descricao.grabFocus();
        }
    }

    private static void Busca_Cliente() {
        // The name is cleared first, so it is never left over from an earlier client. An empty ID
        // runs no query and leaves the name empty.
        txt_cliente_nome.setText("");
        if (!txt_cliente_id.getText().trim().isEmpty()) {
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_NOME from CLIENTES where CLIENTE_ID=?")) {
                Pstmt.setString(1, txt_cliente_id.getText().trim());
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        txt_cliente_nome.setText(rs.getString(1));
                    } else {
                        // An unknown ID is also cleared, so the field never shows an ID without a
                        // name.
                        txt_cliente_id.setText("");
                        IbrOptionpane.Show(null, "Cliente não encontrado!");
                    }
                }
            } catch (SQLException e) {
                Class_Componentes_Tela.Erro("Busca_Cliente", e);
            }
        }
    }

    private void Procurar_Produto() {
        // In CDV mode the parts window is non-modal and this method returns at once. The choice
        // arrives later when that window calls Produto_Escolhido through DESTINO.
        if (Class_Variaveis_Vendas.MODO_CDV.equals("S")) {
            Interface_Busca_Produto_CDV view = new Interface_Busca_Produto_CDV();
            // DESTINO is set after construction and before the window is shown, and is reset when
            // that window closes.
            Interface_Busca_Produto_CDV.DESTINO = Interface_Editar_Venda::Produto_Escolhido;
            getDesktopPane().add(view);
            view.setVisible(true);
            view.toFront();
        } else {
            // FILTRO must be set before construction because the dialog's field initializer reads
            // it. PRODUTO_ID is cleared so that a previous choice is never reused.
            Interface_Editar_Venda_Busca_Produto.FILTRO = txt_produto_descricao.getText().trim();
            Interface_Editar_Venda_Busca_Produto.PRODUTO_ID = null;
            // The dialog is modal, so setVisible blocks until it closes, and PRODUTO_ID is read
            // only afterwards.
            new Interface_Editar_Venda_Busca_Produto(null, true).setVisible(true);
            if (Interface_Editar_Venda_Busca_Produto.PRODUTO_ID != null) {
                Produto_Escolhido(Interface_Editar_Venda_Busca_Produto.PRODUTO_ID);
            }
        }
    }

    /** O produto escolhido numa busca passa pela busca direta, como se o ID fosse digitado. */
    protected static void Produto_Escolhido(String produto_id) {
        txt_produto_descricao.setText(produto_id);
        Class_Editar_Venda_Busca_Direta_Produto.Buscar_Produto();
    }

    private static void Remover_Item() {
        // Totals are recomputed only when a row was actually removed.
        if (Remover_Linha(Table_Produtos)) {
            // totais como Class_Editar_Venda_Adiciona_Produto_Venda os calcula
            Double total_produtos = 0.00;
            Double total_acrescimos = 0.00;
            Double total_descontos = 0.00;
            for (int i = 0; i < Table_Produtos.getRowCount(); i++) {
                // The cells hold strings formatted with two decimals, where the comma is replaced
                // by a point before parsing: "12,50" becomes 12.5.
                total_produtos = total_produtos + Double.parseDouble(String.valueOf(Table_Produtos.getValueAt(i, 4)).replace(",", "."));
                total_acrescimos = total_acrescimos + Double.parseDouble(String.valueOf(Table_Produtos.getValueAt(i, 5)).replace(",", "."));
                total_descontos = total_descontos + Double.parseDouble(String.valueOf(Table_Produtos.getValueAt(i, 6)).replace(",", "."));
            }
            // Formatting to two decimals and then keeping only digits gives the digit string the
            // money field takes: 1234.5 becomes "123450", and an empty table gives "000".
            txt_total_venda.setText(String.format("%.02f", total_produtos).replaceAll("[^0-9]", ""));
            txt_total_descontos.setText(String.format("%.02f", total_descontos).replaceAll("[^0-9]", ""));
            txt_total_acrescimos.setText(String.format("%.02f", total_acrescimos).replaceAll("[^0-9]", ""));
        }
    }

    /**
     * Removes the selected row and returns whether a row was removed, so callers act only when a
     * row was selected.
     */
    private static boolean Remover_Linha(JTable tabela) {
        if (tabela.getSelectedRow() < 0) {
            IbrOptionpane.Show(null, "Selecione uma linha!");
            return false;
        }
        ((DefaultTableModel) tabela.getModel()).removeRow(tabela.getSelectedRow());
        return true;
    }

    private static void Adicionar_Pagamento() {
        // Thousand points are removed and the decimal comma becomes a point, so "1.234,56" becomes
        // 1234.56. An empty field counts as zero.
        String texto = txt_valor_pagamento.getText().replace(".", "").replace(",", ".");
        Double valor = texto.isEmpty() ? 0 : Double.parseDouble(texto);
        // A null selection, which happens only when no payment form was loaded, or a value of zero
        // or less is rejected.
        if (txt_forma_pagamento.getSelectedItem() == null || valor <= 0) {
            IbrOptionpane.Show(null, "Escolha a forma de pagamento e informe um valor maior que zero (0,00)!");
            return;
        }
        String forma = String.valueOf(txt_forma_pagamento.getSelectedItem());
        // The item text comes from Preencher as "ID - description". The text is split at the first
        // " - ", so "3 - Cartão - Crédito" gives ID 3 and the description "Cartão - Crédito".
        int index = forma.indexOf(" - ");
        ((DefaultTableModel) Table_Formas_Pagamento.getModel()).addRow(new Object[]{
            Integer.parseInt(forma.substring(0, index)), forma.substring(index + 3), String.format("%.02f", valor)});
        txt_valor_pagamento.setText("0");
    }

    /**
     * Checks run in order: edit permission, a loaded sale, no receivables, then the update. The
     * chart-of-accounts entries are removed only after Atualiza_Venda returns true.
     */
    private static void Salvar_Venda() {
        if (!Class_Variaveis_Vendas.CON_ACES_VENDAS_EDITAR) {
            IbrOptionpane.Show(null, "Usuário sem permissão para editar vendas!");
        } else if (VENDA_ID == null) {
            IbrOptionpane.Show(null, "Informe o número da venda!");
        } else if (Class_Atualiza_Venda.Verifica_Contas_Receber(VENDA_ID)) {
            IbrOptionpane.Show(null, "Não é possível editar esta venda pois já existem contas a receber lançadas dela!");
        } else if (Class_Atualiza_Venda.Atualiza_Venda(VENDA_ID)) {
            // os lançamentos da venda antiga no plano de contas deixam de valer
            Class_Atualiza_Venda.Remove_Lcto_Plano_Contas(VENDA_ID);
            IbrOptionpane.Show(null, "Venda nº " + VENDA_ID + " atualizada!");
        }
    }

    /**
     * The confirmation is asked only after the permission, loaded-sale and not-cancelled checks
     * pass. Because of the &&, Cancelar_Venda runs only when the user answers yes.
     */
    private static void Cancelar_Venda() {
        if (!Class_Variaveis_Vendas.CON_ACES_VENDAS_CANCELAR) {
            IbrOptionpane.Show(null, "Usuário sem permissão para cancelar vendas!");
        } else if (VENDA_ID == null) {
            IbrOptionpane.Show(null, "Informe o número da venda!");
        } else if (Cancelada(VENDA_ID)) {
            IbrOptionpane.Show(null, "A venda nº " + VENDA_ID + " já está cancelada!");
        } else if (IbrOptionpane.YES_NO_OP(null, "Deseja cancelar a venda nº " + VENDA_ID + "?")
                && Class_Cancelar_Venda.Cancelar_Venda(VENDA_ID)) {
            IbrOptionpane.Show(null, "Venda nº " + VENDA_ID + " cancelada!");
        }
    }

    // Cancelar de novo reporia o estoque e o lote outra vez
    private static boolean Cancelada(Integer venda_id) {
        // True only when the sale exists with status 'CAN'. On a database error it returns false,
        // so cancelling continues to the confirmation.
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select VENDA_ID from VENDAS where VENDA_ID = ? and VENDA_SITUACAO = 'CAN'")) {
            Pstmt.setInt(1, venda_id);
            try (ResultSet rs = Pstmt.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            Class_Componentes_Tela.Erro("Cancelada", e);
            return false;
        }
    }

    /**
     * Installs the document before setting the text, so the initial digits are filtered by it.
     */
    private static JTextField Campo(int colunas, javax.swing.text.Document documento, String digitos) {
        JTextField campo = new JTextField(colunas);
        campo.setDocument(documento);
        campo.setText(digitos);
        return campo;
    }

    /** Itens "ID - descrição" de uma consulta de duas colunas. */
    private static void Preencher(JComboBox<String> combo, String sql) {
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement(sql);
                ResultSet rs = Pstmt.executeQuery()) {
            while (rs.next()) {
                combo.addItem(rs.getString(1) + " - " + rs.getString(2));
            }
        } catch (SQLException e) {
            Class_Componentes_Tela.Erro("Preencher", e);
        }
    }
}
