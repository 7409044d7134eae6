package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class FixedAssetsApp {
    public static int typeIndex=0;
    public static String idKeepBcode = "";

/**
 * 卡片变更登记
 */
	public static final void cardChange_0() throws DataSetException, SQLException{
	int year1 = 1900;              //初始年
	int month1 = 1;
	int year2 = 2999;              //终止年
	int month2 = 12;
	int flags= 0;                  //月记录标志字
	int yearU = 0;
	int monthU = 0;

	// Each of these builds a SQL expression that tests one bit of flags. The condition below keeps
	// only the months in which these three expressions are not all equal.
	String bits400H = JDBC.sqlModFunction("flags", 0x4);
	String bits200H = JDBC.sqlModFunction("flags", 0x2);
	String bits800H = JDBC.sqlModFunction("flags", 0x8);
	String idbcode = findBcodeInsert();
	String sql1 = "select * from monthlogb where ";
	sql1  = sql1 + "(" + bits200H + "<>" + bits400H + " or ";
	sql1  = sql1 + bits400H + "<>" + bits800H + ")";
	// Only month rows whose bcode starts with the prefix from findBcodeInsert are looked at.
	sql1  = sql1 + " and (bcode like '" + idbcode  +"%'" + ")";
	// The ordering by year and month is what lets the first row be the earliest period and the
	// last row the current one.
	sql1  = sql1 + " order by year,month";

	Object [][] objs = null;
	objs = JDBC.sqlSelect3(null, sql1);

	// No matching month row means setup has not been done, so the user is told to run initial
	// setup first.
	if(objs.length <= 0){
	    JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!",
	                                        "提示", JOptionPane.INFORMATION_MESSAGE);
	    return;
	}

    int ho = objs.length;
    // Columns are read by position: 0 is year, 1 is month, 3 is flags and 4 is the closing mark.
    // Changing the select * column order would break these reads.
    year1  = ((Number)objs[0][0]).intValue();
    month1 = ((Number)objs[0][1]).intValue();
	year2  = ((Number)objs[ho-1][0]).intValue();
	month2 = ((Number)objs[ho-1][1]).intValue();

    flags = ((Number)objs[ho-1][3]).intValue();
	// Bit 0x4 of the latest month's flags means the month is already posted.
	boolean yes = ((flags & 0x4)==0x4);
    // This is the period after the current one when it is posted, otherwise the current one. For
    // example, month 12 of year N posted gives year N+1, month 1, and month 5 posted gives month 6
    // of the same year. yearU and monthU are not read again in this method.
    yearU = ! yes ? year2 : month2 != 12 ? year2 : year2+1;
	monthU= !yes ? month2 : month2 != 12 ? month2+1: 1;

	// A non-null fifth column means the period's accounts are closed. That is checked before the
	// posted flag, so a closed month always shows the closed message.
	if (objs[ho-1][4] != null){
	    JOptionPane.showMessageDialog(null, "本月财务已结帐，禁止变更卡片！",
  	                                         "卡片变更[" + year2 + "年," + month2 + "月]",
                                              JOptionPane.INFORMATION_MESSAGE);
	    return ;
	}

	// Cards may only change in the latest month while it is neither closed nor posted.
	if (yes) {
	    JOptionPane.showMessageDialog(null, "本月已记帐，禁止变更卡片！",
  	                                         "卡片变更[" + year2 + "年," + month2 + "月]",
                                              JOptionPane.INFORMATION_MESSAGE);
	    return ;
	}

	int [] ayearmonth = null;

	// The editing period is always the latest month found above and is handed to the grid subclass
	// as {year, month}.
	ayearmonth = new int[2];
	ayearmonth[0] = year2;
	ayearmonth[1] = month2;

/**
 * 原值变动金额输入
 */	
    if (typeIndex == 0 || typeIndex == 2) {
		// One grid class serves both the increase and the decrease of original value. Only the
		// status filter, the default status and the column title differ.
		FADecreaseGrid faDecreaseGrid = new FixedAssetsAppClosure9(ayearmonth);
		faDecreaseGrid.setDatasetTablename("fa_card");
		if (typeIndex == 0) {
		   String strsql = "select * from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=4";
		   // When vouchers are kept by department level, every card query and pick list is limited
		   // to departments whose code starts with idKeepBcode.
		   if (getKeepVouByBCodeLevl() > 0){
	          strsql = strsql + " and bcode like '" + idKeepBcode + "%'";
		   }
		   strsql = strsql + " " + "order by fcode";
		   faDecreaseGrid.setDatasetQuery(strsql);
		} else if (typeIndex == 2) {
		   String strsql = "select * from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=5";
		   if (getKeepVouByBCodeLevl() > 0){
	          strsql = strsql + " and bcode like '" + idKeepBcode + "%'";
		   }
		   strsql = strsql + " " + " order by fcode";
		   faDecreaseGrid.setDatasetQuery(strsql);
		}

		String str[] = new String[] {"fcode", "fname", "scode", "ovalue"};

		String s[] = null;
  		// The expl column is added only when flddef defines it for table 221, so databases without
  		// that field still open the form.
  		String strSql = "select count(*) from flddef where tblid=221 and fldname='expl'";
  		int hoCount = JDBC.sqlSelectInt(null, strSql);
		if (typeIndex == 0)
		    s = new String[] {"资产编码", "资产名称", "使用状态", "原值增加量"};
		else if (typeIndex == 2)
		    s = new String[] {"资产编码", "资产名称", "使用状态", "原值减少量"};

		faDecreaseGrid.addColumns(str, s);
  		if (hoCount > 0) {
  		    faDecreaseGrid.addColumn("expl", "摘要");
  		}
		
		ErpdataDataWindow erpdata = new ErpdataDataWindow();
		
        if (typeIndex == 0) {
			// The year, month and status given here are the same as the query filter, so the grid
			// and its query agree on the period and the change type. The status is passed as a
			// string, like the period.
			faDecreaseGrid.openQueryDataSet(erpdata, null, null,
										new String[]{"year", "month", "status"},
										new Object[]{""+year2, ""+month2, "4"},
										false);

		} else if (typeIndex == 2) {
			faDecreaseGrid.openQueryDataSet(erpdata, null, null,
										new String[]{"year", "month", "status"},
										new Object[]{""+year2, ""+month2, "5"},
										false);
		}

	    if (typeIndex == 0)
		    ErpdataDataWindow.createTableInternalFrame("资产原值增加登记" + '['+ year2 + "年," + month2 +"月]",
                                                        faDecreaseGrid);
 	    else if (typeIndex == 2)
		    ErpdataDataWindow.createTableInternalFrame("资产原值减少登记" + '['+ year2 + "年," + month2 +"月]",
                                                        faDecreaseGrid);
	    TableColumn tablecolumn = faDecreaseGrid.getColumn("fcode");
		// The asset-code picker offers only cards of the current period with status 1, one entry
		// per code.
		String sql3 = "select distinct fcode,fname from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=1 ";
        if (getKeepVouByBCodeLevl() > 0){
		    sql3 = sql3 + " and bcode like '" + idKeepBcode + "%'";
		}
		sql3 = sql3 + " order by fcode";

		SelectCodeDialog selectcodedialog = new SelectCodeDialog(sql3);
		selectcodedialog.setOption(8, false);
    	// The pick dialog's parameters differ only in the fourth value between dialogs (17 here,
    	// 29 for departments, 25 for states, 18 for other changes).
    	selectcodedialog.setParam(0, 1, 0, 17, "选择");
		tablecolumn.setAidInputer(selectcodedialog);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(96);

		tablecolumn = faDecreaseGrid.getColumn("fname");
		tablecolumn.setDataType(Variant.STRING);
		tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(256);

		tablecolumn = faDecreaseGrid.getColumn("scode");
		tablecolumn.setDataType(Variant.STRING);
		CodeNameSortedArray snamesArray = new CodeNameSortedArray();
		// The scode column shows names from fa_scode instead of raw codes.
		snamesArray.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");
		tablecolumn.setCodeNameMap(snamesArray);
	    tablecolumn.setOptions(1536, true);

        tablecolumn.setDisplayWidth(128);

		faDecreaseGrid.getDataSet();
		faDecreaseGrid.refreshPaint();
	}

/**
 * 累计折旧变动金额输入
 */	
    if (typeIndex == 1 || typeIndex == 3) {
		// This uses the same layout as the original-value branch, but edits tdepr and uses
		// statuses 6 and 7.
		FADecreaseGrid faDecreaseGrid = new FixedAssetsAppClosure10(ayearmonth);
		faDecreaseGrid.setDatasetTablename("fa_card");
		if (typeIndex == 1) {
		   String strsql = "select * from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=6";
		   if (getKeepVouByBCodeLevl() > 0){
	          strsql = strsql + " and bcode like '" + idKeepBcode + "%'";
		   }
		   strsql = strsql + " " + " order by fcode";
		   faDecreaseGrid.setDatasetQuery(strsql);
		} else if (typeIndex == 3) {
		   String strsql = "select * from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=7";
		   if (getKeepVouByBCodeLevl() > 0){
	          strsql = strsql + " and bcode like '" + idKeepBcode + "%'";
		   }
		   strsql = strsql + " " + " order by fcode";
		   faDecreaseGrid.setDatasetQuery(strsql);
		}

		String str[] = new String[] {"fcode", "fname", "scode", "tdepr"};

		String s[] = null;
		if (typeIndex == 1)
		    s = new String[] {"资产编码", "资产名称", "使用状态", "累计折旧增加量"};
		else if (typeIndex == 3)
		    s = new String[] {"资产编码", "资产名称", "使用状态", "累计折旧减少量"};

		faDecreaseGrid.addColumns(str, s);
  		String strSql = "select count(*) from flddef where tblid=221 and fldname='expl'";
  		int hoCount = JDBC.sqlSelectInt(null, strSql);
  		if (hoCount > 0) {
  		    faDecreaseGrid.addColumn("expl", "摘要");
  		}
		ErpdataDataWindow erpdata = new ErpdataDataWindow();
		if (typeIndex == 1) {
			faDecreaseGrid.openQueryDataSet(erpdata, null, null,
										new String[]{"year", "month", "status"},
										new Object[]{""+year2, ""+month2, "6"},
										false);

		} else if (typeIndex == 3) {
			faDecreaseGrid.openQueryDataSet(erpdata, null, null,
										new String[]{"year", "month", "status"},
										new Object[]{""+year2, ""+month2, "7"},
										false);
		}

	    if (typeIndex == 1)
		    ErpdataDataWindow.createTableInternalFrame("累计折旧增加登记" + '['+ year2 + "年," + month2 +"月]",
                                                        faDecreaseGrid);

 	    else if (typeIndex == 3)
		    ErpdataDataWindow.createTableInternalFrame("累计折旧减少登记" + '['+ year2 + "年," + month2 +"月]",
                                                        faDecreaseGrid);
	    TableColumn tablecolumn = faDecreaseGrid.getColumn("fcode");
		String sql3 = "select distinct fcode,fname from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=1 ";
        if (getKeepVouByBCodeLevl() > 0){
		    sql3 = sql3 + " and bcode like '" + idKeepBcode + "%'";
		}
		sql3 = sql3 + " order by fcode";

		SelectCodeDialog selectcodedialog = new SelectCodeDialog(sql3);
		selectcodedialog.setOption(8, false);
    	selectcodedialog.setParam(0, 1, 0, 17, "选择");
		tablecolumn.setAidInputer(selectcodedialog);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(96);

		tablecolumn = faDecreaseGrid.getColumn("fname");
		tablecolumn.setDataType(Variant.STRING);
		tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(256);

		tablecolumn = faDecreaseGrid.getColumn("scode");
		tablecolumn.setDataType(Variant.STRING);
		CodeNameSortedArray snamesArray = new CodeNameSortedArray();
		snamesArray.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");
		tablecolumn.setCodeNameMap(snamesArray);
		tablecolumn.setOptions(1536, true);
        tablecolumn.setDisplayWidth(128);

		faDecreaseGrid.getDataSet();
		faDecreaseGrid.refreshPaint();
	}

/**
 * 资产部门转移登记
 */
     if (typeIndex == 4) {
         FACorpChange faCorpChange=new FACorpChange(){
            // Both missing-field messages are joined into one row error. Any exception while
            // reading the row is ignored, and whatever was collected so far is returned. Null
            // means the row is accepted.
            protected String getRowErrorText(){
       		  Variant variant = new Variant();
              String result=null;
              try{
			  	 dataSet.getVariant("bcode", variant);
				 if(variant.isNull() || variant.toString().trim().equals("")){
				    result = "调整后部门不能为空！";
				 }
                 dataSet.getVariant("fcode", variant);
				 if(variant.isNull() || variant.toString().trim().equals("")){
				    if(result != null)
					  result=result+"资产编码不能为空！";
					else
					  result="资产编码不能为空！";
				 }
              }catch(Exception e){}
              return result;
           }
        };

		faCorpChange.setDatasetTablename("fa_card");

		// Transfer rows are stored as fa_card rows with status 17 in the current period.
		String strsql = "select * from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=17";
        if (getKeepVouByBCodeLevl() > 0){
		   strsql = strsql + " and bcode like '" + idKeepBcode + "%'";
		}
		strsql = strsql + "  " + "order by fcode";

		faCorpChange.setDatasetQuery(strsql);

		faCorpChange.addColumns(
		   new String[]{"fcode", "fname", "scode", "wunit","bcode"},
		   new String[]{"资产编码","资产名称","使用状态", "调整前部门", "调整后部门"}
		);
  		String strSql = "select count(*) from flddef where tblid=221 and fldname='expl'";
  		int hoCount = JDBC.sqlSelectInt(null, strSql);
  		if (hoCount > 0) {
  		    faCorpChange.addColumn("expl", "摘要");
  		}
		ErpdataDataWindow erpdata = new ErpdataDataWindow();
		faCorpChange.openQueryDataSet(erpdata, null, null,
								new String[]{"year", "month", "status"},
								new Object[]{""+year2, ""+month2, "17"},
								false);
        ErpdataDataWindow.createTableInternalFrame("资产部门转移登记" + "["+
									                     year2 + "年," + month2 +"月]", faCorpChange);

        TableColumn tablecolumn = faCorpChange.getColumn("fcode");

		String sql3 = "select distinct fcode,fname from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=1 ";
        if (getKeepVouByBCodeLevl() > 0){
		    sql3 = sql3 + " and bcode like '" + idKeepBcode + "%'";
		}
		sql3 = sql3 + " order by fcode";

		SelectCodeDialog selectcodedialog = new SelectCodeDialog(sql3);
		selectcodedialog.setOption(8, false);
    	selectcodedialog.setParam(0, 1, 0, 17, "选择");
		tablecolumn.setAidInputer(selectcodedialog);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(96);

		tablecolumn = faCorpChange.getColumn("fname");
		tablecolumn.setDataType(Variant.STRING);
		tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(256);

		tablecolumn = faCorpChange.getColumn("scode");
		tablecolumn.setDataType(Variant.STRING);
		CodeNameSortedArray snamesArray = new CodeNameSortedArray();
		snamesArray.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");
		tablecolumn.setCodeNameMap(snamesArray);
		tablecolumn.setOptions(1536, true);
        tablecolumn.setDisplayWidth(128);

		// wunit holds the department before the transfer and bcode the one after it. Both show
		// department names through the same code-name map.
		tablecolumn = faCorpChange.getColumn("wunit");

		CodeNameSortedArray cnsa = new CodeNameSortedArray();
		String sqlbcodestr = null;
		int digit = 0;
        // 部门编码位数，未设置时为0
        try {
			// Option 132/3 gives the department-code length. An empty option gives 0, and a value
			// that does not parse also leaves 0. With 0, departments of any code length are
			// listed.
			digit = Integer.parseInt(MainApp.getAppOptionAsText(132, 3).trim() != null
			                         && !MainApp.getAppOptionAsText(132, 3).trim().equals("")
			                         ? MainApp.getAppOptionAsText(132, 3).trim() : "0");
		}catch(Exception e){}
		String strbcode1 = "";
		String strbcode2 = "_";
		// This builds one LIKE pattern for each length up to digit, so only codes of at most digit
		// characters match. For example, digit 3 gives (bcode like '_') or (bcode like '__') or
		// (bcode like '___').
		if(digit != 0){
		    for(int i=1;i<=digit;i++){
				if(i > 1){
				   strbcode1 += " or ";
				}
			    strbcode1 += "(bcode like '"+strbcode2+"')";
			    strbcode2 += "_";
			}
			// Blank codes and departments marked ymdeprecated are left out of the name map.
			sqlbcodestr="select bcode,bname from bcode where ("+strbcode1+") "+
			            "and bcode<>' ' and ymdeprecated is null " + "order by bcode";

		} else {
			 sqlbcodestr="select bcode,bname from bcode where "+
			             "bcode<>' ' and ymdeprecated is null order by bcode";
		}
		cnsa.loadFromJdbc(null,sqlbcodestr);
		tablecolumn.setCodeNameMap(cnsa);
		tablecolumn.setOptions(1536, true);
        tablecolumn.setDisplayWidth(160);

		// The new department column reuses the unrestricted name map, so names of departments
		// outside the kept prefix still display.
		tablecolumn = faCorpChange.getColumn("bcode");
		tablecolumn.setCodeNameMap(cnsa);
		tablecolumn.setOptions(1024, true);

        String sqlbcodestr_A = null;
		int digit_A = 0;
        try {
			// This rebuilds the same length patterns for the department picker, which, unlike the
			// name map, is also limited by the kept department prefix.
			digit_A = Integer.parseInt(MainApp.getAppOptionAsText(132, 3).trim() != null
			                           && !MainApp.getAppOptionAsText(132, 3).trim().equals("")
			                           ? MainApp.getAppOptionAsText(132, 3).trim() : "0");
		}catch(Exception e){}
		String strbcode1_A = "";
		String strbcode2_A = "_";
		if(digit_A != 0){
		    for(int i=1;i<=digit_A;i++){
				if(i> 1){
				   strbcode1_A += " or ";
				}
			    strbcode1_A += "(bcode like '"+strbcode2_A+"')";
			    strbcode2_A += "_";
			}
			sqlbcodestr_A="select bcode,bname from bcode where ("+strbcode1_A+") "+
			            "and bcode<>' ' and ymdeprecated is null";

		} else {
			 sqlbcodestr_A="select bcode,bname from bcode where "+
			             "bcode<>' ' and ymdeprecated is null";
		}
        // The prefix filter has to come before the order by that is appended next, or the SQL
        // would be invalid.
        if (getKeepVouByBCodeLevl() > 0){
		    sqlbcodestr_A = sqlbcodestr_A + " and bcode like '" + idKeepBcode + "%'";
		}
		sqlbcodestr_A = sqlbcodestr_A + " order by bcode";

		SelectCodeDialog selectbcodedialog = new SelectCodeDialog(sqlbcodestr_A);
		selectbcodedialog.setOption(8, false);
    	selectbcodedialog.setParam(0, 1, 0, 29, "选择");
		tablecolumn.setAidInputer(selectbcodedialog);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(160);

		faCorpChange.getDataSet();
		faCorpChange.refreshPaint();
	}

/**
 * 资产预计使用年限调整
 */
     if (typeIndex == 5) {
         FAUsemonthChange faUsemonthChange=new FAUsemonthChange(){
            protected String getRowErrorText(){
       		  Variant variant = new Variant();
              String result=null;
              try{
			  	 // A row is refused when the new useful life or the asset code is blank.
			  	 dataSet.getVariant("lifetime", variant);
				 if(variant.isNull() || variant.toString().trim().equals("")){
				    result = "调整后年限不能为空！";
				 }
                 dataSet.getVariant("fcode", variant);
				 if(variant.isNull() || variant.toString().trim().equals("")){
				    if(result != null)
					  result=result+"资产编码不能为空！";
					else
					  result="资产编码不能为空！";
				 }
              }catch(Exception e){}
              return result;
           }
        };

		faUsemonthChange.setDatasetTablename("fa_card");

		// Useful-life adjustments are stored as status 18 rows. iyear is the life before the
		// change and is displayed only; lifetime is the new value that is entered.
		String strsql = "select * from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=18";
        if (getKeepVouByBCodeLevl() > 0){
		   strsql = strsql + " and bcode like '" + idKeepBcode + "%'";
		}
		strsql = strsql + " " + "order by fcode";

		faUsemonthChange.setDatasetQuery(strsql);

		faUsemonthChange.addColumns(
		   new String[]{"fcode", "fname", "scode", "iyear","lifetime"},
		   new String[]{"资产编码","资产名称","使用状态", "调整前年限", "调整后年限"}
		);

  		String strSql = "select count(*) from flddef where tblid=221 and fldname='expl'";
  		int hoCount = JDBC.sqlSelectInt(null, strSql);
  		if (hoCount > 0) {
  		    faUsemonthChange.addColumn("expl", "摘要");
  		}
		ErpdataDataWindow erpdata = new ErpdataDataWindow();
		faUsemonthChange.openQueryDataSet(erpdata, null, null,
								new String[]{"year", "month", "status"},
								new Object[]{""+year2, ""+month2,"18"},
								false);
        ErpdataDataWindow.createTableInternalFrame("资产预计使用年限调整登记" + "["+ year2 + "年,"+
                                                        month2 +"月]", faUsemonthChange);

        TableColumn tablecolumn = faUsemonthChange.getColumn("fcode");

		String sql3 = "select distinct fcode,fname from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=1 ";
        if (getKeepVouByBCodeLevl() > 0){
		    sql3 = sql3 + " and bcode like '" + idKeepBcode + "%'";
		}
		sql3 = sql3 + " order by fcode";

		SelectCodeDialog selectcodedialog = new SelectCodeDialog(sql3);
		selectcodedialog.setOption(8, false);
    	selectcodedialog.setParam(0, 1, 0, 17, "选择");
		tablecolumn.setAidInputer(selectcodedialog);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(96);

		tablecolumn = faUsemonthChange.getColumn("fname");
		tablecolumn.setDataType(Variant.STRING);
		tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(256);

		tablecolumn = faUsemonthChange.getColumn("scode");
		tablecolumn.setDataType(Variant.STRING);
		CodeNameSortedArray snamesArray = new CodeNameSortedArray();
		snamesArray.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");
		tablecolumn.setCodeNameMap(snamesArray);
		tablecolumn.setOptions(1536, true);
        tablecolumn.setDisplayWidth(128);

        tablecolumn = faUsemonthChange.getColumn("iyear");
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(96);

        tablecolumn = faUsemonthChange.getColumn("lifetime");
        tablecolumn.setDisplayWidth(96);

		faUsemonthChange.getDataSet();
		faUsemonthChange.refreshPaint();
	}

/**
 * 资产状态调整
 */
     if (typeIndex == 6) {
         FAStatusChange faStatusChange=new FAStatusChange(){
            protected String getRowErrorText(){
       		  Variant variant = new Variant();
              String result=null;
              try{
			  	 // Here scode is the new state being entered, and model shows the state before the
			  	 // change.
			  	 dataSet.getVariant("scode", variant);
				 if(variant.isNull() || variant.toString().trim().equals("")){
				    result = "调整后状态不能为空！";
				 }
                 dataSet.getVariant("fcode", variant);
				 if(variant.isNull() || variant.toString().trim().equals("")){
				    if(result != null)
					  result=result+"资产编码不能为空！";
					else
					  result="资产编码不能为空！";
				 }

              }catch(Exception e){}
              return result;
           }
        };

		faStatusChange.setDatasetTablename("fa_card");

		String strsql = "select * from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=16";
        if (getKeepVouByBCodeLevl() > 0){
		   strsql = strsql + " and bcode like '" + idKeepBcode + "%'";
		}
		strsql = strsql + " " + "order by fcode";

		faStatusChange.setDatasetQuery(strsql);

		faStatusChange.addColumns(
		   new String[]{"fcode", "fname", "model", "scode"},
		   new String[]{"资产编码","资产名称","调整前状态", "调整后状态"}
		);
  		String strSql = "select count(*) from flddef where tblid=221 and fldname='expl'";
  		int hoCount = JDBC.sqlSelectInt(null, strSql);
  		if (hoCount > 0) {
  		    faStatusChange.addColumn("expl", "摘要");
  		}
		ErpdataDataWindow erpdata = new ErpdataDataWindow();
		faStatusChange.openQueryDataSet(erpdata, null, null,
								new String[]{"year", "month", "status"},
								new Object[]{""+year2, ""+month2,"16"},
								false);
        ErpdataDataWindow.createTableInternalFrame("资产状态调整登记" + "["+ year2 + "年,"+
                                                        month2 +"月]", faStatusChange);

        TableColumn tablecolumn = faStatusChange.getColumn("fcode");

		String sql3 = "select distinct fcode,fname from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=1 ";
        if (getKeepVouByBCodeLevl() > 0){
		    sql3 = sql3 + " and bcode like '" + idKeepBcode + "%'";
		}
		sql3 = sql3 + " order by fcode";

		SelectCodeDialog selectcodedialog = new SelectCodeDialog(sql3);
		selectcodedialog.setOption(8, false);
    	selectcodedialog.setParam(0, 1, 0, 17, "选择");
		tablecolumn.setAidInputer(selectcodedialog);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(96);

		tablecolumn = faStatusChange.getColumn("fname");
		tablecolumn.setDataType(Variant.STRING);
		tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(256);

		tablecolumn = faStatusChange.getColumn("scode");
		tablecolumn.setDataType(Variant.STRING);
		CodeNameSortedArray snamesArray = new CodeNameSortedArray();
		snamesArray.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");
		tablecolumn.setCodeNameMap(snamesArray);
		tablecolumn.setOptions(1024, true);

		// Unlike the other forms, the scode column here gets a picker over all fa_scode entries,
		// because the user chooses the new state.
		sql3 = "select scode,sname from fa_scode order by scode";
		selectcodedialog = new SelectCodeDialog(sql3);
		selectcodedialog.setOption(8, false);
    	selectcodedialog.setParam(0, 1, 0, 25, "选择");
		tablecolumn.setAidInputer(selectcodedialog);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(128);

        tablecolumn = faStatusChange.getColumn("model");
        // model is decoded with the same fa_scode name map, so the old state shows as a name.
        tablecolumn.setCodeNameMap(snamesArray);
        tablecolumn.setOptions(1536, true);
        tablecolumn.setDisplayWidth(160);

		faStatusChange.getDataSet();
		faStatusChange.refreshPaint();
	}

/**
 * 其他卡片修改登记
 */
     if (typeIndex == 7) {
		// For other changes, the query and columns come from CardSetup1. Only the status 19
		// default, the window and the asset-code picker are set up here.
		FAOtherChange faOtherChange= CardSetup1(ayearmonth);
		ErpdataDataWindow erpdata = new ErpdataDataWindow();
		faOtherChange.openQueryDataSet(erpdata,null, null,
                               new String[]{"year", "month", "status"},
                               new Object[]{""+year2, ""+month2, "19"}, false);
		ErpdataDataWindow.createTableInternalFrame("卡片其他修改登记" +"["+
                                                        year2 + "年," +
                                                        month2 +"月]",
                                                        faOtherChange);

        TableColumn tablecolumn = faOtherChange.getColumn("fcode");
		// This picker uses year2 and month2 directly. They hold the same values as ayearmonth.
		String sql3 = "select distinct fcode,fname from fa_card where year="+year2+" and month="+month2+" and status=1";
        if (getKeepVouByBCodeLevl() > 0){
		    sql3 = sql3 + " and bcode like '" + idKeepBcode + "%'";
		}
		sql3 = sql3 + " order by fcode";

		SelectCodeDialog selectcodedialog = new SelectCodeDialog(sql3);
		selectcodedialog.setOption(8, false);
    	selectcodedialog.setParam(0, 1, 0, 18, "选择");
		tablecolumn.setAidInputer(selectcodedialog);
        tablecolumn.setOptions(512, true);
		faOtherChange.refreshPaint();
	}
}

}
