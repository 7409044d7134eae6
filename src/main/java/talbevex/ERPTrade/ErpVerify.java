/*
 * Turns a numbered range entered on a grid row into one v_verifymanage record per number, then
 * lets other grids move those records between status codes and fill detail rows from a configured
 * copy definition. VerifyJKTable and VerifyTable expand a new row's hxdid1..hxdid2 range on save:
 * each number is padded by IntToString, tagged by CreateTAG and written through insert, all inside
 * one transaction on the shared updaterecord. VerifyMTable, VerifyMTHTable and VerifyMHXTable set
 * s_tatus codes 04, 06, 08 and 09 through edits, deletes and dialogs. State is shared through
 * statics: the master grids' mouse handlers store themselves in table and refresh
 * VerifyMTable.vno, and VerifyITable's mouse handler reads both. A master row must therefore be
 * pressed before the detail grid offers vno choices; picking a vno then copies source values into
 * the detail row.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.RuntimeMetaData;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.MutiSelectableList;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpVerify {
/**
 * Shared writer for v_verifymanage; its connection is the one the range-expanding saves switch
 * into a manual transaction around their run of inserts.
 */
public static JdbcUpdateRecord updaterecord = new JdbcUpdateRecord("v_verifymanage");
/**
 * Shared record reused for every inserted row: it is cleared and refilled per number, so it holds
 * only the last row's values afterwards.
 */
public static Hashtable macro = new Hashtable();
/**
 * Last master grid pressed (VerifyMTable or VerifyMTHTable); VerifyITable reads its current bcode
 * and does nothing while this is still null.
 */
public static Table table = null;
	

