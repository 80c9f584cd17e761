/*
 * Two decimal places, with the sign kept, unlike the plain money mask.
 */
package plugins;

/**
 * Máscara de dinheiro que aceita valor negativo: "-1250" fica "-12,50".
 */
public class Class_Monetario_Document extends Class_Dinheiro_Document {

    public Class_Monetario_Document() {
        super(2, true);
    }
}
