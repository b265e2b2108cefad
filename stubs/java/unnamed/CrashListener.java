package unnamed;

/** Stand-in for one of the usertrack SDK's configuration listeners (outside code that can't be had). */
public class CrashListener extends ConfigBusiness {

    public CrashListener(AppRuntime runtime) {
        super(runtime);
    }
}
