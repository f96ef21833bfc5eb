/*
 * Immutable product record; the Lombok constructor takes arguments in field declaration order.
 */
package com.zallavik.model;

import com.google.gson.JsonElement;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class Product {

    private final String productName;
    private final String shortCode;
    private final boolean allowTrial;
    private final int trialDays;
    /**
     * Arbitrary JSON kept unparsed as a Gson tree.
     */
    private final JsonElement metadata;
    private final String authorizationMethod;
}
