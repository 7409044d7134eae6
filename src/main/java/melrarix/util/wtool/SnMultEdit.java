/*
 * Extends a Swing text area with snapshot-based undo and redo, find and replace, line jumping,
 * block indenting, code reformatting and a Ctrl+L completion list. Every key release passes
 * through keyReleased. It records undo entries from the baseline text in beforeText and the
 * pre-edit selection in posStart/posEnd, then runs Ctrl shortcuts and F3. Undo entries are
 * whole-text snapshots kept in two capped stacks; recordUndo merges nearby edits of the same kind,
 * while setText, paste and the block commands move the baseline. Completion starts in
 * findFunction, which takes the word before the caret and fills dispVec from keyword and function
 * lists loaded lazily from class resources, or from reflection over a resolved class. It leaves
 * szOrgWord, nFindType and szPrevFixed for displayFunc, which shows the choices and inserts the
 * pick in place of the word.
 */
package melrarix.util.wtool;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Document;

import melrarix.awt.DialogPanel;
import melrarix.util.Message;

/**
 * <p>Title: SnMultEdit</p>
 * <p>Description:多功能行编辑器</p>
 * 具有对编辑后文本的撤销功能，可设置撤销次数。
 * 可按定义文件或按包名智能选择函数或方法进行输入。
 * 从本类所在包的资源KeyWord.txt读取关键字智能选择列表，从资源FuncHelp.txt读取函数的帮助输入列表。
 * 格式化代码时，$%{ 与 %} 之间的程序块缩进一级。
 */
public class SnMultEdit extends JTextArea implements KeyListener
{
   /**
    * 撤销对象
    */
   private class UndoObject
   {
      /**
       * The full text to restore, not a diff; every undo and redo swaps in this whole string.
       */
      String text;
      /**
       * Selection reapplied after the text is restored; offsets the text can no longer hold are
       * tolerated by setUndoObj.
       */
      int sPos,ePos;
      byte undoType;//0:插入　1:删除　2:粘贴(替换)
      /**
       * Builds an entry from a text chosen by the caller; keyReleased passes the pre-edit baseline
       * here, because the document has already changed when the key release arrives.
       */
      public UndoObject(byte type,String data,int s,int e)
      {
         undoType=type;
         text=data;
         sPos=s;
         ePos=e;
      }
      /**
       * Snapshots the area's current text and selection as a type 2 entry; with a null area the
       * fields keep their defaults and a later restore uses an empty string.
       */
      public UndoObject(JTextArea jt)
      {
         if(jt!=null)
         {
            text=jt.getText();
            sPos=jt.getSelectionStart();
            ePos=jt.getSelectionEnd();
            undoType=2;
         }
      }
   }
   /**
    * Cap for both the undo and the redo stack; zero turns off recording in keyReleased and makes
    * undo and redo do nothing. Ctrl+N accepts 0 to 64.
    */
   int maxUndo=8;
   /**
    * A new cap applies from the next append; entries already stored are not trimmed here.
    */
   public void setMaxUndo(int n)
   {
      maxUndo=n;
   }

   /**
    * Receives the line-number text from displayCurLineNum; only a JLabel or JTextField is written
    * to, any other component is ignored.
    */
   private Component lineInfoFld=null;

   public void setLineInfoFld(Component fld)
   {
      lineInfoFld=fld;
   }

   /**
    * Undo snapshots, oldest first; undo pops from the end.
    */
   private Vector undoText=new Vector();
   private Vector redoText=new Vector();
   /**
    * Text as of the last recorded change; it becomes the snapshot of the next typed edit and is
    * refreshed by setText, recordUndo, paste, displayFunc and batchForword.
    */
   String beforeText;
   /**
    * Selection remembered at the end of each key release so the next edit knows where it started;
    * -1 in both means unknown, as after clearUndo.
    */
   int posStart=-1,posEnd=-1;
   /**
    * Selection start of the previous recordUndo call, used to decide whether the next edit
    * continues it.
    */
   int preActPos;
   public SnMultEdit()
   {
      this(null,null,0,0);
   }

   public SnMultEdit(String text)
   {
      this(null,text,0,0);
   }

   public SnMultEdit(int rows, int columns)
   {
      this(null, null, rows, columns);
   }

   public SnMultEdit(String text, int rows, int columns)
   {
      this(null, text, rows, columns);
   }

   /**
    * All other constructors end here with null for missing arguments. The area listens to its own
    * keys, and the tab width of 3 is also the width batchForword removes when outdenting.
    */
   public SnMultEdit(Document doc, String text, int rows, int columns)
   {
      super(doc,text,rows,columns);
      addKeyListener(this);
      setTabSize(3);
   }

   /**
    * dispVec is created with the object, so unlike the other lists it needs no null check.
    */
   protected void finalize() throws Throwable
   {
      super.finalize();
      clearUndo();
      if(keyWordsVec!=null)keyWordsVec.removeAllElements();
      if(funcVec!=null)funcVec.removeAllElements();
      if(packVec!=null)packVec.removeAllElements();
      dispVec.removeAllElements();
   }

   /**
    * Besides replacing the document, it makes the new text the undo baseline, so the next typed
    * key's entry returns to exactly this text; undo and redo restore through here too.
    */
   public void setText(String data)
   {
      super.setText(data);
      beforeText=data;
      displayCurLineNum();
   }

   /**
    * Resetting both positions to -1 makes keyReleased estimate the pre-edit selection from the
    * caret on the next recorded key.
    */
   public void clearUndo()
   {
      posEnd=posStart=-1;
      undoText.removeAllElements();
      redoText.removeAllElements();
   }

   /**
    * Puts a snapshot back as the whole text, null counting as empty, then restores its selection;
    * an offset beyond the text throws and the selection stays as setText left it.
    */
   void setUndoObj(UndoObject obj)
   {
      setText(obj.text!=null?obj.text:"");
      try
      {
         setSelectionStart(obj.sPos);
         setSelectionEnd(obj.ePos);
      }
      catch(Exception e)
      {
      }
   }

   /**
    * Selects sl characters from sP, e.g. setPos(10,3) selects offsets 10 to 13, and refreshes the
    * line display; a negative start does nothing and out-of-range offsets are swallowed.
    */
   public void setPos(int sP,int sl)
   {
      try
      {
         if(sP>=0)
         {
            setSelectionStart(sP);
            setSelectionEnd(sP+sl);
            displayCurLineNum();
         }
      }
      catch(Exception e)
      {
      }
   }

