package unnamed;

/** Stand-in for the usertrack SDK's constants (outside code that can't be had). */
public class Constants2 {
    public static final String SHARED_CONFIG_DIR = ".UTStorage";
    public static final String PAGE_EVENT_FLAG = "_pef=1";
}
