/*
 * A pipeline step maps a message, in either direction, for a given connection, and may throw
 * BreakException, a checked IOException subtype.
 */
package com.selrovel.protocol.connection.pipeline;

import com.selrovel.protocol.connection.Connection;

import java.io.IOException;

public interface Handler<I, O> {
    O handleInbound(I message, Connection connection) throws BreakException;
    O handleOutbound(I message, Connection connection) throws BreakException;

    static class BreakException extends IOException {

    }
}
