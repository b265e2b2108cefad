/*
 * Pipeline step that calls init on the runtime info, commits event 1009 on page Page_UsertrackInit
 * through the exception reporter when initialization did not complete, and then reports 0 to its
 * InitFinishListener input.
 */
package unnamed;

import unnamed.UserTrackApi.InitFinishListener;

/**
 * 初始化处理任务，执行初始化并回调初始化结果
 */
class InitTask extends PipelineNode {

	/**
	 * 运行时实例
	 */
	private AppRuntime aRuntime = null;
	
	/**
	 * 构造函数
	 * 
	 * @param runtime
	 * 			运行时实例
	 */
	public InitTask(AppRuntime runtime) {
		this.aRuntime = runtime;
	}

	@Override
	public void perform() {
		// 初始化
		this.aRuntime.getRuntimeInfo().init();
		
		if (!this.aRuntime.getRuntimeInfo().isInitialized()) {
			aRuntime.getExceptionReporter().commitEventCount("Page_UsertrackInit", 1009);
		}

		InitFinishListener listener = (InitFinishListener)this.getInput();
		listener.onInitFinish(0);
	}

	@Override
	public boolean validateInput(Object object) {
		return object!=null && object instanceof InitFinishListener;
	}
}
