/*
 * Checks that Base64Codec pads when encoding and decodes text with padding missing ("QQ") or with
 * one "=" too many.
 */
package com.zallavik.utils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class Base64CodecTest {

    @Test
    void decodesWithMissingOrExtraPadding() {
        assertEquals("QQ==", Base64Codec.encodeToString("A"));
        assertEquals("A", Base64Codec.decodeToString("QQ"));
        assertEquals("A", Base64Codec.decodeToString("QQ==="));
    }
}
