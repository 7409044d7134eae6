/*
 * Reads all input once, removes comments and joins backslash-continued lines, then passes each
 * finished line to parseInputLine. That method runs the directives and appends kept lines, after
 * macro substitution, to an in-memory buffer tagged with source line numbers. #if blocks are
 * tracked on a byte stack and #include pushes further readers on top of the input. The first call
 * to read, readLine, getAsText or list runs parseInput, which sets in to null so later calls only
 * walk the buffer.
 */
package melrarix.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import melrarix.yacc.Yacc;

import quararo.MainApp;

/**
 * Reader that strips comments from its input and runs the preprocessor
 * directives #if, #elif, #else, #endif, #define, #undef, #include, #error,
 * #listpreprocess and #definefromtable before handing out the remaining lines.
 */
public class PreprocessedTextReader extends Reader {
	/**
	 * Counts source lines, including those inside block comments and continuations, so error
	 * messages and buffered lines keep original numbering.
	 */
	private int lineNumber = 1;
	private Dictionary macro;
	/**
	 * Stack of input readers: slot 0 is the constructor's reader and higher slots hold text pushed
	 * by #include, with topInReader indexing the one being read.
	 */
	private Reader[] in;
	int topInReader;

	/**
	 * Parallel arrays of kept lines and their source line numbers; buffer_n entries are used out
	 * of buffer_Count allocated.
	 */
	private short buffer_LineNumber[];
	private String buffer_Text[];
	private int buffer_Count;
	private int buffer_n;
	/**
	 * Read cursor over the buffer: ibuffer is the line, jbuffer the character within it.
	 */
	private int ibuffer;
	private int jbuffer;
 
	private char tmpId[] = new char[64];
	public void setMacro(Dictionary m) {
		// Also hands the dictionary to the expression parser so #if and #elif conditions see the
		// same definitions.
		intConstExprYacc.macro = this.macro = m;
	}

	private Dictionary _getMacro() {
		if (this.macro == null)
			intConstExprYacc.macro = this.macro = new Hashtable();
		return this.macro;
	}

	/**
	 * A null value removes the key instead of storing it.
	 */
	public void defineMacro(String k, String v) {
		if (v == null) {
			if (this.macro != null)
				this.macro.remove(k);
		} else
			_getMacro().put(k, v);
	}
	public static void defineDefaultMacro(Dictionary m) {
		if (m == null)
			return;
		m.put("__ISDEBUG__", MainApp.isDebug ? "1" : "0");
		m.put("__CURDATE__", Utilities.yearRightNow + "-" + Utilities.monthRightNow + "-" + Utilities.dayRightNow);
		m.put("__CURDATEYEAR__", "" + Utilities.yearRightNow);
		m.put("__CURDATEMONTH__", "" + Utilities.monthRightNow);
		m.put("__CURDATEDAY__", "" + Utilities.dayRightNow);
	}

	public Dictionary getMacro() {
		return this.macro;
	}
	public PreprocessedTextReader(Reader in) throws IOException {
		this(in, null);
	}

	public PreprocessedTextReader(Reader in, Dictionary macro) throws IOException {
		this.in = new Reader[8];
		this.in[0] = in;
		topInReader = 0;
		this.macro = macro;
	}

	/**
	 * When the top reader returns a value of zero or less, it is closed and popped and reading
	 * continues from the one below; 0 comes back only when the base reader is exhausted.
	 */
	private char nextInChar() throws IOException {
		while (true) {
			int cc = in[topInReader].read();
			if (cc > 0) {
				return (char) cc;
			} else {
				if (topInReader <= 0) {
					return 0;
				} else {
					in[topInReader].close();
					in[topInReader] = null;
					topInReader--;
				}
			}
		}
	}

	private void addReader(Reader in) {
		if (in != null)
			this.in[++topInReader] = in;
	}

	public void close() throws IOException {
		synchronized (lock) {
			if (in != null) {
				for (int i = 0; i < in.length; i++) {
					if (in[i] != null)
						in[i].close();
				}
				in = null;
			}
		}
	}

	public int getBuffer(Object a[]) {
		a[0] = buffer_LineNumber;
		a[1] = buffer_Text;
		return buffer_n;
	}

	/**
	 * Capacity grows in steps of 64, so adding the 65th line copies the first 64 entries into
	 * arrays of 128.
	 */
	protected void addBufferLine(int lno, String s) {
		if (s == null)
			return;
		if (buffer_n >= buffer_Count) {
			short lns[] = new short[buffer_Count + 64];
			String ss[] = new String[buffer_Count + 64];
			if (buffer_n > 0) {
				System.arraycopy(buffer_LineNumber, 0, lns, 0, buffer_n);
				System.arraycopy(buffer_Text, 0, ss, 0, buffer_n);
			}
			buffer_LineNumber = lns;
			buffer_Text = ss;
			buffer_Count += 64;
		}
		buffer_LineNumber[buffer_n] = (short) lno;
		buffer_Text[buffer_n] = s;
		buffer_n++;
	}

