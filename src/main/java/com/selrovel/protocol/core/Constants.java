package com.selrovel.protocol.core;

public interface Constants {

    enum Status {
        OK(200),
        BAD_REQUEST(400),
        UNAUTHORIZED(401),
        REQUEST_TIMEOUT(408),
        INTERNAL_SERVER_ERROR(500),
        NETWORK_BROKEN(600),
        // answered locally: the request was dropped before it was sent
        REQUEST_CANCELLED(601);

        public final int code;

        Status(int code) {
            this.code = code;
        }

        public static Status valueOf(int code) {
            for (Status status : values()) {
                if (status.code == code) {
                    return status;
                }
            }
            return null;
        }
    }
}
