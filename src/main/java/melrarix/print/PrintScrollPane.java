/*
 * Builds the print layout editor view: a PrintFormatDesign in the viewport with a row ruler and a
 * column ruler as headers, both built on that same pane. The pane's row-group flag is assigned
 * before init() runs, and the pane is given back references to this scroll pane and to both
 * rulers.
 */
package melrarix.print;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

//------------------------------------------------------
//customed to show PrintFormat Layout
class PrintScrollPane extends JScrollPane
{
	PrintFormatDesign pane = null ;
	PrintHRule hRule = null ;
	PrintVRule vRule = null ;

	public PrintScrollPane(boolean bRowGroup) {
		super() ;
		pane = new PrintFormatDesign() ;
		pane.format.bRowGroup = bRowGroup ;
		pane.format.init() ;
		pane.parentScoll = this ;
		
		hRule = new PrintHRule(pane) ;
		vRule = new PrintVRule(pane) ;
		pane.setRule(hRule, vRule) ;

		setViewportView(pane) ;
		setRowHeaderView(vRule) ;
		setColumnHeaderView(hRule) ;
		setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, new PrintCorner()) ;
		
		vRule.setPreferredSize(new Dimension(
			PrintVRule.nVRuleWidth, 4000)) ;
		hRule.setPreferredSize(new Dimension(2048,
			PrintHRule.nRuleHeight)) ;
		setPreferredSize(new Dimension(700, 400)) ;
	}
	public Dimension getMinimumSize() {
		return new Dimension(32, 32) ;
	}
	public boolean isOpaque() { return true ; }
	public PrintFormatDesign getMainPane() { return pane ; }
}
