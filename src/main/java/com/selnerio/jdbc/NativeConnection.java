package com.selnerio.jdbc;

import java.io.InterruptedIOException;
import java.sql.SQLException;

/**
 *  This class implements the algorithm for making network connections
 *  through the mimcomm JNI library.
 */
final class NativeConnection extends NetworkChannel {

    /** The connection handle given by the library. */
    private final long handle;

    /**
     * Only connect creates instances, with the handle returned by nativeOpen; every later call
     * passes this handle back to the library.
     */
    private NativeConnection(long handle) {
        this.handle = handle;
    }

    /**
     *  Loads the mimcomm library.
     *  @return null, or the reason the library could not be loaded.
     */
    private static String load() {
        try {
            System.loadLibrary("mimcomm");
            return null;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            // Only these two errors become a message. Any other throwable from loadLibrary
            // propagates to the caller.
            return e.toString();
        }
    }

    static void tryLoad() {
        String error = load();
        // Reports the outcome on standard output and does not throw for a missing library.
        System.out.println(error == null ? "mimcomm library loaded"
                : "Unable to load mimcomm library: " + error);
    }

    /**
     *  Opens a connection of type <i>netType</i> through the library. Without
     *  the library the connection fails as a socket connect does (-22017).
     */
    static NetworkChannel connect(String netType, String host, String port, String name)
            throws SQLException {
        // The library is loaded before the first native call, so a missing library gives
        // SQLException -22017 rather than UnsatisfiedLinkError from nativeOpen.
        String error = load();
        if (error != null)
            throw ErrorFactory.newError(-22017, name, host, port, error);
        return new NativeConnection(nativeOpen(netType, host, port, name));
    }

    private static native long nativeOpen(String netType, String host, String port, String name)
            throws SQLException;
    private static native int nativeRead(long handle, byte[] b, int pos, int len, int timeout)
            throws SQLException, InterruptedIOException;
    private static native long nativeSkip(long handle, long count) throws SQLException;
    private static native void nativeWrite(long handle, byte[] b, int pos, int len) throws SQLException;
    private static native void nativeFlush(long handle) throws SQLException;
    private static native void nativeClose(long handle);

    /** Read timeout in milliseconds, 0 for none. */
    private int timeout = 0;

    int read(byte[] b, int pos, int len) throws SQLException, InterruptedIOException {
        // The timeout is read on each call, so setTimeout applies from the next read on.
        return nativeRead(handle, b, pos, len, timeout);
    }

    long skip(long count) throws SQLException {
        return nativeSkip(handle, count);
    }

    void write(byte[] b, int pos, int len) throws SQLException {
        nativeWrite(handle, b, pos, len);
    }

    void flush() throws SQLException {
        nativeFlush(handle);
    }

    void close() {
        nativeClose(handle);
    }

    void setTimeout(int msec) {
        timeout = msec;
    }
}
