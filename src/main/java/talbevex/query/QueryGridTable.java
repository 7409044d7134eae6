/*
 * Extends a grid table with three user actions: F5 builds a chart from the current data set, the
 * hide and look commands hide columns and restore them through a picker dialog, and every action
 * afterwards may run a script bound to the selected column. setHideField supplies two parallel
 * vectors of field ids and display captions, and setExectacMap supplies the view and the map from
 * column cell id to script text. actionPerformed reads both, so they are set before actions
 * arrive. Failures in chart building and column hiding are printed to Message.out rather than
 * thrown.
 */
package talbevex.query;

import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.GraphData;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.Message;

class QueryGridTable extends GridTable {
    /**
     * Maps a column's cellId to script text that actionPerformed parses and executes after an
     * action on that column.
     */
    private HashMap emap;
    public QueryTableview view;
    public String titles;
    /**
     * Cell ids of hidden columns; index i matches hideName at index i, and the restore path relies
     * on that pairing.
     */
    public Vector hideField;
    public Vector hideName;



/**
 * Uses the other grid's underlying data set instead of copying its rows.
 */
public void setDataSet(GridTable tab) {
    setDataSet(tab.getDataSet());
}
/**
 * The vectors are stored by reference, so hide and restore edits show up in the caller's vectors.
 */
public void setHideField(Vector field,Vector name)
{
    this.hideField=field;
    this.hideName=name;
}

public void setExectacMap(QueryTableview view,HashMap exec){
 emap=exec;
 this.view=view;
  // Captures the static title at call time; the chart below reads QueryTableview.title afresh
  // instead.
  titles= QueryTableview.title;
}

public  void keyPressed(KeyEvent e) {
  // Base handling runs first, then F5 is intercepted; other keys get only the base handling.
  super.keyPressed(e);
  switch (e.getKeyCode()) {
         case KeyEvent.VK_F5:
            try {
              QueryGraphDialog graphDialog=new QueryGraphDialog();
              graphDialog.setDlgPanel( this,titles);
              if(graphDialog.showDialog("图形分析")==JOptionPane.OK_OPTION) {
                GraphData gdata=new GraphData();
                gdata.setGraphType(graphDialog.graphType);
                gdata.setTitle(QueryTableview.title);
                gdata.setDataTitle(graphDialog.titles);
                gdata.setTitleGroupText(graphDialog.GroupFieldTitle);
                gdata.setTitleItemText(graphDialog.ItemFieldTitle);
                Variant v=new Variant();
                // Each chosen numeric column becomes one group, labelled from groupS2 at the same
                // index.
                for(int i=0;i<graphDialog.groupS.length;i++) {
                          gdata.setGroupText(graphDialog.groupS2[i],i);
                }
               String stlabel="";
               // One chart item per data-set row: group j at item i gets row i's value of column
               // groupS[j] as a double.
               for(int i=0;i<dataSet.rowCount();i++)
                  {
                          String label="";
                          for(int j=0;j<graphDialog.groupS.length;j++)
                          {
                                  dataSet.getVariant(graphDialog.groupS[j],i,v);
                              gdata.setValue(j,i,v.getAsDouble());
                          }
                          for(int z=0;z<graphDialog.itemS.length;z++)
                          {
                                  dataSet.getVariant(graphDialog.itemS[z],i,v);
                                  // The item label joins the chosen label columns with hyphens,
                                  // e.g. values "A" and "7" give "A-7".
                                  label+=(label.equals("")?"":"-")+v.toString();
                          }
                          gdata.setItemText(label,i);
                  }
                  gdata.createInternalFrame();
              }
            } catch (Exception ex) {
               ex.printStackTrace(Message.out);
            }
            break;
      }
}
public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    String command =e.getActionCommand();
    try {
    if((command!=null)&&command.startsWith("hide")) {
       String lb="是否要隐藏字段"+getSelectedColumn().displayCaption+"?";
       int fs=Message.showMessageDialog("确认",lb, JOptionPane.OK_CANCEL_OPTION,new String []{"是","否"});
       if(fs==JOptionPane.OK_OPTION) {
         // Setting option 1 true hides the column, and refresh redraws the grid without it.
         getSelectedColumn().setOptions(1, true);
         hideField.addElement(getSelectedColumn().cellId);
         hideName.addElement(getSelectedColumn().displayCaption);
         refresh();
       }
     }
    if((command!=null)&&command.startsWith("look")){
       if(hideName.size()>0){
         DialogPanel panel=new DialogPanel();
         panel.setLayout(new BorderLayout());
         JList fld=new JList(hideName);
         JScrollPane panel1=new JScrollPane(fld);
         panel1.setBorder(BorderFactory.createTitledBorder("字段"));
         panel1.setPreferredSize(new Dimension(140,200));
         panel.add(panel1,BorderLayout.CENTER);
         if(panel.showDialog("显示字段")==JOptionPane.OK_OPTION){
           Object[] objs=fld.getSelectedValues();
             for (int i=0;i<objs.length;i++){
               // Selected captions are looked up by name, and the same index is removed from both
               // vectors so they stay aligned; with duplicate captions, indexOf finds the first.
               int ind=hideName.indexOf(objs[i].toString());
               String text=hideField.elementAt(ind).toString();
               hideName.removeElementAt(ind);
               hideField.removeElementAt(ind);
               // Clearing option 1 makes the column visible again.
               getColumn(text).setOptions(1,false);
             }
         }

         refresh();
       }
    }
    } catch (Exception pe){
      pe.printStackTrace(melrarix.util.Message.out);
    }

     // Runs after every action command, hide and look included; a script mapped to the selected
     // column's cell id is parsed and executed against this table, and on failure only the script
     // text is printed.
     TableColumn column=getSelectedColumn();
    Object tac=emap.get(column.cellId);
    if(tac!=null){
       try {
          Tac text=new Tac();
          text.setRwObjectFromTable(this,false,true);
          text.yaccParse(tac.toString());
          text.execute();
       } catch(Exception p)
       {
          Message.out.println("EXEC:\n"+tac.toString());
       }
    }
}
}
