package com.zallavik.internal.services;

/**
 * Gives the request date that is sent in the Date header and signed with it.
 */
public interface DateProvider {

    String getFormattedDate();
}
