/*
 * Builds the authentication headers sent with requests to the licensing server and checks the RSA
 * signature that comes back on license data. The configuration fixes the outgoing path at
 * construction. With OAuth on, generateHeaders attaches a bearer token from the OAuth service.
 * Otherwise it signs a date-stamped string with HMAC-SHA256 and packs that signature and the API
 * key into the Authorization header. For incoming data, verify rebuilds a lowercase
 * hardware#identity#validity string and checks it against the Base64 signature, using a public key
 * read from a PEM source on each check.
 */
package com.zallavik.api;

import com.zallavik.BaseConfiguration;
import com.zallavik.LicenseData;
import com.zallavik.dto.auth.OAuthTokenRequest;
import com.zallavik.internal.services.DateProvider;
import com.zallavik.internal.services.NowDateProvider;
import com.zallavik.model.LicenseIdentity;
import com.zallavik.model.exceptions.ZallaVikException;
import com.zallavik.utils.Base64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.bouncycastle.util.io.pem.PemReader;

/**
 * Lombok supplies the static log field used for the debug and error output below.
 */
@Slf4j
public class AuthorizationService {
    private static final String HMAC_SHA256_ALGORITHM = "HmacSHA256";
    /**
     * Source of the date string that gets signed; it can be swapped through the Lombok setter, and
     * each signing call reads whichever provider is set at that moment.
     */
    @Setter
    private DateProvider dateProvider;
    private final BaseConfiguration configuration;
    /**
     * Created only when the configuration reports OAuth and left null otherwise, which is how
     * generateHeaders chooses between bearer and HMAC headers.
     */
    private OAuthService oAuthService;

    /**
     * appendInstant(3) always prints exactly three fraction digits, so a validity with zero
     * milliseconds still renders as seconds followed by .000 and Z; the rebuilt string must match
     * the signed one byte for byte.
     */
    public static final DateTimeFormatter DONT_TRUNCATE_ZERO_MILLIS = new DateTimeFormatterBuilder().appendInstant(3).toFormatter();

    public AuthorizationService(final BaseConfiguration configuration, final DateProvider provider) {
        this.configuration = configuration;
        this.dateProvider = provider;
        if (configuration.isOAuth()) {
            this.oAuthService = new OAuthService(configuration);
        }
    }

    /**
     * Uses a NowDateProvider as the source of the signed date.
     */
    public AuthorizationService(final BaseConfiguration configuration) {
        this(configuration, new NowDateProvider());
    }

    /**
     * This and the two OAuth methods below delegate straight to the OAuth service, so they work
     * only when OAuth was configured at construction.
     */
    public void changeOAuthClientSecret(final String clientSecret) {
        oAuthService.changeClientSecret(clientSecret);
    }

    public void updateOAuthCredentials(final String clientId, final String clientSecret) {
        oAuthService.updateCredentials(clientId, clientSecret);
    }

    public OAuthTokenRequest getOAuthCredentials() {
        return oAuthService.getTokenRequest();
    }

    /**
     * Generate headers that needs to be attached on each request to ZallaVik
     *
     * @return headers with Signature and authorization data
     */
    public Map<String, String> generateHeaders() {

        // OAuth path: no HMAC is computed, the token is requested from the OAuth service on every
        // call, and the Date header is present but empty.
        if (oAuthService != null) {
            final String token = oAuthService.getAccessToken();

            final Map<String, String> headers = new TreeMap<>();
            headers.put("Authorization", "Bearer " + token);
            headers.put("Content-Type", "application/json");
            headers.put("Date", "");
            return headers;
        }

        // HMAC path: starting from an empty sorted map means the signed text is just the prefix
        // line and the date line.
        return addSignatureToHeaders(new TreeMap<>());
    }

