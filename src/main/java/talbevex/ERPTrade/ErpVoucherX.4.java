package talbevex.ERPTrade;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.RecordTable;
import melrarix.table.TableCellLayout;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpDupInfoPromptDialogPanel;
import talbevex.finance.erpa.ErpGCodeDialogPanel;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpRowFilter;
import talbevex.finance.erpdata.SelectGCodeDlg;

public class ErpVoucherX {

	public static class IVoucherRecordTable extends RecordTable implements
			SelectCodeDialog.SelectFilter {
		int opCode;
		TableDataSet vouFldDataSet;
		DataSetView bcodeDataSetView;
		ErpRowFilter bcodeRowFilter;
		Hashtable explHash;
		DataSet acodeDataSet;
		Hashtable exrateHash;
		public HVoucher hTable1;

		private Variant variant = new Variant();
		BigDecimal zeroBigDecimal = new BigDecimal(0.0);
		TableColumn xcodeColumn;
		public int year;
		public int month;

		Tac extTac = null;
		boolean cellModified;
		public Vector extraAidColumn = new Vector();
		public String acodeLayouted;
		public String vtype_bcode;
		public int vdcLayouted = 0;
		public int vtypeLayouted = -1;

		public void keyPressed(KeyEvent e) {
			super.keyPressed(e);
			if ((rwFlags & 1) != 0)
				return;
			if (e.getKeyCode() == KeyEvent.VK_F6) {
				TableColumn tbc = getSelectedColumn();
				if (tbc != null) {
					if ("gcode".equals(tbc.cellId)) {
						AidInputer aidInp = tbc.getAidInputer();
						if (aidInp instanceof SelectGCodeDlg) {
							if (extTac != null)
								extTac.callProc("onKeyF6",
										new Object[] { aidInp });
						}
						doAidInput(0, null);
					}
				}
			}

			if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_U) {
				TableColumn tbc = getSelectedColumn();
				if (tbc != null) {
					// Each calc row names the target column, the two operands and the operator;
					// Ctrl+U recomputes the selected column from the other two.
					for (int i = 0; i < calc.length; i++) {
						if (calc[i][0].equals(tbc.cellId)) {
							try {
								dataSet.getVariant(calc[i][1], variant);
								// A null operand skips this row and tries the next calc entry for
								// the same column.
								if (variant.isNull())
									continue;
								final BigDecimal a = variant
										.getAsBigDecimal();
								dataSet.getVariant(calc[i][2],
										variant);
								if (variant.isNull())
									continue;
								BigDecimal b = variant.getAsBigDecimal();
								if (calc[i][3].equals("*")) {
									b = a.multiply(b);
									b = b.setScale(
											ErpPubl.getScale(calc[i][0]), 4);
									Utilities.setNumberToDataSetColumn(
											dataSet, calc[i][0], b);
								} else {
									// A zero divisor leaves the target unchanged but still marks
									// the cell modified.
									if (b.compareTo(zeroBigDecimal) != 0) {
										// Division keeps 8 places with HALF_UP before rounding to
										// the column's own scale.
										b = a.divide(b, 8, 4);
										b = b.setScale(
												ErpPubl.getScale(calc[i][0]),
												4);
										Utilities.setNumberToDataSetColumn(
												dataSet, calc[i][0], b);
									}
								}
								cellModified = true;
								break;
							} catch (Exception ex) {
								ex.printStackTrace(Message.out);
							}
						}
					}
				}
			}
		}

