/*
 * Background thread that, every five seconds, walks the shared lock table and removes locks held
 * past their timeout. The constructor starts it at once, and the synchronized suspend, resume and
 * stop methods notify the monitor that the loop waits on while it is suspended.
 */
package brinonix;

import java.util.Enumeration;
import java.util.Hashtable;

class AutoUnlockThread extends Thread {
	private boolean m_bExitThread;
	private boolean threadSuspended;
	Hashtable lockdbH;

	public AutoUnlockThread( Hashtable LockdbH ) {
		lockdbH = LockdbH;
		m_bExitThread = false;
		threadSuspended = false;
		start( );
	}

	public synchronized void stopRun( ) {
		m_bExitThread = true;
		try {
			notify( );
		}
		catch ( Exception ex )
		{
		}
	}

	public synchronized void resumeThread( ) {
		if ( threadSuspended )
		{
			threadSuspended = false;
			try {
				notify( );
			}
			catch ( Exception ex )
			{
			}
		}
	}

	public synchronized void suspendThread( ) {
		if ( ! threadSuspended )
		{
			threadSuspended = true;
			try {
				notify( );
			}
			catch ( Exception ex )
			{
			}
		}
	}

	public void run( ) {
		int nTimeGap = 5000;
		while( !m_bExitThread )
		{
			try {
				synchronized( this ) {
					while( threadSuspended )
					{
						wait( );
					}
				}
				/*
				■ 功能描述 ：自动解锁超时的锁
				*/
				Hashtable h = lockdbH;
				Enumeration e = h.keys( );
				while ( e.hasMoreElements( ) ) {
					Object p = e.nextElement( );
					Object lock = h.get( p );
					if ( lock instanceof int[] ) {
						int []lockTime = ( int[] ) lock;
						// Only an active lock (flag 1) with a positive timeout can expire; a zero
						// timeout never expires.
						if ( lockTime[0] == 1 && lockTime[2] > 0 ) {
							// For example, a lock taken at second 1000 with timeout 60 is removed
							// once the current time passes 1060.
							if ( lockTime[2] < MServer.getNowDateAsSec( ) - lockTime[1] ) {
								// Clearing the flag first means any code still holding this same
								// array sees it as unlocked.
								lockTime[0] = 0;
								h.remove( p );
							}
						}
					}
				}
				Thread.sleep( nTimeGap );
			}
			catch ( Exception ex )
			{
			}
		}
	}
}
