// Stand-in for React Native's bridge: a Dynamic over a JS value held in Java.
package com.facebook.react.bridge;

import java.util.List;

public class DynamicFromObject implements Dynamic {
    private final Object value;

    public DynamicFromObject(Object value) {
        this.value = value;
    }

    @Override
    public ReadableType getType() {
        if (value == null) {
            return ReadableType.Null;
        }
        if (value instanceof Boolean) {
            return ReadableType.Boolean;
        }
        if (value instanceof Number) {
            return ReadableType.Number;
        }
        if (value instanceof String) {
            return ReadableType.String;
        }
        // Any non-List value counts as a Map here; React Native's version checks ReadableMap and
        // ReadableArray.
        return value instanceof List ? ReadableType.Array : ReadableType.Map;
    }

    @Override
    public boolean asBoolean() {
        return (Boolean) value;
    }

    @Override
    public double asDouble() {
        return ((Number) value).doubleValue();
    }

    @Override
    public String asString() {
        return (String) value;
    }
}
