/*
 * Builds a client balance grid for one year and month. Voucher sums are read with two grouped SQL
 * queries, debit vouchers first and then credit vouchers, and merged per code combination into an
 * in-memory TableDataSet. Rows are then filtered by balance sign and by a range of overdue days,
 * and the grid shows them with a totals row. The constructor copies its settings from ErpPubl
 * statics, which the static create and query methods fill through a dialog. The "viewdetail"
 * command swaps those statics for a moment to open the ledger for the selected row.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.JComponent;

import melrarix.awt.ScrollBarPanel;
import melrarix.print.Print;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * Each character of codeHeads is a head: a letter c stands for column "<c>code" and a digit d for
 * "gattr<d>". codeFilter is indexed by c-'a' for letters and by 26+d-'1' for digits.
 */
public class ErpClientBalanceTable extends GridTable
{
	int year;
	int month;
	/**
	 * Currency bit mask: 1 shows rmbbalance, 2 shows fcybalance, 4 shows usdbalance. Totals are
	 * summed only for the set bits.
	 */
	int curVal;
	/**
	 * Balance condition bits: 1 keeps positive balances, 2 keeps negative ones, 4 keeps zero ones.
	 * Bit 4 also adds the overdue column and fills rdated.
	 */
	int blcCon;
	String codeHeads;
	String[] codeFilter;
	
