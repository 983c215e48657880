package com.selnerio.jdbc;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * Provides access to a Selnerio SQL server database. The class can
 * be used with JNDI and other naming services. For registering
 * a <code>SelnerioDataSource</code> object in a naming service,
 * optionally use <code>SelnerioFactory</code> for later retrieval of
 * an instance with the same properties (i.e. by using some forms
 * of <code>Context.lookup</code>).
 * @see SelnerioFactory
 */
public class SelnerioDataSource implements Serializable, Referenceable, DataSource {

    //By default, no login timeout
    transient int loginTimeout = 0;

    /**
     * The log writer is transient, so it is lost on serialization, and getReference does not
     * include it.
     */
    private transient PrintWriter logWriter = null;
    
    //These are not transient, as they are part of getReference(), which
    //is the Referenceable interface.

    private String description = "Selnerio SQL server";
    /**
     * The loopback address and port 1360 are used when serverName and portNumber are never set.
     */
    String serverName = "127.0.0.1"; //Default host name - local loopback
    int portNumber = 1360; //Default port number
    /**
     * The database name must be set before connecting. An empty name makes every getConnection
     * variant fail.
     */
    String databaseName = "";
    String user = "";
    String password = "";
    String protocol = "";
    String service = ""; 
    /**
     * simtim is not in getReference, so an object rebuilt through SelnerioFactory has it set to null.
     */
    private String simtim;  //Simulated timeout setting, passed on to each new connection


    /**
     * Get a connection to the Selnerio SQL Server.
     * @return a <code>Connection</code> object
     * @exception SQLException various Selnerio SQL errors
     */
    public java.sql.Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    /**
     * Get a connection to the Selnerio SQL Server. A user name
     * and password combination is given as parameter.
     * @param user Name of the user
     * @param password Password of the user
     * @return A <code>Connection</code> object
     * @exception SQLException various Selnerio SQL errors
     */
    public java.sql.Connection getConnection(String user, String password) throws SQLException   {
        // Same empty-database check as in the pool and XA data sources; a null databaseName would
        // throw NullPointerException here.
        if (databaseName.equals(""))  //Catch these before the object is used.
            throw ErrorFactory.createException(-22091, "the com.selnerio.jdbc.SelnerioDataSource object");
        // The login timeout is not passed on; only simtim is forwarded to the new connection.
        return new Connection(protocol, serverName, 
                  ErrorFactory.resolveAddress(service, portNumber),            
                  databaseName, user, password, simtim);
    }

    /**
     * Set a user-specified print writer.
     * @param out A <code>PrintWriter</code> object
     * @see java.io.PrintWriter
     */
    public void setLogWriter(PrintWriter out) {
        logWriter = out;
    }

    /**
     * Get the currently set print writer.
     * @return Either the print writer set by the user or null
     */
    public PrintWriter getLogWriter() {
        return logWriter;
    }
    
    /**
     * Set the login timeout in seconds.
     * @param seconds timeout in seconds
     * @see #getLoginTimeout
     */
    public void setLoginTimeout(int seconds) throws SQLException {
        // Zero is allowed and means no login timeout.
        if (seconds < 0) throw ErrorFactory.createException(-22034);
        loginTimeout = seconds;
    }

    /**
     * Retrieve the current login timeout (in seconds).
     * @return current timeout in seconds
     * @see #setLoginTimeout
     */
    public int getLoginTimeout() {
        return loginTimeout;
    }

    /**
     * Do not call this method directly.
     * It is called by JNDI or any other naming service supporting
     * this interface to store the data source object.
     * <p>
     * A <code>Reference</code> object is defined for an instance of 
     * the <code>SelnerioDataSource</code> class.
     * @return A <code>Reference</code> instance
     * @exception NamingException defined by JNDI
     */
    public Reference getReference() throws NamingException   {
        Reference result;
        // SelnerioFactory is named as the factory, so a lookup rebuilds the object through its
        // getObjectInstance.
        result = new Reference(this.getClass().getName(), "com.selnerio.jdbc.SelnerioFactory", null);
        result.add(new StringRefAddr("description", description));
        result.add(new StringRefAddr("serverName", serverName));
        result.add(new StringRefAddr("portNumber", Integer.toString(portNumber)));
        result.add(new StringRefAddr("databaseName", databaseName));
        result.add(new StringRefAddr("user", user));
        // The password is stored in the reference as plain text, just like the other properties.
        result.add(new StringRefAddr("password", password));
        result.add(new StringRefAddr("protocol", protocol));
        result.add(new StringRefAddr("service", service)); 
        return result;
    }

    /**
     * Set a description of this data source.
     * @param d A description
     * @see #getDescription
     */
    public void setDescription(String d) {
        description = d;
    }

    /**
     * Get description.
     * @return a description
     * @see #setDescription
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the host name.
     * @param h The host name of the database server.
     * @see #getServerName
     */
    public void setServerName(String h) {
        serverName = h;
    }

    /**
     * Get the host name (Selnerio SQL server).
     * @return A host name
     * @see #setServerName
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Set port number for the server.
     * @param p A port number
     * @see #getPortNumber
     */
    public void setPortNumber(int p) {
        // The value is not range-checked, and a service name set later takes precedence over it.
        portNumber = p;
    }

    /**
     * Get port number.
     * @return A port number
     * @see #setPortNumber
     */
    public int getPortNumber() {
        return portNumber;
    }

    /**
     * Set name of the database to connect to.
     * @param n A database name
     * @see #getDatabaseName
     */
    public void setDatabaseName(String n) {
        databaseName = n;
    }

    /**
     * Get database name.
     * @return A database name
     * @see #setDatabaseName
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Set the user name to connect with.
     * @param u A user name
     * @see #getUser
     */
    public void setUser(String u) {
        user = u;
    }

    /**
     * Get user name.
     * @return A user name
     * @see #setUser
     */
    public String getUser() {
        return user;
    }

    /**
     * Set the password to connect with.
     * @param p A password
     * @see #getPassword
     */
    public void setPassword(String p) {
        password = p;
    }

    /**
     * Get password.
     * @return A password
     * @see #setPassword
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set network protocol, used when connecting to the server on which
     * the database resides. 
     * @param p Protocol to use
     */
    public void setProtocol(String p) {
    	protocol = p;
	}

    /**
     * Returns the network protocol used.
     * @return the network protocol
     */
    public String getProtocol() {
    	return protocol;
	}
    
    /**
     * Equivalent to setProtocol. 
     * @see #setProtocol
     */
     
    public void setNetworkProtocol(String p) {
    	// protocol and networkProtocol are two names for the same field.
    	protocol = p;
	}
	
    /**
     * Equivalent to getProtocol.
     * @see #getProtocol
     */
     
    public String getNetworkProtocol() {
    	return protocol;
	}


    /**
     * Set the service name to use when connecting to a remote server.
     * When a service name is set, it overrides the port number.
     * @param s Service name
     */
     
    public void setService(String s) {
    	// A non-empty service name is resolved by ErrorFactory.resolveAddress in place of the port
    	// number.
    	service = s;
	}
	
    /**
     * See setService
     * @see #setService
     * @return The name of the service if set
     */
    public String getService() {
    	return service;
	}
	
	/*
	 * Set the simulated timeout value that is passed on to each new connection.
	 */
	public void setSimtim(String st) {
		simtim = st;
	}

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw ErrorFactory.notSupported("SelnerioDataSource.getParentLogger");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw ErrorFactory.notSupported("SelnerioDataSource.unwrap");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw ErrorFactory.notSupported("SelnerioDataSource.isWrapperFor");
    }
	    
}
