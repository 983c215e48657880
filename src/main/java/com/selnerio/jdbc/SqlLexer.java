/*
 * Scans a SQL string from left to right, keeping pos and current in step so that current is the
 * character at pos, or NUL once pos reaches the end. Every move goes through setPosition. The
 * accept, read and skip methods advance only past what they consume.
 */
package com.selnerio.jdbc;

/*
 * SqlLexer
 * 
 * A class for simple lexical analysis of Java strings.
 */

final class SqlLexer {

    private String sql;
    private int length;
    private int pos;

    char current;

    

    SqlLexer(String sql) {
        this.sql = sql;
        length = sql.length();
        setPosition(0);
    }

    final boolean acceptChar(char ch) {
        if (ch != current) return false;
        setPosition(pos + 1); return true;
    }

    final char acceptOneOf(String chars) {
        if (chars.indexOf(current) < 0) {
            return '\000';
        }
        char result = current;
        setPosition(pos + 1); return result;
    }

    /**
     * Returns the text from pos up to the earliest stop character, or to the end if none occurs.
     * For example, stops ",)" on "a,b)" from 0 give "a" and leave pos at the comma.
     */
    final String readUntil(String stops) {
        int stopslen = stops.length();
        int end = length;

        for (int i = 0; i < stopslen; i++) {
            int index;

            if ((index = sql.indexOf(stops.charAt(i), pos)) >= 0 && index < end) {
                end = index;
            }
        }
        String result = sql.substring(pos, end);
        setPosition(end); return result;
    }

    final String readToken() {
        if (current == '"') {
            setPosition(pos + 1);
            String result = readUntil("\"");
            if (current == '"') {
                setPosition(pos + 1);
                if (current == '"') {
                    // A doubled quote stands for one quote: for "a""b" the first read gives a,
                    // then the second quote starts a recursive read of b, giving a"b.
                    result += '"' + readToken();
                }
            }
            return result;
        } else if (Character.isUnicodeIdentifierStart(current)) {
            int start = pos;
            do {
                setPosition(pos + 1);
            } while (pos < length && Character.isUnicodeIdentifierPart(sql.charAt(pos)));

            // The result is the whole identifier; e.g. "abc " from 0 yields "abc", pos 3.
            return sql.substring(start, pos);
        } else {
            return "";
        }
    }

    /**
     * Looks ahead without moving pos, returning the index of the next quote or identifier start,
     * or length if there is none.
     */
    final int findTokenStart() {
        for (int pos = this.pos; pos < length; pos++) {
            if (sql.charAt(pos) == '"'
                    || Character.isUnicodeIdentifierStart(sql.charAt(pos))) {
                return pos;
            }
        }
        return length;
    }

    final void skipSpaces() {
        // isSpaceChar is false for tabs and line breaks, so those stop the loop, as does the NUL
        // at the end.
        while (Character.isSpaceChar(current))
            setPosition(pos + 1);
    }

    final void setPosition(int pos) {
        this.pos = pos;
        if (this.pos < length) {
            current = sql.charAt(this.pos);
        } else {
            current = '\000';
        }
    }
}
