/*
 * Builds the shutdown pipeline and runs it on demand. The nodes are chained in this order: ending,
 * page uninit, receiver unregister, incomplete page events, release, background upload, flush. No
 * input is set.
 */
package unnamed;

/**
 * 逻辑终止执行链
 *
 */
public class TerminateChain {

    // 任务执行链
    private NodeChain taskRunner = null;

    /**
     * 构造方法
     */
    public TerminateChain(AppRuntime runtime) {

        EndingTask lEndingTask = new EndingTask(runtime);
        ReleaseTask lReleaseTask = new ReleaseTask(runtime);
        PageUninitTask lPageUninitTask = new PageUninitTask(runtime);
        ConnectionUnregisterTask lUnregisterTask = new ConnectionUnregisterTask(runtime);
        BackgroundUploadTask lUploadTask = new BackgroundUploadTask(runtime);
        CommitUnCompletePageEventTask lCommitPageEventTask = new CommitUnCompletePageEventTask(
                runtime);
        FlushTask lFlushTask = new FlushTask(runtime);

        // Creation order above does not matter; only the addNode order below sets execution order.
        taskRunner = new NodeChain();

        // 添加节点
        taskRunner.addNode(lEndingTask).addNode(lPageUninitTask).addNode(lUnregisterTask)
                .addNode(lCommitPageEventTask).addNode(lReleaseTask).addNode(lUploadTask)
                .addNode(lFlushTask
                );
    }

    /**
     * 执行终止任务
     */
    public boolean run() {
        // Returns whatever the chain's execute reports; taskRunner is always non-null after
        // construction.
        return taskRunner != null ? taskRunner.execute() : false;
    }

}
