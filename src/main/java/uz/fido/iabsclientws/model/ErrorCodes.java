/*
 * Integer result codes, with SUCCESS as 0 and each error a distinct positive value. Codes 0–17 run
 * without gaps, 18–37 are not defined here, and 38–48 follow.
 */
package uz.fido.iabsclientws.model;

public final class ErrorCodes {
    public static final int SUCCESS=0;
    public static final int ERROR_ACTION_IS_NULL=1;
    public static final int ERROR_ON_NULL=2;
    /**
     * The first error group (1–6) covers missing or invalid input; 7–17 cover failures while the
     * action runs.
     */
    public static final int ERROR_LENGTH_CHECK=3;

    public static final int ERROR_FORMCODES_SEARCHENTRYNAME_NULL=4;
    public static final int ERROR_SEARCH_TEXT_MODE_NULL=5;
    public static final int ERROR_SIGN_MESSAGE_NULL=6;

    public static final int ERROR_GETTING_DATA=7;
    public static final int ERROR_LOADING_LISTNAME=8;
    public static final int ERROR_SEARCHING1=9;
    public static final int ERROR_NOT_FOUND_LISTNAME=10;
    public static final int ERROR_CALCULATING_SIMILARITY=11;
    public static final int ERROR_NO__SIMILAR_ENTRY_FOUND=12;
    public static final int ERROR_SEARCHING=13;
    public static final int ERROR_STYX_CLIENT=14;
    public static final int ERROR_SIGNING_MESSAGE=15;
    public static final int ERROR_WRONG_ACTION=16;
    public static final int ERROR_HANDLE_TEXT_MESSAGE=17;

    /**
     * Numbering jumps from 17 to 38 here, so 18–37 are not defined in this class.
     */
    public static final int ERROR_RUN_NOTEPAD=38;
    public static final int ERROR_VALIDATION_NOTEPAD=39;
    public static final int ERROR_FROM_DLL=40;

    //CITYLAB
    public static final int ERROR_INITIALIZE_DEVICE=41;
    /**
     * The CITYLAB group continues from 41 to 48.
     */
    public static final int ERROR_CLOSE_DEVICE=42;
    public static final int ERROR_CANNOT_BE_NULL=43;
    public static final int ERROR_SET_PARAM=44;
    public static final int ERROR_GET_PARAM=45;
    public static final int ERROR_RUN_OPERATION=46;
    public static final int ERROR_GET_CHEQUE=47;
    public static final int ERROR_GET_PARAM_FROM_CHEQUE=48;

}
