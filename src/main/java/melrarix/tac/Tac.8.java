package melrarix.tac;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JInternalFrame;
import melrarix.dataset.DataSetException;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;

import talbevex.ERPTrade.ERPStock.StockCalculate;
import talbevex.ERPTrade.ErpDesgn;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.PrepareVoucher;

public class Tac implements Runnable {
	public void beginPrepareVoucher() throws SQLException {
		try {
			// Each map is loaded once and then cached. A load failure is only printed, so the map
			// stays null and is retried on the next call.
			if (hvoucherFlddisplaynameFldnameMap == null)
				hvoucherFlddisplaynameFldnameMap = Erpdata.loadFlddisplaynameFldnameMap(26, null);
			if (ivoucherFlddisplaynameFldnameMap == null)
				ivoucherFlddisplaynameFldnameMap = Erpdata.loadFlddisplaynameFldnameMap(27, null);
		} catch (SQLException e) {
			e.printStackTrace(Message.out);
		}
		newPrepareVoucher();
		prepareVoucher.beginPrepareVoucher(defaultYear, defaultMonth, defaultDate);
		if (defaultVType > 0)
			prepareVoucher.setVType(defaultVType);
		// gentype is filled in only when beginPrepareVoucher left it unset.
		if (prepareVoucher.getHVoucherField("gentype") == null)
			prepareVoucher.setHVoucherField("gentype", new Short((short) defaultVouGentype));
	}

	public void endPrepareVoucher() throws SQLException {
		if (prepareVoucher != null)
			prepareVoucher.endPrepareVoucher();
	}

	public boolean prepareVoucherItem(int code_index, String code) {
		if (prepareVoucher != null && prepareVoucher.prepareVoucherItem(code_index, code)) {
			defaultAsRmbExprOnPrepareVoucherItem = true;
			String codes[] = prepareVoucher.getCurVCode();
			defaultCodeFilter1 = null;
			// All 26 curVACode..curVZCode globals are reassigned, so slots that are now null clear
			// any earlier value. The codes array must hold at least 26 entries.
			for (int i = 0; i < 26; i++) {
				setGlobalValue(new StringBuffer("curV").append((char) ('A' + i)).append("Code").toString(), codes[i]);
				if (codes[i] != null) {
					// Each non-null code adds a "letter:code" entry with no separator. For
					// example, codes[0]="101" and codes[2]="x" give "a:101c:x".
					String k = new StringBuffer().append((char) ('a' + i)).append(":").append(codes[i]).toString();
					if (defaultCodeFilter1 == null)
						defaultCodeFilter1 = k;
					else
						defaultCodeFilter1 = new StringBuffer(defaultCodeFilter1).append(k).toString();
				}
			}
			return true;
		}
		return false;
	}

	public void postPendingVoucherItem(boolean released) throws SQLException {
		if (prepareVoucher != null)
			prepareVoucher.postPendingVoucherItem(released);
	}

	public static final int copyFile(String in, String out) throws FileNotFoundException, IOException {
		return Utilities.copyFile(in, out);
	}

	public static final String replaceInvalidIdentifierPart(String s) {
		if (s == null)
			return null;
		s = s.trim();
		int len = s.length();
		// A string that is empty after trimming is returned as is, with no '_' prefix.
		if (len == 0)
			return s;
		char c = s.charAt(0);
		// A leading character that cannot start an identifier gets a '_' prefix. For example,
		// "1abc" becomes "_1abc".
		if (!(Character.isJavaIdentifierStart(c) || Character.isUnicodeIdentifierStart(c)))
			s = new StringBuffer("_").append(s).toString();
		for (int n = 0; n < s.length(); n++) {
			c = s.charAt(n);
			// Spaces are removed and every other invalid character becomes '_'. For example, "a
			// b-c" becomes "ab_c".
			if (!(Character.isJavaIdentifierPart(c) || Character.isUnicodeIdentifierPart(c))) {
				s = new StringBuffer(s.substring(0, n)).append(c != ' ' ? "_" : "").append(s.substring(n + 1))
						.toString();
				// Removing a space shifts the next character into slot n, so n is stepped back so
				// that this character is checked too.
				if (c == ' ')
					n--;
			}
		}
		return s;
	}

