package com.welravio.app.digitalcity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
