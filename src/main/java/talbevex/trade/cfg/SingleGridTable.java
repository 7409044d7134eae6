/*
 * Opens configuration windows for code tables such as staff, goods, departments, currencies,
 * warehouses, exchange rates, profit items, data-window descriptions, documents, banks, yearly
 * plans and customs codes. Each setup method, directly or through an overload, passes a title or
 * type number, optional column names with display titles, a table name, a query, key columns and a
 * display mode to ErpPubl.createDataWindow or ErpPubl.createCodeTable. The richer methods then
 * adjust columns on the returned Table before dw.createSqlInternalFrame shows it. DWDGridTable
 * adds a popup action that opens the data-window definitions named by the current row's dwdesc.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpa.ErpBnkDialogPanel;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.trade.bas.FtPubl;

/**
 * builds data windows.
 */
public class SingleGridTable
{
  /**
   * Grid table for rows that carry a dwdesc layout description, adding a popup action that jumps
   * to the definitions that layout refers to.
   */
  public static class DWDGridTable extends GridTable
  {
     /**
      * Reads dwdesc from the current row, parses it into data window ids, builds a datatableid
      * filter from an equality pattern and a between pattern joined by "or", and opens the
      * matching definitions with Erpdata.defDataWindow. Any exception is caught without a message,
      * so a failure opens nothing.
      */
     public void defineDataTable()
     {
        try {
           Variant v = new Variant();
           dataSet.getVariant("dwdesc",v);
           String sql = Utilities.getAsString(v.getAsObject());
           int [] dID = CreateDataTable.parseLayoutDescriptorForGetDWID(sql);
           // A null or empty id array means the layout names no data window, so nothing is opened.
           if (dID != null && dID.length > 0)
             Erpdata.defDataWindow(Utilities.filterFormat("or","datatableid=%0","datatableid between %0 and %1",dID),0,false);
        } catch (Exception e) {
        }
     }
     public DWDGridTable()
     {
        super();
        // The second argument names defineDataTable as the method the menu item invokes.
        addPopupMenuItem("数据界面定义","invoke defineDataTable");
     }
  }
  
  /**
   * 设置系统人员定义。
   * @throws DataSetException
   */
  public final static void setupWCode() throws DataSetException
  {
  	ErpPubl.createDataWindow("系统人员定义", 120100, null,null,"wcode", null, new String[]{"wcode", "wname","shortcode"}, 0);  	
  }
  
  /**
   * 设置系统商品定义。
   * @throws DataSetException
   */
  public final static void setupGCode() throws DataSetException
  {
  	ErpPubl.createDataWindow("商品管理", 120403, null,null,"gcode", null, new String[]{"gcode", "gname","shortcode"}, 1);  	
  }
  
  /**
   * 设置系统部门和人员定义。
   * @throws DataSetException
   */
  public final static void setupBCode() throws DataSetException
	{
  	// Delegates with the default type 120101.
  	setupBCode (120101);
	}
  
  /**
   * 设置系统部门和人员定义。
   * @param type 类型
   * @throws DataSetException
   */  
  public final static void setupBCode (int type) throws DataSetException
	{
  	ErpdataDataWindow dw = new ErpdataDataWindow();
  	ErpPubl.LevlCodeGridTable mt = new ErpPubl.LevlCodeGridTable("bcode", true);
  	
		// createCodeTable fills both dw and mt, so the column lookups below only work after this
		// call.
		ErpPubl.createCodeTable(
				dw, 
				mt, 
				type, 
				null, 
				null, 
		    "bcode", 
		    null,
		    new String[]{"bcode", "bname","shortcode"}, 
		    // 显示
		    3);
				
		// The second call also passes the column name, unlike the first.
		FtPubl.setYmIntColumnProperty (mt.getColumn("ymdeprecated"));
		FtPubl.setYmIntColumnProperty (mt.getColumn("ymdsprecated"),"ymdsprecated");
		mt.getColumn("olimits").setDataType(11);
		
		// The frame is created last, after every column adjustment, so the grid shows the adjusted
		// columns.
		dw.createSqlInternalFrame("部门人员定义", mt);
	}

