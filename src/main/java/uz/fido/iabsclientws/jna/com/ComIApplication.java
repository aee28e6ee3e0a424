/*
 * Declares, by IID, the COM interface that the demo queries from the created object and calls
 * through a JNA proxy. It covers setup, an include option, certificate serial lookup, message
 * signing and the last error text.
 */
package uz.fido.iabsclientws.jna.com;

import com.sun.jna.platform.win32.COM.util.IConnectionPoint;
import com.sun.jna.platform.win32.COM.util.IUnknown;
import com.sun.jna.platform.win32.COM.util.annotation.ComInterface;
import com.sun.jna.platform.win32.COM.util.annotation.ComMethod;
import com.sun.jna.platform.win32.COM.util.annotation.ComProperty;

@ComInterface(iid = "{74A8238E-3830-4903-BC37-41DC43C8CE58}")
public interface ComIApplication extends IUnknown, IConnectionPoint {

    /**
     * Since this is marked as a property, JNA calls it as a property put and not as a method.
     */
    @ComProperty
    public void setIncludeOption(int option);

    @ComMethod
    public void INIT();

    @ComMethod
    public String SignCertificateSerialNumber();

    /**
     * The demo passes Base64 text and reads ErrorMsg when this returns null or empty.
     */
    @ComMethod
    public String SignMessage(String value);

    @ComMethod
    public String ErrorMsg();
}
