/*
 * Parses a report definition text and writes each entry straight into the rptname, rptrow, rptcol
 * and rptcell rows of one report. yyparse drives it: it takes the default JDBC connection,
 * optionally clears the report's cell formulas, then loops over entries, with identifier, integer
 * and value each consuming the current token and advancing with next. Cell, row and column entries
 * update an existing row and insert one only when the update touched nothing; report-level items
 * only update rptname.
 */
package talbevex.finance.erpr;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import melrarix.util.JDBC;
import melrarix.yacc.LexIdentifier;
import melrarix.yacc.LexParser;
import melrarix.yacc.LexTokenizer;
import melrarix.yacc.Yacc;

/**
 * Reads a report definition in the text form of ErpReportApp.getReportDefineAsText and writes it
 * into rptname, rptrow, rptcol and rptcell of the given report id.
 */
class ErprTextReportDefine extends LexParser {
	private final String rptid;
	private final boolean bRemoveFormula;
	/**
	 * Set in yyparse and used by every execute call, so execute must not run before yyparse has
	 * set it.
	 */
	private Connection conn;

	/**
	 * @param rptid report the definition is written to
	 * @param text the definition text
	 * @param bRemoveFormula clear the report's cell formulas before the import
	 */
	ErprTextReportDefine(String rptid, String text, boolean bRemoveFormula) {
		this.rptid = rptid;
		this.bRemoveFormula = bRemoveFormula;
		// A null text is read as empty, so yyparse then writes nothing beyond the optional formula
		// clearing.
		lex = new LexTokenizer(new StringReader(text != null ? text : ""), null);
	}

	/** Reads the whole text and writes each entry; returns 0. */
	int yyparse() throws IOException, Yacc.YaccErrorException, SQLException {
		conn = JDBC.getDefaultJdbcConnection();
		if (bRemoveFormula) {
			// Runs before any entry is read, so formulas the text does not list end up null while
			// those it lists are written back.
			execute("update rptcell set formula0=null,formula1=null,formula2=null,formula3=null,"
					+ "formula4=null,formula5=null,formula6=null,formula7=null where rptid=?",
					new Object[] { rptid });
		}
		next();
		while (token != 0) {
			// Semicolons between entries are skipped, so empty entries are allowed.
			if (take(';'))
				continue;
			if (take('(')) {
				// (r,c): formula j="..."  or  (r,c): CellAttr= n
				Integer row = integer();
				expect(',');
				Integer col = integer();
				expect(')');
				expect(':');
				String name = identifier();
				String column;
				if (name.equalsIgnoreCase("formula")) {
					int j = integer().intValue();
					// The index names one of the eight columns formula0 to formula7; anything
					// outside 0..7 stops the parse with an error.
					if (j < 0 || j > 7)
						throw error("invalid formula " + j);
					column = "formula" + j;
				} else if (name.equalsIgnoreCase("CellAttr")) {
					column = "attr";
				} else {
					throw error("unknown cell item " + name);
				}
				expect('=');
				Object o = value();
				// Upsert by update count: (2,3): formula 1="a" & "b" first sets formula1 of row 2,
				// column 3 to the CRLF-joined text, and inserts the cell only when no row matched.
				if (execute("update rptcell set " + column + "=? where rptid=? and rptrowid=? and rptcolid=?",
						new Object[] { o, rptid, row, col }) == 0) {
					execute("insert into rptcell (rptid,rptrowid,rptcolid," + column + ") values (?,?,?,?)",
							new Object[] { rptid, row, col, o });
				}
				continue;
			}
			String name = identifier();
			if (name.equalsIgnoreCase("RowText") || name.equalsIgnoreCase("ColText")) {
				// RowText n="..."  or  ColText n="..."
				String table = name.equalsIgnoreCase("RowText") ? "rptrow" : "rptcol";
				String idColumn = table + "id";
				// Dropping the rpt prefix gives the text column: rptrow becomes rowtext with id
				// column rptrowid, rptcol becomes coltext with rptcolid.
				String textColumn = table.substring(3) + "text";
				Integer id = integer();
				expect('=');
				Object o = value();
				if (execute("update " + table + " set " + textColumn + "=? where rptid=? and " + idColumn + "=?",
						new Object[] { o, rptid, id }) == 0) {
					execute("insert into " + table + " (rptid," + idColumn + "," + textColumn + ") values (?,?,?)",
							new Object[] { rptid, id, o });
				}
			} else if (name.equalsIgnoreCase("StartFormula") || name.equalsIgnoreCase("VerifyFormula")
					|| name.equalsIgnoreCase("TTRptVerifyRule") || name.equalsIgnoreCase("RptType")
					|| name.equalsIgnoreCase("RptAttr")) {
				expect('=');
				Object o = value();
				// The item name, lowercased, is the rptname column, so VerifyFormula writes
				// verifyformula; these items never insert, so without a rptname row nothing is
				// written.
				execute("update rptname set " + name.toLowerCase() + "=? where rptid=?",
						new Object[] { o, rptid });
			} else {
				throw error("unknown item " + name);
			}
		}
		return 0;
	}

	private int execute(String sql, Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			// The update count is what the callers test to decide whether to insert.
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private String identifier() throws IOException, Yacc.YaccErrorException {
		if (token != Yacc.tkIdentifier)
			throw error("name expected");
		String id = ((LexIdentifier) value).id;
		next();
		return id;
	}

	private Integer integer() throws IOException, Yacc.YaccErrorException {
		// A leading minus is its own token; "-5" yields -5.
		boolean neg = take('-');
		if (token != Yacc.tkInteger)
			throw error("number expected");
		Integer i = (Integer) value;
		next();
		return neg ? Integer.valueOf(-i.intValue()) : i;
	}

	// A text, its lines joined by '&' as PrintFormat.saveText writes them, or a number
	private Object value() throws IOException, Yacc.YaccErrorException {
		if (token == Yacc.tkString) {
			StringBuffer sb = new StringBuffer((String) value);
			next();
			while (take('&')) {
				if (token != Yacc.tkString)
					throw error("string expected after '&'");
				sb.append("\r\n").append((String) value);
				next();
			}
			return sb.toString();
		}
		// A decimal number is passed on as the tokenizer's value; anything else must be an
		// integer, or integer() fails with "number expected".
		if (token == Yacc.tkDouble) {
			Object o = value;
			next();
			return o;
		}
		return integer();
	}
}
