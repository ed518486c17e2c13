package com.normevan.mibcompiler;

/**
 * TextualConvention objects represent the TEXTUAL-CONVENTIONs defined in
 * the MIB. This class cannot be instantiated directly, and cannot be
 * added to a MIB directly.
 */

public class TextualConvention extends Handler implements TypeInterface, java.io.Serializable {

    TextualConvention() {
        displayHint = null;
        description = null;
        reference = null;
        name = null;
    }

    TextualConvention(String name) {
        this();
        this.name = name;
    }

    /**
     * Return the object as a TextualConvention object. If the object is not
     * a textual convention, then this method returns null.
     */
    public static TextualConvention asTextualConvention(Object object) {
        // Only an exact class match is accepted, so subclasses also yield null. Throws
        // NullPointerException for a null object.
        return object.getClass() == TextualConvention.class ?
                (TextualConvention) object :
                null;
    }

    /**
     * Return the description of the object.
     */

    public String getDescription() {
        return description;
    }

    /**
     * Return the display hint for the object.
     */

    public String getDisplayHint() {
        return displayHint;
    }

    /**
     * Return the enum, if any, for the object.
     */
    public Enum getEnum() {
        return enumeration;
    }

    /**
     * Return the name of the enum, if any, for the object.
     */
    public String getEnumName() {
        return enumeration != null ? enumeration.getName() : null;
    }

    /**
     * Return the name of the object.
     */

    public String getName() {
        return name;
    }

    /**
     * Return the end value for any range values for the object.
     */
    public String getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Return the start value for any range values for the object.
     */
    public String getRangeStart() {
        return rangeStart;
    }

    /**
     * Return the reference for the object.
     */

    public String getReference() {
        return reference;
    }

    /**
     * Return the status of the object.
     */

    public String getStatus() {
        return status;
    }

    /**
     * Return the syntax of the object.
     */
    public String getSyntax() {
        return syntax;
    }

    boolean handle(MIBCompiler compiler) throws java.io.EOFException, java.io.IOException, SyntaxError {

        // Matches "Name ::= TEXTUAL-CONVENTION", where the name is the latest token and the two
        // after it are looked ahead to.
        if (compiler.getLatest(1).equals("::=") && compiler.getLatest(2).equals("TEXTUAL-CONVENTION")) {
            TextualConvention textualConvention = new TextualConvention(compiler.getLatest());
            // Skips the name, "::=" and "TEXTUAL-CONVENTION" before the properties are parsed.
            compiler.advance(3);
            textualConvention.parse(compiler);
            compiler.getMIB().addType(textualConvention);
            return true;
        } else {
            return false;
        }
    }

    boolean isKnownImport(String name) {
        return name.equals("TEXTUAL-CONVENTION");
    }

    private static final int DESCRIPTION = 3;
    private static final int DISPLAY_HINT = 1;
    private static final int REFERENCE = 4;
    private static final int STATUS = 2;
    private static final int SYNTAX = 5;
    private static final int UNKNOWN = 0;

    private void parse(MIBCompiler compiler) throws java.io.EOFException, java.io.IOException, SyntaxError {
        // Properties may come in any order; the loop ends at the first token that is not a known
        // property name.
        done:
        while (true) {
            switch (property(compiler)) {
                case SYNTAX:
                    if (syntax != null) {
                        // A duplicate is reported but the later value still replaces the earlier
                        // one, unless syntaxError throws.
                        compiler.syntaxError("Duplicate SYNTAX in TEXTUAL-CONVENTION " + name);
                    }
                    // The enumeration is named from the convention name plus "Enum", and it is
                    // registered with the MIB only when the syntax has braces on an INTEGER base.
                    Syntax stx = new Syntax(compiler.parseSyntax(), name + "Enum", compiler);
                    syntax = stx.getSyntax();
                    enumeration = stx.getEnum();
                    if (enumeration != null) {
                        compiler.getMIB().addEnum(enumeration);
                    }
                    rangeStart = stx.getRangeStart();
                    rangeEnd = stx.getRangeEnd();
                    continue;

                case DISPLAY_HINT:
                    if (displayHint != null) {
                        compiler.syntaxError("Duplicate DISPLAY-HINT in TEXTUAL-CONVENTION " + name);
                    }
                    displayHint = compiler.parseTextProperty();
                    continue;

                case DESCRIPTION:
                    if (description != null) {
                        compiler.syntaxError("Duplicate DESCRIPTION in TEXTUAL-CONVENTION " + name);
                    }
                    description = compiler.parseTextProperty();
                    continue;

                case STATUS:
                    if (status != null) {
                        compiler.syntaxError("Duplicate STATUS in TEXTUAL-CONVENTION " + name);
                    }
                    status = compiler.getLatest();
                    if (status.equals("current") || status.equals("deprecated") || status.equals("obsolete")) {
                        compiler.advance();
                        continue;
                    }
                    // The invalid token stays as the status and is not consumed; the text property
                    // that follows is then read as the description.
                    compiler.syntaxError(compiler.getLatest() + " isn't a valid status for TEXTUAL-CONVENTION " + name);
                    // An invalid status continues with the description property
                    if (description != null) {
                        compiler.syntaxError("Duplicate DESCRIPTION in TEXTUAL-CONVENTION " + name);
                    }
                    description = compiler.parseTextProperty();
                    continue;

                case REFERENCE:
                    if (reference != null) {
                        compiler.syntaxError("Duplicate REFERENCE in TEXTUAL-CONVENTION " + name);
                    }
                    reference = compiler.parseTextProperty();
                    continue;

                default:
                    break done;
            }
        }
    }

    /*
     * Checks to see if the current portion of the syntax matches any of
     * the textual conventions properties
     */
    private int property(MIBCompiler compiler) throws java.io.EOFException, java.io.IOException {
        if (compiler.beginsWith("DISPLAY-HINT")) {
            return DISPLAY_HINT;
        }
        if (compiler.beginsWith("STATUS")) {
            return STATUS;
        }
        if (compiler.beginsWith("DESCRIPTION")) {
            return DESCRIPTION;
        }
        if (compiler.beginsWith("REFERENCE")) {
            return REFERENCE;
        }
        // SYNTAX is tested last, and only an exact prefix match counts; anything else ends
        // parsing.
        return compiler.beginsWith("SYNTAX") ? SYNTAX : UNKNOWN;
    }

    /*
     * Returns the name, used to identify this variable.
     */

    public String toString() {
        return name;
    }

    private String name;
    private String syntax = null;
    private Enum enumeration = null;
    private String rangeStart = null;
    private String rangeEnd = null;
    private String displayHint;
    private String status = null;
    private String description;
    private String reference;
    static final long serialVersionUID = -4616572379494568259L;

}
