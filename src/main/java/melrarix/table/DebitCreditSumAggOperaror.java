/*
 * Keeps a running BigDecimal total in the aggregate data set per group, adding or subtracting each
 * row's value according to a separate sign column. add and delete are exact inverses, so a row
 * that is removed undoes what it contributed. createDebitCreditSumColumn builds a pair of
 * calculated columns, one using dc 1 and one using dc -1. Rows whose sign is 0, or that rowAccept
 * rejects, never change the total.
 */
package melrarix.table;

import com.borland.dx.dataset.AggDescriptor;
import com.borland.dx.dataset.AggOperator;
import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;

public class DebitCreditSumAggOperaror
    extends AggOperator
  {
    private String dataColumnName;
    private String dcColumnName;
    private int dc;

    /**
     * Scratch holder for the sign column value of the row being processed; it is reused on each
     * call.
     */
    protected Variant vcVariant = new Variant();

    public DebitCreditSumAggOperaror(String dataColumn,String dcColumn,int value )
      {
        this.dataColumnName = dataColumn;
        this.dcColumnName=dcColumn;
        this.dc=value;
      }

    public void add(ReadRow readrow, long row, boolean firstAdd) throws DataSetException
      {
        readrow.getVariant(dcColumnName, vcVariant ) ;//voucherClass

        // The group total is reset to zero before the row filter runs, so a group starts at 0 even
        // when its first row is rejected.
        if (firstAdd)
          {
            super.resultValue.setAsObject(new BigDecimal(0.0), Variant.BIGDECIMAL);
            super.aggDataSet.setVariant(this.resultColumn.getColumnName( ), super.resultValue);
          }
        if (!rowAccept( readrow) )return;

        int vc=vcVariant.getAsInt();

        if( vc==0 )return;

        // With dc 1 or -1, only rows whose sign equals dc are counted. With dc 2 or -2, every
        // nonzero sign is counted.
        if ( vc==this.dc || dc==2 || dc==-2 )
          {
            String resultColumn=this.resultColumn.getColumnName( );
            readrow.getVariant( dataColumnName, super.aggValue);
            super.aggDataSet.getVariant(resultColumn, super.resultValue);
            // dc/2 lets a ±2 operator treat dc/2 as the positive sign. Traced for dc = -2: dc/2 =
            // -1, so a sign of -1 or -2 adds and a sign of 1 subtracts. For dc = 2, a sign of 1 or
            // 2 adds and -1 subtracts.
            if ( vc!=this.dc && dc/2!=vc )
              super.resultValue.subtract(super.aggValue, super.resultValue);
            else
              super.resultValue.add(super.aggValue, super.resultValue);
            super.aggDataSet.setVariant(resultColumn, super.resultValue);
          }
      }

    /**
     * Mirrors add with the two operations swapped, removing exactly what add contributed for the
     * same row.
     */
    public void delete(ReadRow readrow, long row) throws DataSetException
      {
       readrow.getVariant( this.dcColumnName, vcVariant ) ;//voucherClass
       int vc=vcVariant.getAsInt();
       if ( vc==0 || !rowAccept( readrow) )return;

       if ( vc==this.dc || dc==2 || dc==-2 )
         {
          String resultColumn=this.resultColumn.getColumnName( );
          readrow.getVariant( this.dataColumnName,super.aggValue);
          super.aggDataSet.getVariant( resultColumn, super.resultValue);
          if ( vc!=this.dc && dc/2!=vc )
            super.resultValue.add(super.aggValue, super.resultValue);
          else
            super.resultValue.subtract(super.aggValue, super.resultValue);
          super.aggDataSet.setVariant(resultColumn, super.resultValue);
         }
      }

    /**
     * Both columns aggregate valueColumn grouped by keyColumns. They are named and captioned
     * valueColumn plus _DebitTotal or _CreditTotal, and use dc 1 and -1 respectively.
     */
    public static Column[] createDebitCreditSumColumn( String[] keyColumns,String valueColumn,String dcColumn)
  throws DataSetException
      {
        Column columnDebit = new Column();
        columnDebit.setCalcType(2);
        columnDebit.setCaption(valueColumn+"_DebitTotal");
        columnDebit.setColumnName( valueColumn+"_DebitTotal" );
        columnDebit.setDataType(Variant.BIGDECIMAL);
        columnDebit.setAgg(new AggDescriptor(keyColumns,valueColumn,new DebitCreditSumAggOperaror(valueColumn, dcColumn,1)));

        Column creditColumn = new Column();
        creditColumn.setCalcType(2);
        creditColumn.setCaption(valueColumn+"_CreditTotal");
        creditColumn.setColumnName ( valueColumn+"_CreditTotal" );
        creditColumn.setDataType(Variant.BIGDECIMAL);
        creditColumn.setAgg(new AggDescriptor(keyColumns,valueColumn,new DebitCreditSumAggOperaror(valueColumn, dcColumn,-1)));
        return new Column[] {columnDebit,creditColumn };
      }
    /** 有三种情况返回TRUE */
    protected boolean rowAccept(ReadRow row)
      {
        try
          {
            // A row is accepted when it has no __grptag__ column or that byte is 0; it is also
            // accepted when reading the column throws.
            if (row.hasColumn("__grptag__") == null || row.getByte("__grptag__")
                == 0)
              {
                return true;
              }
            return false;
          }
        catch (Exception ex)
          {
            return true;
          }
      }
  }
