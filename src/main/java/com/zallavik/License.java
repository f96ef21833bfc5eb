package com.zallavik;

import com.zallavik.dto.CheckResponse;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A licence as the server returns it: its data, and the signed server response when there is one.
 */
@Getter
@AllArgsConstructor
public class License {

    private final LicenseData data;
    private final String serverResponse;
    private final String serverSignature;

    public static License createFromCheck(License license, CheckResponse checkResponse) {
        return new License(checkResponse.getLicense(), license.getServerResponse(), license.getServerSignature());
    }
}
