/*
 * Final shutdown node: it flushes the runtime's data cache synchronously and accepts any input.
 */
package unnamed;

/**
 * 同步提交配置信息
 *
 */
public class FlushTask extends PipelineNode {

    private AppRuntime runtime = null;

    public FlushTask(AppRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void perform() {
        runtime.getDataCache().flush();
    }

    @Override
    public boolean validateInput(Object pInput) {
        return true;
    }

}
