/*
 * Opens a TCP socket from a "host:port" string. A missing colon, or a colon at position 0, means
 * the whole string is the host with the default port. A null string yields null.
 */
package melrarix.net;

import java.io.IOException;
import java.net.Socket;

/**
 *
 *
 * 实用工具类
 */
public final class NetUtil {

    private NetUtil() {
    }

    public static Socket newSocket(String ipPort, int defaultPort) throws IOException {
        if (ipPort == null) {
            return null;
        }
        int ndex;
        int port = defaultPort;
        String serverAddr = ipPort;
        if ((ndex = ipPort.indexOf(':')) > 0) {
            port = Integer.parseInt(ipPort.substring(ndex + 1));
            serverAddr = ipPort.substring(0, ndex);
        }
        return new Socket(serverAddr, port);
    }
}
