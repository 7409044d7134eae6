/*
 * Shows a dialog for editing the print-column definitions stored in tblprtparam for one dwid, and
 * saves them when the dialog is confirmed. The static customprint entry point checks the id,
 * builds an instance, fills its dwid and table fields, then calls drawFrame. drawFrame configures
 * the nested grid's query and columns, counts the stored rows, and opens the grid's data set. When
 * nothing is stored yet, it seeds one row per column of the table. Every failure inside drawFrame
 * is printed and reported as an unsaved result.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class CustomPrint
{
    String dwid=null;
    Gtable gtable=null;
    Table table=null;
    /**
     * Grid used by the dialog; its constructor ignores the CustomPrint it receives.
     */
    static class Gtable extends GridTable
    {
        /**
         * Each navigation toggles option 256 on the fldid column, setting it to the opposite of
         * navigated; a missing fldid column is skipped.
         */
        protected synchronized void onRowNavigated( boolean navigated )
        {
            TableColumn tablecolumn = getColumn( "fldid" );
            if ( tablecolumn != null )
                tablecolumn.setOptions( 256, !navigated );
        }

        Gtable(CustomPrint customprint )
        {
        }
    }

    public CustomPrint( )
    {
        gtable=new Gtable( this );
    }

    /**
     * Returns true only when the dialog returns 0 and both the pending edit and the save complete
     * without throwing. It reads the table field, so that field must be set before the call.
     */
    public boolean drawFrame( )
    {
        // quotes in the id are doubled so they cannot end the SQL literal
        String quotedDwid=dwid==null?null:dwid.replace( "'", "''" );
        // dwid is embedded as a quoted SQL literal; the escaped copy from the line above is used.
        String queryString=new StringBuffer( "select * from tblprtparam where dwid='" )
            .append( quotedDwid ).append( "'" ).toString( );
        gtable.setDatasetTablename( "tblprtparam" );
        gtable.setDatasetQuery( queryString );
        gtable.addColumns( new String []
                           {"xh","fldid","fldname","flags#0","flags#1","flags#2","width"}, new String []
                           {"序号","列名","列描述","是否打印","是否显示","是否可改标题","宽度"} );

        boolean saved=false;
        int nCount=0;
        try
        {
            // The selection is wrapped as a subquery so its rows can be counted without writing a
            // second filter.
            nCount=JDBC.sqlSelectInt( new StringBuffer("select count(*) from (").append( queryString ).append( ") a" ).toString() );
            ErpdataDataWindow erpDataWindow=new ErpdataDataWindow( );
            
            gtable.openQueryDataSet( erpDataWindow, new String []{"dwid"},new Object []{dwid} );

            DialogPanel dialogPanel=new DialogPanel( );
            dialogPanel.setLayout( new BorderLayout( ) );
            // table is dereferenced here inside the try, so a missing table surfaces only as a
            // printed exception and a false result.
            this.table.saveChangesOnPerRow=true;
            if ( nCount==0 )
            {
                // no definition stored yet: fill one row per table column
                DataSet ds=gtable.getDataSet( );
                Variant sqlParamVar=new Variant( );
                // The seeded rows take xh values 0, 10, 20 and so on; for example, the third table
                // column gets 20. Their cellId, caption and width come from the table column.
                for ( int i=0;i<table.getColumnCount( );i++ )
                {
                    ds.insertRow( false );
                    ds.setString( "dwid", dwid );
                    Utilities.setIntToVariant( (i * 10), sqlParamVar, ds
                        .getColumn( "xh" ).getDataType( ) );
                    ds.setVariant( "xh", sqlParamVar );
                    ds.setString( "fldid",table.getColumn( i ).cellId );
                    ds.setString( "fldname",table.getColumn( i ).displayCaption );
                    // The value 3 sets bits 0 and 1 of flags for every seeded row.
                    Utilities.setIntToVariant( 3,sqlParamVar,ds
                                               .getColumn( "flags" ).getDataType( ) );
                    ds.setVariant( "flags",sqlParamVar );
                    Utilities.setIntToVariant( table.getColumn( i ).width,
                                               sqlParamVar, ds.getColumn(
                        "width" ).getDataType( ) );
                    ds.setVariant( "width",sqlParamVar );
                }
            }
            dialogPanel.add( new ScrollBarPanel( gtable,3 ),
                             BorderLayout.CENTER );

            if ( dialogPanel.showDialog( "定义打印列" )==0 )
            {
                gtable.postPendingValue( );
                gtable.doSaveChanges( );
                saved=true;
            }
        }
        catch ( Exception exception )
        {
            exception.printStackTrace( );
        }
        return saved;
    }

    /**
     * Rejects a null or empty dwid before any query runs. Otherwise it returns whatever drawFrame
     * returns.
     */
    static boolean customprint( String dwid, Table table )
    {
        if ( dwid==null || dwid.length( )==0 )
        {
            Message.debugPrintln( "没有取到表的唯一描述" );
            return false;
        }
        if ( MainApp.isDebug )
        {
            Message.out.println( new StringBuffer( "dwid:" ).append( dwid )
                                 .toString( ) );
        }
        CustomPrint customprint=new CustomPrint( );
        customprint.table=table;
        customprint.dwid=dwid;
        return customprint.drawFrame( );
    }
}
