package com.normevan.mibcompiler;

/**
 * The syntax class performs several useful functions to help simplify syntax
 * handling:
 * <ol>
 * <li>Parses the syntax to extract the enums.
 * <li>Parses the syntax to extract ranges.
 * <li>Removes parentheses and braces from the final syntax.
 * </ol>
 */

class Syntax implements java.io.Serializable {
    static final long serialVersionUID = -6944943848100127795L;

    Syntax(String syntax, String enumerationName, MIBCompiler compiler) throws SyntaxError {
        parse(syntax, enumerationName, compiler);
    }

    Enum getEnum() {
        return enumeration;
    }

    String getRangeEnd() {
        return rangeEnd;
    }

    String getRangeStart() {
        return rangeStart;
    }

    String getSyntax() {
        return syntax;
    }

    private void parse(String s, String enumerationName, MIBCompiler compiler) throws SyntaxError {
        int i;

        syntax = s;
        // Braces take priority over parentheses, so a syntax with both an enumeration and a range
        // only gets its enumeration extracted.
        if ((i = s.indexOf('{')) != -1) {

            //
            // There's an enumeration. The base syntax must be an
            // integer, otherwise ignore the enumerations.
            //
            String base = compiler.baseSyntax(s);
            if (base.startsWith("INTEGER")) {
                // The bare syntax is everything before the brace, e.g. "INTEGER { up(1), down(2)
                // }" becomes "INTEGER".
                syntax = s.substring(0, i).trim();
                int position = i + 1;
                int ci;
                enumeration = new Enum(enumerationName);
                // Each comma ends one element; the text after the last comma is handled below. An
                // empty brace pair still yields one element built from an empty string.
                while ((ci = s.indexOf(',', position)) != -1) {
                    enumeration.addElement(new EnumElement(s.substring(position, ci).trim()));
                    position = ci + 1;
                }
                if ((ci = s.indexOf('}', position)) != -1) {
                    enumeration.addElement(new EnumElement(s.substring(position, ci).trim()));
                } else {
                    // With no closing brace, the rest of the string is taken as the last element.
                    enumeration.addElement(new EnumElement(s.substring(position).trim()));
                }
            }
        } else if ((i = s.indexOf('(')) != -1) {

            //
            // Examine any range to make sure that it meets the following
            // requirements:
            // - there are no OR clauses. OR clauses imply non-contiguous
            // data and can't be handled by regular ranges.
            // - remove parens
            //
            if (s.indexOf('|') != -1) {
                // With an OR clause the syntax, including its parentheses, is kept unchanged and
                // no range is set.
                return;
            }
            syntax = s.substring(0, i).trim();
            int ci;
            // Without "..", e.g. a single size "(4)", the syntax is stripped but both range bounds
            // stay null.
            if ((ci = s.indexOf("..", i)) != -1) {
                rangeStart = s.substring(0, ci);
                rangeEnd = s.substring(ci + 2);
                int oi;
                if ((oi = rangeStart.lastIndexOf('(')) != -1) {
                    // Example: "INTEGER (0..255)" gives rangeStart "0" and rangeEnd "255".
                    rangeStart = rangeStart.substring(oi + 1).trim();
                }
                if ((oi = rangeEnd.indexOf(')')) != -1) {
                    rangeEnd = rangeEnd.substring(0, oi).trim();
                }
            }
        }
    }

    private String syntax;
    private Enum enumeration = null;
    private String rangeStart = null;
    private String rangeEnd = null;

}
