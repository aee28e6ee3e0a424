package uz.fido.iabsclientws.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The answer to every request; code 0 is success, other codes are listed in ErrorCodes.
 */
@Data
@NoArgsConstructor
public class Result {
    private int code;
    private String msg;
    private Object responseBody;
    private String action;
    private String version;
    private String uid;
    private String listName;
    private String searchText;

    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Result(int code, String msg, Object responseBody) {
        this(code, msg);
        this.responseBody = responseBody;
    }
}
