/*
 * Dialog with a creation-date picker above a table built from the descriptor "V(200003)" by
 * CreateDataTable, using the macro and defaults from ErpManangeWindow. The constructor keeps the
 * first created table and its SQL. It ignores any layout failure, which leaves jcomponent null
 * when it is added to the panel. onOkExit splits the chosen date into three integers and returns
 * true.
 */
package talbevex.ERPTrade;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;

import melrarix.awt.DialogPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class VoucherDialog extends DialogPanel
{
	/**
	 * Replaced by the first created table when the layout succeeds.
	 */
	Table table = new GridTable();
	ErpdataDataWindow datadatawindow = new ErpdataDataWindow();
	String sql = null;
	String tableName = null;
	
	
	JDatePicker sDate = new JDatePicker(0);
	public VoucherDialog()
	{	
		//CreateTableWindow
		CreateDataTable createdatatable = new CreateDataTable(datadatawindow);
		//macro
		createdatatable.macro = ErpManangeWindow.macro;
		createdatatable.defaultValues = ErpManangeWindow.defaultValues;
		Vector vector = new Vector();
		JComponent jcomponent = null;
		String decs = "V(200003)";
		try
		{
			// layoutTableWindow fills the vector with one CreateInfo per table, and only the first
			// entry is kept.
			jcomponent = createdatatable.layoutTableWindow(decs, vector, null);
			CreateDataTable.CreateInfo acreateinfo[] = new CreateDataTable.CreateInfo[vector.size()];
			vector.toArray(acreateinfo);
			createdatatable.openTableDataSet(acreateinfo);
			//表
			table = acreateinfo[0].table;
			//sql
			sql = acreateinfo[0].sql;
		}
		catch(Exception e)
		{
		}
				
		
		//创建
		String labels[ ] = {"凭证创建日期"};
		Component comps[] = {sDate};	
		DialogPanel.createPanel(this, labels, comps, 15, 20, 8, 30, 3, 5);

		DialogPanel.initGBC();
		gbc.insets = new Insets(0, 20, 10, 20);
		gbc.weightx = 1;
		gbc.weighty = 1;
		// The table area goes at grid row 3, spans two columns and stretches in both directions.
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		add(jcomponent, gbc);
	}
	
	//提交
	protected boolean onOkExit()
	{
		table.getRowSelected();
		table.getDataSet();
		try
		{
			//凭证创建日期，拆分为年、月、日
			String CPrepl_date = Utilities.dateToString(sDate.getSelectedDate(), false);
			// The date string is split on '-', and the parts are parsed into cPrepl_date in order.
			String[] CPrepl_dateStr = Utilities.splitString(CPrepl_date , '-');
			int[] cPrepl_date = new int[3];
			for (int i = 0; i < CPrepl_dateStr.length; i++)
			{
				cPrepl_date[i] = Integer.valueOf(CPrepl_dateStr[i]).intValue();
			}
			// true is returned whether or not the date parsed.
			return true;
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
		return true;
	}
}
