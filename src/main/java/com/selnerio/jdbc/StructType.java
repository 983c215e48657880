/*
 * Describes a column whose value is a user-defined structured type built from nested attribute
 * Columns. Reads go through getObject or getObjectWithMap, which resolve the type name and then
 * either fill a mapped SQLData object through an SqlInputReader or build a Struct from each
 * attribute's own getObject. setObject checks that a Struct's type id matches typeId and writes
 * the attributes in order, or lets an SQLData object write itself through an AttributeWriter. The
 * type name is read from the metadata buffer once, cached in cachedBaseName and registered on the
 * connection's typeNames by id and by lowercase name. attributeIndex is a cursor shared by the
 * read and write loops, SqlInputReader and addWarning, which uses it to name the attribute in
 * messages.
 */
package com.selnerio.jdbc;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;
import java.util.Map;

/**
 * Column type for Selnerio SQL user-defined structured types. The type name is
 * read on first access and cached on the connection.
 */

class StructType extends Column implements Owner {
    /**
     * the attributes of this UDT instance
     */
    Column[] attributes;
    /**
     * the Selnerio SQL id of the UDT type represented by this object.
     */
    private int typeId;
    /**
     * internal data slot for the name of this definition
     */
    private int typeNameSlot;
    /**
     * internal data slot for the schema of this definition
     */
    private int schemaNameSlot; /**
     * index of the attribute currently being read or written.
     * 
     */
    int attributeIndex;
    /**
     * Supplies the connection, with its typeNames caches and user, and the fallback
     * ensureDescriptions call.
     */
    private ResultSetMetaData metaData;

    /**
     * creates a description of a UDT with the given number of attributes
     */
    StructType(IntMap map, int precSlot, int dataSlot, int scaleSlot, boolean cnl, int colNo, int typeId, int attrs,
            ResultSetMetaData rsmd) {
        super(map, precSlot, dataSlot, scaleSlot, cnl, colNo);
        // These limits hold only when assertions are enabled: a positive typeId, at least one
        // attribute and non-null metadata.
        assert (map != null && precSlot > 0 && dataSlot >= 0 && scaleSlot >= 0 && colNo != 0 && typeId > 0 && attrs > 0
                && rsmd != null);
        // Slots start null; every loop over attributes needs all of them set before it runs.
        attributes = new Column[attrs];
        metaData = rsmd;
        this.typeId = typeId;
    }

    /**
     * looks up the cached name of this type, and falls back to the result set
     * metadata when the name is not known.
     */
    private void resolveTypeName() throws SQLException {
        // The connection cache by typeId is tried first; if the name is still unknown,
        // ensureDescriptions is called, and getTypeName reads the name from the metadata buffer
        // when cachedBaseName stays null.
        if (cachedBaseName == null) {
            cachedBaseName = (String) metaData.connection.typeNames.namesById.get(new Integer(typeId));
        }
        if (cachedBaseName == null) {
            metaData.ensureDescriptions();
        }
    }

    /**
     * @see Column#getDataLength()
     */
    final int getDataLength() {
        // One more than the attributes' total length; for example, attributes of 4 and 8 bytes
        // give 13.
        int attrLength = 1;
        for (int i = 0; i < attributes.length; i++) {
            attrLength += attributes[i].getDataLength();
        }
        return attrLength;
    }

    /**
     * @see Column#getPrecision()
     */
    final int getPrecision() throws SQLException {
        // Sum of the attributes' precisions; for example, 10 and 5 give 15.
        int precision = 0;
        for (int i = 0; i < attributes.length; i++) {
            precision += attributes[i].getPrecision();
        }
        return precision;
    }

    /**
     * @see Column#getSqlType()
     */
    final int getSqlType() {
        return Types.STRUCT;
    }

    /**
     * @see Column#getClassName()
     */
    final String getClassName() throws SQLException {
        return "java.sql.Struct";
    }

    /**
     * reads a UDT value from the given MimBuf, using the connection's type map
     * when it has an entry for this type.
     */
    final Object getObject(StatementControl sc, MimBuf b) throws SQLException {
        resolveTypeName();
        // Only the connection's own type map is consulted here, whereas getObjectWithMap uses the
        // map its caller passes.
        if (b.connection.typeMap != null && b.connection.typeMap.containsKey(getTypeName())) {
            return buildMapped(b, b.connection.typeMap);
        } else {
            return buildStruct(sc, b);
        }
    }

