/*
 * Licence request naming a feature and how many of its consumptions to add.
 */
package com.zallavik.dto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class FeatureConsumptionRequest extends LicenseRequest {

    private final String feature;
    private final Integer consumptions;
}
