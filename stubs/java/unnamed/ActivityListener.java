package unnamed;

/** Stand-in for one of the usertrack SDK's configuration listeners (outside code that can't be had). */
public class ActivityListener extends ConfigBusiness {

    public ActivityListener(AppRuntime runtime) {
        super(runtime);
    }
}
