/*
 * Builds a property panel for print cells, in one of two modes. When built with a Dimension, it
 * shows only the two decimal-place fields and a line-gap field, seeded from dem and written back
 * by getDimension. When built with a cell, initial() chooses panels by the cell's subtype
 * (StaticCell, GridCell or FreeCell). Each panel builder reads its starting values from the cell's
 * options bit mask and fields, and getPrintCell writes the user's choices back into that same
 * cell. The static getCellDimension and getCellAttribute methods construct the panel, show it, and
 * apply the values only when showDialog returns 0.
 */
package melrarix.print;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.Utilities;

/**
 * 此类设置单元属性.
 */
class PrintCellDialog extends DialogPanel {
	/**
	 * Set by initial() for each mode and passed to showDialog as the caption; it stays null when
	 * neither dem nor printCell is given.
	 */
	public String szWndCaption = null;
	
	/**
	 * Filled with check boxes by createGridLayoutCheckBox, then read back as one bit value by
	 * getValueOfCheckBox.
	 */
	Vector styleVector = null;
	ButtonGroup aligmentGroup = null;
	JCheckBox upDownAligment = null;
	ButtonGroup totalGroup = null;
	JTextFieldA maxBit = null;
	JTextFieldA minBit = null;
	JTextField strIDField = null;
	JTextFieldA lineGapFld = null;
	/**
	 * Count of selected cells; the ID field is built and written back only when it is 1.
	 */
	private int nSelNumber = 1;

	
	PrintFormat.Cell printCell = null;
	/**
	 * A non-null dem selects the dimension mode; its width carries the maxBit value and its height
	 * the minBit value.
	 */
	Dimension dem = null;
	/**
	 * Caller-owned array whose element 0 receives the line gap in getDimension.
	 */
	int[] m_nLineGap = null;
	/**
	 * Option bit for each check box index, in the same order as the labels; it stays null when no
	 * attribute panel is built, and then getPrintCell skips the options loop.
	 */
	int[] nGeralOptions = null;

	/**
	 * Sets the inherited nPosOption and inset values before initial(), because createDecimalPanel
	 * overrides the insets to 32 and 24 in this mode.
	 */
	public PrintCellDialog(Dimension m_dem, int[] lineGap) {
		dem = m_dem;
		m_nLineGap = lineGap;
		nPosOption = 5;
		nPosInsetY = nPosInsetX = 10;
		initial();
	}
	public PrintCellDialog(PrintFormat.Cell prCell, int nSelCount) {
		nPosOption = 5;
		nPosInsetY = nPosInsetX = 10;
		printCell = prCell;
		nSelNumber = nSelCount;
		initial();
	}

	/**
	 * Seeds the field from the cell's lineGap, or from 1 when there is no cell (dimension mode),
	 * and limits the spinner to 0–8.
	 */
	private void createLineGap() {
		int lineGap = 1;
		if (printCell != null) {
			lineGap = printCell.lineGap;
		}
		lineGapFld = new JTextFieldA(String.valueOf(lineGap), 2,
				3, null);
		lineGapFld.setSpinRange(0, 8);
	}
	
	/**
	 * Returns null when neither part is requested. Label and field pairs go left to right using
	 * the running column i, so with the ID hidden the line-gap label takes column 0, and with both
	 * shown the columns run 0 to 3.
	 */
	JPanel createStrIDPanel(boolean bShowStrID, boolean bShowLineGap) {
		if(!bShowStrID && !bShowLineGap) return null;
		JPanel panel = new JPanel(new GridBagLayout());
		
		initGBC();
		
		int i = 0;
		if(bShowStrID) {
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridx = i++;
			panel.add(new JLabel("标识名："), gbc);
	
			strIDField = new JTextField();
			// Weight 1.0 lets the text field take the spare width, while the labels keep their
			// natural size.
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridx = i++;
			if (printCell.strid != null)
				strIDField.setText(printCell.strid);
			strIDField.setPreferredSize(new Dimension(80,26));
			panel.add(strIDField, gbc);
		}
		
		if(bShowLineGap) {
			gbc.gridx = i++;
			gbc.weightx = 0.0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(new JLabel("行间距："), gbc);
			createLineGap();
			gbc.gridx = i++;
			gbc.weightx = 1.0;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.add(lineGapFld, gbc);
		}
		return panel;
	}

