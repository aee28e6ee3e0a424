/*
 * Each call opens a new WebSocket client session to the running program, sends one request built
 * from action, uid and raw data, waits for the first message back, and closes the session. call
 * reads that message as the JSON of a Result, while download takes its bytes. The arcus properties
 * point the terminal's files into target/test-arcus, where ArcusSocketTest writes them.
 */
package uz.fido.iabsclientws;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Starts the whole program on a random port (tray icon included, so a display with a system tray
 * is needed) and talks to its endpoints as the browser does.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "arcus.cheque.file=target/test-arcus/cheq.out",
        "arcus.cashreg.file=target/test-arcus/cashreg.ini"})
public abstract class SocketTestBase {
    @LocalServerPort
    protected int port;
    @Autowired
    protected ObjectMapper objectMapper;

    /**
     * Sends {"action", "uid", "data"} to the endpoint and answers the message that comes back.
     */
    protected WebSocketMessage<?> exchange(String path, String action, String data) throws Exception {
        // Filled on the client's handler thread and polled on the test thread.
        BlockingQueue<WebSocketMessage<?>> answers = new LinkedBlockingQueue<>();
        WebSocketSession session = new StandardWebSocketClient().execute(new AbstractWebSocketHandler() {
            @Override
            public void handleMessage(WebSocketSession session, WebSocketMessage<?> message) {
                // Text and binary answers are queued alike; the caller casts to the kind it
                // expects.
                answers.add(message);
            }
        }, "ws://localhost:" + port + path).get(10, TimeUnit.SECONDS);
        // Raised to 64 MiB because files and the log come back whole in one message, which the
        // default limits could refuse.
        session.setBinaryMessageSizeLimit(64 * 1024 * 1024);
        session.setTextMessageSizeLimit(64 * 1024 * 1024);
        try {
            // Derived from the action so tests can check the echo, e.g. "uid-getData".
            String uid = "uid-" + action;
            // A null action is sent as JSON null, which the program answers with code 1; data is
            // pasted in raw, so it must already be JSON.
            session.sendMessage(new TextMessage("{\"action\":" + (action == null ? "null" : "\"" + action + "\"")
                    + ",\"uid\":\"" + uid + "\",\"data\":" + data + "}"));
            // Waits up to 60 s and keeps only the first message; any later one is lost when the
            // session closes.
            WebSocketMessage<?> answer = answers.poll(60, TimeUnit.SECONDS);
            assertNotNull(answer, "no answer to " + action);
            return answer;
        } finally {
            // Closed even when the assertion fails, so no session stays open after a test.
            session.close();
        }
    }

    /**
     * The JSON of the Result answered to a text request.
     */
    protected JsonNode call(String path, String action, String data) throws Exception {
        // A binary answer here would fail with a ClassCastException.
        return objectMapper.readTree(((TextMessage) exchange(path, action, data)).getPayload());
    }

    protected byte[] download(String path, String action, String data) throws Exception {
        BinaryMessage message = (BinaryMessage) exchange(path, action, data);
        // Copies exactly the bytes left in the payload buffer.
        byte[] bytes = new byte[message.getPayload().remaining()];
        message.getPayload().get(bytes);
        return bytes;
    }
}
