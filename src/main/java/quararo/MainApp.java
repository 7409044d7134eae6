/*
 * Static holder for the application's configuration. At startup, main sets the user directory,
 * merges classpath property resources and the AppProps system property into appProperties through
 * loadAppProperties, then opens a maximized MainFrame. The getters only see values after that load
 * has run. Numbered product-function entries "App01".."App99" are read as comma-separated fields.
 * Database options are cached in appOptions under keys of the form grp<<16|ord: updateAppOptions
 * rebuilds the cache, and getAppOption loads a missing group on demand.
 */
package quararo;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.DebugGraphics;
import javax.swing.JOptionPane;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

/**
 *	系统功能参数辅助类(一般不需实例化)
 */
public class MainApp
{

	/**
	 * Finds the Frame that owns the desktop pane, so dialogs get a proper parent window.
	 */
	public static Frame getMainAppFrame()
	{
		return (JOptionPane.getFrameForComponent(MainFrame.getDesktopPane()));
	}
	
	/**
	 * Filled by loadAppProperties and read by every getAppProperty* method; the same instance is
	 * shared and handed out by getAppProperties().
	 */
	static final Properties appProperties = new Properties();	//系统功能参数

	public static boolean bUsefTblprtparam = false;	//重载打印对象参数模板标志
	/**
	 * A non-null applet sends server-host guessing, web-URL guessing and document display down
	 * their applet-based paths instead of system properties or a spawned process.
	 */
	public static Applet	applet = null;

	/**
	 * debug 为true
	 */
	public static boolean isDebug = false;		//系统属性 debug 的值
	public static final int javaVersion;
	static
	{
		try
		{
			String sDebug=System.getProperty("debug");

			if(sDebug!=null&&sDebug.equalsIgnoreCase("true"))
				isDebug=true;
			else
				isDebug=false;

			if(isDebug)
			{
				// When running with -Ddebug=true, a dialog shows the flag's raw value at
				// class-load time.
				JOptionPane.showMessageDialog(null,sDebug,"",JOptionPane.INFORMATION_MESSAGE) ;
			}

		} catch(Exception e1)
		{

		}

		// 将 java.version 的前三段按每段4位压缩为整数，如 1.2.0 -> 0x120
		int i = 0;
		String version = System.getProperty("java.version");
		if(version != null)
		{
			int p1 = -1;
			for(int k = 2; k >= 0; k--)
			{
				int p2 = p1 + 1;
				p1 = version.indexOf('.', p2);
				String s;
				if(p1 < 0)
					s = version.substring(p2);
				else
					s = version.substring(p2, p1);
				try
				{
					i |= Integer.parseInt(s) << (k * 4);
				} catch(Exception exception) { }
				// With no further '.', the last segment has been consumed, so the loop stops even
				// when fewer than three segments exist.
				if(p1 < 0)
					break;
			}

		}
		javaVersion = i;
		// Swing DebugGraphics output goes to the same stream as Message logging.
		DebugGraphics.setLogStream(Message.getOutputStream());
	}

	/**
	 *	返回指定系统功能参数
	 *	@param	name	功能参数名称
	 *	@return	功能参数值，若功能参数不存在，则返回 null
	 */
	public static final String getAppProperty(String s)
	{
		return ((String) appProperties.get(s));
	}

	/**
	 *	返回指定系统功能参数
	 *	@param	name	功能参数名称
	 *	@param	defaultRadix	缺省基数	
	 *	@return	功能参数值，若功能参数不存在，则返回 0
	 */
	public static final int getAppPropertyAsInt(String s, int i)
	{
		String s1 = (String) appProperties.get(s);
		if(s1 != null)
			try
			{
				// Uses the radix the caller passes in, e.g. "ff" with radix 16 gives 255. A
				// missing or unparsable value falls through to 0, so 0 can't be told apart from
				// absent.
				return Integer.parseInt(s1, i);
			} catch(Exception exception) { }
		return 0;
	}

