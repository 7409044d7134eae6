/*
 * A reusable Swing dialog body. It lays out caller-supplied fields with one shared
 * GridBagConstraints, wraps itself in a JDialog with a row or column of exit buttons, and reports
 * the index of the button that closed it. Static helpers build labelled field grids, date pickers,
 * check-box and radio groups and one-shot prompts; each prompt makes a throwaway DialogPanel,
 * calls showDialog and reads its widgets back only when the result is 0. Field listeners all
 * funnel into setOkEnabled, which enables OK only while every registered DialogInputValidCheck
 * passes. Components registered with addParamComponent can be written to the defs table as
 * name=value lines and reloaded. Several panels can also share one dialog as switchable steps.
 */
package melrarix.awt;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import melrarix.tac.Tac;
import melrarix.util.Constants;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.util.ValueText;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.finance.erpdata.Erpdata;

/**
 * The panel is both the dialog content and the listener for its own exit buttons, field documents,
 * toggles, lists, window and component events. A modal show blocks until an accepted exit button
 * hides the dialog, and exitValue then holds that button's index.
 */
public class DialogPanel extends JPanel implements ActionListener, ItemListener, ListSelectionListener, DocumentListener, WindowListener, ComponentListener
{

	/**
	 * Bit flags combined into nPosOption and read by addDialogPanel and createDialogParent. 1
	 * omits the etched border around the panel. 2 stacks the exit buttons in a column to the right
	 * of the panel instead of a row below it. 4 makes the dialog non-resizable. 8 leaves the exit
	 * buttons out of the layout.
	 */
	public static final int NOGROUPBOX = 1;
	public static final int ALIGNMENTRIGHT = 2;
	public static final int UNRESIZE = 4;
	public static final int UNLAYOUTEXITBUTTONS = 8;
	/**
	 * A combination of the flag constants above; it defaults to 0, which gives a bordered,
	 * resizable dialog with buttons along the bottom.
	 */
	public int nPosOption;
	/**
	 * Passed as the horizontal (nPosInsetX) and vertical (nPosInsetY) outer margins to the static
	 * addDialogPanel; the gap between the panel and the buttons is a third of the vertical margin.
	 */
	public int nPosInsetX;
	public int nPosInsetY;
	public JButton okButton;
	public JButton cancelButton;
	/**
	 * The button whose array index is accepted by onExit becomes exitValue. Index 0 takes the OK
	 * path through onOkExit. When still null at layout time, it becomes {okButton, cancelButton}.
	 */
	public JButton exitOptions[];
	/**
	 * An index into exitOptions that doShowDialog makes the root pane's default button while the
	 * dialog is shown; a negative or out-of-range value leaves no default button.
	 */
	public int defaultExitButton;
	public JButton saveParameterButton;
	public JButton loadParameterButton;
	public JButton helpButton;
	/**
	 * The window that hosts this panel, set by createDialogParent or showStepDialog. closeDialog,
	 * okExit and loadParameterThenExit dereference it without a null check, so they need a dialog
	 * to have been created first.
	 */
	public JDialog dialogParent;

	/**
	 * Thrown by the check* helpers when a condition fails. The date checks attach a short message;
	 * checkValid throws one without a message.
	 */
	public static class ValidCheckException extends Exception
	{

		public ValidCheckException()
		{
		}

		public ValidCheckException(String s)
		{
			super(s);
		}
	}

	/**
	 * Compares by identity, not equals, and returns the first matching index, or -1 when the
	 * button is absent or no exit options exist yet.
	 */
	public int searchExitOptions(JButton jbutton)
	{
		if(exitOptions == null)
			return -1;
		for(int i = 0; i < exitOptions.length; i++)
			if(exitOptions[i] == jbutton)
				return i;

		return -1;

	}

	/**
	 * Sets the default margins, builds the standard buttons with fixed labels and makes the dialog
	 * modal by default. Nothing is laid out here; that happens in addDialogPanel when a dialog is
	 * created.
	 */
	public DialogPanel()
	{
		nPosInsetX = 20;
		nPosInsetY = 20;
		okButton = new JButton("\u786E\u8BA4");
		cancelButton = new JButton("\u653E\u5F03");
		defaultExitButton = 0;
		saveParameterButton = new JButton("\u53C2\u6570\u5B58\u50A8");
		loadParameterButton = new JButton("\u53C2\u6570\u88C5\u5165");
		helpButton = new JButton("\u5E2E\u52A9");
		enterKeyListener = new DialogPanelEnterKeyListener(this);
		escapeKeyListener = new DialogPanelEscapeKeyListener(this);
		modal = true;
		// Escape is bound at window scope, so it triggers the cancel path from any focused field;
		// the action reaches actionPerformed with cancelButton as its source.
		cancelButton.registerKeyboardAction(this, KeyStroke.getKeyStroke('\u001b'), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Enter is bound only while the OK button itself has focus; elsewhere in the window Enter
		// relies on the root pane default button set in doShowDialog.
		okButton.registerKeyboardAction(this, KeyStroke.getKeyStroke('\n'), JComponent.WHEN_FOCUSED);
		// componentShown moves focus to firstFocus, so the focus request from doShowDialog is
		// repeated once the panel is actually visible.
		addComponentListener(this);
		// The parameter buttons must never become the root pane default, so Enter cannot trigger a
		// save or load by accident.
		saveParameterButton.setDefaultCapable(false);
		loadParameterButton.setDefaultCapable(false);
	}

	/**
	 * Restores the shared static gbc to the values of a fresh GridBagConstraints: relative
	 * position (-1), one cell, no weight, centered, no fill, zero insets and no padding. Every
	 * helper calls it first so that settings left by another helper do not leak into its layout.
	 */
	public static void initGBC()
	{
		gbc.gridx = -1;
		gbc.gridy = -1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0.0D;
		gbc.weighty = 0.0D;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = Constants.ZEROINSETS;
		gbc.ipadx = 0;
		gbc.ipady = 0;
	}

	/**
	 * Places count label/field pairs in a grid of span pairs per row, starting at (gridx, gridy).
	 * Labels go in even columns and fields in the odd column just after them. For example, span 2
	 * puts pair 3 at label column gridx+2, field column gridx+3, row gridy+1. topInsets is the top
	 * margin of the first row and i5 the gap between rows. The value passed as rightInsets becomes
	 * the bottom margin of the last row, and d1 is the vertical weight of every cell.
	 */
	public static void addComponentToGridBagLayoutPanel(int gridx, int gridy, double d, double d1, JPanel jpanel, String as[], Component acomponent[], Component acomponent1[], int span, int topInsets, int leftInsets, int rightInsets, int i4, int i5,
				int i6)
	{
		initGBC();
		gbc.weighty = d1;
		// A span below 1 is clamped to 1, so the modulo and division below never divide by zero.
		if(span < 1)
			span = 1;
		// When labels are given as strings, their count rules; otherwise the count of label
		// components does. Either way it is capped by the number of fields, so extra labels are
		// dropped.
		int count = as == null ? acomponent.length : as.length;
		if(count > acomponent1.length)
			count = acomponent1.length;
		gbc.anchor = GridBagConstraints.WEST;
		for(int index = 0; index < count; index++)
		{
			// The label's right inset is i6 and its left inset leftInsets; the field loop reuses
			// i6 as the field's left inset, so i6 ends up as the gap on both sides between a label
			// and its field.
			gbc.insets = new Insets(index >= span ? i5 : topInsets, leftInsets, index < count - span ? i5 : rightInsets, i6);
			gbc.gridx = gridx + (index % span) * 2;
			gbc.gridy = gridy + index / span;
			// A null or absent label component is replaced by a JLabel built from the string. It
			// is written back into acomponent so the caller can reach the generated label later.
			// This requires as to be non-null whenever a label slot is empty.
			Object obj = acomponent != null && acomponent[index] != null ? acomponent[index] : ((Component) (new JLabel(as[index])));
			if(acomponent != null && acomponent[index] == null)
				acomponent[index] = (Component)obj;
			jpanel.add(((Component) (obj)), gbc);
		}

		// Only fields stretch horizontally, with weight d; labels keep their preferred width and
		// stay anchored to the west.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = d;
		for(int k = 0; k < count; k++)
		{
			gbc.insets = new Insets(k >= span ? i5 : topInsets, i6, k < count - span ? i5 : rightInsets, i4);
			gbc.gridx = gridx + (k % span) * 2 + 1;
			gbc.gridy = gridy + k / span;
			jpanel.add(acomponent1[k], gbc);
		}

	}

	/**
	 * A single pair per row (span 1), with the remaining margins shifted one parameter to the
	 * left.
	 */
	public static void addComponentToGridBagLayoutPanel(int gridx, int gridy, double d, double d1, JPanel jpanel, String as[], Component acomponent[], Component acomponent1[], int i, int j, int k, int l, int i2, int j2)
	{
		addComponentToGridBagLayoutPanel(gridx, gridy, d, d1, jpanel, as, acomponent, acomponent1, 1, i, j, k, l, i2, j2);
	}

	/**
	 * The label-strings-only form: a null label-component array makes every label a JLabel built
	 * from its string.
	 */
	public static JPanel createPanel(JPanel jpanel, String as[], Component acomponent[], int i, int j, int k, int l, int i1, 
			int j1)
	{
		return createPanel(jpanel, as, null, acomponent, i, j, k, l, i1, j1);
	}

	/**
	 * Replaces the panel's layout with a new GridBagLayout, creating the panel when null, and
	 * places the pairs from the top-left with field weight 1 and no vertical weight.
	 */
	public static JPanel createPanel(JPanel jpanel, String as[], Component acomponent[], Component acomponent1[], int i, int j, int k, int l, int i1, 
			int j1, int k1)
	{
		if(jpanel == null)
			jpanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		jpanel.setLayout(layout);
		addComponentToGridBagLayoutPanel(0, 0, 1.0D, 0.0D, jpanel, as, acomponent, acomponent1, i, j, k, l, i1, j1, k1);
		return jpanel;
	}

	/**
	 * Makes component fill the whole panel with both weights set to 1. The ipadx and ipady values
	 * add 396 by 296 pixels to its preferred size. jpanel must be non-null here.
	 */
	public static JPanel createPanel(JPanel jpanel, Component component)
	{
		GridBagLayout layout = new GridBagLayout();
		jpanel.setLayout(layout);
		// Insets are zero, so the component touches the panel edges.
		GridBagConstraints gridbagconstraints = new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 396, 296);
		jpanel.add(component, gridbagconstraints);
		return jpanel;
	}

	/**
	 * The same as the full createPanel form with span 1, so each label/field pair takes its own
	 * row.
	 */
	public static JPanel createPanel(JPanel jpanel, String as[], Component acomponent[], Component acomponent1[], int i, int j, int k, int l, int i1, 
			int j1)
	{
		return createPanel(jpanel, as, acomponent, acomponent1, 1, i, j, k, l, i1, j1);
	}

	/**
	 * No separator label, and grid mode (one grid row per date row).
	 */
	public static JPanel createDatePanel(JPanel jpanel, JComponent ajcomponent[], int i, int ai[], int j, int k, int l, int i1, int j1, 
			int k1)
	{
		return createDatePanel(jpanel, ajcomponent, i, ai, null, false, j, k, l, i1, j1, k1);
	}

	/**
	 * Bit row*3+field of mask i selects slot row*3+field of ajcomponent and ai, with field 0 year,
	 * 1 month and 2 day, for up to four rows. flag true lays every selected field in a single grid
	 * row, advancing idx; false uses one grid row per date row, with each field at column
	 * gridX+field*2 and its suffix label at the next column. s is a separator label placed before
	 * rows after the first. j, l, k and i1 are the outer top, bottom, left and right margins; j1
	 * and k1 are the inner gaps.
	 */
	public static JPanel createDatePanel(JPanel jpanel, JComponent ajcomponent[], int i, int ai[], String s, 
			boolean flag, int j, int k, int l, int i1, int j1, int k1)
	{
		if(jpanel == null)
			jpanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		jpanel.setLayout(layout);
		// A null value array falls back to the static dateValue, so values read or written through
		// that default are shared with every other caller that also passes null.
		if(ai == null)
			ai = dateValue;
		// Each group of three bits in the mask selects the year, month and day fields of one row
		int mul = 0;
		// mul becomes one more than the highest row that has any bit set. For example, i=7 gives 1
		// and i=63 gives 2. Trailing empty rows are skipped, but an empty row in the middle still
		// takes a grid row.
		for(int initial = 0; initial < 4; initial++)
			if((i & 7 << initial * 3) != 0)
				mul = initial + 1;

		// autoXPos and autoYPos are the field positions that receive the outer left margin and the
		// outer right margin. They default to the year and day positions, and the constant masks
		// below move them depending on which bits of i are set.
		byte autoXPos = 0;
		byte autoYPos = 2;
		if((i & 4680) == 0)
			autoXPos = (byte)((i & 9360) != 0 ? 1 : 2);
		if((i & 18720) == 0)
			autoYPos = (byte)((i & 9360) != 0 ? 1 : 0);
		// In grid mode with several rows, column 0 is reserved for the separator label, so the
		// fields of every row start in column 1.
		int gridX = 0;
		if(mul > 1 && !flag && (i & 4680) != 0)
			gridX = 1;
		int idx = 0;
		for(int row = 0; row < mul; row++)
		{
			String label = null;
			// With a reserved column, later rows put the separator in column 0 with a wider right
			// gap. Otherwise the text is kept in label and drawn in the first unselected field
			// slot of the row.
			if(row > 0 && gridX == 1)
			{
				initGBC();
				if(flag)
					gbc.gridx = idx++;
				gbc.gridy = row;
				gbc.insets = new Insets(j1, k, l, k1 * 2);
				jpanel.add(new JLabel(s), gbc);
			} else
			if(row > 0)
				label = s;
			initGBC();
			// base indexes ajcomponent, ai and the bit of i together; it advances with i2 so each
			// field of the row checks its own bit.
			int base = row * 3;
			if(!flag)
				gbc.gridy = row;
			for(int i2 = 0; i2 < 3; i2++, base++)
			{
				if((i & 1 << base) != 0)
				{
					// Only empty slots get a new spinner field. Caller-supplied components are
					// used as they are, and they are not seeded from ai.
					if(ajcomponent[base] == null)
					{
						JTextFieldA jtextfielda;
						ajcomponent[base] = jtextfielda = new JTextFieldA(null, i2 == 0 ? 5 : 3, 3, null);
						// The year field is made non-editable; the month and day fields stay
						// editable.
						jtextfielda.setEditable(i2 > 0);
						if(i2 == 0)
						{
							// A zero slot is treated as unset, replaced by the current year, month
							// or day from Utilities, and written back into ai, so the caller's
							// array holds the shown value.
							if(ai[base] == 0)
								ai[base] = Utilities.yearRightNow;
							jtextfielda.setSpinRange(1977, limitYear);
						} else
						if(i2 == 1)
						{
							if(ai[base] == 0)
								ai[base] = Utilities.monthRightNow;
							jtextfielda.setSpinRange(1, 12);
						} else
						if(i2 == 2)
						{
							if(ai[base] == 0)
								ai[base] = Utilities.dayRightNow;
							jtextfielda.setSpinRange(1, 31);
						}
						jtextfielda.setText(Integer.toString(ai[base]));
					}
					// The first item in one-row mode, or the autoXPos field in a grid without a
					// separator column, gets the outer left margin k; every other item gets twice
					// the inner gap.
					boolean left = flag && idx == 0 || !flag && i2 == autoXPos && gridX == 0;
					// In grid mode the top margin is the outer j only on the first row and the
					// bottom margin is the outer l only on the last row; inner rows use j1 on both
					// sides.
					gbc.insets = new Insets(!flag && row != 0 ? j1 : j, left ? k : k1 * 2, !flag && row != mul - 1 ? j1 : l, k1);
					gbc.gridx = flag ? idx++ : gridX + i2 * 2;
					gbc.weightx = 1.0D;
					gbc.fill = GridBagConstraints.HORIZONTAL;
					jpanel.add(ajcomponent[base], gbc);
					int i4 = i & ~((1 << base) - 1);
					// right decides whether the suffix label gets the outer right margin i1 or
					// twice the inner gap.
					boolean right = flag && i4 == 0 || !flag && i2 == autoYPos;
					gbc.gridx = flag ? idx++ : gridX + i2 * 2 + 1;
					gbc.insets = new Insets(!flag && row != 0 ? j1 : j, k1, !flag && row != mul - 1 ? j1 : l, right ? i1 : k1 * 2);
					// The suffix label text comes from labelYearMonthDay at the field's position.
					jpanel.add(new JLabel(labelYearMonthDay[i2]), gbc);
				} else
				if(label != null && i2 < 2)
				{
					// The separator text takes the suffix column of the first unselected year or
					// month slot, then label is cleared so it appears at most once per row.
					gbc.gridx = flag ? idx++ : gridX + i2 * 2 + 1;
					gbc.insets = new Insets(flag ? j : j1, k1, !flag && row != mul - 1 ? j1 : l, k1 * 2);
					jpanel.add(new JLabel(label), gbc);
					label = null;
				}
			}

		}

		return jpanel;
	}

