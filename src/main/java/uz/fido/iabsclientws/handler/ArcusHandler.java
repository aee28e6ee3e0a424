/*
 * Serves the /arcus WebSocket endpoint. Each text message is parsed as a Request, and its data is
 * converted to ArcusDataModel. The action string names an ArcusService method that takes that
 * model, and the method is found and invoked by reflection. The reply is a JSON Result that echoes
 * the request's action and uid plus the client version, so the caller can match answers to
 * requests. Connection callbacks only log and then defer to the base class.
 */
package uz.fido.iabsclientws.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import uz.fido.iabsclientws.jna.arcus.ArcusService;
import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Request;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.arcus.ArcusDataModel;
import uz.fido.iabsclientws.util.Util;

@Component
@AllArgsConstructor
public class ArcusHandler extends TextWebSocketHandler {
    private static final Logger logger = LoggerFactory.getLogger(ArcusHandler.class);

    //JSON parser
    private final ObjectMapper objectMapper;
    private final ArcusService arcusService;

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
        long startTime = System.currentTimeMillis();
        // Starts as a success result; a successful call replaces it with the service's Result, and
        // a failure overwrites only its code and message.
        Result result = new Result(ErrorCodes.SUCCESS, "OK");
        // Declared outside the try so they can still be echoed after a parse failure; they stay
        // null when the payload is not a valid Request.
        String action = null;
        String uid = null;
        try {
            Request request = objectMapper.readValue(message.getPayload(), Request.class);
            action = request.getAction();
            uid = request.getUid();
            //converting LinkedHashMap data to concrete DataModel
            ArcusDataModel data = objectMapper.convertValue(request.getData(), ArcusDataModel.class);
            try {
                // getDeclaredMethod matches only methods declared on the runtime class itself with
                // exactly one ArcusDataModel parameter. For example, the action "print" resolves
                // only to print(ArcusDataModel). A null action makes this call throw
                // NullPointerException, which the general catch reports.
                Method method = arcusService.getClass().getDeclaredMethod(action, ArcusDataModel.class);
                // An exception thrown inside the service method arrives wrapped in
                // InvocationTargetException and is handled by the outer catch.
                result = (Result) method.invoke(arcusService, data);
                logger.info("DYNAMIC call: " + result.getResponseBody());
            } catch (NoSuchMethodException e) {
                logger.error(Util.stackTrace(e));
                result.setCode(ErrorCodes.ERROR_WRONG_ACTION);
                result.setMsg("Wrong action! " + e.getMessage());
            }
        } catch (InvocationTargetException e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_HANDLE_TEXT_MESSAGE);
            // The wrapper's own message is null, because the service's exception is its cause; the
            // full cause is what gets logged above.
            result.setMsg("Error in handleTextMessage(InvocationTargetException): " + e.getMessage());
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_HANDLE_TEXT_MESSAGE);
            result.setMsg("Error in handleTextMessage: " + e.getMessage());
        }
        // Set after the try so failed requests still echo action and uid; these values overwrite
        // anything the service put on its result.
        result.setAction(action);
        result.setVersion(Util.VERSION);
        result.setUid(uid);
        session.sendMessage(new TextMessage(objectMapper.writeValueAsString(result)));
        logger.info("Response  has been processed for:  " + (System.currentTimeMillis() - startTime) + " ms");
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        logger.info("Connection established with Session id: " + session.getId());
        super.afterConnectionEstablished(session);
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        // The base implementation does nothing further, so a transport error is only recorded
        // here.
        logger.error("Transport Error with Session id: " + session.getId() + "Exception: " + Util.stackTrace(exception));
        super.handleTransportError(session, exception);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
        logger.error("Connection Closed with Session id: " + session.getId() + "Status: " + status.getReason());
        super.afterConnectionClosed(session, status);
    }

    @Override
    public boolean supportsPartialMessages() {
        // Returns the base value of false, so the handler receives each text message only once it
        // is complete.
        return super.supportsPartialMessages();
    }
}
