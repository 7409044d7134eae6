/*
 * Static helpers for trade screens: set up table columns, look up codes, open read-only query
 * windows, and run one-off jobs that rewrite database rows. SQL is built as strings, and quoted
 * values pass through sqlText, which doubles single quotes. The query-window methods share one
 * sequence: fill a CreateDataTable's macro table with filter fragments, lay out the window into a
 * Vector of CreateInfo, open those datasets, then hand the tables to
 * DataWindow.createSqlInternalFrame. Several methods show a dialog first and return silently when
 * the user declines or leaves an input blank. The class keeps no state of its own; some methods
 * toggle global flags or write straight to tables.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.DataWindow;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpGCodeDialogPanel;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.TableYearMonthCellDataAccess;
import talbevex.trade.cfg.UBLConfig;

/**
 * Holds only static methods and no fields, so every call depends only on its arguments, the
 * default JDBC connection and global settings such as ErpdataConfig.currentConfig and MainApp
 * options.
 */
public class FtPubl {
	
	/**
	 * Puts a column into year-month form: data type 16, a TableYearMonthCellDataAccess for reading
	 * and writing cells, and option 4 cleared. A null column is ignored.
	 */
	public static void setYmIntColumnProperty(TableColumn pCol){
		if(pCol!=null){
			pCol.setDataType(16);			
			pCol.setTableCellDataAccess(new TableYearMonthCellDataAccess());
			pCol.setOptions(4,false);
		}
	}
	/**
	 * Same setup as the one-argument form, but the cell data access is built with the given date
	 * format.
	 */
	public static void setYmIntColumnProperty(TableColumn pCol,String pDateFormat){
		if(pCol!=null){
			pCol.setDataType(16);			
			pCol.setTableCellDataAccess(new TableYearMonthCellDataAccess(pDateFormat));
			pCol.setOptions(4,false);
		}
	}
	
	/**
	 * Returns the bcode of the non-deprecated row whose wcode matches. A null argument returns
	 * null without running a query.
	 */
	public static String getBCodeByWCode(String pWCode) throws SQLException{
		if(pWCode==null) return null;
		String sql = "select bcode from bcode where ymdeprecated is null and wcode='"+sqlText(pWCode)+"'";
		return JDBC.sqlSelectString(sql);
	}
	
	/**
	 * 对某一字段的状态值进行状态转换
	 * @param pParam Dictionary 状态定义：TOGGLENEXTSTATUS -- 下一个状态定义；TOGGLEPREVSTATUS -- 上一个状态定义
	 * 						格式：当前状态:新状态，以逗号分隔多个对
	 * @param pTabDs DataSet 底层表数据集
	 * @param pfield String 状态字段名
	 * @param pToggleNext boolean true -- 进入下一个状态（last -> next）
	 * 								   false -- 返回上一个状态（next -> last）
	 * @return int 0 -- 成功
	 *             1 -- 用户放弃（确认时点击“否”）
	 *             2 -- 状态未定义或没有对应的状态
	 *             3 -- 单据状态值不存在
	 * @throws DataSetException
	 */
	public static int gotoToggleStatus(Dictionary pParam,DataSet pTabDs,String pfield,boolean pToggleNext) 
		throws DataSetException{
		boolean isClear = false;
		String statuscode = null;
		if(pParam==null) {
			return 2;
		}
		// The status is read from the dataset's current row, so the caller must position the row
		// before calling.
		String lastStatus = pTabDs.getString(pfield);
		//状态对定义
		String defined = pToggleNext?(String)pParam.get("TOGGLENEXTSTATUS"):(String)pParam.get("TOGGLEPREVSTATUS");
		
		//先检查当前值是否有效
		if ((lastStatus==null)||(lastStatus.trim().length()==0)){
			return 3;
		}
		if(defined==null||defined.trim().length()==0) return 2;
		
		//状态对定义： 代码：新代码，以逗号分隔多个对
		String[][] sDefn = Utilities.splitString(defined,',',':');
		if(sDefn==null||sDefn.length==0) return 2;
		//查找对
		for(int i=0; i<sDefn.length;i++){
			// A pair with a missing side throws instead of returning a code, but only when it
			// comes before the matching pair, because the loop stops at the first match.
			if (sDefn[i][0]==null||sDefn[i][1]==null){
				//状态对定义错误
				throw new IllegalArgumentException("状态对定义错误!");
			}
			// The comparison is exact and case-sensitive against the untrimmed field value, and
			// the first matching pair wins when a status appears more than once.
			if (sDefn[i][0].equals(lastStatus)){
				statuscode = sDefn[i][1].toString();
				break;
			}
		}
		if(statuscode==null||statuscode.trim().length()==0){
			return 2;
		}
		
		String message;
		if(pToggleNext){
			message = "确定要进入下一个状态 "+statuscode+" 吗?";
		}else{
			message = "确定要返回上一个状态 "+statuscode+" 吗?";
		}
		
		// Any answer other than 0 counts as a refusal, so the field stays unchanged and 1 is
		// returned.
		if(Message.showQuestionDialog("确认",message)!=0) return 1;

		// Only the current row's field is changed; this method does not post it, so saving is left
		// to the caller.
		pTabDs.setString(pfield,statuscode);
		return 0;
	}

