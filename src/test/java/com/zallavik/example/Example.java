/*
 * Runs each licence API call once and prints either its result or the exception that refused it,
 * so one failing call does not stop the rest. It builds one configuration that sends every machine
 * detail, one Feign client from client, and requests filled through shared with a fixed device and
 * licence key. Next it builds a signed offline request key, saves and reads it through
 * OfflineLicensePersistence, and sends it. Last, it makes air-gapped activation and deactivation
 * codes from an EC key pair of its own. LicenseClientTest reuses client and activationRequest.
 */
package com.zallavik.example;

import com.google.gson.Gson;
import com.zallavik.ZallaVikConfiguration;
import com.zallavik.api.AuthorizationService;
import com.zallavik.api.LicenseClientAPI;
import com.zallavik.api.LicenseErrorDecoder;
import com.zallavik.api.OfflineLicenseClientApi;
import com.zallavik.dto.ActivationRequest;
import com.zallavik.dto.ConsumptionRequest;
import com.zallavik.dto.FeatureConsumptionRequest;
import com.zallavik.dto.FloatingFeatureReq;
import com.zallavik.dto.LicenseRequest;
import com.zallavik.dto.OfflineRequest;
import com.zallavik.dto.TrialLicenseRequest;
import com.zallavik.dto.UserLicensesRequest;
import com.zallavik.dto.VariableRequest;
import com.zallavik.dto.api.installation_file.query.InstallationFileQuery;
import com.zallavik.dto.api.product_details.query.ProductDetailsQuery;
import com.zallavik.dto.api.versions.query.ProductVersionsQuery;
import com.zallavik.identity.DeviceIdentity;
import com.zallavik.internal.hardware.MachineInfo;
import com.zallavik.internal.services.NowDateProvider;
import com.zallavik.internal.services.OfflineLicensePersistence;
import com.zallavik.internal.services.air.AirGappedActivation;
import com.zallavik.internal.services.air.AirGappedService;
import com.zallavik.internal.utils.RequestBuildHelper;
import com.zallavik.model.InfoToStore;
import com.zallavik.model.LicenseIdentity;
import com.zallavik.utils.Base64Codec;
import com.zallavik.utils.JsonSerialization;

import feign.Feign;
import feign.Response;
import feign.gson.GsonDecoder;
import feign.gson.GsonEncoder;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.Callable;

import org.bouncycastle.asn1.x9.X9IntegerConverter;
import org.bouncycastle.util.Arrays;

/**
 * Calls every purpose of the licence API once against the stand-in server in stubs/, then
 * the offline and air-gapped parts. The server's address is the setting -DserviceUrl.
 */
public class Example {
    /**
     * A fixed device id, so every run sends the same hardware id.
     */
    static final DeviceIdentity DEVICE = () -> "example-device";
    static final LicenseIdentity IDENTITY = LicenseIdentity.builder().licenseKey("DEMO-KEY").build();

