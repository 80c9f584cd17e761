/*
 * Searches parts of scrapped vehicles by description, certificate, plate, chassis, year, brand,
 * model and category. The search itself reads the public static fields, so each new window must
 * assign them before a search runs. A chosen ID goes to whatever consumer DESTINO holds. DESTINO
 * defaults to the sales screen's direct search, is replaced by a caller that wants the result, and
 * is reset when the window closes.
 */
package elmetra;

import java.awt.BorderLayout;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import personalizados.IbrOptionpane;

import vendas.Class_Busca_Direta_Produto;
import vendas.Interface_Vendas;

/**
 * Busca de peças de veículos sucateados (MODO_CDV "S"): os filtros são lidos por
 * Class_Filtro_Pecas. A peça escolhida (PRODUTO_ID, coluna 0) vai para DESTINO: a busca direta da
 * tela de vendas, ou a da tela que abriu esta (a de edição de venda).
 */
public class Interface_Busca_Produto_CDV extends JInternalFrame {

    // recebe o PRODUTO_ID escolhido; quem abre a janela pode trocá-lo, e ao fechar ela volta à
    // busca direta da tela de vendas
    public static Consumer<String> DESTINO = Interface_Busca_Produto_CDV::Vender;
    /**
     * Static and replaced by each construction, so these fields always refer to the most recently
     * built window.
     */
    public static JTextField txt_descricao, txt_certidao_baixa, txt_placa, txt_chassi, txt_ano;
    public static JComboBox<String> txt_marca, txt_modelo, txt_categoria;
    public static JTable Table;
    public static JButton btn_pesquisar, btn_selecionar;

    public Interface_Busca_Produto_CDV() {
        super("Buscar Peças", true, true, true, true);
        txt_descricao = new JTextField(25);
        txt_certidao_baixa = new JTextField(12);
        txt_placa = new JTextField(8);
        txt_chassi = new JTextField(17);
        txt_ano = new JTextField(5);
        txt_marca = new JComboBox<>();
        txt_modelo = new JComboBox<>();
        txt_categoria = new JComboBox<>();
        // The prototype fixes the combos' width whatever the length of the loaded items.
        for (JComboBox<String> combo : List.of(txt_marca, txt_modelo, txt_categoria)) {
            combo.setPrototypeDisplayValue("XXXXXXXXXXXXXXX");
        }
        // The combos are filled only at construction, so later changes in the database appear only
        // in a newly opened window.
        Class_Busca_Info_Pecas.Marcas(txt_marca);
        Class_Busca_Info_Pecas.Modelos(txt_modelo);
        Class_Busca_Info_Pecas.Categorias(txt_categoria);
        Table = Class_Componentes_Tela.Tabela("ID", "Descrição", "Peça Pai", "Placa", "Modelo", "Ano", "Estoque", "Valor");
        btn_pesquisar = new JButton("Pesquisar");
        btn_selecionar = new JButton("Selecionar");
        for (JTextField campo : new JTextField[]{txt_descricao, txt_certidao_baixa, txt_placa, txt_chassi, txt_ano}) {
            // Enter in any text filter field triggers the same search as the button.
            campo.addActionListener(e -> btn_pesquisar.doClick());
        }
        // Filtro_Pecas takes no arguments and reads the static fields assigned above.
        btn_pesquisar.addActionListener(e -> Class_Filtro_Pecas.Filtro_Pecas());
        btn_selecionar.addActionListener(e -> Selecionar());
        Class_Componentes_Tela.Ao_Escolher(Table, this::Selecionar);
        addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                // Resetting on close means a later opening from the sales screen, which does not
                // set DESTINO, delivers to Vender rather than to an earlier caller.
                DESTINO = Interface_Busca_Produto_CDV::Vender;
            }
        });

        JPanel filtros = new JPanel();
        filtros.setLayout(new BoxLayout(filtros, BoxLayout.Y_AXIS));
        filtros.add(Class_Componentes_Tela.Linha("Peça (descrição/código/barras/ID)", txt_descricao, "Certidão de baixa", txt_certidao_baixa, "Placa", txt_placa));
        filtros.add(Class_Componentes_Tela.Linha("Chassi", txt_chassi, "Marca", txt_marca, "Modelo", txt_modelo, "Ano", txt_ano, "Categoria", txt_categoria, null, btn_pesquisar));
        getContentPane().add(filtros, BorderLayout.NORTH);
        getContentPane().add(Class_Componentes_Tela.Rolagem(Table, 900, 300), BorderLayout.CENTER);
        getContentPane().add(Class_Componentes_Tela.Linha(null, btn_selecionar), BorderLayout.SOUTH);
        pack();
    }

    private void Selecionar() {
        if (Table.getSelectedRow() < 0) {
            IbrOptionpane.Show(null, "Selecione uma peça!");
            return;
        }
        String produto_id = String.valueOf(Table.getValueAt(Table.getSelectedRow(), 0));
        // DESTINO is read before dispose because dispose fires internalFrameClosed, which resets
        // it to Vender. Reading it afterwards would send a choice made for sale editing to the
        // sales screen.
        Consumer<String> destino = DESTINO;
        dispose();
        destino.accept(produto_id);
    }

    /**
     * Fills the sales screen's search field with the ID and runs its direct search, as if the ID
     * had been typed there.
     */
    private static void Vender(String produto_id) {
        Interface_Vendas.txt_produto_busca.setText(produto_id);
        Class_Busca_Direta_Produto.Buscar_Produto();
    }
}
