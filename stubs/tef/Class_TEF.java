// Stand-in for the TEF card terminal (the host that authorises card payments), which cannot be
// had on this machine: it approves every positive amount and returns the voucher text.
package tef;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Class_TEF {

    private static int nsu = 0;

    /**
     * Authorises a card payment. Returns the voucher text of the approved transaction, or null
     * when it is refused (an amount of zero or less).
     */
    public static synchronized String Transacao(Double valor, String bandeira) {
        if (valor == null || valor <= 0) {
            return null;
        }
        nsu++;
        return "COMPROVANTE DE PAGAMENTO - TEF\n"
                + "BANDEIRA: " + bandeira + "\n"
                + "VALOR: " + NumberFormat.getCurrencyInstance().format(valor) + "\n"
                + "NSU: " + String.format("%06d", nsu) + "\n"
                + "DATA: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "\n"
                + "TRANSACAO APROVADA\n";
    }
}
