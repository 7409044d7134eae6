package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;

import java.awt.Color;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.table.TableStaticCell;
import melrarix.util.JDBC;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * 定义固定资产卡片表单 
 * 定义固定资产折旧表单
 */
 
public class FixedAssetsApp  {
	/**
	 * This holds the department prefix chosen through FixedAssetsDialog. It is empty until a
	 * choice is made, and every query that filters by department matches on it as a prefix.
	 */
	public static String idKeepBcode = "";

	/**
	 * 获得字符串选项，如未取到返回缺省值
	 */
	public static String getStringOption(int optionTabid,int optionItemid,String defaultValue) {
		Object o=MainApp.getAppOption(optionTabid,optionItemid);
		// Text that is blank after trimming counts as unset, and so does a value that is not a
		// String; both return defaultValue.
		if((o instanceof String)&&(((String)o).trim().length()!=0)) return ((String)o).trim();
		return defaultValue;
	}

	/**
	 * 字符串常量中的单引号转义
	 */
	private static String quoteLiteral(String s) {
		// Doubling each single quote keeps the value inside one SQL string literal. A null input
		// becomes the text "null".
		return String.valueOf(s).replace("'","''");
	}

	/**
	 * 定义固定资产卡片一览表
	 */
	public static FAOtherChange CardSetup1(int[] yearmonth)throws DataSetException,SQLException {
		// This builds the card list form for one period: the fixed fields first, then the extra
		// fields from flddef table 221, then the code pickers.
		FAOtherChange otherChange=new  FAOtherChange();
		TableColumn column;
		TableStaticCell staticCell;
		otherChange.setDatasetTablename("fa_card");
		String strSelect="select * from fa_card where year = "+yearmonth[0]+" and month = "+
			yearmonth[1]+" and status=19" ;
		if (getKeepVouByBCodeLevl() > 0) {
			// When bookkeeping by department is active, only cards whose bcode starts with the
			// chosen prefix are listed. The prefix goes through quoteLiteral, so a quote inside it
			// cannot end the literal.
			strSelect +=  " and bcode like '"+quoteLiteral(idKeepBcode)+"%'";
		}
		strSelect += " order by fcode";
		otherChange.setDatasetQuery(strSelect);
		//以下 静态文本及列 按原变更流程的填写方式
		String sql="select fldid,fldname,flddisplayname,fldtype,fldhint,fldint from flddef where tblid="+
			221+" and (fldname not in('year','month','status','id','vno')) order by fldid";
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
		// Row 5 of the flddef result is assumed to be fname; the layout relies on the fixed fldid
		// order, so the first eight rows of table 221 must stay in that order. Bit 0x4 clear in
		// fldhint makes the column gray and sets option 512; set, it stays blue.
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
		// Rows 0 to 7 of data are the fixed fields laid out above, so the loop starts at index 8.
		// A table with fewer rows leaves the loop empty, but the fixed indexes 5, 6 and 7 would
		// already have failed.
		int  fieldindex=8;//第九条记录起的字段为多余动态加的字段
		int  fldclass=0;
		// The fixed fields fill the first three grid rows, eight cells each, so dynamic fields
		// start at cell 24. Each field takes a caption cell plus a three-wide column, which is
		// four cells. For example, cell 28 maps to grid column 5 on grid row 4.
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
			// A non-null fldint names an expl code type, and the column then shows and accepts
			// those codes.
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
		gridyxlen[0]=32;
		for(int i=1;i<gridyxlen.length;i++) gridyxlen[i]=26;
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
	    	String bcodeleStr=(MainApp.getAppOptionAsText(132,3)==null ||
	    		MainApp.getAppOptionAsText(132,3).trim().equals("")) ?
	    		"0":MainApp.getAppOptionAsText(132,3).trim();
			bcodelevl=Integer.parseInt(bcodeleStr);
    	}catch(Exception e) {
    		
    	}
    	// A level n builds a filter that keeps codes of length 1 through n, for example 2 gives
    	// "(bcode like '_') or (bcode like '__')". An unparsable or blank option falls back to 0,
    	// which means no length filter.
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
    	// The level is read again here because the dialog query below also adds shortcode and the
    	// keep-bcode prefix. The code map above lists every department, but the picker only offers
    	// those under idKeepBcode.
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
    	// The code map is limited to ocodes starting with 0, while the picker dialog lists every
    	// ocode.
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
		// The user must choose a department first when bookkeeping by department is active;
		// cancelling that choice aborts the input.
		if(getKeepVouByBCodeLevl() > 0) {
			if(!FixedAssetsDialog.askForKeepBcode()) return;
		}
		//默认部门
		String bcodeInsert=FixedAssetsApp.findBcodeInsert();
		//顺找出第一个哪个月工作量未设置
		String  flaggylistedsql=JDBC.sqlModFunction("flags",4);
		String  flagzjsql=JDBC.sqlModFunction("flags",2);
		String  flagjzsql=JDBC.sqlModFunction("flags",8);
		// This selects monthlogb periods whose flag bits 2, 4 and 8 do not all agree, that is,
		// periods still in progress for this department. They are sorted so the last row is the
		// latest such period.
		Object rdate[][]=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("+flagzjsql+"<>"+flaggylistedsql+
						" or "+flaggylistedsql+"<> "+flagjzsql+") and (bcode like '"+quoteLiteral(bcodeInsert)+"%')"+
							" order by year,month");
		if(rdate.length<=0) {
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",
				JOptionPane.INFORMATION_MESSAGE);
			return ;
		}
		int count=rdate.length;
		// The first row is read and then overwritten, so only the latest open period (count-1) is
		// used.
		int rsyear=1*((Number)rdate[0][0]).intValue();
		int rsmonth=1*((Number)rdate[0][1]).intValue();
		rsyear=1*((Number)rdate[count-1][0]).intValue();
		rsmonth=1*((Number)rdate[count-1][1]).intValue();
		int rsflags=1*((Number)rdate[count-1][3]).intValue();
		// Flag bit 4 marks the month as already posted.
		boolean accountclosed=((rsflags&4)==4);
		// A non-null fifth column means finance has closed the month, and this check comes before
		// the posted-flag check.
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
		// dcode '02' picks the cards depreciated by the units-of-production method, whose monthly
		// work amount is entered here.
		String querysql="select * from fa_card where year="+rsyear+" and month="+rsmonth+" and "+
						"status=1 and dcode='02'";
		//现在按部门录
		if (getKeepVouByBCodeLevl() > 0) {
			querysql += " and bcode like '"+quoteLiteral(FixedAssetsApp.idKeepBcode)+"%'";
		}
		querysql += " order by fcode";
		Object dd[][]=JDBC.sqlSelect3((Connection)null,querysql);
		// Nothing is opened when no card qualifies, so the grid is never empty.
		if(dd.length==0) {
			JOptionPane.showMessageDialog(null,
				"本月不存在按工作量法提折旧的资产！",
				"录工作量["+rsyear+"年"+rsmonth+"月]",
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// The window is created before the columns are tuned, so refreshPaint is needed to show
		// the changed widths and maps.
		GridTable grid=new GridTable(){};
		grid.setRwFlags(60,true);
		grid.setDatasetTablename("fa_card");
		grid.setDatasetQuery(querysql);
		grid.addColumns(new String[] {
			"fcode","fname","scode","wunit","thework"
		},new String[] {
			"资产编号","资产名称","使用状态","工作量单位","本月工作量"
		});
		ErpdataDataWindow.createTableInternalFrame("录工作量["+rsyear+"年"+rsmonth+"月]",grid);
		// Every column except thework gets option 512, so thework is the only one left for entry.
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
	
}
