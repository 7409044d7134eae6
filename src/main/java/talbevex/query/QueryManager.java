/*
 * Edits one statistical query definition and launches query runs from it. initManagerPanel first
 * calls loadQuerydata, which reads the definition header from q_querydef and the flddef rows of
 * its tables into fldlist. It then builds the field lists, the condition and parameter grids, the
 * text tabs and a record table bound to the definition's q_queryparm rows. loadData unpacks the
 * packed text columns of the current q_queryparm row (qfld, gfld, cfld, qcdt, parm, gs) into those
 * widgets, and saveData packs the widget state back into the same columns. The flags in each
 * fldlist entry are shared by the four lists, so list handlers update them and rebuild the lists,
 * while the static entry methods show a selection dialog and then open this window or run a query
 * through QueryDialogPanel.
 */
package talbevex.query;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.print.PrintFormatFrame;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

/** 统计查询定义主控窗口
 */

public class QueryManager  extends DialogPanel   {
	/**
	 * System id taken from the current ErpdataConfig when the panel is initialised; gsListen
	 * passes it when opening the print format.
	 */
	public int sysid;

	/**
	 * zxListen and dyListen return after saving, without running the query, while this is false.
	 */
	boolean saveflags=true;
	
	/**
	 * Definition id chosen in execQueryManager; it is concatenated into the q_querydef and
	 * q_queryparm SQL and passed to QueryDialogPanel.doQuery.
	 */
	private int queryid;
	/**
	 * Header values of the q_querydef row, set by loadQuerydata; null columns become empty
	 * strings, and remark keeps only the text after its first '#'.
	 */
	public  String  queryName,queryTable,tableRaf,tableItem,tableNItem,tableDate,remark;
	/**
	 * Scratch copies of the packed q_queryparm columns; loadData and saveData overwrite them, and
	 * addListdata stores whichever column it reads in cfld.
	 */
	public  String  qfld,gfld,cfld,qcdt,parm,qsum,outs,gs,gs2;
	/**
	 * bMap maps each table id (an Integer) to its table name and is handed to every flddata; fMap
	 * maps each field id to its flddata.
	 */
	public  HashMap bMap,fMap;
	/**
	 * Date values handed unchanged to doQuery by the execute and print buttons.
	 */
	public int[] dateValue;
	/**
	 * Shared by all instances: execQueryManager and execQueryManager2(int) each replace it before
	 * opening a window.
	 */
	private static DataWindow datawin;
	/**
	 * Record table over the q_queryparm rows of this query; its current row is the one loadData
	 * reads and saveData writes.
	 */
	RecordTable fldtable;
	private JPanel  fieldPanel2=new JPanel();

	/**
	 * One entry per flddef row, ordered by table id then field id; its fldcheck, bGroup and
	 * bUpdown flags are the selection state the lists display.
	 */
	flddata[] fldlist;
	/**
	 * Both arrays hold each field's flditem at the same index and become the value map of the
	 * condition grid's data-item column, so creatGrid needs them filled first.
	 */
	private String[] displayname,codename;

	/**
	 * Available fields; checking an entry adds it to the display list through
	 * fldItem_ValueChanged.
	 */
	QueryDragList ListField ;//1 可显示数据项栏
	private QueryDragList ListDisplayFld ; //2
	/**
	 * Group and order lists; items toggle through groupitem_ValueChanged and
	 * orderitem_ValueChanged, and their checked items become gfld and cfld in saveData.
	 */
	private QueryDragList ListGroupFld,ListOrderFld ;//345
	private JScrollPane spanelField, spaneldisplay,spanelgroup,spanelorder;

	/**
	 * Popup for the display list; its three items dispatch through pMenu_actionPerformed by their
	 * text.
	 */
	private JPopupMenu popupMenu = new JPopupMenu();
	private JMenuItem pMenu1,pMenu2,pMenu3;

	private TableDataSet contjData;
	private TableDataSet concsData;

	/**
	 * contjTable edits condition rows (sequence, data item, operator, value) and concsTable edits
	 * parameter rows (sequence, prompt, data type, aid content); saveData packs them into qcdt and
	 * parm.
	 */
	private GridTable contjTable;
	private GridTable concsTable;
	/**
	 * The first two areas are stored together in column gs, joined by a full-width '｜', and split
	 * apart again by loadData.
	 */
	private JTextArea gsTextArea1;
	private JTextArea gs2TextArea1;
	private JTextArea mkTextArea1;
	private JTextArea hpTextArea1;
	/**
	 * Only one of the two buttons can be selected at a time; the choice is saved as the final
	 * "AndOr" entry of qcdt.
	 */
	private ButtonGroup cbg;
	private JRadioButton cb1,cb2;

	private  JButton zxButton=new JButton();
	private  JButton dyButton=new JButton();
	private  JButton gsButton=new JButton();
	private  JButton saButton=new JButton();
	private JPanel bottonPanel=new JPanel();
	
/**
 * Builds the whole panel for one query and returns false, before any component is created, when no
 * q_querydef row exists. The steps depend on order: loadQuerydata must fill fldlist, codename and
 * displayname before the lists and the condition grid use them, concsTable must exist before the
 * condition grid's aid inputer receives it, and fldtable must be initialised before loadData reads
 * its current row.
 */
public boolean initManagerPanel(int queryid1,int[] dateValue1)
	  throws DataSetException,SQLException
{
	 queryid=queryid1;
 	 dateValue=dateValue1;
	 sysid=ErpdataConfig.currentConfig.idSystem;
	 // Fresh maps for each call; loadQuerydata fills them.
	 bMap=new HashMap();
	 fMap=new HashMap();
  	 if(loadQuerydata()==false)return false;
	 //界面初始
 	 GridBagLayout gridBag=new GridBagLayout();
	 this.setLayout(gridBag);

	// 可显示数据项栏
		ListField = new QueryManagerAvailableFieldList(this);
		ListField.setCanDraging(false);//1 可显示数据项栏
		ListField.addElement(fldlist);
		ListField.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    spanelField = new JScrollPane(ListField);
		spanelField.setBorder(BorderFactory.createTitledBorder("查询字段"));
		spanelField.setPreferredSize(new Dimension(160,200));
	
//2 正显示数据项栏
		ListDisplayFld = new QueryManagerDisplayFieldList(this);
		// The action command of each item is its text, so renaming an item also requires changing
		// the comparisons in pMenu_actionPerformed.
		popupMenu.add(pMenu1 = new JMenuItem("增加"));// 正显示数据项快捷菜单
		popupMenu.add(pMenu2 = new JMenuItem("删除"));
		popupMenu.add(pMenu3 = new JMenuItem("属性"));
   
		pMenu1.addActionListener(new ActionListener() {// 正显示数据项快捷菜单
			public void actionPerformed(ActionEvent e) {
				pMenu_actionPerformed(e);
			}
		});
		pMenu2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pMenu_actionPerformed(e);
			}
		});
		pMenu3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pMenu_actionPerformed(e);
			}
		});
		
	  ListDisplayFld.setNoicon(true);//2
    ListDisplayFld.setBorder(BorderFactory.createEtchedBorder());
	  ListDisplayFld.add(popupMenu);
     
		spaneldisplay = new JScrollPane(ListDisplayFld);
		spaneldisplay .setBorder(BorderFactory.createTitledBorder("显示"));
    
// 分组字段
		ListGroupFld = new QueryManagerGroupFieldList(this);
		// The second argument selects the list role, matching the flags addListdata uses: 1 for
		// the group list here and 2 for the order list below.
		ListGroupFld.addElement(fldlist,1,0,0);
		ListGroupFld.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListGroupFld.setBorder(BorderFactory.createLoweredBevelBorder());
  	spanelgroup = new JScrollPane(ListGroupFld);
		spanelgroup.setBorder(BorderFactory.createTitledBorder("分组"));
		spanelgroup.setPreferredSize(new Dimension(140,200));
   
