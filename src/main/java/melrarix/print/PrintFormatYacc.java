/*
 * Parses print-format text into a PrintFormat in two layers. First, item and args turn tokens into
 * a small tree of Assign, Call, String, Number and Vector values. Then statement, with col, row
 * and cellAttrs, interprets each top-level item, setting the format's fields or appending to its
 * column, row and free-cell lists. Unknown names, wrong value types and unexpected tokens end the
 * parse with the exception built by error. setInputStream must supply the tokenizer before yyparse
 * runs.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import melrarix.yacc.LexIdentifier;
import melrarix.yacc.LexParser;
import melrarix.yacc.LexTokenizer;
import melrarix.yacc.Yacc;

/**
 * Reads a print format back from the text PrintFormat.saveAsText writes: free cells, GRID
 * settings, columns and rows with their cells, as ';'-separated statements.
 */
class PrintFormatYacc extends LexParser {
	// A call such as FONT("宋体",1,16) or Cell(...), and an assignment such as Options=4096
	private static class Call {
		final String name;
		final Vector args;

		Call(String name, Vector args) {
			this.name = name;
			this.args = args;
		}
	}

	private static class Assign {
		final String name;
		/**
		 * The value is any item, so a setting can hold a string, a number, a tuple, a call or even
		 * another assignment.
		 */
		final Object value;

