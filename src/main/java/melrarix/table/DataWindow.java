/*
 * DataWindow manages one database connection together with the query datasets and Table components
 * shown in one MDI internal frame, and it ties their lifetime to that frame. Callers build
 * datasets through openQueryDataSet. It configures a QueryDataSet from an
 * OpenQueryDataSetDescriptor, opens it, registers it, and sets key flags and captions on its
 * columns. createSqlInternalFrame then builds the frame, registers the tables and makes the prime
 * table the current data set access. DataWindowFrame sends its internal frame events to the
 * DataWindow, which tracks focus and shows its own lock check box in the shared application
 * toolbar. Closing goes through isClosable, which may ask the user to save, and then through
 * close, which releases the datasets, the tables and the toolbar check box.
 */
package melrarix.table;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.LoadListener;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.ReadWriteRow;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import melrarix.awt.ScrollBarPanel;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import quararo.mdi.JMDIFrame;

public class DataWindow implements InternalFrameListener, ItemListener {
  protected Connection connection;
  protected Database database;
  /**
   * Datasets registered through addDataSet, without duplicates; close empties this list and closes
   * each dataset in it.
   */
  protected Vector allDataSet = new Vector();
  /**
   * Table components registered through addTable; removing one detaches it from its dataset.
   */
  protected Vector allTable = new Vector();
  DataWindowFrame frame;
  /**
   * Class that newDefaultDataWindow instantiates by reflection, so it needs a public no-argument
   * constructor.
   */
  private static Class defaultDataWindowClass;
  /**
   * Keys are lowercased "table.column" strings and values become column captions; the map stays
   * null until it is set or filled from SQL.
   */
  protected Dictionary displaynameMap;
  protected DataSetAccess dataSetAccess;
  public javax.swing.JCheckBox lockCheckBox;
  /**
   * First entry of the table components; it gets focus on activation when no earlier focus owner
   * can be restored.
   */
  Component firstFocus;
  /**
   * Component that owned focus when the frame was last deactivated; it is restored on activation
   * only while it is still inside the frame.
   */
  Component focusOnDeactivated;
  /**
   * While this is greater than zero, isClosable refuses at once, before any save prompt.
   */
  public int closeLock;
  
  /**
   * Internal frame that links back to its DataWindow, closes that window when the frame closes,
   * and keeps maximize state in step across desktop frames.
   */
  public static class DataWindowFrame extends JMDIFrame implements FocusListener, PropertyChangeListener {
    DataWindow dataWindow;
    
    public void setDataWindow(DataWindow newDataWindow) {
      // Returning early here keeps the same window from being registered twice as a listener.
      if (dataWindow == newDataWindow) return;
      // Only the attached window receives internal frame events, and the frame watches its own
      // property changes only while some window is attached.
      if (dataWindow != null) {
        removeInternalFrameListener(dataWindow);
        removePropertyChangeListener(this);
      }
      dataWindow = newDataWindow;
      if (dataWindow != null) {
        addInternalFrameListener(dataWindow);
        addPropertyChangeListener(this);
      }
    }

    public DataWindow getDataWindow() {
      return dataWindow;
    }
    
    public void doDefaultCloseAction() {
      // The frame closes only when no window is attached or the window agrees, which can involve a
      // save dialog; a veto is swallowed and the frame stays open.
      if ((dataWindow == null) || (dataWindow.isClosable())) {
        try {
          setClosed(true);
          setVisible(false);
          setSelected(false);
          dispose();                  
        } catch (java.beans.PropertyVetoException e) {
        }
      }
    }
    
    public void setClosed(boolean closed) throws java.beans.PropertyVetoException {
      super.setClosed(closed);
      if (closed) {
        // The window is closed before it is detached; close may also be reached through
        // internalFrameClosed, and a repeat run finds nothing left to release.
        if (dataWindow != null) dataWindow.close();
        setDataWindow(null);
      }
    }
      
    public void focusGained(FocusEvent e) {
      // noop
    }
    
    public void focusLost(FocusEvent e) {
      // noop
    }

    public DataWindowFrame() {
      // Focus events reach this frame, but both handlers do nothing.
      addFocusListener(this);
    }
    
