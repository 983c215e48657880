// Stand-in for the database server's XA branch functions (114, 113, 70/28, session option 15); H2's own XA support does the work.
package dbstandin;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.h2.jdbcx.JdbcDataSource;

/**
 * A session's XA branches. The first XA request moves the session onto an H2 XA connection of its
 * database (its settings carried over), so the SQL it runs belongs to the branch; H2's XAResource
 * then takes each branch operation. XA results go back in w4, not as an error status.
 */
final class Xa {
    static final int TIMEOUT = 28;     // function 70 sub-code: the transaction timeout

    private final Session session;
    private XAConnection xa;
    private Xid started;               // the branch started last, until a commit or rollback ends it
    int timeout;                       // seconds, set with session option 15

    Xa(Session session) {
        this.session = session;
    }

    private XAResource resource() throws SQLException {
        if (xa == null) {
            JdbcDataSource ds = new JdbcDataSource();
            ds.setURL("jdbc:h2:mem:" + session.database + ";DB_CLOSE_DELAY=-1");
            XAConnection x = ds.getXAConnection("sa", "");
            Connection old = session.h2(), c = x.getConnection();
            c.setAutoCommit(old.getAutoCommit());
            c.setTransactionIsolation(old.getTransactionIsolation());
            old.close();
            session.h2 = c;
            xa = x;
            // Logging out closes the session's connection: the XA connection goes with it.
            x.addConnectionEventListener(new ConnectionEventListener() {
                @Override
                public void connectionClosed(ConnectionEvent event) {
                    xa = null;
                    try {
                        x.close();
                    } catch (SQLException e) {
                        // already gone
                    }
                }

                @Override
                public void connectionErrorOccurred(ConnectionEvent event) {
                }
            });
        }
        return xa.getXAResource();
    }

    /**
     * 114 branch operation. In: w2 op (1 start, 2 resume, 3 join, 4 end, 5 prepare, 6 commit,
     * 7 rollback, 10 forget), w3 session; segment at w6 with w10 XA flags, w11 format id, w12 and
     * w13 the lengths of the global transaction id and the branch qualifier, their bytes from byte 56.
     * Out: w2 = 0, w4 = the XA result: the vote of a prepare, or an XAException's error code
     * (XAER_RMERR when H2 fails otherwise).
     */
    ByteBuffer branch(ByteBuffer q) throws SQLException {
        int flags = w(q, 10), g = w(q, 12);
        Xid xid = new Branch(w(q, 11), Arrays.copyOfRange(q.array(), 56, 56 + g),
                Arrays.copyOfRange(q.array(), 56 + g, 56 + g + w(q, 13)));
        int result = XAResource.XA_OK;
        XAResource r = resource();
        try {
            switch (w(q, 2)) {
                case 1, 2, 3 -> {
                    r.start(xid, flags);
                    started = xid;
                }
                case 4 -> r.end(xid, flags);
                case 5 -> result = r.prepare(xid);
                case 6, 7 -> {
                    // H2 ends its one open transaction whatever the xid: an unknown branch is refused first
                    if (!xid.equals(started) && !Arrays.asList(r.recover(XAResource.TMSTARTRSCAN)).contains(xid))
                        throw new XAException(XAException.XAER_NOTA);
                    if (w(q, 2) == 6)
                        r.commit(xid, flags == XAResource.TMONEPHASE);
                    else
                        r.rollback(xid);
                    started = xid.equals(started) ? null : started;
                }
                case 10 -> r.forget(xid);
                default -> result = XAException.XAER_INVAL;
            }
        } catch (XAException e) {
            result = e.errorCode != 0 ? e.errorCode : XAException.XAER_RMERR;   // H2 wraps its SQL failures in code 0
        } catch (RuntimeException e) {
            result = XAException.XAER_RMERR;   // the driver reads only w4
        }
        return result(result);
    }

    /**
     * 113 recover. In: w2 scan position, w3 session, w5 started; segment at w6 (3, 3, capacity in
     * words). Out: w2 the next position (0 = no more), w4 the result, w5 started; segment f1 its
     * words, f2 = T its last entry field; from f7 one entry per prepared branch [format id][global
     * id length][qualifier length][0], T = 5 + 4 * entries; the ids' bytes follow from field T+1.
     */
    ByteBuffer recover(ByteBuffer q) throws SQLException {
        Xid[] all;
        try {
            all = resource().recover(XAResource.TMSTARTRSCAN);
        } catch (XAException e) {
            return result(e.errorCode);
        }
        int from = Math.min(w(q, 2), all.length), to = from, bytes = 0;
        for (; to < all.length; to++) {
            int b = bytes + all[to].getGlobalTransactionId().length + all[to].getBranchQualifier().length;
            if (5 + 4 * (to - from + 1) + (b + 3) / 4 > w(q, 8))
                break;
            bytes = b;
        }
        int last = 5 + 4 * (to - from), words = last + (bytes + 3) / 4;
        ByteBuffer r = result(XAResource.XA_OK, 24 + 4 * words);
        w(r, 2, to < all.length ? to : 0);
        w(r, 5, w(q, 5));
        w(r, 6, words);
        w(r, 7, last);
        w(r, 8, w(q, 8));
        r.position(24 + 4 * last);
        for (int i = from, f = 12; i < to; i++, f += 4) {
            w(r, f, all[i].getFormatId());
            w(r, f + 1, all[i].getGlobalTransactionId().length);
            w(r, f + 2, all[i].getBranchQualifier().length);
            r.put(all[i].getGlobalTransactionId()).put(all[i].getBranchQualifier());
        }
        return r;
    }

    /** 70 information, sub-code 28. In: w3 session; segment at w4 (3, 3, capacity). Out: f4 (w7) the transaction timeout in seconds. */
    ByteBuffer timeout(ByteBuffer q) throws SQLException {
        session.h2();
        ByteBuffer r = Session.reply(32);
        w(r, 3, session.id);
        w(r, 4, 4);
        w(r, 5, 4);
        w(r, 6, w(q, 6));
        w(r, 7, timeout);
        return r;
    }

    private ByteBuffer result(int code) {
        return result(code, 20);
    }

    private ByteBuffer result(int code, int length) {
        ByteBuffer r = Session.reply(length);
        w(r, 3, session.id);
        w(r, 4, code);
        return r;
    }

    private static int w(ByteBuffer b, int word) {
        return Session.w(b, word);
    }

    private static void w(ByteBuffer b, int word, int value) {
        Session.w(b, word, value);
    }

    /** A branch id as the driver sends it; H2 compares the one it started with by equals. */
    private record Branch(int getFormatId, byte[] getGlobalTransactionId, byte[] getBranchQualifier) implements Xid {
        @Override
        public boolean equals(Object o) {
            return o instanceof Xid x && x.getFormatId() == getFormatId
                    && Arrays.equals(x.getGlobalTransactionId(), getGlobalTransactionId)
                    && Arrays.equals(x.getBranchQualifier(), getBranchQualifier);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(getGlobalTransactionId) ^ Arrays.hashCode(getBranchQualifier);
        }
    }
}
