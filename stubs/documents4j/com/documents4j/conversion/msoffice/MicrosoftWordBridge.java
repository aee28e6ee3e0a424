package com.documents4j.conversion.msoffice;

import com.documents4j.api.DocumentType;
import com.documents4j.conversion.ViableConversion;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for documents4j's MS Word converter off Windows: LibreOffice converts Word documents to
 * PDF (see LibreOfficeBridge).
 */
@ViableConversion(
        from = {DocumentType.Value.APPLICATION + "/" + DocumentType.Value.DOC,
                DocumentType.Value.APPLICATION + "/" + DocumentType.Value.DOCX},
        to = DocumentType.Value.APPLICATION + "/" + DocumentType.Value.PDF)
public class MicrosoftWordBridge extends LibreOfficeBridge {
    public MicrosoftWordBridge(File baseFolder, long processTimeout, TimeUnit processTimeoutUnit) {
        super(baseFolder, processTimeout, processTimeoutUnit);
    }
}
