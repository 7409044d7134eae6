/*
 * Builds a Swing JTree from a stored tree definition. Each treedefine row for an id gives a level,
 * a list source (inline text or an SQL select) and key=value properties, with an optional script
 * after a TAC: line. The constructor loads and parses the definition into treedef once. createTree
 * then turns each list row into a node and hangs it under the existing nodes whose titles match
 * that row's parent-key columns, applying the column filters and the row filter. The same object
 * listens to the tree for mouse, key and popup-menu events, which drive column resizing, sorting,
 * filter-driven reloading and F3 search. Sorting and refreshing rewrite treedef's row arrays and
 * then rebuild the tree through createTree.
 */
package talbevex.finance.erpdata;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import melrarix.awt.AwtUtil;
import melrarix.awt.DialogPanel;
import melrarix.awt.TableRow;
import melrarix.awt.TableStyleTreeCellRenderer;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.util.ValueText;

/**
 * One instance serves as the tree's mouse, motion, key and popup-action listener, so its resize
 * and popup state is shared by all trees it is attached to.
 */
public class ErpdataCreateTree
	implements MouseListener,MouseMotionListener,java.awt.event.ActionListener,
		java.awt.event.KeyListener
{
	/**
	 * One array per definition row: [0] idx, [1] levl, [2] the loaded list rows (Object[][]) or
	 * null, [3] nodetag, [4] flags, [5] nmcount, [6] the property Hashtable. Rows whose level is
	 * not above levl0 keep their raw vtext in [2] and have no property.
	 */
	public final Object[][] treedef;
	/**
	 * Definition levels are taken relative to this value; only rows with levl greater than it are
	 * loaded and shown, and level levl0+1 hangs directly under the root.
	 */
	final int levl0;
	/**
	 * Per-column filter texts matched against the columns that follow each row's parent keys; also
	 * passed to node scripts as the "filter" global on refresh.
	 */
	protected String[] filter;
	final melrarix.util.Filter rowFilter;
	/**
	 * Nodetag pattern; the first shown-level row whose tag matches ends both loading and building.
	 */
	final String stopTag;
	final boolean refreshable;
	/**
	 * Read inside loadTreeDefine, which is why the constructor assigns it before loading; when
	 * true, list texts are not executed.
	 */
	public boolean disableLoad;
	/**
	 * The tree and the point of the last popup-opening press; the "sort" and "refresh" menu
	 * commands act there.
	 */
	private javax.swing.JTree meventJTree;
	private int meventX,meventY;

	/**
	 * Script interpreter for a definition row's TAC: section. parseDefValue sets value to the
	 * lastP array of the node being evaluated, and sets prefix and defValue before it executes the
	 * script, so the script can read ancestors and write results.
	 */
	public static class NodeTac extends Tac
	{
		public Object[] value;
		public Hashtable defValue;
		public String prefix;
		/**
		 * Level 0 is the node's own lastP, 1 its parent's, and so on up the [0] links.
		 */
		public Object[] getNode(int levl)
		{
			return getLevlNodeValue(value,levl);
		}
		/**
		 * Returns the raw cell ndef of that level's data row; getNodeName below also translates
		 * the cell through that level's NAMEMAP entries.
		 */
		public Object getNodeValue(int levl,int col)
		{
			return parseDefValue2(value,levl,col,false);
		}
		public Object getNodeName(int levl,int col)
		{
			return parseDefValue2(value,levl,col,true);
		}
		/**
		 * Writes into the caller's result table only when prefix_a equals the prefix of the
		 * current run. A null value removes the key, and a null key does nothing.
		 */
		public void defineValue(String prefix_a,String key,Object value)
		{
			if(key==null)return;
			if(!prefix_a.equals(prefix))return;
			if(value == null)
				defValue.remove(key);
			else
				defValue.put(key,value);
		}
		public String getNodeTag()
		{
			// Slot 5 of lastP holds the definition row's nodetag.
			return value!=null?(String)value[5]:null;
		}
	}
	/**
	 * Tree user object. Its ValueText value is the lastP array ([0] the parent's lastP, [2] the
	 * source data row, [3] the title, [5] the nodetag, [6] the flags, [7] the property). As a
	 * TableRow it supplies cell widths, alignments and texts to TableStyleTreeCellRenderer.
	 */
	static class Node extends ValueText implements TableRow
	{
		public Color background;
		/**
		 * Not copied. Every node built from one definition row, including its heading node, holds
		 * the same array, so dragging one column's border resizes that column for the whole group.
		 */
		final int[] widths;
		final int[] aligns;
		final String[] cellText;
		public Color getBackground()
		{
			return background;
		}
		/**
		 * Joins the texts with a middle dot, or with ':' between the first and second text when
		 * colonAfterFirst is set; null texts become empty. Example: ["01","Cash",null] with
		 * colonAfterFirst gives "01:Cash·".
		 */
		public static String buildShowText(String[] texts,boolean colonAfterFirst,boolean tableStyle)
		{
			String showText = null;
			for(int i=0;i<texts.length;i++)
			{
				String text = texts[i];
				if(text == null)
					text = "";
				if(showText == null)
					showText = text;
				else
					showText = showText+(i == 1 && colonAfterFirst?":":"\u00b7")+text;
			}
			return showText;
		}
		public int getCellCount()
		{
			return widths!=null?widths.length:0;
		}
		public int getCellWidth(int i)
		{
			return widths!=null && i >= 0 && i < widths.length?widths[i]:0;
		}
		public int getCellAlign(int i)
		{
			return aligns!=null && i >= 0 && i < aligns.length?aligns[i]:0;
		}
		public String getCellValue(int i)
		{
			return cellText!=null && i >= 0 && i < cellText.length?cellText[i]:null;
		}
		//返回x所在(误差tolerance内)右边界的单元格序号,没有则-1
		int atCellRight(int x,int tolerance)
		{
			if(widths == null)
				return -1;
			// Right edges accumulate. With widths {128,60} and tolerance 1, x values 127..129
			// return 0 and x values 187..189 return 1.
			int right = 0;
			for(int i=0;i<widths.length;i++)
			{
				right += widths[i];
				if(x >= right-tolerance && x <= right+tolerance)
					return i;
			}
			return -1;
		}
		public Node(String[] texts,int[] widths_a,int[] aligns_a,Object[] P)
		{
			// Flag bit value 1 clear (title shown) puts a colon after the title; bit value 4
			// selects table style.
			super(buildShowText(texts,(((Number)P[6]).intValue() & 1) == 0,(((Number)P[6]).intValue() & 4) != 0),
				P);
			boolean isTableStyle = (((Number)P[6]).intValue() & 4) != 0;
			widths = widths_a;
			aligns = aligns_a;
			//只有表格显示时才保留单元格文本
			cellText = isTableStyle?texts:null;
		}
	}
	public static void treeDefine()
		throws com.borland.dx.dataset.DataSetException,SQLException
	{
		treeDefine(null,true);
	}
	/**
	 * Opens an editing window on the treedefine table, restricted by the optional where clause.
	 * When enableDefine is false, extra read/write flags are set on the grid and extra options on
	 * its treeid and idx columns.
	 */
	public static void treeDefine(String where,boolean enableDefine)
		throws com.borland.dx.dataset.DataSetException,SQLException
	{
		GridTable gt = new GridTable();
		gt.setDatasetTablename("treedefine");
		gt.setSaveChangesOnPerRow(true);
		if(where != null)
		{
			gt.setDatasetQuery("select * from treedefine where "+where);
		}
		// The flags column appears as flags#0, flags#1 and flags#2, each with its own label;
		// createTree itself reads bit values 1 and 4.
		gt.addColumns(new String[]{"treeid","idx","levl","vtext",
			"nodetag","flags#0","flags#1","nmcount","flags#2","remark"}
			,new String[]{null,null,null,null,null,"只显示名","分级",null,"表格显示",null});
		gt.setFindStyle(2);
		TableColumn[] tcms = gt.getTableColumns();
		tcms[3].setMutilineTextAidInputer();
		tcms[0].setDisplayWidth(60);
		TableColumn cm8 = gt.getColumn("remark");
		if(cm8 != null)
			cm8.setMutilineTextAidInputer();
		if(!enableDefine)
		{
			gt.setRwFlags(0x3c,true);
			tcms[0].setOptions(256,true);
			tcms[1].setOptions(256,true);
		}
		
		// Copies definitions from another account set; the templates select by one treeid (%0) or
		// by a treeid range (%0 to %1).
		gt.setImportFromOtherWS("导入其他账套定义",
					new String[]{"ID53F7"},
					new String[]{"treeid=%0\ntreeid between %0 and %1"});
		ErpdataDataWindow.createTableInternalFrame(gt);
	}
	protected Object[][] parseTextAsArray2(String text)
		throws SQLException
	{
		return parseArray2(text,false);
	}
	protected Object[][] parseTextAsArray2(String text,boolean reloadable)
		throws SQLException
	{
		return parseArray2(text,reloadable);
	}
	/**
	 * Text longer than six characters that starts with "select" in any case runs as SQL, through
	 * the cacheable loader when reloadable is set and as a direct select otherwise. Any other text
	 * is split with ';' and ',' as the row and cell separators.
	 */
	private static Object[][] parseArray2(String text,boolean reloadable)
		throws SQLException
	{
		if(text.length() > 6 && text.substring(0,6).equalsIgnoreCase("select"))
		{
			if(quararo.MainApp.isDebug)
				Message.out.println(text);
			return reloadable?JDBC.loadCacheableValues(text):JDBC.sqlSelect3(text);
		}
		return Utilities.splitString(text,';',',');
	}
	public ErpdataCreateTree(int id,java.util.Dictionary dt,int nextLevl,String[] filter_a)
		throws SQLException
	{
		this(id,dt,nextLevl,null,filter_a,null);
	}
	public ErpdataCreateTree(int id,java.util.Dictionary dt,int nextLevl,String stopTag_a,
		String[] filter_a,melrarix.util.Filter rowFilter_a)
		throws SQLException
	{
		this(id,dt,nextLevl,stopTag_a,filter_a,rowFilter_a,false);
	}
	/**
	 * Loads and parses the definition at once, so SQL errors come out of the constructor;
	 * refreshable is computed from the parsed properties.
	 */
	public ErpdataCreateTree(int id,java.util.Dictionary dt,int nextLevl,String stopTag_a,
		String[] filter_a,melrarix.util.Filter rowFilter_a,boolean disableLoad_)
		throws SQLException
	{
		this.disableLoad = disableLoad_;
		this.levl0 = nextLevl;
		this.stopTag = stopTag_a;
		this.filter = filter_a;
		this.rowFilter = rowFilter_a;
		this.treedef = loadTreeDefine(id,dt,nextLevl,stopTag_a);
		refreshable = findRefreshable(this.treedef);
	}
	public boolean isRefreshable()
	{
		return refreshable;
	}
	/**
	 * Requires the placeholder past index 0, the same test used by loadTreeDefine and
	 * refreshTreeNode.
	 */
	private static boolean findRefreshable(Object[][] treedef)
	{
		if(treedef != null)
		for(int i=0;i<treedef.length;i++)
		{
			Hashtable ht = (Hashtable)treedef[i][6];
			if(ht != null)
			{
				String txt = (String)ht.get("LISTTEXT");
				if(txt != null && txt.indexOf("{FILTER}") > 0)
					return true;
			}
		}
		return false;
	}
	/**
	 * Reads each definition row's vtext. The first line is the list source; later key=value lines
	 * become properties; lines after a "TAC:" line form a script. The loaded rows go to [2] and
	 * the Hashtable to [6].
	 */
	protected Object[][] loadTreeDefine(int id,java.util.Dictionary dt,int nextLevl,String stopTag_a)
		throws SQLException
	{
		Object[][] treedef = JDBC.loadCacheableValues(
				"select idx,levl,vtext,nodetag,flags,nmcount,null from "
				+"treedefine where treeid="+id+" order by idx");
		for(int i=0;i<treedef.length;i++)
		{
			// Example: with nextLevl 1, a stored levl of 3 becomes relative level 2; relative
			// levels of 0 or below are left untouched.
			int levl = ((Number)treedef[i][1]).intValue()-nextLevl;
			if(levl <= 0)continue;
			// Returns early, so this row and every later row keep their unparsed state; createTree
			// stops at the same row.
			if(stopTag_a != null && treedef[i][3] != null && Utilities.likeOneOf((String)treedef[i][3],stopTag_a))
				return treedef;
			String v = Utilities.getAsString(treedef[i][2]);
			// Cleared so that [2] holds either loaded rows or null, never the raw text, for every
			// row processed here.
			treedef[i][2] = null;
			if(v == null)
				continue;
			// Macros marked with '%' are replaced from dt before the text is split into lines.
			if(dt != null)v = Utilities.macroReplace(v.trim(),dt,'%','\0',true);
			String[] vx = Utilities.splitString(v,'\n');
			// A list whose text contains {FILTER} stays null until refreshTreeNode fills in the
			// placeholder.
			if(vx[0].indexOf("{FILTER}") <= 0 && !disableLoad)
				treedef[i][2] = parseTextAsArray2(vx[0],false);
			Hashtable property = new Hashtable();
			property.put("LISTTEXT",vx[0]);
			int ri;
			for(ri=1;ri<vx.length;ri++)
			{
				String prop = vx[ri];
				int ichar = prop.indexOf('=');
				if(ichar < 0)
				{
					if(prop.trim().equals("TAC:"))
					{
						//TAC:之后的行是脚本
						ri++;
						break;
					}
					//其它注释啥的
				}
				else
				{
					String key = prop.substring(0,ichar).trim();
					String value = prop.substring(ichar+1).trim();
					if(key.startsWith("NAMEMAP."))
					{
						// Expands a mapping list into separate keys. Example:
						// "NAMEMAP.1=A,Cash;B,Bank" stores "NAMEMAP.1.A" as Cash and "NAMEMAP.1.B"
						// as Bank.
						Object[][] map = parseTextAsArray2(value,true);
						for(int ki=0;ki<map.length;ki++)
							property.put(key+"."+map[ki][0],map[ki][1]);
					}
					else	
						property.put(key,value);
				}
			}
			String savedPropertyTAC = null;
			for(;ri<vx.length;ri++)
				if(savedPropertyTAC == null)
					savedPropertyTAC = vx[ri];
				else
					savedPropertyTAC += "\n"+vx[ri];
			if(savedPropertyTAC != null)
			{
				Tac tac = new NodeTac();
				tac.addMacro(dt);
				// The script sees the property table as thisDefine; defValue starts null and is
				// set on each parseDefValue run.
				tac.addDefaultGlobalVar("defValue",null);
				tac.addDefaultGlobalVar("thisDefine",property);
				try {
					tac.yaccParse(savedPropertyTAC);
					property.put("TAC",tac);//以"TAC"键放入property
				} catch (Exception ex) {
					ex.printStackTrace(Message.out);
				}
				try {
					// The init procedure is called even when parsing failed; any exception from it
					// is discarded.
					tac.callProc("init",null);	
				} catch (Exception ex) {
				}
			}
			treedef[i][6] = property;
		}
		return treedef;
	}
	public JTree createTree(JTree tree)
	{
		return createTree(tree,this.filter);
	}
	/**
	 * Rebuilds the whole tree from treedef. For each shown definition row, it formats every list
	 * row into cell texts, computes shared column widths once, applies the column filters and
	 * rowFilter, and lets addTreeNode place the node under matching parents.
	 */
	public JTree createTree(JTree tree,String[] filter_b)
	{
		if(tree == null)
		{
			tree = new JTree();
		}
		tree.setCellRenderer(new TableStyleTreeCellRenderer());
		if(filter_b != null)
			this.filter = filter_b;
		try
		{
			// Removing before adding keeps repeated createTree calls on the same tree from
			// registering this listener twice.
			tree.removeMouseListener(this);
			tree.addMouseListener(this);
			tree.removeKeyListener(this);
			tree.addKeyListener(this);
			tree.removeMouseMotionListener(this);
			tree.addMouseMotionListener(this);
		}catch(Exception ex)
		{
		}
		// Each call installs a fresh model, so earlier nodes and their expansion are dropped; sort
		// and refresh restore the selection afterwards by its text.
		tree.setModel(new javax.swing.tree.DefaultTreeModel(new javax.swing.tree.DefaultMutableTreeNode("[ROOT]")));
		javax.swing.tree.TreeModel model = tree.getModel();
		AwtUtil.setTreeLeafIcon(tree,null);//都不显示leaf图
		tree.setShowsRootHandles(true);
		javax.swing.tree.DefaultMutableTreeNode dmtn;
		dmtn = (javax.swing.tree.DefaultMutableTreeNode)model.getRoot();
		dmtn.removeAllChildren();
		for(int i=0;i<this.treedef.length;i++)
		{
			int levl = ((Number)treedef[i][1]).intValue()-levl0;
			if(levl <= 0)continue;
			if(this.stopTag != null && treedef[i][3] != null && Utilities.likeOneOf((String)treedef[i][3],this.stopTag))
				break;
			String name = Utilities.getAsString(treedef[i][2]);
			String nodetag = (String)treedef[i][3];
			if(nodetag == null)nodetag = "";
			int flags = (treedef[i][4] instanceof Number)?((Number)treedef[i][4]).intValue():0;
			// A missing nmcount means one name column after the code.
			int nmcount = (treedef[i][5] instanceof Number)?((Number)treedef[i][5]).intValue():1;
			
			Hashtable property = (Hashtable)treedef[i][6];
			String nameHide = property!=null?(String)property.get("NAMEHIDE"):null;
			
			// Bit value 1 hides the title cell. NAMEHIDE instead lists name-column indices to
			// skip.
			boolean hideName = (flags & 1) != 0;//后来说的nameHide和hideName是两个概念
			boolean isTableStyle = (flags&4) != 0;

			Object[][] name_a = (Object[][])treedef[i][2];
			if(name_a != null)
			{
				int[] widths = null;
				Object value = null;
				String[] heads = null;
				if(property != null)
				{
					heads = Utilities.splitString((String)property.get("TITLELST"),',');
				}
				nameLoop:
				for(int l=0;l<name_a.length;l++)
				{
					// Rows without a code in column 0 produce no node.
					if(name_a[l] == null || name_a[l].length == 0 || name_a[l][0] == null)continue;
					String titile = (String)name_a[l][0];
					value = null;
					// Cell buffers hold at most 128 texts per row.
					String[] texts = new String[128];
					int[] textHeadIndex = new int[128];
					int[] aligns = new int[128];
					int txtx = 0;
					if(!hideName)
					{
						textHeadIndex[0] = -1;
						texts[txtx++] = titile;
					}
					for(int k=0;k<nmcount && 1+k<name_a[l].length;k++)
					{
						// Name column k is skipped when the decimal text of k occurs in NAMEHIDE;
						// "02" hides columns 0 and 2.
						if(nameHide != null && nameHide.indexOf(""+k) >= 0)continue;
						String text = null;
						Object x = name_a[l][1+k];
						if(x instanceof Date)
						{
							text = Utilities.dateToString((Date)x);
						}
						else if(x instanceof BigDecimal)
						{
							text = Utilities.format((BigDecimal)x,2,6,true);
						}
						else
						{
							text = x == null?null:x.toString();
						}
						if(text != null && text.length() > 0 && property != null)
						{
							// Display text is replaced through NAMEMAP.k.<text>, where k is the
							// 0-based name index (data column 1+k).
							String map = (String)property.get("NAMEMAP."+k+"."+text);
							if(map != null)
								text = map;
						}
						// The title cell records -1 here, so its width property key is TCWIDTH.-1.
						textHeadIndex[txtx] = k;
						if(x instanceof BigDecimal)
						{
							aligns[txtx] = 1;
						}
						texts[txtx++] = text;
					}
					String[] textsr = new String[txtx];
					System.arraycopy(texts,0,textsr,0,txtx);
					int[] aligns_r = new int[txtx];
					System.arraycopy(aligns,0,aligns_r,0,txtx);
					// Widths are computed once per definition row, from the first row that reaches
					// this point. A TCWIDTH entry that is missing, unparsable or 4 or less gives
					// 128.
					if(isTableStyle && widths == null)
					{
						widths = new int[textsr.length];
						for(int k=0;k<textsr.length;k++)
						{
							String width = (String)property.get("TCWIDTH."+textHeadIndex[k]);
							if(width != null)
							{
								try{ widths[k] = Integer.parseInt(width); }catch(Exception ex){}
							}
							if(widths[k] <= 4)
								widths[k] = 128;
						}
					}
					// Slot 0 (the parent link) is filled in addTreeNode; slot 4 stays null here.
					Object[] lastP = new Object[8];
					lastP[2] = name_a[l];
					lastP[3] = titile;
					lastP[4] = value;
					lastP[5] = nodetag;
					lastP[6] = new Integer(flags);
					lastP[7] = property;
					if(filter_b != null)
					for(int fi=0;fi<filter_b.length;fi++)
					{
						// Filters start right after the parent-key columns. Example: nmcount 1 and
						// levl 3 put the keys in columns 2 and 3, so filter 0 checks column 4.
						// Empty filters and empty cells pass.
						int colIndex = fi+(1+nmcount)+levl-1;
						if(colIndex >= name_a[l].length)break;
						if(filter_b[fi] != null && filter_b[fi].length() > 0 && name_a[l][colIndex] != null && name_a[l][colIndex].toString().length() > 0)
						{
							if(!match(filter_b[fi],name_a[l][colIndex]))
								continue nameLoop;
						}
					}
					if(rowFilter != null)
					{
						if(!rowFilter.filterAccept(name_a[l]))
							continue;
					}
					addTreeNode(textsr,heads,widths,aligns_r,lastP,dmtn,name_a[l],nmcount,levl-1);
					// Heading cells go only with the first row that is actually added, so they
					// appear once per parent that row is added under.
					heads = null;//只加第一个项目头
				}
			}
		}
		// The root is expanded before it is hidden so its children show as top-level rows.
		tree.expandPath(new javax.swing.tree.TreePath(dmtn));
		tree.setRootVisible(false);
		return tree;
	}
	public Hashtable getTreeDef6(int i)
	{
		return (Hashtable)treedef[i][6];
	}
	private String getSelectedNodeAsText(JTree tree)
	{
		String selValue = null;
		javax.swing.tree.TreePath tp = tree.getSelectionPath();
		if(tp != null)
		{
			Object miSeled = tp.getLastPathComponent();
			if(miSeled instanceof javax.swing.tree.DefaultMutableTreeNode)
			{
				selValue = ((javax.swing.tree.DefaultMutableTreeNode)miSeled).getUserObject()+"";
			}
		}
		return selValue;
	}
	/**
	 * Lets the user sort the list that holds the node at (x,y). It finds the definition row whose
	 * list contains that node's data row, asks for sort columns in a dialog, sorts that list in
	 * place and rebuilds the tree.
	 */
	public void sortTreeNode(JTree tree,int x,int y)
	{
		if(tree == null)
			return;
		String selValueText = getSelectedNodeAsText(tree);
		javax.swing.tree.TreePath tp = tree.getClosestPathForLocation(x,y);
		Object miS = tp.getLastPathComponent();
		if(!(miS instanceof javax.swing.tree.DefaultMutableTreeNode))
			return;
		javax.swing.tree.DefaultMutableTreeNode mitem = (javax.swing.tree.DefaultMutableTreeNode)miS;
		miS = ((javax.swing.tree.DefaultMutableTreeNode)miS).getUserObject();
		if(!(miS instanceof ValueText))
			return;
		Object[] lastP = (Object[])((ValueText)miS).getValue();
		
		int i = 0;
		iLoop:
		for(;i<this.treedef.length;i++)
		{
			Object[][] Ps = (Object[][])this.treedef[i][2];
			if(Ps == null)continue;
			int j=0;
			for(;j<Ps.length;j++)
			{
				// Matching is by identity, because lastP[2] is the very row array stored in
				// treedef.
				if(Ps[j] == lastP[2])
				{
					//只有一行的定义则排序下一级
					if(Ps.length == 1 && i < this.treedef.length-1)
						i++;
					break iLoop;
				}
			}
		}
		if(i >= this.treedef.length)
			return;
		//##i is dtrow index
		Hashtable property = (Hashtable)this.treedef[i][6];
		Object[][] rows = (Object[][])this.treedef[i][2];
		if(rows == null || rows.length == 0)
			return;
		String[] heads = new String[rows[0].length];
		String[] xheads = heads;
		// Default headings for columns 0 and 1, overridden by the comma-separated NODETITLE
		// property.
		if(xheads.length >= 1)
			xheads[0] = "编码";
		if(xheads.length >= 2)
			xheads[1] = "名字";
		String ntitle = (String)property.get("NODETITLE");
		if(ntitle == null)
			Message.out.println("在树结点中定义NODETITLE,如 NODETITLE=内码,合同号,状态,类型,...");
		else
		{
			String[] ntt = Utilities.splitString(ntitle,',');
			for(int l=0;l<ntt.length && l<xheads.length;l++)
				xheads[l] = ntt[l];
		}
		
		melrarix.awt.JDragableCheckList titleList = new melrarix.awt.JDragableCheckList();
		try {
			titleList.setCheckIcons(AwtUtil.createSortToggleCheckBoxIcons());
		} catch (java.io.IOException ex) {
			return;
		}
		for(int l=0;l<xheads.length;l++)
		{
			titleList.addItem(false,xheads[l]!=null?xheads[l]:("第"+(l+1)+"项"),new Integer(l));
		}
		DialogPanel dp = new DialogPanel();
		dp.add(new javax.swing.JScrollPane(titleList));
		if(dp.showDialog("排序") != 0)
			return;
		int[] colids2 = new int[titleList.getItemCount()];
		int ci = 0;
		boolean[] rise2 = new boolean[titleList.getItemCount()];
		for(i=0;i<titleList.getItemCount();i++)
		{
			// A check state of 2 means ascending. Columns are gathered in the list's current
			// order, and each item's value keeps its original column index.
			int checked = titleList.getItemCheckedAsInt(i);
			if(checked > 0)
			{
				colids2[ci] = ((Integer)titleList.getItemValue(i)).intValue();
				rise2[ci] = (checked == 2);
				ci++;					
			}
		}
		if(ci==0)
			return;
		int[] colids = new int[ci];
		System.arraycopy(colids2,0,colids,0,ci);
		boolean[] rise = new boolean[ci];
		System.arraycopy(rise2,0,rise,0,ci);
		// The sort changes treedef itself, so the order lasts through later rebuilds until a
		// refresh reloads the list.
		java.util.Arrays.sort(rows,new melrarix.util.ObjectArrayComparator(colids,rise));
		createTree(tree);
		if(selValueText == null)
			tree.expandRow(0);
		else
			AwtUtil.expandTreeToValue(tree,selValueText);
	}
	public void refreshTreeNode(JTree tree)
	{
		refreshTreeNode(tree,0,0);
	}
	/**
	 * Reloads every list whose text contains {FILTER}. The row's script procedure buildSqlFilter,
	 * given the current filter array, supplies the condition; a null or blank result becomes
	 * "1=1". The tree is then rebuilt and the previous selection restored.
	 */
	public void refreshTreeNode(JTree tree,int x,int y)
	{
		if(tree == null)
			return;
		String selValueText = getSelectedNodeAsText(tree);
		//##i is pos of treedef
		int i = 0;
		for(;i<this.treedef.length;i++)
		{
			Hashtable property = (Hashtable)this.treedef[i][6];
			if(property == null)
				continue;
			String txt = (String)property.get("LISTTEXT");
			int filterAt = txt!=null?txt.indexOf("{FILTER}"):-1;
			if(filterAt <= 0)
				continue;
			{
				Object tac = property.get("TAC");
				String thisFilter = null;
				if(tac instanceof NodeTac)
				{
					((NodeTac)tac).setGlobalValue("filter",filter);
					Object obj = ((NodeTac)tac).callProc("buildSqlFilter",null,null);
					if(obj instanceof String)
						thisFilter = (String)obj;
				}
				if(thisFilter == null || thisFilter.trim().length() == 0)
					thisFilter = "1=1";
				// The 8 characters of "{FILTER}" are replaced. Example: "select a,b from t where
				// {FILTER}" with no script result becomes "select a,b from t where 1=1".
				txt = txt.substring(0,filterAt)+thisFilter+txt.substring(filterAt+8);
				
				try {
					// The non-reloadable path runs a direct select rather than the cacheable
					// loader used for NAMEMAP lists.
					this.treedef[i][2] = parseArray2(txt,false);
				} catch(java.sql.SQLException ex) {
					melrarix.util.Message.printException(ex,true);
				}					
			}
		}
		createTree(tree);
		tree.expandRow(0);
		if(selValueText != null)
			AwtUtil.expandTreeToValue(tree,selValueText);
	}
	/**
	 * Depth-first search for a node whose lastP[3] title equals value. It returns the node path
	 * from dtmn down to the match, or null. Heading nodes have a null title and the String root is
	 * not a ValueText, so neither ever matches.
	 */
	private static final Object[] findTreeValueByCode(javax.swing.tree.DefaultMutableTreeNode dtmn,String value)
	{
		if(dtmn == null)return null;
		Object nob = dtmn.getUserObject();
		if(nob instanceof ValueText && value.equals(((Object[])((ValueText)nob).getValue())[3]))
		{
			return new Object[] { dtmn };
		}
		for(int i=0,ie=dtmn.getChildCount();i<ie;i++)
		{
			Object[] useRst = findTreeValueByCode((javax.swing.tree.DefaultMutableTreeNode)dtmn.getChildAt(i),value);
			if(useRst != null)
			{
				Object[] rst = new Object[useRst.length+1];
				rst[0] = dtmn;
				System.arraycopy(useRst,0,rst,1,useRst.length);
				return rst;
			}
		}
		return null;
	}
	public static final boolean expandTreeToNodeByCode(JTree tree,String value)
	{
		Object[] path = findTreeValueByCode((javax.swing.tree.DefaultMutableTreeNode)tree.getModel().getRoot(),value);
		if(path != null)
		{
			// JTree by default expands the parents of a path when it becomes selected.
			tree.setSelectionPath(new javax.swing.tree.TreePath(path));
			return true;
		}
		return false;
	}
	/**
	 * Follows the [0] parent links nlevl times; it returns null when the chain is shorter than
	 * nlevl.
	 */
	static Object[] getLevlNodeValue(Object[] lastNodeValue,int nlevl/*同定义时一样从0开始*/)
	{
		Object[] P = lastNodeValue;
		while(nlevl > 0 && P != null)
		{
			P = (Object[])P[0];
			nlevl--;
		}
		return P;
	}
	//useFindName:决定是否把值按NAMEMAP映射成名字
	public static Object parseDefValue2(Object[] lastNodeValue,int nlevl/*同定义时一样从0开始*/,
		int ndef,boolean useFindName)
	{
		// Reads column ndef of the data row stored at the chosen ancestor level. With useFindName,
		// a non-null value is then translated through that ancestor's NAMEMAP.<ndef>.<value>
		// property, when such a key exists.
		Object[] P = getLevlNodeValue(lastNodeValue,nlevl/*同定义时一样从0开始*/);
		Object ret;
		if(P != null && (P=(Object[])P[2]) != null && ndef < P.length)
		{
			ret = P[ndef];
			if(useFindName && ret != null)
			{
				P = getLevlNodeValue(lastNodeValue,nlevl);
				if(P != null && P[7] != null)
				{
					Object map = ((Hashtable)P[7]).get("NAMEMAP."+ndef+"."+ret);
					if(map != null)
						ret = map;
				}
			}
		}
		else
			ret = null;
		return ret;
	}
	private static Object parseDefValue1(Object[] lastNodeValue,Object definedValue)
	{
		// "#n.m" reads column m of the level-n ancestor's data row, and "#m" reads column m of the
		// node's own row; any other value is returned unchanged. Example: "#1.2" gives the parent
		// row's column 2.
		if(((String)definedValue).charAt(0) == '#')
		{
			int dot = ((String)definedValue).indexOf('.');
			int nlevl = 0,ndef;
			if(dot > 0)
			{
				nlevl = Integer.parseInt(((String)definedValue).substring(1,dot));
				ndef = Integer.parseInt(((String)definedValue).substring(dot+1));
			}
			else
				ndef = Integer.parseInt(((String)definedValue).substring(1));
			definedValue = parseDefValue2(lastNodeValue,nlevl,ndef,false);	
		}
		return definedValue;
	}
	public static int parseDefValue(Object[] lastNodeValue,String fieldPrefix,
		java.util.Hashtable to)
	{
		return parseDefValue(lastNodeValue,null,-1,fieldPrefix,to);
	}
	public int parseDefValue(Object[] P,int myTreeNodeLevl,String fieldPrefix,
		Hashtable to)
	{
		return parseDefValue(P,treedef,myTreeNodeLevl,fieldPrefix,to);
	}
	/**
	 * Fills `to` from the properties named fieldPrefix.<name>, stored without the prefix and with
	 * # references resolved against P; a null result is not stored. It then runs the row's script,
	 * which may add or remove entries. The return counts only the property entries.
	 */
	public static int parseDefValue(Object[] P,Object[][] treedef,int myTreeNodeLevl,
		String fieldPrefix,Hashtable to)
	{
		Hashtable property = P!=null?(Hashtable)P[7]:null;
		// myTreeNodeLevl is a treedef row index; when valid, its properties replace those carried
		// in P[7].
		if(myTreeNodeLevl >= 0 && treedef != null && myTreeNodeLevl < treedef.length)
		{
			property = (Hashtable)treedef[myTreeNodeLevl][6];
		}
		if(property == null)
			return 0;
		
		String fieldPrefixDot = fieldPrefix+".";
		int pre_len = fieldPrefixDot.length();
		int valueCount = 0;
		Enumeration e = property.keys();
		// Hashtable key order is unspecified, so no property may depend on another having been
		// handled first.
		while(e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			if(name.startsWith(fieldPrefixDot))
			{
				Object value = property.get(name);
				Object value_a = parseDefValue1(P,value);
				if(value_a != null)
				{
					String rawName = name.substring(pre_len);
					to.put(rawName,value_a);
					valueCount++;
				}
			}
		}
		Object nodeTac = property.get("TAC");
		if(nodeTac instanceof NodeTac)
		{
			((NodeTac)nodeTac).value = P;
			parseDefValue((NodeTac)nodeTac,fieldPrefix,to);
		}
		return valueCount;
	}
	public NodeTac getNodeTac(int x)
	{
		// x is a treedef row index, not a tree level.
		if(treedef != null && x < treedef.length)
		{
			Hashtable property = (Hashtable)this.treedef[x][6];
			if(property != null)
			{
				Object nodeTac = property.get("TAC");
				return (nodeTac instanceof NodeTac)?((NodeTac)nodeTac):null;
			}
		}
		return null;
	}
	public static void parseDefValue(NodeTac tac,String toPrefix,Hashtable to)
	{
		tac.prefix = toPrefix;
		tac.defValue = to;
		tac.setGlobalValue("defValue",to);
		tac.execute();
	}
	/**
	 * Places one data row at depth toLevl below dmt. At depth 0 it adds the node, plus a heading
	 * node first when heads is given. Otherwise it recurses into the children of dmt whose titles
	 * match the row's parent key for that depth.
	 */
	private static void addTreeNode(String[] textsr,String[] heads,int[] widths,int[] aligns,
		Object[] lastP,javax.swing.tree.DefaultMutableTreeNode dmt,Object[] Pr,int nmcount,int toLevl/*begin from 0*/)
	{
		if(toLevl == 0)	//添加一个标准叶..
		{
			// Each node gets its own copy of lastP, with [0] set to the parent node's lastP, so
			// ancestor lookups follow the tree that was actually built.
			Object[] lastP2 = new Object[lastP.length];
			for(int i=1;i<lastP.length;i++)
				lastP2[i] = lastP[i];
			
			Object last = dmt.getUserObject();
			if(last instanceof ValueText)
				lastP2[0] = ((ValueText)last).getValue();
			if(heads != null)
			{
				int[] head_aligns = new int[heads.length];
				for(int i=0;i<heads.length;i++)
					head_aligns[i] = 2;
				Object[] lastP3 = new Object[lastP2.length];
				System.arraycopy(lastP2,0,lastP3,0,lastP2.length);
				// The heading node has no parent link, title or value, so code searches and
				// identity matches skip it.
				lastP3[0] = null;
				lastP3[3]/*translatedValue*/ = null;
				lastP3[4]/*optValue*/ = null;
				Node node1 = new Node(heads,widths,head_aligns,lastP3);
				node1.background = Color.lightGray;
				javax.swing.tree.DefaultMutableTreeNode dmt1 = new javax.swing.tree.DefaultMutableTreeNode(node1);
				dmt.add(dmt1);
			}
			javax.swing.tree.DefaultMutableTreeNode dmt2 = new javax.swing.tree.DefaultMutableTreeNode(
				new Node(textsr,widths,aligns,lastP2));
			dmt.add(dmt2);
			return;
		}
		int stChildren = 0;
		int nChildren = dmt.getChildCount();
		// Without existing children at this depth the row is dropped silently.
		if(nChildren == 0)
			return;
		//这里就按正常下一级来查即可
		String current = toLevl+nmcount<Pr.length && Pr[toLevl+nmcount] != null?Pr[toLevl+nmcount].toString().trim():"";
		boolean filter = true;
		// An empty key attaches the row only under the last child; "*" attaches it under every
		// child; any other key is matched against child titles with '/'-separated alternatives.
		if(current.length() == 0)
		{
			stChildren = nChildren-1;
			filter = false;
		}
		else if(current.equals("*"))
			filter = false;
		for(int i=stChildren;i<nChildren;i++)
		{
			javax.swing.tree.DefaultMutableTreeNode dmtn = 
				(javax.swing.tree.DefaultMutableTreeNode)dmt.getChildAt(i);
			if(filter)
			{
				Object[] P2 = (Object[])((ValueText)dmtn.getUserObject()).getValue();
				String title = (String)P2[3];//真正定义的标题
				if(!Utilities.likeOneOf(title,current,'/'))
					continue;
			}
			addTreeNode(textsr,heads,widths,aligns,lastP,dmtn,Pr,nmcount,toLevl-1);
		}
	}
	private static boolean hasWildChar(String text)
	{
		if(text.indexOf('*') < 0 && text.indexOf('%') < 0
			&& text.indexOf('?') < 0 && text.indexOf('_') < 0)
			return false;
		return true;
	}
	/**
	 * A Date cell matches a "from,to" pattern inclusively, and a bound that converts to null is
	 * left open. For other cells, a wildcard pattern against a plain value must satisfy every '&'
	 * part, each part allowing ','-separated alternatives. Otherwise the arguments swap, so
	 * '/'-separated entries in the cell value are matched against the filter text.
	 */
	private static boolean match(String pattern,Object P)
	{
		if(P instanceof Date)
		{
			int comma = pattern.indexOf(',');
			String a = comma < 0?pattern:pattern.substring(0,comma);
			String b = comma < 0?null:pattern.substring(comma+1);
			Date da = Utilities.toDate(a);
			Date db = Utilities.toDate(b);
			if((da==null || !da.after((Date)P)) && (db==null || !db.before((Date)P)))
				return true;
			return false;
		}
		String Pv = P.toString();
		if(hasWildChar(pattern) && !hasWildChar(Pv))
		{
			String patterns[] = Utilities.splitString(pattern,'&');
			for(int k=0;k<patterns.length;k++)
			{
				if(!Utilities.likeOneOf(Pv,patterns[k],','))
					return false;
			}
			return true;
		}
		return Utilities.likeOneOf(pattern,Pv,'/');
	}
	public void mouseClicked(MouseEvent e)
	{
	}
	
	/**
	 * x of the XOR line now drawn during a column resize, or -1 when none is drawn.
	 */
	int xResizeAt = -1;
	int xResizeAt0;
	Node resizeNode;
	int resizeNodeCell;
	/**
	 * XOR drawing makes a second draw at the same x erase the line, so the old line is redrawn to
	 * remove it before the new one is drawn; -1 just erases.
	 */
	private void drawResizeLine(JTree tree,int x2)
	{
		if(x2 == xResizeAt)
			return;
		Graphics g = tree.getGraphics();
		g.setXORMode(Color.black);
		g.setColor(Color.cyan);
		if(xResizeAt >= 0)
			g.drawLine(xResizeAt,0,xResizeAt,tree.getHeight());
		xResizeAt = x2;
		if(xResizeAt >= 0)
			g.drawLine(xResizeAt,0,xResizeAt,tree.getHeight());
	}
	public void mousePressed(MouseEvent e)
	{
		JTree tree = (JTree)e.getSource();
		// A press without the left button opens the popup, and its point is saved for the sort and
		// refresh commands.
		if(popupMenu!=null && (e.getModifiers()&e.BUTTON1_MASK)==0)
		{
			meventJTree = tree;
			meventX = e.getX();
			meventY = e.getY();
			showPopupMenu(tree,meventX,meventY);
			return;
		}
		Object[] obj = new Object[4];
		// A press within one pixel of a cell's right border starts a resize of that cell.
		int cr = atNodeCellRight(tree,e,obj);
		if(cr >= 0 && obj[0] instanceof Node)
		{
			resizeNode = (Node)obj[0];
			resizeNodeCell = cr;
			drawResizeLine(tree,xResizeAt0 = e.getX());
		}
	}
	public void mouseReleased(MouseEvent e)
	{
		JTree tree = (JTree)e.getSource();
		if(xResizeAt >= 0)
		{
			// Example: a press at x 200 and a release at 230 widen the cell by 30, say from 128 to
			// 158; the result is never below 4.
			int dx = xResizeAt-xResizeAt0;
			drawResizeLine(tree,-1);
			if(resizeNode != null && resizeNodeCell >= 0 && resizeNode.widths != null && resizeNodeCell < resizeNode.widths.length)
			{
				int oldp = resizeNode.widths[resizeNodeCell];
				resizeNode.widths[resizeNodeCell] += dx;
				if(resizeNode.widths[resizeNodeCell] < 4)
					resizeNode.widths[resizeNodeCell] = 4;
				if(resizeNode.widths[resizeNodeCell] != oldp)
				{
					// Replacing the renderer and signalling a change makes the tree lay out its
					// rows again with the new widths.
					tree.setCellRenderer(new TableStyleTreeCellRenderer());
					tree.treeDidChange();
				}
			}
			resizeNode = null;
			// Resets the cursor for the pointer's final position.
			mouseMoved(e);
		}
	}
	public void mouseEntered(MouseEvent e)
	{
	}
	public void mouseExited(MouseEvent e)
	{
	}
	public void mouseDragged(MouseEvent e)
	{
		if(xResizeAt >= 0)
		{
			JTree tree = (JTree)e.getSource();
			drawResizeLine(tree,e.getX());
		}
	}
	private int atNodeCellRight(JTree tree,MouseEvent e,Object[] out_n)
	{
		TreePath tp = tree.getClosestPathForLocation(e.getX(),e.getY());
		if(tp == null)
			return -1;
		try{
			Object miS = ((DefaultMutableTreeNode)tp.getLastPathComponent()).getUserObject();
			if(!(miS instanceof Node))
				return -1;
			if(out_n != null)
				out_n[0] = miS;
			Rectangle rec = tree.getPathBounds(tp);
			if(rec == null)
				return -1;
			// The x position is taken relative to the row's bounds, less 3 pixels, and tested with
			// a 1-pixel tolerance.
			return ((Node)miS).atCellRight(e.getX()-rec.x-3,1);
		}catch(Exception ex){
			return -1;
		}
	}
	public void mouseMoved(MouseEvent e)
	{
		JTree tree = (JTree)e.getSource();
		// Cursor type 0 is the default cursor; the cursor is set only when its type changes.
		byte cu = (byte)(atNodeCellRight(tree,e,null)<0?0:Cursor.E_RESIZE_CURSOR);
		if(tree.getCursor().getType() != cu)
			tree.setCursor(Cursor.getPredefinedCursor(cu));
	}
	javax.swing.JPopupMenu popupMenu;
	private void showPopupMenu(java.awt.Component comp,int x,int y)
	{
		if(popupMenu != null)
			popupMenu.show(comp,x,y);
	}
	/**
	 * "-" adds a separator. The command defaults to the text, and "sort" or "refresh" reach
	 * actionPerformed here only when this object is passed as the listener.
	 */
	public void addPopupMenuItem(String text,String command,java.awt.event.ActionListener actionListener)
	{
		if(popupMenu == null) 
			popupMenu = new javax.swing.JPopupMenu();
		if(text.equals("-"))
			popupMenu.addSeparator();
		else
		{
			javax.swing.JMenuItem item = new javax.swing.JMenuItem(text);
			item.setActionCommand(command==null?text:command);
			item.addActionListener(actionListener);
			popupMenu.add(item);
		}
	}
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		if("sort".equals(e.getActionCommand()))
		{
			sortTreeNode(meventJTree,meventX,meventY);
		}
		else if("refresh".equals(e.getActionCommand()))
		{
			refreshTreeNode(meventJTree,meventX,meventY);
		}
	}
	public String findTextPattern;
	public void keyTyped(KeyEvent e){}
	public void keyPressed(KeyEvent e)
	{
		// F3 moves to the next node matching findTextPattern; nothing happens while the pattern is
		// null.
		if(e.getKeyCode() == KeyEvent.VK_F3 && findTextPattern!= null)
		{
			JTree tree = (JTree)e.getSource();
			AwtUtil.expandTreeToValueNext(tree,findTextPattern);
		}
	}
	public void keyReleased(KeyEvent e){}
}
