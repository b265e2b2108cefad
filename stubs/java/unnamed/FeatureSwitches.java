package unnamed;

/** Stand-in for the usertrack SDK's debug switches (outside code that can't be had): all off. */
public class FeatureSwitches {

    public FeatureSwitches(AppRuntime runtime) {
    }

    public boolean isDebug() {
        return false;
    }

    public boolean isDebugEnabled() {
        return false;
    }

    public boolean getDevMode() {
        return false;
    }

    public boolean isRequestLogEnabled() {
        return false;
    }

    public boolean isSdkCrashLogEnabled() {
        return false;
    }

    public boolean isDaemonCrashLogEnabled() {
        return false;
    }
}