// 将编号左补零至9位
	public static String IntToString(int hxdh) {
		String str = String.valueOf(hxdh);
		int len = str.length();
		// One zero is prepended per missing digit: 4271 has length 4, so five zeros give
		// 000004271; numbers of nine or more digits come back unchanged.
		if (str.length() < 9) {
			for (int i = 0; i < 9 - len; i++) {
				str = new StringBuffer("0").append(str).toString();
			}
			return str;
		} else {
			return str;
		}
	}

	// 将多余的货号添加至核销管理表当中; false, after showing the error, when the insert failed
	 public static boolean insert(Hashtable macro) {
		try {
			// Both calls act on the shared updaterecord, so each insert joins whatever transaction
			// beforeSaveChanges has opened on its connection.
			updaterecord.initJdbcStatement(2);
			updaterecord.updateRecord(macro, true);
		} catch (Exception e) {
			e.printStackTrace();
			// The error is already shown here, so callers only need to stop on false.
			Message.showErrorDialog(String.valueOf(e.getMessage()));
			return false;
		}
		return true;
	}

	/*
	 * 创建tag所需要的值
	 */
	public static Integer CreateTAG(String tablename, String fieldname) {
		Integer i = null;
		try {
			String sql = new StringBuffer("select max(").append(fieldname)
					.append(") from ").append(tablename).toString();
			// The next tag is the current maximum plus one: an empty table yields a null maximum,
			// so the result is 1001; a maximum of 1500 gives 1501. Any exception, including a
			// maximum that does not parse as an integer, makes the method return null.
			Object tag = JDBC.sqlSelect1(sql);
			if (tag == null) {
				tag = "1000";
			}
			i = Integer.valueOf(String.valueOf(tag));
			i++;
			tag = String.valueOf(i);
			return Integer.valueOf((String) tag);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	 }
	 /**
	  * Grid whose save expands a new row's number range into verification records of type 2.
	  */
	 static public class VerifyJKTable extends GridTable {

		@Override
		public boolean beforeSaveChanges() {
			// 新增的领用记录保存时产生核销单记录(再次修改保存不再产生)
			DataSet dataset = this.getDataSet();
			try {
				dataset.setString("bcode",
						ErpdataConfig.currentConfig.curUserCode);//让“制单人”为当前登录用户
				// Example: hxdid1 100 and hxdid2 104 give 5 records; an end below the start gives
				// zero or less, and the loop below then inserts nothing.
				int qty = dataset.getInt("hxdid2") - dataset.getInt("hxdid1")
						+ 1;//根据“结束编码”和“起始编码”的差值+1获得添加至核销单管理页面的数据量
				Date date = dataset.getTimestamp("ddate");//获取单据日期的同步数据
				String bcode = dataset.getString("bcode");//获取当前登录用户，传递至核销单管理
				int hxdidl=  dataset.getInt("hxdid1");
				dataset.setInt("qty", qty);
				dataset.setString("hxdtype", "2");
				if (macro != null && dataset.isNew(dataset.getRow())) {
					// The numbers go in as one transaction: a failed insert takes back those
					// before it and refuses the save.
					Connection con = updaterecord.connection;
					// The old mode is kept so it can be restored; under JDBC, switching
					// auto-commit back to true during a transaction commits it, which is what
					// makes a finished run permanent when the mode was true before.
					boolean oldAutoCommitMode = con.getAutoCommit();
					con.setAutoCommit(false);
					boolean done = false;
					try {
					for (int i = 0; i < qty; i++) {//循环插入记录
						macro.clear();//清空，将原来数据覆盖				
						// Each record gets the padded number start+i, so a range 100..104 yields
						// 000000100 through 000000104.
						String hxdcode = IntToString(hxdidl+i);					
						macro.put("hxdcode", hxdcode);
						macro.put("hxdtype","2");
						
						//根据表名算出TAG的值
						macro.put("tag", CreateTAG("v_verifymanage", "tag"));
						macro.put("s_tatus", "04");
						// A blank date is left out (Hashtable takes no null), so the row has none.
						if (date != null)
							macro.put("ddate", date);
						macro.put("dcode", bcode);//将值加入到macro里面去附属表中
						if (!insert(macro))
							return false;
					}
					done = true;
					} finally {
						// Rollback also covers an exception leaving the loop, such as
						// Hashtable.put rejecting a null tag from CreateTAG; that exception then
						// reaches the outer catch and the save still goes on.
						if (!done) con.rollback();
						con.setAutoCommit(oldAutoCommitMode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after a caught exception as well, so only a false from insert stops the grid
			// row from saving.
			return super.beforeSaveChanges();
		}	
	 }
	 /**
	  * Same range expansion as VerifyJKTable, but rows and records get type 1.
	  */
	 static public class VerifyTable extends GridTable {
		 public static String hxdtype="1"; //核销单类型编码

		@Override
		public boolean beforeSaveChanges() {
			// 新增的领用记录保存时产生核销单记录(再次修改保存不再产生)
			DataSet dataset = this.getDataSet();
			try {
				dataset.setString("bcode",
						ErpdataConfig.currentConfig.curUserCode);//让“制单人”为当前登录用户
				int qty = dataset.getInt("hxdid2") - dataset.getInt("hxdid1")
						+ 1;//根据“结束编码”和“起始编码”的差值+1获得添加至核销单管理页面的数据量
				Date date = dataset.getTimestamp("ddate");//获取单据日期的同步数据
				String bcode = dataset.getString("bcode");//获取当前登录用户，传递至核销单管理
				int hxdidl=  dataset.getInt("hxdid1");
				dataset.setInt("qty", qty);
				dataset.setString("hxdtype", "1");
				if (macro != null && dataset.isNew(dataset.getRow())) {
					// The numbers go in as one transaction: a failed insert takes back those
					// before it and refuses the save.
					Connection con = updaterecord.connection;
					boolean oldAutoCommitMode = con.getAutoCommit();
					con.setAutoCommit(false);
					boolean done = false;
					try {
					// Same per-number loop as VerifyJKTable: records share the row's date and
					// creator and start in status 04.
					for (int i = 0; i < qty; i++) {//循环插入记录
						macro.clear();//清空，将原来数据覆盖				
						String hxdcode = IntToString(hxdidl+i);					
						macro.put("hxdcode", hxdcode);
						macro.put("hxdtype","1");
						
						//根据表名算出TAG的值
						macro.put("tag", CreateTAG("v_verifymanage", "tag"));
						macro.put("s_tatus", "04");
						// A blank date is left out (Hashtable takes no null), so the row has none.
						if (date != null)
							macro.put("ddate", date);
						macro.put("dcode", bcode);//将值加入到macro里面去附属表中
						if (!insert(macro))
							return false;
					}
					done = true;
					} finally {
						if (!done) con.rollback();
						con.setAutoCommit(oldAutoCommitMode);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.beforeSaveChanges();
		}
	 }			
	 /**
	  * Grid for the verification records themselves: searches by hxdcode, refreshes vno choices
	  * for the chosen bcode and refuses to delete records in status 06.
	  */
	 static public class  VerifyMTable extends GridTable{
		 /**
		  * Candidate vno values for the current bcode, shared by all grids: written by the master
		  * grids' handlers and read by VerifyITable to build its vno column choices.
		  */
		 public static String[]vno;
		 public VerifyMTable()
			{
				setFindStyle(2); //可以选择使用对话框或使用内置查寻器
				String[] findkeys = {"hxdcode"};//核销单管理
				setFindKeys(findkeys);
			}
			public void mousePressed(MouseEvent event)
			{
				super.mousePressed(event);
				// Registers this grid as ErpVerify.table so VerifyITable can read its current
				// bcode.
				table=this;
			
				TableColumn column = getColumn("bcode");
				if (column != null && column.cellId.equals("bcode"))
				{
					String bcode = (String) column.getDataSetValueAt(getDataSet(),-1);                   
					if (bcode != null)
					{
						try
						{
							// Cleared first so that a failed query, whose exception is swallowed,
							// leaves null rather than the previous bcode's list.
							vno = null;
							// Selects t_salestock vno values for this bcode in status 92 that no
							// v_verifyinfo row uses yet; quotes in bcode are doubled to keep the
							// literal intact.
							Object[] vnovalues =JDBC.sqlSelect2(new StringBuffer(
									"select vno from t_salestock where bcode='")
									.append(bcode.replace("'", "''"))
									.append("' and s_tatus in( '92')AND (vno NOT IN (SELECT vno FROM v_verifyinfo WHERE vno IS NOT NULL))")
									.toString());											
							if (vnovalues != null)
							{
								int len = vnovalues.length;
								vno = new String[len];
								// Copying into a String array requires every returned element to
								// be a String; otherwise arraycopy throws and the catch leaves vno
								// null.
								System.arraycopy(vnovalues, 0, vno, 0, len);
							}
							
					}catch(Exception e)
						{}
										

						}
					
					else{
						vno = null;}
				}
					
				
					}
// bcode改变时更新状态、日期、仓库编码及可选的vno列表
		 
			protected void onPostEditingValue(DataSet dataset, TableColumn column)
			{
				super.onPostEditingValue(dataset, column);
				if (column != null && column.cellId.equals("bcode"))//bcode列编辑后
				{
					String bcode = (String) column.getDataSetValueAt(dataset,
							-1);
					if (bcode != null) {
						try {
							vno = null;// 清空
							// Editing bcode marks the record used (06), which from then on makes
							// deleteRow refuse it.
							getDataSet().setString("s_tatus", "06");
							Date date = Utilities.currentServerDate();
							String ddate = Utilities.dateToString(date);
							// The server date is round-tripped through Utilities' string form, and
							// fddate gets the parsed-back value's milliseconds.
							date = Utilities.toDate(ddate);
							long l= date.getTime();
							getDataSet().setTimestamp("fddate", l);
							// The storage code comes from the bcode table row with the same code;
							// quotes are doubled as in the vno query.
							String wcode = JDBC.sqlSelectString(new StringBuffer(
									"select wcode from bcode where bcode ='").append(bcode.replace("'", "''")).append("'").toString());
							getDataSet().setString("wcode", wcode);
							//获取新的vno地址
							Object[] vnovalues =JDBC.sqlSelect2(new StringBuffer(
											"select vno from t_salestock where bcode='")
											.append(bcode.replace("'", "''"))
											.append("' and s_tatus in( '92')AND (vno NOT IN (SELECT vno FROM v_verifyinfo WHERE vno IS NOT NULL))")
											.toString());											
							if (vnovalues != null)
							{
								int len = vnovalues.length;
								vno = new String[len];
								System.arraycopy(vnovalues, 0, vno, 0, len);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			//已使用(06)的核销单不允许删除
			@Override
			public void deleteRow() throws DataSetException {
				// Nothing happens, neither a delete nor a warning, when the grid has no s_tatus
				// column.
				TableColumn column = getColumn("s_tatus");
				if (column != null && column.cellId.equals("s_tatus")) {
				String s_tatusvalues = (String) column
						.getDataSetValueAt(getDataSet(), -1);
				if (s_tatusvalues.equals("06")) {
					Message.showErrorDialog("已使用的核销单不允许删除！");
				} else {
					this.doDeleteRow();
				}

				}

			}
	 }
	 /**
	  * Grid for returning or cancelling verification records: its "uncheck" command opens a dialog
	  * that sets the current row's status.
	  */
	 static public class VerifyMTHTable extends GridTable {
		 public static Table table2;
		 
		 public VerifyMTHTable() {
			 // Only "uncheck" is accepted here; actionPerformed answers it with the dialog.
			 setAcceptActionCommands(new String[] { "uncheck" });
			            //设置按钮
			    }
			public void mousePressed(MouseEvent event) {
				super.mousePressed(event);
				table = this;
				TableColumn column = getColumn("bcode");
				if (column != null && column.cellId.equals("bcode")) {
					String bcode = (String) column
							.getDataSetValueAt(getDataSet(), -1);
					if (bcode != null) {
						try {
							VerifyMTable.vno = null;
							Object[] vnovalues = JDBC
									.sqlSelect2(new StringBuffer(
											"select vno from t_salestock where bcode='")
											.append(bcode.replace("'", "''"))
											.append("' and s_tatus in( '92')AND (vno NOT IN (SELECT vno FROM v_verifyinfo WHERE vno IS NOT NULL))")
											.toString());

							if (vnovalues != null) {
								int len = vnovalues.length;
								VerifyMTable.vno = new String[len];
								System.arraycopy(vnovalues, 0, VerifyMTable.vno,
										0, len);
							}

						} catch (Exception e) {
						}

					} 
					else {
						VerifyMTable.vno = null;
					}
				}
			}
		/**
		 * Dialog with two choices for the outer grid's current row: 退还 sets status 04 and 注销 sets
		 * 09.
		 */
		static public class Dialog1 extends DialogPanel implements ActionListener
		 {
			 JRadioButton cancel0;
			 JRadioButton cancel1;
			  final VerifyMTHTable outerTable;
		   public Dialog1(VerifyMTHTable outerTable)
			 {
				 this.outerTable=outerTable;
				 cancel0=new JRadioButton("退还");
				 cancel1=new JRadioButton("注销");
				 cancel0.addActionListener(this);
		       cancel0.setActionCommand("cancel0");
		       // The buttons are in no ButtonGroup, so actionPerformed clears the other button by
		       // hand to keep exactly one chosen.
		       cancel0.setSelected(true);	
		       cancel1.addActionListener(this);
		       cancel1.setActionCommand("cancel1");
				JComponent[] componentB ={cancel0,cancel1}; 
				setLayout(new GridBagLayout());
	    	gbc.fill = GridBagConstraints.BOTH;
	    	initGBC();
	       gbc.insets = new Insets(0,20,10,20);
	    	gbc.weightx = 1.0D;
	    	gbc.weighty = 1.0D;
	    	gbc.gridy = 1;
	    	gbc.gridwidth = 2;
	    	gbc.fill = GridBagConstraints.BOTH;
	        createPanel(this, new String[] { "", "" },componentB ,15, 20, 8, 30, 3, 5);
			 }


			
			 public void actionPerformed(ActionEvent evt)
		    {
		        String cmd = evt.getActionCommand();
		        if (cmd.equals("cancel0")){
		        	cancel1.setSelected(false);
		        	cancel0.setSelected(true);
		        }
		        else
		        if (cmd.equals("cancel1")){
		        	cancel0.setSelected(false);
		        	cancel1.setSelected(true);
			 }
		        else
		        	super.actionPerformed(evt);

		    }
			 /**
			  * Writes only to the outer grid's current row; returns true in every case, so the
			  * dialog closes even when setString fails.
			  */
			 protected boolean onOkExit() {
					try {
						if(cancel0.isSelected()){
							outerTable.getDataSet().setString("s_tatus", "04");
							}
					        else 
					        if(cancel1.isSelected()){
					        outerTable.getDataSet().setString("s_tatus", "09");		
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}
	 }
		 /**
		  * Built once per grid when the field is initialised and reused, so the last choice stays
		  * selected the next time the dialog opens.
		  */
		 VerifyMTHTable.Dialog1 dlg = new VerifyMTHTable.Dialog1(this);
		    public void actionPerformed(ActionEvent evt)
		     
		    {

		        if ("uncheck".equals(evt.getActionCommand()))
		        	dlg.showDialog("核销单退还");
		        else
		        	super.actionPerformed(evt);
		    }
		    
	 }
	 
	 /**
	  * Grid that marks records verified: "check" opens a multi-select dialog, "uncheck" reverts
	  * the current row, and other commands first require linked v_verifyinfo rows.
	  */
	 static public class VerifyMHXTable extends GridTable {	
		 public VerifyMHXTable() {
			 setAcceptActionCommands(new String[] { "check"	, "uncheck" });
		    }
		    				
			/**
			 * Lists hxdcode values of records not yet in status 08 and, on OK, marks the selected
			 * ones 08 in the database.
			 */
			static public class Dialog1 extends DialogPanel implements ActionListener
				{
				 //外部引用过来的VerifyMHXTable类函数
				final VerifyMHXTable outerTable;
				MutiSelectableList mutiselectablelist;
				 public Dialog1(VerifyMHXTable outerTable)
				 {

					 this.outerTable=outerTable;
					 this.mutiselectablelist=null;

					 try
					 {
						 	DataSet dataset=outerTable.getDataSet();
						    setLayout(new GridBagLayout());
				            initGBC();
				            gbc.gridx = 0;
				            gbc.gridy = 0;
				            DefaultListModel defaultlistmodel=new DefaultListModel();
							  this.mutiselectablelist=new MutiSelectableList(defaultlistmodel);
			                  mutiselectablelist.setAutoscrolls(true);
			                  mutiselectablelist.mutiSelectOnControlKeyDown = true;
			                  mutiselectablelist.addListSelectionListener(this);
			               
			                	// The current row is remembered and restored with goToRow after
			                	// the scan, so walking the rows does not move the grid's cursor.
			                	int index = dataset.getRow();
			                	String s_tatus="";
			                dataset.first();
							// 列出未核销(非08)的核销单编号
							for(int i=0;i<dataset.getRowCount();i++)
							{
								s_tatus=dataset.getString("s_tatus");
								if(!s_tatus.equals("08"))
								defaultlistmodel.addElement(dataset.getString("hxdcode"));
								dataset.next();
							}
						
						dataset.goToRow(index);
			                mutiselectablelist.setBorder(BorderFactory.createLoweredBevelBorder());
			                // set initial list selection
			                  mutiselectablelist.setSelectedIndex(index);
			         
			                JScrollPane sp=new JScrollPane(mutiselectablelist);
			                JPanel panel = DialogPanel.createPanel(null,
		                        new String[] { "" }, null,
		                        new Component[] { sp },
		                        3, 3, 3, 3, 3, 3);
		    		add(panel, gbc);
				}
					 catch (Exception e) {
						 e.printStackTrace();
					 }
}
			
			protected boolean onOkExit() {
				try {
					DataSet dataset = outerTable.getDataSet();
		            String hxdcode="";
		            // An empty selection makes obj[0] throw; the catch prints it, nothing is
		            // updated and the dialog still closes.
		            Object[]obj=mutiselectablelist.getSelectedValues();
					// Builds a quoted IN list with quotes doubled: selecting 000000101 and
					// 000000102 gives '000000101','000000102'.
					hxdcode="'"+((String)obj[0]).replace("'", "''")+"'";
		            for(int i=1;i<obj.length;i++)
					{
						hxdcode=hxdcode+",'"+String.valueOf(obj[i]).replace("'", "''")+"'";
					}					
					Date date = Utilities.currentServerDate();
					String ddate = Utilities.dateToString(date);
					// Only selected records that already have a jddate become status 08 with
					// today's server date as hxdate; others are left unchanged.
					String sql="update v_verifymanage set s_tatus ='08',hxdate ='"+ddate+"' where hxdcode in("+hxdcode+") and jddate is not null";
		             JDBC.executeSqlUpdate(sql);
				     // Refresh pulls the rows changed by the direct SQL update back into the grid.
				     dataset.refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}


	 }
		
			public void actionPerformed(ActionEvent evt)
			 {
				TableColumn column = getColumn("jddate");
				// For every command except check and uncheck, when a jddate column exists, the
				// current hxdcode must appear in v_verifyinfo; without it an error is shown and
				// the command is dropped before super sees it.
				if (!(evt.getActionCommand().equals("check") ||evt.getActionCommand().equals("uncheck"))&&column != null && column.cellId.equals("jddate"))
				{
					try {
						String hxdcode = getDataSet().getString("hxdcode");// 表内字段
						getDataSet().getString("s_tatus");
						String   tohxdcode=JDBC.sqlSelectString(new StringBuffer(
								"select hxdcode from v_verifyinfo where hxdcode ='").append(hxdcode.replace("'", "''")).append("'").toString());
						if(tohxdcode==null){
							Message.showErrorDialog("核销单下无销购单,不能提交");
							return ;
						}
						
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Runs for check and uncheck too, before the extra handling below.
				super.actionPerformed(evt);
				
				
				
				if (evt.getActionCommand().equals("check"))
				{
					// A new dialog is built each time, so its list reflects the statuses as they
					// are now.
					Dialog1 dlg = new Dialog1(this);
					 dlg.showDialog("核销单核销");
				}
				
				if (evt.getActionCommand().equals("uncheck"))
				{
					try {
							// Unlike check, which updates the database directly, uncheck only
							// edits the current grid row back to 06 with no hxdate.
							getDataSet().setString("s_tatus", "06");			
							getDataSet().setAssignedNull("hxdate");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			 }
	 }
			 /**
			  * Detail grid that offers the master row's vno values as choices and, when one is
			  * picked, copies fields from a source table using copy definition 2018.
			  */
			 static public class VerifyITable extends GridTable {
				 /**
				  * field holds {destination name, SQL type} rows from getDestCopyfield, values
				  * holds source rows from getSrcCopyValues, and samefield holds fields common to
				  * both tables; the column indexes of field and values line up.
				  */
				 public Object[][]field,values,samefield;
				 /**
				  * Separate from the shared static macro; stays null until setMacro is called, and
				  * with null the filter and replaceby substitutions are skipped.
				  */
				 public Hashtable macro;
				 public String filter;
				 public String srctable;
				 public String desttable; 
				 
					/**
					 * Looks up a table's tblid in tbldef by name through the JDBC cache.
					 */
					public String getTableid(String tblname) throws Exception{
						String sql = new StringBuffer("select tblid from tbldef where tblname='")
										.append(tblname)
										.append("'").toString();
						return JDBC.loadCacheableString(sql);
					}
					public void setMacro(Hashtable macro){
						this.macro = macro;
					}
					/**
					 * Builds the destination field list for copy definition id and records the
					 * source and destination table names that getSrcCopyValues later needs.
					 */
					public Object[][] getDestCopyfield(int id,Hashtable macro){
							try {
								Object[]table = JDBC.sqlSelect2(new StringBuffer(
									"SELECT tblname,fromtbl,flags,filter,nocopyflds FROM tbldatcpdef WHERE id=")
									.append(id)
									.toString());
								Object[][]field = JDBC.sqlSelect3(new StringBuffer(
										"SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id=")
										.append(id)
										.toString());
								// Columns follow the select order: 0 is the destination table, 1
								// the source, 3 the filter and 4 the comma-separated fields not to
								// copy.
								srctable = (String)table[1];
								desttable = (String)table[0];
								filter = Utilities.getAsString(table[3]).trim();
								if(macro != null)
									filter = new StringBuffer("WHERE ").append(Utilities.macroReplace(filter,macro,'%', (char)0, true)).toString();
								Object[] temp =Utilities.splitString((String)table[4], ',');	
								String notin ="";
								String in = "";
								// notin gathers the no-copy fields and then every mapped
								// destination field, so the same-name query below skips both.
								for(int i = 0;i < temp.length;i++){
									notin = new StringBuffer(String.valueOf(notin))
														.append(i==0?new StringBuffer("'").append(temp[0]).append("'").toString():new StringBuffer(",'").append(temp[i]).append("'").toString())
														.toString();
								}
								for(int j = 0;j<field.length;j++){
									notin = new StringBuffer(String.valueOf(notin))
																.append(",'")
																.append(field[j][0])
																.append("'")
																.toString();
									in = new StringBuffer(String.valueOf(in))
														.append(j==0?new StringBuffer("'").append(field[j][0]).append("'").toString():new StringBuffer(",'").append(field[j][0]).append("'").toString())
														.toString();
								}
								// Source-table fields whose name also exists in the destination
								// table, with the source's type, minus everything in notin.
								String sql = new StringBuffer("SELECT flddef.fldname, flddef.fldtype  FROM flddef INNER JOIN ").toString()+
															 new StringBuffer(" flddef a ON flddef.fldname = a.fldname AND a.tblid = ")
													             				.append(this.getTableid((String) table[0]))
													             				.append(" WHERE (flddef.tblid = ")
																				.append(this.getTableid((String)table[1]))
																				.append(") and flddef.fldname not in(")
																				.append(notin)
																				.append(") ").toString();
								samefield = JDBC.loadCacheableValues(sql);
								sql= new StringBuffer("SELECT flddef.fldname, flddef.fldtype from flddef where tblid = ")
										.append(this.getTableid((String) table[0]))
										.append(" and flddef.fldname in(").append(in)
										.append(")").toString();
													
								Object[][] placefield =  JDBC.loadCacheableValues(sql);
								// Puts the destination types into mapping order; a mapped name
								// missing from the destination keeps a null type, e.g. {"qty",
								// null}.
								Object[][] ordered = new Object[field.length][];
								for(int j = 0;j<field.length;j++){
									ordered[j] = new Object[]{field[j][0], null};
									for(int k = 0;k<placefield.length;k++){
										if(String.valueOf(field[j][0]).equalsIgnoreCase(String.valueOf(placefield[k][0])))
											ordered[j] = placefield[k];
									}
								}
								placefield = ordered;
								// Mapped fields come first and same-name fields after: mappings
								// qty, price plus common field wcode give rows qty, price, wcode.
								Object[][] copyfield = new Object[samefield.length+placefield.length][2];
								System.arraycopy(placefield, 0, copyfield, 0, placefield.length);
								System.arraycopy(samefield, 0, copyfield, placefield.length, samefield.length);
								return copyfield;
								} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}			
						/**
						 * Needs getDestCopyfield to have run first, since it reads samefield and
						 * srctable set there.
						 */
						public Object[][] getSrcCopyValues(int id,Hashtable macro,String filte){
							try {
								Object[][]field = JDBC.sqlSelect3(new StringBuffer(
										"SELECT fldname,srcfld,replaceby FROM tblfldcpdef WHERE id=")
										.append(id)
										.toString());
								String str = "";
								// The select list lists the mapped source columns and then the
								// same-name fields, in the same order as getDestCopyfield's
								// result, so value column j belongs to field row j.
								for(int i = 0;i<field.length;i++){
									str = new StringBuffer(String.valueOf(str))
												.append(i==0?field[i][1]:(new StringBuffer(",").append(field[i][1])).toString())
												.toString();
								}									
								for(int i = 0;i<samefield.length;i++){
									str = new StringBuffer(String.valueOf(str))
												.append(str.equals("")?samefield[i][0]:(new StringBuffer(",").append(samefield[i][0])).toString())
												.toString();
								}
								Object[][] values = JDBC.loadCacheableValues(
										new StringBuffer("select ")
											.append(str)
											.append(" from ")
											.append(srctable)
											.append(" ")
											.append(filte)
											.toString());
								// Where a mapping has a replaceby text and macro is set, that
								// macro-substituted text replaces the fetched value; only rows
								// below field.length are visited.
								for(int i = 0;i<values.length;i++){
									 for(int j = 0;(j<field.length && i<field.length) ;j++){								
											Object place = field[j][2]==null ? null:field[j][2];
											if(macro != null && place != null ){									
												place = Utilities.macroReplace((String)place, macro,'%', (char)0, true);
												values[i][j] = place;
											}
									}
								}					
								return values;
								} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}	
						public static void setDataSetValue(String field, int type, Object value,
								DataSet dataset) throws Exception {	
							// DECIMAL is used for NUMERIC and DECIMAL and for -10, and TIMESTAMP
							// for DATE, before the Java class and variant type are derived.
							switch(type){
					            case -10:
					            case Types.NUMERIC:
					            case Types.DECIMAL:
					                type = Types.DECIMAL;
					                break;
					            case Types.DATE:
					                type = Types.TIMESTAMP;
					                break;
							}
							Class javaClass = Utilities.getJavaClassFromSqlType(type);
							int vartype = RuntimeMetaData.sqlTypeToVariantType(type);
							Variant variant = new Variant();
							if(value != null){
								if(value instanceof String){
									// An empty string counts as null; any other string is parsed
									// for the variant type and trimmed if it stays a string.
									value = (((String)value).length()) == 0 ? null:Utilities.parseStringFromVariantType((String)value, vartype);
									if(value instanceof String){
										value = ((String)value).trim();
									}
								}
								else if(value.getClass() != javaClass  && javaClass != null){
										if(value instanceof Number){
											value = Type.toNumber((Number)value, javaClass);
										}
										else if(value instanceof java.util.Date){
											value = Type.toDate((java.util.Date)value, javaClass);
										}
								}
							}
							if(value == null){
								variant.setAssignedNull();
								// For variant type 16 a null is stored as a single space instead.
								if(vartype == 16) {
									variant.setAsObject(" ", vartype);							
								}
							}
							else{
								// For variant type 12, strings and byte arrays are wrapped in a
								// stream; String.getBytes uses the platform's default charset.
								if(vartype == 12){
									if(value instanceof String){
										value = new ByteArrayInputStream(((String)value).getBytes());
									}
									else
                                       if(value instanceof byte[]){
                                            value = new ByteArrayInputStream((byte[])value);
                                        }
								}
								else if(value instanceof Number) {
	                                    // Numbers pass through double, and the scale is capped at
	                                    // 8 with half-up rounding: 0.1 becomes the exact 55-digit
	                                    // binary expansion and then 0.10000000, while 5 stays 5.
	                                    BigDecimal bigdecimal = new BigDecimal(((Number)value).doubleValue());
	                                    if(bigdecimal.scale() > 8){
	                                        bigdecimal = bigdecimal.setScale(8, BigDecimal.ROUND_HALF_UP);
	                                    }
	                                    value = bigdecimal;
	                                }
								variant.setAsObject(value, vartype);
							}
							dataset.setVariant(field, variant);
						}
						/**
						 * Copies only the first source row into the given row, field by field,
						 * using each destination type.
						 */
						public void setFieldValues(DataSet dataset){
							try{
								for (int j = 0; j < this.field.length; j++)
								{	
									int type = this.field[j][1] == null ? 0 : Integer.valueOf(String.valueOf(this.field[j][1])).intValue();
									// Fields with no source value or no known destination type are
									// skipped, leaving the row's existing value.
									if (this.values[0][j] ==null || this.field[j][1] == null)
									{
										continue;
									}
									else
									 setDataSetValue((String)field[j][0], type, values[0][j], dataset);
								}
							}
							catch(Exception e){
								e.printStackTrace();
							}
						}				public void mousePressed(MouseEvent event) {
							super.mousePressed(event);
							// Without a master grid pressed first there is no bcode, so the vno
							// choices are not rebuilt.
							if(table == null){
								return ;							
							}
							TableColumn column = table.getColumn("bcode");
							if (column != null && column.cellId.equals("bcode"))
							{
								String bcode = (String) column
										.getDataSetValueAt(table.getDataSet(), -1);
								if (bcode != null) {
									try {
										VerifyMTable.vno = null;
										Object[] vnovalues = JDBC
												.sqlSelect2(new StringBuffer(
														"select vno from t_salestock where bcode='")
														.append(bcode.replace("'", "''"))
														.append("' and s_tatus in( '92')AND (vno NOT IN (SELECT vno FROM v_verifyinfo WHERE vno IS NOT NULL))")
														.toString());

										if (vnovalues != null) {
											int len = vnovalues.length;
											VerifyMTable.vno = new String[len];
											System.arraycopy(vnovalues, 0,
													VerifyMTable.vno, 0, len);
										}

									} catch (Exception e) {
									}

								} else {
									VerifyMTable.vno = null;
								}
							}		
							// 设置vno列的可选值
							getColumn("vno")
							.createShortStringMapx(
									VerifyMTable.vno,
									VerifyMTable.vno);
							// The same array serves as codes and labels, so the cell stores the
							// vno itself; the flag is OR-ed in, keeping the column's other option
							// bits.
							this.getColumn("vno").options |= 0x2000000;	
							}
						protected void onPostEditingValue(DataSet dataset,
						TableColumn column)

						{
							super.onPostEditingValue(dataset, column);
							if (column != null && column.cellId.equals("vno"))
							{
								String vno = (String) column.getDataSetValueAt(dataset,-1);
								if (vno != null)
								{
									// getDestCopyfield must run before getSrcCopyValues, which
									// reads the samefield and srctable it sets; the picked vno,
									// with quotes doubled, selects the source rows.
									this.field = this.getDestCopyfield(2018,macro);
									this.values = this.getSrcCopyValues(2018, macro, new StringBuffer(" where vno='").append(vno.replace("'", "''")).append("'").toString());
									setFieldValues(this.getDataSet());						
								}
							}
						}
						 }
}