	/**
	 *	返回系统功能参数集
	 *	@return	系统功能参数集(不允许修改)
	 */
	public static final Properties getAppProperties()
	{
		// Returns the live shared object, so any change made by a caller is seen by every other
		// reader.
		return appProperties;
	}

	/**
	 *	返回指定名称开头的系统功能参数集
	 *	@param	prefix	关键字
	 *	@return	系统功能参数集
	 */
	public static final String[] getAppProperties(String s)
	{
		return Utilities.loadProperties(appProperties, s);
	}

	/**
	 * Caches the Class resolved through Class.forName on first load, so later resource lookups
	 * skip the reflection call.
	 */
	static Class mainAppClass = null;

	/**
	 *	读取系统功能参数
	 */
	public static final void loadAppProperties()
	{
		try
		{
			Class class1 = mainAppClass;
			if(class1 == null)
				try
				{
					class1 = (mainAppClass = Class.forName("quararo.MainApp"));
				} catch(ClassNotFoundException classnotfoundexception)
				{
					throw new NoClassDefFoundError(classnotfoundexception.getMessage());
				}
			// Base resource h9soft.properties is looked up relative to the quararo package;
			// numbered supplements are loaded after it.
			InputStream inputstream = class1.getResourceAsStream("h9soft.properties");
			Utilities.loadProperties(appProperties, inputstream);
			for(int i = 1; i < 100; i++)
			{
				InputStream inputstream1;
				try
				{
					Class class2 = mainAppClass;
					if(class2 == null)
						try
						{
							class2 = (mainAppClass = Class.forName("quararo.MainApp"));
						} catch(ClassNotFoundException classnotfoundexception1)
						{
							throw new NoClassDefFoundError(classnotfoundexception1.getMessage());
						}
					// Two-digit numbering gives names from h9soft01.properties to
					// h9soft99.properties. An exception while building a name skips that number.
					inputstream1 = class2.getResourceAsStream("h9soft" + (i < 10 ? "0" : "") + i + ".properties");
				} catch(Exception exception) { continue; }
				Utilities.loadProperties(appProperties, inputstream1);
			}

			try
			{
				// Command-line entries come last: -DAppProps is split on '&', and each piece is
				// handed to Utilities.putProperty.
				String s = System.getProperty("AppProps");
				if(s != null)
				{
					String as[] = Utilities.splitString(s, '&');
					for(int j = 0; j < as.length; j++)
						Utilities.putProperty(appProperties, as[j]);

				}
			} catch(Throwable throwable) { }
		} catch(Exception exception1)
		{
			// Any failure in the whole load is only printed, so startup continues with whatever
			// properties were loaded before it.
			System.out.println("Load properties:" + exception1);
		}
	}

