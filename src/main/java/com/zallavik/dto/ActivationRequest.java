/*
 * Activation body: the shared licence fields plus app and machine details, which Example fills
 * through RequestBuildHelper.machineInfo.
 */
package com.zallavik.dto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class ActivationRequest extends LicenseRequest {

    private final String appName;
    private final String appVer;
    private final String sdkVer;
    private final boolean isVm;
    private final String ipLocal;
    private final String macAddress;
    private final String osHostname;
    private final String osVer;
    private final String vmInfo;
}
