/*
 * Builds and prints a bank reconciliation table for one account code, optionally narrowed to a
 * bcode prefix and one fcode. The constructor reads the period and selection from ErpPubl and
 * builds the shared SQL filter. printAdjustTable then runs summary queries into an eight-slot xBlc
 * array, defines macros over those slots and over two row sources (banksheet rows and ivoucher
 * rows), loads a print format by name, and previews or prints. While printing, doLoadRow advances
 * both row sources together and sets bLdg and bSheet, which every row macro tests.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.ResultSet;

import melrarix.print.Print;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataSetCodeNameMap;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

public class ErpBnkAdjustTablePrint extends Print {
    int year;
    int month;
    /**
     * Defaults to 1 and is replaced by vmonth from the month-0 opening row when that row has one;
     * the month range of every later query starts here.
     */
    int bMonth=1;
    /**
     * Packs the period into one integer, e.g. year 2023, month 5 gives 123*16+5 = 1973; rows whose
     * mark taken mod 16384 exceeds this value, or is null or 0, are included in the sums and row
     * lists.
     */
    int autoCheckedWord;
    String acode,bcode,fcode,where;
    boolean bPreview;
    /**
     * Public because the row macros read them as this.bLdg and this.bSheet.
     */
    public boolean bLdg,bSheet;
    private BigDecimal zeroBigDecimal=new BigDecimal(0);

    /**
     * Set only by printAdjustTable, so doLoadRow needs that method to have run first.
     */
    ResultSet ldgResultSet,sheetResultSet;
    int ldgTag,sheetTag;

    public ErpBnkAdjustTablePrint() {
        super(null);
        // Bit 0x80 of the dialog option word selects preview instead of print.
        bPreview = (ErpPubl.dlgOption&0x80)!=0;

        year = ErpPubl.ymd[0];
        month = ErpPubl.ymd[1];
        autoCheckedWord = (year-1900)*16+month;

        acode = ErpPubl.bnkACode;
        int id = ErpConfig.getBnkCheckByBCodeLevl();
        // The bcode filter applies only when the configured level id is positive.
        bcode = id<=0 ? null : ErpPubl.bnkBCode;
        // A non-null fcode switches every amount column from the rmb fields to the fcy fields.
        fcode = (ErpPubl.bnkACodeProperty & 0x1000)!=0 ? ErpPubl.bnkFCode : null;

        where = "(acode='" + quoteSqlText(acode) + "')";
        // Prefix match, so child codes under the selected bcode are included.
        if(bcode!=null) where += " and (bcode like '" + quoteSqlText(bcode) + "%')";
        if(fcode!=null) where += " and (fcode = '" + quoteSqlText(fcode) + "')";
    }

    /**
     * Doubles single quotes so the codes can sit inside the quoted SQL literals; null passes
     * through unchanged.
     */
    private static String quoteSqlText(String s) {
        return s==null ? null : s.replace("'", "''");
    }

    /**
     * Clears buffered values, then advances both row sources in step; printing goes on while
     * either still has a row, and rows==0 yields one row even when both are empty; any exception
     * ends the rows.
     */
    protected boolean doLoadRow(int rows) {
        try{
            clearResultSetBufferedValue(sheetTag);
            clearResultSetBufferedValue(ldgTag);
            bLdg = ldgResultSet.next();
            bSheet = sheetResultSet.next();
            return bLdg || bSheet || rows==0;
        } catch(Exception f) {
            return false;
        }
    }

    /**
     * Reads the dc column of the account row in the shared 'a' data set; returns 1 when the code
     * is not found or the read fails.
     */
    int getDC(String acode) {
        DataSet set = ErpPubl.getSharedTblDataSet('a');
        try{
            if(!Utilities.seekDataSet(set, "acode", acode)) return 1;
            Variant dc = new Variant();
            set.getVariant("dc", dc);
            return dc.getAsInt();
        }catch(Exception f) {
            f.printStackTrace(Message.out);
        }
        return 1;
    }

    void printAdjustTable(boolean bPreview) throws java.sql.SQLException,
                              com.borland.dx.dataset.DataSetException,
                              melrarix.print.PrintFormat.PrintFormatErrorException,
                              java.awt.print.PrinterException {
        // Slots: 0 statement closing, 1 and 2 B receipts and payments, 3 adjusted statement
        // balance, 4 ledger closing, 5 and 6 A debits and credits, 7 adjusted ledger balance; all
        // start at zero so a null sum leaves zero.
        BigDecimal[] xBlc = new BigDecimal[8];
        for(int i=0; i<xBlc.length; i++) xBlc[i]=zeroBigDecimal;

        //期初余额
        String query = "select vmonth,";
        query += (fcode!=null ? "fcybalance" : "rmbbalance") +
                 " from banksheet" +
                 " where year=" + year +
                 " and month=0 and dc=0";
        query += " and " + where;
        Object[] row = JDBC.sqlSelect2(query);
        if(row!=null) {
            if(row[0]!=null) bMonth = ((Number)row[0]).intValue(); //启用月
            // The opening balance counts only when month >= bMonth-1, e.g. bMonth 4 with month 3
            // counts it, but month 2 leaves zero.
            if(month>=bMonth-1 && row[1]!=null) xBlc[0] = Type.toBigDecimal((Number)row[1],2); //期初余额
        }

        //增加银行存款当期发生数
        if(month>=bMonth) {
            // Multiplying by dc nets the movements: a 100 row with dc 1 and a 40 row with dc -1
            // add 60 to slot 0.
            query = "select sum(" + ((fcode==null) ? "rmb" : "fcy")+"*dc" +
                    ") from banksheet" +
                    " where dc<>0 and year=" + year +
                    " and month>=" + bMonth + " and month<=" + month;
            query += " and " + where;
            Object total = JDBC.sqlSelect1(query);
            if(total!=null) xBlc[0] = xBlc[0].add(Type.toBigDecimal((Number)total,2));
        }

        //余额表银行科目期末借贷余额
        query = "select sum(" + ((fcode==null) ? "rmbbalance" : "fcybalance") +
                ") from balance" +
                " where year=" + year + " and month=" + month;
        query += " and " + where;
        Object total = JDBC.sqlSelect1(query);
        if(total!=null) {
            BigDecimal dc = Type.toBigDecimal((Number)total,2);
            // Accounts whose dc is negative get their balance sign flipped.
            if(getDC(acode)<0) dc = dc.negate();
            xBlc[4] = dc;
        }

        // The adjusted ledger balance starts from the ledger closing balance.
        xBlc[7] = xBlc[4];

        //银行存款日记账 B 收付方合计
        String where3 = "";
        // Before the opening month the filter becomes year<0 and the sums are skipped, so slots 1,
        // 2 and 7 keep their earlier values.
        if(month<bMonth - 1) where3 += " where (year<0)";
        else {
            where3 += " where dc<>0 and year=" + year +
                      " and ((month=0) or (month>=" + bMonth + " and month<=" + month + "))";
            where3 += " and ( (vmonth is null) or (vmonth=0) or (" +
                      JDBC.sqlModFunction("vmonth",16384) + " > " + autoCheckedWord + ") )";
            where3 += " and " + where;
            String amountField = (fcode==null) ? "rmb" : "fcy";
            // (dc+1)/2 is 1 for dc 1 and 0 for dc -1, and (1-dc)/2 the reverse, so the two sums
            // split receipts from payments; database type 1 uses the backslash division operator
            // instead of slash.
            query = "select sum(" + amountField + "*((dc+1)"+(JDBC.currentDatabaseType!=1 ? '/' : '\\') + "2)" +
                    "),sum(" + amountField + "*((1-dc)"+(JDBC.currentDatabaseType!=1 ? '/' : '\\') + "2)" +
                    ") from banksheet";
            query += where3;
            row = JDBC.sqlSelect2(query);
            if(row!=null) {
                if(row[0]!=null) xBlc[1] = Type.toBigDecimal((Number)row[0],2);
                if(row[1]!=null) xBlc[2] = Type.toBigDecimal((Number)row[1],2);
            }
            // Slot 7 = ledger closing + B receipts - B payments.
            xBlc[7] = xBlc[7].add(xBlc[1]).add(xBlc[2].negate());
        }
        //银行存款日记账
        String sheetQuery = "select * from banksheet" + where3;

        //凭证库 A 月末借贷合计
        xBlc[3] = xBlc[0];
        where3 = "";
        // Same scheme as the banksheet filter, but with year=-1 and bankmonth as the mark column.
        if(month<bMonth - 1) where3 += " where (year=-1)";
        else {
            // Only ivoucher rows with a non-zero, non-null kept are taken.
            where3 += " where (kept<>0) and (kept is not null) and year=" + year +
                      " and ((month=0) or (month>=" + bMonth + " and month<=" + month + "))";
            where3 += " and ( (bankmonth is null) or (bankmonth=0) or (" +
                      JDBC.sqlModFunction("bankmonth",16384) +
                      " > " + autoCheckedWord + ") )";
            where3 += " and " + where;
            String amountField = (fcode==null) ? "rmb" : "fcy";
            query = "select sum(" + amountField + "*((vdc+1)"+(JDBC.currentDatabaseType!=1 ? '/' : '\\') + "2)" +
                    "),sum(" + amountField + "*((1-vdc)"+(JDBC.currentDatabaseType!=1 ? '/' : '\\') + "2)" +
                    ") from ivoucher";
            query += where3;
            row = JDBC.sqlSelect2(query);
            if(row!=null) {
                if(row[0]!=null) xBlc[5] = Type.toBigDecimal((Number)row[0],2);
                if(row[1]!=null) xBlc[6] = Type.toBigDecimal((Number)row[1],2);
            }
            // Slot 3 = statement closing + A debits - A credits.
            xBlc[3] = xBlc[3].add(xBlc[5]).add(xBlc[6].negate());
        }
        //凭证
        String query2 = "select * from ivoucher" + where3;

        // Each macro below names one xBlc slot so the print format can refer to the totals by
        // name.
        addDefaultGlobalVar("xBlc", xBlc); //初始化宏替换
        defineMacro("对帐单期末余额", "xBlc[0]");
        defineMacro("B收方合计", "xBlc[1]");
        defineMacro("B付方合计", "xBlc[2]");
        defineMacro("对帐单调节余额", "xBlc[3]");
        defineMacro("银行帐期末余额", "xBlc[4]");
        defineMacro("A借方合计", "xBlc[5]");
        defineMacro("A贷方合计", "xBlc[6]");
        defineMacro("银行帐调节余额", "xBlc[7]");

        defineMacro("本年", year);
        defineMacro("本月", month);
        defineMacro("年月", "\"\"+本年+\"年\"+本月+\"月\"");
        defineStrMacro("科目码", acode);
        DataSetCodeNameMap acodeMap = new DataSetCodeNameMap(ErpPubl.getSharedTblDataSet('a'), "acode", "aname");
        defineStrMacro("科目名", acodeMap.getNameByCode(acode));
        defineStrMacro("科目全名", Utilities.findFullname(acodeMap, acode));

        if(bcode!=null) {
            defineStrMacro("部门码", bcode);
            DataSetCodeNameMap bcodeMap = new DataSetCodeNameMap(
            ErpPubl.getSharedTblDataSet('b'), "bcode", "bname");
            defineStrMacro("部门名", bcodeMap.getNameByCode(bcode));
            defineStrMacro("部门全名", Utilities.findFullname(bcodeMap, bcode));
        }

        if(fcode!=null) {
            defineStrMacro("币种", fcode);
            DataSet fSet = ErpPubl.getSharedTblDataSet('f');
            Utilities.seekDataSet(fSet, "fcode", fcode);
            defineStrMacro("币名", fSet.getString("fname"));
        }

        //宏替换:银行日记账
        sheetTag = setRwObjectFromSql(sheetQuery, "banksheet");
        sheetResultSet = (ResultSet)getRwObject(sheetTag);

        //宏替换:凭证
        ldgTag = setRwObjectFromSql(query2, "ivoucher");
        ldgResultSet = (ResultSet)getRwObject(ldgTag);

        // Each A macro is guarded by bLdg, so after the ivoucher rows run out these fields print
        // null while banksheet rows go on.
        defineMacro("A年", "this.bLdg?get$("+ldgTag+",\"year\"):null");
        defineMacro("A月", "(this.bLdg?get$("+ldgTag+",\"month\"):null)");
        defineMacro("A日期", "this.bLdg?get$("+ldgTag+",\"vdate\"):null");
        defineMacro("A摘要", "this.bLdg?get$("+ldgTag+",\"expl\"):null");
        defineMacro("A支票号", "this.bLdg?get$("+ldgTag+",\"qcode\"):null");
        addRwName(ldgTag,"vtypeno","vtypeno");
        addRwName(ldgTag,"vtype","vtype");
        addRwName(ldgTag,"vno","vno");
        defineMacro("tmpvtype", "talbevex.finance.erpa.ErpPubl.getVtypeNo(vtypeno,0)");
        defineMacro("tmpvno", "talbevex.finance.erpa.ErpPubl.getVtypeNo(vtypeno,1)");
        // Month-0 rows take type and number from vtypeno via getVtypeNo, and a negative result
        // prints null; other rows use the vtype and vno columns.
        defineMacro("A凭证类别", "this.bLdg?(A月==0?(tmpvtype<0?null:tmpvtype):vtype):null");
        defineMacro("A凭证号","this.bLdg?(A月==0?(tmpvno<0?null:tmpvno):vno):null");
        defineMacro("A凭证字号", "this.bLdg?(A月==0?vtypeno:(\"\"+vtype+\"-\"+vno)):null");
        CodeNameSortedArray vtypeNameArray = new CodeNameSortedArray();
        vtypeNameArray.loadFromJdbc(null, "select vtype,vname from vtype order by vtype");
        // A vtype-to-name table loaded once and looked up per row by the next macro.
        int vtypeTag = setRwObject(vtypeNameArray);
        defineMacro("A凭证类别名", "this.executeGetMethod(" + vtypeTag + ",(A凭证类别))");

        addRwName(ldgTag,"vdc","vdc");
        addRwName(ldgTag,"A发生额",((fcode==null) ? "rmb" : "fcy"));
        // vdc 1 puts the amount in the debit column; any other value puts it in the credit column.
        defineMacro("A借方", "this.bLdg?(vdc==1?A发生额:null):null");
        defineMacro("A贷方", "this.bLdg?(vdc!=1?A发生额:null):null");
        defineMacro("B日期", "this.bSheet?get$("+sheetTag+",\"bkdate\"):null");
        defineMacro("B支票号", "this.bSheet?get$("+sheetTag+",\"qcode\"):null");
        addRwName(sheetTag,"dc","dc");
        addRwName(sheetTag,"B发生额",((fcode==null) ? "rmb" : "fcy"));
        defineMacro("B收方", "this.bSheet?(dc==1?B发生额:null):null");
        defineMacro("B付方", "this.bSheet?(dc!=1?B发生额:null):null");

        ErpPubl.definePublicMacro(this);

        if(fcode!=null) {
            // The format name depends on fcode; when no format loads, nothing is printed.
            if(!loadFromDef(1,1,"银行对帐调节表:外币%")) return;
        } else {
            if(!loadFromDef(1,1,"银行对帐调节表:" + ErpPubl.captionBalanceField[0] + "%")) return;
        }
        preparePrint();
        if(bPreview) preview("银行对帐调节表");
        else print();
    }

    /** 打印入口 */
    public static void printBnkAdjustTable() throws java.sql.SQLException,
                              com.borland.dx.dataset.DataSetException,
                              melrarix.print.PrintFormat.PrintFormatErrorException,
                              java.awt.print.PrinterException {
        int id = ErpConfig.getBnkCheckByBCodeLevl();
        // A dialog collects the selection first, with option set 7 when the bcode level id is
        // positive and 3 otherwise; cancelling prints nothing.
        if(!ErpBnkDialogPanel.askBnkCheck(id<=0 ? 3 : 7, false,3, false,0, "银行对帐调节表"))
return;

        ErpBnkAdjustTablePrint print = new ErpBnkAdjustTablePrint();
        // The preview choice is read again from bit 0x80 after the dialog has run.
        print.printAdjustTable(
            (ErpPubl.dlgOption&0x80)!=0);
    }

}
