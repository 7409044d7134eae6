/*
 * List that installs the custom mouse-toggling UI in every constructor and turns on control-key
 * multi-selection by default.
 */
package melrarix.awt;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

public class MutiSelectableList extends JList implements MutiSelectOnControlKeyDown {

  /**
   * When true, a click without Control clears the selection before it toggles the clicked row;
   * when false, each click toggles its row and keeps the others.
   */
  public boolean mutiSelectOnControlKeyDown;

  public MutiSelectableList() {
    // The UI is set here directly, and updateUI below never replaces it, so look-and-feel changes
    // keep this UI.
    setUI(MutiSelectableListUI.createUI(this));
    mutiSelectOnControlKeyDown = true;
  }

  public MutiSelectableList(ListModel dataModel)
  {
    super(dataModel);
    setUI(MutiSelectableListUI.createUI(this));
    mutiSelectOnControlKeyDown = true;
  }
  
  public MutiSelectableList(java.util.Vector listData)
  {
    super(listData);
    setUI(MutiSelectableListUI.createUI(this));
    mutiSelectOnControlKeyDown = true;
  }
  
  public MutiSelectableList(Object[] listData) {
    super(listData);
    setUI(MutiSelectableListUI.createUI(this));
    mutiSelectOnControlKeyDown = true;
  }


  public boolean getMutiSelectOnControlKeyDown() {
    return mutiSelectOnControlKeyDown;
  }



  /**
   * @see JComponent#getUIClassID
   * @see UIDefaults#getUI
  */
  public String getUIClassID()
  {
    return uiClassID;
  }

  /**
   * Keeps the installed UI; only invalidates the list.
   *
   * @see JComponent#updateUI
  */
  public void updateUI() {
    invalidate();
  }

  private static final String uiClassID = "MutiSelectableListUI";
}
