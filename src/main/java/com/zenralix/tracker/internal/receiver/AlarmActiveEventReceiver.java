/*
 * Keeps a repeating alarm that broadcasts back to this receiver, and on each such broadcast asks
 * Tracker's ActiveTracker to record activity. startAlarm must be called to begin the cycle. Both
 * startAlarm and onReceive derive the action from the package name, which ties the alarm to the
 * check in onReceive.
 */
package com.zenralix.tracker.internal.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zenralix.tracker.ActiveTracker;
import com.zenralix.tracker.Tracker;
import com.zenralix.tracker.g.Logger;

public class AlarmActiveEventReceiver extends BroadcastReceiver {

    public static String getActionName(Context context) {
        // For a package named a.b this gives a.b.action.report.
        return context.getPackageName() + ".action" + ".report";
    }

    public static void startAlarm(Context context, long intervalMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmActiveEventReceiver.class);
        String actionName = getActionName(context);
        Logger.log("startAlarm action: " + actionName);
        intent.setAction(actionName);
        // Request code 1 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so a
        // later startAlarm replaces the earlier alarm and its interval rather than adding a second
        // one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The trigger time is the current time since boot, so the first broadcast fires at once.
        // The WAKEUP type wakes the device if it is asleep.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), intervalMillis, pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("AlarmActiveEventReceiver Action:" + intent.getAction());
        Logger.log("AlarmActiveEventReceiver ApplicationId:" + context.getPackageName());
        // Broadcasts with any other action are ignored, and so are ones that arrive while no
        // ActiveTracker exists.
        if (TextUtils.equals(intent.getAction(), getActionName(context))) {
            ActiveTracker activeTracker = Tracker.getActiveTracker();
            if (activeTracker != null) {
                Logger.log("AlarmActiveEventReceiver trackActive");
                activeTracker.trackActive();
            }
        }
    }

}
