/*
 * Stand-in for AMap's location error (com.amap.api.location.core, Alibaba's, not to be had).
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    public AMapLocException(String message) {
        super(message);
    }
}
