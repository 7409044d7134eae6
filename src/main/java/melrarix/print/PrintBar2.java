/*
 * Builds the second designer toolbar: eleven toggle buttons for cell-format flags, the current
 * drawing tool and grid lines, and twelve push buttons for adding columns or rows, formula editing
 * and aligning or resizing selected items. An optional copy-format button is added only when the
 * current configuration's idSystem is above 10. Tooltips and icons come from one shared list: the
 * toggles take entries 0 to 10, the push buttons 11 to 22, and the copy button the last one. The
 * owner pane, set through setOwnerPane, receives every click, and feeds selection state back
 * through the respone methods.
 */
package melrarix.print;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

final class PrintBar2 extends JToolBar implements ActionListener {
JToggleButton tButtons[];
JButton nButtons[];
JButton copyButton;
PrintFormatDesign ownerPane;

public PrintBar2() {
  // Toggles 0 to 4 are cell-format flags, 5 to 9 are the drawing tools (box, line, text, formula,
  // graph), and 10 is the grid line; push buttons 0 to 2 are column, row and formula edit, and 3
  // to 11 are align, spacing and same-size actions.
  tButtons = new JToggleButton[11];
  nButtons = new JButton[12];
  ownerPane = null;
  // buttons's tip
  int n=tButtons.length + nButtons.length;
  String tiplst[] = new String[] {"静态文字单元","数字型单元",
    "为0不打印",
    "千位分节符","负数红字显示",
    "矩形框",
    "画线",
    "文本",
    "公式",
    "图形",
    "画网格线",
    "增加列","增加行",
    "公式编辑",
    "左对齐","右对齐","上对齐","下对齐",
    "左右等距","上下等距",
    "宽度相同","高度相同","大小相同",
    "复制打印格式"
  };

  // buttons' images
  String icofiles[] = new String[]{
      "ab.gif",
      "1.gif",
      "0.gif",
      "seprator.gif",
      "nevgate.gif",
      "box.gif",
      "line.gif",
      "static.gif",
      "express.gif",
      "graph.gif",
      "grid.gif",

      "addcol.gif",
      "addrow.gif",
      "textedit.gif",
      "alleft.gif",
      "alright.gif",
      "altop.gif",
      "albottom.gif",
      "hspace.gif",
      "vspace.gif",
      "samewidth.gif",
      "sameheight.gif",
      "samesize.gif",
      "copy.gif"
  };
  ImageIcon ci_lst[] = new ImageIcon[icofiles.length];
  for (int i = 0; i < ci_lst.length && i<icofiles.length; i++) {
    try {
      ci_lst[i] = Utilities.createImageIconFromResource("res/" +
          icofiles[i]);
    }catch (Exception e){
      e.printStackTrace(Message.out);
    }
  }

  // some dimension
  Dimension sep = new Dimension(0x04, 0x00);

  Dimension dmsize = new Dimension(26, 26);
  for (int i = 0; i < tButtons.length; i++) {
    tButtons[i] = new JToggleButton(ci_lst[i], false);
    tButtons[i].setToolTipText(tiplst[i]);
    tButtons[i].setMinimumSize(dmsize);
    tButtons[i].setMaximumSize(dmsize);
    tButtons[i].setPreferredSize(dmsize);
    tButtons[i].setRequestFocusEnabled(false);
    tButtons[i].addActionListener(this);

    if (i == 5)
      addSeparator(sep);
    add(tButtons[i]);
  }

  // Push button i takes icon and tooltip entry m + i, so with m = 11 they use entries 11 to 22,
  // leaving entry 23 for the copy button.
  int m=tButtons.length;
  int n2=n-m;
  for (int i = 0; i < nButtons.length; i++) {
    nButtons[i] = new JButton(ci_lst[m+i]);
    if (i < n2) {
        nButtons[i].setToolTipText(tiplst[m + i]);
    }
    nButtons[i].setMinimumSize(dmsize);
    nButtons[i].setMaximumSize(dmsize);
    nButtons[i].setPreferredSize(dmsize);
    nButtons[i].setRequestFocusEnabled(false);
    nButtons[i].addActionListener(this);

    // Index 3 gets two separators, widening the gap before the alignment group; other gaps come
    // before add-column, equal-spacing and same-size buttons.
    if (i == 0 || i == 3 || i == 7 || i == 9) {
      addSeparator(sep);
    }
    if (i == 3) {
      // a second separator before the alignment buttons
      addSeparator(sep);
    }
    add(nButtons[i]);
  }
  
  if (ErpdataConfig.getCurrentConfig().idSystem>10) {
      int ib = ci_lst.length - 1;
      copyButton = new JButton(ci_lst[ib]);
      copyButton.setToolTipText(tiplst[tiplst.length - 1]);
      copyButton.setMinimumSize(dmsize);
      copyButton.setMaximumSize(dmsize);
      copyButton.setPreferredSize(dmsize);
      copyButton.setRequestFocusEnabled(false);
      copyButton.addActionListener(this);

      addSeparator(sep);
      add(copyButton);
  }
  setEnabled(false);
} // end of PrintBar2

public void setOwnerPane(PrintFormatDesign pane) {
  ownerPane = pane;
}

/**
 * Each format toggle shows whether its FormulaCell bit is set in fmt.
 */
void responeOption(int fmt){
  tButtons[0].setSelected((fmt&PrintFormat.FormulaCell.cellIsStaticText)>0);
  tButtons[1].setSelected((fmt&PrintFormat.FormulaCell.cellIsNumber)>0);
  tButtons[2].setSelected((fmt&PrintFormat.FormulaCell.cellSuppressIfZero)>0);
  tButtons[3].setSelected((fmt&PrintFormat.FormulaCell.cellThousandsSeparator)>0);
  tButtons[4].setSelected((fmt&PrintFormat.FormulaCell.cellRedOnNegtive)>0);
}

/**
 * n is used as a count of selected items. Align and same-size buttons need at least two, and the
 * two equal-spacing buttons need at least three; for example, n = 2 enables 3 to 6 and 9 to 11 but
 * leaves 7 and 8 disabled.
 */
void responeAligment(int n){
  boolean isSame=n>1;
  for (int i=3;i<7;i++) nButtons[i].setEnabled(isSame);
  for (int i=9;i<12;i++) nButtons[i].setEnabled(isSame);
  isSame=n>2;
  for (int i=7;i<9;i++) nButtons[i].setEnabled(isSame);
}

void responeItemType(int itemType){
  // Item types 1 to 5 map to tool toggles 5 to 9; type 0 becomes 4, which matches no tool, so all
  // tool toggles are released.
  itemType+=4;
  for (int i=5;i<=9;i++){
    if (!tButtons[i].isSelected()&&itemType==i) tButtons[i].setSelected(true);
    if (tButtons[i].isSelected()&&itemType!=i) tButtons[i].setSelected(false);
  }
}

public void actionPerformed(ActionEvent evt) {
  if (evt.getSource() instanceof JToggleButton) {
    JToggleButton btn = (JToggleButton) evt.getSource();
    int n = Utilities.objInObjArray(tButtons, btn);
    // Toggles 0 to 4 pass their own index to setCellsOption as the format option to change.
    if (n < 5) {
      ownerPane.setCellsOption(n);
    }else if (n==10){//画网格线
      ownerPane.OnDrawGridLine();
    }else if (n>=5&&n<=9){
      // Selecting a tool sets curItemType to 1 to 5. Because only one other tool can be pressed at
      // a time, the loop clears the first it finds and stops; releasing the pressed tool sets the
      // type back to 0.
      ownerPane.curItemType=n-4;
      if (tButtons[n].isSelected()){
        for (int i = 5;i<=9;i++) if (i!=n&& tButtons[i].isSelected()){
          tButtons[i].setSelected(false);
          break;
        }
      }else ownerPane.curItemType=0;
      ownerPane.indicateCellOnToolbar(null);
    }
  }
  else if (evt.getSource() instanceof JButton) {
    JButton btn = (JButton) evt.getSource();
    // The copy button is checked first, since it is not in nButtons and would otherwise give a
    // negative index and be ignored.
    if (copyButton!=null && btn.equals(copyButton)) {
        ownerPane.copyFormat();
        return;
    }
    int n = Utilities.objInObjArray(nButtons, btn);
    if (n < 0)
      return;
    switch (n) {
      case 0:
        ownerPane.OnAddColumn();
        break;
      case 1:
        ownerPane.OnAddRow();
        break;
      case 2:
        ownerPane.OnFormulaEdit();
        break;
      default:
        // Buttons 3 to 11 pass 0 to 8, in the order left, right, top, bottom, horizontal spacing,
        // vertical spacing, same width, same height, same size.
        ownerPane.algimentFreeCells(n - 3);
    }//end of switch
  }
} // end of actionPerformed

} // end of PrintBar2