    /**
     * create an instance of a class implementing the java.sql.Struct interface
     * from the data in the given MimBuf.
     */
    private Object buildStruct(StatementControl sc, MimBuf b) throws SQLException {
        Object[] values = new Object[attributes.length];
        SQLException firstX = null;

        // When markVisited reports this value at dataOutOffset as already visited, null is
        // returned without reading any attribute.
        if (b.markVisited(this, dataOutOffset))
            return null;
        else {
            // The field, not a local, is the loop counter, so a warning an attribute sends through
            // addWarning is tagged with that attribute's name.
            for (attributeIndex = 0; attributeIndex < attributes.length; attributeIndex++) {
                try {
                    values[attributeIndex] = attributes[attributeIndex].getObject(sc, b);
                } catch (SQLException sqlx) {
                    SQLException x = new SQLException(
                            "On attribute " + attributes[attributeIndex].columnName + ": " + sqlx.getMessage(),
                            sqlx.getSQLState(), sqlx.getErrorCode());
                    if (firstX == null) {
                        firstX = x;
                    } else {
                        firstX.setNextException(x);
                    }
                }
            }
            if (firstX != null) {
                throw firstX;
            } else {
                return new Struct(cachedBaseName, values, this, metaData.connection, typeId);
            }
        }
    }

    /**
     * reads a UDT value from the given MimBuf, using the given type map when
     * it has an entry for this type.
     */

    final Object getObjectWithMap(StatementControl sc, MimBuf b, Map typeMap) throws SQLException {
        resolveTypeName();
        if (typeMap != null && typeMap.containsKey(getTypeName())) {
            return buildMapped(b, typeMap);
        } else {
            return buildStruct(sc, b);
        }
    }

    private Object buildMapped(MimBuf b, Map typeMap) throws SQLException {
        if (b.markVisited(this, dataOutOffset))
            return null;
        // Four checks each raise -22098 with the type name and a reason: a null entry, an entry
        // that is not a Class, a failed instantiation (newInstance needs an accessible no-argument
        // constructor), and an instance that is not SQLData.
        Object toUse = typeMap.get(getTypeName());
        if (toUse == null) {
            throw ErrorFactory.createError(-22098, getTypeName(), "mapped class object was a null object");
        }
        if (!(toUse instanceof Class)) {
            throw ErrorFactory.createError(-22098, getTypeName(), "mapped target was not a java.lang.Class object");
        }
        Class mappedClass = (Class) toUse;
        Object createdObject = null;
        try {
            createdObject = mappedClass.newInstance();
        } catch (Exception x) {
            throw ErrorFactory.createError(-22098, getTypeName(), x.getMessage());
        }
        if (!(createdObject instanceof SQLData)) {
            throw ErrorFactory.createError(-22098, getTypeName(),
                    "the created object does not implement the java.sql.SQLData interface");
        }
        SQLData sd = (SQLData) createdObject;
        // readSQL pulls the attributes through an SqlInputReader, which resets attributeIndex to 0
        // and advances it once per read.
        sd.readSQL(new SqlInputReader(this, b, typeMap), getTypeName());
        return sd;
    }

    /**
     * write a UDT instance to a MimBuf
     */
    final void setObject(StatementControl sc, MimBuf b, Object o) throws SQLException {
        SQLException firstX = null;
        // Zero means the id is not known yet; a Struct from the same connection supplies its id
        // directly, while any other Struct is looked up by name.
        int structId = 0;
        b.data[b.pos + dataOffset] = 0;     // byte 0 of the value: not NULL (setNull leaves 0xFF there)
        if (o instanceof java.sql.Struct) {
            java.sql.Struct s = (java.sql.Struct) o;
            String typeName = s.getSQLTypeName();
            if (o instanceof Struct) {
                Struct temp = (Struct) o;
                if (temp.connection == b.connection)
                    structId = temp.typeId;
            } else
                typeName = ErrorFactory.qualifyName(metaData.connection.user, typeName);
            if (structId == 0) {
                resolveTypeName();      // names this type on the connection, as reading a column of it does
                getTypeName();
                // The key is lowercased, matching how getTypeName stores idsByName, so the match
                // ignores case.
                Integer tmpInt = (Integer) metaData.connection.typeNames.idsByName.get(typeName.toLowerCase());
                if (tmpInt != null)
                    structId = tmpInt.intValue();
                else
                    structId = 0;
            }
            // A type id mismatch raises -22095 with both type names; a matching id but a different
            // attribute count raises -22096.
            if (structId == typeId) {
                Object[] attrs = s.getAttributes();
                if (attributes.length == attrs.length) {
                    for (attributeIndex = 0; attributeIndex < attributes.length; attributeIndex++) {
                        try {
                            attributes[attributeIndex].setObject(sc, b, attrs[attributeIndex]);
                        } catch (SQLException sqlx) {
                            SQLException x = new SQLException("On attribute " + attributes[attributeIndex].columnName
                                    + " of type " + getTypeName() + ": " + sqlx.getMessage(), sqlx.getSQLState(),
                                    sqlx.getErrorCode());
                            if (firstX == null) {
                                firstX = x;
                            } else {
                                firstX.setNextException(x);
                            }
                        }
                    }
                    if (firstX != null) {
                        throw firstX;
                    }
                } else {
                    resolveTypeName();
                    throw ErrorFactory.createError(-22096, getTypeName());
                }
            } else {
                resolveTypeName();
                throw ErrorFactory.createError(-22095, s.getSQLTypeName(), getTypeName());
            }
        } else if (o instanceof SQLData) {
            SQLData d = (SQLData) o;
            // An SQLData value writes its own attributes through an AttributeWriter over this
            // column's attributes and buffer.
            d.writeSQL(new AttributeWriter(attributes, b));
        } else if (o == null) {
            setNullValue(b);
        } else {
            resolveTypeName();
            throw ErrorFactory.createError(-22095, o.getClass().getName(), getTypeName());
        }
    }

