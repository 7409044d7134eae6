/*
 * Builds an age analysis of balances, grouped by a chosen set of code columns, and shows it as a
 * grid that can also be printed or charted. initBlcDataSet first sums voucher rows into
 * blcDataSet, one signed balance per code combination, in a debit pass and then a credit pass.
 * initAgeDataSet then places each balance in an age bracket from the carange table and totals it
 * per (possibly truncated) code key in ageDataSet, while tRmbBlc and tOtherBlc collect the column
 * totals. initTable runs both steps in that order and builds the grid columns. The static entry
 * points either open this grid in a window or hand the bracketed data set to a voucher script run
 * through Tac.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import melrarix.awt.GraphData;
import melrarix.awt.ScrollBarPanel;
import melrarix.print.Print;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;
import melrarix.yacc.Yacc;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * The grid shows one row per code key from ageDataSet, with a bottom fixed row carrying the totals
 * held in tRmbBlc and tOtherBlc.
 */
public class ErpAccountAgeAnalyseTable extends GridTable
{
	/**
	 * property is a bit mask: with bit 8 set the analysis uses foreign-currency (fcy) amounts,
	 * otherwise quantities; year and month bound the voucher query to that year and the months up
	 * to month.
	 */
	int    	year, month,property;
	/**
	 * endDate is the date ages are measured against; theDate is a reused Calendar that getIndex
	 * fills from each row's odate.
	 */
	Calendar endDate,theDate;
	/**
	 * One character per code column to fetch: a lowercase letter maps to column "<letter>code",
	 * any other character to "gattr<char>".
	 */
	String  codeHeads;

	/**
	 * codeItem[k] is the column name for the k-th character of codeSort; ageDataSet is keyed and
	 * sorted by these columns, filled by initBlcDataSet.
	 */
	String[] codeItem;
	/**
	 * One caption per bracket, then "其它" and "合计"; only the no-argument initAgeDataSet sets it, so
	 * after initAgeDataSet(ages) it stays null.
	 */
	public  String[] ageCaption;
	/**
	 * codeItemLen[k] is the number of leading characters of codeItem[k] kept in the key: 50 for an
	 * empty or %-ending filter, else the filter length, so filter "1001" groups codes "100101" and
	 * "100102" under "1001".
	 */
	int[]	codeItemLen;
	/**
	 * Bits choosing which balances are kept: 1 positive, 2 negative, 4 zero.
	 */
	int 	blcCon;
	/**
	 * Set when codeSort includes 'g' without bit 8 or 'f' with it; each bracket then gets a second
	 * "1" column for the quantity or foreign amount.
	 */
	boolean bDoubleCol=false;
	/**
	 * When false no progress bar is created, as getAccountAge does for non-interactive use.
	 */
	boolean bPrompt = true;
	/**
	 * One row per code key: the codeItem columns, then a<i>0 (and a<i>1) for each bracket slot.
	 */
	TableDataSet ageDataSet;
	/**
	 * One row per code combination from the voucher query, with property, signed rmbbalance,
	 * signed qty/fcy balance and odate.
	 */
	TableDataSet blcDataSet;
	/**
	 * fldname is "fcy" or "qty" by property bit 8 and names both the summed voucher column and the
	 * balance column "<fldname>balance".
	 */
	String fldname, codeSort;
	Statement stmt;

	/**
	 * Column totals indexed like ageCaption; an entry stays null until doTotal first adds to it.
	 */
	BigDecimal[] tRmbBlc,tOtherBlc;

	ProgressBar bar;
	/**
	 * Maps a bfield fieldname to its row {fieldname, dispname, flags, codelen}, which initTable
	 * reads for captions and formats.
	 */
	Hashtable codeHash;
	/**
	 * Indexed 0..25 for 'a'..'z' and from 26 for '1' upward, as initBlcDataSet and getAccountAge
	 * compute it.
	 */
	String[] codeFilter;
	/**
	 * Reused for reading odate and property so no holder is allocated per row.
	 */
	private Variant variant = new Variant();
	private BigDecimal zeroBigDecimal = new BigDecimal(0.0);

	/**
	 * Stores the query parameters; no data is read until initBlcDataSet. Left fixed columns follow
	 * the code count but are capped at three. blcCon keeps only the low three bits and becomes 1
	 * when none is set: 0x0A gives 2, keeping only negative balances, and 0x08 gives 0, then 1.
	 */
	public ErpAccountAgeAnalyseTable(String code_heads, int csBlcCon, int year, int month, Calendar endDate, int property,
			String codeSort, String[] codeFilter)
	{
		addPopupMenuItem("帐龄图形","dispAgeGraph");
		int lfc= ErpClientBalanceTable.getLeftFixedColumns(codeSort);
		if(lfc>3) lfc=3;
		setLeftFixedColumns(lfc);
		codeHeads 	= code_heads;
		blcCon		= csBlcCon&0x07;
		if(blcCon==0)
			blcCon=1;
		this.year   = year;
		this.month  = month;
		this.endDate= endDate;
		this.property=property;
		this.codeFilter=codeFilter;
		theDate	= Calendar.getInstance();
		fldname = (property&8)!=0?"fcy":"qty";
		this.codeSort =  codeSort;
		codeItem    =new String[codeSort.length()];
		codeItemLen	=new int[codeSort.length()];
		try
		{
			// One statement is reused for every query in initBlcDataSet and closed in finalize; if
			// creation fails the error is printed and stmt stays null.
			stmt = JDBC.getDefaultJdbcConnection().createStatement();
		} catch(Exception e)
		{ e.printStackTrace(Message.out);
		}
	}

