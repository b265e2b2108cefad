package unnamed;

/** Stand-in for the usertrack SDK's upload trigger (outside code that can't be had): a full buffer is flushed to the Sender. */
public class UploadTrigger {

    private AppRuntime runtime;

    public UploadTrigger(AppRuntime runtime) {
        this.runtime = runtime;
    }

    public void triggerUpload() {
        runtime.getBufferManager().flushBuffers(5);
    }
}
