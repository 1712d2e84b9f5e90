package com.evdavo.sextips;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
