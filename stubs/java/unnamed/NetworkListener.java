package unnamed;

/** Stand-in for one of the usertrack SDK's configuration listeners (outside code that can't be had). */
public class NetworkListener extends ConfigBusiness {

    public NetworkListener(AppRuntime runtime) {
        super(runtime);
    }
}
