// Stand-in for the BFO PDF library class org.faceless.pdf2.PDFPage (no registry serves it);
// only what Concatenate.java needs, handing on to Apache PDFBox.
package org.faceless.pdf2;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * A page of a PDF document.
 */
public class PDFPage {
    final PDPage page;

    PDFPage(PDPage page) {
        this.page = page;
    }
}
