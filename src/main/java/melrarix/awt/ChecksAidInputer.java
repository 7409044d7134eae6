/*
 * Shows a titled dialog of checkboxes laid out in a grid and returns their state as a string. The
 * constructor fills group with the checkboxes. doAidInput presets them from an integer string,
 * shows the dialog, and reads them back through DialogPanel's checkbox helpers.
 */
package melrarix.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

import melrarix.util.AidInputer;

public class ChecksAidInputer extends DialogPanel implements AidInputer {
    String title;

    Vector group = new Vector();

    public ChecksAidInputer(String title,String s[],int columns,int rows) {
        this.title=title;
        setLayout(new BorderLayout());
        add(createGridLayoutCheckBox(group,s,columns,rows),BorderLayout.CENTER);        
    }
    
    public String doAidInput(Component frame,String init_value,int flags) {
        int actions = 0;
        try {
            // A null or non-numeric init_value throws here and is ignored, so every checkbox is
            // preset from 0.
            actions = Integer.parseInt(init_value);
        } catch (Throwable e) {
            ;
        }
        setValueOfCheckBox(group,actions);
        // Any result other than OK gives null.
        if (showDialog(frame,title) != JOptionPane.OK_OPTION)
            return null;
        return new StringBuffer().append(getValueOfCheckBox(group)).toString();
    }
}
