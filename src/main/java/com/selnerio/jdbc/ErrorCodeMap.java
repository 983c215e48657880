package com.selnerio.jdbc;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Maps Selnerio SQL error codes to the codes and five-character strings read
 * from the ErrorMappings.dat resource.
 */

final class ErrorCodeMap {
    private static short[] keys = null;
    private static short[] values = null;
    private static byte[] sqlStates = null;

    /**
     * The file holds a short count, then per entry a short key, a short value and a 5-byte SQLState.
     * Any failure leaves all three arrays null.
     */
    private static synchronized void loadMappings() {
        if (keys == null) {
            try {
                InputStream source = Connection.class.getResourceAsStream("ErrorMappings.dat");
                DataInputStream is = new DataInputStream(source);
                int mappings = is.readShort();
                keys = new short[mappings];
                values = new short[mappings];
                sqlStates = new byte[mappings * 5];
                for (int i = 0; i < mappings; i++) {
                    keys[i] = is.readShort();
                    values[i] = is.readShort();
                    is.read(sqlStates, i * 5, 5);
                }
                is.close();
            } catch (Exception x) {
                keys = null;
                values = null;
                sqlStates = null;
            }
        }
    }

    /**
     * This is a linear search with no bound. The code must be present, and a failed load makes
     * keys null.
     */
    static int lookupCode(int selnerioCode) {
        loadMappings();
        int i = 0;
        while (keys[i] != selnerioCode)
            i++;
        return values[i];
    }

    static String lookupSqlState(int selnerioCode) {
        loadMappings();
        int i = 0;
        while (keys[i] != selnerioCode)
            i++;
        // Every SQLState is exactly five bytes, decoded with the platform default charset.
        return new String(sqlStates, i * 5, 5);
    }

    /**
     * Get the current keys in the map
     * 
     * @return an array of the current keys
     */
    static short[] getCodes() {
        loadMappings();
        return keys;
    }

}
