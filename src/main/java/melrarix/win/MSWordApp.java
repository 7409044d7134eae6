/*
 * Fills a Word template through the JACOB ActiveX bridge. Word comments whose anchored text is
 * wrapped in a prefix and suffix are treated as formulas for a Tac interpreter; each one is parsed
 * and executed, and the commented text is replaced by its result. The constructor starts Word and
 * caches its Documents collection, and every open goes through that collection. createDocument
 * opens the template, runs executeCellTac, visits each table, saves to the target path, and closes
 * the document unless Word is visible. close quits Word only when it is hidden, while quit always
 * does.
 */
package melrarix.win;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import melrarix.tac.Tac;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

public class MSWordApp
{
    public MSWordApp(boolean visible)
    {
        wordApp = new ActiveXComponent("Word.Application");
        // The Visible flag set here is read again later: createDocument and close use it to decide
        // whether to leave the document and the application open.
        wordApp.setProperty("Visible",new Variant(visible));
        documents = wordApp.getProperty("Documents").toDispatch();
    }
    
    public ActiveXComponent getWordApp()
    {
        return wordApp;
    }
    
    public Dispatch getDocuments()
    {
        return documents;
    }
    
    /**
     * Returns the document after SaveAs, or null when the save dialog is cancelled or formula
     * parsing fails. A null tm is replaced by a fresh Tac, so a template can still be filled
     * without a prepared context.
     */
    public Dispatch createDocument(String fromFile,Tac tm,String toFile)
        throws IOException
    {
        if (toFile == null) {
            // When no target path is given, a modal Save dialog on the main frame asks for one,
            // pre-filled with a default name and filtered to .doc files.
            FileDialog fileDialog
                = new FileDialog(MainApp.getMainAppFrame(),"保存到",FileDialog.SAVE);
            fileDialog.setFile("$WORDTMPDOC$.doc");
            fileDialog.setFilenameFilter(new FileNameLikeFileFilter("*.doc"));
            fileDialog.show();
            // A null file or directory from the dialog means the user cancelled.
            if (fileDialog.getFile() == null
                || fileDialog.getDirectory() == null) {
                return null;
            }
            File oFile = new File(fileDialog.getDirectory(),fileDialog.getFile());        
            toFile = oFile.getPath();
            System.out.println("toFile="+toFile);
        }
        if (toFile == null) {
            return null;
        }
        if (tm == null) {
            tm = new Tac();
        }
        byte[] marker = {0x1f};
        // Opens the template with ReadOnly set to -1, which is COM's true. The filled result is
        // written only through SaveAs to toFile.
        Dispatch doc = Dispatch.call(documents,"Open",fromFile,
            null,new Variant(-1)).toDispatch();
        if (!executeCellTac(doc,tm,"#","#")) {
            return null;
        }
        createDocumentTables(doc,tm);
        Dispatch.call(doc,"SaveAs",toFile);
        // A visible Word keeps the saved document open for the user. A hidden one closes it, so
        // the returned Dispatch then refers to a closed document.
        if (!wordApp.getProperty("Visible").getBoolean()) {            
            Dispatch.call(doc,"Close");
        }
        return doc;
    }
    
