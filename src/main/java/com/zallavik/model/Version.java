/*
 * Immutable product version string with its release date and time.
 */
package com.zallavik.model;

import java.time.ZonedDateTime;

import lombok.Value;

@Value
public class Version {

    String version;
    ZonedDateTime releaseDate;
}
