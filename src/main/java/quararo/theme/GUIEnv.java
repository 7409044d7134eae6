/*
 * Keeps key/value settings in a properties file inside the per-user directory from
 * Consts.getEnvHome. Each accessor first calls initEnv, so the first call loads the file.
 * setProperty changes only memory until save rewrites the whole file.
 */
package quararo.theme;

import java.io.File;
import java.util.Properties;

public class GUIEnv {
    public static Properties properties = null;
    /**
     * Fixed when the class initializes, e.g. "FooEnv.properties" for APP_NAME "Foo"; setting
     * APP_NAME later does not change it.
     */
    private static final String propFileName = Consts.APP_NAME + "Env.properties";

    public static String getProperty(String key) {
        initEnv();
        return properties.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        initEnv();
        String value = getProperty(key);
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    public static void setProperty(String key, String value) {
        initEnv();
        // A null value removes the key, since Properties does not accept null values.
        if (value != null)
            properties.put(key, value);
        else
            properties.remove(key);
    }

    public static Integer getInteger(String key, Integer def) {
        String value = getProperty(key);
        if (value == null)
            return def;
        // Non-numeric text makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(value);
    }

    public static Boolean getBoolean(String key, Boolean def) {
        String value = getProperty(key);
        if (value == null)
            return def;
        // Any text other than "true", ignoring case, gives FALSE.
        return Boolean.valueOf(value);
    }

    private static void initEnv() {
        // Loads only once. If loading fails, the empty set created first stays in use.
        if (properties != null) {
            return;
        }
        properties = new Properties();
        try {
            File file = new File(Consts.getEnvHome() + File.separator + propFileName);
            if (file.exists()) {
                java.io.FileInputStream fis = new java.io.FileInputStream(file);
                properties.load(fis);
                fis.close();
            }
        } catch (Exception e) {
            Log.printError(e);
        }
    }

    public static void save() {
        try {
            java.io.FileOutputStream fos = new java.io.FileOutputStream(Consts.getEnvHome() + File.separator + propFileName);
            properties.store(fos, "GUI Env...");
            fos.close();
        } catch (Exception e) {
            Log.printError(e);
        }
    }

}