	public static String toEnglishDate(Date d) {
		return toEnglishDate(d, true, '-', '-');
	}

	public static String toEnglishDate(Date d, boolean isShort, char seperator1, char seperator2) {
		if (d == null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		int i = calendar.get(Calendar.MONTH);
		String s = null;
		if (isShort) {
			// Calendar.MONTH is zero-based, so March (2) takes substring(6, 9). The day and year
			// are appended without padding.
			s = "JanFebMarAprMayJunJulAugSepOctNovDec".substring(i * 3, i * 3 + 3);
		} else {
			String s1[] = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
					"October", "November", "December" };
			s = s1[i];
		}
		return new StringBuffer(String.valueOf(s)).append(seperator1).append(calendar.get(Calendar.DATE))
				.append(seperator2).append(calendar.get(Calendar.YEAR)).toString();
	}

	public void decompile() {
		decompile(tacCode, 0, tacCode.length, Message.out);
	}

	void decompile(byte[] code, int startPos, int endPos, PrintWriter out) {
		int pc = startPos;
		while (pc < endPos) {
			int gPc = pc;
			Object sourceLineNo = sourceLineNoMap.get(new Integer(gPc));
			if (gPc == tacEnterPoint)
				out.println("[EnterPoint]");
			if (sourceLineNo != null)
				out.println(new StringBuffer("source ").append(sourceLineNo).toString());
			// Masking with 255 makes the byte unsigned, so the opcode is used as a table index
			// from 0 to 255.
			int opCode = code[pc++] & 255;
			out.print(new StringBuffer("\t\t").append(gPc).append("[").append(gPc - startPos).append("]  ")
					.append(tacOpCode[opCode][0]).toString());
			String opArg = tacOpCode[opCode][1];
			try {
				// A continue inside the try still runs the finally block, so instructions without
				// operands also get their hex bytes and newline.
				if (opArg == null)
					continue;
				// an argument format that cannot be parsed ends the listing
				if (opArg.length() % 2 != 0)
					return;
				// Each operand is a two-character pair read from the format string: a kind ('0'
				// constant, '1' global, '2' local, 'C' plain number, 'A' jump) and a byte count.
				for (int i = 0; i < opArg.length() && (i != 6 || opCode != 196 || code[gPc + 1] == -124); i += 2) {
					int j = 0;
					out.print(i > 0 ? ',' : ' ');
					char ch0 = opArg.charAt(i);
					char ch1 = opArg.charAt(i + 1);
					// Operand bytes are big-endian. For example, a width of '2' with bytes 01 2C
					// gives j = 300. A width outside 1-4 reads nothing and leaves j at 0.
					if (ch1 >= '1' && ch1 <= '4') {
						for (int k1 = 0; k1 < ch1 - 48; k1++)
							j = j << 8 | code[pc++] & 255;

					}
					if (ch0 == '0') {
						Object obj = constantValue[j];
						if (obj != null && (obj instanceof String))
							obj = new StringBuffer("\"").append(obj).append('"').toString();
						out.print(new StringBuffer("Constant#").append(j).append(' ').append(obj).toString());
						continue;
					}
					if (ch0 == '1') {
						out.print(new StringBuffer("Global#").append(j).append(' ').append(globalName[j])
								.toString());
						continue;
					}
					if (ch0 == '2') {
						// The cast makes a two-byte local index signed, so FF FF prints as -1.
						out.print(new StringBuffer("Local ").append((short) j).toString());
						continue;
					}
					if (ch0 == 'C') {
						out.print(j);
						continue;
					}
					// Jump targets are signed 16-bit offsets from the start of the instruction.
					// For example, at gPc 100, bytes FF F6 give -10, so the target is 90.
					if (ch0 == 'A')
						out.print(gPc + (short) j);
					else {
						// An unknown operand kind prints the raw format and stops the listing. The
						// finally block still dumps this instruction's bytes, but the <END> line
						// is skipped.
						out.println(new StringBuffer("\n:").append(opArg).toString());
						return;
					}
				}
			} finally {
				// Dumps every byte consumed by this instruction, from gPc up to the advanced pc,
				// as two-digit uppercase hex.
				out.print("\t// ");
				for (int i = gPc; i < pc; i++) {
					String s = Integer.toHexString(code[i] & 255);
					if (s.length() == 1)
						s = new StringBuffer("0").append(s).toString();
					s = s.toUpperCase();
					out.print(new StringBuffer(String.valueOf(s)).append(' ').toString());
				}

				out.print('\n');
			}
		}

		out.println(new StringBuffer("\t\t").append(endPos).append("[").append(endPos - startPos).append("] <END>")
				.toString());
	}

