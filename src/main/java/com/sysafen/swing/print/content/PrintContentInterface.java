/*
 * Declares one draw callback taking a Graphics, a Point, a PageFormat and an int pi.
 */
package com.sysafen.swing.print.content;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.print.PageFormat;

public interface PrintContentInterface {
	public void draw(Graphics g, Point paperOriginPrintEdge, PageFormat pf, int pi);	
}
