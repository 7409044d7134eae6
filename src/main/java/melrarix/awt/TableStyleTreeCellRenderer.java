/*
 * Draws tree nodes whose user object is a TableRow as a row of bordered, fixed-width cells, and
 * falls back to the standard label rendering for any other node or for a row with no cells.
 * getTreeCellRendererComponent stores the current row in tableRow; paint and getPreferredSize then
 * read it, so each must run after that call for the same node.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TableStyleTreeCellRenderer extends DefaultTreeCellRenderer{

	TableRow tableRow;

	public Component getTreeCellRendererComponent(JTree tree,
			Object value,
			boolean sel,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus
	) {
		Object o=null;
		if(value instanceof DefaultMutableTreeNode){
			o=((DefaultMutableTreeNode)value).getUserObject();
		}
		// The renderer instance is reused for every node, so the field is reset to null here;
		// otherwise a plain node would be painted with the previous node's cells.
		tableRow=o instanceof TableRow ? (TableRow)o : null;
		super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		return this;
	}

	public static final int X0=3;

	public void paint(Graphics g) {
		FontMetrics fm=g.getFontMetrics();
		int cellCount;
		if(tableRow==null || (cellCount=tableRow.getCellCount())<=0){
			super.paint(g);
			return;
		}
		int height=getHeight();
		Color backgroundColor=tableRow.getBackground();
		// The selection colour is used only when the row has no background of its own.
		if(selected && backgroundColor==null) backgroundColor=getBackgroundSelectionColor();
		if(backgroundColor!=null){
			g.setColor(backgroundColor);
			g.fillRect(X0,0,getWidth()-X0-2,height);
		}
		int x=X0;
		String value;
		g.setColor(Color.black);
		for(int i=0;i<cellCount;i++){
			int w=tableRow.getCellWidth(i);
			int align=tableRow.getCellAlign(i);
			g.drawRect(x,0,w,height);
			if((value=tableRow.getCellValue(i))!=null){
				int stringWidth; 
				// Each cell draws through its own clipped Graphics, one pixel in from each side,
				// so long text cannot spill over the cell borders.
				Graphics gcell=g.create(x+1,0,w-2,height);
				if(selected) gcell.setColor(Color.white);
				// 对齐方式：1 为右对齐，2 为居中，其余为左对齐
				if(align==1 || align==2){
					stringWidth=fm.stringWidth(value);
					int textX;
					// For a cell 80 wide and text 30 wide, right alignment gives textX 80-3-30=47
					// and centring gives (80-30)/2=25.
					if(align==1)	textX=w-3-stringWidth;
					else textX=(w-stringWidth)/2;
					gcell.drawString(value,textX,height-2);
				}
				else gcell.drawString(value,1,height-2);
			}
			x+=w;
		}
	}
	public Dimension getPreferredSize() {
		Dimension d=super.getPreferredSize();
		int cellCount;
		if(tableRow!=null && (cellCount=tableRow.getCellCount())>0){
			int width=X0;
			for(int i=0;i<cellCount;i++) width+=tableRow.getCellWidth(i);
			// With X0=3 and cell widths 50 and 80, width is 133 and the preferred width becomes
			// 135.
			d.width=width+2;
			d.height+=2;
		}
		return d;
	}
}
