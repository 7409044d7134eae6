/*
 * Builds a Swing panel where the user picks a chart title, group columns, item columns and one of
 * three chart styles, based on the columns of a table. setDlgPanel must run first: it stores the
 * table and title, then jbInit fills the two lists from the column data types and lays out the
 * widgets. onOkExit later reads the widgets and turns the chosen captions back into column cellIds
 * through hMap, which both methods share. The results are left in public fields for the caller to
 * read.
 */
package talbevex.query;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;

public class QueryGraphDialog extends DialogPanel {
	/**
	 * Set by setDlgPanel; jbInit reads its columns, so it must be set before the panel is built.
	 */
	private GridTable table;

	public String titles;
	JPanel panel1 = new JPanel();
	JLabel DataTitle = new JLabel();
	JTextField DataField = new JTextField();
	JLabel GroupTitle = new JLabel();
	JTextField GroupField = new JTextField();
	JList GroupList = new JList();
	DefaultListModel gmodel = new DefaultListModel();
	JScrollPane GroupSpanel;
	JLabel ItemTitle = new JLabel();
	JTextField ItemField = new JTextField();
	JList ItemList = new JList();
	DefaultListModel imodel = new DefaultListModel();
	JScrollPane ItemSpanel;
	ButtonGroup cbg = new ButtonGroup();
	JRadioButton GraphTyle1 = new JRadioButton();
	JRadioButton GraphTyle2 = new JRadioButton();
	JRadioButton GraphTyle3 = new JRadioButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JPanel jPanel1 = new JPanel();
	/**
	 * Maps each column's display caption to its cellId; jbInit fills it and onOkExit reads it. If
	 * two columns share a caption, the later column's cellId is kept.
	 */
	HashMap hMap = new HashMap();
	/**
	 * Stays 0 until onOkExit runs, then holds 1, 2 or 3 to match the selected radio button.
	 */
	public int graphType = 0;
	/**
	 * onOkExit fills these as parallel arrays in list order: groupS holds group cellIds, groupS2
	 * the captions of the same group entries, and itemS holds item cellIds.
	 */
	public String[] groupS,groupS2,itemS;
	public String GroupFieldTitle,ItemFieldTitle;

	/**
	 * Exceptions from building the widgets are printed and not rethrown, so a failure can leave
	 * the panel partly built.
	 */
	public void setDlgPanel(QueryGridTable table, String titles) {
		this.table = table;
		// 将变量传递进来
		this.titles = titles;
		try {
			jbInit();
		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
	}

	/**
	 * Builds the dialog components.
	 */
	void jbInit() throws Exception {
		panel1.setLayout(gridBagLayout1);

		TableColumn[] columns = table.getTableColumns();
		GroupList.setModel(gmodel);
		ItemList.setModel(imodel);
		for (int i = 0; i < columns.length; i++) {
			String cellId = columns[i].cellId;
			String DisTitle = columns[i].displayCaption;
			hMap.put(DisTitle, cellId);
			int dataType = columns[i].getDataType();
			// The data type decides which list a column joins. Types 2 and 3 have no break, so
			// they fall through into the group list and appear in both lists. Types 4, 5 and 10
			// join only the group list, and 13, 15 and 16 only the item list. Any other type is in
			// neither list, though hMap still holds it.
			switch (dataType) {
			case 2:
			case 3:
				imodel.addElement(DisTitle);
			case 4:
			case 5:
			case 10:
				gmodel.addElement(DisTitle);
				break;
			case 13:
			case 15:
			case 16:
				imodel.addElement(DisTitle);
				break;
			}
		}

		GroupSpanel = new JScrollPane(GroupList);
		GroupSpanel.setBorder(BorderFactory.createTitledBorder("分组"));
		// Preselects the first entry; if the list is empty, JList ignores index 0 and nothing is
		// selected.
		GroupList.setSelectedIndex(0);
		ItemSpanel = new JScrollPane(ItemList);
		ItemSpanel.setBorder(BorderFactory.createTitledBorder("项目"));
		ItemList.setSelectedIndex(0);

		GroupTitle.setText("组别名");
		ItemTitle.setText("项目名");
		DataTitle.setText("标题名");
		DataField.setText(titles);
		GroupField.setText("");
		ItemField.setText("");
		GraphTyle1.setText("直方图");
		GraphTyle2.setText("饼图");
		GraphTyle3.setText("直线图");
		// The ButtonGroup keeps one button selected at a time, and the first button is the
		// default.
		GraphTyle1.setSelected(true);
		cbg.add(GraphTyle1);
		cbg.add(GraphTyle2);
		cbg.add(GraphTyle3);

		jPanel1.setLayout(new BorderLayout());
		jPanel1.add(GraphTyle1, BorderLayout.NORTH);
		jPanel1.add(GraphTyle2, BorderLayout.CENTER);
		jPanel1.add(GraphTyle3, BorderLayout.SOUTH);
		jPanel1.setBorder(BorderFactory.createTitledBorder("图形方式"));

		add(panel1);
		// The labels, fields and lists sit in two column groups in row 2 and row 3. The lists have
		// weight 1, so they take any extra space, and the radio panel sits to their right in grid
		// column 5.
		panel1.add(DataTitle, new GridBagConstraints(0, 1, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						10, 0, 0), 0, 0));
		panel1.add(DataField, new GridBagConstraints(2, 0, 3, 2, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 0, 0), 0, 0));

