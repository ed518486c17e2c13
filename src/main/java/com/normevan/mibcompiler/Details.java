/*
 * Declares one hook that is handed an OID from the SNMP package and returns nothing.
 */
package com.normevan.mibcompiler;

import com.normevan.snmp.OID;

public interface Details 
{
   void adjustOID(OID oid);
}
