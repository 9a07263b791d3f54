// Plain stand-in for the real-time speech recognition service (wss://ws-rtasr.hivoice.cn, which can't
// be had here): a WebSocket server on 127.0.0.1, on Java-WebSocket's server. It recognises no speech;
// its answers are derived from what it received. Point the app at it with the system property asr.url.
package cn.hivoice.rtasr;

import com.alibaba.fastjson.JSON;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Takes the text message {"type":"start","data":{...}}, then binary audio chunks, then {"type":"end"}.
 * Each chunk is answered {"type":"variable","text":"N chunks"} (an interim result); the end is
 * answered {"type":"fixed","text":"N chunks, B bytes"} and the connection is closed.
 * Run: java -cp target/classes cn.hivoice.rtasr.StandInAsr 8766
 * then start the app's JVM with -Dasr.url=ws://127.0.0.1:8766/v1/ws
 */
public class StandInAsr extends WebSocketServer {

    private final CountDownLatch started = new CountDownLatch(1);
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private int chunks;
    private long bytes;

    /** port 0 picks a free port. */
    public StandInAsr(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts and waits until it listens; returns the address for asr.url. */
    public String begin() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
        return "ws://127.0.0.1:" + getPort() + "/v1/ws";
    }

    /** What arrived, in order: "start", "chunk <bytes>" for each chunk, "end". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        chunks = 0;
        bytes = 0;
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String message) {
        String type = JSON.parseObject(message).getString("type");
        received.add(type);
        if ("end".equals(type)) {
            conn.send("{\"type\":\"fixed\",\"text\":\"" + chunks + " chunks, " + bytes + " bytes\"}");
            conn.close();
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, ByteBuffer chunk) {
        chunks++;
        bytes += chunk.remaining();
        received.add("chunk " + chunk.remaining());
        conn.send("{\"type\":\"variable\",\"text\":\"" + chunks + " chunks\"}");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    public static void main(String[] args) throws Exception {
        StandInAsr server = new StandInAsr(args.length > 0 ? Integer.parseInt(args[0]) : 8766);
        System.out.println("asr.url=" + server.begin());
    }
}
