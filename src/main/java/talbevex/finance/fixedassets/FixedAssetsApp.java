/*
 * Static entry points of the fixed-asset module: dictionary and card-definition grids, card entry,
 * monthly initialization, registration of increases, decreases and changes, posting, depreciation
 * vouchers, and queries and prints. Most operations read the monthlogb rows for a department
 * prefix, ordered by year and month, and treat the last row as the current period. They refuse
 * edits when that row's column 4 is non-null or its flags carry bit 4. Change registrations write
 * fa_card rows with their own status codes; keepAccounts folds them into the status-1 rows, and
 * monthInit copies status-1 rows forward. Shared static fields such as idKeepBcode, typeIndex and
 * sAssetsName are not assigned anywhere in this class.
 */
package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
import com.borland.dx.sql.dataset.Database;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;

import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.CreateDatabase;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import javax.swing.JOptionPane;
import melrarix.awt.DialogPanel;
import melrarix.tac.Tac;
import melrarix.yacc.Yacc;
import talbevex.finance.erpdata.Erpdata;
import com.borland.dx.dataset.DataSet;
import melrarix.util.ProgressBar;
import java.math.BigDecimal;
import oracle.sql.ROWID;
import melrarix.util.Type;
import melrarix.util.Utilities;
import talbevex.finance.erpa.ErpVoucher;
import java.awt.Color;
import melrarix.table.TableStaticCell;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Column;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameHashtable;
import java.awt.print.PrinterException;

/** 固定资产管理子系统
  */
/**
 * 定义固定资产卡片表单 
 * 定义固定资产折旧表单
 */
 
/**
 * 固定资产
 * 
 */
/**
 * 固定资产操作。
 */
public class FixedAssetsApp {
	/**
	 * Table selection read by itemDef and facardDataBase after
	 * FixedAssetsOtherDialog.askForSelectTbl returns true. itemDef rejects more than one entry,
	 * while facardDataBase only checks that it is non-null. Nothing in this class assigns it.
	 */
	public  static int selIndex[] = null;
	/**
	 * Each entry is read as a String of the form "tblid:name" and split at the first colon;
	 * facardDataBase skips null entries.
	 */
	public  static Object ob[] = null;

	/**
	 * Private, so the class is never instantiated; every member is static.
	 */
	private FixedAssetsApp() {
	}

	/**
	 * Appends the display names of the card-related field definitions to vtPFws, but only when
	 * getPFwsName equals "固定资产选项"; for any other name the vector is left as it was. The query runs
	 * before the name check and every exception is discarded, so a failed query also leaves the
	 * vector unchanged.
	 */
	static public void loadPrintFormatWords(Vector vtPFws, String getPFwsName) {
		try {
            // Ordering by tblid and then fldid keeps each table's names together and in field
            // order, e.g. every table 221 name comes before any table 222 name.
            Object[][]  getCurrentTblSqlf=JDBC.sqlSelect3((Connection) null,"select flddisplayname from flddef where tblid in(221,222,223,225,226,227,228) order by tblid,fldid");
            if (getPFwsName.equals("固定资产选项")) {
                for(int i=0;i<getCurrentTblSqlf.length;i++){
                    vtPFws.addElement(getCurrentTblSqlf[i][0]);
                }
            }
		} catch (Exception e) {
		}
	}
    /**
     * Writes one sysoptions row. The columns are put into the shared sysopRow map and handed to
     * sysoptionUpd.updateRecord. For any group other than 100, a value already stored in the
     * application options replaces the passed default: text options (optflag 0) take the stored
     * text and other options take the stored number. Rerunning setSystemOption therefore keeps
     * what was configured. Example: if option (132,3) is stored as "4", its row is written with
     * vtext "4" rather than null.
     */
    static public final void executeInsert(int grp, int ord, String optname,
            String expl, int optflag, int optval, String vtext,
            JdbcUpdateRecord sysoptionUpd, Hashtable sysopRow) throws SQLException {
        // Clearing first matters because the map is reused across calls. Without it, a row whose
        // optname, expl or vtext is null would inherit the previous row's value.
        sysopRow.clear();
        sysopRow.put("grp", new Integer(grp));
        sysopRow.put("ord", new Integer(ord));
        if (optname != null) {
            sysopRow.put("optname", optname);
        }
        if (expl != null) {
            sysopRow.put("expl", expl);
        }
        sysopRow.put("optflag", new Integer(optflag));
        // Group 100 rows are written exactly as passed; no stored value is consulted.
        if (grp!=100) {
            Object sysOption= MainApp.getAppOption(grp, ord);
            if (sysOption!=null) { //一般来说数据库中一定要有对应的数据，只是在出错的情况下才会为空
                if (optflag==0) {
                    // A stored byte[] is turned into text with the platform default charset.
                    vtext=(sysOption instanceof byte[]) ? new String((byte[])sysOption): (String)sysOption;
                } else {
                    // A stored value that is not a Number is written as 0.
                    optval=(sysOption instanceof Number) ? ((Number)sysOption).intValue(): 0;
                }
            }
        }
        sysopRow.put("optval", new Integer(optval));
        if (vtext != null) {
            sysopRow.put("vtext", vtext);
        }
        // At this point grp, ord, optflag and optval are always in the map, while optname, expl
        // and vtext are present only when non-null.
        sysoptionUpd.updateRecord(sysopRow);
    }
    /**
     * Installs the fixed-asset option group. The application options are refreshed first so that
     * executeInsert sees the stored values and keeps them. Group 132 options are read elsewhere in
     * this class: 1 and 20 as fallback accounts in cardDecreaseVoucher, 2 as the allocation
     * voucher type, 3 as the department code length, 6 as the suffix BCODEADDCODE, 7 as the
     * allocation field name, and 30 to 32 as bit sets.
     */
    static public final void setSystemOption() throws SQLException{
    	MainApp.updateAppOptions(ErpdataConfig.currentConfig.idSystem);
        JdbcUpdateRecord sysoptionUpd=new JdbcUpdateRecord("sysoptions");
        Hashtable sysopRow=new Hashtable();
        // Header row of group 100 whose text names group 132; being group 100, it is always
        // rewritten with these arguments.
        executeInsert(100, 4, "SNFA_OPTIONS", "固定资产系统选项", 1, 0,
                "132:固定资产系统", sysoptionUpd, sysopRow);
        // Text options (optflag 0). The optval numbers 16 or 4 are written as given, while vtext
        // comes from the stored option and stays null when nothing is stored.
        executeInsert(132, 1, "DEPRACODE", "累计折旧科目", 0, 16, null,
                sysoptionUpd, sysopRow);
        executeInsert(132, 2, "DEPRVOUTYPE", "分摊折旧凭证类别", 0, 4, null, sysoptionUpd, sysopRow);       
        executeInsert(132, 3, "FABCODELEN", "资产核算部门码长度", 0, 4, null, sysoptionUpd, sysopRow); 
        executeInsert(132, 5, "LOLDVALUE", "原值下限", 0, 4, null, sysoptionUpd, sysopRow);
        executeInsert(132, 6, "BCODEADDCODE", "费用折旧科目补齐人员码", 0, 16, null, sysoptionUpd, sysopRow);
        executeInsert(132, 7, "THEDEPRFLD", "分摊折旧字段", 0, 16, null, sysoptionUpd, sysopRow);
        executeInsert(132, 20, "FIXEDASSERTACODE", "固定资产科目", 0, 16, null,
                sysoptionUpd, sysopRow);
        // Option 30 holds a bit set whose choices are listed in vtext, separated by ';'.
        // getKeepVouByBCodeLevl tests bit 4 of its integer value.
        executeInsert(132, 30, "MENUOPTION", "选项",4,0,"允许增加核算方式;允许自定义折旧方法;按部门记帐",
				sysoptionUpd,sysopRow);
        // Option 31: getDivideBcode tests bit 1 and getModifyDeprAndDate tests bit 2.
        executeInsert(132, 31, "MENUOPTION", "选项2",4,0,"分部门操作;资产增加允许修改始用日期、累计折旧",
				sysoptionUpd,sysopRow);
        // Bit 1 of option 32 switches on several things: the per-table menus in itemDef and
        // facardDataBase, the lease copy in monthInit, and the confirmation checks and lease
        // roll-forward in keepAccounts.
        executeInsert(132, 32, "USEFASWOPTION", "选项3",4,0,"使用资产实物管理",
				sysoptionUpd,sysopRow);
        Message.showInformationDialog("提示", "固定资产系统选项安装完成！");
    }
    /**
     * Returns the category name for tcode with everything up to and including the last '-'
     * removed. Example: a stored name "A-B-C" gives "C". A name whose only '-' is its first
     * character is returned whole, because only a position greater than 0 triggers the cut. Quotes
     * in tcode are doubled before the value is pasted into the query.
     */
    static public final String getTname(String tcode) throws com.borland.dx.dataset.DataSetException, SQLException{
		// A null code returns "" without touching the database.
		if (tcode==null||tcode.equals(null))
			return "";
    	String tname_onlyName=new String();
    	tname_onlyName=JDBC.sqlSelectString((Connection)null,"select tname from fa_tcode where tcode="+"'"+tcode.replace("'", "''")+"'");
    	int pos1=tname_onlyName.lastIndexOf("-");
    	if (pos1>0){
    		tname_onlyName=tname_onlyName.substring(pos1+1);
    	}
    	return tname_onlyName;
    }
    
    static public final void itemDef()throws com.borland.dx.dataset.DataSetException, java.sql.SQLException{
    	 // Bit 1 of option (132,32) decides between the per-table menu and editing the card fields
    	 // directly.
    	 int ifpartManage=MainApp.getAppIntOption(132,32) & 1;
         if (ifpartManage==1){
 	     	// A false result leaves without opening anything.
 	     	if(!FixedAssetsOtherDialog.askForSelectTbl("固定资产表结构维护")) return;
         	// Only one table can be maintained at a time, so a multiple selection is refused with
         	// a message.
         	if (selIndex.length>1){
        		Message.showErrorDialog("提示！", "只能选择一个表进行维护！");
        		return;
        	}

             String getCboItem=(String)ob[0];
         	int tblid=0;
         	String sqlName=null;
            // Splits "tblid:name". Example: "222:维修" gives tblid 222 and sqlName "维修". With no
            // colon, or with the colon first, tblid stays 0 and no case below matches, so nothing
            // opens.
            int epos=getCboItem.indexOf(':');
            if (epos>0){
            	sqlName=getCboItem.substring(epos+1);
            	tblid=Integer.parseInt(getCboItem.substring(0, epos));
            }
         	// Each case opens the maintenance screen of one table id. Ids not listed, such as 228,
         	// open nothing.
         	switch(tblid){
         		case 221://固定资产主信息
     				faCardDef();
     	            break;
     	        case 222://固定资产维修信息
     				FixedAssetsOtherApp.facardMaintainModify();
     	            break;
     	        case 223://固定资产保险
					FixedAssetsOtherApp.facardInsuranceModify();
		            break;
				case 225://固定资产借出
					FixedAssetsOtherApp.facardLendModify();
		            break;
		        case 226://固定资产报废
					FixedAssetsOtherApp.facardRejectModify();
		            break;
		        case 227://固定资产交接
					FixedAssetsOtherApp.facardHandoverModify();
		            break;
		        case 229://固定资产租赁设置
					FixedAssetsOtherApp.facardLeaseModify();
		            break;
         	}
         }else{
        	 // Without part management only the card field definitions can be edited.
        	 faCardDef();
         }
    }
	
	/**
	 * Opens a grid over the flddef rows of table 221, the card field definitions read by
	 * CardSetup, CardSetup1, monthInit and keepAccounts. The type column uses the same codes that
	 * the copying code checks: 12 for text, 91 for dates, -10 for currency. New rows get tblid 221
	 * from the default value passed to openQueryDataSet.
	 */
	static public final void faCardDef()throws com.borland.dx.dataset.DataSetException, java.sql.SQLException{
		ErpdataDataWindow partWin = new ErpdataDataWindow();
		GridTable facardfldGr = new GridTable() {
			// Adds one message for each empty required column (fldid, fldname, flddisplayname,
			// fldtype), appended in that order; null means the row is valid. An exception while
			// reading stops the checks and returns whatever was collected so far.
			protected String getRowErrorText() {
				String errorString = null;
				Variant v = new Variant();
				try {
					dataSet.getVariant("fldid", v);
					if (v.isNull() || v.toString().trim().equals("")){
						errorString ="序号不能为空！";
					}
					dataSet.getVariant("fldname", v);
					if (v.isNull() || v.toString().trim().equals("")){
						if (errorString!=null)
							errorString=errorString+"项目名不能为空！";
						else
							errorString="项目名不能为空！";
					}
					dataSet.getVariant("flddisplayname", v);
					if (v.isNull() || v.toString().trim().equals("")){
						if (errorString!=null)
							errorString=errorString+"汉字含义不能为空！";
						else
							errorString="汉字含义不能为空！";
					}
					dataSet.getVariant("fldtype", v);
					if (v.isNull() || v.toString().trim().equals("")){
						if (errorString!=null)
							errorString=errorString+"类型不能为空！";
						else
							errorString="类型不能为空！";
					}
				} catch (Exception exd) {

				}
				return errorString;
			}
		};
		// Print format name used when this grid is printed.
		facardfldGr.setPrintFormatName(0, "固定资产卡片项目维护");
		facardfldGr.setDatasetTablename("flddef");
		// The grid edits flddef directly. Ordering by fldid matters because CardSetup and
		// CardSetup1 lay the fields out in this order.
		facardfldGr.setDatasetQuery("select * from flddef where tblid = 221 order by fldid");
		// Names and captions are paired by index; names with a '#' suffix are passed to the grid
		// as given.
		facardfldGr.addColumns(new String[] { "fldid", "fldname", "flddisplayname", "fldtype", "fldsize",
				"flddecimal", "fldint", "fldhint#0", "fldhint#1", "fldhint#2" }, new String[] {
				"序号", "项目名", "汉字含义", "类型", "宽", "小数", "字典类", "录入", "汇总", "变更" });
        // The column of departments allowed to edit appears only when bit 1 of option (132,31) is
        // set. CardSetup and readOnly read fldtext as a list of user codes that decides who may
        // edit the field.
        if (getDivideBcode() > 0) {
        	facardfldGr.addColumn("fldtext",
            "可操作部门");
        }
		TableColumn tc = facardfldGr.getColumn("fldid");
		tc.setDisplayWidth(64);
		tc = facardfldGr.getColumn("fldname");
		tc.setDisplayWidth(128);
		tc = facardfldGr.getColumn("flddisplayname");
		tc.setDisplayWidth(192);
		tc = facardfldGr.getColumn("fldtype");
		tc.setDisplayWidth(160);
		tc.setOptions(33554440, true);
		// Codes and labels are paired by index: 12 text, -10 currency, 5 integer, 91 date, 4 long
		// integer. When copying rows, monthInit and keepAccounts quote values of type 12 and
		// format values of type 91.
		tc.createShortStringMap(new short[] { 12, -10, 5, 91, 4 },
				new String[] { "文本", "货币","整型",   "日期",  "长整型" });
		tc = facardfldGr.getColumn("fldsize");
		tc.setDisplayWidth(64);
		tc = facardfldGr.getColumn("flddecimal");
		tc.setDisplayWidth(64);
		tc = facardfldGr.getColumn("fldint");
		tc.setDisplayWidth(128);
		// Keeps the first two columns, fldid and fldname, fixed at the left.
		facardfldGr.setLeftFixedColumns(2);
		// tblid "221" is the value new rows receive, so every added field belongs to the card
		// table.
		facardfldGr.openQueryDataSet(partWin, null, null,
				new String[] { "tblid" },
				new Object[] { "221" }, false);
		ErpdataDataWindow.createTableInternalFrame("固定资产卡片项目维护",
				facardfldGr);
		
	}
    
    /**
     * Applies flddef changes to the physical tables. With part management the user picks tables
     * and is asked about each one, and each table id is passed as both the first and second
     * argument of CreateDatabase.modifyTableColumn. Without part management only table 221 is
     * updated, through a different overload.
     */
    static public final void facardDataBase()throws SQLException{
    	int ifpartManage=MainApp.getAppIntOption(132,32) & 1;
        if (ifpartManage==1){
        	if(!FixedAssetsOtherDialog.askForSelectTbl("固定资产表结构更新")) return;
        	// A null selIndex means nothing was selected; the method then ends without prompts.
        	if (selIndex!=null){
        		int answer=0;
	            for (int i=0;i<ob.length;i++){
	                	// Null entries are skipped.
	                	if (ob[i]!=null) {
	                		int tblid=0;
	            	    	String obItem=(String)ob[i];
	           		 
	                        String sqlName=null;
	                		int epos=obItem.indexOf(':');
	                		if (epos>0){
	                			sqlName=obItem.substring(epos+1);
	                			tblid=Integer.parseInt(obItem.substring(0, epos));
	                		}
	                		if (tblid>0){
	                			// Answers index the option array: 0 "是" updates this table, 1 "否"
	                			// skips it, 2 "全部" updates it and every remaining table without
	                			// asking again, and 3 "取消" stops the loop. Example: answering 2 at
	                			// the first table updates every selected table in one pass.
	                			if (answer!=2) answer=Message.showMessageDialog("数据库结构更新", "\n更新'"+sqlName+"'?",3, new String[] {
	       					    "是", "否", "全部", "取消"});
	                			if (answer==3) break;
	                			if (answer==0 || answer==2){
				                    try{
				                		CreateDatabase.modifyTableColumn(tblid, tblid, null, 0);
				                	}catch(SQLException e){
				                		// A failure on one table is reported, and the loop
				                		// continues with the next table.
				                		Message.printException(e,MainApp.isDebug);
				                	}
	                            }
	                		}
	                	} 
	            }
        	}
        }else{
        	// The non-partitioned path updates only table 221, and its SQLException propagates to
        	// the caller.
        	CreateDatabase.modifyTableColumn(221, "", 20);
        }
    }
	/**
	 * Opens the operator list from the users table, sorted by usercode; usercode and username are
	 * required. The department-limit column appears only when bit 4 of option 30 is set.
	 * vtypelimit is always shown; cardDecreaseVoucher and goShareDepreciation read it as the
	 * voucher types the user may use.
	 */
	static public final void setupUser() throws com.borland.dx.dataset.DataSetException{
        GridTable userGr=new GridTable(){
            protected String getRowErrorText(){
                String str="";
                try{
                    // The messages for a missing code and a missing name are joined with newlines.
                    // An empty result is returned as null, the same no-error value the other grids
                    // return. Errors are printed, and only what was found up to that point is
                    // reported.
                    String aStr=dataSet.getString("usercode");
                    if (aStr.trim().equals(""))
                        str+="编号输入为空！\n";
                    aStr=dataSet.getString("username");
                    if(aStr.trim().equals(""))
                        str+="姓名输入为空！\n";
                }catch(Exception e){
                    Message.out.println(e);
                }
                return (str.equals("")?null:str);
            }
        };
        TableColumn tc;
        tc=new TableColumn();
        tc.setCellId("usercode","编号");
        userGr.addColumn(tc);
        tc=new TableColumn();
        tc.setCellId("username","姓名");
        userGr.addColumn(tc);
        tc=new TableColumn();
        tc.setCellId("password","口令");
        tc.setOptions(16384, true);
        userGr.addColumn(tc);
        if (getKeepVouByBCodeLevl() > 0) {//是否按部门记帐
            tc = new TableColumn();
            tc.setCellId("bcodelimit","可操作部门");
            userGr.addColumn(tc);
        }
        tc = new TableColumn();
        tc.setCellId("vtypelimit","可使用凭证类别");
        userGr.addColumn(tc);
        QueryDataSet ds=new QueryDataSet();
        // Creates the shared ErpPubl.database on first use from the default JDBC connection; later
        // calls reuse it.
        if (ErpPubl.database == null)
            ErpPubl.database = new Database(JDBC.getDefaultJdbcConnection());
        ds.setQuery(new QueryDescriptor(ErpPubl.database,
        "select * from users",null,true,true));
        // Sorts the dataset by usercode in ascending order.
        ds.setSort(new SortDescriptor(null,new String[] {"usercode"},null,true,true,null));
        ds.open();
        ErpPubl.createDataSetInternalFrame("操作员管理",userGr,ds,true);
	}
    /**
     * Returns the masked bit (4 or 0) rather than a boolean, so every caller tests > 0.
     */
    static public int getKeepVouByBCodeLevl(){//是否按部门记帐
        return(MainApp.getAppIntOption(132, 30) & 4 );
    }
    /**
     * Returns 1 or 0.
     */
    static public int getDivideBcode(){//是否分部门操作
        return(MainApp.getAppIntOption(132, 31) & 1 );
    }
    /**
     * Returns 2 or 0, so callers must test for non-zero rather than for 1.
     */
    static public int getModifyDeprAndDate(){//资产增加是否允许修改始用日期、累计折旧
        return(MainApp.getAppIntOption(132, 31) & 2 );
    }
    /**
     * Edits departments and their depreciation expense account fa_acode. getShareSetup and
     * goShareDepreciation refuse to allocate while a department that has depreciating cards lacks
     * fa_acode. When option (132,3) holds a length, only codes of that length or shorter are
     * listed.
     */
    static public final void setAssetsBCode() throws com.borland.dx.dataset.DataSetException, SQLException{
        GridTable tbl=new GridTable(){
            protected String getRowErrorText(){
                String errorString = null;
                Variant v = new Variant();
                try {
					dataSet.getVariant("bcode", v);
					if (v.isNull() || v.toString().trim().equals("")){
						errorString ="部门码不能为空！";
					}
					dataSet.getVariant("bname", v);
					if (v.isNull() || v.toString().trim().equals("")){
						if (errorString!=null)
							errorString=errorString+"部门名不能为空！";
						else
							errorString="部门名不能为空！";
					}
					dataSet.getVariant("fa_acode", v);
					if (v.isNull() || v.toString().trim().equals("")){
						if (errorString!=null)
							errorString=errorString+"折旧费用入帐科目不能为空！";
						else
							errorString="折旧费用入帐科目不能为空！";
					}
				} catch (Exception exd) {

				}
				return errorString;
            }
        };
        tbl.setPrintFormatName(0, "部门人员");
        tbl.setDatasetTablename("bcode");
        
        // 0 means no length limit.
        int iBCODELEN=0;
		
        try{
        	// A missing or non-numeric option throws inside the try and leaves the length at 0.
        	String BCODELEN=MainApp.getAppOptionAsText(132, 3).trim();
        	iBCODELEN=Integer.parseInt((BCODELEN!=null&&!BCODELEN.trim().equals(""))?BCODELEN.trim():"0");
        }catch(Exception e){
        }
        String strBCODELENWhere=new String();
        if (iBCODELEN!=0){
        	String strand="";
        	String str_bcodestandIst="_";
        	// Builds one LIKE per length from 1 up to iBCODELEN, adding one '_' each time.
        	// Example: iBCODELEN 3 gives "(bcode like '_') or (bcode like '__') or (bcode like
        	// '___')", so codes of 1 to 3 characters match.
        	for (int i = 1; i <= iBCODELEN; i++) {
        		if (i>1)
                	strand += " or ";
        		strand += "(bcode like "+"\'"+str_bcodestandIst+"\'"+")";
        		str_bcodestandIst+="_";
            }
        	// bcode<>' ' leaves out the row with the blank code.
        	strBCODELENWhere="select * from bcode where ("+strand+") and bcode<>' ' order by bcode";
        }else{
        	strBCODELENWhere="select * from bcode where bcode<>' ' order by bcode";
        }
		tbl.setDatasetQuery(strBCODELENWhere);
        
        tbl.addColumns(new String[]{"bcode","bname","shortcode","fa_acode"},
                             new String[]{null,null,null,"折旧费用入帐科目"});
        // Row flags are passed to the grid as given.
        tbl.setRwFlags(60,true);
        // The frame is created before the columns are configured, so the refreshPaint at the end
        // redraws the grid with the final settings.
        ErpdataDataWindow.createTableInternalFrame(tbl);
        TableColumn tc=tbl.getColumn("fa_acode");
        // Map from account code to account name, so fa_acode displays names.
        CodeNameSortedArray inputer=new CodeNameSortedArray();
        inputer.loadFromJdbc((Connection)null,"select acode,aname from acode order by acode");
        tc.setOptions(1024,true);
        tc.setCodeNameMap(inputer);
        // The picker lists non-blank accounts together with their shortcode; the numbers given to
        // setParam are passed as given.
        SelectCodeDialog aidInputer=new SelectCodeDialog("select acode,aname,shortcode from acode where acode<>' ' order by acode");
        aidInputer.setOption(8,false);
        aidInputer.setParam(0,1,2,26,"选择");
        tc.setAidInputer(aidInputer);
        tc.setOptions(512,true);
        tc.setDisplayWidth(192);
        // bcode and bname get the same option 512 as the account column.
        tc=tbl.getColumn("bcode");
        tc.setOptions(512,true);
        tc=tbl.getColumn("bname");
        tc.setOptions(512,true);
        tbl.refreshPaint();
    }

	/** 
  * 当前用户权限部门编码
  */
	public static String idKeepBcode = ""; //根据节点，获得所有的下级节点 ，可拥有的该节点凭证。

