/*
 * When page-event commits are enabled and the page event status is nonzero, commits whichever of
 * the current page's enter, update and exit events its status bits show as missing. Bit 1 stands
 * for enter, bit 2 for update and bit 3 for exit, and a clear bit causes that commit. For example,
 * status 6 (binary 110) has bits 1 and 2 set, so only the exit event is committed.
 */
package unnamed;

public class CommitUnCompletePageEventTask extends
        PipelineNode {
    private AppRuntime runtime = null;

    public CommitUnCompletePageEventTask(AppRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void perform() {
        if (runtime.getRuntimeInfo().shouldCommitPageEvents()) {
            int pageEventStatus = runtime.getPageTracker().getPageEventStatus();
            if (pageEventStatus != 0) {
                String pageKey = runtime.getPageTracker().getPageKey();
                if (!StringUtils.isEmpty(pageKey)) {
                    // The masks are 2, 4 and 8; each check is independent, so zero to three events
                    // may be committed.
                    if ((pageEventStatus & 1 << 1) == 0) {
                        runtime.getEventRecorder().commitEnterEvent(pageKey, Constants2.PAGE_EVENT_FLAG);
                    }
                    if ((pageEventStatus & 1 << 2) == 0) {
                        runtime.getEventRecorder().commitUpdateEvent(pageKey, Constants2.PAGE_EVENT_FLAG);
                    }
                    if ((pageEventStatus & 1 << 3) == 0) {
                        runtime.getEventRecorder().commitExitEvent(pageKey, Constants2.PAGE_EVENT_FLAG);
                    }
                }
                // The flush is logged whenever the status is nonzero, even if an empty page key
                // meant no event was committed.
                Logger3.info(2, "CommitUnCompletePageEvent", "Flush");
            }
        }
    }

    @Override
    public boolean validateInput(Object object) {
        return true;
    }
}
