/*
 * Shared Swing helpers for the package's screens. Tabela builds read-only tables, and Carregar
 * fills one from a parameterised query with decimals formatted as text. Ao_Escolher and
 * Montar_Escolha tie Enter, double click and a Selecionar button to one choice action. Linha lays
 * out label/component pairs in a row. Erro logs a failure and shows it to the user.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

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
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

/** Partes comuns das telas do pacote: tabelas de escolha, linhas de campos e mensagens de erro. */
class Class_Componentes_Tela {

    /** Tabela só de leitura, sem reordenar colunas nem ordenar linhas: o código lê índices fixos. */
    protected static JTable Tabela(String... colunas) {
        // The anonymous model overrides isCellEditable, so no cell can ever be edited and a double
        // click reaches the choice listener instead of opening an editor.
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
        // This binding replaces the table's default Enter action, which moves to the next row, so
        // Enter runs the choice whenever the table or a child of it has focus.
        tabela.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "escolher");
        tabela.getActionMap().put("escolher", new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                escolha.run();
            }
        });
        tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Only an exact count of 2 runs the choice. Single clicks just select the row.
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
        // A null label makes Linha add the button alone.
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
        // The model is emptied first, so each load replaces the previous rows instead of adding to
        // them.
        DefaultTableModel table = (DefaultTableModel) tabela.getModel();
        table.setNumRows(0);
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement(sql)) {
            // Parameters are bound in the order given, starting at index 1.
            for (int i = 0; i < parametros.length; i++) {
                Pstmt.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = Pstmt.executeQuery()) {
                while (rs.next()) {
                    // The row width comes from the table, not the query. The query must return at
                    // least that many columns; extra columns are ignored. If it returns fewer,
                    // getObject fails and the error path runs with the rows loaded so far kept.
                    Object[] linha = new Object[table.getColumnCount()];
                    for (int i = 0; i < linha.length; i++) {
                        linha[i] = rs.getObject(i + 1);
                        // Only BigDecimal and Double become two-decimal strings in the default
                        // locale, so 12.5 shows as "12,50" in a Brazilian locale. Integers and
                        // other values stay as the objects the driver returned.
                        if (linha[i] instanceof java.math.BigDecimal || linha[i] instanceof Double) {
                            linha[i] = String.format("%.02f", ((Number) linha[i]).doubleValue());
                        }
                    }
                    table.addRow(linha);
                }
            }
        } catch (SQLException e) {
            // Rows already added before the failure stay in the table.
            Erro("Carregar", e);
        }
        // The first row is preselected so that Enter or Selecionar works without a click.
        if (tabela.getRowCount() > 0) {
            tabela.setRowSelectionInterval(0, 0);
        }
    }

    /** Uma linha da tela: pares rótulo / componente (rótulo null: só o componente). */
    protected static JPanel Linha(Object... itens) {
        JPanel linha = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Items must come in pairs of label and component, so an odd count fails on the missing
        // item. Each second item must be a Component for the cast to succeed.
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


    /**
     * A null exception message is logged as "null" and shown with the method name before " error
     * :".
     */
    protected static void Erro(String metodo, Exception e) {
        Class_Save_Erros.Save_Erros("VENDAS", "CLASS_COMPONENTES_TELA", e.getMessage());
        IbrOptionpane.Show(null, metodo + " error :" + e.getMessage());
    }
}
