/*
 * Holds chart data as a matrix of values indexed by group and item, with optional id and text
 * labels for each, and turns that state into three views: a five-column TableDataSet shown through
 * a DataTable grid, a bar, pie or line Chart, and a print preview. Each builder reads the fields
 * when called, so setters must run before createChart, createGridTable, createTabbedPane or
 * printGraph. Totals chosen by dataTotalMode are added only as table rows. DataTable maps a
 * selected row back to group and item indices for an optional QueryDetail callback.
 */
package melrarix.awt;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import melrarix.awt.chart.BarChart;
import melrarix.awt.chart.Chart;
import melrarix.awt.chart.ChartComponent;
import melrarix.awt.chart.ChartStyleDialogPanel;
import melrarix.awt.chart.LineChart;
import melrarix.awt.chart.PieChart;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Utilities;

import quararo.MainFrame;

/**
 *	图形数据,图形对象
 */
public class GraphData
{
	double values[][];				//数值
	String groupId[];				//组标识
	String itemId[];				//项目标识
	String groupText[];				//组名
	String itemText[];				//项目名
	int graphType;					//图表类型

/**
 *	数据表格
 */

	static class DataTable extends GridTable 
	{
		final int countGroup;
		final int countItem;
		/**
		 * Rows per group in the dataset: countItem, plus one when createGridTable finds that a
		 * total row follows each group's items.
		 */
		int rowsPerGroup;
		final QueryDetail queryDetail;
		/**
		 * The viewdetail command is registered in the constructor only when a QueryDetail is
		 * supplied, and it is also ignored here while queryDetail is null.
		 */
		public void actionPerformed(ActionEvent e)
		{
			super.actionPerformed(e);
			String cmd = e.getActionCommand();
			if ("viewdetail".equals(cmd))
			{
				if (queryDetail != null)
				{
					try {
						int row = this.dataSet.getRow();
						// With rowsPerGroup = 4, row 9 gives group 2 and item 1; total rows inserted
						// by createTableDataSet are counted in rowsPerGroup and not queried, and
						// countItem of 0 would divide by zero.
						int gi = row / rowsPerGroup;
						int ii = row % rowsPerGroup;
						if ((gi < countGroup) && (ii < countItem))
						{
							// gi and ii are written into the shared callback object before
							// queryDetail() is invoked, and queryDetail() reads them as its
							// arguments.
							queryDetail.gi = gi;
							queryDetail.ii = ii;
							queryDetail.queryDetail();
						}
					} catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		}
		DataTable(int countGroup, int countItem, QueryDetail queryDetail)
		{
			this.countGroup = countGroup;
			this.countItem = countItem;
			this.rowsPerGroup = countItem;
			this.queryDetail = queryDetail;
			if (queryDetail != null)
			{
				this.setAcceptActionCommands(new String[] {"viewdetail"});
			}
		}
	}
/**
	 *	查询明细
	 */
	public abstract static class QueryDetail
	{
		public int gi;		//组号
		public int ii;		//项目号

		/**
		 * Called by DataTable after gi and ii have been set to the selected group and item index.
		 */
		public abstract void queryDetail();
	}
	/**
	 * Passed to each DataTable built by createGridTable; while it is null, the grid does not
	 * register the viewdetail command.
	 */
	QueryDetail queryDetail;		//查询明细
/**
 *	设置数据
 */
	public double[][]getValues()
	{
		return values;
	}

	public void setValues(double[][] values)
	{
		this.values = values;
	}
/**
 *	数据名
 */
	String dataTitle = "数据";
	public void setDataTitle(String title)
	{
		this.dataTitle = title;
	}
	public String getDataTitle()
	{
		return this.dataTitle;
	}
/**
 *	标题
 */
	String title;
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getTitle()
	{
		return this.title;
	}
/**
 *	图类型
 */
	public void setGraphType(int gt)
	{
		this.graphType = gt;
	}
	public int getGraphType()
	{
		return graphType;
	}
/**
 *	图形类型
 */
	int graphStyle = -1;
	public void setGraphStyle(int value)
	{
		graphStyle = value;
	}
	public int getGraphStyle()
	{
		return graphStyle;
	}
	
/**
 *	合计方式
 *	位1 : 项目合计
 *	位2 : 组合计
 */
	public int dataTotalMode = 0;

/**
 *	标题组
 */
	String titleGroupId;
/**
 *	标题项目
 */
	String titleItemId;
/**
 *	标题组文字
 */
	String titleGroupText;
/**
 *	标题项目文字
 */
	String titleItemText;

	public void setTitleGroupId(String mc)
	{
		this.titleGroupId = mc;
	}
	public void setTitleItemId(String mc)
	{
		this.titleItemId = mc;
	}
	public void setTitleGroupText(String mc)
	{
		this.titleGroupText = mc;
	}

	public void setTitleItemText(String mc)
	{
		this.titleItemText = mc;
	}

/**
 *	组标识是整数
 */
	boolean groupIdInteger;
/**
 *	项目标识是整数
 */
	boolean itemIdInteger;

	public void setGroupIdInteger(boolean isgrouping)
	{
		this.groupIdInteger = isgrouping;
	}
	public void setItemIdInteger(boolean isgrouping)
	{
		this.itemIdInteger = isgrouping;
	}

	/**
	 *	在图形对象中显示组标识
	 */	
	public boolean displayGroupId=true;

	/**
	 *	在图形对象中显示项目标识
	 */	
	public boolean displayItemId=true;

/**
 *	计算组数
 */
	public int countValueGroups()
	{
		return (this.values != null) ? (this.values.length) : 0;
	}

/**
 *	计算项目数
 */
	public int countValueItems()
	{
		// Returns the length of the longest row, counting null rows as empty, so rows of lengths
		// 3, null and 5 give 5; shorter rows read as 0 through getValue and leave blank cells in
		// createTableDataSet.
		if (this.values == null){
			return 0;
		}
		int n = 0;
		int n1;
		for (int i = 0; i < this.values.length; i++)
		{
			n1 = (this.values[i] != null) ? (this.values[i].length) : 0;
			if (n < n1)
				n = n1;
		}
		return n;
	}

	public String getItemText(int groupv, int itemv)
	{
		// An index past an array's end counts as missing. Texts "East" and "Jan" give "East.Jan";
		// with only one present that text is returned alone, and with neither the result is null.
		String gtext = (this.groupText != null) &&
			(groupv < this.groupText.length)?this.groupText[groupv]:null;
		String itext = (this.itemText != null) &&
			(itemv < this.itemText.length)?this.itemText[itemv]:null;
		return (gtext != null) ?
			( (itext != null) ? (gtext + '.' + itext) : gtext) : itext;
	}

	public double getValue(int groupv, int itemv)
	{
		if ( (this.values == null) || (groupv < 0) || (groupv >= this.values.length) ||
			(itemv < 0))
		{
			return 0.0;
		}
		return (this.values[groupv] == null) ||
			(itemv >= this.values[groupv].length) ? 0 : this.values[groupv][itemv];
	}

	public void setValue(int groupv, int itemv, double value)
	{
		// Grows the matrix on demand, copying the old row references: with 2 rows, setValue(4, 1,
		// v) leaves 5 rows, where rows 2 and 3 are null and row 4 has length 2.
		if ( (this.values == null) || (this.values.length <= groupv))
		{
			double[][] tmp = this.values;
			this.values = new double[groupv + 1][];
			if (tmp != null)
				System.arraycopy(tmp, 0, this.values, 0, tmp.length);
		}
		if ( (this.values[groupv] == null) || (this.values[groupv].length <= itemv))
		{
			double[] tmp = this.values[groupv];
			this.values[groupv] = new double[itemv + 1];
			if (tmp != null)
				System.arraycopy(tmp, 0, this.values[groupv], 0, tmp.length);
		}
		this.values[groupv][itemv] = value;
	}

	public void setGroupText(String str, int pos)
	{
		this.groupText = Utilities.setStringArrayElement(this.groupText, str, pos);
	}
	public void setGroupId(String str, int pos)
	{
		this.groupId = Utilities.setStringArrayElement(this.groupId, str, pos);
	}
	public void setGroupId(String[]str)
	{
		this.groupId = str;
	}
	public void setGroupText(String[]str)
	{
		this.groupText = str;
	}

	public void setItemText(String str, int pos)
	{
		this.itemText = Utilities.setStringArrayElement(this.itemText, str, pos);
	}
	public void setItemId(String str, int pos)
	{
		this.itemId = Utilities.setStringArrayElement(this.itemId, str, pos);
	}
	public void setItemText(String[]str)
	{
		this.itemText = str;
	}
	public void setItemId(String[]str)
	{
		this.itemId = str;
	}

	public String[] getGroupId()
	{
		return this.groupId;
	}
	public String[] getGroupText()
	{
		return this.groupText;
	}
	public String[] getItemId()
	{
		return this.itemId;
	}
	public String[] getItemText()
	{
		return this.itemText;
	}

	/**
	 * Column order matters: the setters below address columns by index 0 to 4, createGridTable
	 * expects exactly five, and printGraph maps print names to them by position.
	 */
	public TableDataSet createTableDataSet()throws DataSetException
	{
		TableDataSet tds = new TableDataSet();
		Column column = new Column("groupid",
			(titleGroupId != null) ? titleGroupId : "groupid",
			groupIdInteger?Variant.INT:Variant.STRING);
		tds.addColumn(column);
		column = new Column("grouptext",
			(titleGroupText != null) ? titleGroupText : "grouptext", Variant.STRING);
		tds.addColumn(column);

		column = new Column("itemid",
			(titleItemId != null) ? titleItemId : "itemid",
			itemIdInteger?Variant.INT:Variant.STRING);
		tds.addColumn(column);

		column = new Column("itemtext",
			(titleItemText != null) ? titleItemText : "itemtext", Variant.STRING);
		tds.addColumn(column);
		column = new Column("data", dataTitle, Variant.DOUBLE);
		tds.addColumn(column);
		tds.open();
		int countGroup = this.countValueGroups();
		int countItem = this.countValueItems();
		double dataTotal = 0;
		for (int i = 0; i < countGroup; i++)
		{
			double gdata = 0;
			for (int j = 0; j < countItem; j++)
			{
				tds.insertRow(false);
				// Group id and text are written only on the first item row of each group; the
				// group's other rows leave them blank.
				if (j == 0)
				{
					if ((groupId != null) && groupId.length > i)
					{
						if (groupIdInteger)
						{
							try {	//忽略数值不正确的情况
								tds.setInt(0, Integer.parseInt(groupId[i].trim()));
							} catch (Exception ex) 
							{
							}
						}
						else
							tds.setString(0, groupId[i]);
					}
					if ((groupText != null) && groupText.length > i)
					{
						tds.setString(1, groupText[i]);
					}
				}

				if ((itemId != null) && itemId.length > j)
				{
					if (itemIdInteger)
					{
						try {	//忽略数值不正确的情况
							tds.setInt(2, Integer.parseInt(itemId[j].trim()));
						} catch (Exception ex) 
						{
						}
					}
					else
						tds.setString(2, itemId[j]);
				}
				if ((itemText != null) && (itemText.length > j))
				{
					tds.setString(3, itemText[j]);
				}

				// A zero value leaves the data cell unset rather than storing 0.
				if ((values != null) && (values.length > i) &&
					(values[i] != null) && (values[i].length > j) && (values[i][j] != 0))
				{
					tds.setDouble(4, values[i][j]);
					gdata += values[i][j];
				}
				tds.post();
			}
			// Bit value 1 adds a total row after each group's items, but not when there is only
			// one item; with 3 items, rows 0 to 3 belong to group 0.
			if ((countItem > 1) && ((dataTotalMode & 1) != 0))
			{
				tds.insertRow(false);
				tds.setString(3, "合计");
				tds.setDouble(4, gdata);
				tds.post();
			}
			dataTotal += gdata;
		}

		// Bit value 2 adds one grand total row after the last group, but only when there are at
		// least two groups; with mode 3, 2 groups and 3 items, the dataset ends with 9 rows.
		if ((countGroup > 1) && ((dataTotalMode & 2) != 0))
		{
			tds.insertRow(false);
			tds.setString(1, "合计");
			tds.setDouble(4, dataTotal);
			tds.post();
		}
		return tds;
	}

	public GridTable createGridTable()throws DataSetException
	{
		TableDataSet data = this.createTableDataSet();
		DataTable gt = new DataTable(countValueGroups(), countValueItems(), queryDetail);
		// Uses the same condition as createTableDataSet, so rowsPerGroup matches the rows actually
		// inserted per group and DataTable's index arithmetic stays aligned.
		if ((countValueItems() > 1) && ((dataTotalMode & 1) != 0))
			gt.rowsPerGroup++;
		gt.setDataSet(data);
		gt.initial();
		TableColumn[] tcs = gt.getTableColumns();
		// The grid must expose all five dataset columns, since the widths and options below
		// address them by index.
		if ((tcs == null) || (tcs.length != 5))
			throw new RuntimeException();
		// A column whose title was never set gets option flag 1. The item id column gets width 64
		// whenever it is not integer, whatever its title; the group id column gets it only when
		// titled.
		if (titleGroupId == null)
		{
			tcs[0].setOptions(1, true);
		} else if (!groupIdInteger)
			tcs[0].width = 64;
		if (titleGroupText == null)
		{
			tcs[1].setOptions(1, true);
		}else
			tcs[1].width = 144;

		if (titleItemId == null)
		{
			tcs[2].setOptions(1, true);
		}
		if (!itemIdInteger)
			tcs[2].width = 64;

		tcs[3].width = 144;
		tcs[4].setMinDecimals(2);
		tcs[4].setMaxDecimals(4);
		tcs[4].setOptions(48, true);
		gt.refreshPaint();
		gt.setRwFlags(1, true);
		// A failure to move to the first row is ignored, and the grid is still returned.
		try {
			gt.getDataSet().first();
		} catch (Exception ex)
		{
		}

		return gt;
	}
//	计算范围
	private static double scaleRange(double value)
	{
		// Inputs below 1e-8, which includes zero and every negative, come back unchanged. Others
		// are scaled into 10 to 100, raised by a twentieth of their integer part (at least 1),
		// then scaled back. 3456 becomes 34.56 with base 2, step 1, 35, then 3500; 0.5 becomes 50
		// with base -2, step 2, 52, then 0.52.
		if (value < 1e-8)
			return value;
		int base = 0;
		for (; value > 100; value /= 10, base++);
		for(; value < 10; value *= 10, base--);
		int step = (int)value/20;
		value = (int)value + (step > 0 ? step : 1);
		if (base > 0)
		{
			for (; base > 0; base--)
				value *= 10;
		}
		else if (base < 0)
		{
			for (; base < 0; base++)
				value /= 10;
		}
		return value;
	}
/**
 * 创建图表对象
 */
	public Chart createChart()
	{
		Chart chart;
		// values must be non-null here; the item count comes from itemId, or from itemText when
		// itemId is absent or empty, not from the rows of values.
		int countGroup = values.length;
		int countItems = itemId != null ? itemId.length : 0;
		if (countItems == 0)
			countItems = itemText != null ? itemText.length : 0;
		
		// Both bounds start at 0, so the range always includes zero before scaleRange pads it.
		double maxValue = 0;
		double minValue = 0;

//		计算最大值,最小值
		for (int i = 0; i < countGroup; i++)
		{
			for (int j = 0; (values[i] != null) && (j < values[i].length); j++)
			{
				double v = values[i][j];
				if (v > maxValue)
					maxValue = v;
				if (v < minValue)
					minValue = v;
			}
		}
		maxValue = scaleRange(maxValue);
		minValue = scaleRange(minValue);
		// 1: 柱图, 2: 饼图, 3: 折线图
		if (this.graphType == 1)
		{
			chart = new BarChart(countGroup, countItems, maxValue, minValue);
			ChartStyleDialogPanel.setBarChartValue((BarChart)chart, graphStyle);
			((BarChart)chart).setBarLabelStyle(2);
		}
		else if (this.graphType == 2)
		{
			chart = new PieChart(countGroup, countItems);
			ChartStyleDialogPanel.setPieChartValue((PieChart)chart, graphStyle);
		}
		else if (this.graphType == 3)
		{
			chart = new LineChart(countGroup, countItems, maxValue, minValue);
			((LineChart)chart).setSampleHighlightOn(true);
			ChartStyleDialogPanel.setLineChartValue((LineChart)chart, graphStyle);
			for (int i = 0; i < countGroup; i++)
			{
				// Spreads nine highlight styles by transposing a 3x3 index: i = 1 gives 3, i = 5
				// gives 7, and group 10 repeats group 1.
				int hstyle = i % 9;
				hstyle = hstyle/3 + (hstyle%3)*3;
				((LineChart)chart).setSampleHighlightStyle(i, hstyle, 9);
			}
		}else
		{
			return null;
		}

		for (int i = 0; i < countGroup; i++)
		{
			if (values[i] != null)
				chart.setSampleValues(i, values[i]);
		}
		// A label combines id and text only when the text exists and differs from the id. Id "01"
		// with text "Sales" gives "01:Sales", or just "Sales" when displayGroupId is false;
		// otherwise the id alone is used. Texts are used as the whole label set only when no ids
		// are set.
		if (groupId != null)
		{
			for (int i = 0; i < groupId.length; i++)
			{
				chart.setSeriesLabel(i,(groupText != null) && (i < groupText.length) && (groupText[i] != null)
					&& (!groupText[i].equals(groupId[i]))?
					(this.displayGroupId?(groupId[i]+":"+groupText[i]):groupText[i]):groupId[i]);
				
			}
		}
		else
		if (groupText != null)
		{
			chart.setSeriesLabels(groupText);
		}
		if (itemId != null)
		{
			for (int i = 0; i < itemId.length; i++)
			{
				chart.setSampleLabel(i,(itemText != null) && (i < itemText.length) && (itemText[i] != null)
					&& (!itemText[i].equals(itemId[i])) ?
					(this.displayItemId?(itemId[i]+":"+itemText[i]):itemText[i]):itemId[i]);
			}
		}
		else
		if (itemText != null)
		{
			chart.setSampleLabels(itemText);
		}
		if (title != null)
		{
			chart.setTitle(title);
			chart.setTitleOn(true);
		}
		return chart;
	}

/**
 * 创建图表构件
 */
	public JComponent createChartComponent()
	{
		return createChartComponent(null);
	}

	public JComponent createChartComponent(ChartComponent chartc)
	{
		// A supplied component is reused, with its graph data and chart replaced; a new one is
		// created only when none is given.
		if (chartc == null)
		{
			chartc = new ChartComponent();
		}
		ChartComponent charten = chartc;
		charten.setGraphData(this);
		charten.setChart(this.createChart());

		// Each menu text needs a listener at the same index; the command array may be null, which
		// gives null commands.
		if (popupMenuItemText != null)
			for (int i = 0; i < popupMenuItemText.length; i++)
			{
				charten.addPopupMenuItem(popupMenuItemText[i],
					popupMenuItemCommands!=null?popupMenuItemCommands[i]:null,
					popupMenuItemListener[i]);
			}
		charten.setChartAutoResize(true);
		return charten;
	}

	private String[]popupMenuItemText,popupMenuItemCommands;
	private ActionListener[]popupMenuItemListener;
//	设置弹出菜单
	public void setPupupMenuItems(String[]text, String[]cmds, ActionListener[] listener)
	{
		// The arrays are stored as given and affect only chart components created afterwards.
		popupMenuItemText = text;
		popupMenuItemCommands=cmds;
		popupMenuItemListener = listener;
	}
	/**
	 *	创建内部窗口
	 */
	public void createInternalFrame() throws DataSetException
	{
		MainFrame.getDesktopPane().createInternalFrame(title, createTabbedPane());
	}
	
	public JTabbedPane createTabbedPane() throws DataSetException
	{
		JTabbedPane tabbedPane = new JTabbedPane();
		ImageIcon icon = null;
		// If the icon resource fails to load, the tab is added without an icon instead of failing.
		try {
			icon = Utilities.createImageIconFromResource("res/icon20_graph.jpg");
		}
		catch (Exception e) {
		}
		tabbedPane.addTab("图形", icon, new JScrollPane(createChartComponent()));
		GridTable gt = this.createGridTable();
		// The grid is registered as a change listener of the tabbed pane, so it is notified when
		// the selected tab changes.
		tabbedPane.addChangeListener(gt);
		try {
			icon = Utilities.createImageIconFromResource("res/icon20_table.jpg");
		}
		catch (Exception e) {
		}
		tabbedPane.addTab("数据", icon, new ScrollBarPanel(gt, 3));
		return tabbedPane;
	}
/**
 *	图形打印
 */
public void printGraph(int option)
	throws DataSetException, PrintFormat.PrintFormatErrorException
{
	printGraph(option, 1, null);
}
public void printGraph(int pageFormat, int titleOption, String titleString)
	throws DataSetException, PrintFormat.PrintFormatErrorException
{
	if (titleString == null)
		titleString = "图形/图形:%";
	TableDataSet wtds = createTableDataSet();
	Print print = new Print();
	print.setRwObject(wtds, true);
	Column[] columns = wtds.getColumns();
	String[] nexts = {"组标识", "组说明", "项目标识", "项目说明", "数据"};
	for (int i = 0; i < nexts.length; i++)
	{
		// Print names are bound to dataset columns by position, so this list must follow the
		// column order of createTableDataSet.
		print.addRwName(0, nexts[i], columns[i].getColumnName());
	}
	int groups = countValueGroups();
	int items = countValueItems();
	print.addDefaultGlobalVar("title", title);
	print.defineMacro("标题", "title");
	print.defineMacro("组数", groups);
	print.defineMacro("COUNTGROUPS", groups);
	print.defineMacro("项目数", items);
	print.defineMacro("COUNTITEMS", items);
	// The group and item number macros are expressions over getRowGetData(); with 3 items, a value
	// of 7 gives group 7/3 = 2 and item mod(7,3) = 1.
	print.defineMacro("组号", "getRowGetData()/"+items);
	print.defineMacro("项目号", "mod(getRowGetData(),"+items+")");
	print.defineMacro("GRAPHTYPE", graphType);
	print.addDefaultGlobalVar("groupId", groupId);
	print.addDefaultGlobalVar("itemId", itemId);
	print.addDefaultGlobalVar("groupText", groupText);
	print.addDefaultGlobalVar("itemText", itemText);
	print.addDefaultGlobalVar("values", values);
	print.addDefaultGlobalVar("graphData", this);
	// Nothing is printed when the print definition fails to load. The chart is built only after a
	// successful load, and the preview runs only when preparePrint succeeds.
	if (!print.loadFromDef(pageFormat,titleOption,titleString))
		return;
	Chart chart = this.createChart();
	print.setDefaultGraphObject(chart);
	if (print.preparePrint())
		print.preview(title);
}
}
