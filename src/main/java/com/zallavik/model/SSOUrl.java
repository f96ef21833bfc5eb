/*
 * Immutable wrapper holding one single sign-on URL as text.
 */
package com.zallavik.model;

import lombok.Value;

@Value
public class SSOUrl {

    String url;
}