		panel1.add(GroupTitle, new GridBagConstraints(0, 2, 2, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						10, 5, 0), 0, 0));
		panel1.add(GroupField, new GridBagConstraints(2, 2, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 5, 0), 0, 0));
		panel1.add(GroupSpanel, new GridBagConstraints(0, 3, 3, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 10, 10, 0), 0, 0));

		panel1.add(ItemTitle, new GridBagConstraints(3, 2, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						10, 5, 0), 0, 0));
		panel1.add(ItemField, new GridBagConstraints(4, 2, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 5, 0), 0, 0));
		panel1.add(ItemSpanel, new GridBagConstraints(3, 3, 2, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 10, 10, 0), 0, 0));
		panel1.add(jPanel1, new GridBagConstraints(5, 3, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						30, 10, 10, 0), 0, 0));
		panel1.setPreferredSize(new Dimension(400, 260));

	}

	/**
	 * Collects the chosen graph type, title and fields.
	 * 
	 * @return false when the title is empty, otherwise true
	 */
	protected boolean onOkExit() {
		if (GraphTyle1.isSelected())
			graphType = 1;
		if (GraphTyle2.isSelected())
			graphType = 2;
		if (GraphTyle3.isSelected())
			graphType = 3;
		titles=DataField.getText();
		// A blank title returns false before the lists are read, so groupS, groupS2, itemS and the
		// field titles keep their values from an earlier call, or stay null on the first call.
		if(titles.trim().length()<=0)return false;
		// Selected entries come back in list index order, and no selection gives empty arrays.
		Object[] GroupArray = GroupList.getSelectedValues();
		Object[] ItemArray = ItemList.getSelectedValues();
		
		GroupFieldTitle=GroupField.getText();
		// Blank names fall back to GROUP and ITEM.
		if(GroupFieldTitle.trim().length()<=0)GroupFieldTitle="GROUP";
		ItemFieldTitle=ItemField.getText();
		if(ItemFieldTitle.trim().length()<=0)ItemFieldTitle="ITEM";
		
		
		groupS = new String[GroupArray.length];
		groupS2 = new String[GroupArray.length];
		itemS = new String[ItemArray.length];
		for (int i=0;i<GroupArray.length;i++) {
			// jbInit put every list entry into hMap, so the lookup finds an id. For example,
			// selecting caption Qty of column c1 gives groupS[0] = "c1" and groupS2[0] = "Qty".
			groupS[i]=hMap.get(GroupArray[i].toString())
			.toString();
			groupS2[i]=GroupArray[i].toString();
		}
		for (int i=0;i<ItemArray.length;i++) {
			itemS[i]=hMap.get(ItemArray[i].toString()).toString();
		}
		return true;
	}
}
