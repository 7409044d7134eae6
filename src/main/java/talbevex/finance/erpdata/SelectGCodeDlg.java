/*
 * Implements a code-picking dialog that first lists gcode rows and then, for the chosen row, steps
 * through up to nine attribute slots (gattr1..gattr9). For each slot it swaps the list's data to a
 * filtered view of s_attr rows whose levl is above 1. onExit drives the flow: a confirmed gcode
 * reads that row's attribute prefixes, attrSelectReplace switches codeData and the row filter to
 * the next non-blank slot, and the loop ends when no slot remains; exit 2 steps back and exit 5
 * inserts a new attribute. Selections accumulate in gcodeSelected, gFullnameSelected and the two
 * attribute arrays, which doAidInput turns into a display string and column values. The same
 * object also serves as a table code-name map, appending attribute names to a row's gcode name.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JButton;

import melrarix.awt.DialogPanel;
import melrarix.awt.SelectCode;
import melrarix.borlanddx.BdxCodeData;
import melrarix.dx.CodeData;
import melrarix.table.CodeFullnameMapR;
import melrarix.table.CodeNameMap;
import melrarix.table.SetTable;
import melrarix.table.SetTableDataSet;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.MakeCode;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

public class SelectGCodeDlg extends SelectCode implements RowFilterListener, CodeFullnameMapR, SetTableDataSet, SetTable {
	/**
	 * Reads integer option 1201 through MainApp with 20 as the second argument; any result of zero
	 * or below falls back to 9.
	 */
	static final int getAppIntOption1201_20() {
		int v = MainApp.getAppIntOption(1201, 20);
		if (v > 0) {
			return v;
		}
		return 9;
	}
	/**
	 * Number of attribute slots; every per-slot array is sized by it, and slot n maps to column
	 * textAttr+(n+1), so 0..8 map to gattr1..gattr9.
	 */
	final int COUNTATTR = 9;
	
	protected JButton attrButton = new JButton("属性");

	final CodeData gCodeData;
	final String defaultListFilterModeText[] = new String[] { "商品码", "商品名", "简码"};
	
	//功能:空则返回空格
	public boolean nullAttr2Blank = true;

	String gcodeSelected;
	String gFullnameSelected;
	//返回全名称后的代码数组和名称数组
	final String gattrCodeSelected[] = new String[COUNTATTR];
	final String gattrNameSelected[] = new String[COUNTATTR];

	//总是显示属性代码
	public boolean showAttrCode;
	//bit1新增gattr1, bit2新增gattr2, 其它类推
	public int maskAddNew;

	//属性码最大长度
	public static final int TCODEMAXLEN = 8;
	public String textAttr = "gattr";

	/**
	 * -1 while the list shows gcodes; otherwise the zero-based slot whose attribute list is on
	 * screen. Most branches of onExit and addList test its sign.
	 */
	int idxAttrAt = -1;
	final Variant tmpVariant = new Variant();
	/**
	 * Per-slot attribute prefix read from the selected gcode row, trimmed, with null for a blank
	 * value or an unreadable column.
	 */
	final String[] attrFilterText = new String[COUNTATTR];
	final DataSet gcodeDataSet;
	private DataSetView attrDataSetView;//所有二级属性
	QueryDataSet attrDataSet;//所有二级属性
	BdxCodeData attrCodeData;
	Object[][] sattr1Data;
	public int selectAttrMode;
	
	private String[] uAttrFilter = new String[COUNTATTR];
	
	public String gcodeColumnName="gcode";
	//缺省填入全称
	public boolean fullGCodeName=true;
	
	/**
	 * Returning false here means the exit is not accepted and the dialog flow continues, for
	 * example on to the next attribute slot.
	 */
	protected boolean onExit(int exitValue) {
		try {
			//回退
			if (exitValue == 2) {
				// A null path or a path of length 1 means the list is at its top level, so "back"
				// leaves the current attribute rather than climbing a tree.
				int []parentRowPath = codeData.getParentRowPath(super.getListSelectedCode());
				if ((parentRowPath == null || parentRowPath.length <= 1) && idxAttrAt >= 0) {
					for(int n=idxAttrAt-1; n>=0; n--) {
						if (attrFilterText[n] != null) {
							// Reopens the nearest earlier slot that has a prefix. The posted Enter
							// press and release on the code field make the base dialog react as if
							// the user had typed Enter.
							attrSelectReplace(n, true);
							this.getToolkit().getSystemEventQueue().postEvent(
									new KeyEvent(codeTextField, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
							this.getToolkit().getSystemEventQueue().postEvent(
									new KeyEvent(codeTextField, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));

							return false;
						}
					}
					// No earlier slot exists, so the dialog returns to gcode mode: it restores
					// codeData, the labels and the unfiltered list.
					idxAttrAt = -1;
					//该属性的新增键等于页面上的新增键
					addNewButton.setEnabled(false);
					codeData = gCodeData;
					setListFilterModeText(defaultListFilterModeText);
					cbListFilterMode.setSelectedIndex(0);
					//终端, 不需加査询条件
					super.setExtFilter(null);
	    			addList("*", 0);
	    			return false;
				}
				if (parentRowPath == null) {
					return false;
				}
				//上级菜单添加查询条件当前属性
				String filter = "*";
				// Lists entries under the code two levels above the end of the path, for example
				// ancestor code "01" gives pattern "01?*".
				if (parentRowPath.length >= 3) {
					filter = codeData.getCode(parentRowPath[parentRowPath.length-3], 0)+"?*";
				} 
    			super.setExtFilter(null);//本属性
    			addList(filter, 0);
    			return false;
			} else if (exitValue == 5) {
				//新增属性
				boolean flagAddNew = (this.maskAddNew & (1<<(idxAttrAt+1))) != 0;
				// Adding is allowed by mask bit idxAttrAt+1 (slot 0 uses value 2), or by flag bit
				// 0x10 on the level-1 s_attr row for attrType. The binary search relies on
				// sattr1Data being ordered by tcode.
				if (sattr1Data != null && flagAddNew == false) {
					int pos = Utilities.binarySearch(sattr1Data, attrType);
					if (pos >= 0) {
						if (sattr1Data[pos][3] != null && (((Number) sattr1Data[pos][3]).intValue() & 0x10) != 0) {
							flagAddNew = true;
						}
					}
				}
				if (idxAttrAt >= 0 && flagAddNew && attrType != null && attrDataSetView != null) {
					try {
						StringBuffer pMsg = new StringBuffer("添加 ");
						pMsg.append(listFilterModeText[0]);
						String value[] = DialogPanel.askTextArray(pMsg.toString(), new String[]{listFilterModeText[1]}, new String[1], new int[]{40});
						if (value != null && value[0] != null && (value[0] = value[0].trim()).length() > 0) {
							// Rejects a name already used under the same prefix. Single quotes are
							// doubled before being placed in the SQL literals.
							Object tname[][] = JDBC.sqlSelect3("select tcode,tname from s_attr where tcode like '"+attrType.replace("'", "''")+"%' and tname='"+value[0].replace("'", "''")+"'");
							if (tname != null && tname.length > 0) {
								Message.showInformationDialog("不能添加", "已存在该属性:\r\n   "+tname[0][0]+":"+tname[0][1]);
								return false;
							}
							// The generated suffix length is TCODEMAXLEN minus the prefix length,
							// so prefix "AB" leaves 6 characters and the full code stays at 8.
							String newTcode = (String) MakeCode.generateCode("s_attr", "tcode", attrType,
									TCODEMAXLEN - attrType.length(), null);//新码总长为TCODEMAXLEN
							if (newTcode == null) {
								return false;
							}
							try {
								JdbcUpdateRecord updateRecord = new JdbcUpdateRecord("s_attr");

								Hashtable hashtable = new Hashtable();
								hashtable.put("tcode", newTcode);
								hashtable.put("tname", value[0]);
								hashtable.put("childcode", newTcode.substring(attrType.length()));
								hashtable.put("fathercode", attrType);
								try {
								// A failed lookup of the parent's name is ignored, and the record
								// is still written without fathername.
								hashtable.put("fathername", JDBC.sqlSelect1("select tname from s_attr where tcode='"+ attrType.replace("'", "''") +"'"));
								} catch(Throwable e) {
								}

								hashtable.put("levl", new Integer(2));
								updateRecord.updateRecord(hashtable);
							} catch (Throwable throwable) {
								Message.printException(throwable, true);
								return false;
							}
							// Mirrors the new database row into the in-memory view so it appears
							// in the list without requerying attrDataSet.
							attrDataSetView.insertRow(false);
							attrDataSetView.setString("tcode", newTcode);
							attrDataSetView.setString("tname", value[0]);
							attrDataSetView.post();
						}
						//成功或不成功, 将焦点移入, 按新码查询
						addList("*", 0);

						list.requestFocus();
						// Selects the last list entry after the relist, whether the insert
						// happened or the user cancelled.
						int numrow = this.listModel.getSize();
						if (numrow > 0) {
							list.setSelectedIndex(numrow-1);//最后一个
						}

						return false;
					} catch (Throwable th) {
						Message.printException(th, true);
						return false;
					}
				}
				return false;
			} else {
				// Bits 1 and 4 are forced on only for the base call in attribute mode; the finally
				// block restores the caller's options even if the call throws.
				int flags = options;
				boolean res = false;
				try {
					if (idxAttrAt >= 0) {//选属性时, 用下面的处理
						options|=5;
					}
					res = super.onExit(exitValue);
					if (res == false) {//出错
						return false;
					}
				} finally {
					options = flags;
				}
				// Only exits 0 and 1 record a selection; any other accepted exit value is passed
				// through unchanged.
				if (exitValue != 0 && exitValue != 1) {
					return res;
				}
				if (super.selectedValue==null) {
					Message.out.println("SelectGCodeDlg.onExit Error");
					return false;
				}
				// selectedValue holds the list row number in the current codeData, which is
				// gCodeData or attrCodeData depending on idxAttrAt.
				int rowNum = ((Integer) super.selectedValue.getValue()).intValue();
				if (idxAttrAt < 0) {
					gcodeSelected = codeData.getCode(rowNum, 0);
					// The constructor sets bit 0x200, so by default the full name comes from
					// findFullName rather than the name column.
					if ((options & 0x200) != 0) {//此类定制优先
						gFullnameSelected = findFullName(gcodeSelected);
					} else {
						gFullnameSelected = codeData.getCode(rowNum, 1);
					}
					//属性清空
					for(int n=0; n<COUNTATTR; n++) {
						gattrCodeSelected[n] = null;
						gattrNameSelected[n] = null;
					}
				} else {//选属性后
					// Slots after this one are cleared so that an earlier choice reached by
					// stepping back cannot leave stale later values.
					gattrCodeSelected[idxAttrAt] = codeData.getCode(rowNum, 0);
					gattrNameSelected[idxAttrAt] = codeData.getCode(rowNum, 1);

					//后面的清空(对于选择过后, 又回退选择的情形)
					for(int n=idxAttrAt+1; n<COUNTATTR; n++) {
						gattrCodeSelected[n] = null;
						gattrNameSelected[n] = null;
					}
				}
				
				System.out.println("exitValue="+exitValue+",options=0x"+Integer.toHexString(options)+",ok="+res);
		        if (exitValue != 0 && (options & 4) != 0 && 
		        		(exitValue != 1 || (options & 4)==0)) {
		        	return res;
		        }
		        //继续选择下一个属性
		        try {
		            // From gcode mode this passes 0 with false, which reloads the slot prefixes
		            // from the chosen row. A return of 0 means no slots remain and the selection
		            // is final.
		            if (attrSelectReplace(idxAttrAt+1, false) == 0) {
		        		return res;
		            }
		            if (listModel.size() > 0) {
		        		this.getToolkit().getSystemEventQueue().postEvent(
		        				new KeyEvent(codeTextField, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		        		this.getToolkit().getSystemEventQueue().postEvent(
		        				new KeyEvent(codeTextField, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		            }
		            // False keeps the dialog running for the next slot. When the new list has
		            // entries, the posted Enter triggers the base dialog's handling of the code
		            // field.
		            return false;
		        } catch(DataSetException e) {
		        	Message.printException(e, true);
		        }
				return res;
			}
		} catch (DataSetException e) {
			Message.printException(e, true);
			return false;
		}
	}

	/**
	 * Wraps the base list build with the same temporary options|=5 in attribute mode, and restores
	 * options afterwards.
	 */
	public void addList(String filter, int optionsFlags) {
		int flags = options;
		try {
			if (idxAttrAt >= 0) {
				options|=5;
			}
			super.addList(filter, optionsFlags);
		} finally {
			options = flags;
		}
	}

	//从attrIdx1起找有值的属性并切换到该属性列表, 返回属性序号+1, 无属性返回0, 出错返回-1
	protected int attrSelectReplace(int attrIdx1, boolean fromFilterAttr) throws DataSetException {
		int attrIdx = -1;
		// Continuing or stepping back scans the cached attrFilterText. Only a fresh start (0,
		// false) rereads the columns from gcodeDataSet at the selected row.
		if (attrIdx1 != 0 || fromFilterAttr) {
			for(int n=attrIdx1; n<COUNTATTR; n++) {
				if (attrFilterText[n] != null) {
					attrIdx = n;
					break;
				}
			}
		} else {
			// Returns -1 when no row is selected to read prefixes from.
			if (super.selectedValue == null) {
				return -1;
			}
			int rowNo = ((Integer) super.selectedValue.getValue()).intValue();
			//找一级属性
			for(int n=0; n<COUNTATTR; n++) {
				// A missing gattrN column is treated like a blank value rather than aborting the
				// scan.
				try {
					gcodeDataSet.getVariant(textAttr+(n+1), rowNo, tmpVariant);
				} catch(Exception e) {
					attrFilterText[n] = null;
					continue;
				}
				attrFilterText[n] = tmpVariant.getString();
				if (attrFilterText[n] != null)
				{
					if ((attrFilterText[n]=attrFilterText[n].trim()).length() == 0) {
						attrFilterText[n] = null;
					}
				}
				if (attrFilterText[n] != null && attrIdx < 0) {
					attrIdx = n;
				}
			}
		}
		if (attrIdx < 0) {
			return 0;
		}
		// attrType1 is cleared here and set again by attrSelectReplace() only when attrType names
		// a parent row.
		attrType = attrFilterText[attrIdx];
		attrType1 = null;
		filterAttr = attrType;
		// Appends '*' after each comma-separated prefix unless one is already there. "01,02"
		// becomes "01*,02" (then resumes past the inserted character), then "01*,02*"; "A*,B"
		// becomes "A*,B*".
		for(int startIndex=0; ; ) {
			int pos = filterAttr.indexOf(',', startIndex);
			if (pos < 0) {
				filterAttr += "*";
				break;
			} else if (pos > 0 && filterAttr.charAt(pos-1) != '*') {
				filterAttr = filterAttr.substring(0, pos)+"*"+filterAttr.substring(pos);
				startIndex=pos+2;//加了一个,!!
			} else {
				startIndex=pos + 1;
			}
		}
		try {
			attrSelectReplace();
			codeTextField.setText("");
			//之前已经选择属性
			idxAttrAt = attrIdx;
			//检查是否填写新增
			String pattrCode = attrFilterText[idxAttrAt];
			// Same add-new rule as exit 5, applied to this slot's prefix to enable or disable the
			// add button.
			boolean flagAddNew = (this.maskAddNew & (1<<(idxAttrAt+1))) != 0;
			if (sattr1Data != null && flagAddNew == false) {
				int pos = Utilities.binarySearch(sattr1Data, pattrCode);
				if (pos >= 0) {
					if (sattr1Data[pos][3] != null && (((Number) sattr1Data[pos][3]).intValue() & 0x10) != 0) {
						flagAddNew = true;
					}
				}
			}
			addNewButton.setEnabled(flagAddNew);
				// Narrows the attribute list further with the caller's per-slot filter chosen for
				// the current gcode.
				super.setExtFilter(getUAttrFilter(attrIdx));
			addList("*", 0);
			codeTextField.requestFocus();
			return idxAttrAt+1;
		} catch(Exception e) {
			Message.printException(e, true);
			return -1;
		}
	}

	//idx--0..COUNTATTR-1!!
	String getUAttrFilter(int idx) {
		// idx is zero-based; uAttrFilter is filled through setAttrFilter, which takes a one-based
		// index.
		if (idx < 0) {
			return null;
		}
		String f = uAttrFilter[idx];
		if (f == null) {
			return null;
		}
		// Entries are separated by ';'. A "key:filter" entry applies when gcodeSelected matches
		// key through likeOneOf, and the first entry without ':' applies to any gcode, so
		// "K:f1;f2" yields f1 for a matching gcode and f2 otherwise.
		String expr[] = Utilities.splitString(f, ';');
		for(int n=0; n<expr.length; n++) {
			int pos = expr[n].indexOf(':');
			if (pos < 0) {
				return expr[n];
			}
			String key = expr[n].substring(0, pos);
			if (Utilities.likeOneOf(gcodeSelected, key)) {
				return expr[n].substring(pos+1);
			}
		}
		return null;
	}

	//按需创建二级属性数据集
	private void createAttrDataSet() throws DataSetException {
		// Runs its queries once per dialog. Later calls return at once because attrDataSet is
		// already set.
		if (attrDataSet == null) {
			// Uses the data window of the current codeData when it has one, otherwise a new
			// ErpdataDataWindow. Both shown constructors make codeData a BdxCodeData.
			attrDataSet = (((BdxCodeData) codeData).getDataWindow() != null ?
					((BdxCodeData) codeData).getDataWindow() :
					new ErpdataDataWindow()).openQueryDataSet(
							"select tcode,tname,shortcode from s_attr where levl>1", false);
			attrDataSet.setSort(new SortDescriptor(new String[]{"tcode"}));
			
			try {
				// The ordering by tcode is what the binary searches on sattr1Data need. If this
				// query fails, sattr1Data stays null and only maskAddNew can enable adding.
				sattr1Data = JDBC.sqlSelect3("select tcode,tname,shortcode,flags from s_attr where levl=1 order by 1");
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	private void attrSelectReplace() throws DataSetException {
		// The view is built on first use and registers this object as its row filter, so filterRow
		// decides which s_attr rows the list shows.
		if (attrDataSetView == null) {
			createAttrDataSet();
			attrDataSetView = new DataSetView();
			attrDataSetView.setStorageDataSet(attrDataSet);
			attrDataSetView.setSort(new SortDescriptor(new String[]{"tcode"}));
			try {
				attrDataSetView.addRowFilterListener(this);
			} catch(Exception e) {
				throw new RuntimeException(e.getMessage());
			}
		}
		
		//根据attrType是否存在, 决定列表标题
		String defaultListFilterModeText[] = new String[] { "属性码", "属性名", "简码"};
		if (attrType != null) {
			int curRow = Utilities.findDataSetRow(attrDataSet,attrType);
			// When the row after attrType in tcode order is longer and starts with attrType, that
			// row is a parent. Its name labels the columns, and attrType1 hides the parent row
			// itself in filterRow.
			if (curRow >= 0 && curRow < attrDataSet.getRowCount()-1) {
				attrDataSet.getVariant("tcode", curRow+1, tmpVariant);
				String tcode = tmpVariant.getString();
				if (tcode.length() > attrType.length() && tcode.startsWith(attrType)) {
					//检查下一行是否为明细, 
					attrDataSet.getVariant("tname", curRow, tmpVariant);
					String tname = tmpVariant.getString();
					attrType1 = attrType;
					defaultListFilterModeText[0] = tname+"(码)";
					defaultListFilterModeText[1] = tname+"(名)";
					defaultListFilterModeText[2] = tname+"(简码)";
				}
			}
		}

		if (!attrDataSetView.isOpen()) {
			attrDataSetView.open();
		} else {
			// The view is already open, so it is refiltered to apply the new filterAttr and
			// attrType1.
			attrDataSetView.refilter();
		}
		
		if (attrCodeData == null) {
			attrCodeData = new BdxCodeData(attrDataSetView, new String[] { "tcode", "tname", "shortcode"});
		}
		// attrCodeData is created once and reused, so later slots only change the filter, not the
		// wrapper.
		codeData = attrCodeData;
		setListFilterModeText(defaultListFilterModeText);
		cbListFilterMode.setSelectedIndex( selectAttrMode);
		//焦点
		codeTextField.requestFocus();
	}
	
	//按商品码过滤
	public void setAttrFilter(int gAttrIdx, String filter) {
		// Indexes outside 1..COUNTATTR are ignored silently.
		if (gAttrIdx >= 1 && gAttrIdx <= COUNTATTR) {
			uAttrFilter[gAttrIdx-1] = filter;
		}
	}
	
	private String filterAttr;
	private String attrType;
	private String attrType1;
	public void filterRow(ReadRow row, RowFilterResponse response) {
		// With no prefix chosen yet, every row is hidden.
		if (filterAttr == null) {
			response.ignore();
			return;
		}
		String tcode = "";
		try {
			tcode = row.getString("tcode");
		} catch (DataSetException e) {
		}
		// A row whose tcode cannot be read is tested as an empty string.
		if ((attrType1!=null && attrType1.equals(tcode)) || Utilities.likeOneOf(tcode, filterAttr) == false) {
			response.ignore();
			return;
		}
		response.add();
	}

	DataSet data;
	Table table;

	public void setTableDataSet(DataSet dataset) {
		data = dataset;
	}

	public void setTable(Table table) {
		this.table = table;
		// An explicit setTableDataSet wins; the table's own dataset is only a fallback.
		if (data == null) {
			data = table.getDataSet();
		}
	}

	public SelectGCodeDlg(CodeData gCodeData) {
		super(gCodeData, "选择商品码");
		this.gCodeData = gCodeData;
		gcodeDataSet = ((BdxCodeData) gCodeData).getDataSet();
		setListFilterModeText(defaultListFilterModeText);//默认为商品查询
		// Adds bit 0x200, the full-name bit tested in onExit, together with 0x1000.
		options = options | 0x1200;
		
		// The button is visible at all times but is enabled only while an attribute slot allows
		// adding.
		super.addNewButton.setVisible(true);
	}

	public SelectGCodeDlg(DataSet gCodeDataSet) {
		this(new BdxCodeData(gCodeDataSet));
	}
	
	//适用的时候只需定一个gcodeDataSet, 其它为缺省字段名, 内部新建对应的属性DataSetView即可
	public SelectGCodeDlg(String gcodeDataSetName) throws DataSetException {
		// The gcode data is given by dataset name; attribute data is still loaded from s_attr on
		// demand.
		this(new BdxCodeData(gcodeDataSetName));
	}
	/**
	 * Returns the internal array itself, so a later selection overwrites what the caller holds.
	 */
	public String[] getGAttrCodeSelected() {
		return gattrCodeSelected;
	}
	public String[] getGAttrNameSelected() {
		return gattrNameSelected;
	}
	public String doAidInput(Component parent, String name, int type) {
		// Every call starts in gcode mode with no extra filter and an empty list, whatever state
		// the last run left.
		super.setExtFilter(null);//本属性
		try {
			listModel.removeAllElements();
		} catch(Exception e) {
		}
		
		try {
			idxAttrAt = -1;
			this.addNewButton.setEnabled(false);
			codeData = gCodeData;
			setListFilterModeText(defaultListFilterModeText);
			int exitValue = _doShowDialog(parent, name, type);
			// Returns null unless the dialog ended with exit 0 or 1 after a gcode was chosen.
			if (exitValue != 0 && exitValue != 1 ||
					gcodeSelected == null) {
				return null;
			}
			//如果属性码为空, 该属性列填空格或空值, 否则, 格式为商品码:商品名[-属性码:属性名]*
			//构造全名
			String value = gcodeSelected+":"+gFullnameSelected;
			// Builds "gcode:fullname" and appends one part per chosen slot. With G1/Pen and gattr1
			// R01/Red this gives "G1:Pen-Red", or "G1:Pen-R01:Red" when showAttrCode is set.
			for(int n=0; n<COUNTATTR; n++) {
				if (gattrCodeSelected[n] == null) {
					if (data != null) {
						// Unchosen slots are written as a single space or as an assigned null. A
						// DataSetException part way leaves earlier columns already written and
						// returns null.
						if (this.nullAttr2Blank) {
							data.setString(textAttr+(n+1), " ");
						} else {
							data.setAssignedNull(textAttr+(n+1));
						}
					}
					continue;
				}
				if (this.showAttrCode) {
					value += "-"+gattrCodeSelected[n]+":"+gattrNameSelected[n];
				} else {
					value += "-"+gattrNameSelected[n];
				}
				if (data != null) {
					data.setString(textAttr+(n+1), gattrCodeSelected[n]);
				}
			}
			return value;
		} catch(DataSetException e) {
			Message.printException(e, true);
			return null;
		}
	}
	


	//如果有属性名, 在其后补充
	@Override
	public String getNameByCode(Object code) {
		if (gCodeData == null || code == null) {
			return null;
		}
		// While the table is painting, names are built from the attribute columns of the row being
		// drawn.
		return getNameByCode(code.toString(), table != null ? table.getInDrawingRow() : -1, false);
	}

	@Override
	public Object[][] getCodeNameAsArray() {
		// Unsupported, since names depend on per-row attribute columns and not on the code alone.
		throw new java.lang.UnsupportedOperationException();
	}

	/**
	 * Both closes are wrapped because the view and the dataset may never have been created.
	 */
	protected void finalize() throws Throwable {
		try {
			attrDataSetView.close();
		} catch(Exception ex) {
		}
		try {
			attrDataSet.close();
		} catch(Exception ex) {
		}
	}

	@Override
	public String getFullNameByCode(String code) {
		// Always requests the full name; fullGCodeName still decides whether the gcode part is
		// full or short.
		return getFullNameByCode(code, table != null ? table.getInDrawingRow() : -1);
	}

	//rowNum = -1表示当前行
	@Override
	public String getFullNameByCode(String code, int rowNum) {
		return getNameByCode(code, rowNum, true);
	}

	public String getNameByCode(String code, int rowNum, boolean full) {
		return getNameByCode(code, rowNum, full, fullGCodeName);
	}

	public String getNameByCode(String code, int rowNum, boolean full, boolean fullGCodeName) {
		// rowNum -1 means the dataset's current row; any value below -1 returns null.
		if (table == null && data == null || rowNum < -1) {
			return null;
		}
		// A null code is read from gcodeColumnName on that row, and a non-string value yields
		// null.
		if (code == null) {
			try {
				Variant v = new Variant();
				if (rowNum >= 0) {
					data.getVariant(gcodeColumnName, rowNum, v);
				} else {
					data.getVariant(gcodeColumnName, v);
				}
				if (v.getType() != Variant.STRING) {
					return null;
				}
				code = v.getString();
			} catch(Exception ex) {
				return null;
			}
		}
		try {
			createAttrDataSet();
			if (attrDataSet == null) {
				return null;
			}
			// The gcode part is the full name only when both flags are true.
			String name = fullGCodeName && full ? Utilities.findFullname(gCodeData, code) : gCodeData.getNameByCode(code);
			if (data != null) {
				for(int n=0; n<COUNTATTR; n++){
					String tcode;
					// Missing gattrN columns are skipped, so datasets with fewer attribute columns
					// still work.
					try{
						if(rowNum<0)
							tcode=data.getString(textAttr + (n + 1));
						else {
							data.getVariant(textAttr + (n + 1),rowNum, tmpVariant);
							tcode=tmpVariant.getString();
						}
					}catch (DataSetException ex) {
						continue;
					}
					if (tcode == null || tcode.trim().length() == 0) {
						continue;
					}
					//找到该属性名
					String code1 = tcode;
					// Codes not present in the levl>1 rows are left out of the name.
					int row = Utilities.findDataSetRow(attrDataSet, tcode);
					if (row < 0) {
						continue;
					}

					attrDataSet.getVariant("tname", row, tmpVariant);
					tcode = tmpVariant.getString();
					if (showAttrCode) {
						name += "-"+code1+":"+tcode;
					} else {
						name += "-"+tcode;
					}
				}
				return name;
			} else {
				return name;
			}
		} catch(Exception e) {
			Message.printException(e, false);
			return null;
		}
	}

	public String getFullNameByCode(Tac tac, int rowNum) {
		try {
			// Reads the row through tac.executeGetMethod instead of a DataSet. A failed attribute
			// read leaves that slot null, and the slot is skipped.
			String gcode = (String) tac.executeGetMethod(rowNum, gcodeColumnName);
			String attrCodes[] = new String[COUNTATTR];
			for(int n=0; n<COUNTATTR; n++){
				try{
					attrCodes[n]=(String)tac.executeGetMethod(rowNum, textAttr + (n + 1));
				}catch (Exception ex) {
				}
			}
			return getFullNameByCode(gcode, attrCodes);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * attrCodes needs at least COUNTATTR entries; a shorter array makes the lookup throw, which is
	 * caught, so the result is null.
	 */
	public String getFullNameByCode(String code, String attrCodes[]) {
		try {
			createAttrDataSet();
			if (attrDataSet == null) {
				return null;
			}
			// This variant always uses the full gcode name, whatever fullGCodeName is.
			String name = Utilities.findFullname(gCodeData, code);
			for(int n=0; n<COUNTATTR; n++){
				String tcode=attrCodes[n];
				if (tcode == null || tcode.trim().length() == 0) {
					continue;
				}
				//找到该属性名
				String code1 = tcode;
				int row = Utilities.findDataSetRow(attrDataSet, tcode);
				if (row < 0) {
					continue;
				}
				attrDataSet.getVariant("tname", row, tmpVariant);
				tcode = tmpVariant.getString();
				if (showAttrCode) {
					name += "-"+code1+":"+tcode;
				} else {
					name += "-"+tcode;
				}
			}
			return name;
		} catch(Exception e) {
			Message.printException(e, false);
			return null;
		}
	}

	/**
	 * Gives every column whose cellId is "gattr" plus one character a shared map over all levl>1
	 * rows, unfiltered unlike the dialog's view. The literal "gattr" is used even if textAttr has
	 * been changed.
	 */
	public void setGAttrCodeMap(Table table) {
		try {
			if (table == null) {
				return;
			}
			TableColumn trs[] = table.getTableColumns();
			if (trs == null) {
				return;
			}
			BdxCodeData data = null;
			for(int n=0; n<trs.length; n++) {
				String cellId = trs[n].cellId;
				if (!(cellId.startsWith("gattr") && cellId.length() == "gattr?".length())) {
					continue;
				}
				if (data == null) {
					createAttrDataSet();
					data = new BdxCodeData(attrDataSet, new String[] { "tcode", "tname", "shortcode" });
				}
				trs[n].setCodeNameMap(data);
				// Option 64 is switched off on each mapped column.
				trs[n].setOptions(64, false);
			}
		} catch(DataSetException e) {
			e.printStackTrace();
		}
	}
	public static void addGAttrCodeMap(Table table) {
		if (table == null) {
			return;
		}
		TableColumn trs[] = table.getTableColumns();
		if (trs == null) {
			return;
		}
		// Only the first column mapped by a SelectGCodeDlg installs the attribute maps; the loop
		// stops there.
		for(int n=0; n<trs.length; n++) {
			CodeNameMap codeNameMap = trs[n].getCodeNameMap();
			if (codeNameMap instanceof SelectGCodeDlg) {
				((SelectGCodeDlg) codeNameMap).setGAttrCodeMap(table);
				return;
			}
		}
	}
	//如果有属性名, 在其后补充
	public String getNameByCode(String code, String attrCodes[]) {
		// Short-name counterpart of getFullNameByCode. When attrDataSet is null it returns the
		// plain name instead of null.
		try {
			createAttrDataSet();
			String name = gCodeData.getNameByCode(code);
			if (attrDataSet == null) {
				return name;
			}
			for(int n=0; n<COUNTATTR; n++){
				String tcode=attrCodes[n];
				if (tcode == null || tcode.trim().length() == 0) {
					continue;
				}
				//找到该属性名
				String code1 = tcode;
				int row = Utilities.findDataSetRow(attrDataSet, tcode);
				if (row < 0) {
					continue;
				}
				attrDataSet.getVariant("tname", row, tmpVariant);
				tcode = tmpVariant.getString();
				if (showAttrCode) {
					name += "-"+code1+":"+tcode;
				} else {
					name += "-"+tcode;
				}
			}
			return name;
		} catch(Exception e) {
			Message.printException(e, false);
			return null;
		}
	}

	public String getNameByCode(Tac tac, int rowNum) {
		try {
			// Short-name counterpart of the Tac overload, with the same skipping of attribute
			// reads that fail.
			String gcode = (String) tac.executeGetMethod(rowNum, gcodeColumnName);
			String attrCodes[] = new String[COUNTATTR];
			for(int n=0; n<COUNTATTR; n++){
				try{
					attrCodes[n]=(String)tac.executeGetMethod(rowNum, textAttr + (n + 1));
				}catch (Exception ex) {
				}
			}
			return getNameByCode(gcode, attrCodes);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
