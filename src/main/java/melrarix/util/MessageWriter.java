/*
 * Character sink behind Message.out that buffers text and hands it to Message.appendText at each
 * newline, flush or close.
 */
package melrarix.util;

import java.io.IOException;
import java.io.Writer;

class MessageWriter extends Writer
  {
    StringBuffer stringBuffer = new StringBuffer();

    public void write(char[] cbuf, int off, int len) throws IOException
      {
        for (int i = 0; i < len; i++)
          {
            stringBuffer.append(cbuf[off + i]);
            if (cbuf[off + i] == '\n') this.flush();
          }
      }

    public void flush() throws IOException
      {
        Message.appendText(stringBuffer.toString());
        // A new buffer after each flush means each line is appended once; flushing with nothing
        // buffered appends an empty string.
        stringBuffer = new StringBuffer();
      }

    public void close() throws IOException
      {
        this.flush();
      }

  }
