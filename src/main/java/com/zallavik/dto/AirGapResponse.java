package com.zallavik.dto;

import lombok.Value;

/**
 * What the server answers to an air-gapped activation: the policy and the confirmation code that
 * AirGappedService.verifyConfirmationCode checks.
 */
@Value
public class AirGapResponse {

    String policyId;
    String confirmationCode;
}