    /**
     * Only the "maximum" and "selected" property changes are handled; other properties are
     * ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
      if (e.getPropertyName().equals("maximum")) {
         onMaximizeMinimize();
      } else if (e.getPropertyName().equals("selected")) {
        onSelect();
      }
    }
    
    /**
     * The first call stores the normal border so it can be put back later. On maximize, every
     * other desktop frame is maximized too, this frame is reselected, and its border and title
     * pane shrink to zero. On restore, the current size is kept as the normal size, the other
     * frames are restored, and the title pane returns to a height of 23. borderNone keeps the
     * nested property events fired by the other frames from repeating the work.
     */
    public void onMaximizeMinimize() {
      if (borderNormal == null) borderNormal = getBorder();
      if (isMaximum) {
        if (!borderNone) {
          JInternalFrame[] allFrame = getDesktopPane().getAllFrames();
          for (int i = 0; i < allFrame.length; ++i) {
            if (allFrame[i] != this) {
              try {
                allFrame[i].setMaximum(true);
              } catch (Exception ex) {                
              }
            }
          }
          try {
            setSelected(true);
          } catch (Exception ex) { 
          }
          setBorder(new javax.swing.border.EmptyBorder(new Insets(0, 0, 0, 0)));
          borderNone = true;
          ((BasicInternalFrameUI)getUI()).getNorthPane().setPreferredSize(new Dimension(0, 0));
          if (menu != null) menu.setMaximizedFrame(this);
        }
      } else if (!isMaximum && borderNone) {
        // The size taken here is the one the restore branch applies below as preferred size and
        // actual size.
        setNormalSize(getSize());
        JInternalFrame[] allFrame = getDesktopPane().getAllFrames();
        for (int i = 0; i < allFrame.length; ++i) {
          if (allFrame[i] != this) {
            try {
              allFrame[i].setMaximum(false);
            } catch (Exception ex) { 
            }
          }
        }
        borderNone = false;
        ((BasicInternalFrameUI)getUI()).getNorthPane().setPreferredSize(new Dimension(getNormalSize().width, 23));
        setPreferredSize(getNormalSize());
        setSize(getNormalSize());
        setBorder(borderNormal);
        if (menu != null) menu.setMaximizedFrame(null);
        try {
          setSelected(true);
        } catch (Exception ex1) {
        }
      }
    }
    
    /**
     * Selecting a frame while it is maximized makes the menu point at it, so menu controls act on
     * the frame now in front.
     */
    public void onSelect() {
      if (isMaximum && (menu != null)) menu.setMaximizedFrame(this);
    }

  }

  public void internalFrameOpened(InternalFrameEvent e) {
    // noop
  }

  public void internalFrameClosing(InternalFrameEvent e) {
    // noop
  }

  /**
   * Resources are released first, and then subclasses get their hook.
   */
  public void internalFrameClosed(InternalFrameEvent e) {
    close();
    onWindowClosed();
  }

  public void internalFrameIconified(InternalFrameEvent e) {
    // noop
  }

  public void internalFrameDeiconified(InternalFrameEvent e) {
    // noop
  }

  /**
   * Activation shows this window's lock box and restores focus. It prefers the component
   * remembered at deactivation and falls back to the first table component.
   */
  public void internalFrameActivated(InternalFrameEvent e) {
    if (e.getSource() == frame) showLockCheckBox(true);
    
    if (e.getSource() == frame) {
      frame.restoreSubcomponentFocus();
      if (focusOnDeactivated != null && frame.isAncestorOf(focusOnDeactivated)) {
        focusOnDeactivated.requestFocus();
      } else if (firstFocus != null) {
        firstFocus.requestFocus();
      }
    }
  }

  public void internalFrameDeactivated(InternalFrameEvent e) {
    // The box is hidden on any deactivation event, whatever its source.
    if (lockCheckBox != null) lockCheckBox.setVisible(false);
    
    if (e.getSource() == frame) {
      frame.restoreSubcomponentFocus();
      // The focus owner is remembered only when it lies inside this frame, so focus elsewhere on
      // the desktop is never restored here.
      Component c = frame.getFocusOwner();
      if (c != null && frame.isAncestorOf(c)) {
        focusOnDeactivated = c;
      }
    }
  }