   /**
    * Pushes one entry and, when that makes the stack longer than maxUndo, drops the oldest; with
    * maxUndo 8 the ninth push removes the first entry.
    */
   void appendUndo(UndoObject undoObj)
   {
      undoText.addElement(undoObj);
      if(undoText.size()>maxUndo)
      {
         undoText.remove(0);
      }
   }
   /**
    * Coalesces keystrokes: an entry is stored only when the stack is empty, the edit type differs
    * from the newest entry, or the selection start moved more than 2 from the previous call.
    * Typing a, b, c at offsets 5, 6, 7 after an insertion entry stores nothing new, so one undo
    * removes all three; typing next at offset 20 (distance 13) stores a fresh entry.
    */
   void recordUndo(UndoObject undoObj)
   {
      int n=undoText.size();
      UndoObject ltbObj=n==0?null:(UndoObject)undoText.elementAt(n-1);

      boolean addit=ltbObj==null||undoObj.undoType!=ltbObj.undoType;
      if(!addit&&ltbObj!=null)
      {
         // Distance is measured from the previous call even when that call was merged, so steady
         // typing keeps merging.
         int dtPos=undoObj.sPos-preActPos;
         if(dtPos>2||dtPos<-2)addit=true;
      }
      preActPos=undoObj.sPos;
      if(addit)
      {
         appendUndo(undoObj);
      }
      else
         undoObj=null;
      // The baseline moves forward whether or not an entry was stored, while the stored entry
      // still holds the text from before the whole run.
      beforeText=getText();
   }

   /**
    * Saves the current state on the redo stack, dropping its oldest entry past maxUndo, then
    * restores the newest undo snapshot; an empty stack or a zero cap does nothing.
    */
   void undo()
   {
      int n=undoText.size();
      if(maxUndo>0&&n>0)
      {
         redoText.addElement(new UndoObject(this));
         if(redoText.size()>maxUndo)
            redoText.remove(0);
         setUndoObj((UndoObject)undoText.remove(n-1));
      }
   }

   /**
    * Mirror of undo: the current state goes onto the undo stack through appendUndo and the newest
    * redo snapshot is restored.
    */
   void redo()
   {
      int n=redoText.size();
      if(maxUndo>0&&n>0)
      {
         appendUndo(new UndoObject(this));
         setUndoObj((UndoObject)redoText.remove(n-1));
      }
   }

   /**
    * Last search word, kept between calls so F3 can repeat a search without a dialog.
    */
   String szFound;
   String szReplace;

   /**
    * Shows the find or the find-and-replace dialog and returns the pressed button index, or -1
    * when the confirmed search word is empty or equals the replacement. A non-empty selection
    * replaces the remembered word before the dialog opens; callers treat 0 as find or replace and
    * 1 as replace all.
    */
   int getFindOrReplaceWord(boolean isFindOnly)
   {
      int res=-1;
      String sr=getSelectedText();
      if(sr!=null&&sr.length()>0)
         szFound=sr;
      DialogPanel dPanel=new DialogPanel();
      JTextField findField=new JTextField(szFound,16);
      JTextField replaceField=null;

      if(isFindOnly)
      {
         DialogPanel.createPanel(dPanel,new String[]{"查找内容"},new Component[]{findField},10,10,5,5,5,5);
         findField.selectAll();
         res=dPanel.showDialog("查找");
      }
      else
      {
         replaceField=new JTextField("",16);
         DialogPanel.createPanel(dPanel,new String[]{"查找内容","替换为"},new Component[]{findField,replaceField},10,10,5,5,5,5);
         res=dPanel.showDialog(null,"替换",
                                             new JButton[]{
                                                    new JButton("替换"),
                                                    new JButton("全部替换"),
                                                    new JButton("取消")
                                             });
      }
      // Only the confirming buttons are validated; any other index is returned as the dialog gave
      // it.
      if(res==0||(res==1&&!isFindOnly))
      {
         szFound=findField.getText();
         if(szFound==null||szFound.length()==0)
            res=-1;
         if(replaceField!=null)
         {
            szReplace=replaceField.getText();
            if(szReplace.equals(szFound))
               res=-1;
         }
      }
      return res;
   }

   void replaceAll()
   {
      String wd=getText();
      int fl=szFound.length();
      // The loop below searches on after every substitution. A replacement containing the search
      // word is still refused.
      if(szReplace.indexOf(szFound)>=0)
      {
         Message.showErrorDialog("错误", "不能用全部替换！");
         return;
      }
      if(fl>0&&wd.indexOf(szFound)>=0)
      {
         // The snapshot goes through recordUndo as type 2, so it is not stored when the newest
         // entry is also type 2 and the selection start is within 2 of the previous call.
         recordUndo(new UndoObject(this));
         int pos=0;
         for(;;)
         {
            pos=wd.indexOf(szFound,pos);
            if(pos<0)
               break;
            wd=wd.substring(0,pos)+szReplace+wd.substring(pos+fl);
            // Scanning resumes after the inserted text. With text aXbX, word X and replacement YY:
            // the match at 1 gives aYYbX and resumes at 3; the match at 4 gives aYYbYY and resumes
            // at 6, where nothing more is found.
            pos+=szReplace.length();
         }
         setText(wd);
      }
   }

   /**
    * Runs find (Ctrl+F, or F3 when isFirst is false) or replace (Ctrl+R). Interactive replace
    * selects each next match and asks: button 0 replaces it, 1 skips it, 2 switches to replaceAll,
    * and 3 or a closed dialog stops.
    */
   void findOrReplace(boolean isReplace,boolean isFirst)
   {
      boolean isAllRep=false;
      if(isReplace)
      {
         int res=getFindOrReplaceWord(false);
         if(res==0||res==1)
         {
            if(res==1)
               replaceAll();
            else
            {
               int k=szFound.length();
               String msg="7528'"+szReplace+"'替换'"+szFound+"'?";
               String[] btn={"替换","不替换","全部替换","取消"};
               // k is the search length and stays positive, so the loop ends only through one of
               // its breaks.
               while(k>0)
               {
                  String wd=getText();
                  int endPos=getSelectionEnd();
                  if(endPos<0)
                     endPos=0;
                  int pos=wd.indexOf(szFound,endPos);
                  // Searches from the selection end and, when nothing lies after it, from the top.
                  // With text "ab ab", word ab and the selection ending at 5, the first search
                  // fails and the second selects 0 to 2; when the selection end is already 0 there
                  // is no retry and the loop stops.
                  if(pos>=endPos||(endPos>0&&(pos=wd.indexOf(szFound))>=0))
                  {
                     setPos(pos,szFound.length());
                  }
                  else
                     break;
                  res=Message.showMessageDialog("替换",msg,3,btn);
                  if(res<0||res>=3)
                     break;
                  if(res==2)
                  {
                     replaceAll();
                     break;
                  }
                  // Only a confirmed replacement takes a snapshot; the caret then sits after the
                  // inserted text, so the next search starts past it.
                  if(res==0)
                  {
                     recordUndo(new UndoObject(this));
                     replaceSelection(szReplace);
                  }
               }
            }
         }
      }
      else
      {
         // With isFirst the dialog must return 0; without it the remembered word is reused, and
         // nothing happens if no word was ever entered.
         if(!isFirst||getFindOrReplaceWord(true)==0)
            if(szFound!=null)
            {
               int endPos=getSelectionEnd();
               if(endPos<0)
                  endPos=0;
               String wd=getText();
               int pos=wd.indexOf(szFound,endPos);
               // Same wrap-around rule as replace: the next match after the selection end,
               // otherwise the first match from the top.
               if(pos>=endPos||(endPos>0&&(pos=wd.indexOf(szFound))>=0))
                  setPos(pos,szFound.length());
            }
      }
   }

