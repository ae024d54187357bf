// Stand-in for React Native's bridge: the types a JS value can have.
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