	/**
	 * The base class handles its own commands first; "dispAgeGraph" comes from the popup item
	 * added in the constructor.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		super.actionPerformed(ev);
		if(ev.getActionCommand().equals("dispAgeGraph"))
		{
			try
			{
				dispAgeGraph();
			} catch(Exception e)
			{
				e.printStackTrace(Message.out);
			}
		}
	}

	/**
	 * Charts the current grid row: one entry per bracket plus "other", read from the a<i>0
	 * columns, leaving out the total, which is the last caption. Does nothing before ageCaption is
	 * set or when the grid has no rows.
	 */
	void dispAgeGraph() throws DataSetException
	{
		if(ageCaption==null || dataSet.getRowCount()==0) return;

		TableDataSet subDataSet=new TableDataSet();
		subDataSet.addColumn("code",16);
		subDataSet.addColumn("value",10);
		subDataSet.open();
		// A single series: values[i][0] is the amount of slot i, with a null cell counted as zero.
		double[][] values=new double[ageCaption.length-1][1];
		for (int i=0;i<ageCaption.length-1;i++)
		{
			subDataSet.insertRow(false);
			subDataSet.setString("code",ageCaption[i]);
			BigDecimal bd=dataSet.getBigDecimal("a"+i+"0");
			if(bd==null)
				bd=zeroBigDecimal;
			values[i][0]=bd.doubleValue();
			subDataSet.setBigDecimal("value",bd);
			subDataSet.post();
		}
		try
		{
			subDataSet.first();
		} catch(Exception e)
		{
		}

		GridTable dataTable=new GridTable();
		dataTable.setRwFlags(1,true);
		dataTable.addColumn("code","项目");
  	TableColumn col=new TableColumn("value","数据");
		col.setOptions(2,true);
		dataTable.addColumn(col);
  	dataTable.setDataSet(subDataSet);
  	dataTable.initial();

		GraphData gd=new GraphData();

		// One GraphData yields both charts: type 1 for the bar tab, then type 2 for the pie tab,
		// so each setGraphType must precede its createChartComponent.
		gd.setGraphType(1);
		gd.setValues(values);

		// Group ids are the captions without the trailing total, matching values row for row.
		String[] groupId=new String[ageCaption.length-1];
		System.arraycopy(ageCaption,0,groupId,0,groupId.length);

		gd.setGroupId(groupId);
		gd.setItemId(new String[]{""});
		JComponent bar3dChart = gd.createChartComponent();

		gd.setGraphType(2);
		JComponent pieChart = gd.createChartComponent();

		JPanel chartPanel = new JPanel();
		chartPanel.setLayout(new BorderLayout());

		ErpdataDataWindow cDataWindow=new ErpdataDataWindow();
    cDataWindow.addDataSet(subDataSet);
    JTabbedPane pane=new JTabbedPane();

  	pane.addTab("数据",new melrarix.awt.ScrollBarPanel(dataTable,3));
  	pane.addTab("直方图",bar3dChart);
  	pane.addTab("饼图",pieChart);
		chartPanel.add(pane);
    cDataWindow.createSqlInternalFrame("帐龄图形分析",chartPanel,new JComponent[]{dataTable});
	}

	/**
	 * initBlcDataSet must run first: it creates both data sets and fills codeItem, which
	 * initAgeDataSet needs. The first codeItem.length columns of ageDataSet are the code columns
	 * because initBlcDataSet adds them before any age column. gattr columns are left out of the
	 * grid.
	 */
	void initTable() throws DataSetException , SQLException
	{
		initBlcDataSet();
		initAgeDataSet();
		setDataSet(ageDataSet);
		setBottomFixedRows(1);
   		setRwFlags(1,true);
		Column col[] = ageDataSet.getColumns();
		String cid;
		int lastIndex=codeItem.length-1;
		// When the key ends with gattr columns, which are not shown, the "合计：" label moves back by
		// attrCount so it lands on a visible code column.
		if(codeItem[lastIndex].startsWith("gattr"))
			lastIndex-=ErpGCodeDialogPanel.attrCount;
		for(int i=0 ; i<col.length ; i++)
		{
			cid = col[i].getColumnName();
			if(cid.startsWith("gattr"))
				continue;
			TableColumn tc = new TableColumn();
			tc.setCellId(cid,col[i].getCaption());
			if(i<codeItem.length)
			{
				if(i==lastIndex)
					tc.setBottomValue(new Object[]{"合计："});
				// Caption, flags and code length come from the cached bfield row; a code column
				// without one keeps its dataset caption.
				Object[] info=(Object[])codeHash.get(cid);
				if(info!=null)
				{
					if(info[1]!=null)
						tc.displayCaption=(String)info[1];
					int flags=info[2]==null?0:
					((Number)info[2]).intValue();
					int codeLen=info[3]==null?0:
					((Number)info[3]).intValue();
					ErpPubl.setTableColumnProperty(null, tc, flags, codeLen, false, -1);
				}
			} else
			{
				// Age columns are named a<index><suffix>; dropping the "a" and the one-character
				// suffix gives the index, e.g. "a120" gives 12, whose total is tRmbBlc[12] for
				// suffix 0 or tOtherBlc[12] for suffix 1.
				int index=Integer.parseInt(cid.substring(1,cid.length()-1));

				if(cid.endsWith("0"))
					tc.setBottomValue(new Object[]{tRmbBlc[index]});
				else
					tc.setBottomValue(new Object[]{tOtherBlc[index]});
			}
			addColumn(tc);
		}
		initial();
	}

	/**
	 * Reads the brackets, adds their columns, then folds every kept blcDataSet row into
	 * ageDataSet. grp is 1 when bit 8 is clear, else 0; a configured group caption narrows the
	 * brackets, with quotes doubled for the SQL literal. Errors are printed and leave ageDataSet
	 * partly filled; the progress bar is disposed either way.
	 */
	void initAgeDataSet()
	{
		String sql="select id,dayfrom,dayto,caption from carange where grp="+((property&8)==0?1:0);
		String grpName=(property&8)==0?ErpPubl.ageGrpCaptionS:ErpPubl.ageGrpCaptionC;
		if(grpName!=null && grpName.trim().length()>0)
			sql += " and grpcaption='"+grpName.replace("'","''")+"'";
		sql += " order by id";
		try
		{
			Object[][] ages= JDBC.sqlSelect3((Connection)null, sql);
			int len=(ages==null)?0:ages.length;
			String balanceCaption=
			ErpPubl.captionBalanceField[(property&8)==0?3:1];
			// len+2 slots: brackets 0..len-1, "other" at len and the total at len+1; with three
			// brackets the columns run a00..a20, then a30 for other and a40 for the total.
			tRmbBlc=new BigDecimal[len+2];
			tOtherBlc=new BigDecimal[len+2];
			ageCaption=new String[len+2];
			// columns a<i>0 / a<i>1: one per age bracket, then "other" (index len) and the total (index len+1)
			for(int i=0 ; i<len+2; i++)
			{
				String cid;
				String ageName="";
				if(i<len)
				{
					if(ages[i][3]!=null)
						ageName=(String)ages[i][3];
				} else
					ageName = (i==len)?"其它":"合计";
				ageCaption[i]=ageName;
				// With bDoubleCol each header reads "caption|label" and a second column a<i>1
				// carries the quantity or foreign amount.
				if(bDoubleCol)
				{
					cid="a"+i+"0";
					Column col = new Column(cid,ageName+'|'+ErpPubl.captionBalanceField[0],10);
					ageDataSet.addColumn(col);
					cid="a"+i+"1";
					col = new Column(cid,ageName+'|'+balanceCaption,10);
					ageDataSet.addColumn(col);
				} else
				{
					cid="a"+i+"0";
					Column col = new Column(cid,ageName,10);
					ageDataSet.addColumn(col);
				}
			}
			ageDataSet.open();
			String[] ageVals=new String[codeItem.length];
			int progress=0;
			if(bar!=null)
				bar.setProgressMaxValue(blcDataSet.getRowCount());
			if(bar!=null)
				bar.setProgressText("正在计算余额......");
			for (blcDataSet.first(); blcDataSet.inBounds(); blcDataSet.next())
			{
				if(bar!=null) bar.setProgressValue(++progress);
				BigDecimal rmbBal=blcDataSet.getBigDecimal("rmbbalance");
				if(rmbBal==null)
					rmbBal=zeroBigDecimal;
				BigDecimal num=blcDataSet.getBigDecimal(fldname+"balance");
				if(num==null)
					num=zeroBigDecimal;
				// A true result drops the row before it reaches any total.
				if(canFilter(rmbBal,num))
					continue;

				// Key values are cut to codeItemLen, so several balance rows can merge into one
				// age row; seekDataSet finds the row with that key, or a new row is inserted.
				for(int i=0; i<codeItem.length; i++)
				{
					String val=blcDataSet.getString(codeItem[i]);
					ageVals[i]=codeItemLen[i]<=val.length()?val.substring(0,codeItemLen[i])
					:val;
				}
				if(!Utilities.seekDataSet(ageDataSet,codeItem,ageVals))
				{
					ageDataSet.insertRow(false);
					for(int i=0; i<codeItem.length; i++)
						ageDataSet.setString(codeItem[i],ageVals[i]);
				}
				// getIndex reads odate from the current blcDataSet row, so it must be called while
				// that row is current.
				doTotal(len,getIndex(ages),rmbBal,num);
				ageDataSet.post();
			}
			ageDataSet.first();
		}	catch(Exception e)
		{ e.printStackTrace(Message.out);
		} finally
		{
			if(bar != null) bar.dispose();
		}
	}

