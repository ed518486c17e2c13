package com.normevan.mibcompiler;

import com.normevan.snmp.OID;

import java.util.Hashtable;
import java.util.Vector;

/**
 * TrapType objects represent the TRAPs defined in a MIB. This class
 * cannot be instantiated directly.
 */

public class TrapType extends Handler implements java.io.Serializable {
    static final long serialVersionUID = -2468545443725678425L;

    TrapType() {
    }

    protected TrapType(int specificType, MIBNode enterprise) {
        type = specificType;
        mib = enterprise.getMIB();
        this.enterprise = enterprise.getName();
    }

    protected TrapType(int specificType, String enterpriseOid) {
        type = specificType;
        enterprise = enterpriseOid;
    }

    private TrapType(String name, MIB parentMIB) {
        this.name = name;
        mib = parentMIB;
    }

    /*
     * Adds a trap to a sorted vector. Returns null if no trap is
     * replaced or the old trap if it is replaced, meaning that another
     * trap has the same enterprise OID and specific type value.
     */

    static TrapType addTrapToSortedVector(Vector traps, TrapType trap) {
        int position;

        // A negative result means a trap with the same enterprise and specific type is present. It
        // is replaced in place and the old one is returned.
        if ((position = findTrapInSortedVector(traps, trap)) < 0) {
            // This undoes the encoding, e.g. -3 maps back to position 2.
            position = -1 - position;
            TrapType previousTrap = (TrapType) traps.elementAt(position);
            traps.setElementAt(trap, position);
            return previousTrap;
        } else {
            // A non-negative result is the insertion point that keeps the vector in sorted order.
            traps.insertElementAt(trap, position);
            return null;
        }
    }

    private int compareTo(TrapType trapType) {
        int compare;

        // Traps are ordered by enterprise OID first and specific type second. Throws
        // NullPointerException if either enterprise node cannot be resolved.
        compare = getEnterprise().leftCompare(Integer.MAX_VALUE, trapType.getEnterprise());
        if (compare != 0) {
            return compare;
        } else {
            // Plain subtraction; extreme int values could overflow and invert the order.
            return getSpecificType() - trapType.getSpecificType();
        }
    }

    private static String createTrapKey(OID enterprise, int specificType) {
        // Example: enterprise 1.3.6.1.4.1.9 with specific type 5 gives the key
        // "1.3.6.1.4.1.9.0.5".
        return enterprise + ".0." + specificType;
    }

    //
    // Static Methods
    //

    /**
     * Retrieves a trap given its enterprise and specific type.
     */

    static TrapType findTrap(Hashtable traps, MIBNode enterprise, int genericType, int specificType) {
        if (GenericTrapType.isGeneric(genericType)) {
            return getGenericTrapType(genericType, enterprise);
        } else {
            // Non-generic traps are found by the key built from the enterprise OID and the
            // specific type; the generic type itself is not part of the key.
            return (TrapType) traps.get(createTrapKey(enterprise.getOID(), specificType));
        }
    }

    /*
     * Searches for a trap in a sorted vector. If the trap is found it
     * returns -1 minus its position (subtract the value from -1 to get
     * the position); otherwise it returns the position where the trap
     * would be inserted.
     */

    private static int findTrapInSortedVector(Vector traps, TrapType trap) {
        int position = 0;
        int low = 0;
        int high = traps.size();

        //
        // Binary search on the sorted list.
        //
        while (low != high) {
            int compare;

            // low and high are a half-open window [low, high); the search ends when it is empty.
            position = (low + high) / 2;
            compare = ((TrapType) traps.elementAt(position)).compareTo(trap);
            if (compare == 0) {
                return -1 - position;
            } else if (compare < 0) {
                low = position + 1;
            } else {
                high = position;
            }
        }
        // low is the sorted insertion point. An empty vector gives 0.
        return low;
    } // findTrapInSortedVector

    /**
     * Return the description of the trap.
     */

    public String getDescription() {
        return description;
    }

    /**
     * Return the enterprise OID associated with the trap.
     */
    public OID getEnterprise() {
        // Traps linked to a MIB resolve the enterprise by name lookup. The rest parse the stored
        // OID string each time it is called.
        if (mib != null) {
            MIBNode node = getEnterpriseNode();
            if (node != null) {
                return node.getOID();
            } else {
                return null;
            }
        } else {
            return new OID(enterprise);
        }
    }

    /**
     * Return the enterprise name associated with the trap.
     */
    public String getEnterpriseName() {
        if (mib != null) {
            // When the trap has a MIB, enterprise holds a name; otherwise it holds an OID string,
            // so no name is returned.
            return enterprise;
        } else {
            return null;
        }
    }

    /**
     * Return the enterprise node associated with the trap. If the
     * TRAP-TYPE is by OID instead of by reference, this method returns
     * null.
     */
    public MIBNode getEnterpriseNode() {
        if (mib != null) {
            return mib.lookup(enterprise);
        } else {
            return null;
        }
    }

    private static TrapType getGenericTrapType(int genericType, MIBNode enterprise) {
        if (GenericTrapType.isGeneric(genericType)) {
            return new GenericTrapType(genericType, enterprise);
        } else {
            return null;
        }
    }

    static TrapType getGenericTrapType(int generic, OID enterprise) {
        if (GenericTrapType.isGeneric(generic)) {
            return new GenericTrapType(generic, enterprise);
        } else {
            return null;
        }
    }

