/*
 * Builds the cells of a printed fixed-asset ledger. It has the net description, debit, credit and
 * balance, plus a direction label. It also has a debit/credit/balance triple that moves only with
 * original value and another that moves only with accumulated depreciation. getTableCellData loads
 * one row into shared Variant fields and sets all three debit/credit pairs by status. findBalance,
 * findBalance1 and findBalance2 then extend three static caches keyed by row index. Each new cache
 * entry is built from the amounts just loaded, so rows need to be read in order from 0.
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
import melrarix.util.Type;

import quararo.MainApp;

public class TableCellDeprLdgPrintAccess implements TableCellDataAccess {

    private String dataColumnName;

    //oname用于将ocode的值转换成相应的资产类别名称
    Object[][] oname;

	/**
	 * Voucher row for the current id. It keeps the previous call's result when id is null and is
	 * empty after a failed query.
	 */
	Object[][] hvoucher;
    //bx为差额, dx为借方, cx为贷方
    Variant bx = new Variant();
    /**
     * obx and dbx are the running balances of the original-value pair (odebit/olender) and the
     * depreciation pair (ddebit/dlender).
     */
    Variant obx = new Variant();
    Variant dbx = new Variant();
    Variant _dx = new Variant();
    Variant _cx = new Variant();
    Variant dx = new Variant();
    Variant cx = new Variant();
    Variant odebit = new Variant();
    Variant olender = new Variant();

    Variant ddebit = new Variant();
    Variant dlender = new Variant();
    /**
     * Direction label for the net balance, set in the balance step.
     */
    Variant dorl = new Variant();

    /**
     * Asset code used on the opening line to fetch the original value from fa_card.
     */
    Variant  fcode=new Variant();
    Variant oValue = new Variant();
    Variant status = new Variant();
    Variant digest = new Variant();
    Variant ocode = new Variant();

	Variant id=new Variant();
    Variant thedepr=new Variant();
    Variant tdepr=new Variant();
	Variant v_expl = new Variant();


    public TableCellDeprLdgPrintAccess (String dataColumnName) {
        this.dataColumnName = dataColumnName;
    }

    /**
     * Static, so all instances share these caches, and index i holds the balance through row i.
     * Nothing in this class empties them, so entries cached from an earlier data set are returned
     * as they are.
     */
    public static Vector balance = new Vector();
    public static Vector balance1 = new Vector();
    public static Vector balance2 = new Vector();


    /**
     * Net balance: debit minus credit added to the previous entry. There is no prefill loop here,
     * so a request beyond the cache end computes each missing earlier index recursively with this
     * same row's dx and cx.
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
            balance.insertElementAt(newBalance,index);
            return newBalance;
        }
    }

    /**
     * Original-value balance: odebit minus olender added to the previous entry. Example: opening
     * odebit 1000, then a status 5 row with ovalue 300, gives 1000 and then 700.
     */
    public BigDecimal findBalance1(int index) {
        if (index < balance1.size() ) {
            return (BigDecimal)balance1.elementAt(index);
        } else {
        	//从odebit和olender中取借方和（贷方）发生数
           BigDecimal itemValue = odebit.getAsBigDecimal().
                    subtract(olender.getAsBigDecimal());
            BigDecimal lastBalance = (index <= 0) ? new BigDecimal(0) :
                    findBalance1(index - 1);
            BigDecimal newBalance = lastBalance.add(itemValue);
            balance1.insertElementAt(newBalance,index);
            return newBalance;
        }
    }

    /**
     * Depreciation balance: subtracts debit minus credit, so credits raise it. Example: opening
     * dlender 200 gives 200, then status 1 with thedepr 50 gives 250, then status 7 with tdepr 30
     * gives 220.
     */
    public BigDecimal findBalance2(int index) {
        if (index < balance2.size() ) {
            return (BigDecimal)balance2.elementAt(index);
        } else {
        	//从ddebit和dlender中取借方和（贷方）发生数
           BigDecimal itemValue = ddebit.getAsBigDecimal().
                    subtract(dlender.getAsBigDecimal());
            BigDecimal lastBalance = (index <= 0) ? new BigDecimal(0) :
                    findBalance2(index - 1);
            BigDecimal newBalance = lastBalance.subtract(itemValue);
            balance2.insertElementAt(newBalance,index);
            return newBalance;
        }
    }



    public boolean getTableCellData (DataSet tableDataSet, int row,
                                     TableColumn column, Variant variant)
            throws DataSetException {
        if (dataColumnName != null) {

        	// Database type 4 looks the voucher up by rowid text instead of by numeric id.
        	boolean bvirtualHvouchersn=JDBC.currentDatabaseType==4;
			tableDataSet.getVariant("status", row, status);
			tableDataSet.getVariant("ocode", row, ocode);
			if (!bvirtualHvouchersn)
			tableDataSet.getVariant("id", row, id);
			else
			tableDataSet.getVariant("id", row, id);
            tableDataSet.getVariant("ovalue", row,oValue);
            tableDataSet.getVariant("thedepr", row,thedepr);
            tableDataSet.getVariant("tdepr", row,tdepr);
            tableDataSet.getVariant("fcode", row,fcode);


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
			catch(Exception E) {  E.printStackTrace(Message.out); }

			try{
            // An empty result, including after a failed query, gives an empty description for
            // status 2 and 31 rows.
            oname= JDBC.sqlSelect3((Connection)null,"select * from fa_ocode where ocode='"+ocode.toString().replace("'", "''")+"' order by ocode");
            }
            catch ( Exception e) {
            	Message.out.println(e);
            	oname = new Object[0][];
            }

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

            if(row < 1)
            {
            	// A null category name also yields an empty description here.
            	if (status.getAsInt() == 2)
          			digest.setAsObject(oname.length >= 1?
									 (oname[0][1]!=null?String.valueOf(oname[0][1])+sexpl:""):"", Variant.STRING);
                else
                {
                   digest.setAsObject("\u671f\u521d\u5f55\u5165"+sexpl,Variant.STRING);
                }
                if (MainApp.isDebug)
                Message.out.println("oValue="+oValue+",tdepr="+tdepr);
                BigDecimal b=new BigDecimal(0);
                // The opening original value comes from the earliest fa_card row for fcode,
                // ordered by year and month, not from the row's ovalue. If the query fails or
                // returns no row, the caught exception leaves it at 0.
                try{
                	if (MainApp.isDebug)
                Message.out.println("select ovalue from fa_card where fcode='"+fcode.toString()+"' order by year,month");

                	Object[][] card =  JDBC.sqlSelect3("select ovalue from fa_card where fcode='"+fcode.toString().replace("'", "''")+"' order by year,month");
                	b=Type.toBigDecimal((Number)card[0][0]);
				}
                catch ( Exception e) {
                	Message.out.println(e);
                }

                // Opening split: the card value is both the net debit and the original-value
                // debit, and tdepr is both the net credit and the depreciation credit. Example:
                // card 1000 and tdepr 200 give bx 800, obx 1000 and dbx 200.
                dx.setBigDecimal(b);
                cx.setVariant(tdepr);
                odebit.setVariant(dx);
                olender.setBigDecimal(new BigDecimal(0.0));
                ddebit.setBigDecimal(new BigDecimal(0.0));
                dlender.setVariant(cx);
            }else{
                // In every branch below, the net change (dx - cx) equals the original-value change
                // minus the depreciation change. So, with all three caches built together from row
                // 0, bx equals obx - dbx.
                if (status.getAsInt() == 1)
                {
                    digest.setAsObject("\u8d44\u4ea7\u6298\u65e7"+sexpl,Variant.STRING);
                    dx.setBigDecimal(new BigDecimal(0));
                    odebit.setBigDecimal(new BigDecimal(0.0));
                    olender.setBigDecimal(new BigDecimal(0.0));
                    ddebit.setBigDecimal(new BigDecimal(0.0));
                    cx.setVariant(thedepr);
                    dlender.setVariant(cx);
                }else if (status.getAsInt() == 4)
                {
                    digest.setAsObject("\u539f\u503c\u589e\u52a0"+sexpl,Variant.STRING);
                    dx.setVariant(oValue);
                    cx.setBigDecimal(new BigDecimal(0));
                    odebit.setVariant(dx);
                    olender.setBigDecimal(new BigDecimal(0.0));
                    ddebit.setBigDecimal(new BigDecimal(0.0));
                    dlender.setBigDecimal(new BigDecimal(0.0));
                }else if (status.getAsInt() == 5)
                {
                    digest.setAsObject("\u539f\u503c\u51cf\u5c11"+sexpl,Variant.STRING);
                    // The net pair shows ovalue as a negative debit while the original-value pair
                    // shows it as a positive credit; both lower their balance by ovalue.
                    BigDecimal v=(oValue.getBigDecimal()).multiply(new BigDecimal(-1));
                    dx.setBigDecimal(v);
                    cx.setBigDecimal(new BigDecimal(0));
                    odebit.setBigDecimal(new BigDecimal(0.0));
                    olender.setBigDecimal(oValue.getBigDecimal());
                    ddebit.setBigDecimal(new BigDecimal(0.0));
                    dlender.setBigDecimal(new BigDecimal(0.0));
                }else if (status.getAsInt() == 6)
                {
                    digest.setAsObject("\u7d2f\u8ba1\u6298\u65e7\u589e\u52a0"+sexpl,Variant.STRING);
                    dx.setBigDecimal(new BigDecimal(0));
                    cx.setVariant(tdepr);
                    odebit.setBigDecimal(new BigDecimal(0.0));
                    olender.setBigDecimal(new BigDecimal(0.0));
                    ddebit.setBigDecimal(new BigDecimal(0.0));
                    dlender.setVariant(cx);
                }else if (status.getAsInt() == 7)
                {
                    digest.setAsObject("\u7d2f\u8ba1\u6298\u65e7\u51cf\u5c11"+sexpl,Variant.STRING);
                    dx.setBigDecimal(new BigDecimal(0));
                    // tdepr 30 gives a net credit of -30, raising bx by 30, and a depreciation
                    // debit of 30, lowering dbx by 30.
                    cx.setBigDecimal((tdepr.getBigDecimal()).multiply(new BigDecimal(-1)));
                    odebit.setBigDecimal(new BigDecimal(0.0));
                    olender.setBigDecimal(new BigDecimal(0.0));
                    ddebit.setBigDecimal(tdepr.getBigDecimal());
                    dlender.setBigDecimal(new BigDecimal(0.0));
                }else if (status.getAsInt() == 21)
                {
                    digest.setAsObject("\u8d44\u4ea7\u6298\u65e7"+sexpl,Variant.STRING);
                    dx.setBigDecimal(new BigDecimal(0));
                    cx.setVariant(thedepr);
                    odebit.setBigDecimal(new BigDecimal(0.0));
                    olender.setBigDecimal(new BigDecimal(0.0));
                    ddebit.setBigDecimal(new BigDecimal(0.0));
                    dlender.setVariant(cx);
                    // Saves this row's ovalue and tdepr for a following status 31 row.
                    _dx.setVariant(oValue);
                    _cx.setVariant(tdepr);
                }else if (status.getAsInt() == 31)
                {
				      digest.setAsObject(oname.length > 0 ?
									 String.valueOf(oname[0][1])+sexpl : "", Variant.STRING);
                    // Reverses the saved status 21 pair: its ovalue leaves through olender and its
                    // tdepr through ddebit. Example: saved 1000 and 400 change obx by -1000, dbx
                    // by -400 and bx by -600.
                    dx.setVariant(_cx);
                    cx.setVariant(_dx);
                    odebit.setBigDecimal(new BigDecimal(0.0));
                    olender.setVariant(_dx);
                    ddebit.setVariant(_cx);
                    dlender.setBigDecimal(new BigDecimal(0.0));
                }
            }
             try{
                     // A negative row uses the current row as the cache index. All three caches
                     // are extended for this row, and a failure is logged, leaving bx, obx, dbx
                     // and dorl from the previous call.
                     if (row < 0 ) row = tableDataSet.getRow();
                     BigDecimal b = findBalance(row);
                     BigDecimal b1 = findBalance1(row);
                     BigDecimal b2 = findBalance2(row);
                     bx.setBigDecimal(b);
                     obx.setBigDecimal(b1);
                     dbx.setBigDecimal(b2);
                     // The direction label for the net balance uses the debit marker unless the
                     // balance compares equal to zero. The comparison ignores scale, so a balance
                     // of 0.00 is also treated as zero.
                     String dir="\u501f";
                     if (bx.getBigDecimal().compareTo(new BigDecimal(0)) == 0)
                     	dir="\u5e73";
                     dorl.setString(dir);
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
				String s0 = null;
				if (vno==0)
					s="";
				else {
					// Pads to four digits: vno 37 gives 10037, then 0037. Numbers of 10000 or more
					// are used as they are.
					if (vno < 10000)
						s0 = String.valueOf(10000 + vno).substring(1);
					s=hvoucher[0][2] .toString()
						+"-"+ ( vno < 10000 ? s0 : hvoucher[0][4].toString());
				}
			 }
             id.setAsObject(s, Variant.STRING);
             // Each recognised cellId copies one computed value. dnalue carries the depreciation
             // balance and onalue the original-value balance; other cellIds leave variant
             // unchanged.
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
			 if (column.cellId.equals("dorl"))
                 variant.setVariant(dorl);
             if (column.cellId.equals("ddebit"))
                 variant.setVariant(ddebit);
			 if (column.cellId.equals("dlender"))
                 variant.setVariant(dlender);
             if (column.cellId.equals("dnalue"))
               variant.setVariant(dbx);
             if (column.cellId.equals("odebit"))
                 variant.setVariant(odebit);
             if (column.cellId.equals("olender"))
                 variant.setVariant(olender);
             if (column.cellId.equals("onalue"))
               variant.setVariant(obx);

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
