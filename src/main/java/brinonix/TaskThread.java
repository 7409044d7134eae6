/*
 * Runs one scheduled server task on its own thread, polling once a second. Each pass decides
 * whether the task is due, either every gapTime seconds or once inside a window around workTime.
 * It then gets a result by running TAC script text, querying the bulletin table, or calling a
 * Class.method spec through MServer.callProc. A String result is split on MServer.msgSeperate, and
 * each piece goes out through the shared message sender. The thread starts itself in the
 * constructor and ends after stopRun sets the exit flag.
 */
package brinonix;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;

import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

class TaskThread extends Thread {
	/**
	 * Checked at the top of each loop pass in run. stopRun sets it, so the thread ends after the
	 * current pass and its one-second sleep.
	 */
	private boolean m_bExitThread;//是否退出线程
	private String szTaskName;
	private String szCallProc;
	private String szTacText;
	/**
	 * Number of one-second ticks between runs. A value of 1 or less makes the task due on every
	 * tick.
	 */
	private int gapTime;//轮询时间
	/**
	 * Bit flags tested against MServer.taskNotSendMsg, which makes the task run without sending
	 * results, and MServer.taskStaticMode, which is passed on to MServer.callProc.
	 */
	private int flag;
	int socketNum;
	/**
	 * A negative value means the task runs on the gapTime cycle, and only while MServer's
	 * bWorkTime is set. Zero or more pins it to a time window; see run.
	 */
	int workTime;
	/**
	 * Value of getNowDateAsAbsMin at the last timed run, or -1 before the first. It keeps a timed
	 * task from repeating inside its window.
	 */
	int lastWorTime;
	int nCurDataType;
	/**
	 * Lazily filled caches of the parameter types that callProc uses to build its reflective
	 * signature.
	 */
	static Class connectionClass;
	static Class integerClass;

	public TaskThread(int flag, String szTaskName, String szCallProc, String szTacText,int gapTime,int workTime) {
            this.flag = flag;
            this.szTaskName = szTaskName;
            this.szCallProc = szCallProc;
            this.szTacText = szTacText;
            this.gapTime = gapTime;
            this.workTime = workTime;
            // -1 marks that the timed task has never run, so the first pass inside the window is
            // allowed.
            lastWorTime = -1;
            // The data type is read once here and reused for every TAC run as the database-type
            // macro.
            nCurDataType = MServer.m_Server.getDataType(MServer.m_Server.defaultActID);

            m_bExitThread = false;
            // Started last, so run sees every field already assigned.
            start();
	}

	public void stopRun() {
            // Only this flag ends the loop. The loop checks it once per pass and sleeps at most
            // one second between checks.
            m_bExitThread = true;
            try {
                notify();
            } catch (Exception e1) {
            }
	}

