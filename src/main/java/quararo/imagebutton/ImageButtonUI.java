package quararo.imagebutton;

import javax.swing.plaf.ComponentUI;

/**
 * <p> Description: the ImageButton user interface object base class</p>
 */
 
abstract public class ImageButtonUI extends ComponentUI
{
}
