package talbevex.finance.erpr;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import melrarix.util.Message;
import melrarix.yacc.LexIdentifier;
import melrarix.yacc.LexParser;
import melrarix.yacc.LexTokenizer;
import melrarix.yacc.Yacc;

/**
 * Reads a report's ten-thousand-yuan correction rule (rptname.ttrptverifyrule), rules such as
 * "C10=C1+C2-C3", into TTReportRuleCell entries: one per total cell, its addends in subCell.
 */
class TTReportRuleLoadYacc extends LexParser {
	/**
	 * Rules parsed so far are kept in this Vector, even when a later rule fails.
	 */
	private final String rptname;
	private final Vector rules;

	TTReportRuleLoadYacc(String rptname, String rule, Vector rules) {
		this.rptname = rptname;
		this.rules = rules;
		lex = new LexTokenizer(new StringReader(rule), null);
	}

	/** Fills the Vector; returns 0 when done, 1 after reporting an error in the rule. */
	int yyparse() throws IOException, Yacc.YaccErrorException {
		try {
			next();
			// Token 0 ends the input. Semicolons and commas between rules are skipped, so ";;"
			// adds nothing.
			while (token != 0) {
				if (take(';') || take(','))
					continue;
				ErpReportGenerate.TTReportRuleCell total = cell(false);
				if (!take('='))
					throw error("'=' expected");
				total.subCell = new Vector();
				boolean neg = false;
				// A leading '+' or '-' applies to the first addend only. Without a sign the first
				// addend is positive.
				if (!take('+'))
					neg = take('-');
				total.subCell.addElement(cell(neg));
				// Any other token ends the sum and must start the next rule's total cell, or
				// cell() reports "cell expected".
				while (token == '+' || token == '-') {
					neg = token == '-';
					next();
					total.subCell.addElement(cell(neg));
				}
				rules.addElement(total);
			}
		} catch (Yacc.YaccErrorException e) {
			// The error is printed rather than rethrown. Rules already added stay in the Vector.
			Message.out.println(new StringBuffer("报表").append(rptname).append("万元表生成修正规则:")
					.append(e.getMessage()).toString());
			return 1;
		}
		return 0;
	}

	// A cell like "AB12": column letters A=1 .. Z=26, AA=27 ..., then the row number
	private ErpReportGenerate.TTReportRuleCell cell(boolean neg) throws IOException, Yacc.YaccErrorException {
		if (token != Yacc.tkIdentifier)
			throw error("cell expected");
		String id = ((LexIdentifier) value).id;
		int col = 0;
		int i = 0;
		// Only uppercase letters count. For "AB12", A gives 1 and B gives 1*26+2=28, so col is 28
		// and row is 12.
		for (; i < id.length() && id.charAt(i) >= 'A' && id.charAt(i) <= 'Z'; i++)
			col = col * 26 + (id.charAt(i) - 'A' + 1);
		int row = 0;
		try {
			row = Integer.parseInt(id.substring(i));
		} catch (NumberFormatException e) {
		}
		// i==0 means there were no column letters. A missing or unparsable row stays 0 and is
		// rejected. Both parts are limited to 65535.
		if (i == 0 || row < 1 || col > 65535 || row > 65535)
			throw error("invalid cell " + id);
		next();
		return new ErpReportGenerate.TTReportRuleCell(row, col, neg);
	}
}
