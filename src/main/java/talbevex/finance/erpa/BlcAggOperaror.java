/*
 * Aggregates rows for a calculated "balance" column. For each balance field chosen by the curVal
 * bits, it adds each row's amount to total[idx][0] when vdc is 1 and to total[idx][1] otherwise,
 * and keeps a running balance in blc. After each row it stores a copy of the balances in blcHash,
 * keyed by the row's id column value. Every cell of total must hold a BigDecimal beforehand, since
 * add is called on it.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.AggDescriptor;
import com.borland.dx.dataset.AggOperator;
import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.util.Hashtable;

import melrarix.util.Message;

class BlcAggOperaror extends AggOperator
{
  private String idColumnName =null;

  /**
   * Bit i selects ErpPubl.nameBalanceField[i]; for example, 5 (binary 101) selects fields 0 and 2.
   */
  int curVal;
  Hashtable blcHash ;
  BigDecimal total[][];

  BigDecimal blc[];
  Variant variant = new Variant();
  BigDecimal zeroBigDecimal = new BigDecimal(0);

  public BlcAggOperaror(String idColumnName, int curVal, Hashtable blcHash,
                        BigDecimal total[][])
  {
    this.idColumnName = idColumnName;
    this.curVal = curVal;
    this.blcHash = blcHash;
    this.total = total;
    // Entries stay null until a call with clear set zeroes them, so the first add for a group must
    // clear.
    blc = new BigDecimal[ total.length];
  }

  public void add(ReadRow row, long pos, boolean clear)
  throws DataSetException
  {
    try
    {
      if (clear)
        for (int i = 0; i < blc.length; i++)
          if ((curVal & (1 << i)) != 0)
            blc[i] = zeroBigDecimal;

      row.getVariant("vdc", variant);
      int vdc = variant.getAsInt();
      row.getVariant("dc", variant);
      int dc = variant.getAsInt();
      for (int idx = 0; idx < blc.length; idx++)
        if ((curVal & (1 << idx)) != 0)
        {
          BigDecimal amount = row.getBigDecimal(ErpPubl.nameBalanceField[idx]);
          // A missing amount counts as zero.
          if (amount == null)
            amount = zeroBigDecimal;

          //按vdc分别累计到total的两列
          if ( vdc == 1)
              total[idx][0] = total[idx][0].add(amount);
          else
              total[idx][1] = total[idx][1].add(amount);

          //vdc与dc方向相反时，金额按负数计入余额
          if (vdc * dc == -1)
            amount = amount.negate();

          // With vdc 1 and dc -1 the product is -1, so an amount of 100 lowers the balance by 100;
          // when the signs match it raises it.
          blc[idx] = blc[idx].add(amount);
        }

      // Copies the balances, so later rows do not change the snapshot kept for this id.
      BigDecimal temp[] = new BigDecimal[blc.length];
      for (int idx = 0; idx < blc.length; idx++)
        temp[idx] = blc[idx];
      row.getVariant(idColumnName, variant);
      blcHash.put(variant.getAsObject(), temp);
    }
    catch (Exception exception)
    {
      // Errors are printed and not rethrown, so one bad row does not stop the aggregation.
      exception.printStackTrace(Message.out);
    }
  }

  /**
   * Removing a row leaves totals and balances unchanged.
   */
  public void delete(ReadRow row, long pos) throws DataSetException
  {
  }

  public static Column[] createBalanceSumColumn(String[] columnNames,
                                                String idColumn, int curVal,
                                                Hashtable blcHash,
                                                BigDecimal[][] total) throws
      DataSetException
  {
    Column column = new Column();
    column.setCalcType(2);
    column.setCaption("balance");
    column.setColumnName("balance");
    column.setDataType(Variant.BIGDECIMAL);
    // columnNames are the grouping columns and "rmb" is the aggregated column.
    column.setAgg(new AggDescriptor(columnNames, "rmb",
                                    new BlcAggOperaror(idColumn, curVal,
        blcHash, total)));
    return new Column[]
        {
        column
    };
  }
}
