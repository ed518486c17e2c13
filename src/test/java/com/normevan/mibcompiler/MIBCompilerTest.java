/*
 * Drives the compiler through its public calls, one test per job: compiling from files, readers
 * and URLs, importing between MIBs, browsing nodes and object types, lookups by name, OID, type
 * and trap key, error reports, and serialization. Most tests start from compileBoth, so
 * compiler-wide lookups span the test SMI and the enterprise MIB built on it. The helpers compile
 * text under the source tag "text", turn an expected SyntaxError into a return value, join names
 * for compact asserts, and count open file descriptors to show that compiling closes what it
 * opens.
 */
package com.normevan.mibcompiler;

import static org.junit.Assert.*;

import com.normevan.snmp.OID;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.Test;

/**
 * One test a job of the library, through its public calls.
 */
public class MIBCompilerTest
{
   /**
    * Relative paths resolve against the working directory, so the tests must run from the project
    * root.
    */
   static final String SMI = "src/test/resources/TEST-SMI.mib";
   static final String ENTERPRISE = "src/test/resources/TEST-ENTERPRISE-MIB.mib";
   static final String TRAPS = "src/test/resources/TEST-TRAP-MIB.mib";

   /**
    * TEST-SMI is compiled first because the enterprise MIB imports from it, as
    * importsFromAnotherMIB shows.
    */
   static MIBCompiler compileBoth() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      compiler.compileFromFile(SMI);
      compiler.compileFromFile(ENTERPRISE);
      return compiler;
   }

   static MIB compile(MIBCompiler compiler, String text) throws Exception
   {
      return compiler.compileFromStream("text", new StringReader(text));
   }

   /**
    * Returns the error that compiling text raises; if it compiles, fail throws an AssertionError,
    * so the trailing return null only satisfies the Java compiler.
    */
   static SyntaxError failure(MIBCompiler compiler, String text) throws Exception
   {
      try
      {
         compile(compiler, text);
      }
      catch (SyntaxError e)
      {
         return e;
      }
      fail("compiled: " + text);
      return null;
   }

   /**
    * MIBNode items give getName(), any other item its toString(), which the asserts show as
    * "testTrap 1" or "up(1)"; trim drops the last space, and an empty array gives "".
    */
   static String names(Object[] items)
   {
      String result = "";
      for (int i = 0; i < items.length; ++i)
         result += (items[i] instanceof MIBNode ? ((MIBNode)items[i]).getName() : items[i]) + " ";
      return result.trim();
   }

   /**
    * Each entry of /proc/self/fd is one descriptor this process holds, so the callers need a
    * system with that directory.
    */
   static int openFiles()
   {
      return new File("/proc/self/fd").list().length;
   }

   /**
    * compiler.lookup searches every MIB the compiler holds and returns the first match in compile
    * order, as findsNodesByNameAndOID shows for enterprises.
    */
   static String oid(MIBCompiler compiler, String name)
   {
      return compiler.lookup(name).getOID().toString();
   }

   @Test
   public void compilesAFile() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      MIB smi = compiler.compileFromFile(SMI);
      assertEquals("1.3.6.1.4.1", smi.lookup("enterprises").getOID().toString());
      assertEquals("iso.org.dod.internet", smi.lookup("internet").getFullName());
      assertEquals("Gauge DisplayString", names(smi.getTypes()));
      // OBJECT-TYPE is a macro name, not a node, so lookup returns null instead of throwing.
      assertNull(smi.lookup("OBJECT-TYPE"));

      MIB mib = compiler.compileFromFile(ENTERPRISE);
      // Each name pairs with the suffix at the same index under 1.3.6.1.4.1.9999; the empty suffix
      // means testMIB is that OID itself, and none of these nodes carries details.
      String[] plain = {"testMIB", "testIdentity", "testGroup", "testNotifications", "testCompliance"};
      String[] oids = {"", ".3", ".4", ".5", ".6"};
      for (int i = 0; i < plain.length; ++i)
      {
         assertEquals("1.3.6.1.4.1.9999" + oids[i], oid(compiler, plain[i]));
         assertNull(mib.lookup(plain[i]).getDetails());
      }
      assertEquals("1.3.6.1.4.1.9999.1.1.0", oid(compiler, "testName"));
      assertEquals("1.3.6.1.4.1.9999.1.3", oid(compiler, "testTable"));
      assertEquals("1.3.6.1.4.1.9999.1.3.1.2", oid(compiler, "testState"));
      assertEquals("TestStatus", names(mib.getTypes()));
      assertEquals("TestEntry", names(mib.getSequences()));
      // A trap type prints as its name and specific number.
      assertEquals("testTrap 1", names(mib.getTrapTypes()));
      assertEquals("1.3.6.1.4.1.9999.2.0.2", oid(compiler, "testNotification"));

      // A fresh compiler is used because compiling TEST-SMI again into this one would fail with
      // DUPLICATE_MIB; an unchanged descriptor count shows the file was closed.
      int open = openFiles();
      new MIBCompiler().compileFromFile(SMI);
      assertEquals(open, openFiles());
   }

   @Test
   public void compilesAStream() throws Exception
   {
      // The first argument becomes the MIB's source, and the text is a whole module with one node
      // at 1.3.
      MIB mib = new MIBCompiler().compileFromStream("tag", new StringReader(
         "S DEFINITIONS ::= BEGIN s OBJECT IDENTIFIER ::= { 1 3 } END"));
      assertEquals("tag", mib.getSource());
      assertEquals("1.3", mib.lookup("s").getOID().toString());
   }

   @Test
   public void compilesFromURLs() throws Exception
   {
      final byte[] body = Files.readAllBytes(new File(ENTERPRISE).toPath());
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      // The handler ignores the request path and always answers 200 with the enterprise MIB's
      // bytes, giving the exact length up front.
      server.createContext("/", new HttpHandler()
      {
         public void handle(HttpExchange exchange) throws java.io.IOException
         {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
         }
      });
      server.start();
      try
      {
         MIBCompiler compiler = new MIBCompiler();
         // A file: URL loads TEST-SMI so the HTTP-served module can import from it; the next two
         // lines repeat the descriptor check for URLs with a fresh compiler.
         compiler.compileFromURL(new File(SMI).toURI().toString());
         int open = openFiles();
         new MIBCompiler().compileFromURL(new File(SMI).toURI().toString());
         assertEquals(open, openFiles());
         // The path only names the request, since the handler serves the same body for any path;
         // getSource returns this URL string.
         String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/TEST-ENTERPRISE-MIB";
         assertEquals(url, compiler.compileFromURL(url).getSource());
         assertEquals("1.3.6.1.4.1.9999.1.1.0", oid(compiler, "testName"));
      }
      finally
      {
         // Runs in finally so the server stops even when an assertion fails; 0 means no wait for
         // open exchanges.
         server.stop(0);
      }
   }

   @Test
   public void importsFromAnotherMIB() throws Exception
   {
      MIBCompiler compiler = compileBoth();
      // Looked up in the enterprise MIB, enterprises is the imported node, and getImportedFrom
      // names the MIB that defines it.
      MIBNode enterprises = compiler.getMIB("TEST-ENTERPRISE-MIB").lookup("enterprises");
      assertEquals("TEST-SMI", enterprises.getImportedFrom().getName());
      // baseSyntax follows testLoad's declared syntax through type definitions down to INTEGER.
      assertEquals("INTEGER", compiler.baseSyntax(compiler.lookup("testLoad").getObjectType().getSyntax()));

      // Importing a name that TEST-SMI does not define fails with IMPORT_FAILURE.
      SyntaxError unknown = failure(compiler, "U DEFINITIONS ::= BEGIN IMPORTS nothing FROM TEST-SMI; END");
      assertEquals(SyntaxError.IMPORT_FAILURE, unknown.getErrorCode());
      MIB first = compiler.getMIB("TEST-SMI");
      // A second module named TEST-SMI is rejected, assertSame shows the first stays registered,
      // and neither failed module is added, so getMIBs still lists two in compile order.
      SyntaxError duplicate = failure(compiler, "TEST-SMI DEFINITIONS ::= BEGIN END");
      assertEquals(SyntaxError.DUPLICATE_MIB, duplicate.getErrorCode());
      assertSame(first, compiler.getMIB("TEST-SMI"));
      assertEquals("TEST-SMI TEST-ENTERPRISE-MIB", names(compiler.getMIBs()));
   }

   @Test
   public void browsesWhatWasCompiled() throws Exception
   {
      MIBCompiler compiler = compileBoth();
      MIB mib = compiler.getMIB("TEST-ENTERPRISE-MIB");
      MIBNode name = mib.lookup("testName");
      // The full name joins every node name from the iso root down with dots.
      assertEquals("iso.org.dod.internet.private.enterprises.testMIB.testObjects.testName", name.getFullName());
      // getParent returns the parent's name as a String, not a node.
      assertEquals("testObjects", name.getParent());
      assertEquals("testName testLoad testTable", names(mib.lookup("testObjects").getChildren()));

      ObjectType scalar = name.getObjectType();
      assertEquals("DisplayString", scalar.getSyntax());
      // The range bounds come back as strings, not numbers.
      assertEquals("0", scalar.getRangeStart());
      assertEquals("32", scalar.getRangeEnd());
      assertEquals("read-write", scalar.getAccessType());
      assertEquals("current", scalar.getStatus());
      assertEquals("A name.", scalar.getDescription());
      // A string default keeps its quotes, while the enumerated default of testState below is the
      // bare label "up".
      assertEquals("\"none\"", scalar.getDefVal());
      ObjectType load = mib.lookup("testLoad").getObjectType();
      assertEquals("percent", load.getUnits());
      assertEquals("None.", load.getReference());

      ObjectType table = mib.lookup("testTable").getObjectType();
      ObjectType entry = mib.lookup("testEntry").getObjectType();
      ObjectType column = mib.lookup("testState").getObjectType();
      // Table, entry and column are told apart by these flags, and each node here sets just its
      // own.
      assertTrue(table.isSequenceTable() && !table.isSequenceEntry());
      assertTrue(entry.isSequenceEntry() && !entry.isSequenceElement());
      assertTrue(column.isSequenceElement() && !column.isSequenceTable());
      assertEquals("SEQUENCE OF TestEntry", table.getSyntax());
      assertEquals("up", column.getDefVal());

      SequenceType sequence = mib.getSequences()[0];
      // The column points at the same SequenceType object the MIB lists, which links the table
      // name, entry name, index columns and elements.
      assertSame(sequence, column.getSequence());
      assertEquals("testTable", sequence.getTableName());
      assertEquals("testEntry", sequence.getEntryName());
      assertEquals("testIndex", names(sequence.getIndices()));
      SequenceElement[] elements = sequence.getElements();
      // Elements keep SEQUENCE order: the key is the element name, the label its syntax text.
      assertEquals("testIndex", elements[0].getKey());
      assertEquals("TestStatus", elements[1].getLabel());

      // getObjects gives the notification's OBJECTS in order.
      assertEquals("testName testState", names(mib.lookup("testNotification").getNotificationType().getObjects()));
      // Enumeration elements print as name(value).
      assertEquals("up(1) down(2)", names(mib.getEnums()[0].toArray()));
   }

   @Test
   public void findsNodesByNameAndOID() throws Exception
   {
      MIBCompiler compiler = compileBoth();
      assertEquals("testName", compiler.lookupOID(new OID("1.3.6.1.4.1.9999.1.1.0")).getName());
      // A column matches an OID that extends its own by an instance index, here 7, but a scalar
      // does not, so extending testName's OID gives null.
      assertEquals("testState", compiler.lookupOID(new OID("1.3.6.1.4.1.9999.1.3.1.2.7")).getName());
      assertNull(compiler.lookupOID(new OID("1.3.6.1.4.1.9999.1.1.0.7")));
      // MIB.lookupOID searches only that MIB, and nothing is defined at 9999.9.
      assertNull(compiler.getMIB("TEST-ENTERPRISE-MIB").lookupOID(new OID("1.3.6.1.4.1.9999.9")));
      // lookupAll returns one node per MIB holding the name, in compile order: the SMI's
      // definition, then the enterprise MIB's imported copy.
      MIBNode[] all = compiler.lookupAll("enterprises");
      assertEquals("TEST-SMI TEST-ENTERPRISE-MIB", all[0].getMIB() + " " + all[1].getMIB());
      assertSame(all[0], compiler.lookup("enterprises"));
   }

   @Test
   public void looksUpTypes() throws Exception
   {
      MIBCompiler compiler = compileBoth();
      // The SIZE constraint is dropped and DisplayString resolves to OCTET STRING.
      assertEquals("OCTET STRING", compiler.baseSyntax("DisplayString (SIZE (0..8))"));
      TypeInterface status = compiler.lookupType("TestStatus");
      assertEquals("INTEGER", compiler.baseSyntax("TestStatus"));
      // asTextualConvention gives the textual-convention view of TestStatus, and null for Gauge, a
      // plain type.
      assertEquals("Up or down.", TextualConvention.asTextualConvention(status).getDescription());
      assertNull(TextualConvention.asTextualConvention(compiler.lookupType("Gauge")));
      // indexOfKey takes the numeric value as a string and returns the element's position: "2" is
      // down at index 1, and "3", absent, gives -1.
      assertEquals(1, status.getEnum().indexOfKey("2"));
      assertEquals(-1, status.getEnum().indexOfKey("3"));
      assertEquals("down", ((EnumElement)status.getEnum().get(1)).getData());
      assertEquals(1, compiler.lookupAllTypes("Gauge").length);
   }

   @Test
   public void looksUpTrapTypes() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      compiler.compileFromFile(SMI);
      MIB mib = compiler.compileFromFile(TRAPS);
      OID small = new OID("1.3.6.1.4.1.50");
      assertEquals(2, compiler.lookupTrapType("smallTwo").getSpecificType());
      // In SNMPv1 generic type 6 is enterpriseSpecific, so the enterprise and specific number pick
      // the trap; specific 9 has none and gives null.
      assertEquals("smallTwo", compiler.lookupTrapType(small, 6, 2).getName());
      assertEquals("smallTwo", mib.lookupTrapType(small, 6, 2).getName());
      assertNull(compiler.lookupTrapType(small, 6, 9));
      // Generic types 0 to 5 select a standard trap whatever the enterprise, and a null enterprise
      // is accepted; egpNeighborLoss (5) reports its own enterprise 1.3.6.1.2.1.11.
      assertEquals("coldStart", compiler.lookupTrapType(small, 0, 0).getName());
      assertEquals("egpNeighborLoss", compiler.lookupTrapType(null, 5, 0).getName());
      assertEquals("1.3.6.1.2.1.11", compiler.lookupAllTrapTypes(null, 5, 0)[0].getEnterprise().toString());
      assertEquals(1, compiler.lookupAllTrapTypes("largeOne").length);
      // The sorted list puts small's traps before large's, each in specific-number order.
      assertEquals("smallOne 1 smallTwo 2 smallThree 3 largeOne 1 largeThree 3", names(mib.getTrapTypesSorted()));
      MIBNode[] enterprises = mib.getTrapEnterprises();
      assertEquals("small large", names(enterprises));
      // getTrapTypesForEnterprise accepts either an enterprise node or its OID.
      assertEquals("largeOne 1 largeThree 3", names(mib.getTrapTypesForEnterprise(enterprises[1])));
      assertEquals("smallOne 1 smallTwo 2 smallThree 3", names(mib.getTrapTypesForEnterprise(small)));
   }

   @Test
   public void reportsSyntaxErrors() throws Exception
   {
      MIBCompiler compiler = compileBoth();
      SyntaxError error = failure(compiler, "BAD DEFINITIONS ::= BEGIN\n"
         + "bad OBJECT-TYPE\n"
         + " SYNTAX INTEGER\n"
         + " ACCESS read-only\n"
         + " ACCESS read-only\n"
         + " ::= { testObjects 9 }\n");
      assertEquals("Syntax error, Duplicate ACCESS or MAX-ACCESS in OBJECT-TYPE bad", error.getMessage());
      assertEquals(5, error.getLineNumber());
      assertEquals(SyntaxError.NONSPECIFIC, error.getErrorCode());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream console = System.out;
      System.setOut(new PrintStream(out, true));
      try
      {
         error.display();
      }
      finally
      {
         System.setOut(console);
      }
      // display prints the message first; context lines are prefixed "N: " and the failing line
      // "N> ", with the source text, leading space included, after it.
      String[] lines = out.toString().split("\\r?\\n");
      assertEquals(error.getMessage(), lines[0]);
      assertEquals("4:  ACCESS read-only", lines[2]);
      assertEquals("5> ACCESS read-only", lines[3]);
      assertEquals("6:  ::= { testObjects 9 }", lines[4]);
      // A module that fails to compile is not registered.
      assertNull(compiler.getMIB("BAD"));
      assertEquals(2, compiler.getMIBs().length);
   }

   @Test
   public void endsCommentsAsChosen() throws Exception
   {
      // By default "--" both opens and closes a comment, so "-- a --" ends early and b is parsed
      // as code; with setTerminateCommentOnEOLOnly(true) the comment runs to the end of the line
      // and d resolves to 1.3 plus 1, giving 1.3.1.
      String text = "C DEFINITIONS ::= BEGIN\n"
         + "c OBJECT IDENTIFIER ::= { 1 3 } -- a -- b\n"
         + "d OBJECT IDENTIFIER ::= { c 1 }\n";
      MIBCompiler compiler = new MIBCompiler();
      assertEquals("Syntax error, b", failure(compiler, text).getMessage());
      compiler.setTerminateCommentOnEOLOnly(true);
      assertEquals("1.3.1", compile(compiler, text).lookup("d").getOID().toString());
   }

   @Test
   public void reloadsASavedCompiler() throws Exception
   {
      MIBCompiler compiler = compileBoth();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      // The whole compiler round-trips through Java serialization; the reloaded copy keeps its MIB
      // list, OID index, trap keys and types, and can compile a new module that imports from a
      // reloaded one: testObjects at 9999.1 plus 9 gives 9999.1.9.
      new ObjectOutputStream(bytes).writeObject(compiler);
      MIBCompiler reloaded = (MIBCompiler)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
      assertEquals("TEST-SMI TEST-ENTERPRISE-MIB", names(reloaded.getMIBs()));
      assertEquals("testState", reloaded.lookupOID(new OID("1.3.6.1.4.1.9999.1.3.1.2.7")).getName());
      assertEquals("testTrap", reloaded.lookupTrapType(new OID("1.3.6.1.4.1.9999.2"), 6, 1).getName());
      assertEquals("INTEGER", reloaded.baseSyntax("TestStatus"));
      compile(reloaded, "R DEFINITIONS ::= BEGIN IMPORTS testObjects FROM TEST-ENTERPRISE-MIB; "
         + "r OBJECT IDENTIFIER ::= { testObjects 9 } END");
      assertEquals("1.3.6.1.4.1.9999.1.9", oid(reloaded, "r"));
   }
}
