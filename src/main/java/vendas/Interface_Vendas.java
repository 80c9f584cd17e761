/*
 * Builds the point-of-sale screen as an internal frame. All its components live in static fields,
 * so they are created and wired once in the static block, and other classes read and write them
 * directly. The constructor only lays out those shared components and registers itself in
 * Class_Busca_Direta_Produto.vendas_2, which shortcut handling and the discount dialog use as
 * their window. Keys pressed in the input fields and tables go through Campos_KeyPressed.
 * Shortcuts are handled first, then Enter either looks the product up or adds it with the typed
 * quantity, price and extra information. Product images are found on disk by ID.
 */
package vendas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import personalizados.IbrOptionpane;

import plugins.Class_Dinheiro_Document;
import plugins.Class_Monetario_Document;
import plugins.Class_Quantidade_Document;

import variaveis.Class_Variaveis_Plugins;
import variaveis.Class_Variaveis_Vendas;

/**
 * Tela de vendas. Todos os campos são estáticos: as classes do pacote vendas (e melletro) leem e
 * escrevem os campos desta tela diretamente.
 */
public class Interface_Vendas extends JInternalFrame {

    //IMPORTAÇÃO ORÇAMENTO, PEDIDO, CONDICIONAL, HOSPEDAGEM
    public static Integer ORCAMENTO_ID = null;
    public static Integer CONDICIONAL_ID = null;
    public static Integer PEDIDO_PIZZ_ID = null;
    public static Integer PEDIDO_ELETRONICO_ID = null;
    public static Integer PEDIDO_MOBILE_ID = null;
    public static Integer HOSPEDAGEM_ID = null;
    public static List<String> SELL_ID_PROD = new ArrayList<>();
    public static List<String> VOUCHER_BISTRO = new ArrayList<>();

    public static JDesktopPane desktop = new JDesktopPane();

    //TABELA DE ITENS: as classes leem índices da visão, por isso sem ordenação nem troca de colunas
    public static JTable Table_Venda = new JTable(new DefaultTableModel(new Object[]{"Item", "ID", "Cód. Barras", "Descrição", "Qnt.", "Valor Unit.", "Desconto", "Acréscimo", "Subtotal", "N/S", "Lote", "Inf. Adicional", "NCM", "CEST", "Alíquota", "UN", "Valor Faturado"}, 0) {
        // Cells are never editable from the table itself. Rows and values change only through the
        // model in code.
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    });
    /**
     * Columns 7 to 11 have empty headers and are hidden in the static block.
     */
    public static JTable Table_Devolucao = new JTable(new DefaultTableModel(new Object[]{"Item", "ID", "Cód. Barras", "Descrição", "Valor", "Qnt.", "Subtotal", "", "", "", "", ""}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    });

    //PRODUTO
    public static JTextField txt_produto_busca = new JTextField();
    /**
     * Read-only (set in the static block); it is filled by code, not typed.
     */
    public static JTextField txt_produto_id = new JTextField();
    public static JTextField txt_produto_quantidade = new JTextField();
    public static JTextField txt_produto_valor_venda = new JTextField();
    public static JTextField txt_produto_inf_add = new JTextField();
    public static JLabel txt_exibe_nome = new JLabel(" ");
    public static JLabel txt_produto_foto = new JLabel("Foto/Imagem", SwingConstants.CENTER);

    //CLIENTE
    public static JTextField txt_cliente_id = new JTextField();
    public static JTextField txt_cliente_nome = new JTextField();
    public static JTextField txt_cliente_cpf = new JTextField();
    public static JTextField txt_cliente_ie = new JTextField();
    public static JTextField txt_cliente_endereco = new JTextField();
    public static JLabel label_notificacao_cliente = new JLabel(" ");

    //TOTAIS
    public static JTextField txt_total_venda = new JTextField();
    public static JTextField txt_total_descontos = new JTextField();
    public static JTextField txt_total_acrescimos = new JTextField();

