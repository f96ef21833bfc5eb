/*
 * Provides a LicenseClientAPI that makes no network calls: every endpoint throws the same
 * unchecked exception with a fixed offline message. Code holding this implementation in place of a
 * Feign client fails at its first server call instead of receiving empty or null results.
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
import com.zallavik.model.exceptions.ZallaVikException;

import feign.QueryMap;
import feign.Response;

import java.util.List;
import java.util.Map;

public class OfflineLicenseClientApi implements LicenseClientAPI {

    /**
     * Shared by every method, so callers can recognise an offline failure by this one message.
     */
    private static final String OFFLINE_MESSAGE = "Offline mode, cannot call APIs";

    /**
     * Activation, offline activation and deactivation all throw, so this class never produces
     * license data.
     */
    @Override
    public LicenseData activateLicence(ActivationRequest activationRequest) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public String activateOffline(final String requestKey) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public String deactivateOffline(final String licenseKey) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    /**
     * The V2 methods throw as well, so no Response is ever produced whose status a caller could
     * inspect.
     */
    @Override
    public Response activateLicenseV2(final ActivationRequest activationRequest) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public String deactivateLicence(final LicenseRequest licenseRequest) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public CheckResponse checkLicense(ActivationRequest request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public Response checkLicenseV2(final ActivationRequest request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public List<DeviceVariable> getVariables(LicenseRequest request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    /**
     * Even void tracking and consumption calls throw rather than silently doing nothing, so a
     * caller learns that the report was not sent.
     */
    @Override
    public void trackVariables(VariableRequest request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public void addConsumption(ConsumptionRequest request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public void addFeatureConsumption(FeatureConsumptionRequest request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public UnactivatedTrialLicense trialKey(TrialLicenseRequest request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public Product getProductDetails(ProductDetailsQuery params) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public List<Version> getProductVersions(@QueryMap final ProductVersionsQuery request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public InstallationFile getInstallationFile(@QueryMap final InstallationFileQuery request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public LicenseFeature checkLicenseFeature(FloatingFeatureReq params) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    /**
     * The parameter map is neither read nor changed.
     */
    @Override
    public SSOUrl ssoUrl(Map<String, String> params) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    @Override
    public List<UserLicense> userLicenses(UserLicensesRequest request) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }

    /**
     * Lookup methods throw rather than return an empty list, so an empty list can only come from a
     * real server response.
     */
    @Override
    public List<LicenseData> deviceLicenses(String hardwareId) {
        throw new ZallaVikException(OFFLINE_MESSAGE);
    }
}
