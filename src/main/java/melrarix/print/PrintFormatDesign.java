/*
 * Implements the interactive editor for a print layout held in a PrintFormat: a grid of rows and
 * columns whose row 0 and column 0 are title cells, plus a list of free-floating cells (static
 * text, dynamic text, lines, images) placed in pixels. Mouse and key handlers turn user actions
 * into edits on that model. They track the active grid cell in nSeleRow/nSeleCol and the selected
 * free cells through their selected flags, and request partial repaints. Painting goes through an
 * off-screen image that paintComponent rebuilds only when forceRedraw is set, so a model change
 * must go through redrawRect or set that flag before repainting. The toolbars, rulers and owning
 * panel are attached with setToolBar, setRule and setMainPanel, and many handlers use them without
 * null checks. A popup menu dispatches to dialogs for attributes, formulas, row heights and column
 * widths, and text import or export.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.MenuElement;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import melrarix.awt.AwtUtil;
import melrarix.awt.DialogPanel;
import melrarix.awt.ExtObject;
import melrarix.awt.FormulaEdit;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

/**
 * 打印格式设计面板
 */
public class PrintFormatDesign extends JComponent implements ActionListener, KeyListener, MouseListener, MouseMotionListener, Scrollable {
	/**
	 * The format.
	 */
	PrintFormat format;
	/**
	 * Right-click context menu. The constructor builds its items from szMenuItems, and
	 * actionPerformed maps a chosen label back to its position in that array.
	 */
	JPopupMenu attrMenu = new JPopupMenu();
	/**
	 * Snapshot of one free cell's bounds for the single-level undo. The cell is kept by reference
	 * while its rectangle is copied, so later moves of the cell do not alter the saved bounds.
	 */
	private class undoItem {
		PrintFormat.Cell pCell = null;
		Rectangle r;
		public undoItem(PrintFormat.Cell cell) {
			pCell = cell;
			r = new Rectangle(cell.r);
		}
	}
	/**
	 * 构造函数
	 */
	public PrintFormatDesign() {
		// Starts with an empty model. loadFromText or copyFormat replace its content later.
		format = new PrintFormat();
		bModified = false;
		bShowFormulaInCell = true; // 为真则显示原公式，为false则显示示意格式
		preMousePoint = new Point(0, 0);
		orgMousePoint = new Point(0, 0);
		bToMergeCell = false;
		bEnableAddRow = false;
		rowcolAttr = new RowColAttr();
		pUniqueSelectedRow = null;
		pUniqueSelectedCol = null;
		toolBar1 = null;
		toolBar2 = null;
		// Factor between ruler units and pixels. draw multiplies ruler steps by it to place the
		// guide lines.
		cmScale = 14.173228346456694;
		vRule = null;
		hRule = null;
		mainPanel = null;
		pEditCell = null;
		bDrawLine = false;
		moveRect = new Rectangle();
		// 0 means no drag is in progress; mousePressed switches to 1 (move) or 2 (box drag).
		mouseState = 0;
		pFirstSelItem = null;
		pLastSelItem = null;
		bDrawOutLook = true;
		preferredSize = new Dimension();
		// Holds undoItem snapshots. RecordUndoItems refills it before each move, resize or
		// alignment.
		m_undoList = new Vector<undoItem>();
		bShowRuler = false;
		sysPrintOption = 0;

		// Painting relies on the component's own offImage buffer instead of Swing's.
		setDoubleBuffered(false);
		bShowFormulaInCell = true;
		setBackground(Color.white);

		// The component listens to its own input. The inline editor gets the same key listener
		// only while editing, which is how keyReleased tells the two sources apart.
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);

		setPreferredSize(new Dimension(480, 360));
		// -1 in both means no grid cell is active. Valid active cells have a row from 1 to
		// gridRows-1 and a column from 1 to gridCols.
		nSeleCol = -1;
		nSeleRow = -1;

