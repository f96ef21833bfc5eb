/*
 * Licence request carrying device variables as name-to-text pairs, such as seats to 3.
 */
package com.zallavik.dto;

import java.util.Map;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class VariableRequest extends LicenseRequest {

    private final Map<String, String> variables;
}
