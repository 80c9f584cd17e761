/*
 * Drives a fiscal printer through the Bematech class: selling items, closing receipts with
 * payments, TEF vouchers and credit reports, cash withdrawals and deposits, X and Z readings, and
 * counter queries. Most public methods follow one sequence. A Bematech call stores its code in
 * iRetorno, analisaiRetorno turns that code into retorno, and retornoImpressora reads the status
 * bytes into retorno1. Success means both flags are 1. These three static fields are shared by
 * every method, so they only ever describe the latest command. reducaoZ and the document-saving
 * paths then store printer totals and counters through the sales database connection and the
 * MELLETRO helpers.
 */
package solnovex;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import melletro.Class_Atualiza_Registros_MELLETRO;
import melletro.Class_MELLETRO;
import melletro.Class_Salva_Documentos;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Bematech_85_01
{   
    /**
     * Set to 0 by analisaiRetorno when the last return code is one of its listed errors, otherwise
     * 1; with retorno1 it decides each method's success.
     */
    private static int retorno = 1;
    /**
     * Set to 0 by retornoImpressora when a status byte reports a condition, 1 otherwise; stays 1
     * when the ACK byte is not 6.
     */
    private static int retorno1 = 1;
    /**
     * Code of the latest Bematech call. retornoImpressora overwrites it with the status query's
     * own code, so analisaiRetorno has to run before retornoImpressora to see the command's
     * result.
     */
    private static int iRetorno;
    
    /**
     * Shows a message and sets retorno to 0 for each listed code. A code not listed leaves retorno
     * at 1 and shows nothing: 1, any positive value, -27, and -17 through -9. The reset to 1 keeps
     * an earlier failure from carrying over.
     */
    public static void analisaiRetorno()
    {
        retorno = 1;
        switch (iRetorno) {
            case -28:
                IbrOptionpane.Show(null, "Não há informações para a serem impressas!");
                retorno = 0;
                break;
            case -26:
                IbrOptionpane.Show(null, "Transação já Efetuada!");
                retorno = 0;    
                break;
            case -25:
                IbrOptionpane.Show(null, "Totalizador não fiscal não programado!");
                retorno = 0; 
                break;
            case -24:
                IbrOptionpane.Show(null, "Forma de Pagamento não Programada!");
                retorno = 0;                 
                break;                
            case -23:
                IbrOptionpane.Show(null, "Não foi possível terminar a Operação!");
                retorno = 0;                 
                break;                
            case -22:
                IbrOptionpane.Show(null, "Não foi possível Terminar a Impressão!");
                retorno = 0; 
                break;                
            case -21:
                IbrOptionpane.Show(null, "A Transação não foi aprovada!");
                retorno = 0; 
                break;                
            case -20:
                IbrOptionpane.Show(null, "Transação Cancelada pelo Operador!");
                retorno = 0; 
                break;                
            case -19:
                IbrOptionpane.Show(null, "Parâmetros Diferentes!");
                retorno = 0; 
                break;                
            case -18:
                IbrOptionpane.Show(null, "Não foi possível abrir o arquivo INTPOS.001!");
                retorno = 0; 
                break;                
            case -8:
                IbrOptionpane.Show(null, "Erro ao criar ou gravar no arquivo Retorno.txt ou Status.txt!");
                retorno = 0; 
                break;
            case -7:
                IbrOptionpane.Show(null, "Banco não Cadastrado no Arquivo BemaFI32.ini!");
                retorno = 0;
                break;   
            case -6:
                IbrOptionpane.Show(null, "Impressora Desligada ou Desconectada!");
                retorno = 0;
                break;
            case -5:
                IbrOptionpane.Show(null, "Parãmetro Inválido!");
                retorno = 0;
                break;
          case -4:
                IbrOptionpane.Show(null, "Arquivo BEMAFI32.INI não encontrado!");
                retorno = 0;
                break; 
          case -3:
                IbrOptionpane.Show(null, "Alíquota não programa!");
                retorno = 0;
                break;
          case -2:
                IbrOptionpane.Show(null, "Parâmetro Inválido!");
                retorno = 0;
                break;
          case -1:
                IbrOptionpane.Show(null, "Erro de Execução na função. Verifique!");
                retorno = 0;
                break;
          case 0:
                IbrOptionpane.Show(null, "Erro ao executar o comando!");
                retorno = 0;
                break;
        }        
    }
    
    /**
     * Queries the printer status into ACK, ST1, ST2 and ST3 and reports conditions found in ST1
     * and ST2. Each byte goes through its own if-else chain from the highest bit down, so each
     * byte gives at most one message. ST3 only appears in the summary line.
     */
    public static void retornoImpressora()
    {
        retorno1 = 1;
        BemaInteger ACK     = new BemaInteger();
        BemaInteger ST1     = new BemaInteger();
        BemaInteger ST2     = new BemaInteger();
        BemaInteger ST3     = new BemaInteger();
        iRetorno = Bematech.RetornoImpressoraMFD(ACK, ST1, ST2, ST3);
        
        // The status bytes are examined only when ACK is 6; for any other ACK retorno1 stays at 1
        // and nothing is shown.
        if(ACK.getNumber() == 6)
        {
            // ANALIZA ST1           
            if(ST1.getNumber() >= 128)
            {
                IbrOptionpane.Show(null, "Fim de Papel");
                retorno1 = 0;
            }
            // 64 alone (paper near its end) is only a warning; with it set, the bits below are read
            else if(ST1.getNumber() == 64){retorno1 = 1;}
            else if(ST1.getNumber() % 64 >= 32)
            {
                // Reached when ST1 % 64 is 32 or more: the modulo drops bit 64, so the lower bits
                // are still read when it is set, e.g. ST1 = 72 gives 72 % 64 = 8 and ends at the
                // ESC message.
                IbrOptionpane.Show(null, "Erro no Relógio");
                retorno1 = 0;
            }
            else if(ST1.getNumber() % 64 >= 16)
            {
                IbrOptionpane.Show(null, "Impressora em Erro");
                retorno1 = 0;
            }
            else if(ST1.getNumber() % 64 >= 8)
            {
                IbrOptionpane.Show(null, "Comando não iniciado com ESC");
                retorno1 = 0;
            }
            else if(ST1.getNumber() % 64 >= 4)
            {
                IbrOptionpane.Show(null, "Comando Inexistente");
                retorno1 = 0;
            }
            else if(ST1.getNumber() % 64 >= 2)
            {
                IbrOptionpane.Show(null, "Cupom Aberto");
                retorno1 = 0;
            }
            else if(ST1.getNumber() % 64 >= 1)
            {
                IbrOptionpane.Show(null, "Número de Parâmetros(s) Inválido(s)");
                retorno1 = 0;
            }
            
            // ANALIZA ST2
            if(ST2.getNumber() >= 128)
            {
                // ST2 uses plain thresholds with no modulo, so only its highest set bit produces a
                // message; for example 24 passes the 16 test and shows the rate message, hiding
                // the capacity one.
                IbrOptionpane.Show(null, "Tipo de Parâmetro de Comando Inválido");
                retorno1 = 0;
            }
            else if(ST2.getNumber() >= 64)
            {                
                IbrOptionpane.Show(null, "Memória Fiscal Lotada");
                retorno1 = 0;
            }
            else if(ST2.getNumber() >= 32)
            {
                IbrOptionpane.Show(null, "Erro na mamória RAM");
                retorno1 = 0;
            }
            else if(ST2.getNumber() >= 16)
            {
                IbrOptionpane.Show(null, "Alíquota Não programada");
                retorno1 = 0;
            }
            else if(ST2.getNumber() >= 8){
                IbrOptionpane.Show(null, "Capacidade de Alíquotas Lotada");
                retorno1 = 0;
            }
            else if(ST2.getNumber() >= 4){
                IbrOptionpane.Show(null, "Cancelamento não Perminito");
                retorno1 = 0;
            }
            else if(ST2.getNumber() >= 2)
            {
                IbrOptionpane.Show(null, "CNPJ/IE do Proprietário não programado");
                retorno1 = 0;
            }
            else if(ST2.getNumber() >= 1){
                IbrOptionpane.Show(null, "Comando não Executado");
                retorno1 = 0;
            }
     
            // The raw byte summary appears only when the preceding analisaiRetorno call set
            // retorno to 0 and at least one status byte is nonzero.
            if(retorno == 0)
            {                        
                if(ST1.getNumber() > 0 || ST2.getNumber() > 0 || ST3.getNumber() > 0)
                {
                    IbrOptionpane.Show(null, "Status da Impressora : ACK: " + ACK.getNumber() + ", ST1: " + ST1.getNumber() + ", ST2 : " + ST2.getNumber() + ", ST3 : " + ST3.getNumber());                    
                }
            }
        }
    }  
    
    /**
     * Returns false only for -6 from the power check; other failures still show their message but
     * return true. retornoImpressora is not called here, so iRetorno still holds this call's own
     * code when compared.
     */
    public static boolean VerificaEstadoImpressora()
    {
        iRetorno = Bematech.VerificaImpressoraLigada();
        analisaiRetorno();
        return iRetorno == -6 ? false : true;
    }
    
    /**
     * Reads the fiscal flags and may cancel the open receipt through the MELLETRO layer; the
     * results of analisaiRetorno and retornoImpressora only show messages and do not gate that
     * decision.
     */
    public static void estadoCupom()
    {
        BemaInteger flagFiscal  = new BemaInteger();
        
        iRetorno = Bematech.FlagsFiscais(flagFiscal);
        analisaiRetorno();
        retornoImpressora();
        // Flag bits 1 (receipt open) and 32 (cancelling allowed) trigger cancelling the open
        // receipt, whatever the other bits say.
        if((flagFiscal.getNumber() & 33) == 33)
        {
            Class_MELLETRO.CancelaCupon();
        }
    }
    
    /**
     * Opens the cash drawer; true only when both the return code and the status bytes came back
     * clean.
     */
    public static boolean acionaGaveta()
    {
        boolean info = false;
        iRetorno = Bematech.AcionaGaveta();
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){info = true;}
        return info;
    }
    
    /**
     * Issues an X reading, with the same success test as acionaGaveta.
     */
    public static boolean leituraX()
    {
        boolean info = false;
        iRetorno = Bematech.LeituraX();
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){info = true;}
        return info;
    }
    /**
     * Issues the Z reduction and stores a header row in MELLETRO_REDUCAOZ and one row per
     * totalizer in MELLETRO_REDUCAOZ_TOT, tagging R02 and R03 records after each part. Returns the
     * generated header id, or 0 when a reading or the reduction fails or no id comes back. An
     * exception after the header insert is logged and shown, and the id already obtained is still
     * returned.
     */
    public static Integer reducaoZ()
    {
        Integer redZ = 0;
        // These patterns match the strings built by DataMovimento (dd.MM.20yy) and
        // DataHoraImpressora (dd.MM.20yy HH:mm:ss).
        SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat timestamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        
        String DtMovimento = DataMovimento();
        String VendaBruta = VendaBruta();
        String GrandeTotal = GrandeTotal();
        // Read before ReducaoZ is issued, so the values stored below are what the printer reported
        // before the reduction.
        String TotalizadoresLidos = TotalizadoresParciais();
        String AliquotasLidas = RetornoAliquotas();
        // Cursor over fixed 14-digit fields; it marks the end of the current field, so the field
        // read spans aux - 14 to aux.
        int aux = 14;
        
        String dt = DataHoraImpressora();
        // A failed reading gives null after its message: the reduction is then not sent and 0 is
        // returned.
        if(DtMovimento == null || VendaBruta == null || GrandeTotal == null || TotalizadoresLidos == null || AliquotasLidas == null || dt == null){return redZ;}
        String[] Totalizadores = TotalizadoresLidos.split(",");
        String[] AliquotasICMS = AliquotasLidas.split(",");
        // DataHoraImpressora gives dd.MM.yyyy HH:mm:ss, so characters 0 to 10 are the date and 11
        // to 19 the time passed to ReducaoZ.
        String Data = dt.substring(0, 10);
        String Hora = dt.substring(11, 19);
        iRetorno = Bematech.ReducaoZ(Data, Hora);
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1)
        {
            try
            {
                // Read after the reduction succeeded, so it reflects the printer's counter at that
                // point; the same value is reused for every totalizer row.
                String crz = CRZ();
                try(Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement(
                                "insert into MELLETRO_REDUCAOZ (" +
                                "MELLETRO_REDUCAOZ_TERMINAL," +
                                "MELLETRO_REDUCAOZ_DATA_MOV," + 
                                "MELLETRO_REDUCAOZ_CRZ," + 
                                "MELLETRO_REDUCAOZ_COO," + 
                                "MELLETRO_REDUCAOZ_CRO," + 
                                "MELLETRO_REDUCAOZ_VENDA_BRUTA," + 
                                "MELLETRO_REDUCAOZ_GT," + 
                                "MELLETRO_REDUCAOZ_DATA" + 
                                ") values(?,?,?,?,?,?,?,?) " + 
                                "returning MELLETRO_REDUCAOZ_ID")){
                        Pstmt.setString(1, Class_Variaveis_Vendas.SYSTEM_ID);
                        Pstmt.setDate(2, new Date(date.parse(DtMovimento).getTime()));
                        Pstmt.setString(3,crz);
                        Pstmt.setString(4, COO());
                        Pstmt.setString(5,CRO());
                        // Amounts arrive as digit strings with two implied decimals; a dot goes in
                        // before the last two digits, e.g. 123456 becomes 1234.56.
                        Pstmt.setDouble(6, Double.parseDouble(VendaBruta.substring(0, VendaBruta.length() - 2) + "."+ VendaBruta.substring(VendaBruta.length() - 2,VendaBruta.length())));
                        Pstmt.setDouble(7, Double.parseDouble(GrandeTotal.substring(0, GrandeTotal.length() - 2) + "."+ GrandeTotal.substring(GrandeTotal.length() - 2,GrandeTotal.length())));
                        Pstmt.setTimestamp(8,new Timestamp(timestamp.parse(dt).getTime()));
                        // The insert ends with a returning clause, so executeQuery yields the new
                        // MELLETRO_REDUCAOZ_ID; with no row redZ stays 0.
                        ResultSet rs = Pstmt.executeQuery();
                        if(rs.next()){redZ = rs.getInt(1);}
                }
                // Runs after the header connection is closed, passing the id just obtained.
                Class_Atualiza_Registros_MELLETRO.UpdateRegisterR02(redZ);
                ArrayList<String>   aliquotas = new ArrayList<>();
                ArrayList<String>   valores   = new ArrayList<>();
                for(int i = 0; i < AliquotasICMS.length; i++)
                {
                    // Totalizadores[0] holds one 14-digit field per rate, the last two digits
                    // being cents; for i = 1 aux is 28, giving characters 14 to 26, a dot, then 26
                    // to 28, so 00000000012345 becomes 000000000123.45.
                    String valueICMS = Totalizadores[0].substring((aux - 14), (aux - 2)) + "." + Totalizadores[0].substring((aux - 2), aux);
                    // Rates equal to 0000 are skipped, but aux still advances below, keeping later
                    // fields aligned with their rate index.
                    if(!AliquotasICMS[i].equals("0000"))
                    {
                        // Code is the one-based rate position, T and the rate digits; e.g. i = 2
                        // with rate 1800 gives 03T1800.
                        aliquotas.add((String.format("%02d", i + 1) + "T" + AliquotasICMS[i]));
                        valores.add(valueICMS);
                    }
                    aux = (aux + 14);
                }
                // Fixed codes follow, each split from a 14-digit field the same way: index 3 for
                // F1, 1 for I1, 2 for N1, 7 for DT, 8 for AT and 9 for Can-T; the service codes
                // are stored as 0.00.
                aliquotas.add("F1");
                valores.add(Totalizadores[3].substring(0, 12) + "." + Totalizadores[3].substring(12, 14));
                aliquotas.add("I1");
                valores.add(Totalizadores[1].substring(0, 12) + "." + Totalizadores[1].substring(12, 14));
                aliquotas.add("N1");
                valores.add(Totalizadores[2].substring(0, 12) + "." + Totalizadores[2].substring(12, 14));
                aliquotas.add("FS1");
                valores.add("0.00");
                aliquotas.add("IS1");
                valores.add("0.00");
                aliquotas.add("NS1");
                valores.add("0.00");
                aliquotas.add("DT");
                valores.add(Totalizadores[7].substring(0, 12) + "." + Totalizadores[7].substring(12, 14));
                aliquotas.add("DS");
                valores.add("0.00");
                aliquotas.add("AT");
                valores.add(Totalizadores[8].substring(0, 12) + "." + Totalizadores[8].substring(12, 14));
                aliquotas.add("AS");
                valores.add("0.00");
                aliquotas.add("Can-T");
                valores.add(Totalizadores[9].substring(0, 12) + "." + Totalizadores[9].substring(12, 14));
                aliquotas.add("Can-S");
                valores.add("0.00");
                // Sums the 30 consecutive 14-digit fields of Totalizadores[13] into OPNF; aux is
                // reset because the rate loop moved it.
                Double total = 0.00;
                aux = 14;
                for(int i = 1; i <= 30; i++)
                {
                    total += Double.parseDouble(Totalizadores[13].substring((aux - 14), (aux - 2)) + "." + Totalizadores[13].substring((aux - 2), aux));
                    aux = (aux + 14);
                }
                aliquotas.add("OPNF");
                // String.format uses the default locale, which may write a comma; replacing it
                // keeps the value readable by Double.parseDouble when the row is inserted.
                valores.add(String.format("%.02f", total).replace(",", "."));
                // All totalizer rows share one connection, with a statement prepared and closed
                // per row; R03 is tagged only after every row went in.
                try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                    for(int i = 0; i < aliquotas.size(); i++)
                    {
                        try(PreparedStatement Pstmt = conn.prepareStatement(
                                        "insert into MELLETRO_REDUCAOZ_TOT(" + 
                                        "MELLETRO_REDUCAOZ_ID," + 
                                        "MELLETRO_REDUCAOZ_TOT_CRZ," + 
                                        "MELLETRO_REDUCAOZ_TOT_CODIGO," + 
                                        "MELLETRO_REDUCAOZ_TOT_VALOR" +
                                        ") values(?,?,?,?)"
                        )){
                            Pstmt.setInt(1, redZ);
                            Pstmt.setString(2, crz);
                            Pstmt.setString(3, aliquotas.get(i));   
                            Pstmt.setDouble(4, Double.parseDouble(valores.get(i)));  
                            Pstmt.execute();
                        }
                    } 
                    Class_Atualiza_Registros_MELLETRO.UpdateRegisterR03(redZ);
                }
            }
            catch(NumberFormatException | SQLException | ParseException e)
            {
                // Only number, SQL and date-parse failures are handled here: they are printed,
                // saved under VENDAS and shown to the user.
                e.printStackTrace();
                Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BEMATECH_85_01", e.toString());
                IbrOptionpane.Show(null, e.toString());
            }
        }
        return redZ;
    }
    
    /**
     * Sells one item by the sign of vlrAcrescimo minus vlrDesconto. The difference times qtde goes
     * in the sixth argument when positive and in the seventh, made positive, when negative; both
     * are 0.00 when equal. The unit price sent is vlrUnitario - vlrAcrescimo + vlrDesconto: 10.00
     * with a 2.00 discount becomes 12.00, and qtde 3 sends 6.00 in the seventh argument.
     */
    public static boolean vendeItem(String codigo, String descricao, String aliquota, double qtde, Double vlrUnitario, Double vlrDesconto, Double vlrAcrescimo, String un, String ncm, String cest, String barras)
    {
        boolean info = false;
        // FF, NN and II pass unchanged; any other value must parse as a number. 18 becomes 18.00
        // and then 1800, since every non-digit, dot or comma alike, is removed.
        if(!aliquota.trim().equals("FF") && !aliquota.trim().equals("NN") && !aliquota.trim().equals("II"))
        {
            aliquota = (String.format("%.02f" ,Double.parseDouble(aliquota.trim()))).replaceAll("[^0-9]", "");
        }
        Double dif = vlrAcrescimo - vlrDesconto;

        // A non-blank barcode replaces the product code sent to the printer.
        if(!barras.trim().isEmpty()){codigo = barras;}
        
        if(dif > 0)
        {
            // The description is prefixed with #cest#ncm#, and quantity is formatted with three
            // decimals.
            iRetorno = Bematech.VendeItemDepartamento(codigo, ("#" + cest + "#" + ncm + "#" + descricao), aliquota, String.format("%.02f", ((vlrUnitario - vlrAcrescimo) + vlrDesconto)), String.format("%.03f", qtde), String.format("%.02f", (dif * qtde)), String.format("%.02f", 0.00), "01", un);
            analisaiRetorno();
            retornoImpressora();
        }
        else if(dif < 0)
        {
            iRetorno = Bematech.VendeItemDepartamento(codigo, ("#" + cest + "#" + ncm + "#" + descricao), aliquota, String.format("%.02f", ((vlrUnitario - vlrAcrescimo) + vlrDesconto)), String.format("%.03f", qtde), String.format("%.02f", 0.00), String.format("%.02f", (dif * -1 * qtde)), "01", un);
            analisaiRetorno();
            retornoImpressora();
        }
        else
        {
            iRetorno = Bematech.VendeItemDepartamento(codigo, ("#" + cest + "#" + ncm + "#" + descricao), aliquota, String.format("%.02f", ((vlrUnitario - vlrAcrescimo) + vlrDesconto)), String.format("%.03f", qtde), String.format("%.02f", 0.00), String.format("%.02f", 0.00), "01", un);
            analisaiRetorno();
            retornoImpressora();
        }
        
        if(retorno == 1 && retorno1 == 1){info = true;}
        return info;
    }
    
    /**
     * Closes the open receipt. It applies the net discount or surcharge, sends each payment and
     * ends the receipt with mensagem. It can then print the TEF voucher and a credit-sale report,
     * saving each through Class_Salva_Documentos. f_pag and valor are matched by index. Any
     * exception, including a null date string reaching substring, is saved and shown, and false is
     * returned.
     */
    public static boolean fechaCupom(Double desconto, Double acrescimo, String mensagem, List<String> f_pag, List<Double> valor, String cliente, String cpf, String endereco, String serie_nf, String numero_nf, boolean tef, String cdc)
    {
        boolean info = false;
        try
        {
            Double dif = (desconto - acrescimo);
            // A zero difference takes the D branch with 0.00; a negative one is sent as A with its
            // absolute value, e.g. desconto 1.00 and acrescimo 3.00 sends A 2.00.
            if(dif >= 0)
            {
                iRetorno = Bematech.IniciaFechamentoCupom("D", "$", String.format("%.02f", dif));
            }
            else
            {
                iRetorno = Bematech.IniciaFechamentoCupom("A", "$", String.format("%.02f", dif * -1));
            }
            Double prazo = 0.00;
            for(int i = 0; i < f_pag.size(); i++){
                // Entries named TROCO are not sent; names containing PRAZO are sent like the rest
                // and their amounts also summed to decide on the credit report.
                if(!f_pag.get(i).equals("TROCO"))
                {
                    if(f_pag.get(i).contains("PRAZO"))
                    {
                        prazo += valor.get(i);                        
                    }
                    iRetorno = Bematech.EfetuaFormaPagamento(f_pag.get(i), String.format("%.02f", valor.get(i)));
                    analisaiRetorno();
                    retornoImpressora();
                }
            }            
            iRetorno = Bematech.TerminaFechamentoCupom(mensagem);
            analisaiRetorno();
            retornoImpressora();
            if(tef)
            {
                // Voucher lines are printed only if it opened cleanly; cdc is split on newlines
                // and each piece sent as one line.
                iRetorno = Bematech.AbreComprovanteNaoFiscalVinculado("TEF", "", "");
                analisaiRetorno();
                retornoImpressora();
                if(retorno == 1 && retorno1 == 1)
                {
                    String[] split = cdc.split("\n");
                    for (String value : split) {
                        iRetorno = Bematech.UsaComprovanteNaoFiscalVinculado(value);
                        analisaiRetorno();
                        retornoImpressora();
                    }
                    iRetorno = Bematech.FechaComprovanteNaoFiscalVinculado();
                    analisaiRetorno();
                    retornoImpressora();
                    if(retorno == 1 && retorno1 == 1)
                    {
                        String dt = DataHoraUltimoDocumento();
                        // DataHoraUltimoDocumento returns ddMMyyHHmmss, rebuilt here as dd.MM.20yy
                        // and HH:mm:ss.
                        String Data = dt.substring(0, 2) + "." + dt.substring(2, 4) + ".20" + dt.substring(4, 6);
                        String Hora =  dt.substring(6, 8) + ":" + dt.substring(8, 10) + ":" + dt.substring(10,12);
                        // Saved as type CC with the credit voucher counter from CDC and 000000 as
                        // the third argument.
                        Class_Salva_Documentos.Save_Documentos(COO(), GNF(), "000000", CDC(), "CC", Data + " " + Hora ,null, null);
                    }
                }
            }
            if(prazo > 0)
            {
                // Credit-sale acknowledgement text with customer, tax id, address and the summed
                // PRAZO amount.
                String txt = "-----------------------------------------------\n" +  "CLIENTE: " + cliente + "\n"  + "CPF/CNPJ: " + cpf + "\n" + "ENDEREÇO: " + endereco + "\n"    + "-----------------------------------------------\n" +  "VALOR R$: " + String.format("%.02f", prazo) + "\n\n_________________________________________\n" + "RECONHECO E PAGAREI O DEBITO REPRESENTADO";            
                // Scanner yields lines without their breaks, so each gets a newline back before
                // being sent as one report line.
                Scanner sc = new Scanner(txt);
                while (sc.hasNextLine()) {
                    String c = sc.nextLine() + "\n";
                    iRetorno = Bematech.RelatorioGerencial(c);
                    analisaiRetorno();
                    retornoImpressora();
                }
                iRetorno = Bematech.FechaRelatorioGerencial();
                analisaiRetorno();
                retornoImpressora();
                if(retorno == 1 && retorno1 == 1)
                {
                    String dt = DataHoraUltimoDocumento();
                    String Data = dt.substring(0, 2) + "." + dt.substring(2, 4) + ".20" + dt.substring(4, 6);
                    String Hora =  dt.substring(6, 8) + ":" + dt.substring(8, 10) + ":" + dt.substring(10,12);
                    // Saved as type RG with the report counter from GRG and 0000 in the credit
                    // voucher position.
                    Class_Salva_Documentos.Save_Documentos(COO(), GNF(), GRG(), "0000", "RG", Data + " " + Hora ,null, null);
                }
            }
            // Because every call resets the flags, this reflects only the last printer command run
            // on the path taken. It may be the closing, the TEF voucher or the report.
            if(retorno == 1 && retorno1 == 1){info = true;}
        }
        catch(Exception e)
        {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BEMATECH_85_01", e.toString());
            IbrOptionpane.Show(null, e.toString());
        }
        return info;
    }
    
    /**
     * Cancels the item identified by the given string; true only on a clean return code and
     * status.
     */
    public static boolean cancelaItem(String item)
    {
        boolean info = false;
        iRetorno = Bematech.CancelaItemGenerico(item);
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){info = true;}
        return info;
    }
    
    /**
     * Cancels the current receipt with the same success test.
     */
    public static boolean cancelaCupom()
    {
        boolean info = false;
        iRetorno = Bematech.CancelaCupom();
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){info = true;}
        return info;
    }    
    
    /**
     * Receipt counter. Like the other getters below, it returns the printer's buffer as is, or
     * null when the return code or status bytes report a problem.
     */
    public static String COO()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.NumeroCupom(value);
        analisaiRetorno();
        retornoImpressora();            
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;            
    }
    
    /**
     * Non-fiscal operation counter, stored with each saved document.
     */
    public static String GNF()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.NumeroOperacoesNaoFiscais(value);
        analisaiRetorno();
        retornoImpressora();            
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;            
    }
    
    /**
     * Management report counter, saved with the credit-sale report.
     */
    public static String GRG()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.ContadorRelatoriosGerenciaisMFD(value);
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;            
    }
    
    /**
     * Credit voucher counter, saved with the TEF voucher.
     */
    public static String CDC()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.ContadorComprovantesCreditoMFD(value);
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;            
    }
            
    /**
     * Reduction counter, read by reducaoZ after the reduction.
     */
    public static String CRZ()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.NumeroReducoes(value);
        analisaiRetorno();
        retornoImpressora();            
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;            
    }
    /**
     * Intervention counter, stored in the reduction header.
     */
    public static String CRO()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.NumeroIntervencoes(value);
        analisaiRetorno();       
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;
    }
    /**
     * Fiscal receipt counter; not called within this class.
     */
    public static String CCF()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.ContadorCupomFiscalMFD(value);
        analisaiRetorno();       
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;
    }    
    
    /**
     * Turns a ddMMyy buffer into dd.MM.20yy, the form reducaoZ parses with its dd.MM.yyyy pattern;
     * null on failure.
     */
    public static String DataMovimento()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.DataMovimento(value);
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1)
        {
            return value.getBuffer().substring(0, 2) + "." + value.getBuffer().substring(2, 4) + ".20" + value.getBuffer().substring(4, 6);
        }
        return null;            
    }    
    
    /**
     * Joins the ddMMyy date buffer and HHmmss time buffer into dd.MM.20yy HH:mm:ss; reducaoZ
     * slices and parses this exact layout.
     */
    public static String DataHoraImpressora()
    {
        BemaString value1 = new BemaString();
        BemaString value2 = new BemaString();
        iRetorno = Bematech.DataHoraImpressora(value1, value2);
        analisaiRetorno();
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1)
        {
            return value1.getBuffer().substring(0, 2) + "." + value1.getBuffer().substring(2, 4) + ".20" + value1.getBuffer().substring(4, 6) + " " + value2.getBuffer().substring(0, 2) + ":" + value2.getBuffer().substring(2, 4) + ":" + value2.getBuffer().substring(4, 6);
        }
        return null;            
    }
    
    /**
     * Returns the raw ddMMyyHHmmss string that fechaCupom, Sangria and Suprimento reformat.
     */
    public static String DataHoraUltimoDocumento()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.DataHoraUltimoDocumentoMFD(value);
        analisaiRetorno();
        retornoImpressora();            
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;            
    } 
    
    /**
     * Gross sales as a digit string with two implied decimals, the form reducaoZ splits.
     */
    public static String VendaBruta()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.VendaBruta(value);
        analisaiRetorno();        
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;
    }    
    
    /**
     * Grand total in the same digit layout as VendaBruta.
     */
    public static String GrandeTotal()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.GrandeTotal(value);
        analisaiRetorno();        
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;
    } 
    
    /**
     * Serial number; not called within this class.
     */
    public static String SN()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.NumeroSerie(value);
        analisaiRetorno();        
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;
    }
    
    /**
     * Withdraws cash and, on success, saves a CN document with the amount. value may use a comma,
     * e.g. 50,00 is stored as 50.0, while the printer gets the string unchanged.
     */
    public static boolean Sangria(String value)
    {
        boolean info = false;
        iRetorno = Bematech.Sangria(value);
        analisaiRetorno();        
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1)
        {
            String dt = DataHoraUltimoDocumento();
            String Data = dt.substring(0, 2) + "." + dt.substring(2, 4) + ".20" + dt.substring(4, 6);
            String Hora =  dt.substring(6, 8) + ":" + dt.substring(8, 10) + ":" + dt.substring(10,12);
            Class_Salva_Documentos.Save_Documentos(COO(), GNF(), "000000", "0000", "CN", Data + " " + Hora ,"Dinheiro", Double.parseDouble(value.replace(",", ".")));
            info = true;            
        }
        return info;
    }
    
    /**
     * Same flow as Sangria, passing Dinheiro as payment form to the printer; both save the same
     * kind of CN record.
     */
    public static boolean Suprimento(String value)
    {
        boolean info = false;
        iRetorno = Bematech.Suprimento(value, "Dinheiro");
        analisaiRetorno();        
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1)
        {
            String dt = DataHoraUltimoDocumento();
            String Data = dt.substring(0, 2) + "." + dt.substring(2, 4) + ".20" + dt.substring(4, 6);
            String Hora =  dt.substring(6, 8) + ":" + dt.substring(8, 10) + ":" + dt.substring(10,12);
            Class_Salva_Documentos.Save_Documentos(COO(), GNF(), "000000", "0000", "CN", Data + " " + Hora ,"Dinheiro", Double.parseDouble(value.replace(",", ".")));
            info = true;            
        }
        return info;
    }    
    
    /**
     * Comma-separated totalizer fields for reducaoZ, which reads indexes 0 to 3, 7 to 9 and 13.
     */
    private static String TotalizadoresParciais()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.VerificaTotalizadoresParciaisMFD(value);
        analisaiRetorno();        
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;        
    } 
    
    /**
     * Comma-separated four-digit rates; reducaoZ walks them in step with Totalizadores[0] and
     * skips entries equal to 0000.
     */
    private static String RetornoAliquotas()
    {
        BemaString value = new BemaString();
        iRetorno = Bematech.RetornoAliquotas(value);
        analisaiRetorno();        
        retornoImpressora();
        if(retorno == 1 && retorno1 == 1){return value.getBuffer();}
        return null;        
    }
}