	/**
	 * A new panel using the given layout manager; see the four-argument form.
	 */
	public static JPanel createCheckBoxGroupPanel(Vector vector, String as[], LayoutManager layoutmanager)
	{
		return createCheckBoxGroupPanel(null, vector, as, layoutmanager);
	}

	/**
	 * Each string becomes a JCheckBox appended to vector in order, so its position is the bit that
	 * getValueOfCheckBox and setValueOfCheckBox use. A null string still creates a hidden box that
	 * is not added to the panel, so later boxes keep their bit positions. The layout is set only
	 * on a panel created here; a passed panel keeps its own.
	 */
	public static JPanel createCheckBoxGroupPanel(JPanel jpanel, Vector vector, String as[], LayoutManager layoutmanager)
	{
		if(jpanel == null)
		{
			jpanel = new JPanel();
			jpanel.setLayout(layoutmanager);
		}
		if(as != null)
		{
			for(int i = 0; i < as.length; i++)
			{
				JCheckBox jcheckbox = new JCheckBox(as[i]);
				if(vector != null)
					vector.addElement(jcheckbox);
				if(as[i] == null)
					jcheckbox.setVisible(false);
				else
					jpanel.add(jcheckbox);
			}

			return jpanel;
		} else
		{
			return jpanel;
		}
	}

	/**
	 * One row, with as many columns as there are labels, because GridLayout treats 0 columns as
	 * "as many as needed".
	 */
	public static JPanel createGridLayoutCheckBox(Vector vector, String as[])
	{
		return createGridLayoutCheckBox(vector, as, 1, 0, 0, 0);
	}

	public static JPanel createGridLayoutCheckBox(Vector vector, String as[], int i, int j)
	{
		return createGridLayoutCheckBox(vector, as, i, j, 0, 0);
	}

	/**
	 * Arguments map to GridLayout rows, columns, horizontal gap and vertical gap.
	 */
	public static JPanel createGridLayoutCheckBox(Vector vector, String as[], int i, int j, int k, int i1)
	{
		return createCheckBoxGroupPanel(vector, as, new GridLayout(i, j, k, i1));
	}

	/**
	 * Arguments map to FlowLayout alignment, horizontal gap and vertical gap.
	 */
	public static JPanel createFlowLayoutCheckBox(Vector vector, String as[], int i, int j, int k)
	{
		return createCheckBoxGroupPanel(vector, as, new FlowLayout(i, j, k));
	}

	/**
	 * The radio counterpart of createCheckBoxGroupPanel, except that as must be non-null and the
	 * panel is always new. A null label still adds a hidden button to the group, so
	 * getValueOfRadioButton indexes stay aligned with as.
	 */
	public static JPanel cteateRadioButtonGroupPanel(ButtonGroup buttongroup, String as[], LayoutManager layoutmanager)
	{
		JPanel jpanel = new JPanel();
		jpanel.setLayout(layoutmanager);
		for(int i = 0; i < as.length; i++)
		{
			JRadioButton jradiobutton = new JRadioButton(as[i]);
			if(buttongroup != null)
				buttongroup.add(jradiobutton);
			if(as[i] == null)
				jradiobutton.setVisible(false);
			else
				jpanel.add(jradiobutton);
		}

		return jpanel;
	}

	/**
	 * A single-row grid of radio buttons; the other overloads pass rows, columns and gaps to
	 * GridLayout or alignment and gaps to FlowLayout.
	 */
	public static JPanel createGridLayoutRadioButton(ButtonGroup buttongroup, String as[])
	{
		return createGridLayoutRadioButton(buttongroup, as, 1, 0, 0, 0);
	}

	public static JPanel createGridLayoutRadioButton(ButtonGroup buttongroup, String as[], int i, int j)
	{
		return createGridLayoutRadioButton(buttongroup, as, i, j, 0, 0);
	}

	public static JPanel createGridLayoutRadioButton(ButtonGroup buttongroup, String as[], int i, int j, int k, int i1)
	{
		return cteateRadioButtonGroupPanel(buttongroup, as, new GridLayout(i, j, k, i1));
	}

	public static JPanel createFlowLayoutRadioButton(ButtonGroup buttongroup, String as[], int i, int j, int k)
	{
		return cteateRadioButtonGroupPanel(buttongroup, as, new FlowLayout(i, j, k));
	}

	public static JPanel createFlowLayoutRadioButton(ButtonGroup buttongroup, String as[])
	{
		return cteateRadioButtonGroupPanel(buttongroup, as, new FlowLayout());
	}

	public static JPanel createFlowLayoutRadioButton(ButtonGroup buttongroup, String as[], int i)
	{
		return cteateRadioButtonGroupPanel(buttongroup, as, new FlowLayout(i));
	}

	/**
	 * Places this instance's save and load buttons in a flow panel. They get this panel as their
	 * action listener only if addDialogPanel later finds them inside dialogParent.
	 */
	public JPanel createFlowLayoutParmButton(int i, int j, int k)
	{
		JPanel jpanel = new JPanel(new FlowLayout(i, j, k));
		jpanel.add(saveParameterButton);
		jpanel.add(loadParameterButton);
		return jpanel;
	}

	/**
	 * Uses 2-pixel gaps on both axes.
	 */
	public JPanel createFlowLayoutParmButton(int i)
	{
		return createFlowLayoutParmButton(i, 2, 2);
	}

	/**
	 * The date panel overloads below supply outer margins of 20 and inner gaps of 5.
	 */
	public static JPanel createDatePanel(JPanel jpanel, JComponent ajcomponent[], int i, int ai[])
	{
		return createDatePanel(jpanel, ajcomponent, i, ai, null, false);
	}

	public static JPanel createDatePanel(JPanel jpanel, JComponent ajcomponent[], int i, int ai[], String s, 
			boolean flag)
	{
		return createDatePanel(jpanel, ajcomponent, i, ai, s, flag, 20, 20, 20, 20, 5, 5);
	}

	public static JPanel createDatePanel(JPanel jpanel, JComponent ajcomponent[], int i, int ai[], String s)
	{
		return createDatePanel(jpanel, ajcomponent, i, ai, s, false, 20, 20, 20, 20, 5, 5);
	}

	public static JPanel createDatePanel(JPanel jpanel, JComponent ajcomponent[], int i, int ai[], boolean flag)
	{
		return createDatePanel(jpanel, ajcomponent, i, ai, null, flag, 20, 20, 20, 20, 5, 5);
	}

	public static int[] showDateDialog(int i, String s, int ai[])
	{
		return showDateDialog(i, s, ai, null, false);
	}

	/**
	 * Builds a throwaway panel with six component slots (two date rows) and shows it modally. On
	 * OK (result 0) it parses the fields back into ai. When ai is null, the shared static
	 * dateValue is filled and returned, so the array a caller receives is overwritten by later
	 * calls that also pass null. Cancel or a window close returns null.
	 */
	public static int[] showDateDialog(int i, String s, int ai[], String s1, boolean flag)
	{
		if(ai == null)
			ai = dateValue;
		JComponent ajcomponent[] = new JComponent[6];
		DialogPanel dialogpanel = new DialogPanel();
		createDatePanel(dialogpanel, ajcomponent, i, ai, s1, flag);
		int j = dialogpanel.showDialog(s);
		if(j == 0)
		{
			// The text is parsed with Integer.parseInt inside getDateValue, so non-numeric text
			// there throws out of this method.
			getDateValue(ajcomponent, ai);
			return ai;
		} else
		{
			return null;
		}
	}

	/**
	 * These overloads share the static dateValue by passing a null value array.
	 */
	public static int[] showDateDialog(int i, String s, String s1, boolean flag)
	{
		return showDateDialog(i, s, null, s1, flag);
	}

	public static int[] showDateDialog(int i, String s, String s1)
	{
		return showDateDialog(i, s, null, s1, false);
	}

	public static int[] showDateDialog(int i, String s)
	{
		return showDateDialog(i, s, (int[])null);
	}

	/**
	 * Copies min(component count, array length) slots. Null or non-JTextField slots leave their ai
	 * entry untouched, and non-numeric text throws NumberFormatException.
	 */
	public static void getDateValue(JComponent ajcomponent[], int ai[])
	{
		int i = ajcomponent.length;
		if(i > ai.length)
			i = ai.length;
		for(int j = 0; j < i; j++)
			if(ajcomponent[j] != null && (ajcomponent[j] instanceof JTextField))
				ai[j] = Integer.parseInt(((JTextField)ajcomponent[j]).getText());

	}

	/**
	 * Mask 7 selects bits 0 to 2, which are the year, month and day of the first row.
	 */
	public static int[] showYearMonthDayDialog(String s)
	{
		return showDateDialog(7, s);
	}

	/**
	 * Mask 3 selects only the year and month of the first row.
	 */
	public static int[] showYearMonthDialog(String s)
	{
		return showDateDialog(3, s);
	}

	/**
	 * The registered hook is consulted through named procedures in onOkExit, onExit,
	 * onActionPerformed and onComboboxItemSelected; passing null turns those calls off.
	 */
	public void registerInterposeTac(Tac tac)
	{
		interposeTac = tac;
	}

	public void setExitValue(int i)
	{
		exitValue = i;
	}

	public int getExitValue()
	{
		return exitValue;
	}

	/**
	 * The hook receives this panel and Boolean.TRUE as the fallback; any reply that is not a
	 * Boolean counts as accepting. Subclasses can override this to refuse OK and keep the dialog
	 * open.
	 */
	protected boolean onOkExit()
	{
		if(interposeTac != null)
		{
			Object obj = interposeTac.callProc("onDialogOkExit", Boolean.TRUE, new Object[] {
				this
			});
			return (obj instanceof Boolean) ? ((Boolean)obj).booleanValue() : true;
		} else
		{
			return true;
		}
	}

	/**
	 * Step navigation is checked first. If i appears as an even-position entry in stepGoMap, the
	 * mapped step is shown and false is returned, so the dialog stays open and exitValue is
	 * unchanged. For example, a map of {1, 2} makes exit option 1 switch to step 2. Otherwise
	 * index 0 goes to onOkExit, and other indexes ask the hook, where a non-Boolean reply counts
	 * as true.
	 */
	protected boolean onExit(int i)
	{
		if(stepGoMap != null)
		{
			for(int j = 0; j < stepGoMap.length; j += 2)
				if(i == stepGoMap[j])
				{
					replaceSetpContainer(stepGoMap[j + 1]);
					return false;
				}

		}
		if(i == 0)
			return onOkExit();
		boolean flag = true;
		if(interposeTac != null)
		{
			Object obj = interposeTac.callProc("onDialogPanelExit", null, new Object[] {
				new Integer(i)
			});
			if(obj instanceof Boolean)
				flag = ((Boolean)obj).booleanValue();
		}
		return flag;
	}

	/**
	 * Checks run in the order they were added and stop at the first one that reports invalid; with
	 * no checks, the answer is always true.
	 */
	protected boolean isOk()
	{
		if(dialogInputCheck != null)
		{
			for(int i = 0; i < dialogInputCheck.length; i++)
				if(dialogInputCheck[i] != null && !dialogInputCheck[i].isValid())
					return false;

			return true;
		} else
		{
			return true;
		}
	}

	/**
	 * The array grows by one on every call, so checks keep their insertion order. The same check
	 * added twice is evaluated twice.
	 */
	public void addDialogInputValidCheck(DialogInputValidCheck dialoginputvalidcheck)
	{
		int i = dialogInputCheck != null ? dialogInputCheck.length : 0;
		DialogInputValidCheck adialoginputvalidcheck[] = dialogInputCheck;
		dialogInputCheck = new DialogInputValidCheck[i + 1];
		if(i > 0)
			System.arraycopy(adialoginputvalidcheck, 0, dialogInputCheck, 0, i);
		dialogInputCheck[i] = dialoginputvalidcheck;
	}

	/**
	 * Stored as the sysid filter used by selectParaeter for both loading and saving.
	 */
	public void setSystemId(int i)
	{
		systemId = i;
	}

