/*
 * Asks a supervisor for login and password and checks them against USUARIOS, where the supervisor
 * flag must be 'S'. The result is published through the static PERMISSION_SUCESS, which callers
 * read after the dialog closes. Confirmar runs on the button or on Enter in the password field. A
 * match sets the flag and disposes the dialog. A mismatch clears only the password and keeps the
 * dialog open for another try.
 */
package acesso_restrito;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import personalizados.IbrOptionpane;

import plugins.MD5;

/**
 * Liberação por um supervisor: usuário e senha conferidos na tabela USUARIOS (senha em MD5).
 * PERMISSION_SUCESS fica true só quando um supervisor confirma; volta a false a cada abertura.
 */
public class Interface_Acesso_Restrito extends javax.swing.JDialog {

    /**
     * Shared by every instance. The last dialog opened decides its value until another one is
     * constructed.
     */
    public static boolean PERMISSION_SUCESS = false;

    private final JTextField txt_usuario = new JTextField(15);
    private final JPasswordField txt_senha = new JPasswordField(15);

    public Interface_Acesso_Restrito(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        setTitle("Acesso Restrito");
        // Reset here, before the dialog is shown, so a grant from an earlier opening can never
        // carry over to a new request.
        PERMISSION_SUCESS = false;

        JButton btn_confirmar = new JButton("Confirmar");
        btn_confirmar.addActionListener(evt -> Confirmar());
        JButton btn_cancelar = new JButton("Cancelar");
        btn_cancelar.addActionListener(evt -> dispose());
        txt_senha.addActionListener(evt -> Confirmar());

        getContentPane().setLayout(new GridLayout(3, 2, 5, 5));
        getContentPane().add(new JLabel("Supervisor:"));
        getContentPane().add(txt_usuario);
        getContentPane().add(new JLabel("Senha:"));
        getContentPane().add(txt_senha);
        getContentPane().add(btn_confirmar);
        getContentPane().add(btn_cancelar);
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Cancel or closing the window never touches the flag, so it stays false unless a supervisor
     * row is found.
     */
    private void Confirmar() {
        try (Connection conn = Class_Conexao_Vendas.GetConnection();
                PreparedStatement Pstmt = conn.prepareStatement("select USUARIO_ID from USUARIOS where USUARIO_LOGIN=? and USUARIO_SENHA=? and USUARIO_SUPERVISOR='S'")) {
            // Only the login is trimmed. The password goes to MD5 exactly as typed, spaces
            // included.
            Pstmt.setString(1, txt_usuario.getText().trim());
            Pstmt.setString(2, new MD5().MD5(new String(txt_senha.getPassword())));
            try (ResultSet rs = Pstmt.executeQuery()) {
                if (rs.next()) {
                    PERMISSION_SUCESS = true;
                    dispose();
                } else {
                    IbrOptionpane.Show(null, "Usuário ou senha inválidos, ou usuário sem permissão de supervisor!");
                    // Only the password is cleared, so the supervisor can retype it without
                    // re-entering the login.
                    txt_senha.setText("");
                }
            }
        } catch (SQLException ex) {
            // A database failure is logged and shown, and the dialog stays open with the flag
            // still false.
            Class_Save_Erros.Save_Erros("ACESSO_RESTRITO", "INTERFACE_ACESSO_RESTRITO", ex.getMessage());
            IbrOptionpane.Show(null, "Confirmar error : " + ex.getMessage());
        }
    }
}
