package com.selrovel.idl.msgpacklite;

public class MessageException extends RuntimeException {

    public MessageException(String message) {
        super(message);
    }
}
