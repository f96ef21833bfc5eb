/*
 * Mutable client id and secret; OAuthService changes them in place.
 */
package com.zallavik.dto.auth;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class OAuthTokenRequest {

    private String clientId;
    private String clientSecret;
}
