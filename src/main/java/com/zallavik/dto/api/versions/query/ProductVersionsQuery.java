/*
 * Immutable query naming the product whose versions are listed.
 */
package com.zallavik.dto.api.versions.query;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ProductVersionsQuery {

    String product;
}