	/**
	 * Same fill as the no-argument version, but with brackets supplied by the caller, each row
	 * laid out as {id, dayfrom, dayto, ...}; columns get no caption and ageCaption is not set.
	 */
	void initAgeDataSet(Object[][] ages)
	{
		int len=(ages==null)?0:ages.length;
		tRmbBlc=new BigDecimal[len+2];
		tOtherBlc=new BigDecimal[len+2];
		try
		{
			for(int i=0 ; i<len+2; i++)
			{
				if(bDoubleCol)
				{
					String cid="a"+i+"0";
					Column col = new Column(cid,null,10);
					ageDataSet.addColumn(col);
					cid="a"+i+"1";
					col = new Column(cid,null,10);
					ageDataSet.addColumn(col);
				} else
				{
					String cid="a"+i+"0";
					Column col = new Column(cid,null,10);
					ageDataSet.addColumn(col);
				}
			}
			ageDataSet.open();
			String[] ageVals=new String[codeItem.length];
			int progress=0;
			if(bar!=null)
				bar.setProgressMaxValue(blcDataSet.getRowCount());
			if(bar!=null)
				bar.setProgressText("正在计算余额......");
			for (blcDataSet.first(); blcDataSet.inBounds(); blcDataSet.next())
			{
				if(bar!=null) bar.setProgressValue(++progress);
				BigDecimal rmbBal=blcDataSet.getBigDecimal("rmbbalance");
				if(rmbBal==null)
					rmbBal=zeroBigDecimal;
				BigDecimal num=blcDataSet.getBigDecimal(fldname+"balance");
				if(num==null)
					num=zeroBigDecimal;
				if(canFilter(rmbBal,num))
					continue;

				for(int i=0; i<codeItem.length; i++)
				{
					String val=blcDataSet.getString(codeItem[i]);
					ageVals[i]=codeItemLen[i]<=val.length()?val.substring(0,codeItemLen[i])
					:val;
				}
				if(!Utilities.seekDataSet(ageDataSet,codeItem,ageVals))
				{
					ageDataSet.insertRow(false);
					for(int i=0; i<codeItem.length; i++)
						ageDataSet.setString(codeItem[i],ageVals[i]);
				}
				doTotal(len,getIndex(ages),rmbBal,num);
				ageDataSet.post();
			}
			ageDataSet.first();
		}	catch(Exception e)
		{ e.printStackTrace(Message.out);
		} finally
		{
			if(bar != null) bar.dispose();
		}
	}

	/**
	 * Releases the statement and the balance data set when the table is collected; close errors
	 * are ignored.
	 */
	protected void finalize() throws Throwable
	{
		super.finalize();
		try
		{
			if(stmt!=null)
				stmt.close();
			if(blcDataSet!=null)
				blcDataSet.close();
		} catch(Exception e)
		{
		}
	}

