// Stand-in for React Native's host, which runs the JS app. It creates the context and the modules
// of every package once, and plays the JS side: call() reaches a module's @ReactMethod by the
// names that JS uses, as the bridge does, and getJsEvents() lists what native code emitted to JS.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ReactNativeHost {
    private final Application application;
    private final List<Object[]> jsEvents = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * Here the context and modules are built on the first caller's thread. React Native builds
     * them in the background after loading the JS bundle.
     */
    public synchronized ReactApplicationContext getReactContext() {
        if (reactContext == null) {
            reactContext = new ReactApplicationContext(application, jsEvents);
            for (ReactPackage reactPackage : getPackages()) {
                for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                    modules.put(module.getName(), module);
                }
            }
        }
        return reactContext;
    }

    public NativeModule getModule(String name) {
        getReactContext();
        return modules.get(name);
    }

    public List<Object[]> getJsEvents() {
        return jsEvents;
    }

    /** The parameter classes that the bridge can fill from JS values. */
    private static final List<Class<?>> BRIDGE_TYPES = Arrays.asList(boolean.class, Boolean.class, double.class,
            Double.class, float.class, Float.class, int.class, Integer.class, String.class, ReadableMap.class,
            Dynamic.class, Callback.class, Promise.class);

    /**
     * Calls module.method(args) as JS would: a Java map becomes a ReadableMap, a value for a
     * Dynamic parameter is wrapped, and a last Promise or Callback parameter gets the returned
     * JsCall, which keeps the answer; null for a method that answers nothing. As in the bridge, a
     * module with two methods of one name, or a parameter of another class, fails the call.
     */
    @SuppressWarnings("unchecked")
    public JsCall call(String module, String method, Object... args) throws Exception {
        NativeModule target = getModule(module);
        if (target == null) {
            throw new NoSuchMethodException("no native module " + module);
        }
        Set<String> names = new HashSet<>();
        Method found = null;
        for (Method candidate : target.getClass().getMethods()) {
            if (!candidate.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            if (!names.add(candidate.getName())) {
                throw new IllegalArgumentException("Java Module " + module + " method name already registered: " + candidate.getName());
            }
            if (candidate.getName().equals(method)) {
                found = candidate;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(module + "." + method);
        }
        Class<?>[] types = found.getParameterTypes();
        boolean replies = types.length > 0
                && (types[types.length - 1] == Promise.class || types[types.length - 1] == Callback.class);
        if (types.length != args.length + (replies ? 1 : 0)) {
            throw new IllegalArgumentException(module + "." + method + " got " + args.length + " arguments");
        }
        JsCall answer = new JsCall();
        Object[] values = Arrays.copyOf(args, types.length);
        for (int i = 0; i < types.length; i++) {
            // ReadableArray is missing from this list, although React Native's bridge accepts it.
            if (!BRIDGE_TYPES.contains(types[i])) {
                throw new RuntimeException("Got unknown argument class: " + types[i].getSimpleName());
            }
            if (types[i] == Dynamic.class) {
                values[i] = new DynamicFromObject(args[i]);
            } else if (i < args.length && args[i] instanceof Map) {
                values[i] = Arguments.makeNativeMap((Map<String, Object>) args[i]);
            }
        }
        if (replies) {
            values[args.length] = answer;
        }
        // The method runs on the caller's thread before call() returns. React Native's bridge runs
        // @ReactMethods on its native-modules thread instead.
        found.invoke(target, values);
        return replies ? answer : null;
    }
}
