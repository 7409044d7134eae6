/*
 * Extends the grid table with two script hooks and a date-range prompt. The action commands
 * "check" and "uncheck" run the onCheck and onUnCheck procedures of interposeTac, passing the
 * table as the only argument. ErpDDWindow first shows the modal date dialog built by createDialog,
 * which sets the static sdate and edate only when confirmed. It then looks up a datawin
 * description by id and analyzes it with those dates as macros. Editing the bcode cell reloads the
 * choices of the hcode column from t_contract.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import melrarix.awt.JTextFieldA;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;

import quararo.MainFrame;

public class CDTable extends GridTable
{
	/**
	 * Shared by all instances: the confirm button sets these, and ErpDDWindow reads them as the
	 * sdate and edate macros.
	 */
	public static String sdate;
	public static String edate;
	public CDTable()
	{
		super();
		// Names the two commands that actionPerformed below handles.
		setAcceptActionCommands(new String[] { "check", "uncheck" });
	}

	public static java.util.Date getCurDate2()
	{
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		return calendar.getTime();
	}

	public static String getCurDate()
	{
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		java.util.Date date = calendar.getTime();
		int yyyy = calendar.get(calendar.YEAR);
		// Calendar.MONTH is zero-based
		int mm = calendar.get(calendar.MONTH) + 1;
		int dd = calendar.get(calendar.DAY_OF_MONTH);
		// Month and day are not zero-padded, so month 3 and day 5 give "-3-5", unlike the
		// yyyy-MM-dd text that endField receives.
		return String.valueOf(yyyy)
			+ "-" + String.valueOf(mm)
			+ "-" + String.valueOf(dd);
	}
	public static void ErpDDWindow(String desc){
		try{
			JFrame frame = (JFrame)(MainFrame.getMainAppFrame());
			// The dialog is modal, so this call returns only after it closes; cancelling leaves
			// sdate and edate at their earlier values.
			createDialog(frame);
	   	// Doubling each single quote keeps desc inside the SQL string literal; String.valueOf
	   	// turns a null desc into "null".
	   	String descx = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='"+String.valueOf(desc).replace("'", "''")+"'");		
			Hashtable macro = new Hashtable();
			macro.put("sdate",sdate);
			macro.put("edate",edate);
			ErpDesgn desgn = new ErpDesgn();
			desgn.macro=macro;
			// Any exception from the lookup or the analysis is caught and ignored, so on failure
			// nothing is shown.
			desgn.analyzeDesgn(descx,-1,new ErpShowWindow());
    	}catch(Exception e){}
    }

	public static void createDialog(JFrame owner) {
		javax.swing.JDialog dlg = new javax.swing.JDialog(owner, "日期", true);
		javax.swing.JButton jButton1 = new javax.swing.JButton();
    javax.swing.JButton jButton2 = new javax.swing.JButton();
    javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
    javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
    jButton1.setText("确定");
    jButton2.setText("取消");


  	AidInputer aidinputer1 = CalendarTable.createAidInputer();
  	JTextFieldA startField = new JTextFieldA(null,12,1,aidinputer1);
    	SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
  	// Both fields start at today's date, but the start field gets the unpadded getCurDate text
  	// while the end field gets the padded yyyy-MM-dd format.
  	startField.setText(getCurDate());
  	JTextFieldA endField = new JTextFieldA(null,12,1,aidinputer1);
    	SimpleDateFormat bartDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
  	endField.setText(bartDateFormat2.format(getCurDate2()));

    jLabel1.setText("起始时间");
    jLabel2.setText("结束时间");
    jButton1.addActionListener(new java.awt.event.ActionListener()
    {public void actionPerformed(ActionEvent e)
    {sdate=startField.getText();
    	 edate=endField.getText();
    	 dlg.dispose();}});
    jButton2.addActionListener(new java.awt.event.ActionListener()
    {public void actionPerformed(ActionEvent e) { dlg.dispose();}});
    dlg.getContentPane().setLayout(new GridBagLayout());
    dlg.getContentPane().add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(32, 32, 0, 0), 0, 0));
    dlg.getContentPane().add(startField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(32, 9, 0, 26), 134, 0));
    dlg.getContentPane().add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(22, 32, 0, 0), 0, 0));
    dlg.getContentPane().add(endField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
      ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(19, 10, 0, 26), 133, 0));
    dlg.getContentPane().add(jButton1, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
      ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(26, 34, 18, 0), 0, 0));
    dlg.getContentPane().add(jButton2, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(26, 14, 18, 26), 8, 0));

    dlg.setSize(294,164);
    java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the dialog on screen: on a 1920-pixel-wide screen, x = (1920-294)/2 = 813.
    dlg.setLocation((d.width-dlg.getSize().width)/2, (d.height-dlg.getSize().height)/2);
    dlg.show();
	}

	public void actionPerformed(ActionEvent event)
	{
		// The superclass handles the event first; exceptions thrown by either script procedure are
		// caught and ignored.
		super.actionPerformed(event);
		DataSet dataSet = getDataSet();

		if ("check".equals(event.getActionCommand()))
		{ // run the script's check procedure
			try
			{
				setTacDefaultGlobal(interposeTac, null);
				interposeTac.callProc("onCheck",null, new Object []{this});
			} catch (Exception e)
			{
			}
		} else if ("uncheck".equals(event.getActionCommand()))
		{ // run the script's uncheck procedure
			try
			{
				setTacDefaultGlobal(interposeTac, null);
				interposeTac.callProc("onUnCheck",null, new Object []{this});
			} catch (Exception e)
			{
			}
		}
	}


	protected void onPostEditingValue(DataSet dataSet, TableColumn column)
	{
		super.onPostEditingValue(dataSet, column);

		if (column != null)
		{
			// Only edits of the bcode column refresh the hcode choices.
			if (column.cellId.equals("bcode"))
			{
				String bcode = (String) column.getDataSetValueAt(dataSet, -1);

				if (bcode != null)
				{

				   Object[] hcodes;
				   try
				   { hcodes=JDBC.sqlSelect2("select hcode from t_contract where bcode ='"+bcode.replace("'", "''")+"' and htype in('1001','1002','1003','1004','1005')");
				      if(hcodes!=null){
				      	 String[] hcodeStrings = new String[hcodes.length];
				         // The copy goes into a String array, so every returned value must be a
				         // String.
				         System.arraycopy(hcodes,0,hcodeStrings,0,hcodes.length);
				         // The same array serves as both stored values and display text; a null
				         // result leaves the previous choices in place.
				         getColumn("hcode").createShortStringMapx(hcodeStrings,hcodeStrings);
				         getColumn("hcode").options |= 0x2000000;
				      }
					}catch(Exception e){}
				}
			}
		}

	}


}
