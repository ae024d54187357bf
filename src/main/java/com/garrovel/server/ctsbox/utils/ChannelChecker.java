package com.garrovel.server.ctsbox.utils;

import com.garrovel.server.ctsbox.config.ChannelConfig;

import e.c0.o;
import e.x.d.l;

/**
 * The one instance is the only way to call isTestBuild.
 */
public final class ChannelChecker {
    public static final ChannelChecker instance = new ChannelChecker();
    
    private ChannelChecker() {
    }
    
    public final boolean isTestBuild() {
        // The channel is read separately for each of the two checks.
        return l.a(ChannelConfig.Companion.getChannel(), "A0") || o.z(ChannelConfig.Companion.getChannel(), "test", true);
    }
}