    /**
     * @see Column#setStatement(Owner)
     */
    final void setStatement(Owner s) {
        // Makes this StructType the owner of each attribute, so their warnings pass through
        // addWarning here and get the attribute prefix.
        statement = s;
        for (int i = 0; i < attributes.length; i++) {
            attributes[i].setStatement(this);
        }
    }

    /**
     * @see Column#writeMetadata(IntMap, int)
     */
    final int writeMetadata(IntMap b, int pos) {
        pos = super.writeMetadata(b, pos);
        // The base metadata is followed by a fixed value and typeId, then each attribute's
        // metadata in order; the returned pos is the next free slot.
        b.setInt(pos++, 73730);
        assert (typeId != 0);
        b.setInt(pos++, typeId);
        for (int i = 0; i < attributes.length; i++)
            pos = attributes[i].writeMetadata(b, pos);
        return pos;
    }

    /**
     * @see Column#readMetadata(IntMap, int)
     */
    final int readMetadata(IntMap b, int pos) {
        pos = super.readMetadata(b, pos);
        // Two slots are reserved here, schema name then type name, and are only read later by
        // getTypeName.
        schemaNameSlot = pos++;
        typeNameSlot = pos++;

        for (int i = 0; i < attributes.length; i++)
            pos = attributes[i].readMetadata(b, pos);
        return pos;
    }

    /**
     * @see Column#getTypeName()
     */

    final String getTypeName() throws SQLException {
        if (cachedBaseName == null) {
            // Slot 2 gives the base for string data; each name slot holds a start offset and the
            // next slot an end offset, so start 10 and end 16 read 6 bytes.
            int loc = metadataBuffer.getInt(2);
            int startPos = metadataBuffer.getInt(schemaNameSlot);
            int endPos = metadataBuffer.getInt(schemaNameSlot + 1);
            assert (endPos >= startPos);
            metadataBuffer.setIntPos(loc + 1, startPos);
            String schemaName = metadataBuffer.readStrLatin1orNcharBytes(endPos - startPos);
            startPos = metadataBuffer.getInt(typeNameSlot);
            endPos = metadataBuffer.getInt(typeNameSlot + 1);
            assert (endPos >= startPos);
            metadataBuffer.setIntPos(loc + 1, startPos);
            cachedBaseName = ErrorFactory.concatName(schemaName,
                    metadataBuffer.readStrLatin1orNcharBytes(endPos - startPos));
            // Both directions are registered, so later resolveTypeName calls and setObject lookups
            // on this connection skip the metadata read.
            metaData.connection.typeNames.namesById.put(new Integer(typeId), cachedBaseName);
            metaData.connection.typeNames.idsByName.put(cachedBaseName.toLowerCase(), new Integer(typeId));
        }
        return cachedBaseName;
    }

    /**
     * @see Owner#addWarning(SQLWarning)
     */
    public void addWarning(SQLWarning aw) {
        try {
            // attributeIndex points at the attribute being processed; if getTypeName itself fails,
            // the message falls back to the attribute name alone.
            aw = new SQLWarning("On attribute " + attributes[attributeIndex].columnName + " of type " + getTypeName()
                    + ": " + aw.getMessage(), aw.getSQLState(), aw.getErrorCode());
        } catch (SQLException x) {
            aw = new SQLWarning("On attribute " + attributes[attributeIndex].columnName + ": " + aw.getMessage(),
                    aw.getSQLState(), aw.getErrorCode());
        }
        statement.addWarning(aw);
    }

    /**
     * @see Owner#setWasNull(boolean)
     */
    public void setWasNull(boolean b) {
    }

}
