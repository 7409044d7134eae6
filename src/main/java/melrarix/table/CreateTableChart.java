/*
 * Builds chart data from a table's rows and columns and renders it into a chart component whenever
 * the listened-to data set is refreshed. An x and a y axis spec are each turned into parallel id,
 * title and key lists; the y entries become chart groups, the x entries become items, and each
 * (group, item) key pair is resolved to a table cell value. The table's interpose Tac, when
 * present, is consulted through named procedures to accept categories, override cell values and
 * see the finished data.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.util.Vector;

import melrarix.awt.GraphData;
import melrarix.awt.chart.ChartComponent;
import melrarix.borlanddx.DxUtil;
import melrarix.tac.Tac;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class CreateTableChart extends TableListenerAdapter
{
	/**
	 * Positional chart settings: [0] target ChartComponent, [1] Integer graph type, [2] x axis
	 * spec, [3] y axis spec, [4] String title, [5] source Table (may be null).
	 */
	final Object[] chartInfo;

	public CreateTableChart(Object[] chartInfo)
		{
		this.chartInfo = chartInfo;
		}

	/**
	 * Any exception, including a cast failure from a malformed chartInfo, is printed rather than
	 * thrown, so a refresh listener never fails; a null chart data result leaves the component
	 * untouched.
	 */
	public static void createTableChart(Object[] chartInfo)
		{
		try
			{
			Table table = (Table)chartInfo[5];

			String title = (String)chartInfo[4];

			ChartComponent chartobj = (ChartComponent)chartInfo[0];

			chartobj.setInterposeTac(table != null? table.getInterposeTac(): null);

			GraphData chartData = createCharData(
				table, ((Integer)chartInfo[1]).intValue(),
				null /*caption*/, new String[] {
					(String)chartInfo[2], (String)chartInfo[3]},
				title);

			if (chartData != null)
				{
				chartData.createChartComponent(chartobj);

				// Adjust graph to size of drawing area
				chartobj.setChartSize();
				}
			}
		catch (Exception e)
			{
			Message.printException(e, true);
			}
		}

	/**
	 * Rebuilds the whole chart on every refresh; the dataset argument is ignored in favour of the
	 * table stored in chartInfo.
	 */
	public void dataSetRefreshed(DataSet dataset)
		{
		createTableChart(this.chartInfo);
		}

	/**
	 * Linear search that matches by identity or equals, so a null element matches a null argument;
	 * returns -1 when absent.
	 */
	private static int findVector(Vector v, Object o)
		{
		int pcount = v.size();
		for (int j=0; j<pcount; ++j)
			{
			Object b = v.elementAt(j);
			if (o == b
				|| (o != null && o.equals(b)))
				{
				return j;
				}
			}
		return -1;
		}

	/**
	 * Each axis spec needs a prefix: "text:" for a comma list of literal ids, "row:" for one
	 * category per data set row, "col:" for table columns whose cellId matches a pattern.
	 */
	public static GraphData createCharData(
		Table table, int type, String caption, String[] axis, String title)
		throws DataSetException
		{

		if (table == null)
			{
			return null;
			}

		Tac ith = table.getInterposeTac();

		if (axis == null || axis.length != 2)
			{
			throw new IllegalArgumentException();
			}

		// Per axis (x at offset 0, y at offset 4): id, text and data key vectors
		final int XGRP=0, XGRP_TITLE=1, XITEM=2,
				  YGRP=4, YGRP_TITLE=5, YITEM=6,
				  PCOUNT=8;

		// Slots 0-2 hold x ids, titles and data keys; slots 4-6 the same for y, addressed as base
		// + ipass*4.
		Vector x_vs_y[] = new Vector[PCOUNT];
		int p;

		for (p=0; p<PCOUNT; ++p)
			{
			x_vs_y[p] = new Vector();
			}

		DataSet dataset = table.getDataSet();

		if (dataset == null || !dataset.isOpen())
			{
			return null;
			}

		// Retrieve x axis spec, else y
		for (int ipass=0; ipass<axis.length; ++ipass)
			{
			int group;
			String axisSpec = axis[ipass];
			int ipass2 = ipass;

			if ( axisSpec.startsWith("row:" ))
				{
				group = 1;
				axisSpec = axisSpec.substring(4);
				}
			else if ( axisSpec.startsWith("col:" ))
				{
				group = 2;
				axisSpec = axisSpec.substring(4);
				}
			else if ( axisSpec.startsWith("text:" ))
				{
				group = 0;
				axisSpec = axisSpec.substring(5);
				}
			else throw new IllegalArgumentException ();

			if ( group == 0 )
				{
				// Literal entries carry a null key, so they never select a row or column when
				// values are looked up.
				String d[] = Utilities.splitString( axisSpec, ',');
				if ( d != null )
					{
					for (p=0; p<d.length; ++p)
						{
						x_vs_y[XGRP + ipass2*4].addElement( d[p] );
						x_vs_y[XGRP_TITLE + ipass2*4].addElement( d[p] );
						x_vs_y[XITEM + ipass2*4].addElement( null );
						}
					}
				}
			else if ( group == 1 )
				{
				String sc1 = axisSpec;
				int ix = axisSpec.indexOf('/');
				String sc2 = null;
				// Requiring ix > 0 means a leading '/' keeps the whole spec as sc1 with no item
				// format.
				if ( ix > 0 )
					{
					sc1 = axisSpec.substring(0,ix);
					sc2 = axisSpec.substring(ix+1);
					}

				int rc = dataset.getRowCount ();

				TableColumn rcol = null;
				// A '*' or '#' prefix reads the named table column through getCellNameValue (with
				// true or false respectively); '%' only resolves rcol, and the row is still
				// formatted with sc1 itself.
				boolean raw2 = sc1 != null && sc1.startsWith("*");
				boolean raw3 = sc1 != null && sc1.startsWith("#");

				if (sc1 != null &&
					(sc1.startsWith("%") ||
					 raw2 || raw3))
					{
					rcol = table.getColumn(sc1.substring(1));
					}

				for (int i = 0; i < rc; ++i)
					{
					String group_id = null;

					int _inDraw = table.getInDrawingRow ();
					// The drawing row is moved to i while the value is read and always restored in
					// finally, so the table's current drawing row is unchanged afterwards.
					try
						{
						table.setInDrawingRow (i);

						if (raw2)
							{
							group_id = "" + table.getCellNameValue (i, rcol, true);
							}
						else if (raw3)
							{
							group_id = "" + table.getCellNameValue (i, rcol, false);
							}
						else
							{
							group_id = DxUtil.format (dataset, i, sc1);
							}
						}
					finally
						{
						table.setInDrawingRow (_inDraw);
						}

					String item_id = !raw2 && !raw3
						? DxUtil.format (dataset, i, sc2)
						: group_id;

					if ( item_id == null && rcol != null)
						{
						Object t = table.getCellNameValue (i, rcol, true);
						item_id = t != null? t.toString (): null;
						}

					// Categorize 'x_vs_y' chart data
					Object[][] list0 = null;

					// Categories come only from this procedure's Object[][] result, so without an
					// interpose Tac a "row:" axis adds no entries.
					if (ith != null)
						{
						Object list2 = ith.callProc("acceptTableRowForChart",
							(new Object[][]{ { group_id, item_id, new Integer(i) }}),
							new Object[] { title, group_id, new Integer(i), new Integer(ipass2)
								});
						if (list2 instanceof Object[][])
							{
							list0 = (Object[][])list2;
							}
						}

					if (list0 != null)
						{
						for (int j1=0; j1<list0.length; ++j1)
							{
							String grp_id = (String)list0[j1][0];
							String group_text = (String)list0[j1][1];

							// Row categories are deduplicated by id: ten rows reporting "A" give
							// one entry, keyed by the first one's third element.
							int index = findVector (x_vs_y[XGRP + ipass2*4], grp_id);
							if (index < 0)
								{
								// new category found
								x_vs_y[XGRP + ipass2*4].addElement( grp_id );
								x_vs_y[XGRP_TITLE + ipass2*4].addElement( group_text );
								x_vs_y[XITEM + ipass2*4].addElement( list0[j1][2] );
								}
							}
						}
					}
				}
			else if ( group == 2 )
				{
				TableColumn tc[] = table.getTableColumns();

				String[] pattern = Utilities.splitString( axisSpec, ',');

				if ( pattern != null )
					{
					for (p=0; p<pattern.length; ++p)
						{
						for (int j=0; j<tc.length; ++j)
							{
							String tag = tc[j].cellId;
							// Each comma-separated pattern may list '/'-separated alternatives; a
							// column matching several patterns is added once per match, with no
							// deduplication.
							if (Utilities.likeOneOf(tag, Utilities.splitString(pattern[p], '/')))
								{
								String grp_title = null;
								int eptr = tag.length();

								// A cellId such as "{sales}" yields the title "sales"; shorter or
								// unbraced ids fall back to the display caption.
								if (eptr > 3 && tag.charAt(0) == '{'
									&& tag.charAt(eptr-1) == '}')
									{
									grp_title = tag.substring(1, eptr-1);
									}
								else
									{
									grp_title = tc[j].displayCaption;
									}

								Object[][] list0 = null;

								if (ith != null)
									{
									Object list = ith.callProc("acceptTableColForChart",
										(new Object[][]{{ grp_title, tc[j].displayCaption, tag }}),
										new Object[] { title, grp_title, tag, tc[j].displayCaption });
									if (list instanceof Object[][])
										{
										list0 = (Object[][])list;
										}
									}

								if (list0 != null)
									{
									for (int j1=0; j1<list0.length; ++j1)
										{
										String grp_id = (String)list0[j1][0];
										String item_title = (String)list0[j1][1];
										x_vs_y[XGRP + ipass2*4].addElement( grp_id );
										x_vs_y[XGRP_TITLE + ipass2*4].addElement( item_title );
										x_vs_y[XITEM + ipass2*4].addElement( list0[j1][2] );
										}
									}
								}
							}
						}
					}
				}
			}

		GraphData data = new GraphData();
		data.setGraphType( type );

		int group_count = x_vs_y[YGRP].size ();
		int item_count = x_vs_y[XGRP].size ();

		// A chart needs at least one y group and one x item, otherwise no data is produced.
		if (group_count == 0 || item_count == 0)
			{
			return null;
			}

		String[] group_id = new String[group_count];
		String[] group_title = new String[group_count];
		for (p=0; p<group_count; ++p)
			{
			group_id[p] = (String)x_vs_y[YGRP].elementAt(p);
			group_title[p] = (String)x_vs_y[YGRP_TITLE].elementAt(p);
			}
		String[] item_id = new String[item_count];
		String[] item_title = new String[item_count];
		for (p=0; p<item_count; ++p)
			{
			item_id[p] = (String)x_vs_y[XGRP].elementAt(p);
			item_title[p] = (String)x_vs_y[XGRP_TITLE].elementAt(p);
			}

		data.setTitle(caption);
		data.setGroupId(group_id);
		data.setGroupText(group_title);
		data.setItemId(item_id);
		data.setItemText(item_title);

		double[][] values = new double[group_count][item_count];

		for (p=0; p<group_count; ++p)
			{
			int row = -1;
			String col = null;

			// A y key that is an Integer selects a row and a String selects a column; the x key of
			// each item then sets the other.
			Object defaultValue = x_vs_y[YITEM + 0].elementAt(p);

			if (defaultValue instanceof Integer)
				{
				row = ((Integer)defaultValue).intValue ();
				}
			else if (defaultValue instanceof String)
				{
				col = (String)defaultValue;
				}

			// row and col are not reset per item, so an item key of the same kind overrides the
			// group's, and one of another kind or null keeps the previous value.
			for (int q=0; q<item_count; ++q)
				{
				Object value1 = x_vs_y[XITEM + 0].elementAt(q);

				if ( value1 instanceof Integer )
					{
					row = ((Integer)value1).intValue ();
					}
				else if ( value1 instanceof String )
					{
					col = (String)value1;
					}

				// Only a complete (row, column) pair is looked up, e.g. y key 3 with x key "amt"
				// reads getCellValue(3, "amt").
				if ( row >= 0 && col != null )
					{
					value1 = table.getCellValue (row, col);
					}
				else
					{
					value1 = null;
					}

				// The procedure receives the looked-up value and may replace it, even when no cell
				// was addressed.
				if (ith != null)
					{
					value1 = ith.callProc("getTableChartData", value1,
						(new Object[] { title,
							new Integer(row), col,
							group_id[p], group_title [p],
							item_id[q], item_title [q],
							}));
					}

				// Values that are not Numbers leave the cell at 0.0.
				if (value1 instanceof Number)
					{
					double value0 = ((Number)value1).doubleValue ();
					values[p][q] = value0;
					}
				}
			}

		data.setValues ( values );

		// The finished GraphData is passed with the title so the Tac can adjust it before it is
		// returned.
		if (ith != null)
			{
			ith.callProc("onCreateChartData", null, new Object[] { data, title});
			}
		return data;
		}
}
