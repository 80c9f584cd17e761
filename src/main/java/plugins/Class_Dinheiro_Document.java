/*
 * Numeric input mask shared by the money, signed money and quantity documents. Every insert,
 * removal or replace becomes one full rewrite of the text through formata, so the field always
 * holds a formatted value.
 */
package plugins;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Máscara de valor em dinheiro: guarda só os dígitos e recoloca a vírgula antes dos dois últimos,
 * com ponto de milhar. "123450" fica "1.234,50", "0" fica "0,00"; o mesmo vale para "1.234,50"
 * colado ou definido com setText, pois pontos e vírgulas são descartados antes de formatar. Sem
 * dígitos o campo fica vazio.
 */
public class Class_Dinheiro_Document extends PlainDocument {

    private final int casas;
    private final boolean aceitaNegativo;

    public Class_Dinheiro_Document() {
        this(2, false);
    }

    /**
     * Para as outras máscaras numéricas: número de casas decimais e se um sinal de menos digitado
     * em qualquer posição torna o valor negativo.
     */
    protected Class_Dinheiro_Document(int casas, boolean aceitaNegativo) {
        this.casas = casas;
        this.aceitaNegativo = aceitaNegativo;
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        replace(offs, 0, str, a);
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        // Deleting passes null as the text, which replace treats as empty.
        replace(offs, len, null, null);
    }

    /**
     * Aplica a edição ao texto atual e regrava o campo inteiro já formatado. O setText do campo
     * passa por aqui numa só chamada.
     */
    @Override
    public void replace(int offs, int len, String str, AttributeSet a) throws BadLocationException {
        String atual = getText(0, getLength());
        // Bounds are checked against the current text before anything changes, so a bad position
        // leaves the field untouched.
        if (offs < 0 || len < 0 || offs + len > atual.length()) {
            throw new BadLocationException("Posição inválida", offs);
        }
        String novo = atual.substring(0, offs) + (str == null ? "" : str) + atual.substring(offs + len);
        super.remove(0, getLength());
        super.insertString(0, formata(novo), a);
    }

    private String formata(String texto) {
        String digitos = texto.replaceAll("[^0-9]", "");
        // A minus anywhere in the text counts. When aceitaNegativo is false the minus is dropped
        // along with the other non-digits.
        String sinal = aceitaNegativo && texto.contains("-") ? "-" : "";
        if (digitos.isEmpty()) {
            return sinal;
        }
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        simbolos.setGroupingSeparator('.');
        simbolos.setDecimalSeparator(',');
        String padrao = casas > 0 ? "#,##0." + "0".repeat(casas) : "#,##0";
        // The digits are read as an unscaled integer: "123450" with casas 2 is 1234.50 and prints
        // as "1.234,50". Leading zeros vanish, so "007" gives "0,07", and BigInteger keeps long
        // inputs exact.
        return sinal + new DecimalFormat(padrao, simbolos).format(new BigDecimal(new BigInteger(digitos), casas));
    }
}
