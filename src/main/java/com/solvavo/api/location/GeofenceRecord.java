/*
 * Holds one fence's request id, centre latitude and longitude, and radius as values fixed at
 * construction. Being Serializable, the whole record can be written out and read back. Each getter
 * returns its value as given, and because the fields are boxed that includes null.
 */
package com.solvavo.api.location;

import java.io.Serializable;

/** A fence as the store keeps it, so that it can be added again after a reboot. */
public final class GeofenceRecord implements Serializable {
    /**
     * Kept fixed so records written earlier still read back while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String requestId;
    private final Double latitude;
    private final Double longitude;
    private final Float radius;

    public GeofenceRecord(String requestId, Double latitude, Double longitude, Float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getRequestId() {
        return requestId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getRadius() {
        return radius;
    }
}