    public static void main(String[] args) throws Exception {
        // The serviceUrl system property overrides the localhost:8089 default; storeMachineInfo
        // with every InfoToStore value asks for all machine details.
        ZallaVikConfiguration configuration = ZallaVikConfiguration.builder()
                .serviceURL(System.getProperty("serviceUrl", "http://localhost:8089"))
                .apiKey("demo-api-key").sharedKey("demo-shared-key")
                .productCode("demo").appName("example").appVersion("1.0").sdkVersion("1.0.0")
                .storeMachineInfo(true).infoToStore(EnumSet.allOf(InfoToStore.class))
                .build();
        LicenseClientAPI api = client(configuration);
        ActivationRequest activation = activationRequest(configuration);
        // A bare licence request with only the shared fields, for calls that need nothing more.
        LicenseRequest licence = shared(configuration, LicenseRequest.builder()).build();

        call("product details", () -> api.getProductDetails(ProductDetailsQuery.builder().product("demo").build()));
        call("product versions", () -> api.getProductVersions(ProductVersionsQuery.builder().product("demo").build()));
        call("installation file", () -> api.getInstallationFile(InstallationFileQuery.builder().product("demo").version("1.0.0").build()));
        call("sso url", () -> api.ssoUrl(Map.of("product", "demo")));
        call("activate licence", () -> api.activateLicence(activation));
        // The v2 calls return the raw Feign Response, so only its status is printed.
        call("activate licence v2", () -> status(api.activateLicenseV2(activation)));
        call("check licence", () -> api.checkLicense(activation));
        call("check licence v2", () -> status(api.checkLicenseV2(activation)));
        call("deactivate licence", () -> api.deactivateLicence(licence));
        call("trial key", () -> api.trialKey(TrialLicenseRequest.builder().product("demo").hardwareId(DEVICE.getDeviceId()).email("user@example.com").build()));
        call("licence feature", () -> api.checkLicenseFeature(shared(configuration, FloatingFeatureReq.builder().feature("export")).build()));
        // run wraps a call that gives back nothing useful, so call prints done on success.
        call("add consumption", () -> run(() -> api.addConsumption(shared(configuration, ConsumptionRequest.builder().consumptions(1)).build())));
        call("add feature consumption", () -> run(() -> api.addFeatureConsumption(shared(configuration, FeatureConsumptionRequest.builder().feature("export").consumptions(1)).build())));
        call("device variables", () -> api.getVariables(licence));
        call("track device variables", () -> run(() -> api.trackVariables(shared(configuration, VariableRequest.builder().variables(Map.of("seats", "3"))).build())));
        call("user licences", () -> api.userLicenses(UserLicensesRequest.builder().product("demo").username("user@example.com").build()));
        call("device licences", () -> api.deviceLicenses(DEVICE.getDeviceId()));

        // Offline: a signed request key, saved to a file to carry to the server, and sent when online.
        AuthorizationService authorization = new AuthorizationService(configuration);
        String date = new NowDateProvider().getFormattedDate();
        // The signature covers the same date that is placed in the request, so both must come from
        // the one getFormattedDate call above.
        OfflineRequest.OfflineRequestBuilder offline = OfflineRequest.builder()
                .product("demo").apiKey(configuration.getApiKey()).hardwareId(DEVICE.getDeviceId()).licenseKey(IDENTITY.getLicenseKey()).date(date)
                .signature(authorization.createSignature(date, IDENTITY.getLicenseKey(), DEVICE.getDeviceId(), configuration.getApiKey()));
        // Adds the machine details the configuration asks for to the offline builder before it is
        // built.
        RequestBuildHelper.machineInfoOffline(new MachineInfo(), configuration, offline);
        Gson gson = JsonSerialization.createGson(configuration);
        // The request key is Base64 of the request's JSON, written by the library's Gson.
        String requestKey = Base64Codec.encodeToString(gson.toJson(offline.build()));
        OfflineLicensePersistence persistence = new OfflineLicensePersistence();
        String folder = System.getProperty("java.io.tmpdir");
        call("offline request saved to", () -> persistence.saveOfflineLicenseRequest(requestKey, folder, "zallavik-offline.req"));
        // Reads from the same folder and file name the request was saved under.
        call("offline request read back", () -> persistence.loadOfflineLicenceResponse(folder, "zallavik-offline.req"));
        call("activate offline", () -> api.activateOffline(requestKey));
        call("deactivate offline", () -> api.deactivateOffline(IDENTITY.getLicenseKey()));
        // OfflineLicenseClientApi refuses every call, so this line prints a refusal.
        call("offline client check", () -> new OfflineLicenseClientApi().checkLicense(activation));

        // Air-gapped: the initialization code and the server's public key come with the licence
        // policy; this run makes a key pair of its own in their place, so no confirmation passes.
        String[] keys = airGappedKeys();
        // keys[1], the public key, goes to the service; keys[0], the initialization code, goes to
        // each code generation.
        AirGappedService airGapped = new AirGappedService(keys[1]);
        AirGappedActivation code = airGapped.generateActivationCode(IDENTITY.getLicenseKey(), keys[0], DEVICE.getDeviceId());
        call("air-gapped activation code", code::getActivationCode);
        call("air-gapped deactivation code", () -> airGapped.generateDeactivationCode(IDENTITY.getLicenseKey(), keys[0], DEVICE.getDeviceId()).getDeactivationCode());
        // Offers the activation code as the confirmation under policy-1; the printed line shows
        // whether it passed.
        call("air-gapped confirmation accepted", () -> airGapped.verifyConfirmationCode(IDENTITY.getLicenseKey(), DEVICE.getDeviceId(), "policy-1", code.getActivationCode()));
    }

