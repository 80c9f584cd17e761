package vendas;

public class Interface_Descricao_Produto_Diversos extends javax.swing.JDialog {

    public static String DESCRICAO = "";

    public Interface_Descricao_Produto_Diversos(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    }
}
