/*
 * Checks the parser and resolver rules through small modules compiled from text that starts with
 * HEAD: which syntax clauses keep their text, ranges or enumerations, how an enumeration without a
 * value fails, how OIDs resolve from the built-in iso root, and which duplicate names, trap keys
 * and OIDs are rejected. The helpers come from MIBCompilerTest by static import, and each test
 * uses a fresh compiler.
 */
package com.normevan.mibcompiler;

import static com.normevan.mibcompiler.MIBCompilerTest.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The rules that the jobs rest on, grouped by part.
 */
public class RulesTest
{
   static final String HEAD = "R DEFINITIONS ::= BEGIN\n";

   @Test
   public void syntaxKeepsEnumerationsRangesAndOrClauses() throws Exception
   {
      // An OR of ranges stays in the syntax with no range start, a single SIZE is removed with no
      // range end, and a brace list on OCTET STRING stays as text with no enumeration.
      MIB mib = compile(new MIBCompiler(), HEAD
         + "Choice ::= INTEGER (1..2 | 4..5)\n"
         + "Fixed ::= OCTET STRING (SIZE (4))\n"
         + "Named ::= OCTET STRING { a(1) }\n"
         + "e OBJECT-TYPE SYNTAX INTEGER { on (1), off(2) } ACCESS read-only ::= { 1 3 }\n");
      TypeInterface[] types = mib.getTypes();
      assertEquals("INTEGER (1..2 | 4..5)", types[0].getSyntax());
      assertNull(types[0].getRangeStart());
      assertEquals("OCTET STRING", types[1].getSyntax());
      assertNull(types[1].getRangeEnd());
      assertEquals("OCTET STRING { a(1) }", types[2].getSyntax());
      assertNull(types[2].getEnum());
      ObjectType e = mib.lookup("e").getObjectType();
      // An inline INTEGER enumeration is split off: the syntax becomes INTEGER, the enumeration is
      // named after the node plus "Enum", spacing such as "on (1)" is normalized, and the same
      // object is listed by the MIB.
      assertEquals("INTEGER", e.getSyntax());
      assertEquals("eEnum", e.getEnumName());
      assertEquals("on(1) off(2)", names(e.getEnum().toArray()));
      assertSame(e.getEnum(), mib.getEnums()[0]);
   }

   @Test
   public void enumerationWithoutValueIsAnError() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      SyntaxError error = failure(compiler, HEAD + "\nE ::= INTEGER { up, down(2) }\n");
      assertTrue(error.getMessage().endsWith("Invalid enumeration: up"));
      assertEquals(3, error.getLineNumber());
      assertEquals(0, compiler.getMIBs().length);
   }

   @Test
   public void resolvesOIDsThroughTheIsoRoot() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      // iso needs no import; arcs 2 and 99 have no names, so x's full name skips them while its
      // OID is 1.2.99.
      MIB mib = compile(compiler, HEAD + "x OBJECT IDENTIFIER ::= { iso 2 99 }\n");
      assertEquals("iso.x", mib.lookup("x").getFullName());
      assertEquals("1.2.99", mib.lookup("x").getOID().toString());
      assertEquals("1", mib.lookup("iso").getOID().toString());
      String head = "Y DEFINITIONS ::= BEGIN\n";
      // An unknown parent shows as "?" in the full name; an unknown non-numeric arc inside the
      // braces gives Invalid OID.
      assertEquals("Syntax error, Unresolved OID for ?.nowhere.y",
                   failure(compiler, head + "y OBJECT IDENTIFIER ::= { nowhere 1 }\n").getMessage());
      assertEquals("Syntax error, Invalid OID: z",
                   failure(compiler, head + "y OBJECT IDENTIFIER ::= { 1 z }\n").getMessage());
   }

   @Test
   public void rejectsDuplicates() throws Exception
   {
      MIBCompiler compiler = new MIBCompiler();
      // Failed modules are not registered, so every text can reuse the module name R and the names
      // b and t with one compiler.
      String[] texts = {
         "a OBJECT IDENTIFIER ::= { 1 5 }\na OBJECT IDENTIFIER ::= { 1 6 }\n",
         "T ::= INTEGER\nT ::= INTEGER\n",
         "b OBJECT IDENTIFIER ::= { 1 7 }\nt TRAP-TYPE ENTERPRISE b ::= 1\nt TRAP-TYPE ENTERPRISE b ::= 2\n",
         "b OBJECT IDENTIFIER ::= { 1 7 }\nt TRAP-TYPE ENTERPRISE b ::= 1\nu TRAP-TYPE ENTERPRISE b ::= 1\n",
         "b OBJECT IDENTIFIER ::= { 1 9 }\nc OBJECT IDENTIFIER ::= { 1 9 }\n"};
      String[] messages = {
         "Duplicate node name: a",
         "Duplicate type name: T",
         "Duplicate trap type name: t",
         "Duplicate trap type key: u",
         "c has duplicate OID: 1.9"};
      for (int i = 0; i < texts.length; ++i)
         assertTrue(failure(compiler, HEAD + texts[i] + "END\n").getMessage().endsWith(messages[i]));
      assertEquals(0, compiler.getMIBs().length);
   }
}
