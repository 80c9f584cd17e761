/*
 * Reads tax rates and descriptive fields from the TABELA_IBPT table, opening a fresh connection
 * from Class_Conexao_Vendas on every call and sharing no state between calls. Three methods take
 * an NCM code and a product value, fetch the federal, state or municipal rate for that NCM, and
 * return value times rate divided by 100. The other three run an unfiltered query and return the
 * source, key or UF text from the first row. Every method closes result set, statement and
 * connection in reverse order, logs any SQLException and shows it in a dialog, then returns its
 * default value.
 */
package melletro;

import analise_dados.Class_Save_Erros;

import banco_de_dados.Class_Conexao_Vendas;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import personalizados.IbrOptionpane;

public class Class_MELLETRO_Calcula_Impostos {
    /**
     * Returns the federal tax amount for one product: the federal rate for the given NCM applied
     * as a percentage of valor_produto.
     */
    public static Double Tributos_Federais(String ncm, Double valor_produto) {
        // Stays 0.0 when the NCM has no row or an SQLException is caught, so the caller gets zero
        // tax in both cases.
        Double info = 0.0;

        try {
            // A new connection is taken per call and closed in the finally block below, so
            // repeated calls each pay the cost of opening one.
            Connection conn = Class_Conexao_Vendas.GetConnection();
            // Holds the exception thrown inside this block, if any, so the finally block knows
            // whether a failure from close must be attached to it rather than thrown on its own.
            Throwable connError = null;

            try {
                // The NCM is bound as a string parameter, so it must match the stored IBPT_NCM
                // text exactly, including any leading zeros or punctuation.
                PreparedStatement Pstmt = conn.prepareStatement("select IBPT_ALIQ_FEDERAL from TABELA_IBPT where IBPT_NCM=?");
                Throwable stmtError = null;

                try {
                    Pstmt.setString(1, ncm);
                    ResultSet rs = Pstmt.executeQuery();
                    Throwable rsError = null;

                    try {
                        // Only the first matching row is read; any further rows for the same NCM
                        // are ignored.
                        if(rs.next()) {
                            // Example: valor_produto 200.0 with a stored rate of 13.45 gives 200.0
                            // * 13.45 / 100.0 = 26.9. A SQL NULL rate reads as 0 through getDouble
                            // and yields 0.0. A null valor_produto throws NullPointerException on
                            // unboxing once a row is found.
                            info = valor_produto * rs.getDouble(1) / 100.0;
                        }
                    } catch (Throwable t) {
                        rsError = t;
                        // The catch parameter is never reassigned, so the rethrow only carries the
                        // checked SQLException the try can raise, and the method needs no throws
                        // clause; unchecked exceptions pass through to the caller.
                        throw t;
                    } finally {
                        // Resources are closed innermost first: result set here, then the
                        // statement, then the connection, each in its own finally.
                        if(rs != null) {
                            if(rsError != null) {
                                try {
                                    rs.close();
                                } catch (Throwable closeError) {
                                    // A close failure after an earlier error is kept as
                                    // suppressed, so the first exception is the one that
                                    // propagates.
                                    rsError.addSuppressed(closeError);
                                }
                            } else {
                                // With no earlier error, an exception from close propagates itself
                                // and is treated as the error by the enclosing blocks.
                                rs.close();
                            }
                        }

                    }
                } catch (Throwable t) {
                    stmtError = t;
                    throw t;
                } finally {
                    if(Pstmt != null) {
                        if(stmtError != null) {
                            try {
                                Pstmt.close();
                            } catch (Throwable closeError) {
                                stmtError.addSuppressed(closeError);
                            }
                        } else {
                            Pstmt.close();
                        }
                    }

                }
            } catch (Throwable t) {
                connError = t;
                throw t;
            } finally {
                // If GetConnection returned null, prepareStatement has already thrown
                // NullPointerException; close is skipped and that exception reaches the caller,
                // since only SQLException is caught below.
                if(conn != null) {
                    if(connError != null) {
                        try {
                            conn.close();
                        } catch (Throwable closeError) {
                            connError.addSuppressed(closeError);
                        }
                    } else {
                        conn.close();
                    }
                }

            }
        } catch (SQLException e) {
            // Only SQLException is handled: it is logged under the VENDAS and class labels, and
            // execution continues with the default result.
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MELLETRO_CALCULA_IMPOSTO", e.getMessage());
            // The dialog has no parent component, so it is not tied to any open window.
            IbrOptionpane.Show(null, e.getMessage());
        }

        // Returns the computed amount, or 0.0 for a missing NCM, a SQL NULL rate or a handled
        // SQLException.
        return info;
    }

