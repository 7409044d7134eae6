/*
 * Reads and writes dBASE III style DBF tables in one of two modes chosen by the constructor. The
 * stream constructors take column definitions, buffer each record built by addRecord, and emit the
 * whole header, field descriptors and records only in close. The file-name-only constructor opens
 * an existing file for read and write and parses its header into the same column arrays. In that
 * mode loadRecord, findRecord and writeRecord work on records in place, while records from
 * addRecord are appended, and the header count and date updated, in close.
 */
package melrarix.dbf;

import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

/* implement data writing to DBF (dBASE III compatible) files */

public class DbfWrite {
	private OutputStream os;
	/**
	 * When true, close also closes the underlying stream or file; the stream constructor taking a
	 * caller's OutputStream leaves it false.
	 */
	boolean autoClose;
	final String[] columnName;
	final byte[] columnType;
	final short[] columnSize;
	final short[] columnDeci;
	/**
	 * Bytes per record, including the leading deletion-flag byte.
	 */
	final int recordLength;
	RandomAccessFile randomFile;
	/**
	 * Header size read from the file; records start at this offset.
	 */
	private int headLength;
	/**
	 * Count read from the file header; it excludes records still held in recordsBuffer.
	 */
	private int recordCount;
	/**
	 * Each element is a byte[] of recordLength bytes built by addRecord, held until close writes
	 * it.
	 */
	final Vector recordsBuffer = new java.util.Vector();
	
	/***
	 * Write integer in little endian
	 */
	
	private void writeInt( int value )  throws java.io.IOException {
		os.write( (value >>>  0) & 0xFF );
		os.write( (value >>>  8) & 0xFF );
		os.write( (value >>> 16) & 0xFF );
		os.write( (value >>> 24) & 0xFF );
	}

	private void writeShort( int value )  throws java.io.IOException {
		os.write( (value >>>  0) & 0xFF );
		os.write( (value >>>  8) & 0xFF );
  }

	/**
	 * Writes exactly maxLength bytes: longer strings are cut and shorter ones padded with padChar,
	 * so an 11-byte field name stays aligned.
	 */
	private void writeString( String s, int maxLength, int padChar )
			throws java.io.IOException {
		byte[] buf = s.getBytes();
		for (int i=0; i<maxLength; ++i)
			os.write( i<buf.length ? buf[i] : padChar );
	}
	
  private void fill( int count, int ch ) throws java.io.IOException {
		for (int i=0; i<count; i++)
			os.write( ch );
	}
	
  public DbfWrite( java.io.OutputStream os, String[] columnName, byte[] columnType, short[] columnSize, short[] columnDeci ) throws java.io.IOException {
		this.os = os;
		this.columnName = columnName;
		this.columnType = columnType;
		this.columnSize = columnSize;
		this.columnDeci = columnDeci;
		// Starts at 1 to reserve the deletion-flag byte before the first field.
		int rl = 1;
		for (int i=0; i < columnName.length; ++i) {
			// Date columns are always 8 digits, so the caller's size entry is overwritten in the
			// array it passed.
			if ( columnType[i]=='D' )
				columnSize[i] = 8;
			rl += columnSize[i];
    }
		recordLength = rl;
	}
	
	public DbfWrite( String dbfFileName, String[] columnName, byte[] columnType, short[] columnSize, short[] columnDeci ) throws java.io.IOException {
		this( new java.io.FileOutputStream( dbfFileName ), columnName, columnType, columnSize, columnDeci );
		autoClose = true;
	}
	
  public DbfWrite( String fileName ) throws java.io.IOException {
		/*
		File Type : 1 byte
		Last Update: yy mm dd : in binary format 3 from system data
		Number of Records in the database file : 4 number
		Length of Header structure : 2 number
		Length of the record : 2 number
		Reserved filled with zeros 20
		Field descriptor array variable 32 bytes per each field
		La fine dell'array è delimitata da un byte con valore 0Dh
		Database Container (optional) 263 Unknown 
		*/		
		randomFile = new java.io.RandomAccessFile( fileName, "rw" );
		autoClose = true;
		
		// These four bytes are read only to advance to the record count at offset 4.
		randomFile.readByte(); // file type
		randomFile.readByte(); // last update: yy
		randomFile.readByte(); // mm
		randomFile.readByte(); // dd
		
		recordCount = readInt();
		headLength = readShort();
		recordLength = readShort();
		randomFile.skipBytes( 20 ); // reserved

		// The header is 32 bytes plus 32 per field plus one terminator byte, so integer division
		// drops the terminator: a header of 97 gives (97-32)/32 = 2 fields.
		int fieldCount = (headLength-32)/32;
		
		columnName = new String[fieldCount];
		columnType = new byte[fieldCount];
		columnSize = new short[fieldCount];
		columnDeci = new short[fieldCount];

    for (int i=0; i < fieldCount; i++ ) {
      columnName[i] = readString( 11 );
      // A blank or control-character name marks the end of the descriptors; that slot is set to
      // null and later loops stop there.
      if ( columnName[i]==null || columnName[i].length()==0 || columnName[i].charAt(0)<=' ' ) {
				columnName[i] = null;
				break;
			}
			columnName[i] = columnName[i].toUpperCase();
			// Each descriptor is 11 name bytes, 1 type, 4 skipped, size, decimals and 14 skipped,
			// 32 bytes in all.
			columnType[i] = randomFile.readByte();
			randomFile.skipBytes( 4 );
			columnSize[i] = (short) randomFile.readUnsignedByte();
			columnDeci[i] = randomFile.readByte();
			randomFile.skipBytes( 14 );
		}
		
	}

