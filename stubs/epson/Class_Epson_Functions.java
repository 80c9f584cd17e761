// Stand-in for the Epson fiscal printer driver (the calls of melletro.Class_MELLETRO). It works over
// the same in-memory printer as the Daruma stand-in, so every call goes to daruma.Class_Daruma_Functions;
// only the sale of an item also takes the customer, printed on the coupon it opens.
package epson;

import daruma.Class_Daruma_Functions;

import impressora_fiscal.Class_Impressora_Fiscal;

import java.util.List;

public class Class_Epson_Functions {

    public Class_Epson_Functions() {
    }

    public void estadoCupom() {
        Class_Daruma_Functions.estadoCupom();
    }

    public boolean vendeItem(String codigo, String descricao, String aliquota, double qtde, Double vlrUnitario, Double vlrDesconto, Double vlrAcrescimo, String un, String ncm, String cest, String barras, Integer abreCupom, String cpf, String nome, String endereco) {
        if (!Class_Impressora_Fiscal.CUPOM_ABERTO) {
            Class_Impressora_Fiscal.CONSUMIDOR = (cpf + " " + nome + " " + endereco).trim();
        }
        return Class_Daruma_Functions.vendeItem(codigo, descricao, aliquota, qtde, vlrUnitario, vlrDesconto, vlrAcrescimo, un, ncm, cest, barras);
    }

    public boolean fechaCupom(Double desconto, Double acrescimo, String mensagem, List<String> f_pag, List<Double> valor, String cliente, String cpf, String endereco, String serie_nf, String numero_nf, boolean tef, String cdc) {
        return Class_Daruma_Functions.fechaCupom(desconto, acrescimo, mensagem, f_pag, valor, cliente, cpf, endereco, serie_nf, numero_nf, tef, cdc);
    }

    public boolean acionaGaveta() {
        return Class_Daruma_Functions.acionaGaveta();
    }

    public boolean cancelaItem(String item) {
        return Class_Daruma_Functions.cancelaItem(item);
    }

    public boolean cancelaCupom() {
        return Class_Daruma_Functions.cancelaCupom();
    }

    public String DataHoraImpressora() {
        return Class_Daruma_Functions.DataHoraImpressora();
    }

    public String DataHoraUltimoDocumento() {
        return Class_Daruma_Functions.DataHoraUltimoDocumento();
    }

    public String COO() {
        return Class_Daruma_Functions.COO();
    }

    public String CCF() {
        return Class_Daruma_Functions.CCF();
    }

    public String GNF() {
        return Class_Daruma_Functions.GNF();
    }

    public String GRG() {
        return Class_Daruma_Functions.GRG();
    }

    public String CDC() {
        return Class_Daruma_Functions.CDC();
    }

    public String CRZ() {
        return Class_Daruma_Functions.CRZ();
    }

    public String CRO() {
        return Class_Daruma_Functions.CRO();
    }

    public String GrandeTotal() {
        return Class_Daruma_Functions.GrandeTotal();
    }

    public String SN() {
        return Class_Daruma_Functions.SN();
    }
}
