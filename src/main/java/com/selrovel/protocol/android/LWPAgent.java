/*
 * Gives the app a static entry point to the active Transmission: requests go out through ask or
 * askOnce, topics are registered with RequestRouter, and logout or disConnect reset or close the
 * transport. Network listeners added before setTransmission is called wait in a list and are
 * handed to the transmission when it arrives. The shared lock orders that hand-over against later
 * registrations, so a listener goes either into the list or straight to the transmission. Without
 * a transmission, ask, askOnce, logout and disConnect do nothing.
 */
package com.selrovel.protocol.android;

import com.selrovel.protocol.Transmission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.Request2;
import unnamed.RequestFlags;
import unnamed.RequestRouter;
import unnamed.Response2;

/**
 * 消息转发器
 */
public class LWPAgent {

    private static Transmission transmission;

    static final ReentrantLock lock = new ReentrantLock();
    static List<NetworkListener> listeners = new ArrayList<NetworkListener>();

    public static void setTransmission(Transmission transmission) {
        lock.lock();
        try {
            LWPAgent.transmission = transmission;
            // The list is cleared after the hand-over because, once a transmission exists,
            // addNetworkListener registers directly with it.
            if (!listeners.isEmpty()) {
                for (NetworkListener listener : listeners) {
                    transmission.addListener(listener);
                }
                listeners.clear();
            }
        } catch (Exception e) {
        } finally {
            lock.unlock();
        }
    }

    public static void ask(Request2 request, Reply<Response2> callback) {
        if (transmission != null) {
            request.setReply(callback);
            // Setting the RETRY flag is the only difference between ask and askOnce.
            request.attr(RequestFlags.RETRY).set(true);
            transmission.send(request);
        }
    }

    public static void askOnce(Request2 request, Reply<Response2> callback) {
        if (transmission != null) {
            request.setReply(callback);
            transmission.send(request);
        }
    }

    public static void subscribe(String topicPattern, Receive<Request2, Response2> receive) {
        RequestRouter.register(topicPattern, receive);
    }

    /**
     * Logout将会触发的是Session注销过程
     */
    public static void logout() {
        if (transmission != null) {
            transmission.reset();
        }
    }

    public static void disConnect() {
        if (transmission != null) {
            // The IOException is passed as the cause of an active, local close.
            transmission.close(new IOException("active disconnect"));
        }
    }

    public static void addNetworkListener(NetworkListener listener) {
        lock.lock();
        try {
            if (null == transmission) {
                listeners.add(listener);
            } else {
                transmission.addListener(listener);
            }
        } finally {
            lock.unlock();
        }
    }

}