	public ErpClientBalanceTable(String[] codeFilter,String codeHeads)
	{
		this.setAcceptActionCommands(new String[]{"viewdetail"});
		this.setBottomFixedRows(1);
		this.codeFilter=codeFilter;
		this.codeHeads=codeHeads;
		blcCon=ErpPubl.csBlcCon;
		int temp=getLeftFixedColumns(codeHeads);
		// Only letter heads become grid columns, so at most three of them are frozen on the left.
		setLeftFixedColumns(temp<=3?temp:3);
		// A zero condition falls back to 1, which keeps only positive balances.
		if(blcCon==0) blcCon=1;
		year=ErpPubl.ymd[0];
		month=ErpPubl.ymd[1];
		endDate=ErpPubl.csDate;
		theDate=Calendar.getInstance();
		// Only the three currency bits are kept; zero falls back to 1, so at least the rmbbalance
		// column exists.
		curVal=ErpPubl.iCurVal&7;
		if(curVal==0) curVal=1;
		totalBlc=new BigDecimal[3];
		// The totals start at zero and are built up in filterBlcDataSet before the columns read
		// them.
		for(int i=0;i<totalBlc.length;i++) totalBlc[i]=zeroBigDecimal;
		outDay1=ErpPubl.outDay1;
		outDay2=ErpPubl.outDay2;
		java.sql.Connection connection=null;
		try
		{
			// stmt serves every query in initBlcTable and is closed in the finally block, so all
			// database reads must happen during construction.
			connection=JDBC.getDefaultJdbcConnection();
			stmt=connection.createStatement();
			initBlcTable();
		}
		catch(Exception err)
		{
			// A failure is only logged; the table keeps whatever data and columns were built
			// before it.
			err.printStackTrace(Message.out);
		}
		finally
		{
			// bar is created in initBlcDataSet, so it is still null if the connection failed
			// first.
			if(bar!=null) bar.dispose();
			try
			{
				stmt.close();
			}
			catch(Exception err3) {}
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if(e.getActionCommand().equals("viewdetail")) queryClientLdg();
	}
	
	public void queryClientLdg()
	{
		// Snapshot of every global query setting, so the finally block restores them even when the
		// ledger query throws.
		final int save_year=ErpPubl.ymd[0];
		final int save_month=ErpPubl.ymd[1];
		final int save_curVal=ErpPubl.iCurVal;
		final int save_blcCon=ErpPubl.blcCondition;
		final String save_codeSort=ErpPubl.codeSort;
		final String save_outDay1=ErpPubl.outDay1;
		final String save_outDay2=ErpPubl.outDay2;
		final Calendar save_csDate=ErpPubl.csDate;
		String[] code_save=new String[codeFilter.length];
		System.arraycopy(ErpPubl.code,0,code_save,0,ErpPubl.code.length);
		if(codeFilter.length>26) System.arraycopy(ErpGCodeDialogPanel.attrCode,0,code_save,26,ErpGCodeDialogPanel.attrCode.length);
		try
		{
			ErpPubl.ymd[0]=year;
			ErpPubl.ymd[1]=month;
			ErpPubl.blcCondition=blcCon;
			ErpPubl.iCurVal=curVal;
			String temp="";
			// Copies the current row's code values into the global filters: a letter head goes to
			// ErpPubl.code[c-'a'] and a digit head to attrCode[c-'1']. For example, head 'c' fills
			// ErpPubl.code[2] from the row's ccode.
			for(int i=0;i<codeHeads.length();i++)
			{
				char c=codeHeads.charAt(i);
				if((c>='a'&&c<='z')||(c>='A'&&c<='Z'))
				{
					temp=temp+c;
					ErpPubl.code[c-'a']=dataSet.getString(c+"code");
				}
				else
				{
					ErpGCodeDialogPanel.attrCode[c-'1']=dataSet.getString("gattr"+c);
				}
			}
			// The ledger sort order keeps only the letter heads.
			ErpPubl.codeSort=temp;
			ErpPubl.outDay1=outDay1;
			ErpPubl.outDay2=outDay2;
			ErpPubl.csDate=endDate;
			String temp2=ErpPubl.getCheckHeadsC();
			// A null from getCheckHeadsC skips the ledger query, but the state is still restored.
			if(temp2!=null) ErpClientLdgTable._queryClientLdg(temp2,"往来帐查询");
		}
		catch(Exception err)
		{
			err.printStackTrace(Message.out);
		}
		finally
		{
			ErpPubl.ymd[0]=save_year;
			ErpPubl.ymd[1]=save_month;
			ErpPubl.blcCondition=save_blcCon;
			ErpPubl.iCurVal=save_curVal;
			ErpPubl.codeSort=save_codeSort;
			ErpPubl.outDay1=save_outDay1;
			ErpPubl.outDay2=save_outDay2;
			ErpPubl.csDate=save_csDate;
			System.arraycopy(code_save,0,ErpPubl.code,0,ErpPubl.code.length);
			if(codeFilter.length>26) System.arraycopy(code_save,26,ErpGCodeDialogPanel.attrCode,0,ErpGCodeDialogPanel.attrCode.length);
		}
	}
	
	/**
	 * Counts the heads outside '1'..'9', which are the letter heads that get grid columns. For
	 * example, "ag12" gives 2, and null gives 0.
	 */
	public static int getLeftFixedColumns(String _codeHeads)
	{
		int temp=0;
		if(_codeHeads!=null)
		{
			for(int i=0;i<_codeHeads.length();i++)
			{
				char c=_codeHeads.charAt(i);
				if(c<'1'||c>'9') temp++;
			}
		}
		return temp;
	}
	
	public void keyPressed(KeyEvent e)
	{
		super.keyPressed(e);
		try
		{
			if(e.isControlDown())
			{
				int temp=e.getKeyCode();
				switch(temp)
				{
				// Ctrl+L opens the locate dialog with the shared parmHash, so earlier locate
				// parameters are reused.
				case KeyEvent.VK_L:
					ErpPubl.locateTable(this,parmHash);
					break;
				default:
					break;
				}
			}
		}
		catch(Exception err)
		{
			err.printStackTrace(Message.out);
		}
	}
	
	public void find()
	{
		try
		{
			// Locate spec: the direction column, then a newline, then the two balance columns.
			String temp="dc\nrmbbalance,fcybalance";
			ErpPubl.locateTable(this,temp,"定位",parmHash);
		}
		catch(Exception err)
		{
			err.printStackTrace(Message.out);
		}
	}
	
	/**
	 * Reused read buffer for getVariant calls in the filter and date checks.
	 */
	private Variant v=new Variant();
	private BigDecimal zeroBigDecimal=new BigDecimal(0);
	private Hashtable parmHash=new Hashtable();
	BigDecimal[] totalBlc;
	String outDay1;
	String outDay2;
	/**
	 * Side output of isOutDate: the overdue days for the row just checked, or null.
	 * filterBlcDataSet reads it right after the call.
	 */
	Integer nDay=null;
	Statement stmt;
	ProgressBar bar;
	TableDataSet blcDataSet;
	Calendar endDate;
	/**
	 * Reused Calendar for the row dates compared against endDate.
	 */
	Calendar theDate;

	/**
	 * The data must be loaded and filtered before any columns are created, because each total cell
	 * captures the totalBlc element as it is at that moment.
	 */
	void initBlcTable() throws DataSetException
	{
		initBlcDataSet();
		filterBlcDataSet();
		setDataSet(blcDataSet);
		setRwFlags(1,true);
		Hashtable fieldHash=new Hashtable();
		ResultSet r=null;
		try
		{
			// In LIKE, '_' matches a single character, so this fetches the one-letter code fields
			// such as "acode". Each row is stored by fieldname as {fieldname, dispname, flags,
			// codelen}.
			r=stmt.executeQuery("select fieldname,dispname,flags,codelen from bfield where fieldname like '_code'");
			ResultSetMetaData meta=r.getMetaData();
			int c=meta.getColumnCount();
			while(r.next())
			{
				Object[] obj=new Object[c];
				for(int i=0;i<c;i++) obj[i]=r.getObject(i+1);
				fieldHash.put(obj[0],obj);
			}
		}
		catch(Exception err)
		{
			err.printStackTrace(Message.out);
		}
		finally
		{
			// If the query failed, r is null and the resulting exception is swallowed here.
			try{r.close();}catch(Exception err2) {}
		}
		// The "Total" caption goes on the last letter column. For example, with codeHeads "ag12"
		// and attrCount 2, sum_idx is 3-2=1, which is the 'g' column.
		int sum_idx=codeHeads.length()-1;
		char lastHead=codeHeads.charAt(sum_idx);
		if(lastHead<'a'||lastHead>'z')
		{
			sum_idx-=ErpGCodeDialogPanel.attrCount;
		}
		// Digit heads stay in the data set only and get no grid column.
		for(int i=0;i<codeHeads.length();i++)
		{
			char c=codeHeads.charAt(i);
			if(c>='a'&&c<='z')
			{
				TableColumn column=new TableColumn();
				String temp2=((c>='a'&&c<='z')?(c+"code"):("gattr"+c));
				column.setCellId(temp2,null);
				Object[] obj=(Object[])fieldHash.get(temp2);
				if(obj!=null)
				{
					if(obj[1]!=null) column.displayCaption=(String)obj[1];
					int temp_flag=(obj[2]!=null?((Number)obj[2]).intValue():0);
					int temp_len=(obj[3]!=null?((Number)obj[3]).intValue():0);
					ErpPubl.setTableColumnProperty(null,column,temp_flag,temp_len,false,-1);
				}
				if(i==sum_idx) column.setBottomValue(new Object[]{"合计："});
				addColumn(column);
			}
		}
		// The overdue-days column appears when zero balances are kept or an end date is set.
		if((blcCon&4)!=0||endDate!=null)
		{
			TableColumn column=new TableColumn();
			column.setCellId("nday","逾期天数");
			addColumn(column);
		}
		{
			TableColumn column=new TableColumn();
			column.setCellId("rdate","预收付日期");
			addColumn(column);
		}
		{
			TableColumn column=new TableColumn();
			column.setCellId("odate","业务发生日期");
			addColumn(column);
		}
		{
			TableColumn column=new TableColumn();
			column.setCellId("dc","借贷");
			column.setDataType(Variant.STRING);
			column.setOptions(8,true);
			column.setDisplayWidth(24);
			// Maps the stored direction 1/-1 to debit/credit. The bottom cell shows debit because
			// filterBlcDataSet sums the totals in the debit direction.
			column.createShortStringMap(new short[]{1,-1},new String[]{"借","贷"});
			column.setBottomValue(new Object[]{"借"});
			addColumn(column);
		}
		// Counts the selected currencies. With a single one the caption is plain; otherwise every
		// balance column gets a grouped "余额|..." header.
		int temp=0;
		for(int i=0;i<ErpPubl.nameBalanceField.length;i++)
			if((curVal&(1<<i))!=0) temp++;
		if((curVal&1)!=0)
		{
			TableColumn column=new TableColumn();
			column.setCellId("rmbbalance",(temp==1)?("余额"):("余额|"+ErpPubl.captionBalanceField[0]));
			column.setBottomValue(new Object[]{totalBlc[0]});
			addColumn(column);
		}
		if((curVal&2)!=0)
		{
			TableColumn column=new TableColumn();
			column.setCellId("fcybalance",(temp==1)?(ErpPubl.captionBalanceField[1]+"余额"):("余额|"+ErpPubl.captionBalanceField[1]));
			column.setBottomValue(new Object[]{totalBlc[1]});
			addColumn(column);
		}
		if((curVal&4)!=0)
		{
			TableColumn column=new TableColumn();
			column.setCellId("usdbalance",(temp==1)?(ErpPubl.captionBalanceField[2]+"余额"):("余额|"+ErpPubl.captionBalanceField[2]));
			column.setBottomValue(new Object[]{totalBlc[2]});
			addColumn(column);
		}
		initial();
		try
		{
			blcDataSet.first();
		}
		catch(Exception item_err) {}
	}

	/**
	 * Walks every internal row. Rows failing the sign or day rules are deleted, and the kept rows
	 * are added into totalBlc and get their nday value.
	 */
	void filterBlcDataSet() throws DataSetException
	{
		bar.setProgressMaxValue(blcDataSet.getRowCount());
		bar.setProgressText("过滤余额......");
		int rowCount=blcDataSet.getRowCount();
		for(int i=1;i<=rowCount;i++)
		{
			bar.setProgressValue(i);
			if(blcDataSet.goToInternalRow(i))
			{
				blcDataSet.getVariant("property",v);
				// A missing property counts as 0, so the rmbbalance is tested; bit 0x10 tests
				// fcybalance instead.
				int tempProperty=(v.isNull()?0:v.getAsInt());
				blcDataSet.getVariant("dc",v);
				int tempDc=(v.isNull()?1:v.getAsInt());
				BigDecimal temp=blcDataSet.getBigDecimal(((tempProperty&0x10)==0)?("rmbbalance"):("fcybalance"));
				if(temp==null) temp=zeroBigDecimal;
				// Rounding to two decimals makes tiny remainders such as 0.004 count as zero.
				int cond=temp.setScale(2,BigDecimal.ROUND_HALF_UP).signum();
				// A row survives only if its sign is allowed by blcCon and isOutDate accepts it.
				// For example, with blcCon=1 and cond=-1, the second clause fails and the row is
				// deleted. isOutDate runs only when the sign test passes.
				if(!((((blcCon&1)!=0)||cond<=0)&&(((blcCon&2)!=0)||cond>=0)&&(((blcCon&4)!=0)||cond!=0))||!isOutDate(cond))
				{
					blcDataSet.deleteRow();
					blcDataSet.post();
				}
				else
				{
					// Totals run in the debit direction: with curVal 3 and a kept row of dc -1 and
					// rmbbalance 100, totalBlc[0] drops by 100.
					for(int j=0;j<totalBlc.length;j++)
					{
						if((curVal&(1<<j))!=0)
						{
							if(tempDc>0)
								totalBlc[j]=totalBlc[j].add(blcDataSet.getBigDecimal(ErpPubl.nameBalanceField[j]+"balance"));
							else totalBlc[j]=totalBlc[j].subtract(blcDataSet.getBigDecimal(ErpPubl.nameBalanceField[j]+"balance"));
						}
					}
					if(nDay!=null)
					{
						blcDataSet.setInt("nday",nDay.intValue());
						blcDataSet.post();
					}
				}
			}
		}
	}

	/**
	 * Decides whether a row falls inside the outDay1..outDay2 range and leaves the day count in
	 * nDay. Negative balances always pass.
	 */
	boolean isOutDate(int cond) throws DataSetException
	{
		if(cond<0)
		{
			nDay=null;
			return true;
		}
		if(cond>0)
		{
			nDay=null;
			// Without an end date, positive balances always pass and get no day count.
			if(endDate==null) return true;
			blcDataSet.getVariant("rdate",v);
			if(v.isNull()) blcDataSet.getVariant("odate",v);
			if(v.isNull())
			{
				// A row with neither rdate nor odate passes only when no day bound is set.
				if((outDay1!=null)||(outDay2!=null)) return false;
				return true;
			}
			java.sql.Timestamp date1=v.getTimestamp();
			theDate.setTime(new java.sql.Date(date1.getTime()));
			int diffDay=Utilities.diffDate(endDate,theDate);
			// A difference of zero leaves nday empty.
			if((diffDay!=0)) nDay=new Integer(diffDay);
			// Both bounds are inclusive: outDay1 "30" with outDay2 "60" keeps differences from 30
			// to 60. A non-numeric bound throws NumberFormatException, which ends the filtering.
			if(((outDay1!=null)&&(diffDay<Integer.parseInt(outDay1)))||((outDay2!=null)&&(diffDay>Integer.parseInt(outDay2)))) return false;
			return true;
		}
		else
		{
			// Zero balances measure rdated against rdate, or odate when rdate is missing. If
			// either date is missing the difference is 0, which must still fit the bounds; for
			// example, outDay1 "1" drops such a row.
			nDay=null;
			java.sql.Timestamp date2=null;
			java.sql.Timestamp date1=null;
			blcDataSet.getVariant("rdate",v);
			if(v.isNull()) blcDataSet.getVariant("odate",v);
			if(!v.isNull()) date2=v.getTimestamp();
			blcDataSet.getVariant("rdated",v);
			if(!v.isNull()) date1=v.getTimestamp();
			int diffDay=0;
			if(date1!=null&&date2!=null)
			{
				Calendar endCal=Calendar.getInstance();
				endCal.setTime(new java.sql.Date(date1.getTime()));
				theDate.setTime(new java.sql.Date(date2.getTime()));
				diffDay=Utilities.diffDate(endCal,theDate);
				if((diffDay!=0)) nDay=new Integer(diffDay);
			}
			if(((outDay1!=null)&&(diffDay<Integer.parseInt(outDay1)))||((outDay2!=null)&&(diffDay>Integer.parseInt(outDay2)))) return false;
			return true;
		}
	}

	/**
	 * Fills blcDataSet from two grouped queries that share one WHERE clause. Debit-voucher rows
	 * are inserted first, and credit-voucher rows are then merged into them by code columns.
	 */
	void initBlcDataSet() throws DataSetException
	{
		// The row total is unknown, so the progress count wraps after 63 and only shows activity.
		final int process_max_value=63;
		bar=new ProgressBar("往来余额查询",process_max_value);
		bar.setProgressText("检索借方余额......");
		blcDataSet=new TableDataSet();
		final String prefix="select ";
		String sqlcode="";
		String group="property,dc";
		String filter="";
		// Takes accounts whose property has bit 8 set (property mod 16 >= 8), summed from the
		// year's first month through the chosen month.
		final String postfix=",property,dc,sum(rmb),sum(fcy),sum(usd),max(odate),max(vdate),max(rdate) from ivoucher,acode where ivoucher.acode=acode.acode and ("+JDBC.sqlModFunction("property",16)+">=8) and year="+year+" and month<="+month;
		String[] code=new String[codeHeads.length()];
		int i;
		for(i=0;i<codeHeads.length();i++)
		{
			char c=codeHeads.charAt(i);
			String h=(c>='a'&&c<='z')?(c+"code"):("gattr"+c);
			code[i]=h;
			h="ivoucher."+h;
			if(i!=0) sqlcode=sqlcode+',';
			sqlcode=sqlcode+h;
			group=group+','+h;
			final Column dCode=new Column(code[i],null,Variant.STRING);
			blcDataSet.addColumn(dCode);
			String temp=(c>='a'&&c<='z')?(codeFilter[c-'a']):(codeFilter[26+c-'1']);
			// An empty or null filter becomes "%", which adds no condition.
			if(temp==null||temp.equals("")) temp="%";
			if(!temp.equals("%"))
			{
				// Single quotes are doubled before the value is placed inside the LIKE pattern.
				temp=Utilities.filterFormat(" or ",h+" like '%0%'",null,quoteLiteral(temp));
				filter=filter+" and ("+temp+")";
			}
		}
		{
			// Data set layout after the n code columns: property at n, dc at n+1, the three
			// balances at n+2..n+4, then odate, rdate, rdated and nday.
			String[] code2=new String[]{"property","dc","rmbbalance","fcybalance","usdbalance","odate","rdate","rdated","nday"};
			int[] dtype2=new int[]{Variant.INT,Variant.INT,Variant.BIGDECIMAL,Variant.BIGDECIMAL,Variant.BIGDECIMAL,Variant.TIMESTAMP,Variant.TIMESTAMP,Variant.TIMESTAMP,Variant.INT};
			ErpPubl.addColumns(blcDataSet,code2,dtype2);
		}
		blcDataSet.setSort(new SortDescriptor(null,code,null,true,false,null));
		String sql=prefix+sqlcode+postfix;
		// positions in the result set after the code columns: property,dc,rmb,fcy,usd,odate,vdate,rdate
		final int _dc=code.length+1;
		final int _balance=code.length+2;
		// These are 0-based result positions and the getters below add 1. _odate reads max(odate),
		// _rdate reads max(vdate) and _rdated reads max(rdate).
		final int _odate=code.length+5;
		final int _rdate=code.length+6;
		final int _rdated=code.length+7;
		String subfilter=ErpPubl.getUCodeFilterWhere('a',false);
		if(subfilter!=null)
		{
			sql=sql+" and "+subfilter;
		}
		if(ErpConfig.curUserBCode!=null)
		{
			String temp3=Utilities.filterFormat(" or ","ivoucher.bcode like '%0%'",null,quoteLiteral(ErpConfig.curUserBCode));
			sql=sql+" and ("+temp3+")";
		}
		if(!filter.equals("")) sql=sql+filter;
		// Keeps the shared WHERE clause without the vdc condition for the credit query.
		String sql_save=sql;
		sql=sql+" and (vdc=1) group by "+group;
		if(MainApp.isDebug) Message.out.println(sql);
		blcDataSet.open();
		// Drops the last four columns (odate, rdate, rdated, nday). The rest sit at the same
		// positions in the result set and in the data set.
		int colCount=blcDataSet.getColumnCount()-4;
		int[] dtype=new int[colCount];
		for(i=0;i<colCount;i++)
		{
			dtype[i]=blcDataSet.getColumn(i).getDataType();
		}
		ResultSet r=null;
		int process_cnt=0;
		try
		{
			r=stmt.executeQuery(sql);
			while(r.next())
			{
				bar.setProgressValue(++process_cnt);
				// Wraps the bar after 63 rows and resets its maximum.
				if(process_cnt>process_max_value)
				{
					process_cnt=0;
					bar.setProgressMaxValue(process_max_value);
				}
				blcDataSet.insertRow(false);
				int dc=1;
				for(i=0;i<colCount;i++)
				{
					Object temp=r.getObject(i+1);
					if(temp!=null)
					{
						if(dtype[i]==Variant.STRING)
						{
							blcDataSet.setString(i,(String)temp);
						}
						else if(dtype[i]==Variant.INT)
						{
							// dc is read before the balance columns because it comes earlier in
							// the layout, so the negation below already knows the account
							// direction.
							if(i==_dc) dc=((Number)temp).intValue();
							blcDataSet.setInt(i,((Number)temp).intValue());
						}
						else if(dtype[i]==Variant.BIGDECIMAL)
						{
							BigDecimal balance=Type.toBigDecimal((Number)temp);
							// Balances are kept in the account's own direction: debit sums are
							// negated for credit-direction accounts (dc -1).
							if(dc==-1) balance=balance.negate();
							blcDataSet.setBigDecimal(i,balance);
						}
					}
				}
				// Debit-direction accounts take their dates from debit vouchers; odate falls back
				// to the max(vdate) value.
				if(dc==1)
				{
					java.sql.Timestamp odate=r.getTimestamp(_odate+1);
					if(odate==null) odate=r.getTimestamp(_rdate+1);
					blcDataSet.setTimestamp("odate",odate);
					blcDataSet.setTimestamp("rdate",r.getTimestamp(_rdated+1));
				}
				else if((blcCon&4)!=0)
				{
					java.sql.Timestamp rdated=r.getTimestamp(_odate+1);
					if(rdated==null) rdated=r.getTimestamp(_rdate+1);
					blcDataSet.setTimestamp("rdated",rdated);
				}
				blcDataSet.post();
			}
			bar.setProgressValue(process_max_value);
		}
		catch(Exception err1)
		{
			err1.printStackTrace(Message.out);
		}
		finally
		{
			try{r.close();}catch(Exception err2) {}
		}
		sql=sql_save+" and (vdc=-1) group by "+group;
		if(MainApp.isDebug) Message.out.println(sql);
		try
		{
			r=stmt.executeQuery(sql);
			bar.setProgressText("检索贷方余额......");
			bar.setProgressMaxValue(process_max_value);
			String[] keyString=new String[code.length];
			process_cnt=0;
			while(r.next())
			{
				bar.setProgressValue(++process_cnt);
				if(process_cnt>process_max_value)
				{
					process_cnt=0;
					bar.setProgressMaxValue(process_max_value);
				}
				for(i=0;i<keyString.length;i++)
				{
					keyString[i]=r.getString(i+1);
				}
				int dc=1;
				// Rows are matched on code columns only; a code combination not yet present is
				// inserted as a new row.
				if(!Utilities.seekDataSet(blcDataSet,code,keyString))
				{
					blcDataSet.insertRow(false);
					for(i=0;i<colCount;i++)
					{
						Object temp=((i>=code.length)?r.getObject(i+1):(Object)keyString[i]);
						if(temp!=null)
						{
							if(dtype[i]==Variant.STRING)
							{
								blcDataSet.setString(i,(String)temp);
							}
							else if(dtype[i]==Variant.INT)
							{
								if(i==_dc) dc=((Number)temp).intValue();
								blcDataSet.setInt(i,((Number)temp).intValue());
							}
							else if(dtype[i]==Variant.BIGDECIMAL)
							{
								BigDecimal balance=Type.toBigDecimal((Number)temp);
								// Credit sums are negated for debit-direction accounts. For
								// example, a dc 1 account with 500 debit and 200 credit ends at
								// 300, and a dc -1 account with the same sums ends at -300.
								if(dc==1) balance=balance.negate();
								blcDataSet.setBigDecimal(i,balance);
							}
						}
					}
				}
				else
				{
					// A merged row keeps the direction stored by the debit pass.
					dc=blcDataSet.getInt("dc");
					Object temp=r.getObject(_balance+1);
					if(temp!=null)
					{
						BigDecimal balance=Type.toBigDecimal((Number)temp);
						if(dc==1) balance=balance.negate();
						java.math.BigDecimal originBalance=blcDataSet.getBigDecimal(_balance);
						originBalance=((originBalance!=null)?(originBalance.add(balance)):(balance));
						blcDataSet.setBigDecimal(_balance,originBalance);
					}
					temp=r.getObject(_balance+1+1);
					if(temp!=null)
					{
						BigDecimal balance=Type.toBigDecimal((Number)temp);
						if(dc==1) balance=balance.negate();
						java.math.BigDecimal originBalance=blcDataSet.getBigDecimal(_balance+1);
						originBalance=((originBalance!=null)?(originBalance.add(balance)):(balance));
						blcDataSet.setBigDecimal(_balance+1,originBalance);
					}
					temp=r.getObject(_balance+1+1+1);
					if(temp!=null)
					{
						BigDecimal balance=Type.toBigDecimal((Number)temp);
						if(dc==1) balance=balance.negate();
						java.math.BigDecimal originBalance=blcDataSet.getBigDecimal(_balance+1+1);
						originBalance=((originBalance!=null)?(originBalance.add(balance)):(balance));
						blcDataSet.setBigDecimal(_balance+1+1,originBalance);
					}
				}
				// Credit-direction accounts take their dates from credit vouchers.
				if(dc==-1)
				{
					java.sql.Timestamp odate=r.getTimestamp(_odate+1);
					if(odate==null) odate=r.getTimestamp(_rdate+1);
					blcDataSet.setTimestamp("odate",odate);
					blcDataSet.setTimestamp("rdate",r.getTimestamp(_rdated+1));
				}
				else if((blcCon&4)!=0)
				{
					java.sql.Timestamp rdated=r.getTimestamp(_odate+1);
					if(rdated==null) rdated=r.getTimestamp(_rdate+1);
					blcDataSet.setTimestamp("rdated",rdated);
				}
				blcDataSet.post();
			}
			bar.setProgressValue(process_max_value);
		}
		catch(Exception err1)
		{
			err1.printStackTrace(Message.out);
		}
		finally
		{
			try{r.close();}catch(Exception err2) {}
		}
	}

	/**
	 * Doubles each single quote for an SQL literal: a'b becomes a''b. Null and quote-free strings
	 * are returned as they are.
	 */
	private static String quoteLiteral(String s)
	{
		if(s==null||s.indexOf('\'')<0) return s;
		StringBuffer buf=new StringBuffer(s.length()+8);
		for(int k=0;k<s.length();k++)
		{
			char ch=s.charAt(k);
			if(ch=='\'') buf.append('\'');
			buf.append(ch);
		}
		return buf.toString();
	}

	/**
	 * Sets up print macros and field names from the current data set, then opens a preview from a
	 * report template.
	 */
	public void print()
	{
		try
		{
			Print print=new Print();
			print.setRwObjectFromDataSet(dataSet);
			print.defineMacro("本年",year);
			print.defineMacro("本月",month);
			print.defineMacro("年月","\"\"+本年+\"年\"+本月+\"月\"");
			String tempDate=ErpPubl.toString(endDate);
			print.defineStrMacro("截止日期",tempDate);
			print.defineStrMacro("起始天数",outDay1);
			print.defineStrMacro("终止天数",((outDay2!=null)?outDay2:""));
			String temp="起始天数+\"－\"+终止天数";
			print.defineMacro("逾期天数范围",temp);
			ErpPubl.definePublicMacro(print);
			// Code macros are defined only for the code fields whose letter appears in codeHeads.
			Object[][] obj=JDBC.sqlSelect3("select fieldname,flags from bfield where fieldname like '_code'");
			if(obj!=null)
			{
				for(int i=0;i<obj.length;i++)
				{
					String fieldname=(String)obj[i][0];
					char c=fieldname.charAt(0);
					if(codeHeads.indexOf(c)<0) continue;
					ErpPubl.definePrintCodeMacro(print,c,(obj[i][1]!=null?((Number)obj[i][1]).intValue():0),0);
				}
			}
			print.addRwName(0,"预收付日期","rdate");
			print.addRwName(0,"业务发生日期","odate");
			print.addRwName(0,"逾期天数","nday");
			print.addRwName(0,"dc","dc");
			print.defineMacro("余额方向","dc==-1?\"贷\":(dc==1?\"借\":null)");
			print.addRwName(0,"外币余额","fcybalance");
			print.addRwName(0,"美元余额","usdbalance");
			print.addRwName(0,"余额","rmbbalance");
			// b1 is true when foreign-currency columns are shown; b2 is true when the overdue
			// column is shown.
			boolean b1=(curVal&6)!=0;
			boolean b2=(blcCon&4)!=0||endDate!=null;
			String myColTitle="";
			// Template names are listed most specific first, separated by '/'. With both flags set
			// the list has four names.
			if(b2&&b1) myColTitle+="往来余额:逾期外币%/";
			if(b2) myColTitle+="往来余额:逾期%/";
			if(b1) myColTitle+="往来余额:外币%/";
			myColTitle+="往来余额%";
			// Nothing is printed when no template loads.
			if(!print.loadFromDef(1,1,myColTitle)) return;
			print.preparePrint();
			print.preview("往来余额打印");
			print.setRwObject(0,null);
		}
		catch(Exception err)
		{
			err.printStackTrace(Message.out);
		}
	}

	public static Table createClientBalanceTable(int year,int month,String c,DataWindow dw) throws SQLException,DataSetException
	{
		return createClientBalanceTable(year,month,null,c,dw);
	}

	public static Table createClientBalanceTable(int year,int month,String beginCode,String c,DataWindow dw) throws SQLException,DataSetException
	{
		// Returns null on invalid arguments, when there are no check heads, or when the dialog is
		// cancelled.
		if(year<0||month<0||c==null) return null;
		String temp2=ErpPubl.getCheckHeadsC();
		if(temp2==null) return null;
		if(!ErpDialogPanel.askLdgBlcC(temp2,"往来余额查询",118,c)) return null;
		ErpPubl.ymd[0]=year;
		ErpPubl.ymd[1]=month;
		// A begin code overrides the filter in slot 2, which belongs to head 'c'.
		if(beginCode!=null&&beginCode.length()>0) ErpPubl.code[2]=beginCode;
		// An existing end date is reset to today.
		if(ErpPubl.csDate!=null) ErpPubl.csDate=ErpPubl.valueOfCalendar(Utilities.yearRightNow+"-"+Utilities.monthRightNow+"-"+Utilities.dayRightNow);
		String codeheads=ErpPubl.codeSort;
		String[] code=ErpPubl.code;
		// When option bit 8 is set, each 'g' head is followed by the digits 1..attrCount. For
		// example, "ag" with attrCount 2 becomes "ag12", and the attribute filters are appended
		// after the letter filters.
		if((ErpConfig.getOtherOption0()&8)!=0&&temp2.indexOf('g')>=0)
		{
			code=new String[ErpPubl.code.length+ErpGCodeDialogPanel.attrCount];
			System.arraycopy(ErpPubl.code,0,code,0,ErpPubl.code.length);
			codeheads="";
			for(int j=0;j<ErpPubl.codeSort.length();j++)
			{
				char ch=ErpPubl.codeSort.charAt(j);
				codeheads=codeheads+ch;
				if(ch=='g')
					for(int n=0;n<ErpGCodeDialogPanel.attrCount;n++)
						codeheads=codeheads+(n+1);
			}
			// Slot 6 is the 'g' code filter; attribute filters are copied only when it is valid.
			if(ErpGCodeDialogPanel.isGCodeFilterValid(code[6]))
				System.arraycopy(ErpGCodeDialogPanel.attrCode,0,code,ErpPubl.code.length,ErpGCodeDialogPanel.attrCount);
		}
		ErpClientBalanceTable clientBalance=new ErpClientBalanceTable(code,codeheads);
		// The data window takes the data set so it can manage it together with the frame.
		if(dw!=null) dw.addDataSet(clientBalance.blcDataSet);
		return clientBalance;
	}

	public static void queryClientBalance(int year,int month,String beginCode,String c) throws SQLException,DataSetException
	{
		DataWindow dw=new DataWindow();
		Table table=createClientBalanceTable(year,month,beginCode,c,dw);
		// A cancelled or invalid query opens no frame.
		if(table==null) return;
		String title="往来余额查询["+year+"年"+month+"月]";
		dw.createSqlInternalFrame(title,new ScrollBarPanel(table,3),new JComponent[]{table},table);
	}

	public static void queryClientBalance(int year,int month,String c) throws SQLException,DataSetException
	{
		if(year<0||month<0||c==null) return;
		String temp2=ErpPubl.getCheckHeadsC();
		if(temp2==null) return;
		if(!ErpDialogPanel.askLdgBlcC(temp2,"往来余额查询",118,c)) return;
		ErpPubl.ymd[0]=year;
		ErpPubl.ymd[1]=month;
		// Same expansion and frame as createClientBalanceTable, but in an ErpdataDataWindow, and
		// without the begin code or the end-date reset.
		_queryClientBalance(temp2,"往来余额查询");
	}

	public static void queryClientBalance(String checkHeads,final String title) throws SQLException,DataSetException
	{
		// A null code goes to the dialog here, unlike the year/month overload.
		if(!ErpDialogPanel.askLdgBlcC(checkHeads,title,118,null)) return;
		_queryClientBalance(checkHeads,title);
	}

	/**
	 * Expects the ErpPubl statics already filled by the dialog. It expands the 'g' heads as
	 * createClientBalanceTable does and opens the titled frame.
	 */
	public static void _queryClientBalance(String checkHeads,final String title) throws SQLException,DataSetException
	{
		String codeheads=ErpPubl.codeSort;
		String[] code=ErpPubl.code;
		if((ErpConfig.getOtherOption0()&8)!=0&&checkHeads.indexOf('g')>=0)
		{
			code=new String[ErpPubl.code.length+ErpGCodeDialogPanel.attrCount];
			System.arraycopy(ErpPubl.code,0,code,0,ErpPubl.code.length);
			codeheads="";
			for(int j=0;j<ErpPubl.codeSort.length();j++)
			{
				char ch=ErpPubl.codeSort.charAt(j);
				codeheads=codeheads+ch;
				if(ch=='g')
					for(int n=0;n<ErpGCodeDialogPanel.attrCount;n++)
						codeheads=codeheads+(n+1);
			}
			if(ErpGCodeDialogPanel.isGCodeFilterValid(code[6]))
				System.arraycopy(ErpGCodeDialogPanel.attrCode,0,code,ErpPubl.code.length,ErpGCodeDialogPanel.attrCount);
		}
		ErpClientBalanceTable erpClientBalanceTable=new ErpClientBalanceTable(code,codeheads);
		ErpdataDataWindow erpDataWindow=new ErpdataDataWindow();
		erpDataWindow.addDataSet(erpClientBalanceTable.blcDataSet);
		String title2=title+"["+ErpPubl.ymd[0]+"年"+ErpPubl.ymd[1]+"月]";
		erpDataWindow.createSqlInternalFrame(title2,new ScrollBarPanel(erpClientBalanceTable,3),new JComponent[]{erpClientBalanceTable},erpClientBalanceTable);
	}
}
