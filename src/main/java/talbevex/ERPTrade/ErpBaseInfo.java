/*
 * Opens editable grid windows over trade reference tables: currencies, exchange rates, measurement
 * units, trade terms, transport modes and payment methods, plus two master-detail pairs
 * (country/region with city-port, and warehouse with location). Every static method follows one
 * sequence. It creates a fresh ErpdataDataWindow, declares columns with captions, binds a table
 * name and query, and opens the dataset against that window. It then wraps the grid in a scroll
 * panel and passes it to createSqlInternalFrame. No state is shared between methods, and any
 * exception at any step is printed and the method returns.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.SortDescriptor;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpBaseInfo {

    /**
     * 外币币种设置。
     */
    public static void setFcode( ) {
	     try {
            // 外币币种设置对话框
    		ErpdataDataWindow fmdf = new ErpdataDataWindow();

    		GridTable fcodeTable = new GridTable();
    		// The two arrays pair by position, dataset column names first and on-screen captions
    		// second, so they need the same length and order.
    		fcodeTable.addColumns(
    		    new String[] {"fcode", "fname", "fename", "fbcode", "fh"},
    		    new String[] {"币种", "币名", "币种英文名", "币种代码", "币种符号"});
            // Only the key column gets an explicit initial display width and width; the other
            // columns keep the grid defaults.
            fcodeTable.getColumn("fcode").initDisplayWidth = 10;
            fcodeTable.getColumn("fcode").width = 120;

    		fcodeTable.setDatasetTablename("fcode");
    		// The query skips rows whose key is null or equals a single-blank literal, so such
    		// rows never reach the grid.
    		fcodeTable.setDatasetQuery(
    		  "select * from fcode where (fcode is not null)and(fcode <>' ')");
    		fcodeTable.setSaveChangesOnPerRow(true);
    		// Table name, query and per-row saving are all set before the dataset opens, so the
    		// open uses them.
    		fcodeTable.openQueryDataSet(fmdf, false);
    		fcodeTable.setPromptDeleteRow("确实删掉该商品记录吗？");

    		ScrollBarPanel gridScroller = new ScrollBarPanel(fcodeTable,
    			3);

    		// 创建1个内部窗口对象。
    		fmdf.createSqlInternalFrame("系统商品", gridScroller, new Table[] {fcodeTable }, fcodeTable);
	     } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Unlike the other grids, fexrate is loaded with no filter. Its currency column shows a lookup
     * read from fcode once when the window opens, so currencies added afterwards appear only after
     * the window is reopened.
     */
    public static void setFexrate( ) {
      try {
            // 汇率定义对话框
    		ErpdataDataWindow fmdf = new ErpdataDataWindow();

    		GridTable fcodeTable = new GridTable();
    		fcodeTable.addColumns(
	    		 new String[] {"fdate", "fcode", "rexrate", "uexrate"},
	    		 new String[] {"日期", "币种", "人民币汇率","对美元汇率"});

            fcodeTable.getColumn("fdate").initDisplayWidth = 10;
            fcodeTable.getColumn("fdate").width = 120;
            // The date column gets the calendar picker from CalendarTable as its input aid; other
            // columns are typed directly.
            fcodeTable.getColumn("fdate").setAidInputer
		              (CalendarTable.createAidInputer()); // 日期pickup输入。

            fcodeTable.getColumn("fcode").initDisplayWidth = 10;
            fcodeTable.getColumn("fcode").width = 120;

            fcodeTable.setPromptDeleteRow("确实删掉该记录吗？");

            // 货币代码下拉列表。
            Object[][] fcodes = JDBC.sqlSelect3("select fcode,fname"+
	                              " from fcode where (fcode is not null)and(fcode <>' ')");
            // keys holds raw codes and values holds "code:name" display text, with index i of both
            // describing the same fcode row. For example, row {"X1","N"} gives key "X1" and value
            // "X1:N", and a null name renders as "X1:null". An empty fcode table yields
            // zero-length arrays.
            String[] keys = new String[fcodes.length], values = new String[fcodes.length];
            for (int i = 0; i < fcodes.length; i++) {
            	 keys[i] = (String)fcodes[i][0];
            	 values[i] = new StringBuffer().append
              		(String.valueOf((String)fcodes[i][0])).append(':').
              		append((String)fcodes[i][1]).toString();
            }
            // Option bit 0x2000000 is cleared before the key and value arrays are replaced and set
            // again afterwards, so the bit is on only once both arrays are assigned.
            fcodeTable.getColumn("fcode").options &= ~0x2000000;
            fcodeTable.getColumn("fcode").mapKeys = keys;
            fcodeTable.getColumn("fcode").mapValues = values;
            fcodeTable.getColumn("fcode").options |= 0x2000000;

    		fcodeTable.setDatasetTablename("fexrate");
    		fcodeTable.setDatasetQuery(
    		  "select * from fexrate");
    		fcodeTable.setSaveChangesOnPerRow(true);
    		fcodeTable.openQueryDataSet(fmdf, false);

    		ScrollBarPanel gridScroller = new ScrollBarPanel(fcodeTable,
    			3);

    		// 创建1个内部窗口对象。
    		fmdf.createSqlInternalFrame("汇率定义", gridScroller, new Table[] {fcodeTable },
    			fcodeTable);
   		} catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Follows the same sequence as setFcode, over qtyunit with six columns that include level and
     * other-language name.
     */
    public static void setQtyunit( ) {
	     try {
      	// 计量单位定义对话框
    		ErpdataDataWindow fmdf = new ErpdataDataWindow();

		    GridTable unitTable = new GridTable();
		    unitTable.addColumns(
    			new String[] {"qtyunitcode", "qtyunitcname", "qtyunitename", "shortcode", "levl","jname" },
    			new String[] {"编码", "计量单位名", "英文名", "简码", "级次","其他语种名" });
           unitTable.getColumn("qtyunitcode").initDisplayWidth = 10;
           unitTable.getColumn("qtyunitcode").width = 120;

  		    unitTable.setDatasetTablename("qtyunit");
    		unitTable.setDatasetQuery(
    			"select * from qtyunit where (qtyunitcode is not null)and(qtyunitcode <>' ')");
    		unitTable.setSaveChangesOnPerRow(true);
    		unitTable.openQueryDataSet(fmdf, false);
    		unitTable.setPromptDeleteRow("确实删掉该记录吗？");

    		ScrollBarPanel gridScroller = new ScrollBarPanel(unitTable,
    			3);

    		// 创建1个内部窗口对象。
    		fmdf.createSqlInternalFrame("计量单位定义", gridScroller, new Table[] {unitTable },
    			unitTable);
    	 } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Same sequence over handitem; here both the English name and the remark columns get
     * multi-line text editors.
     */
    public static void setHanditem( ) {
	     try {
      	// 贸易术语对话框
    		ErpdataDataWindow fmdf = new ErpdataDataWindow();

		    GridTable handitemTable = new GridTable();
		    handitemTable.addColumns(
    			new String[] {"handitemcode", "handitemcname", "handitemename", "jname", "remark" },
    			new String[] {"术语码", "术语名称", "英文名", "其他语种名", "备注" });
           handitemTable.getColumn("handitemcode").initDisplayWidth = 10;
           handitemTable.getColumn("handitemcode").width = 120;
           handitemTable.getColumn("handitemename").setMutilineTextAidInputer();
           handitemTable.getColumn("remark").setMutilineTextAidInputer();

  		    handitemTable.setDatasetTablename("handitem");
    		handitemTable.setDatasetQuery(
    			"select * from handitem where (handitemcode is not null)and(handitemcode <>' ') ");
    		handitemTable.setSaveChangesOnPerRow(true);
    		handitemTable.openQueryDataSet(fmdf, false);
    		handitemTable.setPromptDeleteRow("确实删掉该记录吗？");

    		ScrollBarPanel gridScroller = new ScrollBarPanel(handitemTable,
    			3);

    		// 创建1个内部窗口对象。
    		fmdf.createSqlInternalFrame("贸易术语", gridScroller, new Table[] {handitemTable },
    			handitemTable);
      } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Same sequence over transport; only the remark column gets a multi-line editor.
     */
    public static void setTransport( ) {
	     try {
      	// 运输方式对话框
    		ErpdataDataWindow fmdf = new ErpdataDataWindow();

		    GridTable transportTable = new GridTable();
		    transportTable.addColumns(
    			new String[] {"transportcode", "transportcname", "transportename", "jname", "remark" },
    			new String[] {"编码", "运输方式", "英文名", "其他语种名", "备注" });
           transportTable.getColumn("transportcode").initDisplayWidth = 10;
           transportTable.getColumn("transportcode").width = 120;
           transportTable.getColumn("remark").setMutilineTextAidInputer();

  		    transportTable.setDatasetTablename("transport");
    		transportTable.setDatasetQuery(
    			"select * from transport where (transportcode is not null)and(transportcode <>' ') ");
    		transportTable.setSaveChangesOnPerRow(true);
    		transportTable.openQueryDataSet(fmdf, false);
    		transportTable.setPromptDeleteRow("确实删掉该记录吗？");

    		ScrollBarPanel gridScroller = new ScrollBarPanel(transportTable,
    			3);

    		// 创建1个内部窗口对象。
    		fmdf.createSqlInternalFrame("贸易术语", gridScroller, new Table[] {transportTable },
    			transportTable);
     } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Same sequence over payment; the two concatenated query pieces already carry the spaces the
     * SQL needs.
     */
    public static void setPayment( ) {
	     try {
      	// 收付方式
    		ErpdataDataWindow fmdf = new ErpdataDataWindow();

		    GridTable paymentTable = new GridTable();
		    paymentTable.addColumns(
    			new String[] {"paymentcode", "paymentcname", "paymentename", "levl", "jname", "remark" },
    			new String[] {"编码", "收付方式", "英文名", "级次", "其他语种名", "备注" });
           paymentTable.getColumn("paymentcode").initDisplayWidth = 10;
           paymentTable.getColumn("paymentcode").width = 120;
           paymentTable.getColumn("remark").setMutilineTextAidInputer();

  		    paymentTable.setDatasetTablename("payment");
    		paymentTable.setDatasetQuery(
    			"select * from payment "+
    			" where (paymentcode is not null)and(paymentcode <>' ') ");
    		paymentTable.setSaveChangesOnPerRow(true);
    		paymentTable.openQueryDataSet(fmdf, false);
    		paymentTable.setPromptDeleteRow("确实删掉该记录吗？");

    		ScrollBarPanel gridScroller = new ScrollBarPanel(paymentTable,
    			3);

    		// 创建1个内部窗口对象。
    		fmdf.createSqlInternalFrame("收付方式", gridScroller, new Table[] {paymentTable },
    			paymentTable);
    	} catch (Exception e) {e.printStackTrace();}
    }

    /**
     * 主基表二级联动。
     */
    public static void setNPORT( ) {
   	 try {
   	    ErpdataDataWindow fmdf = new ErpdataDataWindow();

  		// The detail grid is created first but configured after the master, because its link
  		// descriptor needs nTable.getDataSet() from an already opened master.
  		GridTable portTable = new GridTable(); // 从表
  		GridTable nTable = new GridTable(); // 主表
  		// 主表基本操作准备
  		nTable.setDatasetQuery("select * from ncode "+
  		                         "  where (ncode is not null)and(ncode <>' ') ");
  		// Master rows are kept ordered by ncode.
  		nTable.setDatasetSortDescriptor(new SortDescriptor(null,
  		    new String[] {"ncode"}, null, true, true, null));
    	nTable.addColumns(
        	new String[] {"ncode",  "nname", "ename", "shortcode", "levl","jmbdm" },
        	new String[] {"国别地区码",  "国别地区名", "英文名称", "简码", "级次","其它编码" })    ;
  		// The indexing below relies on columns returning in addColumns order: cols[0] is ncode,
  		// cols[1] nname and cols[2] ename.
  		TableColumn[] cols = nTable.getTableColumns();
        for (int i = 0; i < cols.length; i++) {
        	cols[i].initDisplayWidth = 10;
        	cols[i].width = 120;
        }
  		// This option value is applied to the code and name columns only; the remaining master
  		// columns keep their defaults.
  		cols[0].setOptions(268435456, true);
  		cols[1].setOptions(268435456, true);

        cols[2].setMutilineTextAidInputer();
   		// The master opens before the detail link is built, so the detail can bind to a live
   		// master dataset.
   		nTable.openQueryDataSet(fmdf, false);
   		nTable.setPromptDeleteRow("确实删掉该记录吗？");

   		// 从表基本操作准备
		portTable.addColumns(
        	new String[] {"cpcode",  "cpcname", "cpename" },
        	new String[] {"城市港口编码",  "城市港口名", "英文名称" });
   		TableColumn[] portCols = portTable.getTableColumns();
        for (int i = 0; i < portCols.length; i++) {
        	portCols[i].initDisplayWidth = 10;
        	portCols[i].width = 120;
        }

		portTable.setPromptDeleteRow("确实删掉该记录吗？");
   		// 设置主表关联字段。
  		String[] colNames = new String[]{"ncode"};
  		// :ncode is a named parameter filled from the current master row's ncode through the link
  		// descriptor below. One name array serves as both master and detail link columns because
  		// both tables call the key ncode.
  		portTable.setDatasetQuery(
  		  "select * from cityport where ncode=:ncode");
  		// The detail is sorted by ncode and then cpcode, so ports for one country list in code
  		// order.
  		portTable.setDatasetSortDescriptor(new SortDescriptor(null,
  		   new String[] {"ncode", "cpcode"}, // sortColumnNames
  		   null,
  		   true,
  		   true,
  		   null));
  		// The final true asks the descriptor to fetch detail rows as each master row is reached,
  		// rather than loading every port up front.
  		portTable.openQueryDataSet(fmdf, //parent
  		   new MasterLinkDescriptor(nTable.getDataSet(), // masterDataSet,
  		                            colNames,            //masterColumns,
	  		                        colNames,            //detailColumns,
	  		                        true
  		),null);


   		// 构造主从表格滚屏
  		nTable.setNeighbourComponent(nTable, 3);
  		// Both grids set themselves as neighbour with value 3; setSCODE uses 1 for its detail
  		// grid.
  		portTable.setNeighbourComponent(portTable, 3);
  		JTabbedPane tabbedpane = new JTabbedPane();
  		JTabbedPane tabbedpane2 = new JTabbedPane();
  		tabbedpane.add("国别地区",new ScrollBarPanel(nTable,
   			3));
  		tabbedpane2.add("城市港口",new ScrollBarPanel(portTable,
   			3));
  		// The vertical split puts the master above the detail, and a resize weight of 0.5 shares
  		// extra height evenly between them.
  		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedpane, tabbedpane2);
  		splitPane.setResizeWeight(0.5);
   		// Both grids are handed to the frame, with the master given as the primary table.
   		fmdf.createSqlInternalFrame("国别地区-城市港口", splitPane,
   		                         new Table[] {nTable, portTable }, nTable);
     } catch (Exception e) {e.printStackTrace();}
   }


    /**
     * 主基表二级联动。
     */
    public static void setSCODE( ) {
   	 try {
   	    ErpdataDataWindow fmdf = new ErpdataDataWindow();

  		// Mirrors setNPORT over scode and scodeport, linked on scode instead of ncode.
  		GridTable portTable = new GridTable(); // 从表
  		GridTable nTable = new GridTable(); // 主表
  		// 主表基本操作准备
  		nTable.setDatasetQuery("select * from scode "+
  		                         " where (scode is not null)and(scode <>' ') ");
  		nTable.setDatasetSortDescriptor(new SortDescriptor(null,
  		    new String[] {"scode"}, null, true, true, null));
    	// The column name "flags#0" is passed to addColumns exactly as written, alongside plain
    	// column names.
    	nTable.addColumns(
        	new String[] {"scode",  "sname", "shortcode","caddress", "levl", "bcode","flags#0"},
        	new String[] {"仓库码",  "仓库名", "简码","中文地址", "级次", "部门码","属性"})    ;
  		TableColumn[] cols = nTable.getTableColumns();
        for (int i = 0; i < cols.length; i++) {
        	cols[i].initDisplayWidth = 10;
        	cols[i].width = 120;
        }
   		nTable.openQueryDataSet(fmdf, false);
   		nTable.setPromptDeleteRow("确实删掉该记录吗？");

   		// 从表基本操作准备
		portTable.addColumns(
        	new String[] {"code",  "name"},
        	new String[] {"货位编码",  "货位名"});
   		// With only two detail columns, widths are set one by one instead of in a loop.
   		TableColumn[] portCols = portTable.getTableColumns();
   		portCols[0].initDisplayWidth = 10;
       	portCols[0].width = 120;
   		portCols[1].initDisplayWidth = 10;
       	portCols[1].width = 120;
		portTable.setPromptDeleteRow("确实删掉该记录吗？");
   		// 设置主表关联字段。
  		String[] colNames = new String[]{"scode"};
  		// :scode is bound from the current warehouse row through the link descriptor, so the lower
  		// grid shows only that warehouse's locations.
  		portTable.setDatasetQuery(
  		  "select * from scodeport where scode=:scode");
  		portTable.setDatasetSortDescriptor(new SortDescriptor(null,
  		   new String[] {"scode", "code"}, // sortColumnNames
  		   null,
  		   true,
  		   true,
  		   null));
  		portTable.openQueryDataSet(fmdf, //parent
  		   new MasterLinkDescriptor(nTable.getDataSet(), // masterDataSet,
  		                            colNames,            //masterColumns,
	  		                        colNames,            //detailColumns,
	  		                        true
  		),null);


   		// 构造主从表格滚屏
  		nTable.setNeighbourComponent(nTable, 3);
  		// The detail neighbour value is 1 here, against 3 for the master and for both grids in
  		// setNPORT.
  		portTable.setNeighbourComponent(portTable, 1);
  		JTabbedPane tabbedpane = new JTabbedPane();
  		JTabbedPane tabbedpane2 = new JTabbedPane();
  		tabbedpane.add("仓库",new ScrollBarPanel(nTable,
   			3));
  		tabbedpane2.add("货位",new ScrollBarPanel(portTable,
   			3));
  		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedpane, tabbedpane2);
  		splitPane.setResizeWeight(0.5);
   		fmdf.createSqlInternalFrame("仓库-货位", splitPane,
   		                         new Table[] {nTable, portTable }, nTable);
     } catch (Exception e) {e.printStackTrace();}
   }

}