		void xcodeInfoPrompt() throws DataSetException, SQLException {
			// The duplicate prompt runs only with voucher option bit 0x20 set and for accounts
			// whose property has bit 8.
			if ((ErpConfig.getVouOption() & 0x20) == 0)
				return;
			final String s = dataSet.getString("xcode");
			if (s.trim().length() <= 0)
				return;
			if (!Utilities.seekDataSet(acodeDataSet, "acode", acodeLayouted))
				return;
			acodeDataSet.getVariant("property", variant);
			final int property = variant.getAsInt();
			if ((property & 8) == 0)
				return;

			// quotes doubled for use inside the SQL string literal
			final String sqlXcode = s.replace("'", "''");
			String sql = new StringBuffer(
					"select count(*) from ivoucher,acode where ivoucher.acode=acode.acode and (")
					.append(
							JDBC.sqlModFunction("property",
									16)).append(">=")
					.append(8)
					.append(
							") and year=" + year
									+ " and xcode='"
									).append(sqlXcode).append("'").toString();
			final Object obj = JDBC.sqlSelect1(sql);
			// The count query runs first so the dialog is only built when some matching row
			// exists.
			if (obj == null || ((Number) obj).intValue() <= 0)
				return;
			sql = new StringBuffer(
					"select ivoucher.* from ivoucher,acode where ivoucher.acode=acode.acode and (")
					.append(
							JDBC.sqlModFunction("property",
									16)).append(">=")
					.append(
							8
									).append(
									") and year=" + year
											+ " and xcode='")
					.append(
							sqlXcode).append("'").toString();
			ErpDupInfoPromptDialogPanel
					.doInfoPrompt(
							sql,
							"month,vtype_no,acode,bcode,ccode,ncode,hcode,icode,xcode,fcode,rerate,rmbdebit,fcydebit,rmbcredit,fcycredit,gcode",
							null, this);
		}

