// Stand-in for the BFO PDF library class org.faceless.pdf2.PDF (no registry serves it);
// only the members Concatenate.java calls, handing on to Apache PDFBox.
package org.faceless.pdf2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.AbstractList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * A PDF document: a new empty one, or one read by a PDFReader.
 */
public class PDF {
    private final PDDocument document;

    public PDF() {
        document = new PDDocument();
    }

    public PDF(PDFReader reader) {
        document = reader.document;
    }

    /**
     * The pages in order. Adding a page of another document copies it into this one (the
     * other document must stay open until this one is rendered).
     */
    public List<PDFPage> getPages() {
        // Only appending works here; remove and set throw UnsupportedOperationException, while
        // BFO's page list also allows removing pages.
        return new AbstractList<PDFPage>() {
            public PDFPage get(int index) {
                return new PDFPage(document.getPage(index));
            }

            public int size() {
                return document.getNumberOfPages();
            }

            public void add(int index, PDFPage page) {
                if (index != size()) {
                    throw new UnsupportedOperationException("pages can only be appended");
                }
                try {
                    document.importPage(page.page);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        };
    }

    /**
     * The document's interactive form.
     */
    public Form getForm() {
        return new Form(document);
    }

    /**
     * Writes the document to the stream, which PDFBox closes when done.
     */
    public void render(OutputStream out) throws IOException {
        document.save(out);
    }
}
