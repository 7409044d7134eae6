/*
 * Runs one low-priority background thread, started when the class loads, that keeps setting the
 * year and month limit in DialogPanel. With a simple server connection, each operation is a short
 * binary exchange over a URLConnection: the leading byte or bytes pick the request, and the reply
 * is read from the same connection. Without a server, the limit comes from the serial number in
 * SerialNumber.txt. That serial is checked against the hardware lock memory and the local machine
 * number. The static h9softCheck is both the thread and the monitor: setSerialNumber and
 * setAppDateLimit notify it to recheck at once, and exitApplication clears it so the loop ends on
 * its next pass.
 */
package quararo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.net.URLConnection;
import java.util.Vector;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.win.JavaSen3;
import melrarix.win.WinLocal;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

public class ErpsoftCheck extends Thread{
	private ErpsoftCheck() {
		super("h9softCheck");
	}

	public void run() {
		// The loop runs while the shared instance is non-null and recomputes the limit on each
		// pass. With no server URL configured it waits with no timeout, so only a notifyAll from
		// setAppDateLimit or setSerialNumber starts the next check. Any exception from wait,
		// including an interrupt, is swallowed and the loop continues.
		for (;h9softCheck!=null;) synchronized(this) {
			_setAppDateLimit();
			try {
				if (Utilities.getUrlSimpleServer()==null) {
					this.wait();
				}else{
					this.wait(1000*60*4);// 每4分钟检测一次
				}
			}
			catch (Exception e) {
			}
		}
	}

	/**
	 * Sends request 2,1 with five fields in a fixed order: user name, user code, system id, JDBC
	 * URL and center code. A getter that throws or returns null writes "" or 0 instead, so the
	 * message layout never shifts. The reply is a status byte, then year and month as shorts. A
	 * nonzero status zeroes both values, and any year below 2005 or any exception falls back to
	 * 2090/12. For example, st=0 with 2010/6 sets 2010/6, while st=3 gives 0/0 and therefore
	 * 2090/12.
	 */
	private static void _setAppDateLimit() {
		boolean setDefaultLimit = false;
		try {
			URLConnection urlc = Utilities.getSimpleServerURLConnection();
			if (urlc!=null) {
		DataOutputStream urlOutput = new DataOutputStream(urlc.getOutputStream());
				urlOutput.writeByte(2);
				urlOutput.writeByte(1);
				String s = null;
				try {
					s =  ErpdataConfig.getCurrentUserName();
				} catch (Exception e) {
				}
				if (s == null) s = "";
				urlOutput.writeUTF(s);
				s = null;
				try {
					s =  ErpdataConfig.getCurrentUserCode();
				} catch (Exception e) {
				}
				if (s == null) s = "";
				urlOutput.writeUTF(s);
				int iSysId=0;
				try {
					iSysId =  ErpdataConfig.getCurrentIdSystem();
				} catch (Exception e) {
				}
				urlOutput.writeShort(iSysId);
				s = null;
				try {
					s =  JDBC.urlDefaultJdbcConnectionNH();
				} catch (Exception e) {
				}
				if (s == null) s = "";
				urlOutput.writeUTF(s);
				//发送中心编码，
				s = null;
				try {
					s =  ErpdataConfig.currentConfig.curWCode;
				} catch (Exception e) {
				}
				if (s == null) s = "";
				urlOutput.writeUTF(s);
				
				urlOutput.flush();
				urlOutput.close();
		//从连接中读取返回结果。
		DataInputStream urlInput = new DataInputStream(Utilities.getURLConnectionInputStream(urlc));
		int st = urlInput.readByte();
		int limitY = urlInput.readShort();
		int limitM = urlInput.readShort();
		int pw=0;
		long sdua=0;
				try {
					 // The trailing int and long are optional; a shorter reply leaves them 0 and
					 // is not an error.
					 pw = urlInput.readInt();
					 sdua = urlInput.readLong();				
				}
					catch (Throwable e) {
			}
		if (st!=0) {
			limitY = limitM = 0;
		}
		if (st==2)  Message.out.println("超站点,系统以试用状态运行");
		if (st==3 )  Message.out.println("序列号不对,系统以试用状态运行");
		urlInput.close();
				if (limitY>=2005) {
					DialogPanel.limitYear = limitY;
					DialogPanel.limitMonth = limitM;
				}else{
					setDefaultLimit = true;
				}
			}else{
				//无服务器时检查本地序列号
				if (!checkLocalSerialNumber(readSerialNumber(null))) {
					setDefaultLimit = true;
				}
			}
		}catch (Exception e) {
			setDefaultLimit = true;
			if (MainApp.isDebug) e.printStackTrace();
		}
		if (setDefaultLimit) {
			DialogPanel.limitYear = 2090;
			DialogPanel.limitMonth = 12;
		}
	}

