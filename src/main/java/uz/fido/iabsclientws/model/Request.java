package uz.fido.iabsclientws.model;

import lombok.Data;

/**
 * One message from the browser. data stays the raw JSON object, which each handler converts to its
 * own data model.
 */
@Data
public class Request {
    private String action;
    private String uid;
    private Object data;
}
