package quararo.mdi;

/**
 * <p> Description: JInternalFrame activated Event</p>
 */
public class InternalFrameActivatedEvent
{
  /**
   * ACTIVATED and CLOSED are the only action values named here. The setters accept any int.
   */
  public final static int ACTIVATED=1;
  public final static int CLOSED=-1;
  private JMDIFrame jMDIFrame=null;
  private int action=ACTIVATED;
  public InternalFrameActivatedEvent(JMDIFrame jMDIFrame)
  {
    // The single-argument constructor defaults to ACTIVATED.
    this(jMDIFrame,ACTIVATED);
  }
  /**
  * Construct method
  * @param jMDIFrame the activated InternalFrame
  * @param action the action description as ACTIVATED or CLOSED
  */
  public InternalFrameActivatedEvent(JMDIFrame jMDIFrame, int action)
  {
    this.action=action;
    this.jMDIFrame=jMDIFrame;
  }
  /**
   * get the activated InternalFrame
   * @return the activated InternalFrame
   */
  public JMDIFrame getJMDIFrame()
  {
    return jMDIFrame;
  }
  /**
   * set the activated InternalFrame
   * @param jMDIFrame the activated InternalFrame
   */
  public void setJMDIFrame(JMDIFrame jMDIFrame)
  {
    // The frame reference is replaceable after construction, so listeners may see it change if the
    // event is reused.
    this.jMDIFrame=jMDIFrame;
  }
  /**
   * get the action
   * @return ACTIVATED or CLOSED
   */
  public int getAction()
  {
    return action;
  }
  /**
   * set the action
   * @param action as ACTIVATED or CLOSED
   */
  public void setAction(int action)
  {
    this.action=action;
  }
}