	//获得系统可用的子系统编号。
	public static int[] getAppLimit() {
		int[] ids = null;
		try {
			URLConnection urlc = Utilities.getSimpleServerURLConnection();
			if (urlc!=null) {
		DataOutputStream urlOutput = new DataOutputStream(urlc.getOutputStream());
				urlOutput.writeByte(2);
				urlOutput.writeByte(2);
				urlOutput.flush();
				urlOutput.close();
		//从连接中读取返回结果。
				DataInputStream urlInput = new DataInputStream(urlc.getInputStream());

				int len = urlInput.readShort();
				if (len < 0 || len >= 100) {
					urlInput.close();
					return null;
				}
				ids = new int[len];
				for (int i = 0; i < ids.length; i ++) {
					ids[i] = urlInput.readShort();
				}
				urlInput.close();

			}else{
		//无服务器时从加密锁读取。

				try {
				// Once exitApplication has cleared the thread, no lock read is attempted.
				if (h9softCheck==null) return null;
				synchronized(h9softCheck) {
					ids = JavaSen3.getSystemIDs();
				}
				}catch (Throwable e) {}
			}
			
			
		} catch(Exception e) {
			if (MainApp.isDebug)e.printStackTrace();
			return null;
		}
		return ids;
	}

	//	通知服务器,系统退出。
	public static void exitApplication() {

		System.out.println("h9softCheck.exitApplication");
		try {
			URLConnection urlc = Utilities.getSimpleServerURLConnection();
			if (urlc!=null) {
		//向服务器发出退出请求。
				DataOutputStream urlOutput = new DataOutputStream(urlc.getOutputStream());
				urlOutput.writeByte(2);
				urlOutput.writeByte(3);
				urlOutput.flush();
				urlOutput.close();
		//从连接中读取返回结果。
				DataInputStream urlInput = new DataInputStream(urlc.getInputStream());
				urlInput.close();
			}
		}
		catch (Exception e) {
		}
		h9softCheck = null;
	}

	/**
	 * With a connection, sends request 4 and reads a UTF serial plus an optional int. That int is
	 * stored in machineNumber[0] when the array is given, or 0 if it is absent. With no server URL
	 * at all, it reads SerialNumber.txt from the user directory instead. It returns "" when a
	 * connection cannot be made to a configured server, or on any error.
	 */
	static String readSerialNumber(int[] machineNumber) {
		String serialNumber = "";
		try {
			URLConnection urlc = Utilities.getSimpleServerURLConnection();
			if (urlc!=null) {
				DataOutputStream urlOutput = new DataOutputStream(urlc.getOutputStream());
				urlOutput.writeByte(4);
				urlOutput.flush();
				urlOutput.close();

		//从连接中读取返回结果。
		DataInputStream urlInput = new DataInputStream(urlc.getInputStream());
				serialNumber = urlInput.readUTF();
				int pw=0;
                try {
					pw = urlInput.readInt();
				}
					catch (Throwable e){}
			if (machineNumber!=null)machineNumber[0]=pw;
			}else if (Utilities.getUrlSimpleServer()==null) {
			FileReader f = null;
				try {
					String curSysPath = Utilities.getUserDir();
					if ( curSysPath==null ) return "";
					
					String file_SerialNumber =  curSysPath
					+ System.getProperty("file.separator") + "SerialNumber.txt";
					
					f = new FileReader(file_SerialNumber);
					
					StringBuffer sn = new StringBuffer();
					while (true) {
						int c = f.read();
						// Reading stops at end of file (-1), at a space or control character, at
						// any non-ASCII character, or at a character that is not a Java identifier
						// part; for a file holding "AB12CD\r\n" the result is "AB12CD".
						if (c<=' ' || c>127 || !Character.isJavaIdentifierPart((char)c)) break;
						sn.append((char)c);
					}
					serialNumber = sn.toString();
				}
				catch (Exception e) {
				}
				finally {
					try {
						// If opening the file failed, f is null and the resulting exception is
						// swallowed.
						f.close();
					}
					catch (Throwable e) {}
				}

			}
		}
		catch (Exception e) {
		}
		return serialNumber;
	}

