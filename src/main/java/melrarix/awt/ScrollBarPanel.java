/*
 * Container that lays out a view component with optional scroll bars: bit 1 of the type adds a
 * vertical bar on the right and bit 2 a horizontal bar at the bottom. A view that is a Table is
 * handed the bars it should drive. doLayout fits the bars to the edges and gives the view the
 * rest.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

import melrarix.table.Table;

public class ScrollBarPanel extends JComponent
{
    protected Component     viewComponent;
    protected JScrollBar    verticalScrollBar;
    protected JScrollBar    horizontalScrollBar;
    
    /**
     * The preferred size reserves 20 pixels per bar, while doLayout gives each bar 18.
     */
    private static final int scrollBarSize = 20;
    private int              hgap;
    private int              vgap;

    /**
     * The same object is reused and returned by every getPreferredSize call.
     */
    private Dimension preferredSize = new Dimension();
    
    public Component getViewComponent()
    {
    	return viewComponent;
    }

    public ScrollBarPanel(Component viewComponent, int type)
    {
    	this.viewComponent = viewComponent;
	add(viewComponent);
	if((type&1)!=0)
        {
    	    verticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
	    add(verticalScrollBar);
    	    if(viewComponent instanceof Table)
    	    	((Table)viewComponent).setVerticalScrollBar(verticalScrollBar);
    	}
	if((type&2)!=0)
	{
	    horizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
	    add(horizontalScrollBar);
    	    if(viewComponent instanceof Table)
    	    	((Table)viewComponent)
    	    	    .setHorizontalScrollBar(horizontalScrollBar);
    	}
    }

    public Dimension getPreferredSize()
    {
	Insets insets = getInsets();
	final Dimension viewComponentSize = viewComponent.getPreferredSize();
	// Example: a view of 200 by 100 with both bars and no insets gives 220 by 120.
	preferredSize.setSize(viewComponentSize.width + 
			      (verticalScrollBar == null ? 0 : scrollBarSize) + 
			      insets.left + insets.right,
			      viewComponentSize.height +
			      (horizontalScrollBar == null ? 0 : scrollBarSize) + 
			      insets.top + insets.bottom);
	
	return preferredSize;
    }

    protected void paintComponent(Graphics g)
    {
    	// Paints only when both bars exist, drawing a light gray raised frame near the
    	// bottom-right corner where they meet.
    	if(verticalScrollBar == null || horizontalScrollBar == null)return;
    	
    	g.setColor(Color.lightGray);
    	Dimension d = getSize();
        g.draw3DRect(d.width-32,d.height-32,d.width,d.height, true);
    }
    
    public void doLayout()
    {
        Insets ins = getInsets();

        int top = ins.top;
        int bottom = getHeight() - ins.bottom;
        int left = ins.left;
        int right = getWidth() - ins.right;
        
        final int sbsize = scrollBarSize-2;
        
        if(verticalScrollBar != null)
        {
	    verticalScrollBar.setSize(sbsize, bottom - top);
	    
            // When a horizontal bar also exists, the vertical bar stops 18 pixels above the bottom
            // and leaves the corner free.
            verticalScrollBar.setBounds(right - sbsize, top, sbsize, (bottom - top)
                           - (horizontalScrollBar != null ? sbsize : 0));
            // Example: at 300 by 200 with no insets, zero gaps and both bars, the vertical bar is
            // at x 282 with height 182, the horizontal bar is at y 182 with width 282, and the
            // view gets 282 by 182.
            right -= sbsize + hgap;
        }
     
        if(horizontalScrollBar != null)
        {
            horizontalScrollBar.setSize(right - left, sbsize);
	    
            horizontalScrollBar.setBounds(left, bottom - sbsize, right - left, sbsize);
            bottom -= sbsize + vgap;
        }
     
        if(viewComponent!=null)
       	    viewComponent.setBounds(left, top, right - left, bottom - top);
    }
    
}
