package com.normevan.mibcompiler;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MIB sequence information is centered around tables. A table is indexed
 * by an entry, and the entry consists of table elements.
 * <p>
 *
 * There are three fundamental definitions one must be aware of when
 * dealing with sequences of table objects. 
 * <OL>
 *   <LI>The <b>table object</b>. For example, <code>atTable</code> in RFC 1213.
 * <p>
 *   <LI>The <b>entry object</b>. The entry object is the index to which the
 *   table applies. For example, <code>atEntry</code> in RFC1213.
 * <p>
 *   <LI>The <b>element definitions</b>, which define the semantics of a particular
 *   sequence. For <code>atEntry</code> these are <code>atIfIndex</code>,
 *   <code>atPhysAddress</code> and <code>atNetAddress</code>.
 * </OL>
 */
public class
SequenceType extends Handler implements Serializable {
    static final long serialVersionUID = 2404498670276340968L;

    private String        name          = null;
    private String        tableName     = null;
    private String        entryName     = null;
    private Hashtable     elements      = null;
    private Vector        elementsInParseOrder = null;
    private Vector        indices       = null;

    SequenceType() {
    }

    /*
     * Create a SequenceType with the given tag.
     */
    SequenceType(String name) {
        this.name          = name;
        tableName     = null;

        elements      = new Hashtable();
        elementsInParseOrder = new Vector();

        indices       = new Vector();
    }

    /**
     * Add an element, and check if it is
     * already defined in the set.
     */
    private static void
    addElement(MIBCompiler compiler, SequenceType sequence, String key, String label) throws SyntaxError {
        SequenceElement element = new SequenceElement(key, removeComma(label));
        // Hashtable.put returns the earlier value, so a non-null result means a repeated key. The
        // new element still replaces the earlier one in the table and is added to the ordered list
        // as well.
        if (sequence.elements.put(key, element) != null) {
            compiler.syntaxError("Duplicate sequence element: " + key);
        }
        sequence.elementsInParseOrder.addElement(element);
    }

    /*
     * Add indices to the table based on the
     * comma separated string given.
     */
    private void
    addIndices(String text) {
        // idx jumps to the comma, and the loop's increment then steps past it. For example, "a,b"
        // yields "a" and "b", while empty pieces from ",," are dropped.
        for (int idx = 0; idx < text.length(); idx++) {
            int idxComma = text.indexOf(',', idx);
            if (idxComma == -1) {
                idxComma = text.length();
            }
            String index = text.substring(idx, idxComma);
            if (index.length() > 0) {
                indices.addElement(index);
            }
            idx = idxComma;
        }
    }

    /**
     * Return all the elements of the sequence object as an array of SequenceElement instances.
     */
    public SequenceElement[]
    getElements() {
        SequenceElement[] array = new SequenceElement[elementsInParseOrder.size()];
        elementsInParseOrder.copyInto(array); 
        return array;
    }

    /**
     * If the table is indexed by "xxxEntry" type stanza, return
     * the name of the entry tag. It will be of the form "xxxEntry".
     */
    public String
    getEntryName() {
        return entryName;
    }

    /**
     * Return the list of indices for the entry, in the order
     * they were parsed.
     */
    public String[]
    getIndices() {
        String[] list = new String[indices.size()];
        indices.copyInto(list);
        return list;
    }

    /*
     * Get the name of the sequence. Since this is
     * derived from a specific tag, named something like
     * "xxxEntry", the name is fairly meaningless except
     * as a label.
     */ 
    public String
    getName() {
        return name;
    }

    /**
     * If the key is a recognized element name, return the corresponding
     * SequenceElement object.
     */
    SequenceElement
    getSequenceElement(String key) {
        return (SequenceElement)elements.get(key);
    }

    /*
     * If the table is indexed by "xxxTable" type stanza, return
     * the name of the table tag. It will be of the form "xxxTable".
     */
    public String
    getTableName() {
        return tableName;
    }

    boolean
    handle(MIBCompiler compiler) throws EOFException, IOException, SyntaxError {

        // The three tokens after the name are joined, so "::= SEQUENCE {" matches whether or not
        // the brace is split off as its own token.
        String key = compiler.getLatest(1) + 
                     compiler.getLatest(2) +
                     compiler.getLatest(3);

        if (key.startsWith("::=SEQUENCE{")) {
            SequenceType sequence = compiler.getMIB().getSequence(compiler.getLatest());
            if (sequence == null) {
                sequence = new SequenceType(compiler.getLatest());
                compiler.getMIB().addSequence(sequence);
            }
            compiler.discardTo("{");
            for (; ; ) {
                // An empty "SEQUENCE { }" adds no elements.
                if (compiler.getLatest().equals("}")) {
                    break;
                }
                String subkey = compiler.getLatest();
                String value = compiler.getLatest(1);
                compiler.advance(2);
                // Gather the element's type up to its terminating ',' or '}'.
                for (; ; ) {
                    // An element's type may span several tokens, such as "OCTET STRING," or
                    // "INTEGER (0..10),". Tokens are gathered until one ends with a comma or a
                    // brace.
                    if (value.endsWith("}") || value.endsWith(",")) {
                        break;
                    }
                    value += " " + compiler.getLatest();
                    compiler.advance();
                }
                // A closing brace on the last element ends the sequence here. The compiler has
                // already advanced past it, so no further advance is needed.
                if (value.endsWith("}")) {
                    addElement(compiler, sequence, subkey, value.substring(0, value.length() - 1).trim());
                    return true;
                }
                addElement(compiler, sequence, subkey, value);
                    
            }
            compiler.advance();
            return true;
        }
        return false;
    }

    /*
     * Parse the index stanza for an object within
     * a sequence. When we finish, the compiler will point
     * to the next token after }.
     */
    void
    parseIndices(MIBCompiler compiler) throws IOException, EOFException {
        for (; ; ) {
            // Index tokens are read up to the one ending in "}". That token is either a bare "}"
            // or a final name with the brace attached.
            if (compiler.getLatest().endsWith("}")) {
                break;
            }
            addIndices(compiler.getLatest());
            compiler.advance();
        }
        if (!compiler.getLatest().equals("}")) {
            addIndices(MIBCompiler.removeBrace(compiler.getLatest()));
        }
        // Moves past the closing token, so the caller resumes after the INDEX clause.
        compiler.advance();
    }

    /*
     * If the string ends with a comma, remove it.
     */
    private static String
    removeComma(String text) {
        if (text.endsWith(",")) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }

    void
    setEntryName(String entryName) {
        this.entryName = entryName; 
    }

    void
    setTableName(String tableName) {
        this.tableName = tableName; 
    }

    /**
     * Return the sequence's name.
     */
    public String
    toString() {
        return name;
    }
}
