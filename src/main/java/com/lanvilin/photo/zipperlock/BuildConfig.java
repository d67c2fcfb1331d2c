package com.lanvilin.photo.zipperlock;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
