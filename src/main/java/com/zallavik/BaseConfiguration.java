package com.zallavik;

import com.zallavik.model.InfoToStore;

import java.util.Set;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Settings shared by every client: how requests are signed (HMAC with apiKey/sharedKey, or OAuth
 * with clientId/clientSecret), where the licence server is, and what is sent about this machine.
 */
@Getter
@SuperBuilder
public class BaseConfiguration {

    private final String apiKey;
    private final String sharedKey;
    private final boolean oAuth;
    private final String clientId;
    private final String clientSecret;
    private final String serviceURL;
    private final String serviceUrlCertPath;
    private final String productCode;
    private final String appName;
    private final String appVersion;
    private final String sdkVersion;
    private final boolean storeMachineInfo;
    private final Set<InfoToStore> infoToStore;
}
