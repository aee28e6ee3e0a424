/*
 * Exposes a native library, loaded through JNA into the inpFidoPrint proxy, as a set of
 * Result-returning operations, and also converts files the library produces into PDF. Most public
 * methods follow the same steps. They read the fields they need from a PrinterDataModel. If a
 * required field is null, they return a fixed error code without touching the library. Otherwise
 * they call one native function and wrap any thrown Exception as ERROR_FROM_DLL. File-returning
 * paths ask the library for a path (f_get_file_path or f_get_fileSaveas), convert that file with
 * convertToPDF, and then open it on the desktop, return it as Base64 text, or wrap its bytes in a
 * WebSocket BinaryMessage. The service keeps no per-request state of its own; whatever links
 * successive calls is held by the library behind the one shared proxy.
 */
package uz.fido.iabsclientws.jna.print;

import com.documents4j.api.DocumentType;
import com.documents4j.api.IConverter;
import com.documents4j.job.LocalConverter;
import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Base64;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.BinaryMessage;

import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.printer.PrinterDataModel;
import uz.fido.iabsclientws.util.Util;

@Service
public class PrinterService {

    private static final Logger logger = LoggerFactory.getLogger(PrinterService.class);
    /**
     * JNA proxy for the native library, set only by loadDLL during construction and used by every
     * native-backed method. Spring keeps a single instance of this service, so concurrent requests
     * share this proxy and whatever state the library keeps between calls.
     */
    private InpFidoPrint inpFidoPrint;

    /**
     * Loading happens when Spring creates the bean. A loading failure is only logged, so the bean
     * still starts and the failure shows up later as per-call errors.
     */
    public PrinterService() {
        loadDLL();
    }


