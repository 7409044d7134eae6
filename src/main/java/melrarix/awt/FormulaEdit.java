/*
 * A dialog panel for editing a formula: a text area, an SnMultEdit or else a plain JTextArea, sits
 * below a row of up to three single-selection lists holding defined names, functions and fields.
 * Double-clicking a list entry inserts it into the text. The constructors fill the lists after
 * initial() has laid them out. The field list pane exists only when the five-argument constructor
 * created fieldList first. doAidInput and the static helpers show the panel modally and return the
 * edited text, or null when the dialog is not confirmed.
 */
package melrarix.awt;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import melrarix.util.AidInputer;
import melrarix.util.wtool.SnMultEdit;

/**
 *  公式编辑窗
 */

public class FormulaEdit extends DialogPanel implements
	MouseListener, AidInputer
{
	public FormulaEdit(String title, String[] defineItems, String[] funcItems)
	{
		// The cast picks the formula-first four-argument constructor over the one taking three
		// arrays, so this form shows no field list.
		this(title, (String) null, defineItems, funcItems);
	}

	public FormulaEdit(String title, String[] defineItems, String[] funcItems, String[] fieldItems)
	{
		this(title, null, defineItems, funcItems, fieldItems);
	}

	public FormulaEdit(String title, String formula, String[] defineItems, String[] funcItems,
		String[] fieldItems)
	{
		// fieldList must exist before initial() runs, because initial() builds the field pane only
		// when fieldList is non-null.
		fieldList = new JList(new DefaultListModel());
		formuText = null;
		this.title = title;
		try {
			// Any Throwable, errors included, falls back to a plain JTextArea holding the same
			// text, so formuText is never null once construction finishes.
			formuText = new SnMultEdit(formula);
		} catch (Throwable t)
		{
			formuText = new JTextArea(formula);
		}
		this.nPosOption = 1;
		this.nPosInsetY = 10;
		this.nPosInsetX = 10;
		this.initial();

		// Here a null array hides its pane, while null entries go into the define and function
		// lists as they are; only the field list skips them.
		if (defineItems != null)
		{
			DefaultListModel dt = (DefaultListModel) defineList.getModel();
			for (int i = 0; i < defineItems.length; i++)
				dt.addElement(defineItems[i]);
		}
		else
		{
			jscrollpane.setVisible(false);
		}
		if (funcItems != null)
		{

			DefaultListModel dt = (DefaultListModel) funcList.getModel();
			for (int i = 0; i < funcItems.length; i++)
				dt.addElement(funcItems[i]);
		}
		else
		{
			jscrollpane1.setVisible(false);
		}
		if (fieldItems != null)
		{

			DefaultListModel dt = (DefaultListModel) fieldList.getModel();
			for (int i = 0; i < fieldItems.length; i++)
				if (fieldItems[i] != null)
					dt.addElement(fieldItems[i]);
		}
		else
		{
			jscrollpane11.setVisible(false);
		}
	}

	/**
	 * Never assigns fieldList, so it stays null and no field pane is built; a null array here
	 * leaves its empty pane visible instead of hiding it.
	 */
	public FormulaEdit(String title, String formula, String[] defineItems, String[] funcItems)
	{
		formuText = null;
		this.title = title;
		try {
			formuText = new SnMultEdit(formula);
		} catch (Throwable t)
		{
			formuText = new JTextArea(formula);
		}
		this.nPosOption = 1;
		this.nPosInsetY = 10;
		this.nPosInsetX = 10;
		this.initial();

		if (defineItems != null)
		{
			DefaultListModel dt = (DefaultListModel) defineList.getModel();
			for (int i = 0; i < defineItems.length; i++)
				dt.addElement(defineItems[i]);
		}
		if (funcItems != null)
		{

			DefaultListModel dt = (DefaultListModel) funcList.getModel();
			for (int i = 0; i < funcItems.length; i++)
				dt.addElement(funcItems[i]);
		}
	}

public String getFormula()
{
	return formuText.getText();
}

	//变量集
	public JScrollPane jscrollpane = null;
	//功能列表
	public JScrollPane jscrollpane1 = null;
	//字段列表
	public JScrollPane jscrollpane11 = null;
	private JList defineList = new JList(new DefaultListModel());
	private JList funcList = new JList(new DefaultListModel());
	//只有带字段列表的构造方法才会创建
	private JList fieldList;
	//公式
	private JTextArea formuText;
	private String title;

/**
 * Each list pane prefers 200x160. The insets set after the first pane give the second and third an
 * 8-pixel left gap. The second initGBC call resets the constraints so the 400x200 formula area can
 * span three columns in row 3.
 */
void initial()
{
	
	this.setLayout(new GridBagLayout());
	initGBC();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1;
	gbc.weighty = 1;

	gbc.gridy = 2;
	Dimension d = new Dimension(200, 160);

	jscrollpane = new JScrollPane(defineList);
	jscrollpane.setPreferredSize(d);
	this.add(jscrollpane, gbc);
	defineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	defineList.addMouseListener(this);

	gbc.insets = new Insets(0, 8, 0, 0);
	jscrollpane1 = new JScrollPane(funcList);
	jscrollpane1.setPreferredSize(d);
	this.add(jscrollpane1, gbc);
	funcList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	funcList.addMouseListener(this);
	if (fieldList != null)
	{
		jscrollpane11 = new JScrollPane(fieldList);
		jscrollpane11.setPreferredSize(d);
		this.add(jscrollpane11, gbc);
		fieldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fieldList.addMouseListener(this);
	}

	initGBC();
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.weightx = 1;
	gbc.weighty = 1;
	gbc.insets = new Insets(8, 0, 0, 0);

	gbc.gridy = 3;
	gbc.gridwidth = 3;
	JScrollPane formulaScrollPane = new JScrollPane(formuText);
	formulaScrollPane.setPreferredSize(new Dimension(400, 200));
	add(formulaScrollPane, gbc);
}

	public void mouseClicked(MouseEvent e)
	{
		Object o = e.getSource();
		if ( (o != funcList) && (o != defineList) && (o != fieldList))
			return;

		if (e.getClickCount() == 2)
		{
			if (o == fieldList)
			{
				// Field entries may carry a description after a colon, and only the part before
				// the first colon is inserted, so "amount:total" inserts "amount"; unlike the
				// other lists, focus is not moved to the formula here.
				String str = (String) ( (JList) o).getSelectedValue();
				if (str != null)
				{
					int i = str.indexOf(":");
					if (i >= 0)
						str = str.substring(0, i);
					insertWord(str);
				}
			}
			else
			{
				insertWord( (String) ( (JList) o).getSelectedValue());
				formuText.requestFocus();
			}
		}
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	void insertWord(String str)
	{
		if ( (str == null) || (str.length() <= 0))
			return;
		formuText.replaceSelection(str);
	}

	/**
	 * The type argument is unused. The text is reset to initData on each call, with null treated
	 * as empty, and a dialog parent is created only while dialogParent is null.
	 */
	public String doAidInput(Component parent, String initData, int type)
	{
		if (initData == null)
			initData = "";
		formuText.setText(initData);

		if (dialogParent == null)
			createDialogParent(parent, this.title, null);
		if (doShowDialog(this.title) != JOptionPane.OK_OPTION)
			return null;
		return formuText.getText();
	}
/**
 * Builds a fresh editor with a field list and shows it modally with xbzh appended in parentheses,
 * so "A1" gives "公式编辑(A1)"; the text is returned only on OK, otherwise null.
 */
public static String getFormulax(String formula, String xbzh, String []defineItems, String[] funcItems, String[] fieldItems)
{
	FormulaEdit ed = new FormulaEdit(null, formula, defineItems, funcItems, fieldItems);
	String ts = "公式编辑";
	if (xbzh != null) ts += "("+xbzh+")";
	if (ed.showDialog(ts) == JOptionPane.OK_OPTION)
	{
		return ed.getFormula();
	}
	return null;
}

/**
 * Same as getFormulax but built with the four-argument constructor, so no field list appears.
 */
public static String getFormula(String formula, String xbzh, String []defineItems, String[] funcItems)
{
	FormulaEdit ed = new FormulaEdit(null, formula, defineItems, funcItems);
	String ts = "公式编辑";
	if (xbzh != null) ts += "("+xbzh+")";
	if (ed.showDialog(ts) == JOptionPane.OK_OPTION)
	{
		return ed.getFormula();
	}
	return null;
}
}
