// Stand-in for Borland DataExpress (com.borland.dx.dataset.SumAggOperator), written from the project's callers.
package com.borland.dx.dataset;

/**
 * Sums the aggregated column over a group; nulls count as zero.
 */
public class SumAggOperator extends AggOperator {
  public void add(ReadRow row, long internalRow, boolean first) {
    String result = resultColumn.getColumnName();
    if (first) resultValue.setBigDecimal(java.math.BigDecimal.ZERO);
    else aggDataSet.getVariant(result, resultValue);
    row.getVariant(aggColumn.getColumnName(), aggValue);
    resultValue.add(aggValue, resultValue);
    aggDataSet.setVariant(result, resultValue);
  }

  public void delete(ReadRow row, long internalRow) {
    String result = resultColumn.getColumnName();
    aggDataSet.getVariant(result, resultValue);
    row.getVariant(aggColumn.getColumnName(), aggValue);
    resultValue.subtract(aggValue, resultValue);
    aggDataSet.setVariant(result, resultValue);
  }
}
