/*
 * Produces the MD5 digest text used for the register hashes.
 */
package plugins;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Resumo MD5 dos registros do PAF-ECF.
 */
public class MD5 {

    /**
     * Retorna o MD5 do texto (bytes em UTF-8) em 32 dígitos hexadecimais minúsculos.
     */
    public String MD5(String texto) {
        try {
            byte[] resumo = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as unsigned. %032x restores the leading
            // zeros BigInteger drops, so the result is always 32 characters.
            return String.format("%032x", new BigInteger(1, resumo));
        } catch (NoSuchAlgorithmException ex) {
            // Todo Java traz MD5.
            throw new IllegalStateException(ex);
        }
    }
}
