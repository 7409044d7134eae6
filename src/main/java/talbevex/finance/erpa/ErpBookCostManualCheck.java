/*
 * Supports a per-period book-cost check window and the settlement run that follows it. The
 * constructor encodes the year and month into a check-date value and counts books that already
 * carry it. The check grid lets the user mark books, and the two other tabs show the selected
 * book's cost vouchers as totals and as a per-account pivot. Closing the window validates the
 * marked books and, once confirmed, allocates editing expense to them and transfers their
 * accumulated cost through generated vouchers. The shared state is the window's fields, such as
 * the current book code, the running voucher and line numbers, and the scratch Variant.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ParameterRow;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnObjectGetter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.PrepareVoucher;

/**
 * Window that owns every data set, grid and setting used by the nested grids below. It also
 * filters the shared goods view that the editing-expense allocation walks.
 */
public class ErpBookCostManualCheck extends ErpdataDataWindow implements Runnable, RowFilterListener {
	/**
	 * Check grid over the shared goods table. It splits the integer "checked" column into two
	 * boolean columns and filters rows by book-code pattern and check state.
	 */
	public static class SnaCostCheck extends GridTable implements RowFilterListener, TableCellDataAccess {
		ErpBookCostManualCheck bookCostDataWindow;

		/**
		 * Data type of the "checked" column, captured after the view opens so written values keep
		 * the column's own type.
		 */
		int checkedDataType;
		/**
		 * Check-date value for the period, copied from the window; bit 0 is always clear.
		 */
		int nCheckDate;

		/**
		 * Reads both virtual columns from the same integer; a negative row means the current row
		 * rather than an indexed one.
		 */
		@Override
        public boolean getTableCellData(DataSet ds, int row, TableColumn column, Variant v) throws DataSetException {
			if (column.cellId.equals("autoChecked")) {
				if (row < 0) {
					ds.getVariant("checked", v);
				} else {
					ds.getVariant("checked", row, v);
				}
				// Bit 0 is the auto flag, so 38 reads false and 39 reads true.
				v.setBoolean((v.getAsInt() & 1) != 0);
			} else if (column.cellId.equals("manualChecked")) {
				if (row < 0) {
					ds.getVariant("checked", v);
				} else {
					ds.getVariant("checked", row, v);
				}
				// Any value above 1 counts as manually checked. For example, 39 / 2 = 19 reads
				// true, while 1 / 2 = 0 reads false.
				v.setBoolean(v.getAsInt() / 2 != 0);
			}
			return true;
		}

		/**
		 * Rebuilds the integer from both flags and writes it back. The flag being edited comes
		 * from v, and the other one is read from the grid's current row.
		 */
		@Override
        public boolean setTableCellData(DataSet ds, TableColumn column, Variant v) throws DataSetException {
			if (column.cellId.equals("autoChecked") || column.cellId.equals("manualChecked")) {
				// the edited column's new value is v; the dataset still holds its old one
				Boolean c1 = column.cellId.equals("autoChecked") ? Boolean.valueOf(v.getAsBoolean()) : (Boolean) this.getCellValue(-1, "autoChecked");
				Boolean c2 = column.cellId.equals("manualChecked") ? Boolean.valueOf(v.getAsBoolean()) : (Boolean) this.getCellValue(-1, "manualChecked");
				// Auto adds 1 and manual adds the period's check date. With both ticked and a
				// check date of 38 the stored value is 39, and with only manual ticked it is 38.
				Utilities.setIntToVariant((c1.booleanValue() ? 1 : 0) + (c2.booleanValue() ? bookCostDataWindow.nCheckDate : 0), v, checkedDataType);
				ds.setVariant("checked", v);
			}
			return true;
		}

		/**
		 * Decodes a check value back into year, month and auto flag. For example, 39 gives a year
		 * offset of 39 >> 5 = 1, month (39 >> 1) & 15 = 3, and true.
		 */
		private static String checked2String(int checkDate) {
			return new StringBuffer(String.valueOf((checkDate >> 5) + 1900)).append("-").append((checkDate >> 1) & 15).append("/").append((checkDate & 1) != 0).toString();
		}

