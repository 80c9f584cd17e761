package vendas;

public class Interface_Inf_Adicional extends javax.swing.JDialog {

    public static String info = "";

    public Interface_Inf_Adicional(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }
}
