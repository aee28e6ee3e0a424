/*
 * Holds one named string parameter with two nullable integer codes, built empty or from all four
 * values.
 */
package uz.fido.iabsclientws.model.arcus;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ArcusDataModel {
    private String paramName;
    private String paramValue;
    private Integer operType;
    private Integer type;
}
