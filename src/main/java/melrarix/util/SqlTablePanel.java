/*
 * Panel for ad-hoc SQL: a text area sits above a result grid in a vertical split, with a query
 * button beside the text. The button runs the selected text, or the whole text when nothing is
 * selected. Text starting with select is loaded into the grid through the panel's data window.
 * Anything else is split into statements and run as updates on the default JDBC connection.
 * createFrame hands the panel to the data window to be shown in an internal frame.
 */
package melrarix.util;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class SqlTablePanel extends JPanel  implements ActionListener
{
    /**
     * Builds the split layout and opens the grid's initial dataset. A missing default connection
     * shows a message dialog, but the constructor still goes on to open the dataset.
     */
    public SqlTablePanel()
    {
    super(new BorderLayout());
    tableScrollPane =new ScrollBarPanel(table,  3 );
    sqlTextArea.setBorder( BorderFactory.createLoweredBevelBorder() );
    
    queryButton.addActionListener(this);
    queryButton.setDefaultCapable( false );
    JPanel p1 =new JPanel(new BorderLayout());
    p1.add(new JScrollPane(sqlTextArea) ,BorderLayout.CENTER);
    p1.add(queryButton ,BorderLayout.EAST);
    
    JSplitPane split =new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    split.add(p1 ,"top");
    
    p1 =new JPanel(new BorderLayout());
    split.add(tableScrollPane ,"bottom");
    
    add(split ,BorderLayout.CENTER);
    
    try
    {
      Connection con = JDBC.getDefaultJdbcConnection();
      if(con  == null)
      {
        JOptionPane.showMessageDialog(null,"\u672a\u6253\u5f00\u8d26\u5957\u6216\u6253\u5f00\u5931\u8d25","Sql\u67e5\u8be2",JOptionPane.INFORMATION_MESSAGE);
      }

      table.openQueryDataSet(dataWindow);
    }
    catch(com.borland.dx.dataset.DataSetException ex)
    {
      ex.printStackTrace( Message.out );
    }
  }

    /**
     * 创建Sql查询窗口
     */
    public static  void createSqlTableInternalFrame() throws com.borland.dx.dataset.DataSetException
    {
        (new SqlTablePanel()).createFrame();
    }
    /**
     * 创建一个图形窗口
     */
    public void  createFrame() throws com.borland.dx.dataset.DataSetException
    {
        // Passes the grid and the text area to the data window along with the panel itself.
        dataWindow.createSqlInternalFrame("Sql查询",this,new JComponent[]{table,sqlTextArea});
    }

    public void actionPerformed
    (
    ActionEvent ae
    )
    {
    if (ae.getSource() == queryButton )
    {
      try
      {
        // The previous dataset is closed first, ignoring any failure, and its column layout is
        // cleared so the next query defines its own columns.
        QueryDataSet qds =(QueryDataSet)table.getDataSet();
        try
        {
          qds.close();
        }
        catch(Exception e2 )
        {
        }
        table.setTableColumns(null);
        String text = sqlTextArea.getText();
        int selectionStart = sqlTextArea.getSelectionStart();
        int selectionEnd = sqlTextArea.getSelectionEnd();
        
        if(selectionStart != selectionEnd)
          text =text.substring(selectionStart, selectionEnd);
        
        text =text.trim();
        // Text shorter than six characters is ignored, since the select test reads the first six
        // characters.
        if( text.length()<6 ) return;
        Message.out.println("Query:"+text);
        if( text.substring(0 ,6).equalsIgnoreCase("select") )
        {
          // For a select, the data window drops every dataset it holds and the grid is rebuilt
          // from the new query text. Its columns are then made searchable by row id, and saving
          // changes is enabled.
          dataWindow.removeAllDataSet();
          table.setDataSet( null );
          table.setDatasetQuery( text );
          table.openQueryDataSet(dataWindow);
          Utilities.setDataSetColumnSearchableByRowId(table.getDataSet());
          table.setSaveChangesSupported( true );
          table.initial();
        }
        else
        {
          Connection con = JDBC.getDefaultJdbcConnection();
          if(con != null)
          {
      		  
            Statement stmt =null;
            String se =text;
            // 按 ";\n" 拆分为多条语句逐条执行
			while( se!=null&&se.length()>0 )
			{
	          // Example: "a;\nb;" runs a, then b with its trailing ';' removed. Only the last
	          // piece has its semicolon stripped. Pieces separated by ';' alone, or by ';\r\n',
	          // stay together as one statement.
	          int i=se.indexOf(";\n");
	          if( i>=0 )
	          {
            	text =se.substring(0,i);
            	se =se.substring(i+2);
            }
            else
            {
            	text =se;
            	se =null;
            }
            if( text!=null&&text.length()>0 )
            {
	            if( (i<0)&&(text.charAt(text.length()-1)==';') )
	            {
	            	text =text.substring(0,text.length()-1);
	            	Message.out.println(text);
	            }
	            try
	            {
	              // One Statement is created lazily and reused for every piece. A failing piece is
	              // logged and the loop continues with the next.
	              if( stmt==null )
	              	stmt =con.createStatement();
	              stmt.executeUpdate(text);
	            }
	            catch( SQLException ex )
	            {
	            	Message.out.println(text);
	            	ex.printStackTrace( Message.out );
	            }
            }
          }
          // The shared Statement is closed after all pieces have run, and errors on close are
          // ignored.
          try
          {
          	if( stmt!=null )
          		stmt.close();
          }
          catch( Exception e )
          {
          }
        }
      }
      }
      catch( DataSetException ex )
      {
        ex.printStackTrace( Message.out );
      }
    }
    }
	
    final JTextArea sqlTextArea =new JTextArea();
    final GridTable table =new GridTable();
    /**
     * Wraps the grid and is set in the constructor, since it needs the table field that is
     * initialised before it.
     */
    final ScrollBarPanel tableScrollPane;
    final JButton queryButton =new JButton("查询");
    /**
     * One data window per panel; it opens the grid's query datasets and creates the hosting frame.
     */
    final ErpdataDataWindow dataWindow =new ErpdataDataWindow();
}
