/*
 * Paints the corner square where the two rulers meet: a light grey fill, white highlight lines
 * along the top and left, and darker lines at PrintVRule.nVRuleWidth-1 and
 * PrintHRule.nRuleHeight-1 that line up with the rulers' inner edges.
 */
package melrarix.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * 这是即时数据库报表设计左上角单元.
 */
class PrintCorner extends JComponent {

	public PrintCorner() {
	}

	protected void paintComponent(Graphics g) {
		Dimension d = this.getSize();
		g.setColor(Color.lightGray);
		g.fillRect(0, 0, d.width, d.height);
		g.setColor(Color.lightGray);
		g.drawLine(0, 0, 0, d.height);

		g.setColor(Color.white);
		g.drawLine(0, 1, d.width, 1);
		g.drawLine(1, 0, 1, d.height);

		g.setColor(Color.darkGray);
		g.drawLine(PrintVRule.nVRuleWidth - 1, 1,
				PrintVRule.nVRuleWidth - 1, d.height - 1);
		g.setColor(Color.gray);
		g.drawLine(1, PrintHRule.nRuleHeight - 1, d.width - 1,
				PrintHRule.nRuleHeight - 1);
	}
}
