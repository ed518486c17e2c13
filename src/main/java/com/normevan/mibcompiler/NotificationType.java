/*
 * Parses a NOTIFICATION-TYPE definition from the compiler's token stream and keeps its OBJECTS,
 * STATUS, DESCRIPTION and REFERENCE values for later queries. The handle method fires when the
 * token after the current name is NOTIFICATION-TYPE. It fills a fresh instance through parse,
 * which asks property for each clause's kind until it reaches "::=". It then has the compiler
 * create the node and links node and details through setDetails. adjustOID leaves the OID
 * unchanged, so a notification's OID is its parent's OID plus its own part.
 */
package com.normevan.mibcompiler;

import com.normevan.snmp.OID;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Contains attributes of a SNMP notification (trap).
 */
public class
NotificationType extends Handler implements Details, Serializable {
    static final long serialVersionUID = -6423782432690564900L;

    /**
     * Property kinds returned by property and switched on in parse; UNKNOWN falls to the default
     * branch, which reports an unrecognized property.
     */
    private static final int UNKNOWN     = 0;
    private static final int OBJECTS     = 1;
    private static final int STATUS      = 2;
    private static final int DESCRIPTION = 3;
    private static final int REFERENCE   = 4;
    private static final int DONE        = 5;

    /**
     * Set by handle only after createNode, so getName and toString return null until then.
     */
    private MIBNode     node        = null;
    private String      status      = null;
    private String      reference   = null;
    /**
     * Holds what compiler.parseList returned; null means no OBJECTS clause has been seen yet,
     * which parse uses to detect a duplicate.
     */
    private Vector      objects     = null;
    private String      description = null;

    NotificationType() {
    }

    /**
     * Leaves the resolved OID as computed; unlike ObjectType, no trailing 0 is appended.
     */
    public void
    adjustOID(OID oid) {
    }

    /*
     * Get the trap's description.
     */
    public String
    getDescription() {
        return description;
    }

    /*
     * Get the node name of the notification type.
     */
    public String
    getName() {
        return node != null ? node.getName() : null;
    }

    /*
     * Get the trap's objects.
     */
    public String[]
    getObjects() {
        // With no OBJECTS clause an empty array is returned rather than null, so callers can
        // iterate without a check.
        if (objects == null) {
            return new String[0];
        }
        String[] entries = new String[objects.size()];
        objects.copyInto(entries);
        return entries;
    }

    /*
     * Get the trap's reference.
     */
    public String
    getReference() {
        return reference;
    }

    /* 
     * Get the trap's status.
     */
    public String
    getStatus() {
        return status;
    }

    boolean
    handle(MIBCompiler compiler) throws EOFException, IOException, SyntaxError {
        if (compiler.getLatest(1).equals("NOTIFICATION-TYPE")) {
            // The parsed values go into a new instance, so this handler object itself is not
            // changed by a definition.
            NotificationType details = new NotificationType();
            String name = compiler.getLatest();
            // Steps past the name and the NOTIFICATION-TYPE keyword so the current token is the
            // first property.
            compiler.advance(2);
            details.parse(compiler, name);
            // The node is created only after parsing ends, then looked up again by name so the
            // details can be attached to it.
            compiler.createNode(name, "NT");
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

        return object.equals("NOTIFICATION-TYPE");
    }

    /*
     * Parse the information about the NOTIFICATION-TYPE
     * entry. Note the start of the parse is from the
     * latest token, as specified by the latest field
     * in the compiler state.
     */
    private void
    parse(MIBCompiler compiler, String name) throws EOFException, IOException, SyntaxError {
        // Loops until property reports "::="; each case consumes its own tokens, and a repeated
        // property is passed to syntaxError.
        for (; ; ) {
            switch (property(compiler)) {
                case OBJECTS:
                    if (objects != null) {
                        compiler.syntaxError("Duplicate OBJECTS in " +
                              "NOTIFICATION-TYPE " + name);
                    }
                    objects = compiler.parseList();
                    if (objects == null) {
                        compiler.syntaxError("Missing { in OBJECTS of " +
                              "NOTIFICATION-TYPE " + name);
                    }
                    break;
                case STATUS:
                    if (status != null) {
                        compiler.syntaxError("Duplicate STATUS in " +
                              "NOTIFICATION-TYPE " + name);
                    }
                    // STATUS takes exactly one token, stored as it appears.
                    status = compiler.getLatest();
                    compiler.advance();
                    break;
                case DESCRIPTION:
                    if (description != null) {
                        compiler.syntaxError("Duplicate DESCRIPTION in " +
                              "NOTIFICATION-TYPE " + name);
                    }
                    description = compiler.parseTextProperty();
                    break;
                case REFERENCE:
                    if (reference != null) {
                        compiler.syntaxError("Duplicate REFERENCE in " +
                              "NOTIFICATION-TYPE " + name);
                    }
                    reference = compiler.parseTextProperty();
                    break;
                case DONE:
                    // At "::=", tokens up to the "{" of the OID value are discarded before handle
                    // calls createNode.
                    compiler.discardTo("{");
                    return;
                default:
                    compiler.syntaxError("NOTIFICATION-TYPE " + name +
                          " contains unrecognized property: " +
                          compiler.getLatest());
                    break;
            }
        }
    }

    /*
     * Return the 'kind' of property this is, if
     * there is a property at all, which, e.g.,
     * would look like "STATUS" or "::=". Note 
     * that the latest field in the compiler state
     * defines what part of the parse to use.
     */
    private int
    property(MIBCompiler compiler) throws EOFException, IOException {

        if (compiler.beginsWith("STATUS")) {
            return STATUS;
        }

        if (compiler.beginsWith("OBJECTS")) {
            return OBJECTS;
        }

        if (compiler.beginsWith("DESCRIPTION")) {
            return DESCRIPTION;
        }

        if (compiler.beginsWith("REFERENCE")) {
            return REFERENCE;
        }

        if (compiler.beginsWith("::=")) {
            return DONE;
        }

        return UNKNOWN;
    }

    /*
     * Return the name of this NotificationType.
     */
    public String
    toString() {
        // Returns the node name, which is null before handle has linked a node.
        return getName();
    }
}
