/*
 * Runs one reflective method call on its own thread, reporting any failure through Message rather
 * than letting it escape run.
 */
package quararo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import melrarix.util.Message;

/**
 * 在独立线程中通过反射执行方法;设置了lock时,执行完毕后通知等待该锁的线程
 */
public class MethodInvokeThread extends Thread {
	Method method;
	Object obj;
	Object [] args;

	/**
	 * Must be set before start; threads waiting on it are woken in finally even when the call
	 * fails.
	 */
	public Object lock;

	public MethodInvokeThread(Method method,Object obj,Object [] args){
		this.method=method;
		this.obj=obj;
		this.args=args;
	}

	/** A thread that runs a command string "pkg.Class.method#a#b" or "pkg.Class.method(a,b)" through Utilities.invokeJavaX. */
	public static MethodInvokeThread forCommand(String command) throws NoSuchMethodException {
		return new MethodInvokeThread(melrarix.util.Utilities.class.getMethod("invokeJavaX", new Class[] { String.class, Object[].class }), null, new Object[] { command, null });
	}

	private void _run() {
		try {
			method.invoke(obj,args);
		} catch (InvocationTargetException e) {
			// The wrapped exception thrown by the invoked method is reported in preference to the
			// wrapper.
			Throwable th=e.getTargetException();
			if (th!=null) Message.printException(th,true);
			else Message.printException(e,true);
		} catch (Throwable e) {
		    Message.printException(e,true);
		}
	}

	public void run() {
		if (lock!=null) {
			synchronized(lock) {
				try {
					_run();
				}
				finally {
					lock.notifyAll();
				}
			}
		}
		else _run();
	}

}
