/*
 * Machine details that can be picked for sending through the configuration's infoToStore set.
 */
package com.zallavik.model;

public enum InfoToStore {
    IP_ADDRESS,
    MAC_ADDRESS,
    HOSTNAME,
    OS_VERSION,
    VM_INFO
}