    //BOTÕES (as teclas de Class_Teclas_Atalho chamam doClick)
    public static JButton menuAtalhos = new JButton("Atalhos (Ctrl+M)");
    public static JButton btn_minimizar = new JButton("Minimizar (Ctrl+Shift+D)");
    public static JButton btn_checkout = new JButton("Balança (Ctrl+P)");
    public static JButton btn_limpar_cliente = new JButton("Limpar Cliente (Ctrl+L)");
    public static JButton btn_procura_cliente = new JButton("Cliente (F1)");
    public static JButton btn_cadastrar_cliente = new JButton("Cadastrar Cliente (Ctrl+F1)");
    public static JButton btn_procura_produto = new JButton("Produto (F2)");
    public static JButton btn_cadastrar_produto = new JButton("Cadastrar Produto (Ctrl+F2)");
    public static JButton btn_cancela_item = new JButton("Cancelar Item (F3)");
    public static JButton btn_quantidade_produto = new JButton("Quantidade (F5)");
    public static JButton btn_desconto_unitario = new JButton("Desconto Unit. (F6)");
    public static JButton btn_desconto_total = new JButton("Desconto Total (F7)");
    public static JButton btn_finalizar_venda = new JButton("Finalizar Venda (F8)");
    public static JButton btn_acrescimo_total = new JButton("Acréscimo Total (F9)");
    public static JButton btn_devolucao = new JButton("Devolução/Troca (F11)");