   /**
    * Shows the 1-based line of the selection end; errors from the offset lookup are swallowed.
    */
   public void displayCurLineNum()
   {
      if(lineInfoFld==null)
         return;
      try
      {
         int lineNum=getLineOfOffset(getSelectionEnd())+1;
         String txt="行号："+lineNum;
         if(lineInfoFld instanceof JLabel)
            ((JLabel)lineInfoFld).setText(txt);
         else
         if(lineInfoFld instanceof JTextField)
            ((JTextField)lineInfoFld).setText(txt);
      }
      catch(Exception e)
      {
      }
   }
   public void keyTyped(KeyEvent e)
   {
   }

   public void keyPressed(KeyEvent e)
   {
   }

   /**
    * Handles each key after the document has changed: records undo for text and delete keys,
    * remembers the selection for the next edit, runs Ctrl shortcuts or F3, then refreshes the line
    * display.
    */
   public void keyReleased(KeyEvent e)
   {
      e.getComponent();
      boolean isCtrl=e.isControlDown();
      int kcode=e.getKeyCode();
      if(maxUndo>0&&!isCtrl&&!e.isActionKey())
      {
         // The key code is compared with digit, letter, space and tab characters and with each
         // character of keyStr; a match counts as typed text.
         boolean isInputAscIIStr=kcode>='0'&&kcode<='9'||
                            kcode>='a'&&kcode<='z'||
                            kcode>='A'&&kcode<='Z'||kcode==' '||
                            kcode=='\t'||keyStr.indexOf(kcode)>=0;
         // Delete and Backspace are the only keys recorded as deletions.
         boolean isDel=!isInputAscIIStr&&(kcode==KeyEvent.VK_DELETE||kcode==KeyEvent.VK_BACK_SPACE);
         if(isInputAscIIStr||isDel)
         {
            // Only when no baseline exists yet: the current, already changed text is stored as a
            // snapshot and becomes the baseline.
            if(beforeText==null)
            {
               appendUndo(new UndoObject(this));
               beforeText=getText();
            }
            else
            {
               // Without a remembered selection the pre-edit one is estimated from the caret: a
               // typed character moved it one right and Backspace one left, so the offsets are
               // shifted back; Delete leaves the caret in place. Typing at 5 leaves the caret at
               // 6, which gives 5.
               if(posStart<0&&posEnd<0)
               {
                  posStart=getSelectionStart();
                  posEnd=getSelectionEnd();
                  if(isInputAscIIStr)
                  {
                     posStart--;
                     posEnd--;
                  }
                  else
                  if(kcode==KeyEvent.VK_BACK_SPACE)
                  {
                     posStart++;
                     posEnd++;
                  }
               }
               // Type 0 for typed text, 1 for Delete or Backspace; the snapshot holds the
               // baseline, the text from before this key.
               recordUndo(new UndoObject((byte)(isInputAscIIStr?0:1),beforeText,posStart,posEnd));
            }
         }
      }
      // Every key, arrows and shortcuts included, updates the remembered selection, so the next
      // recorded edit starts where the caret was just before it.
      if(maxUndo>0)
      {
         posStart=getSelectionStart();
         posEnd=getSelectionEnd();
      }

      if(isCtrl)
      {
         // Letter key codes equal their upper-case characters, which is why the cases compare with
         // 'L', 'Z' and so on; Ctrl+L starts completion.
         switch(kcode)
         {
            case 'L':
               findFunction();
               break;
            case 'Z':
            {
               if(e.isShiftDown())
                  redo();
               else
                  undo();
            }
            break;
            case 'B':
            {
               try
               {
                  // Ctrl+B indents the selected lines by one tab, Ctrl+Shift+B removes one level.
                  batchForword(!e.isShiftDown());
               }
               catch(Exception ee)
               {
                  ee.printStackTrace();
               }
            }
            break;
            case 'R':
               findOrReplace(true,true);
            break;
            case 'F':
            {
               findOrReplace(false,true);
            }
            break;
            case 'G':
            {
               try
               {
                  // The prompt is prefilled with the current 1-based line and shows the valid
                  // range; a number past the last line reports an error, zero or below is ignored,
                  // non-numeric input throws and is swallowed. With 10 lines, entering 12 gives
                  // index 11, which is rejected.
                  int lineNum=getLineOfOffset(getSelectionEnd());
                  String num=new StringBuffer().append(lineNum+1).toString();
                  int count=getLineCount();
                  num=DialogPanel.askText("行定位","行号(1-"+count+"):",num,8);
                  if(num!=null&&num.trim().length()>0)
                  {
                     lineNum=Integer.parseInt(num)-1;
                     if(lineNum>=count)
                     {
                        Message.showErrorDialog("提示","行越界!");
                     }
                     else
                     if(lineNum>=0)
                        setPos(getLineStartOffset(lineNum),0);
                  }
               }
               catch(Exception ee)
               {
               }
            }
            break;
            case 'N':
            {
               try
               {
                  // Ctrl+N asks for a new cap; values outside 0 to 64 or non-numeric input leave
                  // it unchanged.
                  String str=new StringBuffer().append(maxUndo).toString();
                  str=DialogPanel.askText("设置撤销次数","撤消次数:",str,8);
                  if(str!=null&&str.trim().length()>0)
                  {
                     int k=Integer.parseInt(str.trim());
                     if(k>=0&&k<=64)
                        maxUndo=k;
                  }
               }
               catch(Exception ee)
               {
               }
            }
            break;
            case 'M':
            {
               try
               {
                  String line=getText();
                  if(line.length()>0)
                  {
                     // Ctrl+M reformats the whole text; the snapshot is appended directly so it
                     // never merges, and the caret returns to the start of the same line index in
                     // the result.
                     appendUndo(new UndoObject(this));
                     int lineNum=getLineOfOffset(getSelectionEnd());
                     line=formatCode(line);
                     if(line!=null)
                     {
                        setText(line);
                        setPos(getLineStartOffset(lineNum),0);
                     }
                  }
               }
               catch(Exception ee)
               {
               }
            }
            break;
         }
      }
      else
      if(kcode==KeyEvent.VK_F3)
      {
         // F3 repeats the last search without the dialog.
         findOrReplace(false,false);
      }
      displayCurLineNum();
   }

   /**
    * Records the paste as a type 2 entry holding the pre-paste baseline and the selection
    * remembered at the last key release; the entry goes straight onto the stack, without
    * recordUndo's merging or appendUndo's trimming.
    */
   public void paste()
   {
      super.paste();
      // With no remembered selection, the selection after the paste is used instead.
      if(posStart<0&&posEnd<0)
      {
         posStart=getSelectionStart();
         posEnd=getSelectionEnd();
      }
      undoText.addElement(new UndoObject((byte)2,beforeText,posStart,posEnd));
      beforeText=getText();
      posStart=getSelectionStart();
      posEnd=getSelectionEnd();
      displayCurLineNum();
   }