	/**
	 * 设置和查看公司基础信息
	 * @param pWhereClause String 单据代码(sheetcode)
	 * @throws Exception
	 */
	public static void setupCominfo(String pWhereClause) throws Exception{
		ErpdataDataWindow dw = new ErpdataDataWindow();
		CreateDataTable creatorTable = new CreateDataTable(dw,12);
		//取sheetname和busicodes
		String sql = new StringBuffer("select sheetname,busicodes from ftdatatbl where sheetcode = '")
			.append(sqlText(pWhereClause)).append("'").toString();
		// An unknown sheetcode makes the query return nothing, and the method ends without opening
		// a window.
		Object[][] oa = JDBC.sqlSelect3(sql);
		if(oa==null||oa.length<=0) return ;
		
		boolean isEditable = false;
		String wcode = ErpdataConfig.currentConfig.curWCode;	
		String strBusiCodes = (String)oa[0][1];
		// Each returned row is read with a department code in column 0 and a numeric flag in
		// column 2; the first row's code becomes the department.
		Object[][] oaBusiList = UBLConfig.getBatchServerFor(wcode,strBusiCodes);
		//取业务员所在的部门
		String deptCode = ErpdataConfig.currentConfig.curUserCode;
		if(oaBusiList!=null&&oaBusiList.length>0){
			deptCode = (String)oaBusiList[0][0];
			for(int i=0;i<oaBusiList.length;i++){				
				int tmpFlag = ((Number)oaBusiList[i][2]).intValue();
				// Bit 2 set on any row enables editing; the rest of the rows are not checked once
				// it is found.
				if((tmpFlag&2)!=0){
					//如果遇到有任一项为编辑权限，即允许编辑
					isEditable=true;
					break;
				}				
			}
		}
		// "(2>1)" is always true, so the macro can be put into a WHERE clause unchanged when no
		// department filter applies.
		String sqlFilter="(2>1)";
		String bcodeFilter="(2>1)";
		//是否区分营业员
		if(MainApp.getAppIntOption(106,1)>0){
			if(oaBusiList!=null&&oaBusiList.length>0){
				// With rows, bcode must start with the department; for department "01" the filter
				// is "(bcode like '01%')" and it is used for both macros.
				sqlFilter =new StringBuffer("(bcode like '").append(deptCode).append("%')").toString();
				bcodeFilter = sqlFilter;
			}else{
				// Without rows the match is reversed, so the department must start with bcode. For
				// "0102" this gives "('0102' like (bcode+'%'))", which matches bcode "01".
				// Database type 4 uses || instead of +. The bcode filter stays always true in this
				// branch.
				sqlFilter =new StringBuffer("('").append(deptCode).append("' like (bcode").
					append(JDBC.currentDatabaseType!=4?"+":"||").append("'%'))").toString();
			}
		}
		
		Hashtable tmpMacro = new Hashtable();
		// The BCODE macro is added only when the value is non-null, because Hashtable.put rejects
		// null values.
		if(deptCode!=null) tmpMacro.put("BCODE",deptCode);
		tmpMacro.put("SQLFILTER",sqlFilter);
		tmpMacro.put("SQLBCODEFILTER",bcodeFilter);
		creatorTable.macro = tmpMacro;												
		//显示制定单据的明细
		Vector vtmp = new Vector();		
		
		// The sheet name from ftdatatbl selects a datawin row, and its dwdesc becomes the layout
		// passed to layoutTableWindow.
		sql = "select dwdesc from datawin where sel0 = '"+sqlText(oa[0][0])+"'";	
		JComponent mutiTableFrame;			
		String sheetName = JDBC.sqlSelectString(sql);
		// layoutTableWindow fills vtmp with one CreateInfo per table; these are copied into an
		// array and their datasets opened before the frame is built.
		mutiTableFrame = creatorTable.layoutTableWindow(sheetName,vtmp,null);
		CreateDataTable.CreateInfo[] infoList = new CreateDataTable.CreateInfo[vtmp.size()];
		vtmp.toArray(infoList);
		creatorTable.openTableDataSet(infoList);
		Table[] tableList = CreateDataTable.getTables(infoList);
		// tableList[0] is passed as the frame's first table, so the layout must yield at least one
		// table.
		DataWindow.createSqlInternalFrame(dw,"公司基础信息",null,mutiTableFrame,tableList,tableList[0]);
		// Read/write flag 3 is set on each table to the negation of isEditable, and this happens
		// after the frame has been created.
		for(int i=0;i<infoList.length;i++){			
			infoList[i].table.setRwFlags(3,!isEditable);
		}
	}		

	public static void enableCheckButton(int pTableType,String pPrinter
						,String pSearchCode,String pCBcode,JButton pSet,JButton pView){
	}

	/**
	 * 查找单据的检查方式
	 * @param pBcode String 单据经办人的部门代码
	 * @param pFlags String 存储格式：列表1;列表2
	 * @return int 	0 -- 都不属于
	 * 				1 -- 属于列表1
	 * 				2 -- 属于列表2
	 */
	public static int findCheckMode(String pBcode,String pFlags){
		// A null or blank department code returns 0 without looking at pFlags.
		if(pBcode==null||pBcode.trim().length()==0) return 0;
		// pFlags is split at its first ';'; a null pFlags gives two null lists, and a string
		// without ';' leaves list 2 null.
		String[] slist = spliteStr2(pFlags,';');
		// Matching uses indexOf, not whole codes, so "01" matches inside "0102,03". List 1 is
		// checked first, so a code in both lists returns 1.
		if(slist[0]!=null&&slist[0].indexOf(pBcode)>=0){
			return 1;
		}else if(slist[1]!=null&&slist[1].indexOf(pBcode)>=0){
			return 2;
		}		
		//都不属于，放行
		return 0;
	}

	/**
	 * 字符串拆分
	 * @param pStr String
	 * @param pSplite char 指定拆分点
	 * @return String[] 拆分点前后两部分，没有拆分点时第二部分为null
	 */
	public static String[] spliteStr2(String pStr,char pSplite){
		// A null string returns an array of two nulls, so callers can always index [0] and [1].
		if(pStr==null) return new String[2];
		int n = pStr.indexOf(pSplite);
		// Only the first separator splits: "a;b;c" gives {"a","b;c"}, and ";" gives {"",""}.
		if(n>=0){
			return new String[]{pStr.substring(0,n),pStr.substring(n+1)};
		}else{
			String[] tmp = new String[2];
			tmp[0] = pStr;
			return tmp;
		}
	}

