/*
 * Holds one compiled MIB: its named nodes, sequences, types, enumerations and trap types, each
 * kept in a name table and also in a list that preserves parse order. During parsing, the add
 * methods register entries by name and report duplicates through the compiler's syntaxError.
 * Afterwards, finishCompilation must run. It resolves each node's OID into the OID index and then
 * keys and sorts the trap types; OID lookups and trap lookups read only these structures.
 * Deserialization recreates the trap collections when the stream lacks them.
 */
package com.normevan.mibcompiler;

import com.normevan.snmp.OID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MIB implements Serializable
{
   static final long serialVersionUID = 1289455268809519486L;

   private MIBCompiler compiler;

   private Vector enums;
   
   private String mibName;

   /**
    * Nodes by name, including imported nodes; filled as nodes are added.
    */
   private Hashtable nodes;

   private Vector nodesInParseOrder;

   /**
    * Nodes keyed by their OID's string form; filled only by resolveAllOIDs.
    */
   private Hashtable nodesByOID;

   private Hashtable sequences;

   private Vector sequencesInParseOrder;

   private String source;

   /**
    * Trap types keyed by TrapType.getKey; filled only by resolveAllTraps.
    */
   private Hashtable trapTypes;

   private Hashtable trapTypesByName;

   private Vector trapTypesInParseOrder;

   /**
    * Trap types in the order set by TrapType.addTrapToSortedVector; filled only by
    * resolveAllTraps.
    */
   private Vector sortedTrapTypes;

   private Hashtable types;

   private Vector typesInParseOrder;

   protected MIB()
   {
   }

   MIB(MIBCompiler compiler, String name, String source) throws SyntaxError
   {
      mibName = name;
      // Registration happens before the collections and the compiler field are assigned, so
      // anything addMIB does with this MIB sees them still null.
      compiler.addMIB(this);
      this.source = source;
      nodes = new Hashtable();
      nodesInParseOrder = new Vector();
      nodesByOID = new Hashtable();
      enums = new Vector();
      sequences = new Hashtable();
      sequencesInParseOrder = new Vector();
      types = new Hashtable();
      typesInParseOrder = new Vector();
      trapTypes = new Hashtable();
      trapTypesByName = new Hashtable();
      trapTypesInParseOrder = new Vector();
      sortedTrapTypes = new Vector();
      this.compiler = compiler;
   }

   void addEnum(Enum e)
   {
      enums.addElement(e);
   }
   
   MIBNode addNode(String name, OID oid) throws SyntaxError
   {
      return addNodeToMIB(new MIBNode(this, name, "", null, oid.getAt(oid.length() - 1), oid)); 
   }
   
   MIBNode addNode(String name, String parentName, OID parentOID, int subID) throws SyntaxError
   {
      // A node given by parent name and sub-id gets its full OID later, from resolveOID.
      return addNodeToMIB(new MIBNode(this, name, parentName, parentOID, subID, null));
   }
   
   private MIBNode addNodeToMIB(MIBNode node) throws SyntaxError
   {
      // Hashtable.put returns the replaced entry, so a non-null result means the name was taken;
      // the newer node has already replaced the older one in the table by then.
      if (nodes.put(node.getName(), node) != null)
         compiler.syntaxError("Duplicate node name: " + node.getName()); 
      nodesInParseOrder.addElement(node);
      return node;
   }

   void addSequence(SequenceType seq) throws SyntaxError
   {
      if (sequences.put(seq.getName(), seq) != null)
         compiler.syntaxError("Duplicate sequence name: " + seq.getName());
      sequencesInParseOrder.addElement(seq);
   }

   void addTrapType(TrapType trap) throws SyntaxError
   {
      if (trapTypesByName.put(trap.getName(), trap) != null)
         compiler.syntaxError("Duplicate trap type name: " + trap.getName());
      trapTypesInParseOrder.addElement(trap);
   }

   void addType(TypeInterface type) throws SyntaxError
   {
      if (types.put(type.getName(), type) != null)
         compiler.syntaxError("Duplicate type name: " + type.getName());
      typesInParseOrder.addElement(type);
   }

   private MIBNode findExactOID(OID oid)
   {
      return (MIBNode)nodesByOID.get(oid.toString());
   }

   void finishCompilation() throws SyntaxError
   {
      resolveAllOIDs();
      resolveAllTraps();
   }
   
   MIBCompiler getCompiler()
   {
      return compiler;
   }

   public Enum[] getEnums()
   {
      Enum[] result = new Enum[enums.size()];
      enums.copyInto(result);
      return result;
   }

   public String getName()
   {
      return mibName;
   }

   public MIBNode[] getNodes()
   {
      MIBNode[] result = new MIBNode[nodesInParseOrder.size()];
      nodesInParseOrder.copyInto(result);
      return result;
   }

   Reporter getReporter()
   {
      return compiler.getReporter();
   }

   SequenceType getSequence(String name)
   {
      return (SequenceType)sequences.get(name);
   } 

   /**
    * Returns the first sequence, in parse order, that has an element of the given name, or null if
    * no sequence has one.
    */
   SequenceType getSequenceFromElement(String elementName)
   {
      Enumeration seqs = sequencesInParseOrder.elements();
      while (seqs.hasMoreElements())
      {
         SequenceType seq = (SequenceType)seqs.nextElement();
         if (seq.getSequenceElement(elementName) != null)
            return seq;
      }
      return null;
   }

   public SequenceType[] getSequences()
   {
      SequenceType[] result = new SequenceType[sequencesInParseOrder.size()];
      sequencesInParseOrder.copyInto(result);
      return result;
   }

   public String getSource()
   {
      return source;
   }
   
   /**
    * Emits the enterprise node each time the enterprise OID differs from that of the previous trap
    * in sorted order. Only consecutive repeats are collapsed, so each enterprise appears once only
    * if the sorted order keeps equal enterprises together.
    */
   public MIBNode[] getTrapEnterprises()
   {
      Vector v = new Vector();
      OID lastOID = new OID();
      for (Enumeration ts = sortedTrapTypes.elements(); ts.hasMoreElements();)
      {
         TrapType tt = (TrapType)ts.nextElement();
         OID to = tt.getEnterprise();
         if (!lastOID.equals(to))
         {
            v.addElement(tt.getEnterpriseNode());
            lastOID = to;
         }
      }
      MIBNode[] result = new MIBNode[v.size()];
      v.copyInto(result);
      return result;
   }

   public TrapType[] getTrapTypes()
   {
      TrapType[] result = new TrapType[trapTypesInParseOrder.size()];
      trapTypesInParseOrder.copyInto(result);
      return result;
   }

   public TrapType[] getTrapTypesForEnterprise(MIBNode entNode)
   {
      Vector traps = new Vector();
      for (Enumeration t = sortedTrapTypes.elements(); t.hasMoreElements();)
      {
         TrapType trap = (TrapType)t.nextElement();
         // Matches by node identity, while the OID overload below compares enterprise OIDs with
         // equals.
         if (entNode == trap.getEnterpriseNode())
            traps.addElement(trap);
      }
      TrapType[] result = new TrapType[traps.size()];
      traps.copyInto(result);
      return result;
   }

   public TrapType[] getTrapTypesForEnterprise(OID enterprise)
   {
      Vector traps = new Vector();
      for (Enumeration t = sortedTrapTypes.elements(); t.hasMoreElements();)
      {
         TrapType trap = (TrapType)t.nextElement();
         if (enterprise.equals(trap.getEnterprise()))
            traps.addElement(trap);
      }
      TrapType[] result = new TrapType[traps.size()];
      traps.copyInto(result);
      return result;
   }

   public TrapType[] getTrapTypesSorted()
   {
      TrapType[] result = new TrapType[sortedTrapTypes.size()];
      sortedTrapTypes.copyInto(result);
      return result;
   }

   TypeInterface getType(String name)
   {
      return (TypeInterface)types.get(name);
   }

   public TypeInterface[] getTypes()
   {
      TypeInterface[] result = new TypeInterface[typesInParseOrder.size()];
      typesInParseOrder.copyInto(result);
      return result;
   }

   void importNode(MIBNode node) throws SyntaxError
   {
      addNodeToMIB(new MIBNode(this, node));
   }
   
   public MIBNode lookup(String name)
   {
      return (MIBNode)nodes.get(name);
   }
   
   public MIBNode lookupOID(OID oid)
   {
      MIBNode node = findExactOID(oid);
      if (node != null)
         return node;
      // walk up the OID; only a sequence element ancestor matches
      oid = (OID)oid.clone();
      oid.trim(1);
      while (oid.length() > 0)
      {
         node = findExactOID(oid);
         if (node != null)
            return node.getObjectType() != null 
                   && node.getObjectType().isSequenceElement() 
                   ? node 
                   : null;
         oid.trim(1);
      }
      return null;
   }

   TrapType lookupTrap(OID enterprise, int genericType, int specificType)
   {
      MIBNode node;
      // A null enterprise, or one whose OID matches no resolved node, gives null; node is assigned
      // inside the condition.
      if (enterprise != null && (node = findExactOID(enterprise)) != null)
         return TrapType.findTrap(trapTypes, node, genericType, specificType);
      return null;
   }

   public TrapType lookupTrap(String name)
   {
      return (TrapType)trapTypesByName.get(name);
   }

   public TrapType lookupTrapType(OID enterprise, int genericType, int specificType)
   {
      TrapType trap = lookupTrap(enterprise, genericType, specificType);
      if (trap != null)
         return trap;
      // With no match in this MIB, the generic trap type that TrapType builds for the generic
      // number and enterprise is returned instead.
      return TrapType.getGenericTrapType(genericType, enterprise);
   }

   private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      // If the stream carries no trap collections, they are left null, so empty ones are created
      // to keep the trap getters and lookups from dereferencing null.
      in.defaultReadObject();
      if (trapTypes == null)
         trapTypes = new Hashtable();
      if (trapTypesByName == null)
         trapTypesByName = new Hashtable();
      if (trapTypesInParseOrder == null)
         trapTypesInParseOrder = new Vector();
      if (sortedTrapTypes == null)
         sortedTrapTypes = new Vector();
   }

   /**
    * Runs in parse order and fills the OID index; a node whose OID cannot be resolved is reported.
    */
   private void resolveAllOIDs() throws SyntaxError
   {
      for (Enumeration mns = nodesInParseOrder.elements(); mns.hasMoreElements();)
      {
         MIBNode node = (MIBNode)mns.nextElement();
         if (node.resolveOID() == null)
            compiler.syntaxError("Unresolved OID for " + node.getFullName());
         // Two nodes that resolve to the same OID are reported, and the later one replaces the
         // earlier one in the index.
         if (nodesByOID.put(node.getOID().toString(), node) != null)
            compiler.syntaxError(node.getFullName() + " has duplicate OID: " + node.getOID());
      }
   }
   
   /**
    * Each trap must have an enterprise OID and must be unique both by key and within the sorted
    * list; either kind of duplicate is reported by name.
    */
   private void resolveAllTraps() throws SyntaxError
   {
      for (Enumeration ts = trapTypesInParseOrder.elements(); ts.hasMoreElements();)
      {
         TrapType trap = (TrapType)ts.nextElement();
         if (trap.getEnterprise() == null)
            compiler.syntaxError("Unresolved enterprise OID for " + trap.getName());
         if (trapTypes.put(trap.getKey(), trap) != null)
            compiler.syntaxError("Duplicate trap type key: " + trap.getName());
         if (TrapType.addTrapToSortedVector(sortedTrapTypes, trap) != null)
            compiler.syntaxError("Duplicate trap type: " + trap.getName());
      }
   }

   public String toString()
   {
      return mibName;
   }
}
