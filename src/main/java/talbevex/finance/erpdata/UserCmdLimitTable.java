/*
 * Builds a window for editing per-user command permissions of one subsystem. userCommandLimit
 * loads users from bcode and the command menu. It opens one query over cmdlimit, sorted by sysid,
 * wcode and cmdid, and binds it to two tables shown in tabs. In the first tab, commands are rows
 * and each user is a column bound to flags. In the second, a user tree drives valueChanged, which
 * retargets a single rwflags column and rebuilds its rows from the static tabledataset2.
 * doAidInput offers bulk setting or clearing of bit 0 of flags, and a save through either table
 * clears the changed state of both.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import melrarix.awt.AwtUtil;
import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableEvent;
import melrarix.util.ArrayEnumeration;
import melrarix.util.Constants;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.util.ValueText;
import melrarix.yacc.Yacc;

import quararo.tree.TreePanel;

/**
 * 用户操作权限菜单设置表格
 */
public class UserCmdLimitTable extends GridTable implements TreeSelectionListener
{
	/**
	 * A value of 2 or more makes doAidInput read operators from bcode, filtered by permission bit
	 * loginFrom - 2; smaller values read the users table instead.
	 */
	final int loginFrom;
	/**
	 * Boxed once, it serves as the sysid key when seeking and inserting cmdlimit rows.
	 */
	final Integer objIdSystem;
	/**
	 * Menu items used to fill the command tree in doAidInput.
	 */
	Vector			cmdItems;
	/**
	 * Lower bound on a leaf's access level; leaves below it are left out of command trees.
	 */
	final int		lowerCmdID;
	/**
	 * 构造函数
	 *
	 * @param	sysid:		子系统编号
	 * @param  	id:  		0 命令表 1 数据窗口表格 2 人员表
	 */
	UserCmdLimitTable(int id, Table[] allTables, int sysid, int loginFrom, Vector cmdItems, int lowerCmdID)
	{	this.id = id;
		// The same allTables array is passed to both tables of one window, so dataSetChangeSaved
		// can reach its sibling.
		this.allTables = allTables;
		this.loginFrom = loginFrom;
		this.objIdSystem = new Integer(sysid);
		this.cmdItems = cmdItems;
		this.lowerCmdID = lowerCmdID;
	}
	
