package unnamed;

/** Stand-in for the usertrack SDK's device information (outside code that can't be had): no telephony ids here. */
public class DeviceInfo3 {

    public String getImei() {
        return "000000000000000";
    }

    public String getMeid() {
        return "000000000000000";
    }
}
