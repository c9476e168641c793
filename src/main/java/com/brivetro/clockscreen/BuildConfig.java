package com.brivetro.clockscreen;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
