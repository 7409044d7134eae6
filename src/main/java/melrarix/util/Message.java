/*
 * Routes program text into a message window and shows modal message dialogs. Text from the out
 * writer and from getOutputStream reaches appendText, which writes into whichever window exists,
 * the internal frame on the MDI desktop first and the standalone frame second, and creates one
 * when neither does. The two static frame fields are shared with the frame classes, which set them
 * back to null when their windows close, so the next append opens a fresh window. The dialog
 * helpers all lead to showMessageDialog, which builds its panel with createMessageDialogPanel.
 */
package melrarix.util;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyVetoException;
import java.io.PrintStream;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import melrarix.awt.AwtUtil;
import melrarix.awt.DialogPanel;
import melrarix.awt.InsetsedJPanel;

import quararo.MainApp;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;

/**
 * 消息窗口
 */
public final class Message
  {
    public static final PrintWriter out = new PrintWriter(new MessageWriter());
    public static MessageIFrame messageIFrame;
    public static MessageEFrame messageEFrame;

    private Message()
      {
      }

    public static final void clear()
      {
        // 清除消息窗口的文本
        JTextArea textArea = null;
        if (messageIFrame != null)
          textArea = messageIFrame.textArea;
        else if (messageEFrame != null)
          textArea = messageEFrame.textArea;
        else
          return;
        textArea.setText("");
      }

    public static final void appendText(String s)
      {
        // 打开messageIFrame
        JTextArea textArea = null;
        if (messageIFrame != null)
          textArea = messageIFrame.textArea;
        else if (messageEFrame != null)
          textArea = messageEFrame.textArea;
        // With no window yet, an internal frame is made on the MDI desktop if the main frame has
        // one, sized 450 by 400 and placed at a random spot on the palette layer.
        if (textArea == null)
          {
            JMDIDesktopPane desktopPane = MainFrame.getDesktopPane();
            if (desktopPane != null)
              {
                if (messageIFrame == null)
                  {
                    messageIFrame = new MessageIFrame();
                    messageIFrame.addInternalFrameListener(desktopPane);
                    messageIFrame.setSize(450, 400);
                    AwtUtil.locateRandom(messageIFrame, desktopPane);
                    desktopPane.add(messageIFrame, JLayeredPane.PALETTE_LAYER);
                    messageIFrame.setVisible(true);
                  }
                textArea = messageIFrame.textArea;
              }
          }
        // Without a desktop pane a standalone frame is opened instead, so the text still has a
        // window to go to.
        if (textArea == null && messageEFrame == null)
          {
            messageEFrame = new MessageEFrame();
            messageEFrame.setSize(450, 400);
            messageEFrame.show();
            textArea = messageEFrame.textArea;
          }
        // An internal frame that is closed but still held in the field is reopened and added back
        // to the desktop if it was removed, so the appended text is visible.
        if (messageIFrame != null && messageIFrame.isClosed())
          {
            // 如果原先messageIFrame已被关闭,(messageIFrame嵌在桌面上)那么重新开启之,并重新加以桌面上
            try
              {
                messageIFrame.setClosed(false);
              }
            catch (PropertyVetoException ex)
              {
              }
            JMDIDesktopPane desktopPane = MainFrame.getDesktopPane();
            if (desktopPane != null && !desktopPane.isAncestorOf(messageIFrame))
              desktopPane.add(messageIFrame, JLayeredPane.PALETTE_LAYER);
            messageIFrame.setVisible(true);
          }
        if (textArea != null)
          textArea.append(s);
      }

    /**
     * Exceptions of type UnReportableException are dropped silently; the others go to the message
     * window, with the full stack trace when isStack is true.
     */
    public static final void printException(Throwable fegive, boolean isStack)
      {
        if (fegive instanceof UnReportableException) return;
        if (isStack)
          fegive.printStackTrace(out);
        else
          out.println(fegive);
      }

    private static PrintStream outStream;

    /**
     * Created on the first call and reused afterwards, so every caller shares one stream and its
     * buffered partial line.
     */
    public static final PrintStream getOutputStream()
      {
        if (outStream == null)
          {
            outStream = new PrintStream(new MessageOutputStream());
          }
        return outStream;
      }

    /**
     * 显示带图标的消息对话框，按钮文字由 buttonText 给出；title 为 null 时以消息类型名作标题。
     */
    public static int showMessageDialog(String title, String message, int msgType, String[] buttonText)
      {
        return showMessageDialog(null, message, title, msgType, buttonText);
      }

    /**
     * msgType indexes the icon names, so it must be one of the JOptionPane ERROR, INFORMATION,
     * WARNING or QUESTION constants (0 to 3); any other value throws
     * ArrayIndexOutOfBoundsException. One button is made for each entry in buttonText.
     */
    public static int showMessageDialog(Component parentComponent, String message, String title, int msgType,
      String[] buttonText)
      {
        DialogPanel panel = createMessageDialogPanel(message, msgType);
        JButton[] buttons = new JButton[buttonText.length];
        for (int i = 0; i < buttons.length; i++)
          buttons[i] = new JButton(buttonText[i]);
        final String icons[] = new String[]
          { "error", "information", "warning", "question" };
        // With no title the icon name is used, e.g. JOptionPane.WARNING_MESSAGE gives the title
        // "warning".
        if (title == null)
          {
            title = icons[msgType];
          }
        return panel.showDialog(parentComponent, title, buttons);
      }

    /**
     * Lays the message out as one label per line in grid column 1, with the message-type icon in
     * column 0 spanning all the line rows; a null message shows as one empty line.
     */
    public static DialogPanel createMessageDialogPanel(String message, int msgType)
      {
        final String icons[] = new String[]
          { "error", "information", "warning", "question" };
        DialogPanel dialogpanel = new DialogPanel();
        InsetsedJPanel inset = new InsetsedJPanel(20, 20, 20, 20);
        inset.setLayout(new GridBagLayout());
        if (message == null)
          {
            message = "";
          }
        int i = 0;
        int lineNo = 0;
        // DialogPanel.gbc is a shared static constraint object, so it is reset first, and the
        // settings made here carry over to every line label.
        DialogPanel.initGBC();
        DialogPanel.gbc.gridx = 1;
        DialogPanel.gbc.insets = new Insets(0, 10, 0, 20);
        DialogPanel.gbc.anchor = GridBagConstraints.WEST;
        // Splits on '\n': for "a\nb" the labels are "a" at row 0 and "b" at row 1, and i becomes
        // -1 after the last piece, ending the loop; a trailing newline adds an empty last line.
        while (i >= 0)
          {
            int b = i;
            i = message.indexOf('\n', i);
            String lineStr = null;
            if (i >= 0)
              {
                lineStr = message.substring(b, i);
                i++;
              }
            else
              {
                lineStr = message.substring(b);
                i = -1;
              }
            DialogPanel.gbc.gridy = lineNo++;
            // 把制表符转换为空格
            while (true)
              {
                // Each tab becomes four spaces, e.g. "x\ty" becomes "x    y".
                int k = lineStr.indexOf('\t');
                if (k < 0) break;
                lineStr = lineStr.substring(0, k) + "    " + lineStr.substring(k + 1);
              }
            inset.add(new JLabel(lineStr), DialogPanel.gbc);
          }
        DialogPanel.gbc.anchor = GridBagConstraints.CENTER;
        DialogPanel.gbc.gridx = 0;
        DialogPanel.gbc.gridy = 0;
        // The icon's row span equals the number of lines, e.g. 2 for "a\nb", so it sits centered
        // beside the whole text block.
        DialogPanel.gbc.gridheight = lineNo;
        JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane." + icons[msgType] + "Icon"));
        inset.add(iconLabel, DialogPanel.gbc);
        dialogpanel.add(inset);
        return dialogpanel;
      }

    public static int showInformationDialog(String title, String message)
      {
        return showMessageDialog(title, message, JOptionPane.INFORMATION_MESSAGE, new String[]
          { "关闭" });
      }

    public static int showInformationDialog(String message)
      {
        return showMessageDialog("信息", message, JOptionPane.INFORMATION_MESSAGE, new String[]
          { "关闭" });
      }

    public static int showErrorDialog(String title, String message)
      {
        return showMessageDialog(title, message, JOptionPane.ERROR_MESSAGE, new String[]
          { "关闭" });
      }

    public static int showErrorDialog(String message)
      {
        return showMessageDialog("错误", message, JOptionPane.ERROR_MESSAGE, new String[]
          { "关闭" });
      }

    public static int showWarningDialog(String title, String message)
      {
        return showMessageDialog(title, message, JOptionPane.WARNING_MESSAGE, new String[]
          { "关闭" });
      }

    public static int showQuestionDialog(String title, String message)
      {
        // Offers three buttons in the order yes, no, give up.
        return showMessageDialog(title, message, JOptionPane.QUESTION_MESSAGE, new String[]
          { "是", "否", "放弃" });
      }

    /**
     * 调试模式下把message输出到标准输出
     */
    public static void debugPrintln(String message)
      {
        // Debug output goes to standard output only, never to the message window.
        if (MainApp.isDebug) System.out.println(message);
      }

    public static void debugPrint(String message)
      {
        if (MainApp.isDebug) System.out.print(message);
      }

    /**
     * 调试模式下把Throwable输出到标准输出
     */
    public static final void debugPrintException(Throwable fegive, boolean isStack)
      {
        if (MainApp.isDebug)
          {
            if (isStack)
              fegive.printStackTrace();
            else
              System.out.println(fegive);
          }
      }
  }
