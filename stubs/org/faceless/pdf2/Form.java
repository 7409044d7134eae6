// Stand-in for the BFO PDF library class org.faceless.pdf2.Form (no registry serves it);
// only the members Concatenate.java calls, handing on to Apache PDFBox.
package org.faceless.pdf2;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * The interactive form of a PDF document.
 */
public class Form {
    private final PDDocument document;

    Form(PDDocument document) {
        this.document = document;
    }

    /**
     * The form's fields by fully qualified name. Putting a field of another document into the
     * map adds it (with its parent fields) to this document's form; its widgets must be on
     * pages added to this document.
     */
    public Map<String, FormElement> getElements() {
        return new AbstractMap<String, FormElement>() {
            public Set<Map.Entry<String, FormElement>> entrySet() {
                Map<String, FormElement> map = new LinkedHashMap<String, FormElement>();
                PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
                if (acroForm != null) {
                    for (PDField field : acroForm.getFieldTree()) {
                        map.put(field.getFullyQualifiedName(), new FormElement(field));
                    }
                }
                return map.entrySet();
            }

            // The name is ignored, so the field keeps its own qualified name. Null is returned,
            // not the previous element that Map.put would give.
            public FormElement put(String name, FormElement element) {
                addField(element.field);
                return null;
            }
        };
    }

    private void addField(PDField field) {
        PDField root = field;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        PDAcroForm acroForm = document.getDocumentCatalog().getAcroForm();
        if (acroForm == null) {
            acroForm = new PDAcroForm(document);
            document.getDocumentCatalog().setAcroForm(acroForm);
        }
        List<PDField> fields = new ArrayList<PDField>(acroForm.getFields());
        for (PDField f : fields) {
            if (f.getCOSObject() == root.getCOSObject()) {
                return;
            }
        }
        fields.add(root);
        acroForm.setFields(fields);
        // the appearance defaults of the source form, where this form has none
        PDAcroForm source = field.getAcroForm();
        if (source != null && source != acroForm) {
            if (acroForm.getDefaultResources() == null) {
                acroForm.setDefaultResources(source.getDefaultResources());
            }
            if (acroForm.getDefaultAppearance() == null || acroForm.getDefaultAppearance().length() == 0) {
                acroForm.setDefaultAppearance(source.getDefaultAppearance());
            }
            if (source.getNeedAppearances()) {
                acroForm.setNeedAppearances(Boolean.TRUE);
            }
        }
    }
}