	/**
	 * Collects the identifier starting at index n, e.g. "#define X 5" with n=1 yields "define";
	 * returns null if no identifier starts there.
	 */
	private String getId(String s, int n) {
		char tc;
		int ni = 0;
		for (; n < s.length(); n++) {
			tc = s.charAt(n);
			if (ni > 0 && Character.isJavaIdentifierPart(tc)) {
				tmpId[ni++] = tc;
			} else if (ni == 0 && Character.isJavaIdentifierStart(tc))
				tmpId[ni++] = tc;
			else
				break;
		}
		if (ni != 0)
			return new String(tmpId, 0, ni);
		else
			return null;
	}

	/**
	 * True only when every open #if level holds 1, so one false outer level hides everything
	 * nested inside it.
	 */
	boolean ifTrue() {
		int i = 0;
		for (; i < iStack; i++) {
			if (ifStack[i] != 1)
				break;
		}
		if (i == iStack)
			return true;
		else
			return false;
	}

	/**
	 * Same test over only the first ii levels, used by #elif to check the enclosing levels.
	 */
	boolean ifTrue(int ii) {
		int i = 0;
		for (; i < ii; i++) {
			if (ifStack[i] != 1)
				break;
		}
		if (i == ii)
			return true;
		else
			return false;
	}

	private void throwErrorIf(boolean flag) throws Yacc.YaccErrorException {
		if (flag)
			throw new Yacc.YaccErrorException("Error on line " + lineNumber);
	}

