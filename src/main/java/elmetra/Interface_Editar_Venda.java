package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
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
        txt_comissao = Campo(8, new Class_Dinheiro_Document(), "0");
        txt_cliente_id = new JTextField(6);
        txt_cliente_nome = new JTextField(30);
        txt_cliente_nome.setEditable(false);
        txt_produto_id = new JTextField(6);
        txt_produto_id.setEditable(false);
        txt_produto_descricao = new JTextField(30);
        txt_produto_qnt = Campo(7, new Class_Quantidade_Document(), "1" + "0".repeat(Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT));
        txt_produto_valor = Campo(9, new Class_Dinheiro_Document(), "0");
        txt_produto_inf_add = new JTextField(20);
        txt_total_venda = Campo(10, new Class_Dinheiro_Document(), "0");
        txt_total_descontos = Campo(10, new Class_Dinheiro_Document(), "0");
        txt_total_acrescimos = Campo(10, new Class_Dinheiro_Document(), "0");
        for (JTextField total : new JTextField[]{txt_total_venda, txt_total_descontos, txt_total_acrescimos}) {
            total.setEditable(false);
        }
        txt_forma_pagamento = new JComboBox<>();
        txt_valor_pagamento = Campo(9, new Class_Dinheiro_Document(), "0");
        Table_Produtos = Tabela("ID", "Descrição", "Valor Unit.", "Quantidade", "Subtotal", "Acréscimo", "Desconto", "Nº Série", "Lote", "Inf. Adicional");
        Table_Formas_Pagamento = Tabela("ID", "Forma de Pagamento", "Valor");
        btn_procura_produto = new JButton("Buscar Produto (F2)");
        btn_remove_item = new JButton("Remover Item");
        btn_adiciona_pagamento = new JButton("Adicionar Pagamento");
        btn_remove_pagamento = new JButton("Remover Pagamento");
        btn_salvar = new JButton("Salvar Venda");
        btn_cancelar_venda = new JButton("Cancelar Venda");

        txt_vendedor.addItem("");
        Preencher(txt_vendedor, "select VENDEDOR_ID, VENDEDOR_NOME from VENDEDORES order by VENDEDOR_NOME");
        Preencher(txt_forma_pagamento, "select FORMA_PAG_ID, FORMA_PAG_DESC from FORMAS_PAGAMENTO order by FORMA_PAG_ID");

        txt_venda_id.addActionListener(e -> Carregar_Venda());
        txt_cliente_id.addActionListener(e -> Busca_Cliente());
        txt_produto_descricao.addActionListener(e -> Class_Editar_Venda_Busca_Direta_Produto.Buscar_Produto());
        for (JTextField campo : new JTextField[]{txt_produto_qnt, txt_produto_valor, txt_produto_inf_add}) {
            campo.addActionListener(e -> Class_Editar_Venda_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(campo));
        }
        btn_procura_produto.addActionListener(e -> Procurar_Produto());
        btn_remove_item.addActionListener(e -> Remover_Item());
        btn_adiciona_pagamento.addActionListener(e -> Adicionar_Pagamento());
        btn_remove_pagamento.addActionListener(e -> Remover_Linha(Table_Formas_Pagamento));
        btn_salvar.addActionListener(e -> Salvar_Venda());
        btn_cancelar_venda.addActionListener(e -> Cancelar_Venda());
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "procurar");
        getRootPane().getActionMap().put("procurar", new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                btn_procura_produto.doClick();
            }
        });

        JPanel tela = new JPanel();
        tela.setLayout(new BoxLayout(tela, BoxLayout.Y_AXIS));
        tela.add(Linha("Venda nº", txt_venda_id, "Data", txt_data, "Vendedor", txt_vendedor, "Comissão", txt_comissao));
        tela.add(Linha("Cliente (ID + Enter)", txt_cliente_id, "Nome", txt_cliente_nome));
        tela.add(Linha("Produto (ID/código/barras + Enter)", txt_produto_descricao, null, btn_procura_produto, "ID", txt_produto_id));
        tela.add(Linha("Quantidade", txt_produto_qnt, "Valor", txt_produto_valor, "Inf. Adicional", txt_produto_inf_add, null, btn_remove_item));
        tela.add(Rolagem(Table_Produtos, 900, 220));
        tela.add(Linha("Forma", txt_forma_pagamento, "Valor", txt_valor_pagamento, null, btn_adiciona_pagamento, null, btn_remove_pagamento));
        tela.add(Rolagem(Table_Formas_Pagamento, 900, 100));
        tela.add(Linha("Total", txt_total_venda, "Descontos", txt_total_descontos, "Acréscimos", txt_total_acrescimos, null, btn_salvar, null, btn_cancelar_venda));
        getContentPane().add(tela, BorderLayout.CENTER);
        pack();
    }

    // ==================== ações da tela ====================

    private static void Carregar_Venda() {
        VENDA_ID = null;
        // o cabeçalho só é preenchido quando a venda existe: limpo antes, ele mostra se ela existe
        txt_data.setDate(null);
        txt_vendedor.setSelectedIndex(0);
        txt_comissao.setText("0");
        txt_cliente_id.setText("");
        txt_cliente_nome.setText("");
        String numero = txt_venda_id.getText().trim();
        if (!numero.matches("[0-9]{1,9}")) {
            IbrOptionpane.Show(null, "Informe o número da venda!");
            return;
        }
        Class_Busca_Informacoes_Venda.Busca_Dados_Gerais(Integer.parseInt(numero));
        if (txt_data.getDate() == null) {
            IbrOptionpane.Show(null, "Venda nº " + numero + " não encontrada!");
        } else {
            VENDA_ID = Integer.parseInt(numero);
            txt_produto_descricao.grabFocus();
        }
    }

    private static void Busca_Cliente() {
        txt_cliente_nome.setText("");
        if (!txt_cliente_id.getText().trim().isEmpty()) {
            try (Connection conn = Class_Conexao_Vendas.GetConnection();
                    PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_NOME from CLIENTES where CLIENTE_ID=?")) {
                Pstmt.setString(1, txt_cliente_id.getText().trim());
                try (ResultSet rs = Pstmt.executeQuery()) {
                    if (rs.next()) {
                        txt_cliente_nome.setText(rs.getString(1));
                    } else {
                        txt_cliente_id.setText("");
                        IbrOptionpane.Show(null, "Cliente não encontrado!");
                    }
                }
            } catch (SQLException e) {
                Erro("Busca_Cliente", e);
            }
        }
    }

    private void Procurar_Produto() {
        if (Class_Variaveis_Vendas.MODO_CDV.equals("S")) {
            Interface_Busca_Produto_CDV.ORIGEM = "EDITAR_VENDA";
            Interface_Busca_Produto_CDV view = new Interface_Busca_Produto_CDV();
            getDesktopPane().add(view);
            view.setVisible(true);
            view.toFront();
        } else {
            Interface_Editar_Venda_Busca_Produto.FILTRO = txt_produto_descricao.getText().trim();
            Interface_Editar_Venda_Busca_Produto.PRODUTO_ID = null;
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
        if (Remover_Linha(Table_Produtos)) {
            // totais como Class_Editar_Venda_Adiciona_Produto_Venda os calcula
            Double total_produtos = 0.00;
            Double total_acrescimos = 0.00;
            Double total_descontos = 0.00;
            for (int i = 0; i < Table_Produtos.getRowCount(); i++) {
                total_produtos = total_produtos + Double.parseDouble(String.valueOf(Table_Produtos.getValueAt(i, 4)).replace(",", "."));
                total_acrescimos = total_acrescimos + Double.parseDouble(String.valueOf(Table_Produtos.getValueAt(i, 5)).replace(",", "."));
                total_descontos = total_descontos + Double.parseDouble(String.valueOf(Table_Produtos.getValueAt(i, 6)).replace(",", "."));
            }
            txt_total_venda.setText(String.format("%.02f", total_produtos).replaceAll("[^0-9]", ""));
            txt_total_descontos.setText(String.format("%.02f", total_descontos).replaceAll("[^0-9]", ""));
            txt_total_acrescimos.setText(String.format("%.02f", total_acrescimos).replaceAll("[^0-9]", ""));
        }
    }

    private static boolean Remover_Linha(JTable tabela) {
        if (tabela.getSelectedRow() < 0) {
            IbrOptionpane.Show(null, "Selecione uma linha!");
            return false;
        }
        ((DefaultTableModel) tabela.getModel()).removeRow(tabela.getSelectedRow());
        return true;
    }

    private static void Adicionar_Pagamento() {
        Double valor = Double.parseDouble(txt_valor_pagamento.getText().replace(".", "").replace(",", "."));
        if (txt_forma_pagamento.getSelectedItem() == null || valor <= 0) {
            IbrOptionpane.Show(null, "Escolha a forma de pagamento e informe um valor maior que zero (0,00)!");
            return;
        }
        String forma = String.valueOf(txt_forma_pagamento.getSelectedItem());
        int index = forma.indexOf(" - ");
        ((DefaultTableModel) Table_Formas_Pagamento.getModel()).addRow(new Object[]{
            Integer.parseInt(forma.substring(0, index)), forma.substring(index + 3), String.format("%.02f", valor)});
        txt_valor_pagamento.setText("0");
    }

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

    private static void Cancelar_Venda() {
        if (!Class_Variaveis_Vendas.CON_ACES_VENDAS_CANCELAR) {
            IbrOptionpane.Show(null, "Usuário sem permissão para cancelar vendas!");
        } else if (VENDA_ID == null) {
            IbrOptionpane.Show(null, "Informe o número da venda!");
        } else if (IbrOptionpane.YES_NO_OP(null, "Deseja cancelar a venda nº " + VENDA_ID + "?")
                && Class_Cancelar_Venda.Cancelar_Venda(VENDA_ID)) {
            IbrOptionpane.Show(null, "Venda nº " + VENDA_ID + " cancelada!");
        }
    }

    // ==================== partes comuns das telas do pacote ====================

    /** Tabela só de leitura, sem reordenar colunas nem ordenar linhas: o código lê índices fixos. */
    protected static JTable Tabela(String... colunas) {
        JTable tabela = new JTable(new DefaultTableModel(colunas, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        tabela.getTableHeader().setReorderingAllowed(false);
        tabela.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        return tabela;
    }

    /** Enter ou duplo clique na tabela escolhem a linha selecionada. */
    protected static void Ao_Escolher(JTable tabela, Runnable escolha) {
        tabela.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "escolher");
        tabela.getActionMap().put("escolher", new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                escolha.run();
            }
        });
        tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    escolha.run();
                }
            }
        });
    }

    /**
     * Janela de escolha: a tabela, o botão Selecionar (primeiro botão da janela) e, acima, o que
     * vier em topo; Enter, duplo clique ou o botão chamam escolha.
     */
    protected static void Montar_Escolha(javax.swing.JDialog dialogo, JTable tabela, Runnable escolha, JComponent topo) {
        JButton btn_selecionar = new JButton("Selecionar");
        btn_selecionar.addActionListener(e -> escolha.run());
        Ao_Escolher(tabela, escolha);
        dialogo.add(Linha(null, btn_selecionar), BorderLayout.SOUTH);
        if (topo != null) {
            dialogo.add(topo, BorderLayout.NORTH);
        }
        dialogo.add(Rolagem(tabela, 700, 250), BorderLayout.CENTER);
        dialogo.pack();
        dialogo.setLocationRelativeTo(null);
    }

    /** Põe na tabela as linhas da consulta, uma coluna da consulta por coluna da tabela. */
    protected static void Carregar(JTable tabela, String sql, Object... parametros) {
        DefaultTableModel table = (DefaultTableModel) tabela.getModel();
        table.setNumRows(0);
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                Pstmt.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    Object[] linha = new Object[table.getColumnCount()];
                    for (int i = 0; i < linha.length; i++) {
                        linha[i] = rs.getObject(i + 1);
                        if (linha[i] instanceof java.math.BigDecimal || linha[i] instanceof Double) {
                            linha[i] = String.format("%.02f", ((Number) linha[i]).doubleValue());
                        }
                    }
                    table.addRow(linha);
                }
            }
        } catch (SQLException e) {
            Erro("Carregar", e);
        }
        if (tabela.getRowCount() > 0) {
            tabela.setRowSelectionInterval(0, 0);
        }
    }

    /** Uma linha da tela: pares rótulo / componente (rótulo null: só o componente). */
    protected static JPanel Linha(Object... itens) {
        JPanel linha = new JPanel(new FlowLayout(FlowLayout.LEFT));
        for (int i = 0; i < itens.length; i += 2) {
            if (itens[i] != null) {
                linha.add(new JLabel(String.valueOf(itens[i])));
            }
            linha.add((Component) itens[i + 1]);
        }
        return linha;
    }

    protected static JScrollPane Rolagem(JTable tabela, int largura, int altura) {
        JScrollPane rolagem = new JScrollPane(tabela);
        rolagem.setPreferredSize(new Dimension(largura, altura));
        return rolagem;
    }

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
            Erro("Preencher", e);
        }
    }

    protected static void Erro(String metodo, Exception e) {
        Class_Save_Erros.Save_Erros("VENDAS", "INTERFACE_EDITAR_VENDA", e.getMessage());
        IbrOptionpane.Show(null, metodo + " error :" + e.getMessage());
    }
}
