/*
 * Encodes bytes written to it as Base64 text in a memory buffer. Each written byte goes into a bit
 * accumulator, and every full 6 bits become one output character. close writes the leftover bits
 * and pads with '=' to a multiple of four characters. getAsString only works after close.
 */
package melrarix.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * Base64 encoding output stream.
 *
 */
public class Base64Encode extends OutputStream{

	final ByteArrayOutputStream os = new ByteArrayOutputStream();
	int remainder=0;
	int bitsRemainder=0;
	int outCount=0;
	boolean closed;

	public void write(int i) throws IOException{
		i &= 0xFF;
		if(closed)throw new IOException();

		// Example: writing 0x4D adds 8 bits, emits the top 6 (value 19, 'T') and keeps 2 bits for
		// the next byte.
		do{
			if(bitsRemainder < 6){
				if(i >=0){
					remainder = (remainder << 8) | (i&0xFF);
					bitsRemainder += 8;
					i = -1;
					continue;
				}else
					break;
			}else{
				os.write(toBase64Code((remainder >> (bitsRemainder-6)) & 0x3F));
				outCount ++;

				bitsRemainder -= 6;
				continue;
			}
		}while(true);

		return;
	}

	public void close() throws IOException{
		if(bitsRemainder > 0){
			os.write(toBase64Code((remainder << (6-bitsRemainder)) & 0x3F));
			outCount ++;
		}
		// With one byte written, two characters come out and two '=' are appended.
		while((outCount & 3) != 0){
			os.write('=');
			outCount ++;
		}
		closed = true;
	}

	public static final int toBase64Code(int b){
		if((b<0) || (b>=64))throw new IllegalArgumentException();

		if(b<=25){
			return (char)('A' + b);
		}
		if(b<=51){
			return (char)('a' + b - 26);
		}
		if(b<=61){
			return (char)('0' + b - 52);
		}
		if(b==62)return '+';
		return ((b==63))? '/' : '=';
	}

	public String getAsString() throws IOException{
		if(!closed)throw new IOException();
		return new String(os.toByteArray());
	}
}
