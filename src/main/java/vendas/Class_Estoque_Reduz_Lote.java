/*
 * Changes the stock held in one batch of a product by adding quantidade to its stored amount, so a
 * negative quantidade lowers it. It uses Class_Finaliza_Venda.conn and opens no connection of its
 * own, so that connection must be open when Produto_Lote is called.
 */
package vendas;

import analise_dados.Class_Save_Erros;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import personalizados.IbrOptionpane;

public class Class_Estoque_Reduz_Lote {

	/**
	 * Returns false if the product has no such batch. For example, 10.0 in the batch with -3.0 is
	 * written as 7.0.
	 */
	public static boolean Produto_Lote(Integer produto_id, Integer lote_id, Double quantidade) {

		boolean info = false;

		try {

			String sql = "select PRODUTO_LOTE_QNT from PRODUTOS_LOTES where PRODUTO_LOTE_PROD='" + produto_id + "' and PRODUTO_LOTE_ID='" + lote_id + "'";
			try (
					PreparedStatement Pstmt = Class_Finaliza_Venda.conn.prepareStatement(sql); ResultSet rs = Pstmt.executeQuery();) {

				if (rs.next()) {

					Double estoque = rs.getDouble(1);

					info = Update_Produto_Lote(produto_id, lote_id, estoque + quantidade);

				}
			}
		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REDUZ_LOTE", ex.getMessage());
			IbrOptionpane.Show(null, "Produto_Lote error : " + ex.getMessage());
		}

		return info;
	}

	private static boolean Update_Produto_Lote(Integer produto_id, Integer lote_id, Double quantidade) {

		boolean info = false;

		String sql = "update PRODUTOS_LOTES set PRODUTO_LOTE_QNT=? where PRODUTO_LOTE_PROD='" + produto_id + "' and PRODUTO_LOTE_ID='" + lote_id + "'";

		try (
				PreparedStatement Pstmt = Class_Finaliza_Venda.conn.prepareStatement(sql);) {
			
			// A total below zero is always stored as 0, with no flag to allow negatives: 2.0 with
			// -5.0 becomes 0.0.
			if(quantidade < 0)
                quantidade = 0.0;

			Pstmt.setDouble(1, quantidade);
			Pstmt.executeUpdate();
			info = true;

		} catch (Exception ex) {
			Class_Save_Erros.Save_Erros("VENDAS", "CLASS_ESTOQUE_REDUZ_LOTE", ex.getMessage());
			IbrOptionpane.Show(null, "Update_Produto_Lote error : " + ex.getMessage());
		}

		return info;
	}
}
