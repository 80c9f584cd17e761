package br.com.mzsw;

/**
 * Stand-in for the listener of the Filizola scale library (a device that cannot be had here): the
 * events that br.com.mzsw.PesoLib raises.
 */
public interface BalancaListener {

    void onConectado(Object balanca);

    /** Peso lido pela balança, em gramas. */
    void onPesoRecebido(Object balanca, int peso);

    void onDesconectado(Object balanca);
}
