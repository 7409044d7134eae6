/*
 * Every three seconds, endlessly, builds a new ClientTaskThread over the given list and keeps only
 * the latest in a field; exceptions are ignored.
 */
package brinonix;

import javax.swing.JList;

public class RunClientInspect implements Runnable{
	JList jList = null;
	Thread tr;
    public RunClientInspect(JList list)
    {
    	if(jList == null){
    		jList = list;
    	}
    }
	public void run() {
		 while(true){
			 try{
				 tr = new ClientTaskThread(jList);
				Thread.sleep(3000);
			 }catch(Exception ex){
				 
			 }
		 }
	}
}
