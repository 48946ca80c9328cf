package com.mivorio.dev662530.app985422;

/**
 * Settings handed to the ad service (see AdLoader) with each request.
 */
public final class AdConfig {

    private AdConfig() {
    }

    /**
     * Where on a screen an ad goes.
     */
    public enum Placement {
        CONTENT
    }
}