    /**
     * Same lookup and arithmetic as Tributos_Federais, reading the state rate column for the NCM
     * instead.
     */
    public static Double Tributos_Estaduais(String ncm, Double valor_produto) {
        Double info = 0.0;

        try {
            Connection conn = Class_Conexao_Vendas.GetConnection();
            Throwable connError = null;

            try {
                PreparedStatement Pstmt = conn.prepareStatement("select IBPT_ALIQ_ESTADUAL from TABELA_IBPT where IBPT_NCM=?");
                Throwable stmtError = null;

                try {
                    Pstmt.setString(1, ncm);
                    ResultSet rs = Pstmt.executeQuery();
                    Throwable rsError = null;

                    try {
                        if(rs.next()) {
                            // Example: valor_produto 50.0 with a state rate of 18.0 gives 50.0 *
                            // 18.0 / 100.0 = 9.0; the result is 0.0 when no row matches.
                            info = valor_produto * rs.getDouble(1) / 100.0;
                        }
                    } catch (Throwable t) {
                        rsError = t;
                        throw t;
                    } finally {
                        if(rs != null) {
                            if(rsError != null) {
                                try {
                                    rs.close();
                                } catch (Throwable closeError) {
                                    rsError.addSuppressed(closeError);
                                }
                            } else {
                                rs.close();
                            }
                        }

                    }
                } catch (Throwable t) {
                    stmtError = t;
                    throw t;
                } finally {
                    if(Pstmt != null) {
                        if(stmtError != null) {
                            try {
                                Pstmt.close();
                            } catch (Throwable closeError) {
                                stmtError.addSuppressed(closeError);
                            }
                        } else {
                            Pstmt.close();
                        }
                    }

                }
            } catch (Throwable t) {
                connError = t;
                throw t;
            } finally {
                if(conn != null) {
                    if(connError != null) {
                        try {
                            conn.close();
                        } catch (Throwable closeError) {
                            connError.addSuppressed(closeError);
                        }
                    } else {
                        conn.close();
                    }
                }

            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MELLETRO_CALCULA_IMPOSTO", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }

        return info;
    }

    /**
     * Same lookup and arithmetic as Tributos_Federais, reading the municipal rate column for the
     * NCM instead.
     */
    public static Double Tributos_Municipais(String ncm, Double valor_produto) {
        Double info = 0.0;

        try {
            Connection conn = Class_Conexao_Vendas.GetConnection();
            Throwable connError = null;

            try {
                PreparedStatement Pstmt = conn.prepareStatement("select IBPT_ALIQ_MUNICIPAL from TABELA_IBPT where IBPT_NCM=?");
                Throwable stmtError = null;

                try {
                    Pstmt.setString(1, ncm);
                    ResultSet rs = Pstmt.executeQuery();
                    Throwable rsError = null;

                    try {
                        if(rs.next()) {
                            // Example: valor_produto 80.0 with a municipal rate of 2.5 gives 80.0
                            // * 2.5 / 100.0 = 2.0.
                            info = valor_produto * rs.getDouble(1) / 100.0;
                        }
                    } catch (Throwable t) {
                        rsError = t;
                        throw t;
                    } finally {
                        if(rs != null) {
                            if(rsError != null) {
                                try {
                                    rs.close();
                                } catch (Throwable closeError) {
                                    rsError.addSuppressed(closeError);
                                }
                            } else {
                                rs.close();
                            }
                        }

                    }
                } catch (Throwable t) {
                    stmtError = t;
                    throw t;
                } finally {
                    if(Pstmt != null) {
                        if(stmtError != null) {
                            try {
                                Pstmt.close();
                            } catch (Throwable closeError) {
                                stmtError.addSuppressed(closeError);
                            }
                        } else {
                            Pstmt.close();
                        }
                    }

                }
            } catch (Throwable t) {
                connError = t;
                throw t;
            } finally {
                if(conn != null) {
                    if(connError != null) {
                        try {
                            conn.close();
                        } catch (Throwable closeError) {
                            connError.addSuppressed(closeError);
                        }
                    } else {
                        conn.close();
                    }
                }

            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MELLETRO_CALCULA_IMPOSTO", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }

        // Returns 0.0 when the NCM has no row or an SQLException was handled, the same value as a
        // genuine zero rate.
        return info;
    }

    /**
     * Returns the IBPT_FONTE value of the first row the table yields, or an empty string when the
     * table is empty or an SQLException is handled.
     */
    public static String Fonte() {
        String info = "";

        try {
            Connection conn = Class_Conexao_Vendas.GetConnection();
            Throwable connError = null;

            try {
                // The query has no WHERE or ORDER BY, so when the table holds several rows, which
                // one comes first is left to the database.
                PreparedStatement Pstmt = conn.prepareStatement("select IBPT_FONTE from TABELA_IBPT");
                Throwable stmtError = null;

                try {
                    ResultSet rs = Pstmt.executeQuery();
                    Throwable rsError = null;

                    try {
                        if(rs.next()) {
                            // getString returns null for a SQL NULL, so this method can return
                            // null instead of the empty default.
                            info = rs.getString(1);
                        }
                    } catch (Throwable t) {
                        rsError = t;
                        throw t;
                    } finally {
                        if(rs != null) {
                            if(rsError != null) {
                                try {
                                    rs.close();
                                } catch (Throwable closeError) {
                                    rsError.addSuppressed(closeError);
                                }
                            } else {
                                rs.close();
                            }
                        }

                    }
                } catch (Throwable t) {
                    stmtError = t;
                    throw t;
                } finally {
                    if(Pstmt != null) {
                        if(stmtError != null) {
                            try {
                                Pstmt.close();
                            } catch (Throwable closeError) {
                                stmtError.addSuppressed(closeError);
                            }
                        } else {
                            Pstmt.close();
                        }
                    }

                }
            } catch (Throwable t) {
                connError = t;
                throw t;
            } finally {
                if(conn != null) {
                    if(connError != null) {
                        try {
                            conn.close();
                        } catch (Throwable closeError) {
                            connError.addSuppressed(closeError);
                        }
                    } else {
                        conn.close();
                    }
                }

            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MELLETRO_CALCULA_IMPOSTO", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }

        return info;
    }

    /**
     * Returns the IBPT_CHAVE value of the first row read, with the same empty-string default and
     * error handling as Fonte.
     */
    public static String Chave() {
        String info = "";

        try {
            Connection conn = Class_Conexao_Vendas.GetConnection();
            Throwable connError = null;

            try {
                // No filter is applied, so every row of the table is selected even though only the
                // first is read.
                PreparedStatement Pstmt = conn.prepareStatement("select IBPT_CHAVE from TABELA_IBPT");
                Throwable stmtError = null;

                try {
                    ResultSet rs = Pstmt.executeQuery();
                    Throwable rsError = null;

                    try {
                        if(rs.next()) {
                            // A SQL NULL key comes back as null from getString and replaces the
                            // empty default.
                            info = rs.getString(1);
                        }
                    } catch (Throwable t) {
                        rsError = t;
                        throw t;
                    } finally {
                        if(rs != null) {
                            if(rsError != null) {
                                try {
                                    rs.close();
                                } catch (Throwable closeError) {
                                    rsError.addSuppressed(closeError);
                                }
                            } else {
                                rs.close();
                            }
                        }

                    }
                } catch (Throwable t) {
                    stmtError = t;
                    throw t;
                } finally {
                    if(Pstmt != null) {
                        if(stmtError != null) {
                            try {
                                Pstmt.close();
                            } catch (Throwable closeError) {
                                stmtError.addSuppressed(closeError);
                            }
                        } else {
                            Pstmt.close();
                        }
                    }

                }
            } catch (Throwable t) {
                connError = t;
                throw t;
            } finally {
                if(conn != null) {
                    if(connError != null) {
                        try {
                            conn.close();
                        } catch (Throwable closeError) {
                            connError.addSuppressed(closeError);
                        }
                    } else {
                        conn.close();
                    }
                }

            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MELLETRO_CALCULA_IMPOSTO", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }

        // An empty string here means either an empty table or a handled SQLException.
        return info;
    }

    /**
     * Returns the IBPT_UF value of the first row read, or an empty string when the table is empty
     * or an SQLException is handled.
     */
    public static String UF() {
        String info = "";

        try {
            Connection conn = Class_Conexao_Vendas.GetConnection();
            Throwable connError = null;

            try {
                // Like Fonte and Chave, this reads no NCM, so the value comes from whatever row is
                // returned first.
                PreparedStatement Pstmt = conn.prepareStatement("select IBPT_UF from TABELA_IBPT");
                Throwable stmtError = null;

                try {
                    ResultSet rs = Pstmt.executeQuery();
                    Throwable rsError = null;

                    try {
                        if(rs.next()) {
                            // A SQL NULL comes back as null and replaces the empty default.
                            info = rs.getString(1);
                        }
                    } catch (Throwable t) {
                        rsError = t;
                        throw t;
                    } finally {
                        if(rs != null) {
                            if(rsError != null) {
                                try {
                                    rs.close();
                                } catch (Throwable closeError) {
                                    rsError.addSuppressed(closeError);
                                }
                            } else {
                                rs.close();
                            }
                        }

                    }
                } catch (Throwable t) {
                    stmtError = t;
                    throw t;
                } finally {
                    if(Pstmt != null) {
                        if(stmtError != null) {
                            try {
                                Pstmt.close();
                            } catch (Throwable closeError) {
                                stmtError.addSuppressed(closeError);
                            }
                        } else {
                            Pstmt.close();
                        }
                    }

                }
            } catch (Throwable t) {
                connError = t;
                throw t;
            } finally {
                if(conn != null) {
                    if(connError != null) {
                        try {
                            conn.close();
                        } catch (Throwable closeError) {
                            connError.addSuppressed(closeError);
                        }
                    } else {
                        conn.close();
                    }
                }

            }
        } catch (SQLException e) {
            Class_Save_Erros.Save_Erros("VENDAS", "CLASS_MELLETRO_CALCULA_IMPOSTO", e.getMessage());
            IbrOptionpane.Show(null, e.getMessage());
        }

        // Returns the UF text read, an empty string, or null when the stored column is SQL NULL.
        return info;
    }
}
