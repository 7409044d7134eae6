/*
 * Lets a save in the asset value change grid also book an accounting voucher for the period in ym
 * (ym[0] year, ym[1] month). Row validation requires an ovalue amount and an asset code. Moving to
 * a row records its amount in ovalue_old. After the superclass saves, doSaveChanges branches on
 * whether the row has an id. With no id, it builds a voucher: an hvoucher header (unless an
 * existing voucher number was chosen), one ivoucher line, and an update that points fa_card.id at
 * the voucher. With an id and a changed amount, it only reopens the linked voucher in a window.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import oracle.sql.ROWID;

import melrarix.util.JDBC;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVoucher;
import talbevex.finance.erpdata.ErpdataConfig;

//--------------------------------------------------------------------------

/**
 * To do extra work when saving, e.g. keep voucher
 */
class FixedAssetsAppOriginalValueChangeGrid extends FADecreaseGrid {
	/**
	 * Period used by every voucher query; the constructor keeps the caller's array itself, so
	 * later changes to it by the caller are seen here.
	 */
	private final int[] ym;

	FixedAssetsAppOriginalValueChangeGrid(int[] pym) {
		super();
		ym = pym;
	}

	/**
	 * Returns null for a valid row. The amount message depends on FixedAssetsApp.typeIndex: 0 and
	 * 2 each have one, and any other value adds none. Any exception while reading columns is
	 * swallowed, and the text built so far is returned.
	 */
	protected String getRowErrorText() {
		String strError = null;
		Variant varCol = new Variant();

		try {
			dataSet.getVariant("ovalue", varCol);
			if (varCol.isNull() || varCol.toString().trim().length() == 0) {
				if (FixedAssetsApp.typeIndex == 0)
					strError = "原值增加量不能为空！";
				else if (FixedAssetsApp.typeIndex == 2)
					strError = "原值减少量不能为空！";
			}

			dataSet.getVariant("fcode", varCol);
			// The else binds to the inner if, so with an amount error the code message is appended
			// to it; otherwise the code message starts the text.
			if (varCol.isNull() || varCol.toString().trim().length() == 0)
				if (strError != null)
					strError += "资产编码不能为空！";
				else
					strError = "资产编码不能为空！";
		} catch (Exception ex) {
		}

		return strError;
	}

	/**
	 * Amount the row held when it was reached, set in onRowNavigated and compared in doSaveChanges
	 * to decide whether a linked voucher is shown again.
	 */
	BigDecimal ovalue_old;

