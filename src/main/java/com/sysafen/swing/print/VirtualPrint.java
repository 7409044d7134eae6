/*
 * Contract for handing out a Component to be printed virtually.
 */
package com.sysafen.swing.print;

import java.awt.Component;

public interface VirtualPrint {
	public abstract Component getVirtualPrintComponent();
}
