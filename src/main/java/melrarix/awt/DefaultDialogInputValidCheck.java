/*
 * Checks one Swing component against a check type and a set of flags. isValid branches on the kind
 * of component: text components are tested for a number, non-empty text or a date, and lists and
 * trees for how many items are selected. Check types that match no branch, and components of other
 * kinds, pass.
 */
package melrarix.awt;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import melrarix.util.Utilities;

public class DefaultDialogInputValidCheck implements DialogInputValidCheck {
    JComponent component;
    int        checkType;
    int        checkFlags;

    public DefaultDialogInputValidCheck(JComponent component,int checkType,int checkFlags) {
        this.component=component;
        this.checkType=checkType;
        this.checkFlags=checkFlags;
    }

    // high 16 bits hold the check type, low 16 bits the check flags
    public DefaultDialogInputValidCheck(JComponent component,int checkTypeAndFlags) {
        // Example: 0x00020003 gives checkType 2 and checkFlags 3. The shift keeps the sign, so a
        // value with the top bit set gives a negative type that matches no check.
        this(component,checkTypeAndFlags >> 16,checkTypeAndFlags & 0xffff);
    }
    
    public boolean isValid() {
        // text input: 2 = number, 1 = non-empty string, 3 = date (flag 1 forbids empty)
        if (component instanceof JTextComponent) {
            String content=((JTextComponent)component).getText();
            if (checkType==2) {
                // checkFlags is passed to Utilities.isValidNumber unchanged.
                return Utilities.isValidNumber(content,checkFlags);
            }
            else if (checkType==1) {
                if (content == null || content.trim().length() <= 0) {
                    return false;
                }
            }
            else if (checkType==3) {
                // A non-empty date must parse; when it does, control falls through to the final
                // return true.
                if (content!=null && content.trim().length() !=0) {
                    if (!Utilities.parseDate(content.trim(),null)) {
                        return false;                    
                    }                
                }
                else if ((checkFlags & 1)==0) {
                    return true;
                }
                else {
                    return false;
                }
            }            
        }
        // selection: 5 = at least one selected, 6 = exactly one selected
        else if (component instanceof JList) {
            ListSelectionModel selModle=((JList)component).getSelectionModel();
            if (checkType==5) {
                // An empty selection model reports -1 for both indices, so either test catches the
                // case where nothing is selected.
                if (selModle.getMinSelectionIndex()<0 || selModle.getMaxSelectionIndex()<0) {
                    return false;
                }
            }
            else if (checkType==6) {
                // Demands min == max, so exactly one index; for example, indices 2 and 5 selected
                // give min 2 and max 5, and the check fails.
                if (selModle.getMinSelectionIndex()<0 || selModle.getMinSelectionIndex() != selModle.getMaxSelectionIndex()) {
                    return false;
                }
            }            
        }
        else if (component instanceof JTree) {
            // getSelectionPaths returns null when nothing is selected, hence the null test.
            TreePath[] paths=((JTree)component).getSelectionPaths();
            if (checkType==5) {
                if (paths==null || paths.length<=0) {
                    return false;
                }
            }
            else if (checkType==6) {
                if (paths==null || paths.length!=1) {
                    return false;
                }
            }                        
        }
        // Reached by every check that did not fail above.
        return true;
    }
}
