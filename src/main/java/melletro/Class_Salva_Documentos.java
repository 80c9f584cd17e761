/*
 * Inserts one fiscal document row for the current terminal, then passes the COO to
 * UpdateRegisterR06, whose result becomes the return value.
 */
package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

//informaçoes do documento

public class Class_Salva_Documentos {
    
    /**
     * Inserts one row into MELLETRO_DOCUMENTOS for this terminal and returns the result of
     * UpdateRegisterR06. It returns false on a SQL error or a bad date.
     */
    public static boolean Save_Documentos(String coo,String gnf,String grg,String cdc,String denominacao,String data,String forma_pgto,Double valor_pago) {
        
        boolean info = true;
        
        try{
            
            // The data string must use day.month.year with a 24-hour time; any other layout makes
            // parse throw ParseException, which the catch below turns into false.
            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");    
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("insert into MELLETRO_DOCUMENTOS(MELLETRO_DOCUMENTOS_TERMINAL,MELLETRO_DOCUMENTOS_COO,MELLETRO_DOCUMENTOS_GNF,MELLETRO_DOCUMENTOS_GRG,MELLETRO_DOCUMENTOS_CDC,MELLETRO_DOCUMENTOS_DENOMINACAO,MELLETRO_DOCUMENTOS_DT_EMISSAO,MELLETRO_DOCUMENTOS_MEIO_PGTO,MELLETRO_DOCUMENTOS_VALOR_PGTO) values (?,?,?,?,?,?,?,?,?)");) {
                // The terminal id comes from shared state in Class_Variaveis_Vendas, not from a
                // parameter.
                Pstmt.setString(1,Class_Variaveis_Vendas.SYSTEM_ID);
                Pstmt.setString(2,coo);
                Pstmt.setString(3,gnf);
                Pstmt.setString(4,grg);
                Pstmt.setString(5,cdc);
                Pstmt.setString(6,denominacao);
                Pstmt.setTimestamp(7, new Timestamp(df.parse(data).getTime()));
                // With no payment method, the row stores a null method and a zero amount, and
                // valor_pago is ignored. Otherwise valor_pago must be non-null, because unboxing a
                // null Double here throws NullPointerException, which this catch does not handle.
                if(forma_pgto != null){
                    Pstmt.setString(8,forma_pgto);
                    Pstmt.setDouble(9,valor_pago);    
                }else{
                    Pstmt.setNull(8,Types.VARCHAR);
                    Pstmt.setDouble(9,0.00);
                }
                Pstmt.execute();
            }
            
            // Reached only after the insert has executed, so a failed insert never updates R06.
            info = Class_Atualiza_Registros_MELLETRO.UpdateRegisterR06(coo);
            
        } catch (SQLException | ParseException e) {
            // The error is logged and shown in a dialog, and the caller receives false.
            info = false;
            Class_Save_Erros.Save_Erros("VENDAS","CLASS_SALVA_DOCUMENTOS",e.getMessage());
            IbrOptionpane.Show(null,e.getMessage());
        }
        
        return info;
    }
    
}
