/*
 * Mutable holder of template, file, sheet and printer fields, with Lombok-generated accessors,
 * equality and no-argument constructor.
 */
package uz.fido.iabsclientws.model.printer;

import lombok.Data;

@Data
public class PrinterDataModel {
    private Integer template_type;
    private String template_name;
    private Integer version;
    private String file_hex_buffer;
    private Integer data_type;
    private String key;
    private String data;
    private Integer act;
    private Integer file_id;
    private Integer dep_id;
    private Integer file_type;
    private String ext;
    private char b;
    private String buffer;
    private String is_excel;
    private Integer flag;
    private String sheet;
    private String item_;
    private String value_;
    private String printer;
    private Boolean is_rollback;
    private Boolean is_print;
    private Integer lang;
    private String dr_name;
    private String pr_name;
    private String text;
    private Integer index;
    /**
     * This primitive int defaults to 0, unlike the nullable index above.
     */
    private int val;
}
