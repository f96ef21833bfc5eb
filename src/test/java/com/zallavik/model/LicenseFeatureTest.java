/*
 * Checks that a LicenseFeature built by Gson from a featureType field counts as a consumption
 * feature whatever the case of "consumption", and does not for other types.
 */
package com.zallavik.model;

import com.google.gson.Gson;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseFeatureTest {

    @Test
    void consumptionFeatureIsMatchedIgnoringCase() {
        assertTrue(feature("Consumption").isConsumptionFeature());
        assertFalse(feature("activation").isConsumptionFeature());
    }

    private static LicenseFeature feature(String type) {
        return new Gson().fromJson("{\"featureType\":\"" + type + "\"}", LicenseFeature.class);
    }
}
