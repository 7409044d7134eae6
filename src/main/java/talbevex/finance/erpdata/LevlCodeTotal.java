/*
 * Expands each data set row's multi-column code into every prefix level it belongs to and hands
 * each resulting code combination to an overridable hook. total walks the rows. The public
 * addRecord recurses one code column at a time, branching on the prefix lengths configured for
 * that column. Once every column is fixed, it calls the protected addRecord, which does nothing
 * here.
 */
package talbevex.finance.erpdata;

import melrarix.dataset.DataSet;
import melrarix.dataset.DataSetException;

public class LevlCodeTotal {
    protected final String[] codeColumns, totalColumns,
            assignColumns;

    /**
     * One entry per code column, listing the prefix lengths to roll up to; a null entry means the
     * full code only.
     */
    protected final int[][] codeLength;

    public LevlCodeTotal(String[] codeColumns, String[] totalColumns,
            String[] assignColumns, int[][] codeLength) {
        if (codeColumns.length != codeLength.length)
            throw new IllegalArgumentException();

        this.codeColumns = codeColumns;
        this.totalColumns = totalColumns;
        this.assignColumns = assignColumns;
        this.codeLength = codeLength;

    }

    public void addRecord(String[] tcodes, DataSet ds, String[] codes, int option) {
        int codepos = codes != null ? codes.length : 0;
        if (codepos >= codeColumns.length) {
            // total
            addRecord(codes, ds);
        } else {
            // add base code class
            String[] strs = new String[codepos + 1];
            // At the last level the array handed to the hook is reused by the next loop iteration,
            // so an override that keeps it must copy it.
            if (codepos > 0)
                System.arraycopy(codes, 0, strs, 0, codepos);
            // E.g. lengths {2,4,6} for code "1001": length 2 gives "10" with bit 1 set in option,
            // length 4 gives "1001" with option unchanged, and length 6 is skipped.
            if (codeLength[codepos] != null)
                for (int i = 0; i < codeLength[codepos].length; ++i) {
                    int length = codeLength[codepos][i], codelen = tcodes[codepos]
                            .length();
                    if (length > codelen) {
                        // The code is used whole only when even the first configured length is
                        // longer than it, so short codes still get one record.
                        if (i == 0) {
                            strs[codepos] = tcodes[codepos];
                            addRecord(tcodes, ds, strs, option);
                        }
                    } else {
                        strs[codepos] = tcodes[codepos].substring(0, length);
                        addRecord(tcodes, ds, strs,
                                length != codelen && i != codeLength[codepos].length - 1
                                        ? option | 1 : option);
                    }
                }
            else {
                strs[codepos] = tcodes[codepos];
                addRecord(tcodes, ds, strs, option);
            }
        }
    }

    protected void addRecord(String[] codes, DataSet ds) {
    }

    public void total(DataSet ds) throws DataSetException {
        for (int n = 0; true; ++n) {
            try {
                // gotoRow also positions the data set, so an override reading values without a row
                // number sees this row. The first row number it rejects ends the walk.
                ds.gotoRow(n);
            } catch (Exception ex) {
                break;
            }
            String[] codes = new String[codeColumns.length];
            for (int i = 0; i < codes.length; ++i) {
                Object value = ds.getValue(n, codeColumns[i]);
                codes[i] = (String) value;
            }
            addRecord(codes, ds, null, 0);
        }
    }

}
