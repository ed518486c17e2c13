package com.normevan.mibcompiler;

/**
 * TypeInterface defines a common set of methods shared across all Type
 * objects defined in MIBs read by the MIBCompiler.
 */

public interface TypeInterface
{
    /*
     *  Return the enumeration values for the type. This will be null for
     *  types with no enumerations.
     */
    public abstract Enum getEnum();


    /*
     *  Return the enumeration attribute. This will be null for types with
     *  no enumerations.
     */
    public abstract String getEnumName();


    /*
     *  Return the name of the type.
     */
    public abstract String getName();


    /*
     *  Return the RangeEnd attribute. This will be null for types with
     *  no range.
     */
    public abstract String getRangeEnd();


    /*
     *  Return the RangeStart attribute. This will be null for types with
     *  no range.
     */
    public abstract String getRangeStart();


    /*
     *  Return the SYNTAX attribute. This will be null for types with
     *  no syntax.
     */
    public abstract String getSyntax();
}
