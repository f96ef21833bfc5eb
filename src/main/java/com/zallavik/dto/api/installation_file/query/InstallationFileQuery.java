/*
 * Immutable query for the installation file of one product version.
 */
package com.zallavik.dto.api.installation_file.query;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class InstallationFileQuery {

    String product;
    String version;
}
