/*
 * Holds application-wide settings and helpers: a mutable application name, version, install home
 * and system font, plus file-type extension tables with their integer codes and option and
 * position codes. The static initializer swaps the system font when the default locale is
 * simplified Chinese. init resolves the install home in three stages: a system property, then the
 * saved GUIEnv settings, then a prompt to the user, and a prompted value is saved back through
 * GUIEnv. getEnvHome gives the per-user directory where GUIEnv keeps its file. getFileType maps a
 * file name to a code, and getDefaultFileTypeExtension maps a code back to its extensions.
 */
package quararo.theme;

import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * <p>
 * Description: A collection of constants that can be accessed globally in the
 * application.
 * </p>
 */

public class Consts {
    ///////////////////////////////////////////////////////////////////////////////
    // Variables Area
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean isRegisted = false;
    /**
     * Empty until set. It builds the home property key, the per-user directory path and the dialog
     * text, and it selects branches in getEnvHome, checkKey and getFileType, so set it before
     * calling any of them.
     */
    public static String APP_NAME = "";
    public static String VERSION = "1.0";
    /**
     * Null means the install home is not resolved yet; init only searches while it is null.
     */
    public static  String HOME = null;
    public static final boolean isCJK = true;
    public static final String SEPText = ",,.,,";
    /**
     * Not final so the static block can replace it; INTER_FONT always stays Dialog.
     */
    public static Font SYS_FONT = new Font("Dialog", Font.PLAIN, 12);
    public static final Font INTER_FONT = new Font("Dialog", Font.PLAIN, 12);

    public static final String JavaBeginner = "JavaBeginner";
    public static final String JAVADOCHELPER = "JavaDOCHelper";
    public static final String JavaHelpAuthor = "JavaHelpAuthor";
    public static final String FineReport = "FineReport";

    /**
     * The Ant entry is a whole file name matched with equals; every other table holds suffixes
     * matched with endsWith.
     */
    public static final String DefaultAntFileTypes[] = {"build.xml"};
    public static final String DefaultJavaFileTypes[] = {".java"};
    public static final String DefaultClassFileTypes[] = {".class"};
    public static final String DefaultJSPFileTypes[] = {".jsp", ".jspf", ".jsf"};
    public static final String DefaultHTMLFileTypes[] = {".html", ".htm"};
    public static final String DefaultJSFileTypes[] = {".js"};
    public static final String DefaultXMLFileTypes[] = {".xml", ".xsl"};
    public static final String DefaultTextFileTypes[] = {".properties", ".txt", ".cmd", ".bat", ".sh"};

    /**
     * Codes 7 to 10 have no extension table, so getDefaultFileTypeExtension gives the text list
     * for them.
     */
    public static final int ANT_FILE = -1;
    public static final int JAVA_FILE = 0;
    public static final int JSP_FILE = 1;
    public static final int HTML_FILE = 2;
    public static final int JS_FILE = 3;
    public static final int XML_FILE = 4;
    public static final int TEXT_FILE = 5;
    public static final int CLASS_FILE = 6;
    public static final int ZIP_FILE = 7;
    public static final int GIF_FILE = 8;
    public static final int JPG_FILE = 9;
    public static final int BMP_FILE = 10;

    /**
     * Option Integer that indicates the OK Option value
     */
    public static final int OK_OPTION = 0;

    /**
     * Option Integer that indicates the Cancel Option value
     */
    public static final int CANCEL_OPTION = 1;

    /**
     * Constant that indicates the left position
     */
    public static final int LEFT = 0;

    /**
     * Constant that indicates the right position
     */
    public static final int RIGHT = 1;

    /**
     * Constant that indicates the top position
     */
    public static final int TOP = 2;

    /**
     * Constant that indicates the bottom position
     */
    public static final int BOTTOM = 3;

