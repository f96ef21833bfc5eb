/*
 * Moves offline licensing data between the caller and disk or streams. Requests are written as
 * US-ASCII text, and responses are read back as US-ASCII Base64 text and decoded with Base64Codec.
 * The file-based overloads share getOfflinePath to turn an optional path plus a file name into a
 * concrete target. The stream overloads leave opening and closing the streams to the caller. I/O
 * failures surface as ZallaVikException on save and ZallaVikServerException on load.
 */
package com.zallavik.internal.services;

import com.zallavik.model.exceptions.ZallaVikException;
import com.zallavik.model.exceptions.ZallaVikServerException;
import com.zallavik.utils.Base64Codec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfflineLicensePersistence {
    private final static Logger log = LoggerFactory.getLogger(OfflineLicensePersistence.class);

    /**
     * Files.write creates the target or truncates an existing one, and characters outside US-ASCII
     * are encoded as '?'. The resolved path is returned so the caller can report where the request
     * was written.
     */
    public String saveOfflineLicenseRequest(String requestData, String filePath, String file) {
        File targetFile = getOfflinePath(filePath, file);
        try {
            Files.write(targetFile.toPath(), requestData.getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            log.error("Error while saving offline license: ", e);
            throw new ZallaVikException(e);
        }
        return targetFile.toString();
    }

    public void saveOfflineLicenseRequest(String requestData, OutputStream outputStream) {
        try {
            byte[] bytes = requestData.getBytes(StandardCharsets.US_ASCII);
            // The stream is neither flushed nor closed here, so the caller owns its lifecycle.
            outputStream.write(bytes);
        } catch (IOException e) {
            log.error("Error while saving offline license to stream: ", e);
            throw new ZallaVikException(e);
        }
    }

    public String loadOfflineLicenceResponse(String path, String file) {
        File targetFile = getOfflinePath(path, file);
        // Checked before reading so a missing file raises ZallaVikException rather than the
        // ZallaVikServerException used for read errors.
        if (!targetFile.exists()) {
            throw new ZallaVikException("File for offline activation not found. Path: " + file);
        }

        try {
            byte[] response = Files.readAllBytes(targetFile.toPath());
            String base64String = new String(response, StandardCharsets.US_ASCII);
            return Base64Codec.decodeToString(base64String);
        } catch (IOException e) {
            throw new ZallaVikServerException("Error reading offline activation response data");
        }
    }

    public String loadOfflineLicenceResponse(InputStream inputStream) {
        try (ByteArrayOutputStream result = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[1024];
            int length;
            // Reads in 1024-byte chunks until read returns -1; only the in-memory buffer is closed
            // by the try, and the input stream is left to the caller.
            while ((length = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }

            String asciiBaseEncodedResponse = result.toString(StandardCharsets.US_ASCII.name());
            return Base64Codec.decodeToString(asciiBaseEncodedResponse);
        } catch (IOException e) {
            throw new ZallaVikServerException("Error reading offline activation response data", e);
        }
    }

    private File getOfflinePath(String filePath, String file) {
        if (filePath != null && !filePath.isEmpty()) {
            Path providedPath = Paths.get(filePath);
            if (Files.exists(providedPath) && !Files.isDirectory(providedPath)) {
                return providedPath.toFile();
            }
        }

        Path targetDirectory;
        if (filePath != null && !filePath.isEmpty()) {
            targetDirectory = Paths.get(filePath);
        } else {
            File desktopDir = new File(System.getProperty("user.home"), "Desktop");
            targetDirectory = desktopDir.exists() ? desktopDir.toPath() : Paths.get(System.getProperty("user.home"));
        }

        return targetDirectory.resolve(file).toFile();
    }
}
