package org.llrp.ltk.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;

/**
 * Stand-in for the LLRP toolkit's client connector (not served by any registry). It opens a TCP
 * connection to a reader at "host[:port]" (port 5084 when none is given) and puts a
 * ConnectionAttemptEvent for every attempt into its handler's queue: success when the socket
 * opens, failure when it does not or when a connection is already open. No LLRP messages are
 * exchanged.
 */
public class LLRPConnector {

    public static final int DEFAULT_PORT = 5084;
    private static final int CONNECT_TIMEOUT_MS = 2000;

    private final String host;
    private final int port;
    private final Handler handler = new Handler();
    private Socket socket;

    /** Receives what the connection reports; here, the connection attempt events. */
    public static class Handler {
        private final BlockingQueue<ConnectionAttemptEvent> connectionAttemptEvents = new LinkedBlockingQueue<ConnectionAttemptEvent>();

        public BlockingQueue<ConnectionAttemptEvent> getConnectionAttemptEventQueue() {
            return connectionAttemptEvents;
        }
    }

    public LLRPConnector(String address) {
        int colon = address.lastIndexOf(':');
        if (colon > 0) {
            host = address.substring(0, colon);
            port = Integer.parseInt(address.substring(colon + 1).trim());
        } else {
            host = address;
            port = DEFAULT_PORT;
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /** Tries to connect once and reports the attempt; returns true when the connection is open. */
    public synchronized boolean connect() {
        if (isConnected()) {
            handler.connectionAttemptEvents.add(new ConnectionAttemptEvent(ConnectionAttemptEvent.STATUS_CLIENT_CONNECTION_EXISTS));
            return false;
        }
        Socket s = new Socket();
        try {
            // Success here only means the TCP socket opened. Under LLRP the reader itself sends
            // the ConnectionAttemptEvent, which this stub never waits for.
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            socket = s;
            handler.connectionAttemptEvents.add(new ConnectionAttemptEvent(ConnectionAttemptEvent.STATUS_SUCCESS));
            return true;
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            handler.connectionAttemptEvents.add(new ConnectionAttemptEvent(ConnectionAttemptEvent.STATUS_FAILED_OTHER));
            return false;
        }
    }

    /** Drops the current connection, if any, and connects again. */
    public synchronized boolean reconnect() {
        disconnect();
        return connect();
    }

    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
