package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import melrarix.print.Print;
import melrarix.table.CodeNameMap;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataSetCodeNameMap;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.SelectGCodeDlg;

/**
 * ERP双列帐打印
 */
public class Erp2ColLdgPrint extends Print {
	int year;
	int month;
	String codeSort;
	String printFmt;
	String extraStr0, extraStr1;
	boolean bPreview;
	int[] codeTag;

	public boolean bDetailD;
	public boolean bDetailC;

	private Variant variant = new Variant();
	private BigDecimal zeroBigDecimal = new BigDecimal(0.0);
	public int theDC = 1;
	public int theVMonth, oldVMonth, _theVMonth, endVMonth;
	public String theGroupStr = "", oldGroupStr = null, _theGroupStr;
	String codeStr = "", oldCodeStr = null;
	public String[] theGroupStrs, codeTitle, codeFilter;
	public BigDecimal[][] mTotalD, mTotalC;
	public BigDecimal[] balance;
	public boolean bChecked;
	public boolean bPrintExtraTotal = false;
	private boolean bQuit = false;
	int property;
	String codeHeads;

	int iTag = -1;
	int dTag = 103;
	int cTag = 106;
	ResultSet iResultSet, dResultSet, cResultSet;
	private CodeNameSortedArray gcodeAttrCodeNameMap;

