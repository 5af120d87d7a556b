/*
 * Five string fields that the caller sets before the body is written. None is checked or defaulted
 * here, so the caller must supply each device and app value the registration endpoint expects.
 * @JsonIgnoreProperties only matters if such a body is read back, when it lets unknown properties
 * pass.
 */
package pt.impresa.android.service.gcm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the device registration PUT. Null fields are sent as null, so unregistering sends
 * "userUuid": null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceRegistrationRequest {
    /**
     * deviceInternalId and deviceToken are independent values; nothing here derives one from the
     * other.
     */
    private String deviceInternalId;
    private String deviceToken;
    private String deviceType;
    private String appName;
    /**
     * Null is a meaningful value for this field, not an omission.
     */
    private String userUuid;

    public String getDeviceInternalId() {
        return deviceInternalId;
    }

    public void setDeviceInternalId(String deviceInternalId) {
        this.deviceInternalId = deviceInternalId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }
}
