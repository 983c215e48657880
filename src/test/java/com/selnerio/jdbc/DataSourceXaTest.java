package com.selnerio.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import dbstandin.Server;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Data sources (D7), pooled connections (D8), XA (D9), cancel, timeout, statistics and nativeSQL (D20) against the server stand-in. */
class DataSourceXaTest extends StandIn {
    @BeforeAll
    static void start() throws Exception {
        serve("XADB");
    }

    /** A data source of the given class, set up the way a bean tool does: through its BeanInfo. */
    static <T extends SelnerioDataSource> T configured(Class<T> type, Server on, String database) throws Exception {
        T ds = type.getDeclaredConstructor().newInstance();
        Object[][] values = {{"serverName", "127.0.0.1"}, {"portNumber", on.getPort()}, {"databaseName", database}, {"user", "u"}, {"password", "p"}};
        PropertyDescriptor[] props = Introspector.getBeanInfo(type).getPropertyDescriptors();
        for (Object[] v : values)
            for (PropertyDescriptor p : props)
                if (p.getName().equals(v[0]))
                    p.getWriteMethod().invoke(ds, v[1]);
        return ds;
    }

    static java.sql.Connection open(SelnerioDataSource ds) throws SQLException {
        if (ds instanceof SelnerioXADataSource x)
            return x.getXAConnection().getConnection();
        if (ds instanceof SelnerioConnectionPoolDataSource p)
            return p.getPooledConnection().getConnection();
        return ds.getConnection();
    }

    @Test
    void eachDataSourceIsDescribedRebuiltFromItsReferenceAndConnects() throws Exception {
        String[] kinds = {"DataSource", "ConnectionPoolDataSource", "XADataSource"};
        Class<?>[] types = {SelnerioDataSource.class, SelnerioConnectionPoolDataSource.class, SelnerioXADataSource.class};
        for (int i = 0; i < types.length; i++) {
            assertEquals("Socket based " + kinds[i] + " for Selnerio SQL",
                    Introspector.getBeanInfo(types[i]).getBeanDescriptor().getShortDescription());
            SelnerioDataSource ds = configured(types[i].asSubclass(SelnerioDataSource.class), server, "xadb");
            Reference ref = ds.getReference();
            Object rebuilt = new SelnerioFactory().getObjectInstance(ref, null, null, null);
            assertSame(types[i], rebuilt.getClass());
            java.sql.Connection c = open((SelnerioDataSource) rebuilt);
            assertFalse(c.isClosed());
            c.commit();
        }
        assertThrows(SQLException.class, () -> new SelnerioXADataSource().getXAConnection());
    }

    static List<ConnectionEvent> listen(PooledConnection pc, List<ConnectionEvent> closed) {
        List<ConnectionEvent> errors = new ArrayList<>();
        pc.addConnectionEventListener(new ConnectionEventListener() {
            @Override
            public void connectionClosed(ConnectionEvent event) {
                closed.add(event);
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event) {
                errors.add(event);
            }
        });
        return errors;
    }

    @Test
    void pooledConnectionHandsTheSessionBackOnCloseAndReportsABrokenLink() throws Exception {
        PooledConnection pc = configured(SelnerioConnectionPoolDataSource.class, server, "XADB").getPooledConnection();
        List<ConnectionEvent> closed = new ArrayList<>();
        List<ConnectionEvent> errors = listen(pc, closed);
        java.sql.Connection first = pc.getConnection();
        first.close();
        assertEquals(1, closed.size());
        assertSame(pc, closed.get(0).getSource());
        java.sql.Connection second = pc.getConnection();   // the same link, logged out and in again
        assertTrue(first.isClosed());
        second.commit();
        assertTrue(second.getAutoCommit());
        pc.close();
        assertTrue(errors.isEmpty());

        Server doomed = new Server(0, "XADB2").start();
        pc = configured(SelnerioConnectionPoolDataSource.class, doomed, "XADB2").getPooledConnection();
        errors = listen(pc, closed);
        java.sql.Connection c = pc.getConnection();
        doomed.close();
        // A request that only meets the end of the stream fails without closing; the link counts as
        // broken once a write or read fails, when the stand-in's socket is fully closed.
        for (int i = 0; i < 50 && errors.isEmpty(); i++) {
            assertThrows(SQLException.class, c::commit);
            Thread.sleep(20);
        }
        assertEquals(1, errors.size());
        assertNotNull(errors.get(0).getSQLException());
        assertTrue(c.isClosed());
    }

    record TestXid(int getFormatId, byte[] getGlobalTransactionId, byte[] getBranchQualifier) implements Xid {
        TestXid(String g, String b) {
            this(4660, g.getBytes(), b.getBytes());
        }
    }

    static int rows(java.sql.Connection c) throws SQLException {
        ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM XT");
        r.next();
        return r.getInt(1);
    }

    static void insert(java.sql.Connection c, int value) throws SQLException {
        c.createStatement().executeUpdate("INSERT INTO XT VALUES (" + value + ")");
    }

