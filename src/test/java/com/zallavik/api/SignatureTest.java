/*
 * Tests request signing and licence signature checks, using a fixed date and an RSA key pair made
 * once per class. The public key is written as a PEM file and passed as serviceUrlCertPath. The
 * tests pin the exact HMAC Authorization header and createSignature output, and check that verify
 * accepts a licence signature only for the signed hardware id and with a certificate set, while
 * letting air-gapped licences pass. They also check that the deserializer takes a correctly signed
 * server_response and refuses a wrong signature, or a missing one when forcing is on.
 */
package com.zallavik.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zallavik.License;
import com.zallavik.LicenseData;
import com.zallavik.ZallaVikConfiguration;
import com.zallavik.model.LicenseIdentity;
import com.zallavik.model.exceptions.ZallaVikException;
import com.zallavik.utils.JsonSerialization;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Request signing and licence signature checks of AuthorizationService and LicenseDeserializer,
 * with an RSA key pair made here in place of the server's.
 */
class SignatureTest {
    /**
     * A fixed date makes the HMAC values below repeatable.
     */
    private static final String DATE = "Thu, 24 Dec 2026 10:00:00 GMT";
    private static final LicenseIdentity IDENTITY = LicenseIdentity.builder().licenseKey("DEMO-KEY").build();
    private static KeyPair serverKeys;
    private static String pemPath;

    @BeforeAll
    static void makeServerKey(@TempDir Path folder) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA, used with SHA256withRSA in sign.
        generator.initialize(2048);
        serverKeys = generator.generateKeyPair();
        Path pem = folder.resolve("server.pem");
        // The MIME encoder breaks the Base64 key into lines, placed between the PEM public key
        // header and footer.
        Files.writeString(pem, "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(serverKeys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n");
        pemPath = pem.toString();
    }

    @Test
    void hmacHeadersSignTheRequestDate() {
        // The date provider is a lambda returning DATE, so the header signs that fixed date.
        AuthorizationService service = new AuthorizationService(configuration(null, false), () -> DATE);

        // Expected format: algorithm, the list of signed headers, the Base64 signature and the api
        // key, each quoted and comma separated.
        assertEquals("algorithm=\"hmac-sha256\",headers=\"date\",signature=\"c2yWR/M/HKQemeF0lyYPUTwL1vA5J6eIcGLAJTiTAEs=\",apikey=\"demo-api-key\"",
                service.generateHeaders().get("Authorization"));
        // addSignatureToHeaders also puts the signed date under the lowercase key date.
        assertEquals(DATE, service.addSignatureToHeaders(new TreeMap<>()).get("date"));
        // createSignature takes the date, licence key, hardware id and a key; its Base64 output
        // must match exactly.
        assertEquals("i9jepz+J6IYFf9RDsVCHt0QqgMIsrOvJuq66Tqj3i8k=", service.createSignature(DATE, "DEMO-KEY", "hw-1", "id-key"));
    }

    @Test
    void verifyAcceptsOnlyTheServerSignatureAndSkipsAirGapped() throws Exception {
        AuthorizationService service = new AuthorizationService(configuration(pemPath, false));
        // Signs the text verify is expected to rebuild: hardware id, licence key and validity
        // period joined by #, all lower case, with 2027-01-01T00:00:00Z written as
        // 2027-01-01t00:00:00.000z.
        LicenseData signed = licenseData(sign("hw-1#demo-key#2027-01-01t00:00:00.000z"));

        assertDoesNotThrow(() -> service.verify(IDENTITY, "hw-1", signed));
        // Another hardware id changes the rebuilt text, so the same signature fails.
        assertThrows(ZallaVikException.class, () -> service.verify(IDENTITY, "hw-2", signed));
        // The same signed licence is refused when no certificate path is configured.
        assertThrows(ZallaVikException.class, () -> new AuthorizationService(configuration(null, false)).verify(IDENTITY, "hw-1", signed));
        // Plain Gson reads the Java field name isAirGapped, not a snake_case key.
        LicenseData airGapped = new Gson().fromJson("{\"isAirGapped\":true}", LicenseData.class);
        // An air-gapped licence passes with no signature and no certificate.
        assertDoesNotThrow(() -> new AuthorizationService(configuration(null, false)).verify(IDENTITY, "hw-1", airGapped));
    }

    @Test
    void deserializerTakesTheSignedServerResponse() throws Exception {
        // A check-response shape: license_active beside the licence key.
        String serverResponse = "{\"license_active\":true,\"license_key\":\"SIGNED\"}";
        License license = licence(configuration(pemPath, true), serverResponse, sign(serverResponse));

        // The key comes from the signed server_response, not from the outer data object.
        assertEquals("SIGNED", license.getData().getLicenseKey());
        // The licence signature is outer-signature, a value only the outer data holds.
        assertEquals("outer-signature", license.getData().getLicenseSignature());
        // One trailing space in the signed text breaks the signature, and the licence is refused
        // even with forcing off.
        assertThrows(ZallaVikException.class, () -> licence(configuration(pemPath, false), serverResponse, sign(serverResponse + " ")));
    }

    @Test
    void unsignedLicencePassesUnlessSignatureIsForced() {
        // With no server_response or signature and forcing off, the outer data is taken as it is.
        assertEquals("OUTER", licence(configuration(pemPath, false), null, null).getData().getLicenseKey());
        // Forcing the check refuses the same unsigned licence.
        assertThrows(ZallaVikException.class, () -> licence(configuration(pemPath, true), null, null));
    }

    /**
     * addProperty writes a null serverResponse or serverSignature as a JSON null.
     */
    private static License licence(ZallaVikConfiguration configuration, String serverResponse, String serverSignature) {
        JsonObject json = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("license_key", "OUTER");
        data.addProperty("license_signature", "outer-signature");
        json.add("data", data);
        json.addProperty("server_response", serverResponse);
        json.addProperty("server_signature", serverSignature);
        return JsonSerialization.createGson(configuration).fromJson(json, License.class);
    }

    private static LicenseData licenseData(String signature) {
        // Reads with the library's Gson, which this test relies on to read snake_case keys and the
        // ISO date.
        return JsonSerialization.createGson(configuration(null, false)).fromJson(
                "{\"validity_period\":\"2027-01-01T00:00:00Z\",\"license_signature\":\"" + signature + "\"}", LicenseData.class);
    }

    private static String sign(String data) throws Exception {
        // Signs with the private key made in makeServerKey: SHA256withRSA over UTF-8 bytes, then
        // Base64.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(serverKeys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * A null certPath configures no public key; all configurations share the same api and shared
     * keys.
     */
    private static ZallaVikConfiguration configuration(String certPath, boolean forceSignatureV2Check) {
        return ZallaVikConfiguration.builder()
                .serviceURL("http://localhost").apiKey("demo-api-key").sharedKey("demo-shared-key")
                .serviceUrlCertPath(certPath).forceSignatureV2Check(forceSignatureV2Check)
                .build();
    }
}
