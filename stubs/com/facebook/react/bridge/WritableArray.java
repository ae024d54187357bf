// Stand-in for React Native's bridge: a JS array that native code builds.
package com.facebook.react.bridge;

public interface WritableArray {
    void pushInt(int value);
}
