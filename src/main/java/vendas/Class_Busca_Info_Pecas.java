/*
 * Fills Swing combo boxes with lookup lists read from the sales database: distinct scrap brands
 * and models, part categories, and two value/description code tables. Each static method takes its
 * own connection from Class_Conexao_Vendas, runs one fixed query, and adds one item per row. It
 * then closes the result set and statement, and the connection after them. The methods share no
 * state, so they can be called in any order. On an SQLException the error is logged through
 * Class_Save_Erros and shown in a dialog, and the box keeps whatever items were added before the
 * failure.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JComboBox;

import personalizados.IbrOptionpane;

public class Class_Busca_Info_Pecas {
    
    /**
     * Loads brands into the box, replacing any earlier contents, with an empty string as the first
     * entry ahead of the sorted values.
     */
    protected static void Marcas (JComboBox component)
    {
        ResultSet rs = null;
        PreparedStatement Pstmt = null;
        
        try {
            
            component.removeAllItems();            
            // The empty string is added before connecting, so it is present even when the query
            // fails or returns no rows.
            component.addItem("");
            
            // The inner finally closes rs and Pstmt first; this try-with-resources then closes the
            // connection, even when the query throws.
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                
                // Rows are ordered by the stored text before uppercasing. Values that differ only
                // in case are distinct rows, so "Fiat" and "FIAT" would both end up as "FIAT".
                Pstmt = conn.prepareStatement("select distinct(SUCATA_MARCA) from SUCATAS order by SUCATA_MARCA");
                
                try {
                    
                    rs = Pstmt.executeQuery();
                    
                    while(rs.next())
                    {
                        // A null brand is skipped, so the box never holds a null item.
                        if (rs.getString(1) != null) {
                            component.addItem(rs.getString(1).toUpperCase());
                        }
                    }
                   
                } finally {
                    // Closing in finally runs even when executeQuery or addItem throws; rs is
                    // closed before the statement that produced it.
                    if (rs != null) { rs.close(); rs = null; }
                    if(Pstmt != null) {Pstmt.close(); Pstmt = null;}
                }//END FINALLY 1
            } //END FINALLY 2
            
        } catch (SQLException e)
        { 
            // Logging comes before the dialog, so the error is saved even if the dialog blocks.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", e.getMessage());
            IbrOptionpane.Show(null, "Marcas error : " + e.getMessage());
        }       
        
    }//END METHOD
    
    /**
     * Same flow as Marcas, over the model column: clear, blank first entry, distinct non-null
     * values uppercased.
     */
    protected static void Modelos (JComboBox component)
    {
        ResultSet rs = null;
        PreparedStatement Pstmt = null;
        
        try {
            
            component.removeAllItems();            
            component.addItem("");
            
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                
                Pstmt = conn.prepareStatement("select distinct(SUCATA_MODELO) from SUCATAS order by SUCATA_MODELO");
                
                try {
                    
                    rs = Pstmt.executeQuery();
                    
                    while(rs.next())
                    {
                        if (rs.getString(1) != null) {
                            // Uppercasing happens after ordering, so the displayed list follows
                            // the database's ordering of the original text.
                            component.addItem(rs.getString(1).toUpperCase());
                        }
                    }
                   
                } finally {
                    if (rs != null) { rs.close(); rs = null; }
                    if(Pstmt != null) {Pstmt.close(); Pstmt = null;}
                }//END FINALLY 1
            } //END FINALLY 2
            
        } catch (SQLException e)
        { 
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", e.getMessage());
            IbrOptionpane.Show(null, "Modelos error : " + e.getMessage());
        }      
        
    }//END METHOD
    
    /**
     * Unlike brands and models, the descriptions are neither made distinct nor uppercased. They
     * are added exactly as stored and have no null check.
     */
    protected static void Categorias (JComboBox component)
    {
        ResultSet rs = null;
        PreparedStatement Pstmt = null;
        
        try {
            
            component.removeAllItems();            
            component.addItem("");
            
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                
                Pstmt = conn.prepareStatement("select PECA_CATEGORIA_DESCR from PECAS_CATEGORIAS order by PECA_CATEGORIA_DESCR");
                
                try {
                    
                    rs = Pstmt.executeQuery();
                    
                    while(rs.next())
                    {
                        component.addItem(rs.getString(1));
                    }
                   
                } finally {
                    if (rs != null) { rs.close(); rs = null; }
                    if(Pstmt != null) {Pstmt.close(); Pstmt = null;}
                }//END FINALLY 1
            } //END FINALLY 2
            
        } catch (SQLException e)
        { 
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", e.getMessage());
            IbrOptionpane.Show(null, "Categorias error : " + e.getMessage());
        }  
                
    }//END METHOD
    
    /**
     * Each item is built as value + " - " + description, ordered by the table's id rather than by
     * text. A row with "A" and "B" gives "A - B", and a null column shows as the text "null".
     */
    protected static void CFOP (JComboBox component)
    {
        ResultSet rs = null;
        PreparedStatement Pstmt = null;
        
        try {
            
            // The box is not cleared first, so the blank entry and the rows are appended after any
            // items it already holds.
            component.addItem("");
            
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                
                Pstmt = conn.prepareStatement("select PRODUTO_CFOP_VALOR, PRODUTO_CFOP_DESCR from PRODUTOS_CFOP order by PRODUTO_CFOP_ID");
                
                try {
                    
                    rs = Pstmt.executeQuery();
                    
                    while(rs.next())
                    {
                        component.addItem(rs.getString(1) + " - " + rs.getString(2));
                    }
                   
                } finally {
                    if (rs != null) { rs.close(); rs = null; }
                    if(Pstmt != null) {Pstmt.close(); Pstmt = null;}
                }//END FINALLY 1
            } //END FINALLY 2
            
        } catch (SQLException e)
        { 
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", e.getMessage());
            IbrOptionpane.Show(null, "CFOP error : " + e.getMessage());
        } 
                
    }//END METHOD
    
    /**
     * Same flow as CFOP over the CST table: a blank entry appended, then "value - description"
     * items in id order.
     */
    protected static void CST (JComboBox component)
    {
        ResultSet rs = null;
        PreparedStatement Pstmt = null;
        
        try {
            
            component.addItem("");
            
            try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                
                Pstmt = conn.prepareStatement("select PRODUTO_CST_VALOR, PRODUTO_CST_DESCR from PRODUTOS_CST order by PRODUTO_CST_ID");
                
                try {
                    
                    rs = Pstmt.executeQuery();
                    
                    while(rs.next())
                    {
                        component.addItem(rs.getString(1) + " - " + rs.getString(2));
                    }
                   
                } finally {
                    if (rs != null) { rs.close(); rs = null; }
                    if(Pstmt != null) {Pstmt.close(); Pstmt = null;}
                }//END FINALLY 1
            } //END FINALLY 2
            
        } catch (SQLException e)
        { 
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_BUSCA_INFO_PECAS", e.getMessage());
            IbrOptionpane.Show(null, "CST error : " + e.getMessage());
        } 
        
    }//END METHOD
    
}//END CLASS
