/*
 * Writes a ZonedDateTime with toString and reads it back with ZonedDateTime.parse, passing JSON
 * null through both ways.
 */
package com.zallavik.internal.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.time.ZonedDateTime;

/**
 * Reads and writes dates as ISO-8601 text, such as 2026-01-31T10:15:30Z.
 */
public class ZonedDateTimeAdapter extends TypeAdapter<ZonedDateTime> {

    @Override
    public void write(JsonWriter out, ZonedDateTime value) throws IOException {
        out.value(value == null ? null : value.toString());
    }

    @Override
    public ZonedDateTime read(JsonReader in) throws IOException {
        // A JSON null must be consumed with nextNull, or the reader stays on it and the next read
        // fails.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Text needs an offset, as in 2027-01-01T00:00:00Z; text without one throws
        // DateTimeParseException.
        return ZonedDateTime.parse(in.nextString());
    }
}
