// Stand-in for React Native's bridge: marks an interface that native code calls on the JS side.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
