// Stand-in for the database server's network reader: reads a session's requests ahead, so a BREAK reaches a running one.
package dbstandin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads one socket's requests ({@code [w0 length][w1 function]...}) on a thread of its own and
 * hands them to the session as a stream. The driver sends a BREAK ({@code [8][-184]}) while a
 * request of the same connection is still running; it is acted on here at once: the H2 statement
 * the session is running is cancelled, and the request ends with H2's "canceled" error. A BREAK
 * that comes while nothing runs is dropped. The counts kept here answer function 71.
 */
final class Frames extends InputStream implements Runnable {
    private static final byte[] END = new byte[0];

    private final Session session;
    private final BlockingQueue<byte[]> requests = new LinkedBlockingQueue<>();
    private DataInputStream in;
    private byte[] frame = new byte[0];
    private int at;
    final long since = System.currentTimeMillis();
    volatile int received, breaks;
    volatile long bytes;

    Frames(Session session) {
        this.session = session;
    }

    /** Starts reading the socket; the session reads its requests from the stream returned. */
    InputStream start(InputStream socket) {
        in = new DataInputStream(new BufferedInputStream(socket));
        Thread t = new Thread(this, "dbstandin-frames");
        t.setDaemon(true);
        t.start();
        return this;
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] request = new byte[in.readInt()];
                in.readFully(request, 4, request.length - 4);
                ByteBuffer q = ByteBuffer.wrap(request).putInt(0, request.length);
                received++;
                bytes += request.length;
                if (Session.w(q, 1) == -184) {
                    breaks++;
                    cancel();
                } else {
                    requests.add(request);
                }
            }
        } catch (IOException | RuntimeException e) {
            requests.add(END);   // end of stream, socket closed, or a broken frame
        }
    }

    private void cancel() {
        java.sql.Statement s = session.running;
        try {
            if (s != null)
                s.cancel();
        } catch (SQLException e) {
            // the statement ended meanwhile
        }
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (at == frame.length) {
            if (frame == END)
                return -1;
            try {
                frame = requests.take();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            at = 0;
            if (frame == END)
                return -1;
        }
        int n = Math.min(len, frame.length - at);
        System.arraycopy(frame, at, b, off, n);
        at += n;
        return n;
    }
}
