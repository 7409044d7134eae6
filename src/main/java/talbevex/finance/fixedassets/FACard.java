/*
 * Fixed-asset card table that adds a find command, row validation and side effects after a cell is
 * edited. find() locates a row either by asking for text and seeking the data set, or by listing
 * every row's code and name in a combo box. getRowErrorText() collects a message for each required
 * field that is missing or out of range into one string. onPostEditingValue() reacts to tcode,
 * bdate and fcode edits: it copies class defaults from fa_tcode, computes usemonth, or clears a
 * code already present in fa_card. Each database lookup goes through JDBC helpers with a null
 * Connection.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import melrarix.awt.DialogPanel;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

public class FACard extends RecordTable
{

	/**
	 * Columns used by find(); when null, the keys of the data set's current sort are used instead,
	 * and only the first key decides which column is searched.
	 */
	String[] findKeys ;
	/**
	 * When true, find() offers a combo box of all rows instead of a text prompt.
	 */
	protected boolean listFindStyle = false ;
	/**
	 * Last text entered in the plain find prompt, shown again as its default the next time.
	 */
	private String findValue ;

	public void setListFindStyle(boolean listFindStyle) {
		this.listFindStyle = listFindStyle;
	}

	public void setFindKeys(String[] findKeys) {
		this.findKeys = findKeys;
	}
	
	/**
	  * This is the default find function.
	*/
	public void find()
	{
		// Commits any cell still being edited; if that returns false, no search is done.
		if ( !postPendingValue() ) return ;
		// The finally block releases this lock, so each early return below still unlocks the
		// toolbar.
		getCaseDataSetAccess(3).lockReplaceToolbarDataSetAccess( true ) ;
		try
		{
			String[] findKeys2 = findKeys ;
	    if ( findKeys2 == null )
	    {
	    	SortDescriptor sorter = dataSet.getSort() ;
	    	// Without explicit keys or a sort there is no column to search, so find() does
	    	// nothing.
	    	if ( sorter == null ) return ;
	    	findKeys2 = sorter.getKeys() ;
	    }
			if ( findKeys2.length == 0 ) return ;
	    
			// find on the first key,
			final TableColumn col = getColumn( findKeys2[0] ) ;
			if ( col == null ) return ;
			// A first key that is not a string column ends the search silently.
			if ( col.getDataType() != Variant.STRING ) return ;
	    
			if ( listFindStyle )
			{
				final DialogPanel dlg = new DialogPanel() ;
				dlg.setLayout(new BorderLayout()) ;

				// 如果要按部门权限设置凭证维护权限
				String prefcondition = new String();
				// A positive level limits the query by department. A limit of "01,03" gives (bcode
				// like'01%'or bcode like'03%'), while an empty limit keeps (bcode like '%').
				if ( FixedAssetsApp.getKeepVouByBCodeLevl() > 0 )
				{
					prefcondition = "(bcode like '%')";
					String curBcodelimit = new String() ;
					curBcodelimit = ErpdataConfig.getCurrentConfig().curBCodeLimit ;
					if (curBcodelimit != null && curBcodelimit.length() > 0)
					{
						prefcondition = "(" ;
						String[] bcodes = Utilities.splitString( curBcodelimit, ',' ) ;
						for(int i = 0 ;i < bcodes.length; ++i)
						{
						  if (i == 0)
							  prefcondition = prefcondition + "bcode like'" + bcodes[i] + "%'";
						  else
							  prefcondition = prefcondition + "or bcode like'" + bcodes[i] + "%'";
						}
						prefcondition = prefcondition + ")" ;
					}
				}
				// Query text for distinct codes and names in code order, with the department
				// condition added when the level is positive.
				String sqlStmt = "select distinct fcode, fname from fa_card";
				if ( FixedAssetsApp.getKeepVouByBCodeLevl() > 0 ) sqlStmt +=  " where " + prefcondition ;
				sqlStmt += " order by fcode";
				// get string values from database, to show up
				int count = getRowCount() ;
				String[] selectItems ;
				// One combo entry per table row. An empty table still gets one blank entry, so the
				// combo box has something to show.
				if ( count > 0 )
				{
				  selectItems = new String[count] ;
				}
				else
				{
				  selectItems = new String[1] ;
				  selectItems[0] = "" ;
				}
				Object value = null;
				for ( int i = 0 ; i < count ; ++ i )
				{
					// Entry i mirrors row i, so the chosen combo index can be used directly as a
					// row number below.
					value = col.toDisplayValueFromStoreValue( col.getDataSetValueAt( dataSet, i ), false ) ;
					String str = "";
					try
					{
						// The name is looked up per row, with quotes doubled for the SQL literal.
						// A failed lookup only prints the error, so the entry becomes the code
						// followed by ":" and an empty name.
						str = JDBC.sqlSelectString((Connection)null, "select fname from fa_card where fcode='" + value.toString().replace("'", "''") +"'" );
					}
					catch (Exception e)
					{
						e.printStackTrace(Message.out);

					}
					selectItems[i] = value == null ? "" : value.toString() + ":" + str ;
				}
				final JComboBox c ;
				JPanel p = DialogPanel.createPanel(null,
											  new String[] { "资产编号" }, new Component[] {
													c = new JComboBox( selectItems )
											}, 0, 0, 0, 30, 50, 5 ) ;
				c.setEditable( true ) ;
				p.setPreferredSize( new Dimension(400, 35) );
				dlg.add( p, BorderLayout.CENTER ) ;
				// Preselects the current row, so confirming without a change keeps the position.
				c.setSelectedIndex( getRowSelected() ) ;
				// Any dialog result other than 0 is treated as a cancel.
				if ( dlg.showDialog( "查找" ) != 0 ) return ;
				int selected = c.getSelectedIndex() ;
				try
				{
					// Errors from moving to the chosen row are swallowed.
					dataSet.goToRow( selected ) ;
				}
				catch ( Exception ee )
				{
				}
				return ; // OK
			}

			// if not list find
			String ret = DialogPanel.askText( "查找", col.displayCaption, findValue, 10 ) ;
			if ( ret == null ) return ;
			findValue = ret ;

			try
			{
				// All find keys are passed, but with a single value; a failed seek is ignored.
				Utilities.seekDataSet( dataSet, findKeys2, new String[]{ findValue }, true ) ;
			}
			catch ( Exception ex )
			{
			}
		}
		finally
		{
			getCaseDataSetAccess(3).lockReplaceToolbarDataSetAccess( false ) ;
		}
	}
	
	/**
	 * Returns null for a valid row, otherwise every failing check's message concatenated in check
	 * order, for example a blank fname and tcode give the two messages back to back. Any exception
	 * stops the checks and returns what was gathered so far.
	 */
	protected String getRowErrorText()
	  {
	    String errText = null;
	    Variant v = new Variant();
	    try
	    {
	    	dataSet.getVariant("fcode", v);
				if (v.isNull() || v.toString().trim().length() == 0)
				  errText = "编号不能为空！";

				dataSet.getVariant("fname", v);
				if (v.isNull() || v.toString().trim().length() == 0)
				if ( errText != null )
					errText += "名称不能为空！";
				else
					errText = "名称不能为空！";

				// The block opened here runs through the original-value check, so when
				// getDivideBcode() is positive only fcode and fname are validated.
				if ( FixedAssetsApp.getDivideBcode() <= 0)
				{
					dataSet.getVariant("tcode", v);
					if (v.isNull() || v.toString().trim().length() == 0)
					if ( errText != null )
						errText += "资产类别不能为空！";
					else 
						errText = "资产类别不能为空！";
	
					dataSet.getVariant("bcode", v);
					if (v.isNull() || v.toString().trim().length() == 0)
					if ( errText != null )
						errText += "资产部门不能为空！";
					else 
						errText = "资产部门不能为空！";
				
				dataSet.getVariant("scode", v);
				if (v.isNull() || v.toString().trim().length() == 0)
				if ( errText != null )
					errText += "使用状态不能为空！";
				else 
					errText = "使用状态不能为空！";
			  
			  dataSet.getVariant("qunit", v);
				if (v.isNull() || v.toString().trim().length() == 0)
				if ( errText != null )
					errText += "计量单位不能为空！";
				else 
					errText = "计量单位不能为空！";
			  
			  dataSet.getVariant("ocode", v);
				if (v.isNull() || v.toString().trim().length() == 0)
				if ( errText != null )
					errText += "核算方式不能为空！";
				else 
					errText = "核算方式不能为空！";

			  dataSet.getVariant("lifetime", v);
				// lifetime must be non-null and non-zero, so a stored 0 fails as well.
				if (v.isNull() || v.getAsInt() == 0)
				if ( errText != null )
					errText += "使用年限不能为零或空！";
				else 
					errText = "使用年限不能为零或空！";
			  
			  dataSet.getVariant("dcode", v);
				if (v.isNull() || v.toString().trim().length() == 0)
				{
					if ( errText != null )
						errText += "折旧方法不能为空！";
					else 
						errText = "折旧方法不能为空！";
				}
				else
					dataSet.getVariant("crate", v);

				// when the method is missing, v still holds the empty method here
				if (v.isNull() || v.toString().trim().length() == 0)
				if ( errText != null )
					errText += "残值率不能为空！";
				else 
					errText = "残值率不能为空！";
			  
			  dataSet.getVariant("dcode", v);
			  // Depreciation method code 02 also requires wunit and ptworks.
			  if ( v.toString().equals("02") )
			  {
				  dataSet.getVariant("wunit", v);
					if (v.isNull() || v.toString().trim().length() == 0)
					if ( errText != null )
						errText += "工作量单位不能为空！";
					else
						errText = "工作量单位不能为空！";

					dataSet.getVariant("ptworks", v);
					if (v.isNull() || v.toString().trim().length() == 0)
					if ( errText != null )
						errText += "预计工作量不能为空！";
					else
						errText = "预计工作量不能为空！";
				}
			  
			  dataSet.getVariant("bdate", v);
				if (v.isNull() || v.toString().trim().length() == 0)
				if ( errText != null )
					errText += "始用日期不能为空！";
				else 
					errText = "始用日期不能为空！";
			  
			  dataSet.getVariant("ovalue", v);
			  BigDecimal ovalue ;
			  if ( v.isNull() ) ovalue = new BigDecimal( 0 ) ;
			  else ovalue = v.getAsBigDecimal() ;
			  // The minimum original value comes from an application option, and is 0 when the
			  // option is absent. A null ovalue counts as 0, so with an option of "100" a blank
			  // ovalue adds the message ending in 100.
			  String oval = MainApp.getAppOptionAsText( 132, 5 ) ;
			  BigDecimal oval2 ;
			  if ( oval != null ) oval2 = new BigDecimal( oval ) ;
			  else oval2 = new BigDecimal(0);
			  if ( ovalue.compareTo( oval2 ) < 0 )
			  {
			    if ( errText != null )
					errText += "原值不能小于" + oval2 ;
			    else 
					errText = "原值不能小于" + oval2 ;
			  }
				}
			} catch (Exception ex)
			{}
	  return errText;
}
	/**
	 * Runs the base handling first, then tcode, bdate and fcode edits update other columns of the
	 * same row.
	 */
	protected void onPostEditingValue(DataSet ds, TableColumn col)
	{
		super.onPostEditingValue(ds, col);

		Variant v = new Variant();
		Variant use = new Variant();
		Variant iv = new Variant();
		Variant three = new Variant();
		Variant four = new Variant();
		Variant five = new Variant();

		if (col.cellId.equals("tcode")) 
		{
			try
			{
				ds.getVariant("tcode", v);
				
				try
				{
					//从固定资产类别对照表中读取资产类别代码，魔定年限、残值率、计量、折旧码
					Object[][] obj = JDBC.sqlSelect3((Connection)null,"select tcode,tname,lifetime,crate,qunit,dcode from fa_tcode where tcode='"+v.toString().replace("'", "''")+"'");
					if (obj.length == 0)
					{
						v.setAssignedNull();
						use.setAssignedNull();
						iv.setAssignedNull();
						three.setAssignedNull();
						four.setAssignedNull();
						five.setAssignedNull();
					}
					else
					{
						ds.getVariant("year", v);
						ds.getVariant("month", three);
						ds.getVariant("status", five);
						// A null lifetime becomes 0, converted to the lifetime column's own type.
						Utilities.setIntToVariant( obj[0][2] != null ? ((Number)obj[0][2]).intValue() : 0, use, ds.getColumn("lifetime").getDataType() ) ;

						int t = ds.getColumn( "crate" ).getDataType() ;
						Class type = Utilities.getJavaClassFromVariantType( t ) ;
						if ( obj[0][3] == null ) iv.setAssignedNull();
						else if ( obj[0][3] instanceof Number )
						{
							Object val = Type.toNumber( (Number)obj[0][3], type ) ;
							// BigDecimal rates with more than 4 decimals are rounded half up, so
							// 0.123456 becomes 0.1235.
							if ( val instanceof BigDecimal )
							if ( ((BigDecimal)val).scale() > 4 )
							val = ((BigDecimal)val).setScale( 4, BigDecimal.ROUND_HALF_UP ) ;
							iv.setAsObject( val, t ) ;
						}

						four.setString( obj[0][4] != null ? obj[0][4].toString() : null ) ;
						five.setString( obj[0][5] != null ? obj[0][5].toString() : null ) ;
					}
				}
				catch (Exception ex)
				{
					Message.out.println(ex);
				}
				
				// These writes also run after a lookup exception, storing whatever the variants
				// hold at that point.
				ds.setVariant("lifetime", use);
				ds.setVariant("crate", iv);
				ds.setVariant("qunit", four);
				ds.setVariant("dcode", five);
			} catch (Exception ex)
			{
				Message.out.println(ex);
			}
		}
		//获取已使用期间
		if (col.cellId.equals("bdate"))
		{
			try
			{
				//维护日前年度，月度
				Variant thepresentyear = new Variant();
				Variant thepresentmonth = new Variant();
				ds.getVariant("bdate", v);
				ds.getVariant("kyear", use);
				ds.getVariant("kmonth", iv);
				ds.getVariant("status", five);
				ds.getVariant("year", thepresentyear);
				ds.getVariant("month", thepresentmonth);
				String s = v.toString();
				//将开始时间拆分为起始年度和月度
				String []parts = Utilities.splitString( s, 0, '-' ) ;
				if ( parts.length <= 0 ) return;
				int cyear = 0;
				int cmonth = 0;
				//将字符型起始年度和月度转化成整型
				if (parts[0] != null)
					cyear = Integer.parseInt(parts[0]);
				if (parts[1] != null)
					cmonth = Integer.parseInt(parts[1]);
				int status = five.getAsInt();
				// Months in use are counted up to kyear/kmonth unless status is 2, and up to
				// year/month when it is. A start in year Y, month 3, ending in year Y+1, month 1,
				// gives (1)*12 + (1-3) = 10. A zero end year or month leaves usemonth unchanged.
				if (status != 2)
				{
					if (use.getAsInt() == 0)
						return;
					if (iv.getAsInt() == 0)
						return;
					int p = (use.getAsInt() - cyear) * 12 + (iv.getAsInt() - cmonth);
					if(MainApp.isDebug)
						Message.out.println("p="+p);
					Utilities.setIntToVariant( p, three, ds.getColumn("usemonth").getDataType() ) ;
					ds.setVariant("usemonth", three);
				}
				else
				{
					if (thepresentyear.getAsInt() == 0)
						return;
					if (thepresentmonth.getAsInt() == 0)
						return;
					int p = (thepresentyear.getAsInt() - cyear) * 12 + (thepresentmonth.getAsInt() - cmonth);
					if(MainApp.isDebug)
						Message.out.println("p="+p);
					Utilities.setIntToVariant( p, three, ds.getColumn("usemonth").getDataType() ) ;
					ds.setVariant("usemonth", three);
				}
			}
			catch (Exception ex)
			{
				Message.out.println(ex);
			}
		}
		// If fa_card already holds any row with this code, a warning is shown and fcode is set
		// null, so an existing code cannot be kept.
		if ( col.cellId.equalsIgnoreCase( "fcode" ) )
		try
		{
			String fcode;
			Variant badCardCode = new Variant();
			ds.getVariant("fcode", badCardCode);
			fcode = badCardCode.toString();
			int count = JDBC.sqlSelectInt((Connection)null, "select count(*) from fa_card where fcode='"+fcode.replace("'", "''")+"'");
			if(count > 0)
			{
				Message.showWarningDialog("警告！", "编号重复！");
				ds.setAssignedNull("fcode");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace(Message.out);
		}

	}

}