	/**
	 * 插入条款明细表
	 * @param pParent Hashtable 未使用
	 * @param pTable Table 主表
	 * @param pTabInfoDs String 明细表名
	 * @throws DataSetException
	 * @throws SQLException
	 */
	public static void insertTermDetailTable(Hashtable pParent,Table pTable
					,String pTabInfoDs) throws DataSetException,SQLException{
		// Each details row is read as a DataSet in column 0 and, when present, a Table in column
		// 3; if several rows match the name, the last one wins.
		Object[][] o0 = pTable.getDetails();
		if(o0==null) return ;
		Table tabInfoTab = null;			
		for(int no=0;no<o0.length;no++){
			if(pTabInfoDs.equalsIgnoreCase(((DataSet)o0[no][0]).getTableName())){
				if(o0[no][3] instanceof Table)
					tabInfoTab = (Table)o0[no][3];
			} 
		}
		// Rows are added only to an empty detail table, so calling again once rows exist does
		// nothing.
		if(tabInfoTab==null||tabInfoTab.getRowCount()>0) return ;
		String extraFilter = "";
		String sql;
		Object[][] oa;
		TableColumn col;
		// The termtext column gets a TradeTermTextAidInputer and option Integer.MIN_VALUE only
		// when it has no aid inputer yet, so an existing inputer is kept.
		if((col = tabInfoTab.getColumn("termtext"))!=null){			
			if(col.getAidInputer()==null){
				col.setOptions(Integer.MIN_VALUE,true);
				col.setAidInputer(new TradeTermTextAidInputer(col.displayCaption,tabInfoTab,"termid","termidx"));
			}
		}
		// Sorting by termid and then idx places every text of a term next to each other, which the
		// adjacent-row checks below depend on.
		sql ="select termdef.termid,termtitle,idx,termtext,termtype from termdef,termtextdef "
			+"where (termdef.termid=termtextdef.termid)";
		if((extraFilter!=null)&&(extraFilter.length()!=0)) sql = sql+" and "+extraFilter;
		if(extraFilter!=null){
			sql+=" order by 1,3";
			oa = JDBC.sqlSelect3(sql);
			if(oa==null||oa.length<=0) return ;
			oa = JDBC.sqlSelect3(sql);
			if(oa==null) return ;
			DataSet tabInfoDs = tabInfoTab.getDataSet();
			for(int i=0;i<oa.length;i++){
				//如果同一个代码，避免重复操作
				if(i>0&&oa[i][0].equals(oa[i-1][0])) continue;
				tabInfoDs.insertRow(false);
				Tac.setDataSetValue(tabInfoDs,"termid",oa[i][0]);
				Tac.setDataSetValue(tabInfoDs,"termtitle",oa[i][1]);
				//该代码只有一条记录时填入条款内容
				if(i>=oa.length-1||!oa[i+1][0].equals(oa[i][0])){
					Tac.setDataSetValue(tabInfoDs,"termidx",oa[i][2]);
					Tac.setDataSetValue(tabInfoDs,"termtext",oa[i][3]);
				}
				// Each inserted row is posted at once, before the next one is inserted.
				tabInfoDs.post();				
			}
		}
	}
	
	/**
	 * 导入我的客户
	 */
	public static final void insertMyClient(){
		//客户属主人员
		SelectCodeDialog win = new SelectCodeDialog("select wcode,wname,shortcode from wcode order by 1");
		// The field opens a SelectCodeDialog over wcode and is not editable, so its text comes
		// only from a pick.
		JTextFieldA wcodeTF = new JTextFieldA(null,20,1,win);
		wcodeTF.setEditable(false);
		//客户可用部门
		win = new SelectCodeDialog(
				"select bcode,bname,shortcode from bcode where bcode<>' '"
			);
		JTextFieldA bcodeTF = new JTextFieldA(null,20,1,win);
		bcodeTF.setEditable(false);
		String[] olabels = {"客户属主人员","客户可用部门"};
		JComponent[] ocomps = {wcodeTF,bcodeTF};
		DialogPanel dialog =new DialogPanel();
		JPanel panel = DialogPanel.createPanel(null,olabels,ocomps,10,5
				,10,5,4,10);		
		dialog.add(panel);
		// Any result other than 0 cancels the import.
		if(dialog.showDialog("导入我的客户")!=0) return ;

		String wcode = wcodeTF.getText();
		if(wcode==null) return ;
		wcode=wcode.trim();
		if(wcode.length()<=0) return ;
		// The picked text is passed through ErpPubl.getSubstring with ':' before use; a blank
		// person or department ends the method silently.
		wcode = ErpPubl.getSubstring(wcode,':');
		
		
		String bcode = bcodeTF.getText();
		if(bcode==null) return ;
		bcode=bcode.trim();
		if(bcode.length()<=0) return ;
		bcode = ErpPubl.getSubstring(bcode,':');
		
		// The department goes first and the person second, matching the overload's parameter
		// order.
		insertMyClient(bcode,wcode);
	}
	/**
	 * 导入我的客户
	 * @param pBcode String 部门代码
	 * @param pWcode String 人员代码
	 */
	public static final void insertMyClient(String pBcode,String pWcode){
		// Uses true for pLabelReport.
		insertMyClient(pBcode,pWcode,true);
	}
	
	public static final void insertMyClient(String pBcode,String pWcode,boolean pLabelReport){
	}
	
	public static void changeInnerCode() throws SQLException{
	}
	
