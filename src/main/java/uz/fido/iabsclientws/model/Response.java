/*
 * Plain data holder that goes out as the responseBody of getData; the address fields are lists, so
 * one host can report several addresses.
 */
package uz.fido.iabsclientws.model;

import java.util.List;

import lombok.Data;

/**
 * Host data answered by getData.
 */
@Data
public class Response {
    private String terminalName;
    private List<String> ip;
    private List<String> mac;
    private String remoteUser;
    private String domainName;
}