	/**
	 *	返回各产品功能的指定类型名称列表
	 */
	public static final String[] getAppName(int type, String prefix, boolean packResult)
	{
		int i;
		int[] limit;
		{
			limit = (int[]) null;
			// -DAppLimit is a comma list of function numbers. It is sorted because
			// Arrays.binarySearch below needs ascending order.
			String s = System.getProperty("AppLimit");
			if(s != null)
				try
				{
					String as[] = Utilities.splitString(s, ',');
					if(as != null)
					{
						limit = new int[as.length];
						for(i = 0; i < as.length; i++)
							limit[i] = Integer.parseInt(as[i]);

						Arrays.sort(limit);
					}
				} catch(Throwable throwable) { }
		}
		String s1[] = new String[100];
		int j = 0;
		int []appLimit= ErpsoftCheck.getAppLimit();
		
		// Number 0 and numbers 64..99 bypass the ErpsoftCheck list; 1..63 must appear in it when
		// it is non-null. The AppLimit list, when given, must also contain the number.
		for(i = 0; i < 100; i++)
			if((i <= 0 || i >= 64 || appLimit == null || Arrays.binarySearch(appLimit, i) >= 0) && (limit == null || Arrays.binarySearch(limit, i) >= 0))
			{
				String s2 = (i < 10 ? "0" : "") + i;
				String s3 = (String) appProperties.get("App" + s2);
				if(s3 != null)
				{
					// Picks the comma field given by type from e.g. "App05". Blank fields count as
					// absent.
					s1[i] = Utilities.subSplitString(s3, ',', type);
					if(s1[i] != null && (s1[i] = s1[i].trim()).length() > 0)
					{
						if(prefix != null)
							s1[i] = Utilities.format2(prefix, s2, s1[i]);
						// j is the result length: in packed mode it counts the hits, otherwise it
						// is the highest hit + 1. With hits at 3 and 7, packed gives length 2, and
						// unpacked gives length 8 with nulls at the gaps, so the index equals the
						// function number.
						if(packResult)
							j++;
						else
							j = i + 1;
					} else
						s1[i] = null;
				}
			}

		String s4[] = new String[j];
		if(packResult)
		{
			int k = 0;
			for(i = 0; i < 100 && k < j; i++)
				if(s1[i] != null)
					s4[k++] = s1[i];

		} else
		{
			System.arraycopy(s1, 0, s4, 0, j);
		}
		return (s4);
	}

	/**
	 *	返回指定产品功能名称
	 *	@param	index	产品功能编号(1-99)
	 *	@param	type	名称类型，0-中文名称，1-英文名称，2-缺省查询工具，3-附加类名字符串
	 *	@return	该产品功能的指定类型名称，若缺少指定类型名称，则返回 null
	 */
	public static final String getAppPropertie(int index, int type)
	{
		String s = (index < 10 ? "0" : "") + index;
		// A dedicated key such as "App07.1" takes precedence over field 1 of the combined "App07"
		// entry.
		String s1 = (String) appProperties.get("App" + s + "." + type);
		if(s1 != null)
			return (s1);
		s1 = (String) appProperties.get("App" + s);
		return (s1 == null ? null : Utilities.subSplitString(s1, ',', type));
	}

	/**
	 *	返回指定产品功能对应的菜单名称
	 *	@param	index	产品功能编号(1-99)
	 *	@return	该产品功能的菜单资源名称，若缺少指定类型名称，则返回 Menu.txt
	 */
	public static final String getAppMenuResourceName(int index)
	{
		String s1 = getAppProperty("App" + Utilities.intToStr2(index, null));
		// Field 1 supplies the package-like path and field 3 the menu resource. A field 3 of "."
		// derives the path from field 1, e.g. "a.b" becomes "a/b/Menu.txt".
		String s2 = Utilities.subSplitString(s1, ',', 1);
		String s3 = Utilities.subSplitString(s1, ',', 3);
		if(s3 == null || s3.length() == 0)
			s3 = "Menu.txt";
		if(s3.equals(".") && s2 != null)
		{
			s3 = Utilities.replaceChar(s2, '.', '/') + "/Menu.txt";
		}
		return (s3);
	}

	protected MainApp()
	{
	}

	/**
	 *	推测缺省的服务器主机名
	 *	@param	port	服务端口号，若值>0，则返回冒号分隔的主机地址
	 *	@return	服务器主机名，若无法自动推测出来，则返回 null
	 */
	public static final String guessDefaultServerHost(int port)
	{
		try
		{
			String s = System.getProperty("server");
			if(s != null && s.trim().length() > 0)
			{
				int i = s.indexOf(':');
				// With port > 0 the port is appended only if none is present, e.g. "host" with
				// 8080 gives "host:8080". Otherwise an existing ":port" is stripped; a leading
				// colon (i == 0) leaves s untouched.
				if(port > 0)
					return (i < 0 ? s + ':' + port : s);
				return (i <= 0 ? s : s.substring(0, i));
			}
		} catch(Exception exception) { }
		String s1 = null;
		if(applet != null)
			s1 = applet.getDocumentBase().getHost();
		if(s1 != null)
			try
			{
				// Turns the applet's document host into a numeric address. If resolution fails,
				// the plain host name is returned and the error is logged.
				InetAddress inetaddress = InetAddress.getByName(s1);
				s1 = inetaddress.getHostAddress();
			} catch(Exception exception1)
			{
				Message.out.println(exception1);
			}
		return (s1);
	}

