package com.zallavik;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class ZallaVikConfiguration extends BaseConfiguration {

    /**
     * When set, a licence without a server signature is refused.
     */
    private final boolean forceSignatureV2Check;
}
