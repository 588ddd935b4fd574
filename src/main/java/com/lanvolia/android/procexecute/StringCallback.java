/*
 * Receives the raw reply body, or an error text, as a String.
 */
package com.lanvolia.android.procexecute;

public interface StringCallback {
    void finish(String json);
}
