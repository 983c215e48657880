package com.selnerio.jdbc;

import java.io.IOException;
import java.io.PrintStream;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.util.Properties;

/**
 * Builds the driver's exceptions and holds the small helpers of the wire format: character
 * encodings, word and byte sizes, and the login inputs.
 */
final class ErrorFactory
{
    //
    // Error builders
    //

    /**
     * The SQLState comes from ErrorMappings.dat and the text from the constant the mapping names;
     * without them the state is HY000 and the text is the code followed by the arguments.
     */
    static SQLException create(int code, Object... args) {
        return createWithState(code, "HY000", args);
    }

    /** As create, with the SQLState to use when ErrorMappings.dat does not give one. */
    static SQLException createWithState(int code, String state, Object... args) {
        String text = "";
        // The lookups search without a bound, so they are only reached for a code known to be in
        // the map.
        if (isMapped(code)) {
            text = StringConstantLoader.getConstant(ErrorCodeMap.lookupCode(code));
            state = ErrorCodeMap.lookupSqlState(code);
        }
        // An empty text falls back to the bare code. With no text, code 44 and arguments "a", "b"
        // give "Error 44: a, b".
        StringBuffer message = new StringBuffer(text.length() > 0 ? text : "Error " + code);
        for (int i = 0; i < args.length; i++)
            message.append(i == 0 ? ": " : ", ").append(args[i]);
        return new SQLException(message.toString(), state, code);
    }

    private static boolean isMapped(int code) {
        // After a failed load the codes are null, and then no code counts as mapped.
        short[] codes = ErrorCodeMap.getCodes();
        if (codes != null)
            for (int i = 0; i < codes.length; i++)
                if (codes[i] == code)
                    return true;
        return false;
    }

