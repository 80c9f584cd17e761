package variaveis;

/**
 * Configurações dos plugins de entrada de dados.
 */
public class Class_Variaveis_Plugins {

    /** Casas decimais das quantidades (usado no formato "%.0" + CASAS_DECIMAIS_QNT + "f"). */
    public static Integer CASAS_DECIMAIS_QNT = 3;
}
