/*
 * Builds the shared read-only table for small choice dialogs. The caller passes the dialog, the
 * column names and the action that makes the choice, and gets back the table to fill. The table
 * fills the dialog's centre with a Selecionar button below it, and the dialog is sized and centred
 * on the screen, so callers that want another size must set it afterwards.
 */
package vendas;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Monta a tabela das janelas de escolha (lote, valor de venda): Enter, duplo clique ou o botão
 * Selecionar escolhem a linha; Esc fecha sem escolher.
 */
class Class_Tabela_Selecao {

    static JTable Montar(JDialog janela, Object[] colunas, Runnable selecionar) {

        JTable tabela = new JTable(new DefaultTableModel(colunas, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        tabela.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Consumed so that JTable's own Enter handling does not move the selection to
                    // the next row before the action reads it.
                    evt.consume();
                    selecionar.run();
                } else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    janela.dispose();
                }
            }
        });
        tabela.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    selecionar.run();
                }
            }
        });
        JButton btn_selecionar = new JButton("Selecionar");
        btn_selecionar.addActionListener(evt -> selecionar.run());

        janela.getContentPane().add(new JScrollPane(tabela), BorderLayout.CENTER);
        janela.getContentPane().add(btn_selecionar, BorderLayout.SOUTH);
        janela.setSize(350, 240);
        janela.setLocationRelativeTo(null);
        return tabela;
    }
}