  /**
   * 设置系统国别地区定义。
   */
  public final static void setupNCode() throws DataSetException
	{
  	ErpPubl.createDataWindow("国别地区定义", 120102, null,null, "ncode", null, new String[]{"ncode", "nname","shortcode","ename"}, 1);  	
	}

	public final static void setupFCode() throws DataSetException
  {
  	ErpPubl.createDataWindow("币种设置", 120104, null,null,"fcode", null, new String[]{"fcode", "fname"}, 0);  	
  }

	public final static void setupSCode() throws DataSetException
  {
  	ErpPubl.createDataWindow("仓库设置", 120105, null, null,"scode", null, new String[]{"scode", "sname","shortcode"}, 1);  	
  }

	public final static void setupExrate() throws DataSetException
  {
  	ErpPubl.createDataWindow("汇率管理", 
  			120106, 
  			null,
  			null,
  			// 数据表名
  			"fexrate", 
  			// SQL
  	  "select * from fexrate",
  	  // 关键字段
  	  new String[]{"fdate", "fcode"}, 
  	  // 显示
  	  0);  	
  }

  /**
   * 设置盈亏项目定义。
   * @throws DataSetException
   */
	public final static void setupProfititem() throws DataSetException
  {
  	ErpdataDataWindow dw = new ErpdataDataWindow();
  	
    Table table = ErpPubl.createCodeTable(
    		dw, 
    		null,
        3,
        // 完整字段
        new String[]{"pfticode:6","pftiname","rwflag#0","rwflag#1","rwflag#2","sel0","sel1","sel2","purpose","vdc","acode:15","factor1","vdc2","acode2:15","factor2","expr1","vdc3","acode3:15","factor3","receivesheetcode","pfticodelist","tacexp","limitationscale" },
        // 完整字段名称
        new String[]{"编码","名称","rmb只读","fcy只读","usd只读","选择条件0","选择条件1","选择条件2","分类","借贷1","对应科目1","参数1","借贷2","对应科目2","参数2","取数表达式","借贷3","对应科目3","参数3","对应收付类型","对应收付明细类型","执行公式","限额比例"},
        // 数据表名
        "profititem",
        // SQL
        "select * from profititem",
        // 关键字段
        new String[]{"pfticode","pftiname"},
        // 显示
        4);
	    
    // Adds the 导入其它账套配置 action, pairing the prompt 编码 with the condition pattern pfticode like
    // '%0'.
    table.setImportFromOtherWS("导入其它账套配置",new String[]{"编码"},new String[]{"pfticode like '%0'"});
    
	  // The if governs the whole try block, so without an acode column neither the account lookups
	  // nor the sel0 lookup are set up.
	  TableColumn tableColumn=table.getColumn("acode");
    if (tableColumn!=null)
    try {
	    // 对应科目显示
	    QueryDataSet ds = new QueryDataSet();
	  	// The lookup dataset is registered with the window before it is opened.
	  	dw.addDataSet(ds);
      String finalSql="select acode,aname,shortcode from acode";
	    ds.setQuery(new QueryDescriptor(new Database(JDBC.getDefaultJdbcConnection()),finalSql,null,true,false));
	    ds.setSort(new SortDescriptor(null,new String[]{"acode"},null, true, true, null));
	    ds.open();
	    // The same sorted acode dataset serves as the code-to-aname lookup for acode, acode2 and
	    // acode3, so it is queried once.
	    ErpPubl.setTableColumnProperty(ds,tableColumn,11,-1,true,-1,"acode","aname");
      tableColumn.setOptions(512,false);

	  	// 对应科目显示2
    	tableColumn=table.getColumn("acode2");
    	if (tableColumn != null)
	    	ErpPubl.setTableColumnProperty(ds,tableColumn,11,-1,true,-1,"acode","aname");
	    	
		  // 对应科目显示3
    	tableColumn=table.getColumn("acode3");
    	if (tableColumn != null)
	    	ErpPubl.setTableColumnProperty(ds,tableColumn,11,-1,true,-1,"acode","aname");

		  // 执行公式
    	tableColumn=table.getColumn("tacexp");
    	if (tableColumn != null)
	    	tableColumn.setMutilineTextAidInputer();
    	
	    // 条件0
	  	QueryDataSet ds0 = new QueryDataSet();
	  	dw.addDataSet (ds0);
      // Second lookup: data window ids and names, used to pick a window for sel0.
      finalSql="select dwid,dwname from datawin";
	    ds0.setQuery(new QueryDescriptor(new Database(JDBC.getDefaultJdbcConnection()),finalSql,null,true,false));
	    ds0.setSort(new SortDescriptor(null,new String[]{"dwid"},null, true, true, null));
	    ds0.open();
	    TableColumn sel0Column = table.getColumn("sel0");
      tableColumn.setOptions(512,false);
	    if (sel0Column != null)
		    ErpPubl.setTableColumnProperty(ds0,sel0Column,11,-1,true,-1,"dwid","dwname");
	    
    } catch (Exception e) { 
    	// A failure here is only printed to Message.out; the method still initialises the table
    	// and opens the window without the lookups.
    	e.printStackTrace(Message.out); 
    }

	  // The three debit/credit columns store a short, shown as 借 for 1 and 贷 for -1.
	  String [] colNames = {"vdc","vdc2","vdc3"};
	  for (int i = 0; i < colNames.length; i++)
	  {
	  	tableColumn=table.getColumn(colNames[i]);
	  	if (tableColumn != null)
	  	{
	  		tableColumn.setOptions (8, true);
    	  // 短字符和汉字间映射
    	  tableColumn.createShortStringMap(new short[]{1,-1},new String[]{"借","贷"});
	   	}
	  }
	  
	  // initial() runs after all column settings and before the frame is created.
	  table.initial();
  	
    dw.createSqlInternalFrame("盈亏项目定义", table);    
  }


