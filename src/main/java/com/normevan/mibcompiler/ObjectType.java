package com.normevan.mibcompiler;

import com.normevan.snmp.OID;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

/**
 * An instance of ObjectType describes attributes of a SNMP object type.
 * You will probably be presented with instances of this class by calling
 * <code>MIBNode.getObjectType()</code>.
 */
public class
ObjectType extends Handler implements Details, Serializable {
    static final long serialVersionUID = 1127043289672612008L;

    private static final int UNKNOWN     =  0;
    private static final int DONE        =  1;
    private static final int SYNTAX      =  2;
    private static final int ACCESS      =  3;
    private static final int MAX_ACCESS  =  4;
    private static final int STATUS      =  5;
    private static final int DESCRIPTION =  6;
    /**
     * There is no property with the value 7; the codes only need to be distinct.
     */
    private static final int INDEX =  8;
    private static final int DEFVAL      =  9;
    private static final int REFERENCE   = 10;
    private static final int UNITS       = 11;

    private MIBNode      node        = null;
    private String       syntax      = null;
    private String       accessType  = null;
    private Enum         enumeration = null;
    private SequenceType sequence    = null;
    private String       rangeStart  = null;
    private String       rangeEnd    = null;
    private String       status      = null;
    private String       description = null;
    private String       reference   = null;
    private String       units       = null;
    private String       defVal      = null;

    ObjectType() {
    }

    public void
    adjustOID(OID oid) {
        // Only scalar objects get the trailing .0 instance. Tables, entries and columns, which all
        // have a sequence, keep the bare OID. For example, 1.3.6.1.2.1.1.1 becomes
        // 1.3.6.1.2.1.1.1.0.
        if (sequence == null) {
            oid.append(0);
        }
    }

    /*
     * Return the Access Type of the object. This
     * is derived directly from the ACCESS property,
     * if any.
     */
    public String
    getAccessType() {
        return accessType;
    }

    /*
     * If there is a defined "DEFVAL" for this object,
     * returns it, otherwise, null.
     */
    public String
    getDefVal() {
        return defVal;
    }

    /*
     * Get the description of this object, if any.
     */
    public String
    getDescription() {
        return description;
    }

    /*
     * Get the enumeration of this object type,
     * if it's derived directly from an enumerated
     * value.
     */
    public Enum
    getEnum() {
        return enumeration;
    }

    /*
     * If this object has an enumeration signature,
     * return its name.
     */
    public String
    getEnumName() {
        return enumeration == null ? null : enumeration.getName();
    }

    public String
    getName() {
        return node != null ? node.getName() : null;
    }

    /*
     * Return the end of the range specification.
     */
    public String
    getRangeEnd() {
        return rangeEnd;
    }

    /*
     * Return the beginning of the range specification.
     */
    public String
    getRangeStart() {
        return rangeStart;
    }

    /*
     * If there is a defined reference for this object,
     * return the reference, otherwise, null.
     */
    public String
    getReference() {
        return reference;
    }

    public SequenceType
    getSequence() {
        return sequence;
    }

    /*
     * Return the status of the object.
     */
    public String
    getStatus() {
        return status;
    }

    /*
     * Return the syntax of the object, which may be 
     * simple ("INTEGER") or a named type ("Gauge").
     */
    public String
    getSyntax() {
        return syntax;
    }

    public String
    getUnits() {
        return units;
    }

    boolean
    handle(MIBCompiler compiler) throws EOFException, IOException, SyntaxError {
        if (compiler.getLatest(1).equals("OBJECT-TYPE")) {
            ObjectType details = new ObjectType();
            String name = compiler.getLatest();
            compiler.advance(2);
            details.parse(compiler, name);
            // A column has no sequence syntax of its own, so the sequence is found from its name
            // being an element of a known SEQUENCE.
            if (details.sequence == null) {
                details.sequence = compiler.getMIB().getSequenceFromElement(name);
            }
            compiler.createNode(name, "TYPE");
            details.node = compiler.getMIB().lookup(name);
            if (details.node == null) {
                compiler.syntaxError("Improperly created node: " + name);
            }
            details.node.setDetails(details);

            return true;
        }
        return false;
    }

    boolean 
    isKnownImport(String object) {
        return object.equals("OBJECT-TYPE");
    }

    /**
     * If this is a sequence element, return true.
     */
    public boolean
    isSequenceElement() {
        // These three tests compare against getName, so they need the node attached in handle.
        // Before that, getName is null.
        return sequence != null ? sequence.getSequenceElement(getName()) != null : false;
    }

    /**
     * If this is a single entry in a sequence, return true.
     */
    public boolean
    isSequenceEntry() {
        return sequence != null ? sequence.getEntryName().equals(getName()) : false;
    }

    /**
     * If this is a sequence table, return true.
     */
    public boolean
    isSequenceTable() {
        return sequence != null ? sequence.getTableName().equals(getName()) : false;
    }

    /*
     * Parse the information about the OBJECT-TYPE
     * entry. Note the start of the parse is from the
     * latest token, as specified by the latest field
     * in the compiler state.
     */
    private void
    parse(MIBCompiler compiler, String name) throws IOException, EOFException, SyntaxError {
        // A non-null buf means the parse is collecting the tokens of a free-form SYNTAX clause.
        // Each unrecognized token is appended until the next known property begins.
        StringBuffer buf = null;
        int prop = property(compiler);
        for (; ; ) {
            if (buf == null) {
                switch (prop) {
                    case ACCESS:
                    case MAX_ACCESS:
                        if (accessType != null) {
                            compiler.syntaxError("Duplicate ACCESS or MAX-ACCESS in " +
                                  "OBJECT-TYPE " + name);
                        }
                        accessType = compiler.getLatest();
                        compiler.advance();
                        break;
                    case STATUS:
                        if (status != null) {
                            compiler.syntaxError("Duplicate STATUS in " +
                                  "OBJECT-TYPE " + name);
                        }
                        status = compiler.getLatest();
                        compiler.advance();
                        break;
                    case DESCRIPTION:
                        if (description != null) {
                            compiler.syntaxError("Duplicate DESCRIPTION in " +
                                  "OBJECT-TYPE " + name);
                        }
                        description = compiler.parseTextProperty();
                        break;
                    case REFERENCE:
                        if (reference != null) {
                            compiler.syntaxError("Duplicate REFERENCE in " +
                                  "OBJECT-TYPE " + name);
                        }
                        reference = compiler.parseTextProperty();
                        break;
                    case UNITS:
                        if (units != null) {
                            compiler.syntaxError("Duplicate UNITS in " +
                                  "OBJECT-TYPE " + name);
                        }
                        units = compiler.parseTextProperty();
                        break;
                    case DEFVAL:
                        if (defVal != null) {
                            compiler.syntaxError("Duplicate DEFVAL in " +
                                  "OBJECT-TYPE " + name);
                        }
                        defVal = compiler.parseBracedClause();
                        break;
                    case SYNTAX:
                        if (syntax != null) {
                            compiler.syntaxError("Duplicate SYNTAX in " +
                                  "OBJECT-TYPE " + name);
                        }
                        // "SEQUENCE OF X" marks a table. The sequence X is created if it was not
                        // defined yet, so a table may come before its SEQUENCE definition.
                        if (compiler.getLatest().equals("SEQUENCE")) {
                            compiler.expecting("OF");
                            compiler.advance();
                            sequence = compiler.getMIB().getSequence(compiler.getLatest());
                            if (sequence == null) {
                                sequence = new SequenceType(compiler.getLatest());
                                compiler.getMIB().addSequence(sequence);
                            }
                            // The first table that names this sequence becomes its table name;
                            // later tables do not replace it.
                            if (sequence.getTableName() == null) {
                                sequence.setTableName(name);
                            }
                            syntax = "SEQUENCE OF " + sequence.getName();
                            compiler.advance();
                        } else {
                            // A SYNTAX naming a known sequence marks an entry object, which
                            // becomes the sequence's entry name.
                            sequence = compiler.getMIB().getSequence(compiler.getLatest());
                            if (sequence != null) {
                                syntax = compiler.getLatest();
                                sequence.setEntryName(name);
                                compiler.advance();
                            } else {
                                // Collect the syntax text up to the next property.
                                buf = new StringBuffer();
                            }
                        }
                        break;
                    case INDEX :
                        if (!compiler.getLatest().startsWith("{")) {
                            compiler.syntaxError("expected { got " + compiler.getLatest());
                        }
                        // INDEX entries are recorded only when this object's SYNTAX named a
                        // sequence, so SYNTAX must come before INDEX.
                        compiler.discardTo("{");
                        if (sequence != null) {
                            sequence.parseIndices(compiler);
                        }
                        break;
                    case DONE :
                        compiler.discardTo("{");
                        return;
                    default:
                        // Unknown tokens are skipped with a warning, so the parse continues.
                        compiler.getReporter().warning("Meaning? " + compiler.getLatest());
                        compiler.advance();
                        break;
                }
            } else {
                if (prop == UNKNOWN) {
                    buf.append(compiler.getLatest() + " ");
                    compiler.advance();
                } else {
                    // The collected text, for example "INTEGER (0..255)", is handed to Syntax. Any
                    // enumeration it yields is named after the object with "Enum" added.
                    Syntax syn = new Syntax(buf.toString().trim(), name + "Enum", compiler);
                    syntax = syn.getSyntax();
                    rangeStart = syn.getRangeStart();
                    rangeEnd = syn.getRangeEnd();
                    enumeration = syn.getEnum();

                    if (enumeration != null) {
                        compiler.getMIB().addEnum(enumeration);
                    }
                    buf = null;
                    // The pending property is handled on the next pass.
                    continue;
                }
            }
            prop = property(compiler);
        }
    }

    /*
     * Return the 'kind' of property this is, if
     * there is a property at all, which, e.g.,
     * would look like "SYNTAX" or "::=". Note 
     * that the latest field in the compiler state
     * defines what part of the parse to use.
     */
    private int
    property(MIBCompiler compiler) throws EOFException, IOException {
        // "::=" is tested first, so the end of the definition is never collected as SYNTAX text.
        if (compiler.beginsWith("::=")) {
            return DONE;
        }

        if (compiler.beginsWith("SYNTAX")) {
            return SYNTAX;
        }

        if (compiler.beginsWith("ACCESS")) {
            return ACCESS;
        }

        if (compiler.beginsWith("MAX-ACCESS")) {
            return MAX_ACCESS;
        }

        if (compiler.beginsWith("STATUS")) {
            return STATUS;
        }

        if (compiler.beginsWith("DESCRIPTION")) {
            return DESCRIPTION;
        }

        if (compiler.beginsWith("INDEX")) {
            return INDEX;
        }

        if (compiler.beginsWith("DEFVAL")) {
            return DEFVAL;
        }

        if (compiler.beginsWith("REFERENCE")) {
            return REFERENCE;
        }

        if (compiler.beginsWith("UNITS")) {
            return UNITS;
        }

        return UNKNOWN;
    }

    /*
     * Return the name of this ObjectType.
     */
    public String
    toString() {
        return getName();
    }
}
