// Stand-in for React Native's bridge: the app's context as the modules see it. The host tells it
// which activity is in front; calls on a JS module reach the JS side as a list of their arguments.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.List;

public class ReactApplicationContext extends ContextWrapper {
    private final List<Object[]> jsSide;
    private volatile Activity currentActivity;

    public ReactApplicationContext(Context base, List<Object[]> jsSide) {
        super(base);
        this.jsSide = jsSide;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Nothing reaches JavaScript: any call on the proxy, whatever its method, only appends
            // its argument array.
            jsSide.add(args);
            return null;
        }));
    }
}
