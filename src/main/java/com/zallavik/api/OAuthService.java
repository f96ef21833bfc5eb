/*
 * Caches one bearer token per set of client credentials. getAccessToken posts a form-encoded
 * client-credentials request only once the cached token has expired, and stores the new token with
 * an expiry derived from expires_in. updateCredentials and changeClientSecret change the shared
 * request object and reset the expiry, so the next getAccessToken fetches with the new values.
 * getAccessToken and updateCredentials are synchronized on the instance, so a refresh and a
 * credential change do not interleave.
 */
package com.zallavik.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallavik.BaseConfiguration;
import com.zallavik.dto.auth.OAuthTokenRequest;
import com.zallavik.model.exceptions.ZallaVikServerException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Instant;

import lombok.Getter;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Fetches access tokens with the client-credentials grant from the licence server's token
 * endpoint, serviceURL + "/oauth/token", and reuses one until it expires.
 */
public class OAuthService {
    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final URI tokenUri;
    /**
     * The getter hands out the same mutable object; setting its fields directly changes the
     * credentials used but keeps the cached token.
     */
    @Getter
    private final OAuthTokenRequest tokenRequest;
    private String accessToken;
    /**
     * Instant.MIN makes the first getAccessToken call fetch, since now is never before it.
     */
    private Instant expiresAt = Instant.MIN;

    public OAuthService(final BaseConfiguration configuration) {
        this.tokenUri = URI.create(configuration.getServiceURL() + "/oauth/token");
        this.tokenRequest = new OAuthTokenRequest(configuration.getClientId(), configuration.getClientSecret());
    }

    public void changeClientSecret(final String clientSecret) {
        updateCredentials(tokenRequest.getClientId(), clientSecret);
    }

    /**
     * New credentials take effect at once: the token fetched with the old ones is dropped.
     */
    public synchronized void updateCredentials(final String clientId, final String clientSecret) {
        tokenRequest.setClientId(clientId);
        tokenRequest.setClientSecret(clientSecret);
        expiresAt = Instant.MIN;
    }

    public synchronized String getAccessToken() {
        if (Instant.now().isBefore(expiresAt)) {
            return accessToken;
        }
        // Both values are URL-encoded, so an & or = inside a secret cannot split the form fields.
        final String form = "grant_type=client_credentials&client_id=" + URLEncoder.encode(tokenRequest.getClientId(), UTF_8)
                + "&client_secret=" + URLEncoder.encode(tokenRequest.getClientSecret(), UTF_8);
        final HttpRequest request = HttpRequest.newBuilder(tokenUri)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        try {
            final HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status but 200, other 2xx included, is a refusal; the expiry stays passed, so
            // the next call tries again.
            if (response.statusCode() != 200) {
                throw new ZallaVikServerException("OAuth token request refused with HTTP " + response.statusCode());
            }
            final JsonObject token = JsonParser.parseString(response.body()).getAsJsonObject();
            accessToken = token.get("access_token").getAsString();
            // Expiry counts from when the answer was read: expires_in 3600 gives now plus one
            // hour.
            expiresAt = Instant.now().plusSeconds(token.get("expires_in").getAsLong());
            return accessToken;
        } catch (IOException e) {
            throw new ZallaVikServerException("Could not fetch an OAuth token", e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which the thrown InterruptedException cleared, so
            // callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new ZallaVikServerException("Interrupted while fetching an OAuth token", e);
        }
    }
}
