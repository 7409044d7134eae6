/*
 * Builds the trade workbench: a tree table of records, or a grid of image buttons when the tree id
 * has no caption, plus a filter bar and a toolbar whose buttons come from deftool and deftoolinfo
 * rows. Clicking a tree row runs DirMouseListener, which rebuilds the toolbar and fills the shared
 * static macro table with the selected record's field values and its deftreemacro entries. Each
 * toolbar or panel button carries a command string that Method runs by reflection as a public
 * method here, such as newTrade, newContract or newForm. These methods put new-record values into
 * macro, insert rows and set defaultValues "DWDESC". When a command has closed the frame and left
 * DWDESC behind, Method opens the record window with macro; since macro, defaultValues, arg, frame
 * and toolButton are static, every instance shares them.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.TreePath;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.swing.JPopupButton;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.tac.Tac;
import melrarix.treetable.JTreeTable;
import melrarix.treetable.RecordModel;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.AppToolBar.DownBorder;
import quararo.AppToolBar.UpBorder;
import quararo.MainFrame;
import quararo.imagebutton.ImageButton;
import quararo.imagebutton.ImageCode;
import quararo.imagebutton.Tooltips;
import quararo.mdi.JMDIDesktopPane;
import quararo.tree.TreeNode;
import quararo.tree.TreePanel;

import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.trade.cfg.MakeCode;

/**
 * Instance fields hold the filter controls and the panels given to the internal frame, while
 * session state lives in the static fields further down.
 */
public class ErpManangeWindow extends DataWindow {
	/**
	 * The filter fields are created by createTradeFilterPanel, whose search button listener
	 * receives this window.
	 */
	public JTextFieldA startDate;
	public JTextFieldA endDate;
	public JTextFieldA bcodePicker;
	public JComboBox typePicker;
	public JPopupButton clientPicker;
	/**
	 * Two panels handed to createInternalFrame: index 0 holds the tree (alone, in a split, or as a
	 * button panel) and index 1 the filter bar; treerefresh replaces the tree inside index 0.
	 */
	public JComponent jpanel[];
	/**
	 * Copied from TreePanel.rwLimit each time createErpManangeWindow runs.
	 */
	public static int rwLimit;
	/**
	 * The single workbench frame: createErpManangeWindow disposes the previous one before creating
	 * its own, and commands dispose it to hand over to a record window.
	 */
	public static DataWindowFrame frame;

	/**
	 * CreateTool stores tool row i at index i, so at most 20 tool rows fit.
	 */
	public static JButton toolButton[] = new JButton[20];

	/**
	 * Number of filled entries in toolButton; CreateTool and internalFrameClosed loop only up to
	 * it.
	 */
	public static int btncount = 0;

	/**
	 * Dialog for a new project, contract or sales document, chosen by the caption "项目", "合同" or
	 * "单据". It proposes a generated code and today's date and lists datawin window definitions as
	 * types. On OK it copies the chosen datawin row and the typed values into public fields that
	 * insertHashtable reads.
	 */
	public static class TradeNewDialog extends DialogPanel {
		private JComboBox typeBox;
		private JComboBox upCodeBox;
		private JTextField newCode;
		private JTextFieldA newDate;
		/**
		 * Rows of datawin as read in onOkExit: column 0 is dwid, 1 the text shown in typeBox, 2
		 * dwscrip and 4 the type.
		 */
		private Object datawin[][]; // 定义窗口
		private Object budgetcode[][];
		private String captionsel;
		/**
		 * The result fields start as empty strings; onOkExit overwrites the ones that apply to the
		 * caption.
		 */
		public String dwid;
		public String type;
		public String dwscrip;
		public String tcode;
		public String hcode;
		public String vno;
		public String edate;
		final ErpManangeWindow owner;

		/**
		 * code is the parent record's code (the project for a contract, the contract for a
		 * document), type limits the datawin rows by sel0, and tcaption goes into the code prefix.
		 */
		public TradeNewDialog(ErpManangeWindow owner, String caption,
				String code, String type, String tcaption) {
			this.owner = owner;
			typeBox = new JComboBox();
			upCodeBox = new JComboBox();
			newCode = new JTextField();

			dwid = "";
			this.type = "";
			dwscrip = "";
			tcode = "";
			hcode = "";
			vno = "";
			edate = "";
			AidInputer aidinputer = CalendarTable.createAidInputer();
			newDate = new JTextFieldA(null, 12,
					1, aidinputer);

			// For any caption other than the three, both arrays stay null.
			JComponent componentB[] = null;
			String componentBCaption[] = null;
			captionsel = caption;
			if (captionsel.equals("项目")) {
				componentB = new JComponent[] {typeBox, newCode, newDate };
				componentBCaption = new String[] { "项目类型", "项 目 号",
						"创建日期"};
			} else if (captionsel.equals("合同")) {
				componentB = new JComponent[] {typeBox, newCode, upCodeBox,
						newDate };
				componentBCaption = new String[] { "合同类型", "合 同 号",
						"项 目 号", "创建日期" };
			} else if (caption.equals("单据")) {
				componentB = new JComponent[] {typeBox, newCode, upCodeBox,
						newDate };
				componentBCaption = new String[] { "单据类型", "销售单号", "合 同 号",
						"创建日期" };
			}
			// 生成代码
			Object[][] codeSpec = new Object[2][];
			// codeSpec has two parts for MakeCode.generateCode, and only the first carries text:
			// the prefix "新建" followed by tcaption, e.g. "新建合同" for a contract.
			codeSpec[0] = new Object[] {
					new Integer(1),
					new Integer(0),
					new Integer(1),
					new StringBuffer("新建").append(tcaption).toString() };
			codeSpec[1] = new Object[] { new Integer(2),
					new Integer(3),
					new Integer(10), null };

			try {
				// The project list is not filtered by type, while the contract and document lists
				// add sel0 = type, with type placed inside the quoted IN list as one value.
				if (captionsel.equals("项目")) {
					datawin = JDBC
							.loadCacheableValues("select * from datawin where sel1 = '项目'");
					newCode.setText((String) MakeCode.generateCode("t_budget",
							"tcode", codeSpec, null));
				} else if (captionsel.equals("合同")) {
					newCode.setText((String) MakeCode.generateCode("t_contract",
							"hcode", codeSpec, null));
					datawin = JDBC
							.loadCacheableValues(new StringBuffer(
									"select * from datawin where (sel1 = '合同')and(sel0 in('")
									.append(type).append("'))").toString());
					// The parent code is the only choice, so onOkExit reads it back as tcode or
					// hcode.
					upCodeBox.addItem(code);
				} else if (captionsel.equals("单据")) {
					newCode.setText((String) MakeCode.generateCode("t_salestock",
							"vno", codeSpec, null));
					datawin = JDBC
							.loadCacheableValues(new StringBuffer(
									"select * from datawin where (sel1 = '单据')and(sel0 in('")
									.append(type).append("'))").toString());
					upCodeBox.addItem(code);
				}
				// Items are added in datawin row order, so the combo's selected index is also the
				// datawin row index used in onOkExit.
				for (int i = 0; i < datawin.length; i++)
					typeBox.addItem(datawin[i][1]);
				// The date text has no zero padding: month 3 and day 5 give "yyyy-3-5".
				Calendar now = Calendar.getInstance();
				int yyyy = now.get(Calendar.YEAR); // 取得年
				int mm = now.get(Calendar.MONTH) + 1; // 取得月份
				int dd = now.get(Calendar.DAY_OF_MONTH); // 取得日
				newDate.setText(new StringBuffer().append(
						String.valueOf(yyyy)).append("-").append(
						String.valueOf(mm)).append("-")
						.append(String.valueOf(dd)).toString());
			} catch (SQLException ex) {
				// A failed query keeps whatever was set so far, shows the message and still lays
				// out the dialog.
				ex.printStackTrace();
				Message.showErrorDialog(String.valueOf(ex.getMessage()));
			}

			setLayout(new GridBagLayout());
			gbc.fill = GridBagConstraints.BOTH;

			initGBC();
			gbc.insets = new Insets(0, 20, 10, 20);
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.gridy = 1;
			gbc.gridwidth = 2;
			gbc.fill = GridBagConstraints.BOTH;
			createPanel(this, componentBCaption, componentB , 15, 20, 8, 30, 3, 5);
		}

