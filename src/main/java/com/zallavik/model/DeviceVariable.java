/*
 * Immutable pair of a device variable name and its text value.
 */
package com.zallavik.model;

import lombok.Value;

@Value
public class DeviceVariable {

    String variable;
    String value;
}