    /** The update counts travel with the error as a BatchUpdateException. */
    static SQLException create(SQLException e, int[] counts) {
        // Message, state and code are copied from e; e is not chained as the cause.
        return new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), counts);
    }

    /** A JDBC method this driver does not offer. */
    static SQLFeatureNotSupportedException notSupported(String method) {
        // The method name becomes the first message argument.
        SQLException e = create(-22000, method);
        return new SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }

    /**
     * The builders below all go through create, with its state and message rules.
     */
    static SQLException createError(int code, Object... args) { return create(code, args); }
    static SQLException createException(int code, Object... args) { return create(code, args); }
    static SQLException createErrorCode(int code) { return create(code); }
    static SQLException createSqlError(int code) { return create(code); }
    static SQLException createWithReason(int code, Object... args) { return create(code, args); }
    static SQLException createFormattedException(int code, Object... args) { return create(code, args); }
    static SQLException forCode(int code) { return create(code); }
    static SQLException error(int code) { return create(code); }
    static SQLException errorWithArg(int code, Object arg) { return create(code, arg); }
    static SQLException errorWithDetail(int code, Object arg) { return create(code, arg); }
    static SQLException errorWithTwoArgs(int code, Object a, Object b) { return create(code, a, b); }
    static SQLException errorWithFourArgs(int code, Object... args) { return create(code, args); }
    static SQLException errorWithArgList(int code, Object[] args) { return create(code, args); }
    static SQLException newError(int code, Object... args) { return create(code, args); }
    static SQLException newErrorCode(int code) { return create(code); }

    static SQLWarning toWarning(SQLException e) {
        // Message, state and code carry over; e is not chained.
        return new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }

    static IOException toIOException(SQLException e) {
        // The SQLException is kept as the cause.
        return new IOException(e.getMessage(), e);
    }

    static IOException toIoException(SQLException e) { return toIOException(e); }

    /** The texts of StringConstants.dat are not decoded by this build. */
    static String bytesToString(byte[] b, int off, int len) {
        return "";
    }

    //
    // Character encodings of the wire: one byte per char, or 3-byte big-endian units
    //

    static byte[] encodeAscii(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < b.length; i++) {
            char c = s.charAt(i);
            // Chars above 0xFF become '?'; the rest keep their value, so 'é' (0xE9) stays 0xE9.
            b[i] = (byte) (c > 0xff ? '?' : c);
        }
        return b;
    }

    static String decodeAscii(byte[] data, int off, int len) {
        char[] c = new char[len];
        bytesToChars(c, 0, data, off, len);
        return new String(c);
    }

    static byte[] encodeNchar(String s) {
        // Each char takes three bytes: the first stays 0 and the char goes big-endian in the other
        // two, so 'A' becomes 00 00 41.
        byte[] b = new byte[s.length() * 3];
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            b[3 * i + 1] = (byte) (c >> 8);
            b[3 * i + 2] = (byte) c;
        }
        return b;
    }

    static String decodeNchar(byte[] data, int off, int bytes) {
        StringBuffer s = new StringBuffer(bytes / 3);
        // A trailing partial unit is skipped, and units above 0xFFFF are split into a surrogate
        // pair.
        for (int i = 0; i + 3 <= bytes; i += 3) {
            long l = readLongAt(data, off + i);
            if (isWide(l))
                s.append(highChar(l)).append(lowChar(l));
            else
                s.append((char) l);
        }
        return s.toString();
    }

    static long readLongAt(byte[] b, int off) {
        // This is a big-endian 24-bit value and is never negative; 01 00 00 gives 65536.
        return ((b[off] & 0xff) << 16) | ((b[off + 1] & 0xff) << 8) | (b[off + 2] & 0xff);
    }

    static boolean isWide(long l) { return l > 0xffff; }
    static char highChar(long l) { return Character.highSurrogate((int) l); }
    static char lowChar(long l) { return Character.lowSurrogate((int) l); }
    static int toUnsigned(byte b) { return b & 0xff; }
    static int unsigned(byte b) { return b & 0xff; }

    /** One char per 3-byte unit. */
    static void unitsToChars(char[] dst, byte[] src, int srcOff, int srcLen) {
        // A trailing partial unit is dropped, and the cast keeps only the low 16 bits of each
        // unit.
        for (int i = 0; i < srcLen / 3; i++)
            dst[i] = (char) readLongAt(src, srcOff + 3 * i);
    }

    static void bytesToChars(char[] dst, int dstOff, byte[] src, int srcOff, int count) {
        for (int i = 0; i < count; i++)
            dst[dstOff + i] = (char) (src[srcOff + i] & 0xff);
    }

    //
    // Sizes: the buffers count in 4-byte words
    //

    /** Bytes to words, rounded up. */
    static int roundUp(int bytes) { return (bytes + 3) / 4; }
    /**
     * These all return roundUp: 5 bytes give 2 words, 8 give 2 and 0 gives 0.
     */
    static int paddedSize(int bytes) { return roundUp(bytes); }
    static int encodeLength(int bytes) { return roundUp(bytes); }
    static int encodedLength(int bytes) { return roundUp(bytes); }
    static int lengthUnits(int bytes) { return roundUp(bytes); }
    static int lengthInInts(int bytes) { return roundUp(bytes); }

    /** Words to bytes. */
    static int sizeOf(int words) { return words * 4; }
    /**
     * These all return sizeOf, so 3 words give 12 bytes.
     */
    static int toBlockSize(int words) { return sizeOf(words); }
    static int dataOffset(int words) { return sizeOf(words); }
    static int opcode(int words) { return sizeOf(words); }

    /** Bytes of a number of the given digits: a sign byte and two digits a byte. */
    static int dataLength(int precision) { return (precision + 1) / 2 + 1; }

    /** Digits of the length indicator that holds lengths up to maxLen. */
    static int lengthIndicatorSize(long maxLen) { return String.valueOf(maxLen).length(); }
    /**
     * This counts the decimal digits: 999 gives 3 and 1000 gives 4.
     */
    static int toSize(long maxLen) { return lengthIndicatorSize(maxLen); }

    static int lowInt(long l) { return (int) l; }
    static int highInt(long l) { return (int) (l >>> 32); }
    /**
     * The low int is masked so its sign does not spread into the high half; combineLong(-1, 0)
     * gives 4294967295.
     */
    static long combineLong(int low, int high) { return ((long) high << 32) | (low & 0xffffffffL); }
    /**
     * The arguments come high first, the reverse of combineLong.
     */
    static long readLength(int high, int low) { return combineLong(low, high); }

    //
    // Login inputs
    //

    /** Blank-padded or cut to n chars. */
    static String fixedLength(String s, int n) {
        // Padding first and then cutting covers both cases: "ab" with 4 gives "ab  ", "abcdef"
        // gives "abcd", and a null s becomes "null".
        return (s + " ".repeat(n)).substring(0, n);
    }

    /** One byte per char; a char above 0xFF fails with -22052. */
    static byte[] encode(String s) throws SQLException {
        // The check comes first because encodeAscii would turn such a char into '?' without
        // failing.
        for (int i = 0; i < s.length(); i++)
            if (s.charAt(i) > 0xff)
                throw create(-22052);
        return encodeAscii(s);
    }

    static byte[] deriveKey(String s) { return encodeAscii(s); }

    //
    // Other helpers
    //

    static String property(String name, Properties info, Properties defaults) {
        String value = info.getProperty(name);
        // A value in info wins; defaults is asked only when info has none.
        return value != null ? value : defaults.getProperty(name);
    }

    static String padLeft(String s, int width) {
        // The string is right-aligned in width chars, and a longer string is not cut.
        return String.format("%" + width + "s", s);
    }

    static String repeatChar(char c, int n) { return String.valueOf(c).repeat(n); }

    static String truncate(String s, int max) {
        // The result can be up to three chars longer than max because of the dots.
        return s.length() <= max ? s : s.substring(0, max) + "...";
    }

    static String replaceAll(String s, String find, String replacement) {
        return s.replace(find, replacement);
    }

    static String concatName(String schema, String name) { return schema + "." + name; }

    static String qualifyName(String schema, String name) {
        // A name that already holds a dot is taken as qualified and left as it is.
        return name.indexOf('.') >= 0 ? name : concatName(schema, name);
    }

    /** A service name given replaces the port number. */
    static String resolveAddress(String service, int port) {
        // An empty service counts as absent.
        return service != null && service.length() > 0 ? service : String.valueOf(port);
    }

    /** The server counts isolation levels as JDBC does, see setting 23. */
    static int toServerIsolation(int level) throws SQLException {
        // Only the four levels named here pass; any other value fails with -22036.
        if (level != Connection.TRANSACTION_READ_UNCOMMITTED && level != Connection.TRANSACTION_READ_COMMITTED
                && level != Connection.TRANSACTION_REPEATABLE_READ && level != Connection.TRANSACTION_SERIALIZABLE)
            throw create(-22036, level);
        return level;
    }

    static int toJdbcIsolation(int level) throws SQLException { return toServerIsolation(level); }

    static void printVersion(PrintStream out) {
        // A Driver is built only to read its version numbers.
        Driver d = new Driver();
        out.println("com.selnerio.jdbc.Driver version " + d.getMajorVersion() + "." + d.getMinorVersion());
    }

    /** Lists the codes of ErrorMappings.dat with SQLState and message; html 1 gives a table. */
    static void printErrors(PrintStream out, int html) {
        short[] codes = ErrorCodeMap.getCodes();
        // Any html value other than 1 gives plain text.
        if (html == 1)
            out.println("<table>\n<tr><th>Code</th><th>SQLState</th><th>Message</th></tr>");
        // A null from a failed load prints no rows, only the table start and end in html mode.
        for (int i = 0; codes != null && i < codes.length; i++) {
            // Each row is built through create, so it shows the same state and text that the
            // thrown error would carry.
            SQLException e = create(codes[i]);
            if (html == 1)
                out.println("<tr><td>" + e.getErrorCode() + "</td><td>" + e.getSQLState()
                        + "</td><td>" + e.getMessage() + "</td></tr>");
            else
                out.println(padLeft(String.valueOf(e.getErrorCode()), 7) + "  " + e.getSQLState()
                        + "  " + e.getMessage());
        }
        if (html == 1)
            out.println("</table>");
    }
}
