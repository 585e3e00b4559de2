package com.star.love;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
