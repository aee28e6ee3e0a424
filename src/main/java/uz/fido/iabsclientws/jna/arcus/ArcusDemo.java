/*
 * Runs one terminal operation directly through the native library. It creates a handle, sets
 * currency, amount and operType, runs operation 1, then reads the rrn value back and prints both
 * results. The handle is freed in finally whether or not the steps succeed.
 */
package uz.fido.iabsclientws.jna.arcus;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.W32APIOptions;

import java.nio.charset.StandardCharsets;

public class ArcusDemo {
    public static void main(String[] args) {
        // Loads the library from a fixed absolute path with Unicode Win32 options, whereas
        // ArcusService resolves it under the working directory.
        ArccomLibrary arccomLibrary = Native.load("d:\\Fido\\Projects\\FIDO_PROJECTS\\iabs7-client\\iabs-client-ws\\src\\main\\resources\\arccom", ArccomLibrary.class, W32APIOptions.UNICODE_OPTIONS);
        Pointer pos_obj = null;

        try {
            pos_obj = arccomLibrary.CreateITPos();
            // A null handle aborts before any other native call, and the finally block then has
            // nothing to free.
            if (pos_obj == null) {
                throw new Exception("create object fail");
            }
            arccomLibrary.ITPosSet(pos_obj, Native.toByteArray("currency", StandardCharsets.US_ASCII),
                    Native.toByteArray("860", StandardCharsets.US_ASCII), -1);
            arccomLibrary.ITPosSet(pos_obj, Native.toByteArray("amount",StandardCharsets.US_ASCII),
                    Native.toByteArray("100",StandardCharsets.US_ASCII), -1);
            arccomLibrary.ITPosSet(pos_obj, Native.toByteArray("operType",StandardCharsets.US_ASCII),
                    Native.toByteArray("1",StandardCharsets.US_ASCII), -1);
            int res = arccomLibrary.ITPosRun(pos_obj, 1);
            byte[] rrn = new byte[200];
            // The 200-byte buffer's length goes in the last argument; the unused tail stays zero,
            // and trim drops those NUL bytes when the value is printed.
            arccomLibrary.ITPosGet(pos_obj, Native.toByteArray("rrn",StandardCharsets.US_ASCII), rrn, rrn.length);
            System.out.println("Result: " + res);
            System.out.println("RRN: " + new String(rrn, StandardCharsets.US_ASCII).trim());
        } catch (Exception e) {
            System.out.println("ERROR: " + e.getMessage());
        } finally {
            if (pos_obj != null) {
                arccomLibrary.DeleteITPos(pos_obj);
            }
        }


    }
}