	/**
	 * Initial values come from dem in dimension mode, otherwise from a FormulaCell's maxDecimals
	 * and minDecimals, otherwise 2 each. For example, a dem of 3×1 gives max 3 and min 1. This
	 * builder also creates the line-gap field, so the panel has three rows.
	 */
	JPanel createDecimalPanel() {
		int i_upper = 2;
		int i_lower = 2;
		if (dem != null) {
			i_upper = dem.width;
			i_lower = dem.height;
		} else if (printCell != null
				&& printCell instanceof PrintFormat.FormulaCell) {
			i_upper = ((PrintFormat.FormulaCell) printCell).maxDecimals;
			i_lower = ((PrintFormat.FormulaCell) printCell).minDecimals;
		}

		maxBit = new JTextFieldA(String.valueOf(i_upper), 2, 3,
				null);
		minBit = new JTextFieldA(String.valueOf(i_lower), 2, 3,
				null);

		maxBit.setSpinRange(1, 4);
		minBit.setSpinRange(1, 4);
		createLineGap();

		JPanel pan = DialogPanel.createPanel(null, new String[] {
				"保留至小数位：", "精确至小数位：",
				"单元行间距：" }, new Component[] { maxBit,
				minBit, lineGapFld }, 0, 0, 0, 0, 3, 5);

		// The titled border is added only in cell mode; in dimension mode this panel is the whole
		// content, so wider insets are set instead.
		if (dem == null)
			pan.setBorder(BorderFactory.createTitledBorder("小数位,行间距"));
		else {
			nPosInsetX = 32;
			nPosInsetY = 24;
		}

		return pan;
	}

	JPanel createAligmentPanel() {
		aligmentGroup = new ButtonGroup();

		JPanel pan = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		pan.add(DialogPanel.createGridLayoutRadioButton(aligmentGroup,
				new String[] { "左对齐", "左右居中", "右对齐" }, 3, 1), gbc);

		pan.setBorder(BorderFactory.createTitledBorder("对齐方式"));

		// Radio index 0 is left, 1 is centre and 2 is right. The centre bit is tested first, so a
		// cell with both bits set shows as centred, and one with neither set shows as left.
		if (printCell != null) {
			byte align = 0;
			if ((printCell.options & PrintFormat.FormulaCell.cellAlignCenter) > 0)
				align = 1;
			else if ((printCell.options & PrintFormat.FormulaCell.cellAlignRight) > 0)
				align = 2;

			DialogPanel.setValueOfRadioButton(aligmentGroup, align);
		}
		return pan;
	}
	
	JPanel createTotalPanel() {
		JPanel pan = new JPanel(new GridBagLayout());;

		totalGroup = new ButtonGroup();

		JPanel panxx = DialogPanel.createGridLayoutRadioButton(totalGroup,
				new String[] { "否", "合计" }, 2, 1);
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		pan.add(panxx, gbc);

		initGBC();
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		// Glue in row 1 with weighty 1.0 takes the extra height, which keeps the radio buttons at
		// the top.
		pan.add(Box.createHorizontalGlue(), gbc);
		
		pan.setBorder(BorderFactory.createTitledBorder("合计"));

		// The second button is selected only for a GridCell whose totalType is 1. Because
		// getPrintCell stores the radio index as totalType, any other stored value becomes 0 after
		// OK.
		int n = 0;
		if (printCell instanceof PrintFormat.GridCell
				&& ((PrintFormat.GridCell) printCell).totalType == 1)
			n = 1;
		DialogPanel.setValueOfRadioButton(totalGroup, n);

		return pan;
	}

