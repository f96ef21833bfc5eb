/*
 * Reads an air-gap answer from the snake_case keys policy_id and confirmation_code; if a key is
 * missing, get returns null and the getAsString call throws.
 */
package com.zallavik.internal.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallavik.dto.AirGapResponse;

import java.lang.reflect.Type;

public class AirGapAdapter implements JsonDeserializer<AirGapResponse> {

    @Override
    public AirGapResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        return new AirGapResponse(object.get("policy_id").getAsString(), object.get("confirmation_code").getAsString());
    }
}
