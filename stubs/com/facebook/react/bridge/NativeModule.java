// Stand-in for React Native's bridge (not served in a form that runs on the JVM): called members only.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
