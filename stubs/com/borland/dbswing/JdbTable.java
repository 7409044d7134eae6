// Stand-in for Borland dbSwing's JdbTable, written from the project's callers
// (talbevex/ERPTrade/PZDlg.java, PZXDlg.java).
package com.borland.dbswing;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import melrarix.util.Utilities;

/**
 * A JTable showing the rows and non-hidden columns of a DataSet (captions as headers) and
 * writing edited cells back to it (each edit is posted). The data set is opened when the table is
 * shown. In a scroll pane it can show row numbers as row header.
 */
public class JdbTable extends JTable {
	DataSet dataSet;
	Column[] columns;
	boolean columnHeaderVisible = true;
	boolean rowHeaderVisible = true;
	boolean autoSelection;
	final DataSetTableModel dataSetModel = new DataSetTableModel();
	JList rowHeader;

	public JdbTable() {
		setModel(dataSetModel);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (autoSelection && !e.getValueIsAdjusting()) {
					moveDataSetToSelectedRow();
				}
			}
		});
	}

	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
		columns = null;
		dataSetModel.fireTableStructureChanged();
	}

	public void setColumnHeaderVisible(boolean visible) {
		columnHeaderVisible = visible;
		configureEnclosingScrollPane();
	}

	public void setRowHeaderVisible(boolean visible) {
		rowHeaderVisible = visible;
		configureEnclosingScrollPane();
	}

	/**
	 * With autoSelection the data set's current row follows the selected row.
	 */
	public void setAutoSelection(boolean autoSelection) {
		this.autoSelection = autoSelection;
	}

	public void addNotify() {
		openDataSet();
		super.addNotify();
	}

	void openDataSet() {
		if (dataSet == null) {
			return;
		}
		try {
			if (!dataSet.isOpen()) {
				dataSet.open();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		columns = null;
		dataSetModel.fireTableStructureChanged();
	}

	void moveDataSetToSelectedRow() {
		int row = getSelectedRow();
		if (row < 0 || dataSet == null || !dataSet.isOpen()) {
			return;
		}
		try {
			dataSet.goToRow(row);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The non-hidden columns of the open data set.
	 */
	Column[] shownColumns() {
		if (dataSet == null || !dataSet.isOpen()) {
			return new Column[0];
		}
		if (columns == null) {
			Column[] all = dataSet.getColumns();
			int n = 0;
			for (int i = 0; i < all.length; i++) {
				if (!all[i].isHidden()) {
					n++;
				}
			}
			columns = new Column[n];
			n = 0;
			for (int i = 0; i < all.length; i++) {
				if (!all[i].isHidden()) {
					columns[n++] = all[i];
				}
			}
		}
		return columns;
	}

	protected void configureEnclosingScrollPane() {
		super.configureEnclosingScrollPane();
		Container parent = getParent();
		if (!(parent instanceof JViewport) || !(parent.getParent() instanceof JScrollPane)) {
			return;
		}
		JScrollPane scrollPane = (JScrollPane) parent.getParent();
		if (scrollPane.getViewport() == null || scrollPane.getViewport().getView() != this) {
			return;
		}
		if (!columnHeaderVisible) {
			scrollPane.setColumnHeaderView(null);
		}
		if (rowHeaderVisible) {
			scrollPane.setRowHeaderView(createRowHeader());
		} else {
			scrollPane.setRowHeader(null);
		}
	}

	/**
	 * A list of row numbers (1, 2, ...) as high as the table's rows.
	 */
	JList createRowHeader() {
		if (rowHeader == null) {
			final AbstractListModel numbers = new AbstractListModel() {
				public int getSize() {
					return getRowCount();
				}

				public Object getElementAt(int index) {
					return String.valueOf(index + 1);
				}
			};
			rowHeader = new JList(numbers);
			rowHeader.setFocusable(false);
			rowHeader.setFixedCellWidth(40);
			rowHeader.setFixedCellHeight(getRowHeight());
			rowHeader.setBackground(UIManager.getColor("TableHeader.background"));
			final JTableHeader header = getTableHeader();
			rowHeader.setCellRenderer(new ListCellRenderer() {
				public Component getListCellRendererComponent(JList list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					TableCellRenderer r = header.getDefaultRenderer();
					return r.getTableCellRendererComponent(JdbTable.this, value, false, false, index, -1);
				}
			});
			dataSetModel.addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					rowHeader.setModel(numbers);
					rowHeader.revalidate();
					rowHeader.repaint();
				}
			});
		}
		return rowHeader;
	}

	/**
	 * Rows and shown columns of the data set.
	 */
	class DataSetTableModel extends AbstractTableModel {
		final Variant variant = new Variant();

		public int getRowCount() {
			return dataSet != null && dataSet.isOpen() ? dataSet.getRowCount() : 0;
		}

		public int getColumnCount() {
			return shownColumns().length;
		}

		public String getColumnName(int column) {
			Column c = shownColumns()[column];
			return c.getCaption() != null ? c.getCaption() : c.getColumnName();
		}

		public Object getValueAt(int row, int column) {
			try {
				dataSet.getVariant(shownColumns()[column].getColumnName(), row, variant);
				return variant.isNull() ? null : variant.getAsObject();
			} catch (Exception e) {
				return null;
			}
		}

		public boolean isCellEditable(int row, int column) {
			// Every cell is editable in this stub, unlike dbSwing's JdbTable, which honours the
			// editable and read-only settings of the table and its columns.
			return true;
		}

		public void setValueAt(Object value, int row, int column) {
			Column c = shownColumns()[column];
			try {
				if (value instanceof String) {
					value = ((String) value).length() != 0
							? Utilities.parseStringFromVariantType((String) value, c.getDataType())
							: null;
				}
				dataSet.goToRow(row);
				if (value == null) {
					dataSet.setAssignedNull(c.getColumnName());
				} else {
					Variant v = new Variant();
					v.setAsObject(value, c.getDataType());
					dataSet.setVariant(c.getColumnName(), v);
				}
				// This stub posts at once, unlike dbSwing's JdbTable, which by default leaves the
				// row in edit until the cursor moves.
				dataSet.post();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(JdbTable.this, getColumnName(column) + ":\r\n" + e.getMessage(),
						"错误", JOptionPane.ERROR_MESSAGE);
			}
			fireTableRowsUpdated(row, row);
		}
	}
}
