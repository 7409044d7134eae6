package melrarix.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * A JTable whose rows are the visible rows of a tree: the column of class TreeTableModel shows
 * the tree (drawn by a JTree, which also gets the mouse clicks on that column to expand and
 * collapse), the other columns show TreeTableModel.getValueAt of the row's node. Tree and table
 * share one selection.
 */
public class JTreeTable extends JTable
{
	protected TreeTableCellRenderer tree;

	public JTreeTable(TreeTableModel treeTableModel)
	{
		super();
		// The tree must exist before setModel, because the adapter's constructor adds its
		// expansion listener to it.
		tree = new TreeTableCellRenderer(treeTableModel);
		super.setModel(new TreeTableModelAdapter(treeTableModel));

		SharedSelectionModel selectionModel = new SharedSelectionModel();
		tree.setSelectionModel(selectionModel);
		// The table selects rows through the tree selection model's list model, so one selection
		// serves both.
		setSelectionModel(selectionModel.getListSelectionModel());

		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

		setShowGrid(false);
		// No grid and no spacing, so the tree's rows line up exactly with the table's rows.
		setIntercellSpacing(new Dimension(0, 0));
		// A tree row height below 1 means variable rows; the table needs one fixed height.
		if (tree.getRowHeight() < 1)
			setRowHeight(18);
		else
			setRowHeight(tree.getRowHeight());
		if (tree.getCellRenderer() instanceof DefaultTreeCellRenderer)
		{
			DefaultTreeCellRenderer r = (DefaultTreeCellRenderer) tree.getCellRenderer();
			r.setTextSelectionColor(getSelectionForeground());
			r.setBackgroundSelectionColor(getSelectionBackground());
		}
	}

	/**
	 * The tree drawing the tree column; its selection is the table's selection.
	 */
	public JTree getTree()
	{
		return tree;
	}

	public void setRowHeight(int rowHeight)
	{
		super.setRowHeight(rowHeight);
		// tree is still null while the JTable constructor runs. Keeping both heights equal keeps
		// the paint offset right.
		if (tree != null && tree.getRowHeight() != rowHeight)
			tree.setRowHeight(getRowHeight());
	}

	public void updateUI()
	{
		super.updateUI();
		// The tree is a renderer, not a child of the table, so it needs its own UI update.
		if (tree != null)
			tree.updateUI();
	}

	/**
	 * The tree column is never edited (its editor only forwards clicks to the tree), so it keeps
	 * being painted by the renderer.
	 */
	public int getEditingRow()
	{
		// Reporting -1 for the tree column keeps the renderer painting that cell.
		return editingColumn >= 0 && getColumnClass(editingColumn) == TreeTableModel.class ? -1
				: editingRow;
	}

	/**
	 * The tree, sized to the whole table height; it paints the part for the row being rendered.
	 */
	protected class TreeTableCellRenderer extends JTree implements TableCellRenderer
	{
		int visibleRow;

		TreeTableCellRenderer(TreeTableModel model)
		{
			super(model);
		}

		public void setBounds(int x, int y, int w, int h)
		{
			// The tree always starts at y 0 and spans the whole table, whatever cell bounds are
			// given.
			super.setBounds(x, 0, w, JTreeTable.this.getHeight());
		}

		public void paint(Graphics g)
		{
			// Shifts the tree up so the rendered row lands in the cell. For example, row 3 at
			// height 18 moves it up 54 pixels.
			g.translate(0, -visibleRow * getRowHeight());
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			visibleRow = row;
			return this;
		}
	}

