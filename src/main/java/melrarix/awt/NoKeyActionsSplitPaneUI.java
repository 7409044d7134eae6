/*
 * Split pane UI that installs no keyboard actions, so the pane binds no keys.
 */
package melrarix.awt;

import javax.swing.plaf.basic.BasicSplitPaneUI;

public class NoKeyActionsSplitPaneUI extends BasicSplitPaneUI
{
	protected void installKeyboardActions()
	{
		// Does nothing
	}
}