//排序字段
		ListOrderFld = new QueryManagerOrderFieldList(this);
		ListOrderFld.setUseSorticon(true);
		ListOrderFld.addElement(fldlist,2,0,0);
		ListOrderFld.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListOrderFld.setBorder(BorderFactory.createLoweredBevelBorder());
		spanelorder = new JScrollPane(ListOrderFld);
		spanelorder.setBorder(BorderFactory.createTitledBorder("排序"));
		spanelorder.setPreferredSize(new Dimension(140,200));
		// All later placements reuse this constraints object, and the add helper changes only
		// position and span, so fill, weights and insets carry over until reset. The available
		// list fills column 0 over four rows; the record table, the three lists, the tabs and the
		// buttons take rows 0 to 3 of columns 1 to 3.
		GridBagConstraints cs = new GridBagConstraints(); 
    		cs.fill = GridBagConstraints.BOTH; 
		cs.weightx = 3.0; 
		cs.weighty = 2.0; 
    		add(spanelField,  cs, 0, 0,1,4);
    
		cs.weightx = 2.0; 
		cs.insets = new Insets(4, 4, 4, 4); 			
		spaneldisplay.setPreferredSize(new Dimension(200,200));
		add(spaneldisplay,  cs, 1, 1,1,1);
		
		cs.weightx = 1.0; 		
    		add(spanelgroup,  cs, 2, 1,1,1);
		add(spanelorder,  cs, 3, 1,1,1);

		cs.fill = GridBagConstraints.BOTH; 		
		JTabbedPane jtabbedpane1 = new JTabbedPane();
		cs.weighty = 3.0; 		
		cs.insets = new Insets(4, 4, 4, 4); 			
		gsTextArea1 = new JTextArea(10,5);
		gs2TextArea1 = new JTextArea(10,5);
		mkTextArea1= new JTextArea(10,5);
		hpTextArea1= new JTextArea(10,5);
		JScrollPane spanelField1=new JScrollPane(gsTextArea1); 
		JScrollPane spanelField2=new JScrollPane(gs2TextArea1); 
		JScrollPane spanelField3=new JScrollPane(mkTextArea1); 
		mkTextArea1.setText(remark);
		mkTextArea1.setEditable(false);
		JScrollPane spanelField4=new JScrollPane(); 
		// Help text from the bundled Readme; the caret is moved to the start so the view opens at
		// the first line.
		hpTextArea1.setText(loadReadme());
		hpTextArea1.setSelectionStart(0);
		hpTextArea1.setSelectionEnd(0);
		hpTextArea1.setEditable(false);
		spanelField4.getViewport().add(hpTextArea1,null);

		// Created before the condition grid because creatGrid hands concsTable to the condition
		// value column's aid inputer.
		concsTable = new QueryManagerParameterTable(this);

		String[] fields1 = { "col0", "col1", "col2", "col3" };
		String[] titles1 = { "序号", "输入提示", "数据类型", "辅助内容" };
		// Flag 1 builds the parameter grid with its data-type map; the widths are pixels for the
		// four columns.
		ScrollBarPanel willPanel4=	creatGrid(concsTable,concsData,fields1,titles1,
		                   new int[]{48,136,80,192},
		        new int[]{0,0,33554944,0},1);

		contjTable = new QueryManagerConditionTable(this);

		String[] fields = { "col0", "col1", "col2", "col3" };
		String[] titles = { "序号", "数据项目", "运算符", "运算值" };
		// Flag 0 builds the condition grid, whose data-item column maps codename to displayname.
		ScrollBarPanel willPanel5= creatGrid(contjTable, contjData, fields, titles,
				   new int[]{48, 136, 80, 144},
				   new int[] { 0, 33554944, 33554944, 0 },0);

		cbg=new ButtonGroup();
		cb1=new JRadioButton("并且",true);
		cb2=new JRadioButton("或者",false);
		cbg.add(cb1);
		cbg.add(cb2);
				
		JPanel bp=new JPanel();
		bp.add(cb1);bp.add(cb2);
		JPanel cp=new JPanel(new BorderLayout());
		// The condition tab stacks the grid above the and/or buttons.
		cp.add("Center",willPanel5);
		cp.add("South",bp);
		cb2.validate();
		jtabbedpane1.add("条件",cp);
    jtabbedpane1.add("参数",willPanel4);// 查询的参数

		
		jtabbedpane1.add("公式", spanelField1);
		jtabbedpane1.add("说明", spanelField3);
		jtabbedpane1.add("帮助", spanelField4);
    add(jtabbedpane1,cs, 1,2,3,1);

    fldtable = new QueryManagerMasterTable(this);
		fldtable.setPromptDeleteRow("是否删除");
		fldtable.setSaveChangesOnPerRow(true);	
    String[] fields0 = { "queryid", "qid", "queryname", "qsum", "outs", "qfld",
				      "gfld", "cfld", "qcdt", "parm", "gs", "options", "remark" };
    String[] titles0 = { "查询号", "序号", "标题", "类型", "方式", "查询字段", "分组字段",
				      "汇总字段","条件","参数","公式","选项","备注" };
    fldtable.addColumns(fields0,titles0);
    
    // The query id is concatenated into the SQL and also passed with the column name queryid to
    // openQueryDataSet.
    String sqlstr="select queryid,qid,queryname,qsum,outs,qfld,gfld,cfld,qcdt,"+
                  "parm,gs,options,remark from q_queryparm where queryid="+queryid;
    fldtable.setDatasetQuery(sqlstr);
    fldtable.openQueryDataSet(datawin,null,null,new String[] {"queryid"},new String[] {""+queryid});

    fldtable.setDatasetSortDescriptor(new SortDescriptor(null,
			    new String[] {"queryid","qid"},null, true, true, null));
    

    Color c = new Color(208,208,200);
    fldtable.setBackground(c);  
    cs.weighty = 1.0; 
    // A width of -1 hides a column; only qid, queryname, qsum and outs appear on the record line,
    // and the packed columns are edited through the widgets instead.
    setColumnXY(fldtable,"queryid","查询号",0,0,-1,0);
    setColumnXY(fldtable,"qid","序号",16,6,40,0);
    setColumnXY(fldtable,"queryname","标题",104,6,128,0);
    setColumnXY(fldtable,"qsum","类型",282,6,56,0);
    setColumnXY(fldtable,"outs","方式",386,6,56,0);
	  setColumnXY(fldtable,"qfld","查询字段",0,0,-1,0);
    setColumnXY(fldtable,"gfld","分组字段",0,0,-1,0);
    setColumnXY(fldtable,"cfld","汇总字段",0,0,-1,0);
    setColumnXY(fldtable,"qcdt","条件",0,0,-1,0);
    setColumnXY(fldtable,"parm","参数",0,0,-1,0);
    setColumnXY(fldtable,"gs","公式",0,0,-1,0);
    setColumnXY(fldtable,"options","选项",0,0,-1,0);
    setColumnXY(fldtable,"remark","备注",0,0,-1,0);
		fldtable.setMinimumSize(new Dimension(340, 35));
		fldtable.initial();
		// the first list shows as the window opens: its row was current before the table listened
		loadData();

		fieldPanel2.add(fldtable);	
		fieldPanel2.setMinimumSize(new Dimension(340, 35));
		
   // Zero weights keep the record line at its size while the lists and tabs take the extra space.
   cs.weightx = 0; 
   cs.weighty = 0; 
   cs.insets = new Insets(0, 0, 0, 0); 
   cs.fill = GridBagConstraints.BOTH; 	
  	add(fieldPanel2,  cs, 1, 0,3,1);

    cs.fill = GridBagConstraints.NONE; 	
    saButton.setText("保存");
    zxButton.setText("执行");
    dyButton.setText("打印");
    gsButton.setText("格式");   
    // Each button listener saves the record table first; execute and print then run the current
    // row's query.
    saButton.addActionListener(new saListen());
    zxButton.addActionListener(new zxListen());
    dyButton.addActionListener(new dyListen());
    gsButton.addActionListener(new gsListen());   
    bottonPanel.setLayout(new FlowLayout());
    bottonPanel.add(saButton,null);  
    bottonPanel.add(zxButton,null);  
    bottonPanel.add(dyButton,null);
    bottonPanel.add(gsButton,null);
    add(bottonPanel, cs,1,3,3,1);
    return true;
}
/**
 * Returns false after a warning when the definition row is missing. Otherwise it splits querytable
 * on ',' and looks up each table's id in tbldef to build a WHERE clause: names "a,b" with ids 3
 * and 7 give " WHERE tblid = 3 or tblid = 7". When the split yields no name, the initial " WHERE
 * tblid=0" remains. The flddef rows selected by that clause become fldlist.
 */
