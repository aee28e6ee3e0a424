/*
 * Integration tests of the /printer endpoint, which fills RTF templates and files, gives them as
 * PDF and prints raw text. Requests work in sequences on state the program keeps between calls:
 * createQr or createQrByName, putQrData, actionQr and closeQr for templates; createFile, putBuffer
 * or putByte and closeFile for files, which getFile, openFileInPDF or selectFile then act on.
 * Results are checked by reading files in the folder that getWorkingFolder answers and by the %PDF
 * header of answers. PDFs opened in a viewer are found among the running processes by their path
 * and closed after each test.
 */
package uz.fido.iabsclientws;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uz.fido.iabsclientws.jna.print.PrinterService;
import uz.fido.iabsclientws.model.printer.PrinterDataModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrinterSocketTest extends SocketTestBase {
    /**
     * Written as a Java literal, so the real text has single backslashes; client_name is the
     * placeholder that putQrData replaces.
     */
    private static final String TEMPLATE = "{\\rtf1\\ansi Client: client_name\\par}";

    private JsonNode printer(String action, String data) throws Exception {
        JsonNode result = call("/printer", action, data);
        assertEquals(action, result.get("action").asText());
        return result;
    }

    private JsonNode ok(String action, String data) throws Exception {
        JsonNode result = printer(action, data);
        assertEquals(0, result.get("code").asInt(), result.toString());
        return result.get("responseBody");
    }

    private Path workingFolder() throws Exception {
        return Paths.get(ok("getWorkingFolder", "{}").asText());
    }

    /**
     * Templates travel as the hex of their ASCII bytes in file_hex_buffer.
     */
    private static String hex(String rtf) {
        return HexFormat.of().formatHex(rtf.getBytes(StandardCharsets.US_ASCII));
    }

    private static void assertPdf(byte[] bytes) {
        // A PDF is recognised only by its first four bytes being "%PDF".
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
    }

    /**
     * The PDF was opened in a viewer on this display.
     */
    private static void assertShown(Path pdf) throws Exception {
        // Polls for up to 100 × 100 ms = 10 s, because the viewer can start after the answer has
        // come.
        for (int i = 0; i < 100 && viewersOf(pdf.toAbsolutePath().toString()).isEmpty(); i++) Thread.sleep(100);
        assertTrue(!viewersOf(pdf.toAbsolutePath().toString()).isEmpty(), "no viewer shows " + pdf);
    }

    private static List<ProcessHandle> viewersOf(String file) {
        // Matches any process whose command line contains the path; a process whose command line
        // can't be read counts as "" and never matches.
        return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains(file)).toList();
    }

    /**
     * A viewer left open would hold the test run's output open, so each is closed.
     */
    @AfterEach
    void closeViewers() throws Exception {
        // Matching on the working folder closes a viewer of any file in it, not only the file this
        // test opened.
        viewersOf(workingFolder().toString()).forEach(ProcessHandle::destroy);
    }

    private void writeFile(int fileId, String ext, String text) throws Exception {
        // The text goes into the JSON unescaped, so callers must escape backslashes for both Java
        // and JSON.
        assertTrue(ok("createFile", "{\"file_id\":" + fileId + ",\"dep_id\":1,\"ext\":\"" + ext + "\",\"file_type\":0}").asBoolean());
        ok("putBuffer", "{\"buffer\":\"" + text + "\"}");
        ok("closeFile", "{}");
    }

    @Test
    void qrTemplateByTypeIsFilledAndGivenAsPdf() throws Exception {
        // createQr answers 1 and stores version 2 under template type 5, which getQrVersion then
        // answers.
        assertEquals(1, ok("createQr", "{\"template_type\":5,\"version\":2,\"file_hex_buffer\":\"" + hex(TEMPLATE) + "\"}").asInt());
        assertEquals(2, ok("getQrVersion", "{\"template_type\":5}").asInt());
        ok("putQrData", "{\"data_type\":0,\"key\":\"client_name\",\"data\":\"Sample Client\"}");
        // act 1 fills the template, keeps the filled RTF as qr_5.doc, named by the template type,
        // and makes the PDF that getQrFile answers in Base64.
        assertEquals(1, ok("actionQr", "{\"act\":1}").asInt());
        assertPdf(Base64.getDecoder().decode(ok("getQrFile", "{}").asText()));
        String document = Files.readString(workingFolder().resolve("qr_5.doc"));
        assertEquals("{\\rtf1\\ansi Client: Sample Client\\par}", document);
        ok("closeQr", "{}");
    }

    @Test
    void qrTemplateByNameIsDownloadedAsPdf() throws Exception {
        ok("createQrByName", "{\"template_name\":\"ORDER\",\"version\":4,\"file_hex_buffer\":\"" + hex(TEMPLATE) + "\"}");
        assertEquals(4, ok("getQrVersionByName", "{\"template_name\":\"ORDER\"}").asInt());
        // A template name never created answers version 0, not an error.
        assertEquals(0, ok("getQrVersionByName", "{\"template_name\":\"UNKNOWN\"}").asInt());
        ok("putQrData", "{\"data_type\":0,\"key\":\"client_name\",\"data\":\"Named\"}");
        ok("actionQr", "{\"act\":1}");
        assertPdf(download("/printer", "downloadQrFile", "{}"));
        ok("closeQr", "{}");
    }

    @Test
    void actionQrTwoOpensTheResultAsPdf() throws Exception {
        ok("createQrByName", "{\"template_name\":\"SHOWN\",\"version\":1,\"file_hex_buffer\":\"" + hex(TEMPLATE) + "\"}");
        // Deleted first so the check below proves that act 2 wrote SHOWN.pdf, named after the
        // template.
        Files.deleteIfExists(workingFolder().resolve("SHOWN.pdf"));
        ok("actionQr", "{\"act\":2}");
        assertPdf(Files.readAllBytes(workingFolder().resolve("SHOWN.pdf")));
        assertShown(workingFolder().resolve("SHOWN.pdf"));
        ok("closeQr", "{}");
    }

    @Test
    void fileSentToTheLibraryComesBackAsPdf() throws Exception {
        ok("createFile", "{\"file_id\":71,\"dep_id\":1,\"ext\":\"doc\",\"file_type\":0}");
        // "\\\\" in Java becomes "\\" in JSON and one backslash in the file; putByte adds the
        // single character "A" between the two buffers.
        ok("putBuffer", "{\"buffer\":\"{\\\\rtf1\\\\ansi Credit \"}");
        ok("putByte", "{\"b\":\"A\"}");
        ok("putBuffer", "{\"buffer\":\"\\\\par}\"}");
        ok("closeFile", "{}");
        assertEquals("{\\rtf1\\ansi Credit A\\par}", Files.readString(workingFolder().resolve("71.doc")));

        // contentChanged records version 3 for file 71 in dep 1; dep_id is part of the key, so dep
        // 2 still answers 0.
        ok("contentChanged", "{\"file_id\":71,\"version\":3,\"is_excel\":\"N\",\"dep_id\":1,\"ext\":\"doc\",\"flag\":1,\"file_type\":0}");
        assertEquals(3, ok("getFileVersion", "{\"file_id\":71,\"dep_id\":1,\"file_type\":0}").asInt());
        assertEquals(0, ok("getFileVersion", "{\"file_id\":71,\"dep_id\":2,\"file_type\":0}").asInt());

        assertPdf(Base64.getDecoder().decode(ok("getFile", "{}").asText()));
        assertPdf(download("/printer", "downloadFile", "{}"));
        // openFileInPDF writes 71.pdf next to 71.doc and opens it in a viewer.
        ok("openFileInPDF", "{}");
        assertShown(workingFolder().resolve("71.pdf"));
    }

    @Test
    void editingFillsTheSelectedFileAsANewFile() throws Exception {
        // Field E4 in the file is what addItem below replaces.
        writeFile(72, "doc", "{\\\\rtf1\\\\ansi Name: E4\\\\par}");
        assertTrue(ok("selectFile", "{\"file_id\":72,\"dep_id\":1,\"sheet\":\"fido_template\",\"file_type\":0}").asBoolean());
        assertTrue(ok("addItem", "{\"item_\":\"E4\",\"value_\":\"TESTOV TEST\"}").asBoolean());
        ok("makeDefaultPrint", "{\"printer\":\"Office printer\",\"is_rollback\":false}");
        // With is_print false, executeCmd writes the filled copy as 72_result.doc without printing
        // it.
        assertTrue(ok("executeCmd", "{\"is_print\":false}").asBoolean());
        assertEquals("{\\rtf1\\ansi Name: TESTOV TEST\\par}", Files.readString(workingFolder().resolve("72_result.doc")));
        ok("openFile", "{}");
        assertPdf(Base64.getDecoder().decode(ok("getFile", "{}").asText()));
        // Selecting a file that was never created answers false, still with code 0.
        assertTrue(!ok("selectFile", "{\"file_id\":999,\"dep_id\":1,\"sheet\":\"s\",\"file_type\":0}").asBoolean());
    }

    @Test
    void getDefaultPrinterAsksJavaPrintServices() throws Exception {
        PrintService expected = PrintServiceLookup.lookupDefaultPrintService();
        JsonNode result = printer("getDefaultPrinter", "{}");
        // 42 when the machine has no default printer, so the test holds on machines with or
        // without one.
        assertEquals(expected == null ? 42 : 0, result.get("code").asInt());
        if (expected != null) assertEquals(expected.getName(), result.get("responseBody").asText());
    }

    @Test
    void rawPrintingWritesToThePrinterAndKeepsParams() throws Exception {
        Path printed = workingFolder().resolve("TESTPRN.prn");
        Files.deleteIfExists(printed);
        // Printing to TESTPRN ends up in TESTPRN.prn in the working folder, so the printed bytes
        // can be read back.
        assertEquals(1, ok("initPrinter", "{\"dr_name\":\"\",\"pr_name\":\"TESTPRN\"}").asInt());
        // print answers 20, the UTF-8 byte count: "Привет" and "мир" are 9 Cyrillic letters of 2
        // bytes each, 18, plus ", " for 2.
        assertEquals(20, ok("print", "{\"text\":\"Привет, мир\"}").asInt());
        ok("closePrinter", "{}");
        assertEquals("Привет, мир", Files.readString(printed));

        // setParams stores "LPT1" under index 11; index 12 was never set, so it answers JSON null.
        ok("setParams", "{\"index\":11,\"val\":1,\"text\":\"LPT1\"}");
        assertEquals("LPT1", ok("getParams", "{\"val\":11}").asText());
        assertTrue(ok("getParams", "{\"val\":12}").isNull());
    }

    @Test
    void missingFieldsAnswerTheirCodes() throws Exception {
        // The two arrays pair by index; each action gets data without its own fields and must
        // answer its code, with 18 and 19 each shared by two actions.
        String[] actions = {"createQr", "createQrByName", "getQrVersion", "getQrVersionByName", "putQrData", "actionQr",
                "getFileVersion", "createFile", "putBuffer", "contentChanged", "selectFile", "addItem", "makeDefaultPrint",
                "executeCmd", "initPrinter", "print", "setParams"};
        int[] codes = {18, 18, 19, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
        for (int i = 0; i < actions.length; i++)
            assertEquals(codes[i], printer(actions[i], "{\"key\":\"k\"}").get("code").asInt(), actions[i]);
    }

    @Test
    void missingLibraryAnswers40(@TempDir Path emptyFolder) {
        // The service is built by hand while user.dir points to an empty folder, so its library is
        // not found; the finally restores user.dir for every other test.
        String workingFolder = System.getProperty("user.dir");
        System.setProperty("user.dir", emptyFolder.toString());
        PrinterService service;
        try {
            service = new PrinterService();
        } finally {
            System.setProperty("user.dir", workingFolder);
        }
        PrinterDataModel data = new PrinterDataModel();
        data.setText("text");
        // Without the library, these calls answer 40, but getFile and downloadFile answer 34.
        assertEquals(40, service.print(data).getCode());
        assertEquals(40, service.closeQr(data).getCode());
        assertEquals(40, service.downloadQrFile(data).getCode());
        assertEquals(34, service.getFile(data).getCode());
        assertEquals(34, service.downloadFile(data).getCode());
    }

    @Test
    void fileThatIsNoDocumentAnswers35() throws Exception {
        // Deleted first so the check below shows that no PDF is made for a .txt file.
        Files.deleteIfExists(workingFolder().resolve("73.pdf"));
        writeFile(73, "txt", "plain text");
        // A .txt file answers 35 from getFile and 38 from downloadFile.
        assertEquals(35, printer("getFile", "{}").get("code").asInt());
        assertEquals(38, printer("downloadFile", "{}").get("code").asInt());
        assertTrue(Files.notExists(workingFolder().resolve("73.pdf")));
        writeFile(74, "pdf", "%PDF-1.4 sent");
        // A file sent as .pdf also answers 35, and its text stays in 74.pdf exactly as written.
        assertEquals(35, printer("getFile", "{}").get("code").asInt());
        assertEquals("%PDF-1.4 sent", Files.readString(workingFolder().resolve("74.pdf")));
    }

    @Test
    void unknownActionAnswers16() throws Exception {
        // An unknown action answers 16 here as on the other endpoints.
        assertEquals(16, printer("printAll", "{}").get("code").asInt());
    }
}
