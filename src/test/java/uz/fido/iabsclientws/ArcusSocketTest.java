/*
 * Integration tests of the /arcus endpoint, which sets parameters, runs operations and reads
 * results on a payment terminal, edits its cashreg.ini port line and reads the cheque file it
 * leaves. The two paths match the arcus properties set in SocketTestBase, so the tests write and
 * read the very files the program uses. Every test starts with the device closed, which lets the
 * codes for calls made before initializeDevice be checked.
 */
package uz.fido.iabsclientws;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ArcusSocketTest extends SocketTestBase {
    private static final Path CHEQUE = Paths.get("target/test-arcus/cheq.out");
    private static final Path CASHREG = Paths.get("target/test-arcus/cashreg.ini");

    private JsonNode arcus(String action, String data) throws Exception {
        JsonNode result = call("/arcus", action, data);
        // Every answer, failed ones included, must echo the action it answers.
        assertEquals(action, result.get("action").asText());
        return result;
    }

    private int code(String action, String data) throws Exception {
        return arcus(action, data).get("code").asInt();
    }

    /**
     * Requires code 0 and gives responseBody as text, since all the values checked here are
     * strings.
     */
    private String ok(String action, String data) throws Exception {
        JsonNode result = arcus(action, data);
        assertEquals(0, result.get("code").asInt(), result.toString());
        return result.get("responseBody").asText();
    }

    @BeforeEach
    void closeDevice() throws Exception {
        // The test files live in this folder, so it must exist before a test writes the cheque or
        // cashreg.ini.
        Files.createDirectories(CHEQUE.getParent());
        // The device state lives in the running program across tests, so it is closed first to
        // keep one test's initializeDevice from reaching the next.
        ok("closeDevice", "{}");
    }

    @Test
    void initializeDeviceRewritesThePortLine() throws Exception {
        // cashreg.ini is written and read back in Windows-1252, the same charset on both sides.
        Charset charset = Charset.forName("Windows-1252");
        Files.write(CASHREG, List.of("[POS]", "PORT=COM1", "SPEED=9600"), charset);
        // Type 0 writes PORT=COM9 and type 1 writes PORT=COM8; the other lines must stay as they
        // were.
        ok("initializeDevice", "{\"type\":0}");
        assertEquals(List.of("[POS]", "PORT=COM9", "SPEED=9600"), Files.readAllLines(CASHREG, charset));
        ok("initializeDevice", "{\"type\":1}");
        assertEquals(List.of("[POS]", "PORT=COM8", "SPEED=9600"), Files.readAllLines(CASHREG, charset));
    }

    @Test
    void paymentRunsOnTheTerminal() throws Exception {
        ok("initializeDevice", "{}");
        ok("setParam", "{\"paramName\":\"amount\",\"paramValue\":\"100\"}");
        ok("setParam", "{\"paramName\":\"currency\",\"paramValue\":\"860\"}");
        ok("runOperation", "{\"operType\":1}");
        String rrn = ok("getParam", "{\"paramName\":\"rrn\"}");
        // The rrn must be exactly 12 digits.
        assertTrue(rrn.matches("\\d{12}"), rrn);
        ok("runOperation", "{\"operType\":1}");
        // A second operation must give a new rrn, while currency keeps the value that setParam
        // gave it.
        assertNotEquals(rrn, ok("getParam", "{\"paramName\":\"rrn\"}"));
        assertEquals("860", ok("getParam", "{\"paramName\":\"currency\"}"));
        ok("closeDevice", "{}");
    }

    @Test
    void chequeIsReadLineByLine() throws Exception {
        // The cheque is Windows-1251 text; getCheque answers its lines joined by '#'.
        Files.write(CHEQUE, List.of("Терминал: 10000001", "RRN: 123456789012", "Сумма: 100.00"), Charset.forName("Windows-1251"));
        assertEquals("Терминал: 10000001#RRN: 123456789012#Сумма: 100.00", ok("getCheque", "{}"));
        // getParamFromCheque answers the text after "Name: " on the line with that name; a name
        // found on no line answers 48.
        assertEquals("10000001", ok("getParamFromCheque", "{\"paramName\":\"Терминал\"}"));
        assertEquals("123456789012", ok("getParamFromCheque", "{\"paramName\":\"RRN\"}"));
        assertEquals(48, code("getParamFromCheque", "{\"paramName\":\"Карта\"}"));
    }

    @Test
    void emptyNamesAnswer43() throws Exception {
        // 43 answers both an empty name and a missing one.
        assertEquals(43, code("setParam", "{\"paramName\":\"\",\"paramValue\":\"1\"}"));
        assertEquals(43, code("getParam", "{}"));
        assertEquals(43, code("runOperation", "{}"));
        assertEquals(43, code("getParamFromCheque", "{\"paramName\":\"\"}"));
    }

    @Test
    void callsBeforeInitializeDeviceAnswer44To46() throws Exception {
        // Before initializeDevice, setParam, getParam and runOperation answer 44, 45 and 46.
        assertEquals(44, code("setParam", "{\"paramName\":\"amount\",\"paramValue\":\"1\"}"));
        assertEquals(45, code("getParam", "{\"paramName\":\"rrn\"}"));
        assertEquals(46, code("runOperation", "{\"operType\":1}"));
    }

    @Test
    void terminalFailuresAnswerTheirCodes() throws Exception {
        ok("initializeDevice", "{}");
        // With no amount or currency set, the operation fails with 46 and no rrn is left to read
        // (45), the same codes as before initializeDevice.
        assertEquals(46, code("runOperation", "{\"operType\":1}"));
        assertEquals(45, code("getParam", "{\"paramName\":\"rrn\"}"));
    }

    @Test
    void missingChequeFileAnswers47() throws Exception {
        // 47 answers getCheque when the cheque file is missing.
        Files.deleteIfExists(CHEQUE);
        assertEquals(47, code("getCheque", "{}"));
    }

    @Test
    void unknownActionAnswers16() throws Exception {
        assertEquals(16, code("refund", "{}"));
    }
}
