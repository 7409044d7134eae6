/*
 * Grid that fills a row from fa_card after an asset code is entered. It matches the row's code,
 * year and month and requires status 1. The card's fname, tcode, bcode and scode are written to
 * the grid's fname, tcode, wunit and scode.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;

public class FACorpChange extends GridTable {

	protected void onPostEditingValue(DataSet ds, TableColumn col)
	{
		super.onPostEditingValue(ds, col);

		Variant v = new Variant();
		Variant use = new Variant();
		Variant iv = new Variant();
		Variant three = new Variant();
		Variant four = new Variant();

		if (col.cellId.equals("fcode")) 
		{
			try
			{
				ds.getVariant("fcode", v);
				ds.getVariant("year", use);
				ds.getVariant("month", iv);
				try
				{
					// year and month enter the SQL as their string form.
					Object[][] obj = JDBC.sqlSelect3((Connection)null,"select fcode,fname,tcode,bcode,scode from fa_card where fcode='"+v.toString().replace("'", "''")+"' and year="+use+" and month="+iv+" and status=1");
					// No matching card, or a query exception, sets the four target columns null.
					if (obj.length == 0)
					{
						v.setAssignedNull();
						use.setAssignedNull();
						iv.setAssignedNull();
						three.setAssignedNull();
						four.setAssignedNull();
					}
					else
					{
						// Result columns 1 to 4 are fname, tcode, bcode and scode, stored as
						// strings.
						v.setAsObject(obj[0][1],Variant.STRING);
						use.setAsObject(obj[0][2],Variant.STRING);
						iv.setAsObject(obj[0][3],Variant.STRING);
						three.setAsObject(obj[0][4],Variant.STRING);
					}
				}
				catch (Exception ex)
				{
					Message.out.println(ex);
					v.setAssignedNull();
					use.setAssignedNull();
					iv.setAssignedNull();
					three.setAssignedNull();
				}
				
				ds.setVariant("fname", v);
				ds.setVariant("tcode", use);
				ds.setVariant("wunit", iv);
				ds.setVariant("scode", three);
			} catch (Exception ex)
			{
				Message.out.println(ex);
			}
		}
	}
}
