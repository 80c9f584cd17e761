package vendas;

public class Interface_Seleciona_Valor_Venda extends javax.swing.JDialog {

    public static String PRODUTO_ID = "";

    public Interface_Seleciona_Valor_Venda(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }
}
