// Stand-in for the fiscal printer (ECF) itself: one printer kept in memory, shared by the stand-ins
// of the Bematech library (solnovex.Bematech), of the Daruma driver (daruma.Class_Daruma_Functions)
// and of the Epson driver (epson.Class_Epson_Functions). It keeps the open coupon, the counters and
// the totals that the drivers read back. Commands answer 1 on success, -6 while the printer is off,
// -2 for a bad parameter and -3 for a rate not programmed; a command refused in the present state
// answers 1 with the status bytes ST1/ST2 set, as the drivers read them. POUCO_PAPEL (paper near
// its end) adds the warning bit 64 to the ST1 the Bematech library reports.
package impressora_fiscal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Class_Impressora_Fiscal {

    public static boolean LIGADA = true;
    public static boolean POUCO_PAPEL = false;
    public static String NUMERO_SERIE = "ECF0000000000000001";
    // 16 rate slots, "0000" for a free slot
    public static final String[] ALIQUOTAS = {"1800", "1200", "0700", "2500", "1700", "0400", "1900", "2000",
        "0000", "0000", "0000", "0000", "0000", "0000", "0000", "0000"};
    public static int COO = 0, CCF = 0, GNF = 0, GRG = 0, CDC = 0, CRZ = 0, CRO = 1, GAVETA = 0;
    public static double GT = 0, VENDA_BRUTA = 0, DT = 0, AT = 0, CAN_T = 0;
    // partial totalizers: the 16 rate slots, then I1, N1 and F1
    public static final double[] TOTAL = new double[19];
    // non-fiscal totalizers: 0 sangria, 1 suprimento
    public static final double[] NAO_FISCAIS = new double[30];
    public static int ST1 = 0, ST2 = 0;
    public static Date MOVIMENTO = null, ULTIMO_DOCUMENTO = new Date();
    // lines printed on the last (or the open) document
    public static final List<String> DOCUMENTO = new ArrayList<>();
    public static boolean CUPOM_ABERTO = false, EM_PAGAMENTO = false;
    public static String CONSUMIDOR = "";

    private static class Item {
        int slot;
        double bruto, desconto, acrescimo;
        boolean cancelado;
    }
    private static final List<Item> ITENS = new ArrayList<>();
    private static double desconto_cupom, acrescimo_cupom, pago;
    private static boolean cupom_cancelavel = false;
    private static String nao_fiscal = null;

    private static boolean Pronta() {
        ST1 = 0;
        ST2 = 0;
        return LIGADA;
    }

    private static void NovoDocumento(String titulo) {
        COO++;
        if (MOVIMENTO == null) {
            MOVIMENTO = new Date();
        }
        ULTIMO_DOCUMENTO = new Date();
        cupom_cancelavel = false;
        DOCUMENTO.clear();
        DOCUMENTO.add(titulo + " COO:" + String.format("%06d", COO));
    }

    /** Amounts as the drivers send them: "12,50" or "12.50". */
    public static double Valor(String texto) {
        texto = texto.trim();
        return Double.parseDouble(texto.contains(",") ? texto.replace(".", "").replace(",", ".") : texto);
    }

    public static double Arredonda(double valor) {
        return Math.round(valor * 100) / 100.0;
    }

    /** Amount in digits with two implied decimals: 12.5 with tamanho 6 gives "001250". */
    public static String Digitos(double valor, int tamanho) {
        return String.format("%0" + tamanho + "d", Math.round(valor * 100));
    }

    public static int Estado() {
        return !Pronta() ? -6 : 1;
    }

    /** 1 coupon open, 2 payment started, 32 cancelling allowed. */
    public static int Flags() {
        return (CUPOM_ABERTO ? 1 : 0) + (EM_PAGAMENTO ? 2 : 0) + (CUPOM_ABERTO || cupom_cancelavel ? 32 : 0);
    }

    public static double TotalCupom() {
        double total = acrescimo_cupom - desconto_cupom;
        for (Item item : ITENS) {
            if (!item.cancelado) {
                total += item.bruto - item.desconto + item.acrescimo;
            }
        }
        return Arredonda(total);
    }

    /** aliquota: 4 digits ("1800") or "FF", "NN", "II"; acrescimo and desconto for the whole item. */
    public static int VendeItem(String codigo, String descricao, String aliquota, double unitario, double quantidade, double acrescimo, double desconto, String unidade) {
        if (!Pronta()) {
            return -6;
        }
        int slot = aliquota.equals("II") ? 16 : aliquota.equals("NN") ? 17 : aliquota.equals("FF") ? 18
                : aliquota.equals("0000") ? -1 : Arrays.asList(ALIQUOTAS).indexOf(aliquota);
        if (slot < 0) {
            return -3;
        }
        if (EM_PAGAMENTO || nao_fiscal != null || quantidade <= 0 || unitario < 0) {
            ST2 = 1;
            return 1;
        }
        if (!CUPOM_ABERTO) {
            NovoDocumento("CUPOM FISCAL");
            CCF++;
            DOCUMENTO.add("CCF:" + String.format("%06d", CCF) + (CONSUMIDOR.isEmpty() ? "" : " CONSUMIDOR: " + CONSUMIDOR));
            CUPOM_ABERTO = true;
            ITENS.clear();
            desconto_cupom = 0;
            acrescimo_cupom = 0;
            pago = 0;
        }
        Item item = new Item();
        item.slot = slot;
        item.bruto = Arredonda(unitario * quantidade);
        item.desconto = desconto;
        item.acrescimo = acrescimo;
        ITENS.add(item);
        TOTAL[slot] += item.bruto;
        VENDA_BRUTA += item.bruto;
        GT += item.bruto;
        DT += desconto;
        AT += acrescimo;
        DOCUMENTO.add(String.format("%03d %s %s %.3f %s x %.2f %s %.2f", ITENS.size(), codigo, descricao, quantidade, unidade, unitario, aliquota, item.bruto - desconto + acrescimo));
        return 1;
    }

    private static void Estorna(Item item) {
        item.cancelado = true;
        TOTAL[item.slot] -= item.bruto;
        CAN_T += item.bruto;
        DT -= item.desconto;
        AT -= item.acrescimo;
    }

    public static int CancelaItem(int numero) {
        if (!Pronta()) {
            return -6;
        }
        if (numero < 1 || numero > ITENS.size()) {
            return -2;
        }
        if (!CUPOM_ABERTO || EM_PAGAMENTO || ITENS.get(numero - 1).cancelado) {
            ST2 = 4;
            return 1;
        }
        Estorna(ITENS.get(numero - 1));
        DOCUMENTO.add("ITEM " + String.format("%03d", numero) + " CANCELADO");
        return 1;
    }

    /** Cancels the open coupon, or the last one when it was the last document. */
    public static int CancelaCupom() {
        if (!Pronta()) {
            return -6;
        }
        if (!CUPOM_ABERTO && !cupom_cancelavel) {
            ST2 = 4;
            return 1;
        }
        if (!CUPOM_ABERTO) {
            NovoDocumento("CANCELAMENTO DO CUPOM CCF:" + String.format("%06d", CCF));
        }
        for (Item item : ITENS) {
            if (!item.cancelado) {
                Estorna(item);
            }
        }
        DT -= desconto_cupom;
        AT -= acrescimo_cupom;
        desconto_cupom = 0;
        acrescimo_cupom = 0;
        CUPOM_ABERTO = false;
        EM_PAGAMENTO = false;
        CONSUMIDOR = "";
        DOCUMENTO.add("CUPOM CANCELADO");
        return 1;
    }

    /** desconto above zero is an order discount, below zero an order surcharge. */
    public static int IniciaFechamento(double desconto) {
        if (!Pronta()) {
            return -6;
        }
        if (!CUPOM_ABERTO || EM_PAGAMENTO || desconto >= TotalCupom()) {
            ST2 = 1;
            return 1;
        }
        desconto_cupom = Math.max(desconto, 0);
        acrescimo_cupom = Math.max(-desconto, 0);
        DT += desconto_cupom;
        AT += acrescimo_cupom;
        EM_PAGAMENTO = true;
        DOCUMENTO.add(String.format("SUBTOTAL %.2f DESC %.2f ACRESC %.2f TOTAL %.2f", TotalCupom() + desconto_cupom - acrescimo_cupom, desconto_cupom, acrescimo_cupom, TotalCupom()));
        return 1;
    }

    public static int Pagamento(String forma, double valor) {
        if (!Pronta()) {
            return -6;
        }
        if (!EM_PAGAMENTO || valor <= 0) {
            ST2 = 1;
            return 1;
        }
        pago += valor;
        DOCUMENTO.add(String.format("%s %.2f", forma, valor));
        return 1;
    }

    public static int TerminaFechamento(String mensagem) {
        if (!Pronta()) {
            return -6;
        }
        if (!EM_PAGAMENTO || pago < TotalCupom() - 0.005) {
            ST2 = 1;
            return 1;
        }
        DOCUMENTO.add(String.format("TROCO %.2f", pago - TotalCupom()));
        DOCUMENTO.addAll(Arrays.asList(mensagem.split("\n")));
        // the paper: the closed coupon goes to standard output
        System.out.println(String.join("\n", DOCUMENTO));
        CUPOM_ABERTO = false;
        EM_PAGAMENTO = false;
        CONSUMIDOR = "";
        cupom_cancelavel = true;
        ULTIMO_DOCUMENTO = new Date();
        return 1;
    }

    /** Opens a credit/debit voucher ("CDC") linked to the last coupon, or a management report ("RG"). */
    public static int AbreNaoFiscal(String tipo) {
        if (!Pronta()) {
            return -6;
        }
        if (tipo.equals(nao_fiscal)) {
            return 1;
        }
        if (CUPOM_ABERTO || nao_fiscal != null || (tipo.equals("CDC") && !cupom_cancelavel)) {
            ST1 = CUPOM_ABERTO ? 2 : 0;
            ST2 = CUPOM_ABERTO ? 0 : 1;
            return 1;
        }
        NovoDocumento(tipo.equals("CDC") ? "COMPROVANTE CREDITO OU DEBITO" : "RELATORIO GERENCIAL");
        GNF++;
        if (tipo.equals("CDC")) {
            CDC++;
        } else {
            GRG++;
        }
        nao_fiscal = tipo;
        return 1;
    }

    public static int ImprimeNaoFiscal(String texto) {
        if (!Pronta()) {
            return -6;
        }
        if (nao_fiscal == null) {
            ST2 = 1;
            return 1;
        }
        DOCUMENTO.add(texto.replace("\n", ""));
        return 1;
    }

    public static int FechaNaoFiscal() {
        if (!Pronta()) {
            return -6;
        }
        if (nao_fiscal == null) {
            ST2 = 1;
            return 1;
        }
        nao_fiscal = null;
        ULTIMO_DOCUMENTO = new Date();
        return 1;
    }

    /** X reading, sangria (0) or suprimento (1): documents refused while a coupon is open. */
    public static int Operacao(String titulo, int totalizador, double valor) {
        if (!Pronta()) {
            return -6;
        }
        if (CUPOM_ABERTO || nao_fiscal != null) {
            ST1 = 2;
            return 1;
        }
        NovoDocumento(titulo);
        GNF++;
        if (totalizador >= 0) {
            NAO_FISCAIS[totalizador] += valor;
            DOCUMENTO.add(String.format("VALOR %.2f", valor));
        }
        return 1;
    }

    /** Z reduction: cancels an open coupon, closes the day's totals and starts a new day; GT is kept. */
    public static int ReducaoZ() {
        if (!Pronta()) {
            return -6;
        }
        if (CUPOM_ABERTO) {
            CancelaCupom();
        }
        nao_fiscal = null;
        NovoDocumento("REDUCAO Z");
        CRZ++;
        DOCUMENTO.add("CRZ:" + String.format("%04d", CRZ));
        Arrays.fill(TOTAL, 0);
        Arrays.fill(NAO_FISCAIS, 0);
        VENDA_BRUTA = 0;
        DT = 0;
        AT = 0;
        CAN_T = 0;
        MOVIMENTO = null;
        return 1;
    }

    public static int AcionaGaveta() {
        if (!Pronta()) {
            return -6;
        }
        GAVETA++;
        return 1;
    }
}
