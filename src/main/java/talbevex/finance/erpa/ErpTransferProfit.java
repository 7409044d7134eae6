/*
 * Posts a period-end transfer voucher that moves the selected accounts' balances for the current
 * year and month onto the target account. init builds the select and count SQL over the balance
 * table and opens two in-memory side tables sorted on the code columns. transfer writes a
 * reversing entry for each balance row through ErpPubl.prepareVoucher and adds the same amounts
 * into a side table under the target account's key. doProfit then writes one counter-entry per
 * summed row. All entries share fldHash, the running entry number ino and the voucher number vno,
 * so init must run before either entry loop.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import melrarix.table.DataSetCodeNameMap;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

public class ErpTransferProfit
{
	DataSet gcodeDataSet;
	DataSetCodeNameMap acodeMap;
	/**
	 * vouFldDataSet says which voucher fields an account uses on a side; dProfit sums balances
	 * whose dc is 1 and cProfit sums all others, each per target key.
	 */
	TableDataSet vouFldDataSet, dProfit, cProfit;
	/**
	 * sortColumn lists the code columns read from each balance row and used as the key of both
	 * side tables; rNotNullFld is that list plus rcode and qtyunit, passed to prepareVoucher.
	 */
	String[] sortColumn, rNotNullFld;
	/**
	 * Per sort column, whether the target account uses that field on the debit (1) or credit (-1)
	 * side; an unused column is keyed as a single space, so such rows merge.
	 */
	boolean[] dProfitUsed, cProfitUsed;
	String pACode;
	/**
	 * vno stays -1 until prepareVoucher first returns a number; jACodeIndex is the position of
	 * acode in sortColumn, and transfer stops when it stays -1.
	 */
	int year, month, vno = -1, vtype, jACodeIndex = -1;
	Calendar vouDate;
	Hashtable fldHash;
	String expl;
	/**
	 * Taken and increased by every initFldHash call, so entries are numbered 1, 2, 3 and onward
	 * across the balance loop and both doProfit passes.
	 */
	int ino = 1;
	private BigDecimal zeroBigDecimal;
	private Variant variant = new Variant();
	/**
	 * Bound in order to the ? placeholders of both queries built by init: the kept bcode prefix
	 * first when set, then one acode prefix per selected account.
	 */
	private ArrayList likeParams = new ArrayList();

	public ErpTransferProfit()
	{
		pACode = ErpPubl.acode;
		year = ErpPubl.ymd[0];
		month = ErpPubl.ymd[1];
		vouDate = ErpPubl.vouDate[2];
		expl = ErpPubl.expl;
		vtype = ErpPubl.vouType;
		zeroBigDecimal = new BigDecimal(0.0).setScale(2);
	}

	/**
	 * Clearing the map keeps one entry's codes and amounts from leaking into the next. vno is
	 * added only once positive, so the first entry has none and later ones carry the number
	 * returned by the previous prepareVoucher call. flag adds the run's explanation, which
	 * transfer leaves out and sets per row instead.
	 */
	void initFldHash(boolean flag)
	{
		if (fldHash == null)
			fldHash = new Hashtable();
		else
			fldHash.clear();

		fldHash.put("year", new Integer(year));
		fldHash.put("month", new Integer(month));
		fldHash.put("vtype", new Integer(vtype));
		fldHash.put("ino", new Integer(ino++));
		if (vno > 0)
			fldHash.put("vno", new Integer(vno));

		fldHash.put("vdate", vouDate);
		if (flag)
			fldHash.put("expl", expl);
	}

	/**
	 * Does nothing unless acode and vdc are already in fldHash. For each optional field the
	 * account uses on that side, it adds a default: the voucher date as odate, zero for the rates
	 * and unit price, and the goods table's qtyunit for the entry's gcode when that unit is not
	 * blank.
	 */
	void initExtraFldHash() throws DataSetException
	{
		Object obj = fldHash.get("acode");
		if (obj == null)
			return;

		String s = (String)obj;
		obj = fldHash.get("vdc");
		if (obj == null)
			return;

		int i = ((Number)obj).intValue();
		if (ErpPubl.isFldUsed(vouFldDataSet, "odate", s, i, vtype))
			fldHash.put("odate", vouDate);

		if (ErpPubl.isFldUsed(vouFldDataSet, "taxrate", s, i, vtype))
			fldHash.put("taxrate", zeroBigDecimal);

		if (ErpPubl.isFldUsed(vouFldDataSet, "upric", s, i, vtype))
			fldHash.put("upric", zeroBigDecimal);

		if (ErpPubl.isFldUsed(vouFldDataSet, "rerate", s, i, vtype))
			fldHash.put("rerate", zeroBigDecimal);

		if (ErpPubl.isFldUsed(vouFldDataSet, "uerate", s, i, vtype))
			fldHash.put("uerate", zeroBigDecimal);

		if (ErpPubl.isFldUsed(vouFldDataSet, "qtyunit", s, i, vtype))
		{
			obj = fldHash.get("gcode");
			if (obj != null && Utilities.seekDataSet(gcodeDataSet, "gcode",
					(String)obj))
			{
				String s1 = gcodeDataSet.getString("qtyunit");
				if (s1.trim().length() > 0)
					fldHash.put("qtyunit", s1);
			}
		}
	}

	/**
	 * Counts rows for the progress bar, runs the select, writes one entry per balance row while
	 * summing into the side tables, then writes the counter-entries. Any exception stops the run;
	 * the finally block closes statements and tables and reports the outcome.
	 */
	void transfer()
	{
		Statement stmt = null;
		ResultSet resultSet = null;
		ProgressBar progressbar = null;
		boolean failed = false;
		try
		{
			String[] sqlSelects = init();
			// init shows its own error for missing selections; a missing acode column ends the run
			// silently here.
			if (sqlSelects == null || jACodeIndex < 0)
				return;

			Object obj = null;
			PreparedStatement countStmt = JDBC.getDefaultJdbcConnection().prepareStatement(sqlSelects[1]);
			try
			{
				bindLikeParams(countStmt);
				ResultSet countRs = countStmt.executeQuery();
				if (countRs.next())
					obj = countRs.getObject(1);
				countRs.close();
			}
			finally
			{
				countStmt.close();
			}
			int rowCount = obj != null ? ((Number)obj).intValue() : 0;
			progressbar = new ProgressBar("结转余额", rowCount);
			progressbar.setProgressText("正在生成分录......");
			PreparedStatement pstmt = JDBC.getDefaultJdbcConnection().prepareStatement(sqlSelects[0]);
			stmt = pstmt;
			bindLikeParams(pstmt);
			resultSet = pstmt.executeQuery();

			TableDataSet drTableDataSet;
			int j;
			String[] s1 = new String[j = sortColumn.length], s2 = new String[j];
			int n = 1;
			while (resultSet.next())
			{
				progressbar.setProgressValue(n++);
				initFldHash(false);

				// Columns are read by position in init's select order: the sort columns, then dc,
				// then one balance per ErpPubl.nameBalanceField, so m must advance in exactly that
				// order.
				int m = 1;
				for (int i = 0; i < j; i++)
					s1[i] = resultSet.getString(m++);

				// vdc
				obj = resultSet.getObject(m++);
				int dc = ((Number)obj).intValue();
				// The entry takes the opposite side: dc 1 gives vdc -1, and dc 0 or below gives
				// vdc 1, so a balance with dc -1 is posted with vdc 1.
				fldHash.put("vdc", new Integer(dc <= 0 ? 1 : -1));

				boolean[] useds = dc != 1 ? cProfitUsed : dProfitUsed;
				drTableDataSet = dc != 1 ? cProfit : dProfit;

				// Builds the target key s2: acode becomes the target account, bcode is mapped by
				// getBCodeByACode, other used columns keep the source value and unused ones become
				// a space.
				for (int i = 0; i < j; i++)
				{
					fldHash.put(sortColumn[i], s1[i]);
					if (useds[i])
						if (sortColumn[i].equals("bcode"))
							s2[i] = ErpPubl.getBCodeByACode(s1[i], pACode);
						else if (sortColumn[i].equals("acode"))
							s2[i] = pACode;
						else
							s2[i] = s1[i];
					else
						s2[i] = " ";
				}

				// seek
				boolean flag = true;
				// A key already present gets this row's amounts added; a new key gets a fresh row
				// holding just this row's amounts.
				if (!Utilities.seekDataSet(drTableDataSet, sortColumn, s2))
				{
					flag = false;
					drTableDataSet.insertRow(false);

					for (int i = 0; i < j; i++)
						drTableDataSet.setString(sortColumn[i], s2[i]);
				}

				for (int k = 0; k < ErpPubl.nameBalanceField.length; k++)
				{
					obj = resultSet.getObject(m++);
					if (obj == null)
						obj = zeroBigDecimal;

					// Each amount is rounded half-up to its field's scale before it goes into both
					// the entry and the running sum, so the counter-entries total what the
					// reversing entries moved; a null balance counts as zero.
					int l = ErpPubl.getScale(ErpPubl.nameBalanceField[k]);
					BigDecimal bigdecimal = Type.toBigDecimal((Number)obj)
							.setScale(l, BigDecimal.ROUND_HALF_UP);
					fldHash.put(ErpPubl.nameBalanceField[k], bigdecimal);
					if (flag)
					{
						BigDecimal bigdecimal1 = drTableDataSet
								.getBigDecimal(ErpPubl.nameBalanceField[k]);
						drTableDataSet.setBigDecimal(
								ErpPubl.nameBalanceField[k], bigdecimal1
										.add(bigdecimal));
					}
					else
						drTableDataSet.setBigDecimal(
								ErpPubl.nameBalanceField[k], bigdecimal);
				}
				drTableDataSet.post();
				// The per-row explanation is the transfer word followed by the source account's
				// full name.
				fldHash.put("expl", 
						new StringBuffer("结转").append(
								Utilities.findFullname(acodeMap, s1[jACodeIndex])).toString());
				initExtraFldHash();
				// Stored so the next initFldHash puts it in the next entry and the final dialog
				// can show it.
				vno = ErpPubl.prepareVoucher(fldHash, rNotNullFld, 0);
			}
			// Counter-entries are written only after every balance row has been summed, the
			// dProfit table first.
			doProfit(dProfit, progressbar);
			doProfit(cProfit, progressbar);
		}
		catch (Exception exception)
		{
			exception.printStackTrace(Message.out);
			failed = true;
		}
		finally
		{
			try
			{
				if (resultSet != null)
					resultSet.close();

				if (stmt != null)
					stmt.close();

				if (dProfit != null)
					dProfit.close();

				if (cProfit != null)
					cProfit.close();

				if (vouFldDataSet != null)
					vouFldDataSet.close();

				if (progressbar != null)
					progressbar.dispose();

				// The message appears only if at least one entry got a voucher number; when an
				// exception stopped the run part way, an error is shown instead.
				if (failed)
					Message.showErrorDialog("错误", vno > 0 ? new StringBuffer("第").append(vno).append
							("号凭证生成未完成！").toString() : "生成凭证出错！");
				else if (vno > 0)
					Message.showInformationDialog("提示", new StringBuffer("生成第").append(vno).append
							("号凭证！").toString());
			}
			catch (Exception exception1)
			{
			}
		}
	}

	/**
	 * Both queries get the same filter clauses in the same order, so one list binds placeholders
	 * 1, 2 and onward in each.
	 */
	private void bindLikeParams(PreparedStatement ps) throws SQLException
	{
		for (int i = 0; i < likeParams.size(); i++)
			ps.setString(i + 1, (String)likeParams.get(i));
	}

	/**
	 * Writes one entry per summed row, with vdc 1 for dProfit and -1 for cProfit, which offsets
	 * the reversing entries. Null amounts are left out of the entry, and an empty table returns
	 * before touching the progress bar.
	 */
	void doProfit(TableDataSet drTableDataSet, ProgressBar progressbar)
			throws DataSetException
	{
		int rowCount = drTableDataSet.getRowCount();
		if (rowCount <= 0)
			return;

		progressbar.setProgressMaxValue(rowCount);
		Integer integer = new Integer(drTableDataSet != dProfit ? -1 : 1);

		int n = 1;
		for (drTableDataSet.first(); drTableDataSet.inBounds(); drTableDataSet
				.next())
		{
			progressbar.setProgressValue(n++);
			initFldHash(true);

			fldHash.put("vdc", integer);
			for (int k = 0; k < sortColumn.length; k++)
				fldHash.put(sortColumn[k], drTableDataSet
						.getString(sortColumn[k]));

			for (int l = 0; l < ErpPubl.nameBalanceField.length; l++)
			{
				drTableDataSet.getVariant(ErpPubl.nameBalanceField[l], variant);
				if (!variant.isNull())
					fldHash.put(ErpPubl.nameBalanceField[l], variant
							.getAsBigDecimal());
			}
			initExtraFldHash();
			ErpPubl.prepareVoucher(fldHash, rNotNullFld, 0);
		}
	}

	/**
	 * Returns the main select and the count query, or null after an error dialog when no account
	 * is selected; it also fills sortColumn, the used flags and rNotNullFld.
	 */
	String[] init() throws DataSetException, SQLException
	{
		if (ErpPubl.multiColSels == null || ErpPubl.multiColSels.length() <= 0)
		{
			Message.showErrorDialog("错误", "没有指定要转出的科目！");
			return null;
		}

		gcodeDataSet = ErpPubl.getSharedTblDataSet('g');
		acodeMap = new DataSetCodeNameMap(
				ErpPubl.getSharedTblDataSet('a'), "acode", "aname");

		vouFldDataSet = new TableDataSet();
		ErpSetUnCheckLdg.getVoucherField(vouFldDataSet);

		dProfit = new TableDataSet();
		cProfit = new TableDataSet();
		Object obj = JDBC.sqlSelect3("select distinct fieldname from bfield where fieldname like '_code'");
		boolean vouGAttrUse = JDBC.sqlSelectInt(
				"select count(*) from flddef where tblid=27 and fldname like 'gattr_'") > 0;
		
		// When the voucher table defines gattr fields, attrCount columns are inserted right after
		// gcode; acode, gcode, bcode with attrCount 2 becomes acode, gcode, gattr1, gattr2, bcode.
		if (vouGAttrUse)
		{
			Object[][] o = (Object[][])obj;
			obj = new Object[o.length + ErpGCodeDialogPanel.attrCount][];
			for (int pos = 0, i = 0; i < o.length; i++)
			{
				Object[] objs = new Object[o[i].length];
	            for (int j = 0; j < o[i].length; j++)
	                objs[j] = o[i][j];
				
	            ((Object[][])obj)[pos++] = objs;
				if (!"gcode".equals(o[i][0]))
					continue;

				for (int k = 0; k < ErpGCodeDialogPanel.attrCount; k++)
				{
		            objs = new Object[o[i].length];
		            objs[0] = new StringBuffer("gattr").append(k + 1).toString();
					((Object[][])obj)[pos++] = objs;
				}
			}
		}
		
		int j = ((Object[][])obj).length;
		sortColumn = new String[j];
		dProfitUsed = new boolean[j];
		cProfitUsed = new boolean[j];
		rNotNullFld = new String[j + 2];
		rNotNullFld[j] = "rcode";
		rNotNullFld[j + 1] = "qtyunit";
		String s = null;
		for (int l = 0; l < j; l++)
		{
			sortColumn[l] = (String)((Object[][])obj)[l][0];

			if (sortColumn[l].equals("acode"))
				jACodeIndex = l;

			rNotNullFld[l] = sortColumn[l];
			if (s == null)
				s = new StringBuffer("balance.").append(sortColumn[l]).toString();
			else
				s = new StringBuffer(s).append(",balance.").append(sortColumn[l]).toString();

			dProfit.addColumn(sortColumn[l], 16);
			dProfitUsed[l] = ErpPubl.isFldUsed(vouFldDataSet, sortColumn[l], pACode, 1, vtype);

			cProfit.addColumn(sortColumn[l], 16);
			cProfitUsed[l] = ErpPubl.isFldUsed(vouFldDataSet, sortColumn[l], pACode, -1, vtype);
		}

		// The select list is the prefixed sort columns, then dc, then each balance field name with
		// "balance" appended.
		s = new StringBuffer(String.valueOf(s)).append(",dc").toString();
		for (int l = 0; l < ErpPubl.nameBalanceField.length; l++)
		{
			dProfit.addColumn(ErpPubl.nameBalanceField[l], 10);
			cProfit.addColumn(ErpPubl.nameBalanceField[l], 10);
			s = new StringBuffer(s).append(",").append(ErpPubl.nameBalanceField[l]).append("balance").toString();
		}
		dProfit.setSort(new SortDescriptor(null, sortColumn, null, false,
				false, null));
		dProfit.open();
		cProfit.setSort(new SortDescriptor(null, sortColumn, null, false,
				false, null));
		cProfit.open();
		String s1 = new StringBuffer("select count(*) from balance where (year=").append(year).append
				(") and (").append("month=").append(month).append(")").toString();
		String s2 = new StringBuffer("select ").append
				(s).append(" from balance,acode where (balance.acode=acode.acode)").append(" and (year=").append(year).append(")").append(" and (month=").append(month).append(")").toString();

		likeParams.clear();
		// With a kept bcode level, only rows whose bcode starts with ErpPubl.keptBCode are taken.
		if (ErpConfig.getKeepVouByBCodeLevl() > 0)
		{
			s2 = new StringBuffer(s2).append(" and (bcode like ?)").toString();
			s1 = new StringBuffer(s1).append(" and (bcode like ?)").toString();
			likeParams.add(new StringBuffer().append(ErpPubl.keptBCode).append("%").toString());
		}

		// Each selection flag other than "0" adds an acode clause, joined by OR, bound to the text
		// before ':' in the multiCols item at the same position; flags "1,0" with items
		// "1001:a^1002:b" give one clause bound to "1001%".
		String[] tmpSels = Utilities.splitString(ErpPubl.multiColSels, ',');
		String[] tmpCols = Utilities.splitString(ErpPubl.multiCols, '^');
		String tmpSql = "";
		for (int m = 0; m < tmpSels.length; m++)
		{
			if (tmpSels[m].equals("0"))
				continue;

			int n = tmpCols[m].indexOf(':');
			if (tmpSql.length() > 0)
				tmpSql = new StringBuffer(tmpSql).append(" or ").toString();

			tmpSql = new StringBuffer(tmpSql).append("balance.acode like ?").toString();
			likeParams.add(new StringBuffer(tmpCols[m].substring(0, n)).append("%").toString());
		}
		if (tmpSql.length() > 0)
		{
			s2 = new StringBuffer(s2).append(" and (").append(tmpSql).append(")").toString();
			s1 = new StringBuffer(s1).append(" and (")
					.append(tmpSql).append(")").toString();
		}
		else
		{
			// Selections that are all "0" get the same error as an empty selection.
			Message.showErrorDialog("错误", "没有指定要转出的科目！");
			return null;
		}

		s2 = new StringBuffer(s2).append(" order by balance.acode").toString();
		return new String[]
		{ s2, s1 };
	}

	/**
	 * Passes whether a bcode level is kept to the confirmation dialog and runs one transfer on a
	 * new instance only when confirmed.
	 */
	public static void transferProfit() throws SQLException
	{
		boolean flag = ErpConfig.getKeepVouByBCodeLevl() > 0;
		if (!ErpDialogPanel.askTransferProfit("结转凭证", flag))
			return;

		ErpTransferProfit erptransferprofit = new ErpTransferProfit();
		erptransferprofit.transfer();
	}
}
