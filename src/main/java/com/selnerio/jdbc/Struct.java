package com.selnerio.jdbc;

import java.sql.SQLException;
import java.util.Map;

// A java.sql.Struct is essentially a "reduced representation" of a UDT,
// that is sufficient to pass composite data to and from the database.
// It has a SQL type name and a Java Object[] containing the attributes of the UDT.


public class Struct implements java.sql.Struct
{
    private Object[] attributes;
    private String sqlTypeName;      // if we have a name this is set, else it is null.
    private StructType typeInfo;     // if we don't have a name we have to get it from typeInfo
                                     // Will be null if typename was set in Struct constructor
    protected Connection connection;
    protected int typeId;

    /* Internal */ Struct(String typeName, Object[] attribs, StructType type, Connection conn, int typeId)
    {
        // The array is stored as given, not copied.
        attributes = attribs;
        this.sqlTypeName = typeName; //may be null
        // Only one of the name and the type is kept; the name wins when both are given.
        if (typeName != null)
        {
            this.typeInfo = null;
        }
        else
        {
            this.typeInfo = type;
        }
        this.connection = conn;
        this.typeId = typeId;
    }

    //Get the attributes contained inside this instance

    public Object[] getAttributes()
    {
        return attributes;
    }

    @SuppressWarnings("unchecked")
    public Object[] getAttributes(Map map)
    {
        return attributes;    // map ignored
    }

    //We need to get the main name. If we already have one, just return it.
    //Otherwise we have a type, and we must get it from there.
    public String getSQLTypeName() throws SQLException
    {
        if (sqlTypeName == null)
        {
            //need to get the name
            sqlTypeName = typeInfo.getTypeName();
            assert sqlTypeName != null;
            typeInfo = null;
        }
        return sqlTypeName;
    }
}
