/*
 * Lays out a code text field above a scrolled list in a GridBagLayout and registers this panel for
 * the list's selection events.
 */
package melrarix.awt;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.dx.CodeData;

/**
 * 字典编码的辅助填写面板：上方为编码输入框，下方为编码列表。
 */

public class SelectDictCode extends DialogPanel {
   protected CodeData codeData;

   /**
    * 构造方法
    */
   public SelectDictCode() {
      // Init the Components
      new JButton("选中");
      new JButton("上级");
      new JButton("下级");
      JTextField codeTextField = new JTextField();
      DefaultListModel listModel = new DefaultListModel();
      JList list = new JList(listModel);

      // Add Layout
      this.setLayout(new GridBagLayout());
      initGBC();
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.weightx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      // The field sits in column 1 of row 0 and takes all spare width; column 0 of that row is
      // left empty.
      this.add(codeTextField, gbc);

      initGBC();
      gbc.gridx = 0;
      gbc.gridy = 1;
      gbc.gridwidth = 2;
      gbc.weightx = 1;
      gbc.weighty = 1;
      gbc.fill = GridBagConstraints.BOTH;
      // The list fills row 1 across both columns and takes the spare height, with a preferred
      // viewport of 350 by 250.
      final JScrollPane jscrollpane = new JScrollPane(list);
      jscrollpane.setPreferredSize(new Dimension(350, 250));
      this.add(jscrollpane, gbc);

      list.setAutoscrolls(true);
      list.addListSelectionListener(this);
   }
}
