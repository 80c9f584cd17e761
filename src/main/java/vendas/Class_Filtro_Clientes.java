/*
 * Builds the SQL text for looking up active clients from one free-text input. Filtro_Clientes asks
 * the private checks in a fixed order whether the input matches an existing client by id, name,
 * phone, mobile, document or RG/IE. Each check opens its own connection through
 * Class_Conexao_Vendas, runs the same select with its own where clause and reports only whether a
 * row came back. The first check that answers true decides which select string is returned, and
 * blank input replaces that choice with an unfiltered list. SQL errors are logged through
 * Class_Save_Erros and count as no match.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Has no fields, so every call starts fresh. One lookup can open up to six connections, one per
 * check that runs.
 */
public class Class_Filtro_Clientes {
    
    //RETORNA UM FILTRO DE CONSULTA PARA CLIENTES
    protected static String Filtro_Clientes(String info) {
        
        // Stays null when info is not blank and no check finds a row, e.g. a text that matches no
        // name, phone or document, so callers must handle null.
        String retorno = null;
        
        //FILTRO PARA CLIENTES - FILTRO POR ID
        if (Filtro_ID(info)) {
            // Keeps only the digits, exactly as Filtro_ID did, so for input "Cli 42" the returned
            // filter is the same query that just found a row for '42'.
            retorno = "select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_ID='" + info.replaceAll("[^0-9]", "") + "' and CLIENTE_ATIVO='S'";
        //FILTRO PARA CLIENTES - FILTRO POR NOME    
        } else if (Filtro_Name(info)) {
            // Reached only when no id matched. Both sides are upper-cased, so "ana" finds
            // "MARIANA". Quotes are doubled as in Filtro_Name, so D'Avila becomes D''Avila in both
            // queries.
            retorno = "select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where upper(CLIENTE_NOME) containing upper('" + info.replace("'", "''") + "') and CLIENTE_ATIVO='S'";
        //FILTRO PARA CLIENTES - FILTRO FONE
        } else if (Filtro_Fone(info)) {
            // Compares the raw input for equality, with no digit stripping, so "(11) 5555-0000"
            // only matches a phone stored with that same formatting.
            retorno = "select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_TELEFONE='" + info.replace("'", "''") + "' and CLIENTE_ATIVO='S'";
        //FILTRO PARA CLIENTES - FILTRO CELULAR    
        } else if (Filtro_Celular(info)) {
            // Reached only after id, name and phone all failed, so an input that also matches a
            // client's name is returned as a name filter instead.
            retorno = "select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_CELULAR='" + info.replace("'", "''") + "' and CLIENTE_ATIVO='S'";
        //FILTRO PARA CLIENTES - FILTRO DOCUMENTO
        } else if (Filtro_Documento(info)) {
            // Same exact, as-typed comparison as the phone branch, here against CLIENTE_DOCUMENTO.
            retorno = "select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_DOCUMENTO='" + info.replace("'", "''") + "' and CLIENTE_ATIVO='S'";
        //FILTRO PARA CLIENTES - FILTRO RG/IE
        } else if (Filtro_RG_IE(info)) {
            // Last criterion in the chain. If it also fails, retorno keeps its initial null.
            retorno = "select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_RG_IE='" + info.replace("'", "''") + "' and CLIENTE_ATIVO='S'";
        }
        
        //FILTRO SE O INFO ESTIVER COMPLETAMENTE VAZIO
        if (info.trim().isEmpty()) {
            // Runs after the cascade and overrides whatever branch was chosen. Whitespace-only
            // input such as "   " also lands here and lists every active client.
            retorno = "select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_ATIVO='S'";
        }
        
        //RETORNA O COMANDO
        return retorno;
        
    }
    
