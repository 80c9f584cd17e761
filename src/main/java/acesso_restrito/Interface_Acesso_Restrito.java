package acesso_restrito;

public class Interface_Acesso_Restrito extends javax.swing.JDialog {

    public static boolean PERMISSION_SUCESS = false;

    public Interface_Acesso_Restrito(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        PERMISSION_SUCESS = false;
    }
}