    /** The Feign client: Gson as the library configures it, signed headers on each request, errors mapped. */
    public static LicenseClientAPI client(ZallaVikConfiguration configuration) {
        // One Gson encodes, decodes and reads error bodies, so all three share the same naming and
        // date handling.
        Gson gson = JsonSerialization.createGson(configuration);
        AuthorizationService authorization = new AuthorizationService(configuration);
        // The interceptor calls generateHeaders on every request rather than once at build time,
        // so each request gets headers made at send time.
        return Feign.builder()
                .encoder(new GsonEncoder(gson))
                .decoder(new GsonDecoder(gson))
                .errorDecoder(new LicenseErrorDecoder(gson))
                .requestInterceptor(template -> authorization.generateHeaders().forEach(template::header))
                .target(LicenseClientAPI.class, configuration.getServiceURL());
    }

    public static ActivationRequest activationRequest(ZallaVikConfiguration configuration) {
        // Shared licence fields first, then the machine details the configuration selects.
        ActivationRequest.ActivationRequestBuilder<?, ?> builder = shared(configuration, ActivationRequest.builder());
        RequestBuildHelper.machineInfo(new MachineInfo(), configuration, builder);
        return builder.build();
    }

    /** An initialization code (Base64 private scalar) and a public key (Base64 of x || y) on secp256r1. */
    public static String[] airGappedKeys() throws Exception {
        // On secp256r1 the scalar and each coordinate fit in 32 bytes.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = generator.generateKeyPair();
        ECPublicKey publicKey = (ECPublicKey) pair.getPublic();
        X9IntegerConverter converter = new X9IntegerConverter();
        // integerToBytes pads or trims each value to exactly 32 bytes, so x followed by y is
        // always 64 bytes; a 33-byte x with a leading zero sign byte is trimmed to 32.
        byte[] point = Arrays.concatenate(converter.integerToBytes(publicKey.getW().getAffineX(), 32),
                converter.integerToBytes(publicKey.getW().getAffineY(), 32));
        return new String[] {
                Base64Codec.encodeToString(converter.integerToBytes(((ECPrivateKey) pair.getPrivate()).getS(), 32)),
                Base64Codec.encodeToString(point)};
    }

    /**
     * Generic in the builder type, so a subclass builder comes back as its own type and can still
     * set its own fields, as in FloatingFeatureReq.builder().feature("export").
     */
    private static <B extends LicenseRequest.LicenseRequestBuilder<?, ?>> B shared(ZallaVikConfiguration configuration, B builder) {
        RequestBuildHelper.sharedBuilder(configuration, DEVICE, IDENTITY, builder);
        return builder;
    }

    private static String status(Response response) {
        return "HTTP " + response.status();
    }

    private static String run(Runnable call) {
        call.run();
        return "done";
    }

    /**
     * Catches every Exception, checked or not, and prints it, so a refusal in one step does not
     * end main; Errors still propagate.
     */
    private static void call(String purpose, Callable<?> call) {
        try {
            System.out.println(purpose + ": " + call.call());
        } catch (Exception e) {
            System.out.println(purpose + ": refused: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }
}
