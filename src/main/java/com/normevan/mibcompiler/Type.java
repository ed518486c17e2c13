package com.normevan.mibcompiler;

/**
 * A named type assignment "Name ::= syntax" that holds the parts of a Syntax parsed from it.
 */
class Type extends Handler implements TypeInterface, java.io.Serializable {

    Type() {
        enumeration = null;
        rangeEnd = null;
        rangeStart = null;
        syntax = null;
        name = null;
    }

    Type(String name, Syntax syntax) {
        this.name = name;
        this.syntax = syntax.getSyntax();
        enumeration = syntax.getEnum();
        rangeStart = syntax.getRangeStart();
        rangeEnd = syntax.getRangeEnd();
    }

    /**
     * Returns the enum associated with the type or null if there is no
     * enum for the type.
     */

    public Enum getEnum() {
        return enumeration;
    }

    /**
     * Return the name of the enum, if any, for the type.
     */
    public String getEnumName() {
        return enumeration != null ? enumeration.getName() : null;
    }

    /**
     * Returns the key, used to identify this type.
     */

    public String getName() {
        return name;
    }

    /**
     * Returns the end value for any range values for the type, or null
     * if there are no ranges.
     */
    public String getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Returns the start value for any range values for the type, or
     * null if there are no ranges.
     */
    public String getRangeStart() {
        return rangeStart;
    }

    /**
     * Returns the type's SYNTAX.
     */
    public String getSyntax() {
        return syntax;
    }

    boolean handle(MIBCompiler compiler) throws java.io.EOFException, java.io.IOException, SyntaxError {
        // Any "Name ::=" matches here, so TEXTUAL-CONVENTION and similar handlers must get their
        // turn before this one.
        if (compiler.getLatest(1).equals("::=")) {
            String typeName = compiler.getLatest();
            // Skips the name and "::=" to reach the syntax.
            compiler.advance(2);
            // The enumeration is named after the type itself, unlike TextualConvention, which adds
            // "Enum".
            Type newType = new Type(typeName, new Syntax(compiler.parseSyntax(), typeName, compiler));
            compiler.getReporter().debug(typeName + " ::= " + newType.getSyntax());
            compiler.getMIB().addType(newType);
            // The enumeration is registered only for brace syntax on an INTEGER base.
            if (newType.getEnum() != null) {
                compiler.getMIB().addEnum(newType.getEnum());
            }
            return true;
        } else {
            return false;
        }
    }

    /*
     * Returns the name, used to identify this variable.
     */

    public String toString() {
        return name;
    }

    /*
     * Private Variables
     */

    private String name;
    private String syntax;
    private Enum enumeration;
    private String rangeStart;
    private String rangeEnd;
    static final long serialVersionUID = 5147458991751905668L;

}
