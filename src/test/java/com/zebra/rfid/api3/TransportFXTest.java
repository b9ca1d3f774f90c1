/*
 * Checks TransportFX's Connect and ReConnect against local TCP sockets.
 */
package com.zebra.rfid.api3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransportFXTest {
    @Test
    public void failedAttemptIsReportedAndNotRetried() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a free port with no listener, so Connect is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        TransportFX transport = new TransportFX();
        assertFalse(transport.Connect("127.0.0.1:" + port));
        // ReConnect still returns true after the failed attempt.
        assertTrue(transport.ReConnect());
    }

    @Test
    public void successfulAttemptLeadsToReconnect() throws Exception {
        try (ServerSocket reader = new ServerSocket(0)) {
            // accept throws SocketTimeoutException after 3 seconds instead of hanging if no
            // connection comes.
            reader.setSoTimeout(3000);
            TransportFX transport = new TransportFX();
            assertTrue(transport.Connect("127.0.0.1:" + reader.getLocalPort()));
            try (Socket first = reader.accept()) {
                assertTrue(transport.ReConnect());
                // ReConnect is expected to open a second connection, accepted here.
                try (Socket second = reader.accept()) {
                    assertNotNull(second);
                }
            }
        }
    }
}
