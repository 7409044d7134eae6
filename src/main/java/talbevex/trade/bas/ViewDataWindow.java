/*
 * Browses data-window definitions and opens a chosen one with macro values. On construction it
 * loads the datawin rows into a list and caches the tbldef and datatable rows. Selecting an entry
 * parses that definition's description into datatable ids, shows each table's title, base table
 * and SQL, and labels up to five input fields with the %macro names found in the SQL. Confirming
 * passes the non-blank macro values and the selected window id to FtAppBas.openDataWindow0.
 */
package talbevex.trade.bas;

import java.awt.BorderLayout;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;

import talbevex.finance.erpdata.CreateDataTable;

public class
	ViewDataWindow
	extends
	DialogPanel
{

	public ViewDataWindow ()
	throws SQLException
	{
		// listModel and dwdef are field initializers, so they are already set before this body
		// runs; each dwdef row holds dwid, dwname, dwdesc, sel0, sel1 and sel2.
		list = new JList (listModel);
		nPosInsetY = 2;
		nPosInsetX = 2;

		for (int i = 0; i < NMACRO; i ++)
		{
			macroNameLabel[i] = new JLabel ();
			macroValue[i] = new JTextField (20);
		}

		// Both caches are later looked up by the string form of a row's id, and each value is read
		// as that row's column array.
		JDBC.sqlSelectTo (tbldef, null, "select tblid,tblname,tblexpl from tbldef", "%0", -1);
		JDBC.sqlSelectTo (datatable, null, "select datatableid,tblid,dttitle,datasql,javaclass from datatable", "%0", -1);

		DialogPanel.addListBoxItems2 (listModel, dwdef);

		JPanel pvm = DialogPanel.createPanel (null, null, macroNameLabel, macroValue, 5, 5, 5, 5, 2, 2);
		setLayout (new BorderLayout ());
		JSplitPane split = 
			new JSplitPane (
				JSplitPane.VERTICAL_SPLIT, 
				new JScrollPane (sqlView), 
				pvm);
		split.setDividerLocation (0.5);
		JSplitPane split2 = 
			new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, 
				new JScrollPane (list), 
				split);
		split2.setDividerLocation (0.5);
		add (split2, BorderLayout.CENTER);

		list.addListSelectionListener (this);
	}

	// 列表框值改变
	protected void onListSelectionValueChanged (JList source, int firstIndex, int lastIndex, boolean isAdjusting)
	{
		Vector datatableIdVec = new Vector ();
		int k = list.getSelectedIndex ();
		if (k < 0) return;
		// The title reads as dwid:dwname(sel0,sel1,sel2).
		if (dialogParent != null)
			dialogParent.setTitle (dwdef[k][0]+":"+dwdef[k][1]+"("+dwdef[k][3]+","+dwdef[k][4]+","+dwdef[k][5]+")");

		try
		{
			// A malformed description is reported, and any ids collected before the error are
			// still shown.
			getDataTableDef ((String)dwdef[k][2], datatableIdVec);
		}
		catch (Exception ex)
		{
			Message.printException (ex, true);
		}
		Vector macroNameVec = new Vector ();
		String sql = null;
		for (int i = 0; i < datatableIdVec.size (); i ++)
		{
			// Each entry becomes "id:title,tblid-tblname-tblexpl,javaclass" followed by the
			// indented SQL; the base-table part is left out when tbldef has no matching row, and
			// an unknown id shows only the id.
			String szDataTableDef = ""+datatableIdVec.elementAt (i);
			Object[] objDataTable = (Object[])datatable.get (szDataTableDef);
			if (objDataTable != null)
			{
				szDataTableDef += ":"+objDataTable[2];
				Object[] objDataTbl = (Object[])tbldef.get (""+objDataTable[1]);
				if (objDataTbl != null)
					szDataTableDef += ","+objDataTbl[0]+"-"+objDataTbl[1]+"-"+objDataTbl[2];
				szDataTableDef += ","+objDataTable[4]+"\r\n  "+objDataTable[3];
				String s = (String)objDataTable[3];
				if (s != null)
				{
					// 找macroname
					for (int j = -1;;)
					{
						// A macro is a '%' followed by a letter and then letters or digits, so
						// "where a=%cust1 and b like '50%'" yields cust1, while "%1" and a
						// trailing '%' are skipped.
						j = s.indexOf ('%', j+0);
						if (j < 0 || j >= s.length () - 1) break;
						char ch = s.charAt (++j);
						if (Character.isLetter (ch))
						{
							char[] mn = new char[256];
							int m = 0;
							for (; j < s.length (); j ++)
							{
								ch = s.charAt (j);
								if (Character.isLetterOrDigit (ch))
									mn[m++] = ch;
								else
									break;
							}
							// Each name is kept once, in first-seen order across all tables.
							addMacroname (macroNameVec, new String (mn, 0, m));
						}
					}
				}
			}
			if (sql == null) sql = szDataTableDef;
			else sql += "\r\n\r\n"+szDataTableDef;
		}
		sqlView.setText (sql);
		
		// Only the first NMACRO names get a label; spare labels are cleared, and onOkExit skips
		// slots with an empty label.
		for (int i = 0; i < NMACRO; i ++)
		{
			String macroname = (i >= macroNameVec.size ()) ? "" : (String)macroNameVec.elementAt (i);
			macroNameLabel[i].setText (macroname);
		}
	}

	// 打开数据窗口
	protected boolean onOkExit ()
	{
		try
		{
			int row = list.getSelectedIndex ();
			if (row < 0) return false;

			String szDwid = (String)dwdef[row][0];
			CreateDataTable createDataTable = new CreateDataTable (null);
			createDataTable.macro = new Hashtable ();
			for (int i = 0; i < NMACRO; i ++)
			{
				String macroName = macroNameLabel[i].getText ();
				String macroVale = macroValue[i].getText ();
				// A value is passed only when its slot has a name and the value is not blank, and
				// it is trimmed first.
				if (macroName != null && macroName.length () > 0 && macroVale != null && macroVale.trim ().length () > 0)
				{
					createDataTable.macro.put (macroName, macroVale.trim ());
				}
			}

			FtAppBas.openDataWindow0 (szDwid, createDataTable);
			// Returns true once the window is opened; no selection or any exception gives false.
			return true;
		}
		catch (Exception ex)
		{
			Message.printException (ex, true);
			return false;
		}
	}

	/**
	 * addMacroname, 判断macroname是否存在于向量macroNameVec中，如不存在，将其加入
	 * @param vec java.util.Vector
	 * @param macroname java.lang.String
	 */
	private static void addMacroname (java.util.Vector vec, java.lang.String macroname)
	{
		if (macroname == null) return;
		for (int i = 0; i < vec.size (); i ++)
			if (macroname.equals (vec.elementAt (i)))
				return;
		vec.addElement (macroname);
	}

	/**
	 * getDataTableDef, 取数据窗口对应DataTable列表
	 * @param datatable java.lang.String 数据窗口类定义
	 * @param datatableIdVec java.util.Vector DataTable ID列表
	 */
	private static void getDataTableDef (String datatable, java.util.Vector datatableIdVec)
	{
		// A description is either a single id or a parenthesised comma list whose items may be
		// lists themselves, optionally followed by '|' and a suffix; "(3,(4,5),6)|x" yields 3, 4,
		// 5 and 6.
		if (datatable == null) return;
		// 去头
		int leftIndex = datatable.indexOf ('(');
		// 去尾
		int rightIndex = datatable.lastIndexOf (')');
		// 去'|'后
		int sceIndex = datatable.indexOf ('|', rightIndex <= 0 ? 0 : rightIndex);
		// The search for '|' starts at the last ')', so "7|abc" becomes "7" and "(3,4)|x" becomes
		// "(3,4)".
		if (sceIndex > 0)
			datatable = datatable.substring (0, sceIndex);

		if (leftIndex < 0)
		{
			// A leaf that is not an integer is skipped without notice.
			try {datatableIdVec.addElement (Integer.valueOf (datatable));}
			catch (Exception ex) {}
			return;
		}
		int len = datatable.length ();
		// Text such as "(3,4)x" is rejected, since after trimming it must end with ')'.
		if (datatable.charAt (len-1) != ')')
			throw new IllegalArgumentException ();

		Vector vec = new Vector ();
		datatable = datatable.substring (leftIndex+1, len-1); // 去头去尾
		// The appended comma flushes the last item, and the depth counter m keeps commas inside
		// nested parentheses from splitting, so "3,(4,5),6," splits into "3", "(4,5)" and "6".
		datatable += ',';
		len = datatable.length ();
		for (int i = 0, m = 0, k = 0; i < len; i ++)
		{
			char ch = datatable.charAt (i);
			if (ch == ',' && m == 0)
			{
				vec.addElement (datatable.substring (k, i));
				k = i+1;
			}
			else if (ch == '(')
				++m;
			else if (ch == ')')
				-- m;
		}
		for (int i = 0; i < vec.size (); i ++)
			getDataTableDef ((String)vec.elementAt (i), datatableIdVec);
	}

	public static void viewDataWindow ()
	throws SQLException
	{
		ViewDataWindow win = new ViewDataWindow ();
		win.showDialog ("数据窗口");
	}
	

	protected final DefaultListModel listModel = new DefaultListModel ();
	protected final JList list;
	final JTextArea sqlView = new JTextArea (10, 60);
	final int NMACRO = 5;
	final JLabel[] macroNameLabel = new JLabel[NMACRO];
	final JTextField[] macroValue = new JTextField[NMACRO];
	/**
	 * The query runs each time a window is created, before the constructor body.
	 */
	final Object[][] dwdef = JDBC.sqlSelect3 ("select dwid,dwname,dwdesc,sel0,sel1,sel2 from datawin order by dwid");
	final Hashtable tbldef = new Hashtable ();
	final Hashtable datatable = new Hashtable ();
}
