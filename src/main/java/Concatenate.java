import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.faceless.pdf2.PDF;
import org.faceless.pdf2.PDFReader;

public class Concatenate {

	/**
	 * <p>Basic "Concatenate PDFs" example.</p>
	 *
	 * <p>This takes an input PDF, adds its pages to a new document, then copies its form,
	 * and outputs the combined PDF to a single PDF file.</p>
	 *
	 * @param args Command-line arguments
	 */
	public static void main(String... args) throws IOException {
		PDF out = new PDF();

		// Load the PDF and add all of its pages to the output document
		FileInputStream in = new FileInputStream("C:\\项目\\外贸业务系统t\\classes\\pcasm.pdf");
		PDFReader reader = new PDFReader(in);
		// The reader has already parsed the stream by this point, so the input file can be closed
		// before the pages are copied.
		in.close();
		PDF pdf1 = new PDF(reader);
		// The pages are appended in the source order; the form fields are copied separately
		// because adding pages alone does not carry the form across.
		out.getPages().addAll(pdf1.getPages());
		// Update the form to match
		out.getForm().getElements().putAll(pdf1.getForm().getElements()); // Copy all the form fields into the new PDF

		// Render the final PDF
		out.render(new FileOutputStream("C:\\项目\\外贸业务系统t\\classes\\Concatenated.pdf"));
	}
}
