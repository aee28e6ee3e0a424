/*
 * Manual driver for ArcusService. It first looks up a series of labels in the cheque file,
 * discarding each result. It then runs the same device sequence as ArcusDemo: initialize, set
 * currency, amount and operType, run operation 1, read rrn, print it and close.
 */
package uz.fido.iabsclientws.jna.arcus;

import uz.fido.iabsclientws.model.Result;
import uz.fido.iabsclientws.model.arcus.ArcusDataModel;

public class TestArcusMehtods {
    public static void main(String[] args) {
        // Created with new rather than by Spring, so the @Value file paths are not injected into
        // this instance.
        ArcusService arcusService = new ArcusService();

        arcusService.getParamFromCheque(new ArcusDataModel("RRN", null, null, 1));
        arcusService.getParamFromCheque(new ArcusDataModel("Терминал",null, null, 1));
        arcusService.getParamFromCheque(new ArcusDataModel("Торговец", null,null, 1));
        arcusService.getParamFromCheque(new ArcusDataModel("Версия ПО", null,null, 1));
        arcusService.getParamFromCheque(new ArcusDataModel("SN", null,null, 1));
        arcusService.getParamFromCheque(new ArcusDataModel("Дата",  null,null, 1));
        arcusService.getParamFromCheque(new ArcusDataModel("Карта",  null,null, 1));
        arcusService.getParamFromCheque(new ArcusDataModel("Тип",  null,null, 1));
        arcusService.getParamFromCheque(new ArcusDataModel("Код ответа",  null,null,1));

        // A null model skips the port rewrite and only opens the handle.
        arcusService.initializeDevice(null);
        arcusService.setParam(new ArcusDataModel("currency", "860", null, 1));
        arcusService.setParam(new ArcusDataModel("amount", "100", null, 1));
        arcusService.setParam(new ArcusDataModel("operType", "1", null, 1));
        arcusService.runOperation(new ArcusDataModel(null, null, 1, 1));
        Result param = arcusService.getParam(new ArcusDataModel("rrn", null, null, 1));
        // Only this result is printed, with code, message and body concatenated without
        // separators.
        System.out.println(param.getCode() + param.getMsg() + param.getResponseBody());
        arcusService.closeDevice(null);
    }
}
