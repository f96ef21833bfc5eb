/*
 * Immutable query for the licences of one user of a product.
 */
package com.zallavik.dto;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class UserLicensesRequest {

    String product;
    String username;
}
