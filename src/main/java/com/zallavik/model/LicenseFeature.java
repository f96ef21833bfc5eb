/*
 * Immutable value describing one licensed feature. Lombok @Value makes every field private and
 * final and generates getters, equals, hashCode and toString.
 */
package com.zallavik.model;

import com.google.gson.JsonElement;

import java.time.ZonedDateTime;

import lombok.Value;

@Value
public class LicenseFeature {

    Long id;
    String code;
    String name;
    String featureType;
    ZonedDateTime expiryDate;
    JsonElement metadata;
    Boolean isFloating;
    Boolean isFloatingCloud;
    Long floatingTimeout;
    Long floatingUsers;
    int maxConsumption;
    Boolean allowUnlimitedConsumptions;
    Boolean allowNegativeConsumptions;
    int totalConsumptions;
    boolean allowOverages;
    int maxOverages;
    Boolean resetConsumption;
    ConsumptionPeriod consumptionPeriod;

    public boolean isConsumptionFeature() {
        // The match is case-insensitive, so "Consumption" also counts, and featureType must be
        // non-null.
        return this.featureType.equalsIgnoreCase("consumption");
    }
}