	/**
	 * Only values from 100 up to 199 are accepted; anything else throws IllegalArgumentException.
	 * The value becomes the deftype filter in selectParaeter.
	 */
	public final void setParameterId(int i)
	{
		if(i >= 100 && i < 200)
		{
			parameterId = i;
			return;
		} else
		{
			throw new IllegalArgumentException("parameterId>=100 && <200 expected.");
		}
	}

	public int getParameterId()
	{
		return parameterId;
	}

	/**
	 * Arrays are registered element by element, with the index appended to the key; for example,
	 * key "col" with a 2-element array gives "col0" and "col1". Null keys or components are
	 * ignored. Duplicate keys are kept, but getParamComponent resolves a key to its first
	 * registration. A nonzero mode is stored as an Integer and 0 as null; the JList format reads
	 * the mode.
	 */
	public void addParamComponent(String s, int i, Object obj)
	{
		if(obj == null || s == null)
			return;
		if(obj instanceof Object[])
		{
			for(int k = 0; k < ((Object[])obj).length; k++)
				addParamComponent((new StringBuffer()).append(s).append(k).toString(), i, ((Object[])obj)[k]);

			return;
		}
		int j = paramComponent != null ? paramComponent.length : 0;
		Object aobj[][] = paramComponent;
		paramComponent = new Object[j + 1][];
		if(j > 0)
			System.arraycopy(aobj, 0, paramComponent, 0, j);
		paramComponent[j] = (new Object[] {
			s, i != 0 ? new Integer(i) : null, obj
		});
	}

	public void addParamComponent(String s, Object obj)
	{
		addParamComponent(s, 0, obj);
	}

	/**
	 * Joins the values with the separator; for example, {1, 3} and ',' give "1,3". A null array
	 * gives an empty string.
	 */
	private static final String listIntArray(int ai[], char c)
	{
		String s = "";
		if(ai != null)
		{
			for(int i = 0; i < ai.length; i++)
			{
				if(i > 0)
					s = (new StringBuffer()).append(s).append(c).toString();
				s = (new StringBuffer()).append(s).append(ai[i]).toString();
			}

			return s;
		} else
		{
			return s;
		}
	}

	/**
	 * The inverse of the int[] form. Null or blank text gives null. Each piece from
	 * Utilities.splitString goes through Integer.parseInt, which throws on non-numeric text;
	 * loadParameter catches that per line.
	 */
	private static final int[] listIntArray(String s, char c)
	{
		if(s == null || s.trim().length() == 0)
			return null;
		String as[] = Utilities.splitString(s, c);
		if(as == null)
			return null;
		int ai[] = new int[as.length];
		for(int i = 0; i < ai.length; i++)
			ai[i] = Integer.parseInt(as[i]);

		return ai;
	}

	// Non-string values are written as a hex-encoded serialized object stream
	private static String toParamString(Object obj)
	{
		// Null and String values pass through unchanged, so plain strings round-trip without the
		// stream prefix.
		if(obj == null || (obj instanceof String))
			return (String)obj;
		try
		{
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
			objectoutputstream.writeObject(obj);
			objectoutputstream.flush();
			bytearrayoutputstream.flush();
			byte abyte0[] = bytearrayoutputstream.toByteArray();
			// The prefix tells toParamObject to decode. Each byte becomes two lowercase hex
			// digits, left-padded with 0, so 0x0a is written "0a".
			String s = "~HSTREAM~:";
			for(int i = 0; i < abyte0.length; i++)
			{
				String s1 = Integer.toHexString(abyte0[i] & 0xff);
				if(s1.length() == 1)
					s1 = (new StringBuffer()).append("0").append(s1).toString();
				s = (new StringBuffer()).append(s).append(s1).toString();
			}

			return s;
		}
		catch(IOException ioexception)
		{
			// A write failure, for example an object that cannot be serialized, is reported and
			// gives null; the JList writer then stores the text "null" between the angle brackets.
			Message.printException(ioexception, true);
		}
		return null;
	}