	/**
	 * Each subtype gets a label list and a parallel nGeralOptions array. Returns null for a
	 * missing cell or another Cell type.
	 */
	JPanel createAttrPanel() {
		styleVector = new Vector();
		String[] attrStr = null;;
		JPanel pan = null;
		byte rowCount = 1;
		byte colCount= 1;

		if(printCell != null) {
			if (printCell instanceof PrintFormat.StaticCell) {
				rowCount = 2;
				colCount = 1;
				attrStr = new String[]{  "上下居中", "可多行打印" };
				nGeralOptions = new int[]{ PrintFormat.FormulaCell.cellAlignVCenter,
					PrintFormat.FormulaCell.cellPrintOnMutiLine};
				
			} else if (printCell instanceof PrintFormat.GridCell) {
				rowCount = 5;
				colCount = 2;
				attrStr = new String[]{ "为零时不打印",
					"静态文本", "重复值不打印",
					"数值型单元", "不打印",  "千位分节符", "可多行打印","上下居中" ,
					"负数红字显示", "可重计算"};
				nGeralOptions = new int[] { PrintFormat.FormulaCell.cellSuppressIfZero,
					PrintFormat.FormulaCell.cellIsStaticText,
					PrintFormat.FormulaCell.cellSuppressIfDuplicated,
					PrintFormat.FormulaCell.cellIsNumber,
					PrintFormat.FormulaCell.cellHideWhenPrinting,
					PrintFormat.FormulaCell.cellThousandsSeparator,
					PrintFormat.FormulaCell.cellPrintOnMutiLine,
					PrintFormat.FormulaCell.cellAlignVCenter, PrintFormat.FormulaCell.cellRedOnNegtive,
					PrintFormat.FormulaCell.cellEnableRefind };

			} else if (printCell instanceof PrintFormat.FreeCell) {
				rowCount = 3;
				colCount = 2;
				attrStr = new String[]{ "不打印", "千位分节符", "为零时不打印",
					"负数红字显示", "可多行打印", "上下居中"};
				nGeralOptions = new int[]{ PrintFormat.FormulaCell.cellHideWhenPrinting,
					PrintFormat.FormulaCell.cellThousandsSeparator,
					PrintFormat.FormulaCell.cellSuppressIfZero,
					PrintFormat.FormulaCell.cellRedOnNegtive,
					PrintFormat.FormulaCell.cellPrintOnMutiLine,
					PrintFormat.FormulaCell.cellAlignVCenter};
			}
		}
		
		if (attrStr != null) {
			pan = DialogPanel.createGridLayoutCheckBox(styleVector, attrStr,
					rowCount, colCount);

			// each set option bit maps to one check box bit
			int value = 0;
			int n = 1;
			if (nGeralOptions != null) {
				for (int i = 0; i < nGeralOptions.length; i++) {
					if ((printCell.options & nGeralOptions[i]) > 0)
						value += n;

					n <<= 1;
				}
			}

			DialogPanel.setValueOfCheckBox(styleVector, value);
			pan.setBorder(BorderFactory.createTitledBorder("属性"));
		}
		return pan;
	}
	
	/**
	 * Dimension mode returns early with a single centred panel; a null cell leaves the panel empty
	 * with no caption.
	 */
	void initial() {
		if(dem != null) {
			szWndCaption = "小数位,单元行间距";
			setLayout(new BorderLayout());
			add(createDecimalPanel(), BorderLayout.CENTER);
			return;
		}
		
		if (printCell == null)
			return;
		
		setLayout(new GridBagLayout());

		if (printCell instanceof PrintFormat.StaticCell) {
			szWndCaption = "自由静态文本属性";
			// The line gap is always requested here, so panID is never null in this branch, even
			// when several cells are selected.
			JPanel panID = createStrIDPanel(nSelNumber == 1, true);
			JPanel panAlign = createAligmentPanel();
			JPanel panAttr = createAttrPanel();

			
			initGBC();
			
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.BOTH;
			
			gbc.gridwidth = 2;
			// Spans two columns above the alignment and attribute panels that share row 1.
			add(panID, gbc);
			
			gbc.gridwidth = 1;
			gbc.gridy = 1;
			add(panAlign, gbc);
			
			gbc.gridx = 1;
			add(panAttr, gbc);
			
		} else if (printCell instanceof PrintFormat.GridCell) {
			szWndCaption = "打印单元属性";
			JPanel panAttr = createAttrPanel();
			JPanel panAlign = createAligmentPanel();
			JPanel panDigit = createDecimalPanel();
			JPanel panTotal = createTotalPanel();

			
			initGBC();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.BOTH;
			
			// Attributes span all three columns; alignment, decimals and totals sit side by side
			// in the row below.
			gbc.gridwidth = 3;
			
			add(panAttr, gbc);
			
			gbc.gridwidth = 1;
			gbc.gridy = 1;
			add(panAlign, gbc);
			
			gbc.gridx = 1;
			add(panDigit, gbc);
			
			gbc.gridx = 2;
			add(panTotal, gbc);
			
		} else if (printCell instanceof PrintFormat.FreeCell) {
			szWndCaption = "自由单元属性";
			// No line gap here, and the ID only for a single selection, so panID can be null; the
			// row counter i then moves the following panels up one row.
			JPanel panID = createStrIDPanel(nSelNumber==1, false);
			JPanel panAttr = createAttrPanel();
			JPanel panAlign = createAligmentPanel();
			JPanel panDigit = createDecimalPanel();

			initGBC();
			
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.BOTH;
			
			gbc.gridwidth = 2;
			
			int i = 0;
			
			if(panID != null) {
				gbc.gridy = i++;
				add(panID, gbc);
			}
			
			gbc.gridy = i++;
			add(panAttr, gbc);
			
			gbc.gridwidth = 1;
			gbc.gridy = i++;
			add(panAlign, gbc);
			
			gbc.gridx = 1;
			add(panDigit, gbc);
		}
	}