		Assign(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Filled in place: new columns, rows and cells are appended after whatever its lists already
	 * hold.
	 */
	private final PrintFormat format;

	PrintFormatYacc(PrintFormat format) {
		this.format = format;
	}

	void setInputStream(Reader in) {
		// Must run before yyparse, which reads its tokens from this tokenizer.
		lex = new LexTokenizer(in, null);
	}

	/** Reads the whole text into the format; returns 0 when done, throws on an error. */
	int yyparse() throws IOException, Yacc.YaccErrorException {
		// Reads the first token; the loop below treats token 0 as the end of input.
		next();
		while (token != 0) {
			// A ';' where a statement would start is consumed instead of parsed, so the text may
			// begin with ';'.
			if (!take(';'))
				statement();
			// Each statement needs a ';' after it unless the input ends there, so the final ';' is
			// optional.
			if (token != 0 && !take(';'))
				throw error("';' expected");
		}
		return 0;
	}

	// ---- syntax: items are assignments, calls, strings, numbers and tuples ----

	private Object item() throws IOException, Yacc.YaccErrorException {
		if (token == Yacc.tkIdentifier) {
			String name = ((LexIdentifier) value).id;
			next();
			// A name must be followed by '=' or '('; a bare name is not an item.
			if (take('='))
				return new Assign(name, item());
			if (token == '(')
				return new Call(name, args());
			throw error("'=' or '(' expected after " + name);
		}
		if (token == Yacc.tkString) {
			// pieces joined by '&' are the lines of one text
			StringBuffer sb = new StringBuffer((String) value);
			next();
			while (take('&')) {
				if (token != Yacc.tkString)
					throw error("string expected");
				sb.append("\r\n").append((String) value);
				next();
			}
			return sb.toString();
		}
		if (token == '(') {
			Vector tuple = args();
			// LINE's (x0,y0)-(x1,y1)
			if (take('-')) {
				Vector end = args();
				tuple.addAll(end);
			}
			return tuple;
		}
		// A '-' is only valid right before a number; "-(" or "-x" reaches the syntax error below.
		boolean negative = take('-');
		if (token == Yacc.tkInteger || token == Yacc.tkDouble) {
			Number n = (Number) value;
			next();
			if (!negative)
				return n;
			// A negated Integer stays an Integer; any other Number comes back as a Double.
			return n instanceof Integer ? (Number) Integer.valueOf(-n.intValue()) : Double.valueOf(-n.doubleValue());
		}
		throw error("syntax error");
	}

	// '(' item {',' item} ')'
	private Vector args() throws IOException, Yacc.YaccErrorException {
		expect('(');
		Vector v = new Vector();
		// "()" gives an empty Vector. Otherwise items are read until no ',' follows, and then ')'
		// is required.
		if (!take(')')) {
			do {
				v.addElement(item());
			} while (take(','));
			expect(')');
		}
		return v;
	}

	// ---- meaning ----

	private void statement() throws IOException, Yacc.YaccErrorException {
		// GRID is the only statement written with ':', which item cannot read after a name, so it
		// is matched here first, e.g. GRID:Options=4096.
		if (token == Yacc.tkIdentifier && ((LexIdentifier) value).id.equals("GRID")) {
			next();
			expect(':');
			Object o = item();
			if (!(o instanceof Assign) || !((Assign) o).name.equals("Options"))
				throw error("GRID : Options= expected");
			format.options = intOf(((Assign) o).value);
			return;
		}
		// Any other top-level item must be a known setting or a known call; a bare string, number
		// or tuple is rejected.
		Object o = item();
		if (o instanceof Assign) {
			Assign a = (Assign) o;
			if (a.name.equals("dmPaperSize"))
				format.dmPaperSize = intOf(a.value);
			else if (a.name.equals("StartReport"))
				format.startFormula = textOf(a.value);
			else if (a.name.equals("EndReport"))
				format.endFormula = textOf(a.value);
			else
				throw error("unknown setting " + a.name);
			return;
		}
		if (!(o instanceof Call))
			throw error("syntax error");
		Call c = (Call) o;
		if (c.name.equals("GridSplit")) {
			format.splitRows = intOf(arg(c, 0));
			format.splitCols = intOf(arg(c, 1));
		} else if (c.name.equals("FixPageSize")) {
			format.pageWidth = intOf(arg(c, 0));
			format.pageHeight = intOf(arg(c, 1));
		} else if (c.name.equals("GridCol")) {
			format.colSet.addElement(col(c));
		} else if (c.name.equals("GridRow")) {
			format.rowSet.addElement(row(c));
		} else if (c.name.equals("TEXT")) {
			// TEXT, FIELD and GRAPH take the text or image name first and the corners second, so
			// their settings start at argument 2.
			PrintFormat.StaticCell cell = new PrintFormat.StaticCell(rectOf(arg(c, 1)));
			cell.text = textOf(arg(c, 0));
			cell.options = 0; // saveAsText leaves out Options when 0
			cellAttrs(cell, c, 2);
			format.freeCellSet.addElement(cell);
		} else if (c.name.equals("FIELD")) {
			PrintFormat.FreeCell cell = new PrintFormat.FreeCell(rectOf(arg(c, 1)));
			cell.text = textOf(arg(c, 0));
			cellAttrs(cell, c, 2);
			format.freeCellSet.addElement(cell);
		} else if (c.name.equals("GRAPH")) {
			PrintFormat.GraphCell cell = new PrintFormat.GraphCell(rectOf(arg(c, 1)));
			cell.setImageName(textOf(arg(c, 0)));
			cellAttrs(cell, c, 2);
			format.freeCellSet.addElement(cell);
		} else if (c.name.equals("LINE") || c.name.equals("RECT")) {
			// LINE and RECT have only corners, so their settings start at argument 1; the flag
			// tells a line from a rectangle.
			PrintFormat.LineCell cell = new PrintFormat.LineCell(rectOf(arg(c, 0)), c.name.equals("LINE"));
			cellAttrs(cell, c, 1);
			format.freeCellSet.addElement(cell);
		} else {
			throw error("unknown item " + c.name);
		}
	}

	private PrintFormat.Col col(Call c) throws Yacc.YaccErrorException {
		PrintFormat.Col col = new PrintFormat.Col();
		for (int i = 0; i < c.args.size(); i++) {
			// Every GridCol argument must be a setting; a repeated setting overwrites the earlier
			// one.
			Assign a = assignOf(c.args.elementAt(i));
			if (a.name.equals("Width"))
				col.width = numberOf(a.value).doubleValue();
			else if (a.name.equals("ID"))
				col.strid = textOf(a.value);
			else if (a.name.equals("Options"))
				col.options = intOf(a.value);
			else if (a.name.equals("MapRptdataCol"))
				col.mapRptdataCol = intOf(a.value);
			else if (a.name.equals("MapRptdataType"))
				col.mapRptdataType = intOf(a.value);
			else if (a.name.equals("DupTimes"))
				col.dupTimes = textOf(a.value);
			else
				throw error("unknown GridCol setting " + a.name);
		}
		return col;
	}

	private PrintFormat.Row row(Call c) throws Yacc.YaccErrorException {
		PrintFormat.Row row = new PrintFormat.Row();
		for (int i = 0; i < c.args.size(); i++) {
			Object o = c.args.elementAt(i);
			// Cell(...) calls are appended to cellSet in the order written, with the cell text
			// first and settings after it; the other arguments are row settings.
			if (o instanceof Call && ((Call) o).name.equals("Cell")) {
				Call cc = (Call) o;
				PrintFormat.GridCell cell = new PrintFormat.GridCell();
				cell.text = textOf(arg(cc, 0));
				cellAttrs(cell, cc, 1);
				row.cellSet.addElement(cell);
				continue;
			}
			Assign a = assignOf(o);
			if (a.name.equals("Height"))
				row.height = numberOf(a.value).doubleValue();
			else if (a.name.equals("ID"))
				row.strid = textOf(a.value);
			else if (a.name.equals("Options"))
				row.options = intOf(a.value);
			else if (a.name.equals("RowGroup"))
				row.groupFormula = textOf(a.value);
			else if (a.name.equals("RowStart"))
				row.startFormula = textOf(a.value);
			else
				throw error("unknown GridRow setting " + a.name);
		}
		return row;
	}

	// The settings of a cell from argument first on
	private void cellAttrs(PrintFormat.Cell cell, Call c, int first) throws Yacc.YaccErrorException {
		for (int i = first; i < c.args.size(); i++) {
			Object o = c.args.elementAt(i);
			if (o instanceof Call) {
				Call a = (Call) o;
				// FONT(name, style, size) goes straight to java.awt.Font, so style takes Font's
				// PLAIN, BOLD and ITALIC bit values.
				if (a.name.equals("FONT"))
					cell.font = new Font(textOf(arg(a, 0)), intOf(arg(a, 1)), intOf(arg(a, 2)));
				else if (a.name.equals("RGB"))
					cell.foreColor = colorOf(a);
				else if ((a.name.equals("RLine") || a.name.equals("BLine")) && cell instanceof PrintFormat.GridCell) {
					PrintFormat.GridCell gc = (PrintFormat.GridCell) cell;
					// The colour is an optional third argument that must be an RGB(...) call;
					// without it the line is black.
					Color color = a.args.size() > 2 ? colorOf(callOf(arg(a, 2), "RGB")) : Color.black;
					if (a.name.equals("RLine")) {
						gc.rlineStyle = intOf(arg(a, 0));
						gc.rlineWidth = intOf(arg(a, 1));
						gc.rlineColor = color;
					} else {
						gc.blineStyle = intOf(arg(a, 0));
						gc.blineWidth = intOf(arg(a, 1));
						gc.blineColor = color;
					}
				} else
					throw error("unknown cell item " + a.name);
				continue;
			}
			Assign a = assignOf(o);
			// A setting that belongs to one cell type (Decimals, Round, TotalType, LnWidth,
			// LnStyle) is reported as unknown on any other type.
			if (a.name.equals("Options"))
				cell.options = intOf(a.value);
			else if (a.name.equals("LineGap"))
				cell.lineGap = intOf(a.value);
			else if (a.name.equals("ID"))
				cell.strid = textOf(a.value);
			else if (a.name.equals("Decimals") && cell instanceof PrintFormat.FormulaCell)
				((PrintFormat.FormulaCell) cell).maxDecimals = intOf(a.value);
			else if (a.name.equals("Round") && cell instanceof PrintFormat.FormulaCell)
				((PrintFormat.FormulaCell) cell).minDecimals = intOf(a.value);
			else if (a.name.equals("TotalType") && cell instanceof PrintFormat.GridCell)
				((PrintFormat.GridCell) cell).totalType = intOf(a.value);
			else if (a.name.equals("LnWidth") && cell instanceof PrintFormat.LineCell)
				((PrintFormat.LineCell) cell).lineWidth = intOf(a.value);
			else if (a.name.equals("LnStyle") && cell instanceof PrintFormat.LineCell)
				((PrintFormat.LineCell) cell).lineStyle = intOf(a.value);
			else
				throw error("unknown cell setting " + a.name);
		}
	}

	// ---- values ----

	private Object arg(Call c, int i) throws Yacc.YaccErrorException {
		// Too few arguments is an error; extra arguments are not checked here.
		if (i >= c.args.size())
			throw error(c.name + ": too few arguments");
		return c.args.elementAt(i);
	}

	private Assign assignOf(Object o) throws Yacc.YaccErrorException {
		if (!(o instanceof Assign))
			throw error("setting expected");
		return (Assign) o;
	}

	private Call callOf(Object o, String name) throws Yacc.YaccErrorException {
		if (!(o instanceof Call) || !((Call) o).name.equals(name))
			throw error(name + "(...) expected");
		return (Call) o;
	}

	private Number numberOf(Object o) throws Yacc.YaccErrorException {
		if (!(o instanceof Number))
			throw error("number expected");
		return (Number) o;
	}

	private int intOf(Object o) throws Yacc.YaccErrorException {
		// Doubles are truncated by intValue, so 12.7 becomes 12.
		return numberOf(o).intValue();
	}

	private String textOf(Object o) throws Yacc.YaccErrorException {
		if (!(o instanceof String))
			throw error("string expected");
		return (String) o;
	}

	private Color colorOf(Call c) throws Yacc.YaccErrorException {
		// java.awt.Color rejects components outside 0 to 255 with an IllegalArgumentException
		// rather than a parse error.
		return new Color(intOf(arg(c, 0)), intOf(arg(c, 1)), intOf(arg(c, 2)));
	}

	// (x0,y0,x1,y1) or LINE's (x0,y0)-(x1,y1): corners to a rectangle
	private Rectangle rectOf(Object o) throws Yacc.YaccErrorException {
		if (!(o instanceof Vector) || ((Vector) o).size() != 4)
			throw error("(x0,y0,x1,y1) expected");
		Vector v = (Vector) o;
		int x0 = intOf(v.elementAt(0));
		int y0 = intOf(v.elementAt(1));
		// Corners become an origin plus a size, so (10,20,110,50) gives x 10, y 20, width 100 and
		// height 30.
		return new Rectangle(x0, y0, intOf(v.elementAt(2)) - x0, intOf(v.elementAt(3)) - y0);
	}
}
