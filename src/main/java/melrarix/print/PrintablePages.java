/*
 * Combines the JDK Pageable and Printable contracts with page printing by index, a print call,
 * orientation, account details and a Tac.
 */
package melrarix.print;

import java.awt.Graphics;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import melrarix.tac.Tac;

public interface PrintablePages extends Pageable, Printable
{
	public int printPage(Graphics g, int pageIndex) ;
	public int printPage(Graphics g, int pageIndex, boolean bTest, int selCell) ;
	public void print() throws PrinterException ;
	public boolean printLandScape() ;
	public String[] getEMailAccountInfo() ;
	public Tac getInterposeTac() ;
}
