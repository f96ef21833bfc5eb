/*
 * Checks the ECDSA codes of AirGappedService against a key pair from Example.airGappedKeys.
 * Activation and deactivation codes must verify under the public key, and a confirmation code must
 * pass only for the exact data that was signed. makeKeys sets the keys and curve parameters once
 * before any test runs, and verify and privateKey rebuild JCA keys from those Base64 strings.
 * Codes travel in P1363 form (r followed by s, each at fixed width). The service's helpers convert
 * them to and from DER, because JCA Signature signs and verifies in DER.
 */
package com.zallavik.internal.services.air;

import com.zallavik.example.Example;
import com.zallavik.utils.Base64Codec;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Codes checked against a secp256r1 key pair made here: the initialization code is its private
 * scalar, the server's public key its x || y.
 */
class AirGappedServiceTest {
    private static ECParameterSpec spec;
    private static String initializationCode;
    private static String publicKey;

    @BeforeAll
    static void makeKeys() throws Exception {
        String[] keys = Example.airGappedKeys();
        initializationCode = keys[0];
        publicKey = keys[1];
        // The named curve is looked up through AlgorithmParameters to get an ECParameterSpec,
        // because ECPublicKeySpec and ECPrivateKeySpec take a spec, not a curve name.
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        spec = parameters.getParameterSpec(ECParameterSpec.class);
    }

    @Test
    void activationAndDeactivationCodesVerifyWithTheMatchingPublicKey() throws Exception {
        AirGappedService service = new AirGappedService(publicKey);
        AirGappedActivation activation = service.generateActivationCode("DEMO-KEY", initializationCode, "hw-1");
        AirGappedDeactivation deactivation = service.generateDeactivationCode("DEMO-KEY", initializationCode, "hw-1");

        assertEquals("DEMO-KEY", activation.getLicenseKey());
        // The signed data is the hardware ID followed by the licence key with no separator, "hw-1"
        // + "DEMO-KEY". Both codes use SHA1withECDSA over that same data.
        assertTrue(verify("SHA1withECDSA", activation.getActivationCode(), "hw-1DEMO-KEY"));
        assertTrue(verify("SHA1withECDSA", deactivation.getDeactivationCode(), "hw-1DEMO-KEY"));
        // With the hardware ID changed to hw-2, the same code must fail, which shows the code is
        // bound to the device.
        assertFalse(verify("SHA1withECDSA", activation.getActivationCode(), "hw-2DEMO-KEY"));
    }

    @Test
    void confirmationCodeIsAcceptedOnlyUnchanged() throws Exception {
        // Confirmation codes use SHA-256 rather than SHA-1, over the hardware ID, licence key and
        // policy joined with no separator.
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(privateKey());
        signer.update("hw-1DEMO-KEYpolicy-1".getBytes(StandardCharsets.UTF_8));
        // JCA signs in DER, so the signature is converted to P1363 first, the form that
        // verifyConfirmationCode is expected to take.
        byte[] code = AirGappedService.derToP1363(signer.sign());
        AirGappedService service = new AirGappedService(publicKey);

        assertTrue(service.verifyConfirmationCode("DEMO-KEY", "hw-1", "policy-1", Base64Codec.encodeToString(code)));
        assertFalse(service.verifyConfirmationCode("DEMO-KEY", "hw-1", "policy-2", Base64Codec.encodeToString(code)));
        // Flipping the lowest bit of the last byte changes s, so a code that was otherwise valid
        // must now fail.
        code[code.length - 1] ^= 1;
        assertFalse(service.verifyConfirmationCode("DEMO-KEY", "hw-1", "policy-1", Base64Codec.encodeToString(code)));
    }

    private static boolean verify(String algorithm, String code, String data) throws Exception {
        byte[] point = Base64Codec.decode(publicKey);
        // The 64 decoded bytes split into x (bytes 0 to 31) and y (bytes 32 to 63). Signum 1 makes
        // BigInteger read each half as unsigned, so a first byte of 0x80 or above is not taken as
        // negative.
        PublicKey key = KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(
                new BigInteger(1, Arrays.copyOf(point, 32)), new BigInteger(1, Arrays.copyOfRange(point, 32, 64))), spec));
        Signature verifier = Signature.getInstance(algorithm);
        verifier.initVerify(key);
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        // The code arrives in P1363 form and must become DER before Signature.verify can check it.
        return verifier.verify(AirGappedService.p1363ToDer(Base64Codec.decode(code)));
    }

    private static PrivateKey privateKey() throws Exception {
        // Signum 1 keeps the private scalar positive whatever its first byte.
        return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(new BigInteger(1, Base64Codec.decode(initializationCode)), spec));
    }
}
