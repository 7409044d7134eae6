package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import java.awt.print.PrinterException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JOptionPane;

import melrarix.awt.DialogPanel;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameHashtable;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class FixedAssetsApp {
    public static String sAssetsName= new String();	// 固定资产编码前缀

    public static boolean isPreviewMode= false;		// 是否预览打印

    public static String conText="";		// 附加的卡片筛选条件
    
	// 打印明细帐
	public static final void printDeprLdg() throws DataSetException, SQLException,
			 PrintFormat.PrintFormatErrorException,  PrinterException {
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
        String fcodeSql="select distinct fcode from fa_card where (status=1 or status=21 or status=2) and (fcode like '"+sAssetsName+"%')" +
        		" and (year="+ dateValue[0]+ ") and (month>="+ dateValue[1]+ ")" +
        		" and (month<="+ dateValue[4]+ ")";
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
}
