/*
 * Java side of a native library. Its native methods read and write Windows registry values and
 * return hardware and volume identifiers, and static wrappers turn Java strings into byte arrays
 * for them. The registry wrappers hand java.lang.Exception's Class to each native call; it is
 * resolved on first use and cached in exceptionClass. The natives must be linked into the JVM
 * before any of them is called, or the Java runtime throws UnsatisfiedLinkError.
 */
package melrarix.win;

public class WinLocal
{
    /**
     * Does nothing; calling it only forces the class to be loaded and initialized.
     */
    public static void dummy()
    {//  just a sign
    }

    /////////////////////////////////// 注册表操作 ///////////////////////////////////
    
    public static native void setRegIntValue(
        byte[] keyName,byte[] valueName,int valueData,Class exceptionType)
        throws Exception;
        
    public static native void setRegStrValue(
        byte[] keyName,byte[] valueName,byte[] valueData,Class exceptionType)
        throws Exception;
        
    public static native int getRegIntValue(
        byte[] keyName,byte[] valueName,Class exceptionType)
        throws Exception;

    public static native byte[] getRegStrValue(
        byte[] keyName,byte[] valueName,Class exceptionType)
        throws Exception;
        
    public static native byte[] getCpuID();
    
    public static native byte[] getNetAdapterID();
    
    private static native byte[] getDiskInfo(byte[] driveString);
    
    private static native int getVolumeInfo(byte[] driveString);
    
    /////////////////////////////////// Private ///////////////////////////////////
    
    private static Class exceptionClass = null;
    
    /////////////////////////////////// Class Methods ///////////////////////////////////
    
    public static void setRegitValue(String key,String name,String value)
        throws Exception
    {
        // A null key or name makes the call a silent no-op. value is not checked, so a null value
        // throws NullPointerException at getBytes.
        if (key == null || name == null) {
            return;
        }
        // getBytes uses the platform default charset, so non-ASCII names reach the native code in
        // that encoding.
        byte[] keyBytes = key.getBytes();
        byte[] nameBytes = name.getBytes();
        byte[] valueBytes = value.getBytes();
        // Reads the cache into a local, resolves the Class if the cache is empty, and passes the
        // local on. Concurrent first calls may both resolve it, which yields the same Class
        // object.
        Class exceptionClass1 = exceptionClass;
        if (exceptionClass1 == null) {
            try {
                exceptionClass = exceptionClass1 = Class.forName("java.lang.Exception");
            } catch (ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }
        setRegStrValue(keyBytes,nameBytes,valueBytes,exceptionClass1);
    }

    public static void setRegitValue(String key,String name,int value)
        throws Exception
    {
        if (key == null || name == null) {
            return;
        }
        byte[] keyBytes = key.getBytes();
        byte[] nameBytes = name.getBytes();
        Class exceptionClass1 = exceptionClass;
        if (exceptionClass1 == null) {
            try {
                exceptionClass = exceptionClass1 = Class.forName("java.lang.Exception");
            } catch (ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }
        // The int value is passed straight through without conversion.
        setRegIntValue(keyBytes,nameBytes,value,exceptionClass1);
    }
    
    public static String getRegitStrValue(String key,String name)
        throws Exception
    {
        // Returns null for a null key or name. A stored value is decoded with the default charset.
        if (key == null || name == null) {
            return null;
        }
        byte[] keyBytes = key.getBytes();
        byte[] nameBytes = name.getBytes();
        Class exceptionClass1 = exceptionClass;
        if (exceptionClass1 == null) {
            try {
                exceptionClass = exceptionClass1 = Class.forName("java.lang.Exception");
            } catch (ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }
        byte[] bvalue = getRegStrValue(keyBytes,nameBytes,exceptionClass1);
        return (bvalue != null)?(new String(bvalue)):null;
    }

    public static int getRegitIntValue(String key,String name)
        throws Exception
    {
        // Returns 0 for a null key or name, which cannot be told apart from a stored 0.
        if (key == null || name == null) {
            return 0;
        }
        byte[] keyBytes = key.getBytes();
        byte[] nameBytes = name.getBytes();
        Class exceptionClass1 = exceptionClass;
        if (exceptionClass1 == null) {
            try {
                exceptionClass = exceptionClass1 = Class.forName("java.lang.Exception");
            } catch (ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }
        return getRegIntValue(keyBytes,nameBytes,exceptionClass1);
    }    
 
    public static byte[] getDiskInfo(String driveString)
    {
        // A null drive string is passed to the native code as a null array.
        return getDiskInfo((driveString != null)?driveString.getBytes():null);
    }
    
    public static int getVolumeInfo(String driveString)
    {
        return getVolumeInfo((driveString != null)?driveString.getBytes():null);
    }
 
    public static void main(String[] args)
    {
        // Prints the two's-complement hexadecimal form of a fixed negative int.
        int g = -1627854362;
        System.out.println(Integer.toHexString(g));
    }                
}