  /**
   * Parameter object for openQueryDataSet. A null database or dataSet is replaced by the window's
   * database or by a new QueryDataSet, and null seekKeys are looked up from tableName's primary
   * key.
   */
  public static class OpenQueryDataSetDescriptor {
    public QueryDataSet dataSet;
    public Database database;
    public String query;
    public String tableName;
    public ReadWriteRow parameters;
    public boolean executeOnOpen = true;
    public boolean asynchronousExecution = true;
    /**
     * Zero means the value is derived from asynchronousExecution; any non-zero value is passed on
     * unchanged.
     */
    public int loadOptions;
    public MasterLinkDescriptor masterLinkDescriptor;
    public Column[] moreColumns;
    /**
     * When true, the dataset joins allDataSet and is closed together with the window.
     */
    public boolean registerForClose = true;
    /**
     * Column names, compared without case, that become row id and searchable columns; all other
     * columns lose both flags.
     */
    public String[] seekKeys;
    public String[] notNullColumns;
    public Column[] columns;
    public LoadListener loadListener;
    public String[] defaultValueColumns;
    public Object[] defaultValues;
    public boolean setNonNullColumnDefaultValue;
    public OpenQueryDataSetDescriptor() {
    }
    public OpenQueryDataSetDescriptor(String query) {
      this.query = query;
    }
  }

  public DataWindow() {
    this((Connection)null);
  }

  /**
   * A null connection is replaced by JDBC's default connection before the Database wrapper is
   * built.
   */
  public DataWindow(Connection connection) {
    System.gc();    
    if (connection == null) {
      connection = JDBC.getDefaultJdbcConnection();
    }
    this.connection = connection;
    database = new Database(connection);
    database.setIdentifierQuoteChar('\0');

    // For Oracle connections, streams are not bound with setObject; a metadata failure is ignored
    // and leaves the default setting.
    try {
      if ((connection != null)
          && (connection.getMetaData().getDatabaseProductName().indexOf("Oracle") >= 0)) {
        database.setUseSetObjectForStreams(false);
      }
    } catch (Throwable e) {
    }

    // Both constructors add a check box, so each window owns its own box in the shared toolbar.
    addLockCheckbox();
  }
  
  /**
   * The box starts hidden and is shown by showLockCheckBox when its frame is activated. Its height
   * is fixed at 24, it does not take focus when clicked, and its initial selection comes from an
   * application option. Nothing is added when there is no toolbar.
   */
  private void addLockCheckbox() {
    if (MainFrame.getAppToolBar() != null) {
      lockCheckBox = new JCheckBox("编辑禁止", MainFrame.getAppIntOption(90, 8) == 1);
      lockCheckBox.setFont(new Font("Dialog", Font.PLAIN, 12));
      java.awt.Dimension d = lockCheckBox.getPreferredSize();
      d.height = 24;
      lockCheckBox.setPreferredSize(d);
      lockCheckBox.setRequestFocusEnabled(false);
      lockCheckBox.setVisible(false);
      lockCheckBox.addItemListener(this);
      MainFrame.getAppToolBar().add(lockCheckBox);
    }
  }

  /**
   * Toggling the box refreshes the toolbar's dataset buttons; failures are ignored.
   */
  public void itemStateChanged(ItemEvent e) {
    if (e.getSource() == lockCheckBox) {
      try {
        MainFrame.getAppToolBar().updateDatasetButtonEnabledState();
      } catch (Throwable ex) {
      }
    }
  }

  /**
   * The connection is taken from the given database, and any failure leaves it null; this path
   * skips the Oracle setting.
   */
  public DataWindow(Database database) {
    this.database = database;
    if (database != null) {
      database.setIdentifierQuoteChar('\0');
    }
    try {
      connection = database.getJdbcConnection();
    } catch (Exception e) {
    }
    addLockCheckbox();
  }

  protected void onWindowOpened() {
    // noop
  }

  protected void onWindowClosed() {
    // noop
  }

  public static void setDefaultDataWindowClass(Class dataWindowClass) {
    defaultDataWindowClass = dataWindowClass;
  }

  /**
   * Any failure to instantiate the configured class falls back to a plain DataWindow.
   */
  public static DataWindow newDefaultDataWindow() {
    if (defaultDataWindowClass == null) {
      return new DataWindow();
    } else {
      try {
        return (DataWindow)defaultDataWindowClass.newInstance();
      } catch (Exception e) {
        return new DataWindow();
      }
    }
  }
  
