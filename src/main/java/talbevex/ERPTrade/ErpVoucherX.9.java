package talbevex.ERPTrade;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import java.sql.SQLException;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameSortedArray;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;

import quararo.MainApp;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpDialogPanel;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVoucherItemTable;
import talbevex.finance.erpa.ErpVoucherPrint;
import talbevex.finance.erpdata.ErpdataConfig;

public class ErpVoucherX {
  private static int[] ymdForPrepareVoucher = new int[6];
  /**
   * 凭证制单
   */
  public final static void prepareVoucher() throws SQLException,
	  DataSetException {
	// ErpPubl.ymd is shared state that the dialog fills in; it is swapped for a private array here
	// and restored in finally, so the date chosen for voucher preparation is kept between calls
	// and never leaks into the other voucher functions.
	int[] oldYmd = ErpPubl.ymd;
	try {
	  ErpPubl.ymd = ymdForPrepareVoucher;
	  if (!ErpDialogPanel.askVoucher("凭证制单"))
		return;

	  /**
	   * 此部分处理 禁止 上期未结帐准制本期凭证
	   */
	  if ( (ErpConfig.getVouOption1() & (1 << 16)) != 0) {
		// Previous period of the chosen one: January rolls back to December of the prior year,
		// e.g. 2024/1 gives 2023/12, 2024/5 gives 2024/4.
		int year = ( (ErpPubl.ymd[1] != 1) ? (ErpPubl.ymd[0]) : (ErpPubl.ymd[0] - 1));
		int month = ( (ErpPubl.ymd[1] != 1) ? (ErpPubl.ymd[1] - 1) : (12));
		// A single blank means no code-level restriction; the vtype's bcodeslimit replaces it only
		// when keeping vouchers by code level is configured.
		String b_level = " ";
		if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
		  b_level = (JDBC.sqlSelectString("select bcodeslimit from vtype where vtype="
							 + ErpPubl.vouType));
		}
		if (!ErpPubl.isSettled(year, month, b_level)) {
		  Message.showInformationDialog("揭示", "上月未结帐不准制下个月凭证！");
		  return;
		}
	  }
	  String sql = null;
	  // Database type 4 concatenates with || and needs ROWID selected explicitly; every other type
	  // uses + and plain select *.
	  if (JDBC.currentDatabaseType == 4) {
		sql = "select ROWID,hvoucher.* from hvoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+" and vtype="+ErpPubl.vouType;
	  } else {
		sql = "select * from hvoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+" and vtype="+ErpPubl.vouType;
	  }
	  // Bit 10 limits the window to vouchers prepared by the current user.
	  if ( (ErpConfig.getVouOption() & (1 << 10)) != 0) {
		//只准修改自己制作的凭证
		sql += " and (vprepare='" + quoteSqlText(getCurUser()) + "')";
	  }
	  createVoucherWindow(0, sql);
	}
	finally {
	  ErpPubl.ymd = oldYmd;
	}
  }


  /**
   * 凭证审核
   */
  public final static void verifyVoucher() throws SQLException,
	  DataSetException {
	if (!ErpDialogPanel.askVoucherCheck("凭证审核", false))
	  return;
	String sql = "select * from hvoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+" and vtype="+ErpPubl.vouType+" and vno>="+ErpPubl.vouNo1+" and vno<="+ErpPubl.vouNo2;

	// If the checker list cannot be read, the error is swallowed and the unrestricted query is
	// used.
	try {
	  Object oobv1 = JDBC.sqlSelect1(
		  "select vchkuser from users where usercode='" +
		  quoteSqlText(ErpdataConfig.getCurrentConfig().curUserCode) + "'");
	  if (oobv1 != null) {
		String s = ( (String) oobv1).trim();
		if (s.length() > 0) {
		  String plus = JDBC.currentDatabaseType != 4 ?
			  "+" : "||";
		  // Matches vprepare as a whole entry of the comma list from users.vchkuser, e.g. list
		  // "a,b" becomes ",a,b," and vprepare "b" matches "%,b,%" while "ab" does not.
		  sql += " and (',"+quoteSqlText(s)+",' like ('%,'"+plus+"vprepare"+plus+"',%'))";
		}
	  }
	}
	catch (Exception ex) {}

	if (MainApp.isDebug) Message.out.println("sql=" + sql);
	createVoucherWindow(1, sql);
  }

  /**
   * 凭证查询
   */
  public final static void queryVoucher() throws SQLException,
	  DataSetException {
	if (!ErpDialogPanel.askVoucher("凭证查询"))
	  return;
	String sql = "select * from hvoucher where year="+ErpPubl.ymd[0]+" and month="+ErpPubl.ymd[1]+" and vtype="+ErpPubl.vouType;
	createVoucherWindow(2, sql);
  }

  /**
   * 按设定的查询条件查询凭证
   */
  public final static void synQueryVoucher() throws SQLException,
	  DataSetException {
	if (!ErpDialogPanel.askSynVoucher("凭证查询"))
	  return;

	String s = "select distinct hvoucher.* from hvoucher,ivoucher where (hvoucher.year=ivoucher.year) and (hvoucher.month=ivoucher.month) and (hvoucher.vtype=ivoucher.vtype) and (hvoucher.vno=ivoucher.vno) and " +
		ErpVoucherItemTable.getVoucherSqlWhere();
	createVoucherWindow(3, s);
  }

  public static final int[] defineVoucherMacro(Print print, int rw,
										TableDataSet nameData, String specCode) throws
	  DataSetException, SQLException {
	if (print == null)
	  return null;
	int[] codeRws = null;
	// codeRws gets one slot per letter of specCode and holds the print row each code field
	// defined; slots whose letter has no matching field stay 0.
	if (specCode != null && specCode.length() > 0) {
	  codeRws = new int[specCode.length()];
	}
	Variant v = new Variant();

	for (nameData.first(); nameData.inBounds(); nameData.next()) {
	  String nn = nameData.getString("fldname");
	  short tp = nameData.getShort("id");
	  // Only five-character "?code" fields such as acode qualify as code macros, and qcode is
	  // excluded.
	  if (tp == 0 && nn.endsWith("code") && nn.length() == 5 &&
		  !nn.equals("qcode")) {
		nameData.getVariant("flags", v);
		int flags = v.getAsInt();
		char c = nn.charAt(0);
		int n = ErpPubl.definePrintCodeMacro(print, c, flags, rw);
		if (specCode != null) {
		  int n1 = specCode.indexOf(c);
		  if (n1 >= 0)
			codeRws[n1] = n;
		}
	  }
	  else if (tp > 0) {
		String dispName = nameData.getString("dispname");
		print.addRwName(rw, dispName, nn);
		CodeNameSortedArray csa = new CodeNameSortedArray();
		csa.loadFromJdbc(null,
						 "select explcode,expl from expl where expltype=" + tp +
						 " order by explcode");
		int rw0 = print.setRwObject(csa, true);
		print.addRwName(rw0, dispName + "名", rw + "." + nn);
	  }
	  else {
		print.addRwName(rw, nameData.getString("dispname"), nn);
	  }
	}
	return codeRws;
  }


  /**
   * 凭证打印中输入的显示类型生成相应的字段名
   */
  public static final String[] getTotalVouItem() {
	// Returns null unless option 0x200 is set and a code sort order exists; otherwise returns
	// select columns, group columns, 1-based column positions and plain field names.
	if ( (ErpPubl.dlgOption & 0x200) == 0 ||
		ErpPubl.codeSort == null || ErpPubl.codeSort.equals(""))
	  return null;
	String[] s1 = new String[2 * 2];
	int n = ErpPubl.codeSort.length();
	for (int i = 0; i < n; i++) {
	  char c = ErpPubl.codeSort.charAt(i);
	  String code = c + "code";
	  int tb = i + 1;
	  int bcodeLen = ErpPubl.getLevlLen(code, ErpPubl.codeLevl[c - 'a'], "<=");
	  // A positive length cuts the code to the configured level with a left() expression, aliased
	  // back to the field name.
	  if (bcodeLen <= 0) {
		s1[0] = (s1[0] == null) ? (code) : (s1[0] + "," + code);
		s1[1] = (s1[1] == null) ? (code) : (s1[1] + "," + code);
	  }
	  else {
		String lf = JDBC.sqlLeftFunction("ivoucher." + code, bcodeLen);
		s1[0] = (s1[0] == null) ? (lf + " as " + code) :
			(s1[0] + "," + lf + " as " + code);
		s1[1] = (s1[1] == null) ? (lf) : (s1[1] + "," + lf);
	  }
	  s1[2] = (s1[2] == null) ? (Integer.toString(tb)) :
		  (s1[2] + "," + Integer.toString(tb));
	  s1[3] = (s1[3] == null) ? (code) : (s1[3] + "," + code);
	}
	return s1;
  }

  /**
   * 将文本中的单引号加倍，用于SQL字符串常量
   */
  private static String quoteSqlText(String s) {
	if (s == null)
	  return null;
	// Doubles each single quote, e.g. O'Neil becomes O''Neil.
	StringBuffer sb = new StringBuffer(s.length() + 8);
	for (int i = 0; i < s.length(); i++) {
	  char c = s.charAt(i);
	  if (c == '\'')
		sb.append('\'');
	  sb.append(c);
	}
	return sb.toString();
  }

  /**
   * 取详细名("-"后的部分)
   */
  public static String getDetailAName(String s) {
	if (s == null)
	  return null;
	// Returns null when there is no '-', not the whole string.
	int index = s.indexOf('-');
	if (index < 0)
	  return null;
	return s.substring(index + 1);
  }


  /*------------------------凭证打印-----------------------*/
  public final static void printVoucher() throws SQLException,
	  DataSetException, PrintFormat.PrintFormatErrorException, Tac.TacErrorException {
	if (!ErpDialogPanel.askPrintVoucher("凭证打印"))
	  return;

	int year = ErpPubl.ymd[0];
	int month = ErpPubl.ymd[1];
	String sql =
		"select distinct hvoucher.* from hvoucher,ivoucher where (hvoucher.year=ivoucher.year) and (hvoucher.month=ivoucher.month) and (hvoucher.vtype=ivoucher.vtype) and (hvoucher.vno=ivoucher.vno) and " +
		ErpVoucherItemTable.getVoucherSqlWhere(0);
	sql += " order by hvoucher.vtype,hvoucher.vno";
	ErpVoucherPrint.printVoucher(year, month, sql, -1, null, getTotalVouItem(),
								 (ErpPubl.dlgOption & 0x80) != 0);
  }

}
