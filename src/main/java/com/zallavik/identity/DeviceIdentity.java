package com.zallavik.identity;

/**
 * Names the device a licence is activated on; the caller hands its own in.
 */
public interface DeviceIdentity {

    String getDeviceId();
}
