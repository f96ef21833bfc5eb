/*
 * Immutable version string of an installation file and its download URL.
 */
package com.zallavik.model;

import lombok.Value;

@Value
public class InstallationFile {

    String version;
    String url;
}
