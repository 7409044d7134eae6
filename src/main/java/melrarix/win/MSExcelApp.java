/*
 * Drives an Excel process through JACOB COM automation so that one worksheet can be read and
 * written as a table, where the first sheet row holds the column titles and zero-based data row
 * indexes map to the rows below it (index -1 is the title row). openExcel starts Excel on first
 * use, opens or adds a workbook, and then selects, creates or clears the named sheet. For
 * read-only or append use it also loads the row and column counts and the titles into fldNames.
 * Reads either go live through Range calls or, between prepareFetchData and endFetchData, come
 * from one SafeArray snapshot. Writes only reach disk through postRow, and close must run to quit
 * Excel and release the COM thread.
 */
package melrarix.win;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.SafeArray;
import com.jacob.com.Variant;

import java.awt.Font;
import java.io.File;
import java.util.Date;
import java.util.Vector;

import melrarix.util.Message;
import melrarix.util.Utilities;

/*
 Excel类所操作的Excel首行为列标题，随后是数据。 */
public class MSExcelApp {
	/**
	 * Stays null until the first openExcel call, and close sets it back to null so that a later
	 * open starts a new Excel process.
	 */
	public ActiveXComponent excelApp;
	/**
	 * The sheet-scanning methods reassign sheet while they search, and so does getColumn, so after
	 * them it may point at a different sheet than the one opened.
	 */
	private Dispatch workbooks, workbook, sheet;

	String m_szFileName;
	String m_szSheetName;
	boolean m_bNewFile;
	boolean m_bReadOnly;
	/**
	 * openExcel then overwrites it with the result of creating or activating the sheet, and sets
	 * it false on any exception; every read and write checks it first.
	 */
	boolean m_bValidate; // 文件被按读写、只读方式打开后，该参数都为true，否则为false。
	/**
	 * True while sa holds a snapshot; getCellValue uses the snapshot instead of live Range calls
	 * whenever this is set.
	 */
	boolean bPreparedFectch;
	/**
	 * Counts data rows only, without the title row; set by innerGetRowColCount and moved by
	 * insertRow and deleteIndexRow.
	 */
	int rowCount;
	/**
	 * Set by innerGetRowColCount and raised by one for each successful addField.
	 */
	int colCount;
	int curRow; // current data row index, -1 when none
	Vector fldNames; // Field Names start from 0
	/**
	 * Makes postRow use SaveAs to m_szFileName instead of Save; once set to true, it stays true
	 * for the life of the instance.
	 */
	boolean bCreateFile; // set when a new workbook was created
	boolean visible;

	/**
	 * Defaults to a visible Excel window.
	 */
	public MSExcelApp() {
		this(true);
	}

	public MSExcelApp(boolean visible) {
		fldNames = new Vector();
		bCreateFile = false;
		this.visible = visible;
	}

	public boolean openExcel(String sFileName, String sSheet) {
		return openExcel(sFileName, sSheet, true, false, false, -1);
	}

	public boolean openExcel(String sFileName, String sSheet, boolean bReadOnly) {
		return openExcel(sFileName, sSheet, bReadOnly, false, false, -1);
	}

	public boolean openExcel(String sFileName, String sSheet, boolean bReadOnly, boolean bNewFile, boolean bNewSheet) {
		return openExcel(sFileName, sSheet, bReadOnly, bNewFile, bNewSheet, -1);
	}