	/**
	 *	推测缺省的相对网站主页 URL
	 *	@return	相对网站主页 URL，若无法自动推测出来，则返回 null
	 */
	public static final String guessDefaultWebURL()
	{
		try
		{
			// Priority order is the -DHttpUrl system property, then the applet's HttpUrl
			// parameter, then the document base with one trailing '/' removed.
			String s = System.getProperty("HttpUrl");
			if(s != null && s.trim().length() > 0)
				return (s);
		} catch(Exception exception) { }
		if(applet != null)
		{
			String s1 = applet.getParameter("HttpUrl");
			if(s1 != null && s1.trim().length() > 0)
				return (s1);
			String s2 = applet.getDocumentBase().toString();
			if(s2 != null && s2.endsWith("/"))
				s2 = s2.substring(0, s2.length() - 1);
			return (s2);
		} else
		{
			return (null);
		}
	}

	/**
	 *	检查 JAVA 虚拟机版本，若版本低于 1.2，则输出警告信息
	 *	@return	java虚拟机版本是否适用
	 */
	public static boolean checkJavaVersion()
	{
		String versionString = System.getProperty("java.version");
		// 0x120 is the packed form of 1.2.0. The method only prints a warning and returns true for
		// any version.
		if(javaVersion < 0x120)
			Message.out
			.println("警告: JAVA 虚拟机版本为 " + versionString + "。本系统希望运行在1.2或更高版本的JAVA虚拟机上。");
		return (true);
	}

	/**
	 *	返回系统名称(即WINDOW标题)
	 */
	public static String getAppName()
	{
		String s = getAppProperty("APPNAME");
		return ((s == null || s.trim().length() == 0) ? "北辰应用" : s);
	}