  /**
   * Column 1 of each row, prefixed and lowercased, becomes the key and column 2 becomes the value.
   * With prefix "orders." and a row ("Amount", "Total"), the key is "orders.amount", which matches
   * the table.column lookups done in initDataSet. A later row with the same key replaces the
   * earlier one. All errors are swallowed, and the map is created only once a JDBC connection
   * exists.
   */
  public void addDisplaynameMapFromSql(String selectSql, String prefix) {
    if (prefix == null) prefix = "";
    try {
      Connection jdbcCon = database.getJdbcConnection();
      if (jdbcCon == null) return;
      if (displaynameMap == null) displaynameMap = new Hashtable();
      Statement stmt = jdbcCon.createStatement();
      try {
        ResultSet rs = stmt.executeQuery(selectSql);
        try {
          while (rs.next()) {
            String key = new StringBuffer(String.valueOf(prefix)).append(rs.getObject(1)).toString().toLowerCase();
            Object value = rs.getObject(2);
            displaynameMap.put(key, value);
          }
        } finally {
          rs.close();
        }
      } finally {
        stmt.close();
      }
    } catch (Exception e) {
    }
  }

  public void setDisplaynameMap(Dictionary displaynameMap) {
    this.displaynameMap = displaynameMap;
  }

  public void addDisplaynameMapFromTablename(String tablename) {
  }

  public Object[][] getTableColumnType(String tablename) throws SQLException {
    Object[][] result = null;
    return result;
  }

  /**
   * A null table name gives null without querying.
   */
  public String[] getTablePrimaryKey(String tablename) throws SQLException {
    return tablename != null ? JDBC.getTablePrimaryKey(connection, tablename) : null;
  }

  public String[] getTableNotNullColumn(String tablename) throws SQLException {
    String[] result = null;
    return result;
  }

  /**
   * The sort follows the primary key columns; the fifth constructor argument is true only for a
   * single-column key. Without a key the result is null.
   */
  public SortDescriptor getTableSortDescriptor(String tablename) throws SQLException {
    SortDescriptor result = null;
    String[] key = getTablePrimaryKey(tablename);
    if (key != null) {
      result = new SortDescriptor(null, key, null, true, (key.length == 1), null);
    }
    return result;
  }

  public void removeAllDataSet() {
    // Each pass removes index 0, and removeDataSet shrinks the list, so the loop ends once the
    // list is empty.
    while (allDataSet.size() > 0) {
      Object dataSet = allDataSet.elementAt(0);
      removeDataSet((DataSet)dataSet);
    }
  }

  public void removeAllTable() {
    while (allTable.size() > 0) {
      Object table = allTable.elementAt(0);
      removeTable((Table)table);
    }
  }

  /**
   * The prime table is notified first, then the focus references, datasets, tables and data set
   * access are cleared, and last the lock box is taken off the toolbar.
   */
  public void close() {
    if (dataSetAccess instanceof Table) {
      ((Table)dataSetAccess).onClosed();
      dataSetAccess = null;
    }
    
    firstFocus = null;
    focusOnDeactivated = null;
    
    removeAllDataSet();
    removeAllTable();
    setDataSetAccess(null);

    if (MainFrame.getAppToolBar() != null && lockCheckBox != null) {
      try {
        MainFrame.getAppToolBar().remove(lockCheckBox);
      } catch (Throwable ex) {        
      }
    }
  }

  public void addDataSet(DataSet dataSet) {
    // Registering the same dataset twice has no effect.
    if (!allDataSet.contains(dataSet)) {
      allDataSet.addElement(dataSet);
    }
  }

  /**
   * The given SQL and each registered QueryDataSet's query string are normalized the same way
   * before comparison; the first match wins and other dataset types are skipped.
   */
  public DataSet findDataSet(String sql) {
    sql = JDBC.sqlNormalize(sql);
    
    for (int i = 0; i < allDataSet.size(); ++i) {
      DataSet dataSet = (DataSet)allDataSet.elementAt(i);
      if (dataSet instanceof QueryDataSet) {
        QueryDescriptor query = ((QueryDataSet)dataSet).getQuery();
        if (query != null) {
          String theSql = JDBC.sqlNormalize(query.getQueryString());
          if (theSql != null && sql.equals(theSql)) return dataSet;
        }
      }
    }
    return null;
  }

