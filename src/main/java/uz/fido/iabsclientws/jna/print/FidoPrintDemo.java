/*
 * Loads a native library through JNA with Unicode string mapping. It then calls its QR functions
 * in turn: create, read version, put a key and value, act, close. Return codes are only printed,
 * and any exception prints just its message.
 */
package uz.fido.iabsclientws.jna.print;

import com.sun.jna.Native;
import com.sun.jna.win32.W32APIOptions;

public class FidoPrintDemo {

    public static void main(String[] args) {
        InpFidoPrint inpFidoPrint
                = Native.load("d:\\Fido\\Projects\\FIDO_PROJECTS\\iabs7-client\\iabs-client-ws\\src\\main\\resources\\libfidooffice", InpFidoPrint.class, W32APIOptions.UNICODE_OPTIONS);
        try {
            int qr = inpFidoPrint.f_create_qr(0, 0, "");
            System.out.println("create_qr: " + qr);

            int version_qr = inpFidoPrint.f_get_version_qr(0);
            System.out.println(version_qr);
            inpFidoPrint.f_put_data_qr(1, "QR", "Hello from Jane Sample");
            inpFidoPrint.f_action_qr(0);
            inpFidoPrint.f_close_qr();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