	public synchronized void run() {
            // Tick counter. Work is only attempted when it is 0, and it wraps back to 0 on
            // reaching gapTime. With gapTime 5 the task is attempted on ticks 0, 5, 10 and so on,
            // about every five seconds plus run time.
            int counter = 0;
            while (!m_bExitThread) {
                try {
                    // Tasks without a fixed time only run while the server's bWorkTime flag is on.
                    // Timed tasks are checked regardless of it.
                    if (MServer.m_Server.bWorkTime || workTime >= 0) {
                        if (counter == 0) {
                            boolean bTimeIn = true;

                            if (workTime >= 0) {
                                bTimeIn = false;
                                // Distance in either direction between getNowDateAsHourMin and
                                // workTime; under 10 counts as inside the window. For example,
                                // workTime 830 with a current value of 835 gives 5, which is
                                // inside; 845 gives 15, which is outside.
                                int curMin = MServer.getNowDateAsHourMin() - workTime;
                                if (curMin < 0)
                                    curMin = 0 - curMin;
                                if (curMin < 10) { // 还在时间内
                                    // check last ...
                                    int curTime = MServer.getNowDateAsAbsMin();
                                    // Inside the window the task still runs just once. A second
                                    // run needs more than 600 on the getNowDateAsAbsMin scale
                                    // since lastWorTime, so later ticks in the same window are
                                    // skipped.
                                    if (lastWorTime < 0  || curTime - lastWorTime > 600 ) {
                                    	lastWorTime = curTime;
                                        bTimeIn = true;
                                    }
                                }
                            }

                            // Read once per pass, so the run decision and the later send decision
                            // use the same count.
                            socketNum = MServer.m_Server.msgSender.getSocketCount();
                            // With no connected socket the task is skipped, unless its flag says
                            // results are not sent. In that case it runs for its side effects
                            // alone.
                            if (bTimeIn && (socketNum > 0 || (flag & MServer.taskNotSendMsg) > 0)) {
                                if (MServer.m_Server.isDebug)
                                        MServer.appendMessage("执行:" + szTaskName + " ...");

                                Object retObj = null;

                                // TAC text takes precedence over szCallProc. The two fixed names
                                // select warning mode or bulletin mode, and any other value is
                                // treated as a Class.method spec.
                                if (szTacText != null) { // TAC
                                        retObj = callTacProc(szTacText);
                                }
                                else if (szCallProc.equals("发布公告")) { // 发布公告
                                        retObj = callBulletin(false);
                                }
                                else if (szCallProc.equals("发布预警")) { // 发布预警
                                        retObj = callBulletin(true);
                                }
                                else { // SYSTEM
                                        retObj = callProc(szCallProc);
                                }

                                // 发消息给网络...
                                if (socketNum > 0 && (flag & MServer.taskNotSendMsg) == 0) {
                                    if (retObj != null && retObj instanceof String) {
                                        String szMsgs = retObj.toString();

                                        // Peels off one piece per iteration. Given A, separator,
                                        // B, the loop sends A and then B. Empty pieces, such as
                                        // those from two separators in a row or a trailing
                                        // separator, are skipped.
                                        while (szMsgs.length() > 0) {
                                            String szSubMessage;
                                            int ind = szMsgs.indexOf(MServer.msgSeperate);
                                            if (ind >= 0) {
                                                szSubMessage = szMsgs.substring(0, ind);
                                                szMsgs = szMsgs.substring(ind + MServer.msgSeperate.length());
                                            }
                                            else {
                                                szSubMessage = szMsgs;
                                                szMsgs = "";
                                            }
                                            if (szSubMessage.length() > 0) {
                                                if (MServer.m_Server.isDebug)
                                                    MServer.appendMessage(szSubMessage);

                                                MServer.m_Server.msgSender.SendMessage(szSubMessage);
                                            }
                                        }
                                    }
                                }
                           }
                        }
                    }

                    // Advanced on every tick, whether or not the task was due, so the interval is
                    // measured from tick 0 of the cycle.
                    counter++;
                    if (counter >= gapTime)
                        counter = 0;

                    // 轮询
                    Thread.sleep(1000);

                } catch (Exception e) {
                    // A failure in any pass, including one thrown by the task itself, is logged.
                    // The counter and sleep then follow the normal path, so the schedule keeps
                    // moving and the loop does not spin.
                    e.printStackTrace(Message.out);
                    counter++;
                    if (counter >= gapTime)
                        counter = 0;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                }
            }
	}
	/**
	 * Evaluates a bulletin filter as a TAC expression, with the database-type macro defined, and
	 * returns its value as text for a WHERE clause. Null or empty input is returned unchanged. A
	 * parse failure, a failed run, a null value or an exception yields null.
	 */
	String parseFilterCondOfBulletin(String filter) {
		if (filter == null || filter.length() == 0)
			return filter;
		String s = null;
		Tac tac = new Tac();
		try {
			tac.defineMacro("数据库类型", nCurDataType);
			if (!tac.yaccParse(filter)) {
				return s;
			} else {
				if (tac.execute()) {
					Object ob = tac.getExprValue();
					s = ob != null ? ob.toString() : null;
					return s;
				}
			}
		} catch (Exception ex) {
			if (MServer.m_Server.isDebug)
				ex.printStackTrace(Message.out);
		}
		try {
			tac.close();
		} catch (Exception exception) {
		}
		return null;
	}

