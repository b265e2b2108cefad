/*
 * Receives a single location detail or a result carrying a list of places.
 */
package unnamed;

public interface LocationCallback {

    void onLocation(LocationDetail location);

    void onResult(LocationResult result);

}
