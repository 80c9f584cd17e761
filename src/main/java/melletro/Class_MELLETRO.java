/*
 * Routes each fiscal printer operation of the sales screen to the driver chosen by the configured
 * brand and model: coupon state, item sale, coupon close, item and coupon cancel, drawer and
 * counter reads. VendeItem first checks the customer document by its length, then sells the item
 * and starts the stock update. FechaCupom builds the footer text from the customer fields and
 * approximate taxes of the sale table, closes the coupon, and only then saves the sale, items and
 * payments and updates the registers. The methods share static configuration in
 * Class_Variaveis_Vendas, the static totals and TEF_CDC in Class_Salva_Cupon, and the Swing fields
 * of Interface_Vendas.
 */
package melletro;

import solnovex.Class_Bematech_09_09;
import solnovex.Class_Bematech_85_01;

import daruma.Class_Daruma_Functions;

import epson.Class_Epson_Functions;

import java.text.NumberFormat;
import java.util.List;

import personalizados.IbrOptionpane;

import validar_CPF_CNPJ.Class_Valida_Cnpj;
import validar_CPF_CNPJ.Class_Valida_Cpf;

import variaveis.Class_Variaveis_Vendas;

import vendas.Interface_Vendas;

/**
 * Facade over the fiscal printer drivers. MELLETRO_MARCA picks the driver: "Bematech", "Epson" or
 * "Daruma", matched exactly. For Bematech, a model containing "4200" goes to Class_Bematech_09_09
 * and any other model to Class_Bematech_85_01. Any other brand falls through every switch and
 * leaves the method's default.
 */
public class Class_MELLETRO {
    
    /**
     * The Epson driver is a single instance kept for the class's lifetime, while the Bematech and
     * Daruma drivers are called statically, so every Epson call in this class goes through this
     * one object.
     */
    private static final Class_Epson_Functions Epson = new Class_Epson_Functions();
    
