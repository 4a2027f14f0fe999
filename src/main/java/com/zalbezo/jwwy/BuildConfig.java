package com.zalbezo.jwwy;

/**
 * The build's settings, read by Sdk.getCustom() and Sdk.isZF() through reflection.
 */
public final class BuildConfig {
    public static final String FLAVOR = "eyoutra";
    public static final String CUSTOM = "gp";
}