  public void removeDataSet(DataSet dataSet) {
    if (allDataSet.contains(dataSet)) {
      allDataSet.removeElement(dataSet);
      try {
        // The toolbar drops its reference before the dataset is closed; a failed close is ignored,
        // but the dataset has already left the list.
        if (MainFrame.getAppToolBar() != null && MainFrame.getAppToolBar().getFocusedDataSet() == dataSet) {
          MainFrame.getAppToolBar().setDataSetAccess(null);
        }
        dataSet.close();
      } catch (Exception e) {
      }
    }
  }

  public void addTable(Table table) {
    if (!allTable.contains(table)) {
      allTable.addElement(table);
      // The table's edit lock check box is set only on first registration.
      table.lockEditCheckBox();
    }
  }

  public void removeTable(Table table) {
    if (allTable.contains(table)) {
      try {
        // With no toolbar this call throws, and the catch lets the removal go on.
        if (MainFrame.getAppToolBar().getDataSetAccess() == table) {
          MainFrame.getAppToolBar().setDataSetAccess(null);
        }
      } catch (Exception ex) {
      }
      allTable.removeElement(table);
      table.setDataSet(null);
    }
  }

  public void setDataSetAccess(DataSetAccess dataSetAccess) {
    this.dataSetAccess = dataSetAccess;
  }

  public DataSetAccess getDataSetAccess() {
    return dataSetAccess;
  }

  /**
   * These overloads only fill a descriptor; any field they leave unset keeps its default, such as
   * executeOnOpen and registerForClose being true.
   */
  public QueryDataSet openQueryDataSet(String query) throws DataSetException {
    return openQueryDataSet(new OpenQueryDataSetDescriptor(query));
  }

  public QueryDataSet openQueryDataSet(String query, boolean asynchronousExecution)
      throws DataSetException {
    OpenQueryDataSetDescriptor descriptor = new OpenQueryDataSetDescriptor(query);
    descriptor.asynchronousExecution = asynchronousExecution;
    return openQueryDataSet(descriptor);
  }

  public QueryDataSet openQueryDataSet(String query, boolean asynchronousExecution,
      MasterLinkDescriptor masterLinkDescriptor) throws DataSetException {
    OpenQueryDataSetDescriptor descriptor = new OpenQueryDataSetDescriptor(query);
    descriptor.asynchronousExecution = asynchronousExecution;
    descriptor.masterLinkDescriptor = masterLinkDescriptor;
    return openQueryDataSet(descriptor);
  }

  public QueryDataSet openQueryDataSet(String query, boolean asynchronousExecution,
      MasterLinkDescriptor masterLinkDescriptor, Column[] moreColumns) throws DataSetException {
    OpenQueryDataSetDescriptor descriptor = new OpenQueryDataSetDescriptor(query);
    descriptor.asynchronousExecution = asynchronousExecution;
    descriptor.masterLinkDescriptor = masterLinkDescriptor;
    descriptor.moreColumns = moreColumns;
    return openQueryDataSet(descriptor);
  }

  public QueryDataSet openQueryDataSet(Database database, String query, ReadWriteRow parameters,
      boolean executeOnOpen, boolean asynchronousExecution,
      MasterLinkDescriptor masterLinkDescriptor, Column[] moreColumns, boolean registerForClose)
      throws DataSetException {
    OpenQueryDataSetDescriptor descriptor = new OpenQueryDataSetDescriptor(query);
    descriptor.database = database;
    descriptor.parameters = parameters;
    descriptor.executeOnOpen = executeOnOpen;
    descriptor.asynchronousExecution = asynchronousExecution;
    descriptor.masterLinkDescriptor = masterLinkDescriptor;
    descriptor.moreColumns = moreColumns;
    descriptor.registerForClose = registerForClose;
    return openQueryDataSet(descriptor);
  }

