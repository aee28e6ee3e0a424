package uz.fido.iabsclientws.model.validation;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The parsed request and whether it passed validation; the all-args constructor takes the fields in
 * declaration order.
 */
@Data
@AllArgsConstructor
public class ValidationResult {
    private String action;
    private Object data;
    private Boolean isValid;
    private String uid;
}