	public void listTacDictionary(int i) {
		Dictionary dictionary = null;
		// 1 selects the macros and 2 the default globals. Any other value lists nothing.
		if (i == 1)
			dictionary = macro;
		else if (i == 2)
			dictionary = defaultGlobalVar;
		if (dictionary != null)
			Utilities.listProperties(dictionary);
	}

	public String replaceVarString(String s) {
		// 37 is '%'. Without it the string is returned untouched, including any #__localvar__
		// markers.
		if (s.indexOf(37) < 0)
			return s;
		int i;
		for (int j = 0; (i = s.indexOf("#__localvar__[", j)) >= 0;) {
			// 14 is the length of "#__localvar__[". The number inside the brackets is an offset
			// from bp into the stack.
			int k = s.indexOf(']', i + 14);
			String s1 = null;
			if (k > 0) {
				try {
					int l = Integer.parseInt(s.substring(i + 14, k));
					s1 = stack[bp + l] == null ? "" : stack[bp + l].toString();
				} catch (Exception _ex) {
				}
			}
			if (s1 != null) {
				s = new StringBuffer(String.valueOf(s.substring(0, i))).append(s1).append(s.substring(k + 1))
						.toString();
				// Scanning resumes after the inserted text, so substituted values are never
				// expanded again.
				j = i + s1.length();
			} else {
				// An unparsable or out-of-range index leaves the marker in place, and scanning
				// resumes past its opening part.
				j = i + 14;
			}
		}

		Hashtable hashtable = new Hashtable();
		if (globalName != null) {
			for (int k = 0; k < globalName.length; k++)
				hashtable.put(globalName[k], globalValue[k] != null ? globalValue[k] : "");

		}
		return Utilities.macroReplace(s, hashtable, '%', '\0', true);
	}

	public static void reopenQueryDataSet(DataSet dataset, String sql)
			throws com.borland.dx.dataset.DataSetException {
		if (dataset instanceof QueryDataSet) {
			try {
				dataset.close();
			} catch (Exception _ex) {
			}
			QueryDescriptor qd = ((QueryDataSet) dataset).getQuery();
			// Only the SQL text changes. The database, parameter row, execute-on-open flag and
			// load option are carried over from the old descriptor.
			qd = new QueryDescriptor(qd.getDatabase(), sql, qd.getParameterRow(), qd.isExecuteOnOpen(),
					qd.getLoadOption());
			((QueryDataSet) dataset).setQuery(qd);
			try {
				// An open failure is logged together with the SQL and is not rethrown. A DataSet
				// that is not a QueryDataSet is left unchanged.
				dataset.open();
			} catch (Exception ex) {
				Message.out.println(sql);
				ex.printStackTrace(Message.out);
			}
		}
	}

	public static final Object[][] newObjectA2(int n) {
		return new Object[n][];
	}

	public static final Object curYear() {
		Calendar calendar = Calendar.getInstance();
		int yyyy = calendar.get(Calendar.YEAR);
		// The +1 turns the zero-based month into a month numbered 1-12.
		int mm = calendar.get(Calendar.MONTH) + 1;
		String obj = String.valueOf(yyyy);
		return obj;
	}

