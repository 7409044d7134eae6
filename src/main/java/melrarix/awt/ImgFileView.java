package melrarix.awt;

import java.io.File;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * File chooser view that shows an icon per file extension (putIcon("jpg", icon)); other files
 * get the chooser's default look.
 */
class ImgFileView extends FileView {
	private final Hashtable icons = new Hashtable();

	public void putIcon(String extension, Icon icon) {
		// Keys are lower-cased here and on lookup, so "JPG" and "jpg" match.
		icons.put(extension.toLowerCase(), icon);
	}

	public Icon getIcon(File f) {
		if (f.isDirectory())
			return null;
		String name = f.getName();
		int i = name.lastIndexOf('.');
		// Needs a dot that is neither first nor last, so ".profile" and "a." get no icon. Null
		// lets the chooser use its default.
		return i > 0 && i < name.length() - 1 ? (Icon) icons.get(name.substring(i + 1).toLowerCase()) : null;
	}
}
