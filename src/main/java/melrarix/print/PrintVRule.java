/*
 * Draws the row header strip beside a PrintFormatDesign pane and turns mouse gestures on it into
 * row resizing and selection. Painting walks the format's rows top to bottom, framing nested row
 * groups, labelling rows and filling selected ones black, then adds a tick ruler when the pane's
 * bShowRuler is set. The mouse handlers use the same resizeState values as the column strip: 0
 * idle, 1 over a row's bottom edge, 2 dragging it, 3 over a row body, 4 pressed on a body. Moves
 * set the hover states that presses and releases act on.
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
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import melrarix.awt.AwtUtil;

class PrintVRule extends JComponent
	implements MouseListener, MouseMotionListener
{
	public static int nVRuleWidth = 32 ;
	PrintFormatDesign pane = null ;

	public PrintVRule(PrintFormatDesign fp) {
		super() ;
		pane = fp ;
		addMouseListener(this) ;
		addMouseMotionListener(this) ;
	}

	/**
	 * XOR line across strip and pane at the dragged bottom edge; a second call at the same spot
	 * erases it.
	 */
	void drawDragFlag() {
		int yPos = (int)(resizeYLeft + oldRowHeight) ;
		Graphics g = getGraphics() ;
		g.setXORMode(PrintFormatDesign.xorColor) ;
		g.drawLine(0, yPos, getSize().width, yPos) ;
		g = pane.getGraphics() ;
		g.setXORMode(PrintFormatDesign.xorColor) ;
		g.drawLine(0, yPos, 2000, yPos) ;
	}
	
	protected void paintComponent(Graphics g) {

		if (pane == null) return ;
		
		Dimension r = getSize() ;

		g.setColor(Color.lightGray) ;
		g.fillRect(0, 0, r.width, r.height) ;

		g.setColor(Color.lightGray) ;
		g.drawLine(0, 0, 0, r.height) ;
		g.setColor(Color.white) ;
		g.drawLine(1, 0, 1, r.height) ;
		g.setColor(Color.darkGray) ;
 		g.drawLine(nVRuleWidth - 1, 0, nVRuleWidth, r.height - 1) ;

		Rectangle rText = new Rectangle(0, 0, nVRuleWidth, r.height) ;

		Vector eRow = pane.format.rowSet ;
		PrintFormat.Row row = null ;
		int yBgn = 0 ;

		// draw hlist group frame
		int[] yBgnRow = new int[16] ; //set limit for group number
		for (int i = 0 ; i < yBgnRow.length ; ++i) yBgnRow[i] = 0 ;
		// Depth of the stack in yBgnRow, which holds the start y of each open group, 16 levels
		// deep.
		int yBgnRowLevel = 0 ;
		int rowIndex = 0 ;
		int rowNumber = 1 ;
		int nGroupNumber = pane.format.groupNumber ;

		for (Enumeration e = eRow.elements() ; e.hasMoreElements() ; ) {

			row = (PrintFormat.Row)e.nextElement() ;

			rText.y = yBgn ;
			rText.height = (int)row.height ;
			yBgn += rText.height ;

			if ((row.options & PrintFormat.Row.rowGroupBgn) > 0) {
				yBgnRow[yBgnRowLevel++] = rText.y ;
			}

			// Row 0 and row gridRows get fixed labels; other rows are numbered from 1 only when
			// row grouping is off and the open-group depth equals groupNumber, so with groupNumber
			// 2 only rows inside two open groups count.
			String strText = "" ;
			if (rowIndex == 0) 
				strText = "头" ;
			else if (rowIndex == pane.format.gridRows) 
				strText = "尾" ;
			else if (!pane.format.bRowGroup
				&& yBgnRowLevel == nGroupNumber)
				strText = String.valueOf(rowNumber++) ;

			// draw 3D border for row
			g.setColor(Color.gray) ;
			g.drawLine(rText.x, yBgn - 1,
				rText.x + rText.width - 2, yBgn - 1) ;
		
			g.setColor(Color.white) ;
			g.drawLine(rText.x, yBgn + 1,
				rText.x + rText.width - 2, yBgn + 1) ;

			// Closing a group pops its start y and brackets it down to this row's bottom, indented
			// 4 px per remaining depth: a group at depth 1 starts at x=2, one nested in it at x=6.
			// The clamp keeps the index at 0 when ends outnumber begins.
			if ((row.options & PrintFormat.Row.rowGroupEnd) > 0) {
				int xShow = 2 + (--yBgnRowLevel) * 4 ;
				g.setColor(PrintFormat.TitleColor) ;
				if (yBgnRowLevel < 0) yBgnRowLevel = 0 ;	

				// group title start row
				g.drawLine(xShow,  yBgnRow[yBgnRowLevel],
					rText.x + rText.width - 3, yBgnRow[yBgnRowLevel]) ;
				g.drawLine(xShow,  yBgnRow[yBgnRowLevel] + 1,
					rText.x + rText.width - 3, yBgnRow[yBgnRowLevel] + 1) ;

				// group left line
				g.drawLine(xShow, yBgnRow[yBgnRowLevel], xShow, yBgn) ;
				g.drawLine(xShow + 1, yBgnRow[yBgnRowLevel], xShow + 1, yBgn) ;

				// group title end row
				g.drawLine(xShow, yBgn,
					rText.x + rText.width - 3, yBgn) ;
				g.drawLine(xShow, yBgn + 1,
					rText.x + rText.width - 3, yBgn + 1) ;
			}

			if ((row.options & PrintFormat.Row.rowSelected) > 0) {
				g.setColor(Color.black) ;
				g.fillRect(rText.x + 2, rText.y + 2,
					rText.width - 4, rText.height - 4) ;
			}

			if (strText.length() > 0)
				// draw row title
				AwtUtil.drawText(g,
					strText, rText,
			        PrintFormat.defaultFont,
			        (row.options & PrintFormat.Row.rowSelected) > 0
			        ? Color.white : PrintFormat.TitleColor,
					PrintFormat.FormulaCell.cellAlignCenter
					| PrintFormat.FormulaCell.cellAlignVCenter, 0) ;

			rowIndex++ ;
		}

		if (!pane.bShowRuler) return ;

		g.drawLine(r.width - 1, 0, r.width, r.height - 1) ;
		
		// Ticks along the right edge every cmScale pixels, longer every fifth and tenth, without
		// labels.
		for (int y = 0 ; y < (int)(r.height / pane.cmScale) ; ++y) {
			int xLine = 3 ; // rule ticker length
			if (y % 10 == 0)
				xLine = 11 ;
			else if (y % 5 == 0)
				xLine = 7 ;

			int yPos = (int)(pane.cmScale * y) ;
			g.drawLine(r.width - xLine, yPos, r.width - 1, yPos) ;
		}
	}

	public void adjustSize() {
		if (pane != null) {
			Dimension dm = pane.getSize() ;
			setBounds(0, 0, PrintVRule.nVRuleWidth, dm.height) ;
		}
	}

	/**
	 * Accumulates heights and returns the first row whose bottom edge is within 1 px of yMove,
	 * setting bAtLine, or lies below it, else -1. With heights 20 and 40, y=21 gives 0 on a line,
	 * y=30 gives 1, y=70 gives -1.
	 */
	int findRowIndex(int yMove) {
		bAtLine = false ;
		int yCur = 0 ;
		int index = 0 ;
		for (Enumeration e = pane.format.rowSet.elements() ;
		     e.hasMoreElements() ; ) {
			PrintFormat.Row row = (PrintFormat.Row)e.nextElement() ;
			yCur += row.height ;
			if (yMove - yCur <= 1 && yMove - yCur >= -1) {
				bAtLine = true ;
				return index ;
			} else if (yMove < yCur) {
				return index ;
			}
			index ++ ;
		}
		return -1 ;
	}

	void invalidateRow(int row) {
		// Rows outside 0..gridRows are skipped; otherwise only the span between the line positions
		// for row-1 and row is repainted.
		if (row < 0 || row > pane.format.gridRows) return ;
		Dimension r = getSize() ;
		Rectangle rBound = new Rectangle(0, 0, r.width, r.height) ;
		rBound.y = (int)pane.format.getRowLine(row - 1) ;
		rBound.height = (int)pane.format.getRowLine(row) - rBound.y ;
		repaint(rBound) ;
	}


	public void mouseEntered(MouseEvent e) { }

	public void mouseClicked(MouseEvent e) { }

	public void mousePressed(MouseEvent e) { 
		pane.endEdit() ;
		if (resizeRow >= 0) {
			if (resizeState == 1) {
				PrintFormat.Row row = pane.format.getRow(resizeRow) ;
				oldRowHeight = row.height ;
				resizeYLeft = (int)pane.format.getRowLine(resizeRow - 1) ;
				resizeState = 2 ;
				drawDragFlag() ;
			} else if (resizeState == 3) {
				resizeState = 4 ;
			}
		}
	}
	
	public void mouseReleased(MouseEvent e) { // use for Selected Row
		if (resizeState == 2) {
			resizeState = 1 ;
			PrintFormat.Row row = pane.format.getRow(resizeRow) ;
			// Passes the difference between the dragged and stored heights as an increment, then
			// erases the last line drawn.
			pane.incRowHeight(resizeRow,
				oldRowHeight - row.height) ;
			drawDragFlag() ;
			repaint() ;
		} else if (resizeState == 4) {
			resizeState = 3 ;

			boolean ctrlDown = e.isControlDown() ;
			// The copy path returns only when a unique selected row exists and differs from the
			// one under the pointer; otherwise this row is added to the selection, since Ctrl is
			// down.
			if (e.isShiftDown() && ctrlDown) { // Ctrl+Shift
				int rowCopyDst = findRowIndex(e.getY()) ;
				PrintFormat.Row rowDst = pane.format.getRow(rowCopyDst) ;

				if (pane.pUniqueSelectedRow != null
				    && rowDst != null
				    && pane.pUniqueSelectedRow != rowDst) {
					if (JOptionPane.showConfirmDialog(this, "Copy Row?")
					    == JOptionPane.YES_OPTION)
						pane.setRow(rowCopyDst, pane.pUniqueSelectedRow) ;
					return ;
				}
			} 
			if (!ctrlDown)
				pane.clearAllSelectedGridCell(true) ;
			pane.selectRow(resizeRow, true) ;
		}
	}

	public void mouseExited(MouseEvent e) { }

	public void mouseDragged(MouseEvent e) {
		if (resizeState == 2) {
			int yMove = e.getY() ;
			// Heights under 3 px are ignored; the old line is erased before the new height is
			// stored and redrawn.
			if (yMove > resizeYLeft + 2) {
				drawDragFlag() ;
				oldRowHeight = yMove - resizeYLeft ;
				drawDragFlag() ;
				// request a minimal repaint
				repaint(0, 0, 1, 1) ;
			}
		}
	}

	public void mouseMoved(MouseEvent e) {
		int xMove = e.getX() ;
		int yMove = e.getY() ;
		if (xMove >= 2 && xMove <= (nVRuleWidth - 2)) {
			int row = findRowIndex(yMove) ;
			if (bAtLine) {
				if (getCursor().getType() != Cursor.S_RESIZE_CURSOR)
					setCursor(Cursor.getPredefinedCursor(
					              Cursor.S_RESIZE_CURSOR)) ;
				if (resizeState != 2) // When in Drag, no Repaint
					repaint(0, yMove, nVRuleWidth, 1) ;
				resizeState = 1 ;
				resizeRow = row ;
				return ;
			} else if (row >= 0) {
				if (getCursor().getType() != Cursor.DEFAULT_CURSOR)
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				resizeState = 3 ;
				resizeRow = row ;
				return ;
			}
		}
	
		if (getCursor().getType() != Cursor.DEFAULT_CURSOR)
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)) ;
		if (resizeState != 0)
			repaint() ;
		resizeState = 0 ;
		resizeRow = -1 ;
	}

	private boolean bAtLine = false ;

	/**
	 * resizeRow is the row under the pointer or -1; while dragging, resizeYLeft is its top edge
	 * and oldRowHeight the prospective height, so their sum is the line's y.
	 */
	int resizeState = 0 ;
	int resizeRow = -1 ;
	double oldRowHeight = 0 ;
	int resizeYLeft ;
}
