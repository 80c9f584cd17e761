/*
 * Opens a fresh Firebird connection on every call from the host, port and path in
 * Class_Variaveis_Vendas and the static credentials. A connection failure reaches callers as the
 * original SQLException, even though GetConnection declares none. This lets it sit inside callers'
 * try-with-resources blocks whose catch handles SQLException.
 */
package banco_de_dados;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import variaveis.Class_Variaveis_Vendas;

/**
 * Conexão com o banco Firebird do PDV. Cada chamada abre uma conexão nova, em auto-commit, que o
 * chamador fecha. Servidor, porta e arquivo vêm de Class_Variaveis_Vendas (FB_HOST, FB_PORTA,
 * FB_LOCAL); usuário e senha do pdv.properties.
 */
public class Class_Conexao_Vendas {

    /**
     * Public and mutable. Whatever value is present when GetConnection runs is the one used.
     */
    public static String FB_USUARIO = "SYSDBA";
    public static String FB_SENHA = "";

    public static Connection GetConnection() {
        try {
            return DriverManager.getConnection("jdbc:firebirdsql://" + Class_Variaveis_Vendas.FB_HOST + ":"
                    + Class_Variaveis_Vendas.FB_PORTA + "/" + Class_Variaveis_Vendas.FB_LOCAL + "?charSet=UTF-8",
                    FB_USUARIO, FB_SENHA);
        } catch (SQLException ex) {
            // A falha segue como SQLException, que é o que os chamadores tratam.
            throw Class_Conexao_Vendas.<RuntimeException>Lancar(ex);
        }
    }

    /**
     * T is inferred as RuntimeException, so the compiler needs no throws clause. The cast is
     * erased at runtime, so the SQLException itself is thrown unchanged and never returns
     * normally.
     */
    @SuppressWarnings("unchecked")
    static <T extends Exception> T Lancar(Exception ex) throws T {
        throw (T) ex;
    }
}
