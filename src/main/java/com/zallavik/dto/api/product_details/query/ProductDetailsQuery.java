/*
 * Immutable query naming the product whose details are wanted.
 */
package com.zallavik.dto.api.product_details.query;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ProductDetailsQuery {

    String product;
}
