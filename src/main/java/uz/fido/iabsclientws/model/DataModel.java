/*
 * Carries request fields for search, list loading, message signing and file or notepad URLs as
 * plain getters and setters. Jackson's NON_NULL inclusion leaves out every field that is null when
 * serializing, so a caller sets only what its request needs.
 */
package uz.fido.iabsclientws.model;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Applies to all eight fields; they are all object types, so any unset field is null and left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataModel {
    private String searchText;
    private String searchMode;
    private String listName;
    private String[] searchEntryNames;
    private int[] formCodes;
    private String signMessage;
    private String fileUrl;
    private String notepadUrl;

    public String getSignMessage() {
        return signMessage;
    }

    public void setSignMessage(String signMessage) {
        this.signMessage = signMessage;
    }

    public String getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String[] getSearchEntryNames() {
        return searchEntryNames;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through the getter;
     * setFormCodes does the same.
     */
    public void setSearchEntryNames(String[] searchEntryNames) {
        this.searchEntryNames = searchEntryNames;
    }

    public int[] getFormCodes() {
        return formCodes;
    }

    public void setFormCodes(int[] formCodes) {
        this.formCodes = formCodes;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getNotepadUrl() {
        return notepadUrl;
    }

    public void setNotepadUrl(String notepadUrl) {
        this.notepadUrl = notepadUrl;
    }
}
