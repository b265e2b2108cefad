package unnamed;

/** Stand-in for one of the usertrack SDK's configuration listeners (outside code that can't be had). */
public class LifecycleListener extends ConfigBusiness {

    public LifecycleListener(AppRuntime runtime) {
        super(runtime);
    }
}
