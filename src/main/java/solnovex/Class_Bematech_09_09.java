/*
 * Drives a fiscal printer through the Bematech library and saves some of its results to the sales
 * database. Every operation stores the library's return code in iRetorno, calls analisaiRetorno to
 * turn that code into retorno, then calls retornoImpressora to read the ACK, ST1 and ST2 status
 * bytes into retorno1, showing a dialog for each error it finds. Callers count an operation as
 * done only when both flags are 1. The counter and date readers return the printer's buffer or
 * null, and reducaoZ, fechaCupom, Sangria and Suprimento chain them to store Z reduction totals or
 * issued documents. Because the three flags are static and shared, each check reflects only the
 * most recent printer call.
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

public class Class_Bematech_09_09 {


	/**
	 * Set by analisaiRetorno: 0 when the last library return code is one of the listed errors,
	 * otherwise 1.
	 */
	private static int retorno = 1;
	/**
	 * Set by retornoImpressora: 0 when a status byte reports an error, otherwise 1.
	 */
	private static int retorno1 = 1;
	/**
	 * Last library return code. retornoImpressora overwrites it with the status call's own code,
	 * so it must be checked before that call.
	 */
	private static int iRetorno;
	
	/**
	 * Maps iRetorno to a dialog. Any code not listed, including 1 and every positive value, falls
	 * to default and keeps retorno at 1.
	 */
	public static void analisaiRetorno() {
		// Reset first so that a failure from an earlier call never carries over into this one.
		retorno = 1;
		switch (iRetorno) {
		case 0:
			IbrOptionpane.Show(null, "Erro ao executar o comando!");
			retorno = 0;
			break;
		case -1:
			IbrOptionpane.Show(null, "Erro de execução na função. Verifique!");
			retorno = 0;
			break;
		case -2:
			IbrOptionpane.Show(null, "Parâmetro Inválido!");
			retorno = 0;
			break;
		case -3:
			IbrOptionpane.Show(null, "Aliquota não programada!");
			retorno = 0;
			break;
		case -4:
			IbrOptionpane.Show(null, "Arquivo BemaFI32.INI não encontrado!");
			retorno = 0;
			break;
		case -5:
			IbrOptionpane.Show(null, "Parâmetro Inválido!");
			retorno = 0;
			break;
		case -6:
			IbrOptionpane.Show(null, "Impressora Desligada ou Desconectada!");
			retorno = 0;
			break;
		case -7:
			IbrOptionpane.Show(null, "Banco não cadastrado no Arquivo BemaFI32.ini!");
			retorno = 0;
			break;
		case -8:
			IbrOptionpane.Show(null, "Erro ao criar ou gravar no Arquivo Retorno.txt ou Status.txt!");
			retorno = 0;
			break;
		case -18:
			IbrOptionpane.Show(null, "Não foi possível abrir o arquivo INTPOS.001!");
			retorno = 0;
			break;
		case -19:
			IbrOptionpane.Show(null, "Parâmetros Diferentes!");
			retorno = 0;
			break;
		case -20:
			IbrOptionpane.Show(null, "Transação Cancelada pelo Operador!");
			retorno = 0;
			break;
		case -21:
			IbrOptionpane.Show(null, "A transação não foi Aprovada!");
			retorno = 0;
			break;
		case -22:
			IbrOptionpane.Show(null, "Não foi possível terminar a impressão!");
			retorno = 0;
			break;
		case -23:
			IbrOptionpane.Show(null, "Não foi possível terminar a operação!");
			retorno = 0;
			break;
		case -24:
			IbrOptionpane.Show(null, "Forma de pagamento não programada!");
			retorno = 0;
			break;
		case -25:
			IbrOptionpane.Show(null, "Totalizador não fiscal não programado!");
			retorno = 0;
			break;
		case -26:
			IbrOptionpane.Show(null, "Transação já Efetuada!");
			retorno = 0;
			break;
		case -28:
			IbrOptionpane.Show(null, "Não há informações para serem Impressas!");
			retorno = 0;
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the printer's status bytes after a command. When ACK is not 6, no byte is examined and
	 * retorno1 stays 1.
	 */
	public static void retornoImpressora() {
		retorno1 = 1;
		// Output holders the library fills in. Their values are only meaningful after the call
		// below.
		BemaInteger ACK = new BemaInteger();
		BemaInteger ST1 = new BemaInteger();
		BemaInteger ST2 = new BemaInteger();
		iRetorno = Bematech.RetornoImpressora(ACK, ST1, ST2);
		if (ACK.getNumber() == 6) {

			// The thresholds run from highest to lowest, so only the highest error bit of each byte
			// is reported. For example, ST1 = 130 (128 + 2) shows only "Fim de papel".
			if (ST1.getNumber() >= 128) {
				IbrOptionpane.Show(null, "Fim de papel");
				retorno1 = 0;
			} else if (ST1.getNumber() == 64) {
				// 64 alone (paper near its end) is only a warning and keeps retorno1 at 1. With it
				// set, the bits below are read as usual.
				retorno1 = 1;
			} else if (ST1.getNumber() % 64 >= 32) {
				// % 64 drops the 64 bit so that a value can still match a lower threshold. For
				// example, ST1 = 96 (64 + 32) gives 96 % 64 = 32, which shows "Erro no Relógio".
				IbrOptionpane.Show(null, "Erro no Relógio");
				retorno1 = 0;
			} else if (ST1.getNumber() % 64 >= 16) {
				IbrOptionpane.Show(null, "Impressora em Erro");
				retorno1 = 0;
			} else if (ST1.getNumber() % 64 >= 8) {
				IbrOptionpane.Show(null, "Comando não iniciado com ESC");
				retorno1 = 0;
			} else if (ST1.getNumber() % 64 >= 4) {
				IbrOptionpane.Show(null, "Comando Inexistente!");
				retorno1 = 0;
			} else if (ST1.getNumber() % 64 >= 2) {
				IbrOptionpane.Show(null, "Cupom Aberto");
				retorno1 = 0;
			} else if (ST1.getNumber() % 64 >= 1) {
				IbrOptionpane.Show(null, "Número de Parâmetro(s) Inválidos(s)");
				retorno1 = 0;
			}

			// ST2 is read by plain thresholds with no modulo, so only its highest bit shows. For
			// example, ST2 = 20 (16 + 4) reports only "Aliquota não programada!".
			if (ST2.getNumber() >= 128) {
				IbrOptionpane.Show(null, "Tipo de Parâmetro de Comando Inválido!");
				retorno1 = 0;
			} else if (ST2.getNumber() >= 64) {
				IbrOptionpane.Show(null, "Memória Fiscal lotada");
				retorno1 = 0;
			} else if (ST2.getNumber() >= 32) {
				IbrOptionpane.Show(null, "Erro na memória RAM!");
				retorno1 = 0;
			} else if (ST2.getNumber() >= 16) {
				IbrOptionpane.Show(null, "Aliquota não programada!");
				retorno1 = 0;
			} else if (ST2.getNumber() >= 8) {
				IbrOptionpane.Show(null, "Capacidade de Alíquitas lotada!");
				retorno1 = 0;
			} else if (ST2.getNumber() >= 4) {
				IbrOptionpane.Show(null, "Cancelamento Não Permitido!");
				retorno1 = 0;
			} else if (ST2.getNumber() >= 2) {
				IbrOptionpane.Show(null, "CNPJ/IE do Proprietário Não Programado!");
				retorno1 = 0;
			} else if (ST2.getNumber() >= 1) {
				IbrOptionpane.Show(null, "Comando não Executado!");
				retorno1 = 0;
			}

			// The raw byte summary is added only when the command's own return code was already an
			// error and some status bit is set.
			if (retorno == 0) {
				if ((ST1.getNumber() > 0) || (ST2.getNumber() > 0)) {
					IbrOptionpane.Show(null, "Status da Impressora : ACK : " + ACK.getNumber() + ", ST1: "
							+ ST1.getNumber() + ", ST2 :" + ST2.getNumber());
				}
			}

		}

	}
	
	/**
	 * Returns false only for -6. Any other error code still shows its message but returns true.
	 */
	public static boolean VerificaEstadoImpressora() {
		iRetorno = Bematech.VerificaImpressoraLigada();
		analisaiRetorno();
		return (iRetorno != -6);
	}

	/**
	 * Reads the fiscal flag byte and cancels the open coupon through Class_MELLETRO when it finds
	 * one. The retorno flags are not consulted.
	 */
	public static void estadoCupom() {
		BemaInteger flagFiscal = new BemaInteger();
		iRetorno = Bematech.FlagsFiscais(flagFiscal);
		analisaiRetorno();
		retornoImpressora();
		// Coupon open (1) and cancelling allowed (32), whatever the other flag bits say
		if ((flagFiscal.getNumber() & 33) == 33) {
			Class_MELLETRO.CancelaCupon();
		}

	}

	/**
	 * Opens the cash drawer. Returns true only when both the return code and the status bytes
	 * passed.
	 */
	public static boolean acionaGaveta() {
		boolean info = false;
		iRetorno = Bematech.AcionaGaveta();
		analisaiRetorno();
		retornoImpressora();
		if ((retorno == 1) && (retorno1 == 1)) {
			info = true;
		}
		return info;
	}

	/**
	 * Prints the X reading, with the same success rule as acionaGaveta.
	 */
	public static boolean leituraX() {
		boolean info = false;
		iRetorno = Bematech.LeituraX();
		analisaiRetorno();
		retornoImpressora();
		if ((retorno == 1) && (retorno1 == 1)) {
			info = true;
		}
		return info;
	}

	/**
	 * Issues the Z reduction with the printer's own date and time. On success it inserts a
	 * MELLETRO_REDUCAOZ header row and then one MELLETRO_REDUCAOZ_TOT row per totalizer code, and
	 * returns the header id.
	 */
	public static Integer reducaoZ() {
		Integer redZ = 0;
		SimpleDateFormat date = new SimpleDateFormat("dd.MM.yyyy");
		SimpleDateFormat timestamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

		// Every reading is taken before the reduction command is sent, so the rows stored
		// afterwards hold these values and not values read after it.
		String DtMovimento = DataMovimento();
		String VendaBruta = VendaBruta();
		String GrandeTotal = GrandeTotal();
		String TotalizadoresLidos = TotalizadoresParciais();
		String AliquotasLidas = RetornoAliquotas();
		ArrayList<String> aliquotas;
		ArrayList<String> valores;
		// End index of the first 14-char block. Each block holds 12 integer digits followed by 2
		// cents digits.
		int aux1 = 14;

		String dt = DataHoraImpressora();
		// A failed reading gives null after its message: the reduction is then not sent and 0 is
		// returned.
		if (DtMovimento == null || VendaBruta == null || GrandeTotal == null || TotalizadoresLidos == null || AliquotasLidas == null || dt == null) {
			return redZ;
		}
		// Comma-separated fields. Only fixed indexes are read further down: 0, 1, 2, 3, 7, 8, 9
		// and 13.
		String Totalizadores[] = TotalizadoresLidos.split(",");
		String AliquotasICMS[] = AliquotasLidas.split(",");
		// dt has the form "dd.MM.yyyy HH:mm:ss". Chars 0-10 become "dd/MM/yyyy" and chars 11-19
		// are the time.
		String Data = dt.substring(0, 10).replace(".", "/");
		String Hora = dt.substring(11, 19);

		// Date and time are taken from the printer clock, not from the local machine.
		iRetorno = Bematech.ReducaoZ(Data, Hora);
		analisaiRetorno();
		retornoImpressora();
		if ((retorno == 1) && (retorno1 == 1)) {

			try {
				// Read after the reduction, so this counter already includes it.
				String crz = CRZ();
				try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
					try (PreparedStatement Pstmt = conn
							.prepareStatement("insert into MELLETRO_REDUCAOZ (MELLETRO_REDUCAOZ_TERMINAL,MELLETRO_REDUCAOZ_DATA_MOV,MELLETRO_REDUCAOZ_CRZ,MELLETRO_REDUCAOZ_COO,"
									+ "MELLETRO_REDUCAOZ_CRO,MELLETRO_REDUCAOZ_VENDA_BRUTA,MELLETRO_REDUCAOZ_GT,MELLETRO_REDUCAOZ_DATA) values(?,?,?,?,?,?,?,?) returning MELLETRO_REDUCAOZ_ID")) {
						Pstmt.setString(1, Class_Variaveis_Vendas.SYSTEM_ID);
						Pstmt.setDate(2, new Date(date.parse(DtMovimento).getTime()));
						Pstmt.setString(3, crz);
						Pstmt.setString(4, COO());
						Pstmt.setString(5, CRO());
						// The last two digits are cents. For example, "1234567" becomes "12345.67"
						// and is parsed to 12345.67. GrandeTotal below is converted the same way.
						Pstmt.setDouble(6, Double.parseDouble(VendaBruta.substring(0, VendaBruta.length() - 2) + "."
								+ VendaBruta.substring(VendaBruta.length() - 2, VendaBruta.length())));
						Pstmt.setDouble(7, Double.parseDouble(GrandeTotal.substring(0, GrandeTotal.length() - 2) + "."
								+ GrandeTotal.substring(GrandeTotal.length() - 2, GrandeTotal.length())));
						Pstmt.setTimestamp(8, new Timestamp(timestamp.parse(dt).getTime()));		
						// The insert ends with a "returning" clause, so executeQuery yields the
						// new header id.
						ResultSet rs = Pstmt.executeQuery();
						if (rs.next()) {
							redZ = rs.getInt(1);
						}
					}
				}
				// Called with the new header id once the header row is saved, and before any
				// totals row is written.
				Class_Atualiza_Registros_MELLETRO.UpdateRegisterR02(redZ);
					
				aliquotas = new ArrayList<>();
				valores = new ArrayList<>();

				String valueICMS;		
				
				// The i-th 14-char block of field 0 pairs with the i-th tax rate. For example, the
				// block at chars 14-28 becomes "000000000123.45" for rate index 1.
				for (int i = 0; i < AliquotasICMS.length; i++) {
					valueICMS = Totalizadores[0].substring(aux1 - 14, aux1 - 2) + "."
							+ Totalizadores[0].substring(aux1 - 2, aux1);
					// "0000" rates are skipped, but aux1 still advances so the later blocks stay
					// aligned with their rates. Index 2 with rate text "1200" yields the code
					// "03T1200".
					if (!AliquotasICMS[i].equals("0000")) {
						aliquotas.add(String.format("%02d", i + 1) + "T" + AliquotasICMS[i]);
						valores.add(valueICMS);
					}
					aux1 += 14;
				}

				// Fixed codes follow, each taken from a known field index by the same 12+2 digit
				// split. The service codes are always stored as "0.00".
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

				// Sums 30 blocks of 14 digits from field 13, which therefore needs at least 420
				// chars.
				Double total = 0.00;
				aux1 = 14;
				for (int i = 1; i <= 30; i++) {
					total += Double.parseDouble(Totalizadores[13].substring(aux1 - 14, aux1 - 2) + "."
							+ Totalizadores[13].substring(aux1 - 2, aux1));
					aux1 += 14;
				}
				aliquotas.add("OPNF");
				// The format uses the default locale, which may write a decimal comma. Replacing
				// it, for example "1234,50" to "1234.50", keeps the value parseable below.
				valores.add(String.format("%.02f", total).replace(",", "."));
				
				

				try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
					for (int i = 0; i < aliquotas.size(); i++) {
						// One insert per code, all on the same connection. Each row carries the
						// header id and the CRZ so it can be tied to its reduction.
						try (PreparedStatement Pstmt = conn.prepareStatement(
								"insert into MELLETRO_REDUCAOZ_TOT(MELLETRO_REDUCAOZ_ID,MELLETRO_REDUCAOZ_TOT_CRZ,MELLETRO_REDUCAOZ_TOT_CODIGO,MELLETRO_REDUCAOZ_TOT_VALOR)"
										+ " values(?,?,?,?)")) {
							Pstmt.setInt(1, redZ);
							Pstmt.setString(2, crz);							
							Pstmt.setString(3, aliquotas.get(i));
							Pstmt.setDouble(4, Double.parseDouble(valores.get(i)));					
							Pstmt.execute();
						}
					}
					// Called only after every totals row was inserted without an exception.
					Class_Atualiza_Registros_MELLETRO.UpdateRegisterR03(redZ);
				}
			} catch (NumberFormatException | SQLException | ParseException e1) {
				e1.printStackTrace();
				Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BEMATECH_09_09", e1.toString());
				IbrOptionpane.Show(null, e1.toString());
			}

		}
		// Returns 0 when a reading before it or the printer command fails, when no id is returned,
		// or when the catch is hit before the insert.
		return redZ;
	}

	/**
	 * Sends one item to the open coupon. The net adjustment is taken out of the unit price and
	 * sent instead as a per-line surcharge or discount amount.
	 */
	public static boolean vendeItem(String codigo, String descricao, String aliquota, double qtde, Double vlrUnitario,
			Double vlrDesconto, Double vlrAcrescimo, String un, String ncm, String cest, String barras) {
		boolean info = false;

		// A numeric rate is reformatted and stripped to digits, whatever the locale: "7.5" becomes
		// "7.50" or "7,50", then "750". FF, NN and II pass unchanged.
		if (!aliquota.trim().equals("FF") && !aliquota.trim().equals("NN") && !aliquota.trim().equals("II")) {
			aliquota = String.format("%.02f", Double.parseDouble(aliquota.trim())).replaceAll("[^0-9]", "");
		}
		// Net adjustment per unit. Positive means surcharge and negative means discount.
		Double dif = (vlrAcrescimo - vlrDesconto);
		// A non-blank barcode replaces the item code sent to the printer.
		if (!barras.trim().isEmpty()) {
			codigo = barras;
		}
		// Worked case: unit 10.00, surcharge 1.00, discount 0.00, qty 2 gives price "9.00",
		// quantity "2.000" and surcharge "2.00". Only one of the two amounts is ever nonzero.
		if (dif > 0) {					
			iRetorno = Bematech.VendeItemDepartamento(codigo, "#" + cest + "#" + ncm + "#" + descricao, aliquota,
					String.format("%.02f",(vlrUnitario - vlrAcrescimo + vlrDesconto)),
					String.format("%.03f", qtde), 
					String.format("%.02f", dif * qtde), 
					String.format("%.02f", 0.00), "01", un);
			analisaiRetorno();
			retornoImpressora();
		} else {
			if (dif < 0) {
				iRetorno = Bematech.VendeItemDepartamento(codigo, "#" + cest + "#" + ncm + "#" + descricao, aliquota,
						String.format("%.02f",(vlrUnitario - vlrAcrescimo + vlrDesconto)), 
						String.format("%.03f", qtde),
						String.format("%.02f", 0.00),
						String.format("%.02f", dif * -1 * qtde), "01", un);
				analisaiRetorno();
				retornoImpressora();
			} else {
				iRetorno = Bematech.VendeItemDepartamento(codigo, "#" + cest + "#" + ncm + "#" + descricao, aliquota,
						String.format("%.02f",(vlrUnitario - vlrAcrescimo + vlrDesconto)),
						String.format("%.03f", qtde),
						String.format("%.02f", 0.00), 
						String.format("%.02f", 0.00), "01", un);
				analisaiRetorno();
				retornoImpressora();
			}
		}

		// Only the single VendeItemDepartamento call and its status read decide the result.
		if (retorno == 1 && retorno1 == 1) {
			info = true;
		}
		return info;
	}

	/**
	 * Closes the coupon in a fixed order: start closing with the net discount or surcharge, pay
	 * each form, end the closing, then optionally print the TEF voucher and the credit note
	 * report. f_pag and valor are parallel lists read by the same index.
	 */
	public static boolean fechaCupom(Double desconto, Double acrescimo, String mensagem, List<String> f_pag,
			List<Double> valor, String cliente, String cpf, String endereco, String serie_nf, String numero_nf,boolean tef,String cdc) {
		boolean info = false;
		try {
			// For example, desconto 5 and acrescimo 8 give -3, which is sent as surcharge "A" with
			// "3.00". Zero is sent as discount "D" "0.00".
			Double dif = (desconto - acrescimo);

			if (dif >= 0) {
				// This code is not passed to analisaiRetorno. The next call overwrites
				// iRetorno.
				iRetorno = Bematech.IniciaFechamentoCupom("D", "$",
						String.format("%.02f", dif));
			} else {
				iRetorno = Bematech.IniciaFechamentoCupom("A", "$",
						String.format("%.02f", dif * -1));
			}
			Double prazo = 0.00;

			// valor must hold at least as many entries as f_pag. An entry equal to "TROCO" is
			// neither paid nor summed.
			for (int i = 0; i < f_pag.size(); i++) {
				// Forms whose name contains "PRAZO" are still paid, and their total also triggers
				// the credit note report below.
				if (!f_pag.get(i).equals("TROCO")) {	
					if (f_pag.get(i).contains("PRAZO")) {
						prazo += valor.get(i);						
					}					
					iRetorno = Bematech.EfetuaFormaPagamento(f_pag.get(i), String.format("%.02f", valor.get(i)));
					analisaiRetorno();
					retornoImpressora();
				}
			}

			// Must follow the payments. The coupon is only closed by this call, whose status then
			// decides info unless a voucher or report follows.
			iRetorno = Bematech.TerminaFechamentoCupom(mensagem);
			analisaiRetorno();
			retornoImpressora();
			
			// The linked voucher "TEF" is opened only after the coupon has closed. Each line of
			// cdc is printed with its own call.
			if(tef) {
			  iRetorno = Bematech.AbreComprovanteNaoFiscalVinculado("TEF", "", "");
			  analisaiRetorno();
			  retornoImpressora();
			  if (retorno == 1 && retorno1 == 1) {
				  String arrayCdc[] = cdc.split("\n");
				  for(String value:arrayCdc) {
					  iRetorno = Bematech.UsaComprovanteNaoFiscalVinculado(value);
					  analisaiRetorno();
					  retornoImpressora();  
				  }
				  					  
				  iRetorno = Bematech.FechaComprovanteNaoFiscalVinculado();
				  analisaiRetorno();
				  retornoImpressora();
				  if (retorno == 1 && retorno1 == 1) {	
					  // The last document timestamp is ddMMyyHHmmss. It is rebuilt into
					  // "dd.MM.20yy HH:mm:ss" before the voucher is recorded with its COO, GNF and
					  // CDC counters as type "CC".
					  String dt = DataHoraUltimoDocumento();
					  String Data = dt.substring(0, 2)+"."+dt.substring(2, 4)+".20"+dt.substring(4, 6);
					  String Hora = dt.substring(6, 8)+":"+dt.substring(8, 10)+":"+dt.substring(10, 12);
					  Class_Salva_Documentos.Save_Documentos(COO(), GNF(), "000000", CDC(), "CC", Data+" "+Hora, null, null);
					  
				  }
			  }
			}
			// Prints the customer's details and a signature line as a management report, then
			// records it as type "RG" with the GRG counter.
			if(prazo>0) {
			    String txt ="-----------------------------------------------\n"
						+"CLIENTE: "+cliente+"\n"
						+"CPF/CNPJ: "+cpf+"\n"
						+"ENDEREÇO: "+endereco+"\n"
						+"-----------------------------------------------\n"
						+"VALOR R$: "+String.format("%.02f", prazo) +"\n\n"
						+"_________________________________________\n"
						+"RECONHECO E PAGAREI O DEBITO REPRESENTADO";
			    // The report is sent one line at a time, and each line gets back the "\n" that
			    // nextLine removes.
			    Scanner sc = new Scanner(txt);
			    String c;
			    while (sc.hasNextLine()) {
					c= sc.nextLine()+"\n";
					iRetorno = Bematech.RelatorioGerencial(c);
					analisaiRetorno();
					retornoImpressora();						
				}
			    iRetorno = Bematech.FechaRelatorioGerencial();
				analisaiRetorno();
				retornoImpressora();
				if (retorno == 1 && retorno1 == 1) {	
					  String dt = DataHoraUltimoDocumento();
					  String Data = dt.substring(0, 2)+"."+dt.substring(2, 4)+".20"+dt.substring(4, 6);
					  String Hora = dt.substring(6, 8)+":"+dt.substring(8, 10)+":"+dt.substring(10, 12);
					  Class_Salva_Documentos.Save_Documentos(COO(), GNF(), GRG(), "0000", "RG", Data+" "+Hora, null, null);
					  
				  }
			
			}

			// This reflects only the last printer call: the closing, or the voucher or report after
			// it. Earlier failures have already shown their own message.
			if (retorno == 1 && retorno1 == 1) {
				info = true;
			}
		} catch (Exception e) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BEMATCH_09_09", e.toString());
			IbrOptionpane.Show(null, e.toString());
		}
		return info;

	}

	/**
	 * Cancels the item numbered by the given string, with the same success rule as the other
	 * commands.
	 */
	public static boolean cancelaItem(String item) {
		boolean info = false;

		iRetorno = Bematech.CancelaItemGenerico(item);
		analisaiRetorno();
		retornoImpressora();

		if (retorno == 1 && retorno1 == 1) {
			info = true;
		}
		return info;
	}

	/**
	 * Cancels the current coupon. It returns true only when both checks pass.
	 */
	public static boolean cancelaCupom() {
		boolean info = false;

		iRetorno = Bematech.CancelaCupom();
		analisaiRetorno();
		retornoImpressora();

		if (retorno == 1 && retorno1 == 1) {
			info = true;
		}
		return info;
	}

	/**
	 * Returns the coupon number buffer, or null when either check fails. GNF, GRG, CDC, CRZ, CRO,
	 * CCF and SN follow this same pattern with other counters.
	 */
	public static String COO() {
		BemaString value = new BemaString();

		iRetorno = Bematech.NumeroCupom(value);
		analisaiRetorno();
		retornoImpressora();

		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}
	
	public static String GNF() {
		BemaString value = new BemaString();

		iRetorno = Bematech.NumeroOperacoesNaoFiscais(value);
		analisaiRetorno();
		retornoImpressora();

		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}
	
	public static String GRG() {
		BemaString value = new BemaString();

		iRetorno = Bematech.ContadorRelatoriosGerenciaisMFD(value);
		analisaiRetorno();
		retornoImpressora();

		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}

	public static String CDC() {
		BemaString value = new BemaString();

		iRetorno = Bematech.ContadorComprovantesCreditoMFD(value);
		analisaiRetorno();
		retornoImpressora();

		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}

	public static String CRZ() {
		BemaString value = new BemaString();
		iRetorno = Bematech.NumeroReducoes(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}

	public static String CRO() {
		BemaString value = new BemaString();
		iRetorno = Bematech.NumeroIntervencoes(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}

	public static String CCF() {
		BemaString value = new BemaString();
		iRetorno = Bematech.ContadorCupomFiscalMFD(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}

	/**
	 * Turns the printer's ddMMyy into "dd.MM.20yy", the layout reducaoZ parses with "dd.MM.yyyy".
	 */
	public static String DataMovimento() {
		BemaString value = new BemaString();
		iRetorno = Bematech.DataMovimento(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer().substring(0, 2) + "." + value.getBuffer().substring(2, 4) + ".20"
					+ value.getBuffer().substring(4, 6);
		}
		return null;
	}

	/**
	 * Builds "dd.MM.20yy HH:mm:ss", 19 chars, from the separate date and time buffers. reducaoZ
	 * slices and parses this layout.
	 */
	public static String DataHoraImpressora() {
		BemaString value1 = new BemaString();
		BemaString value2 = new BemaString();
		iRetorno = Bematech.DataHoraImpressora(value1, value2);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value1.getBuffer().substring(0, 2) + "." + value1.getBuffer().substring(2, 4) + ".20"
					+ value1.getBuffer().substring(4, 6) + " "+value2.getBuffer().substring(0, 2) + ":" + value2.getBuffer().substring(2, 4) + ":"+ value2.getBuffer().substring(4, 6);
		}
		return null;
	}
	
	/**
	 * Raw ddMMyyHHmmss. Callers slice it themselves, so a null return makes their substring calls
	 * throw.
	 */
	public static String DataHoraUltimoDocumento() {
		BemaString value = new BemaString();
		iRetorno = Bematech.DataHoraUltimoDocumentoMFD(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}

	/**
	 * Raw digits with the last two as cents. reducaoZ inserts the decimal point.
	 */
	public static String VendaBruta() {
		BemaString value = new BemaString();
		iRetorno = Bematech.VendaBruta(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}

	public static String GrandeTotal() {
		BemaString value = new BemaString();
		iRetorno = Bematech.GrandeTotal(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}
	
	public static String SN() {
		BemaString value = new BemaString();
		iRetorno = Bematech.NumeroSerie(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;
	}

	/**
	 * On success, records the withdrawal as type "CN" in cash. The comma-decimal amount is
	 * converted, for example "150,25" becomes 150.25.
	 */
	public static boolean Sangria(String value) {
		boolean info = false;

		iRetorno = Bematech.Sangria(value);
		analisaiRetorno();
		retornoImpressora();

		if (retorno == 1 && retorno1 == 1) {
			String dt = DataHoraUltimoDocumento();
			String Data = dt.substring(0, 2)+"."+dt.substring(2, 4)+".20"+dt.substring(4, 6);
			String Hora = dt.substring(6, 8)+":"+dt.substring(8, 10)+":"+dt.substring(10, 12);
			Class_Salva_Documentos.Save_Documentos(COO(), GNF(), "000000", "0000", "CN", Data+" "+Hora, "Dinheiro", Double.parseDouble(value.replace(",", ".")));
			info = true;
		}
		return info;
	}

	/**
	 * Same as Sangria, but the printer call also names the payment form "Dinheiro".
	 */
	public static boolean Suprimento(String value) {
		boolean info = false;

		iRetorno = Bematech.Suprimento(value, "Dinheiro");
		analisaiRetorno();
		retornoImpressora();

		if (retorno == 1 && retorno1 == 1) {
			String dt = DataHoraUltimoDocumento();
			String Data = dt.substring(0, 2)+"."+dt.substring(2, 4)+".20"+dt.substring(4, 6);
			String Hora = dt.substring(6, 8)+":"+dt.substring(8, 10)+":"+dt.substring(10, 12);
			Class_Salva_Documentos.Save_Documentos(COO(), GNF(), "000000", "0000", "CN", Data+" "+Hora, "Dinheiro", Double.parseDouble(value.replace(",", ".")));
			info = true;
		}
		return info;
	}
	
	/**
	 * Comma-separated fields of 14-digit blocks, split and sliced by reducaoZ.
	 */
	private static String TotalizadoresParciais() {
		BemaString value = new BemaString();
		iRetorno = Bematech.VerificaTotalizadoresParciaisMFD(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;		
	}
	
	/**
	 * Comma-separated 4-char rate codes, in the same order as the blocks of the first totalizer
	 * field.
	 */
	private static String RetornoAliquotas() {
		BemaString value = new BemaString();
		iRetorno = Bematech.RetornoAliquotas(value);
		analisaiRetorno();
		retornoImpressora();
		if (retorno == 1 && retorno1 == 1) {
			return value.getBuffer();
		}
		return null;		
	}
}
