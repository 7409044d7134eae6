/*
 * Shows a horizontal row of ImageButton controls, one per row of the command table, and forwards
 * each button's mouse events back to that button's own state methods. Row i supplies the button
 * label at cmd[i][0] and its action command at cmd[i][1]. Buttons are placed by hand, left to
 * right, and the panel's preferred height follows the last button. Every handler ignores
 * right-button events. A left click that the button accepts reaches actionCommand, which does
 * nothing here; a subclass that overrides it receives the clicked button.
 */
package talbevex.ERPTrade;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import quararo.imagebutton.ImageButton;
import quararo.imagebutton.ImageCode;

public class ImageButtonPanel  extends JPanel  implements MouseListener
{
	public ImageButton[]   cmdInfor;;  //先求出总共的操作命令个数，再创建一个数组
	public String cmd[][];

	///////////////////////////////////////////////////////////////////////////////////
	// 构造函数
	///////////////////////////////////////////////////////////////////////////////////
	public ImageButtonPanel(String cmd[][])
	{
		// With no layout manager, the setLocation calls and each button's own size decide
		// placement; any layout manager would replace those positions.
		setLayout(null);
		this.cmd=cmd;
		cmdInfor = new ImageButton[cmd.length]; //提高效率，而且避免命令间的混乱
		int with=20,height=5;
		for (int i=0;i<cmdInfor.length;i++)
		{
			cmdInfor[i] = new ImageButton( ImageCode.dot, cmd[i][0] );
			cmdInfor[i].setFont(new Font("Dialog", Font.PLAIN, 14));
			cmdInfor[i].setLocation(with, height);
			cmdInfor[i].setVisible(true);
			cmdInfor[i].addMouseListener(this);
			cmdInfor[i].setActionCommand(cmd[i][1]);
			add(cmdInfor[i]);
			// The next x is this button's width plus a 20-pixel gap, so buttons 60 wide land at x
			// = 20, 100, 180.
			with+=cmdInfor[i].getSize().width+20;
		}
		// The width is a fixed 22. The height is the last button's height plus 5 above and 5
		// below. An empty cmd array fails here on index -1.
		setPreferredSize( new Dimension(22, cmdInfor[cmd.length-1].getSize().height+2*height));
	}

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of the MouseListener interface
    ////////////////////////////////////////////////////////////////////////////////
    public void mouseClicked( MouseEvent me )
    {
		// The modifiers are compared for equality, so only events whose modifiers are exactly
		// BUTTON3_MASK return early.
		if(me.getModifiers()==MouseEvent.BUTTON3_MASK)return;
		// The scan also stops at the first null slot.
		for(int i = 0; i<cmdInfor.length && cmdInfor[i] != null; i++ )
			{
				if( me.getSource() == cmdInfor[i] )
				{
				  	// actionCommand runs only when the button's setClicked reports true.
				  	if(cmdInfor[i].setClicked() )
				  			actionCommand(cmdInfor[i]);
				 }
			}

    }

    /**
     * Does nothing in this class. Override it to react to a click that a button accepted.
     */
    public void actionCommand(ImageButton ccc)
    {
    }

    public void mouseExited( MouseEvent me )
    {
		if(me.getModifiers()==MouseEvent.BUTTON3_MASK)return;
		for(int i = 0; i<cmdInfor.length && cmdInfor[i] != null; i++ )
			{
				if( me.getSource() == cmdInfor[i] )
				{
				  	if(cmdInfor[i].setExited() )
		                ;
				 }
			}

    }

    public void mouseEntered( MouseEvent me )
    {
		if(me.getModifiers()==MouseEvent.BUTTON3_MASK)return;
		Point mouse = me.getPoint();
		// The panel's bounds, in its parent's coordinates, are passed along with the mouse point,
		// which is relative to the button.
		Rectangle frame = getBounds();
		for(int i = 0; i<cmdInfor.length && cmdInfor[i] != null; i++ )
			{
				if( me.getSource() == cmdInfor[i] )
				{
				  	if(cmdInfor[i].setEntered(mouse, frame) )
	                    ;
				 }
			}

	}

    public void mousePressed( MouseEvent me )
    {
		if(me.getModifiers()==MouseEvent.BUTTON3_MASK)return;
		for(int i = 0; i<cmdInfor.length && cmdInfor[i] != null; i++ )
			{
				if( me.getSource() == cmdInfor[i] )
				{
					if(cmdInfor[i].setPressed() )
	                    ;
				 }
			}
    }

    public void mouseReleased( MouseEvent me )
    {
		if(me.getModifiers()==MouseEvent.BUTTON3_MASK)return;
		Point mouse = me.getPoint();
		for(int i = 0; i<cmdInfor.length && cmdInfor[i] != null; i++ )
			{
				if( me.getSource() == cmdInfor[i] )
				{
					if(cmdInfor[i].setReleased( mouse ) )
	                    ;
				 }
			}
    }
}
