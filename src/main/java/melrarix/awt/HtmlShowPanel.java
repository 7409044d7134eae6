/*
 * Shows HTML pages read-only inside a scroll pane and follows clicked links. The constructor
 * builds the editor, registers the panel as its hyperlink listener and loads the first URL through
 * showURL. A clicked link switches to the wait cursor and queues a PageLoader on the event thread.
 * The loader loads the page, then queues itself again with its URL cleared, so that second run
 * restores the saved cursor and repaints.
 */
package melrarix.awt;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

import melrarix.util.Message;

import quararo.MainApp;

/**
 * <h1>A HtmlShowPanel Class</h1> Simple browser to show a html page
 * 
 * <p>
 * Use: HtmlShowPanel shwButtons = new HtmlShowPanel(); ... getContentPane().add(shwButtons);
 * 
 * <p>
 * showButtons.showURL(url);
 */
public class HtmlShowPanel extends JPanel implements HyperlinkListener {

  JEditorPane html;

  public HtmlShowPanel() {
    this(null);
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Only clicks are followed; hover enter and exit events are ignored.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
      linkActivated(e.getURL());
  }

  protected void linkActivated(URL u) {
    // The current cursor is passed to the loader so it can be put back once loading ends.
    Cursor c = html.getCursor();
    Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    html.setCursor(waitCursor);
    SwingUtilities.invokeLater(new PageLoader(u, c));
  }

  class PageLoader implements Runnable {
    URL url;
    Cursor cursor;

    PageLoader(URL u, Cursor c) {
      url = u;
      cursor = c;
    }

    @Override
    public void run() {
      // This branch is the loader's second run, after the finally block cleared the URL.
      if (url == null) {
        html.setCursor(cursor);
        Container parent = html.getParent();
        parent.repaint();
      }
      else {
        Document doc = html.getDocument();
        try {
          html.setPage(url);
        }
        catch (IOException ioe) {
          // On a failed load the earlier document is put back and a beep is the only feedback.
          html.setDocument(doc);
          getToolkit().beep();
        }
        finally {
          // Clearing url and requeueing this same object makes its next run take the restore
          // branch, whether the load worked or failed.
          url = null;
          SwingUtilities.invokeLater(this);
        }
      }
    }
  }

  public void showURL(URL URL) {
    // A null URL leaves the pane unchanged; a failed load prints a message and keeps the current
    // page.
    if (URL != null) {
      try {
        html.setPage(URL);
      }
      catch (IOException ioe) {
        Message.out.println("Can not load " + URL);
        if (MainApp.isDebug)
          Message.printException(ioe, true);
      }
    }
  }

  public HtmlShowPanel(URL URL) {
    setLayout(new BorderLayout());
    html = new JEditorPane();
    html.setEditable(false);
    html.addHyperlinkListener(this);

    // The content type is set before any page loads, so the editor starts with the HTML kit and
    // this charset.
    html.setContentType("text/html;charset=gb2312");
    JScrollPane scrollPane = new JScrollPane();
    JViewport vport = scrollPane.getViewport();
    vport.add(html);
    vport.setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
    add(scrollPane, BorderLayout.CENTER);

    showURL(URL);

  }
}
