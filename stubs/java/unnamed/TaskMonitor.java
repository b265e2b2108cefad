package unnamed;

/** Stand-in for the usertrack SDK's session monitor (outside code that can't be had): the session header of a package. */
public class TaskMonitor extends BaseModule {

    public TaskMonitor(AppRuntime runtime) {
        super(runtime);
    }

    public String getSessionData() {
        SessionInfo info = runtime.getSysConfig();
        return "_ak=" + info.getAppKey() + ",access=" + info.getAccess() + ",subaccess=" + info.getSubAccess();
    }
}
