/*
 * Parses one enumeration item written as label(number), optionally followed by a comma, into its
 * two parts, and rebuilds that text form for display.
 */
package com.normevan.mibcompiler;

import java.io.Serializable;

public class EnumElement implements Serializable 
{
   static final long serialVersionUID = -5937397624763359722L;

   private String data;

   private String key;
   
   protected EnumElement()
   {
   }

   EnumElement(String value) throws SyntaxError
   {
      // For example, "up(1)," loses the comma, then the closing paren, giving "up(1"; the open
      // paren at index 2 splits it into key "1" and data "up". The comma must go first, or the
      // paren check would fail.
      String v = value;
      if (v.endsWith(","))
         v = v.substring(0, v.length() - 1);
      if (v.endsWith(")"))
         v = v.substring(0, v.length() - 1);
      int oparen = v.indexOf('(');
      // Text without an open paren, such as "up", is rejected with the original input in the
      // message.
      if (oparen < 0)
         throw new SyntaxError("Invalid enumeration: " + value);
      key = v.substring(oparen + 1).trim();
      data = v.substring(0, oparen).trim();
   }
   
   public String getData()
   {
      return data;
   }
   
   public String getKey()
   {
      return key;
   }

   public String getListString()
   {
      return data + "(" + key + ")";
   }
   
   public String toString()
   {
      return getListString();
   }
}
