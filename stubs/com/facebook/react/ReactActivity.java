// Stand-in for React Native's host: the activity that shows the JS app and tells the host that it
// is in front.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
    /**
     * This is private here, whereas React Native's ReactActivity makes it protected so subclasses
     * can override it.
     */
    private ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactNativeHost().getReactContext().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getReactNativeHost().getReactContext().getCurrentActivity() == this) {
            getReactNativeHost().getReactContext().setCurrentActivity(null);
        }
    }
}
