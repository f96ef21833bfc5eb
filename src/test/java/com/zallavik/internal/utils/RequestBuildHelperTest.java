/*
 * Checks how RequestBuildHelper fills request builders. sharedBuilder takes the product code,
 * hardware ID and licence key from the configuration, the supplier and the identity, and
 * machineInfo adds only the machine values named in infoToStore. The first test calls
 * sharedBuilder and then machineInfo on one builder before building it. With storing off, the SDK
 * version is still expected while the hostname stays null, for both the online and the offline
 * builder.
 */
package com.zallavik.internal.utils;

import com.zallavik.ZallaVikConfiguration;
import com.zallavik.dto.ActivationRequest;
import com.zallavik.dto.OfflineRequest;
import com.zallavik.internal.hardware.MachineInfo;
import com.zallavik.model.InfoToStore;
import com.zallavik.model.LicenseIdentity;

import java.net.InetAddress;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class RequestBuildHelperTest {

    @Test
    void requestCarriesIdentityAndOnlyTheSelectedMachineValues() throws Exception {
        ZallaVikConfiguration configuration = configuration(true);
        ActivationRequest.ActivationRequestBuilder<?, ?> builder = ActivationRequest.builder();
        // The hardware ID comes from a lambda, so the test fixes it as hw-1 instead of reading the
        // real machine.
        RequestBuildHelper.sharedBuilder(configuration, () -> "hw-1", LicenseIdentity.builder().licenseKey("DEMO-KEY").build(), builder);
        RequestBuildHelper.machineInfo(new MachineInfo(), configuration, builder);
        ActivationRequest request = builder.build();

        assertEquals("demo", request.getProduct());
        assertEquals("hw-1", request.getHardwareId());
        assertEquals("DEMO-KEY", request.getLicenseKey());
        assertEquals("1.2.3", request.getSdkVer());
        // Expected values are read from the running machine, so these asserts hold on any host.
        assertEquals(InetAddress.getLocalHost().getHostName(), request.getOsHostname());
        assertEquals(System.getProperty("os.name") + " " + System.getProperty("os.version"), request.getOsVer());
        // MAC address and local IP are not in infoToStore, so they must stay null even though
        // storing is on.
        assertNull(request.getMacAddress());
        assertNull(request.getIpLocal());
    }

    @Test
    void nothingOfTheMachineIsStoredWhenStoringIsOff() {
        ActivationRequest.ActivationRequestBuilder<?, ?> builder = ActivationRequest.builder();
        RequestBuildHelper.machineInfo(new MachineInfo(), configuration(false), builder);
        OfflineRequest.OfflineRequestBuilder offline = OfflineRequest.builder();
        RequestBuildHelper.machineInfoOffline(new MachineInfo(), configuration(false), offline);

        // The SDK version is expected even with storing off, so it is not treated as machine info.
        assertEquals("1.2.3", builder.build().getSdkVer());
        assertNull(builder.build().getOsHostname());
        assertNull(offline.build().getOsHostname());
    }

    /**
     * Selects only HOSTNAME and OS_VERSION, so the tests can tell selected values from unselected
     * ones.
     */
    private static ZallaVikConfiguration configuration(boolean storeMachineInfo) {
        return ZallaVikConfiguration.builder().productCode("demo").sdkVersion("1.2.3")
                .storeMachineInfo(storeMachineInfo).infoToStore(EnumSet.of(InfoToStore.HOSTNAME, InfoToStore.OS_VERSION))
                .build();
    }
}
