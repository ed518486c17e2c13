/*
 * Represents the six standard SNMP generic traps on top of TrapType, taking each trap's name and
 * description from static tables indexed by its generic type. The specific type is always 0. One
 * constructor takes an enterprise node and the other an enterprise OID; a null OID is replaced by
 * a fixed default enterprise string. The static isGeneric check gives the range of types the
 * tables can serve.
 */
package com.normevan.mibcompiler;

import com.normevan.snmp.OID;

class GenericTrapType extends TrapType
{
   /**
    * Enterprise OID string used when the OID constructor receives null.
    */
   private static final String DEFAULT_ENTERPRISE = "1.3.6.1.2.1.11";
   /**
    * Parallel arrays of equal length; the entry at index n belongs to generic trap type n.
    */
   private static String[] names, descriptions;

   static
   {
      // The counter advances after each entry, so the order of entries fixes their type numbers:
      // coldStart is 0, warmStart 1, linkDown 2, linkUp 3, authenticationFailure 4 and
      // egpNeighborLoss 5.
      int i = 0;
      names = new String[6];
      descriptions = new String[names.length];
      names[i] = "coldStart";
      descriptions[i] = "A coldStart trap signifies that the SNMPv2";
      descriptions[i] += " entity, acting in an agent role, is";
      descriptions[i] += " reinitializing itself and that its";
      descriptions[i] += " configuration may have been altered.";
      ++i;
      names[i] = "warmStart";
      descriptions[i] = "A warmStart trap signifies that the SNMPv2";
      descriptions[i] += " entity, acting in an agent role, is";
      descriptions[i] += " reinitializing itself such that its";
      descriptions[i] += " configuration is unaltered.";
      ++i;
      names[i] = "linkDown";
      descriptions[i] = "A linkDown trap signifies that the SNMPv2";
      descriptions[i] += " entity, acting in an agent role, has detected";
      descriptions[i] += " that the ifOperStatus object for one of its";
      descriptions[i] += " communication links is about to transition";
      descriptions[i] += " into the down state.";
      ++i;
      names[i] = "linkUp";
      descriptions[i] = "A linkUp trap signifies that the SNMPv2";
      descriptions[i] += " entity, acting in an agent role, has detected";
      descriptions[i] += " that the ifOperStatus object for one of its";
      descriptions[i] += " communication links has transitioned out of";
      descriptions[i] += " the down state.";
      ++i;
      names[i] = "authenticationFailure";
      descriptions[i] = "An authenticationFailure trap signifies that";
      descriptions[i] += " the SNMPv2 entity, acting in an agent role,";
      descriptions[i] += " has received a protocol message that is not";
      descriptions[i] += " properly authenticated.  While all";
      descriptions[i] += " implementations of the SNMPv2 must be capable";
      descriptions[i] += " of generating this trap, the";
      descriptions[i] += " snmpEnableAuthenTraps object indicates";
      descriptions[i] += " whether this trap will be generated.";
      ++i;
      names[i] = "egpNeighborLoss";
      descriptions[i] = "An egpNeighborLoss trap signifies that an EGP";
      descriptions[i] += " neighbor has been marked down and the EGP peer";
      descriptions[i] += " relationship no longer obtains.";
   }

   GenericTrapType(int type, MIBNode enterprise)
   {
      super(type, enterprise);
   }

   GenericTrapType(int type, OID enterprise)
   {
      // Only the null case is replaced; any other enterprise is passed on as its string form.
      super(type, enterprise == null ? DEFAULT_ENTERPRISE : enterprise.toString());
   }

   public String getDescription()
   {
      // The type indexes the table directly, so a type outside 0 to 5 throws
      // ArrayIndexOutOfBoundsException here and in getName.
      return descriptions[getType()];
   }
   
   public int getGenericType()
   {
      return getType();
   }

   public String getName()
   {
      return names[getType()];
   }
   
   public int getSpecificType()
   {
      // Generic traps carry no specific type, so 0 is reported.
      return 0;
   }

   public boolean isGeneric()
   {
      return true;
   }

   static boolean isGeneric(int type)
   {
      // The bounds match the six table entries, so a type that passes can be used in getName and
      // getDescription.
      return type >= 0 && type < 6;
   }
}