	/**
	 * Shows a dialog with an operator tree and a command tree; onExit returns true only for mode
	 * 2, and any other mode first applies every selected operator × command pair, setting bit 0
	 * for mode 0 and clearing it otherwise.
	 */
	public void doAidInput(int column, String customInfo)
	{	JTree userCodeTree = new JTree( new DefaultTreeModel(new DefaultMutableTreeNode(null)) );
		JTree cmdCodeTree = new JTree( new DefaultTreeModel(new DefaultMutableTreeNode(null)) );
		final Vector pendingCmdList = new Vector(); 
		// Key order matches query columns 0 to 2, so the flags field is column 3.
		String[] szPrmKeys = { "sysid", "wcode", "cmdid" };
		DialogPanel dialogpanel = new DialogPanel()
		{	protected boolean onExit(int mode)
			{	if (mode == 2)
					return true;
				TreePath[] paths = userCodeTree.getSelectionPaths();
				TreePath[] opPaths = cmdCodeTree.getSelectionPaths();
				// Nothing is written unless both trees have at least one selected node.
				if (paths != null && opPaths != null)
				{	DataSet ds = UserCmdLimitTable.this.getSourceDataSet();
					try {
					for(int i = 0; i < paths.length; i++)
					{	DefaultMutableTreeNode userNode = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
						for (int j = 0; j < opPaths.length; j++)
						{	DefaultMutableTreeNode opNode = (DefaultMutableTreeNode)opPaths[j].getLastPathComponent();
							updateUserCmdLimit(ds, opNode, userNode, mode == 0);
						}
					}
					UserCmdLimitTable.this.refreshPaint();
					Frame frame = UserCmdLimitTable.this.getParentFrame();
					if (frame != null)
						frame.repaint();
					} catch (Exception ex) {
						ex.printStackTrace(Message.out);
					}
				}
				return false;
			}
			//
			//	在用户和作业树中遍历
			//
			private void updateUserCmdLimit(DataSet ds, DefaultMutableTreeNode opNode, 
				DefaultMutableTreeNode userNode, boolean reWrite) throws DataSetException
			{	if (!userNode.isLeaf())
				{	for (userNode = (DefaultMutableTreeNode) userNode.getFirstChild();
					userNode != null; userNode = userNode.getNextSibling())
				    	updateUserCmdLimit(ds, opNode, userNode, reWrite);
					return;
				}
				// Only leaf operators get here, because a non-leaf recurses into each child and
				// returns, so selecting a group applies to every operator under it; the label text
				// before ':' is the operator code.
				String wcode = userNode.getUserObject().toString();
				int i2 = wcode.indexOf(':');
				if (i2 > 0)
					wcode = wcode.substring(0, i2);
				// The command node's ValueText value is used as the numeric command id.
				Integer cmdid = (Integer) ((ValueText) opNode.getUserObject()).getValue();
				// For an existing row only bit 0 of flags changes, e.g. flags 6 becomes 7 when
				// setting, while clearing 6 leaves it equal and nothing is written.
				if (Utilities.seekDataSet(ds, szPrmKeys, new Object[] { objIdSystem, wcode, cmdid }))
				{	Variant cmdFlags = new Variant();
					ds.getVariant(3, cmdFlags);
					int flags = cmdFlags.getAsInt();
					int newFlags = flags;
					if (reWrite)
					{	newFlags |= 0x0001;
					}
					else
					{	newFlags &= ~0x0001;
					}
					if (flags != newFlags)
						Utilities.setNumberToDataSetColumn(ds, 3, new Integer(newFlags));
				}
				else if (reWrite)
				{	ds.insertRow(false);
					// Clearing a pair that has no row needs no action; setting it inserts a row
					// with flags 1.
					Utilities.setNumberToDataSetColumn(ds, 0, objIdSystem);
					ds.setString(1, wcode);
					Utilities.setNumberToDataSetColumn(ds, 2, cmdid);
					Utilities.setNumberToDataSetColumn(ds, 3, Constants.Integer1);
					ds.post();
				}
				// After the command node itself is handled, a non-leaf command recurses with the
				// same leaf operator, so each command node in the selected subtree gets the
				// change.
				if (!opNode.isLeaf())
				{	for (opNode = (DefaultMutableTreeNode) opNode.getFirstChild();
					opNode != null; opNode = opNode.getNextSibling())
				    	updateUserCmdLimit(ds, opNode, userNode, reWrite);
					return;
                }			
			}
		};
		userCodeTree.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane scrollPane1 = new JScrollPane(userCodeTree);
		scrollPane1.setBorder(BorderFactory.createTitledBorder("操作员"));
		scrollPane1.setPreferredSize(new Dimension(300, 320));
		cmdCodeTree.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane scrollPane2 = new JScrollPane(cmdCodeTree);
		scrollPane2.setBorder(BorderFactory.createTitledBorder("操作"));
		scrollPane2.setPreferredSize(new Dimension(240, 320));
		dialogpanel.nPosOption = 1;	
		dialogpanel.setLayout(new java.awt.GridBagLayout());
		// DialogPanel.gbc is shared static state, so it is reset before the two panes are placed
		// side by side.
		DialogPanel.initGBC();
		DialogPanel.gbc.weightx = 1.0;
		DialogPanel.gbc.weighty = 1.0;
		DialogPanel.gbc.fill = GridBagConstraints.BOTH;
		dialogpanel.add(scrollPane1, DialogPanel.gbc);
		DialogPanel.gbc.gridx = 1;
		dialogpanel.add(scrollPane2, DialogPanel.gbc);
		
		fillCmdTree(cmdCodeTree, cmdItems, lowerCmdID);

		String sql;
		if (loginFrom >= 2)
			sql = "select bcode,bname,olimits,wcode from bcode where bcode <>' ' and wcode is not null  "
				+ " order by wcode";
		else
			sql = "select usercode,username from users where usercode>' ' order by usercode";
		try {
			Object[][] o = JDBC.sqlSelect3(sql);
			// The mask bit follows loginFrom, e.g. loginFrom 2 passes 1 and loginFrom 3 passes 2.
			if (loginFrom >= 2)
				o = Erpdata.filterBCodeUser(o, 1 << (loginFrom - 2));// 只能看到有权限的业务部门;
			AwtUtil.createCodeTree(userCodeTree, new ArrayEnumeration(o), "操作员");
		} catch (Exception ex) {
		 	ex.printStackTrace(Message.out);
		}
		userCodeTree.setRootVisible(false);
		DefaultTreeModel dtm = (DefaultTreeModel) userCodeTree.getModel();
		// Reloading makes the tree show the nodes that createCodeTree added to the model.
		dtm.reload();

		dialogpanel.showDialog(this, "操作权限设置",
			new JButton[] { new JButton("全设置"), new JButton("全取消"), new JButton("退出") });
		pendingCmdList.removeAllElements();
	}
	
