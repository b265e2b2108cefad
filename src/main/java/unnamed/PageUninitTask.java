/*
 * Shutdown node for page teardown. It flushes buffers at level 5, marks the data cache for refresh
 * and records the uninit page. It then commits event 1010 unless the app is in background mode or
 * uninit events are disabled. Last, it commits the resident time as event 1004, under the current
 * page name or under "Page_Usertrack" when there is none.
 */
package unnamed;

/**
 * 发送PageUninit事件
 *
 *
 */
public class PageUninitTask extends PipelineNode {

    private AppRuntime runtime = null;

    public PageUninitTask(AppRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void perform() {

        runtime.getBufferManager().flushBuffers(5);

        runtime.getDataCache().markRefresh();

        runtime.getPageTracker().recordPage("Page_UsertrackUninit");

        if (!runtime.getRuntimeInfo().isBackgroundMode() && !runtime.getRuntimeInfo().isUninitEventDisabled()) {
            // Concatenating with "" turns a null uninit info into the text "null".
            runtime.getEventRecorder().commitEvent("Page_UsertrackUninit", 1010, runtime.getPageTracker().getUninitInfo() + "");
        }

        long duration = runtime.getPageTracker().getResidentTime();

        String pageName = runtime.getPageTracker().getPageName();

        // A page name of "-" counts as no page name.
        if (!StringUtils.isEmpty(pageName) && !pageName.equals("-")) {
            runtime.getEventRecorder().commitEvent(pageName, 1004, Long.valueOf(duration));
        } else {
            runtime.getEventRecorder().commitEvent("Page_Usertrack", 1004, Long.valueOf(duration));
        }
    }

    @Override
    public boolean validateInput(Object object) {
        return true;
    }
}
