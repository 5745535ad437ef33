package com.telvilin.xidada;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
