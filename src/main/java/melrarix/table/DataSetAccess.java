/*
 * Declares the operations a toolbar-driven data view offers, and it receives button clicks through
 * the inherited actionPerformed. The is... queries tell the caller whether each navigation or edit
 * command can run now. The matching go..., row and save methods carry out those commands on the
 * data set that getDataSet returns. Further members manage button enabling, clipboard actions,
 * tooltips and a lock on replacing the toolbar's data set access.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public interface DataSetAccess extends ActionListener
{
    /**
     * Navigation and delete checks may throw DataSetException, since they depend on the current
     * row.
     */
    public boolean isNavFirstable() throws DataSetException;

    public boolean isNavPriorable() throws DataSetException;

    public boolean isNavNextable() throws DataSetException;

    public boolean isNavLastable() throws DataSetException;

    public boolean isInsertable() ;

    public boolean isLastaddable() ;

    public boolean isDeleteable() throws DataSetException;

    public boolean isCancelable() ;

    public boolean isSaveable() ;

    public boolean isPrintable() ;

    public boolean isAllDataSetChangedOrChanging() ;

    public void goFirst() throws DataSetException;

    public void goPrior() throws DataSetException;

    public void goNext() throws DataSetException;

    public void goLast() throws DataSetException;

    public void insertRow() throws DataSetException;

    public void lastaddRow() throws DataSetException;

    public void deleteRow() throws DataSetException;

    public void cancelRowUpdate() throws DataSetException;

    public void postRowUpdate() throws DataSetException;

    public void dittoRow() throws DataSetException;

    public void save() ;

    public boolean refreshSupported();

    public void refresh() throws DataSetException;

    public void print();

    public void find();

    public DataSet getDataSet( );

    /**
     * Notifies listeners that data set ds is being enabled or disabled, as given by state.
     */
    public void fireEnableDataSetEvent( boolean state,DataSet ds );

    public boolean acceptActionCommand( String cmd );

    public void actionPerformed( ActionEvent actionevent );

    /**
     * Enables or disables each of the given components as a group.
     */
    public void updateButtonEnable( Component [] bcas, boolean state );

    /**
     * Together with replaceToolbarDataSetAccessLocked, this sets and reports a lock on swapping
     * the toolbar's data set access.
     */
    public void lockReplaceToolbarDataSetAccess( boolean state );

    public boolean replaceToolbarDataSetAccessLocked();

    public void pasteAction();

    public void cutAction();

    public void copyAction();

    public String getHelpURI();
    
    public String getToolBarTipText( String cmd );
}
