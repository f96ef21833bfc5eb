/*
 * Tests the Feign client from Example.client against LicenseServerStub, which starts once for the
 * class and stops after. The tests cover an HMAC-signed call with the right and a wrong shared
 * key, and an OAuth token that is fetched, reused and then refused after the secret changes. They
 * also check that an error code maps to LicenseNotFoundException and that every
 * OfflineLicenseClientApi method throws a plain ZallaVikException.
 */
package com.zallavik.api;

import com.sun.net.httpserver.HttpServer;
import com.zallavik.ZallaVikConfiguration;
import com.zallavik.dto.api.product_details.query.ProductDetailsQuery;
import com.zallavik.example.Example;
import com.zallavik.model.exceptions.LicenseNotFoundException;
import com.zallavik.model.exceptions.ZallaVikException;
import com.zallavik.model.exceptions.ZallaVikServerException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.LicenseServerStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The Feign client as the example builds it, against the stand-in licence server on this machine.
 */
class LicenseClientTest {
    private static final ProductDetailsQuery DEMO = ProductDetailsQuery.builder().product("demo").build();
    private static HttpServer server;
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        server = LicenseServerStub.start(0);
        // The port actually bound is read back from the server's address to form the base URL.
        url = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void hmacSignedRequestIsServedAndWrongKeyRefused() {
        assertEquals("Demo Product", Example.client(hmac("demo-shared-key")).getProductDetails(DEMO).getProductName());

        ZallaVikServerException refused = assertThrows(ZallaVikServerException.class,
                () -> Example.client(hmac("other-key")).getProductDetails(DEMO));
        // assertThrows also accepts subclasses; comparing the exact class shows the refusal was
        // the generic one, not a mapped licence code.
        assertEquals(ZallaVikServerException.class, refused.getClass());
    }

    @Test
    void oauthTokenIsFetchedAndDroppedWithChangedCredentials() {
        ZallaVikConfiguration configuration = ZallaVikConfiguration.builder().serviceURL(url).oAuth(true)
                .clientId("demo-client").clientSecret("demo-client-secret").build();
        assertEquals("Demo Product", Example.client(configuration).getProductDetails(DEMO).getProductName());

        AuthorizationService authorization = new AuthorizationService(configuration);
        String token = authorization.generateHeaders().get("Authorization");
        // Expects the second call to give the same header, as reuse of the cached token would.
        assertEquals(token, authorization.generateHeaders().get("Authorization"));
        // Changing the secret drops the cached token, so the next call must fetch anew with
        // wrong-secret, and the test expects that refusal.
        authorization.changeOAuthClientSecret("wrong-secret");
        assertThrows(ZallaVikServerException.class, authorization::generateHeaders);
    }

    @Test
    void licenceRefusalIsMappedByErrorCode() {
        ZallaVikConfiguration configuration = hmac("demo-shared-key");
        // Expects the activation to be refused with a code that LicenseErrorDecoder maps to
        // LicenseNotFoundException.
        assertThrows(LicenseNotFoundException.class,
                () -> Example.client(configuration).activateLicence(Example.activationRequest(configuration)));
    }

    @Test
    void offlineClientRefusesEveryCall() throws Exception {
        // Each interface method is invoked reflectively with all-null arguments; the exception
        // arrives wrapped in InvocationTargetException, and its cause must be exactly
        // ZallaVikException, not a subclass.
        for (Method method : LicenseClientAPI.class.getMethods()) {
            InvocationTargetException thrown = assertThrows(InvocationTargetException.class,
                    () -> method.invoke(new OfflineLicenseClientApi(), new Object[method.getParameterCount()]));
            assertEquals(ZallaVikException.class, thrown.getCause().getClass(), method.getName());
        }
    }

    /**
     * Same api key in every HMAC case; only the shared key varies between the accepted and the
     * refused client.
     */
    private static ZallaVikConfiguration hmac(String sharedKey) {
        return ZallaVikConfiguration.builder().serviceURL(url).apiKey("demo-api-key").sharedKey(sharedKey)
                .productCode("demo").build();
    }
}
