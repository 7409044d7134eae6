/*
 * The overloads all funnel into the three-argument invokeServer with an int flag. The data-source
 * variants pass 1 and plain invokeServer passes 0, with null attributes when none are given.
 */
package melrarix.util;

import java.util.Dictionary;

public class ServerUtil
{
  public static void invokeServerForCurrentDataSource(String cmd)
  {
  	invokeServerForCurrentDataSource( cmd ,null );
  }
  public static void invokeServerForCurrentDataSource(String cmd ,Dictionary attributes)
  {
  	invokeServer(cmd ,attributes ,true);
  }

  public static void invokeServer(String cmd)
  {
  	invokeServer(cmd ,null ,false);
  }
  public static void invokeServer( String cmd ,Dictionary attributes ,boolean bForDataSource)
  {
  	invokeServer(cmd ,attributes ,bForDataSource?1:0);
  }
  public static void invokeServer( String cmd ,Dictionary attributes ,int flag)
  {
  }
  public static void invokeServerTimerTask()
  {
  }
}
