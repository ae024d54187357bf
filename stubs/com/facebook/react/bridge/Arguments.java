// Stand-in for React Native's bridge: creates the maps and arrays that cross the bridge.
package com.facebook.react.bridge;

import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap(Collections.emptyMap());
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    /** As with the bridge's own maps, reading a string under a key that JS did not send throws. */
    public static ReadableMap makeNativeMap(Map<String, Object> values) {
        return new JavaOnlyMap(values) {
            @Override
            public String getString(String name) {
                if (!values.containsKey(name)) {
                    // React Native's native map throws NoSuchKeyException here; this stub throws
                    // NoSuchElementException instead.
                    throw new NoSuchElementException(name);
                }
                return super.getString(name);
            }
        };
    }
}
