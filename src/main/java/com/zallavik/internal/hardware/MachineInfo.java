package com.zallavik.internal.hardware;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What is sent about this machine, read from its network interfaces and system properties.
 */
public class MachineInfo {

    /**
     * MAC address prefixes that hypervisors give their virtual network cards.
     */
    private static final Map<String, String> VM_MAC_PREFIXES = Map.of(
            "00:05:69", "VMware", "00:0C:29", "VMware", "00:50:56", "VMware",
            "08:00:27", "VirtualBox", "00:15:5D", "Hyper-V", "52:54:00", "QEMU/KVM", "00:16:3E", "Xen");

    public boolean isVM() {
        return getVmInfo() != null;
    }

    /**
     * The hypervisor that the MAC address points to, or null on real hardware.
     */
    public String getVmInfo() {
        final String mac = getMacAddress();
        return mac == null ? null : VM_MAC_PREFIXES.get(mac.substring(0, 8));
    }

    /**
     * The addresses of the interfaces that are up, loopback aside, comma separated.
     */
    public String getIpAddresses() {
        return interfaces()
                .flatMap(NetworkInterface::inetAddresses)
                .map(InetAddress::getHostAddress)
                .collect(Collectors.joining(","));
    }

    /**
     * The hardware address of the first interface that is up and has one, as 00:1A:2B:3C:4D:5E.
     */
    public String getMacAddress() {
        return interfaces()
                .map(MachineInfo::hardwareAddress)
                .filter(mac -> mac != null && mac.length == 6)
                .findFirst()
                .map(mac -> {
                    final StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        text.append(text.length() == 0 ? "" : ":").append(String.format("%02X", b));
                    }
                    return text.toString();
                })
                .orElse(null);
    }

    public String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public String getOsVersion() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version");
    }

    private static Stream<NetworkInterface> interfaces() {
        try {
            return NetworkInterface.networkInterfaces().filter(MachineInfo::isUpAndNotLoopback);
        } catch (SocketException e) {
            return Stream.empty();
        }
    }

    private static boolean isUpAndNotLoopback(NetworkInterface networkInterface) {
        try {
            return networkInterface.isUp() && !networkInterface.isLoopback();
        } catch (SocketException e) {
            return false;
        }
    }

    private static byte[] hardwareAddress(NetworkInterface networkInterface) {
        try {
            return networkInterface.getHardwareAddress();
        } catch (SocketException e) {
            return null;
        }
    }
}