	private Object callApply() {
		return null;
	}

	/**
	 * Builds one message per matching bulletin row and joins the messages with msgSeperate, so run
	 * can split and send them one by one. Warning mode selects rows with btype 0 or null, plus the
	 * optional extFilter_1 condition. Bulletin mode selects btype 1 rows with extFilter_2, or,
	 * when that is unset, rows whose flags mod 2 is not positive and whose validdate is after now.
	 * Returns null when there is no connection, no row or a query error.
	 */
	private Object callBulletin(boolean bWarn) {
            if (MServer.m_Server.isDebug) {
               Message.out.println("callBulletin:");
            }

            Connection con = MServer.m_Server.getDefaultConnection();
            if (con == null)
                return null;

            int bType = (bWarn ? 0 : 1);
            Object retObj = null;
            // This column order fixes the datas indexes below: 0 title, 1 theme, 2 postdate, 3
            // postbcode, 4 receiptbcode, 5 contenttext.
            String sql = "select title,theme,postdate,postbcode,receiptbcode,contenttext from bulletin where ";
            if (bWarn) {
                sql += "(btype=" + bType + " or btype is null)" ;

                // If the filter evaluates to null or empty text, no extra condition is added.
                String s1 = parseFilterCondOfBulletin(MServer.extFilter_1);
                if (s1 != null && s1.length() > 0)
                    sql += " and (" + s1 + ")";
             }
            else {
                 Calendar nowCal = Calendar.getInstance();
                 String sDate = JDBC.sqlDateConstant(Utilities.dateToString(nowCal.getTime()));

                 sql += "btype=" + bType ;

                 if (MServer.extFilter_2 != null && MServer.extFilter_2.length() != 0) {
                      String s1 = parseFilterCondOfBulletin(MServer.extFilter_2);
                      if (s1 != null && s1.length() > 0)
                          sql += " and (" + s1 + ")";
                 }
                 else {
                     // Default bulletin condition, used only when extFilter_2 is unset. The date
                     // constant comes from the time at which this pass runs.
                     sql += " and " + JDBC.sqlModFunction("flags", 2) + "<=0 and validdate >" + sDate;
                 }

            }

            try {
                if (MServer.m_Server.isKeyDebug)
                    Message.out.println(sql);

                Object datas[][] = JDBC.sqlSelect3(con, sql);
                if (datas == null || datas.length == 0) {
                    return retObj;
                }
                StringBuffer msgBuffer = new StringBuffer();
                for (int i = 0; i < datas.length; i++) {
                    if (i > 0)
                        msgBuffer.append(MServer.msgSeperate);
                    // 收件人
                    msgBuffer.append(datas[i][4] + "\n");

                    if (bType == 0)
                        msgBuffer.append("[" + bType + "]");
                    // The theme column is preferred as the title. The title column is the
                    // fallback, and an empty string is used if both are missing.
                    String title = datas[i][1] != null ? datas[i][1].toString() : null;
                    if (title == null || title.length() == 0) {
                        title = datas[i][0] != null ? datas[i][0].toString() : null;
                    }
                    if (title == null)
                        title = "";

                    // The sender's name comes from MServer.getBName, falling back to the raw
                    // postbcode when no name is returned.
                    String bname = MServer.getBName(con, datas[i][3]);
                    title += "   发件人：" + (bname != null ? bname : datas[i][3]);

                    msgBuffer.append(title + "\n");

                    String text = null;
                    // Content stored as bytes is decoded with the platform default charset. Other
                    // non-null values use toString.
                    if (datas[i][5] instanceof byte[]) {
                        text = new String((byte[]) datas[i][5]);
                    }
                    else if (datas[i][5] != null) {
                        text = datas[i][5].toString();
                    }
                    else {
                        text = "";
                    }

                    msgBuffer.append(text);
                    msgBuffer.append("\n\n");

                    bname = MServer.getBName(con, datas[i][3]);
                    msgBuffer.append("发件人： "  + (bname != null ? bname : datas[i][3]));

                    String szDate = null;
                    // Date values go through Utilities.dateToString with its true option. Other
                    // types fall back to toString, and null becomes an empty string.
                    if (datas[i][2] instanceof Date) {
                        szDate = Utilities.dateToString((Date) datas[i][2], true);
                    }
                    else if (datas[i][2] != null) {
                        szDate = datas[i][2].toString();
                    }
                    else {
                        szDate = "";
                    }
                    msgBuffer.append("    发件时间： " + szDate);
                }
               retObj = msgBuffer.toString();
            }
            catch (java.lang.Exception e) {
                e.printStackTrace(Message.out);
            }
            try {
                con.close();
            }
            catch(java.lang.Exception e1) {}
            return retObj;
	}

