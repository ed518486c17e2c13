/*
 * Stand-in for com.normevan.snmp.OID of the maker's SNMP library, which no registry serves: a
 * numeric object identifier with only the members that the MIB compiler calls.
 */
package com.normevan.snmp;

import java.io.Serializable;
import java.util.Arrays;

public class OID implements Serializable, Cloneable
{
   static final long serialVersionUID = 1L;

   private int[] arcs = new int[0];

   public OID()
   {
   }

   /**
    * Parses dotted decimal such as "1.3.6.1". Text that is not a dotted number, such as "iso",
    * gives an empty OID.
    */
   public OID(String dotted)
   {
      if (!dotted.matches("[0-9]+(\\.[0-9]+)*"))
         return;
      String[] parts = dotted.split("\\.");
      arcs = new int[parts.length];
      for (int i = 0; i < parts.length; ++i)
         arcs[i] = Integer.parseInt(parts[i]);
   }

   public void append(int arc)
   {
      arcs = Arrays.copyOf(arcs, arcs.length + 1);
      arcs[arcs.length - 1] = arc;
   }

   public void append(OID other)
   {
      int length = arcs.length;
      arcs = Arrays.copyOf(arcs, length + other.arcs.length);
      System.arraycopy(other.arcs, 0, arcs, length, other.arcs.length);
   }

   public Object clone()
   {
      OID copy = new OID();
      copy.arcs = arcs.clone();
      return copy;
   }

   public boolean equals(Object other)
   {
      return other instanceof OID && Arrays.equals(arcs, ((OID)other).arcs);
   }

   public int getAt(int index)
   {
      return arcs[index];
   }

   /**
    * Compares the first n arcs numerically, arc by arc; a prefix comes before the longer OID.
    * Returns a negative number, 0 or a positive number.
    */
   public int leftCompare(int n, OID other)
   {
      int common = Math.min(n, Math.min(arcs.length, other.arcs.length));
      for (int i = 0; i < common; ++i)
      {
         if (arcs[i] != other.arcs[i])
            return arcs[i] < other.arcs[i] ? -1 : 1;
      }
      return Math.min(n, arcs.length) - Math.min(n, other.arcs.length);
   }

   public int length()
   {
      return arcs.length;
   }

   /**
    * Drops the last n arcs.
    */
   public void trim(int n)
   {
      arcs = Arrays.copyOf(arcs, Math.max(0, arcs.length - n));
   }

   public String toString()
   {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < arcs.length; ++i)
      {
         if (i > 0)
            buf.append('.');
         buf.append(arcs[i]);
      }
      return buf.toString();
   }
}