	/**
	 * Hands a mouse press on the tree column to the tree and never starts editing.
	 */
	protected class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column)
		{
			return tree;
		}

		public Object getCellEditorValue()
		{
			return null;
		}

		public boolean isCellEditable(EventObject e)
		{
			if (e instanceof MouseEvent)
			{
				MouseEvent me = (MouseEvent) e;
				for (int col = getColumnCount() - 1; col >= 0; col--)
				{
					if (getColumnClass(col) != TreeTableModel.class)
						continue;
					// Only x needs converting; the tree starts at the table's top, so table and
					// tree y agree.
					int x = me.getX() - getCellRect(0, col, true).x;
					// Both press and release go to the tree so its UI can toggle the node at that
					// point.
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, me.getWhen(),
							me.getModifiersEx(), x, me.getY(), me.getClickCount(), me.isPopupTrigger(),
							me.getButton()));
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, me.getWhen(),
							me.getModifiersEx(), x, me.getY(), me.getClickCount(), me.isPopupTrigger(),
							me.getButton()));
					// Only the rightmost tree column gets the click.
					break;
				}
			}
			// False for every event, so editing never starts.
			return false;
		}
	}

	/**
	 * Table model over the tree's visible rows. After an expansion or collapse the rows are
	 * reloaded and the tree's selected paths are selected again.
	 */
	protected class TreeTableModelAdapter extends AbstractTableModel
	{
		final TreeTableModel treeTableModel;

		TreeTableModelAdapter(TreeTableModel treeTableModel)
		{
			this.treeTableModel = treeTableModel;
			tree.addTreeExpansionListener(new TreeExpansionListener()
			{
				public void treeExpanded(TreeExpansionEvent event)
				{
					rowsChanged();
				}

				public void treeCollapsed(TreeExpansionEvent event)
				{
					rowsChanged();
				}
			});
		}

		void rowsChanged()
		{
			// Runs later on the event dispatch thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// fireTableDataChanged clears the table's selection, and with it the shared
					// tree selection, so the paths are saved and selected again.
					TreePath[] paths = tree.getSelectionPaths();
					fireTableDataChanged();
					if (paths != null)
						tree.setSelectionPaths(paths);
				}
			});
		}

		Object nodeForRow(int row)
		{
			// Rows outside the tree's visible rows give null, which the table methods below treat
			// as empty.
			TreePath path = tree.getPathForRow(row);
			return path != null ? path.getLastPathComponent() : null;
		}

		public int getColumnCount()
		{
			return treeTableModel.getColumnCount();
		}

		public String getColumnName(int column)
		{
			return treeTableModel.getColumnName(column);
		}

		public Class getColumnClass(int column)
		{
			return treeTableModel.getColumnClass(column);
		}

		public int getRowCount()
		{
			return tree.getRowCount();
		}

		public Object getValueAt(int row, int column)
		{
			Object node = nodeForRow(row);
			return node != null ? treeTableModel.getValueAt(node, column) : null;
		}

		public boolean isCellEditable(int row, int column)
		{
			Object node = nodeForRow(row);
			return node != null && treeTableModel.isCellEditable(node, column);
		}

		public void setValueAt(Object value, int row, int column)
		{
			Object node = nodeForRow(row);
			if (node != null)
				treeTableModel.setValueAt(value, node, column);
		}
	}

	/**
	 * The tree's selection model; its list selection model is the table's, and a change of the
	 * table's rows selects the paths of those rows in the tree.
	 */
	protected class SharedSelectionModel extends DefaultTreeSelectionModel
	{
		boolean updatingPaths;

		SharedSelectionModel()
		{
			// listSelectionModel is inherited from DefaultTreeSelectionModel; its row changes are
			// mapped to tree paths.
			listSelectionModel.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					updatePathsFromRows();
				}
			});
		}

		ListSelectionModel getListSelectionModel()
		{
			return listSelectionModel;
		}

		/**
		 * Sets the table's rows from the selected paths, unless the paths are being set from the
		 * rows.
		 */
		public void resetRowSelection()
		{
			// Setting paths calls this method, and setting rows fires the listener; the flag stops
			// the two from re-entering each other.
			if (updatingPaths)
				return;
			updatingPaths = true;
			try
			{
				super.resetRowSelection();
			}
			finally
			{
				updatingPaths = false;
			}
		}

		void updatePathsFromRows()
		{
			if (updatingPaths)
				return;
			updatingPaths = true;
			try
			{
				Vector paths = new Vector();
				int min = listSelectionModel.getMinSelectionIndex();
				int max = listSelectionModel.getMaxSelectionIndex();
				// With nothing selected min is -1, so the loop does not run and the tree selection
				// is cleared.
				for (int row = min; row >= 0 && row <= max; row++)
				{
					if (!listSelectionModel.isSelectedIndex(row))
						continue;
					TreePath path = tree.getPathForRow(row);
					// Selected rows that have no tree row are dropped.
					if (path != null)
						paths.addElement(path);
				}
				setSelectionPaths((TreePath[]) paths.toArray(new TreePath[paths.size()]));
			}
			finally
			{
				updatingPaths = false;
			}
		}
	}
}
