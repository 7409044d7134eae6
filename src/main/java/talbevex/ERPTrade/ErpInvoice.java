/*
 * Generates numeric invoice tags and drives an invoice record table that depends on them.
 * CreateTAG finds the largest stored tag by length first and then by text, and returns it plus
 * one. InvoiceTable uses that tag when adding a row, through shared macro entries and a copy step.
 * Its check and uncheck commands set the current row's status and user code.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSetException;

import java.awt.event.ActionEvent;

import melrarix.table.RecordTable;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpInvoice
{
	/**
	 * 生成编号
	 * @param tablename
	 * @return
	 */
	public static String CreateTAG(String tablename,String fieldname)
	{
		try
		{
			String sql="select max("+fieldname+") from "+tablename;
			String tag=(String)JDBC.sqlSelect1(sql);
			if(tag==null)
			{
				tag="1000";
			}
			else
			{
				String longer;
				// Text max ranks "999" above "1000", so this loop keeps moving to the largest
				// value that is longer than the current one. For example, "999" matches '____%'
				// and becomes "1000", and the loop stops when no longer value exists.
				while((longer=(String)JDBC.sqlSelect1(sql+" where "+fieldname+" like '"+tag.replaceAll(".","_")+"_%'"))!=null)
				{
					tag=longer;
				}
				// Takes the text max among values of exactly the longest length, so "1000" and
				// "1005" give "1005", which becomes "1006".
				tag=(String)JDBC.sqlSelect1(sql+" where "+fieldname+" like '"+tag.replaceAll(".","_")+"'");
			}
			int i=Integer.valueOf(tag).intValue();
		    tag=String.valueOf(i+1);
		    return tag;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	 public static class InvoiceTable extends RecordTable
     {
           public InvoiceTable()
           {
                 this.setAcceptActionCommands(new String[]{"check","uncheck"});
           }
          
           /**
            * Stops with an error dialog if no tag could be made. Otherwise it puts the tag, server
            * date and curid into the shared macro, copies with mode "P", then refreshes and moves
            * to the last row.
            */
           public void  lastaddRow() throws DataSetException
           {
        	   String tag=CreateTAG("t_invoice","tag");
        	   if(tag==null)
        	   {
        		   Message.showErrorDialog("生成编号失败");
        		   return;
        	   }
        	   ErpManangeWindowX.macro.put("t_invoice.tag", tag);
        	   ErpManangeWindowX.macro.put("t_invoice.edate", Utilities.currentServerDate());
        	   ErpManangeWindowX.macro.put("主表ID", tag);
        	   String curid=ErpManangeWindow.makeNewCode("t_invoice","curid",
        			   (String)ErpManangeWindowX.macro.get("VNO"));
        	   ErpManangeWindowX.macro.put("t_invoice.curid", curid);
        	   ErpCopyData.copy(ErpManangeWindowX.macro,"P");
               getDataSet().refresh();
               getDataSet().last();
          }
      
           public void actionPerformed(ActionEvent e)
           {
                super.actionPerformed(e);
                  try
                  {
                	  String icode=this.getDataSet().getString("icode");
                	  if("check".equals(e.getActionCommand()))
                	  {
                		  // An invoice number is required before checking.
                		  if(icode==null||icode.equals(""))
                		  {
                			 Message.showErrorDialog("请填写发票号");  
                			 return;
                		  }
                		  if(!ErpWindow.checkfld(desgn.desgntable))return;
                	      this.getDataSet().setString("s_tatus","92");
                	      this.getDataSet().setString("dcode", ErpdataConfig.currentConfig.curUserCode);
                	  }
                	  else if("uncheck".equals(e.getActionCommand()))
                	  {
                		  // Unchecking sets status "10" and clears the user code.
                		  this.getDataSet().setString("s_tatus","10");
                	      this.getDataSet().setString("dcode", "");
                	  }
                  }
                  catch(Exception ex)
                  {
                	  ex.printStackTrace();
                  }
           }
           
           /**
            * 打印
            */
           public void print()
	       {  
		        desgn.print();
	       }
     }
}