	// 用户命令数据表
	public static TableDataSet tabledataset2 = new TableDataSet();

	// 为该树作相应操作或窗口已变换时调用; 
	public void valueChanged(TreeSelectionEvent e)
	{	if (!(e.getSource() instanceof JTree))
			return;
		// isUserCmd ends true for a command value above 256 (id 1) or a leaf node (other ids), and
		// column option 1 is then cleared instead of set.
		boolean isUserCmd = false;
		// In the operation table this is the rwflags column added after cmdname and cmdid.
		TableColumn column = getColumn(2); // 第2区
		JTree tree = (JTree) e.getSource();
		TreePath path = tree.getSelectionPath();
		if (path != null)
		{	DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) path.getLastPathComponent();
			Object userobj = treenode.getUserObject();
			if (id == 1)
			{	// 一般用户命令
				int cmd2cc = ((Integer) ((ValueText) userobj).getValue()).intValue();
				if (cmd2cc > 256)
					isUserCmd = true;
				// The column id takes the same "*{code}" form used when columns are built, e.g.
				// command 300 gives "*{300}".
				column.cellId = new StringBuffer("*{").append(cmd2cc).append("}").toString();
				column.displayCaption = userobj.toString();
			}
			else
			{
				// A label "code:name" is split, e.g. "A01:Sales" gives id "A01" and caption
				// "Sales"; a label without ':' is used whole for both.
				String cmdid = userobj.toString();
				String displayName = cmdid;
				int i2 = cmdid.indexOf(':');
				if (i2 > 0)
				{	displayName = cmdid.substring(i2 + 1);
					cmdid = cmdid.substring(0, i2);
				}
				if (treenode.isLeaf())
					isUserCmd = true;
				column.cellId = new StringBuffer("*{").append(cmdid).append("}").toString();
				column.displayCaption = displayName;
				try {
					tabledataset2.deleteAllRows();
					// Rows come from the filtered menu for this code. The colon position (-1 when
					// absent) is the leaf bound for the top level, and deeper levels use 10.
					fillCmdLimit(0, TreePanel.filterMenu(cmdid), tabledataset2, i2);
					tabledataset2.first();
				} catch(Exception ex) { }
			}
		}
		column.setOptions(1, !isUserCmd);
		// Re-initialising makes the table read cells through the new cellId.
		initial();
		repaint();
	}

	// 切换选项卡时强制刷新显示
	protected void onTabbedPaneSelected()
	{	forceRedraw = true;
		repaint();
	}

	// 保存完毕
	public void dataSetChangeSaved(TableEvent e)
	{	super.dataSetChangeSaved(e);
		// Both tables edit the same query data set, so a save through either clears the changed
		// state of every table in allTables.
		for (int i = 0; i < allTables.length; i++)
			if (allTables[i] != null)
				allTables[i].setDataSetChanged(false);
	}
	/**
	 * 填写一个节点和其孩子节点
	 *
	 */
	private static final void fillCmdLimit(int level, Vector items, TableDataSet tds, int dwFlags) 
	throws DataSetException
	{	if (items == null)
			return;
		// Each item is {child Vector or null, access level Number, label}; an item with a null
		// child vector is a leaf.
		for (Enumeration e = items.elements(); e.hasMoreElements();)
		{
			Object[] treenode = (Object[]) e.nextElement();
			if (treenode == null || treenode.length < 3)
				continue;
			// 子节点权限标志
			int acclevel = ((Number) treenode[1]).intValue();
			//	叶节点的权限标志低于下限时跳过
			if (treenode[0] == null && acclevel < dwFlags)
				continue;
			// Three spaces per level and brackets around groups, e.g. a group "Reports" at level 2
			// gives "      [Reports]".
			String nodeid = "";
			for (int i = 0; i < level; i++)
			{
				nodeid += "   ";
			}
			if (treenode[0] != null)
				nodeid += ("[" + treenode[2].toString() + "]");
			else
				nodeid += treenode[2].toString();
			// The access level is written into column 1 (cmdid).
			tds.insertRow(false);
			tds.setString(0, nodeid);
			tds.setInt(1, acclevel);
			tds.post();

			// Nested levels always use bound 10, so below the top only leaves with level 10 or
			// more are listed, whatever dwFlags was.
			fillCmdLimit(level + 1, (Vector) treenode[0], tds, 10);
		}
	}

	/**
	 * 填写一个节点和其孩子节点
	 *
	 */
	private static final void fillCmdLimit(Vector items, DefaultMutableTreeNode to, int dwFlags)
	{	if (items == null)
			return;
		for (Enumeration e = items.elements(); e.hasMoreElements();)
		{
			Object[] treenode = (Object[]) e.nextElement();
			if (treenode == null || treenode.length < 3)
				continue;
			// 子节点权限标志
			int acclevel = ((Number) treenode[1]).intValue();
			//	叶节点的权限标志低于下限时跳过
			if (treenode[0] == null && acclevel < dwFlags)
				continue;

			// The node's ValueText pairs the label with the access level, and that value is what
			// doAidInput and valueChanged read back. Unlike the table version, the same dwFlags
			// bound is applied at every depth.
			DefaultMutableTreeNode any = new DefaultMutableTreeNode(
				new ValueText((String) treenode[2], treenode[1]));
			to.add(any);
			fillCmdLimit((Vector) treenode[0], any, dwFlags);
		}
	}

	/**
	 * 作业树状菜单
	 */
	private static final void fillCmdTree(JTree tree, Vector items, int dwFlags)
	{	TreeModel treemodel = tree.getModel();
		// Root handles stay visible so top-level items can be expanded after the root is hidden.
		AwtUtil.setTreeLeafIcon(tree, null); 
		tree.setShowsRootHandles(true);
		DefaultMutableTreeNode dmtl = (DefaultMutableTreeNode)treemodel.getRoot();
		fillCmdLimit(items, dmtl, dwFlags);
		tree.expandPath(new TreePath(dmtl));
		tree.setRootVisible(false);
	}
	//	功能树入口: 当前子系统的用户权限管理
	public static final void userCommandLimit()
		throws DataSetException, SQLException, IOException, Yacc.YaccErrorException 
	{	userCommandLimit(ErpdataConfig.getCurrentIdSystem(), null, 0);
	}

	//	打开用户权限管理窗口
	//	sysId:子系统，items:命令菜单项，为 null 时重新装入，lowerCmd:命令权限标志下限
	public static final void userCommandLimit(int sysId, Vector items, int lowerCmd)
		throws DataSetException, SQLException, IOException, Yacc.YaccErrorException 
	{	ErpdataConfig ecfg = ErpdataConfig.getCurrentConfig();
		// Without a current configuration the window is not opened.
		if (ecfg == null)
			return;
		//	只能从8位号开始
		int odigits = Erpdata.getCodeLevlLength("bcode", 8, "<=");
		String si1 = "";
		for (int i1 = 0; i1 < odigits; i1++)
		{
			si1 += "_";
		}
		String sql = "select bcode,bname,olimits from bcode where bcode like '"
			+ si1 + "' order by bcode";
		Object[][] o = JDBC.sqlSelect3(sql);
		o = Erpdata.filterBCodeUser(o, 1);// 只能看到有权限的业务部门;
		if (o == null || o.length == 0)
		{	Message.showWarningDialog("错误", "人员表为空或未定义人员的业务登陆权限!");
			return; // 没数据
		}
		Vector to = new Vector();
		// A null items argument reloads the command menu.
		if (items == null)
			items = TreePanel.loadMenu(10, "");
		// Table 0 gets the menu items and table 2 an empty vector; both use loginFrom 2.
		UserCmdLimitTable[] allTables = new UserCmdLimitTable[2];
        UserCmdLimitTable userCmdLimitTable0 = new UserCmdLimitTable(0, allTables, sysId, 2, items, lowerCmd);
        UserCmdLimitTable userCmdLimitTable2 = new UserCmdLimitTable(2, allTables, sysId, 2, to, lowerCmd);
		allTables[0] = userCmdLimitTable0; // 显示权限表格
		allTables[1] = userCmdLimitTable2; // 操作权限表格
		TableDataSet tdsCmds = new TableDataSet();
		tdsCmds.addColumn("cmdname", "显示权限", 16);
		tdsCmds.addColumn("cmdid", "命令字", 4);
		tdsCmds.open();
		// tabledataset2 is static and reused by every window, so its columns are added only while
		// its first name slot is still null.
		String[] cmds1 = tabledataset2.getColumnNames(1); 
		if (cmds1[0] == null)
		{	tabledataset2.addColumn("cmdname", "读写权限", 16);
			tabledataset2.addColumn("cmdid", "命令字", 4);
		}
		if (!tabledataset2.isOpen())
			tabledataset2.open();
		userCmdLimitTable0.setRwFlags(60, true);
		userCmdLimitTable0.addColumns(new String[] { "cmdname", "cmdid" });
		userCmdLimitTable2.setRwFlags(60, true);
		userCmdLimitTable2.addColumns(new String[] { "cmdname", "cmdid" });
		
		ErpdataDataWindow dwfinance = new ErpdataDataWindow();
		sql = new StringBuffer("select sysid,wcode,cmdid,flags,rwflags from cmdlimit where sysid=")
				.append(sysId).toString();
		DataWindow.OpenQueryDataSetDescriptor oqd = new DataWindow.OpenQueryDataSetDescriptor();
		oqd.query = sql;
		oqd.tableName = "cmdlimit";
		oqd.asynchronousExecution = false;
		QueryDataSet qds = dwfinance.openQueryDataSet(sql);
		String[] ords1 =
					{ "sysid", "wcode", "cmdid" };
		// The key sort lets both cross-table accesses use binary seek.
		qds.setSort(new SortDescriptor(null, ords1, null, true, false, null));
		userCmdLimitTable0.setSourceDataSet(qds, true);
		userCmdLimitTable2.setSourceDataSet(qds, true);

		// The key template fixes sysid to the subsystem id through the Variant.
		Object[] opSysid = { new Variant(), new Integer(0), "cmdid" };
		((Variant) opSysid[0]).setInt(sysId);
		CrossTableCellDataAccess flagsAccess = new CrossTableCellDataAccess(
				qds, ords1, opSysid, "flags", 0);
		flagsAccess.binarySeek = true;
		// 每个人员一列
		int i;
		// One column per user whose name is a String, with id "*{code}", e.g. "*{01020304}".
		for (i = 0; i < o.length; i++)
		{
			if (!(o[i][1] instanceof String))
				continue;
			TableColumn tc = new TableColumn(new StringBuffer("*{").append(o[i][0]).append("}").toString()
							, (String) o[i][1]);
			tc.setDataType(11);
			tc.width = 24;
			tc.setTableCellDataAccess(flagsAccess);
			userCmdLimitTable0.addColumn(tc);
		}

		CrossTableCellDataAccess rwflagsAccess = new CrossTableCellDataAccess(
				qds, ords1, opSysid, "rwflags", 0);
		rwflagsAccess.binarySeek = true;
		// The single operation column starts at "*{0}" and is retargeted by valueChanged.
		TableColumn tc3 = new TableColumn("*{0}", "操作");
		tc3.setDataType(11);
		tc3.width = 64;
		tc3.setTableCellDataAccess(rwflagsAccess);
		tc3.setOptions(1, true);
		userCmdLimitTable2.addColumn(tc3);
		
		
		// command tree
		JTree tree1 = new JTree( new DefaultTreeModel(new DefaultMutableTreeNode("")) );
		tree1.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		fillCmdTree(tree1, items, lowerCmd);
		
		//	用户树
		JTree tree2 = new JTree( new DefaultTreeModel(new DefaultMutableTreeNode("")) );
		tree2.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		try {
			// 作业员的定义代码,操作和其权限代码
			sql = "select bcode,bname,olimits,wcode from bcode where bcode <>' '  order by bcode";
			Object[][] o2 = JDBC.sqlSelect3(sql);
			o2 = Erpdata.filterBCodeUser(o2, 1);// 只能看到有权限的业务部门;
			AwtUtil.createCodeTree(tree2, new ArrayEnumeration(o2), "操作员");
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
		tree2.setRootVisible(false);
		DefaultTreeModel dtm = (DefaultTreeModel) tree2.getModel();
		dtm.reload();

		// Table 0 rows are listed in menu order, with lowerCmd as the top-level leaf bound.
		fillCmdLimit(0, items, tdsCmds, lowerCmd);
		// 用户命令数据表		
		fillCmdLimit(0, to, tabledataset2, lowerCmd);
		userCmdLimitTable0.setLeftFixedColumns(1);
		userCmdLimitTable2.setLeftFixedColumns(1);
		
		// 设置两表格的列选项
		TableColumn[] tcs = userCmdLimitTable0.getTableColumns();
		tcs[0].setOptions(512, true);
		tcs[1].setOptions(1, true);
		tcs = userCmdLimitTable2.getTableColumns();
		tcs[0].setOptions(512, true);
		tcs[1].setOptions(1, true);
		
		userCmdLimitTable0.setDataSet(tdsCmds);
		userCmdLimitTable0.initial();
		userCmdLimitTable2.setDataSet(tabledataset2);
		userCmdLimitTable2.initial();
		
		
		JSplitPane split1 = new JSplitPane(
			JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree2), new ScrollBarPanel(userCmdLimitTable2, 3));
		// Selecting a user in the tree retargets the operation table through valueChanged.
		tree2.addTreeSelectionListener(userCmdLimitTable2);
		JTabbedPane tabpane = new JTabbedPane();
		userCmdLimitTable0.setBorder(BorderFactory.createLoweredBevelBorder());
		tabpane.add("树显示权限", new ScrollBarPanel(userCmdLimitTable0, 3));
		tabpane.add("树操作权限", split1);
		tabpane.addChangeListener(userCmdLimitTable0);
		tabpane.addChangeListener(userCmdLimitTable2);
		try {
			tdsCmds.first();
			tdsCmds.refresh();
		} catch (Exception ex) { }

		dwfinance.createSqlInternalFrame("用户权限管理", tabpane, allTables, userCmdLimitTable0);

	}
	
	/**
	 * Chooses how valueChanged reads a node: 1 treats the ValueText value as a command number, and
	 * any other id splits the label as code:name.
	 */
	final int id;
	/**
	 * Shared by the tables of one window; slots may be null and are skipped on save.
	 */
	final Table[] allTables;
}
