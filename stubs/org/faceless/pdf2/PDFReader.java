// Stand-in for the BFO PDF library class org.faceless.pdf2.PDFReader (no registry serves it);
// only the members Concatenate.java calls, handing on to Apache PDFBox.
package org.faceless.pdf2;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Reads a PDF document from a stream; the stream is read completely in the constructor, so it
 * may be closed afterwards.
 */
public class PDFReader {
    final PDDocument document;

    public PDFReader(InputStream in) throws IOException {
        document = PDDocument.load(in);
    }
}
