/*
 * Binds to Google Play services' ad-id service and reads the advertising id through a raw binder
 * transaction. The connection callback completes a future, and the calling thread waits on that
 * future for up to ten seconds. The request parcel is then written and the reply read in order:
 * the interface token goes first, then any remote exception, then the id string. Both parcels and
 * the binding are released on every path.
 */
package org.cocos2dx.javascript.akinter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' ad-id service. Not for the main thread:
 * it waits for the service's connection.
 */
public class AdvertisingIdClient {

    public static String getGoogleAdId(Context context) throws Exception {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        CompletableFuture<IBinder> connected = new CompletableFuture<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected.complete(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Fails with a timeout if no connection arrives within ten seconds; when binding was
            // refused, the wait is skipped and the IOException below is thrown.
            IBinder binder = bound ? connected.get(10, TimeUnit.SECONDS) : null;
            if (binder == null) {
                throw new IOException("Google Play services' ad-id service is not available");
            }
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the id string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            data.recycle();
            reply.recycle();
            // Runs on failure as well, so the binding does not outlive the call.
            context.unbindService(connection);
        }
    }
}
