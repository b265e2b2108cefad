package com.sytefen;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;

import unnamed.ContactLoader;
import unnamed.ThreadPools;

/**
 * 通讯录变化时重新加载联系人.
 */
public class ContactService extends Service {

    private final ContentObserver contactsObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            ThreadPools.getParallelExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    ContactLoader loader = ContactLoader.getInstance();
                    if (!loader.isLoading()) {
                        loader.loadContacts(ContactService.this);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(contactsObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
