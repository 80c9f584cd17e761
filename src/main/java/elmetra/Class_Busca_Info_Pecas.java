/*
 * Fills Swing combo boxes with lookup values read from the sales database. Each static method
 * opens its own connection, runs one fixed query, and adds a leading blank item followed by one
 * item per row. Brand and model lists are distinct, upper-cased and skip null values; the category
 * list is added as stored; the CFOP and CST lists join a value and a description with " - ". Any
 * SQLException is logged under the VENDAS and CLASS_BUSCA_INFO_PECAS keys and shown in a dialog,
 * leaving the box with whatever items were added before the failure.
 */
package elmetra;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;

import personalizados.IbrOptionpane;

public class Class_Busca_Info_Pecas {

    protected static void Marcas(JComboBox cbx) {
        try {
            // Clearing first means repeated calls rebuild the list instead of growing it, and the
            // blank first item leaves no brand selected by default.
            cbx.removeAllItems();
            cbx.addItem("");
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select distinct(SUCATA_MARCA) from SUCATAS order by SUCATA_MARCA")) {
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            // The null check is needed because distinct can return a single null
                            // row, and toUpperCase on it would throw a NullPointerException that
                            // the SQLException catch does not handle.
                            if (rs.getString(1) != null) {
                                // Values differing only in case, such as 'Fiat' and 'FIAT', both
                                // appear as 'FIAT', since distinct runs before upper-casing.
                                cbx.addItem(rs.getString(1).toUpperCase());
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // Only SQLException is caught here; a runtime exception raised while filling the box
            // propagates to the caller.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", ex.getMessage());
            IbrOptionpane.Show(null, "Marcas error :" + ex.getMessage());
        }
    }

    /**
     * Same steps as Marcas, applied to the model column, including the null skip and upper-casing.
     */
    protected static void Modelos(JComboBox cbx) {
        try {
            cbx.removeAllItems();
            cbx.addItem("");
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select distinct(SUCATA_MODELO) from SUCATAS order by SUCATA_MODELO")) {
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            if (rs.getString(1) != null) {
                                cbx.addItem(rs.getString(1).toUpperCase());
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", ex.getMessage());
            IbrOptionpane.Show(null, "Modelos error :" + ex.getMessage());
        }
    }

    /**
     * Categories are not deduplicated or upper-cased; each row of PECAS_CATEGORIAS becomes one
     * item exactly as stored.
     */
    protected static void Categorias(JComboBox cbx) {
        try {
            cbx.removeAllItems();
            cbx.addItem("");
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select PECA_CATEGORIA_DESCR from PECAS_CATEGORIAS order by PECA_CATEGORIA_DESCR")) {
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            cbx.addItem(rs.getString(1));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", ex.getMessage());
            IbrOptionpane.Show(null, "Categorias error :" + ex.getMessage());
        }
    }

    protected static void CFOP(JComboBox cbx) {
        try {
            // Unlike the three methods above, the box is not cleared, so the blank item and rows
            // are appended after any existing items.
            cbx.addItem("");
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_CFOP_VALOR, PRODUTO_CFOP_DESCR from PRODUTOS_CFOP order by PRODUTO_CFOP_ID")) {
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            // A row with value 5102 and description X becomes '5102 - X'; rows
                            // come in PRODUTO_CFOP_ID order rather than value order.
                            cbx.addItem(rs.getString(1) + " - " + rs.getString(2));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", ex.getMessage());
            IbrOptionpane.Show(null, "CFOP error :" + ex.getMessage());
        }
    }

    protected static void CST(JComboBox cbx) {
        try {
            cbx.addItem("");
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                try (PreparedStatement Pstmt = conn.prepareStatement("select PRODUTO_CST_VALOR, PRODUTO_CST_DESCR from PRODUTOS_CST order by PRODUTO_CST_ID")) {
                    try (ResultSet rs = Pstmt.executeQuery()) {
                        while (rs.next()) {
                            // Same 'value - description' format as CFOP, ordered by
                            // PRODUTO_CST_ID.
                            cbx.addItem(rs.getString(1) + " - " + rs.getString(2));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", ex.getMessage());
            IbrOptionpane.Show(null, "CST erros :" + ex.getMessage());
        }
    }
}