		/**
		 * Refuses OK when no type is selected or no datawin rows were loaded; otherwise the
		 * selected index picks the datawin row directly.
		 */
		protected boolean onOkExit() {
			int i = typeBox.getSelectedIndex();
			if (i < 0 || datawin == null)
				return false;
			// 初始化变量
			dwid = (String) datawin[i][0];
			dwscrip = (String) datawin[i][2];
			type = (String) datawin[i][4];
			edate = newDate.getText();
			// Only the fields for this caption are set: for "合同", newCode becomes hcode and the
			// parent code becomes tcode; for "单据", newCode becomes vno and the parent code becomes
			// hcode.
			if (captionsel.equals("项目")) {
				tcode = newCode.getText();

			} else if (captionsel.equals("合同")) {
				hcode = newCode.getText();
				tcode = (String) upCodeBox.getSelectedItem();

			} else if (captionsel.equals("单据")) {
				vno = newCode.getText();
				hcode = (String) upCodeBox.getSelectedItem();
			}
			return true;
		}
	}

	/**
	 * Lists the docname of dzusedef rows whose column fldname equals 1, where fldname is ywzd,
	 * yfzd, cyzd or jkzd as chosen by newForm. On OK it looks up the chosen document's viewid and
	 * tag.
	 */
	public static class TradeDZDialog extends DialogPanel {
		JList docnameList;
		String viewid;
		final ErpManangeWindow owner;

