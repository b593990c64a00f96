package com.galsato.cardv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