   /**
    * A line "alias,word" is split at its first comma into {alias, word}; without a comma the alias
    * is null. With "s3,sqlSelect3(", typing s3 and pressing Ctrl+L offers sqlSelect3(.
    */
   void addKeyWord(String keyWord)
   {
      if(keyWord==null)
         return;
      int k=keyWord.indexOf(',');
      if(k<0)
         keyWordsVec.addElement(new String[]{null,keyWord});
      else
         keyWordsVec.addElement(new String[]{keyWord.substring(0,k),keyWord.substring(k+1)});
   }

   /**
    * Fills keyWordsVec from KeyWord.txt beside this class, skipping blank lines and lines starting
    * with ';'. A missing resource or a read error adds the built-in keywords; after an error the
    * lines read so far remain as well.
    */
   void loadKeyWords()
   {
      if(keyWordsVec==null)
         keyWordsVec=new Vector();
      else
         keyWordsVec.removeAllElements();
      try
      {
         // The class object is looked up once and cached in the static ownClass, shared with
         // loadClassInfoFromFile.
         Class s=ownClass;
         if(s==null)
         {
            try
            {
               s=Class.forName("melrarix.util.wtool.SnMultEdit");
            }
            catch(ClassNotFoundException e)
            {
               throw new NoClassDefFoundError(e.getMessage());
            }
            ownClass=s;
         }
         InputStream is=s.getResourceAsStream("KeyWord.txt");
         if(is==null)
         {
            addDefaultKeyWords();
            return;
         }
         BufferedReader reader=new BufferedReader(new InputStreamReader(is));
         String line="";
         while(true)
         {
            line=reader.readLine();
            if(line==null)
               break;
            line=line.trim();
            if(line.length()>0&&line.charAt(0)!=';')
            {
               addKeyWord(line);
            }
         }
         is.close();
      }
      catch(Exception e)
      {
         addDefaultKeyWords();
      }
   }

   /**
    * Used when KeyWord.txt cannot be read; entries with a comma carry a short alias before it.
    */
   protected void addDefaultKeyWords()
   {
      addKeyWord("arrayLength(");
      addKeyWord("printlnMessage(");
      addKeyWord("while");
      addKeyWord("continue");
      addKeyWord("break");
      addKeyWord("toCur(");
      addKeyWord("isNull(");
      addKeyWord("askTextAsDouble(");
      addKeyWord("stringLeft(");
      addKeyWord("stringMid(");
      addKeyWord("stringRight(");
      addKeyWord("stringLength(");
      addKeyWord("s3,sqlSelect3(");
      addKeyWord("s1,sqlSelect1(");
      addKeyWord("s2,sqlSelect2(");
   }

   /**
    * Adds each line of FuncHelp.txt that has a dot after its first character and does not start
    * with ';' to funcVec in sorted order. funcVec must already exist; any error stops loading
    * silently.
    */
   void loadClassInfoFromFile()
   {
      try
      {
         Class s=ownClass;
         if(s==null)
         {
            try
            {
               s=Class.forName("melrarix.util.wtool.SnMultEdit");
            }
            catch(ClassNotFoundException e)
            {
               throw new NoClassDefFoundError(e.getMessage());
            }
            ownClass=s;
         }
         InputStream is=s.getResourceAsStream("FuncHelp.txt");
         if(is==null)//Can not load help file!
         {
            addDefaultClass();
            return;
         }
         BufferedReader reader=new BufferedReader(new InputStreamReader(is));
         String line="";
         while(true)
         {
            line=reader.readLine();
            if(line==null)
               break;
            line=line.trim();
            // indexOf returns -1 on an empty line, so charAt(0) is never reached for it.
            if(line.indexOf('.')>0&&line.charAt(0)!=';')
            {
               sortAddVec(funcVec,line);
            }
         }
         is.close();
      }
      catch(Exception e)
      {
      }
   }
  /**
   * Hook called when FuncHelp.txt is missing; here it adds nothing.
   */
  protected void addDefaultClass()
  {
  }

   /**
    * Ensures funcVec is loaded. With null, as findFunction passes, loading happens only on the
    * first call. With a name, the list is cleared when prePackName is set and does not contain the
    * name, and reloaded whenever it is empty.
    */
   protected void loadClassInfo(String objTxt)
   {
      if(objTxt!=null)
      {
         if(funcVec==null)
            funcVec=new Vector();
         if(prePackName!=null&&prePackName.indexOf(objTxt)<0)
         {
            funcVec.removeAllElements();
            prePackName=objTxt;
         }
         if(funcVec.size()==0)
         {
            loadClassInfoFromFile();
         }
      }
      else
      {
         if(funcVec!=null)
            return;
         funcVec=new Vector();
         loadClassInfoFromFile();
      }
   }

   /**
    * Characters whose key codes keyReleased also treats as typed text.
    */
   private static String keyStr=",.;:'\"<>?/{[]}|\\+=-_)(*&^%#$@!~\r\n";

   /**
    * Dotted names from FuncHelp.txt kept sorted by sortAddVec; findFunction matches typed words
    * against them.
    */
   protected Vector funcVec=null;
   protected Vector packVec=null;
   protected String prePackName=null;
   /**
    * Pairs of {alias or null, word}, loaded on the first completion request.
    */
   Vector keyWordsVec=null;

   /**
    * Reads the word ending at the caret by walking back to the previous keySeps character, and
    * stores the caret in posEnd as the end of the text to replace. A '.' or '(' right before the
    * caret is kept though '(' is a separator: for "x=Math.abs(" with the caret at the end the
    * result is "Math.abs(".
    */
   String getCurFunWord()
   {
      posEnd=getSelectionEnd();
      int pos=posEnd-1;
      String wd=null;
      if(pos>=0)
      {
         wd="";
         String line=getText();
         char c=line.charAt(pos);
         if(c=='.'||c=='(')
         {
            wd+=c;
            pos--;
         }
         while(pos>=0)
         {
            c=line.charAt(pos);
            if(keySeps.indexOf(c)>=0)
               break;
            wd=c+wd;
            pos--;
         }
      }
      if(wd!=null&&wd.length()>0)
      {
         char c=wd.charAt(0);
         // Null at offset 0 or when the word starts with an ASCII non-letter such as "3.5";
         // characters above 127 pass. An empty string results when the character before the caret
         // is another separator.
         if(c<128&&!(c>='a'&&c<='z')&&!(c>='A'&&c<='Z'))
            return null;
      }
      return wd;
   }

   /**
    * Separators ending the completion word and splitting formatted lines into tokens.
    */
   String keySeps=":(),|=+-*/ \t\r\n";
   /**
    * The word found before the caret; displayFunc replaces exactly its length before posEnd.
    */
   String szOrgWord;
   int nFindType;//0:normal 1:dot 2:( 3:关键字
   boolean bWordClass;
   String szClassName;

   /**
    * Candidates of the current completion request; findFunction clears it and displayFunc reads
    * it.
    */
   Vector dispVec=new Vector();
   /**
    * Text put in front of the chosen candidate, e.g. "java.lang.Math." before a member name.
    */
   String szPrevFixed;
   /**
    * Class resolved from a variable by isWordVar; when set, loadMethods lists it instead of
    * loading szClassName.
    */
   Class theClass;
   /**
    * Classes for the fixed names of getFixedWordClass, loaded by name once; they stay null when
    * loading fails.
    */
   Class tblCls;
   Class datasetCls;
   static Class ownClass;
   static Class stringClass;

