package unnamed;

/** Stand-in for the usertrack SDK's build information (outside code that can't be had). */
public class BuildInfo {

    public String getVersionInfo() {
        return "Version(stand-in)";
    }
}
