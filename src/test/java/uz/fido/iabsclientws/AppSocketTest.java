/*
 * Integration tests of the /app endpoint: each test sends one JSON request through
 * SocketTestBase.call or download and checks the Result fields that come back. load stores a named
 * list of entry names with parallel form codes in the running program, and search or globalSearch
 * then match text against those lists, so each test loads under list names of its own. Other tests
 * cover the host data, the version, starting an external program, the log download, the validation
 * codes and the origin check on the WebSocket handshake.
 */
package uz.fido.iabsclientws;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.handler.TextWebSocketHandler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppSocketTest extends SocketTestBase {
    /**
     * The log file the running program writes to, read here to compare with what downloadLog
     * sends.
     */
    @Value("${logging.file.name}")
    private String logFile;

    private JsonNode app(String action, String data) throws Exception {
        return call("/app", action, data);
    }

    /**
     * Asserts success and the echoed listName, passing result.toString() as the message so a
     * failure shows the whole answer.
     */
    private void load(String listName, String names, String formCodes) throws Exception {
        // listName is quoted here, but names and formCodes are pasted in unquoted, so callers must
        // pass them as ready JSON arrays.
        JsonNode result = app("load", "{\"listName\":\"" + listName + "\",\"searchEntryNames\":" + names + ",\"formCodes\":" + formCodes + "}");
        assertEquals(0, result.get("code").asInt(), result.toString());
        assertEquals(listName, result.get("listName").asText());
    }

    /**
     * Returns the answer without asserting its code, so tests can also check error codes such as
     * 10 or 12.
     */
    private JsonNode search(String listName, String text, String mode) throws Exception {
        return app("search", "{\"listName\":\"" + listName + "\",\"searchText\":\"" + text + "\",\"searchMode\":\"" + mode + "\"}");
    }

    /**
     * Keeps the answer's order, which the sorting test relies on; the answer must carry an array
     * in responseBody or this throws.
     */
    private static List<Integer> formCodes(JsonNode result) {
        List<Integer> codes = new ArrayList<>();
        result.get("responseBody").forEach(found -> codes.add(found.get("formCode").asInt()));
        return codes;
    }

    @Test
    void getDataAnswersTheHostData() throws Exception {
        // The text "null" sends JSON null as data; the uid checked below is the "uid-" + action
        // that exchange builds.
        JsonNode result = app("getData", "null");
        assertEquals(0, result.get("code").asInt());
        assertEquals("getData", result.get("action").asText());
        assertEquals("uid-getData", result.get("uid").asText());
        assertEquals("v2.0.0", result.get("version").asText());
        JsonNode host = result.get("responseBody");
        assertEquals(InetAddress.getLocalHost().getHostName(), host.get("terminalName").asText());
        assertEquals(System.getProperty("user.name"), host.get("remoteUser").asText());
        // The addresses depend on the machine, so only a non-empty array is required.
        assertTrue(host.get("ip").isArray() && host.get("ip").size() > 0, host.toString());
    }

    @Test
    void getVersionAnswersTheVersion() throws Exception {
        assertEquals("v2.0.0", app("getVersion", "null").get("responseBody").asText());
    }

    @Test
    void loadThenSearchByListName() throws Exception {
        // Names and codes pair by index, so "Samarqand filiali" has code 12; searching the
        // lowercase "samarqand" shows that plain mode ignores case.
        load("branches", "[\"Toshkent filiali\",\"Samarqand filiali\",\"Buxoro filiali\"]", "[11,12,13]");
        JsonNode result = search("branches", "samarqand", "plain");
        assertEquals(0, result.get("code").asInt());
        assertEquals("branches", result.get("listName").asText());
        assertEquals("samarqand", result.get("searchText").asText());
        assertEquals(List.of(12), formCodes(result));
        assertEquals("Samarqand filiali", result.get("responseBody").get(0).get("formName").asText());
    }

    @Test
    void searchInEntriesSentWithTheRequest() throws Exception {
        // With no listName, the entries to search come inside the request itself.
        JsonNode result = app("search", "{\"searchEntryNames\":[\"Alpha Beta\",\"Gamma\"],\"formCodes\":[7,8],"
                + "\"searchText\":\"gam\",\"searchMode\":\"plain\"}");
        assertEquals(0, result.get("code").asInt());
        assertEquals(List.of(8), formCodes(result));
    }

    @Test
    void globalSearchLooksInEveryLoadedList() throws Exception {
        load("globalA", "[\"Zarafshon Kamol\"]", "[1]");
        load("globalB", "[\"Zarafshon Bekzod\",\"Navoiy\"]", "[2,3]");
        JsonNode result = app("globalSearch", "{\"searchText\":\"zarafshon\",\"searchMode\":\"smart\"}");
        assertEquals(0, result.get("code").asInt());
        List<Integer> found = formCodes(result);
        // Sorted before comparing because the order of hits across the two lists is not asserted.
        found.sort(null);
        assertEquals(List.of(1, 2), found);
        // Code 12 is the answer when nothing matches.
        assertEquals(12, app("globalSearch", "{\"searchText\":\"qqqqqq\",\"searchMode\":\"plain\"}").get("code").asInt());
    }

    @Test
    void runNotepadOpensTheFileWithTheGivenProgram() throws Exception {
        // nanoTime keeps the file name new on each run, so the existence check below cannot pass
        // from an earlier run.
        File file = new File("target/notepad-" + System.nanoTime() + ".txt");
        // notepadUrl is the program to start and fileUrl its argument; touch creates the file, so
        // this test needs a touch command on the path.
        JsonNode result = app("runNotepad", "{\"notepadUrl\":\"touch\",\"fileUrl\":\"" + file.getPath() + "\"}");
        assertEquals(0, result.get("code").asInt());
        // Waits up to 50 × 100 ms = 5 s, since the answer can come before the started program has
        // made the file.
        for (int i = 0; i < 50 && !file.exists(); i++) Thread.sleep(100);
        assertTrue(file.exists());
    }

    @Test
    void downloadLogSendsTheProgramsLog() throws Exception {
        byte[] log = download("/app", "downloadLog", "null");
        // The Tomcat line with this run's port proves the bytes are this run's log.
        assertTrue(new String(log).contains("Tomcat started on port " + port));
        byte[] file = Files.readAllBytes(Paths.get(logFile));
        // Only the first log.length bytes of the file are compared, because the program keeps
        // writing to the log after sending it.
        assertArrayEquals(Arrays.copyOf(file, log.length), log);
    }

    @Test
    void smartModeToleratesATypoThatPlainModeDoesNot() throws Exception {
        load("typos", "[\"Karimov Rustam\",\"Nazarova Dilnoza\"]", "[21,22]");
        // "Karimpv" has one wrong letter, and "Rustam Kraimov" swaps both the word order and two
        // letters, yet smart mode finds code 21 both times.
        assertEquals(List.of(21), formCodes(search("typos", "Karimpv", "smart")));
        assertEquals(List.of(21), formCodes(search("typos", "Rustam Kraimov", "smart")));
        // The same typo in plain mode finds nothing and answers 12.
        assertEquals(12, search("typos", "Karimpv", "plain").get("code").asInt());
    }

    @Test
    void cyrillicEntryIsFoundByItsLatinSpellings() throws Exception {
        // The Cyrillic entry must be found by several Latin spellings: "Xo'jaev" and "Khuzhaev
        // Shukhrat" in plain mode, and "Shuxrat", one word only, in smart mode.
        load("cyrillic", "[\"Хўжаев Шухрат\",\"Petrov Petr\"]", "[31,32]");
        assertEquals(List.of(31), formCodes(search("cyrillic", "Xo'jaev", "plain")));
        assertEquals(List.of(31), formCodes(search("cyrillic", "Khuzhaev Shukhrat", "plain")));
        assertEquals(List.of(31), formCodes(search("cyrillic", "Shuxrat", "smart")));
    }

    @Test
    void smartModeKeepsOnlyScoresOfSeventyAndMore() throws Exception {
        load("threshold", "[\"Ivanov Ivan\",\"Ivanov Petr\"]", "[41,42]");
        // "Ivanov Petr" matches "Ivanov Ivan" only in part; that score stays below 70, so only
        // code 42 remains.
        JsonNode result = search("threshold", "Ivanov Petr", "smart");
        assertEquals(List.of(42), formCodes(result));
        assertTrue(result.get("responseBody").get(0).get("compareResult").asInt() >= 70);
        // "Ivanov" alone keeps both entries; they are sorted because the order between them is not
        // asserted.
        assertEquals(List.of(41, 42), formCodes(search("threshold", "Ivanov", "smart")).stream().sorted().toList());
    }

    @Test
    void resultsAreSortedBestFirstAndCutToTwenty() throws Exception {
        List<String> names = new ArrayList<>();
        List<Integer> codes = new ArrayList<>();
        // Builds 25 names, "Aliyev x" up to "Aliyev" followed by 25 x's, with codes 24 down to 0,
        // so the shortest name carries code 24.
        for (int i = 0; i < 25; i++) {
            names.add("\"Aliyev " + "x".repeat(i + 1) + "\"");
            codes.add(24 - i);
        }
        // Each name is already quoted, so the List toString gives a valid JSON array such as
        // ["Aliyev x", "Aliyev xx", …] and [24, 23, …].
        load("many", names.toString(), codes.toString());
        JsonNode result = search("many", "aliyev", "plain");
        List<Integer> expected = new ArrayList<>();
        // Expects 24 down to 5: the 20 shortest names, best first, with the other five dropped.
        for (int i = 0; i < 20; i++) expected.add(24 - i);
        assertEquals(expected, formCodes(result));
        // Scores must fall strictly from each hit to the next, so no two of these names may tie.
        int previous = Integer.MAX_VALUE;
        for (JsonNode found : result.get("responseBody")) {
            assertTrue(found.get("compareResult").asInt() < previous);
            previous = found.get("compareResult").asInt();
        }
    }

    @Test
    void unknownListAnswers10() throws Exception {
        // 10 answers a search in a list that was never loaded.
        assertEquals(10, search("no-such-list", "anything", "smart").get("code").asInt());
    }

    @Test
    void invalidRequestsAnswerTheirValidationCodes() throws Exception {
        // Codes by case: 1 for a null action, 2 for load without formCodes, 3 when names and codes
        // differ in count (one name, two codes), 4 for a search with neither a listName nor
        // entries, 5 for empty searchText or a missing searchMode, 6 for an empty signMessage, and
        // 39 for runNotepad without fileUrl.
        assertEquals(1, call("/app", null, "null").get("code").asInt());
        assertEquals(2, app("load", "{\"listName\":\"x\",\"searchEntryNames\":[\"a\"]}").get("code").asInt());
        assertEquals(3, app("load", "{\"listName\":\"x\",\"searchEntryNames\":[\"a\"],\"formCodes\":[1,2]}").get("code").asInt());
        assertEquals(4, app("search", "{\"searchText\":\"a\",\"searchMode\":\"plain\"}").get("code").asInt());
        assertEquals(3, app("search", "{\"searchEntryNames\":[\"a\"],\"formCodes\":[],\"searchText\":\"a\",\"searchMode\":\"plain\"}").get("code").asInt());
        assertEquals(5, app("search", "{\"listName\":\"x\",\"searchText\":\"\",\"searchMode\":\"plain\"}").get("code").asInt());
        assertEquals(5, app("globalSearch", "{\"searchText\":\"a\"}").get("code").asInt());
        assertEquals(6, app("signMessage", "{\"signMessage\":\"\"}").get("code").asInt());
        assertEquals(39, app("runNotepad", "{\"notepadUrl\":\"touch\"}").get("code").asInt());
    }

    @Test
    void pagesFromOtherOriginsAreRefused() throws Exception {
        URI app = URI.create("ws://localhost:" + port + "/app");
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        headers.setOrigin("http://localhost:3000");
        new StandardWebSocketClient().execute(new TextWebSocketHandler(), headers, app).get(10, TimeUnit.SECONDS).close();
        headers.setOrigin("http://pages.example");
        assertThrows(ExecutionException.class, () -> new StandardWebSocketClient().execute(new TextWebSocketHandler(), headers, app).get(10, TimeUnit.SECONDS));
    }

    @Test
    void unknownActionAnswers16() throws Exception {
        // An unknown action answers 16 and still echoes the action name.
        JsonNode result = app("format", "{}");
        assertEquals(16, result.get("code").asInt());
        assertEquals("format", result.get("action").asText());
    }
}
