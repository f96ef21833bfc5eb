/*
 * Checks that a Base64 request saved by OfflineLicensePersistence, to a file or to a stream, loads
 * back as the decoded text, and that a failed load throws a specific exception. The two round-trip
 * tests encode the same JSON, save it and then load it, so save and load are tested as a pair; the
 * refusal test only loads.
 */
package com.zallavik.internal.services;

import com.zallavik.model.exceptions.ZallaVikException;
import com.zallavik.model.exceptions.ZallaVikServerException;
import com.zallavik.utils.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class OfflineLicensePersistenceTest {
    /**
     * Plain JSON: the tests save its Base64 form and expect this exact text back, so a match shows
     * that load decodes what save wrote.
     */
    private static final String LICENCE = "{\"license_key\":\"DEMO-KEY\"}";
    /**
     * JUnit makes a new test instance for each method by default, so each test gets its own
     * persistence object.
     */
    private final OfflineLicensePersistence persistence = new OfflineLicensePersistence();

    @Test
    void savedFileLoadsBackDecoded(@TempDir Path folder) {
        String saved = persistence.saveOfflineLicenseRequest(Base64Codec.encodeToString(LICENCE), folder.toString(), "licence.txt");

        // The returned path is expected to be the folder joined with the name, for example
        // <folder>/licence.txt.
        assertEquals(folder.resolve("licence.txt").toString(), saved);
        assertEquals(LICENCE, persistence.loadOfflineLicenceResponse(folder.toString(), "licence.txt"));
        // When the first argument already names the saved file, the load is expected to find it,
        // and "ignored.txt" is expected to go unused.
        assertEquals(LICENCE, persistence.loadOfflineLicenceResponse(saved, "ignored.txt"));
    }

    @Test
    void savedStreamLoadsBackDecoded() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        persistence.saveOfflineLicenseRequest(Base64Codec.encodeToString(LICENCE), out);

        // The written bytes are fed back through a new stream, so the stream overloads are tested
        // without touching disk.
        assertEquals(LICENCE, persistence.loadOfflineLicenceResponse(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    void missingFileAndUnreadableDataAreRefused(@TempDir Path folder) {
        // Each failure is expected to have its own exception type: ZallaVikException for a missing
        // file, IllegalArgumentException for text that is not Base64 ('!' is outside the
        // alphabet), and ZallaVikServerException for a read error.
        assertThrows(ZallaVikException.class, () -> persistence.loadOfflineLicenceResponse(folder.toString(), "missing.txt"));
        assertThrows(IllegalArgumentException.class,
                () -> persistence.loadOfflineLicenceResponse(new ByteArrayInputStream("not base64!".getBytes(StandardCharsets.US_ASCII))));
        // Every read throws, which stands for an I/O failure that the load is expected to wrap
        // rather than let out as IOException.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        assertThrows(ZallaVikServerException.class, () -> persistence.loadOfflineLicenceResponse(broken));
    }
}