		/**
		 * Keeps only rows whose gcode matches the window's pattern; an empty or null pattern keeps
		 * every code. Any read error leaves the row excluded.
		 */
		@Override
        public void filterRow(ReadRow readRow, RowFilterResponse response) {
			boolean fIns = false;
			try {
				String gcode = readRow.getString("gcode");
				fIns = bookCostDataWindow.gcodePtn == null || bookCostDataWindow.gcodePtn.length() <= 0 || Utilities.likeOneOf(gcode, bookCostDataWindow.gcodePtn, false);
				readRow.getVariant("checked", bookCostDataWindow.variant);
				int iCheck = bookCostDataWindow.variant.getAsInt();
				// When checks already exist for the period, or once the grid has been built and
				// the count is forced to 1, a matching row survives only if it is unmarked or
				// marked with this period's date.
				if (!fIns || bookCostDataWindow.nCheckedCount1 > 0) {
					if (fIns) {
						// 65534 clears bit 0, so the auto flag is ignored when the date part is
						// compared.
						iCheck &= 65534;
						fIns = iCheck == 0 || iCheck == nCheckDate;
					}
				} else if ((bookCostDataWindow.dlgOption & 2048) != 0) {
					fIns = iCheck == 1;
				} else {
					fIns = iCheck == 1 || iCheck == 0;
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
			if (fIns) {
				response.add();
			} else {
				response.ignore();
			}
		}

		/**
		 * Records the selected book and its cost-code string so the tab pane and the total grid
		 * can refresh for that book.
		 */
		@Override
        protected void onRowNavigated(boolean fMove) {
			super.onRowNavigated(fMove);
			try {
				bookCostDataWindow.curGCode = dataSet.getString("gcode");
				bookCostDataWindow.curCostCodes = dataSet.getString("costCodes");
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}

		public SnaCostCheck(ErpBookCostManualCheck infc) {
			super();
			bookCostDataWindow = infc;
			this.setRwFlags(60, true);
		}

	}

	/**
	 * Read-only grid over the cost-total data set, with a virtual "include" column.
	 */
	public static class SnaCostTotalTable extends GridTable implements TableCellDataAccess {
		ErpBookCostManualCheck bookCostDataWindow;

		@Override
        public boolean getTableCellData(DataSet ds, int row, TableColumn column, Variant v) throws DataSetException {
			if (column.cellId.equals("include")) {
				if (row < 0) {
					ds.getVariant("acode", v);
				} else {
					ds.getVariant("acode", row, v);
				}
				String acode = v.getString();
				// Plain substring test against the current book's cost codes; an empty account
				// code is never included.
				v.setBoolean(acode.length() > 0 && bookCostDataWindow.curCostCodes.indexOf(acode) >= 0);
			}
			return true;
		}

		/**
		 * Accepts the edit without storing anything, so "include" cannot be changed from this
		 * grid.
		 */
		@Override
        public boolean setTableCellData(DataSet ds, TableColumn column, Variant v) throws DataSetException {
			return true;
		}

		public SnaCostTotalTable(ErpBookCostManualCheck infc) {
			super();
			bookCostDataWindow = infc;
		}
	}

	/**
	 * Voucher-line grid for the current book, with one extra column per leaf cost account.
	 */
	public static class SnaCostDetailTable extends GridTable implements TableCellDataAccess {
		ErpBookCostManualCheck bookCostDataWindow;

		@Override
        public boolean getTableCellData(DataSet ds, int row, TableColumn column, Variant v) throws DataSetException {
			if (column.cellId.startsWith("costacode")) {
				// Strips the nine-character "costacode" prefix to get the account that this column
				// stands for.
				String thisAcode = column.cellId.substring(9);
				String acode;
				if (row < 0) {
					ds.getVariant("acode", v);
					acode = v.getString();
					ds.getVariant("rmb", v);
				} else {
					ds.getVariant("acode", row, v);
					acode = v.getString();
					ds.getVariant("rmb", row, v);
				}
				// A line shows its amount only in the column of its own account, so each row fills
				// exactly one pivot column.
				if (!acode.equals(thisAcode)) {
					v.setAssignedNull();
				}
			}
			return true;
		}

		@Override
        public boolean setTableCellData(DataSet ds, TableColumn column, Variant v) throws DataSetException {
			return true;
		}

		public SnaCostDetailTable(ErpBookCostManualCheck infc) {
			super();
			bookCostDataWindow = infc;
		}

	}

	/**
	 * Tab pane that reloads cost data lazily, only when the total or detail tab is opened.
	 */
	public static class SnaJTabedPane extends JTabbedPane {
		ErpBookCostManualCheck bookCostDataWindow;

		public SnaJTabedPane(ErpBookCostManualCheck infc) {
			super();
			bookCostDataWindow = infc;
		}

		@Override
        public void setSelectedIndex(int nIndex) {
			// Only tabs 1 and 2 depend on the selected book; tab 0 switches with no extra work.
			if (nIndex > 0 && nIndex < 3) {
				try {
					// Re-runs the voucher query for the new book once per change, then rebuilds
					// the totals before either tab is painted.
					if (!bookCostDataWindow.curGCode.equals(bookCostDataWindow.oldGCode)) {
						bookCostDataWindow.row.setString("gcode", bookCostDataWindow.curGCode);
						bookCostDataWindow.iDataSet.refresh();
						bookCostDataWindow.oldGCode = bookCostDataWindow.curGCode;
						bookCostDataWindow.calcCostTotal();
					}
					// Each tab keeps its own last-painted book code, so switching back and forth
					// between tabs does not repaint for the same book.
					if (nIndex == 1 && !bookCostDataWindow.curGCode.equals(bookCostDataWindow.oldGCode1)) {
						bookCostDataWindow.costTotalTable.refreshPaint();
						bookCostDataWindow.costTotalTable.repaint();
						bookCostDataWindow.oldGCode1 = bookCostDataWindow.curGCode;
					} else if (nIndex == 2 && !bookCostDataWindow.curGCode.equals(bookCostDataWindow.oldGCode2)) {
						bookCostDataWindow.costDetailTable.refreshPaint();
						bookCostDataWindow.costDetailTable.repaint();
						bookCostDataWindow.oldGCode2 = bookCostDataWindow.curGCode;
					}
				} catch (Exception e) {
					e.printStackTrace(Message.out);
				}
			}
			super.setSelectedIndex(nIndex);
		}
	}

	/**
	 * Footer value that reads the "rmb" figure of one (ord, acode) row in the cost-total data set,
	 * or null when that row is missing.
	 */
	public static class SnaBookCostColumnObjectGetter implements TableColumnObjectGetter {
		String ord;
		String acode;
		TableDataSet totalDataSet;

		@Override
        public boolean useOldColumnValue() {
			return false;
		}

		/**
		 * Seeking moves the data set's cursor to the matched row before the amount is read.
		 */
		@Override
        public Object getObject() {
			try {
				if (!Utilities.seekDataSet(totalDataSet, new String[] { "ord", "acode" }, new String[] { this.ord, this.acode })) {
					return null;
				} else {
					return totalDataSet.getBigDecimal("rmb");
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
			return null;
		}

		public SnaBookCostColumnObjectGetter(TableDataSet tds, String ord, String acode) {
			super();
			this.ord = ord;
			this.acode = acode;
			totalDataSet = tds;
		}

	}

	/**
	 * Sets up the period, the filters and the voucher query. The query's gcode parameter starts
	 * empty and is filled in by the tab pane when the user first opens a cost tab.
	 */
	public ErpBookCostManualCheck(int year, int month, int dlgOption, int vtype, String gcode, String bookCostACode) {
		super();
		String sCheck;
		this.year = year;
		this.month = month;
		this.dlgOption = dlgOption;
		this.vtype = vtype;
		this.gcodePtn = gcode;
		this.bookCostACode = bookCostACode;
		// Packs (year − 1900) into bits 5 and up and the month into bits 1–4, leaving bit 0 for
		// the auto flag. A year offset of 1 and month 3 give ((16 + 3) << 1) = 38.
		nCheckDate = (((year - 1900) << 4) + month) << 1;
		gcodeDataSet = ErpPubl.getSharedTblDataSet('g');
		jCostACodes = ErpPubl.getAppOptionAsText(2202, 10);
		if (jCostACodes == null) {
			jCostACodes = "";
		}
		try {
			// Counts books whose check value is this period's date, with or without the auto bit.
			// Any such book means the period has already been checked.
			sCheck = new StringBuffer("select count(*) from gcode where checked=").append(nCheckDate).append(" or checked=").append(nCheckDate + 1).toString();
			if (MainApp.isDebug) {
				Message.out.println(sCheck);
			}
			nCheckedCount = JDBC.sqlSelectInt(sCheck);
			nCheckedCount1 = nCheckedCount;
			// Allocation settings are loaded only for an unchecked period, because only then can
			// closing the window trigger settlement.
			if (nCheckedCount <= 0) {
				divvyEditExpByBCode = MainApp.getAppIntOption(2201, 3);
				editExpACode = ErpPubl.getAppOptionAsText(2202, 4);
				codeEditExpACode = ErpPubl.getAppOptionAsText(2202, 2);
				cyCostACode = ErpPubl.getAppOptionAsText(2202, 12);
				if (divvyEditExpByBCode > 0) {
					nExpLevl = selectACodeLevl(editExpACode);
				}
			}
			// The two named parameters, :gcode and :acodeptn, are bound from this row; the account
			// pattern is the book-cost code followed by %.
			row = new ParameterRow();
			row.addColumn("gcode", 16);
			row.setString("gcode", "");
			row.addColumn("acodeptn", 16);
			row.setString("acodeptn", new StringBuffer(String.valueOf(bookCostACode)).append('%').toString());
			iDataSet = new QueryDataSet();
			this.addDataSet(iDataSet);
			// Debit lines (vdc = 1) up to and including the period, for cost accounts under the
			// book-cost code, for one book, in month and voucher order.
			sCheck = new StringBuffer("select * from ivoucher where vdc=1 and ((year<").append(year).append(") or (year=").append(year).append(" and month<=").append(month).append(")) and acode like :acodeptn")
					.append(" and gcode=:gcode order by month,vdate,vtype,vno").toString();
			iDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sCheck, row, true, false));
			iDataSet.open();
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Reads the level of one account from the acode table; it returns 0 when the account is
	 * absent.
	 */
	private static int selectACodeLevl(String acode) throws Exception {
		java.sql.PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement("select blevl from acode where (acode=?)");
		try {
			ps.setString(1, acode);
			java.sql.ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getInt(1) : 0;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Filter for the allocation view in divvyEditExpense. Its rules match the selection in
	 * createGCodeTotalDataSet, so each per-book share lines up with its group total.
	 */
	@Override
    public void filterRow(ReadRow readRow, RowFilterResponse response) {
		boolean fIns = false;
		try {
			String gcode = readRow.getString("gcode");
			// Applies the same gcode pattern that the check grid uses.
			fIns = gcodePtn == null || gcodePtn.length() <= 0 || Utilities.likeOneOf(gcode, gcodePtn, false);
			if (fIns) {
				readRow.getVariant("checked", variant);
				int checked = variant.getAsInt();
				readRow.getVariant("divvymode", variant);
				int divvymode = variant.getAsInt();
				// checked / 2 * 2 drops the auto bit, so 39 and 38 both match a check date of 38.
				// Modes 0 (unset) and 4 are excluded.
				fIns = checked / 2 * 2 == nCheckDate && divvymode != 0 && divvymode != 4;
				// Word-count books, and code-price books when only first editions are being
				// allocated, must be version 1, print 1.
				if (fIns && (divvymode == 1 || divvymode == 2 && iVerPrn == 1)) {
					readRow.getVariant("nthversion", variant);
					int nVersion = variant.getAsInt();
					readRow.getVariant("nthprint", variant);
					int nPrint = variant.getAsInt();
					fIns = nVersion == 1 && nPrint == 1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		if (fIns) {
			response.add();
		} else {
			response.ignore();
		}
	}

	/**
	 * Reverts the manual marks on every row of the check grid, keeping only the auto bit, then
	 * saves. It runs when the user abandons settlement.
	 */
	void unCheckExit()  {
		ProgressBar pb = null;
		try {
			DataSet gcodeDataSet = costCheckTable.getDataSet();
			pb = new ProgressBar("取消存盘", gcodeDataSet.getRowCount());
			String gcode;
			int iRec = 0;
			gcodeDataSet.first();
			int nCheck;
			while (gcodeDataSet.inBounds()) {
				pb.setProgressText(new StringBuffer("图书：").append(gcode = gcodeDataSet.getString("gcode")).toString());
				pb.setProgressValue(++iRec);
				gcodeDataSet.getVariant("checked", variant);
				nCheck = variant.getAsInt();
				// Rows with a date part go back to 0 or 1. For example, 39 becomes 1 and 38
				// becomes 0; rows without a date part are left alone.
				if (nCheck / 2 != 0) {
					nCheck &= 1;
					Utilities.setIntToVariant(nCheck, variant, costCheckTable.checkedDataType);
					gcodeDataSet.setVariant("checked", variant);
					gcodeDataSet.post();
				}
				gcodeDataSet.next();
			}
			gcodeDataSet.saveChanges();
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			if (pb != null) {
				pb.dispose();
				pb = null;
			}
		}
	}

	int nErr = 0;
	/**
	 * Collects validation messages. The message area is cleared at the first error of a run, and
	 * the book heading is printed once per book.
	 */
	void showError(String acode, String msg) {
		if (nErr == 0) {
			Message.clear();
		}
		// bFirst is reset to true after each row in checkBookCard, so each book with errors gets
		// its own heading.
		if (this.bFirst) {
			Message.out.println(new StringBuffer("图书").append(acode).append("错误：").toString());
			this.bFirst = false;
		}
		// Each message line starts with a fixed prefix before the text.
		Message.out.println(new StringBuffer("3000").append(msg).toString());
		nErr++;
	}
	/**
	 * True until the current book's heading has been printed.
	 */
	boolean bFirst = true;
	/**
	 * Result of checkBookCard: 2 if any code-price book, 1 for word-count or sheet books only, 0
	 * for only non-allocated books, −1 for none or errors.
	 */
	int nDivvy = -1;
	/**
	 * Validates every manually marked row in the check grid and sets nErr and nDivvy. Grid events
	 * are switched off during the walk and switched back on in finally, even after the early
	 * returns.
	 */
	void checkBookCard() {
		nErr = 0;
		ProgressBar pb = null;
		boolean fDivvyByPrn1 = false;
		boolean fDivvyByPrn2 = false;
		boolean fDivvyByEachPrn = false;
		boolean fDivvyMethodNo = false;
		try {
			costCheckTable.fireEnableDataSetEvent(false, costCheckTable.getDataSet());
			DataSet gcodeDataSet = costCheckTable.getDataSet();
			pb = new ProgressBar("图书审核", gcodeDataSet.getRowCount());
			String gcode;
			int nCheck;
			int iRec = 0;
			bFirst = true;
			gcodeDataSet.first();
			while (gcodeDataSet.inBounds()) {
				pb.setProgressText(new StringBuffer("图书：").append(gcode = gcodeDataSet.getString("gcode")).toString());
				pb.setProgressValue(++iRec);
				gcodeDataSet.getVariant("checked", variant);
				nCheck = variant.getAsInt();
				// Only rows with a date part are checked; auto-only and unmarked rows are skipped.
				if (nCheck / 2 != 0) {
					gcodeDataSet.getVariant("divvymode", variant);
					int nDivvyMethod = variant.getAsInt();
					// Mode 4 books are not allocated, so none of their fields are checked; they
					// only mark that such books exist.
					if (nDivvyMethod != 4) {
						// 检查责任编辑
						if (nExpLevl > 0 && gcodeDataSet.getString("bcode").length() <= 0) {
							showError(gcode, "责任编辑为空！");
						}
						// 检查印数
						gcodeDataSet.getVariant("pnums", variant);
						if (variant.getAsInt() <= 0) {
							showError(gcode, "印数为空或０！");
						}
						// 检查版次
						gcodeDataSet.getVariant("nthversion", variant);
						if (variant.getAsInt() <= 0) {
							showError(gcode, "版次为空或０！");
						}
						// 检查印次
						gcodeDataSet.getVariant("nthprint", variant);
						if (variant.getAsInt() <= 0) {
							showError(gcode, "印次为空或０！");
						}
						// 检查分摊方法及其所需数据
						if (nDivvyMethod <= 0) {
							showError(gcode, "编辑经费分摊方法为空！");
						} else {
							if (nDivvyMethod == 1) {
								fDivvyByPrn1 = true;
								gcodeDataSet.getVariant("words", variant);
								if (variant.getAsInt() <= 0) {
									showError(gcode, "字数为空或０！");
								}
							} else if (nDivvyMethod == 2) {
								fDivvyByPrn2 = true;
								gcodeDataSet.getVariant("price", variant);
								if (variant.getAsBigDecimal().signum() <= 0) {
									showError(gcode, "总定价为空或０！");
								}
							} else if (nDivvyMethod == 3) {
								fDivvyByEachPrn = true;
								gcodeDataSet.getVariant("papers", variant);
								if (variant.getAsBigDecimal().signum() <= 0) {
									showError(gcode, "印张为空或０！");
								}
							}
						}
					} else {
						fDivvyMethodNo = true;
					}
				}
				gcodeDataSet.next();
				bFirst = true;
			}
			// Any error stops here with nDivvy = −1, and isClosable then offers to abandon the
			// run.
			if (nErr > 0) {
				nDivvy = -1;
				return;
			}
			// When sheet books are mixed with word or code-price books, the expense is split
			// between the two groups by total price in getTotalExp. That is why every marked book
			// must then have a price.
			if ((fDivvyByPrn1 || fDivvyByPrn2) && fDivvyByEachPrn) {
				pb.setProgressMaxValue(0);
				pb.setProgressMaxValue(gcodeDataSet.getRowCount());
				iRec = 0;
				bFirst = true;
				gcodeDataSet.first();
				while (gcodeDataSet.inBounds()) {
					pb.setProgressText(new StringBuffer("图书：").append(gcode = gcodeDataSet.getString("gcode")).toString());
					pb.setProgressValue(++iRec);
					gcodeDataSet.getVariant("checked", variant);
					nCheck = variant.getAsInt();
					// Both tests are the same; a row passes when it has a date part.
					if (nCheck / 2 != 0 && nCheck / 2 != 0) {
						gcodeDataSet.getVariant("price", variant);
						if (variant.getAsInt() <= 0) {
							showError(gcode, "总定价为空或０！");
						}
					}
					gcodeDataSet.next();
					bFirst = true;
				}
				if (nErr != 0) {
					nDivvy = -1;
					return;
				}
			}
			// Example: marked books in modes 1 and 3 give 1, any mode 2 book gives 2, and only
			// mode 4 books give 0.
			nDivvy = fDivvyByPrn1 || fDivvyByPrn2 || fDivvyByEachPrn ? (fDivvyByPrn2 ? 2 : 1) : (fDivvyMethodNo ? 0 : -1);

		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			if (pb != null) {
				pb.dispose();
				pb = null;
			}
			costCheckTable.fireEnableDataSetEvent(true, costCheckTable.getDataSet());
		}
	}

	/**
	 * Builds one total row per (bcode prefix, mode) from the marked books in modes 1–3. Each row
	 * holds summed words, summed price in "mjs", and summed sheets × print run in "yzs".
	 */
	TableDataSet createGCodeTotalDataSet(int iVerPrn, int bcodeNo) throws DataSetException {
		String gcode;
		int nDivvyMethod;
		int nCheck;
		TableDataSet totalDataSet = new TableDataSet();
		ErpPubl.addColumns(totalDataSet, new String[] { "bcode", "divvymode", "words", "mjs", "yzs" }, new int[] { 16, 16, 4, 10, 10 });
		totalDataSet.setSort(new SortDescriptor(null, new String[] { "bcode", "divvymode" }, null, true, false, null));
		totalDataSet.open();
		DataSet gcodeDataSet = costCheckTable.getDataSet();
		try {
			costCheckTable.fireEnableDataSetEvent(false, gcodeDataSet);
			gcodeDataSet.first();
			while (gcodeDataSet.inBounds()) {
				gcodeDataSet.getVariant("checked", variant);
				nCheck = variant.getAsInt();
				if (nCheck / 2 != 0) {
					gcodeDataSet.getVariant("divvymode", variant);
					nDivvyMethod = variant.getAsInt();
					// Modes 0 and 4 are left out, as in filterRow.
					if (nDivvyMethod >= 1 && nDivvyMethod <= 3) {
						// 字数法及只分摊第1次的码价法只统计第1版第1次印刷的图书
						boolean fFirstPrint = true;
						// Uses the same first-edition rule as filterRow. iVerPrn = 1 means
						// code-price allocation counts only first editions.
						if (nDivvyMethod == 1 || nDivvyMethod == 2 && iVerPrn == 1) {
							gcodeDataSet.getVariant("nthversion", variant);
							if (variant.getAsInt() != 1) {
								fFirstPrint = false;
							} else {
								gcodeDataSet.getVariant("nthprint", variant);
								fFirstPrint = variant.getAsInt() == 1;
							}
						}
						if (fFirstPrint) {
							gcode = gcodeDataSet.getString("bcode");
							// The prefix length is bcodeNo characters, and 0 pools every book
							// under an empty code. The book's bcode must be at least that long for
							// substring to work.
							gcode = bcodeNo > 0 ? gcode.substring(0, bcodeNo) : "";
							// The mode is stored as a string key. The first book of a group
							// creates the row and later books add to it.
							if (!Utilities.seekDataSet(totalDataSet, new String[] { "bcode", "divvymode" }, new String[] { gcode, new StringBuffer().append(nDivvyMethod).toString() })) {
								totalDataSet.insertRow(false);
								totalDataSet.setString("bcode", gcode);
								totalDataSet.setString("divvymode", new StringBuffer().append(nDivvyMethod).toString());
								gcodeDataSet.getVariant("words", variant);
								totalDataSet.setInt("words", variant.getAsInt());
								gcodeDataSet.getVariant("price", variant);
								totalDataSet.setBigDecimal("mjs", variant.getAsBigDecimal());
								gcodeDataSet.getVariant("papers", variant);
								BigDecimal papers = variant.getAsBigDecimal();
								gcodeDataSet.getVariant("pnums", variant);
								// For example, 10 sheets × 2000 copies gives 20000, and a second
								// book with 5 sheets × 1000 copies brings yzs to 25000.
								totalDataSet.setBigDecimal("yzs", papers.multiply(variant.getAsBigDecimal()));
							} else {
								gcodeDataSet.getVariant("words", variant);
								totalDataSet.setInt("words", totalDataSet.getInt("words") + variant.getAsInt());
								gcodeDataSet.getVariant("price", variant);
								totalDataSet.setBigDecimal("mjs", totalDataSet.getBigDecimal("mjs").add(variant.getAsBigDecimal()));
								gcodeDataSet.getVariant("papers", variant);
								BigDecimal bd = variant.getAsBigDecimal();
								gcodeDataSet.getVariant("pnums", variant);
								bd = bd.multiply(variant.getAsBigDecimal());
								totalDataSet.setBigDecimal("yzs", totalDataSet.getBigDecimal("yzs").add(bd));
							}
							totalDataSet.post();
						}
					}
				}
				gcodeDataSet.next();
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			costCheckTable.fireEnableDataSetEvent(true, gcodeDataSet);
		}
		return totalDataSet;
	}

	/**
	 * Sums the net editing expense (rmb × vdc) up to the period, grouped by the first bLevl
	 * characters of bcode. The caller passes a prefix length here.
	 */
	TableDataSet createExpTotalDataSet(int bLevl, String extraWhere) throws DataSetException {
		TableDataSet expTotalDataSet = new TableDataSet();
		ErpPubl.addColumns(expTotalDataSet, new String[] { "bcode", "rmb" }, new int[] { 16, 10 });
		expTotalDataSet.setSort(new SortDescriptor(null, new String[] { "bcode" }, null, true, true, null));
		expTotalDataSet.open();
		// The grouping expression is used both in the select list and in group by, so the two
		// always agree.
		String sqlExpr = JDBC.sqlLeftFunction("bcode", bLevl);
		String sqlExpTotal = new StringBuffer("select ").append(sqlExpr).append(",sum(rmb*vdc) from ivoucher where ((year<").append(year).append(") or (year=").append(year).append(" and month<=").append(month).append(")) and acode like ?")
				.toString();
		// The optional condition is appended inside parentheses as raw SQL text.
		if (extraWhere != null) {
			sqlExpTotal = new StringBuffer(String.valueOf(sqlExpTotal)).append(" and (").append(extraWhere).append(")").toString();
		}
		sqlExpTotal = new StringBuffer(String.valueOf(sqlExpTotal)).append(" group by ").append(sqlExpr).toString();
		java.sql.PreparedStatement stat = null;
		java.sql.ResultSet res = null;
		try {
			stat = JDBC.getDefaultJdbcConnection().prepareStatement(sqlExpTotal);
			stat.setString(1, new StringBuffer(String.valueOf(editExpACode)).append('%').toString());
			res = stat.executeQuery();
			String bcode;
			while (res.next()) {
				bcode = (String) res.getObject(1);
				expTotalDataSet.insertRow(false);
				// A null group key is stored as an empty code, and the total is rounded to 2
				// decimals.
				expTotalDataSet.setString("bcode", bcode != null ? bcode.trim() : "");
				expTotalDataSet.setBigDecimal("rmb", Type.toBigDecimal((Number) res.getObject(2), 2));
				expTotalDataSet.post();
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				if (res != null) {
					res.close();
				}
				if (stat != null) {
					stat.close();
				}
			} catch (Exception e2) {
			}
		}
		return expTotalDataSet;
	}

	/**
	 * Gives the same expense figures as createExpTotalDataSet, per full bcode and account. These
	 * rows become the credit lines that clear the expense once it has been allocated.
	 */
	TableDataSet createExpDetailDataSet(String extraWhere) throws DataSetException {
		TableDataSet expTotalDataSet = new TableDataSet();
		ErpPubl.addColumns(expTotalDataSet, new String[] { "bcode", "acode", "rmb" }, new int[] { 16, 16, 10 });
		expTotalDataSet.setSort(new SortDescriptor(null, new String[] { "bcode", "acode" }, null, true, false, null));
		expTotalDataSet.open();
		String sqlExpTotal = new StringBuffer("select bcode,acode,sum(ivoucher.rmb*vdc) from ivoucher where ((year<").append(year).append(") or (year=").append(year).append(" and month<=").append(month).append(")) and acode like ?")
				.toString();
		if (extraWhere != null) {
			sqlExpTotal = new StringBuffer(String.valueOf(sqlExpTotal)).append(" and (").append(extraWhere).append(")").toString();
		}
		sqlExpTotal = new StringBuffer(String.valueOf(sqlExpTotal)).append(" group by bcode,acode").toString();
		java.sql.PreparedStatement stat = null;
		java.sql.ResultSet res = null;
		try {
			stat = JDBC.getDefaultJdbcConnection().prepareStatement(sqlExpTotal);
			stat.setString(1, new StringBuffer(String.valueOf(editExpACode)).append('%').toString());
			res = stat.executeQuery();
			while (res.next()) {
				expTotalDataSet.insertRow(false);
				expTotalDataSet.setString("bcode", (String) res.getObject(1));
				expTotalDataSet.setString("acode", (String) res.getObject(2));
				expTotalDataSet.setBigDecimal("rmb", Type.toBigDecimal((Number) res.getObject(3), 2));
				expTotalDataSet.post();
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				if (res != null) {
					res.close();
				}
				if (stat != null) {
					stat.close();
				}
			} catch (Exception e2) {
			}
		}
		return expTotalDataSet;
	}

	/**
	 * Splits one prefix's expense between two groups and stores the results in the tRmb and
	 * tDivvys fields: group 1 holds word-count and code-price books, group 2 holds sheet books.
	 */
	void getTotalExp(TableDataSet gcodeTotalDataSet, TableDataSet expTotalDataSet, String bcode) throws DataSetException {
		tRmb2 = tRmb1 = tDivvys2 = tDivvys1 = zeroBigDecimal;
		BigDecimal tExp = zeroBigDecimal;
		if (Utilities.seekDataSet(expTotalDataSet, bcode)) {
			expTotalDataSet.getVariant("rmb", variant);
			if (!variant.isNull()) {
				tExp = variant.getAsBigDecimal();
			}
		}
		// With no expense, all four outputs stay at zero and no book receives a share.
		if (tExp.signum() == 0) {
			return;
		}
		BigDecimal tnc1 = zeroBigDecimal;
		BigDecimal tnc2 = zeroBigDecimal;
		byte bSame1 = -1;
		byte bSame2 = -1;
		int nDivvyMethod;
		gcodeTotalDataSet.first();
		// The linear scan relies on the totals being sorted by bcode, so one prefix's rows are
		// next to each other.
		while (gcodeTotalDataSet.inBounds() && !gcodeTotalDataSet.getString("bcode").equals(bcode)) {
			gcodeTotalDataSet.next();
		}
		// The loop stops at the first row with another prefix.
		for (; gcodeTotalDataSet.inBounds() && gcodeTotalDataSet.getString("bcode").equals(bcode); gcodeTotalDataSet.next()) {
			nDivvyMethod = Integer.parseInt(gcodeTotalDataSet.getString("divvymode"));
			// The group-1 divisor sums words for mode 1 rows and price for mode 2 rows. Both
			// groups also sum price in tnc1 and tnc2 for the split below.
			if (nDivvyMethod != 3) {
				gcodeTotalDataSet.getVariant("mjs", variant);
				tnc1 = tnc1.add(variant.getAsBigDecimal());
				gcodeTotalDataSet.getVariant(nDivvyMethod != 1 ? "mjs" : "words", variant);
				tDivvys1 = tDivvys1.add(variant.getAsBigDecimal());
				bSame1 = 1;
			} else {
				gcodeTotalDataSet.getVariant("mjs", variant);
				tnc2 = tnc2.add(variant.getAsBigDecimal());
				gcodeTotalDataSet.getVariant("yzs", variant);
				tDivvys2 = tDivvys2.add(variant.getAsBigDecimal());
				bSame2 = 1;
			}
		}
		// Both groups present: the expense is split in proportion to total price. Example: expense
		// 1000, tnc1 300, tnc2 700 give tRmb1 = 300.00 and tRmb2 = 700.00.
		if (bSame1 >= 0 && bSame2 >= 0) {
			tnc1 = tnc1.setScale(2, BigDecimal.ROUND_HALF_UP);
			tnc2 = tnc2.setScale(2, BigDecimal.ROUND_HALF_UP);
			if (tnc1.signum() != 0 && tnc2.signum() != 0) {
				// Divides at 20 decimal places before multiplying, and group 2 takes the
				// remainder, so the two parts always add up to tExp.
				tRmb1 = tExp.divide(tnc1.add(tnc2), 20, BigDecimal.ROUND_HALF_UP).multiply(tnc1);
				tRmb2 = tExp.subtract(tRmb1);
			} else if (tnc1.signum() != 0) {
				tRmb1 = tExp;
			} else if (tnc2.signum() != 0) {
				tRmb2 = tExp;
			}
		} else if (bSame1 < 0) {
			tRmb2 = tExp;
		} else {
			tRmb1 = tExp;
		}
		// Both shares end at 2 decimals, the scale of the voucher amounts.
		tRmb1 = tRmb1.setScale(2, BigDecimal.ROUND_HALF_UP);
		tRmb2 = tRmb2.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	// 向后查找，若同一责任编辑前缀内再无同类分摊方法的图书则返回true
	boolean nextMatch(DataSet gcodeDataSet, int nPos, String bcode, int nDivvyMethod) throws DataSetException {
		// Moves the view's cursor forward, so the caller must return to its saved row afterwards.
		// Sheet books and the other modes are grouped separately even when they share a prefix.
		while (gcodeDataSet.next()) {
			if (!gcodeDataSet.getString("bcode").substring(0, nPos).equals(bcode)) {
				return true;
			}
			gcodeDataSet.getVariant("divvymode", variant);
			// Finding a later book of the same group means the current book is not the last one.
			if ((variant.getAsInt() == 3) == (nDivvyMethod == 3)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shortens bcode to nPos characters and leaves shorter codes unchanged.
	 */
	String getBCode(String bcode, int nPos) {
		int len = bcode.length();
		return len >= nPos ? bcode.substring(0, nPos) : bcode;
	}

	// 分摊编辑经费
	void divvyEditExpense(int iVerPrn, int nPos, String extraWhere, int bcodeNo) {
		// Allocates editing expense to each marked book, one debit line per book on
		// codeEditExpACode. For each prefix, the credit lines then clear the original expense
		// rows. The last book of each group takes the rounding remainder.
		TableDataSet gcodeTotalDataSet = null;
		TableDataSet expTotalDataSet = null;
		TableDataSet expDetailDataSet = null;
		DataSetView gcodeTotalDataSetView = null;
		try {
			// nPos is both the bcode prefix length for grouping and the one used to sum expense; 0
			// treats all books as one pool.
			gcodeTotalDataSet = createGCodeTotalDataSet(iVerPrn, nPos);
			if (gcodeTotalDataSet.getRowCount() > 0) {
				expTotalDataSet = createExpTotalDataSet(nPos, extraWhere);
				if (expTotalDataSet.getRowCount() > 0) {
					expDetailDataSet = createExpDetailDataSet(extraWhere);
					// Stored before the view opens, because filterRow reads it to decide the
					// first-edition rule.
					this.iVerPrn = iVerPrn;
					gcodeTotalDataSetView = new DataSetView();
					DataSet gcodeDataSet = ErpPubl.getSharedTblDataSet('g');
					gcodeTotalDataSetView.setStorageDataSet((StorageDataSet) gcodeDataSet);
					// The view is sorted by bcode, then gcode, so each prefix's books are
					// contiguous, as the group changes below need.
					gcodeTotalDataSetView.addRowFilterListener(this);
					gcodeTotalDataSetView.setSort(new SortDescriptor(null, new String[] { "bcode", "gcode" }, null, true, false, null));
					gcodeTotalDataSetView.open();
					String bcode1 = "";
					String bcode2 = "";
					int nDivvyMethod1 = -1;
					int nDivvyMethod2 = -1;
					BigDecimal nRmb = zeroBigDecimal;
					BigDecimal nRmb3 = zeroBigDecimal;
					BigDecimal exp = zeroBigDecimal;
					BigDecimal nDivvys = zeroBigDecimal;
					BigDecimal nTotals;
					gcodeTotalDataSetView.first();
					if (gcodeTotalDataSetView.inBounds()) {
						// The first row sets the current prefix and mode and loads that prefix's
						// expense split.
						bcode1 = bcode2 = gcodeTotalDataSetView.getString("bcode").substring(0, nPos);
						gcodeTotalDataSetView.getVariant("divvymode", variant);
						nDivvyMethod1 = nDivvyMethod2 = variant.getAsInt();
						getTotalExp(gcodeTotalDataSet, expTotalDataSet, bcode2);
						exp = nDivvyMethod2 != 3 ? tRmb1 : tRmb2;
						nDivvys = nDivvyMethod2 != 3 ? tDivvys1 : tDivvys2;
					}
					String bcode0;
					while (gcodeTotalDataSetView.inBounds()) {
						// nextMatch moves the cursor, so this row is restored in both branches
						// before its fields are read.
						int savePos = gcodeTotalDataSetView.getRow();
						if (nextMatch(gcodeTotalDataSetView, nPos, bcode2, nDivvyMethod2)) {
							gcodeTotalDataSetView.goToRow(savePos);
							// The last book of a group gets the expense minus what was already
							// given out. Example: 100.00 over three equal books gives 33.33, 33.33
							// and then 33.34.
							nTotals = exp.subtract(nDivvyMethod2 != 3 ? nRmb : nRmb3).setScale(2, BigDecimal.ROUND_HALF_UP);
							if (nTotals.signum() != 0) {
								vno = prepareVoucher(codeEditExpACode, 1, nTotals, getBCode(gcodeTotalDataSetView.getString("bcode"), bcodeNo), gcodeTotalDataSetView.getString("gcode"), "分摊编辑经费");
							}
						} else {
							gcodeTotalDataSetView.goToRow(savePos);
							// The rate is expense per unit of measure at 20 decimals. A zero
							// divisor gives a rate of zero instead of throwing.
							nTotals = nDivvys.signum() != 0 ? exp.divide(nDivvys, 20, BigDecimal.ROUND_HALF_UP) : zeroBigDecimal;
							if (nDivvyMethod2 == 1) {
								gcodeTotalDataSetView.getVariant("words", variant);
								nTotals = nTotals.multiply(variant.getAsBigDecimal());
							} else if (nDivvyMethod2 == 2) {
								gcodeTotalDataSetView.getVariant("price", variant);
								nTotals = nTotals.multiply(variant.getAsBigDecimal());
							} else {
								gcodeTotalDataSetView.getVariant("papers", variant);
								nTotals = nTotals.multiply(variant.getAsBigDecimal());
								gcodeTotalDataSetView.getVariant("pnums", variant);
								nTotals = nTotals.multiply(variant.getAsBigDecimal());
							}
							// Each share is rounded before it is posted and added to the running
							// total, so the remainder on the last book covers all the rounding.
							nTotals = nTotals.setScale(2, BigDecimal.ROUND_HALF_UP);
							if (nTotals.signum() != 0) {
								vno = prepareVoucher(codeEditExpACode, 1, nTotals, getBCode(gcodeTotalDataSetView.getString("bcode"), bcodeNo), gcodeTotalDataSetView.getString("gcode"), "分摊编辑经费");
								// Sheet books track their own running total, because they draw on
								// tRmb2 and the other modes draw on tRmb1.
								if (nDivvyMethod2 != 3) {
									nRmb = nRmb.add(nTotals);
								} else {
									nRmb3 = nRmb3.add(nTotals);
								}
							}
						}
						if (gcodeTotalDataSetView.next()) {
							bcode2 = gcodeTotalDataSetView.getString("bcode").substring(0, nPos);
							gcodeTotalDataSetView.getVariant("divvymode", variant);
							nDivvyMethod2 = variant.getAsInt();
							// Same prefix and same mode: the current expense figures still apply.
							if (bcode2.equals(bcode1) && nDivvyMethod2 == nDivvyMethod1) {
							} else {
								// Same prefix but a new mode: only the group's expense and divisor
								// switch. bcode0 equals bcode1, so the running totals are kept.
								if (bcode2.equals(bcode1)) {
									bcode0 = bcode2;
								} else {
									// A new prefix: each expense detail row under the old prefix
									// is credited back with vdc −1, then the new prefix's split is
									// loaded and the running totals are reset.
									nTotals = tRmb1.add(tRmb2).setScale(2, BigDecimal.ROUND_HALF_UP);
									if (nTotals.signum() != 0) {
										int bcodeLen1 = bcode1.length();
										expDetailDataSet.first();
										while (expDetailDataSet.inBounds()) {
											bcode0 = expDetailDataSet.getString("bcode");
											if (bcode0.length() >= bcodeLen1 && bcode0.substring(0, bcodeLen1).equals(bcode1)) {
												vno = prepareVoucher(expDetailDataSet.getString("acode"), -1, expDetailDataSet.getBigDecimal("rmb").setScale(2, BigDecimal.ROUND_HALF_UP), bcode0, null, "分摊编辑经费");
											}
											expDetailDataSet.next();
										}
									}
									// bcode0 is assigned here because the reset test below
									// compares it with the old prefix.
									getTotalExp(gcodeTotalDataSet, expTotalDataSet, bcode0 = bcode2);
								}
								exp = nDivvyMethod2 != 3 ? tRmb1 : tRmb2;
								if (!bcode0.equals(bcode1)) {
									nRmb = nRmb3 = zeroBigDecimal;
								}
								nDivvys = nDivvyMethod2 != 3 ? tDivvys1 : tDivvys2;
								bcode1 = bcode0;
								nDivvyMethod1 = nDivvyMethod2;
							}
						}
					}
					// Credits the final prefix. tRmb1 stays null only when the view had no rows,
					// so getTotalExp never ran.
					if (tRmb1 != null) {
						nTotals = tRmb1.add(tRmb2).setScale(2, BigDecimal.ROUND_HALF_UP);
						if (nTotals.signum() != 0) {
							int bcodeLen2 = bcode1.length();
							expDetailDataSet.first();
							while (expDetailDataSet.inBounds()) {
								bcode0 = expDetailDataSet.getString("bcode");
								if (bcode0.length() >= bcodeLen2 && bcode0.substring(0, bcodeLen2).equals(bcode1)) {
									vno = prepareVoucher(expDetailDataSet.getString("acode"), -1, expDetailDataSet.getBigDecimal("rmb").setScale(2, BigDecimal.ROUND_HALF_UP), bcode0, null, "分摊编辑经费");
								}
								expDetailDataSet.next();
							}
						}
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace(Message.out);
		} finally {
			// Each close is guarded on its own, so a data set that was never created does not stop
			// the others from closing.
			try {
				gcodeTotalDataSet.close();
			} catch (Exception e) { }
			try {
				expTotalDataSet.close();
			} catch (Exception e) { }
			try {
				expDetailDataSet.close();
			} catch (Exception e) { }
			try {
				gcodeTotalDataSetView.close();
			} catch (Exception e) { }
		}
	}

	/**
	 * Field map for one voucher line, reused and cleared for each line.
	 */
	Hashtable fldHash;
	/**
	 * Starts a fresh line map with the period, the voucher type and the voucher date.
	 */
	void initFldHash() {
		if (fldHash == null) {
			fldHash = new Hashtable();
		} else {
			fldHash.clear();
		}
		fldHash.put("year", new Integer(year));
		fldHash.put("month", new Integer(month));
		fldHash.put("vtype", new Integer(vtype));
		// ino is post-incremented, so each line gets the next line number.
		fldHash.put("ino", new Integer(ino++));
		// Until a voucher number has come back from the first line, no "vno" key is passed.
		if (vno > 0) {
			fldHash.put("vno", new Integer(vno));
		}
		fldHash.put("vdate", vouDate);
	}

	/** 将指定的科目金额录成凭证，返回凭证号；金额为空或零时返回原凭证号 */
	int prepareVoucher(String acode, int vdc, BigDecimal rmb, String bcode, String gcode, String expl) {
		if (rmb == null || rmb.signum() == 0) {
			return vno;
		}
		initFldHash();
		fldHash.put("acode", acode);
		// bcode and gcode are optional; when gcode is given, the book's unit of measure is copied
		// if it is not blank.
		if (bcode != null) {
			fldHash.put("bcode", bcode);
		}
		if (gcode != null) {
			fldHash.put("gcode", gcode);
			DataSet gcodeDataSet = ErpPubl.getSharedTblDataSet('g');
			try {
				if (Utilities.seekDataSet(gcodeDataSet, "gcode", gcode)) {
					String qtyunit = gcodeDataSet.getString("qtyunit");
					if (qtyunit.trim().length() > 0) {
						fldHash.put("qtyunit", qtyunit);
					}
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
		fldHash.put("expl", expl);
		fldHash.put("vdc", new Integer(vdc));
		fldHash.put("rmb", rmb);
		return ErpPubl.prepareVoucher(fldHash, rNotNullFld, 0);
	}

	/**
	 * Runs the close sequence that can trigger settlement. An already-checked period closes
	 * without it, because its grid is read-only.
	 */
	@Override
    public boolean isClosable() {
		if (nCheckedCount > 0) {
			return super.isClosable();
		}
		// Pending grid edits must be saved first, so validation and the settlement queries see the
		// marks.
		if (!costCheckTable.trySaveChanges()) {
			return false;
		}
		checkBookCard();
		// With errors, an answer of 0 abandons the run and reverts the marks; any other answer
		// keeps the window open.
		if (nErr != 0) {
			if (Message.showQuestionDialog("结转成本", "图书卡片填写有错，无法分摊编辑经费。\n如果关闭窗口，本次成本结转结果将无效，继续关闭吗？") != 0) {
				return false;
			}
			unCheckExit();
			return true;
		}
		// No books were marked, so there is nothing to settle.
		if (nDivvy < 0) {
			return true;
		}
		int ret = Message.showQuestionDialog("是否结转成本", "是否确认结转图书成本?");
		// The answer 0 means settle; cancel keeps the window open; any other answer asks whether
		// to abandon and revert.
		if (ret == JOptionPane.CANCEL_OPTION) {
			return false;
		}
		if (ret != 0) {
			if (Message.showQuestionDialog("结转成本", "如果关闭窗口，本次成本结转结果将无效，继续关闭吗？") != 0) {
				return false;
			}
			unCheckExit();
			return true;
		}
		// Settlement runs before the normal close check.
		doSettle();
		return super.isClosable();
	}

	/**
	 * Generates all settlement vouchers: editing-expense allocation when nDivvy > 0, then the
	 * book-cost transfer.
	 */
	void doSettle() {
		Calendar[] calr = Erpdata.getMonthRange(year, month);
		long lCurMin = Utilities.toLongTime(calr[0].get(Calendar.YEAR), calr[0].get(Calendar.MONTH) + 1, calr[0].get(Calendar.DATE));
		long lCurMax = Utilities.toLongTime(calr[1].get(Calendar.YEAR), calr[1].get(Calendar.MONTH) + 1, calr[1].get(Calendar.DATE));
		vouDate = Calendar.getInstance();
		long lToday = Utilities.toLongTime(vouDate.get(Calendar.YEAR), vouDate.get(Calendar.MONTH) + 1, vouDate.get(Calendar.DATE));
		// The voucher date is today when today falls inside the period, and otherwise the period's
		// last day.
		if (lToday < lCurMin || lToday > lCurMax) {
			vouDate = calr[1];
		}
		rNotNullFld = ErpPubl.getNotNullFieldInIvoucher(null);
		if (nDivvy > 0) {
			int iVerPrn = 0;
			// For code-price allocation the dialog returns 1 (first editions only) or 2 (all
			// books), and −1 on cancel. iVerPrn & 1 below turns these into 1, 0 and 0.
			if (nDivvy == 2) {
				iVerPrn = askVerPrnForMJF();
				if (iVerPrn < 0) {
					iVerPrn = 0;
				}
			}

			// 将责任编辑分摊到这里
			int bLen = 0;
			// bLen is the bcode prefix length for the level of codeEditExpACode; the bcode on
			// debit lines is cut to this length.
			try {
				int bLevl = selectACodeLevl(codeEditExpACode);
				if (bLevl > 0) {
					bLen = ErpPubl.getLevlLen("bcode", bLevl, "<=");
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}

			// 生成所有分摊凭证的总入口
			if (divvyEditExpByBCode == 0) {
				int maxLevl = 0;
				if (nExpLevl > 0) {
					maxLevl = ErpPubl.getLevlLen("bcode", nExpLevl, "<=");
				}
				ino = 1;
				vno = 0;
				divvyEditExpense(iVerPrn & 1, 0, null, bLen);
				if (vno > 0) {
					Message.out.println(new StringBuffer("生成").append(vtype).append("类第").append(vno).append("号凭证！").toString());
				}
			} else {
				int expLevl = 0;
				String extra;
				if (nExpLevl > 0) {
					expLevl = ErpPubl.getLevlLen("bcode", nExpLevl, "<=");
				}
				// Mode 1 pools the expense by editor prefix, at the length of level nExpLevl.
				if (divvyEditExpByBCode == 1) {
					ino = 1;
					vno = 0;
					divvyEditExpense(iVerPrn & 1, expLevl, null, bLen);
					if (vno > 0) {
						Message.out.println(new StringBuffer("生成").append(vtype).append("类第").append(vno).append("号凭证！").toString());
					}
				} else {
					// Any other mode runs twice with conditions from two options: the first
					// grouped by editor prefix, the second as a single pool. A missing option
					// skips that run.
					extra = ErpPubl.getAppOptionAsText(2202, 5);
					if (extra != null) {
						extra = Utilities.filterFormat(" or ", "bcode like '%0%'", null, extra);
						ino = 1;
						vno = 0;
						divvyEditExpense(iVerPrn & 1, expLevl, extra, bLen);
						if (vno > 0) {
							Message.out.println(new StringBuffer("生成").append(vtype).append("类第").append(vno).append("号凭证！").toString());
						}
					}
					extra = ErpPubl.getAppOptionAsText(2202, 6);
					if (extra != null) {
						extra = Utilities.filterFormat(" or ", "bcode like '%0%'", null, extra);
						ino = 1;
						vno = 0;
						divvyEditExpense(iVerPrn & 1, 0, extra, bLen);
						if (vno > 0) {
							Message.out.println(new StringBuffer("生成").append(vtype).append("类第").append(vno).append("号凭证！").toString());
						}
					}
				}
			}
		}
		java.sql.PreparedStatement stat = null;
		java.sql.ResultSet res = null;
		// When a second cost account is configured, the PrepareVoucher path splits each book's
		// debit into two lines.
		if (cyCostACode != null) {
			gen137Voucher();

		} else {
			try {
				// 结转成本
				String sqlCost = new StringBuffer("select ivoucher.gcode,ivoucher.acode,sum(ivoucher.rmb),sum(ivoucher.qty),ivoucher.bcode from ivoucher,gcode where (ivoucher.gcode = gcode.gcode) and (ivoucher.vdc>0) and ((year<").append(year)
						.append(") or (year=").append(year).append(" and month<=").append(month).append(")) and (ivoucher.acode like ?) and (gcode.checked is not null) and ").append(JDBC.sqlDivFunction("gcode.checked", 2))
						.append("=").append(nCheckDate / 2).append(" group by ivoucher.gcode,ivoucher.bcode,ivoucher.acode order by ivoucher.gcode,ivoucher.bcode,ivoucher.acode").toString();
				// Selects debit cost lines up to the period for books whose check value divided by
				// 2 equals this period's, so the auto bit is ignored. The lines are ordered by
				// gcode, so each book's rows are contiguous.
				stat = JDBC.getDefaultJdbcConnection().prepareStatement(sqlCost);
				stat.setString(1, new StringBuffer(String.valueOf(bookCostACode)).append('%').toString());
				res = stat.executeQuery();
				String gcode0;
				String gcode = "";
				ino = 1;
				vno = 0;
				BigDecimal total = zeroBigDecimal;
				String bcode;
				String cyCode = ErpPubl.getAppOptionAsText(2202, 3);
				int bLevl = selectACodeLevl(cyCode);
				int cybcodeLen = ErpPubl.getLevlLen("bcode", bLevl, "<=");
				DataSet gcodeTable = ErpPubl.getSharedTblDataSet('g');
				while (res.next()) {
					gcode0 = (String) res.getObject(1);
					// When the book changes, the previous book's total is debited to the
					// configured account. On the first row the total is zero, so nothing is
					// written.
					if (!gcode0.equals(gcode)) {
						if (total.signum() != 0) {
							vno = gen137item(cyCode, gcode, total, cybcodeLen);
						}
						gcode = gcode0;
						total = zeroBigDecimal;
					}
					String acode = (String) res.getObject(2);
					BigDecimal rmb = Type.toBigDecimal((Number) res.getObject(3), 2);
					BigDecimal qty = Type.toBigDecimal((Number) res.getObject(4), ErpPubl.getScale("qty"));
					bcode = (String) res.getObject(5);
					// 生成结转成本的贷方分录
					initFldHash();
					// Each cost row becomes a credit line, and its amount is added to the book's
					// total for the matching debit.
					fldHash.put("vdc", new Integer(-1));
					fldHash.put("rmb", rmb);
					fldHash.put("gcode", gcode0);
					if (Utilities.seekDataSet(gcodeTable, "gcode", gcode0)) {
						String qtyunit = gcodeTable.getString("qtyunit").trim();
						if (!qtyunit.equals("")) {
							fldHash.put("qtyunit", qtyunit);
						}
						gcodeTable.getVariant("upric2", variant);
						if (!variant.isNull())
							fldHash.put("upric", variant.getAsBigDecimal().setScale(ErpPubl.getScale("upric"), BigDecimal.ROUND_HALF_UP));
					}
					fldHash.put("acode", acode);
					fldHash.put("bcode", bcode);
					fldHash.put("expl", new StringBuffer("结转成本(").append(gcode0).append(')').toString());
					if (qty != null) {
						fldHash.put("qty", qty);
					}
					total = total.add(rmb);
					vno = ErpPubl.prepareVoucher(fldHash, rNotNullFld, 0);
				}
				// Writes the debit for the last book, since the loop only closes a book when the
				// next one starts.
				if (total.signum() != 0) {
					vno = gen137item(cyCode, gcode, total, cybcodeLen);
					if (vno > 0) {
						Message.out.println(new StringBuffer("生成").append(vtype).append("类第").append(vno).append("号凭证！").toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			} finally {
				try {
					res.close();
				} catch (Exception e2) {
				}
				try {
					stat.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	/**
	 * Same cost transfer as the plain path, built through PrepareVoucher. Lines are merged where
	 * allowed, and the voucher is ended after the last book. It always
	 * returns 0.
	 */
	int gen137Voucher() {
		java.sql.PreparedStatement stat = null;
		java.sql.ResultSet res = null;
		try {
			String sqlCost = new StringBuffer("select ivoucher.gcode,ivoucher.acode,sum(ivoucher.rmb),sum(ivoucher.qty),ivoucher.bcode from ivoucher,gcode where (ivoucher.gcode = gcode.gcode) and (ivoucher.vdc>0) and ((year<").append(year).append(") or (year=")
					.append(year).append(" and month<=").append(month).append(")) and (ivoucher.acode like ?) and (gcode.checked is not null) and ").append(JDBC.sqlDivFunction("gcode.checked", 2)).append("=")
					.append(nCheckDate / 2).append(" group by ivoucher.gcode,ivoucher.bcode,ivoucher.acode order by ivoucher.gcode,ivoucher.bcode,ivoucher.acode").toString();
			stat = JDBC.getDefaultJdbcConnection().prepareStatement(sqlCost);
			stat.setString(1, new StringBuffer(String.valueOf(bookCostACode)).append('%').toString());
			res = stat.executeQuery();
			String gcode0;
			PrepareVoucher pv = new PrepareVoucher();
			// Merging is switched on so that lines which may be combined are posted as one.
			pv.setEnableInsert(false);
			pv.defaultPostPendingVoucherItemMergable = true;
			pv.beginPrepareVoucher(year, month, vouDate.getTime());
			pv.setVType(vtype);
			String gcode = "";
			BigDecimal total = zeroBigDecimal;
			String bcode;
			String cyCode = ErpPubl.getAppOptionAsText(2202, 3);
			int bLevl = selectACodeLevl(cyCode);
			int cybcodeLen = ErpPubl.getLevlLen("bcode", bLevl, "<=");
			DataSet gcodeTable = ErpPubl.getSharedTblDataSet('g');
			while (res.next()) {
				gcode0 = (String) res.getObject(1);
				// Same book-change logic as the plain path, with the debits written by
				// gen137item1.
				if (!gcode0.equals(gcode)) {
					if (total.signum() != 0) {
						gen137item1(pv, cyCode, gcode, total, cybcodeLen);
					}
					gcode = gcode0;
					total = zeroBigDecimal;
				}
				String acode = (String) res.getObject(2);
				BigDecimal rmb = Type.toBigDecimal((Number) res.getObject(3), 2);
				BigDecimal qty = Type.toBigDecimal((Number) res.getObject(4), ErpPubl.getScale("qty"));
				bcode = (String) res.getObject(5);
				// Starts a credit line on the cost account; the field calls after it fill in that
				// line.
				pv.prepareVoucherItem(-1, acode);
				pv.setIVoucherField("rmb", rmb);
				pv.setIVoucherField("gcode", gcode0);
				if (Utilities.seekDataSet(gcodeTable, "gcode", gcode0)) {
					String qtyunit = gcodeTable.getString("qtyunit").trim();
					if (!qtyunit.equals("")) {
						pv.setIVoucherField("qtyunit", qtyunit);
					}
					gcodeTable.getVariant("upric2", variant);
					if (!variant.isNull())
						pv.setIVoucherField("upric", variant.getAsBigDecimal().setScale(ErpPubl.getScale("upric"), BigDecimal.ROUND_HALF_UP));
				}
				pv.setIVoucherField("bcode", bcode);
				pv.setIVoucherField("expl", new StringBuffer("结转成本(").append(gcode0).append(')').toString());
				if (qty != null) {
					pv.setIVoucherField("qty", qty);
				}
				total = total.add(rmb);
			}
			if (total.signum() != 0) {
				gen137item1(pv, cyCode, gcode, total, cybcodeLen);
			}
			// Closes the voucher being built; getFirstVNo is then read for the message.
			pv.endPrepareVoucher();
			int firstVNo = pv.getFirstVNo();
			if (firstVNo > 0) {
				Message.out.println(new StringBuffer("生成").append(vtype).append("类第").append(firstVNo).append("号凭证！").toString());
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				res.close();
			} catch (Exception e2) {
			}
			try {
				stat.close();
			} catch (Exception e2) {
			}
		}
		return 0;
	}

	/**
	 * Writes one book's debit line for its total cost and updates the book's unit cost figures in
	 * the shared goods table.
	 */
	int gen137item(String acode, String gcode, BigDecimal total, int bcodeLen) throws DataSetException {
		initFldHash();
		fldHash.put("vdc", new Integer(1));
		fldHash.put("rmb", total);
		fldHash.put("gcode", gcode);
		fldHash.put("acode", acode);
		fldHash.put("expl", new StringBuffer("结转成本(").append(gcode).append(')').toString());
		// The seek moves the shared table onto the book, so the post and save below act on that
		// row.
		if (Utilities.seekDataSet(gcodeDataSet, "gcode", gcode)) {
			String qtyunit = gcodeDataSet.getString("qtyunit").trim();
			if (!qtyunit.equals("")) {
				fldHash.put("qtyunit", qtyunit);
			}
			gcodeDataSet.getVariant("pnums", variant);
			// With a positive print run, the unit cost is total / pnums at the upric scale. For
			// example, 5000 over 2000 copies gives 2.5, which is also stored in upric3.
			if (variant.getAsInt() > 0) {
				fldHash.put("qty", new Integer(variant.getAsInt()));
				BigDecimal upric = total.divide(variant.getAsBigDecimal(), ErpPubl.getScale("upric"), BigDecimal.ROUND_HALF_UP);
				fldHash.put("upric", upric);
				Utilities.setNumberToDataSetColumn(gcodeDataSet, "upric3", upric);
			}
			// upric4 always receives the book's total cost, and the row is saved at once.
			Utilities.setNumberToDataSetColumn(gcodeDataSet, "upric4", total);
			gcodeDataSet.post();
			gcodeDataSet.saveChanges();
			// The book's bcode is cut to the level length of the account; a code that is already
			// shorter is used whole.
			if (bcodeLen > 0) {
				String bcode = gcodeDataSet.getString("bcode");
				if (bcode != null) {
					if (bcode.length() > bcodeLen) {
						bcode = bcode.substring(0, bcodeLen);
					}
					fldHash.put("bcode", bcode);
				}
			}
		}
		return ErpPubl.prepareVoucher(fldHash, rNotNullFld, 0);
	}

	/**
	 * Writes two debit lines for one book. The first is at the stored price upric2 × print run,
	 * and the second, on cyCostACode, takes the difference, so together they equal the total.
	 */
	void gen137item1(PrepareVoucher pv, String acode, String gcode, BigDecimal total, int bcodeLen) throws DataSetException {
		pv.prepareVoucherItem(1, acode);
		pv.setIVoucherField("gcode", gcode);
		pv.setIVoucherField("expl", "结转成本");
		String unit = " ";
		String bcode = "";
		int qty = 0;
		BigDecimal upric = new BigDecimal(0);
		// If the book is not found, quantity and price stay 0: the first line is 0.00 and the
		// second carries the whole total.
		if (Utilities.seekDataSet(gcodeDataSet, "gcode", gcode)) {
			unit = gcodeDataSet.getString("qtyunit").trim();
			if (unit.equals("")) {
				unit = " ";
			}

			gcodeDataSet.getVariant("pnums", variant);
			qty = variant.getAsInt();
			if (qty > 0) {
				BigDecimal upric3 = total.divide(variant.getAsBigDecimal(), ErpPubl.getScale("upric"), BigDecimal.ROUND_HALF_UP);
				Utilities.setNumberToDataSetColumn(gcodeDataSet, "upric3", upric3);
			}
			Utilities.setNumberToDataSetColumn(gcodeDataSet, "upric4", total);
			gcodeDataSet.post();
			gcodeDataSet.saveChanges();
			bcode = gcodeDataSet.getString("bcode");
			gcodeDataSet.getVariant("upric2", variant);
			upric = variant.getAsBigDecimal();
		}
		// Each line's bcode comes from getBCodeByACode for its own account.
		pv.setIVoucherField("bcode", ErpPubl.getBCodeByACode(bcode, acode));
		pv.setIVoucherField("upric", upric);
		pv.setIVoucherField("qty", new Integer(qty));
		pv.setIVoucherField("qtyunit", unit);

		// Example: upric2 2.20 × 2000 copies gives 4400.00 on the first line.
		BigDecimal rmb = upric.multiply(new BigDecimal(qty)).setScale(2, BigDecimal.ROUND_HALF_UP);
		pv.setIVoucherField("rmb", rmb);

		// 另一笔
		pv.prepareVoucherItem(1, cyCostACode);
		pv.setIVoucherField("gcode", gcode);
		pv.setIVoucherField("expl", "结转成本");
		pv.setIVoucherField("bcode", ErpPubl.getBCodeByACode(bcode, cyCostACode));
		// The second line gets the remainder. Continuing the example, with a total of 5000 it is
		// 600.00, at a unit price of 0.30.
		rmb = total.subtract(rmb);
		// The unit price is the absolute value, while the amount keeps its sign when the stored
		// price exceeds actual cost.
		if (qty > 0)
			pv.setIVoucherField("upric", rmb.divide(new BigDecimal(qty), ErpPubl.getScale("upric"), BigDecimal.ROUND_HALF_UP).abs());
		pv.setIVoucherField("qty", new Integer(qty));
		pv.setIVoucherField("qtyunit", unit);
		pv.setIVoucherField("rmb", rmb);
	}

	/**
	 * Adds an amount to the (ord, acode) row of the cost totals; amounts with no matching row are
	 * dropped.
	 */
	void calcCostTotal(String ord, String acode, BigDecimal rmb) throws DataSetException {
		if (!Utilities.seekDataSet(costDataSet, new String[] { "ord", "acode" }, new String[] { ord, acode })) {
			return;
		}
		costDataSet.getVariant("rmb", variant);
		// A null amount marks a row not yet touched in this pass.
		if (variant.isNull()) {
			costDataSet.setBigDecimal("rmb", rmb);
		} else {
			costDataSet.setBigDecimal("rmb", rmb.add(variant.getAsBigDecimal()));
		}
	}

	/**
	 * Recomputes the cost totals from the current book's voucher lines.
	 */
	void calcCostTotal() throws DataSetException {
		// Every row is cleared to null first, so totals from the previous book do not carry over.
		costDataSet.first();
		while (costDataSet.inBounds()) {
			costDataSet.setAssignedNull("rmb");
			costDataSet.next();
		}
		String acode;
		BigDecimal rmb;
		iDataSet.first();
		while (iDataSet.inBounds()) {
			iDataSet.getVariant("rmb", variant);
			if (!variant.isNull()) {
				acode = iDataSet.getString("acode");
				rmb = variant.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
				// Accounts found in jCostACodes go under ord "c", and all others under "a". The
				// acode must equal a leaf row's code exactly.
				calcCostTotal(jCostACodes.indexOf(acode) < 0 ? "a" : "c", acode, rmb);
				if (jCostACodes.length() > 0) {
					// Subtotal rows "b" and "d" exist only when jCostACodes is not empty, matching
					// the rows built in createCostTotalTable.
					calcCostTotal(jCostACodes.indexOf(acode) < 0 ? "b" : "d", "", rmb);
				}
				calcCostTotal("z", "", rmb);
			}
			iDataSet.next();
		}
		costDataSet.first();
		// Marks the totals as unchanged so the read-only grid does not treat them as edits.
		costTotalTable.setDataSetChanged(false);
	}
	/**
	 * Builds the detail grid and the cost-total data set for the window, then returns the total
	 * grid. Each leaf cost account gets a row in the totals and a pivot column in the detail grid.
	 */
	public SnaCostTotalTable createCostTotalTable(ErpBookCostManualCheck infc) throws DataSetException {
		infc.costDataSet = new TableDataSet();
		infc.costDetailTable = new SnaCostDetailTable(infc);
		infc.costDetailTable.setBottomFixedRows(1);
		TableColumn column;
		column = new TableColumn("month", "月");
		column.setDisplayWidth(16);
		infc.costDetailTable.addColumn(column);
		column = new TableColumn("vdate", "凭证日期");
		infc.costDetailTable.addColumn(column);
		column = new TableColumn("svno", "凭证号");
		column.setDataType(Variant.STRING);
		column.setDisplayWidth(64);
		column.setTableCellDataAccess(new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));
		infc.costDetailTable.addColumn(column);
		column = new TableColumn("expl", "摘要");
		column.setDisplayWidth(128);
		column.setBottomValue(new Object[] { "合计：" });
		infc.costDetailTable.addColumn(column);
		column = new TableColumn("rmb", "借方发生额");
		// The footer of the amount column shows the grand total row "z".
		column.setBottomValue(new Object[] { new SnaBookCostColumnObjectGetter(infc.costDataSet, "z", "") });
		infc.costDetailTable.addColumn(column);
		// The detail grid lists the voucher query rows for the selected book.
		infc.costDetailTable.setDataSet(infc.iDataSet);
		infc.costDetailTable.initial();
		infc.costDetailTable.openQueryDataSet(infc);

		infc.addDataSet(infc.costDataSet);
		// The sort on ord, then acode, places the account rows "a", subtotal "b", rows "c",
		// subtotal "d", and then total "z".
		ErpPubl.addColumns(infc.costDataSet, new String[] { "ord", "acode", "aname", "rmb" }, new int[] { 16, 16, 16, 10 });
		infc.costDataSet.setSort(new SortDescriptor(null, new String[] { "ord", "acode" }, null, true, true, null));
		infc.costDataSet.open();
		// 直接成本、间接成本合计行
		if (infc.jCostACodes.length() > 0) {
			// Subtotal rows are added only when direct-cost accounts are configured.
			infc.costDataSet.insertRow(false);
			infc.costDataSet.setString("ord", "b");
			infc.costDataSet.setString("acode", "");
			infc.costDataSet.setString("aname", "直接成本合计");
			infc.costDataSet.post();
			infc.costDataSet.insertRow(false);
			infc.costDataSet.setString("ord", "d");
			infc.costDataSet.setString("acode", "");
			infc.costDataSet.setString("aname", "间接成本合计");
			infc.costDataSet.post();
		}
		// The grand total row is always present.
		infc.costDataSet.insertRow(false);
		infc.costDataSet.setString("ord", "z");
		infc.costDataSet.setString("acode", "");
		infc.costDataSet.setString("aname", "合计");
		infc.costDataSet.post();
		DataSetView dsv = null;
		try {
			dsv = new DataSetView();
			DataSet acodeDataSet = ErpPubl.getSharedTblDataSet("acode");
			dsv.setStorageDataSet((StorageDataSet) acodeDataSet);
			// Keeps only accounts under the book-cost code, with the code followed by *.
			dsv.addRowFilterListener(new ErpRowFilter(1, "acode", new StringBuffer(String.valueOf(infc.bookCostACode)).append('*').toString()));
			dsv.open();
			dsv.setSort(acodeDataSet.getSort());
			String acode;
			String aname;
			int pl;
			String acode0 = "";
			String aname0 = "";
			dsv.first();
			while (dsv.inBounds()) {
				acode = dsv.getString("acode");
				// Emits the previous account only when the current one does not extend it, so
				// parents are skipped and only leaves are kept. Example: 5001, 500101, 500102 emit
				// 500101 and 500102.
				if (!((pl = acode0.length()) <= acode.length() && acode.substring(0, pl).equals(acode0))) {
					infc.costDataSet.insertRow(false);
					infc.costDataSet.setString("ord", jCostACodes.indexOf(acode0) < 0 ? "a" : "c");
					infc.costDataSet.setString("acode", acode0);
					infc.costDataSet.setString("aname", aname0.trim());
					infc.costDataSet.post();
					// Pivot column named "costacode" plus the account, read through
					// SnaCostDetailTable, with that account's total as its footer.
					column = new TableColumn(new StringBuffer("costacode").append(acode0).toString(), aname0.trim());
					column.setDataType(Variant.BIGDECIMAL);
					column.setTableCellDataAccess(infc.costDetailTable);
					column.setBottomValue(new Object[] { new SnaBookCostColumnObjectGetter(infc.costDataSet, jCostACodes.indexOf(acode0) < 0 ? "a" : "c", acode0) });
					infc.costDetailTable.addColumn(column);
				}
				acode0 = acode;
				aname = dsv.getString("aname");
				aname0 = aname == null ? "" : aname;
				dsv.next();
			}
			// The last account has no successor to compare with, so it is emitted after the loop.
			infc.costDataSet.insertRow(false);
			infc.costDataSet.setString("ord", jCostACodes.indexOf(acode0) < 0 ? "a" : "c");
			infc.costDataSet.setString("acode", acode0);
			infc.costDataSet.setString("aname", aname0.trim());
			infc.costDataSet.post();
			column = new TableColumn(new StringBuffer("costacode").append(acode0).toString(), aname0.trim());
			column.setDataType(Variant.BIGDECIMAL);
			column.setTableCellDataAccess(infc.costDetailTable);
			column.setBottomValue(new Object[] { new SnaBookCostColumnObjectGetter(infc.costDataSet, jCostACodes.indexOf(acode0) < 0 ? "a" : "c", acode0) });
			infc.costDetailTable.addColumn(column);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		} finally {
			try {
				dsv.close();
			} catch (Exception e) {
			}
		}
		// Read-only total grid with the include column computed from the current book.
		SnaCostTotalTable table = new SnaCostTotalTable(infc);
		table.setRwFlags(1, true);
		column = new TableColumn("acode", "科目");
		column.setDisplayWidth(80);
		table.addColumn(column);
		column = new TableColumn("aname", "成本项");
		column.setDisplayWidth(128);
		table.addColumn(column);
		column = new TableColumn("include", "组成");
		column.setDataType(Variant.BOOLEAN);
		column.setTableCellDataAccess(table);
		column.setDisplayWidth(24);
		table.addColumn(column);
		column = new TableColumn("rmb", "实际发生");
		table.addColumn(column);
		table.setDataSet(infc.costDataSet);
		table.initial();
		return table;
	}

	/**
	 * Builds the check grid over a filtered view of the shared goods table. When the period is
	 * unchecked it restores the previous marks for the period.
	 */
	public SnaCostCheck createCostCheckedTable(ErpBookCostManualCheck infc) {
		SnaCostCheck table = new SnaCostCheck(infc);
		// A checked period is read-only; otherwise each row is saved as it is edited.
		if (infc.nCheckedCount > 0) {
			table.setRwFlags(1, true);
		} else {
			table.setSaveChangesOnPerRow(true);
		}
		table.nCheckDate = nCheckDate;

		TableColumn column;
		column = new TableColumn("autoChecked", "自动");
		column.setDataType(Variant.BOOLEAN);
		column.setTableCellDataAccess(table);
		column.setOptions(256, true);
		column.setDisplayWidth(24);
		table.addColumn(column);
		column = new TableColumn("manualChecked", "手工");
		column.setDataType(Variant.BOOLEAN);
		column.setDisplayWidth(24);
		column.setTableCellDataAccess(table);
		table.addColumn(column);
		column = new TableColumn("gcode", "编号");
		column.setDisplayWidth(80);
		column.setOptions(256, true);
		table.addColumn(column);
		column = new TableColumn("gname", "书名");
		column.setDisplayWidth(160);
		column.setOptions(256, true);
		table.addColumn(column);
		column = new TableColumn("divvymode", "编辑费分摊法");
		column.setOptions(33554440, true);
		// Option bits 1, 2, 4 and 8 enable the modes 1–4. For example, a value of 5 offers blank,
		// mode 1 and mode 3.
		int ee = MainApp.getAppIntOption(2201, 2);
		int itemn = (((ee & 1) == 0) ? 0 : 1) + (((ee & 2) == 0) ? 0 : 1) + (((ee & 4) == 0) ? 0 : 1) + (((ee & 8) == 0) ? 0 : 1);
		if (itemn > 0) {
			// Slot 0 is always the blank choice for value 0.
			short[] values = new short[itemn + 1];
			String[] names = new String[itemn + 1];
			values[0] = 0;
			names[0] = "";
			int i = 1;
			if ((ee & 1) != 0) {
				values[i] = 1;
				names[i++] = "字数法";
			}
			if ((ee & 2) != 0) {
				values[i] = 2;
				names[i++] = "码价法";
			}
			if ((ee & 4) != 0) {
				values[i] = 3;
				names[i++] = "印张法";
			}
			if ((ee & 8) != 0) {
				values[i] = 4;
				names[i++] = "不分摊";
			}
			column.createShortStringMap(values, names);
		}
		column.setDisplayWidth(48);
		table.addColumn(column);
		column = new TableColumn("nthversion", "版次");
		column.setDisplayWidth(24);
		table.addColumn(column);
		column = new TableColumn("nthprint", "印次");
		column.setDisplayWidth(24);
		table.addColumn(column);
		column = new TableColumn("words", "字数");
		table.addColumn(column);
		column = new TableColumn("bcode", "责任编辑");
		int flags = 0;
		try {
			flags = JDBC.sqlSelectInt("select flags from bfield where fieldname='bcode'");
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		ErpPubl.setTableColumnProperty(null, column, flags, 16, true, -1);
		table.addColumn(column);
		column = new TableColumn("pnums", "印数");
		table.addColumn(column);
		column = new TableColumn("price", "总定价");
		column.setDisplayWidth(64);
		table.addColumn(column);
		column = new TableColumn("papers", "印张");
		column.setDisplayWidth(64);
		table.addColumn(column);

		try {
			DataSetView dsv = new DataSetView();
			dsv.setStorageDataSet((StorageDataSet) infc.gcodeDataSet);
			dsv.addRowFilterListener(table);
			dsv.setSort(infc.gcodeDataSet.getSort());
			dsv.open();
			// Set after the view opens, so from then on the grid filter keeps unmarked rows and
			// rows marked for this period.
			infc.nCheckedCount1 = 1;
			infc.addDataSet(dsv);
			table.setDataSet(dsv);
			table.initial();
			table.openQueryDataSet(infc);

			// In the editable case, a checkedprev equal to the check date is copied into checked,
			// restoring the earlier manual mark without the auto bit.
			if ((table.getRwFlags() & 1) == 0) {
				Variant v = new Variant();
				dsv.first();
				while (dsv.inBounds()) {
					dsv.getVariant("checkedprev", v);
					if (v.getAsInt() == nCheckDate) {
						dsv.setVariant("checked", v);
						dsv.post();
					}
					dsv.next();
				}
			}
			dsv.first();
			// The type is captured so setTableCellData writes values of the column's own type.
			table.checkedDataType = dsv.getColumn("checked").getDataType();
			table.nCheckDate = nCheckDate;
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		return table;
	}

	/**
	 * Entry point: checks the options, asks for the period and pattern, and builds the three-tab
	 * window.
	 */
	public static void bookCostManualCheck() throws DataSetException {
		String bookCostACode = ErpPubl.getAppOptionAsText(2202, 1);
		if (bookCostACode == null) {
			Message.showInformationDialog("提示", "系统选项中没有定义图书成本一级科目！");
			return;
		}
		if (!ErpDialogPanel.askBookCostManualCheck("成本手工核对")) {
			return;
		}
		String gcodePtn = ErpPubl.gcode;
		// A blank pattern means all books.
		if (gcodePtn == null || gcodePtn.trim().length() <= 0) {
			gcodePtn = "%";
		}
		// The SQL wildcards % and _ become * and ? for the pattern matching in the filters.
		ErpBookCostManualCheck infc = new ErpBookCostManualCheck(ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.dlgOption, ErpPubl.vouType, gcodePtn.replace('%', '*').replace('_', '?'), bookCostACode);
		if (!gcodePtn.equals("%")) {
			infc.gcodeWhere = Utilities.filterFormat(" or ", "gcode like '%0%'", null, gcodePtn);
		}
		// The check grid is built first, and the total grid second, because the latter also
		// creates the detail grid and costDataSet that the tabs need.
		ErpBookCostManualCheck.SnaCostCheck table = infc.createCostCheckedTable(infc);
		infc.costCheckTable = table;
		JPanel panel = new JPanel(new BorderLayout());
		ErpBookCostManualCheck.SnaCostTotalTable table1 = infc.createCostTotalTable(infc);
		infc.costTotalTable = table1;
		// The tab pane reads costTotalTable and costDetailTable, so both must be assigned before
		// it is used.
		ErpBookCostManualCheck.SnaJTabedPane tabedPane = new ErpBookCostManualCheck.SnaJTabedPane(infc);
		tabedPane.addTab("成本核对", new ScrollBarPanel(table, 3));
		tabedPane.addTab("成本汇总", new ScrollBarPanel(table1, 3));
		tabedPane.addTab("成本明细", new ScrollBarPanel(infc.costDetailTable, 3));
		panel.add(tabedPane);
		infc.createSqlInternalFrame("成本手工核对", panel, new JComponent[] { table });
	}

	/**
	 * Asks whether code-price allocation covers first editions only or all books.
	 */
	public final static int askVerPrnForMJF() {
		DialogPanel dlg = new DialogPanel();
		ButtonGroup bg = new ButtonGroup();
		JPanel panel = DialogPanel.createGridLayoutRadioButton(bg, new String[] { "只分摊版1次图书", "分摊所有图书" });
		DialogPanel.setValueOfRadioButton(bg, nVerPrn);
		dlg.add(panel);
		int r = dlg.showDialog("码价法分摊编辑经费");
		if (r == 0) {
			// The choice is stored in nVerPrn as the default for next time; index 0 returns 1 and
			// index 1 returns 2.
			return (nVerPrn = DialogPanel.getValueOfRadioButton(bg)) + 1;
		} else {
			return -1;
		}
	}
	/**
	 * Last radio choice, shared by all windows.
	 */
	public static int nVerPrn = 0;
	int year, month, dlgOption, vtype;
	int nCheckDate;
	/**
	 * nCheckedCount1 starts as nCheckedCount and is set to 1 once the check grid exists, which
	 * changes how SnaCostCheck filters.
	 */
	int nCheckedCount, // 上次结转的标志
		nCheckedCount1;
	/**
	 * gcodePtn uses * and ? wildcards; gcodeWhere holds the SQL form and is set only for a
	 * non-default pattern.
	 */
	String gcodePtn, gcodeWhere;
	/**
	 * Shared goods table; gen137item and gen137item1 move its cursor and save it.
	 */
	DataSet gcodeDataSet;

	/**
	 * Bound parameters for the voucher query: gcode and acodeptn.
	 */
	ParameterRow row;
	/**
	 * Scratch value reused by most reads, so it never holds data across a call that reads another
	 * field.
	 */
	Variant variant = new Variant();
	QueryDataSet iDataSet;

	TableDataSet costDataSet;
	/**
	 * costCodes of the selected book, used by the include column.
	 */
	String curCostCodes = "";
	String jCostACodes;
	String curGCode = "";
	/**
	 * oldGCode tracks the last book whose query was loaded; oldGCode1 and oldGCode2 track the last
	 * book painted on tabs 1 and 2.
	 */
	String oldGCode = "";
	String oldGCode1 = "";
	String oldGCode2 = "";
	SnaCostTotalTable costTotalTable;
	SnaCostDetailTable costDetailTable;
	SnaCostCheck costCheckTable;
	/**
	 * nExpLevl is the level of the editing-expense account and is 0 when allocation by editor is
	 * off.
	 */
	int nExpLevl, divvyEditExpByBCode;
	String bookCostACode, editExpACode, codeEditExpACode, cyCostACode;
	int iVerPrn;

	/**
	 * Outputs of getTotalExp for the current prefix; they stay null until it first runs.
	 */
	BigDecimal tRmb1, tRmb2, tDivvys1, tDivvys2;
	/**
	 * Zero at 2 decimals, the starting value for every sum.
	 */
	BigDecimal zeroBigDecimal = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

	/**
	 * Line number and voucher number of the voucher being written; each allocation or transfer run
	 * resets both.
	 */
	int ino = 1, vno = 0;
	/**
	 * Voucher date, fixed in doSettle.
	 */
	Calendar vouDate;

	/**
	 * Fields required on voucher lines, loaded in doSettle and passed with every line.
	 */
	String[] rNotNullFld;
	/**
	 * Selects the task for run(): 0 validates, 1 reverts the marks.
	 */
	int runFlag;

	/**
	 * Runs the chosen task while holding this window's lock, then wakes any thread waiting on it.
	 */
	@Override
	public synchronized void run() {
		if (runFlag == 0) {
			checkBookCard();
		} else if (runFlag == 1) {
			unCheckExit();
		}
		this.notifyAll();
	}

}
