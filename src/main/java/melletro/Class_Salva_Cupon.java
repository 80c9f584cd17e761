/*
 * Records a completed fiscal coupon as a VENDAS row and returns its generated key. SaveCupom takes
 * the sale totals from the sales screen's text fields, the stock location, terminal and user from
 * Class_Variaveis_Vendas, and the COO, CCF, date and commission from its caller. After the insert
 * it updates the R04 register for the same CCF. The public static TEF and tax fields hold per-sale
 * state that other classes read and write. Class_Salva_Cupon_Pagamentos reads TEF_TROCO and then
 * clears both TEF fields once the payments are saved.
 */
package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

import vendas.Interface_Vendas;

public class Class_Salva_Cupon {
    
    /**
     * When true, Class_Salva_Cupon_Pagamentos stores a payment with form code 0 using the
     * card-change flag "S".
     */
    public static boolean TEF_TROCO=false;
    public static String TEF_CDC=null;
    public static Double tributos_federais=0.0;
    public static Double tributos_estaduais=0.0;
    public static Double tributos_municipais=0.0;
    public static Double valor_produtos=0.0;
    
    /**
     * Returns the VENDA_ID produced by the insert, or 0 when parsing or the database fails.
     * Callers never receive an exception, only the logged error and a message box.
     */
    protected static Integer SaveCupom(String coo, String ccf, String data, Double comissao){
        
        Integer ID = 0;
        
        try {
                
            // The data argument must match this pattern exactly, with day.month.year followed by
            // 24-hour time. Otherwise parse throws ParseException before the statement runs, and
            // no row is inserted.
            SimpleDateFormat timestamp = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            
            try(Connection conn = Class_Conexao_Vendas.GetConnection()){
                
                // The returning clause makes the insert yield the new key as a one-row result set,
                // which is why executeQuery is used instead of executeUpdate.
                try(PreparedStatement Pstmt = conn.prepareStatement("insert into VENDAS (VENDA_VENDEDOR_ID,VENDA_CLIENTE_ID,"
                + "VENDA_LOCAL_ESTOQUE,VENDA_VALOR,VENDA_ACRESCIMO,VENDA_DESCONTO,VENDA_COMISSAO,VENDA_TERMINAL,VENDA_USER_ID,"
                + "VENDA_ORCAMENTO_ID,VENDA_NFCE_CLIENTE_NOME,VENDA_NFCE_CLIENTE_CPF,VENDA_NFCE_CLIENTE_IE,VENDA_PEDIDO_ELETRO_ID,"
                + "VENDA_PEDIDO_MOBILE_ID,VENDA_MELLETRO_COO,VENDA_MELLETRO_CCF,VENDA_MELLETRO_SERIE_NF,VENDA_MELLETRO_NUMERO_NF,VENDA_DATA,"
                + "VENDA_SITUACAO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) returning VENDA_ID")){     
                    
                    Pstmt.setNull(1, java.sql.Types.INTEGER);
                    Pstmt.setNull(2, java.sql.Types.INTEGER);
                    Pstmt.setInt(3, Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE); 
                    // The screen totals use dots for thousands and a comma for decimals. For
                    // example, "1.234,56" becomes "1234,56" and then "1234.56" before parsing. An
                    // empty or non-numeric field throws NumberFormatException and aborts the save.
                    Pstmt.setDouble(4, Double.parseDouble(Interface_Vendas.txt_total_venda.getText().replace(".","").replace(",",".")));
                    Pstmt.setDouble(5, Double.parseDouble(Interface_Vendas.txt_total_acrescimos.getText().replace(".","").replace(",",".")));
                    Pstmt.setDouble(6, Double.parseDouble(Interface_Vendas.txt_total_descontos.getText().replace(".","").replace(",",".")));
                    Pstmt.setDouble(7, comissao);
                    Pstmt.setString(8, Class_Variaveis_Vendas.SYSTEM_ID);
                    Pstmt.setInt(9, Class_Variaveis_Vendas.USER_ID);
                    Pstmt.setNull(10, java.sql.Types.INTEGER);
                    Pstmt.setNull(11, java.sql.Types.VARCHAR);
                    Pstmt.setNull(12, java.sql.Types.VARCHAR);
                    Pstmt.setNull(13, java.sql.Types.VARCHAR);
                    Pstmt.setNull(14, java.sql.Types.INTEGER);
                    Pstmt.setNull(15, java.sql.Types.INTEGER);
                    Pstmt.setString(16, coo);
                    Pstmt.setString(17, ccf);
                    Pstmt.setNull(18, java.sql.Types.VARCHAR);
                    Pstmt.setNull(19, java.sql.Types.VARCHAR);
                    Pstmt.setTimestamp(20, new Timestamp(timestamp.parse(data).getTime()));
                    Pstmt.setString(21, "AUT");
                    ResultSet rs = Pstmt.executeQuery();
                    if(rs.next()){
                        ID = rs.getInt(1);
                    }                    
                    
                }
                
            }
            
            // This runs only after the insert's connection has closed without error, so any caught
            // exception skips the R04 update.
            Class_Atualiza_Registros_MELLETRO.UpdateRegisterR04(ccf);
            
        } catch (NumberFormatException | SQLException | ParseException e) {
            e.printStackTrace();
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_SALVA_CUPON", e.getMessage());
            IbrOptionpane.Show(null,e.getMessage());
        }
        
        return ID;
        
    }
    
}
