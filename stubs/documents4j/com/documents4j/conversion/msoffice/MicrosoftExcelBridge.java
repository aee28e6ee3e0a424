package com.documents4j.conversion.msoffice;

import com.documents4j.api.DocumentType;
import com.documents4j.conversion.ViableConversion;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for documents4j's MS Excel converter off Windows: LibreOffice converts spreadsheets to
 * PDF (see LibreOfficeBridge).
 */
@ViableConversion(
        from = {DocumentType.Value.APPLICATION + "/" + DocumentType.Value.XLS,
                DocumentType.Value.APPLICATION + "/" + DocumentType.Value.XLSX},
        to = DocumentType.Value.APPLICATION + "/" + DocumentType.Value.PDF)
public class MicrosoftExcelBridge extends LibreOfficeBridge {
    public MicrosoftExcelBridge(File baseFolder, long processTimeout, TimeUnit processTimeoutUnit) {
        super(baseFolder, processTimeout, processTimeoutUnit);
    }
}
