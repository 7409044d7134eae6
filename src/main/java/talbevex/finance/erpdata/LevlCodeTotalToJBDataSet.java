/*
 * Builds a summary table from the level expansion. Each distinct code combination gets one row in
 * toDataSet, and that row's total columns add up the source rows' amounts. hashtable maps the
 * joined code text to the internal row number of the combination's target row, so later matches
 * update that row instead of inserting.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.util.Hashtable;

import melrarix.util.Type;
import melrarix.util.Utilities;

public class LevlCodeTotalToJBDataSet extends LevlCodeTotal {
    private Hashtable hashtable = new Hashtable();

    final DataSet toDataSet;

    public LevlCodeTotalToJBDataSet(String[] codeColumns, String[] totalColumns,
            String[] assignColumns, int[][] codeLength, DataSet toDataSet) {
        super(codeColumns, totalColumns, assignColumns, codeLength);
        this.toDataSet = toDataSet;
    }

    protected void addRecord(String[] codes, melrarix.dataset.DataSet ds) {
        try {
            // Codes are joined with a trailing comma each, e.g. {"10","A"} becomes "10,A,"; a null
            // code adds the text "null".
            String hashCode = "";
            for (int k = 0; k < codes.length; ++k) {
                hashCode += codes[k];
                hashCode += ',';
            }
            Object row = hashtable.get(hashCode);
            boolean isNewR = row == null;
            if (isNewR) {
                toDataSet.insertRow(false);
                for (int i = 0; i < codes.length; ++i) {
                    toDataSet.setString(codeColumns[i], codes[i]);
                }
                // Assigned columns are copied from the source row only when the target row is
                // created, so later matches keep the first row's values.
                if (assignColumns != null)
                    for (int i = 0; i < assignColumns.length; ++i)
                        Utilities.setObjectToDataSetColumn(toDataSet, assignColumns[i],
                                ds.getValue(assignColumns[i]));
            } else
                toDataSet.goToInternalRow(((Long) row).longValue());
            Variant v = new Variant();
            for (int i = 0; i < totalColumns.length; ++i) {
                BigDecimal bd = Type.toBigDecimal((Number) ds.getValue(totalColumns[i]));

                // Null and zero amounts leave the cell untouched. E.g. amounts 5 then 7 under the
                // same key give 5 on insert, then 12.
                if (bd != null && bd.signum() != 0) {
                    toDataSet.getVariant(totalColumns[i], v);
                    if (v.isNull())
                        toDataSet.setBigDecimal(totalColumns[i], bd);
                    else {
                        // A cell that already holds a non-BigDecimal value is not added to.
                        if (v.getType() != Variant.BIGDECIMAL)
                            continue;
                        BigDecimal temp = v.getAsBigDecimal();

                        toDataSet.setBigDecimal(totalColumns[i], temp.add(bd));

                    }
                }

            }

            toDataSet.post();
            if (isNewR)
                hashtable.put(hashCode, new Long(toDataSet.getInternalRow()));
        } catch (DataSetException de) {
            // Both kinds of data set exception are rethrown unchecked, carrying only their
            // message.
            throw new RuntimeException(de.getMessage());
        } catch (melrarix.dataset.DataSetException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
