/*
 * Runs two MDI palette windows refreshed by background timers. One lists alarm texts whose trigger
 * expressions currently evaluate true; the other lists pending approval items for the current
 * user. A Timer is a daemon thread that calls its listener once after one second and then every
 * minute. The pending-items window, its list model and its timer are static on the outer class, so
 * InitDialog must create the window before showDialog does anything. A tick reopens that window
 * when it is closed and work is waiting.
 */
package talbevex.ERPTrade;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.DefaultListModel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JScrollPane;

import melrarix.awt.AwtUtil;
import melrarix.tac.Tac;
import melrarix.util.JDBC;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import quararo.mdi.JMDIFrame;

import talbevex.finance.erpdata.ErpdataConfig;

public class ErpBulletin {
    interface TimerListener { void timeElapsed(Timer t); }
    /**
     * Daemon thread, so it never keeps the JVM alive. Each Timer keeps its own target and
     * interval.
     */
    static class Timer extends Thread {
         public Timer(int i, TimerListener t) {target=t; interval=i; this.setDaemon(true);}
         /**
          * Only an interval of exactly 1000 is replaced. A Timer built with 1000 therefore sleeps
          * one second before its first tick and 60000 ms for every tick after; a Timer built with
          * any other interval keeps it.
          */
         public void setInterval(int i) {if (interval==1000) interval=i;}
         public void run() {
             try {
                  // An interrupt during sleep ends the loop through the catch; the while test
                  // covers an interrupt that arrives between sleeps.
                  while (!interrupted()) { sleep(interval); target.timeElapsed(this); setInterval(60000);}
             } catch (InterruptedException e) {}
         }
         private TimerListener target;
         private int interval;
     }

    /**
     *  预警工单
     */
    public static class prealarmDlg extends JMDIFrame implements TimerListener {
    	/**
    	 * Each alarm window owns its own list model, unlike BulletinDlg, whose instances all share
    	 * the outer static model.
    	 */
    	DefaultListModel model = new DefaultListModel();
        JList jList1 = new JList(model);
        FlowLayout flowLayout1 = new FlowLayout();
        public static prealarmDlg bulletinmsg = null;
        public prealarmDlg() {
           JScrollPane sp = new JScrollPane(jList1);
            this.getContentPane().add(sp, BorderLayout.CENTER);
			setSize(300, 200);
			setMenu(MainFrame.MenuBar);
			this.setResizable(false);
			this.setClosable(true);
			this.setMaximizable(false);
			this.setIconifiable(true);
		// Every alarm window starts its own timer targeting itself, so each open instance
		// refreshes independently.
		Timer t = new Timer(1000, this);
		t.start();

        }
        /**
         * 工单解释计算
         * @param obj
         */
    	public Object  ERPL(Object obj) {
      	  // A fresh Tac is used per call. The result is the expression value, or null if execute
      	  // fails or any exception is thrown, including a non-String argument.
      	  Tac tac = new Tac();
      	  try{
	     	  tac.yaccParse((String)obj);
	        	if (!tac.execute()) return null;
	        	Object o=tac.getExprValue();
	           return o;
	     } catch (Exception e){e.printStackTrace();}
	     return null;
       }

        /**定时器触发时刷新预警列表*/
        public void timeElapsed(Timer t) {
          try {
          // Only enabled alarm definitions (flags bit 0, 启用; bits 1-3 are the receiver kinds
          // ticked in 预警定义) are checked; the list is rebuilt from scratch on every tick.
          Object[][] objinfo = JDBC.loadCacheableValues(
    		"select alarmidx,trigcond,alarmtext from prealarmdef where "+JDBC.sqlModFunction("flags",2)+"=1");

          // The list is emptied first, so after each tick it holds only the current results.
          model.clear();
          for(int i=0;i<objinfo.length;i++){
        	  Object o=ERPL(objinfo[i][1]); //逻辑值

        	  // A trigger that does not evaluate to Boolean.TRUE (including null) is treated as
        	  // false, and the remaining alarms are still checked on that tick.
        	  if(Boolean.TRUE.equals(o)){
	          // An alarm's text is added once for every tag-1 receiver row whose alarmcond is
	          // true, so two matching rows list it twice. The text is itself evaluated by ERPL
	          // before being added.
	          Object[][] ratifyDef= JDBC.loadCacheableValues
	             ("select busicode,bcode,alarmcond from prealarmto where alarmidx='"+quoteLiteral(objinfo[i][0])+"' and tag= 1");
	           for(int n=0;n<ratifyDef.length;n++){
	        	 o=ERPL(ratifyDef[n][2]); //逻辑值
        	     if(Boolean.TRUE.equals(o)){
			     model.addElement((String) ERPL(objinfo[i][2]));
			     }
		       }
        	  }
		   }
        } catch (Exception e) {e.printStackTrace();}
        }
        /**
         * Each call builds a new alarm window, with its own timer, and overwrites the static
         * reference.
         */
        public static void showDialog() {
      	  JMDIDesktopPane dp = MainFrame.getDesktopPane();
          if(dp != null) {
  		bulletinmsg = new prealarmDlg();
  		bulletinmsg.setTitle("预警提示");
          bulletinmsg.addInternalFrameListener(dp);
  		AwtUtil.locateRandom(bulletinmsg, dp);
          dp.add(bulletinmsg, JLayeredPane.PALETTE_LAYER);
          bulletinmsg.setVisible(true);
          }
         }
    }