private  boolean loadQuerydata()
	  throws DataSetException,SQLException
{
   String sqlstr="select queryid,queryname,querytable,tableraf,"
            +"tableitem,tablenitem,tabledate,remark from q_querydef where queryid="+queryid;
   Object[] values=JDBC.sqlSelect2(sqlstr);
   if(values==null){
      Message.showWarningDialog("警告","没有定义该类型的查询!");
      return false;
   }

   // Indexes follow the column order of the select; columns read through longText may arrive as
   // byte arrays.
   queryName=(values[1]!=null?values[1].toString():"");//1 标题 queryname
   queryTable=(values[2]!=null?values[2].toString():"");//2 数据表 querytable
   tableRaf=(values[3]!=null?longText(values[3]):"");//3树型数据 tableraf
   tableItem=(values[4]!=null?longText(values[4]):"");//4连接数据 tableitem
   tableNItem=(values[5]!=null?longText(values[5]):"");//5 tablenitem
   tableDate=(values[6]!=null?values[6].toString():"");//6 tabledate
   remark=(values[7]!=null?longText(values[7]):"");//7 备注
 
   // Example: "abc#note text " becomes "note text".
   if(remark.indexOf('#')>=0)remark=remark.substring(remark.indexOf('#')+1);
   remark=remark.trim();

  String tableName[]=Utilities.splitString(queryTable,',');
  String sTableName=" WHERE tblid=0";
  for(int ii=0;ii<tableName.length;ii++){
    if(ii==0) sTableName=" WHERE ";
    else sTableName+=" or ";
    // Each name is quoted into the lookup SQL as it stands.
    int tblid=JDBC.sqlSelectInt("select tblid from tbldef where tblname='"+tableName[ii]+"'");
    sTableName+="tblid = "+tblid;
    bMap.put(new Integer(tblid),tableName[ii]);
  }
    String sqlStr="select tblid,fldid,fldname,flddisplayname,fldtype,fldsize,"+
                "flddecimal,fldflags,flddefault,fldexpl,fldint,fldtext,fldexplref,fldhint "+
				"from flddef "+
				sTableName+ 
				" order by tblid,fldid";
    Object[][] kindName=null;
    kindName = JDBC.sqlSelect3((java.sql.Connection)null,sqlStr);
		// the fld table data======================
    fldlist=new flddata[kindName.length];
    codename=new String[kindName.length];
    displayname=new String[kindName.length];
		for (int ii=0;ii<kindName.length;ii++){
		   fldlist[ii]=new flddata(ii,kindName[ii],bMap);
		   codename[ii]=fldlist[ii].flditem;
		   displayname[ii]=fldlist[ii].flditem;
		   fMap.put(fldlist[ii].fldid,fldlist[ii]);
    }
    return true;
}
	
/**
 * Places comp at cell (x, y) spanning width by height; the passed constraints object is changed in
 * place, so callers set only what differs from the previous placement.
 */
private void add(Component comp,GridBagConstraints cs, int x,int y,int width, int height){
	cs.gridx = x; 			
	cs.gridy = y;
	cs.gridwidth = width; 
	cs.gridheight = height; 
	this.add(comp,cs);
}
/**
 * Replaces every occurrence of s1 with s2 and returns s unchanged when it is null or lacks s1.
 * Example: ("a;b;c", ";", "$") gives "a$b$c". saveData uses it this way to hide ';' inside grid
 * values, since ';' separates packed rows, and loadData reverses it.
 */
public static String replaceString(String s, String s1, String s2){
	String s4 = s;
	if(s4 != null && s4.indexOf(s1) >= 0){
	    StringBuffer stringbuffer = new StringBuffer();
	    int i,j;
	    for(i = 0; i < s4.length(); i = j + s1.length()){
	        j = s4.indexOf(s1, i);
	        if(j < 0){
	            stringbuffer.append(s4.substring(i));
	            break;
	        }
	        stringbuffer.append(s4.substring(i, j));
	        stringbuffer.append(s2);
	    }
	    s4 = stringbuffer.toString();
    	}
    return s4;
 }
	   
	/**
	 * Creates a new string-only TableDataSet, binds it to the grid and configures columns 1 to 3,
	 * so fields needs at least four names. Flag 0 makes a condition grid: data items from
	 * codename, an operator map, and a QueryDlg mode 1 aid inputer on the value column. Any other
	 * flag makes a parameter grid with a data-type map and a QueryDlg mode 2 aid inputer. Returns
	 * the scrolling panel, or null after printing a DataSetException.
	 */
	private ScrollBarPanel creatGrid(GridTable gridtable,TableDataSet tableData,String fields[],
					String titles[],int width[],int OptionsCol[],int flags){
		try {
		   tableData = new TableDataSet();
		   for(int i = 0; i <fields.length; i++)
		        tableData.addColumn(fields[i], Variant.STRING);
		   tableData.open();
		   gridtable.setDataSet(tableData);
		   gridtable.addColumns(fields,titles);
              
		   TableColumn atablecolumn[] = gridtable.getTableColumns();
		   String[] alist={};
		   String[] blist={};
		   if(flags==0){
					 atablecolumn[1].setValueMap(codename,displayname);
					 atablecolumn[1].setOptions(128, true);
					 // Each operator code is stored and its label shown at the same position, so
					 // both arrays must keep the same length and order; "*" is the one operator
					 // for which getRowErrorText does not require a data item.
					 alist=new String[]{"=","like","not like","<","<=",">",">=","<>","between","*"};
					 blist=new String[]{"等于","匹配","不匹配","小于","小于等于","大于","大于等于","不等于","在两者之间","组合"};
					 atablecolumn[3].setOptions(33554432, true);
					 atablecolumn[3].setAidInputer(new QueryDlg(1,gridtable,concsTable));
		   }else{ 
					 // Stored type codes with their shown labels: text, date, number, dictionary.
					 alist=new String[]{"VARCHAR","DATE","NUMERIC","DICT"};
					 blist=new String[]{"文本","日期","数值","字典"};
					 atablecolumn[3].setOptions(33554432, true);
					 atablecolumn[3].setAidInputer(new QueryDlg(2,gridtable,concsTable));
		   }
		   atablecolumn[2].setValueMap(alist,blist);
		   gridtable.setColumnsWidth(width);
		   gridtable.setLeftFixedColumns(2);//前两列锁定
		   gridtable.setColumnsOptions(OptionsCol);
		   gridtable.initial();
		   ScrollBarPanel contactPanel =new ScrollBarPanel(gridtable,3);
		   gridtable.setPreferredSize(new Dimension(280,(flags==0?120:150)));
		   return contactPanel;
    	}catch (DataSetException dataSetException){
		    Message.out.println(dataSetException);}
	    return null;
	}
	
	/**
	 * Positions a column on the record line. A positive width docks the column at x plus the pixel
	 * width of its caption, at least 22 pixels high, and a height above 22 moves it 22 pixels down
	 * with a different caption placement. Example: qid at x 16 with a caption 24 pixels wide docks
	 * at 40. qsum and outs also get fixed value lists. A width of 0 or less sets the column's
	 * width to 0 at (x, y).
	 */
	private static void setColumnXY(RecordTable table,String fld,String title,int x,int y,int width, int height ){
	        Object o=null;
	        FontMetrics fm=table.getFontMetrics(table.getFont());
	        boolean opt=false;
              	if(width>0){		
	    		int wd =fm.stringWidth(title);
			TableColumn atablecolumn = table.getColumn(fld);
			atablecolumn.setDockXY(x+wd , y);
			atablecolumn.captionPosition =2;
			atablecolumn.captionWidth=0;
			atablecolumn.captionGap=10;
			atablecolumn.width =width;
			atablecolumn.height=(height>=22?height:22);
			if(height>22){
			       atablecolumn.setDockXY(x, y+22);
			       atablecolumn.captionPosition =1;
			       atablecolumn.dockBY=10;
			       atablecolumn.dockRX=14;
			       atablecolumn.setOptions(536870912, true);	
			       atablecolumn.dockAlign=48;
			}
		        atablecolumn.setOptions(8192, true);
                        if(fld.equals("qsum")){
                            // These value maps are set on the columns of the table argument.
                            atablecolumn=table.getColumn("qsum");//类型
                            // Stored and shown texts are the same: detail, summary, grouped
                            // summary; other methods compare qsum with these exact strings.
                            String[] alist = {"明细","汇总","分组汇总"};
		            String[] blist = {"明细","汇总","分组汇总"};
		            atablecolumn.setValueMap(alist,blist);
	        	    atablecolumn.setOptions(33554560, true);	
                        }else if(fld.equals("outs")){
                            atablecolumn=table.getColumn("outs");//方式
                            int i1=ErpdataConfig.currentConfig.idSystem;
                            String[] alist;
                            String[] blist;
			    // System ids 1 to 9 get no 编辑 (edit) choice; other ids get all four.
			    if(i1>0&&i1<10){
		             alist = new String[] {"任意","显示","打印"};
		             blist = new String[] {"任意","显示","打印"};
                            }else{
		            alist = new String[] {"任意","显示","打印","编辑"};
		            blist = new String[] {"任意","显示","打印","编辑"};
                            }
                            atablecolumn.setValueMap(alist,blist);
	        	    atablecolumn.setOptions(33554560, true);	
			}
			atablecolumn.background=Color.white; 
			atablecolumn.setOptions(268435456, true);}
                else {
	    		TableColumn atablecolumn = table.getColumn(fld);
			atablecolumn.setDockXY(x, y);
			atablecolumn.captionPosition =0;
		        atablecolumn.width = 0;
                        atablecolumn.setOptions(1, true);	
                        }
    }	

	/**
	 * These three helpers reset one flag on every fldlist entry before the lists are refilled.
	 */
	private void setAllFldcheck(boolean bcheck) {
		for(int ii = 0; ii < fldlist.length; ii++)fldlist[ii].fldcheck = bcheck;}
	
	private void setAllbGroup(boolean bGroup) {
		for(int ii = 0; ii < fldlist.length; ii++)fldlist[ii].bGroup = bGroup;}
	
	private void setAllbOrder(int bOrder) {
		for(int ii = 0; ii < fldlist.length; ii++) fldlist[ii].bUpdown = bOrder;}	

    /** Split the source string into rows and cells; the last cell of a row keeps the rest of the row.
    *@param sourcestr the source string
    *@param units the number of cells per row
    *@param startLing the row separator
    *@param splitstr the cell separator
    */
