/*
 * Streams audio chunks to a real-time speech recognition websocket and passes each text reply to a
 * listener. startSocket signs the connection URL and connects. When the handshake completes,
 * onOpen sends a start message with the audio settings and starts this thread, whose run loop
 * sends the chunks queued by setData in order. closeSocket ends the loop once the queue is
 * drained, and then an end message is sent. A Java thread can be started only once, so each
 * instance serves one session.
 */
package com.talralor.audiouapp.model.iot.ws;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.talralor.audiouapp.model.db.AudioTextTable;
import com.talralor.audiouapp.model.iot.util.SignCheck;
import com.talralor.library.utils.L;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class AsrWebSocket extends Thread {

    private WebSocketClient webSocketClient;
    private Gson gson;
    /**
     * Written by the caller through setData and read by run. Chunks are never removed, so run
     * keeps its own index into the list.
     */
    private List<byte[]> data = Collections.synchronizedList(new ArrayList<>());
    private boolean isOpen = true;//默认开启识别
    private AsrWebSocketListener asrWebSocketListener;
    /**
     * Volatile because closeSocket writes it from another thread while run reads it.
     */
    private volatile boolean isRun;
    private boolean isPause;

    public AsrWebSocket(AsrWebSocketListener asrWebSocketListener) {
        this.asrWebSocketListener = asrWebSocketListener;
    }

    public void startSocket() {
        data.clear();
        isRun = true;
        init();
        webSocketClient.connect();
    }

    public void closeSocket() {
        isRun = false;
        L.i("zgy", "关闭socket");
    }

    @Override
    public void run() {
        int index = 0;
        try {
            // The loop waits for chunks until closeSocket, then sends what is still queued. Any
            // exception ends it. The end message is still sent if the socket is open.
            while (isRun || index < data.size()) {
                // Polls every 50 ms rather than blocking, so each chunk can wait up to that long
                // before it is sent.
                Thread.sleep(50);
                if (index >= data.size()) continue;
                byte[] bytes = data.get(index);
                L.i("zgy", "发送数据...");
                webSocketClient.send(ByteBuffer.wrap(bytes, 0, bytes.length));
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        L.i("zgy", "发送结束...");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "end");
        if (webSocketClient.isOpen()) {
            webSocketClient.send(jsonObject.toString());
        }
    }

    public void init() {
        String appKey = "YOUR_APP_KEY";
        String secretKey = "YOUR_SECRET_KEY";
        long time = System.currentTimeMillis();
        // The signature is the SHA-256 digest of appKey, the time in milliseconds and secretKey
        // joined in that order; the same time value goes into the query.
        String sha = appKey + time + secretKey;
        String sign = SignCheck.getSHA256Digest(sha);
        final String url;
        // The asr.url system property can replace the base address; the signed query is always
        // appended.
        url = System.getProperty("asr.url", "wss://ws-rtasr.hivoice.cn/v1/ws") + "?"
                + "appkey=" + appKey + "&time=" + time + "&sign=" + sign;

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        gson = new Gson();
        webSocketClient = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake serverHandshake) {
                L.i("zgy", "打开：" + serverHandshake);

                JSONObject startObj = new JSONObject();
                startObj.put("type", "start");
                JSONObject data = new JSONObject();
                startObj.put("data", data);
                data.put("domain", "general");
                data.put("lang", "cn");
                data.put("format", "pcm");
                data.put("sample", "16k");
                data.put("variable", "true");
                data.put("punctuation", true);
                data.put("post_proc", true);
                data.put("acoustic_setting", "near");
                data.put("userid", "userid-001");
                send(startObj.toString());
                // The sender thread starts only after the start message is sent, so audio never
                // goes out before it.
                AsrWebSocket.this.start();
            }

            @Override
            public void onMessage(String s) {
                L.i("zgy", s);
                if (!TextUtils.isEmpty(s)) {
                    // Each non-empty text frame is parsed as JSON into an AudioTextTable and
                    // passed to the listener on the socket's own thread, not the caller's.
                    AudioTextTable textData = gson.fromJson(s, AudioTextTable.class);
                    asrWebSocketListener.onTextData(textData);
                }
            }

            @Override
            public void onClose(int i, String s, boolean b) {
                L.i("zgy", "关闭：" + i);
                webSocketClient.close();
            }

            @Override
            public void onError(Exception e) {
                L.i("zgy", "错误：" + e.getMessage());
            }
        };
    }

    /**
     * Can be called before the socket opens; chunks wait in the queue until run sends them.
     */
    public void setData(byte[] data) {
        this.data.add(data);
    }

    public void pause(boolean b) {
        isPause = b;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public interface AsrWebSocketListener {
        void onTextData(AudioTextTable data);
    }
}