    /**
     * Works in three passes over the comments: collect the formulas, have tm parse and run them,
     * then write the results. The arrays are indexed by comment position i, which is 0-based while
     * Word's Item is 1-based, so slots for non-formula comments stay null and are skipped later.
     * Returns false only when parsing fails, and nothing in the document has been changed at that
     * point; execution errors are reported through Message and the run continues.
     */
    static boolean executeCellTac(
        Dispatch doc,Tac tm,String prefix,String suffix)
        throws IOException
    {
        Dispatch docComments = Dispatch.get(doc,"Comments").toDispatch(); 
        int docCommentsCount = Dispatch.get(docComments,"Count").toInt();
        Dispatch[]            ranges             = new Dispatch[docCommentsCount];
        String[]              texts              = new String[docCommentsCount];
        String[]              cellNames          = new String[docCommentsCount];
        // k counts only matching comments and gives the 1-based formula numbers used in names and
        // messages. For example, if comments 1 and 3 match, they are named as formulas 1 and 2.
        for (int k=0,i=0;i<docCommentsCount;i++) {
            Dispatch item = Dispatch.call(docComments,"Item", new Variant(i+1)).toDispatch();
            Dispatch docCommentRange = Dispatch.get(item,"Scope").toDispatch();
            String docCommentString = Dispatch.get(docCommentRange,"Text").getString();
            if (docCommentString == null) {
                continue;
            }
            docCommentString = docCommentString.trim();
            if (docCommentString.startsWith(prefix) && docCommentString.endsWith(suffix)) {
                // The formula is the comment's own text (its Range), while the Scope range is kept
                // as the place where the result will be written.
                Dispatch itemTextRange = Dispatch.get(item,"Range").toDispatch();
                ranges[i] = docCommentRange;
                texts[i] = null;
                cellNames[i] = "第"+(k+1)+"个公式";
                {
                    // 批注各段落文本以换行拼接
                    String s = null;
                    Dispatch paragraphs = Dispatch.get(itemTextRange,"Paragraphs").toDispatch();
                    int paraCount = Dispatch.get(paragraphs,"Count").toInt();
                    // Paragraph texts are joined with "\n" between them, so paragraphs "a" and "b"
                    // give "a\nb". A comment with no paragraphs leaves its slot null.
                    for (int j=0;j<paraCount;j++) {                        
                        Dispatch para = Dispatch.call(paragraphs,"Item", new Variant(j+1)).toDispatch();
                        Dispatch re = Dispatch.get(para,"Range").toDispatch();
                        String t = Dispatch.get(re,"Text").getString();
                        if (s == null) {
                            s = t;
                        } else {
                            s = s 
                                + "\n" 
                                + t;
                        }
                    }
                    texts[i] = s;
                }
                k++;
            }
        }
        tm.setExtFormulaText(cellNames,texts);
        if (tm.yaccParse()<0) {
            return false;
        }
        // extAddrs is read with the same index i as the arrays passed to setExtFormulaText. An
        // address of 0 or less runs nothing and leaves the result slot null.
        int[] extAddrs = tm.getExtFormulaTextAddr();
        Object[] cacheTexts = new Object[docCommentsCount];
        for (int k=0,i=0;i<docCommentsCount;i++) {
            if (ranges[i]==null) {
                continue;
            }
            int addr = extAddrs[i];
            if (addr>0) {
                // The expression value is cleared before each run, so a formula that produces no
                // value cannot inherit the previous formula's result.
                tm.clearExprValue();
                if (!tm.execute(addr,-1,true)) {
                    Message.out.println("文档中第"+(k+1)+"个公式执行有错");
                }
                Object cell = tm.getExprValue();
                // Numbers go through Utilities.format and dates through Utilities.dateToString.
                // Any other value is written later through toString.
                if (cell instanceof BigDecimal) {
                    cell = Utilities.format((BigDecimal)cell,2,6,
                        true);
                } else if (cell instanceof java.util.Date) {
                    cell = Utilities.dateToString((java.util.Date)cell);
                }
                cacheTexts[i] = cell;
            }
            // k advances even when there is no address, which keeps the numbering in step with the
            // first pass.
            k++;
        }
        // 要逆向，否则出错
        for (int i=docCommentsCount-1;i>=0;i--) {
            if (ranges[i]==null) {
                continue;
            }
            // A null result writes an empty string, so the formula's anchor text is removed even
            // when evaluation gave nothing.
            Dispatch.put(ranges[i],"Text",cacheTexts[i]!=null
                ?cacheTexts[i].toString():"");
            {
                // The comment is fetched again by position and deleted, so the saved document
                // carries no formula comments.
                Dispatch item = Dispatch.call(docComments,
                    "Item", new Variant(i+1)).toDispatch();
                Dispatch.call(item,"Delete");
            }
        }
        return true;
    }
    
    static void createDocumentTables(Dispatch doc,Tac tm)
    {
        // Each table is fetched by its 1-based index and handed to createDocumentTable, which only
        // logs its row count.
        Dispatch tables = Dispatch.get(doc,"Tables").toDispatch();
        int tc = Dispatch.get(tables,"Count").toInt();
        System.out.println("tables.Count="+tc);
        for (int t=0;t<tc;t++) {
            Dispatch table = Dispatch.call(tables,"Item", new Variant(t+1)).toDispatch();
            createDocumentTable(table,tm);
        }
    }
    
    static void createDocumentTable(Dispatch table,Tac tm)
    {
        Dispatch rows = Dispatch.get(table,"Rows").toDispatch();
        int rc = Dispatch.get(rows,"Count").toInt();
        System.out.println("rowCount="+rc);
    }
    
    public Dispatch openDocument(String doc,boolean readOnly)
    {
        // ReadOnly is passed as -1 for true and 0 for false. The document is not tracked here, so
        // the caller must close it.
        return Dispatch.call(documents,"Open",doc,null,new Variant(readOnly?-1:0)).toDispatch();
    }
    
    public void close()
    {
        try {
            if (!wordApp.getProperty("Visible").getBoolean()) {            
                wordApp.invoke("Quit",new Variant[0]);
            }
        } catch (Throwable t) {
        }
    }
    
    public void quit()
    {
        try {
            wordApp.invoke("Quit",new Variant[0]);
        } catch (Throwable t) {
        }
    }
    
    /**
     * Calls close when the instance is garbage-collected, which asks a hidden Word to quit. When
     * this happens depends on the collector.
     */
    protected void finalize()
        throws Throwable
    {
        close();
    }
    
    public static void main(String[] args)
        throws Exception
    {
        // A manual run with Word visible: it defines two global variables for the formulas and
        // fills a template. toFile is null, so the target path is asked for through the dialog.
        MSWordApp aApp = new MSWordApp(true);
        Tac tm = new Tac();
        tm.addDefaultGlobalVar("x1","aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        tm.addDefaultGlobalVar("x2","abcdef");
        aApp.createDocument("c:\\1\\1.doc",tm,null);
    }

    /////////////////////////////////// Instances ///////////////////////////////////
    
    private final ActiveXComponent wordApp;
    private final Dispatch documents;
}
