/*
 * Builds tax refund vouchers for one account by running a user-defined Tac script once per
 * invoice. It asks for voucher settings, works out the accounting year and month from the shared
 * ErpPubl.ymd date, and parses the script. It then reads a declaration DBF to map link numbers to
 * invoice numbers, and sums refund amounts per invoice from a second DBF. For that invoice list it
 * queries ivoucher for max(bcode) and sum(rmb). Finally it executes the script per invoice between
 * beginPrepareVoucher and endPrepareVoucher, with one progress bar reused across the stages.
 */
package talbevex.finance.erpa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;

import melrarix.dbf.DbfRead;
import melrarix.tac.Tac;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;

public class ErpExtra
{
	/**
	 * Generates tax refund vouchers for the given account from a declaration DBF file
	 * and a tax refund DBF file, using the user-defined refund program.
	 */
	public static void nbtsSettle(String acode)
	{
	    ErpDialogPanel edp = new ErpDialogPanel();
		edp.add(edp.createVoucherPanel(false, true, 0, 7, null, null, 0, 0, 10, 2));
		// Any result other than 0 from the dialog ends the method.
		if (edp.showDialog("\u5236\u51ed\u8bc1") != 0)
			return;
		int[] year_month = null;
	    try
	    {
	        year_month = ErpPubl.getAccountYM(ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[2]);
	        // A null or empty year/month array, or a non-positive first element, aborts with an
	        // error dialog before any file is chosen.
	        if (year_month == null || year_month.length <= 0 || year_month[0] <= 0)
	        {
	            Message.showErrorDialog("\u9519\u8bef", "\u65e5\u671f\u8f93\u5165\u9519\u8bef\uff01");
	            return;
	        }
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace(Message.out);
	        return;
	    }
		Tac t = new Tac();
        // Exceptions while setting up the script are only printed, so execution still goes on to
        // file selection.
        try
        {
		    String content = Erpdata.getDefContent(null, 1, 0, "\u9000\u7a0e\u5904\u7406");
		    // A null script content means no refund program is configured, so the user is told and
		    // nothing runs.
		    if (content == null)
		    {
		        Message.showInformationDialog("\u63d0\u793a",
		        		"\u7528\u6237\u8bbe\u7f6e\u4e2d\u672a\u5b9a\u4e49\u9000\u7a0e\u5904\u7406\u7a0b\u5e8f!");
		        return;
		    }
			// A parse failure returns without a message of its own here.
			if (!t.yaccParse(content))
	        {
	            t = null;
	            return;
	        }
            // These four globals are declared with null defaults so the script can refer to them;
            // each invoice sets real values later through setGlobalValue.
            t.addDefaultGlobalVar("bcode", null);
            t.addDefaultGlobalVar("icode", null);
            t.addDefaultGlobalVar("ytrmb", null);
            t.addDefaultGlobalVar("strmb", null);
        	boolean showUI = true;
            // The default date is the first day of the accounting month, while the voucher date
            // below uses the full shared day.
            t.setDefaultYearMonthDay(year_month[0], year_month[1], 1, showUI);
            t.setDefaultVType(ErpPubl.vouType);
        	Date voudate = new Date(Utilities.toLongTime(ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.ymd[2]));

    		t.setDefaultDate(voudate);
        }
        catch (Exception e) {e.printStackTrace(Message.out);}

		//choose the declaration file
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileNameLikeFileFilter("*.dbf"));
        int result = fc.showOpenDialog(MainApp.getMainAppFrame());
        // The selection must be approved, be an existing file and have a name matching *.dbf; the
        // filter alone does not stop a typed name.
        if (result != fc.APPROVE_OPTION) return;
        if (!fc.getSelectedFile().isFile()) return;
        if (!Utilities.like(fc.getSelectedFile().getName(), "*.dbf", true)) return;
        String fname1 = fc.getSelectedFile().getPath();

