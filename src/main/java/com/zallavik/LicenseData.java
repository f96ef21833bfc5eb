/*
 * Holds licence fields with getters only and no setters or constructor, so values arrive by Gson
 * filling the fields, as the tests do.
 */
package com.zallavik;

import com.zallavik.model.LicenseFeature;

import java.time.ZonedDateTime;
import java.util.List;

import lombok.Getter;

@Getter
public class LicenseData {

    private Long id;
    private String licenseKey;
    private String licenseType;
    private ZonedDateTime validityPeriod;
    private String licenseSignature;
    private boolean isAirGapped;
    private String policyId;
    private List<LicenseFeature> productFeatures;
}
