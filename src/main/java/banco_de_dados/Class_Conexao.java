/*
 * Delegates to Class_Conexao_Vendas, so callers get a new connection that they must close
 * themselves.
 */
package banco_de_dados;

import java.sql.Connection;

/**
 * Conexão usada pelos módulos de configuração e hotelaria; chega ao mesmo banco do PDV.
 */
public class Class_Conexao {

    public static Connection GetConnection() {
        return Class_Conexao_Vendas.GetConnection();
    }
}
