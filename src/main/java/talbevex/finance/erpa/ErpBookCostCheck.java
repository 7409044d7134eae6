/*
 * Recomputes the checked flag of each book (gcode) row against posted cost entries up to a chosen
 * year and month. autoBookCostCheck makes sure a top-level cost code is configured and asks for
 * the period. bookCostCheck then loads each (gcode, acode) pair with a positive cost sum into a
 * hashtable and walks a view of the shared book table. It sets checked to 1 when every cost code
 * listed for a book appears in that table, and to 0 otherwise. The object is also the view's row
 * filter, so filterRow decides which book rows are walked.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

/**
 * One instance holds the period and cost-code prefix for a single run; the Variant is shared by
 * filterRow and bookCostCheck for reading and writing checked.
 */
public class ErpBookCostCheck implements RowFilterListener {
    int year;
    int month;
    String bookCostCode1;
    private Variant variant = new Variant();

    public ErpBookCostCheck(int iYear,int iMonth,String aBookCostCode1) {
        year = iYear;
        month = iMonth;
        bookCostCode1 = aBookCostCode1;
    }

    /**
     * Keeps a row only when checked reads as 0 or 1 and costcodes is not blank after trimming; any
     * exception while reading leaves vd false, so the row is hidden.
     */
    public void filterRow(ReadRow row, RowFilterResponse response) {
        boolean vd = false;
        try {
            row.getVariant("checked",variant);
            int c = variant.getAsInt();
            String s = row.getString("costcodes").trim();
            if ((c == 0 || c == 1) && (s.length() > 0)) vd = true;
        }
        catch (Exception e) {
            e.printStackTrace(Message.out);
        }
        if (vd)
            response.add();
        else
            response.ignore();
    }

