/*
 * Sends one request over the simple-server URL connection and reads back one value. The request is
 * a single opcode byte followed by the connection string, subsystem, file name, prefix, suffix and
 * the minMax character table. The reply is read as an int when prefix is null and as a UTF string
 * otherwise. The method returns null when no connection string or URL connection is available, or
 * when any step throws.
 */
package melrarix.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URLConnection;

public class AllocIncCodeFromServer
{
    public static Object allocIncCodeFromServer(final String s, final String subSystem, final String fileName, final String prefix, final char[][] minMax, final String suffix) {
        try {
            // An explicit connection string s takes precedence over the JDBC default; with
            // neither, nothing is sent.
            final String urlConnectionDefaultJdbcConnectionNH =((s == null) ? JDBC.urlDefaultJdbcConnectionNH() : s);
            if (urlConnectionDefaultJdbcConnectionNH == null) {
                return null;
            }
            final URLConnection simpleServerURLConnection = Utilities.getSimpleServerURLConnection();
            if (simpleServerURLConnection == null) {
                return null;
            }
            // Write order is the wire format the server reads: byte 1, five UTF strings (a null
            // prefix or suffix is sent as empty), then a short row count and, per row, a short
            // length and its chars. For {{'A','Z'}} that is 1, 2, 'A', 'Z'; a null row is sent as
            // length 0.
            final DataOutputStream out = new DataOutputStream(simpleServerURLConnection.getOutputStream());
            out.writeByte(1);
            out.writeUTF(urlConnectionDefaultJdbcConnectionNH);
            out.writeUTF(subSystem);
            out.writeUTF(fileName);
            out.writeUTF((prefix == null) ? "" : prefix);
            out.writeUTF((suffix == null) ? "" : suffix);
            out.writeShort((minMax == null) ? 0 : ((short)minMax.length));
            if (minMax != null) {
                for (int i = 0; i < minMax.length; ++i) {
                    out.writeShort((minMax[i] == null) ? 0 : ((short)minMax[i].length));
                    if (minMax[i] != null) {
                        for (int j = 0; j < minMax[i].length; ++j) {
                            out.writeChar(minMax[i][j]);
                        }
                    }
                }
            }
            // The request is flushed and closed before the reply stream is opened on the same
            // connection.
            out.flush();
            out.close();
            final DataInputStream dataInputStream = new DataInputStream(Utilities.getURLConnectionInputStream(simpleServerURLConnection));
            // without a prefix the server answers with a number, otherwise with a string
            final Object value;
            if (prefix == null) {
                value = new Integer(dataInputStream.readInt());
            } else {
                value = dataInputStream.readUTF();
            }
            dataInputStream.close();
            return value;
        }
        catch (Exception detail) {
            Message.printException(detail, true);
            return null;
        }
    }
}
