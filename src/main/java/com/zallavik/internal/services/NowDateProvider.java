package com.zallavik.internal.services;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The HTTP date of now, such as "Tue, 3 Jun 2008 11:05:30 GMT".
 */
public class NowDateProvider implements DateProvider {

    @Override
    public String getFormattedDate() {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC));
    }
}
