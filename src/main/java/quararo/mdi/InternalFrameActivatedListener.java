package quararo.mdi;

import java.util.EventListener;

/**
 * <p> Description: JInternalFrame state event</p>
 */
public interface InternalFrameActivatedListener extends EventListener
{
  /**
   * process the event
   * @param e the InternalFrameActivatedEvent instance
   */
  public void internalFrameActivated(InternalFrameActivatedEvent e);
}