    /**
     * The map is changed in place: signing adds a date entry first, and Authorization and
     * Content-Type are added afterwards, so neither is part of the signed text. Example: from an
     * empty TreeMap the result iterates as Authorization, Content-Type, date, because uppercase
     * letters sort before lowercase.
     */
    public Map<String, String> addSignatureToHeaders(final Map<String, String> headers) {
        final String signature = createSignature(headers);

        log.debug("Signature: " + signature);
        // Quoted, comma-separated fields: the algorithm, the signed header names, the Base64
        // signature and the configured API key.
        final String auth = "algorithm=\"hmac-sha256\",headers=\"date\",signature=\"" + signature + "\",apikey=\"" + configuration.getApiKey() + "\"";

        headers.put("Authorization", auth);
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Generate signature that needs to be attached on each request to ZallaVik
     *
     * @param params to use in signing algorithm
     * @return signature
     */
    public String createSignature(final Map<String, String> params) {
        final String toSign = createSignatureString(params);
        return hmac(toSign);
    }

    /**
     * Offline variant: HMACs a fixed newline-joined string of date, license key, hardware id and
     * signing key instead of a header map.
     */
    public String createSignature(String date, String licenseKey, String hardwareId, String signingKey) {
        final String toSign = createOfflineSignature(date, licenseKey, hardwareId, signingKey);
        return hmac(toSign);
    }

    public String createOfflineSignature(String date, String licenseKey, String hardwareId, String signingKey) {
        // Example: date D, key K, hardware H and signing key S give five lines: the fixed prefix
        // line, then date: D, then K, H and S. A null argument appears as the text null.
        return String.join("\n", "zallaVik", "date: " + date, licenseKey, hardwareId, signingKey);
    }

    /**
     * Prepare a signature string that will be used to sign the request
     *
     * @param params key value pair to sign that will be sent to server
     * @return signature string
     */
    public String createSignatureString(final Map<String, String> params) {
        // The date is read fresh and stored under the key date, replacing any earlier value, so
        // the caller's map ends up carrying the exact date that was signed.
        final String formattedDate = dateProvider.getFormattedDate();
        log.debug("Date: {}", formattedDate);
        params.put("date", formattedDate);
        // Entries are joined in the map's own iteration order, so a TreeMap signs them by key
        // order. With only the date entry, the result is the prefix line, a newline, then date:
        // and the formatted date.
        return "zallaVik\n" + params.entrySet().stream()
                .map(t -> t.getKey() + ": " + t.getValue())
                .collect(Collectors.joining("\n"));
    }

    /**
     * ZallaVik sends back a signature of the issued license, and we want to check that the signature is correct
     * to ensure that the response is legitimate
     *
     * @param identity      license user details
     * @param hardwareId    device that license is activated for
     * @param licenseData   license data returned by ZallaVik
     */
    public void verify(final LicenseIdentity identity, final String hardwareId, final LicenseData licenseData) {
        try {
            // Air-gapped license data returns at once with no signature check.
            if (licenseData.isAirGapped()) {
                return;
            }

            boolean verify = checkSignature(licenseData, hardwareId, identity);

            // A false result throws here, but the catch below also catches that exception. It logs
            // it and throws a new one with the same message, so callers see one outcome for bad
            // signatures, bad keys and missing data alike.
            if (!verify) {
                throw new ZallaVikException("Could not verify license");
            }
        } catch (Exception e) {
            log.error("Error in verifying license signature.", e);
            throw new ZallaVikException("Could not verify license");
        }
    }

    public boolean checkSignature(final LicenseData data, final String hardwareId, final LicenseIdentity licenseIdentity) throws GeneralSecurityException {
        // A missing validity period becomes null and then an empty date field in the rebuilt
        // string.
        final Instant validity = data.getValidityPeriod() == null ? null : data.getValidityPeriod().toInstant();
        final String dataToVerify = buildSignatureString(validity, hardwareId, licenseIdentity);
        return checkSignature(data.getLicenseSignature(), dataToVerify);
    }

    public boolean checkSignature(final String signature, final String dataToVerify) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, SignatureException {
        // create a Signature object to verify the signature
        final Signature sign = Signature.getInstance("SHA256withRSA");
        // The public key is rebuilt from the PEM source on every call; nothing is cached.
        sign.initVerify(buildPublicKey());
        sign.update(dataToVerify.getBytes());

        // verify the signature
        final byte[] decodedSignature = Base64Codec.decode(signature);
        return sign.verify(decodedSignature);
    }

    private String buildSignatureString(final Instant validity, final String hardwareId, final LicenseIdentity licenseIdentity) {
        final String date = validity == null ? "" : DONT_TRUNCATE_ZERO_MILLIS.format(validity);
        // Example: hardware id HW-1, identity AbC and no validity give hw-1#abc#. With a validity,
        // the instant's T and Z separators are lowercased as well.
        return String.join("#", hardwareId, licenseIdentity.getIdentity(), date).toLowerCase();
    }

    /**
     * Builds the RSA public key used to validate the integrity of the responses from ZallaVik.
     * @see X509EncodedKeySpec
     *
     * @return public key that ZallaVik is using
     */
    public PublicKey buildPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The PEM body is DER-encoded SubjectPublicKeyInfo, which is the form X509EncodedKeySpec
        // expects.
        final KeyFactory factory = KeyFactory.getInstance("RSA");
        final EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(readPemFile());
        return factory.generatePublic(publicKeySpec);
    }

