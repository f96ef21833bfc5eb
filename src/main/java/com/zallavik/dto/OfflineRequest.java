package com.zallavik.dto;

import lombok.Builder;
import lombok.Getter;

/**
 * An offline activation request; Base64 of its JSON is the request key that is carried to the
 * server and sent with activateOffline.
 */
@Getter
@Builder
public class OfflineRequest {

    private final String product;
    private final String apiKey;
    private final String hardwareId;
    private final String licenseKey;
    private final String date;
    private final String signature;
    private final String ipLocal;
    private final String macAddress;
    private final String osHostname;
    private final String osVer;
}
