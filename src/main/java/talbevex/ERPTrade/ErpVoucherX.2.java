package talbevex.ERPTrade;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Date;
import melrarix.table.CodeNameMap;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpSettleDialogPanel;
import talbevex.finance.erpa.ErpVouInfoPane;

// 凭证操作类
public class ErpVoucherX {

	// 库存、会计凭证网格表
	public static class IVoucherGridTable extends GridTable {
		public HVoucher hTable1;											// 会计凭证抬头表
		public QueryDataSet planDataSet;									// 计划执行的dataset
		private boolean doAidInputOnPostPendingValue;						// 在 postPendingValue() 时是否进行辅助输入
		private Variant variant;											// 临时变量
		String[] sortColumn;												// 计划控制比较的列

		public void keyPressed(KeyEvent e) {
			super.keyPressed(e);
			// Shortcut keys work only when the voucher is not posted, not read-only, and opCode is
			// not positive.
			if (opCode <= 0 && !hTable1.bSettled && !hTable1.bReadOnly) {
				if ((rwFlags & 1) != 0) return;

				int keyCode = e.getKeyCode();

				if (keyCode == KeyEvent.VK_F9) {								// F9 科目余额提示
					try {
						Object obj = getCellValue(-1, "acode");
						if (obj != null && obj.toString().length() > 0) {
							dataSet.getVariant("vdate", variant);
							Date vdate = new Date(variant.getTimestamp().getTime());
							String acodes[] = new String[1];
							acodes[0] = obj.toString();
							BigDecimal balances[] = ErpPubl.getDayBalance(Utilities.getDateYear(vdate), Utilities.getDateMonth(vdate), Utilities.getDateDay(vdate), acodes);
							if (balances != null && balances.length > 0 && balances[0] != null) {
								String message = new StringBuffer("科目'").append(obj).append("'的余额为:").append(Utilities.format(balances[0], 2, 2, 1)).toString();
								Message.showInformationDialog("科目余额", message);
							}
						}
					} catch (Exception exception) {
					}

					return;
				}

				if (keyCode == KeyEvent.VK_F12) {								// F12 库存、往来核销
					boolean passOn = false;										// 核销后或出错时继续交给后续处理
					try {
						lockReplaceToolbarDataSetAccess(true);
						TableColumn tableColumn = getSelectedColumn();
						byte dc = 0;
						if (tableColumn.cellId.equals("rmbdebit")) {
							dc = 1;
						} else if (tableColumn.cellId.equals("rmbcredit")) {
							dc = -1;
						}
						if (dc != 0) {
							String acode = dataSet.getString("acode");
							if (acode.length() > 0) {
								int property = 0;
								String name = "";
								if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
									acodeDataSet.getVariant("property", variant);
									property = variant.getAsInt();
									name = acodeDataSet.getString("aname").trim();
								}
								// 0x88 marks accounts that use settlement. Bit 8 chooses the
								// receivable/payable kind, otherwise the inventory kind.
								if ((property & 0x88) != 0) {
									// The pending cell is committed without running the aid input,
									// so the settlement dialog sees the typed amount as it is.
									doAidInputOnPostPendingValue = false;
									try {
										postPendingValue();
										stopEdit();
									} finally {
										doAidInputOnPostPendingValue = true;
									}
									// Only the first slot is filled, with "code:name" of the
									// account.
									String[] pickGenerals = new String[26];
									pickGenerals[0] = new StringBuffer().append(acode).append(":").append(name).toString();
									ErpSettleDialogPanel.doSettle((property & 8) == 0 ? "库存核销" : "往来核销", year, month, dc, bcodeSet, pickGenerals, iDlgTable.exrateHash, this);
									passOn = true;
								}
							}
						}
					} catch (Exception exception1) {
						exception1.printStackTrace(Message.out);
						passOn = true;
					} finally {
						lockReplaceToolbarDataSetAccess(false);
					}
					// The key goes on to the later handlers only after a settlement was opened or
					// an error was caught. An F12 on any other column or account stops here.
					if (!passOn) return;
				}

				if (e.isControlDown() && keyCode == KeyEvent.VK_K) {			// ^K 复制凭证
					try {
						copyVoucher();
					} catch (Exception exception) {
						exception.printStackTrace(Message.out);
					}
				}

				if (e.isControlDown() && keyCode == KeyEvent.VK_U) {			// ^U 按外币或数量重算金额
					try {
						TableColumn colum = getSelectedColumn();
						byte dc = 0;
						if (colum.cellId.equals("rmbdebit"))	{
							dc = 1;
						} else if (colum.cellId.equals("rmbcredit")) {
							dc = -1;
						}
						if (dc != 0) {
							doAidInputOnPostPendingValue = false;
							try {
								postPendingValue();
								stopEdit();
							} finally {
								doAidInputOnPostPendingValue = true;
							}
							dataSet.getVariant("rmb", variant);
							BigDecimal rmb = variant.getAsBigDecimal();
							dataSet.getVariant("fcy", variant);
							if (!variant.isNull()) {
								BigDecimal newRmb = variant.getAsBigDecimal();
								dataSet.getVariant("rerate", variant);
								newRmb = newRmb.multiply(variant.getAsBigDecimal());
								if (newRmb.compareTo(rmb) != 0) {
									// The new amount is the foreign currency times the rate, or
									// the quantity times the unit price when there is no foreign
									// amount. It is rounded to 2 places, and the direction is
									// taken from the column chosen.
									dataSet.setBigDecimal("rmb", newRmb.setScale(2, BigDecimal.ROUND_HALF_UP));
									Utilities.setIntToVariant(dc, variant, vdcColumn.getDataType());
									dataSet.setVariant("vdc", variant);
								
									doAidInput(0, null);
								}
							} else {
								dataSet.getVariant("qty", variant);
								if (!variant.isNull()) {
									BigDecimal newRmb = variant.getAsBigDecimal();
									dataSet.getVariant("upric", variant);
									newRmb = newRmb.multiply(variant.getAsBigDecimal());
									if (newRmb.compareTo(rmb) != 0) {
										dataSet.setBigDecimal("rmb", newRmb.setScale(2, BigDecimal.ROUND_HALF_UP));
										Utilities.setIntToVariant(dc, variant, vdcColumn.getDataType());
										dataSet.setVariant("vdc", variant);

										doAidInput(0, null);
									}
								}
							}
						}
					} catch (Exception exception) {
						exception.printStackTrace(Message.out);
					}
				}

				if (extTac != null) {
					setExtTacGlobal();
					extTac.callProc("keyPressed", new Object[] {e});
				}
			}
		}

