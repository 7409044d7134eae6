/*
 * A list of check-box entries that the user can tick, reorder by dragging, and query by label or
 * keyword. Entries are CheckBoxAndLabel objects held in a DefaultListModel and drawn by
 * MyListCellRenderer. The addElement forms build entries from strings or from arrays of field
 * records, filtered by mode flags. A mouse press records the row picked up, each drag updates the
 * drop gap and the pink marker drawn in paint, and the release moves the entry. Subclasses react
 * through the empty or trivial hooks onCheckItem, onCheck2Item, onCheck3Item, mouseClicked and
 * onKeyPressed.
 */
package talbevex.query;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import melrarix.util.Utilities;

public class QueryDragList extends JList {
  private MyListCellRenderer cellRenderer = new MyListCellRenderer();
   private DefaultListModel model = new DefaultListModel();
   Rectangle dragCellBounds;
   /**
    * dragSel is the row picked up at mouse press. desSel is the gap the entry will be dropped
    * before, from 0 to the item count, or -1 when no drop is pending.
    */
   int dragSel=-1,desSel=-1;
   Point mousePos;
   Point dragPos;
   boolean noIcon=false;
   boolean canDraging=true;
   boolean isDraging=false;
   /**
    * When set, entries carry their direction code and getItemText appends it after a comma.
    * addElement with mode 2 sets it, and it stays set for later adds.
    */
   boolean isSorticon=false;
   /**
    * When set, the field-record addElement lists only records whose bUse flag is true.
    */
   boolean isExecing=false;
   public void addElement(CheckBoxAndLabel obj){
       model.addElement(obj);
   }

   public void addElement(String strText,String keyword){
       model.addElement(new CheckBoxAndLabel(strText,keyword));
   }

   public void addElement(boolean bIsChecked, String strText,String objVal){
       model.addElement(new CheckBoxAndLabel(bIsChecked,strText,objVal,0,null));
   }

      /**
       * The loop runs to the length of bIsChecked, so the other two arrays must be at least that
       * long. Each value is stored through toString.
       */
      public void addElement(boolean[] bIsChecked, String[] strText,Object[] objVal){
          for (int i = 0; i < bIsChecked.length; ++i) {
              model.addElement(new CheckBoxAndLabel(bIsChecked[i], strText[i],objVal[i].toString(),0,null));
          }
      }

      public void addElement(flddata[] flddada,int intData,int fldstate,int inwherefld2){
            addElement(flddada,intData,fldstate,inwherefld2,true);
      }

      /**
       * intData picks which flag becomes the check state: 0 uses fldcheck, 1 uses bGroup, and 2
       * uses bUpdown > 0 and also turns on direction codes. Any other value leaves isshow as it
       * was, which is false on the first record. fldstate 0 keeps every record and 1 keeps only
       * grouped or totalled ones; mode 1 ignores fldstate. Example: in mode 0 with fldstate 1, a
       * record with fldcheck true and bGroup and bTotal false is skipped.
       */
      public void addElement(flddata[] flddada,int intData,int fldstate,int inwherefld2,boolean isqueryfld){
            boolean isshow=false;
            boolean onlygroup=true;
            for (int i = 0; i < flddada.length; ++i) {
                if(intData==0){
                  isshow=flddada[i].fldcheck;
                }else if(intData==1) {
                  isshow=flddada[i].bGroup;
                }else if(intData==2) {
                  isSorticon=true;
                  isshow=(flddada[i].bUpdown>0)?true:false;
                }
                // outside the query field list only unchecked fields are offered
                boolean isvisible=(isqueryfld)?true:!isshow;
                if(intData==1||fldstate==0||
                   (fldstate==1&&(flddada[i].bGroup||flddada[i].bTotal))){
                  if((isvisible)&&(!isExecing||(isExecing&&flddada[i].bUse))) {
                      model.addElement(new CheckBoxAndLabel(isshow, flddada[i].flditem,
                                                            flddada[i].fldid,
                                                            (!isSorticon)?0:
                                                            flddada[i].bUpdown,
                                                            flddada[i]));
                  }
                }
            }
        }

  /**
   * Mode 0 with fldstate 0 lists every record, each checked by its fldcheck flag.
   */
  public void addElement(flddata[] flddada){
    this.addElement(flddada,0,0,0);
  }

  public void setNoicon(boolean bNoIcon){
      this.noIcon=bNoIcon;
      this.cellRenderer.setNoicon(bNoIcon);
  }
  public void setCanDraging(boolean bCanDraging){
     this.canDraging=bCanDraging;

  }
  public void setCanExecing(boolean bCanExecing){
    this.isExecing=bCanExecing;
  }
  public void setUseSorticon(boolean bUseSorticon){
     this.isSorticon=bUseSorticon;
  }