	/**
	 * Repeats substitution until a pass returns the same String reference, allowing macros that
	 * expand to other macros, and gives up after 16 passes with a message.
	 */
	private String macroReplace(String s) {
		int loop = 0;
		if (this.macro == null)
			return s;
		while (loop < 16) {
			String n = s;
			s = Utilities.macroReplace(s, this.macro);
			if (s == n)
				break;
			loop++;
		}
		if (loop >= 16) {
			Message.out.println("Error:Macro?" + s);
		}
		return s;
	}
	private static final String PSC[] =
		new String[] {
			"if",
			"elif",
			"else",
			"endif",
			"define",
			"undef",
			"include",
			"error",
			"listpreprocess",
			"definefromtable"};
	/**
	 * One entry per open #if: 0 means not taken yet, 1 means taken, 2 means an earlier branch was
	 * already taken so later #elif branches are skipped; nesting is limited to 32.
	 */
	private byte ifStack[] = new byte[32];
	private int iStack;
	private final IntConstExprYacc intConstExprYacc = new IntConstExprYacc(null, this.macro);
	private void parseInputLine(String s) throws IOException, Yacc.YaccErrorException {
		if (s == null)
			return;
		int l = s.length();
		char tc;
		String ss;
		int ni = Utilities.countWhitespace(s, 0);
		if (ni >= l)
			return;
		tc = s.charAt(ni);
		int psci = -1;
		// Only a recognised directive word counts; a line such as "#ifdef X" matches no entry and
		// is treated as ordinary text.
		if (tc == '#') {
			ss = getId(s, ni + 1);
			if (ss != null) {
				for (int i = 0; i < PSC.length; i++) {
					if (ss.equals(PSC[i])) {
						psci = i;
						ni += 1 + ss.length();
						break;
					}
				}
			}
		}
		if (psci < 0) {
			if (!ifTrue())
				return;
			addBufferLine(lineNumber, macroReplace(s));
		} else {
			// s is cut to the directive's argument, e.g. "#if  A>1" leaves "A>1".
			ni += Utilities.countWhitespace(s, ni);
			s = s.substring(ni);
			ni = 0;
			switch (psci) {
				case 0 : //if
					throwErrorIf(iStack >= ifStack.length);
					// Inside a skipped region the condition is not evaluated and the level is
					// pushed as 0.
					if (!ifTrue()) {
						ifStack[iStack++] = 0;
					} else {
						ifStack[iStack++] =
							(byte) (intConstExprYacc.findExpr(macroReplace(s)) == 0 ? 0 : 1);
					}
					break;
				case 1 : //elif
					{
						throwErrorIf(iStack <= 0);
						// After a taken branch the level becomes 2, so a following #else turns it
						// to 0 instead of 1.
						if (ifStack[iStack - 1] == 1)
							ifStack[iStack - 1] = 2;
						else if (ifStack[iStack - 1] == 0) {
							if (ifTrue(iStack - 1)) {
								ifStack[iStack - 1] =
									(byte) (intConstExprYacc.findExpr(macroReplace(s))
										== 0
										? 0
										: 1);
							}
						}
						break;
					}
				case 2 : //else
					throwErrorIf(iStack <= 0);
					// Flips between 0 and 1; a level of 2 becomes 0.
					ifStack[iStack - 1] = (byte) (ifStack[iStack - 1] != 0 ? 0 : 1);
					break;
				case 3 : //endif
					throwErrorIf(iStack <= 0);
					iStack--;
					break;
				case 4 : //define
					{
						if (!ifTrue())
							break;
						// For "#define X 5" the name is "X" and the value " 5" is stored trimmed
						// as "5".
						String ii = getId(s, ni);
						if (ii == null)
							break;
						ni += ii.length();
						String jj = s.substring(ni);
						// The value written directly after the name, as in "=java:...", is
						// replaced by the invocation's result; if the call throws, the raw text is
						// kept.
						if (jj.startsWith("=java:")) {
							try {
								String o =
									(String) Utilities.invokeJavaX(jj.substring(6), null);
								jj = (o != null ? o.toString() : "");
							} catch (Exception ex) {
								ex.printStackTrace(Message.out);
							}
						}
						_getMacro().put(ii, jj.trim());
					}
					break;
				case 5 : //undef
					{
						if (!ifTrue())
							break;
						String ii = getId(s, ni);
						if (ii != null)
							this.macro.remove(ii);
					}
					break;
				case 6 : //include
					if (!ifTrue())
						break;
					// The pushed reader becomes the top of the stack, so included text is read and
					// preprocessed before the rest of the current input.
					if (s.startsWith("java:")) {
						try {
							String o = (String) Utilities.invokeJavaX(s.substring(5), null);
							if (o == null)
								break;
							String p = o + "\n";
							addReader(new StringReader(p));
						} catch (Exception ex) {
							ex.printStackTrace(Message.out);
						}
					} else if (s.startsWith("macro:")) {
						Object o = macro.get(s.substring(6).trim());
						if (o instanceof String) {
							addReader(new StringReader(((String) o) + "\n"));
						}
					} else if (s.startsWith("sql:")) {
						try {
							s = melrarix.util.JDBC.sqlSelectString(s.substring(4).trim());
							if (s != null)
								addReader(new StringReader(s + "\n"));
						} catch (java.sql.SQLException ex) {
							ex.printStackTrace(Message.out);
						}
					}
					break;
				case 7 : //error
					if (ifTrue())
						throw new Yacc.YaccErrorException(
							"Error on line " + lineNumber + ":" + s);
					break;
				// Prints the lines kept so far, not the whole file.
				case 8 : // list
					if (ifTrue())
						for (int i = 0; i < buffer_n; i++)
							Message.out.println(buffer_LineNumber[i] + ":" + buffer_Text[i]);
					break;
				case 9 : // definefromtable
					if (ifTrue()) {
					}
					break;
			}
		}
	}
	/**
	 * Processes the accumulated characters as one logical line and starts a fresh buffer.
	 */
	private void parseInputLine() throws IOException, Yacc.YaccErrorException {
		parseInputLine(stringBuffer.toString());
		stringBuffer = new StringBuffer();
	}
	/**
	 * Builds logical lines character by character; qc holds the open quote character so slashes
	 * inside string or character literals are not treated as comments.
	 */
	public void parseInput() throws IOException, Yacc.YaccErrorException {
		char tc, tc2 = 0, ttc;
		int qc = 0;
		int slash = 0;
		defineDefaultMacro(_getMacro());
		while (true) {
			// tc2 holds a lookahead character that turned out not to be part of a comment or
			// continuation, so it is handled on the next pass.
			if (tc2 == 0)
				tc = nextInChar();
			else {
				tc = tc2;
				tc2 = 0;
			}
			// At the end of input the pending line is flushed and reading is tried once more
			// before closing every reader.
			if (tc <= 0) {
				parseInputLine();
				tc = nextInChar();
				if (tc == 0) {
					parseInputLine();
					for (slash = 0; slash < in.length; slash++) {
						if (in[slash] != null)
							in[slash].close();
					}
					in = null;
					break;
				}
			}
			if (tc == '/' && qc == 0) {
				ttc = nextInChar();
				if (ttc == '/') {
					while ((tc = nextInChar()) != 0 && tc != '\n');
					parseInputLine();
					lineNumber++;
					continue;
				} else if (ttc == '*') {
					// Block comments may span lines; lineNumber is still advanced, but no line is
					// flushed, so text before and after the comment joins into one line.
					while (true) {
						if ((tc = nextInChar()) == 0)
							break;
						if (tc == '*') {
							while (tc == '*') {
								tc = nextInChar();
							}
							if (tc == '/' || tc == 0)
								break;
							if (tc == '\n')
								lineNumber++;
						} else {
							if (tc == '\n')
								lineNumber++;
						}
					}
					continue;
				}
				stringBuffer.append(tc);
				tc2 = ttc;
			} else if (tc == '\\' && qc == 0) {
				ttc = nextInChar();
				// A backslash before a line break joins the next line, skipping its leading
				// whitespace and any blank lines between.
				if (ttc == '\n' || ttc == '\r') {
					// line continuation: skip the break and leading whitespace of the next line
					lineNumber++;
					while ((tc = nextInChar()) != 0 && tc <= ' ') {
						if (tc == '\n')
							lineNumber++;
					}
					stringBuffer.append(tc);
					continue;
				} else {
					stringBuffer.append(tc);
					tc2 = ttc;
				}
			} else {
				// A matching quote closes the literal; a quote of the other kind inside it is
				// ignored.
				if (qc == tc) {
					qc = 0;
				} else if (
					qc == 0 && (tc == '\"' || tc == '\''))
				{
					qc = tc;
				}
				if (tc == '\n') {
					parseInputLine();
					lineNumber++;
				}
				// Carriage returns are dropped so CRLF input yields the same lines as LF input.
				if (tc != '\r' && tc != '\n')
					stringBuffer.append(tc);
			}
		}
	}
	/* (non-Javadoc)
	 * @see java.io.Reader#read(char[], int, int)
	 */
	public int read(char[] cbuf, int offset, int len) throws IOException {
		if (in != null) {
			try {
				parseInput();
			} catch (Yacc.YaccErrorException ye) {
				Message.out.println(ye);
				return -1;
			}
		}
		int k = 0;
		int c;
		// Copies buffered text, emitting '\n' after each line, until len characters are copied or
		// the buffer runs out; returns -1 when nothing was copied.
		while (k < len) {
			c = 0;
			if (ibuffer < buffer_n) {
				if (jbuffer >= buffer_Text[ibuffer].length()) {
					ibuffer++;
					jbuffer = 0;
					c = '\n';
				} else {
					c = buffer_Text[ibuffer].charAt(jbuffer++);
				}
			}
			if (c <= 0)
				break;
			cbuf[offset + k++] = (char) c;
		}
		return (k > 0 ? k : -1);
	}
	public String readLine() throws IOException {
		if (in != null) {
			try {
				parseInput();
			} catch (Yacc.YaccErrorException ye) {
				Message.out.println(ye);
				return null;
			}
		}
		String s = null;
		// Returns the rest of the current line, even one partly consumed by read, and moves to the
		// next; null once the buffer is exhausted.
		if (ibuffer < buffer_n) {
			if (jbuffer != 0) {
				s = buffer_Text[ibuffer].substring(jbuffer);
			} else {
				s = buffer_Text[ibuffer];
			}
			ibuffer++;
			jbuffer = 0;
		}
		return s;
	}
	public String getAsText() throws IOException {
		if (in != null) {
			try {
				parseInput();
			} catch (Yacc.YaccErrorException ye) {
				Message.out.println(ye);
				return null;
			}
		}
		String s = null, ss;
		// Joins the remaining lines with CRLF endings; returns null if none remain.
		while (ibuffer < buffer_n) {
			if (jbuffer != 0) {
				ss = buffer_Text[ibuffer].substring(jbuffer) + "\r\n";
			} else {
				ss = buffer_Text[ibuffer] + "\r\n";
			}
			if (s == null)
				s = ss;
			else
				s += ss;
			ibuffer++;
			jbuffer = 0;
		}
		return s;
	}
	public int getLineNo() {
		// Source line of the next buffered line to be returned, or 0 when all have been consumed.
		return (ibuffer >= buffer_n ? 0 : buffer_LineNumber[ibuffer]);
	}
	public void list(PrintWriter out) {
		if (in != null) {
			try {
				// Preprocessing errors are ignored here and whatever was buffered before the error
				// is listed.
				parseInput();
			} catch (Exception ex) {
			}
		}
		for (int i = 0; i < buffer_n; i++) {
			out.println(buffer_LineNumber[i] + ":" + buffer_Text[i]);
		}
	}
	public void listMacro(PrintWriter pw) {
		if (this.macro == null)
			return;
		// Writes each macro as name=value.
		for (Enumeration en = this.macro.keys(); en.hasMoreElements();) {
			Object ko = en.nextElement();
			Object vo = this.macro.get(ko);
			pw.println(ko.toString() + "=" + vo);
		}
	}
	/**
	 * Characters of the logical line being assembled by parseInput.
	 */
	private StringBuffer stringBuffer = new StringBuffer();
}
