package talbevex.finance.fixedassets;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Color;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameHashtable;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.table.TableStaticCell;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.yacc.Yacc;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * Holds only static entry points and shared static state, so every screen it opens depends on the
 * static fields being set by the dialogs it calls beforehand.
 */
public class FixedAssetsOtherApp {

	//0=lease in,1=lease out
	public static int		isLeaseMode;

	/**
	 * The private constructor keeps callers to the static methods.
	 */
	private FixedAssetsOtherApp(){}

	/**
	 * Opens an editable grid over the flddef rows with tblid 222, the definitions that
	 * maintainSetupRecord and facardMaintainRecord read to build the maintenance form. Changing a
	 * row here changes which fields the form shows (only fldid above 10 get cells), their
	 * captions, whether they accept input (lowest fldhint bit and fldtext) and which expl code
	 * list backs them (fldint).
	 */
	public static final void facardMaintainModify() throws java.sql.SQLException,DataSetException {
		ErpdataDataWindow erpdataView=new ErpdataDataWindow();
		GridTable gridtable=new GridTable(){
			// Returns null when fldid, fldname, flddisplayname and fldtype are all filled;
			// otherwise each blank field appends its message in that order, so a row with blank
			// name and type yields the name message followed by the type message. A null value and
			// a value of only spaces count the same.
			protected String getRowErrorText(){
				String msg=null;
				Variant v=new Variant();
				try{
					dataSet.getVariant("fldid",v);
					if (v.isNull() || v.toString().trim().equals("")){
						msg="序号不能为空！";
					}
					dataSet.getVariant("fldname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"项目名不能为空！";
						else msg="项目名不能为空！";
					dataSet.getVariant("flddisplayname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"汉字含义不能为空！";
						else msg="汉字含义不能为空！";
					dataSet.getVariant("fldtype",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"类型不能为空！";
						else msg="类型不能为空！";
				}catch(Exception e){
				}
				// Any exception while reading the row is swallowed, so whatever text was built
				// before it is returned unchanged, possibly null.
				return msg;
			}
		};
		// Print format slot 0 is named after the window, so printing the grid looks up a format
		// with this exact title.
		gridtable.setPrintFormatName(0,"固定资产维修项目维护");
		// Edits are written back to flddef, while the query below limits the rows to one tblid;
		// new rows are tied to that tblid through the name/value pair given to openQueryDataSet.
		gridtable.setDatasetTablename("flddef");
		// Ordering by fldid is the same order maintainSetupRecord uses to place fields two per
		// row, so renumbering fldid moves fields on the form.
		gridtable.setDatasetQuery("select * from flddef where tblid = 222 order by fldid");
		// Column ids and captions are paired by position, so both arrays must keep the same length
		// and order.
		gridtable.addColumns(new String[]{"fldid","fldname","flddisplayname","fldtype","fldsize","flddecimal","fldint","fldhint#0","fldhint#1","fldhint#2"},new String[]{"序号","项目名","汉字含义","类型","宽","小数","字典类","录入","汇总","变更"});
		// fldtext, the department list checked by likeOneOf when forms are built, is only editable
		// here when getDivideBcode() is positive; the forms still honour any fldtext already
		// stored.
		if (FixedAssetsApp.getDivideBcode()>0){
			gridtable.addColumn("fldtext","可操作部门");
		}
		TableColumn tablecolumn=gridtable.getColumn("fldid");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldname");
		tablecolumn.setDisplayWidth(128);
		tablecolumn=gridtable.getColumn("flddisplayname");
		tablecolumn.setDisplayWidth(192);
		tablecolumn=gridtable.getColumn("fldtype");
		tablecolumn.setDisplayWidth(160);
		// Option bits are set on fldtype and a short-code map is attached so each stored type code
		// shows as one of five labels; the codes and labels arrays are matched by position.
		tablecolumn.setOptions(33554440,true);
		tablecolumn.createShortStringMap(
				new short[]{12,-10,5,91,4},
				new String[]{"文本","货币","整型","日期","长整型"});
		tablecolumn=gridtable.getColumn("fldsize");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("flddecimal");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldint");
		tablecolumn.setDisplayWidth(128);
		// The first two added columns, fldid and fldname, stay fixed at the left while scrolling.
		gridtable.setLeftFixedColumns(2);
		// tblid is passed as the string "222" next to its column name, the same value as the
		// query's filter.
		gridtable.openQueryDataSet(erpdataView,null,null,new String[]{"tblid"},new Object[]{"222"},false);
		// The internal frame title is the same text as the print format name above.
		ErpdataDataWindow.createTableInternalFrame("固定资产维修项目维护",gridtable);
	}

	/**
	 * Same editor as facardMaintainModify but over tblid 223, the definitions used by
	 * maintainSetupRecord for fa_insurance and by facardInsuranceRecord for its formula names.
	 */
	public static final void facardInsuranceModify() throws java.sql.SQLException,DataSetException {
		ErpdataDataWindow erpdataView=new ErpdataDataWindow();
		GridTable gridtable=new GridTable(){
			// Identical blank-field check to the maintenance editor; keep the four field names in
			// step if flddef columns change.
			protected String getRowErrorText(){
				String msg=null;
				Variant v=new Variant();
				try{
					dataSet.getVariant("fldid",v);
					if (v.isNull() || v.toString().trim().equals("")){
						msg="序号不能为空！";
					}
					dataSet.getVariant("fldname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"项目名不能为空！";
						else msg="项目名不能为空！";
					dataSet.getVariant("flddisplayname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"汉字含义不能为空！";
						else msg="汉字含义不能为空！";
					dataSet.getVariant("fldtype",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"类型不能为空！";
						else msg="类型不能为空！";
				}catch(Exception e){
				}
				return msg;
			}
		};
		gridtable.setPrintFormatName(0,"固定资产保险项目维护");
		gridtable.setDatasetTablename("flddef");
		// tblid 223 here must match the value facardInsuranceRecord passes to maintainSetupRecord
		// and uses in its formula query.
		gridtable.setDatasetQuery("select * from flddef where tblid = 223 order by fldid");
		gridtable.addColumns(new String[]{"fldid","fldname","flddisplayname","fldtype","fldsize","flddecimal","fldint","fldhint#0","fldhint#1","fldhint#2"},new String[]{"序号","项目名","汉字含义","类型","宽","小数","字典类","录入","汇总","变更"});
		if (FixedAssetsApp.getDivideBcode()>0){
			gridtable.addColumn("fldtext","可操作部门");
		}
		TableColumn tablecolumn=gridtable.getColumn("fldid");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldname");
		tablecolumn.setDisplayWidth(128);
		tablecolumn=gridtable.getColumn("flddisplayname");
		tablecolumn.setDisplayWidth(192);
		tablecolumn=gridtable.getColumn("fldtype");
		tablecolumn.setDisplayWidth(160);
		tablecolumn.setOptions(33554440,true);
		tablecolumn.createShortStringMap(
				new short[]{12,-10,5,91,4},
				new String[]{"文本","货币","整型","日期","长整型"});
		tablecolumn=gridtable.getColumn("fldsize");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("flddecimal");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldint");
		tablecolumn.setDisplayWidth(128);
		gridtable.setLeftFixedColumns(2);
		// The string "223" pairs with the tblid column so the grid stays scoped to insurance
		// definitions.
		gridtable.openQueryDataSet(erpdataView,null,null,new String[]{"tblid"},new Object[]{"223"},false);
		ErpdataDataWindow.createTableInternalFrame("固定资产保险项目维护",gridtable);
	}

	/**
	 * Edits the tblid 229 definitions shared by lease-in and lease-out forms built by
	 * setupLeaseTable. fldexpl, which setupLeaseTable and writeLeaseManager use as the lease-out
	 * caption and formula name, is not among the columns offered here.
	 */
	public static final void facardLeaseModify() throws java.sql.SQLException,DataSetException {
		ErpdataDataWindow erpdataView=new ErpdataDataWindow();
		GridTable gridtable=new GridTable(){
			// Same blank-field rule as the other definition editors; returning non-null text flags
			// the row.
			protected String getRowErrorText(){
				String msg=null;
				Variant v=new Variant();
				try{
					dataSet.getVariant("fldid",v);
					if (v.isNull() || v.toString().trim().equals("")){
						msg="序号不能为空！";
					}
					dataSet.getVariant("fldname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"项目名不能为空！";
						else msg="项目名不能为空！";
					dataSet.getVariant("flddisplayname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"汉字含义不能为空！";
						else msg="汉字含义不能为空！";
					dataSet.getVariant("fldtype",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"类型不能为空！";
						else msg="类型不能为空！";
				}catch(Exception e){
				}
				return msg;
			}
		};
		gridtable.setPrintFormatName(0,"固定资产租入租出项目维护");
		gridtable.setDatasetTablename("flddef");
		// tblid 229 is the value setupLeaseTable and writeLeaseManager query for layout and
		// formula names.
		gridtable.setDatasetQuery("select * from flddef where tblid = 229 order by fldid");
		gridtable.addColumns(new String[]{"fldid","fldname","flddisplayname","fldtype","fldsize","flddecimal","fldint","fldhint#0","fldhint#1","fldhint#2"},new String[]{"序号","项目名","汉字含义","类型","宽","小数","字典类","录入","汇总","变更"});
		if (FixedAssetsApp.getDivideBcode()>0){
			gridtable.addColumn("fldtext","可操作部门");
		}
		TableColumn tablecolumn=gridtable.getColumn("fldid");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldname");
		tablecolumn.setDisplayWidth(128);
		tablecolumn=gridtable.getColumn("flddisplayname");
		tablecolumn.setDisplayWidth(192);
		tablecolumn=gridtable.getColumn("fldtype");
		tablecolumn.setDisplayWidth(160);
		tablecolumn.setOptions(33554440,true);
		tablecolumn.createShortStringMap(
				new short[]{12,-10,5,91,4},
				new String[]{"文本","货币","整型","日期","长整型"});
		tablecolumn=gridtable.getColumn("fldsize");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("flddecimal");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldint");
		tablecolumn.setDisplayWidth(128);
		gridtable.setLeftFixedColumns(2);
		gridtable.openQueryDataSet(erpdataView,null,null,new String[]{"tblid"},new Object[]{"229"},false);
		ErpdataDataWindow.createTableInternalFrame("固定资产租入租出项目维护",gridtable);
	}

	/**
	 * Edits the tblid 225 definitions that maintainSetupRecord lays out for fa_lend and
	 * facardLendRecord names in its formula.
	 */
	public static final void facardLendModify() throws java.sql.SQLException,DataSetException {
		ErpdataDataWindow erpdataView=new ErpdataDataWindow();
		GridTable gridtable=new GridTable(){
			protected String getRowErrorText(){
				String msg=null;
				Variant v=new Variant();
				try{
					dataSet.getVariant("fldid",v);
					if (v.isNull() || v.toString().trim().equals("")){
						msg="序号不能为空！";
					}
					dataSet.getVariant("fldname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"项目名不能为空！";
						else msg="项目名不能为空！";
					dataSet.getVariant("flddisplayname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"汉字含义不能为空！";
						else msg="汉字含义不能为空！";
					dataSet.getVariant("fldtype",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"类型不能为空！";
						else msg="类型不能为空！";
				}catch(Exception e){
				}
				return msg;
			}
		};
		gridtable.setPrintFormatName(0,"固定资产借入借出项目维护");
		gridtable.setDatasetTablename("flddef");
		// tblid 225 ties these rows to the lend form; changing it here without changing
		// facardLendRecord detaches the form from its definitions.
		gridtable.setDatasetQuery("select * from flddef where tblid = 225 order by fldid");
		gridtable.addColumns(new String[]{"fldid","fldname","flddisplayname","fldtype","fldsize","flddecimal","fldint","fldhint#0","fldhint#1","fldhint#2"},new String[]{"序号","项目名","汉字含义","类型","宽","小数","字典类","录入","汇总","变更"});
		if (FixedAssetsApp.getDivideBcode()>0){
			gridtable.addColumn("fldtext","可操作部门");
		}
		TableColumn tablecolumn=gridtable.getColumn("fldid");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldname");
		tablecolumn.setDisplayWidth(128);
		tablecolumn=gridtable.getColumn("flddisplayname");
		tablecolumn.setDisplayWidth(192);
		tablecolumn=gridtable.getColumn("fldtype");
		tablecolumn.setDisplayWidth(160);
		tablecolumn.setOptions(33554440,true);
		tablecolumn.createShortStringMap(
				new short[]{12,-10,5,91,4},
				new String[]{"文本","货币","整型","日期","长整型"});
		tablecolumn=gridtable.getColumn("fldsize");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("flddecimal");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldint");
		tablecolumn.setDisplayWidth(128);
		gridtable.setLeftFixedColumns(2);
		// New rows get tblid "225" through this name/value pair, matching the query filter.
		gridtable.openQueryDataSet(erpdataView,null,null,new String[]{"tblid"},new Object[]{"225"},false);
		ErpdataDataWindow.createTableInternalFrame("固定资产借入借出项目维护",gridtable);
	}

	/**
	 * Edits the tblid 226 definitions used for the fa_reject form and its formula in
	 * facardRejectRecord.
	 */
	public static final void facardRejectModify() throws java.sql.SQLException,DataSetException {
		ErpdataDataWindow erpdataView=new ErpdataDataWindow();
		GridTable gridtable=new GridTable(){
			protected String getRowErrorText(){
				String msg=null;
				Variant v=new Variant();
				try{
					dataSet.getVariant("fldid",v);
					if (v.isNull() || v.toString().trim().equals("")){
						msg="序号不能为空！";
					}
					dataSet.getVariant("fldname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"项目名不能为空！";
						else msg="项目名不能为空！";
					dataSet.getVariant("flddisplayname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"汉字含义不能为空！";
						else msg="汉字含义不能为空！";
					dataSet.getVariant("fldtype",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"类型不能为空！";
						else msg="类型不能为空！";
				}catch(Exception e){
				}
				return msg;
			}
		};
		gridtable.setPrintFormatName(0,"固定资产报废处理项目维护");
		gridtable.setDatasetTablename("flddef");
		// tblid 226 must match the value passed to maintainSetupRecord by facardRejectRecord.
		gridtable.setDatasetQuery("select * from flddef where tblid = 226 order by fldid");
		gridtable.addColumns(new String[]{"fldid","fldname","flddisplayname","fldtype","fldsize","flddecimal","fldint","fldhint#0","fldhint#1","fldhint#2"},new String[]{"序号","项目名","汉字含义","类型","宽","小数","字典类","录入","汇总","变更"});
		if (FixedAssetsApp.getDivideBcode()>0){
			gridtable.addColumn("fldtext","可操作部门");
		}
		TableColumn tablecolumn=gridtable.getColumn("fldid");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldname");
		tablecolumn.setDisplayWidth(128);
		tablecolumn=gridtable.getColumn("flddisplayname");
		tablecolumn.setDisplayWidth(192);
		tablecolumn=gridtable.getColumn("fldtype");
		tablecolumn.setDisplayWidth(160);
		tablecolumn.setOptions(33554440,true);
		tablecolumn.createShortStringMap(
				new short[]{12,-10,5,91,4},
				new String[]{"文本","货币","整型","日期","长整型"});
		tablecolumn=gridtable.getColumn("fldsize");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("flddecimal");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldint");
		tablecolumn.setDisplayWidth(128);
		gridtable.setLeftFixedColumns(2);
		// The tblid string "226" matches the query's filter.
		gridtable.openQueryDataSet(erpdataView,null,null,new String[]{"tblid"},new Object[]{"226"},false);
		ErpdataDataWindow.createTableInternalFrame("固定资产报废处理项目维护",gridtable);
	}

	/**
	 * Edits the tblid 227 definitions used for the fa_handover form and its formula in
	 * facardHandoverRecord.
	 */
	public static final void facardHandoverModify() throws java.sql.SQLException,DataSetException {
		ErpdataDataWindow erpdataView=new ErpdataDataWindow();
		GridTable gridtable=new GridTable(){
			protected String getRowErrorText(){
				String msg=null;
				Variant v=new Variant();
				try{
					dataSet.getVariant("fldid",v);
					if (v.isNull() || v.toString().trim().equals("")){
						msg="序号不能为空！";
					}
					dataSet.getVariant("fldname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"项目名不能为空！";
						else msg="项目名不能为空！";
					dataSet.getVariant("flddisplayname",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"汉字含义不能为空！";
						else msg="汉字含义不能为空！";
					dataSet.getVariant("fldtype",v);
					if (v.isNull() || v.toString().trim().equals(""))
						if (msg!=null) msg=msg+"类型不能为空！";
						else msg="类型不能为空！";
				}catch(Exception e){
				}
				return msg;
			}
		};
		gridtable.setPrintFormatName(0,"固定资产移动表项目维护");
		gridtable.setDatasetTablename("flddef");
		// tblid 227 must stay equal to the value facardHandoverRecord uses for layout and
		// formulas.
		gridtable.setDatasetQuery("select * from flddef where tblid = 227 order by fldid");
		gridtable.addColumns(new String[]{"fldid","fldname","flddisplayname","fldtype","fldsize","flddecimal","fldint","fldhint#0","fldhint#1","fldhint#2"},new String[]{"序号","项目名","汉字含义","类型","宽","小数","字典类","录入","汇总","变更"});
		if (FixedAssetsApp.getDivideBcode()>0){
			gridtable.addColumn("fldtext","可操作部门");
		}
		TableColumn tablecolumn=gridtable.getColumn("fldid");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldname");
		tablecolumn.setDisplayWidth(128);
		tablecolumn=gridtable.getColumn("flddisplayname");
		tablecolumn.setDisplayWidth(192);
		tablecolumn=gridtable.getColumn("fldtype");
		tablecolumn.setDisplayWidth(160);
		tablecolumn.setOptions(33554440,true);
		tablecolumn.createShortStringMap(
				new short[]{12,-10,5,91,4},
				new String[]{"文本","货币","整型","日期","长整型"});
		tablecolumn=gridtable.getColumn("fldsize");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("flddecimal");
		tablecolumn.setDisplayWidth(64);
		tablecolumn=gridtable.getColumn("fldint");
		tablecolumn.setDisplayWidth(128);
		gridtable.setLeftFixedColumns(2);
		// The tblid string "227" matches the query's filter.
		gridtable.openQueryDataSet(erpdataView,null,null,new String[]{"tblid"},new Object[]{"227"},false);
		ErpdataDataWindow.createTableInternalFrame("固定资产移动表项目维护",gridtable);
	}

	/**
	 * Opens the maintenance entry form for the latest logged month of the chosen department.
	 * Steps: optional department prompt, month-log check, layout by maintainSetupRecord for tblid
	 * 222, pickers and code maps on the fixed columns, then the stored formula is parsed and
	 * hooked so it runs after each edit.
	 */
	public static final void facardMaintainRecord() throws java.sql.SQLException,
			DataSetException,Yacc.YaccErrorException,java.io.IOException {
		//固定资产维修

		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0){
			// When getKeepVouByBCodeLevl() is positive the user must pick a department first;
			// cancelling leaves before any query runs.
			if (!FixedAssetsDialog.askForKeepBcode()) return;
		}

		// The chosen department code is quoted before it becomes a LIKE prefix, so a code such as
		// a'b is written as a''b in the SQL text.
		String bcode = sqlQuote(FixedAssetsApp.findBcodeInsert());
		// Three expressions over flags are built with 4, 2 and 8 by the database-specific helper;
		// the WHERE clause keeps rows where the 2 and 4 expressions differ or the 4 and 8
		// expressions differ, limited to department codes starting with bcode.
		String sFlags4=JDBC.sqlModFunction("flags",4);
		String sFlags2=JDBC.sqlModFunction("flags",2);
		String sFlags8=JDBC.sqlModFunction("flags",8);
		Object[][] obj=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("
					+sFlags2+"<>"+sFlags4+" or "+sFlags4+"<> "+sFlags8
					+") and (bcode like '"+bcode+"%') order by year,month");

		//Ordered ascending, so the latest month log is at obj.length-1.
		if (obj.length<=0){
			// No month-log row for this prefix means setup has not been done, so the user is told
			// to run initial setup and nothing opens.
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		int len=obj.length;
		int obegin_year=((Number)obj[0][0]).intValue();
		int obegin_month=((Number)obj[0][1]).intValue();

		// Columns are read by position from select *: 0 is year, 1 month, 3 flags and 4 the close
		// marker, so the monthlogb column order must not change.
		int o_year=((Number)obj[len-1][0]).intValue();
		int o_month=((Number)obj[len-1][1]).intValue();

		// Bit 0x4 of the latest month's flags is what leads to the already-posted refusal below.
		int flags=((Number)obj[len-1][3]).intValue();
		boolean iJz,iJzAgain;
		iJz=false;
		iJzAgain=false;
		if ((flags&0x4)==0x4) iJz=true;

		int outYear=o_year;
		int outMonth=o_month;

		// With bit 0x4 set the target month moves one forward, month 12 of year Y becoming month 1
		// of year Y+1, but the posted branch below then always returns, so the advanced month
		// never reaches a form.
		if (iJz){
			//Already posted: the next month follows.
			iJzAgain=true;
			if (outMonth==12){
				outYear++;
				outMonth=1;
			}else{
				outMonth++;
			}
		}else{
			iJzAgain=false;
		}

		// A non-null column 4 means the latest month is closed and is tested before the posted
		// flag; both dialog titles show the logged month, not the advanced one.
		if (obj[len-1][4]!=null){
			//Close account.
			JOptionPane.showMessageDialog(null,
					  "本月财务已结帐，禁止增加资产维修记录！",
					  "资产维修记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else if (iJzAgain){
			JOptionPane.showMessageDialog(null,
					  "本月已记帐，禁止增加资产维修记录！",
					  "资产维修记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			// Reaching this branch requires bit 0x4 clear and no close marker, so ym always equals
			// the latest logged year and month.
			int[] ym={outYear,outMonth};
			// recordingMode 0 and tblid 222 make maintainSetupRecord query fa_maintain for this
			// month and lay out the tblid 222 definitions.
			RecordTable recordtable=maintainSetupRecord(0,ym,222);
			// Searching in the form works on the fcode column.
			recordtable.setFindKeys(new String[]{"fcode"});
			// Only the maintenance, scrapping and handover forms accept the check command.
			recordtable.setAcceptActionCommands(new String[]{"check"});

			ErpdataDataWindow erpdataView=new ErpdataDataWindow();
			// Year and month go in as strings next to myear and mmonth, the same values the
			// dataset query filters on.
			recordtable.openQueryDataSet(erpdataView,null,null,new String[]{"myear","mmonth"},new Object[]{ym[0]+"",ym[1]+""},false);
			ErpdataDataWindow.createTableInternalFrame("资产维修记录["+outYear+","+outMonth+"]",recordtable);

			TableColumn tablecolumn;
			tablecolumn=recordtable.getColumn("fcode");
			// The fcode picker lists distinct active cards (status 1) of the same year and month;
			// the department prefix is added only when getKeepVouByBCodeLevl() is positive.
			String sql="select distinct fcode,fname from fa_card where year="+ym[0]+" and month="+ym[1]+" and status=1";
			if (FixedAssetsApp.getKeepVouByBCodeLevl()>0){
				sql += " and bcode like '"+bcode+"%'";
			}
			SelectCodeDialog selectcodedialog=new SelectCodeDialog(sql);
			selectcodedialog.setOption(8,false);
			selectcodedialog.setParam(0,1,0,25,"选择");
			tablecolumn.setAidInputer(selectcodedialog);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("fname");
			// fname is forced to string type so the name filled from the picker is kept as text.
			tablecolumn.setDataType(Variant.STRING);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("bcode");
			// bcode cells show department names through a sorted code/name map loaded from the
			// bcode table when the form opens.
			CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
			sql=" select bcode,bname,shortcode from bcode order by bcode";
			codenamesortedarray.loadFromJdbc(null,sql);
			tablecolumn.setCodeNameMap(codenamesortedarray);
			// myy, mnr and fymx get multi-line text editors; no other form in this class sets
			// these.
			tablecolumn=recordtable.getColumn("myy");
			tablecolumn.setMutilineTextAidInputer();
			tablecolumn=recordtable.getColumn("mnr");
			tablecolumn.setMutilineTextAidInputer();
			tablecolumn=recordtable.getColumn("fymx");
			tablecolumn.setMutilineTextAidInputer();
			recordtable.refreshPaint();

			//公式动态计算
			sql="select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=222 order by fldid";
			// Unlike the layout query this reads every tblid 222 definition, including fldid 10
			// and below, so formula names also cover fields the generated layout skips.
			Object[][] objcolumns=JDBC.sqlSelect3((Connection)null,sql);

			String[] expl={"资产维修记录公式"};

			// The formula text is looked up by the name in expl under the same 4, 2 category every
			// entry form here uses; the stored definition must carry exactly this name.
			String exp=Erpdata.getDefContent(null,4,2,expl[0]);

			// A missing formula only logs a message; the form is already open and stays usable
			// without calculated fields.
			if (exp == null){
		  		Message.out.println(expl[0]+"没有定义");
				return;
			}
			// Each definition registers its display name (column 2) as an alias for its field name
			// (column 1), so formulas can be written with captions.
			Tac caltest=new Tac();
			for (int i=0;i<objcolumns.length;i++){
				caltest.addRwName(0,objcolumns[i][2],objcolumns[i][1]);
			}

			// The Tac works on the form's own dataset, the formula is parsed once here, and the
			// table then runs it after each edited value is posted.
			caltest.setRwObject(recordtable.getDataSet());
			caltest.yaccParse(exp);
			recordtable.setTacOnPostEditingValue(caltest);
		}
	}

	/**
	 * Same flow as facardMaintainRecord for tblid 223, without the check command and without the
	 * multi-line editors.
	 */
	public static final void facardInsuranceRecord() throws java.sql.SQLException,
			DataSetException,Yacc.YaccErrorException,java.io.IOException {
		//固定资产保险

		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0){
			// The department prompt comes before any month-log lookup, so cancelling costs no
			// queries.
			if (!FixedAssetsDialog.askForKeepBcode()) return;
		}

		// The quoted prefix is reused later in the fcode picker query.
		String bcode = sqlQuote(FixedAssetsApp.findBcodeInsert());
		String sFlags4=JDBC.sqlModFunction("flags",4);
		String sFlags2=JDBC.sqlModFunction("flags",2);
		String sFlags8=JDBC.sqlModFunction("flags",8);
		Object[][] obj=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("
					+sFlags2+"<>"+sFlags4+" or "+sFlags4+"<> "+sFlags8
					+") and (bcode like '"+bcode+"%') order by year,month");

		//Ordered ascending, so the latest month log is at obj.length-1.
		if (obj.length<=0){
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		int len=obj.length;
		int obegin_year=((Number)obj[0][0]).intValue();
		int obegin_month=((Number)obj[0][1]).intValue();

		int o_year=((Number)obj[len-1][0]).intValue();
		int o_month=((Number)obj[len-1][1]).intValue();

		// Flags come from the latest month row only; earlier months are not checked.
		int flags=((Number)obj[len-1][3]).intValue();
		boolean iJz,iJzAgain;
		iJz=false;
		iJzAgain=false;
		if ((flags&0x4)==0x4) iJz=true;

		int outYear=o_year;
		int outMonth=o_month;

		if (iJz){
			//Already posted: the next month follows.
			iJzAgain=true;
			if (outMonth==12){
				outYear++;
				outMonth=1;
			}else{
				outMonth++;
			}
		}else{
			iJzAgain=false;
		}

		// Closed months are refused before the posted test; both refusals return without opening a
		// window.
		if (obj[len-1][4]!=null){
			//Close account.
			JOptionPane.showMessageDialog(null,
					  "本月财务已结帐，禁止增加资产保险记录！",
					  "资产保险记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else if (iJzAgain){
			JOptionPane.showMessageDialog(null,
					  "本月已记帐，禁止增加资产保险记录！",
					  "资产保险记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			int[] ym={outYear,outMonth};
			// tblid 223 makes maintainSetupRecord read fa_insurance rows for ym.
			RecordTable recordtable=maintainSetupRecord(0,ym,223);
			recordtable.setFindKeys(new String[]{"fcode"});
			ErpdataDataWindow erpdataView=new ErpdataDataWindow();
			// Year and month strings match the myear and mmonth filter of the fa_insurance query.
			recordtable.openQueryDataSet(erpdataView,null,null,new String[]{"myear","mmonth"},new Object[]{ym[0]+"",ym[1]+""},false);
			ErpdataDataWindow.createTableInternalFrame("资产保险记录["+outYear+","+outMonth+"]",recordtable);

			TableColumn tablecolumn;
			tablecolumn=recordtable.getColumn("fcode");
			// Picker rows are limited to active cards of the open month, with the department
			// prefix added when getKeepVouByBCodeLevl() is positive.
			String sql="select distinct fcode,fname from fa_card where year="+ym[0]+" and month="+ym[1]+" and status=1";
			if (FixedAssetsApp.getKeepVouByBCodeLevl()>0){
				sql += " and bcode like '"+bcode+"%'";
			}
			SelectCodeDialog selectcodedialog=new SelectCodeDialog(sql);
			selectcodedialog.setOption(8,false);
			selectcodedialog.setParam(0,1,0,25,"选择");
			tablecolumn.setAidInputer(selectcodedialog);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("fname");
			tablecolumn.setDataType(Variant.STRING);
			tablecolumn.setOptions(512,true);
			// Department codes show as names through the bcode code/name map.
			tablecolumn=recordtable.getColumn("bcode");
			CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
			sql=" select bcode,bname,shortcode from bcode order by bcode";
			codenamesortedarray.loadFromJdbc(null,sql);
			tablecolumn.setCodeNameMap(codenamesortedarray);
			recordtable.refreshPaint();

			//公式动态计算
			sql="select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=223 order by fldid";
			// All tblid 223 definitions become formula names, not only those laid out on the form.
			Object[][] objcolumns=JDBC.sqlSelect3((Connection)null,sql);

			String[] expl={"资产保险记录公式"};

			// The insurance formula is stored under its own name; a missing one leaves the form
			// without calculations.
			String exp=Erpdata.getDefContent(null,4,2,expl[0]);

			if (exp == null){
		  		Message.out.println(expl[0]+"没有定义");
				return;
			}
			Tac caltest=new Tac();
			for (int i=0;i<objcolumns.length;i++){
				caltest.addRwName(0,objcolumns[i][2],objcolumns[i][1]);
			}

			// The formula runs against this form's dataset after each posted edit.
			caltest.setRwObject(recordtable.getDataSet());
			caltest.yaccParse(exp);
			recordtable.setTacOnPostEditingValue(caltest);
		}
	}

	/**
	 * Same flow as facardMaintainRecord for tblid 225 and fa_lend, without the check command.
	 */
	public static final void facardLendRecord() throws java.sql.SQLException,
			DataSetException,Yacc.YaccErrorException,java.io.IOException {
		//固定资产借入借出

		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0){
			if (!FixedAssetsDialog.askForKeepBcode()) return;
		}

		// The quoted department prefix is used in both the month-log filter and the card picker.
		String bcode = sqlQuote(FixedAssetsApp.findBcodeInsert());
		String sFlags4=JDBC.sqlModFunction("flags",4);
		String sFlags2=JDBC.sqlModFunction("flags",2);
		String sFlags8=JDBC.sqlModFunction("flags",8);
		Object[][] obj=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("
					+sFlags2+"<>"+sFlags4+" or "+sFlags4+"<> "+sFlags8
					+") and (bcode like '"+bcode+"%') order by year,month");

		//Ordered ascending, so the latest month log is at obj.length-1.
		if (obj.length<=0){
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		int len=obj.length;
		int obegin_year=((Number)obj[0][0]).intValue();
		int obegin_month=((Number)obj[0][1]).intValue();

		int o_year=((Number)obj[len-1][0]).intValue();
		int o_month=((Number)obj[len-1][1]).intValue();

		// Bit 0x4 set always ends in the posted refusal.
		int flags=((Number)obj[len-1][3]).intValue();
		boolean iJz,iJzAgain;
		iJz=false;
		iJzAgain=false;
		if ((flags&0x4)==0x4) iJz=true;

		int outYear=o_year;
		int outMonth=o_month;

		if (iJz){
			//Already posted: the next month follows.
			iJzAgain=true;
			if (outMonth==12){
				outYear++;
				outMonth=1;
			}else{
				outMonth++;
			}
		}else{
			iJzAgain=false;
		}

		// A closed month blocks entry even when the posted flag is clear.
		if (obj[len-1][4]!=null){
			//Close account.
			JOptionPane.showMessageDialog(null,
					  "本月财务已结帐，禁止增加资产借入借出记录！",
					  "资产借入借出记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else if (iJzAgain){
			JOptionPane.showMessageDialog(null,
					  "本月已记帐，禁止增加资产借入借出记录！",
					  "资产借入借出记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			int[] ym={outYear,outMonth};
			// tblid 225 selects fa_lend in maintainSetupRecord.
			RecordTable recordtable=maintainSetupRecord(0,ym,225);
			recordtable.setFindKeys(new String[]{"fcode"});
			ErpdataDataWindow erpdataView=new ErpdataDataWindow();
			recordtable.openQueryDataSet(erpdataView,null,null,new String[]{"myear","mmonth"},new Object[]{ym[0]+"",ym[1]+""},false);
			ErpdataDataWindow.createTableInternalFrame("资产借入借出记录["+outYear+","+outMonth+"]",recordtable);

			TableColumn tablecolumn;
			tablecolumn=recordtable.getColumn("fcode");
			// Only active cards of the open month can be picked as the lent asset.
			String sql="select distinct fcode,fname from fa_card where year="+ym[0]+" and month="+ym[1]+" and status=1";
			if (FixedAssetsApp.getKeepVouByBCodeLevl()>0){
				sql += " and bcode like '"+bcode+"%'";
			}
			SelectCodeDialog selectcodedialog=new SelectCodeDialog(sql);
			selectcodedialog.setOption(8,false);
			selectcodedialog.setParam(0,1,0,25,"选择");
			tablecolumn.setAidInputer(selectcodedialog);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("fname");
			tablecolumn.setDataType(Variant.STRING);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("bcode");
			CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
			sql=" select bcode,bname,shortcode from bcode order by bcode";
			codenamesortedarray.loadFromJdbc(null,sql);
			tablecolumn.setCodeNameMap(codenamesortedarray);
			recordtable.refreshPaint();

			//公式动态计算
			sql="select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=225 order by fldid";
			Object[][] objcolumns=JDBC.sqlSelect3((Connection)null,sql);

			// The formula name uses 借进借出 while the window titles use 借入借出; the stored definition
			// must match this text exactly.
			String[] expl={"资产借进借出记录公式"};

			// The same 4, 2 category as the other forms is searched.
			String exp=Erpdata.getDefContent(null,4,2,expl[0]);

			if (exp == null){
		  		Message.out.println(expl[0]+"没有定义");
				return;
			}
			Tac caltest=new Tac();
			for (int i=0;i<objcolumns.length;i++){
				caltest.addRwName(0,objcolumns[i][2],objcolumns[i][1]);
			}

			// Hooking the parsed formula is the last step, after columns and maps are in place.
			caltest.setRwObject(recordtable.getDataSet());
			caltest.yaccParse(exp);
			recordtable.setTacOnPostEditingValue(caltest);
		}
	}

	/**
	 * Same flow as facardMaintainRecord for tblid 226 and fa_reject, with the check command
	 * accepted.
	 */
	public static final void facardRejectRecord() throws java.sql.SQLException,
			DataSetException,Yacc.YaccErrorException,java.io.IOException {
		//固定资产报废处理

		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0){
			if (!FixedAssetsDialog.askForKeepBcode()) return;
		}

		// The quoted department prefix feeds the month-log filter and the picker.
		String bcode = sqlQuote(FixedAssetsApp.findBcodeInsert());
		String sFlags4=JDBC.sqlModFunction("flags",4);
		String sFlags2=JDBC.sqlModFunction("flags",2);
		String sFlags8=JDBC.sqlModFunction("flags",8);
		Object[][] obj=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("
					+sFlags2+"<>"+sFlags4+" or "+sFlags4+"<> "+sFlags8
					+") and (bcode like '"+bcode+"%') order by year,month");

		//Ordered ascending, so the latest month log is at obj.length-1.
		if (obj.length<=0){
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		int len=obj.length;
		int obegin_year=((Number)obj[0][0]).intValue();
		int obegin_month=((Number)obj[0][1]).intValue();

		int o_year=((Number)obj[len-1][0]).intValue();
		int o_month=((Number)obj[len-1][1]).intValue();

		// Flags of the latest logged month decide whether entry is allowed.
		int flags=((Number)obj[len-1][3]).intValue();
		boolean iJz,iJzAgain;
		iJz=false;
		iJzAgain=false;
		if ((flags&0x4)==0x4) iJz=true;

		int outYear=o_year;
		int outMonth=o_month;

		if (iJz){
			//Already posted: the next month follows.
			iJzAgain=true;
			if (outMonth==12){
				outYear++;
				outMonth=1;
			}else{
				outMonth++;
			}
		}else{
			iJzAgain=false;
		}

		// Closed months are refused first, then posted ones.
		if (obj[len-1][4]!=null){
			//Close account.
			JOptionPane.showMessageDialog(null,
					  "本月财务已结帐，禁止增加资产报废处理记录！",
					  "资产报废处理记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else if (iJzAgain){
			JOptionPane.showMessageDialog(null,
					  "本月已记帐，禁止增加资产报废处理记录！",
					  "资产报废处理记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			int[] ym={outYear,outMonth};
			// tblid 226 selects fa_reject in maintainSetupRecord.
			RecordTable recordtable=maintainSetupRecord(0,ym,226);
			recordtable.setFindKeys(new String[]{"fcode"});
			// The scrapping form accepts the check command like the maintenance and handover
			// forms.
			recordtable.setAcceptActionCommands(new String[]{"check"});
			ErpdataDataWindow erpdataView=new ErpdataDataWindow();
			recordtable.openQueryDataSet(erpdataView,null,null,new String[]{"myear","mmonth"},new Object[]{ym[0]+"",ym[1]+""},false);
			ErpdataDataWindow.createTableInternalFrame("资产报废处理记录["+outYear+","+outMonth+"]",recordtable);

			TableColumn tablecolumn;
			tablecolumn=recordtable.getColumn("fcode");
			// Only active cards of the open month can be picked for scrapping.
			String sql="select distinct fcode,fname from fa_card where year="+ym[0]+" and month="+ym[1]+" and status=1";
			if (FixedAssetsApp.getKeepVouByBCodeLevl()>0){
				sql += " and bcode like '"+bcode+"%'";
			}
			SelectCodeDialog selectcodedialog=new SelectCodeDialog(sql);
			selectcodedialog.setOption(8,false);
			selectcodedialog.setParam(0,1,0,25,"选择");
			tablecolumn.setAidInputer(selectcodedialog);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("fname");
			tablecolumn.setDataType(Variant.STRING);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("bcode");
			CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
			sql=" select bcode,bname,shortcode from bcode order by bcode";
			codenamesortedarray.loadFromJdbc(null,sql);
			tablecolumn.setCodeNameMap(codenamesortedarray);
			recordtable.refreshPaint();

			//公式动态计算
			sql="select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=226 order by fldid";
			Object[][] objcolumns=JDBC.sqlSelect3((Connection)null,sql);

			// The scrapping formula is stored under this name.
			String[] expl={"资产报废记录公式"};

			// Without a stored definition the form stays open and only a log message is written.
			String exp=Erpdata.getDefContent(null,4,2,expl[0]);

			if (exp == null){
		  		Message.out.println(expl[0]+"没有定义");
				return;
			}
			Tac caltest=new Tac();
			for (int i=0;i<objcolumns.length;i++){
				caltest.addRwName(0,objcolumns[i][2],objcolumns[i][1]);
			}

			caltest.setRwObject(recordtable.getDataSet());
			caltest.yaccParse(exp);
			recordtable.setTacOnPostEditingValue(caltest);
		}
	}

	/**
	 * Same flow as facardMaintainRecord for tblid 227 and fa_handover, with the check command
	 * accepted.
	 */
	public static final void facardHandoverRecord() throws java.sql.SQLException,
			DataSetException,Yacc.YaccErrorException,java.io.IOException {
		//固定资产移动表

		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0){
			if (!FixedAssetsDialog.askForKeepBcode()) return;
		}

		// The quoted prefix limits both month logs and picker rows.
		String bcode = sqlQuote(FixedAssetsApp.findBcodeInsert());
		String sFlags4=JDBC.sqlModFunction("flags",4);
		String sFlags2=JDBC.sqlModFunction("flags",2);
		String sFlags8=JDBC.sqlModFunction("flags",8);
		Object[][] obj=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("
					+sFlags2+"<>"+sFlags4+" or "+sFlags4+"<> "+sFlags8
					+") and (bcode like '"+bcode+"%') order by year,month");

		//Ordered ascending, so the latest month log is at obj.length-1.
		if (obj.length<=0){
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		int len=obj.length;
		int obegin_year=((Number)obj[0][0]).intValue();
		int obegin_month=((Number)obj[0][1]).intValue();

		int o_year=((Number)obj[len-1][0]).intValue();
		int o_month=((Number)obj[len-1][1]).intValue();

		// The latest month's flags decide whether entry is allowed.
		int flags=((Number)obj[len-1][3]).intValue();
		boolean iJz,iJzAgain;
		iJz=false;
		iJzAgain=false;
		if ((flags&0x4)==0x4) iJz=true;

		int outYear=o_year;
		int outMonth=o_month;

		if (iJz){
			//Already posted: the next month follows.
			iJzAgain=true;
			if (outMonth==12){
				outYear++;
				outMonth=1;
			}else{
				outMonth++;
			}
		}else{
			iJzAgain=false;
		}

		// A closed month is refused before the posted check.
		if (obj[len-1][4]!=null){
			//Close account.
			JOptionPane.showMessageDialog(null,
					  "本月财务已结帐，禁止增加资产移动表记录！",
					  "资产移动表记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else if (iJzAgain){
			JOptionPane.showMessageDialog(null,
					  "本月已记帐，禁止增加资产移动表记录！",
					  "资产移动表记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			int[] ym={outYear,outMonth};
			// tblid 227 selects fa_handover in maintainSetupRecord.
			RecordTable recordtable=maintainSetupRecord(0,ym,227);
			recordtable.setFindKeys(new String[]{"fcode"});
			// The handover form accepts the check command.
			recordtable.setAcceptActionCommands(new String[]{"check"});
			ErpdataDataWindow erpdataView=new ErpdataDataWindow();
			recordtable.openQueryDataSet(erpdataView,null,null,new String[]{"myear","mmonth"},new Object[]{ym[0]+"",ym[1]+""},false);
			ErpdataDataWindow.createTableInternalFrame("资产移动表记录["+outYear+","+outMonth+"]",recordtable);

			TableColumn tablecolumn;
			tablecolumn=recordtable.getColumn("fcode");
			// Only active cards of the open month appear in the picker.
			String sql="select distinct fcode,fname from fa_card where year="+ym[0]+" and month="+ym[1]+" and status=1";
			if (FixedAssetsApp.getKeepVouByBCodeLevl()>0){
				sql += " and bcode like '"+bcode+"%'";
			}
			SelectCodeDialog selectcodedialog=new SelectCodeDialog(sql);
			selectcodedialog.setOption(8,false);
			selectcodedialog.setParam(0,1,0,25,"选择");
			tablecolumn.setAidInputer(selectcodedialog);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("fname");
			tablecolumn.setDataType(Variant.STRING);
			tablecolumn.setOptions(512,true);
			tablecolumn=recordtable.getColumn("bcode");
			CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
			sql=" select bcode,bname,shortcode from bcode order by bcode";
			codenamesortedarray.loadFromJdbc(null,sql);
			tablecolumn.setCodeNameMap(codenamesortedarray);
			recordtable.refreshPaint();

			//公式动态计算
			sql="select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=227 order by fldid";
			Object[][] objcolumns=JDBC.sqlSelect3((Connection)null,sql);

			// The handover formula is stored under this name.
			String[] expl={"资产移动记录公式"};

			String exp=Erpdata.getDefContent(null,4,2,expl[0]);

			if (exp == null){
		  		Message.out.println(expl[0]+"没有定义");
				return;
			}
			Tac caltest=new Tac();
			for (int i=0;i<objcolumns.length;i++){
				caltest.addRwName(0,objcolumns[i][2],objcolumns[i][1]);
			}

			// The formula is bound to this form's dataset before parsing and hooking.
			caltest.setRwObject(recordtable.getDataSet());
			caltest.yaccParse(exp);
			recordtable.setTacOnPostEditingValue(caltest);
		}
	}

	/**
	 * Builds an unopened RecordTable form for one month: the source table comes from tblid, fixed
	 * header cells fill rows 1 and 2, then each flddef field with fldid above 10 is laid out two
	 * per row beneath them with its colour, input flag and code list. Callers open the dataset and
	 * attach pickers afterwards through getColumn on the columns added here.
	 */
	public static final RecordTable maintainSetupRecord(
				int recordingMode,
				int[] ym,int tblid) throws SQLException,DataSetException{
		// The custom table receives tblid, ym and recordingMode alongside the layout built below.
		RecordTable recordtable=new FixedAssetsOtherAppRecordTable(tblid,ym,recordingMode);
		String sql="";
		// tblid picks the table: 222 fa_maintain, 223 fa_insurance, 225 fa_lend, 226 fa_reject,
		// 227 fa_handover; any other value leaves the query as an empty string.
		if (tblid==222)
			sql=" select * from fa_maintain where myear="+ym[0]+" and mmonth="+ym[1];
		else if (tblid==223)
			sql=" select * from fa_insurance where myear="+ym[0]+" and mmonth="+ym[1];
		else if (tblid==225)
			sql=" select * from fa_lend where myear="+ym[0]+" and mmonth="+ym[1];
		else if (tblid==226)
			sql=" select * from fa_reject where myear="+ym[0]+" and mmonth="+ym[1];
		else if (tblid==227)
			sql=" select * from fa_handover where myear="+ym[0]+" and mmonth="+ym[1];
		recordtable.setDatasetQuery(sql);
		// Only definitions with fldid above 10 are laid out by the loop; result columns are 1
		// fldname, 2 flddisplayname, 4 fldhint, 5 fldtext and 6 fldint.
		sql="select fldid,fldname,flddisplayname,fldtype,fldhint,fldtext,fldint from flddef where tblid="+tblid+" and fldid>10 order by fldid";
		Object[][] objcolumns=JDBC.sqlSelect3((Connection)null,sql);
		// Row 1: the 编号 caption at column 1 with fcode spanning columns 2-3, then the 名称 caption
		// at column 4 with fname spanning 5-8.
		TableStaticCell tablestaticcell=new TableStaticCell();
		tablestaticcell.displayCaption="编号";
		tablestaticcell.setGridRect(1,1,1,1);
		tablestaticcell.cellId="fcode";
		tablestaticcell.setOptions(8,true);
		recordtable.addStaticCell(tablestaticcell);

		TableColumn tablecolumn=new TableColumn();
		tablecolumn.setCellId("fcode","编号");
		tablecolumn.setGridRect(2,1,2,1);
		tablecolumn.foreground=Color.blue;
		recordtable.addColumn(tablecolumn);
		// fcode, fname and tcode take their read-only state from readOnly, which checks the tblid
		// 222 definitions whatever tblid this form uses.
		boolean bRead=readOnly("fcode");
		tablecolumn.setOptions(256,bRead);
		tablestaticcell=new TableStaticCell();
		tablestaticcell.displayCaption="名称";
		tablestaticcell.setGridRect(4,1,1,1);
		tablestaticcell.cellId="fname";
		tablestaticcell.setOptions(8,true);
		recordtable.addStaticCell(tablestaticcell);

		tablecolumn=new TableColumn();
		tablecolumn.setCellId("fname","名称");
		tablecolumn.setGridRect(5,1,4,1);
		tablecolumn.foreground=Color.blue;
		recordtable.addColumn(tablecolumn);
		bRead=readOnly("fname");
		tablecolumn.setOptions(256,bRead);

		// Row 2: the 资产类别 caption at column 1 with tcode spanning 2-4, then year at 5-6 and month
		// at 7-8.
		tablestaticcell=new TableStaticCell();
		tablestaticcell.displayCaption="资产类别";
		tablestaticcell.setGridRect(1,2,1,1);
		tablestaticcell.cellId="tcode";
		tablestaticcell.setOptions(8,true);
		recordtable.addStaticCell(tablestaticcell);
		tablecolumn=new TableColumn();
		tablecolumn.setCellId("tcode","资产类别");
		tablecolumn.setGridRect(2,2,3,1);
		tablecolumn.foreground=Color.blue;
		recordtable.addColumn(tablecolumn);
		bRead=readOnly("tcode");
		tablecolumn.setOptions(256,bRead);

		tablestaticcell=new TableStaticCell();
		tablestaticcell.displayCaption="年度";
		tablestaticcell.setGridRect(5,2,1,1);
		tablestaticcell.cellId="myear";
		tablestaticcell.setOptions(8,true);
		recordtable.addStaticCell(tablestaticcell);
		tablecolumn=new TableColumn();
		tablecolumn.setCellId("myear","年度");
		tablecolumn.setGridRect(6,2,1,1);
		tablecolumn.foreground=Color.blue;
		// Year and month get option 512 and never go through readOnly.
		tablecolumn.setOptions(512,true);
		recordtable.addColumn(tablecolumn);

		tablestaticcell=new TableStaticCell();
		tablestaticcell.displayCaption="月度";
		tablestaticcell.setGridRect(7,2,1,1);
		tablestaticcell.cellId="mmonth";
		tablestaticcell.setOptions(8,true);
		recordtable.addStaticCell(tablestaticcell);
		tablecolumn=new TableColumn();
		tablecolumn.setCellId("mmonth","月度");
		tablecolumn.setGridRect(8,2,1,1);
		tablecolumn.foreground=Color.blue;
		tablecolumn.setOptions(512,true);
		recordtable.addColumn(tablecolumn);

		//Each further field takes a caption cell plus a 3-cell editor, 8 cells per row.
		int begin=16;
		// row keeps the last grid row used so the height array below can be sized after the loop.
		int row=0;
		for (int i=0;i<objcolumns.length;i++){
			String colid,coldisplayname;
			int hint;
			// Field ids are lower-cased fldname values, so dataset column names must match them in
			// lower case.
			colid=objcolumns[i][1].toString().toLowerCase();
			coldisplayname=objcolumns[i][2].toString();
			// A null or non-numeric fldhint counts as 0, which leaves the lowest bit clear and the
			// field grey.
			hint=(objcolumns[i][4]!=null && objcolumns[i][4] instanceof Number)?
					((Number)objcolumns[i][4]).intValue():0;
			// begin counts cells from the top-left, eight per row, so 16 starts at row 3 column 1:
			// the first field has its caption at (1,3) and editor at 2-4, the second (begin 20)
			// caption at (5,3) and editor at 6-8, the third (begin 24) wraps to (1,4).
			int col=begin%8+1;
			row=begin/8+1;

			TableStaticCell tableStaticCell=new TableStaticCell();
			tableStaticCell.displayCaption=coldisplayname;
			tableStaticCell.cellId=colid;
			tableStaticCell.setGridRect(col,row,1,1);
			tableStaticCell.setOptions(8,true);
			recordtable.addStaticCell(tableStaticCell);

			TableColumn tableColumn=new TableColumn();
			tableColumn.setCellId(colid,coldisplayname);
			// The current user code is what likeOneOf matches against the field's department list.
			String user=ErpdataConfig.getCurrentConfig().curUserCode;
			// A null fldtext is treated as no department list.
			String fldtext=(objcolumns[i][5]!=null)?objcolumns[i][5].toString():"";
			// With no department list a field is blue and editable only if the lowest hint bit is
			// set; with a list the user code must also match it. Otherwise the field is grey with
			// option 256 set, the flag readOnly's result feeds for header columns; hint 3 gives an
			// editable field, hint 2 a grey one.
			if (fldtext.equals("")){
				tableColumn.foreground=Color.blue;
				tableColumn.setOptions(256,false);
				if ((hint&1)!=1){
					//Not allowable input.
					tableColumn.foreground=Color.gray;
					tableColumn.setOptions(256,true);
				}
			}else{
				// A list whose patterns the user code does not match makes the field grey and sets
				// option 256 regardless of hint.
				boolean bInDepartment=Utilities.likeOneOf(user,fldtext);
				if (bInDepartment){
					tableColumn.foreground=Color.blue;
					tableColumn.setOptions(256,false);
					if ((hint&1)!=1){
						//Not allowable input.
						tableColumn.foreground=Color.gray;
						tableColumn.setOptions(256,true);
					}
				}else{
					tableColumn.foreground=Color.gray;
					tableColumn.setOptions(256,true);
				}
			}

			// A non-null fldint names an expl code list: codes with expltype equal to fldint are
			// loaded here, and the field shows their names with option bits 33554560 set.
			if (objcolumns[i][6]!=null){
				int fldint=((Number)objcolumns[i][6]).intValue();
				CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
				codenamesortedarray.loadFromJdbc(null,"select explcode,expl from expl where expltype="+fldint);
				tableColumn.setCodeNameMap(codenamesortedarray);
				tableColumn.setOptions(33554560,true);
			}
			// The editor spans three cells to the right of its caption.
			tableColumn.setGridRect(col+1,row,3,1);
			recordtable.addColumn(tableColumn);
			// Four cells per field gives two fields per eight-cell row.
			begin+=4;
		}

		// One height per grid row from 0 to the last used row: 32 for row 0 and 26 for the rest;
		// with three fields row ends at 4, so five heights are set.
		int[] grsz=new int[row+1];
		grsz[0]=32;
		for (int i=1;i<grsz.length;i++) grsz[i]=26;
		// Column widths are 20 for column 0 and 90 for each of columns 1 to 8 used by the layout.
		recordtable.setGridXY(new int[]{20,90,90,90,90,90,90,90,90},grsz);
		return recordtable;
	}


	/**
	 * Returns true when the flddef row with tblid 222 and this fldname has a department list the
	 * current user code does not match; a null lookup result returns false, leaving the field
	 * editable.
	 */
	public static final boolean readOnly(String fcode) throws SQLException,DataSetException {
		// The field name is quoted before being placed in the SQL text.
		String sql=" select fldtext from flddef where tblid=222 and fldname='"+sqlQuote(fcode)+"'";
		String fldtext=JDBC.sqlSelectString((Connection)null,sql);
		if (fldtext==null) return false;
		String sShang=ErpdataConfig.getCurrentConfig().curUserCode;
		boolean bRead=Utilities.likeOneOf(sShang,fldtext);
//本文本框对应的部门不匹配，不能录入。则只能读。
		return !bRead;
	}

	/**
	 * Doubles each single quote for SQL literals, so a'b becomes a''b; null is returned as null.
	 */
	private static String sqlQuote(String s){
		return (s==null)?null:s.replace("'","''");
	}


	public static String idKeepBcode="",nameKeepBcode="";
	/**
	 * Prints a dataset with the stored physical-ledger format: the dataset becomes the print's row
	 * source, the code-name macros from defineFacardMacro are registered, then the format is
	 * loaded under category 4, 1 by a name pattern ending in %. A failed load returns silently
	 * without preview.
	 */
	public static final void printSW(DataSet dataset) throws SQLException,DataSetException,
		PrintFormat.PrintFormatErrorException,IOException,Yacc.YaccErrorException {
	    Print print = new Print();
	    print.setRwObjectFromDataSet(dataset);
		defineFacardMacro(print);
		// Macros are defined before loading so the format's expressions can refer to them.
		boolean bSuccess=print.loadFromDef(4,1,"固定资产实物台帐/固定资产实物台帐:%");
		if (!bSuccess) return;
		if (MainApp.isDebug){
			Message.out.println("print");
		}
	    // preparePrint must run before preview, which opens with no parent component.
	    print.preparePrint();
	    print.preview(null);
	}

	/**
	 * sTcodeName is the asset category code and sCorpPle the department prefix read by
	 * facardSWQuery; the other two are not read here.
	 */
	public static String sTcodeNamea,sTcodeName,sCorpPlea,sCorpPle;
	/**
	 * Builds an in-memory ledger of active cards (status 1) for one month, one category and one
	 * department prefix, adds extra attribute columns when the category defines them, and shows it
	 * in a grid whose print action calls printSW.
	 */
	public static final void facardSWQuery() throws SQLException,DataSetException {
		if (!FixedAssetsOtherDialog.askForSWQuery()) return;
		// The dialog leaves the chosen year and month in DialogPanel.dateValue; null means nothing
		// was chosen.
		int[] ym=DialogPanel.dateValue;
		if (ym==null) return;
		// fjcode of the category names its expl attribute list; a value of 0 means no extra
		// attribute columns.
		int tcodetype = JDBC.sqlSelectInt((Connection)null," select fjcode from fa_tcode where tcode='"+sqlQuote(sTcodeName)+"'");
		boolean bHasTcodeInfo = (tcodetype!=0)?true:false;

		// Overriding print sends the grid's current dataSet to printSW; any failure is only
		// written to the message log.
		GridTable gridtable=new GridTable(){
			public void print(){
				try{
					FixedAssetsOtherApp.printSW(dataSet);
				}catch(Exception exception){
					exception.printStackTrace(Message.out);
				}
			}
		};
		// Columns are added in display order: code, name, model, then one column per attribute,
		// then category, department, start date and the three amounts; the dataset opens only
		// after all columns exist.
		TableDataSet t = new TableDataSet();
		t.addColumn("fcode","资产编号",Variant.STRING);
		t.addColumn("fname","资产名称",Variant.STRING);
		t.addColumn("model","规格型号",Variant.STRING);
		String fldname="";
		if (bHasTcodeInfo){
			// Each expl row of that type becomes a string column named explcode plus _attr,
			// captioned with the expl text; explcode 03 with text color gives column 03_attr
			// captioned color, and the caption later keys the fa_addattr lookup.
			Object[][] obj = JDBC.sqlSelect3((Connection)null,"select explcode,expl from expl where expltype="+tcodetype+" order by explcode");
			if (obj.length>0){
				for (int i=0;i<obj.length;i++){
					Object objx=obj[i][0];
					fldname = objx.toString() + "_attr";
					Object objy=obj[i][1];
					t.addColumn(fldname,objy.toString(),Variant.STRING);
				}
			}
		}
		t.addColumn("tcode","资产类别",Variant.STRING);
		t.addColumn("bcode","使用部门",Variant.STRING);
		t.addColumn("bdate","始用日期",Variant.DATE);
		t.addColumn("ovalue","原值",Variant.BIGDECIMAL);
		t.addColumn("tdepr","累计折旧",Variant.BIGDECIMAL);
		t.addColumn("nvalue","净值",Variant.BIGDECIMAL);
		t.open();
//按条件查询并且赋值
		String sqlStatement = "select fcode,fname,tcode,bcode,bdate,ovalue,tdepr,nvalue,model from fa_card where year="+ym[0]+" and month="+ym[1]+" "
			+" and tcode='"+sqlQuote(sTcodeName)+"' and status=1 ";
		// The department prefix is always applied here, unlike the record forms that apply it only
		// when getKeepVouByBCodeLevl() is positive.
		sqlStatement += " and bcode like '"+sqlQuote(sCorpPle)+"%'";
		// Select positions 0 to 8 are copied by index below, with model last even though it is
		// shown third.
		Object[][] obj = JDBC.sqlSelect3((Connection)null,sqlStatement);
		for (int i=0;i<obj.length;i++){
			// Each card gets a new row that is filled and then posted before the next one.
			t.insertRow(false);
			// A null card code becomes empty text for the attribute lookups.
			String sFcode = (obj[i][0]!=null)?obj[i][0].toString():"";
//set to t columns.
			Utilities.setObjectToDataSetColumn(t,"fcode",obj[i][0]);
			Utilities.setObjectToDataSetColumn(t,"fname",obj[i][1]);
			Utilities.setObjectToDataSetColumn(t,"tcode",obj[i][2]);
			Utilities.setObjectToDataSetColumn(t,"bcode",obj[i][3]);
			Utilities.setObjectToDataSetColumn(t,"bdate",obj[i][4]);
			Utilities.setObjectToDataSetColumn(t,"ovalue",obj[i][5]);
			Utilities.setObjectToDataSetColumn(t,"tdepr",obj[i][6]);
			Utilities.setObjectToDataSetColumn(t,"nvalue",obj[i][7]);
			Utilities.setObjectToDataSetColumn(t,"model",obj[i][8]);
			//获得扩展
			if (bHasTcodeInfo){
				// Every _attr column costs one fa_addattr query per card, matched by card code and
				// column caption; 50 cards with 4 attributes run 200 queries.
				for (int j=0;j<t.getColumnCount();j++){
					Column column = t.getColumn(j);
					if (column.getColumnName().endsWith("_attr")){
						String caption =  column.getCaption();
						String res = JDBC.sqlSelectString((Connection)null,
							"select attrtext from fa_addattr where fcode='"+sqlQuote(sFcode)+"' and attrtitle='"+sqlQuote(caption)+"' ");
						t.setString(column.getColumnName(),res);
					}
				}
			}
			// Posting commits the row so the next insertRow starts fresh.
			t.post();
		}
		// The grid shows the filled dataset directly rather than querying the database.
		gridtable.setDataSet(t);
		gridtable.setFindKeys(new String[]{"fcode"});
		gridtable.setRwFlags(1,true);
		ErpdataDataWindow erpdataView=new ErpdataDataWindow();
		ErpdataDataWindow.createTableInternalFrame("资产实物台帐查询",gridtable);
	}

	public static int icheckType;
	/**
	 * Holds the chosen check type as code:name text; facardCheckNote splits it at the first colon.
	 */
	public static Object ocheckType;


	/**
	 * Opens the stock-check entry grid on fa_check for the latest logged month, with a column set
	 * chosen by the check type code, then applies the check formula named from the tblid 228
	 * definitions.
	 */
	public static final void facardCheckNote() throws java.sql.SQLException,
			DataSetException,Yacc.YaccErrorException,java.io.IOException {
		//固定资产盘赢盘亏

		if (!FixedAssetsOtherDialog.askForFacardCheck()) return;

		//ocheckType is "<type code>:<display name>".
		String scode=ocheckType.toString();
		// 01:X gives checkstr 01 and pathsubname X, which goes into the window title; a colon at
		// position 0 or no colon leaves both null.
		int IndexOf=scode.indexOf(":");
		String checkstr=null;
		String pathsubname=null;
		if (IndexOf>0){
			checkstr=scode.substring(0,IndexOf);
			pathsubname=scode.substring(IndexOf+1);
		}

		// The department prompt follows the check type choice.
		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0){
			if (!FixedAssetsDialog.askForKeepBcode()) return;
		}

		// The quoted prefix filters month logs and, for codes other than 01, the card picker.
		String bcode = sqlQuote(FixedAssetsApp.findBcodeInsert());
		String sFlags4=JDBC.sqlModFunction("flags",4);
		String sFlags2=JDBC.sqlModFunction("flags",2);
		String sFlags8=JDBC.sqlModFunction("flags",8);
		Object[][] obj=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("
					+sFlags2+"<>"+sFlags4+" or "+sFlags4+"<> "+sFlags8
					+") and (bcode like '"+bcode+"%') order by year,month");

		//Ordered ascending, so the latest month log is at obj.length-1.
		if (obj.length<=0){
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		int len=obj.length;
		int obegin_year=((Number)obj[0][0]).intValue();
		int obegin_month=((Number)obj[0][1]).intValue();

		int o_year=((Number)obj[len-1][0]).intValue();
		int o_month=((Number)obj[len-1][1]).intValue();

		// The same flag and close-marker rules as the other entry forms decide whether the grid
		// opens.
		int flags=((Number)obj[len-1][3]).intValue();
		boolean iJz,iJzAgain;
		iJz=false;
		iJzAgain=false;
		if ((flags&0x4)==0x4) iJz=true;

		int outYear=o_year;
		int outMonth=o_month;

		if (iJz){
			//Already posted: the next month follows.
			iJzAgain=true;
			if (outMonth==12){
				outYear++;
				outMonth=1;
			}else{
				outMonth++;
			}
		}else{
			iJzAgain=false;
		}

		// A closed month is refused before the posted check.
		if (obj[len-1][4]!=null){
			//Close account.
			JOptionPane.showMessageDialog(null,
					  "本月财务已结帐，禁止增加资产盘赢盘亏记录！",
					  "资产盘赢盘亏记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else if (iJzAgain){
			JOptionPane.showMessageDialog(null,
					  "本月已记帐，禁止增加资产盘赢盘亏记录！",
					  "资产盘赢盘亏记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			int[] ym={outYear,outMonth};

			// The check table is a plain grid rather than a laid-out record form, built with ym.
			GridTable recordtable=new FixedAssetsOtherAppCheckTable(ym);

			// The grid reads every fa_check row of the month.
			recordtable.setDatasetQuery(" select * from fa_check where myear="+ym[0]+" and mmonth="+ym[1]+"");
			// The check command is accepted on this grid.
			recordtable.setAcceptActionCommands(new String[]{"check"});
			// Code 01 shows replacement value and estimated depreciation (pyovalue, pygjzj); any
			// other code shows original value and accumulated depreciation (pkyz, pktdepr).
			if (checkstr.equals("01")){
				recordtable.addColumns(
					new String[]{"fcode","fname","tcode","type"
						,"pyovalue"
						,"pygjzj"
						,"sbcode","reason"
					},
					new String[]{"资产编号","资产名称","资产类别","类型"
					,"重置价值"
					,"估计折旧"
					,"使用部门","原因"
					});
			}else{
				recordtable.addColumns(
					new String[]{"fcode","fname","tcode","type"
						,"pkyz"
						,"pktdepr"
						,"sbcode","reason"
					},
					new String[]{"资产编号","资产名称","资产类别","类型"
					,"原值"
					,"已提折旧"
					,"使用部门","原因"
					});
			}
			ErpdataDataWindow erpdataView=new ErpdataDataWindow();
			// type is passed with year and month as strings, pairing it with checkstr.
			recordtable.openQueryDataSet(erpdataView,null,null,new String[]{"myear","mmonth","type"},new Object[]{ym[0]+"",ym[1]+"",checkstr},false);
			ErpdataDataWindow.createTableInternalFrame("资产"+pathsubname+"记录["+outYear+","+outMonth+"]",recordtable);

			// Categories can be picked from all of fa_tcode and are shown by name.
			TableColumn tablecolumn=recordtable.getColumn("tcode");
			SelectCodeDialog selectcodedialog=new SelectCodeDialog(" select tcode,tname from fa_tcode order by tcode");
			selectcodedialog.setOption(8,false);
			selectcodedialog.setParam(0,1,0,26,"选择");
			tablecolumn.setAidInputer(selectcodedialog);
			tablecolumn.setOptions(512,true);
			CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
			codenamesortedarray.loadFromJdbc(null," select tcode,tname from fa_tcode order by tcode");
			tablecolumn.setCodeNameMap(codenamesortedarray);


			// Only codes other than 01 get an fcode picker of active cards for the month ordered
			// by code; with 01 no picker is attached.
			if (!checkstr.equals("01")){
				tablecolumn=recordtable.getColumn("fcode");
				String sql=" select fcode,fname from fa_card where year="+ym[0]+" and month="+ym[1]+" and status=1";
				if (FixedAssetsApp.getKeepVouByBCodeLevl()>0){
					sql += " and bcode like '"+bcode+"%'";
				}
				sql += " order by fcode";
				selectcodedialog=new SelectCodeDialog(sql);
				selectcodedialog.setOption(8,false);
				selectcodedialog.setParam(0,1,0,26,"选择");
				tablecolumn.setAidInputer(selectcodedialog);
				tablecolumn.setOptions(512,true);
			}
			// type is shown narrow with option 256 set.
			tablecolumn=recordtable.getColumn("type");
			tablecolumn.setDisplayWidth(64);
			tablecolumn.setOptions(256,true);
			// sbcode gets a department picker and shows department names.
			tablecolumn=recordtable.getColumn("sbcode");
			selectcodedialog=new SelectCodeDialog(" select bcode,bname,shortcode from bcode order by bcode");
			selectcodedialog.setOption(8,false);
			selectcodedialog.setParam(0,1,2,26,"选择");
			tablecolumn.setAidInputer(selectcodedialog);
			tablecolumn.setOptions(512,true);
			codenamesortedarray=new CodeNameSortedArray();
			codenamesortedarray.loadFromJdbc(null," select bcode,bname,shortcode from bcode order by bcode");
			tablecolumn.setCodeNameMap(codenamesortedarray);
			// reason gets a multi-line editor.
			tablecolumn=recordtable.getColumn("reason");
			tablecolumn.setMutilineTextAidInputer();

			recordtable.refreshPaint();

			// Both branches read the tblid 228 definitions, so formula names are the same for
			// every check type.
			String sql=null;
			if (checkstr.equals("01"))
				sql="select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=228 order by fldid";
			else sql="select fldid,fldname,flddisplayname,fldtype,fldhint from flddef where tblid=228 order by fldid";
			Object[][] objcolumns=JDBC.sqlSelect3((Connection)null,sql);

			String[] expl={"资产盘赢盘亏记录公式"};

			// The stock-check formula is looked up under this name; a missing one leaves the grid
			// without calculations.
			String exp=Erpdata.getDefContent(null,4,2,expl[0]);

			if (exp == null){
		  		Message.out.println(expl[0]+"没有定义");
				return;
			}
			Tac caltest=new Tac();
			for (int i=0;i<objcolumns.length;i++){
				caltest.addRwName(0,objcolumns[i][2],objcolumns[i][1]);
			}

			// The formula is bound to the grid's dataset, parsed, then run after each posted edit.
			caltest.setRwObject(recordtable.getDataSet());
			caltest.yaccParse(exp);
			recordtable.setTacOnPostEditingValue(caltest);
		}
	}

	/**
	 * Registers code/name lookup tables and macros on a Print so formats can show names for codes:
	 * departments (with one macro per code level), categories, usage states, accounting methods
	 * and depreciation methods. Each table is attached with setRwObject, and the returned index is
	 * what the names and macros refer to.
	 */
	public static final void defineFacardMacro(Print print) throws SQLException,DataSetException,
				Yacc.YaccErrorException,java.io.IOException {
	    CodeNameHashtable codenamehashtable = new CodeNameHashtable();
	    codenamehashtable.loadFromJdbc(null,"select bcode,bname from bcode order by bcode");
		//To define global macro keys.
	    int rwindex = print.setRwObject(codenamehashtable);
		// 部门码 names the bcode field of row object 0; the department macros below all start from
		// it.
		print.addRwName(0,"部门码","bcode");
		// 部门名 and 全名 read the department table at rwindex, one by plain key and one with the *
		// form.
		print.addRwName(rwindex,"部门名","0.bcode");
		print.addRwName(rwindex,"全名","0.*bcode");

		//部门名1..n: department name at each code level.
		Object[][] obj=JDBC.sqlSelect3((Connection)null,"select codelen from codelevl where tblid=9 and levlid<>0");
		// maxlen accumulates level lengths, so each level's macro cuts the code to all characters
		// up to that level.
		int maxlen=0;
	    // One macro 部门名i per non-zero level of code table 9: lengths 2, 2, 3 give left 2, 4 and 7
	    // characters; a null length adds 0.
	    for (int i = 1; i <= obj.length; i++) {
			int len;
			len=(obj[i-1][0])!=null?((Number)obj[i-1][0]).intValue():0;
			maxlen=maxlen+len;
		    print.defineMacro("部门名"+i,
					"executeGetMethod("+rwindex+",stringLeft(部门码,"+maxlen+"))");
	    }

	    // Each later table gets a fresh hashtable and its own index from setRwObject.
	    codenamehashtable = new CodeNameHashtable();
	    codenamehashtable.loadFromJdbc(null,"select tcode,tname from fa_tcode order by tcode");
	    rwindex=print.setRwObject(codenamehashtable);
	    print.addRwName(rwindex,"类别名","0.tcode");

	    codenamehashtable = new CodeNameHashtable();
	    codenamehashtable.loadFromJdbc(null,"select scode,sname from fa_scode order by scode");
	    rwindex=print.setRwObject(codenamehashtable);
	    // 使用状态 calls get$ on the usage-state table with the scode key.
	    print.defineMacro("使用状态","get$("+rwindex+",\"0.scode\")");

	    // 核算方式 reads the accounting-method table by ocode.
	    codenamehashtable = new CodeNameHashtable();
	    codenamehashtable.loadFromJdbc(null,"select ocode,oname from fa_ocode order by ocode");
	    rwindex=print.setRwObject(codenamehashtable);
	    print.defineMacro("核算方式","get$("+rwindex+",\"0.ocode\")");

	    // 折旧方法 reads the depreciation-method table by dcode.
	    codenamehashtable = new CodeNameHashtable();
	    codenamehashtable.loadFromJdbc(null,"select dcode,dname from fa_dcode order by dcode");
	    rwindex=print.setRwObject(codenamehashtable);
	    print.defineMacro("折旧方法","get$("+rwindex+",\"0.dcode\")");
	}

	/**
	 * Opens the lease-in or lease-out entry form for the latest logged month: asks the mode,
	 * optionally the department, checks the month log like the other forms, then builds the form
	 * with setupLeaseTable and wires pickers, code maps and the lease formula by mode.
	 */
	public static final void writeLeaseManager() throws java.sql.SQLException,DataSetException,java.io.IOException,Yacc.YaccErrorException {

		// isLeaseMode is read only after this dialog returns true.
		if (!FixedAssetsOtherDialog.askForLeaseMode()) return;

		// The department prompt follows the mode choice.
		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0){
			if (!FixedAssetsDialog.askForKeepBcode()) return;
		}

		// The quoted prefix is used in the month-log filter and the lease-out card picker.
		String bcode = sqlQuote(FixedAssetsApp.findBcodeInsert());
		String sFlags4=JDBC.sqlModFunction("flags",4);
		String sFlags2=JDBC.sqlModFunction("flags",2);
		String sFlags8=JDBC.sqlModFunction("flags",8);
		Object[][] obj=JDBC.sqlSelect3((Connection)null,"select * from monthlogb where ("
					+sFlags2+"<>"+sFlags4+" or "+sFlags4+"<> "+sFlags8
					+") and (bcode like '"+bcode+"%') order by year,month");

		//Ordered ascending, so the latest month log is at obj.length-1.
		if (obj.length<=0){
			JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!","提示",JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		int len=obj.length;
		int obegin_year=((Number)obj[0][0]).intValue();
		int obegin_month=((Number)obj[0][1]).intValue();

		int o_year=((Number)obj[len-1][0]).intValue();
		int o_month=((Number)obj[len-1][1]).intValue();

		// Bit 0x4 of the latest month's flags leads to the posted refusal.
		int flags=((Number)obj[len-1][3]).intValue();
		boolean iJz,iJzAgain;
		iJz=false;
		iJzAgain=false;
		if ((flags&0x4)==0x4) iJz=true;

		int outYear=o_year;
		int outMonth=o_month;

		if (iJz){
			//Already posted: the next month follows.
			iJzAgain=true;
			if (outMonth==12){
				outYear++;
				outMonth=1;
			}else{
				outMonth++;
			}
		}else{
			iJzAgain=false;
		}

		// A closed month is refused before the posted check.
		if (obj[len-1][4]!=null){
			//Close account.
			JOptionPane.showMessageDialog(null,
					  "本月财务已结帐，禁止增加资产租入租出记录！",
					  "资产租入租出记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else if (iJzAgain){
			JOptionPane.showMessageDialog(null,
					  "本月已记帐，禁止增加资产租入租出记录！",
					  "资产租入租出记录["+o_year+"年,"+o_month+"月]",
					  JOptionPane.INFORMATION_MESSAGE);
			return;
		}else{
			int[] ym={outYear,outMonth};

			//leasemode_m:-1 is lease in,1 is lease out.
			int leasemode_m=1;
			// 0 maps to -1 and 1 to 1; any other value keeps the default 1. The -1 or 1 is what
			// fa_zrzc.type is filtered on and what the type column labels.
			if (isLeaseMode==0){
				leasemode_m=-1;
			}else if (isLeaseMode==1){
				leasemode_m=1;
			}
			// setupLeaseTable lays out tblid 229 fields with captions chosen by leasemode_m.
			RecordTable recordtable = setupLeaseTable(ym,leasemode_m);

			recordtable.setFindKeys(new String[]{"fcode"});
			// Lease out accepts check and viewdetail; lease in accepts only viewdetail.
			if (leasemode_m==1){
				recordtable.setAcceptActionCommands(new String[]{"check","viewdetail"});
			}else{
				recordtable.setAcceptActionCommands(new String[]{"viewdetail"});
			}

			ErpdataDataWindow erpdataView=new ErpdataDataWindow();
			// Year, month, type, usetime 0 and status 2 are passed as strings next to their column
			// names.
			recordtable.openQueryDataSet(erpdataView,null,null,
				new String[]{"myear","mmonth","type","usetime","status"},new Object[]{ym[0]+"",ym[1]+"",leasemode_m+"","0","2"},false);
			// Both modes share this window title.
			ErpdataDataWindow.createTableInternalFrame("资产租入租出记录["+outYear+","+outMonth+"]",recordtable);

			TableColumn tablecolumn;
			//fcode: picked from the cards only when leasing out.
			tablecolumn=recordtable.getColumn("fcode");
			String sql;
			// Only lease out picks fcode from active cards of the month, adding the department
			// prefix when getKeepVouByBCodeLevl() is positive.
			if (leasemode_m==1){
				sql="select distinct fcode,fname from fa_card where year="+ym[0]+" and month="+ym[1]+" and status=1";
				if (FixedAssetsApp.getKeepVouByBCodeLevl()>0){
					sql += " and bcode like '"+bcode+"%'";
				}
				SelectCodeDialog selectcodedialog=new SelectCodeDialog(sql);
				selectcodedialog.setOption(8,false);
				selectcodedialog.setParam(0,1,0,25,"选择");
				tablecolumn.setAidInputer(selectcodedialog);
				tablecolumn.setOptions(512,true);
			}
			tablecolumn=recordtable.getColumn("tcode");
			// Only lease in picks the category from fa_tcode; both modes show category names
			// through the map below.
			if (leasemode_m==-1){
				SelectCodeDialog selectcodedialog=new SelectCodeDialog("select tcode,tname from fa_tcode order by tcode");
				selectcodedialog.setOption(8,false);
				selectcodedialog.setParam(0,1,0,25,"选择");
				tablecolumn.setAidInputer(selectcodedialog);
				tablecolumn.setOptions(512,true);
			}
			CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
			codenamesortedarray.loadFromJdbc(null,"select tcode,tname from fa_tcode order by tcode");
			// Option 1024 is set on tcode in both modes before the name map is attached.
			tablecolumn.setOptions(1024,true);
			tablecolumn.setCodeNameMap(codenamesortedarray);
			//ccode:
			tablecolumn=recordtable.getColumn("ccode");
			// The customer picker lists ccode rows whose code is not a single space, searchable by
			// shortcode.
			SelectCodeDialog selectcodedialog=new SelectCodeDialog("select ccode,cname,shortcode from ccode where ccode<>' ' order by ccode");
			selectcodedialog.setOption(8,false);
			selectcodedialog.setParam(0,1,2,25,"选择");
			tablecolumn.setAidInputer(selectcodedialog);
			tablecolumn.setOptions(512,true);

			tablecolumn=recordtable.getColumn("fname");
			tablecolumn.setDataType(Variant.STRING);
			// fname gets option 512 for lease out, where the card picker supplies it, and has it
			// cleared for lease in.
			if (leasemode_m==1){
				tablecolumn.setOptions(512,true);
			}else{
				tablecolumn.setOptions(512,false);
			}
			tablecolumn=recordtable.getColumn("type");
			// The type column shows -1 and 1 as 租入 and 租出.
			tablecolumn.createIntStringMap(new int[]{-1,1},new String[]{"租入","租出"});

			recordtable.refreshPaint();

			// fldexpl (column 5) is read as well, for the lease-out formula names.
			String flddefQuery = "select fldid,fldname,flddisplayname,fldtype,fldhint,fldexpl from flddef where tblid=229 order by fldid";
			Object[][] obj1=JDBC.sqlSelect3((Connection)null,flddefQuery);

			String[] expl={"资产租入租出记录公式"};

			// One formula definition serves both modes.
			String exp=Erpdata.getDefContent(null,4,2,expl[0]);

			// Without a stored formula the form stays open and only a log message is written.
			if (exp == null){
		  		Message.out.println(expl[0]+"没有定义");
				return;
			}
			//Lease out names fields by fldexpl when it is set.
			Tac caltest= new Tac();
			// Lease in names each field by flddisplayname; lease out uses fldexpl when set,
			// otherwise flddisplayname, matching the captions setupLeaseTable shows.
			for (int i=0;i<obj1.length;i++){
				if (leasemode_m==-1){
					caltest.addRwName(0,obj1[i][2],obj1[i][1]);
				}else if (leasemode_m==1){
					caltest.addRwName(0,(obj1[i][5]!=null)?obj1[i][5]:obj1[i][2],obj1[i][1]);
				}
			}

			// The formula is bound to the lease form's dataset, parsed and run after each posted
			// edit.
			caltest.setRwObject(recordtable.getDataSet());
			caltest.yaccParse(exp);
			recordtable.setTacOnPostEditingValue(caltest);
		}
	}

    /**
     * Lays out the lease form like maintainSetupRecord, over fa_zrzc rows of one month and one
     * lease type; field captions depend on the mode, lease in showing flddisplayname and lease out
     * fldexpl when it is set.
     */
    public static final RecordTable setupLeaseTable(int[] ym,int leasemode_m) throws SQLException, DataSetException{
    RecordTable recordtable=new FixedAssetsOtherAppLeaseRecordTable(ym,leasemode_m);

    // type equals leasemode_m, so lease-in and lease-out rows of the same month never share a
    // form.
    String sql = " select * from fa_zrzc where myear="+ym[0]+" and mmonth="+ym[1]+" and type="+leasemode_m;
    recordtable.setDatasetQuery(sql);

    // Compared with maintainSetupRecord the query adds fldexpl as column 7, and the definitions
    // come from tblid 229.
    sql="select fldid,fldname,flddisplayname,fldtype,fldhint,fldtext,fldint,fldexpl from flddef where tblid=229 and fldid>10 order by fldid";
    Object[][] obj=JDBC.sqlSelect3((Connection)null,sql);
    TableStaticCell tablestaticcell=new TableStaticCell();
    tablestaticcell.displayCaption="编号";
    tablestaticcell.setGridRect(1,1,1,1);
    tablestaticcell.cellId="fcode";
    tablestaticcell.setOptions(8,true);
    recordtable.addStaticCell(tablestaticcell);

    TableColumn tablecolumn=new TableColumn();
    tablecolumn.setCellId("fcode","编号");
    tablecolumn.setGridRect(2,1,2,1);
    tablecolumn.foreground=Color.blue;
    recordtable.addColumn(tablecolumn);
    // The header columns again take their read-only state from the tblid 222 definitions through
    // readOnly.
    boolean bRead=readOnly("fcode");
    tablecolumn.setOptions(256,bRead);

    tablestaticcell=new TableStaticCell();
    tablestaticcell.displayCaption="名称";
    tablestaticcell.setGridRect(4,1,1,1);
    tablestaticcell.cellId="fname";
    tablestaticcell.setOptions(8,true);
    recordtable.addStaticCell(tablestaticcell);

    tablecolumn=new TableColumn();
    tablecolumn.setCellId("fname","名称");
    tablecolumn.setGridRect(5,1,4,1);
    tablecolumn.foreground=Color.blue;
    recordtable.addColumn(tablecolumn);
    bRead=readOnly("fname");
    tablecolumn.setOptions(256,bRead);

    tablestaticcell=new TableStaticCell();
    tablestaticcell.displayCaption="资产类别";
    tablestaticcell.setGridRect(1,2,1,1);
    tablestaticcell.cellId="tcode";
    tablestaticcell.setOptions(8,true);
    recordtable.addStaticCell(tablestaticcell);
    tablecolumn=new TableColumn();
    tablecolumn.setCellId("tcode","资产类别");
    tablecolumn.setGridRect(2,2,3,1);
    tablecolumn.foreground=Color.blue;
    recordtable.addColumn(tablecolumn);
    bRead=readOnly("tcode");
    tablecolumn.setOptions(256,bRead);

    tablestaticcell=new TableStaticCell();
    tablestaticcell.displayCaption="年度";
    tablestaticcell.setGridRect(5,2,1,1);
    tablestaticcell.cellId="myear";
    tablestaticcell.setOptions(8,true);
    recordtable.addStaticCell(tablestaticcell);
    tablecolumn=new TableColumn();
    tablecolumn.setCellId("myear","年度");
    tablecolumn.setGridRect(6,2,1,1);
    tablecolumn.foreground=Color.blue;
    tablecolumn.setOptions(512,true);
    recordtable.addColumn(tablecolumn);

    tablestaticcell=new TableStaticCell();
    tablestaticcell.displayCaption="月度";
    tablestaticcell.setGridRect(7,2,1,1);
    tablestaticcell.cellId="mmonth";
    tablestaticcell.setOptions(8,true);
    recordtable.addStaticCell(tablestaticcell);
    tablecolumn=new TableColumn();
    tablecolumn.setCellId("mmonth","月度");
    tablecolumn.setGridRect(8,2,1,1);
    tablecolumn.foreground=Color.blue;
    tablecolumn.setOptions(512,true);
    recordtable.addColumn(tablecolumn);

    //Each further field takes a caption cell plus a 3-cell editor, 8 cells per row.
    int begin=16;
    // row tracks the last used grid row for sizing the heights array.
    int row=0;
    // Cell placement follows maintainSetupRecord: begin 16 starts at row 3, four cells per field,
    // two fields per row.
    for (int i=0;i<obj.length;i++){
        String colid,coldisplayname,displayexplName;
        int hint;
        colid=obj[i][1].toString().toLowerCase();
        coldisplayname=obj[i][2].toString();
        // A null fldexpl falls back to the display name.
        displayexplName=(obj[i][7]!=null)?obj[i][7].toString():coldisplayname;
        hint=(obj[i][4]!=null && obj[i][4] instanceof Number)?
            ((Number)obj[i][4]).intValue():0;
        // begin 20 gives column 5 of row 3, begin 24 column 1 of row 4.
        int col=begin%8+1;
        row=begin/8+1;

        TableStaticCell tableStaticCell=new TableStaticCell();
        // Only the static caption cell changes by mode; lease in always shows the display name.
        tableStaticCell.displayCaption=(leasemode_m==-1)?coldisplayname:displayexplName;
        tableStaticCell.cellId=colid;
        tableStaticCell.setGridRect(col,row,1,1);
        tableStaticCell.setOptions(8,true);
        recordtable.addStaticCell(tableStaticCell);

        TableColumn tableColumn=new TableColumn();
        // The column's own caption stays flddisplayname in both modes.
        tableColumn.setCellId(colid,coldisplayname);
        String user=ErpdataConfig.getCurrentConfig().curUserCode;
        String fldtext=(obj[i][5]!=null)?obj[i][5].toString():"";
        // Same access rule as maintainSetupRecord: no department list means the lowest hint bit
        // decides, a list also requires the user code to match.
        if (fldtext.equals("")){
            tableColumn.foreground=Color.blue;
            tableColumn.setOptions(256,false);
            if ((hint&1)!=1){
                //Not allowable input.
                tableColumn.foreground=Color.gray;
                tableColumn.setOptions(256,true);
            }
        }else{
            boolean bInDepartment=Utilities.likeOneOf(user,fldtext);
            if (bInDepartment){
                tableColumn.foreground=Color.blue;
                tableColumn.setOptions(256,false);
                if ((hint&1)!=1){
                    //Not allowable input.
                    tableColumn.foreground=Color.gray;
                    tableColumn.setOptions(256,true);
                }
            }else{
                tableColumn.foreground=Color.gray;
                tableColumn.setOptions(256,true);
            }
        }

        // A non-null fldint attaches the expl code list of that type with option bits 33554560.
        if (obj[i][6]!=null){
            int fldint=((Number)obj[i][6]).intValue();
            CodeNameSortedArray codenamesortedarray=new CodeNameSortedArray();
            codenamesortedarray.loadFromJdbc(null,"select explcode,expl from expl where expltype="+fldint);
            tableColumn.setCodeNameMap(codenamesortedarray);
            tableColumn.setOptions(33554560,true);
        }
        // The editor spans three cells right of its caption.
        tableColumn.setGridRect(col+1,row,3,1);
        recordtable.addColumn(tableColumn);
        begin+=4;
    }

    // Heights: 32 for row 0 and 26 for each row up to the last used one.
    int[] grsz=new int[row+1];
    grsz[0]=32;
    for (int i=1;i<grsz.length;i++) grsz[i]=26;
    // Widths match maintainSetupRecord: 20 for column 0 and 90 for columns 1 to 8.
    recordtable.setGridXY(new int[]{20,90,90,90,90,90,90,90,90},grsz);
    return recordtable;
}
}
