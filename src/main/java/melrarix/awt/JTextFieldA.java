/*
 * Extends a text field with optional arrow buttons at its right edge, and the field acts as its
 * own layout manager and as its own key and action listener. Bits of the arrow type choose the
 * buttons: 1 adds a south button and 2 adds a north button. The north button and the Up key step
 * an integer within a spin range. The south button opens the aid inputer, or steps down when there
 * is none. A value from the aid inputer may be stored whole in the public text field while only
 * part of it is shown, and getText then returns the stored value.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicArrowButton;

import melrarix.util.AidInputer;
import melrarix.util.Message;

import talbevex.ERPTrade.CodeDialog;

/**
 * 增强型JTextField.
 */

public class JTextFieldA
    extends JTextField
    implements LayoutManager, Serializable, KeyListener,ActionListener
{

    /**
     * Only setAidArrowType creates or removes these buttons; each is null while its bit is clear,
     * and getAidArrowType and keyPressed test for that.
     */
    protected JButton northButton = null;
    protected JButton southButton = null;

    /**
     * Spin settings read by incIntValue; the range is inclusive, and stepping is disabled while
     * max is not above min, as it is with both values at 0 after construction.
     */
    protected boolean bSpinWrap = true;
    protected int minSpinValue = 0;
    protected int maxSpinValue = 0;

    protected AidInputer aidInputer = null;

    /**
     * When set, an aid result containing a colon is shown only from after its first colon.
     */
    boolean showNameOnly;

    // The field lays out its own arrow buttons; external layout managers are ignored.
    public void setLayout(LayoutManager mgr)
    {
    }
    
    public JTextFieldA(int cols, AidInputer aidInputer)
    {
	// The argument is passed on as the arrow type, not the column count, and columns is 0, so
	// getPreferredSize keeps the superclass width.
	this(null, 0, cols, aidInputer);
    }

    public JTextFieldA(AidInputer aidInputer)
    {
	// Arrow type 1 gives only the south button.
	this(null, 0, 1, aidInputer);
    }

    public JTextFieldA(String initialText, int columns, int aidArrowType,
		       AidInputer aidInputer)
    {
	super(initialText, columns);
	try
	{
	    // Exceptions from the button setup are printed to Message.out instead of escaping the
	    // constructor.
	    setAidArrowType(aidArrowType);
	    this.aidInputer = aidInputer;
	    // super.setLayout is needed because the overridden setLayout ignores every manager.
	    super.setLayout(this);

	    addKeyListener(this);
	}
	catch (Exception e)
	{
	    e.printStackTrace(Message.out);
	}
    }

    public JTextFieldA()
    {
	// Passes 3 as the arrow type, which gives both buttons and no aid inputer.
	this(3, null);
    }

    /**
     * Blank or unparsable text counts as 0. Example with the range 0..9: from 9, a step of 1 gives
     * 10, which wraps to 0, and from 0 a step of -1 wraps to 9; without wrap the text stays as it
     * was.
     */
    protected void incIntValue(int incVal)
    {
	if (maxSpinValue <= minSpinValue)
	    return;
	try
	{
	    String val = getText().trim();
	    int nv = 0;
	    if (val.length() > 0)
	    {
		try
		{
		    nv = Integer.parseInt(val);
		}
		catch (Exception exp)
		{
		}
	    }

	    nv += incVal;
	    if ((nv < minSpinValue) || (nv > maxSpinValue))
	    {
		if (bSpinWrap)
		{
		    nv = (nv >= minSpinValue) ? minSpinValue : maxSpinValue;
		}
		else
		    return;
	    }
	    setText(Integer.toString(nv));
	}
	catch (Exception exp)
	{
	    exp.printStackTrace();
	}
    }
    
    public void setShowNameOnly(boolean bnameonly)
    {
    	showNameOnly = bnameonly;
    }

    public void setReplaceSelectionMode(boolean bRsm)
    {
    	replaceSelectionMode = bRsm;
    }

    /**
     * Full value from the aid inputer, or null; while it is non-null getText returns it in place
     * of the display, and Delete on a non-editable field clears it.
     */
    public String text;
    boolean replaceSelectionMode;

    public void actionPerformed(ActionEvent ev)
    {
        // Focus is taken first, so the field gets the keyboard after a click on an arrow.
        requestFocus();
    	if (ev.getSource() == northButton)
	    incIntValue(1);
	else if (ev.getSource() == southButton)
	{
	    if (aidInputer != null)
	    {
		String sret = aidInputer.doAidInput(this, getText(), 0);
		// For a CodeDialog the stored value is replaced even by a null result, and getText then
		// falls back to the displayed text.
		if (aidInputer instanceof CodeDialog)text=sret;
		if (sret != null)
		{
		    int p;
		    // Example: with showNameOnly and the result A01:Widget, A01:Widget is stored and
		    // Widget is shown.
		    if (showNameOnly && (p = sret.indexOf(':')) >= 0)
		    {
		    	text = sret;
		    	sret = sret.substring(p+1);
		    }
		    // These change only the display, so the stored value set above is kept.
		    if(replaceSelectionMode)
		    	super.replaceSelection(sret);
		    else
		    	super.setText(sret);
		}
	    }
	    else
		incIntValue(-1);
	}
    }

  /**
   * Returns the stored full value if one was set by the aid inputer,
   * otherwise the displayed text.
   */
  public String getText()
  {
    return text!=null ? text :  super.getText();
  }
    
    public String getTextA()
    {
    	return super.getText();
    }

    public int getAidArrowType()
    {
	// Bit 1 is set when the south button exists and bit 2 when the north one does.
	return ((southButton == null) ? 0 : 1) |
	    ((northButton == null) ? 0 : 2);
    }

    public void setAidArrowType(int nType)
    {
	if (getAidArrowType() == nType)
	    return;

	// Unwanted buttons are removed before missing ones are made, so going from 1 to 2 swaps one
	// button for the other.
	if (((nType & 1) == 0) && (southButton != null))
	{
	    remove(southButton);
	    southButton = null;
	}

	if (((nType & 2) == 0) && (northButton != null))
	{
	    remove(northButton);
	    northButton = null;
	}

	if (((nType & 1) != 0) && (southButton == null))
	{
	    southButton = new BasicArrowButton(BasicArrowButton.SOUTH);
	    southButton.addActionListener(this);
	    // New buttons copy the field's enabled state, and setEnabled keeps them in step
	    // afterwards.
	    southButton.setEnabled(isEnabled());
	    southButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    add(southButton);
	    southButton.setForeground(Color.blue);
	}

	if (((nType & 2) != 0) && (northButton == null))
	{
	    northButton = new BasicArrowButton(BasicArrowButton.NORTH);
	    northButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    northButton.addActionListener(this);
	    northButton.setEnabled(isEnabled());
	    add(northButton);
	}
	// Invalidation makes layoutContainer recompute the margin and the button bounds.
	invalidate();
    }

    public void setEnabled(boolean boo)
    {
    	super.setEnabled(boo);

    	if (southButton != null)
    		southButton.setEnabled(boo);

    	if (northButton != null)
    		northButton.setEnabled(boo);
    }
    
    public boolean isSpinWrap()
    {
	return bSpinWrap;
    }

    public void setSpinWrap(boolean spinWrap)
    {
	bSpinWrap = spinWrap;
    }

    public int getMinSpinValue()
    {
	return minSpinValue;
    }

    public int getMaxSpinValue()
    {
	return maxSpinValue;
    }

    public void setMinSpinValue(int val)
    {
	minSpinValue = val;
    }

    public void setMaxSpinValue(int val)
    {
	maxSpinValue = val;
    }

    public void setSpinRange(int min, int max)
    {
	minSpinValue = min;
	maxSpinValue = max;
    }

    public AidInputer getAidInputer()
    {
	return aidInputer;
    }

    public void setAidInputer(AidInputer aidInptr)
    {
	aidInputer = aidInptr;
    }

    //----- LayoutManager interface
    //
    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public Dimension preferredLayoutSize(Container parent)
    {
	return parent.getPreferredSize();
    }

    public Dimension minimumLayoutSize(Container parent)
    {
	return parent.getMinimumSize();
    }

    public void layoutContainer(Container parent)
    {
	final int btnWidth = 2;
	int type = getAidArrowType();
	if (type == 0)
	    return;

	Dimension d = getSize();
	// Example at height 20: buttongap is 16, so a single button is 16 by 16 at x width-18, y 2,
	// with a right margin of 24; two buttons are each 12 wide and 8 high, at y 2 and 10, with a
	// right margin of 18.
	int buttongap = d.height - (2 * btnWidth);

	setMargin(new Insets(0, 1, 0, (type != 3) ? (d.height + 4) : (d.height * 3/ 4+ 3)));

	if ((type == 1) || (type == 2))
	{
	    if (southButton != null)
		southButton.setBounds( (btnWidth + d.width - 2 * btnWidth) -
				      buttongap, btnWidth,
				      buttongap, buttongap);
            else if (northButton != null)
		northButton.setBounds( (btnWidth + d.width - 2 * btnWidth) -
				      buttongap, btnWidth,
				      buttongap, buttongap);
	}
	if (type == 3)
	{
	    northButton.setBounds( (btnWidth + d.width - 2 * btnWidth) -
				  (buttongap * 3/ 4), btnWidth,
				  (buttongap * 3/ 4), buttongap/2);
	    southButton.setBounds( (btnWidth + d.width - 2 * btnWidth) -
				  (buttongap * 3/ 4 ), btnWidth + buttongap/2,
				  (buttongap * 3/ 4), buttongap/2);
	}
    }

    //----- KeyListener interface
    //
    public void keyPressed(KeyEvent evt)
    {
	int keyCode = evt.getKeyCode();
	// Up and Down step the value only when both buttons exist.
	if (northButton != null && southButton != null)
	{
	    if (keyCode == KeyEvent.VK_UP)
		incIntValue(1);
	    else if (keyCode == KeyEvent.VK_DOWN)
		incIntValue(-1);
	}
	if (aidInputer != null)
	{
	    // F7 calls the aid inputer in mode 1 and F8 in mode 0; -1 means no call.
	    byte aidMode = (byte) -1;
	    if (keyCode == KeyEvent.VK_F7)
		aidMode = (byte) 1;
	    else if (keyCode == KeyEvent.VK_F8)
		aidMode = (byte) 0;
	    else if (keyCode == KeyEvent.VK_DELETE &&! isEditable())
	    {
		text = null;
		setText("");
	    }
	    if (aidMode >= 0)
	    {
		// The result goes through setText, which leaves the stored value as it was.
		String sret = aidInputer.doAidInput(this, getText(), aidMode);
		if (sret != null)
		    setText(sret);
	    }
	}
    }

    public void keyReleased(KeyEvent evt)
    {
    }

    public void keyTyped(KeyEvent evt)
    {
    }

    public Dimension getMinimumSize()
    {
	// The minimum equals the preferred size, so layouts do not shrink the field below the space
	// its buttons need.
	return getPreferredSize();
    }

    public Dimension getPreferredSize()
    {
	synchronized (getTreeLock())
	{
	    Dimension d = super.getPreferredSize();
	    // Example: 10 columns of width 7 at height 20 give 70, plus 21 for one button or 19 for
	    // two; heights below 10 are treated as 10.
	    int nc = getColumns();
	    if (nc != 0)
		d.width = nc * getColumnWidth();
	    int type = getAidArrowType();
	    if (type > 0)
	    {
		int colh = d.height;
		if (colh < 10)
		    colh = 10;
		d.width += 1 + ( (type != 3) ? colh : (colh * 3 / 4 + 3));
	    }
	    return d;
	}
    }
}
