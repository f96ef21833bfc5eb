/*
 * Licence request carrying how many consumptions to add at once.
 */
package com.zallavik.dto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class ConsumptionRequest extends LicenseRequest {

    private final Integer consumptions;
}
