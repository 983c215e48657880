package com.selnerio.jdbc;

import java.io.InterruptedIOException;
import java.sql.SQLException;

/**
 *  This class serves as base for all classes implementing the algorithm to 
 *  make network connections.
 *
 */
abstract class NetworkChannel {
    
    /** Write buffer size. */
    protected int bufferSize = 8192;
    
    
	/*****************************************************************************************
	 *                             1. CREATE NETWORK CONNECTION
	 *****************************************************************************************/

    
    /**
     *  This returns a <code>NetworkChannel</code> implementing the chosen 
     *  connection algorithm.
     *
     *  @param net_type the connection type: socket implementation to use. 
     *  @param host the server machine address.
     *  @param port the port number determined by the server.
     *  @param name the logical server id of the target server.
     *  @param timeout_sec not used.
     */
    static NetworkChannel open(String net_type, String host, String port, 
                               String name, int timeout_sec)
            throws SQLException {
        
        // Here timeout_sec plays no part.
        NetworkChannel connection;
        
        // An empty name or "tcp" selects the Java socket implementation. A null net_type throws
        // here.
        if (net_type.length() == 0 || net_type.equals("tcp")) {
    		connection = new SocketConnection(host, port, name);
        } else {
            if (net_type.equals("nativetcp")) {
                // "nativetcp" is passed to NativeConnection as "tcp", so both names reach the same
                // native transport.
                net_type = "tcp";
            }
    		connection = NativeConnection.connect(net_type, host, port, name);
        }
        
        return connection;
    }

	/**
	 *  Provides the suggested buffer size for the network transmission protocol.
	 *  @return the internal write buffer size.
	 */
	final int getBufferSize() {

		// Returns 8192 unless a subclass has overwritten bufferSize, as SocketConnection does with
		// the socket's send buffer size.
		return bufferSize;
	}
    
    
	/*****************************************************************************************
	 *                                  2. READ AND WRITE METHODS
	 *****************************************************************************************/
    
    
	/**
	 *  Reads a sequence of bytes from the input stream.
	 *
	 *  @param b the buffer read into.
	 *  @param pos the position in the buffer where copying will start.
	 *  @param len the number of bytes required.
	 *  @exception SQLException if an I/O error occurs.
	 *  @return the number of bytes read, or -1 at the end of the stream.
	 */
	abstract int read(byte[] b, int pos, int len)
		throws SQLException, InterruptedIOException;
    
    /**
     *  Skip <i>count</i> number of bytes.
     *
     *  @param count the number of bytes to be skipped.
     *  @return the number of bytes skipped.
     */
	abstract long skip(long count) throws SQLException;

	/**
	 *  Writes a sequence of bytes to the output stream.
	 *
	 *  @param b the buffer that contains the data.
	 *  @param pos the position in the buffer where writing will start.
	 *  @param len the number of bytes to write.
	 *  @exception SQLException if an I/O error occurs.
	 */
	abstract void write(byte[] b, int pos, int len) throws SQLException;

	/**
	 *  Flushes the output stream.
	 *
	 *  @exception SQLException if an I/O error occurs.
	 */
	abstract void flush() throws SQLException;


	/*****************************************************************************************
	 *                                  3. CLOSE/FINALIZE
	 *****************************************************************************************/

    /**
     *  Closes the streams on the socket and the socket itself.
     */
    abstract void close();
    
	/*****************************************************************************************
	 *                                  MISCELLANEOUS
	 *****************************************************************************************/

	abstract void setTimeout(int msec) throws SQLException;

	/**
	 * Returns false by default; subclasses may override it.
	 */
	boolean isSecure() {

		return false;
	}

	/**
	 * Returns false by default: cancel sends a break packet.
	 */
	boolean isBreakDisabled() {

		return false;
	}
}