	/**
	 * 为datatablecell中的引用语句补充过滤：
	 * FROM CWCODE 的语句加上 ccode<>' '，FROM GCODE 的语句补全 gattr 列
	 */
	public static void addCWCodeFilter(){
		ProgressBar ui = null;
		QueryDataSet queryds = null;
	
		try{
			// The six underscores in the LIKE pattern each match one character, so only reftable
			// values of at least six characters are read.
			String sql = "select datatableid,cellindex,reftable from datatablecell where reftable is not null " +
								 "and reftable like '______%'";
			queryds = new QueryDataSet();
			queryds.setQuery(new QueryDescriptor(new Database(JDBC.getDefaultJdbcConnection()),
					sql, null, true, false));
			queryds.open();
			
			ErpPubl.setSearchableByRowId(queryds);
			//显示进度
			ui = new ProgressBar("进度提示",queryds.getRowCount());
			int rowCounter = 0;
			queryds.first();
			while(queryds.inBounds()){
				ui.setProgressText("正在处理第 "+(++rowCounter)+" 行");
				ui.setProgressValue(rowCounter);
				String oldSql = queryds.getString("reftable");
				String newSql = null;
				boolean isChanged = false;
				// Matching is done on a trimmed, upper-cased copy, while edits use the original
				// text, so the statement keeps its case.
				String oldsqlUp = oldSql.trim().toUpperCase();
				// Only the first "FROM" counts, and n>0 skips a statement whose text starts with
				// FROM.
				int n = oldsqlUp.indexOf("FROM");
				if(n>0){
					//FROM之后的部分
					String str1 = oldsqlUp.substring(n+4);
					if(str1!=null){					
						// CWCODE references get ccode<>' ' added through ErpPubl.addWhereToSql
						// unless one of the four listed spellings of that condition is already
						// present.
						if(str1.trim().startsWith("CWCODE")){
							//已有ccode条件的，不重复加上
							if(!((str1.indexOf("CCODE<>' '")>0)||(str1.indexOf("CCODE <> ' '")>0)||
								(str1.indexOf("CCODE>' '")>0)||(str1.indexOf("CCODE > ' '")>0))){
								newSql = ErpPubl.addWhereToSql(oldSql,"ccode<>' '");
								isChanged = true;
							}
						}else if(str1.trim().startsWith("GCODE")&&oldsqlUp.substring(0,n).indexOf("GATTR")>=0){		
							String sql1 = oldSql.trim();
							//FROM之前的列表
							String sql2 = sql1.substring(0,n).trim();
							String fieldsUp = sql2.toUpperCase();
							boolean wasInserted=false;
							// Each gattrN from 1 to attrCount that is missing is appended. With
							// attrCount 3 and a list naming gattr1, ",gattr2,gattr3" is added.
							for(int i = 0;i<ErpGCodeDialogPanel.attrCount;i++){
								if(fieldsUp.indexOf(new StringBuffer("GATTR").append(i+1).toString())>=0) continue;
								else sql2+=",gattr"+(i+1);
								wasInserted=true;
							}
							//补了gattr列才修改
							if(wasInserted){
								// The new statement is the extended select list, a space, and the
								// original text from FROM onward.
								newSql = sql2+" "+sql1.substring(n);
								isChanged = true;
							}
						}
					}
				}
				// Only changed rows are logged, set and posted, so unchanged statements are never
				// rewritten.
				if(isChanged){
					Message.out.println("oldSql="+oldSql);
					Message.out.println("newSql="+newSql);
					queryds.setString("reftable",newSql);
					queryds.post();
				}
				queryds.next();
			}
			
			// Posted changes are saved in one call after the loop, so an exception before this
			// point skips the save and is only printed.
			queryds.saveChanges();
			ui.setProgressText("正在存盘........");
			
		}catch(Exception e){
			e.printStackTrace(Message.out);
		}finally{
			// The close runs even after a failure, and any error from it is ignored.
			try{
				queryds.close();
			}catch(Exception ex){				
			}
			if(ui!=null) ui.dispose();
		}
	}

	/**
	 * 从文本文件导入国别码NCODE
	 */
	public static void AddNCode() throws SQLException{
		//判断是否可以导入
		String sql = "select count(*) from balance where ncode<>' '";
		// The import is refused when the balance table or the voucher table already uses any
		// non-blank country code.
		int nRecord = JDBC.sqlSelectInt(sql);	
		if (nRecord>0){
			Message.showInformationDialog("提示","余额表中已使用过国别码，无法导入！");
			return ;
		}
		sql = "select count(*) from ivoucher where ncode<>' '";
		nRecord = JDBC.sqlSelectInt(sql);	
		if (nRecord>0){
			Message.showInformationDialog("提示","凭证表中已使用过国别码，无法导入！");
			return ;
		}
				
		javax.swing.JFileChooser dlg = new javax.swing.JFileChooser();
		dlg.setFileFilter(new FileNameLikeFileFilter("*.txt"));
		if(dlg.showOpenDialog(MainApp.getMainAppFrame())!=JFileChooser.APPROVE_OPTION) return;
		File selectedFile = dlg.getSelectedFile();
		if(selectedFile==null||(!selectedFile.isFile())) return ;		
		//(询问)删除原有国别码
		if(Message.showMessageDialog("确认","是否确认删除原有国别码,导入现有文件?"
				,2,new String[]{"是","否"}
			)!=0) return ;        
		// Existing codes, except the blank one, are deleted before the file is read, so a failure
		// partway leaves the table incomplete, as the error message says.
		sql = "delete from ncode where ncode<>' '";    
		JDBC.executeSqlUpdate(sql);
		//导入
		ProgressBar win=null;
		try{
			BufferedReader br = new BufferedReader(new FileReader(selectedFile));
			win = new ProgressBar(selectedFile.getPath());
			
			String str;
			int currentRow=1;
			// currentRow counts every line read, including skipped comment and blank lines, so the
			// progress text follows line numbers in the file.
			for(str=br.readLine();str!=null;str=br.readLine()){
				win.setProgressValue(currentRow);
				win.setProgressText("正在处理第 "+(currentRow++)+" 行");
				str = str.trim();
				if(str.startsWith("//")||str.length()<=0) continue;
				Message.out.println(str);
				// Fields are split on commas and each one is quoted with its single quotes
				// doubled. The insert names four columns and the loop adds one value per field
				// plus the level, so a line needs exactly three fields.
				String[] o = Utilities.splitString(str,',');
				String sql1 = "insert into ncode(ncode,nname,ename,levl) values (";
				for(int i=0;i<o.length;i++){
					if(i>0) sql1+=",";
					//单引号转义
					sql1+="'"+(o[i]==null?null:o[i].replace("'","''"))+"'";
				}
				// The level comes from the length of the first field: 1 character gives 1, 3 gives
				// 2, and any other length gives 3, so "CHN" becomes level 2.
				int n = o[0].length();
				sql1+=","+(n==1?1:(n==3?2:3));
				sql1+=")";
				Message.out.println(sql1);
				JDBC.executeSqlUpdate(sql1);
			}
		}catch(Exception e){
			e.printStackTrace(Message.out);
			Message.showInformationDialog("提示","导入国别码出错，国别码表可能不完整："+e.getMessage());
		}finally{
			if(win!=null) win.dispose();
		}
	}
	
	/**
	 * for databinding:get the CurrentServer Date as a String
	 * @return String
	 */
	public static String getStringCurrentServerDate(){
		// Formats the server's current date with Utilities.dateToString.
		return Utilities.dateToString(Utilities.currentServerDate());
	}
	/**
	 * for databinding:get the CurrentServer Date with Time as a String
	 * @return String date followed by " 0:0:0"
	 */
	public static String getDefaultStringCurrentServerDate(){
		// Appends a midnight time part to the date string from getStringCurrentServerDate.
		return getStringCurrentServerDate()+" 0:0:0";
	}
	
	/**
	 * for databinding:get the Date([0,1,2] for y,m,d) as an arrary int.
	 * @return int[0]: year,int[1]: month,int[2],day
	 */
	public static int[] getCurrentServerDateYMD(){
		int[] o = new int[3];
		// Reads the calendar from Utilities.getStaticCalendars; one is added to the month because
		// Calendar months start at 0.
		Calendar ca = Utilities.getStaticCalendars();
		o[0] = ca.get(Calendar.YEAR);
		o[1] = ca.get(Calendar.MONTH)+1;
		o[2] = ca.get(Calendar.DATE);
		return o;
	}

