package melrarix.dbf;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.GregorianCalendar;

import melrarix.util.KeyValueGetter;

/**
 * A simple Java DBF reader. This implementation processes the supplied input
 * stream one record at a time, and does not do any memory caching.
 * 
 * <p>
 * This class processes the contents of a DBF file, using the following methods:
 * 
 * <ul>
 * <li>
 * <i>Constructor</i> - An internal stream position is maintained, and opening a
 * stream advances it to the first data record. The table header file is read by
 * the constructor, so when this is complete the stream is ready to process the
 * first data record. This implementation does not process the entire file until
 * requested, so a file truncated before the recorded record count will not be
 * detected.</li>
 * 
 * <li>
 * <i>Read the next record</i> - This will attempt to read the next DBF record
 * in the supplied stream. If there isn't one, the <code>next()</code> method
 * returns <code>false</code>. If an I/O problem is found with the stream, an
 * <code>IOException</code> is thrown.</li>
 * 
 * <li>
 * <i>Access columns in the record</i> - Various properties about the current
 * loaded record can be requested. If there is an I/O problem reading the stream
 * then an <code>IOException</code> is thrown. These methods return information
 * about the currently loaded record.</li>
 * </ul>
 */
public class DbfRead implements KeyValueGetter {
    /*
     * ------------------------------------------------------------------------
     * -------------- Private data
     * -------------------------------------------------
     * ------------------------
     */

    /**
     * The open stream to read records from
     * 
     * @see #isOpen()
     * @see #close()
     */
    private InputStream is;

    /**
     * True if the close() method is to automatically close the associated
     * input stream.
     */
    boolean autoClose;

    /** The last update date of the DBF file. */
    final int year, month, day;

    /** The number of records in the table. */
    final int recordCount;

    /**
     * The current record number been processed by the <code>next()</code>
     * method. The first record is number 1, so this is initialized to zero. If this
     * is zero, the <code>next()</code> method has not yet been called.
     */
    int currentRecord = 0;

    /** The column names. */
    String[] columnName;

    /** The column types. */
    byte[] columnType;

    /** The column size. */
    short[] columnSize;

    /** The column precision. */
    short[] columnDeci;

    /** Contents of the current record. */
    final byte[] recordBuffer;

    /*
     * ------------------------------------------------------------------------
     * -------------- Private support methods
     * ---------------------------------------------
     * ------------------------
     */

