/*
 * Wraps native device calls whose Open, ReadMemory and Close read integer words by address. Most
 * helpers open the device, read, and close it in a finally block that ignores Close errors.
 */
package melrarix.win;

public class JavaSen3 {

  static {
      // Calling a static method of WinLocal makes it initialize before these native methods are
      // first used.
      WinLocal.dummy() ;
  }

  public static native int Open(int devNo, int minVer, int minFlat) ;
  public static native int Close() ;
  public static native int ReadMemory(int address) ;
  public static native int WriteMemory(int address, int value) ;

  public static int[] readMemory(int[] addrs) {
      if(addrs == null) return null ;
      try {
          int flag = Open(0,0,0) ;
          if(flag != 0) {
              System.out.println("Open sens error : flag=" + flag) ;
              return null ;
          }
          int[] rc = new int[addrs.length] ;
          for(int i = 0 ; i < rc.length ; i++) {
              rc[i] = ReadMemory(addrs[i]) ;
          }
          return rc ;
      } finally {
          try { Close() ; } catch (Throwable e) { }
      }
  }

  public static int[] getSystemIDs() {
      try {
          int flag = Open(0,0,0) ;
          if(flag != 0) return null ;
          int amount = ReadMemory(5) ;
          // The count read from address 5 is accepted only from 1 to 99. The values follow from
          // address 6, so a count of 3 reads addresses 6, 7 and 8.
          if(amount <= 0 || amount >= 100) return null ;
          int[] rc = new int[amount] ;
          for(int i = 0 ; i < rc.length ; i++) {
              rc[i] = ReadMemory(6+i) ;
          }
          return rc ;
      } finally {
          try { Close() ; } catch (Throwable e) { }
      }
  }

  public static int getClientCount() {
      Open(0,0,0) ;
      int rc = ReadMemory(4) ;
      Close() ;
      return rc ;
  }


  public static int[] getYearMonth() {
      try {
          Open(0,0,0) ;
          // Reads addresses 0 and 1 and returns them in that order as a two-element array.
          int year = ReadMemory(0) ;
          int month = ReadMemory(1) ;
          return new int[] {year, month} ;
      } finally {
          try { Close() ; } catch (Throwable e) { }
      }
  }

}