	/**
	 * 填充汇率<br>
	 * fcode	~~~~~~>	fdate <br>
	 * rerate	~~~~~~>	rerate <br>
	 * uerate	~~~~~~>	uerate <br>
	 *
	 * @param pTable Table
	 * @param pTableCol TableColumn
	 * @return boolean true 成功， 其他 失败或无效
	 */
	public static boolean setExrate(Table pTable,TableColumn pTableCol){
		// Uses the default columns: currency "fcode", and rates written into "rerate" and
		// "uerate".
		return setExrate(pTable,pTableCol,"fcode","rerate","uerate");
	}
	/**
	 * 填充汇率（自定义列）<br>
	 * 
	 * @param pTable Table
	 * @param pTableCol TableColumn
	 * @param codeColname String 币种列
	 * @param reColname String rexrate 填入的列
	 * @param ueColname String uexrate 填入的列
	 * @return boolean true 成功， 其他 失败或无效
	 */
	public static boolean setExrate(Table pTable,TableColumn pTableCol,
			String codeColname,String reColname,String ueColname){
		// Acts only when the edited column is the currency column; otherwise it returns false and
		// changes nothing.
		if(pTable==null||pTableCol==null||(codeColname==null||!codeColname.equals(pTableCol.cellId))) return false;

		try{		
			DataSet ds = pTable.getDataSet();
			String fcode = ds.getString(codeColname);
			String sql = new StringBuffer("select max(fdate) from fexrate where fcode='")
				.append(sqlText(fcode)).append("'").toString();
			// Database type 4 turns the latest date into yyyy-mm-dd text, and the second query
			// turns it back with to_date for the comparison.
			if(JDBC.currentDatabaseType == 4){
				sql = new StringBuffer("select to_char(max(fdate),'yyyy-mm-dd') from fexrate where fcode='")
				.append(sqlText(fcode)).append("'").toString();
			}
			Object oMaxFdate = JDBC.sqlSelect1(sql);
			Object oEmpty[] = null;
			sql = new StringBuffer("select rexrate,uexrate from fexrate where fcode='")
				.append(sqlText(fcode)).append("' and fdate='").append(sqlText(oMaxFdate)).append("'").toString();
			if(JDBC.currentDatabaseType == 4){
				sql = new StringBuffer("select rexrate,uexrate from fexrate where fcode='")
				.append(sqlText(fcode)).append("' and fdate=to_date('").append(sqlText(oMaxFdate)).append("','yyyy-mm-dd')").toString();
			}
			// When the currency has no rate date, both rate columns are set to null and the method
			// still returns true.
			Object oEx[] = (oMaxFdate==null)?oEmpty:JDBC.sqlSelect2(sql);
			Tac.setDataSetValue(ds,reColname,(oEx==null)?null:oEx[0]);
			Tac.setDataSetValue(ds,ueColname,(oEx==null)?null:oEx[1]);
			return true;
		}catch(Exception e){
		}
		return false;
	}
	
	/**
	 * 为指定的列设置选项
	 *  选项含第1位时，同时清除32768选项和extOptions的最低位
	 *    
	 * @param pCol TableColumn
	 * @param pOption int
	 * @param pValue boolean
	 */
	public static void setColumnOptions(TableColumn pCol,int pOption,boolean pValue){
		if(pCol==null) return ;
		pCol.setOptions(pOption,pValue);
		// Setting any option that includes bit 1 also clears option 32768 and the lowest bit of
		// extOptions. For a non-negative value, /2*2 clears that bit, so 7 becomes 6.
		if(pValue&&(pOption&1)!=0){
			pCol.setOptions(32768,false);
			pCol.extOptions = (pCol.extOptions/2*2);
		}
	}
	
	/**
	 * 向指定的Table设置查找键，只保留表中存在的列
	 *  
	 * @param pTable Table
	 * @param pList String 列名列表，逗号分隔
	 */
	public static void setFindKeys(Table pTable,String pList){
		if(pTable==null||pList==null) return;
		// Names the table does not have are dropped and the order is kept, so "a,zz,b" with no zz
		// column sets keys a and b.
		String[] keys = Utilities.splitString(pList,',');
		if(keys==null||keys.length<=0) return ;
		String name = "";
		for(int i=0;i<keys.length;i++){
			//查找所有合法列
			int n = pTable.getColumn(keys[i])!=null?i:-1;
			if(n>=0){
				if(name.length()>0) name+=",";
				name+=keys[i];
			}
		}
		// If no name matches a column, both the find style and the keys stay as they were.
		if(name.length()<=0) return;
		pTable.setFindStyle(2);
		pTable.setFindKeys(Utilities.splitString(name,','));
	}
	
	/**
	 * 切换Debug开关状态，并弹出提示窗口
	 */
	public static void setDebugStatus(){
		// Flips the global debug flag and shows its new value to the user.
		MainApp.isDebug =!MainApp.isDebug;
		Message.showInformationDialog("提示","系统：debug状态被改为："+MainApp.isDebug);
	}

	public static void changeVtype() throws SQLException{
		String sql = "select max(isnprefix) from cominfo";
		// The largest isnprefix is read as a string and parsed, so a null or non-numeric value
		// throws NumberFormatException before any row changes.
		String strMax = (String)JDBC.sqlSelect1(sql);
		int n= Integer.parseInt(strMax);
		Message.out.println("vtype="+n);
		sql ="select count(*) from vtype where vtype="+n;
		// A vtype row is added for the number if none exists yet, so the updates below point at an
		// existing type.
		if(JDBC.sqlSelectInt(sql)<=0){
			sql ="insert into vtype(vtype,vname) values ("+n+",'某公司')";
			JDBC.executeSqlUpdate(sql);
		}		
		//user table
		sql = "update users set vtypelimit='"+n+"'";
		JDBC.executeSqlUpdate(sql);
		//ivoucher table
		try{
			// The foreign key is dropped first so ivoucher and hvoucher can get the new vtype
			// without breaking the (year,month,vtype,vno) reference; a failed drop is ignored.
			sql = "ALTER TABLE ivoucher drop hvoucher_ivoucher";
			JDBC.executeSqlUpdate(sql);
		}catch(Exception e){		
		}
		// Only rows with month>0 change, in both tables.
		sql = "update ivoucher set vtype="+n+" where month>0";
		JDBC.executeSqlUpdate(sql);
		//hvoucher table
		sql = "update hvoucher set vtype="+n+" where month>0";
		JDBC.executeSqlUpdate(sql);				
		//恢复外键约束
		sql = "ALTER TABLE ivoucher   " +
				"ADD  CONSTRAINT   hvoucher_ivoucher" +
				" FOREIGN KEY  (year,month,vtype,vno) " 		+
				"  REFERENCES hvoucher(year,month,vtype,vno)";
		JDBC.executeSqlUpdate(sql);
	}