public static String[][] splitString2(String sourcestr, int units,
				char startLing,char splitstr) {
	   // Example with units 4: "1,a,=,x,y;2,b" gives rows {1, a, =, "x,y"} and {2, b, null, null}.
	   // Short rows leave null cells, empty rows stay all null, and one trailing row separator is
	   // dropped first. Returns null for a null or blank source.
	   String substr="";
		if(sourcestr == null || sourcestr.trim().length() <= 0)
			return null;
		if(sourcestr.charAt(sourcestr.length()-1)==startLing){ //source string
        	    sourcestr=sourcestr.substring(0,sourcestr.length()-1);
      		}
		String [] colunm=Utilities.splitString(sourcestr,startLing);  //line
		String[][] buf=new String[colunm.length][units];
	        for(int ii=0;ii<colunm.length;ii++){
                  if(colunm[ii].length()>0){
			String cel[]=Utilities.splitString(colunm[ii],splitstr);
			for(int i=0;i<cel.length;i++){
                          // Cells before the last are copied directly; from the last cell on, the
                          // rest of the row is rejoined with ',' into the final cell, even when
                          // splitstr is another character.
                          if(i<units-1){buf[ii][i]=cel[i];substr="";}
                          else{
                            substr+=(i!=units-1?",":"")+cel[i];
                            if(i==cel.length-1)buf[ii][units-1]=substr;
                          }
			}
		   }
		}
		return buf;
	}

    /* 增加条目到显示数据栏
    */
	void fldItem_ValueChanged(CheckBoxAndLabel ckbl) {
		// Finds the fldlist entry whose flditem equals the label; the label must match one, since
		// a miss leaves i at fldlist.length. Checking adds a display entry built from that field
		// unless its keyword is already listed; unchecking removes the entry with that keyword.
		int i=0;
        for(  ; i < fldlist.length; i++) {
			if(fldlist[i].flditem.equals(ckbl.getLabel()))break;}
		ckbl.getFldword().setFldcheck(ckbl.IsChecked());
		if(ckbl.IsChecked()) {
			int item =ListDisplayFld.getItemIndex(ckbl.getKeyword());
			if(item < 0) 
			ListDisplayFld.addElement(new CheckBoxAndLabel(true, fldlist[i].flddisplist, fldlist[i].flddisplaylist, fldlist[i].fldid,0,fldlist[i]));
		} else
		  ListDisplayFld.removeElementAt(ListDisplayFld.getItemIndex(ckbl.getKeyword()));
	}
	/**
	 * Does nothing; checking an item in the display list has no effect here.
	 */
	void displayitem_CheckItem(CheckBoxAndLabel ckbl){}
	/*正显示数据项鼠标点击去掉快捷菜单
    */
	void displayitem_mouseClicked(MouseEvent e) {
		popupMenu.setVisible(false);
	}
    
	void displayitem_Check3Item(CheckBoxAndLabel ckbl, MouseEvent evt) {
		// Opens the popup at the click point inside the display list.
		popupMenu.show(ListDisplayFld, evt.getX(), evt.getY());
	}
	void pMenu_actionPerformed(ActionEvent e) {
		// The selected display entry is used only by 属性; 增加 opens the property dialog without it.
		CheckBoxAndLabel ckbl=(CheckBoxAndLabel)ListDisplayFld.getSelectedValue();
		String cmd=e.getActionCommand();
		if( cmd.equals( "增加" ) )append_ListField(ckbl) ;
		else if( cmd.equals( "删除" ) )delelte_ListField() ;
		else if( cmd.equals( "属性" ) ){displayitem_Check2Item(ckbl);} 
		popupMenu.setVisible(false);
        
	}
	void append_ListField(CheckBoxAndLabel ckbl) {
		dofieldPropertyDlg(null,ckbl);
	}
	void delelte_ListField() {
		String fldword;
		// Continues only when the dialog returns 0.
		int ok=Message.showQuestionDialog("信息","是否要删除该显示字段!");
		if(ok!=0)return;
		// The lead entry's text starts with "<id>.", and entries added through 增加 start with "0.",
		// having no counterpart in the available list. Otherwise the text up to the first ',' is
		// the available-list key: "12.amt,金额,宽[10]" gives id "12" and key "12.amt", whose check
		// mark is cleared.
		fldword=this.ListDisplayFld.getItemText(ListDisplayFld.getLeadSelectionIndex());
        String ssfldid=fldword.substring(0,fldword.indexOf('.'));
        if(!ssfldid.equals("0")){
          fldword=fldword.substring(0,fldword.indexOf(','));
          int ss1=ListField.getItemIndex(fldword);
          ListField.setChecked(ss1,false);
          ListField.repaint();
          }
        ListDisplayFld.removeElementAt(ListDisplayFld.getLeadSelectionIndex());
        // Marks the record row changed so the removal is saved.
        fldtable.setDataSetChanged(true);
	}
	/**
	 * Opens the property dialog on the entry's stored full text.
	 */
	void displayitem_Check2Item(CheckBoxAndLabel ckbl){
	 	dofieldPropertyDlg(ckbl.getLabel2(),ckbl);
	}
	
	/**
	 * Opens the field property dialog on vals, or on a default text with id 0 when vals is null,
	 * passing mode 1 when qsum is 分组汇总. When the first result is null nothing changes. Results 0
	 * to 5 replace property parts 0, 3, 1, 4, 5 and 6; part 0 keeps its "<id>." prefix, and part 2
	 * takes result 6 only when the id is 0. The joined text of at most seven parts is stored and
	 * "part0,part1,宽[part3]" is shown. A null vals adds a new display entry; otherwise ckbl is
	 * updated.
	 */
	void dofieldPropertyDlg(String vals,CheckBoxAndLabel ckbl){
	 	try{
	        String val=(vals!=null?vals:"0.,,12,10,0,0,");
	        QueryDlg inputDialog= new QueryDlg();
                int   ss=0;
                if(fldtable.getDataSet().getString("qsum").equals("分组汇总"))ss=1;
      	 	String str[]= inputDialog.dofieldPropertyDlg(val,ss);
	        if(str[0]==null)return;
	        String ssfldprop[]=Utilities.splitString(val,',');
	        // The property text must split into at least 7 parts for the indexes up to 6 below;
	        // with 6 or fewer parts two trailing ',' are added and it is split again.
	        if(ssfldprop.length<=6)ssfldprop=Utilities.splitString(val+",,",',');
		// Example: part "5.old" with result "amt" becomes "5.amt".
		ssfldprop[0]=(ssfldprop[0]).substring(0,ssfldprop[0].indexOf('.')+1)+str[0];
	        ssfldprop[1]=str[2];
	        ssfldprop[3]=str[1];
	        ssfldprop[4]=str[3];
	        ssfldprop[5]=str[4];
	        ssfldprop[6]=str[5];
	        if(ssfldprop[0].substring(0,ssfldprop[0].indexOf('.')).equals("0"))ssfldprop[2]=str[6];
			String strdisp="";
			String strdisp2="";
            // Parts past the seventh are left out of the stored text.
            int ll=ssfldprop.length;
            if(ll>7)ll=7;
            for(int ii=0;ii<ll;ii++)strdisp+=(ii!=0?",":"")+ssfldprop[ii];
				
			strdisp2 = ssfldprop[0]+","+ssfldprop[1]+",宽["+ssfldprop[3]+"]";
	       if(vals==null) ListDisplayFld.addElement(new CheckBoxAndLabel(true,strdisp2,strdisp,ssfldprop[0],0,null));
			 else {
				 	ckbl.setText(strdisp2); 
					ckbl.setLabel2(strdisp);	}
         		// Marks the record row changed so the new text is saved.
         		fldtable.setDataSetChanged(true);
		 }catch(DataSetException datasetexception){
			datasetexception.printStackTrace(Message.out);
			}
    }	
    
	/**
	 * Toggles bGroup on every field whose flditem equals the label and removes that keyword from
	 * the display list. It then clears the field's check in the available list, rebuilds that list
	 * in grouped mode (third argument 1) and reloads the order list, printing any exception.
	 */
	void groupitem_ValueChanged(CheckBoxAndLabel ckbl){
		fldtable.setDataSetChanged(true);
		int item =ListDisplayFld.getItemIndex(ckbl.getKeyword());	
		if(item >= 0)
			ListDisplayFld.removeElementAt(item);
		for(int ii = 0; ii < fldlist.length; ii++) {
			if(fldlist[ii].flditem.equals(ckbl.getLabel())){
			  fldlist[ii].bGroup =!(fldlist[ii].bGroup);//全部变化
			}
		}
        try{
	     	int  i1 =ListField.getItemIndex(ckbl.getKeyword());//查询字段中变灰
            if(i1 >= 0) {
		    	ListField.getCheckBoxAndLabel(i1).getFldword().setFldcheck(false);}
		    ListField.removeAllItem();	
		    ListField.addElement(fldlist,0,1, 0);//原汇总字段全部变灰
            loadOrderdata();
	   	}catch(Exception ec){ Message.out.println(ec);}
		}
	/**
	 * Each click cycles the matching field's order state 0, 1, 2, back to 0; the checkbox is
	 * selected for 1 and 2 and the order icon shows the state. Example: a field at 2 goes to 0 and
	 * is unchecked.
	 */
	void orderitem_ValueChanged(CheckBoxAndLabel ckbl){
			fldtable.setDataSetChanged(true);
			for (int i = 0; i < fldlist.length; i++) {
				if(fldlist[i].flditem.equals(ckbl.getLabel())) {
					if(fldlist[i].bUpdown==0){
						fldlist[i].bUpdown=1;
					}
					else if(fldlist[i].bUpdown==1) {
						fldlist[i].bUpdown=2;
					}
					else if(fldlist[i].bUpdown==2) {
						fldlist[i].bUpdown=0;
					}
					ckbl.setSelected(fldlist[i].bUpdown==0? false:true);
		          ckbl.setUseUpdown(fldlist[i].bUpdown);
				}
			}
	}
	/**
	 * Clears every order state, then refills the order list from the cfld column.
	 */
	final void loadOrderdata()throws  DataSetException {
			//排序
		    setAllbOrder(0);
	        addListdata("cfld",ListOrderFld,2);
	}
	/**
	 * Both branches clear the group list and flags, and summary 1 also drops all display choices
	 * and blanks the cfld, gfld and qfld columns of the current row. The single branch restores
	 * the available list in normal mode; the other reloads the group list from gfld and shows the
	 * available list in grouped mode. Both end by reloading the order list. loadData passes
	 * summary 0, which keeps the stored columns, and single true when qsum is not 汇总.
	 */
	final void loadQsumdata(boolean single, int summary)throws  DataSetException {
      if(single){
        ListGroupFld.removeAllItem();	
	    setAllbGroup(false);	
        if(summary==1){
	        setAllFldcheck(false);
            ListDisplayFld.removeAllItem();
		    setText(fldtable.getDataSet(),"cfld","");
		    setText(fldtable.getDataSet(),"gfld","");
		    setText(fldtable.getDataSet(),"qfld","");
        }    
	    ListField.removeAllItem();	
	    ListField.addElement(fldlist,0,0, 0);//原字段全部恢复
        loadOrderdata();
       }else{
        ListGroupFld.removeAllItem();	
	    setAllbGroup(false);	
        if(summary==1){
	        setAllFldcheck(false);
            ListDisplayFld.removeAllItem();
		    setText(fldtable.getDataSet(),"cfld","");
		    setText(fldtable.getDataSet(),"gfld","");
		    setText(fldtable.getDataSet(),"qfld","");
        }    
            addListdata("gfld",ListGroupFld,1);
	        ListField.removeAllItem();	
		    ListField.addElement(fldlist,0,1, 0);//原汇总字段全部变灰
            loadOrderdata();
	 	 }
     }
	/**
	 * Rebuilds ListFld from column fldname, stored as "id:value;id:value". For flags 2 each value
	 * is "text,state" and the item shows "id:text" with the state after the comma, e.g. "7:amt,2"
	 * shows "7:amt" with state 2. Group items (flags 1) are added only when qsum is 汇总, and flags
	 * 0 adds none here. Fields whose id is a key then get fldcheck (0), bGroup (1) or the parsed
	 * order state (2), and all fields are appended to the list.
	 */
	private void addListdata(String fldname,QueryDragList ListFld,int flags)throws  DataSetException {
		ListFld.removeAllItem();	
	    Hashtable ht =new Hashtable();
	    cfld=getText( fldtable.getDataSet(),fldname);
	    String hz[][]=splitString2(cfld,2,';',':');
	    String hdname;
	    String hzz;
	    boolean flg= ("汇总".equals(fldtable.getDataSet().getString("qsum"))?true:false);
	    if(hz!=null)
	    for(int ii=0;ii<hz.length;ii++){
	        ht.put(hz[ii][0],hz[ii][1]);
	        hzz=hz[ii][1];
	        hdname=(flags!=2?hz[ii][0]+":"+hzz:hz[ii][0]+":"+hzz.substring(0,hzz.indexOf(',')));
	        if(flags==2||(flags==1&&flg))
		     ListFld.addElement(new CheckBoxAndLabel(true,hdname,hz[ii][0],(flags!=2?0:Integer.parseInt(hzz.substring(hzz.indexOf(',')+1))),null));
        }
        boolean flag=true;
        for(int ii = 0; ii < fldlist.length; ii++) {
            flag=(ht.get(fldlist[ii].fldid)!=null);
	        if(flag){
               if(flags==0 )
				   fldlist[ii].setFldcheck(true);
               else if(flags==1)
                   fldlist[ii].setbGroup(true);
               else if(flags==2){
	               String ss=ht.get(fldlist[ii].fldid).toString();
                   fldlist[ii].setbUpdown(Integer.parseInt(ss.substring(ss.indexOf(',')+1)));
               }
            }
	    }
        ListFld.addElement(fldlist,flags,("汇总".equals(fldtable.getDataSet().getString("qsum"))?1:0), 1,false);//原字段
    }

    /**
     * Reads res/Readme.txt next to the class quararo.MainApp, which is loaded once and cached in
     * mainAppClass; a missing class raises NoClassDefFoundError. Lines are appended with '\n'
     * until the end or a line starting with '#'. If the resource is missing, the reader
     * constructor throws on the null stream, the exception is printed and the empty text is
     * returned.
     */
    private String loadReadme(){
	    String  msg = "";
	    String  wwaver = "res/Readme.txt";
		String  line;
		Class cls=mainAppClass;
		if(cls== null){
			try{
				cls=Class.forName("quararo.MainApp");
			}catch (ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());}
			mainAppClass=cls;}
		try{
			InputStreamReader isr = new InputStreamReader(cls.getResourceAsStream(wwaver));
			PreprocessedTextReader cr = new PreprocessedTextReader(isr);
		    // Read each line; a line starting with '#' ends the text
				do{
	 				line = cr.readLine();
					if(line == null || line.length() > 0 && line.charAt(0) == '#')break;
					msg += line + '\n';
		        }while(line != null);
		}catch(Exception e){
			Message.out.println(e);
			}
	  return msg;
	}
	//读取已存在的设置并显示

    final boolean loadData(){
	    // Fills the widgets from the current record row in a fixed order: formulas, display list,
	    // field flags and lists, then the condition and parameter grids. Returns false after
	    // printing any exception, which can leave the widgets partly filled.
	    try{
		  //公式
		  String tmps =getText(fldtable.getDataSet(),"gs");
		  // Splits on the full-width '｜' that saveData puts between the two formulas.
		  String tmpsa[]=Utilities.splitString(tmps,'｜');
		  gsTextArea1.setText(tmpsa.length>0?tmpsa[0]:"");
		  if(tmpsa.length>1&& tmpsa[1]!=null)gs2TextArea1.setText(tmpsa[1]);
          //显示字段
          ListDisplayFld.removeAllItem();
          qfld=getText(fldtable.getDataSet(),"qfld");
    	  // "ALL" is what saveData stores when no display field is chosen, so it adds no entries.
    	  if(!qfld.equals("ALL")) {
		      String sfld[]=Utilities.splitString(qfld,';');
      		  for(int i=0;i<sfld.length;i++){
			     String strdisp="";
			     String sss[]=Utilities.splitString(sfld[i],',');
                 // Each entry needs at least four ',' parts: "12.amt,金额,x,10" shows
                 // "12.amt,金额,宽[10]" and keeps the whole entry as its stored text.
                 if(sfld[i].length()>0){
          		     strdisp = sss[0]+","+sss[1]+",宽["+sss[3]+"]";
          			 ListDisplayFld.addElement(new CheckBoxAndLabel(true,strdisp,sfld[i].trim(),sss[0],0,null));
         		  }
	          }
          }	
        //分组汇总排序
        setAllFldcheck(false);
        // Field checks are cleared and then set from qfld before the lists are rebuilt, so the
        // rebuilt available list reflects the stored selection.
        ListField.setChecked(qfld,fldlist);//查询字段
        loadQsumdata(!"汇总".equals(fldtable.getDataSet().getString("qsum")),0);
        loadOrderdata();
		ListField.removeAllItem();	
        ListField.addElement(fldlist,0,("汇总".equals(fldtable.getDataSet().getString("qsum"))?1:0), 0);//显示原所有字段
          //条件
        contjTable.getDataSet().deleteAllRows();
	    qcdt=getText(fldtable.getDataSet(),"qcdt");
        if(qcdt.trim().length()>0){
           // Rows are "seq,item,operator,value;" with ';' inside values stored as '$', and the
           // "AndOr" row selects a radio button instead. Example: "1,12.amt,>,100;AndOr,或者" gives
           // one condition row and selects 或者.
           String gsbdss[][]=splitString2(qcdt,4,';',',');
           for(int ii=0;ii<gsbdss.length;ii++){ 
            if(gsbdss[ii][0].toString().equals("AndOr")){
	            if(gsbdss[ii][1].toString().equals("并且")){
	    	       cb1.setSelected(true);cb2.setSelected(false);
	            }else{
	    		   cb2.setSelected(true);cb1.setSelected(false);
	        	}
	        }else{
	        	contjTable.getDataSet().insertRow(false);
	        	contjTable.getDataSet().setString("col0", gsbdss[ii][0].toString());
	        	contjTable.getDataSet().setString("col1", gsbdss[ii][1].toString());
	        	contjTable.getDataSet().setString("col2", gsbdss[ii][2].toString());
	        	contjTable.getDataSet().setString("col3", replaceString(gsbdss[ii][3].toString(),"$",";"));
	        	contjTable.getDataSet().post(); 
	        }
	       }
       }
       //参数
       concsTable.getDataSet().deleteAllRows();
       // Parameter rows use the same four-part layout with '$' restored to ';', and have no AndOr
       // entry.
       parm=getText(fldtable.getDataSet(),"parm");
       if(parm.trim().length()>0){
           String parms[][]=splitString2(parm,4,';',',');
           for(int ii=0;ii<parms.length;ii++){ 
        	concsTable.getDataSet().insertRow(false);
        	concsTable.getDataSet().setString("col0", parms[ii][0].toString());
        	concsTable.getDataSet().setString("col1", parms[ii][1].toString());
        	concsTable.getDataSet().setString("col2", parms[ii][2].toString());
        	concsTable.getDataSet().setString("col3", replaceString(parms[ii][3].toString(),"$",";"));
        	concsTable.getDataSet().post();
       	   }
       }
	   return true;
	    }catch(Exception e){
		   Message.out.println(e);
        }
	    return false;
     } 

   /**
    * Packs the widgets into the current record row and returns true, or false on a validation
    * error or exception; a row with empty qsum is left untouched and counts as success. qfld joins
    * each display entry's full text with ';', or is "ALL" when there is none; gfld and cfld join
    * the checked group and order item texts. These three columns are written before the grids are
    * checked, so they stay set when a check fails.
    */
   final boolean saveData()
    {
    try{
      DataSet ds=fldtable.getDataSet();   
      if(ds.getString("qsum").equals(""))return true;
	  qfld=gfld=cfld=qcdt=parm=gs=gs2="";
	  for(int i = 0; i < ListDisplayFld.getItemCount(); i++){
		  qfld += (qfld.equals("") ? "" : ";") + ListDisplayFld.getItemText2(i);
	  }
      if(qfld.length()<=0)qfld="ALL";
	  for(int i=0;i<ListGroupFld.getItemCount();i++){ //分组
		  if(ListGroupFld.isItemChecked(i))
		    gfld+=(gfld.equals("")?"":";")+ListGroupFld.getItemText(i);
	  }
	  for(int i=0;i<ListOrderFld.getItemCount();i++){ //排序
         if(ListOrderFld.isItemChecked(i))
			 cfld+=(cfld.equals("")? "" :";")+ListOrderFld.getItemText(i);

	   }
	   setText(fldtable.getDataSet(),"qfld",qfld); //查询字段
	   setText(fldtable.getDataSet(),"gfld",gfld); //分组字段
	   setText(fldtable.getDataSet(),"cfld",cfld); //汇总字段	

	   //条件
	   DataSet dd = contjTable.getDataSet();
       contjTable.postPendingValue();
       // Only the grid's current row is checked; a true result aborts the save.
       if(getRowErrorText(contjTable,0))return false;
       
       contjTable.setDataSetChanged(false);
       // Rows lacking a sequence or operator are skipped; kept rows become
       // "seq,item,operator,value;" with ';' in the value stored as '$', matching what loadData
       // parses.
       for (int ii=0; ii<dd.getRowCount(); ii++) {
            DataRow rr = new DataRow(dd);
            dd.getDataRow(ii,rr);
            if ((rr.getString("col0").length()>0)
                &&(rr.getString("col2").length()>0)) {
            	qcdt=qcdt+rr.getString("col0")+",";
            	qcdt=qcdt+rr.getString("col1")+",";
            	qcdt=qcdt+rr.getString("col2")+",";
            	qcdt=qcdt+replaceString(rr.getString("col3"),";","$")+";";
            }
       }
       // njg counts buttons before the selected one in the group's order; cb1 was added first, so
       // 0 means 并且 and any other count, including none selected, gives 或者.
       int njg=0;
       Enumeration em=cbg.getElements();
       while(em.hasMoreElements()) {
           JRadioButton bb=(JRadioButton)(em.nextElement());
           if(bb.isSelected())break;
           njg++;
       }
       String zhk=(njg==0?"并且":"或者");
	   // The and/or choice is always the last qcdt entry, e.g. "1,12.amt,>,100;AndOr,并且".
	   setText(fldtable.getDataSet(),"qcdt",qcdt+"AndOr"+","+zhk); //条件
	   
       //参数
       dd = concsTable.getDataSet();
       concsTable.postPendingValue();
       if(getRowErrorText(concsTable,1))return false;
       
       concsTable.setDataSetChanged(false);
       // Parameter rows need a sequence and a prompt to be kept.
       for(int ii=0; ii<dd.getRowCount(); ii++) {
            DataRow rr = new DataRow(dd);
            dd.getDataRow(ii,rr);
            if ((rr.getString("col0").length()>0)
                &&(rr.getString("col1").length()>0)) {
            	parm=parm+rr.getString("col0")+",";
            	parm=parm+rr.getString("col1")+",";
            	parm=parm+rr.getString("col2")+",";
            	parm=parm+replaceString(rr.getString("col3"),";","$")+";";
            }
       }
	   setText(fldtable.getDataSet(),"parm",parm);//参数
	   gs=gsTextArea1.getText();
	   gs2=gs2TextArea1.getText();
	   // Formula 1 and formula 2 are stored together, separated by '｜'.
	   setText(fldtable.getDataSet(),"gs",gs+'｜'+gs2);// 公式
	   return true;
    	}
	   catch(Exception e){
	   Message.out.println(e);
	   return false;} 
	}

	/**
	 * Checks the current row of the grid's dataset by column position and shows one dialog listing
	 * every missing cell, returning true when something is missing. flag 0 checks condition
	 * columns 0 to 3, allowing an empty data item when the operator is "*"; any other flag checks
	 * parameter columns 0 to 2. An empty dataset or an exception gives false, so the save goes on.
	 */
	protected boolean getRowErrorText(GridTable grid,int flag) {
		String rowErrorText="";
		String rowWarningText="";
		DataSet dd=grid.getDataSet();
		try{
			if(dd.getRowCount()<=0||dd.isEmpty())return false;
			String ss;
			if(flag==0){
			   ss="条件";
		   	   if(dd.isAssignedNull(0)||dd.isNull(0))rowErrorText+="请输入序号！\n";
		   	   if((dd.isAssignedNull(1)||dd.isNull(1))&&!(dd.getString(2).equals("*")))rowErrorText+="请输入数据项目！\n";
		   	   if(dd.isAssignedNull(2)||dd.isNull(2))rowErrorText+="请输入运算符！\n";
		   	   if(dd.isAssignedNull(3)||dd.isNull(3))rowErrorText+="请输入运算值！\n";
			}else{
			   ss="参数";
		   	   if(dd.isAssignedNull(0)||dd.isNull(0))rowErrorText+="请输入序号！\n";
		   	   if(dd.isAssignedNull(1)||dd.isNull(1))rowErrorText+="请输入输入提示！\n";
		   	   if(dd.isAssignedNull(2)||dd.isNull(2))rowErrorText+="请输入数据类型！\n";
			}
			if(rowErrorText.equals(""))return false;
			else{
		   	   Message.showErrorDialog(ss+"错误",rowErrorText);
		   	return true;
			}
		}catch(Exception e){
		    e.printStackTrace(Message.out);
			return false;
		}
	}

  	/**
  	 * Converts a byte array with the platform default charset; any other value is cast to String,
  	 * so other types throw ClassCastException.
  	 */
  	public static final String longText(Object text){
	    	if(text instanceof byte[]) 
		    	 return new String((byte[]) text);
		return (String)text;
    }
    /**
     * Returns null for a null dataset. A string column gives its value, or "" when null; any other
     * column type is read as a stream, which must be a ByteArrayInputStream, and turned into text.
     * Errors show a dialog and leave "" as the result.
     */
    public static final String getText(DataSet ds, String fldname){
    	if(ds == null)return null;
        String str ="";
        try {
        	Column column =ds.getColumn(fldname);
            int type = column.getDataType();
            if(type == Variant.STRING)
            	str = ds.isNull(fldname) ? "" : ds.getString(fldname);
            else if(type != Variant.STRING) {
                ByteArrayInputStream bais =(ByteArrayInputStream)ds.getInputStream(fldname);
                if(bais != null) {
                	str = Utilities.getTextFromInputStream(bais);
                	bais.close();
                }
            }
        }
        catch (DataSetException e) {
            Message.showErrorDialog("提示", "有错误发生!");
        }catch (IOException e) {
            Message.showErrorDialog("提示", "有错误发生!");
        }
        return str;
    }

    /**
     * Does nothing when text or ds is null. String columns receive the trimmed text; any other
     * type receives the text's bytes in the platform default charset as a binary stream. Errors
     * show a dialog.
     */
    public static final void setText(DataSet ds, String fldname, Object text){
        if(text == null || ds == null) return ;

        try{
          Column column = ds.getColumn(fldname);
          int i = column.getDataType();

          ByteArrayInputStream bais = null;
          if(i == Variant.STRING){
            String emm=text.toString().trim();
            ds.setString(fldname,emm);
          }

          else if(i != Variant.STRING){
        	String emm=longText(text);
            byte[] bytes=emm.getBytes();
            if(bytes!=null) { 
                bais=new ByteArrayInputStream(bytes);
                ds.setBinaryStream(fldname,bais);}
            if(bais != null)bais.close() ;}
        } catch(DataSetException dataSetException){
            Message.showErrorDialog("提示", "有错误发生!");
        }
          catch(IOException ioException){
            Message.showErrorDialog("提示", "有错误发生!");
        }
      }
