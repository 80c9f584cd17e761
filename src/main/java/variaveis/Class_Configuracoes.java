/*
 * Maps each key of a UTF-8 properties file onto public static fields of the listed classes by
 * reflection, converting the trimmed text to the field's type.
 */
package variaveis;

import banco_de_dados.Class_Conexao_Vendas;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Lê o arquivo de configurações (pdv.properties) e põe cada chave no campo estático de mesmo nome
 * de Class_Variaveis_Vendas, Class_Variaveis_Plugins ou Class_Conexao_Vendas.
 */
public class Class_Configuracoes {

    private static final Class<?>[] CLASSES = {Class_Variaveis_Vendas.class, Class_Variaveis_Plugins.class, Class_Conexao_Vendas.class};

    public static void Carregar(String arquivo) throws IOException {
        Properties prop = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(arquivo), StandardCharsets.UTF_8)) {
            prop.load(reader);
        }
        for (String chave : prop.stringPropertyNames()) {
            String valor = prop.getProperty(chave).trim();
            // Each key is tried against every class, so a name present in several classes sets all
            // of them. Keys that match no field are ignored.
            for (Class<?> classe : CLASSES) {
                try {
                    // getField only finds public fields, so private or package-level fields are
                    // never set from the file.
                    Field campo = classe.getField(chave);
                    if (Modifier.isStatic(campo.getModifiers())) {
                        campo.set(null, Converter(campo.getType(), valor));
                    }
                } catch (NoSuchFieldException ex) {
                    // a chave não é desta classe
                } catch (IllegalAccessException ex) {
                    // Reached, for example, when the field is final; the key names the failure.
                    throw new IOException(chave, ex);
                }
            }
        }
    }

    private static Object Converter(Class<?> tipo, String valor) {
        if (tipo == Integer.class || tipo == int.class) {
            // A malformed number throws NumberFormatException out of Carregar. Boolean.valueOf
            // gives false for anything except "true" in any letter case.
            return Integer.valueOf(valor);
        } else if (tipo == Double.class || tipo == double.class) {
            return Double.valueOf(valor);
        } else if (tipo == Boolean.class || tipo == boolean.class) {
            return Boolean.valueOf(valor);
        }
        return valor;
    }
}