	/**
	 * Returns the value as plain digits with exactly the column's decimal places, or an empty
	 * string when it can't be parsed or isn't numeric.
	 */
	private String toNumber( Object obj, int i ) {
		java.math.BigDecimal bn;
		if ( obj instanceof String ) {
			try { bn = new java.math.BigDecimal( (String)obj ); } catch (Exception ex) { return ""; }
		} else
			if ( obj instanceof java.math.BigDecimal )
				bn = (java.math.BigDecimal)obj;
			else
				if ( obj instanceof Number )
					bn = java.math.BigDecimal.valueOf( ((Number)obj).doubleValue() );
				else
					return "";
		if ( bn.scale() != columnDeci[i] )
			bn = bn.setScale( columnDeci[i], java.math.BigDecimal.ROUND_HALF_UP );
		return bn.toString();
	}

	/**
	 * Returns the date packed as year*10000 + month*100 + day, so its eight decimal digits read in
	 * order as YYYYMMDD; 0 means no date could be taken from the value.
	 */
	private int toDate( Object obj ) {

		java.util.Date date;
		if ( obj instanceof String )
			date = java.sql.Date.valueOf( (String) obj );
		else
			if ( obj instanceof java.util.Date )
				date = (java.util.Date) obj;
			else
				return 0;
		java.util.GregorianCalendar c = new java.util.GregorianCalendar();
		c.setTime( date );
		int year = c.get( java.util.GregorianCalendar.YEAR );
		int month = c.get( java.util.GregorianCalendar.MONTH ) +1;
		int day = c.get( java.util.GregorianCalendar.DAY_OF_MONTH );
		return (year*10000) + (month*100) + (day*1);
	}

	public void addRecord( Object[] value ) {
		byte[] record = new byte[recordLength];
		// Every byte starts as a space, so the deletion flag is unset and any null, missing,
		// too-wide or unsupported value stays blank.
		for (int i=0; i<recordLength; record[i++] = ' ');
		if ( value != null ) {
			int offset = 1;
			for (int i=0; i<columnName.length && i<value.length; offset+=columnSize[i++]) {
				if ( value[i]==null )
					continue;
				if ( columnType[i]=='C' ) {
					byte[] bytes = value[i].toString().getBytes();
					for (int j = 0; j < bytes.length && j < columnSize[i]; j++)
						record[offset+j] = bytes[j];
				} else
				if ( columnType[i]=='N' ) {
					String nValue = toNumber( value[i], i );
					int len = nValue.length();
					// A number wider than the column is skipped entirely rather than cut.
					if ( len > columnSize[i] )	// value too wide
						continue;
					for (int j = 0; j < len; j++)
						record[offset+columnSize[i]-len+j] = (byte) (nValue.charAt(j));
				} else
				if ( columnType[i]=='D' ) {
					int values = toDate( value[i] );
					// Digits are written from the last position backward, peeling one decimal
					// digit at a time off the packed date.
					for (int j = 7; j >= 0; --j) {
						record[offset+j] = (byte)( '0' + (values % 10) );
						values /= 10;
					}
				}
			}
		}
		recordsBuffer.addElement( record );
  }
	
