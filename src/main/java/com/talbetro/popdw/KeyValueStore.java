/*
 * Static setter for string key/value pairs under a Context; nothing here reads values back.
 */
package com.talbetro.popdw;

import android.content.Context;

class KeyValueStore {
    /**
     * The body is empty, so calls return without storing anything.
     */
    public static void set(Context context, String key,
                           String value) {
    }
}