    //VERIFICA SE FOI INFORMADO UM ID
    private static boolean Filtro_ID(String info) {
        
        // Only SQLException is caught. A null info makes replaceAll throw a NullPointerException
        // that reaches the caller of Filtro_Clientes.
        try {
            
            //REMOVENDO TUDO QUE NÃO É NUMERO
            info = info.replaceAll("[^0-9]", "");

            //VERIFICANDO SE SOBROU ALGUM NUMERO
            if (info.length() > 0) {

                //EXECUTANDO COMANDO
                try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                        + " from CLIENTES"
                        + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                        + " where CLIENTE_ID='" + info + "' and CLIENTE_ATIVO='S'"); ResultSet rs = Pstmt.executeQuery()) {

                    //VERIFICA SE EXISTE REGISTRO
                    return rs.next();

                }
                
            } else {
                // Input without digits, e.g. "Maria", returns here without touching the database.
                return false;
            }
            
        } catch (SQLException ex) {
            
            //GRAVA ERROS
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_CLIENTES", ex.getMessage());
            // A failed query is logged under VENDAS / CLASS_FILTRO_CLIENTES and reported as no
            // match, so Filtro_Clientes moves on to the next criterion instead of stopping.
            return false;
            
        }
        
    }
    
    //VERIFICA SE FOI INFORMADO UM NAME
    private static boolean Filtro_Name(String info) {
        
        // Unlike Filtro_ID there is no pre-check, so blank input still runs a query here. The
        // inner join with CIDADES means a client without a matching city row is never found by any
        // check.
        try {
            //EXECUTANDO COMANDO
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where upper(CLIENTE_NOME) containing upper('" + info.replace("'", "''") + "') and CLIENTE_ATIVO='S'"); ResultSet rs = Pstmt.executeQuery()) {
                
                //VERIFICA SE EXISTE REGISTRO
                return rs.next();
                
            }
        } catch (SQLException ex) {
            
            //GRAVA ERROS
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_CLIENTES", ex.getMessage());
            // As in the other checks, a database error turns into false, and the cascade continues
            // with the phone check.
            return false;
            
        }
        
    }
    
    //VERIFICA SE FOI INFORMADO UM FONE
    private static boolean Filtro_Fone(String info) {
        
        // Runs only when neither the id nor the name matched. Its where clause must stay identical
        // to the phone branch in Filtro_Clientes, or a true here could yield a filter that returns
        // no rows.
        try {
            
            //EXECUTANDO COMANDO
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_TELEFONE='" + info.replace("'", "''") + "' and CLIENTE_ATIVO='S'"); ResultSet rs = Pstmt.executeQuery()) {
                
                //VERIFICA SE EXISTE REGISTRO
                return rs.next();
                
            }
        } catch (SQLException ex) {
            
            //GRAVA ERROS
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_CLIENTES", ex.getMessage());
            // An error here is logged and reported as false, so the lookup falls through to the
            // mobile check.
            return false;
            
        }
        
    }
    
    //VERIFICA SE FOI INFORMADO UM CELULAR
    private static boolean Filtro_Celular(String info) {
        
        // Matches CLIENTE_CELULAR exactly against the quote-doubled input. Only the first row
        // matters, because rs.next() is read once.
        try {
            
            //EXECUTANDO COMANDO
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_CELULAR='" + info.replace("'", "''") + "' and CLIENTE_ATIVO='S'"); ResultSet rs = Pstmt.executeQuery()) {
                
                //VERIFICA SE EXISTE REGISTRO
                return rs.next();
                
            }
        } catch (SQLException ex) {
            
            //GRAVA ERROS
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_CLIENTES", ex.getMessage());
            // An error is logged and reported as false, so the document check is tried next.
            return false;
            
        }
        
    }
    
    //VERIFICA SE FOI INFORMADO UM DOCUMENTO
    private static boolean Filtro_Documento(String info) {
        
        // Compares against CLIENTE_DOCUMENTO with the input as typed. Punctuation in the input
        // must match the stored value for a row to be found.
        try {
            
            //EXECUTANDO COMANDO
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_DOCUMENTO='" + info.replace("'", "''") + "' and CLIENTE_ATIVO='S'"); ResultSet rs = Pstmt.executeQuery()) {
                
                //VERIFICA SE EXISTE REGISTRO
                return rs.next();
                
            }
        } catch (SQLException ex) {
            
            //GRAVA ERROS
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_CLIENTES", ex.getMessage());
            // An error is logged and reported as false, so only the RG/IE check remains.
            return false;
            
        }
        
    }
    
    //VERIFICA SE FOI INFORMADO UM RG/IE
    private static boolean Filtro_RG_IE(String info) {
        
        // Final check in the chain. Its where clause must stay identical to the RG/IE branch in
        // Filtro_Clientes.
        try {
            
            //EXECUTANDO COMANDO
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select CLIENTE_ID, CLIENTE_NOME, CLIENTE_DOCUMENTO, CLIENTE_RG_IE, CLIENTE_TIPO, CLIENTE_LOGRADOURO, CLIENTE_NUMERO, CLIENTE_BAIRRO"
                    + " from CLIENTES"
                    + " inner join CIDADES on CLIENTES.CLIENTE_CIDADE = CIDADES.CIDADE_ID"
                    + " where CLIENTE_RG_IE='" + info.replace("'", "''") + "' and CLIENTE_ATIVO='S'"); ResultSet rs = Pstmt.executeQuery()) {
                
                //VERIFICA SE EXISTE REGISTRO
                return rs.next();
                
            }
        } catch (SQLException ex) {
            
            //GRAVA ERROS
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_FILTRO_CLIENTES", ex.getMessage());
            // When this also returns false, Filtro_Clientes returns null unless the input was
            // blank.
            return false;
            
        }
        
    }
    
}
