/*
 * Holds only deviceId; it stays null when the response lacks it, so any path built from it must be
 * checked first.
 */
package pt.impresa.android.service.gcm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to a device registration: the device id later calls put in their path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceRegistrationResponse {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
