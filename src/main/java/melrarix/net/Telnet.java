/*
 * Gives a desktop window for typing requests to a line-based server over a raw socket. Connect
 * opens the socket from the address and port fields and reads the greeting. Request sends the text
 * followed by CRLF and reads the reply, and disconnect closes the socket. Replies are appended to
 * the lower text area. The socket field is the shared state, and the request and disconnect
 * buttons are enabled only while it is set.
 */
package melrarix.net;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import melrarix.util.Message;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;

public class Telnet extends JPanel implements ActionListener{

	void enableToolbarButton(){
		requestButton.setEnabled(socket!=null);
		disconnectButton.setEnabled(socket!=null);
	}

	public Telnet(){
		super(new BorderLayout());
		requestTextArea.setBorder(BorderFactory.createLoweredBevelBorder());
		requestButton.addActionListener(this);
		connectButton.addActionListener(this);
		disconnectButton.addActionListener(this);

		JSplitPane splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitpane.add(new JScrollPane(requestTextArea), "top");
		splitpane.add(new JScrollPane(responseTextArea), "bottom");

		add(splitpane, BorderLayout.CENTER);
		toolBar.add(ipAddrField);
		toolBar.add(ipPortField);
		toolBar.add(connectButton);
		toolBar.add(disconnectButton);
		toolBar.add(requestButton);

		add(toolBar, BorderLayout.NORTH);

		enableToolbarButton();
	}

	public void actionPerformed(ActionEvent e){
		if(e.getSource() == connectButton){
			// Clearing the socket first means any failure below leaves it null, so the finally
			// block disables request and disconnect.
			socket = null;
			try{
				String portString = ipPortField.getText();
				if(portString == null)
					return;
				portString = portString.trim();
				// A non-numeric port throws NumberFormatException, which is shown in the error
				// dialog.
				int port = Integer.parseInt(portString);
				socket = new Socket(ipAddrField.getText(), port);
				receiveData();			//receive greeting words.
			}catch(Exception ee){
				Message.showInformationDialog("Error", ee.toString());
			}finally{
				enableToolbarButton();
			}
		}else if(e.getSource() == disconnectButton){
			if(socket == null)return;
			try{
				socket.close();
			}catch(Exception ex){
				Message.showInformationDialog("Error", ex.getMessage());
			}finally{
				socket = null;
				enableToolbarButton();
			}
		}else if(e.getSource() == requestButton){
			String req = requestTextArea.getText();
			if(req == null)return;

			req = req.trim();
			// Whitespace-only requests send nothing; surrounding blanks are trimmed before CRLF is
			// appended.
			if(req.length() == 0)return;

			req = req + "\r\n";
			if(socket == null)return;

			try{
				OutputStream os = socket.getOutputStream();
				os.write(req.getBytes());
				receiveData();
			}catch(Exception ex){
				Message.showInformationDialog("Error", ex.getMessage());
			}
		}
	}

	/**
	 * Collects the reply until no bytes arrive for 500 ms after the last read. The loop spins on
	 * available(), so the caller waits the whole time. For example, two chunks 200 ms apart are
	 * appended together, and a silent server ends the read with nothing appended.
	 */
	void receiveData(){
		if(socket == null)return;
		try{
			InputStream is = socket.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			while(true){
				// wait up to 500 ms for more data after each read
				long lastRead = System.currentTimeMillis();
				while((is.available() == 0) && (System.currentTimeMillis()-lastRead < 500)){
				}
				int n = is.available();
				if(n > 0){
					byte[] bs = new byte[n];
					n = is.read(bs);
					bos.write(bs, 0, n);
				}else{
					break;
				}
			}

			// Bytes are decoded with the platform default charset.
			String rs = new String(bos.toByteArray());
			responseTextArea.append(rs);
			enableToolbarButton();
		}catch(Exception ex){
			Message.showInformationDialog("Error", ex.getMessage());
		}
	}

	final JTextArea requestTextArea = new JTextArea("USER demo");
	final JTextArea responseTextArea = new JTextArea();
	final JToolBar toolBar = new JToolBar();
	final JTextField ipAddrField = new JTextField("10.0.0.10", 12);
	final JTextField ipPortField = new JTextField("110", 5);
	final JButton connectButton = new JButton("连接");
	final JButton disconnectButton = new JButton("断开");

	final JButton requestButton = new JButton("请求");
	Socket socket;

	/**
	 * Places a new 500 by 400 panel in an internal frame titled TELNET on the main desktop.
	 */
	public static void createInternalFrame(){
		JMDIDesktopPane desktop = MainFrame.getDesktopPane();
		Telnet telnet = new Telnet();
		telnet.setPreferredSize(new Dimension(500, 400));
		desktop.createInternalFrame("TELNET", telnet);
	}
}
