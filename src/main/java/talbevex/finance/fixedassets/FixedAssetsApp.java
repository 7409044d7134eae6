package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;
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

public class FixedAssetsApp {
	public  static int selIndex[] = null;
	public  static Object ob[] = null;

	private FixedAssetsApp() {
	}

	static public void loadPrintFormatWords(Vector vtPFws, String getPFwsName) {
		try {
            // The table ids must be kept in step with the ids handled in itemDef and
            // facardDataBase. Any exception, including a missing words list, is swallowed so that
            // the caller gets an unchanged vector.
            Object[][]  getCurrentTblSqlf=JDBC.sqlSelect3((Connection) null,"select flddisplayname from flddef where tblid in(221,222,223,225,226,227,228) order by tblid,fldid");
            if (getPFwsName.equals("固定资产选项")) {
                for(int i=0;i<getCurrentTblSqlf.length;i++){
                    vtPFws.addElement(getCurrentTblSqlf[i][0]);
                }
            }
		} catch (Exception e) {
		}
	}
    static public final void executeInsert(int grp, int ord, String optname,
            String expl, int optflag, int optval, String vtext,
            JdbcUpdateRecord sysoptionUpd, Hashtable sysopRow) throws SQLException {
        // The caller passes in and reuses one row table, so it is cleared first; otherwise a key
        // left out on this call, such as expl or vtext, would carry over from the previous option.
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
        // Group 100 is the master entry for the whole option group, so it is written with the
        // given value and is not read back from the stored options.
        if (grp!=100) {
            Object sysOption= MainApp.getAppOption(grp, ord);
            if (sysOption!=null) { //一般来说数据库中一定要有对应的数据，只是在出错的情况下才会为空
                // A text option (flag 0) keeps its stored text and any other flag keeps its stored
                // number, so reinstalling the options never overwrites what the user has already
                // set. Stored text may come back as raw bytes and is decoded with the platform
                // charset.
                if (optflag==0) {
                    vtext=(sysOption instanceof byte[]) ? new String((byte[])sysOption): (String)sysOption;
                } else {
                    // A stored value that is not a Number falls back to 0, not to the default
                    // given by the caller.
                    optval=(sysOption instanceof Number) ? ((Number)sysOption).intValue(): 0;
                }
            }
        }
        sysopRow.put("optval", new Integer(optval));
        if (vtext != null) {
            sysopRow.put("vtext", vtext);
        }
        sysoptionUpd.updateRecord(sysopRow);
    }
    static public final void setSystemOption() throws SQLException{
    	// Refreshes the cached options first, so that executeInsert keeps the values currently
    	// stored and not stale ones.
    	MainApp.updateAppOptions(ErpdataConfig.currentConfig.idSystem);
        JdbcUpdateRecord sysoptionUpd=new JdbcUpdateRecord("sysoptions");
        Hashtable sysopRow=new Hashtable();
        executeInsert(100, 4, "SNFA_OPTIONS", "固定资产系统选项", 1, 0,
                "132:固定资产系统", sysoptionUpd, sysopRow);
        executeInsert(132, 1, "DEPRACODE", "累计折旧科目", 0, 16, null,
                sysoptionUpd, sysopRow);
        executeInsert(132, 2, "DEPRVOUTYPE", "分摊折旧凭证类别", 0, 4, null, sysoptionUpd, sysopRow);       
        executeInsert(132, 3, "FABCODELEN", "资产核算部门码长度", 0, 4, null, sysoptionUpd, sysopRow); 
        executeInsert(132, 5, "LOLDVALUE", "原值下限", 0, 4, null, sysoptionUpd, sysopRow);
        executeInsert(132, 6, "BCODEADDCODE", "费用折旧科目补齐人员码", 0, 16, null, sysoptionUpd, sysopRow);
        executeInsert(132, 7, "THEDEPRFLD", "分摊折旧字段", 0, 16, null, sysoptionUpd, sysopRow);
        executeInsert(132, 20, "FIXEDASSERTACODE", "固定资产科目", 0, 16, null,
                sysoptionUpd, sysopRow);
        // For flag-4 options the vtext lists the switches separated by semicolons. Judging by the
        // getters below, the first label is bit 1, the next is bit 2, then bit 4, and so on.
        executeInsert(132, 30, "MENUOPTION", "选项",4,0,"允许增加核算方式;允许自定义折旧方法;按部门记帐",
				sysoptionUpd,sysopRow);
        executeInsert(132, 31, "MENUOPTION", "选项2",4,0,"分部门操作;资产增加允许修改始用日期、累计折旧",
				sysoptionUpd,sysopRow);
        executeInsert(132, 32, "USEFASWOPTION", "选项3",4,0,"使用资产实物管理",
				sysoptionUpd,sysopRow);
        Message.showInformationDialog("提示", "固定资产系统选项安装完成！");
    }
    static public final String getTname(String tcode) throws com.borland.dx.dataset.DataSetException, SQLException{
		if (tcode==null||tcode.equals(null))
			return "";
    	String tname_onlyName=new String();
    	// Quotes are doubled so that the code can be embedded as an SQL literal.
    	tname_onlyName=JDBC.sqlSelectString((Connection)null,"select tname from fa_tcode where tcode="+"'"+tcode.replace("'", "''")+"'");
    	// Only the part after the last '-' is returned. A name that starts with '-' or has no '-'
    	// is returned whole.
    	int pos1=tname_onlyName.lastIndexOf("-");
    	if (pos1>0){
    		tname_onlyName=tname_onlyName.substring(pos1+1);
    	}
    	return tname_onlyName;
    }
    
