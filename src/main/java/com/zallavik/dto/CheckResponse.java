package com.zallavik.dto;

import com.zallavik.LicenseData;

import lombok.Value;

/**
 * The answer to a licence check: the licence data and the state flags the server sends beside it
 * in the same JSON object (read by CheckResponseAdapter).
 */
@Value
public class CheckResponse {

    LicenseData license;
    boolean licenseActive;
    boolean licenseEnabled;
    boolean isExpired;
}
