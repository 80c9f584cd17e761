/*
 * Connects to a scale through PesoLib and turns a weight reading into a sale line. The constructor
 * registers this object as the library's listener. onPesoRecebido writes the weight into the
 * quantity field, adds the product and then closes the scale. The window callbacks do nothing.
 */
package vendas;

import br.com.mzsw.BalancaListener;
import br.com.mzsw.PesoLib;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JOptionPane;

import personalizados.IbrOptionpane;

import plugins.Class_Tres_Casas_Document;

public class Class_Leitura_Balanca_Filizola implements BalancaListener, WindowListener {

    private PesoLib balanca;

    static {
        // Runs once when the class loads; if the native library is missing, the class cannot be
        // loaded and no instance is created.
        System.loadLibrary("PesoLib");
    }

    private static Double peso;

    private void setupBalanca() {

        balanca = new PesoLib();

        balanca.addEventListener(this);

    }

    @Override
    public void onConectado(Object balanca) {

        this.balanca.setPreco(0);

    }

    @Override
    public void onDesconectado(Object balanca) {

        IbrOptionpane.Show(null, "Balança Desconectada");

        JOptionPane.showMessageDialog(null, "Balança Desconectada!");

    }

    @Override
    public void onPesoRecebido(Object balanca, int peso) {

        // weight arrives in grams; shown in kg with three decimals
        String str = String.format("%.03f", peso / 1000.0);

        Interface_Vendas.txt_produto_quantidade.setDocument(new Class_Tres_Casas_Document());

        Interface_Vendas.txt_produto_quantidade.setText(String.format("%.03f", Double.parseDouble(str.replace(",", ".")))
                .replaceAll("[^0-9]", ""));

        Class_Adiciona_Produto_Venda.Adicinar_Produto_Tabela(Interface_Vendas.txt_produto_inf_add);

        this.balanca.fecha();

    }

    @Override
    public void windowClosing(WindowEvent e) {
    }

    public Class_Leitura_Balanca_Filizola() {

        peso = 0.0;

        setupBalanca();
    }

    public static Double getPeso() {
        return peso;
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }
}
