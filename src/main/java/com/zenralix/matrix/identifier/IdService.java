/*
 * One IdService serves one readId call. bindService delivers the binder to onServiceConnected, the
 * queue hands it to the thread blocked in readId, and a raw transact then reads the string reply.
 * Connection callbacks arrive on the main thread, so readId must run elsewhere or it waits out the
 * whole timeout.
 */
package com.zenralix.matrix.identifier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Asks a device id service over its binder interface: binds, calls its first method, which gives
 * the id, and unbinds.
 */
final class IdService implements ServiceConnection {
    /**
     * A thread-safe hand-off from the callback thread to the waiting caller.
     */
    private final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>();

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service != null) {
            binders.offer(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Null when the device has no such service or it does not answer within the timeout.
     */
    static String readId(Context context, Intent intent, String descriptor, long timeoutMillis) throws Exception {
        // No service matches the intent, so no bind is tried.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        IdService connection = new IdService();
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Null after timeoutMillis; an interrupt throws InterruptedException to the caller.
            IBinder binder = connection.binders.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (binder == null) {
                return null;
            }
            // The service checks this token against its own interface name.
            data.writeInterfaceToken(descriptor);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply.
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            context.unbindService(connection);
        }
    }
}
