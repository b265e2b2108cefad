/*
 * Android service that takes three intent actions: SEND, LOGOUT and RECEIVE. Bundles that arrive
 * split into chunks are joined back into one bundle before they are used. SEND bundles go to a
 * bound IAidlService, or wait in a queue until the binding connects and the queue is flushed.
 * RECEIVE bundles are decoded into messages: requests go to RequestRouter marked as coming over
 * AIDL, and everything else goes to AidlAgent as a response. Binding is started in onCreate and
 * again whenever a SEND arrives while no connection is held.
 */
package com.selrovel.protocol.android;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.selrovel.protocol.IAidlService;
import com.selrovel.protocol.core.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BundleCodec;
import unnamed.IoUtils;
import unnamed.Message;
import unnamed.Request2;
import unnamed.RequestFlags;
import unnamed.Response2;
import unnamed.RequestRouter;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ReceiveService extends Service implements Constants {

    /**
     * Set by the connection callback and cleared on disconnect. While it is null, SEND bundles are
     * queued instead of sent.
     */
    IAidlService aidlService;
    /**
     * Bundles waiting for the connection. They are sent and cleared in onServiceConnected.
     */
    final List<Bundle> pending = new ArrayList<Bundle>();
    /**
     * Partly received chunked bundles, keyed by their "bundle-id". An entry is removed once its
     * payload has been joined.
     */
    Map<String, BundleCodec.BundleChunk> bundleChunkMap = new HashMap<String, BundleCodec.BundleChunk>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gets the default return with no handling.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String action = intent.getAction();
        try {
            if (AidlAgent.Action.SEND.name().equals(action)) {
                Bundle bundle = intent.getExtras();
                BundleCodec.BundleChunk chunk = receiveBundle(bundle);
                if (chunk != null) {
                    // More chunks of this bundle are still due, so nothing is forwarded yet.
                    if (chunk.isPending()) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                    // Continue with the reassembled bundle, which carries the joined payload.
                    bundle = chunk.bundle;
                }
                if (aidlService == null) {
                    pending.add(bundle);
                    bindService();
                } else {
                    aidlService.send(bundle);
                }
            } else if (AidlAgent.Action.LOGOUT.name().equals(action)) {
                // A logout with no connection is ignored rather than queued.
                if (aidlService != null) {
                    aidlService.logout();
                }
            } else if (AidlAgent.Action.RECEIVE.name().equals(action)) {
                Bundle bundle = intent.getExtras();
                BundleCodec.BundleChunk chunk = receiveBundle(bundle);
                if (chunk != null) {
                    if (chunk.isPending()) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                    bundle = chunk.bundle;
                }
                handleMessage(BundleCodec.decode(bundle));
            }
        } catch (RemoteException e) {
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns null for a bundle without "bundle-id", so the caller uses that bundle as it is.
     * Otherwise it returns the shared chunk state for that id.
     */
    private BundleCodec.BundleChunk receiveBundle(Bundle bundle) {
        BundleCodec.BundleChunk bundleChunk = null;
        if (bundle.containsKey("bundle-id")) {
            String bid = bundle.getString("bundle-id");
            int seq = bundle.getInt("bundle-seq");
            byte[] payload = bundle.getByteArray("payload");
            bundleChunk = bundleChunkMap.get(bid);
            if (bundleChunk == null) {
                bundleChunk = new BundleCodec.BundleChunk();
                bundleChunkMap.put(bid, bundleChunk);
            }
            // Only the chunk that carries "bundle-total" supplies the total and the bundle that
            // will receive the joined payload.
            if (bundle.containsKey("bundle-total")) {
                int total = bundle.getInt("bundle-total");
                bundleChunk.bundle = bundle;
                bundleChunk.total = total;
            }
            bundleChunk.addChunk(seq, payload);
            // Once isPending reports false, the chunks are written out in list order. For example,
            // chunks of 4, 4 and 2 bytes give a 10-byte "payload".
            if (!bundleChunk.isPending()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (int i = 0; i < bundleChunk.chunks.size(); i++) {
                    try {
                        baos.write(bundleChunk.chunks.get(i));
                    } catch (IOException ignored) {
                    }
                }
                bundleChunk.bundle.putByteArray("payload", baos.toByteArray());
                IoUtils.close(baos);
                // Dropping the entry lets a later bundle reuse the same id.
                bundleChunkMap.remove(bid);
            }
        }
        return bundleChunk;
    }

    private void handleMessage(Message message) {
        if (message instanceof Request2) {
            // Marks the request as having arrived over AIDL before it is routed.
            message.attr(RequestFlags.FROM_AIDL).set(true);
            RequestRouter.dispatch((Request2) message);
        } else {
            // Any message that is not a Request2 is cast and treated as a response.
            AidlAgent.onResponse((Response2) message);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindService();
    }

    private void bindService() {
        Intent intent = new Intent(IAidlService.class.getName());
        // Prefers the first package that exports a service for the IAidlService action, and falls
        // back to this app's own package when none is found.
        List<ResolveInfo> hosts = getPackageManager().queryIntentServices(intent, 0);
        intent.setPackage(hosts.isEmpty() ? getPackageName() : hosts.get(0).serviceInfo.packageName);
        // The result is only logged. A failed bind leaves aidlService null, so SEND bundles keep
        // queuing.
        boolean r = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        if (r) {
            android.util.Log.d("lwp", "bind success");
        } else {
            android.util.Log.d("lwp", "bind failed");
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            android.util.Log.d("lwp", String.format("connected to %s %s", name.getClassName(), name.getPackageName()));
            aidlService = IAidlService.Stub.asInterface(service);
            // Bundles queued before the connection are sent in arrival order. One whose send
            // throws is logged and then dropped by the clear.
            synchronized (pending) {
                for (Bundle bundle : pending) {
                    try {
                        aidlService.send(bundle);
                    } catch (RemoteException e) {
                        android.util.Log.d("lwp", "remove exception", e);
                    }
                }
                pending.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            android.util.Log.d("lwp", String.format("disconnected to %s %s", name.getClassName(), name.getPackageName()));
            // Later SEND intents will queue and trigger a new bind.
            aidlService = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound. It is driven only through start intents.
        return null;
    }
}
