package com.ex.satinfo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