    // Montagem dos campos e ligação das teclas e botões: uma só vez, pois os campos são estáticos
    static {

        Table_Venda.getTableHeader().setReorderingAllowed(false);
        Table_Devolucao.getTableHeader().setReorderingAllowed(false);
        // Colunas 9, 10 e 12 a 16 ficam ocultas, como Class_Adiciona_Produto_Venda as deixa
        for (int i : new int[]{9, 10, 12, 13, 14, 15, 16}) {
            // Setting both the minimum and maximum width to 0 collapses the column on screen while
            // its values stay in the model.
            Table_Venda.getColumnModel().getColumn(i).setMinWidth(0);
            Table_Venda.getColumnModel().getColumn(i).setMaxWidth(0);
        }
        // Table_Devolucao columns 7 to 11 are hidden the same way, leaving Item through Subtotal
        // visible.
        for (int i = 7; i < 12; i++) {
            Table_Devolucao.getColumnModel().getColumn(i).setMinWidth(0);
            Table_Devolucao.getColumnModel().getColumn(i).setMaxWidth(0);
        }

        txt_produto_id.setEditable(false);
        txt_produto_quantidade.setDocument(new Class_Quantidade_Document());
        // The quantity field starts at 1, written as digits only (1000 with three quantity
        // decimals), the same form Interface_Devolucao_Troca uses.
        txt_produto_quantidade.setText(String.format("%.0" + Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT + "f", 1.0).replaceAll("[^0-9]", ""));
        txt_produto_valor_venda.setDocument(new Class_Dinheiro_Document());
        txt_produto_valor_venda.setText("0");
        txt_total_descontos.setDocument(new Class_Dinheiro_Document());
        txt_total_descontos.setText("0");
        txt_total_acrescimos.setDocument(new Class_Dinheiro_Document());
        txt_total_acrescimos.setText("0");
        txt_total_venda.setDocument(new Class_Monetario_Document());
        txt_total_venda.setText("0");
        txt_total_venda.setFont(new Font("Verdana", Font.PLAIN, 70));
        // The totals and customer fields are display-only. Totals are right-aligned and customer
        // data is left-aligned.
        for (JTextField t : new JTextField[]{txt_total_venda, txt_total_descontos, txt_total_acrescimos, txt_cliente_id, txt_cliente_nome, txt_cliente_cpf, txt_cliente_ie, txt_cliente_endereco}) {
            t.setEditable(false);
            t.setHorizontalAlignment(t == txt_total_venda || t == txt_total_descontos || t == txt_total_acrescimos ? JTextField.RIGHT : JTextField.LEFT);
        }
        txt_exibe_nome.setFont(new Font("Verdana", Font.BOLD, 18));
        label_notificacao_cliente.setForeground(Color.RED);
        // The picture area is fixed at 200 by 200 pixels, the size Mostra_Imagem scales images to.
        txt_produto_foto.setPreferredSize(new Dimension(200, 200));
        txt_produto_foto.setBorder(BorderFactory.createLineBorder(Color.GRAY));

        //BOTÕES
        btn_desconto_unitario.addActionListener(evt -> Desconto_Unitario());
        btn_procura_produto.addActionListener(evt -> Class_Acoes_Venda.Procura_Produto());
        // A new customer search window is built on every press.
        btn_procura_cliente.addActionListener(evt -> new Interface_Busca_Clientes().Abrir());
        // Both registration buttons delegate to buttons held in Class_Variaveis_Vendas, so what
        // opens depends on those buttons' own actions.
        btn_cadastrar_cliente.addActionListener(evt -> Class_Variaveis_Vendas.btn_cadastrar_cliente_vendas.doClick());
        btn_cadastrar_produto.addActionListener(evt -> Class_Variaveis_Vendas.btn_cadastrar_produto_vendas.doClick());
        btn_limpar_cliente.addActionListener(evt -> Class_Acoes_Venda.Limpar_Cliente());
        btn_cancela_item.addActionListener(evt -> Class_Acoes_Venda.Cancela_Item());
        btn_quantidade_produto.addActionListener(evt -> Class_Acoes_Venda.Quantidade_Produto());
        btn_desconto_total.addActionListener(evt -> Class_Acoes_Venda.Desconto_Total());
        btn_acrescimo_total.addActionListener(evt -> Class_Acoes_Venda.Acrescimo_Total());
        btn_checkout.addActionListener(evt -> Class_Acoes_Venda.Checkout());
        menuAtalhos.addActionListener(evt -> Class_Acoes_Venda.Atalhos());
        btn_minimizar.addActionListener(evt -> Class_Acoes_Venda.Minimizar());

        //TECLAS: atalhos em todos os campos, Enter adiciona o produto
        KeyAdapter teclas = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                Campos_KeyPressed(evt);
            }
        };
        // One listener instance serves all four input fields and both tables, so shortcuts work
        // wherever focus sits among them.
        for (Component c : new Component[]{txt_produto_busca, txt_produto_quantidade, txt_produto_valor_venda, txt_produto_inf_add, Table_Venda, Table_Devolucao}) {
            c.addKeyListener(teclas);
        }

        //F8 PAGAMENTO (com itens ou devoluções) E F11 DEVOLUÇÃO/TROCA
        btn_finalizar_venda.addActionListener(evt -> {
            // Payment opens only when there is at least one sale item or one return. On an empty
            // screen, F8 does nothing.
            if (Table_Venda.getRowCount() > 0 || Table_Devolucao.getRowCount() > 0) {
                new Interface_Confirmar_Venda(null, true).setVisible(true);
            }
        });
        // A new return dialog is built on every press, which reassigns its static fields.
        btn_devolucao.addActionListener(evt -> new Interface_Devolucao_Troca(null, true).setVisible(true));
    }

    public Interface_Vendas() {

        // The frame is resizable, maximizable and iconifiable but not closable, so it cannot be
        // closed from its title bar.
        super("Vendas", true, false, true, true);

        // The most recently built screen becomes the one that shortcut handling and the discount
        // dialog attach to.
        Class_Busca_Direta_Produto.vendas_2 = this;

        // Two rows of five: the labels are added first, then the fields in the same order, so each
        // label sits above its field.
        JPanel entrada = new JPanel(new GridLayout(2, 5, 5, 2));
        entrada.add(new JLabel("Código / Barras"));
        entrada.add(new JLabel("ID"));
        entrada.add(new JLabel("Quantidade"));
        entrada.add(new JLabel("Valor de Venda"));
        entrada.add(new JLabel("Inf. Adicional"));
        // Because these components are static, adding them here removes them from any earlier
        // screen's panels, since a Swing component has only one parent.
        entrada.add(txt_produto_busca);
        entrada.add(txt_produto_id);
        entrada.add(txt_produto_quantidade);
        entrada.add(txt_produto_valor_venda);
        entrada.add(txt_produto_inf_add);

        JPanel topo = new JPanel(new BorderLayout());
        topo.add(txt_exibe_nome, BorderLayout.NORTH);
        topo.add(entrada, BorderLayout.CENTER);

        JScrollPane devolucao = new JScrollPane(Table_Devolucao);
        devolucao.setBorder(BorderFactory.createTitledBorder("Devoluções / Trocas"));
        devolucao.setPreferredSize(new Dimension(100, 110));
        JPanel itens = new JPanel(new BorderLayout());
        // The return table sits below the sale items, with a preferred height of 110 pixels.
        itens.add(new JScrollPane(Table_Venda), BorderLayout.CENTER);
        itens.add(devolucao, BorderLayout.SOUTH);

        JPanel cliente = new JPanel(new GridLayout(0, 2));
        cliente.setBorder(BorderFactory.createTitledBorder("Cliente"));
        String[] rotulos = {"Código", "Nome", "CPF/CNPJ", "IE", "Endereço"};
        JTextField[] campos = {txt_cliente_id, txt_cliente_nome, txt_cliente_cpf, txt_cliente_ie, txt_cliente_endereco};
        for (int i = 0; i < campos.length; i++) {
            cliente.add(new JLabel(rotulos[i]));
            cliente.add(campos[i]);
        }
        JPanel painel_cliente = new JPanel(new BorderLayout());
        painel_cliente.add(cliente, BorderLayout.NORTH);
        painel_cliente.add(label_notificacao_cliente, BorderLayout.CENTER);

        JPanel totais = new JPanel(new GridLayout(0, 1));
        totais.add(new JLabel("Descontos"));
        totais.add(txt_total_descontos);
        totais.add(new JLabel("Acréscimos"));
        totais.add(txt_total_acrescimos);
        totais.add(new JLabel("Total da Venda"));
        JPanel direita = new JPanel(new BorderLayout());
        // The right column is held at 330 pixels wide, with the photo on top, the customer in the
        // middle and the totals at the bottom.
        direita.setPreferredSize(new Dimension(330, 100));
        direita.add(txt_produto_foto, BorderLayout.NORTH);
        direita.add(painel_cliente, BorderLayout.CENTER);
        JPanel total = new JPanel(new BorderLayout());
        total.add(totais, BorderLayout.NORTH);
        total.add(txt_total_venda, BorderLayout.CENTER);
        direita.add(total, BorderLayout.SOUTH);

        // With three rows and zero columns, GridLayout works out the column count: five for these
        // fifteen buttons.
        JPanel botoes = new JPanel(new GridLayout(3, 0, 2, 2));
        for (JButton b : new JButton[]{btn_procura_cliente, btn_cadastrar_cliente, btn_limpar_cliente, btn_procura_produto, btn_cadastrar_produto, btn_cancela_item, btn_quantidade_produto, btn_desconto_unitario,
            btn_desconto_total, btn_acrescimo_total, btn_finalizar_venda, btn_devolucao, btn_checkout, menuAtalhos, btn_minimizar}) {
            // Buttons never take focus, so focus stays in the fields whose key listener handles
            // the F-key shortcuts.
            b.setFocusable(false);
            botoes.add(b);
        }

        getContentPane().add(topo, BorderLayout.NORTH);
        getContentPane().add(itens, BorderLayout.CENTER);
        getContentPane().add(direita, BorderLayout.EAST);
        getContentPane().add(botoes, BorderLayout.SOUTH);
        pack();
    }

    private static void Campos_KeyPressed(KeyEvent evt) {

        // Shortcut handling runs for every key before the Enter checks below, using the screen
        // registered in vendas_2.
        new Class_Teclas_Atalho().Teclas_Atalho(evt, Class_Busca_Direta_Produto.vendas_2);

        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter in the search field looks the product up. Enter in the quantity, price or
            // extra-information field adds the item.
            if (evt.getSource() == txt_produto_busca) {
                // When Buscar_Produto returns false and the text is not empty, the text goes to
                // Interface_Busca_Produto.Procurar. Empty text is never passed on.
                if (!Class_Busca_Direta_Produto.Buscar_Produto() && !txt_produto_busca.getText().trim().isEmpty()) {
                    Interface_Busca_Produto.Procurar(txt_produto_busca.getText().trim());
                }
            } else if (evt.getSource() == txt_produto_quantidade || evt.getSource() == txt_produto_valor_venda || evt.getSource() == txt_produto_inf_add) {
                // The component that received Enter is passed to the add routine.
                Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela((Component) evt.getSource());
            }
        }
    }

    // F6: desconto unitário do próximo item, em R$ ou em % (Class_Adiciona_Produto_Venda usa o que
    // estiver acima de zero; o limite CON_ACES_VENDAS_MAX_DESCONTO é conferido ao adicionar o item)
    private static void Desconto_Unitario() {

        JTextField txt_reais = new JTextField();
        txt_reais.setDocument(new Class_Dinheiro_Document());
        txt_reais.setText("0");
        JTextField txt_porcentagem = new JTextField();
        // The percentage field uses the same money document as the R$ field, and both are parsed
        // the same way below.
        txt_porcentagem.setDocument(new Class_Dinheiro_Document());
        txt_porcentagem.setText("0");
        JPanel painel = new JPanel(new GridLayout(2, 2, 5, 5));
        painel.add(new JLabel("Desconto em R$:"));
        painel.add(txt_reais);
        painel.add(new JLabel("Desconto em %:"));
        painel.add(txt_porcentagem);
        IbrOptionpane.Foco_Inicial(txt_reais);

        // Cancel leaves the previously set discounts untouched. The dialog is parented to the
        // registered sales screen.
        if (JOptionPane.showConfirmDialog(Class_Busca_Direta_Produto.vendas_2, painel, "Desconto Unitário (F6)", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            // Text like 1.234,56 becomes 1234.56. Both values are overwritten together, so leaving
            // one at zero clears any earlier value of that kind.
            Class_Adiciona_Produto_Venda.DESCONTO_UNI_REAIS = Double.parseDouble(txt_reais.getText().replace(".", "").replace(",", "."));
            Class_Adiciona_Produto_Venda.DESCONTO_UNI_PORCENTAGEM = Double.parseDouble(txt_porcentagem.getText().replace(".", "").replace(",", "."));
        }
        // Focus returns to the product search field whether or not the discount was confirmed.
        txt_produto_busca.grabFocus();
    }

    //IMAGEM DO PRODUTO: arquivo <id>.png/.jpg na pasta PASTA_IMAGENS (compostos/ e agregados/ para kits e agregados)
    public static void View_Imagem(String produto_id) {
        // An empty subfolder means the image is looked up directly in PASTA_IMAGENS.
        Mostra_Imagem("", produto_id);
    }

    public static void View_Imagem_Composto(String prod_composto_id) {
        // Kit images come from the compostos subfolder, e.g. PASTA_IMAGENS/compostos/7.png for ID
        // 7.
        Mostra_Imagem("compostos/", prod_composto_id);
    }

    public static void View_Imagem_Agregado(String prod_agregado_id) {
        Mostra_Imagem("agregados/", prod_agregado_id);
    }

    private static void Mostra_Imagem(String subpasta, String id) {
        // Extensions are tried in this order and the first existing file wins, so with both 12.png
        // and 12.jpg present, product 12 shows the PNG.
        for (String ext : new String[]{".png", ".jpg", ".jpeg", ".gif"}) {
            File arquivo = new File(Class_Variaveis_Plugins.PASTA_IMAGENS, subpasta + id + ext);
            if (arquivo.isFile()) {
                txt_produto_foto.setText("");
                // The image is loaded, scaled to exactly 200 by 200 pixels without keeping its
                // aspect ratio, and wrapped in a new icon.
                txt_produto_foto.setIcon(new ImageIcon(new ImageIcon(arquivo.getPath()).getImage().getScaledInstance(200, 200, Image.SCALE_SMOOTH)));
                return;
            }
        }
        // When no file is found, the icon is cleared and the placeholder text restored, so the
        // previous product's picture does not linger.
        txt_produto_foto.setIcon(null);
        txt_produto_foto.setText("Foto/Imagem");
    }
}