  /**
   * An open dataset is closed before a new query is set. The open is skipped when parameters are a
   * DataSet that is closed, because a parameterized query would have no row to bind (an empty one
   * opens with its columns only). The dataset is still registered and initialized in that case.
   */
  public QueryDataSet openQueryDataSet(OpenQueryDataSetDescriptor descriptor) throws DataSetException {
    if (descriptor.database == null) {
      descriptor.database = database;
    }
    // Space padding is switched on for the database each call, and that database may be shared
    // with other datasets.
    descriptor.database.setUseSpacePadding(true);

    if (descriptor.dataSet == null) {
      descriptor.dataSet = new QueryDataSet();
    }

    if (descriptor.masterLinkDescriptor != null) {
      descriptor.dataSet.setMasterLink(descriptor.masterLinkDescriptor);
    }

    if (descriptor.query != null) {
      // 已经打开了, 先关闭
      if (descriptor.dataSet.isOpen()) {
        descriptor.dataSet.close();
      }

      QueryDescriptor queryDescriptor;
      int loadOptions = descriptor.loadOptions;
      // For example, 0 with asynchronousExecution true becomes 1; a caller value such as 2 is
      // kept, and the asynchronous flag is then ignored.
      if (loadOptions == 0) {
        if (descriptor.asynchronousExecution) {
          // asynchronous load
          loadOptions |= 1;
        }
      }

      queryDescriptor = new QueryDescriptor(descriptor.database, descriptor.query, descriptor.parameters,
          descriptor.executeOnOpen, loadOptions);

      descriptor.dataSet.setQuery(queryDescriptor);
      if (descriptor.moreColumns != null) {
        descriptor.dataSet.setColumns(descriptor.moreColumns);
      }

      if (descriptor.tableName != null) {
        descriptor.dataSet.setTableName(descriptor.tableName);
      }

      if ((descriptor.parameters == null) || !(descriptor.parameters instanceof DataSet)
          || ((DataSet)descriptor.parameters).isOpen()) {
        // The load listener is attached only when the dataset is actually opened.
        if (descriptor.loadListener != null) {
          descriptor.dataSet.addLoadListener(descriptor.loadListener);
        }
        try {
          descriptor.dataSet.open();
        } catch (DataSetException e) {
          e.printStackTrace();
          // The error is rethrown with the query appended after a colon, keeping the original code
          // and cause.
          throw new DataSetException(e.getErrorCode(), (new StringBuffer(String.valueOf(e
              .getMessage()))).append(":").append(descriptor.query).toString(), e);
        }
      }
    }

    // Registration and column setup run even without a query, so a dataset configured beforehand
    // by the caller still gets them.
    initDataSet(descriptor);

    return descriptor.dataSet;
  }

  /**
   * The steps are: register the dataset if asked, fill notNullColumns and seekKeys from tableName
   * when they were not given, then set key flags and captions on every column.
   */
  private void initDataSet(OpenQueryDataSetDescriptor descriptor) throws DataSetException {
    if (descriptor.registerForClose) {
      addDataSet(descriptor.dataSet);
    }

    if (descriptor.notNullColumns == null && descriptor.tableName != null) {
      try {
        descriptor.notNullColumns = getTableNotNullColumn(descriptor.tableName);
      } catch (java.sql.SQLException e) {
      }
    }

    Column[] allColumns = descriptor.dataSet.getColumns();
    if (descriptor.seekKeys == null && descriptor.tableName != null) {
      try {
        descriptor.seekKeys = getTablePrimaryKey(descriptor.tableName);
      } catch (java.sql.SQLException e) {
      }
    }
    if (allColumns != null) {
      for (int i = 0; i < allColumns.length; ++i) {
        // Given keys override the row id flag; without keys, searchable simply follows the
        // existing row id flag.
        if (descriptor.seekKeys != null) {
          boolean isKey = Utilities.findAtStringArrayNoCase(descriptor.seekKeys, allColumns[i]
              .getColumnName()) >= 0;
          allColumns[i].setRowId(isKey);
          allColumns[i].setSearchable(isKey);
        } else {
          allColumns[i].setSearchable(allColumns[i].isRowId());
        }

        if (displaynameMap != null) {
          String tablename = allColumns[i].getTableName();
          // A column that reports no table falls back to the descriptor's table name, so a caption
          // for "orders.amount" also reaches an unqualified "amount" column of table orders.
          if (tablename == null) {
            tablename = descriptor.tableName;
          }
          Object caption = displaynameMap.get(new StringBuffer(String.valueOf(tablename)).append(
              '.').append(allColumns[i].getColumnName()).toString().toLowerCase());
          if (caption != null) {
            allColumns[i].setCaption(caption.toString());
          }
        }
      }
    }
  }