	/**
	 * Adds one balance to the current ageDataSet row and to the running totals: rmbBal goes to
	 * a<ageIndex>0 and to the total a<ageLen+1>0, and with bDoubleCol otherBal goes to the
	 * matching "1" columns. With two brackets, ageIndex 1 and rmbBal 100, a10 and a30 each grow by
	 * 100, as do tRmbBlc[1] and tRmbBlc[3]. The caller posts the row.
	 */
	void doTotal(int ageLen, int ageIndex, BigDecimal rmbBal, BigDecimal otherBal) throws DataSetException
	{
		String cid;
		BigDecimal num;

		cid = "a"+ageIndex+"0";
		num = ageDataSet.getBigDecimal(cid);
		if(num==null)
			num=zeroBigDecimal;
		num = num.add(rmbBal);
		ageDataSet.setBigDecimal(cid,num);
		if(tRmbBlc[ageIndex]==null)
			tRmbBlc[ageIndex]=rmbBal;
		else
			tRmbBlc[ageIndex]=tRmbBlc[ageIndex].add(rmbBal);
		cid = "a"+(ageLen+1)+"0";
		num = ageDataSet.getBigDecimal(cid);
		if(num==null)
			num=zeroBigDecimal;
		num = num.add(rmbBal);
		ageDataSet.setBigDecimal(cid,num);
		if(tRmbBlc[ageLen+1]==null)
			tRmbBlc[ageLen+1]=rmbBal;
		else
			tRmbBlc[ageLen+1]=tRmbBlc[ageLen+1].add(rmbBal);

		if(bDoubleCol)
		{
			cid = "a"+ageIndex+"1";
			num = ageDataSet.getBigDecimal(cid);
		if(num==null)
			num=zeroBigDecimal;
			num = num.add(otherBal);
			ageDataSet.setBigDecimal(cid,num);
			if(tOtherBlc[ageIndex]==null)
				tOtherBlc[ageIndex]=otherBal;
			else
				tOtherBlc[ageIndex]=tOtherBlc[ageIndex].add(otherBal);

			cid = "a"+(ageLen+1)+"1";
			num = ageDataSet.getBigDecimal(cid);
		if(num==null)
			num=zeroBigDecimal;
			num = num.add(otherBal);
			ageDataSet.setBigDecimal(cid,num);
			if(tOtherBlc[ageLen+1]==null)
				tOtherBlc[ageLen+1]=otherBal;
			else
				tOtherBlc[ageLen+1]=tOtherBlc[ageLen+1].add(otherBal);
		}
	}
	/**
	 * Prints through a stored print definition, passing this table as a global so definition
	 * expressions can call getColValue per repeated column. COLINDEX, from getColDupIndex, serves
	 * both as the slot index into ageCaption and the total arrays and as the column number given
	 * to getColValue. Errors are printed only.
	 */
	public void print()
	{
		try
		{
			Print pt = new Print();
			pt.setRwObjectFromTable(this,false,true);
			int rwIndex = 1;

			pt.defineMacro("本年",year);
			pt.defineMacro("本月",month);
			pt.defineMacro("年月","\"\"+本年+\"年\"+本月+\"月\"");

			String text=ErpPubl.toString(endDate);
			pt.defineStrMacro("截止日期",text);
			pt.defineMacro("列数",ageCaption.length);

			pt.addDefaultGlobalVar("selectedCodes",codeSort);
			// For each bfield code column, N<CODE> evaluates to 1 when its letter is among the
			// selected codes; a display name gets an alias macro, and only selected codes get
			// their code macros.
			Object[][] objs=JDBC.sqlSelect3("select fieldname,flags,dispname from bfield where fieldname like '_code'");
			if(objs!=null)
			{
				for(int k=0; k<objs.length; k++)
				{
					String code=(String)objs[k][0];
					char c=code.charAt(0);
					pt.defineMacro("N"+code.toUpperCase(),"(selectedCodes.indexOf(\""+c+"\")>=0?1:0)");
					if(objs[k][2]!=null)
						pt.defineMacro("N"+objs[k][2],"N"+code.toUpperCase());
					if(codeSort.indexOf(c)<0)
						continue;
					ErpPubl.definePrintCodeMacro(pt,c,objs[k][1]!=null?((Number)objs[k][1]).intValue():0,rwIndex);
				}
			}

			pt.defineMacro("COLINDEX","this.getColDupIndex()");
			pt.addDefaultGlobalVar("ageCaption",ageCaption);
			pt.addDefaultGlobalVar("ageTable",this);

			pt.defineMacro("列名","ageCaption[COLINDEX]");
	    	pt.defineMacro("人民币值","ageTable.getColValue(this.getRowGetData(),COLINDEX,\"0\")");
	    	pt.defineMacro("本位币值","人民币值");
	    	pt.defineMacro("外币值","ageTable.getColValue(this.getRowGetData(),COLINDEX,\"1\")");
	    	pt.defineMacro("数量值","ageTable.getColValue(this.getRowGetData(),COLINDEX,\"1\")");

			// Named flags for the common code letters, in the same form as the bfield-driven ones.
			pt.defineMacro("N科目","selectedCodes.indexOf(\"a\")>=0?1:0");
			pt.defineMacro("N部门","selectedCodes.indexOf(\"b\")>=0?1:0");
			pt.defineMacro("N币种","selectedCodes.indexOf(\"f\")>=0?1:0");
			pt.defineMacro("N客户","selectedCodes.indexOf(\"c\")>=0?1:0");
			pt.defineMacro("N商品","selectedCodes.indexOf(\"g\")>=0?1:0");
			pt.defineMacro("N核销","selectedCodes.indexOf(\"x\")>=0?1:0");

			ErpPubl.definePublicMacro(pt);

			pt.addDefaultGlobalVar("tRmbBlc",tRmbBlc); pt.addDefaultGlobalVar("tOtherBlc",tOtherBlc);
			pt.defineMacro("人民币合计","tRmbBlc[COLINDEX]");
			pt.defineMacro("本位币合计","人民币合计");
			pt.defineMacro("外币合计","tOtherBlc[COLINDEX]");
			pt.defineMacro("数量合计","tOtherBlc[COLINDEX]");

			// The definition name list depends on bit 8 and bDoubleCol, with the double-column
			// name first when present and the plain "帐龄分析" last; if loadFromDef fails nothing is
			// printed.
			text="";
			if((property&8)!=0)
			{
				if(bDoubleCol)
					text += "帐龄分析:外币%/";
				text+="帐龄分析:往来"+ErpPubl.captionBalanceField[0]+"%/";
			} else
			{
				if(bDoubleCol)
					text += "帐龄分析:数量%/";
				text+="帐龄分析:库存"+ErpPubl.captionBalanceField[0]+"%/";
			}
			text+="帐龄分析%";
			if(!pt.loadFromDef(1,1,text))
			{
				return ;
			}
			pt.preparePrint();
			pt.preview("帐龄分析");

			// Clears the object bound at rwIndex once the preview returns.
			pt.setRwObject(rwIndex,null);
		} catch(Exception e)
		{ e.printStackTrace(Message.out);
		}
	}

	/**
	 * Value of slot cl in row cr, with sf "0" for the amount column or "1" for the second column;
	 * returns null when that column is absent, such as "1" without bDoubleCol. cl 2 with sf "0"
	 * reads column a20.
	 */
	public Object getColValue(int cr,int cl,String sf)
	{
		TableColumn col=getColumn("a"+cl+sf);
		if(col==null)
			return null;
		Object v=col.toDisplayValueFromStoreValue(col.getDataSetValueAt(dataSet,cr),false);
		return v;
	}

	// age bracket of the current balance row; rows without a date or outside every bracket go to "other"
	int getIndex(Object[][] ages) throws DataSetException
	{
		// A row without odate goes to the "other" slot, index ages.length.
		blcDataSet.getVariant("odate",variant);
		if(variant.isNull())
			return ages.length;
		Timestamp date=variant.getTimestamp();
		theDate.setTime(new Date(date.getTime()));
		int diff=Utilities.diffDate(endDate,theDate);
		int i;
		// Bounds are inclusive, a null bound counts as 0 and the first matching bracket wins. With
		// brackets [0,30] and [31,60], a diff of 45 gives 1, while 100 matches none, so the loop
		// ends at 2, the "other" slot.
		for(i=0;i<ages.length;i++)
		{
			int fday=ages[i][1]==null?0:((Number)ages[i][1]).intValue();
			int tday=ages[i][2]==null?0:((Number)ages[i][2]).intValue();
			if(diff>=fday&&diff<=tday)
				break;
		}
		return i;
	}