    /**
     * Edits asset categories. Each category needs an asset account fa_acode and an accumulated
     * depreciation account depr_acode. cardDecreaseVoucher uses both, and the allocation checks
     * refuse to run while the category of a depreciating card lacks depr_acode.
     */
    public static final void setAssetsTypes() throws DataSetException, SQLException {
        ErpdataDataWindow dataModule = new ErpdataDataWindow();
        GridTable gridtable = new GridTable() {

            // As in the other grids, the messages for every empty required column are
            // concatenated, and null means valid.
            protected String getRowErrorText() {
                String errorText = null;

                Variant variant = new Variant();
                try {
                    dataSet.getVariant("tcode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        errorText = "类别码不能为空！";
                    }
                    dataSet.getVariant("tname", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "类别名不能为空！";
                        } else {
                            errorText = "类别名不能为空！";
                        }
                    }
                    dataSet.getVariant("fa_acode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "固定资产入帐科目不能为空！";
                        } else {
                            errorText = "固定资产入帐科目不能为空！";
                        }
                    }
                    dataSet.getVariant("depr_acode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "累计折旧入帐科目不能为空！";
                        } else {
                            errorText = "累计折旧入帐科目不能为空！";
                        }
                    }
                } catch (Exception exception) {
                }
                return errorText;
            }
        };
        gridtable.setPrintFormatName(0, "资产类别定义");
        gridtable.setDatasetTablename("fa_tcode");
        gridtable.setDatasetQuery("select * from fa_tcode order by tcode");
        // The second array holds nine null captions, one for each of the nine columns.
        gridtable.addColumns(new String[]{"tcode", "tname", "lifetime", "crate",
                    "qunit", "dcode", "fa_acode", "depr_acode", "fjcode"
                }, new String[9]);

        // The dataset is opened without default values, and the frame is created afterwards.
        gridtable.openQueryDataSet(dataModule, false);
        dataModule.createTableInternalFrame(gridtable);

        TableColumn tablecolumn = gridtable.getColumn("tname");
        tablecolumn.setDisplayWidth(288);

        tablecolumn = gridtable.getColumn("dcode");
        // dcode shows the depreciation method name from fa_dcode and offers a picker over the same
        // table.
        CodeNameSortedArray codenamesortedarray = new CodeNameSortedArray();

        codenamesortedarray.loadFromJdbc(null,
                "select dcode,dname from fa_dcode order by dcode");
        tablecolumn.setOptions(1024, true);
        tablecolumn.setCodeNameMap(codenamesortedarray);

        SelectCodeDialog selectcodedialog1 = new SelectCodeDialog
                ("select * from fa_dcode order by dcode");
        selectcodedialog1.setOption(8, false);
        selectcodedialog1.setParam(0, 1, 2, 26, "选择");
        tablecolumn.setAidInputer(selectcodedialog1);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(160);

        // fa_acode and depr_acode each get their own name map and their own picker over the
        // account table.
        tablecolumn = gridtable.getColumn("fa_acode");
        CodeNameSortedArray acodenames = new CodeNameSortedArray();

        acodenames.loadFromJdbc(null,
                "select acode,aname from acode order by acode");
        tablecolumn.setOptions(1024, true);
        tablecolumn.setCodeNameMap(acodenames);

        SelectCodeDialog gencodedialog3 = new SelectCodeDialog("select acode,aname,shortcode from acode order by acode");
        gencodedialog3.setOption(8, false);
        gencodedialog3.setParam(0, 1, 2, 26, "选择");
        tablecolumn.setAidInputer(gencodedialog3);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(192);

        tablecolumn = gridtable.getColumn("depr_acode");
        CodeNameSortedArray accodenames = new CodeNameSortedArray();

        accodenames.loadFromJdbc(null,
                "select acode,aname from acode order by acode");
        tablecolumn.setOptions(1024, true);
        tablecolumn.setCodeNameMap(accodenames);

        SelectCodeDialog selectcodedialog2 = new SelectCodeDialog("select acode,aname,shortcode from acode order by acode");
        selectcodedialog2.setOption(8, false);
        selectcodedialog2.setParam(0, 1, 2, 26, "选择");
        tablecolumn.setAidInputer(selectcodedialog2);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(192);

        tablecolumn = gridtable.getColumn("lifetime");

        tablecolumn.setDisplayWidth(96);

        // The rate is displayed with at least 2 and at most 6 decimals.
        tablecolumn = gridtable.getColumn("crate");
        tablecolumn.setMaxDecimals(6);
        tablecolumn.setMinDecimals(2);
        tablecolumn.setDisplayWidth(128);
        gridtable.refreshPaint();

    }

    /**
     * Edits fa_ocode. The decrease grid offers codes starting with '1', and the card's code-name
     * map loads codes starting with '0', so the first character separates the two uses.
     */
    public static final void setAssetsOrigins() throws DataSetException, SQLException {
        ErpdataDataWindow dataModule = new ErpdataDataWindow();
        GridTable gridtable = new GridTable() {

            protected String getRowErrorText() {
                String errorText = null;
                Variant variant = new Variant();
                try {

                    dataSet.getVariant("ocode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        errorText = "核算方式码不能为空！";
                    }
                    dataSet.getVariant("oname", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "核算方式名不能为空！";
                        } else {
                            errorText = "核算方式名不能为空！";
                        }
                    }

                } catch (Exception exception) {
                }
                return errorText;
            }
        };
        gridtable.setPrintFormatName(0, "核算方式定义");
        gridtable.setDatasetTablename("fa_ocode");
        gridtable.setDatasetQuery("select * from fa_ocode order by ocode");
        gridtable.addColumns(new String[]{"ocode", "oname", "sysfixed#0"});

        // New rows get sysfixed "1".
        gridtable.openQueryDataSet(dataModule, null, null,
                new String[]{"sysfixed"}, new Object[]{"1"}, false);
        dataModule.createTableInternalFrame(gridtable);

        TableColumn tablecolumn = gridtable.getColumn("ocode");

        tablecolumn.setDisplayWidth(128);

        tablecolumn = gridtable.getColumn("oname");
        tablecolumn.setDisplayWidth(192);

        tablecolumn = gridtable.getColumn("sysfixed");

        gridtable.refreshPaint();

    }

    /**
     * Edits usage states in fa_scode. The tyn column matters at posting: keepAccounts sets thedepr
     * to 0 for any status-1 card whose scode has tyn 0. New rows get sysfixed "1" and tyn "0".
     */
    public static final void setAssetsStatus() throws DataSetException, SQLException {
        ErpdataDataWindow dataModule = new ErpdataDataWindow();
        GridTable gridtable = new GridTable() {

            protected String getRowErrorText() {
                String errorText = null;
                Variant variant = new Variant();
                try {

                    dataSet.getVariant("scode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        errorText = "编码不能为空！";
                    }
                    dataSet.getVariant("sname", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "说明不能为空！";
                        } else {
                            errorText = "说明不能为空！";
                        }
                    }

                } catch (Exception exception) {
                }
                return errorText;
            }
        };
        gridtable.setPrintFormatName(0, "资产使用状态定义");
        gridtable.setDatasetTablename("fa_scode");
        gridtable.setDatasetQuery("select * from fa_scode order by scode");
        gridtable.addColumns(new String[]{"scode", "sname", "tyn#0"},
                new String[]{"编码", "说明", "提"});

        TableColumn tablecolumn = gridtable.getColumn("scode");

        tablecolumn.setDisplayWidth(64);

        tablecolumn = gridtable.getColumn("sname");
        tablecolumn.setDisplayWidth(256);
        gridtable.openQueryDataSet(dataModule, null, null,
                new String[]{"sysfixed", "tyn"}, new Object[]{"1", "0"}, false);
        dataModule.createTableInternalFrame(gridtable);

    }

    /**
     * Edits depreciation methods in fa_dcode. keepAccounts skips cards whose method is named
     * "不提折旧", and worksInput lists only cards with dcode '02'.
     */
    public static final void setDepreciation() throws DataSetException, SQLException {
        ErpdataDataWindow dataModule = new ErpdataDataWindow();
        GridTable gridtable = new GridTable() {

            protected String getRowErrorText() {
                String errorText = null;
                Variant variant = new Variant();
                try {

                    dataSet.getVariant("dcode", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        errorText = "编码不能为空！";
                    }
                    dataSet.getVariant("dname", variant);
                    if (variant.isNull() || variant.toString().trim().length() == 0) {
                        if (errorText != null) {
                            errorText += "名称不能为空！";
                        } else {
                            errorText = "名称不能为空！";
                        }
                    }

                } catch (Exception exception) {
                }
                return errorText;
            }
        };
        gridtable.setPrintFormatName(0, "折旧方法定义");
        gridtable.setDatasetTablename("fa_dcode");
        // There is no ordering, so rows appear in whatever order the database returns them.
        gridtable.setDatasetQuery("select * from fa_dcode");
        gridtable.addColumns(new String[]{"dcode", "dname"}, new String[]{"编码", "名称"});

        TableColumn tablecolumn = gridtable.getColumn("dcode");

        tablecolumn.setDisplayWidth(64);

        tablecolumn = gridtable.getColumn("dname");
        tablecolumn.setDisplayWidth(192);
        gridtable.openQueryDataSet(dataModule, null, null,
                new String[]{"sysfixed"}, new Object[]{"1"}, false);
        dataModule.createTableInternalFrame(gridtable);

    }

    /**
     * Edits dictionary entries of every expltype except 0. CardSetup and CardSetup1 treat a
     * field's fldint as an expltype and map codes to these texts.
     */
    public static final void setExpl() throws DataSetException, SQLException {
        GridTable gridtable = new GridTable();

        gridtable.setPrintFormatName(0, "字典定义");
        gridtable.setDatasetTablename("expl");
        gridtable.setDatasetQuery("select * from expl where expltype<>0");
        // The columns are looked up after the frame is created, and refreshPaint applies the
        // widths.
        ErpdataDataWindow.createTableInternalFrame(gridtable);

        TableColumn tablecolumn = gridtable.getColumn("expltype");

        tablecolumn.setDisplayWidth(32);

        tablecolumn = gridtable.getColumn("explcode");

        tablecolumn.setDisplayWidth(64);

        tablecolumn = gridtable.getColumn("expl");

        tablecolumn.setDisplayWidth(192);
        gridtable.refreshPaint();
    }

    // Branch code prefix used in "bcode like" conditions of monthlogb
    public static String findBcodeInsert() {
        // With department posting, the chosen department prefix is returned. Otherwise the blank
        // code " " is returned, or "" when the database type is 6. Callers append "%", so ""
        // matches every non-null code while " %" matches only codes that start with a space.
        // cardInit and monthInit also store this value as the bcode of the monthlogb rows they
        // insert.
        if (getKeepVouByBCodeLevl() > 0) {
            return idKeepBcode;
        }
        if (JDBC.currentDatabaseType != 6) {
            return " ";
        } else {
            return "";
        }
    }

    /**
     * Runs sql with one String parameter and copies every row into an array, with columns in
     * select order. The result set and the statement are closed in finally blocks even when
     * reading fails; the connection stays open.
     */
    private static Object[][] selectRows(Connection con, String sql, String param) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            ps.setString(1, param);
            ResultSet rs = ps.executeQuery();
            try {
                int n = rs.getMetaData().getColumnCount();
                ArrayList rows = new ArrayList();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                // An empty result gives a zero-length array, which callers test through its
                // length.
                return (Object[][]) rows.toArray(new Object[rows.size()][]);
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    /**
     * Starts initial card entry, based on the department's monthlogb rows whose flags expression
     * for 8 exceeds 1. More than one such row means entry is refused. Exactly one row reopens
     * entry for that row's year and month. No row means the user is asked for a period, the period
     * is marked in monthlogb with flags 6, and entry opens. Whenever entry opens, the build-card
     * formula is attached to the card grid.
     */
    public static final void cardInit() throws DataSetException, SQLException, IOException, Yacc.YaccErrorException {
        if (getKeepVouByBCodeLevl() > 0) {
            // Cancelling the department dialog stops before any query runs.
            if (FixedAssetsDialog.askForKeepBcode() == false) {
                return;
            }
        }
        String bcode = findBcodeInsert();
        String flagsString = "flags";
        JDBC.sqlModFunction(flagsString, 4);
        JDBC.sqlModFunction(flagsString, 2);
        flagsString = JDBC.sqlModFunction(flagsString, 8);
        String sqlString = "select * from monthlogb where "
                + flagsString + ">1 and bcode like ? order by year,month";
        Connection con = JDBC.getDefaultJdbcConnection();
        // The prefix is bound as a parameter with "%" appended.
        Object[][] objlist = selectRows(con, sqlString, bcode + "%");

        FACard fa_card;
        // More than one logged period means initial cards can no longer be created.
        if (objlist.length > 1) {
            JOptionPane.showMessageDialog(null,
                    "系统已初始化过，不能再进行初始卡片建立工作！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        } else if (objlist.length == 1) {
            // Columns 0 and 1 hold year and month, the columns used by "order by year,month".
            int k = ((Number) objlist[0][0]).intValue();
            int m = ((Number) objlist[0][1]).intValue();
            // Mode 1 lists the status-1 rows of that period.
            fa_card = FixedAssetsApp.CardSetup(1, new int[]{k, m});
            String[] findKeys = {"fcode"};
            fa_card.setFindKeys(findKeys);
            fa_card.setListFindStyle(true);
            ErpdataDataWindow dataModule = new ErpdataDataWindow();
            // Names and values are paired by index. Each new card starts in that period with
            // status 1, usemonth 0, qty 1 and tdepr 0.
            fa_card.openQueryDataSet(dataModule, null, null,
                    new String[]{"kyear", "kmonth", "year", "month", "status", "usemonth", "qty", "tdepr"},
                    new Object[]{k + "", m + "", k + "", m + "", "1", "0", "1", "0"}, false);
            dataModule.createTableInternalFrame("初始资产卡片建立[" + k + "," + m + "]",
                    fa_card);
            // Each field of table 221, in fldid order, is registered with Tac under its display
            // name and its column name for data object 0.
            String s = "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid="
                    + 221 + " order by fldid";
            con = null;
            Object[][] aobj = JDBC.sqlSelect3(con, s);
            // The formula text comes from defs (system 4, type 2) under the name "建卡公式". Without
            // it the grid stays open, but no formula is attached.
            String formula = Erpdata.getDefContent(null, 4, 2, "建卡公式");
            if (formula == null) {
                Message.out.println("建卡公式没有定义");
                return;
            }
            Tac tac = new Tac();
            for (int i = 0; i < aobj.length; ++i) {
                tac.addRwName(0, aobj[i][2], aobj[i][1]);
            }
            // Both the read/write object and the global "dataSet" point at the card dataset, so
            // the formula works on the rows being edited.
            tac.setRwObject(fa_card.getDataSet());
            tac.addDefaultGlobalVar("dataSet", fa_card.getDataSet());
            tac.yaccParse(formula);
            fa_card.setTacOnPostEditingValue(tac);
            return;
        } else if (objlist.length == 0) {
            // Asks for the period whose cards were already posted.
            int dates[] = DialogPanel.showDateDialog(3,
                    "初始资产卡片建立(输入日期)");
            if (dates == null) {
                return;
            }

            // Only Yes continues; No, Cancel or closing the dialog leaves monthlogb untouched.
            int answer = javax.swing.JOptionPane.showOptionDialog(null,
                    "确认输入" + dates[0] + "年" + dates[1] + "月已记过帐的卡片数据吗？", "初始资产卡片建立",
                    javax.swing.JOptionPane.YES_NO_CANCEL_OPTION,
                    javax.swing.JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    null);
            if (answer == JOptionPane.YES_OPTION) {
                // Counts the existing monthlogb rows for that period and prefix to choose between
                // update and insert.
                Object[][] countRows = selectRows(con, "select count(*) from monthlogb where year="
                        + dates[0] + " and month=" + dates[1] + " and bcode like ?",
                        bcode + "%");
                int ct = (countRows.length > 0 && countRows[0][0] != null)
                        ? ((Number) countRows[0][0]).intValue() : 0;
                String sqlCommand = "";
                String bcodeParam;
                // An existing row gets 6 added to its flags; otherwise a row is inserted with
                // flags 6. Example: a row with flags 0 becomes 6, which sets bit 2 and bit 4; the
                // other methods read bit 4 as posted.
                if (ct > 0) {
                    sqlCommand = "update monthlogb set flags = flags + 6 where year="
                            + dates[0] + " and month=" + dates[1]
                            + " and bcode like ?";
                    bcodeParam = bcode + "%";
                } else {
                    int i = 6;
                    sqlCommand = "insert into monthlogb(year,month,bcode,flags) values(" + dates[0]
                            + "," + dates[1] + ",?," + i + ")";
                    // The update matches the prefix followed by "%", while the insert stores the
                    // prefix itself as bcode.
                    bcodeParam = bcode;
                }
                PreparedStatement sm = con.prepareStatement(sqlCommand);
                sm.setString(1, bcodeParam);
                ResultSet rs = null;
                try {
                    // Errors from the update or insert are discarded, and the card grid still
                    // opens.
                    sm.executeUpdate();
                } catch (java.sql.SQLException sqlexception) {
                } finally {
                    if (rs != null) {
                        try {
                            rs.close();
                            sm.close();
                        } catch (java.sql.SQLException sqlexception1) {
                        }
                    }
                }

                // Same card setup as the one-row branch, using the entered period.
                fa_card = FixedAssetsApp.CardSetup(1, dates);
                String[] findKeys = {"fcode"};
                fa_card.setFindKeys(findKeys);
                fa_card.setListFindStyle(true);

                ErpdataDataWindow dataModule = new ErpdataDataWindow();
                fa_card.openQueryDataSet(dataModule, null, null,
                        new String[]{"kyear", "kmonth", "year", "month", "status", "usemonth", "qty", "tdepr"},
                        new Object[]{dates[0] + "", dates[1] + "", dates[0] + "", dates[1] + "", "1", "0", "1", "0"}, false);
                dataModule.createTableInternalFrame("初始资产卡片建立[" + dates[0] + "," + dates[1] + "]",
                        fa_card);
                String s = "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid="
                        + 221 + " order by fldid";
                con = null;
                Object[][] aobj = JDBC.sqlSelect3(con, s);
                String formula = Erpdata.getDefContent(null, 4, 2, "建卡公式");
                if (formula == null) {
                    Message.out.println("建卡公式没有定义");
                    return;
                }
                Tac tac = new Tac();
                for (int i = 0; i < aobj.length; ++i) {
                    tac.addRwName(0, aobj[i][2], aobj[i][1]);
                }
                tac.setRwObject(fa_card.getDataSet());
                tac.addDefaultGlobalVar("dataSet", fa_card.getDataSet());
                tac.yaccParse(formula);
                fa_card.setTacOnPostEditingValue(tac);
            }
            return;
        }
    }

	/**
	 * Re-initializes a month. After the confirmation dialog it checks the requested period against
	 * the first and last logged periods and resets the monthlogb flags. It then deletes the card
	 * rows of the target month and later months, marks the target month, and copies every status-1
	 * card of the previous month into it. With bit 1 of option (132,32) set, lease records are
	 * also rolled forward through initZRZC.
	 */
	public static final void monthInit() throws DataSetException, SQLException {
		if (!FixedAssetsDialog.askForMonthInit())
			return;
		String field_closed = JDBC.sqlModFunction("flags", 4);
		String field_init = JDBC.sqlModFunction("flags", 2);
		String field_spack = JDBC.sqlModFunction("flags", 8);
		String bcode = findBcodeInsert();
		// Rows whose flags expression for 8 exceeds 1, oldest first. The first row is the start
		// period (y0,m0) and the last row the latest period (y1,m1).
		String selSql = "select * from monthlogb where " + field_spack + ">1 and bcode like '" + bcode + "%' order by year,month";
		Object[][] log_old_b = JDBC.sqlSelect3(selSql);
		if (log_old_b.length <= 0) {
			JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		/**
		 * 年代,月
		 */
		int[] ymd = DialogPanel.dateValue;
		// The period chosen in the dialog; null means none was chosen.
		if (ymd == null) return;
		java.sql.Connection con = JDBC.getDefaultJdbcConnection();
		Object obj = null;
		int records_b = log_old_b.length;
		int y0 = ((Number) log_old_b[0][0]).intValue();
		int m0 = ((Number) log_old_b[0][1]).intValue();
		int y1 = ((Number) log_old_b[records_b - 1][0]).intValue();
		int m1 = ((Number) log_old_b[records_b - 1][1]).intValue();
		int flags1 = ((Number) log_old_b[records_b - 1][3]).intValue();
		boolean isAcclosed1 = (flags1 & 4) == 4; //最后一个月的记帐标志  
		// The period open for work is the month after the latest one when that month is posted,
		// and the latest month itself otherwise. Example: a posted 2007-12 gives 2008-1, while an
		// unposted 2008-3 gives 2008-3.
		final int y2 = isAcclosed1 ? (m1 != 12 ? y1 : y1 + 1) : y1; //下一个月的年份
		final int m2 = isAcclosed1 ? (m1 != 12 ? (m1 + 1) : 1) : m1; //下一个月的月份  
		// Encodes a year and month as one comparable number, matching the SQL expression
		// ((year-1900)*16+month). Example: 2008-3 gives (108<<4)+3 = 1731. Months stay below 16,
		// so a larger number always means a later month.
		int ym1 = ((ymd[0] - 1900) << 4) + ymd[1];
		String sql_reverse_b1 = null;
		String sql_reverse_b2 = null;
		// A non-null column 4 on the latest row means that month's books are closed, so it cannot
		// be re-initialized.
		if (ymd[0] == y1 && ymd[1] == m1 && log_old_b[records_b - 1][4] != null) {
			JOptionPane.showMessageDialog(null, "本月财务已结帐，禁止进行月初始化！", "月初始化[" + y1 + "年," + m1 + "月]",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The target may not lie after the open period, so months must be initialized one at a
		// time.
		if ((ymd[0] > y2 || (ymd[0] == y2 && ymd[1] > m2))) { //应先进行本月的月初始化
			JOptionPane.showMessageDialog(null, "不可跨月初始化！", "提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// A target earlier than the open period re-initializes a month that was already processed.
		// It may not precede the start period and needs confirmation; the flags of the target and
		// later months are then reduced.
		if (y2 > ymd[0] || (y2 == ymd[0] && m2 > ymd[1])) { //中间月份
			if ((y0 > ymd[0] || (y0 == ymd[0] && m0 > ymd[1]))) { //月初始化时间不能小于建卡时间
				JOptionPane.showMessageDialog(null, "月初始化日期不能小于初始建卡日期！", "提示", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			String msgtel = ymd[0] + "年" + ymd[1] + "月" + "已记帐，确认初始化吗？";
			int choice = JOptionPane.showOptionDialog(null, msgtel, "月初始化[" + ymd[0] + "," + ymd[1] + "]",
					JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			// choice must equal OK_OPTION, which has the same value as YES_OPTION; No, Cancel or
			// closing the dialog returns.
			if (choice != JOptionPane.OK_OPTION)
				return;
			// Subtracts 6 from rows at or after the target where the three flag expressions differ
			// as listed, and subtracts 2 where the expressions for 2 and 4 differ. These two
			// updates are the only ones whose failures are ignored.
			sql_reverse_b1 = "update monthlogb set flags = flags - 6 where ((year-1900)*16+month)>=" + ym1
					+ " and (" + field_init + "<>" + field_closed + " and " + field_closed + "<>" + field_spack
					+ ") and (bcode like '" + bcode + "%')";
			sql_reverse_b2 = "update monthlogb set flags = flags - 2 where ((year-1900)*16+month)>=" + ym1
					+ " and (" + field_init + "<>" + field_closed + ") and (bcode like '" + bcode + "%')";
		}
		// When the target equals the open period, only the second reset applies.
		if (y2 == ymd[0] && m2 == ymd[1]) {
			sql_reverse_b2 = "update monthlogb set flags = flags - 2 where ((year-1900)*16+month)>=" + ym1
					+ " and (" + field_init + "<>" + field_closed + ") and (bcode like '" + bcode + "%')";
		}
		int headers = JDBC.sqlSelectInt((Connection) null, "select count(*) from monthlogb where "
				+ "year=" + ymd[0] + " and month=" + ymd[1] + " and bcode like '" + bcode + "%'");
		String sqlb = null;
		// The target month's own row gets 6 added when it is the start period and 2 otherwise;
		// when no row exists, one is inserted with flags 2.
		if (headers > 0) {
			if (y0 == ymd[0] && m0 == ymd[1])
				sqlb = "update monthlogb set flags = flags + 6 where year=" + ymd[0]
						+ " and month=" + ymd[1] + " and bcode like '" + bcode + "%'";
			else
				sqlb = "update monthlogb set flags = flags + 2 where year=" + ymd[0]
						+ " and month=" + ymd[1] + " and bcode like '" + bcode + "%'";
		} else {
			sqlb = "insert into monthlogb(year,month,bcode,flags) values(" + ymd[0] + ","
					+ ymd[1] + ",'" + bcode + "'," + 2 + ")";
		}
		// Delete statement for lease rows. It is built only when the lease option is on, and it
		// runs inside initZRZC.
		String sqlz = "";
		boolean flag_zhi = ((MainApp.getAppIntOption(132, 32) & 1) == 1);
		String sqlc = "";
		// For the start period the cards of that month are kept (">"), since they are the initial
		// cards; for any other month the target month is deleted too (">="). Only status 1 and 21
		// rows are removed, so change rows with other statuses remain.
		if (y0 == ymd[0] && m0 == ymd[1]) {
			sqlc = "delete from fa_card where ((year-1900)*16+month)>" + ym1 +
					" and (status=1 or status=21)"; //状态 
			if (flag_zhi) {
				sqlz = "delete from fa_zrzc where ((myear-1900)*16+mmonth)>" + ym1 + " and status=1";
			}
			if (getKeepVouByBCodeLevl() > 0) {
				sqlc += " and (bcode like '" + idKeepBcode + "%')";
				if (flag_zhi)
					sqlz += " and (bcode like '" + idKeepBcode + "%')";
			}
		} else {
			sqlc = "delete from fa_card where ((year-1900)*16+month)>=" + ym1 +
					" and (status=1 or status=21)";
			if (flag_zhi) {
				sqlz = "delete from fa_zrzc where ((myear-1900)*16+mmonth)>=" + ym1 + " and status=1";
			}
			if (getKeepVouByBCodeLevl() > 0) {
				sqlc += " and (bcode like '" + idKeepBcode + "%')";
				if (flag_zhi)
					sqlz += " and (bcode like '" + idKeepBcode + "%')";
			}
		}

		// The two resets ignore errors, while the monthlogb update and the card delete rethrow,
		// stopping the method before any copying.
		Statement sm = con.createStatement();
		try {
			try {
				if (sql_reverse_b1 != null)
					sm.executeUpdate(sql_reverse_b1);
			} catch (SQLException e_ignore) {
			}

			try {
				if (sql_reverse_b2 != null)
					sm.executeUpdate(sql_reverse_b2);
			} catch (SQLException e_ignore) {
			}

			try {
				sm.executeUpdate(sqlb);
			} catch (SQLException e) {
				throw e;
			}

			try {
				sm.executeUpdate(sqlc);
			} catch (SQLException e) {
				throw e;
			}

		} finally {
			try {
				sm.close();
			} catch (Exception e_ignore) {
			}
		}
		// 翻卡
		int py = (ymd[1] != 1) ? ymd[0] : ymd[0] - 1;
		// Previous month of the target. Example: target 2008-1 gives 2007-12, and target 2008-5
		// gives 2008-4.
		int pm = (ymd[1] != 1) ? ymd[1] - 1 : 12;
		// The select list follows the flddef order of table 221, and the insert loop relies on it:
		// index ii of a row matches index ii of flddefs_fa_card, and the first two fields are
		// written as the target year and month.
		String sql_fa_card = "select fldname,flddisplayname,fldtype from flddef where tblid=221  order by fldid";
		Object[][] flddefs_fa_card = JDBC.sqlSelect3((Connection) null, sql_fa_card);
		String RW_str = "";
		for (int i = 0; i < flddefs_fa_card.length; i++)
			RW_str += "," + flddefs_fa_card[i][0].toString();
		if (RW_str.length() > 1)
			RW_str = RW_str.substring(1);
		// Only status-1 rows of the previous month are copied.
		String sql_card_b = "select " + RW_str + " from fa_card where year=" + py + " and month=" + pm + " and status=1"; //复制正常状态的资产
		if (getKeepVouByBCodeLevl() > 0) {
			sql_card_b += " and bcode like '" + idKeepBcode + "%'";//筛选出相关用户组的资产
		}
		Object cardno_c[][] = JDBC.sqlSelect3((Connection) null, sql_card_b);

		java.sql.PreparedStatement pstm_sql_b = null;
		java.sql.PreparedStatement pstm_sql_c = null;
		ProgressBar progressbar = null;
		// One progress step per copied card.
		progressbar = new ProgressBar("月初始化", 0, cardno_c.length);
		for (int ik = 0; ik < cardno_c.length; ik++) { //复制上月所有资产卡片
			String tstr = null;
			java.util.ArrayList params = new java.util.ArrayList(); //字符型字段的值
			// Reset for each card. The list starts with the two period columns, whose values are
			// the target year and month.
			RW_str = " year,month"; //插入语句的字段列表
			progressbar.setProgressText(cardno_c[ik][0].toString() + "年" + cardno_c[ik][1].toString() + "月," + cardno_c[ik][7].toString() + ","
					+ cardno_c[ik][8].toString()); //信息条上面的提示信息
			progressbar.setProgressValue(ik + 1);
			tstr = ymd[0] + "," + ymd[1]; //新复制过来的卡片默认为当月  
			// Starts at index 2 because the first two fields were already written as year and
			// month.
			for (int ii = 2; ii < flddefs_fa_card.length; ii++) {
				RW_str += "," + flddefs_fa_card[ii][0];
				// thework, vno and id are not carried over; they are written as null in the new
				// month.
				if (flddefs_fa_card[ii][0].toString().toLowerCase().equals("thework")) { //当月工作量
					tstr += "," + "null";
					continue;
				}
				if (flddefs_fa_card[ii][0].toString().toLowerCase().equals("vno")) { //凭证号
					tstr += "," + "null";
					continue;
				}
				if (flddefs_fa_card[ii][0].toString().toLowerCase().equals("id")) {
					tstr += "," + "null";
					continue;
				}
				// A null source value is written as SQL null whatever its type.
				if (cardno_c[ik][ii] == null) {
					tstr += "," + "null";
					continue;
				}
				/**
				 * 其余的不为工作量的字段,按照不同的情况进行处理 
				 */
				if (flddefs_fa_card[ii][2].toString().equals("12")) { //字符型
					// Text values are bound as parameters, so their quotes need no escaping; their
					// order in params matches the order of '?' in tstr.
					tstr += "," + "?";
					params.add(cardno_c[ik][ii].toString());
				}
				else if (flddefs_fa_card[ii][2].toString().equals("91")) { //日期型
					// Dates are written as literals. Type 4 (Oracle) uses to_date on the first 10
					// characters. Other databases use the text with any fraction after '.'
					// removed, so "2008-02-29 00:00:00.0" becomes '2008-02-29 00:00:00'. Numbers
					// and other types are pasted through toString.
					boolean isOracle = JDBC.currentDatabaseType == 4; //判断使用的数据库类型
					if (!isOracle) {
						int index = cardno_c[ik][ii].toString().indexOf("."); //小数点
						if (index > 0) {
							tstr += "," + "'" + cardno_c[ik][ii].toString().substring(0, index) + "'";
						} else
							tstr += "," + "'" + cardno_c[ik][ii].toString() + "'";
					} else {
						tstr += ",to_date('" + cardno_c[ik][ii].toString().substring(0, 10) + "','yyyy-mm-dd')";
					}
				} else
					tstr += "," + cardno_c[ik][ii].toString();
			}//end for ii 
			// The column list comes from flddef, and the values are the literals and placeholders
			// built above.
			String SQL_str = "insert into fa_card (" + RW_str + ") values(" + tstr + ")";
			if (MainApp.isDebug)
				Message.out.println(SQL_str);
			// A statement is prepared for each card because the SQL text differs from card to
			// card.
			java.sql.PreparedStatement pstm_sql = con.prepareStatement(SQL_str);
			try {
				for (int p = 0; p < params.size(); p++)
					pstm_sql.setString(p + 1, (String) params.get(p));
				// Failures go to JDBC.checkForSQLException, and the statement is closed in every
				// case.
				pstm_sql.executeUpdate();
			} catch (java.sql.SQLException e) {
				JDBC.checkForSQLException(e);
			} finally {
				if (pstm_sql != null)
					try {
						pstm_sql.close();
					} catch (Exception e) {
					}
			}
		} //end for ik
		// Closes the progress bar once all cards are copied.
		progressbar.dispose();
		//资产置转处理
		if (flag_zhi)
			initZRZC(y1, m1, py, pm, ymd[0], ymd[1], sqlz);
	}

	//租入租出月初始化：先执行删除语句，再复制上月的租入租出记录到所选月
	public static final void initZRZC(int lastYear, int lastMonth, int py, int pm, int year, int month, String sqlz)
			throws SQLException, DataSetException {
		// Runs the delete built by monthInit first, so copying again does not duplicate rows in
		// the target month.
		if (!sqlz.equals(""))
			JDBC.executeSqlUpdate(sqlz);
		// Lease fields come from flddef table 229 in fldid order. The select list uses the same
		// order, so row index ii lines up with flddefs_fa_zrzc[ii].
		String sql_fa_zrzc = "select fldname,flddisplayname,fldtype from flddef where tblid=229 order by fldid";
		Object[][] flddefs_fa_zrzc = JDBC.sqlSelect3((Connection) null, sql_fa_zrzc);
		String RW_str = "";
		for (int i = 0; i < flddefs_fa_zrzc.length; i++)
			RW_str += "," + flddefs_fa_zrzc[i][0].toString();
		if (RW_str.length() > 1)
			RW_str = RW_str.substring(1);
		// Copies only the status-1 lease rows of the previous month (py, pm).
		String sql_zrzc_b = " select " + RW_str + " from fa_zrzc where myear=" + py + " and mmonth=" + pm + " and status=1";
		if (getKeepVouByBCodeLevl() > 0) {
			sql_zrzc_b += " and bcode like '" + idKeepBcode + "%'";
		}
		Object zrzc_c[][] = JDBC.sqlSelect3((Connection) null, sql_zrzc_b);
		Object o = null;
		Object b = null;
		ProgressBar progressbar = new ProgressBar("租入租出月初始化", 0, zrzc_c.length);
		for (int ik = 0; ik < zrzc_c.length; ik++) {
			String tstr = null;
			String fields = null;
			java.util.ArrayList params = new java.util.ArrayList(); //字符型字段的值
			progressbar.setProgressText(zrzc_c[ik][0].toString() + "年" + zrzc_c[ik][1].toString() + "月");
			progressbar.setProgressValue(ik + 1);
			// New rows belong to the selected month. myear and mmonth are skipped in the loop
			// because they are written here.
			tstr = year + "," + month; //新复制过来的记录默认为所选月
			fields = "myear,mmonth";
			for (int ii = 0; ii < flddefs_fa_zrzc.length; ii++) {
				if (flddefs_fa_zrzc[ii][0].toString().toLowerCase().equals("myear")
						|| flddefs_fa_zrzc[ii][0].toString().toLowerCase().equals("mmonth"))
					continue;
				fields += "," + flddefs_fa_zrzc[ii][0];
				// id and therent start empty in the new month.
				if (flddefs_fa_zrzc[ii][0].toString().toLowerCase().equals("id")) {
					tstr += "," + "null";
					continue;
				}
				if (flddefs_fa_zrzc[ii][0].toString().toLowerCase().equals("therent")) {
					tstr += "," + "null";
					continue;
				}
				if (zrzc_c[ik][ii] == null) {
					tstr += "," + "null";
					continue;
				}
				// Values are formatted as in monthInit: text is bound, dates become literals, and
				// other types are pasted.
				if (flddefs_fa_zrzc[ii][2].toString().equals("12")) { //字符型
					tstr += "," + "?";
					params.add(zrzc_c[ik][ii].toString());
				}
				else if (flddefs_fa_zrzc[ii][2].toString().equals("91")) { //日期型
					boolean isOracle = JDBC.currentDatabaseType == 4; //判断使用的数据库类型
					if (!isOracle) {
						int index = zrzc_c[ik][ii].toString().indexOf("."); //小数点
						if (index > 0) {
							tstr += "," + "'" + zrzc_c[ik][ii].toString().substring(0, index) + "'";
						} else
							tstr += "," + "'" + zrzc_c[ik][ii].toString() + "'";
					} else {
						tstr += ",to_date('" + zrzc_c[ik][ii].toString().substring(0, 10) + "','yyyy-mm-dd')";
					}
				} else
					tstr += "," + zrzc_c[ik][ii].toString();
			}//end for ii 
			String SQL_str = "insert into fa_zrzc (" + fields + ") values(" + tstr + ")";
			if (MainApp.isDebug)
				Message.out.println(SQL_str);
			java.sql.Connection con = JDBC.getDefaultJdbcConnection();
			PreparedStatement pstm_sql = con.prepareStatement(SQL_str);
			try {
				for (int p = 0; p < params.size(); p++)
					pstm_sql.setString(p + 1, (String) params.get(p));
				// An insert error propagates and stops the remaining copies; the statement is
				// closed first.
				pstm_sql.executeUpdate();
			} finally {
				try {
					pstm_sql.close();
				} catch (Exception e_ignore) {
				}
			}
		} //end for ik
		progressbar.dispose();
	}

	/**
	 * Opens entry of new assets (status 2) for the current period. Entry is refused when the
	 * latest monthlogb row is closed (column 4) or posted (bit 4), so new cards always belong to
	 * the latest, unposted month. keepAccounts turns these rows into status-1 cards.
	 */
	public static final void cardIncrease() throws DataSetException, SQLException, IOException, Yacc.YaccErrorException {
		//确认根据结点来设置用户的经手编码
		if (getKeepVouByBCodeLevl() > 0) {
			// confirm is true when the department dialog was cancelled.
			boolean confirm = !FixedAssetsDialog.askForKeepBcode();
			if (confirm)
				return;
		}
		// Prefix used in the monthlogb filter.
		String bcode = findBcodeInsert();

		String field_init = JDBC.sqlModFunction("flags", 2);
		String field_closed = JDBC.sqlModFunction("flags", 4);
		String field_spack = JDBC.sqlModFunction("flags", 8);
		Object log_old_b[][] = null;
		// Selects periods where the flag expressions for 2 and 4, or for 4 and 8, differ; the last
		// row is the latest period.
		String sql = "select * from monthlogb where (" + field_init + "<>" + field_closed + " or " + field_closed + "<> "
				+ field_spack + ") and (bcode like '" + bcode + "%') order by year,month";
		log_old_b = JDBC.sqlSelect3((Connection) null, sql);
		if (log_old_b.length <= 0) {
			JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int records_b = log_old_b.length;
		int y0 = ((Number) log_old_b[0][0]).intValue();
		int m0 = ((Number) log_old_b[0][1]).intValue();
		int y1 = ((Number) log_old_b[records_b - 1][0]).intValue();
		int m1 = ((Number) log_old_b[records_b - 1][1]).intValue();
		int flags1 = ((Number) log_old_b[records_b - 1][3]).intValue();
		boolean isAcclosed1 = (flags1 & 4) == 4;
		final int y2 = isAcclosed1 ? (m1 != 12 ? y1 : y1 + 1) : y1;
		final int m2 = isAcclosed1 ? (m1 != 12 ? (m1 + 1) : 1) : m1;
		if (log_old_b[records_b - 1][4] != null) {
			JOptionPane.showMessageDialog(null, "本月财务已结帐，禁止增加资产！", "资产增加[" + y1 + "年," + m1 + "月]",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (isAcclosed1) {
			JOptionPane.showMessageDialog(null, "本月已记帐，禁止增加资产！", "资产增加[" + y1 + "年," + m1 + "月]",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Posted periods were refused above, so the latest period is the open one.
		int[] ymd = { y1, m1 };

		// Mode 3 lists status-2 rows and saves each row as it is posted.
		FACard me = CardSetup(3, ymd);
		me.setFindKeys(new String[] { "fcode" });
		me.setListFindStyle(true);
		ErpdataDataWindow ddw = new ErpdataDataWindow();
		// Defaults for new cards, paired by index: entry year and month, the period itself, a
		// bdate on the first day of the month, status 2, usemonth 0, qty 1 and tdepr 0. Example:
		// period 2008-3 gives bdate "2008-3-1 00:00:00".
		me.openQueryDataSet(ddw, null, null, new String[] { "iyear", "imonth",
				"year", "month", "bdate", "status", "usemonth", "qty", "tdepr" },
				new Object[] { ymd[0] + "", ymd[1] + "", ymd[0] + "", ymd[1] + "",
						ymd[0] + "-" + ymd[1] + "-" + "1" + " 00:00:00", "2", "0", "1", "0" },
				false);
		ErpdataDataWindow.createTableInternalFrame("8D444EA7589E52A0[" + y1 + "," + m1 + "]", me);
		String sql_formula = "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=221 order by fldid";
		Object[][] flddefs = JDBC.sqlSelect3((Connection) null, sql_formula);
		String formula = Erpdata.getDefContent(null, 4, 2, "建卡公式");
		if (formula == null) {
			Message.out.println("建卡公式没有定义");
			return;
		}
		// Same build-card formula setup as in cardInit.
		Tac tac = new Tac();
		for (int i = 0; i < flddefs.length; i++) {
			tac.addRwName(0, flddefs[i][2], flddefs[i][1]);
		}
		tac.setRwObject(me.getDataSet());
		tac.addDefaultGlobalVar("dataSet", me.getDataSet());
		tac.yaccParse(formula);
		me.setTacOnPostEditingValue(tac);
	}

	/**
	 * Builds a voucher explanation by running the formula stored in defs as "凭证摘要生成公式". The
	 * formula sees the card dataset as fa_dataset and the period as 年 and 月, and its result is
	 * read back from the global 凭证摘要. With no formula text the result is "". When parsing fails
	 * the formula is not executed, and the global keeps its null start value.
	 */
	public static final String createVoucherExpl(DataSet ds, int[] ymd) throws DataSetException, SQLException, IOException,
			Yacc.YaccErrorException {
		DataSet dataSet = ds;
		Tac tac = new Tac();
		String sql = "select deftext from defs where sysid=4 and deftype=2 and defname='凭证摘要生成公式'";
		String formulaText = JDBC.sqlSelectString((Connection) null, sql);
		if (formulaText != null && !formulaText.equals("")) {
			tac.addDefaultGlobalVar("fa_dataset", dataSet);
			tac.addDefaultGlobalVar("年", ymd[0]);
			tac.addDefaultGlobalVar("月", ymd[1]);
			// The result global is declared and set to null, so a formula that never assigns it
			// yields null.
			tac.addDefaultGlobalVar("凭证摘要", null);
			tac.setGlobalValue("凭证摘要", null);
			if (tac.yaccParse(formulaText))
				tac.execute();
			String cproperty = (String) tac.getGlobalValue("凭证摘要");
			return cproperty;
		} else
			return "";
	}
    /** 
  * 要生成的凭证类型
  */
    /** 
  * 要生成的凭证号
  */
    public static String sVoucherType, sVoucherNo;

/** 
  * 资产减少凭证
  */

public static final void cardDecreaseVoucher(DataSet vardata, int[] ym) throws DataSetException,SQLException 
{
// Creates the voucher for one decreased card. It returns silently when the card has no fcode or
// already has an id, then asks for the voucher details. The asset account is credited (vdc -1)
// with the card's original value, and the accumulated depreciation account is debited (vdc 1) with
// tdepr recomputed by the depreciation formula. The voucher key is then written into the card's id
// and the voucher window opens. Every exception is printed and swallowed.
Variant aValue;		//存放表中记录字段的值
boolean isOracle;
aValue=new Variant();
// id is filled at the end of this method with the voucher's id or Oracle rowid, so a non-null id
// marks a card whose voucher already exists.
vardata.getVariant("id",aValue);
Variant tcodeValue=new Variant();
vardata.getVariant("tcode",tcodeValue);
Variant bcodeValue=new Variant();
vardata.getVariant("bcode",bcodeValue);
Variant statusValue=new Variant();
vardata.getVariant("status",statusValue);
Variant fcodeValue=new Variant();
vardata.getVariant("fcode",fcodeValue);
if(fcodeValue.isNull())return;
// Database type 4 is handled as Oracle for dates and row ids.
isOracle=JDBC.currentDatabaseType==4;

	//如果此资产有凭证,不能做减少操作，需先删除凭证
if(!aValue.isNull())return;

//判断用户是否需要给出相应提示语句

if(!FixedAssetsDialog.askForKeepVoucher(ym))return;

try  {
	//定义各种变量
	String newId = "", voSql, vdCols, vdVals,sSql;  
	String acode, bcode, explanation,casc;
	int vtype,ino,vno;
	Object[][] ob;
	Object[] sFields;

	BigDecimal num0;
	//获得权限部门
	if(getKeepVouByBCodeLevl()>0)
	{
		//得到当前用户的vtype列表
		sSql = "select vtypelimit from users where usercode ='" +sqlLiteral(ErpdataConfig.getCurrentConfig().curUserCode)+"'";
		// In department mode the voucher type must be among the current user's vtypelimit entries,
		// which are pasted into an IN list; an empty list stops with a message.
		casc=JDBC.sqlSelectString((Connection) null, sSql);
		if(casc==null||casc.equals(null)||casc.length()<=0)
		{
			JOptionPane.showMessageDialog(null, "请定义该部门凭证类别","提示", JOptionPane.INFORMATION_MESSAGE); 
			return;
		}
		// The type is looked up by its name sVoucherType.
		vtype=JDBC.sqlSelectInt((Connection) null, "select vtype from vtype where vname='"+ sqlLiteral(FixedAssetsApp.sVoucherType) +"' and vtype in ("+casc+")");
	}
	else vtype = JDBC.sqlSelectInt((Connection) null, "select vtype from vtype where vname='"+ sqlLiteral(FixedAssetsApp.sVoucherType) +"'");

	// 减少的此资产对应的科目

	acode = JDBC.sqlSelectString((Connection) null, "select fa_acode from fa_tcode where tcode='" + sqlLiteral(tcodeValue.toString()) + "'");
      if (acode == null || acode.trim().length() == 0) {
        acode = MainApp.getAppOptionAsText(132, 20); // 固定资产系统科目选项
      }
	// Department code for the line, derived by ErpPubl.getBCodeByACode from the card's department
	// and the account.
	bcode = ErpPubl.getBCodeByACode(bcodeValue.toString(), acode);

	//折旧科目

	String idepr_acode;
	// Account to debit: the category's depr_acode, or option (132,1) when that is empty.
	idepr_acode = JDBC.sqlSelectString((Connection) null, "select depr_acode from fa_tcode where tcode='" + sqlLiteral(tcodeValue.toString()) + "'");
      if (idepr_acode == null || idepr_acode.trim().length() == 0) {
        idepr_acode = MainApp.getAppOptionAsText(132, 1); // 默认累计折旧科目
      }
	String idepr_bcode = ErpPubl.getBCodeByACode(bcodeValue.toString(),idepr_acode);

	String	ozSql;

	// Collects the other code columns of ivoucher: every bfield name made of one character plus
	// "code", except those starting with 'a' or 'b' (acode and bcode are written explicitly), plus
	// rcode, qcode and qtyunit. Each is filled with ' '. Example: fields acode, bcode and wcode
	// give "wcode,rcode,qcode,qtyunit".
	sFields = JDBC.sqlSelect2((Connection) null, "select fieldname from bfield where fieldname like '_code'");
	vdCols="";
	vdVals="";

	for(int i=0;i<sFields.length;i++){
			if(sFields[i].toString().charAt(0)!='a'&&sFields[i].toString().charAt(0)!='b'){
					if(vdCols.length()>0)vdCols+=",";
					vdCols+=sFields[i].toString();
					if(vdVals.length()>0)vdVals+=",";
					vdVals+="' '";
				}
			}
		vdCols+=",rcode,qcode,qtyunit";
		vdVals+=",' ',' ',' '";

		//考虑到gattr项目

		sFields = JDBC.sqlSelect2((Connection) null, "select fldname from flddef where tblid=27 and fldname like 'gattr%'");

		// The gattr fields of flddef table 27 are appended the same way, each with a leading comma
		// and the value ' '.
		String cAttr="";
		String cAttr_2="";

		if ((sFields != null)&&(sFields.length>0)) {
			for(int i=0;i<sFields.length;i++)
			{
			    cAttr+=",";
			    cAttr+=sFields[i].toString();
			   
			    cAttr_2+=",";
			    cAttr_2+="' '";
			}
		}

	String sDate;

	String s="资产减少";  	  // 凭证默认摘要

	// The explanation becomes "资产减少:" plus the formula's result, with quotes doubled because it is
	// pasted into the insert text.
	explanation=createVoucherExpl(vardata,ym);  // 跟资产卡片上的摘要有关
	if(explanation==null||explanation.equals(null))explanation="";
	explanation=s+":"+explanation.replace("'", "''");
	String user=ErpdataConfig.getCurrentConfig().userName;// 制单人

	//使用指定的凭证号
	int iYesOrNo=0;
	boolean isUseAppVno = false;
	// A blank voucher number means one past the period's maximum for this type, with a new header.
	// A given number must be numeric, must exist, and must have been prepared by the current user;
	// the lines are then appended to that voucher, and no header is inserted.
	if(sVoucherNo==null||sVoucherNo.equals("")||sVoucherNo.equals(" "))
	{       	//情况一：未输入凭证号
		vno = JDBC.sqlSelectInt((Connection) null, "select max(vno) from hvoucher where year="+ym[0] +" and month="+ym[1]+" and vtype="+vtype);
		vno++;
	}
	else
	{
		//情况二：输入了凭证号
		int iAppVno;
		try {
			iAppVno=Integer.parseInt(sVoucherNo);
		}catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "凭证号输入错误！","提示", JOptionPane.INFORMATION_MESSAGE); 
			return;
		}
		
		// The given voucher must already exist for this period and type.
		iYesOrNo=JDBC.sqlSelectInt((Connection) null, "select count(*) from hvoucher where year="+ym[0] +" and month="+ym[1]+" and vtype="+vtype+" and vno="+iAppVno);
	        if(iYesOrNo==0)
	        {
	        	JOptionPane.showMessageDialog(null, "凭证号输入错误！","提示", JOptionPane.INFORMATION_MESSAGE); 
	        	return;
	        }
	        String strMaker=JDBC.sqlSelectString((Connection) null, "select vprepare from hvoucher where year="+ym[0] +" and month="+ym[1]+" and vtype="+vtype+" and vno="+iAppVno);
	        // Only the preparer of an existing voucher may add lines to it.
	        if(!ErpdataConfig.getCurrentConfig().userName.equals(strMaker))
	        {
	        	JOptionPane.showMessageDialog(null, "制单人不同,不能生成凭证！","提示", JOptionPane.INFORMATION_MESSAGE); 
	        	return;
	        }
	        vno= iAppVno;
	        isUseAppVno=true;
	}
	
	//-----------------------ozSql定义------------------------------

	//需要得到此根卡片的值

	ozSql= "select ovalue from fa_card where year="+ym[0]+" and month="+ym[1]+ 
	" and status=1 and fcode='"+sqlLiteral(fcodeValue.toString())+ "'";
	
	//得到卡片的原值

	ob = JDBC.sqlSelect3((Connection) null, ozSql);

	// Original value of the status-1 row for this fcode in the period; the first returned row is
	// used.
	num0 = Type.toBigDecimal((Number)ob[0][0]);
	
	  //----------------- 取得卡片的定义字段--4----------------
	String	query_card_Sql = "select * from fa_card where year="+ym[0]+" and month="+ym[1]+ 
	" and status=1 and fcode='"+sqlLiteral(fcodeValue.toString())+ "'";
	ErpdataDataWindow dtmp = new ErpdataDataWindow();
	// The same status-1 rows are opened as a dataset for the depreciation formula.
	QueryDataSet query_card_ds=dtmp.openQueryDataSet(query_card_Sql, false);

	Object[][] ob_card_2 = JDBC.sqlSelect3((Connection) null, "select fldid,fldname,flddisplayname," +
	"fldtype,fldhint from flddef where tblid=221 order by fldid");

	int c_ndecimal = 2;
	String s1;

	//折旧公式

	s1 = Erpdata.getDefContent(null, 4, 2, "折旧公式");
	// Depreciation formula from defs; when it is missing the method stops before anything is
	// written.
	if (s1 == null) {

		//错误

		Message.out.println("折旧公式没有定义");
		return;
	}

	//定义公式

	Tac tac =  new Tac() ;
	for (int i = 0; i < ob_card_2.length; i++)
		tac.addRwName(0 ,ob_card_2[i][2] ,ob_card_2[i][1]) ;

	//得到公式的值

	tac.setRwObject(0, query_card_ds);
	// The formula runs on every row; tdepr is then read from the row the dataset sits on after the
	// loop.
	tac.yaccParse(s1) ;
	for(int j=0;j<query_card_ds.getRowCount();j++) {
			query_card_ds.goToRow(j);
			tac.execute();
	}

	Variant aValue_m2= new Variant();
	query_card_ds.getVariant("tdepr",aValue_m2);
	BigDecimal	ozSql_Num = aValue_m2.getAsBigDecimal();

	//需要包含有小数点的处理

	ozSql_Num.setScale(c_ndecimal, BigDecimal.ROUND_HALF_UP);
	Message.out.println("tdepr="+ozSql_Num);

	//------------------------------------------
	if(num0.scale()>4) {
			num0 = num0.setScale(4, BigDecimal.ROUND_HALF_UP);
			}

	//得到ino 的最大值

	ino=JDBC.sqlSelectInt((Connection) null,"select max(ino) from ivoucher where year="+ym[0]+" and month="+ym[1]+" and vtype="+vtype+" and vno="+vno)+1;

	// The credit line takes one past the voucher's current maximum line number, and the
	// depreciation line takes the number after that.
	int	ino1;

	//减少处理

	ino1=ino+1;

	// The voucher date is the last day of the period. Example: 2008-2 gives 2008-2-29.
	if(isOracle)
		sDate="to_date('"+ym[0]+"-"+ym[1]+"-"+Utilities.getDaysOfMonth(ym[0],ym[1])+"','yyyy-mm-dd')";
	else {
			sDate="'"+ym[0]+"-"+ym[1]+"-"+Utilities.getDaysOfMonth(ym[0],ym[1])+"'";
			}

		// Only a new voucher gets this header. A failing header insert propagates and is printed
		// by the method's final catch.
		voSql = "insert into hvoucher (year,month,vtype,vno,vdate,vappendix,vprepare) values("+ym[0]+","+ym[1]+","+vtype+","+vno+","+sDate+","+0+",'"+ sqlLiteral(user) +"')";

	//减少

		if(!isUseAppVno)
				{
		  //未使用指定凭证号时先插入凭证头

		Statement vost=JDBC.getDefaultJdbcConnection().createStatement();
   		ResultSet vorset=null;
		try {
			vost.executeUpdate(voSql);
		}catch (SQLException throwable) {
			throw throwable;
		}finally {
			try {
				vost.close();
			}catch (SQLException throwable) {
			}
			if(vorset!=null) {
				try {	
						vorset.close();
						vost.close();
						}catch (SQLException throwable) {
					}
			}
		}
					}
	Statement ivost=JDBC.getDefaultJdbcConnection().createStatement();
	ResultSet ivorset=null;
	// Asset line with vdc -1 and the original value; an insert error is discarded.
	try {
		ivost.executeUpdate("insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept,"+vdCols + cAttr + ") values("
                                        +ym[0]+","+ym[1]+","+vtype+","+vno+","+ino+","+sDate+",'"+explanation+"',"+(-1)+",'"+sqlLiteral(acode)+"','"+sqlLiteral(bcode)+"',"+num0+","+0+","+
										vdVals + cAttr_2 +")");
	}catch (SQLException throwable) {
	}finally {
		try {
			ivost.close();
		}catch (SQLException throwable) {
		}
		if(ivorset!=null)
			try {
					ivorset.close();
					ivost.close();
				}catch (SQLException throwable) {
			}
	}
	//折旧

	Statement vost2=JDBC.getDefaultJdbcConnection().createStatement();
	ResultSet vorset2=null;

	// Depreciation line with vdc 1 and the recomputed tdepr.
	try {
		vost2.executeUpdate("insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept,"+vdCols + cAttr + ") values("
		+ ym[0]+","+ym[1]+","+vtype+","+vno+","+(ino1)+","+sDate+",'"+explanation+"',"+1+",'"+sqlLiteral(idepr_acode)+"','"+sqlLiteral(idepr_bcode)+"',"+ozSql_Num+","+0+","+
		vdVals + cAttr_2 +")");
	}catch (SQLException throwable) {
	}finally {
		try {
			vost2.close();
		}catch (SQLException throwable) {
		}
		if(vorset2 !=null)
			try {
					vorset2.close();
					vost2.close();
				}catch (SQLException throwable) {
			}
	}

	query_card_ds.close();

	// Links the voucher to the card. Oracle uses the header's rowid as text and other databases
	// use the header's id; the same key forms the query passed to the voucher window.
	String idStr="";
	if(isOracle)
	{
		Object ossSqlVal=JDBC.sqlSelect1((Connection) null, "select rowid from hvoucher where year="+ym[0]+
		" and month="+ym[1]+
		" and vtype="+
		vtype+
		" and vno="+
		vno);
		if(ossSqlVal instanceof ROWID) {
			ROWID rid=(ROWID) ossSqlVal;
			idStr=Utilities.getOracleRowIdAsString(rid);
		}

	   // Only the card row with this fcode and its current status in the period receives the id.
	   voSql="update fa_card set id='"+idStr+"' where year="+ym[0]+" and month="+ym[1]+" and status="+statusValue.toString()+
	   "  and fcode='"+sqlLiteral(fcodeValue.toString())+"'";
	   sSql="select rowid,hvoucher.* from hvoucher where rowid='"+idStr+"'";
	}else {  								   
										int seq=JDBC.sqlSelectInt((Connection) null, "select id from hvoucher where year="+ym[0]+" and month="+ym[1]+" and vtype="+vtype+" and vno="+vno);
										voSql="update fa_card set id="+seq+" where year="+ym[0]+" and month="+ym[1]+" and status="+statusValue.toString()+"  and fcode='"+sqlLiteral(fcodeValue.toString())+"'";
										sSql="select * from hvoucher where id="+seq;
										}
	Statement vst=JDBC.getDefaultJdbcConnection().createStatement();
	ResultSet vr=null;
	try {
		vst.executeUpdate(voSql);
	}catch (SQLException throwable) {
	}finally {
		try {
			vst.close();
		}catch (SQLException throwable) {
		}
		if(vr !=null)
			try
			{
				vr.close();
				vst.close();
			}catch (SQLException throwable) {
			}
	}
	// Opens the new or extended voucher for review.
	ErpVoucher.createVoucherWindow(0,sSql, ym[0], ym[1], vtype);
	return ;
	}//end try

catch (Exception e) {
			e.printStackTrace(Message.out);
			}
}
/** 
  * 资产减少
  */

public static final void cardDecrease() throws DataSetException,SQLException 
{
	// Opens registration of asset decreases for the current unposted period. Each row is a
	// status-31 record entered by picking an fcode from the period's status 1 or 2 cards.
	// keepAccounts later turns the matching status-1 card into status 21. Closed or posted periods
	// are refused.
	if(getKeepVouByBCodeLevl()>0)
	{
		if(!FixedAssetsDialog.askForKeepBcode())
		{
			    return;
		}
	}

	//------定义所有标识表的字段名--------------

	String bCode= findBcodeInsert();
	String fFlags4= JDBC.sqlModFunction("flags", 4);
	String fFlags2= JDBC.sqlModFunction("flags", 2);
	String fFlags8= JDBC.sqlModFunction("flags", 8);

	//--------end-------------------------------------

	String sql;

	// Same period selection as cardIncrease; the last row is the current period.
	sql = "select * from monthlogb where ("+fFlags2+"<>"+fFlags4+" or "+
	fFlags4+"<> "+fFlags8+") and (bcode like'"+sqlLiteral(bCode)+"%') order by year,month";

	Object[][] ob = JDBC.sqlSelect3((Connection) null, sql);   // 已经结帐的月份

	if (ob.length <= 0) {
		JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	int i = ob.length;
	int iAcctY0 = ((Number)ob[0][0]).intValue();	// 起初会计年
	int iAcctM0 = ((Number)ob[0][1]).intValue();	// 起初会计月
	int iAcctY = ((Number)ob[i - 1][0]).intValue();	// 结帐会计年
	int iAcctM = ((Number)ob[i - 1][1]).intValue();	// 结帐会计月
	int i1 = ((Number)ob[i - 1][3]).intValue();	// 状态
	boolean bDepr = (i1 & 4) == 4;			// 是否已记帐
	// iY and iM give the open period. Posted periods are refused below, so it equals the latest
	// one.
	int iY = bDepr ? ( iAcctM != 12 ? iAcctY : iAcctY + 1 ) : iAcctY;		// 本帐年
	int iM = bDepr ? ( iAcctM != 12 ? iAcctM + 1 : 1 ) : iAcctM;			// 本帐月

	if(ob[i-1][4]!=null)  //月度结账判断 
	{
		JOptionPane.showMessageDialog(null, "本月财务已结帐，禁止减少资产！","资产减少["+iAcctY+"年,"+iAcctM+"月]", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	if(bDepr)
	{
		JOptionPane.showMessageDialog(null, "本月已记帐，禁止减少资产！","资产减少["+iAcctY+"年,"+iAcctM+"月]", JOptionPane.INFORMATION_MESSAGE);
		return;
	}

	int[] v1 = {
	0,0
	};
	v1[0] = iY;
	v1[1] = iM;

	FADecreaseGrid ltgrid = new FixedAssetsAppCardDecreaseGrid(v1);
	ltgrid.setDatasetTablename("fa_card");
	String casg="select * from fa_card where year="+v1[0]+" and month="+v1[1]+ " and status=31";

	if(getKeepVouByBCodeLevl()>0)
	{
	    casg+=" and bcode like '" + sqlLiteral(idKeepBcode) + "%'";
	}

	casg+=" order by fcode";

	ltgrid.setDatasetQuery(casg);
	ltgrid.addColumns(new String[] {"fcode","fname","scode","ocode"},
	new String[] {"资产编码","资产名称","使用状态","核算方式"});

	//确定是否包含摘要字段
	int c_expl=JDBC.sqlSelectInt((Connection) null,"select count(*) from flddef where tblid=221 and fldname='expl'");

	if(MainApp.isDebug)
		Message.out.println("c_expl="+c_expl);

	// The explanation column is added only when table 221 defines an expl field.
	if(c_expl>0)
	{
		ltgrid.addColumn("expl","摘要");
	}
	ErpdataDataWindow dtmp = new ErpdataDataWindow();

	// New rows default to the period and status 31.
	ltgrid.openQueryDataSet(dtmp, null, null, new String[]{"year","month","status"}, new Object[]{""+ v1[0],""+ v1[1],"31"}, false);

	ErpdataDataWindow.createTableInternalFrame("资产减少["+ v1[0]+","+ v1[1]+"]", ltgrid);

	TableColumn column = ltgrid.getColumn("fcode");
	// The fcode picker offers the period's status 1 and 2 cards, filtered by department, so only
	// existing or newly added assets can be decreased.
	casg="select distinct fcode,fname from fa_card where year="+v1[0]+" and month="+v1[1]+" and (status=1 or status=2)";

	if(getKeepVouByBCodeLevl()>0)
	{
		casg+=" and bcode like '" + sqlLiteral(idKeepBcode) + "%'";
	}

	casg+=" order by fcode";

	SelectCodeDialog dlg = new SelectCodeDialog(casg);
	dlg.setOption(8, false);
	dlg.setParam(0,
	1, 0,
	17, "选择");
	column.setAidInputer(dlg);
	column.setOptions(512, true);

	column.setDisplayWidth(96);

	column = ltgrid.getColumn("fname");
	column.setDataType(16);
	column.setOptions(512, true);
	column.setDisplayWidth(256);

	column = ltgrid.getColumn("scode");
	column.setDataType(16);
	CodeNameSortedArray aChkNames = new CodeNameSortedArray();//使用状态
	aChkNames.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");
	column.setCodeNameMap(aChkNames);
	column.setOptions(1536, true);
	column.setDisplayWidth(128);

	column = ltgrid.getColumn("ocode");
	CodeNameSortedArray aChkNames_1 = new CodeNameSortedArray();//核算方式
	// Only method codes starting with '1' are offered here.
	aChkNames_1.loadFromJdbc(null, "select ocode,oname from fa_ocode where ocode like '1%' order by ocode");

	column.setCodeNameMap(aChkNames_1);

	column.setOptions(1024, true);

	dlg = new SelectCodeDialog("select ocode,oname from fa_ocode where ocode like '1%' order by ocode");

	dlg.setOption(8, false);
	dlg.setParam(0,
	1, 0,
	29, "选择");
	column.setAidInputer(dlg);

	column.setOptions(512, true);

	column.setDisplayWidth(160);

	//-----------------------------
	ltgrid.refreshPaint();

}

/** 
  * 资产变更
  */

public static final void cardChange() throws DataSetException,SQLException 
{
	// The dialog returns false to cancel; otherwise cardChange_0 opens the grid chosen by
	// typeIndex.
	if(!FixedAssetsDialog.askForChangeCondition())return;
	cardChange_0();
}

/** 
  * 将值写成SQL字符串常量的内容（单引号加倍）
  */

private static String sqlLiteral(Object value)
{
	// String.valueOf turns null into the text "null", and single quotes are doubled, e.g. O'Brien
	// becomes O''Brien. Calls with a String argument resolve to the String overload further down,
	// which keeps null as null.
	return String.valueOf(value).replace("'", "''");
}

    /**
     * Chooses the grid that cardChange_0 opens: 0 original value increase (status 4), 1
     * depreciation increase (6), 2 original value decrease (5), 3 depreciation decrease (7), 4
     * department transfer (17), 5 lifetime change (18), 6 usage state change (16), 7 other card
     * fields (19). Any other value opens nothing.
     */
    public static int typeIndex=0;

/**
 * 卡片变更登记
 */
	public static final void cardChange_0() throws DataSetException, SQLException{
	// Opens the registration grid chosen by typeIndex for the latest period. Each grid edits
	// fa_card rows carrying that change's status, picked by fcode from the period's status-1
	// cards, and keepAccounts applies them to the status-1 rows at posting. Closed or posted
	// periods are refused. The starting values of the period variables are replaced from monthlogb
	// before use.
	int year1 = 1900;              //初始年
	int month1 = 1;
	int year2 = 2999;              //终止年
	int month2 = 12;
	int flags= 0;                  //月记录标志字
	int yearU = 0;
	int monthU = 0;

	String bits400H = JDBC.sqlModFunction("flags", 0x4);
	String bits200H = JDBC.sqlModFunction("flags", 0x2);
	String bits800H = JDBC.sqlModFunction("flags", 0x8);
	String idbcode = findBcodeInsert();
	// Same period selection as the other registration methods.
	String sql1 = "select * from monthlogb where ";
	sql1  = sql1 + "(" + bits200H + "<>" + bits400H + " or ";
	sql1  = sql1 + bits400H + "<>" + bits800H + ")";
	sql1  = sql1 + " and (bcode like '" + idbcode  +"%'" + ")";
	sql1  = sql1 + " order by year,month";

	Object [][] objs = null;
	objs = JDBC.sqlSelect3((Connection)null, sql1);

	if(objs.length <= 0){
	    JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!",
	                                        "提示", JOptionPane.INFORMATION_MESSAGE);
	    return;
	}

    int ho = objs.length;
    year1  = ((Number)objs[0][0]).intValue();
    month1 = ((Number)objs[0][1]).intValue();
	year2  = ((Number)objs[ho-1][0]).intValue();
	month2 = ((Number)objs[ho-1][1]).intValue();

    flags = ((Number)objs[ho-1][3]).intValue();
	boolean yes = ((flags & 0x4)==0x4);
    // yearU and monthU give the open period. Posted periods are refused below, so the grids use
    // the latest period directly.
    yearU = ! yes ? year2 : month2 != 12 ? year2 : year2+1;
	monthU= !yes ? month2 : month2 != 12 ? month2+1: 1;

	if (objs[ho-1][4] != null){
	    JOptionPane.showMessageDialog(null, "本月财务已结帐，禁止变更卡片！",
  	                                         "卡片变更[" + year2 + "年," + month2 + "月]",
                                              JOptionPane.INFORMATION_MESSAGE);
	    return ;
	}

	if (yes) {
	    JOptionPane.showMessageDialog(null, "本月已记帐，禁止变更卡片！",
  	                                         "卡片变更[" + year2 + "年," + month2 + "月]",
                                              JOptionPane.INFORMATION_MESSAGE);
	    return ;
	}

	int [] ayearmonth = null;

	ayearmonth = new int[2];
	ayearmonth[0] = year2;
	ayearmonth[1] = month2;

/**
 * 原值变动金额输入
 */	
    if (typeIndex == 0 || typeIndex == 2) {
		// Original value changes: ovalue holds the amount of the change, which keepAccounts adds
		// for status 4 and subtracts for status 5.
		FADecreaseGrid faDecreaseGrid = new FixedAssetsAppOriginalValueChangeGrid(ayearmonth);
		faDecreaseGrid.setDatasetTablename("fa_card");
		if (typeIndex == 0) {
		   String strsql = "select * from fa_card where year=" + ayearmonth[0] + " and month=" + ayearmonth[1] + " and status=4";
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
  		// The explanation column is added only when table 221 defines expl.
  		String strSql = "select count(*) from flddef where tblid=221 and fldname='expl'";
  		int hoCount = JDBC.sqlSelectInt((Connection)null, strSql);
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
		// Picker over the period's status-1 cards, filtered by department when department posting
		// is on.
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
 * 累计折旧变动金额输入
 */	
    if (typeIndex == 1 || typeIndex == 3) {
		// Depreciation changes: tdepr holds the amount, which is added for status 6 and subtracted
		// for status 7 at posting.
		FADecreaseGrid faDecreaseGrid = new FixedAssetsAppDeprChangeGrid(ayearmonth);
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
  		int hoCount = JDBC.sqlSelectInt((Connection)null, strSql);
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
         // Department transfer rows need the target department bcode and an fcode. wunit carries
         // the "before" caption and bcode the "after" caption. keepAccounts copies bcode into the
         // status-1 card, and the register reads bcode as the receiving department and wunit as
         // the giving one.
         FACorpChange faCorpChange=new FACorpChange(){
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
  		int hoCount = JDBC.sqlSelectInt((Connection)null, strSql);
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

		tablecolumn = faCorpChange.getColumn("wunit");

		CodeNameSortedArray cnsa = new CodeNameSortedArray();
		String sqlbcodestr = null;
		// Department code length from option (132,3); a blank or non-numeric value leaves 0,
		// meaning no length limit.
		int digit = 0;
        // 部门编码位数，未设置时为0
        try {
			digit = Integer.parseInt(MainApp.getAppOptionAsText(132, 3).trim() != null
			                         && !MainApp.getAppOptionAsText(132, 3).trim().equals("")
			                         ? MainApp.getAppOptionAsText(132, 3).trim() : "0");
		}catch(Exception e){}
		String strbcode1 = "";
		String strbcode2 = "_";
		// Same length patterns as setAssetsBCode, e.g. length 2 gives "(bcode like '_') or (bcode
		// like '__')". Deprecated departments are excluded.
		if(digit != 0){
		    for(int i=1;i<=digit;i++){
				if(i > 1){
				   strbcode1 += " or ";
				}
			    strbcode1 += "(bcode like '"+strbcode2+"')";
			    strbcode2 += "_";
			}
			sqlbcodestr="select bcode,bname from bcode where ("+strbcode1+") "+
			            "and bcode<>' ' and ymdeprecated is null " + "order by bcode";

		} else {
			 sqlbcodestr="select bcode,bname from bcode where "+
			             "bcode<>' ' and ymdeprecated is null order by bcode";
		}
		cnsa.loadFromJdbc(null,sqlbcodestr);
		// wunit only gets the name map, while bcode below gets the same map plus a picker.
		tablecolumn.setCodeNameMap(cnsa);
		tablecolumn.setOptions(1536, true);
        tablecolumn.setDisplayWidth(160);

		tablecolumn = faCorpChange.getColumn("bcode");
		tablecolumn.setCodeNameMap(cnsa);
		tablecolumn.setOptions(1024, true);

        String sqlbcodestr_A = null;
		int digit_A = 0;
        try {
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
        // The picker for the target department is limited to the user's prefix, while the name map
        // covers every department.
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
         // Lifetime change rows need the new lifetime and an fcode. keepAccounts copies lifetime
         // into the status-1 card and reruns the build-card formula.
         FAUsemonthChange faUsemonthChange=new FAUsemonthChange(){
            protected String getRowErrorText(){
       		  Variant variant = new Variant();
              String result=null;
              try{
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
  		int hoCount = JDBC.sqlSelectInt((Connection)null, strSql);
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

        // iyear carries the "调整前年限" caption and gets option 512 like the other fixed columns.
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
         // Usage state change rows need the new scode and an fcode. model carries the "before"
         // caption and displays through the same scode name map. keepAccounts copies scode into
         // the status-1 card.
         FAStatusChange faStatusChange=new FAStatusChange(){
            protected String getRowErrorText(){
       		  Variant variant = new Variant();
              String result=null;
              try{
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
  		int hoCount = JDBC.sqlSelectInt((Connection)null, strSql);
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

		sql3 = "select scode,sname from fa_scode order by scode";
		selectcodedialog = new SelectCodeDialog(sql3);
		selectcodedialog.setOption(8, false);
    	selectcodedialog.setParam(0, 1, 0, 25, "选择");
		tablecolumn.setAidInputer(selectcodedialog);
        tablecolumn.setOptions(512, true);
        tablecolumn.setDisplayWidth(128);

        tablecolumn = faStatusChange.getColumn("model");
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
		// Other changes use the card-style form from CardSetup1 with status-19 rows. At posting,
		// every field whose fldhint has bit 4 set is copied to the status-1 card.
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

	/**
	 * 获得字符串选项，如未取到返回缺省值
	 */
	public static String getStringOption(int optionTabid,int optionItemid,String defaultValue) {
		// Returns the trimmed option text, or defaultValue when the option is missing, not a
		// String, or blank. Callers pass the option's own name as the default and test for it as
		// the unset marker.
		Object o=MainApp.getAppOption(optionTabid,optionItemid);
		if((o instanceof String)&&(((String)o).trim().length()!=0)) return ((String)o).trim();
		return defaultValue;
	}

	/**
	 * 字符串常量中的单引号转义
	 */
	private static String quoteLiteral(String s) {
		// Doubles single quotes; String.valueOf turns null into the text "null".
		return String.valueOf(s).replace("'","''");
	}

	/**
	 * 定义固定资产卡片一览表
	 */
	public static FAOtherChange CardSetup1(int[] yearmonth)throws DataSetException,SQLException {
		// Builds the card-style form for the status-19 change rows of one period. The first three
		// grid rows hold fcode, fname, tcode, iyear, imonth, bcode, kyear and kmonth in fixed
		// places. The remaining fields of table 221 follow, four grid columns each and eight
		// columns per row. A field is editable (blue) only when bit 4 of its fldhint is set; the
		// others are gray with option 512.
		FAOtherChange otherChange=new  FAOtherChange();
		TableColumn column;
		TableStaticCell staticCell;
		otherChange.setDatasetTablename("fa_card");
		String strSelect="select * from fa_card where year = "+yearmonth[0]+" and month = "+
			yearmonth[1]+" and status=19" ;
		if (getKeepVouByBCodeLevl() > 0) {
			strSelect +=  " and bcode like '"+quoteLiteral(idKeepBcode)+"%'";
		}
		strSelect += " order by fcode";
		otherChange.setDatasetQuery(strSelect);
		//以下 静态文本及列 按原变更流程的填写方式
		String sql="select fldid,fldname,flddisplayname,fldtype,fldhint,fldint from flddef where tblid="+
			221+" and (fldname not in('year','month','status','id','vno')) order by fldid";
		// year, month, status, id and vno are left out. Entries 5, 6 and 7 of data are then read
		// as fname, tcode and bcode, and fields from index 8 on are laid out dynamically; all of
		// this depends on the fldid order in flddef.
		Object[][] data=JDBC.sqlSelect3((Connection)null,sql);
		//字段fcode
		int displayrow=1;
		int displaycolumn=1;
		staticCell=new TableStaticCell();
		staticCell.displayCaption="编号";
		staticCell.setGridRect(displaycolumn,displayrow,1,1);
		staticCell.cellId="fcode";
		staticCell.setOptions(8,true);
		otherChange.addStaticCell(staticCell);
		column=new TableColumn();
		column.setCellId("fcode","编号");
		column.setGridRect(displaycolumn+1,displayrow,2,1);
		column.foreground=Color.blue;
		otherChange.addColumn(column);
		displaycolumn+=3;
		//字段fname
		staticCell=new TableStaticCell();
		staticCell.displayCaption="名称";
		staticCell.setGridRect(displaycolumn,displayrow,1,1);
		staticCell.cellId="fname";
		staticCell.setOptions(8,true);
		otherChange.addStaticCell(staticCell);
		column=new TableColumn();
		column.setCellId("fname","名称");
		column.setGridRect(displaycolumn+1,displayrow,4,1);
		// Column 4 of data is fldhint, and bit 4 makes the field editable.
		if(((((Number)data[5][4]).intValue())&0x4)!=0x4) {
			column.foreground=Color.gray;
			column.setOptions(512,true);
		}else {
			column.foreground=Color.blue;
		}
		otherChange.addColumn(column);
		//字段tcode
		displayrow++;
		displaycolumn=1;
		staticCell=new TableStaticCell();
		staticCell.displayCaption="资产类别";
		staticCell.setGridRect(displaycolumn,displayrow,1,1);
		staticCell.cellId="tcode";
		staticCell.setOptions(8,true);
		otherChange.addStaticCell(staticCell);
		column=new TableColumn();
		column.setCellId("tcode","资产类别");
		column.setGridRect(displaycolumn+1,displayrow,3,1);
		if(((((Number)data[6][4]).intValue())&0x4)!=0x4) {
			column.foreground=Color.gray;
			column.setOptions(512,true);
		}else {
			column.foreground=Color.blue;
		}
		otherChange.addColumn(column);
		displaycolumn+=4;
		//字段year
		staticCell=new TableStaticCell();
		staticCell.displayCaption="建卡年度";
		staticCell.setGridRect(displaycolumn,displayrow,1,1);
		staticCell.cellId="iyear";
		staticCell.setOptions(8,true);
		otherChange.addStaticCell(staticCell);
		column=new TableColumn();
		column.setCellId("iyear","建卡年度");
		column.setGridRect(displaycolumn+1,displayrow,1,1);
		column.foreground=Color.gray;
		column.setOptions(512,true);
		otherChange.addColumn(column);
		displaycolumn+=2;
		//字段imonth
		staticCell=new TableStaticCell();
		staticCell.displayCaption="建卡月度";
		staticCell.setGridRect(displaycolumn,displayrow,1,1);
		staticCell.cellId="imonth";
		staticCell.setOptions(8,true);
		otherChange.addStaticCell(staticCell);
		column=new TableColumn();
		column.setCellId("imonth","建卡月度");
		column.setGridRect(displaycolumn+1,displayrow,1,1);
		column.foreground=Color.gray;
		column.setOptions(512,true);
		otherChange.addColumn(column);
		//字段bcode
		displayrow++;
		displaycolumn=1;
		staticCell=new TableStaticCell();
		staticCell.displayCaption="使用部门";
		staticCell.setGridRect(displaycolumn,displayrow,1,1);
		staticCell.cellId="bcode";
		staticCell.setOptions(8,true);
		otherChange.addStaticCell(staticCell);
		column=new TableColumn();
		column.setCellId("bcode","使用部门");
		column.setGridRect(displaycolumn+1,displayrow,3,1);
		if(((((Number)data[7][4]).intValue())&0x4)!=0x4) {
			column.foreground=Color.gray;
			column.setOptions(512,true);
		}else {
			column.foreground=Color.blue;
		}
		otherChange.addColumn(column);
		displaycolumn+=4;
		//字段kyear
		staticCell=new TableStaticCell();
		staticCell.displayCaption="记帐年度";
		staticCell.setGridRect(displaycolumn,displayrow,1,1);
		staticCell.cellId="kyear";
		staticCell.setOptions(8,true);
		otherChange.addStaticCell(staticCell);
		column=new TableColumn();
		column.setCellId("kyear","记帐年度");
		column.setGridRect(displaycolumn+1,displayrow,1,1);
		column.foreground=Color.gray;
		column.setOptions(512,true);
		otherChange.addColumn(column);
		displaycolumn+=2;
		//字段kmonth
		staticCell=new TableStaticCell();
		staticCell.displayCaption="记帐月度";
		staticCell.setGridRect(displaycolumn,displayrow,1,1);
		staticCell.cellId="kmonth";
		staticCell.setOptions(8,true);
		otherChange.addStaticCell(staticCell);
		column=new TableColumn();
		column.setCellId("kmonth","记帐月度");
		column.setGridRect(displaycolumn+1,displayrow,1,1);
		column.foreground=Color.gray;
		column.setOptions(512,true);
		otherChange.addColumn(column);
		//其他字段
		String fldname,fldtext;
		int  fieldindex=8;//第九条记录起的字段为多余动态加的字段
		int  fldclass=0;
		// cellindex counts grid cells from 0 in rows of 8. Example: 24 gives column 1, row 4; 28
		// gives column 5, row 4; 32 gives column 1, row 5. Each field's caption goes at that
		// column, and its three-cell input sits just to the right.
		int  cellindex=24;//前三行已占用，每个字段占4个坐标，一行8坐标
		displayrow=0;
		for(int i=fieldindex;i<data.length;i++) {
			fldname=data[i][1].toString().toLowerCase();
			fldtext=data[i][2].toString();
			fldclass=(data[i][4]!= null && data[i][4] instanceof Number ?  ((Number)data[i][4]).intValue():0);
			displaycolumn=cellindex%8+1;
			displayrow=cellindex/8+1;
			//字段fldname
			staticCell=new TableStaticCell();
			staticCell.displayCaption=fldtext;
			staticCell.cellId=fldname;
			staticCell.setGridRect(displaycolumn,displayrow,1,1);
			staticCell.setOptions(8,true);
			otherChange.addStaticCell(staticCell);
			column=new TableColumn();
			column.setCellId(fldname,fldtext);
			if(((fldclass)&0x4)!=0x4) {
				column.foreground=Color.gray;
				column.setOptions(512,true);
			}else {
				column.foreground=Color.blue;
			}
			column.setGridRect(displaycolumn+1,displayrow,3,1);
			otherChange.addColumn(column);
			//代码类别处理
			cellindex+=4;
			// Column 5 is fldint. A non-null value is an expltype whose expl entries become this
			// field's code-name map.
			if(data[i][5]!=null) {
				int explexpltype=((Number)data[i][5]).intValue();
				CodeNameSortedArray empcodeMap=new CodeNameSortedArray();
				empcodeMap.loadFromJdbc(null,"select explcode,expl from expl where expltype="+explexpltype);
				column.setCodeNameMap(empcodeMap);
				//作为代码处理时像键盘输入
				column.setOptions(33554560,true);
			}
		}
		//设置窗口大小：行数按最后一个动态字段所在行确定
		int gridyxlen[]=new int[displayrow+1];
		// One height per grid row up to the last dynamic field's row: 32 for the first entry and
		// 26 for the rest. With no dynamic fields displayrow stays 0, and only one height is
		// given.
		gridyxlen[0]=32;
		for(int i=1;i<gridyxlen.length;i++) gridyxlen[i]=26;
		// A 20-wide leading column followed by eight 90-wide columns, matching the eight grid
		// columns per row.
		otherChange.setGridXY(new int[] {20,90,90,90,90,90,90,90,90},gridyxlen);
		//设置第一行数据格式
		//列tcode
		column=otherChange.getColumn("tcode");
		CodeNameSortedArray empcodeMap=new CodeNameSortedArray();
    	empcodeMap.loadFromJdbc(null,"select tcode,tname from fa_tcode order by tcode");
    	column.setCodeNameMap(empcodeMap);
        SelectCodeDialog empCodeDialog;
        empCodeDialog=new SelectCodeDialog("select tcode,tname from fa_tcode order by tcode");
        empCodeDialog.setOption(8,false);
        empCodeDialog.setParam(0,1,0,29,"选择"); 
        column.setAidInputer(empCodeDialog);
        column.setOptions(512,true);
        column.setOptions(1024,true);
        //列bcode
        column=otherChange.getColumn("bcode");
        empcodeMap=new CodeNameSortedArray();
        String sqlt=null;
    	int bcodelevl=0;
    	try {
	    	// Department code length option; a blank or unreadable value gives 0.
	    	String bcodeleStr=(MainApp.getAppOptionAsText(132,3)==null ||
	    		MainApp.getAppOptionAsText(132,3).trim().equals("")) ?
	    		"0":MainApp.getAppOptionAsText(132,3).trim();
			bcodelevl=Integer.parseInt(bcodeleStr);
    	}catch(Exception e) {
    		
    	}
    	if(bcodelevl!=0) {
    		String bcodelevlcstr="";
    		String bcodelevls="_";
    		for(int ind=1;ind<=bcodelevl;ind++) {
    			if(ind>1) bcodelevlcstr+=" or ";
    			bcodelevlcstr+="(bcode like '"+bcodelevls+"')";
    			bcodelevls+="_";
    		}
    		sqlt="select bcode,bname from bcode where ("+bcodelevlcstr+") and bcode<>' ' and ymdeprecated is null"+" order by bcode";
    	}else {	
    		sqlt="select bcode,bname from bcode where bcode<>' ' and ymdeprecated is null"+" order by bcode";
    	}
    	empcodeMap.loadFromJdbc(null,sqlt);
    	column.setCodeNameMap(empcodeMap);
    	sqlt=null;
    	bcodelevl=0;
    	try {
	    	String bcodeleStr=(MainApp.getAppOptionAsText(132,3)==null ||
	    		MainApp.getAppOptionAsText(132,3).trim().equals(""))?
	    			"0":MainApp.getAppOptionAsText(132,3).trim();
			bcodelevl=Integer.parseInt(bcodeleStr);
    	}catch(Exception e) {
    		
    	}
    	if(bcodelevl!=0) {
    		String bcodelevlcstr="";
    		String bcodelevls="_";
    		for(int ind=1;ind<=bcodelevl;ind++) {
    			if(ind>1) bcodelevlcstr+=" or ";
    			bcodelevlcstr+="(bcode like '"+bcodelevls+"')";
    			bcodelevls+="_";
    		}
    		sqlt="select bcode,bname,shortcode from bcode where ("+bcodelevlcstr+") and bcode<>' ' and ymdeprecated is null";
    	}else {	
    		sqlt="select bcode,bname,shortcode from bcode where bcode<>' ' and ymdeprecated is null";
    	}
    	// Only the picker is restricted to the user's department prefix.
    	if (getKeepVouByBCodeLevl() > 0) {
			sqlt += " and bcode like '"+quoteLiteral(FixedAssetsApp.idKeepBcode)+"%'";
		}
    	sqlt += " order by bcode";
    	empCodeDialog=new SelectCodeDialog(sqlt);
        empCodeDialog.setOption(8,false);
        empCodeDialog.setParam(0,1,2,29,"选择"); 
        column.setAidInputer(empCodeDialog);
        column.setOptions(512,true);
        column.setOptions(1024,true);    
        //列scode
        column=otherChange.getColumn("scode");
        empcodeMap=new CodeNameSortedArray();
    	empcodeMap.loadFromJdbc(null,"select scode,sname from fa_scode order by scode");
    	column.setCodeNameMap(empcodeMap);
        empCodeDialog=new SelectCodeDialog("select scode,sname from fa_scode order by scode");
        empCodeDialog.setOption(8,false);
        empCodeDialog.setParam(0,1,0,25,"选择"); 
        column.setAidInputer(empCodeDialog);
        column.setOptions(512,true);
        column.setOptions(1024,true);
        //列ocode
        column=otherChange.getColumn("ocode");
        empcodeMap=new CodeNameSortedArray();
    	// Names are loaded only for codes starting with '0', while the picker lists every code.
    	empcodeMap.loadFromJdbc(null,"select ocode,oname from fa_ocode where ocode like '0%' order by ocode");
    	column.setCodeNameMap(empcodeMap);
        empCodeDialog=new SelectCodeDialog("select ocode,oname from fa_ocode order by ocode");
        empCodeDialog.setOption(8,false);
        empCodeDialog.setParam(0,1,0,29,"选择"); 
        column.setAidInputer(empCodeDialog);
        column.setOptions(512,true);
        column.setOptions(1024,true);       
        //列dcode
        column=otherChange.getColumn("dcode");
        empcodeMap=new CodeNameSortedArray();
    	empcodeMap.loadFromJdbc(null,"select dcode,dname from fa_dcode order by dcode");
    	column.setCodeNameMap(empcodeMap);
        empCodeDialog=new SelectCodeDialog("select dcode,dname from fa_dcode order by dcode");
        empCodeDialog.setOption(8,false);
        empCodeDialog.setParam(0,1,0,25,"选择"); 
        column.setAidInputer(empCodeDialog);
        column.setOptions(512,true);
        column.setOptions(1024,true); 
        //列bdate
        column=otherChange.getColumn("bdate");
        //返回表单
        return otherChange;
	}

	/**
	 * 录入本期工作量
	 */
	public final static void worksInput()throws DataSetException,SQLException {
		// Opens entry of the month's work quantity (thework) for status-1 cards with method code
		// '02' in the latest, unposted period. Closed or posted periods, and periods with no such
		// card, are refused. monthInit clears thework when it copies cards into the next month.
		if(getKeepVouByBCodeLevl() > 0) {
			if(!FixedAssetsDialog.askForKeepBcode()) return;
		}
		//默认部门
		String bcodeInsert=FixedAssetsApp.findBcodeInsert();
		//顺找出第一个哪个月工作量未设置
		String  flaggylistedsql=JDBC.sqlModFunction("flags",4);
		String  flagzjsql=JDBC.sqlModFunction("flags",2);
		String  flagjzsql=JDBC.sqlModFunction("flags",8);
		Object rdate[][]=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("+flagzjsql+"<>"+flaggylistedsql+
						" or "+flaggylistedsql+"<> "+flagjzsql+") and (bcode like '"+quoteLiteral(bcodeInsert)+"%')"+
							" order by year,month");
		if(rdate.length<=0) {
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",
				JOptionPane.INFORMATION_MESSAGE);
			return ;
		}
		int count=rdate.length;
		int rsyear=1*((Number)rdate[0][0]).intValue();
		int rsmonth=1*((Number)rdate[0][1]).intValue();
		rsyear=1*((Number)rdate[count-1][0]).intValue();
		rsmonth=1*((Number)rdate[count-1][1]).intValue();
		int rsflags=1*((Number)rdate[count-1][3]).intValue();
		// Posted flag of the latest period.
		boolean accountclosed=((rsflags&4)==4);
		if((rdate[count-1][4]!=null)) {
			JOptionPane.showMessageDialog(null,
				"本月财务已结帐，禁止录入！",
				"录工作量["+rsyear+"年,"+rsmonth+"月]",
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if(accountclosed)  {
			JOptionPane.showMessageDialog(null,
				"本月已记帐，禁止录入！",
				"录工作量["+rsyear+"年,"+rsmonth+"月]",
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int yearmonth[]={rsyear,rsmonth};
		// Only status-1 cards with dcode '02' are listed.
		String querysql="select * from fa_card where year="+rsyear+" and month="+rsmonth+" and "+
						"status=1 and dcode='02'";
		//现在按部门录
		if (getKeepVouByBCodeLevl() > 0) {
			querysql += " and bcode like '"+quoteLiteral(FixedAssetsApp.idKeepBcode)+"%'";
		}
		querysql += " order by fcode";
		Object dd[][]=JDBC.sqlSelect3((Connection)null,querysql);
		if(dd.length==0) {
			JOptionPane.showMessageDialog(null,
				"本月不存在按工作量法提折旧的资产！",
				"录工作量["+rsyear+"年"+rsmonth+"月]",
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		GridTable grid=new GridTable(){};
		// The grid gets row flags 60 and edits fa_card directly.
		grid.setRwFlags(60,true);
		grid.setDatasetTablename("fa_card");
		grid.setDatasetQuery(querysql);
		grid.addColumns(new String[] {
			"fcode","fname","scode","wunit","thework"
		},new String[] {
			"资产编号","资产名称","使用状态","工作量单位","本月工作量"
		});
		ErpdataDataWindow.createTableInternalFrame("录工作量["+rsyear+"年"+rsmonth+"月]",grid);
		// Every column except thework gets option 512 and a display width.
		TableColumn privCol=grid.getColumn("scode");
		CodeNameSortedArray scodeMap=new CodeNameSortedArray();
		scodeMap.loadFromJdbc(null,"select scode,sname from fa_scode order by scode");
		privCol.setCodeNameMap(scodeMap);
		privCol.setOptions(512,true);
		privCol.setDisplayWidth(96);
		privCol=grid.getColumn("fname");
		privCol.setOptions(512,true);
		privCol.setDisplayWidth(192);
		privCol=grid.getColumn("wunit");
		privCol.setOptions(512,true);
		privCol.setDisplayWidth(96);
		privCol=grid.getColumn("fcode");
		privCol.setOptions(512,true);
		privCol.setDisplayWidth(96);
		grid.refreshPaint();
		return ;
	}

 
   /**
    * Name of the fa_card column whose amounts are allocated, taken from option (132,7); it must be
    * a flddef field of type -10. getShareSetup, getShareDepreciation and goShareDepreciation set
    * it.
    */
   public static String THEDEPRFLD=new String();
   /**
    * Voucher type of the allocation voucher, set by getShareSetup and goShareDepreciation.
    */
   public static int VTYPE;
   
   //获得分摊折旧
   //1.检查分摊折旧本月是否已记帐,未记帐返回错误;
   //2.检查分摊折旧本月是否已生成,已生成且要重新生成,必须首先删除本月已生成的折旧分摊凭证,否则返回错误;
   public static final boolean getShareSetup()throws DataSetException,SQLException
   {
   
       // Checks that allocation can run for the latest period: the period must exist, must not be
       // closed, and must be posted, and an earlier allocation must be confirmed by the user.
       // Every depreciating card's department needs fa_acode and its category depr_acode.
       // THEDEPRFLD must name a currency field and VTYPE an existing voucher type. Returns true
       // only when every check passes, and sets THEDEPRFLD and VTYPE along the way.
       int i;
       int flagsd=0;
       int year,month;
       int thisYear,thisMonth;
       int countRow;
       int d,m;
       String sql;
       int count;
       String bcode=findBcodeInsert();
       //检查月志是否已记帐,并取出最后一条月志值;
       String f1=JDBC.sqlModFunction("flags",4);
       String f2=JDBC.sqlModFunction("flags",2);
       String f3=JDBC.sqlModFunction("flags",8);
       Object[][] records=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("+f2+"<>"+f1+" or "+f1+"<>"+f3+") and (bcode like'"+sqlLiteral(bcode)+"%') order by year,month");
       if(records.length<=0)
       {
	JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
	return false;
       }
       countRow=records.length;
       d=((Number)records[0][0]).intValue();
       m=((Number)records[0][1]).intValue();
       thisYear=((Number)records[countRow-1][0]).intValue();
       thisMonth=((Number)records[countRow-1][1]).intValue();
       
       //取出flags字段;
       flagsd=((Number)records[countRow-1][3]).intValue();
       // True when bit 4 is set, i.e. the period is posted.
       boolean monthOpened = (flagsd&4)==4;
       
       //已记帐时的下一会计期间;
       year=thisYear;
       month=thisMonth;
       if(monthOpened==true)
       {
	if(thisMonth!=12)month=thisMonth+1;
	else
	{
	   year=thisYear+1;
	   month=1;
	}
       }

       //本月财务是否已结帐;
       Object firstVoucher = records[ countRow-1][4];
       if (firstVoucher != null) {
	   JOptionPane.showMessageDialog(null, "本月财务已结帐，无法生成分摊折旧凭证！",
		   "分摊折旧[" + thisYear + "年," + thisMonth
		   + "月]", JOptionPane.INFORMATION_MESSAGE);
	   return false;
       }
       //本月是否未记帐;
       if (monthOpened == false) {
	   JOptionPane.showMessageDialog(null, "本月还未记帐！", "分摊折旧["
		   + thisYear + "年," + thisMonth + "月]",
		   JOptionPane.INFORMATION_MESSAGE);
	   return false;
       }

       //检测本月是否已生成分摊折旧，如果已生成，且仍要重新生成，则必须首先手工删除已分摊折旧的凭证，程序不处理;
       sql="select count(*) from fa_card where (status=1 or status=21) and (id is not null) and (year="+thisYear+") and (month="+thisMonth+")";
       //检测本次编码是否已分摊过;
       if(getKeepVouByBCodeLevl()>0)
       {   sql+=" and (bcode like '"+sqlLiteral(idKeepBcode)+"%')";
       }
       // Cards of the period that already carry an id were linked to an allocation voucher by
       // goShareDepreciation.
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count>0)
       {   
           i=JOptionPane.showOptionDialog(null,"本月折旧已分摊过。如果要重新分摊，则用户必须首先手工删除已分摊的折旧凭证。继续吗？","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,null,null);
           if(i!=JOptionPane.YES_OPTION)
           {
              return false;
           }
       }

       //检查是否所有部门的折旧分摊入帐科目都已定义;
       sql="SELECT count(*) FROM fa_card,bcode WHERE (fa_card.bcode = bcode.bcode) and (year="+thisYear+") and (month="+thisMonth+") and (status=1 or status=21) and (thedepr>0 and (bcode.fa_acode='' or bcode.fa_acode is null))";
       // Counts depreciating cards (thedepr>0) whose department lacks an expense account; any such
       // card blocks allocation.
       if(getKeepVouByBCodeLevl()>0)
       {
          sql+=" and (fa_card.bcode like '"+sqlLiteral(idKeepBcode)+"%')";
       }
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count>0)
       {
          JOptionPane.showMessageDialog(null,"部门表中各部门对应的折旧费用入帐科目未定义全！","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return false;
       }

       //检查是否所有资产类别的累计折旧入帐科目都已定义;
       sql="SELECT count(*) FROM fa_card,fa_tcode WHERE (fa_card.tcode = fa_tcode.tcode) and (year="+thisYear+") and (month="+thisMonth+") and (status=1 or status=21) and (thedepr>0 and (fa_tcode.depr_acode='' or fa_tcode.depr_acode is null))";
       // Same check for categories that lack an accumulated depreciation account.
       if(getKeepVouByBCodeLevl()>0)
       {
          sql+=" and (fa_card.bcode like '"+sqlLiteral(idKeepBcode)+"%')";
       }
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count>0)
       {
          JOptionPane.showMessageDialog(null,"资产类别表中各资产类别对应的累计折旧入帐科目未定义全！","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return false;
       }

      //取分摊折旧字段;
       THEDEPRFLD=getStringOption(132,7,"THEDEPRFLD");
       // The field must exist in flddef with type -10.
       sql="select count(*) from flddef where fldname='"+sqlLiteral(THEDEPRFLD)+"' and fldtype=-10";
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count==0)
       {  JOptionPane.showMessageDialog(null,"分摊折旧字段："+THEDEPRFLD+"定义错误！","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return false;
       }

       //取分摊折旧的凭证类别;
       String stVtype=getStringOption(132,2,"VTYPE");
       // getStringOption returns its default "VTYPE" when the option is unset. In that case the
       // user is told and the method returns false.
       if(stVtype.equals("VTYPE")==true)
       {
    	   JOptionPane.showMessageDialog(null,"请在系统选项中定义分摊折旧凭证类别","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return false;
       }
       else
       {
          // A non-numeric option value throws NumberFormatException to the caller.
          VTYPE=Integer.parseInt(stVtype);
       }

       //检查分摊凭证类别是否定义;
       sql="select count(*) from vtype where vtype="+VTYPE;
       // The type must exist in vtype.
       count=JDBC.sqlSelectInt((Connection)null,sql);
       if(count==0)
       {
        JOptionPane.showMessageDialog(null,"分摊折旧凭证类别没定义或定义错","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
        return false;
       }
       return true;
   }

   //获得特定部门的折旧分摊金额;
   public static final BigDecimal getShareDepreciation(String pBcode)throws DataSetException,SQLException
   {
   
       // Returns the total of THEDEPRFLD for status 1 and 21 cards of departments starting with
       // pBcode, in the latest logged period whether posted or not. Amounts are summed per
       // department, category and account pair, and each group sum passes through
       // Type.toBigDecimal with 2 before being added. Returns 0 when no period exists or the field
       // is not a currency field.
       BigDecimal money=new BigDecimal(0);
       int countRow;
       int d,m;
       int flagsd=0;
       BigDecimal ret = new BigDecimal(0);
       int thisYear,thisMonth;
       Object recordsb[][];
       String sql;
   
       String bcode=findBcodeInsert();
   
       //检查月志是否已记帐,并取出最后一条月志值;
       String f1=JDBC.sqlModFunction("flags",4);
       String f2=JDBC.sqlModFunction("flags",2);
       String f3=JDBC.sqlModFunction("flags",8);
       Object[][] records=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("+f2+"<>"+f1+" or "+f1+"<>"+f3+") and (bcode like'"+sqlLiteral(bcode)+"%') order by year,month");
       if(records.length<=0)
       {
	JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
	return ret;
       }
       countRow=records.length;
       d=((Number)records[0][0]).intValue();
       m=((Number)records[0][1]).intValue();
       thisYear=((Number)records[countRow-1][0]).intValue();
       thisMonth=((Number)records[countRow-1][1]).intValue();
   
       //取出flags字段;
       flagsd=((Number)records[countRow-1][3]).intValue();
       boolean monthOpened = (flagsd&4)==4;
   
       //计算折旧分摊金额;
   
       THEDEPRFLD=getStringOption(132,7,"THEDEPRFLD");
       if(JDBC.sqlSelectInt((Connection)null,"select count(*) from flddef where fldname='"+sqlLiteral(THEDEPRFLD)+"' and fldtype=-10")==0)
       {  JOptionPane.showMessageDialog(null,"分摊折旧字段："+THEDEPRFLD+"定义错误！","分摊折旧["+thisYear+"年,"+thisMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
          return ret;
       }
       // Groups by department, category and both accounts; the having clause drops groups whose
       // sum is null or zero.
       sql=" select fa_card.bcode,fa_card.tcode,bcode.fa_acode,fa_tcode.depr_acode,"+
          "sum(fa_card."+THEDEPRFLD+") as depr from fa_card,bcode,fa_tcode";
       sql+=" where (fa_card.bcode=bcode.bcode) and "+
       "(fa_card.tcode=fa_tcode.tcode) and (year="+thisYear+") and (month="+thisMonth+") and (status=1 or status=21)";
       //由部门编码确定本次应分摊折旧的范围;
       sql+=" and (fa_card.bcode like '"+sqlLiteral(pBcode)+"%')";
   
       //最后,分组计算;
       sql+=" group by fa_card.bcode,fa_card.tcode,bcode.fa_acode,fa_tcode.depr_acode";
       sql+=" having (sum("+THEDEPRFLD+") is not null) and (sum("+THEDEPRFLD+") <>0) order by fa_card.bcode,fa_card.tcode";
       Message.out.println(sql);
       recordsb=JDBC.sqlSelect3((Connection)null,sql);
       // Adds up the group sums; with no groups the result stays 0.
       for(d=0;d<recordsb.length;d++)
       {
    	if(recordsb.length==0)money=new BigDecimal(0);
    	else money = Type.toBigDecimal((Number) recordsb[d][4],2);
    	ret=ret.add(money);
       }
       return ret;
   }

   //SQL字符串常量中的单引号转义;
   private static String sqlLiteral(String s)
   {
       // Doubles single quotes and keeps null as null. Calls with a String argument resolve to
       // this overload.
       return s==null ? null : s.replace("'", "''");
   }
  /**
   * Suffix appended to every allocation line's department code when it is neither empty nor a
   * single space; read from option (132,6).
   */
  public static String BCODEADDCODE = new String();
  /**
   * 分摊计提折旧
   *
   */
  public static final void goShareDepreciation() throws DataSetException, SQLException {
    // Creates the monthly depreciation allocation voucher for the latest period. After the same
    // checks as getShareSetup, it sums THEDEPRFLD per department, category and accounts. The sums
    // are merged into debit lines per expense account and department and credit lines per
    // accumulated depreciation account and department. One voucher header and its lines are
    // inserted, the period's cards are linked to the voucher through id, and the voucher window
    // opens. In department mode the voucher type is chosen within vtypelimit.
    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
      if (FixedAssetsDialog.askForKeepBcode() == false) { //非总部，用户选择部门, 如果用户选择了放弃按钮或窗口的关闭按钮，则返回
        return;
      }
    }
    String bcodeInsert = FixedAssetsApp.findBcodeInsert();
    String sql = "select * from monthlogb where (" + JDBC.sqlModFunction("flags", 2) +
       "<>" + JDBC.sqlModFunction("flags", 4) + " or " + JDBC.sqlModFunction("flags", 4) +
            "<>" + JDBC.sqlModFunction("flags", 8) + ") and (bcode like ?)" + " order by year,month";
    // The prefix is bound as a parameter with "%".
    Object[][] monthStatus = selectRows(sql, new Object[] {bcodeInsert + "%"});
    if (monthStatus.length > 0) {
      int maxRows = monthStatus.length;
      int minYear = ( (Number) monthStatus[0][0]).intValue();
      int minMonth = ( (Number) monthStatus[0][1]).intValue();
      int maxYear = ( (Number) monthStatus[maxRows - 1][0]).intValue();
      int maxMonth = ( (Number) monthStatus[maxRows - 1][1]).intValue();
      int flags = ( (Number) monthStatus[maxRows - 1][3]).intValue();
      boolean has4 = ( (flags & 4) == 4);
      int cyear = (has4 ? (maxMonth == 12 ? maxYear + 1 : maxYear) : maxYear);
      int cmonth = (has4 ? (maxMonth == 12 ? 1 : maxMonth + 1) : maxMonth);
      // A closed period (column 4 set) or an unposted period (bit 4 clear) stops allocation.
      if (monthStatus[maxRows - 1][4] != null) { //已结帐
        JOptionPane.showMessageDialog(null,"本月财务已结帐，无法生成分摊折旧凭证！",
                "分摊折旧["+maxYear+"年,"+maxMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      else if (has4 == false) { //还未记帐
        JOptionPane.showMessageDialog(null,"本月还未记帐！",
                "分摊折旧["+maxYear+"年,"+maxMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      // Cards of the period already linked to a voucher mean an allocation was done; only Yes lets
      // it go on.
      sql = "select count(*) from fa_card where (status=1 or status=21) and (id is not null) and (year=" + maxYear + ") and (month=" + maxMonth + ")";
      Object[] params = new Object[0];
      //如果是非总部，则只能该部门设备分摊
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        sql = sql + " and (bcode like ?)";
        params = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
      }
      if (selectInt(sql, params) > 0) {
        int answer = JOptionPane.showOptionDialog(null,
            "本月折旧已分摊过。如果要重新分摊，则用户必须首先手工删除已分摊的折旧凭证。继续吗？",
            "分摊折旧[" + maxYear + "年," + maxMonth + "月]",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE, null,
            null, null);
        if (answer != JOptionPane.YES_OPTION) { //不是 "是" 标志
          return;
        }
      }
      //检查部门表中各部门对应的折旧费用入帐科目是否定义全
      sql = "SELECT count(*) FROM fa_card,bcode WHERE (fa_card.bcode = bcode.bcode) and (year=" + maxYear + ") and (month=" + maxMonth + ") and (status=1 or status=21) and " +
          "(thedepr>0 and (bcode.fa_acode='' or bcode.fa_acode is null))";
      params = new Object[0];
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        sql = sql + " and (fa_card.bcode like ?)";
        params = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
      }
      int count = selectInt(sql, params);
      if (count > 0) { //如果有未定义的, count==0 时表示全部己定义
        JOptionPane.showMessageDialog(null,"部门表中各部门对应的折旧费用入帐科目未定义全！",
            "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //检查资产类别表中各资产类别对应的累计折旧入帐科目是否定义全
      sql = "SELECT count(*) FROM fa_card,fa_tcode WHERE (fa_card.tcode = fa_tcode.tcode) and (year=" + maxYear + ") and (month=" + maxMonth + ") and (status=1 or status=21) and " +
          "(thedepr>0 and (fa_tcode.depr_acode='' or fa_tcode.depr_acode is null))";
      params = new Object[0];
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        sql = sql + " and (fa_card.bcode like ?)";
        params = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
      }
      count = selectInt(sql, params);
      if (count > 0) { //如果有未定义的, count==0 时表示全部己定义
        JOptionPane.showMessageDialog(null,"资产类别表中各资产类别对应的累计折旧入帐科目未定义全！",
              "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //获取用户存放折旧金额的字段名
      THEDEPRFLD = FixedAssetsApp.getStringOption(132, 7, "THEDEPRFLD");
      // THEDEPRFLD is bound as a parameter here.
      sql = "select count(*) from flddef where fldname=? and fldtype=-10";
      count = selectInt(sql, new Object[] {THEDEPRFLD});
      if (count == 0) {
        JOptionPane.showMessageDialog(null,"分摊折旧字段：" + THEDEPRFLD + "定义错误！",
              "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //如果是非总部，则折旧凭证类别只能在 vtypelimit 字段中选取
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        // The user's allowed voucher types; a missing or empty value stops with a message.
        Object[][] limitRows = selectRows("select vtypelimit from users where usercode =?",
            new Object[] {ErpdataConfig.getCurrentConfig().curUserCode});
        String vtypelimit = (limitRows.length > 0 && limitRows[0][0] != null) ? limitRows[0][0].toString() : null;
        if (vtypelimit == null||vtypelimit.equals(null)||vtypelimit.length()<=0) {
          JOptionPane.showMessageDialog(null,"请定义该部门凭证类别",
                "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        int param[] = new int[2];
        param[0] = maxYear;
        param[1] = maxMonth;
        // Lets the user choose the voucher type and number; a false result stops.
        if (FixedAssetsDialog.askForKeepVoucher(param) == false) {
          return;
        }
        try {
          // vtypelimit is pasted into the IN list as it stands, so it must be a comma-separated
          // list of numeric voucher types. If this query fails, the run stops.
          VTYPE = selectInt("select vtype from vtype where vname=? and vtype in (" + vtypelimit + ")",
                            new Object[] {FixedAssetsApp.sVoucherType});
        }
        catch (Exception ex) {
          ex.printStackTrace(Message.out);
          return;
        }
      }
      else {
        // Without department posting the type comes from option (132,2); getting "VTYPE" back from
        // getStringOption means it is unset.
        String svtype = FixedAssetsApp.getStringOption(132, 2, "VTYPE");
        if (svtype.equals("VTYPE")) {
          JOptionPane.showMessageDialog(null,"请在系统选项中定义分摊折旧凭证类别",
                "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        VTYPE = Integer.parseInt(svtype);
      }
      // The resolved type must exist.
      count = JDBC.sqlSelectInt((Connection) null, "select count(*) from vtype where vtype=" + VTYPE);
      if (count == 0) {
        JOptionPane.showMessageDialog(null,"分摊折旧凭证类别没定义或定义错",
              "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      BCODEADDCODE = MainApp.getAppOptionAsText(132, 6);
      if (MainApp.isDebug) {
        Message.out.println("idKeepBcode="+ FixedAssetsApp.idKeepBcode); //debug
      }
      // Same grouping as getShareDepreciation, but for the user's prefix. Result columns are 0
      // bcode, 1 tcode, 2 the department's fa_acode, 3 the category's depr_acode and 4 the summed
      // amount.
      sql = " select fa_card.bcode,fa_card.tcode,bcode.fa_acode,fa_tcode.depr_acode,sum(fa_card."+THEDEPRFLD+") as depr from fa_card,bcode,fa_tcode";
      sql += " where (fa_card.bcode=bcode.bcode) and (fa_card.tcode=fa_tcode.tcode) and (year=" + maxYear + ") and (month=" + maxMonth + ") and (status=1 or status=21)";
      params = new Object[0];
      //如果是非总部，则折旧分摊只能在所有资产的一部分FA_CARD表中运行
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        sql = sql + " and (fa_card.bcode like ?)";
        params = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
      }
      sql += " group by fa_card.bcode,fa_card.tcode,bcode.fa_acode,fa_tcode.depr_acode having (sum("+THEDEPRFLD+") is not null) and (sum("+THEDEPRFLD+") <>0) order by fa_card.bcode,fa_card.tcode";
      if (MainApp.isDebug) {
        Message.out.println(sql);
      }
      // Voucher date is the last day of the period, e.g. 2008-2 gives 2008-2-29. Oracle wraps it
      // in to_date and other databases quote it.
      int days = Utilities.getDaysOfMonth(maxYear, maxMonth);
      String cdate = maxYear + "-" + maxMonth + "-" + days;
      boolean isOracle = (JDBC.currentDatabaseType == 4);
      if (isOracle) {
        cdate = "to_date('"+cdate+"','yyyy-mm-dd')";
      }
      else {
        cdate = "'"+cdate+"'";
      }
      String userName = ErpdataConfig.getCurrentConfig().userName;
      Object[][] ot = selectRows(sql, params);
      // With no non-zero amounts nothing is written and no voucher number is used.
      if (ot.length == 0) {
        Message.out.println("没有可以分摊的数据");
        if (MainApp.isDebug) {
          Message.out.println(sql);
        }
        return;
      }
      //插入一记录（凭证头记录）
      int vno=0;
      //计算该期间新凭证
      sql = "select max(vno) from hvoucher where year=" + maxYear + " and month=" + maxMonth + " and vtype=" + VTYPE;
      // The new voucher number is one past the period's maximum for this type.
      vno = JDBC.sqlSelectInt((Connection) null, sql);
      vno++;
      // The preparer name is bound as the only parameter.
      String insertvoucherhead = maxYear + "," + maxMonth + "," + VTYPE + "," + vno + "," + cdate + "," + "0," + "?";
      insertvoucherhead = "insert into hvoucher (year,month,vtype,vno,vdate,vappendix,vprepare) values(" + insertvoucherhead + ")";
      if (MainApp.isDebug) {
        Message.out.println(insertvoucherhead);
      }
      PreparedStatement stat = null;
      try {
        stat = prepare(insertvoucherhead, new Object[] {userName});
        stat.executeUpdate();
      }
      catch (SQLException ex) {
        // A header failure is printed and stops the method before any line is written.
        ex.printStackTrace(Message.out);
        return;
      }
      finally {
        if (stat != null) {
          try {
            stat.close();
          }
          catch (SQLException ex1) {
          }
        }
      }
      //生成凭证内容
      String expl = "提"+maxYear+"年"+maxMonth+"月折旧";
      // Same extra code columns as cardDecreaseVoucher: bfield "_code" names not starting with 'a'
      // or 'b', plus rcode, qcode and qtyunit, all ' ', then the gattr fields of table 27.
      Object tcodeField[] = JDBC.sqlSelect2((Connection) null, "select fieldname from bfield where fieldname like '_code'");
      String strCode = new String();
      String strCode_s = new String();
      String strGattr_0_6 = "";
      String strGattr_0_6_s = "";
      for (int i = 0; i < tcodeField.length; i++) {
        char ch = tcodeField[i].toString().charAt(0);
        if (ch != 'a' && ch != 'b') {
          if (strCode.length() > 0) {
            strCode += ",";
          }
          strCode += tcodeField[i].toString();
          if (strCode_s.length() > 0) {
            strCode_s += ",";
          }
          strCode_s += "' '";
        }
      }
      strCode += ",rcode,qcode,qtyunit";
      strCode_s += ",' ',' ',' '";
      Object gattrField[] = JDBC.sqlSelect2((Connection) null, "select fldname from flddef where tblid=27 and fldname like 'gattr%'");
      if (gattrField != null && gattrField.length > 0) {
        for (int i = 0; i < gattrField.length; i++) {
          strGattr_0_6 += ",";
          strGattr_0_6 += gattrField[i].toString();
          strGattr_0_6_s += ",";
          strGattr_0_6_s += "' '";
        }
      }
      // hash and hash_k map "account,department" keys to internal rows of inserttds (debit) and
      // inserttds_k (credit), so equal keys accumulate in one row. Example: groups with key A,10
      // and amounts 100 and 50.5 give one debit row of 150.5.
      Hashtable hash = new Hashtable();
      Hashtable hash_k = new Hashtable();
      TableDataSet inserttds = new TableDataSet();
      TableDataSet inserttds_k = new TableDataSet();
      inserttds.addColumn("acode", "科目码", 16);
      inserttds.addColumn("bcode", "部门码", 16);
      inserttds.addColumn("depr", "折旧", 10);
      inserttds_k.addColumn("acode", "科目码", 16);
      inserttds_k.addColumn("bcode", "部门码", 16);
      inserttds_k.addColumn("depr", "折旧", 10);
      inserttds.open();
      inserttds_k.open();
      String key;
      for (int i = 0; i < ot.length; i++) {
        // Debit side: the department's expense account.
        String acode = ot[i][2].toString();
        String bcode = ErpPubl.getBCodeByACode(ot[i][0].toString(), acode);
        if (MainApp.isDebug) {
          Message.out.println("bcode="+bcode+"b");
        }
        if (MainApp.isDebug) {
          Message.out.println("BCODEADDCODE="+BCODEADDCODE+"c");
        }
        // The suffix is added before the empty check, so a non-empty suffix always yields a
        // non-empty code.
        if (BCODEADDCODE != null && !BCODEADDCODE.equals("") && !BCODEADDCODE.equals(" ")) {
          bcode += BCODEADDCODE;
        }
        if (MainApp.isDebug) {
          Message.out.println("bcode="+bcode+"b");
        }
        // An empty code is stored as a single space.
        if (bcode == null || bcode.equals("")) {
          bcode = " ";
        }
        if (MainApp.isDebug) {
          Message.out.println("bcode="+bcode+"b");
        }
        //借方数据行
        key = "";
        key = acode + "," + bcode;
        //检查 inserttds 数据集中是否已存在纪录 key
        Object obj = hash.get(key);
        boolean isNew = (obj == null);
        if (isNew) { //如果还没有该纪录，则插入一新纪录
          inserttds.insertRow(false);
          inserttds.setString("acode", acode);
          inserttds.setString("bcode", bcode);
          BigDecimal depr = Type.toBigDecimal( (Number) ot[i][4]);
          // Amounts with more than 4 decimals are rounded half up to 4, both on insert and after
          // each addition.
          if (depr.scale() > 4) {
            depr = depr.setScale(4, BigDecimal.ROUND_HALF_UP);
          }
          inserttds.setBigDecimal("depr", depr);
        }
        else { //如果已存在该纪录，则把新值累加到该纪录上
          inserttds.goToInternalRow( ( (Long) obj).longValue());
          Variant vv = new Variant();
          inserttds.getVariant("depr", vv);
          BigDecimal old = vv.getAsBigDecimal();
          BigDecimal n = Type.toBigDecimal( (Number) ot[i][4]);
          n = n.add(old);
          if (n.scale() > 4) {
            n = n.setScale(4, BigDecimal.ROUND_HALF_UP);
          }
          inserttds.setBigDecimal("depr", n);
        }
        // For a new key the internal row is recorded after post, so later groups with the same key
        // find it.
        inserttds.post();
        if (isNew) {
          hash.put(key, new Long(inserttds.getInternalRow()));
        }
        //贷方数据行
         String acode_k = ot[i][3].toString();
         // Credit side: the category's accumulated depreciation account, with the same department
         // derivation and merging.
         String bcode_k = ErpPubl.getBCodeByACode(ot[i][0].toString(), acode_k);
         if (BCODEADDCODE != null && !BCODEADDCODE.equals("") && !BCODEADDCODE.equals(" ")) {
           bcode_k += BCODEADDCODE;
         }
         if (bcode_k == null || bcode_k.equals("")) {
           bcode_k = " ";
         }
         key = "";
         key = acode_k + "," + bcode_k;
         //检查 inserttds_k 数据集中是否已存在纪录 key
         obj = hash_k.get(key);
         isNew = (obj == null);
         if (isNew) { //如果还没有该纪录，则插入一新纪录
           inserttds_k.insertRow(false);
           inserttds_k.setString("acode", acode_k);
           inserttds_k.setString("bcode", bcode_k);
           BigDecimal depr = Type.toBigDecimal( (Number) ot[i][4]);
           if (depr.scale() > 4) {
             depr = depr.setScale(4, BigDecimal.ROUND_HALF_UP);
           }
           inserttds_k.setBigDecimal("depr", depr);
         }
         else { //如果已存在该纪录，则把新值累加到该纪录上
           inserttds_k.goToInternalRow( ( (Long) obj).longValue());
           Variant vv = new Variant();
           inserttds_k.getVariant("depr", vv);
           BigDecimal old = vv.getAsBigDecimal();
           BigDecimal n = Type.toBigDecimal( (Number) ot[i][4]);
           n = n.add(old);
           if (n.scale() > 4) {
             n = n.setScale(4, BigDecimal.ROUND_HALF_UP);
           }
           inserttds_k.setBigDecimal("depr", n);
         }
         inserttds_k.post();
         if (isNew) {
           hash_k.put(key, new Long(inserttds_k.getInternalRow()));
         }
      }
      //插入凭证明细行
      //产生固定数据值列表
      String strRest = maxYear + "," + maxMonth + "," + VTYPE + "," + vno + ",";

      int ino = 0;
      //贷方数据行所用变量
       int ino_k = 0;
       Variant vv_k = new Variant();
       Variant vv2_k= new Variant();
       Variant vv3_k= new Variant();
       String isql_k;
       PreparedStatement stat_k= null;
       // Debit lines get vdc 1 and numbers 1 to n in row order.
       for (int i = 0; i < inserttds.getRowCount(); i++) {
        inserttds.goToRow(i);
        stat = null;
        ino = i + 1;
        Variant vv = new Variant();
        Variant vv2 = new Variant();
        Variant vv3 = new Variant();
        inserttds.getVariant("acode", vv);
        inserttds.getVariant("bcode", vv2);
        inserttds.getVariant("depr", vv3);
        BigDecimal vv3_bd = vv3.getAsBigDecimal();
        if (vv3_bd.scale() > 4) {
          vv3_bd = vv3_bd.setScale(4, BigDecimal.ROUND_HALF_UP);
        }
        String isql = "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept," +
            strCode + strGattr_0_6 + ") values(" + strRest + ino + "," + cdate + "," + "'" + expl + "'" + "," + "1,?,?," +
            vv3_bd + "," + "0," + strCode_s + strGattr_0_6_s + ")";
        if (MainApp.isDebug) {
          Message.out.println("isql="+isql);
        }
        try {
          stat = prepare(isql, new Object[] {vv.getString(), vv2.getString()});
          // A failed line insert is discarded and the next line is tried.
          stat.executeUpdate();
        }
        catch (SQLException ex2) {
        }
        finally {
          if (stat != null) {
            try {
              stat.close();
            }
            catch (SQLException ex3) {
            }
          }
        }
      }
      //贷方明细行
      ino++;
      // Credit lines continue numbering after the debit lines. Example: three debit lines numbered
      // 1 to 3 leave ino at 3, which becomes 4, so two credit lines get 4 and 5.
      for (int i = 0; i < inserttds_k.getRowCount(); i++) {
        inserttds_k.goToRow(i);
        stat_k = null;
        ino_k = ino + i;
        vv_k = new Variant();
        vv2_k = new Variant();
        vv3_k = new Variant();
        inserttds_k.getVariant("acode", vv_k);
        inserttds_k.getVariant("bcode", vv2_k);
        inserttds_k.getVariant("depr", vv3_k);
        BigDecimal vv3_bd_k = vv3_k.getAsBigDecimal();
        if (vv3_bd_k.scale() > 4) {
          vv3_bd_k = vv3_bd_k.setScale(4, BigDecimal.ROUND_HALF_UP);
        }
        // Credit lines get vdc -1.
        isql_k = "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept," +
            strCode + strGattr_0_6 + ") values(" + strRest + ino_k + "," + cdate + "," + "'" + expl + "'" + "," + "-1,?,?," +
            vv3_bd_k + "," + "0," + strCode_s + strGattr_0_6_s + ")";
        try {
          stat_k = prepare(isql_k, new Object[] {vv_k.getString(), vv2_k.getString()});
          stat_k.executeUpdate();
        }
        catch (SQLException ex2) {
        }
        finally {
          if (stat_k != null) {
            try {
              stat_k.close();
            }
            catch (SQLException ex3) {
            }
          }
        }
      }
      //插入卡片的ID(生成凭证头的ID)
      String DB_ROWID = isOracle ? "rowid" : "id";
      String fmb_ROWID = new String();
      String xs_Sql = new String();
      String xs_Sql2 = new String();
      Object[] xsParams = new Object[0];
      if (isOracle) {
        Object hvoucher_rowid = JDBC.sqlSelect1((Connection) null, "select rowid from hvoucher where year=" + maxYear + " and month=" + maxMonth + " and vtype=" + VTYPE + " and vno=" + vno);
        if (hvoucher_rowid instanceof ROWID) {
          ROWID r1 = ( (ROWID) hvoucher_rowid);
          fmb_ROWID = Utilities.getOracleRowIdAsString(r1);
        }
        // Every status 1 or 21 card of the period gets the id, limited to the user's prefix in
        // department mode; later runs count these ids to detect a completed allocation.
        xs_Sql = "update fa_card set id='" + fmb_ROWID + "' where year=" + maxYear + " and month=" + maxMonth + " and (status=1 or status=21)";
        xs_Sql2 = "select rowid,hvoucher.* from hvoucher where rowid='" + fmb_ROWID + "'";
        //如果不是总部, 则折旧分摊只能在部分FA_CARD表中运行，条件为 bcode like 'idKeepBcode%'
        if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
          xs_Sql = xs_Sql + " and (bcode like ?)";
          xsParams = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
        }
      }
      else {
        int hvoucher_rowid = JDBC.sqlSelectInt((Connection) null, "select id from hvoucher where year=" + maxYear + " and month=" + maxMonth + " and vtype=" + VTYPE + " and vno=" + vno);
        fmb_ROWID = Integer.toString(hvoucher_rowid);
        xs_Sql = "update fa_card set id=" + fmb_ROWID + " where year=" + maxYear + " and month=" + maxMonth + " and (status=1 or status=21)";
        xs_Sql2 = "select * from hvoucher where id=" + fmb_ROWID;
        //如果不是总部, 则折旧分摊只能在部分FA_CARD表中运行，条件为 bcode like 'idKeepBcode%'
        if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
          xs_Sql = xs_Sql + " and (bcode like ?)";
          xsParams = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
        }
      }
      PreparedStatement stat3 = null;
      try {
        stat3 = prepare(xs_Sql, xsParams);
        stat3.executeUpdate();
      }
      catch (SQLException ex4) {
      }
      finally {
        if (stat3 != null) {
          try {
            stat3.close();
          }
          catch (SQLException ex5) {
          }
        }
        if (MainApp.isDebug) {
          Message.out.println("xs_Sql="+xs_Sql2+",cyear="+maxYear+",cmonth="+maxMonth+",vtype="+VTYPE);
        }
        // Placed in finally, so the voucher window opens even when the card update fails.
        ErpVoucher.createVoucherWindow(0,xs_Sql2,maxYear,maxMonth,VTYPE);
      }
      Message.out.println("生成第"+vno+"号凭证");
    }
    else {
      JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!",
              "提示",JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Prepares sql on the default connection and binds params with setObject at positions 1..n; the
   * caller closes the statement.
   */
  private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
    PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    return ps;
  }

  /**
   * Like the single-parameter selectRows, but with any number of bound values on the default
   * connection. The statement and result set are closed in finally blocks.
   */
  private static Object[][] selectRows(String sql, Object[] params) throws SQLException {
    PreparedStatement ps = prepare(sql, params);
    try {
      ResultSet rs = ps.executeQuery();
      try {
        int n = rs.getMetaData().getColumnCount();
        Vector rows = new Vector();
        while (rs.next()) {
          Object[] row = new Object[n];
          for (int j = 0; j < n; j++) {
            row[j] = rs.getObject(j + 1);
          }
          rows.addElement(row);
        }
        Object[][] result = new Object[rows.size()][];
        rows.copyInto(result);
        return result;
      }
      finally {
        rs.close();
      }
    }
    finally {
      ps.close();
    }
  }

  /**
   * Returns the first column of the first row as an int, or 0 when there is no row, no column or a
   * null value, as with max or count over nothing.
   */
  private static int selectInt(String sql, Object[] params) throws SQLException {
    Object[][] rows = selectRows(sql, params);
    if (rows.length == 0 || rows[0].length == 0 || rows[0][0] == null) {
      return 0;
    }
    return ( (Number) rows[0][0]).intValue();
  }

    /**
     * 记帐
     */
    public final static void keepAccounts() throws DataSetException, SQLException,
            IOException, Yacc.YaccErrorException {
        // Posts the latest unposted period. It refuses posted periods, and with bit 1 of option
        // (132,32) it requires every fa_maintain, fa_reject, fa_handover, fa_check and type-1
        // fa_zrzc record of the month to be confirmed. It then applies change rows to the status-1
        // cards and runs the depreciation formula on them. After that it turns status-2 rows into
        // cards, applies status 4 and 5 changes, marks status-31 decreases as 21, sets bit 4 in
        // monthlogb and rolls lease records forward.
        try {
            if (getKeepVouByBCodeLevl() > 0) {
                if (!FixedAssetsDialog.askForKeepBcode()) return;
            }
            String qrybcode = findBcodeInsert();

            // Flag bits used in this method; bit 4 is the posted flag.
            int iunchkflg = 0x0004; /* 已记帐 */
            int ilocked = 0x0002;
            int iclosed = 0x0008;
            // 查找未结账记录
            String u_sql = "select * from monthlogb where (" + JDBC.sqlModFunction("flags", ilocked)
                    + "<>" + JDBC.sqlModFunction("flags", iunchkflg) + " or " +
                    JDBC.sqlModFunction("flags", iunchkflg) +
                    "<> " + JDBC.sqlModFunction("flags", iclosed) +
                    ") and (bcode like '" + sqlString(qrybcode) + "%') order by year,month";

            Object o[][] = JDBC.sqlSelect3((Connection) null, u_sql);
            if (o.length <= 0) {
                JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            Connection con = JDBC.getDefaultJdbcConnection();
            int I = o.length;
            int iyear = ((Number) o[0][0]).intValue();
            int imonth = ((Number) o[0][1]).intValue();
            iyear = ((Number) o[I - 1][0]).intValue();
            imonth = ((Number) o[I - 1][1]).intValue();
            int iflags = ((Number) o[I - 1][3]).intValue();
            boolean bcheck = (iflags & iunchkflg) != 0; //检查本月是否已记帐
            int nextYear = iyear;
            int nextMonth = imonth;
            if (bcheck) {
                if (imonth == 12) {// 下一记帐年月
                    nextYear++;
                    nextMonth = 1;
                } else {
                    nextMonth++;
                }
            }

            // The latest period is already posted; posting again would apply the changes a second
            // time.
            if (bcheck) {
                JOptionPane.showMessageDialog(null, "本月已记帐，不能再记帐！",
                        "记帐[" + iyear + "年," + (imonth) + "月]", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            //检查维修、报废、调拨、盘赢盘亏、租入租出是否有未确认的记录
            int iZGSet = MainApp.getAppIntOption(132, 32);
            // Records of the month whose qzflag is not 1, null included, block posting.
            if ((iZGSet & 0x01) == 0x01) {
                int rowCount = 0;
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_maintain where myear=" + iyear +
                        " and mmonth=" + imonth + " and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产维修记录表中尚有未确认的记录，不能记帐！");
                    return;
                }
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_reject where myear=" + iyear + " and mmonth=" + imonth +
                        " and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产报废处理记录表中尚有未确认的记录，不能记帐！");
                    return;
                }
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_handover where myear=" + iyear +
                        " and mmonth=" + imonth + " and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产移动记录表中尚有未确认的记录，不能记帐！");
                    return;
                }
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_check where myear=" + iyear + " and mmonth=" +
                        imonth + " and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产盘赢盘亏记录表中尚有未确认的记录，不能记帐！");
                    return;
                }
                rowCount = JDBC.sqlSelectInt((Connection) null,
                        "select count(*) from fa_zrzc where myear=" + iyear + " and mmonth=" +
                        imonth + " and type=1 and (qzflag is null or qzflag<>1)");
                if (rowCount > 0) {
                    Message.showWarningDialog("警告！",
                            "本月[" + iyear + "年" + imonth + "月]，资产租入租出记录表中租出尚有未确认的记录，不能记帐！");
                    return;
                }
            }
            // 状态为16~20及6~7的卡片
            u_sql = "select * from fa_card where year=" + iyear + " and month=" + imonth +
                    " and ((status>15 and status <=20) or (status>=6 and status<=7))";
            if (getKeepVouByBCodeLevl() > 0)
                u_sql += " and (bcode like '" + sqlString(idKeepBcode) + "%')";
            // Change rows with status 16 to 20 or 6 to 7, highest status first and then by fcode.
            u_sql += " order by status DESC,fcode";

            JDBC.sqlSelect3((Connection) null, "select * from fa_dcode order by dcode");

            ErpdataDataWindow tableview = new ErpdataDataWindow();
            tableview.addDisplaynameMapFromTablename("fa_card");
            QueryDataSet qds0 = tableview.openQueryDataSet(u_sql, false);

            // Marking year, month, status and fcode as row-id columns lets saveChanges find the
            // database row to update.
            String colNames2[] = {
                    "year", "month", "status", "fcode"};
            for (int c = 0; c < colNames2.length; c++) {
                Column column = qds0.getColumn(colNames2[c]);
                column.setSearchable(true);
                column.setRowId(true);
            }
            QueryDataSet qds1 = null;
            QueryDataSet qds2 = null;

            // Card fields of table 221 in fldid order: column 1 is fldname, 2 flddisplayname and 4
            // fldhint.
            Object o2[][] = JDBC.sqlSelect3((Connection) null,
                    "select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=221 order by fldid");
            String sConstruct = Erpdata.getDefContent(null, 4, 2, "建卡公式");
            String sDeprica = Erpdata.getDefContent(null, 4, 2, "折旧公式");

            // Both the build-card and the depreciation formulas must exist; otherwise the method
            // stops before changing anything.
            if (sConstruct == null) {
                Message.out.println("建卡公式没有定义");
                return;
            }
            if (sDeprica == null) {
                Message.out.println("折旧公式没有定义");
                return;
            }
            Tac tac1 = new Tac();
            for (int r = 0; r < o2.length; r++) {
                tac1.addRwName(0, o2[r][2], o2[r][1]);
            }

            Message.out.println("正在记帐(" + iyear + "年" + imonth + "月)...");
            // Each change row is applied to the status-1 row with the same fcode in the period.
            for (int ri = 0; ri < qds0.getRowCount(); ri++) {
                if (qds0.getRowCount() <= 0) break;
                qds0.goToRow(ri);

                String fcode = "";
                int status = Utilities.getIntFromDataSet(qds0, "status");
                fcode = qds0.getString("fcode");

                String sql = "select * from fa_card where year=" + iyear + " and month=" + imonth +
                        " and fcode='" + sqlString(fcode) + "' and status=1";
                if (getKeepVouByBCodeLevl() > 0)
                    sql += " and bcode like '" + sqlString(idKeepBcode) + "%'";
                sql += " order by fcode";

                ErpdataDataWindow tableview0 = new ErpdataDataWindow();
                tableview0.addDisplaynameMapFromTablename("fa_card");
                QueryDataSet qds0_temp = tableview0.openQueryDataSet(sql, false);
                for (int c = 0; c < colNames2.length; c++) {
                    Column column = qds0_temp.getColumn(colNames2[c]);
                    column.setSearchable(true);
                    column.setRowId(true);
                }
                // Depreciation change: tdepr is added for status 6 and subtracted for status 7.
                // Example: a status-1 tdepr of 1000 and a status-7 row of 200 give 800. kyear and
                // kmonth are stamped with the posted period.
                if (status == 6
                        ||
                        status == 7
                        ) {
                    BigDecimal num0 = qds0.getBigDecimal("tdepr");
                    num0 = num0.multiply(new BigDecimal((status ==
                            6
                            ) ? 1 : -1));
                    BigDecimal num = qds0_temp.getBigDecimal("tdepr");

                    num = num.add(num0);
                    qds0_temp.setBigDecimal("tdepr", num);

                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);
                } else if (status == 16)
                {
                    // Usage state change: the new scode is copied.
                    qds0_temp.setString("scode", qds0.getString("scode"));
                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);
                } else if (status == 17)
                {
                    // Department transfer: the new bcode is copied.
                    qds0_temp.setString("bcode", qds0.getString("bcode"));
                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);
                } else if (status == 18)
                {
                    // Lifetime change: lifetime is copied and the build-card formula is rerun on
                    // the status-1 row.
                    int liftime = Utilities.getIntFromDataSet(qds0, "lifetime");
                    Variant life = new Variant();
                    Utilities.setIntToVariant(liftime, life,
                                              qds0_temp.getColumn("lifetime").getDataType());
                    qds0_temp.setVariant("lifetime", life);

                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);

                    tac1.setRwObject(0, qds0_temp);
                    tac1.yaccParse(sConstruct);
                    for (int k = 0; k < qds0_temp.getRowCount(); k++) {
                        qds0_temp.goToRow(k);
                        tac1.execute();
                    }
                } else if (status == 19)
                {
                    // Other changes: fields whose fldhint has bit 4 set are copied, except where
                    // Utilities.like matches the field name against
                    // ",year,month,status,vno,fcode".
                    for (int i = 0; i < o2.length; i++) {
                        int fldhint = 0;
                        if (o2[i][4] != null && o2[i][4] instanceof Number)
                            fldhint = ((Number) o2[i][4]).intValue();
                        String s = ",year,month,status,vno,fcode";
                        if (MainApp.isDebug)
                            Message.out.println("fldhint=" + fldhint + ",fldname=" + o2[i][1].toString());
                        if ((fldhint & 4) == 4 && !Utilities.like(o2[i][1].toString(), s)) {
                            Variant v = new Variant();
                            qds0.getVariant(o2[i][1].toString(), v);
                            if (MainApp.isDebug)
                                Message.out.println("AAA" + v.toString());
                            qds0_temp.setVariant(o2[i][1].toString(), v);
                        }
                    }
                    Variant year = new Variant();
                    Variant month = new Variant();
                    Utilities.setIntToVariant(iyear, year,
                                              qds0_temp.getColumn("kyear").getDataType());
                    Utilities.setIntToVariant(imonth, month,
                                              qds0_temp.getColumn("kmonth").getDataType());
                    qds0_temp.setVariant("kyear", year);
                    qds0_temp.setVariant("kmonth", month);

                    tac1.setRwObject(0, qds0_temp);
                    tac1.yaccParse(sConstruct);
                    for (int k = 0; k < qds0_temp.getRowCount(); k++) {
                        qds0_temp.goToRow(k);
                        tac1.execute();
                    }
                }
                // Each updated row is saved before the next change row is handled, so several
                // changes to one asset build on each other.
                qds0_temp.saveChanges();
                qds0_temp.close();
            }
            // The formula's data object is cleared before the depreciation phase.
            tac1.setRwObject(0, null);

            //1.计提折旧
            String sql = "select * from fa_card where year=" + iyear + " and month=" + imonth + " and status=1";
            if (getKeepVouByBCodeLevl() > 0)
                sql += " and bcode like '" + sqlString(idKeepBcode) + "%'";
            sql += " order by fcode";
            ErpdataDataWindow tableview1 = new ErpdataDataWindow();
            tableview1.addDisplaynameMapFromTablename("fa_card");
            qds1 = tableview1.openQueryDataSet(sql, false);

            String colNames1[] = {
                    "year", "month", "status", "fcode"};
            for (int c = 0; c < colNames1.length; c++) {
                Column column = qds1.getColumn(colNames1[c]);
                column.setSearchable(true);
                column.setRowId(true);
            }

            tac1.setRwObject(0, qds1);
            tac1.yaccParse(sDeprica);

            // For each status-1 card, tyn 0 on its usage state, or a method named "不提折旧", sets
            // thedepr to 0 and skips the formula. Otherwise the depreciation formula runs on the
            // row, and kyear and kmonth are set to the posted period.
            for (int k = 0; k < qds1.getRowCount(); k++) {
                qds1.goToRow(k);
                //使用部门的tyn为0时，本月折旧置零
                String useid = "";
                useid = qds1.getString("scode");
                int iuseflg = JDBC.sqlSelectInt((Connection) null,
                                                "select tyn from fa_scode where scode='" + sqlString(useid) + "'");
                if (iuseflg == 0) {
                    Utilities.setNumberToDataSetColumn(qds1,
                            "thedepr", new BigDecimal("0.0"));
                    continue;
                }
                String dcode0 = qds1.getString("dcode");
                String dnamee = JDBC.sqlSelectString((Connection) null, "select dname from fa_dcode where dcode='" + sqlString(dcode0) + "'");
                if ("不提折旧".equals(dnamee)) //以折旧方法名称判断是否不提折旧
                {
                    Utilities.setNumberToDataSetColumn(qds1, "thedepr", new BigDecimal("0.0"));
                    continue;
                }

                tac1.execute();
                Variant year = new Variant();
                Variant month = new Variant();
                Utilities.setIntToVariant(iyear, year, qds1.getColumn("kyear").getDataType());
                Utilities.setIntToVariant(imonth, month, qds1.getColumn("kmonth").getDataType());
                qds1.setVariant("kyear", year);
                qds1.setVariant("kmonth", month);
            }
            // The depreciation results are saved; qds1 is reopened later for inserting new cards.
            qds1.saveChanges();
            qds1.close();

            //2.处理状态为2~5及31的卡片
            sql = "select * from fa_card where year=" + iyear + " and month=" + imonth +
                  " and (((status>=2) and (status<=5)) or (status=31))";
            if (getKeepVouByBCodeLevl() > 0)
                sql += " and (bcode like '" + sqlString(idKeepBcode) + "%')";
            sql += " order by status,fcode";
            if (MainApp.isDebug) {
                Message.out.println(sql);
            }
            ErpdataDataWindow tabview2 = new ErpdataDataWindow();
            tabview2.addDisplaynameMapFromTablename("fa_card");
            QueryDataSet qds2_temp = tabview2.openQueryDataSet(sql, false);

            String colNames3[] = {
                    "year", "month", "status", "fcode"};
            for (int c = 0; c < colNames3.length; c++) {
                Column column = qds2_temp.getColumn(colNames3[c]);
                column.setSearchable(true);
                column.setRowId(true);
            }

            // Status 2 to 5 and 31 rows of the period, ordered by status and then fcode.
            for (int rj = 0; rj < qds2_temp.getRowCount(); rj++) {
                qds2_temp.goToRow(rj);
                String fcode = qds2_temp.getString("fcode");
                sql = "select * from fa_card where year=" + iyear + " and month=" + imonth +
                        " and status=1 and fcode='" + sqlString(fcode) + "'";
                if (getKeepVouByBCodeLevl() > 0) {
                    sql += " and bcode like '" + sqlString(idKeepBcode) + "%'";
                }
                if (MainApp.isDebug) {
                    Message.out.println(sql);
                }
                Object o5[][] = JDBC.sqlSelect3((Connection) null, sql);
                int status = Utilities.getIntFromDataSet(qds2_temp, "status");
                // New asset: a status-1 copy of the status-2 row is inserted with kyear and kmonth
                // set to the posted period and id left empty; other fields are copied by name.
                if (status == 2) {
                    qds1.open();
                    qds1.insertRow(false);
                    for (int i = 0; i < o2.length; i++) {
                        String name = o2[i][1].toString();
                        if (name.equals("kyear")) {
                            Variant year = new Variant();
                            Utilities.setIntToVariant(iyear, year, qds1.getColumn("kyear").getDataType());
                            qds1.setVariant("kyear", year);
                        } else if (name.equals("kmonth")) {
                            Variant month = new Variant();
                            Utilities.setIntToVariant(imonth, month, qds1.getColumn("kmonth").getDataType());
                            qds1.setVariant("kmonth", month);
                        } else if (name.equals("status")) {
                            Variant lastStatus = new Variant();
                            Utilities.setIntToVariant(1, lastStatus, qds1.getColumn("status").getDataType());
                            qds1.setVariant("status", lastStatus);
                        } else if (name.equals("id")) {
                            continue;
                        } else {
                            Variant v = new Variant();
                            qds2_temp.getVariant(name, v);
                            qds1.setVariant(name, v);
                        }
                    }
                    qds1.saveChanges();
                    qds1.close();
                } else {
                    // Status 4, 5 and 31 need an existing status-1 row with the same fcode.
                    if (o5.length > 0) {
                        ErpdataDataWindow tabview3 = new ErpdataDataWindow();
                        tabview3.addDisplaynameMapFromTablename("fa_card");
                        qds2 = tabview3.openQueryDataSet(sql, false);

                        tac1.setRwObject(0, qds2);
                        tac1.yaccParse(sConstruct);

                        String colNames31[] = {
                                "year", "month", "status", "fcode"};
                        for (int c = 0; c < colNames31.length; c++) {
                            Column column = qds2.getColumn(colNames31[c]);
                            column.setSearchable(true);
                            column.setRowId(true);
                        }

                        for (int k = 0; k < qds2.getRowCount(); k++) {
                            qds2.goToRow(k);
                            // Original value change: ovalue is adjusted and the build-card formula
                            // rerun. Example: an ovalue of 10000 with a status-5 row of 1500 gives
                            // 8500.
                            if (status == 4 || status == 5) {
                                // 原值增减后按建卡公式重算
                                BigDecimal num0 = qds2_temp.getBigDecimal("ovalue");

                                num0 = num0.multiply(new BigDecimal(
                                        (status == 4) ? 1 : -1));
                                BigDecimal num = qds2.getBigDecimal("ovalue");
                                num = num.add(num0);
                                qds2.setBigDecimal("ovalue", num);
                                tac1.execute();
                            } else if (status == 31) {
                                Variant newStatus = new Variant();
                                Utilities.setIntToVariant(21, newStatus,
                                        qds2.getColumn("status").getDataType());
                                qds2.setVariant("status", newStatus);
                            }
                        }
                        qds2.saveChanges();
                        qds2.close();
                    }
                }
            }

            /**
             * 记帐结束,更新
             */
            sql = "update monthlogb set flags = flags + " + iunchkflg +
                  " where year=" + iyear + " and month=" + imonth + " and bcode like '" + sqlString(qrybcode) + "%'";

            // Adds 4 to the period's monthlogb rows for the prefix. Bit 4 was clear (checked
            // above), so this sets it; for example flags 2 becomes 6.
            Statement st = con.createStatement();
            ResultSet res = null;
            try {
                st.executeUpdate(sql);
            } catch (SQLException ex) {
                throw ex;
            } finally {
                try {
                    st.close();
                } catch (SQLException k) {
                }
                if (res != null) {
                    try {
                        res.close();
                        st.close();
                    } catch (SQLException k) {
                    }
                }
            }

            // Lease roll-forward. Status-2 lease rows of the month are copied as status 1 in the
            // same month, and type -1 status-1 rows are confirmed. A null usetime is set to 0, and
            // usetime grows by 1 while it is below leasetime.
            if ((iZGSet & 0x01) == 0x01) {
                String u_sql1 = "select fldname,flddisplayname,fldtype from flddef where tblid=229 order by fldid";
                Object oevo[][] = JDBC.sqlSelect3((Connection) null, u_sql1);
                String sevo = "";
                for (int m = 0; m < oevo.length; m++) {
                    sevo += "," + oevo[m][0].toString();
                }
                if (sevo.length() > 1)
                    sevo = sevo.substring(1);
                u_sql1 = " select " + sevo + " from fa_zrzc where myear=" + iyear + " and mmonth=" +
                         imonth +
                         " and status=2";
                if (getKeepVouByBCodeLevl() > 0)
                    u_sql1 += " and bcode like '" + sqlString(idKeepBcode) + "%'";

                Object ow[][] = JDBC.sqlSelect3((Connection) null, u_sql1);
                String uno = null;
                String pid = null;
                for (int l = 0; l < ow.length; l++) {
                    String sjkvalue = null;
                    String skvalue = null;
                    sjkvalue = iyear + "," + imonth + ",1";
                    skvalue = "myear,mmonth,status";

                    // Builds the column and value lists from flddef table 229 in fldid order.
                    // Index k of the row matches index k of oevo because the select list uses the
                    // same order.
                    for (int k = 0; k < oevo.length; k++) {
                        if (oevo[k][0].toString().toLowerCase().equals("myear"))
                            continue;
                        if (oevo[k][0].toString().toLowerCase().equals("mmonth"))
                            continue;
                        if (oevo[k][0].toString().toLowerCase().equals("status"))
                            continue;

                        skvalue = skvalue + "," + oevo[k][0];
                        // id stays empty, text is quoted with doubled quotes, and dates follow the
                        // same rules as in monthInit.
                        if (oevo[k][0].toString().toLowerCase().equals("id")) {
                            sjkvalue = sjkvalue + "," + null;
                        } else if (ow[l][k] == null) {
                            sjkvalue = sjkvalue + "," + null;
                        } else if (oevo[k][2].toString().equals("12")) {
                            sjkvalue = sjkvalue + ",'" + ow[l][k].toString().replace("'", "''") + "'";
                        } else if (oevo[k][2].toString().equals("91")) {
                            boolean isOracle = JDBC.currentDatabaseType == 4;
                            if (!isOracle) {
                                int ids = ow[l][k].toString().indexOf(".");
                                if (ids > 0) {
                                    sjkvalue = sjkvalue + ",'" + ow[l][k].toString().substring(0, ids) + "'";
                                } else {
                                    sjkvalue = sjkvalue + ",'" + ow[l][k].toString() + "'";
                                }
                            } else {
                                sjkvalue = sjkvalue + ",to_date('" + ow[l][k].toString().substring(0, 10) +
                                           "','yyyy-mm-dd')";
                            }
                        } else {
                            sjkvalue = sjkvalue + "," + ow[l][k].toString();
                        }
                    }
                    sql = "insert into fa_zrzc (" + skvalue + ") values(" + sjkvalue + ")";
                    if (MainApp.isDebug) {
                        Message.out.println(sql);
                    }
                    JDBC.executeSqlUpdate(sql);
                }

                sql = "update fa_zrzc set qzflag=1 where myear=" + iyear +
                      " and mmonth=" + imonth +
                      " and type=-1 and status=1";
                Message.out.println("u_sql=" + sql);
                JDBC.executeSqlUpdate(sql);


                // usetime must be non-null before the increment compares it with leasetime.
                sql = "update fa_zrzc set usetime=0 where myear=" + iyear +
                      " and mmonth=" + imonth +
                      "  and usetime is null and status=1";
                Message.out.println("u_sql2=" + sql);
                JDBC.executeSqlUpdate(sql);

                sql = "update fa_zrzc set usetime=usetime+1 where myear=" + iyear +
                      " and mmonth=" + imonth +
                      " and usetime<leasetime and status=1";
                Message.out.println("u_sql3=" + sql);
                JDBC.executeSqlUpdate(sql);
            }
        } catch (Exception e) {
            // Prints the error, then rethrows the checked types unchanged and wraps any other
            // exception in an SQLException.
            e.printStackTrace(Message.out);
            if (e instanceof SQLException) throw (SQLException) e;
            if (e instanceof DataSetException) throw (DataSetException) e;
            if (e instanceof IOException) throw (IOException) e;
            if (e instanceof Yacc.YaccErrorException) throw (Yacc.YaccErrorException) e;
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            throw new SQLException(e.toString());
        }

        Message.out.println("完成！");
    }

    /**
     * Doubles single quotes and keeps null as null.
     */
    private static String sqlString(String s) {
        return s == null ? null : s.replace("'", "''");
    }
 
	/**
	 * Returns true when the field's fldtext lists users and the current user code matches none of
	 * them under Utilities.likeOneOf. A missing fldtext means everyone may edit.
	 */
	static final public boolean readOnly(String fldName) throws SQLException,DataSetException{
		 String fldText=JDBC.sqlSelectString((Connection) null, new StringBuffer(" select fldtext from flddef where tblid=221 and fldname='").append(fldName).append("'").toString());
		 if(fldText==null)return false;
		 String userCode=ErpdataConfig.getCurrentConfig().curUserCode;
		 boolean useableUser=Utilities.likeOneOf(userCode,fldText);
		 return !(useableUser);
	}
    
	/**
	 * Builds the card form. Mode 1 lists status-1 rows for initial entry, mode 2 lists status-1
	 * rows for queries within the user's department list, and mode 3 lists status-2 rows for new
	 * assets, saved row by row. The layout matches CardSetup1. Editability comes from readOnly for
	 * the fixed fields and from fldtext and fldhint bit 1 for the others. Pickers are added only
	 * in modes 1 and 3.
	 */
	public static FACard CardSetup(final int mode,int[] gy) throws DataSetException,SQLException{
		FACard card = new FixedAssetsAppCard(mode,gy);
    	// Only mode 3 saves each row as it is posted.
    	card.setSaveChangesOnPerRow(mode==3);
    	card.setDatasetTablename("fa_card"); 
		card.setAcceptActionCommands(new String[]{"viewdetail"});
		String sqlQuery = null; 
		if(mode==1){
			sqlQuery=new StringBuffer("select * from fa_card where year = ").append(gy[0]).append(" and month = ").append(gy[1]).append(" and status=1").toString();
			if (getKeepVouByBCodeLevl()>0){
				sqlQuery=new StringBuffer(sqlQuery).append(" and bcode like '").append(idKeepBcode).append("%'").toString();
			}
			sqlQuery=new StringBuffer(sqlQuery).append(" order by fcode").toString();
		} else if(mode==2){
			String condBcode=new String();
			if (getKeepVouByBCodeLevl()>0){
				String curLimit=new String();
				curLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
				if(curLimit!=null && curLimit.length()>0){
					// Turns a limit list into an OR of prefixes. Example: "10,20" gives "(bcode
					// like'10%'or bcode like'20%')".
					String BcodeCond="(";
					String[] BStr=Utilities.splitString(curLimit,',');
					for(int j=0;j<BStr.length;j++){
						if(j==0)BcodeCond=new StringBuffer(BcodeCond).append("bcode like'").append(BStr[j]).append("%'").toString();
						else{
							BcodeCond=new StringBuffer(BcodeCond).append("or bcode like'").append(BStr[j]).append("%'").toString();
						}
					}
					condBcode=new StringBuffer(BcodeCond).append(")").toString();
				}else{
					// With no limit list, every non-null department matches.
					condBcode=new StringBuffer(condBcode).append("(bcode like '%')").toString();
				}
			}
			sqlQuery=new StringBuffer("select * from fa_card where year = ").append(gy[0]).append(" and month = ").append(gy[1]).append(" and status=1").toString();
			if (getKeepVouByBCodeLevl()>0){
				sqlQuery=new StringBuffer(sqlQuery).append(" and ").append(condBcode).toString();
			}
			sqlQuery=new StringBuffer(sqlQuery).append(" order by fcode").toString();
		} else if(mode==3){
			sqlQuery=new StringBuffer("select * from fa_card where year = ").append(gy[0]).append(" and month = ").append(gy[1]).append(" and status=2").toString();
			if (getKeepVouByBCodeLevl()>0){
				sqlQuery=new StringBuffer(sqlQuery).append(" and bcode like '").append(idKeepBcode).append("%'").toString();
			}
			sqlQuery=new StringBuffer(sqlQuery).append(" order by fcode").toString();
		}
		if(MainApp.isDebug)
			Message.out.println(sqlQuery);
		card.setDatasetQuery(sqlQuery);
		
		// Same field list as CardSetup1, plus fldtext (index 5) and fldint (index 6).
		String readsql= "select fldid,fldname,flddisplayname,fldtype,fldhint,fldtext,fldint from flddef where tblid=221 and (fldname not in('year','month','status','id','vno')) order by fldid";
		Object[][] fields=JDBC.sqlSelect3((Connection) null,readsql);
		
		TableStaticCell staCell;
		TableColumn databox;
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "编号";
		staCell.setGridRect(1, 1, 1, 1);
		staCell.cellId = "fcode";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("fcode", "编号");
		databox.setGridRect(2,1,2,1);
		databox.foreground = Color.blue;
		card.addColumn(databox);
		// fcode, fname, tcode and bcode take their read-only state from readOnly, while the year
		// and month fields always get option 512.
		boolean colReadOnly=readOnly("fcode");//自身权限控制
		databox.setOptions(256,colReadOnly);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "名称";
		staCell.setGridRect(4, 1, 1, 1);
		staCell.cellId = "fname";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("fname", "名称");
		databox.setGridRect(5,1,4,1);
		databox.foreground = Color.blue;
		card.addColumn(databox);
		colReadOnly=readOnly("fname");//自身权限控制
		databox.setOptions(256,colReadOnly);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "资产类别";
		staCell.setGridRect(1, 2, 1, 1);
		staCell.cellId = "tcode";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("tcode", "资产类别");
		databox.setGridRect(2,2,3,1);
		databox.foreground = Color.blue;
		card.addColumn(databox);
		colReadOnly=readOnly("tcode");//自身权限控制
		databox.setOptions(256,colReadOnly);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "建卡年度";
		staCell.setGridRect(5, 2, 1, 1);
		staCell.cellId = "iyear";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("iyear", "建卡年度");
		databox.setGridRect(6,2,1,1);
		databox.foreground = Color.blue;
		databox.setOptions(512,true);
		card.addColumn(databox);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "建卡月度";
		staCell.setGridRect(7, 2, 1, 1);
		staCell.cellId = "imonth";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("imonth", "建卡月度");
		databox.setGridRect(8,2,1,1);
		databox.foreground = Color.blue;
		databox.setOptions(512,true);
		card.addColumn(databox);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "使用部门";
		staCell.setGridRect(1, 3, 1, 1);
		staCell.cellId = "bcode";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("bcode", "使用部门");
		databox.setGridRect(2,3,3,1);
		databox.foreground = Color.blue;
		card.addColumn(databox);
		colReadOnly=readOnly("bcode");//自身权限控制
		databox.setOptions(256,colReadOnly);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "记帐年度";
		staCell.setGridRect(5, 3, 1, 1);
		staCell.cellId = "kyear";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("kyear", "记帐年度");
		databox.setGridRect(6,3,1,1);
		databox.foreground = Color.blue;
		databox.setOptions(512,true);
		card.addColumn(databox);
		
		staCell = new TableStaticCell();
		staCell.displayCaption = "记帐月度";
		staCell.setGridRect(7, 3, 1, 1);
		staCell.cellId = "kmonth";
		staCell.setOptions(8, true);
		card.addStaticCell(staCell);
		
		databox= new TableColumn();
		databox.setCellId("kmonth", "记帐月度");
		databox.setGridRect(8,3,1,1);
		databox.foreground = Color.blue;
		databox.setOptions(512,true);
		card.addColumn(databox);
	
		// each extra field takes 4 grid columns (caption + 3-wide input), 8 columns per row, starting at row 4
		int col=24;
		int x=0;
		int y=0;
		for (int j=8;j<fields.length;j++)
		{
				String code=fields[j][1].toString().toLowerCase();
				String name=fields[j][2].toString();
				int options= fields[j][4]!=null&&fields[j][4] instanceof Number ? ((Number)fields[j][4]).intValue():0;
				// Same cell numbering as CardSetup1: col 24 gives x 1, y 4, and col 28 gives x 5,
				// y 4.
				x=(col)%8+1;
				y=(col)/8+1;
				staCell = new TableStaticCell();
				staCell.displayCaption = name;
				staCell.cellId = code;
				staCell.setGridRect(x, y, 1, 1);
				staCell.setOptions(8, true);
				card.addStaticCell(staCell);

				databox= new TableColumn();
				databox.setCellId(code, name);
				String userCode=ErpdataConfig.getCurrentConfig().curUserCode;
				// With an empty fldtext the field is editable when fldhint bit 1 is set. With a
				// non-empty fldtext the user must also match the list; otherwise the field is gray
				// and read-only.
				String readControls=fields[j][5]!=null?fields[j][5].toString():"";
				if (readControls.equals("")){
						databox.foreground = Color.blue;
						databox.setOptions(256,false);
						if((options&1)!=1){
							databox.foreground = Color.gray;
							databox.setOptions(256,true);
						}
				}else {
						boolean useableUser=Utilities.likeOneOf(userCode,readControls);//自身权限控制
						if (useableUser){
							databox.foreground = Color.blue;
							databox.setOptions(256,false);
							if((options&1)!=1){
							databox.foreground = Color.gray;
							databox.setOptions(256,true);
							}
						}else {
							databox.foreground = Color.gray;
							databox.setOptions(256,true);
						}
				}
				
				// When fldint is set, codes are shown with the expl texts of that type.
				Object obj= fields[j][6];
				if (obj!=null) {
						int explType=((Number)obj).intValue();
						CodeNameSortedArray cns=new CodeNameSortedArray();
						String sqlText=new StringBuffer("select explcode,expl from expl where expltype=").append(explType).toString();
						cns.loadFromJdbc(null,sqlText);
						databox.setCodeNameMap(cns);
						databox.setOptions(33554560,true);
				}
				databox.setGridRect(x+1,y ,3, 1);
				card.addColumn(databox);
				col=col+4;
		}
		// y is the row of the last dynamic field; heights are 32 for the first entry and 26 for
		// the rest.
		int[] uyincy=new int[y+1];
		uyincy[0]=32;
		for(int i=1;i<uyincy.length;i++)
			uyincy[i]=26;
		card.setGridXY(new int[]{20,90,90,90,90,90,90,90,90},uyincy);
		databox= card.getColumn("tcode");
		CodeNameSortedArray cns=new CodeNameSortedArray();
		String sql="select tcode,tname from fa_tcode order by tcode";
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		// Pickers appear only in modes 1 and 3; query mode 2 only maps codes to names.
		if(mode==1||mode==3){
			SelectCodeDialog scd=new SelectCodeDialog("select tcode,tname from fa_tcode order by tcode");
			scd.setOption(8, false);
	        scd.setParam(0, 1, 0, 29, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		databox= card.getColumn("bcode");
		cns=new CodeNameSortedArray();
		sql=null;
		int levl=0;
		try{
			// Department code length option; a blank or unreadable value gives 0 and no length
			// filter.
			levl=Integer.parseInt(MainApp.getAppOptionAsText(132,3).trim()==null||MainApp.getAppOptionAsText(132,3).trim().equals("")?"0":MainApp.getAppOptionAsText(132,3).trim());
		} catch (Exception e) {}
		if(levl==0){
			sql="select bcode,bname from bcode where bcode<>' ' and ymdeprecated is null order by bcode";
		}else{
			String condb="";
			String bcd="_";
			for (int z=1;z<=levl;z++){
				if (z>1){
					condb=new StringBuffer(condb).append(" or ").toString();
				}
				condb=new StringBuffer(condb).append("(bcode like '").append(bcd).append("')").toString();
					bcd=new StringBuffer(bcd).append("_").toString();
			}
			sql=new StringBuffer("select bcode,bname from bcode where (").append(condb).append(") and bcode<>' ' and ymdeprecated is null order by bcode").toString();
		}
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			String sql2=null;
			levl=0;
			try{
				levl=Integer.parseInt(MainApp.getAppOptionAsText(132,3).trim()==null||MainApp.getAppOptionAsText(132,3).trim().equals("")?"0":MainApp.getAppOptionAsText(132,3).trim());
			} catch (Exception e) {}
			if(levl==0){
				sql2="select bcode,bname,shortcode from bcode where bcode<>' ' and ymdeprecated is null";
			}else{
				String condb="";
				String bcd="_";
				for (int z=1;z<=levl;z++){
					if (z>1){
						condb=new StringBuffer(condb).append(" or ").toString();
					}
					condb=new StringBuffer(condb).append("(bcode like '").append(bcd).append("')").toString();
						bcd=new StringBuffer(bcd).append("_").toString();
				}
				sql2=new StringBuffer("select bcode,bname,shortcode from bcode where (").append(condb).append(") and bcode<>' ' and ymdeprecated is null").toString();
			}
			if (getKeepVouByBCodeLevl()>0){
				sql2=new StringBuffer(sql2).append(" and bcode like '").append(idKeepBcode).append("%'").toString();
			}
			sql2=new StringBuffer(sql2).append(" order by bcode").toString();
			SelectCodeDialog scd=new SelectCodeDialog(sql2);
			scd.setOption(8, false);
	        scd.setParam(0, 1, 2, 29, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		databox= card.getColumn("scode");
		cns=new CodeNameSortedArray();
		sql="select scode,sname from fa_scode order by scode";
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			SelectCodeDialog scd=new SelectCodeDialog("select scode,sname from fa_scode order by scode");
			scd.setOption(8, false);
	        scd.setParam(0, 1, 0, 25, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		databox= card.getColumn("ocode");
		cns=new CodeNameSortedArray();
		sql="select ocode,oname from fa_ocode where ocode like '0%' order by ocode";
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			SelectCodeDialog scd=new SelectCodeDialog("select ocode,oname from fa_ocode order by ocode");
			scd.setOption(8, false);
	        scd.setParam(0, 1, 0, 29, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		databox= card.getColumn("dcode");
		cns=new CodeNameSortedArray();
		sql="select dcode,dname from fa_dcode order by dcode";
		cns.loadFromJdbc(null,sql);
		databox.setCodeNameMap(cns);
		if(mode==1||mode==3){
			SelectCodeDialog scd=new SelectCodeDialog("select dcode,dname from fa_dcode order by dcode");
			scd.setOption(8, false);
	        scd.setParam(0, 1, 0, 25, "选择");
			databox.setAidInputer(scd);
			databox.setOptions(512,true);
		}
		databox.setOptions(1024,true);
		// Any error while configuring wcode is ignored, so cards without that field still open.
		try{
			databox= card.getColumn("wcode");
			cns=new CodeNameSortedArray();
			sql="select wcode,wname,shortcode from wcode where wcode<>' ' order by wcode";
			cns.loadFromJdbc(null,sql);
			databox.setCodeNameMap(cns);
			if(mode==1||mode==3){
				SelectCodeDialog scd=new SelectCodeDialog("select wcode,wname,shortcode from wcode where wcode<>' ' order by wcode");
				scd.setOption(8, false);
				scd.setParam(0, 1, 2, 25, "选择");
				databox.setAidInputer(scd);
				databox.setOptions(512,true);
			}
			databox.setOptions(1024,true);
		}catch (Exception e){}
		databox= card.getColumn("bdate");
		return card;
	}
    public static final void queryFACard()throws DataSetException,SQLException {
		// Asks for the period; cancelling returns null and nothing opens.
		int[] dater=DialogPanel.showDateDialog(3,"资产卡片查询(输入查询日期)");
		if(dater==null)
			return;
		FACard card=CardSetup(2,dater);
		card.setFindKeys(new String[] {"fcode"});
		card.setListFindStyle(true);

 		ErpdataDataWindow.createTableInternalFrame(new StringBuffer("资产卡片查询[")
												  .append(dater[0])
												  .append(",")
												  .append(dater[1])
												  .append("]").toString(),card);
		// Row flag 1 is set after the frame is created.
		card.setRwFlags(1,true);
	  
	}


    /**
     * Asset code from the dialogs: queryDeprLdg matches it exactly, while printFACard and
     * printDeprLdg match it as a prefix.
     */
    public static String sAssetsName = new String(); // 固定资产编码前缀

    /**
     * Text shown in the ledger window title.
     */
    public static String sAssetsNamea = new String();
    /**
     * sCorpPle is the department prefix used by the register and the summaries.
     */
    public static String sCorpPle = new String(), sCorpPlea = new String();

    /**
     * 固定资产明细帐
     *
     * @throws DataSetException
     * @throws SQLException
     */
    public static final void queryDeprLdg() throws DataSetException, SQLException {

        // Shows one asset's ledger rows up to the latest period, including that month only when it
        // is posted. Status-1 rows without depreciation are hidden except in the start period, and
        // statuses 16 to 20 are left out. The id_f, digest, debit, lender and nvalue_1 columns are
        // filled per cell by TableCellDeprLdgAccess.
        if (!FixedAssetsDialog.askForDeprLdgConditon()) {
            return;
        }

        String sSql;

        // In department mode the same OR-of-prefixes condition as in CardSetup mode 2 limits the
        // monthlogb rows.
        String sBCodeCondition = new String();

        if (getKeepVouByBCodeLevl() > 0) {
            String dc = new String();
            dc = ErpdataConfig.getCurrentConfig().curBCodeLimit;
            if (dc != null && dc.length() > 0) {
                sBCodeCondition = "(";
                String sBCodeA[] = Utilities.splitString(dc, ',');
                for (int i = 0; i < sBCodeA.length; i++) {
                    if (i == 0) {
                        sBCodeCondition += "bcode like'" + sBCodeA[i] + "%'";
                    } else {
                        sBCodeCondition += "or bcode like'" + sBCodeA[i] + "%'";
                    }
                }
                sBCodeCondition += ")";
            } else {
                sBCodeCondition += "(bcode like '%')";
            }
        }

        String sFlag1 = JDBC.sqlModFunction("flags", 4);
        String sFlag2 = JDBC.sqlModFunction("flags", 2);
        String sFlag3 = JDBC.sqlModFunction("flags", 8);

        sSql = "select * from monthlogb where ("
                + sFlag2 + "<>" + sFlag1 + " or "
                + sFlag1 + "<> " + sFlag3 + ") ";

        if (getKeepVouByBCodeLevl() > 0) {
            sSql += " and " + sBCodeCondition;
        }

        sSql += " order by year,month";

        Object[][] oaa = JDBC.sqlSelect3((Connection) null, sSql);

        if (oaa.length <= 0) {
            JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // With no asset chosen the dialog is shown again, but this call still returns without a
        // ledger.
        if (sAssetsName == null || sAssetsName.equals("")) {
            JOptionPane.showMessageDialog(null, "必须选择一种资产！", "提示", JOptionPane.INFORMATION_MESSAGE);
            FixedAssetsDialog.askForDeprLdgConditon();
            return;
        }

        int rowCount, flags, logFlag = 4;

        rowCount = oaa.length;
        int fyear = ((Number) oaa[0][0]).intValue(),
                fmonth = ((Number) oaa[0][1]).intValue();
        int cyear = ((Number) oaa[rowCount - 1][0]).intValue(),
                cmonth = ((Number) oaa[rowCount - 1][1]).intValue();
        flags = ((Number) oaa[rowCount - 1][3]).intValue(); //flags

        String mlogsql;

        boolean islog = false; //已进行记帐
        if ((flags & logFlag) == logFlag) {
            islog = true;
        }

        if (islog) {
            if (cmonth != 12) {
                mlogsql = (cyear) + "*100+" + (cmonth + 1);
            } else {
                mlogsql = (cyear + 1) + "*100+" + 1;
            }
        } else {
            mlogsql = cyear + "*100+" + cmonth;
        }

        int preyear, premonth;

        int[] ifr = {cyear, cmonth};

        if (ifr[1] != 12) {
            preyear = ifr[0];
            premonth = ifr[1] - 1;
        } else {
            preyear = ifr[0] - 1;
            premonth = 1;
        }

        sSql = "select * from fa_card where fcode='" + quoteSqlText(sAssetsName) + "' and "
                + "(not (status = 1 and (year<>" + fyear + " or month<>" + fmonth + ") and (thedepr=0 or thedepr is null))) and "
                + "((status<=15) or (status >20))";

        // A posted latest period includes rows up to and including it; an unposted one includes
        // only rows strictly before it.
        if (islog) {
            sSql += " and ((year<" + cyear + ")" + " or" + "(year=" + cyear + " and month<=" + cmonth + "))";
        } else {
            sSql += " and ((year<" + cyear + ")" + " or" + "(year=" + cyear + " and month<" + cmonth + "))";
        }

        sSql += " order by year,month,status";

        if (MainApp.isDebug) {
            Message.out.println(sSql);
        }

        GridTable grid = new GridTable(); //dtable
        grid.setRwFlags(1, true);
        grid.setDatasetTablename("fa_card");

        grid.setDatasetQuery(sSql);

        grid.addColumns(new String[]{"year", "month", "id_f", "digest", "debit", "lender", "nvalue_1"},
                new String[]{"年", "月", "凭证号", "摘要", "借方金额", "贷方金额", "余额"});

        TableColumn col1 = grid.getColumn("year");
        col1.setDisplayWidth(64);

        col1 = grid.getColumn("month");
        col1.setDisplayWidth(32);

        col1 = grid.getColumn("id_f");
        col1.setDataType(Variant.STRING);
        TableCellDeprLdgAccess c2a0 = new TableCellDeprLdgAccess("id_f");
        col1.setTableCellDataAccess(c2a0);
        col1.setDisplayWidth(96);

        col1 = grid.getColumn("digest");
        col1.setDataType(Variant.STRING);
        TableCellDeprLdgAccess c2a = new TableCellDeprLdgAccess("digest");
        col1.setTableCellDataAccess(c2a);
        col1.setDisplayWidth(160);

        col1 = grid.getColumn("debit");
        col1.setDataType(Variant.BIGDECIMAL);
        TableCellDeprLdgAccess c2a1 = new TableCellDeprLdgAccess("debit");
        col1.setTableCellDataAccess(c2a1);
        col1.setDisplayWidth(128);

        col1 = grid.getColumn("lender");
        col1.setDataType(Variant.BIGDECIMAL);
        TableCellDeprLdgAccess c2a2 = new TableCellDeprLdgAccess("lender");
        col1.setTableCellDataAccess(c2a2);
        col1.setDisplayWidth(128);

        col1 = grid.getColumn("nvalue_1");
        col1.setDataType(Variant.BIGDECIMAL);
        TableCellDeprLdgAccess c2a3 = new TableCellDeprLdgAccess("nvalue_1");
        col1.setTableCellDataAccess(c2a3);
        col1.setDisplayWidth(128);

        ErpdataDataWindow.createTableInternalFrame("固定资产明细帐[" + sAssetsNamea + "]", grid);
    }

    /**
     * 资产登记簿
     *
     * @throws DataSetException
     * @throws SQLException
     */
    public static final void queryCardLoginBook() throws DataSetException, SQLException {

        // Builds the asset register for one month. Additions (status 2) show the accounting method
        // name as explanation. Original value increases (4) are shown as they are, while decreases
        // (5) and asset decreases (21) show negated quantity and value. Department transfers (17)
        // are split into in and out rows. The month must lie between the start and latest periods,
        // and the latest one must be posted if chosen.
        if (!FixedAssetsDialog.askForCardLoginBookCondition()) {
            return;
        }

        String sBCodeCondition = new String();

        if (getKeepVouByBCodeLevl() > 0) {
            String sBCodeA[];
            String dc = new String();
            dc = ErpdataConfig.getCurrentConfig().curBCodeLimit;
            if (dc != null && dc.length() > 0) {
                sBCodeCondition = "(";
                sBCodeA = Utilities.splitString(dc, ',');
                for (int i = 0; i < sBCodeA.length; i++) {
                    if (i == 0) {
                        sBCodeCondition += "bcode like'" + sBCodeA[i] + "%'";
                    } else {
                        sBCodeCondition += "or bcode like'" + sBCodeA[i] + "%'";
                    }
                }
                sBCodeCondition += ")";
            } else {
                sBCodeCondition += "(bcode like '%')";
            }
        }
        int rowCount, flags, logFlag;
        String sSql;

        String sFlag1 = JDBC.sqlModFunction("flags", 4);
        String sFlag2 = JDBC.sqlModFunction("flags", 2);
        String sFlag3 = JDBC.sqlModFunction("flags", 8);

        sSql = "select * from monthlogb where ("
                + sFlag2 + "<>" + sFlag1 + " or "
                + sFlag1 + "<> " + sFlag3 + ") ";
        if (getKeepVouByBCodeLevl() > 0) {
            sSql += " and " + sBCodeCondition;
        }

        sSql += " order by year,month";

        if (MainApp.isDebug) {
            Message.out.println("mlogsql=" + sSql);
        }

        Object[][] oaa = JDBC.sqlSelect3((Connection) null, sSql);
        if (oaa.length <= 0) {
            JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        int[] ymd = DialogPanel.dateValue;
        if (ymd == null) {
            return;
        }
        int fmonth, fyear, cmonth, cyear;

        rowCount = oaa.length;
        fyear = ((Number) oaa[0][0]).intValue(); //year,month
        fmonth = ((Number) oaa[0][1]).intValue();
        cyear = ((Number) oaa[rowCount - 1][0]).intValue();
        cmonth = ((Number) oaa[rowCount - 1][1]).intValue();
        flags = ((Number) oaa[rowCount - 1][3]).intValue(); //flags

        String mlogsql;
        logFlag = 4;

        boolean islog = false; //已进行记帐
        if ((flags & logFlag) == logFlag) {
            islog = true;
        }
        if (islog) {
            if (cmonth != 12) {
                mlogsql = (cyear) + "*100+" + (cmonth + 1);
            } else {
                mlogsql = (cyear + 1) + "*100+" + 1;
            }
        } else {
            mlogsql = cyear + "*100+" + cmonth;
        }

        int preyear, premonth;
        int[] ifr = {cyear, cmonth};
        if (ifr[1] != 12) {
            preyear = ifr[0];
            premonth = ifr[1] - 1;
        } else {
            preyear = ifr[0] - 1;
            premonth = 1;
        }
        if (MainApp.isDebug) {
            Message.out.println("ymd[0]=" + ymd[0] + ",ymd[1]=" + ymd[1] + ",cyear=" + cyear + ",cmonth=" + cmonth);
        }
        if ((ymd[0] > cyear)
                || ((ymd[0] == cyear) && ymd[1] > cmonth)) { //cyear*100+cmonth							
            JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if ((ymd[0] < fyear)
                || (ymd[0] == fyear && ymd[1] < fmonth)) { //fyear*100+fmonth						
            JOptionPane.showMessageDialog(null, "输入的日期小于建卡日期！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if ((ymd[0] == cyear)
                && (ymd[1] == cmonth)
                && (islog == false)) {
            JOptionPane.showMessageDialog(null, "本月还未记帐！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Quotes in the department prefix are doubled before it is pasted.
        String sCorpPleText = quoteSqlText(sCorpPle);
        // Status 2, 4, 5 and 21 rows must fall within the prefix. Transfer rows qualify when
        // either the new department bcode or the former wunit does.
        sSql = "select year,month,fcode,fname,model,status,bcode,qunit,qty,ovalue,ocode,wunit from fa_card where "
                + "year=" + ymd[0] + " and " + "month=" + ymd[1] + " and "
                + "(("
                + "(status=2 or status=4 or status=5 or status=21)" + " and (bcode like '" + sCorpPleText + "%')) or (status=17 and (bcode like '" + sCorpPleText + "%'" + " or wunit like '" + sCorpPleText + "%')))";

        if (getKeepVouByBCodeLevl() > 0) {
            sSql += " and " + sBCodeCondition;
        }
        sSql += " order by status,bcode,fcode";

        Object[][] oab = JDBC.sqlSelect3((Connection) null, sSql);
        if (oab.length <= 0) {
            JOptionPane.showMessageDialog(null, ymd[0] + "年" + ymd[1] + "月没有登记资产！");
            return;
        }

        TableDataSet td = new TableDataSet();
        td.addColumn("year", "年", Variant.INT);
        td.addColumn("month", "月", Variant.INT);
        td.addColumn("fcode", "资产编号", Variant.STRING);
        td.addColumn("fname", "资产名称", Variant.STRING);
        td.addColumn("model", "型号", Variant.STRING);
        td.addColumn("digest", "摘要", Variant.STRING);
        td.addColumn("bcode", "部门", Variant.STRING);
        td.addColumn("qunit", "单位", Variant.STRING);
        td.addColumn("qty", "数量", Variant.BIGDECIMAL);
        td.addColumn("ovalue", "原值", Variant.BIGDECIMAL);
        td.open();

        GridTable grid = new GridTable(); //dtable
        grid.setRwFlags(1, true);

        grid.addColumns(
                new String[]{"year", "month",
                    "fcode", "fname",
                    "model", "digest",
                    "bcode", "qunit",
                    "qty", "ovalue"},
                new String[]{"年", "月",
                    "资产编号", "资产名称",
                    "型号", "摘要",
                    "部门", "单位",
                    "数量", "原值"});

        String oname, fname;
        for (int i = 0; i < oab.length; i++) {
            oname = null;
            fname = null;
            int status = ((Number) (oab[i][5])).intValue();
            // Additions use the accounting method's name as explanation.
            if (status == 2) { //status
                if (oab[i][10] != null) {
                    sSql = "select oname from fa_ocode where ocode='" + quoteSqlText(oab[i][10].toString()) + "'";
                    oname = JDBC.sqlSelectString((Connection) null, sSql);

                }
            }
            if (status != 17) {
                td.insertRow(false);
                td.setInt(0, ((Number) oab[i][0]).intValue()); //year
                td.setInt(1, ((Number) oab[i][1]).intValue()); //month
                td.setString(2, oab[i][2].toString()); //fcode
                td.setString(3, oab[i][3].toString()); //fname
                td.setString(4, (oab[i][4] != null) ? oab[i][4].toString() : null); //model
                td.setString(6, (oab[i][6] != null) ? oab[i][6].toString() : null); //bcode
                td.setString(7, (oab[i][7] != null) ? oab[i][7].toString() : null);

                if (status == 2) { //status=2
                    td.setString(5, oname); //digest
                    td.setBigDecimal(8, (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0)); //qty
                    td.setBigDecimal(9, (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0)); //ovalue												
                } else if (status == 4) { //status=4
                    td.setString(5, "原值增加"); //digest
                    td.setBigDecimal(8, (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0)); //qty
                    td.setBigDecimal(9, (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0)); //ovalue		
                } else if (status == 5) { //status=5
                    td.setString(5, "原值减少"); //digest

                    BigDecimal bd = new BigDecimal(0.0);
                    bd = (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0); //qty
                    // Negated so that original value decreases reduce the totals.
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(8, bd);

                    bd = new BigDecimal(0.0);
                    bd = (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0); //ovalue
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(9, bd);

                } else if (status == 21) { //status=21 资产减少
                    td.setString(5, "资产减少"); //digest

                    BigDecimal bd = new BigDecimal(0.0);
                    bd = (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0); //qty
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(8, bd);

                    bd = new BigDecimal(0.0);
                    bd = (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0); //ovalue
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(9, bd);

                }
            } else { //status=17

                // Pattern for Utilities.like. A transfer inside the prefix produces both an in row
                // and an out row. Example: prefix "10", bcode "1001" and wunit "1002" give "部门转入"
                // with +qty and "部门转出" with -qty, netting to zero.
                String bcode = sCorpPle + "*";
                if (Utilities.like(oab[i][6].toString(), bcode)) { //转入
                    td.insertRow(false);
                    td.setInt(0, ((Number) oab[i][0]).intValue()); //year
                    td.setInt(1, ((Number) oab[i][1]).intValue()); //month
                    td.setString(2, oab[i][2].toString()); //fcode
                    td.setString(3, oab[i][3].toString()); //fname
                    td.setString(4, (oab[i][4] != null) ? oab[i][4].toString() : null); //model
                    td.setString(6, (oab[i][6] != null) ? oab[i][6].toString() : null); //bcode
                    td.setString(7, (oab[i][7] != null) ? oab[i][7].toString() : null);

                    td.setString(5, "部门转入"); //digest
                    td.setBigDecimal(8, (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0)); //qty
                    td.setBigDecimal(9, (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0)); //ovalue
                }
                if (Utilities.like(oab[i][11].toString(), bcode)) { //转出
                    td.insertRow(false);
                    td.setInt(0, ((Number) oab[i][0]).intValue()); //year
                    td.setInt(1, ((Number) oab[i][1]).intValue()); //month
                    td.setString(2, oab[i][2].toString()); //fcode
                    td.setString(3, oab[i][3].toString()); //fname
                    td.setString(4, (oab[i][4] != null) ? oab[i][4].toString() : null); //model
                    td.setString(6, (oab[i][11] != null) ? oab[i][11].toString() : null); //bcode
                    td.setString(7, (oab[i][7] != null) ? oab[i][7].toString() : null);

                    td.setString(5, "部门转出"); //digest

                    BigDecimal bd = new BigDecimal(0.0);
                    bd = (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0); //qty
                    bd = bd.multiply(new BigDecimal(-1.0));
                    Variant v = new Variant();
                    td.setBigDecimal(8, bd);

                    bd = new BigDecimal(0.0);
                    bd = (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0); //ovalue
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(9, bd);
                }
            }
            // post is called once per source row, even when a transfer inserted two rows.
            td.post();
        }

        grid.setDataSet(td);

        TableColumn col1 = grid.getColumn("bcode");
        CodeNameSortedArray cna = new CodeNameSortedArray();

        int level = 0;
        String sqlforcode = null;
        try {
            level = Integer.parseInt((MainApp.getAppOptionAsText(132, 3).trim() == null || MainApp.getAppOptionAsText(132, 3).trim().equals("")) ? "0" : MainApp.getAppOptionAsText(132, 3).trim());

        } catch (Exception ex) {
        }

        if (level != 0) {

            // one "_" pattern per allowed code length, up to the configured level
            String tmp = "";
            String tmps = "_";
            for (int i = 1; i <= level; i++) {
                if (i > 1) {
                    tmp += " or ";
                }
                tmp += "(bcode like '" + tmps + "')";
                tmps += "_";
            }
            sqlforcode = "select bcode,bname from bcode where (" + tmp + ") and bcode<>' ' and ymdeprecated is null order by bcode";

        } else {
            sqlforcode = "select bcode,bname from bcode where bcode<>' ' and ymdeprecated is null order by bcode";
        }

        // The bcode column shows department names, limited by the code length option.
        cna.loadFromJdbc(null, sqlforcode);

        col1.setCodeNameMap(cna);
        col1.setOptions(1024, true);

        ErpdataDataWindow.createTableInternalFrame("资产登记簿[" + ymd[0] + "年" + ymd[1] + "月]", grid);

    }

    /**
     * Doubles single quotes character by character and returns null as is. Example: "a'b" becomes
     * "a''b".
     */
    private static String quoteSqlText(String s)
    {
        if(s == null)
            return s;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if(c == '\'')
                sb.append('\'');
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * 部门类型模式。假定值为真。
     */
    public static boolean isCorpPleMode = true;
    /**
     * 基本类型模式。假定值为假。
     */
    public static boolean isClassesMode = false;
    /**
     * Comma-separated grouping list. The part before the first comma decides which column leads
     * when department and category grouping are both on.
     */
    public static String valueGroupingOrderSort;

    //汇总查询功能
    public static final void queryTotalDepr() throws DataSetException,
            SQLException {
        // Summary by department and/or category for a chosen month. It checks the month against
        // the logged periods and sets grid columns for the grouping modes and for the summable
        // fields of table 221. It then shows the dataset returned by
        // FixedAssetsTotalDepr.createDepr() with department and category names filled in. Errors
        // are printed and the method returns.
        try {
            if (!FixedAssetsDialog.askForTotalDeprCondition()) { //初始化【汇总查询】对话框
                return;
            }
            //按部门权限构造过滤条件
            String exp = new String();
            if (getKeepVouByBCodeLevl() > 0) {
                String sBcodeLimit = new String();
                sBcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
                if (sBcodeLimit != null && sBcodeLimit.length() > 0) {
                    String thisLimit = new String("(");
                    String[] arryaLimit = Utilities.splitString(sBcodeLimit,
                            ',');
                    for (int i = 0; i < arryaLimit.length; i++) {
                        if (i == 0)
                            thisLimit = thisLimit + "bcode like'" +
                                    escapeQuotes(arryaLimit[
                                    i]) + "%'";
                        else
                            thisLimit = thisLimit + "or bcode like'" +
                                    escapeQuotes(arryaLimit[
                                    i]) + "%'";
                    }
                    exp = thisLimit + ")";
                } else
                    exp = exp + "(bcode like '%')";
            }

            String flag4 = JDBC.sqlModFunction("flags", 4);
            String flag2 = JDBC.sqlModFunction("flags", 2);
            String flag8 = JDBC.sqlModFunction("flags", 8);
            String pattern =
                    "select * from monthlogb where (" + flag2 + "<>" + flag4 +
                    " or " + flag4 + "<> " + flag8 + ") ";
            if (getKeepVouByBCodeLevl() > 0) {
                pattern += " and " + exp;
            }
            pattern += " order by year,month";
            Object[][] result =
                         JDBC.sqlSelect3((Connection) null, pattern);
            if (result.length <= 0) {
                javax.swing.JOptionPane.showMessageDialog(null,
                        "首次使用本系统，请先进行初始设置!",
                        "提示", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            // Month chosen in the dialog; null means cancelled.
            int[] date = DialogPanel.dateValue;
            if (date == null) {
                return;
            }
            int len = result.length;
            int fyear = ((Number) result[0][0]).intValue();
            int fmonth = ((Number) result[0][1]).intValue();
            int lyear = ((Number) result[len - 1][0]).intValue();
            int lmonth = ((Number) result[len - 1][1]).intValue();
            int flags = ((Number) result[len - 1][3]).intValue();
            boolean closed = (flags & 4) == 4;
            int cyear = closed ? (lmonth != 12 ? lyear : lyear + 1) : lyear;
            int cmonth = closed ? (lmonth != 12 ? lmonth + 1 : 1) : lmonth;
            int[] lastdate = new int[] {
                             lyear, lmonth};
            int preLastYear = lastdate[1] != 12 ? lastdate[0] : lastdate[0] - 1;
            int preLastMonth = lastdate[1] != 12 ? lastdate[1] - 1 : 1;
            // A month after the latest period or before the start period is refused.
            if (date[0] > lyear || (date[0] == lyear && date[1] > lmonth)) {
                javax.swing.JOptionPane.showMessageDialog(null,
                        "输入的日期超过了系统日期！",
                        "提示", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            if (date[0] < fyear || (date[0] == fyear && date[1] < fmonth)) {
                javax.swing.JOptionPane.showMessageDialog(null,
                        "输入的日期小于建卡日期！",
                        "提示", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            String sCon2 = null;
            TableDataSet table = new TableDataSet();
            GridTable mTable = new GridTable();

            mTable.setRwFlags(1, true);
            // Expression from JDBC.sql01Function over status; every summed field except thedepr is
            // multiplied by it.
            String sql =
                    JDBC.sql01Function(1, "status");

            // Without a comma in the list, sValue stays null.
            int i = FixedAssetsApp.valueGroupingOrderSort.indexOf(",");
            String sValue = null;
            String sOrderByValue = null;
            String sOrder = null;
            if (i > 0)
                sValue = FixedAssetsApp.valueGroupingOrderSort.substring(
                        0, i);

            if (isCorpPleMode && isClassesMode) {
                if (sValue.equals("bcode")) {
                    mTable.addColumns(new String[] {
                                      "bcode", "bname", "tcode", "tname"},
                                      new String[] {
                                      "部门编号", "部门名称", "类别编号",
                                      "类别名称"});
                    table.addColumn("bcode", "部门编号", 16);
                    table.addColumn("bname", "部门名称", 16);
                    table.addColumn("tcode", "类型编号", 16);
                    table.addColumn("tname", "类型名称", 16);
                    sCon2 = " select bcode,tcode, " + sql +
                            " as cardcount,";
                    sOrderByValue = " group by bcode,tcode ";
                    sOrder = " order by bcode,tcode ";
                }if (sValue.equals("tcode")) {
                    mTable.addColumns(new String[] {
                                      "tcode", "tname", "bcode", "bname"},
                                      new String[] {
                                      "类别编号", "类别名称", "部门编号",
                                      "部门名称"});
                    sCon2 = " select bcode,tcode, " + sql +
                            " as cardcount,";
                    sOrderByValue = " group by bcode,tcode ";
                    sOrder = " order by bcode,tcode ";
                    table.addColumn("tcode", "类型编号", 16);
                    table.addColumn("tname", "类型名称", 16);
                    table.addColumn("bcode", "部门编号", 16);
                    table.addColumn("bname", "部门名称", 16);
                }
            } else if (isCorpPleMode && !isClassesMode) {
                mTable.addColumns(new String[] {"bcode", "bname"},
                                  new String[] {"部门编号", "部门名称"});
                sCon2 = " select bcode, " + sql +
                        " as cardcount,";
                sOrderByValue = " group by bcode ";
                sOrder = " order by bcode ";
                table.addColumn("bcode", "部门编号", 16);
                table.addColumn("bname", "部门名称", 16);
            } else if (isClassesMode && !isCorpPleMode) {
                mTable.addColumns(new String[] {"tcode", "tname"},
                                  new String[] {"类别编号", "类别名称"});
                sCon2 = " select tcode, " + sql +
                        " as cardcount,";
                sOrderByValue = " group by tcode ";
                sOrder = " order by tcode ";
                table.addColumn("tcode", "类型编号", 16);
                table.addColumn("tname", "类型名称", 16);
            }
            mTable.addColumns(new String[] {"cardcount"},
                              new String[] {"卡片个数"});
            table.addColumn("cardcount", "卡片个数", 4);
            String sVal = new String();
            // Summable fields are the table 221 fields of type -10 or 5 whose two fldhint
            // expressions differ.
            String isShowField = JDBC.sqlModFunction("fldhint", 4);
            String tableflag = JDBC.sqlModFunction("fldhint", 2);
            Object[][] columns1 = JDBC.sqlSelect3((Connection) null,
                    "select * from flddef where (tblid = " + 221 +
                    ") and (fldtype=-10 or fldtype=5) and " +
                    tableflag + " <> " + isShowField +
                    " order by fldid");
            if (columns1.length > 0) {
                for (int j = 0; j < columns1.length; j++) {
                    mTable.addColumns(new String[] {columns1[j][2].toString().
                                      toLowerCase()},
                                      new String[] {columns1[j][3].toString()});
                    table.addColumn(columns1[j][2].
                                    toString().toLowerCase(),
                                    columns1[j][3].
                                    toString(),
                                    10);
                    if (sVal.length() > 0) {
                        sVal += ",";
                    }
                    if (!columns1[j][2].toString().toLowerCase().equals(
                            "thedepr")) {
                        sVal +=" fa_card."+ columns1[j][2].toString().toLowerCase()+"*"+sql+ " as "+columns1[j][2].toString().toLowerCase();
                    } else {
                        sVal +=" fa_card."+ columns1[j][2].toString().toLowerCase()+ " as "+columns1[j][2].toString().toLowerCase();
                    }
                }

            }

            sCon2 += sVal +
                    " from fa_card " +
                    " where year=" + date[0] +
                    " and month=" +
                    date[1] + " and (status=1 or status=21) ";
            // The department prefix is applied only when one was entered.
            if (sCorpPle.length() > 0) {
                sCon2 += " and (bcode like '" + escapeQuotes(sCorpPle) + "%')";
            }
            sCon2 += sOrder;
            com.borland.dx.dataset.TableDataSet dataset =
                    FixedAssetsTotalDepr.createDepr();

            //查询部门名称并填入数据集
            if (isCorpPleMode) {
                // Fills bname row by row; a code without a name gets "合计".
                dataset.addColumn("bname", "部门名称", 16);
                for (;
                        dataset.inBounds();
                        dataset.next()) {
                    String bcode = dataset.getString("bcode");
                    String sV = JDBC.sqlSelectString((Connection) null,
                                                "select bname from bcode" +
                                                " where bcode='" +
                                                escapeQuotes(bcode) +
                                                "' and bcode<>' '");
                    if (sV == null || sV == "" || sV == " ") {
                        sV = "合计";
                    }
                    dataset.setString("bname", sV);
                }

            }

            //查询类别名称并填入数据集
            if (isClassesMode) {
                // first() rewinds because the department loop left the cursor past the last row.
                dataset.addColumn("tname", "类别名称", 16);
                dataset.first();
                for (;
                        dataset.inBounds();
                        dataset.next()) {
                    String fcode = dataset.getString("tcode");
                    String sV = new String();
                    sV = JDBC.sqlSelectString((Connection) null,
                                         "select tname from fa_tcode where tcode='" +
                                                escapeQuotes(fcode) +
                            "' and tcode<>' '");
                    if (sV == null || sV == "" || sV == " ") {
                        sV = "合计";
                    }
                    dataset.setString("tname", sV);
                }

            }

            mTable.setDataSet(dataset);
            ErpdataDataWindow.createTableInternalFrame("汇总查询[" + date[0] +
                    "年" + date[1] + "月]", mTable);
            TableColumn column = new TableColumn();
            if (isCorpPleMode) {
                column = mTable.getColumn("bname");
                FixedToTalDeprCell cell = new
                                          FixedToTalDeprCell("bname");
                column.setTableCellDataAccess(cell);
                column.setDisplayWidth(128);
            }
            mTable.refreshPaint();
         } catch (Exception e) {
            e.printStackTrace(Message.out);
            return;
        }

    }

    private static String escapeQuotes(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '\'') {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }
    /**
     * Selects grouping by acpfl in queryTotalDepr_ll.
     */
    public static boolean isAcpflMode = false;
    /**
     * Text shown in the title of queryCurrentStatus.
     */
    public static String nameKeepBcode = "";

  

    /**
     * Summary variant grouped by department and/or acpfl. It checks the chosen month as
     * queryTotalDepr does, then shows FixedAssetsTotalDeprLL.createDepr() in a grid where rows
     * labelled "合计" in pname or bname get a yellow background. Department and acpfl names are
     * filled in, and errors are printed and swallowed.
     */
    public static final void queryTotalDepr_ll()
        throws DataSetException, SQLException
    {
		try{
			if (!FixedAssetsDialog.askForTotalDeprCondition_ll())
           		 return;
       		String bcodeCondition = new String();

			if(getKeepVouByBCodeLevl()>0){
				String curBCodeLimit=new String();
				curBCodeLimit=ErpdataConfig.getCurrentConfig().curBCodeLimit;
			    //检验是否受部门限制
          
           		if(curBCodeLimit!=null && curBCodeLimit.length()>0){
                    //部门编号以","分割 在sql中需要转换成 bcode like'10%' or bcode like'20%'...
               		String string="(";
               		String[] bcode=Utilities.splitString(curBCodeLimit,',');
               		for(int i=0;i <bcode.length;i++){
                   		if(i==0){
                      	   string = new StringBuffer().append(string).append("bcode like'").append(bcode[i]).append("%'").toString();
                    	}else{
                        string = new StringBuffer().append(string).append("or bcode like'").append(bcode[i]).append("%'").toString();
               			}
        		   }
              	   bcodeCondition=new StringBuffer().append(string).append(")").toString();
			    }else{
                   //对于不受限制的人员而言
        		   bcodeCondition= new StringBuffer().append(bcodeCondition).append("(bcode like '%')").toString();
			  }
			}

       		String flag4 = JDBC.sqlModFunction("flags", 4);
       		String flag2 = JDBC.sqlModFunction("flags", 2);
       		String flag8 = JDBC.sqlModFunction("flags", 8);
       		String sql = new StringBuffer()
            .append("select * from monthlogb where (")
            .append(flag2).append("<>").append(flag4)
            .append(" or ").append(flag4).append("<> ")
            .append(flag8).append(") ").toString();

			if(getKeepVouByBCodeLevl()>0){
            	sql = new StringBuffer().append(sql).append(" and ").append(bcodeCondition).toString();
			}
       		sql = new StringBuffer().append(sql).append(" order by year,month").toString();
       		Object aobj[][] = JDBC.sqlSelect3((Connection) null, sql);
       		if(aobj.length <= 0){
                JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!",
                                              "提示", JOptionPane.INFORMATION_MESSAGE);
            	return;
       		}
       		int date[] = DialogPanel.dateValue;
       		if(date == null)
           		 return;
       		int i = aobj.length;
       		int m = ((Number)aobj[0][0]).intValue();//系统启用时间
       		int p = ((Number)aobj[0][1]).intValue();
       		int n = ((Number)aobj[i - 1][0]).intValue();//当前会计月度
       		int j = ((Number)aobj[i - 1][1]).intValue();
       		int k = ((Number)aobj[i - 1][3]).intValue();
       		boolean bool = (k & 4) == 4;
       		int l = bool ? j != 12 ? n : n + 1 : n;
       		int i1 = bool ? j != 12 ? j + 1 : 1 : j;
       		int ai2[] = {n,j};//当前会计月度
       		int j2 = ai2[1] != 12 ? ai2[0] : ai2[0] - 1;
       		int k2 = ai2[1] != 12 ? ai2[1] - 1 : 1;

			if(date[0] > n || date[0] == n && date[1] > j){
				JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示", JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			if(date[0] < m || date[0] == m && date[1] < p){
				JOptionPane.showMessageDialog(null, "输入的日期小于建卡日期！", "提示", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			TableDataSet tds = null;

   		    tds = new TableDataSet();

       		GridTable grid = new GridTable(){

			    // Runs once the grid's dataset is open and installs the colour maps.
			    public void _onDataSetOpened(){

					super._onDataSetOpened();
           		    Hashtable hashtable = new Hashtable();
           			hashtable.put("[bkcolor]合计", Color.yellow);
           			setRowColorMap("pname", hashtable);
           			hashtable = new Hashtable();
		   			hashtable.put("[bkcolor]合计", Color.yellow);//黄色为底色
           			setRowColorMap("bname", hashtable);

       			}

   			};

			grid.setRwFlags(1, true);
       		String sqlValue=JDBC.sql01Function(1,"status");
       		int index = valueGroupingOrderSort.indexOf("," );
       		String firstGroup=null;
		    String sortOrder=null;
        	if(index>0){
				firstGroup=valueGroupingOrderSort.substring(0, index);
			}

			String column =null;
			String sqlTemp=null;
       		if(isCorpPleMode && isAcpflMode){
             	if(firstGroup.equals("bcode")){
	                grid.addColumns(new String[] {
	                    "bcode","bname","acpfl","pname"
	                }, new String[] {
	                    "部门编号","部门名称","产品分类编号","产品分类名称"
	                });

			        tds.addColumn("bcode", "部门编号", 16);
			        tds.addColumn("bname", "部门名称", 16);
			        tds.addColumn("acpfl", "产品分类编号", 16);
			        tds.addColumn("pname", "产品分类名称", 16);

			   		column  = " select bcode,acpfl, "+sqlValue+" as cardcount,";
	    		    sqlTemp= " group by bcode,acpfl ";
	    	     	sortOrder=" order by bcode,acpfl ";
				}else if(firstGroup.equals("acpfl")){
	                grid.addColumns(new String[] {
	                    "acpfl", "pname","bcode", "bname"
	                }, new String[] {
	                    "产品分类编号", "产品分类名称","部门编号", "部门名称"
	                });
			   		column  = " select bcode,acpfl, "+sqlValue+" as cardcount,";
	    		    sqlTemp= " group by bcode,acpfl ";
	    	     	sortOrder=" order by bcode,acpfl ";

			        tds.addColumn("acpfl", "产品分类编号", 16);
			        tds.addColumn("pname", "产品分类名称", 16);
			        tds.addColumn("bcode", "部门编号", 16);
			        tds.addColumn("bname", "部门名称", 16);
				}
			}else if(isCorpPleMode && !isAcpflMode){
             	grid.addColumns(new String[] {
             	    "bcode", "bname"
             	}, new String[] {
             	    "部门编号", "部门名称"
             	});

			   	column  = " select bcode, "+sqlValue+" as cardcount,";
    		    sqlTemp= " group by bcode ";
    		    sortOrder=" order by bcode ";
			    tds.addColumn("bcode", "部门编号", 16);
			    tds.addColumn("bname", "部门名称", 16);
			}else if(isAcpflMode && !isCorpPleMode){
             	grid.addColumns(new String[] {
             	    "acpfl", "pname"
             	}, new String[] {
             	    "产品分类编号", "产品分类名称"
             	});
			   	column  = " select acpfl, "+sqlValue+" as cardcount,";
    		    sqlTemp= " group by acpfl ";
    		    sortOrder=" order by acpfl ";

			    tds.addColumn("acpfl", "产品分类编号", 16);
			    tds.addColumn("pname", "产品分类名称", 16);
			}


       		grid.addColumns(new String[] {
       		     "cardcount"
       		    }, new String[] {
       		     "卡片个数"
       		    });
			tds.addColumn("cardcount", "卡片个数", 4);
       		String tstrings="";
       		String condition2 = JDBC.sqlModFunction("fldhint", 4);
       		String condition1 = JDBC.sqlModFunction("fldhint", 2);
			Object htmp[][]=JDBC.sqlSelect3((Connection) null,"select * from flddef where (tblid = 221) and (fldtype=-10 or fldtype=5) and "+condition1+" <> "+condition2+" order by fldid");
			if(htmp.length>0){
				for (int m2=0;m2<htmp.length;m2++){
         		    grid.addColumns( new String[] {htmp[m2][2].toString().toLowerCase()}, new String[] {htmp[m2][3].toString()});
			        tds.addColumn(htmp[m2][2].toString().toLowerCase(), htmp[m2][3].toString(), 10);
					
					if (tstrings.length() > 0)
   						tstrings = new StringBuffer().append(tstrings).append(",").toString();
					//thedepr 直接取值，其他字段乘以 sqlValue
			    	if(htmp[m2][2].toString().toLowerCase().equals("thedepr")){
   						tstrings = new StringBuffer().append(tstrings).append( " fa_card.").append(htmp[m2][2].toString().toLowerCase()).append(" as ").append(htmp[m2][2].toString().toLowerCase()).toString();
					}else{
						tstrings = new StringBuffer().append(tstrings).append( " fa_card.").append(htmp[m2][2].toString().toLowerCase()).append("*").append(sqlValue).append(" as ").append(htmp[m2][2].toString().toLowerCase()).toString();
					}
				}
			}		
	
            column = new StringBuffer().append(column).append(tstrings).append(" from fa_card ").append(" where year=").append(date[0]).append(" and month=").append(date[1]).append(" and (status=1 or status=21) ").toString();
			if(sCorpPle.length()>0){
       	        column = new StringBuffer().append(column).append(" and (bcode like '").append(quoteSqlText(sCorpPle)).append("%')").toString();
			}
       		column = new StringBuffer().append(column).append(sortOrder).toString();
			
       		TableDataSet tds1 = FixedAssetsTotalDeprLL.createDepr();
			if(isCorpPleMode){
                 tds1.addColumn("bname", "部门名称", 16);
                 while(tds1.inBounds()){
                 	String s2 = tds1.getString("bcode");
                	String sql1 = new StringBuffer().append("select bname from bcode where bcode='").append(s2).append("'").append(" and bcode<>' '").toString();
					String bname=JDBC.sqlSelectString((Connection) null,sql1);
                 	if((bname == null || bname.equals("")) || bname.equals(" "))bname="合计";
				 	tds1.setString("bname",bname);
                 	tds1.next();
                 }
			}
			// acpfl names are fixed texts for codes "01" to "04"; any other code shows "合计".
			if(isAcpflMode){
                 tds1.addColumn("pname", "产品分类名称", 16);
              	 while(tds1.inBounds()){
              	 	String acpfl = tds1.getString("acpfl");
              	 	if(MainApp.isDebug)Message.out.println("acpfl=" + acpfl + ",b");
              		String pname_s =new String();
              		if(acpfl.equals("01")){
              		   pname_s="GSM";
              		}else if(acpfl.equals("02")){
              		   pname_s="DVCAM";
                  	  }else if(acpfl.equals("03")){
                  		pname_s="IPO";
                  	  }else if(acpfl.equals("04")){
                  		pname_s="5171901A";
                  	  }
					
              		if(MainApp.isDebug)Message.out.println("pname=" + pname_s +  ",a");
              		if((pname_s == null || pname_s.equals("")) || pname_s.equals(" "))pname_s="合计";
				  	tds1.setString("pname",pname_s);
              		tds1.next();
              	 }
			}

       		grid.setDataSet(tds1);
       		ErpdataDataWindow.createTableInternalFrame(new StringBuffer().append("汇总查询").append("[").append(date[0]).append("年").append(date[1]).append("月").append("]").toString(), grid);
			TableColumn cellPanel=new TableColumn();
       		if(isCorpPleMode){
                 TableColumn col1 = grid.getColumn("bname");
                 FixedToTalDeprCell cell=new FixedToTalDeprCell("bname");
                 col1.setTableCellDataAccess(cell);
                 col1.setDisplayWidth(128);
			}
       		grid.refreshPaint();

 		}catch(Exception e) {
		   e.printStackTrace(Message.out);
		}

    }


	/**
	 * Shows the start period, the latest period and whether the latest one is posted, for the
	 * chosen department.
	 */
	public static final void queryCurrentStatus()
	   throws DataSetException,SQLException
	 {

		if(getKeepVouByBCodeLevl()>0){//判断是否区分部门
			if(!FixedAssetsDialog.askForKeepBcode())return;
		}
	    String bcode=findBcodeInsert();
  		String flag4 = JDBC.sqlModFunction("flags", 4);
  		String flag2 = JDBC.sqlModFunction("flags", 2);
  		String flag8 = JDBC.sqlModFunction("flags", 8);
  		String sql = new StringBuffer()
       		.append("select * from monthlogb where (")
       		.append(flag2).append("<>").append(flag4)
       		.append(" or ").append(flag4).append("<> ")
       		.append(flag8).append(") and (bcode like '")
			.append(bcode).append("%') order by year,month")
       		.toString();

       	Object [][] os=JDBC.sqlSelect3((Connection) null,sql);
       	if(os.length<=0){
			JOptionPane.showMessageDialog(null,"系统还未初始化，请先进行初始设置!","当前状态", JOptionPane.INFORMATION_MESSAGE);
       	      return;
        }
        int length=os.length;
 		// Columns 0 and 1 of the first row give the start period, and those of the last row the
 		// latest period.
 		String string1=os[0][0].toString();//系统启用时间
 		String string2=os[0][1].toString();
 		String string3=os[length-1][0].toString();//当前会计月度
 		String string4=os[length-1][1].toString();
         String Y=null;
        int n = ((Number)os[length - 1][3]).intValue();
  		   boolean bool = (n & 4) == 4;
  		   if(bool)Y="已记帐";
  		   else Y="未记帐";

		   StringBuffer s = new StringBuffer().append("系统建卡日期为：").append(string1).append("年").append(string2).append("月");
  		   s.append("，当前会计月度为").append(string3).append("年").append(string4).append("月(").append(Y).append(")！");

		   JOptionPane.showMessageDialog(null, s.toString(),  new StringBuffer().append("当前状态").append("[").append(nameKeepBcode).append("]").toString() ,JOptionPane.INFORMATION_MESSAGE);

	 }

    /**
     * Prints the chosen month's status-1 cards whose fcode starts with sAssetsName, filtered by
     * department in department mode. Code columns are mapped to names for the print format
     * "固定资产卡片/固定资产卡片:%".
     */
    public static final void printFACard()throws DataSetException, SQLException, PrintFormat.PrintFormatErrorException{

        if(!FixedAssetsDialog.askForPrintFACardCondition())return;

        int date[]=DialogPanel.dateValue;
		if(date==null) return;
	    String bcodeCondition=new String();
        if(getKeepVouByBCodeLevl()>0){
			String curBCodeLimit=new String();
		 	curBCodeLimit=ErpdataConfig.getCurrentConfig().curBCodeLimit;
	     	//检验是否受部门限制
	     	if(curBCodeLimit!=null && curBCodeLimit.length()>0){
             	//部门编号以","分割 在sql中需要转换成 bcode like'10%' or bcode like'20%'...
            	String string="(";
            	String[] bcode=Utilities.splitString(curBCodeLimit,',');
            	for(int i3=0;i3 <bcode.length;i3++){
            		if(i3==0){
         		   		string = new StringBuffer().append(string).append("bcode like'").append(bcode[i3]).append("%'").toString();
                 	}else{
             		  string = new StringBuffer().append(string).append("or bcode like'").append(bcode[i3]).append("%'").toString();
            		}
     	   		}
           		bcodeCondition=new StringBuffer().append(string).append(")").toString();
			}else{
            	//对于不受限制的人员而言
     	   		bcodeCondition= new StringBuffer().append(bcodeCondition).append("(bcode like '%')").toString();
			}
		}

		// bo is false, so as stays null and a single query covering every matching card is
		// printed.
		boolean bo=false;

        String as[] = null;
        String fcode_sql_s = new StringBuffer().append("year=").append(date[0]).append(" and month=").append(date[1]).append(" and fcode like'").append(quoteSqlText(FixedAssetsApp.sAssetsName)).append("%'").append(" and status=1").toString();
		if(getKeepVouByBCodeLevl()>0)fcode_sql_s= new StringBuffer().append(fcode_sql_s).append(" and ").append(bcodeCondition).toString();
        if(bo)
        {
            String fcode_insert_s = "";
            Object fcode_collect_o[] = JDBC.sqlSelect2(new StringBuffer().append("select distinct fcode from fa_card where ").append(fcode_sql_s).toString());
            if(fcode_collect_o == null || fcode_collect_o.length == 0)
                return;
            as = new String[fcode_collect_o.length];
            for(int i1 = 0; i1 < fcode_collect_o.length; i1++)
                as[i1] = fcode_collect_o[i1].toString();
        }

     	String sql = new StringBuffer().append("select * from fa_card where ").append(fcode_sql_s).append(as != null ? new StringBuffer().append(" and fcode='").append(as[0]).append("'").toString() : "").append(" order by fcode").toString();

		Message.out.println(new StringBuffer().append("sql=").append(sql).toString());

       	Print printObject = new Print();

      	// The card rows become data object 0; each code table is added as a further object whose
      	// index rw the names and macros refer to.
      	printObject.setRwObjectFromSql(sql, "fa_card");

       	CodeNameHashtable codeNameTable1 = new CodeNameHashtable();

       	codeNameTable1.loadFromJdbc(null, "select bcode,bname from bcode order by bcode");

       	int rw = printObject.setRwObject(codeNameTable1);

       	printObject.addRwName(0, "部门码", "bcode");

       	printObject.addRwName(rw, "部门名", "0.bcode");

      	printObject.addRwName(rw, "5168540D", "0.*bcode");

		// Department code level lengths. Each level gets a macro 部门名n that looks up the name of
		// the code's first n cumulative characters. Example: lengths 2, 2 and 3 give cut lengths
		// 2, 4 and 7.
		Object[][] os=JDBC.sqlSelect3((Connection) null,"select codelen from codelevl where tblid=9 and levlid<>0");

        int totallen=0;
        int len=0;
        for(int i2 = 1; i2 <=os.length; i2++){
			if(os[i2-1][0]!=null){
				len=((Number)os[i2-1][0]).intValue();
			}else len=0;
        	totallen=totallen+len;
       		printObject.defineMacro(new StringBuffer().append("部门名").append(i2).toString(), new StringBuffer().append("executeGetMethod(").append(rw).append(",stringLeft(部门码,").append(totallen).append("))").toString());
        }


       	CodeNameHashtable codeNameTable4 = new CodeNameHashtable();

       	codeNameTable4.loadFromJdbc(null, "select tcode,tname from fa_tcode order by tcode");

       	rw = printObject.setRwObject(codeNameTable4);

       	printObject.addRwName(rw, "类别名", "0.tcode");

       	CodeNameHashtable codenametable2 = new CodeNameHashtable();

       	codenametable2.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");

       	int rw2 = printObject.setRwObject(codenametable2);

       	printObject.defineMacro("使用状态", new StringBuffer().append("get$(").append(rw2).append(",\"0.scode\")").toString());

       	CodeNameHashtable codeNameHashtable3 = new CodeNameHashtable();

       	codeNameHashtable3.loadFromJdbc(null, "select ocode,oname from fa_ocode order by ocode");

       	int rw3 = printObject.setRwObject(codeNameHashtable3);

       	printObject.defineMacro("核算方式", new StringBuffer().append("get$(").append(rw3).append(",\"0.ocode\")").toString());

       	CodeNameHashtable codeNameHashtable4 = new CodeNameHashtable();

       	codeNameHashtable4.loadFromJdbc(null, "select dcode,dname from fa_dcode order by dcode");

       	int rw4 = printObject.setRwObject(codeNameHashtable4);

       	printObject.defineMacro("折旧方法", new StringBuffer().append("get$(").append(rw4).append(",\"0.dcode\")").toString());

       	// Without the print format definition nothing is printed.
       	boolean flag = printObject.loadFromDef(4, 1, "固定资产卡片/固定资产卡片:%");

       	if(!flag)
       	    return;

        printObject.preparePrint();

        if(as != null)
        for(int j1 = 1; j1 < as.length; j1++)
        {
            Message.debugPrintln(as[j1]);
            String s2 = new StringBuffer().append("select * from fa_card where ").append(fcode_sql_s).append(as != null ? new StringBuffer().append(" and fcode='").append(as[j1]).append("'").toString() : "").append(" order by fcode").toString();

            printObject.setRwObjectFromSql(0, null, s2, "fa_card");

            printObject.preparePrint();
        }

        printObject.preview(null);
    }

    /**
     * When true, printDeprLdg gathers every ledger and shows one preview instead of printing each
     * one.
     */
    public static boolean isPreviewMode= false;		// 是否预览打印

    /**
     * Extra SQL condition pasted as is into printDeprLdg's asset query when non-empty.
     */
    public static String conText="";		// 附加的卡片筛选条件
    
	// 打印明细帐
	public static final void printDeprLdg() throws DataSetException, SQLException,
			 PrintFormat.PrintFormatErrorException,  PrinterException {
 		// Prints a ledger for each asset whose code starts with sAssetsName, within months
 		// dateValue[1] to dateValue[4] of year dateValue[0], each on its own grid. The static
 		// balance vectors of TableCellDeprLdgPrintAccess are reset for every asset. The print
 		// format is loaded with the first asset. The progress bar can stop the run and is closed
 		// in finally.
 		if (!FixedAssetsDialog.askForPrintDeprLdgCondition()) 
 			return;
 		//判断用户所属的分类码
 		String bcodeCondition= new String();//部门的限制条件
 		if(FixedAssetsApp.getKeepVouByBCodeLevl()>0){
 	 		String bcodeLimit= new String();
 			bcodeLimit =ErpdataConfig.getCurrentConfig().curBCodeLimit;
 			if(bcodeLimit !=null && bcodeLimit.length()>0){
 				String condition = "(";
 				String [] limitParts=Utilities.splitString(bcodeLimit,',');
 				for (int i=0;i<limitParts.length;i++){//循环部门的条件
 					if(i==0){
 						condition = condition + "bcode like'"+limitParts[i] +"%'";
 					}else{
 						condition = condition+"or bcode like'"+limitParts[i] +"%'";
 					}
 				}
 				bcodeCondition = condition+")";
 			}else{
 				bcodeCondition = bcodeCondition +"(bcode like '%')";
 			}
 		}
		String flag4Expr= JDBC.sqlModFunction("flags", 4);
		String flag2Expr= JDBC.sqlModFunction("flags", 2);
		String flag8Expr= JDBC.sqlModFunction("flags", 8);
		String sql= "select * from monthlogb where ("+ flag2Expr
					+"<>"+ flag4Expr +" or "+ flag4Expr +"<> "+ flag8Expr+ ") ";
		if(FixedAssetsApp.getKeepVouByBCodeLevl()>0){
			sql = sql+ " and "+bcodeCondition;
		}
		sql= sql+ " order by year,month";
		Object[][] monthRows= JDBC.sqlSelect3((Connection) null, sql);
		if (monthRows.length <= 0) {
			JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示",
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int rowCount= monthRows.length;
		int firstYear= ((Number) monthRows[0][0]).intValue();
		int firstMonth= ((Number) monthRows[0][1]).intValue();
		int lastYear= ((Number) monthRows[rowCount-1][0]).intValue();
		int lastMonth= ((Number) monthRows[rowCount-1][1]).intValue();
		int lastFlags= ((Number) monthRows[rowCount-1][3]).intValue();
		// closedFlag is the posted bit of the latest period.
		boolean closedFlag= (lastFlags & 4)== 4;	// 最后期间是否已关帐
		//下面变量的年月是未过帐的
		int nextYear= closedFlag? (lastMonth!= 12? lastYear: lastYear+ 1): lastYear;
		int nextMonth= closedFlag? (lastMonth!= 12? lastMonth+ 1: 1): lastMonth;
											// 允许记帐的下一期间
		int[] lastYearMonth= { lastYear, lastMonth };	// 最后期间，也是正在过帐期间
		int prevYear= lastYearMonth[1]!= 12? lastYearMonth[0]: lastYearMonth[0]- 1; 
		int prevMonth= lastYearMonth[1]!= 12? lastYearMonth[1]- 1: 1;
		int[] dateValue= DialogPanel.dateValue;
		if (dateValue== null)
			return;
		
		// 输入的参数不符合业务规则，提示信息后，结束打印
		//lastYear代表的是最后一期的帐，DialogPanel.dateValue[0]代表需要打印的明细帐的年
		if ((dateValue[0]> lastYear) || (dateValue[0]== lastYear)&& (dateValue[1]> lastMonth)) {
			JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示",
						JOptionPane.INFORMATION_MESSAGE);
			return;
        }
		//需要打印的年月还未记帐
        if ((dateValue[0]== lastYear)&& (dateValue[1]== lastMonth)&& (!closedFlag)) {
			JOptionPane.showMessageDialog(null, ""+ dateValue[0]+ "年"+ dateValue[1]+ "月还未记帐！", "提示",
					 JOptionPane.INFORMATION_MESSAGE);
			return;
        }
        Print print= new Print();
        String fcodeSql="select distinct fcode from fa_card where (status=1 or status=21 or status=2) and (fcode like '"+quoteSqlText(sAssetsName)+"%')" +
        		" and (year="+ dateValue[0]+ ") and (month>="+ dateValue[1]+ ")" +
        		" and (month<="+ dateValue[4]+ ")";
		// An unposted latest period is left out of both the asset list and the rows.
		if(!closedFlag){	// 如果期间没有结帐
				//排除正在记帐的期间
			fcodeSql=fcodeSql+"\tand (year <>"+lastYear+" or month<>"+lastMonth+")";
		}
		//加入部门的限制条件
		if(FixedAssetsApp.getKeepVouByBCodeLevl()>0)
			fcodeSql =fcodeSql+" and "+bcodeCondition;
		if(MainApp.isDebug)
			Message.out.println("conText="+conText);
		if(conText!=null && !conText.equals(null) && !conText.equals(""))
			fcodeSql =fcodeSql+" and "+conText;
		fcodeSql =fcodeSql+" order by fcode";
        Object[][] fcodeRows= JDBC.sqlSelect3((Connection) null, fcodeSql);
        if(fcodeRows.length<=0){
        	return;
        }
		ProgressBar progressbar= new ProgressBar("明细帐打印", fcodeRows.length);
		try {
		 for(int j=0;j<fcodeRows.length;j++){
			if (progressbar.isProgressCenceled("停止打印"))
				break;
			progressbar.setProgressValue(j+ 1);
			progressbar.setProgressText(""+fcodeRows[j][0]);
			Message.debugPrintln(""+fcodeRows[j][0]);
			String detailSql="select * from fa_card where fcode like '"+fcodeRows[j][0]+"%' " +
					"and (not (status = 1 and (year<>"+firstYear+" or month<>"+firstMonth+")" +
					" and (thedepr=0 or thedepr is null) and (year="+dateValue[0]+") and (month>="+dateValue[1]+")" +
					" and (month<="+dateValue[4]+")))" +
					" and ((status<=15) or (status >20))";
			// The month before the range supplies the opening row: for January the previous
			// December's status-1 row, otherwise the previous month's. Example: months 3 to 5 read
			// months 2 to 5, keeping only status 1 in month 2.
			if(dateValue[1]==1){//如果是1月
				detailSql=detailSql +" and (((year="+dateValue[0]+") and (month>="+dateValue[1]+")" +
						" and (month<="+dateValue[4]+")) or (year="+(dateValue[0]-1)+" and (month=12)))" +
						" and (not (year="+(dateValue[0]-1)+" and (month=12) and (status<>1)))";
			}else{//如果不是
				detailSql=detailSql +" and ((year="+dateValue[0]+") and (month>="+(dateValue[1]-1)+")" +
						" and (month<="+dateValue[4]+")) and (not (month="+(dateValue[1]-1)+" and (status<>1)))";
			}
			if(!closedFlag){
				detailSql=detailSql+" and (year<>"+lastYear+" or month<>"+lastMonth+")";
			}
			if(FixedAssetsApp.getKeepVouByBCodeLevl()>0)
				detailSql =detailSql+" and "+bcodeCondition;
			detailSql =detailSql+" order by year,month,status";
			if(MainApp.isDebug)
				Message.out.println(detailSql);
        	GridTable gridtable= new GridTable();
			gridtable.setRwFlags(1, true);
			// 需要使用的表格定义名
			gridtable.setDatasetTablename("fa_card");
				 // 需要使用的表格列名(代码)
			gridtable.addColumns(
					new String[] {
							"year","month","bcode","tcode","scode","ocode","dcode","id_f",  "digest" ,  "debit",    "lender" ,         "dorl",  "nvalue_1",  	 "odebit", 	  "olender" ,	"onalue",	"ddebit",			  "dlender",			"dnalue"				 },
					new String[] {
							"年","月","部门码","类别码","使用状态码","核算方式码","折旧方法码","凭证号",  "摘要",  "借方发生额"  ,"贷方发生额", "借贷","余额"	,"原价借方",			 "原价贷方","原价余额","折旧借方","折旧贷方","折旧余额"				});
			// 打印帐时使用的sql查询语句
			gridtable.setDatasetQuery(detailSql);
			// 清空余额累计
			TableCellDeprLdgPrintAccess.balance= new Vector<>();
			// The balances are static, so they are emptied before each asset; otherwise the
			// previous asset's running totals would carry over.
			TableCellDeprLdgPrintAccess.balance1= new Vector<>();
			TableCellDeprLdgPrintAccess.balance2= new Vector<>();
			TableColumn tablecolumn= gridtable.getColumn("id_f");		// 打印时进行特殊处理
			tablecolumn.setDataType(16);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess = new TableCellDeprLdgPrintAccess("id_f");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess);	
			tablecolumn= gridtable.getColumn("digest");		// 打印时进行特殊处理
			tablecolumn.setDataType(16);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess1 = new TableCellDeprLdgPrintAccess("digest");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess1);
			tablecolumn= gridtable.getColumn("debit");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess2 = new TableCellDeprLdgPrintAccess("debit");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess2);
			tablecolumn= gridtable.getColumn("lender");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess3 = new TableCellDeprLdgPrintAccess("lender");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess3);
			tablecolumn= gridtable.getColumn("nvalue_1");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess4 = new TableCellDeprLdgPrintAccess("nvalue_1");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess4);
			tablecolumn= gridtable.getColumn("odebit");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess5 = new TableCellDeprLdgPrintAccess("odebit");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess5);
			tablecolumn= gridtable.getColumn("olender");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess6 = new TableCellDeprLdgPrintAccess("olender");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess6);
			tablecolumn= gridtable.getColumn("onalue");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess7 = new TableCellDeprLdgPrintAccess("onalue");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess7);
			tablecolumn= gridtable.getColumn("ddebit");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess8 = new TableCellDeprLdgPrintAccess("ddebit");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess8);
			tablecolumn= gridtable.getColumn("dlender");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess9 = new TableCellDeprLdgPrintAccess("dlender");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess9);
			tablecolumn= gridtable.getColumn("dnalue");		// 打印时进行特殊处理
			tablecolumn.setDataType(10);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess10 = new TableCellDeprLdgPrintAccess("dnalue");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess10);
			tablecolumn= gridtable.getColumn("dorl");		// 打印时进行特殊处理
			tablecolumn.setDataType(16);
			TableCellDeprLdgPrintAccess tablecelldeprldgprintaccess11 = new TableCellDeprLdgPrintAccess("dorl");
			tablecolumn.setTableCellDataAccess(tablecelldeprldgprintaccess11);
			// 把表格内的源数据打开为数据对象
			ErpdataDataWindow dataWindow = new ErpdataDataWindow();
			gridtable.openQueryDataSet(dataWindow, false);
			print.setRwObjectFromTable(0, gridtable);
			// 各代码对应名称的对照表
			CodeNameHashtable codenamehashtable= new CodeNameHashtable();
			codenamehashtable.loadFromJdbc(null, "select bcode,bname from bcode order by bcode");
			int i= print.setRwObject(codenamehashtable);
			print.addRwName(i, "部门名", "1.bcode");
			codenamehashtable= new CodeNameHashtable();
			codenamehashtable.loadFromJdbc(null, "select tcode,tname from fa_tcode order by tcode");
			i= print.setRwObject(codenamehashtable);  
			print.addRwName(i, "类别名", "1.tcode");
			codenamehashtable= new CodeNameHashtable();
			codenamehashtable.loadFromJdbc(null, "select scode,sname from fa_scode order by scode");
			i= print.setRwObject(codenamehashtable);
			print.defineMacro("使用状态", "get$("+i+",\"1.scode\")");
			codenamehashtable= new CodeNameHashtable();
			codenamehashtable.loadFromJdbc(null, "select ocode,oname from fa_ocode order by ocode");
			i= print.setRwObject(codenamehashtable);
			print.defineMacro("核算方式", "get$("+i+",\"1.*ocode\")");
			codenamehashtable= new CodeNameHashtable();
			codenamehashtable.loadFromJdbc(null, "select dcode,dname from fa_dcode order by dcode");
			i= print.setRwObject(codenamehashtable);
			print.defineMacro("折旧方法", "get$("+i+",\"1.dcode\")");
			// The format is loaded only for the first asset; if that fails nothing is printed.
			if (j== 0 && !print.loadFromDef(
									4,
									1,
									"固定资产明细帐/固定资产明细帐:%"))
				return;
			// 准备打印对象, 等待打印
			print.preparePrint();
			if (!isPreviewMode) {
	            // 只在第一张明细帐时传入 true
				print.print(j== 0);
	            // 清除已打印的页面
				print.removeAllPages();
			}
        }
		} finally {
			progressbar.dispose();
		}
		 if (isPreviewMode)
				print.preview(null);
	}

  /**
   * Prints the register for one month like queryCardLoginBook, but with department names looked
   * up, an hbcode column set on every row, and null values kept as null. The month must lie
   * between the start and latest periods, and the latest one must be posted if chosen.
   */
  public static final void printCardLoginBook() throws DataSetException, SQLException,
      PrintFormat.PrintFormatErrorException {
    if (!FixedAssetsDialog.askForPrintCardLoginBookCondition()) return;
    int i, rcounts;
    String sqlstr = new String();
    String condition = new String();
    if (getKeepVouByBCodeLevl() > 0) {
      String bcodeLimit = new String();
      bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
      if (bcodeLimit != null && bcodeLimit.length() > 0) {
        condition = "(";
        String[] bcodeLimitArr = Utilities.splitString(bcodeLimit, ',');
        for (i = 0; i < bcodeLimitArr.length; i++) {
          if (i == 0)
            condition += new StringBuffer().append("bcode like'").append(sqlQuote(bcodeLimitArr[i])).append("%'").toString();
          else
            condition += new StringBuffer().append("or bcode like'").append(sqlQuote(bcodeLimitArr[i])).append("%'").toString();
        }
        condition += ")";
      }
      else
        condition += "(bcode like '%')";
    }

    //确定操作日期与指望日期
    int month1 = 0, year1 = 0, month2 = 0, year2 = 0, flags = 0, m1 = 0, y1 = 0;
    String sF1 = JDBC.sqlModFunction("flags", 4);
    String sF4 = JDBC.sqlModFunction("flags", 2);
    String sF5 = JDBC.sqlModFunction("flags", 8);
    sqlstr =
        new StringBuffer().append("select * from monthlogb where (").append(sF4).append("<>").append(sF1).append(
            " or ").append(sF1).append("<> ").append(sF5).append(") ").toString();
    if (getKeepVouByBCodeLevl() > 0)
      sqlstr += " and " + condition;
    sqlstr += " order by year,month";
    Object[][] moBarray = JDBC.sqlSelect3((Connection)null, sqlstr);
    if (moBarray.length <= 0) {
      JOptionPane.showMessageDialog(null, "\u9996\u6b21\u4f7f\u7528\u672c\u7cfb\u7edf\uff0c\u8bf7\u5148\u8fdb\u884c\u521d\u59cb\u8bbe\u7f6e!",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    int[] dateva = DialogPanel.dateValue;
    if (dateva == null) return;

    rcounts = moBarray.length;
    boolean isEndMonth = false;
    month1 = ((Number) moBarray[0][1]).intValue();
    year1 = ((Number) moBarray[0][0]).intValue();
    month2 = ((Number) moBarray[rcounts - 1][1]).intValue();
    year2 = ((Number) moBarray[rcounts - 1][0]).intValue();
    flags = ((Number) moBarray[rcounts - 1][3]).intValue();

    if ((flags & 4) == 4) {
      if (month2 != 12) m1 = month2 + 1;
      else m1 = 1;
      if (month2 != 12) y1 = year2;
      else y1 = year2 + 1;
      isEndMonth = true;
    }
    else {
      m1 = month2;
      y1 = year2;
      isEndMonth = false;
    }

    int[] lastDate = {year2, month2};
    int yft = lastDate[1] != 12 ? lastDate[0] : lastDate[0] - 1;
    int mft = lastDate[1] != 12 ? lastDate[1] - 1 : 1;

    if ((dateva[0] > year2) || (dateva[0] == year2 && dateva[1] > month2)) {
      JOptionPane.showMessageDialog(null, "\u8f93\u5165\u7684\u65e5\u671f\u8d85\u8fc7\u4e86\u7cfb\u7edf\u65e5\u671f\uff01",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (dateva[0] < year1 || (dateva[0] == year1 && dateva[1] < month1)) {
      JOptionPane.showMessageDialog(null, "\u8f93\u5165\u7684\u65e5\u671f\u5c0f\u4e8e\u5efa\u5361\u65e5\u671f\uff01",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (dateva[0] == year2 && dateva[1] == month2 && !isEndMonth) {
      JOptionPane.showMessageDialog(null, "\u672c\u6708\u8fd8\u672a\u8bb0\u5e10\uff01", "\u63d0\u793a",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    sqlstr =
        new StringBuffer().append(
            "select year,month,fcode,fname,model,status,bcode,qunit,qty,ovalue,ocode,wunit from fa_card where year=")
            .append(dateva[0]).append(" and month=").append(dateva[1]).append(
            " and (((status=2 or status=4 or status=5 or status=21) and (bcode like '")
            .append(sqlQuote(sCorpPle)).append("%')) or (status=17 and (bcode like '").append(sqlQuote(sCorpPle)).append(
            "%' or wunit like '").append(sqlQuote(sCorpPle)).append("%')))").toString();
    if (getKeepVouByBCodeLevl() > 0)
      sqlstr += " and " + condition;
    sqlstr += " order by status,bcode,fcode";
    Object[][] cardarray = JDBC.sqlSelect3((Connection)null, sqlstr);
    if (cardarray.length <= 0) {
      JOptionPane.showMessageDialog(null, new StringBuffer().append(dateva[0]).append("\u5e74").append(dateva[1])
          .append("\u6708\u6ca1\u6709\u767b\u8bb0\u8d44\u4ea7\uff01").toString());
      return;
    }

    TableDataSet fixedAssetTable = new TableDataSet();
    fixedAssetTable.addColumn("year", "\u5e74", 4);
    fixedAssetTable.addColumn("month", "\u6708", 4);
    fixedAssetTable.addColumn("fcode", "\u8d44\u4ea7\u7f16\u53f7", 16);
    fixedAssetTable.addColumn("fname", "\u8d44\u4ea7\u540d\u79f0", 16);
    fixedAssetTable.addColumn("model", "\u578b\u53f7", 16);
    fixedAssetTable.addColumn("digest", "\u6458\u8981", 16);
    fixedAssetTable.addColumn("bcode", "\u90e8\u95e8\u540d", 16);
    fixedAssetTable.addColumn("qunit", "\u5355\u4f4d", 16);
    fixedAssetTable.addColumn("qty", "\u6570\u91cf", 10);
    fixedAssetTable.addColumn("ovalue", "\u539f\u503c", 10);
    fixedAssetTable.addColumn("hbcode", "H\u90e8\u95e8\u540d", 16);
    fixedAssetTable.open();

    int index = 0;
    Object value = null;
    String str = "0";
    String hbcode = new String();
    // With an empty prefix hbcode is a fixed text; otherwise it is the bname of the department
    // whose code equals sCorpPle.
    if (sCorpPle.length() <= 0) {
      hbcode = "\u6240\u6709\u90e8\u95e8";
    }
    else {
      hbcode =
          JDBC.sqlSelectString((Connection)null, new StringBuffer().append("select bname from bcode where bcode='").append(
              sqlQuote(sCorpPle)).append("'").toString());
    }

    for (i = 0; i < cardarray.length; i++) {
      value = null;
      str = null;
      index = ((Number) cardarray[i][5]).intValue();
      if (index == 2) {
        if (cardarray[i][10] != null)
          str =
              JDBC.sqlSelectString((Connection)null, new StringBuffer().append("select oname from fa_ocode where ocode='").append(
                  sqlQuote(cardarray[i][10].toString())).append("'").toString());
        else
          str = "";
      }
      if (index != 17) {
        fixedAssetTable.insertRow(false);
        fixedAssetTable.setInt("year", ((Number) cardarray[i][0]).intValue());
        fixedAssetTable.setInt("month", ((Number) cardarray[i][1]).intValue());
        fixedAssetTable.setString("fcode", cardarray[i][2].toString());
        fixedAssetTable.setString("fname", cardarray[i][3].toString());
        fixedAssetTable.setString("model", cardarray[i][4] != null ? cardarray[i][4].toString() : null);
        if (cardarray[i][6] != null) {
          value =
              JDBC.sqlSelectString((Connection)null, new StringBuffer().append("select bname from bcode where bcode='").append(
                  sqlQuote(cardarray[i][6].toString())).append("'").toString());
        }
        else
          value = null;
        fixedAssetTable.setString("bcode", (String) value);
        fixedAssetTable.setString("qunit", cardarray[i][7] != null ? cardarray[i][7].toString() : null);
        fixedAssetTable.setString("hbcode", hbcode);
        if (index == 2) {
          fixedAssetTable.setString("digest", str);
          fixedAssetTable.setBigDecimal("qty", cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8])
              .doubleValue()) : null);
          fixedAssetTable.setBigDecimal("ovalue", cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9])
              .doubleValue()) : null);
        }
        else if (index == 4) {
          fixedAssetTable.setString("digest", "\u539f\u503c\u589e\u52a0");
          fixedAssetTable.setBigDecimal("qty", cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8])
              .doubleValue()) : null);
          fixedAssetTable.setBigDecimal("ovalue", cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9])
              .doubleValue()) : null);
        }
        else if (index == 5) {
          fixedAssetTable.setString("digest", "\u539f\u503c\u51cf\u5c11");
          value =
              cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("qty", (BigDecimal) value);
          value =
              cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("ovalue", (BigDecimal) value);
        }
        else if (index == 21) {
          fixedAssetTable.setString("digest", "\u8d44\u4ea7\u51cf\u5c11");
          value =
              cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("qty", (BigDecimal) value);
          value =
              cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("ovalue", (BigDecimal) value);
        }
      }
      else {
        // Same in/out split as queryCardLoginBook.
        str = new StringBuffer().append(sCorpPle).append("*").toString();
        if (Utilities.like(cardarray[i][6].toString(), str)) {
          fixedAssetTable.insertRow(false);
          fixedAssetTable.setInt("year", ((Number) cardarray[i][0]).intValue());
          fixedAssetTable.setInt("month", ((Number) cardarray[i][1]).intValue());
          fixedAssetTable.setString("hbcode", hbcode);
          fixedAssetTable.setString("fcode", cardarray[i][2].toString());
          fixedAssetTable.setString("fname", cardarray[i][3].toString());
          fixedAssetTable.setString("model", cardarray[i][4] != null ? cardarray[i][4].toString() : null);
          if (cardarray[i][6] != null) {
            value =
                JDBC.sqlSelectString((Connection)null, new StringBuffer().append("select bname from bcode where bcode='").append(
                    sqlQuote(cardarray[i][6].toString())).append("'").toString());
          }
          else
            value = null;
          fixedAssetTable.setString("bcode", (String) value);
          fixedAssetTable.setString("qunit", cardarray[i][7] != null ? cardarray[i][7].toString() : null);
          fixedAssetTable.setString("digest", "\u90e8\u95e8\u8f6c\u5165");
          fixedAssetTable.setBigDecimal("qty", cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8])
              .doubleValue()) : null);
          fixedAssetTable.setBigDecimal("ovalue", cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9])
              .doubleValue()) : null);
        }
        if (Utilities.like(cardarray[i][11].toString(), str)) {
          fixedAssetTable.insertRow(false);
          fixedAssetTable.setInt("year", ((Number) cardarray[i][0]).intValue());
          fixedAssetTable.setInt("month", ((Number) cardarray[i][1]).intValue());
          fixedAssetTable.setString("hbcode", hbcode);
          fixedAssetTable.setString("fcode", cardarray[i][2].toString());
          fixedAssetTable.setString("fname", cardarray[i][3].toString());
          fixedAssetTable.setString("model", cardarray[i][4] != null ? cardarray[i][4].toString() : null);
          if (cardarray[i][11] != null) {
            value =
                JDBC.sqlSelectString((Connection)null, new StringBuffer().append("select bname from bcode where bcode='").append(
                    sqlQuote(cardarray[i][11].toString())).append("'").toString());
          }
          else
            value = null;
          fixedAssetTable.setString("bcode", (String) value);
          fixedAssetTable.setString("qunit", cardarray[i][7] != null ? cardarray[i][7].toString() : null);
          fixedAssetTable.setString("digest", "\u90e8\u95e8\u8f6c\u51fa");
          value =
              cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("qty", (BigDecimal) value);
          value =
              cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("ovalue", (BigDecimal) value);
        }
      }
      fixedAssetTable.post();
    }

    Print printInstance = new Print();
    printInstance.setRwObjectFromDataSet(fixedAssetTable);
    boolean b = false;
    b =
        printInstance.loadFromDef(4, 1,
            "\u56fa\u5b9a\u8d44\u4ea7\u767b\u8bb0\u7c3f/\u56fa\u5b9a\u8d44\u4ea7\u767b\u8bb0\u7c3f:%");
    if (!b) {
      return;
    }
    printInstance.preparePrint();
    printInstance.preview(null);
    fixedAssetTable.close();
  }

  /**
   * Prints the summary from FixedAssetsTotalDepr.createDepr() with department and category names
   * filled in and macros defined for the active grouping modes. The month must lie between the
   * start and latest periods. Unlike the register, an unposted latest month is accepted.
   */
  public static final void printTotalDepr() throws DataSetException, SQLException,
      PrintFormat.PrintFormatErrorException {
    if (!FixedAssetsDialog.askForPrintTotalDeprCondition()) return;
    int i, rcounts;
    String sqlstr = new String();
    String condition = new String();
    if (getKeepVouByBCodeLevl() > 0) {
      String bcodeLimit = new String();
      bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
      if (bcodeLimit != null && bcodeLimit.length() > 0) {
        condition = "(";
        String[] bcodeLimitArr = Utilities.splitString(bcodeLimit, ',');
        for (i = 0; i < bcodeLimitArr.length; i++) {
          if (i == 0)
            condition += new StringBuffer().append("bcode like'").append(sqlQuote(bcodeLimitArr[i])).append("%'").toString();
          else
            condition += new StringBuffer().append("or bcode like'").append(sqlQuote(bcodeLimitArr[i])).append("%'").toString();
        }
        condition += ")";
      }
      else
        condition += "(bcode like '%')";
    }

    //确定操作日期与指望日期
    int month1 = 0, year1 = 0, month2 = 0, year2 = 0, flags = 0, m1 = 0, y1 = 0;
    String sF1 = JDBC.sqlModFunction("flags", 4), sF5 = JDBC.sqlModFunction("flags", 8);
    String sF4 = JDBC.sqlModFunction("flags", 2);
    sqlstr =
        new StringBuffer().append("select * from monthlogb where (").append(sF4).append("<>").append(sF1).append(
            " or ").append(sF1).append("<> ").append(sF5).append(") ").toString();
    if (getKeepVouByBCodeLevl() > 0)
      sqlstr += " and " + condition;
    sqlstr += " order by year,month";
    Object[][] moBarray = JDBC.sqlSelect3((Connection)null, sqlstr);
    if (moBarray.length <= 0) {
      JOptionPane.showMessageDialog(null, "\u9996\u6b21\u4f7f\u7528\u672c\u7cfb\u7edf\uff0c\u8bf7\u5148\u8fdb\u884c\u521d\u59cb\u8bbe\u7f6e!",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    int[] dateva = DialogPanel.dateValue;
    if (dateva == null) return;

    rcounts = moBarray.length;

    boolean isEndMonth = false;
    month1 = ((Number) moBarray[0][1]).intValue();
    year1 = ((Number) moBarray[0][0]).intValue();
    month2 = ((Number) moBarray[rcounts - 1][1]).intValue();
    year2 = ((Number) moBarray[rcounts - 1][0]).intValue();
    flags = ((Number) moBarray[rcounts - 1][3]).intValue();

    if ((flags & 4) == 4) {
      if (month2 != 12) m1 = month2 + 1;
      else m1 = 1;
      if (month2 != 12) y1 = year2;
      else y1 = year2 + 1;
      isEndMonth = true;
    }
    else {
      m1 = month2;
      y1 = year2;
      isEndMonth = false;
    }

    int[] lastDate = {year2, month2};
    int yft = lastDate[1] != 12 ? lastDate[0] : lastDate[0] - 1;
    int mft = lastDate[1] != 12 ? lastDate[1] - 1 : 1;

    if ((dateva[0] > year2) || (dateva[0] == year2 && dateva[1] > month2)) {
      JOptionPane.showMessageDialog(null, "\u8f93\u5165\u7684\u65e5\u671f\u8d85\u8fc7\u4e86\u7cfb\u7edf\u65e5\u671f\uff01",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (dateva[0] < year1 || (dateva[0] == year1 && dateva[1] < month1)) {
      JOptionPane.showMessageDialog(null, "\u8f93\u5165\u7684\u65e5\u671f\u5c0f\u4e8e\u5efa\u5361\u65e5\u671f\uff01",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    TableDataSet fixedAssetTable = FixedAssetsTotalDepr.createDepr();
    if (isCorpPleMode) {
      fixedAssetTable.addColumn("bname", "\u90e8\u95e8\u540d\u79f0", 16);
      while (fixedAssetTable.inBounds()) {
        String bcd = null, bnameStr = null;
        bcd = fixedAssetTable.getString("bcode");
        bnameStr =
            JDBC.sqlSelectString((Connection)null, new StringBuffer().append("select bname from bcode where bcode='").append(sqlQuote(bcd))
                .append("' and bcode<>' '").toString());
        if (bnameStr == null || bnameStr.equals("") || bnameStr.equals(" ")) bnameStr = "\u5408\u8ba1";
        fixedAssetTable.setString("bname", bnameStr);
        fixedAssetTable.next();
      }
    }
    if (isClassesMode) {
      fixedAssetTable.addColumn("tname", "\u7c7b\u522b\u540d\u79f0", 16);
      // first() rewinds after the department loop.
      fixedAssetTable.first();
      while (fixedAssetTable.inBounds()) {
        String tcd = null, tnameStr = new String();
        tcd = fixedAssetTable.getString("tcode");
        tnameStr =
            JDBC.sqlSelectString((Connection)null, new StringBuffer().append("select tname from fa_tcode where tcode='")
                .append(sqlQuote(tcd)).append("' and tcode<>' '").toString());
        if (tnameStr == null || tnameStr.equals("") || tnameStr.equals(" ")) tnameStr = "\u5408\u8ba1";
        fixedAssetTable.setString("tname", tnameStr);
        fixedAssetTable.next();
      }
    }

    Print printInstance = new Print();
    printInstance.setRwObjectFromDataSet(fixedAssetTable);

    if (isCorpPleMode) {
      printInstance.defineStrMacro("H\u78011", "\u90e8\u95e8\u7801");
      printInstance.defineStrMacro("H\u540d1", "\u90e8\u95e8\u540d");
      printInstance.defineMacro("\u78011", "\u90e8\u95e8\u7f16\u7801");
      printInstance.defineMacro("\u540d1", "\u90e8\u95e8\u540d\u79f0");
    }

    if (isClassesMode) {
      printInstance.defineStrMacro("H\u78012", "\u7c7b\u522b\u7801");
      printInstance.defineStrMacro("H\u540d2", "\u7c7b\u522b\u540d");
      printInstance.defineMacro("\u78012", "\u7c7b\u522b\u7f16\u7801");
      printInstance.defineMacro("\u540d2", "\u7c7b\u522b\u540d\u79f0");
    }

    if (MainApp.isDebug)
      Message.out.println(new StringBuffer().append("isCorpPleMode=").append(isCorpPleMode).append(",isClassesMode=")
          .append(isClassesMode).toString());

    // These macros hold 1 or 0 for the department and category grouping modes, so the print format
    // can tell which are on.
    printInstance.defineMacro("N\u78011", isCorpPleMode ? 1 : 0);
    printInstance.defineMacro("N\u78012", isClassesMode ? 1 : 0);

    printInstance.addRwName(0, "\u90e8\u95e8\u7f16\u7801", "bcode");
    printInstance.addRwName(0, "\u7c7b\u522b\u7f16\u7801", "tcode");
    printInstance.addRwName(0, "\u5361\u7247\u6570\u91cf", "cardcount");
    printInstance.addDefaultGlobalVar("\u5e74", dateva[0]);
    printInstance.addDefaultGlobalVar("\u6708", dateva[1]);

    String Fhint4 = JDBC.sqlModFunction("fldhint", 4);
    String Fhint2 = JDBC.sqlModFunction("fldhint", 2);
    Object[][] fldarray =
        JDBC
            .sqlSelect3(
                (Connection)null,
                new StringBuffer()
                    .append(
                        "select tblid,fldid,fldname,flddisplayname from flddef where (tblid = 221) and (fldtype=-10 or fldtype=5) and ")
                    .append(Fhint2).append(" <> ").append(Fhint4).append(" order by fldid").toString());
    // Summable fields are exposed to the print format under their display names.
    if (fldarray.length > 0) {
      for (i = 0; i < fldarray.length; i++) {
        printInstance.addRwName(0, fldarray[i][3].toString(), fldarray[i][2].toString().toLowerCase());
      }
    }

    boolean b =
        printInstance.loadFromDef(4, 1,
            "\u56fa\u5b9a\u8d44\u4ea7\u6298\u65e7\u6c47\u603b\u8868/\u56fa\u5b9a\u8d44\u4ea7\u6298\u65e7\u6c47\u603b\u8868:%");

    if (!b) {
      return;
    }
    printInstance.preparePrint();
    printInstance.preview(null);
    fixedAssetTable.close();
  }

  /**
   * Passes 4, the same number used as sysid in this class's defs queries.
   */
  public static final void setSystemOptions() {
    FASysOptionDlg.setSysOptions(4);
  }

  /**
   * Doubles single quotes and keeps null as null.
   */
  private static String sqlQuote(String s) {
    return s == null ? null : s.replace("'", "''");
  }


    public static int idVoucherType = 0;
    public static String sClassesid = new String(),
                         sClassesName = new String();
    public static String idAcpfl = "";
}
