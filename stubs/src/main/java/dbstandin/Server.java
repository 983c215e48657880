// Stand-in for the database server the com.selnerio.jdbc driver talks to; runs its SQL on in-memory H2 databases.
package dbstandin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Listens on 127.0.0.1 and serves the named databases, one H2 in-memory database per name.
 * Each client socket gets a {@link Session}, which speaks the driver's protocol.
 * Command line: {@code dbstandin.Server [port] DBNAME...} (port 1360 when left out; 0 = any free port).
 */
public final class Server implements AutoCloseable {
    private final int port;
    private final Set<String> databases;
    private ServerSocket listener;
    final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    final AtomicInteger sessionIds = new AtomicInteger();

    public Server(int port, String... databases) {
        this.port = port;
        // The driver sends database names upper-cased.
        this.databases = Arrays.stream(databases).map(String::toUpperCase).collect(Collectors.toSet());
    }

    public Server start() throws IOException, SQLException {
        Catalog.load(databases);
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "dbstandin-accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    boolean serves(String database) {
        return databases.contains(database);
    }

    private void accept() {
        try {
            while (true) {
                Session s = new Session(this, listener.accept());
                sessions.add(s);
                Thread t = new Thread(s, "dbstandin-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException closed) {
            // listener closed
        }
    }

    @Override
    public void close() throws IOException {
        listener.close();
        for (Session s : sessions)
            s.close();
    }

    public static void main(String[] args) throws Exception {
        boolean hasPort = args.length > 0 && args[0].matches("\\d+");
        String[] names = Arrays.copyOfRange(args, hasPort ? 1 : 0, args.length);
        if (names.length == 0) {
            System.out.println("Usage: dbstandin.Server [port] DBNAME...");
            return;
        }
        Server server = new Server(hasPort ? Integer.parseInt(args[0]) : 1360, names).start();
        System.out.println("Serving " + String.join(", ", server.databases) + " on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
