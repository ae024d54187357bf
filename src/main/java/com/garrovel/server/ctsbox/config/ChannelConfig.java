/*
 * Gives the build's channel from the CHANNEL meta-data entry, or null when the manifest has none;
 * MainApplication must have run onCreate first.
 */
package com.garrovel.server.ctsbox.config;

import com.garrovel.server.ctsbox.MainApplication;

public final class ChannelConfig {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The channel setting from the manifest.
         */
        public final String getChannel() {
            return MainApplication.Companion.getMetaData("CHANNEL");
        }
    }
}