	/**
	 * 查询收付信息
	 * @param title 窗口标题
	 * @param infkey 过滤条件
	 * @throws SQLException
	 * @throws CreateDataTable.CreateTableException
	 * @throws DataSetException
	 */
	public static void queryPayReceivingMessage(String title,String infkey) throws SQLException,CreateDataTable.CreateTableException,DataSetException{
		// A null or empty condition opens nothing.
		if(infkey==null||infkey.length()==0) return ;
		ErpdataDataWindow dw = new ErpdataDataWindow();
		CreateDataTable creatorTable = new CreateDataTable(dw,12);
		Hashtable tmpMacro = new Hashtable();
		creatorTable.disableQueryParam = true;
		// infkey goes into the FILTER macro as raw SQL after "and", so callers must pass a
		// complete condition.
		tmpMacro.put("FILTER","and ("+infkey+")");										
		creatorTable.macro = tmpMacro;
		String dwid;
		Vector vtmp = new Vector();
		//显示制定单据的明细
		dwid = "128036";
		JComponent mutiTableFrame;			
		mutiTableFrame = creatorTable.layoutTableWindow(dwid,vtmp,null);
		CreateDataTable.CreateInfo[] infoList = new CreateDataTable.CreateInfo[vtmp.size()];
		
		vtmp.toArray(infoList);			
		
		creatorTable.openTableDataSet(infoList);
		Table[] tableList = CreateDataTable.getTables(infoList);						
		
		for(int i=0;i<tableList.length;i++){
			// Read/write flag 1 is set on every table before the frame is built.
			tableList[i].setRwFlags(1,true);
		}
		DataWindow.createSqlInternalFrame(dw,title,null,mutiTableFrame,tableList,tableList[0]);
	}

	/**
	 * 查询合同收付明细
	 */
	public static void queryPayReceivingMessageForContract(
		String ihcode
		)
		throws SQLException
			, CreateDataTable.CreateTableException	 
			, com.borland.dx.dataset.DataSetException
	{
		ErpdataDataWindow dw = new ErpdataDataWindow();
		CreateDataTable creatorTable = new CreateDataTable(dw,12);
		Hashtable tmpMacro = new Hashtable();
		// With a null ihcode, no SQLFILTER macro is set and query parameters stay enabled.
		if(ihcode!=null){
			creatorTable.disableQueryParam = true;
			// Utilities.filterFormat combines "ihcode='%0'" templates joined by " or " into the
			// SQLFILTER macro.
			tmpMacro.put("SQLFILTER","and ("+Utilities.filterFormat(" or ","ihcode='%0'",null,ihcode)+")");
		}

		creatorTable.macro = tmpMacro;
		Vector vtmp = new Vector();
		//显示制定单据的明细
		JComponent mutiTableFrame;			
		// The layout string names two data windows.
		mutiTableFrame = creatorTable.layoutTableWindow("V(128029|200,128031)",vtmp,null);
		CreateDataTable.CreateInfo[] infoList = new CreateDataTable.CreateInfo[vtmp.size()];
		
		vtmp.toArray(infoList);			
		
		creatorTable.openTableDataSet(infoList);
		Table[] tableList = CreateDataTable.getTables(infoList);			
		
		for(int i=0;i<tableList.length;i++){
			tableList[i].setRwFlags(1,true);
		}
			
		DataWindow.createSqlInternalFrame(dw,"合同收付明细查询",null,mutiTableFrame,tableList,tableList[0]);
	}
	
	/**
	 * 查询发货单收付明细
	 */
	public static void queryPayReceivingMessageForGtrafsheet(
		String gticode
		)
		throws SQLException
			, CreateDataTable.CreateTableException	 
			, com.borland.dx.dataset.DataSetException
	{
		ErpdataDataWindow dw = new ErpdataDataWindow();
		CreateDataTable creatorTable = new CreateDataTable(dw,12);
		Hashtable tmpMacro = new Hashtable();

		if(gticode!=null){
			creatorTable.disableQueryParam = true;
			// This window gets its condition through the FILTER macro, while the contract query
			// uses SQLFILTER.
			tmpMacro.put("FILTER","and ("+Utilities.filterFormat(" or ","gticode='%0'",null,gticode)+")");
		}
		
		creatorTable.macro = tmpMacro;
		Vector vtmp = new Vector();
		//显示制定单据的明细
		JComponent mutiTableFrame;			
		mutiTableFrame = creatorTable.layoutTableWindow("V(128033|200,128035)",vtmp,null);
		CreateDataTable.CreateInfo[] infoList = new CreateDataTable.CreateInfo[vtmp.size()];
		
		vtmp.toArray(infoList);			
		
		creatorTable.openTableDataSet(infoList);
		Table[] tableList = CreateDataTable.getTables(infoList);			
		
		for(int i=0;i<tableList.length;i++){
			tableList[i].setRwFlags(1,true);
		}
			
		DataWindow.createSqlInternalFrame(dw,"发货单收付明细查询",null,mutiTableFrame,tableList,tableList[0]);
	}

