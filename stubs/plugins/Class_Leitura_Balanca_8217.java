/*
 * A null or blank setting gives null; any other value comes back trimmed, and nothing is ever read
 * from the device.
 */
package plugins;

import variaveis.Class_Variaveis_Plugins;

/**
 * Stand-in for the reader of the Toledo checkout scale (a device that cannot be had here): the
 * weight the scale would send is the setting PESO_BALANCA_CHECKOUT, in kg as text (e.g. "1,250").
 */
public class Class_Leitura_Balanca_8217 {

    /** O peso em kg como texto, ou null quando não há leitura. */
    public static String Balanca_CheckOut() {
        String peso = Class_Variaveis_Plugins.PESO_BALANCA_CHECKOUT;
        return peso == null || peso.trim().isEmpty() ? null : peso.trim();
    }
}