	/**
	 * Text without the prefix is returned as is. With the prefix, the 10 prefix characters are
	 * dropped, each hex pair becomes a byte (an odd trailing digit is ignored because the length
	 * is halved), and the bytes are deserialized. Any failure, including a rejected class, is
	 * reported and gives null.
	 */
	private static Object toParamObject(String s)
	{
		if(s != null && s.startsWith("~HSTREAM~:"))
		{
			s = s.substring(10);
			try
			{
				byte abyte0[] = new byte[s.length() / 2];
				for(int i = 0; i < abyte0.length; i++)
					abyte0[i] = (byte)Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);

				ObjectInputStream objectinputstream = new ObjectInputStream(new ByteArrayInputStream(abyte0)) {
					protected Class resolveClass(ObjectStreamClass objectstreamclass) throws IOException, ClassNotFoundException
					{
						// Every class named in the stream passes through isParamClassAllowed
						// before it is resolved; a refusal throws InvalidClassException, which the
						// catch below turns into null.
						if(!isParamClassAllowed(objectstreamclass.getName()))
							throw new InvalidClassException(objectstreamclass.getName(), "class not allowed");
						return super.resolveClass(objectstreamclass);
					}
				};
				return objectinputstream.readObject();
			}
			catch(Exception exception)
			{
				Message.printException(exception, MainApp.isDebug);
				return null;
			}
		} else
		{
			return s;
		}
	}

	/**
	 * Leading '[' characters of an array descriptor are skipped. Primitive arrays, whose
	 * descriptor has no 'L' after the brackets, are accepted. For object arrays the element name
	 * after 'L' is checked, still ending in ';', for example "java.lang.String;".
	 */
	private static boolean isParamClassAllowed(String name)
	{
		int i = 0;
		while(i < name.length() && name.charAt(i) == '[')
			i++;
		if(i > 0)
		{
			if(i >= name.length() || name.charAt(i) != 'L')
				return true;
			name = name.substring(i + 1);
		}
		// "java.lang." is 10 characters, so only names with no further dot after it are accepted;
		// java.lang.Integer passes, while any name in a subpackage of java.lang is refused.
		// java.util, java.math and melrarix names are accepted at any depth.
		if(name.startsWith("java.lang."))
			return name.indexOf('.', 10) < 0;
		return name.startsWith("java.util.") || name.startsWith("java.math.") || name.startsWith("melrarix.");
	}

	/**
	 * Formats one registered component as a "key=value" text, or null when its type is not handled
	 * (the key is printed) or its stream cannot be written. Each supported type has its own value
	 * format, which loadParameter must parse back the same way.
	 */
	private String getParamAsText(String s, int i, Object obj)
	{
		String s1;
		if(obj instanceof JTextComponent)
		{
			String s2 = ((JTextComponent)obj).getText();
			// A text value is written raw, so a value containing a line break would be split into
			// separate lines by loadParameter's '\n' split.
			s1 = (new StringBuffer()).append(s).append('=').append(s2).toString();
		} else
		if(obj instanceof Vector)
			s1 = (new StringBuffer()).append(s).append('=').append(getValueOfCheckBox((Vector)obj)).toString();
		else
		if(obj instanceof ButtonGroup)
			s1 = (new StringBuffer()).append(s).append('=').append(getValueOfRadioButton((ButtonGroup)obj)).toString();
		else
		if(obj instanceof JComboBox)
		{
			JComboBox jcombobox = (JComboBox)obj;
			Object obj1 = jcombobox.getSelectedItem();
			// The combo is written as "index;item" when the selected item is a String, for example
			// "2;North", and as the index alone otherwise; an empty selection writes -1.
			s1 = (new StringBuffer()).append(s).append('=').append(jcombobox.getSelectedIndex()).toString();
			if(obj1 instanceof String)
				s1 = (new StringBuffer()).append(s1).append(";").append(obj1).toString();
		} else
		if(obj instanceof JDragableCheckList)
		{
			// The checklist is written as "HSTREAM:" (a different prefix from toParamString's)
			// followed by hex bytes: an unsigned-short count, then for each item its checked flag,
			// its text as UTF (null becomes empty) and its value through
			// Utilities.writeDataObject.
			JDragableCheckList jdragablechecklist = (JDragableCheckList)obj;
			boolean aflag[] = jdragablechecklist.getItemChecked();
			try
			{
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				dataoutputstream.writeShort(aflag.length);
				for(int k = 0; k < aflag.length; k++)
				{
					String s5 = jdragablechecklist.getItemText(k);
					if(s5 == null)
						s5 = "";
					Object obj3 = jdragablechecklist.getItemValue(k);
					Message.debugPrintln((new StringBuffer()).append("write:").append(aflag[k]).append(",").append(s5).append(",").append(obj3).toString());
					dataoutputstream.writeBoolean(aflag[k]);
					dataoutputstream.writeUTF(s5);
					Utilities.writeDataObject(dataoutputstream, obj3);
				}

				byte abyte0[] = bytearrayoutputstream.toByteArray();
				s1 = (new StringBuffer()).append(s).append("=HSTREAM:").toString();
				for(int j1 = 0; j1 < abyte0.length; j1++)
				{
					String s9 = Integer.toHexString(abyte0[j1] & 0xff);
					if(s9.length() == 1)
						s9 = (new StringBuffer()).append("0").append(s9).toString();
					s1 = (new StringBuffer()).append(s1).append(s9).toString();
				}

				return s1;
			}
			catch(IOException ioexception)
			{
				Message.printException(ioexception, MainApp.isDebug);
			}
			return null;
		} else
		if(obj instanceof JList)
		{
			// Mode 1 writes every item of a DefaultListModel, serialized through toParamString;
			// mode 2 writes only the selected items as their toString text. Each item is wrapped
			// in angle brackets and joined with '|', for example "<a>|<b>".
			if((i == 1 || i == 2) && (((JList)obj).getModel() instanceof DefaultListModel))
			{
				DefaultListModel defaultlistmodel = (DefaultListModel)((JList)obj).getModel();
				String s3 = "";
				for(int i1 = 0; i1 < defaultlistmodel.size(); i1++)
				{
					boolean flag1 = ((JList)obj).isSelectedIndex(i1);
					if(i != 1 && !flag1)
						continue;
					String s8;
					if(i == 2)
						s8 = (new StringBuffer()).append("<").append(defaultlistmodel.getElementAt(i1).toString()).append(">").toString();
					else
						s8 = (new StringBuffer()).append("<").append(toParamString(defaultlistmodel.getElementAt(i1))).append(">").toString();
					if(s3.length() == 0)
						s3 = s8;
					else
						s3 = (new StringBuffer()).append(s3).append("|").append(s8).toString();
				}

				s1 = (new StringBuffer()).append(s).append("=").append(s3).toString();
			} else
			{
				// Other lists write the selected indices as "(1,3)". A JDragList also appends
				// ";(...)" with the indexes from getIndexesOfListData, which loadParameter hands
				// back to setIndexes.
				JList jlist = (JList)obj;
				int ai1[] = jlist.getSelectedIndices();
				s1 = (new StringBuffer()).append(s).append("=(").append(listIntArray(ai1, ',')).append(")").toString();
				if(obj instanceof JDragList)
				{
					int ai2[] = ((JDragList)obj).getIndexesOfListData();
					s1 = (new StringBuffer()).append(s1).append(";(").append(listIntArray(ai2, ',')).append(")").toString();
				}
			}
		} else
		if(obj instanceof JCheckBox)
			s1 = (new StringBuffer()).append(s).append('=').append(((JCheckBox)obj).isSelected() ? 1 : 0).toString();
		else
		if(obj instanceof JTree)
			s1 = (new StringBuffer()).append(s).append('=').append(AwtUtil.treeToString((JTree)obj)).toString();
		else
		if(obj instanceof ConditionPanel)
			s1 = (new StringBuffer()).append(s).append('=').append(AwtUtil.treeToString(((ConditionPanel)obj).getConditionTree())).toString();
		else
		if(obj instanceof int[])
		{
			// An int array is written as "{1,2,3}"; an empty array gives "{}".
			int ai[] = (int[])obj;
			s1 = (new StringBuffer()).append(s).append("={").toString();
			for(int l = 0; l < ai.length; l++)
			{
				if(l > 0)
					s1 = (new StringBuffer()).append(s1).append(',').toString();
				s1 = (new StringBuffer()).append(s1).append(ai[l]).toString();
			}

			s1 = (new StringBuffer()).append(s1).append('}').toString();
		} else
		if(obj instanceof Object[])
		{
			// Array elements are written under "key[i]" keys, joined by CRLF; null elements and
			// null results are skipped, and all-null arrays give null.
			Object aobj[] = (Object[])obj;
			s1 = null;
			for(int i2 = 0; i2 < aobj.length; i2++)
				if(aobj[i2] != null)
				{
					String s7 = getParamAsText((new StringBuffer()).append(s).append('[').append(i2).append(']').toString(), i, aobj[i2]);
					if(s7 != null)
					{
						if(s1 == null)
							s1 = s7;
						else
							s1 = (new StringBuffer()).append(s1).append("\r\n").append(s7).toString();
					}
				}

		} else
		{
			Message.out.println((new StringBuffer()).append("key=").append(s).append(',').append(obj).toString());
			return null;
		}
		return s1;
	}

	/**
	 * Joins every registered component's line with CRLF in registration order; returns null when
	 * nothing is registered or every line is null. loadParameter splits on '\n' and trims values,
	 * which removes the trailing '\r'.
	 */
	protected String getParamAsText()
	{
		if(paramComponent == null)
			return null;
		String s = null;
		for(int i = 0; i < paramComponent.length; i++)
		{
			String s1 = (String)paramComponent[i][0];
			int j = (paramComponent[i][1] instanceof Integer) ? ((Integer)paramComponent[i][1]).intValue() : 0;
			Object obj = paramComponent[i][2];
			String s2 = getParamAsText(s1, j, obj);
			if(s2 != null)
				if(s == null)
					s = s2;
				else
					s = (new StringBuffer()).append(s).append("\r\n").append(s2).toString();
		}

		return s;
	}

	/**
	 * Asks for a name through selectParaeter in save mode, listing only names that start with
	 * paramNamePrefix when it is set; a cancel gives false. The last argument to
	 * Erpdata.setDefContent is 2 when the chosen name matched a stored row (selectParaeter then
	 * returns its text, at least "") and 1 otherwise.
	 */
	public boolean saveParameter()
	{
		String as[] = selectParaeter(true, paramNamePrefix != null ? (new StringBuffer()).append(paramNamePrefix).append("%").toString() : null);
		if(as == null)
			return false;
		String s = getParamAsText();
		try
		{
			Erpdata.setDefContent(null, systemId, parameterId, as[0], s, as[1] != null ? 2 : 1);
			return true;
		}
		catch(Exception exception)
		{
			exception.printStackTrace(Message.out);
		}
		return false;
	}

	/**
	 * Splits a key such as "grid[1][0]" into "grid" and the index suffix and takes the first
	 * registration named "grid", writing its mode into ai[0]. It then descends into nested
	 * Object[] values one index at a time. Any missing entry, non-array, null element or bad index
	 * gives null; ai[0] keeps its old value when no key matches.
	 */
	private Object getParamComponent(String s, int ai[])
	{
		if(paramComponent == null)
			return null;
		int i = s.indexOf('[');
		String s1 = null;
		if(i > 0)
		{
			s1 = s.substring(i);
			s = s.substring(0, i);
		}
		Object obj = null;
		for(int k = 0; k < paramComponent.length; k++)
			if(s.equals(paramComponent[k][0]))
			{
				obj = paramComponent[k][2];
				ai[0] = paramComponent[k][1] instanceof Number ? ((Number)paramComponent[k][1]).intValue() : 0;
				break;
			}

		if(obj == null)
			return null;
		while(s1 != null && s1.length() > 0 && s1.charAt(0) == '[')
		{
			int j1 = s1.indexOf(']');
			try
			{
				int l = Integer.parseInt(s1.substring(1, j1));
				s1 = s1.substring(j1 + 1);
				if(!(obj instanceof Object[]))
					return null;
				obj = ((Object[])obj)[l];
				if(obj == null)
					return null;
			}
			catch(Exception exception)
			{
				Message.out.println(s1);
				Message.printException(exception, MainApp.isDebug);
				return null;
			}
		}

		return obj;
	}

	public boolean loadParameter()
	{
		// loadParamFilter takes precedence, then paramNamePrefix followed by "%"; with neither
		// set, the filter is null and every name for this system and parameter id is listed.
		String s = loadParamFilter;
		if(s == null)
			if(paramNamePrefix != null)
				s = (new StringBuffer()).append(paramNamePrefix).append("%").toString();
		return loadParameter(s);
	}

	/**
	 * Gets a {name, text} pair from selectParaeter and fails unless both parts are present. The
	 * text is split into lines, and each "key=value" line is applied to its registered component
	 * by type. Unknown keys and lines without a key are skipped. An exception on one line is
	 * swallowed (printed in debug mode), so the remaining lines still load.
	 */
	public boolean loadParameter(String s)
	{
		String as[] = selectParaeter(false, s);
		if(as == null || as[0] == null || as[1] == null)
			return false;
		// Every setText or setSelected below fires listeners that would call setOkEnabled. The
		// counter suppresses that until the finally block, and setOkEnabled then runs once. A
		// counter, not a flag, lets nested loads work.
		countLockSetOkEnabled++;
		try
		{
			String as1[] = Utilities.splitString(as[1], '\n');
			int ai[] = new int[1];
			for(int i = 0; i < as1.length; i++)
			{
				String s1 = as1[i];
				if(s1 == null)
					continue;
				int j = s1.indexOf('=');
				// j <= 0 skips lines without '=' and lines whose key would be empty.
				if(j <= 0)
					continue;
				String s2 = s1.substring(0, j);
				String s3 = s1.substring(j + 1).trim();
				Object obj = getParamComponent(s2, ai);
				if(obj == null)
					continue;
				int l = ai[0];
				try
				{
					if(obj instanceof JCheckBox)
					{
						// Any nonzero number checks the box.
						int i1 = Integer.parseInt(s3);
						((JCheckBox)obj).setSelected(i1 == 0 ? false : true);
						continue;
					}
					if(obj instanceof JTextComponent)
					{
						((JTextComponent)obj).setText(s3);
						continue;
					}
					if(obj instanceof Vector)
					{
						int j1 = Integer.parseInt(s3);
						setValueOfCheckBox((Vector)obj, j1);
						continue;
					}
					if(obj instanceof ButtonGroup)
					{
						int k1 = Integer.parseInt(s3);
						setValueOfRadioButton((ButtonGroup)obj, k1);
						continue;
					}
					if(obj instanceof JComboBox)
					{
						int i1;
						String s8 = null;
						// In "index;item", the item text is selected first and the index
						// afterwards when it is not negative, so for "2;North" the index wins; -1
						// keeps the text selection.
						int i2 = s3.indexOf(';');
						if(i2 > 0)
						{
							i1 = Integer.parseInt(s3.substring(0, i2));
							s8 = s3.substring(i2 + 1);
						} else
						{
							i1 = Integer.parseInt(s3);
						}
						JComboBox jcombobox = (JComboBox)obj;
						if(s8 != null)
							jcombobox.setSelectedItem(s8);
						if(i1 >= 0)
							jcombobox.setSelectedIndex(i1);
						continue;
					}
					if(obj instanceof JTree)
					{
						AwtUtil.stringToTree((JTree)obj, s3);
						continue;
					}
					if(obj instanceof ConditionPanel)
					{
						AwtUtil.stringToTree(((ConditionPanel)obj).getConditionTree(), s3);
						continue;
					}
					if(obj instanceof JDragableCheckList)
					{
						JDragableCheckList jdragablechecklist = (JDragableCheckList)obj;
						// Values without the "HSTREAM:" prefix are ignored. The list is cleared
						// only after the whole hex string parses, so a malformed value leaves the
						// current items in place.
						if(s3.startsWith("HSTREAM:"))
						{
							byte abyte0[];
							try
							{
								s3 = s3.substring(8).trim();
								abyte0 = new byte[s3.length() / 2];
								for(int l2 = 0; l2 < abyte0.length; l2++)
									abyte0[l2] = (byte)Integer.parseInt(s3.substring(l2 * 2, l2 * 2 + 2), 16);

							}
							catch(Exception exception2)
							{
								Message.printException(exception2, MainApp.isDebug);
								continue;
							}
							jdragablechecklist.removeAllItem();
							DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(abyte0));
							int j2 = datainputstream.readUnsignedShort();
							for(int i3 = 0; i3 < j2; i3++)
							{
								boolean flag = datainputstream.readBoolean();
								String s9 = datainputstream.readUTF();
								Object obj1 = Utilities.readDataObject(datainputstream);
								jdragablechecklist.addItem(flag, s9, obj1);
							}

						}
					} else
					if(obj instanceof JList)
					{
						// The angle-bracket form comes from modes 1 and 2. Mode 1 replaces the
						// model's items with the deserialized values. Mode 2 collects the texts
						// and selects matching entries through setValueOfList2. The cast needs a
						// DefaultListModel; any other model throws, and the outer catch skips the
						// line.
						if(s3.startsWith("<") && s3.endsWith(">"))
						{
							DefaultListModel defaultlistmodel = (DefaultListModel)((JList)obj).getModel();
							if(l == 1)
								defaultlistmodel.removeAllElements();
							Vector vector = new Vector();
							for(String s4 = s3; s4 != null;)
							{
								String s10;
								// The split keeps the closing '>' on the chunk and restarts at
								// '<'. For example, "<a>|<b>" finds the separator at 2, takes
								// "<a>" and continues with "<b>".
								int k3 = s4.indexOf(">|<");
								if(k3 > 0)
								{
									s10 = s4.substring(0, k3 + 1);
									s4 = s4.substring(k3 + 2);
								} else
								{
									s10 = s4;
									s4 = null;
								}
								if(!s10.startsWith("<") || !s10.endsWith(">"))
									continue;
								if(l == 1)
									defaultlistmodel.addElement(toParamObject(s10.substring(1, s10.length() - 1)));
								else
								if(l == 2)
									vector.addElement(s10.substring(1, s10.length() - 1));
							}

							if(l == 2)
							{
								String as2[] = new String[vector.size()];
								vector.toArray(as2);
								setValueOfList2((JList)obj, as2);
							}
							continue;
						}
						// The index form "(1,3)" or "(1,3);(2,0,1)": the order part is applied to
						// a JDragList before the selection. An empty "()" gives a null array and
						// leaves the selection as it is.
						int j3 = s3.indexOf(';');
						String s5 = null;
						String s6;
						int l1;
						int i4;
						if(j3 > 0)
						{
							s5 = s3.substring(0, j3);
							s6 = s3.substring(j3 + 1);
							i4 = s6.length();
						} else
						{
							s5 = s3;
							s6 = null;
							i4 = 0;
						}
						l1 = s5.length();
						// Values not wrapped in parentheses, or shorter than 2 characters, are
						// skipped.
						if(l1 < 2 || s5.charAt(0) != '(' || s5.charAt(l1 - 1) != ')')
							continue;
						int ai2[] = listIntArray(s5.substring(1, l1 - 1), ',');
						if((obj instanceof JDragList) && i4 >= 2)
						{
							int ai3[] = listIntArray(s6.substring(1, i4 - 1), ',');
							((JDragList)obj).setIndexes(ai3);
						}
						if(ai2 != null)
							((JList)obj).setSelectedIndices(ai2);
						continue;
					}
					// Registered int arrays are filled in place, so the caller's own array sees
					// the loaded numbers. Extra values are ignored, and an element that fails to
					// parse keeps its old value.
					if(obj instanceof int[])
					{
						int ai1[] = (int[])obj;
						if(s3.startsWith("{") && s3.endsWith("}"))
						{
							String as3[] = Utilities.splitString(s3.substring(1, s3.length() - 1), ',');
							if(as3 != null)
							{
								for(int l3 = 0; l3 < ai1.length && l3 < as3.length; l3++)
									try
									{
										ai1[l3] = Integer.parseInt(as3[l3]);
									}
									catch(Exception exception1) { }

							}
						}
					}
				}
				catch(Exception exception)
				{
					if(MainApp.isDebug)
					{
						Message.out.println(s1);
						Message.printException(exception, MainApp.isDebug);
					}
				}
			}

		}
		finally
		{
			countLockSetOkEnabled--;
		}
		// OK is evaluated once, after the lock is released, against all the loaded values.
		setOkEnabled();
		return true;
	}

	/**
	 * Receives action events from sources other than the save and load buttons, including the exit
	 * and help buttons after their exit handling, and forwards them to the hook.
	 */
	protected void onActionPerformed(ActionEvent actionevent)
	{
		if(interposeTac != null)
			interposeTac.callProc("onDialogActionPerformed", null, new Object[] {
				actionevent
			});
	}

	/**
	 * Hides the dialog, which returns control from a modal show in doShowDialog. It disposes when
	 * the default close operation is 2 (DISPOSE_ON_CLOSE), which newJDialog sets. The false result
	 * without a dialog lets actionPerformed keep scanning.
	 */
	protected boolean closeFrame()
	{
		if(dialogParent != null)
		{
			dialogParent.setVisible(false);
			if(dialogParent.getDefaultCloseOperation() == 2)
				dialogParent.dispose();
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * The OK checks run only if the load succeeded, and the dialog is closed either way. exitValue
	 * is not changed here.
	 */
	public boolean loadParameterThenExit(String s)
	{
		boolean flag = loadParameter(s);
		if(flag)
			flag = onExit(0);
		closeFrame();
		dialogParent.dispose();
		return flag;
	}

	public void closeDialog()
	{
		closeFrame();
		dialogParent.dispose();
	}

	/**
	 * A programmatic OK: exitValue becomes 0 only when onExit(0) accepts, but the dialog closes
	 * either way. After a refusal, doShowDialog therefore returns the -1 it set before showing.
	 */
	public boolean okExit()
	{
		boolean flag = onExit(0);
		if(flag)
			exitValue = 0;
		closeFrame();
		dialogParent.dispose();
		return flag;
	}

	/**
	 * For an exit button, onExit can refuse; on acceptance exitValue is set and the dialog closes.
	 * The event then still goes on to the save/load check or to onActionPerformed. Exceptions are
	 * printed here so they do not escape the Swing listener.
	 */
	public void actionPerformed(ActionEvent actionevent)
	{
		try
		{
			if(exitOptions != null)
			{
				for(int i = 0; i < exitOptions.length; i++)
					if(exitOptions[i] != null && exitOptions[i] == actionevent.getSource() && onExit(i))
					{
						exitValue = i;
						if(closeFrame())
							break;
					}

			}
			if(saveParameterButton == actionevent.getSource())
				saveParameter();
			else
			if(loadParameterButton == actionevent.getSource())
				loadParameter();
			else
				onActionPerformed(actionevent);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Skipped while loadParameter holds the lock. After addDialogPanel, okButton is
	 * exitOptions[0], so custom exit buttons have their first entry enabled by the checks.
	 */
	public void setOkEnabled()
	{
		if(okButton != null && countLockSetOkEnabled == 0)
			okButton.setEnabled(isOk());
	}

	public static void addDialogPanel(Container container, JPanel jpanel, JButton abutton[], JButton abutton1[], int i, int j)
	{
		addDialogPanel(container, jpanel, abutton, abutton1, i, j, 0);
	}

	/**
	 * The container's layout is replaced, and a JDialog is redirected to its content pane. By
	 * default the panel spans row 0 over all button columns, the main buttons share row 1 with
	 * equal extra width, and the extra buttons follow with weight 0 and 1-pixel side margins. With
	 * flag 2 the panel spans column 0 over one row per main button and those buttons stack in
	 * column 1; the extra buttons are not placed in that mode.
	 */
	public static void addDialogPanel(Container container, JPanel jpanel, JButton abutton[], JButton abutton1[], int i, int j, 
			int k)
	{
		if(container instanceof JDialog)
			container = ((JDialog)container).getContentPane();
		container.setLayout(new GridBagLayout());
		if((k & 1) == 0)
			jpanel.setBorder(BorderFactory.createEtchedBorder());
		if((k & 2) == 0)
		{
			initGBC();
			gbc.weightx = gbc.weighty = 1.0D;
			gbc.fill = GridBagConstraints.BOTH;
			// The panel spans every button column, so the buttons line up beneath it.
			gbc.gridwidth = abutton.length + (abutton1 != null ? abutton1.length : 0);
			gbc.insets = new Insets(j, i, j / 3, i);
			container.add(jpanel, gbc);
			gbc.gridwidth = 1;
			gbc.gridy = 1;
			gbc.insets = new Insets(j / 3, i, j, i);
			gbc.fill = GridBagConstraints.NONE;
			// weightx is still 1 from above, so the main buttons split the spare width evenly.
			gbc.weighty = 0.0D;
			int l;
			if((k & 8) == 0)
			{
				for(l = 0; l < abutton.length; l++)
				{
					gbc.gridx = l;
					container.add(abutton[l], gbc);
				}

			}
			// Weight 0 and 1-pixel side margins keep the extra buttons packed at their preferred
			// size to the right of the main buttons.
			gbc.insets = new Insets(j / 3, 1, j, 1);
			gbc.weightx = 0.0D;
			if(abutton1 != null && (k & 8) == 0)
			{
				for(l = 0; l < abutton1.length; l++)
				{
					gbc.gridx = abutton.length + l;
					container.add(abutton1[l], gbc);
				}

			}
		} else
		{
			initGBC();
			gbc.weightx = gbc.weighty = 1.0D;
			gbc.fill = GridBagConstraints.BOTH;
			// The panel spans one row per main button so the column of buttons sits beside it.
			gbc.gridheight = abutton.length;
			gbc.insets = new Insets(j, i / 3, j, i);
			container.add(jpanel, gbc);
			gbc.gridheight = 1;
			gbc.gridx = 1;
			gbc.insets = new Insets(j, i / 3, j, i);
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0.0D;
			if((k & 8) == 0)
			{
				for(int i1 = 0; i1 < abutton.length; i1++)
				{
					gbc.gridy = i1;
					container.add(abutton[i1], gbc);
				}

			}
		}
	}

	/**
	 * A hook for subclasses. It runs after layout and before the exit buttons get their listeners;
	 * returning false makes createDialogParent drop the dialog and return null.
	 */
	protected boolean initDialog()
	{
		return true;
	}

	/**
	 * Passes the current exitOptions, so custom buttons set earlier are kept.
	 */
	public int showDialog(String s)
	{
		return showDialog(null, s, exitOptions);
	}

	/**
	 * A null button array leaves an existing exitOptions in place, since addDialogPanel only
	 * replaces it when it is null or new buttons are given.
	 */
	public int showDialog(String s, Dimension dimension)
	{
		return showDialog(null, s, null, dimension);
	}

	public int showDialog(Component component, String s)
	{
		return showDialog(component, s, null);
	}

	/**
	 * The extra buttons that follow the exit buttons, in the order help, save, load, and only when
	 * enabled; for example, helpURI set together with paramButtomAtBottom gives {help, save,
	 * load}. It returns null when neither is enabled.
	 */
	protected JButton[] buildExitButtons2()
	{
		int i = (paramButtomAtBottom ? 2 : 0) + (helpURI != null ? 1 : 0);
		if(i == 0)
			return null;
		JButton abutton[] = new JButton[i];
		int j = 0;
		if(helpURI != null)
			abutton[j++] = helpButton;
		if(paramButtomAtBottom)
		{
			abutton[j++] = saveParameterButton;
			abutton[j++] = loadParameterButton;
		}
		return abutton;
	}

	/**
	 * The owner is the component itself when it is a Frame, otherwise its nearest Frame ancestor;
	 * a null component falls back to the application's main frame. DISPOSE_ON_CLOSE makes
	 * closeFrame dispose the window after hiding it.
	 */
	private static JDialog newJDialog(Component component, String s, boolean flag)
	{
		if(component == null)
			component = MainFrame.getMainAppFrame();
		Frame frame;
		if(component instanceof Frame)
			frame = (Frame)component;
		else
			frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, component);
		Frame frame1 = frame;
		JDialog jdialog = new DialogPanelInputContextDialog(frame1, s, flag, frame1);
		jdialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		return jdialog;
	}

	/**
	 * Creates the window, lays out this panel with its buttons and runs initDialog; a refusal
	 * there drops the window and returns null. The window and component listeners are added only
	 * after a successful layout. The escape listener is then added to every text field and
	 * editable combo editor inside the panel.
	 */
	public JDialog createDialogParent(Component component, String s, JButton abutton[])
	{
		dialogParent = newJDialog(component, s, modal);
		if(!addDialogPanel(dialogParent, abutton))
		{
			dialogParent = null;
			return null;
		}
		if((nPosOption & 4) != 0)
			dialogParent.setResizable(false);
		dialogParent.addWindowListener(this);
		dialogParent.addComponentListener(this);
		addEscapeKeyListenerTo(this);
		return dialogParent;
	}

	/**
	 * exitOptions is replaced only when it is unset or new buttons are passed, defaulting to OK
	 * and cancel, and okButton becomes its first entry so setOkEnabled drives that button.
	 * dialogParent must already be set because isAncestorOf is called on it. Parameter and help
	 * buttons are wired only when they are inside that window.
	 */
	public boolean addDialogPanel(Container container, JButton abutton[])
	{
		if(exitOptions == null || abutton != null)
		{
			exitOptions = abutton;
			if(exitOptions == null)
				exitOptions = (new JButton[] {
					okButton, cancelButton
				});
		}
		abutton = exitOptions;
		if(abutton.length > 0)
			okButton = abutton[0];
		addDialogPanel(container, this, abutton, buildExitButtons2(), nPosInsetX, nPosInsetY, nPosOption);
		if(!initDialog())
			return false;
		for(int i = 0; i < abutton.length; i++)
			if(abutton[i] != null)
				abutton[i].addActionListener(this);

		if(dialogParent.isAncestorOf(saveParameterButton))
			saveParameterButton.addActionListener(this);
		if(dialogParent.isAncestorOf(loadParameterButton))
			loadParameterButton.addActionListener(this);
		if(dialogParent.isAncestorOf(helpButton))
			helpButton.addActionListener(this);
		return true;
	}

	/**
	 * If createDialogParent fails, dialogParent is left null and doShowDialog returns -1 without
	 * showing anything.
	 */
	public int showDialog(Component component, String s, JButton abutton[], Dimension dimension)
	{
		createDialogParent(component, s, abutton);
		return doShowDialog(null, dimension);
	}

	public int showDialog(Component component, String s, JButton abutton[])
	{
		return showDialog(component, s, abutton, null);
	}

	public int doShowDialog()
	{
		return doShowDialog(null, null, null);
	}

	/**
	 * Uses defaultFirstFocus as the component that gets focus first.
	 */
	public int doShowDialog(String s)
	{
		return doShowDialog(s, null, defaultFirstFocus);
	}

	public int doShowDialog(String s, Dimension dimension)
	{
		return doShowDialog(s, dimension, defaultFirstFocus);
	}

	public int doShowDialog(String s, Component component)
	{
		return doShowDialog(s, null, component);
	}

	public int doShowDialog(Component component)
	{
		return doShowDialog(null, null, component);
	}

	/**
	 * When true, doShowDialog makes only exitOptions[defaultExitButton] default-capable.
	 */
	public void setOnlyDefaultCapable(boolean flag)
	{
		bOnlyDefaultCapable = flag;
	}

	public void setDefaultFirstFocus(Component cursorcomponent)
	{
		defaultFirstFocus = cursorcomponent;
	}

	/**
	 * Sets exitValue to -1 first, so a dialog closed through its window frame, without an accepted
	 * exit button, returns -1. A zero width or height takes that axis from the packed size; for
	 * example, (400, 0) gives width 400 and the packed height. The dialog is centered on its owner
	 * and OK is evaluated before it appears. The modal show blocks until closeFrame hides it. With
	 * nonShow set, nothing is shown and the current exitValue returns at once.
	 */
	public int doShowDialog(String s, Dimension dimension, Component component)
	{
		JRootPane jrootpane;
		JButton jbutton1;
		exitValue = -1;
		if(dialogParent == null)
			return -1;
		if(dimension != null)
		{
			int j = dimension.width;
			int k = dimension.height;
			if(j == 0 || k == 0)
			{
				dialogParent.pack();
				Dimension dimension1 = dialogParent.getSize();
				if(j == 0)
					j = dimension1.width;
				if(k == 0)
					k = dimension1.height;
			}
			dialogParent.setSize(j, k);
		} else
		{
			dialogParent.pack();
		}
		dialogParent.setLocationRelativeTo(dialogParent.getParent());
		if(s != null)
			dialogParent.setTitle(s);
		setOkEnabled();
		if(bOnlyDefaultCapable && exitOptions != null)
		{
			for(int i = 0; i < exitOptions.length; i++)
				if(exitOptions[i] != null)
					exitOptions[i].setDefaultCapable(i == defaultExitButton);

		}
		JButton jbutton = null;
		// The previous default button is saved here and restored in the finally block, so the swap
		// lasts only while the dialog is shown.
		jrootpane = getRootPane();
		if(jrootpane != null)
		{
			jbutton = jrootpane.getDefaultButton();
			// No default button is set when defaultExitButton is out of range or there are no exit
			// options.
			jbutton1 = defaultExitButton < 0 || exitOptions == null || defaultExitButton >= exitOptions.length ? ((JButton) (null)) : exitOptions[defaultExitButton];
			jrootpane.setDefaultButton(jbutton1);
		}
		// The immediate focus request happens before the window is visible, so firstFocus is kept
		// for componentShown to request focus again.
		firstFocus = component;
		if(component != null)
			component.requestFocus();
		try
		{
			// Modality is applied just before showing, so changes to modal made after the window
			// was created still take effect.
			dialogParent.setModal(modal);
			if(!nonShow)
				dialogParent.show();
		}
		finally
		{
			if(jrootpane != null)
				jrootpane.setDefaultButton(jbutton);
		}
		return exitValue;
	}

	/**
	 * Called only when an item becomes selected; it forwards the combo and the new item to the
	 * hook.
	 */
	protected void onComboboxItemSelected(JComboBox jcombobox, Object obj)
	{
		if(interposeTac != null)
			interposeTac.callProc("onDialogComboboxSelected", null, new Object[] {
				jcombobox, obj
			});
	}

	/**
	 * An empty hook for subclasses; valueChanged re-evaluates OK after it returns.
	 */
	protected void onListSelectionValueChanged(JList jlist, int i, int j, boolean flag)
	{
	}

	/**
	 * An empty hook for subclasses; itemStateChanged re-evaluates OK after it returns.
	 */
	protected void onToggleButtonSelected(JToggleButton jtogglebutton, boolean flag)
	{
	}

	/**
	 * Combos react only to SELECTED, so deselecting the old item does not trigger a second call.
	 * Toggle buttons report both states. Either path then re-evaluates OK. Sources reach this
	 * method through addListenerTo.
	 */
	public void itemStateChanged(ItemEvent itemevent)
	{
		Object obj = itemevent.getSource();
		if(obj == null)
			return;
		if(obj instanceof JComboBox)
		{
			if(itemevent.getID() == ItemEvent.ITEM_STATE_CHANGED && itemevent.getStateChange() == ItemEvent.SELECTED)
			{
				onComboboxItemSelected((JComboBox)obj, ((JComboBox)obj).getSelectedItem());
				setOkEnabled();
			}
		} else
		if(obj instanceof JToggleButton)
			if(itemevent.getID() == ItemEvent.ITEM_STATE_CHANGED)
			{
				if(itemevent.getStateChange() == ItemEvent.SELECTED)
					onToggleButtonSelected((JToggleButton)obj, true);
				else
				if(itemevent.getStateChange() == ItemEvent.DESELECTED)
					onToggleButtonSelected((JToggleButton)obj, false);
				setOkEnabled();
			}
	}

	/**
	 * Fires on every change, including while the selection is still adjusting, and passes the
	 * event's changed index range.
	 */
	public void valueChanged(ListSelectionEvent listselectionevent)
	{
		Object obj = listselectionevent.getSource();
		if(obj == null)
			return;
		if(obj instanceof JList)
		{
			onListSelectionValueChanged((JList)obj, listselectionevent.getFirstIndex(), listselectionevent.getLastIndex(), listselectionevent.getValueIsAdjusting());
			setOkEnabled();
		}
	}

	/**
	 * A single choice in one column, with the first item preselected.
	 */
	public static final int askChoice(String s, String as[])
	{
		return askChoice(s, as, 1, true, 0);
	}

	/**
	 * i is the number of columns (0 counts as 1), flag picks a single choice over multiple, and j
	 * is the initial index, or for multiple choice a bitmask. The row count is rounded up; for
	 * example, 10 items in 3 columns give 4 rows. From 12 rows on, a scrolling list replaces the
	 * button grid. Cancel returns -1. A single choice returns an index; multiple choices return a
	 * bitmask of the checked items.
	 */
	public static final int askChoice(String s, String as[], int i, boolean flag, int j)
	{
		if(as == null)
			return -1;
		DialogPanel dialogpanel = new DialogPanel();
		dialogpanel.nPosInsetX = 32;
		dialogpanel.nPosInsetY = 16;
		int k = as.length;
		if(i == 0)
			i = 1;
		else
			k = k / i + (k % i != 0 ? 1 : 0);
		if(k >= 12)
		{
			dialogpanel.setLayout(new BorderLayout());
			int l = 15;
			if(flag)
			{
				DefaultListModel defaultlistmodel = new DefaultListModel();
				JList jlist = new JList(defaultlistmodel);
				jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				JScrollPane jscrollpane = new JScrollPane(jlist);
				for(int k1 = 0; k1 < as.length; k1++)
				{
					defaultlistmodel.addElement(as[k1]);
					int l1 = as[k1] != null ? as[k1].length() : 0;
					if(l1 > l)
						l = l1;
				}

				jlist.setSelectedIndex(j);
				// The width is (longest label + 1) × 16 pixels with a floor of 15 characters, so
				// the narrowest list is 256 pixels; the height is fixed at 180.
				jscrollpane.setPreferredSize(new Dimension(++l * 16, 180));
				dialogpanel.add(jscrollpane, "Center");
				return dialogpanel.showDialog(s) != 0 ? -1 : jlist.getSelectedIndex();
			}
			JDragableCheckList jdragablechecklist = new JDragableCheckList(false, true);
			JScrollPane jscrollpane1 = new JScrollPane(jdragablechecklist);
			int i1 = 1;
			for(int j1 = 0; j1 < as.length; j1++)
			{
				// Item values are powers of two by position and an item starts checked when its
				// bit is set in j, so the sum of checked values below equals the bitmask that the
				// check-box form returns.
				jdragablechecklist.addItem((j & i1) > 0, as[j1], new Integer(i1));
				i1 <<= 1;
				int i2 = as[j1] != null ? as[j1].length() : 0;
				if(i2 > l)
					l = i2;
			}

			jdragablechecklist.getIntValueItem(true);
			jscrollpane1.setPreferredSize(new Dimension(++l * 16, 180));
			dialogpanel.add(jscrollpane1, "Center");
			if(dialogpanel.showDialog(s) != 0)
				return -1;
			int ai[] = jdragablechecklist.getIntValueItem(true);
			int k2 = 0;
			if(ai != null)
			{
				for(int j2 = 0; j2 < ai.length; j2++)
					k2 += ai[j2];

				return k2;
			} else
			{
				return k2;
			}
		}
		if(flag)
		{
			ButtonGroup buttongroup = new ButtonGroup();
			// The grid has k rows and i columns. The radio answer is the selected position in
			// group order; the check-box answer is the bitmask from getValueOfCheckBox.
			JPanel jpanel = createGridLayoutRadioButton(buttongroup, as, k, i);
			setValueOfRadioButton(buttongroup, j);
			dialogpanel.add(jpanel);
			return dialogpanel.showDialog(s) != 0 ? -1 : getValueOfRadioButton(buttongroup);
		}
		Vector vector = new Vector();
		JPanel jpanel1 = createGridLayoutCheckBox(vector, as, k, i);
		setValueOfCheckBox(vector, j);
		dialogpanel.add(jpanel1);
		return dialogpanel.showDialog(s) != 0 ? -1 : getValueOfCheckBox(vector);
	}

	/**
	 * Items whose toString matches one of the patterns in as through Utilities.likeOneOf start
	 * selected. The panel listens to the list so its check can toggle OK as the selection changes.
	 * The result is the selected indices, or null on cancel. aobj must be non-null.
	 */
	public static int[] mutiSelect(String s, Object aobj[], boolean flag, String as[])
	{
		DialogPanel dialogpanel = new DialogPanel();
		dialogpanel.setLayout(new BorderLayout());
		DefaultListModel defaultlistmodel = new DefaultListModel();
		MutiSelectableList mutiselectablelist = new MutiSelectableList(defaultlistmodel);
		mutiselectablelist.addListSelectionListener(dialogpanel);
		mutiselectablelist.mutiSelectOnControlKeyDown = flag;
		for(int i = 0; i < aobj.length; i++)
		{
			defaultlistmodel.addElement(aobj[i]);
			if(as != null && Utilities.likeOneOf(aobj[i].toString(), as))
				mutiselectablelist.addSelectionInterval(i, i);
		}

		dialogpanel.add(new JScrollPane(mutiselectablelist), "Center");
		dialogpanel.addDialogInputValidCheck(new DefaultDialogInputValidCheck(mutiselectablelist, 5, 0));
		if(dialogpanel.showDialog(s, new Dimension(400, 400)) != 0)
			return null;
		else
			return mutiselectablelist.getSelectedIndices();
	}

	public static final String askText(String s, String s1, String s2, int i, int j)
	{
		return askText(s, s1, s2, i, j, null);
	}

	/**
	 * The field starts with s2 fully selected and is i columns wide, with s1 as its label. A
	 * nonzero j adds a DefaultDialogInputValidCheck built with j and a document listener, so every
	 * edit re-evaluates OK. Each line of s3 becomes a label below the field. The result is the
	 * text, or null on cancel.
	 */
	public static final String askText(String s, String s1, String s2, int i, int j, String s3)
	{
		DialogPanel dialogpanel = new DialogPanel();
		JTextField jtextfield = new JTextField(s2, i);
		jtextfield.selectAll();
		if(j != 0)
		{
			dialogpanel.addListenerTo(jtextfield);
			dialogpanel.addDialogInputValidCheck(new DefaultDialogInputValidCheck(jtextfield, j));
		}
		createPanel(dialogpanel, new String[] {
			s1
		}, new JComponent[] {
			jtextfield
		}, 20, 20, 20, 20, 10, 10);
		if(s3 != null)
		{
			initGBC();
			// gridx 0 with a gridwidth of 2 spans both the label and field columns; the rows start
			// at 1, just below the field.
			gbc.gridx = 0;
			gbc.insets = new Insets(0, 10, 0, 20);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = 2;
			String as[] = Utilities.splitString(s3, '\n');
			for(int k = 0; k < as.length; k++)
			{
				gbc.gridy = k + 1;
				dialogpanel.add(new JLabel(as[k]), gbc);
			}

		}
		return dialogpanel.showDialog(s) != 0 ? null : jtextfield.getText();
	}

	public static final String askText(String s, String s1, String s2, int i)
	{
		return askText(s, s1, s2, i, 0);
	}

	/**
	 * The column count i is ignored, and the fixed check code is passed to
	 * DefaultDialogInputValidCheck. A cancel returns 0.0, and Double.parseDouble throws on text it
	 * cannot parse.
	 */
	public static final double askTextAsDouble(String s, String s1, int i)
	{
		String s2 = askText(s, s1, "", 32, 131077);
		return s2 != null ? Double.parseDouble(s2.trim()) : 0.0D;
	}

	public static final double askTextAsDouble(String s, String s1)
	{
		return askTextAsDouble(s, s1, 0);
	}

	/**
	 * Unlike askTextAsDouble, a cancel gives null, so it can be told apart from an entered 0.
	 */
	public static final Double askTextToDouble(String s, String s1, int i)
	{
		String s2 = askText(s, s1, "", 32, 131077);
		return s2 != null ? Double.valueOf(s2.trim()) : null;
	}

	public static final Double askTextToDouble(String s, String s1)
	{
		return askTextToDouble(s, s1, 0);
	}

	public static final String[] askTextArray(String s, String as[], String as1[], int ai[])
	{
		return askTextArray(s, as, as1, ai, null);
	}

	/**
	 * as holds the labels, and a null array returns null without a dialog. as1 holds initial
	 * texts, with fields beyond its length starting empty. ai holds column widths, defaulting to
	 * 12. ai1 holds per-field check codes, where 0 means no check; when given, it must be at least
	 * as long as as. The result is every field's text, or null on cancel.
	 */
	public static final String[] askTextArray(String s, String as[], String as1[], int ai[], int ai1[])
	{
		String as2[] = null;
		if(as == null)
			return as2;
		DialogPanel dialogpanel = new DialogPanel();
		int i = as.length;
		int j = 0;
		int k = 0;
		if(as1 != null)
			j = as1.length;
		if(ai != null)
			k = ai.length;
		JTextField ajtextfield[] = new JTextField[i];
		for(int l = 0; l < i; l++)
		{
			ajtextfield[l] = new JTextField(l < j ? as1[l] : null, l >= k ? 12 : ai[l]);
			if(ai1 != null && ai1[l] != 0)
			{
				dialogpanel.addListenerTo(ajtextfield[l]);
				dialogpanel.addDialogInputValidCheck(new DefaultDialogInputValidCheck(ajtextfield[l], ai1[l]));
			}
		}

		createPanel(dialogpanel, as, ajtextfield, 20, 20, 20, 20, 10, 10);
		if(dialogpanel.showDialog(s) == 0)
		{
			as2 = new String[i];
			for(int i1 = 0; i1 < i; i1++)
				as2[i1] = new String(ajtextfield[i1].getText());

		}
		return as2;
	}

	/**
	 * Picks the listener that matches the component so its changes re-evaluate OK. Text components
	 * are watched through their document. AbstractButton includes check boxes and radio buttons; a
	 * plain JButton also gets the item listener, but itemStateChanged ignores it. Other component
	 * types are ignored.
	 */
	public void addListenerTo(Component component)
	{
		if(component instanceof JTextComponent)
			addDocumentListener((JTextComponent)component);
		else
		if(component instanceof AbstractButton)
			((AbstractButton)component).addItemListener(this);
		else
		if(component instanceof JComboBox)
			((JComboBox)component).addItemListener(this);
		else
		if(component instanceof JList)
			((JList)component).addListSelectionListener(this);
	}

	/**
	 * Null elements fall through every instanceof test inside addListenerTo and are ignored.
	 */
	public void addListenerTo(JComponent ajcomponent[])
	{
		if(ajcomponent != null)
		{
			for(int i = 0; i < ajcomponent.length; i++)
				addListenerTo(ajcomponent[i]);

		}
	}

	/**
	 * The group's buttons are gathered by getButtonGroupElements; a null group adds nothing.
	 */
	public void addListenerToButtons(ButtonGroup buttongroup)
	{
		if(buttongroup != null)
			addListenerTo(getButtonGroupElements(buttongroup));
	}

	public void addListenerToButtons(Vector vector)
	{
		if(vector != null)
			addListenerTo(getButtonGroupElements(vector));
	}

	/**
	 * Ignores a null component. removeDocumentListener below has no such check, so it needs a
	 * non-null component.
	 */
	public void addDocumentListener(JTextComponent jtextcomponent)
	{
		if(jtextcomponent == null)
			return;
		Document document = jtextcomponent.getDocument();
		if(document != null)
			document.addDocumentListener(this);
	}

	public void removeDocumentListener(JTextComponent jtextcomponent)
	{
		Document document = jtextcomponent.getDocument();
		if(document != null)
			document.removeDocumentListener(this);
	}

	/**
	 * Skips null and non-text entries, so mixed component arrays can be passed as they are.
	 */
	public void addDocumentListener(JComponent ajcomponent[])
	{
		if(ajcomponent != null)
		{
			for(int i = 0; i < ajcomponent.length; i++)
				if(ajcomponent[i] != null && (ajcomponent[i] instanceof JTextComponent))
				{
					Document document = ((JTextComponent)ajcomponent[i]).getDocument();
					if(document != null)
						document.addDocumentListener(this);
				}

		}
	}

	public void removeDocumentListener(JComponent ajcomponent[])
	{
		if(ajcomponent != null)
		{
			for(int i = 0; i < ajcomponent.length; i++)
				if(ajcomponent[i] != null && (ajcomponent[i] instanceof JTextComponent))
				{
					Document document = ((JTextComponent)ajcomponent[i]).getDocument();
					if(document != null)
						document.removeDocumentListener(this);
				}

		}
	}

	/**
	 * All three document callbacks funnel here; a subclass that overrides it should still call
	 * setOkEnabled to keep OK in step with the text.
	 */
	public void onDocumentUpdate(DocumentEvent documentevent)
	{
		setOkEnabled();
	}

	public void insertUpdate(DocumentEvent documentevent)
	{
		onDocumentUpdate(documentevent);
	}

	public void removeUpdate(DocumentEvent documentevent)
	{
		onDocumentUpdate(documentevent);
	}

	public void changedUpdate(DocumentEvent documentevent)
	{
		onDocumentUpdate(documentevent);
	}

	/**
	 * Any failure, whether a null field, empty text or non-numeric text, gives the fallback; for
	 * example, " 12 " gives 12 and "" gives i.
	 */
	public static int getTextFieldInt(JTextField jtextfield, int i)
	{
		try
		{
			return Integer.parseInt(jtextfield.getText().trim());
		}
		catch(Exception exception)
		{
			return i;
		}
	}

	public static int getTextFieldInt(JTextField jtextfield)
	{
		return Integer.parseInt(jtextfield.getText().trim());
	}

	/**
	 * Uses months 1 to 12 and the mutable limitYear and limitMonth, so raising those statics
	 * widens every default date check.
	 */
	public static boolean isValidDate(JTextField ajtextfield[])
	{
		return isValidDate(ajtextfield, 1, 12, limitYear, limitMonth);
	}

	/**
	 * A null field passes. Empty text passes only when flag allows it. Any other text is judged by
	 * Utilities.parseDate.
	 */
	public static boolean isValidDateField(JTextField jtextfield, boolean flag)
	{
		if(jtextfield == null)
			return true;
		String s = jtextfield.getText().trim();
		if(s.length() == 0)
			return flag;
		return Utilities.parseDate(s, null);
	}

	public static void checkValidDateField(JTextField jfield, boolean flag) throws ValidCheckException
	{
		if(!isValidDateField(jfield, flag))
			throw new ValidCheckException("Date error");
		else
			return;
	}

	/**
	 * The fields are laid out as [year, month, day, year2, month2, day2], and checking stops where
	 * the array ends. A year must fall between 1900 and k; a null or non-numeric year reads as 0
	 * and fails. A month must fall between i and j and, in year k, not exceed l. A day is checked
	 * only when its field is present and enabled, against Utilities.getDaysOfMonth for the
	 * preceding year and month; for example, year 1899 fails at once.
	 */
	public static boolean isValidDate(JTextField ajtextfield[], int i, int j, int k, int l)
	{
		if(ajtextfield == null || ajtextfield.length == 0)
			return true;
		int i1 = getTextFieldInt(ajtextfield[0], 0);
		if(i1 < 1900 || i1 > k)
			return false;
		if(ajtextfield.length < 2)
			return true;
		int j1 = getTextFieldInt(ajtextfield[1], 0);
		// A null month field is skipped but leaves j1 at 0, so an enabled day field then fails
		// through the j1 == 0 test.
		if(ajtextfield[1] != null && (j1 < i || j1 > j || i1 == k && j1 > l))
			return false;
		if(ajtextfield.length < 3)
			return true;
		if(ajtextfield[2] != null && ajtextfield[2].isEnabled())
		{
			int k1 = getTextFieldInt(ajtextfield[2], 0);
			if(j1 == 0 || k1 < 1 || k1 > Utilities.getDaysOfMonth(i1, j1))
				return false;
		}
		if(ajtextfield.length < 4)
			return true;
		if(ajtextfield[3] != null)
		{
			// When the second year field is null, i1 keeps the first year, so the second month and
			// day are checked against it.
			i1 = getTextFieldInt(ajtextfield[3], 0);
			if(i1 < 1900 || i1 > k)
				return false;
		}
		if(ajtextfield.length < 5)
			return true;
		if(ajtextfield[4] != null)
		{
			j1 = getTextFieldInt(ajtextfield[4], 0);
			if(j1 < i || j1 > j || i1 == k && j1 > l)
				return false;
		}
		if(ajtextfield.length < 6)
			return true;
		if(ajtextfield[5] != null && ajtextfield[5].isEnabled())
		{
			int l1 = getTextFieldInt(ajtextfield[5], 0);
			if(j1 == 0 || l1 < 1 || l1 > Utilities.getDaysOfMonth(i1, j1))
				return false;
		}
		return true;
	}

	public static void checkValidDate(JTextField ajtextfield[], int i, int j, int k, int l)
		throws ValidCheckException
	{
		if(!isValidDate(ajtextfield, i, j, k, l))
			throw new ValidCheckException("Date error");
		else
			return;
	}

	public static void checkValidDate(JTextField ajtextfield[]) throws ValidCheckException
	{
		if(!isValidDate(ajtextfield))
			throw new ValidCheckException("Date error");
		else
			return;
	}

	public static boolean isValidNumber(JTextField jtextfield, int i)
	{
		if(jtextfield == null)
			return true;
		else
			return Utilities.isValidNumber(jtextfield.getText(), i);
	}

	public static void checkValidNumber(JTextField jtextfield, int i) throws ValidCheckException
	{
		checkValid(isValidNumber(jtextfield, i));
	}

	/**
	 * Passes when at least one row is selected; a null list passes.
	 */
	public static void checkListSelected(JList jlist) throws ValidCheckException
	{
		if(jlist == null)
			return;
		ListSelectionModel listselectionmodel = jlist.getSelectionModel();
		checkValid(listselectionmodel.getMinSelectionIndex() >= 0 && listselectionmodel.getMaxSelectionIndex() >= 0);
	}

	public static void checkListSelected(JList jlist, boolean flag) throws ValidCheckException
	{
		if(flag)
			checkListSelected1(jlist);
		else
			checkListSelected(jlist);
	}

	/**
	 * Requires exactly one selected row. Null or disabled lists pass without a check.
	 */
	public static void checkListSelected1(JList jlist) throws ValidCheckException
	{
		if(jlist == null || !jlist.isEnabled())
		{
			return;
		} else
		{
			ListSelectionModel listselectionmodel = jlist.getSelectionModel();
			checkValid(listselectionmodel.getMinSelectionIndex() >= 0 && listselectionmodel.getMinSelectionIndex() == listselectionmodel.getMaxSelectionIndex());
			return;
		}
	}

	public static void checkValid(boolean flag) throws ValidCheckException
	{
		if(!flag)
			throw new ValidCheckException();
		else
			return;
	}

	/**
	 * Passes for a null or disabled combo, or when an item is selected.
	 */
	public static void checkComboBoxSelected(JComboBox jcombobox) throws ValidCheckException
	{
		checkValid(jcombobox == null || !jcombobox.isEnabled() || jcombobox.getSelectedIndex() >= 0);
	}

	/**
	 * flag true is save mode, with an editable name combo and a third delete button (exit index
	 * 2); false is load mode. s is a comma-separated list of LIKE patterns over defname. The
	 * result is {full name, stored text}, or null on failure, cancel or delete. Rows are read from
	 * defs for this panel's systemId and parameterId.
	 */
	private String[] selectParaeter(boolean flag, String s)
	{
		// The same WHERE clause is reused by the delete statement further down.
		String s1 = (new StringBuffer()).append("where sysid=").append(systemId).append(" and deftype=").append(parameterId).toString();
		Object aobj[][];
		try
		{
			String s2 = (new StringBuffer()).append("select defname,deftext from defs ").append(s1).toString();
			if(s != null)
				s2 = (new StringBuffer()).append(s2).append(" and ").append(Utilities.filterFormat("or", "defname like '%0'", null, s, true)).toString();
			if(MainApp.isDebug)
				Message.out.println(s2);
			// A failed query is reported and gives null, with no dialog shown.
			aobj = JDBC.sqlSelect3(s2);
		}
		catch(Exception exception)
		{
			Message.printException(exception, MainApp.isDebug);
			return null;
		}
		// An exact name without wildcard is resolved directly when it matches at most one row
		if(s != null && s.indexOf('%') < 0)
		{
			if(aobj == null || aobj.length == 0)
				return null;
			if(aobj.length == 1)
				return (new String[] {
					(String)aobj[0][0], Utilities.getAsString(aobj[0][1])
				});
		}
		DialogPanel dialogpanel = new DialogPanel();
		JComboBox jcombobox = new JComboBox();
		String as[] = null;
		if(aobj != null)
		{
			as = Utilities.splitString(s, ',');
			if(as != null)
			{
				for(int k = 0; k < as.length; k++)
					if(as[k].endsWith("%"))
						as[k] = as[k].substring(0, as[k].length() - 1);

			}
			for(int j = 0; j < aobj.length; j++)
				if(aobj[j][0] != null)
				{
					String s3 = (String)aobj[j][0];
					String s5 = s3;
					if(as != null)
					{
						for(int i1 = 0; i1 < as.length; i1++)
							if(s5.startsWith(as[i1]))
							{
								s5 = s5.substring(as[i1].length());
								break;
							}

					}
					jcombobox.addItem(new ValueText(s5, s3));
				}

		}
		createPanel(dialogpanel, new String[] {
			"\u53C2\u6570\u540D"
		}, new Component[] {
			jcombobox
		}, 20, 20, 30, 30, 3, 5);
		Dimension dimension = jcombobox.getPreferredSize();
		// The combo is widened to at least 200 pixels so short or missing names still leave room
		// to type.
		if(dimension.width < 200)
			dimension.width = 200;
		jcombobox.setPreferredSize(dimension);
		dialogpanel.add(jcombobox);
		jcombobox.setEditable(flag);
		// Save mode uses OK, cancel and delete buttons; load mode passes null and gets the default
		// OK and cancel pair.
		JButton abutton[] = flag ? new JButton[] {
			dialogpanel.okButton, dialogpanel.cancelButton, new JButton("\u5220\u9664")
		} : null;
		int l = dialogpanel.showDialog(this, flag ? "\u53C2\u6570\u5B58\u76D8" : "\u88C5\u8F7D\u53C2\u6570", abutton);
		// Only OK (0) and delete (2) continue; cancel and a window close give null.
		if(l != 0 && l != 2)
			return null;
		String s6 = null;
		Object obj = jcombobox.getSelectedItem();
		// Picking a listed entry gives its full stored name. Typed text is a new name and gets
		// paramNamePrefix added in front.
		if(obj instanceof ValueText)
			s6 = (String)((ValueText)obj).getValue();
		else
		if(obj instanceof String)
		{
			s6 = (String)obj;
			if(paramNamePrefix != null)
				s6 = (new StringBuffer()).append(paramNamePrefix).append(s6).toString();
		} else
		{
			return null;
		}
		// It stays null for a name with no stored row and becomes "" for a row with null text;
		// saveParameter tells these apart.
		String s4 = null;
		if(aobj != null)
		{
			for(int l1 = 0; l1 < aobj.length; l1++)
				if(aobj[l1][0] != null && aobj[l1][0].equals(s6))
				{
					try
					{
						s4 = Utilities.getAsString(aobj[l1][1]);
					}
					catch(Exception exception1)
					{
						exception1.printStackTrace(Message.out);
						s4 = null;
					}
					if(s4 == null)
						s4 = "";
					break;
				}

		}
		// Exit option 2 is the delete button
		if(l == 2)
		{
			try
			{
				// Single quotes in the name are doubled inside the SQL literal. A failed delete is
				// ignored and still returns null.
				if(s6 != null)
					JDBC.executeSqlUpdate((new StringBuffer()).append("delete from defs ").append(s1).append(" and defname='").append(s6.replace("'", "''")).append("'").toString());
			}
			catch(Exception exception2) { }
			return null;
		}
		return (new String[] {
			s6, s4
		});
	}

	/**
	 * The window callbacks are empty. The panel is registered on its window by createDialogParent
	 * and showStepDialog, so subclasses can override them.
	 */
	public void windowOpened(WindowEvent windowevent)
	{
	}

	public void windowClosing(WindowEvent windowevent)
	{
	}

	public void windowClosed(WindowEvent windowevent)
	{
	}

	public void windowIconified(WindowEvent windowevent)
	{
	}

	public void windowDeiconified(WindowEvent windowevent)
	{
	}

	public void windowActivated(WindowEvent windowevent)
	{
	}

	public void windowDeactivated(WindowEvent windowevent)
	{
	}

	public void componentResized(ComponentEvent componentevent)
	{
	}

	public void componentMoved(ComponentEvent componentevent)
	{
	}

	/**
	 * Requests focus for the component that doShowDialog recorded, now that the window is visible.
	 */
	public void componentShown(ComponentEvent componentevent)
	{
		if(firstFocus != null)
			firstFocus.requestFocus();
	}

	public void componentHidden(ComponentEvent componentevent)
	{
	}

	/**
	 * Appends to the existing items; a null combo or array does nothing.
	 */
	public static final void addComboBoxItems(JComboBox jcombobox, String as[])
	{
		if(as == null || jcombobox == null)
			return;
		for(int i = 0; i < as.length; i++)
			jcombobox.addItem(as[i]);

	}

	public static final void addComboBoxItems2(JComboBox jcombobox, Object aobj[][])
	{
		addComboBoxItems2(jcombobox, aobj, 0);
	}

	/**
	 * Clears the combo, then adds one item per row as "code:text", or "code" alone when there is
	 * no second column. Empty rows and rows with a null code are skipped. Codes shorter than i get
	 * spaces on the left; for example, code 7 with i 3 and text Name gives "  7:Name". The
	 * getValueOf*2 helpers split on the first ':'.
	 */
	public static final void addComboBoxItems2(JComboBox jcombobox, Object aobj[][], int i)
	{
		try
		{
			jcombobox.removeAllItems();
		}
		catch(Exception exception) { }
		if(aobj == null)
			return;
		for(int j = 0; j < aobj.length; j++)
		{
			String s;
			if(aobj[j].length < 1)
				continue;
			if(aobj[j][0] == null)
				continue;
			s = aobj[j][0].toString();
			if(s.length() < i)
				s = (new StringBuffer()).append(Utilities.stringFromDupChar(' ', i - s.length())).append(s).toString();
			if(aobj[j].length > 1 && aobj[j][1] != null)
				jcombobox.addItem((new StringBuffer()).append(s).append(':').append(aobj[j][1].toString()).toString());
			else
				jcombobox.addItem(s);
		}

	}

	/**
	 * Rows come from JDBC.loadCacheableValues for the default connection and from JDBC.sqlSelect3
	 * otherwise. A failing query throws before the combo is cleared, so its current items stay.
	 */
	public static final void addComboBoxItems2(JComboBox jcombobox, Connection connection, String s)
	{
		try
		{
			if(connection == null || connection == JDBC.getDefaultJdbcConnection())
				addComboBoxItems2(jcombobox, JDBC.loadCacheableValues(s));
			else
				addComboBoxItems2(jcombobox, JDBC.sqlSelect3(connection, s));
		}
		catch(Exception exception)
		{
			exception.printStackTrace(Message.out);
		}
	}

	public static final void addListBoxItems2(DefaultListModel defaultlistmodel, Object aobj[][])
	{
		addListBoxItems2(defaultlistmodel, aobj, 0);
	}

	/**
	 * The list-model twin of addComboBoxItems2, with the same "code:text" format, padding and
	 * skipping rules.
	 */
	public static final void addListBoxItems2(DefaultListModel defaultlistmodel, Object aobj[][], int i)
	{
		try
		{
			defaultlistmodel.removeAllElements();
		}
		catch(Exception exception) { }
		if(aobj == null)
			return;
		for(int j = 0; j < aobj.length; j++)
		{
			String s;
			if(aobj[j].length < 1)
				continue;
			if(aobj[j][0] == null)
				continue;
			s = aobj[j][0].toString();
			if(s.length() < i)
				s = (new StringBuffer()).append(Utilities.stringFromDupChar(' ', i - s.length())).append(s).toString();
			if(aobj[j].length > 1 && aobj[j][1] != null)
				defaultlistmodel.addElement((new StringBuffer()).append(s).append(':').append(aobj[j][1].toString()).toString());
			else
				defaultlistmodel.addElement(s);
		}

	}

	/**
	 * As with the combo version, a failing query leaves the model untouched, since the clearing
	 * happens only after the rows are fetched.
	 */
	public static final void addListBoxItems2(DefaultListModel defaultlistmodel, Connection connection, String s)
	{
		try
		{
			if(connection == null || connection == JDBC.getDefaultJdbcConnection())
				addListBoxItems2(defaultlistmodel, JDBC.loadCacheableValues(s));
			else
				addListBoxItems2(defaultlistmodel, JDBC.sqlSelect3(connection, s));
		}
		catch(Exception exception)
		{
			exception.printStackTrace(Message.out);
		}
	}

	/**
	 * A String item is read as its leading digits through Utilities.getLeftDigit, with no digits
	 * giving 0; an Integer item is returned directly. No selection, or any other item type, gives
	 * -1.
	 */
	public static final int getValueOfComboBox2AsInt(JComboBox jcombobox)
	{
		Object obj = jcombobox.getSelectedItem();
		if(obj == null)
			return -1;
		if(obj instanceof String)
		{
			String s = Utilities.getLeftDigit((String)obj, 0).trim();
			return s.length() == 0 ? 0 : Integer.parseInt(s);
		}
		if(obj instanceof Integer)
			return ((Integer)obj).intValue();
		else
			return -1;
	}

	/**
	 * Selects the first String item whose code, the trimmed text before ':', parses to i. Items
	 * that do not parse are skipped, and with no match the selection is unchanged.
	 */
	public static final void setValueOfComboBox2(JComboBox jcombobox, int i)
	{
		if(jcombobox == null)
			return;
		int j = jcombobox.getItemCount();
		for(int k = 0; k < j; k++)
		{
			Object obj = jcombobox.getItemAt(k);
			if(!(obj instanceof String))
				continue;
			String s = (String)obj;
			int l = s.indexOf(':');
			if(l > 0)
				s = s.substring(0, l);
			try
			{
				if(Integer.parseInt(s.trim()) != i)
					continue;
				jcombobox.setSelectedIndex(k);
			}
			catch(Exception exception)
			{
				continue;
			}
			break;
		}

	}

	/**
	 * Counts the elements in a first pass and fills the array in a second. Elements that are not
	 * JToggleButtons leave null slots, which addListenerTo skips.
	 */
	public static final JToggleButton[] getButtonGroupElements(ButtonGroup buttongroup)
	{
		if(buttongroup == null)
			return null;
		Enumeration enumeration1 = buttongroup.getElements();
		int i = 0;
		for(; enumeration1.hasMoreElements(); i++)
			enumeration1.nextElement();

		JToggleButton ajtogglebutton[] = new JToggleButton[i];
		Enumeration enumeration2 = buttongroup.getElements();
		int j = 0;
		for(j = 0; (j < i) && enumeration2.hasMoreElements();)
		{
			Object obj = enumeration2.nextElement();
			if(obj instanceof JToggleButton)
				ajtogglebutton[j] = (JToggleButton)obj;
			j++;
		}

		return ajtogglebutton;
	}

	/**
	 * Vector.copyInto throws ArrayStoreException if any element is not a JToggleButton.
	 */
	public static final JToggleButton[] getButtonGroupElements(Vector vector)
	{
		JToggleButton ajtogglebutton[] = new JToggleButton[vector.size()];
		vector.copyInto(ajtogglebutton);
		return ajtogglebutton;
	}

	/**
	 * The position counts every element in group order, not only radio buttons, so it matches
	 * indexes from setValueOfRadioButton; no selection gives -1.
	 */
	public static final int getValueOfRadioButton(ButtonGroup buttongroup)
	{
		if(buttongroup == null)
			return -1;
		Enumeration enumeration1 = buttongroup.getElements();
		int i = 0;
		while(enumeration1.hasMoreElements())
		{
			Object obj = enumeration1.nextElement();
			if((obj instanceof JRadioButton) && ((JRadioButton)obj).isSelected())
				return i;
			i++;
		}
		return -1;
	}

	/**
	 * Passes true only to the button at position i and false to all the others.
	 */
	public static final void setValueOfRadioButton(ButtonGroup buttongroup, int i)
	{
		if(buttongroup == null)
			return;
		Enumeration enumeration1 = buttongroup.getElements();
		for(int j = 0; enumeration1.hasMoreElements(); j++)
		{
			Object obj = enumeration1.nextElement();
			if(obj instanceof JRadioButton)
				((JRadioButton)obj).setSelected(j == i);
		}

	}

	/**
	 * Selects the first String item that is exactly s or starts with s followed by ':'; a null s
	 * clears the selection.
	 */
	public static final void setValueOfComboBox2(JComboBox jcombobox, String s)
	{
		if(jcombobox == null)
			return;
		if(s != null)
		{
			String s1 = (new StringBuffer()).append(s).append(':').toString();
			int i = jcombobox.getItemCount();
			for(int j = 0; j < i; j++)
			{
				Object obj = jcombobox.getItemAt(j);
				if((obj instanceof String) && (((String)obj).startsWith(s1) || ((String)obj).equals(s)))
				{
					jcombobox.setSelectedIndex(j);
					break;
				}
			}

		} else
		{
			jcombobox.setSelectedItem(null);
		}
	}

	/**
	 * Splits the selected text at its first colon; for example, "7:North" gives {"7", "North"} and
	 * "7" gives {"7"}. A non-String selection gives null.
	 */
	public static final String[] getValueOfComboBox2(JComboBox jcombobox)
	{
		Object obj = jcombobox.getSelectedItem();
		if(!(obj instanceof String))
			return null;
		String s = (String)obj;
		int i = s.indexOf(':');
		if(i < 0)
			return (new String[] {
				s
			});
		else
			return (new String[] {
				s.substring(0, i), s.substring(i + 1)
			});
	}

	/**
	 * Joins the untrimmed codes of the selected items with commas; for example, "7:A" and "9:B"
	 * give "7,9". Every item must be a String, or the cast throws.
	 */
	public static final String getValueOfList2(JList jlist)
	{
		Object aobj[] = jlist.getSelectedValues();
		StringBuffer stringbuffer = new StringBuffer();
		for(int i = 0; i < aobj.length; i++)
		{
			String s = (String)aobj[i];
			int j = s.indexOf(':');
			if(j >= 0)
				s = s.substring(0, j);
			if(i > 0)
				stringbuffer.append(',');
			stringbuffer.append(s);
		}

		return stringbuffer.toString();
	}

	/**
	 * An item without a colon contributes null at its position.
	 */
	public static final String[] getValueOfList2RightAsArray(JList jlist)
	{
		Object aobj[] = jlist.getSelectedValues();
		String as[] = new String[aobj.length];
		for(int i = 0; i < aobj.length; i++)
		{
			String s = (String)aobj[i];
			int j = s.indexOf(':');
			as[i] = j < 0 ? null : s.substring(j + 1);
		}

		return as;
	}

	public static final String[] getValueOfList2AsArray(JList jlist)
	{
		return getValueOfList2AsStringArray(jlist);
	}

	/**
	 * The same codes as getValueOfList2, trimmed and returned one per element.
	 */
	public static final String[] getValueOfList2AsStringArray(JList jlist)
	{
		Object aobj[] = jlist.getSelectedValues();
		String as[] = new String[aobj.length];
		for(int i = 0; i < aobj.length; i++)
		{
			String s = (String)aobj[i];
			int j = s.indexOf(':');
			if(j >= 0)
				s = s.substring(0, j);
			as[i] = s.trim();
		}

		return as;
	}

	/**
	 * A code that does not parse is printed and left as 0 in the result.
	 */
	public static final int[] getValueOfList2AsIntArray(JList jlist)
	{
		Object aobj[] = jlist.getSelectedValues();
		int ai[] = new int[aobj.length];
		for(int i = 0; i < aobj.length; i++)
		{
			String s = (String)aobj[i];
			int j = s.indexOf(':');
			if(j >= 0)
				s = s.substring(0, j);
			try
			{
				ai[i] = Integer.parseInt(s.trim());
			}
			catch(Exception exception)
			{
				Message.out.println(exception);
			}
		}

		return ai;
	}

	public static final void setValueOfList2(JList jlist, String s)
	{
		setValueOfList2(jlist, Utilities.splitString(s, ','));
	}

	/**
	 * Rebuilds the whole selection: an item is selected exactly when its trimmed code appears in
	 * as. Errors on individual items are swallowed, leaving those rows as they were.
	 */
	public static final void setValueOfList2(JList jlist, String as[])
	{
		jlist.getSelectionModel();
		ListModel listmodel = jlist.getModel();
		int i = listmodel.getSize();
		for(int j = 0; j < i; j++)
		{
			String s = (String)listmodel.getElementAt(j);
			int k = s.indexOf(':');
			if(k >= 0)
				s = s.substring(0, k);
			try
			{
				if(Utilities.findAtStringArray(as, s.trim()) >= 0)
					jlist.addSelectionInterval(j, j);
				else
					jlist.removeSelectionInterval(j, j);
			}
			catch(Exception exception) { }
		}

	}

	/**
	 * Codes that do not parse as integers leave their rows' selection unchanged.
	 */
	public static final void setValueOfList2(JList jlist, int ai[])
	{
		jlist.getSelectionModel();
		ListModel listmodel = jlist.getModel();
		int i = listmodel.getSize();
		for(int j = 0; j < i; j++)
		{
			String s = (String)listmodel.getElementAt(j);
			int k = s.indexOf(':');
			if(k >= 0)
				s = s.substring(0, k);
			try
			{
				if(Utilities.findAtIntArray(ai, Integer.parseInt(s.trim())) >= 0)
					jlist.addSelectionInterval(j, j);
				else
					jlist.removeSelectionInterval(j, j);
			}
			catch(Exception exception) { }
		}

	}

	/**
	 * Gives the text before the first colon, the whole text when there is none, and null for a
	 * non-String selection.
	 */
	public static final String getValueOfComboBoxAsCode(JComboBox jcombobox)
	{
		Object obj = jcombobox.getSelectedItem();
		if((obj != null) && (obj instanceof String))
		{
			int i = ((String)obj).indexOf(':');
			return i >= 0 ? (((String)obj).substring(0, i)) : (String)obj;
		} else
		{
			return null;
		}
	}

	/**
	 * The element at position j is checked when bit j of i is set; for example, i = 5 checks
	 * elements 0 and 2. Elements that are not check boxes still use up a bit position.
	 */
	public static final void setValueOfCheckBox(Vector vector, int i)
	{
		Enumeration enumeration = vector.elements();
		for(int j = 0; enumeration.hasMoreElements(); j++)
		{
			Object obj = enumeration.nextElement();
			if(obj instanceof JCheckBox)
				((JCheckBox)obj).setSelected((i & 1 << j) != 0);
		}

	}

	/**
	 * The inverse of setValueOfCheckBox: each selected check box sets the bit for its position.
	 */
	public static final int getValueOfCheckBox(Vector vector)
	{
		Enumeration enumeration = vector.elements();
		int i = 0;
		for(int j = 0; enumeration.hasMoreElements(); j++)
		{
			Object obj = enumeration.nextElement();
			if((obj instanceof JCheckBox) && ((JCheckBox)obj).isSelected())
				i |= 1 << j;
		}

		return i;
	}

	/**
	 * Walks the component tree. JTextField and JComboBox are tested before Container because both
	 * are Containers; a text field's children are therefore not visited, and a combo gets the
	 * listener on its editor component. Failures while attaching are ignored.
	 */
	public void addEscapeKeyListenerTo(Component component)
	{
		if(component instanceof JTextField)
		{
			try
			{
				((JTextField)component).addKeyListener(escapeKeyListener);
			}
			catch(Exception exception) { }
		} else
		if(component instanceof JComboBox)
		{
			try
			{
				((JComboBox)component).getEditor().getEditorComponent().addKeyListener(escapeKeyListener);
			}
			catch(Exception exception1) { }
		} else
		if(component instanceof Container)
		{
			Component acomponent[] = ((Container)component).getComponents();
			if(acomponent != null)
			{
				for(int i = 0; i < acomponent.length; i++)
					addEscapeKeyListenerTo(acomponent[i]);

			}
		}
	}

	/**
	 * Builds one window with a CardLayout content pane. Each panel gets its own container with its
	 * own exit buttons, added under its index as the card name. All panels share the stepDialogs
	 * array, and ai[i] is panel i's step map. Steps are switched by container visibility. After
	 * the modal show started from panel 0, the result is {visible step, its exitValue}, or {-1,
	 * -1} when no step is visible.
	 */
	public static int[] showStepDialog(Component component, String s, DialogPanel adialogpanel[], int ai[][], Dimension dimension)
	{
		JDialog jdialog = newJDialog(component, s, adialogpanel[0].modal);
		jdialog.getContentPane().setLayout(new CardLayout());
		for(int i = 0; i < adialogpanel.length; i++)
		{
			adialogpanel[i].dialogParent = jdialog;
			adialogpanel[i].stepContainer = new JPanel();
			// dialogParent is assigned first because addDialogPanel calls isAncestorOf on it.
			adialogpanel[i].addDialogPanel(adialogpanel[i].stepContainer, null);
			jdialog.getContentPane().add(adialogpanel[i].stepContainer, (new StringBuffer()).append(i).toString());
			adialogpanel[i].stepDialogs = adialogpanel;
			adialogpanel[i].stepGoMap = ai[i];
			jdialog.addWindowListener(adialogpanel[i]);
		}

		// Makes panel 0's container the only visible one and sets its step buttons before the
		// window appears.
		adialogpanel[0].replaceSetpContainer();
		// Panel 0's settings, such as its default button and focus, apply to the shown window, and
		// this call blocks until a step closes it.
		adialogpanel[0].doShowDialog(s, dimension);
		int ai1[] = {
			-1, -1
		};
		for(int j = 0; j < adialogpanel.length; j++)
		{
			if(adialogpanel[j].stepContainer.getParent() != jdialog.getContentPane() || !adialogpanel[j].stepContainer.isVisible())
				continue;
			ai1[0] = j;
			ai1[1] = adialogpanel[j].exitValue;
			break;
		}

		return ai1;
	}

	/**
	 * A mapped exit option is enabled only when its target step index is 0 or above; for example,
	 * a map of {2, -1} disables exit option 2.
	 */
	protected void enableStepButton()
	{
		if(stepGoMap == null)
			return;
		for(int i = 0; i < stepGoMap.length; i += 2)
			exitOptions[stepGoMap[i]].setEnabled(stepGoMap[i + 1] >= 0);

	}

	/**
	 * Shows only this panel's container among the steps, then invalidates the content pane so it
	 * lays out again. Outside step mode, stepContainer is null and nothing happens.
	 */
	protected void replaceSetpContainer()
	{
		if(dialogParent == null || stepContainer == null)
			return;
		for(int i = 0; i < stepDialogs.length; i++)
			stepDialogs[i].stepContainer.setVisible(stepDialogs[i] == this);

		dialogParent.getContentPane().invalidate();
		enableStepButton();
	}

	/**
	 * An out-of-range target is ignored, but onExit still returns false, so the dialog stays on
	 * the current step.
	 */
	private void replaceSetpContainer(int i)
	{
		if(stepDialogs != null && i >= 0 && i < stepDialogs.length)
			stepDialogs[i].replaceSetpContainer();
	}

	/**
	 * Shared by every static layout helper and reset by initGBC; its contents are valid only
	 * between a helper's initGBC call and its last add.
	 */
	public static final GridBagConstraints gbc = new GridBagConstraints();
	/**
	 * When non-null, the help button joins the extra buttons; its clicks reach onActionPerformed.
	 */
	public String helpURI;
	/**
	 * Suffix label texts indexed by field position (0 year, 1 month, 2 day), used by
	 * createDatePanel.
	 */
	public static String labelYearMonthDay[] = {
		"\u5E74", "\u6708", "\u65E5"
	};
	/**
	 * The fixed bounds; limitYear and limitMonth below are the mutable copies read by isValidDate
	 * and the year spinner's upper bound.
	 */
	public static final int LIMITYEAR = 2090;
	public static final int LIMITMONTH = 12;
	public static int limitYear = 2090;
	public static int limitMonth = 12;
	/**
	 * The shared default storage for date dialogs, with six slots for two rows of year, month and
	 * day.
	 */
	public static int dateValue[] = new int[6];
	Tac interposeTac;
	/**
	 * Stays -1 until an exit button is accepted; doShowDialog resets it on every show.
	 */
	protected int exitValue = -1;
	DialogInputValidCheck dialogInputCheck[];
	protected int systemId;
	private int parameterId = 100;
	/**
	 * Each row holds {key, Integer mode or null, component}, in registration order.
	 */
	private Object paramComponent[][];
	/**
	 * Prepended to typed names when saving and, followed by '%', used as the default name filter.
	 */
	public String paramNamePrefix;
	/**
	 * When set, loadParameter() uses it as the name filter in place of the prefix pattern.
	 */
	public String loadParamFilter;
	/**
	 * Above zero while a load is in progress, which makes setOkEnabled do nothing.
	 */
	private int countLockSetOkEnabled;
	/**
	 * Adds the save and load buttons after the exit buttons.
	 */
	public boolean paramButtomAtBottom;
	public boolean modal;
	boolean bOnlyDefaultCapable;
	/**
	 * The component doShowDialog focuses first, used by the overloads that take no focus argument.
	 */
	protected Component defaultFirstFocus;
	private Component firstFocus;
	/**
	 * When true, doShowDialog prepares the dialog but never shows it.
	 */
	public boolean nonShow;
	protected KeyListener enterKeyListener;
	protected KeyListener escapeKeyListener;
	/**
	 * Set only in step mode: the panel that holds this step, whose visibility marks the current
	 * step.
	 */
	private Container stepContainer;
	/**
	 * The same array in every step panel, so any step can switch to any other.
	 */
	protected DialogPanel stepDialogs[];
	// Pairs of exit option index and the index of the step it switches to
	int stepGoMap[];

}
