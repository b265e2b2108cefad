package unnamed;

/** Stand-in for the usertrack SDK's collector (outside code that can't be had): it collects nothing. */
public class Collector {

    public Collector(AppRuntime runtime) {
    }
}