	/**
	 * Reads the amount after the superclass has moved to the row, so ovalue_old holds the stored
	 * value before any editing; a failed read leaves the previous value in place.
	 */
	protected void onRowNavigated(boolean newRow) {
		super.onRowNavigated(newRow);

		try {
			Variant varTmp = new Variant();
			dataSet.getVariant("ovalue", varTmp);
			ovalue_old = varTmp.getAsBigDecimal();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs after the superclass has saved the row, and a row without fcode stops here. A null id
	 * means no voucher is linked yet, so one is generated if the user agrees. Otherwise the linked
	 * voucher is only reopened, and only when the amount changed.
	 */
	protected void doSaveChanges() throws DataSetException {
		super.doSaveChanges();

		Variant varId = new Variant();
		Variant varValue = new Variant();
		Variant varTcode = new Variant();
		Variant varBcode = new Variant();
		Variant varStatus = new Variant();
		Variant varFcode = new Variant();

		dataSet.getVariant("id", varId);
		dataSet.getVariant("tcode", varTcode);
		dataSet.getVariant("bcode", varBcode);
		dataSet.getVariant("status", varStatus);
		dataSet.getVariant("fcode", varFcode);	
		if (varFcode.isNull()) return;

		// Also decides the form of the voucher key: rowid text on Oracle, a numeric id elsewhere,
		// both in fa_card.id and in the queries below.
		boolean bOracle = JDBC.currentDatabaseType == 4; // Oracle database
		if (varId.isNull()) {
			// Ask a permission to generate a voucher.
			if (!FixedAssetsDialog.askForKeepVoucher(ym)) return;
			
			try {
				int vtype=0;
				// When vouchers are kept by department level, the voucher type must be in the
				// user's vtypelimit list, which is placed inside an IN clause. An empty list shows
				// a prompt and returns before anything is written.
				if(FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
					String strVtypeLimit = JDBC.sqlSelectString((java.sql.Connection)null,"select vtypelimit from users where usercode ='"
					    	+ ErpdataConfig.getCurrentConfig().curUserCode + "'" );
					if(strVtypeLimit == null || strVtypeLimit.equals(null) || strVtypeLimit.length() <= 0) {
				    	JOptionPane.showMessageDialog(null,"请定义该部门凭证类别","提示",JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					vtype = JDBC.sqlSelectInt((java.sql.Connection)null,"select vtype from vtype where vname='"+ FixedAssetsApp.sVoucherType + "' and vtype in ("+ strVtypeLimit + ")");				
				}else{
					vtype = JDBC.sqlSelectInt((java.sql.Connection)null,"select vtype from vtype where vname='"+ FixedAssetsApp.sVoucherType + "'");
				}

				String fa_tcode_acode = null;
				// selectString binds the type code and returns null when fa_tcode has no matching
				// row, which triggers the fallback below.
				fa_tcode_acode = selectString("select fa_acode from fa_tcode where tcode=?", varTcode.toString());
				// if fa_tcode does not bind an entry, use the application option
				if (fa_tcode_acode == null || fa_tcode_acode.trim().length() == 0)
					fa_tcode_acode = MainApp.getAppOptionAsText(132, 20);
				// The department code comes from the row's bcode together with the chosen account,
				// and it is later bound as the ivoucher bcode parameter.
				String bcode = ErpPubl.getBCodeByACode(varBcode.toString(), fa_tcode_acode);

				String strID = new String();
				String strHvchSql = new String();
				String strIvchSql = new String();

				// In SQL LIKE the underscore matches exactly one character, so only five-character
				// names ending in code are returned, such as acode or bcode.
				Object[] oFields = JDBC.sqlSelect2((java.sql.Connection)null, "select fieldname from bfield where fieldname like '_code'");
				String strGCodeFields = new String();
				String strGCodeValues = new String();
				String attrFields = "";
				String attrValues = "";
				// construct a column part of ivoucher
				//遍历数据库字典，凡bfield表里不以a和b开头的_code，都认为是“关联码”。
				for (int i = 0; i < oFields.length; i++) {
					String strName=oFields[i].toString();
					// Each kept column is paired with a single-space literal so the insert
					// supplies all of them. For example, two names xcode and ycode give the field
					// list xcode,ycode and the value list ' ',' '.
					if(strName.charAt(0)!='a' && strName.charAt(0)!='b') {
						if (strGCodeFields.length() > 0)
							strGCodeFields += ",";
						strGCodeFields += strName;
						if (strGCodeValues.length() > 0)
							strGCodeValues += ",";
						strGCodeValues += "' '";
					}
				}
				// rcode, qcode and qtyunit are always added with blank values after the discovered
				// columns.
				strGCodeFields += ",rcode,qcode,qtyunit";
				strGCodeValues += ",' ',' ',' '";
				//加入自定义列
				Object[] oattrFields = JDBC.sqlSelect2((java.sql.Connection)null,"select fldname from flddef where tblid=27 and fldname like 'gattr%'");
				if (oattrFields != null && oattrFields.length > 0) {
					for(int i = 0; i < oattrFields.length; ++i) {
						attrFields += ",";
						attrFields += oattrFields[i].toString();
						attrValues += ",";
						attrValues += "' '";
					}
				}

				String expl_tmp = new String();
				if(FixedAssetsApp.typeIndex == 0)
					expl_tmp = "资产原值增加";
				else if(FixedAssetsApp.typeIndex == 2)
					expl_tmp = "资产原值减少";
				String strTemp = FixedAssetsApp.createVoucherExpl(dataSet, ym);	//Get sExpl for ivoucher
				if(strTemp == null || strTemp.equals(null))
					strTemp = "";
				// The line explanation is the type prefix, a colon, then the createVoucherExpl
				// text. A null text gives prefix plus colon, and a typeIndex other than 0 or 2
				// leaves the prefix empty.
				expl_tmp = expl_tmp + ":" + strTemp;
			    String strUser = ErpdataConfig.getCurrentConfig().userName;	    		//Get username for hvoucher

				// Get voucher order no.
				int vno = 0;
			    boolean bVoucherNoByMe= false;
				// A typed voucher number means the new line is added to an existing voucher. That
				// voucher must exist in this period and type and must have been prepared by the
				// current user, or a prompt is shown and nothing is written. With no typed number,
				// the next free number is used.
				if(FixedAssetsApp.sVoucherNo != null && !FixedAssetsApp.sVoucherNo.equals("") && !FixedAssetsApp.sVoucherNo.equals(" ")) {
					int iTempVno = vno;
					int iVocherCount = 0;
					try {
						vno = Integer.parseInt(FixedAssetsApp.sVoucherNo);
						iVocherCount = JDBC.sqlSelectInt((java.sql.Connection)null,"select count(*) from hvoucher where year="+ ym[0] + " and month="+ ym[1] + " and vtype="+ vtype + " and vno="+ vno);
					} catch (NumberFormatException e) {
					}
					// A non-numeric entry also ends here, because the count stays 0 when parsing
					// fails.
					if(iVocherCount == 0) {
						JOptionPane.showMessageDialog(null,"凭证号输入错误！","提示",JOptionPane.INFORMATION_MESSAGE);
						vno = iTempVno;
						return;
					}else{
						String sVoucherRepmap = "";
						sVoucherRepmap = JDBC.sqlSelectString((java.sql.Connection)null,"select vprepare from hvoucher where year="+ ym[0] + " and month="+ ym[1] + " and vtype="+ vtype + " and vno="+ vno);
						if(!ErpdataConfig.getCurrentConfig().userName.equals(sVoucherRepmap)) {
							JOptionPane.showMessageDialog(null,"制单人不同,不能生成凭证！","提示",JOptionPane.INFORMATION_MESSAGE);
							return;
						}
						// bVoucherNoByMe records that the header already exists, so the hvoucher
						// insert below is skipped.
						vno = Integer.parseInt(FixedAssetsApp.sVoucherNo);
						bVoucherNoByMe = true;
					}
				}else{
					// The next number is one past the period's highest for this type; for example,
					// a maximum of 41 gives 42.
					vno = JDBC.sqlSelectInt((java.sql.Connection)null,"select max(vno) from hvoucher where year="+ ym[0] + " and month="+ ym[1] + " and vtype="+ vtype);
					vno++;
					bVoucherNoByMe = false;
				}

			    dataSet.getVariant("ovalue", varValue);
				BigDecimal ovalue = varValue.getAsBigDecimal();
				// Amounts are limited to four decimals, rounding half up: 12.34565 becomes
				// 12.3457, while a scale of four or less is kept unchanged.
				if(ovalue.scale() > 4)
					ovalue = ovalue.setScale(4, BigDecimal.ROUND_HALF_UP);
				
				// The line number continues from the highest ino already in the target voucher, so
				// adding to an existing voucher keeps its numbering in sequence.
				int ino = JDBC.sqlSelectInt((java.sql.Connection)null,"select max(ino) from ivoucher where year="+ ym[0] + " and month="+ ym[1] + " and vtype="+ vtype + " and vno="+ vno);
				ino++;

				// The voucher date is the last day of the period, written as year-month-day
				// without zero padding. On Oracle it is wrapped in to_date; elsewhere it is a
				// quoted literal.
				strTemp = ym[0] + "-" + ym[1] + "-" + Utilities.getDaysOfMonth(ym[0], ym[1]);
				if(bOracle)
					strTemp = "to_date('" + strTemp + "','yyyy-mm-dd')";
				else
					strTemp = "'" + strTemp + "'";

				//Insert into hvoucher, fixed field
				String strHvchValues = ym[0] + "," + ym[1] + ","+ vtype + "," + vno + "," + strTemp + "," + "0"+ ",?" ; //appendix and voucherprepare
				// vappendix is fixed at 0, and the preparer's user name is bound as the only
				// parameter.
				strHvchSql = "insert into hvoucher (year,month,vtype,vno,vdate,vappendix,vprepare) values("	+ strHvchValues + ")";
				
				//Insert into ivoucher, fixed field
				String strIvchHead = ym[0] + "," + ym[1] + "," + vtype + "," + vno + "," + ino + "," + strTemp + ",?" + ",";
				String strIvchValues = new String();
				if (FixedAssetsApp.typeIndex == 0)
					strIvchValues = strIvchHead + "1,?,?," + ovalue + "," + "0,";
				else if (FixedAssetsApp.typeIndex == 2)
					strIvchValues = strIvchHead + "-1,?,?," + ovalue + "," + "0,";
				strIvchSql = "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept," + strGCodeFields + attrFields + ") values("+ strIvchValues + strGCodeValues + attrValues + ")";

				if (!bVoucherNoByMe) {
					ResultSet rs = null;
					// Uses the default connection. A SQLException is rethrown after the finally
					// block closes the statement, and it reaches the outer catch that shows the
					// failure dialog.
					java.sql.PreparedStatement stmt = JDBC.getDefaultJdbcConnection().prepareStatement(strHvchSql);
					try {
						stmt.setString(1, strUser);
						stmt.executeUpdate();
					} catch (SQLException e) {
						throw e;
					} finally {
						try {
							if (rs != null)
								rs.close();
							stmt.close();
						} catch (SQLException e) {
						}
					}
				}
				ResultSet rs = null;
				java.sql.PreparedStatement stmt = JDBC.getDefaultJdbcConnection().prepareStatement(strIvchSql);
				try {
					stmt.setString(1, expl_tmp);
					stmt.setString(2, fa_tcode_acode);
					stmt.setString(3, bcode);
					stmt.executeUpdate();
				} catch (SQLException e) {
					throw e;
				} finally {
					try {
						if (rs != null)
							rs.close();
						stmt.close();
					} catch (SQLException e) {
					}
				}		

				String strVoucherSql, strUpdate;

				// The new voucher is read back by period, type and number, giving its rowid on
				// Oracle or its id elsewhere. That key is written into the fa_card rows of this
				// period, status and asset code, and also selects the voucher shown in the window.
				if (bOracle) {
					Object oRowid = JDBC.sqlSelect1((java.sql.Connection)null, "select rowid from hvoucher where year="+ ym[0] + " and month="+ ym[1] + " and vtype="+ vtype + " and vno="+ vno);
					if (oRowid instanceof ROWID) {
						ROWID rowidResolved = (ROWID) oRowid;
						strID = Utilities.getOracleRowIdAsString(rowidResolved);
					}
					strUpdate = "update fa_card set id='"	+ strID	+ "' where year=" + ym[0] + " and month="+ ym[1]
						    + " and status=" + varStatus.toString() + "  and fcode=?";
					strVoucherSql = "select rowid,hvoucher.* from hvoucher where rowid='"	+ strID + "'";
				} else {
					// Get id of the new voucher
					int id = JDBC.sqlSelectInt((java.sql.Connection)null,"select id from hvoucher where year="+ ym[0] + " and month="+ ym[1] + " and vtype="+ vtype + " and vno="+ vno);
					strUpdate = "update fa_card set id=" + id + " where year="+ ym[0] + " and month="+ ym[1] + " and status="+ varStatus.toString()
							    + "  and fcode=?";
					strVoucherSql = "select * from hvoucher where id=" + id;
				}

				// Now update the asset.
				rs = null;
				stmt = JDBC.getDefaultJdbcConnection().prepareStatement(strUpdate);
				try {
					stmt.setString(1, varFcode.toString());
					stmt.executeUpdate();
				} catch (SQLException e) {
					throw e;
				} finally {
					try {
						if (rs != null)
							rs.close();
						stmt.close();
					} catch (SQLException e) {
					}
				}

				// Opens the voucher just written in a window for the same period and type.
				ErpVoucher.createVoucherWindow(0, strVoucherSql, ym[0], ym[1],	vtype);
			} catch (Exception ex) {
				// Every failure in generation, including a rethrown SQLException, ends in this
				// dialog, so voucher problems never escape doSaveChanges.
				JOptionPane.showMessageDialog(null,"生成凭证失败：" + ex.getMessage(),"提示",JOptionPane.ERROR_MESSAGE);
			}
			
		} else {
			dataSet.getVariant("ovalue", varValue);
			BigDecimal new_ovalue = varValue.getAsBigDecimal(); 
			// An unchanged amount leaves the linked voucher alone; a changed one only reopens it
			// for the user, and no voucher lines are altered here.
			if (ovalue_old.equals(new_ovalue))
				return;

			try {
				// display a precreated voucher.
				String strVoucherSql = new String();
				String rowId = new String();
				int year, month, vtype;
				// The stored id is rowid text on Oracle and an integer elsewhere. Year, month and
				// vtype are read from the voucher itself, not from ym.
				if (bOracle) {
					rowId = varId.toString();
					strVoucherSql = "select rowid,hvoucher.* from hvoucher where rowid='"+ rowId + "'";
					year = JDBC.sqlSelectInt((java.sql.Connection)null,"select year from hvoucher where rowid='"+ rowId + "'");
					month = JDBC.sqlSelectInt((java.sql.Connection)null,"select month from hvoucher where rowid='"+ rowId + "'");
					vtype = JDBC.sqlSelectInt((java.sql.Connection)null,"select vtype from hvoucher where rowid='"+ rowId + "'");
				} else {
					int id = varId.getAsInt();
					strVoucherSql = "select * from hvoucher where id=" + id;
					year = JDBC.sqlSelectInt((java.sql.Connection)null,"select year from hvoucher where id=" + id);
					month = JDBC.sqlSelectInt((java.sql.Connection)null,"select month from hvoucher where id=" + id);
					vtype = JDBC.sqlSelectInt((java.sql.Connection)null,"select vtype from hvoucher where id=" + id);
				}
				ErpVoucher.createVoucherWindow(0, strVoucherSql, year, month,vtype);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Runs one query with a single bound string and returns the first column of the first row, or
	 * null when there is no row. The result set is closed before the statement, even if reading
	 * fails.
	 */
	private static String selectString(String sql, String param) throws Exception {
		java.sql.PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}
