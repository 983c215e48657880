/*
 * A single instance of this driver is registered with DriverManager when the class loads. connect
 * and getPropertyInfo both reject URLs without the jdbc:selnerio: prefix, parse the rest of the
 * URL into a Properties table layered over the caller's, and read each setting through
 * ErrorFactory.property together with a table of defaults. A main method makes the class a
 * command-line tool that prints the version, system properties or error codes, tries loading the
 * native class, or pings a database with timed round trips.
 */
package com.selnerio.jdbc;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * JDBC driver for URLs that begin with jdbc:selnerio:. A single instance is registered with
 * DriverManager when the class is loaded.
 */
public final
class Driver
	implements java.sql.Driver
{
    //
    // Register the driver
    //

    private static Driver instance = null;

    static {
		// DriverManager.println writes only when a log writer is set on DriverManager. A failed
		// registration is logged here instead of thrown, so loading the class still succeeds.
		DriverManager.println("Driver class loaded");
		instance = new com.selnerio.jdbc.Driver();
		try {
		    DriverManager.registerDriver(instance);
		} catch (SQLException sqle) {
		    DriverManager.println("Unable to register driver: " + sqle.getMessage());
		}
    }

    //
    // Connect
    //
    public final
    java.sql.Connection connect(String url, java.util.Properties info)
		throws SQLException
    {
		//
		// Check URL
		//
		if (!acceptsURL(url))
		    return null;

		//
		// Parse URL
		//
		info = parseUrl(url, info);

		//
		// Get default properties
		//
		Properties defaults = defaultProperties();

		//
		// Read out the connection properties
		//
		String protocol		= ErrorFactory.property("protocol", info, defaults);
		// Here info is the table from parseUrl. Its own entries come from the URL, and the
		// caller's Properties sit beneath it as its defaults.
		String serverName	= ErrorFactory.property("serverName", info, defaults);
		String portNumber	= ErrorFactory.property("portNumber", info, defaults);
		String databaseName	= ErrorFactory.property("databaseName", info, defaults);
		String user         = ErrorFactory.property("user", info, defaults);
		String password		= ErrorFactory.property("password", info, defaults);
		String VAR          = ErrorFactory.property("VAR", info, defaults);
		String VAC          = ErrorFactory.property("VAC", info, defaults);
		String simtim		= ErrorFactory.property("simtim", info, defaults);

		//
		// Create and return the connection
		//
		return new Connection(url, protocol, serverName, portNumber, databaseName,
							user, password, VAR, VAC, simtim);
    }

    //
    // Accepts URL
    //
    public final
    boolean acceptsURL(String url)
    	throws SQLException
    {
		// A case-insensitive check of the 14-character prefix.
		return url.regionMatches(true, 0, "jdbc:selnerio:", 0, 14);
    }

    //
    // Get Property Info
    //
    public final
    DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    	throws java.sql.SQLException
    {
		// A foreign URL yields null here, as it does in connect.
		if (!acceptsURL(url))
			return null;

		info = parseUrl(url, info);
		Properties defaults = defaultProperties();

		// Each value is looked up the same way connect looks it up, so the values shown are the
		// ones a connection would use.
		DriverPropertyInfo protocolProperty =
			new DriverPropertyInfo("protocol",
					       ErrorFactory.property("protocol", info, defaults));
		protocolProperty.required = false;
		protocolProperty.description = "Protocol to use for the connection";

		DriverPropertyInfo serverNameProperty =
			new DriverPropertyInfo("serverName",
					       ErrorFactory.property("serverName", info, defaults));
		serverNameProperty.required = false;
		serverNameProperty.description = "Host name of Selnerio SQL server";

		DriverPropertyInfo portNumberProperty =
			new DriverPropertyInfo("portNumber",
					       ErrorFactory.property("portNumber", info, defaults));
		portNumberProperty.required = false;
		portNumberProperty.description = "Port number that the Selnerio SQL server listens to";

		DriverPropertyInfo databaseNameProperty =
			new DriverPropertyInfo("databaseName",
					       ErrorFactory.property("databaseName", info, defaults));
		// Only databaseName, user and password are marked required; protocol, serverName and
		// portNumber are optional.
		databaseNameProperty.required = true;
		databaseNameProperty.description = "Name of the database";

		DriverPropertyInfo userProperty =
			new DriverPropertyInfo("user",
					       ErrorFactory.property("user", info, defaults));
		userProperty.required = true;
		userProperty.description = "Database user name";

		DriverPropertyInfo passwordProperty =
			new DriverPropertyInfo("password",
					       ErrorFactory.property("password", info, defaults));
		passwordProperty.required = true;
		passwordProperty.description = "Password for authentication";

		DriverPropertyInfo[] propertyInfo = new DriverPropertyInfo[] {
			protocolProperty,
			serverNameProperty,
			portNumberProperty,
			databaseNameProperty,
			userProperty,
			passwordProperty
		};

		return propertyInfo;
    }

    //
    // Get Major Version
    //
    public final
    int getMajorVersion()
    {
		return 3;
    }

    //
    // Get Minor Version
    //
    public final
    int getMinorVersion()
    {
		return 26;
    }

    public final
    java.util.logging.Logger getParentLogger()
		throws java.sql.SQLFeatureNotSupportedException
    {
		// Callers get the exception built by ErrorFactory.notSupported.
		throw ErrorFactory.notSupported("Driver.getParentLogger");
    }

    //
    // Jdbc Compliant
    //
    public final
    boolean jdbcCompliant()
    {
		return true;
    }

    private static
    Properties defaultProperties()
    {
		// These are the fallbacks for keys that neither the URL nor the caller supplies. VAR, VAC
		// and simtim have no entry here.
		Properties defaults = new Properties();

		defaults.put("protocol", "");
		defaults.put("serverName", "localhost");
		defaults.put("portNumber", "1360");
		defaults.put("user", "");
		defaults.put("password", "");
		defaults.put("databaseName", "");

		return defaults;
    }

    /**
     * Accepted form is
     * jdbc:selnerio:[PROTOCOL:][//[USER[:PASSWORD]@]HOST[:PORT]/][CATALOG][?name=value&...]. For
     * example, //usr:pwd@host:1360/cat sets user usr, password pwd, serverName host, portNumber
     * 1360 and databaseName cat.
     */
    private static
    Properties parseUrl(String url, Properties props)
    {
		// The caller's props become the defaults of p, so the put calls below never change the
		// caller's object. A null props, as pingUrl passes, leaves p with no fallback table.
		Properties p = new Properties(props);
		SqlLexer lex = new SqlLexer(url);
		String password = "";
		//
		// Skip the jdbc:selnerio: part
		//
		lex.setPosition(14);

		// Read the first part (PROTOCOL, or the catalog when nothing else follows)
		boolean nohost = false;
		String protocol, host, catalog;
		// The first segment runs up to ':', '/' or '?'. When ':' follows, it is a protocol. When
		// it is nonempty and no ':' follows, as in jdbc:selnerio:cat, nohost stays true, the host
		// part is skipped, and the segment becomes the catalog.
		protocol = lex.readUntil(":/?");
		if (protocol.length() > 0) nohost = true;
		if (lex.acceptChar(':')) {
		    // We had PROTOCOL
		    p.put("protocol", protocol);
		    // With a protocol, p gets empty serverName and portNumber, which hide the caller's
		    // values. They are replaced only if a host or port is parsed below;
		    // jdbc:selnerio:p:cat leaves both empty.
		    if (nohost) {
			p.put("serverName", "");
			p.put("portNumber", "");
		    }
		    nohost = false;
		}
		// The host part needs two slashes. Without a leading '/', the rest of the URL is read as
		// the catalog.
		if (!nohost && lex.acceptChar('/') && lex.acceptChar('/')) {
		    // We have HOST. USER / PASSWORD are optional
		    boolean gotPassword = false;
		    // This token is the host, or the user if an '@' follows. A '[' starts a bracketed
		    // host: the text up to ']' is kept, and anything after it up to ':', '/' or '?' is
		    // dropped.
		    host = lex.readUntil(":@/?[");

		    if (lex.acceptChar('[')) {
			host = lex.readUntil("]");
			lex.readUntil(":/?");
		    }

		    // The value after a colon is held in password either way. It is the password if '@'
		    // comes next and the port otherwise. For //host:1360/cat no '@' follows, so 1360
		    // becomes portNumber.
		    if (lex.acceptChar(':')) {
			// PASSWORD or PORT
			password = lex.readUntil("@/?[");
			gotPassword = true;
		    }

		    // After '@' the tokens shift: the first token becomes user, the colon value becomes
		    // the password, and the host and an optional port are read again.
		    if (lex.acceptChar('@')) {
			// We had USER / PASSWORD
			p.put("user", host);
			if (gotPassword)
			    p.put("password", password);
			host = lex.readUntil(":/?[");
			gotPassword = false;

			if (lex.acceptChar('[')) {
			    host = lex.readUntil("]");
			    lex.readUntil(":/?");
			}

			if (lex.acceptChar(':')) {
			    // PORT
			    password = lex.readUntil("/?");
			    gotPassword = true;
			}
		    }
		    // Now we finally have HOST too
		    p.put("serverName", host);
		    if (gotPassword)
			p.put("portNumber", password);
		    lex.acceptChar('/');
		}
		catalog = nohost ? protocol : lex.readUntil("?");
		if (catalog.length() > 0) p.put("databaseName", catalog);
		// Parameters are name=value pairs split on '&'. A name without '=' gets an empty value,
		// and an empty name is skipped.
		if (lex.acceptChar('?')) {
		    // Read parameters
		    do {
			String prop = lex.readUntil("&=");
			String val;
			if (lex.acceptChar('='))
			    val = lex.readUntil("&");
			else
			    val = "";
			// containsKey checks only p's own entries, not the caller's table beneath. So a
			// parameter cannot replace a value already parsed from the URL or an earlier parameter
			// of the same name, but it is still set when the caller's Properties has that key.
			if (prop.length() > 0 && !p.containsKey(prop))
			    p.put(prop, val);
		    } while (lex.acceptChar('&'));
		}
		return p;
    }

    //
    // Print Usage
    //
    private static
    void printUsage()
    {
		System.out.println("Usage: com.selnerio.jdbc.Driver <options>");
		System.out.println();
		System.out.println("where <options> include:");
		System.out.println("    -version     Display driver version");
		System.out.println("    -sysprop     Display all system properties");
		System.out.println("    -errors      List all JDBC error codes");
		System.out.println("    -ping url    Test the database at the specified url");
		System.out.println("    -mimcomm     Try to load the mimcomm JNI class");
		// printUsage ends the JVM with status 0, including when it is reached through a bad
		// argument.
		System.exit(0);
    }

    //
    // Open the specified URL and collect information for display
    //
    private static
    void pingUrl(String url, int tries, java.io.PrintStream out)
    {
		try {
		    if (instance.acceptsURL(url)) {
				long min = Long.MAX_VALUE;
				long max = 0;
				long tot = 0;
				long s;
				// With null properties, settings come only from the URL and the defaults table.
				Connection conn =
					(Connection) instance.connect(url, null);
				java.sql.DatabaseMetaData dbmd = conn.getMetaData();

				out.println("Database connection established.");
				out.println("getDatabaseProductName():    "
					+ dbmd.getDatabaseProductName());
				out.println("getDatabaseProductVersion(): "
					+ dbmd.getDatabaseProductVersion());
				out.println();
				out.println("Ping tests:");
				// Times ten sendOptions round trips in wall-clock milliseconds. The average is
				// tot/10 in integer division, so a 23 ms total prints 2.
				for (int i = 0; i < 10; i++) {
					s = System.currentTimeMillis();
					conn.sendOptions(0, 0);
					s = System.currentTimeMillis() - s;
					if (s < min) min = s;
					if (s > max) max = s;
					tot += s;
					out.println(ErrorFactory.padLeft(String.valueOf(i),3) + ErrorFactory.padLeft(String.valueOf(s),6) + " ms");
				}
				out.println("avg" + ErrorFactory.padLeft(String.valueOf(tot/10),6)
						+ " ms      min" + ErrorFactory.padLeft(String.valueOf(min),6)
						+ " ms      max" + ErrorFactory.padLeft(String.valueOf(max),6) + " ms");
				conn.close();
		    } else {
		    	out.println("Unrecognized URL prefix");
		    }
		} catch (Exception e) {
			// Any failure, while connecting or pinging, is printed instead of propagating.
			out.println(e);
		}
    }

    public static
    void main(String args[])
    {
		boolean version = false;
		boolean errors = false;
		boolean html = false;
		boolean sysprop = false;
		boolean mimcomm = false;
		String ping = "";

		for(int i = 0; i < args.length; i++)
		    if (args[i].equalsIgnoreCase("-version"))
		    	version = true;
		    else if (args[i].equalsIgnoreCase("-sysprop"))
		    	sysprop = true;
		    else if (args[i].equalsIgnoreCase("-mimcomm"))
		    	mimcomm = true;
		    else if (args[i].equalsIgnoreCase("-errors")) {
		        errors = true;
		        // Whichever of -errors and -errorshtml comes last decides the format.
		        html = false;
		    }
		    else if (args[i].equalsIgnoreCase("-errorshtml")) {
		        errors = true;
		        html = true;
		    }
		    else if (args[i].equalsIgnoreCase("-ping")) {
		    	// -ping takes the next argument as its URL.
		    	if (++i < args.length)
		    		ping = args[i];
		    	else {
		    		System.out.println("-ping: missing url argument");
		    		printUsage();
		    	}
		    } else {
		    	System.out.println(args[i] + ": illegal argument");
		    	printUsage();
		    }

		// When no action is requested, the usage text is printed and the program exits.
		if (!version && !errors && !sysprop && !mimcomm && ping.length() == 0)
		    printUsage();

		// The actions run in this fixed order, whatever the order of the arguments.
		if (version)
		    ErrorFactory.printVersion(System.out);

		if (sysprop)
		    System.getProperties().list(System.out);

		if (errors)
		    ErrorFactory.printErrors(System.out, html ? 1 : 0);

		if (mimcomm)
		    NativeConnection.tryLoad();

		if (ping.length() > 0)
			pingUrl(ping, 10, System.out);
    }
}
