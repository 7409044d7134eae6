/*
 * Internal frame on the MDI desktop holding the read-only text area that Message writes into. It
 * listens to its own events: when closed it empties its text and clears Message.messageIFrame, so
 * the next append creates a fresh frame, and when activated it moves focus to the text area.
 */
package melrarix.util;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import quararo.MainFrame;
import quararo.mdi.JMDIFrame;

public class MessageIFrame extends JMDIFrame implements InternalFrameListener
  {
    JTextArea textArea = new JTextArea();

    public MessageIFrame()
      {
        super();
        textArea.setEditable(false);
        // 文本编辑框 JTextArea.
        JScrollPane scrollPane = new JScrollPane(textArea);
        this.getContentPane().add(scrollPane, BorderLayout.CENTER);
        this.setMenu(MainFrame.MenuBar);
        this.setResizable(true);
        this.setClosable(true);
        this.setMaximizable(true);
        this.setIconifiable(true);
        // Registering itself as listener is what lets internalFrameClosed reset
        // Message.messageIFrame.
        this.addInternalFrameListener(this);
      }

    public void internalFrameOpened(InternalFrameEvent e)
      {
      }

    public void internalFrameClosing(InternalFrameEvent e)
      {
      }

    public void internalFrameClosed(InternalFrameEvent e)
      {
        // 清除文本
        textArea.setText("");
        Message.messageIFrame = null;
      }

    public void internalFrameIconified(InternalFrameEvent e)
      {
      }

    public void internalFrameDeiconified(InternalFrameEvent e)
      {
      }

    public void internalFrameActivated(InternalFrameEvent e)
      {
        // Restores focus within the frame before handing it to the text area.
        this.restoreSubcomponentFocus();
        textArea.requestFocus();
      }

    public void internalFrameDeactivated(InternalFrameEvent e)
      {
        this.restoreSubcomponentFocus();
      }

    protected void finalize() throws Throwable
      {
        super.finalize();
      }
  }