	/**
	 * Calls a method named as Class.method, passing the default connection. When the class part
	 * starts with #, it also passes the current data type as an Integer. For example, #a.b.Job.run
	 * gives class a.b.Job, method run and a (Connection, Integer) signature. A spec with no dot,
	 * or with the dot first, returns null, as does any exception from the call.
	 */
	private Object callProc(String szMethodName) {
		if (szMethodName == null || szMethodName.length() < 1)
			return null;
		int pos = szMethodName.lastIndexOf('.');
		if (pos <= 0)
			return null;
		String className = szMethodName.substring(0, pos);
		String methodName = szMethodName.substring(pos + 1);
		Class types[] = null;
		Object values[] = null;
		int paramNum = 1;
		if (className.charAt(0) == '#') {
			paramNum = 2;
			className = className.substring(1);
		}
		types = new Class[paramNum];
		values = new Object[paramNum];
		Class classes[] = types;
		int i = 0;
                if(connectionClass == null)
                    try
                    {
                        connectionClass = Class.forName("java.sql.Connection");
                    }
                    catch(ClassNotFoundException e)
                    {
                        throw new NoClassDefFoundError(e.getMessage());
                    }
                classes[i] = connectionClass;
		// The callee receives a default connection; this method does not close it.
		values[0] = MServer.m_Server.getDefaultConnection();
		if (paramNum == 2) {
                    Class classes1[] = types;
                    int j = 1;
                    if(integerClass == null)
                       try
                        {
                            integerClass = Class.forName("java.lang.Integer");
                        }
                        catch(ClassNotFoundException e)
                        {
                            throw new NoClassDefFoundError(e.getMessage());
                        }
                    classes1[j] = integerClass;
                    values[1] = new Integer(MServer.m_Server.getDataType(MServer.m_Server.defaultActID));
		}
		try {
			// The taskStaticMode flag bit is passed through to MServer.callProc as a boolean.
			return MServer.callProc((flag & MServer.taskStaticMode) > 0, className, methodName, types, values);
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
			return null;
		}
	}

	/**
	 * Runs TAC text with the default connection as a global variable and returns its expression
	 * value. The connection is closed afterwards in every case.
	 */
	private Object callTacProc(String szTacText) {
		if (szTacText == null || szTacText.length() == 0)
			return null;

		Connection con = MServer.m_Server.getDefaultConnection();
		if (con == null)
			return null;

		Object retObject = null;
		Tac tac = new Tac();
		try {
			// The current date, the connection global and the database-type macro are all set up
			// before parsing, so the script can use them.
			MServer.setCurYmdToTac(tac);
			tac.addDefaultGlobalVar("数据库连接", con);
			tac.defineMacro("数据库类型", nCurDataType);
			// A parse failure leaves retObject null.
			if (!tac.yaccParse(szTacText)) { // 错误
				tac.close();
			} else {
				if (tac.execute()) {
					retObject = tac.getExprValue();
				}
				tac.close();
			}
		} catch (Exception exception) {
			exception.printStackTrace(Message.out);
		}
		try {
			con.close();
		} catch (java.lang.Exception e) {

		}
		return retObject;
	}
}