		// The single JTextArea used for in-place editing is added once and is then only shown,
		// moved and hidden by startEdit and endEdit.
		add(editor);
		editor.setVisible(false);
		setAutoscrolls(true);
		Font font = new Font("Serif", Font.PLAIN, 12);
		// Empty labels in szMenuItems become separators, so the menu keeps the order of the array
		// that actionPerformed searches.
		for (int i = 0; i < szMenuItems.length; i++) {
			if (szMenuItems[i] == null || szMenuItems[i].length() == 0) {
				attrMenu.addSeparator();
			} else {
				JMenuItem jmenuitem = new JMenuItem(szMenuItems[i]);
				jmenuitem.setFont(font);
				jmenuitem.addActionListener(this);
				attrMenu.add(jmenuitem);
			}
		}
		attrMenu.setBorder(BorderFactory.createEtchedBorder());
		attrMenu.setInvoker(this);
	}
	/**
	 * setToolBar
	 * @param bar1 PrintBar1
	 * @param bar2 PrintBar2
	 */
	void setToolBar(PrintBar1 bar1, PrintBar2 bar2) {
		// The toolbars must be stored before anything reads them. indicateCellOnToolbar(null) then
		// syncs button enablement with the current mode.
		toolBar1 = bar1;
		toolBar2 = bar2;
		// Puts the formula-versus-sample display mode on the toolbar toggle.
		toolBar1.responeDisplay(bShowFormulaInCell);
		indicateCellOnToolbar(null);
	}
	/**
	 * setRule
	 * @param hrule PrintHRule
	 * @param vrule PrintVRule
	 */
	void setRule(PrintHRule hrule, PrintVRule vrule) {
		// Row and column selection, insertion and deletion repaint or invalidate these rulers, so
		// they must be set before any of those run.
		hRule = hrule;
		vRule = vrule;
	}
	/**
	 * 设置主框窗口处理
	 * @param main IDTagPanel
	 */
	void setMainPanel(IDTagPanel main) {
		// Receives save-state notifications from setModified and supplies the names used for
		// formula vocabularies, table fields and stored formats.
		mainPanel = main;
	}
	/**
	 * Codes for the kind of element a drag will create. curItemType holds one of them, or 0 when
	 * no element is armed, and the range enStaticText..enStaticGraph decides which elements get a
	 * font.
	 */
	private static final int // 输入元素的类型，可以由函数newElement设置
		enStaticLine0 = 1, // 直线，点阵模式
		enDynamicLine = 2, // 动态线，由用户拖放结果为一直线
		enStaticText = 3, // 打印的静文
		enDynamicText = 4, // 打印的动文字
		enStaticGraph = 5; // 图形，如图片等

	/**
	 * newElement
	 * @param nElementType int
	 * @param rect Rectangle
	 */
	void newElement(int nElementType, Rectangle rect) {
		// A dynamic line keeps its signed width and height so the line runs from the drag start to
		// the drag end. Every other element gets a normalized box.
		if (nElementType != enDynamicLine) {
			normalRect(rect);
			if (rect.width < 0) {
				rect.x = rect.x + rect.width;
				rect.width = 0 - rect.width;
			}
			if (rect.height < 0) {
				rect.y = rect.y + rect.height;
				rect.height = 0 - rect.height;
			}
			// A click without a real drag gives a box under 2 pixels wide or high; it is widened
			// to 32 by 20 so the element is visible and can be grabbed. Example: a click at
			// (50,40) yields (50,40,32,20).
			if (rect.width >= 0 && rect.width < 2) {
				rect.width = 32;
			}
			if (rect.height >= 0 && rect.height < 2) {
				rect.height = 20;
			}
		}
		PrintFormat.Cell newCell = null;
		switch (nElementType) {
			case enStaticText:
				newCell = new PrintFormat.StaticCell(rect);
				break;
			case enDynamicText:
				newCell = new PrintFormat.FreeCell(rect);
				break;
			// Both line kinds take style and width from the first toolbar. The boolean passed to
			// LineCell distinguishes the fixed line from the dragged one.
			case enStaticLine0:
				newCell = new PrintFormat.LineCell(rect, false);
				((PrintFormat.LineCell) newCell).lineStyle = toolBar1.getCurSelLineStyle();
				((PrintFormat.LineCell) newCell).lineWidth = toolBar1.getCurSelLineWidth();
				break;
			case enDynamicLine:
				newCell = new PrintFormat.LineCell(rect, true);
				((PrintFormat.LineCell) newCell).lineStyle = toolBar1.getCurSelLineStyle();
				((PrintFormat.LineCell) newCell).lineWidth = toolBar1.getCurSelLineWidth();
				break;
			case enStaticGraph:
				newCell = new PrintFormat.GraphCell(rect);
				break;
			// An unknown type creates nothing, and no state below changes.
			default:
				newCell = null;
		}
		if (newCell != null) {
			// Only static text, dynamic text and graphics take the toolbar font; both line kinds
			// keep their default.
			if (nElementType >= enStaticText && nElementType <= enStaticGraph) {
				newCell.font = toolBar1.getCurSelFont();
			}
			newCell.foreColor = toolBar1.getCurSelColor();
			// The new cell is appended, so it is painted last and lies above earlier free cells.
			format.freeCellSet.addElement(newCell);
			newCell.selected = true;

			// The new element becomes the sole selection. mouseReleased cleared the earlier
			// selection before calling here, so a count of 1 is accurate.
			pLastSelItem = newCell;
			selectedFreeItem = 1;
			Rectangle rectFresh = format.getFreeCellBoundRect(false, true);
			if (!rectFresh.isEmpty()) {
				redrawRect(rectFresh); // 局部重画
			}
			setModified(true);
			// Grows the component if the element extends the layout.
			setScrollSizes();
		}
	}
	/**
	 * keyTyped
	 *
	 * @param e KeyEvent
	 */
	public void keyTyped(KeyEvent e) {
	}
	/**
	 * These are captured in keyPressed before the caret moves, because by keyReleased the
	 * JTextArea has already applied the key.
	 */
	private int editorRow; // -1 为不在编辑状态，负责指示编辑行列及光标位置
	private int editorCol; // -1 为不在编辑状态，负责指示编辑行列及光标位置
	private int editorFixedCol; // 为行尾到光标的距离
	/**
	 * Static, so the copied layout text is shared by every design panel in the program.
	 */
	private static String szClipboardData = null; // 单元格剪贴板数据
	/**
	 * keyPressed
	 *
	 * @param e KeyEvent
	 */
	public void keyPressed(KeyEvent e) {
		// Resets the caret snapshot on every key, so stale values from an earlier key cannot drive
		// navigation.
		editorCol = -1;
		editorRow = -1;
		editorFixedCol = 0;
		Component comp = e.getComponent();
		if (comp instanceof JTextArea) {
			int keyCode = e.getKeyCode();
			// Only keys that can move out of the editor need the snapshot. Backspace counts
			// because at the very start of the text it steps to the previous cell.
			if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_RIGHT || keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_BACK_SPACE) {
				int x = editor.getSelectionStart();
				// With a selection range nothing is recorded, so leaving the editor is only
				// considered with a plain caret.
				if (x == editor.getSelectionEnd()) {
					try {
						editorRow = editor.getLineOfOffset(x);
						editorCol = x - editor.getLineStartOffset(editorRow);
						// Distance from the caret to the end offset of its line. Swing's last line
						// ends one past the document length, so a value of 1 on the last line
						// means the caret sits at the end of the text.
						editorFixedCol = editor.getLineEndOffset(editorRow) - x;
					} catch (Exception ex) {
					}
				}
			}
		}
	}
	/**
	 * keyReleased
	 *
	 * @param e KeyEvent
	 */
	public void keyReleased(KeyEvent e) {
		Component comp = e.getComponent();
		// Keys released in the inline editor arrive here too, because startEdit registers this
		// listener on it. bIsEditor keeps typing keys from acting on cells.
		boolean bIsEditor = comp instanceof JTextArea;
		boolean cntrl = e.isControlDown();
		boolean shift = e.isShiftDown();
		int keyID = e.getKeyCode();
		switch (keyID) {
			// Ctrl+A selects every free and grid cell. Alt+A selects only the free cells and
			// refreshes the toolbar.
			case KeyEvent.VK_A:
				if (!bIsEditor) {
					if (!bIsEditor && cntrl) {
						selectFreeCell(true);
						selectGridCell(true, true);
					} else if (e.isAltDown()) {
						selectFreeCell(true);
						indicateCellOnToolbar(null);
					}
				}
				return;
			// VK_A through VK_Z are consecutive codes, so VK_A + n is the (n+1)-th letter.
			// Ctrl+Shift+C copies the whole layout as text into the shared clipboard string.
			case KeyEvent.VK_A + 2: // C
				if (cntrl && shift) {
					szClipboardData = saveContent();
					return;
				}
				break;
			// Ctrl+D toggles element outlines. forceRedraw is needed because the off-screen image
			// must be rebuilt, not just copied.
			case KeyEvent.VK_A + 3: // D
				if (cntrl) {
					bDrawOutLook = !bDrawOutLook;
					forceRedraw = true;
					repaint();
				}
				return;
			// Ctrl+Shift+E empties the shared clipboard.
			case KeyEvent.VK_A + 4: // E
				if (cntrl && shift) {
					szClipboardData = null;
					return;
				}
				break;
			// Ctrl+S asks the owning panel to store the record.
			case KeyEvent.VK_A + 18: // S
				if (cntrl && mainPanel != null) {
					mainPanel.updateRecord(false);
				}
				return;
			// Ctrl+Shift+V replaces the whole layout with the clipboard text, but only when the
			// confirmation dialog returns 0.
			case KeyEvent.VK_A + 21: // V
				if (cntrl && shift && szClipboardData != null && szClipboardData.length() > 0 && Message.showQuestionDialog("提示", "替换打印格式内容？") == 0) {
					loadFromText(szClipboardData);
					setModified(true);
					return;
				}
				break;
			// Ctrl+X flips whether the single selected cell may be edited inline; startEdit
			// refuses cells with canEdit off.
			case KeyEvent.VK_A + 23: // X 切换可编辑
				if (cntrl) {
					PrintFormat.Cell pCell = findUniqueCell();
					if (pCell != null) {
						pCell.canEdit = !pCell.canEdit; // 转置
					}
				}
				return;
			// Ctrl+Z restores the bounds saved before the last move, resize or alignment.
			case KeyEvent.VK_A + 25: // Z
				if (cntrl) {
					undoItems();
				}
				return;
			default:
				break;
		}
		// With free cells selected and focus on the panel, arrows move the selection one pixel,
		// Ctrl+arrows resize it one pixel, and Page Up/Down move it 32 pixels.
		if (selectedFreeItem > 0 && !bIsEditor) {
			switch (keyID) {
				case KeyEvent.VK_UP:
					if (cntrl) {
						insectSelItems(0, 0, 0, -1);
					} else {
						offsetSelItems(0, -1);
					}
					break;
				case KeyEvent.VK_DOWN:
					if (cntrl) {
						insectSelItems(0, 0, 0, 1);
					} else {
						offsetSelItems(0, 1);
					}
					break;
				case KeyEvent.VK_LEFT:
					if (cntrl) {
						insectSelItems(0, 0, -1, 0);
					} else {
						offsetSelItems(-1, 0);
					}
					break;
				case KeyEvent.VK_RIGHT:
					if (cntrl) {
						insectSelItems(0, 0, 1, 0);
					} else {
						offsetSelItems(1, 0);
					}
					break;
				case KeyEvent.VK_PAGE_UP:
					if (!cntrl) {
						offsetSelItems(0, -32);
					}
					break;
				case KeyEvent.VK_PAGE_DOWN:
					if (!cntrl) {
						offsetSelItems(0, 32);
					}
					break;
				// Delete empties the undo list first, since its snapshots would point at cells no
				// longer in the layout.
				case KeyEvent.VK_DELETE:
					m_undoList.removeAllElements();
					deleteSelFreeItems();
					break;
				default:
					break;
			}
		} else if (bInDrawGridLine && !bIsEditor) {
			int oldRow = yInDrawGridLine;
			int oldCol = xInDrawGridLine;
			int row = yInDrawGridLine;
			int col = xInDrawGridLine;
			int index = 0;
			// Moving up keeps row at the old corner and moving down takes the new one, so row
			// names the lower corner either way and the crossed segment is that cell's right
			// border. Example: Shift+Down from corner row 3 sets the right line of the cell in row
			// 4.
			switch (keyID) {
				case KeyEvent.VK_UP:
					setDrawGridLinePoint(yInDrawGridLine - 1, xInDrawGridLine);
					index = 1;
					break;
				case KeyEvent.VK_DOWN:
					setDrawGridLinePoint(yInDrawGridLine + 1, xInDrawGridLine);
					row = yInDrawGridLine;
					index = 1;
					break;
				case KeyEvent.VK_LEFT:
					setDrawGridLinePoint(yInDrawGridLine, xInDrawGridLine - 1);
					index = 2;
					break;
				case KeyEvent.VK_RIGHT:
					setDrawGridLinePoint(yInDrawGridLine, xInDrawGridLine + 1);
					col = xInDrawGridLine;
					index = 2;
					break;
				default:
					break;
			}
			// Nothing is styled when the marker did not move, because setDrawGridLinePoint rejects
			// invalid corners and leaves the position unchanged.
			if ((e.isAltDown() || e.isShiftDown()) && (oldRow != yInDrawGridLine || oldCol != xInDrawGridLine) && format.isValidDrawGridLinePoint(row, col)) {
				PrintFormat.GridCell pGridCell = format.getGridCell(row, col);
				// index 1 marks a vertical move, which sets the cell's right border. index 2 marks
				// a horizontal move, which sets its bottom border.
				if ((index & 1) > 0) {
					pGridCell.rlineColor = toolBar1.getCurSelColor();
					pGridCell.rlineStyle = toolBar1.getCurSelLineStyle();
					pGridCell.rlineWidth = toolBar1.getCurSelLineWidth();
					invalidateGridCellRLine(row, col);
				}
				if ((index & 2) > 0) {
					pGridCell.blineColor = toolBar1.getCurSelColor();
					pGridCell.blineStyle = toolBar1.getCurSelLineStyle();
					pGridCell.blineWidth = toolBar1.getCurSelLineWidth();
					invalidateGridCellBLine(row, col);
				}
				setModified(true);
			}
		} else {
			// Otherwise the keys navigate between grid cells around the active one. From inside
			// the editor they do so only when the caret is at the matching edge of its text.
			int row = nSeleRow;
			int col = nSeleCol;
			if (row < 0 || col < 0 || row >= format.gridRows || col > format.gridCols) {
				return;
			}
			// 统计编辑器中的行数
			int nLines = 0;
			// The line count of the editor text is only needed when a caret snapshot exists;
			// "a\nb" counts as 2.
			if (editorRow >= 0) {
				String strings = editor.getText();
				nLines = 1;
				for (int ic = 0; ic < strings.length(); ++ic) {
					if (strings.charAt(ic) == '\n') {
						nLines++;
					}
				}
			}
			// 处理KeyCode
			boolean bTest = false;
			switch (keyID) {
				case KeyEvent.VK_UP:
					// Row 0 holds titles, so Up stops at row 1. From the editor it leaves only
					// when the caret is on the first line.
					if (row > 1) {
						if (editorRow == 0) {
							bTest = true;
						}
						if (bTest || !bIsEditor) {
							--row;
						}
					}
					break;
				case KeyEvent.VK_DOWN:
					if (row < format.gridRows - 1) {
						// From the editor, Down leaves only on the last line. The loop then skips
						// rows whose cell carries cellMergeBottom. Example: if the cell in row 3
						// has it and the one in row 4 does not, Down from row 3 lands on row 5.
						if (editorRow >= 0 && nLines == editorRow + 1) {
							bTest = true;
						}
						if (bTest || !bIsEditor) {
							while (row < format.gridRows) {
								PrintFormat.GridCell pGridCell = format.getGridCell(row, nSeleCol);
								if ((pGridCell.options & PrintFormat.FormulaCell.cellMergeBottom) == 0) {
									break;
								}
								++row;
							}
							++row;
						}
					}
					break;
				case KeyEvent.VK_BACK_SPACE:
				// Backspace shares Left's edge test. Outside the editor Backspace does not move;
				// inside, it moves only with the caret at the very start of the text.
				case KeyEvent.VK_LEFT:
					if (col > 1) {
						if (editorRow == 0 && editorCol == 0) {
							bTest = true;
						}
						if (bTest || (!bIsEditor && keyID == KeyEvent.VK_LEFT)) {
							--col;
						}
					}
					break;
				case KeyEvent.VK_RIGHT:
					if (col < format.gridCols) {
						// From the editor, Right leaves only when the caret is at the end of the
						// last line. The loop then skips columns merged to the right, the same way
						// Down skips merged rows.
						if (nLines == editorRow + 1 && editorFixedCol == 1) {
							bTest = true;
						}
						if (bTest || !bIsEditor) {
							while (col < format.gridCols) {
								PrintFormat.GridCell pGridCell = format.getGridCell(nSeleRow, col);
								if ((pGridCell.options & PrintFormat.FormulaCell.cellMergeRight) == 0) {
									break;
								}
								++col;
							}
							++col;
						}
					}
					break;
				default:
					// Any other key released on the panel opens the inline editor on the active
					// cell.
					if (!bIsEditor) {
						startEdit();
						return;
					}
					break;
			}
			// The target may be covered by a merge; findMergeOwner turns it into the owning cell
			// before activation. When the move came from the editor's edge, startEdit reopens the
			// editor there.
			if (row != nSeleRow || col != nSeleCol) {
				Point mouse = new Point(col, row);
				format.findMergeOwner(mouse);
				setGridCellActive(mouse.y, mouse.x);
				if (bTest) {
					startEdit();
				}
			}
		}
	}
	/**
	 * Places the editor one pixel inside the current cell's rectangle so the cell's border lines
	 * stay visible.
	 */
	void adjustEditorPos() {
		if (pEditCell != null) {
			Rectangle r = new Rectangle();
			getCurSelCellRect(r);
			editor.setBounds(r.x + 1, r.y + 1, r.width - 1, r.height - 1);
		}
	}
	void startEdit() {
		// Commits any edit in progress first, so switching cells does not lose typed text.
		endEdit();
		pEditCell = findUniqueCell();
		// Only editable cells that are StaticCell or FormulaCell open the editor. Other kinds are
		// changed through OnFormulaEdit and the attribute dialogs.
		if (pEditCell != null && pEditCell.canEdit && (pEditCell instanceof PrintFormat.StaticCell || pEditCell instanceof PrintFormat.FormulaCell)) {
			showPosition(null);
			adjustEditorPos();
			editor.setForeground(pEditCell.foreColor);
			editor.setText(pEditCell.text);

			editor.setVisible(true);
			// The editor reports its keys to this component, which lets keyReleased move between
			// cells from inside the text.
			editor.addKeyListener(this);
			editor.requestFocus();
		}
	}
	void endEdit() {
		if (pEditCell != null) {
			String temp = editor.getText();
			// The model is marked modified only when the text really changed.
			if (!temp.equals(pEditCell.text)) {
				pEditCell.text = editor.getText();
				setModified(true);
			}
			pEditCell = null;
			Rectangle r = editor.getBounds();
			editor.setBounds(r.x, r.y, 0, 0);
			editor.setVisible(false);
			// Repaints the cell so the committed text appears in the rebuilt image, then returns
			// focus to the panel for shortcut keys.
			invalidateCurSelCell();
			editor.removeKeyListener(this);
			requestFocus();
		}
	}
	/**
	 * mouseClicked
	 *
	 * @param e MouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
		// A left double-click edits the cell selected by the first click.
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0 && e.getClickCount() == 2) {
			startEdit();
		}
	}
	/**
	 * Picks the cursor from the current mode, in priority order: merge target (text), line drawing
	 * (hand), another element armed (move), over the resize handle of the single selected free
	 * cell (diagonal), otherwise default. Each branch changes the cursor only when it differs.
	 */
	private void resetCursor(MouseEvent e) {
		if (bToMergeCell) {
			if (getCursor().getType() != Cursor.TEXT_CURSOR) {
				setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
		} else if (curItemType == enDynamicLine) {
			if (getCursor().getType() != Cursor.HAND_CURSOR) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
		} else if (curItemType > 0) {
			if (getCursor().getType() != Cursor.MOVE_CURSOR) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			}
		} else if (selectedFreeItem == 1 && pLastSelItem != null && pLastSelItem.selected &&
				pLastSelItem.isCanSize(e.getX(), e.getY())) {
			if (getCursor().getType() != Cursor.NW_RESIZE_CURSOR) {
				setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			}
		} else if (getCursor().getType() != Cursor.DEFAULT_CURSOR) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	/**
	 * mouseEntered
	 *
	 * @param e MouseEvent
	 */
	public void mouseEntered(MouseEvent e) {
		resetCursor(e);
	}
	/**
	 * mousePressed
	 *
	 * @param e MouseEvent
	 */
	public void mousePressed(MouseEvent e) {
		// Any press commits the inline editor first. bCanEdit is set again below only when the
		// click repeats on a cell that is already selected.
		endEdit();
		bCanEdit = false;
		requestFocus(); // 为了能够响应键盘事件
		if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0) { // 仅在左击或拖拽时操作
			return;
		}
		bDrawLine = false;
		mouseState = 0;
		// With no element type armed, the press is resolved in priority order: pending merge,
		// grid-line marker, resize handle, free cell, grid cell, empty area.
		if (curItemType == 0) {
			// 判断处理合并单元
			if (bToMergeCell) {
				bToMergeCell = false;
				Point p = new Point(e.getX(), e.getY());
				// After PtInGridCell, p holds the column in x and the row in y, which is how
				// mergeCell reads them.
				if (format.PtInGridCell(p) > 0) {
					mergeCell(p.y, p.x);
				}
				if (getCursor().getType() != Cursor.DEFAULT_CURSOR) { // 重置鼠标
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				return;
			}
			if (bInDrawGridLine) {
				Point mouse = new Point(e.getX(), e.getY());
				if (format.PtInGridCell(mouse) > 0) {
					setDrawGridLinePoint(mouse.y, mouse.x);
				}
				return;
			}
			// 是否处于改变选定单元大小
			if (selectedFreeItem == 1 && pLastSelItem != null && pLastSelItem.selected &&
					pLastSelItem.isCanSize(e.getX(), e.getY())) {
				// Resize drag: moveRect starts as the cell's bounds and orgMousePoint at its
				// bottom-right corner, so mouseReleased can add the drag distance to width and
				// height.
				mouseState = 2;
				moveRect.setBounds(pLastSelItem.r.x, pLastSelItem.r.y, pLastSelItem.r.width, pLastSelItem.r.height);
				orgMousePoint.setLocation(moveRect.x + moveRect.width, moveRect.y + moveRect.height);
				// A line is previewed as a segment instead of a box during the drag.
				if (pLastSelItem instanceof PrintFormat.LineCell && (((PrintFormat.LineCell) pLastSelItem).isLine)) {
					bDrawLine = true;
				}
				return;
			}
			// 是否处于单元内
			Object pObj = format.getObjectByPosition(e.getX(), e.getY());
			if (pObj != null) { // 单元中
				// Clicking again on the only selected cell arms inline editing for the release.
				if (selectedFreeItem == 1 && pLastSelItem == pObj) { // 是否已选中单元
					bCanEdit = true;
				}
				clearAllSelectedGridCell(true);
				// Without Ctrl the click replaces the selection. With Ctrl an unselected cell is
				// added and the count grows.
				if (!e.isControlDown()) {
					selectFreeCell(false);
					selectedFreeItem = 1; // 强制成一个
				} else if (!((PrintFormat.Cell) pObj).selected) {
					selectedFreeItem++; // 新的选择
				}
				((PrintFormat.Cell) pObj).selected = true;
				// pFirstSelItem is set only for the first cell of a selection. pLastSelItem tracks
				// the latest clicked cell and is the reference for alignment.
				if (selectedFreeItem == 1) {
					pFirstSelItem = (PrintFormat.Cell) pObj;
					if (pObj instanceof PrintFormat.LineCell && (((PrintFormat.LineCell) pObj).isLine)) {
						bDrawLine = true;
					}
				}
				pLastSelItem = (PrintFormat.Cell) pObj;
				moveRect = format.getFreeCellBoundRect(false, true);
				// Under XOR these two calls draw and then erase the same outline, leaving the
				// screen unchanged.
				drawMoveFlag(); // 从无至有
				drawMoveFlag(); // 从有至无
				// A line moves as its own segment; any other selection moves as the bounding box
				// of the selected free cells.
				if (bDrawLine) {
					moveRect.setBounds(((PrintFormat.Cell) pObj).r);
				} else {
					moveRect = format.getFreeCellBoundRect(true, true);
				}
				preMousePoint.setLocation(e.getX(), e.getY());
				orgMousePoint.setLocation(e.getX(), e.getY());
				mouseState = 1; // 将要移动自由单元
				invalidateCurSelCell();
				return;
			}
			// 是否由网格单元控制
			Point mouse = new Point(e.getX(), e.getY());
			// Non-zero means the point hit the grid. Only a result of 1 lets Ctrl toggle the
			// cell's selection bit; other non-zero results fall through to plain activation.
			int nInGrid = format.PtInGridCell(mouse);
			if (nInGrid != 0) {
				format.findMergeOwner(mouse); // 更新鼠标点击位置
				if (e.isControlDown()) { // 不取消任何已选项
					selectFreeCell(false);
					clearCurrentGridCell(); // 清除原激活格
					if (nInGrid == 1) {
						PrintFormat.GridCell pCell = format.getGridCell(mouse.y, mouse.x);
						if (pCell != null) {
							pCell.options = pCell.options ^ PrintFormat.FormulaCell.cellSelected; // 转置选择位
						}
						invalidateGridCell(mouse.y, mouse.x); // 重画选择影像
						return;
					}
				} else {
					// A click on the already active cell arms inline editing for mouseReleased.
					if (mouse.y == nSeleRow && mouse.x == nSeleCol) {
						bCanEdit = true; // 允许编辑
					}
					clearAllSelectedGridCell(true); // 取消以前所有选择项
				}
				clearAllSelectedGridCell(true); // 取消所有已选项
				selectFreeCell(false);
				setGridCellActive(mouse.y, mouse.x); // 设置当前活动格
				return;
			}
			// A press on empty space starts a rubber-band selection (state 2) only when no free
			// cell is selected; otherwise nothing is dragged.
			mouseState = selectedFreeItem <= 0 ? 2 : 0;
		}
		// With an element type armed, any press starts the new element's box at this point.
		if (curItemType > 0 && curItemType <= enStaticGraph) { // 准备绘制新元素
			if (curItemType == enDynamicLine) {
				bDrawLine = true; // 拉线
			}
			mouseState = 2; // 将要绘制新元素
		}
		// Without Ctrl, every grid and free selection is dropped before the box starts.
		if (!e.isControlDown()) {
			clearAllSelectedGridCell(true);
			selectFreeCell(false);
			selectedFreeItem = 0;
		}
		// The box starts with zero size at the press point, and mouseDragged stretches it.
		moveRect.setBounds(e.getX(), e.getY(), 0, 0);
	}
	/**
	 * mouseReleased
	 *
	 * @param e MouseEvent
	 */
	public void mouseReleased(MouseEvent e) {
		boolean bModify = false;
		// A right-button release opens the context menu. A left-button release finishes the drag
		// started in mousePressed.
		if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) > 0) {
			OnPopupMenu(e.getX(), e.getY());
		} else if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) > 0) {
			if (mouseState > 0) {
				if (mouseState == 1) {
					// State 1 moves the selection by the whole drag distance from the press point,
					// not by the last preview step.
					offsetSelItems(e.getX() - orgMousePoint.x, e.getY() - orgMousePoint.y);
				} else if (mouseState == 2) {
					// Erases the last XOR preview before the model changes.
					drawMoveFlag();
					// A box drag ends in one of three ways: create the armed element, resize the
					// selected free cell by the drag distance, or select by rubber band.
					if (curItemType > 0) { // 创建新元素
						selectFreeCell(false);
						// moveRect is passed as it is. newElement normalizes it, except for a
						// dynamic line, whose direction it keeps.
						newElement(curItemType, moveRect);
						bModify = true;
					} else if (pLastSelItem != null && pLastSelItem.selected) {
						// 改变自由单元大小
						insectSelItems(0, 0, e.getX() - orgMousePoint.x, e.getY() - orgMousePoint.y);
					} else {
						// Rubber band: the free cells lying completely inside the box become
						// selected.
						makeSelFlag(moveRect);
					}
				}
			}
			mouseState = 0;
		}
		// A new element, or a second click on a selected cell, opens the editor. Creating an
		// element also disarms the element type, so the next press selects again.
		if (bModify || bCanEdit) {
			curItemType = 0; // 恢复正常应用
			startEdit();
		}
		// The toolbar is refreshed after every release, with the single selected cell or null.
		indicateCellOnToolbar(findUniqueCell());
	}
	/**
	 * mouseExited
	 *
	 * @param e MouseEvent
	 */
	public void mouseExited(MouseEvent e) {
		if (getCursor().getType() != Cursor.DEFAULT_CURSOR) { // 重置鼠标
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	/**
	 * mouseDragged
	 *
	 * @param e MouseEvent
	 */
	public void mouseDragged(MouseEvent e) {
		// Dragging commits the editor and cancels the pending inline edit, since the press has
		// become a drag.
		endEdit();
		if (mouseState == 0) {
			return;
		}
		bCanEdit = false;
		int x = e.getX();
		int y = e.getY();
		if (mouseState == 2) {
			// Redraws only when the corner actually moved; each step erases the old XOR outline
			// and draws the new one. Width and height go negative when dragging up or left, and
			// drawMoveFlag normalizes them for display.
			if (x != moveRect.x + moveRect.width || y != moveRect.y + moveRect.height) {
				drawMoveFlag();
				moveRect.width = x - moveRect.x;
				moveRect.height = y - moveRect.y;
				drawMoveFlag();
			}
		} else if (mouseState == 1) {
			// The preview shifts by the step since the previous event, while mouseReleased applies
			// the full distance from orgMousePoint.
			if (!preMousePoint.equals(e.getPoint())) {
				drawMoveFlag();
				moveRect.x = moveRect.x + (e.getX() - preMousePoint.x);
				preMousePoint.x = e.getX();
				moveRect.y = moveRect.y + (e.getY() - preMousePoint.y);
				preMousePoint.y = e.getY();
				drawMoveFlag();
			}
		}
		showPosition(moveRect);
	}
	/**
	 * mouseMoved
	 *
	 * @param e MouseEvent
	 */
	public void mouseMoved(MouseEvent e) {
		resetCursor(e);
	}
	/**
	 * Every partial repaint goes through here, so paintComponent rebuilds the off-screen image
	 * before copying the region.
	 */
	private void redrawRect(Rectangle rect) {
		forceRedraw = true;
		repaint(rect);
	}
	private void redrawRect(int x, int y, int width, int height) {
		forceRedraw = true;
		repaint(x, y, width, height);
	}
	// 用户标志
	private boolean bModified;
	private boolean bShowFormulaInCell;
	private Point preMousePoint;
	private Point orgMousePoint;
	private int selectedFreeItem; // 选中的自由单元数目
	public int nSeleRow;
	public int nSeleCol;
	int curItemType; // 当前准备输入的元素类型，0空闲状态
	boolean bToMergeCell; // 是否准备合并相邻单元格
	boolean bEnableAddRow; // 是否允许增加行
	/**
	 * True while grid-line mode is on. The marker then sits at grid corner (yInDrawGridLine,
	 * xInDrawGridLine).
	 */
	boolean bInDrawGridLine;
	private int yInDrawGridLine;
	private int xInDrawGridLine;
	/**
	 * Holds the values passed to RowColWidthDialog by the row height and column width menu
	 * command.
	 */
	private RowColAttr rowcolAttr;
	/**
	 * Set by findUniqueSelectedRow and findUniqueSelectedCol when exactly one row or column is
	 * selected, otherwise null. The row and column commands edit these objects directly.
	 */
	PrintFormat.Row pUniqueSelectedRow;
	PrintFormat.Col pUniqueSelectedCol;
	PrintBar1 toolBar1;
	PrintBar2 toolBar2;
	// 公用内部变量
	private final javax.swing.JTextArea editor = new javax.swing.JTextArea();
	double cmScale; // 转化率
	PrintVRule vRule;
	PrintHRule hRule;
	private IDTagPanel mainPanel;
	private PrintFormat.Cell pEditCell; // 当前编辑单元
	private boolean bDrawLine; // 是否要绘制线条
	/**
	 * Preview box in pixels for a rubber band, a new element or a move; width and height may be
	 * negative while dragging.
	 */
	private Rectangle moveRect;
	private int mouseState; // 鼠标状态标志。0空闲；1移动选中单元；2拖动矩形
	/**
	 * The first and last free cells picked. pLastSelItem is the alignment reference and the only
	 * cell that can be resized with the mouse.
	 */
	PrintFormat.Cell pFirstSelItem;
	PrintFormat.Cell pLastSelItem;
	private boolean bCanEdit; // 是否准备编辑单元格或单元
	/**
	 * XOR colour for the drag preview; drawing the same shape twice with it restores the pixels.
	 */
	static Color xorColor = new Color(0x00, 0x80, 0x80);
	boolean bDrawOutLook; // 是否绘制外框
	/**
	 * Set before a repaint whenever the model changed. paintComponent then rebuilds offImage;
	 * otherwise it only copies the old image.
	 */
	public boolean forceRedraw;
	protected Dimension offDimension; // 离屏图像尺寸
	protected Image offImage;
	protected Graphics offGraphics;
	protected Dimension preferredSize;
	protected Dimension freshdim;
	boolean freshdimb;
	/**
	 * Single-level undo: holds only the snapshots from the last RecordUndoItems call.
	 */
	private Vector m_undoList; // 撤消队列
	/**
	 * True when the layout was unmodified before the snapshot, so an undo returns to the
	 * unmodified layout and can clear the modified flag.
	 */
	private boolean bFirstUndo;
	boolean bShowRuler;
	/**
	 * Scroll pane whose views showRuler re-attaches; it is used only when set.
	 */
	JScrollPane parentScoll;
	/**
	 * selectGridCell
	 *
	 * @param bSelFlagOnly boolean 为真则选中全部单元格，否则取消选中
	 * @param bIsZChange boolean 是否同时设置行的选择位
	 */
	void selectGridCell(boolean bSelFlagOnly, boolean bIsZChange) {
		if (!bSelFlagOnly) {
			nSeleCol = 0;
			nSeleCol = 0;
		}
		// Besides setting the bits, the loop sums the data rows' heights and data columns' widths.
		// That region, offset by the title row height and title column width, is the one
		// repainted.
		double nHeight = 0;
		double nWidth = 0;
		double nTopLine = 0;
		double nLeftLine = 0;
		PrintFormat.Row pRow = format.getRow(0);
		if (pRow != null) {
			nTopLine = pRow.height;
		}
		PrintFormat.Col pCol = format.getColumn(0);
		if (pCol != null) {
			nLeftLine = pCol.width;
		}
		// Rows 1 to gridRows-1 are visited; row 0 and the row at index gridRows are left
		// untouched.
		for (int i = 1; i < format.gridRows; i++) {
			pRow = format.getRow(i);
			if (pRow == null) {
				break;
			}
			if (bIsZChange) { // sel 位
				if (bSelFlagOnly) {
					pRow.options |= PrintFormat.Row.rowSelected;
				} else {
					pRow.options &= ~PrintFormat.Row.rowSelected; // 置于未选中状态
				}
			}
			nHeight += pRow.height;
			for (int ii = 1; ii <= format.gridCols; ii++) {
				// Column widths are the same in every row, so they are summed only during the
				// first data row.
				if (i == 1) {
					pCol = format.getColumn(ii);
					if (pCol != null) {
						nWidth += pCol.width;
					}
				}
				PrintFormat.GridCell pCell = pRow.getColCell(ii);
				if (pCell != null) {
					if (bSelFlagOnly) {
						pCell.options |= PrintFormat.FormulaCell.cellSelected;
					} else {
						pCell.options &= ~PrintFormat.FormulaCell.cellSelected; // 置于未选中状态
					}
				}
			}
		}
		forceRedraw = true; // 设置强制重画
		repaint((int) nLeftLine, (int) nTopLine, (int) nWidth, (int) nHeight); // 局部重画
		// The vertical ruler shows row selection, so it is repainted when row bits changed.
		if (bIsZChange) {
			vRule.repaint();
		}
	}
	/**
	 * selectFreeCell
	 *
	 * @param bSelFlagOnly boolean 为真则选中全部自由单元，否则取消全部选择
	 */
	void selectFreeCell(boolean bSelFlagOnly) { // 维护free单元的选择位
		// Clearing forgets the first and last selected cells but leaves selectedFreeItem for the
		// caller to set. Selecting all recounts from zero.
		if (!bSelFlagOnly) {
			pLastSelItem = null;
			pFirstSelItem = null;
		} else {
			selectedFreeItem = 0;
		}
		Rectangle rectFresh = null;
		if (!bSelFlagOnly) { // bSelFlagOnly为假表示清除
			rectFresh = format.getFreeCellBoundRect(false, true);
		}
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			pCell.selected = bSelFlagOnly;
			if (bSelFlagOnly) {
				if (selectedFreeItem == 0) {
					pFirstSelItem = pCell;
				}
				pLastSelItem = pCell;
				selectedFreeItem++;
			}
		}
		if (bSelFlagOnly) {
			rectFresh = format.getFreeCellBoundRect(false, true);
		}
		if (rectFresh != null && !rectFresh.isEmpty()) {
			redrawRect(rectFresh); // 局部重画
		}
	}
	/**
	 * deleteSelFreeItems
	 */
	void deleteSelFreeItems() { // Free单元的删除
		if (selectedFreeItem > 0) {
			Rectangle r = format.getFreeCellBoundRect(false, true); // 原有区域
			int nCount = format.freeCellSet.size();
			// Scans from the end so removing an element does not shift the indexes still to be
			// visited. The old area was captured above because the cells are gone afterwards.
			for (int i = nCount - 1; i >= 0; --i) {
				PrintFormat.Cell pCell = (PrintFormat.Cell) format.freeCellSet.elementAt(i);
				if (pCell != null && pCell.selected) {
					format.freeCellSet.removeElementAt(i);
				}
				bModified = true;
			}
			// No cell remains selected, so the selection trackers are reset.
			pLastSelItem = null;
			pFirstSelItem = null;
			selectedFreeItem = 0;
			if (bModified) {
				setModified(true);
				setScrollSizes();
				redrawRect(r); // 局部绘制
			}
		}
	}
	/**
	 * selBottomCell
	 *
	 */
	private void selBottomCell() { // 选择位于最底部的free单元
		// Selects the free cells whose top or bottom lies below the y that getRowLine gives for
		// row gridRows-1, and deselects all others. incRowHeight uses this to shift those cells
		// when a row grows.
		selectedFreeItem = 0;
		int y = (int) format.getRowLine(format.gridRows - 1);
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			pCell.selected = false;
			// Example: with that y at 300, a cell spanning y 280 to 320 is selected because its
			// bottom passes 300, while one spanning 200 to 250 is not.
			if (pCell.r.y > y || pCell.r.y + pCell.r.height > y) {
				pCell.selected = true;
				selectedFreeItem++;
			}
		}
	}
	/**
	 * normalRect
	 *
	 * @param rect Rectangle
	 */
	void normalRect(Rectangle rect) {
		if (rect == null) {
			return;
		}
		// Turns a rectangle dragged up or left into one with non-negative size covering the same
		// area. Example: (100,50,-30,-20) becomes (70,30,30,20).
		int x = rect.x;
		int width = rect.width;
		if (width < 0) {
			x = x + width;
			width = 0 - width;
		}
		int y = rect.y;
		int height = rect.height;
		if (height < 0) {
			y = y + height;
			height = 0 - height;
		}
		rect.setBounds(x, y, width, height);
	}
	/**
	 * 选择完全位于范围内的自由单元
	 * @param memScope 要选择的范围
	 * @return 是否已选择一个或一个以上的free单元
	 */
	private boolean makeSelFlag(Rectangle memScope) {
		selectedFreeItem = 0;
		normalRect(memScope); // 标准化
		boolean changed = false;
		Rectangle rectFresh = format.getFreeCellBoundRect(false, true); // 原有区域
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			pCell.selected = false;
			// The selection is rebuilt from scratch. A cell is selected only if both its top-left
			// and bottom-right corners fall inside the scope, so a cell the band merely touches
			// stays unselected, and a null scope deselects every cell.
			if (memScope != null && memScope.contains(pCell.r.x, pCell.r.y) && memScope.contains(pCell.r.x + pCell.r.width, pCell.r.y + pCell.r.height)) {
				pCell.selected = true;
				selectedFreeItem++;
				if (selectedFreeItem == 1) {
					pFirstSelItem = pCell;
				}
				pLastSelItem = pCell;
			}
		}
		Rectangle r = format.getFreeCellBoundRect(false, true); // 现有区域
		// The repaint covers the old and the new selection together, so marks disappear from
		// deselected cells.
		rectFresh = rectFresh.union(r);
		if (!rectFresh.isEmpty()) {
			redrawRect(rectFresh); // 局部重画
		}
		changed = selectedFreeItem > 0;
		return changed;
	}
	/**
	 * makeHeadTailItem
	 */
	private void makeHeadTailItem() {
		// Used by algimentFreeCells when no reference cell is known. pLastSelItem ends as the last
		// selected cell in list order.
		pFirstSelItem = pLastSelItem = null;
		int selItem = 0;
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			if (pCell.selected) {
				if (selItem == 0) {
					pFirstSelItem = pCell;
				}
				pLastSelItem = pCell;
				selItem++;
			}
			selItem++;
		}
	}
	/**
	 * algimentFreeCells
	 *
	 * @param nAlignment int
	 */
	void algimentFreeCells(int nAlignment) {
		// Snapshots the selection first so Ctrl+Z can undo the alignment. Codes: 0 left edges, 1
		// right edges, 2 top edges, 3 bottom edges, 6 same width, 7 same height, 8 same size; 4
		// and 5 spread the cells evenly, horizontally or vertically.
		RecordUndoItems();
		Rectangle rectFresh = null;
		rectFresh = format.getFreeCellBoundRect(false, true);
		if (nAlignment != 4 && nAlignment != 5) {
			redrawRect(rectFresh); // 局部重画
			// The reference is the last selected cell. When none is known, makeHeadTailItem looks
			// for one; failing that, the bounding box of the selection serves.
			if (pLastSelItem == null) {
				makeHeadTailItem();
			}
			if (pLastSelItem != null) {
				// rectFresh now is the reference cell's own rectangle. That cell also passes
				// through the loop, but it keeps its place because it is compared with itself.
				rectFresh = pLastSelItem.r;
			}
			for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
				PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
				if (pCell.selected) {
					switch (nAlignment) {
						case 0:
							pCell.r.setLocation(rectFresh.x, pCell.r.y);
							break;
						case 1:
							// Example: reference at x 100 with width 80; a cell 50 wide moves to x
							// 130, so both end at 180.
							pCell.r.setLocation(rectFresh.x + rectFresh.width - pCell.r.width, pCell.r.y);
							break;
						case 2:
							pCell.r.setLocation(pCell.r.x, rectFresh.y);
							break;
						case 3:
							pCell.r.setLocation(pCell.r.x, rectFresh.y + rectFresh.height - pCell.r.height);
							break;
						case 6:
							pCell.r.width = rectFresh.width;
							break;
						case 7:
							pCell.r.height = rectFresh.height;
							break;
						case 8:
							pCell.r.width = rectFresh.width;
							pCell.r.height = rectFresh.height;
							break;
						default:
							break;
					}
				}
			}
			rectFresh = format.getFreeCellBoundRect(false, true);
			redrawRect(rectFresh); // 局部重画
			setModified(true);
			return;
		}
		redrawRect(rectFresh); // 局部重画
		makeSelectedOrder(nAlignment == 5);
		rectFresh = format.getFreeCellBoundRect(false, true);
		redrawRect(rectFresh); // 局部重画
	}
	/**
	 * 将已选择的元素按位置排序后等间距排列
	 * @param bHorizontal boolean 为真则按纵向位置排列，否则按横向位置排列
	 */
	private void makeSelectedOrder(boolean bHorizontal) {
		// Needs at least three selected cells.
		if (selectedFreeItem <= 2) {
			return;
		}
		Rectangle rectFresh = null;
		rectFresh = format.getFreeCellBoundRect(false, true);
		// The working span is the selection's bounding box inset by 3 pixels at the top-left and 4
		// at the bottom-right.
		Rectangle rectorder = new Rectangle(rectFresh.x + 3, rectFresh.y + 3,
				rectFresh.width - 7, rectFresh.height - 7);
		double space = 0;
		int nNoSpaceLen = 0; // 所有元素占有的长度
		Vector<PrintFormat.Cell> sortColl = new Vector<PrintFormat.Cell>();
		// Builds sortColl by insertion sort on the top coordinate (vertical) or left coordinate
		// (horizontal), summing the cells' lengths along that axis.
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			if (pCell.selected) {
				if (bHorizontal) {
					nNoSpaceLen += pCell.r.height;
				} else {
					nNoSpaceLen += pCell.r.width;
				}
				boolean bFound = false;
				int x = 0;
				for (Enumeration senum = sortColl.elements(); senum.hasMoreElements();) {
					PrintFormat.Cell pTemp = (PrintFormat.Cell) senum.nextElement(); // 是否应该插入这位置
					// A cell goes before the first cell lying strictly further along the axis, so
					// ties keep their list order.
					if ((bHorizontal && pCell.r.y < pTemp.r.y) ||
							(!bHorizontal && pCell.r.x < pTemp.r.x)) {
						sortColl.insertElementAt(pCell, x);
						bFound = true;
						break;
					}
					x++;
				}
				if (!bFound) { // 加入末尾
					sortColl.addElement(pCell);
				}
			}
		}
		// The space left after all cells is split into selectedFreeItem-1 equal gaps. Example: a
		// span of 200 with three cells 40 wide gives gaps of 40 and positions 0, 80 and 160 from
		// the span start.
		if (bHorizontal) {
			space = (double) (rectorder.height - nNoSpaceLen) /
					(selectedFreeItem - 1);
		} else {
			space = (double) (rectorder.width - nNoSpaceLen) /
					(selectedFreeItem - 1);
		}
		double pos = 0;
		for (Enumeration e1 = sortColl.elements(); e1.hasMoreElements();) { // 按顺序处理
			PrintFormat.Cell pCell = (PrintFormat.Cell) e1.nextElement();
			if (bHorizontal) {
				// pos accumulates as a double and is truncated only for each placement, so
				// rounding does not pile up across many cells.
				pCell.r.setLocation(pCell.r.x, rectorder.y + (int) pos);
				pos += space + pCell.r.height;
			} else {
				pCell.r.setLocation(rectorder.x + (int) pos, pCell.r.y);
				pos += space + pCell.r.width;
			}
		}
		sortColl.removeAllElements();
		rectFresh = format.getFreeCellBoundRect(false, true);
		redrawRect(rectorder); // 局部重画
		setModified(true);
	}
	/**
	 * drawMoveFlag
	 */
	private void drawMoveFlag() {
		Graphics g = getGraphics();
		// Paints the preview directly on screen in XOR mode, bypassing the off-screen image. Each
		// call toggles the outline, and callers pair calls to erase it again.
		g.setXORMode(xorColor);
		// A line preview runs from the box origin to its opposite corner, keeping the drag
		// direction.
		if (bDrawLine) {
			g.drawLine(moveRect.x, moveRect.y, moveRect.x + moveRect.width, moveRect.y + moveRect.height);
		} else {
			int x = moveRect.x;
			int y = moveRect.y;
			int cx = moveRect.width;
			if (cx < 0) {
				x = x + cx;
				cx = 0 - cx;
			}
			int cy = moveRect.height;
			if (cy < 0) {
				y = y + cy;
				cy = 0 - cy;
			}
			// A box is drawn if either side is non-zero.
			if (cx > 0 || cy > 0) {
				g.drawRect(x, y, cx, cy);
			}
		}
	}
	int sysPrintOption;
	/**
	 * 绘制到离屏图像
	 */
	void draw() {
		// getSize returns the layout size, so the buffer covers the whole layout rather than the
		// visible part.
		Dimension d = getSize();
		int cx = d.width;
		int cy = d.height;
		// The buffer is recreated only when that size changes.
		if ((offDimension == null) ||
				(offDimension.width != d.width) ||
				(offDimension.height != d.height)) {
			offDimension = d;
			offImage = createImage(cx, cy);
			// createImage returns null while the component is not displayable. The size is then
			// forgotten so the next draw tries again.
			if (offImage == null) {
				offDimension = null;
				return;
			}
			offGraphics = offImage.getGraphics();
		}
		// Each rebuild paints the whole layout in order: white background, background image, grid,
		// ruler guides, free cells. Later layers cover earlier ones.
		offGraphics.setColor(Color.white);
		offGraphics.fillRect(0, 0, cx, cy);
		// 绘制背景图片
		if (format.backGraph != null && format.backGraph.img != null) {
			offGraphics.drawImage(format.backGraph.img.getImage(), format.backGraph.r.x, format.backGraph.r.y, null);
		}
		drawCell(offGraphics); // 绘制全部表格单元
		// 绘制标尺网格线
		if (bShowRuler) {
			// Ruler guides sit every 10 units, at x * cmScale pixels (unit 10 lands at pixel 141),
			// up to the layout edge.
			for (int x = 10; x < (int) (cx / cmScale); x += 10) {
				int nPos = (int) (x * cmScale);
				AwtUtil.drawLine(offGraphics, nPos, 0, nPos, cy, Color.lightGray, 1, 1);
			}
			for (int y = 10; y < (int) (cy / cmScale); y += 10) {
				int nPos = (int) (y * cmScale);
				AwtUtil.drawLine(offGraphics, 0, nPos, cx, nPos, Color.lightGray, 1, 1);
			}
		}
		// 绘制独立free单元集合
		PrintFormat.Cell pCell;
		// Free cells are painted in list order, so cells added later lie on top.
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			pCell = (PrintFormat.Cell) enum1.nextElement();
			pCell.draw(offGraphics, bShowFormulaInCell, bDrawOutLook);
		}
	}
	/**
	 * drawCell
	 *
	 * @param g Graphics
	 */
	void drawCell(Graphics g) {
		int top = 0;
		int left;
		int bottom = 0;
		int right;
		Rectangle rec = new Rectangle(0, 0, 32, 32);
		int ir = 0;
		// Walks rows 0..gridRows-1 with pixel edges held in ints. Adding a double height to an int
		// truncates each running sum; e.g. 0 + 20.7 gives 20, then 20 + 20.7 gives 40.
		for (Enumeration enum1 = format.rowSet.elements(); enum1.hasMoreElements() && ir < format.gridRows;) {
			PrintFormat.Row pRow = (PrintFormat.Row) enum1.nextElement();
			bottom += pRow.height;
			left = 0;
			right = 0;
			int ic = 0;
			// Columns run from 0 to gridCols inclusive, starting with the title column.
			while (ic <= format.gridCols) {
				PrintFormat.GridCell pCell = pRow.getColCell(ic);
				PrintFormat.Col pCol = format.getColumn(ic);
				right += pCol.width;
				// rec is inset one pixel from the top-left so fills and text do not cover the left
				// and top borders.
				rec.setBounds(left + 1, top + 1, right - left - 1, bottom - top - 1);
				// 绘制外框线条
				String strings = "";
				int vcCell = (left <= right) ? (right - left) : (left - right);
				int hcCell = (top <= bottom) ? (bottom - top) : (top - bottom);
				// Borders are skipped for cells narrower or shorter than 2 pixels.
				if (vcCell >= 2 && hcCell >= 2) {
					// Each cell draws only its bottom and right borders; its top and left borders
					// come from the neighbouring cells. A merge flag suppresses the border inside
					// a merged block. Column 0 gets no bottom line and row 0 no right line.
					if (ic > 0 &&
							(pCell.options & PrintFormat.FormulaCell.cellMergeBottom) == 0) { // 绘制底线
						AwtUtil.drawLine(g, right, bottom, left,
								bottom, pCell.blineColor,
								pCell.blineStyle, pCell.blineWidth);
					}
					if (ir > 0 && ir < format.gridRows && (pCell.options & PrintFormat.FormulaCell.cellMergeRight) == 0) { // 绘制右线
						AwtUtil.drawLine(g, right, bottom, right, top,
								pCell.rlineColor,
								pCell.rlineStyle, pCell.rlineWidth);
					}
					// In grid-line mode an 8 by 8 square, centred on the cell's bottom-right
					// corner, marks the chosen corner.
					if (bInDrawGridLine &&
							yInDrawGridLine == ir && xInDrawGridLine == ic) {
						g.setColor(PrintFormat.TitleColor);
						g.drawRect(right - 4, bottom - 4, 8, 8);
					}
				}
				if (ir == 0 || ic == 0) { // 排除标题
					ic++;
					left = right;
					continue;
				}
				// 被合并的单元不绘制
				if ((pCell.options & PrintFormat.FormulaCell.cellBeMerged) > 0) {
					ic++;
					left = right;
					continue;
				}
				// Cells covered by another cell's merge draw nothing (above). The owning cell
				// replaces rec with the rectangle of the whole merged block.
				if ((pCell.options & (PrintFormat.FormulaCell.cellMergeBottom | PrintFormat.FormulaCell.cellMergeRight)) > 0) {
					format.getCellDrawRect(ir, ic, rec); // 如有合并属性就重新获取rec范围
				}
				// Colour precedence, last wins: the cell's own colour; light grey for non-static
				// text while formulas are shown; pink for rows hidden when printing; white on
				// black for selected cells; white on blue for the active cell.
				Color color = pCell.foreColor;
				if (bShowFormulaInCell && (pCell.options & PrintFormat.FormulaCell.cellIsStaticText) == 0) {
					color = Color.lightGray;
				}
				if ((pRow.options & PrintFormat.Row.rowHideWhenPrinting) > 0) {
					color = Color.pink;
				}
				if ((pCell.options & PrintFormat.FormulaCell.cellSelected) > 0) { // 已选择的反白显示
					g.setColor(Color.black);
					g.fillRect(rec.x, rec.y, rec.width, rec.height);
					color = Color.white;
				}
				if (nSeleCol == ic && nSeleRow == ir) { // 当前活动格反白显示
					g.setColor(Color.blue);
					g.fillRect(rec.x, rec.y, rec.width, rec.height);
					color = Color.white;
				}
				// Static text prints as written. Otherwise formula mode shows the formula, or
				// (SUM)/(AVG) for an empty total cell. Sample mode shows '####' for numbers,
				// '#,###' with thousands separators, with a '-' prefix when negatives are red, and
				// 'XX' for text; e.g. a number cell with both flags shows '-#,###'.
				if ((pCell.options & PrintFormat.FormulaCell.cellIsStaticText) > 0) { // 打印内容
					strings = pCell.text;
				} else {
					if (bShowFormulaInCell) { // 显示公式
						strings = pCell.text;
						if (strings == null || strings.length() == 0) {
							if (pCell.totalType == 1) {
								strings = "(SUM)";
							} else if (pCell.totalType == 2) {
								strings = "(AVG)";
							}
						}
					} else {
						if ((pCell.options & PrintFormat.FormulaCell.cellIsNumber) > 0) { // 数字检测
							if ((pCell.options & PrintFormat.FormulaCell.cellRedOnNegtive) > 0) {
								strings = "-";
							}
							if ((pCell.options & PrintFormat.FormulaCell.cellThousandsSeparator) > 0) {
								strings += "#,###";
							} else {
								strings += "####";
							}
						} else {
							strings = "XX";
						}
					}
				}
				AwtUtil.drawText(g, strings, rec, pCell.font, color, pCell.options, pCell.lineGap);
				ic++;
				left = right;
			}
			top = bottom;
			ir++;
		}
		// With outlines on, a 2-pixel black line is drawn across the full width under the row at
		// index gridRows.
		if (bDrawOutLook) {
			PrintFormat.Row pRow = format.getRow(format.gridRows);
			if (pRow != null) {
				bottom += pRow.height;
			}
			Dimension dim = getSize();
			AwtUtil.drawLine(g, 0, bottom, dim.width - 1, bottom, Color.black, 2, 1); // 格线下加线
		}
	}
	/**
	 * offsetSelItems
	 *
	 * 对自由元素集合的特定包含项进行移动
	 * @param nX int
	 * @param nY int
	 */
	void offsetSelItems(int nX, int nY) {
		// A move is a resize with zero size change, so moves share the undo snapshot and repaint
		// logic.
		insectSelItems(nX, nY, 0, 0);
	}
	/**
	 * insectSelItems
	 *
	 * @param nX int
	 * @param nY int
	 * @param nCx int
	 * @param nCy int
	 */
	void insectSelItems(int nX, int nY, int nCx, int nCy) {
		// A call without a selection, or with all four deltas zero, returns before recording undo,
		// so Ctrl+Z still reverts the previous real change.
		if (selectedFreeItem <= 0 || (nX == 0 && nY == 0 && nCx == 0 && nCy == 0)) {
			return;
		}
		RecordUndoItems();
		Rectangle rectFresh = format.getFreeCellBoundRect(false, true); // 原有区域
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			if (pCell != null && pCell.selected) {
				pCell.r.x += nX;
				pCell.r.y += nY;
				pCell.r.width += nCx;
				pCell.r.height += nCy;
			}
		}
		setModified(true);
		Rectangle r = format.getFreeCellBoundRect(false, true); // 现有区域
		// The union of old and new bounds is repainted, covering both the vacated area and the new
		// position.
		rectFresh = rectFresh.union(r);
		// Grows the component if the cells now extend past the layout.
		setScrollSizes();
		redrawRect(rectFresh); // 局部重画
	}
	/**
	 * paintComponent
	 *
	 * @param g Graphics
	 */
	protected void paintComponent(Graphics g) {
		// The buffer is rebuilt only when a change set forceRedraw; otherwise the existing image
		// is copied.
		if (forceRedraw) {
			draw();
			forceRedraw = false;
		}
		// offImage stays null until a draw succeeds, so nothing is painted before that.
		if (offImage != null) {
			g.drawImage(offImage, 0, 0, this);
		}
	}
	/**
	 * getSize
	 *
	 * @return Dimension
	 */
	public Dimension getSize() {
		// Reports the layout's size, not the component's bounds. getPreferredSize and the
		// Scrollable methods rely on it, so a scroll pane sizes to the layout.
		return format.getSize();
	}
	/**
	 * findDefaultPreferredSize
	 *
	 */
	protected void findDefaultPreferredSize() {
	}
	/**
	 * getPreferredSize
	 *
	 * @return Dimension
	 */
	public Dimension getPreferredSize() {
		return getSize();
	}
	/**
	 * indicateCellOnToolbar
	 *
	 * @param pCell Cell
	 */
	void indicateCellOnToolbar(PrintFormat.Cell pCell) { // 判断各按钮状况
		// The position readout is skipped while the editor is open.
		if (!editor.isVisible()) {
			Rectangle rec = null;
			if (nSeleRow >= 0 && nSeleCol >= 0) { // 网格单元优先
				rec = new Rectangle();
				format.getCellDrawRect(nSeleRow, nSeleCol, rec); // 绘制区域
			} else {
				if (pCell != null) {
					rec = pCell.r;
				}
			}
			showPosition(rec);
		}
		toolBar2.responeAligment(selectedFreeItem); // 排列显示
		toolBar2.responeItemType(curItemType);
		if (curItemType > 0 || bInDrawGridLine || bToMergeCell) { // 输入、画线或合并状态将禁止
			toolBar2.nButtons[0].setEnabled(false);
			toolBar2.nButtons[1].setEnabled(false);
			toolBar2.nButtons[2].setEnabled(false);
		} else {
			toolBar2.nButtons[0].setEnabled(true);
			// The add-row button depends on whether the layout uses row groups and, if it does, on
			// whether the current row selection allows adding.
			toolBar2.nButtons[1].setEnabled(bEnableAddRow || !format.bRowGroup);
			if (selectedFreeItem == 1 || (nSeleRow >= 0 && nSeleCol >= 0)) {
				toolBar2.nButtons[2].setEnabled(true);
			} else {
				toolBar2.nButtons[2].setEnabled(false);
			}
		}
		// Buttons 5 to 9 of the second toolbar are disabled in merge and grid-line modes. Button
		// 10 is also disabled while an element type is armed.
		for (int i = 5; i <= 9; ++i) {
			toolBar2.tButtons[i].setEnabled(!bToMergeCell && !bInDrawGridLine);
		}
		toolBar2.tButtons[10].setEnabled(curItemType == 0 && !bToMergeCell);
		// Without a cell only the mode-dependent buttons are updated; the font, colour and
		// alignment controls keep their previous state.
		if (pCell == null) {
			return;
		}
		if (pCell instanceof PrintFormat.LineCell) {
			toolBar1.indicateLineStyle(((PrintFormat.LineCell) pCell).lineStyle);
			toolBar1.indicateLineWidth(((PrintFormat.LineCell) pCell).lineWidth);
		}
		toolBar1.indicateColor(pCell.foreColor); // 置颜色选择框
		toolBar1.indicateFont(pCell.font); // 置字体选择框
		int options = pCell.options;
		toolBar1.responeAligment(options); // 置对齐选择位
		if (pCell instanceof PrintFormat.FormulaCell) {
			toolBar2.responeOption(pCell.options);
		}
	}
	/**
	 * clearSelected
	 *
	 */
	void clearSelected() {
		Rectangle rect = new Rectangle();
		double y1;
		double x1;
		y1 = 0;
		PrintFormat.Row pRow;
		PrintFormat.Col pCol;
		PrintFormat.GridCell pCell;
		int ir = 0;
		for (Enumeration enum1 = format.rowSet.elements(); enum1.hasMoreElements();) { // 遍历每一行
			pRow = (PrintFormat.Row) enum1.nextElement();
			x1 = 0;
			// 获取每一列
			Enumeration cenum1, ccenum1;
			cenum1 = format.colSet.elements();
			ccenum1 = pRow.cellSet.elements();
			int ic = 0;
			// Columns are walked alongside each row's cells, and the loop stops at whichever list
			// ends first.
			while (cenum1.hasMoreElements() && ccenum1.hasMoreElements()) {
				pCol = (PrintFormat.Col) cenum1.nextElement();
				pCell = (PrintFormat.GridCell) ccenum1.nextElement();
				// A cleared cell is repainted with its full merged rectangle when it carries a
				// merge flag, otherwise with its plain row and column box.
				if ((pCell.options & PrintFormat.FormulaCell.cellSelected) > 0) {
					pCell.options &= ~PrintFormat.FormulaCell.cellSelected;
					if ((pCell.options & (PrintFormat.FormulaCell.cellMergeBottom |
							PrintFormat.FormulaCell.cellMergeRight)) > 0) {
						format.getCellDrawRect(ir, ic, rect);
						redrawRect(rect); // 局部重画
					} else if (((pCell.options & PrintFormat.FormulaCell.cellMergeBottom) == 0) &&
							((pCell.options & PrintFormat.FormulaCell.cellMergeRight) == 0)) {
						rect.setBounds((int) x1, (int) y1, (int) pCol.width,
								(int) pRow.height);
						redrawRect(rect); // 局部重画
					}
				}
				x1 += pCol.width;
				ic++;
			}
			y1 += pRow.height;
			ir++;
		}
	}
	/**
	 * clearAllSelectedGridCell
	 *
	 * @param bClearCurrent boolean 是否清除当前的激活单元格
	 */
	void clearAllSelectedGridCell(boolean bClearCurrent) {
		if (bClearCurrent) {
			clearCurrentGridCell(); // 清除当前激活格
		}
		clearSelected(); // 清除全部已选项
		int ic = 0;
		PrintFormat.Col pCol;
		// Row and column selection bits are cleared too, invalidating the matching ruler entries,
		// so the unique selected row and column computed below become null.
		for (Enumeration e1 = format.colSet.elements(); e1.hasMoreElements();) {
			pCol = (PrintFormat.Col) e1.nextElement();
			if ((pCol.options & PrintFormat.Col.colSelected) > 0) {
				pCol.options &= ~PrintFormat.Col.colSelected;
				hRule.invalidateCol(ic);
			}
			ic++;
		}
		int ir = 0;
		PrintFormat.Row pRow;
		for (Enumeration e1 = format.rowSet.elements(); e1.hasMoreElements();) {
			pRow = (PrintFormat.Row) e1.nextElement();
			if ((pRow.options & PrintFormat.Row.rowSelected) > 0) {
				pRow.options &= ~PrintFormat.Row.rowSelected;
				vRule.invalidateRow(ir);
			}
			ir++;
		}
		// Adding rows depends on the row selection (see selectRow), so clearing selections
		// disables it.
		bEnableAddRow = false;
		findUniqueSelectedRowAndCol(); // 更新唯一被选项
	}
	/**
	 * clearCurrentGridCell
	 *
	 */
	void clearCurrentGridCell() { // Grid单元选择功能
		// The cell rectangle is taken before the indexes reset, so the old highlight can be
		// repainted away.
		if (nSeleRow >= 0 && nSeleCol >= 0) {
			Rectangle bound = new Rectangle();
			format.getCellDrawRect(nSeleRow, nSeleCol, bound);
			nSeleRow = -1;
			nSeleCol = -1;
			redrawRect(bound); // 局部重画
		}
	}
	/**
	 * Drag撤消恢复机制
	 */
	void undoItems() {
		if (m_undoList.size() <= 0) { // 没有任何队列元素
			return;
		}
		Rectangle f = new Rectangle();
		// Each snapshot puts its saved bounds back. The union of current and saved positions is
		// repainted, grown by 2 pixels at the top-left and 4 at the bottom-right so outlines and
		// selection marks are covered.
		for (Enumeration enum1 = m_undoList.elements(); enum1.hasMoreElements();) {
			undoItem item = (undoItem) enum1.nextElement();
			f.setBounds(item.pCell.r);
			item.pCell.r.setBounds(item.r);
			f = f.union(item.r);
			f.x -= 2;
			f.y -= 2;
			f.width += 6;
			f.height += 6;
			redrawRect(f); // 局部重画
		}
		// The list is emptied, so a second Ctrl+Z does nothing.
		m_undoList.removeAllElements();
		// The modified flag is cleared only when no change existed before the snapshot, since undo
		// then returns to the unmodified layout.
		if (bFirstUndo) { // 首次状态恢复
			setModified(false);
		}
	}
	/**
	 * RecordUndoItems
	 *
	 */
	void RecordUndoItems() { // Drag撤消恢复机制
		// Replaces the previous snapshot, so only the most recent move, resize or alignment can be
		// undone.
		m_undoList.removeAllElements(); // 清除原有队列元素
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			if (pCell.selected) {
				m_undoList.addElement(new undoItem(pCell));
			}
		}
		bFirstUndo = !bModified;
	}
	/**
	 * setGridCellActive
	 *
	 * @param nRow int
	 * @param nCol int
	 */
	void setGridCellActive(int nRow, int nCol) {
		if (nRow == nSeleRow && nCol == nSeleCol) { // 已处理过，不重画
			return;
		}
		// Rejects the title row and column and out-of-range indexes. Valid rows are 1..gridRows-1
		// and valid columns 1..gridCols.
		if (nRow <= 0 || nRow >= format.gridRows || nCol <= 0 || nCol > format.gridCols) {
			return;
		}
		// The previous active cell is repainted first, so only one cell shows the blue highlight.
		clearCurrentGridCell();
		Rectangle r = new Rectangle();
		nSeleRow = nRow;
		nSeleCol = nCol;
		format.getCellDrawRect(nRow, nCol, r);
		redrawRect(r); // 局部重画
		PrintFormat.GridCell pCell = format.getGridCell(nRow, nCol);
		indicateCellOnToolbar(pCell);
	}
	/**
	 * getCurSelCellRect
	 *
	 * @param r Rectangle
	 */
	void getCurSelCellRect(Rectangle r) { // 确定范围
		// An active grid cell takes precedence; with none, the single selected free cell is used.
		// With neither, r is left unchanged.
		if (nSeleRow >= 0 && nSeleCol >= 0) {
			format.getCellDrawRect(nSeleRow, nSeleCol, r);
			return;
		}
		PrintFormat.Cell pCell = format.findUniqueFreeCell();
		if (pCell != null) {
			r.setBounds(pCell.r.x, pCell.r.y, pCell.r.width, pCell.r.height);
		}
	}
	/**
	 * repaintAllSelectedCell
	 *
	 */
	void repaintAllSelectedCell() {
		Rectangle rect = format.getFreeCellBoundRect(false, true);
		redrawRect(rect); // 局部重画
		rect = format.getCellSelBoundRect();
		if (nSeleRow >= 0 && nSeleCol >= 0) {
			Rectangle rc = new Rectangle();
			format.getCellDrawRect(nSeleRow, nSeleCol, rc);
			rect = rect.union(rc);
		}
		redrawRect(rect); // 局部重画
	}
	/**
	 * invalidateCurSelCell
	 *
	 */
	void invalidateCurSelCell() {
		Rectangle rect;
		if (nSeleRow >= 0 && nSeleCol >= 0) {
			invalidateCurrentActiveCell();
		} else {
			rect = format.getFreeCellBoundRect(false, true);
			redrawRect(rect); // 局部重画
		}
	}
	/**
	 * invalidateCurrentActiveCell
	 *
	 */
	void invalidateCurrentActiveCell() {
		// An invalid active position, including -1 for none, falls back to repainting the selected
		// free cells.
		if (nSeleRow <= 0 || nSeleRow > format.gridRows || nSeleCol <= 0 || nSeleCol > format.gridCols) {
			Rectangle rect = format.getFreeCellBoundRect(false, true);
			if (!rect.isEmpty()) {
				redrawRect(rect); // 局部重画
			}
			return;
		}
		Rectangle rect = new Rectangle();
		format.getCellDrawRect(nSeleRow, nSeleCol, rect);
		redrawRect(rect); // 局部重画
	}
	/**
	 * selectColCell
	 *
	 * @param ic int
	 */
	void selectColCell(int ic) {
		PrintFormat.Col pCol = format.getColumn(ic);
		if (pCol == null) {
			return;
		}
		Rectangle rect = new Rectangle();
		int ir = 0;
		PrintFormat.Row pRow;
		PrintFormat.GridCell pCell;
		for (Enumeration e = format.rowSet.elements(); e.hasMoreElements();) { // 遍历每一行
			pRow = (PrintFormat.Row) e.nextElement();
			pCell = pRow.getColCell(ic);
			// Marks column ic in every row, title row included, and repaints only cells whose bit
			// actually changed.
			if (pCell != null && (pCell.options & PrintFormat.FormulaCell.cellSelected) == 0) {
				pCell.options |= PrintFormat.FormulaCell.cellSelected;
				format.getCellDrawRect(ir, ic, rect);
				redrawRect(rect); // 局部重画
			}
			++ir;
		}
	}
	/**
	 * unSelectColCell
	 *
	 * @param ic int
	 */
	void unSelectColCell(int ic) {
		PrintFormat.Col pCol = format.getColumn(ic);
		if (pCol == null) {
			return;
		}
		Rectangle rect = new Rectangle();
		int ir = 0;
		PrintFormat.Row pRow;
		PrintFormat.GridCell pCell;
		for (Enumeration e = format.rowSet.elements(); e.hasMoreElements();) { // 遍历每一行
			pRow = (PrintFormat.Row) e.nextElement();
			pCell = pRow.getColCell(ic);
			// Mirror of selectColCell: clears the bit and repaints only the cells that were
			// selected.
			if (pCell != null && (pCell.options & PrintFormat.FormulaCell.cellSelected) > 0) {
				pCell.options &= ~PrintFormat.FormulaCell.cellSelected;
				format.getCellDrawRect(ir, ic, rect);
				redrawRect(rect); // 局部重画
			}
			++ir;
		}
	}
	/**
	 * selectRowCell
	 *
	 * @param ir int
	 */
	void selectRowCell(int ir) {
		PrintFormat.Row pRow = format.getRow(ir);
		if (pRow == null) {
			return;
		}
		Rectangle rect = new Rectangle();
		int ic = 0;
		PrintFormat.GridCell pCell;
		for (Enumeration e = pRow.cellSet.elements(); e.hasMoreElements();) { // 遍历每一列
			pCell = (PrintFormat.GridCell) e.nextElement();
			// Marks every cell of row ir, title column included, and repaints only the newly
			// selected ones.
			if (pCell != null && (pCell.options & PrintFormat.FormulaCell.cellSelected) == 0) {
				pCell.options |= PrintFormat.FormulaCell.cellSelected;
				format.getCellDrawRect(ir, ic, rect);
				redrawRect(rect); // 局部重画
			}
			++ic;
		}
	}
	/**
	 * unSelectRowCell
	 *
	 * @param ir int
	 */
	void unSelectRowCell(int ir) {
		PrintFormat.Row pRow = format.getRow(ir);
		if (pRow == null) {
			return;
		}
		Rectangle rect = new Rectangle();
		int ic = 0;
		PrintFormat.GridCell pCell;
		for (Enumeration e = pRow.cellSet.elements(); e.hasMoreElements();) { // 遍历每一列
			pCell = (PrintFormat.GridCell) e.nextElement();
			// Mirror of selectRowCell: clears the bit and repaints only the cells that were
			// selected.
			if (pCell != null && (pCell.options & PrintFormat.FormulaCell.cellSelected) > 0) {
				pCell.options &= ~PrintFormat.FormulaCell.cellSelected;
				format.getCellDrawRect(ir, ic, rect);
				redrawRect(rect); // 局部重画
			}
			++ic;
		}
	}
	void mergeCell(int nRow, int nCol) {
		// The clicked cell must be the active cell or lie below and to the right of it; it becomes
		// the merge's bottom-right corner.
		if (nSeleRow <= 0 || nSeleCol <= 0 || nRow < nSeleRow || nCol < nSeleCol) {
			return;
		}
		PrintFormat.GridCell pCell = format.getGridCell(nSeleRow, nSeleCol);
		// An active cell that is itself covered by another merge cannot start a new one.
		if (pCell == null || (pCell.options & PrintFormat.FormulaCell.cellBeMerged) > 0) {
			return;
		}
		// Rectangles here are in grid units, x as column and y as row. A size other than 1 by 1
		// after findMergedCells is treated as an existing merge, which is cleared before merging
		// again.
		Rectangle mem = new Rectangle(nSeleCol, nSeleRow, 0, 0);
		format.findMergedCells(mem);
		if (mem.width != 1 || mem.height != 1) {
			// 清除原有已合并状态
			clearMergedFlag(mem);
			// 重画原合并区域
			Rectangle rect = new Rectangle(mem);
			format.getCellsRect(rect);
			// The pixel rectangle grows by one pixel on each side so removed border lines are
			// repainted too.
			rect.x--;
			rect.y--;
			rect.width += 2;
			rect.height += 2;
			redrawRect(rect);
		}
		// Example: active cell at row 2, column 3 and a click on row 4, column 5 give mem
		// (3,2,3,3), a three by three block.
		mem.setBounds(nSeleCol, nSeleRow, nCol + 1 - nSeleCol,
				nRow + 1 - nSeleRow);
		// The merge is abandoned if the new block overlaps another merged area.
		if (format.hasMergedCell(mem)) {
			return;
		}
		format.setMergedFlag(mem);
		Rectangle rect = new Rectangle(mem);
		format.getCellsRect(rect);
		rect.x--;
		rect.y--;
		rect.width += 2;
		rect.height += 2;
		forceRedraw = true; // 设置强制重画
		repaint();
		setModified(true);
	}
	/**
	 * clearMergedFlag
	 *
	 * @param mem Rectangle
	 */
	void clearMergedFlag(Rectangle mem) {
		PrintFormat.Row pRow = null;
		PrintFormat.GridCell pCell = null;
		Point mouse = new Point(0, 0);
		int ir = 0;
		for (Enumeration enum1 = format.rowSet.elements(); enum1.hasMoreElements();) { // 遍历每一行
			pRow = (PrintFormat.Row) enum1.nextElement();
			int ic = 0;
			for (Enumeration cenum1 = pRow.cellSet.elements();
					ic <= format.gridCols && cenum1.hasMoreElements(); ic++) {
				pCell = (PrintFormat.GridCell) cenum1.nextElement(); // 获取每一元素
				mouse.x = ic;
				mouse.y = ir;
				// mouse is reused as a (column,row) pair. Every cell inside the block loses all
				// three merge flags and becomes independent again.
				if (mem.contains(mouse)) { // 在合并范围内的标志全部去除
					pCell.options &= ~(PrintFormat.FormulaCell.cellMergeBottom | PrintFormat.FormulaCell.
							cellMergeRight | PrintFormat.FormulaCell.cellBeMerged);
				}
			}
			ir++;
		}
	}
	private void OnPopupMenu(int x, int y) {
		AutoEnabledMenu();
		// Converts to screen coordinates so the position can be compared with the screen size.
		Point p = this.getLocationOnScreen();
		x += p.x;
		y += p.y;
		Dimension dimfream = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dimmenu = attrMenu.getSize();
		if (dimmenu == null || dimmenu.width == 0) { // 是第一次尺寸未获得
			attrMenu.setLocation(x, y);
			attrMenu.setVisible(true);
			dimmenu = attrMenu.getSize();
		}
		boolean bChanged = false;
		// Shifts the menu left or up so it stays on screen. Example: screen width 1920 and a menu
		// 200 wide at x 1800 moves it to x 1720.
		if (x + dimmenu.width > dimfream.width) {
			x = dimfream.width - dimmenu.width;
			bChanged = true;
		}
		if (y + dimmenu.height > dimfream.height) {
			y = dimfream.height - dimmenu.height;
			bChanged = true;
		}
		if (bChanged || !attrMenu.isVisible()) {
			attrMenu.setLocation(x, y);
			attrMenu.setVisible(true);
		}
	}
	private void AutoEnabledMenu() {
		// getSubElements lists only menu items, not separators, so indexes after the first
		// separator are one lower than in szMenuItems. menu[2] is the text/formula item, menu[5]
		// the row attributes, menu[10] the column repeat count.
		MenuElement[] menu = attrMenu.getSubElements();
		int count = 0;
		if (menu != null) {
			count = menu.length;
		}
		// Counts of selected rows and columns; the items that act on one row or one column need
		// exactly one.
		int nSel0 = format.countSelectedRow();
		int nSel1 = format.countSelectedCol();
		((JMenuItem) menu[0]).setEnabled(format.canDeleteRowCol());
		((JMenuItem) menu[1]).setEnabled((nSeleCol >= 0 && nSeleCol >= 0) && curItemType == 0 && !bDrawLine);
		((JMenuItem) menu[2]).setEnabled((selectedFreeItem == 1) || (nSeleCol >= 0 && nSeleCol >= 0));
		((JMenuItem) menu[3]).setEnabled((nSeleCol >= 0 && nSeleCol >= 0) || format.isCanBatchAttr() > 0);
		((JMenuItem) menu[5]).setEnabled(nSel0 == 1);
		((JMenuItem) menu[6]).setEnabled(nSel1 == 1);
		((JMenuItem) menu[8]).setEnabled(nSel0 == 1);
		((JMenuItem) menu[9]).setEnabled(nSel0 == 1);
		((JMenuItem) menu[10]).setEnabled(nSel1 == 1);
	}
	/**
	 * findUniqueCell
	 *
	 * @return Cell
	 */
	PrintFormat.Cell findUniqueCell() {
		// An active grid cell wins, then a single selected free cell, otherwise null, so shortcuts
		// and editing act on at most one cell.
		if (nSeleRow >= 0 && nSeleCol >= 0) {
			return format.getGridCell(nSeleRow, nSeleCol);
		}
		if (selectedFreeItem == 1) {
			return format.findUniqueFreeCell();
		}
		return null;
	}
	/**
	 * actionPerformed
	 *
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) { // Popup及菜单
		attrMenu.setVisible(false);
		String strings = e.getActionCommand();
		if (strings == null || strings.length() <= 0) {
			return;
		}
		// The command is the item label, so its position in szMenuItems, separators included,
		// selects the case. Inserting an item into the array shifts the numbers of all later
		// cases.
		int nIndex = Utilities.findAtStringArray(szMenuItems, strings);
		switch (nIndex) {
			case 15: // "写入文本文件"
				{
					try {
						OnSaveToFile();
					} catch (java.io.IOException ioEx) {
						ioEx.printStackTrace(Message.out);
					}
				}
				break;
			case 16: // "从文本文件装入"
				{
					requestFocus();
					try {
						OnLoadFromFile();
					} catch (java.io.IOException ioEx) {
						ioEx.printStackTrace(Message.out);
					}
				}
				break;
			case 13: // "报表属性..."
				{
					if (ReportAttrDialog.getReportAttribute(format)) {
						setModified(true);
					}
					break;
				}
			case 0: // "删除所选的行列"
				OnDeleteRowCol();
				break;
			case 9: // "分组公式"
				{
					// A null result from the formula editor leaves the formula unchanged, as in
					// the other formula cases.
					strings = FormulaEdit.getFormula(pUniqueSelectedRow.groupFormula, "分组公式",
													 getFormulaWords(),
													 getFormulaFixWords());
					if (strings != null) {
						pUniqueSelectedRow.groupFormula = new String(strings);
						setModified(true);
					}
				}
				break;
			case 10: // "行启动打印公式"
				{
					strings = FormulaEdit.getFormula(pUniqueSelectedRow.startFormula, "行启动打印公式",
													 getFormulaWords(),
													 getFormulaFixWords());
					if (strings != null) {
						pUniqueSelectedRow.startFormula = new String(strings);
						setModified(true);
					}
				}
				break;
			case 11: // "列重复打印次数"
				{
					strings = FormulaEdit.getFormula(pUniqueSelectedCol.dupTimes, "列重复打印次数",
													 getFormulaWords(),
													 getFormulaFixWords());
					if (strings != null) {
						setModified(true);
						pUniqueSelectedCol.dupTimes = new String(strings);
					}
				}
				break;
			case 12: // "报表启动公式"
				{
					strings = FormulaEdit.getFormula(this.format.startFormula, "报表启动公式",
													 getFormulaWords(),
													 getFormulaFixWords());
					if (strings != null) {
						this.format.startFormula = new String(strings);
						setModified(true);
					}
				}
				break;
			case 1: // "单元合并"
				OnCellMerge();
				break;
			case 3: // "设置单元文字/公式"
				OnFormulaEdit();
				break;
			case 4: // "单元属性..."
				OnCellAttribute();
				break;
			case 5: // "单元小数位,行间距"
				{
					// The dialog reads and fills these: width carries the maximum decimals, height
					// the minimum, and the array the line gap. The result goes to every free and
					// grid cell, not only selected ones.
					Dimension dim = new Dimension(2, 2); // 小数位数字
					int[] lineGap = new int[] {
							1};
					if (PrintCellDialog.getCellDimension(dim, lineGap)) {
						for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
							PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
							if (pCell instanceof PrintFormat.FreeCell) {
								((PrintFormat.FreeCell) pCell).maxDecimals = dim.width;
								((PrintFormat.FreeCell) pCell).minDecimals = dim.height;
							}
							// Every free cell takes the line gap, but only FreeCell instances take
							// the decimals.
							pCell.lineGap = lineGap[0];
						}
						// 修改网格单元
						for (int ir = 1; ir < format.gridRows; ir++) {
							PrintFormat.Row pRow = format.getRow(ir);
							if (pRow == null) {
								break;
							}
							for (int ic = 1; ic <= format.gridCols; ++ic) {
								PrintFormat.GridCell pCell = pRow.getColCell(ic);
								if (pCell == null) {
									break;
								}
								pCell.maxDecimals = dim.width;
								pCell.minDecimals = dim.height;
								pCell.lineGap = lineGap[0];
							}
						}
						setModified(true);
					}
					break;
				}
			case 6: // "行属性..."
				if (RowColAttrDialog.getRowAttribute(pUniqueSelectedRow)) {
					setModified(true);
				}
				break;
			case 7: // "列属性..."
				if (RowColAttrDialog.getColAttribute(pUniqueSelectedCol)) {
					setModified(true);
				}
				break;
			case 8: // "设置  行高、列宽"
				{
					// Selected row and column indexes become 1-based ranges for the dialog.
					// Example: selected rows 2 and 3 give nRow1 3 and nRow2 4.
					int[] liR = format.getSelectedRows();
					int[] liC = format.getSelectedCols();
					if (liR != null) {
						rowcolAttr.rowHeight = format.getRow(liR[0]).height;
						rowcolAttr.bSelectRow = true;
						rowcolAttr.nRow1 = liR[0] + 1;
						rowcolAttr.nRow2 = liR[liR.length - 1] + 1;
					} else {
						rowcolAttr.bSelectRow = false;
						rowcolAttr.nRow2 = rowcolAttr.nRow1 = 0;
					}
					if (liC != null) {
						rowcolAttr.colWidth = format.getColumn(liC[0]).width;
						rowcolAttr.bSelectCol = true;
						rowcolAttr.nCol1 = liC[0] + 1;
						rowcolAttr.nCol2 = liC[liC.length - 1] + 1;
					} else {
						rowcolAttr.bSelectCol = false;
						rowcolAttr.nCol2 = rowcolAttr.nCol1 = 0;
					}
					int nUpdate = 0;
					if (!RowColWidthDialog.getRowColAttribute(rowcolAttr)) {
						break;
					}
					// ir is 1-based over rowSet index 0 up to index gridRows. With selected rows,
					// the height goes to those rows; without, it goes to the 1-based range typed
					// in the dialog. Columns follow the same rule.
					for (int ir = 1; ir <= format.gridRows + 1; ++ir) {
						PrintFormat.Row pRow = format.getRow(ir - 1);
						if (pRow == null) {
							continue;
						}
						if ((rowcolAttr.rowHeight >= 0 && rowcolAttr.bSelectRow &&
							 (pRow.options & PrintFormat.Row.rowSelected) > 0) ||
								(!rowcolAttr.bSelectRow &&
								 ir >= rowcolAttr.nRow1 &&
								 ir <= rowcolAttr.nRow2)) {
							pRow.height = rowcolAttr.rowHeight;
							nUpdate |= 1;
						}
					}
					for (int ic = 1; ic <= format.gridCols + 1; ++ic) {
						PrintFormat.Col pCol = format.getColumn(ic - 1);
						if (pCol == null) {
							continue;
						}
						if ((rowcolAttr.colWidth >= 0 && rowcolAttr.bSelectCol &&
							 (pCol.options & PrintFormat.Col.colSelected) > 0) ||
								(!rowcolAttr.bSelectCol &&
								 ic >= rowcolAttr.nCol1 &&
								 ic <= rowcolAttr.nCol2)) {
							nUpdate |= 2;
							pCol.width = rowcolAttr.colWidth;
						}
					}
					// Bit 1 records row changes and bit 2 column changes, so only the affected
					// ruler is repainted.
					if (nUpdate <= 0) {
						break;
					}
					bModified = true;
					forceRedraw = true; // 设置强制重画
					repaint();
					setModified(true);
					if ((nUpdate & 1) > 0) {
						vRule.repaint();
					}
					if ((nUpdate & 2) > 0) {
						hRule.repaint();
					}
					break;
				}
			case 17: // "设置背景"
				{
					String strFile = null;
					if (format.backGraph != null) {
						strFile = format.backGraph.text;
					}
					// The current background file is offered as the start; a null result leaves
					// the background unchanged.
					strFile = ExtObject.openImgDialog(this, strFile);
					if (strFile != null) {
						format.setBackGraph(strFile, 0, 0);
						redrawRect(format.backGraph.r);
						setModified(true);
					}
					break;
				}
			case 18: // "终止公式"
				{
					strings = FormulaEdit.getFormula(this.format.endFormula, "终止公式",
													 getFormulaWords(),
													 getFormulaFixWords());
					if (strings != null) {
						this.format.endFormula = new String(strings);
						setModified(true);
					}
				}
				break;
		}
		return;
	}
	String[] szMenuItems = {
			"删除所选的行列",
			"单元合并",
			"",
			"设置单元文字/公式",
			"单元属性...",
			"单元小数位,行间距",
			"行属性...",
			"列属性...",
			"设置  行高、列宽",
			"分组公式",
			"行启动打印公式",
			"列重复打印次数",
			"报表启动公式",
			"报表属性...",
			"",
			"写入文本文件",
			"从文本文件装入",
			"设置背景",
			"终止公式"};
	String saveContent() {
		// Commits the inline editor first so the saved text includes what is being typed.
		endEdit();
		return format.saveAsText();
	}
	/**
	 * incColWidth
	 *
	 * @param nCol int
	 * @param nWidth double
	 */
	void incColWidth(int nCol, double nWidth) {
		if (nWidth == 0) {
			return;
		}
		PrintFormat.Col pCol = format.getColumn(nCol);
		if (pCol == null) {
			return;
		}
		// Widths do not go below 3, and if clamping leaves the width unchanged nothing happens.
		// Example: width 5 with delta -4 gives 3.
		double width = pCol.width + nWidth;
		if (width < 3) {
			width = 3;
		}
		if (width == pCol.width) {
			return;
		}
		// Resizing the title column shifts every free cell horizontally by the delta;
		// makeSelFlag(null) then deselects them all again.
		if (nCol == 0) { // 移动自由单元
			selectFreeCell(true);
			offsetSelItems((int) nWidth, 0);
			makeSelFlag(null);
		}
		pCol.width = width;
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		// Repaints from the left line of the resized column to the right end of the layout, since
		// everything to its right moved.
		rect.x = (int) format.getColLine(nCol - 1);
		rect.width -= rect.x;
		redrawRect(rect); // 局部重画
		setModified(true);
		setScrollSizes();
	}
	/**
	 * getPreferredScrollableViewportSize
	 *
	 * @return Dimension
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return getSize();
	}
	/**
	 * getScrollableUnitIncrement
	 *
	 * @param visibleRect Rectangle
	 * @param orientation int
	 * @param direction int
	 * @return int
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.HORIZONTAL) {
			return 8;
		} else {
			// The vertical unit step is 16 pixels. When scrolling up with less than 16 pixels
			// above, it returns the remaining distance so the view stops at the top; e.g. y 10
			// scrolling up returns 10.
			int k = visibleRect.y - 16;
			if (k < 0 && direction < 0) {
				k = visibleRect.y;
			} else {
				k = 16;
			}
			return k;
		}
	}
	/**
	 * getScrollableBlockIncrement
	 *
	 * @param visibleRect Rectangle
	 * @param orientation int
	 * @param direction int
	 * @return int
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return (orientation == SwingConstants.VERTICAL) ? visibleRect.height :
				visibleRect.width;
	}
	/**
	 * getScrollableTracksViewportWidth
	 *
	 * @return boolean
	 */
	public boolean getScrollableTracksViewportWidth() {
		if (getParent() instanceof JViewport) {
			// Stretches to the viewport only when the viewport is wider than the layout, so narrow
			// layouts fill the view and wide ones scroll.
			return (((JViewport) getParent()).getWidth() > getPreferredSize().width);
		}
		return false;
	}
	/**
	 * getScrollableTracksViewportHeight
	 *
	 * @return boolean
	 */
	public boolean getScrollableTracksViewportHeight() {
		if (getParent() instanceof JViewport) {
			return (((JViewport) getParent()).getHeight() > getPreferredSize().height);
		}
		return false;
	}
	/**
	 * setScrollSizes
	 *
	 */
	private void setScrollSizes() {
		Dimension d1 = getSize();
		// Applies the layout size as the component size so an enclosing scroll pane picks up the
		// new extent.
		setSize(d1);
	}
	boolean isModified() {
		return bModified;
	}
	void setModified(boolean bModify) {
		bModified = bModify;
		// Also lets the owning panel update its save button.
		if (mainPanel != null) {
			mainPanel.setSaveButtonAttr();
		}
	}
	void incRowHeight(int nRow, double nHeight) {
		if (nHeight == 0) {
			return;
		}
		PrintFormat.Row pRow = format.getRow(nRow);
		if (pRow == null) {
			return;
		}
		// Heights have the same minimum of 3 as column widths.
		double height = pRow.height + nHeight;
		if (height < 3) // 最小高度
		{
			height = 3;
		}
		if (height == pRow.height) {
			return;
		}
		// For rows below index gridRows, the free cells found by selBottomCell are pushed down by
		// the same amount and then deselected.
		if (nRow < format.gridRows) { // 移动自由单元
			selBottomCell();
			offsetSelItems(0, (int) nHeight);
			makeSelFlag(null);
		}
		pRow.height = height;
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		// Repaints everything from the top of the resized row downward.
		rect.y = (int) format.getRowLine(nRow - 1);
		rect.height -= rect.y;
		redrawRect(rect); // 局部重画
		setModified(true);
		setScrollSizes();
	}
	public void OnAddColumn() {
		endEdit();
		// 如有选择，就在选择列后插入，否则插入到末尾
		boolean bInsertBehind = true;
		// A new column goes right after each selected column, and the index skips past the
		// inserted column. Without a selection one column is appended at the end.
		for (int ic = 0; ic <= format.gridCols; ++ic) {
			PrintFormat.Col pCol = format.getColumn(ic);
			if (pCol != null &&
					(pCol.options & PrintFormat.Col.colSelected) > 0) {
				pCol.options &= ~PrintFormat.Col.colSelected;
				for (int ir = 0; ir <= format.gridRows; ir++) {
					PrintFormat.GridCell pCell = format.getGridCell(ir, ic);
					if (pCell != null) {
						pCell.options &= ~PrintFormat.FormulaCell.cellSelected;
					}
				}
				insertColumn(ic);
				bInsertBehind = false;
				ic++;
			}
		}
		if (bInsertBehind) {
			insertColumn(format.gridCols);
		}
		setScrollSizes();
	}
	/**
	 * OnAddRow
	 *
	 */
	void OnAddRow() {
		endEdit();
		// With row groups, addRowEnable fills dim. A height of 0 inserts one row after row
		// dim.width; otherwise a group bounded by rows dim.width and dim.height is inserted.
		if (format.bRowGroup) {
			Dimension dim = new Dimension(0, 0);
			if (!format.addRowEnable(dim)) {
				return;
			}
			if (dim.height == 0) { // 单行式
				insertRow(dim.width);
			} else { // 分组组合式
				insertGrpRow(dim.width, dim.height);
			}
		} else {
			boolean bInserted = true;
			Dimension dim = new Dimension(0, 0);
			if (!format.addRowEnable(dim)) {
				return;
			}
			if (dim.height <= 0) { // 单行式
				// The user may ask for several rows. A cancelled prompt inserts one, and anything
				// below 1 becomes 1.
				String strNum = DialogPanel.askText("增加行", "增加行数", "1", 8);
				int nNewNum = 1;
				if (strNum != null) {
					nNewNum = Integer.parseInt(strNum);
				}
				if (nNewNum < 1) {
					nNewNum = 1;
				}
				for (int ir = 1; ir < format.gridRows; ++ir) {
					PrintFormat.Row pRow = format.getRow(ir);
					if (pRow == null) {
						break;
					}
					if ((pRow.options & PrintFormat.Row.rowSelected) > 0) {
						// A selected row gets nNewNum new rows directly below it, each given that
						// row's settings through setRow.
						for (int i = 0; i < nNewNum; ++i) {
							PrintFormat.Row pNewRow = insertRow(ir);
							if (pNewRow != null) {
								pNewRow.setRow(pRow);
							}
						}
						bInserted = false;
						++ir;
					}
				}
			} else { // 分组组合式
				insertGrpRow(dim.width, dim.height);
				bInserted = false;
			}
			// Without a selected row, one row is inserted right after the row before the one
			// findFootRow reports, pushing that row down.
			if (bInserted) {
				insertRow(format.findFootRow() - 1);
			}
		}
		// The group count is recomputed after the structural change, and all selections are
		// dropped because row indexes shifted.
		format.groupNumber = format.countGroupNum();
		clearAllSelectedGridCell(true);
		autoSetVRuleHeight();
		setScrollSizes();
	}
	void autoSetVRuleHeight() {
		int height = format.rowSet.size();
		Dimension dim = vRule.getPreferredSize();
		// Beyond 100 rows the ruler takes the layout height plus 10 pixels; otherwise its height
		// is capped at 4000.
		if (height > 100) {
			Dimension dimSize = format.getSize();
			vRule.setPreferredSize(new Dimension(dim.width, dimSize.height + 10));
		} else if (dim.height > 4000) {
			vRule.setPreferredSize(new Dimension(dim.width, 4000));
		}
	}
	/**
	 * OnDeleteRowCol
	 *
	 */
	void OnDeleteRowCol() {
		endEdit();
		// Selected columns are deleted from column 1 upward. The index advances only when nothing
		// was deleted, because the next column shifts into the same index.
		for (int ic = 1; ic <= format.gridCols;) {
			PrintFormat.Col pCol = format.getColumn(ic);
			if (pCol == null) {
				break;
			}
			if ((pCol.options & PrintFormat.Col.colSelected) > 0) {
				pCol.options &= ~PrintFormat.Col.colSelected;
				deleteColumn(ic);
			} else {
				++ic;
			}
		}
		boolean bDeleted;
		// Rows are rescanned from the top after each deletion. The selection bit is cleared before
		// deleteRow, so a row that deleteRow refuses to remove is not found again and the loop
		// ends.
		for (; ; ) {
			bDeleted = true;
			// 每次删除一行后重新从头搜索
			for (int ir = 0; ; ++ir) {
				PrintFormat.Row pRow = format.getRow(ir);
				if (pRow == null) {
					break;
				}
				// Row 0 is never deleted.
				if (ir > 0 && (pRow.options & PrintFormat.Row.rowSelected) > 0) {
					pRow.options &= ~PrintFormat.Row.rowSelected; // 清除标志
					deleteRow(ir);
					vRule.invalidateRow(ir);
					bDeleted = false;
					break;
				}
			}
			if (bDeleted) {
				break;
			}
		}
		format.groupNumber = format.countGroupNum();
		clearAllSelectedGridCell(false);
		autoSetVRuleHeight();
		vRule.repaint();
		hRule.repaint();
		setScrollSizes();
	}
	void loadFromText(String strFormat) {
		endEdit();
		// Undo snapshots refer to cells of the old layout, so they are discarded.
		m_undoList.removeAllElements();
		boolean bOK = false;
		if (strFormat != null && strFormat.length() > 0) {
			bOK = format.loadFromText(strFormat);
		}
		if (bOK) {
			// After a load, rowSet and colSet each hold one more entry than gridRows and gridCols,
			// because index 0 is the title.
			format.gridRows = format.rowSet.size() - 1;
			format.gridCols = format.colSet.size() - 1;
			format.groupNumber = format.countGroupNum();
			// An ungrouped layout with at least 4 rows and no group gets one: row 2 begins it, row
			// gridRows-1 ends it, and a row hidden when printing is inserted at index gridRows.
			// Example: with gridRows 5, rows 2 and 4 are marked and gridRows becomes 6.
			if (!format.bRowGroup && format.gridRows >= 4 &&
					format.countGroupNum() == 0) {
				PrintFormat.Row row = format.getRow(2);
				if (row != null) {
					row.options |= PrintFormat.Row.rowGroupBgn;
				}
				row = format.getRow(format.gridRows - 1);
				if (row != null) {
					row.options |= PrintFormat.Row.rowGroupEnd;
				}
				row = format.newGridRow();
				row.options |= PrintFormat.Row.rowHideWhenPrinting;
				format.rowSet.insertElementAt(row, format.gridRows);
				format.groupNumber = 1;
				format.gridRows++;
			}
		} else {
			// A failed or empty load resets the model with init.
			format.init();
		}
		forceRedraw = true; // 设置强制重画
		repaint();
		autoSetVRuleHeight();
		hRule.repaint();
		vRule.repaint();
		setScrollSizes();
	}
	/**
	 * OnLoadFromFile
	 */
	private void OnLoadFromFile() throws java.io.IOException {
		String szText = null;
		FileNameChooser dialog = new FileNameChooser();
		dialog.setFileFilter(
				new FileNameLikeFileFilter("*.txt"));
		dialog.setDialogType(FileNameChooser.OPEN_DIALOG);
		dialog.setCurrentDirectory(new File(Utilities.getUserDir()));
		if (dialog.showDialog(this, "打开") == FileNameChooser.APPROVE_OPTION) {
			File file = dialog.getSelectedFile();
			// Only a readable file is loaded; its text replaces the layout and marks it modified.
			if (file != null && file.canRead()) {
				BufferedReader br = null;
				br = new BufferedReader(new FileReader(file.
						getAbsolutePath()));
				StringBuffer strBulid = new StringBuffer();
				String str;
				for (; ; ) {
					str = br.readLine();
					if (str == null) {
						break;
					}
					strBulid.append(str);
				}
				szText = strBulid.toString();
				br.close();
				loadFromText(szText);
				setModified(true);
			}
		}
	}
	private void OnSaveToFile() throws java.io.IOException {
		FileNameChooser dialog = new FileNameChooser();
		dialog.setFileFilter(
				new FileNameLikeFileFilter("*.txt"));
		dialog.setDialogType(FileNameChooser.SAVE_DIALOG);
		dialog.setCurrentDirectory(new File(Utilities.getUserDir()));

		if (dialog.showDialog(this, "保存") == FileNameChooser.APPROVE_OPTION) {
			File file = dialog.getSelectedFile();
			if (file == null) {
				return;
			}
			// An existing file is overwritten only after a Yes answer; No or Cancel abort.
			if (file.exists()) {
				if (JOptionPane.showConfirmDialog(null, "文件'" + file + "'已存在，是否覆盖?", "提示",
												  JOptionPane.YES_NO_CANCEL_OPTION
												  ) !=
						JOptionPane.YES_OPTION) {
					return;
				}
			}
			FileOutputStream fs = new FileOutputStream(file);
			String szText = saveContent();
			if (szText != null && szText.length() > 0) {
				// String.getBytes uses the platform default charset, so the file's encoding
				// depends on the system.
				fs.write(szText.getBytes());
			}
			fs.close();
		}
	}
	void OnCellMerge() {
		// Needs an active grid cell and no other mode. This only arms merge mode; the next left
		// press on a grid cell completes the merge in mousePressed.
		if (nSeleRow <= 0 || nSeleCol <= 0) {
			return;
		}
		if (bToMergeCell || bInDrawGridLine) {
			return;
		}
		bToMergeCell = true;
		indicateCellOnToolbar(null);
		endEdit();
	}
	private void invalidateDrawGridLinePoint(int nRow, int nCol) {
		if (format.isValidDrawGridLinePoint(nRow, nCol)) {
			int nPos = (int) format.getColLine(nCol);
			int nHeight = (int) format.getRowLine(nRow);
			// Repaints a 9 by 9 square centred on the corner, covering the 8 by 8 marker drawn by
			// drawCell.
			redrawRect(nPos - 4, nHeight - 4, 9, 9); // 局部重画
		}
	}
	private void setDrawGridLinePoint(int nRow, int nCol) {
		if (format.isValidDrawGridLinePoint(nRow, nCol)) {
			// Invalid corners are ignored; otherwise the old and the new marker areas are both
			// repainted.
			invalidateDrawGridLinePoint(yInDrawGridLine, xInDrawGridLine);
			yInDrawGridLine = nRow;
			xInDrawGridLine = nCol;
			invalidateDrawGridLinePoint(nRow, nCol);
		}
	}
	private void invalidateGridCell(int nRow, int nCol) {
		Rectangle rect = new Rectangle();
		format.getCellDrawRect(nRow, nCol, rect);
		redrawRect(rect); // 局部重画
	}
	private void invalidateGridCellBLine(int nRow, int nCol) {
		Rectangle rect = new Rectangle();
		format.getCellRect(nRow, nCol, rect);
		if (!rect.isEmpty()) {
			// Repaints a 2-pixel band along the cell's bottom edge, one pixel wider on each side.
			redrawRect(rect.x - 1, rect.y + rect.height - 1, rect.width + 2, 2); // 局部重画
		}
	}
	private void invalidateGridCellRLine(int nRow, int nCol) {
		Rectangle rect = new Rectangle();
		format.getCellRect(nRow, nCol, rect);
		if (!rect.isEmpty()) {
			// Repaints a 2-pixel band along the cell's right edge, one pixel taller at each end.
			redrawRect(rect.x + rect.width - 1, rect.y - 1, 2, rect.height + 2); // 局部重画
		}
	}
	void OnDrawGridLine() {
		endEdit();
		// Grid-line mode cannot start during merge mode or while an element type is armed. Turning
		// it on puts the marker at corner (0,0); turning it off erases the marker.
		if (!bToMergeCell && curItemType == 0) {
			bInDrawGridLine = !bInDrawGridLine;
			if (bInDrawGridLine) {
				setDrawGridLinePoint(0, 0);
			} else {
				invalidateDrawGridLinePoint(yInDrawGridLine, xInDrawGridLine); // 擦除标志
			}
			indicateCellOnToolbar(null);
		}
	}
	/**
	 * 打印单元的分类设置
	 * @param option int
	 */
	void setCellsOption(int option) { // Free或Grid单元共存
		// Options 0 to 4 match toolbar toggles for static text, number, suppress zero, thousands
		// separator and red negatives. The button's new state sets or clears the flag.
		if (option >= 5 || option < 0) {
			return;
		}
		boolean bSel = toolBar2.tButtons[option].isSelected();
		int sel = 0;
		switch (option) {
			case 0:
				sel = PrintFormat.FormulaCell.cellIsStaticText;
				break;
			case 1:
				sel = PrintFormat.FormulaCell.cellIsNumber;
				break;
			case 2:
				sel = PrintFormat.FormulaCell.cellSuppressIfZero;
				break;
			case 3:
				sel = PrintFormat.FormulaCell.cellThousandsSeparator;
				break;
			case 4:
				sel = PrintFormat.FormulaCell.cellRedOnNegtive;
				break;
		}
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			// Among free cells only FreeCell instances take these flags. In the grid, the selected
			// cells and the active cell are changed.
			if (pCell.selected && pCell instanceof PrintFormat.FreeCell) {
				if (bSel) {
					pCell.options |= sel;
				} else {
					pCell.options &= ~sel;
				}
				bModified = true;
			}
		}
		for (int ir = 1; ir < format.gridRows; ir++) {
			PrintFormat.Row pRow = format.getRow(ir);
			if (pRow == null) {
				break;
			}
			for (int ic = 1; ic <= format.gridCols; ++ic) {
				PrintFormat.GridCell pCell = pRow.getColCell(ic);
				if (pCell != null &&
						(((pCell.options & PrintFormat.FormulaCell.cellSelected) > 0) ||
						 (ir == nSeleRow && ic == nSeleCol))) {
					if (bSel) {
						pCell.options |= sel;
					} else {
						pCell.options &= ~sel;
					}
					bModified = true;
				}
			}
		}
		if (bModified) {
			repaintAllSelectedCell(); // 全体重画
			setModified(true);
		}
	}
	void OnFormulaEdit() {
		endEdit();
		String strings = null;
		PrintFormat.Cell pCell = findUniqueCell();
		// Line cells carry no text, so they are skipped.
		if (pCell == null || pCell instanceof PrintFormat.LineCell) {
			return;
		}
		// When getFields returns a list, the extended editor offers those fields as well.
		if (getFields() == null) {
			strings = FormulaEdit.getFormula(pCell.text, null,
											 getFormulaWords(),
											 getFormulaFixWords());
		} else {
			strings = FormulaEdit.getFormulax(pCell.text, null,
					getFormulaWords(), getFormulaFixWords(),
					getFields());
		}
		if (strings != null) {
			pCell.text = new String(strings);
			invalidateCurSelCell(); // 局部重画
			setModified(true);
		}
	}
	/**
	 * 返回字段队列
	 * @param strChar String
	 * @return String[]
	 */
	public String[] analyzePrint(String strChar) { // 分析数据窗或资源表的sel或打印串
		if (strChar == null) {
			return null;
		}
		// Splits on whitespace, finds the token "<DESC>" and returns the next token split on '|';
		// e.g. "<DESC> 12|15" gives {"12","15"}. Without the marker it returns null.
		StringTokenizer stk = new StringTokenizer(strChar);
		String strFind = "<DESC>";
		String strField;
		String[] strIDs;
		while (stk.hasMoreTokens()) {
			strField = stk.nextToken();
			if (strField.equals(strFind)) {
				strField = stk.nextToken();
				strIDs = Utilities.splitString(strField, '|');
				if (strIDs != null) {
					return strIDs;
				}
			}
		}
		return null;
	}
	/**
	 * 返回表格字段队列
	 */
	public String[] getFields() {
		try {
			// Collects up to 500 entries; unused slots stay null.
			String[] strField = new String[500];
			String sysID = mainPanel.defnameField.getText();
			int i = sysID.indexOf(":");
			// Uses the name before the first colon. The table list comes from the data window
			// definition, or from the document definition when that is missing. A name without a
			// colon, or with it at index 0, gives null.
			if (i > 0) {
				sysID = sysID.substring(0, i);
				String strChar = JDBC.loadCacheableString("select sel2 from datawin where dwname='" + sysID.replace("'", "''") + "'");
				i = 0;
				Object[] ids = null;
				if (strChar != null) {
					ids = (Object[]) analyzePrint(strChar);
				}
				if (strChar == null) {
					strChar = JDBC.loadCacheableString("select sel from dzusedef where docname='" + sysID.replace("'", "''") + "'");
					ids = (Object[]) analyzePrint(strChar);
					if (strChar == null) {
						return null;
					}
				}
				// Tables are processed from last to first, and each entry is prefixed with one '$'
				// per table after it in the list. Example with three tables: the last one's fields
				// read "caption:cellid", the middle "$caption:cellid", the first
				// "$$caption:cellid".
				for (int l1 = ids.length - 1; l1 >= 0; l1--) {
					Object[][] val = JDBC.loadCacheableValues(
							"select displaycaption,cellid from datatablecell where datatableid =" +
							ids[l1]);
					strChar = "";
					for (int l2 = ids.length - 1; l2 > l1; l2--) {
						strChar += "$";
					}
					for (int k1 = 0; k1 < val.length; k1++) {
						strField[i] = strChar + val[k1][0] + ":" + val[k1][1];
						i++;
					}
				}
				return strField;
			} else {
				return null;
			}
		} catch (Exception ex) {
			// Any failure, including a missing owner panel or a lookup error, is printed and
			// yields null.
			ex.printStackTrace();
		}
		return null;
	}
	private void OnCellAttribute() {
		// Without a single free cell or an active grid cell, the dialog edits one representative
		// cell in batch mode (2), and its settings are then copied to the rest of the selection.
		if (!(selectedFreeItem == 1 || (nSeleCol >= 0 && nSeleCol >= 0))) {
			int nResult = format.isCanBatchAttr();
			Object mem = format.findUniqueFreeCell();
			if (mem == null) {
				mem = format.findUniqueGridCell();
			}
			if (PrintCellDialog.getCellAttribute( (PrintFormat.Cell) mem, 2)) {
				// A result of 3 from isCanBatchAttr selects the grid branch. Every other selected
				// grid cell gets the flags from cellSuppressIfZero up to cellAlignVCenter, one bit
				// at a time by shifting left, plus decimals, total type and line gap.
				if (nResult == 3) {
					for (int ir = 1; ir < format.gridRows; ir++) {
						PrintFormat.Row pRow = format.getRow(ir);
						if (pRow == null) {
							break;
						}
						for (int ic = 1; ic <= format.gridCols; ++ic) {
							PrintFormat.GridCell pCell = pRow.getColCell(ic);
							if (pCell != null && pCell != mem &&
									((pCell.options &
									PrintFormat.FormulaCell.cellSelected) > 0)) {
								int options = PrintFormat.FormulaCell.
										cellSuppressIfZero;
								while (options <=
										PrintFormat.FormulaCell.cellAlignVCenter) {
									if ((((PrintFormat.Cell) mem).options & options) > 0) {
										pCell.options |= options;
									} else {
										pCell.options &= ~options;
									}
									options <<= 1;
								}
								pCell.maxDecimals = ( (PrintFormat.GridCell) mem).maxDecimals;
								pCell.minDecimals = ( (PrintFormat.GridCell) mem).minDecimals;
								pCell.totalType = ( (PrintFormat.GridCell) mem).totalType;
								pCell.lineGap = ( (PrintFormat.Cell) mem).lineGap;
							}
						}
					}

				} else if (selectedFreeItem > 1) {
					// For several selected free cells the whole options word is copied; decimals
					// and line gap are copied only to FreeCell instances.
					for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
						PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
						if (pCell.selected) {
							pCell.options = ( (PrintFormat.Cell) mem).options;
							if (pCell instanceof PrintFormat.FreeCell) {
								( (PrintFormat.FreeCell) pCell).maxDecimals = ( (PrintFormat.FreeCell) mem).maxDecimals;
								( (PrintFormat.FreeCell) pCell).minDecimals = ( (PrintFormat.FreeCell) mem).minDecimals;
								pCell.lineGap = ( (PrintFormat.Cell) mem).lineGap;
							}
						}
					}
				}
				repaintAllSelectedCell(); // 全体重画
				indicateCellOnToolbar( (PrintFormat.Cell) mem);
				setModified(true);
			}

			return;
		}
		// Single-cell path: only static-text and formula cells have attributes here, and mode 1
		// edits the cell itself.
		PrintFormat.Cell pCell = findUniqueCell();
		if (pCell == null || ! (pCell instanceof PrintFormat.StaticCell || pCell instanceof PrintFormat.FormulaCell)) {
			return;
		}
		if (PrintCellDialog.getCellAttribute(pCell, 1)) {
			invalidateCurSelCell(); // 局部重画
			setModified(true);
			indicateCellOnToolbar(pCell);
		}
	}
	void setDisplayContent(boolean bDisplay) {
		// Switches between showing formulas and showing sample placeholders; the whole buffer is
		// rebuilt.
		bShowFormulaInCell = bDisplay;
		forceRedraw = true; // 设置强制重画
		repaint();
	}
	void showRuler(boolean bShow) {
		bShowRuler = bShow;
		if (vRule != null) {
			// Rulers get 16 extra pixels when shown. Setting the scroll pane's views again makes
			// it take the new header sizes.
			vRule.setPreferredSize(new Dimension(PrintVRule.nVRuleWidth + (bShow ? 16 : 0), 4000));
			vRule.repaint();
		}
		if (hRule != null) {
			hRule.setPreferredSize(new Dimension(2048, PrintHRule.nRuleHeight + (bShow ? 16 : 0)));
			hRule.repaint();
		}
		getRootPane();
		forceRedraw = true;
		repaint();
		if (parentScoll != null) {
			parentScoll.setViewportView(this);
			parentScoll.setRowHeaderView(vRule);
			parentScoll.setColumnHeaderView(hRule);
		}
	}
	/**
	 * setCellFont
	 */
	void setCellFont() {
		Color clr = (Color) toolBar1.colorCombo.getSelectedItem();
		String szFontName = (String) toolBar1.fontNameCombo.getSelectedItem();
		String szFontSize = (String) toolBar1.fontSizeCombo.getSelectedItem();
		// The size combo holds text, so it is parsed to an int.
		int nSize = Integer.parseInt(szFontSize);
		boolean bBold = toolBar1.buttons[1].isSelected();
		boolean bItalic = toolBar1.buttons[2].isSelected();
		// Graphic cells are skipped, line cells take only the colour, and other selected free
		// cells get the colour and a font built from the combos and the bold and italic buttons.
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			if (pCell.selected) {
				if (pCell instanceof PrintFormat.GraphCell) {
					continue; // 图形单元不设置
				}
				bModified = true;
				pCell.foreColor = clr;
				if (pCell instanceof PrintFormat.LineCell) {
					continue; // 线条单元只设置颜色
				}
				int style = Font.PLAIN;
				if (bBold) {
					style |= Font.BOLD;
				}
				if (bItalic) {
					style |= Font.ITALIC;
				}
				pCell.font = new Font(szFontName, style, nSize);
			}
		}
		// 修改网格单元
		for (int ir = 1; ir < format.gridRows; ir++) {
			PrintFormat.Row pRow = format.getRow(ir);
			if (pRow == null) {
				break;
			}
			for (int ic = 1; ic <= format.gridCols; ++ic) {
				PrintFormat.GridCell pCell = pRow.getColCell(ic);
				if (pCell != null &&
						(((pCell.options & PrintFormat.FormulaCell.cellSelected) >
						  0) ||
						 (ir == nSeleRow && ic == nSeleCol))) {
					bModified = true;
					pCell.foreColor = clr;
					int style = Font.PLAIN;
					if (bBold) {
						style |= Font.BOLD;
					}
					if (bItalic) {
						style |= Font.ITALIC;
					}
					pCell.font = new Font(szFontName, style, nSize);
				}
			}
		}
		if (bModified) {
			repaintAllSelectedCell(); // 全体重画
			setModified(true);
		}
	}
	/**
	 * setAlingment
	 * 设置选中单元的水平对齐方式
	 * @param nAlignment int
	 */
	void setAlingment(int nAlignment) {
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			if (pCell.selected && (pCell instanceof PrintFormat.FreeCell || pCell instanceof PrintFormat.StaticCell)) {
				// Both horizontal alignment bits are cleared before nAlignment is set, so passing
				// 0 leaves neither centre nor right set.
				pCell.options &=
						~ (PrintFormat.FormulaCell.cellAlignCenter | PrintFormat.FormulaCell.cellAlignRight);
				pCell.options |= nAlignment;
				bModified = true;
			}
		}
		// 修改网格单元
		for (int ir = 1; ir < format.gridRows; ir++) {
			PrintFormat.Row pRow = format.getRow(ir);
			if (pRow == null) {
				break;
			}
			for (int ic = 1; ic <= format.gridCols; ++ic) {
				PrintFormat.GridCell pCell = pRow.getColCell(ic);
				if (pCell != null &&
						(((pCell.options & PrintFormat.FormulaCell.cellSelected) >
						  0) ||
						 (ir == nSeleRow && ic == nSeleCol))) {
					pCell.options &=
							~ (PrintFormat.FormulaCell.cellAlignCenter | PrintFormat.FormulaCell.cellAlignRight);
					pCell.options |= nAlignment;
					bModified = true;
				}
			}
		}
		if (bModified) {
			repaintAllSelectedCell(); // 全体重画
			setModified(true);
		}
	}
	/**
	 * setLineOption
	 */
	void setLineOption() {
		String str = (String) toolBar1.lineWidthCombo.getSelectedItem();
		// Width and style come from the toolbar combos and are applied only to selected line
		// cells.
		int nLineWidth = Integer.parseInt(str);
		int nLineStyle = ( (Integer) toolBar1.lineStyleCombo.getSelectedItem()).
				intValue();
		for (Enumeration enum1 = format.freeCellSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Cell pCell = (PrintFormat.Cell) enum1.nextElement();
			if (pCell.selected && pCell instanceof PrintFormat.LineCell) {
				((PrintFormat.LineCell) pCell).lineStyle = nLineStyle;
				((PrintFormat.LineCell) pCell).lineWidth = nLineWidth;
			}
			bModified = true;
		}
		if (bModified) {
			repaintAllSelectedCell(); // 全体重画
			setModified(true);
		}
	}
	/**
	 * insertRow
	 *
	 * @param nRow int
	 */
	PrintFormat.Row insertRow(int nRow) {
		// Returns null when nRow is past the last row.
		PrintFormat.Row pRow = format.getRow(nRow);
		if (pRow == null) {
			return null; // 行数超出
		}
		PrintFormat.Row pNewRow = format.newGridRow();
		// The new row goes directly below nRow and takes over its group-end flag, so a group that
		// ended at nRow now ends at the new row.
		pNewRow.options |= pRow.options & PrintFormat.Row.rowGroupEnd;
		pRow.options &= ~PrintFormat.Row.rowGroupEnd;
		format.setRowOptionsForInsertRow(pNewRow, pRow);
		format.rowSet.insertElementAt(pNewRow, nRow + 1);
		format.gridRows++;
		setModified(true);
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		// Repaints from the top of nRow downward because all later rows moved.
		rect.y = (int) format.getRowLine(nRow - 1);
		rect.height -= rect.y;
		redrawRect(rect); // 局部重画
		vRule.repaint();
		return pNewRow;
	}
	void insertGrpRow(int nStart, int nEnd) {
		if (!format.bRowGroup) { // 单一无组式
			// Without existing groups, a group is created only when nStart is 0 or nEnd is
			// gridRows. A group-begin row is inserted at index 1 and a group-end row at index
			// nEnd.
			if (nStart != 0 && nEnd != format.gridRows) {
				return;
			}
			PrintFormat.Row pRow = format.newGridRow();
			pRow.options |= PrintFormat.Row.rowGroupBgn;
			format.rowSet.insertElementAt(pRow, 1);
			format.gridRows++;
			pRow = format.newGridRow();
			pRow.options |= PrintFormat.Row.rowGroupEnd;
			format.rowSet.insertElementAt(pRow, nEnd);
			format.gridRows++;
		} else {
			// With groups, nStart must be a data row above nEnd, nStart must not end a group, and
			// nEnd must not begin one.
			if (nStart == 0 || nStart >= nEnd || nEnd >= format.gridRows) {
				return;
			}
			PrintFormat.Row pBgnRow = format.getRow(nStart);
			if (pBgnRow == null || (pBgnRow.options & PrintFormat.Row.rowGroupEnd) > 0) {
				return;
			}
			PrintFormat.Row pEndRow = format.getRow(nEnd);
			if (pEndRow == null || (pEndRow.options & PrintFormat.Row.rowGroupBgn) > 0) {
				return;
			}
			int nWhere = 0;
			for (int i = nStart; i <= format.gridRows && nStart < nEnd; ++i) {
				PrintFormat.Row pRow = format.getRow(i);
				if (i != nStart) {
					if ( (pRow.options & PrintFormat.Row.rowGroupBgn) > 0) {
						nWhere++;
					}
					if ( (pRow.options & PrintFormat.Row.rowGroupEnd) > 0) {
						nWhere--;
					}
				}
			}
			// A begin row is inserted right after nStart and an end row at index nEnd+1, each
			// taking row options from a neighbour through setRowOptionsForInsertRow.
			PrintFormat.Row pNewRow = format.newGridRow();
			pNewRow.options |= PrintFormat.Row.rowGroupBgn;
			format.setRowOptionsForInsertRow(pNewRow, pBgnRow);
			format.rowSet.insertElementAt(pNewRow, nStart + 1);
			format.gridRows++;
			pNewRow = format.newGridRow();
			pNewRow.options |= PrintFormat.Row.rowGroupEnd;
			format.setRowOptionsForInsertRow(pNewRow, format.getRow(nEnd));
			format.rowSet.insertElementAt(pNewRow, nEnd + 1);
			format.gridRows++;
		}
		setModified(true);
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		rect.y = (int) format.getRowLine(nStart - 1);
		rect.height -= rect.y;
		redrawRect(rect); // 局部重画
		vRule.repaint();
	}
	/**
	 * deleteRow
	 *
	 * @param nRow int
	 */
	void deleteRow(int nRow) {
		// The title row and the row at index gridRows cannot be deleted.
		if (nRow == 0 || nRow >= format.gridRows) {
			return;
		}
		PrintFormat.Row pRow = format.getRow(nRow);
		if (pRow == null) {
			return;
		}
		// A row that both begins and ends a group is kept.
		if ( (pRow.options & (PrintFormat.Row.rowGroupBgn | PrintFormat.Row.rowGroupEnd)) ==
				(PrintFormat.Row.rowGroupBgn | PrintFormat.Row.rowGroupEnd)) {
			return;
		}
		// Row 1 is kept when row 2 begins a group or is a detail row. The last data row is kept
		// likewise when the row above it begins a group or is a detail row.
		if (nRow == 1 && ( (format.getRow(2).options & PrintFormat.Row.rowGroupBgn) > 0 ||
				format.isDetailRow(2))
				|| nRow == format.gridRows - 1 &&
				( (format.getRow(format.gridRows - 2).options & PrintFormat.Row.rowGroupBgn) > 0 ||
				format.isDetailRow(format.gridRows - 2))) {
			return;
		}
		// A deleted group-begin row passes its flag to the next row; if that row already begins a
		// group, the group's end flag is removed instead. The group-end case mirrors this upward.
		if ( (pRow.options & PrintFormat.Row.rowGroupBgn) > 0) {
			pRow.options &= ~PrintFormat.Row.rowGroupBgn;
			PrintFormat.Row pNextRow = format.getRow(nRow + 1); // 要交换（下移）的行
			if ( (pNextRow.options & PrintFormat.Row.rowGroupBgn) == 0) { // 下移
				pNextRow.options |= PrintFormat.Row.rowGroupBgn;
			} else {
				PrintFormat.Row pEndRow = format.findGroupEndRow(nRow);
				if (pEndRow != null) {
					pEndRow.options &= ~PrintFormat.Row.rowGroupEnd;
				}
			}
		} else if ( (pRow.options & PrintFormat.Row.rowGroupEnd) > 0) {
			pRow.options &= ~PrintFormat.Row.rowGroupEnd;
			PrintFormat.Row pPrevRow = format.getRow(nRow - 1); // 要交换（上移）的行
			if ( (pPrevRow.options & PrintFormat.Row.rowGroupEnd) == 0) { // 上移
				pPrevRow.options |= PrintFormat.Row.rowGroupEnd;
			} else {
				PrintFormat.Row pBgnRow = format.findGroupBgnRow(nRow);
				if (pBgnRow != null) {
					pBgnRow.options &= ~PrintFormat.Row.rowGroupBgn;
				}
			}
		}
		// pLowerRow holds row nRow-1 and pUpperRow row nRow+1.
		PrintFormat.Row pLowerRow = format.getRow(nRow - 1);
		PrintFormat.Row pUpperRow = format.getRow(nRow + 1);
		int ic = 0;
		PrintFormat.GridCell pUpperCell;
		PrintFormat.GridCell pCell;
		PrintFormat.GridCell pLowerCell;
		for (; (pCell = pRow.getColCell(ic)) != null;) {
			pLowerCell = pLowerRow.getColCell(ic);
			pUpperCell = pUpperRow != null ? pUpperRow.getColCell(ic) : null;
			if (pLowerCell == null) {
				break;
			}
			// Merge repair per column: if the deleted cell did not merge downward, the cell above
			// stops merging down. If it owned a downward merge (not itself covered), the cell
			// below is no longer marked as covered.
			if ( (pCell.options & PrintFormat.FormulaCell.cellMergeBottom) == 0) {
				pLowerCell.options &= ~PrintFormat.FormulaCell.cellMergeBottom;
			} else if ( (pCell.options & PrintFormat.FormulaCell.cellBeMerged) == 0 && pUpperCell != null) {
				pUpperCell.options &= ~PrintFormat.FormulaCell.cellBeMerged;
			}
			ic++;
		}
		format.rowSet.removeElementAt(nRow);
		format.gridRows--;
		// Row indexes shift, so the active cell is dropped.
		nSeleRow = -1;
		nSeleCol = -1;
		setModified(true);
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		rect.y = (int) format.getRowLine(nRow - 1);
		rect.height -= rect.y;
		redrawRect(rect); // 局部重画
		vRule.repaint();
	}
	/**
	 * insertColumn
	 *
	 * @param nCol int
	 */
	void insertColumn(int nCol) {
		// The grid is capped at 64 data columns; further inserts are ignored.
		if (format.gridCols >= 64) {
			return;
		}
		// The new column sits at index nCol+1, right of column nCol, and each row gets a new cell
		// at the same index.
		format.colSet.insertElementAt(new PrintFormat.Col(), nCol + 1);
		format.gridCols++;
		for (Enumeration e1 = format.rowSet.elements(); e1.hasMoreElements();) {
			PrintFormat.Row pRow = (PrintFormat.Row) e1.nextElement();
			PrintFormat.GridCell pCell0 = pRow.getColCell(nCol);
			PrintFormat.GridCell pCell1 = new PrintFormat.GridCell();
			// If the left neighbour merges to the right, the new cell joins that merge: it copies
			// the merge flags and is marked as covered, so the block spans the new column.
			if ( (pCell0.options & PrintFormat.FormulaCell.cellMergeRight) > 0) {
				pCell1.options |= pCell0.options & (PrintFormat.FormulaCell.cellMergeBottom | PrintFormat.FormulaCell.cellMergeRight) |
						PrintFormat.FormulaCell.cellBeMerged;
			}
			pRow.cellSet.insertElementAt(pCell1, nCol + 1);
			// New cells take the toolbar's current font and colour.
			pCell1.font = toolBar1.getCurSelFont();
			pCell1.foreColor = toolBar1.getCurSelColor();
		}
		setModified(true);
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		rect.x = (int) format.getColLine(nCol - 1);
		rect.width -= rect.x;
		redrawRect(rect); // 局部重画
		hRule.repaint();
	}

	/**
	 * deleteColumn
	 *
	 * @param nCol int
	 */
	void deleteColumn(int nCol) {
		// Only data columns 1..gridCols can be deleted.
		if (nCol <= 0 || nCol > format.gridCols) {
			return;
		}
		PrintFormat.Col pCol = format.getColumn(nCol);
		if (pCol == null) {
			return;
		}
		format.colSet.removeElementAt(nCol);
		format.gridCols--;
		for (Enumeration enum1 = format.rowSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Row pRow = (PrintFormat.Row) enum1.nextElement();
			PrintFormat.GridCell pLeftCell = pRow.getColCell(nCol - 1);
			PrintFormat.GridCell pCurCell = pRow.getColCell(nCol);
			// Same merge repair as deleteRow, applied sideways. The left neighbour stops merging
			// right unless the deleted cell continued the merge, and a deleted merge owner
			// releases its right neighbour from being covered.
			if ( (pCurCell.options & PrintFormat.FormulaCell.cellMergeRight) == 0) {
				pLeftCell.options &= ~PrintFormat.FormulaCell.cellMergeRight;
			} else if ( (pCurCell.options & PrintFormat.FormulaCell.cellBeMerged) == 0) {
				if (nCol <= format.gridCols) {
					pCurCell = pRow.getColCell(nCol + 1);
					if (pCurCell != null) {
						pCurCell.options &= ~PrintFormat.FormulaCell.cellBeMerged;
					}
				}
			}
			pRow.cellSet.removeElementAt(nCol);
		}
		nSeleRow = -1;
		nSeleCol = -1;
		setModified(true);
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		rect.x = (int) format.getColLine(nCol - 1);
		rect.width -= rect.x;
		redrawRect(rect); // 局部重画
		hRule.repaint();
	}

	/**
	 * findUniqueSelectedRow
	 *
	 * @return int
	 */
	int findUniqueSelectedRow() {
		pUniqueSelectedRow = null; // 重置选择行
		int nSel = -1;
		int ir = 0;
		for (Enumeration enum1 = format.rowSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Row pRow = (PrintFormat.Row) enum1.nextElement();
			if ( (pRow.options & PrintFormat.Row.rowSelected) > 0) {
				// A second selected row resets the result to -1 and null, so callers get a row
				// only when exactly one is selected.
				if (pUniqueSelectedRow != null) {
					pUniqueSelectedRow = null;
					return -1;
				}
				nSel = ir;
				pUniqueSelectedRow = pRow;
			}
			ir++;
		}
		return nSel;
	}

	/**
	 * findUniqueSelectedCol
	 *
	 * @return int
	 */
	int findUniqueSelectedCol() {
		pUniqueSelectedCol = null; // 重置
		int nSel = -1;
		int ic = 0;
		for (Enumeration enum1 = format.colSet.elements(); enum1.hasMoreElements();) {
			PrintFormat.Col pCol = (PrintFormat.Col) enum1.nextElement();
			if ( (pCol.options & PrintFormat.Col.colSelected) > 0) {
				if (pUniqueSelectedCol != null) {
					pUniqueSelectedCol = null;
					return -1;
				}
				nSel = ic;
				pUniqueSelectedCol = pCol;
			}
			ic++;
		}
		return nSel;
	}

	/**
	 * findUniqueSelectedRowAndCol
	 *
	 */
	void findUniqueSelectedRowAndCol() {
		findUniqueSelectedRow();
		findUniqueSelectedCol();
	}

	/**
	 * 横列独立选择
	 * @param ic int
	 * @param bToggle boolean
	 */
	void selectCol(int ic, boolean bToggle) {
		PrintFormat.Col pCol = format.getColumn(ic);
		if (pCol == null) {
			return;
		}
		// Cells and ruler are updated only when the bit actually changed, so selecting an already
		// selected column has no effect.
		int bOldSel = pCol.options & PrintFormat.Col.colSelected;
		if (bToggle) {
			pCol.options = pCol.options ^ PrintFormat.Col.colSelected; // 转置选择位
		} else {
			pCol.options |= PrintFormat.Col.colSelected;
		}
		int bNewSel = pCol.options & PrintFormat.Col.colSelected;
		if (bOldSel == bNewSel) {
			return;
		}
		if (bNewSel > 0) {
			selectColCell(ic);
		} else {
			unSelectColCell(ic);
		}
		hRule.invalidateCol(ic);
		findUniqueSelectedRowAndCol(); // 更新唯一被选项
		indicateCellOnToolbar(null);
	}
	/**
	 * selectRow
	 *
	 * @param ir int
	 * @param bToggle boolean
	 */
	void selectRow(int ir, boolean bToggle) {
		PrintFormat.Row pRow = format.getRow(ir);
		if (pRow == null) {
			return;
		}
		int bOldSel = pRow.options & PrintFormat.Row.rowSelected;
		if (bToggle) {
			pRow.options = pRow.options ^ PrintFormat.Row.rowSelected; // 转置选择位
		} else {
			pRow.options |= PrintFormat.Row.rowSelected;
		}
		int bNewSel = pRow.options & PrintFormat.Row.rowSelected;
		if (bOldSel == bNewSel) {
			return;
		}
		if (bNewSel > 0) {
			selectRowCell(ir);
		} else {
			unSelectRowCell(ir);
		}
		vRule.invalidateRow(ir);
		Dimension dim = new Dimension(0, 0);
		// Whether rows may be added depends on the row selection, so it is re-evaluated here.
		bEnableAddRow = format.addRowEnable(dim);
		findUniqueSelectedRowAndCol(); // 更新唯一被选项
		indicateCellOnToolbar(null);
	}
	void setRow(int ir, PrintFormat.Row pSrcRow) {
		PrintFormat.Row pRow = format.getRow(ir);
		if (pRow == null || pSrcRow == pRow) {
			return;
		}
		// Applies pSrcRow to row ir with Row.setRow and repaints only that row's band.
		pRow.setRow(pSrcRow);
		setModified(true);
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		rect.y = (int) format.getRowLine(ir - 1);
		rect.height = (int) pRow.height;
		redrawRect(rect); // 局部重画
	}
	void setCol(int first, int second) {
		if (first < 0 || second < 0 || first == second) {
			return;
		}
		for (Enumeration e1 = format.rowSet.elements();
				e1.hasMoreElements(); ) {
			PrintFormat.Row row = (PrintFormat.Row) e1.
					nextElement();
			PrintFormat.GridCell f = row.getColCell(first);
			PrintFormat.GridCell g = row.getColCell(second);
			if (f == null || g == null) {
				continue;
			}
			// Calls Copy on each row's cell in column first with the cell in column second,
			// skipping rows that lack either. Only column first is repainted.
			f.Copy(g);
		}
		setModified(true);
		Rectangle rect = new Rectangle();
		format.getClientRect(rect);
		rect.x = (int) format.getColLine(first - 1);
		rect.width = (int) format.getColLine(first) - rect.x;
		redrawRect(rect); // 局部重画
	}
	private Object[][] formulaWords;
	private String[] formulaFixWords;
	private int searchFormulaWords(String sysID) {
		// Returns the index of the first entry whose key equals sysID exactly, or -1. loadWords
		// stores a marker entry keyed by the bare two-digit prefix for this test.
		if (formulaWords != null) {
			for (int i = 0; i < formulaWords.length; i++) {
				if (formulaWords[i][0].equals(sysID)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	/**
	 * The main app class.
	 */
	static Class mainAppClass;
	/**
	 * Filled on first use and then reused as the parameter types for the reflective
	 * loadPrintFormatWords lookup.
	 */
	static Class vectorClass;
	static Class stringClass;
	String[] getFormulaWords() {
		if (mainPanel != null) {
			// The vocabulary depends on the owning panel's name. Text after a colon is dropped
			// when the colon is past index 3, and the first two characters must parse as a number;
			// e.g. "07" selects system 7.
			String sysID = mainPanel.getSysidDefName();
			int i = sysID.indexOf(':');
			if (i > 3) {
				sysID = sysID.substring(0, i);
			}
			if (sysID.length() < 2) return null;
			String sysPrefix = sysID.substring(0, 2);
			int nSys = 0;
			try {
				nSys = Integer.parseInt(sysPrefix);
			} catch (Exception e) {
				return null;
			}
			// Words for a prefix are loaded once and appended to formulaWords. After a load the
			// search starts at the old length, the first appended entry.
			int l = formulaWords != null ? formulaWords.length : 0;
			i = searchFormulaWords(sysPrefix);
			if (i < 0) {
				loadWords(nSys);
				i = l;
			}
			if (formulaWords == null || i < 0
				||i>=formulaWords.length) {
				return null;
			}
			// Returns the words of the first entry from that point for which Utilities.like(sysID,
			// key) holds.
			for (; i < formulaWords.length; i++) {
				if (Utilities.like(sysID, (String) formulaWords[i][0])) {
					return (String[]) formulaWords[i][1];
				}
			}
		}
		return null;
	}
	String[] getFormulaFixWords() {
		// Loaded once from the PrintFormatFixWords.txt resource beside MainApp; every trimmed,
		// non-empty comma-separated token becomes a word. Any failure leaves an empty array, which
		// is then kept too.
		if (formulaFixWords == null) {
			try {
				Vector vResult = new Vector();
				Class cls = mainAppClass;
				if (cls == null) {
					try {
						cls = Class.forName("quararo.MainApp");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					mainAppClass = cls;
				}
				java.io.InputStream is = cls.getResourceAsStream("PrintFormatFixWords.txt");
				PreprocessedTextReader br = new PreprocessedTextReader(new InputStreamReader(is));
				String str;
				for (; ; ) {
					try {
						str = br.readLine();
					} catch (IOException e) {
						break;
					}
					if (str == null) {
						break;
					}
					String[] strings = Utilities.splitString(str, ',');
					if (strings == null) {
						continue;
					} else {
						for (int j = 0; j < strings.length; j++) {
							if (strings[j] == null) {
								continue;
							} else {
								strings[j] = strings[j].trim();
								if (strings[j].length() > 0) {
									vResult.addElement(strings[j]);
								}
							}
						}
					}
				}
				formulaFixWords = new String[vResult.size()];
				for (int i = 0; i < formulaFixWords.length; i++) {
					formulaFixWords[i] = (String) vResult.elementAt(i);
				}
			} catch (Exception ex) {
			}
		}
		if (formulaFixWords == null) {
			formulaFixWords = new String[0];
		}
		return formulaFixWords;
	}
	private void addWordsToVector(Vector name, String id, String[] title, Vector vResult) {
		try {
			// Flushes one section: each title becomes a key (prefix plus title), and all of them
			// share one array of the collected words. The finally block empties the collected
			// words in every case, so words before the first title line are dropped.
			if (title == null || vResult.size() == 0) {
				return;
			}
			String[] strings = new String[vResult.size()];
			for (int j = 0; j < strings.length; j++) {
				strings[j] = (String) vResult.elementAt(j);
			}
			for (int j = 0; j < title.length; j++) {
				name.addElement(new Object[] {id + title[j], strings});
			}
		} finally {
			vResult.removeAllElements();
		}
	}
	private void loadWords(int sysID) {
		// Pads the system number to two digits, e.g. 7 becomes "07", the prefix getFormulaWords
		// searches for.
		String strTemp = (sysID < 10 ? "0" : "") + sysID;
		Vector strName = new Vector();
		// Marker entry with the bare prefix and no words, so searchFormulaWords finds the prefix
		// next time and no second load happens.
		strName.addElement(new Object[] {strTemp, null});
		// The application property for this prefix is a comma list. Its second field is a package
		// segment and its third a class name, used for words loaded at run time.
		String className = MainFrame.getAppProperty("App" + strTemp);
		String sysid = Utilities.subSplitString(className, ',', 1);
		className = Utilities.subSplitString(className, ',', 2);
		String fileName = "PrintFormatWords.txt";
		PreprocessedTextReader br = null;
		try {
			Class cls = mainAppClass;
			if (cls == null) {
				try {
					cls = Class.forName("quararo.MainApp");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				mainAppClass = cls;
			}
			java.io.InputStream is = cls.getResourceAsStream(fileName);
			br = new PreprocessedTextReader(new InputStreamReader(is));
		} catch (Exception ex) {
			return;
		}
		String str;
		String[] strTitle = null;
		Vector vResult = new Vector();
		for (; ; ) {
			try {
				str = br.readLine();
			} catch (IOException e) {
				break;
			}
			if (str == null) {
				break;
			}
			str = str.trim();
			int l = str.length();
			if (l == 0) {
				continue;
			}
			// A line ending in ':' closes the previous section and starts a new one titled by its
			// comma-separated names.
			if (str.charAt(l - 1) == ':') {
				addWordsToVector(strName, strTemp, strTitle, vResult);
				str = str.substring(0, l - 1);
				strTitle = Utilities.splitString(str, ',');
				continue;
			}
			String[] strings = Utilities.splitString(str, ',');
			if (strings == null) {
				continue;
			} else {
				for (int j = 0; j < strings.length; j++) {
					if (strings[j] == null) {
						continue;
					} else {
						String word = strings[j].trim();
						l = word.length();
						if (l < 1) {
							continue;
						}
						// A word in braces names a dynamic source. The configured class's static
						// loadPrintFormatWords(Vector, String) gets the collected words and the
						// text between the braces and adds its words to the same vector. A missing
						// class or method is ignored.
						if (word.charAt(0) == '{'
							&& word.charAt(l - 1) == '}') {
							// 由业务类动态加载词汇
							if (className == null ||
								sysid == null
									) {
								continue;
							}
							try {
								Class[] en = new Class[2];
								en[0] = vectorClass;
								if (en[0] == null) {
									try {
										en[0] = Class.forName(
												"java.util.Vector");
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError(e.
												getMessage());
									}
									vectorClass = en[0];
								}
								en[1] = stringClass;
								if (en[1] == null) {
									try {
										en[1] = Class.forName(
												"java.lang.String");
									} catch (ClassNotFoundException e) {
										throw new NoClassDefFoundError(e.
												getMessage());
									}
									stringClass = en[1];
								}
								Class cls = Class.forName(
										"talbevex.finance." + sysid + "." +
										className);
								Method met = cls.getMethod(
										"loadPrintFormatWords", en);
								met.invoke(null,
										   new Object[] {
										   vResult, word.substring(1, l - 1)});
							} catch (ClassNotFoundException e0) {
							} catch (NoSuchMethodException e) {
							} catch (Exception e) {
								e.printStackTrace(Message.out);
							}
							continue;
						}
						vResult.addElement(word);
					}
				}
			}
		}
		// Flushes the last section, then grows formulaWords by copying the old entries and
		// appending the new ones after them.
		addWordsToVector(strName, strTemp, strTitle, vResult);
		int l = formulaWords != null ? formulaWords.length : 0;
		Object[][] strTemps = formulaWords;
		formulaWords = new Object[l + strName.size()][];
		if (l > 0) {
			System.arraycopy(strTemps, 0, formulaWords, 0, l);
		}
		for (int i = l; i < formulaWords.length; i++) {
			formulaWords[i] = (Object[]) strName.elementAt(i - l);
		}
	}
	private void showPosition(Rectangle mem) {
		String str = "";
		if (mem != null) {
			str = "(" + mem.x + "," + mem.y + "  " +
					(mem.x + mem.width) + "," + (mem.y + mem.height) + ")";
		}
	}
	void clear() {
		showPosition(null);
		m_undoList.removeAllElements();
		// Empties the undo list, the popup menu and the layout model; attrMenu has no items
		// afterwards.
		attrMenu.removeAll();
		format.empty();
	}
	protected void finalize() throws java.lang.Throwable {
		clear();
	}
	void copyFormat() {
		// The application option is fetched once and kept in sysPrintOption.
		if (sysPrintOption <= 0) {
			sysPrintOption = MainApp.getAppIntOption(90, 3);
		}
		try {
			String sql = "select defname from defs where sysid=" +
					mainPanel.defaultSysID +
					" and deftype=" + mainPanel.defaultDefType;
			String userCode = ErpdataConfig.getCurrentConfig().curUserCode;
			// Names beginning with the current user's code are excluded; quotes are doubled for
			// the SQL literal.
			if (userCode != null && userCode.length() > 0) {
				sql += " and defname not like '"
						+ ErpdataConfig.getCurrentConfig().curUserCode.replace("'", "''") + "%'";
			}
			// When bit 2 of the option is set, names containing '|' are excluded too.
			if ( (sysPrintOption & 2) > 0) {
				sql += " and defname not like '%|%'";
			}
			Object[] objs = JDBC.sqlSelect2(sql);
			if (objs == null || objs.length == 0) {
				return;
			}
			String[] nameString = new String[objs.length];
			System.arraycopy(objs, 0, nameString, 0, objs.length);
			int i = DialogPanel.askChoice("选择打印格式", nameString);
			if (i >= 0) {
				String strChar = nameString[i];
				String strFormat = Erpdata.getDefContent(null,
						mainPanel.defaultSysID,
						mainPanel.defaultDefType, strChar);
				loadFromText(strFormat);
				// Only the part after the first '|' becomes the new name in the owning panel.
				i = strChar.indexOf('|');
				if (i >= 0) {
					strChar = strChar.substring(i + 1);
				}
				mainPanel.setDefname(strChar);
				setModified(true);
			}
		} catch (Exception e) {
		}
	}
}
