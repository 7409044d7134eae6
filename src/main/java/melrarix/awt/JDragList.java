/*
 * Shows a list whose rows the user reorders by dragging. The model keeps the data array fixed and
 * holds a permutation, indexes, mapping each row position to a data index. A mouse press records
 * the row under the pointer. Each drag step then moves that entry within the permutation and fires
 * a contents change. Release or leaving the list ends the drag.
 */
package melrarix.awt;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.AbstractListModel;

/**
 * A JDragList is a drag-able list.
 * 
 * 
 */
public class JDragList extends MutiSelectableList implements
    MouseMotionListener, MouseListener {

  static class DragListModel extends AbstractListModel {
    final Object[] listData;
    final int indexes[];

    @Override
    public int getSize() {
      return listData.length;
    }

    @Override
    public Object getElementAt(int index) {
      // For example, data {A,B,C} with indexes {2,0,1} shows rows C, A, B.
      return listData[indexes[index]];
    }

    /**
     * An array of the wrong length is ignored; otherwise its values are copied in without firing a
     * change event.
     */
    public void setIndexes(int[] indexs) {
      int len = indexes.length;
      if (len != indexs.length)
        return;
      System.arraycopy(indexs, 0, indexes, 0, len);
    }

    void indexesChanged() {
      fireContentsChanged(this, 0, indexes.length - 1);
    }

    DragListModel(Object[] labels, final int li[]) {
      listData = labels;
      // The permutation is copied, so later edits to the caller's array do not reach the model.
      indexes = new int[li.length];
      System.arraycopy(li, 0, indexes, 0, indexes.length);
      if (labels.length != li.length)
        throw new IllegalArgumentException();
    }
  };

  /**
   * This returns the live permutation, which changes as rows are dragged.
   */
  public int[] getIndexesOfListData() {
    return listModel.indexes;
  }

  public void setIndexes(int[] indexs) {
    listModel.setIndexes(indexs);
  }

  public JDragList(Object[] ls, final int li[]) {
    super(new DragListModel(ls, li));
    mutiSelectOnControlKeyDown = false;
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
  }

  @Override
  public void mousePressed(MouseEvent e) {
    indexSelected = locationToIndex(e.getPoint());
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    indexSelected = -1;
  }

  @Override
  public void mouseEntered(MouseEvent e) {
  }

  @Override
  public void mouseExited(MouseEvent e) {
    indexSelected = -1;
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    // Nothing moves unless a press inside the list recorded a row.
    if (indexSelected < 0)
      return;

    int q = locationToIndex(e.getPoint());
    if ((q >= 0) && (q != indexSelected)) {
      // Dragging row 1 to row 3 with {0,1,2,3}: ti=1, rows 2 and 3 shift up to {0,2,3,3}, then ti
      // lands at 3 giving {0,2,3,1}. indexSelected ends at 3, so later drag steps continue from
      // the moved row.
      int ti = listModel.indexes[indexSelected];
      if (indexSelected < q) {
        for (; indexSelected < q; indexSelected++)
          listModel.indexes[indexSelected] = listModel.indexes[indexSelected + 1];
      }
      else {
        for (; indexSelected > q; indexSelected--)
          listModel.indexes[indexSelected] = listModel.indexes[indexSelected - 1];
      }
      listModel.indexes[indexSelected] = ti;
      listModel.indexesChanged();
    }
  }

  @Override
  public void mouseMoved(MouseEvent e) {
  }

  /**
   * The initializer runs after the superclass constructor has installed the DragListModel, so this
   * cast holds.
   */
  protected final DragListModel listModel = (DragListModel) getModel();
  protected int indexSelected = -1;
}