	public static final Object curMonth() {
		Calendar calendar = Calendar.getInstance();
		int yyyy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH) + 1;
		String strMonth = String.valueOf(mm);
		return strMonth;
	}

	public static final Object curYearMonth() {
		Calendar calendar = Calendar.getInstance();
		int yyyy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH) + 1;
		int dd = calendar.get(Calendar.DATE);

		// The result is year, month and day joined by '-' with no zero padding. For example, month
		// 3 gives "3".
		String y_m = "" + yyyy + "-" + mm + "-" + dd;
		return y_m;
	}

	public static void closeWindow(String title) {
		if (title != null) {
			JMDIDesktopPane desktop = MainFrame.getDesktopPane();
			JInternalFrame[] frame = desktop.getAllFrames();
			for (int i = 0; i < frame.length; i++) {
				// Every frame whose title matches exactly is disposed, not just the first one.
				if (title.equals(frame[i].getTitle()))
					frame[i].dispose();
			}
		}
	}

	public static final Object sqlSelect1(String sql) throws SQLException {
		return JDBC.sqlSelect1(sql);
	}

	public static final Object[] sqlSelect2(String sql) throws SQLException {
		return JDBC.sqlSelect2(sql);
	}

	public static final Object[][] sqlSelect3(String sql) throws SQLException {
		return JDBC.sqlSelect3(sql);
	}

	public static final Object[][] loadCashableValues(String sql) throws SQLException {
		return JDBC.loadCacheableValues(sql);
	}

	public static boolean instanceOf(Object obj, String clsName) {
		if (obj == null)
			return false;
		try {
			// Any failure to load the class, including errors, yields false.
			Class cls = Class.forName(clsName);
			return cls.isAssignableFrom(obj.getClass());
		} catch (Throwable ex) {
			return false;
		}
	}

	public final int sqlExecuteUpdate(String sql) throws SQLException {
		return JDBC.executeSqlUpdate(sql);
	}

	public static void addTempStock(String year, String month, int type, DataSet maindataset, DataSet dataset) {
		StockCalculate.addTempStock(Integer.parseInt(year), Integer.parseInt(month), type, maindataset, dataset);
	}

	public static void deleteTempStock(DataSet dataset) {
		StockCalculate.deleteTempStock(dataset);
	}

	public static BigDecimal getTempStock(String year, String month, DataSet maindataset, DataSet dataset) {
		return StockCalculate.getTempStock(Integer.parseInt(year), Integer.parseInt(month), maindataset, dataset);
	}

	public static BigDecimal tempStock(ErpDesgn desgn) {
		return StockCalculate.tempStock(desgn);
	}

	public static void enterStock(ErpDesgn desgn, int eg) {
		StockCalculate.enterStock(desgn, eg);
	}

	public static void deleteBanlance(ErpDesgn desgn) {
		StockCalculate.deleteBanlance(desgn);
	}

	public static int recordno = 0;
	public static final byte OPCODE_LOAD0 = 1, OPCODE_LOAD1 = 2, OPCODE_LOAD2 = 3, OPCODE_STORE1 = 4, OPCODE_STORE2 = 5,
			OPCODE_DUP = 6, OPCODE_GET = 7, OPCODE_SET = 8, OPCODE_ALOAD = 9, OPCODE_ASTORE = 10,
			OPCODE_GETFIELD = 11, OPCODE_SETFIELD = 12, OPCODE_GETSTATICFIELD = 13, OPCODE_SETSTATICFIELD = 14,
			OPCODE_PEXPR = 15, OPCODE_JMP = 16, OPCODE_JTRUE = 17, OPCODE_JFALSE = 18, OPCODE_ENTERPROC = 26,
			OPCODE_EXITPROC = 27, OPCODE_END = 31, OPCODE_NEG = 33, OPCODE_NOT = 34, OPCODE_BITNOT = 35,
			OPCODE_THROW = 36, OPCODE_INVOCK = 37, OPCODE_INVOCKSTATIC = 38, OPCODE_NEWOBJECT = 39,
			OPCODE_NEWARRAY = 40, OPCODE_EQ = 41, OPCODE_GT = 42, OPCODE_GE = 43, OPCODE_LT = 44, OPCODE_LE = 45,
			OPCODE_NE = 46, OPCODE_ADD = 48, OPCODE_SUB = 49, OPCODE_MUL = 50, OPCODE_DIV = 51, OPCODE_BITAND = 54,
			OPCODE_BITOR = 55, OPCODE_BITXOR = 56;
	protected String defaultPreSource;
	Object[] constantValue;
	String[] globalName;
	Object[] globalValue;

	final Object[] stack;

	int topStack, pc;
	byte[] tacCode;
	Dictionary defaultGlobalVar, tacInfo, macro;
	Dictionary[] rwNameSet;
	Hashtable sourceLineNoMap;
	protected final byte[] endCode;
	{
		// A code array holding a single END instruction.
		endCode = new byte[] { OPCODE_END };
	}

	protected String[] extFormulaTextName;
	protected String[] extFormulaText;
	protected int[] extFormulaTextAddr;

	int tacEnterPoint;

	private int bp;
	private boolean defaultAsRmbExprOnPrepareVoucherItem;
	private static final String unsupportedOperation = "不支持的数据运算";
	protected Object[] rwObject;
	private boolean[] rwObjectAutoClose;
	protected int rowGetData, tagToRowGetData;
	private Variant tmpVariant;
	protected Object exprValue;
	protected String[] balanceDataCode;
	public String defaultCodeFilter1, defaultCodeFilter2;
	private String levledCodeTags;
	public int defaultReportDataTT;
	public String defaultReportId, defaultCorpId;
	public int defaultYear, defaultMonth, defaultDay;
	public int defaultYear2, defaultMonth2, defaultDay2;
	public Date defaultDate;
	public int defaultVType, defaultVouGentype;
	public int defaultReportRow, defaultReportCol;
	public int ignoreDefaultYearMonth;
	protected Hashtable reportDataCache;
	private static final BigDecimal ZEROBIGDECIMAL = new BigDecimal(0.0D);
	public static final String RptDataName[] = { "rptdata", "rptdatathou", "rptdata2" };
	public static final String RptTextDataName[] = { "rpttextdata", "rpttextdatathou", "rpttextdata2" };
	protected Hashtable rptColAttr, rptAttr;
	private PreparedStatement reportDataUpdateResolver[];
	private JdbcUpdateRecord updateRptdata;
	private JdbcUpdateRecord updateRptdataT;
	private int countBalanceGAttr, countIVoucherGAttr;
	String minBalanceCacheTags;
	private Hashtable balanceDataCache;
	private Object acodeTable[][];
	private static final String balanceDataField1[];
	private static final String balanceDataField2[];
	public PrepareVoucher prepareVoucher;
	public int stateInPrepareVoucher;
	private Hashtable hvoucherFlddisplaynameFldnameMap, ivoucherFlddisplaynameFldnameMap;
	static final String tacOpCode[][];

	static {
		recordno = 0;
		balanceDataField1 = (new String[] { "rmb", "fcy", "usd", "qty", "qtx" });
		balanceDataField2 = (new String[] { "debit", "credit", "balance" });
		tacOpCode = (new String[][] { { "nop", null }, new String[] { "load0", "02" }, new String[] { "load1", "12" },
				new String[] { "load2", "22" }, new String[] { "store1", "12" }, new String[] { "store2", "22" },
				{ "dup", null }, new String[] { "get", "C102" }, new String[] { "set", "C102" }, { "aload", null },
				{ "astore", null }, new String[] { "getfield", "02" }, new String[] { "setfield", "02" },
				new String[] { "getstaticfield", "0202" }, new String[] { "setstaticfield", "0202" },
				{ "pexpr", null }, new String[] { "jmp", "A2" }, new String[] { "jtrue", "A2" },
				new String[] { "jfalse", "A2" }, new String[2], new String[2], new String[2], new String[2],
				new String[2], new String[2], new String[2], new String[] { "enter proc", "C2" },
				{ "exit proc", null }, new String[2], new String[2], new String[2], { "end", null }, new String[2],
				{ "neg", null }, { "not", null }, { "bitnot", null }, { "throw", null },
				new String[] { "invoke", "02C1" }, new String[] { "invokestatic", "0202C1" },
				new String[] { "new", "02C1" }, new String[] { "new array", "02C1" }, { "==", null }, { ">", null },
				{ ">=", null }, { "<", null }, { "<=", null }, { "!=", null }, new String[2], { "+", null },
				{ "-", null }, { "*", null }, { "/", null }, { "and", null }, { "or", null }, { "bitand", null },
				{ "bitor", null }, { "bitxor", null } });
	}
}