    /**
     * Returns the generic trap type, which is 6 for enterprise specific
     * traps.
     */
    public int getGenericType() {
        return ENTERPRISE_SPECIFIC;
    }

    /*
     * Returns the key, used to identify this trap.
     */

    String getKey() {
        return createTrapKey(getEnterprise(), type);
    }

    /**
     * Return the MIB associated with the trap, if any.
     */
    public MIB getMIB() {
        return mib;
    }

    /**
     * Return the name of the MIB associated with the trap, if any.
     */
    public String getMIBName() {
        if (mib != null) {
            return mib.getName();
        } else {
            return null;
        }
    }

    /**
     * Return the name of the trap.
     */

    public String getName() {
        return name;
    }

    /**
     * Return the references for the trap.
     */

    public String getReference() {
        return reference;
    }

    /**
     * Return the specific type of the trap.
     */

    public int getSpecificType() {
        return type;
    }

    /**
     * Returns the enterprise specific trap type.
     */

    protected int getType() {
        return type;
    }

    /**
     * Return the list of variables for the trap.
     */

    public String[] getVariables() {
        String result[];

        if (variables == null) {
            // An empty array, never null, when VARIABLES was absent.
            result = new String[0];
        } else {
            result = new String[variables.size()];
            variables.copyInto(result);
        }

        return result;
    }

    boolean handle(MIBCompiler compiler) throws java.io.EOFException, java.io.IOException, SyntaxError {

        // Matches "name TRAP-TYPE"; the name is the latest token.
        if (compiler.getLatest(1).equals("TRAP-TYPE")) {
            TrapType trap = new TrapType(compiler.getLatest(), compiler.getMIB());
            compiler.advance(2);
            trap.parse(compiler);

            // This is checked after parsing because ENTERPRISE may appear in any position before
            // "::=".
            if (trap.enterprise == null) {
                compiler.syntaxError("Trap type " + trap.getName() + " is missing an ENTERPRISE.");
            }

            compiler.getMIB().addTrapType(trap);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indicates whether or not this is a generic trap.
     *
     * @see #ENTERPRISE_SPECIFIC
     */
    public boolean isGeneric() {
        return false;
    }

    //
    // TrapType mib import support
    //

    boolean isKnownImport(String name) {
        return name.equals("TRAP-TYPE");
    }

    private static final int DESCRIPTION = 3;
    private static final int ENTERPRISE = 1;
    private static final int REFERENCE = 4;
    private static final int TYPE = 5;
    private static final int UNKNOWN = 0;
    private static final int VARIABLES = 2;

    private void parse(MIBCompiler compiler) throws java.io.EOFException, java.io.IOException, SyntaxError {

        done:
        while (true) {
            switch (property(compiler)) {
                case VARIABLES:
                    if (variables != null) {
                        compiler.syntaxError("Duplicate VARIABLES in TRAP-TYPE " + name);
                    }
                    variables = compiler.parseList();
                    if (variables == null) {
                        compiler.syntaxError("Missing { in VARIABLES of TRAP-TYPE " + name);
                    }
                    // Plain break only leaves the switch, so the loop goes on to the next
                    // property.
                    break;

                case UNKNOWN:
                default:
                    // Reported but not consumed; unless syntaxError throws, the same token is seen
                    // again on the next pass.
                    compiler.syntaxError("TRAP-TYPE " + name + " contains unrecognized property: " + compiler.getLatest());
                    break;

                // "::=" followed by the specific type number always ends the trap definition.
                case TYPE:
                    try {
                        type = Integer.parseInt(compiler.getLatest());
                    } catch (NumberFormatException exception) {
                        compiler.syntaxError("TRAP-TYPE " + name + " contains invalid value: " + compiler.getLatest());
                    }
                    // The value token is consumed even when it is not a number, and type then
                    // keeps its previous value.
                    compiler.advance();
                    break done;

                case ENTERPRISE:
                    if (enterprise != null) {
                        compiler.syntaxError("Duplicate ENTERPRISE in TRAP-TYPE " + name);
                    }
                    enterprise = compiler.getLatest();
                    compiler.advance();
                    break;

                case DESCRIPTION:
                    if (description != null) {
                        compiler.syntaxError("Duplicate DESCRIPTION in TRAP-TYPE " + name);
                    }
                    description = compiler.parseTextProperty();
                    break;

                case REFERENCE:
                    if (reference != null) {
                        compiler.syntaxError("Duplicate REFERENCE in TRAP-TYPE " + name);
                    }
                    reference = compiler.parseTextProperty();
                    break;
            }
        }
    }

    private int property(MIBCompiler compiler) throws java.io.EOFException, java.io.IOException {
        if (compiler.beginsWith("ENTERPRISE")) {
            return ENTERPRISE;
        }
        if (compiler.beginsWith("VARIABLES")) {
            return VARIABLES;
        }
        if (compiler.beginsWith("DESCRIPTION")) {
            return DESCRIPTION;
        }
        if (compiler.beginsWith("REFERENCE")) {
            return REFERENCE;
        }
        return compiler.beginsWith("::=") ? TYPE : UNKNOWN;
    }

    /*
     * Returns the name, used to identify this variable.
     */

    public String toString() {
        return name + " " + type;
    }

    /*
     * Private Variables
     */

    private MIB mib = null;
    private String name;

    /**
     * Indicates that the trap was an enterprise specific trap.
     */
    public static final int ENTERPRISE_SPECIFIC = 6;
    private String enterprise = null;
    private String description = null;
    private String reference = null;
    private int type;
    private Vector variables = null;

}