	boolean isChecked(String fldName) {
		try {
			Object ob = executeGetMethod(iTag, fldName);
			if (ob == null) {
				return true;
			}
			BigDecimal bd = Type.toBigDecimal((Number) ob);
			bd = bd.setScale(ErpPubl.getScale(fldName.substring(0, 3)),
					BigDecimal.ROUND_HALF_UP);
			if (bd.signum() == 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception x) {
			x.printStackTrace(Message.out);
		}
		return false;
	}

	boolean isChecked() {
		if ((property & 8) != 0) {
			return isChecked((property & 16) == 0 ? "rmbbalance" : "fcybalance");
		} else {
			switch (ErpConfig.getStockCheckMode()) {
			case 0:
				return isChecked("qtybalance");
			case 1:
				return isChecked("rmbbalance");
			default:
				return isChecked("rmbbalance") && isChecked("qtybalance");
			}
		}
	}

	protected boolean doLoadRow(int loadRowType) {
		try {
			if (loadDetailRow()) {
				return true;
			}
			if (bQuit) {
				return false;
			}
			clearResultSetBufferedValue(iTag);
			if (!iResultSet.next()) {
				if (dResultSet == null || cResultSet == null) {
					return false;
				}
				bQuit = true;
				endVMonth = 13;
				bPrintExtraTotal = true;
				return loadDetailRow();
			}
			bChecked = isChecked();
			theGroupStr = "";
			codeStr = "";
			String dStr = "select * from ivoucher where"
					+ " (year="
					+ year
					+ ") and (month<="
					+ month + ") and (vdc=1)";
			String cStr = "select * from ivoucher where"
					+ " (year="
					+ year
					+ ") and (month<="
					+ month + ") and (vdc=-1)";
			char tmp;
			String fldName;
			Object ob;
			for (int ii = 0; ii < codeHeads.length(); ii++) {
				tmp = codeHeads.charAt(ii);
				fldName = tmp + "code";
				ob = executeGetMethod(iTag, fldName);
				if (ob == null) {
					continue;
				}
				codeStr += "," + (String) ob;
				// quotes inside a code are doubled so the literal stays intact
				String quoted = String.valueOf(ob).replace("'", "''");
				dStr += " and (" + fldName + "='" + quoted + "')";
				cStr += " and (" + fldName + "='" + quoted + "')";
			}
			for (int ii = 0; ii < codeSort.length(); ii++) {
				tmp = codeSort.charAt(ii);
				fldName = tmp + "code";
				ob = executeGetMethod(iTag, fldName);
				if (ob == null) {
					continue;
				}
				theGroupStr += "," + ob;
			}
			if (MainApp.isDebug) {
				Message.out.println(dStr);
				Message.out.println(cStr);
			}
			_theGroupStr = theGroupStr;
			theVMonth = ((Number) executeGetMethod(iTag, "month")).intValue();
			_theVMonth = theVMonth;
			if ((theVMonth != oldVMonth) && (oldVMonth != -1)
					&& (theVMonth - oldVMonth > 1)) {
				endVMonth = theVMonth - 1;
				bPrintExtraTotal = true;
			}
			if ((oldGroupStr == null) || !theGroupStr.equals(oldGroupStr)) {
				theGroupStrs = Utilities
						.splitString(theGroupStr.substring(1), ',');
				if (oldGroupStr != null) {
					endVMonth = 13;
					theGroupStr = oldGroupStr;
					bPrintExtraTotal = true;
				}
			}
			if ((oldCodeStr == null) || !codeStr.equals(oldCodeStr)) {
				oldCodeStr = codeStr;
				for (int ii = 0; ii < ErpPubl.nameBalanceField.length; ii++) {
					balance[ii] = zeroBigDecimal;
				}
			}
			if (dResultSet != null) {
				closeRwObject(dTag, dTag + 2);
				closeRwObject(cTag, cTag + 2);
			}
			setRwObjectFromSql(dTag, null, dStr, "ivoucher");
			setRwObjectFromSql(cTag, null, cStr, "ivoucher");
			dResultSet = (ResultSet) getRwObject(dTag);
			cResultSet = (ResultSet) getRwObject(cTag);
			return loadDetailRow();
		} catch (Exception x) {
			x.printStackTrace(Message.out);
		}
		return false;
	}

	protected boolean loadDetailRow() {
		if (dResultSet == null || cResultSet == null) {
			return false;
		}
		if (bPrintExtraTotal) {
			for (int ii = oldVMonth + 1; ii <= endVMonth; ii++) {
				for (int jj = 0; jj < mTotalD.length; jj++) {
					if (mTotalD[jj][ii] != null || mTotalC[jj][ii] != null) {
						theVMonth = ii;
						return true;
					}
				}
			}
			bPrintExtraTotal = false;
			theVMonth = _theVMonth;
			theGroupStr = _theGroupStr;
		}
		if (bQuit) {
			return false;
		}
		try {
			clearResultSetBufferedValue(dTag);
			clearResultSetBufferedValue(cTag);
			bDetailD = dResultSet.next();
			bDetailC = cResultSet.next();
			if (!bDetailD && !bDetailC) {
				return false;
			}
			return true;
		} catch (Exception x) {
			x.printStackTrace(Message.out);
		}
		return false;
	}

	void initGroup() {
		oldVMonth = -1;
		for (int ii = 0; ii < ErpPubl.nameBalanceField.length; ii++) {
			for (int jj = 0; jj < 14; jj++) {
				mTotalD[ii][jj] = null;
				mTotalC[ii][jj] = null;
			}
		}
	}

	protected void onBeginGroup(boolean bEndAfterThis) {
		super.onBeginGroup(bEndAfterThis);
		try {
			if ((oldGroupStr == null) || !theGroupStr.equals(oldGroupStr)) {
				oldGroupStr = theGroupStr;
				theDC = ((Number) executeGetMethod(iTag, "dc")).intValue();
				initGroup();
			}

			if (oldVMonth != theVMonth) {
				oldVMonth = theVMonth;
			}
		} catch (Exception x) {
			x.printStackTrace(Message.out);
		}
	}

	protected void onPrintDetailRow() {
		super.onPrintDetailRow();
		hideRow = bPrintExtraTotal;
		try {
			for (int ii = 0; ii < ErpPubl.nameBalanceField.length; ii++) {
				if (bDetailD) {
					int vmon = ((Number) executeGetMethod(dTag, "month"))
							.intValue();
					Object ob = executeGetMethod(dTag,
							ErpPubl.nameBalanceField[ii]);
					if (ob != null) {
						BigDecimal bd = Type.toBigDecimal((Number) ob);
						if (mTotalD[ii][vmon] == null) {
							mTotalD[ii][vmon] = bd;
						} else {
							mTotalD[ii][vmon] = mTotalD[ii][vmon].add(bd);
						}
						balance[ii] = balance[ii]
								.add((theDC <= 0) ? bd.negate() : bd);
					}
				}
				if (bDetailC) {
					int vmon = ((Number) executeGetMethod(cTag, "month"))
							.intValue();
					Object ob = executeGetMethod(cTag,
							ErpPubl.nameBalanceField[ii]);
					if (ob != null) {
						BigDecimal bd = Type.toBigDecimal((Number) ob);
						if (mTotalC[ii][vmon] == null) {
							mTotalC[ii][vmon] = bd;
						} else {
							mTotalC[ii][vmon] = mTotalC[ii][vmon].add(bd);
						}
						balance[ii] = balance[ii]
								.add((theDC >= 0) ? bd.negate() : bd);
					}
				}
			}
		} catch (Exception x) {
			x.printStackTrace(Message.out);
		}
	}

	public Erp2ColLdgPrint(String codeHeads, String codeSort,
			String[] codeFilter, int property, boolean bPreview) {
		super(null);
		this.property = property;
		this.codeHeads = codeHeads;
		this.bPreview = bPreview;
		year = ErpPubl.ymd[0];
		month = ErpPubl.ymd[4];
		mTotalD = new BigDecimal[ErpPubl.nameBalanceField.length][14];
		mTotalC = new BigDecimal[ErpPubl.nameBalanceField.length][14];
		balance = new BigDecimal[ErpPubl.nameBalanceField.length];
		this.codeSort = codeSort;
		this.codeFilter = codeFilter;
		printFmt = ErpPubl.printFmt;
	}

	public String getName(int codeIndex, String code) {
		if ((codeIndex < 0) || (codeIndex > codeTag.length)) {
			return ("");
		}
		if (codeTag[codeIndex] < 0) {
			return ("");
		}
		CodeNameMap codeNames = (CodeNameMap) getRwObject(codeTag[codeIndex]);
		if (codeNames == null) {
			return ("");
		}
		String ret = codeNames.getNameByCode(code);
		return (ret != null) ? ret : "";
	}

	public String getFullName(int codeIndex, String code) {
		if ((codeIndex < 0) || (codeIndex > codeTag.length)) {
			return ("");
		}
		if (codeTag[codeIndex] < 0) {
			return ("");
		}
		CodeNameMap codeNames = (CodeNameMap) getRwObject(codeTag[codeIndex]);
		if (codeNames == null) {
			return ("");
		}
		String sql = "select sum(codelen)"
				+ " from codelevl,tbldef where codelevl.tblid=tbldef.tblid"
				+ " and tbldef." + "tblname='" + codeSort.charAt(codeIndex)
				+ "code'" + " and levlid>0";
		Object ob = null;
		try {
			ob = JDBC.sqlSelect1(sql);
		} catch (Exception exi) {
			exi.printStackTrace(Message.out);
		}
		int tot = 0;
		tot = (ob != null) ? ((Number) ob).intValue() : 0;
		String ret = (tot <= 0) ? codeNames.getNameByCode(code)
				: Utilities.findFullname(codeNames, code);
		if (codeSort.charAt(codeIndex) == 'g'
				&& (ErpConfig.getOtherOption0() & 8) != 0) {
			ret = ErpLdgPrint.getGCodeFullNameWithAttr(ret, codeSort,
					theGroupStrs, gcodeAttrCodeNameMap);
		}
		return (ret != null) ? ret : "";
	}

	public String getLdgName() {
		String ret = "";
		for (int nn = 0; nn < theGroupStrs.length; nn++) {
			if ((theGroupStrs[nn] == null
					|| theGroupStrs[nn].trim().length() <= 0 || codeTitle[nn] == null)
					&& (ret.length() > 0)) {
				ret += "      ";
			}
			String name = getFullName(nn, theGroupStrs[nn]);
			if (name == null || name.length() <= 0) {
				name = theGroupStrs[nn];
			}
			ret += codeTitle[nn] + ":" + name;
		}
		return ret;
	}

	public BigDecimal getTotal(int which, int dc) {
		if (groupTag <= 0) {
			return null;
		}
		BigDecimal total = zeroBigDecimal;
		for (int ii = 0; ii <= oldVMonth; ii++) {
			if (dc > 0) {
				if (mTotalD[which][ii] != null) {
					total = total.add(mTotalD[which][ii]);
				}
			} else {
				if (mTotalC[which][ii] != null) {
					total = total.add(mTotalC[which][ii]);
				}
			}
		}
		return total;
	}

	public BigDecimal getBalance(int which) {
		if (groupTag == 0) {
			return balance[which];
		} else if (groupTag < 0) {
			return null;
		}
		BigDecimal total1 = zeroBigDecimal;
		BigDecimal total2 = zeroBigDecimal;
		for (int ii = 0; ii <= oldVMonth; ii++) {
			if (mTotalD[which][ii] != null) {
				total1 = total1.add(mTotalD[which][ii]);
			}
			if (mTotalC[which][ii] != null) {
				total2 = total2.add(mTotalC[which][ii]);
			}
		}
		return (theDC <= 0) ? total2.add(total1.negate()) : total1
				.add(total2.negate());
	}

	void defineVTypeMacro(int tag, int resTag) {
		if (tag == dTag) {
			addRwName(tag, "d__vtypeno", "vtypeno");
			addRwName(tag, "d__vtype", "vtype");
			addRwName(tag, "d__vno", "vno");
			addRwName(tag, "d__month", "month");
			defineMacro("d__tmpvtype",
					"talbevex.finance.erpa.ErpPubl.getVtypeNo(d__vtypeno,0)");
			defineMacro("d__tmpvno",
					"talbevex.finance.erpa.ErpPubl.getVtypeNo(d__vtypeno,1)");
			defineMacro("D凭证类别",
					"(this.bDetailD==true?(d__month==0?(d__tmpvtype<0"
							+ "?null:d__tmpvtype):d__vtype):null)");
			defineMacro("D凭证号", "(this.bDetailD==true"
					+ "?(d__month==0?(d__tmpvno<0?null:d__tmpvno):d__vno):null)");
			defineMacro("D凭证类别及凭证号",
					"(this.bDetailD==true?(d__month==0?d__vtypeno:(\"\"+d__vtype+"
							+ "\"-\"+d__vno)):null)");
			defineMacro("D凭证类别名",
					"(this.bDetailD==true?this.executeGetMethod(" + resTag
							+ ",D凭证类别):null)");
		} else {
			addRwName(tag, "c__vtypeno", "vtypeno");
			addRwName(tag, "c__vtype", "vtype");
			addRwName(tag, "c__vno", "vno");
			addRwName(tag, "c__month", "month");
			defineMacro("c__tmpvtype",
					"talbevex.finance.erpa.ErpPubl.getVtypeNo(c__vtypeno,0)");
			defineMacro("c__tmpvno",
					"talbevex.finance.erpa.ErpPubl.getVtypeNo(c__vtypeno,1)");
			defineMacro("C凭证类别",
					"(this.bDetailC==true?(c__month==0?(c__tmpvtype<0"
							+ "?null:c__tmpvtype):c__vtype):null)");
			defineMacro("C凭证号", "(this.bDetailC==true"
					+ "?(c__month==0?(c__tmpvno<0?null:c__tmpvno):c__vno):null)");
			defineMacro("C凭证类别及凭证号",
					"(this.bDetailC==true?(c__month==0?c__vtypeno:(\"\"+c__vtype+"
							+ "\"-\"+c__vno)):null)");
			defineMacro("C凭证类别名",
					"(this.bDetailC==true?this.executeGetMethod(" + resTag
							+ ",C凭证类别):null)");
		}
	}

	int definePrintCodeMacro(char codeType, int typetag) {
		int captionIndex;
		captionIndex = codeType - 'a';
		String macroName;
		if (ErpPubl.printCodeCaption[captionIndex] == null) {
			return -100;
		}
		String title = ErpConfig.getCodeTitle(codeType);
		macroName = ("D" + ErpPubl.printCodeCaption[captionIndex][0]);
		defineMacro(macroName, "(this.bDetailD==true?get$(" + dTag + ",\""
				+ codeType + "code\"):null)");
		macroName = ("C" + ErpPubl.printCodeCaption[captionIndex][0]);
		defineMacro(macroName, "(this.bDetailC==true?get$(" + cTag + ",\""
				+ codeType + "code\"):null)");
		if (title != null) {
			macroName = ("D" + title);
			defineMacro(macroName, "D"
					+ ErpPubl.printCodeCaption[captionIndex][0]);
			macroName = ("D" + title + "码");
			defineMacro(macroName, "D"
					+ ErpPubl.printCodeCaption[captionIndex][0]);
			macroName = ("C" + title);
			defineMacro(macroName, "C"
					+ ErpPubl.printCodeCaption[captionIndex][0]);
			macroName = ("C" + title + "码");
			defineMacro(macroName, "C"
					+ ErpPubl.printCodeCaption[captionIndex][0]);
		}
		addRwName(iTag, ErpPubl.printCodeCaption[captionIndex][0], codeType
				+ "code");
		if ((typetag & 1) == 0) {
			return -1;
		}
		if (ErpPubl.printCodeCaption[captionIndex][1] == null
				&& ErpPubl.printCodeCaption[captionIndex][2] == null) {
			return -1;
		}
		DataSet codeDs = ErpPubl.getSharedTblDataSet(codeType);
		if (codeDs == null) {
			return -1;
		}
		Object cnmp;
		if ((ErpConfig.getOtherOption0() & 8) != 0
				&& codeType == 'g') {
			cnmp = new SelectGCodeDlg(codeDs);
		} else {
			cnmp = new DataSetCodeNameMap(codeDs, codeType + "code", codeType
					+ "name");
		}
		int resIndex = setRwObject(cnmp);
		if (ErpPubl.printCodeCaption[captionIndex][1] != null) {
			{
				String strd1 = "d__" + codeType + "code1";
				addRwName(resIndex, strd1, dTag + "." + codeType + "code");
				macroName = ("D" + ErpPubl.printCodeCaption[captionIndex][1]);
				defineMacro(macroName, "(this.bDetailD==true?" + strd1
						+ ":null)");
			}

			{
				String strc1 = "c__" + codeType + "code1";
				addRwName(resIndex, strc1, cTag + "." + codeType + "code");
				macroName = ("C" + ErpPubl.printCodeCaption[captionIndex][1]);
				defineMacro(macroName, "(this.bDetailC==true?" + strc1
						+ ":null)");
			}

			{
				String stri1 = ErpPubl.printCodeCaption[captionIndex][1];
				addRwName(resIndex, stri1, iTag + "." + codeType + "code");
			}
			if (title != null) {
				String s1 = ErpPubl.printCodeCaption[captionIndex][1];
				macroName = ("D" + title + "名");
				defineMacro(macroName, "D" + s1);
				macroName = ("C" + title + "名");
				defineMacro(macroName, "C" + s1);
				macroName = (title + "名");
				defineMacro(macroName, s1);
			}
		}
		if (ErpPubl.printCodeCaption[captionIndex][2] != null) {
			{
				String strd2 = "d__" + codeType + "code2";
				addRwName(resIndex, strd2, dTag + ".*" + codeType + "code");
				macroName = ("D" + ErpPubl.printCodeCaption[captionIndex][2]);
				defineMacro(macroName, "(this.bDetailD==true?" + strd2
						+ ":null)");
			}
			{
				String strc2 = "c__" + codeType + "code2";
				addRwName(resIndex, strc2, cTag + ".*" + codeType + "code");
				macroName = ("C" + ErpPubl.printCodeCaption[captionIndex][2]);
				defineMacro(macroName, "(this.bDetailC==true?" + strc2
						+ ":null)");
			}
			{
				String stri2 = ErpPubl.printCodeCaption[captionIndex][2];
				addRwName(resIndex, stri2, iTag + ".*" + codeType + "code");
			}
			if (title != null) {
				String s2 = ErpPubl.printCodeCaption[captionIndex][2];
				macroName = ("D" + title + "全名");
				defineMacro(macroName, "D" + s2);
				macroName = ("C" + title + "全名");
				defineMacro(macroName, "C" + s2);
				macroName = (title + "全名");
				defineMacro(macroName, s2);
			}
			if ((ErpConfig.getOtherOption0() & 8) != 0
					&& codeType == 'g') {
				String selectGCode = "selectGCode";
				addDefaultGlobalVar(selectGCode, cnmp);
				macroName = ("D" + ErpPubl.printCodeCaption[captionIndex][2]);
				defineMacro(macroName, "(this.bDetailD==true?" + selectGCode
						+ ".getFullNameByCode(this," + dTag + "):null)");
				macroName = ("C" + ErpPubl.printCodeCaption[captionIndex][2]);
				defineMacro(macroName, "(this.bDetailC==true?" + selectGCode
						+ ".getFullNameByCode(this," + cTag + "):null)");
				macroName = (ErpPubl.printCodeCaption[captionIndex][2]);
				defineMacro(macroName, selectGCode
						+ ".getFullNameByCode(this," + iTag + ")");
				if (title != null) {
					String s2 = ErpPubl.printCodeCaption[captionIndex][2];
					macroName = ("D" + title + "全名");
					defineMacro(macroName, "D" + s2);
					macroName = ("C" + title + "全名");
					defineMacro(macroName, "C" + s2);
					macroName = (title + "全名");
					defineMacro(macroName, s2);
				}
			}
		}
		return resIndex;
	}

	int[] defineVoucherMacro(TableDataSet funcDs) throws DataSetException,
			SQLException {
		int[] typetag = new int[codeSort.length()];
		for (funcDs.first(); funcDs.inBounds(); funcDs.next()) {
			String fldName = (String) funcDs.getString("fldname");
			short expltype = funcDs.getShort("id");
			if (expltype == 0 && fldName.endsWith("code")
					&& fldName.length() == 5 && !fldName.equals("qcode")) {
				funcDs.getVariant("flags", variant);
				int flags = variant.getAsInt();
				char codeType = fldName.charAt(0);
				int valuetag = definePrintCodeMacro(codeType, flags);
				if (codeSort != null) {
					int k = codeSort.indexOf(codeType);
					if (k >= 0) {
						typetag[k] = valuetag;
					}
				}
			} else if (expltype > 0) {
				String dispname = (String) funcDs.getString("dispname");
				defineMacro("D" + dispname, "(this.bDetailD?get$(" + dTag
						+ ",\"" + fldName + "\"):null)");
				defineMacro("C" + dispname, "(this.bDetailC?get$(" + cTag
						+ ",\"" + fldName + "\"):null)");
				CodeNameSortedArray exCnsa = new CodeNameSortedArray();
				exCnsa.loadFromJdbc(
						null,
						"select explcode,expl from expl where expltype="
								+ expltype + " order by explcode");
				int resIndex = setRwObject(exCnsa);
				{
					String strd = "d__" + fldName;
					addRwName(resIndex, strd, dTag + "." + fldName);
					defineMacro("D" + dispname + "名", "(this.bDetailD?" + strd
							+ ":null)");
				}
				{
					String strc = "c__" + fldName;
					addRwName(resIndex, strc, cTag + "." + fldName);
					defineMacro("C" + dispname + "名", "(this.bDetailC?" + strc
							+ ":null)");
				}
			} else {
				String dispname = (String) funcDs.getString("dispname");
				defineMacro("D" + dispname, "(this.bDetailD?get$(" + dTag
						+ ",\"" + fldName + "\"):null)");
				defineMacro("C" + dispname, "(this.bDetailC?get$(" + cTag
						+ ",\"" + fldName + "\"):null)");
			}
		}
		return typetag;
	}

	void defineLdgMacro() throws DataSetException, SQLException {
		defineMacro("帐本分组串", "this.theGroupStr");
		defineMacro("帐本名", "this.getLdgName()");
		defineMacro("本年", year);
		defineMacro("本月\u0001", 1);
		defineMacro("本月\u0002", month);
		defineMacro("达帐", "this.bChecked");
		defineMacro("月", "(this.groupTag>0?this.oldVMonth:this.theVMonth)");
		defineMacro("T月", "月");
		defineMacro("B月", "月");
		defineMacro("D月", "(this.bDetailD?get$(" + dTag
				+ ",\"month\"):null)");
		defineMacro("C月", "(this.bDetailC?get$(" + cTag
				+ ",\"month\"):null)");
		defineMacro("D凭证日期",
				"(this.bDetailD?get$(" + dTag + ",\"vdate\"):null)");
		defineMacro("C凭证日期",
				"(this.bDetailC?get$(" + cTag + ",\"vdate\"):null)");
		defineMacro("D摘要",
				"(this.bDetailD?get$(" + dTag + ",\"expl\"):null)");
		defineMacro("C摘要",
				"(this.bDetailC?get$(" + cTag + ",\"expl\"):null)");
		ErpPubl.definePublicMacro(this);
		if ((ErpConfig.getOtherOption0() & 8) != 0) {
			gcodeAttrCodeNameMap = new CodeNameSortedArray();
			gcodeAttrCodeNameMap.loadFromJdbc(null,
					"select tcode,tname from s_attr order by tcode");
		}
		CodeNameSortedArray vtypeAndNames = new CodeNameSortedArray();
		vtypeAndNames.loadFromJdbc(null,
				"select vtype,vname from vtype order by vtype");
		int typetag = setRwObject(vtypeAndNames);
		defineVTypeMacro(dTag, typetag);
		defineVTypeMacro(cTag, typetag);
		int acodetag = definePrintCodeMacro('a', 1);
		TableDataSet funcDs = null;
		try {
			funcDs = new TableDataSet();
			ErpSetUnCheckLdg.getVoucherField(funcDs);
			codeTag = defineVoucherMacro(funcDs);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		} finally {
			try {
				funcDs.close();
			} catch (Exception exit) {
			}
		}
		int k = codeSort.indexOf('a');
		if (k >= 0) {
			codeTag[k] = acodetag;
		}
		char codeType;
		String macroName;
		for (int nn = 0; nn < codeSort.length(); nn++) {
			if ((codeType = codeSort.charAt(nn)) >= 'a'
					&& codeType <= 'z') {
				String title = ErpConfig.getCodeTitle(codeType);
				macroName = ("H" + ErpPubl.printCodeCaption[codeType - 'a'][0]);
				defineMacro(macroName, "this.theGroupStrs[" + nn + "]");
				if (title != null) {
					macroName = ("H" + title);
					defineMacro(macroName, "H"
							+ ErpPubl.printCodeCaption[codeType - 'a'][0]);
					macroName = ("H" + title + "码");
					defineMacro(macroName, "H"
							+ ErpPubl.printCodeCaption[codeType - 'a'][0]);
				}
				macroName = ("H码" + (nn + 1));
				defineMacro(macroName, "this.theGroupStrs[" + nn + "]");
				macroName = ("H提示名" + (nn + 1));
				defineMacro(macroName, "this.codeTitle[" + nn + "]");
				macroName = ("H名" + (nn + 1));
				defineMacro(macroName, "this.getName(" + nn
						+ ",this.theGroupStrs[" + nn + "])");
				macroName = ("H全名" + (nn + 1));
				defineMacro(macroName, "this.getFullName(" + nn
						+ ",this.theGroupStrs[" + nn + "])");
				if (ErpPubl.printCodeCaption[codeType - 'a'][1] != null) {
					macroName = ("H" + ErpPubl.printCodeCaption[codeType - 'a'][1]);
					defineMacro(macroName, "this.getName(" + nn
							+ ",this.theGroupStrs[" + nn + "])");
					if (title != null) {
						macroName = ("H" + title + "名");
						defineMacro(macroName, "H"
								+ ErpPubl.printCodeCaption[codeType - 'a'][1]);
					}
				}
				if (ErpPubl.printCodeCaption[codeType - 'a'][2] != null) {
					macroName = ("H" + ErpPubl.printCodeCaption[codeType - 'a'][2]);
					defineMacro(macroName, "this.getFullName(" + nn
							+ ",this.theGroupStrs[" + nn + "])");
					if (title != null) {
						macroName = ("H" + title + "全名");
						defineMacro(macroName, "H"
								+ ErpPubl.printCodeCaption[codeType - 'a'][2]);
					}
				}
			}
		}
		defineMacro("余额方向", "this.theDC==1?\"借\":\"贷\"");
		int nn;
		for (nn = 0; nn < ErpPubl.nameBalanceField.length; nn++) {
			String stmp;
			stmp = (nn != 0) ? ((nn != 4) ? ErpPubl.captionBalanceField[nn]
					: "附加数量")
					+ "余额"
					: ErpPubl.captionRmbBlc[0];
			defineMacro(stmp, "this.getBalance(" + nn + ")");
			stmp = (nn != 0) ? ("借方" + ((nn != 4) ? ErpPubl.captionBalanceField[nn]
					: "附加数量"))
					: ErpPubl.captionRmbBlc[1];
			defineMacro(stmp, "(this.bDetailD?get$(" + dTag + ",\""
					+ ErpPubl.nameBalanceField[nn] + "\"):null)");
			String debitCaption = stmp;

			stmp = ("借方" + ((nn != 0) ? ((nn != 4) ? ErpPubl.captionBalanceField[nn]
					: "附加数量")
					: "") + "合计");
			defineMacro(stmp, "this.mTotalD[" + nn + "][this.oldVMonth]");
			defineMacro(debitCaption + "合计", "this.mTotalD[" + nn
					+ "][this.oldVMonth]");
			stmp = ("借方" + ((nn != 0) ? ((nn != 4) ? ErpPubl.captionBalanceField[nn]
					: "附加数量")
					: "") + "累计");
			defineMacro(stmp, "this.getTotal(" + nn + ",1)");
			stmp = (nn != 0) ? ("贷方" + ((nn != 4) ? ErpPubl.captionBalanceField[nn]
					: "附加数量"))
					: ErpPubl.captionRmbBlc[2];
			defineMacro(stmp, "(this.bDetailC?get$(" + cTag + ",\""
					+ ErpPubl.nameBalanceField[nn] + "\"):null)");
			String creditCaption = stmp;

			stmp = ("贷方" + ((nn != 0) ? ((nn != 4) ? ErpPubl.captionBalanceField[nn]
					: "附加数量")
					: "") + "合计");
			defineMacro(stmp, "this.mTotalC[" + nn + "][this.oldVMonth]");
			defineMacro(creditCaption + "合计", "this.mTotalC[" + nn
					+ "][this.oldVMonth]");
			stmp = ("贷方" + ((nn != 0) ? ((nn != 4) ? ErpPubl.captionBalanceField[nn]
					: "附加数量")
					: "") + "累计");
			defineMacro(stmp, "this.getTotal(" + nn + ",-1)");
		}
	}

	void printLdg() throws DataSetException, SQLException {
		String sql = "select ";
		String filter = "(ivoucher.acode=acode.acode) and (year=" + year
				+ ") and (month<=" + month + ") and ("

				+ JDBC.sqlModFunction("property", property * 2) + ">="
				+ property + ")";

		String groupStr = "";
		String orderStr = "";
		for (int ii = 0; ii < codeSort.length(); ii++) {
			String fld;
			if (ii > 0) {
				sql += ",";
				groupStr += ",";
				orderStr += ",";
			}
			char codeType = codeSort.charAt(ii);
			if (codeType >= 'a' && codeType <= 'z') {
				fld = (codeType + "code");
			} else {
				fld = ("gattr" + codeType);
			}
			String realfld = "ivoucher." + fld;
			sql += (realfld + " as " + fld);
			groupStr += realfld;
			orderStr += realfld;
		}
		sql += (",dc,min(ivoucher.month) as month");
		orderStr += ",min(ivoucher.month)";
		groupStr += ",dc";
		for (int ii = 0; ii < codeHeads.length(); ii++) {
			char codeType = codeHeads.charAt(ii);
			String fld;
			if (codeType >= 'a' && codeType <= 'z') {
				fld = (codeType + "code");
			} else {
				fld = ("gattr" + codeType);
			}
			String filterstr = (codeType >= 'a' && codeType <= 'z') ? codeFilter[codeType
					- 'a']
					: codeFilter[26 + codeType - '1'];
			if ((filterstr != null) && (filterstr.length() > 0)
					&& !filterstr.equals("%")) {
				String strFmt = "ivoucher." + fld + " like '%0%'";
				// quotes inside a filter are doubled so the literal stays intact
				filterstr = Utilities.filterFormat(" or ", strFmt, null,
						filterstr.replace("'", "''"));
				filter += (" and (" + filterstr + ")");
			}
			if (codeSort.indexOf(codeType) < 0) {
				String realfld = "ivoucher." + fld;
				sql += (("," + realfld + " as " + fld));
				groupStr += ("," + realfld);
				orderStr += ("," + realfld);
			}
		}

		if ((property & 8) != 0) {
			sql += (",sum(rmb*vdc*dc) as rmbbalance"
					+ ",sum(fcy*vdc*dc) as fcybalance"
					+ ",sum(usd*vdc*dc) as usdbalance");
		} else {
			sql += (",sum(rmb*vdc*dc) as rmbbalance"
					+ ",sum(qty*vdc*dc) as qtybalance");
		}
		sql += (" from ivoucher,acode where " + filter);
		sql += " group by " + groupStr + " order by " + orderStr;
		if (MainApp.isDebug) {
			Message.out.println(sql);
		}
		iTag = setRwObjectFromSql(sql, null);
		iResultSet = (ResultSet) getRwObject(iTag);

		try {
			defineLdgMacro();
			if (!loadFromDef(1, 1, printFmt)) {
				return;
			}
			preparePrint();
			if (bPreview) {
				preview(((property & 8) == 0) ? "库存双列帐打印" : "往来双列帐打印");
			} else {
				print();
			}
		} catch (Exception ex1) {
			ex1.printStackTrace(Message.out);
		}
	}
}
