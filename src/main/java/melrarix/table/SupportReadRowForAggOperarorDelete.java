package melrarix.table;

import com.borland.dx.dataset.ReadRow;

/**
 * Delegation of ReadRow to calculate AggSum when delete a record.
 */
public interface SupportReadRowForAggOperarorDelete {
    /**
     * Supplies the row whose values are taken off the aggregate sum when a record is deleted.
     */
    public ReadRow getReadRowForAggOperarorDelete();
}