	/**
	 * True means the balance is skipped; bit 8 picks the fcy rules, otherwise the stock rules.
	 */
	boolean canFilter(BigDecimal rmbBal,BigDecimal num) throws DataSetException
	{
		return (property&8)==0?canFilter2(rmbBal,num):canFilter1(rmbBal,num);
	}

	/**
	 * A row with both amounts zero is skipped. The row's own property bit 0x10 makes the sign test
	 * use num instead of rmbBal, and then blcCon decides: with blcCon 1 only positives are kept,
	 * so a negative balance fails the bit-2 test and is skipped.
	 */
	boolean canFilter1(BigDecimal rmbBal,BigDecimal num) throws DataSetException
	{
		rmbBal.setScale(2,BigDecimal.ROUND_HALF_UP);
		num.setScale(2,BigDecimal.ROUND_HALF_UP);
		if(num.signum()==0 && rmbBal.signum()==0)
			return true;

		blcDataSet.getVariant("property",variant);
		int prop=variant.getAsInt();
		BigDecimal bal=(prop&0x10)==0?rmbBal:num;
		int factor=bal.signum();
		if((blcCon&1)==0 && factor>0)
			return true;
		if((blcCon&2)==0 && factor<0)
			return true;
		if((blcCon&4)==0 && factor==0)
			return true;
		return false;
	}

	boolean canFilter2(BigDecimal rmbBal,BigDecimal num)
	{
		return ErpConfig.getStockCheckMode()>=2?canFilter22(rmbBal,num):canFilter21(rmbBal,num);
	}

	/**
	 * Amounts are rounded to 2 places and quantities to the configured qty scale before the tests,
	 * so tiny residues count as zero. A check mode other than 0 tests the amount's sign; mode 0
	 * tests the quantity's.
	 */
	boolean canFilter21(BigDecimal rmbBal,BigDecimal num)
	{
		rmbBal=rmbBal.setScale(2,BigDecimal.ROUND_HALF_UP);
		num=num.setScale(ErpPubl.getScale("qty"),BigDecimal.ROUND_HALF_UP);
		if(num.signum()==0 && rmbBal.signum()==0)
			return true;
		int mode=ErpConfig.getStockCheckMode();
		BigDecimal bal=(mode!=0)?rmbBal:num;
		int factor=bal.signum();
		if((blcCon&1)==0 && factor>0)
			return true;
		if((blcCon&2)==0 && factor<0)
			return true;
		if((blcCon&4)==0 && factor==0)
			return true;
		return false;
	}

	/**
	 * Used for check modes 2 and up: both signs are tested and the row is skipped if either falls
	 * in an excluded class. With blcCon 1, an amount of 50 with quantity 0 is skipped, since bit 4
	 * is clear and the quantity is zero.
	 */
	boolean canFilter22(BigDecimal rmbBal,BigDecimal num)
	{
		int rmbFactor=rmbBal.setScale(2,BigDecimal.ROUND_HALF_UP).signum();
		int numFactor=num.setScale(ErpPubl.getScale("qty"),BigDecimal.ROUND_HALF_UP).signum();
		if(rmbFactor==0 && numFactor==0)
			return true;
		if((blcCon&1)==0)
		{
			if((rmbFactor>0) || (numFactor>0))
				return true;
		}
		if((blcCon&2)==0)
		{
			if((rmbFactor<0) || (numFactor<0))
				return true;
		}
		if((blcCon&4)==0)
		{
			if((rmbFactor==0) || (numFactor==0))
				return true;
		}
		return false;
	}


