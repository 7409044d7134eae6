/*
 * Lets the Enter key confirm a DialogPanel as its OK button would, setting exitValue to 0 and
 * closing the frame.
 */
package melrarix.awt;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DialogPanelEnterKeyListener extends KeyAdapter {
    final DialogPanel owner;

    DialogPanelEnterKeyListener(DialogPanel panel) {
        owner = panel;
    }

    /**
     * Enter (key code 10) acts as OK, but only when OK is enabled, is the default exit button and
     * onExit(0) allows it.
     */
    public void keyReleased(KeyEvent keyevent) {
        // onExit(0) is asked last, and only after both button checks pass.
        if (keyevent.getKeyCode() == 10 && owner.okButton.isEnabled() && owner.defaultExitButton == owner.searchExitOptions(owner.okButton) && owner.onExit(0)) {
            owner.exitValue = 0;
            if (owner.closeFrame()) {
                return;
            }
        }
    }
}
