/*
 * Abstract base for steps that act on a MIBCompiler and report a boolean result; by default it
 * recognises no import name.
 */
package com.normevan.mibcompiler;

import java.io.EOFException;
import java.io.IOException;

abstract class Handler
{
   public Handler()
   {
   }

   abstract boolean handle(MIBCompiler compiler) throws EOFException, IOException, SyntaxError;

   boolean isKnownImport(String name)
   {
      return false;
   }
}