	/**
	 * Fills blcDataSet from ivoucher joined with acode: a debit pass (vdc=1) inserts rows, then a
	 * credit pass (vdc=-1) merges into them by code key. Amounts are signed by the account side
	 * dc, so debit-side accounts get debit minus credit and credit-side ones credit minus debit.
	 * Also builds codeHash, the code columns of ageDataSet, codeItem and codeItemLen. Failures are
	 * printed and leave the data sets partly built.
	 */
	void initBlcDataSet()
	{
		// A char used as a number: the progress bar's maximum, with the row counter restarting
		// from zero once it passes it, since the result row count is not known ahead.
		char progressMaxValue='?';
		if(bPrompt)
		{
			bar = new ProgressBar("帐龄分析",progressMaxValue);
			bar.setProgressText("检索借方余额......");
		}

		codeHash=new Hashtable();
		ResultSet rs=null;
		try
		{
			rs=stmt.executeQuery("select fieldname,dispname,flags,codelen from bfield where fieldname like '_code'");
			if(rs!=null)
			{
				ResultSetMetaData metaData=rs.getMetaData();
				int columns=metaData.getColumnCount();
				while(rs.next())
				{
					Object[] objs=new Object[columns];
					for(int k=0; k<columns; k++)
						objs[k]=rs.getObject(k+1);
					codeHash.put(objs[0],objs);
				}
				rs.close();
			}

			blcDataSet = new TableDataSet();
			ageDataSet = new TableDataSet();
			String selectScheme ="select ";
			String groupScheme ="property,dc";
			String filterScheme ="";
			// heads lists every fetched code column in codeHeads order, which is also the column
			// order of the query result and of blcDataSet.
			String[] heads=new String[codeHeads.length()];
			int i,headCount;
			for (i=0 ; i<codeHeads.length() ; i++)
			{
				char ch=codeHeads.charAt(i);
				if(ch >='a' && ch <='z')
					heads[i]=new StringBuffer().append(ch).append("code").toString();
				else
					heads[i]=new StringBuffer("gattr").append(ch).toString();

				String ucode=new StringBuffer("ivoucher.").append(heads[i]).toString();
				if(i!=0)
					selectScheme+=',';
				selectScheme+=ucode;
				groupScheme+=","+ucode;

				Column col= new Column(heads[i],null,16);
				blcDataSet.addColumn(col);
				// Only codes present in codeSort become ageDataSet key columns, placed at their
				// position in codeSort.
				int index=codeSort.indexOf(ch);
				if(index>=0)
				{
					if(ch==((property&8)==0?'g':'f'))
						bDoubleCol=true;
					col= new Column(heads[i],null,16);
					ageDataSet.addColumn(col);
					codeItem[index]=heads[i];
					String codeFilt;
					if(ch >='a' && ch <='z')
						codeFilt=codeFilter[ch-'a'];
					else
						codeFilt=codeFilter[26+ch-'1'];

					if(codeFilt==null || codeFilt.equals(""))
						codeFilt="%";
					// A filter without a trailing % fixes the key length, and any filter other
					// than "%" also becomes an OR'd LIKE condition on the column, with quotes
					// doubled.
					codeItemLen[index]=codeFilt.endsWith("%")?50:codeFilt.length();
					if(!codeFilt.equals("%"))
					{
						String filterWhere=Utilities.filterFormat(" or ",ucode+" like '%0%'",null,codeFilt.replace("'","''"));
						filterScheme+=" and ("+filterWhere+")";
					}
				}
			}
			headCount=i;

			ageDataSet.setSort(new SortDescriptor(null,codeItem,null,true,false,null));

			// blcDataSet columns are heads, property, rmbbalance, <fldname>balance, odate,
			// matching the first result columns, so index i maps directly.
			ErpPubl.addColumns(blcDataSet,new String[]{"property","rmbbalance",
			fldname+"balance","odate"},new int[]{4,10,10,15});
			blcDataSet.setSort(new SortDescriptor(null,heads,null,true,false,null));

			// Option bit 0x20 takes the earliest dates per group, otherwise the latest. The mod
			// test keeps accounts whose property has the given bit: for property 8, property mod
			// 16 >= 8 holds exactly when bit 8 is set.
			if((ErpConfig.getOtherOption()&0x20)!=0)
			{
				selectScheme+=",property,sum(rmb),sum("+fldname+"),min(odate),dc,min(vdate) from "+
				"ivoucher,acode where "+
				"ivoucher.acode=acode.acode and "+
				"("+JDBC.sqlModFunction("property",property*2)+">="+property+") and year="+year+
				" and month<="+month;
			} else
			{
				selectScheme+=",property,sum(rmb),sum("+fldname+"),max(odate),dc,max(vdate) from "+
				"ivoucher,acode where "+
				"ivoucher.acode=acode.acode and "+
				"("+JDBC.sqlModFunction("property",property*2)+">="+property+") and year="+year+
				" and month<="+month;
			}
			// result column positions after the code columns
			int nr_rmb=headCount+1,nr_date=headCount+3,nr_dc=headCount+4,nr_vdate=nr_dc+1;

			// Adds the account-code restriction for the user if one exists, then the user's bcode
			// patterns as OR'd LIKE conditions, then the code filters.
			String s=ErpPubl.getUCodeFilterWhere('a',false);
			if(s!=null)
				selectScheme+=" and "+s;

			if(ErpConfig.curUserBCode!=null)
			{
				s=Utilities.filterFormat(" or ","ivoucher.bcode like '%0%'",null, ErpConfig.curUserBCode);
				selectScheme+=" and ("+s+")";
			}
			if(!filterScheme.equals(""))
				selectScheme+=filterScheme;

			// The condition without the vdc test is kept so the credit pass can reuse it.
			String orgSelectScheme=selectScheme;
			selectScheme+= " and (vdc=1) group by "+groupScheme +" order by "+groupScheme;

			blcDataSet.open();

			// colTypes decide how each result value is stored: 16 as string, 4 as int, 10 as
			// decimal, the codes given to addColumns above.
			int columnCount=blcDataSet.getColumnCount();
			int[] colTypes=new int[columnCount];
			for(int k=0; k<columnCount; k++)
				colTypes[k]=blcDataSet.getColumn(k).getDataType();

			rs=stmt.executeQuery(selectScheme);

			if(rs!=null)
			{
				int cal_cycle=0;
				while(rs.next())
				{
					if(bar!=null)
						bar.setProgressValue(++cal_cycle);
					if(cal_cycle>progressMaxValue)
					{
						cal_cycle=0;
						if(bar!=null)
							bar.setProgressMaxValue(progressMaxValue);
					}
					blcDataSet.insertRow(false);
					int dc=1;
					// dc is the account side from the result; a null dc is treated as debit-side.
					Object o=rs.getObject(nr_dc+1);
					if(o!=null)
						dc=((Number)o).intValue();
					// Copies every column but odate, which is set separately; debit sums are
					// negated for credit-side accounts.
					for(i=0; i<columnCount-1; i++)
					{
						o=rs.getObject(i+1);

						if(o==null)
							continue;
						if(colTypes[i]==16)
							blcDataSet.setString(i,(String)o);
						else if(colTypes[i]==4)
							blcDataSet.setInt(i,((Number)o).intValue());
						else if(colTypes[i]==10)
						{
							BigDecimal num=Type.toBigDecimal((Number)o);
							if(dc==-1)
								num=num.negate();
							blcDataSet.setBigDecimal(i,num);
						}
					}
					// The date comes only from the side that raises the balance, falling back to
					// vdate when odate is null.
					if(dc==1)
					{
						Timestamp date=rs.getTimestamp(nr_date+1);
						if(date==null)
							date=rs.getTimestamp(nr_vdate+1);
						blcDataSet.setTimestamp(nr_date,date);
					}
					blcDataSet.post();
				}
				if(bar!=null)
					bar.setProgressValue(progressMaxValue);

				rs.close();
			}


			// Credit pass: a row with the same code key takes the merged amounts, otherwise a new
			// row is inserted; credit sums are negated for debit-side accounts. A debit-side
			// account with debit 500 and credit 200 ends with rmbbalance 300.
			selectScheme=orgSelectScheme+" and (vdc=-1) group by "+groupScheme +" order by "+groupScheme;
			rs=stmt.executeQuery(selectScheme);
			if(bar!=null) bar.setProgressText("检索贷方余额......");
			if(bar!=null) bar.setProgressMaxValue(progressMaxValue);

			if(rs!=null)
			{
				int cal_cycle=0;
				String values[]=new String[headCount];
				while(rs.next())
				{
					if(bar!=null) bar.setProgressValue(++cal_cycle);
					if(cal_cycle>progressMaxValue)
					{
						cal_cycle=0;
						if(bar!=null)
							bar.setProgressMaxValue(progressMaxValue);
					}
					for(int k=0; k<headCount; k++)
						values[k]=rs.getString(k+1);
					int dc=1;
					Object o=rs.getObject(nr_dc+1);
					if(o!=null)
						dc=((Number)o).intValue();
					if(!Utilities.seekDataSet(blcDataSet,heads,values))
					{
						blcDataSet.insertRow(false);
						for(i=0; i<columnCount-1; i++)
						{
							o=i<headCount?(Object)values[i]:rs.getObject(i+1);
							if(o==null)
								continue;
							if(colTypes[i]==16)
								blcDataSet.setString(i,(String)o);
							else if(colTypes[i]==4)
								blcDataSet.setInt(i,((Number)o).intValue());
							else if(colTypes[i]==10)
							{
								BigDecimal num=Type.toBigDecimal((Number)o);
								if(dc==1)
									num=num.negate();
								blcDataSet.setBigDecimal(i,num);
							}
						}
					} else
					{
						// nr_rmb and nr_rmb+1 are both the zero-based result position of each sum
						// and the blcDataSet index of its balance column, as the two share one
						// layout.
						o=rs.getObject(nr_rmb+1);
						if(o!=null)
						{
							BigDecimal num=Type.toBigDecimal((Number)o);
							if(dc==1)
								num=num.negate();
							BigDecimal bTotal=blcDataSet.getBigDecimal(nr_rmb);
							if(bTotal!=null)
								bTotal=bTotal.add(num);
							else
								bTotal=num;
							blcDataSet.setBigDecimal(nr_rmb,bTotal);
						}
						o=rs.getObject(nr_rmb+1+1);
						if(o!=null)
						{
							BigDecimal num=Type.toBigDecimal((Number)o);
							if(dc==1)
								num=num.negate();
							BigDecimal bTotal=blcDataSet.getBigDecimal(nr_rmb+1);
							if(bTotal!=null)
								bTotal=bTotal.add(num);
							else
								bTotal=num;
							blcDataSet.setBigDecimal(nr_rmb+1,bTotal);
						}
					}
					// For credit-side accounts the date is set only in this pass.
					if(dc==-1)
					{
						Timestamp date=rs.getTimestamp(nr_date+1);
						if(date==null)
							date=rs.getTimestamp(nr_vdate+1);
						blcDataSet.setTimestamp(nr_date,date);
					}

					blcDataSet.post();
				}
				if(bar!=null) bar.setProgressValue(progressMaxValue);
			}
		} catch(Exception e)
		{ e.printStackTrace(Message.out);
		} finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				} catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Entry for the fcy analysis (property 8): asks for options with dialog 115, stores year and
	 * month in ErpPubl.ymd, then builds the grid. Returns quietly on a negative year or month, a
	 * null calstr, no check heads or a cancelled dialog.
	 */
	public static void queryAccountAgeAnalyseC(int year,int month,String calstr)throws SQLException,DataSetException
	{
		if(year<0||month<0||calstr ==null)
		{
			return;
		}
		String codeHeads=ErpPubl.getCheckHeadsC();
		if(codeHeads==null)
			return;
		int property=8;
		if(!ErpDialogPanel.askAgeAnalyse(codeHeads,"往来帐龄查询",115,calstr))
			return;
		ErpPubl.ymd[0] = year;
		ErpPubl.ymd[1] = month;
		_accountAgeAnalyse(codeHeads,property,"往来帐龄查询");
	}