	public boolean openExcel(String sFileName, String sSheet, boolean bReadOnly, boolean bNewFile, boolean bNewSheet,
			int nMode) {
		// A negative mode counts as 0, so neither the append bit nor the always-overwrite bit is
		// set.
		if (nMode < 0) {
			nMode = 0;
		}
		// 创建Excel控制进程
		if (excelApp == null) {
			// The COM apartment is initialised before the component is created; close pairs this
			// with ComThread.Release.
			ComThread.InitSTA();
			excelApp = new ActiveXComponent("Excel.Application");
			if (visible) {
				excelApp.setProperty("Visible", new Variant(true));
			}
		}
		// excel中Workbooks一个集合对象,包含了当前Excel文档中的所有子workbook.
		workbooks = Dispatch.get(excelApp, "Workbooks").toDispatch();

		// First Set the member variable
		bPreparedFectch = false;
		// Resets the cursor and counts; they stay 0 unless the existing-sheet read-only or append
		// branch below runs innerGetRowColCount.
		curRow = -1;
		colCount = rowCount = 0;

		// Excel receives a Windows path, e.g. "c:/data/a.xls" becomes "c:\data\a.xls".
		if (sFileName.indexOf('/') >= 0) {
			sFileName = sFileName.replace('/', '\\');
		}
		m_szFileName = sFileName;
		m_bReadOnly = bReadOnly;
		m_bNewFile = bNewFile;
		// Begin to open
		try {
			// 新建或打开已有Excel文件
			if (bNewFile || !isFileExist(sFileName)) {
				// 创建一个workbook对象
				workbook = Dispatch.call(workbooks, "Add").toDispatch();
				// A missing file also takes this path, so the new workbook is later written with
				// SaveAs under m_szFileName.
				bCreateFile = true;
				m_bValidate = true;
			} else {
				// 调用Workbooks子对象的Open方法,
				// 返回一个workbook对象来操作当前文档.
				workbook = Dispatch.call(workbooks, "Open", sFileName).toDispatch();
				m_bValidate = true;
			}
			// 找到此workbook中指定的那个sheet(worksheet)
			if (sSheet != null && sSheet.length() > 0) {
				// Characters that Excel rejects in sheet names become '-', e.g. "Q1/Q2" becomes
				// "Q1-Q2".
				String invalidchar = "[]:/?*";
				for (int i = 0; i < invalidchar.length(); i++) {
					if (sSheet.indexOf(invalidchar.charAt(i)) >= 0) {
						sSheet = sSheet.replace(invalidchar.charAt(i), '-');
					}
				}
				// 保险处理
				sSheet = sSheet.replace(':', '-');
				// A new sheet is added only when bNewSheet is set and no sheet has that name
				// (compared case-insensitively); an existing name goes on to activation, then to
				// the overwrite or append handling.
				if (bNewSheet && !isSheetExist(sSheet)) {
					// 创建一个新的Worksheet
					m_bValidate = newSheet(sSheet);
				} else {
					// 激活指定的sheet
					m_bValidate = activeSheet(sSheet);
					if (m_bValidate) {
						// 如果不是只读,而且不是追加方式,先将Sheet原来的内容删掉
						if (bReadOnly || (nMode & modeAppend) != 0) {
							// The counts come from the last used cell of the active sheet, and the
							// titles are then read from row -1 in column order; fldNames is not
							// emptied here, only by close.
							innerGetRowColCount();
							for (int i = 0; i < colCount; i++) {
								fldNames.addElement(innerGetColumnName(i));
							}
						} else {
							// Unless the modeAlwayOverWrite bit is set, the user is asked first,
							// and any answer other than 0 ends the open with false.
							if ((nMode & modeAlwayOverWrite) <= 0) {
								int ret = Message.showQuestionDialog("提示", "已有Sheet'" + sSheet + "',是否覆盖？");
								if (ret != 0) {
									return false;
								}
							}
							// 清空原有内容
							Dispatch dispatchAll = Dispatch.get(sheet, "Cells").toDispatch();
							Dispatch.call(dispatchAll, "Select");
							Dispatch.call(dispatchAll, "ClearContents");
							Dispatch dispatchRange = Dispatch.call(sheet, "Range", "A1").toDispatch();
							Dispatch.call(dispatchRange, "Select");
						}
					}
				}
			}
		} catch (Exception e) {
			// Any COM failure during the open makes the call report false.
			m_bValidate = false;
			e.printStackTrace();
		}
		// With a null or empty sheet name, this is true as soon as the workbook opens, although no
		// sheet was chosen and the counts stay 0.
		return m_bValidate;
	}

