// Stand-in for the Daruma fiscal printer driver (the calls of melletro.Class_MELLETRO), working over
// the in-memory printer impressora_fiscal.Class_Impressora_Fiscal. Dates come back as
// "dd.MM.yyyy HH:mm:ss", counters as digits (COO "000123").
package daruma;

import impressora_fiscal.Class_Impressora_Fiscal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import melletro.Class_MELLETRO;
import melletro.Class_Salva_Documentos;

import personalizados.IbrOptionpane;

public class Class_Daruma_Functions {

    private static boolean Ok(int retorno) {
        if (retorno == 1 && Class_Impressora_Fiscal.ST1 == 0 && Class_Impressora_Fiscal.ST2 == 0) {
            return true;
        }
        IbrOptionpane.Show(null, retorno == -6 ? "Impressora Desligada ou Desconectada!" : retorno == -3 ? "Aliquota não programada!"
                : "Comando não executado pela impressora fiscal! (" + retorno + ", ST1: " + Class_Impressora_Fiscal.ST1 + ", ST2: " + Class_Impressora_Fiscal.ST2 + ")");
        return false;
    }

    /** Cancels a coupon left open before a new sale. */
    public static void estadoCupom() {
        if (Class_Impressora_Fiscal.Flags() == 33) {
            Class_MELLETRO.CancelaCupon();
        }
    }

    /**
     * vlrUnitario is the net unit price; vlrDesconto and vlrAcrescimo are per unit. The printer gets
     * the unit price before them and the item discount or surcharge for the whole quantity.
     */
    public static boolean vendeItem(String codigo, String descricao, String aliquota, double qtde, Double vlrUnitario, Double vlrDesconto, Double vlrAcrescimo, String un, String ncm, String cest, String barras) {
        if (!aliquota.trim().equals("FF") && !aliquota.trim().equals("NN") && !aliquota.trim().equals("II")) {
            aliquota = String.format("%.02f", Double.parseDouble(aliquota.trim().replace(",", "."))).replaceAll("[^0-9]", "");
        }
        return Ok(Class_Impressora_Fiscal.VendeItem(barras.trim().isEmpty() ? codigo : barras, "#" + cest + "#" + ncm + "#" + descricao, aliquota.trim(),
                vlrUnitario - vlrAcrescimo + vlrDesconto, qtde, Class_Impressora_Fiscal.Arredonda(vlrAcrescimo * qtde), Class_Impressora_Fiscal.Arredonda(vlrDesconto * qtde), un));
    }

    /**
     * Order discount or surcharge, payments (not "TROCO"), footer; then the TEF voucher and, for
     * payments named "PRAZO", the promissory note, each kept in MELLETRO_DOCUMENTOS.
     */
    public static boolean fechaCupom(Double desconto, Double acrescimo, String mensagem, List<String> f_pag, List<Double> valor, String cliente, String cpf, String endereco, String serie_nf, String numero_nf, boolean tef, String cdc) {
        boolean info = Ok(Class_Impressora_Fiscal.IniciaFechamento(desconto - acrescimo));
        double prazo = 0;
        for (int i = 0; i < f_pag.size() && info; i++) {
            if (!f_pag.get(i).equals("TROCO")) {
                if (f_pag.get(i).contains("PRAZO")) {
                    prazo += valor.get(i);
                }
                info = Ok(Class_Impressora_Fiscal.Pagamento(f_pag.get(i), valor.get(i)));
            }
        }
        info = info && Ok(Class_Impressora_Fiscal.TerminaFechamento(mensagem));
        if (info && tef) {
            NaoFiscal("CDC", cdc);
        }
        if (info && prazo > 0) {
            NaoFiscal("RG", "CLIENTE: " + cliente + "\nCPF/CNPJ: " + cpf + "\nENDEREÇO: " + endereco + "\nVALOR R$: " + String.format("%.02f", prazo)
                    + "\n\n_________________________________________\nRECONHECO E PAGAREI O DEBITO REPRESENTADO");
        }
        return info;
    }

    private static void NaoFiscal(String tipo, String texto) {
        if (Ok(Class_Impressora_Fiscal.AbreNaoFiscal(tipo))) {
            for (String linha : texto.split("\n")) {
                Class_Impressora_Fiscal.ImprimeNaoFiscal(linha);
            }
            if (Ok(Class_Impressora_Fiscal.FechaNaoFiscal())) {
                Class_Salva_Documentos.Save_Documentos(COO(), GNF(), tipo.equals("RG") ? GRG() : "000000", tipo.equals("CDC") ? CDC() : "0000",
                        tipo.equals("CDC") ? "CC" : "RG", DataHoraUltimoDocumento(), null, null);
            }
        }
    }

    public static boolean acionaGaveta() {
        return Ok(Class_Impressora_Fiscal.AcionaGaveta());
    }

    public static boolean cancelaItem(String item) {
        try {
            return Ok(Class_Impressora_Fiscal.CancelaItem(Integer.parseInt(item.trim())));
        } catch (NumberFormatException e) {
            return Ok(-2);
        }
    }

    public static boolean cancelaCupom() {
        return Ok(Class_Impressora_Fiscal.CancelaCupom());
    }

    public static String DataHoraImpressora() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
    }

    public static String DataHoraUltimoDocumento() {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(Class_Impressora_Fiscal.ULTIMO_DOCUMENTO);
    }

    public static String COO() {
        return String.format("%06d", Class_Impressora_Fiscal.COO);
    }

    public static String CCF() {
        return String.format("%06d", Class_Impressora_Fiscal.CCF);
    }

    public static String GNF() {
        return String.format("%06d", Class_Impressora_Fiscal.GNF);
    }

    public static String GRG() {
        return String.format("%06d", Class_Impressora_Fiscal.GRG);
    }

    public static String CDC() {
        return String.format("%04d", Class_Impressora_Fiscal.CDC);
    }

    public static String CRZ() {
        return String.format("%04d", Class_Impressora_Fiscal.CRZ);
    }

    public static String CRO() {
        return String.format("%04d", Class_Impressora_Fiscal.CRO);
    }

    public static String GrandeTotal() {
        return Class_Impressora_Fiscal.Digitos(Class_Impressora_Fiscal.GT, 18);
    }

    public static String SN() {
        return Class_Impressora_Fiscal.NUMERO_SERIE;
    }
}