  public void setChecked(int index,boolean value){
      // elementAt throws ArrayIndexOutOfBoundsException for an index outside the model.
      CheckBoxAndLabel obj = (CheckBoxAndLabel) model.elementAt(index);
      obj.setSelected(value);
  }

  /**
   * Sets fldcheck on each record whose fldid appears as the first part of an entry in orderstr.
   * For example "A,x,asc;B,y,desc" checks A and B and clears the rest. Checked records also get
   * bUse set; bUse is never cleared here. "ALL" clears every fldcheck but sets bUse on all
   * records. Only the records change: list entries built earlier keep their own checked flag, and
   * repaint just redraws them.
   */
  public void setChecked(String orderstr,flddata[] flddata){
      boolean bcheck=false;
      String strobj="";
      java.util.HashMap fields=new java.util.HashMap();
      // entries are separated by ';', each entry is "id,...,value"
      if(!orderstr.equals("ALL")){
          String[] allstr=Utilities.splitString(orderstr,';');
          for(int v=0;v<allstr.length;v++){
            String[] str=Utilities.splitString(allstr[v],',');
            // Blank entries are skipped. A non-blank entry needs at least three comma parts, since
            // the third is read. The map key is trimmed, so a fldid matches without surrounding
            // spaces.
            if(!allstr[v].trim().equals("")){
              fields.put(str[0].trim(),str[0]+":"+str[2]);
              strobj += "\n"+str[0]+":"+str[2];
            }
          }
      }
      for (int v = 0; v < flddata.length; ++v) {
        bcheck=false;
        if(fields.get(flddata[v].fldid)!=null){
           bcheck=true;
        }else bcheck=false;
        flddata[v].setFldcheck(bcheck);
        if(orderstr.equals("ALL")) bcheck=true;
        if(bcheck) {
           flddata[v].setbUse(true);
        }
     }

     this.repaint();
  }

  final void list_keyPressed(KeyEvent e)
  {
      this.onKeyPressed(e);
  }

  final void list_mouseClicked(MouseEvent e)
  {
    // The subclass hook runs first, even for a click that lands on no row.
    mouseClicked(e);
    Point pos=e.getPoint();
    int nSel=locationToIndex(pos);
    if(nSel==-1) return;

    CheckBoxAndLabel item=null;

    // plain left button
    if(e.getModifiers()==InputEvent.BUTTON1_MASK){
        // A double click does not toggle the entry, because the toggle below requires a click
        // count of 1.
        if(e.getClickCount()==2){
          item = (CheckBoxAndLabel) getSelectedValue();
          onCheck2Item(item);
        }
        // a single click on the icon area toggles the check state
        if(pos.x>0&& pos.x<MyListCellRenderer.iconWidth&&
            e.getClickCount()==1){
          item = (CheckBoxAndLabel) getSelectedValue();
          item.setSelected(!item.IsChecked());
          onCheckItem(item);
          this.repaint();
        }
    }
    // plain right button
    if(e.getModifiers()==InputEvent.BUTTON3_MASK){
           // Selects the row under the pointer first, so the entry passed to onCheck3Item is also
           // the selected one.
           setSelectedIndex(nSel);
           item = (CheckBoxAndLabel) model.elementAt(nSel);
            this.onCheck3Item(item,e);
    }
}

final void list_mousePressed(MouseEvent e)
  {
      dragSel=this.getLeadSelectionIndex();
      if(dragSel==-1) return;
      this.dragCellBounds=this.getCellBounds(dragSel,dragSel);
  }

final void list_mouseReleased(MouseEvent e){
      if(!isDraging||desSel==-1){
          this.repaint();
          return;
      }
     // A drop into the gap just above or just below the dragged row would leave the order
     // unchanged, so nothing moves.
     if(desSel==dragSel||desSel==dragSel+1){
         this.isDraging=false;
         desSel=-1;
         this.repaint();
         return;
      }
     // Removing the entry shifts later rows down by one, so a gap below the dragged row maps to
     // desSel-1. Example: in a list of 5, dragging row 1 to gap 4 removes it (leaving 4) and
     // inserts it at index 3, just before the former row 4.
     if(isDraging&&desSel!=-1){
     CheckBoxAndLabel tempn;
        tempn=(CheckBoxAndLabel) model.elementAt(dragSel);
        model.removeElementAt(dragSel);
        //移至最后一条记录。
        if(model.getSize()+1==desSel){
            model.addElement(tempn);
            this.setSelectedIndex(desSel-1);
        }else {
           if(desSel>dragSel){
                model.insertElementAt(tempn,desSel-1);
                this.setSelectedIndex(desSel-1);
            }else{
                model.insertElementAt(tempn,desSel);
                this.setSelectedIndex(desSel);
            }
       }

        dragSel=-1;desSel=-1;this.isDraging=false;
    }
    this.isDraging=false;
    desSel=-1;
    this.repaint();
  }

