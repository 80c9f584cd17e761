// Stand-in for the Bematech fiscal printer library (the calls of Class_Bematech_09_09 and
// Class_Bematech_85_01), working over the in-memory printer impressora_fiscal.Class_Impressora_Fiscal.
// Returns 1 on success; counters, dates and amounts come back in the forms the drivers slice
// (COO "000123", dates "ddMMyy", times "HHmmss", amounts in digits with two implied decimals).
package solnovex;

import static impressora_fiscal.Class_Impressora_Fiscal.Digitos;

import impressora_fiscal.Class_Impressora_Fiscal;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Bematech {

    private static int Ler(BemaString valor, String texto) {
        if (Class_Impressora_Fiscal.Estado() != 1) {
            return -6;
        }
        valor.buffer = texto;
        return 1;
    }

    private static int Numero(String texto, java.util.function.DoubleFunction<Integer> comando) {
        try {
            return comando.apply(Class_Impressora_Fiscal.Valor(texto));
        } catch (NumberFormatException e) {
            return -2;
        }
    }

    public static int VerificaImpressoraLigada() {
        return Class_Impressora_Fiscal.Estado();
    }

    public static int RetornoImpressora(BemaInteger ack, BemaInteger st1, BemaInteger st2) {
        ack.number = Class_Impressora_Fiscal.LIGADA ? 6 : 0;
        st1.number = Class_Impressora_Fiscal.ST1 | (Class_Impressora_Fiscal.POUCO_PAPEL ? 64 : 0);
        st2.number = Class_Impressora_Fiscal.ST2;
        return Class_Impressora_Fiscal.LIGADA ? 1 : -6;
    }

    /**
     * st3 is always 0 here, where the Bematech library fills it with the printer's third status
     * byte.
     */
    public static int RetornoImpressoraMFD(BemaInteger ack, BemaInteger st1, BemaInteger st2, BemaInteger st3) {
        st3.number = 0;
        return RetornoImpressora(ack, st1, st2);
    }

    public static int FlagsFiscais(BemaInteger flag) {
        flag.number = Class_Impressora_Fiscal.Flags();
        return Class_Impressora_Fiscal.Estado();
    }

    public static int AcionaGaveta() {
        return Class_Impressora_Fiscal.AcionaGaveta();
    }

    public static int LeituraX() {
        return Class_Impressora_Fiscal.Operacao("LEITURA X", -1, 0);
    }

    /**
     * data and hora are ignored; the Bematech library uses them to adjust the printer's clock
     * before the reduction.
     */
    public static int ReducaoZ(String data, String hora) {
        return Class_Impressora_Fiscal.ReducaoZ();
    }

    public static int VendeItemDepartamento(String codigo, String descricao, String aliquota, String valorUnitario, String quantidade, String acrescimo, String desconto, String indiceDepartamento, String unidade) {
        try {
            return Class_Impressora_Fiscal.VendeItem(codigo, descricao, aliquota, Class_Impressora_Fiscal.Valor(valorUnitario), Class_Impressora_Fiscal.Valor(quantidade), Class_Impressora_Fiscal.Valor(acrescimo), Class_Impressora_Fiscal.Valor(desconto), unidade);
        } catch (NumberFormatException e) {
            return -2;
        }
    }

    /**
     * tipo is ignored, so valor is always taken as an amount; in the Bematech library "%" makes it
     * a percentage of the subtotal.
     */
    public static int IniciaFechamentoCupom(String acrescimoDesconto, String tipo, String valor) {
        return Numero(valor, v -> Class_Impressora_Fiscal.IniciaFechamento(acrescimoDesconto.equals("A") ? -v : v));
    }

    public static int EfetuaFormaPagamento(String forma, String valor) {
        return Numero(valor, v -> Class_Impressora_Fiscal.Pagamento(forma, v));
    }

    public static int TerminaFechamentoCupom(String mensagem) {
        return Class_Impressora_Fiscal.TerminaFechamento(mensagem);
    }

    /**
     * forma, valor and coo are ignored, and the voucher always follows the last coupon; the
     * Bematech library links it to the given payment form, amount and coupon.
     */
    public static int AbreComprovanteNaoFiscalVinculado(String forma, String valor, String coo) {
        return Class_Impressora_Fiscal.AbreNaoFiscal("CDC");
    }

    public static int UsaComprovanteNaoFiscalVinculado(String texto) {
        return Class_Impressora_Fiscal.ImprimeNaoFiscal(texto);
    }

    public static int FechaComprovanteNaoFiscalVinculado() {
        return Class_Impressora_Fiscal.FechaNaoFiscal();
    }

    /** The first line opens the report. */
    public static int RelatorioGerencial(String texto) {
        int retorno = Class_Impressora_Fiscal.AbreNaoFiscal("RG");
        return retorno != 1 ? retorno : Class_Impressora_Fiscal.ImprimeNaoFiscal(texto);
    }

    public static int FechaRelatorioGerencial() {
        return Class_Impressora_Fiscal.FechaNaoFiscal();
    }

    public static int CancelaItemGenerico(String item) {
        return Numero(item, v -> Class_Impressora_Fiscal.CancelaItem((int) v));
    }

    public static int CancelaCupom() {
        return Class_Impressora_Fiscal.CancelaCupom();
    }

    public static int NumeroCupom(BemaString coo) {
        return Ler(coo, String.format("%06d", Class_Impressora_Fiscal.COO));
    }

    public static int NumeroOperacoesNaoFiscais(BemaString gnf) {
        return Ler(gnf, String.format("%06d", Class_Impressora_Fiscal.GNF));
    }

    public static int ContadorRelatoriosGerenciaisMFD(BemaString grg) {
        return Ler(grg, String.format("%06d", Class_Impressora_Fiscal.GRG));
    }

    public static int ContadorComprovantesCreditoMFD(BemaString cdc) {
        return Ler(cdc, String.format("%04d", Class_Impressora_Fiscal.CDC));
    }

    public static int NumeroReducoes(BemaString crz) {
        return Ler(crz, String.format("%04d", Class_Impressora_Fiscal.CRZ));
    }

    public static int NumeroIntervencoes(BemaString cro) {
        return Ler(cro, String.format("%04d", Class_Impressora_Fiscal.CRO));
    }

    public static int ContadorCupomFiscalMFD(BemaString ccf) {
        return Ler(ccf, String.format("%06d", Class_Impressora_Fiscal.CCF));
    }

    public static int DataMovimento(BemaString data) {
        Date movimento = Class_Impressora_Fiscal.MOVIMENTO;
        return Ler(data, new SimpleDateFormat("ddMMyy").format(movimento == null ? new Date() : movimento));
    }

    /**
     * Both values come from the computer's clock, while the Bematech library reads the printer's
     * own clock.
     */
    public static int DataHoraImpressora(BemaString data, BemaString hora) {
        Date agora = new Date();
        Ler(hora, new SimpleDateFormat("HHmmss").format(agora));
        return Ler(data, new SimpleDateFormat("ddMMyy").format(agora));
    }

    public static int DataHoraUltimoDocumentoMFD(BemaString dataHora) {
        return Ler(dataHora, new SimpleDateFormat("ddMMyyHHmmss").format(Class_Impressora_Fiscal.ULTIMO_DOCUMENTO));
    }

    public static int VendaBruta(BemaString valor) {
        return Ler(valor, Digitos(Class_Impressora_Fiscal.VENDA_BRUTA, 18));
    }

    public static int GrandeTotal(BemaString valor) {
        return Ler(valor, Digitos(Class_Impressora_Fiscal.GT, 18));
    }

    public static int NumeroSerie(BemaString serie) {
        return Ler(serie, Class_Impressora_Fiscal.NUMERO_SERIE);
    }

    public static int Sangria(String valor) {
        return Numero(valor, v -> Class_Impressora_Fiscal.Operacao("SANGRIA", 0, v));
    }

    public static int Suprimento(String valor, String forma) {
        return Numero(valor, v -> Class_Impressora_Fiscal.Operacao("SUPRIMENTO " + forma, 1, v));
    }

    /**
     * Comma-separated: the 16 rate totalizers in one field (14 digits each), then I1, N1, F1, three
     * ISS ones, DT, AT, Can-T, DS, AS, Can-S and the 30 non-fiscal totalizers in one field.
     */
    public static int VerificaTotalizadoresParciaisMFD(BemaString totalizadores) {
        double[] total = Class_Impressora_Fiscal.TOTAL;
        StringBuilder aliquotas = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            aliquotas.append(Digitos(total[i], 14));
        }
        StringBuilder nao_fiscais = new StringBuilder();
        for (double valor : Class_Impressora_Fiscal.NAO_FISCAIS) {
            nao_fiscais.append(Digitos(valor, 14));
        }
        String zero = Digitos(0, 14);
        // The three ISS totalizers and DS, AS and Can-S are always zero here, where the Bematech
        // library reports their amounts.
        return Ler(totalizadores, String.join(",", aliquotas, Digitos(total[16], 14), Digitos(total[17], 14), Digitos(total[18], 14),
                zero, zero, zero, Digitos(Class_Impressora_Fiscal.DT, 14), Digitos(Class_Impressora_Fiscal.AT, 14),
                Digitos(Class_Impressora_Fiscal.CAN_T, 14), zero, zero, zero, nao_fiscais));
    }

    public static int RetornoAliquotas(BemaString aliquotas) {
        return Ler(aliquotas, String.join(",", Class_Impressora_Fiscal.ALIQUOTAS));
    }
}
