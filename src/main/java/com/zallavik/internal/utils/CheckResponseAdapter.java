package com.zallavik.internal.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zallavik.LicenseData;
import com.zallavik.dto.CheckResponse;

import java.lang.reflect.Type;

/**
 * A check response is one flat object: the licence fields and the state flags side by side. Data
 * without the license_active flag is no check response and is refused.
 */
public class CheckResponseAdapter implements JsonDeserializer<CheckResponse> {

    @Override
    public CheckResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("license_active")) {
            throw new JsonParseException("Not a license check response");
        }
        JsonObject object = json.getAsJsonObject();
        return new CheckResponse(context.deserialize(object, LicenseData.class),
                object.get("license_active").getAsBoolean(),
                object.has("license_enabled") && object.get("license_enabled").getAsBoolean(),
                object.has("is_expired") && object.get("is_expired").getAsBoolean());
    }
}
