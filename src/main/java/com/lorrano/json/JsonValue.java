/*
 * Shared base type; isObject answers false unless a subclass overrides it.
 */
package com.lorrano.json;

/**
 * Base of the values JsonReader and JsonObject hold.
 */
public abstract class JsonValue {

    public boolean isObject() {
        return false;
    }
}
