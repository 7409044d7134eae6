/*
 * Draws each CheckBoxAndLabel entry of a list as one label with an icon on its left. The icon is
 * the unchecked icon, or for a checked entry one of three checked icons chosen by the entry's
 * direction code. The constructor loads the icons from resources and records the checked icon's
 * size in static fields. QueryDragList reads those fields to size its rows and to tell clicks on
 * the icon from clicks on the text. The same JLabel is returned for every cell, so each call sets
 * the text and colours again before returning it.
 */
package talbevex.query;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import melrarix.util.Utilities;

class MyListCellRenderer extends JLabel implements ListCellRenderer {
    ImageIcon seledIcon,unSelIcon,seledIcon1,seledIcon2;
    boolean noIcon;
    /**
     * Lead selection index while the rendered cell has focus, otherwise -1; together with rect it
     * is updated on each render.
     */
    int nFocus=-1;
    Rectangle rect=null;

    /**
     * Static, so QueryDragList can read them without holding a renderer. They are set from the
     * checked icon each time setSeledIconName(String) runs, so the most recently built renderer
     * decides their values.
     */
    static int iconHeight=0,iconWidth=0;

    public MyListCellRenderer(String unseledname,String seledname) {
        super();
        try{
          this.setUnSelIconName(unseledname);
          this.setSeledIconName(seledname);
          // Loads the up and down icons that direction codes 1 and 2 select.
          setSeledIconName();
        }catch(Exception e){}
    }
    public MyListCellRenderer() {
        this(null,null);

    }
    /**
     * Called by the list for each row it paints. value must be a CheckBoxAndLabel, because the
     * cast below fails for anything else.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        try{
           seledIcon=Utilities.createImageIconFromResource("res/s_seled.jpg");
        }catch(Exception e){}
        seledIcon.getIconWidth();
         CheckBoxAndLabel obj = (CheckBoxAndLabel) value;
         setFont(list.getFont());
         ImageIcon iconShow=null;
         if(obj.IsChecked()) {
             // the sort direction picks the up/down icon
             switch(obj.getUseUpdown()){
                 case 1:
                     iconShow=seledIcon1;
                     break;
                 case 2:
                     iconShow=seledIcon2;
                     break;
                 default:
                     iconShow=seledIcon;
             }
         }else{
           iconShow = unSelIcon;
         }
         // With noIcon set, no icon is assigned here, which matches paintComponent filling the
         // full row width in that case.
         if(!noIcon) this.setIcon(iconShow);
         setText(obj.getLabel());
         if (isSelected) {
             setBackground(list.getSelectionBackground());
             setForeground(list.getSelectionForeground());
         }
         else {
             setBackground(list.getBackground());
             setForeground(list.getForeground());
         }
         if(cellHasFocus){
             nFocus=list.getLeadSelectionIndex();
             rect=list.getCellBounds(nFocus,nFocus);
             this.repaint();
         }else{
             nFocus=-1;
             setBorder(null);
         }
        return this;
    }

    /**
     * A null name falls back to the default unchecked icon resource.
     */
    public void  setUnSelIconName(String iconName){
       try{
          if (iconName != null)
              unSelIcon=Utilities.createImageIconFromResource(iconName);
          else unSelIcon=Utilities.createImageIconFromResource("res/s_nosel.jpg");

       }catch(Exception e){e.printStackTrace();}
    }

    public void setNoicon(boolean bNoIcon){
        this.noIcon=bNoIcon;
    }
    public void  setSeledIconName(String iconName){
       try{
          if (iconName != null)
              seledIcon=Utilities.createImageIconFromResource(iconName);
          else seledIcon=Utilities.createImageIconFromResource("res/s_seled.jpg");
       }catch(Exception e){}
       // QueryDragList sets its row height to iconHeight+5 and treats a click with x below
       // iconWidth as a hit on the check icon.
       this.iconHeight=seledIcon.getIconHeight();
       this.iconWidth=seledIcon.getIconWidth();
    }
    public void setSeledIconName(){
       try{
          seledIcon1=Utilities.createImageIconFromResource("res/s_seledup.jpg");
          seledIcon2=Utilities.createImageIconFromResource("res/s_seledown.jpg");
       }catch(Exception e){}
    }
    /**
     * Fills the background only to the right of the icon (from icon width + 1), leaving 2 pixels
     * at the top and bottom, so the selection colour does not cover the icon. With noIcon set, the
     * whole width is filled instead. The label then paints its icon and text on top.
     */
    public void paintComponent(Graphics g) {
       int nSeledwidth=seledIcon.getIconWidth();
       seledIcon.getIconHeight();
       g.setColor(getBackground());
       if(noIcon)     g.fillRect(0,2,this.getWidth(),this.getHeight()-4);
       else           g.fillRect(nSeledwidth+1,2,this.getWidth()-1,this.getHeight()-4);

         super.paintComponent(g);

     }
}
