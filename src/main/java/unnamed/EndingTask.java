/*
 * Pipeline node with no work: perform does nothing and any input validates, so it only occupies
 * the first slot of TerminateChain.
 */
package unnamed;

/**
 * 插入终止状态节点
 *
 */
public class EndingTask extends PipelineNode {

    private AppRuntime runtime = null;

    public EndingTask(AppRuntime runtime) {
        this.runtime = runtime;
    }


    @Override
    public void perform() {

    }

    /**
     * 对入参进行验证
     */
    @Override
    public boolean validateInput(Object pInput) {
        return true;
    }
}