	public void close() throws java.io.IOException {
		if ( randomFile != null ) {
			if ( recordsBuffer.size() > 0) {
				// Offset 1 skips the file-type byte to rewrite the update date and then the 4-byte
				// record count.
				randomFile.seek( 1 );
				java.util.Calendar c = java.util.Calendar.getInstance();
				randomFile.writeByte( c.get(java.util.Calendar.YEAR) % 100 );
				randomFile.writeByte( c.get(java.util.Calendar.MONTH)+1 );
				randomFile.writeByte( c.get(java.util.Calendar.DAY_OF_MONTH) );
				int size = recordsBuffer.size() + recordCount;
				randomFile.writeByte( (size >>>  0) & 0xFF );
				randomFile.writeByte( (size >>>  8) & 0xFF );
				randomFile.writeByte( (size >>> 16) & 0xFF );
				randomFile.writeByte( (size >>> 24) & 0xFF );
				// Seeks just past the existing records so buffered ones are appended.
				randomFile.seek( headLength + (recordCount*recordLength) );
				for (int i=0; i < recordsBuffer.size(); ++i)
					randomFile.write( (byte[]) recordsBuffer.elementAt(i) );
			}
			if ( autoClose )
				randomFile.close();
			randomFile = null;
		}
		// Returns here in file mode, where os was never set, and on a repeat call after os is
		// cleared.
		if ( os == null ) return;
		os.write( 3 ); // file type
		java.util.Calendar c = java.util.Calendar.getInstance();
		os.write( c.get(java.util.Calendar.YEAR) % 100 );
		os.write( c.get(java.util.Calendar.MONTH)+1 );
		os.write( c.get(java.util.Calendar.DAY_OF_MONTH) );
		writeInt( recordsBuffer.size() ); // Number of Records in the database file
		// Header length is 32 fixed bytes, 32 per column, and 1 terminator: three columns give
		// 129.
		writeShort( 32+(columnName.length*32)+1 ); // Length of Header structure
		writeShort( recordLength ); // Length of the record
		fill( 20, 0 ); // Reserved filled with zeros
		for (int i=0; i < columnName.length; ++i) {
			writeString( columnName[i], 11, 0 );
			os.write( columnType[i] );
			fill( 4, 0 );
			os.write( columnSize[i] );
			os.write( columnDeci[i] );
			fill( 14, 0 );
		}
		os.write( 13 ); // terminator
		for (int i=0; i < recordsBuffer.size(); ++i)
			os.write( (byte[]) recordsBuffer.elementAt(i) );
		if ( autoClose )
			os.close();
		os = null;
	}
	
  protected void finalize() throws Throwable {
		close();
	}

  /**
   * True until close clears whichever of os and randomFile the constructor opened.
   */
  public boolean isOpen() { return ( os==null && randomFile==null ) ? false : true; }
	
	public int getRecordCount() {
		return recordCount;
	}
		
	/**
	 * Returns 0 without touching the dictionary when out of range, otherwise 1; requires the
	 * file-mode constructor.
	 */
	public int loadRecord( int recordNumber, java.util.Dictionary record ) throws java.io.IOException {
		
		if ( recordNumber < 0 || recordNumber >= recordCount )
			return 0;
		
		randomFile.seek( headLength + (recordLength*recordNumber) );
    // The flag is read only to advance; deleted records load like any other.
    randomFile.read(); // deletion flag
		boolean deleted = false;
		for (int i=0; i<columnName.length && columnName[i]!=null ; ++i) {
			Object obj;
			byte type = columnType[i];
			if ( type=='C' ) {
        obj = readString( columnSize[i] );
			} else
			if ( type=='N' ) {
      	String s = readString( columnSize[i] ).trim();
				if ( s.length()==0 ) {
					obj = null; // blank field
				} else {
				int deci = columnDeci[i];
        int pointAt = s.indexOf('.');
        if ( pointAt >= 0 ) {
          // Digits after the point can raise the scale above the column's, so "12.345" in a
          // 2-decimal column keeps scale 3.
          int decOdr = ( s.length() -(pointAt+1) );
          if ( decOdr > deci )
            deci = decOdr;
        }
        // Integer is used only with no decimals and under 9 digits, which fits an int.
        if ( deci == 0 && columnSize[i] < 9 )
					obj = Integer.valueOf( s.trim() );
        else
					obj = new java.math.BigDecimal( s.trim() ).setScale( deci, java.math.BigDecimal.ROUND_HALF_UP );
				}
			} else
			if (type=='D') {
	  		String s   = readString( columnSize[i] ).trim();
				if ( s.length()==0 ) {
					obj = null; // blank field
				} else {
				int    yy  = Integer.parseInt( s.substring(0,4) );
				int    mm  = Integer.parseInt( s.substring(4,6) );
				int    dd  = Integer.parseInt( s.substring(6,8) );
				java.util.GregorianCalendar c = new java.util.GregorianCalendar();
  			c.clear();
				c.set( java.util.GregorianCalendar.YEAR, yy );
				c.set( java.util.GregorianCalendar.MONTH, mm-1 );
				c.set( java.util.GregorianCalendar.DATE, dd );
   			obj = c.getTime();
				}
			} else
        if ( columnType[i]=='B' ) {
				long lv = readLong();
	  		obj = new Double( Double.longBitsToDouble(lv) );
        } else
          throw new java.io.IOException( "Unknown DBF column type '"+columnType[i]+"'" );
			// A blank field removes the key, so a reused dictionary keeps no stale value from an
			// earlier record.
			if (obj==null)
				record.remove( columnName[i] );
			else
				record.put( columnName[i], obj );
		}
		return 1;
	}

