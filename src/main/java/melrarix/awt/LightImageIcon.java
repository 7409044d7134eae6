/*
 * Image icon that draws one pixel down and right while unlit, and at its own position inside a
 * raised white 3D frame while lit.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

public class LightImageIcon extends ImageIcon
{
    private boolean light;
    
    public void setLight(boolean light, Component c)
    {
    	// Repaints only when the state changes, and a null component skips the repaint.
    	if(this.light != light)
    	{
    		this.light = light;
	    	if(c!=null)c.repaint();
    	}
    }
    
    public boolean isLight()
    {
    	return light;
    }
    
    public synchronized void paintIcon(Component c, Graphics g, int x, int y)
    {
    	final int b = light ? 0 : 1;
	super.paintIcon(c, g, x + b, y + b);
	if(light)
	{
		g.setColor(Color.white);
		g.draw3DRect(x, y, getIconWidth() - 1, getIconHeight() - 1, true);
	}
    }
}
