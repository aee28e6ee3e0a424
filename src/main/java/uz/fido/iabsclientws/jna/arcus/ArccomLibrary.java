/*
 * JNA mapping of a native library: create and delete a handle, set or read named byte-array
 * parameters on it, and run an operation.
 */
package uz.fido.iabsclientws.jna.arcus;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

public interface ArccomLibrary extends Library {
    Pointer CreateITPos();
    void DeleteITPos(Pointer obj);
    int ITPosSet(Pointer posObj, byte[] paramName, byte[] paramValue, int command);
    int ITPosGet(Pointer posObj, byte[] paramName, byte[] paramValue, int command);
    int ITPosRun(Pointer posObj, int operType);
}