		// Declared outside the try so the finally block can dispose it on every exit path.
		ProgressBar pb = null;
		DbfRead dr1;
		try
    	{
            dr1 = new DbfRead(fname1);
            if (!dr1.isOpen()) return;

            int recno1 = dr1.getRecordCount();
            if (recno1 <= 0)
            {
                Message.showInformationDialog("\u63d0\u793a", "\u7533\u62a5\u6587\u4ef6\u4e2d\u4e0d\u542b\u4efb\u4f55\u8bb0\u5f55\uff01");
                return;
            }

			//choose the tax refund file
            result = fc.showOpenDialog(MainApp.getMainAppFrame());
            if (result != fc.APPROVE_OPTION) return;
            if (!fc.getSelectedFile().isFile()) return;
            if (!Utilities.like(fc.getSelectedFile().getName(), "*.dbf", true)) return;
            String fname2 = fc.getSelectedFile().getPath();

            DbfRead dr2 = new DbfRead(fname2);
            if (!dr2.isOpen()) return;

            int recno2 = dr2.getRecordCount();
            if (recno2 <= 0)
            {
                Message.showInformationDialog("\u63d0\u793a", "\u9000\u7a0e\u6587\u4ef6\u4e2d\u4e0d\u542b\u4efb\u4f55\u8bb0\u5f55\uff01");
                return;
            }

            // One bar serves all four stages; each stage resets the title and maximum.
            pb = new ProgressBar("\u8bfb\u7533\u62a5\u6587\u4ef6", recno1);

		    // declaration link number -> invoice number
		    Hashtable htic = new Hashtable();
		    String bc = null;
		    String ic = null;
		    int tr = 1;
		    while(dr1.next())
            {
                pb.setProgressText(new StringBuffer().append("\u8bb0\u5f55\uff1a").append(tr).toString());
                pb.setProgressValue(tr++);
                bc = (String)dr1.getValue("LDLP_NO");
                ic = (String)dr1.getValue("INV_NO");
                // Rows lacking either key are skipped; a repeated link number keeps the invoice
                // from its last row.
                if (bc == null || bc.length() == 0) continue;
                if (ic == null || ic.length() == 0) continue;
    			htic.put(bc, ic);
            }
		    dr1.close();

            pb.setProgressTitle("\u8bfb\u9000\u7a0e\u6587\u4ef6");
            pb.setProgressMaxValue(recno2);

		    bc = null;
		    ic = null;
		    String icode = "";
		    BigDecimal tsamt = null;
		    // invoice number -> summed refund amount
		    Hashtable rhic = new Hashtable();
			tr = 1;
    	    while(dr2.next())
            {
                pb.setProgressText(new StringBuffer().append("\u8bb0\u5f55\uff1a").append(tr).toString());
                pb.setProgressValue(tr++);
                bc = (String)dr2.getValue("LDLP_NO");
                // Refund rows whose link number has no declaration entry are logged to Message.out
                // and skipped.
                ic = bc == null ? null : (String)htic.get(bc);
                if (ic == null)
                {
                    Message.out.println(new StringBuffer()
            				.append("\u9000\u7a0e\u6587\u4ef6\u4e2d\u5173\u8054\u53f7 ").append(bc)
            				.append(" \u5728\u7533\u62a5\u6587\u4ef6\u4e2d\u672a\u627e\u5230\u76f8\u5e94\u7684\u5173\u8054\u8bb0\u5f55!")
            				.toString());
                    continue;
                }

                tsamt = Type.toBigDecimal((Number)dr2.getValue("TS_AMT"), 2);
                // A missing TS_AMT counts as 0.00, so the invoice still gets an entry.
                if (tsamt == null) tsamt = new BigDecimal(0.0).setScale(2);
    			// Refund rows for the same invoice are summed, e.g. 10.50 and 4.25 give 14.75.
    			BigDecimal icamts = (BigDecimal)rhic.get(ic);
    			rhic.put(
    				ic, icamts != null
    				? icamts.add(tsamt)
    				: tsamt);
    			
    			// Keeps icode a comma list of distinct invoices; wrapping both sides in commas
    			// stops partial matches, e.g. with icode "A12", ",A12," does not contain ",A1,",
    			// so A1 is appended to give "A12,A1".
    			if ((","+icode+",").indexOf(","+ic+",") < 0)
    			{
    			    if (icode.length() > 0) icode += ",";
    			    icode += ic;
    			}
            }

            pb.setProgressTitle("\u8bfb\u5e94\u9000\u7a0e\u91d1\u989d");
            pb.setProgressMaxValue(rhic.size());

		    // invoice number -> {max(bcode), sum(rmb)}
		    Hashtable htamt = new Hashtable();
		    PreparedStatement stmt = null;
		    ResultSet rs = null;
		    String sql;
    	    try
			{
                // The LIKE is reversed: the bound list is the value and each row's icode builds
                // the pattern, e.g. ",A12,A1," like '%,A1,%'. Grouping yields one row per invoice
                // of the account with vdc=1; concatenation uses '+'.
                sql = new StringBuffer()
        				.append("select icode,max(bcode),sum(rmb) from ivoucher")
        				.append(" where vdc=1 and acode=?")
        				.append(" and ? like ('%,'+icode+',%') group by icode")
        				.toString();

                Message.debugPrintln(sql);
    	        stmt = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
    	        stmt.setString(1, acode);
    	        // The outer commas let the first and last invoice in the list match too.
    	        stmt.setString(2, "," + icode + ",");
                rs = stmt.executeQuery();

                tr = 1;
                while (rs.next())
                {
		            Object invoice = rs.getObject(1);
                    pb.setProgressText(new StringBuffer().append("\u53d1\u7968\u53f7: ").append(invoice).toString());
                    pb.setProgressValue(tr++);
                    // Keys are the icode column values; later lookups use the invoice strings from
                    // rhic, so the two must compare equal.
                    htamt.put(invoice, new Object[] {rs.getObject(2), rs.getObject(3)});
                }
            }
    		catch (Exception e)
    		{
    			e.printStackTrace(Message.out);
    			Message.showErrorDialog("\u9519\u8bef", e.toString());
    			// On query failure the outer finally still disposes the progress bar.
    			return;
    		}
    		finally
    		{
    			// Close errors are ignored, including when rs or stmt is still null because
    			// preparing or executing failed.
    			try {	rs.close();	} catch (Exception e){}
    			try {	stmt.close();	} catch (Exception e){}
    		}

            pb.setProgressTitle("\u751f\u6210\u53d1\u5f55");
            pb.setProgressMaxValue(rhic.size());
            // Pairs keys() with elements(), relying on both enumerating the unchanged table in the
            // same order.
            Enumeration keys = rhic.keys();
            Enumeration amounts = rhic.elements();
            tr = 1;
            // All script runs happen between begin and endPrepareVoucher; pending items may merge
            // and inserting is enabled.
            t.beginPrepareVoucher();
            t.prepareVoucher.defaultPostPendingVoucherItemMergable = true;
            t.prepareVoucher.setEnableInsert(true);
            while (keys.hasMoreElements() && amounts.hasMoreElements())
            {
                ic = (String)keys.nextElement();
                BigDecimal strmb = (BigDecimal)amounts.nextElement();
                pb.setProgressText(new StringBuffer().append("\u53d1\u7968\u53f7: ").append(ic).toString());
                pb.setProgressValue(tr++);
                Object[] amt = (Object[])htamt.get(ic);
                // Only invoices with a sum(rmb) from ivoucher run the script; the rest are logged
                // as not found.
                if (amt != null && amt[1] != null)
                {
                    // ytrmb comes from the ivoucher sum and strmb from the summed TS_AMT, both at
                    // scale 2.
                    BigDecimal ytrmb = Type.toBigDecimal((Number)amt[1], 2);
                    t.setGlobalValue("bcode", amt[0]);
                    t.setGlobalValue("icode", ic);
                    t.setGlobalValue("ytrmb", ytrmb);
                    t.setGlobalValue("strmb", strmb);
                    t.execute();
                    continue;
                }
                Message.out.println(new StringBuffer()
                		.append("\u6ca1\u6709\u627e\u5230\u53d1\u7968\u53f7 ").append(ic)
                		.append(" \u7684\u5e94\u9000\u7a0e\u91d1\u989d!").toString());
            }
            pb.setProgressText("\u6b63\u5728\u751f\u6210\u51ed\u8bc1......");
            // Builds the vouchers from everything the script runs prepared.
            t.endPrepareVoucher();
            return;
		}
		catch (Exception e)
        {
		    e.printStackTrace(Message.out);
		    return;
        }
        finally
        {
            if (pb != null) pb.dispose();
        }
	}
}