		void initVouItem() throws DataSetException {
			initVouItem(null, null);
		}

		void initVouItem(String oldacode, String newacode) throws DataSetException {
			boolean newcharge = false;
			int newProperty = 0;
			int oldBlevl = -1;
			int newBlevl = -1;
			if (oldacode != null && oldacode.length() != 0 && newacode != null) {
				int oldProperty = 0;
				if (Utilities.seekDataSet(acodeDataSet, "acode", oldacode)) {
					acodeDataSet.getVariant("property", variant);
					oldProperty = variant.getAsInt();
					acodeDataSet.getVariant("blevl", variant);
					if (!variant.isNull()) oldBlevl = variant.getAsInt();
				}
				if (Utilities.seekDataSet(acodeDataSet, "acode", newacode)) {
					acodeDataSet.getVariant("property", variant);
					newProperty = variant.getAsInt();
					acodeDataSet.getVariant("blevl", variant);
					if (!variant.isNull()) newBlevl = variant.getAsInt();
				}
				// When the new account has the same property bits and level as the old one, every
				// field is valid as it stands and nothing is reset.
				if (oldProperty == newProperty && oldBlevl == newBlevl) return;
			}
			vouFldDataSet.first();
			while (vouFldDataSet.inBounds()) {
				String fldname = vouFldDataSet.getString("fldname");
				// rmb is never reset. bcode is reset only when the account level changes.
				if (!fldname.equals("rmb") && (oldBlevl != newBlevl || !fldname.equals("bcode"))) {
					vouFldDataSet.getVariant("property", variant);
					int fldProperty = 0;
					if (!variant.isNull()) fldProperty = variant.getAsInt();
					// 新科目不具备该字段所需属性时恢复为缺省值
					if (fldProperty <= 0 || (newProperty & fldProperty) != fldProperty) {
						Column colum1ForCan = null;
						try {
							colum1ForCan = dataSet.getColumn(fldname);
						} catch (Exception exception) {
						}
						if (colum1ForCan != null) {
							Variant variant = colum1ForCan.getDefaultValue();
							if (variant != null) dataSet.setVariant(fldname, variant);
							else dataSet.setAssignedNull(fldname);
						}
					}
				}
				vouFldDataSet.next();
			}
		}