    static public final void itemDef()throws com.borland.dx.dataset.DataSetException, java.sql.SQLException{
    	 // Bit 1 of option 32, "使用资产实物管理", turns on the multi-table mode. When it is off, only the
    	 // card table 221 is maintained.
    	 int ifpartManage=MainApp.getAppIntOption(132,32) & 1;
         if (ifpartManage==1){
 	     	if(!FixedAssetsOtherDialog.askForSelectTbl("固定资产表结构维护")) return;
         	// askForSelectTbl fills the static selIndex and ob fields, which serve as its result.
         	// Only a single table can be maintained at a time.
         	if (selIndex.length>1){
        		Message.showErrorDialog("提示！", "只能选择一个表进行维护！");
        		return;
        	}

             String getCboItem=(String)ob[0];
         	int tblid=0;
         	String sqlName=null;
            // Each item has the form "tblid:name". An item without a colon, or one starting with
            // one, leaves tblid at 0, which matches no case, so nothing happens.
            int epos=getCboItem.indexOf(':');
            if (epos>0){
            	sqlName=getCboItem.substring(epos+1);
            	tblid=Integer.parseInt(getCboItem.substring(0, epos));
            }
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
        	 faCardDef();
         }
    }
	
	static public final void faCardDef()throws com.borland.dx.dataset.DataSetException, java.sql.SQLException{
		ErpdataDataWindow partWin = new ErpdataDataWindow();
		GridTable facardfldGr = new GridTable() {
			protected String getRowErrorText() {
				String errorString = null;
				Variant v = new Variant();
				try {
					dataSet.getVariant("fldid", v);
					// The messages for all empty required fields are joined together, and null
					// means the row is valid. An exception while reading is swallowed, and
					// whatever was gathered up to that point is returned.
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
		facardfldGr.setPrintFormatName(0, "固定资产卡片项目维护");
		facardfldGr.setDatasetTablename("flddef");
		facardfldGr.setDatasetQuery("select * from flddef where tblid = 221 order by fldid");
		facardfldGr.addColumns(new String[] { "fldid", "fldname", "flddisplayname", "fldtype", "fldsize",
				"flddecimal", "fldint", "fldhint#0", "fldhint#1", "fldhint#2" }, new String[] {
				"序号", "项目名", "汉字含义", "类型", "宽", "小数", "字典类", "录入", "汇总", "变更" });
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
		// These are JDBC type codes, VARCHAR 12, SMALLINT 5, DATE 91 and INTEGER 4, each mapped to
		// its display label. The code -10 is shown as the currency type.
		tc.createShortStringMap(new short[] { 12, -10, 5, 91, 4 },
				new String[] { "文本", "货币","整型",   "日期",  "长整型" });
		tc = facardfldGr.getColumn("fldsize");
		tc.setDisplayWidth(64);
		tc = facardfldGr.getColumn("flddecimal");
		tc.setDisplayWidth(64);
		tc = facardfldGr.getColumn("fldint");
		tc.setDisplayWidth(128);
		// The order and name columns stay fixed while the grid scrolls horizontally.
		facardfldGr.setLeftFixedColumns(2);
		facardfldGr.openQueryDataSet(partWin, null, null,
				new String[] { "tblid" },
				new Object[] { "221" }, false);
		ErpdataDataWindow.createTableInternalFrame("固定资产卡片项目维护",
				facardfldGr);
		
	}
    
    static public final void facardDataBase()throws SQLException{
    	int ifpartManage=MainApp.getAppIntOption(132,32) & 1;
        if (ifpartManage==1){
        	if(!FixedAssetsOtherDialog.askForSelectTbl("固定资产表结构更新")) return;
        	if (selIndex!=null){
        		int answer=0;
	            for (int i=0;i<ob.length;i++){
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
	                			// Answer 2 ("全部") stops further prompts, so every later table is
	                			// updated without asking. Answer 3 cancels the rest, and 1 skips
	                			// only this table.
	                			if (answer!=2) answer=Message.showMessageDialog("数据库结构更新", "\n更新'"+sqlName+"'?",3, new String[] {
	       					    "是", "否", "全部", "取消"});
	                			if (answer==3) break;
	                			if (answer==0 || answer==2){
				                    try{
				                		// A failure on one table is reported and the loop goes on
				                		// to the next selected table.
				                		CreateDatabase.modifyTableColumn(tblid, tblid, null, 0);
				                	}catch(SQLException e){
				                		Message.printException(e,MainApp.isDebug);
				                	}
	                            }
	                		}
	                	} 
	            }
        	}
        }else{
        	CreateDatabase.modifyTableColumn(221, "", 20);
        }
    }
	static public final void setupUser() throws com.borland.dx.dataset.DataSetException{
        GridTable userGr=new GridTable(){
            protected String getRowErrorText(){
                String str="";
                try{
                    String aStr=dataSet.getString("usercode");
                    if (aStr.trim().equals(""))
                        str+="编号输入为空！\n";
                    aStr=dataSet.getString("username");
                    if(aStr.trim().equals(""))
                        str+="姓名输入为空！\n";
                }catch(Exception e){
                    Message.out.println(e);
                }
                // Returns null when both fields are filled, because an empty message would still
                // count as an error.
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
        ds.setQuery(new QueryDescriptor(ErpPubl.database,
        "select * from users",null,true,true));
        // The grid shows the users sorted by code, whatever order the query returns them in.
        ds.setSort(new SortDescriptor(null,new String[] {"usercode"},null,true,true,null));
        ds.open();
        ErpPubl.createDataSetInternalFrame("操作员管理",userGr,ds,true);
	}
    static public int getKeepVouByBCodeLevl(){//是否按部门记帐
        // Bit 4 is the third switch of option 30, "按部门记帐". The result is 4 or 0, not a boolean.
        return(MainApp.getAppIntOption(132, 30) & 4 );
    }
    static public int getDivideBcode(){//是否分部门操作
        // Bit 1 of option 31 is "分部门操作"; bit 2, read by getModifyDeprAndDate, is the second switch
        // of the same option.
        return(MainApp.getAppIntOption(132, 31) & 1 );
    }
    static public int getModifyDeprAndDate(){//资产增加是否允许修改始用日期、累计折旧
        return(MainApp.getAppIntOption(132, 31) & 2 );
    }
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
        
        int iBCODELEN=0;
		
        try{
        	// The call chains trim() before the null test, so a null option text throws and the
        	// catch keeps iBCODELEN at 0.
        	String BCODELEN=MainApp.getAppOptionAsText(132, 3).trim();
        	// A blank or unparsable option leaves the length at 0, which drops the length filter
        	// and lists every non-blank department code.
        	iBCODELEN=Integer.parseInt((BCODELEN!=null&&!BCODELEN.trim().equals(""))?BCODELEN.trim():"0");
        }catch(Exception e){
        }
        String strBCODELENWhere=new String();
        if (iBCODELEN!=0){
        	// Builds one LIKE clause per allowed length, each pattern one '_' longer, so only
        	// codes exactly 1..iBCODELEN characters long match. With a length of 3 the text is
        	// (bcode like '_') or (bcode like '__') or (bcode like '___').
        	String strand="";
        	String str_bcodestandIst="_";
        	for (int i = 1; i <= iBCODELEN; i++) {
        		if (i>1)
                	strand += " or ";
        		strand += "(bcode like "+"\'"+str_bcodestandIst+"\'"+")";
        		str_bcodestandIst+="_";
            }
        	strBCODELENWhere="select * from bcode where ("+strand+") and bcode<>' ' order by bcode";
        }else{
        	strBCODELENWhere="select * from bcode where bcode<>' ' order by bcode";
        }
		tbl.setDatasetQuery(strBCODELENWhere);
        
        tbl.addColumns(new String[]{"bcode","bname","shortcode","fa_acode"},
                             new String[]{null,null,null,"折旧费用入帐科目"});
        tbl.setRwFlags(60,true);
        // The frame is created before the account column is set up, so the lookup and the picker
        // are attached to a grid that is already open, and refreshPaint at the end redraws it.
        ErpdataDataWindow.createTableInternalFrame(tbl);
        TableColumn tc=tbl.getColumn("fa_acode");
        CodeNameSortedArray inputer=new CodeNameSortedArray();
        inputer.loadFromJdbc((Connection)null,"select acode,aname from acode order by acode");
        tc.setOptions(1024,true);
        tc.setCodeNameMap(inputer);
        SelectCodeDialog aidInputer=new SelectCodeDialog("select acode,aname,shortcode from acode where acode<>' ' order by acode");
        aidInputer.setOption(8,false);
        // The picker dialog lists the account code, name and short code. The meaning of these
        // arguments is not evident from the code shown.
        aidInputer.setParam(0,1,2,26,"选择");
        tc.setAidInputer(aidInputer);
        tc.setOptions(512,true);
        tc.setDisplayWidth(192);
        tc=tbl.getColumn("bcode");
        tc.setOptions(512,true);
        tc=tbl.getColumn("bname");
        tc.setOptions(512,true);
        tbl.refreshPaint();
    }
}
