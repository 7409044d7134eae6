/*
 * A JTree with a hidden root that lets the user drag a node with the left mouse button onto
 * another node, drawing the dragged node's icon and label under the pointer while it moves. The
 * tree listens to its own mouse events. mousePressed records the source node and its row size,
 * mouseDragged tracks the drop target and repaints the old and new label areas, and mouseReleased
 * copies or moves the subtree and then resets the drag state. Helpers read and set the selected
 * node and expand every row.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import melrarix.util.Utilities;

public class DragableTree extends JTree implements MouseListener, MouseMotionListener {
    private DefaultMutableTreeNode rootNode = null;

    protected DefaultTreeModel treeModel = null;

    private boolean bCanDragable = true;

    /**
     * Becomes true only on a drag that follows a press on a node; paintComponent draws the
     * floating label only while it is true.
     */
    private boolean m_bDragging;

    /**
     * Set when the left button is pressed over a node, and cleared on every release.
     */
    private boolean m_bPrepareDragging = false;

    /**
     * Source node taken at press, and target node under the pointer while dragging; both are reset
     * on every release.
     */
    private DefaultMutableTreeNode m_hitemDrag = null, m_hitemDrop = null;

    /**
     * When true, a release over empty space drops onto the model's root.
     */
    public boolean canDragOutsideRoot = true;

    /**
     * Box for the floating label: its size comes from the pressed node's row, and its position
     * follows the pointer.
     */
    private Rectangle itemRect = new Rectangle();

    private int itemWidth, itemHeight;

    private String szItemName = null;
    
    private Icon    imgIcon = null;

    /**
     * Path under the pointer at press; it is restored as the selection when a drag ends without a
     * transfer.
     */
    private TreePath preSelPath=null;

    public DragableTree() {
        rootNode = new DefaultMutableTreeNode("root");
        treeModel = (DefaultTreeModel) this.getModel();
        // Replacing the root drops JTree's default sample nodes.
        treeModel.setRoot(rootNode);
        this.setRootVisible(false);
        TreeSelectionModel treeSel = this.getSelectionModel();
        treeSel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.setSelectionModel(treeSel);
        DefaultTreeCellRenderer treeRender=(DefaultTreeCellRenderer)getCellRenderer();
        if (treeRender !=null) {
            ImageIcon icon = null;
            // A missing or failing leaf icon resource is ignored, and the renderer keeps its
            // default leaf icon.
            try {
            	icon=Utilities.createImageIconFromResource("res/treeleaf.jpg");
            }
            catch(Exception e) {
            }
            if (icon !=null)
            	treeRender.setLeafIcon(icon);
        }

        // The tree is its own mouse listener, so the drag handlers below run with no outside
        // wiring.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);

        m_bPrepareDragging = false;
        m_bDragging = false;
    }
    
    public void setDragable(boolean on) {
    	bCanDragable=on;
    }

    public boolean isDraging() {
        return m_bDragging;
    }

    public void mouseClicked(MouseEvent arg0) {

    }

    public void mousePressed(MouseEvent arg0) {
        if (!bCanDragable) return;
        m_hitemDrag = null;
        m_hitemDrop = null;
        // A drag can start only on a left-button press over a node; getNodeByPosition also copies
        // that row's size into itemRect and picks the icon.
        if (!m_bPrepareDragging && (arg0.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
            Point point = arg0.getPoint();
            m_hitemDrag = getNodeByPosition(point, itemRect);
            if (m_hitemDrag != null) {
                m_bPrepareDragging = true;
                szItemName = m_hitemDrag.getUserObject().toString();
                itemWidth = itemRect.width;
                itemHeight = itemRect.height + 2;
                // The label box now sits at the pointer, with the row's width and its height plus
                // 2.
                itemRect.setBounds(point.x, point.y, itemWidth, itemHeight);
            }
        }
    }

    public void mouseDragged(MouseEvent arg0) {
        if (m_bPrepareDragging) {
            m_bDragging = true;
            m_hitemDrop = null;
            // The old label area is repainted first, padded by 1 pixel on each side, so no trail
            // is left behind.
            this
                    .repaint(itemRect.x - 1, itemRect.y - 1, itemWidth + 2,
                            itemHeight + 2);
            Point point = arg0.getPoint();
            DefaultMutableTreeNode node;
            // Passing null makes getNodeByPosition select the node under the pointer, so the
            // selection marks the current drop target; over empty space m_hitemDrop stays null.
            if ((node = getNodeByPosition(point, null)) != null) {
                m_hitemDrop = node;
            }
            itemRect.setBounds(point.x, point.y, itemWidth, itemHeight);
            this
                    .repaint(itemRect.x - 1, itemRect.y - 1, itemWidth + 2,
                            itemHeight + 2);
        }

    }

    public void mouseMoved(MouseEvent arg0) {

    }

    public void mouseReleased(MouseEvent arg0) {
        // Acts only if the mouse was actually dragged; a plain click just falls through to the
        // reset below.
        if (m_bDragging && (arg0.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
            this
                    .repaint(itemRect.x - 1, itemRect.y - 1, itemWidth + 2,
                            itemHeight + 2);
            if (canDragOutsideRoot && m_hitemDrop == null) {
                m_hitemDrop = (DefaultMutableTreeNode) (treeModel.getRoot());
            }
            // The drop is refused onto the source itself, into its own subtree (which would make a
            // cycle), or onto its current parent unless Ctrl is held to copy there; canMove
            // returns true for every pair.
            if (m_hitemDrag != null
                    && m_hitemDrop != null
                    && m_hitemDrag != m_hitemDrop
                    && !isChildNodeOf(m_hitemDrop, m_hitemDrag)
                    && ((DefaultMutableTreeNode) m_hitemDrag.getParent() != m_hitemDrop || arg0
                            .isControlDown())
                    && canMove(m_hitemDrag, m_hitemDrop)) {
                DefaultMutableTreeNode hItem = null;
                // Ctrl copies the whole subtree, Alt adds a copy of the node alone without its
                // children, and a plain drop copies the subtree and then removes the original,
                // which gives a move.
                if (arg0.isControlDown()) {
                    hItem = transferItem(m_hitemDrag, m_hitemDrop, true);
                }
                else if (arg0.isAltDown()) {
                    hItem = transferItem(m_hitemDrag, m_hitemDrop, false);
                }
                else {
                    hItem = transferItem(m_hitemDrag, m_hitemDrop, true);
                    treeModel.removeNodeFromParent(m_hitemDrag);
                }
                setSelectedNode(hItem);
            }
            else if (preSelPath!=null) {
                this.setSelectionPath(preSelPath);
                preSelPath=null;
            }
        }
        
        m_hitemDrop = null;
        m_hitemDrag = null;
        m_bPrepareDragging = false;
        m_bDragging = false;

    }

    public void mouseEntered(MouseEvent arg0) {

    }

    public void mouseExited(MouseEvent arg0) {

    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Draws the floating icon and label over the normal tree, but only while dragging.
        if (m_bDragging && !itemRect.isEmpty()) {
            g.setColor(Color.black);
            int px = 0, py = 0;
            if (imgIcon!=null) {
                // Centres the icon vertically in the label box and starts the text 2 pixels to its
                // right; for example, a box height of 20 and an icon of 16 give py = y + 2, and
                // the text baseline then lands at py + 12.
                py = itemRect.y + (itemHeight - imgIcon.getIconHeight()) / 2;
                px = itemRect.x + imgIcon.getIconWidth() + 2;
                imgIcon.paintIcon(this, g, itemRect.x, py);
            }
            py += 12;
            g.drawString(szItemName, px, py);
        }

    }

    /**
     * Returns the node whose row lies under point, or null. With a non-null rt_item it stores the
     * path in preSelPath, writes the row's width and height into the itemRect field, and picks the
     * leaf, open or closed icon from the renderer. With null it selects that node instead. rt_item
     * acts only as a flag, because reassigning it changes just the local variable.
     */
    private DefaultMutableTreeNode getNodeByPosition(Point point,
            Rectangle rt_item) {

        TreePath treeItem = this.getPathForLocation(point.x, point.y);
        DefaultMutableTreeNode retnode = null;
        if (treeItem != null) {
            retnode = (DefaultMutableTreeNode) treeItem.getLastPathComponent();
            if (rt_item != null) {
                preSelPath=treeItem;
                rt_item = this.getPathBounds(treeItem);
                itemRect.width = (int) rt_item.getWidth();
                itemRect.height = (int) rt_item.getHeight();
                DefaultTreeCellRenderer treeRender=(DefaultTreeCellRenderer)getCellRenderer();
                if (treeRender !=null) {
                    if (retnode.isLeaf()) {
                        imgIcon=treeRender.getLeafIcon();
                    }
                    else if (this.isExpanded(treeItem)) {
                        imgIcon=treeRender.getOpenIcon();
                    }
                    else {
                        imgIcon=treeRender.getClosedIcon();
                    }
                }
            }
            else this.setSelectionPath(treeItem);
        }
        
        return retnode;

    }

    /**
     * Appends a new node holding sourceItem's user object as the last child of destItem, going
     * through the model so the view updates. When bCopy is true it recurses into each child in
     * order and copies the whole subtree; otherwise only the single node is created. Returns the
     * new top node.
     */
    private DefaultMutableTreeNode transferItem(
            DefaultMutableTreeNode sourceItem, DefaultMutableTreeNode destItem,
            boolean bCopy) {
        DefaultMutableTreeNode dest = new DefaultMutableTreeNode(sourceItem
                .getUserObject());
        treeModel.insertNodeInto(dest, destItem, destItem.getChildCount());
        if (!sourceItem.isLeaf()) {
            if (bCopy) {
                for (int i = 0; i < sourceItem.getChildCount(); i++) {
                    DefaultMutableTreeNode sourceChild = (DefaultMutableTreeNode) sourceItem
                            .getChildAt(i);
                    transferItem(sourceChild, dest, bCopy);
                }
            }
        }
        return dest;
    }

    /**
     * Walks up from hItem1 through its parents until it reaches hItem2 or passes the root. True
     * means hItem2 is hItem1 itself or one of its ancestors; for example, in root>A>B,
     * isChildNodeOf(B, A) is true and isChildNodeOf(A, B) is false.
     */
    boolean isChildNodeOf(DefaultMutableTreeNode hItem1, DefaultMutableTreeNode hItem2) {
        
        DefaultMutableTreeNode hParent = hItem1;
        while ((hParent != hItem2)
                && ((hParent = (DefaultMutableTreeNode) hParent.getParent()) != null)) {

        }
        if (hParent != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checked before every transfer; returns true for every pair.
     */
    boolean canMove(DefaultMutableTreeNode hItem1, DefaultMutableTreeNode hItem2) {
        return true;
    }

    public DefaultMutableTreeNode getSelectedNode() {
        TreePath treePath = this.getSelectionPath();
        DefaultMutableTreeNode node = null;
        if (treePath != null) {
            node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        }
        return node;
    }

    /**
     * Scans the visible rows from 0 until getPathForRow returns null, and returns a 1-based row
     * number (row 0 gives 1). It returns -1 for null, or for a node that is not visible, such as
     * one inside a collapsed parent.
     */
    public int getRowForTreeNode(DefaultMutableTreeNode node) {
        int i = 0;
        if (node != null) {
            while (true) {
                TreePath treePath = this.getPathForRow(i);
                if (treePath == null)
                    break;
                DefaultMutableTreeNode node2 = (DefaultMutableTreeNode) treePath
                        .getLastPathComponent();
                if (node == node2) {
                    return i + 1;
                }
                i++;
            }
        }
        return -1;
    }

    public void setSelectedNode(DefaultMutableTreeNode node) {
        int rowno = getRowForTreeNode(node);
        // Turns the 1-based number back into a 0-based row; a node that is not found leaves the
        // selection unchanged.
        if (rowno >= 1) {
            this.setSelectionRow(rowno - 1);
        }
    }

    /**
     * Expanding a row adds rows below it that the loop then reaches, so every descendant ends up
     * expanded; the loop stops once no row exists at rowno.
     */
    public void expandAllItem() {
        int rowno = 0;
        while (true) {
            TreePath treePath = this.getPathForRow(rowno);
            if (treePath == null)
                break;
            this.expandPath(treePath);
            rowno++;
        }

    }

}
