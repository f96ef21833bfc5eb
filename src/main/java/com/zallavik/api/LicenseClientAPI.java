/*
 * Declares the licensing server's HTTP endpoints for a Feign client. Each RequestLine gives the
 * verb and path. POST methods send their argument as the request body through the client's
 * encoder, and GET methods marked QueryMap flatten their argument into query parameters. Return
 * values are decoded from the response body, except in the V2 methods, which hand back the raw
 * Feign Response.
 */
package com.zallavik.api;

import com.zallavik.LicenseData;
import com.zallavik.dto.ActivationRequest;
import com.zallavik.dto.CheckResponse;
import com.zallavik.dto.ConsumptionRequest;
import com.zallavik.dto.FeatureConsumptionRequest;
import com.zallavik.dto.FloatingFeatureReq;
import com.zallavik.dto.LicenseRequest;
import com.zallavik.dto.TrialLicenseRequest;
import com.zallavik.dto.UnactivatedTrialLicense;
import com.zallavik.dto.UserLicensesRequest;
import com.zallavik.dto.VariableRequest;
import com.zallavik.dto.api.installation_file.query.InstallationFileQuery;
import com.zallavik.dto.api.product_details.query.ProductDetailsQuery;
import com.zallavik.dto.api.versions.query.ProductVersionsQuery;
import com.zallavik.model.DeviceVariable;
import com.zallavik.model.InstallationFile;
import com.zallavik.model.LicenseFeature;
import com.zallavik.model.Product;
import com.zallavik.model.SSOUrl;
import com.zallavik.model.UserLicense;
import com.zallavik.model.Version;

import feign.Headers;
import feign.Param;
import feign.QueryMap;
import feign.RequestLine;
import feign.Response;

import java.util.List;
import java.util.Map;

/**
 * Define API that is available for client
 */
public interface LicenseClientAPI {

    /**
     * activateLicence and activateLicenseV2 hit the same path: the first decodes the body into
     * LicenseData, and the second leaves status, headers and body to the caller.
     */
    @RequestLine("POST /activate_license")
    LicenseData activateLicence(final ActivationRequest activationRequest);

    @RequestLine("POST /activate_license")
    Response activateLicenseV2(final ActivationRequest activationRequest);

    @RequestLine("POST /deactivate_license")
    String deactivateLicence(final LicenseRequest licenseRequest);

    /**
     * This Content-Type header, also used by deactivateOffline, sends the string argument as a
     * plain-text body instead of JSON.
     */
    @RequestLine("POST /activate_offline")
    @Headers({"Content-Type: text/plain"})
    String activateOffline(String requestKey);

    @RequestLine("POST /deactivate_offline")
    @Headers({"Content-Type: text/plain"})
    String deactivateOffline(String licenseKey);

    /**
     * Same path as checkLicenseV2; the request object's fields travel as query parameters rather
     * than a body.
     */
    @RequestLine("GET /check_license")
    CheckResponse checkLicense(@QueryMap final ActivationRequest request);

    @RequestLine("GET /check_license")
    Response checkLicenseV2(@QueryMap final ActivationRequest request);

    @RequestLine("GET /versions")
    List<Version> getProductVersions(@QueryMap final ProductVersionsQuery request);

    @RequestLine("GET /installation_file")
    InstallationFile getInstallationFile(@QueryMap final InstallationFileQuery request);

    @RequestLine("GET /get_device_variables")
    List<DeviceVariable> getVariables(@QueryMap final LicenseRequest request);

    /**
     * Void return: the response body is not decoded.
     */
    @RequestLine("POST /track_device_variables")
    void trackVariables(final VariableRequest request);

    @RequestLine("POST /add_consumption")
    void addConsumption(final ConsumptionRequest request);

    @RequestLine("POST /add_feature_consumption")
    void addFeatureConsumption(final FeatureConsumptionRequest request);

    @RequestLine("GET /trial_key")
    UnactivatedTrialLicense trialKey(@QueryMap final TrialLicenseRequest request);

    @RequestLine("GET /product_details")
    Product getProductDetails(@QueryMap final ProductDetailsQuery params);

    @RequestLine("GET /check_license_feature")
    LicenseFeature checkLicenseFeature(@QueryMap final FloatingFeatureReq params);

    @RequestLine("GET /sso_url")
    SSOUrl ssoUrl(@QueryMap final Map<String, String> params);

    @RequestLine("GET /user_licenses")
    List<UserLicense> userLicenses(@QueryMap final UserLicensesRequest request);

    /**
     * The hardware id is expanded into the query string from the path template, not through a
     * QueryMap.
     */
    @RequestLine("GET /device_licenses?hardware_id={hardwareId}")
    List<LicenseData> deviceLicenses(@Param("hardwareId") String hardwareId);
}
