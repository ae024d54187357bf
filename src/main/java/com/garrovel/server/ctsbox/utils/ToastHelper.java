package com.garrovel.server.ctsbox.utils;

import android.widget.Toast;

import com.garrovel.server.ctsbox.MainApplication;

public final class ToastHelper {
    public static final ToastHelper instance;
    
    static {
        ToastHelper toastHelper = new ToastHelper();
        instance = toastHelper;
    }
    
    private ToastHelper() {
    }
    
    public final void showToast(String text) {
        // Duration 0 is Toast.LENGTH_SHORT. The application context lets this work without an
        // activity.
        Toast.makeText(MainApplication.Companion.getContext(), text, 0).show();
    }
}