	/**
	 * Returns true only for an existing regular file; any exception counts as absent.
	 */
	public static boolean isFileExist(String file) {
		try {
			File f = new File(file);
			return f.isFile();
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Case-insensitive linear search of the titles; it returns -1 when there is no match, and the
	 * cell read and write methods reject that as a column index.
	 */
	public int nameToIndex(String sName) {
		for (int i = 0; i < fldNames.size(); i++) {
			if (fldNames.elementAt(i).toString().equalsIgnoreCase(sName)) {
				return i;
			}
		}
		return -1;
	}

	// 在标题行写入新字段名，并按类型设置整列的格式。
	public Dispatch addField(int fldIndex, String sName, int nType) {
		// The name is written into sheet row 1 first; fldNames and colCount change only if that
		// write succeeds. The list is appended, not indexed, so fldIndex must equal the current
		// colCount for nameToIndex to stay correct.
		if (setCellValue(-1, fldIndex, sName)) {
			fldNames.addElement(sName);
			// The default "@" formats the column as text; the type codes below choose other
			// NumberFormatLocal strings, which Excel reads in the local format syntax.
			String sProperties = "@";
			switch (nType) {
			case 3:
			case 2:
			case 4:
			case 5:
				sProperties = "0;[红色]0";
				break;
			case 6:
			case 10:
			case 7:
				sProperties = "0.00_ ";
				break;
			case 13:
			case 15:
				sProperties = "yyyy-m-d";
				break;
			}
			String sCol = Utilities.getExcelCellColName(fldIndex);
			// Builds a whole-column range written as "X:X" from the single column name.
			Dispatch rang = Dispatch.invoke(sheet, "Columns", Dispatch.Get, new Object[] { sCol + ":" + sCol },
					new int[1]).toDispatch();
			Dispatch.put(rang, "NumberFormatLocal", sProperties);
			colCount++;
			return rang;
		}
		return null;
	}

	/**
	 * Any index outside the loaded titles gives "".
	 */
	public String getColumnName(int nColIdx) {
		if (nColIdx >= 0 && nColIdx < fldNames.size()) {
			return fldNames.elementAt(nColIdx).toString();
		} else {
			return "";
		}
	}

	/**
	 * Returns 0 for every column.
	 */
	public int getColumnType(int nColIdx) {
		return 0;
	}

	/**
	 * Row index -1 maps to sheet row 1 and index 0 to sheet row 2, e.g. (3, col) addresses sheet
	 * row 5.
	 */
	protected String getCellName(int nRowIdx, int nColIdx) {
		return Utilities.getExcelCellColName(nColIdx) + (nRowIdx + 2); // first Excel row is the title row
	}

	/**
	 * Runs in this order: drop the titles, release the snapshot, close the workbook without
	 * saving, quit Excel, release the COM thread. Unsaved writes are lost, so call postRow before
	 * this; a second call finds both handles null and only clears the list.
	 */
	public void close() {
		fldNames.removeAllElements();
		endFetchData();
		if (workbook != null) {
			// close without saving
			Dispatch.call(workbook, "Close", new Variant(false));
			workbook = null;
		}
		if (excelApp != null) {
			excelApp.invoke("Quit", new Variant[0]);
			ComThread.Release();
			excelApp = null;
		}
	}

	public String getFileName() {
		return m_szFileName;
	}

	boolean isReadOnly() {
		return m_bReadOnly;
	}

	// cell values fetched at once by prepareFetchData
	SafeArray sa;

	/**
	 * Fetches the whole block in one COM call, from the title cell to getCellName(rowCount,
	 * colCount), which is one row and one column past the data. For example, rowCount 3 and
	 * colCount 2 cover sheet rows 1 to 5 and three columns. Calls after the first do nothing until
	 * endFetchData.
	 */
	public void prepareFetchData() {
		if (!bPreparedFectch) {
			String sBr = getCellName(-1, 0); // just first cell name
			String sEr = getCellName(rowCount, colCount);
			Dispatch Sh = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { sBr + ":" + sEr }, new int[1])
					.toDispatch();
			Variant aValues = Dispatch.get(Sh, "Value");
			sa = aValues.toSafeArray();
			bPreparedFectch = true;
		}
	}

	/**
	 * Once the flag is cleared, reads go back to live Range calls.
	 */
	public void endFetchData() {
		if (bPreparedFectch) {
			if (sa != null) {
				sa.safeRelease();
				sa = null;
			}
			bPreparedFectch = false;
		}
	}

	/**
	 * Walks Sheets through the 1-based Item, comparing names case-insensitively. On a match, sheet
	 * is left on the activated sheet; otherwise it ends on the last sheet.
	 */
	boolean activeSheet(String sSheet) {
		Dispatch sheets = Dispatch.get(workbook, "Sheets").toDispatch();
		int sheetCnt = Dispatch.get(sheets, "Count").toInt();
		for (int sheetno = 0; sheetno < sheetCnt; sheetno++) {
			sheet = Dispatch.call(sheets, "Item", new Variant(sheetno + 1)).toDispatch();
			if (sSheet.equalsIgnoreCase(Dispatch.get(sheet, "name").toString())) {
				Dispatch.call(sheet, "Activate");
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same scan without activating anything, but it still moves sheet.
	 */
	boolean isSheetExist(String sSheet) {
		Dispatch sheets = Dispatch.get(workbook, "Sheets").toDispatch();
		int sheetCnt = Dispatch.get(sheets, "Count").toInt();
		for (int sheetno = 0; sheetno < sheetCnt; sheetno++) {
			sheet = Dispatch.call(sheets, "Item", new Variant(sheetno + 1)).toDispatch();
			if (sSheet.equalsIgnoreCase(Dispatch.get(sheet, "name").toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A COM failure while deleting the matched sheet is reported as false.
	 */
	boolean deleteSheet(String sSheet) {
		Dispatch sheets = Dispatch.get(workbook, "Sheets").toDispatch();
		int sheetCnt = Dispatch.get(sheets, "Count").toInt();
		for (int sheetno = 0; sheetno < sheetCnt; sheetno++) {
			sheet = Dispatch.call(sheets, "Item", new Variant(sheetno + 1)).toDispatch();
			if (sSheet.equalsIgnoreCase(Dispatch.get(sheet, "name").toString())) {
				try {
					Dispatch.call(sheet, "Delete");
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Setting Name fails for a name Excel refuses, including one that is already taken; the user
	 * sees an error dialog and the call returns false.
	 */
	boolean newSheet(String sSheet) {
		// 添加新sheet
		try {
			Dispatch sheets = Dispatch.get(workbook, "Sheets").toDispatch();
			sheet = Dispatch.call(sheets, "Add").toDispatch();
			Dispatch.put(sheet, "Name", sSheet);
		} catch (Exception e) {
			Message.showErrorDialog("错误", "文件名不合法！");
			return false;
		}
		return true;
	}

	/**
	 * Returns the names in workbook order and leaves sheet on the last one.
	 */
	public String[] getSheetNames() {
		Dispatch sheets = Dispatch.get(workbook, "Sheets").toDispatch();
		int sheetCnt = Dispatch.get(sheets, "Count").toInt();
		String[] sheetNames = new String[sheetCnt];
		for (int sheetno = 0; sheetno < sheetCnt; sheetno++) {
			sheet = Dispatch.call(sheets, "Item", new Variant(sheetno + 1)).toDispatch();
			sheetNames[sheetno] = Dispatch.get(sheet, "name").toString();
		}
		return sheetNames;
	}

	@Override
	protected void finalize() throws Throwable {
		close();
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return colCount;
	}

	public int getRow() {
		return curRow;
	}

	/**
	 * An index outside 0..rowCount-1 is ignored and the cursor stays where it was.
	 */
	public void gotoRow(int nRowIdx) {
		if (nRowIdx >= 0 && nRowIdx < rowCount) {
			curRow = nRowIdx;
		}
	}

	public Object getValue(int nRowIdx, int nColIdx) {
		return getCellValue(nRowIdx, nColIdx);
	}

	/**
	 * An unknown field name becomes column -1, which yields null.
	 */
	public Object getValue(int nRowIdx, String sFldName) {
		return getCellValue(nRowIdx, nameToIndex(sFldName));
	}

	public Object getValue(int nColIdx) {
		return getCellValue(curRow, nColIdx);
	}

	public void insertRow(boolean bAppend) {
		insertRow(curRow, bAppend);
	}

	/**
	 * With bAppend false, the row is only counted at the end (curRow takes the old rowCount) and
	 * the sheet is left untouched. With bAppend true, the cells of the given row are shifted down
	 * and the count grows only if Insert reports true. Read-only or invalid state does nothing.
	 */
	public void insertRow(int row, boolean bAppend) {
		if (m_bReadOnly || !m_bValidate) {
			return;
		}
		try {
			if (!bAppend) {
				curRow = rowCount++;
			} else {
				curRow = row;
				String sBr = getCellName(row, 0); // insert to Row begin
				String sEr = getCellName(row, colCount - 1);
				Dispatch sh = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { sBr + ":" + sEr },
						new int[1]).toDispatch();
				boolean ret = Dispatch.call(sh, "Insert", new Variant(-4121.0)).toBoolean(); // xlShiftDown
				if (ret) {
					rowCount++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the whole workbook, not a single row; errors are printed, not thrown.
	 */
	public void postRow() {
		if (m_bReadOnly || !m_bValidate || excelApp == null) {
			return;
		}
		try {
			if (bCreateFile) {
				Dispatch.call(workbook, "SaveAs", m_szFileName);
			} else {
				Dispatch.call(workbook, "Save");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always false.
	 */
	public boolean isRowChanged() {
		return false;
	}

	/**
	 * Always false.
	 */
	public boolean isNewRow() {
		return false;
	}

	/**
	 * Rejects read-only or invalid state and indexes outside 0..rowCount-1. The Range is built
	 * from the two corner cells of the row.
	 */
	public boolean deleteIndexRow(int row) {
		if (m_bReadOnly || !m_bValidate) {
			return false;
		}
		boolean ret = false;
		if (row >= rowCount || row < 0) {
			return false;
		}
		try {
			String sBr = getCellName(row, 0);
			String sEr = getCellName(row, colCount - 1);
			Dispatch sh = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { sBr, sEr }, new int[1])
					.toDispatch();
			ret = Dispatch.call(sh, "Delete", new Variant(-4162.0)).toBoolean(); // xlShiftUp
		} catch (Exception e) {
		}
		// On success the cursor is clamped, e.g. with rowCount 3 and curRow 2, deleting row 2
		// leaves rowCount 2 and curRow 1.
		if (ret) {
			rowCount--;
			if (curRow >= rowCount) {
				curRow = rowCount - 1;
			}
		}
		return ret;
	}

	public void deleteRow() {
		deleteIndexRow(curRow);
	}

	public void saveChanges() {
		postRow();
	}

	/**
	 * Sets curRow to 0 even when there are no rows; the result tells whether row 0 exists.
	 */
	public boolean gotoFirst() {
		curRow = 0;
		if (rowCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On an empty table curRow becomes -1 and the result is false.
	 */
	public boolean gotoLast() {
		curRow = rowCount - 1;
		if (rowCount > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Starting from -1, the first call moves to row 0 when there is at least one row.
	 */
	public boolean gotoNext() {
		if (curRow < rowCount - 1) {
			curRow++;
			return true;
		} else
			return false;
	}

	public boolean gotoPrev() {
		if (curRow > 0) {
			curRow--;
			return true;
		} else
			return false;
	}

	public void edit() {
	}

	public void update() {
		postRow();
	}

	/**
	 * Works from the application's ActiveCell, so it measures the currently active sheet;
	 * openExcel calls it right after activeSheet. It also changes the selection.
	 */
	void innerGetRowColCount() {
		colCount = rowCount = 0;
		if (!m_bValidate) {
			return;
		}
		// 由最后一个使用的单元格(xlLastCell)得到行数和列数
		Dispatch currentCell = Dispatch.get(excelApp, "ActiveCell").toDispatch();
		Dispatch range = Dispatch.call(currentCell, "SpecialCells", new Variant(11)).toDispatch();
		Dispatch.call(range, "Select");
		// The row of the last used cell minus the title row, e.g. a last cell in sheet row 10,
		// column 4 gives rowCount 9 and colCount 4.
		rowCount = Dispatch.get(range, "Row").toInt() - 1;
		colCount = Dispatch.get(range, "Column").toInt();
	}

	/**
	 * A null title becomes "".
	 */
	String innerGetColumnName(int nColIdx) {
		Object o = getCellValue(-1, nColIdx);
		return o != null ? o.toString() : "";
	}

	/**
	 * Maps the variant types listed below to boxed Java values; any other type, dates included, is
	 * returned as the Variant itself.
	 */
	public Object variantToObject(Variant val) {
		Object o = null;
		if (val == null || val.isNull()) {
			o = null;
		} else {
			switch (val.getvt()) {
			case Variant.VariantShort:
				o = new Short(val.getShort());
				break;
			case Variant.VariantInt:
				o = new Integer(val.getInt());
				break;
			case Variant.VariantFloat:
				o = new Float(val.getFloat());
				break;
			case Variant.VariantDouble:
				o = new Double(val.getDouble());
				break;
			case Variant.VariantString:
				o = val.getString();
				break;
			case Variant.VariantBoolean:
				o = new Boolean(val.getBoolean());
				break;
			default:
				o = val;
				break;
			}
		}
		return o;
	}

	public Object getCellValue(String sCell) {
		if (!m_bValidate || sCell == null) {
			return null;
		}
		Object o = null;
		try {
			if (bPreparedFectch && sa != null) {
				// split the cell name into column letters and row number
				int i = 0, j, nLeftSize = sCell.length();
				for (i = 0; i < nLeftSize; i++) {
					char cur = sCell.charAt(i);
					if (cur >= '0' && cur <= '9') {
						break;
					}
				}
				// A name with no digits makes parseInt throw, which is caught and yields null.
				int nRow = Integer.parseInt(sCell.substring(i));
				String ExcelColumnName = sCell.substring(0, i);
				int nCol = 0;
				for (j = 0; j < ExcelColumnName.length(); j++) {
					nCol *= 26;
					nCol += (1 + (ExcelColumnName.charAt(j) - (int) 'A'));
				}
				// The snapshot starts at sheet row 1, so Excel's 1-based array indexes line up
				// with sheet row and column numbers.
				o = sa.getVariant(nRow, nCol);
			} else {
				Dispatch column = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { sCell }, new int[1])
						.toDispatch();
				o = Dispatch.get(column, "Value");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (o instanceof Variant) {
			Variant var = (Variant) o;
			if (var.isNull()) {
				o = null;
			} else {
				o = variantToObject(var);
			}
		}
		return o;
	}

	public Object getCellValue(int nRowIdx, int nColIdx) {
		Object o = null;
		// Accepts rows -1..rowCount-1 and columns 0..colCount-1; everything else gives null.
		if (!m_bValidate || nRowIdx < -1 || nColIdx < 0 || nRowIdx >= rowCount || nColIdx >= colCount) {
			return null;
		}
		try {
			if (bPreparedFectch && sa != null) {
				// +2 matches getCellName: index -1 is array row 1 (the titles) and index 0 is
				// array row 2.
				o = sa.getVariant(nRowIdx + 2, nColIdx + 1);
			} else {
				String sDefine = getCellName(nRowIdx, nColIdx);
				Dispatch column = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { sDefine }, new int[1])
						.toDispatch();
				o = Dispatch.get(column, "Value");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		if (o instanceof Variant) {
			Variant var = (Variant) o;
			if (var.isNull()) {
				o = null;
			} else {
				o = variantToObject(var);
			}
		}
		return o;
	}

	/**
	 * Has no upper bound check, so writes past rowCount or colCount succeed without changing the
	 * counts.
	 */
	public boolean setCellValue(int row, int col, Object obj) {
		if (!m_bValidate || m_bReadOnly) {
			return false;
		}
		if (row < -1 || col < 0) {
			return false;
		}
		try {
			String sDefine = getCellName(row, col);
			Dispatch column = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { sDefine }, new int[1])
					.toDispatch();
			String dbfile;
			if (obj == null) {
				dbfile = "";
			} else if (obj instanceof Date) {
				dbfile = Utilities.dateToString((Date) obj);
			} else {
				dbfile = obj.toString();
			}
			// Writes the text as FormulaR1C1, so text that starts with "=" is taken as a formula
			// in R1C1 notation; null clears the cell and dates go through Utilities.dateToString.
			Dispatch.put(column, "FormulaR1C1", dbfile);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public Dispatch getCell(int col) {
		return getCell(curRow, col);
	}

	/**
	 * No range check; the row and column are turned straight into a cell name.
	 */
	public Dispatch getCell(int row, int col) {
		String sDefine = getCellName(row, col);
		Dispatch ret = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { sDefine }, new int[1])
				.toDispatch();
		return ret;
	}

	// 合并单元格
	public void mergeCell(int row1, int col1, int row2, int col2) {
		mergeCell(getCellName(row1, col1), getCellName(row2, col2));
	}

	/**
	 * Merges the block between the two corner cells, passing an empty Variant as the Merge
	 * argument.
	 */
	public void mergeCell(String sCell1, String sCell2) {
		Dispatch range = Dispatch.invoke(sheet, "Range", Dispatch.Get, new Object[] { sCell1 + ":" + sCell2 }, new int[1])
				.toDispatch();
		Variant xtrue = new Variant();
		Dispatch.call(range, "Merge", xtrue);
	}

	public Dispatch getColumn(int col) {
		String sCol = Utilities.getExcelCellColName(col);
		// Switches sheet to the workbook's active sheet, which later cell calls then use.
		sheet = Dispatch.get(workbook, "ActiveSheet").toDispatch();
		Dispatch rang = Dispatch.invoke(sheet, "Columns", Dispatch.Get, new Object[] { sCol + ":" + sCol }, new int[1])
				.toDispatch();
		return rang;
	}

	public void setCellFont(int col, Font font) {
		// Java point sizes are scaled down, e.g. 12 becomes 8.4; bold and italic are sent as 1 or
		// 0.
		final double fontRatio = 0.7;
		Dispatch pFont = Dispatch.get(getCell(col), "Font").toDispatch();
		Dispatch.put(pFont, "Bold", new Variant(font.isBold() ? 1 : 0));
		Dispatch.put(pFont, "Italic", new Variant(font.isItalic() ? 1 : 0));
		Dispatch.put(pFont, "Name", font.getFontName());
		Dispatch.put(pFont, "Size", new Variant(font.getSize() * fontRatio));
	}

	public void setCellHorizontalAlignment(int col, int xlAlign) {
		Dispatch cel = getCell(col);
		// xlAlign is passed straight through as the Excel alignment constant.
		Dispatch.put(cel, "HorizontalAlignment", new Variant(xlAlign)); // left, right, center
	}

	public int getCellHorizontalAlignment(int row, int col) {
		Dispatch cel = getCell(row, col);
		return Dispatch.get(cel, "HorizontalAlignment").toInt();
	}

	public void setColumnWidth(int col, double width) {
		Dispatch cls = getColumn(col);
		Dispatch.put(cls, "ColumnWidth", new Variant(width));
	}

	public void setValue(int nColIdx, Object value) {
		setCellValue(curRow, nColIdx, value);
	}

	public void setValue(String sFldName, Object value) {
		setCellValue(curRow, nameToIndex(sFldName), value);
	}

	/**
	 * Opens writable with bNewSheet set, saves through update, and always closes the temporary
	 * Excel instance, whether or not the open succeeds.
	 */
	public static boolean newExcelSheet(String sFileName, String sSheet) {
		boolean sFileExist = false;
		try {
			File f = new File(sFileName);
			sFileExist = f.isFile();
		} catch (Exception e) {
		}
		MSExcelApp excelOla = new MSExcelApp();
		if (excelOla.openExcel(sFileName, sSheet, false, sFileExist, true)) {
			try {
				excelOla.update();
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				excelOla.close();
			}
		} else {
			excelOla.close();
			return false;
		}
	}

	/**
	 * The result is openExcel's, so it is true when the named sheet is activated, and also when
	 * the name is null or empty and the workbook opens.
	 */
	public static boolean isSheetExist(String sFileName, String sSheet) {
		MSExcelApp excelOla = new MSExcelApp();
		boolean rs = excelOla.openExcel(sFileName, sSheet, true);
		excelOla.close();
		return rs;
	}

	public static boolean deleteSheet(String sFileName, String sSheet) {
		MSExcelApp excelOla = new MSExcelApp();
		// Opens in append mode, so the sheet is neither cleared nor asked about before it is
		// deleted and the workbook saved.
		if (excelOla.openExcel(sFileName, sSheet, false, false, false, modeAppend)) {
			if (excelOla.deleteSheet(sSheet)) {
				try {
					excelOla.postRow();
					return true;
				} catch (Exception e) {
					return false;
				} finally {
					excelOla.close();
				}
			} else {
				excelOla.close();
				return false;
			}
		} else {
			excelOla.close();
			return false;
		}
	}

	/**
	 * Returns null when the file is missing or cannot be opened; it opens read-only with no sheet
	 * selected.
	 */
	public static String[] listSheetNames(String sFileName) {
		if (isFileExist(sFileName)) {
			MSExcelApp excelOla = new MSExcelApp();
			if (excelOla.openExcel(sFileName, null)) {
				String[] names = excelOla.getSheetNames();
				excelOla.close();
				return names;
			}
		}
		return null;
	}

	public static void main(String[] args) {
		MSExcelApp excelSheet = new MSExcelApp();
		int nRowCount, nColCount, i = 0, j;
		// Reads every cell from the snapshot, while each alignment lookup still makes a live Range
		// call.
		if (excelSheet.openExcel("c:\\1\\1.xls", "Sheet1"))
		{
			nRowCount = excelSheet.getRowCount();
			nColCount = excelSheet.getColumnCount();
			excelSheet.prepareFetchData();
			for (; i < nRowCount; ++i) {
				excelSheet.gotoRow(i);
				for (j = 0; j < nColCount; ++j) {
					Object o = excelSheet.getValue(j);
					System.out.print(o + "/Align=" + excelSheet.getCellHorizontalAlignment(i, j));
				}
				System.out.println();
			}
			excelSheet.endFetchData();
			excelSheet.close();
		}
	}

	/**
	 * Bit flags for openExcel's nMode that can be combined with OR: modeAppend keeps the sheet and
	 * loads its titles, and modeAlwayOverWrite clears it without asking.
	 */
	public static int modeAppend = 1;
	public static int modeAlwayOverWrite = 2;

}
