/*
 * Puts returned goods back into stock. The returned quantity is added to the product's stock in
 * PRODUTOS. Only if that write succeeds is it taken off an open sale line, which can be narrowed
 * to one sale by nfce_numero, and the return record is then linked to that sale.
 * Produto_Local_Estoque is the entry point: it opens conn before the helpers run and closes it
 * after them. Each step logs and shows its own errors and reports success as a boolean instead of
 * throwing.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import personalizados.IbrOptionpane;

import variaveis.Class_Variaveis_Vendas;

/**
 * Puts returned items back into product stock and takes the returned quantity off a matching sale
 * line. Every
 * helper shares the static conn opened below.
 */
public class Class_Devolucao_Repoe_Estoque {

	/**
	 * Set on each call to Produto_Local_Estoque and used by all other methods of the class, which
	 * never open a connection themselves.
	 */
	private static Connection conn;

	/**
	 * Returns true only when the stock was raised and the sale line step ran without error. A
	 * product missing from PRODUTOS gives false, and then the sale lines are left untouched.
	 */
	protected static boolean Produto_Local_Estoque(Integer produto_id, Double quantidade, String nfce_numero, Integer venda_dev_id) {

		boolean info = false;

		try {
			conn = Class_Conexao_Vendas.GetConnection();
			info = Produto_Estoque(produto_id, quantidade);
			if (info) {
				info = Remove_Produto_Venda(produto_id, quantidade, nfce_numero, venda_dev_id);
			}
			// The helpers catch their own exceptions, so this close is still reached when one of
			// them reports false.
			conn.close();
		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_DEVOLUCAO_REPOE_ESTOQUE", ex.getMessage());
			IbrOptionpane.Show(null, "Produto_Local_Estoque error : " + ex.getMessage());
		}

		return info;
	}

	/**
	 * Adds quantidade to the stored stock rather than replacing it: a stock of 5.0 with 2.0
	 * returned is written as 7.0. Returns false when no PRODUTOS row has this id.
	 */
	private static boolean Produto_Estoque(Integer produto_id, Double quantidade) {

		boolean info = false;

		String sql = "select PRODUTO_ESTOQUE from PRODUTOS where PRODUTO_ID='" + produto_id + "'";

		try (
				PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery();) {

			if (rs.next()) {

				info = Update_Produto_Estoque(produto_id, rs.getDouble(1) + quantidade);

			}

		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_DEVOLUCAO_REPOE_ESTOQUE", ex.getMessage());
			IbrOptionpane.Show(null, "Produto_Estoque error : " + ex.getMessage());
		}

		return info;

	}

	/**
	 * Follows the same steps as Update_Produto_Estoque, but writes the product's quantity at the
	 * VENDAS_LOCAL_ESTOQUE location in PRODUTOS_LOCAL_ESTOQUE. quantidade is the new total, not a
	 * change.
	 */
	private static boolean Update_Produto_Local_Estoque(Integer produto_id, Double quantidade) {

		boolean info = false;

		try {

			String trigger_upt = "";

			String sql = "select RDB$TRIGGER_NAME from RDB$TRIGGERS where RDB$RELATION_NAME='PRODUTOS_LOCAL_ESTOQUE' and RDB$TRIGGER_TYPE ='4'";
			try (
					PreparedStatement Pstmt = conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery();) {
				// Only the first trigger name returned is kept.
				if (rs.next()) {
					trigger_upt = rs.getString(1);
				}
			}

			// When the flag is "N", a total below zero is stored as 0, so 2.0 less 3.0 is written
			// as 0.0 instead of -1.0. Any other flag value keeps the negative figure.
			if (Class_Variaveis_Vendas.ESTOQUE_NEGATIVO.equals("N") && quantidade < 0) {
				quantidade = 0.0;
			}

			try (Statement stmt = conn.createStatement();) {

				// the update trigger is switched off while the stock is written directly
				stmt.execute("ALTER TRIGGER " + trigger_upt + " INACTIVE");
				sql = "update PRODUTOS_LOCAL_ESTOQUE set PRODUTO_LOC_EST_QNT='" + quantidade + "' where PRODUTO_LOC_EST_PROD='" + produto_id + "' and PRODUTO_LOC_EST_LOCAL='" + Class_Variaveis_Vendas.VENDAS_LOCAL_ESTOQUE + "'";

				stmt.execute(sql);
				stmt.execute("ALTER TRIGGER " + trigger_upt + " ACTIVE");
				info = true;
			}

		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_DEVOLUCAO_REPOE_ESTOQUE", ex.getMessage());
			IbrOptionpane.Show(null, "Update_Produto_Estoque_Local error : " + ex.getMessage());
		}

		return info;
	}

