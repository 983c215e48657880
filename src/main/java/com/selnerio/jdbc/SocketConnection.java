package com.selnerio.jdbc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.sql.SQLException;

/**
 *  This class implements the algorithm for making network connections using
 *  the Java standard Socket class.
 *
 */
final class SocketConnection extends NetworkChannel {
    
    /**
     *  The network socket. If an exception occurs during construction, it may
     *  be <code>null</code>.
     */
    private Socket socket = null;
    
    /** The read stream. */
    private InputStream input;
    
    /** The write stream. */
    private OutputStream output;

	/**
	 *  Constructs a connection object.
	 *
	 *  @param host the server machine address.
	 *  @param port the port number determined by the server.
	 *  @param name the logical server id of the target server.
	 *  @exception SQLException if the connection fails.
	 */
	protected SocketConnection(String host, String port, String name) 
		throws SQLException {

		int port_num;

		try {
			// An unparsable port string is reported as -22016, together with the raw text.
			port_num = Integer.parseInt(port);
		} catch (Exception e) {
			throw ErrorFactory.newError(-22016, port, e.toString());
		}

		try {
			// Failures to resolve the host or to connect are both reported as -22017.
			socket = new Socket(host, port_num);
		} catch (Exception e) {
			throw ErrorFactory.newError(-22017, 
				name, host, port, e.toString());
		}

		try {
			// This replaces the default of 8192 inherited from NetworkChannel, and getBufferSize
			// then reports the socket's send buffer size.
			bufferSize = socket.getSendBufferSize();
			// Only input is buffered. Writes go straight to the socket stream.
			input = new BufferedInputStream(socket.getInputStream());
			output = socket.getOutputStream();
		} catch (Exception e) {
			throw ErrorFactory.newError(-22018, host, port, e.toString());
		}
    }

	/*****************************************************************************************
	 *                                  6.1 READ AND WRITE METHODS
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
	final int read(byte[] b, int pos, int len)
		throws SQLException, InterruptedIOException {
		
		try {
			return input.read(b, pos, len);
		} catch (InterruptedIOException e) {
			// Passed through unwrapped, so callers can tell a read timeout set by setTimeout apart
			// from other I/O errors.
			throw e;
		} catch (IOException e) {
			throw ErrorFactory.newError(-22014, e.toString());
		}
	}
	
	final long skip(long n) throws SQLException {
		
		try {
			// This may skip fewer than n bytes; the caller must check the returned count.
			return input.skip(n);
		} catch (IOException e) {
			throw ErrorFactory.newError(-22014, e.toString());
		}
	}
    
	/**
	 *  Writes a sequence of bytes to the output stream.
	 *
	 *  @param b the buffer that contains the data.
	 *  @param pos the position in the buffer where writing will start.
	 *  @param len the number of bytes to write.
	 *  @exception SQLException if an I/O error occurs.
	 */
	final void write(byte[] b, int pos, int len) throws SQLException {
	    
		try {
			output.write(b, pos, len);
		} catch (IOException e) {
			throw ErrorFactory.newError(-22013, e.toString());
		}
	}

	/**
	 *  Flushes the output stream.
	 *
	 *  @exception SQLException if an I/O error occurs.
	 */
	final void flush() throws SQLException {
		
		try {
			output.flush();
		} catch (IOException e) {
			throw ErrorFactory.newError(-22013, e.toString());
		}
	}


	/*****************************************************************************************
	 *                                  6.2 CLOSE/FINALIZE
	 *****************************************************************************************/

    /**
     *  Closes the streams on the socket and the socket itself.
     */
    final void close() {

        try {
            // Closing a Socket also closes its streams. Each step ignores its own failure so that
            // all three run.
            socket.close();
		} catch (IOException e) { /* ignore */ }

        try {
            input.close();
		} catch (IOException e) { /* ignore */ }
	
		try {
            output.close();
		} catch (IOException e) { /* ignore */ }

		// After close, every method here dereferences these fields, so the object cannot be used
		// again, and close itself must not run twice.
		socket = null;
		input = null;
		output = null;
	}
    
	/*****************************************************************************************
	 *                                  MISCELLANEOUS
	 *****************************************************************************************/

	final void setTimeout(int msec) throws SQLException {

		try {
			// A value of 0 waits without limit. When the timeout expires, read throws an
			// InterruptedIOException.
			socket.setSoTimeout(msec);
		} catch (SocketException e) {
			throw ErrorFactory.newError(-22056, e.toString());
		}
	}
}
