/*
 * Adds a quantity back to a product's stock in PRODUTOS, but only when the stock on record is
 * above zero. Produto_Local_Estoque passes straight to Produto_Estoque, which reads the stock and
 * hands the new total to Update_Produto_Estoque. conn starts as null and is not assigned in this
 * class, so a caller in the package must set it to an open connection first. If it is not set, the
 * failure is caught, logged and shown, and false is returned.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

public class Class_Estoque_Repoe_Condicional {

	/**
	 * Protected and static so that classes in the package can set it. Every query here runs on it,
	 * and none of these methods closes it.
	 */
	protected static Connection conn = null;

	/**
	 * Takes no sale data and opens no connection; it returns whatever Produto_Estoque returns.
	 */
	protected static boolean Produto_Local_Estoque(Integer produto_id, Double quantidade) {

		boolean info = false;
		try {
			info = Produto_Estoque(produto_id, quantidade);
		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE_CONDICIONAL", ex.getMessage());
			IbrOptionpane.Show(null, "Produto_Local_Estoque error : " + ex.getMessage());
		}

		return info;
	}

	private static boolean Produto_Estoque(Integer produto_id, Double quantidade) {

		boolean info = false;

		String sql = "select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID='" + produto_id + "'";

		try (
				PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery();) {

			if (rs.next()) {
				// A stock of zero or below leaves the row unchanged and returns false. With 0.0 on
				// record nothing is added, while 4.0 plus 2.0 is written as 6.0.
				if (rs.getDouble(1) > 0) {
					info = Update_Produto_Estoque(produto_id, rs.getDouble(1) + quantidade);
				}
			}

		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE_CONDICIONAL", ex.getMessage());
			IbrOptionpane.Show(null, "Produto_Estoque error : " + ex.getMessage());
		}

		return info;

	}

	/**
	 * Writes quantidade as the product's total at the VENDAS_LOCAL_ESTOQUE location in
	 * PRODUTOS_LOCAL_ESTOQUE, with that table's trigger off around the write.
	 */
	private static boolean Update_Produto_Local_Estoque(Integer produto_id, Double quantidade) {

		boolean info = false;

		try {

			String trigger_upt = "";

			String sql = "select RDB$TRIGGER_NAME from RDB$TRIGGERS where RDB$RELATION_NAME='PRODUTOS_LOCAL_ESTOQUE' and RDB$TRIGGER_TYPE ='4'";
			try (
					PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery();) {
				if (rs.next()) {
					trigger_upt = rs.getString(1);
				}
			}

			// Negative totals are always stored as 0 here, whatever ESTOQUE_NEGATIVO holds.
			if (quantidade < 0) {
				quantidade = 0.0;
			}

			try (
					Statement stmt = conn.createStatement();) {

				// the update trigger is switched off while the stock is written directly
				stmt.execute("ALTER TRIGGER " + trigger_upt + " INACTIVE");
				sql = "update PRODUTOS_LOCAL_ESTOQUE set PRODUTO_LOC_EST_QNT='" + quantidade + "' where PRODUTO_LOC_EST_PROD='" + produto_id + "' and PRODUTO_LOC_EST_LOCAL='" + Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE + "'";

				stmt.execute(sql);
				stmt.execute("ALTER TRIGGER " + trigger_upt + " ACTIVE");
				info = true;
			}

		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE_CONDICIONAL", ex.getMessage());
			IbrOptionpane.Show(null, "Update_Produto_Local_Estoque error : " + ex.getMessage());
		}

		return info;
	}

	/**
	 * quantidade is the new total to store, not a change. Any exception is logged and shown, and
	 * false is returned.
	 */
	private static boolean Update_Produto_Estoque(Integer produto_id, Double quantidade) {

		boolean info = false;

		try {
			String trigger_upt = "";

			String sql = "select RDB$TRIGGER_NAME from RDB$TRIGGERS where RDB$RELATION_NAME='PRODUTOS' and RDB$TRIGGER_TYPE ='4'";
			try (
					PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery();) {
				if (rs.next()) {
					trigger_upt = rs.getString(1);
				}
			}

			// When a negative amount is added, 3.0 plus -5.0 is written as 0.0.
			if (quantidade < 0) {
				quantidade = 0.0;
			}

			try (
					Statement stmt = conn.createStatement();) {

				// the update trigger is switched off while the stock is written directly
				stmt.execute("ALTER TRIGGER " + trigger_upt + " INACTIVE");
				sql = "update PRODUTOS set PRODUTO_ESTOQUE='" + quantidade + "' where PRODUTO_ID='" + produto_id + "'";

				// Only PRODUTOS is written. The trigger is switched back on after this update, even
				// when it fails.
				try {
					stmt.execute(sql);
				} finally {
					stmt.execute("ALTER TRIGGER " + trigger_upt + " ACTIVE");
				}
				// true means both the update and re-enabling the trigger ran without throwing.
				info = true;
			}

		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REPOE_CONDICIONAL", ex.getMessage());
			IbrOptionpane.Show(null, "Update_Produto_Estoque error : " + ex.getMessage());
		}

		return info;
	}
}
