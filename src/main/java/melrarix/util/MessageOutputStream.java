/*
 * Byte stream behind Message.getOutputStream that collects bytes and, at each newline, decodes
 * them with the default encoding and appends the line to the message window.
 */
package melrarix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import sun.io.ByteToCharConverter;

class MessageOutputStream extends ByteArrayOutputStream
  {

    public synchronized void write(int b)
      {
        super.write(b);
        if (b == '\n') this.flush();
      }

    public synchronized void write(byte[] b, int off, int len)
      {
        // Bytes are stored one at a time so a newline inside a block flushes right there; writing
        // "ab\ncd" appends "ab\n" and keeps "cd" until the next newline or close.
        for (int i = 0; i < len; i++)
          {
            super.write(b, off + i, 1);
            if (b[off + i] == '\n') this.flush();
          }
      }

    public void flush()
      {
        try
          {
            String c = new String(buf, 0, count, ByteToCharConverter.getDefault().getCharacterEncoding());
            Message.appendText(c);
          }
        catch (Exception e)
          {
          }
        // A fresh buffer and a zero count discard what was sent, including bytes that failed to
        // decode.
        buf = new byte[32];
        count = 0;
      }

    public void close() throws IOException
      {
        this.flush();
      }

  }
