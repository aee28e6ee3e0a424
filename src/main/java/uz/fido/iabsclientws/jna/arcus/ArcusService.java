/*
 * Spring service that drives a native payment-terminal library through JNA and reads a cheque text
 * file. One library instance is loaded lazily, and one native handle is held in posObj, with
 * isInitialized recording whether it is open. initializeDevice must succeed first; setParam,
 * getParam and runOperation then act on that shared handle, and closeDevice frees it. The cheque
 * methods read the file named by arcus.cheque.file and do not depend on the device state. Each
 * public method returns a Result with a status code and a message.
 */
package uz.fido.iabsclientws.jna.arcus;

import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.win32.W32APIOptions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import uz.fido.iabsclientws.model.ErrorCodes;
import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.arcus.ArcusDataModel;
import uz.fido.iabsclientws.util.Util;

@Service
public class ArcusService {
    private static final Logger logger = LoggerFactory.getLogger(ArcusService.class);
    /**
     * Loaded on the first connect and reused by every later connect.
     */
    private ArccomLibrary arccomLibrary;
    /**
     * True only between a successful initializeDevice and the next closeDevice; the set, get and
     * run methods refuse to touch posObj while it is false.
     */
    private boolean isInitialized=false;
    /**
     * Native handle from CreateITPos, null until connect runs; disconnect does not clear it, so
     * isInitialized rather than a null check marks it usable.
     */
    private Pointer posObj = null;
    /**
     * Path of the text file that getCheque and getParamFromCheque read.
     */
    @Value("${arcus.cheque.file}")
    private String arcusCheque;
    /**
     * Path of the cash register config whose PORT= line changePort rewrites.
     */
    @Value("${arcus.cashreg.file}")
    private String arcusCashreg;

    /**
     * Resolves the library as <working dir>/dll/arccom, so the process must start in the directory
     * holding that dll folder.
     */
    private void loadLibrary(){
        String property = System.getProperty("user.dir");
        if (arccomLibrary==null){
            arccomLibrary = Native.load(property + File.separator + "dll" + File.separator + "arccom", ArccomLibrary.class, W32APIOptions.UNICODE_OPTIONS);
        }
    }

    /**
     * CreateITPos may return null, and initializeDevice treats that as a failed initialization.
     */
    private void connect(){
        loadLibrary();
        posObj = arccomLibrary.CreateITPos();
    }

    private void disconnect(){
        if (posObj!=null){
            arccomLibrary.DeleteITPos(posObj);
        }
    }

