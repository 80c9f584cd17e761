/*
 * Always three decimal places, independent of CASAS_DECIMAIS_QNT, and negatives are never
 * accepted.
 */
package plugins;

/**
 * Máscara de quantidade sempre com três casas decimais (peso em kg): "1250" fica "1,250".
 */
public class Class_Tres_Casas_Document extends Class_Dinheiro_Document {

    public Class_Tres_Casas_Document() {
        super(3, false);
    }
}
