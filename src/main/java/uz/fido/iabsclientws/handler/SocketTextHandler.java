/*
 * Serves the /app WebSocket endpoint. Each text message is validated into an action, a uid and a
 * DataModel. The action is matched against Methods constants and dispatched to SocketService,
 * SearchService, STYXClientService or a Util call. Searches can use a named list, entries built
 * from entry names and form codes, or text and mode alone. The usual reply is a JSON Result that
 * echoes action, uid and version; downloadLog instead sends a fixed log file as a binary frame.
 */
package uz.fido.iabsclientws.handler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import uz.fido.iabsclientws.model.DataModel;
import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Methods;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.search.SearchEntry;
import uz.fido.iabsclientws.model.validation.ValidationResult;
import uz.fido.iabsclientws.service.STYXClientService;
import uz.fido.iabsclientws.service.SearchService;
import uz.fido.iabsclientws.service.SocketService;
import uz.fido.iabsclientws.util.Util;
import uz.fido.iabsclientws.util.Validator;

@Component
public class SocketTextHandler extends TextWebSocketHandler {
    private static final Logger logger = LoggerFactory.getLogger(SocketTextHandler.class);
    @Autowired
    private SocketService socketService;
    @Autowired
    private SearchService searchService;
    //JSON parser
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private STYXClientService styxClientService;

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
        long startTime = System.currentTimeMillis();
        Result result = new Result(ErrorCodes.SUCCESS, "OK");
        String action = null;
        String uid = null;
        try {
            //JSON validation
            ValidationResult validationResult = Validator.validate(objectMapper, message.getPayload(), result);
            DataModel data = (DataModel) validationResult.getData();
            // Read before the validity check so even an invalid request's reply echoes its action
            // and uid.
            action = validationResult.getAction();
            uid = validationResult.getUid();
            if (validationResult.getIsValid()) {
                // Putting the constant first means a null action is sent to the wrong-action
                // branch rather than throwing here.
                if (Methods.GET_DATA.equals(action)) {
                    result = socketService.getData();
                } else if (Methods.RUN_NOTEPAD.equals(action)) {
                    try {
                        // A null data object also ends in the catch below, because the getter call
                        // throws inside this try.
                        Util.runNotepad(data.getNotepadUrl(), data.getFileUrl());
                    } catch (Exception e) {
                        // Notepad failures get their own code and keep the success message text
                        // replaced by the error.
                        result.setCode(ErrorCodes.ERROR_RUN_NOTEPAD);
                        result.setMsg("ERROR: " + e.getMessage());
                    }
                } else if (Methods.LOAD.equals(action)) {
                    String listName = data.getListName();
                    result = searchService.load(listName, data.getSearchEntryNames(), data.getFormCodes());
                    // Copied onto the service's result so the reply names the list that was
                    // loaded.
                    result.setListName(listName);
                } else if (Methods.SEARCH.equals(action)) {
                    String searchText = data.getSearchText();
                    String searchMode = data.getSearchMode();
                    String listName = data.getListName();

                    // Without a list name, the entries are built from the entry names and form
                    // codes for this request; with one, the named list is searched.
                    if (listName == null) {
                        // Only this branch has its own catch; failures in the named-list branch
                        // fall through to the general handler with ERROR_HANDLE_TEXT_MESSAGE.
                        try {
                            List<SearchEntry> searchEntries = searchService.getSearchEntries(data.getSearchEntryNames(), data.getFormCodes());
                            result = searchService.search(searchEntries, searchText, searchMode);
                        } catch (Exception e) {
                            logger.error(Util.stackTrace(e));
                            result.setCode(ErrorCodes.ERROR_SEARCHING1);
                            result.setMsg("ERROR while searching by giving searchEntryNames and formCodes in time: " + e.getMessage());
                        }
                    } else {
                        result = searchService.search(listName, searchText, searchMode);
                        result.setListName(listName);
                    }
                    // Echoed in both branches, including after a failure in the first branch,
                    // where it lands on the initial result.
                    result.setSearchText(searchText);
                } else if (Methods.GLOBAL_SEARCH.equals(action)) {
                    result = searchService.search(data.getSearchText(), data.getSearchMode());
                } else if (Methods.GET_VERSION.equals(action)) {
                    // Reuses the initial success result and puts the client version in the body.
                    result.setResponseBody(Util.VERSION);
                } else if (Methods.SIGN_MESSAGE.equals(action)) {
                    result = styxClientService.signMessage(data.getSignMessage());
                } else if (Methods.GET_SERIAL_NUMBER.equals(action)) {
                    result = styxClientService.getSerialNumber();
                } else {
                    result.setCode(ErrorCodes.ERROR_WRONG_ACTION);
                    result.setMsg("Wrong action!");
                }
            }
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_HANDLE_TEXT_MESSAGE);
            result.setMsg("Error in handleTextMessage: " + e.getMessage());
        }

        // Runs after dispatch so these values overwrite whatever the service set, and reach
        // invalid or failed requests too.
        result.setAction(action);
        result.setVersion(Util.VERSION);
        result.setUid(uid);

        // the log file is sent back as a binary message
        if ("downloadLog".equals(action)) {
            Path path = Paths.get("C:/Program Files (x86)/iABS7-Client/logs/iabs-client-ws.log");
            // Reads the whole file into memory on each request; if the file is missing or
            // unreadable, the IOException escapes this method and no reply is sent.
            byte[] data = Files.readAllBytes(path);
            session.sendMessage(new BinaryMessage(data));
        } else {
            session.sendMessage(new TextMessage(objectMapper.writeValueAsString(result)));
        }

        // Logged only when sending succeeded, since a send failure throws before this line.
        logger.info("Response  has been processed for:  " + (System.currentTimeMillis() - startTime) + " ms");
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        logger.info("Connection established with Session id: " + session.getId());
        super.afterConnectionEstablished(session);
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        // Logged with a full stack trace; the base implementation does nothing more with the
        // error.
        logger.error("Transport Error with Session id: " + session.getId() + "Exception: " + Util.stackTrace(exception));
        super.handleTransportError(session, exception);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
        // getReason can be null when the peer closes without giving a reason.
        logger.error("Connection Closed with Session id: " + session.getId() + "Status: " + status.getReason());
        super.afterConnectionClosed(session, status);
    }

    @Override
    public boolean supportsPartialMessages() {
        // Keeps the base behaviour of false, so partial frames are joined into one message before
        // handleTextMessage runs.
        return super.supportsPartialMessages();
    }
}
