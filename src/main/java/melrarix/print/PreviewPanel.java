/*
 * Builds the preview's toolbar and scrolling view and keeps the two in step. The constructor links
 * itself into the PreviewView, creates one button per label, fills the zoom combo from
 * PreviewView.listPreviewRate and then calls setToolbarStatus. Button clicks go to
 * actionPerformed, which prints, changes page or toggles the ruler. Zoom changes go to
 * itemStateChanged, which rescales the view and resizes the scroll viewport. After each change,
 * setToolbarStatus recomputes button enablement, the page label and the combo selection from the
 * view's state.
 */
package melrarix.print;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterException;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import melrarix.util.Constants;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class PreviewPanel extends JPanel implements ActionListener, ItemListener
{

  final JToolBar toolBar = new JToolBar();
  /**
   * Only the first six slots are filled, one per label; actionPerformed picks its action by a
   * button's index in this array.
   */
  final JButton[] toolbarButtons = new JButton[8];
  final static String ToolBarButtonLabels[] = new String[]
      {
      "打印", "第一页", "前一页", "下一页", "最后页", "标尺"};
  final static String ToolBarButtonIcons[] = new String[]
      {
      "print", "navfirst", "navprev", "navnext", "navlast", "rule"};

  final JLabel pageStatus = new JLabel();
  final JComboBox drarRateComboBox = new JComboBox();

  final PreviewView previewView;
  JScrollPane scrollPane;

  public PreviewPanel(PrintablePages pages)
  {
    this(new PreviewView(pages));
  }

  public PreviewView getPreviewView()
  {
    return previewView;
  }

  public PreviewPanel(PreviewView previewPanel)
  {
    new Font("Serif", Font.PLAIN, 12);

    this.previewView = previewPanel;
    // Back-link so the view can reach this panel.
    previewPanel.previewPanel = this;

    scrollPane = new JScrollPane(previewPanel);

    toolBar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    for (int i = 0; i < ToolBarButtonLabels.length; i++)
    {
      ImageIcon icon = null;
      try
      {
        // Icons load from res/icon16_<name>.jpg; if loading fails, the button shows text only.
        icon = Utilities.createImageIconFromResource("res/icon16_" + ToolBarButtonIcons[i] + ".jpg");
      }
      catch (IOException ex)
      {
      }
      JButton btn = new JButton(ToolBarButtonLabels[i], icon);
      btn.addActionListener(this);
      btn.setRequestFocusEnabled(false);
      btn.setMargin(Constants.ZEROINSETS);
      toolbarButtons[i] = btn;
      toolBar.add(btn);
    }

    pageStatus.setBorder(BorderFactory.createLoweredBevelBorder());
    toolBar.addSeparator();

    for (int i = 0; i < PreviewView.listPreviewRate.length; i++)
    {
      // Rates under 100 get a leading space so the entries line up, e.g. 50 shows as " 50%" and
      // 100 as "100%".
      drarRateComboBox.addItem((PreviewView.listPreviewRate[i] >= 100 ? "" : " ") +
                               PreviewView.listPreviewRate[i] + "%");
    }

    if (previewPanel != null &&
        previewPanel.drawRateIndex > 0 && previewPanel.drawRateIndex < PreviewView.listPreviewRate.length)
    {
      drarRateComboBox.setSelectedIndex(previewPanel.drawRateIndex);
    }
    drarRateComboBox.setSelectedIndex(previewPanel.drawRateIndex);
    drarRateComboBox.addItemListener(this);
    toolBar.add(new JLabel(" 比例:"));
    toolBar.add(drarRateComboBox);
    toolBar.add(pageStatus);

    setLayout(new BorderLayout());
    add(toolBar, BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    setToolbarStatus();
  }

  public void setToolbarStatus()
  {
    boolean firstPage = previewView.atFirst();
    boolean lastPage = previewView.atLast();
    // First and previous are disabled on the first page, next and last on the last page.
    toolbarButtons[1].setEnabled(!firstPage);
    toolbarButtons[2].setEnabled(!firstPage);
    toolbarButtons[3].setEnabled(!lastPage);
    toolbarButtons[4].setEnabled(!lastPage);

    int n = previewView.pages.getNumberOfPages();
    int page = previewView.pageIndex;
    if (n > 0)
    {
      // Shows the one-based page number and the total, e.g. pageIndex 0 with 3 pages reads as page
      // 1 of 3; with no pages the label is cleared.
      pageStatus.setText("第 " + (page + 1) + " 页 , 共 " + n + " 页");
    }
    else
    {
      pageStatus.setText(null);
    }

    // Changing the combo selection fires itemStateChanged, but the index then equals
    // drawRateIndex, so no second rescale follows.
    if (previewView.drawRateIndex != drarRateComboBox.getSelectedIndex())
    {
      drarRateComboBox.setSelectedIndex(previewView.drawRateIndex);
    }
  }

  private JInternalFrame getParentInternalFrame()
  {
    Component tmp = this;
    while (tmp != null)
    {
      if (tmp instanceof JInternalFrame)
      {
        return (JInternalFrame) tmp;
      }
      tmp = tmp.getParent();
    }
    return null;
  }

  private Frame getParentFrame()
  {
    Component tmp = this;
    while (tmp != null)
    {
      if (tmp instanceof Frame)
      {
        return (Frame) tmp;
      }
      tmp = tmp.getParent();
    }
    return null;
  }

  public void actionPerformed(ActionEvent event)
  {
    int i;
    // If the source matches no button, i ends at the array length and no branch below runs.
    for (i = 0; i < toolbarButtons.length; i++)
    {
      if (event.getSource() == toolbarButtons[i])
      {
        break;
      }
    }

    if (i == 0)
    {
      try
      {
        // On a print failure the error is logged and the preview stays open.
        previewView.pages.print();
      }
      catch (PrinterException ex)
      {
        Message.out.println(ex);
        return;
      }
      if (Message.showQuestionDialog("提示", "关闭打印预览窗口?") != JOptionPane.OK_OPTION)
      {
        return;
      }

      // After the user confirms, whichever of the enclosing internal frame and enclosing top-level
      // frame exist are hidden and disposed, internal frame first.
      Component parent = getParentInternalFrame();
      if (parent != null)
      {
        ((JComponent) parent).setVisible(false);
        ((JInternalFrame) parent).dispose();
      }

      parent = getParentFrame();
      if (parent != null)
      {
        parent.setVisible(false);
        ((Window) parent).dispose();
      }
      return;
    }
    else if (i >= 1 && i <= 4)
    {
      // Button indexes 1 to 4 are passed unchanged to PreviewView as its page-navigation codes.
      previewView.toPage(i);
      setToolbarStatus();
    }
    else if (i == 5)
    {
      previewView.showRuler = !previewView.showRuler;
      previewView.repaintView();
    }
  }

  public void itemStateChanged(ItemEvent event)
  {
    if (event.getSource() == drarRateComboBox)
    {
      int index = drarRateComboBox.getSelectedIndex();
      // A selection change fires both a deselect and a select event; both see the new index, so
      // only the first rescales and the second is skipped.
      if (index != previewView.drawRateIndex)
      {
        previewView.setDrawRate(index);

        scrollPane.revalidate();
        Dimension extSize = scrollPane.getViewport().getExtentSize();
        Dimension prfSize = previewView.getPreferredSize();
        // Each dimension takes the larger of viewport extent and preferred size, e.g. extent
        // 600x400 with preferred 800x300 gives 800x400, so a view smaller than the viewport still
        // fills it.
        scrollPane.getViewport().setViewSize(new Dimension(extSize.width > prfSize.width ? extSize.width : prfSize.width, extSize.height > prfSize.height ? extSize.height : prfSize.height));

        setToolbarStatus();
      }
    }
  }
}
