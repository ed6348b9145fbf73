package com.brasatix.hijab2go;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
