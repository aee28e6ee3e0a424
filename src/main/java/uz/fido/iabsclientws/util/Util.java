/*
 * Gathers facts about the host machine and offers small helpers for the client. The network
 * methods reduce the given addresses to IPv4 and turn them into text or MAC strings. getDomainName
 * and getUserName each start a shell command chosen from the os.name property, keep the last
 * non-blank output line and log stderr. The remaining methods launch processes, format stack
 * traces, check request arrays against a Result and re-decode strings between charsets. Lookup
 * failures are logged and give empty values, while exitApp, getProjectPath and encode throw their
 * exceptions.
 */
package uz.fido.iabsclientws.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Result;

public class Util {

    private static final Logger logger = LoggerFactory.getLogger(Util.class);

    public static final String TITLE = "iABS7-Client";
    public static final String VERSION = "v2.0.0";


    public static List<String> getIps(InetAddress[] inetAddresses) {
        List<String> ips = new ArrayList<>();
        for (int i = 0; i < inetAddresses.length; i++) {
            if (inetAddresses[i] instanceof Inet4Address) {
                ips.add(inetAddresses[i].getHostAddress());
            }
        }

        return ips;
    }

    /**
     * Get ipv4 addresses.
     */
    private static Inet4Address[] getInet4Address(InetAddress[] inetAddresses) {
        // The result has the same length as the input, so slots for non-IPv4 entries stay null
        // rather than being packed together.
        Inet4Address[] inet4Addresses = new Inet4Address[inetAddresses.length];
        for (int i = 0; i < inetAddresses.length; i++) {
            if (inetAddresses[i] instanceof Inet4Address) {
                inet4Addresses[i] = (Inet4Address) inetAddresses[i];
            }
        }

        return inet4Addresses;
    }

    /**
     * Get list of mac addresses.
     */
    public static List<String> getMacAddress(InetAddress[] ip) {

        List<String> address = new ArrayList<>();
        for (int i = 0; i < ip.length; i++) {

            // Only IPv4 addresses are looked up. Each one whose interface has a hardware address
            // adds one entry, so two addresses on the same interface give the same MAC twice.
            if (ip[i] instanceof Inet4Address) {
                try {
                    NetworkInterface network = NetworkInterface.getByInetAddress(ip[i]);
                    if (network != null) {
                        byte[] mac = network.getHardwareAddress();
                        if (mac != null) {
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0; j < mac.length; j++) {
                                // %02X prints a negative byte as its unsigned value, so (byte)
                                // 0xAB becomes "AB". A dash follows every byte except the last,
                                // giving e.g. "00-1A-2B-3C-4D-5E".
                                sb.append(String.format("%02X%s", mac[j], (j < mac.length - 1) ? "-" : ""));
                            }
                            address.add(sb.toString());
                        }
                    }
                } catch (SocketException ex) {
                    // A failed lookup for one address is logged and the loop goes on with the
                    // rest.
                    logger.error("ERROR while getting mac: " + ex.getMessage());
                }
            }
        }

