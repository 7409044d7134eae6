/*
 * Shows a dialog listing the voucher rows returned by a caller-supplied SQL query, with the
 * columns chosen by a comma-separated display spec and a totals row at the bottom. setPanel runs
 * and sorts the query, loads voucher field metadata for captions, builds one grid column per spec
 * entry, and lays out the grid above a three-button bar. The static doInfoPrompt entry points
 * build a panel and show it. When the third (copy) button closes the dialog and a voucher record
 * table is given, they copy the selected row's code columns into that table's current row. They
 * then close both data sets through cleanUp.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JPanel;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.ERPTrade.ErpVoucherX;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

public class ErpDupInfoPromptDialogPanel extends DialogPanel
{
	JButton copyButton;
	/**
	 * Grid over dataSet; doInfoPrompt reads its current row and columns after the dialog closes,
	 * so setPanel must have run first.
	 */
	GridTable infoTable;
	/**
	 * Voucher field metadata sorted by fldname; getCaption reads display names from it and
	 * doInfoPrompt passes it to ErpPubl.isFldUsed.
	 */
	TableDataSet vouFldDataSet;
	/**
	 * Result of the caller's query; it is marked not resolvable, so nothing shown here is written
	 * back.
	 */
	QueryDataSet dataSet;
	
	public ErpDupInfoPromptDialogPanel()
	{
		defaultExitButton = -1;
	}
	/**
	 * Each data set is checked for null and open state, so this also works when setPanel stopped
	 * partway.
	 */
	void cleanUp()
	throws	DataSetException
	{
		if(vouFldDataSet != null && vouFldDataSet.isOpen())
			vouFldDataSet.close();
		if(dataSet != null && dataSet.isOpen())
			dataSet.close();
	}
	/**
	 * Known ids get fixed captions, and the foreign-currency, usd and quantity debit/credit ids
	 * take their suffix from ErpPubl.captionBalanceField entries 1 to 4. Any other id is looked up
	 * by fldname in vouFldDataSet, and the id itself is returned when no row matches.
	 * vouFldDataSet must be loaded before this runs.
	 */
	String getCaption(String cellId)
	throws DataSetException
	{
		if(cellId.equals("month"))
			return "月";
		if(cellId.equals("vdate"))
			return "凭证日期";
		if(cellId.equals("vtype_no") || cellId.equals("vno"))
			return "凭证号";
		if(cellId.equals("vtype"))
			return "类";
		if(cellId.equals("expl"))
			return "摘要";
		if(cellId.equals("rmbdebit"))
			return "借方发生额";
		if(cellId.equals("rmbcredit"))
			return "贷方发生额";
		if(cellId.equals("fcydebit"))
			return "借方" + ErpPubl.captionBalanceField[1];
		if(cellId.equals("fcycredit"))
			return "贷方" + ErpPubl.captionBalanceField[1];
		if(cellId.equals("usddebit"))
			return "借方" + ErpPubl.captionBalanceField[2];
		if(cellId.equals("usdcredit"))
			return "贷方" + ErpPubl.captionBalanceField[2];
		if(cellId.equals("qtydebit"))
			return "借方" + ErpPubl.captionBalanceField[3];
		if(cellId.equals("qtycredit"))
			return "贷方" + ErpPubl.captionBalanceField[3];
		if(cellId.equals("qtxdebit"))
			return "借方" + ErpPubl.captionBalanceField[4];
		if(cellId.equals("qtxcredit"))
			return "贷方" + ErpPubl.captionBalanceField[4];
		if(cellId.equals("year"))
			return "年";
		if(cellId.equals("acode"))
			return "科目";
		// A successful seek leaves vouFldDataSet on the matching row, so getString reads that
		// row's dispname.
		if(Utilities.seekDataSet(vouFldDataSet, "fldname", cellId))
			return vouFldDataSet.getString("dispname");
		return cellId;
	}
	void setPanel(String dsQueryExp, String dispSpec)
	throws	DataSetException, SQLException
	{
		dataSet = new QueryDataSet();
		dataSet.setResolvable(false);
		dataSet.setQuery(new QueryDescriptor(ErpPubl.database, dsQueryExp, null, true, true));
		dataSet.setSort(new SortDescriptor(null, new String[] {"year", "month", "vdate", "vtype", "vno", "ino"}, null, true, false, null));
		// A null or blank spec falls back to month, date, type/number, explanation and the two rmb
		// amount columns.
		if(dispSpec == null || dispSpec.trim().length() <= 0)
			dispSpec = "month,vdate,vtype_no,expl,rmbdebit,rmbcredit";
		// indexOf is a substring test, so "usdcredit" anywhere in the spec adds the usd sum
		// column. These columns must be set before open() so the totals cells can find them.
		for(int i = 0; i < ErpPubl.nameBalanceField.length; i++)
			if(dispSpec.indexOf(ErpPubl.nameBalanceField[i] + "debit") >= 0 || dispSpec.indexOf(ErpPubl.nameBalanceField[i] + "credit") >= 0)
				dataSet.setColumns(DebitCreditSumAggOperaror.createDebitCreditSumColumn(null, ErpPubl.nameBalanceField[i], "vdc"));
		dataSet.open();

		// Loaded after the query and before the column loop, because getCaption seeks in it.
		vouFldDataSet = new TableDataSet();
		ErpSetUnCheckLdg.getVoucherField(vouFldDataSet);
		vouFldDataSet.setSort(new SortDescriptor(null, new String[] {"fldname"}, null, false, false, null));

		infoTable = new GridTable();
		infoTable.setDataSet(dataSet);
		infoTable.setRwFlags(1, true);
		// The single bottom row holds the totals label and the sums set by setBottomValue below.
		infoTable.setBottomFixedRows(1);
		String[] dispExp = Utilities.splitString(dispSpec, ',');
		for(int i = 0; i < dispExp.length; i++)
		{
			if(dispExp[i] != null)
				dispExp[i] = dispExp[i].trim();
			else
				continue;
			if(dispExp[i].length() <= 0)
				continue;
			// "cellId/displayName"; a leading '/' skips the entry
			int idx = dispExp[i].indexOf('/');
			if(idx == 0)
				continue;
			String cellId = null;
			String displayName = null;
			// Example: "expl/Note" gives cellId "expl" with caption "Note"; a bare "vdate" gets
			// its caption from getCaption.
			if(idx > 0)
			{
				cellId = dispExp[i].substring(0, idx);
				displayName = dispExp[i].substring(idx + 1);
			}
			else
			{
				cellId = dispExp[i];
				displayName = getCaption(cellId);
			}
			TableColumn col = new TableColumn();
			col.setCellId(cellId, displayName);
			// Ids not matched by any branch keep the default column settings.
			if(cellId.equals("month"))
			{
				if(JDBC.currentDatabaseType == 4)
					col.setOptions(8192, true);
				col.setDisplayWidth(24);
			}
			else if(cellId.equals("vdate"))
				col.setDisplayWidth(88);
			else if(cellId.equals("vtype_no"))
			{
				col.setTableCellDataAccess(new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));
				col.setDisplayWidth(64);
				col.setDataType(16);
			}
			else if(cellId.equals("expl"))
			{
				col.setDisplayWidth(128);
				col.setBottomValue(new Object[] {"合计"} );
			}
			else if(cellId.equals("rmb") || cellId.equals("fcy") || cellId.equals("usd") || cellId.equals("qty") || cellId.equals("qtx") || cellId.equals("rerate") || cellId.equals("uerate") || cellId.equals("upric") || cellId.equals("taxrate"))
			{
				ErpPubl.setScale(col, cellId);
			}
			else if(cellId.equals("rmbdebit") || cellId.equals("rmbcredit") || cellId.equals("fcydebit") || cellId.equals("fcycredit") || cellId.equals("usddebit") || cellId.equals("usdcredit") || cellId.equals("qtydebit") || cellId.equals("qtycredit") || cellId.equals("qtxdebit") || cellId.equals("qtxcredit"))
			{
				// The first three letters name the balance field for both sides. The cell access
				// splits its amount by the "vdc" column. The bottom cell sums the aggregate
				// column, e.g. "usdcredit" gives prefix "usd", then "C" and "redit", so
				// "usd_CreditTotal".
				col.setDataType(10);
				String colNameDebit = cellId.substring(0, 3);
				ErpPubl.setScale(col, colNameDebit);
				col.setTableCellDataAccess(new TableDebitCreditCellDataAccess(colNameDebit, "vdc"));
				col.setBottomValue(new Object[] {new TableColumnSumAggObjectGetter(dataSet, colNameDebit + "_" + cellId.substring(3, 4).toUpperCase() + cellId.substring(4) + "Total", col) });
			}
			infoTable.addColumn(col);
		}
		// Called once, after every column has been added.
		infoTable.initial();
		// Creates copyButton, which _showDialog needs. It also changes the shared gbc, which is
		// why initGBC is called again just below.
		JPanel buttonPanel = createButtonPanel(60);
		setLayout(new GridBagLayout());
		initGBC();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.weightx = 1;
		infoTable.setPreferredSize(new Dimension(650, 300));
		add(new ScrollBarPanel(infoTable, 3), gbc);
		gbc.insets = new Insets(10, 20, 10, 20);
		gbc.gridy = 1;	gbc.weightx = 0;
		add(buttonPanel, gbc);
	}
	/**
	 * Places ok, cancel and copy in grid columns 0, 1 and 2, with left insets of hgap and twice
	 * hgap.
	 */
	JPanel createButtonPanel(int hgap)
	{
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		initGBC();
		buttonPanel.add(okButton, gbc);
		gbc.gridx = 1;	gbc.insets = new Insets(0, hgap, 0, 0);
		buttonPanel.add(cancelButton, gbc);
		gbc.gridx = 2;	gbc.insets = new Insets(0, hgap * 2, 0, 0);
		buttonPanel.add(copyButton = new JButton("关闭拷贝"), gbc);
		return buttonPanel;
	}
	/**
	 * Returns the super.showDialog result unchanged; in the button array ok is 0, cancel 1 and
	 * copy 2.
	 */
	int _showDialog(String title)
	{
		nPosOption |= 9;
		int result = super.showDialog(null, title, new JButton[] {okButton, cancelButton, copyButton } );
		return result;
	}
	public static void doInfoPrompt(String dsQueryExp, String dispSpec)
	{
		// The cast picks the ErpVoucher overload for the null record table.
		doInfoPrompt(dsQueryExp, dispSpec, "提示", (ErpVoucher.IVoucherRecordTable)null);
	}
	public static void doInfoPrompt(String dsQueryExp, String dispSpec, ErpVoucher.IVoucherRecordTable voucherDataKit)
	{
		doInfoPrompt(dsQueryExp, dispSpec, "提示", voucherDataKit);
	}
	public static void doInfoPrompt(String dsQueryExp, String dispSpec, ErpVoucherX.IVoucherRecordTable voucherDataKit)
	{
		doInfoPrompt(dsQueryExp, dispSpec, "提示", voucherDataKit);
	}
	/**
	 * Used when the caller's record table is an ErpVoucherX type; the steps match the ErpVoucher
	 * overload below.
	 */
	public static void doInfoPrompt(String dsQueryExp, String dispSpec, String title, ErpVoucherX.IVoucherRecordTable voucherDataKit)
	{
		ErpDupInfoPromptDialogPanel obj = null;
		try
		{
			obj = new ErpDupInfoPromptDialogPanel();
			obj.setPanel(dsQueryExp, dispSpec);
			// only the copy button (index 2) copies the selected row's codes
			if(obj._showDialog(title != null ? title : "提示") != 2)
				return;
			if(voucherDataKit == null)
				return;
			DataSet vouDataSet = obj.infoTable.getDataSet();
			// Nothing is copied when the query returned no rows or no row is current.
			if(vouDataSet.getRowCount() <= 0 || vouDataSet.getRow() < 0)
				return;
			DataSet dataSet = voucherDataKit.getDataSet();
			TableColumn[] cols = obj.infoTable.getTableColumns();
			int i;
			if(cols != null)
			for(i = 0; i < cols.length; i++)
			{
				// Only five-character ids ending in "code", other than "acode", with data type 16
				// qualify, e.g. "gcode". isFldUsed must also report the field as used for the
				// voucher's layout and current voucher type.
				if(cols[i].cellId.length() == 5 && cols[i].cellId.endsWith("code") && !cols[i].cellId.equals("acode") && cols[i].getDataType() == 16 && ErpPubl.isFldUsed(obj.vouFldDataSet, cols[i].cellId, voucherDataKit.acodeLayouted, voucherDataKit.vdcLayouted, voucherDataKit.hTable1.curVType))
				{
					// bcode is not copied as stored but converted with getBCodeByACode using the
					// voucher's acodeLayouted.
					if(cols[i].cellId.equals("bcode"))
						dataSet.setString("bcode", ErpPubl.getBCodeByACode(vouDataSet.getString("bcode"), voucherDataKit.acodeLayouted));
					else
					{
						dataSet.setString(cols[i].cellId, vouDataSet.getString(cols[i].cellId));
						// When bit 8 of other option 0 is set, gcode also carries its attributes
						// gattr1 up to attrCount. Each has its own try, so a failing attribute
						// skips only that one.
						if((ErpConfig.getOtherOption0() & 8) != 0 && cols[i].cellId.equals("gcode"))
							for(int j = 0; j < ErpGCodeDialogPanel.attrCount; j++)
							{
								try
								{
									dataSet.setString("gattr" + (j + 1), vouDataSet.getString("gattr" + (j + 1)));
								}
								catch(Exception e)
								{
								}
							}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any failure is printed to Message.out; the finally block then closes both data sets.
			e.printStackTrace(Message.out);
		}
		finally
		{
			try{obj.cleanUp();}catch(Exception e){}
		}
	}
	/**
	 * Same flow as the ErpVoucherX overload, for ErpVoucher record tables.
	 */
	public static void doInfoPrompt(String dsQueryExp, String dispSpec, String title, ErpVoucher.IVoucherRecordTable voucherDataKit)
	{
		ErpDupInfoPromptDialogPanel obj = null;
		try
		{
			obj = new ErpDupInfoPromptDialogPanel();
			obj.setPanel(dsQueryExp, dispSpec);
			// only the copy button (index 2) copies the selected row's codes
			if(obj._showDialog(title != null ? title : "提示") != 2)
				return;
			if(voucherDataKit == null)
				return;
			DataSet vouDataSet = obj.infoTable.getDataSet();
			if(vouDataSet.getRowCount() <= 0 || vouDataSet.getRow() < 0)
				return;
			DataSet dataSet = voucherDataKit.getDataSet();
			TableColumn[] cols = obj.infoTable.getTableColumns();
			int i;
			if(cols != null)
			for(i = 0; i < cols.length; i++)
			{
				if(cols[i].cellId.length() == 5 && cols[i].cellId.endsWith("code") && !cols[i].cellId.equals("acode") && cols[i].getDataType() == 16 && ErpPubl.isFldUsed(obj.vouFldDataSet, cols[i].cellId, voucherDataKit.acodeLayouted, voucherDataKit.vdcLayouted, voucherDataKit.hTable1.curVType))
				{
					if(cols[i].cellId.equals("bcode"))
						dataSet.setString("bcode", ErpPubl.getBCodeByACode(vouDataSet.getString("bcode"), voucherDataKit.acodeLayouted));
					else
					{
						dataSet.setString(cols[i].cellId, vouDataSet.getString(cols[i].cellId));
						if((ErpConfig.getOtherOption0() & 8) != 0 && cols[i].cellId.equals("gcode"))
							for(int j = 0; j < ErpGCodeDialogPanel.attrCount; j++)
							{
								try
								{
									dataSet.setString("gattr" + (j + 1), vouDataSet.getString("gattr" + (j + 1)));
								}
								catch(Exception e)
								{
								}
							}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(Message.out);
		}
		finally
		{
			try{obj.cleanUp();}catch(Exception e){}
		}
	}
}
