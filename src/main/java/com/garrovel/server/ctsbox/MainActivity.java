/*
 * Hosts the React Native UI and starts the support helper with this activity.
 */
package com.garrovel.server.ctsbox;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.garrovel.server.ctsbox.utils.AIHelpManager;

public class MainActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the activity is set up before it is handed over.
        AIHelpManager.instance.init(this);
    }
}