    /** Read a 4-byte integer, 80x86 order */
    private int readInt() throws IOException {
        int b1 = is.read();
        int b2 = is.read();
        int b3 = is.read();
        int b4 = is.read();
        // is.read() returns -1 at end of stream, so OR-ing the bytes is negative only if one of
        // them hit the end.
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new EOFException();
        } else {
            // Little-endian: bytes 01 02 00 00 give 0x0201 = 513.
            return ((b4 << 24) + (b3 << 16) + (b2 << 8) + (b1 << 0));
        }
    }

    /** Read a 2-byte integer, 80x86 order */
    private int readShort() throws IOException {
        int b1 = is.read();
        int b2 = is.read();
        if ((b1 | b2) < 0) {
            throw new EOFException();
        } else {
            // The cast makes values of 0x8000 and above negative; a header or record length that
            // large comes out wrong.
            return (short) ((b2 << 8) + (b1 << 0));
        }
    }

    /**
     * Read a string of the specified length the input stream. In the DBF
     * format, any NULs (zero bytes) as well as trailing white-space is
     * stripped. So, this method will stop on the first zero byte, then trim any
     * trailing spaces.
     */
    private String readString(int length) throws IOException {
        byte[] bytes = new byte[length];
        int firstZero = -1;
        for (int i = 0; i < length; ++i) {
            // A byte of 0, or -1 at end of stream, is left as zero and only its first position is
            // kept. All length bytes are still read, so the stream stays aligned to the field.
            int byt = is.read();
            if (byt > 0)
                bytes[i] = (byte) byt;
            else if (firstZero == -1)
                firstZero = i;
        }
        if (firstZero == -1)
            firstZero = length;
        return readString(bytes, 0, firstZero);
    }

    /** Copies the given array into a string object, trimming trailing white-space. */
    private String readString(byte[] bytes, int offset, int length) {
        // This trims trailing control characters and spaces (0 to 32). Bytes 128 and above are
        // negative as Java bytes, so they are kept.
        while ((length > 0) && (bytes[offset + length - 1] >= 0)
                && (bytes[offset + length - 1] <= 32))
            --length;
        // Decoding uses the platform default charset.
        return new String(bytes, offset, length);

    }

    /*
     * ------------------------------------------------------------------------
     * -------------- Public methods
     * -------------------------------------------------
     * ------------------------
     */

    /**
     * Construct a DbfReader processes a table in the supplied input stream.
     * 
     * @param stream
     *            The stream to read the data from.
     * @exception IOException
     *                If an I/O error occurs processing the input.
     */
    public DbfRead(InputStream stream) throws IOException {
        //--------------------------------------------------------------------
        // Allocate the input stream, and attempt to read the DBF header
        //--------------------------------------------------------------------
        this.is = stream;

        // [00]: Read the first byte of the DBF file
        // 30h = Visual FoxPro
        int headerType = stream.read();

        // [01-03]: The year/month/day last modified date
        year = stream.read();
        month = stream.read();
        day = stream.read();

        // [04-07]: The number of records in the table
        recordCount = readInt();

        // [08-11]: The header and record size, in bytes
        int headerLength = readShort();
        int recordLength = readShort();

        // [12-31]: These bytes are ignored by this implementation
        stream.skip(20);

        //--------------------------------------------------------------------
        // Process the columns (fields) in the supplied table.
        //--------------------------------------------------------------------

        // Process as columns are found, while handling the supplied table
        // being either a FoxPro or a DBase table.
        int fieldCount = (headerLength - 32) / 32;
        columnName = new String[fieldCount];
        columnType = new byte[fieldCount];
        columnSize = new short[fieldCount];
        columnDeci = new short[fieldCount];

        // Only a type byte of 0x30 uses this scan, which stops at the 0x0D marker. Every other
        // type reads exactly fieldCount descriptors and requires a 0x0D after them.
        if (headerType == 0x30) {
            //----------------------------------------------------------------
            // Read in the column descriptors for a FoxPro table
            //----------------------------------------------------------------
            int columnsFound = 0;
            int i = 0;
            int fieldLength = 0;
            final int BUFSIZE = 11;
            byte[] buffer = new byte[BUFSIZE];
            int pos = 32;

            // The name is read into the buffer first, because its first byte decides whether this
            // slot is the terminator.
            while (pos < headerLength && i < fieldCount) {
                int firstZero = -1;
                for (fieldLength = 0; fieldLength < BUFSIZE; ++fieldLength) {
                    // Bytes are not cleared between fields. A shorter name is still cut correctly
                    // by firstZero.
                    int byt = stream.read();
                    if (byt > 0)
                        buffer[fieldLength] = (byte) byt;
                    else if (firstZero == -1)
                        firstZero = fieldLength;
                }
                if (firstZero == -1)
                    firstZero = fieldLength;

                // See if we have reached the marker in the table
                if (buffer[0] == 0x0D) {
                    columnsFound = i;
                    // The 11 name bytes have been consumed, so this skips the rest of the header
                    // to reach the first record.
                    stream.skip(headerLength - pos - BUFSIZE);
                    break;
                }

                // Read in and return this column
                columnName[i] = readString(buffer, 0, firstZero);
                columnType[i] = (byte) stream.read();
                stream.skip(4);

                columnSize[i] = (short) stream.read();
                columnDeci[i] = (short) stream.read();
                stream.skip(14);
                i++;

                // Point to the next record
                pos += 32;
            }

            // If the number of columns found before the marker differs from
            // that implied by the header, shrink the column arrays to it.
            if (columnsFound < fieldCount) {
                String[] n = new String[columnsFound];
                byte[] t = new byte[columnsFound];
                short[] s = new short[columnsFound];
                short[] d = new short[columnsFound];
                System.arraycopy(columnName, 0, n, 0, columnsFound);
                System.arraycopy(columnType, 0, t, 0, columnsFound);
                System.arraycopy(columnSize, 0, s, 0, columnsFound);
                System.arraycopy(columnDeci, 0, d, 0, columnsFound);
                columnName = n;
                columnType = t;
                columnSize = s;
                columnDeci = d;
            }

        } else {
            //----------------------------------------------------------------
            // Read in the column descriptors for a DBase or FoxBase table
            //----------------------------------------------------------------

            for (int i = 0; i < fieldCount; ++i) {

                // [00-10]: The column name (in ASCII, null-terminated)
                columnName[i] = readString(11);

                // [11]: The column type (in ASCII)
                columnType[i] = (byte) stream.read();

                // [12-15]: Ignored
                stream.skip(4);

                // [16]: Column length, in bytes
                columnSize[i] = (short) stream.read();

                // [17]: The precision of a floating point number - the
                // number of digits after the decimal point
                columnDeci[i] = (short) stream.read();

                // [18-31]: Ignored
                stream.skip(14);
            }
            // This is the header terminator. Any other byte rejects the table.
            if (stream.read() != 0x0D)
                throw new IOException();
            stream.skip(headerLength - 33 - fieldCount * 32);
        }
        // The length comes from the header, not from the column sizes. Byte 0 is the deletion
        // flag.
        recordBuffer = new byte[recordLength];
    }

    /**
     * Construct a DbfReader processes a table from a file, by opening a
     * specified filename for reading.
     * 
     * @param name
     *            The name of the physical file to open and process.
     * @exception FileNotFoundException
     *                If the file is not found.
     * @exception IOException
     *                If an I/O error occurs processing the input file.
     */
    public DbfRead(String name) throws FileNotFoundException, IOException {
        this(new FileInputStream(name));
        // Only streams opened here are closed by close(). A stream passed in by the caller is left
        // open.
        autoClose = true;
    }

    /**
     * Tests if the underlying input stream has been opened. The input stream is
     * initialized by invoking the constructor for this class, and shut down by
     * the <code>close()</code> method.
     */
    public boolean isOpen() {
        return (is) != null;
    }

    /**
     * Terminates the processing of this stream, and releases any system
     * resources associated with the stream.
     */
    public void close() {
        if (is != null && autoClose) {
            try {
                is.close();
            } catch (IOException ioe) {
                // automatically ignore any errors at this point
            }
        }
        is = null;
    }

    /**
     * Ensures that any native resources associated with this object are freed.
     * This calls the <code>close()</code> method, because this is also
     * automatically called when the object gets freed.
     */
    protected void finalize() throws Throwable {
        close();
    }

    /** Return the number of records in this DBF file. */
    public int getRecordCount() {
        return recordCount;
    }

    /**
     * Return the number of colums in this DBF file, as determined by the header
     * on the DBF table.
     */
    public int getColumnCount() {
        return columnName.length;
    }

    /** Return the column name of the specified values in the DBF record. */
    public String getColumnName(int col) {
        return columnName[col];
    }

    /** Return the column type of the specified values in the DBF record. */
    public char getColumnType(int col) {
        return (char) columnType[col];
    }

    /** Return the column size of the specified values in the DBF record, in bytes. */
    public short getColumnSize(int col) {
        return columnSize[col];
    }

    /**
     * Return the column precision of the specified values in the DBF record.
     * For Floating Point numbers, this is the number of digits after the
     * decimal place.
     */
    public short getColumnDeci(int col) {
        return columnDeci[col];
    }

    /**
     * Load the next record in the table. If there are no more records, this
     * method returns <CODE>false</CODE>.
     */
    public boolean next() throws IOException {
        // This stops at the header's record count. A short file is not detected: read() returns -1
        // at end of stream, and those bytes are stored as 0xFF.
        if (currentRecord >= recordCount)
            return false;
        else {
            int i;
            for (i = 0; i < recordBuffer.length; ++i) {
                recordBuffer[i] = (byte) is.read();
            }
            ++currentRecord;
            return true;
        }
    }

    /**
     * Return the value of the specified column from the current record, by
     * column number. The result value is a Java object, and the DBF file
     * contents are transformed into the corresponding Java type.
     * 
     * @param col
     *            The column number to be returned
     * @return A Java object with the value of the specified column.
     */
    public Object getColumnValue(int col) throws IOException {

        // --------------------------------------------------------------------
        // Find the relevant column record and return that
        // --------------------------------------------------------------------
        int offset = 1;
        // Offset 1 skips the deletion flag, and fields sit back to back in declaration order.
        for (int i = 0; i < col; ++i) {
            offset += columnSize[i];
        }

        // Extract the raw column data
        String ret = readString(recordBuffer, offset, columnSize[col]);

        // Handle the type. Strings are returned unchanged, numbers are
        // returned as Integer or BigDecimal, logicals return Boolean,
        // and dates return Date.

        if (columnType[col] == 'C') {
            return ret;
        } else if (columnType[col] == 'N') {

            // Use the larger of the declared and the actual number of decimals
            int decimals = columnDeci[col];
            int i = ret.indexOf('.');
            if (i >= 0) {
                int actual = ret.length() - (i + 1);
                if (actual > decimals) {
                    decimals = actual;
                }
            }

            // Check for an Empty NULL
            if (ret.length() == 0) {
                return null;
            } else if (decimals == 0 &&  columnSize[col] < 9) {
                // If a integer value, return an Integer rather than the BigDecimal
                return Integer.valueOf(ret.trim());
            } else {
               return new BigDecimal(ret.trim()).setScale(decimals,
                        BigDecimal.ROUND_HALF_UP);
            }

        } else if (columnType[col] == 'D') {

            // Return the DBF date, format YYYYMMDD
            if ((ret == null) || ret.length() == 0) {
                return null;
            } else {

                int y = Integer.parseInt(ret.substring(0, 4));
                int m = Integer.parseInt(ret.substring(4, 6));
                int d = Integer.parseInt(ret.substring(6, 8));
                GregorianCalendar g = new GregorianCalendar();
                // Clearing the calendar removes the current time of day and leaves midnight in the
                // default time zone. The text must have at least 8 characters or substring throws.
                g.clear();
                g.set(GregorianCalendar.YEAR, y);
                g.set(GregorianCalendar.MONTH, m - 1);
                g.set(GregorianCalendar.DATE, d);
                return g.getTime();
            }
        } else if (columnType[col] == 'L') {

            // Return the boolean string.
            return new Boolean("T".equalsIgnoreCase(ret) || "Y".equalsIgnoreCase(ret));

        } else {
            throw new IOException("Unknown DBF column type '"
                    + columnType[col] + "'");
        }
    }

    /** Return the 0-based column number with this name, or -1 if not found. */
    public int getColumnIndex(String name) {
        int num = -1;
        for (int i = 0; i < columnName.length; ++i) {
            // Name lookup ignores case, and the first match wins if names repeat.
            if (columnName[i].equalsIgnoreCase(name)) {
                num = i;
                break;
            }
        }
        return num;
    }

    /** Return the value of the specified column from the current record, by name. */
    public Object getColumnValue(String name) throws IOException {
        int i = getColumnIndex(name);
        if (i < 0)
            throw new IOException();
        return getColumnValue(i);
    }

    /**
     * Gets the value of the column named by the given key.
     * 
     * @param key
     *            <code>String</code> containing the column name.
     * @return the column value, or <code>null</code> if it cannot be read.
     */
    public Object getValue(Object key) {
        try {
            // A key that is not a String throws ClassCastException and is not caught. Unknown
            // names and unsupported types return null.
            return getColumnValue((String) key);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns true if this record has been marked as deleted. An asterisk
     * in the first byte of the record marks it as deleted.
     */
    public boolean isDeleted() {
        // 0x2A is '*'. This reads the record most recently loaded by next().
        if (recordBuffer[0] == 0x2A)
            return true;
        else
            return false;
    }
}
