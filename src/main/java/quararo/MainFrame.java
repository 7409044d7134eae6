/*
 * Builds the application's main Swing window: a menu bar whose items and inline buttons all report
 * to one shared static listener, then a toolbar, a bordered strip and a trade bar stacked above a
 * split pane holding a tree panel and an MDI desktop. The constructor runs jbInit, which forces a
 * login when no configuration is loaded, lays out the grid, caches dictionary and toolbar data
 * from the database, and creates the warning dialog. Static helpers read Window.appProperties and
 * cache database options in appOptions. Closing the window saves the current configuration and
 * ends the process.
 */
package quararo;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import melrarix.dx.ArrayCodeData;
import melrarix.util.Constants;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.mdi.JMDIDesktopPane;
import quararo.mdi.JMDIFrame;
import quararo.mdi.JMDIMenuBar;
import quararo.tree.TreePanel;

import talbevex.ERPTrade.ErpManangeWindowX;
import talbevex.finance.erpdata.ActManager;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.LoginDialog;

import brinonix.WarnDialog;

public class MainFrame extends JFrame {
	/**
	 * Assigned only at the end of jbInit; the bulletin command calls showDlg on it, so that button
	 * depends on construction having finished.
	 */
	public static WarnDialog wdlg=null;
	/**
	 * Dispatches on the action command, which for these items and buttons defaults to their label
	 * text, so each string compared here must match a label set in addMenu or jbInit.
	 */
	static class MenuAdapter implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
		   String cmd=e.getActionCommand();
		   if(cmd.equals("帐套配置"))
		   {
				ActManager.manageAct();
		   }
		   else if(cmd.equals("系统登陆"))
		   {
				// The login dialog appears only while no configuration is loaded, so choosing this
				// item after a login does nothing.
				if(ErpdataConfig.currentConfig==null)
					LoginDialog.doLogin();
			}
		  else if(cmd.equals("公告浏览"))
		  {
			  wdlg.showDlg();
		  }
		  else if(cmd.equals("到款信息"))
		  {
	            	// Any failure while opening the window is swallowed without a message.
	            	try{
					ErpManangeWindowX.showWindowx("7390");
	            	}catch(Exception ex){}
		  }
		  else if(cmd.equals("到证信息"))
		  {

				try{
					ErpManangeWindowX.showWindowx("7150");
				}
				catch(Exception ex){}
		  }
		  else if(cmd.equals("帮助信息"))
		  {
			  try{
              		// The user directory is split on backslashes and rejoined with forward
              		// slashes, e.g. C:\app\erp becomes C:/app/erp/cdata/ErpMain.chm, which hh.exe
              		// then opens with the path quoted so spaces survive.
              		String path=Utilities.getUserDir();

					String [] s=Utilities.splitString(path,'\\');
					String d=s[0]+"/";
					for(int i=1;i<s.length;i++)
					{
						d+=s[i]+"/";
					}
					d+="cdata";

					d+="/ErpMain.chm";
					Runtime rt=Runtime.getRuntime();
					rt.exec("hh.exe \""+d+"\"");

			  }catch(Exception ef){ef.printStackTrace();}
		  }
		  else if(cmd.equals("关于系统"))
		  {
			  		HelpDialog hp=new HelpDialog();
					hp.setVisible(true); 
		  }

		}
	};

	/**
	 * One listener instance serves every menu item and button, so new commands are added as
	 * branches in actionPerformed.
	 */
	public static MenuAdapter menuAdapter=new MenuAdapter();
	public static JMDIMenuBar MenuBar=new JMDIMenuBar();
	JMenu MenuFile=new JMenu();

	/**
	 * getInsets returns fixed small margins so the button sits compactly inside the menu bar; the
	 * two buttons below use a left margin of 8 to set them apart.
	 */
	JButton MenuBulletin= new JButton() {
	    Insets insets = new Insets(2, 2, 2, 2);
	    public Insets getInsets() {
	      return insets;
	    }
	  };

	JButton MenuDK= new JButton() {
            Insets insets = new Insets(2, 8, 2, 2);
            public Insets getInsets() {
              return insets;
            }
          };
	JButton MenuDZ= new JButton() {
	            Insets insets = new Insets(2, 8, 2, 2);
	            public Insets getInsets() {
	              return insets;
	            }
	          };

	JMenu MenuHelp=new JMenu();

	JToolBar jToolBar=new JToolBar();
	public static AppToolBar toolBar;
	public static JToolBar tradeBar=new JToolBar();
	BorderLayout borderLayout1=new BorderLayout();

	/**
	 * Option cache: keys are (group<<16)|order, values are Integer for numeric options and String
	 * for text options.
	 */
	static final Hashtable appOptions=new Hashtable();
	public static TreePanel treePanel;
	public static JMDIDesktopPane deskPanel;
	private JMDIFrame ip;
	public static boolean isDebug;

	/**
	 * Window events are enabled so processWindowEvent sees the closing event; a failure in jbInit
	 * is only printed, leaving a possibly half-built frame.
	 */
	public MainFrame(){
		super();
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static JMDIDesktopPane getDesktopPane()
	{
		return deskPanel;
	}

	/**
	 * 得到主应用框架
	 */
	public static Frame getMainAppFrame() {
		// Before jbInit creates the desktop the argument is null, and JOptionPane then returns its
		// shared root frame.
		return JOptionPane.getFrameForComponent(getDesktopPane());
	}




	/**
	 * The buttons are wired here although their labels are set later in jbInit; this works because
	 * the command text is read when the click fires.
	 */
	public void addMenu() throws Exception
	{
		JMenuItem MenuAddAcount=new JMenuItem("帐套配置");
		JMenuItem MenuLogin=new JMenuItem("系统登陆");

		MenuAddAcount.addActionListener(menuAdapter);
		MenuLogin.addActionListener(menuAdapter);				
		MenuFile.add(MenuAddAcount);
		MenuFile.add(MenuLogin);

		JMenuItem Help=new JMenuItem("帮助信息");
		JMenuItem HelpAbout=new JMenuItem("关于系统");


		MenuHelp.add(Help);
		MenuHelp.add(HelpAbout);

		Help.addActionListener(menuAdapter);		
		HelpAbout.addActionListener(menuAdapter);

		MenuDK.addActionListener(menuAdapter);
		MenuDZ.addActionListener(menuAdapter);
		MenuBulletin.addActionListener(menuAdapter);
	}




	static public final String getAppProperty(String name) {
		return (String) Window.appProperties.get(name);
	}

	static public final Properties getAppProperties()
	{
		return Window.appProperties;
	}

    /**
     * 获取以数字方式存储的应用程序属性值
     */
	static public final int getAppPropertyAsInt(String name,int radix) {
		// Missing and unparsable values both give 0, e.g. "ff" with radix 16 gives 255 but "zz"
		// gives 0.
		String s=(String) Window.appProperties.get(name);
		if (s==null) return 0;
		try
		{
			return Integer.parseInt(s,radix);
		}
		catch (Exception e) { return 0;}
	}


	static public final String [] getAppProperties(String name){
		return Utilities.loadProperties(Window.appProperties,name);
	}


	static public final String getAppPropertie(int app,int value)
	{
		// The key is "App" plus a two-digit number: app 5 looks up App05, app 12 looks up App12;
		// value picks a comma-separated field.
		String title="App";
		String temp= (app>=10?"":"0")+app;

		String s=(String) Window.appProperties.get(title+temp);

		// A value found under the key is split by value and the requested part returned.
		if (s!=null) return Utilities.subSplitString(s,',',value);
		s=(String) Window.appProperties.get(title+temp);
		if (s==null) return null;
		else
		return Utilities.subSplitString(s,',',value);
	}


    /**
     * 获取整型的应用程序选项值,无法转换时返回0
     */
	static public final int getAppIntOption(int sub,int num)
	{
		// Text options are parsed as decimal; if parsing fails the String is not a Number, so 0 is
		// returned, as it is for a missing option.
		Object r=getAppOption(sub,num);

        if (r instanceof String)
	    {
            try
		    {
	            return Integer.parseInt((String) r);
		    }
            catch (Exception e) {
            	  // 引发Number类型转换错误
            }
	    }

		return r instanceof Number? ((Number) r).intValue():0;

	}


    /**
     * 获取程序选项,未缓存时从数据库加载该组选项
     */
	static public final Object getAppOption(int sub,int num) {
		// sub fills the upper 16 bits and num the lower, e.g. sub 3 and num 7 give 0x30007; the
		// whole group is loaded only when that key is absent.
		Integer key=new Integer((sub<<16)|num);
		Object obj=(appOptions.get(key));
		if (obj==null) {
			try {
				loadAppOptions(new int[]{sub});
			}
			catch (Exception e)
			{
				// Load errors are reported, and the second lookup then returns null.
				Message.printException(e,true);
			}
			obj=appOptions.get(key);
		}
		return obj;
	}

	static private void loadAppOptions(int [] sub) throws SQLException
	{
		// filterFormat builds the WHERE clause over the requested groups; rows come ordered by
		// group then order.
		String sql = "select grp,ord,optflag,optval,vtext from sysoptions2 "+
				"where "+Utilities.filterFormat("or","grp=%0","grp between %0 and %1",sub)+" order by 1,2";
		Object [][] a = JDBC.loadCacheableValues(sql);
		for (int i=0;i<a.length;i++)
		{
			int grp=((Number) a[i][0]).intValue();
			int ord=((Number) a[i][1]).intValue();
			int optflag = a[i][2]!=null ? ((Number) a[i][2]).intValue(): 0;
			// Bits 2–3 of optflag select the type, e.g. optflag 6 gives (6>>2)&3 = 1; types 1 and
			// 2 store optval as Integer (null as 0), type 0 stores vtext as String, and type 3
			// stores nothing.
			int optType=(optflag>>2) & 3;
			if (optType==1 || optType==2)   {
				int optVal=a[i][3] != null? ((Number) a[i][3]).intValue():0;
				appOptions.put(new Integer((grp<<16)|ord),new Integer(optVal));
			}
			if (optType==0)  {
		        // Byte-array text is decoded with the platform default charset.
		        String s=a[i][4]!=null? (a[i][4] instanceof byte []? new String((byte []) a[i][4]):a[i][4].toString()):"";
		        appOptions.put(new Integer((grp<<16)|ord),s);
			}
		}
	}


	/**
	 * 得到应用程序工具栏组件
	 */
	static public final AppToolBar getAppToolBar() {
		return toolBar;
	}


	/**
	 * 返回给应用程序的上部组件
	 */
	static public final JComponent createAppWindowTopComponent() {
		// Created once and reused; getAppToolBar returns null until this has run.
		if (toolBar==null) {
			toolBar=new AppToolBar();
			toolBar.setFloatable(false);
		}
		return toolBar;
	}



	/**
	 * 返回给应用程序的下部组件
	 */
	static public JComponent createAppWindowBottomComponent(){
        return null;
	}




	/**
	 * 查看所有内部子窗口是否已经全部关闭
	 */
	static public boolean isAllInternalFrameClosed(){
		// True when no desktop exists yet or it reports no open internal frames.
		if ((deskPanel!=null) && (deskPanel.countOpenedInternalFrame(false)>0)) return false;

        return true;
	}

	/**
	 * dict maps each reftable query text to its loaded ArrayCodeData; tool maps name+demo to the
	 * name/method rows of that tool.
	 */
	public static Hashtable dict=new Hashtable();
	public static Hashtable tool=new Hashtable();//按钮数据

	/**
	 * A progress dialog sized to reference queries plus tools tracks two passes, dictionaries
	 * first then tool rows; any exception stops both passes and shows the last query text.
	 */
	public static void loadDict() {
LoadDialog ld=new LoadDialog();
ld.showDialog();
    String tempsql="";
	Object sql="";
		try {
			Object [] refs = JDBC.sqlSelect2("select reftable from datatablecell where reftable like '%select%'");

			Object [][] toolobj=JDBC.loadCacheableValues("select name ,demo ,id from deftool");
			Object temp="";
			int last=0;
			ld.setProgressMaxValue(refs.length+toolobj.length);
			for (int i=0;i<refs.length;i++) {
				sql=refs[i];
			    tempsql=(String)sql;
				// Queries already cached, and those containing a percent sign, are not loaded
				// again.
				if ((dict.get(refs[i]) == null) && (((String)sql).indexOf("%")<0))
				{
					Object tempobj=new ArrayCodeData();
					((ArrayCodeData)tempobj).loadDict((String)refs[i]);
					dict.put(refs[i],tempobj);

				}
				temp=refs[i];
				last=i;
				ld.setProgressValue(i);
			}

			for(int i=0;i<toolobj.length;i++)
			{
				// The key joins name and demo with no separator, e.g. name Sale and demo Out give
				// SaleOut.
				String key= String.valueOf(toolobj[i][0])+ String.valueOf(toolobj[i][1]);
				String str="SELECT name,method  FROM deftoolinfo where id =";
				str+=String.valueOf(toolobj[i][2]);
				Object[][] tools=JDBC.loadCacheableValues(str);
				tool.put(key,tools);
				ld.setProgressValue(i+last);
			}
			ld.setVisible(false);
		} catch (Exception e) {
			Message.showErrorDialog("错误",tempsql);
			System.out.println(tempsql);
		}
	}

	public static JLabel imgP=null;
	/**
	 * Order matters: menus are built before the bar is installed, login runs before the title is
	 * read from the configuration, and the toolbar must exist before the border that refers to it.
	 */
	private void jbInit() throws Exception {
		setResizable(true);
		addMenu();
		MenuFile.setText("帐套配置");
		MenuHelp.setText("系统帮助");
		MenuBulletin.setText("公告浏览");
		MenuBulletin.setBorderPainted(false);
		MenuBulletin.setFocusPainted(false);
		MenuDK.setText("到款信息");
		MenuDK.setBorderPainted(false);
		MenuDZ.setText("到证信息");
		MenuDZ.setBorderPainted(false);
		MenuBar.add(MenuFile);

		MenuBar.add(MenuHelp);
		MenuBar.add(MenuBulletin);
		MenuBar.add(MenuDK);
		MenuBar.add(MenuDZ);

		try{
		imgP=new JLabel(Utilities.createImageIconFromResource("res/yj2.gif"));
		MenuBar.add(imgP);
		}catch(Exception emp){emp.printStackTrace();}
		this.setJMenuBar(MenuBar);
		deskPanel=new JMDIDesktopPane();
		treePanel=new TreePanel();

		if(ErpdataConfig.currentConfig==null)
		{
			LoginDialog.doLogin();
			// The title is set only on this path, from the configuration the login produced.
			this.setTitle(ErpdataConfig.currentConfig.getAppTitle(null));

		}

		JSplitPane sp=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,treePanel,deskPanel);
		sp.setDividerLocation(150);
		sp.setOneTouchExpandable(true);

		tradeBar.setFloatable(false);
		tradeBar.setAutoscrolls(false);

		// Also creates toolBar if needed, which the DownBorder below takes as its argument.
		jToolBar=(JToolBar)createAppWindowTopComponent();
		Container container=getContentPane();
		container.setLayout(new GridBagLayout());
		GridBagConstraints g=new GridBagConstraints();
		g.gridwidth=1;
		g.gridheight=1;
		g.gridx=0;
		g.weightx=1d;
		g.weighty=0d;
		g.insets=Constants.ZEROINSETS;
		g.anchor=GridBagConstraints.WEST;
		g.fill=GridBagConstraints.HORIZONTAL;
		container.add(jToolBar,g);
		Box b0=Box.createVerticalBox();
		b0.setBorder(new AppToolBar.DownBorder(toolBar));
		g.gridy=1;
		g.anchor=GridBagConstraints.WEST;
		container.add(b0,g);
		// With an empty SQL string the caption "|" becomes its action command.
		addToolbarButton0("|","");
		g.gridy=2;
		g.anchor=GridBagConstraints.WEST;
		container.add(tradeBar,g);

		// Row 3 gets all vertical weight, so the split pane absorbs any extra height.
		g.gridy++;
		g.weightx=1d;
		g.weighty=1d;
		g.anchor=GridBagConstraints.WEST;
		g.fill=GridBagConstraints.BOTH;
		container.add(sp,g);
		//根据对应的字典id找到value值 并缓存
		loadDict();
       ErpdataConfig.IPAdress=MainApp.guessDefaultServerHost(0);
       wdlg=new WarnDialog();

	}
    /**
     * The action command is the SQL text when given, else the caption, e.g. ("Orders","") gets
     * command Orders; no listener is attached here.
     */
    public JButton addToolbarButton0(String caption,String sql) {
		JButton b=new JButton(caption){
		Insets insets = new Insets(2, 2, 2, 2);

		public Insets getInsets(){ return insets;}
	    };
        b.setFont(new Font("Dialog",Font.PLAIN,14));
        b.setRequestFocusEnabled(false);
           if(sql.equals("")) b.setActionCommand(caption);
           else b.setActionCommand(sql);
		if (tradeBar!=null) tradeBar.add(b);
        b.setBorder(null);
        return b;
    }

/**
 * 窗口事件,在这里主要提供了在退出系统时需要执行的功能
 */
	protected void processWindowEvent(WindowEvent e) {
		// The superclass runs first so registered listeners see the event; on closing the
		// configuration is saved and the JVM exits even with internal frames open.
		super.processWindowEvent(e);
		if (e.getID()==WindowEvent.WINDOW_CLOSING)
		{	 ErpdataConfig.saveCurrentConfigToFile();
		System.exit(0);}
	}

}
