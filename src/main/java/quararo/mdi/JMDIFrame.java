/*
 * An internal frame that watches its own property changes to keep every frame on its desktop
 * maximized or restored together. When this frame is maximized, it maximizes the other frames,
 * removes its border and shrinks its title pane to nothing. It also hands itself to the menu bar,
 * if one is set. Restoring reverses this: it restores the other frames, gives the title pane back
 * its height, and reapplies the saved size and border. The borderNone flag records whether this
 * frame is in the stripped state, so each transition runs once per change.
 */
package quararo.mdi;

import java.awt.Dimension;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class JMDIFrame extends AppInternalFrameX implements PropertyChangeListener {
  public Dimension normalSize;
  public Border borderNormal=null;
  public JMDIMenuBar menu=null;
  public boolean borderNone=false;

  public JMDIFrame() {
    super();
    initComponents();
    setNormalSize(this.getPreferredSize());
    borderNone=false;
    this.addPropertyChangeListener(this);
  }

  public JMDIFrame(String title, boolean resizable, boolean closable, boolean maximizable) {
    super(title, resizable, closable, maximizable);
    setNormalSize(this.getPreferredSize());
    this.addPropertyChangeListener(this);
  }


  private void initComponents() {
  }
  
  public void onSelect() {
      // Selecting a frame that is already maximized makes the menu bar show it as the maximized
      // frame.
      if (isMaximum && menu!= null) menu.setMaximizedFrame(this);  
  }

  public JMDIMenuBar getMenu() {
      return menu;
  }

  public void setMenu(JMDIMenuBar menu) {
      this.menu=menu;
  }
  
  public Dimension getNormalSize() {
    return this.normalSize;
  }

  public void setNormalSize(Dimension size) {
    this.normalSize= size;
  }

  /**
   * This function listens for click actions on max/min
   *
   * @param evt
   * PropertyChangeEvent
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // These names match the "maximum" and "selected" property names that JInternalFrame fires for
    // maximize and selection changes.
    if (evt.getPropertyName().equals("maximum")) {
      onMaximizeMinimize();
    } else if (evt.getPropertyName().equals("selected")) {
      onSelect();
    }
  }

  /**
   * Called on Maximize/Minimize MDI Frame
   */
  public void onMaximizeMinimize() {
    // Saved only the first time, so the original border is kept before the empty border replaces
    // it and can be put back on restore.
    if (borderNormal==null) borderNormal=this.getBorder();
    if (this.isMaximum) {
      // Skips the work if the frame is already stripped, so a repeated "maximum" event does not
      // redo it.
      if (!borderNone) {
        JInternalFrame[] iF = this.getDesktopPane().getAllFrames();
        for (int s = 0; s < iF.length; s++) {
          if (iF[s]!= this) {
            try {
              // Exceptions such as a vetoed change are ignored, so one refusing frame does not
              // stop the others.
              iF[s].setMaximum(true);
            } catch (Exception ex) {}
          }
        }
        try {
          this.setSelected(true);
        } catch (Exception ex) {}
        this.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        borderNone=true;
        ((BasicInternalFrameUI)this.getUI()).getNorthPane().setPreferredSize(new Dimension(0, 0));
        if (menu!= null) menu.setMaximizedFrame(this);
      }
    } else if ((!this.isMaximum) && borderNone){
      // The size read here becomes the normal size that is applied below as both preferred and
      // actual size.
      this.setNormalSize(this.getSize());
      JInternalFrame[] iF = this.getDesktopPane().getAllFrames();
      for (int s = 0; s < iF.length; s++) {
        if (iF[s]!= this) {
          try {
            iF[s].setMaximum(false);
          } catch (Exception ex) {}
        }
      }
      borderNone=false;
      ((BasicInternalFrameUI)this.getUI()).getNorthPane().setPreferredSize(new Dimension(this.getNormalSize().width,23));
      this.setPreferredSize(this.getNormalSize());
      this.setSize(this.getNormalSize());
      this.setBorder(borderNormal);
      if (menu!=null)
        menu.setMaximizedFrame(null);
      try {
        this.setSelected(true);
      } catch (Exception ex) {
      }
    }
  }
}
