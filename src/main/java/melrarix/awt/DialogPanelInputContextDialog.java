/*
 * Gives a JDialog the input method context of a separate frame, frame1 of the constructor, while
 * the first frame stays its owner.
 */
package melrarix.awt;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.im.InputContext;

import javax.swing.JDialog;

/**
 * A dialog that takes its input method context from a separate frame instead of its owner.
 */
class DialogPanelInputContextDialog extends JDialog {

    /**
     * With no frame, null is returned.
     */
    public InputContext getInputContext() {
        if (frame == null) {
            return null;
        } else {
            return frame.getInputContext();
        }
    }

    DialogPanelInputContextDialog(Frame frame, String s, boolean flag, Frame frame1) throws HeadlessException {
        super(frame, s, flag);
        // Until this assignment, for example while the JDialog constructor runs, frame reads null
        // and getInputContext returns null.
        this.frame = frame1;
    }

    private final Frame frame;
}
