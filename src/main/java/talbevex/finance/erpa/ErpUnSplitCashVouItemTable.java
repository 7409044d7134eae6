/*
 * Lists the year's cash-category voucher entries whose split amounts do not add up to the entry.
 * queryUnsplitCashVouItem asks for the period and selects ivoucher rows whose rcode is '000' or a
 * split-cash code. It sums rmb per vid from jvoucher into a map and opens a grid over a filtered
 * view of the selected rows. filterRow uses that map to hide each row whose split total equals its
 * own amount.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.swing.JComponent;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpUnSplitCashVouItemTable extends GridTable implements
		RowFilterListener
{
	/**
	 * Maps each jvoucher vid to its summed rmb; rows are looked up by their id or ROWID value.
	 */
	private Hashtable cashHash;
	private String idName;
	private Variant variant;
	private BigDecimal zeroBigDecimal;

	public ErpUnSplitCashVouItemTable(Hashtable hashtable)
	{
		// Database type 4 selects the row key as ROWID, so the filter reads that column there.
		idName = JDBC.currentDatabaseType != 4 ? "id" : "ROWID";
		variant = new Variant();
		setAcceptActionCommands(new String[]
		{ "viewdetail" });
		cashHash = hashtable;
		zeroBigDecimal = new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * After the default handling, viewdetail opens the voucher window for the grid's data set.
	 */
	public void actionPerformed(ActionEvent actionevent)
	{
		super.actionPerformed(actionevent);
		if (actionevent.getActionCommand().equals("viewdetail"))
			ErpPubl.showVoucherWindow(dataSet);
	}

	/**
	 * A row is hidden only when its key is in cashHash and both amounts, rounded half-up to two
	 * decimals, are equal: a split total of 100.004 against rmb 100 gives 100.00 on both sides and
	 * hides the row. A null rmb counts as 0.00. A row with no split entries, or one whose check
	 * throws, stays shown.
	 */
	public void filterRow(ReadRow readrow, RowFilterResponse rowfilterresponse)
	{
		boolean flag = true;
		try
		{
			readrow.getVariant(idName, variant);
			Object obj = cashHash.get(variant.getAsObject());
			if (obj != null)
			{
				readrow.getVariant("rmb", variant);
				BigDecimal bigdecimal = zeroBigDecimal;
				if (!variant.isNull())
					bigdecimal = Type.toBigDecimal(variant.getAsBigDecimal())
							.setScale(2, BigDecimal.ROUND_HALF_UP);

				BigDecimal bigdecimal1 = Type.toBigDecimal((Number)obj)
						.setScale(2, BigDecimal.ROUND_HALF_UP);
				if (bigdecimal1.subtract(bigdecimal).signum() == 0)
					flag = false;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace(Message.out);
		}
		if (flag)
			rowfilterresponse.add();
		else
			rowfilterresponse.ignore();
	}

	public static void queryUnsplitCashVouItem() throws DataSetException,
			SQLException
	{
		// With a kept bcode level the voucher dialog is used, otherwise a year prompt; cancelling
		// either ends the query.
		if (ErpConfig.getKeepVouByBCodeLevl() > 0)
		{
			if (!ErpDialogPanel.askVoucher(true, false, 0, 1, null, null, 8,
					30, 4, 10, "未拆分现金分录查询", false))
				return;
		}
		else
		{
			if (!ErpBnkDialogPanel.askYear("未拆分现金分录查询"))
				return;
		}
		String as[][] = ErpSplitCashTable.getSplitCashRCode();
		// '000' is always included, and each code from getSplitCashRCode adds an OR term.
		String s = "rcode='000'";
		if (as != null)
		{
			for (int i = 0; i < as.length; i++)
				s = (new StringBuffer(String.valueOf(s))).append(" or rcode='")
						.append(as[i][0]).append("'").toString();

		}
		QueryDataSet querydataset = new QueryDataSet();
		String s1 = null;
		if (JDBC.currentDatabaseType == 4)
			s1 = (new StringBuffer(
					"select ROWID,year,month,vdate,vtype,vno,ino,rcode,rmb,expl from ivoucher where (year="))
					.append(ErpPubl.ymd[0]).append(") and (").append(s)
					.append(") and (month>0)").toString();
		else
			s1 = (new StringBuffer(
					"select id,year,month,vdate,vtype,vno,ino,rcode,rmb,expl from ivoucher where (year="))
					.append(ErpPubl.ymd[0]).append(") and (").append(s)
					.append(") and (month>0)").toString();
		// The bcode limit is the user's bcode set, combined with the kept bcode by getAndStrSet
		// when a level is kept; a blank result adds no limit.
		String s2 = ErpConfig.getKeepVouByBCodeLevl() <= 0 ? ErpConfig.curUserBCode
				: ErpPubl.getAndStrSet(ErpPubl.keptBCode,
						ErpConfig.curUserBCode);
		if (s2 != null && s2.trim().length() > 0)
		{
			String s3 = Utilities.filterFormat(
					" OR ", "bcode like '%0%'", null, s2);
			s1 = (new StringBuffer(String.valueOf(s1))).append(" and (")
					.append(s3).append(")").toString();
		}
		s1 = (new StringBuffer(String.valueOf(s1)))
				.append("order by vdate,vtype,vno,ino").toString();
		querydataset.setQuery(new QueryDescriptor(ErpPubl.database, s1, null,
				true, false));
		querydataset.open();
		ResultSet resultset = null;
		Statement statement = null;
		// Null sums are not stored, so those rows stay shown; a failure here leaves the map partly
		// filled and the grid still opens.
		Hashtable hashtable = new Hashtable();
		try
		{
			statement = JDBC.getDefaultJdbcConnection().createStatement();
			resultset = statement
					.executeQuery("select vid,sum(rmb) from jvoucher group by vid order by vid");
			while (resultset.next())
			{
				Object obj1 = resultset.getObject(2);
				if (obj1 != null)
					hashtable.put(resultset.getObject(1), obj1);
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace(Message.out);
		}
		finally
		{
			try
			{
				resultset.close();
				statement.close();
			}
			catch (Exception exception1)
			{
			}
		}
		ErpUnSplitCashVouItemTable erpunsplitcashvouitemtable = new ErpUnSplitCashVouItemTable(
				hashtable);
		erpunsplitcashvouitemtable.setRwFlags(1, true);
		erpunsplitcashvouitemtable.addColumns(new String[]
		{ "year", "month", "vdate", "vtype", "vno", "expl", "rcode", "rmb" },
				new String[]
				{ "年", "月", "凭证日期", "类", "号", "摘要", "现金类别", "发生额" });
		TableColumn tablecolumn = erpunsplitcashvouitemtable.getColumn("vdate");
		tablecolumn.setDisplayWidth(88);
		tablecolumn = erpunsplitcashvouitemtable.getColumn("year");
		tablecolumn.setDisplayWidth(40);
		tablecolumn = erpunsplitcashvouitemtable.getColumn("month");
		tablecolumn.setDisplayWidth(24);
		tablecolumn = erpunsplitcashvouitemtable.getColumn("vtype");
		tablecolumn.setDisplayWidth(24);
		tablecolumn = erpunsplitcashvouitemtable.getColumn("vno");
		tablecolumn.setDisplayWidth(40);
		Object obj = JDBC
				.sqlSelect1("select flags from vfield where fldname='rcode'");
		// The rcode column's display settings come from the flags stored for rcode in vfield, or 0
		// when none exist.
		int i = obj != null ? ((Number)obj).intValue() : 0;
		tablecolumn = erpunsplitcashvouitemtable.getColumn("rcode");
		ErpPubl.setTableColumnProperty(null, tablecolumn, i, 12, false, -1);
		// The view sits over the query result so the row filter can hide rows while the query
		// itself stays unchanged.
		DataSetView datasetview = new DataSetView();
		datasetview.setStorageDataSet(querydataset);
		try
		{
			datasetview.addRowFilterListener(erpunsplitcashvouitemtable);
		}
		catch (Exception exception2)
		{
			exception2.printStackTrace(Message.out);
		}
		datasetview.setSort(new SortDescriptor(null, new String[]
		{ "vdate", "vtype", "vno", "ino" }, null, true, true, null));
		datasetview.open();
		ErpdataDataWindow erpdatadatawindow = new ErpdataDataWindow();
		erpdatadatawindow.addDataSet(datasetview);
		erpdatadatawindow.addDataSet(querydataset);
		erpunsplitcashvouitemtable.setDataSet(datasetview);
		erpunsplitcashvouitemtable.initial();
		erpunsplitcashvouitemtable.openQueryDataSet(erpdatadatawindow);
		erpdatadatawindow.createSqlInternalFrame("未拆分现金分录查询",
				new ScrollBarPanel(erpunsplitcashvouitemtable, 3),
				new JComponent[]
				{ erpunsplitcashvouitemtable }, erpunsplitcashvouitemtable);
	}
}