  final void list_mouseDragged(MouseEvent e)
  {
    if(!canDraging) return;
    mousePos = e.getPoint();
    // Keeps the dragged row selected while the pointer passes over other rows.
    this.setSelectedIndex(dragSel);
    this.isDraging=true;
    desSel=locationToIndex(mousePos);
    int nItemCount=this.model.getSize();
    // below the last item the drop target is the end of the list
    if(mousePos.y>nItemCount*this.getFixedCellHeight()){
        desSel=nItemCount;
    }
    this.repaint();

  }

public void paint(Graphics g){
  super.paint(g);
  if(dragSel==-1||!isDraging||mousePos==null) return;
  // marks the drop position while dragging
  int y=desSel*this.getFixedCellHeight();
  g.setColor(Color.pink);
  g.drawLine(0,y,this.getWidth(),y);
  g.drawLine(0,y+1,this.getWidth(),y+1);

}
  public QueryDragList() {
   setCellRenderer(cellRenderer);
   setModel(model);
   // The renderer field is initialised before this body runs, so iconHeight already holds the
   // checked icon's height here.
   setFixedCellHeight(MyListCellRenderer.iconHeight+5);

   addMouseMotionListener(new MouseMotionAdapter()
       {
         public void mouseDragged(MouseEvent e)
         {
           list_mouseDragged(e);
         }
       });

   addMouseListener(new MouseAdapter()
       {
         public void mouseClicked(MouseEvent e)
         {
           list_mouseClicked(e);
         }

         public void mousePressed(MouseEvent e)
         {
           list_mousePressed(e);
         }

         public void mouseReleased(MouseEvent e)
         {
           list_mouseReleased(e);
         }
       });

       addKeyListener(new KeyAdapter()
           {
             public void keyPressed(KeyEvent e)
             {
               list_keyPressed(e);
             }

           });

 }

  public void onKeyPressed(KeyEvent e){

  }
  public void mouseClicked(MouseEvent e){

  }
  /**
   * Hooks for subclasses. The base versions return the label, and the mouse handler ignores the
   * return value.
   */
  public String onCheckItem(CheckBoxAndLabel obj){
    return obj.getLabel();
  }
  public String onCheck2Item(CheckBoxAndLabel obj){
    return obj.getLabel();
  }
  public String onCheck3Item(CheckBoxAndLabel obj,MouseEvent e){
    return obj.getLabel();
  }

  public void removeAllItem(){
    this.model.removeAllElements();
    this.repaint();
}
  public void removeElementAt(int nIndex){
       model.removeElementAt(nIndex);
    this.repaint();
  }
  public int getItemCount(){
       return model.getSize();
  }
  /**
   * Linear search that returns the first entry whose keyword equals prodscanno, or -1 if none
   * does. The entry's keyword is on the left of equals, so every keyword searched must be
   * non-null.
   */
  public int getItemIndex(String prodscanno){
      CheckBoxAndLabel item;
      for(int i=0;i<model.getSize();i++){
          item=(CheckBoxAndLabel)model.elementAt(i);
          if(item.getKeyword().equals(prodscanno)) return i;
      }
      return -1;
  }
  /**
   * With direction codes on, an entry "Name" with code 2 gives "Name,2"; otherwise the result is
   * just the label.
   */
  public String getItemText(int index){
      CheckBoxAndLabel item;
      item=(CheckBoxAndLabel)model.elementAt(index);
      return item.getLabel()+((!isSorticon)?"":","+item.getUseUpdown());
  }

  public String getItemText2(int index){
    CheckBoxAndLabel item;
    item=(CheckBoxAndLabel)model.elementAt(index);
    return item.getLabel2();
  }

  public boolean isItemChecked(int index){
      CheckBoxAndLabel item;
      item=(CheckBoxAndLabel)model.elementAt(index);
      return item.IsChecked();
  }
  public CheckBoxAndLabel getCheckBoxAndLabel(int index){
      return (CheckBoxAndLabel)model.elementAt(index);
  }
  /**
   * Collects the keywords of checked entries in the current display order, so dragging changes
   * their order.
   */
  public java.util.Vector getSelKeyWord(){
      CheckBoxAndLabel item;
      java.util.Vector fp=new java.util.Vector();
      for(int i=0;i<model.getSize();i++){
          item=(CheckBoxAndLabel)model.elementAt(i);
          if(item.IsChecked()){
              fp.addElement(item.getKeyword());
          }
      }
      return fp;
  }
  /**
   * Walks the entries the same way as getSelKeyWord, collecting labels instead of keywords.
   */
  public java.util.Vector getSelLabel(){
      CheckBoxAndLabel item;
      java.util.Vector fp=new java.util.Vector();
      for(int i=0;i<model.getSize();i++){
            item=(CheckBoxAndLabel)model.elementAt(i);
            if(item.IsChecked()){
                fp.addElement(item.getLabel());
            }
        }
      return fp;
  }
}
