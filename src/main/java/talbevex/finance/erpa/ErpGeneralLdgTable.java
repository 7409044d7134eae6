/*
 * Builds a general-ledger query window. It sums one year's totals by code combination into an
 * index dataset. A detail grid lists, for each combination, an opening-balance row and then
 * month-total and year-to-date rows for months month1 to month2. The constructor runs in a fixed
 * order: initLdgSql builds three SQL strings and the dataset columns, loadIndexDataSet fills
 * opening totals from sql1 and, when needed, sql2, initDetaliDataSet writes the opening rows and
 * starts a background thread that streams sql3, and initLdgTable sets up the grid columns. That
 * thread updates indexDataSet, monthTotalDataSet and detailDataSet as it reads, flushing month
 * totals each time the month changes. The static queryGeneralLdg entry points gather parameters,
 * build the table and show it under a balance table in a split pane.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.table.TableStaticCell;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * Runnable drives the sql3 streaming thread; TableCellDataAccess supplies the text of the dc
 * column.
 */
public class ErpGeneralLdgTable extends GridTable implements Runnable, TableCellDataAccess
{
	int year;
	/**
	 * Inclusive month range of the query; opening rows are dated month1-1.
	 */
	int month1, month2;
	/**
	 * Option bits from the dialog; when bit 8 is clear, sql2 and sql3 only count ivoucher rows
	 * whose kept value is non-null and non-zero.
	 */
	int dlgOption;
	Statement stmt;
	/**
	 * sql1 sums the balance table up to the last settled month, sql2 stays null unless unsettled
	 * months lie before month1, and sql3 sums vouchers per month inside the range.
	 */
	String sql1=null;
	String sql2=null;
	String sql3=null;
	/**
	 * indexDataSet holds one running-total row per code combination, monthTotalDataSet the totals
	 * of the month run is reading, and detailDataSet the rows shown in this grid.
	 */
	TableDataSet indexDataSet, detailDataSet, monthTotalDataSet;
	DataSetView indexDataSetView, detailDataSetView;
	DataSet acodeDataSet;
	/**
	 * codeSort has one character per grouping level: a letter selects column <letter>code, any
	 * other character a gattr column. codeFilters is indexed 0-25 for letters a-z and from 26 for
	 * digits starting at '1'; codeFilter, codeLen and sortColumn are indexed by position in
	 * codeSort.
	 */
	String codeFilter[][], codeFilters[], sortColumn[], codeSort;
	/**
	 * Last keys sought by seekBlcDataSet and seekMonthTotalDataSet, kept with their seek results
	 * so repeated rows for one key skip a new search.
	 */
	String oldBlcCode[], oldMonthCode[];
	boolean oldBlcSeek=false, oldMonthSeek=false;
	/**
	 * curVal is a bit mask over ErpPubl.nameBalanceField: bit k set gives field k its debit,
	 * credit and balance columns.
	 */
	int codeLen[], curVal;
	private Variant variant=new Variant();
	private BigDecimal zeroBigDecimal=new BigDecimal(0);
	/**
	 * Cache for findDC: the last account code looked up and its dc value.
	 */
	String oldACode="";
	int oldDC=1;
	private ErpLdgBalanceTable blcTable;
	/**
	 * Set when the index view is empty at window creation, so refilter asks the balance table to
	 * refilter once rows are posted.
	 */
	boolean bRefilter=false;

	/**
	 * Keys are code column names whose code type has a level length; the values are empty strings.
	 */
	public Hashtable levlLenHash=new Hashtable();

	private Color redColor= new Color(255, 0, 0);
	Thread thread;
	boolean breakThread;
	/**
	 * Connection given to queryGeneralLdg; loadDetailLdg passes it on to ErpLdgTable.queryLdg, and
	 * it may be null.
	 */
	Connection connection;

