/*
 * Converts a document to PDF by running LibreOffice's soffice headless into a new temporary folder
 * under the base folder, then moving the result onto the target, where documents4j's own MS Office
 * bridges drive Microsoft Office instead.
 */
package com.documents4j.conversion.msoffice;

import com.documents4j.api.DocumentType;
import com.documents4j.conversion.IExternalConverter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for MS Office off Windows. documents4j's LocalConverter finds its Word and Excel
 * converters by the names MicrosoftWordBridge and MicrosoftExcelBridge; here both hand the
 * conversion to LibreOffice (soffice --headless --convert-to pdf).
 */
abstract class LibreOfficeBridge implements IExternalConverter {
    private final File baseFolder;
    private final long processTimeout;
    private final TimeUnit processTimeoutUnit;

    LibreOfficeBridge(File baseFolder, long processTimeout, TimeUnit processTimeoutUnit) {
        this.baseFolder = baseFolder;
        this.processTimeout = processTimeout;
        this.processTimeoutUnit = processTimeoutUnit;
    }

    @Override
    public Future<Boolean> startConversion(File source, DocumentType sourceFormat, File target, DocumentType targetFormat) {
        try {
            File outDir = Files.createTempDirectory(baseFolder.toPath(), "soffice").toFile();
            Process process = new ProcessBuilder("soffice", "--headless", "--convert-to", "pdf", "--outdir",
                    outDir.getPath(), source.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (!process.waitFor(processTimeout, processTimeoutUnit)) {
                process.destroyForcibly();
                return CompletableFuture.completedFuture(false);
            }
            String name = source.getName();
            File pdf = new File(outDir, (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".pdf");
            boolean converted = process.exitValue() == 0 && pdf.isFile();
            if (converted)
                Files.move(pdf.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            outDir.delete();
            return CompletableFuture.completedFuture(converted);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return CompletableFuture.failedFuture(e);
        }
    }

    @Override
    public boolean isOperational() {
        return true;
    }

    @Override
    public void shutDown() {
    }
}
