/*
 * Builds the cells of a fixed-asset ledger table, where each data-set row is one movement. Each
 * row's status and amounts become a description, a debit, a credit, a running balance and a
 * voucher label. getTableCellData loads the row into shared Variant fields and picks the debit and
 * credit by status. It then asks findBalance for the balance, which adds debit minus credit to the
 * cached balance of the row before. The Variant fields, the balance cache and the pair saved by a
 * status 21 row all persist between calls, so earlier uncached rows are processed first, in order.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Vector;

import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;

import quararo.MainApp;

public class TableCellDeprLdgAccess implements TableCellDataAccess {

    /**
     * Only whether this is null is used: a null name makes getTableCellData return false and leave
     * the cell unfilled.
     */
    private String dataColumnName;

    //oname用于将ocode的值转换成相应的资产类别名称
    Object[][] oname;

	/**
	 * Holds the voucher row looked up by id. It keeps the previous row's result when id is null, and
	 * is empty when the query fails.
	 */
	Object[][] hvoucher;
    //bx为差额, dx为借方, cx为贷方
    Variant bx = new Variant();
    /**
     * _dx and _cx keep the ovalue and tdepr of the latest status 21 row, so that a later status 31
     * row can post them reversed.
     */
    Variant _dx = new Variant();
    Variant _cx = new Variant();
    /**
     * dx and cx survive between calls. A row whose status matches no branch keeps the previous
     * row's amounts, and findBalance adds them again for that row.
     */
    Variant dx = new Variant();
    Variant cx = new Variant();
    Variant oValue = new Variant();
    Variant status = new Variant();
    Variant digest = new Variant();
    Variant ocode = new Variant();

	/**
	 * Loaded from the row's id column, then overwritten with the voucher label before the cell is
	 * filled. The next call reads it afresh.
	 */
	Variant id=new Variant();
    Variant thedepr=new Variant();
    Variant tdepr=new Variant();
	Variant v_expl = new Variant();


    public TableCellDeprLdgAccess (String dataColumnName) {
        this.dataColumnName = dataColumnName;
    }

    /**
     * Cache of running balances by row index. It is cleared whenever row 0 is read, so a reloaded
     * data set is summed afresh from its opening line.
     */
    Vector balance = new Vector();

    /**
     * Returns the cached entry when one exists. Otherwise it uses the current dx and cx, so it is
     * only right for the row whose amounts were just loaded. Example: cache [800], with dx 0 and
     * cx 50 for index 1, gives 800 - 50 = 750.
     */
    public BigDecimal findBalance(int index) {
        if (index < balance.size() ) {
            return (BigDecimal)balance.elementAt(index);
        } else {
        	//从dx和cx中取借方和（贷方）发生数
           BigDecimal itemValue = dx.getAsBigDecimal().
                    subtract(cx.getAsBigDecimal());
            BigDecimal lastBalance = (index <= 0) ? new BigDecimal(0) :
                    findBalance(index - 1);
            BigDecimal newBalance = lastBalance.add(itemValue);
            // insertElementAt needs index <= balance.size(). The prefill loop in getTableCellData
            // leaves the cache exactly as long as the requested row before this runs.
            balance.insertElementAt(newBalance,index);
            return newBalance;
        }
    }

    public boolean getTableCellData (DataSet tableDataSet, int row,
                                     TableColumn column, Variant variant)
            throws DataSetException {
        if (dataColumnName != null) {
        	// Row 0 starts the running balance afresh. Earlier rows not yet in the cache are read
        	// first, in order, so each adds its own debit and credit to the balance.
        	if (row == 0)
        		balance.removeAllElements();
        	// A negative row stands for the data set's current row here, as in the balance step.
        	// Reading earlier rows first also lets a status 31 row find the pair saved by its
        	// preceding status 21 row.
        	for (int i = balance.size(); i < (row < 0 ? tableDataSet.getRow() : row); i++)
        		getTableCellData(tableDataSet, i, column, new Variant());

        	// Database type 4 looks the voucher up by rowid text instead of by numeric id.
        	boolean bvirtualHvouchersn=JDBC.currentDatabaseType==4;
			if (MainApp.isDebug)
				Message.out.println(bvirtualHvouchersn);
			tableDataSet.getVariant("status", row, status);
			tableDataSet.getVariant("ocode", row, ocode);
			if (!bvirtualHvouchersn)
			tableDataSet.getVariant("id", row, id);
			else
			tableDataSet.getVariant("id", row, id);
            tableDataSet.getVariant("ovalue", row,oValue);
            tableDataSet.getVariant("thedepr", row,thedepr);
            tableDataSet.getVariant("tdepr", row,tdepr);
            String dfString=ocode.isNull()?"":ocode.toString();
			if (MainApp.isDebug)
				Message.out.println(dfString+","+ oValue +","+ thedepr+","+ tdepr+","+status);


			String sexpl = "";
			try {
				// Runs on each call. When the field table lists expl for table 221, a non-empty
				// expl is appended to the description after a colon; a failure leaves the suffix
				// empty.
				if (JDBC.sqlSelectInt("select count(*) from flddef where fldname='expl' and tblid=221") > 0) {
					tableDataSet.getVariant("expl", row, v_expl);
					sexpl = v_expl.getString();
					if (MainApp.isDebug)
						Message.out.println("expl=" + sexpl);
					if (sexpl != null && !sexpl.equals(null) && !sexpl.equals(""))
						sexpl = ":" + sexpl;
					else
						sexpl = "";
				}
			}
			catch(Exception E) {  E.printStackTrace(Message.out);  }


			try{
            // oname is empty if this query fails, so the status 2 and 31 branches then show an
            // empty digest.
            oname= JDBC.sqlSelect3((Connection)null,"select * from fa_ocode where ocode='"+dfString.replace("'", "''")+"' order by ocode");
            }
            catch ( Exception e) {
            	Message.out.println(e);
            	oname = new Object[0][];
            }

            // With no id the voucher query is skipped and the voucher label below ends up empty.
            if(!id.isNull())
            {
               try{
					if (!bvirtualHvouchersn)
            		hvoucher= JDBC.sqlSelect3((Connection)null,"select year,month,vtype,vdate,vno from hvoucher where id="+id+" order by id");
					else
						hvoucher = JDBC.sqlSelect3((Connection) null, "select year,month,vtype,vdate,vno from hvoucher where rowid='"+id.toString().replace("'", "''")+"' order by rowid");
				}
                catch ( Exception e) {
                    	Message.out.println(e);
                    	hvoucher = new Object[0][];
             }
				}

            // Any row below 1, negative rows included, is the opening line: debit is ovalue and
            // credit is tdepr. Example: ovalue 1000 and tdepr 200 give an opening balance of 800.
            if(row < 1)
            {
            	if (status.getAsInt() == 2)
          			digest.setAsObject(oname.length > 0 ?
									 String.valueOf(oname[0][1])+sexpl : "", Variant.STRING);
                else
                {
                   digest.setAsObject("\u671f\u521d\u5f55\u5165"+sexpl,Variant.STRING);
                }
                dx.setVariant(oValue);
                cx.setVariant(tdepr);
            }else{
                // Statuses 1 and 21 credit thedepr, 4 debits ovalue, 5 debits the negated ovalue,
                // 6 credits tdepr and 7 credits the negated tdepr.
                if (status.getAsInt() == 1)
                {
                    digest.setAsObject("\u8d44\u4ea7\u6298\u65e7"+sexpl,Variant.STRING);
                    dx.setBigDecimal(new BigDecimal(0));
                    cx.setVariant(thedepr);
                }else if (status.getAsInt() == 4)
                {
                    digest.setAsObject("\u539f\u503c\u589e\u52a0"+sexpl,Variant.STRING);
                    dx.setVariant(oValue);
                    cx.setBigDecimal(new BigDecimal(0));
                }else if (status.getAsInt() == 5)
                {
                    digest.setAsObject("\u539f\u503c\u51cf\u5c11"+sexpl,Variant.STRING);
                    // Example: ovalue 300 gives a debit of -300, lowering the balance by 300.
                    BigDecimal v=(oValue.getBigDecimal()).multiply(new BigDecimal(-1));
                    dx.setBigDecimal(v);
                    cx.setBigDecimal(new BigDecimal(0));
                }else if (status.getAsInt() == 6)
                {
                    digest.setAsObject("\u7d2f\u8ba1\u6298\u65e7\u589e\u52a0"+sexpl,Variant.STRING);
                    dx.setBigDecimal(new BigDecimal(0));
                    cx.setVariant(tdepr);
                }else if (status.getAsInt() == 7)
                {
                    digest.setAsObject("\u7d2f\u8ba1\u6298\u65e7\u51cf\u5c11"+sexpl,Variant.STRING);
                    dx.setBigDecimal(new BigDecimal(0));
                    cx.setBigDecimal((tdepr.getBigDecimal()).multiply(new BigDecimal(-1)));
                }else if (status.getAsInt() == 21)
                {
                    digest.setAsObject("\u8d44\u4ea7\u6298\u65e7"+sexpl,Variant.STRING);
                    dx.setBigDecimal(new BigDecimal(0));
                    cx.setVariant(thedepr);
                    _dx.setVariant(oValue);
                    _cx.setVariant(tdepr);
                }else if (status.getAsInt() == 31)
                {
				      digest.setAsObject(oname.length > 0 ?
									 String.valueOf(oname[0][1])+sexpl : "", Variant.STRING);
                    // Posts the saved status 21 amounts reversed. Example: saved ovalue 1000 and
                    // tdepr 400 change the balance by 400 - 1000 = -600.
                    dx.setVariant(_cx);
                    cx.setVariant(_dx);
                }
            }
             try{
                     if (row < 0 ) row = tableDataSet.getRow();
                     // A negative row uses the current row as the cache index. A failure is logged
                     // and bx keeps its previous value.
                     BigDecimal b = findBalance(row);
                     bx.setBigDecimal(b);
                     }
                 catch ( Exception e) {
                     e.printStackTrace(Message.out);
                     Message.out.println(e);
                 }

			 String s = null;
			 if (!id.isNull())
			 {
				// An id with no voucher row counts as number 0 and gives an empty label.
				int vno = hvoucher.length == 0 ? 0 : ((Number)hvoucher[0][4]).intValue();
				if (MainApp.isDebug) Message.out.println("vno="+vno);
				String s0 = null;
				if (vno==0)
					s="";
				else {
					if (vno < 10000)
						s0 = String.valueOf(10000 + vno).substring(1);
					s=hvoucher[0][2] .toString()
						+"-"+ ( vno < 10000 ? s0 : hvoucher[0][4].toString());
				}
			 }
			  s = (s==null)?"":s;
             id.setAsObject(s, Variant.STRING);
             // Each recognised cellId copies one computed value; any other cellId leaves variant
             // unchanged, yet true is still returned.
             if (column.cellId.equals("digest"))
                 variant.setVariant(digest);
             if (column.cellId.equals("debit"))
                 variant.setVariant(dx);
             if (column.cellId.equals("lender"))
                 variant.setVariant(cx);
             if (column.cellId.equals("nvalue_1"))
               variant.setVariant(bx);
			 if (column.cellId.equals("id_f"))
                 variant.setVariant(id);
            return true;
        }
        return false;
    }

    /**
     * Cells are read-only: the given value is ignored and success is reported.
     */
    public boolean setTableCellData (DataSet tableDataSet, TableColumn column,
                                     Variant variant) throws
            DataSetException {
       return true;
    }
}
