/*
 * Polls for warning and bulletin data on a one-second tick, calling a configurable static method
 * for each at its own interval. run counts seconds in timer and fires each fetch when timer is a
 * multiple of its gap. setActive pauses and resumes the loop through wait and notify on this
 * object, and stopThread ends it. The procedures are set with fetchWDataProc and fetchBDataProc as
 * class-and-method text that callProc resolves by reflection.
 */
package talbevex.finance.erpdata;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import melrarix.util.Message;

/**
 * Thread Operator class
 *
 *@see Thread
 */
public class SysChkDataThread extends Thread {
    private int FecthWarnGapTime; //second
    private int FecthBulletinGapTime; //second

    private String szfetchWDataProc;
    private String szfetchBDataProc;

    private int timer = 0;
    /**
     * Product of the two gaps, a common multiple of both, so wrapping timer to zero there keeps
     * both schedules in step. The defaults 180 and 600 give 108000 seconds.
     */
    private int minMult;
    private boolean threadSuspended = false;
    private boolean bStop = false;

    /**
     * 构造函数
     *
     */
    public SysChkDataThread() {
        FecthWarnGapTime = 180;
        FecthBulletinGapTime = 600;
        minMult = FecthWarnGapTime * FecthBulletinGapTime;
    }

    /**
     * 设定warn和bulletin的取数间隔
     *
     */

    public void seGapTime(int GapForchkWarn, int GapForchkBulletin) {
        // Non-positive gaps are ignored and the previous value stays, so the modulo in run never
        // divides by zero.
        if (GapForchkWarn > 0)
            FecthWarnGapTime = GapForchkWarn;
        if (GapForchkBulletin > 0)
            FecthBulletinGapTime = GapForchkBulletin;
        minMult = FecthWarnGapTime * FecthBulletinGapTime;
    }

    /**
     * thread 启动/停止
     *
     */
    public void setActive(boolean Yes) {
        threadSuspended = !Yes;
        try {
            synchronized (this) {
                // Wakes run if it is waiting in its suspension loop. That loop re-checks both
                // flags, so a stop requested while suspended also exits.
                notify();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * thread 停止
     *
     */
    public void stopThread() {
        // Takes effect at the next loop check, after any running fetch and the current one-second
        // sleep finish.
        bStop = true;
        synchronized (this) {
            notify();
        }
    }

    /**
     * reset timer
     *
     */
    public void resetTimer() {
        // At zero both fetches fire on the next tick.
        timer = 0;
    }

    public void run() {
        while (!bStop) {
            try {
                synchronized (this) {
                    while (threadSuspended && !bStop) {
                        wait();
                    }
                }

                // At timer 0 both fetches run, so starting or wrapping fetches both at once. With
                // the defaults, warnings then run every 180 seconds and bulletins every 600.
                if ((timer % FecthWarnGapTime) == 0) {
                    fetchWarnData();
                }

                if ((timer % FecthBulletinGapTime) == 0) {
                    fetchBulletinData();
                }

                Thread.sleep(1 * 1000);
                timer++;

                if (timer == minMult)
                    timer = 0;

            } catch (java.lang.InterruptedException e) {
                // An interrupt ends the thread the same way stopThread does.
                break; //跳出去
            }
        } //while
    }

    /**
     * 取warn数据
     */
    protected synchronized void fetchWarnData() {
        // Holds this object's monitor during the call, so setActive and stopThread wait until the
        // procedure returns.
        callProc(szfetchWDataProc);
    }

    /**
     * 取bulletin数据
     */
    protected synchronized void fetchBulletinData() {
        callProc(szfetchBDataProc);
    }

    /**
     * 取warn数据proc set
     */
    public void fetchWDataProc(String proc) {
        szfetchWDataProc = proc;
    }

    /**
     * 取Bulletin数据proc set
     */
    public void fetchBDataProc(String proc) {
        szfetchBDataProc = proc;
    }

    private void callProc(String proc) {
        if (proc == null)
            return;

        try {
            Class ca = null;
            String clsName;
            String methodName;

            // Text such as "a.b.Alerts.check#daily" calls the public static
            // a.b.Alerts.check("daily"); without '#', a no-argument method is called. The split
            // uses the last dot, so the argument must contain no dot.
            int pos = proc.lastIndexOf('.');
            // No dot, or a dot only at the start, leaves no class name.
            if (pos <= 0) {
                Message.out.println("Error on invoke " + proc);
                return;
            }

            clsName = proc.substring(0, pos);
            methodName = proc.substring(pos + 1);
            ca = Class.forName(clsName);

            Object obj = null;
            Class[] types = null;
            Object[] vargs = null;
            pos = methodName.indexOf('#');
            if (pos > 0) {
                types = new Class[1];
                types[0] = String.class;
                vargs = new Object[1];
                vargs[0] = methodName.substring(pos + 1);
                methodName = methodName.substring(0, pos);
            }

            Method method = ca.getMethod(methodName, types);

            method.invoke(obj, vargs);

        } catch (Throwable t) {
            // Exceptions thrown by the procedure itself are unwrapped so that the printed error is
            // the procedure's own.
            if (t instanceof InvocationTargetException)
                t = ((InvocationTargetException) t).getTargetException();
            Message.printException(t, true);
        }
    }
}
