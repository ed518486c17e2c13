/*
 * A named, growable list of enumeration elements that can be searched by each element's key.
 */
package com.normevan.mibcompiler;

import java.util.Vector;

public class Enum extends Vector
{
   static final long serialVersionUID = 4002142579580066570L;

   private String name;
   
   protected Enum()
   {
   }

   Enum(String name)
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   /**
    * Scans in list order and returns the first index whose key equals the argument, or -1 if none
    * does; every element must be an EnumElement.
    */
   public int indexOfKey(String key)
   {
      for (int i = 0; i < size(); ++i)
      {
         if (key.equals(((EnumElement)get(i)).getKey()))
            return i;
      }
      return -1;
   }
}
