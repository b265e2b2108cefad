package com.selrovel.protocol.android;

/**
 * The service an app declares to reach LWP through the AIDL host.
 */
public class LWPService extends ReceiveService {
}