    /**
     * The port rewrite runs on every call whose model has a type, even when the device is already
     * open; an IOException there returns code 1 before any connect. A repeated call with
     * isInitialized true returns OK without creating a second handle.
     */
    public synchronized Result initializeDevice(ArcusDataModel model) {
        if (model != null && model.getType() != null)
            try {
                changePort(model.getType());
            } catch (IOException e) {
                return new Result(1, "ERROR while changing port");
            }
        if (isInitialized)
            return new Result(ErrorCodes.SUCCESS, "OK");
        try {
            connect();
            if (posObj != null) {
                isInitialized = true;
                return new Result(ErrorCodes.SUCCESS, "OK");
            }
            return new Result(ErrorCodes.ERROR_INITIALIZE_DEVICE, "ERROR while initializing device: no device handle");
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_INITIALIZE_DEVICE, "ERROR while initializing device: " + e.getMessage());
        }
    }

    // Rewrites the PORT= line of the cash register config: type 0 -> COM9, type 1 -> COM8
    private void changePort(Integer type) throws IOException {
        Path path = Paths.get(arcusCashreg);
        Charset charset = Charset.forName("Windows-1252");
        List<String> lines = Files.readAllLines(path, charset);
        if (type == 0) {
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).startsWith("PORT=")) {
                    lines.set(i, "PORT=COM9");
                }
            }
        } else if (type == 1) {
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).startsWith("PORT=")) {
                    lines.set(i, "PORT=COM8");
                }
            }
        }else {
            logger.error("type not found");
        }
        // Written back in every case, including an unknown type that changed nothing; Files.write
        // ends each line with the platform line separator.
        Files.write(path, lines, charset);

    }

    public synchronized Result closeDevice(ArcusDataModel dataModel) {
        // Closing a device that is not open reports success, so closeDevice can be called
        // repeatedly.
        if (!isInitialized)
            return new Result(ErrorCodes.SUCCESS, "OK");
        try {
            disconnect();
            // Cleared only after DeleteITPos returns; if that call throws, the flag stays true.
            isInitialized=false;
            return new Result(ErrorCodes.SUCCESS, "OK");
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_CLOSE_DEVICE, "ERROR while closing device: " + e.getMessage());
        }
    }

    public Result setParam(ArcusDataModel dataModel) {
        // Read before the try, so a null dataModel throws a NullPointerException here instead of
        // returning a Result; the other parameter methods do the same.
        String paramName = dataModel.getParamName();
        String paramValue = dataModel.getParamValue();
        try {
            if (paramName == null || paramValue == null || paramName.isEmpty() || paramValue.isEmpty()) {
                return new Result(ErrorCodes.ERROR_CANNOT_BE_NULL, "paramName and paramValue cannot be empty or null");
            }
            if (!isInitialized) {
                return new Result(ErrorCodes.ERROR_SET_PARAM, "device is not initialized");
            }
            int command = -1;//default value is -1
            int result = arccomLibrary.ITPosSet(posObj, Native.toByteArray(paramName, StandardCharsets.US_ASCII), Native.toByteArray(paramValue, StandardCharsets.US_ASCII), command);
            // Any nonzero return from ITPosSet counts as a failure, and its code is echoed in the
            // message.
            if (result != 0) {
                return new Result(ErrorCodes.ERROR_SET_PARAM, String.format("ERROR while setting parameter of %s with a value of %s, error code from ITPosSet is %s", paramName, paramValue, result));
            }
            return new Result(ErrorCodes.SUCCESS, "OK");
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_SET_PARAM, "ERROR while setting parameter: " + e.getMessage());
        }
    }

    public Result getParam(ArcusDataModel dataModel) {
        String paramName = dataModel.getParamName();
        try {
            if (paramName == null || paramName.isEmpty()) {
                return new Result(ErrorCodes.ERROR_CANNOT_BE_NULL, "paramName cannot be empty or null");
            }
            if (!isInitialized) {
                return new Result(ErrorCodes.ERROR_GET_PARAM, "device is not initialized");
            }
            // Zero-filled 1000-byte buffer; its length is passed as the last argument.
            byte[] paramValue = new byte[1000];
            int result = arccomLibrary.ITPosGet(posObj, Native.toByteArray(paramName, StandardCharsets.US_ASCII), paramValue, paramValue.length);
            // Unlike ITPosSet, only a negative ITPosGet return is an error; zero or a positive
            // value is accepted.
            if (result < 0) {
                return new Result(ErrorCodes.ERROR_GET_PARAM, String.format("ERROR while getting parameter of %s, error code from ITPosGet is %s", paramName, result));
            }
            // The whole buffer is decoded, and trim removes the trailing NUL bytes; a 6-byte
            // value, for example, leaves 994 zeros that are stripped.
            return new Result(ErrorCodes.SUCCESS, "OK", new String(paramValue, StandardCharsets.US_ASCII).trim());
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_GET_PARAM, "ERROR while getting parameter: " + e.getMessage());
        }
    }

    public Result runOperation(ArcusDataModel dataModel) {
        Integer operType = dataModel.getOperType();
        try {
            if (operType == null) {
                return new Result(ErrorCodes.ERROR_CANNOT_BE_NULL, "operType cannot be null");
            }
            if (!isInitialized) {
                return new Result(ErrorCodes.ERROR_RUN_OPERATION, "device is not initialized");
            }
            // A nonzero result is reported as a failure together with the operation type.
            int result = arccomLibrary.ITPosRun(posObj, operType);
            if (result != 0) {
                return new Result(ErrorCodes.ERROR_RUN_OPERATION, String.format("ERROR while running operation operation type of %s, error code from ITPosRun is %s", operType, result));
            }
            return new Result(ErrorCodes.SUCCESS, "OK");
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_RUN_OPERATION, "ERROR while running operation: " + e.getMessage());
        }
    }

    public Result getCheque(ArcusDataModel dataModel) {
        try {
            // Lines are joined with '#', so a file with lines A and B yields "A#B" and an empty
            // file yields an empty string; decoding errors raised while the stream is read land in
            // the catch.
            try(Stream<String> stream = Files.lines(Paths.get(arcusCheque), Charset.forName("Windows-1251"))){
                return new Result(ErrorCodes.SUCCESS, "OK", stream.collect(Collectors.joining("#")));
            }
        } catch (Exception e) {
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_GET_CHEQUE, "ERROR while getting cheque: " + e.getMessage());
        }
    }

    public Result getParamFromCheque(ArcusDataModel dataModel){
        String parameterName = dataModel.getParamName();
        if (parameterName==null || parameterName.isEmpty()) {
            return new Result(ErrorCodes.ERROR_CANNOT_BE_NULL, "paramName cannot be empty or null");
        }
        try {
            // Only the first line that starts with the name is used, and matching is by prefix, so
            // SN also matches any longer label beginning with SN. For the line "RRN: 123" and the
            // name RRN, substring skips 3+1 characters to leave " 123", which trims to "123". A
            // line equal to the bare name makes substring throw, and that is caught below as an
            // error.
            try(Stream<String> stream = Files.lines(Paths.get(arcusCheque), Charset.forName("Windows-1251"))){
                // value follows the parameter name and one separator character
                Optional<String> first = stream.filter(s -> s.startsWith(parameterName)).map(s -> s.substring(parameterName.length() + 1).trim()).findFirst();
                if (first.isPresent())
                    return new Result(ErrorCodes.SUCCESS, "OK", first.get());
            }
        } catch (Exception e){
            logger.error(Util.stackTrace(e));
            return new Result(ErrorCodes.ERROR_GET_PARAM_FROM_CHEQUE, "ERROR while running operation: " + e.getMessage());
        }
        // Reached when no line starts with the name, including when the file is empty.
        return new Result(ErrorCodes.ERROR_GET_PARAM_FROM_CHEQUE, String.format("parameter %s not found.", parameterName));
    }

}
