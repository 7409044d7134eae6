/*
 * Builds and opens the maintenance window for pre-alarm definitions. A master grid shows the
 * prealarmdef table. A record form edits the same dataset, so it follows the grid's current row.
 * Three detail grids read prealarmto rows for tags 1, 2 and 3 that match the current alarmidx. The
 * form and the three detail grids sit on tabs beside the master grid in a split pane, which opens
 * as an internal frame. Any exception during setup is dropped, and its stack trace is printed only
 * when MainApp.isDebug is set.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.SortDescriptor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableStaticCell;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataDataWindow;

//---------------------------------------------------------
//	表单维护: 预警定义
//---------------------------------------------------------

public class PreAlarmDef
{

	/**
	 * Each call builds a new set of tables and a new window; nothing is kept between calls.
	 */
	public static void Define()
	{
		try
		{
			GridTable gridPreAlarm = new GridTable();
			RecordTable recdPreAlarm = new RecordTable();
			GridTable gridPreAlarmTo1 = new GridTable();
			GridTable gridPreAlarmTo2 = new GridTable();
			GridTable gridPreAlarmTo3 = new GridTable();
			// One data window is shared by every query below and by the frame, so all tables run
			// through it.
			ErpdataDataWindow dwRuleInfo = new ErpdataDataWindow();

			//--- 预警定义表:
			gridPreAlarm.addColumns(
				new String[]
				{
					"alarmidx", "alarmname", "flags#0",
				},
				new String[]
				{
					"序号", "事件名称", "启用",
				});
			gridPreAlarm.setDatasetTablename("prealarmdef");
			gridPreAlarm.setDatasetQuery("select * from prealarmdef");
			gridPreAlarm.setSaveChangesOnPerRow(true);
			// Sorts the master rows by alarmidx so the definitions are listed in index order.
			gridPreAlarm.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"alarmidx"}, null, true, false, null));
			gridPreAlarm.openQueryDataSet(dwRuleInfo);
			gridPreAlarm.initial();
			// The dataset is opened before initial() and before a row is added to an empty result,
			// so the grid always has at least one row to edit.
			gridPreAlarm.insertRowToEmptyDataSet(true);

			//--- 预警定义详情:
			recdPreAlarm.setBackground(Color.lightGray);
			recdPreAlarm.addColumns(
				new String[]
				{
					"flags#1", "flags#2", "flags#3",
					"trigcond", "alarmtext",
				},
				new String[]
				{
					"有关领导", "相关人员", "指定人员",
					"触发条件", "预警输出",
				});
			TableColumn[] tc2 = recdPreAlarm.getTableColumns();
			// Column 3 (trigcond) gets option 32768 here, before the loop; the loop then adds
			// options to every column, including this one.
			tc2[3].setOptions(32768, true);
			// The five dockX1/dockY1 entries pair with the five columns by index; a column added
			// above needs an entry here too, or the loop runs past the array.
			int[] dockX1 = {-140, -10, 120, 40, 40};
			int[] dockY1 = {80, 80, 80, 130, 280};
			for (int i=0; i<tc2.length; i++)
			{
				tc2[i].dockAlign = 1;
				tc2[i].dockX = dockX1[i];
				tc2[i].dockY = dockY1[i];
				tc2[i].background = Color.white;
				tc2[i].width = 40;
				tc2[i].setOptions(268435456, true);
				//	触发条件与预警输出为多行文本区
				if (i==3 || i==4)
				{
					// Columns 3 and 4 switch from the 40-wide fields to 400x140 areas at Y 130 and
					// 280, far enough apart that they do not overlap.
					tc2[i].dockAlign = 2;
					tc2[i].width = 400;
					tc2[i].height = 140;
					tc2[i].setOptions(536870912, true);
				}
			}
			// Static cell 0 is the title; cells 1 to 5 label the five columns in order.
			recdPreAlarm.addStaticCells(new String[] {"预警定义", "有关领导", "相关人员", "指定人员", "触发条件", "预警输出"});
			TableStaticCell[] tsc = recdPreAlarm.getStaticCells();
			tsc[0].setFont(new Font("隶书", Font.PLAIN, 48));
			tsc[0].foreground = Color.red;
			// Each label shares its field's dockY; for example, 有关领导 sits at X -200 against its
			// field at -140, so the label is 60 to the left.
			int[] dockX2 = {-20, -200, -70, 60, -200, -200};
			int[] dockY2 = {2, 80, 80, 80, 130, 280};
			for (int i=0; i<tsc.length; i++)
			{
				tsc[i].dockAlign = 1;
				tsc[i].dockX = dockX2[i];
				tsc[i].dockY = dockY2[i];
			}
			// Sharing the master's dataset keeps the form on the same row as the grid, so edits in
			// either one show in both.
			recdPreAlarm.setDataSet(gridPreAlarm.getDataSet());
			recdPreAlarm.initial();

			//--- 预警定义明细表:
			gridPreAlarmTo1.addColumns(
				new String[]
				{
					"idx", "bcodelevl", "alarmcond",
				},
				new String[]
				{
					"序号", "领导级别", "触发条件",
				});
			gridPreAlarmTo1.getColumn("idx").setOptions(32768, true);
			// The :alarmidx placeholder is filled from the parameter row set below, so only rows
			// for the current definition with tag 1 are loaded.
			gridPreAlarmTo1.setDatasetQuery("select * from prealarmto where tag = 1 and alarmidx =: alarmidx");

			gridPreAlarmTo2.addColumns(
				new String[]
				{
					"idx", "busicode", "alarmcond",
				},
				new String[]
				{
					"序号", "业务操作编码", "触发条件",
				});
			gridPreAlarmTo2.getColumn("idx").setOptions(32768, true);
			gridPreAlarmTo2.getColumn("busicode").width = 60;
			gridPreAlarmTo2.setDatasetQuery("select * from prealarmto where tag = 2 and alarmidx =: alarmidx");

			gridPreAlarmTo3.addColumns(
				new String[]
				{
					"idx", "bcode", "alarmcond",
				},
				new String[]
				{
					"序号", "部门人员", "触发条件",
				});
			gridPreAlarmTo3.getColumn("idx").setOptions(32768, true);
			gridPreAlarmTo3.setDatasetQuery("select * from prealarmto where tag = 3 and alarmidx =: alarmidx");

			//	初始化:
			gridPreAlarmTo1.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"idx"}, null, true, true, null));
			// The parameter row is the form's dataset, which is the master's dataset, so this grid
			// follows the master's current alarmidx.
			gridPreAlarmTo1.setParameterRow(recdPreAlarm.getDataSet());
			gridPreAlarmTo1.setAutoColumnResizable(true);
			gridPreAlarmTo1.setSaveChangesOnPerRow(true);
			gridPreAlarmTo1.setColumnsFromMaster(new String[] {"alarmidx"}, new String[] {"alarmidx"});
			gridPreAlarmTo1.openQueryDataSet(dwRuleInfo, new String[] {"tag"}, new String[] {"1"});

			gridPreAlarmTo2.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"idx"}, null, true, true, null));
			gridPreAlarmTo2.setParameterRow(recdPreAlarm.getDataSet());
			gridPreAlarmTo2.setAutoColumnResizable(true);
			gridPreAlarmTo2.setSaveChangesOnPerRow(true);
			gridPreAlarmTo2.setColumnsFromMaster(new String[] {"alarmidx"}, new String[] {"alarmidx"});
			gridPreAlarmTo2.openQueryDataSet(dwRuleInfo, new String[] {"tag"}, new String[] {"2"});

			gridPreAlarmTo3.setAutoColumnResizable(true);
			gridPreAlarmTo3.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"idx"}, null, true, true, null));
			gridPreAlarmTo3.setParameterRow(recdPreAlarm.getDataSet());
			gridPreAlarmTo3.setSaveChangesOnPerRow(true);
			gridPreAlarmTo3.setColumnsFromMaster(new String[] {"alarmidx"}, new String[] {"alarmidx"});
			gridPreAlarmTo3.openQueryDataSet(dwRuleInfo, new String[] {"tag"}, new String[] {"3"});
			// Registers each detail grid under the master, keyed on alarmidx. The detail grids'
			// initial() calls come only after their datasets are open and linked.
			gridPreAlarm.addDetail(gridPreAlarmTo1, new String[] {"alarmidx"}, new String[] {"alarmidx"});
			gridPreAlarm.addDetail(gridPreAlarmTo2, new String[] {"alarmidx"}, new String[] {"alarmidx"});
			gridPreAlarm.addDetail(gridPreAlarmTo3, new String[] {"alarmidx"}, new String[] {"alarmidx"});
			gridPreAlarmTo1.initial();
			gridPreAlarmTo2.initial();
			gridPreAlarmTo3.initial();

			//--- 窗口框架:
			JTabbedPane jtp = new JTabbedPane();
			String[] strIcon = new String[]
			{
				"ft/res/kc.jpg",
				"ft/res/kc.jpg",
				"ft/res/kc.jpg",
				"ft/res/kc.jpg",
			};
			jtp.addTab("细节", Utilities.createImageIconFromResource(strIcon[0]), new ScrollBarPanel(recdPreAlarm, 3));
			jtp.addTab("有关领导", Utilities.createImageIconFromResource(strIcon[1]), new ScrollBarPanel(gridPreAlarmTo1, 3));
			jtp.addTab("相关人员", Utilities.createImageIconFromResource(strIcon[2]), new ScrollBarPanel(gridPreAlarmTo2, 3));
			jtp.addTab("指定人员", Utilities.createImageIconFromResource(strIcon[3]), new ScrollBarPanel(gridPreAlarmTo3, 3));

			JSplitPane jsp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			jsp.setLeftComponent(new ScrollBarPanel(gridPreAlarm, 3));
			jsp.setRightComponent(jtp);
			// The divider starts 250 pixels from the left, leaving the rest of the width to the
			// tabs.
			jsp.setDividerLocation(250);

			DataWindow.createSqlInternalFrame(dwRuleInfo, "预警定义", null, jsp, new Table[] {gridPreAlarm, recdPreAlarm, gridPreAlarmTo1}, gridPreAlarm);
		}
		catch (Exception e)
		{
			// Without debug mode a setup failure gives no sign, and no window appears.
			if (MainApp.isDebug)
			{
				e.printStackTrace(Message.out);
			}
		}
	}
}
