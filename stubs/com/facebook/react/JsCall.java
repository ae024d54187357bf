// Part of the React Native host stand-in: one call from the JS side and the answer it gets back,
// through the promise or callback that the bridge hands the native method.
package com.facebook.react;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;

import java.util.Arrays;

public class JsCall implements Promise, Callback {
    private volatile boolean done;
    private volatile Object value;
    private volatile String code;
    private volatile Throwable error;

    public boolean isDone() {
        return done;
    }

    public Object getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }

    public Throwable getError() {
        return error;
    }

    /**
     * A later resolve or reject here replaces the answer, whereas React Native's promise settles
     * once and ignores later calls.
     */
    @Override
    public void resolve(Object value) {
        this.value = value;
        done = true;
    }

    @Override
    public void reject(Throwable throwable) {
        reject(null, throwable);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        this.code = code;
        this.error = throwable;
        done = true;
    }

    @Override
    public void invoke(Object... args) {
        resolve(args.length == 1 ? args[0] : Arrays.asList(args));
    }

    @Override
    public String toString() {
        if (!done) {
            return "pending";
        }
        return error == null ? "resolved " + value : "rejected " + (code == null ? "" : code + " ") + error;
    }
}
