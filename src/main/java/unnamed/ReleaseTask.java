/*
 * Shutdown node that flushes the event recorder and then the buffer manager at level 8; accepts
 * any input.
 */
package unnamed;

public class ReleaseTask extends PipelineNode {

    private AppRuntime runtime = null;

    public ReleaseTask(AppRuntime runtime) {
        this.runtime = runtime;
    }


    @Override
    public void perform() {
        runtime.getEventRecorder().flush();
        // The recorder is flushed first, so events it held reach the buffers before they are
        // flushed.
        runtime.getBufferManager().flushBuffers(8);
    }

    @Override
    public boolean validateInput(Object pInput) {
        return true;
    }
}
