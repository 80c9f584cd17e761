/*
 * Starts the point-of-sale application and owns its main window. main loads the configuration and
 * prepares shared data and buttons, then shows the frame and opens the sales screen on the Swing
 * thread. The three Abrir methods keep one internal frame each in static fields. They create a
 * frame again only when it is missing or closed; otherwise they bring the existing one forward.
 * Every internal frame lives in the shared Interface_Vendas.desktop placed at this frame's centre.
 */
package principal;

import analise_dados.Class_Save_Erros;

import elmetra.Interface_Editar_Venda;

import java.awt.BorderLayout;
import java.beans.PropertyVetoException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import modulos_externos.Class_Modulos_Externos;

import personalizados.IbrOptionpane;

import variaveis.Class_Configuracoes;
import variaveis.Class_Variaveis_Vendas;

import velnoto.Interface_Baixas_Estoque;

import vendas.Interface_Vendas;

/**
 * Partida do PDV: lê o pdv.properties, carrega a empresa e o ECF do terminal e abre a tela de
 * vendas dentro de Interface_Vendas.desktop.
 */
public class Interface_Principal extends JFrame {

    /**
     * Null until first opened; a closed frame is replaced by a new one on the next call.
     */
    private static Interface_Vendas vendas = null;
    private static Interface_Baixas_Estoque baixas = null;
    private static Interface_Editar_Venda vendas_realizadas = null;

    public Interface_Principal() {

        super("PDV");

        JMenu menu_vendas = new JMenu("Vendas");
        JMenuItem item_vendas = new JMenuItem("Tela de Vendas");
        item_vendas.addActionListener(evt -> Abrir_Vendas());
        menu_vendas.add(item_vendas);
        JMenuItem item_baixas = new JMenuItem("Baixas de Estoque");
        item_baixas.addActionListener(evt -> Abrir_Baixas());
        menu_vendas.add(item_baixas);
        JMenuItem item_vendas_realizadas = new JMenuItem("Vendas Realizadas");
        item_vendas_realizadas.addActionListener(evt -> Abrir_Vendas_Realizadas());
        menu_vendas.add(item_vendas_realizadas);
        JMenuBar barra = new JMenuBar();
        barra.add(menu_vendas);
        setJMenuBar(barra);

        // The desktop is a shared static pane, so the screens opened later appear inside this
        // window.
        getContentPane().add(Interface_Vendas.desktop, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(1280, 800);
        setExtendedState(JFrame.MAXIMIZED_BOTH);
    }

    /** Mostra a tela de vendas; se já está aberta, só a traz para a frente. */
    public static void Abrir_Vendas() {
        try {
            if (vendas == null || vendas.isClosed()) {
                vendas = new Interface_Vendas();
                Interface_Vendas.desktop.add(vendas);
                vendas.setVisible(true);
                // Maximizing happens only on creation, so a size the user chooses later is kept
                // when the screen is just brought forward.
                vendas.setMaximum(true);
            }
            // New and reused frames are both de-iconified and selected. A veto skips the focus
            // request and is only logged.
            vendas.setIcon(false);
            vendas.setSelected(true);
            Interface_Vendas.txt_produto_busca.grabFocus();
        } catch (PropertyVetoException ex) {
            Class_Save_Erros.Save_Erros("PRINCIPAL", "INTERFACE_PRINCIPAL", ex.getMessage());
        }
    }

    /** Mostra a tela de baixas de estoque na área de trabalho; se já está aberta, só a traz para a frente. */
    public static void Abrir_Baixas() {
        try {
            if (baixas == null || baixas.isClosed()) {
                baixas = new Interface_Baixas_Estoque();
                Interface_Vendas.desktop.add(baixas);
                baixas.setVisible(true);
            }
            baixas.setIcon(false);
            baixas.setSelected(true);
            Interface_Baixas_Estoque.txt_produto_busca.grabFocus();
        } catch (PropertyVetoException ex) {
            Class_Save_Erros.Save_Erros("PRINCIPAL", "INTERFACE_PRINCIPAL", ex.getMessage());
        }
    }

    /** Mostra a tela de vendas realizadas (edição e cancelamento); se já está aberta, a traz para a frente. */
    public static void Abrir_Vendas_Realizadas() {
        // Unlike the other two methods, this one makes no selection call, so no veto can occur and
        // toFront alone raises the frame.
        if (vendas_realizadas == null || vendas_realizadas.isClosed()) {
            vendas_realizadas = new Interface_Editar_Venda();
            Interface_Vendas.desktop.add(vendas_realizadas);
            vendas_realizadas.setVisible(true);
        }
        vendas_realizadas.toFront();
        Interface_Editar_Venda.txt_venda_id.grabFocus();
    }

    public static void main(String[] args) {

        // Set first, so everything built afterwards formats numbers with pt-BR conventions.
        Locale.setDefault(new Locale("pt", "BR"));

        try {
            // Configuration comes before the other start-up calls because it fills public static
            // fields of Class_Variaveis_Vendas, Class_Variaveis_Plugins and Class_Conexao_Vendas.
            // On any failure main returns and no window opens.
            Class_Configuracoes.Carregar("pdv.properties");
        } catch (Exception ex) {
            IbrOptionpane.Show(null, "Não foi possível ler o pdv.properties: " + ex.getMessage());
            return;
        }

        Class_Variaveis_Vendas.INFO_EMPRESA();
        Class_Variaveis_Vendas.CONFIG_ECF();
        Class_Modulos_Externos.Criar_Botoes();
        // F12 da tela de vendas
        Class_Variaveis_Vendas.btn_vendas_realizadas = new JButton("Vendas Realizadas");
        Class_Variaveis_Vendas.btn_vendas_realizadas.addActionListener(evt -> Abrir_Vendas_Realizadas());

        // The frame is built and the sales screen opened on the event thread, after the shared
        // button above exists.
        SwingUtilities.invokeLater(() -> {
            new Interface_Principal().setVisible(true);
            Abrir_Vendas();
        });
    }
}
