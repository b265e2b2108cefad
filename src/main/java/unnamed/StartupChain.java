/*
 * Builds the startup pipeline: app-key check, connectivity monitor and init task, in that order,
 * with the init-finish listener as the chain input. run executes the chain once and returns its
 * result.
 */
package unnamed;

/**
 * 初始化任务执行器
 *
 */
public class StartupChain {


    private NodeChain taskRunner = null;

    /**
     * 构造方法
     */
    public StartupChain(AppRuntime runtime, UserTrackApi.InitFinishListener pListener) {
        AppKeyCheckTask lCheckTask = new AppKeyCheckTask(runtime);
        // 注册网络状态变化监听任务
        ConnectionMonitorTask lMonitorTask = new ConnectionMonitorTask(runtime);
        InitTask lInitTask = new InitTask(runtime);

        taskRunner = new NodeChain();
        taskRunner.addNode(lCheckTask).addNode(lMonitorTask).addNode(lInitTask);
        // ConnectionMonitorTask validates this input as an InitFinishListener and passes it on.
        taskRunner.setInput(pListener);
    }

    /**
     * 执行初始化任务
     */
    public boolean run() {
        // The constructor always sets taskRunner, so the false branch is only a guard.
        return taskRunner != null ? taskRunner.execute() : false;
    }
}