	/**
	 * Writes quantidade as the product's new total in PRODUTOS. Any exception is logged and shown,
	 * and false is returned.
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

			// Same negative-stock rule as in Update_Produto_Local_Estoque.
			if (Class_Variaveis_Vendas.ESTOQUE_NEGATIVO.equals("N") && quantidade < 0) {
				quantidade = 0.0;
			}

			try (Statement stmt = conn.createStatement();) {

				// the update trigger is switched off while the stock is written directly
				stmt.execute("ALTER TRIGGER " + trigger_upt + " INACTIVE");
				sql = "update PRODUTOS set PRODUTO_ESTOQUE='" + quantidade + "' where PRODUTO_ID='" + produto_id + "'";

				// switched back on even when the update fails
				try {
					stmt.execute(sql);
				} finally {
					stmt.execute("ALTER TRIGGER " + trigger_upt + " ACTIVE");
				}
				// Reached only after both the update and re-enabling the trigger have run without
				// throwing.
				info = true;
			}

		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_DEVOLUCAO_REPOE_ESTOQUE", ex.getMessage());
			IbrOptionpane.Show(null, "Update_Produto_Estoque error : " + ex.getMessage());
		}

		return info;
	}

	/**
	 * Takes devolvida off one sale line of the product that still has quantity left. It then
	 * records that line's sale on the return record venda_dev_id. info starts as true, so finding
	 * no such line is not treated as a failure.
	 */
	private static boolean Remove_Produto_Venda(Integer produto_id, Double devolvida, String nfce_numero, Integer venda_dev_id) {
		boolean info = true;

		try {

			String sql = "select VENDA_PROD_ID, VENDA_PROD_QNT, VENDA_ID from VENDAS_PRODUTOS where VENDA_PRODUTO_ID='" + produto_id + "' and VENDA_PROD_QNT > 0.000";
			// A blank nfce_numero searches every sale of the product. Otherwise only lines of
			// sales with that VENDA_NFCE_NUMERO match, and the number is bound as a parameter.
			boolean por_nfce = !nfce_numero.trim().isEmpty();
			if (por_nfce) {
				sql = "select VENDA_PROD_ID, VENDA_PROD_QNT, VENDAS.VENDA_ID from VENDAS_PRODUTOS inner join VENDAS on VENDAS_PRODUTOS.VENDA_ID = VENDAS.VENDA_ID where VENDA_PRODUTO_ID='" + produto_id + "' and VENDA_PROD_QNT > 0.000 and VENDA_NFCE_NUMERO=?";

			}
			try (PreparedStatement Pstmt = conn.prepareStatement(sql);) {
				if (por_nfce) {
					Pstmt.setString(1, nfce_numero);
				}

				try (ResultSet rs = Pstmt.executeQuery();) {

					// Only the first line returned is changed. The query has no ORDER BY, so which
					// line that is depends on the database. The result is not floored at zero: 1.0
					// on the line with 2.0 returned is stored as -1.00.
					if (rs.next()) {
						Integer venda_prod_id = rs.getInt(1);
						Double quantidade = rs.getDouble(2);
						Integer venda_id = rs.getInt(3);
						try (PreparedStatement Pstm = conn.prepareStatement("update VENDAS_PRODUTOS set VENDA_PROD_QNT=? where VENDA_PROD_ID='" + venda_prod_id + "'");) {
							// The returned quantity is taken off and the result is rounded to two
							// places. The comma swap lets parseDouble read locale output such as
							// "1,00", produced from 3.0 less 2.0 returned.
							Pstm.setDouble(1, Double.parseDouble(String.format("%.02f", quantidade - devolvida).replace(",", ".")));
							Pstm.executeUpdate();
						}
						// Links the return record to the sale the quantity was taken from.
						try (PreparedStatement Pstm1 = conn.prepareStatement("update VENDAS_PRODUTOS_DEVOLVIDOS set VENDA_PROD_DEV_VENDA_ANT=? where VENDA_PROD_DEV_ID='" + venda_dev_id + "'");) {
							Pstm1.setInt(1, venda_id);
							Pstm1.executeUpdate();
						}
					}

				}
			}
		} catch (Exception ex) {
			// Any error in the lookup or in either update turns the result into false.
			info = false;
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_DEVOLUCAO_REPOE_ESTOQUE", ex.getMessage());
			IbrOptionpane.Show(null, "REMOVE_PRODUTO_VENDA error : " + ex.getMessage());
		}

		return info;
	}
}