    /**
     * Requires template_type, version and file_hex_buffer; if any is null the result is code 18
     * and the library is not called. Otherwise the library's integer return is passed back
     * unchanged as the response body.
     */
    public Result createQr(PrinterDataModel data) {
        Integer template_type = data.getTemplate_type();
        Integer version = data.getVersion();
        String file_hex_buffer = data.getFile_hex_buffer();
        if (template_type == null || version == null || file_hex_buffer == null)
            return new Result(18, "template_type, version and file_hex_buffer cannot be null");
        Integer qr;
        try {
            qr = inpFidoPrint.f_create_qr(template_type, version, file_hex_buffer);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", qr);
    }

    /**
     * Same flow as createQr, but the template is chosen by template_name instead of template_type;
     * a null field also gives code 18.
     */
    public Result createQrByName(PrinterDataModel data) {
        String template_name = data.getTemplate_name();
        Integer version = data.getVersion();
        String file_hex_buffer = data.getFile_hex_buffer();
        if (template_name == null || version == null || file_hex_buffer == null)
            return new Result(18, "template_name, version and file_hex_buffer cannot be null");
        Integer qr;
        try {
            qr = inpFidoPrint.f_create_qr_by_name(template_name, version, file_hex_buffer);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", qr);
    }

    /**
     * A null template_type gives code 19 without calling the library; otherwise the library's
     * integer is returned as the body.
     */
    public Result getQrVersion(PrinterDataModel data) {
        Integer template_type = data.getTemplate_type();
        if (template_type == null)
            return new Result(19, "template_type cannot be null");
        Integer version_qr;
        try {
            version_qr = inpFidoPrint.f_get_version_qr(template_type);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", version_qr);
    }

    /**
     * Name-based counterpart of getQrVersion, also using code 19 for a null template_name.
     */
    public Result getQrVersionByName(PrinterDataModel data) {
        String template_name = data.getTemplate_name();
        if (template_name == null)
            return new Result(19, "template_name cannot be null");
        Integer version_qr;
        try {
            version_qr = inpFidoPrint.f_get_version_qr_by_name(template_name);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", version_qr);
    }


    /**
     * All three of data_type, key and data are required (code 20 otherwise), and the integer the
     * library returns is relayed as the body.
     */
    public Result putQrData(PrinterDataModel data) {
        Integer data_type = data.getData_type();
        String key = data.getKey();
        String dataValue = data.getData();
        if (data_type == null || key == null || dataValue == null)
            return new Result(20, "data_type,key, data be null");
        Integer putResult;

        try {
            putResult = inpFidoPrint.f_put_data_qr(data_type, key, dataValue);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", putResult);
    }


    /**
     * Runs the library action selected by act; a null act gives code 21.
     */
    public Result actionQr(PrinterDataModel data) {
        Integer act = data.getAct();
        if (act == null)
            return new Result(21, "act cannot be null");

        Integer actResult;
        try {
            actResult = inpFidoPrint.f_action_qr(act);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        // For act 2 with a library result of 1, the response becomes the outcome of opening the QR
        // file as a PDF on this machine. The caller then sees SUCCESS with no body, or a lookup,
        // conversion or opening error code, and never actResult. Any other pair, for example act 2
        // with result 0, returns actResult as is.
        if (actResult == 1 && act == 2) {
            return openQrFileInPDF();
        }
        return new Result(ErrorCodes.SUCCESS, "OK", actResult);
    }

    /**
     * Chains getQrFilePath into openFileInPDF and passes a failed path lookup back unchanged.
     */
    private Result openQrFileInPDF() {
        Result qrFilePath = getQrFilePath();
        if (qrFilePath.getCode() != ErrorCodes.SUCCESS) return qrFilePath;

        // String.valueOf turns a null path into the text "null". That text passes the empty check
        // in openFileInPDF, matches no extension in convertToPDF, and so ends as code 35.
        return openFileInPDF(String.valueOf(qrFilePath.getResponseBody()));
    }

    /**
     * Wraps f_get_file_path in a Result so callers can test getCode before reading the path from
     * the response body.
     */
    private Result getQrFilePath() {
        String filePath;
        try {
            filePath = inpFidoPrint.f_get_file_path();
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", filePath);
    }

    /**
     * Returns the library's current QR file, converted to PDF, as a Base64 string; the data
     * argument is not read.
     */
    public Result getQrFile(PrinterDataModel data) {
        Result qrFilePath = getQrFilePath();
        if (qrFilePath.getCode() != ErrorCodes.SUCCESS)
            return qrFilePath;
        String filePath = String.valueOf(qrFilePath.getResponseBody());

        return getBase64File(filePath);

    }

    /**
     * Reads the converted PDF whole into a byte array sized from File.length, then Base64-encodes
     * it. A failed conversion and a missing PDF both give code 35.
     */
    private Result getBase64File(String filePath) {
        File file = convertToPDF(filePath);
        if (file == null) {
            return new Result(35, "Error while converting file into pdf.It returned null.");
        }
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            fileInputStream.read(bytes);
            return new Result(ErrorCodes.SUCCESS, "OK", Base64.getEncoder().encodeToString(bytes));
        } catch (FileNotFoundException e) {
            return new Result(35, "Error while getting pdf base64.It returned null.");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same path lookup and conversion as getQrFile, but returns the PDF bytes as a
     * WebSocket BinaryMessage instead of Base64 text.
     */
    public Result downloadQrFile(PrinterDataModel data) {
        Result qrFilePath = getQrFilePath();
        if (qrFilePath.getCode() != ErrorCodes.SUCCESS)
            return qrFilePath;

        String filePath = String.valueOf(qrFilePath.getResponseBody());
        File file = convertToPDF(filePath);

        // A null from convertToPDF also lands in the else branch. So code 38 covers a failed
        // conversion as well as a missing file, and it reports the source path, not the PDF path.
        if (file != null && file.exists() && file.isFile()) {
            byte[] fileContent = new byte[(int) file.length()];

            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                int bytesRead = fileInputStream.read(fileContent);
                // One read call may return fewer bytes than requested; a short read is reported as
                // code 39 instead of sending a truncated file.
                if (bytesRead != fileContent.length) {
                    return new Result(39, "File read error: incomplete read");
                }
            } catch (FileNotFoundException e) {
                return new Result(40, "File not found: " + Util.stackTrace(e));
            } catch (IOException e) {
                return new Result(41, "IOException: " + Util.stackTrace(e));
            }

            // wrap uses the array directly, so the message carries exactly the bytes just read.
            ByteBuffer byteBuffer = ByteBuffer.wrap(fileContent);
            BinaryMessage binaryMessage = new BinaryMessage(byteBuffer);

            logger.info("File sent as a single Blob successfully.");
            return new Result(ErrorCodes.SUCCESS, "OK", binaryMessage);
        } else {
            logger.error("File not found at path: " + filePath);
            return new Result(38, "File not found at path: " + filePath);
        }
    }

    /**
     * Calls f_close_qr with no arguments; the data argument is not read.
     */
    public Result closeQr(PrinterDataModel data) {
        try {
            inpFidoPrint.f_close_qr();
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }


    /**
     * file_id, dep_id and file_type are required (code 22). lang is optional and defaults to 1
     * before the call, as in createFile, contentChanged and selectFile.
     */
    public Result getFileVersion(PrinterDataModel data) {
        Integer file_id = data.getFile_id();
        Integer dep_id = data.getDep_id();
        Integer file_type = data.getFile_type();
        Integer lang = data.getLang();
        if (file_id == null || dep_id == null || file_type == null)
            return new Result(22, "file_id,dep_id,file_type cannot be null");
        if (lang == null) lang = 1;
        Integer fileVersion;
        try {
            fileVersion = inpFidoPrint.f_get_file_version(file_id, dep_id, file_type, lang);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", fileVersion);
    }


    /**
     * Requires file_id, dep_id, ext and file_type (code 23); the library's Boolean is returned as
     * the body.
     */
    public Result createFile(PrinterDataModel data) {
        Integer file_id = data.getFile_id();
        Integer dep_id = data.getDep_id();
        String ext = data.getExt();
        Integer file_type = data.getFile_type();
        Integer lang = data.getLang();
        if (file_id == null || dep_id == null || ext == null || file_type == null)
            return new Result(23, "file_id,dep_id,ext,file_type cannot be null");

        if (lang == null) lang = 1;
        Boolean created;
        try {
            created = inpFidoPrint.f_create_file(file_id, dep_id, ext, file_type, lang);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", created);
    }


    /**
     * Checks no field before the call, so every failure here surfaces as ERROR_FROM_DLL rather
     * than as a validation code.
     */
    public Result putByte(PrinterDataModel data) {
        try {
            inpFidoPrint.f_put_byte(data.getB());
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }

    /**
     * A null buffer gives code 24; any other string, including an empty one, is handed to
     * f_put_buffer as is.
     */
    public Result putBuffer(PrinterDataModel data) {
        String buffer = data.getBuffer();
        if (buffer == null)
            return new Result(24, "buffer cannot be null");

        try {
            inpFidoPrint.f_put_buffer(buffer);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }


    public Result closeFile(PrinterDataModel data) {
        try {
            inpFidoPrint.f_close_file();
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }

    /**
     * Seven fields are required (code 25 if any is null) and lang defaults to 1. The call passes
     * ext before dep_id, which is a different argument order from createFile and selectFile.
     */
    public Result contentChanged(PrinterDataModel data) {
        Integer file_id = data.getFile_id();
        Integer version = data.getVersion();
        String is_excel = data.getIs_excel();
        String ext = data.getExt();
        Integer dep_id = data.getDep_id();
        Integer flag = data.getFlag();
        Integer file_type = data.getFile_type();
        Integer lang = data.getLang();
        if (file_id == null || version == null || is_excel == null || dep_id == null || ext == null || flag == null || file_type == null)
            return new Result(25, "file_id,version,is_excel,dep_id,ext,flag,file_type cannot be null");
        if (lang == null) lang = 1;
        try {
            inpFidoPrint.f_content_changed(file_id, version, is_excel, ext, dep_id, flag, file_type, lang);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }

    /**
     * sheet joins file_id, dep_id and file_type as required fields (code 26); lang defaults to 1,
     * and the library's Boolean is the body.
     */
    public Result selectFile(PrinterDataModel data) {
        Integer file_id = data.getFile_id();
        Integer dep_id = data.getDep_id();
        String sheet = data.getSheet();
        Integer file_type = data.getFile_type();
        Integer lang = data.getLang();

        if (file_id == null || sheet == null || dep_id == null || file_type == null)
            return new Result(26, "file_id,dep_id,sheet,file_type cannot be null");
        if (lang == null) lang = 1;
        Boolean selected;
        try {
            selected = inpFidoPrint.f_select_file(file_id, dep_id, sheet, file_type, lang);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", selected);
    }


    /**
     * Both item_ and value_ are required (code 27); the Boolean from f_add_item is the body.
     */
    public Result addItem(PrinterDataModel data) {
        String item_ = data.getItem_();
        String value_ = data.getValue_();
        if (item_ == null || value_ == null)
            return new Result(27, "item_,value_ cannot be null");
        Boolean added;
        try {
            added = inpFidoPrint.f_add_item(item_, value_);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", added);
    }


    /**
     * printer and is_rollback are required (code 28). The library returns nothing, so success
     * carries no body.
     */
    public Result makeDefaultPrint(PrinterDataModel data) {
        String printer = data.getPrinter();
        Boolean is_rollback = data.getIs_rollback();
        if (printer == null || is_rollback == null)
            return new Result(28, "printer,is_rollback cannot be null");
        try {
            inpFidoPrint.f_make_default_print(printer, is_rollback);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }


    /**
     * is_print is required (code 29); the library's Boolean outcome is the body.
     */
    public Result executeCmd(PrinterDataModel data) {
        Boolean is_print = data.getIs_print();
        if (is_print == null)
            return new Result(29, "is_print cannot be null");

        Boolean executed;
        try {
            executed = inpFidoPrint.f_execute_cmd(is_print);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", executed);
    }


    public Result openFile(PrinterDataModel data) {
        try {
            inpFidoPrint.f_open_file();
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }


    /**
     * Returns the folder path reported by the library as is, with no null or empty check.
     */
    public Result getWorkingFolder(PrinterDataModel data) {
        String workingFolder;
        try {
            workingFolder = inpFidoPrint.f_get_working_folder();
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", workingFolder);
    }


    /**
     * Unlike the Result-returning methods, failures here are only logged and produce null. Callers
     * must therefore treat null or empty as "no file"; the callers in this class report that as
     * code 34.
     */
    public String getFileUrl() {
        String fileUrl = null;
        try {
            fileUrl = inpFidoPrint.f_get_fileSaveas();
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
        }
        logger.info("getFileUrl result Came!" + fileUrl);
        return fileUrl;

    }

    /**
     * Writes the PDF next to the source file with the extension swapped, so "C:\work\act.xlsx"
     * becomes "C:\work\act.pdf", and any existing PDF of that name is overwritten. The extension
     * test is case-sensitive, so "ACT.DOCX" takes the wrong-type branch and returns null before
     * any file is opened. Conversion runs in-process through documents4j's LocalConverter, which
     * is shut down after each conversion.
     */
    public File convertToPDF(String url) {

        // Each extension is declared to the converter as its own format.
        DocumentType type;
        // A null url throws NullPointerException here. Callers in this class rule that out: the QR
        // paths use String.valueOf, and the others check explicitly. The ".doc" test cannot catch
        // ".docx" names, because "a.docx" does not end with ".doc".
        if (url.endsWith(".doc")) type = DocumentType.DOC;
        else if (url.endsWith(".docx")) type = DocumentType.DOCX;
        else if (url.endsWith(".xls")) type = DocumentType.XLS;
        else if (url.endsWith(".xlsx")) type = DocumentType.XLSX;
        else {
            logger.error("ERROR(convertToPDF): WRONG FILE TYPE!");
            return null;
        }
        File inputFile = new File(url);
        // A matched extension guarantees a dot, so lastIndexOf never returns -1 here.
        String basePath = url.substring(0, url.lastIndexOf("."));
        File outputFile = new File(basePath + ".pdf");
        // A new converter is built for each call and shut down in the finally block after both
        // success and failure.
        IConverter converter = LocalConverter.builder().build();
        // The output stream creates or truncates the PDF before conversion starts. A failed
        // conversion can therefore leave an empty or partial file at that path, even though null
        // is returned.
        try (InputStream inputStream = new FileInputStream(inputFile);
             OutputStream outputStream = new FileOutputStream(outputFile)) {
            converter.convert(inputStream).as(type).to(outputStream).as(DocumentType.PDF).execute();
            logger.info("convertToPDF successfully completed!");
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return null;
        } finally {
            converter.shutDown();
        }
        return outputFile;

    }

    /**
     * Public entry for opening the library's save-as file as a PDF on this machine; the request
     * fields are not read.
     */
    public Result openFileInPDF(PrinterDataModel data) {
        logger.info("openFileInPDF request Came!");
        String fileUrl = getFileUrl();
        return openFileInPDF(fileUrl);
    }

    /**
     * Checks run in this order: null or empty path gives 34, failed conversion 35, no desktop
     * support 37, failed open 36. Desktop.open hands the PDF to the host's associated application,
     * so it needs a desktop session on the machine running this service.
     */
    private Result openFileInPDF(String fileUrl) {
        if (fileUrl != null && !fileUrl.isEmpty()) {
            File file = convertToPDF(fileUrl);
            if (file == null)
                return new Result(35, "Error while converting file into pdf.It returned null.");
            if (Desktop.isDesktopSupported()) {
                try {
                    Desktop.getDesktop().open(file);
                } catch (IOException ex) {
                    logger.error(Util.stackTrace(ex));
                    return new Result(36, "Error while opening pdf file.");
                }
            } else {
                return new Result(37, "Error while opening pdf file.DESKTOP is not supported.");
            }
            return new Result(ErrorCodes.SUCCESS, "OK");
        } else {
            return new Result(34, "Error while getting file url from dll. it returned null or empty value.");
        }
    }

    /**
     * Base64 counterpart for the save-as file. It rejects a null or empty path with code 34, then
     * reuses getBase64File, so conversion failures come back as code 35.
     */
    public Result getFile(PrinterDataModel data) {
        String filePath = getFileUrl();
        if (filePath == null || filePath.isEmpty())
            return new Result(34, "Error while getting file url from dll. it returned null or empty value.");
        return getBase64File(filePath);
    }

    /**
     * Same flow as downloadQrFile, except the path comes from getFileUrl and a null or empty path
     * is rejected with code 34 before any conversion.
     */
    public Result downloadFile(PrinterDataModel data) {


        String filePath = getFileUrl();
        if (filePath == null || filePath.isEmpty())
            return new Result(34, "Error while getting file url from dll. it returned null or empty value.");
        File file = convertToPDF(filePath);

        if (file != null && file.exists() && file.isFile()) {
            byte[] fileContent = new byte[(int) file.length()];

            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                int bytesRead = fileInputStream.read(fileContent);
                if (bytesRead != fileContent.length) {
                    return new Result(39, "File read error: incomplete read");
                }
            } catch (FileNotFoundException e) {
                return new Result(40, "File not found: " + Util.stackTrace(e));
            } catch (IOException e) {
                return new Result(41, "IOException: " + Util.stackTrace(e));
            }

            ByteBuffer byteBuffer = ByteBuffer.wrap(fileContent);
            BinaryMessage binaryMessage = new BinaryMessage(byteBuffer);

            logger.info("File sent as a single Blob successfully.");
            return new Result(ErrorCodes.SUCCESS, "OK", binaryMessage);
        } else {
            logger.error("File not found at path: " + filePath);
            return new Result(38, "File not found at path: " + filePath);
        }


    }

    /**
     * Uses the Java print service lookup rather than the native library, so it still works when
     * the library failed to load. It returns only the printer's name, or code 42 when the system
     * reports no default.
     */
    public Result getDefaultPrinter(PrinterDataModel data) {
        PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
        if (defaultPrinter != null) {
            return new Result(ErrorCodes.SUCCESS, "OK", defaultPrinter.getName());
        } else {
            return new Result(42, "No default printer found");
        }
    }


    /**
     * dr_name and pr_name are both required (code 30); the library's integer result is returned as
     * is.
     */
    public Result initPrinter(PrinterDataModel data) {
        String dr_name = data.getDr_name();
        String pr_name = data.getPr_name();
        if (dr_name == null || pr_name == null)
            return new Result(30, "dr_name,pr_name cannot be null");
        Integer initResult;
        try {
            initResult = inpFidoPrint.f_init_printer(dr_name, pr_name);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", initResult);
    }


    /**
     * A null text gives code 31; otherwise the text goes to f_print unchanged and its integer
     * result is the body.
     */
    public Result print(PrinterDataModel data) {
        String text = data.getText();
        if (text == null)
            return new Result(31, "text cannot be null");
        Integer printResult;
        try {
            printResult = inpFidoPrint.f_print(text);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", printResult);
    }


    /**
     * Calls f_close_printer with no arguments; the data argument is not read.
     */
    public Result closePrinter(PrinterDataModel data) {
        try {
            inpFidoPrint.f_close_printer();
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }


    /**
     * index, val and text are all required (code 32); success carries no body.
     */
    public Result setParams(PrinterDataModel data) {
        Integer index = data.getIndex();
        Integer val = data.getVal();
        String text = data.getText();
        if (index == null || val == null || text == null)
            return new Result(32, "index,val,text cannot be null");
        try {
            inpFidoPrint.f_set_params(index, val, text);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK");
    }


    /**
     * val is required (code 33); the string the library returns, which may be null, becomes the
     * body.
     */
    public Result getParams(PrinterDataModel data) {
        Integer val = data.getVal();
        if (val == null)
            return new Result(33, "val cannot be null");
        String params = null;
        try {
            params = inpFidoPrint.f_get_params(val);
        } catch (Throwable e) {
            logger.error("ERROR[getParams]:" + e.getMessage());
            return new Result(ErrorCodes.ERROR_FROM_DLL, "ERROR from dll: " + e.getMessage());
        }
        return new Result(ErrorCodes.SUCCESS, "OK", params);
    }


    /**
     * The library is loaded once, from the dll folder under the process working directory, so the
     * service must be started from the folder that holds it. UNICODE_OPTIONS makes JNA pass Java
     * strings to the library as UTF-16 wide strings. If loading fails (UnsatisfiedLinkError), inpFidoPrint
     * stays null, and each later native call throws NullPointerException, which the callers' catch
     * blocks report as code 40.
     */
    private void loadDLL() {
        try {
            String path = System.getProperty("user.dir");
            if (inpFidoPrint == null) {
                inpFidoPrint = Native.load(path + File.separator + "dll" + File.separator + "libfidooffice", InpFidoPrint.class, W32APIOptions.UNICODE_OPTIONS);
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.error("ERROR while loading libfidooffice dll: " + Util.stackTrace(e));
        }
    }
}
