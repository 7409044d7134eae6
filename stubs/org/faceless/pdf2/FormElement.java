// Stand-in for the BFO PDF library class org.faceless.pdf2.FormElement (no registry serves it);
// only what Concatenate.java needs, handing on to Apache PDFBox.
package org.faceless.pdf2;

import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * A field of a PDF form.
 */
public class FormElement {
    final PDField field;

    FormElement(PDField field) {
        this.field = field;
    }
}