  /**
   * For datasets built elsewhere: it sets the master link, optionally registers the dataset and
   * applies captions, but leaves key flags alone. Captions use only the column's own table name,
   * with no fallback.
   */
  public void registerDataSet(DataSet dataSet, MasterLinkDescriptor masterLinkDescriptor,
      boolean register) throws DataSetException {
    if (dataSet == null) {
      return;
    }

    if (masterLinkDescriptor != null) {
      dataSet.setMasterLink(masterLinkDescriptor);
    }
    if (register) {
      addDataSet(dataSet);
    }

    Column[] allColumns = dataSet.getColumns();
    if (allColumns != null) {
      for (int i = 0; i < allColumns.length; ++i) {
        if (displaynameMap != null) {
          Object caption = displaynameMap.get(new StringBuffer(String.valueOf(allColumns[i]
              .getTableName())).append('.').append(allColumns[i].getColumnName()).toString()
              .toLowerCase());
          if (caption != null) {
            allColumns[i].setCaption(caption.toString());
          }
        }
      }
    }
  }
  
  /**
   * All windows' boxes share one toolbar, so every check box there with the same label is hidden
   * except this window's box, which is then shown.
   */
  public void showLockCheckBox(boolean visible) {
    if (lockCheckBox != null) {
      if (lockCheckBox.getParent() != null) {
        Component[] comp = lockCheckBox.getParent().getComponents();
        for (int i = 0; i < comp.length; ++i) {
          if (comp[i] instanceof JCheckBox) {
            if ("编辑禁止".equals(((JCheckBox)comp[i]).getLabel())) {
              comp[i].setVisible(comp[i] == lockCheckBox);
            }
          }
        }
      }
      lockCheckBox.setVisible(true);
    }
  }

  public void saveChanges() {
    if (dataSetAccess != null) {
      dataSetAccess.save();
    }
  }

  /**
   * Tables are asked in registration order, and the first refusal stops the loop.
   */
  protected boolean onUnsavedExit() {
    for (int i = 0; i < allTable.size(); ++i) {
      Table table = (Table)allTable.elementAt(i);
      if (!table.onUnsavedExit()) return false;
    }
    
    return true;
  }

