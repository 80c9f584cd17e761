/*
 * Builds and outputs the receipt report for a sale with JasperReports. Imprime_Venda fills the
 * report with the sale ID, the logo path, optional loyalty points and three connections for
 * subreports, then exports it to pdfs/Imprime_Venda.pdf. Depending on IMPRIME_DIRETO_VENDA and
 * PADRAO_PDF, it either prints the report and goes on to Imprime_Comprovante_Prazo, or displays
 * it. Imprime_Comprovante_Prazo prints a second report only when the sale has a receivable. Both
 * methods end by returning focus to the product search field, except when Imprime_Venda hits a
 * report or database error.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.awt.Desktop;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.view.JasperViewer;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_NFCE_XML;
import variaveis.Class_Variaveis_Vendas;

public class Class_Imprime_Venda {

    protected static void Imprime_Venda(Integer id) {

        try {

            // separate connections handed to the report's subreports
            Connection Conn1 = Class_Conexao_Vendas.GetConnection();
            Connection Conn2 = Class_Conexao_Vendas.GetConnection();
            Connection Conn3 = Class_Conexao_Vendas.GetConnection();

            // Relative paths here and below resolve against the process working directory.
            File logoFile = new File("Logo/Logo.png");

            Map map = new HashMap<>();

            map.put("Logo", logoFile.getAbsolutePath());
            map.put("VENDA_ID", id);

            map.put("CONNECTION_PROD", Conn1);
            map.put("CONNECTION_", Conn2);
            map.put("CONNECTION_1", Conn3);

            // Points are added to the report only when positive. The shared counter is cleared
            // right away so a later sale does not print them again; it is cleared even if filling
            // then fails.
            if (Class_Variaveis_NFCE_XML.NUM_PONTOS.intValue() > 0) {

                map.put("NUM_PONTOS", "Pontos de Fidelidade: " + Class_Variaveis_NFCE_XML.NUM_PONTOS);

                Class_Variaveis_NFCE_XML.NUM_PONTOS = 0;

            }

            System.out.println("id " + id);

            String arquivoJasper = Class_Variaveis_Vendas.FB_RELATORIOS + "/Vendas/Imprime_Venda.jasper";

            // The main report uses its own connection, separate from the three passed as
            // parameters. All four are closed once the report is filled.
            JasperPrint rel;
            try (Conn1; Conn2; Conn3; Connection conn = Class_Conexao_Vendas.GetConnection()) {
                rel = JasperFillManager.fillReport(arquivoJasper, map, conn);
            }

            JasperExportManager.exportReportToPdfFile(rel, "pdfs/Imprime_Venda.pdf");

            // Two flags choose the output. IMPRIME_DIRETO_VENDA "S" prints and anything else
            // displays; PADRAO_PDF "S" uses the system PDF handler and anything else uses
            // JasperReports.
            if (Class_Variaveis_Vendas.IMPRIME_DIRETO_VENDA.equals("S")) {

                if (Class_Variaveis_Vendas.PADRAO_PDF.equals("S")) {

                    try {

                        // A failure of the system print is logged but not shown to the user, and
                        // the credit receipt is still attempted.
                        Desktop.getDesktop().print(new File("pdfs/Imprime_Venda.pdf"));

                    } catch (Exception e) {
                        e.printStackTrace();

                        Class_Save_Erros.Save_Erros("VENDAS", "CLASS_IMPRIME_VENDA", e.getMessage());

                    }

                } else {

                    // Pages are zero-based and the range is inclusive, so a three-page report
                    // prints pages 0 to 2; false skips the print dialog.
                    int finalPag = rel.getPages().size() - 1;
                    JasperPrintManager.printPages(rel, 0, finalPag, false);

                }

                // The credit receipt is reached only on the direct-print path.
                Imprime_Comprovante_Prazo(id);

            } else {

                if (Class_Variaveis_Vendas.PADRAO_PDF.equals("S")) {

                    File pdf = new File("pdfs/Imprime_Venda.pdf");
                    try {
                        Desktop.getDesktop().open(pdf);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        // Unlike the print branch, a failure to open the file is shown to the user
                        // and not logged.
                        IbrOptionpane.Show(null, "Erro no Desktop : " + ex.getMessage());

                    }

                } else {

                    JasperViewer jrviewer = new JasperViewer(rel, false);
                    jrviewer.setVisible(true);
                    jrviewer.toFront();

                }

            }

            Interface_Vendas.txt_produto_busca.grabFocus();

        } catch (JRException | SQLException e) {

            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_IMPRIME_VENDA", e.getMessage());

            IbrOptionpane.Show(null, "Class_Imprime_Venda error :" + e.getMessage());

        }

    }

    /**
     * Looks up the sale in CONTAS_RECEBER. When at least one row exists, it fills, exports and
     * prints Imprime_Venda_Prazo.jasper, using the same PADRAO_PDF choice as the receipt; it never
     * opens a viewer.
     */
    private static void Imprime_Comprovante_Prazo(Integer id) {

        System.out.println("venda prazo id " + id);

        try {

            boolean info = false;

            // a receivable linked to the sale means it was sold on credit
            try (Connection conn = Class_Conexao_Vendas.GetConnection(); PreparedStatement Pstmt = conn.prepareStatement("select CONTA_REC_ID from CONTAS_RECEBER where CONTA_REC_VENDA_ID='" + id + "'"); ResultSet rs = Pstmt.executeQuery();) {

                if (rs.next()) {

                    info = true;

                }

            }

            System.out.println("venda prazo info " + info);

            if (info) {

                Map map = new HashMap<>();

                map.put("VENDA_ID", id);

                String arquivoJasper = Class_Variaveis_Vendas.FB_RELATORIOS + "/Vendas/Imprime_Venda_Prazo.jasper";

                // Uses another connection, separate from the lookup above, closed once the report
                // is filled.
                JasperPrint rel;
                try (Connection conn = Class_Conexao_Vendas.GetConnection()) {
                    rel = JasperFillManager.fillReport(arquivoJasper, map, conn);
                }

                JasperExportManager.exportReportToPdfFile(rel, "pdfs/Imprime_Venda_Prazo.pdf");

                if (Class_Variaveis_Vendas.PADRAO_PDF.equals("S")) {

                    try {

                        Desktop.getDesktop().print(new File("pdfs/Imprime_Venda_Prazo.pdf"));

                    } catch (Exception e1) {
                        e1.printStackTrace();

                        Class_Save_Erros.Save_Erros("VENDAS", "CLASS_IMPRIME_VENDA", e1.getMessage());

                    }

                } else {

                    System.out.println("venda prazo saiu a nota ");
                    int finalPag = rel.getPages().size() - 1;
                    JasperPrintManager.printPages(rel, 0, finalPag, false);

                }

            }

        } catch (SQLException | JRException e) {

            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_IMPRIME_VENDA", e.getMessage());

            IbrOptionpane.Show(null, "Imprime_Comprovante_Prazo error : " + e.getMessage());

        }

        // Runs after the catch, so focus returns even when the lookup or the report fails.
        Interface_Vendas.txt_produto_busca.grabFocus();

    }

}
