package com.zallavik.internal.services.air;

import com.zallavik.model.exceptions.ZallaVikException;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.Base64;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x9.X9IntegerConverter;
import org.bouncycastle.util.Arrays;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AirGappedService {
    private static final Logger log = LoggerFactory.getLogger(AirGappedService.class);
    private final String airGappedPublicKey;
    private final KeyFactory keyFactory;
    /**
     * secp256r1 parameters, shared by the private key used for signing and the public key used for
     * verification.
     */
    private final ECParameterSpec spec;


    /**
     * Create the air-gapped service with a public key.
     *
     * @param airGappedPublicKey The public key used to verify confirmation codes.
     */
    public AirGappedService(String airGappedPublicKey) {
        this.airGappedPublicKey = airGappedPublicKey;
        try {
            this.keyFactory = KeyFactory.getInstance("EC");

            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec("secp256r1"));
            this.spec = parameters.getParameterSpec(ECParameterSpec.class);

        } catch (InvalidParameterSpecException | NoSuchAlgorithmException ex) {
            // Both checked exceptions become the unchecked ZallaVikException, so a missing EC
            // algorithm fails at construction.
            throw new ZallaVikException("Security issue - missing bouncy castle ECDSA provider.");
        }
    }

    /**
     * Generate activation code for air-gapped activation.
     */
    public AirGappedActivation generateActivationCode(String licenseKey, String initializationCode, String hardwareId) {
        return generateCode(licenseKey, initializationCode, hardwareId);
    }

    /**
     * Generate deactivation code for air-gapped deactivation.
     */
    public AirGappedDeactivation generateDeactivationCode(String licenseKey, String initializationCode, String hardwareId) {
        // Signed exactly like an activation; only the returned type differs.
        AirGappedActivation code = generateCode(licenseKey, initializationCode, hardwareId);

        return AirGappedDeactivation.builder()
                .deactivationCode(code.getActivationCode())
                .licenseKey(code.getLicenseKey())
                .hardwareId(code.getHardwareId()).build();
    }

    private AirGappedActivation generateCode(String licenseKey, String initializationCode, String hardwareId) {
        // Plain concatenation with no separator, so the order matters and "ab"+"c" signs the same
        // as "a"+"bc". A null part becomes the text "null".
        String toSign = hardwareId + licenseKey;
        try {
            String base64Signature = generateSignature(initializationCode, toSign);
            return AirGappedActivation.builder()
                    .activationCode(base64Signature)
                    .hardwareId(hardwareId)
                    .licenseKey(licenseKey)
                    .build();
        } catch (Exception ex) {
            // Catches every Exception, including a Base64 IllegalArgumentException from a
            // malformed initialization code.
            throw new ZallaVikException("Error in creating air gapped signature.", ex);
        }
    }

    /**
     * Validate confirmation code sent by the license server.
     *
     * @param licenseKey       The license key used for activation.
     * @param hardwareId       The hardware id used for activation
     * @param policyId         The policy id created in the license server.
     * @param confirmationCode Confirmation code sent by the server.
     */
    public boolean verifyConfirmationCode(String licenseKey, String hardwareId, String policyId, String confirmationCode) {
        // Order is hardwareId, licenseKey, policyId with no separators.
        String toVerify = hardwareId + licenseKey + policyId;
        try {
            // Returns false when the signature does not match; a malformed key or signature throws
            // instead.
            return verifySignature(confirmationCode, toVerify);
        } catch (GeneralSecurityException | IOException ex) {
            throw new ZallaVikException("Error verifying airGap confirmation code.", ex);
        }
    }

    private String generateSignature(String inputPrivateKey, String toSign) throws GeneralSecurityException, IOException {
        byte[] decodedPrivateKey = Base64.getDecoder().decode(inputPrivateKey);
        // Signum 1 reads the bytes as unsigned, so a leading byte of 0x80 or more still gives a
        // positive scalar.
        ECPrivateKeySpec ecSpec = new ECPrivateKeySpec(new BigInteger(1, decodedPrivateKey), spec);
        PrivateKey privateKey = keyFactory.generatePrivate(ecSpec);

        Signature ecdsaSign = Signature.getInstance("SHA1withECDSA");
        ecdsaSign.initSign(privateKey);
        ecdsaSign.update(toSign.getBytes(StandardCharsets.UTF_8));
        // The JCA signer returns DER; the code carries the fixed-width r||s form instead.
        byte[] signature = derToP1363(ecdsaSign.sign());

        return Base64.getEncoder().encodeToString(signature);
    }

    private boolean verifySignature(String inputSignature, String toVerify) throws GeneralSecurityException, IOException {
        byte[] decodedPublicKey = Base64.getDecoder().decode(airGappedPublicKey);

        // The raw public key is the x coordinate followed by the y coordinate, 32 bytes each
        byte[] x = new byte[32];
        byte[] y = new byte[32];
        // The decoded key must be at least 64 bytes, or this throws
        // ArrayIndexOutOfBoundsException. Bytes past 64 are ignored.
        for (int i = 0; i < 64; i++) {
            if (i < 32) {
                x[i] = decodedPublicKey[i];
            } else {
                y[i - 32] = decodedPublicKey[i];
            }
        }
        // Signum 1 keeps each coordinate non-negative whatever its top bit.
        ECPoint point = new ECPoint(new BigInteger(1, x), new BigInteger(1, y));
        ECPublicKeySpec publicKeySpec = new ECPublicKeySpec(point, spec);
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

        byte[] signature = Base64.getDecoder().decode(inputSignature);
        // The JCA verifier expects DER, so the r||s form is converted back.
        signature = p1363ToDer(signature);

        Signature ecdsaSign = Signature.getInstance("SHA256withECDSA");
        ecdsaSign.initVerify(publicKey);
        ecdsaSign.update(toVerify.getBytes(StandardCharsets.UTF_8));
        return ecdsaSign.verify(signature);
    }

    public static byte[] derToP1363(byte[] derSignature) throws IOException {
        // Parse the DER signature as ASN1Sequence
        ASN1InputStream asn1InputStream = new ASN1InputStream(derSignature);
        ASN1Sequence seq = (ASN1Sequence) asn1InputStream.readObject();
        asn1InputStream.close();

        // Extract the r and s values from the ASN1Sequence
        BigInteger r = ((ASN1Integer) seq.getObjectAt(0)).getValue();
        BigInteger s = ((ASN1Integer) seq.getObjectAt(1)).getValue();

        log.info("R size (bits): " + r.bitLength());
        log.info("S size (bits): " + s.bitLength());

        // Convert r and s to byte arrays
        X9IntegerConverter converter = new X9IntegerConverter();
        // Both halves take the byte length of the larger of r and s. For example, r of 256 bits
        // gives (256+7)/8 = 32, so the output is 64 bytes.
        int fieldSize = ((r.bitLength() > s.bitLength() ? r.bitLength() : s.bitLength()) + 7) / 8;
        log.info("Field size (bytes): " + fieldSize);
        // Equal-length halves let p1363ToDer split the array at its midpoint.
        byte[] rBytes = converter.integerToBytes(r, fieldSize);
        byte[] sBytes = converter.integerToBytes(s, fieldSize);

        log.info("R byte array length: " + rBytes.length);
        log.info("S byte array length: " + sBytes.length);

        // Concatenate r and s byte arrays
        return Arrays.concatenate(rBytes, sBytes);
    }

    public static byte[] p1363ToDer(byte[] p1363Signature) throws IOException {
        // Extract the r and s values from the signature
        int halfLength = p1363Signature.length / 2;
        byte[] rBytes = Arrays.copyOfRange(p1363Signature, 0, halfLength);
        byte[] sBytes = Arrays.copyOfRange(p1363Signature, halfLength, p1363Signature.length);

        // Convert the r and s values to big integers
        BigInteger r = new BigInteger(1, rBytes);
        BigInteger s = new BigInteger(1, sBytes);

        // Encode the r and s values as ASN1 integers
        ASN1EncodableVector vector = new ASN1EncodableVector();
        // ASN1Integer adds a leading zero byte where needed, so r and s stay positive in DER.
        vector.add(new ASN1Integer(r));
        vector.add(new ASN1Integer(s));

        // Create a DER sequence from the ASN1 integers
        DERSequence seq = new DERSequence(vector);

        // Return the DER-encoded signature
        return seq.getEncoded();
    }
}
