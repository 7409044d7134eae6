/*
 * Holds an embedded external object (a document, a PDF, an address string or an image) as a byte
 * payload plus a type code, and converts it to and from a stored byte form whose first eight bytes
 * are a space-padded type name. Stored data enters through fromObject, which reads the header via
 * stringToType and, for raw images, a 10-byte little-endian width/height/band block; it leaves
 * through toStoreObject, which writes the same layout back. Files enter through selectExtObject,
 * which picks a dialog by objectType and hands the path to fromFile, while browseExtObject and
 * draw present the payload according to dataType. Raw images are kept twice, as per-sample ints in
 * pixelsData and as packed bytes in m_datas, with byteToIntArray converting between them. getImage
 * caches the decoded Image in m_img, so every load path must clear that cache.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DirectColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.win.MSWordApp;

import quararo.MainApp;
import quararo.MainFrame;

//////////////////////////////////////////////////////////////////////////
// 对象通路
public class ExtObject {

    /**
     * Codes shared by dataType and objectType; PDF and address objects use the bare numbers 8 and
     * 9 throughout instead of named constants, and DATA_MS is only ever tested against objectType
     * here.
     */
    public static final int    DATA_NULL    = 0; // init data type
    public static final int DATA_MSWORD  = 1; // msword format
    public static final int DATA_IMAGE   = 2; // raw data format
    public static final int DATA_UNKNOWN = 3; // unknown
    public static final int DATA_IMAGE2  = 4; // image format
    public static final int DATA_EXCEL   = 5;
    public static final int DATA_MS      = 6; // msword or excel format

    // 类型对应的类型串长度
    public static final int HEADERLEN = 8;
    
    /**
     * Payload without the 8-byte header; for DATA_IMAGE it also excludes the 10-byte size block
     * and holds one byte per sample, row by row. It is public, so a caller can replace it without
     * updating pixelsData or the cached m_img.
     */
    public byte[] m_datas;
        
    /**
     * Cached result of toImage, filled lazily by getImage; fromObject and fromFile set it back to
     * null so the next display rebuilds it from the new payload.
     */
    private Image m_img; // image format
    /**
     * Set by fromFile after a successful load; otherwise changed only through setChanged or close.
     */
    private boolean m_bChanged;
    private boolean m_bReadOnly;    

    /////////////////////////////
    // 外部Object类型, 可以为DATA_MS或DATA_IMAGE
    private int objectType;     

    //////////////////////////////////////////
    // 内部数据类型, 如DATA_MSWORD或DATA_IMAGE
    // 另外8为PDF文档, 9为IE地址
    private int dataType;    

    ///////////////////////
    // data structure
    // 如果为Image类型数据对应坐标(Image宽度和高度)
    private int imgWidth = 0; 
    private int imgHeight = 0;   
    /**
     * Samples of a DATA_IMAGE picture indexed as [row][column * bandNum + band], each in 0..255;
     * filled by fromFile or byteToIntArray(true) and read by toImage.
     */
    private int[][] pixelsData;    
    
    // 色波段数,也就是一个像素单元里的元素个数
    // RGB=3
    // bandNum >= 1
    private short bandNum;     

    /**
     * Bytes per sample in m_datas; with 1, byteToIntArray maps each byte to exactly one int sample
     * and its inner k loops run once.
     */
    public static final int INT_BYTENUM = 1;  
    
    /**
     * Starts from the cleared state set by close, then records which kind of object
     * selectExtObject should ask the user for.
     */
    public ExtObject(int objectType) {
        this.close();
        this.objectType = objectType;
    }

    /**
     * With objectType DATA_NULL, selectExtObject matches no branch and returns false until
     * setObjectType is called.
     */
    public ExtObject() {
        this.close();
        this.objectType = DATA_NULL;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getObjectType() {
        return this.objectType;
    }

    public int getDataType() {
        return this.dataType;
    }

    /**
     * Returns the live payload array, so changes made through it affect this object directly.
     */
    public byte[] getData() {
        return this.m_datas;
    }

    public void setReadOnly(boolean readOnly) {
        this.m_bReadOnly = readOnly;
    }

    /**
     * Documents, PDFs and addresses are painted as a bracketed text label with its baseline 16
     * pixels below the top edge, and only when a payload exists; images are scaled to fill the
     * whole rectangle. Image drawing reads m_img directly, so nothing is drawn until getImage has
     * built the cache.
     */
    public void draw(Graphics g, Rectangle rect) {

        if (this.dataType == DATA_MSWORD) {
            // word文档格式
            String data = this.m_datas != null? "[WORD文档]" : "";
            if (data != null && data.length() > 0)
                g.drawString(data, rect.x, rect.y + 16);
        } else if (this.dataType == DATA_EXCEL) {
            // excel文档格式
            String data = this.m_datas != null? "[EXCEL文档]" : "";
            if (data != null && data.length() > 0)
                g.drawString(data, rect.x, rect.y + 16);
        } else if (this.dataType == 8) {
            // pdf文档格式
            String data = this.m_datas != null? "[PDF文档]" : "";
            if (data != null && data.length() > 0)
                g.drawString(data, rect.x, rect.y + 16);
        } else if (this.dataType == DATA_IMAGE ||
                   this.dataType == DATA_IMAGE2) {
            if (m_img != null)
                g.drawImage(m_img, rect.x, rect.y, rect.width, rect.height, null);
        } else {
            // ie 地址
            if (this.dataType == 9) {
               String data = this.m_datas != null? "[IE地址]" : "";
               if (data != null && data.length() > 0)
                   g.drawString(data, rect.x, rect.y + 16);               
            }
        }
    }

    public boolean isChanged() {
        return this.m_bChanged;
    }
    public void setChanged(boolean bChanged) {
        this.m_bChanged = bChanged;
    }
    public int getWidth() {
        return this.imgWidth;
    }
    public int getHeight() {
        return this.imgHeight;
    }

    /**
     * Peeks at the type header of a stored object without building an ExtObject. A byte array
     * needs at least HEADERLEN bytes; a stream is reset first, so it must support mark/reset, and
     * it is left positioned just after the header. Any failure, including a stream shorter than
     * the header, yields DATA_NULL.
     */
    public static int getDataType(Object data) {

        try {
            byte[] typeData;
            if (data instanceof byte[] && ((byte[])data).length >= HEADERLEN)
                typeData = (byte[])data;
            else if (data instanceof InputStream) {
                InputStream dataStream = (InputStream)data; 
                dataStream.reset();
                typeData = new byte[HEADERLEN];
                
                DataInputStream sr = new DataInputStream(dataStream);
                sr.readFully(typeData);
            } else {
                return DATA_NULL;
            }

            // The header is decoded with the platform charset; stringToType trims the padding, so
            // a header of PDF followed by five spaces matches pdf.
            return ExtObject.stringToType(new String(typeData, 0, HEADERLEN));
        } catch (Throwable e) {
        }
        return DATA_NULL;
    }

    /**
     * Rebuilds this object from the layout toStoreObject writes: header first, then for DATA_IMAGE
     * a size block and packed samples, for PDF and address a 10-byte block that is skipped, and
     * for other types the payload directly. Null input, input of another class, or input no longer
     * than the header leave dataType at DATA_NULL with no payload.
     */
    public void fromObject(Object data) {
        // 重新开始初始化
        this.dataType = DATA_NULL;
        this.m_datas = null;
        this.m_img = null;

        if (data == null)
            return;

        if (!(data instanceof byte[] || data instanceof InputStream))
            return;

        byte[] bytes = null;
        if (data instanceof byte[])
            bytes = (byte[])data;
        else {

            try {
                InputStream dataStream = (InputStream)data; 
                // For a ByteArrayInputStream, reset returns to the start, and available then
                // reports the whole remaining content, which sizes the array.
                dataStream.reset();
                bytes = new byte[dataStream.available()];
                dataStream.read(bytes);
            } catch (Exception e) {
                // The exception is only logged; bytes may then be null or only partly filled, and
                // the length check below decides what follows.
                Message.printException(e, MainApp.isDebug);
            }
        }
        
        // At least one byte must follow the header; input of exactly HEADERLEN bytes counts as
        // empty.
        if (bytes == null || bytes.length <= HEADERLEN)
            return;

        // 类型
        String sType = new String(bytes, 0, HEADERLEN);
        this.dataType = stringToType(sType);

        // Layout after the header is 4 bytes width, 4 bytes height and 2 bytes band count, all
        // little-endian, followed by width * height * bandNum sample bytes.
        if (this.dataType == DATA_IMAGE) {

            // image格式
            this.m_datas = new byte[bytes.length - HEADERLEN - 10];
            this.bandNum = 0;
            this.imgHeight = 0;
            this.imgWidth = 0;

            // 宽度
            for (int i = 0; i < 4; i ++) {

                // mul is 256 to the power i, giving weights 1, 256, 65536 and 16777216, so bytes
                // 44, 1, 0, 0 decode to 44 + 1 * 256 = 300.
                int mul = 1;
                for (int idx = 0; idx < i; idx ++)
                    mul *= 256;

                // Java bytes are signed, so a stored -1 is corrected to 255 before weighting.
                int dt = (int)bytes[HEADERLEN + i];
                if (dt < 0)
                    dt += 256;
                this.imgWidth += dt * mul;
            }

            // 高度
            for (int i = 0; i < 4; i ++) {
                int mul = 1;
                for (int idx = 0; idx < i; idx ++)
                    mul *= 256;

                int dt = (int)bytes[HEADERLEN + 4 + i];
                if (dt < 0)
                    dt += 256;
                this.imgHeight += dt * mul;
            }

            // 频段数
            for (int i = 0; i < 2; i ++) {
                int mul = 1;
                for (int idx = 0; idx < i; idx ++)
                    mul *= 256;

                int dt = (int)bytes[HEADERLEN + 8 + i];
                if (dt < 0)
                    dt += 256;
                // The band count uses only two bytes, with weights 1 and 256.
                this.bandNum += dt * mul;
            }

            // 数据
            System.arraycopy(bytes, HEADERLEN + 10, this.m_datas, 0, this.m_datas.length);

            // 从字节转换成整型数据
            byteToIntArray(true);
        } else {	    	    
            // 非图象格式
            // PDF和IE地址跳过存储时添加的10个字节
            int nOffset = ((this.dataType == 8 || this.dataType == 9) &&
                bytes.length >= HEADERLEN + 10)? HEADERLEN + 10 : HEADERLEN;
            // PDF and address payloads carry the 10 filler bytes toStoreObject writes for them, so
            // those bytes are skipped; shorter input of these types keeps them as part of the
            // payload.
            this.m_datas = new byte[bytes.length - nOffset];
            System.arraycopy(bytes, nOffset, this.m_datas, 0, this.m_datas.length);
        }
    }

    /**
     * Inverse of fromObject: returns the header, then for DATA_IMAGE, PDF and address a 10-byte
     * block of the current imgWidth, imgHeight and bandNum, then the payload. Returns null
     * whenever isNull holds.
     */
    public Object toStoreObject() {
        if (this.isNull())
            return null;

        //////////////////////////
        // 类型
        String sType = typeToString(this.dataType);
        // The ASCII type names make the header exactly HEADERLEN bytes long, which fromObject and
        // getDataType rely on when slicing.
        byte[] header = sType.getBytes();
        int headerLen = header.length;

        // 图象、PDF和IE地址多添加10个字节(宽度,高度,波段数)
        byte[] data = new byte[headerLen +
        this.m_datas.length + (this.dataType == DATA_IMAGE ||
                this.dataType == 8 ||
                this.dataType == 9? 10 : 0)];
        System.arraycopy(header, 0, data, 0, headerLen);

        // Document and encoded-image types store the payload right after the header with no size
        // block.
        if (this.dataType == DATA_MSWORD ||
        		this.dataType == DATA_IMAGE2 ||
        		this.dataType == DATA_EXCEL) {
        	// 添加WORD文档和图象格式1
            System.arraycopy(m_datas, 0, data, headerLen, this.m_datas.length);
        } else {

            int dt;
    
            // 图象格式2
            // 宽度
            dt = this.imgWidth;    
            for (int i = 0; i < 4; i ++) {
                // Writes little-endian base-256 digits, so width 300 becomes 44, 1, 0, 0, matching
                // the decoding loops in fromObject.
                int next = dt % 256;
                data[headerLen + i] = (byte)next;
                dt = (dt - next)/ 256;
            }
    
            // 高度
            dt = this.imgHeight;
            for (int i = 0; i < 4; i ++) {
                int next = dt % 256;
                data[headerLen + 4 + i] = (byte)next;
                dt = (dt - next)/ 256;
            }
    
            // 频段数
            dt = this.bandNum;
            for (int i = 0; i < 2; i ++) {
                int next = dt % 256;
                data[headerLen + 8 + i] = (byte)next;
                dt = (dt - next)/ 256;
            }
    
            // 添加图象数据
            System.arraycopy(m_datas, 0, data, headerLen + 10, this.m_datas.length);
        }

        return data;
    }

    // bIntToByte为true时从字节转换为整型
    // 否则从整型转化为字节
    private void byteToIntArray(boolean bIntToByte) {

        // Samples per row, e.g. width 2 with 3 bands gives 6.
        int length = this.imgWidth * this.bandNum;
        if (bIntToByte) {

            //////////////////////////
            // 从字节转换成整型
            this.pixelsData = new int[this.imgHeight][length];
            for (int i = 0; i < this.imgHeight; i ++) {
                for (int j = 0; j < length; j ++) {
                    for (int k = 0; k < ExtObject.INT_BYTENUM; k ++) {
                        // Row i starts at i * length; with INT_BYTENUM 1, sample 4 of row 1 in a
                        // 6-sample row reads byte 1 * 6 + 4 = 10.
                        int nByte = this.m_datas[(i * length + j) * ExtObject.INT_BYTENUM + k];
                        if (nByte < 0)
                            // 带符号字节转换成无符号整数
                            nByte += 256;
                        // Accumulates into the freshly zeroed row, each byte k weighted by 256 to
                        // the power k.
                        this.pixelsData[i][j] += (nByte * (1 << k * 8));
                    }
                }
            }
        } else {

            //////////////////////////
            // 从整型转换成字节
            this.m_datas = new byte[length * this.imgHeight * ExtObject.INT_BYTENUM];
            for (int i = 0; i < this.imgHeight; i ++) {
                for (int j = 0; j < length; j ++) {
                    int nPixel = this.pixelsData[i][j];
                    for (int k = 0; k < ExtObject.INT_BYTENUM; k ++) {
                        // Keeps the low base-256 digit; with INT_BYTENUM 1 only the lowest byte of
                        // each sample survives, which is why fromFile rejects samples of 256 or
                        // more.
                        int nByte = nPixel % 256;
                        this.m_datas[(length * i + j) * ExtObject.INT_BYTENUM + k] = (byte)nByte;
                        nPixel = (nPixel - nByte)/ 256;
                    }
                }
            }
        }
    }

    /**
     * Matches the trimmed header case-insensitively; PDF maps to 8 and an address to 9, and any
     * other text, including the stored UNKNOWN, gives DATA_UNKNOWN, which isNull treats as empty.
     */
    private static int stringToType(String sType) {

        if (sType == null)
            return DATA_NULL;

        sType = sType.trim();
        if (sType.equalsIgnoreCase("msword"))
            return DATA_MSWORD;
        if (sType.equalsIgnoreCase("excel"))
            return DATA_EXCEL;

        if (sType.equalsIgnoreCase("image"))
            return DATA_IMAGE;
        if (sType.equalsIgnoreCase("pdf"))
            return 8;
        if (sType.equalsIgnoreCase("ie"))
            return 9;
        // Equality after trimming means an IMAGE2 header is never taken by the earlier image test.
        if (sType.equalsIgnoreCase("image2"))
            return DATA_IMAGE2;
        
        return DATA_UNKNOWN;
    }

    /**
     * Builds the HEADERLEN-wide header as the upper-case name padded with trailing spaces: IMAGE
     * has 5 characters, so the loop adds spaces for i = 6, 7 and 8, giving 8. Codes without a
     * name, DATA_NULL and DATA_MS among them, become UNKNOWN.
     */
    private String typeToString(int sType) {
        // 类型
        String sResult = null;
        switch (sType) {
            case DATA_MSWORD :
                sResult = "MSWORD";
                break;
            case DATA_EXCEL :
                sResult = "EXCEL";
                break;

            case DATA_IMAGE :
                sResult = "IMAGE";
                break;
            case 8 :
                sResult = "PDF";
                break;
            case 9 :
                sResult = "IE";
                break;
            case DATA_IMAGE2 :
                sResult = "IMAGE2";
                break;
            default :
                // 空字段和不能识别的数据按数据处理
                sResult = "UNKNOWN";
                break;
        }

        int nLen = sResult.length();
        for (int i = nLen + 1; i <= HEADERLEN; i++)
            sResult = sResult + ' ';
        return sResult;
    }

    // 读取指定格式的文件
    // 支持image格式
    public boolean fromFile(String szFile,
    		                   int dataType) {

        // Loads a payload from szFile, except for type 9, where szFile is itself the address text.
        // Payload and image cache are dropped first, so a failed load leaves no old image on
        // screen; only the image branch replaces pixelsData and the size fields.
        m_datas = null;
        m_img = null;

        try {

	        // These types keep the file bytes unchanged; for DATA_IMAGE2 that is the encoded image
	        // file, which toImage decodes later.
	        if (dataType == DATA_MSWORD ||
	        		dataType == DATA_IMAGE2 ||
	        		dataType == DATA_EXCEL ||
	        		dataType == 8) {
	            File f = new File(szFile);
	            FileInputStream fin = new FileInputStream(f);
	            int nLen = (int)f.length();
	            m_datas = new byte[nLen];
	            fin.read(m_datas);
	            fin.close();
	            this.dataType = dataType;
	
	        } else {
	
	        	// ie 链接
	        	if (dataType == 9) {
	        		
	        		m_datas = new byte[1024];
	        		// For address objects the argument is the text itself, not a path, and its
	        		// bytes in the platform charset become the payload.
	        		m_datas = szFile.getBytes();
	        		this.dataType = dataType;
	        	} else {
			
			        // image格式
		    	    if (dataType == DATA_IMAGE) {
		
		                // ImageIcon loads the file synchronously; a missing or undecodable file
		                // yields an icon width and height of -1 rather than an exception.
		                ImageIcon img = new ImageIcon(szFile);
		                boolean bValidate = false;
		                for (int k = 0 ; k < 2; k ++) {
		                    this.imgWidth = img.getIconWidth();
		                    this.imgHeight = img.getIconHeight();
		                    if (this.imgWidth > 0 && this.imgHeight > 0) {
		                        bValidate = true;
		                        break;
		                    }
		                }

      	                // Drawing onto a TYPE_INT_RGB image with a white background flattens any
      	                // transparency to white and yields a raster of three 8-bit bands, so
      	                // bandNum becomes 3.
      	                if (bValidate) {

	   	                    // 转换成像素格式
	   	                    BufferedImage bufImg = new BufferedImage(this.imgWidth,
	   	    		                this.imgHeight,
	   	    		                BufferedImage.TYPE_INT_RGB);
	   	                    Graphics2D g2 = bufImg.createGraphics();
	
	   	                    // background is WHITE
	   	                    g2.drawImage(img.getImage(), 0, 0, Color.white, null);

	   	                    WritableRaster wr = bufImg.getRaster();
	
	   	                    // 色波段数
	   	                    this.bandNum = (short)wr.getNumBands();
	   	                    if (this.bandNum < 1)
	   	    	                this.bandNum = 1;
	
	   	                    // 扫描行尺寸
	   	                    int lineScan = this.imgWidth * this.bandNum;
	   	                    // Each row holds imgWidth * bandNum interleaved samples, e.g. a
	   	                    // 2-pixel RGB row is R, G, B, R, G, B.
	   	                    pixelsData = new int[this.imgHeight][lineScan];
	
	   	                    int[] lineData = null;
	   	                    for (int i = 0; i < this.imgHeight; i ++) {
	   		    	                // After the first row, getPixels refills the same lineData
	   		    	                // array with one scanline of interleaved samples.
	   		    	                lineData = wr.getPixels(0, i, this.imgWidth, 1, lineData);
	   		    	                for (int j = 0; j < lineScan && j < lineData.length; j ++) {
	   		    	                	
	   		    	                    pixelsData[i][j] = lineData[j];
	   		    	                    // Each sample must fit the single byte per sample that
	   		    	                    // byteToIntArray stores; a larger value ends the load with
	   		    	                    // a message and returns false.
	   		    	                    if (lineData[j] >= 256) {

	   		    	                    	dataType = DATA_NULL;
	   		    	                    	Message.out.println("不能识别的图象!");
	     	   		    	                return false;
	   		    	                    }
	   		    	                }
	   	                    }
   	              	    }

                        // Records the type and packs pixelsData into m_datas, the byte form that
                        // toStoreObject writes.
                        this.dataType = dataType;
	      	            this.byteToIntArray(false); // false表示从整型转换成字节
		    	    }

                }       	    	
	        }
        
            // Every branch that completes marks the object changed; a type not handled above also
            // reaches here and returns true with no payload.
            this.m_bChanged = true;
    	    return true;

        } catch (Exception e) {
            // On any exception the error is shown to the user, and close clears all state,
            // dataType and the read-only flag included.
            Message.showErrorDialog("错误", e.getMessage());
            this.close();
            return false;
        }
    }

    /**
     * Writes the raw payload only for document types; other types and an empty payload are
     * ignored. An existing file is overwritten only after the user answers Yes.
     */
    public void saveAsFile(String szFile) {
        if (this.m_datas == null || this.m_datas.length == 0)
            return;

        if (this.dataType == DATA_MSWORD ||
        	this.dataType == DATA_EXCEL) {
            try {
                File f = new File(szFile);
                if (!f.exists() ||
                	Message.showQuestionDialog("提示", "文件" + szFile + "已存在，是否覆盖?")
                	             == JOptionPane.YES_OPTION) {
	                FileOutputStream fOut = new FileOutputStream(szFile);
	                fOut.write(m_datas);
	                fOut.close();
                }
            } catch (Exception e) {
                Message.showErrorDialog("错误", e.getMessage());
            }
        }
    }

    /**
     * toStoreObject and browseExtObject use this check to skip objects that have nothing to store
     * or show.
     */
    public boolean isNull() {
        // 类型为空或未知, 或者没有数据时算作为空
        if (this.dataType == DATA_NULL ||
            this.dataType == DATA_UNKNOWN || this.m_datas == null)
            return true;

        return false;
    }
    /**
     * Returns null when no image can be built, so callers such as browseExtObject must check
     * before use.
     */
    public ImageIcon toImageIcon() {
        // 从Image转换成ImageIcon
        Image img = getImage();
        if (img != null) {            
			      return new ImageIcon(img);
        }
        return null;
    }

    /**
     * Builds the image once through toImage and then returns the cache; a null result is not
     * cached, so a failing conversion is tried again on every call.
     */
    public Image getImage() {
        if (this.m_img != null)
            return this.m_img;

        this.m_img = toImage();

        return this.m_img;
    }


    /**
     * Builds a new image on every call: DATA_IMAGE2 by decoding the stored file bytes, DATA_IMAGE
     * from pixelsData. Every other type, or missing data, gives null.
     */
    public Image toImage() {
        if (this.dataType == DATA_IMAGE2) {
            if (this.m_datas == null)
                return null;
            else {
                try {
                    return Utilities.createImageFromInputStream(
                        new ByteArrayInputStream(this.m_datas));
                } catch (Exception e) {
                    Message.printException(e, true);
                    return null;
                }
            }
        } else if (this.pixelsData != null && this.m_datas != null) {
            // 转换Image数据

            if (this.dataType == DATA_IMAGE) {

                // 从数据源转换成Image
                DirectColorModel cm = new DirectColorModel(24,
                    0xff0000, 0xff00, 0xff, 0);
                // The 24-bit model with red, green and blue masks gives a three-band raster, so
                // each pixelsData row must hold imgWidth * 3 samples, which the TYPE_INT_RGB
                // conversion in fromFile produces.
                WritableRaster wr = cm.createCompatibleWritableRaster(this.imgWidth, this.imgHeight);

                // 没有显示区域裁切功能
                for (int i = 0; i < this.imgHeight; i ++)
               	    wr.setPixels(0, i, this.imgWidth, 1, pixelsData[i]);

                // The model has no alpha channel, so the raster is not marked premultiplied.
                BufferedImage bufImg = new BufferedImage(cm, wr, false, null);
                return bufImg;
            } else
                return null;
        } else
            return null;
    }

    /**
     * Returns the next numbered file name in szPath: among files named head + number + '.' +
     * postfix, compared case-insensitively, it takes the highest number and adds one. For doc3.txt
     * and doc12.txt with head doc and postfix txt the result is szPath + doc13.txt, and with no
     * match it is szPath + doc0.txt. szPath is joined directly, so it must end with a separator,
     * and a non-numeric suffix makes Integer.parseInt throw out of this method.
     */
    public static String getIncFileName(String szPath, String szHead,
                                        String szPostfix) {
        if (szHead == null || szPostfix == null)
            return null;

        File f = new File(szPath);

        String[] files = f.list();
        if (files == null)
    	    return null;

        int nWordNum;
        String szWordNum;
        int nMaxNum = -1;
        String szName;
        int nHeadLen = szHead.length();
        for (int i = 0; i < files.length; i ++) {
            // 获取文件名称
            int nDotPos = files[i].indexOf('.');
            if (nDotPos <= 0)
                continue;

            szName = files[i].substring(0, nDotPos);
            String szExt = files[i].substring(nDotPos + 1);
            if (!szExt.equalsIgnoreCase(szPostfix))
                continue;

            // 文件名称必须长于前缀
            int nNameLen = szName.length();
            if (nNameLen <= nHeadLen)
                continue;

            String szNameHead = szName.substring(0, nHeadLen);
            if (!szNameHead.equalsIgnoreCase(szHead))
                continue;

            // 文件名称序号
            szWordNum = szName.substring(nHeadLen);
            nWordNum = Integer.parseInt(szWordNum);
            if (nWordNum > nMaxNum)
                nMaxNum = nWordNum;
        }

        return szPath + szHead + String.valueOf(nMaxNum + 1) + "." + szPostfix;
    }
    private static String szWordExePath = null;

    /**
     * Opens the payload outside the normal view: documents and PDFs are copied to a numbered
     * temporary file and opened, an address is launched in the browser, and images are shown in a
     * dialog with their size.
     */
    public void browseExtObject() {
    	
	    if (this.dataType == DATA_MSWORD) {
	    	// use MSWordApp control
	    	
	    	try {
	    		
	            // All three file types share one temporary directory, created if missing; mkdir
	            // creates only the last path level.
	            String szPath = "c:/temp/";
	            File f = new File(szPath);
	            if (!(f.isDirectory())) {
	                f.mkdir();
	            }
	            
                String szFileName = null;
                int nNum = 0;
                // Tries the numbers 00 to 99 and keeps the first name that can be opened for
                // writing, so a copy still held open elsewhere pushes the next one up; 7 becomes
                // H9WORD_07.DOC. If all 100 attempts fail, szFileName keeps the last name tried.
                while (nNum < 100) {
                    szFileName = szPath + "H9WORD_" +
                        (nNum >= 10? "" : "0") + nNum + ".DOC";

                    try {

                        FileOutputStream fout = new FileOutputStream(szFileName);
                        if (this.m_datas != null)
                            fout.write(this.m_datas);
                        fout.close();
                        break;
                    } catch (Exception e) {
                        nNum ++;
                    }
                }
            	
            	// The temporary copy is handed to MSWordApp; nothing here deletes it afterward.
            	MSWordApp mswApp = new MSWordApp(true);
            	mswApp.openDocument(szFileName, false);

	    	} catch (Exception e) {
                e.printStackTrace(Message.out);
            }

	    } else if (this.dataType == DATA_EXCEL) {
	    	
	    	try {
            
	            String szPath = "c:/temp/";
	            File f = new File(szPath);
	            if (!(f.isDirectory()))
	                f.mkdir();

	            String szFileName = null;
	            int nNum = 0;
	            while (nNum < 100) {
	                szFileName = szPath + "H9EXCEL_" + (nNum >= 10? "" : "0") + nNum + ".xls";

	                try {

	                    FileOutputStream fout = new FileOutputStream(szFileName);
	                    if (this.m_datas != null)
	                        fout.write(this.m_datas);
	                    fout.close();
	                    break;
	                } catch (Exception e) {
	                    nNum ++;
	                }
	            }
	            
                // rundll32 with FileProtocolHandler opens the file with whatever program the
                // Windows shell associates with its extension; the quotes keep paths with spaces
                // intact.
                String szCommands = "rundll32 url.dll,FileProtocolHandler \"" +
                                       (new File(szFileName)).getAbsolutePath() + "\"";
                System.out.println(szCommands);
                Runtime.getRuntime().exec(szCommands);

	    	} catch (Exception e) {
                e.printStackTrace(Message.out);
            }

	    } else if (this.dataType == 8) {
	    	
	    	try {
            
	            String szPath = "c:/temp/";
	            File f = new File(szPath);
	            if (!(f.isDirectory()))
	                f.mkdir();

	            String szFileName = null;
	            int nNum = 0;
	            while (nNum < 100) {
	                szFileName = szPath + "H9PDF_" + (nNum >= 10? "" : "0") + nNum + ".pdf";

	                try {

	                    FileOutputStream fout = new FileOutputStream(szFileName);
	                    if (this.m_datas != null)
	                        fout.write(this.m_datas);
	                    fout.close();
	                    break;
	                } catch (Exception e) {
	                    nNum ++;
	                }
	            }
	            
                String szCommands = "rundll32 url.dll,FileProtocolHandler \"" +
                                       (new File(szFileName)).getAbsolutePath() + "\"";
                System.out.println(szCommands);
                Runtime.getRuntime().exec(szCommands);

	    	} catch (Exception e) {
                e.printStackTrace(Message.out);
            }

	    } else if (this.dataType == 9) {
	    	
            try {
	    		
	    		String szData = ((this.m_datas != null)? new String(this.m_datas): "");			
			    if (szData != "") {
			    
			        String[] sAddress = Utilities.splitString(szData, '|');
			        String szAddress = sAddress[0];
			
			        // 更新数据源
			        this.m_datas = szData.getBytes();
			        // Passing an array to exec keeps the address as one argument rather than
			        // splitting it on spaces.
			        String[] execCmd = { "explorer", "http://" + szAddress };
			        Runtime.getRuntime().exec(execCmd);
		    	}	    		
	    	} catch (Exception e) {
	    	    e.printStackTrace();
	    	}
        
		} else if (this.dataType == DATA_IMAGE ||
		           this.dataType == DATA_IMAGE2) {

			if (this.isNull())
				return;

    		ImageIcon img = this.toImageIcon();
    		if (img == null)
    			return;

    		// Builds a two-row grid: the image label stretches in row 0, and a size caption of
    		// fixed size sits in row 1.
    		DialogPanel dlPanel = new DialogPanel();
    		dlPanel.nPosInsetY = 10;
    		dlPanel.nPosInsetX = 10;
    		dlPanel.setLayout(new GridBagLayout());
    		// DialogPanel.gbc is one shared static constraint object; initGBC resets it, and each
    		// add reuses whatever the previous settings left, so every field that matters is set
    		// again before the second add.
    		DialogPanel.initGBC();    		
    		DialogPanel.gbc.weighty = 1;    		
    		DialogPanel.gbc.weightx = 1;    		    		
    		DialogPanel.gbc.fill = GridBagConstraints.BOTH;

    		JLabel label = new JLabel(img);
    		// The label is the image size plus 10 pixels of margin but at least 200 by 160, so a
    		// 50 by 300 image gets 200 by 310.
    		int nWidth = img.getIconWidth() + 10;
    		int nHeight = img.getIconHeight() + 10;
    		if (nWidth < 200) nWidth = 200;
    		if (nHeight < 160) nHeight = 160;
    		label.setPreferredSize(new Dimension(nWidth, nHeight));    		
    		label.setBorder(BorderFactory.createTitledBorder(""));    		
    		dlPanel.add(label, DialogPanel.gbc);    		

    		String szInfo = "宽度:" + img.getIconWidth() +
    		                "  高度:" + img.getIconHeight();    		
    		DialogPanel.gbc.gridwidth = 1;
    		DialogPanel.gbc.gridy = 1;    		
    		DialogPanel.gbc.weighty = 0;    		
    		DialogPanel.gbc.weightx = 0;    		    		
    		DialogPanel.gbc.fill = GridBagConstraints.NONE;    		
    		dlPanel.add(new JLabel(szInfo), DialogPanel.gbc);

    		dlPanel.showDialog("浏览图象");
        }
    }
    
    /**
     * Asks the user for a source that matches objectType and loads it through fromFile; returns
     * false on cancel, an unreadable file or an unsupported objectType. The current payload stays
     * unchanged on cancel, since only fromFile clears it.
     */
    public boolean selectExtObject(Component arg0, String szPath) {
    	
    	String szInputFile = null; // 选择的文件, 如果为null则不设置
    	if (this.objectType == DATA_MSWORD) {

			FileNameChooser fnChart = new FileNameChooser();
			fnChart.setFileFilter(new FileNameLikeFileFilter("*.doc"));
			fnChart.setDialogType(JFileChooser.OPEN_DIALOG);		
			if (szPath != null)
				fnChart.setCurrentDirectory(new File(szPath));		
			if (fnChart.showDialog(arg0, "打开") == JFileChooser.APPROVE_OPTION) {
				
			    File f = fnChart.getSelectedFile();			
				if (f != null && f.canRead())
					szInputFile = f.getAbsolutePath();
			}
		} else if (this.objectType == DATA_MS) {
			
	        FileNameChooser fnChart = new FileNameChooser();
			// The chosen file's extension decides between DATA_MSWORD and DATA_EXCEL; any other
			// extension returns false without touching the current payload.
			fnChart.setFileFilter(new FileNameLikeFileFilter("*.doc,*.xls"));
			fnChart.setDialogType(JFileChooser.OPEN_DIALOG);		
			if (szPath != null)
				fnChart.setCurrentDirectory(new File(szPath));		
			if (fnChart.showDialog(arg0, "打开") == JFileChooser.APPROVE_OPTION) {
				
			    File f = fnChart.getSelectedFile();			
				if (f != null && f.canRead()) {
				    
					szInputFile = f.getAbsolutePath();
					String szLowerFile = szInputFile.toLowerCase();
					if (szLowerFile.endsWith(".doc"))
						return this.fromFile(szInputFile, DATA_MSWORD);
					else if (szLowerFile.endsWith(".xls"))
						return this.fromFile(szInputFile, DATA_EXCEL);
					else
						return false;
				}
			}			
		} else if (this.objectType == DATA_IMAGE ||
				   this.objectType == DATA_IMAGE2) {
	    	
	        // The chosen path then reaches fromFile with objectType, so DATA_IMAGE2 keeps the
	        // encoded file bytes and DATA_IMAGE decodes them to samples.
	        szInputFile = ExtObject.openImgDialog(arg0, szPath);	        
		} else if (this.objectType == 8) {
			
	        FileNameChooser fnChart = new FileNameChooser();
			fnChart.setFileFilter(new FileNameLikeFileFilter("*.pdf"));
			fnChart.setDialogType(JFileChooser.OPEN_DIALOG);		
			if (szPath != null)
				fnChart.setCurrentDirectory(new File(szPath));		
			if (fnChart.showDialog(arg0, "打开") == JFileChooser.APPROVE_OPTION) {
				
			    File f = fnChart.getSelectedFile();			
				if (f != null && f.canRead()) {
				    
					szInputFile = f.getAbsolutePath();
					String szLowerFile = szInputFile.toLowerCase();
					if (szLowerFile.endsWith(".pdf"))
						return this.fromFile(szInputFile, 8);
					else
						return false;
				}
			}			
		} else if (this.objectType == 9) {

	        // The current address text is offered for editing, and the edited text, not a file
	        // path, is passed to fromFile.
	        MutilineTextAidInputer dlInput = new MutilineTextAidInputer("地址");			
	        String szData = ((this.m_datas != null)? new String(this.m_datas): "");
			if (szData != "") {

			    this.m_datas = szData.getBytes();
			}
	        
	        // A null result from doAidInput is treated as cancel.
	        if (dlInput.doAidInput(MainFrame.getMainAppFrame(),
	                				   szData, 0) != null) {
	        	
			    szInputFile = dlInput.getTextArea().getText();
		    	return this.fromFile(szInputFile, 9);
	        }
	        return false;
	    }		
		
		if (szInputFile != null)
    	    return this.fromFile(szInputFile, this.objectType);
    	
		return false;
   }
    
    /**
     * Shows a file chooser limited to jpg and gif files, with per-extension icons and a preview
     * accessory, and returns the chosen absolute path, or null on cancel or error. Icons that
     * cannot be loaded are simply not set.
     */
    public static String openImgDialog(Component parent, String szPath) {

		try {
			JFileChooser fc = new JFileChooser(); // 使用文件选择对话框的选择器
			FileNameLikeFileFilter filter = new FileNameLikeFileFilter("*.jpg,*.gif"); // 单一文件类型过滤器
			ImgFileView fv = new ImgFileView();

			try {
				// 设置图标
				ImageIcon jimg = Utilities.createImageIconFromResource("res/jpgflag.jpg");
				ImageIcon gimg = Utilities.createImageIconFromResource("res/gifflag.jpg");			
				if (jimg != null)
				    fv.putIcon("jpg", jimg);
				
				if (gimg != null)
				    fv.putIcon("gif", gimg);				
			} catch (Exception e) {
			}

			fc.setFileView(fv);
			fc.addChoosableFileFilter(filter);
			fc.setFileFilter(filter); // 设置默认的过滤器
			fc.setAccessory(new FilePreviewer(fc)); // 设置文件预览器
			if (szPath != null)		
			    fc.setCurrentDirectory(new File(szPath));

			int result = fc.showOpenDialog(parent); // 弹出选择文件对话框
			if (result != JFileChooser.APPROVE_OPTION) {
				return null;
			}

			File f = fc.getSelectedFile();
			if (f == null)
				return null;
			return f.getAbsolutePath();

		} catch (Exception e) {
			Message.showErrorDialog("错误", e.getMessage());
		}
		return null;
	}

    
    /**
     * Returns every field except objectType to its initial state; both constructors rely on it,
     * and fromFile calls it after a failure.
     */
    public void close() {
    	
        this.dataType = ExtObject.DATA_NULL;        
        this.imgHeight = 0;
        this.imgWidth = 0;
        this.bandNum = 0;
        this.m_datas = null;
        this.pixelsData = null;        
        this.m_img = null;
        this.m_bReadOnly = false;
        this.m_bChanged = false;
    }
   
    /**
     * Manual check: picks a document file, round-trips it through toStoreObject and fromObject
     * into a second object, and opens the first one in the external viewer.
     */
    public static void test() {
    	
    	ExtObject extObject = new ExtObject(ExtObject.DATA_MSWORD);
    	extObject.selectExtObject(null, "c:/data_set/data/");
    	
    	ExtObject extObject2 = new ExtObject(ExtObject.DATA_MSWORD);
    	extObject2.fromObject(extObject.toStoreObject());
    	
    	extObject.browseExtObject();
    }    
}
