/*
 * Opens a standalone frame holding an empty 100-row by 5-column JTable in a scroll pane. The
 * scroll pane's row header view is a RowHeader built from that table, and its preferred width is
 * set to 35 pixels.
 */
package talbevex.ERPTrade;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

public class LineNumberTable extends JFrame {
  public static void main(String args[]) {
    try {
      // If the system look and feel cannot be set, the exception is swallowed and the default look
      // and feel stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
    }

    LineNumberTable jl = new LineNumberTable();
    jl.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    jl.setBounds(100, 100, 600, 400);
    jl.show();
  }

  public LineNumberTable(){
    Container co = super.getContentPane();
    co.setLayout(new BorderLayout());

    JTable table = new JTable(100,5);
    JScrollPane sp = new JScrollPane(table);
    RowHeader rowHeader = new RowHeader(table);
    sp.setRowHeaderView(rowHeader);
    // The scroll pane takes the row header column's width from this preferred size.
    sp.getRowHeader().setPreferredSize(new Dimension(35, 10));
    co.add(sp, BorderLayout.CENTER);
  }
}