   /**
    * Shows the candidates and inserts the choice. A single candidate is taken without a dialog
    * unless nFindType is 2, which only displays parameter lists and inserts nothing. Returns false
    * only for an empty list, letting findFunction try other lookups; a cancelled choice still
    * returns true.
    */
   boolean displayFunc(String shortName)
   {
      String fn=null;
      int num=dispVec.size();
      if(num==0)
         return false;
      if(num==1&&nFindType!=2)
      {
         fn=(String)dispVec.elementAt(0);
      }
      else
      {
         String[] fns=new String[num];
         for(int i=0;i<num;i++)
         {
            fns[i]=(String)dispVec.elementAt(i);
         }
         int res=DialogPanel.askChoice("帮助输入",fns);
         if(res>=0)
            fn=fns[res];
         fns=null;
      }
      if(fn==null||fn.length()==0||nFindType==2)
         return true;
      appendUndo(new UndoObject(this));
      // Keyword picks (type 3) are inserted as listed; others are cut down by getShortName, so
      // "int abs(int p1)" becomes "abs(".
      if(nFindType!=3)
         fn=getShortName(fn);
      if(szPrevFixed==null)
         szPrevFixed="";
      // A non-null shortName replaces the word whole; otherwise szPrevFixed is prefixed. With
      // szOrgWord "java.lang.Math.ab", szPrevFixed "java.lang.Math." and the pick "abs(", the 17
      // characters before posEnd become "java.lang.Math.abs(".
      String fullName=shortName!=null?shortName:szPrevFixed+fn;
      posStart=posEnd-szOrgWord.length();
      replaceRange(fullName,posStart,posEnd);
      beforeText=getText();
      return true;
   }

   String getFactParamType(Class cls)
   {
      String ptn=null;
      ptn=cls.getName();
      if(ptn!=null)
      {
         if(ptn.charAt(0)=='[')
         {
            // for primitive arrays the last index equals the number of '[' prefixes
            int tcc=ptn.length()-1;
            switch(ptn.charAt(tcc))
            {
               case 'B':
               case 'Z':
                  ptn="byte";
                  break;
               case 'C':
                  ptn="char";
                  break;
               case 'D':
                  ptn="double";
                  break;
               case 'F':
                  ptn="float";
                  break;
               case 'I':
                  ptn="int";
                  break;
               case 'J':
                  ptn="long";
                  break;
               case 'S':
                  ptn="short";
                  break;
               // Object arrays: the leading brackets are counted into tcc and cut off together
               // with the trailing ';'; the L prefix goes when the text after the last dot is
               // taken below.
               default:
               {
                  tcc=0;
                  while(tcc<ptn.length())
                  {
                     if(ptn.charAt(tcc)!='[')
                        break;
                     tcc++;
                  }
                  ptn=ptn.substring(tcc);
                  if(ptn.charAt(ptn.length()-1)==';')
                     ptn=ptn.substring(0, ptn.length()-1);
               }
            }
            // tcc holds the array depth on both branches, so one "[]" is appended per dimension.
            for(int k=0;k<tcc;k++)
            {
               ptn+="[]";
            }
         }
         int l=ptn.lastIndexOf('.');
         if(l>0)
            ptn=ptn.substring(l+1);
      }
      return ptn;
   }

   /**
    * Builds a display line "returnType name(T1 p1, T2 p2)" for one method and adds it to dispVec
    * in order; for Math.max(int, int) it is "int max(int p1, int p2)".
    */
   void addMethod(Method m)
   {
      if(m==null)
         return;
      String fn="";
      Class retCls=m.getReturnType();
      if(retCls!=null)
      {
         String retName=getFactParamType(retCls);
         if(retName!=null)
            fn+=retName+" ";
         else
            fn+="void ";
      }
      else
         fn+="void ";
      fn+=m.getName();
      Class[] clss=m.getParameterTypes();
      if(clss!=null)
      {
         fn+="(";
         for(int i=0;i<clss.length;i++)
         {
            if(i>0)
               fn+=", ";
            String ptn=getFactParamType(clss[i]);
            if(ptn!=null)
               fn+=ptn+" p"+(i+1);
         }
         fn+=")";
      }
      else
         fn+="()";
      sortAddVec(dispVec,fn);
   }

