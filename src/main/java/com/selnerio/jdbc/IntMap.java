/*
 * Treats a MimBuf as 4-byte fields starting at a base offset, with the cursor pos used for
 * appending and reading byte runs and strings. Integer fields are big-endian when flagged is set
 * and little-endian otherwise, and getInt matches setInt so values round-trip. Seek methods and
 * getPosition convert between offsets relative to base and the absolute pos. Fields 1 to 3 form a
 * header written by writeHeader.
 */
package com.selnerio.jdbc;

import java.sql.SQLException;

public
class IntMap
	extends MimBuf
{
    private int base = 0;

    protected static int fieldCount = 3;

    IntMap(MimBuf b, int fieldNbr) {
	super(b);
	// fieldNbr counts 4-byte words from 1; fieldNbr 3 gives base 8.
	base = 4 * (fieldNbr - 1);
    }

    public final
    void setInt(int fieldNbr, int value)
    {
		int i;
		// With flagged set, the most significant byte is stored first; otherwise the least
		// significant is. So 0x01020304 in field 1 with base 0 becomes 01 02 03 04 or 04 03 02 01.
		if (flagged) {
		    i = base + fieldNbr * 4;
		    data[--i] = (byte)value;
		    value >>= 8;
		    data[--i] = (byte)value;
		    value >>= 8;
		    data[--i] = (byte)value;
		    value >>= 8;
		    data[--i] = (byte)value;
		    return;
		} else
		    i = base + 4 * (fieldNbr-1);
	
		data[i++] = (byte)value;
		value >>= 8;
		data[i++] = (byte)value;
		value >>= 8;
		data[i++] = (byte)value;
		value >>= 8;
		data[i] = (byte)value;
    }

    public final
    int getInt(int fieldNbr)
    {
		int i;
		// Reads in the same byte order setInt writes, for either setting of flagged.
		if (flagged) {
		    i = base + 4 * (fieldNbr - 1);
		    return (data[i++] & 0xff) << 24 | (data[i++] & 0xff) << 16
			| (data[i++] & 0xff) << 8 | (data[i] & 0xff);
		} else {
		    i = base + 4 * fieldNbr;
		    return (data[--i] & 0xff) << 24 | (data[--i] & 0xff) << 16
			| (data[--i] & 0xff) << 8 | (data[--i] & 0xff);
		}
    }

    public final
    void setLong(int fieldNbr, long value)
    {
		// A long spans fields fieldNbr and fieldNbr + 1, and getLong reads the same two fields in
		// the same order.
		setInt(fieldNbr, ErrorFactory.lowInt(value));
		setInt(fieldNbr + 1, ErrorFactory.highInt(value));
    }

    public final
    long getLong(int fieldNbr)
    {
		return ErrorFactory.combineLong(getInt(fieldNbr), getInt(fieldNbr + 1));
    }

    final
    int appendBytes(byte b[])
    	throws SQLException
    {
		int length = b.length;

		// The comparison is strict, so the copy happens only if at least one byte stays free after
		// it. Otherwise error 44 is thrown and pos is unchanged.
		if (this.pos + length < data.length) {
			System.arraycopy(b, 0, data, this.pos, length);
			this.pos += length;
			return length;
		}
		throw ErrorFactory.createError(44, "Populating network buffer (size insufficient)");
    }

    final
    void copyTo(int sourcestart, int length, byte b[], int deststart)
    {
		System.arraycopy(this.data, sourcestart, b, deststart, length);
    }

    final
    void copyOut(int length, byte b[], int deststart)
    {
		copyTo(this.pos, length, b, deststart);
		this.pos += length;
    }

    final
    byte[] readBytes(int length)
    {
		byte b[] = new byte[length];
		copyOut(length, b, 0);
		return b;
    }

    final
    void appendTwelveBytes(byte b[], int position, int pointer)
    {
		System.arraycopy(b, position, this.data, this.pos, 12);
		this.pos += 12;
    }

    final
    int appendString(String s)
    	throws SQLException
    {
		return appendBytes(ErrorFactory.encodeAscii(s));
    }

    final
    int appendNchars(String s)
    	throws SQLException
    {
		return appendBytes(ErrorFactory.encodeNchar(s)) / 3;
    }

    public final
    String readStr(int length)
    {
		String ret = ErrorFactory.decodeAscii(this.data, this.pos, length);
		this.pos += length;
		return ret;
    }

    public final
    String readNCHARStr(int bytes)
    {
		String ret = ErrorFactory.decodeNchar(this.data, this.pos, bytes);
		this.pos += bytes;
		return ret;
    }

    public final
    String readStrLatin1orNcharChars(int cols)
    {
		// Servers below version 65 use one byte per column and newer ones three, so cols 10 reads
		// either 10 or 30 bytes.
		return connection.getServerVersion() < 65 ?
				readStr(cols) :
			    readNCHARStr(cols*3);
    }

    public final
    String readStrLatin1orNcharBytes(int bytes)
    {
		return connection.getServerVersion() < 65 ?
				readStr(bytes) :
			    readNCHARStr(bytes);
    }

    public final
    String readNulltermStr()
    {
		int n = 0;
		// Scans forward to the zero byte. pos ends just past it, so the terminator is consumed but
		// is not part of the string.
		while (this.data[this.pos + n] != (byte)0)
		    n++;
		String ret = ErrorFactory.decodeAscii(this.data, this.pos, n);
		this.pos += n + 1;
		return ret;
    }

    public final
    String readHighTermStr()
    {
		int n = 0;
		while (this.data[this.pos + n] != (byte)0xff)
		    n++;
		String ret = ErrorFactory.decodeAscii(this.data, this.pos, n);
		this.pos += n + 1;
		return ret;
    }

    final
    void seekToField(int fieldNbr)
    {
		// Offsets passed here are relative to base, while pos itself indexes data directly;
		// getPosition converts back.
		this.pos = base + 4 * (fieldNbr - 1);
    }

    public final
    void setIntPos(int fieldNbr, int offset)
    {
		this.pos = base + 4 * (fieldNbr - 1) + offset;
    }

    final
    void seekRelative(int offset)
    {
		this.pos = base + offset;
    }

    final
    int getPosition()
    {
		return this.pos - base;
    }

    final
    void copyFromTwelve(int targetOffset, IntMap source, int sourceOffset, int length)
    {
		copyFromMap(12, source, 12, length);
    }

    final
    void copyFromMap(int targetOffset, IntMap source, int sourceOffset, int length)
    {
		System.arraycopy(source.data, source.base + sourceOffset, this.data, this.base + targetOffset, length);
    }

    final
    void reserve(int bytes)
    {
		// Keeps the bytes before base and the start of the payload, cut or zero-padded to the
		// given byte count.
		resize(bytes, 0);
    }

    /**
     * Keeps the bytes before base and places the old payload at offset within the new payload,
     * cut to fit. For base 8, a 40-byte array and resize(20, 4), the new array is 28 bytes and 16
     * payload bytes land at index 12.
     */
    final
    void resize(int newlen, int offset)
    {
		byte[] updated = new byte[newlen + this.base];
		System.arraycopy(this.data, 0, updated, 0, this.base);
		int n = Math.min(this.data.length - this.base, newlen - offset);
		System.arraycopy(this.data, this.base, updated, offset + this.base, n);
		this.data = updated;
    }

    final
    boolean ensureCapacity(int requiredBytes)
    {
		// The count asked for is payload bytes, so base is added before MimBuf's capacity check.
		return hasCapacity(requiredBytes + this.base);
    }

    final
    int capacity()
    {
		return this.data.length - this.base;
    }

    final
    void writeHeader(int f1, int f2, int f3)
    {
		setInt(1, f1);
		setInt(2, f2);
		setInt(3, f3);
    }

    final
    void writeHeaderSized(int f1, int f2)
    {
		// The third header field carries the encoded payload size, that is, the array length minus
		// base.
		writeHeader(f1, f2, ErrorFactory.encodeLength(this.data.length - this.base));
    }

    final
    void writeLength(int f1) {
		// The f1 passed in is replaced by the encoded count of bytes from base to pos, plus one.
		f1 = ErrorFactory.encodeLength(this.pos - this.base + 1);
		writeHeaderSized(f1, 12);
    }

    final
    void resetHeader() {
		writeHeaderSized(fieldCount, fieldCount);
    }

    final
    int getEndOffset() {
		// Field 1 is read as a count of 4-byte words past base.
		return base + 4 * getInt(1);
    }
}
