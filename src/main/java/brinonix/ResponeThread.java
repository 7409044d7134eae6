/*
 * Serves one client connection on its own thread. The constructor stores the socket and streams
 * and starts the thread, and run reads one command string, handles it once and returns. "request"
 * asks the server for a maximum field value for an account set. "reqTask" builds a reflective call
 * whose first argument is a database connection, checks the target against the allowed task list,
 * and either runs it inline under the MServer class lock or hands it to a CallProcThread. "lockDB"
 * sets or clears an entry in the server's shared lock table.
 */
package brinonix;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Vector;

import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

class ResponeThread extends Thread {
	/**
	 * Set by stopRun, but run checks it only once, before reading the command, so setting it later
	 * does not interrupt a pending read.
	 */
	private boolean m_bExitThread;
	// 客户主机名
	String szHostName;
	DataInputStream in;
	DataOutputStream out;
	Socket m_sock;

	public ResponeThread(Socket sock, String szHostName, DataInputStream in, DataOutputStream out) {
		// 修改线程名
		this.setName("myfetchthread");
		m_sock = sock;
		this.szHostName = szHostName;
		this.in = in;
		this.out = out;
		// 初始化退出标志
		this.m_bExitThread = false;
		if (MServer.m_Server.isDebug)
			MServer.appendMessage("客户(" + szHostName + ") 已连接! " + MServer.getNowDateTime(2));
		// The thread starts from inside the constructor, so every field run uses is assigned above
		// this line.
		this.start();
	}

	// 线程停止
	public void stopRun() {
		// 设置退出标志
		m_bExitThread = true;
		try {
			this.notify();
		} catch (Exception exx) {
		}
	}

