/*
 * Appends one line per error to a log file under the working directory, creating the folder when
 * needed. It is meant to be called from catch blocks and swallows every failure of its own.
 */
package analise_dados;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Registro de erros: cada chamada acrescenta uma linha em logs/erros.log (pasta relativa ao
 * diretório de trabalho), no formato "dd.MM.yyyy HH:mm:ss | MODULO | CLASSE | mensagem".
 */
public class Class_Save_Erros {

    private static final String ARQUIVO = "logs/erros.log";

    /**
     * Grava o erro com a data e a hora atuais. Nunca lança exceção: é chamado dentro de blocos
     * catch. A mensagem pode ser null (vinda de getMessage()); quebras de linha viram espaços para
     * que cada erro ocupe uma linha só.
     */
    public static synchronized void Save_Erros(String modulo, String classe, String mensagem) {
        try {
            // Does nothing when the folder already exists, so every call can make sure the folder
            // is there before writing.
            Files.createDirectories(Paths.get("logs"));
            String data = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
            // A null message becomes the text "null". Each run of CR/LF characters becomes a
            // single space, so "a\r\nb" is written as "a b".
            String texto = String.valueOf(mensagem).replaceAll("[\\r\\n]+", " ");
            // The true flag opens the file for appending. Because the method is synchronized,
            // concurrent calls in this JVM never interleave parts of a line.
            try (PrintWriter out = new PrintWriter(new FileWriter(ARQUIVO, true))) {
                out.println(data + " | " + modulo + " | " + classe + " | " + texto);
            }
        } catch (Exception ex) {
            // Sem onde registrar: o erro original já foi tratado por quem chamou.
        }
    }
}
