package variaveis;

/**
 * Configurações dos plugins de entrada de dados.
 */
public class Class_Variaveis_Plugins {

    /** Casas decimais das quantidades (usado no formato "%.0" + CASAS_DECIMAIS_QNT + "f"). */
    public static Integer CASAS_DECIMAIS_QNT = 3;

    /** Pasta das fotos dos produtos (um arquivo por id: 15.png, 15.jpg...), lida por Interface_Vendas.View_Imagem. */
    public static String PASTA_IMAGENS = "imagens_produtos";

    /** Peso que a balança de check-out mandaria, em kg como texto ("1,250"), lido pelos stand-ins das balanças. */
    public static String PESO_BALANCA_CHECKOUT = "";
}