	/**
	 * 查询发货单的付款信息
	 */
	public static void queryPayGtrafMessage(
		String title
		, String ihcode	//合同
		, String typeCode 	//单据类别
		, String gticode 	//发货单
		, String prticode
		, String dwid		//数据窗代码
	)
		throws SQLException
		, CreateDataTable.CreateTableException
		, DataSetException		 
	{
		// A contract and a shipment are both required; without either, nothing opens.
		if(ihcode==null||ihcode.length()==0) return ;
		if(gticode==null||gticode.length()==0) return ;
		
		ErpdataDataWindow dw = new ErpdataDataWindow();
		CreateDataTable creatorTable = new CreateDataTable(dw,12);
		Hashtable tmpMacro = new Hashtable();				
		
		creatorTable.disableQueryParam = true;
		
		tmpMacro.put("IHCODE",ihcode);
		tmpMacro.put("GTICODE",gticode);
		
		// The payment-item filter is built from prticode with the same or-joined template.
		String strtmp = Utilities.filterFormat(" or ","dpaymentappl.prticode='%0'",null,prticode);
		tmpMacro.put("PRTICODEFILTER","("+strtmp+")");
		//按单据类别设置付款合同过滤
		if("190302".equals(typeCode)){
			//加上storeslistg中该发货单对应的合同
			String sqlPF = "select ihcode from storeslistg where vtype=4"
				+" and gticode='"+sqlText(gticode)+"'";
			strtmp ="dpaymentappl.ihcode='"+sqlText(ihcode)+"'";
			Object[] osPF = JDBC.sqlSelect2(sqlPF);
			if(osPF!=null){
				for(int i=0;i<osPF.length;i++){
					strtmp+=" or dpaymentappl.ihcode='"+sqlText(osPF[i])+"'";
				}
			}
			tmpMacro.put("PAYIHCODEFILTER","("+strtmp+")");
		}else if("010101".equals(typeCode)){
			tmpMacro.put("PAYIHCODEFILTER","(dpaymentappl.ihcode = '"+sqlText(ihcode)+"')");
		}		
		creatorTable.macro = tmpMacro;		
		
		Vector vtmp = new Vector();
		
		//取数据窗描述
		String dwTitle = JDBC.sqlSelectString("select dwdesc from datawin where dwid='"+sqlText(dwid)+"'");
		
		JComponent mutiTableFrame = creatorTable.layoutTableWindow(dwTitle,vtmp,null);
		CreateDataTable.CreateInfo[] infoList = new CreateDataTable.CreateInfo[vtmp.size()];
		vtmp.toArray(infoList);		
		creatorTable.openTableDataSet(infoList);
		Table[] tableList = CreateDataTable.getTables(infoList);
		for(int j=0;j<tableList.length;j++){
			tableList[j].setRwFlags(1,true);
		}
		DataWindow.createSqlInternalFrame(dw,title,null,mutiTableFrame,tableList,tableList[0]);
	}

	/**
	 * 设置表格中所需单据列(needdoc)的属性
	 * 
	 * @param table Table 
	 * @param defBitIndex - int 默认值使用的gtdocdef的flags列上的bit位
	 */
	public static void setNeedDocColumnProperty(Table table,int defBitIndex){
		setNeedDocColumnProperty(table,"needdoc",defBitIndex);
	}
	public static String getDefaultNeedDocValue(int defBitIndex) throws SQLException{
		// A negative bit index means there is no default, so null is returned without a query.
		if(defBitIndex<0) return null;
		String strSql = "select doccode,docnum1,docnum2,flags from gtdocdef "
					+ "where (docnum1>0) or (docnum2>0) order by doccode";
		
		Object[][] o = JDBC.sqlSelect3(strSql);	
		if(o==null) return null;
		
		
		String strDefValue = "";
		int[] innerValues = new int[1];
		// The mask has only the chosen bit set; index 2 gives 4.
		innerValues[0] = 1<<defBitIndex;
		for(int i=0;i<o.length;i++){
			int flag = 0;			
			// A non-numeric flags value counts as 0, so that row is never picked.
			flag = o[i][3] instanceof Number?((Number)o[i][3]).intValue():0;
			
			//check whether this value should be returned;
			if((flag&innerValues[0])!=0){
				if(strDefValue.length()>0){
					strDefValue+=",";
				}
				// Each entry is "DOCCODE:" followed by NUM1 if positive, then ":NUM2" if positive.
				// D1 with 2 and 3 gives "D1:2:3"; with 0 and 3 it gives "D1::3".
				strDefValue += o[i][0]+":";
				if(o[i][1]!=null&&((Number)o[i][1]).intValue()>0){
					strDefValue +=o[i][1];	
				}
				//格式：DOCCODE:NUM1:NUM2,DOCCODE:NUM1:NUM2
				//检查NUM2是否为0
				if(o[i][2]!=null&&((Number)o[i][2]).intValue()>0){
					strDefValue +=":"+o[i][2];	
				}
			}
		}
		// Returns "" when no row has the bit; null comes only from a null query result.
		return strDefValue;
	}
	public static void setNeedDocColumnProperty(Table table,String colname,int defBitIndex){
		if(table==null) return ;
		// A table without the column is left unchanged.
		TableColumn col = table.getColumn(colname);	
		if(col!=null){
			try{
				// The aid inputer and option 134217728 are set first; a failure there is printed
				// and the default-value step still runs.
				col.setAidInputer(new SelectDocTypeDlg());
				col.setOptions(134217728,true);
				
			}catch(Exception e){
				e.printStackTrace(Message.out);
			}
			//如果不需要自动填补默认值，则跳过
			if(defBitIndex<0) return ;
			try{
				DataSet ds = table.getDataSet();
				// A default is written only when the current value is exactly the empty string,
				// and only if the default is non-empty.
				if("".equals(ds.getString(colname))){
					String strDefValue = getDefaultNeedDocValue(defBitIndex);
					if(strDefValue!=null&&strDefValue.length()>0)  ds.setString(colname,strDefValue);
				}
			}catch(Exception e){
				e.printStackTrace(Message.out);
			}									

		}
	}

	/**
	 * 获取指定条件下的NumIO
	 */
	public static Integer getDocNum(String numio,String docCode,int index){
		if(numio==null||numio.trim().length()==0){
			return null;
		}
		// index 0 selects NUM1 and 1 selects NUM2; other indexes or a null docCode return null.
		if(docCode==null||index<0||index>1) return null;
		String[][] o = Utilities.splitString(numio.trim(),',',':');
		if(o==null) return null;
		for(int i=0;i<o.length;i++){
			// The first entry with the code decides the result. In "D1:2:3", code D1 with index 1
			// gives 3.
			if(docCode.equals(o[i][0])){
				if(o[i][index+1] instanceof String){
					return new Integer(o[i][index+1]);
				}
			}
		}
		return null;
	}

