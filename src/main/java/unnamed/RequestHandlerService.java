/*
 * Handles a ProfileMessage, answering through a RequestHandler with no result value.
 */
package unnamed;

import com.selrovel.idl.client.RequestHandler;

public interface RequestHandlerService extends RequestService {

    void handle(ProfileMessage message, RequestHandler<Void> handler);
}