	/**
	 *	应用程序主方法
	 */
	public static void main(String args[])
	{
		try
		{
			if(!checkJavaVersion())
				return;

			Utilities.setUserDir();
			loadAppProperties();
			System.out.println("limitYear="+DialogPanel.limitYear+",limitMonth="+DialogPanel.limitMonth);
			MainFrame frame = new MainFrame();
			// Maximum window bounds exclude OS taskbars, so the frame fills the usable screen
			// area.
			frame.setBounds(java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
			frame.setVisible(true);
		} catch(Exception e)
		{
			System.out.println(e);
			e.printStackTrace(Message.out);
		}
	}

	public static int getLockCount()
	{
		return lockCount;
	}

	
	/**
	 * Raised by lockMenuItem(true) and lowered by lockMenuItem(false), so calls must be paired for
	 * the count to return to 0.
	 */
	static int lockCount = 0; //用户登陆后,菜单锁定计数器
	public static synchronized void lockMenuItem(boolean bOrder)
	{
		if(bOrder)
			lockCount++;
		else
			lockCount--;
	}

	/**
	 *	显示版本信息
	 */
	public static void about()
	{
		String info = getAppProperty("ABOUTINFO");

		if(info == null)
			info = "北辰应用 7.0 版\n北辰应用集团 , 2002-2007 .";
		else
			info = info.replace('|', '\n');

		Message.showInformationDialog(getAppName(), info);

	}

	public static void showHtmlDocOnBrowser(String browser, String doc, String target) throws IOException
	{
		// As an application, the browser executable is launched with doc as its only argument, and
		// target is not used. As an applet, doc must be an absolute URL, or new URL throws
		// MalformedURLException.
		if(applet == null)
		{
			String[] cmd = { browser, doc };
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(cmd, null, null);
		} else
		{
			AppletContext ac = applet.getAppletContext();
			ac.showDocument(new URL(doc), target);
		}
	}

	public static void systemInformation()
	{
		String props[] =
		{ "java.version", "java.vendor", "user.home", "user.dir", "os.name", "user.name"
		};
		// Each property and section has its own try, so one failing lookup does not stop the rest
		// of the dump.
		for(int i = 0; i < props.length; i++)
			try
			{
				Message.out.println(props[i] + '=' + System.getProperty(props[i]));
			} catch(Exception exception)
			{
				Message.out.println(props[i] + " ?");
			}

		if(applet != null)
			try
			{
				Message.out.println("applet.documentBase=" + applet.getDocumentBase());
			} catch(Exception _ex)
			{
			}
		try
		{
			InetAddress inetaddress = InetAddress.getLocalHost();
			Message.out.println("localHost=" + inetaddress);
		} catch(Exception _ex)
		{
		}
		try
		{
			Utilities.listProperties(System.getProperties(), Message.out);
		} catch(Exception _ex)
		{
		}
		try
		{
			Message.out.println("\r\nAppProperties:");
			Utilities.listProperties(appProperties, Message.out);
		} catch(Exception _ex)
		{
		}
		try
		{
			Message.out.println("\r\nCurrent Thread:" + Thread.currentThread());
			// Thread.enumerate copies at most 64 active threads of the current group and its
			// subgroups; any beyond that are silently left out.
			Thread athread[] = new Thread[64];
			int k = Thread.enumerate(athread);
			for(int j = 0; j < k; j++)
				Message.out.println(athread[j]);

		} catch(Exception _ex)
		{
		}
		Message.out.println("\r\nFreeMemory:" + Runtime.getRuntime().freeMemory() + "/"
				+ Runtime.getRuntime().totalMemory());
	}

	/**
	 * Keys are Integer(grp<<16|ord), e.g. grp 3, ord 5 gives 0x30005. ord must fit in 16 bits for
	 * keys to stay distinct. Values are Integer or String.
	 */
	static final Hashtable appOptions = new Hashtable();

	/**
	 *	从数据库读入指定类型的系统选择参数
	 *	@param	ord	选项组编号(SYSOPTONS2.ORD)，若值<=0，则只清除已读入的参数
	 *	@see	#getAppOption
	 */
	public static void updateAppOptions(int ord)
			throws SQLException
	{
		// Clearing always comes first, so ord <= 0 or a missing sysoptions2 row leaves an empty
		// cache.
		appOptions.clear();

		if(ord <= 0)
			return;

		{
			Object obj = JDBC.sqlSelect1("select vtext from sysoptions2 where grp=100 and ord=" + ord);
			if(!(obj instanceof String))
				return;

			// vtext looks like "3:x;5:y", giving groups {3,5}. A piece without a number before ':'
			// keeps 0 in its slot, and group 0 is then included in the query.
			String as[] = Utilities.splitString((String) obj, ';');
			if(as == null || as.length == 0)
				return;
			int []groups = new int[as.length];
			for(int i = 0; i < as.length; i++)
			{
				int j = as[i].indexOf(':');
				if(j > 0)
				{
					String options = as[i].substring(0, j).trim();
					try
					{
						groups[i] = Integer.parseInt(options);
					} catch(Exception _ex)
					{
					}
				}
			}
			loadAppOptions(groups);
		}
	}

	private static void loadAppOptions(int[] groups)
			throws SQLException
	{
		String url = "select grp,ord,optflag,optval,vtext from sysoptions where " + 
			Utilities.filterFormat("or", "grp=%0", "grp between %0 and %1", groups) + " order by 1,2";
		Object[][] rows = JDBC.loadCacheableValues(url);
		for(int k = 0; k < rows.length; k++)
		{
			int grp = ((Number) rows[k][0]).intValue();
			int ord = ((Number) rows[k][1]).intValue();
			int flags = rows[k][2] != null ? ((Number) rows[k][2]).intValue() : 0;
			// Bits 2-3 of optflag pick the storage type: optflag 4 gives 1, 8 gives 2, 0 gives 0,
			// and 12 gives 3, which is not stored at all.
			int type = (flags >> 2) & 3;
			if(type == 1 || type == 2)
			{
				int i = rows[k][3] != null ? ((Number) rows[k][3]).intValue() : 0;
				appOptions.put(new Integer(grp << 16 | ord), new Integer(i));
			}
			if(type == 0)
			{
				String s = rows[k][4]!=null?
					(rows[k][4] instanceof byte[]? new String((byte[]) rows[k][4]):rows[k][4].toString()):"";
				appOptions.put(new Integer(grp << 16 | ord), s);
			}
		}
	}

	/**
	 *	返回系统选择参数，若尚未读入则先从数据库读入该组
	 *	@param	grp	选项组标志(SYSOPTONS2.GRP)
	 *	@param	ord	选项组编号(SYSOPTONS2.ORD)
	 *	@return	系统选择参数值 (可能为 String 或 Number 类型)，若选择参数不存在，则返回 null
	 *	@see	#updateAppOptions
	 */
	public static final Object getAppOption(int grp, int ord)
	{
		Integer idx = new Integer(grp << 16 | ord);
		Object option = appOptions.get(idx);
		if(option == null)
		{
			try
			{
				// A miss reloads the option's whole group. A key absent from the database triggers
				// this query on every call, and SQL errors are reported rather than thrown.
				loadAppOptions(new int[]{grp});
			}catch(Exception ex)
			{
				Message.printException(ex, true);
			}
			option = appOptions.get(idx);
			if(option==null && MainApp.isDebug)
				System.out.println("getAppOption("+grp+","+ord+") fail.");
		}

		return (option);
	}

	/**
	 *	卸载系统选择参数
	 *	@param	grp	选项组标志(SYSOPTONS2.GRP)
	 *	@param	ord	选项组编号(SYSOPTONS2.ORD)
	 *	@see	#getAppOption
	 */
	public static final void deloadAppOption(int grp, int ord)
	{
		Integer idx = new Integer(grp << 16 | ord);
		// The next getAppOption for this key queries the database again.
		appOptions.remove(idx);
	}
	/**
	 *	返回系统选择参数值(缺省类型)
	 *	@param	grp	选项组标志(SYSOPTONS2.GRP)
	 *	@param	ord	选项组编号(SYSOPTONS2.ORD)
	 *	@return	选择参数值(缺省类型)，若无法转换为整数则返回 0
	 *	@see	#updateAppOptions
	 */
	public static final int getAppIntOption(int grp, int ord)
	{
		Object obj = getAppOption(grp, ord);
		if(obj instanceof String){
			try{
				// String options are parsed as decimal: "12" gives 12, while "abc" falls through
				// and yields 0 because a String is not a Number.
				int i = Integer.parseInt((String) obj);
				return i;
			}catch(Exception ex) {}
		}
		return (obj instanceof Number ? ((Number) obj).intValue() : 0);
	}

	/**
	 *	返回系统选择参数值(字符串类型)
	 *	@param	grp	选项组标志(SYSOPTONS2.GRP)
	 *	@param	ord	选项组编号(SYSOPTONS2.ORD)
	 *	@return	选择参数值(字符串类型)
	 *	@see	#updateAppOptions
	 */
	public static final String getAppOptionAsText(int grp, int ord)
	{
		Object obj = getAppOption(grp, ord);
		// Integer options come back as their decimal text.
		return (obj != null ? obj.toString() : null);
	}

	/**
	 *	返回允许日期范围，当前总是返回 null
	 */
	private static final int[] getAppDateLimit()
	{
		return (null);
	}
}
