/*
 * Immutable pair of a licence key and its licence type.
 */
package com.zallavik.dto;

import lombok.Value;

@Value
public class UnactivatedTrialLicense {

    String licenseKey;
    String licenseType;
}
