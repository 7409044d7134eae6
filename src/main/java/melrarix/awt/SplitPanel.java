/*
 * Arranges child components in a fixed grid of cells separated by dividers, and lets the user drag
 * the dividers to resize rows and columns. Cell pixel sizes live in widthComponent and
 * heightComponent: reshape recomputes them from the weights when the panel's size changes,
 * doLayout places children from them, and drags on a divider rewrite them on both sides.
 * pointAtDivider finds the divider under the pointer and leaves its row and column in rAt and cAt,
 * which mousePressed sets up for mouseDragged and mouseMoved uses to choose the cursor.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

import melrarix.util.Utilities;

/**
 * 等比例分显示格以及能从鼠标来可拖动边界改变子结构的比例的容器
 */

public class SplitPanel extends JComponent implements MouseListener, MouseMotionListener {
   private Component subComponent[][];
   /**
    * Current pixel width of each column and height of each row; doLayout reads them, and reshape
    * and mouseDragged rewrite them.
    */
   private int widthComponent[];
   private int heightComponent[];

   /**
    * Relative weights handed to Utilities.resizeToFit together with the size arrays.
    */
   private int widthWeight[];
   private int heightWeight[];

   int rowCount;
   int colCount;
   protected int dividerSize = 3;

   // Resizing flags
   int rAt, cAt, resizingType, resizingX, resizingY;

   // /////////////////////////////////////////////////////////////////
   // Methods
   /**
    * 构造方法
    */
   public SplitPanel(int rowCount, int colCount) {
      // Both dimensions must be at least 1.
      if (rowCount <= 0 || colCount <= 0)
         throw new IllegalArgumentException();

      this.rowCount = rowCount;
      this.colCount = colCount;
      subComponent = new Component[rowCount][colCount];
      widthComponent = new int[colCount];
      widthWeight = new int[colCount];
      heightComponent = new int[rowCount];
      heightWeight = new int[rowCount];

      // Add Listeners
      this.setBackground(Color.gray);
      this.addMouseListener(this);
      this.addMouseMotionListener(this);
   }

   /**
    * 行列的权重设置
    */
   public void setWeight(int[] hWeight, int[] vWeight) {
      // vWeight sets the column weights and hWeight the row weights; extra entries are ignored and
      // missing ones keep their values.
      if (vWeight != null) {
         for (int i = 0; i < vWeight.length; i++)
            if (i < widthWeight.length)
               widthWeight[i] = vWeight[i];
      }
      if (hWeight != null) {
         for (int i = 0; i < hWeight.length; i++)
            if (i < heightWeight.length)
               heightWeight[i] = hWeight[i];
      }
   }

   /**
    * 设置分格大小（网格比划大小）
    */
   public void setDividerSize(int dividerSize) {
      this.dividerSize = dividerSize;
   }

   /**
    * 取得行列处的组件
    */
   public Component getComponent(int row, int col) {
      return subComponent[row][col];
   }

   /**
    * 设置行列处的组件
    */
   public void setComponent(Component comp, int row, int col) {
      if (subComponent[row][col] != null)
         remove(subComponent[row][col]);
      subComponent[row][col] = comp;
      // The child index counts the filled cells before this one, keeping container order in
      // row-major grid order; e.g. row 1, col 2 of a full 3-column grid is index 5.
      int index = 0;
      for (int i = 0; i < row * colCount + col; i++)
         if (subComponent[i / colCount][i % colCount] != null)
            index++;
      add(comp, null, index);
   }

   /**
    * 增加组件（从左至右从上到下自动找下空格添加）
    */
   public Component addComponent(Component comp) {
      // Every earlier cell is filled when the first empty one is found, so row * colCount + col
      // equals the count of filled cells before it, the same index setComponent computes. When the
      // grid is full, nothing is added and null is returned.
      for (int row = 0; row < subComponent.length; row++)
         for (int col = 0; col < subComponent[row].length; col++)
            if (subComponent[row][col] == null) {
               subComponent[row][col] = comp;
               add(comp, null, row * colCount + col);
               return comp;
            }
      return null;
   }

   public void reshape(int x, int y, int width, int height) {
      // Sizes are recomputed only when a dimension actually changes, so moving the panel keeps
      // sizes set by dragging. A width of 303 with three columns and dividers of 3 leaves 297
      // pixels for the columns.
      boolean changedWidth = getWidth() != width;
      boolean changedHeight = getHeight() != height;

      super.reshape(x, y, width, height);

      if (changedWidth) {
         Utilities.resizeToFit(widthComponent, widthWeight, 0, colCount - 1, getWidth() - dividerSize
            * (colCount - 1));
      }
      if (changedHeight) {
         Utilities.resizeToFit(heightComponent, heightWeight, 0, rowCount - 1, getHeight() - dividerSize
            * (rowCount - 1));
      }
   }