		public TradeDZDialog(ErpManangeWindow owner, String fldname) {
			this.owner = owner;
			String[] name;
			try {
				// fldname is used as a column name, so it must be one of dzusedef's flag columns.
				String sql = new StringBuffer(
						"SELECT docname FROM dzusedef where ").append(fldname)
						.append("=1").toString();
				Object docname[][] = JDBC.loadCacheableValues(sql);
				name = new String[docname.length];
				for (int i = 0; i < docname.length; i++)
					name[i] = (String) docname[i][0];
				docnameList = new JList(name);
				JScrollPane s = new JScrollPane(docnameList);
				GridBagConstraints gridbagconstraints = new GridBagConstraints();
				JComponent componentB[] = { s };
				DialogPanel.createPanel(this, new String[] { "" }, componentB,
						0, 0, 1, 0, 0, 0);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Keeps viewid for newForm and puts tag into macro as an Integer under both "t_form.ftype"
		 * and "单证名称". A failed lookup is printed and OK still returns true.
		 */
		protected boolean onOkExit() {
			try {
				Object selected = docnameList.getSelectedValue();
				viewid = JDBC
						.loadCacheableString(new StringBuffer(
								"SELECT viewid FROM dzusedef where docname='")
								.append(selected).append("'").toString());
				int ftype = JDBC.loadCacheableInt(new StringBuffer(
						"select tag from dzusedef where docname='").append(
						selected).append("'").toString());
				macro.put("t_form.ftype", Integer.valueOf(String.valueOf(ftype)));
				macro.put("单证名称", Integer.valueOf(String.valueOf(ftype)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return true;
		}
	}

	public static class TradeDialogComponent extends JComponent {
		public JComponent component;

		public int filterIndex = -1;

		public int valueIndex = -1;

		public int treeValueIndex = -1;

		public Object comValue;

		public int flags = 0;
	}

	/**
	 * Fills a combo box from sql. Flag bit 1 appends emptyItem only when more than one item was
	 * loaded, and bit 2 then selects it. createTradeFilterPanel passes 3, so a type list with two
	 * or more entries ends with "%:所有" selected, while a list of zero or one entry gets no
	 * placeholder.
	 */
	public static JComboBox newJComBox(String sql, int flags,
			String emptyItem) {
		JComboBox jcombobox = new JComboBox();
		// add JComboBox items
		DialogPanel.addComboBoxItems2(jcombobox, null, sql);
		// working with the place-holder
		if ((flags & 1) != 0
				&& jcombobox.getItemCount() > 1) {
			jcombobox.addItem(emptyItem);
			if ((flags & 2) != 0)
				jcombobox.setSelectedItem(emptyItem);
		}
		return jcombobox;
	}

	/**
	 * Rebuilds the tree table for the current arg and puts it in jpanel[0], in the top of the
	 * split when there is one. It needs createErpManangeWindow to have run first so that jpanel
	 * and arg are set, and it changes nothing when RecordModel gives no caption.
	 */
	public void treerefresh() {
		selCaption = RecordModel.initCaption(Integer.valueOf(arg));
		if (selCaption != null) {
			treeTable = new JTreeTable(new RecordModel(Integer.valueOf(arg),macro));
			treeTable.addMouseListener(new DirMouseListener());
			if (jpanel[0] instanceof JSplitPane)
				((JScrollPane) ((JSplitPane) jpanel[0]).getLeftComponent()).getViewport().add(treeTable);
			else
				((JScrollPane) jpanel[0]).getViewport().add(treeTable);
			jpanel[0].setVisible(true);
		}
	}

	/**
	 * Uses absolute layout: with is the running x position, advanced past each component plus a 1
	 * or 2 pixel gap, and every component sits at y 5 with height 22. Traced: label at 2 (width
	 * 30), start date at 33, next label at 135, end date at 166, bcode label at 268, picker at
	 * 319, type label at 421, combo at 452, client button at 584, search at 765.
	 */
	public JPanel createTradeFilterPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(null);
		int with = 2;
		int height = 5;
		int heightx = 22;
		
		// 起始日期
		AidInputer aidinputer1 = CalendarTable.createAidInputer();
		startDate = new JTextFieldA(null, 12,
				1, aidinputer1);

		JLabel dateFrom = new JLabel("起始");
		dateFrom.setBounds(with, height, 30, heightx);
		with += dateFrom.getSize().width + 1;
		startDate.setBounds(with, height, 100, heightx);
		with += startDate.getSize().width + 2;
		panel.add(dateFrom, null);
		panel.add(startDate, null);
		// 结束日期
		AidInputer aidinputer2 = CalendarTable.createAidInputer();
		endDate = new JTextFieldA(null, 12,
				1, aidinputer2);

		JLabel dateTo = new JLabel("终止");
		dateTo.setBounds(with, height, 30, heightx);
		with += dateTo.getSize().width + 1;
		endDate.setBounds(with, height, 100, heightx);
		with += endDate.getSize().width + 2;
		panel.add(dateTo, null);
		panel.add(endDate, null);
		// 部门人员
		JLabel bcode = new JLabel("部门人员");
		// The code picker offers bcode rows (code, name, short code), leaving out the blank code.
		String sql = "select bcode,bname,shortcode from bcode where bcode <> ' '";
		SelectCodeDialog selectcodedialog = new SelectCodeDialog(sql);
		bcodePicker = new JTextFieldA(null, 12,
				1, selectcodedialog);
		bcode.setBounds(with, height, 50, heightx);
		with += bcode.getSize().width + 1;
		bcodePicker.setBounds(with, height, 100, heightx);
		with += bcodePicker.getSize().width + 2;
		panel.add(bcode, null);
		panel.add(bcodePicker, null);
		// 类型
		JLabel type = new JLabel("类型");

		// Type choices are code/name pairs taken from three dictinfo dictionaries.
		sql = "select code, cname from dictinfo where dictid in(2,3,4)";

		typePicker = newJComBox(sql, 3, "%:所有");
		type.setBounds(with, height, 30, heightx);
		with += type.getSize().width + 1;
		typePicker.setBounds(with, height, 130, heightx);
		with += typePicker.getSize().width + 2;
		panel.add(type, null);
		panel.add(typePicker, null);
		// 客户

		JPopupMenu popup = new JPopupMenu("PopupMenu");
		clientPicker = new JPopupButton(1, "客户",
				null, popup);
		clientPicker.setBounds(with, height, 180, heightx);
		// Choosing a popup entry copies its text into the button, so the button shows which client
		// side is selected.
		class ClientKindAction extends AbstractAction {
			JPopupButton com;
			public ClientKindAction(String text, JPopupButton com) {
				super(text);
				this.com = com;
			}

			public void actionPerformed(ActionEvent event) {
				com.setText(event.getActionCommand());
			}
		}
		popup.add(new ClientKindAction("买方客户", clientPicker));
		popup.add(new ClientKindAction("卖方客户", clientPicker));
		with += clientPicker.getSize().width + 1;
		panel.add(clientPicker, null);
		// 查询
		ExtButton search = (new ExtButton("查询"));
		search.setBounds(with, height, 80, heightx);
		panel.add(search, null);

		// Height is the label height plus 5 above and 5 below, i.e. 22 + 10 = 32.
		panel.setPreferredSize(new Dimension(220, (dateFrom.getSize().height + height * 2)));
		search.addMouseListener(new ErpManangeWindowSearchClickListener(this));
		return panel;
	}


	/**
	 * Looks up the table name registered in tbldef for the given id.
	 */
	public String getTableName(Object tblid) throws Exception {
		String tableName = JDBC.loadCacheableString(new StringBuffer(
				"select tblname from tbldef where tblid=").append(tblid)
				.toString());
		return tableName;
	}

	/**
	 * Loads the deftreemacro rows of the tree id into macro. "常数" rows store namevalue as it is.
	 * "REPL" rows treat namevalue as a Tac script, run it and store the global variable of the
	 * same name. Other types are ignored, and a script that fails to execute leaves the key
	 * unchanged. An exception is printed and stops loading at that row.
	 */
	public void parseTreeMaro(String id) {
		try {

			Object[][] obj;
			obj = JDBC
					.loadCacheableValues(new StringBuffer(
					"select name, type, namevalue from deftreemacro where id = ").append(
					id).toString());
			for (int i = 0; i < obj.length; i++) {
				if (obj[i][1].equals("常数")) {
					macro.put(obj[i][0], obj[i][2]);
				} else  if (obj[i][1].equals("REPL")) {
					Tac tac = new Tac();
					String tacstr = null;
					// Script text may come back as a String or as bytes, which are decoded with
					// the platform default charset; any other type, or null, runs an empty script.
					if (obj[i][2] == null || obj[i][2] instanceof String) {
						tacstr = ((String) obj[i][2]);
					} else if (obj[i][2] instanceof byte[]) {
						tacstr = new String((byte[]) obj[i][2]);
					}
					tac.yaccParse(tacstr != null ? tacstr : "");
					if (tac.execute()) {
						Object value = tac.getGlobalValue((String) obj[i][0]);
						macro.put(obj[i][0], value);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Copies every field of the record matched by filter into macro under its display name. It
	 * then applies the deftreemacro entries of the deftree node of this type in arg's id range,
	 * sets the close callback and stores the record's window description as DWDESC. It returns
	 * false, after a notice, when no description is found; exceptions go to the caller.
	 */
	public boolean parseTreeMacro(String tablename, String type, String filter)
			throws Exception {

		String dwscrip;
		String sql = new StringBuffer(
				"SELECT flddef.flddisplayname, flddef.fldname  FROM flddef INNER JOIN  tbldef ON tbldef.tblname = '")
				.append(tablename).append(
						"' AND flddef.tblid = tbldef.tblid").toString();
		Object objf[][] = JDBC.loadCacheableValues(sql);
		if (objf != null) {
			for (int i = 0; i < objf.length; i++) {
				// One query per field; a null value is not stored, so an earlier record's value
				// under the same display name stays in macro.
				String sql1 = new StringBuffer("select ").append(objf[i][1])
						.append(" from ").append(tablename).append(" where ")
						.append(filter).toString();
				Object ob = JDBC.loadCacheableValue1(sql1);
				if (ob != null) {
					macro.put(objf[i][0], ob);

				}
			}
		}
		// The range is inclusive at both ends: arg "4000" matches ids 4000 to 5000.
		Object id = JDBC.loadCacheableValue1(new StringBuffer(
				"select id from deftree where id >= ").append(arg).append(
				" and id <= ").append(String.valueOf(Integer.valueOf(arg)
				.intValue() + 1000)).append(" and type ='").append(type)
				.append("'").toString());
		Object obj[][] = JDBC
				.loadCacheableValues(new StringBuffer(
				"select name, type, namevalue from deftreemacro where id = ")
				.append(id).toString());
		// Same handling as parseTreeMaro, but here exceptions propagate.
		for (int i = 0; i < obj.length; i++) {
			if (obj[i][1].equals("常数")) {
				macro.put(obj[i][0], obj[i][2]);
			} else if (obj[i][1].equals("REPL")) {
				Tac tac = new Tac();
				String tacstr = null;
				if (obj[i][2] == null || obj[i][2] instanceof String) {
					tacstr = ((String) obj[i][2]);
				} else if (obj[i][2] instanceof byte[]) {
					tacstr = new String((byte[]) obj[i][2]);
				}
				tac.yaccParse(tacstr != null ? tacstr : "");
				if (tac.execute()) {
					Object value = tac.getGlobalValue((String) obj[i][0]);
					macro.put(obj[i][0], value);
				}
			}
		}

		// Names showErpManangeWindow with the current arg as the close action, so whatever handles
		// ONCLOSE can rebuild this workbench for the same tree id.
		macro.put("ONCLOSE",
				"talbevex.ERPTrade.ErpManangeWindow.showErpManangeWindow");
		macro.put("ONCLOSEARGS", new Object[] { arg });
		dwscrip = getDescriptWIN(tablename, filter);

		if (dwscrip == null) {
			Message.showInformationDialog("提示", "没有定义窗口!");
			return false;
		} else {
			defaultValues.put("DWDESC", dwscrip);
			return true;
		}
	}
	/**
	 * Flat button with the dot icon. Hovering raises the border and turns the text blue, pressing
	 * sinks the border, and releasing restores the raised border only when the pointer test
	 * passes.
	 */
	public static class ExtButton extends JButton {
		private Border borderOut;
		private Border borderIn;
		private Border borderPressed;
		public ExtButton(String text) {
			super(text);
			init();
		}

		private void init() {
			borderOut = BorderFactory.createEmptyBorder(1, 1, 1, 1);
			borderIn = new UpBorder(MainFrame.toolBar);
			borderPressed = new DownBorder(MainFrame.toolBar);
			setIcon(new ImageIcon(getToolkit().createImage(ImageCode.dot, 0,
					ImageCode.dot.length)));
			addMouseListener(new ErpManangeWindowButtonMouseListener(this));
		}

		void thisButton_mouseEntered(MouseEvent mouseevent) {
			if (isEnabled()) {
				setBorder(borderIn);
				setForeground(Color.BLUE);
			}
		}

		void thisButton_mouseExited(MouseEvent mouseevent) {
			setBorder(borderOut);
			setForeground(Color.black);
		}

		void thisButton_mousePressed(MouseEvent mouseevent) {
			if (isEnabled()) {
				setBorder(borderPressed);
				setForeground(Color.black);
			}
		}

		void thisButton_mouseReleased(MouseEvent mouseevent) {
			if (getBounds().contains(mouseevent.getX(), mouseevent.getY())
					&& isEnabled())
				setBorder(borderIn);
			else
				setBorder(borderOut);
		}


	}

	/**
	 * An empty command falls back to the caption, so a button named after a public method of this
	 * class runs that method through Method. The button goes onto tradeBar only when that bar
	 * exists.
	 */
	public JButton addToolbarButton0(String caption, String command) {
		ExtButton jbutton = new ErpManangeWindowToolbarButton(this, caption);
		jbutton.setFont(new Font("Dialog", Font.PLAIN, 14));
		jbutton.setRequestFocusEnabled(false);
		if (command.equals(""))
			jbutton.setActionCommand(caption);
		else
			jbutton.setActionCommand(command);
		jbutton.addActionListener(new ToolButtonListener());
		if (MainFrame.tradeBar != null)
			MainFrame.tradeBar.add(jbutton);
		jbutton.setBorder(null);
		return jbutton;
	}

	/**
	 * Replaces the toolbar: it removes the previous btncount buttons, then adds one button per
	 * deftoolinfo row whose id lies in [index, index+1000) for the deftool named type, or caption
	 * when type is null. It returns whether deftree has a node of this caption type, and
	 * DirMouseListener stops on false; an exception also gives false.
	 */
	public boolean CreateTool(int index, String type, String caption) {
		try {
			if (!MainFrame.tradeBar.isVisible())
				MainFrame.tradeBar.setVisible(true);
			for (int i = 0; i < btncount; i++) {
				MainFrame.tradeBar.remove(toolButton[i]);
				toolButton[i] = null;
			}
			MainFrame.tradeBar.repaint();
			type = type == null ? caption : type;
			String sql;
			Object[][] btn = JDBC
					.loadCacheableValues(sql = (new StringBuffer(
					"SELECT deftoolinfo.name,deftoolinfo.method  FROM deftoolinfo INNER JOIN deftool ON deftoolinfo.id = deftool.id WHERE (deftoolinfo.id >= ")
							.append(String.valueOf(index)).append(
							") AND (deftoolinfo.id <").append(
							String.valueOf(index + 1000)).append(
							") AND(deftool.name = '").append(type).append("')")
							.toString()));
			btncount = 0;
			for (int i = 0; i < btn.length; i++) {
				// A row without a method uses its name as the command, e.g. a tool named "open"
				// runs open().
				if (btn[i][1] == null)
					toolButton[i] = addToolbarButton0((String) btn[i][0],
							(String) btn[i][0]);
				else
					toolButton[i] = addToolbarButton0((String) btn[i][0],
							(String) btn[i][1]);
				btncount++;
			}

			Object ob = JDBC
					.loadCacheableValue1((new StringBuffer(
							"select tblid from deftree where type ='").append(
							caption).append("'").toString()));
			return ob != null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	
	
	/**
	 * Grid of dzusedef document types shown in the bottom of the split. The tree id picks the flag
	 * column (4000 jkzd, 5000 cyzd, 6000 yfzd, anything else ywzd), and only rows where that flag
	 * and useflag are both 1 are shown. Returns null if building fails.
	 */
	public Table optForm(String treeid) {
		try {
			ErpdataDataWindow sndatadatawindow = new ErpdataDataWindow();
			GridTable table = new ErpManangeWindowFormOpeningGrid(this);
			table.addColumns(new String[] { "tag",
					"docname" }, new String[] { "编号",
					"单证名称" });
			table.getColumn("tag").initDisplayWidth = 10;
			table.getColumn("docname").width = 120;
			table.setDatasetTablename("dzusedef");
			String field = treeid.equals("4000")  ? "jkzd" :(treeid.equals("5000") ? "cyzd" :(treeid.equals("6000") ? "yfzd" :"ywzd"));
			table.setDatasetQuery(new StringBuffer("select * from dzusedef where ")
										.append(field).append("=1 and useflag=1").toString());
			table.setSaveChangesOnPerRow(true);
			table.openQueryDataSet(sndatadatawindow, false);
			table.setRwFlags(65, true);
			table.setLeftFixedColumns(2);
			table.setLeftFixedColWidth(20);
			return table;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	/**
	 * Builds the workbench for treeid. It loads the tree macros, then shows either a tree table,
	 * placed in a split with the optForm grid for ids 4000 to 7000, or a ButtonPanel when
	 * RecordModel has no caption for the id. It then replaces the static frame with a maximized
	 * DataWindowFrame, sets arg so later clicks and CreateTool use this id, and returns null on
	 * any exception.
	 */
	public JInternalFrame createErpManangeWindow(String caption, String treeid) {
		try {
			rwLimit = TreePanel.rwLimit;
			jpanel = new JComponent[2];
			parseTreeMaro(treeid);
			selCaption = RecordModel.initCaption(Integer.valueOf(treeid));
			if (selCaption != null) {
				treeTable = new JTreeTable(new RecordModel(Integer
						.valueOf(treeid),macro));
				treeTable.addMouseListener(new DirMouseListener());
				jpanel[1] = createTradeFilterPanel();
				// The leading comma means a match can never start at index 0, so > 0 means found;
				// "4000" is found at index 1.
				if(",4000,5000,6000,7000,".indexOf(treeid) > 0 ) {
					JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
					split.setDividerSize(4);
					split.setLeftComponent(new JScrollPane(treeTable));
					split.setRightComponent(new ScrollBarPanel(optForm(treeid),3));
					// The tree keeps the top 280 pixels and the document grid gets the rest.
					split.setDividerLocation(280);
					jpanel[0] = split;
					jpanel[0].setVisible(true);
				}else {
					jpanel[0] = new JScrollPane();
					((JScrollPane) jpanel[0]).getViewport().add(treeTable);
					jpanel[0].setVisible(true);
				}
				jpanel[0].setVisible(true);
				arg = treeid;
			} else {
				ButtonPanel panel = new ButtonPanel(this);
				panel.CreateButtonPanel(Integer.valueOf(treeid));
				jpanel[0] = new JScrollPane();
				((JScrollPane) jpanel[0]).getViewport().add(panel);
				jpanel[0].setVisible(true);
				arg = treeid;
			}
			// Only one workbench frame exists at a time.
			if(frame != null) frame.dispose();
			JMDIDesktopPane desktopPane = MainFrame.getDesktopPane();
			frame = (DataWindowFrame) desktopPane.createInternalFrame(caption, jpanel, DataWindowFrame.class);
			frame.setDataWindow(this);
			frame.setMaximum(true);
			frame.setClosed(false);
			return frame;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	

	public void internalFrameActivated(InternalFrameEvent evt) {
		super.internalFrameActivated(evt);
	}

	public void internalFrameDeactivated(InternalFrameEvent evt) {
		super.internalFrameDeactivated(evt);
	}

	/**
	 * When the close was not caused by open (openb false), the toolbar buttons are hidden; when
	 * open closed the frame, they stay visible for the record window. openb is reset either way.
	 */
	public void internalFrameClosed(InternalFrameEvent evt) {
		super.internalFrameClosed(evt);
		if (!openb) {
			for (int i = 0; i < btncount; i++) {
				toolButton[i].setVisible(false);
			}
			openb = false;
		} else
			openb = false;
		MainFrame.tradeBar.repaint();
	}

	/**
	 * Static entry point used as the ONCLOSE target. It builds a fresh instance, so instance
	 * fields start over while the statics (macro, defaultValues, frame) carry over.
	 */
	public static void showErpManangeWindow(String  treeid) {
		ErpManangeWindow erpManangeWindow = new ErpManangeWindow();
		erpManangeWindow.createErpManangeWindow("项目窗口", treeid);
	}


	/**
	 * Copies only keys that start with "tablename." into a new map with the prefix removed, e.g.
	 * "t_budget.tcode" becomes "tcode", and writes them through JdbcUpdateRecord. Keys of other
	 * tables and plain keys such as "主表ID" are left out.
	 */
	public static void insertRecord(String tablename, Dictionary dic)
			throws SQLException {
		JdbcUpdateRecord newdic = new JdbcUpdateRecord(tablename);
		Hashtable h = new  Hashtable();
		Enumeration e = dic.keys();
		while (e.hasMoreElements()) {
			Object ob = e.nextElement();
			if(ob instanceof String &&  ((String)ob).startsWith(new StringBuffer(String.valueOf(tablename)).append('.').toString())){
				Object obj = dic.get(ob);
				h.put(((String) ob).substring(tablename.length()+1), obj);
			}
		}
		newdic.updateRecord(h);

	}

	/**
	 * Run as "copyData#table" from a button: opens CopyDlg for that table, then refreshes the main
	 * toolbar's data set.
	 */
	public void copyData(String tablename) {
		try {
			CopyDlg copyDlg = new CopyDlg(tablename);
			MainFrame.toolBar.getDataSetAccess().refresh();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	public void copyDataFG() {
			new CopyDlgFG("t_formgoods");
	}
	/**
	 * These show methods hand the shared macro to other windows so they see the values of the
	 * selected record.
	 */
	public void showProfitTotal() {
		ErpProfitTotal.showErpProfitTotalWindow(macro);
	}
	public void showPaying() {
		ErpPaying.ShowErpGatheringPay("t_salestock",macro);
	}
	public void showPrepay() {
		ErpPrepay.ShowErpPrepay(macro);
	}
	public static void showGathering(String desc) {
		ErpGathering.ShowErpGathering(macro, desc);
	} 
	public static void showRgLocredit(String desc) {
		ErpLocredit.showRgLocredit(macro,desc);
	}
	public void showSZLocredit(String desc) {
		Hashtable temp = new Hashtable();
		temp.put("DWDESC", desc);
	}
	public void showLocreditWindow(String desc) {
		Hashtable defaultValues = new Hashtable();
		defaultValues.put("DWDESC", desc);
		ErpLocredit.showErpLocreditWindow(desc,  macro);
	}
	public void showContractModifyWindow(String desc) {
		Hashtable defaultValues = new Hashtable();
		defaultValues.put("DWDESC", desc);
		ErpContractModify.showErpContractModifyWindow(desc,macro);		
	}
	public void showWindow(String desc) {
		ErpShowWindow.showErpWindow(macro,desc);		
	}
	
	/**
	 * insertHashtable, newInvoice and newVoucher take their tag values from here.
	 */
	public String CreateTAG(String tablename, String fieldname) {
		// tag 是数字串: 按数值取最大(文本 max 停在 9999)
		return ErpInvoice.CreateTAG(tablename, fieldname);
	}
	/**
	 * Returns max(fieldname) + 1 as text, e.g. a maximum of 1042 gives "1043"; returns null if the
	 * query or the parse throws.
	 */
	public  String CreateTAGX(String tablename, String fieldname) {
		try {
			String sql = new StringBuffer("select max(").append(fieldname).append(") from ").append(tablename).toString();
			String tag = String.valueOf(JDBC.loadCacheableInt(sql ));
			if (tag == null) {
				tag = "1000";
			}
			int i = Integer.valueOf(tag).intValue();
			tag = String.valueOf(i+1);
			return tag;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	} 
	/**
	 * Holds "DWDESC", the description of the record window to open; parseTreeMacro and the
	 * new-record commands set it, and Method takes it out.
	 */
	public static Hashtable defaultValues = new Hashtable();

	/**
	 * Values of the selected or new record, shared by every instance and by the windows it opens:
	 * "table.column" keys for inserts, display-name keys from parseTreeMacro, and the selection
	 * keys selcode, seltype and S_TATUS from tree clicks.
	 */
	public static Hashtable macro = new Hashtable();
	public static Hashtable insertmacro = new Hashtable();

	public static String rowValue;

	public static String DLGTHTYPE;

	/**
	 * Current tree id as text. It starts as a blank, so Integer.valueOf(arg) throws until
	 * createErpManangeWindow sets it.
	 */
	public static String arg = " ";

	public JTreeTable treeTable;

	/**
	 * Caption of the tree's record level from RecordModel.initCaption; a click on a row with this
	 * caption updates row.
	 */
	public static String selCaption = "";

	public static int row = 0;

	/**
	 * Selection path of the last clicked tree row.
	 */
	public static TreePath treepath;

	public ActionListener databaseAction[] = null;

	/**
	 * Blocks every command except open and copyData#t_locredit while the selected record's S_TATUS
	 * is "10", unless the tree id is "1000", and tells the user why. New records are written with
	 * status "10" by insertHashtable.
	 */
	class ToolButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent actionevent) {
			try {
				Object s_tatus = macro.get("S_TATUS");
				if (s_tatus != null
						&& !actionevent.getActionCommand().equals("open")
						&& !actionevent.getActionCommand().equals("copyData#t_locredit") &&!arg.equals("1000")
						&& s_tatus.equals("10")) {
					Message.showInformationDialog("注意", 
							"准备状态不能操作");
					return;
				}
				String exp = actionevent.getActionCommand();
				Method(exp);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Set by open just before it disposes the frame, so internalFrameClosed keeps the toolbar
	 * buttons.
	 */
	public static boolean openb = false;

	/**
	 * Closes the workbench only when a record window description is pending, and Method then sees
	 * the closed frame and opens that window; without DWDESC nothing happens.
	 */
	public void open() {
		if (defaultValues.get("DWDESC") != null) {
			openb = true;
			frame.dispose();
			return;
		}
	}

	/**
	 * Puts the new record's column values into macro under "table.column" keys for insertRecord.
	 * These are the current user, worker and pcode from ErpdataConfig, status "10", a fresh tag
	 * (also stored as "主表ID"), dwid and edate, plus the dialog's type and codes. wcode is set only
	 * when the config has one, so an older value under that key stays.
	 */
	public void insertHashtable(String tablename, TradeNewDialog newDlg) {
		if (newDlg == null)
			return;
		try {
			macro.put(new StringBuffer(String.valueOf(tablename)).append(".bcode").toString(), ErpdataConfig.currentConfig.curUserCode);
			if (ErpdataConfig.currentConfig.curWCode != null) // 以操作员(users)登录时无人员编码
				macro.put(new StringBuffer(String.valueOf(tablename)).append(".wcode").toString(),  ErpdataConfig.currentConfig.curWCode);
			macro.put(new StringBuffer(String.valueOf(tablename)).append(".pcode").toString(),  ErpdataConfig.currentConfig.userPcode);
			macro.put(new StringBuffer(String.valueOf(tablename)).append(".s_tatus").toString(), "10");
			String tag = CreateTAG(tablename, "tag");
			macro.put(new StringBuffer(String.valueOf(tablename)).append(".tag").toString(),tag);
			macro.put("主表ID", tag);
			macro.put(new StringBuffer(String.valueOf(tablename)).append(".dwid").toString(), newDlg.dwid);
			macro.put(new StringBuffer(String.valueOf(tablename)).append(".edate").toString(), newDlg.edate);
			if(tablename.equals("t_budget")) {
				macro.put("t_budget.ttype",  newDlg.type);
				macro.put("t_budget.tcode",  newDlg.tcode);
			}else if(tablename.equals("t_contract")) {
				macro.put("t_contract.htype",  newDlg.type);
				macro.put("t_contract.hcode", newDlg.hcode);
				macro.put("t_contract.tcode", newDlg.tcode);
				macro.put("合同号", newDlg.hcode);
			}else if(tablename.equals("t_salestock")) {
				macro.put("t_salestock.vtype",  newDlg.type);
				macro.put("t_salestock.vno", newDlg.vno);
				macro.put("t_salestock.hcode", newDlg.hcode);
				macro.put("单据号", newDlg.vno);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * The order matters. insertHashtable fills macro, insertRecord writes the t_budget row, and
	 * insertProfitRecord adds budgetitem rows from the same macro values. parseTreeMacro then
	 * reloads the new row to find its window, and the frame is closed only when a description was
	 * found, so that Method opens it. A showDialog result of 0 is taken as OK.
	 */
	public void newTrade() throws Exception {
			TradeNewDialog newDlg = new TradeNewDialog(this, "项目",(String) macro.get(("selcode")), null, "项目");
			if (newDlg.showDialog("项目", new Dimension(350, 250)) == 0) {
				insertHashtable("t_budget", newDlg);
				insertRecord("t_budget", macro);
				insertProfitRecord("t_budget");
				// Single quotes in the code are doubled for the filter, e.g. O'B becomes O''B.
				parseTreeMacro("t_budget", "项目", new StringBuffer("tcode ='").append(newDlg.tcode.replaceAll("'", "''")).append("'").toString());
				if(defaultValues.get("DWDESC")!= null)
					frame.dispose(); 
			}
	}

	/**
	 * Allowed only while the selected project's status is "执行" or "20". When main is "主", it
	 * refuses if the project already has a contract of this type. Otherwise it works like newTrade
	 * for t_contract and also runs ErpCopyData.copy with the type.
	 */
	public void newContract(String type,String main) throws Exception {
		if (macro.get("S_TATUS").equals("执行") || macro.get("S_TATUS").equals("20")) { // 树上显示状态码, 20 为执行
			String tcode = (String) macro.get("selcode");
			String sql = new StringBuffer("select hcode from t_contract where tcode='").append(tcode).append("' and htype='").append(type).append("'").toString();
			String hcode = JDBC.loadCacheableString(sql);
			if(hcode != null && main.equals("主")) {
				Message.showInformationDialog("注意", "主合同只能建一个！");
			}else{  
				TradeNewDialog newDlg = new TradeNewDialog(this, "合同",(String) macro.get("selcode"), type, "合同");
				if (newDlg.showDialog("合同", new Dimension(350, 250)) == 0) {
					insertHashtable("t_contract", newDlg);
					insertRecord("t_contract", macro);
					insertProfitRecord("t_contract");
					ErpCopyData.copy(macro, type);
					parseTreeMacro("t_contract", "合同",new StringBuffer("hcode ='").append(newDlg.hcode).append("'").toString());
					if(defaultValues.get("DWDESC")!= null)
						frame.dispose(); 
				}
			}
		} else {
			JOptionPane.showInternalMessageDialog(MainFrame
					.getDesktopPane(), "项目没执行,不能创建!");
		}
	}

	/**
	 * Same flow for a sales document under the selected contract, which also needs status "执行" or
	 * "20"; Caption becomes both the dialog title and the code prefix.
	 */
	public void newSalestock(String Caption, String type) throws Exception {
		if (macro.get("S_TATUS").equals("执行") || macro.get("S_TATUS").equals("20")) {
			TradeNewDialog newDlg = new TradeNewDialog(this, "单据",(String) macro.get("selcode"), type, Caption);
			if (newDlg.showDialog(Caption, new Dimension(350, 250)) == 0) {
				insertHashtable("t_salestock", newDlg);
				insertRecord("t_salestock", macro);
				insertProfitRecord("t_salestock");
				ErpCopyData.copy(macro, type);
				parseTreeMacro("t_salestock", "单据", new StringBuffer("vno ='").append(newDlg.vno).append("'").toString());
				if(defaultValues.get("DWDESC")!= null)
					frame.dispose(); 
			}
		} else {
			JOptionPane.showInternalMessageDialog(MainFrame
					.getDesktopPane(), "合同没执行,不能创建!");
		}
	}
	/**
	 * True when no t_form row exists for the selected code and the form type in macro, meaning a
	 * new form must be created; a query error gives false, the same as an existing form.
	 */
	public boolean yorn() {
		try {
			String selcode = (String) macro.get("selcode");
			String ftype = String.valueOf(macro.get("t_form.ftype"));
			String str = JDBC.loadCacheableString(new StringBuffer("select vno from t_form where vno ='").append(selcode).append("' and ftype=").append(ftype).toString());
			if (str == null) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * Same test against t_invoice by vno only.
	 */
	public boolean yornInvoice() {
		try {
			String selcode = (String) macro.get("selcode");
			String str = JDBC.loadCacheableString(new StringBuffer("select vno from t_invoice where vno ='").append(selcode).append("'").toString());
			if (str == null) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * dataset must be positioned on a dzusedef row, whose tag is the form type. For a new form it
	 * takes a tag from CreateTAGX and copies data with kind "Z"; for an existing one it reads that
	 * form's tag. Either way DWDESC becomes the row's viewid, so Method can open it.
	 */
	public void newFormx(DataSet dataset) {
		try {
			String selcode = (String) macro.get("selcode");
			if(selcode == null) {
				Message.showInformationDialog("请选择销购单");
				return;
			}
			String ftype = dataset.getString("tag");
			// Stored as a String here, while TradeDZDialog stores an Integer; yorn uses
			// String.valueOf, so both build the same SQL.
			macro.put("t_form.ftype", String.valueOf(ftype));
			if(yorn()) { 
				String tag = CreateTAGX("t_form", "tag");
				macro.put("t_form.tag", tag);
				macro.put("t_form.dcode", ErpdataConfig.currentConfig.curUserCode);
				macro.put("t_form.edate", new Date());
				macro.put("主表ID", Integer.valueOf(tag));
				ErpCopyData.copy(macro, "Z");
				defaultValues.put("DWDESC", dataset.getString("viewid"));	
				macro.put("主表编号",tag);
			} else {
				String tag = JDBC.loadCacheableString((new StringBuffer("select tag from t_form where vno ='").append(selcode).append("' and ftype=").append(ftype).toString()));
				macro.put("主表编号", tag);
				macro.put("主表ID", Integer.valueOf(tag));
				defaultValues.put("DWDESC", dataset.getString("viewid"));	
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps the caption to the dzusedef flag column for TradeDZDialog. After OK it uses the same
	 * new-or-existing split as newFormx, but sets neither dcode, edate nor "主表编号".
	 */
	public void newForm(String Caption) throws Exception {
		String str = null;
		if(Caption.equals("业务制单"))
				str ="ywzd";
		else if(Caption.equals("议付制单"))
				str = "yfzd";  
		else if(Caption.equals("储运制单"))
			str = "cyzd"; 
		else if(Caption.equals("进口制单"))
			str = "jkzd";  
		TradeDZDialog dzDlg = new TradeDZDialog(this,str);
		if (dzDlg.showDialog(Caption, new Dimension(350, 250)) == 0) {
			if(yorn()) { 
				String tag = CreateTAGX("t_form", "tag");
				macro.put("t_form.tag", tag);
				macro.put("主表ID", Integer.valueOf(tag));
				ErpCopyData.copy(macro, "Z");
				defaultValues.put("DWDESC", dzDlg.viewid);	
			} else {
				defaultValues.put("DWDESC", dzDlg.viewid);	
			}
		}
	}
	/**
	 * Looks up the window description of dwid and does nothing more if there is none. Otherwise it
	 * fills the t_invoice keys in macro, copies with kind "P", reloads the macros by tag and
	 * closes the frame. Setting DWDESC after the dispose still works because Method checks for it
	 * only after this call returns.
	 */
	public void newInvoice(String dwid,String itype) {
		try {
			String desc = JDBC.loadCacheableString(
					new StringBuffer("select dwdesc from datawin where dwid='")
							.append(dwid).append("'").toString());
			if (desc != null) {
				String tag = CreateTAG("t_invoice", "tag");
				macro.put("t_invoice.tag",tag);
				macro.put("t_invoice.edate",Utilities.currentServerDate());
				macro.put("t_invoice.dwid",dwid);
				macro.put("t_invoice.itype",itype);
				macro.put("主表ID", tag);
				ErpCopyData.copy(macro,"P");
				parseTreeMacro("t_invoice", "发票",new StringBuffer("tag ='").append(tag).append("'").toString());
				frame.dispose();
				defaultValues.put("DWDESC", desc);
		      }
			} catch(Exception ex) {
				
			}
	}
	/**
	 * Same flow as newInvoice for s_hvoucher with kind "K", except that a missing description
	 * gives an error message.
	 */
	public void newVoucher(String dwid,String stype) {
		try{
			String desc = JDBC.loadCacheableString(
					new StringBuffer("select dwdesc from datawin where dwid='")
							.append(dwid).append("'").toString());
			if (desc != null) {
				String tag = CreateTAG("s_hvoucher", "tag");
				macro.put("s_hvoucher.tag", tag);
				macro.put("s_hvoucher.edate", Utilities.currentServerDate());
				macro.put("s_hvoucher.dwid", dwid);
				macro.put("s_hvoucher.stype", stype);
				ErpSvoucher.type = stype; // 库存凭证表格(ErpSvoucher.HvoucherTable)按此类型接受审批命令
				macro.put("主表ID", tag);
				ErpCopyData.copy(macro, "K");
				parseTreeMacro("s_hvoucher", "入库单",new StringBuffer("tag ='").append(tag).append("'").toString());
				frame.dispose();
				defaultValues.put("DWDESC", desc);
			} else {
				Message.showErrorDialog("窗口未定义");
			}
		} catch(Exception ex) {
			
		}
	}
	public void createVoucher() {
		VoucherDialog dlg = new VoucherDialog();
		dlg.showDialog("生成凭证");
	}
	/**
	 * Walks the subtree under ros depth first and selects each child in turn, so the last one
	 * visited stays selected. It returns the child count of ros plus the value for its last child
	 * only: a root with 2 children, the second having 3 leaves, returns 2 + (3 + 0) = 5.
	 */
	public int expandTree(Object ros) {
		int i = treeTable.getTree().getModel().getChildCount(ros);
		int temp = 0;
		for (int j = 0; j < i; j++) {
			Object filerow = treeTable.getTree().getModel().getChild(ros, j);
			TreePath treepath = new TreePath(filerow);
			treeTable.getTree().clearSelection();
			treeTable.getTree().addSelectionPath(treepath);
			temp = expandTree(filerow);
			
		}
		return i + temp;
	}
	/**
	 * Two lookups: first the record's dwid through filter, then datawin's dwdesc for it. Null
	 * arguments return null without querying.
	 */
	public String getDescriptWIN(String tablename, String filter)throws Exception {
		if (tablename == null || filter == null)
			return null;
		String sql1 = new StringBuffer("select dwid from ").append(tablename)
				.append(" where ").append(filter).toString();
		String dwid = JDBC.loadCacheableString(sql1);
		String dwdesc = JDBC.loadCacheableString(new StringBuffer(
				"select dwdesc from datawin where dwid='").append(dwid).append(
				"'").toString());
		return dwdesc;
	}
	/**
	 * For each profititem code that belongs to the new record's type (ttype, htype or vtype),
	 * inserts one budgetitem row linking it to the record; ystype is 1, 2 or 3 for project,
	 * contract or document. values is the middle of a quoted list: its parts are joined by "','"
	 * and the outer quotes come from the insert text, giving
	 * ('tagcode','tcode','bcode','wcode','1','hostid','%0').
	 */
	public static void insertProfitRecord(String tablename) throws SQLException{
		String SQL="select pfticode from profititem ";
		String code="";
		String fieldnames ="";
		String values ="";
		String tcode="";
		if(tablename.equals("t_budget")) {
			tcode = "t_budget.tcode";
			code = (String) macro.get("t_budget.ttype");
			fieldnames = "tagcode,tcode,bcode,wcode,ystype,hostid";
			values= new StringBuffer().append(String.valueOf(macro.get("t_budget.tcode")).replace("'", "''")).append("','")
			                         .append(macro.get("t_budget.bcode")).append("','")
			                         .append(macro.get("t_budget.wcode")).append("','")
			                         .append("1").append("','")
			                         .append(macro.get("主表ID")).toString();
			
		} else if(tablename.equals("t_contract")) {
			tcode = "t_contract.tcode";
			code = (String) macro.get("t_contract.htype");
			fieldnames = "tagcode,tcode,hcode,bcode,wcode,ystype,hostid";
			values= new StringBuffer().append(macro.get("t_contract.tcode")).append("','")
                                .append(macro.get("t_contract.hcode")).append("','")
                                .append(macro.get("t_contract.bcode")).append("','")
                                .append(macro.get("t_contract.wcode")).append("','")
                                .append("2").append("','")
                                .append(macro.get("主表ID")).toString();
			
		} else if(tablename.equals("t_salestock")) {
			tcode = "t_salestock.vno";
			code = (String) macro.get("t_salestock.vtype");
			fieldnames = "tagcode,hcode,vno,bcode,wcode,ystype,hostid";
			values= new StringBuffer().append(macro.get("t_salestock.hcode")).append("','")
            .append(macro.get("t_salestock.vno")).append("','")
            .append(macro.get("t_salestock.bcode")).append("','")
            .append(macro.get("t_salestock.wcode")).append("','")
            .append("3").append("','")
            .append(macro.get("主表ID")).toString();
			
		}else {
			return;
		}
		SQL= new StringBuffer(String.valueOf(SQL)).append("where code ='").append(code).append("' order by pfticode").toString();
		Object rows[] = JDBC.sqlSelect2(SQL);
		// No matching profit items means no rows are inserted.
		if (rows == null)
			return;
			for (int i = 0; i < rows.length; i++) {
				// The new tagcode is prefixed by the record's own code: tcode for project and
				// contract, vno for a document.
				String tagcode = makeNewCode("budgetitem", "tagcode", (String) macro.get(tcode));
				String valuess = new StringBuffer(String.valueOf(tagcode)).append("','").append(values).toString();
				String INSQL = new StringBuffer("insert into budgetitem (").append(fieldnames)
			                                             .append(",item) values ('").append(valuess).append("','%0')").toString();
				// The statement, still holding '%0', is passed with the selected row to
				// Utilities.format1 before it runs.
				JDBC.executeSqlUpdate(Utilities.format1(INSQL, rows[i]));
				valuess="";
			}
		
	}
	/**
	 * Same code spec shape as TradeNewDialog, but the prefix is title plus "-" and the second part
	 * carries 4 instead of 10; returns null when generation throws.
	 */
	public static String makeNewCode(String tablename, String fieldname,String title) {
		try {
			Object[][] codeSpec = new Object[2][];
			codeSpec[0] = new Object[] {
						new Integer(1),
						new Integer(0),
						new Integer(1),
						new StringBuffer(String.valueOf(title)).append("-").toString() };
			codeSpec[1] = new Object[] {
					new Integer(2),
					new Integer(3),
					new Integer(4), null };
			return (String) MakeCode.generateCode(tablename, fieldname, codeSpec, null);
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	// expression is "method", "method#arg" or "method#arg1#arg2"; invokes it by reflection with String arguments
	public void Method(String expression) {
		try {
			Class aclass[] = (Class[]) (null);
			Object aobj[] = (Object[]) (null);
			String methodName = null;
			// Only the first and last '#' split the text, so "a#b#c#d" calls a("b#c", "d"); a '#'
			// at index 0 leaves the whole text as the method name.
			int index  = expression.indexOf('#');
			if (index > 0) {
				methodName = expression.substring(0, index);
				int k;
				if ((k = expression.lastIndexOf('#')) - index > 0) {
					aclass = (new Class[] {
							String.class,
							String.class });
					aobj = new Object[] {
							expression.substring(index + 1, k),
							expression.substring(k + 1) };
				} else {
					aclass = (new Class[]{
							String.class });
					aobj = (new Object[] { expression.substring(index + 1) });
				}
			} else {
				methodName = expression;
			}

			// Null parameter types find the no-argument method, and getMethod sees public methods
			// only.
			java.lang.reflect.Method method = getClass().getMethod(methodName,
					aclass);
			method.invoke(this, aobj);
			// 命令关闭了工作台时, 打开其选定(或新建)记录的单据窗口
			Object desc = defaultValues.get("DWDESC");
			if (frame != null && frame.isClosed() && desc != null) {
				// Removed before opening, so a later command does not reopen the same window.
				defaultValues.remove("DWDESC");
				Hashtable info = new Hashtable();
				info.put("DWDESC", desc);
				ErpWindow.showErpWindow(info, macro, this);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	class DirMouseListener implements MouseListener {
		/**
		 * Splits the action command of the first selected node on '_'; returns null when nothing
		 * is selected.
		 */
		public Object[] getSelectedValue(JTree jtree) {
			TreePath atreepath[] = jtree.getSelectionPaths();
			if (atreepath == null)
				return null;
			String str = ((TreeNode) atreepath[0].getLastPathComponent())
					.getActionCommand();
			return Utilities.splitString(str, '_');
		}

		/**
		 * Reads caption, code, type and status from columns 0 to 3 of the selected row, then
		 * rebuilds the toolbar for the row's type. It maps the caption to a table and key column
		 * (项目 t_budget.tcode, 合同 t_contract.hcode, 单据 t_salestock.vno, 发票 t_invoice.icode, 库存单据
		 * s_hvoucher.sno) and loads the record's macros. Only after that does it record the
		 * selection in macro, so if either step returns false the previous selection keys stay.
		 */
		public void mouseClicked(MouseEvent mouseevent) {
			try {
				String caption = (String) treeTable.getValueAt(treeTable.getSelectedRow(),0);
				String code = (String) treeTable.getValueAt(treeTable.getSelectedRow(),	1);
				String type = (String) treeTable.getValueAt(treeTable.getSelectedRow(),2);
				String status = (String) treeTable.getValueAt(treeTable.getSelectedRow(),3);
				treepath = treeTable.getTree().getSelectionPath();
				treeTable.firePropertyChange(code,0,0);
				if(selCaption.equals(caption)) {
					row = treeTable.getSelectedRow();
				}
				if (!CreateTool(Integer.valueOf(arg).intValue(), type, caption))
					return;

				String tablename = caption.equals("项目") ? "t_budget" : (caption
						.equals("合同") ? "t_contract" : caption.equals("单据")	? "t_salestock" : (caption.equals("发票") ? "t_invoice"	: (caption.equals("库存单据") ? "s_hvoucher" : null)));
				String fieldname = caption.equals("项目") ? "tcode" : (caption
						.equals("合同") ? "hcode" : caption.equals("单据")	? "vno" : (caption.equals("发票") ? "icode"	: (caption.equals("库存单据") ? "sno" : null)));
				if (!parseTreeMacro(tablename, caption,
						new StringBuffer(String.valueOf(fieldname)).append(" ='").append(code)
								.append("'").toString()))
					return;

				macro.put("TYPE", caption);
				macro.put("S_TATUS", status);
				macro.put("selcode", code);
				macro.put("seltype", type);
				macro.put("selstatus", status);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void mousePressed(MouseEvent mouseevent) {

		}

		public void mouseReleased(MouseEvent mouseevent) {
		}

		public void mouseEntered(MouseEvent mouseevent) {
		}

		public void mouseExited(MouseEvent mouseevent) {
		}
	}
	/**
	 * Grid of image buttons from deftoolinfo, used for tree ids without a tree caption; each
	 * button's method column is its command, run through owner.Method on click.
	 */
	public static class ButtonPanel extends JPanel  implements MouseListener {
		public  ImageButton cmdInfor []; 
		final ErpManangeWindow owner;
		Tooltips tooltips; // 按钮说明
		Thread refresh;
		public ButtonPanel(ErpManangeWindow  owner) {
			super();
			this.owner = owner;
			cmdInfor =   new ImageButton[20];
			tooltips = new Tooltips(new Font("Dialog", Font.PLAIN, 14));
		}
		public void clearButton() {
			for (int i = 0; i < cmdInfor.length; i++) {
				cmdInfor[i] = null; 
			}
		}
		/**
		 * deftool.demo for the id holds the number of buttons per row as text. Rows with ids in
		 * [index, index+1000) supply the name, method and icon file under the user directory's BTN
		 * folder. Positions are absolute: x starts at 10 and grows by each button's width, and y
		 * starts at 20.
		 */
		public  void CreateButtonPanel(int index) {
			try {
				clearButton();
				setLayout(null);
				add(tooltips, null);
				String count = JDBC.loadCacheableString(new StringBuffer("select demo from deftool where id =").append(String.valueOf(index)).toString());
				Object[][] btn = JDBC.loadCacheableValues((new StringBuffer("SELECT deftoolinfo.name,deftoolinfo.method,deftoolinfo.icon FROM deftoolinfo INNER JOIN deftool ON deftoolinfo.id = deftool.id WHERE (deftoolinfo.id >= ").append(String.valueOf(index)).append(") AND (deftoolinfo.id <").append(String.valueOf(index + 1000)).append(")").toString()));
				Image image = null;
				String imageDir = Utilities.getUserDir();
				imageDir =imageDir + "/BTN";
				int with = 10;
				int height = 20;
				int j = 0;
				for (int i = 0; i < btn.length; i++) {
					if(imageDir != null && btn[i][2] != null) {
						File file =new File(new StringBuffer(String.valueOf(imageDir)).append("/").append(btn[i][2]).toString());
						image =ImageIO.read(file);
					}
					cmdInfor[i] =new ImageButton(image,2);
					cmdInfor[i].setText((String) btn[i][0]);
					cmdInfor[i].setFont(new Font("Dialog",Font.PLAIN, 14));
					cmdInfor[i].setLocation(with, height);
					cmdInfor[i].setSize(cmdInfor[i].getSize().width+10, cmdInfor[i].getSize().height);
					cmdInfor[i].setVisible(true);
					cmdInfor[i].addMouseListener(this);
					cmdInfor[i].setActionCommand((String) btn[i][1]);
					with+=cmdInfor[i].getSize().width;
					// "count" is the number of buttons per row; start a new row when it is reached
					if (j > (Integer.valueOf(count).intValue() - 2)) {
						j=0;
						height += cmdInfor[i].getSize().height;
						Dimension preferredSize  =new  Dimension(with,height);
						this.setPreferredSize(preferredSize);
						with = 10;
					}
					add(cmdInfor[i]);
					j++;
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		  }
		/**
		 * Ignores events whose modifiers are exactly META_MASK. Otherwise it finds the source
		 * among the filled slots, stopping at the first empty one, and runs its command when
		 * setClicked returns true.
		 */
		public void mouseClicked(MouseEvent me) {
			if (me.getModifiers() == InputEvent.META_MASK)
				return;
			for (int j = 0; j < cmdInfor.length; j++) {
				if (cmdInfor[j] == null)
					break;
				if (me.getSource() == cmdInfor[j]) {
					if (cmdInfor[j].setClicked()) {
						actionCommand(cmdInfor[j]);
					}
					break;
				}
			}
		}
		/**
		 * The exit, enter, press and release handlers use the same search and only pass the event
		 * on to the matching button.
		 */
		public void mouseExited(MouseEvent me) {
			if (me.getModifiers() == InputEvent.META_MASK)
				return;
			for (int j = 0; j < cmdInfor.length; j++) {
				if (cmdInfor[j] == null)
					break;
				if (me.getSource() == cmdInfor[j]) {
					if (cmdInfor[j].setExited()) {
					}
					break;
				}
			}
		}
		public void mouseEntered(MouseEvent me) {
			if(me.getModifiers() == InputEvent.META_MASK)
				return;
			Point mouse = me.getPoint();
			Rectangle frame = this.getBounds();
			for(int j=0;j<cmdInfor.length;j++) {
				if(cmdInfor[j] == null) break;
				if(me.getSource()==cmdInfor[j]){
					if(cmdInfor[j].setEntered(mouse,frame)) {
					}
					break;
				}
			}
		}
		public void mousePressed(MouseEvent me) {
			if(me.getModifiers() == InputEvent.META_MASK)
				return;
			for(int j=0;j<cmdInfor.length;j++) {
				if(cmdInfor[j] == null) break;
				if(me.getSource()==cmdInfor[j]){
					if(cmdInfor[j].setPressed()) {
					}
				break;
				}
			}
		  }
		public void  mouseReleased(MouseEvent me) {
			if(me.getModifiers() == InputEvent.META_MASK)
			return;
			Point mouse = me.getPoint();
			for(int j=0;j<cmdInfor.length;j++) {
				if(cmdInfor[j] == null) break;
				if(me.getSource()==cmdInfor[j]){
					if(cmdInfor[j].setReleased(mouse)) {
					}
				break;
				}
			}
	    }
		/**
		 * Quietly ignores copyData#t_locredit while the status is "10"; unlike ToolButtonListener,
		 * it lets other commands through.
		 */
		public void  actionCommand( ImageButton  imageButton) {
			String command;
			if((command = imageButton.getActionCommand()) == null) 
				return;
			Object s_tatus = macro.get("S_TATUS");
			if (s_tatus != null
					&& command.equals("copyData#t_locredit")
					&&s_tatus.equals("10")) {
				return;
			}
			owner.Method(command);
		}
	}
}