	/**
	 * The alignment bits are cleared first, so choosing left (index 0) leaves neither bit set.
	 */
	public void getPrintCell() {
		if (printCell == null)
			return;
		
		printCell.options &= ~(PrintFormat.FormulaCell.cellAlignCenter | PrintFormat.FormulaCell.cellAlignRight);
		int n = DialogPanel.getValueOfRadioButton(aligmentGroup);
		if (n == 1)
			printCell.options |= PrintFormat.FormulaCell.cellAlignCenter;
		else if (n == 2)
			printCell.options |= PrintFormat.FormulaCell.cellAlignRight;
		
		if (nGeralOptions != null) {
			int value = DialogPanel.getValueOfCheckBox(styleVector);
			n = 1;
			int i;
			
			// Check box i is tested against bit 1<<i of value, the same order createAttrPanel used
			// when setting the boxes.
			for (i = 0; i < nGeralOptions.length; i++) {
				printCell.options &= ~nGeralOptions[i];
				if ((value & n) > 0)
					printCell.options |= nGeralOptions[i];
				else
					printCell.options &= ~nGeralOptions[i];

				n <<= 1;
			}
		}
		
		// Decimal places are written only for a FormulaCell; for other cells the maxBit and minBit
		// fields are not read.
		if (printCell instanceof PrintFormat.FormulaCell) {
			((PrintFormat.FormulaCell) printCell).maxDecimals = Utilities
					.getIntFromTextField(maxBit);
			((PrintFormat.FormulaCell) printCell).minDecimals = Utilities
					.getIntFromTextField(minBit);
		}

		if (strIDField != null && nSelNumber == 1) {
			printCell.strid = new String(strIDField.getText());
		}

		if (lineGapFld != null) {
			printCell.lineGap = Utilities.getIntFromTextField(lineGapFld);
		}

		if (printCell instanceof PrintFormat.GridCell)
			((PrintFormat.GridCell) printCell).totalType = DialogPanel
					.getValueOfRadioButton(totalGroup);
	}

	/**
	 * Copies maxBit into the width and minBit into the height, and the line gap into element 0 of
	 * m_nLineGap. It returns dem, which is null in cell mode.
	 */
	public Dimension getDimension() {
		if(dem != null)
			dem.setSize(Utilities.getIntFromTextField(maxBit), Utilities.getIntFromTextField(minBit));
		if (m_nLineGap != null && lineGapFld != null) 
			m_nLineGap[0] = Utilities.getIntFromTextField(lineGapFld);
		
		return dem;
	}

	public static boolean getCellDimension(Dimension m_dem, int[] nLineGap) {
		PrintCellDialog p = new PrintCellDialog(m_dem, nLineGap);
		// A result of 0 from showDialog is the only case that writes the values back into m_dem
		// and nLineGap.
		int n = p.showDialog(p.szWndCaption);

		if (n == 0) {
			p.getDimension();
			return true;
		}

		return false;
	}
	
	public static boolean getCellAttribute(PrintFormat.Cell printCell, int nSelNumber) {
		PrintCellDialog p = new PrintCellDialog(printCell, nSelNumber);
		// The cell is changed in place, and only when showDialog returns 0; any other result
		// leaves it untouched and returns false.
		int n = p.showDialog(p.szWndCaption);

		if (n == 0) {
			p.getPrintCell();
			return true;
		}
		
		return false;
	}
}