	public final static void setupDataWin() throws DataSetException
  {
		setupDataWin(null);
  }
  
  /**
   * The condition is appended verbatim as a where clause; for example "dwid>100" gives "select *
   * from datawin where dwid>100", and null loads every row.
   */
  public final static void setupDataWin(String condition) throws DataSetException
  {
  	ErpdataDataWindow dw = new ErpdataDataWindow();
  	
    Table table = ErpPubl.createCodeTable(
    		dw, 
				new DWDGridTable(), 
        7,
        // 完整字段
        new String[]{"dwid:5","dwname","dwdesc","cpdesc","sel0","sel1","sel2"},
				// 字段显示
				new String[]{"窗口号","窗口名","界面组织描述","新建拷贝描述","业务类型","备注1","备注2"},
				// 数据表名
				"datawin",
				// SQL 注意条件
				"select * from datawin"+(condition==null ? "" : (" where "+condition)),
				// 关键字段
				new String[]{"dwid","dwname","dwdesc","sel0"},
				// 显示
				4);

    table.getColumn("dwdesc").setMutilineTextAidInputer();
    
    // 业务类型,备注1,备注2
    table.getColumn("sel0").setOptions(33554432,true);
    // The sel0 picker lists code and cname from dictinfo entries with dictid 2, 3 or 4, and the
    // column then shows the name for the stored code.
    SelectCode sc = new SelectCode(new BdxCodeData("select code,cname FROM dictinfo WHERE (dictid IN (2, 3,4))"),"选择业务类型");
    sc.setOptions(257,true);
    table.getColumn("sel0").setCodeNameMap(sc,128);
    table.getColumn("sel1").setMutilineTextAidInputer();

	  // expl is not among the declared fields, so it is adjusted only when the table has it.
	  TableColumn tableColumn=table.getColumn("expl");
	  if (tableColumn != null)
	  	tableColumn.setMutilineTextAidInputer();
	  
	  dw.createSqlInternalFrame("数据窗口描述", table);
  }
  
