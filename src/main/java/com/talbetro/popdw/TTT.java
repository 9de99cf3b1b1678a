package com.talbetro.popdw;

import android.content.Context;

class TTT {
    /**
     * The body is empty, so calls return without storing anything.
     */
    public static void set(Context context, String key,
                           String value) {
    }
}
