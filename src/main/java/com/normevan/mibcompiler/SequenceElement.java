package com.normevan.mibcompiler;

import java.io.Serializable;

/**
 * One element of a SEQUENCE { ... }: the element's name (the key) and its syntax text (the
 * label), for example "ifIndex" and "INTEGER".
 */
public class SequenceElement implements Serializable 
{
   static final long serialVersionUID = 3071538520719048310L;

   private String key;

   private String label;

   /**
    * Package-private, so only code in com.normevan.mibcompiler creates elements; other callers
    * only read the key and the label.
    */
   SequenceElement(String key, String label)
   {
      this.key = key;
      this.label = label;
   }
   
   public String getKey()
   {
      return key;
   }
   
   public String getLabel()
   {
      return label;
   }
}
