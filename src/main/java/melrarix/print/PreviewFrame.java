/*
 * Hosts a PreviewPanel for a set of printable pages in one of three containers: an internal frame
 * on the main window's MDI desktop, a plain top-level window, or a dialog panel. Each static
 * preview method and createDialogPanel builds the panel and places it in its container. Only the
 * MDI path attaches the main menu bar.
 */
package melrarix.print;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyVetoException;

import javax.swing.JFrame;
import javax.swing.JLayeredPane;

import melrarix.awt.AwtUtil;
import melrarix.awt.DialogPanel;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import quararo.mdi.JMDIFrame;

public class PreviewFrame
    extends JMDIFrame
{
  final PreviewPanel previewPanel;

  public PreviewFrame(String title, PrintablePages pages)
  {
    this(title, new PreviewView(pages));
    setMenu(MainFrame.MenuBar);
    setResizable(true);
    setClosable(true);
    setMaximizable(true);
    setIconifiable(true);
  }

  /**
   * Closing disposes the frame; the panel is kept in a field so that getPreviewView can reach the
   * view.
   */
  public PreviewFrame(String title, PreviewView previewPanel)
  {
    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    this.getContentPane().add(this.previewPanel = new PreviewPanel(previewPanel), BorderLayout.CENTER);
  }

  public PreviewView getPreviewView()
  {
    return previewPanel.getPreviewView();
  }

  public static PreviewFrame preview(String title, PrintablePages pages)
  {
    PreviewFrame jf = new PreviewFrame(title, pages);
    jf.setSize(650, 500);

    JMDIDesktopPane desktopPane = MainFrame.getDesktopPane();
    // Without a desktop pane the frame is built but never shown, and null is returned.
    if (desktopPane == null)
    {
      return null;
    }
    jf.addInternalFrameListener(desktopPane);
    AwtUtil.locateRandom(jf, desktopPane);
    // One layer above the palette layer puts it over frames in the default and palette layers of
    // the desktop.
    desktopPane.add(jf, new Integer(JLayeredPane.PALETTE_LAYER.intValue() + 1));
    try
    {
      // A vetoed selection is ignored and the frame is still shown.
      jf.setSelected(true);
    }
    catch (PropertyVetoException ex)
    {
    }

    jf.setVisible(true);
    return jf;
  }

  public static JFrame preview(JFrame frame, String title, PrintablePages pages, boolean bShow)
  {
    PreviewPanel previewPanel = new PreviewPanel(pages);

    // A null frame gets a new window with the given title; a frame that is passed in keeps its own
    // title.
    if (frame == null)
    {
      frame = new JFrame(title);
    }
    frame.setSize(650, 500);
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(previewPanel, BorderLayout.CENTER);
    if (bShow)
    {
      frame.setVisible(true);
    }
    return frame;
  }

  public static DialogPanel createDialogPanel(Component parent, String title,
                                              final PrintablePages pages)
  {
    final PreviewPanel previewPanel = new PreviewPanel(pages);
    DialogPanel dialogPanel = new DialogPanel()
    {
      protected boolean onOkExit()
      {
        // Any cell edit in progress is ended before the normal OK handling, and a failure there
        // does not block closing.
        try
        {
          previewPanel.getPreviewView().stopEditCell();
        }
        catch (Exception e)
        {
        }
        return super.onOkExit();
      }
    };

    dialogPanel.nPosInsetY = 0;
    dialogPanel.nPosInsetX = 0;
    dialogPanel.defaultExitButton = -1;
    dialogPanel.setLayout(new BorderLayout());
    dialogPanel.add(previewPanel, BorderLayout.CENTER);
    dialogPanel.createDialogParent(parent, title, null);
    return dialogPanel;
  }
}
