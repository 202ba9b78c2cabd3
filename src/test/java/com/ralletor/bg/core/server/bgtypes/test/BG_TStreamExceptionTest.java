/*
 * Checks how BG_TStreamException.MessageFrom and MessageFrom2 turn a context string and a
 * throwable into message text. For an SQLException, MessageFrom follows the next-exception chain
 * and lists each state and vendor code. MessageFrom2 gives a single colon-joined line.
 */
package com.ralletor.bg.core.server.bgtypes.test;

import static org.junit.Assert.*;

import com.ralletor.bg.core.server.bgtypes.BG_TStreamException;
import java.sql.SQLException;
import org.junit.Test;

public class BG_TStreamExceptionTest {

    @Test
    public void MessageFromWalksTheSQLExceptionChain() {
        final SQLException first = new SQLException("first", "42000", 7);
        // The chained second exception is what adds the "NextSQLException:" part, along with its
        // own state and vendor code.
        first.setNextException(new SQLException("second", "08001", 9));
        final String msg = BG_TStreamException.MessageFrom("context", first);
        assertTrue(msg, msg.startsWith("context"));
        for (final String part : new String[] { "SQLState:42000", "VendorCode:7", "NextSQLException:", "SQLState:08001",
                "VendorCode:9", "java.sql.SQLException: second" })
            assertTrue(part, msg.contains(part));
        assertTrue(msg, msg.trim().endsWith("EndSQLException"));
        // A throwable that is not an SQLException, given with a null context, yields no SQLState
        // part at all.
        assertFalse(BG_TStreamException.MessageFrom(null, new IllegalStateException("plain")).contains("SQLState"));
    }

    @Test
    public void MessageFrom2IsOneLine() {
        assertEquals("context:IllegalStateException:bad", BG_TStreamException.MessageFrom2("context", new IllegalStateException("bad")));
        // With a null context and no exception message, only the simple class name is left, with
        // no colons.
        assertEquals("IllegalStateException", BG_TStreamException.MessageFrom2(null, new IllegalStateException()));
    }
}