	/**
	 * 检查一张发票所含的合同是否都已录入，返回漏选提示；没有漏选时返回null
	 */
	public static String getImpdocString(DataSet dataSet,String field) throws DataSetException,SQLException{
		// Only the field names "impdocicode" and "gticode" are handled; any other name returns
		// null.
		if(dataSet==null||(!(field.equals("impdocicode")||field.equals("gticode")))) return null;
		Variant var = new Variant();
		
		//单据 -> 其(ihcode,hcode)列表
		Hashtable impdocInfoTab = new Hashtable();
		//取其(prticode,impdoc)对儿对应的ihcode
		Hashtable impdocIhTab =new Hashtable();
		// First pass: cache each document's contract list (queried once per distinct document) and
		// join each row's ihcode under the key "prticode,document".
		for(int i=0;i<dataSet.getRowCount();i++){ 
			dataSet.getVariant(field,i,var);
			if(var.isNull()) continue;
			String impdoc = var.getString();
			if(impdoc.trim().length()==0) continue;
			if(impdocInfoTab.get(impdoc) == null){
				String sql =null;
				if("impdocicode".equals(field)){
					sql = "select distinct ihcode,hcode from carrynotifyg where islcode='"+sqlText(impdoc)+"'";
				}else if("gticode".equals(field)){
					sql = "select distinct ihcode,hcode from gtrafcomm where gticode='"+sqlText(impdoc)+"'";
				}
				if(sql == null) continue;
				Object[][] o = JDBC.sqlSelect3(sql);
				// A null query result is not cached, so a later row with the same document queries
				// again.
				if(o!=null){
					impdocInfoTab.put(impdoc,o);
				}	
			}
			//取出对应的(prticode,impdoc)情况
			dataSet.getVariant("prticode",i,var);
			String prticode = var.getString();
			dataSet.getVariant("ihcode",i,var);
			if(var.isNull()) continue;
			String ihcode = var.getString();
			// Two rows with item P, document D and contracts C1 and C2 leave "C1,C2" under key
			// "P,D".
			Object oIhcode = impdocIhTab.get(prticode+","+impdoc);
			if(oIhcode == null){
				impdocIhTab.put(prticode+","+impdoc,ihcode);
			}else{
				impdocIhTab.put(prticode+","+impdoc,new StringBuffer().append(oIhcode).append(",").append(ihcode).toString());
			}
		}
		// The loop below pairs the two enumerations step by step, relying on them walking the
		// unmodified table in the same order.
		Enumeration impdocs = impdocIhTab.keys();
		Enumeration ihs = impdocIhTab.elements();		
		
		String shouldDoc = "";//应该选择而未选择的单据，显示在其中
		
		Hashtable profitItemName = new Hashtable();
		Hashtable billName = new Hashtable();
		
		while(impdocs.hasMoreElements()&&ihs.hasMoreElements()){
			String str = (String)impdocs.nextElement();
			
			// The key splits at its first comma, so the item code is everything before it and the
			// document is the rest.
			int n = str.indexOf(',');
			String impdoc = str.substring(n+1);
			String prticode = str.substring(0,n);
			
			String strIhcode = (String)ihs.nextElement();
			
			//检查impdoc所对应的ihcode列表是否在strIhcode中
			Object[][] o = (Object[][])impdocInfoTab.get(impdoc);
			if(o==null){
				continue;
			}
			
			for(int i=0;i<o.length;i++){
				// Each contract of the document that is not found in the joined list adds one
				// line; the check uses indexOf on that text.
				if(strIhcode.indexOf((String)o[i][0])>=0) continue;
				// Item names and document numbers are cached by code, so each is queried at most
				// once per call.
				String tempItem = (String)profitItemName.get(prticode);
				if(tempItem==null){
					// 查询 pftiname
					tempItem = JDBC.sqlSelectString(
						"select pftiname from profititem where pfticode='"+sqlText(prticode)+"'"
					);
					profitItemName.put(prticode,tempItem);
				}
				String billCode = (String)billName.get(impdoc);
				if(billCode==null){
					// 查询单据号
					String sql;
					if("impdocicode".equals(field)){
						sql = "select slcode from carrynotify where islcode='"+sqlText(impdoc)+"'";
					}else{
						sql = "select gtcode from gtrafsheet where gticode='"+sqlText(impdoc)+"'";
					}
					
					billCode = JDBC.sqlSelectString(sql);  
					billName.put(impdoc,billCode);
				}
				shouldDoc +=tempItem+"中发票号"+billCode+"漏选合同号"+o[i][1]+"\n";
			}				 				
		}
		// null means no contract is missing; otherwise the rule text is returned with one line per
		// missing contract.
		if(shouldDoc.length()==0) return null;
		return "制度规定：一笔发票包含多笔合同值，应按照合同分多条记录录入。本单据中：\n"+shouldDoc;
	}
	/**
	 * 把带单引号和加号的字符串拆分成 "( 字段 in ('a','b') )" 形式的条件
	 */
	public static String separateStr(String str ){
		String ch1 = "'";
		String ch0 = ",";
		String ch2 = "+";
		String innerStr =  "";
		String outerStr = "";
		String outerStr1 = "(";
		
		// An empty input returns ""; other input must contain two single quotes and two '+' signs,
		// or substring throws.
		if(str.equals("")){
			outerStr = "";
		}else{
			int m,n;
			int k;				
			k = str.indexOf(ch1);
			n =k+1;
			m = str.indexOf(ch1,n);
			innerStr = str.substring(n, m);
			
			n = innerStr.indexOf(ch0);			
			m = innerStr.indexOf(ch0,n+1);
			while(m >=0){
				outerStr1 += "'" + innerStr.substring(n+1,m) + "',";
				n = m+1;
				m = innerStr.indexOf(ch0,n+1);
			}
			if(outerStr1.length()>1){
				outerStr1 = outerStr1.substring(0,outerStr1.length()-1)+")";
			}
			
			// The field name is the text between the first two '+' signs; the list comes from the
			// comma-separated parts between the first two quotes.
			n = str.indexOf(ch2);
			m = str.indexOf(ch2,n+1);
			outerStr =  str.substring(n+1, m);
			
			System.out.println("strValue: " + innerStr);
			outerStr = "( "+outerStr+" in "+outerStr1+" )";		
		}
		return outerStr;
	}

	/**
	 * 单引号转义，用于SQL字符串常量
	 */
	private static String sqlText(Object pValue){
		// String.valueOf turns null into the text "null"; single quotes are doubled, so it's
		// becomes it''s.
		return String.valueOf(pValue).replace("'","''");
	}
}
