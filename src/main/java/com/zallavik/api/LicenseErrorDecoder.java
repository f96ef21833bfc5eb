/*
 * Maps a failed Feign response to an exception. The body is read as UTF-8 JSON into an
 * ErrorResponse, and three known codes become their own licence exceptions. Anything else,
 * including an unreadable or codeless body, becomes a ZallaVikServerException carrying the
 * server's code and message, or the method key and HTTP status.
 */
package com.zallavik.api;

import com.google.gson.Gson;
import com.zallavik.model.ErrorResponse;
import com.zallavik.model.exceptions.LicenseNotActiveException;
import com.zallavik.model.exceptions.LicenseNotEnabledException;
import com.zallavik.model.exceptions.LicenseNotFoundException;
import com.zallavik.model.exceptions.ZallaVikServerException;

import feign.Response;
import feign.codec.ErrorDecoder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;

import lombok.RequiredArgsConstructor;

/**
 * Turns the licence server's error answers into exceptions, by the code of its ErrorResponse.
 */
@RequiredArgsConstructor
public class LicenseErrorDecoder implements ErrorDecoder {

    private final Gson gson;

    @Override
    public Exception decode(String methodKey, Response response) {
        ErrorResponse error = null;
        if (response.body() != null) {
            try (Reader body = response.body().asReader(StandardCharsets.UTF_8)) {
                error = gson.fromJson(body, ErrorResponse.class);
            } catch (Exception e) {
                // A body that is not valid ErrorResponse JSON keeps the parse failure as the cause
                // instead of dropping it.
                return new ZallaVikServerException(methodKey + ": HTTP " + response.status(), e);
            }
        }
        // Covers a missing body, a JSON null body and an object without a code field; an empty 502
        // answer gives methodKey followed by ": HTTP 502".
        if (error == null || error.getCode() == null) {
            return new ZallaVikServerException(methodKey + ": HTTP " + response.status());
        }
        switch (error.getCode()) {
            case "license_not_found":
                return new LicenseNotFoundException(error);
            case "license_not_active":
                return new LicenseNotActiveException(error);
            case "license_not_enabled":
                return new LicenseNotEnabledException(error);
            // Unknown codes still keep the server's code and message in the exception text.
            default:
                return new ZallaVikServerException(error);
        }
    }
}