	public ErpGeneralLdgTable(int year1, int month1, int month2, String codeSort1,
		String[] codeFilters1, int curVal1, int dlgOption1)
	{
		super();
		setAcceptActionCommands(new String[]{"viewdetail"});
		year=year1;
		this.month1=month1;
		this.month2=month2;
		codeSort=codeSort1;
		dlgOption=dlgOption1;
		if (codeFilters1!=null)
		{
			codeFilters=new String[codeFilters1.length];
			for (int k=0; k < codeFilters.length; k++)
				codeFilters[k]=codeFilters1[k];
		}
		this.curVal=curVal1;
		// A zero mask would select no amount field, so it falls back to bit 0, the first field.
		if (curVal==0) curVal=1;
		int kk=codeSort1.length();
		codeFilter=new String[kk][];
		codeLen=new int[kk];
		sortColumn=new String[kk];
		oldBlcCode=new String[kk];
		oldMonthCode=new String[kk];
		for (int k=0; k < kk; k++)
		{
			oldBlcCode[k]="";
			oldMonthCode[k]="";
		}

		try
		{
			this.indexDataSet=new TableDataSet();
			this.detailDataSet=new TableDataSet();
			this.monthTotalDataSet=new TableDataSet();
			this.acodeDataSet=ErpPubl.getSharedTblDataSet('a');

			// The statement comes from whatever default connection is set at construction, which
			// queryGeneralLdg may have swapped to its conn argument; run closes it when streaming
			// ends.
			stmt=JDBC.getDefaultJdbcConnection().createStatement();
			initLdgSql();
			loadIndexDataSet();
			initDetaliDataSet();
			initLdgTable();
		} catch (Exception e)
		{
			e.printStackTrace(Message.out);
		}
	}
	/**
	 * Builds print parameters from this query's year, months, sort and filters, prints, and opens
	 * a preview titled 总帐 (general ledger).
	 */
	public void print()
	{
		try
		{
			ErpGenLdgPrint dataWindow1=new ErpGenLdgPrint(
				ErpLdgPrint.SnaLdgParm.createLdgParm(year, month1, month2, 8, 5, ErpDialogPanel.hLdgPrtFmt[5]+"%", codeSort, codeFilters));
			dataWindow1.printLdg();
			dataWindow1.preview("总帐");
		} catch (Exception e)
		{
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Opens the detailed ledger for the current index row: each level in codeSort is pinned to
	 * that row's code, with a blank code sent as a single space, while other positions keep the
	 * original filter.
	 */
	public void loadDetailLdg()
	{
		try
		{
			if (indexDataSetView.getRowCount()<=0)
				return;
			// At least 26 slots, so every letter position exists even when fewer filters were
			// given.
			String codes[]=new String[Math.max(26, codeFilters.length)];
			for (int k=0; k < codeFilters.length; k++)
			{
				char ch=(char)('a'+k);
				if (codeSort.indexOf(ch)>=0)
				{
					String code=indexDataSetView.getString(ch+"code");
					if (code==null || code.equals("")) code=" ";
					codes[k]=code;
				} else
					codes[k]=codeFilters[k];
			}
			ErpLdgTable.queryLdg(this.connection, year, month1, month2, codeSort, codes, "", curVal, 8);
		} catch (Exception e)
		{
			e.printStackTrace(Message.out);
		}
	}
	public void actionPerformed(ActionEvent ae)
	{
		super.actionPerformed(ae);
		// viewdetail is the command registered through setAcceptActionCommands in the constructor.
		if (ae.getActionCommand().equals("viewdetail"))
			loadDetailLdg();
	}
	/**
	 * Only the dc column uses this accessor. It shows 贷 (credit) for dc<=0 and 借 (debit)
	 * otherwise, and it reads dc from the index view's current row, not from the row argument.
	 */
	public boolean getTableCellData(DataSet table, int row, TableColumn tc, Variant v) throws DataSetException
	{
		if (tc.cellId.equals("dc"))
		{
			indexDataSetView.getVariant("dc", variant);
			v.setString((variant.getAsInt()<=0)?"贷":"借");
		}
		return true;
	}
	/**
	 * Edits are accepted without anything being stored.
	 */
	public boolean setTableCellData(DataSet table, TableColumn tc, Variant v)
		throws DataSetException
	{
		return true;
	}
	protected Color getCellColor(int row, TableColumn tc)
	{
		return (tc.cellId.equals("expl"))? redColor:super.getCellColor(row, tc);
	}
	/**
	 * Linear search on the first column; returns -1 for a null table or when nothing matches.
	 */
	int findIndex(Object[][] data, String str)
	{
		if (data==null) return -1;
		for (int k=0; k < data.length; k++)
			if (str.equals(data[k][0]))
				return k;
		return -1;
	}
	/**
	 * Builds the balance table shown above the grid on indexDataSetView. Each non-gattr code
	 * column gets a caption cell and a value column. The caption and flags come from bfield when
	 * the column is listed there; otherwise the raw column name is used.
	 */
	Table createBlcTable() throws DataSetException, SQLException
	{
		Object d[][]=JDBC.sqlSelect3("select fieldname,dispname,flags from bfield where fieldname like '_code'");
		blcTable=new ErpLdgBalanceTable(this, sortColumn, true);
		blcTable.levlLenHash=levlLenHash;
		try
		{
			// The balance table listens to row filtering of the detail view; a failure here is
			// only printed.
			detailDataSetView.addRowFilterListener(blcTable);
		} catch (Exception e)
		{
			e.printStackTrace(Message.out);
		}
		blcTable.setRwFlags(1, true);
		blcTable.setDataSet(indexDataSetView);

		TableStaticCell tc=null;
		// two code fields per row: x/y position and count of placed fields
		int x=0, y=0, n=0;
		for (int k=0; k < sortColumn.length; k++)
		{
			if (sortColumn[k].startsWith("gattr"))
				continue;
			// Two code fields per row. Example with three code columns: the first two share y=5
			// (no previous cell), and the third starts a new row at y=5+20+5=30 with x reset to
			// 10.
			if (n%2==0)
			{
				x=10;
				y+=(tc!=null)?tc.height+5:5;
			}
			tc=new TableStaticCell();
			tc.setDockXY(x, y);
			tc.width=55;
			tc.height=20;
			int r=findIndex(d, sortColumn[k]);
			String caption=(r>=0)?(String)d[r][1]:sortColumn[k];
			tc.displayCaption=caption;
			tc.setOptions(4, true);
			blcTable.addStaticCell(tc);
			// The caption is 55 wide plus a 10 gap, so each pair's value column starts at x=75,
			// and the second pair starts at 75+260+10=345.
			x+=tc.width+10;

			TableColumn tcl=new TableColumn();
			tcl.setDockXY(x, y);
			tcl.width=260;
			tcl.height=20;
			tcl.setCellId(sortColumn[k], caption);
			int flags=0;
			if (r>=0)
			{
				if ( d[r][2]!=null) 
					flags=((Number)d[r][2]).intValue();
				ErpPubl.setTableColumnProperty(null, tcl, flags, 0, false, -1);
			}
			blcTable.addColumn(tcl);
			x+=tcl.width+10;
			n++;
		}
		blcTable.initial();
		return blcTable;
	}
	/**
	 * Column order is month, summary, a debit column per selected field, a credit column per
	 * field, the dc marker, then a balance column per field.
	 */
	void initLdgTable() throws DataSetException
	{
		setDataSet(detailDataSetView);
		setRwFlags(1, true);
		int k, i;
		TableColumn tcl=new TableColumn();
		tcl.setCellId("month", "月");
		tcl.setDisplayWidth(24);
		addColumn(tcl);
		tcl=new TableColumn();
		tcl.setCellId("expl", "摘要");
		tcl.setDisplayWidth(128);
		addColumn(tcl);
		// Counts the selected fields. With more than one, captions take a two-part form split by
		// '|'; with exactly one, the field caption is folded in, and the rmb field gets a plain
		// caption.
		for (k=i=0; k < ErpPubl.nameBalanceField.length; k++)
			if ((curVal&1<<k)!=0)
				i++;
			
		for (k=0; k < ErpPubl.nameBalanceField.length; k++)
		{
			if ((curVal&1<<k)==0)
				continue;

			String id=ErpPubl.nameBalanceField[k]+"debit";
			tcl=new TableColumn();
			tcl.setCellId(id, (i!=1)? ("借方发生额|"+ErpPubl.captionBalanceField[k]):(ErpPubl.nameBalanceField[k].equals("rmb")?"借方发生额":("借方"+ErpPubl.captionBalanceField[k])));
			ErpPubl.setScale(tcl, ErpPubl.nameBalanceField[k], ErpPubl.code[0]);
			addColumn(tcl);
		}
		for (k=0; k < ErpPubl.nameBalanceField.length; k++)
		{
			if ((curVal&1<<k)==0)
				continue;

			String id=ErpPubl.nameBalanceField[k]+"credit";
			tcl=new TableColumn();
			tcl.setCellId(id, (i!=1)?("贷方发生额|"+ErpPubl.captionBalanceField[k]):(ErpPubl.nameBalanceField[k].equals("rmb")?"贷方发生额":("贷方"+ErpPubl.captionBalanceField[k])));
			ErpPubl.setScale(tcl, ErpPubl.nameBalanceField[k], ErpPubl.code[0]);
			addColumn(tcl);
		}
		tcl=new TableColumn();
		tcl.setCellId("dc", "借贷");
		// dc is not a column of detailDataSet, so its text comes from getTableCellData.
		tcl.setTableCellDataAccess(this);
		tcl.setDisplayWidth(24);
		tcl.setDataType(16);
		tcl.setOptions(8, true);
		addColumn(tcl);

		for (k=0; k < ErpPubl.nameBalanceField.length; k++)
		{
			if ((curVal&1<<k)==0)
				continue;
			String id=ErpPubl.nameBalanceField[k]+"balance";
			tcl=new TableColumn();
			tcl.setCellId(id, (i!=1)?("余额|"+ErpPubl.captionBalanceField[k]):(ErpPubl.nameBalanceField[k].equals("rmb")?"余额":(ErpPubl.captionBalanceField[k]+"余额")));
			ErpPubl.setScale(tcl, ErpPubl.nameBalanceField[k], ErpPubl.code[0]);
			addColumn(tcl);
		}
	}
	void initLdgSql() throws SQLException, DataSetException
	{
		String selectFields="";
		String sqlWhere="";
		// The month column exists only in detail rows.
		ErpPubl.addColumns(detailDataSet, new String[]{"month"}, new int[]{3});
		for (int k=0; k < codeSort.length(); k++)
		{
			char ch=codeSort.charAt(k);
			// Example: 'a' maps to column acode, '2' to gattr2.
			String name=(ch>='a' && ch<='z')?(ch+"code"):("gattr"+ch);
			sortColumn[k]=name;
			Column c=new Column(name, null, 16);
			indexDataSet.addColumn(c);
			detailDataSet.addColumn((Column)c.clone());
			monthTotalDataSet.addColumn((Column)c.clone());
			if (k!=0) selectFields+=",";
			selectFields+=name;

			// A letter a-z maps to codeFilters[0..25] and a digit d to codeFilters[26+(d-'1')], so
			// '1' uses index 26.
			String codeFilter1=(ch>='a' && ch<='z')?codeFilters[ch-'a']:codeFilters[26+(ch-'1')];
			// A missing filter matches everything and adds no WHERE condition.
			if (codeFilter1==null || codeFilter1.equals("")) codeFilter1="%";
			if (!codeFilter1.equals("%"))
			{
				// Single quotes are doubled first; Utilities.filterFormat then turns the filter
				// into name-like terms joined by ' or '.
				String str=Utilities.filterFormat(" or ", name+" like '%0%'", null, quoteLiteral(codeFilter1));
				if (!sqlWhere.equals("")) sqlWhere+=" and ";
				sqlWhere+="("+str+")";
			}
			int levlLen=ErpPubl.getLevlLen(name.startsWith("gattr")?"gcode":name, 20, "<=");
			if (levlLen>0) levlLenHash.put(name, "");
			// codeLen -1 keeps codes whole, >0 truncates them to that prefix, and 0 means the
			// filter had commas, so getCode matches the split patterns. Example: filter 1001 on a
			// levelled code gives 4, so 100101 groups under 1001; filter 10% gives -1.
			if (codeFilter1.indexOf(',')<0)
				codeLen[k]=(levlLen>0 && !codeFilter1.endsWith("%"))?codeFilter1.length():-1;
			else
			{
				codeLen[k]=0;
				// SQL wildcards % and _ become * and ? for Utilities.like in getCode. Without
				// levels, each pattern gets a trailing * so that getCode keeps the whole code.
				codeFilter1=codeFilter1.replace('%','*').replace('_','?');
				codeFilter[k]=Utilities.splitString(codeFilter1, ',');
				if (levlLen<=0 && codeFilter[k]!=null)
				{
					for (int j=0; j < codeFilter[k].length; j++)
						codeFilter[k][j]+="*";
				}
			}
		}
		// Filters on code positions missing from codeSort still restrict the rows but do not
		// become grouping columns.
		for (int k=0; k < codeFilters.length; k++)
		{
			char ch=(k>=26)?(char)(k-26+'1'):(char)('a'+k);
			if (codeSort!=null && codeSort.indexOf(ch)>=0)
				continue;
			String name=(ch>='a' && ch<='z')?(ch+"code"):("gattr"+ch);
			String codeFilter1=codeFilters[k];
			if (codeFilter1==null || codeFilter1.equals("")) codeFilter1="%";
			if (!codeFilter1.equals("%"))
			{
				String str=Utilities.filterFormat(" or ", name+" like '%0%'", null,
					quoteLiteral(codeFilter1));
				if (!sqlWhere.equals("")) sqlWhere+=" and ";
				sqlWhere+="("+str+")";
			}
		}
		// When the current user has bcode patterns, every query is limited to them.
		if (ErpConfig.curUserBCode!=null)
		{
			String str=Utilities.filterFormat(" OR ", "bcode like '%0%'", null, quoteLiteral(ErpConfig.curUserBCode));
			if (!sqlWhere.equals(""))
				sqlWhere+=" and ";
			sqlWhere+="("+str+")";
		}
		indexDataSet.setSort(new SortDescriptor(null, sortColumn, null, true, false, null));
		monthTotalDataSet.setSort(new SortDescriptor(null, sortColumn, null , true, false, null));

		// maxMonth is the last settled month before month1; amounts up to it come from the balance
		// table, and later months come from vouchers.
		int maxMonth=ErpPubl.getMaxSettledMonth(year, month1, "<", codeFilters[1]);
		sql1="select "+selectFields;
		// Example: month1=5 and maxMonth=2 give an sql2 over months 3 and 4; maxMonth=4 gives no
		// sql2.
		if (maxMonth<month1-1)
			sql2="select "+selectFields;
		sql3="select month,"+selectFields;
		for (int k=0; k < ErpPubl.nameBalanceField.length; k++)
		{
			if ((curVal&1<<k)==0)
				continue;

			String name=ErpPubl.nameBalanceField[k]+"debit";
			sql1=sql1+",sum("+name+")";
			Column c=new Column(name, null , 10);
			indexDataSet.addColumn(c);
			monthTotalDataSet.addColumn((Column)c.clone());
			detailDataSet.addColumn((Column)c.clone());
			name=ErpPubl.nameBalanceField[k]+"credit";
			sql1=sql1+",sum("+name+")";
			c=new Column(name, null , 10);
			indexDataSet.addColumn(c);
			monthTotalDataSet.addColumn((Column)c.clone());
			detailDataSet.addColumn((Column)c.clone());
			name=ErpPubl.nameBalanceField[k]+"balance";
			if (maxMonth!=0)
				sql1+=",sum("+name+"*"+JDBC.sql01Function("month", maxMonth)+")";
			else
				sql1+=",sum("+name+")";
			// indexDataSet columns follow sql1's debit, credit, balance order for each field,
			// which is the column order loadIndexDataSet reads.
			c=new Column(name, null , 10);
			indexDataSet.addColumn(c);
			if (sql2!=null)
			{
				// (vdc+1)/2 and (vdc-1)/(-2) split an amount into debit and credit: for vdc=1 they
				// give 1 and 0, for vdc=-1 they give 0 and 1.
				sql2+=",sum("+ErpPubl.nameBalanceField[k]+"*((vdc+1)/2)),"
					+"sum("+ErpPubl.nameBalanceField[k]+"*((vdc-1)/(-2)))";
			}
			sql3+=",sum("+ErpPubl.nameBalanceField[k]+"*((vdc+1)/2)),"
				+"sum("+ErpPubl.nameBalanceField[k]+"*((vdc-1)/(-2)))";
		}
		for (int k=0; k < ErpPubl.nameBalanceField.length; k++)
		{
			if ((curVal&1<<k)==0)
				continue;
			Column c=new Column(ErpPubl.nameBalanceField[k]+"balance", null, 10);
			detailDataSet.addColumn(c);
		}

		// dc, the row's debit/credit direction, is stored only in indexDataSet; expl is stored
		// only in detail rows.
		Column c=new Column("dc", null, 3);
		indexDataSet.addColumn(c);
		c=new Column("expl", null, 16);
		detailDataSet.addColumn(c);
		sql1+=" from balance where year="+year+" and month<="+maxMonth;
		if (sql2!=null)
			sql2+=" from ivoucher where year="+year+" and month<"+month1+" and month>"+maxMonth;
		sql3+=" from ivoucher where year="+year+" and month<="+month2+" and month>="+month1;

		if (!sqlWhere.equals(""))
		{
			sql1+=" and "+sqlWhere;
			if (sql2!=null) sql2+=" and "+sqlWhere;
			sql3+=" and "+sqlWhere;
		}
		if ((dlgOption&8)==0)
		{
			if (sql2!=null)
				sql2+=" and (kept is not null) and (kept<>0) ";
			sql3+=" and (kept is not null) and (kept<>0) ";
		}
		// sql3 orders by month first, so run can flush totals each time the month changes.
		sql1+=" group by "+selectFields+" order by "+selectFields;
		if (sql2!=null)
			sql2+=" group by "+selectFields+" order by "+selectFields;
		sql3+=" group by month,"+selectFields+" order by month,"+selectFields;
		if (MainApp.isDebug)
		{
			Message.out.println("sql1="+sql1);
			Message.out.println("sql2="+sql2);
			Message.out.println("sql3="+sql3);
		}
	}
	/**
	 * Doubles each single quote (O'B becomes O''B) so the filter can sit inside the quoted like
	 * literal.
	 */
	private static String quoteLiteral(String s)
	{
		StringBuffer sb=new StringBuffer(s.length());
		for (int k=0; k < s.length(); k++)
		{
			char ch=s.charAt(k);
			if (ch=='\'')
				sb.append('\'');
			sb.append(ch);
		}
		return sb.toString();
	}
	/**
	 * Calls the balance table's refilter once per setting of bRefilter, after a row has been
	 * posted.
	 */
	private void refilter()
	{
		if (bRefilter && blcTable!=null)
		{
			bRefilter=false;
			blcTable.refilter();
		}
	}
	/**
	 * Fills indexDataSet from sql1 and then sql2, merging result rows whose grouped code key is
	 * equal. Rows whose account has no dc (findDC returns 0) are skipped.
	 */
	void loadIndexDataSet() throws DataSetException
	{
		indexDataSet.open();
		indexDataSetView=new DataSetView();
		indexDataSetView.setStorageDataSet(indexDataSet);
		indexDataSetView.setSort(indexDataSet.getSort());
		indexDataSetView.open();
		String code[]=new String[codeLen.length];
		int aindex=codeSort.indexOf('a');
		ResultSet rs=null;
		try
		{
			rs=stmt.executeQuery(sql1);
			// Result columns hold the codes at 1..n, then debit, credit and balance for each
			// selected field; with two codes and one field, the amounts are columns 3, 4 and 5.
			for (int k, i, j, n; rs.next();)
			{
				j=1;
				for (i=k=0; k < code.length; k++)
				{
					String s=rs.getString(k+i+1);
					// findDC receives the code as read, before getCode shortens it.
					if (aindex==k)
						j=findDC(s);
					code[k]=getCode(s, k);
				}
				if (j==0)
					continue;

				k=1;
				// A new key inserts a row with the account's dc, or 1 if the account is not found;
				// an existing key reuses its stored dc and adds to its totals.
				boolean fg=Utilities.seekDataSet(indexDataSet, sortColumn, code);
				if (!fg)
				{
					indexDataSet.insertRow(false);
					for (i=0; i < code.length; i++)
						indexDataSet.setString(i, code[i]);
					if (Utilities.seekDataSet(acodeDataSet, "acode", code[aindex]))
					{
						acodeDataSet.getVariant("dc", variant);
						k=variant.getAsInt();
					}
					indexDataSet.setShort("dc", (short)k);
				} else
				{
					indexDataSet.getVariant("dc", variant);
					k=variant.getAsInt();
				}
				for (i=code.length, n=0; n < ErpPubl.nameBalanceField.length; n++)
				{
					if ((curVal&1<<n)==0)
						continue;
					String name=ErpPubl.nameBalanceField[n];
					BigDecimal debit=Type.toBigDecimal((Number)rs.getObject(++i));
					BigDecimal credit=Type.toBigDecimal((Number)rs.getObject(++i));
					BigDecimal balance=Type.toBigDecimal((Number)rs.getObject(++i));
					// flag is the row's dc times the account's dc; doBlcTotal negates the balance
					// when flag is negative.
					doBlcTotal(name, k*j, debit, credit, balance, !fg);
				}
				indexDataSet.post();
				refilter();
			}
		} catch (Exception e)
		{
			e.printStackTrace(Message.out);
		} finally
		{
			try
			{
				rs.close();
			} catch (Exception err)
			{
			}
		}
		// With no unsettled months before month1, the opening totals are already complete.
		if (sql2==null) return;
		try
		{
			rs=stmt.executeQuery(sql2);
			for (int k, i, j, n; rs.next();)
			{
				j=1;
				for (i=k=0; k < code.length; k++)
				{
					String s=rs.getString(k+i+1);
					if (aindex==k)
						j=findDC(s);
					code[k]=getCode(s, k);
				}
				if (j==0) continue;

				k=1;
				boolean fg=Utilities.seekDataSet(indexDataSet, sortColumn, code);
				if (!fg)
				{
					indexDataSet.insertRow(false);
					for (i=0; i < code.length; i++)
						indexDataSet.setString(i, code[i]);
					if (Utilities.seekDataSet(acodeDataSet, "acode", code[aindex]))
					{
						acodeDataSet.getVariant("dc", variant);
						k=variant.getAsInt();
					}
					indexDataSet.setShort("dc", (short)k);
				} else
				{
					indexDataSet.getVariant("dc", variant);
					k=variant.getAsInt();
				}
				for (i=code.length, n=0; n < ErpPubl.nameBalanceField.length; n++)
				{
					if ((curVal&1<<n)==0)
						continue;
					String name=ErpPubl.nameBalanceField[n];
					BigDecimal debit=Type.toBigDecimal((Number)rs.getObject(++i));
					if (debit==null) debit=zeroBigDecimal;
					BigDecimal credit=Type.toBigDecimal((Number)rs.getObject(++i));
					if (credit==null) credit=zeroBigDecimal;
					// sql2 returns only debit and credit, so the balance is derived: debit-credit
					// when j>0, else credit-debit. Example: debit 100, credit 30 and j=1 give 70.
					BigDecimal balance=(j<=0)? (credit.add(debit.negate())):(debit.add(credit.negate()));
					doBlcTotal(name, k*j, debit, credit, balance, !fg);
				}
				indexDataSet.post();
				refilter();
			}
		} catch (Exception e)
		{
			e.printStackTrace(Message.out);
		} finally
		{
			try
			{
				rs.close();
			} catch (Exception err)
			{
			}
		}
	}
	/**
	 * Returns the account's dc, reusing the cached result when the code repeats; an unknown
	 * account gives 0, which callers use to skip the row.
	 */
	int findDC(String acode) throws DataSetException
	{
		if (!oldACode.equals(acode))
		{
			oldACode=acode;
			if (Utilities.seekDataSet(acodeDataSet, "acode", acode))
			{
				acodeDataSet.getVariant("dc", variant);
				oldDC=variant.getAsInt();
			}
			else oldDC=0;
		}
		return oldDC;
	}
	/**
	 * When fg is true the row was just inserted, so values are written as given, nulls included.
	 * When fg is false, only non-zero amounts are added, and a stored null counts as zero.
	 */
	void doBlcTotal(String name, int flag, BigDecimal debit, BigDecimal credit,
		BigDecimal bal, boolean fg) throws DataSetException
	{
		if (fg)
		{
			indexDataSet.setBigDecimal(name+"debit", debit);
			indexDataSet.setBigDecimal(name+"credit", credit);
			// Example: flag -1 and bal 70 store -70.
			if (flag<0 && bal!=null) bal=bal.negate();
			indexDataSet.setBigDecimal(name+"balance", bal);
		}
		else
		{
			if (debit!=null && debit.compareTo(zeroBigDecimal)!=0)
			{
				BigDecimal bd=indexDataSet.getBigDecimal(name+"debit");
				if (bd==null) bd=zeroBigDecimal;
				indexDataSet.setBigDecimal(name+"debit", bd.add(debit));
			}
			if (credit!=null && credit.compareTo(zeroBigDecimal)!=0)
			{
				BigDecimal bc=indexDataSet.getBigDecimal(name+"credit");
				if (bc==null) bc=zeroBigDecimal;
				indexDataSet.setBigDecimal(name+"credit", bc.add(credit));
			}
			if (bal!=null && bal.compareTo(zeroBigDecimal)!=0)
			{
				BigDecimal bb=indexDataSet.getBigDecimal(name+"balance");
				if (bb==null) bb=zeroBigDecimal;
				if (flag<0) bal=bal.negate();
				indexDataSet.setBigDecimal(name+"balance", bb.add(bal));
			}
		}
	}
	/**
	 * Compares the key with the last one and only on a change stores it and seeks again; otherwise
	 * the cursor stays where the last seek left it.
	 */
	boolean seekBlcDataSet(String code[]) throws DataSetException
	{
		boolean fg=true;
		for (int j=0; j < code.length; j++)
		{
			if (!oldBlcCode[j].equals(code[j]))
			{
				fg=false;
				break;
			}
		}
		if (!fg)
		{
			for (int j=0; j < code.length; j++)
				oldBlcCode[j]=code[j];
			oldBlcSeek=Utilities.seekDataSet(indexDataSet, sortColumn, code);
		}
		return oldBlcSeek;
	}
	/**
	 * Same caching for month totals; insertMonthTotalRecord clears this key after emptying the
	 * dataset.
	 */
	boolean seekMonthTotalDataSet(String code[]) throws DataSetException
	{
		boolean fg=true;
		for (int j=0; j < code.length; j++)
		{
			if (!oldMonthCode[j].equals(code[j]))
			{
				fg=false;
				break;
			}
		}
		if (!fg)
		{
			for (int j=0; j < code.length; j++)
				oldMonthCode[j]=code[j];
			oldMonthSeek=Utilities.seekDataSet(monthTotalDataSet, sortColumn, code);
		}
		return oldMonthSeek;
	}
 	/**
 	 * Example with codeLen 0 and codeFilter {2201, 10**}: 220105 matches 2201* and becomes 2201,
 	 * and 1050 matches 10*** and stays whole. A code matching no pattern is returned unchanged.
 	 */
 	String getCode(String code, int level)
 	{
 		if (codeLen[level]<0) return code;
 		if (codeLen[level]>0) return code.substring(0, codeLen[level]);
 		for (int k=0; k < codeFilter[level].length; k++)
 		{
 			if (Utilities.like(code, codeFilter[level][k]+"*"))
 				return (codeFilter[level][k].endsWith("*"))?code:code.substring(0, codeFilter[level][k].length());
 		}
 		return code;
 	}
 
	/**
	 * Writes one opening row per index row, dated month1-1 and carrying only the balance fields,
	 * before the thread starts. The row is labelled 期初余额 (opening balance), or 年初余额 (start-of-year
	 * balance) when month1 is 1.
	 */
	void initDetaliDataSet() throws DataSetException
	{
		monthTotalDataSet.open();
		detailDataSet.open();

		detailDataSetView=new DataSetView();
		detailDataSetView.setStorageDataSet(detailDataSet);

		for (indexDataSet.first(); indexDataSet.inBounds(); indexDataSet.next())
		{
			detailDataSet.insertRow(false);
			detailDataSet.setShort("month", (short)(month1-1));
			String s=(month1!=1)?"期初余额":"年初余额";
			detailDataSet.setString("expl", s);
			for (int k=0; k < sortColumn.length; k++)
			{
				String name=sortColumn[k];
				detailDataSet.setString(name, indexDataSet.getString(name));
			}
			for (int k=0; k < ErpPubl.nameBalanceField.length; k++)
			{
				if ((curVal&1<<k)!=0)
				{
					String name=ErpPubl.nameBalanceField[k]+"balance";
					detailDataSet.setBigDecimal(name, indexDataSet.getBigDecimal(name));
				}
			}
			detailDataSet.post();
		}

		// The thread runs sql3 on the same statement and closes it when done.
		thread=new Thread(this);
		thread.start();
	}
	/**
	 * Streams sql3 rows, ordered by month and then codes, into running totals.
	 */
	public void run()
	{
		breakThread=false;
		ResultSet rs=null;
		try
		{
			rs=stmt.executeQuery(sql3);
			String code[]=new String[codeSort.length()];
			int lastMonth=0;
			boolean fg=false, fg1=true;
			// j1 is the first amount column after month and the codes; with two codes, amounts
			// start at column 4.
			int aindex=codeSort.indexOf('a'), j1=1+code.length+1;
			int k10=0;
			for (; rs.next() && !breakThread; )
			{
				int k1=((Number)rs.getObject(1)).intValue();
				String acode=null;
				for (int k=0, j=1; k < code.length; k++)
				{
					code[k]=getCode(rs.getString(k+j+1), k);
					if (k==aindex)
						acode=code[k];
				}
				int dc=findDC(acode);
				if (dc==0)
					continue;
				k10++;
				if (fg1)
				{
					lastMonth=k1;
					fg1=false;
				}
				else if (lastMonth!=k1)
				{
					synchronized (detailDataSet)
					{
						insertMonthTotalRecord(lastMonth);
						lastMonth=k1;
					}
				}
				// A key first seen in vouchers gets a new index row. oldBlcSeek is set because the
				// cursor now rests on that row, whose key seekBlcDataSet has already cached.
				if (!seekBlcDataSet(code))
				{
					indexDataSet.insertRow(false);
					for (int k=0; k < code.length; k++)
						indexDataSet.setString(sortColumn[k], code[k]);
					int k=1;
					if (Utilities.seekDataSet(acodeDataSet, "acode", code[aindex]))
					{
						acodeDataSet.getVariant("dc", variant);
						k=variant.getAsInt();
					}
					indexDataSet.setShort("dc", (short)k);
					indexDataSet.post();
					refilter();
					oldBlcSeek=true;
				}
				if (!seekMonthTotalDataSet(code))
				{
					monthTotalDataSet.insertRow(false);
					for (int k=0; k < code.length; k++)
						monthTotalDataSet.setString(sortColumn[k], code[k]);
					monthTotalDataSet.post();
					oldMonthSeek=true;
				}
				// bdc is the row's direction: a debit lowers the balance when bdc<0, and a credit
				// lowers it when bdc>0. Example: bdc=1 and credit 50 on a balance of 200 give 150.
				int k9=j1;
				indexDataSet.getVariant("dc", variant);
				int bdc=variant.getAsInt();
				int i=0;
				for (int k=0; k < ErpPubl.nameBalanceField.length; k++)
				{
					if ((curVal&1<<k)==0)
						continue;
					String name=ErpPubl.nameBalanceField[k]+"debit";
					BigDecimal debit=Type.toBigDecimal((Number)rs.getObject(k9++));
					if (debit!=null && debit.compareTo(zeroBigDecimal)!=0)
					{
						BigDecimal bd=monthTotalDataSet.getBigDecimal(name);
						monthTotalDataSet.setBigDecimal(name, (bd!=null)?bd.add(debit):debit);
						monthTotalDataSet.post();
						bd=indexDataSet.getBigDecimal(name);
						indexDataSet.setBigDecimal(name, (bd!=null)?bd.add(debit):debit);
						name=ErpPubl.nameBalanceField[k]+"balance";
						bd=indexDataSet.getBigDecimal(name);
						if (bdc<0) debit=debit.negate();
						indexDataSet.setBigDecimal(name, (bd!=null)?bd.add(debit):debit);
						indexDataSet.post();
						refilter();
					}
					i++;
					name=ErpPubl.nameBalanceField[k]+"credit";
					BigDecimal credit=Type.toBigDecimal((Number)rs.getObject(k9++));
					if (credit!=null && credit.compareTo(zeroBigDecimal)!=0)
					{
						BigDecimal bd=monthTotalDataSet.getBigDecimal(name);
						monthTotalDataSet.setBigDecimal(name, (bd!=null)?bd.add(credit):credit);
						monthTotalDataSet.post();
						bd=indexDataSet.getBigDecimal(name);
						indexDataSet.setBigDecimal(name, (bd!=null)?bd.add(credit):credit);
						name=ErpPubl.nameBalanceField[k]+"balance";
						bd=indexDataSet.getBigDecimal(name);
						if (bdc>0) credit=credit.negate();
						indexDataSet.setBigDecimal(name, (bd!=null)?bd.add(credit):credit);
						indexDataSet.post();
						refilter();
					}
					i++;
				}
			}
			// The last month is flushed only if at least one row was counted.
			if (k10>0)
				synchronized (detailDataSet)
				{
					insertMonthTotalRecord(lastMonth);
				}
		} catch (Exception e)
		{
			e.printStackTrace(Message.out);
		} finally
		{
			try
			{
				if (rs!=null) rs.close();
				// The month dataset and the statement are closed once streaming ends, whether it
				// ends normally or by an error.
				if (monthTotalDataSet!=null) monthTotalDataSet.close();
				if (stmt!=null) stmt.close();
				thread=null;
			} catch (Exception err)
			{
			}
		}
	}
	/**
	 * For each code key seen in the month, appends a 本月合计 (month total) row with the month's debit
	 * and credit and the running balance. From month 2 on, it also appends a 本年累计 (year-to-date)
	 * row with the accumulated index values. It then clears the month totals and their seek cache.
	 */
	void insertMonthTotalRecord(int month1) throws DataSetException
	{
		String code[]=new String[sortColumn.length];
		for (monthTotalDataSet.first(); monthTotalDataSet.inBounds(); monthTotalDataSet.next())
		{
			if (breakThread)
				return;
			// 根据月合计中的代码值重新定位总帐表
			for (int k=0; k < sortColumn.length; k++)
				code[k]=monthTotalDataSet.getString(sortColumn[k]);
			// Repositions indexDataSet on this key so that the balance and year-to-date values
			// read below belong to it.
			seekBlcDataSet(code);
			detailDataSet.insertRow(false);
			detailDataSet.setShort("month", (short)month1);
			detailDataSet.setString("expl", "本月合计");
			for (int k=0; k < sortColumn.length; k++)
			{
				String name=sortColumn[k];
				detailDataSet.setString(name, code[k]);
			}
			for (int k=0; k < ErpPubl.nameBalanceField.length; k++)
			{
				if ((curVal&1<<k)==0)
					continue;
				String name=ErpPubl.nameBalanceField[k]+"debit";
				detailDataSet.setBigDecimal(name, monthTotalDataSet.getBigDecimal(name));
				name=ErpPubl.nameBalanceField[k]+"credit";
				detailDataSet.setBigDecimal(name, monthTotalDataSet.getBigDecimal(name));

				name=ErpPubl.nameBalanceField[k]+"balance";
				detailDataSet.setBigDecimal(name, indexDataSet.getBigDecimal(name));
			}
			detailDataSet.post();

			if (month1>1)
			{
				detailDataSet.insertRow(false);
				detailDataSet.setShort("month", (short)month1);
				detailDataSet.setString("expl", "本年累计");
				for (int k=0; k < sortColumn.length; k++)
				{
					String name=sortColumn[k];
					detailDataSet.setString(name, code[k]);
				}
				for (int k=0; k < ErpPubl.nameBalanceField.length; k++)
				{
					if ((curVal&1<<k)==0)
						continue;
					String name=ErpPubl.nameBalanceField[k]+"debit";
					detailDataSet.setBigDecimal(name, indexDataSet.getBigDecimal(name));
					name=ErpPubl.nameBalanceField[k]+"credit";
					detailDataSet.setBigDecimal(name, indexDataSet.getBigDecimal(name));
					name=ErpPubl.nameBalanceField[k]+"balance";
					detailDataSet.setBigDecimal(name, indexDataSet.getBigDecimal(name));
				}
				detailDataSet.post();
			}
		}
		// Clearing the cache forces the next seekMonthTotalDataSet to search the emptied dataset
		// again.
		monthTotalDataSet.deleteAllRows();
		for (int k=0; k < oldMonthCode.length; k++)
			oldMonthCode[k]="";
	}
	public static void queryGeneralLdg(int year, int month1, int month2,
		  String codeSort) throws SQLException, DataSetException
	{
		// Returns without action for negative values, an inverted month range or a null sort;
		// otherwise the year and months go into ErpPubl.ymd slots 0, 1 and 4.
		if (year<0 || month1<0 || month2<0 || month1 > month2 || codeSort==null)
			return;
		if (!ErpDialogPanel.askQueryDayBalance(null, 0x6e, codeSort))
			 return;
		ErpPubl.ymd[0]=year;
		ErpPubl.ymd[1]=month1;
		ErpPubl.ymd[4]=month2;
		// When bit 8 of the other-options value is set, gcodeAttrSettle supplies a replacement
		// sort string in o[0] and a filter array in o[1].
		if ((ErpConfig.getOtherOption0()&8)!=0)
		{
			Object o[]=ErpLdgTable.gcodeAttrSettle(ErpPubl.codeSort, ErpPubl.code);
			queryGeneralLdg(null, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4], (String)o[0],
				(String[])o[1], ErpPubl.iCurVal, ErpPubl.dlgOption);
		} else
		{
			queryGeneralLdg(null, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4],
				ErpPubl.codeSort, ErpPubl.code, ErpPubl.iCurVal, ErpPubl.dlgOption);
		}
	}
	/**
	 * Here the dialog, given s, supplies all parameters.
	 */
	public static void queryGeneralLdg(String s) throws SQLException, DataSetException
	{
		if (!ErpDialogPanel.askQueryDayBalance(s, 0x6e, null))
			return;
		if ((ErpConfig.getOtherOption0()&8)!=0)
		{
			Object o[]=ErpLdgTable.gcodeAttrSettle(ErpPubl.codeSort, ErpPubl.code);
			queryGeneralLdg(null, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4], (String)o[0],
				(String[])o[1], ErpPubl.iCurVal, ErpPubl.dlgOption);
		} else
		{
			queryGeneralLdg(null, ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[4],
				ErpPubl.codeSort, ErpPubl.code, ErpPubl.iCurVal, ErpPubl.dlgOption);
		}
	}
	public static void queryGeneralLdg(int year, int month1, int month2,
		String codeSort, String[] codeFilters, int curVal)
		throws SQLException, DataSetException
	{
		// dlgOption 8 drops the kept condition on vouchers.
		queryGeneralLdg(null, year, month1, month2, codeSort, codeFilters, curVal, 8);
	}
	/**
	 * Sets conn as the default JDBC connection while building, since the constructor takes its
	 * statement from there; the previous default is restored in finally, even on failure.
	 */
	public static void queryGeneralLdg(Connection conn, int year, int month1, int month2,
		String codeSort, String[] codeFilters, int curVal, int dlgOption)
		throws SQLException, DataSetException
	{
		Connection currentConnection=JDBC.getDefaultJdbcConnection();
		try
		{
			if (conn!=null)
				JDBC.defaultJdbcConnection=conn;
			final ErpGeneralLdgTable table=
				new ErpGeneralLdgTable(year, month1, month2, codeSort, codeFilters, curVal, dlgOption);
			table.connection=conn;
			DataWindow datawindow=new ErpGeneralLdgTableWindow(table);
			datawindow.addDataSet(table.indexDataSetView);
			datawindow.addDataSet(table.detailDataSetView);
			datawindow.addDataSet(table.indexDataSet);
			datawindow.addDataSet(table.detailDataSet);
			Table blcTable=table.createBlcTable();
			// Rows may still arrive from the thread, so an empty view now makes the balance table
			// refilter after the first post.
			if (table.indexDataSetView.getRowCount()<=0)
				table.bRefilter=true;
			table.indexDataSetView.first();
			Dimension blcSize=blcTable.getPreferredSize();
			Dimension d=table.getPreferredSize();
			// The grid's preferred height is reduced by the balance table's height so that both
			// fit the window.
			d=new Dimension(d.width, d.height-blcSize.height);
			table.setPreferredSize(d);
			String title="总帐查询："+table.year+"年"+table.month1+"月至"+table.month2+"月";
			ScrollBarPanel scrollBarPanel = new ScrollBarPanel(table, 3);
			JSplitPane pane=
				new JSplitPane(JSplitPane.VERTICAL_SPLIT, blcTable, scrollBarPanel);
			pane.setUI(new NoKeyActionsSplitPaneUI());
			blcTable.setPreferredSize(blcSize);
			blcTable.setMinimumSize(blcSize);
			datawindow.createSqlInternalFrame(title, pane, new JComponent[]{blcTable, table}, blcTable);
		} finally
		{
			JDBC.defaultJdbcConnection=currentConnection;
		}
	}
}