  /**
   * Same grid type and frame title as setupDataWin, but over the dzusedef document table.
   */
  public final static void setupDZWin() throws DataSetException
  {
  	ErpdataDataWindow dw = new ErpdataDataWindow();
		Table table = ErpPubl.createCodeTable(
				dw, 
				new DWDGridTable(), 
				7,
				// 字段
				new String[]{"tag","docname","viewid","sel","detailflag#0","useflag#0","ywzd#0","yfzd#0","cyzd#0","jkzd#0"},
				// 字段显示
				new String[]{"编号","单证名称","界面号","打印组织","货物明细","使用","业务制单","议付制单","储运制单","进口制单"},
				// 数据表名
				"dzusedef",
				// SQL
				"select * from dzusedef",
				// 关键字段
				new String[]{"tag","docname","viewid","detailflag"},
				// 显示
				4);
    table.getColumn("viewid").setMutilineTextAidInputer();
    table.getColumn("sel").setMutilineTextAidInputer();
	  dw.createSqlInternalFrame("数据窗口描述", table);    
  }

  public final static void setupFtDataTbl() throws DataSetException
  {
  	ErpdataDataWindow dw = new ErpdataDataWindow();
    String[] names = new String[]{"sheetcode","sheetname","busicodes","treeid","uptreeid","upsheetcode","defbcodelen","flags#0","flags#1","enterparam"};
    String[] titlezhs = new String[]{"单据码","单据名","对应业务操作","入口树ID","上游树ID","上游单据码","缺省部门码长","新建时部门允许中间级","上游树允许中间级","入口附加参数"};
    String sql = "select * from ftdatatbl";
    Table table = ErpPubl.createCodeTable(
    		dw, 
				null,
				7, 
				names, 
				titlezhs, 
				"ftdatatbl", 
				sql, 
				new String[]{"sheetcode","sheetname"},
				// 显示
				4);
        
	  // Import from another account set matches the entered 单据码 through the pattern sheetcode like
	  // '%0'.
	  table.setImportFromOtherWS("导入其它账套配置",new String[]{"单据码"},new String[]{"sheetcode like '%0'"});
        
	  dw.createSqlInternalFrame("业务单据定义", table);	
  }
  
  public final static void setupBankCode() throws DataSetException
  {
  	ErpPubl.createDataWindow("银行设置", 3, 
				new String[]{"bankcode","bankname","rerate","uerate","fcy"},
				new String[]{"编码","名称","汇率","对美元汇率","资金额度"},
				"bankdef",
				"select * from bankdef",
        // 关键字段
        new String[]{"bankcode","bankname","fcy","rmb","usd"},
        4);
  }
  
  /**
   * Shows yearly plan rows for the year chosen in ErpBnkDialogPanel.askYear; a false answer
   * returns before any window is built. ErpPubl.ymd[0] is read only after that dialog, both in the
   * query and in the frame title.
   */
  public final static void setupFtPlanData(int type) throws DataSetException
	{
		if (!ErpBnkDialogPanel.askYear())
       return;

    ErpdataDataWindow dw = new ErpdataDataWindow();
    Table table = ErpPubl.createCodeTable(
    		dw, 
			null,
			type, 
			null, 
			null, 
			"ftplandata",
      "select * from ftplandata where year=" + ErpPubl.ymd[0],
      new String[]{"bcode"},
      // 显示
      0);

    // 得到一列
    Column column = null;
    // A failed lookup leaves column null, and the year default is then skipped.
    try { column = table.getDataSet().getColumn("year"); } catch (Exception e) { }
    if (column != null)
    {
        Variant v = new Variant();
        // The chosen year, converted to the column's own data type, becomes the default so that
        // new rows belong to the displayed year.
        Utilities.setIntToVariant(ErpPubl.ymd[0], v, column.getDataType());
        column.setDefaultValue(v);
        // 正在编辑新行则删除
        if (table.getDataSet().isEditingNewRow())
            table.getDataSet().deleteRow();
    }

  	dw.createSqlInternalFrame (ErpPubl.ymd[0]+"年年度计划", table);
	}
  
  public final static void setupHScode() throws DataSetException
  {
  	ErpPubl.createDataWindow("海关商品码管理", 7, 
  			new String[]{"hscode","hsname","ehsname","shortcode","taxrate1","taxrate2","qtyunit"},
  			new String[]{"海关商品码","海关商品名","海关商品英文名","简码","征税率","退税率","数量单位"},
  			"hscode",
  			"select * from hscode",
        // 关键字段
        new String[]{"hscode","hsname","ehsname"},
        4);
  }
}