    @Test
    void xaBranchesArePreparedCommittedRolledBackAndRecovered() throws Exception {
        SelnerioXADataSource ds = configured(SelnerioXADataSource.class, server, "XADB");
        XAConnection xc = ds.getXAConnection(), other = ds.getXAConnection();
        XAResource r = xc.getXAResource();
        java.sql.Connection c = xc.getConnection();
        try (java.sql.Connection w = configured(SelnerioDataSource.class, server, "XADB").getConnection()) {
            c.createStatement().executeUpdate("CREATE TABLE XT(A INT)");
            Xid x1 = new TestXid("global-1", "branch-1"), x2 = new TestXid("global-2", "branch-2"), x3 = new TestXid("g3", "b3");
            r.start(x1, XAResource.TMNOFLAGS);
            insert(c, 1);
            r.end(x1, XAResource.TMSUCCESS);
            assertEquals(XAResource.XA_OK, r.prepare(x1));
            assertTrue(r.isSameRM(other.getXAResource()));
            Xid[] found = other.getXAResource().recover(XAResource.TMSTARTRSCAN);
            assertEquals(1, found.length);
            assertEquals(x1.getFormatId(), found[0].getFormatId());
            assertArrayEquals(x1.getGlobalTransactionId(), found[0].getGlobalTransactionId());
            assertArrayEquals(x1.getBranchQualifier(), found[0].getBranchQualifier());
            assertEquals(0, rows(w));
            r.commit(x1, false);
            assertEquals(1, rows(w));
            assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> r.commit(x1, false)).errorCode);

            r.start(x2, XAResource.TMNOFLAGS);
            insert(c, 2);
            r.end(x2, XAResource.TMSUCCESS);
            r.rollback(x2);
            r.start(x3, XAResource.TMNOFLAGS);
            insert(c, 3);
            assertEquals(XAException.XAER_OUTSIDE, assertThrows(XAException.class, () -> r.end(x2, XAResource.TMSUCCESS)).errorCode);
            r.end(x3, XAResource.TMSUCCESS);
            r.commit(x3, true);
            assertEquals(2, rows(w));
            assertEquals(XAException.XAER_NOTA, assertThrows(XAException.class, () -> r.rollback(x3)).errorCode);   // nothing prepared

            assertTrue(r.setTransactionTimeout(45));
            assertEquals(45, r.getTransactionTimeout());
        } finally {
            xc.close();
            other.close();
        }
    }

    static final String LONG_QUERY = "SELECT COUNT(*) FROM SYSTEM_RANGE(1, 100000) A, SYSTEM_RANGE(1, 100000) B";

    @Test
    void aLongQueryIsCancelledAndAnotherTimesOut() throws Exception {
        try (java.sql.Connection c = configured(SelnerioDataSource.class, server, "XADB").getConnection()) {
            java.sql.Statement s = c.createStatement();
            Thread canceller = new Thread(() -> {
                try {
                    Thread.sleep(500);
                    s.cancel();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            canceller.start();
            assertEquals("57014", assertThrows(SQLException.class, () -> s.executeQuery(LONG_QUERY)).getSQLState());
            canceller.join();
            Statistics before = ((Connection) c).getStatistics().copy();
            assertThrows(SQLException.class, () -> s.executeQuery(LONG_QUERY.replace("RANGE", "RANGX")));
            long failed = sent(Statistics.difference(((Connection) c).getStatistics(), before));
            before = ((Connection) c).getStatistics().copy();
            s.setQueryTimeout(1);
            assertEquals("57014", assertThrows(SQLException.class, () -> s.executeQuery(LONG_QUERY)).getSQLState());
            assertEquals(failed + 8, sent(Statistics.difference(((Connection) c).getStatistics(), before)));   // the break is sent
            assertEquals(2, ((Connection) c).getPerf(new int[] {2})[0]);   // both breaks reached the server
            ResultSet r = c.createStatement().executeQuery("SELECT 7");
            assertTrue(r.next());
            assertEquals(7, r.getInt(1));
        }
    }

    static long sent(Statistics s) {
        return Long.parseLong(s.toString().replaceAll("(?s).*Bytes sent: *(\\d+),.*", "$1"));
    }

    @Test
    void statisticsAndPerformanceCountersCountRequests() throws Exception {
        java.sql.Connection c = configured(SelnerioDataSource.class, server, "XADB").getConnection();
        Connection sc = (Connection) c;
        c.commit();   // the settings from connecting go out first
        Statistics before = sc.getStatistics().copy();
        Object[] p1 = sc.getPerf(new int[] {1, 9});
        c.commit();
        Object[] p2 = sc.getPerf(new int[] {1, 9});
        assertTrue(Statistics.difference(sc.getStatistics(), before).toString().contains("Total requests: 3"));
        assertEquals(2, ((int[]) p2[0])[0] - ((int[]) p1[0])[0]);
        assertNull(p2[1]);
        assertTrue(((String) p2[2]).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"), (String) p2[2]);
        c.createStatement().executeUpdate("CREATE TABLE SKIPPED(L BLOB)");
        java.sql.PreparedStatement p = c.prepareStatement("INSERT INTO SKIPPED VALUES (?)");
        p.setBytes(1, new byte[1000]);
        p.executeUpdate();
        ResultSet r = c.createStatement().executeQuery("SELECT L FROM SKIPPED");
        assertTrue(r.next());
        java.io.InputStream in = r.getBlob(1).getBinaryStream();
        assertEquals(0, in.read());
        before = sc.getStatistics().copy();
        assertEquals(999, in.skip(999));   // skipped bytes of the reply are read, not sent
        assertEquals(0, sent(Statistics.difference(sc.getStatistics(), before)));
        c.close();
    }

    @Test
    void nativeSqlIsTheServersTranslationOfTheEscapes() throws Exception {
        try (java.sql.Connection c = configured(SelnerioDataSource.class, server, "XADB").getConnection();
             java.sql.Connection h2 = java.sql.DriverManager.getConnection("jdbc:h2:mem:", "sa", "")) {
            String sql = "SELECT {fn UCASE(NAME)} FROM T WHERE D = {d '2024-05-01'} AND N = 'Grüße'";
            assertEquals(h2.nativeSQL(sql), c.nativeSQL(sql));
            sql = "SELECT '" + "x".repeat(20000) + "' FROM T";   // too long for the main buffer: sent from a larger one
            assertEquals(sql, c.nativeSQL(sql));
        }
    }
}
