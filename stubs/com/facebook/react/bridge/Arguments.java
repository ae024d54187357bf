// Stand-in for React Native's bridge: creates the maps and arrays that cross the bridge.
package com.facebook.react.bridge;

import java.util.Collections;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap(Collections.emptyMap());
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }

    public static ReadableMap makeNativeMap(Map<String, Object> values) {
        return new JavaOnlyMap(values);
    }
}
