/*
 * Recognizes a MACRO definition when the next two tokens are MACRO and ::=, requires BEGIN, then
 * skips tokens through END; otherwise returns false and leaves the input unchanged.
 */
package com.normevan.mibcompiler;

import java.io.EOFException;
import java.io.IOException;

class
Macro extends Handler {

    boolean
    handle(MIBCompiler compiler) throws EOFException, IOException, SyntaxError {
        if (compiler.getLatest(1).equals("MACRO") && compiler.getLatest(2).equals("::=")) {
            compiler.getReporter().debug("MACRO " + compiler.getLatest());
            compiler.advance(2);
            compiler.expecting("BEGIN");
            // Skip the macro body up to END.
            while (!compiler.nextWord().equals("END")) {
            }
            compiler.advance();
            return true;
        }
        return false;
    }
}
