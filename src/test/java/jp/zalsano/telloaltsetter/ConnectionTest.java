/*
 * Tests the two network pieces the activity builds on, each against the loopback interface.
 * AsyncConnectTask reports through its callback whether the socket it was given connected.
 * SocketUDP refuses to send before connect and after close, hands each received datagram to its
 * callback from a receive thread, and that thread ends once the socket closes.
 */
package jp.zalsano.telloaltsetter;

import static org.junit.Assert.*;

import com.koushikdutta.async.AsyncDatagramSocket;
import com.koushikdutta.async.AsyncServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Runs the task toward port 9 and waits for onPostExecute. The one-element array lets the
     * callback store its result; it stays null if Screen.waitUntil gives up first.
     */
    private static Boolean connect(AsyncDatagramSocket socket) throws Exception {
        Boolean[] result = new Boolean[1];
        new AsyncConnectTask(null, "127.0.0.1", 9, new AsyncCallback() {
            public void onPreExecute() {}
            public void onProgressUpdate(int percent) {}
            public void onCancelled() {}
            public void onPostExecute(Boolean connected) { result[0] = connected; }
        }).execute(socket);
        Screen.waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void asyncConnectTaskReportsWhetherTheSocketConnected() throws Exception {
        AsyncDatagramSocket socket = AsyncServer.getDefault().openDatagram();
        // An open socket reports TRUE; the same socket after close reports FALSE.
        assertEquals(Boolean.TRUE, connect(socket));
        socket.close();
        assertEquals(Boolean.FALSE, connect(socket));
    }

    @Test
    public void socketUdpSendsReceivesAndStopsOnClose() throws Exception {
        // Binding to port 0 lets the system pick a free port, and try-with-resources closes the
        // peer even when an assertion fails.
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
            SocketUDP client = new SocketUDP("127.0.0.1", peer.getLocalPort(),
                    packet -> answers.add(new String(packet.getData(), 0, packet.getLength())));
            // send returns false until connect has run.
            assertFalse(client.send("early".getBytes()));
            client.connect();
            // Starts the thread that feeds the callback, so the peer's answer reaches the queue.
            client.receive();
            assertTrue(client.send("ping".getBytes()));

            DatagramPacket request = new DatagramPacket(new byte[16], 16);
            peer.receive(request);
            assertEquals("ping", new String(request.getData(), 0, request.getLength()));
            // Answers the address the ping came from, which is the client's own socket.
            peer.send(new DatagramPacket("pong".getBytes(), 4, request.getSocketAddress()));
            // poll returns null if nothing arrives within 5 seconds, and that fails the assertion.
            assertEquals("pong", answers.poll(5, TimeUnit.SECONDS));

            client.close();
            // Closing has to stop the receive thread; Screen.receiveThreads counts those still
            // running.
            assertTrue(Screen.waitUntil(() -> Screen.receiveThreads() == 0));
            assertFalse(client.send("late".getBytes()));
        }
    }
}