   /**
    * 显示格布局
    */
   public void doLayout() {
      // Each cell starts where the previous one ended plus one divider; column widths 100 and 100
      // with dividers of 3 put the second column at x = 103.
      for (int row = 0, yStt = 0; row < rowCount; row++) {
         int h = heightComponent[row];
         for (int col = 0, xStt = 0; col < colCount; col++) {
            int w = widthComponent[col];
            if (subComponent[row][col] != null) {
               subComponent[row][col].setBounds(xStt, yStt, w, h);
               subComponent[row][col].doLayout();
            }
            xStt += w + dividerSize;
         }
         yStt += h + dividerSize;
      }
   }

   /**
    * yEnd is the bottom edge of the divider after row r, and a hit spans from dividerSize + 1
    * pixels above it down to yEnd; a row height of 100 with dividers of 3 hits for y from 99 to
    * 103. Returns bit 1 for a row divider and bit 2 for a column divider, leaving their indexes in
    * rAt and cAt, or -1 for none.
    */
   int pointAtDivider(int x, int y) {
      int r, yEnd;
      rAt = -1;
      cAt = -1;
      for (r = 0, yEnd = 0; r < rowCount - 1; r++) {
         yEnd += heightComponent[r] + dividerSize;
         if (y < yEnd - (dividerSize + 1))
            break;
         if (y < yEnd + 1) {
            rAt = r;
            break;
         }
      }
      for (int col = 0, xEnd = 0; col < colCount - 1; col++) {
         xEnd += widthComponent[col] + dividerSize;
         if (x < xEnd - (dividerSize + 1))
            break;
         if (x < xEnd + 1) {
            cAt = col;
            break;
         }
      }
      return (rAt < 0 ? 0 : 1) | (cAt < 0 ? 0 : 2);
   }

   // /////////////////////////////////////////////////////////////////////
   // MouseListener interface
   public void mouseClicked(MouseEvent event) {
   }

   public void mousePressed(MouseEvent event) {
      // Records the start point and the divider under it; the rAt and cAt set here steer the drags
      // that follow.
      resizingType = pointAtDivider(resizingX = event.getX(), resizingY = event.getY());
   }

   public void mouseReleased(MouseEvent event) {
   }

   public void mouseEntered(MouseEvent event) {
   }

   public void mouseExited(MouseEvent event) {
   }

   // /////////////////////////////////////////////////////////////////////
   // MouseMotionListener interface
   public void mouseDragged(MouseEvent event) {
      boolean bResized = false;

      if (cAt >= 0 && resizingX - event.getX() != 0) {
         // Columns up to cAt are fitted into the pointer's x minus the cAt dividers before it, and
         // the rest into what remains after the dragged divider. With a width of 303, two columns,
         // dividers of 3 and a drag to x = 150, each side gets 150.
         Utilities.resizeToFit(widthComponent, widthWeight, 0, cAt, event.getX() - dividerSize * cAt);
         Utilities.resizeToFit(widthComponent, widthWeight, cAt + 1, colCount - 1, getWidth()
            - event.getX() - dividerSize * (colCount - 1 - cAt));
         // Storing the new x means each further move is compared with the latest position, not the
         // press point.
         resizingX = event.getX();
         bResized = true;
      }

      if (rAt >= 0 && resizingY - event.getY() != 0) {
         Utilities.resizeToFit(heightComponent, heightWeight, 0, rAt, event.getY() - dividerSize * rAt);
         Utilities.resizeToFit(heightComponent, heightWeight, rAt + 1, rowCount - 1, getHeight()
            - event.getY() - dividerSize * (rowCount - 1 - rAt));
         resizingY = event.getY();
         bResized = true;
      }

      if (bResized) {
         doLayout();
         repaint();
      }
   }

   /**
    * Indexed by pointAtDivider's result: 0 none, 1 row divider, 2 column divider, 3 both.
    */
   private int[] curTypes = new int[]{Cursor.DEFAULT_CURSOR, Cursor.S_RESIZE_CURSOR, Cursor.E_RESIZE_CURSOR,
      Cursor.CROSSHAIR_CURSOR};

   public void mouseMoved(MouseEvent event) {
      int at = pointAtDivider(event.getX(), event.getY());
      // The cursor is replaced only when its type differs.
      if (getCursor().getType() != curTypes[at])
         setCursor(Cursor.getPredefinedCursor(curTypes[at]));
   }
}
