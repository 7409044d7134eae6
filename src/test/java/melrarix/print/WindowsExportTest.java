package melrarix.print;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.win.MSDAO;
import melrarix.win.MSExcelApp;
import melrarix.win.PrintToExcel;
import melrarix.win.PrintToWord;

/**
 * The preview's "导到WORD文件" / "导到EXCEL文件" and the export dialog's Access/EXCEL table lists
 * need Windows (Office through jacob/COM, DAO): on a machine without them their code runs as it
 * does here, and no file is written.
 */
class WindowsExportTest {

	@Test
	void withoutWindowsHostsNothingIsExported(@TempDir File dir) {
		// a preview with a page: Word is started through jacob, whose native library is missing
		// (UnsatisfiedLinkError, then NoClassDefFoundError once its class failed to initialise)
		Print onePage = new Print() {
			// With one page the preview gets as far as starting Word.
			public int getNumberOfPages() {
				return 1;
			}
		};
		File doc = new File(dir, "preview.doc");
		// LinkageError covers both the first UnsatisfiedLinkError and the NoClassDefFoundError of
		// the calls after it.
		assertThrows(LinkageError.class, () -> PrintToWord.printToWord(onePage, doc.getPath()));
		assertFalse(doc.exists());
		assertThrows(LinkageError.class, () -> PrintToExcel.printToExcel(onePage, new File(dir, "preview.xls").getPath(), "Sheet1"));
		assertThrows(LinkageError.class, () -> MSDAO.listDaoTable(new File(dir, "a.mdb").getPath(), ""));
		// The sheet list gives null rather than throwing.
		assertNull(MSExcelApp.listSheetNames(new File(dir, "a.xls").getPath()));
	}
}
