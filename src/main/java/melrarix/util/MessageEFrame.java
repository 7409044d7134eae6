/*
 * Standalone window with a read-only scrolling text area that Message falls back to when there is
 * no MDI desktop; closing it disposes it and clears Message.messageEFrame so the next append
 * builds a new one.
 */
package melrarix.util;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class MessageEFrame extends JFrame
  {
    JTextArea textArea;

    public MessageEFrame()
      {
        super("信息");
        this.setResizable(true);
        // Enabling window events lets processWindowEvent receive the closing event without a
        // listener.
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        textArea = new JTextArea();
        textArea.setEditable(false);
        // 文本编辑框 JTextArea.
        JScrollPane scrollPane = new JScrollPane(textArea);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
      }

    protected void processWindowEvent(WindowEvent e)
      {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
          {
            this.dispose();
            Message.messageEFrame = null;
          }
        else
          super.processWindowEvent(e);
      }
  }
