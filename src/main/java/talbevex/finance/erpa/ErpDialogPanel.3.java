package talbevex.finance.erpa;

import com.borland.dx.dataset.TableDataSet;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.util.Constants;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class ErpDialogPanel extends DialogPanel
		{
		private TableDataSet voucherFieldDataSet;	//  凭证字段数据集（dispname、fldname、bcode）

		public JTextFieldA[] tfYearMonthDay;		//	年月面板的输入框

		ButtonGroup grpLdgType;
		static String[] ldgTitle = { "日　　记","三　　栏","往来双列","库存双列","本日日记","总　　帐"};		// 分类账
		ButtonGroup grpMultiLdgBy;
		static String multiLdgByTitle;
		
		JComboBox cbKeptBCode;		//	科目组合框，由 addComboBoxKeptBCode 填充
		
		public JComboBox cbVouType;		//	凭证的类型

		Object rVouType[][];		//	凭证类型：编号、名称、科目集

		JDragableCheckList lbQMFlds;		//	查询字段列表
		JDragableCheckList lbVoucherSortFlds;		//	凭证排序字段列表
		JCheckBox[] ckDlgOption;

		void getValueOfVouType ()
				{
				if (cbVouType==null)
						return;

				Object obj=cbVouType.getSelectedItem();
				String vouTypeStr=(String)obj;
	
				// Items are "code:name", so every item needs a ':'; without one indexOf gives -1
				// and substring throws.
				int fsp=vouTypeStr.indexOf(':');
				String vouTypeStr1=vouTypeStr.substring(0,fsp);
			
				// "*" is the all-types entry and is stored as -1; any other code must parse as an
				// integer.
				ErpPubl.vouType=vouTypeStr1.equals("*")?-1:Integer.parseInt(vouTypeStr1);
				ErpPubl.vouTypeName=vouTypeStr.substring(fsp+1);

				//	所有凭证类型：取得ErpPubl.vouTypeSet
				if (ErpPubl.vouType<0)
						{
						ErpPubl.vouTypeSet="";
						String vouTypeName2;
						for (int i=0; i<cbVouType.getItemCount(); i++)
								{
								vouTypeName2=(String)cbVouType.getItemAt(i);
								if (vouTypeName2.charAt(0)=='*')
										continue;
								if (ErpPubl.vouTypeSet.length()>0)
										ErpPubl.vouTypeSet=ErpPubl.vouTypeSet + ',';
								ErpPubl.vouTypeSet=ErpPubl.vouTypeSet + vouTypeName2.substring(0,vouTypeName2.indexOf(':'));
								}
						return;
						}
	
				// 在 rVouType 中找到该 ErpPubl.vouType
				for (int i=0; i<rVouType.length; i++)
						{
						// A null code counts as 0, so it can match vouType 0.
						int vouType1=rVouType[i][0]!=null ? ((Number)rVouType[i][0]).intValue():0;
						if (ErpPubl.vouType==vouType1)			// 是否找到
								{
								//	凭证归属：取得ErpPubl.bcodeSet
								if (rVouType[i][2]!=null)
										ErpPubl.bcodeSet=ErpPubl.getAndStrSet(ErpPubl.bcodeSet,rVouType[i][2].toString());
								break;
								}
						}
				}

		// 按级次填充科目组合框；bcodeSet 非空时只加入其中的科目，再选中 ErpPubl.keptBCode
		void addComboBoxKeptBCode(
				int lvl,	
				String bcodeSet
				)
				{
				// lvl is put straight into the SQL. Rows come sorted by bcode, so the combo order
				// follows the subject codes.
				String cmdMax="select bcode,bname from bcode where bcode <> ' ' and levl = "+lvl+" order by bcode";
				try
						{
						Object[][] rBCodeKept3=JDBC.sqlSelect3((Connection)null,cmdMax);
		
						if (rBCodeKept3==null)
								return;

						for (int i=0; i<rBCodeKept3.length; i++)
								{
								String bcode=rBCodeKept3[i][0].toString();

								// With a non-empty bcodeSet, only subjects that overlap it are
								// listed; otherwise every subject at this level is listed.
								if (bcodeSet!=null && bcodeSet.length()>0)
										{
										String bcSet=ErpPubl.getAndStrSet(bcode,bcodeSet);
										if (bcSet!=null && bcSet.length()>0)
												cbKeptBCode.addItem(bcode + ':' + rBCodeKept3[i][1].toString());
										}
								else
										cbKeptBCode.addItem(bcode + ':' + rBCodeKept3[i][1].toString());
								}
						}
				catch (Exception e)
						{
						e.printStackTrace(Message.out);
						}
						
				if (ErpPubl.keptBCode!=null)
						setValueOfComboBox2(cbKeptBCode,ErpPubl.keptBCode);
				// If keptBCode is not found, the first subject is selected so the box never stays
				// empty while it has items.
				if (cbKeptBCode.getSelectedIndex()<0 && cbKeptBCode.getItemCount()>0)
						cbKeptBCode.setSelectedIndex(0);
				}

		// vouSets：给定的凭证类型，可为空
		// bcodeSet：给定的经手科目
		void addComboBoxVouType(boolean bAllVouType,String vouSets,String bcodeSet)
				{
				if (rVouType==null)
						return;

				try{
				cbVouType.removeAllItems();
				}catch(Exception e){}
				
				String[] vouSet=null;
				if (vouSets!=null && vouSets.length()>0)
						vouSet=Utilities.splitString(vouSets,',');
				
				for (int i=0; i<rVouType.length; i++)
						{
						// Rows with no code or name are left out, since both are needed to build
						// the "code:name" item.
						if (rVouType[i][0]==null || rVouType[i][1]==null)
								continue;
		
						// With a vouSets list, only those codes are kept. Null or empty vouSets
						// keeps all types.
						if (vouSet!=null)
								{
								String sTmp=rVouType[i][0].toString();
								int ndx=Utilities.findAtStringArray(vouSet,sTmp);
								if (ndx<0)
										continue;
								}

						// A type is dropped when its subject set has no overlap with bcodeSet.
						// Types with no subject set are always kept.
						if (bcodeSet!=null && bcodeSet.length()>0 && rVouType[i][2]!=null)
								{
								String bcode = rVouType[i][2].toString();
								if (bcode!=null && bcode.length()>0)
										{
										String bcSet=ErpPubl.getAndStrSet(bcodeSet,bcode);
										if (bcSet==null || bcSet.length()<=0)
												continue;
										}
								}
							
						cbVouType.addItem(rVouType[i][0].toString() + ':' + rVouType[i][1].toString());
						}
		
				// The all-types entry is added only when at least one real type passed the
				// filters, so the box never holds "*" alone.
				if (bAllVouType && cbVouType.getItemCount()>0)
						cbVouType.addItem("*:所有类");

				// The default must be written exactly as the item text ("code:name" or "*:所有类")
				// for setSelectedItem to find it. If there is no match, the selection stays as it
				// is.
				if (cbVouType.getItemCount()>0 && ErpPubl.vouTypeName!=null)	//	选择默认值
						cbVouType.setSelectedItem(ErpPubl.vouType>=0?(ErpPubl.vouType+":"+ErpPubl.vouTypeName):"*:所有类");
				}

		JPanel createYearBgnPanel(String yearBgnStr)
				{
				JPanel panel=createDlgOptionPanel(1,null,0);
				// The first option's text is replaced only when the option panel actually created
				// it.
				if (yearBgnStr!=null && ckDlgOption!=null && ckDlgOption[0]!=null)
						ckDlgOption[0].setText(yearBgnStr);
				return(panel);
				}

		JTextField tfMultiColLdgExp;		//	多栏账条件
		JDragableCheckList lsMultiCol;		//	多栏账栏目列表
		JButton refreshButton;
		// 多栏账设置面板：条件输入框、刷新按钮和栏目列表
		JPanel createSetMultiColLdgPanel(int gapx,int gapy,String title)
				{
				JPanel panel=new JPanel(new GridBagLayout());

				initGBC();
				gbc.fill=GridBagConstraints.BOTH;gbc.anchor=GridBagConstraints.NORTHWEST;
				panel.add(new JLabel("条件"),gbc);

				tfMultiColLdgExp=new JTextField(10);
				gbc.weightx=1;gbc.gridx=1;gbc.insets=new Insets(0,gapx,0,0);
				panel.add(tfMultiColLdgExp,gbc);

				refreshButton=new JButton("刷新");
				refreshButton.addActionListener(this);
				refreshButton.setPreferredSize(new Dimension(68,26));
				gbc.weightx=0;gbc.gridx=2;
				panel.add(refreshButton,gbc);

				lsMultiCol=new JDragableCheckList(true,true);
				lsMultiCol.setSelectionMode(0);
				lsMultiCol.setBorder(BorderFactory.createLoweredBevelBorder());
				JScrollPane sp=new JScrollPane(lsMultiCol);
				sp.setPreferredSize(new Dimension(160,120));
				gbc.weightx=1;gbc.weighty=1;
				gbc.gridx=0;gbc.gridy=1;gbc.gridwidth=3;
				gbc.insets=new Insets(gapy,0,0,0);
				panel.add(sp,gbc);

				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		// 多栏账方式单选面板，每行 cols 个
		JPanel createMultiLdgByPanel(int gap,String title,int cols)
				{
				JPanel panel=new JPanel(new GridBagLayout());
				grpMultiLdgBy=new ButtonGroup();

				initGBC();
				String[] titles=Utilities.splitString(multiLdgByTitle,',');
				for (int i=0; i<titles.length; i++)
						{
						// multiLdgBy is the index into the comma-split multiLdgByTitle, so that
						// order must match.
						JRadioButton rb=new JRadioButton(titles[i],ErpPubl.multiLdgBy==i);
						grpMultiLdgBy.add(rb);
						// Buttons fill row by row, cols per row. For example, with cols=2, i=3
						// goes to column 1, row 1. cols must be above zero.
						gbc.gridx=i%cols;gbc.gridy=i/cols;
						// The top gap is set only at the start of each row after the first. The
						// rest of the row reuses it, so the whole row lines up.
						if (i%cols==0)
								gbc.insets=new Insets(i!=0 ? gap:0,0,0,0);
						panel.add(rb,gbc);
						}

				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		// 分类账类型单选面板
		JPanel createLdgTypePanel(int gap,String title)
				{
				JPanel panel=new JPanel(new GridBagLayout());
				grpLdgType=new ButtonGroup();

				initGBC();
				for (int i=0; i<ldgTitle.length; i++)
						{
						// ldgType is the index into ldgTitle, so reordering the titles changes
						// which type each value means.
						JRadioButton rb=new JRadioButton(ldgTitle[i],ErpPubl.ldgType==i);
						rb.addItemListener(this);
						grpLdgType.add(rb);
						gbc.gridy=i;gbc.insets=new Insets(i!=0 ? gap:0,0,0,0);
						panel.add(rb,gbc);
						}

				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		// 凭证汇总面板：年月、查询项、凭证限制
		JPanel createVouTotalPanelL(
				String codeCmd,
				int gap
				) throws SQLException
				{
				tfYearMonthDay=new JTextFieldA[6];
				JPanel ymdPanel=createDatePanel(null,tfYearMonthDay,3,ErpPubl.ymd,0,0,10,0,0,4);
				ymdPanel.setBorder(BorderFactory.createTitledBorder("年月"));

				JScrollPane codePanel=createCodePanel(codeCmd,15,"a",-6,5," 查询项        条件             级次    逐级");
				Dimension dim=codePanel.getPreferredSize();
				if (dim!=null)
						{
						// Only the height is fixed, to keep the code list from stretching; the
						// width stays as computed.
						dim.height=166;
						codePanel.setPreferredSize(dim);
						}

				JPanel voucherPanel=createVoucherPanel(false,true,2,0,null,null,0,0,4,gap);
				JPanel vouDatePanel=createVouDatePanel(8);

				JPanel vouLimitPanel=new JPanel(new GridBagLayout());
				initGBC();
				vouLimitPanel.add(voucherPanel,gbc);
				gbc.gridy=1;gbc.insets=new Insets(gap,0,0,0);
				vouLimitPanel.add(vouDatePanel,gbc);
				vouLimitPanel.setBorder(BorderFactory.createTitledBorder("凭证限制"));

				JPanel panel=new JPanel(new GridBagLayout());
				initGBC();
				gbc.fill=GridBagConstraints.HORIZONTAL;gbc.weightx=1;
				panel.add(ymdPanel,gbc);
				gbc.gridy=1;
				panel.add(codePanel,gbc);
				gbc.gridy=2;
				panel.add(vouLimitPanel,gbc);

				return(panel);
				}
				
		/**
		 * The slots are shared across panels: 0 and 1 hold the voucher date range, 2 the 制单日期, and
		 * 3 the 本日日期. Whichever panel is built first allocates the array.
		 */
		JTextField tfVouDate[];
		JPanel createVouDatePanel(int gap)
				{
				JPanel panel=new JPanel(new GridBagLayout());

				if (tfVouDate==null)
						tfVouDate=new JTextField[4];

				tfVouDate[0]=new JTextField(8);
				tfVouDate[1]=new JTextField(8);
				
				initGBC();
				gbc.fill=GridBagConstraints.HORIZONTAL;
				panel.add(new JLabel("凭证日期"),gbc);
				gbc.gridx=1;gbc.weightx=1;gbc.insets=new Insets(0,gap,0,0);
				panel.add(tfVouDate[0],gbc);
				gbc.gridx=2;gbc.weightx=0;
				panel.add(new JLabel("－"),gbc);
				gbc.gridx=3;gbc.weightx=1;
				panel.add(tfVouDate[1],gbc);
				
				return(panel);
				}

		JPanel createTheDatePanel(int gap,String title)
				{
				JPanel panel=new JPanel(new GridBagLayout());

				if (tfVouDate==null)
						tfVouDate=new JTextField[4];

				tfVouDate[3]=new JTextField(8);
				
				initGBC();
				panel.add(new JLabel("本日日期"),gbc);
				gbc.gridx=1;gbc.insets=new Insets(0,gap,0,0);
				panel.add(tfVouDate[3],gbc);
				
				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		JPanel createVouDatePanel(int gap,String title)
				{
				JPanel panel=new JPanel(new GridBagLayout());

				if (tfVouDate==null)
						tfVouDate=new JTextField[4];

				tfVouDate[2]=new JTextField(8);
				
				initGBC();
				panel.add(new JLabel("制单日期"),gbc);
				gbc.gridx=1;gbc.insets=new Insets(0,gap,0,0);
				panel.add(tfVouDate[2],gbc);
				
				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		Vector vtCSBlcCon;		//	余额条件面板：JCheckBox
		JPanel createCSBlcConPanel(int gap,String title,boolean bZero)
				{
				// The vector is rebuilt on each call. Its order is >0, <0 and then =0 when bZero
				// is set, and readers depend on that order.
				vtCSBlcCon=new Vector();
				JPanel panel=new JPanel(new GridBagLayout());

				initGBC();
				JCheckBox ck=new JCheckBox("余额>0");
				vtCSBlcCon.addElement(ck);
				panel.add(ck,gbc);

				ck=new JCheckBox("余额<0");
				vtCSBlcCon.addElement(ck);
				gbc.gridy=1;gbc.insets=new Insets(gap,0,bZero ? gap:0,0);
				panel.add(ck,gbc);

				if (bZero)
						{
						ck=new JCheckBox("余额=0");
						vtCSBlcCon.addElement(ck);
						gbc.gridy=2;gbc.insets=Constants.ZEROINSETS;
						panel.add(ck,gbc);
						}

				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		// 凭证排序字段列表：先列 ErpPubl.voucherSortFlds 中已选的，再列其余未选的
		JComponent createVouSortFldsPanel(String[] flds,String[] dispFlds,String title)
				{
				lbVoucherSortFlds=new JDragableCheckList(true,true);
				lbVoucherSortFlds.setSelectionMode(0);
				lbVoucherSortFlds.setBorder(BorderFactory.createLoweredBevelBorder());

				String[] sortFlds=new String[0];
				if (ErpPubl.voucherSortFlds.length()>0)
						{
						sortFlds=Utilities.splitString(ErpPubl.voucherSortFlds,',');
						for (int i=0; i<sortFlds.length; i++)
								lbVoucherSortFlds.addItem(true,dispFlds[Utilities.findAtStringArray(flds,sortFlds[i])],sortFlds[i]);
						}

				for (int i=0; i<flds.length; i++)
						{
						// Fields not already listed are added after, unchecked, in flds order.
						if (Utilities.findAtStringArray(sortFlds,flds[i])<0)
								lbVoucherSortFlds.addItem(false,dispFlds[i],flds[i]);
						}

				JScrollPane sp=new JScrollPane(lbVoucherSortFlds);
				if (title!=null)
						sp.setBorder(BorderFactory.createTitledBorder(title));
				sp.setPreferredSize(new Dimension(100,120));
				return(sp);
				}

		void setReSortVnoPanel()
				{
				String desc[]={"vdate","vno","vprepare"};
				String dispFlds[]={"凭证日期","凭证号","制单人"};
				JPanel panel1=createVoucherPanel(false,true,0,3,null,null,0,0,4,10);
				JComponent panel2=createVouSortFldsPanel(desc,dispFlds,"排序");

				setLayout(new GridBagLayout());
				initGBC();
				gbc.insets=new Insets(10,10,10,4);add(panel1,gbc);
				
				gbc.fill=GridBagConstraints.VERTICAL;
				gbc.weighty=1;
				gbc.insets=new Insets(10,0,10,10);gbc.gridx=1;add(panel2,gbc);
				}

		// 查询字段列表：排除 exclFlds 中的字段及当前用户科目之外的字段，按 ErpPubl.qmFields 勾选
		JScrollPane createQMFldsPanel(String exclFlds,String title)
				{
				try
						{
						lbQMFlds=new JDragableCheckList(true,true);
						lbQMFlds.setSelectionMode(0);
						lbQMFlds.setBorder(BorderFactory.createLoweredBevelBorder());

						String[] excl=null;
						if (exclFlds!=null)
								excl=Utilities.splitString(exclFlds,',');

						voucherFieldDataSet.first();
						while (voucherFieldDataSet.inBounds())
								{
								String dispName=voucherFieldDataSet.getString("dispname");
								String fldName=voucherFieldDataSet.getString("fldname");
								if (excl==null || Utilities.findAtStringArray(excl,fldName)<0)
										{
										boolean bAdd=true;
										// Fields are hidden by subject only when keeping by
										// subject level is on and the user has subjects. A field
										// with an empty bcode is always shown.
										if (ErpConfig.getKeepVouByBCodeLevl()>0 && ErpConfig.curUserBCode!=null
												&& ErpConfig.curUserBCode.length()>0)
												{
												String bcode=voucherFieldDataSet.getString("bcode");
												if (bcode.length()>0 && ErpPubl.getAndStrSet(bcode,ErpConfig.curUserBCode)==null)
														bAdd=false;
												}
										if (bAdd)
												{
												// Items are keyed by the dataset's internal row, not
												// the field name, so qmFields holds row numbers.
												long row=voucherFieldDataSet.getInternalRow();
												// Both sides are wrapped in commas so only whole
												// numbers match. For example, "3,12" matches row 12
												// but not row 2.
												boolean bSel=ErpPubl.qmFields!=null
														&& (","+ErpPubl.qmFields+",").indexOf(","+row+",")>=0;
												lbQMFlds.addItem(bSel,dispName,Long.valueOf(row));
												}
										}
								voucherFieldDataSet.next();
								}
						}
				catch (Exception e)
						{
						e.printStackTrace(Message.out);
						}

				JScrollPane sp=new JScrollPane(lbQMFlds);
				if (title!=null)
						sp.setBorder(BorderFactory.createTitledBorder(title));
				sp.setPreferredSize(new Dimension(100,120));
				return(sp);
				}

		JComboBox cbFld;
		Object rExpFld[][];
		JComboBox cbOprator;
		JTextFieldA tfExp;
		JPanel createExpOpPanel(String stdQMFlds_cmd,int gapx)
				{
				JPanel panel=new JPanel(new GridBagLayout());
				
				cbFld=new JComboBox();
				
				try
						{
						rExpFld=JDBC.sqlSelect3((Connection)null,stdQMFlds_cmd);
						for (int i=0; i<rExpFld.length; i++)
								cbFld.addItem(rExpFld[i][0].toString());

						// Nothing is selected, and the listener is added only after filling, so
						// loading the fields fires no item events.
						cbFld.setSelectedIndex(-1);
						cbFld.addItemListener(this);
						}
				catch (Exception e)
						{
						e.printStackTrace(Message.out);
						}

				initGBC();
				gbc.weightx=1;panel.add(cbFld,gbc);
				
				cbOprator=new JComboBox();
				cbOprator.setPreferredSize(new Dimension(120,26));
				gbc.gridx=1; gbc.insets=new Insets(0,gapx,0,0);panel.add(cbOprator,gbc);

				tfExp=new JTextFieldA("",8,1,null);gbc.gridx=2;
				panel.add(tfExp,gbc);

				return(panel);
				}

		// 列出 fmtCode 的打印格式，并选中 ErpPubl.printFmt 或第一项
		void addPrintFormat (
				JList llsx,String fmtCode
				)
				{
				if (llsx==null || fmtCode==null)
						return;

				DefaultListModel lxModel=(DefaultListModel)llsx.getModel();

				try
						{
						// Old entries are cleared so that repeated calls do not pile up
						// duplicates.
						lxModel.removeAllElements();
						}
				catch (Exception en) {}

				// After fmtCode is filled in by Utilities.format1, this matches the bare code or
				// names that begin with the code and ':'.
				String cmd="select defname from defs where (sysid=0) and ((defname like '%0:%') or (defname='%0'))";
				cmd=Utilities.format1(cmd,fmtCode);

				try
						{
						Object[][] rTmp=JDBC.sqlSelect3((Connection)null,cmd);
						if (rTmp==null)return;

						for (int i=0; i<rTmp.length; i++)
								lxModel.addElement(rTmp[i][0].toString());

						if (rTmp.length>0)
								{
								// The saved format is tried first. If it is missing, the first
								// entry is used, so a non-empty list always has a selection.
								if (ErpPubl.printFmt!=null)
										llsx.setSelectedValue(ErpPubl.printFmt,true);
						
								if (llsx.getSelectedIndex()<0)
										llsx.setSelectedIndex(0);
								}
						}
				catch (Exception e)
						{
						e.printStackTrace(Message.out);
						}
						
				}

		}