    public void bookCostCheck() {
        DataSet gcodeSet = ErpPubl.getSharedTblDataSet('g');
        DataSetView gcodeView = null;
        ProgressBar progressBar = new ProgressBar("成本自动核对",0);
        try {
            progressBar.setProgressText("打开图书表......");
            gcodeView = new DataSetView();
            gcodeView.setStorageDataSet((com.borland.dx.dataset.StorageDataSet)gcodeSet);
            // The listener is attached before open so the view holds only rows accepted by
            // filterRow.
            gcodeView.addRowFilterListener(this);
            gcodeView.open();
            int maxGcodeNumber = gcodeView.getRowCount();
            // With no qualifying books nothing is queried or saved, though the finally block still
            // closes the view and disposes the progress bar.
            if (maxGcodeNumber > 0) {
                gcodeView.setSort(gcodeSet.getSort());
                progressBar.setProgressText("打开凭证表......");
                //求出图书的成本行hashtable：key=,图书码,成本科目,，value=0。
                String sSQL =
                                new StringBuffer("select ivoucher.gcode,ivoucher.acode"
                                                ).append(" from ivoucher")
                                .append(",gcode")
                                .append(" where (ivoucher.gcode = gcode.gcode)")
                                .append(" and ((ivoucher.year<").append(year)
                                .append(") or (ivoucher.year=").append(year)
                                .append(" and ivoucher.month<=").append(month)
                                .append("))")
                                .append(" and ivoucher.vdc=1")
                                .append(" and ((gcode.checked = 0) or (gcode.checked is null) or (gcode.checked=1))")
                                .append(" and (gcode.costcodes is not null) and (gcode.costcodes<>'')")
                                .append(" and ivoucher.acode like ?")
                                .append(" group by ivoucher.gcode,ivoucher.acode")
                                .append(" having sum(ivoucher.rmb)>0")
                                       .toString();
                PreparedStatement sta = null;
                ResultSet rs = null;
                // Each result row becomes the key ',gcode,acode,', e.g. ',G1,5101,'; only presence
                // matters. The query keeps pairs up to and including the chosen month whose vdc is
                // 1, whose acode starts with bookCostCode1 and whose rmb sum is positive.
                Hashtable ht = new Hashtable();
                try {
                    sta = JDBC.getDefaultJdbcConnection().prepareStatement(sSQL);
                    sta.setString(1, bookCostCode1 + "%");
                    rs = sta.executeQuery();
                    while (rs.next()) {
                        String key = new StringBuffer(",")
                                     .append(rs.getString(1)).append(',')
                                     .append(rs.getString(2)).append(',')
                                            .toString();
                        ht.put(key, new Integer(0));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace(Message.out);
                    // On a query failure no flag is changed; the outer finally still closes the
                    // view and disposes the progress bar.
                    return;
                }
                finally {
                    try {
                        if (rs != null)
                            rs.close();
                        if (sta != null)
                            sta.close();
                    }
                    catch (Exception e) {
                    }
                }
                progressBar.setProgressText("核对成本......");
                progressBar.setProgressMaxValue(maxGcodeNumber);
                // The column type is read once so setIntToVariant can build a Variant of matching
                // type when writing 0 or 1.
                int iGCodeDataType = gcodeView.getColumn("checked").getDataType();
                int count = 0;
                gcodeView.first();
                while (gcodeView.inBounds()) {
                    count++;
                    progressBar.setProgressValue(count);
                    // 检查该图书的各成本科目是否都已有成本
                    String aGcode = null;
                    String[] ss = null;
                    String aCostCodes = gcodeView.getString("costcodes");
                    // A leading comma is dropped before splitting; e.g. ',5101,5102' becomes
                    // '5101' and '5102', giving the lookup keys ',G1,5101,' and ',G1,5102,' for
                    // book G1.
                    if (aCostCodes.startsWith(","))
                        aCostCodes = aCostCodes.substring(1);
                    ss = Utilities.splitString(aCostCodes,',');
                    aGcode = gcodeView.getString("gcode");
                    boolean itemsAllMatched = true;
                    for (int i=0;i<ss.length;i++) {
                        String s = new StringBuffer(",")
                                   .append(aGcode).append(',')
                                   .append(ss[i])
                                   .append(',')
                                              .toString();
                        // One missing cost code is enough to mark the book unchecked, so the loop
                        // stops at the first miss.
                        if (ht.get(s) == null) {
                            itemsAllMatched = false;
                            break;
                        }
                    }
                    int nChecked = (itemsAllMatched)?1:0;
                    gcodeView.getVariant("checked",variant);
                    // Only rows whose flag changes are written and posted; the new value is 0 or
                    // 1, which filterRow still accepts.
                    if (nChecked != variant.getAsInt()) {
                        Utilities.setIntToVariant(nChecked,variant,iGCodeDataType);
                        gcodeView.setVariant("checked",variant);
                        gcodeView.post();
                    }
                    gcodeView.next();
                }
                progressBar.setProgressText("正在存盘......");
                // All posted edits are written back to storage by one saveChanges call after the
                // loop.
                gcodeView.saveChanges();
            }
        }
        catch (Exception e) {
            e.printStackTrace(Message.out);
        }
        finally {
            try {
                gcodeView.close();
            }
            catch (Exception e) {
            }
            if (progressBar != null) {
                progressBar.dispose();
            }
        }
    }

    /**
     * 成本自动核对
     */
    public static final void autoBookCostCheck() {
        // A null code stops with a notice; otherwise the year and month chosen in the dialog are
        // read from ErpPubl.ymd once askYearMonth returns true.
        String bookCostCode1 = ErpConfig.getBookCostCode1();
        if (bookCostCode1 == null) {
            Message.showInformationDialog("提示","未设定图书成本一级科目！");
            return;
        }
        if (!ErpDialogPanel.askYearMonth("成本自动核对")) return;
        ErpBookCostCheck ebcc = new ErpBookCostCheck(ErpPubl.ymd[0],ErpPubl.ymd[1],bookCostCode1);
        ebcc.bookCostCheck();
    }
}
