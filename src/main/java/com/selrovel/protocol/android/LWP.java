package com.selrovel.protocol.android;

import android.content.Context;

import com.selrovel.protocol.Bootstrap;

import unnamed.Request2;
import unnamed.Response2;

/**
 * Entry point of LWP: in process through {@link LWPAgent}, or through the AIDL host with {@link AidlAgent}.
 */
public class LWP {
    public static boolean aidl = false;

    public static void initialize(Context context) {
        Bootstrap.instance().onCreate(context);
    }

    public static void initialize(Context context, Class<? extends LWPService> serviceClass) {
        aidl = true;
        AidlAgent.init(context, serviceClass);
    }

    public static void ask(Request2 request, Reply<Response2> reply) {
        if (aidl) {
            AidlAgent.ask(request, reply);
        } else {
            LWPAgent.ask(request, reply);
        }
    }

    public static void askOnce(Request2 request, Reply<Response2> reply) {
        if (aidl) {
            AidlAgent.askOnce(request, reply);
        } else {
            LWPAgent.askOnce(request, reply);
        }
    }

    public static void subscribe(String topicPattern, Receive<Request2, Response2> receive) {
        LWPAgent.subscribe(topicPattern, receive);
    }

    public static void logout() {
        if (aidl) {
            AidlAgent.logout();
        } else {
            LWPAgent.logout();
        }
    }

    public static void addNetworkListener(NetworkListener listener) {
        LWPAgent.addNetworkListener(listener);
    }
}
