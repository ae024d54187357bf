/*
 * A single instance whose onPolicyAccepted clears both flags in PrivacyPolicy. The flags are
 * persisted, so the ids stay readable after restarts.
 */
package com.garrovel.server.ctsbox.config;

import com.garrovel.server.ctsbox.MainApplication;
import com.zenralix.matrix.PrivacyPolicy;

public final class PolicyStateManager {
    public static final PolicyStateManager INSTANCE = new PolicyStateManager();

    private PolicyStateManager() {
    }

    /**
     * Lets the device-id library read the ids that the policy covers.
     */
    public final void onPolicyAccepted() {
        // Needs MainApplication.onCreate to have set the context.
        PrivacyPolicy.setRestricted(MainApplication.Companion.getContext(), false);
        PrivacyPolicy.setAndroidIdRestricted(MainApplication.Companion.getContext(), false);
    }
}
