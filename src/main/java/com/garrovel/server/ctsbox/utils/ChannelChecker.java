/*
 * Decides from the build channel whether the app is a test build.
 */
package com.garrovel.server.ctsbox.utils;

import com.garrovel.server.ctsbox.config.ChannelConfig;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ChannelChecker {
    public static final ChannelChecker instance = new ChannelChecker();
    
    private ChannelChecker() {
    }
    
    public final boolean isTestBuild() {
        // "A0" matches only exactly, while the prefix "test" matches in any case. So "TEST_1"
        // counts as a test build and "a0" does not.
        return Intrinsics.areEqual(ChannelConfig.Companion.getChannel(), "A0") || StringsKt.startsWith(ChannelConfig.Companion.getChannel(), "test", true);
    }
}
