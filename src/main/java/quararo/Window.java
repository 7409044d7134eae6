/*
 * Gives classes in this package the properties that MainApp loaded.
 */
package quararo;

import java.util.Properties;

/**
 * 应用程序窗口共用的系统功能参数，即 MainApp 装入的属性表。
 */
public class Window {
	static final Properties appProperties = MainApp.appProperties;
}