		protected void onPostEditingValue(final DataSet ds,
				final TableColumn tbc) {
			super.onPostEditingValue(ds, tbc);
			this.cellModified = true;
			try {
				if (tbc.cellId.equals("fcode")) {
					setExrate(ds.getString("fcode"));
				} else if (tbc.cellId.equals("fcy")
						|| tbc.cellId.equals("rerate")
						|| tbc.cellId.equals("uerate")) {
					// With option 0x40 the local amounts follow fcy times each rate at 2 places
					// HALF_UP; e.g. fcy 100 at rerate 7.1234 gives rmb 712.34.
					if ((ErpConfig.getVouOption() & 0x40) != 0) {
						ds.getVariant("fcy", this.variant);
						final BigDecimal fcy = this.variant.getAsBigDecimal();
						ds.getVariant("rerate", this.variant);
						final BigDecimal rerate = this.variant
								.getAsBigDecimal();
						ds.getVariant("uerate", this.variant);
						final BigDecimal uerate = this.variant
								.getAsBigDecimal();
						ds.setBigDecimal("rmb", fcy.multiply(rerate).setScale(
								2, 4));
						ds.setBigDecimal("usd", fcy.multiply(uerate).setScale(
								2, 4));
					}
				} else if (tbc.cellId.equals("gcode")) {
					final DataSet dsg = ErpPubl.getSharedTblDataSet('g');
					if (!Utilities.seekDataSet(dsg, "gcode",
							ds.getString("gcode"))) {
						// An unknown gcode blanks unit and attributes and nulls the tax rate, so
						// values from a previous article do not remain.
						ds.setString("qtyunit", " ");
						ds.setAssignedNull("taxrate");
						for (int i = 0; i < ErpGCodeDialogPanel.attrCount; i++) {
							try {
								ds.setString(new StringBuffer("gattr").append(
										i + 1).toString(), " ");
							} catch (Exception e) {
							}
						}
					} else {
						dsg.getVariant("qtyunit", this.variant);
						ds.setVariant("qtyunit", this.variant);
						dsg.getVariant("taxrate", this.variant);
						ds.setVariant("taxrate", this.variant);
						// A positive setting picks which "upric" price column of the article is
						// copied, e.g. 2 reads "upric2".
						int i = ErpConfig.getSetUpriceOnArticleUpdate();
						if (i > 0) {
							dsg.getVariant(new StringBuffer("upric")
									.append(i).toString(), this.variant);
							ds.setVariant("upric", this.variant);
						}
					}
				} else if (tbc.cellId.equals("xcode")) {
					xcodeInfoPrompt();
				}
				String s = ErpConfig.getDefXCodeCopyInfo();
				if (s != null && this.xcodeColumn != null
						&& (this.xcodeColumn.options & 1) == 0) {
					// Type 16 columns are copied into xcode when "acode" followed by the column id
					// fits one of the configured patterns, and only while xcode's option bit 1 is
					// clear.
					if (tbc.getDataType() == 16
							&& Utilities.likeOneOf(new StringBuffer(String.valueOf(ds
									.getString("acode"))).append(
									tbc.cellId).toString(), s))
						ds.setString("xcode", ds.getString(tbc.cellId));
				}
				// The script sees the table, row and column as globals before each run.
				if (this.extTac != null) {
					this.extTac.setGlobalValue("table", this);
					this.extTac.setGlobalValue("dataSet", ds);
					this.extTac.setGlobalValue("column", tbc);
					this.extTac.execute();
				}
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}

		public Variant[] getExrate(final String fcode)
				throws DataSetException {
			final Object[] exRates = (Object[]) this.exrateHash.get(fcode);
			// Both slots stay null for an unknown fcode; setExrate then assigns null to both
			// rates.
			final Variant[] variants = new Variant[2];
			if (exRates != null) {
				variants[0] = new Variant();
				if (exRates[0] instanceof Number)
					variants[0].setBigDecimal(Type
							.toBigDecimal((Number) exRates[0]).setScale(
									ErpPubl.getScale("rerate"), 4));
				variants[1] = new Variant();
				if (exRates[1] instanceof Number)
					variants[1].setBigDecimal(Type
							.toBigDecimal((Number) exRates[1]).setScale(
									ErpPubl.getScale("uerate"), 4));
			}
			return variants;
		}

		public void setExrate(final String fcode)
				throws DataSetException {
			final Variant[] variants = getExrate(fcode);
			if (variants[0] != null && !variants[0].isNull())
				Utilities.setNumberToDataSetColumn(this.dataSet,
						"rerate", variants[0].getAsBigDecimal());
			else
				this.dataSet.setAssignedNull("rerate");
			if (variants[1] != null && !variants[1].isNull())
				Utilities.setNumberToDataSetColumn(this.dataSet,
						"uerate", variants[1].getAsBigDecimal());
			else
				this.dataSet.setAssignedNull("uerate");
		}

		public void addTableColumn() throws DataSetException {
			this.vouFldDataSet.first();
			while (this.vouFldDataSet.inBounds()) {
				final TableColumn tbc = new TableColumn();
				final String s = this.vouFldDataSet
						.getString("fldname");
				tbc.setCellId(s, this.vouFldDataSet
						.getString("dispname"));
				tbc.captionColor = Color.blue;
				tbc.background = new Color(234, 234, 234);
				ErpPubl.setScale(tbc, this.vouFldDataSet
						.getShort("flddecimal"));
				this.vouFldDataSet.getVariant("dispwidth",
						this.variant);
				final int n = this.variant.getAsInt();
				if (n > 0)
					tbc.setDisplayWidth(n * 8);
				final short n2 = this.vouFldDataSet.getShort("id");
				// Id 0 marks a built-in voucher field; a positive id binds the column to the
				// explanation dataset stored in explHash under that id.
				if (n2 == 0) {
					if (s.equals("bcode")) {
						this.vouFldDataSet.getVariant("flags",
								this.variant);
						final int n3 = this.variant.getAsInt();
						ErpPubl.setTableColumnProperty(ErpPubl
								.getSharedTblDataSet('b'), tbc, n3,
								0, false, -1);
						if (this.opCode == 0) {
							this.bcodeDataSetView = new DataSetView();
							final DataSet dataSet = ErpPubl
									.getSharedTblDataSet('b');
							this.bcodeDataSetView
									.setStorageDataSet((StorageDataSet) dataSet);
							if ((ErpConfig.getVouOption1() & 0x800) != 0) {
								this.bcodeRowFilter = new ErpRowFilter(
										2, "bcode",
										ErpPubl
												.addSkelecton(ErpPubl.bcodeSet));
								if (ErpPubl.bcodeSet != null
										&& ErpPubl.bcodeSet.length() != 0)
									this.bcodeRowFilter.setCodePtns(Utilities
											.splitString(ErpPubl.bcodeSet,
													','));
							} else {
								this.bcodeRowFilter = new ErpRowFilter(
										6,
										"bcode",
										ErpPubl
												.addSkelecton(ErpPubl.bcodeSet));
								// The filter value packs year and month as (year - 1900) * 16 +
								// month, so 2024 and March give 124 * 16 + 3 = 1987; a month never
								// exceeds 15, so the two parts never overlap.
								this.bcodeRowFilter
										.setEqualValue((this.year - 1900) * 16
												+ this.month);
								if (ErpPubl.bcodeSet != null
										&& ErpPubl.bcodeSet.length() != 0)
									this.bcodeRowFilter.setCodePtns(Utilities
											.splitString(ErpPubl.bcodeSet,
													','));
							}
							try {
								this.bcodeDataSetView
										.addRowFilterListener(this.bcodeRowFilter);
							} catch (Exception e) {
								e.printStackTrace(Message.out);
							}
							this.bcodeDataSetView.setSort(dataSet.getSort());
							ErpPubl
									.setColumnAidInputer(
											this.bcodeDataSetView, tbc, n3,
											"bcode", "bname", true, -1);
							if (this.extTac != null) {
								final Object value = this.extTac
										.callProc(
												"addExtSelectFilter",
												new Object[] { s });
								if ((value instanceof Boolean && (boolean) ((Boolean) value)
										.booleanValue())) {
									final AidInputer aidInp = tbc
											.getAidInputer();
									if (aidInp instanceof SelectCodeDialog)
										((SelectCodeDialog) aidInp)
												.addSelectFilter(this);
								}
							}
						}
					} else if (s.endsWith("code") && s.length() == 5
							&& !s.equals("qcode")) {
						this.vouFldDataSet.getVariant("flags",
								this.variant);
						final int n3 = this.variant.getAsInt();
						// The same (year - 1900) * 16 + month period key as the bcode filter is
						// passed here, so code columns see the same month.
						ErpPubl
								.setTableColumnProperty(null, tbc, n3,
										0,
										this.opCode == 0, (this.year - 1900)
												* 16 + this.month);
						if (s.equals("xcode")) {
							this.xcodeColumn = tbc;
						}
						if (this.extTac != null) {
							final Object value = this.extTac
									.callProc(
											"addExtSelectFilter",
											new Object[] { s });
							if (value instanceof Boolean
									&& (boolean) ((Boolean) value)
											.booleanValue()) {
								final AidInputer aidInp = tbc
										.getAidInputer();
								if (aidInp instanceof SelectCodeDialog)
									((SelectCodeDialog) aidInp)
											.addSelectFilter(this);
							}
						}
					} else if (s.equals("qtyunit") && this.opCode == 0) {
						if ((ErpConfig.getVouOption1() & 0x400) == 0)
							tbc.setOptions(256, true);
					}
				} else if (n2 > 0) {
					this.vouFldDataSet.getVariant("flags",
							this.variant);
					int n3 = this.variant.getAsInt();
					// An odd id sets flag 0x80 on the column before the explanation column
					// property is applied.
					if (n2 % 2 != 0)
						n3 |= 0x80;
					final DataSet dataSet2 = (DataSet) this.explHash
							.get(new Integer((int) n2));
					ErpPubl.setTableColumnProperty(dataSet2, tbc,
							(n3 | 1), 0,
							this.opCode == 0, -1, "explcode", "expl");
					// Columns with id above 100 are also kept in extraAidColumn besides being
					// added to the table.
					if (n2 > 100) {
						this.extraAidColumn.addElement(tbc);
					}
				}
				addColumn(tbc);
				this.vouFldDataSet.next();
			}
		}

		private boolean setOnlyOneBCode() throws DataSetException {
			if (this.opCode != 0)
				return false;
			if (this.acodeBlevl <= 0)
				return false;
			if ((this.rwFlags & 1) != 0)
				return false;
			String str = null;
			final int rowCount = this.bcodeDataSetView.getRowCount();
			// Only one to four candidate rows are considered; an empty view or a larger one never
			// auto-fills.
			if (rowCount < 1 || rowCount > 4)
				return false;
			this.bcodeDataSetView.first();
			String first = this.bcodeDataSetView.getString("bcode");
			int n = first.length();
			int i;
			// each following code has to extend the previous one
			for (i = 1; i < rowCount; i++) {
				this.bcodeDataSetView.getVariant("bcode", i,
						this.variant);
				final String bcode = this.variant.getString();
				final int length = bcode.length();
				if (length <= n || !first.equals(bcode.substring(0, n)))
					break;
				first = bcode;
				n = length;
			}
			if (i == rowCount)
				str = first;
			if (str == null)
				return false;
			// An existing bcode is kept; the chain's last, longest code is written only into a
			// blank cell, yet true is returned either way so the caller hides the column.
			if (this.dataSet.getString("bcode").trim().equals(""))
				this.dataSet.setString("bcode", str);
			return true;
		}

		/**
		 * A blank code or blank pattern means no restriction and matches.
		 */
		public static boolean isBCodeMatched(final String hcode,
				final String vtype_bcode) {
			if (hcode != null && hcode.trim().length() > 0
					&& vtype_bcode != null && vtype_bcode.trim().length() > 0)
				return Utilities.likeOneOf(vtype_bcode, hcode);
			return true;
		}

		private int visibleColumns = 0;
		private int acodeBlevl;

		/**
		 * 根据科目层次, dc, 凭证类型调整表格列的显隐.
		 * 
		 * @return 显示列数
		 */
		public int relayoutCells(final String acode, int vdc)
				throws DataSetException, SQLException {
			int vtype = this.vtypeLayouted;
			if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
				// Below opCode 3 the type comes from the header's current type; from 3 on it is
				// read from the header dataset row.
				if (this.opCode < 3) {
					vtype = this.hTable1.curVType;
				} else {
					final DataSet bcdset = this.hTable1.getDataSet();
					bcdset.getVariant("vtype", this.variant);
					vtype = this.variant.getAsInt();
				}
				// The bcodeslimit pattern is refetched only when the voucher type changes, so it
				// stays cached across rows of the same type.
				if (this.vtypeLayouted != vtype) {
					this.vtype_bcode = JDBC
							.sqlSelectString("select bcodeslimit from vtype where vtype="
									+ vtype);
				}
			}
			// Nothing changed since the last layout, so column visibility stays as is, but the
			// single-bcode default is still applied to the current row.
			if (this.acodeLayouted != null && this.acodeLayouted.equals(acode)
					&& this.vdcLayouted == vdc && this.vtypeLayouted == vtype) {
				setOnlyOneBCode();
				return this.visibleColumns;
			}
			this.acodeLayouted = acode;
			this.vdcLayouted = vdc;
			this.vtypeLayouted = vtype;

			this.visibleColumns = 0;
			final TableColumn[] tbcs = getTableColumns();

			this.acodeBlevl = 0;
			int property = 0;
			if (Utilities.seekDataSet(this.acodeDataSet, "acode", acode)) {
				this.acodeDataSet.getVariant("property", this.variant);
				property = this.variant.getAsInt();
				this.acodeDataSet.getVariant("blevl", this.variant);
				this.acodeBlevl = this.variant.getAsInt();
			}
			boolean visible;

			// With vdc 1 the own-side key is "C"+acode and the opposite side "D"+acode; any other
			// vdc swaps them, so 0 and 2 behave alike.
			final String dc = (vdc != 1 ? "D" : "C") + acode;
			final String dce = "E" + acode;
			final String dc2 = (vdc != 1 ? "C" : "D") + acode;

			// tbcs[i] lines up with the vouFldDataSet row only because addTableColumn added one
			// column per row in the same order; reordering either breaks the mapping.
			int i = 0;
			this.vouFldDataSet.first();
			while (this.vouFldDataSet.inBounds()) {
				this.vouFldDataSet.getVariant("id",
						this.variant);
				final int id = this.variant.getAsInt();
				final String mask = this.vouFldDataSet
						.getString("dcmask");
				final String bcode = this.vouFldDataSet
						.getString("bcode");
				final String s = this.vouFldDataSet
						.getString("fldname");
				visible = false;
				if (id == 0) {
					if (s.equals("bcode")) {
						if (this.acodeBlevl > 0) {
							visible = true;
							if (this.opCode == 0) {
								this.bcodeRowFilter
										.setLevlid(this.acodeBlevl);
								if (this.bcodeDataSetView.isOpen())
									this.bcodeDataSetView.refilter();
								else
									this.bcodeDataSetView.open();
								if (setOnlyOneBCode())
									visible = false;
							}
						}
					} else {
						this.vouFldDataSet.getVariant("property",
								this.variant);
						final int property1 = this.variant.getAsInt();
						// A built-in field shows only if its property bits meet the account's, its
						// bcode pattern fits the voucher type, and the mask names neither this
						// side nor the E key of the account.
						if ((property & property1) != 0
								&& isBCodeMatched(bcode, this.vtype_bcode)
								&& !Utilities.likeOneOf(dc, mask)
								&& !Utilities.likeOneOf(dce, mask))
							visible = true;
					}
					if (visible && (this.rwFlags & 1) == 0) {
						if (s.equals("rcode")) {
							final TableColumn rcodeTC = this.getColumn("rcode");
							if (rcodeTC != null) {
								final SelectCodeDialog inputer = (SelectCodeDialog) rcodeTC
										.getAidInputer();
								if (inputer != null) {
									final ErpPubl.SelectYmdeprecatedFilter ymDepr = (ErpPubl.SelectYmdeprecatedFilter) inputer
											.getSelectFilter();
									if (ymDepr != null)
										ymDepr.setVdc(vdc);
								}
							}
						}
					}
				} else if (Utilities.likeOneOf(dc2, mask)
						&& isBCodeMatched(bcode, this.vtype_bcode))
					visible = true;
				if (visible) {
					this.visibleColumns++;
					this.vouFldDataSet.getVariant("errType",
							this.variant);
					int errType = this.variant.getAsInt();
					// bcode is always marked as required
					if (s.equals("bcode"))
						errType = 1;
					if (errType != 1) {
						for (int k = 0; k < this.hTable1.iVoucher.rNotNullFld.length; k++) {
							if (this.hTable1.iVoucher.rNotNullFld[k][0] != null
									&& this.hTable1.iVoucher.rNotNullFld[k][1] != null) {
								if (Utilities
										.likeOneOf(
												dc2,
												(String) this.hTable1.iVoucher.rNotNullFld[k][0])) {
									// A field counts as required when the list holds it as
									// ",name," or ",name/"; the list is wrapped in commas so the
									// first and last entries match too.
									if ((new StringBuffer(",")
											.append(
													this.hTable1.iVoucher.rNotNullFld[k][1])
											.append(",").toString().indexOf(
													new StringBuffer(",").append(
															s).append("/")
															.toString()) >= 0)
											|| (new StringBuffer(",")
													.append(
															this.hTable1.iVoucher.rNotNullFld[k][1])
													.append(",").toString()
													.indexOf(
															new StringBuffer(
																	",")
																	.append(
																			s)
																	.append(
																			",")
																	.toString()) >= 0)) {
										// reset errType to red:
										errType = 1;
										break;
									}
								}
							}
						}
					}
					switch (errType) {
					case 1:
						tbcs[i].captionColor = Color.red;
						break;
					case 2:
						tbcs[i].captionColor = Color.blue;
						break;
					default:
						tbcs[i].captionColor = null;
						break;
					}
					// Option 32768 goes with a red caption (errType 1) and is cleared for every
					// hidden column.
					tbcs[i].setOptions(32768, errType == 1);
				} else {
					tbcs[i].setOptions(32768, false);
				}
				tbcs[i].setOptions(1, !visible);
				this.vouFldDataSet.next();
				i++;
			}
			final TableCellLayout cellLayout = getTableCellLayout();
			cellLayout.layoutTableCells(this);
			// After relayout the selection moves to the first visible column, since the selected
			// one may now be hidden.
			if (super.tableColumns != null)
				super.colSelected = TableColumn.nextVisibleColumn(
						super.tableColumns, -1);
			super.forceRedraw = true;
			return this.visibleColumns;
		}

		/**
		 * odate is filled from the header's year, month and day cells only when it is still null.
		 */
		void setOdateAsVdate() throws DataSetException {
			this.dataSet.getVariant("odate", this.variant);
			if (this.variant.isNull()) {
				int vd_year = Integer.parseInt(this.hTable1.getCellValue(-1,
						this.hTable1.getColumn("vdate_year")).toString());
				int vd_month = Integer.parseInt(this.hTable1.getCellValue(-1,
						this.hTable1.getColumn("vdate_month")).toString());
				int vd_day = Integer.parseInt(this.hTable1.getCellValue(-1,
						this.hTable1.getColumn("vdate_day")).toString());
				this.dataSet.setTimestamp("odate", new Timestamp(
						Utilities.toLongTime(vd_year, vd_month, vd_day)));
			}
		}

	}
}