/** Set the default value of a column. It is increased automatically.
*@param table the data table
*@param fldname the field name of the integer field
*/
public static void setColumnMax(Table table,String fldname) {
	try {
		// Scans every row's value as a short, starting from 0, and sets the maximum plus one as
		// the column's default value. Example: values 1, 3, 2 give 4; an empty dataset gives 1.
		DataSet ds =table.getDataSet();
		if(ds == null)return ;
		Column column =ds.getColumn(fldname);
		int i = column.getDataType();
		int j = ds.getRowCount();
		int k = 0;
		Variant variant = new Variant();
		for(int l = 0; l < j; l++) {
			ds.getVariant(fldname,l,variant);
			short word0 = variant.getAsShort();
			if(word0 > k)k = word0;
		}
		k++;
		Utilities.setIntToVariant(k,variant,i);
		Table.setDataSetDefaultValues(ds,new String[] { fldname },variant);
	}catch (DataSetException dataSetException) {
		dataSetException.printStackTrace(Message.out);
	}
}
/** Get the maximum value of an integer column plus one.
*@param table the data table
*@param fldname the field name of the integer field
*/
public static int getColumnMax(Table table,String fldname) {
	// Returns 1 when the table has no dataset; otherwise the same scan gives the maximum plus one,
	// e.g. 1, 3, 2 give 4. On a DataSetException during the scan the running maximum, without the
	// increment, is returned.
	short k = 1;
		try {
			DataSet ds = table.getDataSet();
			if(ds == null)return k;
			int j = ds.getRowCount();
			k = 0;
			Variant variant = new Variant();
			for(int l = 0; l < j; l++) {
				ds.getVariant(fldname,l,variant);
				short word0 = variant.getAsShort();
				if(word0 > k)k = word0;
			}
			k++;
			return k;
		}catch (DataSetException dataSetException) {
			dataSetException.printStackTrace(Message.out);
		}
	return k;
}

	/**
	 * A return code of 0 defers to onOkExit; any other code returns true.
	 */
	protected boolean onExit(int retCode) {
		if(retCode == 0) {
			return onOkExit();
        	}
		return true;
	}
    static Class mainAppClass;	
	class saListen  implements ActionListener{
		public void actionPerformed(ActionEvent e) {
		try{
			// Pending edits are posted before saving so values still in an editor reach the
			// dataset.
			fldtable.postPending(true);
			fldtable.saveChanges();
	  	}catch(Exception ec){
	        	ec.printStackTrace(Message.out);
	 	}
		}
	 }
	/**
	 * Saves like the save button, then runs the current row's query by its qid with display mode
	 * 0; the print listener below passes 1.
	 */
	class zxListen  implements ActionListener{
		public void actionPerformed(ActionEvent e) {
		try{
			fldtable.postPending(true);
			fldtable.saveChanges();
			if(!saveflags)return;
			Variant v =new    Variant();
			DataSet ds =fldtable.getDataSet();
			ds.getVariant("qid",v);
			int qid =v.getAsInt();
      new QueryDialogPanel();
      QueryDialogPanel.doQuery( queryid, qid, 0,true,dateValue);
		}catch(Exception ec){
        	ec.printStackTrace(Message.out);
 		}
	    }
	 }	
	class dyListen  implements ActionListener{
		public void actionPerformed(ActionEvent e) {
		try{
			fldtable.postPending(true);
			fldtable.saveChanges();
			if(!saveflags)return;
			Variant v =new    Variant();
			DataSet ds =fldtable.getDataSet();
			ds.getVariant("qid",v);
			int qid =v.getAsInt();
      new QueryDialogPanel();
      QueryDialogPanel.doQuery( queryid, qid, 1,true,dateValue);
		}catch(Exception ec){
        	ec.printStackTrace(Message.out);
 		}
	    }
	 }	
	/**
	 * Saves, then opens the print format stored under the query title, the qsum text and the row
	 * title, e.g. "销售", "汇总" and "月报" give "销售汇总:月报".
	 */
	class gsListen  implements ActionListener{
		public void actionPerformed(ActionEvent e) {
		try{
			fldtable.postPending(true);
			fldtable.saveChanges();
			String key = queryName+fldtable.getDataSet().getString("qsum")+":"
			     +fldtable.getDataSet().getString("queryname");
      PrintFormatFrame.openFormat(sysid,key);
		}catch(Exception ec){
        	ec.printStackTrace(Message.out);
 		}
	    }
	 }

    /**统计查询定义模块主入口
     */
	public final static void execQueryManager(){
		execQueryManager(-1,-1);
	}

	/**
	 * Shows the selection dialog in mode 0 and continues only when it returns 0 and a selection
	 * exists. The selection text begins with the query id before ':', e.g. "15:销售" gives 15. When
	 * initManagerPanel succeeds the panel goes into a non-resizable internal frame that registers
	 * the record table and both grids.
	 */
	public final static void execQueryManager(int mid,int qid){
		try{
			QueryDlg inputDialog=new QueryDlg();
			String keyname="选择定义查询:";
			inputDialog.selectQueryDlg(0,mid,qid);  //定义时
			int results= inputDialog.showDialog(keyname);
			if(results!=0)return;
			String qq=inputDialog.getSelectBoxString();
			if(qq==null||qq.equals(""))return;
            int queryid=Integer.parseInt(qq.substring(0,qq.indexOf(':')));
			// datawin is static, so opening a new definition window replaces the one used
			// before.
			datawin =new  DataWindow();
			QueryManager qm=new QueryManager();
			if( qm.initManagerPanel(queryid,DialogPanel.dateValue)){
		        JInternalFrame iframe=datawin.createSqlInternalFrame(qm.queryName+"定义",qm,
					new Table[] { qm.fldtable,qm.contjTable,qm.concsTable});
            	        iframe.setResizable(false);}
		}catch(Exception ec){
        	ec.printStackTrace(Message.out);
 		}
	}
	public final static void execQueryManager2(){
		execQueryManager2(-1,-1);
	}

	/**
	 * Uses QueryDlg2 in mode 1; the list selection holds "queryId:listId", e.g. "15:2" runs list 2
	 * of query 15 in display mode 0 with merge true.
	 */
	public final static void execQueryManager2(int mid,int qid){
		try{
			QueryDlg2 inputDialog=new QueryDlg2();
			inputDialog.selectQueryDlg(1,mid,qid);
			String keyname="选择执行查询:";
			int results= inputDialog.showDialog(keyname);
			if(results!=0)return;
			String qq=inputDialog.getSelectListString();
            String tmp[]=Utilities.splitString(qq,':');
            int queryId=Integer.parseInt(tmp[0]);
			if(qq==null||qq.equals(""))return;
          int listId=Integer.parseInt(tmp[1]);
          execQuery(queryId,listId,0,true,DialogPanel.dateValue);
		}catch(Exception ec){
        	ec.printStackTrace(Message.out);
 		}
	}