	/**
	 * Scans records from the first and returns the first index where every named field matches, or
	 * -1.
	 */
	public int findRecord( String[] queryFieldName, Object[] queryValue ) throws java.io.IOException {
		final Hashtable record = new Hashtable();
		for (int i=0; i<recordCount; ++i) {
			record.clear();
			loadRecord( i, record ); // if error occurs, the exception is propagated outside
			int j;
			for (j=0; j<queryFieldName.length; ++j) {
				// Names are upper-cased to match the keys loadRecord stores; a null query value
				// matches a blank field because blank fields are absent.
				Object columnValue = record.get( queryFieldName[j].toUpperCase() );
				if (columnValue==queryValue[j] ||
							( columnValue!=null && columnValue.equals(queryValue[j]) ) )
					continue;
				break;
			}
			if (j>=queryFieldName.length)
				return i;
		}
    return -1;
	}

	public int findRecord( String queryFieldName, Object queryValue ) throws java.io.IOException {
		return findRecord( new String[]{queryFieldName}, new Object[]{queryValue} );
	}

	public void writeRecord( int recordNumber, java.util.Dictionary record ) throws java.io.IOException {

		if ( recordNumber < 0 || recordNumber >= recordCount )
			return;

		// The +1 skips the deletion flag, leaving it unchanged.
		randomFile.seek( headLength + (recordLength*recordNumber)+1 );
		for (int i=0; i<columnName.length && columnName[i]!=null; ++i) {
			Object obj = record.get( columnName[i] );
			byte type = columnType[i];
			short size = columnSize[i];
			byte[] aByte = null;
			int emptyChar = ' ';
			if ( type=='C' )
				aByte = ( obj==null ) ? null : obj.toString().getBytes();
			else
			if ( type=='N' ) {
				String s = toNumber( obj, i );
				aByte = (s==null) ? null : s.getBytes();
			} else
			if ( type=='D' ) {
				int dd = toDate( obj );
				aByte = ( dd==0 ) ? null : new byte[8];
				for (int j = 7; aByte!=null && j >= 0; --j) {
					aByte[j] = (byte)( '0' + (dd % 10) );
					dd /= 10;
				}
			} else
			if (type=='B') {
				long lv = (obj instanceof Number) ?
					(Double.doubleToLongBits(((Number)obj).doubleValue())) : 0;
				aByte = new byte[8];
				for ( int j=0; j<8; ++j)
					aByte[j] = (byte) (lv >> (8*j));
			}
			// Writes exactly the column width: longer values are cut, shorter or null ones are
			// space-padded.
			for (int j = 0; j < size; ++j) {
				byte b = ( aByte==null || j >= aByte.length ) ?
					(byte)emptyChar : aByte[j];
				randomFile.writeByte( b );
			}
		}
	}

	private long readLong() throws java.io.IOException {
		long ret = 0;
		for(int i=0; i<8; ++i) {
		  // Masking with 255 turns the signed byte into 0 to 255 before shifting; bytes are taken
		  // least significant first.
		  int bb = (int)(randomFile.readByte())&255;
		  ret |= (long)bb << (i*8);
		}
		return ret;
	}

	private int readInt() throws java.io.IOException {
		int b1 = (int)(randomFile.readByte())&255;
		int b2 = (int)(randomFile.readByte())&255;
		int b3 = (int)(randomFile.readByte())&255;
		int b4 = (int)(randomFile.readByte())&255;

		return ((b4<<24) + (b3<<16) + (b2<<8) + (b1<<0));
	}

	private int readShort() throws java.io.IOException {
		int b1 = (int)(randomFile.readByte())&255;
		int b2 = (int)(randomFile.readByte())&255;
		return (short)((b2<<8) + (b1<<0));
	}

	/**
	 * Reads all size bytes so the file position always moves by the field width, but keeps only
	 * the bytes before the first zero or end-of-file.
	 */
	private String readString( int size ) throws java.io.IOException {
					
			byte[] bytes = new byte[ size ];
			int eosAt = -1;
			for (int i=0; i < size; ++i) {
				int ch = randomFile.read();
				if (ch > 0)
					bytes[i] = (byte) ch;
				else
					if (eosAt==-1)
						eosAt = i;
			}
			if (eosAt==-1)
				eosAt = size;
			
      return readString( bytes, 0, eosAt );
    } 
    
	private String readString( byte[] bytes, int offset, int len ) {
    while ( len > 0 && (bytes[offset+len-1] & 0xFF) <= ' ' ) --len;
				return new String( bytes, offset, len );
	}
	
}
