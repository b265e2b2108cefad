package unnamed;

/**
 * Makes the "/reg" request of a connection and takes its response.
 */
public interface Registration {
    Request2 request();

    /**
     * @return whether the connection is registered
     */
    boolean handle(Response2 response);
}