    public byte[] readPemFile() {
        // Lookup order: the custom path on disk, then the same name on the classpath, then a
        // bundled PEM chosen from the service URL; the first readable source wins.
        String customCert = configuration.getServiceUrlCertPath();

        // Attempt to load custom certificate
        if (customCert != null) {
            Path path = Paths.get(customCert);

            // Attempt to load custom certificate from file system
            if(Files.exists(path)) {
                try (InputStream inputStream = Files.newInputStream(path);
                     PemReader pemReader = new PemReader(new InputStreamReader(inputStream)))
                {
                    // Only the first PEM object's content is returned; any further blocks in the
                    // source are not read.
                    return pemReader.readPemObject().getContent();
                } catch (IOException e) {
                    log.error("Error reading custom public key certificate from file", e);
                }
            }

            // Attempt to load custom certificate from resources
            try (InputStream inputStream = AuthorizationService.class.getClassLoader().getResourceAsStream(customCert);
                 PemReader pemReader = new PemReader(new InputStreamReader(inputStream)))
            {
                return pemReader.readPemObject().getContent();
            } catch (IOException e) {
                log.error("Error reading custom public key certificate from resources", e);
            }
        }

        // Attempt to load internal certificates
        String certificate;
        // Any service URL containing staging selects the staging key; every other URL, including
        // custom hosts, gets the production key.
        if (configuration.getServiceURL().contains("staging")) {
            certificate = "staging.pem";
        } else {
            certificate = "production.pem";
        }

        try (InputStream inputStream = AuthorizationService.class.getClassLoader().getResourceAsStream(certificate);
             PemReader pemReader = new PemReader(new InputStreamReader(inputStream)))
        {
            return pemReader.readPemObject().getContent();
        } catch (IOException e) {
            // On a read failure the caller receives null instead of an exception from this method.
            return null;
        }
    }

    public String hmac(final String stringToSign) {
        final Mac mac;
        try {
            // The key follows the configuration: the OAuth client secret when OAuth is on,
            // otherwise the shared key, converted to UTF-8 bytes either way.
            final String signingKey = configuration.isOAuth() ? getOAuthCredentials().getClientSecret() : configuration.getSharedKey();
            final byte[] sharedKeyBytes = signingKey.getBytes(StandardCharsets.UTF_8);
            final SecretKeySpec secretKeySpec = new SecretKeySpec(sharedKeyBytes, HMAC_SHA256_ALGORITHM);

            mac = Mac.getInstance(HMAC_SHA256_ALGORITHM);
            mac.init(secretKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // Only Mac setup failures are wrapped here; doFinal below runs outside the try.
            throw new ZallaVikException("Exception during creation hmac", e);
        }
        byte[] data = stringToSign.getBytes(StandardCharsets.UTF_8);
        byte[] rawHmac = mac.doFinal(data);

        // The 32-byte HMAC-SHA256 digest is returned as Base64 text.
        return Base64Codec.encodeToString(rawHmac);
    }
}
