/*
 * Test support shared by every test class. Iniciar prepares the process once: it sets the
 * Brazilian locale, loads the settings file and starts the dialog watcher. Each query helper calls
 * Iniciar first, so a test can use the database before any screen exists. Executar, Valor and
 * Numero open a fresh connection per call and bind parameters by position. They turn any
 * SQLException into an IllegalStateException that carries the SQL text. Outro_Terminal works
 * differently: it leaves an uncommitted update open for a while, so the code under test meets a
 * locked row.
 */
package apoio;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import variaveis.Class_Configuracoes;

/** Apoio dos testes: configurações do pdv.properties e acesso direto ao banco. */
public class Apoio {

    /**
     * Guarded by the synchronized Iniciar, so concurrent first calls load the settings and start
     * the watcher only once.
     */
    private static boolean iniciado = false;

    /** Carrega o pdv.properties uma vez, como a partida do programa faz. */
    public static synchronized void Iniciar() {
        if (!iniciado) {
            Locale.setDefault(new Locale("pt", "BR"));
            try {
                Class_Configuracoes.Carregar("pdv.properties");
            } catch (Exception ex) {
                // Wrapped unchecked so a missing or unreadable settings file fails the first test
                // at once; iniciado stays false, so the next call tries again.
                throw new IllegalStateException(ex);
            }
            Dialogos.Iniciar();
            iniciado = true;
        }
    }

    public static int Executar(String sql, Object... valores) {
        Iniciar();
        try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                // JDBC parameters are 1-based, so valores[0] fills the first "?" and a call with
                // no values runs the SQL as written.
                ps.setObject(i + 1, valores[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException ex) {
            throw new IllegalStateException(sql, ex);
        }
    }

    /** A primeira coluna da primeira linha, ou null sem linha. */
    public static Object Valor(String sql, Object... valores) {
        Iniciar();
        try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        } catch (SQLException ex) {
            throw new IllegalStateException(sql, ex);
        }
    }

    /** Outro terminal faz esta alteração e só a grava 2,5 s depois; quem mexe na mesma linha espera e falha. */
    public static void Outro_Terminal(String sql) throws SQLException {
        Connection outro = Class_Conexao_Vendas.GetConnection();
        // With auto-commit off, the update's row lock stays held until the background thread
        // commits 2,500 ms later; try-with-resources on the captured connection then closes it.
        outro.setAutoCommit(false);
        outro.createStatement().executeUpdate(sql);
        new Thread(() -> {
            try (outro) {
                Thread.sleep(2500);
                outro.commit();
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }).start();
    }

    /** Valor numérico de uma consulta (0 sem linha). */
    public static double Numero(String sql, Object... valores) {
        Object valor = Valor(sql, valores);
        // No row (null) becomes 0; any other value must be a Number, or the cast throws
        // ClassCastException.
        return valor == null ? 0 : ((Number) valor).doubleValue();
    }
}
