/*
 * Signs text and reads the signing certificate's serial number through the STYX Client COM object
 * via JNA. Each public method initializes COM on the calling thread, creates the object through a
 * fresh Factory, calls INIT and then setIncludeOption(2), and makes one call. It releases
 * everything in finally, so no COM state survives between calls. Failures come back as a Result
 * with an error code instead of as exceptions.
 */
package uz.fido.iabsclientws.service;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.COM.util.Factory;
import com.sun.jna.platform.win32.Ole32;

import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import uz.fido.iabsclientws.jna.com.ComIApplication;
import uz.fido.iabsclientws.jna.com.ComSTYXClient_Application;
import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.util.Util;

@Service
public class STYXClientService {
    private static final Logger logger = LoggerFactory.getLogger(STYXClientService.class);
    public Result signMessage(String message) {
        Result result = new Result(ErrorCodes.SUCCESS, "OK");

        // Must come before any Factory use on this thread, and is balanced by CoUninitialize in
        // the finally block.
        Ole32.INSTANCE.CoInitializeEx(Pointer.NULL, 0);
        Factory factory = new Factory();

        try {
            ComSTYXClient_Application styxClientObject = factory.createObject(ComSTYXClient_Application.class);

            ComIApplication styxClient = styxClientObject.queryInterface(ComIApplication.class);
            styxClient.INIT();
            styxClient.setIncludeOption(2);

            // The message is encoded as Windows-1251 bytes and then as Base64 before it is passed
            // on. An unsupported charset would throw, and that is reported as
            // ERROR_SIGNING_MESSAGE.
            String s = styxClient.SignMessage(Base64.getEncoder().encodeToString(message.getBytes("Windows-1251")));

            // A null or empty return is the failure signal, and ErrorMsg then supplies the reason.
            // This early return still runs the finally cleanup.
            if(s==null || "".equals(s)) {
                s = styxClient.ErrorMsg();
                result.setCode(ErrorCodes.ERROR_STYX_CLIENT);
                result.setMsg("ERROR while signing message: STYX Client: "+s);
                return result;
            }

            logger.info("signMessage: "+s);
            result.setResponseBody(s);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_SIGNING_MESSAGE);
            result.setMsg("ERROR while signing message: "+e.getMessage());
            return result;
        } finally {
            // COM objects are disposed before CoUninitialize, so they are released while COM is
            // still initialized.
            factory.disposeAll();
            Ole32.INSTANCE.CoUninitialize();
        }
        return result;
    }

    public Result getSerialNumber() {
        Result result = new Result(ErrorCodes.SUCCESS, "OK");

        Ole32.INSTANCE.CoInitializeEx(Pointer.NULL, 0);
        Factory factory = new Factory();
        try {
            ComSTYXClient_Application styxClientObject = factory.createObject(ComSTYXClient_Application.class);

            ComIApplication styxClient = styxClientObject.queryInterface(ComIApplication.class);
            styxClient.INIT();
            styxClient.setIncludeOption(2);

            // Uses the same setup sequence as signMessage, and an exception here is also reported
            // with ERROR_SIGNING_MESSAGE.
            String s = styxClient.SignCertificateSerialNumber();

            if(s==null || "".equals(s)) {
                s = styxClient.ErrorMsg();
                result.setCode(ErrorCodes.ERROR_STYX_CLIENT);
                result.setMsg("ERROR while getting serial number: STYX Client: "+s);
                return result;
            }

            logger.info("serialNumber: "+s);

            result.setResponseBody(s);
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            result.setCode(ErrorCodes.ERROR_SIGNING_MESSAGE);
            result.setMsg("ERROR while getting serial number: "+e.getMessage());
            return result;
        } finally {
            factory.disposeAll();
            Ole32.INSTANCE.CoUninitialize();
        }
        return result;
    }
}
