/*
 * Checks a JSON request before it is handled. validate parses the payload into a Request, converts
 * its data part into a DataModel, then applies the field checks for the given action. The private
 * helpers record problems by writing a code and message into the caller's Result. The verdict is
 * read back from that Result, so it must arrive holding SUCCESS. The returned ValidationResult
 * carries the action, data, validity flag and uid, and malformed JSON surfaces as
 * JsonProcessingException.
 */
package uz.fido.iabsclientws.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uz.fido.iabsclientws.model.DataModel;
import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Methods;
import uz.fido.iabsclientws.model.Request;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.validation.ValidationResult;

public class Validator {
    private static final Logger logger = LoggerFactory.getLogger(Validator.class);

    /**
     * This util method is used for validating json request parameters.
     */
    public static ValidationResult validate(ObjectMapper objectMapper, String payload, Result result) throws JsonProcessingException {

        // first parsing json str to json object that is used for getting action . Use for Object.readValue and then object.convertValue.
        Request request = objectMapper.readValue(payload, Request.class);
        String action = request.getAction();
        String uid = request.getUid();
        // convertValue maps the untyped data part of the request onto DataModel fields.
        DataModel data = objectMapper.convertValue(request.getData(), DataModel.class);

        // A missing or empty action fails at once, before any data field is read.
        if (action == null || "".equals(action)) {
            result.setCode(ErrorCodes.ERROR_ACTION_IS_NULL);
            result.setMsg("action cannot be null or blank");
            return new ValidationResult(action, data, false, uid);
        }

        // some actions dont need data object to be passed in json str, in this case default is returned
        if (action.matches("getVersion|getData|getSerialNumber|downloadLog")) {
            return new ValidationResult(action, data, true, uid);
        }

        String listName = data.getListName();
        String[] searchEntryNames = data.getSearchEntryNames();
        int[] formCodes = data.getFormCodes();
        String searchText = data.getSearchText();
        String searchMode = data.getSearchMode();
        String signMessage = data.getSignMessage();

        // Actions with no case here get no field checks and pass as long as result still holds
        // SUCCESS.
        switch (action) {
            case Methods.LOAD:
                // Nulls are reported before lengths are compared, so areLengthTheSame only sees
                // non-null arrays.
                if (listName == null || searchEntryNames == null || formCodes == null) {
                    result.setCode(ErrorCodes.ERROR_ON_NULL);
                    result.setMsg("listName, searchEntryNames and formCodes cannot be null");
                } else areLengthTheSame(searchEntryNames, formCodes, result);

                break;

            case Methods.SEARCH:
                //search object action are same as loadAction, only difference between list and search objects are exists properties in object
                // also here we need to distinguish this action need list field in json object or not
                if (listName == null) {
                    if (searchEntryNames == null || formCodes == null) {
                        result.setCode(ErrorCodes.ERROR_FORMCODES_SEARCHENTRYNAME_NULL);
                        result.setMsg("searchEntryNames and formCodes  cannot be null");
                    } else areLengthTheSame(searchEntryNames, formCodes, result);

                } else areEmptyOrNull(searchText, searchMode, result);
                break;

            case Methods.RUN_NOTEPAD:
                // A null or an empty value in either field fails the check.
                if (data.getNotepadUrl() == null || data.getFileUrl() == null || "".equals(data.getNotepadUrl()) || "".equals(data.getFileUrl())) {
                    result.setCode(ErrorCodes.ERROR_VALIDATION_NOTEPAD);
                    result.setMsg("notepadUrl and fileUrl cannot be null or empty");
                }
                break;

            case Methods.GLOBAL_SEARCH:
                areEmptyOrNull(searchText, searchMode, result);
                break;

            case Methods.SIGN_MESSAGE:
                if (signMessage == null || "".equals(signMessage)) {
                    result.setCode(ErrorCodes.ERROR_SIGN_MESSAGE_NULL);
                    result.setMsg("signMessage cannot be null or empty!");
                }
                break;
        }

        // Every failed check above sets a code other than SUCCESS, which is how the switch outcome
        // reaches this point without a local flag.
        if (result.getCode() != ErrorCodes.SUCCESS) {
            logger.error("VALIDATION error code: " + result.getCode() + " msg: " + result.getMsg() + " action: " + action);
            return new ValidationResult(action, data, false, uid);
        }

        return new ValidationResult(action, data, true, uid);
    }

    /**
     * Writes ERROR_LENGTH_CHECK into result on a mismatch. For example, two names with three form
     * codes fails, while two with two passes; the boolean mirrors the outcome.
     */
    private static boolean areLengthTheSame(String[] searchEntryNames, int[] formCodes, Result result) {
        if (searchEntryNames.length != formCodes.length) {
            result.setCode(ErrorCodes.ERROR_LENGTH_CHECK);
            result.setMsg("searchEntryNames and formCodes lengths should be the same! ");
            return false;
        }
        return true;
    }

    private static void areEmptyOrNull(String searchText, String searchMode, Result result) {
        // Either field being null or "" fails the check, while whitespace-only text such as " "
        // passes.
        if (searchText == null || searchMode == null || "".equals(searchText) || "".equals(searchMode)) {
            result.setCode(ErrorCodes.ERROR_SEARCH_TEXT_MODE_NULL);
            result.setMsg("searchText and searchMode cannot be null or empty!");
        }
    }
}
