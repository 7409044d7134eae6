/*
 * Gathers the static helpers that screens in this package use against a relational database. It
 * builds SQL for code tables, vouchers, balances and month logs. It caches one query dataset per
 * code letter 'a' to 'z'. It fits table columns with code-to-name maps and pick dialogs, and it
 * registers print names and macros. Most lookups go through getSharedTblDataSet, which opens a
 * letter's dataset lazily and keeps it in shareTblDataSet; column setup, print macros, field-use
 * checks and balances all read from that cache, and nothing here clears it. getScale fills
 * scaleHashtable the same way on first use. Database errors are mostly printed to Message.out and
 * returned as null, -1, 0 or false rather than thrown.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import oracle.sql.ROWID;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.SelectCodeDialog;
import melrarix.borlanddx.BdxCodeData;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameMap;
import melrarix.table.DataSetCodeNameMap;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.AidInputer;
import melrarix.util.DBLock;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.ServerDBLock;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.PrepareVoucher;
import talbevex.finance.erpdata.SelectGCodeDlg;
import talbevex.finance.erpdata.TableYearMonthCellDataAccess;

/**
 * Holder of static members only; the private constructor keeps it from being instantiated, so all
 * of its state is class-wide.
 */
public final class ErpPubl {

    /**
     * Grid table for a code table whose code column is named tblName. After each edit of that
     * column it works out which configured level the code's length matches and writes that level
     * into the row's levl column. A row is then refused while the last edited code matched no
     * level.
     */
    public static class LevlCodeGridTable extends GridTable {
        /**
         * Length of each level in levlid order, each entry a Number or null; loaded from codelevl
         * when the constructor is given null, and left null if that query fails.
         */
        private Object codeLevl[];
        // level matched by the code length, -1 when no level matches
        private int theLevl;
        /**
         * Passed on to codeLevlMatched: when true a code must match a defined level, so a table
         * with no levels rejects every code.
         */
        private boolean forceLevled;
        private String tblName;

        public Object[] getCodeLevl() {
            return codeLevl;
        }

        /**
         * Ignores edits to any column but the code column. An empty code gives -1, and
         * getRowErrorText then blocks the row. Example: levels 2,2,3 and code 0101 give level 2,
         * which is written into levl; an error while writing levl is swallowed, so the level check
         * itself still stands.
         */
        public void _onPostEditingValue(DataSet dataset, TableColumn tablecolumn) {
            if (!tablecolumn.cellId.equals(tblName))
                return;
            try {
                int codeLen = dataset.getString(tblName).length();
                theLevl = codeLen != 0 ? ErpPubl.codeLevlMatched(codeLevl,
                        codeLen, forceLevled) : -1;
                if (theLevl >= 0)
                    try {
                        Utilities.setNumberToDataSetColumn(dataset, "levl",
                                new Integer(theLevl));
                    } catch (Exception _ex) {
                    }
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }
        }

        /**
         * Adds the level check after the base class's own handling of the posted value.
         */
        protected void onPostEditingValue(DataSet dataset, TableColumn tablecolumn) {
            super.onPostEditingValue(dataset, tablecolumn);
            _onPostEditingValue(dataset, tablecolumn);
        }

        /**
         * Errors from the base class win. theLevl starts at 0, so it passes until a code edit
         * fails to match. It belongs to the table rather than to a row, so it reflects the last
         * code edited in any row until the next such edit.
         */
        protected String getRowErrorText() {
            String error = super.getRowErrorText();
            if (error != null)
                return error;
            if (theLevl < 0)
                return "编码长度与级长定义不一致！\n";
            return null;
        }

        public LevlCodeGridTable(String tblName, boolean forceLevled) {
            this(null, tblName, forceLevled);
        }

        /**
         * With no level array given, the lengths come from codelevl joined to tbldef by table
         * name, skipping levlid 0 and ordered by levlid. The name is quote-escaped before it goes
         * into the SQL. A failed query is printed and leaves codeLevl null, which codeLevlMatched
         * reads as "no levels".
         */
        public LevlCodeGridTable(Object codeLevl[], String tblName,
                boolean forceLevled) {
            this.tblName = tblName;
            this.forceLevled = forceLevled;
            this.codeLevl = codeLevl;
            try {
                if (this.codeLevl == null)
                    this.codeLevl = JDBC
                            .sqlSelect2("select codelevl.codelen from codelevl,tbldef where (codelevl.tblid=tbldef.tblid) and (tbldef.tblname = '"
                                    + ErpPubl.escapeQuotes(tblName)
                                    + "') and (codelevl.levlid <> 0) order by levlid");
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }
        }
    }

