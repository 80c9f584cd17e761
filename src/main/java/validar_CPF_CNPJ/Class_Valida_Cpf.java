/*
 * Checks CPF and CNPJ numbers by recomputing both check digits from the leading digits and
 * comparing the whole string.
 */
package validar_CPF_CNPJ;

/**
 * Validação do CPF pelos dois dígitos verificadores (módulo 11). A regra comum também serve ao
 * CNPJ (Class_Valida_Cnpj).
 */
public class Class_Valida_Cpf {

    /**
     * Aceita o CPF com ou sem pontuação ("123.456.789-09" ou "12345678909"). Retorna false se não
     * houver 11 dígitos, se forem todos iguais ou se os verificadores não conferirem.
     */
    public static boolean validacpf(String cpf) {
        return valida(cpf, 11, 11);
    }

    /**
     * Descarta o que não for dígito e confere os dois últimos dígitos contra os calculados a partir
     * dos anteriores. Números com todos os dígitos iguais são recusados.
     */
    static boolean valida(String texto, int tamanho, int pesoMaximo) {
        String numeros = texto == null ? "" : texto.replaceAll("[^0-9]", "");
        // Numbers with all digits equal are rejected here because they pass the arithmetic, e.g.
        // 111.111.111-11. A null input counts as empty and fails the length test.
        if (numeros.length() != tamanho || numeros.chars().distinct().count() == 1) {
            return false;
        }
        String base = numeros.substring(0, tamanho - 2);
        // For 123.456.789-09, base 123456789 gives sum 210, remainder 1, digit 0. Then 1234567890
        // gives 255, remainder 2, digit 9, matching 12345678909.
        base += digito(base, pesoMaximo);
        base += digito(base, pesoMaximo);
        return base.equals(numeros);
    }

    /**
     * Dígito verificador módulo 11: da direita para a esquerda os dígitos são multiplicados pelos
     * pesos 2, 3, 4... até pesoMaximo, voltando a 2 depois dele; resto menor que 2 dá 0, senão
     * 11 menos o resto. O CPF usa pesos crescentes sem volta (até 11), o CNPJ volta depois do 9.
     */
    private static int digito(String numeros, int pesoMaximo) {
        int soma = 0;
        int peso = 2;
        for (int i = numeros.length() - 1; i >= 0; i--) {
            soma += (numeros.charAt(i) - '0') * peso;
            peso = peso == pesoMaximo ? 2 : peso + 1;
        }
        // Weights restart at 2 only after reaching pesoMaximo, so with 11 and at most 10 CPF
        // digits they never cycle.
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
