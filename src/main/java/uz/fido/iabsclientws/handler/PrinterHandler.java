/*
 * Serves the /printer WebSocket endpoint. The action of a JSON Request names a PrinterService
 * method that takes a PrinterDataModel; that method is looked up and called by reflection, and its
 * Result goes back to the same session. When downloadFile or downloadQrFile puts a BinaryMessage
 * in the response body, the handler sends those raw bytes instead of JSON, and the Result's
 * action, uid and version are then not sent. Dependencies are injected into fields, so an instance
 * created outside Spring has null collaborators.
 */
package uz.fido.iabsclientws.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import uz.fido.iabsclientws.jna.print.PrinterService;
import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Request;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.printer.PrinterDataModel;
import uz.fido.iabsclientws.util.Util;

@Component
public class PrinterHandler extends TextWebSocketHandler {
    private static final Logger logger = LoggerFactory.getLogger(PrinterHandler.class);
    //JSON parser
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private PrinterService printerService;

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
        long startTime = System.currentTimeMillis();

        // Initial success result; it is either replaced by the service's Result or has its code
        // and message overwritten on failure.
        Result result = new Result(ErrorCodes.SUCCESS, "OK");
        // Kept outside the try so a reply can carry them even when parsing fails partway.
        String action = null;
        String uid = null;
        try {
            // A payload that does not map onto Request throws here and is reported by the general
            // catch, with action and uid still null.
            Request request = objectMapper.readValue(message.getPayload(), Request.class);
            action = request.getAction();
            uid = request.getUid();

            //converting LinkedHashMap data to concrete DataModel
            PrinterDataModel data = objectMapper.convertValue(request.getData(), PrinterDataModel.class);

            try {
                //check that method exists in printerService, so if the method does not exist catching NoSuchMethodException.
                Method method = printerService.getClass().getDeclaredMethod(action, PrinterDataModel.class);
                // The service's Result replaces the initial one entirely, so the code, message and
                // body come from the service.
                result = (Result) method.invoke(printerService, data);
                logger.info("DYNAMIC call: " + result.getResponseBody());
            } catch (NoSuchMethodException e) {
                logger.error(Util.stackTrace(e));
                result.setCode(ErrorCodes.ERROR_WRONG_ACTION);
                result.setMsg("Wrong action! " + e.getMessage());
            }
        } catch (InvocationTargetException e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_HANDLE_TEXT_MESSAGE);
            result.setMsg("Error in handleTextMessage(InvocationTargetException): " + e.getMessage());
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_HANDLE_TEXT_MESSAGE);
            result.setMsg("Error in handleTextMessage: " + e.getMessage());
        }

        //set uid, version, action to result
        result.setAction(action);
        result.setVersion(Util.VERSION);
        result.setUid(uid);

        // file download actions send their response body as a binary message; a failed one
        // answers the Result as text
        if (("downloadFile".equals(action) || "downloadQrFile".equals(action)) && result.getResponseBody() instanceof BinaryMessage) {
            // The cast is guarded by the instanceof test above, and the frame carries only the
            // file bytes, with no uid or version attached.
            session.sendMessage((BinaryMessage) result.getResponseBody());
        } else {
            session.sendMessage(new TextMessage(objectMapper.writeValueAsString(result)));
        }

        // The time measured covers parsing, the service call and sending the reply.
        logger.info("Response  has been processed for:  " + (System.currentTimeMillis() - startTime) + " ms");
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        logger.info("Connection established with Session id: " + session.getId());
        super.afterConnectionEstablished(session);
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        // The base class adds nothing to the log here.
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
        // The base class returns false, so each message arrives whole rather than in fragments.
        return super.supportsPartialMessages();
    }
}
