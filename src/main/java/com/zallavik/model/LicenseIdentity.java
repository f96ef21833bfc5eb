package com.zallavik.model;

import lombok.Builder;
import lombok.Value;

/**
 * Who a licence belongs to: a licence key, or a user.
 */
@Value
@Builder
public class LicenseIdentity {

    String licenseKey;
    String username;
    Long licenseId;

    /**
     * The licence key, or the username for a user licence; part of the licence signature.
     */
    public String getIdentity() {
        return licenseKey != null ? licenseKey : username;
    }
}
