/*
 * Network error causes, each carrying the short code that toString returns and HttpTransportMetric
 * stores as its error code.
 */
package com.alibaba.doraemon.impl.statistics.ut;

/**
 * 网络错误码
 *
 */
public enum NetWorkCause {
    success("0"), not_network("1"), connect_error_limited("2"), data_error("31"), spdu_error("41"), other_error("21");
    private String cause = "";

    private NetWorkCause(String cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return this.cause;
    }
}
