package talbevex;

/**
 * Daemon thread that calls its TimerListener every interval milliseconds until interrupted.
 */
class Timer extends Thread
{
	private final TimerListener target;
	private int interval;

	public Timer(int interval, TimerListener target)
	{
		this.interval = interval;
		this.target = target;
		setDaemon(true);
	}

	public void setInterval(int interval)
	{
		this.interval = interval;
	}

	public void run()
	{
		try {
			// The interval is read again each cycle, so setInterval applies from the next sleep.
			// An interrupt during sleep ends the thread silently.
			while (!interrupted()) {
				sleep(interval);
				target.timeElapsed(this);
			}
		} catch (InterruptedException e) {
		}
	}
}
