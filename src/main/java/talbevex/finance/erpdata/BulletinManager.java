/*
 * Lets a user send bulletins and browse the bulletins addressed to them. SendDialogPanel collects
 * a title, text and recipients, resolves the recipients to pairs of the wcode and bcode columns of
 * the bcode table, and streams them to the simple server after a 103 opcode byte. incept builds a
 * SQL filter with buildInceptFilter and shows matching bulletin rows in an InceptTable, whose
 * background thread marks a row as read once it has stayed selected for a second.
 * updateStatusBarScrollerText reuses the same filter to count unread, still-valid bulletins per
 * type.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLConnection;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.MutiSelectableList;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCode;
import melrarix.dx.ArrayCodeData;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.CalendarTable;
import melrarix.util.Constants;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.util.ValueText;

import quararo.ErpsoftCheck;
import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;

public class BulletinManager {
	
	/**
	 * Grid over bulletin rows that shows the selected row's contenttext in msgTextArea. It sets
	 * bit 1 of flags, plus recivedate, either by a delayed thread or when the user edits the read
	 * column.
	 */
	public static class InceptTable extends GridTable{
		
		/**
		 * Runs once per navigation and uses the table's monitor both as a lock and as the signal
		 * that cancels it.
		 */
		static class SetViewedFlagThread extends Thread{
			
			final InceptTable inceptTable;
			
			public void run(){
				synchronized(inceptTable){
					try{
						// Remembers which row was current when the delay began, so a move to
						// another row can be detected afterwards.
						inceptTable.rowInViewing = inceptTable.dataSet.getRow();
					}catch(Throwable throwable){
						return;
					}
					try{
						// wait releases the monitor, so cancelSetViewedFlagThread can take it and
						// call notifyAll to end the delay before the second is up.
						inceptTable.wait(1000);
					}catch(Throwable throwable1){
						return;
					}
					try{
						// Gives up if the delay was cancelled (rowInViewing set to -1), the cursor
						// moved, or a newer thread has replaced this one.
						if(inceptTable.rowInViewing < 0 || inceptTable.rowInViewing != inceptTable.dataSet.getRow() || inceptTable.setViewedFlagThread != this)
							return;
						int fl = Utilities.getIntFromDataSet(inceptTable.dataSet, "flags");
						// Writes only when bit 1 is still clear, keeping the other flag bits and
						// leaving an existing recivedate alone.
						if((fl & 1) == 0){//未设置已读则改
							Utilities.setObjectToDataSetColumn(inceptTable.dataSet, "flags", new Integer(fl | 1));
							Utilities.setObjectToDataSetColumn(inceptTable.dataSet, "recivedate", Utilities.toDate(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow));
						}						
					}catch(Throwable throwable2){
					}
				}				
			}
			
			/**
			 * Minimum priority keeps the delayed mark from competing with UI work.
			 */
			public SetViewedFlagThread(InceptTable inceptTable){
				this.inceptTable = inceptTable;
				super.setPriority(Thread.MIN_PRIORITY);
			}			
		}
		public void setMsgTextArea(JTextArea msgTextArea){
			this.msgTextArea = msgTextArea;
		}
		
		/**
		 * When the user toggles the read column, any pending automatic mark is dropped so it
		 * cannot overwrite the manual choice.
		 */
		protected void onPostEditingValue(DataSet dataSet, TableColumn tableColumn){
			super.onPostEditingValue(dataSet, tableColumn);
			try{
				if(tableColumn.cellId.equalsIgnoreCase("flags#0")){
					cancelSetViewedFlagThread();
					//标记已读后就把接收时间也写上
					int fl = Utilities.getIntFromDataSet(dataSet, "flags");
					// An odd value means bit 1 is set, so the row is read and gets today's date;
					// clearing the bit also clears recivedate.
					if(fl % 2 == 1)
						Utilities.setObjectToDataSetColumn(dataSet, "recivedate",  Utilities.toDate(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow));
					else
						Utilities.setObjectToDataSetColumn(dataSet, "recivedate",  null);
				}
			}catch(DataSetException dataSetException){
				if(MainApp.isDebug) dataSetException.printStackTrace(Message.out);
			}
		}
		
		/**
		 * Sets rowInViewing to -1 before waking the thread, so the woken thread fails its check
		 * and returns without writing.
		 */
		synchronized void cancelSetViewedFlagThread(){
			rowInViewing = -1;
			if(setViewedFlagThread != null)
				try{
					notifyAll();
				}catch(Throwable throwable) { }
			setViewedFlagThread = null;
		}
		
		/**
		 * The server is called only if at least one save happened while the window was open.
		 */
		public void onClosed(){
			if(saveCount > 0)
				Utilities.invokeSimpleServerBB(101, 2);
			cancelSetViewedFlagThread();
		}
		
		/**
		 * Counts saves for onClosed; with per-row saving each committed row adds one.
		 */
		protected void doSaveChanges()
			throws DataSetException{
			super.doSaveChanges();
			saveCount++;		   
		}
		/**
		 * Runs on every cursor move. Any earlier delay is cancelled first so only the newest row
		 * can be auto-marked.
		 */
		protected synchronized void onRowNavigated(boolean flag){
			cancelSetViewedFlagThread();
			super.onRowNavigated(flag);
			int flags = 0;
			try{
				dataSet.getVariant("contenttext", tmpVariant);
				msgTextArea.setText(Utilities.getAsString(tmpVariant.getAsObject()));
			}catch(Exception exception){
				msgTextArea.setText(exception.getMessage());
			}
			try{
				flags = Utilities.getIntFromDataSet(dataSet, "flags");
				setRwFlags(32, (flags & 2) != 0);
			}catch(Exception exception1) { }
			try{
				dataSet.getVariant("postdate", tmpVariant);
				Object obj = tmpVariant.getAsObject();
				if(obj instanceof Date)
					((java.util.Date)obj).getTime();
			}catch(Exception exception2) { }
			// The new thread starts while this synchronized method still holds the monitor, so it
			// cannot read the row until navigation has finished.
			if((flags & 1) == 0){//未设置已读则改
				try{
					(setViewedFlagThread = new SetViewedFlagThread(this)).start();
				}catch(Throwable throwable) { }
			}
		}
		
		public InceptTable(){
			rowInViewing = -1;
			saveCount = 0;
		}
		JTextArea msgTextArea;
		protected final Variant tmpVariant = new Variant();
		/**
		 * -1 means no row is waiting for an automatic mark.
		 */
		int rowInViewing;
		/**
		 * Only the thread stored here may write; older threads see a different reference and stop.
		 */
		Thread setViewedFlagThread;
		int saveCount;
	}
	
	/**
	 * Compose dialog whose list holds either strings from the department picker or ValueText
	 * wrappers around online-user rows. send treats the two kinds differently.
	 */
	public static class SendDialogPanel extends DialogPanel{

		/**
		 * The validity-date field is usable only while "save to bulletin board" is checked.
		 */
		protected void onToggleButtonSelected(JToggleButton select, boolean onOff){
			if(select == saveToBulletin)
				validdateText.setEnabled(saveToBulletin.isSelected());
			
		}
		
		/**
		 * OK needs a non-blank message, a non-blank title and at least one recipient, besides
		 * whatever the base dialog checks.
		 */
		protected boolean isOk(){					
			String msg = messageTextArea.getText();
			if(msg == null || msg.trim().length() == 0)
				return false;
			msg = titleTextField.getText();
			if(msg == null || msg.trim().length() == 0)
				return false;
			DefaultListModel dlsMlod = (DefaultListModel)sendtoList.getModel();
			if(dlsMlod.size() == 0)
				return false;
			return super.isOk();
		}

		protected void onActionPerformed(ActionEvent e){
			DefaultListModel dlsMlod = (DefaultListModel)sendtoList.getModel();
			if(addFromBCode == e.getSource()){
				String bc = selectBCode.doAidInput(this, null, 0);
				dlsMlod.addElement(bc);
			}else if(addFromOnline == e.getSource()){
				Object[][] wcode = ErpsoftCheck.getOnlineUserList();
				if(wcode == null || wcode.length == 0)
					return;
				// Each label is column 4 and column 3 joined by a colon; the whole row is kept as
				// the value because send later reads its columns 4 and 5.
				ValueText vts[] = new ValueText[wcode.length];
				for(int i = 0; i < wcode.length; i++)
					vts[i] = new ValueText(wcode[i][4] + ":" + wcode[i][3], wcode[i]);
				int sIndex[] = mutiSelect("在线人员", vts, false, null);
				if(sIndex == null)return;
				for(int i = 0; i < sIndex.length; i++)
					dlsMlod.addElement(vts[sIndex[i]]);
			}else if(removeSendto == e.getSource()){
				// The index moves on only when nothing was removed, because removeElementAt shifts
				// the following items down into slot i.
				for(int i = 0; i < dlsMlod.size();)
					if(sendtoList.isSelectedIndex(i))
						dlsMlod.removeElementAt(i);
					else
						i++;
			}
			setOkEnabled();
		}

		/**
		 * Turns the list into a bcode/wcode filter, looks up the matching people, then writes one
		 * message to the server. A null title or message, an empty list, or no matching rows sends
		 * nothing.
		 */
		public void send(){
			String theme = titleTextField.getText();
			String msg = messageTextArea.getText();
			DefaultListModel dlsMlod = (DefaultListModel)sendtoList.getModel();
			if(theme == null || msg == null || dlsMlod.size() == 0)return;
			String sqlfilter = null;
			for(int i = 0; i < dlsMlod.size(); i++){
				Object obj = dlsMlod.elementAt(i);
				String lsbc = null;
				String lswc = null;
				if(obj instanceof String){
					// A string such as "0102:name" gives the bcode prefix "0102". Strings with no
					// colon, or a colon at position 0, are skipped.
					int sIndex = ((String)obj).indexOf(':');//取冒号前的编码
					if(sIndex <= 0)
						continue;
					lsbc = ((String)obj).substring(0, sIndex);
				}else if(obj instanceof ValueText){
					// Online-user rows give a bcode prefix from column 4 and a wcode prefix from
					// column 5.
					Object vals[] = (Object[])((ValueText)obj).getValue();
					lsbc = (String)vals[4];
					lswc = (String)vals[5];
				}
				// Each entry matches by prefix, so "0102" also matches "010203". Quotes are
				// doubled so a value cannot end the SQL literal early.
				String sqlf = JDBC.addFilter((lsbc != null ? ("bcode like '" + quoteSqlLiteral(lsbc) + "%'") : null), "or", (lswc != null ? ("wcode like '" + quoteSqlLiteral(lswc) + "%'") : null));
				sqlfilter = JDBC.addFilter(sqlfilter, "or", sqlf);
			}
			if(sqlfilter == null)return;
			// Grouping by wcode sends each person once, paired with their smallest bcode, even if
			// several entries matched them.
			String sql = "select wcode,min(bcode) from bcode where bcode>' ' and wcode>' ' and (" + sqlfilter + ") group by wcode order by 1";
			Message.debugPrintln(sql);
			try{
				Object[][] wcode = JDBC.sqlSelect3(sql);
				if(wcode == null || wcode.length == 0)
					return;
				//构造url用网络发送
				URLConnection urlConnection = Utilities.getSimpleServerURLConnection();
				Message.debugPrintln("send,urlConnection=" + urlConnection);
				if(urlConnection != null){
					// Order of fields: opcode byte, title, message, save flag, validity as epoch
					// milliseconds (0 for none), a 16-bit count, then wcode and bcode strings for
					// each recipient.
					DataOutputStream dataOStream = new DataOutputStream(urlConnection.getOutputStream());
					dataOStream.writeByte(103);//发送公告
					dataOStream.writeUTF(theme);
					dataOStream.writeUTF(msg);
					boolean isSaveB = saveToBulletin.isSelected();
					dataOStream.writeBoolean(isSaveB);
					// Stays 0 when saving is off or the date text is empty or cannot be parsed.
					long validdate = 0;
					if(isSaveB){
						try{
							java.util.Date dt = Utilities.toDate(validdateText.getText());
							if(dt != null)
								validdate = dt.getTime();
						}catch(Exception ex){}
					}
					dataOStream.writeLong(validdate);
					// Null columns are written as empty strings so every recipient always takes
					// exactly two UTF fields.
					dataOStream.writeShort((short)wcode.length);
					for(int i = 0; i < wcode.length; i++){
						dataOStream.writeUTF(wcode[i][0] != null ? wcode[i][0].toString() : "");
						dataOStream.writeUTF(wcode[i][1] != null ? wcode[i][1].toString() : "");
					}
					dataOStream.flush();
					dataOStream.close();
					// The reply stream is opened and closed at once; its content is never read.
					DataInputStream dataIStream = new DataInputStream(urlConnection.getInputStream());
					dataIStream.close();
				}
			}catch(Exception e){
				Message.printException(e, true);
			}
		}
		
		final JCheckBox saveToBulletin = new JCheckBox("保存到公告栏", true);
		final JTextFieldA validdateText = new JTextFieldA(null, 16, 1, CalendarTable.createAidInputer());
		final JTextField titleTextField = new JTextField();
		final JList sendtoList = new MutiSelectableList(new DefaultListModel());
		final JButton addFromBCode = new JButton("从部门人员表加入");
		final JButton addFromOnline = new JButton("从在线人员加入");
		final JButton removeSendto = new JButton("删除");
		final JTextArea messageTextArea = new JTextArea(12,100);
		final SelectCode selectBCode;

		/**
		 * Builds the form: title on top, save option and date at the bottom, and tabs for the
		 * recipients and the message in the centre.
		 */
		SendDialogPanel(){
			messageTextArea.setLineWrap(true);
			super.setLayout(new BorderLayout());
			JPanel panel_NORTH = createPanel(null, new String[]{"主题:", }, new Component[]{titleTextField, }
					, 1,3, 1,3, 0,0);
			super.add(panel_NORTH, BorderLayout.NORTH);
			JPanel panel_SOUTH = new JPanel();
			panel_SOUTH.add(saveToBulletin);
			panel_SOUTH.add(new JLabel("有效期："));
			panel_SOUTH.add(validdateText);
			// The date can only be filled through the calendar helper attached to the field.
			validdateText.setEditable(false);
			super.add(panel_SOUTH, BorderLayout.SOUTH);
			
			//center
			JTabbedPane tabbedPane = new JTabbedPane();
			JPanel sendtoPanel = new JPanel();
			sendtoPanel.setLayout(new BorderLayout());
			sendtoPanel.add(sendtoList, "Center");
			JPanel pupBtnPanel = new JPanel(new GridBagLayout());
			initGBC();
			gbc.weighty = 1.0D;
			gbc.gridy = 0;
			pupBtnPanel.add(addFromBCode, gbc);
			gbc.gridy = 1;
			pupBtnPanel.add(addFromOnline, gbc);
			gbc.gridy = 2;
			pupBtnPanel.add(removeSendto, gbc);
			sendtoPanel.add(new JScrollPane(sendtoList), "Center");
			sendtoPanel.add(pupBtnPanel, "East");
			tabbedPane.add("发送到", sendtoPanel);
			tabbedPane.add("发送的信息", new JScrollPane(messageTextArea));			
			super.add(tabbedPane ,BorderLayout.CENTER);
			super.okButton = new JButton("发送");
			super.addListenerTo(messageTextArea);
			super.addListenerTo(sendtoList);
			super.addListenerTo(saveToBulletin);
			super.addListenerTo(titleTextField);
			addFromBCode.addActionListener(this);
			addFromOnline.addActionListener(this);
			removeSendto.addActionListener(this);
			// The department list for the picker is loaded from the database while the dialog is
			// being built.
			ArrayCodeData bcodeDatat = new ArrayCodeData();
			String bcodesql = "select bcode,bname,shortcode from bcode where bcode>' ' order by 1";
			bcodeDatat.synLoadFromJdbc(null, bcodesql);
			selectBCode = new SelectCode(bcodeDatat, "选择部门人员");
			selectBCode.setOptions(260, true);
		}
	}

	/**
	 * With a null sqlfilter no query is set and the dataset uses only the table name bulletin.
	 */
	public static void incept(String sqlfilter)
	throws DataSetException{
		JTextArea msgTextArea = new JTextArea();
		msgTextArea.setEditable(false);
		msgTextArea.setFont(Constants.FontDialogPlain16);
		msgTextArea.setLineWrap(true);
		InceptTable inceptTable = null;
		try{
			// A subclass loaded by name is used when it exists; any failure falls back to a plain
			// InceptTable.
			inceptTable = (InceptTable)Class.forName("h9soft.ft.bas.BulletinInceptTable").newInstance();
		}catch(Throwable throwable) { 
		}
		if(inceptTable == null)inceptTable = new InceptTable();
		inceptTable.setMsgTextArea(msgTextArea);
		inceptTable.setPromptDeleteRow("确认删除此公告?");

		ErpdataDataWindow dataWindow = new ErpdataDataWindow();
		//设置查询语句的select语句
		String cellIds[] = {"title", "postbcode", "receiptbcode", "postdate","flags#0", "validdate", "recivedate", "theme"};
		String headers[] = {"标题","发件人","接件人","发件日期","已阅","有效期","阅件日期","主题"};
		inceptTable.addColumns(cellIds, headers);
		// Each row is committed as soon as it is left, so every read-flag change reaches the
		// database and counts in saveCount.
		inceptTable.setSaveChangesOnPerRow(true);
		TableColumn tcs[] = inceptTable.getTableColumns();
		ErpPubl.setTableColumnProperty(null, tcs[1], 5, -1, false, -1, "bcode", "bname");
		ErpPubl.setTableColumnProperty(null, tcs[2], 5, -1, false, -1, "bcode", "bname");
		// Index 4 is the flags#0 read column, the only column without option 512.
		for(int i = 0; i < tcs.length; i++)
			if(i != 4)
				tcs[i].setOptions(512,true);
		
		inceptTable.setDatasetTablename("bulletin");
		if(sqlfilter != null){
			String sqlQuery = "select * from bulletin where " + sqlfilter;
			inceptTable.setDatasetQuery(sqlQuery);
		}
		inceptTable.setAutoColumnResizable(true);
		inceptTable.setRwFlags(60, true);
		inceptTable.openQueryDataSet(dataWindow);
		inceptTable.initial();
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		ScrollBarPanel sbPanel = new ScrollBarPanel(inceptTable, 3);
		splitPane.setTopComponent(sbPanel);
		splitPane.setBottomComponent(new JScrollPane(msgTextArea));
		splitPane.setDividerLocation(200);
		// The table and the text area are passed together so the frame manages both components.
		DataWindow.createSqlInternalFrame(dataWindow, "公告接收", null, splitPane, new JComponent[] { inceptTable, msgTextArea }, inceptTable);
	}
	/**
	 * 
	 * @param status 
	 * 当status = 1时为只接收未读通知
	 * 当status = 2时为只接收已读通知
	 * @param validdateFlag 有效期类型
	 * @param postdateFrom 发件日期从
	 * @param postdateTo 发件日期到
	 * @throws DataSetException
	 */
	public static void incept(int status, boolean validdateFlag, java.util.Date postdateFrom, java.util.Date postdateTo)
	throws DataSetException{
		// A null filter means the recipient could not be worked out, and then no window opens.
		String sqlfilter = buildInceptFilter(status, validdateFlag, postdateFrom, postdateTo);
		if(sqlfilter != null)
			BulletinManager.incept(sqlfilter);		
	}
	//构造公告接收的查询条件,无法确定接收人时返回null
	public static String buildInceptFilter(int status, boolean validdateFlag, java.util.Date postdateFrom, java.util.Date postdateTo){
		// Only bulletins whose s_tatus is '已发' (sent) are included.
		String sqlfilter = "s_tatus='已发'";
		// Status 1 keeps rows where flags mod 2 is 0 (unread), status 2 keeps odd ones (read); any
		// other value does not filter on read state.
		if(status == 1 || status == 2)
			sqlfilter = sqlfilter + " and " + JDBC.sqlModFunction("flags", 2) + (status == 1 ? "=0" : ">0");
		// String concatenation uses + except for database type 4, which uses ||.
		String concatStr = JDBC.currentDatabaseType != 4 ? "+" : "||";		
		// Administrators, or a missing config, get no recipient restriction and see every sent
		// bulletin.
		if(ErpdataConfig.currentConfig != null && !ErpdataConfig.currentConfig.bAdministrator){
			try{
				String bcode[] = Erpdata.getBCodesForWCode(null);
				// With no department codes, the user's own code stands in if the login lookup
				// returns a positive value; otherwise the result is null.
				if(bcode == null || bcode.length == 0){
					if(Erpdata.getLoginFromTable(ErpdataConfig.getCurrentIdSystem()) > 0)
						bcode = new String[]{ErpdataConfig.currentConfig.curUserCode, };
					else
						return null;
				}
				// The pattern is reversed: the user's code is matched against receiptbcode plus
				// '%', so a bulletin for '01' reaches a user in '0102'.
				sqlfilter = sqlfilter + " and (receiptwcode='" + quoteSqlLiteral(ErpdataConfig.currentConfig.curWCode) + "' or " +
								Utilities.filterFormat("or", "'%0' like receiptbcode" + concatStr + "'%'", null, bcode, false) + ")";					
			}catch(Exception ex){
				ex.printStackTrace(Message.out);
				return null;
			}
		}
		// Bulletins with no validdate never expire; otherwise validdate must be today or later.
		if(validdateFlag){
			sqlfilter = sqlfilter + " and (validdate is null or validdate>=" + JDBC.sqlDateConstant
					(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow) + ")";
		}		
		// Both dates give an inclusive between, and a single date gives a one-sided bound.
		if(postdateFrom != null && postdateTo != null)
			sqlfilter = sqlfilter + 
				" and postdate between " + JDBC.sqlDateConstant(postdateFrom) + " and " + JDBC.sqlDateConstant(postdateTo);
		else if(postdateFrom != null)
			sqlfilter = sqlfilter + 
				" and postdate >= " + JDBC.sqlDateConstant(postdateFrom);
		else if(postdateTo != null)
			sqlfilter = sqlfilter + 
					" and postdate <= " + JDBC.sqlDateConstant(postdateTo);
		return sqlfilter;
	}
	/**
	 * 按类型统计未读有效公告的数量及最早、最晚发件日期,写入infos
	 *
	 */
	public static void updateStatusBarScrollerText(Object[][] infos){
				// infos needs at least three rows of three cells: count, earliest postdate and
				// latest postdate. It is changed in place and may be null.
				try{
					String sqlfilter = buildInceptFilter(1,true, null, null);
					if(sqlfilter == null) return;
					// Ascending postdate order lets the first date seen per type stay the
					// earliest, while the last one written is the latest.
					String sql = "SELECT title,contenttext,btype,postdate FROM bulletin WHERE " + sqlfilter + " order by 4";
					System.out.println("newThread.fetchBulletinData:" + sql);
					Object[][] msgs = JDBC.sqlSelect3(sql);
					if(msgs == null || msgs.length == 0)return;
					for(int i = 0; i < msgs.length; i++){
						String msg = "";
						if(msgs[i][0] == null || msgs[i][1] == null)continue;
						String item = (i + 1) + ".";
						item += msgs[i][0].toString();//标题
						item += ": ";
						String content = Utilities.getAsString(msgs[i][1]);//内容
						content = content.replace('\r', ' ');//去掉回车
						content = content.replace('\n', ' ');//去掉回车
						if(content != null)
							item += content;
						item += "\t\t\t";
						msg += item;
						// A btype that is not a number counts as type 0.
						int type = (msgs[i][2] instanceof Number) ? ((Number)msgs[i][2]).intValue() : 0;
						// Any value outside 0 to 2 is put into type 2, so index 2 also gathers
						// unknown types.
						if(type < 0 || type > 2)type = 2;
						if(infos != null){
							// A null cell starts the count at 0, so infos may arrive empty. Rows
							// with a null title or content were skipped and are not counted.
							infos[type][0] = new Integer(1 + (infos[type][0] != null ? ((Number)infos[type][0]).intValue() : 0));
							// The date cells change only when postdate really is a Date.
							if(msgs[i][3] instanceof java.util.Date){
								if(infos[type][1] == null)
									infos[type][1] = msgs[i][3];
								infos[type][2] = msgs[i][3];
							}
						}
					}												
				}catch(Exception e){
					if(MainApp.isDebug)e.printStackTrace();
				}
	}
	/**
	 * 发送通知
	 *
	 */
	public static void send(){
		SendDialogPanel sendDialog = new SendDialogPanel();
		// The message is sent only when showDialog returns 0; any other result discards it.
		if(sendDialog.showDialog("公告发送") == 0){
			sendDialog.send();
		}
	}

	//在SQL字符串常量中把单引号写成两个单引号
	private static String quoteSqlLiteral(String value){
		// Example: a'b becomes a''b, so the quote stays inside the SQL literal.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Sends the same opcode-103 message as the dialog, without the dialog or the database lookup.
	 * Each recipient row gives two strings, column 0 first, then column 1.
	 */
	public static void sendBulletinTo(String theme, String msgContent, boolean saveToBulletin, 
			java.util.Date validdate, String recipients[][]){
		//构造url用网络发送
		try{
			URLConnection urlConnection = Utilities.getSimpleServerURLConnection();
			if(urlConnection != null){
				DataOutputStream dataOStream = new DataOutputStream(urlConnection.getOutputStream());
				dataOStream.writeByte(103);//发送公告
				dataOStream.writeUTF(theme);
				dataOStream.writeUTF(msgContent);
				dataOStream.writeBoolean(saveToBulletin);
				// A null validdate is sent as 0, the same value the dialog uses for no date.
				long validdatel = validdate != null ? validdate.getTime() : 0L;
				dataOStream.writeLong(validdatel);				
				// The count is written as a short, as in the dialog.
				dataOStream.writeShort((short)recipients.length);
				for(int i = 0; i < recipients.length; i++){
					dataOStream.writeUTF(recipients[i][0] != null ? recipients[i][0].toString() : "");
					dataOStream.writeUTF(recipients[i][1] != null ? recipients[i][1].toString() : "");
				}
				dataOStream.flush();
				dataOStream.close();
				// The reply is opened and closed without reading it, as in SendDialogPanel.send.
				DataInputStream dataIStream = new DataInputStream(urlConnection.getInputStream());
				dataIStream.close();				
			}
		}catch(Exception e){
			Message.printException(e, true);
		}		
	}
}