    /**
     * Returns nothing, so the state the driver reads is not passed back to the caller here. With a
     * brand that matches no case the call does nothing.
     */
    public static void EstadoCupom(){
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))Class_Bematech_09_09.estadoCupom();
                else Class_Bematech_85_01.estadoCupom();
                break;
            }
            case "Epson":{
                Epson.estadoCupom();
                break;
            }
            case "Daruma":{
                Class_Daruma_Functions.estadoCupom();
                break;
            }
        }
    }
    
    /**
     * The cpf parameter holds either a CPF or a CNPJ, and a blank value means no customer
     * document. It must not be null, because trim() would throw and nothing here catches it. Only
     * the Epson driver receives abreCupom, cpf, nome and endereco; the other drivers get the item
     * fields alone.
     */
    public static boolean VendeItem(String codigo, String descricao, String aliquota, double qtde, Double vlrUnitario, Double vlrDesconto, Double vlrAcrescimo, String un, Integer abreCupom, String cpf, String nome, String endereco, String ncm, String cest, String barras){
        // Starts true so that a blank document skips validation and goes straight to the printer.
        // With a brand that matches no case, info stays true and the stock update is still
        // scheduled.
        boolean info = true;
        if(!cpf.trim().isEmpty()){
            Integer length = cpf.length();
            // The length is taken from the untrimmed string and counts every character. For
            // example "12345678909" has 11 characters and gets the CPF check, while
            // "123.456.789-09" has 14 and gets the CNPJ check.
            switch (length) {
                case 11:{
                    if(!Class_Valida_Cpf.validacpf(cpf)){
                        info = false;
                        IbrOptionpane.Show(null,"CPF Inválido!");
                    }
                    break;
                }
                case 14:{
                    if(!Class_Valida_Cnpj.validaCnpj(cpf)){
                        info = false;
                        IbrOptionpane.Show(null,"CNPJ Inválido!");
                    }
                    break;
                }
                // Any other length is rejected without a check, so the item is not sent to the
                // printer and false is returned.
                default:{
                    info = false;
                    IbrOptionpane.Show(null,"CPF/CNPJ inválido!");
                    break;
                }
            }
        }
        if(info){
            switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
                case "Bematech":{
                    if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.vendeItem(codigo, descricao, aliquota, qtde, vlrUnitario, vlrDesconto, vlrAcrescimo, un, ncm, cest, barras);
                    else info = Class_Bematech_85_01.vendeItem(codigo, descricao, aliquota, qtde, vlrUnitario, vlrDesconto, vlrAcrescimo, un, ncm, cest, barras);
                    break;
                }
                case "Epson":{
                    info = Epson.vendeItem(codigo, descricao, aliquota, qtde, vlrUnitario, vlrDesconto, vlrAcrescimo, un, ncm, cest, barras, abreCupom, cpf, nome, endereco);
                    break;
                }
                case "Daruma":{
                    info = Class_Daruma_Functions.vendeItem(codigo, descricao, aliquota, qtde, vlrUnitario, vlrDesconto, vlrAcrescimo, un, ncm, cest, barras);
                    break;
                }
            }
            if(info){
                // For Epson the stock update runs on the calling thread before VendeItem returns.
                // For the other brands it runs on a new thread, so the UPDATE_ESTOQUE check and
                // the update may finish after the method has returned.
                if(Class_Variaveis_Vendas.MELLETRO_MARCA.equals("Epson")){
                    if(Class_Variaveis_Vendas.UPDATE_ESTOQUE()){
                         Class_Rotina_Atualiza_Estoque.Thread();
                    }
                } else {
                    new Thread( ()->{
                        if(Class_Variaveis_Vendas.UPDATE_ESTOQUE()){
                            Class_Rotina_Atualiza_Estoque.Thread();
                        }
                    }).start();
                }
            }
        }
        // Focus goes back to the product search field in every case, including after a rejected
        // document.
        Interface_Vendas.txt_produto_busca.grabFocus();
        return info;
    }
    
    /**
     * Prints the closing of the coupon, then records the sale locally. Returns true only if the
     * printer closed the coupon and, when the local records get that far, the items were read and
     * the A2 register update succeeded. Any exception is printed and the current value of info is
     * returned. A null serie_nf or numero_nf therefore returns false before anything is printed.
     */
    public static boolean FechaCupom(Double desconto, Double acrescimo, List<String> f_pag, List<Double> valor, String serie_nf, String numero_nf, Double comissao, Integer vendedor){
        // Starts false so that an exception thrown before or during the driver call makes the
        // method report failure.
        boolean info = false;
        boolean tef = false;
        try {
            String cdc = "";
            NumberFormat formatoMoeda = NumberFormat.getCurrencyInstance();
            String mensagem;
            // Adds the NF line only when both serie_nf and numero_nf are non-blank. No separator
            // is written between the number and "SERIE:", so numero_nf "123" with serie_nf "1"
            // prints "NF:123SERIE:1".
            if(serie_nf.trim().isEmpty()==false && numero_nf.trim().isEmpty()==false)mensagem = "MD5:" + Class_Variaveis_Vendas.MELLETRO_MD5_IMPRESSO_CUPOM + "\nNF:" + numero_nf + "SERIE:" + serie_nf + "\n" + Class_Variaveis_Vendas.MELLETRO_NOME_COMERCIAL+" "+Class_Variaveis_Vendas.MELLETRO_VERSAO + "\n";
            else mensagem = "MD5:" + Class_Variaveis_Vendas.MELLETRO_MD5_IMPRESSO_CUPOM + "\n" + Class_Variaveis_Vendas.MELLETRO_NOME_COMERCIAL+" "+Class_Variaveis_Vendas.MELLETRO_VERSAO + "\n";
            // TEF_CDC is read once and set back to null. The next close therefore sees no CDC
            // unless a new one is stored, and tef tells the driver whether this coupon carries
            // one.
            if(Class_Salva_Cupon.TEF_CDC!=null) {
                tef = true;
                cdc = Class_Salva_Cupon.TEF_CDC;
                Class_Salva_Cupon.TEF_CDC = null;
            }
            // Customer lines are appended in a fixed order: name, then CPF/CNPJ, then address,
            // each only when its trimmed text is non-blank. The same trimmed texts are passed to
            // the driver again as separate arguments.
            if(Interface_Vendas.txt_cliente_nome.getText().trim().isEmpty()==false){
                mensagem = mensagem + "Cliente: " + Interface_Vendas.txt_cliente_nome.getText().trim() + "\n";
            }
            if(Interface_Vendas.txt_cliente_cpf.getText().trim().isEmpty()==false){
                mensagem = mensagem + "CPF/CNPJ: " + Interface_Vendas.txt_cliente_cpf.getText().trim() + "\n";
            }
            if(Interface_Vendas.txt_cliente_endereco.getText().trim().isEmpty()==false){
                mensagem = mensagem + "Endereço: " + Interface_Vendas.txt_cliente_endereco.getText().trim() + "\n";
            }
             // This sale's approximate taxes, summed from its own items before the coupon is
             // closed. Every row counts, including rows with quantity zero.
             Class_Salva_Cupon.tributos_federais=0.0;
             Class_Salva_Cupon.tributos_estaduais=0.0;
             Class_Salva_Cupon.tributos_municipais=0.0;
             Class_Salva_Cupon.valor_produtos=0.0;
             // For each row, column 12 is read as the NCM and column 8 as the row total. The total
             // is text with a comma decimal, so "12,50" becomes "12.50" and parses to 12.5. A
             // value that still fails to parse throws, which is caught below before anything is
             // printed.
             for (int i = 0; i < Interface_Vendas.Table_Venda.getRowCount(); i++) {
                String ncm = String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,12));
                Double total = Double.parseDouble(String.valueOf(Interface_Vendas.Table_Venda.getValueAt(i,8)).replace(",", "."));
                Class_Salva_Cupon.tributos_federais += Class_MELLETRO_Calcula_Impostos.Tributos_Federais(ncm,total);
                Class_Salva_Cupon.tributos_estaduais += Class_MELLETRO_Calcula_Impostos.Tributos_Estaduais(ncm,total);
                Class_Salva_Cupon.tributos_municipais += Class_MELLETRO_Calcula_Impostos.Tributos_Municipais(ncm,total);
                Class_Salva_Cupon.valor_produtos += total;
             }
             // Each percentage is tax divided by the product total times 100. For example, federal
             // 1.35 over 10.00 gives 13.50, printed with two decimals in the default locale. Only
             // the federal and state figures go into the message; the municipal sum stays in
             // Class_Salva_Cupon. With an empty table both sums are zero and the division prints
             // NaN.
             mensagem = mensagem + "Trib Aprox R$: Federal "+formatoMoeda.format(Class_Salva_Cupon.tributos_federais)+" ("+String.format("%.02f",Class_Salva_Cupon.tributos_federais/Class_Salva_Cupon.valor_produtos * 100)+"%)"+" Estadual "+""+formatoMoeda.format(Class_Salva_Cupon.tributos_estaduais)+" ("+String.format("%.02f",Class_Salva_Cupon.tributos_estaduais/Class_Salva_Cupon.valor_produtos * 100)+"%)"+" Fonte: "+Class_MELLETRO_Calcula_Impostos.Fonte() + " " +Class_MELLETRO_Calcula_Impostos.UF() + " " + Class_MELLETRO_Calcula_Impostos.Chave()+";";
            // With a brand that matches no case, info stays false, so nothing is saved and false
            // is returned.
            switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
                case "Bematech":{
                    if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200")){
                        info = Class_Bematech_09_09.fechaCupom(desconto, acrescimo, mensagem, f_pag, valor, Interface_Vendas.txt_cliente_nome.getText().trim(), Interface_Vendas.txt_cliente_cpf.getText().trim(), Interface_Vendas.txt_cliente_endereco.getText().trim() , serie_nf, numero_nf, tef, cdc);
                        // The drawer opens only when MELLETRO_GAVETA is exactly "S". It is
                        // triggered after fechaCupom whatever that call returned.
                        if(Class_Variaveis_Vendas.MELLETRO_GAVETA.equals("S"))Class_Bematech_09_09.acionaGaveta();
                    } else {
                        info = Class_Bematech_85_01.fechaCupom(desconto, acrescimo, mensagem, f_pag, valor, Interface_Vendas.txt_cliente_nome.getText().trim(), Interface_Vendas.txt_cliente_cpf.getText().trim(), Interface_Vendas.txt_cliente_endereco.getText().trim(), serie_nf, numero_nf, tef, cdc);
                        if(Class_Variaveis_Vendas.MELLETRO_GAVETA.equals("S"))Class_Bematech_85_01.acionaGaveta();
                    }
                    break;
                }
                case "Epson":{
                    info = Epson.fechaCupom(desconto, acrescimo, mensagem, f_pag, valor, Interface_Vendas.txt_cliente_nome.getText().trim(), Interface_Vendas.txt_cliente_cpf.getText().trim(), Interface_Vendas.txt_cliente_endereco.getText().trim(), serie_nf, numero_nf, tef, cdc);
                    if(Class_Variaveis_Vendas.MELLETRO_GAVETA.equals("S"))Epson.acionaGaveta();
                    break;
                }
                case "Daruma":{
                    info = Class_Daruma_Functions.fechaCupom(desconto, acrescimo, mensagem, f_pag, valor, Interface_Vendas.txt_cliente_nome.getText().trim(), Interface_Vendas.txt_cliente_cpf.getText().trim(), Interface_Vendas.txt_cliente_endereco.getText().trim(), serie_nf, numero_nf, tef, cdc);
                    if(Class_Variaveis_Vendas.MELLETRO_GAVETA.equals("S"))Class_Daruma_Functions.acionaGaveta();
                    break;
                }
            }
            Interface_Vendas.txt_produto_busca.grabFocus();
            // Local records are written only after the driver reported a successful close.
            // SaveCupom stores the COO, the CCF and the printer date-time, each read from the
            // printer at this point, after the close.
            if(info){
                Integer VENDA_ID = 0;
                VENDA_ID = Class_Salva_Cupon.SaveCupom(COO(), CCF(), DataHoraImpressora(), comissao);
                if(VENDA_ID>0){
                    // CCF() is a new driver query on each call. This method calls it up to four
                    // times for the same sale and expects the same value each time.
                    info = Class_Salva_Cupon_Produtos.SalvaProdutos(VENDA_ID, CCF());
                    // Payments are saved, once the items were read, before the H2 register is
                    // updated. venda_id is set only after both succeed.
                    if(info && Class_Salva_Cupon_Pagamentos.Salvar_Formas_Pagamento(VENDA_ID))if(Class_Atualiza_Registros_MELLETRO.UpdateRegisterH2(CCF())){
                        Class_Variaveis_Vendas.venda_id = VENDA_ID;
                        // The third argument to UpdateRegisterA2 is 1 when there is no NF number
                        // and 3 when one was given.
                        if(numero_nf.trim().isEmpty())info = Class_Atualiza_Registros_MELLETRO.UpdateRegisterA2(CCF(), null, 1);
                        else info = Class_Atualiza_Registros_MELLETRO.UpdateRegisterA2(CCF(), null, 3);
                    }
                }
            }
            Interface_Vendas.txt_produto_busca.grabFocus();
        } catch (Exception e) {
            // The exception is only printed. The caller sees just the boolean, which may already
            // be true if the failure came after the printer closed the coupon.
            e.printStackTrace();
        }
        return info;
    }
    
    /**
     * Always returns true, whatever the brand and whether or not the drawer was opened. The drawer
     * fires only when MELLETRO_GAVETA equals "S" exactly.
     */
    public static boolean AbreGaveta(){
        boolean info = true;
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200")){
                    if(Class_Variaveis_Vendas.MELLETRO_GAVETA.equals("S")){
                        Class_Bematech_09_09.acionaGaveta();
                    }
                } else {
                    if(Class_Variaveis_Vendas.MELLETRO_GAVETA.equals("S"))Class_Bematech_85_01.acionaGaveta();
                }
                break;
            }
            case "Epson":{
                if(Class_Variaveis_Vendas.MELLETRO_GAVETA.equals("S"))Epson.acionaGaveta();
                break;
            }
            case "Daruma":{
                if(Class_Variaveis_Vendas.MELLETRO_GAVETA.equals("S"))Class_Daruma_Functions.acionaGaveta();
                break;
            }
        }
        return info;
    }
    
    /**
     * The item string is passed to the driver unchanged. The result is false for a brand that
     * matches no case, and focus returns to the product search field either way.
     */
    public static boolean CancelaItem(String item){
        boolean info = false;
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.cancelaItem(item);
                else info = Class_Bematech_85_01.cancelaItem(item);
                break;
            }
            case "Epson":{
                info = Epson.cancelaItem(item);
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.cancelaItem(item);
                break;
            }
        }
        Interface_Vendas.txt_produto_busca.grabFocus();
        return info;
    }

    public static boolean CancelaCupon(){
        boolean info = false;
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.cancelaCupom();
                else info = Class_Bematech_85_01.cancelaCupom();
                break;
            }
            case "Epson":{
                info = Epson.cancelaCupom();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.cancelaCupom();
                break;
            }
        }
        // After a successful cancel, the stock update runs on the calling thread for every brand,
        // unlike VendeItem, where only Epson runs it inline.
        if(info){
            if(Class_Variaveis_Vendas.UPDATE_ESTOQUE()){
                Class_Rotina_Atualiza_Estoque.Thread();
            }
            info = true;
        }
        return info;
    }
    
    /**
     * Returns the driver's string as is, or "" for a brand that matches no case. FechaCupom stores
     * this value with the sale right after the close.
     */
    public static String DataHoraImpressora(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.DataHoraImpressora();
                else info = Class_Bematech_85_01.DataHoraImpressora();
                break;
            }
            case "Epson":{
                info = Epson.DataHoraImpressora();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.DataHoraImpressora();
                break;
            }
        }
        return info;
    }

    /**
     * Like the other counter reads below, returns "" when the brand matches no case. Callers that
     * save this value cannot tell that case apart from a printer that returned an empty string.
     */
    public static String COO(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.COO();
                else info = Class_Bematech_85_01.COO();
                break;
            }
            case "Epson":{
                info = Epson.COO();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.COO();
                break;
            }
        }
        return info;
    }
    
    /**
     * The driver methods are named GrandeTotal, while the facade exposes them as GT.
     */
    public static String GT(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.GrandeTotal();
                else info = Class_Bematech_85_01.GrandeTotal();
                break;
            }
            case "Epson":{
                info = Epson.GrandeTotal();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.GrandeTotal();
                break;
            }
        }
        return info;
    }
    
    public static String SN(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.SN();
                else info = Class_Bematech_85_01.SN();
                break;
            }
            case "Epson":{
                info = Epson.SN();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.SN();
                break;
            }
        }
        return info;
    }
    
    /**
     * FechaCupom uses this value for SaveCupom, SalvaProdutos, UpdateRegisterH2 and
     * UpdateRegisterA2, so its format is whatever each driver returns.
     */
    public static String CCF(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.CCF();
                else info = Class_Bematech_85_01.CCF();
                break;
            }
            case "Epson":{
                info = Epson.CCF();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.CCF();
                break;
            }
        }
        return info;
    }
    
    public static String CRZ(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.CRZ();
                else info = Class_Bematech_85_01.CRZ();
                break;
            }
            case "Epson":{
                info = Epson.CRZ();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.CRZ();
                break;
            }
        }
        return info;
    }
    
    public static String CRO(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.CRO();
                else info = Class_Bematech_85_01.CRO();
                break;
            }
            case "Epson":{
                info = Epson.CRO();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.CRO();
                break;
            }
        }
        return info;
    }
    
    public static String GNF(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.GNF();
                else info = Class_Bematech_85_01.GNF();
                break;
            }
            case "Epson":{
                info = Epson.GNF();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.GNF();
                break;
            }
        }
        return info;
    }
    
    public static String GRG(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.GRG();
                else info = Class_Bematech_85_01.GRG();
                break;
            }
            case "Epson":{
                info = Epson.GRG();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.GRG();
                break;
            }
        }
        return info;
    }
    
    /**
     * Reads the value from the printer driver. It is separate from Class_Salva_Cupon.TEF_CDC,
     * which FechaCupom passes to the driver as cdc.
     */
    public static String CDC(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.CDC();
                else info = Class_Bematech_85_01.CDC();
                break;
            }
            case "Epson":{
                info = Epson.CDC();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.CDC();
                break;
            }
        }
        return info;
    }
    
    /**
     * A separate driver query from DataHoraImpressora, with the same "" result when the brand
     * matches no case.
     */
    public static String DataHoraUltimoDocumento(){
        String info = "";
        switch (Class_Variaveis_Vendas.MELLETRO_MARCA) {
            case "Bematech":{
                if(Class_Variaveis_Vendas.MELLETRO_MODELO.contains("4200"))info = Class_Bematech_09_09.DataHoraUltimoDocumento();
                else info = Class_Bematech_85_01.DataHoraUltimoDocumento();
                break;
            }
            case "Epson":{
                info = Epson.DataHoraUltimoDocumento();
                break;
            }
            case "Daruma":{
                info = Class_Daruma_Functions.DataHoraUltimoDocumento();
                break;
            }
        }
        return info;
    }
    
}
