/*
 * Result of a place lookup: a message, the list of places and a location SDK error. The setters
 * are package-private, so only code in this package fills it in.
 */
package unnamed;

import com.amap.api.location.core.AMapLocException;

import java.util.List;

public class LocationResult {
    private String message;
    private List<LocationEntry> pois;
    private AMapLocException error;

    public AMapLocException getError() {
        return error;
    }

    void setError(AMapLocException error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public List<LocationEntry> getPois() {
        return pois;
    }

    void setPois(List<LocationEntry> pois) {
        this.pois = pois;
    }
}
