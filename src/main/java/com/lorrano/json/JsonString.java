/*
 * Wraps a string as a JSON value; toString gives back the raw string, without quotes.
 */
package com.lorrano.json;

/**
 * A string value, kept as given.
 */
public class JsonString extends JsonValue {
    private String value;

    public JsonString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