		protected void onPostEditingValue(DataSet dataSet, TableColumn colum) {
			super.onPostEditingValue(dataSet, colum);
			try {
				if (colum.cellId.equals("rmbdebit") || colum.cellId.equals("rmbcredit")) {
					if (doAidInputOnPostPendingValue) {
						dataSet.getVariant("rmb", variant);
						if (!variant.isNull()) {
							stopEdit();
							// Aid input runs only once the edit has really ended, so a cell that
							// rejects stopEdit stays open.
							if (!isEditing()) doAidInput(0, null);
						}
					}
				} else if (colum.cellId.equals("acode")) {
					// Row buffer -2 holds the account before this edit, so initVouItem can compare
					// the old and new accounts. It is then updated to the new code.
					Object obj = getCellBufferValue(-2, "acode");
					String old_acode = obj != null ? obj.toString() : null;
					String new_acode = dataSet.getString("acode");
					initVouItem(old_acode, new_acode);
					setCellBufferValue(-2, "acode", new_acode);
					copyVouItem(dataSet.getRow());
					String acode = dataSet.getString("acode");
					String fcode = dataSet.getString("fcode").trim();
					String dftFCodeInfo1 = ErpConfig.getDftFCodeNo();
					if (dftFCodeInfo1 != null && fcode.length() <= 0) {
						if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
							acodeDataSet.getVariant("property", variant);
							int property = variant.getAsInt();
							// Property bit 2 marks an account that takes foreign currency, so a
							// default currency and its rate are filled in.
							if((property & 2) != 0) {
								String dftFCode = ErpPubl.getDftFCode(acode, dftFCodeInfo1);
								if (dftFCode != null) {
									dataSet.setString("fcode", dftFCode);
									iDlgTable.setExrate(dftFCode);
								}
							}
						}
					}
					if (infoPane != null) infoPane.addText();
				}
			} catch (Exception exception) {
				exception.printStackTrace(Message.out);
			}
		}

		// 按借贷方向设置当前单元格是否只读
		protected void onSelectedCellChanged(int rowNo, int colNo) {
			super.onSelectedCellChanged(rowNo, colNo);
			if (opCode <= 0 && !hTable1.bSettled && !hTable1.bReadOnly) {
				TableColumn colum = getSelectedColumn();
				if (colum == null) return;
				try {
					if (!colum.cellId.equals("acode") && !colum.cellId.equals("expl")) {
						if (dataSet.getString("acode").trim().equals("")) {
							// Every column except the account and the explanation is locked until
							// an account is entered.
							setRwFlags(2, true);
							return;
						}
					}
				} catch (Exception exception) {
					exception.printStackTrace(Message.out);
				}
				byte dc = 0;
				if (colum.cellId.equals("rmbdebit")) {
					dc = 1;
				} else if (colum.cellId.equals("rmbcredit")) {
					dc = -1;
				}
				try {
					dataSet.getVariant("vdc", variant);
					int bdc = variant.getAsInt();
					// A column is locked when it is on the side opposite the row's direction (the
					// product is negative). A row with no direction (vdc 0) leaves both columns
					// open.
					setRwFlags(2, (bdc * dc) < 0);
				} catch (Exception exception1) {
					exception1.printStackTrace(Message.out);
				}
			}
		}

		// 核对金额是否等于外币乘汇率
		boolean checkEqualRFU(String onlyColumn) throws DataSetException {
			String fcode = dataSet.getString("fcode");
			if (fcode != null && fcode.trim().length() > 0) {
				dataSet.getVariant("fcy", variant);
				BigDecimal fcy = variant.getAsBigDecimal();
				dataSet.getVariant(onlyColumn, variant);
				BigDecimal rmb = variant.getAsBigDecimal();
				// Checks the rmb column against rerate and any other column against uerate. A
				// difference under 0.01 either way counts as equal.
				String str11 = onlyColumn.equals("rmb") ? "rerate" : "uerate";
				dataSet.getVariant(str11, variant);
				BigDecimal bigDecimal3 = variant.getAsBigDecimal();
				// Precondition: fcy, the amount and the rate must not be null when a currency code
				// is set, or this line throws.
				double dvalue = rmb.doubleValue() - fcy.multiply(bigDecimal3).doubleValue();
				if (dvalue > -0.01D && dvalue < 0.01D) return true;
				else return false;
			}
			return true;
		}

		/**
		 * Returns true, meaning no limit, when a value is empty, when the range code is unknown,
		 * or on error. Either end of the range may be left empty, so that side is open. Comparison
		 * is by string, not by number.
		 */
		private boolean icodeInRange(String curInvno, String invNoRange) {
			if (curInvno == null || invNoRange == null) return true;
			curInvno = curInvno.trim();
			invNoRange = invNoRange.trim();
			if (curInvno.length() <= 0 || invNoRange.length() <= 0) return true;
			try {
				DataSet dataSet1 = ErpPubl.getSharedTblDataSet('b');
				if (!Utilities.seekDataSet(dataSet1, "bcode", invNoRange)) return true;
				String invno1 = dataSet1.getString("strval1");
				String invno2 = dataSet1.getString("strval2");
				boolean result = true;
				if (invno1.length() > 0) result = curInvno.compareTo(invno1) >= 0;
				if (result && invno2.length() > 0) result = curInvno.compareTo(invno2) <= 0;
				return result;
			} catch (Exception exception) {
				exception.printStackTrace(Message.out);
			}
			return true;
		}

		// 当行提交时 重算借贷数据
		protected void resetRowValueBeforePost() {
			try {
				if (dataSet.getString("acode").trim().equals("")) return;		// 无科目数据则不用改变金额
				int nvdc;																// 凭证借 贷方实际标志 计算值 
				dataSet.getVariant("vdc", variant);
				int vdc = variant.getAsInt();											// 凭证借 贷方初始标志
				// Only an undecided direction (anything but 1 or -1) gets an amount filled in, so
				// the row balances what is left between the debit and credit totals.
				if (vdc == 1 || vdc == -1) return;
				// 借方列的所有各行金额合计
				Object obj1 = debitColumn.getBottomValue(0);
				// 贷方列的所有各行金额合计
				Object obj2 = creditColumn.getBottomValue(0);
				BigDecimal bigDecimal3 = iDlgTable.zeroBigDecimal;						// 计算借贷总余额用
				bigDecimal3 = obj1 != null ? (BigDecimal)obj1 : bigDecimal3;
				bigDecimal3 = obj2 != null ? bigDecimal3.subtract((BigDecimal)obj2) : bigDecimal3;
				bigDecimal3 = bigDecimal3.setScale(2, BigDecimal.ROUND_HALF_UP);
				int signum = bigDecimal3.signum();
				if (signum != 0) {
					// If debits exceed credits, the row becomes a credit for the difference, and
					// the other way round. For example, debits 500 and credits 300 set vdc=-1 and
					// rmb=200. When the totals already balance the row is left alone.
					nvdc = signum > 0 ? -1 : 1;
					TableColumn colum;
					Utilities.setIntToVariant(nvdc, variant, vdcColumn.getDataType());
					dataSet.setVariant("vdc", variant);
					// rmb is always stored as a positive amount. vdc carries the side.
					dataSet.setBigDecimal("rmb", nvdc > 0 ? bigDecimal3.negate() : bigDecimal3);
					if (nvdc > 0) colum = debitColumn;
					else colum = creditColumn;
					colum.doAidInput(2, null, this);
				}
			} catch (Exception exception) {
				exception.printStackTrace(Message.out);
			}
		}

		// 提示信息
		protected boolean bPromptInfo;

		// 行错误信息
		protected String getRowErrorText() {
			bPromptInfo = true;
			return _getRowErrorText();
		}

		// 计算科目发生数：已保存凭证中除本凭证外的金额，加上网格中符合条件的各行金额
		public BigDecimal getRmbTotal(String[] codes, int vtype, int vno, int flags) throws DataSetException {
			// Only codes[0] picks the account's direction and type; later entries just narrow the
			// match. Each codes[n] pairs with sortColumn[n], so codes must be no longer than
			// sortColumn.
			String acode = codes[0];
			int dc = 1;
			int type = 1;
			if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
				acodeDataSet.getVariant("dc", variant);
				dc = variant.getAsInt();
				acodeDataSet.getVariant("type", variant);
				type = variant.getAsInt();
			}
			// Flag 0x100 sums all months up to this one instead of this month only. Multiplying by
			// the account's dc turns every row into the account's own sign, so a debit-normal
			// account counts debits as positive.
			String sql = new StringBuffer("select sum(rmb*vdc*").append(dc).append(") from ivoucher where year=").append(year).append(" and month>0 and month").append((flags & 0x100) != 0 ? "<=" : "=").append(month).toString();
			// For account types 4 and 5 only entries on the account's own side are summed, in the
			// database and in the grid alike.
			if (type > 3 && type < 6) {
				sql = new StringBuffer(String.valueOf(sql)).append(" and ").append(dc <= 0 ? "vdc<0" : "vdc>0").toString();
			}
			// Leaves out every saved row of the voucher being edited. Its current rows come from
			// the grid below, so nothing is counted twice.
			sql = new StringBuffer(String.valueOf(sql)).append(" and ((vtype<>").append(vtype).append(") or (vtype=").append(vtype).append(" and vno<>").append(vno).append("))").toString();
			for (int n = 0; n < codes.length; n++) {
				if (codes[n].length() > 0) {
					// Single quotes are doubled so a code can sit inside the SQL literal. Empty
					// codes add no filter.
					sql = new StringBuffer(String.valueOf(sql)).append(" and ").append(sortColumn[n]).append(" like '").append(codes[n].replace("'", "''")).append("%'").toString();
				}
			}
			if (MainApp.isDebug) {
				Message.out.println(sql);
			}
			// A failed query is printed and leaves the total at zero, so the grid rows are still
			// added.
			BigDecimal total = new BigDecimal(0.0).setScale(2, BigDecimal.ROUND_HALF_UP);
			try {
				Object obj = JDBC.sqlSelect1(sql);
				if (obj != null) {
					total = total.add(Type.toBigDecimal((Number) obj, 2));
				}
			} catch (Exception exception) {
				exception.printStackTrace(Message.out);
			}
			for (int row = 0; row < dataSet.getRowCount(); row++) {
				boolean match = true;
				for (int n = 0; n < sortColumn.length; n++) {
					dataSet.getVariant(sortColumn[n], row, variant);
					String value = variant.getString();
					value = value != null ? value.trim() : "";
					// An empty code matches every row, the same as the SQL leaving it out.
					if (!value.startsWith(codes[n])) {
						match = false;
						break;
					}
				}
				if (match) {
					dataSet.getVariant("vdc", row, variant);
					int vdc = variant.getAsInt();
					dataSet.getVariant("rmb", row, variant);
					BigDecimal rmb = variant.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
					if (type > 3 && type < 6) {
						if (vdc == dc) {
							total = total.add(rmb);
						}
					} else {
						// Other types net both sides: a row against the account's direction
						// subtracts. For example, with dc=1, debit 100 and credit 30 give 70.
						if (vdc != dc) {
							rmb = rmb.negate();
						}
						total = total.add(rmb);
					}
				}
			}
			return total;
		}

		// 检查计划执行情况，超计划时给出提示
		public String getPlanPrompt(boolean force, int flags) throws DataSetException {
			if (planDataSet == null) {
				return null;
			}
			// Flag 0x40 turns the check off unless the caller forces it.
			if (!force && (flags & 0x40) != 0) {
				return null;
			}
			String[] codes = new String[sortColumn.length];
			for (int n = 0; n < sortColumn.length; n++) {
				codes[n] = dataSet.getString(sortColumn[n]).trim();
			}
			String acode = codes[0];
			if (acode.length() <= 0) {
				return null;
			}
			if (!planDataSet.isOpen()) {
				return null;
			}
			// The plan rows for one account have to lie next to each other, ordered so that the
			// matching block is found by a prefix scan. The loop below stops at the first row
			// whose account is no longer a prefix.
			planDataSet.first();
			while (planDataSet.inBounds()) {
				String planAcode = planDataSet.getString("acode");
				if (acode.startsWith(planAcode)) {
					break;
				}
				planDataSet.next();
			}
			if (!planDataSet.inBounds()) {
				return null;
			}
			String[] planCodes = new String[sortColumn.length];
			while (planDataSet.inBounds()) {
				String planAcode = planDataSet.getString("acode");
				if (!acode.startsWith(planAcode)) {
					break;
				}
				for (int n = 0; n < sortColumn.length; n++) {
					planCodes[n] = planDataSet.getString(sortColumn[n]).trim();
				}
				boolean match = true;
				for (int n = 0; n < sortColumn.length; n++) {
					if (!codes[n].startsWith(planCodes[n])) {
						match = false;
						break;
					}
				}
				if (match) {
					planDataSet.getVariant("rmb", variant);
					BigDecimal planRmb = variant.getAsBigDecimal().setScale(2, BigDecimal.ROUND_HALF_UP);
					// A voucher being edited keeps its old number, so its saved rows are the ones
					// left out of the total. A new voucher uses the number now in the header.
					int vno = hTable1.oldVno;
					if (vno <= 0) {
						hTable1.getDataSet().getVariant("vno", variant);
						vno = variant.getAsInt();
					}
					BigDecimal actualRmb = getRmbTotal(planCodes, hTable1.curVType, vno, flags);
					// A warning is raised only when the actual amount is strictly greater than the
					// plan. Being equal to the plan is fine.
					if (actualRmb.subtract(planRmb).signum() > 0) {
						String message = "";
						for (int n = 0; n < sortColumn.length; n++) {
							if (planCodes[n].length() > 0) {
								TableColumn tableColumn = iDlgTable.getColumn(sortColumn[n]);
								if (tableColumn == null) {
									tableColumn = getColumn(sortColumn[n]);
								}
								String name = null;
								if (tableColumn != null) {
									CodeNameMap codeNameMap = tableColumn.getCodeNameMap();
									if (codeNameMap != null) {
										// Option 0x400 shows the full hierarchical name instead of
										// the plain name for the code.
										name = (tableColumn.options & 0x400) == 0 ? codeNameMap.getNameByCode(planCodes[n]) : Utilities.findFullname(codeNameMap, planCodes[n]);
									}
								}
								if (name == null) {
									name = planCodes[n];
								}
								String caption = tableColumn == null ? sortColumn[n] : tableColumn.displayCaption;
								message = new StringBuffer(String.valueOf(message)).append(caption).append(":").append(name).toString();
								if (!name.equals(planCodes[n])) {
									message = new StringBuffer(String.valueOf(message)).append("（").append(planCodes[n]).append("）").toString();
								}
								message = new StringBuffer(String.valueOf(message)).append("\n").toString();
							}
						}
						message = new StringBuffer(String.valueOf(message)).append("\n        计划数:").append(planRmb).append("\n        ")
								.append((flags & 0x100) == 0 ? "本月发生数:" : "累计发生数:").append(actualRmb)
								.append("\n        超计划数:").append(actualRmb.subtract(planRmb))
								.append("\n")
								.append((flags & 0x100) == 0 ? "（注：此本月发生数包括未记帐凭证金额）" : "（注：此累计发生数包括未记帐凭证金额）")
								.append("\n实际发生数已超计划，请查阅！")
								.toString();
						// Flag 0x80 hands back the first over-plan message instead of showing a
						// dialog. Without it every matching plan row shows its own dialog and the
						// method returns null.
						if ((flags & 0x80) != 0) {
							return message;
						}
						Message.showInformationDialog("超计划提示", message);
					}
				}
				planDataSet.next();
			}
			return null;
		}

		// 系统变量
		IVoucherRecordTable iDlgTable;
		TableDataSet vouFldDataSet;
		Column vdcColumn;
		TableColumn debitColumn;
		TableColumn creditColumn;
		String bcodeSet;
		int year;
		int month;
		ErpVouInfoPane infoPane;
		int opCode;
		private Tac extTac;
		DataSet acodeDataSet;
	}
}