	/**
	 * Same as the fcy entry but for stock, with property 128 and dialog 116.
	 */
	public static void queryAccountAgeAnalyseS(int year,int month,String calstr)throws SQLException,DataSetException
	{
		if(year<0||month<0||calstr ==null)
		{
			return;
		}
		String codeHeads=ErpPubl.getCheckHeadsS();
		if(codeHeads==null)
			return;
		int property=128;
		if(!ErpDialogPanel.askAgeAnalyse(codeHeads,"库存帐龄查询",116,calstr))
			return;
		ErpPubl.ymd[0] = year;
		ErpPubl.ymd[1] = month;
		_accountAgeAnalyse(codeHeads,property,"库存帐龄查询");
	}

	/**
	 * Uses dialog 115 only when property is exactly 8, otherwise 116, and keeps the year and month
	 * already in ErpPubl.ymd.
	 */
	public static void accountAgeAnalyse(String codeHeads,int property,String name) throws SQLException,DataSetException
	{
		if(!ErpDialogPanel.askAgeAnalyse(codeHeads,name,property!=8?116:115,null))
			return;
		_accountAgeAnalyse(codeHeads,property,name);
	}

	/**
	 * Builds and shows the grid from options held in ErpPubl; ages are measured to
	 * ErpPubl.endDate, or to now when it is null. With option bit 8 and a 'g' code,
	 * gcodeAttrSettle replaces both the sort codes and the filters.
	 */
	public static void _accountAgeAnalyse(String codeHeads,int property,String name) throws SQLException,DataSetException
	{
		Calendar today=ErpPubl.endDate;
		if(today==null)
			today=Calendar.getInstance();
		String codeSort=ErpPubl.codeSort;
		String[] code=ErpPubl.code;

		if((ErpConfig.getOtherOption0()&8)!=0
			&&codeHeads.indexOf('g')>=0)
		{
			Object[] attrInfo=ErpLdgTable.gcodeAttrSettle(codeSort,code);
			codeSort=(String)attrInfo[0];
			code=(String[])attrInfo[1];
		}

		ErpAccountAgeAnalyseTable table=new ErpAccountAgeAnalyseTable(codeHeads,ErpPubl.csBlcCon,
		ErpPubl.ymd[0],ErpPubl.ymd[1],today,property,codeSort,code);
		table.initTable();
		ErpdataDataWindow adw=new ErpdataDataWindow();
		adw.addDataSet(table.ageDataSet);
		adw.createSqlInternalFrame(name+"["+ErpPubl.ymd[0]+"年"+ErpPubl.ymd[1]+"月]",
 			new ScrollBarPanel(table,3), new JComponent[]{table},table);
	}

	/**
	 * Overloads without blcCon pass 1, keeping only positive balances.
	 */
	public static DataSet getAccountAgeC(int year,int month,String calstr,String[] code,Object[][] ages,int blcCon)
	{
		return getAccountAge(year,month,calstr,code,ages,8,blcCon);
	}
	public static DataSet getAccountAgeC(int year,int month,String calstr,String[] code,Object[][] ages)
	{
		return getAccountAge(year,month,calstr,code,ages,8,1);
	}

	public static DataSet getAccountAgeS(int year,int month,String calstr,String[] code,Object[][] ages,int blcCon)
	{
		return getAccountAge(year,month,calstr,code,ages,128,blcCon);
	}
	public static DataSet getAccountAgeS(int year,int month,String calstr,String[] code,Object[][] ages)
	{
		return getAccountAge(year,month,calstr,code,ages,128,1);
	}

