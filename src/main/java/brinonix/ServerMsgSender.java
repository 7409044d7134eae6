/*
 * Holds one Object array per client connection (client ID at 0, host name at 1, socket at 2,
 * output stream at 4) and delivers messages through them. SendMessage splits a batch on '@', reads
 * recipient IDs before each message's first newline, and writes the text with writeUTF to every
 * entry whose ID matches a recipient or is "any". Recipients that nobody reached are passed to
 * MServer.remainedSendMsg. A failed write removes entries by host name through removeSocket, and
 * closeInterruptedSocket finds dead streams by writing an empty UTF string to each one.
 */
package brinonix;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import melrarix.util.Utilities;

// 消息发送
class ServerMsgSender {

	// socket列表
	Vector m_socketList = new Vector();

	// 构造函数
	public ServerMsgSender() {

	}

	// 取得socket数量
	public int getSocketCount() {
		return m_socketList.size();
	}

	// 在指定位置添加socket项
	public void addSockToList(int index, Object value) {
		m_socketList.add(index, value);
	}

	// 删除发送列表中的一项
	public void removeSocket(String szHostName) {
		Object ob[];
		Socket sock;
		// Walking backwards means removing an entry does not shift the indices still to be
		// visited.
		for (int i = m_socketList.size() - 1; i >= 0; i--) {
			ob = (Object[]) m_socketList.elementAt(i);
			// A null host name matches every entry, but only entries that have a socket are closed
			// and removed.
			if (szHostName == null || (ob[1] != null && szHostName.equals(ob[1]))) {
				if (ob[2] != null) {
					sock = (Socket) ob[2];
					try {
						sock.close();
					} catch (Exception ex) {
						System.out.println(ex);
					}
					// 从列表中删除项
					m_socketList.removeElementAt(i);
				}
			}
		}
	}

	// 消息发送函数
	// szMessage格式: "接收者ID;接收者ID;...\n消息内容", 多条消息以'@'分隔
	public void SendMessage(String szMessage) {
		Object ob[];
		DataOutputStream out;
		String szCltIDs[], szCurCltID, szFailUser;
		int i, j, pos;
		if (szMessage == null || szMessage.length() == 0)
			return;
		String sendMessages[] = Utilities.splitString(szMessage, '@');
		// 逐条发送
		for (j = 0; j < sendMessages.length; j++) {
			szMessage = sendMessages[j];
			// 取得接收者
			pos = szMessage.indexOf('\n');
			// A part with no newline ends the whole batch, so later parts are dropped too;
			// "a;b\nhi@c\nyo" sends "hi" to a and b, then "yo" to c.
			if (pos < 0)
				return;
			szCltIDs = null;
			String szClientNames = szMessage.substring(0, pos);
			if (szClientNames.length() <= 0)
				return;
			szCltIDs = Utilities.splitString(szClientNames, ';');
			szMessage = szMessage.substring(pos + 1);
			szFailUser = null;
			for (i = 0; i < szCltIDs.length; i++) {
				ob = null;
				boolean bSend = false;
				// Unknown recipients are skipped and never added to the failed list.
				if (MServer.getBName(null, szCltIDs[i]) == null) {
					if (MServer.m_Server.isKeyDebug)
						MServer.appendMessage("无效的用户:" + szCltIDs[i]);
					continue;
				}
				for (Enumeration en = m_socketList.elements(); en.hasMoreElements();) {
					ob = (Object[]) en.nextElement();
					if (ob == null || ob[0] == null || ob[4] == null)
						continue;
					szCurCltID = (String) ob[0];
					int nOpValue = MServer.m_Server.defaltOption;
					Object opVal = MServer.m_Server.getKeyValue(szCurCltID);
					if (opVal != null && (opVal instanceof String)) {
						String s = opVal.toString().trim();
						nOpValue = Integer.parseInt(s);
					}
					if (szCurCltID.equalsIgnoreCase("any") || szCurCltID.equalsIgnoreCase(szCltIDs[i])) {
						// This is reset for each matching entry, so the last matching entry
						// decides whether this recipient counts as delivered.
						bSend = false;
						if (MServer.canSendMessage(szCltIDs[i], szMessage)) {
							out = (DataOutputStream) ob[4];
							try {
								String szSend;
								szSend = repaceReturnLine(szMessage, true);
								szSend += "\r\n";
								// 输入到流中...
								out.writeUTF(szSend);
								MServer.m_Server.sendSuccessHistory.addElement(szCltIDs[i] + "-" + szMessage);
								bSend = true;
							} catch (IOException ex) {
								// 连接关闭
								if (MServer.m_Server.isDebug || MServer.m_Server.isKeyDebug)
									MServer.appendMessage("客户'" + (String) ob[0] + "(" + (String) ob[1] + ")' 已断开连接! " + MServer.getNowDateTime(2));
								removeSocket((String) ob[1]);
							}
						} else {
							// When canSendMessage refuses, the recipient is still treated as
							// delivered, so the message is not stored for later.
							bSend = true;// 没有权限也当作发送成功
						}
					}
				}
				if (!bSend) {
					if (szFailUser == null)
						szFailUser = szCltIDs[i];
					else
						szFailUser += "," + szCltIDs[i];
				}
			}
			// Failed IDs are joined with commas, as in "a,c\ntext".
			if (szFailUser != null && szFailUser.length() > 0) {
				// 没有发送成功，则存储起来
				MServer.remainedSendMsg(szFailUser + "\n" + szMessage);
			}
		}
	}

	public void closeAllSocket() {
	}

	// 断开所有中断的连接
	public void closeInterruptedSocket() {
		Object ob[];
		for (Enumeration en = m_socketList.elements(); en.hasMoreElements();) {
			ob = (Object[]) en.nextElement();
			if (ob != null) {
				byte bSuccess = 0;
				try {
					DataOutputStream out = (DataOutputStream) ob[4];
					if (out != null) {
						// 空串: 客户端以 readUTF 读, 原始字节会打乱其后的消息
						out.writeUTF("");
						bSuccess = 1;
					}
				} catch (IOException ex) {
				}
				// An entry with a null stream also counts as failed and is removed.
				if (bSuccess == 0) {
					removeSocket((String) ob[1]);
					if (MServer.m_Server.isDebug)
						MServer.appendMessage("客户'" + (String) ob[0] + "(" + (String) ob[1] + ")' 已断开连接! " + MServer.getNowDateTime(2));
				}
			}
		}
	}

	// 取代\n
	String repaceReturnLine(String str, boolean bReturnKey) {
		return MServer.repaceSpecialChars(str, "\n", bReturnKey);
	}
}
