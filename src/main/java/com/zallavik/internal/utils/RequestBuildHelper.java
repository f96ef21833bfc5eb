/*
 * Fills Lombok request builders from configuration, device identity, license identity and machine
 * data, so several request types share one mapping. prepareBuilder creates a LicenseRequest
 * builder and fills the common identity fields through sharedBuilder. machineInfo and
 * machineInfoOffline then add application and machine details to activation and offline builders.
 * Machine details are added only when the configuration enables storing machine info, and each one
 * only when its InfoToStore flag is in the configured set.
 */
package com.zallavik.internal.utils;

import com.zallavik.BaseConfiguration;
import com.zallavik.dto.ActivationRequest;
import com.zallavik.dto.LicenseRequest;
import com.zallavik.dto.OfflineRequest;
import com.zallavik.identity.DeviceIdentity;
import com.zallavik.internal.hardware.MachineInfo;
import com.zallavik.model.InfoToStore;
import com.zallavik.model.LicenseIdentity;

import java.util.Set;

import lombok.experimental.UtilityClass;

@UtilityClass
public class RequestBuildHelper {

    public static LicenseRequest.LicenseRequestBuilder<?, ?> prepareBuilder(BaseConfiguration baseConfiguration, DeviceIdentity identityProvider, LicenseIdentity identity) {
        LicenseRequest.LicenseRequestBuilder<?, ?> builder = LicenseRequest.builder();
        sharedBuilder(baseConfiguration, identityProvider, identity, builder);
        return builder;
    }

    /**
     * The builder is passed in with wildcard type parameters, so builders of LicenseRequest
     * subclasses can be filled as well. Nothing is built or returned here, and the caller calls
     * build.
     */
    public static void sharedBuilder(BaseConfiguration baseConfiguration, DeviceIdentity identityProvider, LicenseIdentity identity, LicenseRequest.LicenseRequestBuilder<?, ?> builder) {
        builder.product(baseConfiguration.getProductCode())
                .hardwareId(identityProvider.getDeviceId())
                .licenseKey(identity.getLicenseKey())
                .username(identity.getUsername())
                .licenseId(identity.getLicenseId());
    }

    public static void machineInfo(MachineInfo machine, BaseConfiguration baseConfiguration, ActivationRequest.ActivationRequestBuilder<?, ?> builder) {
        // App name, app and SDK versions, and the VM flag are set unconditionally, before the
        // storeMachineInfo check.
        builder.appName(baseConfiguration.getAppName())
                .appVer(baseConfiguration.getAppVersion())
                .sdkVer(baseConfiguration.getSdkVersion())
                .isVm(machine.isVM());

        if (!baseConfiguration.isStoreMachineInfo()) {
            return;
        }

        // Each field is opt-in: a set holding only HOSTNAME adds osHostname and leaves IP, MAC, OS
        // version and VM info unset.
        Set<InfoToStore> infoToStore = baseConfiguration.getInfoToStore();
        if (infoToStore.contains(InfoToStore.IP_ADDRESS)) {
            builder.ipLocal(machine.getIpAddresses());
        }
        if (infoToStore.contains(InfoToStore.MAC_ADDRESS)) {
            builder.macAddress(machine.getMacAddress());
        }
        if (infoToStore.contains(InfoToStore.HOSTNAME)) {
            builder.osHostname(machine.getHostname());
        }
        if (infoToStore.contains(InfoToStore.OS_VERSION)) {
            builder.osVer(machine.getOsVersion());
        }
        if (infoToStore.contains(InfoToStore.VM_INFO)) {
            builder.vmInfo(machine.getVmInfo());
        }
    }

    /**
     * Uses the same opt-in rules as machineInfo but sets no app or SDK fields, no VM flag and no
     * VM_INFO data.
     */
    public static void machineInfoOffline(MachineInfo machine, BaseConfiguration baseConfiguration, OfflineRequest.OfflineRequestBuilder builder) {
        if (!baseConfiguration.isStoreMachineInfo()) {
            return;
        }

        Set<InfoToStore> infoToStore = baseConfiguration.getInfoToStore();
        if (infoToStore.contains(InfoToStore.IP_ADDRESS)) {
            builder.ipLocal(machine.getIpAddresses());
        }
        if (infoToStore.contains(InfoToStore.MAC_ADDRESS)) {
            builder.macAddress(machine.getMacAddress());
        }
        if (infoToStore.contains(InfoToStore.HOSTNAME)) {
            builder.osHostname(machine.getHostname());
        }
        if (infoToStore.contains(InfoToStore.OS_VERSION)) {
            builder.osVer(machine.getOsVersion());
        }
    }
}
