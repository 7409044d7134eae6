package quararo.mdi;

import javax.swing.JInternalFrame;

/**
 * <p>Title:application JInternalFrame, be derived from JInternalFrame</p>
 * <p>Description: support some method added by user,do nothing now.</p>
 * */
public class AppInternalFrameX extends JInternalFrame
{
  public AppInternalFrameX()
  {
    // Gives a frame with an empty title that is not resizable, closable or maximizable, as
    // JInternalFrame's no-argument constructor does.
    super();
  }
  /**
   * construct method
   * @param title InternalFrame's title
   * @param resizable whether the Internalframe can be resize
   * @param closable whether the Internalframe can be closable
   * @param maximizable whether the Internalframe can be maximizable
  */
  public AppInternalFrameX(String title, boolean resizable,
                         boolean closable, boolean maximizable)
  {
    super(title, resizable, closable, maximizable);
  }
}
