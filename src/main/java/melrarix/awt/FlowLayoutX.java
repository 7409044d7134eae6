/*
 * Lays out children left to right at their preferred sizes, wrapping to a new row when the next
 * child would pass the container's current width. Each row is as tall as its tallest child. The
 * two size methods run the same wrap using preferred or minimum sizes, and report the container's
 * current width with the summed row heights.
 */
package melrarix.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class FlowLayoutX implements LayoutManager {

    public FlowLayoutX() {
    }    
    public void addLayoutComponent(String name, Component comp) {
    } 
    public void removeLayoutComponent(Component comp) {
    }
    public Dimension preferredLayoutSize(Container target) {
		Dimension  size = target.getSize();
		Component[] comps=target.getComponents();
		int maxHeight=0;
		int maxWidth=0;
        int yPos=0;
        
		for (int i = 0; i < comps.length; i++) {
			Dimension ds=comps[i].getPreferredSize();	
			// Wrapping needs maxWidth > 0, so a child wider than the container still takes a row
			// of its own. Example: with width 100 and children 60, 50 and 30 wide, the rows are
			// [60] and [50, 30].
			if (maxWidth>0 && (maxWidth+ds.width)>size.width) {
				maxWidth=0;
				yPos+=maxHeight;
				maxHeight=0;
			}
			maxWidth+=ds.width;
			if (maxHeight<ds.height) {
				maxHeight=ds.height;
			}
		}
		// Height is the finished rows plus the last one; with no children it is 0.
		return new Dimension(size.width,yPos+maxHeight);
    }
    public Dimension minimumLayoutSize(Container target) {
		Dimension  size = target.getSize();
		Component[] comps=target.getComponents();
		int maxHeight=0;
		int maxWidth=0;
        int yPos=0;
        
		for (int i = 0; i < comps.length; i++) {
			// Same wrap using minimum sizes, still measured against the current width.
			Dimension ds=comps[i].minimumSize();	
			if (maxWidth>0 && (maxWidth+ds.width)>size.width) {
				maxWidth=0;
				yPos+=maxHeight;
				maxHeight=0;
			}
			maxWidth+=ds.width;
			if (maxHeight<ds.height) {
				maxHeight=ds.height;
			}
		}
		return new Dimension(size.width,yPos+maxHeight);
    }
    public void layoutContainer(Container target) {
        Dimension  size = target.getSize();
        Component[] comps=target.getComponents();
        int maxHeight=0;
        int maxWidth=0;
        int yPos=0;
        
        for (int i = 0; i < comps.length; i++) {
            Dimension ds=comps[i].getPreferredSize();
            if (maxWidth>0 && (maxWidth+ds.width)>size.width) {
            	maxWidth=0;
                yPos+=maxHeight;
            	maxHeight=0;  
            }
			// Each child is placed at the running x and the row's top, at its preferred size
			// without stretching.
			comps[i].setBounds(maxWidth,yPos, ds.width, ds.height);
			maxWidth+=ds.width;
			if (maxHeight<ds.height) {
				maxHeight=ds.height;
			}
        }
    }
}
