/*
 * Lets the Escape key close a DialogPanel's frame as a cancel, whether or not OK is enabled and
 * whichever exit button is the default.
 */
package melrarix.awt;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogPanelEscapeKeyListener extends KeyAdapter {
    final DialogPanel owner;

    DialogPanelEscapeKeyListener(DialogPanel panel) {
        owner = panel;
    }

    public void keyReleased(KeyEvent keyevent) {
        // Escape (key code 27) cancels with exit value -1 and no onExit check.
        if (keyevent.getKeyCode() == 27) {
            owner.exitValue = -1;
            owner.closeFrame();
        }
    }
}
