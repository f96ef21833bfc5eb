/*
 * Builds the two Gson instances the client uses. Both map Java field names to
 * lower_case_with_underscores JSON keys, register the same date, check-response, air-gap and
 * License adapters, and turn off HTML escaping. They differ only in how null fields are written.
 * Each call creates a fresh Gson and a new LicenseDeserializer, which builds its own
 * AuthorizationService from the configuration.
 */
package com.zallavik.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallavik.License;
import com.zallavik.ZallaVikConfiguration;
import com.zallavik.dto.AirGapResponse;
import com.zallavik.dto.CheckResponse;
import com.zallavik.internal.utils.AirGapAdapter;
import com.zallavik.internal.utils.CheckResponseAdapter;
import com.zallavik.internal.utils.ZonedDateTimeAdapter;

import java.time.ZonedDateTime;

public class JsonSerialization {

  private JsonSerialization() {}

  /**
   * Null fields are left out of serialized output, which is Gson's default.
   */
  public static Gson createGson(ZallaVikConfiguration configuration) {
    return new GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeAdapter())
        .disableHtmlEscaping()
        .registerTypeAdapter(CheckResponse.class, new CheckResponseAdapter())
        .registerTypeAdapter(AirGapResponse.class, new AirGapAdapter())
        .registerTypeAdapter(License.class, new LicenseDeserializer(configuration))
        .create();
  }

  /**
   * Same setup as createGson plus serializeNulls, so a null field is written as an explicit JSON
   * null instead of being omitted.
   */
  public static Gson createGsonSerializeNulls(ZallaVikConfiguration configuration) {
    return new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeAdapter())
            .disableHtmlEscaping()
            .registerTypeAdapter(CheckResponse.class, new CheckResponseAdapter())
            .registerTypeAdapter(AirGapResponse.class, new AirGapAdapter())
            .registerTypeAdapter(License.class, new LicenseDeserializer(configuration))
            .serializeNulls()
            .create();
  }
}
