// Stand-in for React Native's bridge: a JS array held in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {
    private final List<Object> values = new ArrayList<>();

    @Override
    public void pushInt(int value) {
        // Keeps an Integer, unlike React Native's Double.
        values.add(value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