    /**
     *  待审核单据
     */
    public static class BulletinDlg extends JMDIFrame implements TimerListener {
        FlowLayout flowLayout1 = new FlowLayout();

        /**
         * The list and model used here are the outer static ones, so every BulletinDlg shows the
         * same data.
         */
        public BulletinDlg() {
            JScrollPane sp = new JScrollPane(jList1);

            this.getContentPane().add(sp, BorderLayout.CENTER);
			setSize(300, 200);
			setMenu(MainFrame.MenuBar);
			this.setResizable(false);
			this.setClosable(true);
			this.setMaximizable(false);
			this.setIconifiable(true);
		// 共享定时器只启动一次
		    if(t==null) {
   			t = new Timer(1000, this);
   			t.start();
   		    }
        }
    	/**
    	 * Returns true as soon as any model element differs from every entry of s1, or from every
    	 * entry of s2. Null arrays are skipped, and an empty model gives false. For example, model
    	 * {"a"} with s1 {"b","c"} counts 2 of 2 and returns true, while s1 {"a"} with s2 null
    	 * returns false.
    	 */
    	public boolean check(Object[] s1,Object[] s2){
    	  int count=model.getSize();
    	  int len=0;
    	  for(int i=0;i<count;i++){
    		 Object obj= model.getElementAt(i);
    	 	 len=0;
      	  	 for(int j=0;s1!=null&&j<s1.length;j++){
     		    if(!obj.equals(s1[j])) len++; //判断是否存在
    		 }
      	  	 if(s1!=null&&len==s1.length) return true; //不存在返回为真

      	  	 len=0;
  	  	     for(int j=0;s2!=null&&j<s2.length;j++){
 		         if(!obj.equals(s2[j])) len++; //判断是否存在
	  	     }
  	  	     if(s2!=null&&len==s2.length) return true;
    	  }
    	  return false;
      }

	      public void timeElapsed(Timer t) {
	          try {
	          // The first query finds unresolved items addressed to the current user through
	          // p_rbcode2. The second finds items with no p_rbcode2 whose p_rbcode is the current
	          // user.
	          Object[] s_text = JDBC.sqlSelect2
	             ("select s_text from ratifyapply where p_res=0 and pass=0 and p_rbcode2='"+
	              quoteLiteral(ErpdataConfig.currentConfig.curUserCode)+"'");
	          Object[] s_text1= JDBC.sqlSelect2("select s_text from ratifyapply where p_res=0 and pass=0 and ((p_rbcode2 is null)or(p_rbcode2=''))"+
	        		  " and p_rbcode='"+quoteLiteral(ErpdataConfig.currentConfig.curUserCode)+"'");
	          // The shared window is shown again only when it has been closed and at least one
	          // query returned a non-null array.
	          if(ErpBulletin.bulletinmsg.isClosed==true&&(s_text!=null||s_text1!=null))
	         	  ErpBulletin.showDialog();
	          model.clear();
	          if(s_text!=null)
	            for(int i=0;i<s_text.length;i++){
               	  model.addElement(s_text[i]);
	          }
	          if(s_text1!=null)
		          for(int i=0;i<s_text1.length;i++){
	               	  model.addElement(s_text1[i]);
		          }
	        } catch (Exception e) {e.printStackTrace();}
	     }
    }

        public static void showDialog() {
      	  JMDIDesktopPane dp = MainFrame.getDesktopPane();
          if(dp != null && bulletinmsg != null) {
    		bulletinmsg.setTitle("任务提示");
            bulletinmsg.addInternalFrameListener(dp);
    		AwtUtil.locateRandom(bulletinmsg, dp);
            dp.add(bulletinmsg, JLayeredPane.PALETTE_LAYER);
            bulletinmsg.show();
          }
     }
        public static void InitDialog() { bulletinmsg = new BulletinDlg(); }

    /**
     * Doubles every single quote so a value can sit inside a SQL literal, e.g. a'b becomes a''b. A
     * null becomes the text null.
     */
    private static String quoteLiteral(Object v) {
        return String.valueOf(v).replace("'", "''");
    }

    /**
     * Once t is set, later BulletinDlg instances start no timer of their own, and t keeps ticking
     * against the first instance.
     */
    public static Timer t = null;
    public static DefaultListModel model = new DefaultListModel();
    public static JList jList1 = new JList(model);
    public static BulletinDlg bulletinmsg = null;
}