	public void run() {
		String szCommand;
		try {
			if (m_bExitThread) {
				if (MServer.m_Server.isDebug)
					MServer.appendMessage("客户(" + szHostName + ") 已断开连接! " + MServer.getNowDateTime(2));
				closeSocket();
				return;
			}
			// readUTF throws at end of stream; the outer catch then returns without sending a
			// reply.
			szCommand = in.readUTF();
			if (szCommand == null)
				return;
			if (szCommand.equalsIgnoreCase("exit")) {
				if (MServer.m_Server.isDebug)
					MServer.appendMessage("客户(" + szHostName + ") 已断开连接! " + MServer.getNowDateTime(2));
				return;
			}
			if (szCommand.equals("request")) {
				String szActID = MServer.m_Server.getActID(in.readUTF());
				String key = in.readUTF();
				String sql = in.readUTF();
				if (szActID == null) {
					out.writeUTF("respone:error" + "没有找到帐套");
					return;
				}
				// The reply is the prefix plus the decimal value, e.g. 42 gives "respone:42".
				int maxNo = MServer.m_Server.getMaxFldValue(szActID, key, sql);
				try {
					out.writeUTF("respone:" + maxNo);
				} catch (Exception exx) {
					if (MServer.m_Server.isDebug)
						MServer.appendMessage("客户(" + szHostName + ") 已断开连接! " + MServer.getNowDateTime(2));
					return;
				}
				return;
			}
			if (szCommand.equals("reqTask")) {
				String szActID = MServer.m_Server.getActID(in.readUTF());
				int excuteMode = in.readInt();
				String szMethod = in.readUTF();
				int paramNum = in.readInt();
				// A leading '#' adds an Integer data-type argument after the connection. For
				// example, "#a.Task.run" with paramNum 3 gives arrays of length 5, and the '#' is
				// stripped before the name is split.
				int preParamNum = szMethod.charAt(0) == '#' ? 2 : 1;
				Class paramTypes[] = null;
				Object paramValues[] = null;
				paramTypes = new Class[paramNum + preParamNum];
				paramValues = new Object[paramNum + preParamNum];
				paramTypes[0] = java.sql.Connection.class;
				paramValues[0] = MServer.m_Server.getConnection(szActID);
				if (preParamNum == 2) {
					paramTypes[1] = Integer.class;
					paramValues[1] = Integer.valueOf(MServer.m_Server.getDataType(szActID));
					szMethod = szMethod.substring(1);
				}
				try {
					// All parameter types are read before any values, so the client must send them
					// in that order. On an exception the remaining slots are left null.
					for (int i = 0; i < paramNum; i++) {
						int classType = in.readInt();
						paramTypes[i + preParamNum] = Utilities.getJavaClassFromSqlType(classType);
					}
					for (int i = 0; i < paramNum; i++)
						paramValues[i + preParamNum] = Utilities.readDataObject(in);
				} catch (Exception e) {
				}
				String cfgStr = in.readUTF();
				// At least eight comma-separated fields are expected: user name, workspace,
				// password, user code and the two limits fill indexes 1 to 7. With fewer fields
				// the index error reaches the outer catch and no reply is sent.
				String[] cfgParts = Utilities.splitString(cfgStr, ',');
				int idSystem = Integer.parseInt(cfgParts[0]);
				java.util.Vector setWorkSpace = new java.util.Vector();

				// 服务器的idSystem目前写成7
				idSystem = 7;
				idSystem = 7;

				// 初始化ERPCONFIG
				if (ErpdataConfig.currentConfig == null) {
					// The shared template is built once, from the first request's workspace field.
					// Every request then works on its own clone.
					ErpdataConfig.currentConfig = ErpdataConfig.newErpdataConfig("0", "", cfgParts[2], "", setWorkSpace);
				}
				// 每个请求用自己的副本, 调用时在 MServer.class 锁内放到 currentConfig
				ErpdataConfig config = ErpdataConfig.currentConfig.cloneObject();
				config.idSystem = idSystem;
				config.userName = cfgParts[1];
				config.idWorkSpace = cfgParts[2];
				config.userPassword = cfgParts[3];
				config.curUserCode = cfgParts[4];
				config.curWCode = cfgParts[5];
				config.curBCodeLimit = cfgParts[6];
				config.curVTypeLimit = cfgParts[7];

				if (szActID == null) {
					out.writeUTF("reqTask:error" + "没有找到帐套");
					return;
				}
				if (szMethod != null) {
					// The string is split at the last dot, so "a.b.Task.run" gives class
					// "a.b.Task" and method "run". With no dot, or a dot at position 0, nothing is
					// written back.
					int pos = szMethod.lastIndexOf('.');
					if (pos > 0) {
						String className = szMethod.substring(0, pos);
						String methodName = szMethod.substring(pos + 1);
						boolean bStaticCall = true;
						Object value;
						// A '$' prefix selects an instance call and is removed before the
						// allowed-task check.
						if (className.charAt(0) == '$') {
							bStaticCall = false;
							className = className.substring(1);
						}
						// 只能调用 systasks 中定义的函数
						if (!MServer.isTaskProc((java.sql.Connection) paramValues[0], className + "." + methodName)) {
							MServer.writeCallErroToOutStream(out, new NoSuchMethodException(methodName), className, methodName);
							if (paramValues[0] != null)
								((java.sql.Connection) paramValues[0]).close();
							return;
						}
						if (excuteMode == 0) {
							try {
								// currentConfig is static, so assigning it and making the call
								// under one lock keeps concurrent inline calls from using each
								// other's settings.
								synchronized (MServer.class) {
									ErpdataConfig.currentConfig = config;
									value = MServer.callProc(bStaticCall, className, methodName, paramTypes, paramValues);
								}
								MServer.writeObjToOutputStream(out, value);
							} catch (Exception exx) {
								exx.printStackTrace(Message.out);
								MServer.writeCallErroToOutStream(out, exx, className, methodName);
							}
						} else {
							out.writeUTF("reqTask:wait");
							new CallProcThread(out, bStaticCall, className, methodName, paramTypes, paramValues, config);
						}
					}
				}
				return;
			}
			if (szCommand.equals("lockDB")) {
				String szActID = MServer.m_Server.getActID(in.readUTF());
				String tableName = in.readUTF();
				boolean bSet = (in.readInt() == 1);
				int valTimes = in.readInt();
				if (szActID == null) {
					out.writeUTF("respone:error" + "没有找到帐套");
					return;
				}
				// For example, account "001" and table "Voucher" give the key "001.voucher".
				String key = szActID + "." + tableName.toLowerCase();
				Object value;
				int curTime = MServer.getNowDateAsSec();
				boolean bSuccess = false;
				value = MServer.m_Server.lockdbHash.get(key);
				if (value == null)// 还没有存在
				{
					if (bSet) {
						// Slot 0 holds the locked flag, slot 1 the lock time in seconds and slot 2
						// valTimes. The same table is handed to AutoUnlockThread.
						int[] nns = new int[3];
						nns[0] = 1; // 已锁定
						nns[1] = curTime;
						nns[2] = valTimes;
						MServer.m_Server.lockdbHash.put(key, nns);
						if (MServer.m_Server.unlockThread == null)
							MServer.m_Server.unlockThread = new AutoUnlockThread(MServer.m_Server.lockdbHash);
						else
							MServer.m_Server.unlockThread.resumeThread();
					}
					// When no entry exists, both setting and clearing report success.
					bSuccess = true;
				} else {
					if (value instanceof int[]) {
						int[] nns = (int[]) value;
						// Setting a lock that is already held fails and replies 0. Clearing always
						// succeeds and removes the entry.
						if (bSet && nns[0] == 0) {
							nns[1] = curTime;
							nns[2] = valTimes;
							nns[0] = 1;
							bSuccess = true;
						} else if (!bSet) {
							nns[0] = 0;
							bSuccess = true;
							MServer.m_Server.lockdbHash.remove(key);
						}
					}
				}
				out.writeUTF("lockDB:" + (bSuccess ? 1 : 0));
				// An empty table suspends the unlock thread; the next new lock resumes it.
				if (MServer.m_Server.lockdbHash != null && MServer.m_Server.lockdbHash.size() == 0)
					MServer.m_Server.unlockThread.suspendThread();
			}
		} catch (Exception ee) {
			return;
		}
	}

	// 关闭输入输出流和socket
	public void closeSocket() {
		// Each close has its own try, so a failure on one stream still lets the others close.
		if (in != null) {
			try {
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (m_sock != null) {
			try {
				m_sock.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
