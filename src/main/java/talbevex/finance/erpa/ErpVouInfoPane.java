/*
 * Displays a read-only summary of the current voucher line in a 64-pixel info pane. addText shows
 * the account code and full name, then walks the voucher field definitions and prints each
 * visible, non-empty field with its display name, looked-up code name or formatted value. Field
 * visibility depends on account and field property bits, debit/credit masks and department limits
 * from getVtypeBCode. getQFTotal sums quantity and foreign currency over lines sharing the account
 * and direction, and the totals are printed beside gcode and fcode. Code-to-name maps are built
 * lazily and cached per field name in codeNameHash for the pane's lifetime.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Hashtable;

import melrarix.awt.InfoPane;
import melrarix.table.CodeNameMap;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataSetCodeNameMap;
import melrarix.table.Table;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.SelectGCodeDlg;

public class ErpVouInfoPane extends InfoPane {

	/**
	 * Passes a null department limit, so getVtypeBCode falls back to the vtype table.
	 */
	public ErpVouInfoPane(TableDataSet vouFieldDataSet, DataSet aVouDataSet) {
		this(vouFieldDataSet, aVouDataSet, null);
	}

	public ErpVouInfoPane(TableDataSet vouFieldDataSet, DataSet aVouDataSet,
			String aVtype_bcode) 
	{
		Font font = new Font("Dialog", Font.PLAIN, 14);
		setFont(font);
		setPreferredSize(new Dimension(0, 64));

		vouDataSet = aVouDataSet;
		vouFldDataSet = vouFieldDataSet;
		vtype_bcode = aVtype_bcode;

		// Book mode is on when app option 2202/1 exists; option 2202/11 then gives the account
		// prefix that decides the qty scale in addText.
		bBookMode = ErpPubl.getAppOptionAsText(2202, 1) != null;
		if (bBookMode) {
			yclACode1 = ErpPubl.getAppOptionAsText(2202, 11);
		}

		// With no field dataset supplied, the pane loads its own and marks it to be closed in
		// finalize.
		if (vouFldDataSet == null) {
			closeVouFldDataSet = true;
			vouFldDataSet = new TableDataSet();
			try {
				ErpSetUnCheckLdg.getVoucherField(vouFldDataSet);
			} catch (Exception ex) {
				ex.printStackTrace(Message.out);
			}
		}
	}

	public void setVtypeBCode(String aVtype_bcode) {
		vtype_bcode = aVtype_bcode;
	}

	/**
	 * The cache is checked first, so a map once built is reused whatever explType or xxx later
	 * calls pass; a negative explType returns null without caching. A positive type loads
	 * explcode/expl pairs for that type and caches them even if loading failed. Type 0 needs bit 1
	 * of xxx and a five-letter name ending in "code" other than qcode, and maps code to the first
	 * letter plus "name", e.g. gcode to gname; null results are not cached, so they are retried.
	 */
	CodeNameMap getCodeNameMap(String fieldName, int explType, int xxx) {
		Object obj = codeNameHash.get(fieldName);
		if (obj != null)
			return (CodeNameMap) obj;
		if (explType < 0)
			return null;

		if (explType > 0) {
			CodeNameSortedArray codeNameMap = new CodeNameSortedArray();
			try {
				codeNameMap
						.loadFromJdbc(null, new StringBuffer(
								"select explcode,expl from expl where expltype=")
								.append(explType).append(" order by explcode")
								.toString());
			} catch (Exception ex) {
				ex.printStackTrace(Message.out);
			}
			codeNameHash.put(fieldName, codeNameMap);
			return codeNameMap;
		} else { // explType==0 则按缺省处理
			if ((xxx & 1) != 0
					&& fieldName.length() == 5 && fieldName.endsWith("code")
					&& !fieldName.equals("qcode")) {
				DataSet tableDataSet = ErpPubl
						.getSharedTblDataSet(fieldName);
				if (tableDataSet == null)
					return null;
				CodeNameMap m = null;
				// With other-option bit 8 set, gcode uses the selection dialog bound to vouTable
				// instead of a plain dataset map.
				if ((ErpConfig.getOtherOption0() & 8) != 0
						&& fieldName.equals("gcode")) {
					SelectGCodeDlg m1 = new SelectGCodeDlg(tableDataSet);
					m1.setTable(vouTable);
					m = m1;
				} else
					m = new DataSetCodeNameMap(tableDataSet, fieldName,
							new StringBuffer().append(fieldName.charAt(0))
									.append("name").toString());

				codeNameHash.put(fieldName, m);
				return m;
			}
		}

		return null;
	}

	String getCodeName(String FieldName, int explType, int xxx, String code) {
		CodeNameMap m = getCodeNameMap(FieldName, explType, xxx);
		if (m == null)
			return null;
		// Bit 8 of xxx asks for the full name; addText passes 9 for acode, setting both bit 1
		// (default map) and bit 8.
		if ((xxx & 8) != 0) {
			if (m instanceof SelectGCodeDlg) {
				return ((SelectGCodeDlg) m).getFullNameByCode(code);
			} else {
				return Utilities.findFullname(m, code);
			}
		} else
			return m.getNameByCode(code);
	}

	/**
	 * Closes the field dataset only when this pane created it.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		if (closeVouFldDataSet) {
			try {
				vouFldDataSet.close();
			} catch (Exception ex) {
				ex.printStackTrace(Message.out);
			}
		}
	}

	/**
	 * Resets both totals to zero, then returns early if the current line has neither currency nor
	 * goods code. Otherwise it reads every row by index: rows with the same account and direction
	 * add their qty and fcy, and vouOption1 bits 0x4000 and 0x8000 further require the same gcode
	 * or fcode. Example: two matching rows with qty 2.5 and 1.25 give 3.75, then rounded half-up
	 * to the qty scale.
	 */
	void getQFTotal(String code, int deDuctionSign) throws DataSetException {
		fcyTotal = qtyTotal = zeroBigDecimal;
		String fcode = vouDataSet.getString("fcode");
		String gcode = vouDataSet.getString("gcode");
		// items without currency or goods (e.g. written by other modules) hold null
		if (fcode == null)
			fcode = "";
		if (gcode == null)
			gcode = "";
		if (fcode.trim().length() <= 0 && gcode.trim().length() <= 0)
			return;
		String acode;
		int iVdc;
		int rows = vouDataSet.getRowCount();
		for (int i = 0; i < rows; i++) {
			vouDataSet.getVariant("vdc", i, variant);
			iVdc = variant.getAsInt();
			vouDataSet.getVariant("acode", i, variant);
			acode = variant.getString();
			if (code.equals(acode) && deDuctionSign == iVdc) {
				boolean mustMatch;
				mustMatch = true;
				if ((ErpConfig.getVouOption1() & 0x4000) != 0) {
					vouDataSet.getVariant("gcode", i, variant);
					if (!gcode.equals(variant.getString()))
						mustMatch = false;
				}
				if (mustMatch) {
					vouDataSet.getVariant("qty", i, variant);
					if (!variant.isNull())
						qtyTotal = qtyTotal.add(variant.getAsBigDecimal());
				}
				mustMatch = true;
				if ((ErpConfig.getVouOption1() & 0x8000) != 0) {
					vouDataSet.getVariant("fcode", i, variant);
					if (!fcode.equals(variant.getString()))
						mustMatch = false;
				}
				if (mustMatch) {
					vouDataSet.getVariant("fcy", i, variant);
					if (!variant.isNull())
						fcyTotal = fcyTotal.add(variant.getAsBigDecimal());
				}
			}
		}
		// Foreign currency always ends with 2 decimals.
		fcyTotal = fcyTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
		qtyTotal = qtyTotal.setScale(ErpPubl.getScale("qty"),
				BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Returns null when department-level voucher keeping is off; a limit given by the caller wins.
	 * Otherwise bcodeslimit is read for the current line's vtype and cached with that vtype, so
	 * consecutive lines of one type make a single query.
	 */
	private String getVtypeBCode() {
		if (ErpConfig.getKeepVouByBCodeLevl() <= 0)
			return null;

		if (vtype_bcode != null)
			return vtype_bcode;

		int vouType;
		try {
			vouDataSet.getVariant("vtype", variant);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
			return null;
		}
		vouType = variant.getAsInt();

		if (oldVtype != vouType) {
			oldVtype = vouType;
			try {
				oldVtypeBCode = JDBC
						.sqlSelectString(new StringBuffer(
								"select bcodeslimit from vtype where vtype=")
								.append(vouType).toString());
				return oldVtypeBCode;
			} catch (Exception ex) {
				ex.printStackTrace(Message.out);
			}
			return null;
		} else
			return oldVtypeBCode;
	}

	public void addText() {
		clear();

		try {
			String acode = vouDataSet.getString("acode");
			if (acode == null || acode.trim().equals(""))
				return;
			vouDataSet.getVariant("vdc", variant);// 取出C/D信号
			int iVdc = variant.getAsInt();
			// Any direction other than 1 or -1 is treated as 1.
			if (iVdc != 1 && iVdc != -1) {
				iVdc = 1;
			}

			getQFTotal(acode, iVdc);

			// 显示科目代码和科目名称
			addText(green, new StringBuffer(acode).append(':').toString());
			addText(Color.black, getCodeName("acode", 0, 9, acode));
			addNewLine();

			// 显示其它信息
			int acctProperty = 0;
			{
				// Property stays 0 when the account is not found, which hides every type-0 field
				// except bcode in the loop below.
				DataSet tableDS = ErpPubl.getSharedTblDataSet('a');
				if (Utilities.seekDataSet(tableDS, "acode", acode)) {
					tableDS.getVariant("property", variant);
					acctProperty = variant.getAsInt();
				}
			}
			vouFldDataSet.first();
			while (vouFldDataSet.inBounds()) {

				String fieldName = vouFldDataSet.getString("fldname");
				// acode is already shown on the first line.
				if (fieldName.equals("acode") || fieldName.equals("rmb")) {
					vouFldDataSet.next();
					continue;
				}
				short explType = vouFldDataSet.getShort("id");
				String code = vouFldDataSet.getString("bcode");
				if (!ErpVoucher.IVoucherRecordTable.isBCodeMatched(code,
						getVtypeBCode())) {
					vouFldDataSet.next();
					continue;
				}

				if (explType == 0) {
					vouFldDataSet.getVariant("property", variant);
					int iFldProperty = variant.getAsInt();
					String dcMask = vouFldDataSet.getString("dcmask");
					// For type-0 fields other than bcode the field is hidden when the account and
					// field properties share no bit, or when dcmask matches the direction key or
					// the "E" key. Example: acode 1001 with vdc -1 tests "D1001" and "E1001", and
					// vdc 1 tests "C1001".
					if (!fieldName.equals("bcode")
							&& ((acctProperty & iFldProperty) == 0
									|| Utilities.likeOneOf(
											new StringBuffer(iVdc != 1 ? "D"
													: "C").append(acode)
													.toString(), dcMask) || Utilities
									.likeOneOf(
											new StringBuffer("E").append(acode)
													.toString(), dcMask))) {
						vouFldDataSet.next();
						continue;
					}
				}

				// Null values and blank strings are skipped, so only filled fields take space.
				vouDataSet.getVariant(fieldName, dataVar);
				if (dataVar.isNull()) {
					vouFldDataSet.next();
					continue;
				}

				// 该字段不为空
				int ytpe = dataVar.getType();
				if (ytpe == Variant.STRING
						&& dataVar.getString().trim().equals("")) {
					vouFldDataSet.next();
					continue;
				}

				// 输出字段说明
				addText(Color.blue, new StringBuffer(
						vouFldDataSet.getString("dispname")).append(':')
						.toString());

				// For code fields the code is shown in green followed by its name; with no name
				// the raw text is shown in black.
				if (ytpe == Variant.STRING) {
					vouFldDataSet.getVariant("flags", variant);
					int flags = variant.getAsInt();
					String name = getCodeName(fieldName, explType, flags,
							dataVar.getString());
					if (name != null && !name.equals("")) {
						addText(green, dataVar.getString());
						addText(Color.black, name);
					} else {
						addText(Color.black, dataVar.getString());
					}

					// print summary value
					if (fieldName.equals("gcode") && qtyTotal.signum() != 0) {
						addText(Color.black, new StringBuffer("(合计:")
								.append(qtyTotal).append(")").toString());
					} else if (fieldName.equals("fcode")
							&& fcyTotal.signum() != 0) {
						addText(Color.black, new StringBuffer("(合计:")
								.append(fcyTotal).append(")").toString());
					}

				} else if (ytpe == Variant.TIMESTAMP) {
					addText(Color.black, Utilities.dateToString(new Date(dataVar
							.getTimestamp().getTime())));
				} else if (ytpe == Variant.BIGDECIMAL) {
					vouFldDataSet.getVariant("flddecimal", variant);
					int scale = variant.getAsInt();
					// In book mode qty uses 3 decimals, or 0 when a prefix is configured and the
					// account does not start with it; otherwise flddecimal decides.
					if (bBookMode && fieldName.equals("qty")) {
						scale = 3;
						if (yclACode1 != null && !acode.startsWith(yclACode1))
							scale = 0;
					}
					BigDecimal v = dataVar.getAsBigDecimal().setScale(scale,
							BigDecimal.ROUND_HALF_UP);
					addText(Color.black, v.toString());
				} else {
					addText(Color.black, dataVar.toString());
				}
				addText(Color.black, "  ");
				vouFldDataSet.next();
			}
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		} finally {
			// Runs after an early return or an error too, so the cleared pane is redrawn.
			repaint();
		}
	}

	static final Color green = new Color(0, 128, 128);
	/**
	 * Cache of code-to-name maps keyed by field name; entries are never removed.
	 */
	Hashtable codeNameHash = new Hashtable();
	// dynamic data
	private DataSet vouDataSet;
	private boolean closeVouFldDataSet;
	private TableDataSet vouFldDataSet;
	private String vtype_bcode;
	/**
	 * Starts at -1 so the first line's vtype triggers a lookup.
	 */
	private int oldVtype = -1;
	private String oldVtypeBCode;
	private BigDecimal zeroBigDecimal = new BigDecimal(0).setScale(2,
			BigDecimal.ROUND_HALF_UP);
	private BigDecimal fcyTotal;
	private BigDecimal qtyTotal;
	/**
	 * Used only when the gcode selection dialog is built, so it must be set before the first gcode
	 * lookup.
	 */
	public Table vouTable;
	boolean bBookMode = false;
	String yclACode1;
	Variant variant = new Variant();
	/**
	 * Holds the field value apart from variant, which is overwritten by metadata reads while the
	 * value is still needed.
	 */
	Variant dataVar = new Variant();
}
