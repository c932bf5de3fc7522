package com.selritra;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
