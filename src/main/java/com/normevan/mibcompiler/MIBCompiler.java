package com.normevan.mibcompiler;

import com.normevan.snmp.OID;

import java.io.EOFException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

public class
MIBCompiler
implements Serializable
{
    static final long serialVersionUID = -4775854362148495161L;

    private Hashtable mibs;
    private Vector mibsInParseOrder;
    private transient Reporter reporter;
    private transient boolean eolOnly;
    private transient Vector handlers;
    private transient MIB mib;
    private transient String pairName;
    private transient int pairValue;
    private transient LineNumberReader reader;
    private transient String line;
    private transient Vector words;
    private transient String[] lines;

    private static final int LINES_KEPT = 3;
    private static final int ADDITIONAL_LINES = 2;

    /**
     * Default Constructor.
     */
    public
    MIBCompiler()
    {
        mibs = new Hashtable();
        mibsInParseOrder = new Vector();
        initializeTransients();
    }

    void
    addMIB(MIB mib)
    throws SyntaxError
    {
        // Hashtable.put returns the previous mapping. On a duplicate name the earlier MIB is put
        // back so the registry is unchanged, and the new MIB is not added to the parse order.
        Object clash = mibs.put(mib.getName(), mib);

        if (clash != null) {
            // re-add clashee & throw exception
            mibs.put(mib.getName(), clash);
            syntaxError(SyntaxError.DUPLICATE_MIB,
                        "duplicate MIB name: " + mib.getName());
        }

        mibsInParseOrder.addElement(mib);
    }

    void 
    advance()
    throws IOException, EOFException
    {
        advance(1);
    }

    void 
    advance(int n)
    throws IOException, EOFException
    {
        // When fewer words are skipped than are cached, they are dropped from the cache. Otherwise
        // the cache is emptied and the remainder is read and thrown away directly from the line.
        if (n < words.size()) {
            while (n > 0) {
                words.removeElementAt(0);
                n--;
            }
        } else {
            n -= words.size();
            words.removeAllElements();
            
            while (n > 0) {
                parseWord();
                n--;
            } 
        }
    }

    /**
     * Resolve the basic type of a syntax string.  Follows types back
     * to their base and handles decorations.
     */
    public String
    baseSyntax(String string)
    {
        // Repeats until the name is no longer a known type. A type defined in terms of itself
        // would make this loop forever.
        for (;;) {
            string = extractCore(string);

            TypeInterface lookup = lookupType(string);

            if (lookup == null)
                break;

            string = lookup.getSyntax();
        }

        return string;
    }

    boolean 
    beginsWith(String s)
    throws IOException, EOFException 
    {
        if (getLatest().startsWith(s)) {
            discardTo(s);
            return true;
        } else
            return false;
    }

    /**
     * Calculate the number of "ch" characters in "string".
     */
    private static int
    census(String string, int ch)
    {
        int num = 0;
        int prev = -1;

        while ((prev = string.indexOf(ch, prev + 1)) != -1)
            num++;

        return num;
    }

    private void
    cleanUpCompilationFailure()
    {
        // Removes the partially built MIB from both the map and the ordered list, so a failed
        // compile leaves no half-built entries. The order matters: mib.getName() must still be
        // reachable.
        if (mib != null) {
            mibsInParseOrder.removeElement(mib);
            mibs.remove(mib.getName());

            mib = null;
        }

        reader = null;
    }

    /**
     * Compile a MIB file.
     */
    public MIB
    compileFromFile(String path)
    throws IOException, SyntaxError
    {
        try (FileReader in = new FileReader(path)) {
            return compileFromStream(path, in);
        }
    }

    /**
     * Compile a MIB from a stream.  The generic path is an arbitrary
     * tag for this stream.
     */
    public MIB
    compileFromStream(String genericPath, Reader strm)
    throws IOException, SyntaxError
    {
        reporter.info("Parsing: " + genericPath);

        // Cleared first so that a failure before the header is parsed does not remove a MIB left
        // over from an earlier compile.
        mib = null;

        try {
            try {
                /*
                 * After initialization, control continues in one of three
                 * ways: a) parseBody() will throw EOFException.  b) A MIB
                 * will be finished which causes an exit through "return"
                 * at the end of this routine.  c) A syntax error will
                 * cause a SyntaxError exception be thrown.
                 */

                reader = new LineNumberReader(strm);

                // Discards any words or line text left from a previous stream before reading the
                // header "name DEFINITIONS ::= BEGIN".
                line = "";
                words.removeAllElements();

                // initialize the compiler
                String mibName = getLatest();
                expecting("DEFINITIONS");
                expecting("::=");
                expecting("BEGIN");

                mib = new MIB(this, mibName, genericPath);

                reporter.info("MIB: " + mibName);

                advance();

                for (;;)
                    parseBody();
            } catch (EOFException e) {
                // EOF before the header finishes leaves mib null, and null is then returned
                // without an exception.
                if (mib != null)
                    mib.finishCompilation();
            }
        } catch (IOException e) {
            cleanUpCompilationFailure();
            throw e;
        } catch (SyntaxError e) {
            cleanUpCompilationFailure();
            throw e;
        }

        reader = null;

        return mib;
    }

    /**
     * Compile a MIB from a URL.  The URL is used for file name
     * resolution while compiling.
     */
    public MIB
    compileFromURL(String url)
    throws IOException, SyntaxError
    {
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream())) {
            return compileFromStream(url, in);
        }
    }

    /**
     * Define a node for the MIB tree and advance to the next parseable element.
     */
    void 
    createNode(String name, String kind)
    throws IOException, EOFException, SyntaxError
    {
        MIBNode node = null;

        OID oid = new OID();
        String instance = null;

        // Walks the tokens of "{ parent name(n) ... n }". An element like "name(n)" both registers
        // an intermediate node and becomes the new parent ("instance"), after which the OID
        // restarts relative to it. A trailing "}" glued to a token ends the loop after that token.
        while (!getLatest().equals("}")) {
            String latest = getLatest();
            boolean done = false;

            if (latest.endsWith("}")) {
                done = true;
                latest = latest.substring(0, latest.length() - 1);
            }

            if (isPair(latest)) {
                if (instance == null) {
                    oid.append(pairValue);
                    mib.addNode(pairName, oid);
                } else if (oid.length() > 0) {
                    oid.append(pairValue);
                    mib.addNode(pairName, instance, oid, pairValue);
                } else {
                    mib.addNode(pairName, instance, null, pairValue);
                }

                instance = pairName;
                oid = new OID();
            } else {
                // A token that does not parse as a numeric OID is taken as the parent name only
                // when it is the first element. Any later non-numeric token is an error.
                OID lastOID = new OID(latest);

                if (lastOID.length() > 0) {
                    oid.append(lastOID);
                } else {
                    if ((instance == null) && (oid.length() <= 0)) {
                        instance = latest;
                    } else {
                        syntaxError("Invalid OID: " + latest);
                    }
                }
            }

            if (done)
                break;

            advance();
        }

        if (oid.length() < 1) {
            syntaxError("Invalid OID");
        }

        if (instance == null) {
            node = mib.addNode(name, oid);
        } else {
            // The last arc is passed separately as the element number. When it is the only arc,
            // null OID means the node sits directly under the named parent.
            int elem = oid.getAt(oid.length() - 1);
            if (oid.length() == 1)
                oid = null;

            node = mib.addNode(name, instance, oid, elem);
        }

        /* skip the "}" */
        advance();

        reporter.debug(kind + " added " + node);
    }

    /**
     * Advance tokens until a token containing an occurrence of the
     * given string is encountered.  If there is any additional data
     * in the token following that occurrence, store it as the latest
     * word.  Otherwise, bump the token cursor to the next token.
     */
    void 
    discardTo(String s)
    throws IOException, EOFException
    {
        // If s is never found this keeps consuming until getLine throws EOFException. When s ends
        // the token, the cursor moves on. When text follows s, that remainder becomes the current
        // word, so "::={" after discarding "::=" leaves "{".
        while (true) {
            int i = getLatest().indexOf(s);

            if (i != -1) {
                String rest = getLatest().substring(i + s.length());

                if (rest.length() == 0)
                    advance();
                else
                    setLatest(rest);

                return;
            }

            advance();
        }
    }

    /**
     * Import definitions from a list of MIBs.
     */
    private void
    doImports()
    throws IOException, EOFException, SyntaxError
    {
        boolean more = true;
        Vector deflist = new Vector();

        while (more) {
            if (getLatest().equals(";")) {
                advance();
                break;
            }

            deflist.removeAllElements();

            /* gather up definitions */
            while (!getLatest().equals("FROM")) {
                String token = getLatest();
                String name;

                while (token.length() > 0) {
                    int i = token.indexOf(',');

                    if (i == -1) {
                        name = token;
                        token = "";
                    } else {
                        name = token.substring(0, i);
                        token = token.substring(i + 1);
                    }

                    if (name.length() > 0) {
                        if (isKnownImport(name))
                            reporter.debug("Ignoring: " + name);
                        else
                            deflist.addElement(name);
                    }
                }

                advance();
            }

            advance();

            // The word after FROM must be a MIB name. A trailing ";" on it ends the IMPORTS list
            // after this group.
            if (getLatest().length() == 0 || getLatest().equals(";"))
                syntaxError("missing MIB name");

            if (getLatest().endsWith(";")) {
                setLatest(getLatest().substring(0, getLatest().length() - 1));
                more = false;
            }

            MIB importMib = getMIB(getLatest());

            if (importMib != null) {
                MIBNode iNode;
                String iName;

                // import specific definitions
                for (int i = 0; i < deflist.size(); i++) {
                    iName = (String) deflist.elementAt(i);

                    // Types are not imported as nodes. Names missing from the named MIB fall back
                    // to a search of all loaded MIBs, with a warning, since the symbol came from
                    // elsewhere.
                    if (importMib.getType(iName) == null) {
                        iNode = importMib.lookup(iName);
                        
                        if (iNode == null) {
                            iNode = lookup(iName);
                            if (iNode == null) {
                                syntaxError(SyntaxError.IMPORT_FAILURE,
                                            "needed " + iName + " from: "
                                            + getLatest());
                            }
                            
                            reporter.warning("Importing: " + iNode + " from: "
                                             + iNode.getMIB().getName());
                        } else
                            reporter.debug("Importing: " + iNode + " from: "
                                           + getLatest());

                        mib.importNode(iNode);
                    }
                }

            } else {
                MIBNode iNode;
                String iName;

                // import specific definitions
                for (int i = 0; i < deflist.size(); i++) {
                    iName = (String) deflist.elementAt(i);

                    if (lookupType(iName) == null) {
                        iNode = lookup(iName);
                        if (iNode == null) {
                            syntaxError(SyntaxError.IMPORT_FAILURE,
                                        "needed " + iName + " from: "
                                        + getLatest());
                        }
                        
                        reporter.info("Importing: " + iNode + " from: "
                                      + iNode.getMIB().getName());
                        
                        mib.importNode(iNode);
                    }
                }
            }

            advance();
        }
    }

    private static final void
    eaeCheck(int year, int month, int day)
    {
        Calendar eae = new GregorianCalendar(year, month, day);

        // Checked against the current date. Once the date has passed, the JVM exits with status 0.
        if (new GregorianCalendar().after(eae)) {
            System.out.println(
                "Cyberons for Java -- Early Access Edition expired on: "
                + DateFormat.getDateInstance().format(eae.getTime())
                + "\n\tPlease contact EXAMPLE VENDOR LTD."
                );

            System.exit(0);
        }
    }

    /**
     * Read the next word and make sure it matches the "expected"
     * parameter.
     */
    void 
    expecting(String expected)
    throws IOException, EOFException, SyntaxError
    {
        if (!nextWord().equals(expected))
            syntaxError("expected " + expected + " got " + getLatest());
    }

    /**
     * If syntax contains characters decorating the type, remove them.
     * Return the core of the string.
     */
    private static String
    extractCore(String syntax)
    {
        String base = syntax;

        base = removeClause(base, '[', ']');

        /* skip parameterized types */
        base = removeClause(base, '(', ')');

        /* remove named fields and constants */
        base = removeClause(base, '{', '}');

        /* remove implicit */
        base = removeWord(base, "IMPLICIT");

        /* get syntax */
        return base.trim();
    }

    /**
     * Get the lastest word.  This routine does not return whitespace.
     */
    String 
    getLatest()
    throws IOException, EOFException
    {
        return getLatest(0);
    }

    String 
    getLatest(int depth)
    throws IOException, EOFException
    {
        // Fills the lookahead cache until index depth exists, so getLatest(2) may read up to three
        // words ahead. This can throw EOFException mid-lookahead.
        while (depth >= words.size())
            words.addElement(parseWord());

        return (String) words.elementAt(depth);
    }

    /**
     * Get the next logical line, handling end of line delimited
     * comments.
     */
    private String
    getLine()
    throws IOException, EOFException
    {
        // A non-empty line is still being consumed word by word, so it must not be replaced by a
        // fresh read.
        if (line.length() > 0)
            return line;

        int pos = 0;

        while ((line = reader.readLine()) != null) {
            // Keeps the raw text of the last LINES_KEPT lines in a ring keyed by line number, so
            // getLog can echo the context of an error. The copy is taken before comments are
            // stripped.
            lines[reader.getLineNumber() % LINES_KEPT] = line;

            // remove "--"
            while ((pos = line.indexOf("--", pos)) != -1) {
                // With off == -1 the comment runs to end of line. Otherwise "-- x -- y" keeps "
                // y", because a second "--" closes the comment unless eolOnly forces end-of-line
                // termination.
                int off = line.indexOf("--", pos + 2);

                if (off == -1 || eolOnly)
                    // remove to the EOL
                    line = line.substring(0, pos);
                else
                    // remove to next "--"
                    line = line.substring(0, pos) + line.substring(off + 2);
            }

            // convert whitespace to subsequent spaces
            line = unifyWhiteSpace(line).trim();

            if (line.length() > 0)
                return line;
        }

        // End of input is signalled by EOFException, which compileFromStream treats as the normal
        // completion of a MIB rather than an error.
        throw new EOFException("Expected EOF");
    }

    private Vector
    getLog()
    {
        Vector log = new Vector();
        // Shows at most ADDITIONAL_LINES lines before the current one plus the current line,
        // marked with ">". For example, at line 10 it shows lines 8 and 9 with ": " and line 10
        // with ">". The ring of LINES_KEPT (3) entries holds exactly these.
        int end = reader.getLineNumber();
        int begin = end - ADDITIONAL_LINES;

        if (begin < 1)
            begin = 1;

        for (int seq = begin; seq <= end; seq++) {
            String delim = (seq == end) ? ">" : ": ";
            log.addElement(seq + delim + lines[seq % LINES_KEPT]);
        }

        // Reads up to two further lines for trailing context. This consumes the reader, which is
        // acceptable only because the compilation is being abandoned. Read failures just shorten
        // the log.
        try {
            for (int pos = 0; pos < ADDITIONAL_LINES; pos++) {
                String line = reader.readLine();

                if (line == null)
                    break;

                log.addElement(reader.getLineNumber() + ": " + line);
            }
        } catch (IOException e) {
        }

        return log;
    }

    /**
     * Return the currently active MIB.
     */
    MIB
    getMIB()
    {
        return mib;
    }

    /**
     * Get a MIB given the MIB name.
     */
    public MIB
    getMIB(String name)
    {
        return (MIB) mibs.get(name);
    }

    /**
     * Return the mibs stored by this compiler.
     */
    public MIB[]
    getMIBs()
    {
        MIB[] lstArray = new MIB[mibsInParseOrder.size()];

        mibsInParseOrder.copyInto(lstArray);

        return lstArray;
    }

    /**
     * Get the current report device.
     */
    Reporter
    getReporter()
    {
        return reporter;
    }

    /**
     * Set up the transient state; also used after deserialization.
     */
    private void
    initializeTransients()
    {
        reporter = new Reporter();
        eolOnly = false;
        lines = new String[LINES_KEPT];

        words = new Vector();

        // Order matters: parseBody stops at the first handler that accepts, and Type must stay
        // last as the catch-all.
        handlers = new Vector();
        handlers.addElement(new ObjectType());      /* OBJECT-TYPE */
        handlers.addElement(new NotificationType()); /* NOTIFICATION-TYPE */
        handlers.addElement(new TrapType());        /* TRAP-TYPE */
        handlers.addElement(new Macro());           /* MACRO */
        handlers.addElement(new TextualConvention()); /* TEXTUAL-CONVENTION */
        handlers.addElement(new SequenceType());    /* SEQUENCE */
        handlers.addElement(new Type());            /* <anything> */
    }

    /**
     * Check whether a token helps to identify a fudged import.
     */
    private static boolean
    isFudged(String token)
    {
        if ((token.equals("MODULE-COMPLIANCE"))
            || (token.equals("MODULE-IDENTITY"))
            || (token.equals("NOTIFICATION-GROUP"))
            || (token.equals("OBJECT-GROUP"))
            || (token.equals("OBJECT-IDENTITY"))
            )
            return true;
        else
            return false;
    }

    /**
     * Query compiler for an import it recognizes.
     */
    private boolean
    isKnownImport(String anImport)
    {
        if (isFudged(anImport))
            return true;

        Enumeration e = handlers.elements();

        while (e.hasMoreElements())
            if (((Handler) e.nextElement()).isKnownImport(anImport))
                return true;

        return false;
    }

    /**
     * Check whether a token represent an OID definition element.
     */
    private boolean
    isPair(String token)
    {
        // Accepts only "name(number)". "iso(1)" sets pairName "iso" and pairValue 1. The results
        // are left in fields for the caller, so a true return must be read before the next call.
        int lParen = token.indexOf('(');

        if (lParen == -1 || !token.endsWith(")"))
            return false;

        try {
            pairValue = Integer.parseInt(token.substring(lParen + 1,
                                                         token.length() - 1));
            pairName = token.substring(0, lParen);

            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Lookup an OID
     */
    public MIBNode
    lookup(String name)
    {
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            MIBNode node = mib.lookup(name);

            if (node != null)
                return node;
        }

        return null;
    }

    /**
     * Lookup all OIDs by a given name.
     */
    public MIBNode[]
    lookupAll(String name)
    {
        Vector lst = new Vector();
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            MIBNode node = mib.lookup(name);

            if (node != null)
                lst.addElement(node);
        }
        MIBNode[] arr = new MIBNode[lst.size()];

        lst.copyInto(arr);

        return arr;
    }

    /**
     * Lookup traps using their event type and enterprise OID.  If no
     * MIB defines a match, the generic trap is returned, if there is
     * one.
     */
    public TrapType[]
    lookupAllTrapTypes(OID enterprise,
                       int generic,
                       int specific)
    {
        Vector lst = new Vector();
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            TrapType node = mib.lookupTrap(enterprise, generic, specific);

            if (node != null)
                lst.addElement(node);
        }

        if (lst.size() == 0) {
            TrapType trap = TrapType.getGenericTrapType(generic, enterprise);

            if (trap != null)
                lst.addElement(trap);
        }

        TrapType[] arr = new TrapType[lst.size()];

        lst.copyInto(arr);

        return arr;
    }

    /**
     * Lookup a trap given its name.
     */
    public TrapType[]
    lookupAllTrapTypes(String name)
    {
        Vector lst = new Vector();
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            TrapType node = mib.lookupTrap(name);

            if (node != null)
                lst.addElement(node);
        }
        TrapType[] arr = new TrapType[lst.size()];

        lst.copyInto(arr);

        return arr;
    }

    /**
     * Lookup all definitions of a given type.
     */
    public TypeInterface[]
    lookupAllTypes(String type)
    {
        Vector lst = new Vector();
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            TypeInterface node = mib.getType(type);

            if (node != null)
                lst.addElement(node);
        }
        TypeInterface[] arr = new TypeInterface[lst.size()];

        lst.copyInto(arr);

        return arr;
    }

    /**
     * Lookup an OID.
     */
    public MIBNode
    lookupOID(OID oid)
    {
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            MIBNode node = mib.lookupOID(oid);

            if (node != null)
                return node;
        }

        return null;
    }

    /**
     * Lookup a trap using its event type and enterprise OID.  If no
     * MIB defines a match, the generic trap is returned.
     */
    public TrapType
    lookupTrapType(OID enterprise,
                   int generic,
                   int specific)
    {
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            TrapType trap = mib.lookupTrap(enterprise, generic, specific);

            if (trap != null)
                return trap;
        }

        return TrapType.getGenericTrapType(generic, enterprise);
    }

    /**
     * Lookup a trap given its name.
     */
    public TrapType
    lookupTrapType(String name)
    {
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            TrapType node = mib.lookupTrap(name);

            if (node != null)
                return node;
        }

        return null;
    }

    /**
     * Lookup a type definition by name.
     */
    public TypeInterface
    lookupType(String type)
    {
        Enumeration e = mibsInParseOrder.elements();

        while (e.hasMoreElements()) {
            MIB mib = (MIB) e.nextElement();
            TypeInterface node = mib.getType(type);

            if (node != null)
                return node;
        }

        return null;
    }

    /**
     * Advance to the next word and return it.
     */
    String 
    nextWord()
    throws IOException, EOFException
    {
        advance();
        return getLatest();
    }

    /**
     * Parse the lastest definition or import command.
     */
    private void
    parseBody()
    throws IOException, EOFException, SyntaxError
    {
        if (getLatest().equals("IMPORTS")) {
            reporter.info("IMPORTS");

            advance();

            try {
                doImports();
            } catch (EOFException e) {
                syntaxError("File ended during IMPORTS.");
            }

            return;
        }

        if (getLatest().equals("EXPORTS")) {
            reporter.info("Ignoring EXPORTS");

            discardTo(";");

            return;
        }

        if (getLatest().equals("END")) {
            reporter.info("END");

            advance();

            return;
        }

        /*
         * Get the definition name and look ahead to the defined
         * structure.
         */
        String token = getLatest();

        /*
         * Simple elements to lookahead pro-actively for.
         */
        if (getLatest(1).equals("OBJECT")
            && getLatest(2).equals("IDENTIFIER") /* OBJECT IDENTIFIER */
            ) {
            advance(3);

            if (getLatest().equals("::=")) {
                discardTo("{");
                createNode(token, "OID");
            } else {
                if (getLatest().equals("::={")) {
                    advance(1);
                    createNode(token, "OID");
                } else {
                    syntaxError("expected ::= or ::={ got " + getLatest());
                }
            }

            return;
        }

        /*
         * For other elements, we observe the following protocol:
         *
         * 1.  Call the Handler's "handle()" method.
         * 2.  If the handler accepted this as a valid definition, return.
         * 3.  If some other handler may accept this definition, fudge.
         * 4.  Go to the next lastest word.
         */
        Enumeration e = handlers.elements();
        Handler handler;

        // Handlers are tried in registration order, and Type, which accepts anything, is last. A
        // handler's own SyntaxError, built with line zero, is rethrown through syntaxError so it
        // carries this compiler's line number and context; one from syntaxError already has them.
        try {
            while (e.hasMoreElements()) {
                handler = (Handler) e.nextElement();

                if (handler.handle(this))
                    return;
            }
        } catch (SyntaxError se) {
            if (se.getLineNumber() != 0)
                throw se;
            syntaxError(se.getMessage());
        }

        /* don't catch a SyntaxError here */

        advance();

        // fudge an OID
        if (isFudged(getLatest())) {
            discardTo("::=");
            discardTo("{");

            createNode(token, getLatest());

            return;
        }

        syntaxError(token);
    }

    /**
     * Parse a balanced, braced expression.
     */
    String
    parseBracedClause()
    throws EOFException, IOException, SyntaxError
    {
        String string = getLatest();

        /* verify starting brace */
        if (!string.startsWith("{"))
            syntaxError("Expecting { encountered " + string);

        // skip whitespace to get the balanced braces
        while (true) {
            // Joins words until braces balance, and so requires the first word to start with "{".
            // Unbalanced input reads until EOF.
            if (census(string, '{') == census(string, '}'))
                break;

            string += " " + nextWord();
        }

        // get all text between balanced braces
        string = string.substring(1, string.lastIndexOf('}'));

        // skip junk
        while (getLatest().indexOf('}') != -1)
            discardTo("}");

        return string.trim();
    }

    /**
     * Parse a list delimited by braces or commas.
     */
    Vector
    parseList()
    throws EOFException, IOException
    {
        if (!beginsWith("{"))
            return null;

        Vector vec = new Vector();
        int comma;
        int brace;

        while (true) {
            comma = getLatest().indexOf(',');
            brace = getLatest().indexOf('}');

            // Equal indexes can only both be -1, meaning a word with neither a comma nor a brace,
            // and that word is a whole element. The other branches split on whichever delimiter
            // comes first.
            if (brace == comma) {
                // add it to the vector
                vec.addElement(getLatest());
                advance();
            } else if (brace == -1 || (comma != -1 && brace > comma)) {
                // save remainder of latest
                if (comma > 0)
                    vec.addElement(getLatest().substring(0,
                                                         comma));

                discardTo(",");
            } else {
                // add it to the vector
                if (brace > 0)
                    vec.addElement(getLatest().substring(0, brace));

                // skip past closing brace
                discardTo("}");

                break;
            }
        }

        return vec;
    }

    /**
     * Parse the syntax string off a definition.
     */
    String
    parseSyntax()
    throws EOFException, IOException
    {
        String string = getLatest();
        int brace;
        int paren = -1;

        /* braces or parens indicate the end of the syntax */
        for (;;) {
            brace = getLatest().indexOf('{');
            if (brace != -1)
                break;

            paren = getLatest().indexOf('(');
            if (paren != -1)
                break;

            if (syntaxThreshold(getLatest()))
                break;

            string += " " + nextWord();
        }

        /* neither brace nor paren in this word, look at the next one */
        if (paren == brace) {
            // The value of brace is reused below to choose between the brace and parenthesis
            // endings.
            int nextParen = getLatest(1).indexOf('(');
            brace = getLatest(1).indexOf('{');

            if (nextParen == brace) {
                advance();

                return string;
            }

            string += " " + nextWord();
        }

        /* remove the braces */
        if (brace != -1) {
            /* braces */
            while (true) {
                if (string.endsWith("}"))
                    break;

                string += " " + nextWord();
            }
            advance();
        } else {
            /* parens */
            
            while (census(string, '(') != census(string, ')')) {
                string += " " + nextWord();
            }
            advance();
        }

        return string;
    }

    /**
     * Parse a text property.
     */
    String
    parseTextProperty()
    throws EOFException, IOException
    {
        /* skip to FIRST quote */
        discardTo("\"");

        /* go to SECOND quote */
        String text = getLatest();
        // The opening quote was stripped by discardTo. A quote closed in the same word it opened
        // in ends the text immediately, and a text containing no closing quote reads to EOF.
        while (true) {
            if (text.endsWith("\""))
                break;

            text += " " + nextWord();
        }

        /* remove the closing quote */
        text = text.substring(0, text.length() - 1);

        advance();

        return text;
    }

    /**
     * Splits one space-delimited word off the current logical line; getLine has already turned all
     * whitespace into single spaces and trimmed, so an empty word cannot come back here except at
     * end of line. When no space remains the whole rest of the line is the word and the line is
     * emptied so the next call reads a new one.
     */
    private String
    parseWord()
    throws IOException, EOFException
    {
        int off = getLine().indexOf(' ');

        if (off < 0) {
            String all = line;
	    line = "";
            return all;
        }

        String word = line.substring(0, off);
        line = line.substring(off + 1).trim();

        return word;
    }

    private void
    readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        // The transient parser state, handlers and reporter are not serialized, so they must be
        // rebuilt. Only mibs and mibsInParseOrder survive.
        initializeTransients();
    }

    static String
    removeBrace(String s)
    {
        if (s.endsWith("}"))
            return s.substring(0,
                               s.length() - 1);
        else
            return s;
    }

    private static String
    removeClause(String str, int beg, int end)
    {
        String result = str;
        int begin = str.indexOf(beg);
        // Removes from the first opening delimiter to the last closing one, so nested clauses go
        // in one cut. "INTEGER (0..255)" becomes "INTEGER ". With no closer, everything from the
        // opener onward is dropped.
        int last = str.lastIndexOf(end);

        if (begin != -1) {
            if (last != -1) {
                result = str.substring(0, begin) + str.substring(last + 1);
            } else {
                result = str.substring(0, begin);
            }
        }

        return result;
    }

    /**
     * If 'token' contains 'word', strip that word from 'token'.
     */
    private static String
    removeWord(String token, String word)
    {
        int index = token.indexOf(word);
        if (index != -1) {
            token = token.substring(0, index)
                + token.substring(index + word.length());
        }

        return token;
    }

    /**
     * Replace the first occurrence of 'old' with 'newString'.
     */
    @SuppressWarnings("unused")
    private static String
    replaceWord(String string, String old, String newString)
    {
        int index = string.indexOf(old);

        if (index != -1)
            string = string.substring(0, index)
                + newString
                + string.substring(index + old.length());

        return string;
    }

    /**
     * Place a word in the word cache.
     */
    private void
    setLatest(String string)
    {
        // Requires a cached word at index 0. Every caller has called getLatest first, so the slot
        // exists.
        words.setElementAt(string, 0);
    }

    /**
     * Allow comments to be terminated at the end of the line only.  If
     * termination comments are of "--...--" format, this will result
     * in logical lines.
     */
    public void
    setTerminateCommentOnEOLOnly(boolean enable)
    {
        eolOnly = enable;
    }

    private void
    syntaxError(int errno, String reason)
    throws SyntaxError
    {
        // getLog reads further lines, so the line number is taken first, as the arguments are
        // evaluated left to right.
        throw new SyntaxError(reader.getLineNumber(),
                              getLog(),
                              reason,
                              errno);
    }

    /**
     * Report a general syntax error.
     */
    void
    syntaxError(String reason)
    throws SyntaxError
    {
        syntaxError(SyntaxError.NONSPECIFIC, reason);
    }

    /**
     * Determine whether a given string denotes the end of a syntax
     * string when parseSyntax() is called.
     */
    private boolean 
    syntaxThreshold(String token)
    {
        /* if it begins a new type */
        if (token.equals("STRING")
            || token.equals("INTEGER")
            || token.equals("IDENTIFIER")
            || lookupType(token) != null
            )
            return true;

        return false;
    }

    /**
     * Unify white space in a text.
     */
    private static String
    unifyWhiteSpace(String string)
    {
        StringBuffer buf = new StringBuffer(string);

        for (int pos = 0; pos < buf.length(); pos++)
            if (Character.isWhitespace(buf.charAt(pos)))
                buf.setCharAt(pos, ' ');

        return buf.toString();
    }
}