        return address;
    }

    /**
     * Get domain name.
     */
    public static String getDomainName(){
        String result = "";
        boolean isWindows = System.getProperty("os.name")
                .toLowerCase().startsWith("windows");

        Runtime rt = Runtime.getRuntime();
        try {
            Process proc ;
            if (isWindows) {
                // On Windows the domain comes from the CIM computer-system record; elsewhere
                // hostname -d prints it.
                String[] commands = {"powershell.exe", "-NoProfile", "-Command", "(Get-CimInstance Win32_ComputerSystem).Domain"};
                proc=rt.exec(commands);
            }
            else {
                String[] commands = {"sh", "-c", "hostname -d"};
                proc = rt.exec(commands);
            }

            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

            String s;

            // Stdout is read to its end before stderr. Each non-blank line overwrites the result,
            // so the last such line wins, and with no output the empty string is returned.
            while ((s = stdInput.readLine()) != null) {
                if(!s.trim().isEmpty()) {
                    result = s.trim();
                }
            }


            // Stderr lines are only logged and do not change the result.
            while ((s = stdError.readLine()) != null) {
                logger.error("ERROR received from cmd command: " + s);
            }
        } catch (IOException e) {
            logger.error("ERROR while getting domain: " + e.getMessage());
        }

        return result;
    }

    /**
     * Get user name.
     */
    public static String getUserName(){
        String result = "";
        boolean isWindows = System.getProperty("os.name")
                .toLowerCase().startsWith("windows");

        Runtime rt = Runtime.getRuntime();
        try {
            Process proc;
            if (isWindows) {
                String[] commands = {"cmd.exe", "/c", "whoami"};
                proc = rt.exec(commands);
            }
            else {
                String[] commands = {"sh", "-c", "whoami"};
                proc = rt.exec(commands);
            }
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            BufferedReader stdError = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

            String s = null;

            while ((s = stdInput.readLine()) != null) {
                if (!"".equals(s)) {
                    result = s.substring(s.indexOf('\\') + 1).trim();
                }
            }

            while ((s = stdError.readLine()) != null) {
                logger.error("ERROR received from cmd command: " + s);
            }
        } catch (IOException e) {
            logger.error("ERROR while getting domain: " + e.getMessage());
        }

        return result;
    }

    /**
     * Exit application.
     */
    public static void exitApp() throws IOException {
        try {
            // Runs stop.bat through cmd in the current working directory; the process is started
            // and not waited on.
            Runtime.getRuntime().exec("cmd /c stop.bat", null, new File(getProjectPath()));
        } catch (IOException e) {
            // The caller gets the same IOException.
            throw e;
        }
    }

    /**
     * Get application path.
     */
    public static String getProjectPath() throws IOException {
        // "." resolves against the JVM working directory, and the canonical form gives an absolute
        // path without "." segments.
        File directory = new File(".");
        return directory.getCanonicalPath();

    }

    /**
     * Return message and first 11 items of stack trace.
     */
    public static String stackTrace(Throwable ex) {
        StackTraceElement[] ste = ex.getStackTrace();

        StringBuilder sb = new StringBuilder();

        // The message comes first with no newline after it, so the first frame follows it on the
        // same line; a null message appears as "null".
        sb.append(ex.getMessage());

        for (int i = 0; i < ste.length; i++) {
            sb.append(ste[i].toString());
            sb.append("\n");
            // Breaking after index 10 caps the output at 11 frames; shorter traces are printed
            // whole.
            if (i == 10) break;
        }

        return sb.toString();

    }

    /**
     * Returns true and leaves result untouched only when all three inputs are present and the two
     * arrays have equal length. Otherwise it writes a code and message into result and returns
     * false. Nulls are checked first, so .length is never read on a null array.
     */
    public static boolean validateLoadAction(String listName, String[] searchEntryNames, int[] formCodes, Result result) {

        if (listName == null || searchEntryNames == null || formCodes == null) {
            result.setCode(ErrorCodes.ERROR_ON_NULL);
            result.setMsg("listName, searchEntryNames and formCodes  are, they cannot be null");
        } else if (searchEntryNames.length != formCodes.length) {
            result.setCode(ErrorCodes.ERROR_LENGTH_CHECK);
            result.setMsg("searchEntryNames and formCodes lengths should be the same! ");
        } else {
            return true; // if not even one condition upper validation before, all is ok
        }

        return false;
    }


    /**
     * Same checks as validateLoadAction without listName, but the codes are the literals 5 for a
     * null argument and 6 for a length mismatch.
     */
    public static boolean validateSearchAction(String[] searchEntryNames, int[] formCodes, Result result) {
        if (searchEntryNames == null || formCodes == null) {
            result.setCode(5);
            result.setMsg("searchEntryNames and formCodes  are, they cannot be null");
        } else if (searchEntryNames.length != formCodes.length) {
            result.setCode(6);
            result.setMsg("searchEntryNames and formCodes lengths should be the same! ");
        } else {
            return true;
        }

        return false;
    }

    /**
     * Turns s into bytes with fromEncode and reads them back as toEncode. Null or empty input is
     * returned as it is, and an unknown charset name throws UnsupportedEncodingException.
     */
    public static String encode(String s, String fromEncode, String toEncode)
            throws UnsupportedEncodingException {
        if (s == null || s.length() == 0)
            return s;
        String s1 = new String(s.getBytes(fromEncode), toEncode);
        // a character the conversion could not map comes out as an extra '?'
        if (s1.chars().filter(c -> c == '?').count() > s.chars().filter(c -> c == '?').count())
            return s;
        return s1;
    }

    public static void runNotepad(String notepadUrl, String file){
        Runtime rt = Runtime.getRuntime();
        try {
            // The file path is passed as its own argument, so spaces in it do not split it. The
            // editor is started without waiting, and a launch failure is only logged.
            String[] commands = {notepadUrl, file};
            rt.exec(commands);

        } catch (IOException e) {
            logger.error("ERROR while getting domain: " + e.getMessage());
        }
    }
}
