package variaveis;

/**
 * Valores passados da finalização da venda para a impressão do comprovante.
 */
public class Class_Variaveis_NFCE_XML {

    /** Pontos de fidelidade a imprimir no próximo comprovante; zerado depois da impressão. */
    public static Integer NUM_PONTOS = 0;
}
