package com.talbetro.popdw;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
