/*
 * Immutable trial key request: product, hardware id and email address.
 */
package com.zallavik.dto;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class TrialLicenseRequest {

    String product;
    String hardwareId;
    String email;
}
