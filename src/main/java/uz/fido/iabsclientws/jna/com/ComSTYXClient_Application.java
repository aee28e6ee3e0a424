/*
 * Names by progId the COM class that JNA's Factory creates; it has no methods of its own.
 */
package uz.fido.iabsclientws.jna.com;

import com.sun.jna.platform.win32.COM.util.IUnknown;
import com.sun.jna.platform.win32.COM.util.annotation.ComObject;

@ComObject(progId = "Styx.Crypto.AX.ASClientControl")
public interface ComSTYXClient_Application extends IUnknown {

}
