/*
 * Licence request naming one feature, as Example sends to checkLicenseFeature.
 */
package com.zallavik.dto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class FloatingFeatureReq extends LicenseRequest {

    private final String feature;
}