	/**
	 * Computes the bracketed data set without a window or progress bar. codeSort takes each
	 * check-head letter whose filter in code is non-empty; when 'a' is a head and code[0] is empty
	 * it becomes "%", written into the caller's array, so the account code is always a key. Heads
	 * "abc" with code {null, "01", ""} give codeSort "ab". Returns null on bad input, an
	 * unparsable date or an exception.
	 */
	public static DataSet getAccountAge(int year,int month,String calstr,String[] code,Object[][] ages,int property,int blcCon)
	{
		if(code==null||code.length<1||ages==null)
			return null;
		Calendar today=ErpPubl.valueOfCalendar(calstr);
		if(today==null)
			return null;
		String codeHeads=ErpPubl.getCheckHeads(null, (property&8)==0?32:
		16);
		if(codeHeads==null)
			return null;
		String codeSort="";
		for(int i=0;i<codeHeads.length();i++)
		{
			char ch=codeHeads.charAt(i);
			int index=ch>='a'&&ch<='z'?ch-'a':26+ch-'1';
			if(index==0&&(code[index]==null||code[index].length()<=0))
				code[0]="%";
			if(index<code.length&&code[index]!=null&&code[index].length()>0)
				codeSort+=ch;
		}
		try
		{
			ErpAccountAgeAnalyseTable table=new ErpAccountAgeAnalyseTable(codeHeads,blcCon,
			year,month,today,property,codeSort,code);
			table.bPrompt=false;
			table.initBlcDataSet();
			table.initAgeDataSet(ages);
			return table.ageDataSet;
		} catch(Exception e)
		{ e.printStackTrace(Message.out);
		}
		return null;
	}

 	public static void tAgeVoucherC(String title,String script,int genType,String inRate) throws java.sql.SQLException,DataSetException,IOException,Yacc.YaccErrorException
 	{
		tAgeVoucher(8,title,script,genType,inRate);
	}


	public static void tAgeVoucherS(String title,String script,int genType,String inRate)throws SQLException,DataSetException,IOException,Yacc.YaccErrorException
	{
		tAgeVoucher(128,title,script,genType,inRate);
	}


	/**
	 * Runs a voucher script over the age data: the script comes from the user definitions and is
	 * parsed before any dialog; after the dialogs its genRedVoucher procedure runs, then execute,
	 * with dataSet, ageArray, checkCodes and rateIndex set as globals. Brackets are read with
	 * irate and orate at row positions 4 and 5, and with no brackets nothing is done.
	 */
	public static void tAgeVoucher(int property,String title,String script,int genType,String inRate) throws SQLException,DataSetException,IOException,Yacc.YaccErrorException
	{
		String sql=Erpdata.getDefContent(null,1,0,script);
		if(sql==null)
		{
			Message.showInformationDialog("提示","用户设置中未定义\t"+script+"公式");
			return ;
		}

		Tac tac=new Tac();
		// Globals are declared as null before yaccParse; their values are set once the age data is
		// built.
		tac.addDefaultGlobalVar("checkCodes", null); tac.addDefaultGlobalVar("ageArray", null);
		tac.addDefaultGlobalVar("dataSet",null);

		if(!tac.yaccParse(sql))
		{
			tac=null;
			return ;
		}

		String codeHeads=ErpPubl.getCheckHeads(null, (property&8)==0?32:
		16);
		if(!ErpDialogPanel.askAgeAnalyse(codeHeads,title,property!=8?116:115,null))
			return;
		int year=ErpPubl.ymd[0];
		int month=ErpPubl.ymd[1];

		if(!ErpDialogPanel.askTAgeData("凭证"))
			return;

		String stmtSQL="select id,dayfrom,dayto,caption,irate,orate from carange where grp="+((property&8)==0?1:0);
		String grpName=(property&8)==0?ErpPubl.ageGrpCaptionS:ErpPubl.ageGrpCaptionC;
		if(grpName!=null && grpName.trim().length()>0)
			stmtSQL += " and grpcaption='"+grpName.replace("'","''")+"'";
		stmtSQL += " order by id";
		Object[][] ages=JDBC.sqlSelect3((Connection)null,stmtSQL);
		if(ages==null||ages.length==0)
			return;

		Calendar today=ErpPubl.endDate;
		if(today==null)
			today=Calendar.getInstance();
		String codeSort=ErpPubl.codeSort;
		String[] code=ErpPubl.code;
		if((ErpConfig.getOtherOption0()&8)!=0
			&&codeHeads.indexOf('g')>=0)
		{
			Object[] attrInfo=ErpLdgTable.gcodeAttrSettle(codeSort,code);
			code=(String[])attrInfo[1];
		}

		// The offset genType is the default voucher gentype and also finds the newest hvoucher
		// below.
		genType+=5002;
		DataSet dataSet=null;
		try
		{
			dataSet=getAccountAge(year,month,ErpPubl.toString(today),code,ages,property,ErpPubl.csBlcCon);

			tac.setDefaultDate(ErpPubl.vouDate[2].getTime());
			tac.setDefaultVouGentype(genType);
			tac.setDefaultVType(ErpPubl.vouType);
			tac.setDefaultYearMonthDay(ErpPubl.ymd[0], ErpPubl.ymd[1], 0, true);
			tac.setEnableInsertVoucher(true);
			tac.postPendingVoucherItem(true);

			tac.setGlobalValue("dataSet",dataSet);

			// With inRate, a copy of ages gets one extra row for the "other" slot whose only
			// values are both rates set to inRate; the bracket rows themselves are shared, not
			// copied.
			if(inRate!=null)
			{
				Object[][] newAges=new Object[ages.length+1][ages[0].length];
				System.arraycopy(ages,0,newAges,0,ages.length);
				newAges[ages.length][4]=new BigDecimal(inRate);
				newAges[ages.length][5]=newAges[ages.length][4];
				tac.setGlobalValue("ageArray",newAges);
			} else
				tac.setGlobalValue("ageArray",ages);
			tac.setGlobalValue("checkCodes", codeHeads);
			int iAgeRate=ErpPubl.iAgeRate;
			// rateIndex is iAgeRate offset by 4, the row position of irate.
			tac.setGlobalValue("rateIndex", new Integer(iAgeRate+4));

			Object obj=tac.callProc("genRedVoucher",null);
			// When genRedVoucher returns true, ErpPubl.genRedVoucher runs for the newest voucher
			// with this gentype before execute.
			if(obj instanceof Boolean && ((Boolean)obj).booleanValue())
			{
				String getIdSql="select max(id) from hvoucher where gentype="+genType;
				int token=JDBC.sqlSelectInt(getIdSql);
				if(token>0)
					ErpPubl.genRedVoucher(token, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.vouType, ErpPubl.vouDate[2].getTime(), 0);
			}
			tac.execute();
		} catch(Exception e)
		{
			e.printStackTrace(Message.out);
		} finally
		{
			try
			{
				dataSet.close();
			} catch(Exception e2)
			{
			}
		}
	}
}
