/*
 * The place count is read once per document, so changing CASAS_DECIMAIS_QNT later only affects
 * fields built afterwards.
 */
package plugins;

import variaveis.Class_Variaveis_Plugins;

/**
 * Máscara de quantidade com Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT casas decimais, lida na
 * criação do documento: com 3 casas, "2500" fica "2,500".
 */
public class Class_Quantidade_Document extends Class_Dinheiro_Document {

    public Class_Quantidade_Document() {
        super(Class_Variaveis_Plugins.CASAS_DECIMAIS_QNT, false);
    }
}
