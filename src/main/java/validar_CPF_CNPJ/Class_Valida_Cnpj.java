/*
 * Delegates to the CPF rule, but with 14 digits and weights cycling from 2 to 9 instead of the
 * CPF's 11 digits.
 */
package validar_CPF_CNPJ;

/**
 * Validação do CNPJ pelos dois dígitos verificadores (módulo 11, pesos de 2 a 9).
 */
public class Class_Valida_Cnpj {

    /**
     * Aceita o CNPJ com ou sem pontuação ("11.222.333/0001-81" ou "11222333000181"). Retorna false
     * se não houver 14 dígitos, se forem todos iguais ou se os verificadores não conferirem.
     */
    public static boolean validaCnpj(String cnpj) {
        return Class_Valida_Cpf.valida(cnpj, 14, 9);
    }
}
