/*
 * Builds and opens a grid summarising voucher amounts per code. queryVoucherTotal asks for query
 * parameters, gets a data set from ErpCreateBalance, then adds columns in a fixed order: the
 * leading code columns (with a name column right after acode), a direction column, then for each
 * currency bit set in ErpPubl.iCurVal the balance0, debit, credit and balance columns, each group
 * optional or always present as flagged, before opening a frame. The balance0 columns take their
 * values from getTableCellData, which derives them from the row's balance, debit and credit
 * fields. The two bottom fixed rows hold debit and credit totals.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.table.DataSetCodeNameMap;
import melrarix.table.GridTable;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;

public class ErpVoucherTotalTable extends GridTable implements TableCellDataAccess {
	/**
	 * Scratch holder reused by every getVariant read, so each value is copied out before the next
	 * read overwrites it.
	 */
	private Variant variant = new Variant();
	BigDecimal zeroBigDecimal = new BigDecimal(0);
	/**
	 * Prefixes only the debit and credit field names; the dc and balance fields are read without
	 * it.
	 */
	private String fldExtra = "";

	public ErpVoucherTotalTable() {
		this.setRwFlags(1, true);
	}

	public ErpVoucherTotalTable(String fixnouse) { 
		this.fldExtra = fixnouse;
		this.setRwFlags(1, true);
	}

	@Override
	public boolean getTableCellData(DataSet ds, int row, TableColumn column, Variant v_out) throws DataSetException {
		BigDecimal aBlc, aDebit, aCredit;
		// The field prefix is the first three characters of the column's cell id, so a cell id
		// shorter than three characters throws.
		String cellId = column.cellId.substring(0, 3);
		// A negative row reads the data set's current row; otherwise the given row is read.
		if (row < 0)
			ds.getVariant("dc", variant);
		else
			ds.getVariant("dc", row, variant);
		int iDc = variant.getAsInt();

		if (row < 0)
			ds.getVariant(cellId + "balance", variant);
		else
			ds.getVariant(cellId + "balance", row, variant);
		// A null field counts as zero here and for debit and credit below.
		aBlc = variant.isNull() ? zeroBigDecimal : variant.getAsBigDecimal();

		if (row < 0)
			ds.getVariant(fldExtra + cellId + "debit", variant);
		else
			ds.getVariant(fldExtra + cellId + "debit", row, variant);
		aDebit = variant.isNull() ? zeroBigDecimal : variant.getAsBigDecimal();

		if (row < 0)
			ds.getVariant(fldExtra + cellId + "credit", variant);
		else
			ds.getVariant(fldExtra + cellId + "credit", row, variant);
		aCredit = variant.isNull() ? zeroBigDecimal : variant.getAsBigDecimal();

		// Worked example: dc 1, balance 100, debit 30, credit 50 gives 100 + 50 - 30 = 120; with
		// dc 0 or -1 it gives 100 + 30 - 50 = 80.
		if (iDc <= 0) {
			aBlc = aBlc.add(aDebit.add(aCredit.negate()));
		} else {
			aBlc = aBlc.add(aCredit.add(aDebit.negate()));
		}

		// A zero result is shown as an empty cell rather than 0.
		if (aBlc.compareTo(zeroBigDecimal) == 0) {
			v_out.setAssignedNull();
		} else {
			v_out.setBigDecimal(aBlc);
		}
		return true;
	}

	public void find() {
		try {
			ErpCreateBalance.find(dataSet);
		} catch (Exception e) {
			// Failures are only printed to Message.out, so callers see no error.
			e.printStackTrace(Message.out);
		}
	}

	@Override
	public boolean setTableCellData(DataSet ds, TableColumn column, Variant value) throws DataSetException {
		// Edits are reported as accepted but nothing is stored.
		return true;
	}

	static public void queryVoucherTotal(String params) throws DataSetException, SQLException {
		// A declined dialog or a null data set ends the query without opening a frame.
		if (!ErpDialogPanel.askQueryVouTotal(params, "科目汇总表"))
			return;
		final DataSet ds = ErpCreateBalance.createVoucherTotal(params);
		if (ds == null)
			return;
		ErpVoucherTotalTable table = new ErpVoucherTotalTable();
		table.setBottomFixedRows(2);

		Hashtable hashCode = new Hashtable();

		// Each matching bfield row's fieldname is mapped to its row index so code columns can find
		// their caption and lengths.
		Object[][] dataSql = JDBC.sqlSelect3(
				(Connection) null,
				"select fieldname,dispname,flags,codelen from bfield where fieldname like '_code'");

		if (dataSql != null) {
			for (int i = 0; i < dataSql.length; i++) {
				hashCode.put(dataSql[i][0], new Integer(i));
			}
		}

		int iCol = ds.getColumnCount();
		String[] colNames = ds.getColumnNames(iCol);

		int conlen, pos;
		// leading code columns; stop at the first other column
		for (int i = 0; i < iCol; i++) {
			if (colNames[i].endsWith("code")) {
				TableColumn tableColumn = new TableColumn();
				// Each code column must have a bfield row; otherwise the lookup yields null and
				// unboxing fails.
				pos = ((Integer) hashCode.get(colNames[i])).intValue();
				String codeDisp = (String) dataSql[pos][1];
				tableColumn.setCellId(colNames[i], codeDisp);
				if (dataSql[pos][2] != null) {
					conlen = ((Number) dataSql[pos][2]).intValue();
				} else
					conlen = 0;
				if (dataSql[pos][3] != null) {
					// pos is reused: once the row index is no longer needed it holds codelen,
					// which sizes the acode name column.
					pos = ((Number) dataSql[pos][3]).intValue();
				} else
					pos = 0;
				tableColumn.setOptions(4194304, true);

				table.addColumn(tableColumn);
				// special name code
				if (colNames[i].equals("acode")) {
					tableColumn.setDisplayWidth(80);
					tableColumn = new TableColumn();
					tableColumn.setCellId("acode", "科目名");
					if (pos > 0) {
						// For example, a codelen of 10 gives a name column 80 wide.
						tableColumn.setDisplayWidth(pos * 8);
					}
					tableColumn.setCodeNameMap(
							new DataSetCodeNameMap(ErpPubl.getSharedTblDataSet('a'), "acode", "aname"),
							128);
					tableColumn.setBottomValue(new Object[] { "借方合计", "贷方合计" });
					tableColumn.setOptions(4194304, true);
					table.addColumn(tableColumn);
					continue;
				}
				ErpPubl.setTableColumnProperty(null, tableColumn, conlen, pos, false, -1);
				continue;
			}
			// Non-code columns are skipped only when option bit 8 is set and the name starts with
			// gattr; any other column ends the code section.
			if ((ErpConfig.getOtherOption0() & 8) == 0)
				break;
			if (!colNames[i].startsWith("gattr"))
				break;
		}

		TableColumn tableColumn = new TableColumn();
		tableColumn.setCellId("dc", "借贷");
		tableColumn.setBottomValue(new Object[] { "借", "贷" });
		tableColumn.setOptions(8, true);
		tableColumn.setDisplayWidth(24);
		tableColumn.createShortStringMap(new short[] { -1, 1 }, new String[] { "贷", "借" });
		table.addColumn(tableColumn);

		int len = ErpPubl.captionBalanceField.length;
		// cou counts enabled currencies; with one, captions are single words, with several they
		// take the "group|currency" form.
		int cou = 0;
		BigDecimal blc = new BigDecimal(0);
		for (int i = 0; i < len; i++) {
			if ((ErpPubl.iCurVal & (1 << i)) == 0)
				continue;
			cou++;
		}
		// Option bit 0x10 hides both the balance0 and balance column groups.
		if ((ErpConfig.getOtherOption0() & 0x10) == 0) {
			for (int i = 0; i < len; i++) {
				if ((ErpPubl.iCurVal & (1 << i)) == 0)
					continue;
				tableColumn = new TableColumn();
				tableColumn
						.setBottomValue(new Object[] { ErpCreateBalance._balanceTotal[i * 2], ErpCreateBalance._balanceTotal[i * 2 + 1] });
				// Only these columns compute their cell values through getTableCellData on this
				// table.
				tableColumn.setTableCellDataAccess(table);	// getTableCellData
				tableColumn.setCellId(ErpPubl.nameBalanceField[i] + "balance0", (cou == 1) ? "期初" + (i == 0 ? ErpPubl.captionRmbBlc[i] : ErpPubl.captionBalanceField[i]
						+ "余额") : "期初余额|" + ErpPubl.captionBalanceField[i]);
				tableColumn.setDataType(10);
				table.addColumn(tableColumn);
			}
		}

		for (int i = 0; i < len; i++) {
			if ((ErpPubl.iCurVal & (1 << i)) == 0)
				continue;
			tableColumn = new TableColumn();
			tableColumn.setCellId(ErpPubl.nameBalanceField[i] + "debit", (cou == 1) ? ((i != 0) ? "借方" + ErpPubl.captionBalanceField[i]
					: ErpPubl.captionRmbBlc[1]) : "借方发生额|" + ErpPubl.captionBalanceField[i]);
			// The first bottom row shows the debit total and the second the credit total.
			tableColumn.setBottomValue(new Object[] { ErpCreateBalance.balanceTotal[i * len], null });
			table.addColumn(tableColumn);
		}

		for (int i = 0; i < len; i++) {
			if ((ErpPubl.iCurVal & (1 << i)) == 0)
				continue;
			tableColumn = new TableColumn();
			tableColumn.setCellId(ErpPubl.nameBalanceField[i] + "credit", (cou == 1) ? ((i != 0) ? "贷方" + ErpPubl.captionBalanceField[i]
					: ErpPubl.captionRmbBlc[2]) : "贷方发生额|" + ErpPubl.captionBalanceField[i]);
			tableColumn.setBottomValue(new Object[] { null, ErpCreateBalance.balanceTotal[i * len + 1] });
			table.addColumn(tableColumn);
		}

		if ((ErpConfig.getOtherOption0() & 0x10) == 0) {
			for (int i = 0; i < len; i++) {
				if ((ErpPubl.iCurVal & (1 << i)) == 0)
					continue;
				tableColumn = new TableColumn();
				tableColumn.setBottomValue(new Object[] { ErpCreateBalance.balanceTotal[i * len + 4], ErpCreateBalance.balanceTotal[i * len + 5] });
				tableColumn.setCellId(ErpPubl.nameBalanceField[i] + "balance", (cou == 1) ? ((i != 0) ? ErpPubl.captionBalanceField[i] + "余额"
						: ErpPubl.captionRmbBlc[i]) : ("余额|" + ErpPubl.captionBalanceField[i]));
				table.addColumn(tableColumn);
			}
		}

		String title = "查询：" + ErpPubl.ymd[0] + "年" + ErpPubl.ymd[1] + "月科目汇总表";
		ErpPubl.createDataSetInternalFrame(title, table, ds, true);
	}
}
