package com.alibaba.doraemon.impl.request;

/**
 * Indicates that there was an error with the server.
 */
public class ServerError extends VolleyError {
    /** Indicates that there was a server error.  Note that this doesn't necessarily indicate
     *  a server failure, just that the server responded with an error response instead of a
     *  successful one.
     */
    public ServerError(NetworkResponse response) {
        super(response);
    }
    
    /**
     * For server errors that have no response to attach.
     */
    public ServerError() {
    	super();
    }
}
