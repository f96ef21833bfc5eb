/*
 * Turns license JSON into a License whose data is rebuilt from the embedded server response and
 * whose server signature is checked. deserialize first binds the JSON reflectively with a private
 * Gson. It then gets fresh data from deserializeLicenseData, splices that data back into the JSON
 * tree, rebinds, and verifies the signature through AuthorizationService. Any failure along the
 * way surfaces as a new ZallaVikException.
 */
package com.zallavik.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallavik.License;
import com.zallavik.LicenseData;
import com.zallavik.ZallaVikConfiguration;
import com.zallavik.api.AuthorizationService;
import com.zallavik.dto.AirGapResponse;
import com.zallavik.dto.CheckResponse;
import com.zallavik.internal.utils.AirGapAdapter;
import com.zallavik.internal.utils.CheckResponseAdapter;
import com.zallavik.internal.utils.ZonedDateTimeAdapter;
import com.zallavik.model.exceptions.ZallaVikException;

import java.lang.reflect.Type;
import java.time.ZonedDateTime;

public class LicenseDeserializer implements JsonDeserializer<License> {

  private final Gson gson;
  private final AuthorizationService authorizationService;
  /**
   * When true, a license lacking a server signature or server response is rejected instead of
   * being returned unverified.
   */
  private final boolean forceSignatureV2Check;

  public LicenseDeserializer(ZallaVikConfiguration configuration) {
    this.forceSignatureV2Check = configuration.isForceSignatureV2Check();
    this.authorizationService = new AuthorizationService(configuration);
    // Mirrors the JsonSerialization setup but registers no License adapter, so fromJson with
    // License.class here binds reflectively instead of re-entering this deserializer.
    this.gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeAdapter())
            .disableHtmlEscaping()
            .registerTypeAdapter(CheckResponse.class, new CheckResponseAdapter())
            .registerTypeAdapter(AirGapResponse.class, new AirGapAdapter())
            .serializeNulls()
            .create();
  }

  @Override
  public License deserialize(
      JsonElement json, Type typeOfT, JsonDeserializationContext context) {
    License license = gson.fromJson(json, License.class);
    try {
      String serverResponse = license.getServerResponse();
      LicenseData licenseData = deserializeLicenseData(license, serverResponse);

      // Both objects are converted to JsonObject trees so the data subtree can be replaced at the
      // JSON level.
      JsonObject licenseJsonObject = gson.fromJson(gson.toJson(license), JsonObject.class);
      JsonObject licenseDataJsonObject = gson.fromJson(gson.toJson(licenseData), JsonObject.class);

      // If the rebuilt data has no signature, the one from the original data is copied in. A null
      // original data object makes this throw, which ends in the catch below.
      if (licenseData.getLicenseSignature() == null
          || licenseData.getLicenseSignature().isEmpty()) {
        licenseDataJsonObject.addProperty(
            "license_signature", license.getData().getLicenseSignature());
      }

      licenseJsonObject.add("data", licenseDataJsonObject);

      // Rebinding from the edited tree yields a License carrying the replaced data.
      License result = gson.fromJson(gson.toJson(licenseJsonObject), License.class);

      String signature = result.getServerSignature();
      String dataToVerify = result.getServerResponse();

      // Verification runs only when both signature and response are present. If either is missing,
      // the license passes unless forceSignatureV2Check is set.
      if (result.getServerSignature() != null && result.getServerResponse() != null) {
        boolean isValid = authorizationService.checkSignature(signature, dataToVerify);

        if (!isValid) {
          throw new ZallaVikException("data is not valid");
        }
      } else if (forceSignatureV2Check) {
        throw new ZallaVikException("data is not valid");
      }

      return result;
    } catch (Exception e) {
      throw new ZallaVikException();
    }
  }

  /**
   * With a null or empty server response, the existing data is returned unchanged. Otherwise the
   * response is read as a CheckResponse and converted through License.createFromCheck, and if that
   * fails it is parsed directly as LicenseData.
   */
  public LicenseData deserializeLicenseData(License license, String serverResponse) {
    if (serverResponse == null || serverResponse.isEmpty()) {
      return license.getData();
    }
    try {
      CheckResponse checkResponse = gson.fromJson(serverResponse, CheckResponse.class);
      return License.createFromCheck(license, checkResponse).getData();
    } catch (Exception ignored) {
      try {
        return gson.fromJson(serverResponse, LicenseData.class);
      } catch (Exception e) {
        throw new ZallaVikException();
      }
    }
  }
}
