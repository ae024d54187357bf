// Stand-in for React Native's bridge: a JS value of any type, handed to a native method.
package com.facebook.react.bridge;

public interface Dynamic {
    ReadableType getType();

    boolean asBoolean();

    double asDouble();

    String asString();
}