    static {
        // Locale.equals compares language, country and variant, so only zh_CN qualifies; zh_TW or
        // plain zh keep Dialog. This runs once when the class loads, so later locale changes have
        // no effect.
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
            SYS_FONT = new Font("宋体", Font.PLAIN, 12);
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Components Area
    ///////////////////////////////////////////////////////////////////////////////

    // --------------------------------------IO----------------------------------------
    public static final String getEnvHome() {
        // The fallback property is read only if "user.home" is absent.
        String userHome = System.getProperty("user.home");
        if (userHome == null)
            userHome = System.getProperty("userHome");

        File file = null;
        // One application name gets a hidden directory named after itself directly under the user
        // home; every other name gets its own subfolder under a shared hidden parent.
        if (APP_NAME.equals(FineReport)) {
            file = new File(userHome + File.separator + "." + APP_NAME);
        } else {
            file = new File(userHome + File.separator + ".javatoolsoft" + File.separator + APP_NAME);
        }
        // Creates the directory when it is missing, so GUIEnv can read and write its properties
        // file inside it.
        if (file == null || !file.exists()) {
            Utils.mkdirs(file);
        }
        return file.getAbsolutePath();
    }


    /**
     * With isShort true, a path containing a space has "Program Files" replaced by its short form,
     * e.g. "C:\Program Files\App" becomes "C:\Progra~1\App". Paths without a space are kept as
     * given, and null clears HOME.
     */
    public static void setHome(String home, boolean isShort) {
        if (!isShort)
            HOME = home;
        else if (home == null)
            HOME = null;
        else if (home.indexOf(" ") < 0)
            HOME = home;
        else 
            HOME = Utils.replaceAllString(home, "Program Files", "Progra~1");
    }

    /**
     * Same as the two-argument form with no short-path conversion.
     */
    public static void init(Component component)
    {
        init(component, false);
    }

    /**
     * The first stage that passes its check wins. The first stage requires lib/<APP_NAME>.jar,
     * while the second stage and the prompt only require lib and bin directories.
     */
    public static void init(Component component, boolean isShort) {
        if (HOME == null) {
            // The default is "", which leaves HOME empty, so the check looks for lib under the
            // filesystem root.
            setHome(System.getProperty(APP_NAME + "_HOME", ""), isShort);
            if (!new File(HOME + File.separator + "lib" + File.separator + APP_NAME + ".jar").exists()) {
                HOME = null;
            }
        }
        if (HOME == null) {
            // The first GUIEnv lookup loads the saved properties file from the getEnvHome
            // directory.
            setHome(GUIEnv.getProperty(APP_NAME + "_HOME", ""), isShort);
            if (!new File(HOME + File.separator + "lib").exists() || !new File(HOME + File.separator + "bin").exists()) {
                HOME = null;
            }
        }
        if (HOME == null) {
            // Keep asking until a valid directory is entered or the user gives up
            while (true) {
                // Cancelling or closing the input dialog returns null, which ends the loop with
                // HOME still null.
                HOME = JOptionPane.showInputDialog(component, "<html><body>" +
                                                   "<center><font size='3' color='#000000'><b>Thanks for trying " +
                                                   APP_NAME + "!</b></font></center>" +
                                                   "<font color='#000000'>Please enter the directory where your " +
                                                   APP_NAME + " installed.<br>" +
                                                   "You only need to enter this directory once.</font>" +
                                                   "</body></html>",
                                                   APP_NAME + " Home",
                                                   JOptionPane.PLAIN_MESSAGE);

                if (HOME == null)
                    break;
                if (HOME != null) {
                    if (!new File(HOME + File.separator + "lib").exists() ||
                        !new File(HOME + File.separator + "bin").exists()) {
                        // NO exits the JVM after a thank-you message. YES, or closing this dialog,
                        // loops back to the input prompt.
                        int oo = JOptionPane.showConfirmDialog(component,
                                            "<html><body><font color='#000000'>Sorry, " +
                                            "It is not a correct directory that " +
                                            APP_NAME + " located.<br>" +
                                            "Would you like to enter it again ?</font></body></html>",
                                            "Enter again.",
                                            JOptionPane.YES_NO_OPTION);

                        if (oo == JOptionPane.NO_OPTION) {
                            JOptionPane.showMessageDialog(null, "<html><body><font color='#000000'>" +
                                "Thanks for trying " + APP_NAME + " !<br>" +
                                "If you have any question, Please mailto: <a href=''>" +
                                "support@toolvendor.example" + "</a>." +
                                "</font></body></html>");
                            System.exit(0);
                        }
                    } else {
                        break;
                    }
                }
            }
            // Reached with a value only after a directory with lib and bin was entered. setHome
            // applies any short-path conversion, and the result is stored under "<APP_NAME>_HOME"
            // so the second stage finds it on the next run.
            if (HOME != null) {
                setHome(HOME, isShort);
                GUIEnv.setProperty(APP_NAME + "_HOME", HOME);
                GUIEnv.save();
            }
        }
    }

    /**
     * Returns false at once if either argument is null. Otherwise it hashes the key with MD5.
     * Then, for each of four application names, it builds a hyphen-separated string from chosen
     * digest bytes, using letters, decimal digits, hex digits and one fixed digit per name.
     */
    public static boolean checkKey(String key, String value) {
        if (key == null || value == null)
            return false;

        // getBytes uses the platform default charset, so a non-ASCII key can give a different
        // digest on a different platform.
        byte b[] = key.getBytes();
        StringBuffer ss = new StringBuffer();
        try {
            MessageDigest md5=MessageDigest.getInstance("MD5");
            md5.update(b);
            b = md5.digest();
            if (b.length != 16)
                return false;
            boolean checked = false;
            if (APP_NAME.equals(JavaBeginner)) {
                // Each byte is taken unsigned, then reduced: j % 25 + 'A' gives a letter from 'A'
                // to 'Y' (200 gives 'A'), j % 10 a decimal digit, and j % 16 one hex digit (200
                // gives "8").
                for (int i = 7; i >= 4; i--) {int j = b[i] & 0xff; ss.append((char) (j % 25 + 'A'));}
                ss.append("-");
                for (int i = 15; i >= 11; i--) {int j = b[i] & 0xff; if (i == 13)ss.append(Integer.toHexString(j % 16)); else ss.append(j % 10);}
                ss.append("1");ss.append("-");int c = b[11] & 0xff; ss.append((char) (c % 25 + 'A'));
                for (int i = 10; i >= 8; i--) {int j = b[i] & 0xff; ss.append(j % 10);}
                for (int i = 7; i >= 4; i--) {int j = b[i] & 0xff; ss.append(Integer.toHexString(j % 16));}
                ss.append("-");for (int i = 3; i >= 0; i--){int j = b[i] & 0xff; ss.append(j % 10);}
            }
            if (APP_NAME.equals(JAVADOCHELPER)) {
                for (int i = 12; i >= 9; i--) {int j = b[i] & 0xff; ss.append((char) (j % 25 + 'A'));}
                ss.append("-");
                for (int i = 7; i >= 3; i--) {int j = b[i] & 0xff; if (i == 5)ss.append(Integer.toHexString(j % 16)); else ss.append(j % 10);}
                ss.append("3");ss.append("-");int c = b[15] & 0xff; ss.append((char) (c % 25 + 'A'));
                for (int i = 14; i >= 12; i--) {int j = b[i] & 0xff; ss.append(j % 10);}
                for (int i = 7; i >= 4; i--) {int j = b[i] & 0xff; ss.append(Integer.toHexString(j % 16));}
                ss.append("-");for (int i = 3; i >= 0; i--){int j = b[i] & 0xff; ss.append(j % 10);}
            }
            if (APP_NAME.equals(JavaHelpAuthor)) {
                for (int i = 8; i >= 5; i--) {int j = b[i] & 0xff; ss.append((char) (j % 25 + 'A'));}
                ss.append("-");
                for (int i = 11; i >= 7; i--) {int j = b[i] & 0xff; if (i == 9)ss.append(Integer.toHexString(j % 16)); else ss.append(j % 10);}
                ss.append("4");ss.append("-");int c = b[12] & 0xff; ss.append((char) (c % 25 + 'A'));
                for (int i = 15; i >= 13; i--) {int j = b[i] & 0xff; ss.append(j % 10);}
                for (int i = 3; i >= 0; i--) {int j = b[i] & 0xff; ss.append(Integer.toHexString(j % 16));}
                ss.append("-");for (int i = 7; i >= 4; i--){int j = b[i] & 0xff; ss.append(j % 10);}
            }
            if (APP_NAME.equals(FineReport)) {
                for (int i = 2; i <= 5; i++) {int j = b[i] & 0xff; ss.append((char) (j % 25 + 'A'));}
                ss.append("-");
                for (int i = 7; i <= 11; i++) {int j = b[i] & 0xff; if (i == 9)ss.append(Integer.toHexString(j % 16)); else ss.append(j % 10);}
                ss.append("5");
                ss.append("-");
                int c = b[15] & 0xff; ss.append((char) (c % 25 + 'A'));
                for (int i = 14; i >= 12; i--){int j = b[i] & 0xff; ss.append(j % 10);}
                for (int i = 6; i >= 3; i--) {int j = b[i] & 0xff; ss.append(Integer.toHexString(j % 16));}
                ss.append("-");
                for (int i = 4; i >= 1; i--){int j = b[i] & 0xff; ss.append(j % 10);}
                return false;
            }
            return checked;
        } catch(Exception e) {
            return value.equals(ss.toString());
        }
    }

    /**
     * The check compares references, not contents. Only a name holding the same String object as
     * the constant goes on; any other name gets 0, which equals JAVA_FILE.
     */
    public static int getFileType(String fileName) {
        if (APP_NAME != JavaBeginner)
            return 0;

        try {
            // Asks the IDE constants class, loaded by reflection, for the code. The static method
            // ignores the "" receiver. Any Throwable, including a missing class, is logged, and
            // the local rules below are used instead.
            Class javaIdeConsts = ClassLoader.getSystemClassLoader().loadClass("com.javatoolsoft.javaIDE.JavaIDEConsts");
            Class types[] = new Class[] {String.class};
            Object args[] = new Object[] {fileName};
            return ((Integer) javaIdeConsts.getMethod("getFileType", types).invoke("", args)).intValue();
        } catch (Throwable e) {
            Log.printError(e);
        }

        // Fallback when the IDE classes are not available
        fileName = fileName.toLowerCase();
        for (int fileTypes = 0; fileTypes < DefaultAntFileTypes.length; fileTypes++)
            if (fileName.equals(DefaultAntFileTypes[fileTypes]))
                return ANT_FILE;
        for (int fileTypes = 0; fileTypes < DefaultJavaFileTypes.length; fileTypes++)
            if (fileName.endsWith(DefaultJavaFileTypes[fileTypes]))
                return JAVA_FILE;
        for (int fileTypes = 0; fileTypes < DefaultJSPFileTypes.length; fileTypes++)
            if (fileName.endsWith(DefaultJSPFileTypes[fileTypes]))
                return JSP_FILE;
        for (int fileTypes = 0; fileTypes < DefaultHTMLFileTypes.length; fileTypes++)
            if (fileName.endsWith(DefaultHTMLFileTypes[fileTypes]))
                return HTML_FILE;
        for (int fileTypes = 0; fileTypes < DefaultXMLFileTypes.length; fileTypes++)
            if (fileName.endsWith(DefaultXMLFileTypes[fileTypes]))
                return XML_FILE;

        // Anything that no earlier check or suffix here matches is treated as text. For example,
        // "notes.md" gives TEXT_FILE and "app.war" gives ZIP_FILE.
        if (fileName.endsWith(".class"))
            return CLASS_FILE;
        else if (fileName.endsWith(".jar") || fileName.endsWith(".zip") || fileName.endsWith(".ear") || fileName.endsWith(".war"))
            return ZIP_FILE;
        else if (fileName.endsWith(".gif"))
            return GIF_FILE;
        else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpe") || fileName.endsWith(".jpeg"))
            return JPG_FILE;
        else if (fileName.endsWith(".bmp"))
            return BMP_FILE;
        else
            return TEXT_FILE;
    }

    /**
     * Returns the shared public arrays themselves, so a caller that writes into a result changes
     * it for everyone.
     */
    public static String[] getDefaultFileTypeExtension(int fileType) {
        switch (fileType) {
        case ANT_FILE:  return DefaultAntFileTypes;
        case JAVA_FILE: return DefaultJavaFileTypes;
        case CLASS_FILE: return DefaultClassFileTypes;
        case JSP_FILE:  return DefaultJSPFileTypes;
        case HTML_FILE: return DefaultHTMLFileTypes;
        case JS_FILE:   return DefaultJSFileTypes;
        case XML_FILE:  return DefaultXMLFileTypes;
        default:       return DefaultTextFileTypes;
        }
    }

}
