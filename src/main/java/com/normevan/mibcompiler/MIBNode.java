package com.normevan.mibcompiler;

import com.normevan.snmp.OID;

import java.io.Serializable;
import java.util.Vector;

/*
 * A MIBNode represents a node in the hierarchy. A node may or
 * may not be a terminal. A node's label is the string with
 * which it names the value of the node itself.
 */
public class
MIBNode implements Serializable {
    static final long serialVersionUID = -3000741440177871760L;

    private MIB mib;
    private MIB importedFrom = null;
    private String name;
    private String parent;
    private int value;
    private OID partialOID;
    private Vector children = null;
    private OID oid;
    private Details details = null;

    /*
     * Construct a node, for deserialization only.
     */
    protected 
    MIBNode() {
    }

    /*
     * Construct a brand new node, by copying an existing one
     */
    MIBNode(MIB mib, MIBNode node) throws SyntaxError {
        // The copy keeps the source node's parent name, partial OID and value, so the new node
        // resolves to the same OID as the original.
        this(mib, node.name, node.parent, node.partialOID, node.value,
             node.oid);
        // A copied node must already have a resolved OID; an unresolved one cannot be relinked
        // from inside the importing MIB.
        if (oid == null) {
            mib.getCompiler().syntaxError("Importing incomplete node: " + node);
        }
        // The copy remembers which MIB it came from, so that getFullName looks up its parents in
        // the source MIB rather than in the importing one.
        importedFrom = node.mib;
        // The details object is shared with the source node, not copied.
        details = node.details;
    }

    /*
     * Construct a basic node. At this point,
     * we might be able to compute the full OID.
     * If not, we will be able to when the parent
     * name linkage is set up.
     *
     * It is assumed that Strings are caller owned.
     */
    MIBNode(MIB mib, String name, String parent, OID partialOID,
            int value, OID oid) {
        this.mib = mib;
        importedFrom = null;
        this.name = name;
        this.parent = parent;
        this.partialOID = partialOID;
        this.value = value;
        this.details = null;
        children = new Vector();
        this.oid = oid;
    }

    /*
     * Add a child to the children set. A child is a leaf in
     * the OID hierarchy.
     */
    private void 
    addChild(MIBNode child) {
            children.addElement(child);
        
    }

    /*
     * Return an array of all of this node's children.
     */
    public MIBNode[] 
    getChildren() {
        MIBNode[] ret = new MIBNode[children.size()];
        children.copyInto(ret);
        return ret;
    }

    /*
     * If this node has more details, return the details.
     * If there are no details, return null.
     */
    public Details 
    getDetails() {
        return details;
    }

    public String 
    getDiagnosticString() {
        return getMIB() + " " + getName() + " " + getParent() + "." +
               getPartialOIDString() + " " + getOID() + " " +
               getFullName() + " " + getImportedFrom();
    }

    /*
     * Get the complete name for this MIBNode.
     * i.e., walk up the tree to the root, creating
     * a dotted name such as
     * <code>iso.org.dod.internet.directory</code>.
     * 
     * If a parent cannot be found, the name is prefixed with "?.".
     */
    public String 
    getFullName() {
        MIB mib, lastMIB = null;
        MIBNode child;
        String parentageName = name;

        String parentName = parent;
        // Each pass prepends the parent's name. Lookups happen in the MIB that supplied the
        // current node, so a chain that crosses an import follows the source MIB.
        for (child = this; ; ) {
            // A node with an empty parent name ends the walk; its name becomes the leftmost part
            // of the result.
            if (parentName.length() <= 0) {
                break;
            }
            parentageName = parentName + "." + parentageName;
            lastMIB = child.getImportedFrom();
            mib = (lastMIB != null) ? lastMIB : child.getMIB();
            child = mib.lookup(parentName);
            // An unknown parent stops the walk. The partial name gathered so far is marked with
            // "?.".
            if (child == null) {
                return "?." + parentageName;
            }
            parentName = child.getParent();
        }
        return parentageName;
    }

    /* 
     * Return the MIB that provided this node if the node was imported.
     * Return null if the node was defined locally.
     */
    public MIB 
    getImportedFrom() {
        return importedFrom;
    }

    /*
     * Get the MIB that defines this node.
     */
    public MIB 
    getMIB() {
        return mib;
    }

    /*
     * Get our printable name.
     */
    public String
    getName() {
        return name;
    }

    /*
     * If this is a notification type, return the
     * NotificationType associated with this node.
     * If not, return null.
     */
    public NotificationType 
    getNotificationType() {
        // Only an exact class match counts, so a subclass of NotificationType would return null.
        return (details == null || 
                details.getClass() != NotificationType.class) ?
                null :
                (NotificationType)details;
    }

    /* 
     * Get the numeric OID assigned to the node.
     */
    public OID 
    getOID() {
        return oid;
    }

    /*
     * If this is an object type, return the
     * ObjectType associated with this node.
     * If not, return null.
     */
    public ObjectType 
    getObjectType() {
        // Only an exact class match counts, as in getNotificationType.
        return (details == null || 
                details.getClass() != ObjectType.class) ?
                null :
                (ObjectType)details;
    }

    public String 
    getParent() {
        return parent;
    }

    /*
     * Get the partial OID of this node.
     */
    public OID
    getPartialOID() {
        return partialOID;
    }

    private String 
    getPartialOIDString() {
        if (partialOID == null) {
            // With no partial OID, the single numeric value stands in for it.
            return Integer.toString(value);
        }
        return partialOID.toString();
    }

    /*
     * Get the reporter for this MIB node.
     */
    Reporter
    getReporter() {
        return mib.getReporter();
    }

    /*
     * Get the numeric value assigned to the node.
     */
    public int 
    getValue() {
        return value;
    }

    /*
     * Resolve the OID of this node.
     *
     * Each node's OID is the concatenation of its parent's OID and
     * its own "partial" OID. A missing "iso" parent is created with OID 1.
     *
     * OIDs are only created the first time through; the second time,
     * it terminates trivially. The result may still be null if the
     * tree is not connected.
     */
    OID
    resolveOID() throws SyntaxError {
        // A non-null oid means the node was already resolved, so repeat calls return at once and
        // do not link the node into its parent a second time.
        if (oid == null) {
            MIBNode parentNode = mib.lookup(parent);
            if (parentNode == null) {
                // Only the "iso" root is created on demand, with OID 1. Any other missing parent
                // leaves the OID null.
                if (parent.equals("iso")) {
                    mib.addNode("iso", new OID("1"));
                    parentNode = mib.lookup(parent);
                }
            }
            getReporter().verbose(this + " parent: " + parentNode);
            if (parentNode != null) {
                // The parent's OID is resolved recursively first. This resolves whole ancestor
                // chains regardless of the order in which nodes were declared.
                OID parentOID = parentNode.resolveOID();
                if (parentOID != null) {
                    // The parent's OID is cloned so that appending to it leaves the parent
                    // unchanged. For example, parent 1.3.6 with value 1 gives 1.3.6.1.
                    oid = (OID)parentOID.clone();
                    if (partialOID != null) {
                        oid.append(partialOID);
                    } else {
                        oid.append(value);
                    }
                    if (details != null) {
                        // Details may extend the OID further; an ObjectType that is not part of a
                        // sequence appends an instance 0.
                        details.adjustOID(oid);
                    }
                    // Link this node into its parent's children.
                    parentNode.addChild(this);
                }
            }
        }
        return oid;
    }

    /*
     * Set node details.
     */
    void
    setDetails(Details details) {
        this.details = details;
    }

    /*
     * Yield a name for the MIBNode, which could be used
     * in a syntax error.
     */
    public String
    toString() {
        return oid == null ?
               name + " " + parent + "." + getPartialOIDString() :
               name + " " + oid;
    }
}
