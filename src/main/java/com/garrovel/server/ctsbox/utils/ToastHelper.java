package com.garrovel.server.ctsbox.utils;

import android.widget.Toast;

import com.garrovel.server.ctsbox.MainApplication;

public final class ToastHelper {
    public static final ToastHelper instance = new ToastHelper();
    
    private ToastHelper() {
    }
    
    public final void showToast(String text) {
        // The application context lets this work without an activity.
        Toast.makeText(MainApplication.Companion.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
