/*
 * Base body of the licence calls: product, device and licence identity, which subclasses extend
 * through their SuperBuilder.
 */
package com.zallavik.dto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class LicenseRequest {

    private final String product;
    private final String hardwareId;
    private final String licenseKey;
    private final String username;
    private final Long licenseId;
}
