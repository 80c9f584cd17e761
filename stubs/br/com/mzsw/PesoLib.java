package br.com.mzsw;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import variaveis.Class_Variaveis_Plugins;

/**
 * Stand-in for the Java side of the Filizola scale library (a device that cannot be had here).
 * The scale is "connected" on its own event thread as soon as a listener is added; setPreco asks
 * for a weighing and the weight the scale would send is the setting PESO_BALANCA_CHECKOUT (kg as
 * text, e.g. "1,250"), passed on in grams by onPesoRecebido. Without that setting no weight comes.
 */
public class PesoLib {

    private final List<BalancaListener> ouvintes = new CopyOnWriteArrayList<>();
    private volatile boolean aberta = true;

    public void addEventListener(BalancaListener ouvinte) {
        ouvintes.add(ouvinte);
        Thread evento = new Thread(() -> ouvinte.onConectado(this), "PesoLib");
        evento.setDaemon(true);
        evento.start();
    }

    public void setPreco(float preco) {
        String peso = Class_Variaveis_Plugins.PESO_BALANCA_CHECKOUT;
        if (aberta && peso != null && !peso.trim().isEmpty()) {
            int gramas = (int) Math.round(Double.parseDouble(peso.trim().replace(",", ".")) * 1000);
            for (BalancaListener ouvinte : ouvintes) {
                ouvinte.onPesoRecebido(this, gramas);
            }
        }
    }

    public void fecha() {
        aberta = false;
        ouvintes.clear();
    }
}
