/*
 * Runs one signing round trip on the current thread. It starts COM, creates the object, queries it
 * for ComIApplication, signs a Base64 message, then prints the signature or the error text.
 */
package uz.fido.iabsclientws.jna.com;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.COM.util.Factory;
import com.sun.jna.platform.win32.Ole32;

import java.util.Base64;

public class STYXClientDemo {

    public static void main(String[] args) {
        Ole32.INSTANCE.CoInitializeEx(Pointer.NULL, 0);
        try {
            testStyxClient();
        } finally {
            // Matches CoInitializeEx, so COM is shut down even when the test throws.
            Ole32.INSTANCE.CoUninitialize();
        }
    }

    public static void testStyxClient() {
        ComIApplication styxClient = null;
        Factory factory = new Factory();
        try {
            System.out.println("Files in temp dir: ");

            ComSTYXClient_Application styxClientObject = factory.createObject(ComSTYXClient_Application.class);
            styxClient = styxClientObject
                    .queryInterface(ComIApplication.class);
            styxClient.INIT();
            styxClient.setIncludeOption(2);
            styxClient.SignCertificateSerialNumber();
            String s = styxClient.SignMessage(Base64.getEncoder().encodeToString(("HELLO WORLD3!").getBytes()));
            // A null or empty signature counts as failure.
            if (s == null || "".equals(s)) {
                s = styxClient.ErrorMsg();
            }
            System.out.println("RESPONSE: " + s);
        } finally {
            // Frees the proxies this factory made; it runs before CoUninitialize in main.
            factory.disposeAll();
        }
    }
}
