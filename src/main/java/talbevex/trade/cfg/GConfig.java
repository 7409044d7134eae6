/*
 * Grid for configuration rows that checks and fills a limitflag column and writes fixed default
 * values into configured columns. When zero is not ignored, getRowErrorText rejects a row whose
 * limitflag has no bit besides 4 and 8; otherwise it ORs 12 into the flag and writes the defaults.
 * beforeSaveChanges writes the defaults again before the base save.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;

import melrarix.table.GridTable;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataDataWindow;

class GConfig extends GridTable {

	String[] deaultFields = null;
	String[] deaultValues = null;
	boolean bIgnoreZero = true;
	Variant vvv = new Variant ();
	BigDecimal big = new BigDecimal (0.0);
	int twelve = 12;

	public GConfig(){}
	public GConfig( final String[] deaultFields, final String[] deaultValues, boolean bIgnoreZero){
		this.deaultFields = deaultFields;
		this.deaultValues = deaultValues;
		this.bIgnoreZero = bIgnoreZero;
	}
	public String getRowErrorText (){
		try{
			if (!bIgnoreZero){
				dataSet.getVariant ("limitflag", vvv);
				// A limitflag of 1 becomes 13 and passes; null, 0, 4 or 8 all become 12 and are
				// rejected.
				twelve = (vvv.isAssignedNull () || vvv.getAsBigDecimal ().equals (big))? 12 : 12 | vvv.getAsInt ();
				Message.debugPrintln ("twelve "+twelve);
				if ((twelve & ~12) == 0){
					return "权限不能为空!";
				}
				Message.debugPrintln ("twelve "+twelve);
				Utilities.setNumberToDataSetColumn (dataSet, "limitflag", new Integer (twelve));
				if (deaultFields != null && deaultFields.length > 0)
	            {
	                for (int ii = 0; ii < deaultFields.length; ii++)
					{
						// deaultValues must have at least as many entries as deaultFields.
						dataSet.setString (deaultFields[ii], deaultValues[ii]);
						Message.debugPrintln ("GetRowError"+deaultFields[ii]+"="+deaultValues[ii]);
					}
	            }
				
			}
		}catch(Exception ex){
			// Any failure, including a read error, reports the same missing-permission message.
			return "权限不能为空!";
		}
		return super.getRowErrorText ();
	}

	public boolean beforeSaveChanges()
	{
		try{
			if (deaultFields != null && deaultFields.length > 0)
			{
				for (int ii = 0; ii < deaultFields.length; ii++)
				{
					dataSet.setString (deaultFields[ii], deaultValues[ii]);
					if (MainApp.isDebug)
						Message.out.println ("beforeSaveChanges "+deaultFields[ii]+"="+deaultValues[ii]);
				}
			}
		}catch(Exception ex){
			if (MainApp.isDebug)
				ex.printStackTrace (Message.out);
			// When writing a default fails, this returns false and the base save is not called.
			return false;
		}
		return super.beforeSaveChanges();
	}
	ErpdataDataWindow datawindow;
	protected void onTabbedPaneSelected(){
		// Each time the tab is selected, this grid is passed to datawindow's setDataSetAccess.
		datawindow.setDataSetAccess (this);
	}
}