    /**
     * Filter for a code pick dialog. It tests the dialog's current dataset row against up to three
     * conditions chosen by the bits of flags, and every selected condition must pass. One Variant
     * is reused for all reads.
     */
    public static class SelectYmdeprecatedFilter implements
            SelectCodeDialog.SelectFilter {
        /**
         * Cut-off for the bit-1 test: a row passes when its ymdeprecated is null or strictly
         * greater than this value.
         */
        int ymdeprecated;
        /**
         * Value matched against the row's rdc in the bit-2 test; it stays 0 unless setVdc is
         * called.
         */
        int vdc = 0;
        boolean checked;
        /**
         * Shared holder for every column read, so no Variant is allocated per row.
         */
        Variant variant = new Variant();
        // 1: filter by ymdeprecated, 2: by rdc, 4: by checked
        int flags = 0;

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getFlags() {
            return flags;
        }

        public void setYmdeprecated(int ymdeprecated) {
            this.ymdeprecated = ymdeprecated;
        }

        public void setVdc(int vdc) {
            this.vdc = vdc;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean getChecked() {
            return checked;
        }

        /**
         * Example with a cut-off of 5: ymdeprecated 6 and null pass, while 5 and 4 fail. A read
         * error is printed and rejects the row.
         */
        boolean acceptByYmdeprecated(DataSet dataset) {
            try {
                dataset.getVariant("ymdeprecated", variant);
                if (variant.isNull() || variant.getAsInt() > ymdeprecated)
                    return true;
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }
            return false;
        }

        /**
         * rdc 0 always passes. With option bit 0x800 the only other pass is rdc equal to vdc, so
         * vdc 0 admits only rdc 0. Without the bit, vdc 0 or less admits every rdc. Example: vdc 0
         * and rdc 3 pass without the bit and fail with it.
         */
        boolean acceptByRdc(DataSet dataset) {
            try {
                dataset.getVariant("rdc", variant);
                int rdc = variant.getAsInt();
                if ((ErpConfig.getVouOption() & 0x800) != 0)
                    return rdc == 0 || rdc == vdc;
                return rdc == 0 || vdc <= 0 || rdc == vdc;
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
                return false;
            }
        }

        /**
         * The checked value is halved with integer division, so its lowest bit is ignored: 0 and 1
         * count as level 0, and 2 and up as level 1 or more. With checked set, only rows at level
         * 1 or more pass; otherwise only rows at level 0 or less pass.
         */
        boolean acceptByChecked(DataSet dataset) {
            try {
                dataset.getVariant("checked", variant);
                int checkLevl = variant.getAsInt() / 2;
                return checked ? checkLevl > 0 : checkLevl <= 0;
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
                return false;
            }
        }

        /**
         * A flags value of 0 or less accepts everything without looking at the dialog. Otherwise a
         * missing dialog or dataset rejects the row. The tests run in the order ymdeprecated, rdc,
         * checked and stop at the first failure.
         */
        public boolean accept(SelectCodeDialog selectcodedialog) {
            if (flags <= 0)
                return true;
            if (selectcodedialog == null)
                return false;
            DataSet dataset = selectcodedialog.getDataset();
            if (dataset == null)
                return false;
            if ((flags & 1) != 0 && !acceptByYmdeprecated(dataset))
                return false;
            if ((flags & 2) != 0 && !acceptByRdc(dataset))
                return false;
            if ((flags & 4) != 0 && !acceptByChecked(dataset))
                return false;
            return true;
        }
    }

    private ErpPubl() {
    }

    /**
     * Doubles each single quote so the text can sit inside a '...' SQL literal: a'b becomes a''b.
     * Null is returned as null.
     */
    private static String escapeQuotes(String text) {
        return text == null ? null : text.replace("'", "''");
    }

    // Intersects two comma separated code lists; of two codes where one
    // is a prefix of the other the longer one is kept.
    public static String getAndStrSet(String set1, String set2) {
        // An empty or null side sets no limit, so the other list comes back unchanged, even when
        // it is null too.
        if (set1 == null || set1.length() <= 0) {
            return set2;
        }
        if (set2 == null || set2.length() <= 0) {
            return set1;
        }
        String items1[] = Utilities.splitString(set1, ',');
        String items2[] = Utilities.splitString(set2, ',');
        String result = "";
        // Every pair of items is compared, so the result keeps set1's order and can repeat a code
        // that several items match. Example: set1 "01,02" and set2 "0101,03" give "0101", since
        // only 01 and 0101 share a prefix.
        for (int i = 0; i < items1.length; i++) {
            int len1 = items1[i].length();
            for (int k = 0; k < items2.length; k++) {
                String matched = "";
                int len2 = items2[k].length();
                if (len1 < len2) {
                    if (items2[k].substring(0, len1).equals(items1[i]))
                        matched = items2[k];
                } else {
                    if (items1[i].substring(0, len2).equals(items2[k]))
                        matched = items1[i];
                }
                if (matched.length() > 0) {
                    if (result.length() > 0)
                        result = result + ",";
                    result = result + matched;
                }
            }

        }

        // Two non-empty lists that share nothing give null rather than an empty string.
        return result.equals("") ? null : result;
    }

    /**
     * Both 0 and 32767 show as an empty field. 32767 is what getValueOfTextInt returns for an
     * empty field, so the pair round-trips.
     */
    public static void setValueOfTextInt(JTextField jtextfield, int value) {
        if (jtextfield == null)
            return;
        if (value == 0 || value == 32767)
            jtextfield.setText("");
        else
            jtextfield.setText((new Integer(value)).toString());
    }

    /**
     * A null field gives -1, while null or blank text gives 32767. Text that is not an integer
     * makes Integer.parseInt throw NumberFormatException to the caller.
     */
    public static int getValueOfTextInt(JTextField jtextfield) {
        if (jtextfield == null)
            return -1;
        String text = jtextfield.getText();
        if (text == null)
            return 32767;
        text = text.trim();
        if (text.length() <= 0)
            return 32767;
        else
            return Integer.parseInt(text);
    }

    /**
     * Same as the five-argument form with an empty prefix, returning its source index or error
     * code.
     */
    public static int definePrintCodeMacro(Print print, char tag, int flags,
            int rwIndex) {
        return definePrintCodeMacro(print, tag, flags, rwIndex, "");
    }

    /**
     * Collects, as plain words, the same names that definePrintCodeMacro registers for a letter:
     * the code caption, then the configured title and title plus 码. The name and full-name words
     * (and title plus 名 or 全名) follow only when bit 1 of flags is set, the letter has such
     * captions and its shared dataset opens.
     */
    public static void addPrintWords(Vector words, char tag, int flags,
            String prefix) {
        // tag - 97 maps 'a' to 0 through 'z' to 25, so tag must be a lowercase letter to index
        // printCodeCaption.
        int index = tag - 97;
        if (ErpPubl.printCodeCaption[index] == null)
            return;
        words.addElement(prefix + ErpPubl.printCodeCaption[index][0]);
        String title = ErpConfig.getCodeTitle(tag);
        if (title != null) {
            words.addElement(prefix + title);
            words.addElement(prefix + title + "码");
        }
        // The && binds tighter than ||: the method stops when bit 1 of flags is clear, or when
        // both the name and full-name captions are missing.
        if ((flags & 1) == 0 || ErpPubl.printCodeCaption[index][1] == null
                && ErpPubl.printCodeCaption[index][2] == null)
            return;
        // The dataset is fetched only to confirm that the letter's table exists; as a side effect,
        // the fetch fills the shared cache for that letter.
        DataSet dataset = ErpPubl.getSharedTblDataSet(tag);
        if (dataset == null)
            return;
        if (ErpPubl.printCodeCaption[index][1] != null) {
            words.addElement(prefix + ErpPubl.printCodeCaption[index][1]);
            if (title != null)
                words.addElement(prefix + title + "名");
        }
        if (ErpPubl.printCodeCaption[index][2] != null) {
            words.addElement(prefix + ErpPubl.printCodeCaption[index][2]);
            if (title != null)
                words.addElement(prefix + title + "全名");
        }
    }

    public static final void addVoucherPrintWords(Vector words) {
        addVoucherPrintWords(words, "");
    }

    /**
     * Builds the word list for a voucher print format. It adds the 'a' code words first, then
     * words for each voucher field returned by ErpSetUnCheckLdg.getVoucherField into a temporary
     * dataset, which is closed afterwards.
     */
    public static final void addVoucherPrintWords(Vector words, String prefix) {
        TableDataSet fields = null;
        try {
            ErpPubl.addPrintWords(words, 'a', 1, prefix);
            fields = new TableDataSet();
            ErpSetUnCheckLdg.getVoucherField(fields);
            Variant variant = new Variant();
            for (fields.first(); fields.inBounds(); fields
                    .next()) {
                String fldName = fields.getString("fldname");
                short id = fields.getShort("id");
                // A field whose id is 0 and whose five-letter name ends in code, other than qcode,
                // is treated as a code field. Its first letter picks the captions, and its own
                // flags decide whether name words follow.
                if (id == 0 && fldName.endsWith("code") && fldName.length() == 5
                        && !fldName.equals("qcode")) {
                    fields.getVariant("flags", variant);
                    int flags = variant.getAsInt();
                    ErpPubl.addPrintWords(words, fldName.charAt(0), flags, prefix);
                } else if (id > 0) {
                    String dispName = fields.getString("dispname");
                    words.addElement(prefix + dispName);
                    words.addElement(prefix + dispName + "名");
                } else {
                    words.addElement(prefix
                            + fields.getString("dispname"));
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        } finally {
            try {
                fields.close();
            } catch (Exception _ex) {
            }
        }
    }

    /**
     * Previews a dataset through a print format chosen by title. A new DataSetView over the same
     * storage is the print source; only the dataset's sort is copied onto it. The field display
     * names of table tblId are registered as print names. Nothing is printed when no definition
     * loads.
     */
    public static void printTable(String title, DataSet dataset, int tblId)
            throws DataSetException, PrintFormat.PrintFormatErrorException,
            PrinterException {
        Print print = new Print();
        definePublicMacro(print);
        DataSetView datasetview = new DataSetView();
        if (dataset instanceof DataSetView)
            datasetview.setStorageDataSet(dataset.getStorageDataSet());
        else
            datasetview.setStorageDataSet((StorageDataSet) dataset);
        // For a DataSetView the storage dataset is shared as well, so the print view sees the same
        // rows.
        if (dataset.getSort() != null)
            datasetview.setSort(dataset.getSort());
        datasetview.open();
        int rwIndex = print.setRwObjectFromDataSet(datasetview, true);
        definePrintTableMacro(print, rwIndex, tblId);
        // The definition is looked up with % appended to title. A false result ends the method
        // quietly, without preparing or previewing.
        if (!print.loadFromDef(1, 1, title + "%"))
            return;
        print.preparePrint();
        print.preview(title);
    }

    /**
     * Registers each flddef display name of table tblId as a print name for its field on source
     * rwIndex, so a format can refer to fields by display name. Rows with either value null are
     * skipped, and a failed query registers nothing.
     */
    public static void definePrintTableMacro(Print print, int rwIndex, int tblId) {
        Object rows[][] = null;
        try {
            rows = JDBC
                    .sqlSelect3("select fldname,flddisplayname from flddef where tblid="
                            + tblId);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        if (rows == null)
            return;
        for (int i = 0; i < rows.length; i++)
            if (rows[i][0] != null && rows[i][1] != null)
                print.addRwName(rwIndex, rows[i][1], rows[i][0]);

    }

    /**
     * Registers print names for letter tag's code field on source rwIndex. When bit 1 of flags is
     * set and the letter's table exists, it also adds a code-to-name map as a second print source
     * with name and full-name entries that look up the code. Returns that source's index, -1 when
     * no name source was made, or -100 when the letter has no captions.
     */
    public static int definePrintCodeMacro(Print print, char tag, int flags,
            int rwIndex, String prefix) {
        int index = tag - 97;
        if (ErpPubl.printCodeCaption[index] == null)
            return -100;
        // The code caption always reads the tagcode column of the main source; for example, tag
        // 'b' reads bcode.
        print.addRwName(rwIndex, prefix + ErpPubl.printCodeCaption[index][0], tag + "code");
        String title = ErpConfig.getCodeTitle(tag);
        if (title != null) {
            // The configured title and title plus 码 become macros for the code caption, so a
            // format may use either wording.
            print.defineMacro(prefix + title, prefix
                    + ErpPubl.printCodeCaption[index][0]);
            print.defineMacro(prefix + title + "码", prefix
                    + ErpPubl.printCodeCaption[index][0]);
        }
        // Same precedence as in addPrintWords: the method stops when bit 1 of flags is clear or
        // both name captions are null.
        if ((flags & 1) == 0 || ErpPubl.printCodeCaption[index][1] == null
                && ErpPubl.printCodeCaption[index][2] == null)
            return -1;
        DataSet dataset = ErpPubl.getSharedTblDataSet(tag);
        if (dataset == null)
            return -1;
        Object codeNameMap = null;
        // For 'g' with option bit 8, the map is a SelectGCodeDlg over the shared dataset.
        // Otherwise it is a DataSetCodeNameMap from tagcode to tagname.
        if ((ErpConfig.getOtherOption0() & 8) != 0 && tag == 'g')
            codeNameMap = new SelectGCodeDlg(dataset);
        else
            codeNameMap = new DataSetCodeNameMap(dataset, tag + "code", tag
                    + "name");
        // The map becomes a print source of its own, and its index is returned at the end.
        int nameRwIndex = print.setRwObject(codeNameMap, true);
        if (ErpPubl.printCodeCaption[index][1] != null) {
            // The key rwIndex.tagcode ties the name lookup to the code in the main source's
            // current row. The full-name entry below uses the rwIndex.*tagcode form instead.
            print.addRwName(nameRwIndex, prefix + ErpPubl.printCodeCaption[index][1],
                    rwIndex + "." + tag + "code");
            if (title != null)
                print.defineMacro(prefix + title + "名", prefix
                        + ErpPubl.printCodeCaption[index][1]);
        }
        if (ErpPubl.printCodeCaption[index][2] != null) {
            print.addRwName(nameRwIndex, prefix + ErpPubl.printCodeCaption[index][2],
                    rwIndex + ".*" + tag + "code");
            if (title != null)
                print.defineMacro(prefix + title + "全名", prefix
                        + ErpPubl.printCodeCaption[index][2]);
            // For the 'g' option, the full-name caption is then redefined as a call to
            // selectGCode.getFullNameByCode on the global map object. The title-based full-name
            // macro is redefined to point at it again.
            if ((ErpConfig.getOtherOption0() & 8) != 0 && tag == 'g') {
                print.addDefaultGlobalVar("selectGCode", codeNameMap);
                print.defineMacro(prefix + ErpPubl.printCodeCaption[index][2],
                        "selectGCode.getFullNameByCode(this," + rwIndex + ")");
                if (title != null)
                    print.defineMacro(prefix + title + "全名", prefix
                            + ErpPubl.printCodeCaption[index][2]);
            }
        }
        // A non-negative index means name or full-name entries now exist on that source.
        return nameRwIndex;
    }

    /**
     * Formats a date as yyyy-MM-dd. Calendar.MONTH starts at 0.
     * For example, 2 March 2024 gives "2024-03-02". Null gives "".
     */
    public static String toString(Calendar calendar) {
        if (calendar == null)
            return "";
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String yearText = Integer.toString(year);
        String monthText;
        if (month < 10)
            monthText = "0" + month;
        else
            monthText = Integer.toString(month);
        String dayText;
        if (day < 10)
            dayText = "0" + day;
        else
            dayText = Integer.toString(day);
        return yearText + "-" + monthText + "-" + dayText;
    }

    /**
     * Blank or null text gives null. Text rejected by Utilities.isValidNumber with argument 5 also
     * gives null rather than making the BigDecimal constructor throw. Surrounding spaces are
     * trimmed first.
     */
    public static final BigDecimal valueOfBigDecimal(String text) {
        if (text == null)
            return null;
        text = text.trim();
        if (text.length() <= 0)
            return null;
        if (!Utilities.isValidNumber(text, 5))
            return null;
        return new BigDecimal(text);
    }

    /**
     * Parses year-month-day text. Both dashes are required, the first must not be at position 0,
     * and the second must not be the last character; anything that fails to parse gives null.
     * Example: 10-3-2 gives year 10, month index 2 and day 2, at 00:00:00.
     */
    public static final Calendar valueOfCalendar(String text) {
        if (text == null)
            return null;
        Calendar calendar = null;
        try {
            int dash1 = text.indexOf('-');
            int dash2 = text.indexOf('-', dash1 + 1);
            // The non-short-circuit & is used here, which gives the same result because every
            // operand is a plain comparison.
            if ((dash1 > 0) & (dash2 > 0) & (dash2 < text.length() - 1)) {
                int year = Integer.parseInt(text.substring(0, dash1));
                int month = Integer.parseInt(text.substring(dash1 + 1, dash2)) - 1;
                int day = Integer.parseInt(text.substring(dash2 + 1));
                calendar = Calendar.getInstance();
                // Calendar.set leaves the milliseconds of the current time in place. The default
                // lenient calendar rolls out-of-range parts over, so month 13 becomes January of
                // the next year instead of failing.
                calendar.set(year, month, day, 0, 0, 0);
            }
        } catch (Exception _ex) {
        }
        return calendar;
    }

    /**
     * Makes only the row-id columns searchable before building the frame, with a fresh data window
     * and no connection.
     */
    public static JInternalFrame createDataSetInternalFrame(String title,
            Table table, DataSet dataset, boolean addToWindow)
            throws DataSetException {
        setSearchableByRowId(dataset);
        return createDataSetInternalFrame(null, title, null, table, dataset,
                addToWindow);
    }

    /**
     * Shows a table over dataset in an internal frame. A new ErpdataDataWindow is created on
     * connection when none is given, and the dataset is registered with the window only when
     * addToWindow is true. The table is bound, initialised and put on the first row before the
     * window opens it. A null dataset returns null and leaves the table untouched.
     */
    public static JInternalFrame createDataSetInternalFrame(
            DataWindow datawindow, String title, Connection connection,
            Table table, DataSet dataset, boolean addToWindow)
            throws DataSetException {
        if (dataset == null)
            return null;
        // ErpdataDataWindow receives connection as given, even when it is null.
        if (datawindow == null)
            datawindow = new ErpdataDataWindow(connection);
        if (addToWindow)
            datawindow.addDataSet(dataset);
        table.setDataSet(dataset);
        table.initial();
        // The cursor is put on the first row before openQueryDataSet runs.
        dataset.first();
        table.openQueryDataSet(datawindow);
        JInternalFrame jinternalframe = datawindow
                .createSqlInternalFrame(title, table);
        return jinternalframe;
    }

    /**
     * Appends to tabledataset the hcode of every contracttbl row whose hstatus is '70'. When
     * tabledataset is null, it first creates one with string columns hcode and hname, sorted by
     * hcode. Only column 1 is copied, so hname is never set. A failure keeps the rows inserted
     * before it, and the dataset is returned in every case.
     */
    public static final DataSet getHCodeDataSetYW(TableDataSet tabledataset) {
        Statement statement = null;
        ResultSet resultset = null;
        try {
            if (tabledataset == null) {
                tabledataset = new TableDataSet();
                ErpPubl.addColumns(tabledataset, new String[] {
                        "hcode", "hname" }, new int[] { 16, 16 });
                tabledataset.setSort(new SortDescriptor(
                        new String[] { "hcode" }, true, true));
                tabledataset.open();
            }
            statement = JDBC.getDefaultJdbcConnection()
                    .createStatement();
            // The null in the select list only fills a second column position; it is never read.
            resultset = statement
                    .executeQuery("select hcode,null from contracttbl where hstatus = '70'");
            while (resultset.next()) {
                tabledataset.insertRow(false);
                String hcode = resultset.getString(1);
                tabledataset.setString("hcode", hcode);
                tabledataset.post();
            }

            resultset.close();
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        } finally {
            try {
                if (resultset != null)
                    resultset.close();
                if (statement != null)
                    statement.close();
            } catch (Exception _ex) {
            }
        }
        return tabledataset;
    }

    /**
     * Builds a SQL condition that keeps code rows whose ucodefilter is null or contains, as a
     * whole comma-separated item, any leading part of the current user code. Example: user code
     * 123 adds a like test for each of 1, 12 and 123 against ','+ucodefilter+','. Database type 4
     * concatenates with || instead of +. Because both sides are wrapped in commas, item 12 is not
     * matched by code 1.
     */
    public static final String getUCodeFilterWhere(char tag, boolean asSubQuery) {
        String where = null;
        String userCode = null;
        // When idSystem is 12, the filter uses curWCode in place of curUserCode.
        if (ErpdataConfig.currentConfig.idSystem == 12)
            userCode = ErpdataConfig.currentConfig.curWCode;
        else
            userCode = ErpdataConfig.currentConfig.curUserCode;
        // Returns null, meaning no filter, when there is no user code or tag is not listed in
        // ErpApp.ucodefilterCodeTables.
        if (userCode == null || userCode.length() <= 0
                || ErpApp.ucodefilterCodeTables.indexOf(tag) < 0)
            return where;
        where = " (ucodefilter is null ";
        // every leading part of the user code may be listed in ucodefilter
        for (int i = 0; i < userCode.length(); i++)
            if (JDBC.currentDatabaseType != 4)
                where = where + " or ','+ucodefilter+',' like '%,"
                        + escapeQuotes(userCode.substring(0, i + 1)) + ",%'";
            else
                where = where + " or ','||ucodefilter||',' like '%,"
                        + escapeQuotes(userCode.substring(0, i + 1)) + ",%'";

        where = where + ")";
        // asSubQuery wraps the condition as a select of tagcode from the table of the same name.
        if (asSubQuery)
            where = "(select " + tag + "code from " + tag + "code where " + where
                    + ')';
        return where;
    }

    /**
     * Returns the letter's cached dataset, opening it on the first request. Letters outside a..z
     * give null. For 'h' with option bit 0x200 the rows come from getHCodeDataSetYW. Any other
     * letter needs a tbldef row named tagcode and then reads every row whose code is not a single
     * blank, narrowed for 'g' by app option 106/15 patterns and for every letter by the user code
     * filter.
     */
    public static final DataSet getSharedTblDataSet(char tag) {
        if (tag < 'a' || tag > 'z')
            return null;
        int index = tag - 97;
        if (shareTblDataSet[index] != null)
            return shareTblDataSet[index];
        // Cached even when the contract query fails, because getHCodeDataSetYW returns its
        // dataset, possibly empty, in every case.
        if (tag == 'h' && (ErpConfig.getVouOption() & 0x200) != 0) {
            shareTblDataSet[index] = getHCodeDataSetYW(null);
            return shareTblDataSet[index];
        }
        // The table and its code column share one name, for example bcode.
        String tblName = tag + "code";
        String sqlCount = "select count(*) from tbldef where tblname='" + tblName
                + "'";
        int count = 0;
        try {
            count = JDBC.sqlSelectInt(sqlCount);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        // A failed count query also leaves count at 0, so a database error is treated like a
        // missing table. Missing tables are not cached and are checked again on every call.
        if (count == 0)
            return null;
        try {
            // The slot is filled before the query opens. If opening throws, the unopened dataset
            // stays cached and later calls return it.
            shareTblDataSet[index] = new QueryDataSet();
            String sql = "select * from " + tblName + " where " + tblName + "<>' '";
            if (tag == 'g') {
                // In the pattern list, ? and * become SQL _ and %. The list is handed to
                // Utilities.filterFormat with the separator " or " and the template gcode like
                // '%0'.
                String gcodePattern = ErpPubl.getAppOptionAsText(106, 15);
                if (gcodePattern != null) {
                    String gcodeWhere = Utilities.filterFormat(" or ",
                            "gcode like '%0'", null, gcodePattern.replace('?', '_')
                                    .replace('*', '%'));
                    sql = sql + " and (" + gcodeWhere + ")";
                }
            }
            // The user code filter is attached without the subquery wrapper, because it is tested
            // against this table's own rows.
            String ucodeWhere = ErpPubl.getUCodeFilterWhere(tag, false);
            if (ucodeWhere != null)
                sql = sql + " and " + ucodeWhere;
            ((QueryDataSet) shareTblDataSet[index])
                    .setQuery(new QueryDescriptor(ErpPubl.database, sql,
                            null, true, false));
            ((QueryDataSet) shareTblDataSet[index]).open();
            ((QueryDataSet) shareTblDataSet[index])
                    .setSort(new SortDescriptor(null, new String[] { tblName },
                            null, true, true, null));
            // The sort set just above orders rows by code. isLastLevlCode relies on that order,
            // since it reads the row after a match.
            ErpPubl.setSearchableByRowId(shareTblDataSet[index]);
            return shareTblDataSet[index];
        } catch (Exception exception1) {
            exception1.printStackTrace(Message.out);
        }
        return null;
    }

    /**
     * Uses the first character of a field name such as bcode. Null or empty text gives null.
     */
    public static final DataSet getSharedTblDataSet(String codeField) {
        if (codeField == null || codeField.equals(""))
            return null;
        else
            return getSharedTblDataSet(codeField.charAt(0));
    }

    /**
     * Decimal places for a field name, from a table filled on first use. rmb, fcy and usd are
     * fixed at 2; the named fields of flddef tables 27, 12 and 42 take their flddecimal, and a
     * null flddecimal is stored as 0. Keys are bare field names, so a name found in two tables
     * keeps the last row read. If the query fails, only the three fixed entries remain and the
     * table is not reloaded.
     */
    public static int getScale(String fldName) {
        if (ErpPubl.scaleHashtable == null) {
            ErpPubl.scaleHashtable = new Hashtable();
            ErpPubl.scaleHashtable.put("rmb", new Integer(2));
            ErpPubl.scaleHashtable.put("fcy", new Integer(2));
            ErpPubl.scaleHashtable.put("usd", new Integer(2));
            Object rows[][] = null;
            try {
                rows = JDBC
                        .sqlSelect3("select fldname,flddecimal from flddef where ((tblid=27) and (fldname='qty' or fldname='qtx' or fldname='rerate' or fldname='uerate' or fldname='upric' or fldname='taxrate')) or ((tblid=12) and (fldname like 'upric_' or fldname='ulimit' or fldname='llimit')) or ((tblid=42) and (fldname='vffactor'))");
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }
            // flddecimal values are stored as returned and later cast to Number, so the column
            // must come back numeric.
            if (rows != null) {
                for (int i = 0; i < rows.length; i++)
                    if (rows[i][1] == null)
                        ErpPubl.scaleHashtable
                                .put(rows[i][0], new Integer(0));
                    else
                        ErpPubl.scaleHashtable.put(rows[i][0],
                                rows[i][1]);

            }
        }
        // Unknown names give -1, which the int form of setScale ignores.
        Object scale = ErpPubl.scaleHashtable.get(fldName);
        return scale == null ? -1 : ((Number) scale).intValue();
    }

    /**
     * The displayed decimals are fixed at scale, while editing may use from min(scale, 2) to
     * max(scale, 4). Example: scale 3 gives min 2, max 4 and decimals 3; scale 6 gives 2, 6 and 6.
     * A negative scale, such as getScale's -1, changes nothing.
     */
    public static void setScale(TableColumn tablecolumn, int scale) {
        if (tablecolumn == null || scale < 0)
            return;
        tablecolumn.setMinDecimals(scale <= 2 ? scale : 2);
        tablecolumn.setMaxDecimals(scale <= 4 ? 4 : scale);
        tablecolumn.setDecimals(scale);
    }

    public static void setScale(TableColumn tablecolumn, String fldName) {
        ErpPubl.setScale(tablecolumn, fldName, null);
    }

    /**
     * qty gets exactly 3 decimals when app option 2202/1 is set. It drops to 0 when option 2202/11
     * holds a list, code is given, and neither Utilities.likeOneOf test matches: the list against
     * code with * appended, and code against every list item with * appended.
     */
    public static void setScale(TableColumn tablecolumn, String fldName,
            String code) {
        if (tablecolumn == null)
            return;
        if ("qty".equals(fldName) && ErpPubl.getAppOptionAsText(2202, 1)
                != null) {
            byte scale = 3;
            // Read only inside the qty branch; when the option is blank, every qty keeps 3
            // decimals.
            String intCodes = ErpPubl.getAppOptionAsText(2202, 11);
            if (intCodes != null
                    && code != null
                    && !Utilities.likeOneOf(intCodes, ErpPubl
                            .addSkelecton(code))
                    && !Utilities.likeOneOf(code, ErpPubl
                            .addSkelecton(intCodes)))
                scale = 0;
            tablecolumn.setMinDecimals(scale);
            tablecolumn.setMaxDecimals(scale);
            tablecolumn.setDecimals(scale);
        } else {
            // Other fields look up their scale by fldName, or by the column's cellId when fldName
            // is null.
            ErpPubl.setScale(tablecolumn, ErpPubl.getScale(fldName != null ? fldName
                    : tablecolumn.cellId));
        }
    }

    // Returns the 1-based level whose accumulated length equals codeLen.
    public static int codeLevlMatched(Object levlLens[], int codeLen,
            boolean forceLevled) {
        // With no level table, forceLevled makes every code fail; otherwise 0 means the code is
        // accepted without a level.
        if (levlLens == null) {
            if (forceLevled)
                return -1;
            else
                return 0;
        }
        int total = 0;
        // Lengths accumulate, so levels 2,2,3 accept lengths 2, 4 and 7 as levels 1, 2 and 3, and
        // length 5 gives -1. A null entry adds nothing but still uses up a level number.
        for (int i = 0; i < levlLens.length; i++) {
            if (levlLens[i] != null)
                total += ((Number) levlLens[i]).intValue();
            if (codeLen == total)
                return i + 1;
        }

        // When every entry is null or zero, the total stays 0 and, unless forced, any length is
        // accepted as level 0.
        if (forceLevled)
            return -1;
        else
            return total != 0 ? -1 : 0;
    }

    /**
     * Adds columns pairwise from names and Variant type codes, such as 16 for a string and 4 for
     * an int. Nothing is added when the arrays differ in length or are null, and adding stops at
     * the first null name. A column that fails to add is printed and the rest still go in.
     */
    public static void addColumns(TableDataSet tabledataset,
            String names[], int types[]) {
        if (tabledataset == null || names == null || types == null
                || names.length != types.length)
            return;
        // The loop condition reads names[i] before testing it, which is what ends the loop at a
        // null entry.
        for (int i = 0; i < names.length && names[i] != null; i++)
            try {
                tabledataset.addColumn(names[i], types[i]);
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }

    }

    /**
     * True when any month above 0 of that year for bcode has an odd flags value, tested with the
     * modulo expression that JDBC.sqlModFunction builds for flags and 2. A non-numeric result
     * counts as not kept.
     */
    public static boolean isKept(int year, String bcode)
            throws SQLException {
        String sql = "select count(*) from monthlogb where (year=" + year
                + ") and (month > 0) and (bcode='" + escapeQuotes(bcode) + "') and ("
                + JDBC.sqlModFunction("flags", 2) + ">=1)";
        Object obj = JDBC.sqlSelect1((Connection) null, sql);
        int count = obj instanceof Number ? ((Number) obj).intValue() : 0;
        return count != 0;
    }

    /**
     * Reads the flags of the row for that exact month and bcode and tests bit 1; a null result,
     * such as no row, counts as not kept.
     */
    public static boolean isKept(int year, int month, String bcode)
            throws SQLException {
        String sql = "select flags from monthlogb where year=" + year
                + " and month=" + month + " and bcode='" + escapeQuotes(bcode) + "'";
        Object obj = JDBC.sqlSelect1((Connection) null, sql);
        int flags = obj != null ? ((Number) obj).intValue() : 0;
        return (flags & 1) != 0;
    }

    /**
     * Settled means the select returned a non-null settle value for that month and bcode.
     */
    public static boolean isSettled(int year, int month, String bcode)
            throws SQLException {
        String sql = "select settle from monthlogb where year=" + year
                + " and month=" + month + " and bcode='" + escapeQuotes(bcode) + "'";
        Object obj = JDBC.sqlSelect1((Connection) null, sql);
        return obj != null;
    }

    /**
     * Uses the per-bcode form when a keep level is configured. Otherwise it uses the form that
     * reads only rows whose bcode is a single blank, and bcodes is then ignored.
     */
    public static int getMaxSettledMonth(int year, int month, String op,
            String bcodes) throws SQLException {
        if (ErpConfig.getKeepVouByBCodeLevl() != 0)
            return ErpPubl.getMaxSettledMonth1(year, month, op, bcodes);
        else
            return ErpPubl.getMaxSettledMonth0(year, month, op);
    }

    // Returns {year, month} of the last settled month of bcode, or null.
    public static int[] getMaxSettledMonth(String bcode)
            throws SQLException {
        int ym = 0;
        // Year and month are packed into one number, (year-1900)*16+month, so max picks the latest
        // month; months must fit in 4 bits, 0 to 15. Example: year 2000, month 3 gives 100*16+3 =
        // 1603, which decodes as 1603 & 15 = 3 and 1603/16 + 1900 = 2000.
        String sql = "select max((year-1900)*16+month) from monthlogb where settle is not null and bcode='"
                + escapeQuotes(bcode) + "'";
        ym = JDBC.sqlSelectInt(sql);
        if (ym == 0)
            return null;
        // A packed value of 0 was returned as null above, meaning no settled month was found.
        int result[] = new int[2];
        result[1] = ym & 0xf;
        result[0] = ym / 16 + 1900;
        return result;
    }

    /**
     * Reads only the rows whose bcode is a single blank. op is pasted into the SQL, so "<=" with
     * month 5 finds the last settled month up to 5. No match gives 0.
     */
    public static int getMaxSettledMonth0(int year, int month, String op)
            throws SQLException {
        int maxMonth = 0;
        String sql = "select max(month) from monthlogb where (year=" + year
                + ") and (month" + op + month
                + ") and (bcode=' ') and (settle is not null)";
        Object obj = JDBC.sqlSelect1((Connection) null, sql);
        if (obj != null)
            maxMonth = ((Number) obj).intValue();
        return maxMonth;
    }

    // Smallest of the last settled months over the department codes kept
    // at the configured level.
    public static int getMaxSettledMonth1(int year, int month, String op,
            String bcodes) throws SQLException {
        // keptLen is the total code length of levels 1 up to the keep level in table 9's codelevl
        // rows. Example: lengths 2,2,3 with keep level 2 give 4. With no such rows the method
        // returns 0.
        String sql = "select sum(codelen) from codelevl where tblid=9 and levlid>0 and levlid<="
                + ErpConfig.getKeepVouByBCodeLevl();
        Object obj = JDBC.sqlSelect1((Connection) null, sql);
        int keptLen = obj != null ? ((Number) obj).intValue() : 0;
        if (keptLen == 0)
            return 0;
        String limitSet = null;
        // Each non-blank limit item is cut to keptLen so it names a code at the kept level; with
        // keptLen 2, 0102 becomes 01. Shorter items stay as they are.
        if (ErpdataConfig.currentConfig.curBCodeLimit != null) {
            String items[] = Utilities.splitString(
                    ErpdataConfig.currentConfig.curBCodeLimit, ',');
            for (int i = 0; i < items.length; i++)
                if (items[i] != null && !items[i].trim().equals("")) {
                    int len = items[i].length();
                    if (len >= keptLen)
                        items[i] = items[i].substring(0, keptLen);
                    if (limitSet == null)
                        limitSet = items[i];
                    else
                        limitSet = limitSet + ',' + items[i];
                }

        }
        // The requested bcodes get the same cut, so both lists can be intersected at the same
        // length.
        String paramSet = null;
        if (bcodes != null) {
            String items2[] = Utilities.splitString(bcodes, ',');
            for (int i = 0; i < items2.length; i++)
                if (items2[i] != null && !items2[i].trim().equals("")) {
                    int len = items2[i].length();
                    if (len >= keptLen)
                        items2[i] = items2[i].substring(0, keptLen);
                    if (paramSet == null)
                        paramSet = items2[i];
                    else
                        paramSet = paramSet + ',' + items2[i];
                }

        }
        // The shortened lists are intersected by prefix. When that gives null, the full, uncut
        // limit list is used instead, and with no limit at all every bcode is read.
        bcodes = ErpPubl.getAndStrSet(limitSet, paramSet);
        if (bcodes == null)
            bcodes = ErpdataConfig.currentConfig.curBCodeLimit;
        // Each item is filled into the template bcode like '%0%' by Utilities.filterFormat, joined
        // with OR.
        if (bcodes != null)
            bcodes = Utilities.filterFormat(" OR ", "bcode like '%0%'", null,
                    escapeQuotes(bcodes));
        // 99 marks that no row was read. The smallest of the per-bcode maxima is kept, so the
        // result is the last month that every bcode found has settled.
        int minMonth = 99;
        sql = "select bcode,max(month) from monthlogb where (year=" + year
                + ") and (month" + op + month + ") and (settle is not null)";
        if (bcodes != null)
            sql = sql + " and (" + bcodes + ')';
        sql = sql + " group by bcode";
        Object rows[][] = JDBC.sqlSelect3((Connection) null, sql);
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                int rowMonth = rows[i][1] == null ? 0
                        : ((Number) rows[i][1]).intValue();
                if (minMonth > rowMonth)
                    minMonth = rowMonth;
            }

        }
        // A result still at 99 means no rows, reported as 0. A bcode whose max is null counts as
        // month 0 and pulls the result down to 0.
        return minMonth == 99 ? 0 : minMonth;
    }

    /**
     * Appends * to every item of the list.
     */
    public static String addSkelecton(String codes) {
        return ErpPubl.addSkelecton(codes, "*");
    }

    // Appends suffix to every item of a comma separated list.
    public static String addSkelecton(String codes, String suffix) {
        // Example: "01,02" with suffix * gives "01*,02*". Null or empty input comes back
        // unchanged.
        if (codes == null || codes.equals(""))
            return codes;
        String items[] = Utilities.splitString(codes, ',');
        codes = null;
        for (int i = 0; i < items.length; i++)
            if (codes == null)
                codes = items[i] + suffix;
            else
                codes = codes + ',' + items[i] + suffix;

        return codes;
    }

    // Adds the rows below parentCode as child nodes; the dataset must be
    // sorted by code, column 0 is the code and column 1 the name.
    public static void addCodeNode(DefaultMutableTreeNode parent,
            DataSet dataset, String parentCode) throws DataSetException {
        // Walks forward while each code is longer than parentCode and starts with it. Each match
        // becomes a child node, and its own descendants are added by recursion. Example: 01, 0101,
        // 0102, 02 under the root "" put 0101 and 0102 under 01, and 02 beside it.
        for (; dataset.inBounds(); dataset.next()) {
            String code = dataset.getString(0);
            // A row that does not extend parentCode, including a duplicate of it, ends this level.
            // The cursor steps back one row so that the caller's loop step brings that row back
            // into view.
            if (parentCode.length() >= code.length()
                    || !parentCode.equals(code.substring(0, parentCode.length()))) {
                dataset.prior();
                return;
            }
            // The name is trimmed, and the node label becomes code:name.
            String name = dataset.getString(1).trim();
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                    code + ':' + name);
            parent.add(node);
            // Moves past the row just added before the recursion looks for its children.
            dataset.next();
            ErpPubl.addCodeNode(node, dataset, code);
        }
    }

    /**
     * Builds a JTree rooted at a node labelled rootName from a dataset sorted by code, with code
     * in column 0 and name in column 1. A null dataset gives null.
     */
    public static JTree createCodeTree(DataSet dataset, String rootName)
            throws DataSetException {
        if (dataset == null)
            return null;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(
                rootName);
        DefaultTreeModel defaulttreemodel = new DefaultTreeModel(
                root);
        JTree jtree = new JTree(defaulttreemodel);
        DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) jtree
                .getCellRenderer();
        // The leaf icon comes from res/leaf.jpg; if the resource is missing or fails to load, the
        // default icon stays.
        if (renderer != null)
            try {
                ImageIcon imageicon = Utilities
                        .createImageIconFromResource("res/leaf.jpg");
                if (imageicon != null)
                    renderer.setLeafIcon(imageicon);
            } catch (Exception _ex) {
            }
        jtree.setShowsRootHandles(true);
        // Tree building starts from the first row, using the empty string as the root prefix so
        // that every code is a child of it.
        dataset.first();
        ErpPubl.addCodeNode(root, dataset, "");
        return jtree;
    }

    /**
     * Same as the full form with the code field taken from the column's cellId and the name field
     * derived from its first letter.
     */
    public static void setTableColumnProperty(DataSet dataset,
            TableColumn tablecolumn, int flags, int width, boolean withAidInputer, int ymdeprecated) {
        ErpPubl.setTableColumnProperty(dataset, tablecolumn, flags, width, withAidInputer,
                ymdeprecated, null, null);
    }

    /**
     * Configures a code column from its field flags. Without bit 1, the column only gets options
     * 0x300000. Otherwise the display bits choose code, name or full-name display, a pick dialog
     * is attached when withAidInputer is true, and a code-to-name map with display options is set
     * when more than the code is to be shown.
     */
    public static void setTableColumnProperty(DataSet dataset,
            TableColumn tablecolumn, int flags, int width, boolean withAidInputer, int ymdeprecated,
            String codeField, String nameField) {
        if (tablecolumn == null)
            return;
        // The raw flags are kept because setColumnAidInputer decodes them itself, including bit
        // 0x80.
        int origFlags = flags;
        // width is multiplied by 8 before it is set as the display width.
        if (width > 0)
            tablecolumn.setDisplayWidth(width * 8);
        if (codeField == null)
            codeField = tablecolumn.cellId;
        if (codeField == null || codeField.equals(""))
            return;
        if ((flags & 1) == 0) {
            tablecolumn.setOptions(0x300000, true);
            return;
        }
        // bits 1..3 select code, name and full name display
        flags = flags / 2 & 7;
        // The test runs before the display bits are defaulted. With no dialog wanted and at most
        // code display, there is nothing left to set.
        if (!withAidInputer && flags <= 1)
            return;
        // Only five-letter fields ending in code fall back to their letter's shared dataset.
        if (dataset == null && codeField.length() == 5 && codeField.endsWith("code"))
            dataset = ErpPubl.getSharedTblDataSet(codeField.charAt(0));
        if (dataset == null)
            return;
        if (nameField == null)
            nameField = codeField.charAt(0) + "name";
        // No display bit defaults to code display. When name and full name are both asked, the
        // full-name bit is dropped. Example: flags 13 give 13/2 & 7 = 6, which is reduced to 2,
        // name only.
        if (flags == 0)
            flags = 1;
        // After this step, bits 2 and 4 are never both set.
        if ((flags & 2) != 0 && (flags & 4) != 0)
            flags &= 3;
        if (withAidInputer)
            ErpPubl.setColumnAidInputer(dataset, tablecolumn, origFlags, codeField, nameField,
                    false, ymdeprecated);
        if (flags <= 1)
            return;
        // An aid inputer that already maps codes to names is reused as the column's map, instead
        // of building a second map over the same rows.
        AidInputer aidinputer = tablecolumn.getAidInputer();
        if (aidinputer instanceof CodeNameMap)
            tablecolumn.setCodeNameMap((CodeNameMap) aidinputer);
        else {
            Object codeNameMap = null;
            if ((ErpConfig.getOtherOption0() & 8) != 0
                    && codeField.equals("gcode")) {
                codeNameMap = new SelectGCodeDlg(dataset);
                if ((flags & 4) != 0) {
                    // App option 1201/26 bit 0x10 turns off full gcode names on the dialog that is
                    // used for full-name display.
                    int option = MainApp.getAppIntOption(1201, 26);
                    if ((option & 0x10) != 0)
                        ((SelectGCodeDlg) codeNameMap).fullGCodeName = false;
                }
            } else {
                codeNameMap = new DataSetCodeNameMap(dataset, codeField, nameField);
            }
            tablecolumn.setCodeNameMap((CodeNameMap) codeNameMap, 0);
        }
        // Display options: 64 for code, 0x880 for name and 1024 for full name. _locateTable reads
        // 1024 (0x400) to decide whether a name search compares full names.
        if ((flags & 1) != 0)
            tablecolumn.setOptions(64, true);
        if ((flags & 2) != 0)
            tablecolumn.setOptions(0x880, true);
        if ((flags & 4) != 0)
            tablecolumn.setOptions(1024, true);
    }

    /**
     * Same as the full form with the gcode dialog allowed.
     */
    public static void setColumnAidInputer(DataSet dataset,
            TableColumn tablecolumn, int flags, String codeField, String nameField,
            boolean fireLength, int ymdeprecated) {
        ErpPubl.setColumnAidInputer(dataset, tablecolumn, flags, codeField, nameField, fireLength,
                ymdeprecated, true);
    }

    /**
     * Attaches a pick dialog to the column when bit 1 of flags is set. The display bits are
     * decoded as in setTableColumnProperty and become dialog options: 17 always, 0x20 for name,
     * 0x40 for full name, plus 4 when raw bit 0x80 is set. A shortcode column, when present, is
     * given to the dialog as its short field.
     */
    public static void setColumnAidInputer(DataSet dataset,
            TableColumn tablecolumn, int flags, String codeField, String nameField,
            boolean fireLength, int ymdeprecated, boolean allowGCodeDlg) {
        if (tablecolumn == null)
            return;
        if ((flags & 1) == 0)
            return;
        int origFlags = flags;
        flags = flags / 2 & 7;
        if (flags == 0)
            flags = 1;
        if ((flags & 2) != 0 && (flags & 4) != 0)
            flags &= 3;
        Column column = null;
        Object source = dataset;
        // For a closed view, the shortcode column is looked up on its storage dataset instead. A
        // missing column leaves column null.
        if (!((DataSet) source).isOpen() && (source instanceof DataSetView))
            source = ((DataSet) source).getStorageDataSet();
        try {
            column = ((ReadRow) source).getColumn("shortcode");
        } catch (Exception _ex) {
        }
        // Base options 17, before the display bits are added.
        int option = 17;
        if ((flags & 2) != 0)
            option |= 0x20;
        if ((flags & 4) != 0)
            option |= 0x40;
        if ((origFlags & 0x80) != 0)
            option |= 4;
        Object aidInputer = null;
        // For gcode with option bit 8, and when the caller allows it, a SelectGCodeDlg over gcode,
        // gname and shortcode is used. The option value and ymdeprecated then play no part.
        if (allowGCodeDlg && (ErpConfig.getOtherOption0() & 8) != 0
                && codeField.equals("gcode")) {
            aidInputer = new SelectGCodeDlg(new BdxCodeData(dataset,
                    new String[] { "gcode", "gname", "shortcode" }));
            ((SelectGCodeDlg) aidInputer).nullAttr2Blank = true;
        } else {
            aidInputer = ErpPubl.createAidInputer(dataset, codeField, nameField,
                    column != null ? "shortcode" : null, option,
                    tablecolumn.displayCaption, ymdeprecated);
        }
        if (aidInputer != null) {
            // fireLength applies only to a SelectCodeDialog, so it has no effect on the gcode
            // dialog.
            if (fireLength && (aidInputer instanceof SelectCodeDialog))
                ((SelectCodeDialog) aidInputer).setFireLength(true);
            tablecolumn.setAidInputer((AidInputer) aidInputer);
            // Column option 512 is set in every case except hcode while option bit 0x200 makes
            // hcodes come from contracttbl.
            if (!codeField.equals("hcode")
                    || (ErpConfig.getVouOption() & 0x200) == 0)
                tablecolumn.setOptions(512, true);
        }
    }

    /**
     * Same as the full form with fromTag false.
     */
    public static AidInputer createAidInputer(DataSet dataset, String codeField,
            String nameField, String shortField, int option, String caption, int ymdeprecated) {
        return ErpPubl.createAidInputer(dataset, codeField, nameField, shortField, option, caption, ymdeprecated,
                false);
    }

    /**
     * Builds a SelectCodeDialog over dataset for the given fields. When the code table has level
     * lengths, option gains 4, or 8 for letter-based callers. A SelectYmdeprecatedFilter is always
     * installed; it filters by ymdeprecated only when ymdeprecated > 0 and the dataset has that
     * column, and by rdc for rcode. With neither, its flags stay 0 and it accepts every row. A
     * null dataset gives null.
     */
    public static AidInputer createAidInputer(DataSet dataset, String codeField,
            String nameField, String shortField, int option, String caption, int ymdeprecated, boolean fromTag) {
        if (dataset == null)
            return null;
        SelectCodeDialog selectcodedialog = new SelectCodeDialog(dataset);
        try {
            String tblName = dataset.getTableName();
            if (tblName == null || tblName.equals(""))
                tblName = codeField;
            // Level lengths are looked up with codeField used as the table name, for example
            // bcode. A failed lookup leaves option unchanged.
            String sql = "select sum(codelen) from codelevl,tbldef where (tbldef.tblid=codelevl.tblid) and (levlid>0) and (tbldef.tblname='"
                    + escapeQuotes(codeField) + "')";
            Object obj = JDBC.sqlSelect1((Connection) null, sql);
            int levlLen = obj != null ? ((Number) obj).intValue() : 0;
            if (levlLen > 0)
                option |= fromTag ? 8 : 4;
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        // Only letter-based dialogs over a view close automatically.
        if (fromTag && (dataset instanceof DataSetView))
            selectcodedialog.setAutoClose(true);
        selectcodedialog.setOption(8, false);
        selectcodedialog.setParam(codeField, nameField, shortField, option, caption);
        // The filter's vdc is never set here, so it stays 0 unless setVdc is called later. The rdc
        // test then admits every rdc without option bit 0x800, and only rdc 0 with it.
        int filterFlags = 0;
        SelectYmdeprecatedFilter selectymdeprecatedfilter = new SelectYmdeprecatedFilter();
        if (ymdeprecated > 0) {
            Column column = null;
            try {
                column = dataset.getColumn("ymdeprecated");
            } catch (Exception _ex) {
            }
            if (column != null) {
                filterFlags |= 1;
                selectymdeprecatedfilter.setYmdeprecated(ymdeprecated);
            }
        }
        // rcode dialogs get the rdc test whether or not the dataset has an rdc column. A read
        // error there rejects the row.
        if (codeField.equals("rcode"))
            filterFlags |= 2;
        if (filterFlags != 0)
            selectymdeprecatedfilter.setFlags(filterFlags);
        selectcodedialog.setSelectFilter(selectymdeprecatedfilter);
        return selectcodedialog;
    }

    /**
     * Builds a pick dialog for letter tag from raw field flags; bit 1 must be set or the result is
     * null. Bit 2 adds option 0x10, bit 4 adds 0x20 and bit 8 adds 0x40, and bit 8 wins when both
     * 4 and 8 are set. A null dataset falls back to the letter's shared dataset.
     */
    public static AidInputer createAidInputer(char tag, int flags,
            String caption, DataSet dataset) {
        if ((flags & 1) == 0)
            return null;
        if (dataset == null)
            dataset = ErpPubl.getSharedTblDataSet(tag);
        // For 'b', when the user has a current bcode, the rows are narrowed by a view filtered
        // with ErpRowFilter on bcode. The filter uses the user's bcode list with * appended to
        // each item.
        if (tag == 'b' && ErpConfig.curUserBCode != null
                && ErpConfig.curUserBCode.length() > 0)
            try {
                DataSetView datasetview = new DataSetView();
                // The cast requires a StorageDataSet. Any failure is printed and leaves dataset
                // unfiltered, because the assignment to the view comes last.
                datasetview.setStorageDataSet((StorageDataSet) dataset);
                ErpRowFilter bcodeFilter = new ErpRowFilter(1, "bcode",
                        ErpPubl.addSkelecton(ErpConfig.curUserBCode));
                datasetview.addRowFilterListener(bcodeFilter);
                datasetview.setSort(dataset.getSort());
                datasetview.open();
                dataset = datasetview;
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }
        if (dataset == null)
            return null;
        Column column = null;
        Object source = dataset;
        if (!((DataSet) source).isOpen() && (source instanceof DataSetView))
            source = ((DataSet) source).getStorageDataSet();
        try {
            column = ((ReadRow) source).getColumn("shortcode");
        } catch (Exception _ex) {
        }
        // Base option 1, before the flag bits are added.
        int option = 1;
        if ((flags & 2) != 0)
            option |= 0x10;
        // Clearing bit 4 when bit 8 is also set means full name wins over name. Example: flags 13
        // (1+4+8) lose 4, so option becomes 1 | 0x40.
        if ((flags & 4) != 0 && (flags & 8) != 0)
            flags &= ~4;
        if ((flags & 4) != 0)
            option |= 0x20;
        if ((flags & 8) != 0)
            option |= 0x40;
        // ymdeprecated -1 turns off the deprecated-row test. fromTag true selects option 8 for
        // leveled tables and auto-close over views.
        return ErpPubl.createAidInputer(dataset, tag + "code", tag + "name",
                column != null ? "shortcode" : null, option, caption, -1, true);
    }

    /**
     * Makes exactly the row-id columns searchable. A null or closed dataset is left alone.
     */
    public static void setSearchableByRowId(DataSet dataset)
            throws DataSetException {
        if (dataset == null || !dataset.isOpen())
            return;
        Column columns[] = dataset.getColumns();
        for (int i = 0; i < columns.length; i++)
            columns[i].setSearchable(columns[i].isRowId());

        // For ivoucher and hvoucher, id stops being the row key and a composite key takes over:
        // year, month, vtype and vno, plus ino for ivoucher.
        String tblName = dataset.getTableName();
        if (tblName != null
                && (tblName.equals("ivoucher") || tblName.equals("hvoucher"))) {
            try {
                dataset.getColumn("id").setSearchable(false);
                dataset.getColumn("id").setRowId(false);
            } catch (Exception _ex) {
            }
            String keys[];
            if (tblName.equals("ivoucher"))
                keys = (new String[] { "year", "month", "vtype", "vno", "ino" });
            else
                keys = (new String[] { "year", "month", "vtype", "vno" });
            // A missing id column is ignored, but a missing key column makes getColumn throw
            // DataSetException out of this method.
            for (int i = 0; i < keys.length; i++) {
                dataset.getColumn(keys[i]).setSearchable(true);
                dataset.getColumn(keys[i]).setRowId(true);
            }

        }
    }

    // Returns the tags of the check code fields whose flags contain mask.
    public static String getCheckHeads(Connection connection, int mask) {
        // With no connection given, the default JDBC connection is used.
        if (connection == null)
            connection = JDBC.getDefaultJdbcConnection();
        // A field qualifies when flags mod 512 is at least 256 and flags mod (2*mask) is at least
        // mask, which for a power-of-two mask tests that bit. Example: mask 16 and flags 272 give
        // 272 >= 256 and 272 mod 32 = 16 >= 16, so the field qualifies. Only one-letter-plus-code
        // names match _code, taken in fldid order.
        String sql = "select fieldname,fldid from bfield where fieldname like '_code' and "
                + JDBC.sqlModFunction("flags", 512)
                + ">=256 and "
                + JDBC.sqlModFunction("flags", mask * 2)
                + ">="
                + mask + " order by fldid";
        String heads = null;
        try {
            Object rows[][] = JDBC
                    .sqlSelect3(connection, sql);
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    String fieldName = (String) rows[i][0];
                    if (heads == null)
                        heads = fieldName.substring(0, 1);
                    else
                        heads = heads + fieldName.charAt(0);
                    // With option bit 8, a gcode head is followed by the digits 1 up to
                    // ErpGCodeDialogPanel.attrCount; with attrCount 3, g becomes g123. A failed
                    // query leaves whatever heads were built, or null.
                    if ((ErpConfig.getOtherOption0() & 8) != 0
                            && fieldName.equals("gcode")) {
                        for (int k = 0; k < ErpGCodeDialogPanel.attrCount; k++)
                            heads = heads + (k + 1);

                    }
                }

            }
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        return heads;
    }

    /**
     * Heads whose flags have bit 16 set, read on the default connection.
     */
    public static String getCheckHeadsC() {
        return ErpPubl.getCheckHeads(null, 16);
    }

    public static String getCheckHeadsC(Connection connection) {
        return ErpPubl.getCheckHeads(connection, 16);
    }

    /**
     * Heads whose flags have bit 32 set, read on the default connection.
     */
    public static String getCheckHeadsS() {
        return ErpPubl.getCheckHeads(null, 32);
    }

    public static final int min(int a, int b) {
        return a >= b ? b : a;
    }

    public static final int max(int a, int b) {
        return a <= b ? b : a;
    }

    /**
     * Compares only the calendar date in the default time zone and ignores the time of day. Two
     * nulls are equal; a single null is not.
     */
    public static boolean equalTimeStamp(Timestamp timestamp,
            Timestamp timestamp1) {
        Calendar calendar = Calendar.getInstance();
        if (timestamp == null && timestamp1 == null)
            return true;
        if (timestamp == null || timestamp1 == null)
            return false;
        // The second timestamp is then loaded into the same Calendar for the comparison.
        calendar.setTime(new Date(timestamp.getTime()));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(new Date(timestamp1.getTime()));
        if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH)
                && day == calendar.get(Calendar.DAY_OF_MONTH))
            return true;
        else
            return false;
    }

    // Maps a JDBC column type code to a Variant type.
    public static int getColumnType(int sqlType) {
        // Maps 2 (NUMERIC) to Variant DOUBLE 7, 4 (INTEGER) to INT 4, 12 (VARCHAR) to STRING 16,
        // 91 (DATE) to TIMESTAMP 15, and -10 to BIGDECIMAL 10. Every other code becomes SHORT 3.
        switch (sqlType) {
        case -10:
            return 10;

        case 2:
            return 7;

        case 4:
            return 4;

        case 12:
            return 16;

        case 91:
            return 15;
        }
        return 3;
    }

    /**
     * Type codes follow Variant's constants: 16 string, 15 timestamp, 4 int, 10 BigDecimal, 7
     * double, 3 short, 2 byte. value must already have a matching Java type, or the cast throws
     * ClassCastException. Any other type code leaves the variant unchanged, while null always sets
     * an assigned null.
     */
    public static void toVariantValue(Variant variant, Object value,
            int type) {
        if (value == null)
            variant.setAssignedNull();
        else if (type == 16)
            variant.setString((String) value);
        else if (type == 15)
            variant.setTimestamp((Timestamp) value);
        else if (type == 4)
            variant.setInt(((Number) value).intValue());
        else if (type == 10)
            variant.setBigDecimal((BigDecimal) value);
        else if (type == 7)
            variant.setDouble(((Number) value).doubleValue());
        else if (type == 3)
            variant.setShort(((Number) value).shortValue());
        else if (type == 2)
            variant.setByte(((Number) value).byteValue());
    }

    /**
     * A null side yields the other, and two nulls yield null. Equal times return the second
     * argument.
     */
    public static Timestamp max(Timestamp timestamp, Timestamp timestamp1) {
        if (timestamp == null)
            return timestamp1;
        if (timestamp1 == null)
            return timestamp;
        else
            return timestamp.after(timestamp1) ? timestamp : timestamp1;
    }

    /**
     * A null side yields the other, and two nulls yield null. Equal times return the first
     * argument.
     */
    public static Timestamp min(Timestamp timestamp, Timestamp timestamp1) {
        if (timestamp == null)
            return timestamp1;
        if (timestamp1 == null)
            return timestamp;
        else
            return timestamp.after(timestamp1) ? timestamp1 : timestamp;
    }

    /**
     * Sums the code lengths of the levels of tblName whose levlid compares to levl by op. Example:
     * lengths 2,2,3 with "<=" and levl 2 give 4, while "=" gives only level 2's length, 2. levl 0
     * or less gives 0, and so does a failed query.
     */
    public static final int getLevlLen(String tblName, int levl, String op) {
        if (levl <= 0)
            return 0;
        String sql = "select sum(codelen) from codelevl,tbldef where codelevl.tblid=tbldef.tblid and tbldef.tblname='"
                + escapeQuotes(tblName) + "' and levlid" + op + levl;
        // Level 0 rows are left out for every op except "=", so "<=" never adds a level 0 length.
        if (!op.equals("="))
            sql = sql + " and levlid<>0";
        Object obj = null;
        try {
            obj = JDBC.sqlSelect1(sql);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        return obj != null ? ((Number) obj).intValue() : 0;
    }

    // Parses "vtype-vno"; part 0 returns the vtype, any other part the vno.
    public static int getVtypeNo(String text, int part) {
        if (text == null)
            return -1;
        text = text.trim();
        if (text.equals(""))
            return -1;
        int dash = text.indexOf('-');
        // With no dash the whole text is the vno and there is no vtype, so "15" gives vno 15 and
        // vtype -1.
        if (dash < 0) {
            if (part == 0)
                return -1;
            try {
                int value = Integer.parseInt(text);
                return value;
            } catch (Exception _ex) {
                return -1;
            }
        }
        // A leading dash also means there is no vtype: "-12" gives vno 12.
        if (dash == 0) {
            if (part == 0)
                return -1;
            try {
                int value = Integer.parseInt(text.substring(1));
                return value;
            } catch (Exception _ex) {
                return -1;
            }
        }
        // Example: "3-15" gives vtype 3 and vno 15. "3-" fails to parse the vno and gives -1, and
        // "a-5" gives vtype -1.
        if (part == 0) {
            try {
                int value = Integer.parseInt(text.substring(0, dash));
                return value;
            } catch (Exception _ex) {
                return -1;
            }
        } else {
            int value = 0;
            try {
                value = Integer.parseInt(text.substring(dash + 1));
                return value;
            } catch (Exception _ex) {
                return -1;
            }
        }
    }

    public static boolean seekDataSet(DataSet dataset, String field,
            String value, String op) throws DataSetException {
        return ErpPubl.seekDataSet(dataset, new String[] { field },
                new String[] { value }, op);
    }

    /**
     * Passes true to Utilities.seekDataSet only when op is exactly ">="; any other op passes
     * false.
     */
    public static boolean seekDataSet(DataSet dataset, String fields[],
            String values[], String op) throws DataSetException {
        return Utilities.seekDataSet(dataset, fields, values, op
                .equals(">="));
    }

    public static void find(Table table, String field) {
        TableColumn tablecolumn = table.getColumn(field);
        if (tablecolumn == null)
            return;
        ErpPubl.find(table, field, tablecolumn.displayCaption);
    }

    /**
     * Pending edits are posted first, and the method gives up if that fails. It then asks for a
     * key and seeks the first row at or after it in field. A cancelled prompt does nothing, and
     * seek errors are ignored.
     */
    public static void find(Table table, String field, String caption) {
        if (!table.postPendingValue())
            return;
        String key = ErpDialogPanel.askKeyFind(caption);
        if (key == null)
            return;
        try {
            ErpPubl.seekDataSet(table.getDataSet(), field, key,
                    ">=");
        } catch (Exception _ex) {
        }
    }

    /**
     * Loads the voucher field definitions into a temporary dataset, runs the vtype form on it, and
     * closes the dataset. Errors give false.
     */
    public static boolean isFldUsed(String field, String acode, int dc, int vtype)
            throws DataSetException {
        TableDataSet fields = null;
        try {
            fields = new TableDataSet();
            ErpSetUnCheckLdg.getVoucherField(fields);
            boolean used = ErpPubl.isFldUsed(fields, field, acode, dc, vtype);
            return used;
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        } finally {
            fields.close();
        }
        return false;
    }

    /**
     * A negative vtype means no bcodeslimit. Otherwise the limit is read from that vtype's row,
     * and a failed read is printed and leaves it null.
     */
    public static int findFldUsed(TableDataSet fields,
            String field, String acode, int dc, int vtype) throws DataSetException {
        String bcodesLimit = null;
        if (vtype >= 0)
            try {
                bcodesLimit = JDBC
                        .sqlSelectString("select bcodeslimit from vtype where vtype="
                                + vtype);
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }
        return ErpPubl.findFldUsed(fields, field, acode, dc, bcodesLimit);
    }

    public static boolean isFldUsed(TableDataSet fields,
            String field, String acode, int dc, int vtype) throws DataSetException {
        String bcodesLimit = null;
        if (vtype >= 0)
            try {
                bcodesLimit = JDBC
                        .sqlSelectString("select bcodeslimit from vtype where vtype="
                                + vtype);
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }
        return ErpPubl.isFldUsed(fields, field, acode, dc, bcodesLimit);
    }

    /**
     * True only when findFldUsed gives 1; both -1 and 0 count as not used.
     */
    public static boolean isFldUsed(TableDataSet fields,
            String field, String acode, int dc, String bcodesLimit)
            throws DataSetException {
        if (ErpPubl.findFldUsed(fields, field, acode, dc, bcodesLimit) > 0)
            return true;
        else
            return false;
    }

    // 1: the field is used for acode, -1: defined but not used, 0: not defined.
    public static int findFldUsed(TableDataSet fields,
            String field, String acode, int dc, String bcodesLimit)
            throws DataSetException {
        // acode counts as used for every account, so no lookups are made.
        if (field.equals("acode"))
            return 1;
        // With option bit 8, gattr fields are judged by the gcode definition.
        if ((ErpConfig.getOtherOption0() & 8) != 0
                && field.startsWith("gattr"))
            field = "gcode";
        DataSet acodes = ErpPubl.getSharedTblDataSet('a');
        // -1 is also returned when acode is not in the shared 'a' table. The seek moves that
        // shared dataset's cursor.
        if (!Utilities.seekDataSet(acodes, "acode", acode))
            return -1;
        Variant variant = new Variant();
        // bcode use depends only on the blevl of acode: above 0 means used.
        if (field.equals("bcode")) {
            acodes.getVariant("blevl", variant);
            return variant.getAsInt() <= 0 ? -1 : 1;
        }
        acodes.getVariant("property", variant);
        int property = variant.getAsInt();
        int result = 0;
        // dc 1 tests C+acode and any other dc tests D+acode. For id-0 fields, a match against
        // dcmask on that pattern or on E+acode rules the field out. For the other fields, the
        // opposite letter plus acode has to match dcmask for the field to count.
        String dcPattern = (dc != 1 ? "D" : "C") + acode;
        String excludePattern = "E" + acode;
        for (fields.first(); fields.inBounds(); fields
                .next()) {
            // Every definition row with this name is checked. The first row that qualifies returns
            // 1; if rows exist but none qualify, the result stays -1.
            if (field.equals(fields.getString("fldname"))) {
                result = -1;
                String fldBCode = fields.getString("bcode");
                short id = fields.getShort("id");
                if (id == 0) {
                    // For id-0 fields, the row's property must share a bit with the property of
                    // acode, and its bcode must pass isBCodeMatched against the limit.
                    int fldProperty = fields.getInt("property");
                    if ((fldProperty & property) != 0
                            && ErpVoucher.IVoucherRecordTable.isBCodeMatched(fldBCode,
                                    bcodesLimit)) {
                        String dcmask = fields.getString("dcmask");
                        if (!Utilities.likeOneOf(dcPattern, dcmask)
                                && !Utilities.likeOneOf(excludePattern, dcmask))
                            return 1;
                    }
                    continue;
                }
                // Fields with a non-zero id skip the property test and need only the dcmask match
                // and the bcode match.
                String dcmask = fields.getString("dcmask");
                if (Utilities.likeOneOf((dc != 1 ? "C" : "D") + acode, dcmask)
                        && ErpVoucher.IVoucherRecordTable.isBCodeMatched(fldBCode, bcodesLimit))
                    return 1;
            }
        }

        return result;
    }

    /**
     * Cuts bcode to the length of levels 1 through blevl of acode. Example: blevl 1 with bcode
     * lengths 2,2 turns 0102 into 01. A single blank is returned for a null bcode, an unknown
     * acode, blevl 0 or an empty result.
     */
    public static String getBCodeByACode(String bcode, String acode)
            throws DataSetException {
        if (bcode == null)
            return " ";
        DataSet acodes = ErpPubl.getSharedTblDataSet('a');
        if (!Utilities.seekDataSet(acodes, "acode", acode))
            return " ";
        Variant variant = new Variant();
        acodes.getVariant("blevl", variant);
        int blevl = variant.getAsInt();
        if (blevl == 0)
            return " ";
        // blevl is replaced by a length here, summed with "<=" over the bcode levels.
        blevl = ErpPubl.getLevlLen("bcode", blevl, "<=");
        String result = bcode.length() > blevl ? bcode.substring(0, blevl) : bcode;
        return result.equals("") ? " " : result;
    }

    // Inserts a voucher item, creating the voucher head first when no vno
    // is given; returns the vno or -1.
    public static int prepareVoucher(Hashtable fieldValues, Object notNullFields[],
            int appendix) {
        Object obj = fieldValues.get("vno");
        int vno;
        // No vno: year, month and vtype must all be present, or the result is -1. The voucher head
        // is numbered and inserted first.
        if (obj == null) {
            obj = fieldValues.get("year");
            if (obj == null)
                return -1;
            int year = ((Number) obj).intValue();
            obj = fieldValues.get("month");
            if (obj == null)
                return -1;
            int month = ((Number) obj).intValue();
            obj = fieldValues.get("vtype");
            if (obj == null)
                return -1;
            int vtype = ((Number) obj).intValue();
            // Example: year 2010, month 3 and vtype 1 give the lock name V-10-3-1.
            String lockName = "V-" + year % 100 + '-' + month + '-' + vtype;
            DBLock dblock = null;
            try {
                // A server lock is taken only when a simple server URL is configured. Numbering
                // and inserting the head both happen before the finally block releases it.
                dblock = Utilities.getUrlSimpleServer() != null ? ServerDBLock.newServerDBLock(lockName, 60) : null;
                vno = Erpdata.findFirstEmptyVouno(year, month, vtype,
                        (ErpConfig.getVouOption1() & 0x1000) != 0);
                // A missing vdate, or one that is not a Calendar or Timestamp, gives -1 after a
                // number has been picked but before the head is inserted.
                String vdate = ErpPubl.sqlDateConstant(fieldValues.get("vdate"));
                if (vdate == null)
                    return -1;
                String sql = "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vappendix) values ("
                        + year
                        + ","
                        + month
                        + ","
                        + vtype
                        + ","
                        + vno
                        + "," + vdate + ",'" + escapeQuotes(ErpdataConfig.getCurrentConfig().userName) + "',";
                // A negative appendix is stored as null.
                if (appendix < 0)
                    sql = sql + "null";
                else
                    sql = sql + appendix;
                sql = sql + ")";
                JDBC.executeSqlUpdate(sql);
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
                return -1;
            } finally {
                if (dblock != null)
                    try {
                        dblock.unlockTable(lockName);
                    } catch (Throwable _ex) {
                    }
            }
        } else {
            vno = ((Number) obj).intValue();
        }
        String names = "";
        String vals = "";
        // keys() and elements() of one unchanged Hashtable walk its entries in the same order, so
        // column names and values stay paired.
        Enumeration enumeration = fieldValues.keys();
        Enumeration enumeration1 = fieldValues.elements();
        boolean allZero = true;
        while (enumeration.hasMoreElements() && enumeration1.hasMoreElements()) {
            obj = enumeration.nextElement();
            if (names.length() > 0)
                names = names + ",";
            names = names + (String) obj;
            String key = (String) obj;
            obj = enumeration1.nextElement();
            // Only non-zero BigDecimal amounts in rmb, usd, fcy or qty count. When all of them are
            // zero, the item is not inserted but the vno is still returned, so a new head can be
            // left without items.
            if (",rmb,usd,fcy,qty,"
                    .indexOf("," + key + ",") >= 0
                    && (obj instanceof BigDecimal)
                    && ((BigDecimal) obj).signum() != 0)
                allZero = false;
            if (vals.length() > 0)
                vals = vals + ",";
            // Values are rendered as null, as a quoted string with quotes doubled, as a date
            // constant for Calendar and Timestamp, through Type.toBigDecimal with 8 for
            // BigDecimal, and with toString for anything else.
            if (obj == null)
                vals = vals + "null";
            else if (obj instanceof String)
                vals = vals + "'" + escapeQuotes((String) obj) + "'";
            else if ((obj instanceof Calendar) || (obj instanceof Timestamp))
                vals = vals + ErpPubl.sqlDateConstant(obj);
            else if (obj instanceof BigDecimal)
                vals = vals
                        + Type.toBigDecimal((Number) obj, 8);
            else
                vals = vals + obj;
        }
        // vno is added only when it was generated above; a passed-in vno is already among the
        // entries.
        obj = fieldValues.get("vno");
        if (obj == null) {
            if (names.length() > 0)
                names = names + ",";
            names = names + "vno";
            if (vals.length() > 0)
                vals = vals + ",";
            vals = vals + vno;
        }
        // Fields in notNullFields that are absent from fieldValues are written as a single blank.
        // A null notNullFields is filled with getNotNullFieldInIvoucher(null).
        if (notNullFields == null)
            notNullFields = ErpPubl.getNotNullFieldInIvoucher(null);
        for (int i = 0; i < notNullFields.length; i++) {
            obj = fieldValues.get(notNullFields[i]);
            if (obj == null) {
                if (names.length() > 0)
                    names = names + ",";
                names = names + notNullFields[i];
                if (vals.length() > 0)
                    vals = vals + ",";
                vals = vals + "' '";
            }
        }

        // A failed item insert prints the SQL and returns -1; a head inserted above stays in
        // place.
        if (!allZero) {
            String sql = "insert into ivoucher(" + names + ") values (" + vals
                    + ")";
            try {
                JDBC.executeSqlUpdate(sql);
            } catch (Exception exception1) {
                Message.debugPrintln(sql);
                exception1.printStackTrace(Message.out);
                return -1;
            }
        }
        return vno;
    }

    /**
     * rcode and qtyunit are always treated as not-null. Any other name counts when a bfield row
     * with exactly that name exists and also matches _code. Errors give false.
     */
    public static boolean isNotNullField(String field) {
        if (field.equals("rcode") || field.equals("qtyunit"))
            return true;
        try {
            String sql = "select count(*) from bfield where fieldname like '_code' and fieldname='"
                    + escapeQuotes(field) + "'";
            Object obj = JDBC.sqlSelect1(sql);
            if (obj != null && ((Number) obj).intValue() > 0)
                return true;
            else
                return false;
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        return false;
    }

    /**
     * Lists every distinct one-letter-plus-code field from bfield, then rcode and qtyunit, then
     * gattr1 to gattrN when table 27 has gattr_ fields. Names in the comma-separated excluded list
     * are left out. The buffer has room for 80 names. A bfield failure drops all bfield names but
     * keeps the rest.
     */
    public static String[] getNotNullFieldInIvoucher(String excluded) {
        Statement statement = null;
        ResultSet resultset = null;
        String fields[] = new String[80];
        String excludes[] = null;
        if (excluded != null)
            excludes = Utilities.splitString(excluded, ',');
        int count = 0;
        try {
            statement = JDBC.getDefaultJdbcConnection()
                    .createStatement();
            String sql = "select distinct fieldname from bfield where fieldname like '_code'";
            resultset = statement.executeQuery(sql);
            while (resultset.next()) {
                String name = resultset.getString(1);
                if (excludes != null
                        && Utilities.findAtStringArray(excludes, name) >= 0)
                    continue;
                fields[count++] = name;
            }
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
            count = 0;
        } finally {
            try {
                if (resultset != null)
                    resultset.close();
                if (statement != null)
                    statement.close();
            } catch (Exception _ex) {
            }
        }
        // rcode and qtyunit come after the bfield names, so their position depends on how many
        // bfield names were found.
        if (Utilities.findAtStringArray(excludes, "rcode") < 0)
            fields[count++] = "rcode";
        if (Utilities.findAtStringArray(excludes, "qtyunit") < 0)
            fields[count++] = "qtyunit";
        // The gattr names are added only when flddef lists at least one gattr_ field for table 27;
        // their count comes from ErpGCodeDialogPanel.attrCount.
        try {
            boolean hasGAttr = JDBC
                    .sqlSelectInt("select count(*) from flddef where tblid=27 and fldname like 'gattr_'") > 0;
            if (hasGAttr) {
                for (int i = 0; i < ErpGCodeDialogPanel.attrCount; i++)
                    if (Utilities.findAtStringArray(excludes, "gattr"
                            + (i + 1)) < 0)
                        fields[count++] = "gattr" + (i + 1);

            }
        } catch (Exception exception1) {
            exception1.printStackTrace(Message.out);
        }
        String result[] = new String[count];
        System.arraycopy(fields, 0, result, 0, count);
        return result;
    }

    /**
     * Renders a Calendar or Timestamp as a date constant through JDBC.sqlDateConstant, dropping
     * the time of day; a Timestamp is read in the default time zone. Calendar months are 0-based,
     * hence the +1. Null and other types give null.
     */
    public static String sqlDateConstant(Object obj) {
        if (obj == null)
            return null;
        if (obj instanceof Calendar) {
            Calendar calendar = (Calendar) obj;
            return JDBC.sqlDateConstant(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (obj instanceof Timestamp) {
            Timestamp timestamp = (Timestamp) obj;
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(new Date(timestamp.getTime()));
            return JDBC.sqlDateConstant(calendar1.get(Calendar.YEAR),
                    calendar1.get(Calendar.MONTH) + 1, calendar1.get(Calendar.DAY_OF_MONTH));
        } else {
            return null;
        }
    }

    /**
     * True when no longer code in the sorted shared table starts with code; this is decided from
     * the row right after the match. Example: with 01, 0101 and 02, code 01 is not last and 0101
     * is. It moves the shared dataset's cursor. An empty code, an unknown code or an error gives
     * false, while a missing table counts every code as last.
     */
    public static boolean isLastLevlCode(String codeField, String code) {
        if (code == null || code.length() <= 0)
            return false;
        try {
            DataSet dataset = ErpPubl.getSharedTblDataSet(codeField);
            if (dataset == null)
                return true;
            // An unknown code gives false.
            if (!Utilities.seekDataSet(dataset, codeField, code))
                return false;
            // No row after the match means the code is the last one, so it has no children.
            if (!dataset.next())
                return true;
            String nextCode = dataset.getString(codeField);
            int len = code.length();
            if (nextCode.length() <= len || !nextCode.substring(0, len).equals(code))
                return true;
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        return false;
    }

    /**
     * True when the date lies inside the month range from Erpdata.getMonthRange, both ends
     * included and compared by day only. A null calendar or a missing range gives false.
     */
    public static boolean isValidDate(int year, int month, Calendar calendar) {
        if (calendar == null)
            return false;
        Calendar range[] = Erpdata.getMonthRange(year, month);
        if (range == null)
            return false;
        long begin = Utilities.toLongTime(range[0].get(Calendar.YEAR),
                range[0].get(Calendar.MONTH) + 1, range[0].get(Calendar.DAY_OF_MONTH));
        long end = Utilities.toLongTime(range[1].get(Calendar.YEAR),
                range[1].get(Calendar.MONTH) + 1, range[1].get(Calendar.DAY_OF_MONTH));
        long date = Utilities.toLongTime(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (date < begin || date > end)
            return false;
        else
            return true;
    }

    /**
     * Trims the option text and turns blank text into null, so a single null test means that the
     * option is unset.
     */
    public static final String getAppOptionAsText(int id, int index) {
        String text = MainApp.getAppOptionAsText(id, index);
        if (text == null)
            return text;
        text = text.trim();
        return text.length() > 0 ? text : null;
    }

    /**
     * True when any value returned by sql, taken as flags, has bit 1 set; null values count as 0.
     * An empty result, a null result or a failure gives false.
     */
    public static final boolean codeUsedTable(String sql) {
        try {
            Object flagsList[] = JDBC.sqlSelect2(sql);
            if (flagsList != null) {
                for (int i = 0; i < flagsList.length; i++) {
                    int flags = flagsList[i] == null ? 0
                            : ((Number) flagsList[i]).intValue();
                    if ((flags & 1) != 0)
                        return true;
                }

                return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        return false;
    }

    /**
     * Checks bfield by fieldname and then vfield by fldname; vfield is queried only when bfield
     * gives false.
     */
    public static final boolean isCodeUsedTable(String field) {
        String sqlB = "select flags from bfield where fieldname ='" + escapeQuotes(field)
                + "'";
        String sqlV = "select flags from vfield where fldname ='" + escapeQuotes(field) + "'";
        if (ErpPubl.codeUsedTable(sqlB) || ErpPubl.codeUsedTable(sqlV))
            return true;
        else
            return false;
    }

    // Renumbers a voucher, parking its items under tempVno meanwhile.
    public static final void changeVouNo(int year, int month, int vtype, int vno,
            int newVno, int tempVno) throws SQLException {
        // The items are moved to the all-zero key with vno tempVno first, so the head can take
        // newVno before the items move again. tempVno must not match items already parked under
        // year 0, month 0, vtype 0, or those items would be moved too.
        String sql = "update ivoucher set year=0,month=0,vtype=0,vno="
                + tempVno + " where (year=" + year + ") and (month=" + month
                + ") and (vtype=" + vtype + ") and (vno=" + vno + ")";
        JDBC.executeSqlUpdate(sql);
        // The head takes its new number while its items are parked.
        sql = "update hvoucher set vno=" + newVno + " where (year=" + year
                + ") and (month=" + month + ") and (vtype=" + vtype
                + ") and (vno=" + vno + ")";
        JDBC.executeSqlUpdate(sql);
        // All items parked under tempVno return to the original year, month and vtype with newVno.
        sql = "update ivoucher set year=" + year + ",month=" + month + ",vtype="
                + vtype + ",vno=" + newVno + " where (year = 0) and (month = 0) and (vtype = 0) and (vno =" + tempVno + ")";
        JDBC.executeSqlUpdate(sql);
    }

    public static final Object getTableData(String codeField, String field,
            String code) {
        return ErpPubl.getTableData(codeField, field, code, false);
    }

    /**
     * Reads one column of the row for code in a letter's shared table, for example bname for bcode
     * 01. With fullName, it asks Utilities.findFullname with a map from codeField to field. A
     * codeField not shaped like ?code, a missing table, an unknown code or any error gives null.
     * Print formats reach this method through the 取码表值 macro.
     */
    public static final Object getTableData(String codeField, String field,
            String code, boolean fullName) {
        if (!Utilities.like(codeField, "?code", true))
            return null;
        try {
            DataSet dataset = ErpPubl.getSharedTblDataSet(codeField);
            if (dataset == null)
                return null;
            // The full-name path does not seek the dataset, so the shared cursor is not moved
            // here.
            if (fullName) {
                DataSetCodeNameMap datasetcodenamemap = new DataSetCodeNameMap(
                        dataset, codeField, field);
                return Utilities.findFullname(datasetcodenamemap, code);
            }
            if (!Utilities.seekDataSet(dataset, codeField, code))
                return null;
            Variant variant = new Variant();
            dataset.getVariant(field, variant);
            return variant.getAsObject();
        } catch (Exception _ex) {
            return null;
        }
    }

    /**
     * Defines macros that every print format can use: the page count through a back-written page
     * number, the operator's user name, the print time, the getTableData lookup and the workspace
     * name.
     */
    public static final void definePublicMacro(Print print) {
        if (print == null)
            return;
        // The page placeholder is filled in after layout with getPagePhysicalNumber, so the total
        // page count can appear before it is known.
        print.addBackWriteExpr("{*页数*}", "getPagePhysicalNumber()");
        print.defineMacro("总页数", "\"{*页数*}\"");
        print
                .defineMacro("操作员名", "talbevex.finance.erpdata.ErpdataConfig.getCurrentConfig().userName");
        // The print time is fixed as text when this runs, in the format of
        // java.util.Date.toString.
        java.util.Date date = new java.util.Date();
        print.defineMacro("打印日期", "\"" + date + "\"");
        print.defineMacro("取码表值",
                "talbevex.finance.erpa.ErpPubl.getTableData");
        print.defineMacro("帐套名",
                "talbevex.finance.erpdata.ErpdataConfig.nameWorkSpace");
    }

    /**
     * Left-pads with zeros to width; a longer number is left as it is. Example: 7 with width 3
     * gives 007, and 1234 with width 3 gives 1234.
     */
    public static String valueOfInt(int value, int width) {
        String text = Integer.toString(value);
        for (int pad = width - text.length(), i = 0; i < pad; i++)
            text = "0" + text;

        return text;
    }

    /**
     * Reads the year from the current row and passes it on; a read error is printed and the
     * variant's value is used as it stands.
     */
    public static void showVoucherWindow(DataSet dataset) {
        Variant variant = new Variant();
        try {
            dataset.getVariant("year", variant);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        ErpPubl.showVoucherWindow(variant.getAsInt(), dataset);
    }

    public static void showVoucherWindow(int year, DataSet dataset) {
        ErpPubl.showVoucherWindow(year, dataset, "svno");
    }

    /**
     * Opens the voucher for the dataset's current row. Rows with a vtype column use vtype and vno;
     * otherwise svnoField is parsed as vtype-vno. Nothing opens for a year or month of 0 or less,
     * a negative vtype, or a vno of 0 or less. The row's id is passed when present, else -1.
     */
    public static void showVoucherWindow(int year, DataSet dataset,
            String svnoField) {
        if (year <= 0)
            return;
        Variant variant = new Variant();
        try {
            dataset.getVariant("month", variant);
            int month = variant.getAsInt();
            if (month <= 0)
                return;
            Column vtypeColumn = null;
            try {
                vtypeColumn = dataset.getColumn("vtype");
            } catch (Exception _ex) {
            }
            int id = -1;
            try {
                dataset.getVariant("id", variant);
                id = variant.getAsInt();
            } catch (Exception _ex) {
            }
            // The presence of a vtype column alone picks the column path, even if svnoField also
            // exists.
            if (vtypeColumn != null) {
                dataset.getVariant("vtype", variant);
                int vtype = variant.getAsInt();
                if (vtype < 0)
                    return;
                dataset.getVariant("vno", variant);
                int vno = variant.getAsInt();
                if (vno <= 0)
                    return;
                String sql = "select * from hvoucher where year=" + year
                        + " and month=" + month + " and vtype=" + vtype
                        + " and vno=" + vno;
                ErpVoucher.createVoucherWindow(4, sql, id);
                return;
            }
            Column svnoColumn = null;
            try {
                svnoColumn = dataset.getColumn(svnoField);
            } catch (Exception _ex) {
            }
            if (svnoColumn == null)
                return;
            // Example: svno 3-15 opens vtype 3, vno 15, while a bare 15 has no vtype and opens
            // nothing.
            String svno = dataset.getString(svnoField);
            int vtype = ErpPubl.getVtypeNo(svno, 0);
            if (vtype < 0)
                return;
            int vno = ErpPubl.getVtypeNo(svno, 1);
            if (vno > 0) {
                String sql = "select * from hvoucher where year=" + year
                        + " and month=" + month + " and vtype=" + vtype
                        + " and vno=" + vno;
                ErpVoucher.createVoucherWindow(4, sql, id);
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
    }

    // Client balances grouped by age in days (-1 for no date or future dates).
    public static Hashtable getClientBalance(Connection connection,
            int year, int month, int day, String acodes, int maxDays) {
        // The date is parsed from y-m-d, so out-of-range parts roll over leniently; only
        // unparsable text returns null.
        Calendar date = ErpPubl.valueOfCalendar(year + "-" + month + "-" + day);
        if (date == null)
            return null;
        // Without any check heads there is nothing to group by, so the result is null.
        String heads = ErpPubl.getCheckHeadsC(connection);
        if (heads == null)
            return null;
        if (connection == null)
            connection = JDBC.getDefaultJdbcConnection();
        String sql = "select ";
        String groupBy = " group by ";
        int col;
        // Selects and groups by every check head's code column, so each row is one combination of
        // codes. Property, the latest rdate and the rmb total sum(rmb*vdc*dc) follow.
        for (col = 0; col < heads.length(); col++) {
            if (col > 0) {
                sql = sql + ",";
                groupBy = groupBy + ",";
            }
            String field = "ivoucher." + heads.charAt(col) + "code";
            sql = sql + field;
            groupBy = groupBy + field;
        }

        // property mod 16 at least 8 keeps accounts whose property has bit 8 set. Only the given
        // year is read.
        sql = sql
                + ",property,max(rdate),sum(rmb*vdc*dc) from ivoucher,acode where (ivoucher.acode=acode.acode) and (year="
                + year + ") and (" + JDBC.sqlModFunction("property", 16)
                + ">=8)";
        if (acodes != null) {
            String filter = Utilities.filterFormat(" OR ",
                    "ivoucher.acode like '%0%'", null, escapeQuotes(acodes));
            sql = sql + " and (" + filter + ")";
        }
        // Groups are kept when property bit 16 is set and the fcy total is positive, or when bit
        // 16 is clear and the rmb total is positive.
        sql = sql
                + groupBy
                + ",property having (sum(fcy*vdc*dc)>0 and ("
                + JDBC.sqlModFunction("property", 32)
                + ">=16)) or (sum(rmb*vdc*dc)>0 and ("
                + JDBC.sqlModFunction("property", 32) + "<16))";
        if (MainApp.isDebug)
            Message.out.println(sql);
        // index of max(rdate)
        col++;
        Object rows[][] = null;
        try {
            rows = JDBC.sqlSelect3(connection, sql);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        BigDecimal zero = (new BigDecimal(0.0D)).setScale(2);
        Calendar rdate = Calendar.getInstance();
        Hashtable result = new Hashtable();
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                Integer key;
                // Rows with the same age key are added together.
                if (rows[i][col] == null) {
                    key = new Integer(-1);
                } else {
                    rdate.setTime(new Date(((Timestamp) rows[i][col]).getTime()));
                    int days = Utilities.diffDate(rdate, date);
                    // Groups older than maxDays are skipped entirely.
                    if (days > maxDays)
                        continue;
                    if (days < 0)
                        days = -1;
                    key = new Integer(days);
                }
                BigDecimal sum = (BigDecimal) result.get(key);
                if (sum == null)
                    sum = zero;
                // Each group's total is brought to scale 2 before it is added.
                sum = sum.add(Type.toBigDecimal((Number) rows[i][col + 1], 2));
                result.put(key, sum);
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Same as the full form with all acodes.
     */
    public static final BigDecimal getClientBalance(Connection connection,
            int year, int month, int day, boolean includeNoDate) {
        return ErpPubl.getClientBalance(connection, year, month, day, null, includeNoDate);
    }

    /**
     * Sums sum(rmb*vdc), without the dc factor of the age form, over check-head groups of acodes
     * starting with 1, for the year up to the given date. It keeps the same property and
     * positive-total rules. Groups whose latest rdate is after the date are left out, and groups
     * without an rdate count only with includeNoDate. Without check heads the result is null.
     */
    public static final BigDecimal getClientBalance(Connection connection,
            int year, int month, int day, String acodes, boolean includeNoDate) {
        String heads = ErpPubl.getCheckHeadsC(connection);
        if (heads == null)
            return null;
        String sql = "select ";
        String groupBy = " group by ";
        int col;
        for (col = 0; col < heads.length(); col++) {
            if (col > 0) {
                sql = sql + ",";
                groupBy = groupBy + ",";
            }
            String field = "ivoucher." + heads.charAt(col) + "code";
            sql = sql + field;
            groupBy = groupBy + field;
        }

        // The vdate cap limits the items summed, while the rdate test below limits which groups
        // count.
        sql = sql
                + ",property,max(rdate),sum(rmb*vdc) from ivoucher,acode where (ivoucher.acode=acode.acode) and (ivoucher.acode like '1%') and (year="
                + year
                + ") and (vdate<="
                + JDBC.sqlDateConstant(year, month, day)
                + ") and ("
                + JDBC.sqlModFunction("property", 16) + ">=8)";
        if (acodes != null) {
            String filter = Utilities.filterFormat(" OR ",
                    "ivoucher.acode like '%0%'", null, escapeQuotes(acodes));
            sql = sql + " and (" + filter + ")";
        }
        sql = sql
                + groupBy
                + ",property having (sum(fcy*vdc)>0 and ("
                + JDBC.sqlModFunction("property", 32)
                + ">=16)) or (sum(rmb*vdc)>0 and ("
                + JDBC.sqlModFunction("property", 32) + "<16))";
        // index of max(rdate)
        col++;
        Object rows[][] = null;
        try {
            rows = JDBC.sqlSelect3(connection, sql);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        BigDecimal balance = (new BigDecimal(0.0D)).setScale(2);
        long time = Utilities.toLongTime(year, month, day);
        if (rows == null)
            return balance;
        // Example: with includeNoDate false, a group with no rdate and a total of 30 is skipped,
        // while a group dated before the day adds its total.
        for (int i = 0; i < rows.length; i++) {
            if (!(rows[i][col] != null ? ((Timestamp) rows[i][col]).getTime() <= time
                    : includeNoDate))
                continue;
            balance = balance.add(Type.toBigDecimal((Number) rows[i][col + 1], 2));
        }

        return balance;
    }

    /**
     * Whole days from date1 to date, truncated toward zero: 36 hours gives 1 and -36 hours gives
     * -1. Either null gives 0.
     */
    public static final int diffDate(java.util.Date date,
            java.util.Date date1) {
        if (date == null || date1 == null)
            return 0;
        else
            return (int) ((date.getTime() - date1.getTime()) / 86400000L);
    }

    /**
     * The id of the voucher head with that key, or null when there is none or the query fails.
     */
    public static Object getHVoucherId(int year, int month, int vtype, int vno) {
        Object obj = null;
        String sql = "select id from hvoucher where year=" + year
                + " and month=" + month + " and vtype=" + vtype + " and vno="
                + vno;
        try {
            obj = JDBC.sqlSelect1(sql);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        return obj;
    }

    /**
     * Balance of one acode up to the voucher being edited. That voucher's saved items are left out
     * and the rows of pending are counted in their place.
     */
    public static BigDecimal[] getDayBalance(int year, int month, int vtype,
            int vno, DataSet pending, String acode) throws SQLException,
            DataSetException {
        int settledMonth = ErpPubl.getMaxSettledMonth(year, month, "<=", null);
        return ErpPubl.getDayBalance(year, month, -1, settledMonth, new String[] { acode }, year,
                month, vtype, vno, pending);
    }

    /**
     * codes holds one entry per letter, starting at index 0 for 'a'. codes[1], the b entry, also
     * narrows the settled-month search.
     */
    public static BigDecimal[] getDayBalance(int year, int month, int vtype,
            int vno, DataSet pending, String codes[])
            throws SQLException, DataSetException {
        int settledMonth = ErpPubl.getMaxSettledMonth(year, month, "<=",
                codes != null && codes.length > 1 ? codes[1] : null);
        return ErpPubl.getDayBalance(year, month, -1, settledMonth, codes, year, month, vtype, vno,
                pending);
    }

    /**
     * Balance of acode up to a day, with no voucher left out.
     */
    public static BigDecimal[] getDayBalance(int year, int month, int day,
            String acode) throws SQLException, DataSetException {
        int settledMonth = ErpPubl.getMaxSettledMonth(year, month, "<=", null);
        return ErpPubl.getDayBalance(year, month, day, settledMonth, new String[] { acode }, -1,
                -1, -1, -1, null);
    }

    /**
     * Balance of the code set up to a day, with codes[1] narrowing the settled-month search.
     */
    public static BigDecimal[] getDayBalance(int year, int month, int day,
            String codes[]) throws SQLException, DataSetException {
        int settledMonth = ErpPubl.getMaxSettledMonth(year, month, "<=",
                codes != null && codes.length > 1 ? codes[1] : null);
        return ErpPubl.getDayBalance(year, month, day, settledMonth, codes, -1, -1, -1, -1,
                null);
    }

    // Balance up to the given day: balance of the settled month plus the
    // later voucher amounts; the excluded voucher is replaced by the rows
    // of the pending dataset.
    public static BigDecimal[] getDayBalance(int year, int month, int day,
            int settledMonth, String codes[], int exYear, int exMonth, int exVtype, int exVno,
            DataSet pending) throws SQLException, DataSetException {
        // A year of 0 or less or a negative month gives null.
        if (year <= 0 || month < 0)
            return null;
        // Month 0 is read by month alone, so any day is cleared.
        if (month == 0 && day > 0)
            day = 0;
        // If the day falls in an already settled month, that month's stored balance would include
        // its later days. The previous month's balance is used instead, and this month's vouchers
        // up to the day are added. Example: settledMonth 5, month 5, day 10 reads balance month 4
        // plus vouchers after month 4 dated up to day 10.
        if (settledMonth >= month && day > 0)
            settledMonth = month - 1;
        int dc = 1;
        String sqlB = "select ";
        String sqlV = "select ";
        // One sum per nameBalanceField entry, in the same order: balance sums are weighted by the
        // account's dc and voucher sums by each item's vdc.
        for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
            if (i > 0) {
                sqlB = sqlB + ",";
                sqlV = sqlV + ",";
            }
            sqlB = sqlB + "sum(" + ErpPubl.nameBalanceField[i] + "balance*dc)";
            sqlV = sqlV + "sum(" + ErpPubl.nameBalanceField[i] + "*vdc)";
        }

        sqlB = sqlB
                + " from balance,acode where (balance.acode=acode.acode) and (year="
                + year + ") and (month=" + settledMonth + ")";
        // Vouchers after the settled month are added.
        sqlV = sqlV + " from ivoucher where (year=" + year + ") and (month>"
                + settledMonth + ")";
        // Without a day, vouchers run through month; with a day, they run through that date
        // instead.
        if (day <= 0)
            sqlV = sqlV + " and (month<=" + month + ")";
        else
            sqlV = sqlV + " and (vdate<="
                    + JDBC.sqlDateConstant(year, month, day) + ")";
        // Leaves out the saved items of the excluded voucher, whose pending rows stand in for them
        // further down.
        if (exYear > 0)
            sqlV = sqlV + " and (year<>" + exYear + " or month<>" + exMonth
                    + " or vtype<>" + exVtype + " or vno<>" + exVno + ')';
        if (codes != null && codes.length > 0) {
            // The dc of codes[0] in the shared 'a' table sets the sign of the result; an unknown
            // code keeps 1.
            DataSet acodes = ErpPubl.getSharedTblDataSet('a');
            if (acodes != null
                    && Utilities.seekDataSet(acodes, "acode",
                            codes[0])) {
                Variant variant = new Variant();
                acodes.getVariant("dc", variant);
                dc = variant.getAsInt();
            }
            // Letters listed by Erpdata.findLevledCodeTags are matched by prefix.
            String levledTags = Erpdata.findLevledCodeTags();
            for (int i = 0; i < codes.length; i++) {
                if (codes[i] == null || codes[i].trim().equals(""))
                    continue;
                // indexes 0..25 are the a..z code fields, the rest gattr1, gattr2, ...
                char tag = i >= 26 ? (char) ((i - 26) + 49) : (char) (i + 97);
                String field = tag < 'a' || tag > 'z' ? "gattr" + tag : tag + "code";
                // Leveled letters get a trailing % in the like template and others match exactly.
                // Each comma-separated item of codes[i] fills the template through
                // Utilities.filterFormat, joined with OR, for both the balance and the voucher
                // queries.
                String wildcard = levledTags.indexOf(tag) >= 0 ? "%" : "";
                String filter = "balance." + field;
                filter = Utilities.filterFormat(" OR ", filter + " like '%0"
                        + wildcard + "'", null, escapeQuotes(codes[i]));
                sqlB = sqlB + " and (" + filter + ")";
                filter = field;
                filter = Utilities.filterFormat(" OR ", filter + " like '%0"
                        + wildcard + "'", null, escapeQuotes(codes[i]));
                sqlV = sqlV + " and (" + filter + ")";
            }

        }
        if (MainApp.isDebug) {
            Message.out.println("sqlB=" + sqlB);
            Message.out.println("sqlV=" + sqlV);
        }
        BigDecimal zero = new BigDecimal(0.0D);
        zero.setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal vouSums[] = null;
        // Voucher sums are read only when some months lie after the settled month; otherwise the
        // settled balance alone is the answer.
        if (settledMonth < month) {
            Object sums[] = JDBC.sqlSelect2(sqlV);
            vouSums = new BigDecimal[ErpPubl.nameBalanceField.length];
            for (int i = 0; i < ErpPubl.nameBalanceField.length; i++)
                vouSums[i] = sums[i] == null ? zero
                        : Type.toBigDecimal((Number) sums[i],
                                ErpPubl
                                        .getScale(ErpPubl.nameBalanceField[i]));

            // Pending rows are added only when a voucher is excluded.
            if (exYear > 0 && pending != null) {
                int rowCount = pending.getRowCount();
                Variant variant1 = new Variant();
                // A pending row counts only if every non-blank codes entry is a prefix of the
                // row's trimmed code for that letter.
                for (int row = 0; row < rowCount; row++) {
                    boolean matched = true;
                    if (codes != null && codes.length > 0) {
                        for (int i = 0; i < codes.length; i++) {
                            if (codes[i] == null || codes[i].trim().equals(""))
                                continue;
                            char tag = i >= 26 ? (char) ((i - 26) + 49)
                                    : (char) (i + 97);
                            String field = tag < 'a' || tag > 'z' ? "gattr"
                                    + tag : tag + "code";
                            pending.getVariant(field, row, variant1);
                            String code = variant1.isNull() ? ""
                                    : variant1.getString().trim();
                            int len = codes[i].length();
                            if (code.length() >= len
                                    && codes[i].equals(code.substring(
                                            0, len)))
                                continue;
                            matched = false;
                            break;
                        }

                    }
                    if (!matched)
                        continue;
                    pending.getVariant("vdc", row, variant1);
                    int vdc = variant1.getAsInt();
                    for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
                        pending.getVariant(ErpPubl.nameBalanceField[i],
                                row, variant1);
                        if (variant1.isNull())
                            continue;
                        BigDecimal amount = variant1
                                .getAsBigDecimal();
                        // Amounts are negated when vdc is negative, and each running sum is
                        // rounded half up to its field's scale.
                        if (vdc < 0)
                            amount = amount.negate();
                        vouSums[i] = vouSums[i].add(
                                amount).setScale(
                                ErpPubl
                                        .getScale(ErpPubl.nameBalanceField[i]),
                                BigDecimal.ROUND_HALF_UP);
                    }

                }

            }
        }
        // The settled month's balance is always read, even when no months follow it.
        Object blcSums[] = JDBC.sqlSelect2(sqlB);
        BigDecimal result[] = new BigDecimal[ErpPubl.nameBalanceField.length];
        for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
            result[i] = blcSums[i] == null ? zero
                    : Type.toBigDecimal((Number) blcSums[i],
                            ErpPubl
                                    .getScale(ErpPubl.nameBalanceField[i]));
            // Result = settled balance + voucher sums, negated when the account's dc is negative.
            // Example: balance 100 plus vouchers +30 and pending -10 gives 120, and with dc -1
            // gives -120.
            if (vouSums != null)
                result[i] = result[i].add(vouSums[i]);
            if (dc < 0)
                result[i] = result[i].negate();
        }

        return result;
    }

    // Asks for search values of the table columns. excluded lists the text
    // columns to leave out; after a newline follow the decimal columns to
    // offer. Keys starting with ',' hold name values.
    public static Object[][] askLocateTable(Table table, String excluded,
            String title, Hashtable lastValues) {
        if (table == null)
            return null;
        // A null excluded means no text column is left out and no decimal column is offered.
        if (excluded == null)
            excluded = "";
        String decimalFields = "";
        int newline = excluded.indexOf('\n');
        if (newline >= 0) {
            decimalFields = excluded.substring(newline + 1);
            excluded = excluded.substring(0, newline);
        }
        // Commas around both lists let indexOf match whole names only. Example: "acode,bcode\nrmb"
        // leaves out the acode and bcode text columns and offers the rmb decimal column.
        excluded = "," + excluded + ",";
        decimalFields = "," + decimalFields + ",";
        TableColumn columns[] = table.getTableColumns();
        DialogPanel dialogpanel = new DialogPanel();
        dialogpanel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        int gridx = 0;
        int gridy = 0;
        Hashtable editors = new Hashtable();
        DataSet dataset = table.getDataSet();
        // A column is offered once, when option bit 1 is clear and it is either a string column
        // that is not excluded or a listed decimal column.
        for (int i = 0; i < columns.length; i++)
            if (editors.get(columns[i].cellId) == null
                    && (columns[i].options & 1) == 0
                    && (columns[i].getDataType() == 16
                            && excluded.indexOf("," + columns[i].cellId + ",") < 0 || columns[i]
                            .getDataType() == 10
                            && decimalFields.indexOf("," + columns[i].cellId + ",") >= 0)) {
                Column column = null;
                try {
                    column = dataset.getColumn(columns[i].cellId);
                } catch (Exception _ex) {
                }
                // String columns need a dataset column; decimal columns need either a dataset
                // column or a cell data access.
                if (columns[i].getDataType() == 16
                        && column == null
                        || column == null
                        && columns[i].getTableCellDataAccess() == null)
                    continue;
                CodeNameMap codenamemap = columns[i].getCodeNameMap();
                // Cells fill a grid four wide: a label and an editor, and for columns with a name
                // map a second label and editor. A new grid row starts after every fourth cell.
                gbc.gridx = gridx;
                gridx = (gridx + 1) % 4;
                gbc.gridy = gridy;
                dialogpanel.add(new JLabel(
                        columns[i].displayCaption
                                + (codenamemap != null ? "码" : "")),
                        gbc);
                gbc.gridx = gridx;
                gridx = (gridx + 1) % 4;
                if (gridx == 0)
                    gridy++;
                int codeFlags = 0;
                // Because && binds tighter, this is true for any column ending in code or for a
                // five-letter column ending in name. The flags come from the bfield row of that
                // letter's code field.
                if (columns[i].cellId.endsWith("code")
                        || columns[i].cellId.endsWith("name")
                        && columns[i].cellId.length() == 5)
                    try {
                        Object obj = JDBC
                                .sqlSelect1("select flags from bfield where fieldname='"
                                        + columns[i].cellId
                                                .charAt(0)
                                        + "code'");
                        if (obj instanceof Number)
                            codeFlags = ((Number) obj).intValue();
                    } catch (Exception exception) {
                        exception.printStackTrace(Message.out);
                    }
                // Code editors get a dialog built from the flags with bit 2 added and bits 4 and 8
                // cleared (& -13). Name editors get bit 4 added and bits 2 and 8 cleared (& -11).
                // Without bit 1 in the bfield flags, no dialog is attached.
                JTextFieldA codeField = new JTextFieldA(
                        "",
                        10,
                        1,
                        ErpPubl.createAidInputer(
                                columns[i].cellId
                                        .charAt(0),
                                columns[i].cellId
                                        .endsWith("code") ? (codeFlags | 2)
                                        & -13
                                        : (codeFlags | 4)
                                                & -11,
                                columns[i].displayCaption,
                                null));
                // The previous run's text is put back in each editor. Name editors are keyed by
                // the cell id with a leading comma.
                if (lastValues != null) {
                    Object value = lastValues.get(columns[i].cellId);
                    if (value != null)
                        codeField.setText((String) value);
                }
                dialogpanel.add(codeField, gbc);
                editors.put(columns[i].cellId, codeField);
                // Only columns with a code-to-name map get a name editor.
                if (codenamemap != null) {
                    gbc.gridx = gridx;
                    gridx = (gridx + 1) % 4;
                    gbc.gridy = gridy;
                    dialogpanel.add(new JLabel(
                            columns[i].displayCaption + "名"),
                            gbc);
                    gbc.gridx = gridx;
                    gridx = (gridx + 1) % 4;
                    if (gridx == 0)
                        gridy++;
                    JTextFieldA nameField = new JTextFieldA(
                            "",
                            10,
                            1,
                            ErpPubl
                                    .createAidInputer(
                                            columns[i].cellId
                                                    .charAt(0),
                                            (codeFlags | 4)
                                                    & -11,
                                            columns[i].displayCaption,
                                            null));
                    if (lastValues != null) {
                        Object value = lastValues.get("," + columns[i].cellId);
                        if (value != null)
                            nameField.setText((String) value);
                    }
                    dialogpanel.add(nameField, gbc);
                    editors.put("," + columns[i].cellId, nameField);
                }
            }

        int editorCount = editors.size();
        if (editorCount <= 0)
            return null;
        // A non-zero dialog result means cancel and returns null. Otherwise lastValues is cleared
        // and refilled with the non-empty entries.
        if (dialogpanel.showDialog(title) != 0)
            return null;
        if (lastValues != null)
            lastValues.clear();
        // Sized for every editor, then cut down below to those that hold text.
        Object conditions[][] = new Object[editorCount][2];
        Enumeration enumeration = editors.keys();
        Enumeration enumeration1 = editors.elements();
        int count;
        for (count = 0; enumeration.hasMoreElements()
                && enumeration1.hasMoreElements();) {
            Object key = enumeration.nextElement();
            Object editor = enumeration1.nextElement();
            String text = ((JTextFieldA) editor).getText();
            if (text != null && text.length() > 0) {
                if (lastValues != null)
                    lastValues.put(key, text);
                conditions[count][0] = key;
                conditions[count++][1] = text;
            }
        }

        // If nothing was typed, the result is an empty array rather than null. filterTable then
        // clears the condition filter, while _locateTable does nothing with it.
        if (count <= 0)
            return new Object[0][];
        Object result[][] = new Object[count][2];
        for (int i = 0; i < count; i++) {
            result[i][0] = conditions[i][0];
            result[i][1] = conditions[i][1];
        }

        return result;
    }

    /**
     * Find-next: uses the stored values as conditions and searches from the row after the current
     * one. Pending edits must post and save first.
     */
    public static void locateTable(Table table, Hashtable values)
            throws DataSetException {
        if (!table.postPendingValue() || !table.trySaveChanges())
            return;
        if (values == null || values.size() <= 0)
            return;
        Object conditions[][] = new Object[values.size()][2];
        Enumeration enumeration = values.keys();
        Enumeration enumeration1 = values.elements();
        int count = 0;
        while (enumeration.hasMoreElements()
                && enumeration1.hasMoreElements()) {
            Object key = enumeration.nextElement();
            Object value = enumeration1.nextElement();
            conditions[count][0] = key;
            conditions[count++][1] = value;
        }
        // From the last row the start index equals the row count, so nothing is found.
        ErpPubl._locateTable(table, conditions, table.getDataSet().getRow() + 1);
    }

    /**
     * Asks for conditions and searches from the first row. Pending edits must post and save first.
     */
    public static void locateTable(Table table, String excluded, String title,
            Hashtable lastValues) throws DataSetException {
        if (!table.postPendingValue() || !table.trySaveChanges())
            return;
        Object conditions[][] = ErpPubl.askLocateTable(table, excluded, title, lastValues);
        ErpPubl._locateTable(table, conditions, 0);
    }

    /**
     * Moves to the first row from startRow onward that meets every condition, checked in order and
     * stopping at the first mismatch. Rows before startRow are not checked. No condition, no rows
     * or a startRow out of range does nothing.
     */
    public static void _locateTable(Table table, Object conditions[][],
            int startRow) throws DataSetException {
        if (conditions == null || conditions.length <= 0)
            return;
        DataSet dataset = table.getDataSet();
        int rowCount = dataset.getRowCount();
        if (rowCount <= 0 || startRow < 0 || startRow >= rowCount)
            return;
        Variant variant = new Variant();
        for (int row = startRow; row < rowCount; row++) {
            boolean matched = true;
            for (int k = 0; k < conditions.length; k++) {
                String field = (String) conditions[k][0];
                boolean byName = false;
                // A leading comma marks a name condition, entered in the name editor of
                // askLocateTable.
                if (field.charAt(0) == ',') {
                    byName = true;
                    field = field.substring(1);
                }
                TableColumn tablecolumn = table.getColumn(field);
                TableCellDataAccess tablecelldataaccess = tablecolumn
                        .getTableCellDataAccess();
                if (tablecelldataaccess == null)
                    dataset.getVariant(field, row, variant);
                else
                    tablecelldataaccess.getTableCellData(dataset, row,
                            tablecolumn, variant);
                // Strings: name conditions look for the text anywhere in the code's name, or in
                // its full name when the column shows full names (option 0x400). Code columns
                // match by prefix, so 01 matches 0102 but not 1001, and other text matches
                // anywhere.
                if (variant.getType() == 16) {
                    String text = variant.getString();
                    if (byName) {
                        CodeNameMap codenamemap = tablecolumn
                                .getCodeNameMap();
                        String name = null;
                        if (codenamemap != null)
                            if ((tablecolumn.options & 0x400) != 0)
                                name = Utilities.findFullname(
                                        codenamemap, text);
                            else
                                name = codenamemap.getNameByCode(text);
                        if (name == null
                                || name.indexOf((String) conditions[k][1]) < 0)
                            matched = false;
                    } else if (field.endsWith("code")
                            && (text == null || !text
                                    .startsWith((String) conditions[k][1])))
                        matched = false;
                    else if (text == null
                            || text.indexOf((String) conditions[k][1]) < 0)
                        matched = false;
                } else if (variant.getType() == 10) {
                    // Decimals: both sides are rounded half up to the column's decimals before
                    // comparing. Example: condition 12.3 matches 12.30 at 2 decimals. Text that is
                    // not a number never matches.
                    int scale = tablecolumn.getDecimals();
                    BigDecimal value = variant.getAsBigDecimal()
                            .setScale(scale, BigDecimal.ROUND_HALF_UP);
                    BigDecimal target = null;
                    try {
                        target = new BigDecimal(
                                (String) conditions[k][1]);
                    } catch (Exception _ex) {
                    }
                    if (target == null
                            || value.compareTo(target.setScale(scale,
                                    BigDecimal.ROUND_HALF_UP)) != 0)
                        matched = false;
                } else {
                    matched = false;
                }
                if (!matched)
                    break;
            }

            // Stops at the first match; when no row matches, the cursor stays where it was.
            if (matched) {
                dataset.goToRow(row);
                return;
            }
        }

    }

    /**
     * Works only on a DataSetView whose filter is an ErpRowFilter, and only after pending edits
     * post and save. A cancelled dialog changes nothing.
     */
    public static void filterTable(Table table, String excluded, String title,
            Hashtable lastValues, String codePtn) throws DataSetException {
        DataSet dataset = table.getDataSet();
        if (!(dataset instanceof DataSetView))
            return;
        RowFilterListener rowfilterlistener = ((DataSetView) dataset)
                .getRowFilterListener();
        if (!(rowfilterlistener instanceof ErpRowFilter))
            return;
        if (!table.postPendingValue() || !table.trySaveChanges())
            return;
        // The conditions are set for this refilter and removed right after, so a later refilter of
        // the view applies only codePtn.
        Object conditions[][] = ErpPubl.askLocateTable(table, excluded, title, lastValues);
        if (conditions == null)
            return;
        ((ErpRowFilter) rowfilterlistener).setCodePtn(codePtn,
                conditions.length > 0 ? conditions : null);
        ((DataSetView) dataset).refilter();
        ((ErpRowFilter) rowfilterlistener).setCodePtn(codePtn, null);
    }

    /**
     * Applies only the code pattern and drops any conditions, after pending edits post and save.
     */
    public static void filterTable(Table table, String codePtn)
            throws DataSetException {
        DataSet dataset = table.getDataSet();
        if (!(dataset instanceof DataSetView))
            return;
        RowFilterListener rowfilterlistener = ((DataSetView) dataset)
                .getRowFilterListener();
        if (!(rowfilterlistener instanceof ErpRowFilter))
            return;
        if (table.postPendingValue() && table.trySaveChanges()) {
            ((ErpRowFilter) rowfilterlistener).setCodePtn(codePtn, null);
            ((DataSetView) dataset).refilter();
        }
    }

    /**
     * Same as the full form without level prefixes.
     */
    public static final Hashtable createHashFromSql(String sqls[],
            int keyIndex, int valueIndex) {
        return ErpPubl.createHashFromSql(sqls, keyIndex, valueIndex, null);
    }

    // Maps the key column to the value column; with a negative valueIndex
    // only keys are stored, plus their level prefixes when levlLens is given.
    public static final Hashtable createHashFromSql(String sqls[],
            int keyIndex, int valueIndex, Object levlLens[]) {
        if (sqls == null || sqls.length <= 0)
            return null;
        Hashtable hashtable = new Hashtable();
        Statement statement = null;
        ResultSet resultset = null;
        try {
            statement = JDBC.getDefaultJdbcConnection()
                    .createStatement();
            for (int i = 0; i < sqls.length; i++) {
                // One statement runs every query in turn, and the previous result set is closed
                // before the next query.
                if (i > 0)
                    resultset.close();
                resultset = statement.executeQuery(sqls[i]);
                while (resultset.next()) {
                    Object key = resultset.getObject(keyIndex + 1);
                    if (key == null)
                        continue;
                    // Keys only: each code maps to "". With levlLens, its shorter level prefixes
                    // are also added with "a" unless already present. Example: lengths 2,2,3 and
                    // code 0101001 add 01 and 0101. A later row whose full code equals an earlier
                    // prefix overwrites "a" with "".
                    if (valueIndex < 0) {
                        hashtable.put(key, "");
                        if (levlLens != null) {
                            String code = (String) key;
                            int len = 0;
                            int codeLen = code.length();
                            for (int k = 0; k < levlLens.length; k++) {
                                len += levlLens[k] instanceof Number ? ((Number) levlLens[k])
                                        .intValue()
                                        : 0;
                                // A prefix is added only when it is shorter than the code itself.
                                if (len < codeLen
                                        && hashtable.get(code.substring(
                                                0, len)) == null)
                                    hashtable.put(code.substring(0, len),
                                            "a");
                            }

                        }
                        continue;
                    }
                    Object value = resultset.getObject(valueIndex + 1);
                    // When the database type is 4 and the value is an oracle.sql.ROWID, it is
                    // stored as a string. Null values become "" because Hashtable rejects null
                    // values. Null keys are skipped above for the same reason.
                    if (JDBC.currentDatabaseType == 4
                            && (value instanceof ROWID))
                        hashtable.put(key,
                                Utilities.getOracleRowIdAsString((ROWID) value));
                    else
                        hashtable.put(key, value == null ? "" : value);
                }
            }

        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        } finally {
            try {
                resultset.close();
            } catch (Exception _ex) {
            }
            try {
                statement.close();
            } catch (Exception _ex) {
            }
        }
        return hashtable;
    }

    // fcodeRule is either an fcode or a list of "codePattern:fcode" items.
    public static String getDftFCode(String code, String fcodeRule) {
        if (fcodeRule == null || fcodeRule.equals(""))
            return null;
        // A plain fcode is returned only when it exists in the shared 'f' table.
        if (fcodeRule.indexOf(':') < 0)
            try {
                if (!Utilities.seekDataSet(
                        ErpPubl.getSharedTblDataSet('f'), "fcode", fcodeRule))
                    return null;
                else
                    return fcodeRule;
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
                return null;
            }
        // SQL wildcards in the whole rule, fcodes included, are turned into * and ? for
        // Utilities.like. Example: rule 10*:01,2%:02 and code 2001 give 02 when the 'f' table
        // holds 02.
        fcodeRule = fcodeRule.replace('%', '*').replace('_', '?');
        String items[] = Utilities.splitString(fcodeRule, ',');
        for (int i = 0; i < items.length; i++) {
            int colon = items[i].indexOf(':');
            if (colon < 0)
                continue;
            String fcode = items[i].substring(colon + 1);
            if (fcode == null || fcode.equals(""))
                continue;
            String pattern = items[i].substring(0, colon);
            // The first item whose pattern matches and whose fcode exists wins. An fcode that is
            // not found lets the search go on.
            if (!Utilities.like(code, pattern))
                continue;
            try {
                if (Utilities.seekDataSet(ErpPubl
                        .getSharedTblDataSet('f'), "fcode", fcode))
                    return fcode;
            } catch (Exception exception1) {
                exception1.printStackTrace(Message.out);
            }
        }

        return null;
    }

    /**
     * Appends a column for each cell of data table dataTableId from cellindex fromIndex onward, in
     * cellindex order and with its caption. A failed query adds nothing.
     */
    public static void addExtraTableColumn(Table table, int dataTableId,
            int fromIndex) {
        if (table == null)
            return;
        Object rows[][] = null;
        try {
            rows = JDBC
                    .sqlSelect3("select cellid, displaycaption from datatablecell where datatableid="
                            + dataTableId + " and cellindex>=" + fromIndex + " order by cellindex");
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        if (rows == null)
            return;
        for (int i = 0; i < rows.length; i++)
            table.addColumn((String) rows[i][0],
                    (String) rows[i][1]);

    }

    /**
     * Adds display columns only when the dataset has them. ymdeprecated is shown as a string cell
     * ym_deprecated through a year-month cell access, and ucodefilter is shown as it is. getColumn
     * throws for a missing column, and that is what skips each part.
     */
    public static void addYmdepcAndUCodeFilterColumn(Table table,
            DataSet dataset) {
        try {
            dataset.getColumn("ymdeprecated");
            TableColumn tablecolumn = table.addColumn("ym_deprecated",
                    "停用年月");
            tablecolumn.setDataType(16);
            tablecolumn.setDisplayWidth(64);
            tablecolumn.setTableCellDataAccess(new TableYearMonthCellDataAccess());
        } catch (Exception _ex) {
        }
        try {
            dataset.getColumn("ucodefilter");
            table.addColumn("ucodefilter", "可用操作员");
        } catch (Exception _ex) {
        }
    }

    /**
     * Adds a condition to a select statement. With an existing where, it becomes where (new) and
     * (old), keeping a following group or order clause outside the parentheses. Example: select *
     * from t where a=1 order by b with x=1 gives select * from t  where (x=1) and ( a=1) order by
     * b. Null sql or where comes back unchanged.
     */
    public static String addWhereToSql(String sql, String where) {
        if (sql == null || where == null)
            return sql;
        String lower = sql.toLowerCase();
        // The search is case-insensitive and takes the first occurrence of the text where.
        int wherePos = lower.indexOf("where");
        if (wherePos > 0) {
            String result = sql.substring(0, wherePos) + " where (" + where + ") and (";
            int groupPos = lower.indexOf(" group ");
            int orderPos = lower.indexOf(" order ");
            if (groupPos > 0)
                result = result + sql.substring(wherePos + 5, groupPos) + ") group "
                        + sql.substring(groupPos + 7);
            else if (orderPos > 0)
                result = result + sql.substring(wherePos + 5, orderPos) + ") order "
                        + sql.substring(orderPos + 7);
            else
                result = result + sql.substring(wherePos + 5) + ")";
            return result;
        }
        // A statement that starts with where is printed as invalid and returned unchanged.
        if (wherePos == 0) {
            Message.out.println("无效的SQL语句" + sql);
            return sql;
        }
        // Without a where, a statement with no from after position 0 is printed as invalid and
        // returned unchanged.
        int fromPos = lower.indexOf("from");
        if (fromPos <= 0) {
            Message.out.println("无效的SQL语句" + sql);
            return sql;
        }
        String result = sql.substring(0, fromPos) + " from ";
        String rest = sql.substring(fromPos + 4).trim();
        int i;
        // The first word after from is taken as the table name. Example: select * from t order by
        // a gives select *  from t where x=1  order by a.
        for (i = 0; i < rest.length(); i++) {
            char c = rest.charAt(i);
            if (c == ' ')
                break;
            result = result + c;
        }

        result = result + " where " + where + ' ' + rest.substring(i);
        return result;
    }

    // idOrKeyMask is the data table id when fields is null, otherwise the
    // bit mask of the key columns.
    public static final Table createCodeTable(ErpdataDataWindow dataWindow,
            GridTable gridtable, int idOrKeyMask, String fields[],
            String captions[], String tblName, String query, String findKeys[],
            int options) {
        // With no table given, options bit 1 makes a LevlCodeGridTable for tblName, with bit 2
        // forcing levels; otherwise a plain GridTable is made.
        if (gridtable == null)
            if ((options & 1) != 0)
                gridtable = new LevlCodeGridTable(tblName, (options & 2) != 0);
            else
                gridtable = new GridTable();
        if (dataWindow == null)
            dataWindow = new ErpdataDataWindow();
        gridtable.setDatasetTablename(tblName);
        // The default query reads every row whose code column is not a single blank, the same rule
        // the shared datasets use.
        gridtable.setDatasetQuery(query == null ? "SELECT * FROM " + tblName
                + " WHERE " + tblName + "<>' '" : query);
        gridtable.setSaveChangesOnPerRow(true);
        if (findKeys != null) {
            gridtable.setFindStyle(2);
            gridtable.setFindKeys(findKeys);
        }
        try {
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    // Each field may carry :width, which is multiplied by 8. captions must line up
                    // with fields.
                    int colon = fields[i].indexOf(':');
                    TableColumn tablecolumn = new TableColumn(colon <= 0 ? fields[i]
                            : fields[i].substring(0, colon), captions[i]);
                    if (colon > 0)
                        tablecolumn.setDisplayWidth(Integer.parseInt(fields[i]
                                .substring(colon + 1)) * 8);
                    // Bit i of idOrKeyMask marks field i as a key with option 0x8000, the option
                    // that getRowErrorText(Table) checks for a required value.
                    if ((idOrKeyMask & 1 << i) != 0)
                        tablecolumn.setOptions(0x8000, true);
                    gridtable.addColumn(tablecolumn);
                }

                if ((options & 4) != 0)
                    gridtable.setFont(CreateDataTable.defaultFont);
                gridtable.openQueryDataSet(dataWindow);
            } else {
                // With no fields, the columns come from the data table definition whose id is
                // idOrKeyMask. The dataset is opened with false as the second argument, and the
                // table then gets that definition's Tac and popup menu.
                CreateDataTable createdatatable = new CreateDataTable(
                        dataWindow);
                CreateDataTable.CreateInfo createinfo = new CreateDataTable.CreateInfo();
                createdatatable.createTable(new int[] { idOrKeyMask },
                        gridtable, 400, createinfo);
                gridtable.openQueryDataSet(dataWindow, false);
                createdatatable.setTableTac(createinfo.id, gridtable,
                        createinfo.dtName,
                        (new CreateDataTable.CreateInfo[] { createinfo }));
                gridtable.addPopupMenuByTac(gridtable.getInterposeTac());
            }
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        gridtable.setPromptDeleteRow("确认删除该记录？");
        gridtable.setPromptCheckDuplicateRow("主码重复！");
        return gridtable;
    }

    public static final void createDataWindow(String title, int idOrKeyMask, String tblName,
            String query, String findKeys[], int options) throws DataSetException {
        ErpPubl.createDataWindow(title, idOrKeyMask, null, null, tblName, query, findKeys, options);
    }

    /**
     * Builds a code table in a new data window and shows it in an internal frame titled title.
     */
    public static final void createDataWindow(String title, int idOrKeyMask,
            String fields[], String captions[], String tblName, String query,
            String findKeys[], int options) throws DataSetException {
        ErpdataDataWindow dataWindow = new ErpdataDataWindow();
        Table table = ErpPubl.createCodeTable(dataWindow, null, idOrKeyMask,
                fields, captions, tblName, query, findKeys, options);
        dataWindow.createSqlInternalFrame(title, table);
    }

    /**
     * Names of the row-id columns in column order, or an empty array when there are none. A null
     * or closed dataset gives null.
     */
    public static String[] getKeyColumn(DataSet dataset) {
        if (dataset == null || !dataset.isOpen())
            return null;
        Column columns[] = dataset.getColumns();
        if (columns != null) {
            Vector vector = new Vector();
            for (int i = 0; i < columns.length; i++)
                if (columns[i].isRowId())
                    vector.add(columns[i].getColumnName());

            String keys[] = new String[vector.size()];
            vector.toArray(keys);
            return keys;
        } else {
            return null;
        }
    }

    /**
     * Returns a message for the first key column (option 0x8000) whose current value, read with
     * row -1, is null or blank. Otherwise it returns null.
     */
    public static String getRowErrorText(Table table) {
        TableColumn columns[] = null;
        if (table != null)
            columns = table.getTableColumns();
        if (columns == null)
            return null;
        for (int i = 0; i < columns.length; i++)
            if ((columns[i].options & 0x8000) != 0) {
                Object value = columns[i].getDataSetValueAt(
                        table.getDataSet(), -1);
                if (value == null
                        || ((value instanceof String) && ((String) value)
                                .trim().length() == 0))
                    return columns[i].displayCaption
                            + "的值必须输入！";
            }

        return null;
    }

    /**
     * Copies the current row's values for fields into values, slot by slot. The length of values
     * sets how many are read, so fields must be at least as long. A failing slot is printed and
     * left as it was.
     */
    public static void readColumnValue(DataSet dataset,
            String fields[], Object values[]) {
        if (dataset == null || !dataset.isOpen() || fields == null
                || values == null)
            return;
        Variant variant = new Variant();
        for (int i = 0; i < values.length; i++)
            try {
                dataset.getVariant(fields[i], variant);
                values[i] = variant.getAsObject();
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }

    }

    public static String isKeyDuplicated(DataSet dataset,
            String fields[], Object oldValues[]) {
        return ErpPubl.isKeyDuplicated(dataset, fields, oldValues, null, null);
    }

    /**
     * Checks a key before saving. A null key value gives an error text, and a read failure gives
     * another. When every key value equals its old value, the result is null with no query.
     * Otherwise rows with the new key are counted in the dataset's table, narrowed by where; a
     * count above 0 gives the duplicate text, using caption when given.
     */
    public static String isKeyDuplicated(DataSet dataset,
            String fields[], Object oldValues[], String where, String caption) {
        if (dataset == null || !dataset.isOpen() || fields == null
                || oldValues == null)
            return null;
        Object values[] = new Object[fields.length];
        boolean changed = false;
        Variant variant = new Variant();
        for (int i = 0; i < fields.length; i++) {
            try {
                dataset.getVariant(fields[i], variant);
            } catch (Exception exception) {
                exception.printStackTrace(Message.out);
                return "读取数据失败！";
            }
            values[i] = variant.getAsObject();
            if (values[i] == null)
                return fields[i] + "的值不能为空！";
            // Values are compared with equals, so a key whose Java type differs from the old value
            // counts as changed.
            if (!changed && !values[i].equals(oldValues[i]))
                changed = true;
        }

        // No change means the row keeps its own key, which cannot clash with itself.
        if (!changed)
            return null;
        String sql = "select count(*) from " + dataset.getTableName()
                + " where (";
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                sql = sql + " and (";
            sql = sql + fields[i] + '=';
            if (values[i] instanceof String)
                sql = sql + "'" + escapeQuotes((String) values[i]) + "'";
            else if (values[i] instanceof java.util.Date)
                sql = sql
                        + JDBC.sqlDateConstant(Utilities.getDateYear((java.util.Date) values[i]), Utilities.getDateMonth((java.util.Date) values[i]),
                                Utilities.getDateDay((java.util.Date) values[i]));
            else
                sql = sql + values[i];
            sql = sql + ')';
        }

        // where is added as it is, without escaping.
        if (where != null)
            sql = sql + " and (" + where + ")";
        try {
            if (JDBC.sqlSelectInt(sql) > 0)
                return caption != null ? (caption + "重复！")
                        : "主码重复！";
            else
                return null;
        } catch (Exception exception1) {
            // A failed count is treated as no duplicate.
            return null;
        }
    }

    public static String getSubstring(String text, char separator) {
        return ErpPubl.getSubstring(text, separator, 0);
    }

    /**
     * Example: "3-15" with '-' gives 3 for part 0 and 15 for part 1. Text with the separator at
     * position 0, or without it, comes back whole.
     */
    public static String getSubstring(String text, char separator, int part) {
        String sep = separator + "";
        return ErpPubl.getSubstring(text, sep, part);
    }

    /**
     * Part 0 gives the text before the first separator; any other part gives the text from one
     * character past the separator's start. Null comes back as null.
     */
    public static String getSubstring(String text, String separator, int part) {
        if (text == null)
            return text;
        int pos = text.indexOf(separator);
        if (pos > 0)
            text = part == 0 ? text.substring(0, pos) : text.substring(pos + 1);
        return text;
    }

    // Copies the query result into dataset; fields listed in names take
    // the given values instead.
    public static void copyRecord(String sql, DataSet dataset,
            boolean insert, String names[], Object values[]) {
        Statement statement = null;
        ResultSet resultset = null;
        try {
            statement = JDBC.getDefaultJdbcConnection()
                    .createStatement();
            resultset = statement.executeQuery(sql);
            ResultSetMetaData resultsetmetadata = resultset
                    .getMetaData();
            int colCount = resultsetmetadata.getColumnCount();
            while (resultset.next()) {
                // With insert, each result row becomes a new posted row. Without it, every result
                // row is written over the current row, so the last one wins.
                if (insert)
                    dataset.insertRow(false);
                for (int col = 1; col <= colCount; col++) {
                    String name = resultsetmetadata.getColumnName(col);
                    // A column listed in names takes values[index] when that slot exists and is
                    // not null. Otherwise the column is left unset for that row rather than copied
                    // from the query.
                    int index = Utilities.findAtStringArray(names, name);
                    if (index >= 0) {
                        if (index < values.length && values[index] != null)
                            Tac.setDataSetValue(dataset, name, values[index]);
                        continue;
                    }
                    Tac.setDataSetValue(dataset, name, resultset
                            .getObject(col));
                }

                if (insert)
                    dataset.post();
            }
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        } finally {
            try {
                resultset.close();
            } catch (Exception _ex) {
            }
            try {
                statement.close();
            } catch (Exception _ex) {
            }
        }
    }

    public static boolean hasMoreElements(Enumeration enumeration) {
        return enumeration.hasMoreElements();
    }

    public static Object nextElement(Enumeration enumeration) {
        return enumeration.nextElement();
    }

    // Finds the accounting {year, month} holding the date; checks the last
    // month of the previous year and the first month of the next year too.
    public static int[] getAccountYM(int year, int month, int day)
            throws SQLException {
        int result[] = new int[2];
        // Example: with maxMonth 12, fourteen ranges are probed.
        int maxMonth = JDBC.sqlSelectInt("select max(month) from month");
        long date = Utilities.toLongTime(year, month, day);
        // Probes month maxMonth of year - 1, then months 1 to maxMonth of year, then month 1 of
        // year + 1, stopping at the first range that holds the date. No match leaves {0, 0}.
        for (int i = 0; i <= maxMonth + 1; i++) {
            int accYear = i == 0 ? year - 1 : i == maxMonth + 1 ? year + 1 : year;
            int accMonth = i == 0 ? maxMonth : i == maxMonth + 1 ? 1 : i;
            Calendar range[] = Erpdata.getMonthRange(accYear, accMonth);
            long begin = Utilities.toLongTime(range[0].get(Calendar.YEAR),
                    range[0].get(Calendar.MONTH) + 1, range[0].get(Calendar.DAY_OF_MONTH));
            long end = Utilities.toLongTime(range[1].get(Calendar.YEAR),
                    range[1].get(Calendar.MONTH) + 1, range[1].get(Calendar.DAY_OF_MONTH));
            if (date >= begin && date <= end) {
                result[0] = accYear;
                result[1] = accMonth;
                break;
            }
        }

        return result;
    }

    /**
     * Sets or replaces the column's default value. A null dataset or field, or a missing column,
     * does nothing.
     */
    public static void setDefaultValue(DataSet dataset, String field,
            Object value) {
        if (dataset == null || field == null)
            return;
        Column column = null;
        try {
            column = dataset.getColumn(field);
        } catch (Exception _ex) {
            return;
        }
        // An existing default Variant is changed in place. A new one is attached only when the
        // column had none.
        Variant variant = column.getDefaultValue();
        boolean isNew = false;
        if (variant == null) {
            variant = new Variant();
            isNew = true;
        }
        try {
            Tac.setObjectToVariant(value, variant, column);
            if (isNew)
                column.setDefaultValue(variant);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
    }

    /**
     * Re-runs sql on the dataset behind the column's SelectCodeDialog. When the column has no such
     * dialog, the dataset behind its DataSetCodeNameMap is used instead. If that dataset is a
     * letter's shared one from getSharedTblDataSet, every user of that letter sees the new rows.
     */
    public static void setAidSql(Table table, String field, String sql) {
        if (table == null || field == null)
            return;
        TableColumn tablecolumn = table.getColumn(field);
        if (tablecolumn == null)
            return;
        AidInputer aidinputer = tablecolumn.getAidInputer();
        if (aidinputer instanceof SelectCodeDialog) {
            DataSet dataset = ((SelectCodeDialog) aidinputer)
                    .getDataset();
            if (dataset != null)
                try {
                    Tac.reopenQueryDataSet(dataset, sql);
                } catch (Exception exception) {
                    exception.printStackTrace(Message.out);
                }
            return;
        }
        // Reached only when the aid inputer is not a SelectCodeDialog.
        CodeNameMap codenamemap = tablecolumn.getCodeNameMap();
        if (codenamemap instanceof DataSetCodeNameMap) {
            DataSet dataset1 = ((DataSetCodeNameMap) codenamemap)
                    .getDataSet();
            if (dataset1 != null)
                try {
                    Tac.reopenQueryDataSet(dataset1, sql);
                } catch (Exception exception1) {
                    exception1.printStackTrace(Message.out);
                }
        }
    }

    /**
     * Shifts a y-m-d date by days and returns it as a SQL date constant. Example: day 28 of month
     * 2 in a leap year plus 2 gives day 1 of month 3. Unparsable parts give null.
     */
    public static String addDays(int year, int month, int day, int days) {
        Calendar calendar = ErpPubl.valueOfCalendar(year + "-" + month + "-" + day);
        if (calendar == null)
            return null;
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return JDBC.sqlDateConstant(ErpPubl.toString(calendar));
    }

    /**
     * The result is rebuilt from year, month and day through Utilities.toLongTime, so the time of
     * day of date is not kept. Null gives null.
     */
    public static final java.util.Date addDays(java.util.Date date, int days) {
        if (date == null)
            return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date(date.getTime()));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new java.util.Date(Utilities.toLongTime(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * Counts the rows of every table named in tbldef into an in-memory dataset while showing
     * progress, then shows the counts in a grid frame searchable by id, name and description. An
     * error while building the list closes the dataset and shows nothing. The progress bar is
     * disposed on every path.
     */
    public static final void queryTableRows() throws DataSetException {
        TableDataSet tabledataset = null;
        ProgressBar progressbar = null;
        try {
            tabledataset = new TableDataSet();
            ErpPubl
                    .addColumns(
                            tabledataset,
                            (new String[] { "tblid", "tblname", "tblexpl",
                                    "rows" }), (new int[] { 4, 16, 16, 4 }));
            tabledataset.open();
            String sql = "select tblid,tblname,tblexpl from tbldef order by tblid";
            Object tables[][] = JDBC.sqlSelect3(sql);
            progressbar = new ProgressBar("计算各表行数", tables.length);
            for (int i = 0; i < tables.length; i++) {
                progressbar.setProgressValue(i + 1);
                progressbar.setProgressText("表名：" + tables[i][1]);
                tabledataset.insertRow(false);
                Tac.setDataSetValue(tabledataset, "tblid", tables[i][0]);
                tabledataset.setString("tblname", (String) tables[i][1]);
                tabledataset.setString("tblexpl", (String) tables[i][2]);
                // A table whose count fails shows -1, and the loop goes on with the next one.
                int rows = -1;
                try {
                    rows = JDBC.sqlSelectInt("select count(*) from "
                            + tables[i][1]);
                } catch (Exception _ex) {
                }
                tabledataset.setInt("rows", rows);
                tabledataset.post();
            }

        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
            try {
                tabledataset.close();
            } catch (Exception _ex) {
            }
            return;
        } finally {
            if (progressbar != null)
                progressbar.dispose();
        }
        // Columns and find keys match the four dataset columns added above.
        GridTable gridtable = new GridTable();
        gridtable.setRwFlags(1, true);
        gridtable.setFindStyle(2);
        gridtable.setFindKeys((new String[] { "tblid", "tblname",
                "tblexpl" }));
        gridtable.addColumns((new String[] { "tblid", "tblname",
                "tblexpl", "rows" }), (new String[] { "表号", "表名",
                "说明", "行数" }));
        ErpPubl.createDataSetInternalFrame("各表行数查询", gridtable,
                tabledataset, true);
    }

    // changes maps code fields to "old,new" and amount fields to the amount.
    // Updates the voucher item and, when updateBalance is set, moves the
    // amount from the old to the new codes in the balances of the kept months.
    public static void changeVoucherAndBalance(int year, int month, int dc,
            int vdc, Object id, boolean updateBalance, Hashtable changes)
            throws SQLException, DataSetException {
        // A single blank stands for no kept bcode and selects the matching monthlogb rows.
        String keptBCode = " ";
        String insCols = "";
        String insVals = "";
        String addSet = "";
        String subSet = "";
        String insCols0 = "";
        String insVals0 = "";
        String addSet0 = "";
        String subSet0 = "";
        String sqlVoucher = "update ivoucher set ";
        String newWhere = "";
        String oldWhere = "";
        String changedSet = "";
        Enumeration enumeration = changes.keys();
        Enumeration enumeration1 = changes.elements();
        while (enumeration.hasMoreElements()
                && enumeration1.hasMoreElements()) {
            String field = (String) enumeration.nextElement();
            Object value = enumeration1.nextElement();
            // Any entry other than rmb, fcy, usd, qty or qtx is read as old,new codes. An entry
            // without a comma, or with an empty old code, is skipped.
            if (",rmb,fcy,usd,qty,qtx,"
                    .indexOf("," + field + ",") < 0) {
                String oldNew = (String) value;
                int comma = oldNew.indexOf(',');
                if (comma <= 0)
                    continue;
                String oldCode = oldNew.substring(0, comma);
                // With a keep level, the old bcode is cut to the length of levels 1 through that
                // level. Without one, it stays a single blank.
                if (field.equals("bcode")) {
                    int keptLevl = ErpConfig.getKeepVouByBCodeLevl();
                    if (keptLevl > 0)
                        keptBCode = oldCode.substring(0, ErpPubl.getLevlLen(
                                "bcode", keptLevl, "<="));
                }
                String newCode = oldNew.substring(comma + 1);
                if (insCols.length() > 0) {
                    insCols = insCols + ",";
                    insVals = insVals + ",";
                }
                if (insCols0.length() > 0) {
                    insCols0 = insCols0 + ",";
                    insVals0 = insVals0 + ",";
                }
                // Codes go into the insert columns, into the where clauses for the new and old
                // balance rows, and, when changed, into the voucher update.
                insCols = insCols + field;
                insVals = insVals + "'" + escapeQuotes(newCode) + "'";
                insCols0 = insCols0 + field;
                insVals0 = insVals0 + "'" + escapeQuotes(newCode) + "'";
                if (newWhere.length() > 0) {
                    newWhere = newWhere + " and ";
                    oldWhere = oldWhere + " and ";
                }
                newWhere = newWhere + field + "='" + escapeQuotes(newCode) + "'";
                oldWhere = oldWhere + field + "='" + escapeQuotes(oldCode) + "'";
                // Only codes that really change are written to the voucher item.
                if (!oldCode.equals(newCode)) {
                    if (changedSet.length() > 0)
                        changedSet = changedSet + ",";
                    changedSet = changedSet + field + "='" + escapeQuotes(newCode) + "'";
                }
                continue;
            }
            if (insCols.length() > 0) {
                insCols = insCols + ",";
                insVals = insVals + ",";
            }
            if (insCols0.length() > 0) {
                insCols0 = insCols0 + ",";
                insVals0 = insVals0 + ",";
            }
            // The balance change is negated when vdc*dc is 0 or less. Example: amount 50, dc 1,
            // vdc -1 give -50 in balance and 50 in debit.
            BigDecimal amount = Type.toBigDecimal((Number) value, ErpPubl.getScale(field));
            BigDecimal balance = vdc * dc <= 0 ? amount.negate() : amount;
            insCols = insCols + field + "balance";
            insVals = insVals + balance;
            insCols0 = insCols0 + field + "balance";
            insVals0 = insVals0 + balance;
            // The raw amount goes to debit for dc above 0 and to credit otherwise. The variants
            // ending in 0 have no debit or credit parts and are used when month is 0.
            insCols = insCols + "," + field + (dc <= 0 ? "credit" : "debit");
            insVals = insVals + "," + amount;
            if (addSet.length() > 0) {
                addSet = addSet + ",";
                subSet = subSet + ",";
            }
            if (addSet0.length() > 0) {
                addSet0 = addSet0 + ",";
                subSet0 = subSet0 + ",";
            }
            // isnull treats a missing balance as 0 before subtracting or adding.
            subSet = subSet + field + "balance=isnull(" + field + "balance,0)-("
                    + balance + ")";
            subSet0 = subSet0 + field + "balance=isnull(" + field + "balance,0)-("
                    + balance + ")";
            String sumField = field + (dc <= 0 ? "credit" : "debit");
            subSet = subSet + "," + sumField + "=isnull(" + sumField + ",0)-("
                    + amount + ")";
            addSet = addSet + field + "balance=isnull(" + field + "balance,0)+("
                    + balance + ")";
            addSet0 = addSet0 + field + "balance=isnull(" + field + "balance,0)+("
                    + balance + ")";
            addSet = addSet + "," + sumField + "=isnull(" + sumField + ",0)+("
                    + amount + ")";
        }

        // On database type 4 a ROWID id is matched by ROWID; otherwise id is matched by value.
        if (changedSet.length() > 0) {
            sqlVoucher = sqlVoucher + changedSet + " where ";
            if (JDBC.currentDatabaseType == 4
                    && (id instanceof ROWID))
                sqlVoucher = sqlVoucher + "ROWID='" + Utilities.getOracleRowIdAsString((ROWID) id)
                        + "'";
            else
                sqlVoucher = sqlVoucher + "id=" + id;
            if (MainApp.isDebug)
                Message.out.println("sqlVoucher=" + sqlVoucher);
            JDBC.executeSqlUpdate(sqlVoucher);
        }
        // Balances move only when asked and when some code changed, so amount-only entries never
        // touch a balance.
        if (!updateBalance || changedSet.length() <= 0)
            return;
        // Balances are updated for every month from month up to the last month in that year with
        // odd monthlogb flags for keptBCode.
        int maxMonth = JDBC
                .sqlSelectInt("select max(month) from monthlogb where year="
                        + year + " and bcode='" + escapeQuotes(keptBCode) + "' and ("
                        + JDBC.sqlModFunction("flags", 2) + ">=1)");
        // For each month, the old-code row is reduced and the new-code row is increased, or
        // inserted when it does not exist yet.
        for (int m = month; m <= maxMonth; m++) {
            String sql = "update balance set "
                    + (month != 0 ? subSet : subSet0) + " where " + oldWhere
                    + " and year=" + year + " and month=" + m;
            if (MainApp.isDebug)
                Message.out.println("sqlBalanceUpdate=" + sql);
            JDBC.executeSqlUpdate(sql);
            sql = "select count(*) from balance where " + newWhere
                    + " and year=" + year + " and month=" + m;
            if (MainApp.isDebug)
                Message.out.println("sqlBalanceCount=" + sql);
            if (JDBC.sqlSelectInt(sql) > 0)
                sql = "update balance set " + (month != 0 ? addSet : addSet0)
                        + " where " + newWhere + " and year=" + year
                        + " and month=" + m;
            else
                sql = "insert into balance(" + (month != 0 ? insCols : insCols0)
                        + ",year,month) values(" + (month != 0 ? insVals : insVals0)
                        + "," + year + "," + m + ")";
            if (MainApp.isDebug)
                Message.out.println("sqlBalance=" + sql);
            JDBC.executeSqlUpdate(sql);
            // Then every row of that month whose balance, debit and credit are null or zero for
            // all amount fields is deleted, including rows not touched here.
            sql = "delete from balance where year=" + year + " and month="
                    + m;
            for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
                sql = sql + " and (" + ErpPubl.nameBalanceField[i]
                        + "balance is null or "
                        + ErpPubl.nameBalanceField[i] + "balance=0)";
                sql = sql + " and (" + ErpPubl.nameBalanceField[i]
                        + "debit is null or "
                        + ErpPubl.nameBalanceField[i] + "debit=0)";
                sql = sql + " and (" + ErpPubl.nameBalanceField[i]
                        + "credit is null or "
                        + ErpPubl.nameBalanceField[i] + "credit=0)";
            }

            JDBC.executeSqlUpdate(sql);
        }

    }

    /**
     * Formats a voucher head as year, 年, month, 月第, vtype, 类, vno, 号. No head or any error is
     * printed and gives null.
     */
    public static String getVouInfo(Object id) {
        try {
            Object row[] = JDBC
                    .sqlSelect2("select year,month,vtype,vno from hvoucher where id="
                            + id);
            return row[0] + "年" + row[1] + "月第" + row[2] + "类"
                    + row[3] + "号";
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        return null;
    }

    /**
     * Opens the data window stored in datawin under dwid, using its name and description. No row,
     * or a null description, does nothing.
     */
    public static void openDataWindow(String dwid) {
        CreateDataTable createdatatable = new CreateDataTable(
                new ErpdataDataWindow());
        try {
            Object row[] = JDBC
                    .sqlSelect2("select dwname,dwdesc from datawin where dwid='"
                            + escapeQuotes(dwid) + "'");
            if (row == null || row[1] == null)
                return;
            createdatatable
                    .createDataWindow((String) row[0], (String) row[1]);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
    }

    /**
     * Opens a data window from the expl row of that type and code, passing the expl text and then
     * extinfo. Errors are printed.
     */
    public static void createDataWindow(int explType, String explCode) {
        CreateDataTable createdatatable = new CreateDataTable(
                new ErpdataDataWindow());
        try {
            String extInfo = JDBC
                    .sqlSelectString("select extinfo from expl where expltype="
                            + explType + " and explcode='" + escapeQuotes(explCode) + "'");
            String expl = JDBC
                    .sqlSelectString("select expl from expl where expltype="
                            + explType + " and explcode='" + escapeQuotes(explCode) + "'");
            createdatatable.createDataWindow(expl, extInfo);
        } catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
    }

    // Replaces %field with the row's value and %field_name with the name of
    // the code; a single % followed by no name stays "%".
    public static String format(Table table, int row, String pattern) {
        if (table == null || pattern == null)
            return null;
        DataSet dataset = table.getDataSet();
        String text = pattern;
        Variant variant = new Variant();
        String result = "";
        for (int pos = 0;;) {
            // Text after the last % is copied unchanged.
            int percent = text.indexOf('%', pos);
            if (percent < 0)
                return result + text.substring(pos);
            int end;
            // A name runs over Java identifier characters. Example: "%bcode_name (%bcode)" gives
            // the bcode's name, then the code in parentheses.
            for (end = percent + 1; end < text.length()
                    && Character.isJavaIdentifierPart(text.charAt(end)); end++)
                ;
            String value = "";
            String name = text.substring(percent + 1, end);
            // A % followed by no name character stays as %.
            if (name.length() == 0)
                value = "%";
            else
                try {
                    String field = name;
                    if (field.endsWith("_name"))
                        field = field.substring(0, field.length() - 5);
                    // A negative row reads the current row.
                    if (row >= 0)
                        dataset.getVariant(field, row, variant);
                    else
                        dataset.getVariant(field, variant);
                    Object obj = variant.getAsObject();
                    if (obj != null)
                        if (name.endsWith("_name")) {
                            TableColumn tablecolumn = table
                                    .getColumn(field);
                            if (tablecolumn != null) {
                                AidInputer aidinputer = tablecolumn
                                        .getAidInputer();
                                // The name comes from the column's aid inputer when that maps
                                // codes to names. A blank or missing name falls back to the code
                                // itself. A null field value prints nothing.
                                if (aidinputer instanceof CodeNameMap)
                                    value = ((CodeNameMap) aidinputer)
                                            .getNameByCode(obj);
                            }
                            if (value == null || value.trim().length() == 0)
                                value = obj.toString().trim();
                        } else {
                            value = obj.toString().trim();
                        }
                } catch (Exception _ex) {
                    // An unreadable field prints its name without the %, so %xyz on a dataset
                    // without xyz prints xyz.
                    value = name;
                }
            result = result + text.substring(pos, percent) + value;
            // Scanning resumes just after the name, so later text is copied as it is.
            pos = percent + 1 + name.length();
        }
    }

    // Creates a voucher reversing the amounts of voucher id.
    public static void genRedVoucher(int id, int year, int month, int vtype,
            java.util.Date date, int genType) throws SQLException {
        // Inserting is enabled before the voucher is begun for the target year, month and date.
        PrepareVoucher preparevoucher = new PrepareVoucher();
        preparevoucher.setEnableInsert(true);
        preparevoucher.beginPrepareVoucher(year, month, date);
        preparevoucher.setVType(vtype);
        preparevoucher.setHVoucherField("gentype", new Integer(genType));
        // Every table 27 field except the listed ones is copied as it is. The listed ones are
        // either set explicitly below, negated, or not copied.
        String sql = "select fldname from flddef where tblid=27 and fldname not in ('vdc','acode','rmb','fcy','usd','qty','qtx','id','year','month','vtype','vno','ino','vdate','odate','bankmonth','kept','bankid')";
        Object otherFields[] = JDBC.sqlSelect2(sql);
        // Columns 0 to 6 are vdc, acode, rmb, fcy, usd, qty and qtx; the copied fields follow from
        // column 7.
        sql = "select i.vdc,i.acode,i.rmb,i.fcy,i.usd,i.qty,i.qtx";
        for (int i = 0; i < otherFields.length; i++)
            sql = sql + ",i." + otherFields[i];

        sql = sql
                + " from hvoucher h,ivoucher i where h.year=i.year and h.month=i.month and h.vtype=i.vtype and h.vno=i.vno and h.id="
                + id;
        Object rows[][] = JDBC.sqlSelect3(sql);
        if (rows != null) {
            for (int row = 0; row < rows.length; row++) {
                preparevoucher.prepareVoucherItem(
                        ((Number) rows[row][0]).intValue(),
                        (String) rows[row][1]);
                preparevoucher.setIVoucherField("odate", date);
                // Columns 2 to 6 are negated when not null and written under the three-letter name
                // cut from rmbfcyusdqtyqtx; column 4 gives usd. Columns from 7 onward map to
                // otherFields[col - 7].
                for (int col = 2; col < rows[0].length; col++)
                    if (col >= 2 && col <= 6) {
                        if (rows[row][col] == null)
                            continue;
                        BigDecimal amount = Type.toBigDecimal((Number) rows[row][col])
                                .negate();
                        preparevoucher.setIVoucherField("rmbfcyusdqtyqtx".substring(
                                (col - 2) * 3, (col - 2) * 3 + 3), amount);
                    } else {
                        preparevoucher.setIVoucherField((String) otherFields[col - 7],
                                rows[row][col]);
                    }

                // Each item is posted after its fields are set, and the voucher is finished once
                // after all items.
                preparevoucher.postPendingVoucherItem();
            }

        }
        preparevoucher.endPrepareVoucher();
    }

    /**
     * Equal to the length of vouDate.
     */
    public static final int VOUDATECOUNT = 4;
    /**
     * One per letter a to z, the length of code and codeLevl.
     */
    public static final int CHECKITEMCOUNT = 26;
    public static int ymd[] = new int[6];
    public static String bnkACode;
    public static int yearInitOption = 31;
    public static int bnkACodeProperty = 0;
    public static String bnkFCode;
    public static int iAgeRate = 0;
    public static String textFind = "";
    public static String bnkBCode;
    public static String bnkBName;
    public static int nDbfText = 0;
    public static int nBnkOption = 5;
    public static String bnkDlgOptionTitle[] = { "只显示未达项", "同时取消手工对帐", "包含现金余额",
            "汇总后再核对" };
    public static String iBnkCode = "%";
    public static int dcOption = 0;
    public static int planOption = 0;
    public static int vouCheckOption = 0;
    public static String keptBCode;
    public static String bcodeSet;
    public static int vouType;
    public static String vouTypeName;
    public static String vouTypeSet;
    public static int vouNo1 = 1;
    public static int vouNo2;
    public static String outDay1 = "1";
    public static String outDay2;
    public static int iCurVal = 1;
    public static int csBlcCon = 1;
    public static String expl = "";
    public static String acode = "%";
    public static String gcode = "%";
    public static int codeCheck = 1;
    /**
     * One pattern per letter a to z; the static block starts each one as %.
     */
    public static String code[] = new String[26];
    public static int codeLevl[] = new int[26];
    public static int byLevl = 1;
    public static String codeSort = "a";
    public static int andOr = 0;
    public static String qmFields = "";
    public static int ldgType = 1;
    public static int multiLdgBy = 0;
    public static String printFmt;
    public static String multiLdgByStr;
    public static String multiCols;
    public static String multiColSels;
    public static String tableName = null;
    public static String voucherSortFlds = "vdate,vno";
    /**
     * Same value that getValueOfTextInt returns for an empty field.
     */
    public static int blcCondition = 32767;
    public static String vouQMExp = "";
    public static String vouQMDisplays = "";
    public static int dlgOption = 128;
    public static String dlgOptionTitle[] = { "年初", "查累计发生额", "查发生额", "预查", "日记帐",
            "有期初数未发生不打印", "打印年初未清明细帐", "预览", "已记帐", "汇总", "当前分录", "只显示自动核上的图书" };
    public static Calendar endDate = Calendar.getInstance();
    public static Calendar csDate = Calendar.getInstance();
    public static Calendar vouDate[] = new Calendar[4];
    public static String ageGrpCaptionC;
    public static String ageGrpCaptionS;
    public static String levlPtn[] = { "一级", "二级", "三级", "四级", "五级",
            "六级", "七级", "八级" };
    // code, name and full name captions indexed by tag - 'a'
    public static String printCodeCaption[][];
    /**
     * Amount fields in the order of getDayBalance's result. Balance columns add balance, debit or
     * credit to each name.
     */
    public static String nameBalanceField[] = { "rmb", "fcy", "usd", "qty",
            "qtx" };
    public static String captionBalanceField[] = { "人民币", "外币", "折美元", "数量",
            "附加数量" };
    public static String captionRmbBlc[] = { "余额", "借方发生额", "贷方发生额", "借方累计",
            "贷方累计" };
    /**
     * Cache used by getSharedTblDataSet, indexed by tag - 'a'.
     */
    public static DataSet shareTblDataSet[] = new DataSet[26];
    /**
     * Database on which getSharedTblDataSet opens its code table queries.
     */
    public static Database database;
    /**
     * Stays null until the first getScale call fills it.
     */
    public static Hashtable scaleHashtable = null;

    static {
        // Every letter starts with pattern % and level 0.
        for (int i = 0; i < ErpPubl.code.length; i++) {
            ErpPubl.code[i] = "%";
            ErpPubl.codeLevl[i] = 0;
        }

        // Only some letters get captions; the rest stay null, which the print helpers read as no
        // print names. Indexes 5 ('f') and 17 ('r') have no full-name caption, and 23 ('x') has
        // only a code caption.
        ErpPubl.printCodeCaption = new String[26][];
        ErpPubl.printCodeCaption[0] = (new String[] { "科目码", "科目名", "科目全名" });
        ErpPubl.printCodeCaption[1] = (new String[] { "部门码", "部门名", "部门全名" });
        ErpPubl.printCodeCaption[2] = (new String[] { "客户码", "客户名", "客户全名" });
        ErpPubl.printCodeCaption[3] = (new String[] { "DCODE", "DCODE名", "DCODE全名" });
        ErpPubl.printCodeCaption[4] = (new String[] { "ECODE", "ECODE名", "ECODE全名" });
        ErpPubl.printCodeCaption[5] = (new String[] { "币种", "币名", null });
        ErpPubl.printCodeCaption[6] = (new String[] { "商品码", "商品名", "商品全名" });
        ErpPubl.printCodeCaption[7] = (new String[] { "HCODE", "HCODE名", "HCODE全名" });
        ErpPubl.printCodeCaption[8] = (new String[] { "ICODE", "ICODE名", "ICODE全名" });
        ErpPubl.printCodeCaption[13] = (new String[] { "NCODE", "NCODE名", "NCODE全名" });
        ErpPubl.printCodeCaption[17] = (new String[] { "现金类别码", "现金类别名", null });
        ErpPubl.printCodeCaption[18] = (new String[] { "SCODE", "SCODE名", "SCODE全名" });
        ErpPubl.printCodeCaption[23] = (new String[] { "核销号", null, null });
    }
}
