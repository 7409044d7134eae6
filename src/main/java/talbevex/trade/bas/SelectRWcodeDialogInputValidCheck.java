package talbevex.trade.bas;

import java.util.Vector;

import javax.swing.JList;

import melrarix.awt.DialogInputValidCheck;

public class SelectRWcodeDialogInputValidCheck implements DialogInputValidCheck
{
 final JList choiceList;
 final Vector rbcodeList;
 final int NRbcodeList;
 public SelectRWcodeDialogInputValidCheck(JList choiceList, Vector rbcodeList,int NRbcodeList)
 {
  this.choiceList   = choiceList;
  this.rbcodeList   = rbcodeList;
  this.NRbcodeList  = NRbcodeList;
 }

 public boolean isValid()
 {
  int prePremission = -1;
  int noMust=0;
  // rbcodeList holds NRbcodeList entries per choice; offset 2 is read as prm and offset 3 as must,
  // both Short.
  for (int i=0; i<rbcodeList.size(); i+=NRbcodeList)
  {
   int must =((Short)rbcodeList.elementAt(i+3)).intValue();
   int prm  =((Short)rbcodeList.elementAt(i+2)).intValue();
   boolean sel = choiceList.isSelectedIndex(i/NRbcodeList);
   // A choice with must below 2 has to be selected, or the check fails.
   if (must<2 && !sel) return false;
   if (prePremission!=prm)
   {
    prePremission = prm;
   }
   // Each selected entry is counted.
   if (sel)
    noMust++;
  }// for
  // Once the loop ends this fails when the last prm seen is 1 or more and no entry is selected.
  if (prePremission>=1 && noMust==0)
   return false;
  return true;
 }
}
