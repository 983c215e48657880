/*
 * Picks the data source type from the reference's class name, then copies the eight address
 * entries back through the setters; loginTimeout, the log writer and simtim keep their defaults.
 */
package com.selnerio.jdbc;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds the data sources from a Reference made by SelnerioDataSource.getReference.
 */
public class SelnerioFactory implements ObjectFactory  {

    public Object getObjectInstance(Object ref, Name    name, Context ctx, Hashtable envTable) throws Exception   {
        // The cast assumes ref is a Reference; any other object makes this method throw
        // ClassCastException.
        Reference objectRef = (Reference)ref;
        SelnerioDataSource object = null;
        String className = objectRef.getClassName();
        if (className.equals("com.selnerio.jdbc.SelnerioDataSource")) //Client connection
            object = new SelnerioDataSource();
        else if (className.equals("com.selnerio.jdbc.SelnerioConnectionPoolDataSource"))
            object = new SelnerioConnectionPoolDataSource();
        else if (className.equals("com.selnerio.jdbc.SelnerioXADataSource"))
            object = new SelnerioXADataSource();
        // An unknown class name leaves object null, and returning null tells the naming service
        // that this factory cannot build the object.
        if (object != null) {
            object.setDescription((String)objectRef.get("description").getContent());
            object.setServerName((String)objectRef.get("serverName").getContent());
            // The port is stored as text, so "1360" parses to 1360; if any entry is absent, get
            // returns null and the getContent call throws.
            object.setPortNumber(Integer.parseInt((String)objectRef.get("portNumber").getContent()));
            object.setDatabaseName((String)objectRef.get("databaseName").getContent());
            object.setUser((String)objectRef.get("user").getContent());
            object.setPassword((String)objectRef.get("password").getContent());
            object.setProtocol((String)objectRef.get("protocol").getContent());
            object.setService((String)objectRef.get("service").getContent());           
        }
        return object;
    }
}