   /**
    * Lists signatures for a word ending in '(' under nFindType 2, so they are shown but not
    * inserted. If the text before the last '(' loads as a class, its public constructors are
    * listed; otherwise it splits at its last dot into class and method, and each public method of
    * that name is listed.
    */
   void loadMethodParam()
   {
      String className,result=null;
      int k=szOrgWord.lastIndexOf('(');
      // A '(' at index 0, or none, leaves the whole word as the class name.
      if(k<=0)
         k=szOrgWord.length();
      className=szOrgWord.substring(0,k);

      Class wclass=null;

      if(funcVec.contains(className))
      {
      }
      else
      try
      {
         wclass=Class.forName(className);
      }
      catch(Exception e2)
      {//check memberName
         // For "java.lang.Math.max(" the first load fails, so className becomes java.lang.Math and
         // result max.
         k=className.lastIndexOf('.');
         if(k<0)
            return;
         result=className.substring(k+1);
         className=className.substring(0,k);
         if(result.length()==0)
            return;
      }

      try
      {
         if(wclass==null)
         {
            try
            {
               wclass=Class.forName(className);
            }
            catch(Exception e2)
            {
               // A prefix that is not a class name may be a variable, resolved by getWordClass
               // from assignments above the caret.
               wclass=getWordClass(szOrgWord);
               if(wclass==null)
                  return;
            }
         }
         if(result==null)
         {
            Constructor[] cons=wclass.getConstructors();
            if(cons!=null)
            for(int i=0;i<cons.length;i++)
            {
               Class[] clss=cons[i].getParameterTypes();
               String fn="";
               // A constructor without parameters is shown as "<无参数>" so its entry is not empty.
               if(clss!=null&&clss.length!=0)
               {
                  for(int j=0;j<clss.length;j++)
                  {
                     if(j>0)
                        fn+=", ";
                     String ptn=getFactParamType(clss[j]);
                     if(ptn!=null)
                        fn+=ptn+" p"+(j+1);
                  }
               }
               else
                  fn+="<无参数>";
               sortAddVec(dispVec,fn);
            }
         }
         else
         {
            Method[] methods=wclass.getMethods();
            if(methods!=null)
            for(int i=0;i<methods.length;i++)
            {
               if(result!=null&&result.equals(methods[i].getName()))
               {
                  addMethod(methods[i]);
               }
            }
         }
         displayFunc(null);
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Reduces a signature to what gets inserted: the name and '(' only, plus ')' when nothing else
    * follows. "int abs(int p1)" gives "abs(", "void gc()" gives "gc()"; a name without '(' after
    * its first character is returned unchanged.
    */
   String getShortName(String fName)
   {
      if(fName==null)
         return fName;
      int k=fName.indexOf('(');
      if(k>0)
      {
         String endName=ltrim(fName.substring(k+1));
         fName=fName.substring(0,k+1);
         k=fName.lastIndexOf(' ');
         if(k>0)
            fName=fName.substring(k+1);
         if(")".equals(endName))
            fName+=')';
      }
      return fName;
   }

   /**
    * Inserts fName before the first entry whose short name sorts after its own, keeping the vector
    * ordered by short name with equal names in arrival order.
    */
   void sortAddVec(Vector vec,String fName)
   {
      String newName=getShortName(fName);
      for(int i=0;i<vec.size();i++)
      {
         String fn=(String)vec.elementAt(i);
         fn=getShortName(fn);
         if(fn.compareTo(newName)>0)
         {
            vec.insertElementAt(fName,i);
            return;
         }
      }
      vec.addElement(fName);
   }

   /**
    * Lists public fields and methods of theClass, or of the class named szClassName, whose names
    * start with the typed filter, ignoring case. The filter follows the last dot when theClass is
    * set, otherwise the character after the class name: "java.lang.Math.ab" gives "ab",
    * "java.lang.Math." gives none and lists every member.
    */
   void loadMethods()
   {
      bWordClass=true;
      String prompt=null;
      int k=theClass!=null?szOrgWord.lastIndexOf('.'):szClassName.length();
      if(szOrgWord.length()>k)
      {
         prompt=szOrgWord.substring(k+1);
         prompt=prompt.toLowerCase();
         if(prompt.length()==0)
            prompt=null;
      }
      try
      {
         Class wclass=theClass!=null?theClass:Class.forName(szClassName);
         Field[] fields=wclass.getFields();
         if(fields!=null)
         {
            for(int i=0;i<fields.length;i++)
            {
               String fn=fields[i].getName();
               if(prompt==null||((fn.toLowerCase()).startsWith(prompt)))
                  sortAddVec(dispVec,fn);
            }
         }
         Method[] methods=wclass.getMethods();
         if(methods!=null)
         for(int i=0;i<methods.length;i++)
         {
            if(prompt==null||((methods[i].getName().toLowerCase()).startsWith(prompt)))
            {
               addMethod(methods[i]);
            }
         }
         displayFunc(null);
      }
      catch(Exception e)
      {
         // A class that cannot be loaded ends in an error dialog naming it.
         Message.showErrorDialog("错误","无效的类名'"+szClassName+"'!");
      }
   }

   /**
    * Ctrl+L completion. A word without a dot is matched against keywords and function names and
    * inserted as chosen. A dotted word is matched case-insensitively against funcVec, completing
    * the next name segment or listing members of a full class name; if that finds nothing it tries
    * a variable, then the word as a class name.
    */
   void findFunction()
   {
      theClass=null;
      szOrgWord=getCurFunWord();
      int len=0;
      String wd=szOrgWord;
      if(wd!=null)
         len=wd.length();
      if(len==0)
      {
         return;
      }
      if(wd.indexOf('.')<0)
      {
         int n=0;
         if(keyWordsVec==null)
         {
            loadKeyWords();
         }
         n=keyWordsVec.size();
         dispVec.removeAllElements();
         if(n>0)
         {
            szPrevFixed="";
            for(int i=0;i<n;i++)
            {
               String[] kws=(String[])keyWordsVec.elementAt(i);
               // A keyword matches when its alias or its word starts with the typed text,
               // case-sensitively; only the word is listed.
               if(kws[0]!=null&&(kws[0].startsWith(wd))||kws[1].startsWith(wd))
                  dispVec.addElement(kws[1]);
            }
         }
         if(wd.length()>0)
         {
            loadClassInfo(null);
            if(funcVec.size()>0)
            {
               for(int i=0;i<funcVec.size();i++)
               {
                  String fn=(String)funcVec.elementAt(i);
                  // Function names match on the part after their last dot but are listed whole.
                  int k=fn.lastIndexOf('.');
                  String fName=k<=0?fn:fn.substring(k+1);
                  if(fName.startsWith(wd))
                     dispVec.addElement(fn);
               }
            }
         }
         nFindType=3;
         displayFunc(null);
         return;
      }
      loadClassInfo(null);
      dispVec.removeAllElements();
      int n=funcVec.size();
      if(n>0)
      {
         char c=wd.charAt(len-1);
         // A trailing '.' asks for members (1), a trailing '(' for parameters (2), anything else
         // for a partial name (0); the trailing character is dropped and the rest upper-cased for
         // matching.
         nFindType=(c=='.')?1:(c=='(')?2:0;
         if(nFindType>0)
            wd=wd.substring(0,len-1);
         wd=wd.toUpperCase();
         int k;
         bWordClass=false;
         szClassName=null;
         szPrevFixed=null;
         // endPos marks where the segment being completed starts in the typed word: the last dot
         // for a partial name, the full length after a trailing dot.
         int endPos=nFindType<=0?szOrgWord.lastIndexOf('.'):len;
         boolean isDotEnd=szOrgWord.charAt(len-1)=='.';
         if(nFindType==0&&isDotEnd)
            endPos--;
         if(nFindType==2)
         {
            loadMethodParam();
            return;
         }
         boolean isFirstWhenCharedName=false;
         String szlastFixed=null;
         String lastRightFixed=null;
         int ccount=0;
         for(int i=0;i<n;i++)
         {
            szClassName=(String)funcVec.elementAt(i);
            String szClassNameU=szClassName.toUpperCase();
            int l=wd.length();
            int l1=szClassNameU.length();
            // An entry that equals the typed word, or is followed in it by a dot, is a full class
            // name, so its members are listed instead of name segments.
            if(l>=l1&&wd.startsWith(szClassNameU))
            {
               if(l==l1&&nFindType>0||l>l1&&wd.substring(l1).indexOf('.')==0)
               {
                  szPrevFixed=szClassName+".";
                  loadMethods();
                  return;
               }
            }
            if(isFirstWhenCharedName)
            {
               // Matching entries are taken as one run; the first non-match after a match ends the
               // scan.
               if(!szClassNameU.startsWith(wd))
                  break;
            }
            if(szClassNameU.startsWith(wd))
            {
               isFirstWhenCharedName=true;
               String fixedName=szClassName.substring(endPos);
               // After a trailing dot, an entry whose text continues with another dot at that
               // point is skipped.
               if(isDotEnd&&fixedName.charAt(0)=='.')
                  continue;
               if(fixedName.charAt(0)=='.')
                  fixedName=fixedName.substring(1);
               k=fixedName.indexOf('.');
               if(k>0)
                  fixedName=fixedName.substring(0,k);
               // szlastFixed narrows to the longest common prefix of matching entries only while
               // fewer than two distinct segments have been counted.
               if(ccount>1)
                  ;
               else
               if(szlastFixed==null)
               {
                  szlastFixed=szClassName;
               }
               else
               if(!szClassName.startsWith(szlastFixed))
               {
                  k=0;
                  l1=szClassName.length();
                  for(k=0;k<szlastFixed.length();k++)
                  {
                     if(k>=l1)
                        break;
                     if(szlastFixed.charAt(k)!=szClassName.charAt(k))
                        break;
                  }
                  szlastFixed=szClassName.substring(0,k);
               }
               // Consecutive duplicates add their segment once; ccount counts the distinct
               // segments.
               if(!fixedName.equals(lastRightFixed))
               {
                  lastRightFixed=fixedName;
                  ccount++;
                  sortAddVec(dispVec,fixedName);
                  if(szPrevFixed==null)
                  {
                     // The typed text up to endPos, ending in a dot, is prefixed to the chosen
                     // segment: typing "melrarix.u" gives "melrarix." and choosing util inserts
                     // "melrarix.util".
                     szPrevFixed=szClassName.substring(0,endPos);
                     if(szPrevFixed.charAt(endPos-1)!='.')
                        szPrevFixed+='.';
                  }
               }
            } //startsWith
         }
         // With one distinct segment the common prefix replaces the word: entries a.b.Cx.f and
         // a.b.Cx.g with "a.b.C" typed give "a.b.Cx.".
         if(displayFunc(ccount>1?null:szlastFixed))
            return;
      }
      // Nothing matched, so the word may be a variable whose class an earlier assignment reveals.
      if(isWordVar())
         return;
      try
      {
         // Last resort: the word without its trailing '.' or '(', or up to its last dot, must load
         // as a class; then parameters or members are listed. Any failure ends quietly.
         char c=szOrgWord.charAt(len-1);
         if(c=='.'||c=='(')
            szClassName=szOrgWord.substring(0,len-1);
         else
         {
            int k=szOrgWord.lastIndexOf('.');
            szClassName=szOrgWord.substring(0,k);
         }
         Class.forName(szClassName);
         if(c=='(')
         {
            nFindType=2;
            loadMethodParam();
         }
         else
         {
            szPrevFixed=szClassName+".";
            loadMethods();
         }
      }
      catch (Exception e)
      {
      }
   }

   /**
    * Maps fixed script names to classes: thisTable and tbl followed by an integer, such as tbl3,
    * give the table class; thisDataSet and dataSet followed by an integer give the data set class.
    * A prefix without a number, such as tblX, gives null.
    */
   Class getFixedWordClass(String szWord)
   {
      if(szWord==null)
         return null;
      try
      {
         if(tblCls==null)
            tblCls=Class.forName("melrarix.table.Table");
         if(datasetCls==null)
            datasetCls=Class.forName("com.borland.dx.dataset.DataSet");
      }
      catch(Exception e)
      {
      }
      if(szWord.equals("thisTable"))
         return tblCls;
      if(szWord.equals("thisDataSet"))
         return datasetCls;
      if(szWord.startsWith("tbl"))
      {
         try
         {
            Integer.parseInt(szWord.substring(3));
            return tblCls;
         }
         catch(Exception e)
         {
         }
         return null;
      }
      if(szWord.startsWith("dataSet"))
      {
         try
         {
            Integer.parseInt(szWord.substring(7));
            return datasetCls;
         }
         catch(Exception e)
         {
         }
         return null;
      }
      return null;
   }

   /**
    * Line above which getWordClass searches; -1 means the caret's line. Nested lookups set it to
    * the assignment line and restore it.
    */
   int searchLine=-1;

   /**
    * Finds the class of the part before the last dot and sets szPrevFixed to that part plus a dot.
    * A dotted part loads as a class name; a plain name is checked against the fixed names, then
    * "name = ..." lines are searched upward. A string literal gives String, "new X(" loads X, and
    * "expr.method(" resolves expr further up and returns the return type of the first public
    * method so named.
    */
   Class getWordClass(String szWord)
   {
      int i=szWord.lastIndexOf('.');
      // A last dot at index 0 or 1 gives null, so a one-letter prefix as in "s.len" is never
      // resolved.
      if(i<=1)
         return null;
      szWord=szWord.substring(0,i);
      if(szWord.indexOf('.')>=0)
      {
         Class cls=null;
         try
         {
            cls=Class.forName(szWord);
         }
         catch(Exception e)
         {
         }
         szPrevFixed=szWord+".";
         return cls;
      }
      try
      {
         int lnNum=searchLine>=0?searchLine:getLineOfOffset(getSelectionEnd());
         lnNum--;
         int wdlen=szWord.length();
         szPrevFixed=szWord+".";
         Class cls=getFixedWordClass(szWord);
         if(cls!=null)
            return cls;
         while(lnNum>=0)
         {
            int k=getLineStartOffset(lnNum);
            String line=getText(k,getLineEndOffset(lnNum)-k);
            line=ltrim(line);
            // The line must start with the name followed, after spaces, by '='; other lines are
            // passed over.
            if(line.startsWith(szWord))
            {
               line=line.substring(wdlen);
               line=ltrim(line);
               if(line.length()!=0&&line.charAt(0)=='=')
               {
                  line=ltrim(line.substring(1));
                  if(line.charAt(0)=='"')
                  {//字符串是String
                     Class s=stringClass;
                     if(s==null)
                     {
                        try
                        {
                           s=Class.forName("java.lang.String");
                        }
                        catch(ClassNotFoundException e)
                        {
                           throw new NoClassDefFoundError(e.getMessage());
                        }
                        stringClass=s;
                     }
                     return s;
                  }
                  if(line.startsWith("new"))
                  {
                     line=line.substring(3);
                     if(line.charAt(0)!=' '&&line.charAt(0)!='\t')
                        return null;
                     line=ltrim(line);
                     int k2=line.indexOf('(');
                     if(k2<=0)
                        return null;
                     return Class.forName(line.substring(0,k2));
                  }
                  else
                  {
                     k=line.lastIndexOf('.');
                     int m=line.indexOf('(');
                     if(k>=0&&m>=0&&k<=m)
                     {
                        // The nested call rewrites szPrevFixed and searchLine, so both are saved
                        // and put back; for "n = list.size()" the class found for list yields the
                        // return type of size.
                        String preCls=szPrevFixed;
                        String preWord=line.substring(0,k+1);
                        String methName=line.substring(k+1,m);
                        int preLine=searchLine;
                        searchLine=lnNum;
                        Class cls1=getWordClass(preWord);
                        searchLine=preLine;
                        if(cls1==null)
                           return null;
                        Method[] methods=cls1.getMethods();
                        if(methods!=null)
                        for(int j=0;j<methods.length;j++)
                        {
                           if(methName.equals(methods[j].getName()))
                           {
                              szPrevFixed=preCls;
                              return methods[j].getReturnType();
                           }
                        }
                     }
                     else
                        return null;
                  }
               }
            }
            lnNum--;
         }
      }
      catch(Exception e)
      {
      }
      return null;
   }

   boolean isWordVar()
   {
      theClass=getWordClass(szOrgWord);
      if(theClass==null)
         return false;
      loadMethods();
      return true;
   }

   /**
    * Indents (addTab) or outdents each line touched by the selection, then selects those lines. A
    * snapshot is pushed first and removed again when nothing changed; an empty selection does
    * nothing.
    */
   void batchForword(boolean addTab) throws Exception
   {
      posStart=getSelectionStart();
      posEnd=getSelectionEnd();
      if(posStart==posEnd)
         return;
      int beginLine=getLineOfOffset(posStart);
      int endLine=getLineOfOffset(posEnd);
      boolean canUndo=false;
      if(beginLine>endLine)
      {
        int k=beginLine;
        beginLine=endLine;
        endLine=k;
      }
      undoText.addElement(new UndoObject(this));
      int lineCount=getLineCount()-1;
      int newStart=0,newEnd=0;
      for(int i=beginLine;i<=endLine;i++)
      {
         int iLineStart=getLineStartOffset(i);
         int iLineEnd=getLineEndOffset(i);
         // When the selection ends on the final line, each line's range stops one character short
         // of its end offset; the same range is read and replaced, so that character stays.
         if(lineCount==endLine)//最后一行不选,不足一行
            iLineEnd--;
         String line=getText(iLineStart,iLineEnd-iLineStart);
         if(!addTab)
         {
            int k=getTabSize();
            int l=0;
            int tabCount=0;
            // Removes at most one level: spaces up to the tab size, or one tab, with spaces read
            // before the tab put back. With tab size 3, "  \tx" becomes "  x", "\tx" becomes "x"
            // and "    x" becomes " x".
            while(l<k&&line.length()>0)//最多删一个Tab
            {
               char c=line.charAt(0);
               if(c==' ')
               {
                  l++;
                  line=line.substring(1);
               }
               else
               if(c=='\t')
               {
                  tabCount++;
                  l+=k;
                  line=line.substring(1);
                  if(l!=1)
                  {
                     for(int j=0;j<l-k;j++)
                     {
                        line=" "+line;
                     }
                  }
               }
               else
                  break;
            }
            if(l>0)
               canUndo=true;
         }
         else //add
         {
            line="\t"+line;
            canUndo=true;
         }
         if(canUndo)
         {
            try
            {
              replaceRange(line,iLineStart,iLineEnd);
            }
            catch(Exception e)
            {
            }
         }
         // Offsets are read after the replacement, so the new selection matches the changed lines.
         if(i==beginLine)
            newStart=getLineStartOffset(i);
         if(i==endLine)
            newEnd=getLineEndOffset(i)-1;
      }
      // canUndo is only ever set to true, so one changed line keeps the snapshot; the cap is
      // applied here because the entry was pushed without appendUndo.
      if(!canUndo)
         undoText.remove(undoText.size()-1);
      else
      {
         try
         {
            setSelectionStart(newStart);
            setSelectionEnd(newEnd);
         }
         catch(Exception e)
         {
            e.printStackTrace();
         }
         if(undoText.size()>maxUndo)
            undoText.remove(0);
         beforeText=getText();
      }
   }

   /**
    * Strips leading spaces and tabs only; null is returned as is and an all-blank line becomes "".
    */
   public String ltrim(String text)
   {
      if(text==null)
         return text;
      int maxl=text.length();
      int i=0;
      while(i<maxl&&(text.charAt(i)==' '||text.charAt(i)=='\t'))
         i++;
      if(i!=maxl)
         text=text.substring(i);
      else
         text="";
      return text;
   }

   /**
    * A level of zero or less adds no tabs.
    */
   public void appendLine(StringBuffer buf,String line,int lineLevel)
   {
      for(int i=0;i<lineLevel;i++)
      {
         buf.append('\t');
      }
      if(line!=null)
         buf.append(line);
      buf.append("\n");
   }

   /**
    * Re-indents script text with one tab per level. if without then, for, while, proc and 制凭证 open
    * a level; elif and else sit one level out; endif, end followed by a block word, and %} close
    * one; a line containing $%{ opens one. Comments and blank lines keep the level, and every
    * output line ends in a newline: "if a>1\nx=1\nendif" gives "if a>1\n\tx=1\nendif\n".
    */
   public String formatCode(String text)
   {
      StringBuffer buf=new StringBuffer();
      int k;
      int lineLevel=0;
      boolean isComLine=false;
      while(text.length()>0)
      {
         k=text.indexOf('\n');
         String line;
         if(k>=0)
         {
            line=text.substring(0,k);
            text=text.substring(k+1);
         }
         else
         {
            line=text;
            text="";
         }
         line=ltrim(line);
         // Lines starting with "//" are copied at the current level without parsing.
         if(line.startsWith("//"))
         {
            appendLine(buf,line,lineLevel);
            continue;
         }
         k=line.indexOf("/*");
         if(k==0)
            isComLine=true;
         if(isComLine||line.length()==0)
         {
            if(isComLine)
            {
               k=line.indexOf("*/");
               if(k>=0)
                  isComLine=false;
            }
            appendLine(buf,line,lineLevel);
            continue;
         }
         if(k>0&&line.charAt(k-1)!='/')
            isComLine=true;
         k=line.indexOf("*/");
         if(k>=0)
            isComLine=false;
         // $%{ counts only after the line's first character.
         if(line.indexOf("$%{")>0)
         {
            appendLine(buf,line,lineLevel);
            lineLevel++;
            continue;
         }
         if(line.startsWith("%}"))
         {
            lineLevel--;
            appendLine(buf,line,lineLevel);
            continue;
         }
         StringTokenizer tokens;
         String s;
         // A leading '#' is ignored when taking the first word.
         if(line.charAt(0)=='#')
            tokens=new StringTokenizer(line.substring(1),keySeps);
         else
            tokens=new StringTokenizer(line,keySeps);
         boolean isChanged=true;
         if(!tokens.hasMoreElements())
         {
            appendLine(buf,line,lineLevel);
            continue;
         }
         String token=tokens.nextToken();
         if(token==null)
         {
            appendLine(buf,line,lineLevel);
            continue;
         }
         token=token.toLowerCase();
         if(token.equals("if"))
         {
            token=line.toLowerCase();
            isChanged=true;
            appendLine(buf,line,lineLevel);
            isChanged=true;
            // An if whose line also has the word then is single-line and opens no level: after "if
            // a>1 then x=1" the next line keeps the same level.
            while(tokens.hasMoreElements())
            {
               s=tokens.nextToken();
               if("then".equalsIgnoreCase(s))
               {
                  isChanged=false;
                  break;
               }
            }
            if(isChanged)
               lineLevel++;
            continue;
         }
         if(token.equals("for")||token.equals("while")||token.equals("proc")||token.equals("制凭证"))
         {
            appendLine(buf,line,lineLevel);
            lineLevel++;
            continue;
         }
         if(token.equals("elif")||token.equals("else"))
         {
            lineLevel--;
            appendLine(buf,line,lineLevel);
            lineLevel++;
            continue;
         }
         if(token.equals("endif"))
         {
            lineLevel--;
            appendLine(buf,line,lineLevel);
            continue;
         }
         if(token.equals("end"))
         {
            // The word after end is compared case-sensitively with the lower-case block words.
            if(tokens.hasMoreElements())
            {
               s=tokens.nextToken();
               if("if".equals(s)||"while".equals(s)||"proc".equals(s)||"制凭证".equals(s))
                  lineLevel--;
            }
            appendLine(buf,line,lineLevel);
            continue;
         }
         appendLine(buf,line,lineLevel);
      }
      return buf.toString();
   }

}
