/*
 * Immutable wrapper for the licence data of one user licence.
 */
package com.zallavik.model;

import com.zallavik.LicenseData;

import lombok.Value;

@Value
public class UserLicense {

    LicenseData license;
}
