/*
 * Drives a QR-template sequence on a PrinterService by hand. main reads a template text file into
 * a string, creates template ASA002 at version 1 from it, asks for that template's version, puts
 * two key/value entries, runs action 2, fetches the resulting file and then closes, in that order.
 * Each private helper builds a fresh PrinterDataModel, sets only the fields its service call
 * reads, and returns that call's Result. main ignores every returned Result, so a failing step
 * does not stop the steps after it.
 */
package uz.fido.iabsclientws.jna.print;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.printer.PrinterDataModel;

public class TestPrinterMethods {
    public static void main(String[] args) {
        PrinterService printerService = new PrinterService();

        // If the read below throws, the stack trace is printed and templateHex stays empty, so
        // createQrByName still runs with an empty buffer.
        String templateHex = "";
        try {
            // The whole file is read into memory and decoded with the platform default charset;
            // the text is then passed unchanged as the file hex buffer.
            templateHex = new String(Files.readAllBytes(Paths.get("d:\\Fido\\Projects\\FIDO_PROJECTS\\iabs7-client\\PRINTER-REQ\\new\\templ\\chiqim-order.txt")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        createQrByName(printerService, "ASA002", 1, templateHex);

        getQrVersionByName(printerService, "ASA002");

        // Data type 0 and type 1 are sent in two separate calls, each with its own key and value.
        putQrData(printerService, 0, "filial_name", "01.01.2023");

        putQrData(printerService, 1, "client_name", "this is TESTUSER! how r u bro3?");

        actionQr(printerService, 2);

        getQrFile(printerService);

        closeQr(printerService);
    }

    /**
     * Uses file_id 3, dep_id 1 and file_type 0, the same identifiers that createFile,
     * contentChanged and selectFile send, so these helpers stay consistent with each other.
     */
    private static Result getFileVersion(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setFile_id(3);
        printerDataModel.setDep_id(1);
        printerDataModel.setFile_type(0);

        return printerService.getFileVersion(printerDataModel);
    }

    private static Result createFile(PrinterService printerService) {
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setFile_id(3);
        printerDataModel.setDep_id(1);
        printerDataModel.setExt("xls");
        printerDataModel.setFile_type(0);

        return printerService.createFile(printerDataModel);
    }

    private static Result putBuffer(PrinterService printerService) {
        PrinterDataModel printerDataModel = new PrinterDataModel();

        // Starts empty so that a failed read sends an empty buffer instead of null.
        String content = "";
        try {
            content = new String(Files.readAllBytes(Paths.get("d:\\1\\credit.txt")));
        } catch (IOException e) {
            e.printStackTrace();
        }

        printerDataModel.setBuffer(content);

        return printerService.putBuffer(printerDataModel);
    }

    /**
     * Sends a model with no fields set, so the service gets only default values; openFile,
     * getWorkingFolder, openFileInPDF, getFile, getQrFile, closeQr and closePrinter do the same.
     */
    private static Result closeFile(PrinterService printerService) {
        PrinterDataModel printerDataModel = new PrinterDataModel();

        return printerService.closeFile(printerDataModel);
    }

    private static Result contentChanged(PrinterService printerService) {
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setFile_id(3);
        printerDataModel.setVersion(1);
        // Besides the shared identifiers, this call also sends version 1, the marker E, extension
        // xls and flag 1.
        printerDataModel.setIs_excel("E");
        printerDataModel.setDep_id(1);
        printerDataModel.setExt("xls");
        printerDataModel.setFlag(1);
        printerDataModel.setFile_type(0);

        return printerService.contentChanged(printerDataModel);
    }

    private static Result selectFile(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setFile_id(3);
        printerDataModel.setDep_id(1);
        printerDataModel.setSheet("fido_template");
        printerDataModel.setFile_type(0);

        return printerService.selectFile(printerDataModel);
    }

    private static Result addItem(PrinterService printerService) {
        // items and values are paired by index: items[i] goes into item_ and values[i] into
        // value_.
        String[] items = {"E4"};
        String[] values = {"TESTOV TEST TESTOVICH"};
        // This starting Result (code 555, message ERROR!) is returned only if the loop makes no
        // calls; otherwise each addItem call replaces it, so the method returns the Result of the
        // last pair.
        Result result = new Result(555, "ERROR!");
        // The bound is fixed at 1, so only index 0 is sent; adding pairs means growing both arrays
        // and this bound together.
        for (int i = 0; i < 1; i++) {
            PrinterDataModel printerDataModel = new PrinterDataModel();
            printerDataModel.setItem_(items[i]);
            printerDataModel.setValue_(values[i]);
            result = printerService.addItem(printerDataModel);
        }
        return result;
    }

    private static Result makeDefaultPrint(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setPrinter("Canon LBP6020");
        printerDataModel.setIs_rollback(true);

        return printerService.makeDefaultPrint(printerDataModel);
    }

    /**
     * The boxed Boolean is passed straight through, so a null argument reaches the model as null.
     */
    private static Result executeCmd(PrinterService printerService, Boolean isPrint){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setIs_print(isPrint);

        return printerService.executeCmd(printerDataModel);
    }

    private static Result openFile(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();

        return printerService.openFile(printerDataModel);
    }

    private static Result getWorkingFolder(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();

        return printerService.getWorkingFolder(printerDataModel);
    }

    private static Result openFileInPDF(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();

        return printerService.openFileInPDF(printerDataModel);
    }

    private static Result getFile(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();

        return printerService.getFile(printerDataModel);
    }

    /**
     * Selects the template by numeric type, where createQrByName below selects it by name; both
     * carry the version and the buffer text.
     */
    private static Result createQr(PrinterService printerService, int templType, int version, String templateHex){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setTemplate_type(templType);
        printerDataModel.setVersion(version);
        printerDataModel.setFile_hex_buffer(templateHex);

        return printerService.createQr(printerDataModel);
    }

    private static Result createQrByName(PrinterService printerService, String templName, int version, String templateHex){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setTemplate_name(templName);
        printerDataModel.setVersion(version);
        printerDataModel.setFile_hex_buffer(templateHex);

        return printerService.createQrByName(printerDataModel);
    }

    private static Result getQrVersion(PrinterService printerService, int templType){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setTemplate_type(templType);

        return printerService.getQrVersion(printerDataModel);
    }

    private static Result getQrVersionByName(PrinterService printerService, String templName){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setTemplate_name(templName);

        return printerService.getQrVersionByName(printerDataModel);
    }

    private static Result putQrData(PrinterService printerService, int type, String key, String value){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setData_type(type);
        printerDataModel.setKey(key);
        printerDataModel.setData(value);

        return printerService.putQrData(printerDataModel);
    }

    private static Result actionQr(PrinterService printerService,Integer act){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setAct(act);

        return printerService.actionQr(printerDataModel);
    }

    private static Result getQrFile(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();

        return printerService.getQrFile(printerDataModel);
    }

    private static Result closeQr(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();

        return printerService.closeQr(printerDataModel);
    }

    private static Result initPrinter(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setDr_name("");
        printerDataModel.setPr_name("");

        return printerService.initPrinter(printerDataModel);
    }

    private static Result setParams(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        // setParams sends 11 in index together with val 1 and text LPT1, while getParams sends 11
        // in val.
        printerDataModel.setIndex(11);
        printerDataModel.setVal(1);
        printerDataModel.setText("LPT1");

        return printerService.setParams(printerDataModel);
    }

    private static Result print(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        // The text goes out as one concatenated string; the brace groups of numbers stay in it
        // literally and nothing here converts them.
        printerDataModel.setText("{27,40,86,2,0,245,0}" +
                "251116 19:05 1/165 1/165   Казн.лиц.счет  4014228606262733430105179#01071                      Адрес __________________________________#00014 23402000300100001010 qwertyuiop asdfghjk zxcvbnm#4014228606262733430105179  " +
                "{13,27,40,118,2,0,30,0}                           ----------------------------------------" +
                "{13,27,40,118,2,0,30,0}ГАИ                               Вид платежа        |    Сумма" +
                "{13,27,40,118,2,0,30,0}                           ----------------------------------------" +
                "{13,27,40,118,2,0,30,0}Штраф за нарушение ПДД     Штраф за нарушение ПДД    |    123654.00" +
                "{13,27,40,118,2,0,30,0}                           ----------------------------------------" +
                "{13,27,40,118,2,0,30,0}");

        return printerService.print(printerDataModel);
    }

    private static Result getParams(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();
        printerDataModel.setVal(11);

        return printerService.getParams(printerDataModel);
    }

    private static Result closePrinter(PrinterService printerService){
        PrinterDataModel printerDataModel = new PrinterDataModel();

        return printerService.closePrinter(printerDataModel);
    }


}
