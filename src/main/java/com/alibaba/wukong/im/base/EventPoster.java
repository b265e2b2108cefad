/*
 * Wraps event data in an Intent and sends it through the app-local LocalBroadcastManager, so only
 * receivers in the same process get it. The singleton is built by injection with the Context named
 * "wukongim". Each of the three post overloads puts its payload under the "data" extra as an
 * ArrayList and the name of the triggering service under "trigger". The Message and Conversation
 * overloads wrap their single object in a one-element list, so the "data" extra is an ArrayList
 * whichever overload sent it.
 */
package com.alibaba.wukong.im.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.Message;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Helper class to issue Broadcast Message
 */
@Singleton
public class EventPoster {

    private static final String TAG = "EventPoster";
    /**
     * Process-local broadcaster obtained once in the constructor; every post goes through it.
     */
    LocalBroadcastManager broadcastManager;

    @Inject
    public EventPoster(@Named("wukongim") Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public void post (String intentAction, ArrayList data, String triggerService) {
        // A null action is rejected before any Intent is built, so nothing is logged or sent.
        if (intentAction == null) {
            throw new IllegalArgumentException("event is null");
        }
        Intent intent = new Intent(intentAction);
        intent.putExtra("data", data);
        intent.putExtra("trigger", triggerService);
        Log.v(TAG, TAG + " Message Sent: " + intentAction + " triggered by " + triggerService);
        broadcastManager.sendBroadcast(intent);
    }

    public void post(String intentAction, Message data, String triggerService) {
        if (intentAction == null) {
            throw new IllegalArgumentException("event is null");
        }
        Intent intent = new Intent(intentAction);
        ArrayList<Message> list = new ArrayList<>();
        list.add(data);
        intent.putExtra("data", list);
        intent.putExtra("trigger", triggerService);
        Log.v(TAG, TAG + " Message Sent: " + intentAction + " triggered by " + triggerService);
        broadcastManager.sendBroadcast(intent);
    }

    public void post(String intentAction, Conversation data, String triggerService) {
        if (intentAction == null) {
            throw new IllegalArgumentException("event is null");
        }
        Intent intent = new Intent(intentAction);
        ArrayList<Conversation> list = new ArrayList<>();
        list.add(data);
        intent.putExtra("data", list);
        intent.putExtra("trigger", triggerService);
        Log.v(TAG, TAG + " Message Sent: " + intentAction + " triggered by " + triggerService);
        broadcastManager.sendBroadcast(intent);
    }

}
