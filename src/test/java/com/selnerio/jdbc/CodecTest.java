package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The number bytes of the value codec (comment block in MimBuf), which a server must mirror. */
class CodecTest {

    @Test
    void numberBytesRoundingOverflowAndNull() throws SQLException {
        MimBuf buf = new MimBuf(null, 16, true);
        ColumnType number = new ColumnType(0, 5, 0); // 5 digits, scale 0: 4 bytes

        number.setString(buf, "-1234.5"); // half up to -1235: sign + (e 4 + 63), then BCD
        assertArrayEquals(new byte[] {(byte) 0xC3, 0x12, 0x35, 0x00}, Arrays.copyOf(buf.data, 4));
        assertEquals(-1235, number.getLong(buf));

        SQLException overflow = assertThrows(SQLException.class, () -> number.setLong(buf, 123456));
        assertEquals("22001", overflow.getSQLState());

        number.setNullValue(buf);
        assertTrue(number.wasNull(buf));
        assertEquals(0, number.getLong(buf));
    }
}