  /**
   * The close lock, the prime table and its interpose Tac can each refuse first. With nothing
   * saveable the window closes, and an exception while checking keeps it open. Answer 0 saves and
   * closes only when nothing is left to save. Answer 1 asks again to confirm discarding and then
   * lets the tables refuse. Any other answer keeps the window open.
   */
  public boolean isClosable() {
    if (closeLock > 0) return false;
    if (dataSetAccess instanceof Table) {
      if (!((Table)dataSetAccess).isClosable()) {
        return false;
      }
      
      Tac proc = ((Table)dataSetAccess).getInterposeTac();
      // Only an explicit Boolean false from the interpose Tac blocks closing; null or any other
      // result lets the checks go on.
      Object rc = proc != null ? proc.callProc("isWindowClosable", null) : null;
      if (rc instanceof Boolean && !((Boolean)rc).booleanValue()) return false;
    }
    
    try {
      if (dataSetAccess == null || !dataSetAccess.isSaveable()) {
        return true;
      }
    } catch (Exception ex) {
      return false;
    }
    
    // 0 = yes, 1 = no
    int res;
    if ((res = Message.showQuestionDialog("存盘确认", "数据未存盘,\n是否存盘?\n")) == 0) {
      try {
        saveChanges();
      } catch (Exception ex) {
        Message.showInformationDialog("数据存盘", "数据存盘失败:\n" + ex.getMessage());
        return false;
      }
      
      return !dataSetAccess.isSaveable();
    } else if (res == 1) {
      if (Message.showQuestionDialog("存盘确认", "数据未存盘,\n放弃存盘退出?\n") != 0) {
        return false;
      }
    
      if (!onUnsavedExit()) {
        return false;
      }
      
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * The frame class is looked up by name once and kept for all later windows.
   */
  static Class dataWindowFrameClass;
  
  /**
   * The desktop creates the frame, the frame is linked to this window, and the frame is maximized,
   * which through onMaximizeMinimize also maximizes the other desktop frames. Each Table component
   * is then registered, and every table other than the prime table is added as a listener of the
   * prime table. Last, the first component gets focus, the prime table becomes the data set
   * access, and the open hook runs.
   */
  public JInternalFrame createSqlInternalFrame(String title, JComponent mainComponent,
      JComponent[] tableComponents, Table primeTable) throws DataSetException {
    final Color edgeColor = Color.white;
    JMDIDesktopPane desktop = MainFrame.getDesktopPane();
    Class clazz = dataWindowFrameClass;
    if (clazz == null) {
      try {
        clazz = Class.forName("melrarix.table.DataWindow$DataWindowFrame");
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      dataWindowFrameClass = clazz;
    }
    frame = (DataWindowFrame)desktop.createInternalFrame(title, mainComponent, clazz);
    frame.setDataWindow(this);

    frame.setBackground(edgeColor);

    try {
      frame.setMaximum(true);
    } catch (Exception ex) {        
    }

    if (tableComponents != null) {
      for (int i = 0; i < tableComponents.length; ++i) {
        if (tableComponents[i] != null) {
          if (tableComponents[i] instanceof Table) {
            addTable((Table)tableComponents[i]);
            if (primeTable != null && primeTable != (Table)tableComponents[i]) {
              primeTable.addTableListener((Table)tableComponents[i]);
            }
          }
        }
      }
      if (tableComponents.length > 0) {
        // The first component gets focus even when it is not a Table.
        firstFocus = tableComponents[0];
        firstFocus.requestFocus();
      }
    }

    setDataSetAccess(primeTable);
    onWindowOpened();
    return frame;
  }

  public JInternalFrame createSqlInternalFrame(String title, JComponent mainComponent,
      JComponent[] tableComponents) throws DataSetException {
    return createSqlInternalFrame(title, mainComponent, tableComponents, null);
  }

  public JInternalFrame createSqlInternalFrame(String title, Table table) throws DataSetException {
    // This is set early, and the main overload sets it again from primeTable.
    dataSetAccess = table;
    return createSqlInternalFrame(title, new ScrollBarPanel(table, 3),
        new Table[] {table}, table);
  }

  /**
   * A missing window is created on the given connection, and the table opens its query through
   * that window so its datasets are registered there before the frame exists.
   */
  public static JInternalFrame createSqlInternalFrame(DataWindow dataWindow, String title,
      Connection connection, Table table) throws DataSetException {
    if (dataWindow == null) {
      dataWindow = new DataWindow(connection);
    }

    table.openQueryDataSet(dataWindow);

    return dataWindow.createSqlInternalFrame(title, table);
  }

  public static JInternalFrame createSqlInternalFrame(DataWindow dataWindow, String title,
      Connection connection, JComponent mainComponent, JComponent[] tableComponents, Table primeTable)
      throws DataSetException {
    if (dataWindow == null) {
      dataWindow = new DataWindow(connection);
    }

    // Each Table opens its query through the window before the frame is built; other components
    // are skipped.
    if (tableComponents != null) {
      for (int i = 0; i < tableComponents.length; ++i) {
        if (tableComponents[i] != null) {
          if (tableComponents[i] instanceof Table) {
            ((Table)tableComponents[i]).openQueryDataSet(dataWindow);
          }
        }
      }
    }

    return dataWindow.createSqlInternalFrame(title, mainComponent, tableComponents, primeTable);
  }
  
  public static JInternalFrame createSqlInternalFrame(DataWindow dataWindow, String title,
      Connection connection, JComponent mainComponent, JComponent[] tableComponents) throws DataSetException {
    return createSqlInternalFrame(dataWindow, title, connection, mainComponent, tableComponents, null);
  }

  /**
   * The box is taken off the toolbar here as well, for a window that was never closed; when close
   * already removed it, the repeated removal has no effect.
   */
  protected void finalize() throws Throwable {
    if (MainFrame.getAppToolBar() != null && lockCheckBox != null) {
      try {
        MainFrame.getAppToolBar().remove(lockCheckBox);
      } catch (Throwable ex) {        
      }
    }
  }
}