public final static void execQueryManager21(){
		execQueryManager21(-1,-1);
	}

	/**
	 * Both ids come from the text before ':' in the box and list selections; the query runs with
	 * merge false.
	 */
	public final static void execQueryManager21(int mid,int qid){
		try{
			QueryDlg inputDialog=new QueryDlg();
			inputDialog.selectQueryDlg(1,mid,qid);
			String keyname="选择执行查询:";
			int results= inputDialog.showDialog(keyname);
			if(results!=0)return;
			String qq=inputDialog.getSelectBoxString();
			if(qq==null||qq.equals(""))return;
            int queryId=Integer.parseInt(qq.substring(0,qq.indexOf(':')));
			qq=inputDialog.getSelectListString();
			if(qq==null||qq.equals(""))return;
            int listId=Integer.parseInt(qq.substring(0,qq.indexOf(':')));
            execQuery(queryId,listId,0,false,DialogPanel.dateValue);
		}catch(Exception ec){
        	ec.printStackTrace(Message.out);
 		}
	}
	
    
        public final static void execQueryManager2Ex(){
            execQueryManager2(-1);
        }
        
	/**
	 * Mode 3 selection; on success a QueryExecManager is built in a new shared DataWindow and runs
	 * its query at once when it initialises. Any exception is dropped without output.
	 */
	public final static void execQueryManager2(int mid){
            try{
		QueryDlg inputDialog=new QueryDlg();
		inputDialog.selectQueryDlg(3,mid,0);
		String keyname="选择执行明细查询:";
		int results= inputDialog.showDialog(keyname);
		if(results!=0)return;
		String ss=inputDialog.getSelectBoxString();
		if(ss==null||ss.equals(""))return;
                int queryId=Integer.parseInt(ss.substring(0,ss.indexOf(':')));
                ss=inputDialog.getSelectListString();
		if(ss==null||ss.equals(""))return;
                int listId=Integer.parseInt(ss.substring(0,ss.indexOf(':')));
		datawin =new  DataWindow();
		QueryExecManager exeqm=new QueryExecManager();
                if(exeqm.initManagerPanel(datawin,queryId,listId,DialogPanel.dateValue,0))exeqm.zxquery();
		}catch(Exception ec){
		 }
	}
     
	public final static void execQueryManager3(){
		execQueryManager3(-1,-1);
	}

	/**
	 * Shows the expression builder with a fixed token list and, when confirmed, prints the text of
	 * QueryDlg.jtextA2.
	 */
	public final static void execQueryTestDlg(){
    	QueryDlg dlg=new QueryDlg();
		String vm[]={"and","or","(",")","+","-","*","/"};
		dlg.selectQueryMap(0,"",vm);
		if(dlg.showDialog("生成器")==0){Message.out.println("R:"+QueryDlg.jtextA2.getText());}
	}

	/**
	 * Mode 2 selection of a print query; ids are parsed as above and the query runs with display
	 * mode 1.
	 */
	public final static void execQueryManager3(int mid,int qid){
		try{
			QueryDlg inputDialog=new QueryDlg();
			inputDialog.selectQueryDlg(2,mid,qid);
			String keyname="选择打印查询:";
			int results= inputDialog.showDialog(keyname);
			if(results!=0)return;
			String qq=inputDialog.getSelectBoxString();
			if(qq==null||qq.equals(""))return;
            int queryId=Integer.parseInt(qq.substring(0,qq.indexOf(':')));
			qq=inputDialog.getSelectListString();
			if(qq==null||qq.equals(""))return;
            int listId=Integer.parseInt(qq.substring(0,qq.indexOf(':')));
            execQuery(queryId,listId,1,true,DialogPanel.dateValue);
   		}catch(Exception ec){
        	ec.printStackTrace(Message.out);
 		}
	}
	/**
	 * Runs a query through QueryDialogPanel.doQuery and prints any exception.
	 */
	public static void execQuery(int queryid1,int qid1,int disp,boolean merge,int[] dateValue){
        try{
			new QueryDialogPanel();
            QueryDialogPanel.doQuery(queryid1,qid1,disp,merge,dateValue);
   		}catch(Exception ec){
        	ec.printStackTrace(Message.out);
 		}
	}

	/**
	 * Each of these three opens a new DataWindow holding a grid from QueryManagerEx: this one uses
	 * the constructor argument false, the stock form the no-argument constructor, and the map form
	 * creatQueryMapManager.
	 */
	public static final void doQueryManager() throws SQLException,DataSetException{
	    QueryManagerEx qm2=new QueryManagerEx(false);
       	DataWindow  datawindow=new DataWindow();
       	GridTable gridtable=qm2.creatQueryManager(datawindow); 
        JInternalFrame jinternalframe = datawindow.createSqlInternalFrame("查询内容定义",new ScrollBarPanel(gridtable,3),new Table[]{gridtable});
    }
	public static final void doQueryManagerStock() throws SQLException,DataSetException{
	    QueryManagerEx qm2=new QueryManagerEx();
       	DataWindow  datawindow=new DataWindow();
       	GridTable gridtable=qm2.creatQueryManager(datawindow); 
        JInternalFrame jinternalframe = datawindow.createSqlInternalFrame("查询内容定义",new ScrollBarPanel(gridtable,3),new Table[]{gridtable});
    }
	public static final void doQueryManagerMap() throws SQLException,DataSetException{
	    QueryManagerEx qm2=new QueryManagerEx();
       	DataWindow  datawindow=new DataWindow();
       	GridTable gridtable=qm2.creatQueryMapManager(datawindow); 
        JInternalFrame jinternalframe = datawindow.createSqlInternalFrame("查询映射表",new ScrollBarPanel(gridtable,3),new Table[]{gridtable});
    }

}
