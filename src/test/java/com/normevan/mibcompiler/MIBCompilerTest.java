package com.normevan.mibcompiler;

import static org.junit.Assert.*;

import com.normevan.snmp.OID;
import org.junit.Test;

/**
 * One test a job of the library, through its public calls.
 */
public class MIBCompilerTest
{
   static final String SMI = "src/test/resources/TEST-SMI.mib";
   static final String ENTERPRISE = "src/test/resources/TEST-ENTERPRISE-MIB.mib";
   static final String TRAPS = "src/test/resources/TEST-TRAP-MIB.mib";

   static MIBCompiler compileBoth() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      compiler.compileFromFile(SMI);
      compiler.compileFromFile(ENTERPRISE);
      return compiler;
   }

   @Test
   public void compilesAFile() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      MIB smi = compiler.compileFromFile(SMI);
      assertEquals("1.3.6.1.4.1", smi.lookup("enterprises").getOID().toString());
      assertEquals("iso.org.dod.internet", smi.lookup("internet").getFullName());
      assertEquals(2, smi.getTypes().length);
      assertNull(smi.lookup("OBJECT-TYPE"));

      MIB mib = compiler.compileFromFile(ENTERPRISE);
      assertEquals("TEST-ENTERPRISE-MIB", mib.getName());
      String[] plain = {"testMIB", "testIdentity", "testGroup", "testNotifications", "testCompliance"};
      String[] oids = {"", ".3", ".4", ".5", ".6"};
      for (int i = 0; i < plain.length; ++i)
      {
         assertEquals("1.3.6.1.4.1.9999" + oids[i], mib.lookup(plain[i]).getOID().toString());
         assertNull(mib.lookup(plain[i]).getDetails());
      }
      ObjectType name = mib.lookup("testName").getObjectType();
      assertEquals("1.3.6.1.4.1.9999.1.1.0", mib.lookup("testName").getOID().toString());
      assertEquals("DisplayString", name.getSyntax());
      assertEquals("read-write", name.getAccessType());
      assertEquals("current", name.getStatus());
      assertEquals("A name.", name.getDescription());
      assertEquals("\"none\"", name.getDefVal());
      ObjectType load = mib.lookup("testLoad").getObjectType();
      assertEquals("percent", load.getUnits());
      assertEquals("None.", load.getReference());
      assertEquals("1.3.6.1.4.1.9999.1.3.1.2", mib.lookup("testState").getOID().toString());
      assertTrue(mib.lookup("testTable").getObjectType().isSequenceTable());
      assertEquals("TestEntry", mib.getSequences()[0].getName());
      assertEquals("testIndex", mib.getSequences()[0].getIndices()[0]);
      assertNotNull(TextualConvention.asTextualConvention(mib.getTypes()[0]));
      assertEquals("TestStatusEnum", mib.getEnums()[0].getName());
      assertEquals("testTraps", mib.getTrapTypes()[0].getEnterpriseName());
      assertEquals(1, mib.getTrapTypes()[0].getSpecificType());
      assertEquals("1.3.6.1.4.1.9999.2.0.2", mib.lookup("testNotification").getOID().toString());
      assertNotNull(mib.lookup("testNotification").getNotificationType());
   }

   static String names(TrapType[] traps)
   {
      String result = "";
      for (int i = 0; i < traps.length; ++i)
         result += traps[i].getName() + " ";
      return result.trim();
   }

   @Test
   public void looksUpTrapTypes() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      compiler.compileFromFile(SMI);
      MIB mib = compiler.compileFromFile(TRAPS);
      OID small = new OID("1.3.6.1.4.1.50");
      assertEquals(2, compiler.lookupTrapType("smallTwo").getSpecificType());
      assertEquals("smallTwo", compiler.lookupTrapType(small, 6, 2).getName());
      assertEquals("smallTwo", mib.lookupTrapType(small, 6, 2).getName());
      assertNull(compiler.lookupTrapType(small, 6, 9));
      assertEquals("coldStart", compiler.lookupTrapType(small, 0, 0).getName());
      assertEquals("egpNeighborLoss", compiler.lookupTrapType(null, 5, 0).getName());
      assertEquals("1.3.6.1.2.1.11", compiler.lookupAllTrapTypes(null, 5, 0)[0].getEnterprise().toString());
      assertEquals(1, compiler.lookupAllTrapTypes("largeOne").length);
      assertEquals("smallOne smallTwo smallThree largeOne largeThree", names(mib.getTrapTypesSorted()));
      MIBNode[] enterprises = mib.getTrapEnterprises();
      assertEquals(2, enterprises.length);
      assertEquals("small", enterprises[0].getName());
      assertEquals("largeOne largeThree", names(mib.getTrapTypesForEnterprise(enterprises[1])));
      assertEquals("smallOne smallTwo smallThree", names(mib.getTrapTypesForEnterprise(small)));
   }
}
