// Stand-in for React Native's host, which runs the JS app. It creates the context and the modules
// of every package once, and plays the JS side: call() reaches a module's @ReactMethod by the
// names that JS uses, as the bridge does, and getJsEvents() lists what native code emitted to JS.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
    private final Application application;
    private final List<Object[]> jsEvents = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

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

    /**
     * Calls module.method(args) as JS would: a Java map becomes a ReadableMap, and a last Promise
     * or Callback parameter gets the returned JsCall, which keeps the answer; null for a method
     * that answers nothing.
     */
    @SuppressWarnings("unchecked")
    public JsCall call(String module, String method, Object... args) throws Exception {
        NativeModule target = getModule(module);
        if (target == null) {
            throw new NoSuchMethodException("no native module " + module);
        }
        JsCall answer = new JsCall();
        for (Method candidate : target.getClass().getMethods()) {
            Class<?>[] types = candidate.getParameterTypes();
            boolean replies = types.length > 0
                    && (types[types.length - 1] == Promise.class || types[types.length - 1] == Callback.class);
            if (!candidate.getName().equals(method) || !candidate.isAnnotationPresent(ReactMethod.class)
                    || types.length != args.length + (replies ? 1 : 0)) {
                continue;
            }
            Object[] values = Arrays.copyOf(args, types.length);
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof Map) {
                    values[i] = Arguments.makeNativeMap((Map<String, Object>) args[i]);
                }
            }
            if (replies) {
                values[args.length] = answer;
            }
            candidate.invoke(target, values);
            return replies ? answer : null;
        }
        throw new NoSuchMethodException(module + "." + method);
    }
}
