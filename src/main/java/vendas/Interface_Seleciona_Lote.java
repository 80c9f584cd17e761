package vendas;

public class Interface_Seleciona_Lote extends javax.swing.JDialog {

    public static String PRODUTO_ID = "";

    public Interface_Seleciona_Lote(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }
}
