/*
 * Draws the column header strip above a PrintFormatDesign pane and turns mouse gestures on it into
 * column resizing and selection. Painting walks the format's columns, naming each after the first
 * in spreadsheet style and filling selected ones black, then adds a centimetre ruler when the
 * pane's bShowRuler is set. The mouse handlers share resizeState as a small state machine: 0 idle,
 * 1 over a column edge, 2 dragging an edge, 3 over a column body, 4 pressed on a body. mouseMoved
 * must set 1 or 3 before a press does anything, and a release returns to that hover state.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import melrarix.awt.AwtUtil;
import melrarix.util.Utilities;

class PrintHRule extends JComponent
	implements MouseListener, MouseMotionListener
{
	public static int nRuleHeight = 22 ;

	PrintFormatDesign pane = null ;

	int resizeState = 0 ;
	/**
	 * Column under the pointer, or -1; while dragging, resizeXLeft is its left edge and
	 * oldColWidth the prospective width, so their sum is the line's x.
	 */
	int resizeColumn = -1 ;
	double oldColWidth = 0.0 ;
	int resizeXLeft = 0 ;

	public PrintHRule(PrintFormatDesign fp) {
		super() ;
		pane = fp ;
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	Color ltColor = new Color(164, 164, 164) ;

	/**
	 * Draws in XOR mode on both the strip and the pane, so a second call at the same position
	 * erases the line.
	 */
	void drawDragFlag() {
		int xPos = (int)(resizeXLeft + oldColWidth) ;
		Graphics g = getGraphics() ;
		g.setXORMode(PrintFormatDesign.xorColor) ;
		g.drawLine(xPos, 0, xPos, getSize().height) ;
		g = pane.getGraphics() ;
		g.setXORMode(PrintFormatDesign.xorColor) ;
		g.drawLine(xPos, 0, xPos, 2000) ;
	}

	protected void paintComponent(Graphics g) {

		if (pane == null) return ;

		Dimension r = getSize() ;

		g.setColor(Color.lightGray) ;
		g.fillRect(0, 0, r.width, r.height) ;

		Color colTitleColor = Color.blue ; // normal column title text color
		Rectangle rText = new Rectangle(0, 0, 100, 100) ;

		g.setColor(Color.lightGray) ;
		g.drawLine(0, 0, r.width, 0) ;
		g.setColor(Color.white) ;
		g.drawLine(0, 1, r.width, 1) ;
		g.setColor(Color.gray) ;
		g.drawLine(0, nRuleHeight - 1, r.width, nRuleHeight - 1) ;

		int xBgn = 0 ;
		PrintFormat.Col col = null ;
		// Stops at gridCols or at the first null column; column 0 is the corner column without a
		// name, so column c is named from index c-1.
		for (int c = 0 ; c <= pane.format.gridCols ; ++c) {

			col = pane.format.getColumn(c) ;
			if (col == null) break ;

			rText.setBounds(xBgn + 1, 2, (int)(col.width - 2), nRuleHeight - 5) ;
			xBgn += col.width ;

			g.setColor(Color.gray) ;
			g.drawLine(xBgn - 1, 1, xBgn - 1, nRuleHeight - 3) ;

			g.setColor(Color.white) ;
			g.drawLine(xBgn + 1, 1, xBgn + 1, nRuleHeight - 3) ;

			if ((col.options & PrintFormat.Col.colSelected) > 0) {
				g.setColor(Color.black) ;
				g.fillRect(rText.x, rText.y, rText.width, nRuleHeight - 4) ;
			}

			if (c > 0) { // col 0 is different . at the left corner
				rText.y += 1 ; // fit for border 3D effect
				// draw Excel style Alph as col title
				AwtUtil.drawText(g,
					Utilities.getExcelCellColName(c - 1), rText,
			        PrintFormat.defaultFont,
			        (col.options & PrintFormat.Col.colSelected) > 0
			        ? Color.white : colTitleColor,
					PrintFormat.FormulaCell.cellAlignCenter
					| PrintFormat.FormulaCell.cellAlignVCenter, 0) ;
			}
		}

		if (!pane.bShowRuler) return ;

		g.setColor(Color.black) ;
		g.drawLine(0, r.height - 1, r.width, r.height - 1) ;

		// Each tick step is cmScale pixels and half a centimetre: tick 10 is labelled 5cm, tick 20
		// 10cm.
		for (int x = 0 ; x < (int)(r.width / pane.cmScale) ; ++x) {
			int xLine = 3 ; // rule ticker length
			if (x % 10 == 0)
				xLine = 11 ;
			else if (x % 5 == 0)
				xLine = 7 ;

			int xPos = (int)(pane.cmScale * x) ;
			g.drawLine(xPos, r.height - xLine, xPos, r.height - 1) ;

			if (x > 0 && x % 10 == 0) {
				g.setColor(ltColor) ;
				g.drawString((x / 2) + "cm", xPos + 1, r.height - 4) ;
				g.setColor(Color.black) ;
			}
		}
	}

	public void adjustSize() {
		if (pane != null) {
			Dimension dm = pane.getSize() ;
			setBounds(0, 0, dm.width, nRuleHeight) ;
		}
	}

	/**
	 * Sums widths left to right and returns the first column whose right edge is within 1 px of
	 * xMove, setting bAtLine, or lies beyond it, else -1. With widths 30 and 50, x=29 gives 0 on a
	 * line, x=45 gives 1, x=90 gives -1.
	 */
	int findColIndex(int xMove) {
		bAtLine = false ;
		int xCur = 0 ;
		int index = 0 ;
		for (Enumeration e = pane.format.colSet.elements() ;
		     e.hasMoreElements() ; ) {
			PrintFormat.Col col = (PrintFormat.Col)e.nextElement() ;
			xCur += col.width ;
			if (xMove - xCur <= 1 && xMove - xCur >= -1) {
				bAtLine = true ;
				return index ;
			} else if (xMove < xCur) {
				return index ;
			}
			index ++ ;
		}
		return -1 ;
	}

	void invalidateCol(int col) {
		Dimension r = getSize() ;
		Rectangle rBound =  new Rectangle(0, 0, r.width, r.height) ;
		rBound.x = (int)pane.format.getColLine(col - 1) ;
		rBound.width = (int)pane.format.getColLine(col) - rBound.x ;
		repaint(rBound) ;
	}


	public void mouseClicked(MouseEvent e) { }

	public void mouseEntered(MouseEvent e) { }

	public void mousePressed(MouseEvent e) {
		pane.endEdit() ;
		if (resizeColumn >= 0) {
			if (resizeState == 1) {
				PrintFormat.Col col = pane.format.getColumn(resizeColumn) ;
				resizeXLeft = (int)pane.format.getColLine(resizeColumn - 1) ;
				oldColWidth = (int)col.width ;
				resizeState = 2 ;
				drawDragFlag() ;
			} else if (resizeState == 3) {
				resizeState = 4 ;
			}
		}
	}

	public void mouseReleased(MouseEvent e) { //-- Selected Col
		if (resizeState == 2) {
			resizeState = 1 ;
			PrintFormat.Col col = pane.format.getColumn(resizeColumn) ;
			// incColWidth gets the difference between the dragged and stored widths; drawDragFlag
			// then erases the last line drawn.
			pane.incColWidth(resizeColumn, oldColWidth - col.width) ;
			drawDragFlag() ;
			repaint() ;
		} else if (resizeState == 4) {
			resizeState = 3 ;
			// With a unique selected column, the method returns after the copy prompt whatever the
			// answer; without one it falls through and adds this column to the selection, since
			// Ctrl is down.
			if (e.isShiftDown() && e.isControlDown()) { // Ctrl+Shift
				if (pane.pUniqueSelectedCol != null) {
					int colCopySrc = pane.findUniqueSelectedCol() ;
					int colCopyDst = findColIndex(e.getX()) ;
					if (colCopyDst >= 0 && colCopySrc >= 0 &&
					    colCopyDst != colCopySrc)
						if (JOptionPane.showConfirmDialog(this, "Copy Col?")
						    == JOptionPane.YES_OPTION)
							pane.setCol(colCopyDst, colCopySrc) ;
					return ;
				}
			} else if (!e.isControlDown()) {
				pane.clearAllSelectedGridCell(true) ;
			}
			pane.selectCol(resizeColumn, true) ;
		}
	}

	public void mouseExited(MouseEvent e) { }

	public void mouseDragged(MouseEvent e) {
		if (resizeState == 2) {
			int xMove = e.getX() ;
			// Widths under 3 px are ignored; the old line is erased before the new width is stored
			// and redrawn.
			if (xMove > resizeXLeft + 2) {
				drawDragFlag() ;
				oldColWidth = xMove - resizeXLeft ;
				drawDragFlag() ;
				// request a minimal repaint
				repaint(0, 0, 1, 1) ;
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
		int xMove = e.getX() ;
		int yMove = e.getY() ;
		if (yMove >= 1 && yMove <= nRuleHeight - 2) {
			int col = findColIndex(xMove) ;
			if (bAtLine) {
				if (getCursor().getType() != Cursor.E_RESIZE_CURSOR)
					setCursor(Cursor.getPredefinedCursor(
					              Cursor.E_RESIZE_CURSOR)) ;
				if (resizeState != 2) // When in Drag, no Repaint
					repaint(xMove, 0, 1, nRuleHeight) ;
				resizeState = 1 ;
				resizeColumn = col ;
				return ;
			} else if (col >= 0) {
				if (getCursor().getType() != Cursor.DEFAULT_CURSOR)
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				resizeState = 3 ;
				resizeColumn = col ;
				return ;
			}
		}

		// Outside the band or past the last column, state resets, with one repaint when leaving a
		// non-idle state.
		if (getCursor().getType() != Cursor.DEFAULT_CURSOR)
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)) ;
		if (resizeState != 0)
			repaint() ;
		resizeState = 0 ;
		resizeColumn = -1 ;
	}

	private boolean bAtLine = false ;

}
