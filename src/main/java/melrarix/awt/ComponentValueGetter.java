/*
 * A Hashtable from keys to input components whose getValue returns each component's current value
 * rather than the component itself. The component's type decides the value: text, a combo item,
 * the checked values of a check list, the selected list value, an Integer for checkbox or radio
 * groups, a Boolean, or condition SQL. Any other stored object is returned unchanged, and a
 * missing key gives null.
 */
package melrarix.awt;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.text.JTextComponent;

import melrarix.util.KeyValueGetter;

public class ComponentValueGetter extends Hashtable implements KeyValueGetter {    
    public Object getValue(Object key) {
        Object ret=get(key);
        if (ret instanceof JTextComponent) {
            ret = ((JTextComponent)ret).getText();
        }
        else if (ret instanceof JComboBox) {
            // An editable combo reports the editor's item, so typed text that is not yet a list
            // selection is still read.
            if (((JComboBox)ret).isEditable()) {
                ret = ((JComboBox)ret).getEditor().getItem();
            }
            else
                ret = ((JComboBox)ret).getSelectedItem();
        }
        else if (ret instanceof JDragableCheckList) {
            JDragableCheckList list=(JDragableCheckList)ret;
            boolean[] itemsChecked=list.getItemChecked();
            StringBuffer sb=new StringBuffer();
            boolean first=true;
            // Joins the values of checked items with commas; for example, items 0 and 2 checked
            // give "v0,v2", and none checked gives an empty string.
            for (int i=0;i<itemsChecked.length;i++) {
                if (itemsChecked[i]) {
                    if (first) {
                        first=false;
                    }
                    else {
                        sb.append(',');
                    }
                    sb.append(list.getItemValue(i));
                }
            }
            ret=sb.toString();
        }
        else if (ret instanceof JList) {
            ret=((JList)ret).getSelectedValue();
        }
        else if (ret instanceof Vector) {
            // A Vector is read as a group of checkboxes and turned into one int by DialogPanel's
            // helper.
            ret=new Integer(DialogPanel.getValueOfCheckBox((Vector)ret));
        }
        else if (ret instanceof ButtonGroup) {
            ret=new Integer(DialogPanel.getValueOfRadioButton((ButtonGroup)ret));
        }
        else if (ret instanceof JCheckBox) {
            ret=(((JCheckBox)ret).isSelected()?Boolean.TRUE:Boolean.FALSE);
        }
        else if (ret instanceof ConditionPanel) {
            ret=((ConditionPanel)ret).getConditionSql();
        }
        return ret;
    }
}
