// Stand-in for React Native's bridge: a JS object as native code reads it.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.Map;

public interface ReadableMap {
    String getString(String name);

    Iterator<Map.Entry<String, Object>> getEntryIterator();
}
