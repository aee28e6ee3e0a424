/*
 * String constants for operation names; each value is the lower-camel-case spelling of its
 * constant's name. The printer group's values match the PrinterService method names that
 * TestPrinterMethods calls, such as createQr, putQrData and closeQr.
 */
package uz.fido.iabsclientws.model;

public final class Methods {
    public static final String GET_DATA="getData";
    public static final String LOAD="load";
    public static final String SEARCH="search";
    public static final String GLOBAL_SEARCH="globalSearch";
    public static final String GET_VERSION="getVersion";
    public static final String SIGN_MESSAGE="signMessage";
    public static final String GET_SERIAL_NUMBER="getSerialNumber";
    public static final String RUN_NOTEPAD="runNotepad";

    //PRINTER.DLL
    public static final String CREATE_QR="createQr";
    /**
     * Only the number-based QR names are listed here; there are no constants for createQrByName or
     * getQrVersionByName.
     */
    public static final String GET_QR_VERSION="getQrVersion";
    public static final String PUT_QR_DATA="putQrData";
    public static final String ACTION_QR="actionQr";
    public static final String CLOSE_QR="closeQr";
    public static final String SELECT_FILE="selectFile";
    public static final String ADD_ITEM="addItem";
    public static final String EXECUTE_CMD="executeCmd";
    public static final String OPEN_FILE="openFile";
    public static final String OPEN_FILE_IN_PDF="openFileInPDF";
    public static final String MAKE_DEFAULT_PRINT="makeDefaultPrint";
    public static final String GET_WORKING_FOLDER="getWorkingFolder";
    public static final String CREATE_FILE="createFile";
    public static final String PUT_BYTE="putByte";
    public static final String PUT_BUFFER="putBuffer";
    public static final String CLOSE_FILE="closeFile";
    public static final String CONTENT_CHANGED="contentChanged";
    public static final String GET_FILE_VERSION="getFileVersion";
    public static final String INIT_PRINTER="initPrinter";
    public static final String PRINT="print";
    public static final String CLOSE_PRINTER="closePrinter";
    /**
     * SET_PARAMS and GET_PARAMS in the printer group differ by one letter from SET_PARAM and
     * GET_PARAM in the CITYLAB group; they are separate strings.
     */
    public static final String SET_PARAMS="setParams";
    public static final String GET_PARAMS="getParams";

    //CITYLAB
    public static final String INITIALIZE_DEVICE="initializeDevice";
    /**
     * INITIALIZE_DEVICE, CLOSE_DEVICE, SET_PARAM, GET_PARAM and RUN_OPERATION share the CITYLAB
     * label used by the matching codes 41–46 in ErrorCodes.
     */
    public static final String CLOSE_DEVICE="closeDevice";
    public static final String SET_PARAM="setParam";
    public static final String GET_PARAM="getParam";
    public static final String RUN_OPERATION="runOperation";

}
