/*
 * Error body: the code LicenseErrorDecoder switches on, and a message.
 */
package com.zallavik.model;

import lombok.Value;

@Value
public class ErrorResponse {

    String code;
    String message;
}
