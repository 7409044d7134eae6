/*
 * Builds a modal filter dialog whose rows come from the parallel name, field and filter arrays
 * filled by setArray, then turns the entered values into an extra SQL condition for a table's
 * query. showdlg calls InitPanel to create a label or radio button plus an input for each row,
 * centres the dialog and shows it. Pressing the query button runs analyzeSQL, which stores each
 * row's value in wheremacro under its name, substitutes those values into the where template and
 * appends the result to the table's query. openQryData then reopens the table's dataset with that
 * SQL. SetDataset and where must be set before the query button is used.
 */
package melrarix.dbswing;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.JTextFieldA;
import melrarix.table.Table;
import melrarix.util.AidInputer;
import melrarix.util.CalendarTable;
import melrarix.util.Utilities;

import quararo.MainFrame;

import talbevex.ERPTrade.CodeDialog;
import talbevex.finance.erpdata.ErpdataConfig;

public class FilterDialog extends JDialog {
   JPanel panel1 = new JPanel();
   JScrollPane jScrollPane1 = new JScrollPane();
   JPanel jPanel1 = new JPanel();
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   JComboBox jComboBox1 = new JComboBox();
   JComboBox jComboBox2 = new JComboBox();
   JLabel jLabel1 = new JLabel();
   JLabel jLabel2 = new JLabel();
   JButton jButton1 = new JButton();
   JButton jButton2 = new JButton();
   /**
    * Builds the components through jbInit; any failure there is only printed, so the dialog can
    * still be created half-built.
    */
   public FilterDialog(Frame frame, String title, boolean modal) {
     super(frame, title, modal);
     try {
       jbInit();
     }
     catch (Exception ex) {
       ex.printStackTrace();
     }
   }
   /**
    * Owned by the application's main frame and modal, so showdlg blocks its caller until one of
    * the buttons hides the dialog.
    */
   public FilterDialog() {
     this(MainFrame.getMainAppFrame(),"查询过滤器",true);
   }
   /**
    * Uses absolute positioning: the scroll pane holding the grid-bag row panel sits on the left
    * and the two buttons on the right. The row panel stays empty until InitPanel fills it.
    */
   private void jbInit() throws Exception {
     this.setSize(new Dimension(402, 196));
     panel1.setLayout( null );
     jScrollPane1.setBounds( new Rectangle(11, 12, 276, 141) );
  jPanel1.setLayout( gridBagLayout1 );
  jPanel1.setInputVerifier(null);
  jComboBox1.setActionCommand("comboBoxChanged");
  jLabel1.setText("jLabel1");
  jLabel2.setText("jLabel2");
  jButton1.setBounds( new Rectangle(292, 12, 95, 25) );
  jButton1.setText("查询");
  jButton1.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton1_actionPerformed(e);
      }
    });
  jButton2.setText("退出");
  jButton2.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jButton2_actionPerformed(e);
      }
    });
  jButton2.setBounds(new Rectangle(292, 69, 95, 25));
  jButton2.setToolTipText("");
  this.getContentPane().add( panel1 );
  panel1.add( jScrollPane1, null );
  panel1.add( jButton2, null );
  panel1.add( jButton1, null );
  jScrollPane1.getViewport().add( jPanel1, null );
   }
   /**
    * Returns today's date as year-month-day with no zero padding, so month 3 and day 5 give a
    * string ending in -3-5. InitPanel uses it as the default for an EDATE row.
    */
   public String getCDATE()
   {
          Calendar c=Calendar.getInstance();
          int yyyy=c.get(Calendar.YEAR);
          int mm=c.get(Calendar.MONTH)+1;
          int dd=c.get(Calendar.DAY_OF_MONTH);
          return String.valueOf(yyyy)+"-"+String.valueOf(mm)+"-"+String.valueOf(dd);
   }
   /**
    * Same format as getCDATE, with the year lowered by one and the month and day kept. InitPanel
    * uses it as the default for an SDATE row, so the default range spans one year.
    */
   public String getEDATE()
   {
          Calendar c=Calendar.getInstance();
          int yyyy=c.get(Calendar.YEAR)-1;
          int mm=c.get(Calendar.MONTH)+1;
          int dd=c.get(Calendar.DAY_OF_MONTH);
          return String.valueOf(yyyy)+"-"+String.valueOf(mm)+"-"+String.valueOf(dd);
   }
     /**
      * Rebuilds the row panel from scratch, one grid row per entry, stopping at the first null
      * name or after 100 rows. The label or radio button goes in column 0 and the input in column
      * 1. component[i] holds the input and component1[i] its label, and analyzeSQL reads both by
      * the same index.
      */
     public void InitPanel()
     {
       jPanel1.removeAll();
       ButtonGroup buttonGroup1=new ButtonGroup();
       for (int i = 0; i < name
                                                          .length && name[i] != null; i++) {
         if (component[i] != null){
           component[i] = null;
         }
         JComponent jLabel1 = null;
         // Rows named 买方 or 卖方 become radio buttons in this one group. Each is selected before it
         // is added, and a ButtonGroup deselects any selected button added after it already has a
         // selection, so the earlier of the two starts selected.
         if(name[i].equals("买方")||name[i].equals("卖方"))
         {
           JRadioButton jRadio1=new JRadioButton(name[i]);
           jRadio1.setSelected(true);
           jLabel1=jRadio1;
           buttonGroup1.add(jRadio1);
           component1[i] = jRadio1;
         }
         else
         {

           jLabel1 = new JLabel(name[i]);
           component1[i] = jLabel1;
         }
         jPanel1.add(jLabel1,
                     new GridBagConstraints(0, i, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 50, 0));
         //判断类型
         if ("SDATE".equals(filter[i]))
         {
             // An SDATE row gets a calendar-assisted field that defaults to one year ago. The
             // SDATE and EDATE tests must come before the test for an S in the filter, because
             // both strings contain S and would otherwise be taken as a query.
             AidInputer aidinputer1 = CalendarTable.
                             createAidInputer();
             component[i] = new JTextFieldA(null, 12, 1, aidinputer1);
             jPanel1.add(component[i],
                         new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
                                                ,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.NONE,
                                                new Insets(0, 0, 0, 0), 0, 0));
             ( (JTextFieldA) component[i]).setText(getEDATE());
         }else if ("EDATE".equals(filter[i]))
         {
           // An EDATE row gets the same calendar-assisted field, defaulting to today.
           AidInputer aidinputer1 = CalendarTable.
                           createAidInputer();
           component[i] = new JTextFieldA(null, 12, 1, aidinputer1);
           jPanel1.add(component[i],
                       new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
                                              ,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
           ( (JTextFieldA) component[i]).setText(getCDATE());
         }
         else if(filter[i]!=null&&(filter[i].indexOf("S")>=0||filter[i].indexOf("s")>=0))
         {
           // Any other filter containing S or s is passed as SQL to a CodeDialog attached to the
           // field, and the field is preset to %.
           CodeDialog  dlg =new CodeDialog(null,"选择",true);
           dlg.setSql(filter[i]);
           component[i] = new JTextFieldA(null, 12, 1, dlg);
           jPanel1.add(component[i],
                       new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
                                              ,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
           ( (JTextFieldA) component[i]).setText("%");
         }
         else
         {
           // A null filter, or one without S or s, gets a plain text field preset to % that
           // stretches horizontally in its cell.
           component[i] = new JTextField("");
           jPanel1.add(component[i],
                       new GridBagConstraints(1, i, 1, 1, 0.0, 0.0
                                              ,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.HORIZONTAL,
                                              new Insets(0, 0, 0, 0), 0, 0));
           ( (JTextField) component[i]).setText("%");
         }
       }




     }

     /**
      * Stores one row definition at index i. A two-element array sets name and field, and a
      * three-element array also sets filter. A two-element array leaves filter[i] as it was,
      * arrays longer than three are ignored, and an array with fewer than two elements throws
      * ArrayIndexOutOfBoundsException.
      */
     public void setArray(String[] array,int i)
     {
       if (array.length < 3)
       {
         name[i] = array[0];
         field[i] = array[1];
       }
       else if (array.length == 3)
       {
         name[i] = array[0];
         field[i] = array[1];
         filter[i] = array[2];
       }
     }
     /**
      * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
      * it's becomes it''s. Null is returned as null.
      */
     private static String quoteLiteral(String value) {
       if (value == null) {
         return null;
       }
       return value.replace("'", "''");
     }

     /**
      * Returns text unchanged when either argument is null; otherwise Utilities.macroReplace fills
      * text from the dictionary, with '%' and (char) 0 passed as its marker characters.
      */
     private String macroReplacedText(String text, Dictionary pattern) {
       String rtn = text;

       if ( (pattern != null) && (text != null)) {
         rtn = Utilities.macroReplace(text, pattern, '%', (char) 0, true);
       }

       return rtn;
     }

     public String analyzeSQL()
     {
       // Collects one value per row and stops at the first row without an input component. The
       // values are then filled into the where template, which is appended to the table's current
       // query.
       for(int i=0;i<component.length&&component[i]!=null;i++)
       {
           if(component[i] instanceof JTextFieldA)
           {
               // For a lookup or date field, only the first piece of getTextA split on ':' is
               // used.
               String s[]=Utilities.splitString(((JTextFieldA)component[i]).getTextA(),':');
               // A radio-button row is stored only while it is selected, so only the chosen side's
               // value is written. Label rows are always stored.
               if(component1[i] instanceof JRadioButton&&((JRadioButton)component1[i]).isSelected()){
                   wheremacro.put(name[i],quoteLiteral(s[0]));
               }else if(component1[i] instanceof JLabel){
                   wheremacro.put(name[i],quoteLiteral(s[0]));
               }
           }
           else
           if(component[i] instanceof JTextField)
           {
               // Plain fields are stored exactly as typed, with quotes doubled.
               String s=((JTextField)component[i]).getText();
               wheremacro.put(name[i],quoteLiteral(s) );
           }
       }
       // where itself is never changed, so each run substitutes into the original template.
       String tempwhere=where;
       tempwhere = macroReplacedText(tempwhere, wheremacro);
       String sql = table.getDatasetQuery();
       // The whole query is lower-cased before the test below, so WHERE is found in any letter
       // case. The returned SQL is therefore lower-case apart from the appended condition.
       sql = sql.toLowerCase();
       // Any occurrence of where after the first character, including one inside a subquery, joins
       // the condition with and. Otherwise a new clause is started, so select a from t becomes
       // select a from t where followed by the condition.
       if (sql.indexOf("where") > 0) {
        sql +=
          " and " + tempwhere;
       }
       else {
         sql +=
           " where " + tempwhere;
       }
       return sql;

     }
     public void showdlg()
     {
       // Rebuilds the rows on every call, so changes made through setArray appear the next time
       // the dialog opens.
       InitPanel();
       Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
       // With a 1920x1080 screen and the 402x196 size set in jbInit, the dialog lands at (759,
       // 442).
       this.setLocation((d.width-this.getSize().width)/2,(d.height-this.getSize().height)/2);
       this.setVisible(true);
     }
     /**
      * Must be called before the query button is used: analyzeSQL reads the base query from this
      * table and openQryData refreshes it.
      */
     public void SetDataset(Table tbl)
     {
       table=tbl;
     }
     /**
      * Parallel per-row arrays, capped at 100 rows. InitPanel and analyzeSQL stop at the first
      * null entry, so rows must be filled from index 0 without gaps.
      */
     public String name[] = new String[100];
     public String field[] = new String[100];
     public String filter[] = new String[100];
     public JComponent[] component = new JComponent[100];
     public JComponent[] component1 = new JComponent[100];
     /**
      * Template condition whose macros are the row names. wheremacro maps each name to its quoted
      * value, and its entries stay in place between runs.
      */
     public String where = "";
     public Hashtable wheremacro = new Hashtable();
     public Table table;

     /**
      * Does nothing when sql is null. Otherwise closes the dataset if it is open, sets a new query
      * on ErpdataConfig.database, reopens the dataset and refreshes the table. The dataset must be
      * a QueryDataSet, and any failure, including a failed cast or query, is only printed.
      */
     public void openQryData(String sql,
    		 DataSet dataSet) {
    	 if (sql == null)
    		 return;
    	 try {
    		 // Closes a dataset if it is opened
    		 if (dataSet.isOpen())
    			 dataSet.close();
    		 ( (QueryDataSet) dataSet).setQuery(new QueryDescriptor(ErpdataConfig.database,
    				 sql, null,
    				 true, 2));
    		 dataSet.open();
    		 table.refresh();
    	 }
    	 catch (Exception exc) {
    		 exc.printStackTrace();
    	 }
     }
  /**
   * Builds the SQL, reloads the table's dataset with it and hides the dialog, which releases the
   * caller blocked in showdlg.
   */
  void jButton1_actionPerformed(ActionEvent e) {
   String sql=analyzeSQL();
   openQryData(sql,table.getDataSet());
   this.setVisible(false);
   }

   /**
    * Hides the dialog without touching the query.
    */
   void jButton2_actionPerformed(ActionEvent e) {
     this.setVisible(false);
   }
}
