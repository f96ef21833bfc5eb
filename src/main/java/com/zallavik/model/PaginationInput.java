/*
 * Immutable limit/offset pair; toBuilder copies it with changed fields.
 */
package com.zallavik.model;

import lombok.Builder;
import lombok.Data;

@Builder(toBuilder = true)
@Data
public final class PaginationInput {

    /**
     * Boxed, so either bound may be null.
     */
    private final Long limit;
    private final Long offset;
}
