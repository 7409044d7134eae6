/*
 * Callback interface that receives the Timer whose time has elapsed.
 */
package talbevex;

interface TimerListener
{
	public void timeElapsed(Timer timer);
}
