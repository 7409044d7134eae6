/*
 * Picks one code from a list and returns it as "code:name". doAidInput loads the source rows at
 * most once per setSql, takes the filter from the code part of the incoming text, fills the table
 * and shows the dialog. When the dialog is modal, it then returns whatever result holds after the
 * dialog hides. The rows array is the shared cache: setSql clears it, loadRows fills it, and
 * fillTable rebuilds the visible model from it on every filter edit. Double-click, OK and Enter in
 * the filter all end in select; Cancel leaves result null.
 */
package talbevex.ERPTrade;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import melrarix.table.CodeNameSortedArray;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;

import quararo.MainFrame;

/**
 * 代码选择对话框: 列出 setSql 给出的代码和名称(或 MainFrame.dict 中同名的代码表),
 * 可按代码、名称或简码过滤, 返回 "代码:名称"。
 */
public class CodeDialog extends JDialog implements AidInputer, ActionListener, DocumentListener {

	/**
	 * Source set by setSql: a key into MainFrame.dict or a query; while null, loadRows does
	 * nothing.
	 */
	String sql;
	/**
	 * Cached source rows, null until loaded; each row is read as code, then optional name and
	 * optional short code.
	 */
	Object[][] rows;
	/**
	 * Value returned by doAidInput; reset to null at the start of each call and on Cancel, and set
	 * only by select.
	 */
	String result;

	final JTextField filterField = new JTextField(16);
	/**
	 * Read-only cells let a double-click reach the selecting mouse listener instead of starting an
	 * edit.
	 */
	final DefaultTableModel model = new DefaultTableModel(new Object[] { "代码", "名称" }, 0) {
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};
	final JTable table = new JTable(model);
	final JButton okButton = new JButton("确定");
	final JButton cancelButton = new JButton("取消");

	public CodeDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel("过滤"));
		north.add(filterField);
		JPanel south = new JPanel();
		south.add(okButton);
		south.add(cancelButton);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(north, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Every insert, removal or change in the filter text refilters the table at once.
		filterField.getDocument().addDocumentListener(this);
		filterField.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					select();
			}
		});
		getRootPane().setDefaultButton(okButton);
		setSize(360, 420);
	}

	/** 代码来源: 查询语句(代码,名称[,简码]; '|' 后的内容不用), 或 MainFrame.dict 中的代码表名 */
	public void setSql(String sql) {
		this.sql = sql;
		// Clearing the cache makes the next doAidInput load rows from the new source.
		rows = null;
	}

	void loadRows() {
		// A filled cache or a null source skips loading, so each source is read only once.
		if (rows != null || sql == null)
			return;
		try {
			// A dict entry with the same name is used in preference to running the string as SQL.
			Object o = MainFrame.dict.get(sql);
			if (o instanceof CodeNameSortedArray)
				rows = ((CodeNameSortedArray) o).getCodeNameAsArray();
			else {
				// Only text before a '|' is run, e.g. "select a,b from t|x" runs "select a,b from
				// t"; a '|' at position 0 leaves the string whole.
				int p = sql.indexOf('|');
				rows = JDBC.loadCacheableValues(p > 0 ? sql.substring(0, p) : sql);
			}
		} catch (Exception ex) {
			Message.printException(ex, true);
		}
		// A failed or empty load caches an empty array, so no retry happens until setSql is called
		// again.
		if (rows == null)
			rows = new Object[0][];
	}

	/** 按过滤文本(代码前缀, 或名称、简码中含有)列出代码 */
	void fillTable() {
		if (rows == null)
			return;
		// Matching ignores case: the code must start with the filter, or the name or short code
		// must contain it. E.g. "ab" keeps code "AB01" but drops code "01AB" whose name and short
		// code lack "ab".
		String f = filterField.getText().trim().toLowerCase();
		model.setRowCount(0);
		for (int i = 0; i < rows.length; i++) {
			Object[] r = rows[i];
			// Rows without a code are never listed.
			if (r == null || r.length == 0 || r[0] == null)
				continue;
			String code = r[0].toString().trim();
			String name = r.length > 1 && r[1] != null ? r[1].toString().trim() : "";
			String shortcode = r.length > 2 && r[2] != null ? r[2].toString().trim().toLowerCase() : "";
			if (f.length() > 0 && !code.toLowerCase().startsWith(f) && name.toLowerCase().indexOf(f) < 0
					&& shortcode.indexOf(f) < 0)
				continue;
			model.addRow(new Object[] { code, name });
		}
		// The first match is preselected so OK or Enter can accept it without a click.
		if (model.getRowCount() > 0)
			table.setRowSelectionInterval(0, 0);
	}

	void select() {
		int row = table.getSelectedRow();
		// With no row selected the dialog stays open and result is unchanged.
		if (row < 0)
			return;
		// E.g. code "01" with name "Cash" gives "01:Cash".
		result = model.getValueAt(row, 0) + ":" + model.getValueAt(row, 1);
		setVisible(false);
	}

	public String doAidInput(Component component, String text, int aidKey) {
		loadRows();
		result = null;
		if (text != null) {
			// A previous "code:name" value filters on its code alone, e.g. "01:Cash" filters on
			// "01".
			int p = text.indexOf(':');
			filterField.setText(p >= 0 ? text.substring(0, p) : text);
		}
		fillTable();
		setLocationRelativeTo(component);
		// For a modal dialog this blocks until select or Cancel hides it.
		setVisible(true);
		return result;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			result = null;
			setVisible(false);
		} else
			select();
	}

	public void insertUpdate(DocumentEvent e) {
		fillTable();
	}

	public void removeUpdate(DocumentEvent e) {
		fillTable();
	}

	public void changedUpdate(DocumentEvent e) {
		fillTable();
	}
}
