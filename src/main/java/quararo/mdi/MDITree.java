package quararo.mdi;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * Tree whose model is passed in and which shares a Hashtable of objects with its caller.
 */
public class MDITree extends JTree implements ItemListener, FocusListener {

    /**
     * The table passed to the constructor is held as given, not copied.
     */
    public Hashtable objectTable;

    public MDITree(DefaultTreeModel dtm, Hashtable objectTable) {
        super(dtm);
        this.objectTable= objectTable;
        // The tree registers itself as its own focus listener, and both focus handlers do nothing.
        this.addFocusListener(this);
    }

    /**
     * Called when an item state changes - do nothing
     * @param e ItemEvent
     */
    public void itemStateChanged(ItemEvent e) {
    }



    // methods of FocusListener interface

    /**
     * Called on Focus Gained - do nothing
     * @param e FocusEvent
     */
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }
}
