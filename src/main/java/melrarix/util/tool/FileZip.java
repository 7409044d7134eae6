/*
 * Copies directory trees, packs files into zip or jar archives from command-style arguments, and
 * extracts zip archives. Copying and archiving both walk files through Utilities.forEachFile,
 * which hands each matched file to an IProcessFile callback (CopyProcess or ZipProcess) along with
 * a prefix length. That length is cut from the file's absolute path to give its relative name
 * under the destination or inside the archive. Each public entry point creates a ProgressBar and
 * disposes of it in a finally block.
 */
package melrarix.util.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import melrarix.util.IProcessFile;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

final public class FileZip
  {
  public static int copyFiles(String fromPath, String toPath,
                              String fileNames, String excludeFileNames,
                              boolean doIncludeSubDir, boolean doForceUpdate)
                throws IOException
    {
    ProgressBar progressBar = new ProgressBar("Copy File", 0, 0);
    try
      {
      CopyProcess copyProcess = new CopyProcess(toPath, doForceUpdate);
      File fromPathFile = new File(fromPath);
      // The prefix length is the root's absolute path plus one for the separator; for a root of
      // /a/src (length 6) it is 7, so /a/src/x/y.txt becomes x/y.txt under toPath.
      int fromLength = fromPathFile.getAbsolutePath().length() + 1;
      int numFiles = Utilities.forEachFile(fromLength, fromPath, fileNames,
                                           excludeFileNames, doIncludeSubDir,
                                           copyProcess, progressBar);
      return numFiles;
      }
    finally
      {
      progressBar.dispose();
      }
    }

  /**
   * Per-file callback for copyFiles; it keeps the destination root and force flag, and reuses one
   * 1024-byte buffer across files.
   */
  static public class CopyProcess implements IProcessFile
    {
    String toPath;
    boolean forceCopy;

    public void processFile(File f, int fromPrefixLen) throws IOException
      {
      String fSrcPath = f.getAbsolutePath();
      // Assumes f lies under the walked root, so cutting the prefix leaves a path relative to that
      // root.
      String fDstPath = fSrcPath.substring(fromPrefixLen);

      File fDstFile = new File(toPath, fDstPath);

      // A file is skipped when the target exists, copying is not forced, and the source is not
      // newer: source time 100 against target 100 is skipped, while 101 is copied.
      if (fDstFile.exists() && !forceCopy
          && f.lastModified() <= fDstFile.lastModified())
        return; // Don't overwrite newer files.

      // Parent directories must exist before the FileOutputStream can create the target.
      Utilities.makeDirForFilename(fDstFile.getAbsolutePath());
      Message.out.println(f.getAbsolutePath() + "=>"
                          + fDstFile.getAbsolutePath());

      FileInputStream fin = null;
      FileOutputStream fout = null;
      try
        {
        fin = new FileInputStream(f);
        fout = new FileOutputStream(fDstFile);
        // Reads until read reports no bytes (-1 at end of stream) and writes only the nbRead bytes
        // actually filled.
        for (;;)
          {
          int nbRead = fin.read(buffer);
          if (nbRead <= 0)
            break;
          fout.write(buffer, 0, nbRead);
          }
        }
      finally
        {
        if (fin != null)
          fin.close();
        if (fout != null)
          fout.close();
        }
      }

    private byte[] buffer = new byte[1024];

    CopyProcess(String toPath, boolean forceCopy)
      { this.toPath = toPath; this.forceCopy = forceCopy; }
    }

  /**
   * Appends a trailing space to each line from PreprocessedTextReader so the last token is
   * flushed, then splits on any character at or below a space; "-a out.zip" yields "-a" and
   * "out.zip". Tokens that trim to empty are dropped, and any error is printed rather than thrown,
   * so tokens read before the failure stay in args.
   */
  private static void loadArgsFromFile(Vector args, String name)
    {
    try
      {
      PreprocessedTextReader in
        = new PreprocessedTextReader(new FileReader(name));
      for (;;)
        {
        String cmd = in.readLine();
        if (cmd == null)
          break;

        cmd = cmd.trim() + ' ';
        int start = 0;
        for (int i = 0;  i < cmd.length();  i++)
          {
          if (cmd.charAt(i) <= ' ' && i > start)
            {
            String arg = cmd.substring(start, i).trim();
            start = i + 1;
            if (arg.length() > 0)
              args.addElement(arg);
            }
          }
        }
      }
    catch (Exception ex)
      {
      ex.printStackTrace(Message.out);
      }
    }

  /**
   * Arguments starting with '@' are replaced by the tokens from that file. Then -s and -s- switch
   * subdirectory walking, and -a or -jar closes any open archive and opens a new one for plain zip
   * or jar entries. Remaining arguments come in groups of three: a path whose length sets the name
   * prefix, the source directory, and a pattern with an optional ";exclude" part. For example: -a
   * out.zip base base/src *.java;Test*.java.
   */
  public static void zipFile(String[] argv)
    {
    int i = 0;
    int argc = argv.length;
    ProgressBar progressBar = new ProgressBar("Create File", 0, 0);
    ZipProcess zout = new ZipProcess();
    Vector args = new Vector();
    while (i < argc)
      {
      String arg = argv[i++];
      if (arg.charAt(0) == '@')
        loadArgsFromFile(args, arg.substring(1));
      else
        args.addElement(arg);
      }
    try
      {
      JarOutputStream jout = null;
      boolean includeSubDirs = true;
      String fromDirName = null;
      File fromDir = null;
      int len = 0;
      for (i = 0;  i < args.size();)
        {
        String arg = (String) args.elementAt(i++);
        if (arg.equalsIgnoreCase("-s"))
          { includeSubDirs = true;  continue; }
        if (arg.equalsIgnoreCase("-s-"))
          { includeSubDirs = false;  continue; }
        if (arg.equalsIgnoreCase("-a"))
          {
          if (jout != null) jout.close();
          zout.jarProcess = false;
          String zipfname = (String) args.elementAt(i++);
          FileOutputStream fout = new FileOutputStream(zipfname);
          progressBar.setProgressTitle(new StringBuffer("Create ").append(zipfname).toString());
          jout = new JarOutputStream(fout);
          continue;
          }
        if (arg.equalsIgnoreCase("-jar"))
          {
          if (jout != null) jout.close();
          zout.jarProcess = true;
          String zipfname = (String) args.elementAt(i++);
          FileOutputStream fout = new FileOutputStream(zipfname);
          progressBar.setProgressTitle(new StringBuffer("Create ").append(zipfname).toString());
          jout = new JarOutputStream(fout);
          continue;
          }
        // The first argument of a group sets only the prefix length, so entry names are relative
        // to this path rather than to the source directory.
        if (len == 0)
          {
          File fromFile = new File(arg);
          len = fromFile == null ? arg.length()
                : fromFile.getAbsolutePath().length() + 1;
          continue;
          }
        if (fromDirName == null)
          { fromDirName = arg; fromDir = new File(fromDirName); continue; }
        // The stream is handed over again for each group because an -a or -jar between groups may
        // have replaced it.
        zout.setZipOutputStream(jout);
        if (! fromDir.isDirectory())
          Message.out.println
              (fromDir.getAbsolutePath() + " not a valid path.");
        // Text before the first ';' is the include pattern; the rest is passed as the exclude
        // pattern.
        int excl = arg.indexOf(';');
        if (excl >= 0)
          Utilities.forEachFile(len, fromDir, arg.substring(0, excl),
                                arg.substring(excl + 1),
                                includeSubDirs, zout, progressBar);
        else
          Utilities.forEachFile(len, fromDir, arg, null, includeSubDirs,
                                zout, progressBar);
        // Clearing these makes the next three plain arguments start a new group.
        fromDirName = null; fromDir = null; len = 0;
        }
      jout.close();
      }
    catch (Exception ex)
      {
      Message.out.println(ex);
      ex.printStackTrace(Message.out);
      }
    finally
      {
      progressBar.dispose();
      }
    }

  /**
   * Per-file callback for zipFile that writes each file as one entry on the current stream;
   * jarProcess chooses between JarEntry and ZipEntry.
   */
  static public class ZipProcess implements IProcessFile
    {
    ZipOutputStream zipOut;

    boolean jarProcess;

    public void setZipOutputStream(ZipOutputStream out)
      {
      this.zipOut = out;
      }

    public void processFile(File f, int fromPrefixLen) throws IOException
      {
      String pathname = f.getAbsolutePath();
      String name = pathname.substring(fromPrefixLen);
      // Backslashes become '/', the separator used inside zip entry names.
      name = Utilities.replaceChar(name, '\\', '/');
      ZipEntry zentry = null;
      if (jarProcess)
        zentry = new JarEntry(name);
      else
        zentry = new ZipEntry(name);
      // The entry keeps the file's modification time, which unzip later compares against existing
      // files.
      zentry.setTime(f.lastModified());
      zipOut.putNextEntry(zentry);
      FileInputStream fin = new FileInputStream(f);
      for (;;)
        {
        int nbRead = fin.read(buffer);
        if (nbRead <= 0)
          break;
        zipOut.write(buffer, 0, nbRead);
        }
      fin.close();
      zipOut.closeEntry();
      }

    private byte[] buffer = new byte[1024];

    ZipProcess() { }
    ZipProcess(ZipOutputStream jarOut)
      { this.zipOut = jarOut; }
    }

  /**
   * Reads entries in order and writes each one under todirectory. A null todirectory resolves
   * against the current directory through the empty path.
   */
  public static int unzip(String zipName, String todirectory,
                          String fileNames, boolean overwrite)
              throws IOException
    {
    ProgressBar progressBar = new ProgressBar("Unzip File", 0, 0);
    ZipInputStream zipIn = null;
    int numFiles = 0;
    try
      {
      zipIn = new ZipInputStream(new FileInputStream(zipName));
      byte[] buffer = new byte[1024];
      String basePath = new File(todirectory == null ? "" : todirectory).getCanonicalPath();
      // The trailing separator stops a sibling directory from passing the prefix check, so /out2/x
      // does not match base /out/; an entry such as ../x resolves outside the base and is skipped.
      if (!basePath.endsWith(File.separator))
        basePath += File.separator;
      for (;;)
        {
        ZipEntry zentry = zipIn.getNextEntry();
        if (zentry == null)
          break;
        String name = zentry.getName();
        File outFile = new File(todirectory, name);
        // Skip entries that would be written outside the target directory.
        if (!outFile.getCanonicalPath().startsWith(basePath))
          continue;
        // Directory entries only create the directory; they carry no data.
        if (zentry.isDirectory())
          { outFile.mkdirs(); continue; }
        // Unless overwrite is set, an existing file that is as new as the entry or newer is left
        // as it is.
        if (outFile.exists() && !overwrite
            && outFile.lastModified() >= zentry.getTime())
          continue; // We assume if the lastModified timestamps are equal,
                    // the files are the same.
        progressBar.setProgressText(name);
        Message.out.println(name);
        Utilities.makeDirForFilename(outFile.getAbsolutePath());
        FileOutputStream fout = new FileOutputStream(outFile);
        try
          {
          for (;;)
            {
            // ZipInputStream reads return only the current entry's bytes and end at that entry's
            // boundary, so this loop copies exactly one file.
            int nbRead = zipIn.read(buffer);
            if (nbRead <= 0)
              break;
            fout.write(buffer, 0, nbRead);
            }
          }
        finally
          { fout.close(); }
        }
      }
    finally
      {
      progressBar.dispose();
      if (zipIn != null)
        zipIn.close();
      }
    return numFiles;
    }

  private FileZip() { }

}