	public static void setSerialNumber() {
	
		int[] machineNumber = new int[1];
		String serialNumber = readSerialNumber(machineNumber);
		// Masks to an unsigned value so it prints non-negative; for example -1 becomes 4294967295.
		long n64 = machineNumber[0]&0xFFFFFFFFL;

		try {
			if (Utilities.getUrlSimpleServer()==null) n64 = getLocalMachineNumber()&0xFFFFFFFFL;
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		String acce = null;
		if (n64!=0) {
			acce = "\n\n在无加密锁的情况下，使用运行环境号\n  "+n64+"\n向星桥公司申请临时序列号";
		}else{
			Message.out.println("可能缺少文件h9RegJava.dll，导致不能得到运行环境号");
		}
		// askText returns null when cancelled; in that case nothing is saved and the checker is
		// not woken.
		String s = DialogPanel.askText("系统序列号", "系统序列号", serialNumber, 20, 0, acce);
		if (s!=null) {
			try {
				URLConnection urlc = Utilities.getSimpleServerURLConnection();
				if (urlc!=null) {
	//把序列号发向服务器。
					DataOutputStream urlOutput = new DataOutputStream(urlc.getOutputStream());
					urlOutput.writeByte(3);
					urlOutput.writeUTF(s);
					urlOutput.flush();
					urlOutput.close();

		//从连接中读取返回结果。
		DataInputStream urlInput = new DataInputStream(urlc.getInputStream());
					urlInput.close();
				}
				else if (Utilities.getUrlSimpleServer()==null) {
					String curSysPath = Utilities.getUserDir();
					if ( curSysPath!=null ) {
					String file_SerialNumber =  curSysPath
					+ System.getProperty("file.separator") + "SerialNumber.txt";
					FileWriter ofile = new FileWriter(file_SerialNumber);	
										ofile.write(s.toCharArray());
					ofile.close();
					}

				}
			}
			catch (Exception e) {
				Message.showErrorDialog("错误","设置系统序列号失败");
				Message.printException(e, true);
			}
			
			// Waking the thread makes it re-evaluate the limit with the new serial right away.
			try {
				synchronized(h9softCheck) {
					h9softCheck.notifyAll();
					}
				}
				catch (Exception e) {
				}
		}
	}

	//唤醒检测线程，重新检查使用期限。
	public static void setAppDateLimit() {
		try {
			synchronized(h9softCheck) {
				h9softCheck.notifyAll();
				}
			}
			catch (Exception e) {
			}
	}

	/**
	 * Sends request 5. The reply is an object stream of rows, each a short column count followed
	 * by that many objects. A count of 0 or less ends the list. It returns null without a
	 * connection or on error.
	 */
	public static Object[][] getOnlineUserList() {
		try {
			URLConnection urlc = Utilities.getSimpleServerURLConnection();
			if (urlc!=null) {
		//向服务器发出请求。
		DataOutputStream urlOutput = new DataOutputStream(urlc.getOutputStream());
				urlOutput.writeByte(5);
				urlOutput.flush();
				urlOutput.close();

		//从连接中读取返回结果。
	ObjectInputStream ois = new ObjectInputStream(urlc.getInputStream());
		
				Vector v = new Vector();
				
				for (;;) {
					short len = ois.readShort();
					if (len<=0) break;
					Object[] row = new Object[len];
					for (int i=0; i<row.length; i++) {
						row[i] = ois.readObject();
					}
					v.addElement(row);
				}
				
				Object[][] a = new Object[v.size()][];
				v.toArray(a);
				
				return a;
			}
			
		}catch (Exception e)
		{
			Message.printException(e, true);
		}
		return null;
	}

	/**
	 * Byte i is shifted by (i&3)*8, so bytes 0, 4, 8 and so on share the low byte. For example
	 * {1,2,3,4,5} gives 0x04030201 ^ 5 = 0x04030204. A null array leaves n unchanged.
	 */
	private static int xor(int n, byte[] b) {
		if (b!=null) for (int i=0; i<b.length; i++) {
			n ^= (0xFF&b[i])<<((i&3)*8);
		}
		return n;
	}
	//由CPU号、网卡号与卷信息异或得出本机的机器号。
	private static int getLocalMachineNumber() {
		byte[] b = WinLocal.getCpuID();
		int n = xor(0, b);
		b =  WinLocal.getNetAdapterID();
		n = xor(n, b);
		
		int vInf = WinLocal.getVolumeInfo(null);
		n ^= vInf;
		
		return n;
	}
	
	//序列号为32进制串，解出机器号，并把限用年月放入limitYM。
	public static int decodeSerialNumber(String serialNumber, int[] limitYM) {
		// Long.parseLong with radix 32 throws NumberFormatException on a bad digit or a value
		// beyond the long range.
		long a32Val = Long.parseLong(serialNumber, 32);
		
		final int[] table1 = {
			0, 0,
			1,-7, 2, 3, 14,-2, 5,
			-6, 6,12, -4, 8, 9,
			10,-5, 11,-3,  7,13,
			4, 15,-1};
		final int[] table = table1;
			int key = 0x11215813;
			int locNumber = (int)a32Val&1;
			int machineNumber = (int)(a32Val>>1)&1;
			machineNumber |= ((int)(a32Val>>24)&0xFFFF)<<16;
			int bits;
			// Bits 2 and up are redistributed by the table: a nonnegative entry names the target
			// bit in machineNumber, and a negative entry names the target bit in locNumber.
			for (int i=2; i<table.length; i++) {
				bits = (int)(1<<i);
				bits = (int)(a32Val&bits)>>i;
				if (table[i]>=0) {
					machineNumber |= bits<<table[i];
				}else{
					locNumber |= bits<<(-table[i]);
				}
			}
			
			// A locNumber of 0 leaves limitYM unchanged. For locNumber 25 this gives month
			// 25%12+1=2 and year 25/12+2007=2009.
			if (limitYM!=null && locNumber>0) {
				limitYM[1] = locNumber%12+1;
				limitYM[0] = locNumber/12+2007;
			}
	
			// The low byte of locNumber is repeated into all four bytes before it is mixed into
			// the key, so the returned value depends on the limit as well as the machine.
			locNumber = locNumber|(locNumber<<8)|(locNumber<<16)|(locNumber<<24);
			key ^= locNumber;
			
			return (int)machineNumber^key;
	}
	
	/**
	 * Accepts the serial only if its decoded number matches the lock's machine number or the local
	 * one. In that case it takes the serial's limit, replaced by the lock's limit when the serial
	 * gives none or the lock's is earlier. It sets DialogPanel and returns true only for a year of
	 * 2005 or later.
	 */
	private static boolean checkLocalSerialNumber(String serialNumber) {
		System.out.println("checkLocalSerialNumber:"+serialNumber);
		int[] limitYM = new int[2];
		int limitY = 0;
		int limitM = 0;
		
		int limitY1 = 0;
		int limitM1 = 0;
		int machineNumber1 = 0;
		
		int r = 0;
		if (serialNumber!=null && serialNumber.length()>0) {

				try {
					r = decodeSerialNumber(serialNumber, limitYM);
	
					int[] honey = null;
					try {
						int[] hint = new int[5];
						hint[1] = 1;
						hint[2] = 2;
						hint[3] = 3;
						hint[4] = 4;
						honey = JavaSen3.readMemory(hint);
		
				}catch (Throwable e) {e.printStackTrace();}
	
						if (honey!=null) {		
						// Lock words 2 and 3 supply the low and high 16 bits of the machine
						// number; words 0 and 1 are year and month.
						machineNumber1 = (honey[2]) & 0xFFFF | honey[3]<<16;
						limitY1 = honey[0];
						limitM1 = honey[1];
					}
					if (r==machineNumber1 || r==getLocalMachineNumber()) {
						if (limitYM[0]!=0 && limitYM[1]!=0) {
							limitY = limitYM[0];
							limitM = limitYM[1];
						}
						// Comparing year*16+month orders dates because months stay below 16. For
						// example, lock 2008/11 beats serial 2009/2 because 32139 < 32146.
						if (honey!=null && (limitY==0 && limitM==0 ||  honey[0]*16+honey[1] < limitY*16 + limitM) ) {		
							limitY = honey[0];
							limitM = honey[1];
						}
					}
				}
				catch (Throwable e) {
					Message.printException(e, false);
				}
			if (limitY <= 2005) {
				System.out.println("无效的序列号:"+serialNumber+"("+(r&0xFFFFFFFFL)+","+limitYM[0]+"-"+limitYM[1]+"/"+(machineNumber1&0xFFFFFFFFL)+","+limitY1+"-"+limitM1+"/"+(getLocalMachineNumber()&0xFFFFFFFFL)+"),系统处于试用状态");
			}
		}
		if (limitY >= 2005) {
			DialogPanel.limitYear = limitY;
			DialogPanel.limitMonth = limitM;
			return true;
		}
		return false;
	}

	//17: 超级口令检查
	public static boolean checkSupperPassword(boolean f) {
		return  Erpdata.setUserPassword(17)==0;
	
	}

	/**
	 * The first use of the class creates and starts the checker, so checking begins as soon as
	 * anything touches it.
	 */
	static ErpsoftCheck h9softCheck = new ErpsoftCheck();
	static {
		h9softCheck.setPriority(MIN_PRIORITY);
		h9softCheck.start();
	}
}
